package com.solmetro.valnoro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.utils.ReconnectActionsTask;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.ActivityLogRecordJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A document (of a local or an external workspace) viewed while offline is logged in the cache and sent to the server by ReconnectActionsTask once online. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectActionsTest {

    @Test
    public void actionLoggedOfflineIsReplayedOnReconnect() throws Exception {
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
        // the seeded document's log opens with its upload; the replayed view follows it
        java.util.List<ActivityLogRecordJson> views = viewsReplayed(context, account, guid, reports);
        assertEquals(1, views.size());
        assertEquals(CoreServer.EMAIL, views.get(0).getEmail());
    }

    @Test
    public void viewOfAnExternalDocumentLoggedOfflineIsReplayedOnReconnect() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CoreServer.signIn(context);
        WorkspaceInfoJson workspace = CoreServer.workspace("Contracts");
        ValnoroSingleton.setAllWorkspaces(java.util.Collections.singletonList(workspace));   // as the workspace list screen keeps them
        String contracts = workspace.getId();
        // the app names a document of an external workspace by its path in the repository and its workspace
        String guid = ValnoroSdkCmis.getTransientGuid("/sites/legal/draft.txt", contracts);
        assertEquals(1, viewsReplayed(context, account, guid, contracts).size());
    }

    @Test
    public void actionLoggedOfflineIsKeptWhileStillOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CoreServer.signIn(context);
        ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
        NetworkHelper.setWorkOffline(context, true);
        ValnoRoAPIClientFactory.getValnoRoApiClient(context, account).logDocumentAction("doc-1", CreateActivityLogRecord.LogActionType.VIEW);
        // the task runs with no network yet: nothing is sent, so the view stays for the next run
        new ReconnectActionsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        assertTrue(cache.getLoggedAction().startsWith("doc-1#VIEW#"));
    }

    /** The document viewed while offline, then the device online again: the views that the server's activity log of it then holds. */
    private static java.util.List<ActivityLogRecordJson> viewsReplayed(Context context, Account account, String guid, String workspace) throws Exception {
        ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();

        // Offline: the viewer's "document opened" goes to the cache.
        NetworkHelper.setWorkOffline(context, true);
        ValnoRoAPIClientFactory.getValnoRoApiClient(context, account).logDocumentAction(guid, CreateActivityLogRecord.LogActionType.VIEW);
        assertTrue(cache.getLoggedAction().startsWith(guid + "#VIEW#"));

        // Online again: the task that the user details reload starts sends it.
        NetworkHelper.setWorkOffline(context, false);
        NetworkHelper.setServerReachable(context, true);
        new ReconnectActionsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();

        assertNull(cache.getLoggedAction());
        java.util.List<ActivityLogRecordJson> views = new java.util.ArrayList<>();
        for (BaseJson record : ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getActivityLog(guid, workspace, false, null, null).getItems()) {
            if ("VIEW".equals(((ActivityLogRecordJson) record).getActivity())) views.add((ActivityLogRecordJson) record);
        }
        return views;
    }
}
