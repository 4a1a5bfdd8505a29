package com.solmetro.valnoro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.utils.ReconnectActionsTask;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.json.ActivityLogRecordJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.connectors.common.BaseJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A document viewed while offline is logged in the cache and sent to the server by ReconnectActionsTask once online. */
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
        java.util.List<? extends BaseJson> log = web.getActivityLog(guid, reports, false, null, null).getItems();
        assertEquals(1, log.size());
        assertEquals("VIEW", ((ActivityLogRecordJson) log.get(0)).getActivity());
        assertEquals(CoreServer.EMAIL, ((ActivityLogRecordJson) log.get(0)).getEmail());
    }
}
