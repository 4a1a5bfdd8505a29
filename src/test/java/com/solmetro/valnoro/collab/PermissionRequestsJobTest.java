package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ApprovePermissionRequestActivity;
import com.solmetro.valnoro.activity.ListPermittedGroupsActivity;
import com.solmetro.valnoro.activity.PermittedAddGroupActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.model.WDFile;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.solmetro.valnoro.activity.DenyPermissionRequestActivity;
import com.solmetro.valnoro.activity.EmbeddedNotificationsListActivity;
import com.solmetro.valnoro.activity.PermissionRequestsListActivity;
import com.solmetro.valnoro.activity.ResolvedPermissionRequestsListActivity;
import com.solmetro.valnoro.activity.SelectGroupActivity;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Access requests on ann's documents: seen pending, denied or approved, and then in the resolved list. */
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
        // bob asks to view the plan, carl to comment on it
        for (String[] request : new String[][]{{"bob@example.com", "VIEW"}, {"carl@example.com", "COMMENT"}}) {
            CollabTestSupport.callAs(CollabTestSupport.tokenOf(request[0]), "POST", "/documents/permissions/requests/add",
                    "{\"docUUID\":\"" + guid + "\",\"requestType\":\"" + request[1] + "\",\"userMessage\":\"May I read the plan?\"}");
        }
        // ann's notifications list (the drawer's) words each request by its kind: carl's asks to comment
        EmbeddedNotificationsListActivity notifications = Robolectric.buildActivity(EmbeddedNotificationsListActivity.class).setup().visible().get();
        CollabTestSupport.idle();
        ListView rows = notifications.findViewById(R.id.embedded_notifications_list);
        String carls = null;
        for (int n = rows.getAdapter().getCount() - 1; n >= 0; n--) {
            View row = rows.getAdapter().getView(n, null, rows);
            if (((TextView) row.findViewById(R.id.element_name)).getText().toString().contains("carl@")) carls = ((TextView) row.findViewById(R.id.notification_desc)).getText().toString();
        }
        assertEquals(notifications.getString(R.string.embedded_notification_permission_comment, "plan.pdf"), carls);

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
        // the message field shows as "Notify the requester" does: off at first, so no message is typed that isn't sent
        TextView message = screen.findViewById(R.id.notify_user_message);
        assertEquals(View.GONE, message.getVisibility());
        ((android.widget.Switch) screen.findViewById(R.id.notify_user)).setChecked(true);
        assertEquals(View.VISIBLE, message.getVisibility());
        message.setText("Not before the review");
        screen.findViewById(R.id.btn_deny).performClick();
        CollabTestSupport.idle();

        JsonNode left = CollabTestSupport.call("POST", "/documents/permissions/requests/list", "{}").path("items").get(0).path("permissionRequests");
        assertEquals(1, left.size());
        assertEquals("carl@example.com", left.get(0).path("requesterEmail").asText());
        // bob is told, with ann's message, as the notifications list reads a denial
        JsonNode told = CollabTestSupport.callAs(CollabTestSupport.tokenOf("bob@example.com"), "POST", "/notifications/embedded/all/list", "{}").path("items").get(0);
        assertEquals("PERMISSION_REQUEST_DENIED", told.path("actionType").asText());
        assertEquals("Not before the review", told.path("message").asText());
    }

    @Test
    public void requestIsApprovedAndTheResolvedOnesAreListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoComponentManager.getValnoRoApiManager(context, account).getSyncedCacheApiClient().getUserData();
        String brief = CollabTestSupport.guidOf("brief.pdf");
        String dave = CollabTestSupport.tokenOf("dave@example.com");

        // dave asks to read the brief; ann approves it from the pending list's row menu
        CollabTestSupport.callAs(dave, "POST", "/documents/permissions/requests/add", "{\"docUUID\":\"" + brief + "\",\"requestType\":\"VIEW\",\"userMessage\":\"For the review\"}");
        PermissionRequestsListActivity pending = openPending(context);
        ApprovePermissionRequestActivity approve = (ApprovePermissionRequestActivity) fromRowMenu(pending, "brief.pdf", R.id.approve_permission_request_row_menu_button, ApprovePermissionRequestActivity.class);
        approve.findViewById(R.id.btn_approve).performClick();
        CollabTestSupport.idle();
        assertEquals("brief.pdf", CollabTestSupport.callAs(dave, "GET", "/documents/" + brief, null).path("name").asText());

        // erin asks too; ann denies hers
        CollabTestSupport.callAs(CollabTestSupport.tokenOf("erin@example.com"), "POST", "/documents/permissions/requests/add", "{\"docUUID\":\"" + brief + "\",\"requestType\":\"VIEW\"}");
        pending = openPending(context);
        DenyPermissionRequestActivity deny = (DenyPermissionRequestActivity) fromRowMenu(pending, "brief.pdf", R.id.deny_permission_request_row_menu_button, DenyPermissionRequestActivity.class);
        deny.findViewById(R.id.btn_deny).performClick();
        CollabTestSupport.idle();

        // the history, from the pending list's menu, shows both: dave's approved, erin's denied
        ResolvedPermissionRequestsListActivity resolved = openHistory(pending);
        ListAdapter rows = ((ListView) resolved.findViewById(R.id.permitted_entities_list)).getAdapter();
        Map<String, Boolean> approvedByRequester = new HashMap<>();
        int briefRows = 0;
        for (int n = 0; n < rows.getCount(); n++) {
            ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData row = (ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData) rows.getItem(n);
            if (!"brief.pdf".equals(row.getName())) continue;
            approvedByRequester.put(row.getRequester(), row.getIsApproved());
            // the row names who resolved it
            TextView by = rows.getView(n, null, resolved.findViewById(R.id.permitted_entities_list)).findViewById(R.id.request_location);
            assertEquals((row.getIsApproved() ? "Approved by " : "Denied by ") + CollabTestSupport.ANN, by.getText().toString());
            briefRows++;
        }
        assertEquals(Boolean.TRUE, approvedByRequester.get("dave@example.com"));
        assertEquals(Boolean.FALSE, approvedByRequester.get("erin@example.com"));
        assertEquals(2, briefRows);
    }

    @Test
    public void requestIsApprovedByAddingTheRequesterToAGroup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        // the workspaces that the home page keeps (the group chooser finds the request's workspace among them)
        ValnoRoApiManager api = CollabTestSupport.homeKept(context, account);
        // the group Readers may view a new document of Plans; frank asks to read it
        String room = CollabTestSupport.call("GET", "/documents/" + CollabTestSupport.planGuid(), null).path("room").asText();
        String guid = CollabTestSupport.call("POST", "/rooms/document/new/create", "{\"roomGuid\":\"" + room + "\",\"folder\":\"/Plans\",\"documentName\":\"agenda.txt\"}").path("document").path("guid").asText();
        CollabTestSupport.call("POST", "/rooms/documents/entity/add", "{\"roomId\":" + room + ",\"documentGuids\":[\"" + guid + "\"],"
                + "\"permittedEntity\":{\"address\":\"Readers\",\"entityType\":\"GROUP\"},\"permissionsTemplate\":{\"templateName\":\"ONLINE_VIEW\"},"
                + "\"groupMembers\":{\"membersList\":[{\"entity\":{\"address\":\"hal@example.com\",\"entityType\":\"USER\"}}]}}");
        String frank = CollabTestSupport.tokenOf("frank@example.com");
        CollabTestSupport.callAs(frank, "POST", "/documents/permissions/requests/add", "{\"docUUID\":\"" + guid + "\",\"requestType\":\"VIEW\"}");

        // approved from the pending list: "Add the requester to a group", Select group, the group's row, Approve
        ApprovePermissionRequestActivity approve = (ApprovePermissionRequestActivity) fromRowMenu(openPending(context), "agenda.txt", R.id.approve_permission_request_row_menu_button, ApprovePermissionRequestActivity.class);
        CollabTestSupport.touch(approve.findViewById(R.id.radio_approve_add_group));
        CollabTestSupport.touch(approve.findViewById(R.id.permission_request_approve_add_group_btn));
        Intent select = Shadows.shadowOf(approve).getNextStartedActivity();
        SelectGroupActivity groups = Robolectric.buildActivity(SelectGroupActivity.class, select).setup().get();
        CollabTestSupport.idle();
        CollabTestSupport.touch(((ListView) groups.findViewById(R.id.permitted_entities_list)).getChildAt(0));
        Shadows.shadowOf(approve).receiveResult(select, Shadows.shadowOf(groups).getResultCode(), Shadows.shadowOf(groups).getResultIntent());
        CollabTestSupport.touch(approve.findViewById(R.id.btn_approve));
        CollabTestSupport.idle();

        // frank reads it as a member of Readers, not on his own
        assertEquals("agenda.txt", CollabTestSupport.callAs(frank, "GET", "/documents/" + guid, null).path("name").asText());
        for (JsonNode e : CollabTestSupport.call("POST", "/rooms/permissionDetails/list", "{\"roomId\":\"" + room + "\",\"documentGuids\":[\"" + guid + "\"]}").path("aggregatedPermissionDetailsList"))
            assertNotEquals("frank@example.com", e.path("permittedEntityInRoom").path("entityName").asText());
    }

    @Test
    public void pendingRowsAreShownAndEachTappedOpensItsMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        api.getSyncedCacheApiClient().getUserData();
        // hal asks to read two new documents of Plans
        String room = CollabTestSupport.call("GET", "/documents/" + CollabTestSupport.planGuid(), null).path("room").asText();
        String hal = CollabTestSupport.tokenOf("hal@example.com");
        String[] guids = new String[2];
        for (int n = 0; n < 2; n++) {
            guids[n] = CollabTestSupport.call("POST", "/rooms/document/new/create", "{\"roomGuid\":\"" + room + "\",\"folder\":\"/Plans\",\"documentName\":\"minutes" + n + ".txt\"}").path("document").path("guid").asText();
            CollabTestSupport.callAs(hal, "POST", "/documents/permissions/requests/add", "{\"docUUID\":\"" + guids[n] + "\",\"requestType\":\"VIEW\"}");
        }
        // the requests the app keeps (the drawer offers the list by their count)
        api.getSyncedCacheApiClient().listDocumentsPermissionRequests(new ListDocumentsPermissionRequestsJson(), false, false);

        PermissionRequestsListActivity pending = openPending(context);
        ListView list = pending.findViewById(R.id.permitted_entities_list);
        assertTrue("the rows are shown", list.getChildCount() > 0);
        // a tap on one row, its menu closed, then a tap on another: the other's menu
        for (int n = 0; n < 2; n++) {
            list.setSelection(n);
            ShadowLooper.idleMainLooper();
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            row.findViewById(R.id.row_main).performClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            assertEquals(PermissionRequestsListAdapter.getDataFromRequestJson(pending, (BaseJson) row.getTag()).getName(),
                    ((TextView) menu.findViewById(R.id.permission_request_line_txt)).getText().toString());
            menu.dismiss();
        }
        for (String guid : guids) CollabTestSupport.call("POST", "/documents/permissions/requests/resolve", "{\"docUUID\":\"" + guid + "\",\"action\":\"DENY\"}");
    }

    @Test
    public void documentOfAnExternalWorkspaceIsSharedAndARequestOnItApproved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        // the workspaces that the home page keeps, Contracts among them as one in an external repository
        ValnoRoApiManager api = CollabTestSupport.homeKept(context, account);
        ValnoroSingleton.setOrganizationWorkspaceRoles(api.getSyncedCacheApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
        JsonNode contracts = null;
        for (JsonNode w : CollabTestSupport.call("GET", "/rooms", null).path("items")) if ("Contracts".equals(w.path("name").asText())) contracts = w;
        String room = contracts.path("id").asText(), drafts = "{\"workspaceGuid\":\"" + contracts.path("uuid").asText() + "\",\"folderPath\":\"/sites/legal/Drafts\"}";
        // its draft, as the folder Drafts lists it
        ListDocumentsVdrJson inDrafts = new ListDocumentsVdrJson();
        inDrafts.setFolderPath("/sites/legal/Drafts");
        WDFile draft = new WDFile((DocumentJson) api.getSyncedCacheApiClient().listDocuments(room, inDrafts).getItems().get(0));

        // its permissions' Add: a new group "Reviewers" with hal, who then finds the draft, and the group is listed
        Intent permissions = new Intent(context, ListPermittedGroupsActivity.class);
        permissions.putExtra("workspace", Integer.valueOf(room));
        permissions.putExtra("document_details", draft);
        permissions.putExtra("title", draft.getName());
        permissions.putExtra("account", account);
        ListPermittedGroupsActivity permitted = Robolectric.buildActivity(ListPermittedGroupsActivity.class, permissions).setup().get();
        CollabTestSupport.idle();
        Shadows.shadowOf(permitted).clickMenuItem(R.id.action_add);
        PermittedAddGroupActivity add = Robolectric.buildActivity(PermittedAddGroupActivity.class, Shadows.shadowOf(permitted).getNextStartedActivity()).setup().get();
        CollabTestSupport.idle();
        ((TextView) add.findViewById(R.id.group_name)).setText("Reviewers");
        CollabTestSupport.share(add, "hal@example.com");
        assertEquals("draft.txt", CollabTestSupport.callAs(CollabTestSupport.tokenOf("hal@example.com"), "POST", "/transient/workspace/folders/documents/list", drafts).path("items").get(0).path("name").asText());
        permitted = Robolectric.buildActivity(ListPermittedGroupsActivity.class, permissions).setup().get();
        CollabTestSupport.idle();
        ListAdapter rows = ((ListView) permitted.findViewById(R.id.permitted_entities_list)).getAdapter();
        assertEquals("Reviewers", ((AggregatedPermissionDetailsResponseJson) rows.getItem(0)).getPermittedEntityInRoom().getEntityName());

        // frank asks to read it; ann approves it from the pending list, and frank finds it
        String frank = CollabTestSupport.tokenOf("frank@example.com");
        CollabTestSupport.callAs(frank, "POST", "/transient/workspace/documents/permissions/requests/add",
                "{\"workspaceUuid\":\"" + contracts.path("uuid").asText() + "\",\"path\":\"/sites/legal/Drafts/draft.txt\",\"requestType\":\"VIEW\"}");
        api.getSyncedCacheApiClient().listDocumentsPermissionRequests(new ListDocumentsPermissionRequestsJson(), true, false);   // the requests the app keeps
        PermissionRequestsListActivity pending = openPending(context);
        ApprovePermissionRequestActivity approve = (ApprovePermissionRequestActivity) fromRowMenu(pending, "draft.txt", R.id.approve_permission_request_row_menu_button, ApprovePermissionRequestActivity.class);
        approve.findViewById(R.id.btn_approve).performClick();
        CollabTestSupport.idle();
        assertEquals("draft.txt", CollabTestSupport.callAs(frank, "POST", "/transient/workspace/folders/documents/list", drafts).path("items").get(0).path("name").asText());

        // the history lists it once, approved, under its external workspace (which the app names by its uuid)
        ListAdapter resolved = ((ListView) openHistory(pending).findViewById(R.id.permitted_entities_list)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int n = 0; n < resolved.getCount(); n++) {
            ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData row = (ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData) resolved.getItem(n);
            if ("draft.txt".equals(row.getName())) keys.add(row.getRoomId() + (row.getIsApproved() ? " approved" : " denied"));
        }
        assertEquals(List.of(contracts.path("uuid").asText() + " approved"), keys);
    }

    @Test
    public void requestOnAFolderIsListedAndApproved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, CollabTestSupport.signIn(context));
        api.getSyncedCacheApiClient().getUserData();   // and the organization's workspace roles, as the start keeps them (a folder's approval names a role)
        ValnoroSingleton.setOrganizationWorkspaceRoles(api.getSyncedCacheApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
        String room = CollabTestSupport.call("GET", "/documents/" + CollabTestSupport.planGuid(), null).path("room").asText();
        // ivy asks for access to the folder Plans; ann's notification names the folder
        CollabTestSupport.callAs(CollabTestSupport.tokenOf("ivy@example.com"), "POST", "/rooms/folders/permissions/requests/add",
                "{\"roomId\":" + room + ",\"folderPathOrId\":{\"path\":\"/Plans\"},\"requestType\":\"VIEW\"}");
        EmbeddedNotificationsListActivity notifications = Robolectric.buildActivity(EmbeddedNotificationsListActivity.class).setup().visible().get();
        CollabTestSupport.idle();
        ListView rows = notifications.findViewById(R.id.embedded_notifications_list);
        List<String> ivys = new ArrayList<>();
        for (int n = 0; n < rows.getAdapter().getCount(); n++) {
            View row = rows.getAdapter().getView(n, null, rows);
            if (((TextView) row.findViewById(R.id.element_name)).getText().toString().contains("ivy@")) ivys.add(((TextView) row.findViewById(R.id.notification_desc)).getText().toString());
        }
        assertEquals(List.of(notifications.getString(R.string.embedded_notification_permission_access, "Plans")), ivys);

        // the pending list, opened before the app keeps any folder request, shows it once synced; Approve (the folder's people listed),
        // with Change permissions and the permission "View and print", grants it with that permission
        PermissionRequestsListActivity pending = openPending(context);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.permitted_entities_list_layout).getVisibility());
        ApprovePermissionRequestActivity approve = (ApprovePermissionRequestActivity) fromRowMenu(pending, "Plans", R.id.approve_permission_request_row_menu_button, ApprovePermissionRequestActivity.class);
        CollabTestSupport.touch(approve.findViewById(R.id.approve_by_permissions_title));
        CollabTestSupport.touch(approve.getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment).getView().findViewById(R.id.permissions_actions));
        CollabTestSupport.tap(ShadowDialog.getLatestDialog(), approve.getString(R.string.permission_template_print));
        approve.findViewById(R.id.btn_approve).performClick();
        CollabTestSupport.idle();
        Map<String, String> printAtPlans = new HashMap<>();
        for (JsonNode e : CollabTestSupport.call("POST", "/rooms/permissionDetails/list", "{\"roomId\":\"" + room + "\",\"folderPaths\":[\"/Plans\"]}").path("aggregatedPermissionDetailsList"))
            printAtPlans.put(e.path("permittedEntityInRoom").path("entityName").asText(), e.path("aggregatedPermissions").path("canPrint").asText());
        assertEquals("true", printAtPlans.get("ivy@example.com"));
    }

    /** The history of resolved requests, opened from the pending list's menu. */
    private static ResolvedPermissionRequestsListActivity openHistory(PermissionRequestsListActivity pending) throws Exception {
        Shadows.shadowOf(pending).clickMenuItem(R.id.action_history);
        ResolvedPermissionRequestsListActivity resolved = Robolectric.buildActivity(ResolvedPermissionRequestsListActivity.class, Shadows.shadowOf(pending).getNextStartedActivity()).setup().get();
        CollabTestSupport.idle();
        return resolved;
    }

    private static PermissionRequestsListActivity openPending(Context context) throws Exception {
        context.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));   // the device's network state, as Android keeps it for new receivers
        PermissionRequestsListActivity pending = Robolectric.buildActivity(PermissionRequestsListActivity.class,
                new Intent(context, PermissionRequestsListActivity.class)).setup().get();
        CollabTestSupport.idle();
        return pending;
    }

    /** Taps the pending row of the named item, then the given action of its menu; the screen that action starts. */
    private static Activity fromRowMenu(PermissionRequestsListActivity pending, String name, int action, Class<? extends Activity> screen) throws Exception {
        ListView list = pending.findViewById(R.id.permitted_entities_list);
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            View row = list.getAdapter().getView(n, null, list);
            if (!name.equals(PermissionRequestsListAdapter.getDataFromRequestJson(pending, (BaseJson) row.getTag()).getName())) continue;
            row.findViewById(R.id.row_main).performClick();
            ShadowDialog.getLatestDialog().findViewById(action).performClick();
            Activity opened = Robolectric.buildActivity(screen, Shadows.shadowOf(pending).getNextStartedActivity()).setup().get();
            CollabTestSupport.idle();
            return opened;
        }
        throw new AssertionError(name + " is not pending");
    }
}
