package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.ListPermittedGroupsActivity;
import com.solmetro.valnoro.activity.ShareWorkspaceActivity;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.AddFolderEntityJson;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.UserDataJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A workspace shared with a contributor and a visitor and a message (the visitor then revoked), or with a permission, the screen opened as the workspace row menu opens it (AbstractBaseListActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareWorkspaceJobTest {

    @Test
    public void workspaceIsSharedWithRolesAndMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        UserDataJson user = ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getUserData();
        String roomId = null;
        for (JsonNode room : CollabTestSupport.call("GET", "/rooms", null).path("items")) {
            if ("Projects".equals(room.path("name").asText())) roomId = room.path("id").asText();
        }

        Intent i = new Intent(context, ShareWorkspaceActivity.class);
        i.putExtra(ComposerActivity.ROOM_ID, roomId);
        i.putExtra(ShareWorkspaceActivity.WORKSPACE_NAME, "Projects");
        i.putExtra(ComposerActivity.USER_DETAILS, user);
        i.putExtra(ComposerActivity.COMPOSER_MODE_KEY, ComposerActivity.ComposerMode.SHARE_MODE.ordinal());
        if (user.getAbilities() != null) i.putExtra(ComposerActivity.EXCHANGES_POLICY, user.getAbilities().getExchangesPolicy());
        i.putExtra("account", account);
        ShareWorkspaceActivity screen = Robolectric.buildActivity(ShareWorkspaceActivity.class, i).setup().get();
        CollabTestSupport.idle();

        ((TextView) screen.findViewById(R.id.mactvContrib)).setText("erin@example.com");
        ((TextView) screen.findViewById(R.id.mactvVisitor)).setText("frank@example.com");
        ((TextView) screen.findViewById(R.id.etBody)).setText("Welcome to the projects");
        screen.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();

        assertEquals("CONTRIBUTOR", roleIn("Projects", "erin@example.com"));
        assertEquals("VIEWER", roleIn("Projects", "frank@example.com"));
        // frank's row's Revoke in the workspace's permissions, as ListPermittedGroupsActivity sends it
        PermittedEntityWithPermissionsFromUserJson gone = new PermittedEntityWithPermissionsFromUserJson();
        gone.setRevokePermissions(true);
        ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().changeDefaultPermissionsBulk(atTop(Integer.valueOf(roomId), "frank@example.com", gone), false);
        assertEquals(null, roleIn("Projects", "frank@example.com"));
    }

    @Test
    public void externalFoldersMessageIsSuggestedItsPeople() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        CollabTestSupport.homeKept(context, account);
        JsonNode contracts = null, drafts = null;
        for (JsonNode room : CollabTestSupport.call("GET", "/rooms", null).path("items")) if ("Contracts".equals(room.path("name").asText())) contracts = room;
        for (JsonNode item : CollabTestSupport.call("POST", "/transient/workspace/folders/documents/list",
                "{\"workspaceGuid\":\"" + contracts.path("uuid").asText() + "\",\"folderPath\":\"/sites/legal\"}").path("items")) if ("Drafts".equals(item.path("name").asText())) drafts = item;

        // Drafts shared with bob (its Share folder)
        CollabTestSupport.call("POST", "/transient/workspace/entities/add", "{\"workspaceUuid\":\"" + contracts.path("uuid").asText()
                + "\",\"folderPath\":\"/sites/legal/Drafts\",\"roomEntities\":[{\"address\":\"bob@example.com\",\"entityType\":\"USER\"}]}");

        // its Send message asks for its people by the path that the folder's guid holds (AutoCompleteGroupAdapter): its uuid
        PathOrFolderIdJson folder = new PathOrFolderIdJson();
        folder.setPath(ValnoroSdkCmis.getPathFromGuid(drafts.path("uuid").asText()));
        ListBulkFolderPermissionsJson request = new ListBulkFolderPermissionsJson();
        request.setRoomId(contracts.path("id").asInt());
        request.setFolderPathsOrIds(java.util.Set.of(folder));
        assertTrue(ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().listFolderPermissionsBulk(request)
                .getAggregatedPermissionDetailsList().stream().anyMatch(e -> "bob@example.com".equals(e.getPermittedEntityInRoom().getEntityName())));
    }

    @Test
    public void workspaceSharedWithAPermissionHoldsItListedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ValnoRoApiClient web = ValnoRoComponentManager.getValnoRoApiManager(context, CollabTestSupport.signIn(context)).getWebOnlyApiClient();
        int roomId = 0;
        for (JsonNode room : CollabTestSupport.call("GET", "/rooms", null).path("items")) if ("Projects".equals(room.path("name").asText())) roomId = room.path("id").asInt();

        // its Share as PermittedAddGroupActivity sends it where the server has the improved share: carl, the role Contributors, the permission View only
        PermittedEntityWithPermissionsFromUserJson carl = new PermittedEntityWithPermissionsFromUserJson();
        ChangeEntitiesVdrJson manage = atTop(roomId, "carl@example.com", carl);   // his row's Manage permissions, below
        AddFolderEntityJson share = new AddFolderEntityJson();
        share.setRoomId(roomId);
        share.setFolderPathOrId(manage.getFolderPathsOrIds().iterator().next());   // the top, "/"
        share.setRole("Contributor");
        share.setNewPermissions(new PermissionFromUserJson());
        share.setRoomEntities(java.util.Collections.singleton(carl.getPermittedEntity()));
        web.addEntityToFolder(share);
        assertEquals(List.of("false", "false"), carlsPrint(web, roomId));

        // his row's Manage permissions at the top, View and print, as ManageGroupPermissionsActivity sends it: his one row changes
        PermissionFromUserJson print = new PermissionFromUserJson();
        print.setPrint(true);
        carl.setPermissions(print);
        web.changeDefaultPermissionsBulk(manage, false);
        assertEquals(List.of("true", "true"), carlsPrint(web, roomId));
    }

    /** A change of the user's rights at the workspace's top, as ListPermittedGroupsActivity (Revoke) and ManageGroupPermissionsActivity send it. */
    private static ChangeEntitiesVdrJson atTop(int roomId, String email, PermittedEntityWithPermissionsFromUserJson change) {
        ChangeEntitiesVdrJson request = new ChangeEntitiesVdrJson();
        request.setRoomId(roomId);
        PathOrFolderIdJson top = new PathOrFolderIdJson();
        top.setPath("/");
        request.setFolderPathsOrIds(java.util.Collections.singleton(top));
        PermittedEntityFromUserJson user = new PermittedEntityFromUserJson();
        user.setAddress(email);
        user.setEntityType(EntityType.USER);
        change.setPermittedEntity(user);
        request.setPermittedEntitiesWithPermissions(java.util.Collections.singleton(change));
        return request;
    }

    /** What carl's rows in the workspace's permissions (as ListPermittedGroupsActivity reads them) say of printing, then whether he may print plan.pdf. */
    private static List<String> carlsPrint(ValnoRoApiClient web, int roomId) throws Exception {
        List<String> l = new ArrayList<>();
        for (AggregatedPermissionDetailsResponseJson e : ListPermittedGroupsActivity.getPermissionDetailsJson(web, roomId, null, null, null, false).getAggregatedPermissionDetailsList())
            if ("carl@example.com".equals(e.getPermittedEntityInRoom().getEntityName())) l.add(e.getAggregatedPermissions().getCanPrint());
        l.add(CollabTestSupport.callAs(CollabTestSupport.tokenOf("carl@example.com"), "GET", "/documents/" + CollabTestSupport.planGuid(), null).path("permissionsJson").path("print").asText());
        return l;
    }

    private static String roleIn(String workspace, String email) throws Exception {
        for (JsonNode room : CollabTestSupport.callAs(CollabTestSupport.tokenOf(email), "GET", "/rooms", null).path("items")) {
            if (workspace.equals(room.path("name").asText())) return room.path("accessLevel").asText();
        }
        return null;
    }
}
