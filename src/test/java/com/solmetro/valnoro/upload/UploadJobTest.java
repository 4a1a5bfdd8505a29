package com.solmetro.valnoro.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.activity.AfterUploadActivity;
import com.solmetro.valnoro.core.CoreServer;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.service.download.BackgroundUpdateProgress;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An upload queued as the folder screen queues it (UploadManager.enqueueNewFileUploadTask), sent in
 * chunks to the replacement server, held for Wi-Fi until the notification's "send anyway", paused
 * and resumed through UploadTaskReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @Test
    public void uploadWaitsForWifiRunsInChunksPausesAndResumes() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        Context context = activity.getApplicationContext();
        CoreServer.signIn(context);
        WorkspaceInfoJson reports = CoreServer.workspace("Reports");

        byte[] content = new byte[450_000];   // three chunks: 204800 + 204800 + 40400
        new Random(7).nextBytes(content);
        File file = new File(activity.getCacheDir(), "figures.pdf");
        Files.write(file.toPath(), content);

        DocumentJson json = new DocumentJson();   // as FolderAndDocumentListActivity builds it
        json.setName(file.getName());
        json.setDocumentName(file.getName());
        json.setFilename(file.getName());
        json.setRoom(reports.getId());
        json.setContentType("application/pdf");
        json.setOriginalSize(file.length());

        UploadManager manager = boundManager(activity);
        AtomicLong sent = new AtomicLong();
        CountDownLatch firstChunk = new CountDownLatch(1);
        CountDownLatch goOn = new CountDownLatch(1);
        manager.setUpdateProgress(new BackgroundUpdateProgress() {
            @Override
            public void setProgress(String itemId, int percentCompleted) {
            }

            @Override
            public void setProgress(String itemId, long processedBytes, long totalBytes) {
                sent.set(processedBytes);
                if (processedBytes > 0 && firstChunk.getCount() > 0) {
                    firstChunk.countDown();
                    try {
                        goOn.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        });
        List<UploadTask> tasks = manager.enqueueNewFileUploadTask(new WDFile(json), activity, file.getPath(),
                UploadManager.UploadTarget.NEW_WORKSPACE_FILE, false, null, false);
        UploadTask task = tasks.get(0);

        // No Wi-Fi and the default "only over Wi-Fi": the task waits, and the notification offers to send anyway.
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(CoreServer.waitFor(10000, () -> task.getTaskStatus() == UploadTask.TaskStatus.WAIT_FOR_WIFI && noWifi(notifications) != null));
        assertEquals(0, sent.get());
        noWifi(notifications).actions[0].actionIntent.send();   // "upload anyway": UploadTaskReceiver NO_WIFI_RESUME
        ShadowLooper.idleMainLooper();

        // The first chunk reaches the server; the notification's Pause holds the rest.
        assertTrue(firstChunk.await(20, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(204800, sent.get());
        context.sendBroadcast(new Intent(UploadTaskReceiver.PAUSE_ACTION).setClass(context, UploadTaskReceiver.class));
        ShadowLooper.idleMainLooper();
        assertEquals(UploadManager.UploadState.PAUSED, manager.getUploadState());
        goOn.countDown();
        Thread.sleep(2500);
        assertEquals(204800, sent.get());
        ValnoRoApiClient web = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient();
        String guid = task.getDocument().getGuid();
        assertEquals(1, web.getDocumentChunksStatus(guid).getChunks().size());

        context.sendBroadcast(new Intent(UploadTaskReceiver.RESUME_ACTION).setClass(context, UploadTaskReceiver.class));
        ShadowLooper.idleMainLooper();
        assertTrue(CoreServer.waitFor(30000, () -> task.getTaskStatus() == UploadTask.TaskStatus.DONE));
        assertTrue(task.getTaskSuccess());
        assertEquals(content.length, sent.get());
        assertArrayEquals(content, web.downloadOriginalFile(task.getDocument().getGuid()).readAllBytes());
    }

    /**
     * After an upload that ended in a name conflict, the next one (on mobile data) still offers
     * "upload anyway", and once it is done the conflict notification still opens its choices.
     */
    @Test
    public void uploadAfterConflictAsksAndConflictStays() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        CoreServer.signIn(activity.getApplicationContext());
        UploadManager manager = boundManager(activity);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        WorkspaceInfoJson reports = CoreServer.workspace("Reports");

        upload(activity, manager, reports, "minutes.pdf", notifications);
        UploadTask conflicted = upload(activity, manager, reports, "minutes.pdf", notifications);
        assertTrue(conflicted.hasConflictedNotification());
        Notification conflict = null;
        for (Notification n : shadowOf(notifications).getAllNotifications())
            if (n.contentIntent != null && AfterUploadActivity.class.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())) conflict = n;
        upload(activity, manager, reports, "agenda.pdf", notifications);

        AfterUploadActivity choices = Robolectric.buildActivity(AfterUploadActivity.class, shadowOf(conflict.contentIntent).getSavedIntent()).setup().get();
        assertTrue(!choices.isFinishing());
    }

    /** A workspace deleted on the server meanwhile refuses the new document's guid: the upload gives up and ends, failed. */
    @Test
    public void uploadIntoDeletedWorkspaceEnds() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        CoreServer.signIn(activity.getApplicationContext());
        UploadManager manager = boundManager(activity);
        ValnoRoApiClient web = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient();
        com.valnoro.api.sdk.json.CreateRoomJson create = new com.valnoro.api.sdk.json.CreateRoomJson();
        create.setName("Archive");
        String archive = web.createRoom(create).getId();
        com.valnoro.api.sdk.json.DeleteRoomJson delete = new com.valnoro.api.sdk.json.DeleteRoomJson();
        delete.setRoomId(Integer.valueOf(archive));
        web.deleteRoom(delete);

        File file = new File(activity.getCacheDir(), "memo.pdf");
        Files.write(file.toPath(), com.solmetro.valnoro.TestServer.pdf("memo"));
        DocumentJson json = new DocumentJson();
        json.setName(file.getName());
        json.setFilename(file.getName());
        json.setRoom(archive);
        UploadTask task = manager.enqueueNewFileUploadTask(new WDFile(json), activity, file.getPath(),
                UploadManager.UploadTarget.NEW_WORKSPACE_FILE, false, null, false).get(0);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(CoreServer.waitFor(10000, () -> noWifi(notifications) != null));
        noWifi(notifications).actions[0].actionIntent.send();
        assertTrue(CoreServer.waitFor(40000, () -> task.getTaskStatus() == UploadTask.TaskStatus.DONE));
        assertTrue(!task.getTaskSuccess());
        manager.clearAll();
    }

    /** The upload manager; Android creates the bound service and hands its binder to the connection. */
    private static UploadManager boundManager(AppCompatActivity activity) {
        UploadManager manager = UploadManager.getUploadManager(activity);
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, UploadService.class), service.onBind(null));
        return manager;
    }

    /** Uploads a small file into the workspace's root on mobile data: it waits for Wi-Fi until the notification's "upload anyway". */
    private static UploadTask upload(AppCompatActivity activity, UploadManager manager, WorkspaceInfoJson room, String name, NotificationManager notifications) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), com.solmetro.valnoro.TestServer.pdf(name));
        DocumentJson json = new DocumentJson();
        json.setName(name);
        json.setDocumentName(name);
        json.setFilename(name);
        json.setRoom(room.getId());
        json.setContentType("application/pdf");
        json.setOriginalSize(file.length());
        UploadTask task = manager.enqueueNewFileUploadTask(new WDFile(json), activity, file.getPath(),
                UploadManager.UploadTarget.NEW_WORKSPACE_FILE, false, null, false).get(0);
        assertTrue(CoreServer.waitFor(10000, () -> task.getTaskStatus() == UploadTask.TaskStatus.WAIT_FOR_WIFI && noWifi(notifications) != null));
        noWifi(notifications).actions[0].actionIntent.send();
        assertTrue(CoreServer.waitFor(30000, () -> task.getTaskStatus() == UploadTask.TaskStatus.DONE && !manager.hasUploadTasks()));
        return task;
    }

    /**
     * The upload notification once it waits for Wi-Fi, its first action "upload anyway" (NO_WIFI_RESUME), else null: the task
     * tells its status before the notification follows it, and until then the notification is the progress one (Pause first).
     */
    private static Notification noWifi(NotificationManager notifications) {
        Notification n = shadowOf(notifications).getNotification(600);
        return n != null && n.actions != null && UploadTaskReceiver.NO_WIFI_RESUME_ACTION.equals(shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction()) ? n : null;
    }
}
