package com.solmetro.valnoro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.TestServer;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.IManageLoginActivity;
import com.solmetro.valnoro.activity.InfoActivity;
import com.solmetro.valnoro.activity.ListPermittedGroupsActivity;
import com.solmetro.valnoro.activity.SharedWithMeListActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.WebMemCache;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.AddFolderEntityJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.InviteJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.RenameFolderJson;
import com.valnoro.api.sdk.json.UpdateDocumentJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * The home page (the server tells 7.0.0, whose app has Shared with me) with more items in a section than
 * it shows: its footer's "Show all" opens them all; the section's sort dialog turns the order around. The
 * drawer's iManage repository (from 7.0.0) asks for the repository's sign-in, then lists its workspaces.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobTest {

    @Test
    public void sharedWithMeShowsAllFromItsFooterAndSorts() throws Exception {
        ListsTestSupport.serverVersion = "7.0.0";
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        sendCopies(6);
        // the start has learnt the server's version before it opens the home page
        ListsTestSupport.waitFor(() -> ServerDependentValues.getValue(ServerDependentValues.Value.SHARED_WITH_ME) != null);
        Intent i = new Intent(context, HomePageActivity.class);
        i.putExtra("user_detail", ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getUserData());
        i.putExtra("activeAccount", account);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, i).setup().visible().get();
        ListView shared = home.findViewById(R.id.hp_shared_with_me_list);
        // five of the six copies (outside a workspace: room "0") and the footer
        assertTrue(ListsTestSupport.waitFor(() -> shared.getAdapter() != null && shared.getAdapter().getCount() == 6));
        String first = name(shared, 0);

        home.findViewById(R.id.hp_shared_with_me_sort_button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sort = ShadowDialog.getLatestDialog();
        ListsTestSupport.snap(sort.getWindow().getDecorView(), "lists-home-sort");
        sort.findViewById(R.id.sortbydate_oldest_newest).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!sort.isShowing() && !first.equals(name(shared, 0)));

        TextView showAll = ListsTestSupport.row(shared, 5).findViewById(R.id.layoutShowAllFooter);
        assertEquals("Show all", showAll.getText().toString());
        ListsTestSupport.snap(home.findViewById(R.id.hp_shared_with_me_section_layout), "lists-home-shared");
        showAll.performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        SharedWithMeListActivity all = Robolectric.buildActivity(SharedWithMeListActivity.class, next).setup().visible().get();
        ListView list = all.findViewById(R.id.shared_with_me_list);
        all.onRefresh();
        ListsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void iManageRepositoryAsksItsSignInThenListsItsWorkspaces() throws Exception {
        ListsTestSupport.serverVersion = "7.0.0";
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        NavigationListAdapter drawer = screen.getNavListAdapter();
        int repository = -1;
        for (int n = 0; n < drawer.getCount(); n++) if ("Legal DMS".equals(((DrawerItem) drawer.getItem(n)).getDisplayName())) repository = n;
        drawer.getView(repository, null, new LinearLayout(context)).performClick();
        Intent[] started = {null};
        assertTrue(ListsTestSupport.waitFor(() -> (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null));
        IManageLoginActivity signIn = Robolectric.buildActivity(IManageLoginActivity.class, started[0]).setup().visible().get();
        assertEquals("Legal DMS", ((TextView) signIn.findViewById(R.id.connector_name)).getText().toString());
        ((TextView) signIn.findViewById(R.id.username)).setText("jdoe");
        ((TextView) signIn.findViewById(R.id.password)).setText("wrong");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        assertTrue(ListsTestSupport.waitFor(() -> ShadowToast.showedToast("Invalid sign-in details.")));
        ((TextView) signIn.findViewById(R.id.password)).setText("dms-pass");
        signIn.findViewById(R.id.sign_in_btn).performClick();
        assertTrue(ListsTestSupport.waitFor(signIn::isFinishing));
        Shadows.shadowOf(screen).receiveResult(started[0], Shadows.shadowOf(signIn).getResultCode(), null);
        assertTrue(ListsTestSupport.waitFor(() -> screen.getListAdapter().getCount() == 1
                && "Acme v Smith".equals(((WorkspaceInfoJson) screen.getListAdapter().getItem(0)).getName())));
        assertEquals(Arrays.asList("Pleadings", "memo.txt"), ListsTestSupport.names(ListsTestSupport.open(screen, "Acme v Smith").getListAdapter()));
    }

    @Test
    public void matterSharedWithBobListsHimInItsPermissions() throws Exception {
        WorkspaceInfoJson matter = matter();
        ValnoRoApiClient client = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient();
        AddFolderEntityJson share = new AddFolderEntityJson();   // the matter's Share, as PermittedAddGroupActivity sends it
        share.setRoomId(Integer.valueOf(matter.getId()));
        share.setRole("CONTRIBUTOR");
        PermittedEntityFromUserJson bob = new PermittedEntityFromUserJson();
        bob.setAddress(ListsTestSupport.BOB);
        bob.setEntityType(EntityType.USER);
        share.setRoomEntities(Collections.singleton(bob));
        client.addEntityToFolder(share);
        // its Permissions (ListPermittedGroupsActivity): the people, then their rights
        ListRoomEntitiesJson people = new ListRoomEntitiesJson();
        people.setRoomId(Integer.valueOf(matter.getId()));
        assertEquals(ListsTestSupport.BOB, ((CountingRoomEntityJson) client.entityPagedList(people).getItems().get(1)).getAddress());
        PermissionDetailsJson rights = ListPermittedGroupsActivity.getPermissionDetailsJson(client, Integer.valueOf(matter.getId()), null, null, null, false);
        assertEquals(ListsTestSupport.BOB, rights.getAggregatedPermissionDetailsList().get(1).getPermittedEntityInRoom().getEntityDisplayedAddress());
        ChangeEntitiesVdrJson revoke = new ChangeEntitiesVdrJson();   // his row's Revoke at the matter's top, as ListPermittedGroupsActivity sends it
        revoke.setRoomId(Integer.valueOf(matter.getId()));
        PermittedEntityWithPermissionsFromUserJson gone = new PermittedEntityWithPermissionsFromUserJson();
        gone.setPermittedEntity(bob);
        gone.setRevokePermissions(true);
        revoke.setPermittedEntitiesWithPermissions(Collections.singleton(gone));
        client.changeDefaultPermissionsBulk(revoke, false);
        assertEquals(1, client.entityPagedList(people).getItems().size());
    }

    @Test
    public void sendMessageOnAMatterTellsBob() throws Exception {
        WorkspaceInfoJson matter = matter();
        ListsTestSupport.call("POST", "/rooms/folders/entity/add", "{\"roomId\":" + matter.getId() + ",\"role\":\"Contributor\",\"roomEntities\":[{\"address\":\""
                + ListsTestSupport.BOB + "\",\"entityType\":\"USER\"}]}");   // bob, a member already
        InviteJson message = new InviteJson();   // as SendMessageTask sends it
        message.setAdditionalEmails(Collections.singleton(ListsTestSupport.BOB));
        message.setEmailMessage("Please read the will");
        message.setEmailSubject("The will");
        ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().invite(matter.getId(), message);
        assertTrue(ListsTestSupport.callAs(bob(), "POST", "/notifications/embedded/all/list", "{}").toString().contains("Please read the will"));
        assertTrue(ListsTestSupport.callAs(bob(), "POST", "/notifications/embedded/all/list", "{}").findValuesAsText("subject").contains("The will"));   // its title
        assertTrue(ListsTestSupport.call("POST", "/rooms/entities", "{\"roomId\":" + matter.getId() + "}").findValuesAsText("role").contains("CONTRIBUTOR"));   // his role kept
    }

    @Test
    public void matterInfoShows() throws Exception {
        WorkspaceInfoJson matter = matter();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("account", matters.getAccount())
                .putExtra("workspace", Integer.valueOf(matter.getId())).putExtra("title", matter.getName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, i).setup().get();
        assertEquals("Off", ((TextView) info.findViewById(R.id.notifications_status)).getText().toString());
    }

    @Test
    public void matterDocumentsActivitiesListItsUpload() throws Exception {
        String matter = matter().getId();
        FolderOrDocument will = wills("Will.txt");
        PagingItemListJson log = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getActivityLog(will.getGuid(), matter, false, 0, 100);
        assertEquals(1, log.getItems().size());
    }

    @Test
    public void matterDocumentRenamed() throws Exception {
        String matter = matter().getId();
        UpdateDocumentJson rename = new UpdateDocumentJson();
        rename.setNewFileName("Codicil 2.txt");
        ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().renameDocument(matter, wills("Codicil.txt").getGuid(), rename, null);
        assertTrue(ListsTestSupport.names(wills().getListAdapter()).contains("Codicil 2.txt"));
    }

    @Test
    public void matterFolderRenamed() throws Exception {
        String matter = matter().getId();
        RenameFolderJson rename = new RenameFolderJson();   // a folder's row menu Rename, as RenameTask sends it
        rename.setNewFolderName("Old wills");
        rename.setFolderGuid(wills("Old").getGuid());
        ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().renameFolder(matter, rename, null);
        assertTrue(ListsTestSupport.names(wills().getListAdapter()).contains("Old wills"));
    }

    @Test
    public void matterDocumentDeleted() throws Exception {
        String matter = matter().getId();
        DeleteDocumentsSelectionVdrJson delete = new DeleteDocumentsSelectionVdrJson();
        delete.setDocumentGuids(Collections.singleton(wills("Draft.txt").getGuid()));
        ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().deleteDocuments(matter, delete);
        assertTrue(!ListsTestSupport.names(wills().getListAdapter()).contains("Draft.txt"));
    }

    @Test
    public void matterDisconnectedLeavesTheList() throws Exception {
        String repository = matter().getExternalIdentifier().getExternalRepositoryUuid();
        ListsTestSupport.call("POST", "/imanage/workspace/create", "{\"externalRepositoryGuid\":\"" + repository + "\",\"itemId\":\"/matters/probate\",\"name\":\"Probate\"}");
        assertTrue(listMatters(repository, 2));
        WorkspaceInfoJson probate = (WorkspaceInfoJson) matters.getListAdapter().getItem(0);
        if (!"Probate".equals(probate.getName())) probate = (WorkspaceInfoJson) matters.getListAdapter().getItem(1);
        DeleteRoomJson delete = new DeleteRoomJson();   // its row menu's Disconnect > Delete (AbstractBaseListActivity)
        delete.setRoomId(Integer.valueOf(probate.getId()));
        delete.setRoomGuid(probate.getUuid());
        ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().deleteRoom(delete);
        assertTrue(listMatters(repository, 1));
    }

    /** The repository's matters listed again as WorkspaceListActivity lists them; whether the list then shows that many. */
    private static boolean listMatters(String repository, int count) throws Exception {
        Thread.sleep(WebMemCache.LAST_CALL_MAX_TIME);   // a call repeated sooner takes the earlier answer
        ListRoomsByTypeJson list = new ListRoomsByTypeJson();
        list.setExternalRepositoryUuid(repository);
        ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().listMatters(list);
        ValnoroUtils.updateWorkspacesInSingleton(matters, matters.getAccount());
        matters.cleareSelectionAndRefreshList();
        return ListsTestSupport.waitFor(() -> matters.getListAdapter().getCount() == count);
    }

    private static WorkspaceListActivity matters;

    /** The matter's folder Wills (the matter's list shown), as its list shows it. */
    private static FolderAndDocumentListActivity wills() throws Exception {
        return ListsTestSupport.open(ListsTestSupport.open(matters, "Baker Estate"), "Wills");
    }

    /** The document of that name in the matter's folder Wills. */
    private static FolderOrDocument wills(String name) throws Exception {
        ListAdapter list = wills().getListAdapter();
        return (FolderOrDocument) list.getItem(ListsTestSupport.names(list).indexOf(name));
    }

    /** Ann's matter Baker Estate, as the list of her iManage repository Firm DMS (signed in to) shows it. */
    private static WorkspaceInfoJson matter() throws Exception {
        ListsTestSupport.serverVersion = "7.0.0";
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity screen = matters = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        ListsTestSupport.openRepository(screen, "Firm DMS");
        Intent[] started = {null};   // the first time, the sign-in screen starts
        java.util.function.BooleanSupplier listed = () -> screen.getListAdapter().getCount() == 1
                && "Baker Estate".equals(((WorkspaceInfoJson) screen.getListAdapter().getItem(0)).getName());
        assertTrue(ListsTestSupport.waitFor(() -> listed.getAsBoolean() || (started[0] = Shadows.shadowOf(screen).getNextStartedActivity()) != null));
        if (started[0] != null) {
            IManageLoginActivity signIn = Robolectric.buildActivity(IManageLoginActivity.class, started[0]).setup().visible().get();
            ((TextView) signIn.findViewById(R.id.username)).setText("jdoe");
            ((TextView) signIn.findViewById(R.id.password)).setText("dms-pass");
            signIn.findViewById(R.id.sign_in_btn).performClick();
            assertTrue(ListsTestSupport.waitFor(signIn::isFinishing));
            Shadows.shadowOf(screen).receiveResult(started[0], Shadows.shadowOf(signIn).getResultCode(), null);
        }
        assertTrue(ListsTestSupport.waitFor(listed));
        return (WorkspaceInfoJson) screen.getListAdapter().getItem(0);
    }

    private static String name(ListView list, int position) {
        return ((TextView) ListsTestSupport.row(list, position).findViewById(R.id.name)).getText().toString();
    }

    /** Bob sends ann copies of n new documents of his (documents outside a workspace, room "0"). */
    static void sendCopies(int n) throws Exception {
        String bob = bob();
        String room = null;
        for (JsonNode w : ListsTestSupport.callAs(bob, "GET", "/rooms", null).path("items")) room = w.path("id").asText();
        for (int k = 1; k <= n; k++)
            ListsTestSupport.callAs(bob, "POST", "/rooms/document/new/create", "{\"roomGuid\":\"" + room + "\",\"folder\":\"/\",\"documentName\":\"memo" + k + ".txt\"}");
        for (JsonNode d : ListsTestSupport.callAs(bob, "GET", "/rooms/" + room + "/root", null).path("items"))
            ListsTestSupport.callAs(bob, "POST", "/rooms/copy/exchange", "{\"documentGuid\":\"" + d.path("guid").asText() + "\",\"userRecipients\":[\"" + ListsTestSupport.ANN + "\"]}");
    }

    static String bob() throws Exception {
        return TestServer.token(ListsTestSupport.site(), TestServer.trust(ListsTestSupport.dir), "container-bob");
    }
}
