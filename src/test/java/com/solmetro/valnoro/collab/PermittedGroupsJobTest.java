package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.solmetro.valnoro.activity.Constants;
import com.solmetro.valnoro.activity.GroupPermissionsDetailsFragment;
import com.solmetro.valnoro.activity.ListPermittedGroupMembersActivity;
import com.solmetro.valnoro.activity.ListPermittedGroupsActivity;
import com.solmetro.valnoro.activity.ManageGroupPermissionsActivity;
import com.solmetro.valnoro.activity.PermittedAddGroupActivity;
import com.solmetro.valnoro.activity.PermittedGroupAddMemberActivity;
import com.solmetro.valnoro.activity.SendMessageActivity;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;

/** A document's permitted entities, the screen opened as the document menu opens it (FolderAndDocumentListActivity.startFodPermissionsActivity): a user revoked, a group added, changed, renamed, given a manager, sent a message and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PermittedGroupsJobTest {

    @Test
    public void permittedUserIsListedAndRevoked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        String guid = CollabTestSupport.planGuid();
        WDFile plan = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getDocumentInfo(guid));
        CollabTestSupport.call("POST", "/rooms/" + plan.getRoom() + "/documents/permissions/add", "{\"documentGuids\":[\"" + guid
                + "\"],\"permittedEntities\":[{\"address\":\"dave@example.com\",\"entityType\":\"USER\"}],\"permissionSet\":{}}");
        String dave = CollabTestSupport.tokenOf("dave@example.com");
        assertEquals("plan.pdf", CollabTestSupport.callAs(dave, "GET", "/documents/" + guid, null).path("name").asText());

        ListPermittedGroupsActivity screen = openPermitted(context, account, plan);

        // dave's row's actions, then Revoke, then the confirmation
        actionsOf(screen, "dave@example.com").findViewById(R.id.revoke_access_recipients_list_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollabTestSupport.idle();

        assertFalse("dave's access is revoked", opens(dave, guid));
    }

    @Test
    public void groupIsAddedWithAMemberAndGivenAnother() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        String guid = CollabTestSupport.planGuid();
        WDFile plan = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getDocumentInfo(guid));
        // the workspace roles that the start keeps (AbstractBaseListActivity, LaunchActivity)
        ValnoroSingleton.setOrganizationWorkspaceRoles(ValnoRoComponentManager.getValnoRoApiManager(context, account).getSyncedCacheApiClient()
                .listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
        ListPermittedGroupsActivity screen = openPermitted(context, account, plan);

        // the list's Add, then a new group "Reviewers" with hal in it
        Shadows.shadowOf(screen).clickMenuItem(R.id.action_add);
        PermittedAddGroupActivity add = Robolectric.buildActivity(PermittedAddGroupActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        CollabTestSupport.idle();
        // the type drop-down alone chooses the type: no radio beside it offers another
        assertFalse(add.findViewById(R.id.radio_email_domain).isShown());
        ((TextView) add.findViewById(R.id.group_name)).setText("Reviewers");
        CollabTestSupport.share(add, "hal@example.com");
        String hal = CollabTestSupport.tokenOf("hal@example.com");
        assertEquals("plan.pdf", CollabTestSupport.callAs(hal, "GET", "/documents/" + guid, null).path("name").asText());

        // back on the list, the group's actions, then Add member: ivy
        screen = openPermitted(context, account, plan);
        actionsOf(screen, "Reviewers").findViewById(R.id.permissions_group_add_member).performClick();
        CollabTestSupport.idle();
        PermittedGroupAddMemberActivity addMember = Robolectric.buildActivity(PermittedGroupAddMemberActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        CollabTestSupport.idle();
        CollabTestSupport.share(addMember, "ivy@example.com");
        assertEquals("plan.pdf", CollabTestSupport.callAs(CollabTestSupport.tokenOf("ivy@example.com"), "GET", "/documents/" + guid, null).path("name").asText());
    }

    @Test
    public void groupsPermissionIsChanged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        String guid = CollabTestSupport.planGuid();
        WDFile plan = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getDocumentInfo(guid));
        ValnoroSingleton.setOrganizationWorkspaceRoles(ValnoRoComponentManager.getValnoRoApiManager(context, account).getSyncedCacheApiClient()
                .listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
        groupMayView(plan, "Auditors", "hal@example.com");
        assertEquals("false", auditorsRights(plan, guid).path("canPrint").asText());

        // the group's actions, Manage permissions, then a tap on the template "View and print", then Apply and confirm
        ListPermittedGroupsActivity screen = openPermitted(context, account, plan);
        actionsOf(screen, "Auditors").findViewById(R.id.manage_permissions_recipients_list_button).performClick();
        ManageGroupPermissionsActivity manage = Robolectric.buildActivity(ManageGroupPermissionsActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        CollabTestSupport.idle();
        CollabTestSupport.touch(manage.getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment).getView().findViewById(R.id.permissions_actions));
        CollabTestSupport.tap(ShadowDialog.getLatestDialog(), manage.getString(R.string.permission_template_print));
        manage.findViewById(R.id.btnApply).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollabTestSupport.idle();
        assertEquals("true", auditorsRights(plan, guid).path("canPrint").asText());
    }

    @Test
    public void detailsLauncherOpensTheGroupsManagePermissionsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        WDFile plan = new WDFile(api.getWebOnlyApiClient().getDocumentInfo(CollabTestSupport.planGuid()));
        groupMayView(plan, "Readers", "erin@example.com");
        ValnoroSingleton.setOrganizationWorkspaceRoles(api.getSyncedCacheApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
        ListPermittedGroupsActivity screen = openPermitted(context, account, plan);
        AggregatedPermissionDetailsResponseJson readers = null;
        ListAdapter listed = ((ListView) screen.findViewById(R.id.permitted_entities_list)).getAdapter();
        for (int n = 0; n < listed.getCount(); n++)
            if (listed.getItem(n) instanceof AggregatedPermissionDetailsResponseJson
                    && "Readers".equals(((AggregatedPermissionDetailsResponseJson) listed.getItem(n)).getPermittedEntityInRoom().getEntityName()))
                readers = (AggregatedPermissionDetailsResponseJson) listed.getItem(n);

        // the details' own launcher, started as Android starts an activity: only what the manifest declares opens
        Shadows.shadowOf((android.app.Application) context).checkActivities(true);
        ArrayList templates = new ArrayList(api.getWebOnlyApiClient().listPermissionTemplates().getItems());
        GroupPermissionsDetailsFragment.startActivityForResult(screen, account, readers, null, plan, templates, ValnoroUtils.getEnterpriseType(), 1,
                Integer.valueOf(plan.getRoom()), plan.getName());
        ManageGroupPermissionsActivity manage = Robolectric.buildActivity(ManageGroupPermissionsActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        CollabTestSupport.idle();
        assertEquals("Readers", ((TextView) manage.findViewById(R.id.entity_name)).getText().toString());
    }

    @Test
    public void groupIsSentAMessageRenamedGivenAManagerThenDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        WDFile plan = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getDocumentInfo(CollabTestSupport.planGuid()));
        groupMayView(plan, "Editors", "frank@example.com");
        String frank = CollabTestSupport.tokenOf("frank@example.com");

        // the group's actions, Send a message: its member frank is told, with the message
        ListPermittedGroupsActivity screen = openPermitted(context, account, plan);
        actionsOf(screen, "Editors").findViewById(R.id.permissions_group_message).performClick();
        SendMessageActivity message = Robolectric.buildActivity(SendMessageActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
        ((TextView) message.findViewById(R.id.etSubject)).setText("The plan");
        ((TextView) message.findViewById(R.id.etBody)).setText("Please read it by Friday");
        message.findViewById(R.id.btnSend).performClick();
        CollabTestSupport.idle();
        assertTrue(CollabTestSupport.callAs(frank, "POST", "/notifications/embedded/all/list", "{}").path("items").toString().contains("Please read it by Friday"));

        // then Rename, the new name typed, and Rename: the list shows the group, its grant on the plan, by the new name
        actionsOf(screen, "Editors").findViewById(R.id.permissions_group_rename).performClick();
        ShadowLooper.idleMainLooper();   // the dialog shown: its field holds the name, its button renames
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.etRename)).setText("Writers");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollabTestSupport.idle();

        // then View members, frank's actions and their Group manager switch: the server's group, by its new name, has him as its manager
        // (the app is as a 3.6.5 server's start leaves it; this one tells 3.0, whose app offers no group managers)
        ServerDependentValues.setServer("3.6.5", 0);
        try {
            actionsOf(screen, "Writers").findViewById(R.id.permissions_group_view_members).performClick();
            ListPermittedGroupMembersActivity members = Robolectric.buildActivity(ListPermittedGroupMembersActivity.class, Shadows.shadowOf(screen).getNextStartedActivity()).setup().get();
            CollabTestSupport.idle();
            CollabTestSupport.touch(((ListView) members.findViewById(R.id.permitted_entities_list)).getChildAt(0).findViewById(R.id.permissions_actions));
            ShadowDialog.getLatestDialog().findViewById(R.id.permissions_manager_group_switch).performClick();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            CollabTestSupport.idle();
        } finally {
            ServerDependentValues.setServer("3.0", 0);
        }
        assertTrue(CollabTestSupport.call("POST", "/rooms/group/info", "{\"roomId\":" + plan.getRoom() + ",\"groupName\":\"Writers\"}")
                .path("managers").toString().contains("frank@example.com"));

        // then Delete group, confirmed: the group's grant is gone at the server, and the list no longer shows it
        actionsOf(screen, "Writers").findViewById(R.id.permissions_delete_group).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollabTestSupport.idle();
        assertFalse("the group's access is deleted", opens(frank, plan.getGuid()));
        ListAdapter listed = ((ListView) screen.findViewById(R.id.permitted_entities_list)).getAdapter();
        for (int n = 0; n < listed.getCount(); n++)
            assertFalse(listed.getItem(n) instanceof AggregatedPermissionDetailsResponseJson
                    && "Writers".equals(((AggregatedPermissionDetailsResponseJson) listed.getItem(n)).getPermittedEntityInRoom().getEntityName()));
    }

    @Test
    public void existingGroupSharedTheWorkspaceGetsTheChosenPermission() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiClient web = ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient();
        WDFile plan = new WDFile(web.getDocumentInfo(CollabTestSupport.planGuid()));
        ValnoroSingleton.setOrganizationWorkspaceRoles(ValnoRoComponentManager.getValnoRoApiManager(context, account).getSyncedCacheApiClient()
                .listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
        groupMayView(plan, "Checkers", "hal@example.com");

        // the workspace's Share as ShareWorkspaceWithRolesTask opens it (a 3.6.5 server's improved share): Existing group "Checkers",
        // Edit permissions, the template "View and print", a new member ivy, then Share
        ServerDependentValues.setServer("3.6.5", 0);
        try {
            ArrayList templates = new ArrayList(web.listPermissionTemplates().getItems());
            ValnoroUtils.UpdatePermissionTemplateNames(context, templates);
            Intent i = new Intent(context, PermittedAddGroupActivity.class);
            i.putExtra(Constants.SHARE_WORKSPACE_SINGLE_USER, true);
            i.putExtra("workspace", Integer.valueOf(plan.getRoom()));
            i.putExtra("title", "Projects");
            i.putExtra("permission_templates_list", templates);
            i.putExtra("enterprise_type", ValnoroUtils.getEnterpriseType());
            i.putExtra("user_details", web.getUserData());
            PermittedAddGroupActivity add = Robolectric.buildActivity(PermittedAddGroupActivity.class, i).setup().get();
            CollabTestSupport.idle();
            ((Spinner) add.findViewById(R.id.group_type_spinner)).setSelection(1);
            CollabTestSupport.idle();
            ((TextView) add.findViewById(R.id.autoCompleteTextView2)).setText("Checkers");
            CollabTestSupport.idle();
            add.findViewById(R.id.edit_permissions_switch).performClick();
            CollabTestSupport.idle();
            add.getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment).getView().findViewById(R.id.permissions_actions).performClick();
            CollabTestSupport.tap(ShadowDialog.getLatestDialog(), add.getString(R.string.permission_template_print));
            CollabTestSupport.share(add, "ivy@example.com");
        } finally {
            ServerDependentValues.setServer("3.0", 0);
        }
        String canPrint = null;
        for (AggregatedPermissionDetailsResponseJson e : ListPermittedGroupsActivity.getPermissionDetailsJson(web, Integer.valueOf(plan.getRoom()), null, null, null, false).getAggregatedPermissionDetailsList())
            if ("Checkers".equals(e.getPermittedEntityInRoom().getEntityName())) canPrint = e.getAggregatedPermissions().getCanPrint();
        assertEquals("true", canPrint);
    }

    /** The group, with the member, made in the plan's workspace and let view the plan (its Add does so, ONLINE_VIEW). */
    private static void groupMayView(WDFile plan, String group, String member) throws Exception {
        CollabTestSupport.call("POST", "/rooms/documents/entity/add", "{\"roomId\":" + plan.getRoom() + ",\"documentGuids\":[\"" + plan.getGuid() + "\"],"
                + "\"permittedEntity\":{\"address\":\"" + group + "\",\"entityType\":\"GROUP\"},\"permissionsTemplate\":{\"templateName\":\"ONLINE_VIEW\"},"
                + "\"groupMembers\":{\"membersList\":[{\"entity\":{\"address\":\"" + member + "\",\"entityType\":\"USER\"}}]}}");
    }

    /** Whether the user (by the server's token) may open the document. */
    private static boolean opens(String bearer, String guid) throws Exception {
        try {
            CollabTestSupport.callAs(bearer, "GET", "/documents/" + guid, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static JsonNode auditorsRights(WDFile plan, String guid) throws Exception {
        for (JsonNode e : CollabTestSupport.call("POST", "/rooms/permissionDetails/list", "{\"roomId\":\"" + plan.getRoom() + "\",\"documentGuids\":[\"" + guid + "\"]}").path("aggregatedPermissionDetailsList")) {
            if ("Auditors".equals(e.path("permittedEntityInRoom").path("entityName").asText())) return e.path("aggregatedPermissions");
        }
        throw new AssertionError("Auditors have no access");
    }

    /** The actions dialog of the listed entity with that name, from a finger's tap on its row's actions button. */
    private static Dialog actionsOf(ListPermittedGroupsActivity screen, String name) {
        ListView list = screen.findViewById(R.id.permitted_entities_list);
        ListAdapter adapter = list.getAdapter();
        for (int n = 0; n < adapter.getCount(); n++) {
            Object entity = adapter.getItem(n);
            if (entity instanceof AggregatedPermissionDetailsResponseJson
                    && name.equals(((AggregatedPermissionDetailsResponseJson) entity).getPermittedEntityInRoom().getEntityName())) {
                list.setSelection(n);
                ShadowLooper.idleMainLooper();
                CollabTestSupport.touch(list.getChildAt(n - list.getFirstVisiblePosition()).findViewById(R.id.permissions_actions));
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static ListPermittedGroupsActivity openPermitted(Context context, Account account, WDFile plan) throws Exception {
        Intent i = new Intent(context, ListPermittedGroupsActivity.class);
        i.putExtra("workspace", Integer.valueOf(plan.getRoom()));
        i.putExtra("document_details", plan);
        i.putExtra("title", plan.getName());
        i.putExtra("account", account);
        ListPermittedGroupsActivity screen = Robolectric.buildActivity(ListPermittedGroupsActivity.class, i).setup().get();
        CollabTestSupport.idle();
        return screen;
    }
}
