package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.DenyPermissionRequestActivity;
import com.solmetro.valnoro.activity.PermissionRequestsListActivity;
import com.solmetro.valnoro.adapter.PermissionRequestsListAdapter;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.connectors.common.BaseJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

/** Access requested by bob and carl; ann sees them pending and denies bob's (the deny screen as the list opens it). */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestsJobTest {

    @Test
    public void pendingRequestIsListedAndDenied() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        // the app's API manager, which the start (LaunchActivity, HomePageActivity) has made before the home page opens this list
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        api.getSyncedCacheApiClient().getUserData();   // and the user data that the start keeps in the app's cache (LaunchActivity)
        String guid = CollabTestSupport.planGuid();
        for (String requester : new String[]{"bob@example.com", "carl@example.com"}) {
            CollabTestSupport.callAs(CollabTestSupport.tokenOf(requester), "POST", "/documents/permissions/requests/add",
                    "{\"docUUID\":\"" + guid + "\",\"requestType\":\"VIEW\",\"userMessage\":\"May I read the plan?\"}");
        }

        PermissionRequestsListActivity pending = Robolectric.buildActivity(PermissionRequestsListActivity.class,
                new Intent(context, PermissionRequestsListActivity.class)).setup().get();
        CollabTestSupport.idle();
        assertEquals(1, ((ListView) pending.findViewById(R.id.permitted_entities_list)).getAdapter().getCount());

        BaseJson request = api.getWebOnlyApiClient().listDocumentsPermissionRequests(new ListDocumentsPermissionRequestsJson(), false, false).getItems().get(0);
        ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> selected = new ArrayList<>();
        selected.add(new PermissionRequestsListAdapter.SinglePermissionRequest("bob@example.com", new Date(), PermissionRequestType.VIEW, "May I read the plan?"));
        Intent deny = new Intent(context, DenyPermissionRequestActivity.class);
        deny.putExtra(PermissionRequestsListActivity.PERMISSION_REQUSET, request);
        deny.putExtra(PermissionRequestsListActivity.PERMISSION_REQUSET_SELECTED, selected);
        DenyPermissionRequestActivity screen = Robolectric.buildActivity(DenyPermissionRequestActivity.class, deny).setup().get();
        screen.findViewById(R.id.btn_deny).performClick();
        CollabTestSupport.idle();

        JsonNode left = CollabTestSupport.call("POST", "/documents/permissions/requests/list", "{}").path("items").get(0).path("permissionRequests");
        assertEquals(1, left.size());
        assertEquals("carl@example.com", left.get(0).path("requesterEmail").asText());
    }
}
