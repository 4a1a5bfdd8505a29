package com.solmetro.valnoro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.solmetro.valnoro.TestServer;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.core.CoreServer;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateReceiver;
import com.solmetro.valnoro.service.download.BackgroundUpdateService;
import com.solmetro.valnoro.storage.DocumentStorage;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A workspace saved for offline use: BackgroundUpdateManager.cacheNow caches its document, waits
 * for Wi-Fi until the notification's "resume without Wi-Fi", and holds while paused
 * (BackgroundUpdateReceiver); a document deleted at the server while its download waits leaves
 * the caching to end.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCachingTest {

    @Test
    public void workspaceIsCachedAfterWifiWaitAndPause() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CoreServer.signIn(context);
        String reports = CoreServer.workspace("Reports").getId();
        ValnoRoApiClient web = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient();
        ListDocumentsVdrJson q1 = new ListDocumentsVdrJson();
        q1.setFolderPath("/Q1");
        q1.setPageSize(50);
        q1.setPageNumber(0);
        String guid = null;
        for (BaseJson item : web.listDocuments(reports, q1).getItems()) {
            if (item instanceof DocumentJson) guid = ((DocumentJson) item).getGuid();
        }
        ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();

        // "Save for offline" on the workspace marks it, then starts the caching.
        BackgroundUpdateManager manager = savedForOffline(context, account, reports);
        manager.cacheNow(reports);

        // No Wi-Fi and the default "only over Wi-Fi": nothing is fetched, the notification offers to go on without it.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(CoreServer.waitFor(20000, () -> manager.getWaitingForWifi()
                && shadowOf(notifications).getNotification(BackgroundUpdateManager.UPDATE_SERVICE_NOTIFICATION) != null));
        Notification noWifi = shadowOf(notifications).getNotification(BackgroundUpdateManager.UPDATE_SERVICE_NOTIFICATION);
        assertNull(cache.getDocumentLastUpdate(guid, true));

        // Paused (the notification's Pause), then allowed without Wi-Fi: the download holds.
        context.sendBroadcast(new Intent(BackgroundUpdateReceiver.PAUSE_ACTION).setClass(context, BackgroundUpdateReceiver.class));
        ShadowLooper.idleMainLooper();
        noWifi.actions[noWifi.actions.length - 1].actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(manager.isForceUpdateNoWifi());
        Thread.sleep(8000);
        assertNull(cache.getDocumentLastUpdate(guid, true));

        // Resumed: the document is cached for offline use.
        context.sendBroadcast(new Intent(BackgroundUpdateReceiver.RESUME_ACTION).setClass(context, BackgroundUpdateReceiver.class));
        ShadowLooper.idleMainLooper();
        final String cached = guid;
        assertTrue(CoreServer.waitFor(30000, () -> cache.getDocumentLastUpdate(cached, true) != null));
        assertTrue(DocumentStorage.getProtectedFile(context, account, guid).read() >= 0);
        assertEquals(Integer.valueOf(reports), cache.getWorkspacesWithOfflineFiles(false).get(0));
    }

    @Test
    public void twoSavesInARowStartOneCachingThread() throws Exception {
        TestServer.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        Account account = CoreServer.signIn(context);
        String reports = CoreServer.workspace("Reports").getId();
        BackgroundUpdateManager manager = savedForOffline(context, account, reports);
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        // saved twice in a row (its row menu and its folder's), before the caching thread has run
        manager.cacheNow(reports);
        manager.cacheNow(reports);
        assertTrue(CoreServer.waitFor(20000, manager::getWaitingForWifi));
        long cachingThreads = Thread.getAllStackTraces().entrySet().stream().filter(t -> !before.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith(BackgroundUpdateManager.class.getName() + "$") && f.getMethodName().equals("run"))
                && Arrays.stream(t.getValue()).noneMatch(f -> f.getClassName().startsWith(ThreadPoolExecutor.class.getName()))).count();
        assertEquals(1, cachingThreads);
    }

    @Test
    public void documentDeletedAtTheServerWhileQueuedEndsTheCaching() throws Exception {
        TestServer.freshProcess();
        Context context = RuntimeEnvironment.getApplication();
        Account account = CoreServer.signIn(context);
        WorkspaceInfoJson workspace = CoreServer.workspace("Reports");
        ValnoroSingleton.setAllWorkspaces(Collections.singletonList(workspace));   // as the workspace list screen keeps them
        String reports = workspace.getId();
        ValnoRoApiClient web = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient();
        ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
        // minutes.txt uploaded to Reports' Q1, as UploadTask does
        String upload = web.generateGuid(reports).getGuid();
        MultipartEntityBuilder chunk = MultipartEntityBuilder.create();
        chunk.addTextBody("documentName", "minutes.txt");
        chunk.addTextBody("start", "0");
        chunk.addBinaryBody("data", new ByteArrayInputStream("minutes".getBytes()), ContentType.APPLICATION_OCTET_STREAM, "minutes.txt");
        APIRequestFactory.uploadFileToWorkspace(account, upload, reports, chunk, null).execute(context);
        web.documentUploadComplete(upload, reports);
        SubmitDocumentVdrJson submit = new SubmitDocumentVdrJson();
        submit.setFolder("/Q1");
        submit.setDocumentGuid(upload);
        submit.setDocumentName("minutes.txt");
        DocumentJson minutes = web.submitDocumentIfNew(reports, submit).getDocument();

        // Reports saved for offline: its downloads wait for Wi-Fi
        BackgroundUpdateManager manager = savedForOffline(context, account, reports);
        manager.cacheNow(reports);
        assertTrue(CoreServer.waitFor(20000, manager::getWaitingForWifi));
        assertNotNull(cache.getDocumentInfo(minutes.getGuid()));

        // minutes.txt deleted at the server, as from another device; Q1 listed again leaves it off the device
        DeleteDocumentsSelectionVdrJson delete = new DeleteDocumentsSelectionVdrJson();
        delete.setDocumentGuids(Collections.singleton(minutes.getGuid()));
        web.deleteDocuments(reports, delete);
        ListDocumentsVdrJson q1 = new ListDocumentsVdrJson();
        q1.setFolderId(minutes.getFolderId());
        q1.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
        q1.setPageSize(50);
        q1.setPageNumber(0);
        ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().listDocuments(reports, q1);
        assertNull(cache.getDocumentInfo(minutes.getGuid()));

        // downloads allowed without Wi-Fi (the notification's action): the caching ends once report.pdf is kept, and stays ended
        context.sendBroadcast(new Intent(BackgroundUpdateReceiver.NO_WIFI_RESUME_ACTION).setClass(context, BackgroundUpdateReceiver.class));
        ShadowLooper.idleMainLooper();
        try {
            assertTrue(CoreServer.waitFor(60000, () -> !manager.isCachingProcessActive() && cache.getWorkspacesWithOfflineFiles(false).size() > 0));
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                assertFalse(manager.isCachingProcessActive());
            }
        } finally {
            manager.stopCaching();   // no download outlives the test
        }
    }

    /** A device with the app on internal storage with room to spare (64 GB, 20 GB free), its caching service bound, and the workspace marked for offline use. */
    private static BackgroundUpdateManager savedForOffline(Context context, Account account, String workspaceId) throws Exception {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.sourceDir =
                "/data/app/" + context.getPackageName() + "-1/base.apk";
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 5_000_000, 5_000_000);
        ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().markForCache(workspaceId, null, null, false);
        BackgroundUpdateManager manager = BackgroundUpdateManager.getBackgroundUpdateManager(context, account, null);
        BackgroundUpdateService service = Robolectric.setupService(BackgroundUpdateService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, BackgroundUpdateService.class), service.onBind(null));
        return manager;
    }
}
