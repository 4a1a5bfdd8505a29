package com.solmetro.valnoro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.AppStart;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.DropBoxOAuthActivity;
import com.solmetro.valnoro.activity.EnterEmailFragment;
import com.solmetro.valnoro.activity.InfoActivity;
import com.solmetro.valnoro.activity.NewWorkspaceExtActivity;
import com.solmetro.valnoro.activity.PermittedAddGroupActivity;
import com.solmetro.valnoro.activity.ShareWorkspaceAdvancedSettingsActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The drawer's "Workspaces" opens the workspace list, which shows the server's workspaces (also at a later start,
 * which it brings online with no offline message: the views logged offline reach the server, and at a later start
 * with no network, which a pull reloads once the network is back; on a server without workspace favourites no row
 * shows the star); in an external
 * repository's list "+" opens the external variant of the new-workspace screen, which makes a workspace there; a
 * workspace's Share reaches a new group's advanced settings and shares the workspace with that group; its
 * notifications, turned off and on again from its row menu, show in that menu and in its info on the same list; in a
 * Dropbox repository's list Add signs in to Dropbox (its stand-in authorize page) and lists the workspace made; a
 * workspace deleted from its row menu leaves the list and the drawer's count.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkspaceListJobTest {

    @Test
    public void listShowsTheServersWorkspaces() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, account);

        ListAdapter adapter = screen.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int n = 0; n < adapter.getCount(); n++) names.add(((WorkspaceInfoJson) adapter.getItem(n)).getName());
        // the personal workspace first, then the others by name
        assertEquals(Arrays.asList("My Documents", "Design", "Reports"), names);
        assertEquals(context.getString(R.string.workspaces), screen.getSupportActionBar().getTitle());

        // a later start with the account's data kept (a 3.7.0 server's start lands on this list): LaunchActivity
        // holds the app offline until the list is refreshed, and two documents opened meanwhile log their views
        // in the cache (a replay that the first start left running sends them, as the later start's does)
        String reports = ((WorkspaceInfoJson) adapter.getItem(names.indexOf("Reports"))).getId();
        List<String> viewed = new ArrayList<>();
        for (JsonNode d : ListsTestSupport.call("GET", "/rooms/" + reports + "/root/", null).path("items"))
            if (d.has("guid")) viewed.add(d.path("guid").asText());
        assertEquals(2, viewed.size());   // notes.txt, agenda.txt
        NetworkHelper.setIsAppInit(true);
        for (String guid : viewed) {
            Thread.sleep(2);   // one at a time, as a user opens them: the cache takes views of one millisecond as one
            ValnoRoAPIClientFactory.getValnoRoApiClient(context, account).logDocumentAction(guid, CreateActivityLogRecord.LogActionType.VIEW);
        }
        ListsTestSupport.workspaceList(context, account);
        assertTrue(ListsTestSupport.waitFor(() -> !NetworkHelper.isAppInit()));
        assertTrue(!ShadowToast.showedToast(context.getString(R.string.offline_list_may_be_old)));   // it is online
        // and its replay takes the views from the cache to the server
        ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
        assertTrue(ListsTestSupport.waitFor(() -> cache.getLoggedAction() == null));
        for (String guid : viewed)
            assertTrue(ListsTestSupport.call("GET", "/documents/" + guid + "/activityLog", null).path("items").toString().contains("\"VIEW\""));

        // a later start with no network shows the cached list; back online, a pull (its refreshContent) ends the
        // start's hold and reloads the list from the server, with a workspace made meanwhile
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkHelper.setIsAppInit(true);
        WorkspaceListActivity later = ListsTestSupport.workspaceList(context, account);
        ListsTestSupport.call("POST", "/rooms/create", "{\"name\":\"Audit\"}");
        shadowOf(cm).setActiveNetworkInfo(network);
        later.refreshContent();
        assertTrue(ListsTestSupport.waitFor(() -> later.getListAdapter().getCount() == 4 && !NetworkHelper.isAppInit()));
    }

    @Test
    public void noRowShowsTheStarOnAServerWithoutWorkspaceFavourites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        // the start's reading of this server's version lands first; then the app is as a 3.7.0 server's start leaves it
        ServerDependentValues.setServer("0.0.0", 0);
        assertTrue(ListsTestSupport.waitFor(() -> ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null));
        ServerDependentValues.setServer("3.7.0", 0);
        try {
            WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, account);
            for (int n = 0; n < screen.getListAdapter().getCount(); n++)
                assertFalse(ListsTestSupport.row(screen.getBaseListView(), n).findViewById(R.id.imgFavorites).isShown());
        } finally {
            ServerDependentValues.setServer(ListsTestSupport.serverVersion, 1);
        }
    }

    @Test
    public void plusInAnExternalRepositoryOpensItsNewWorkspaceScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        // the drawer lists the organisation's repository (the server's seed); tapped, the list is its workspaces
        ListsTestSupport.openRepository(screen, "Team share");
        android.content.Intent started = newWorkspace(screen);
        NewWorkspaceExtActivity create = Robolectric.buildActivity(NewWorkspaceExtActivity.class, started).setup().visible().get();
        assertTrue(create.findViewById(R.id.etNewWorkspaceExtPath).isShown());
        ListsTestSupport.snap(create, "lists-new-external-workspace");
        // a workspace made there is listed under the repository when the screen closes
        ((android.widget.TextView) create.findViewById(R.id.etNewWorkspaceExtName)).setText("Contracts");
        ((android.widget.TextView) create.findViewById(R.id.etNewWorkspaceExtPath)).setText("/sites/legal");
        ((android.widget.TextView) create.findViewById(R.id.etNewWorkspaceExtDomain)).setText("LEGAL");
        create.findViewById(R.id.btnCreateExt).performClick();
        ListsTestSupport.waitFor(create::isFinishing);
        shadowOf(screen).receiveResult(started, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        assertTrue(ListsTestSupport.waitFor(() -> screen.getListAdapter().getCount() == 1
                && "Contracts".equals(((WorkspaceInfoJson) screen.getListAdapter().getItem(0)).getName())));
    }

    /** "+" and its New workspace; the screen that it starts. */
    static android.content.Intent newWorkspace(WorkspaceListActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_plus);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
        for (int n = 0; n < items.getAdapter().getCount(); n++) {
            if (((MenuItem) items.getAdapter().getItem(n)).getItemId() == R.id.bottom_menu_new_folder) items.performItemClick(null, n, n);
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void addInADropboxRepositorySignsInToDropboxAndListsTheNewWorkspace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        // the seed's Dropbox repository selected in the drawer (which lists it on a server of 8.0.0), as its tap does
        String uuid = null;
        for (JsonNode x : ListsTestSupport.call("POST", "/organizations/external/settings/simple/list", "{}").path("items"))
            if ("DROPBOX".equals(x.path("externalRepositoryType").asText())) uuid = x.path("externalRepositoryUuid").asText();
        DrawerItem box = new DrawerItem("Team box", 0, DrawerItem.DrawerItemType.DROPBOX, uuid), before = NavigationListAdapter.getItemSelected();
        ReflectionHelpers.setStaticField(NavigationListAdapter.class, "mItemSelected", box);
        try {
            screen.applyWorkspaceFilter(box);
            // Add's New workspace opens the Dropbox sign-in for it, whose authorize page's Allow brings a code back
            android.content.Intent started = newWorkspace(screen);
            DropBoxOAuthActivity signIn = Robolectric.buildActivity(DropBoxOAuthActivity.class, started).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // its page loads 100 ms after its start
            assertTrue(ListsTestSupport.waitFor(() -> AppStart.webView(signIn.getWindow().getDecorView()) != null
                    && shadowOf(AppStart.webView(signIn.getWindow().getDecorView())).getLastLoadedUrl() != null));
            AppStart.webLink(signIn, "Allow").performClick();
            assertTrue(ListsTestSupport.waitFor(signIn::isFinishing));
            shadowOf(screen).receiveResult(started, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
            assertTrue(ListsTestSupport.waitFor(() -> screen.getListAdapter().getCount() == 1
                    && "Ann Lister's Dropbox".equals(((WorkspaceInfoJson) screen.getListAdapter().getItem(0)).getName())));
        } finally {
            ReflectionHelpers.setStaticField(NavigationListAdapter.class, "mItemSelected", before);
        }
    }

    @Test
    public void deleteFromTheRowMenuLowersTheDrawersCount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        ListsTestSupport.call("POST", "/rooms/create", "{\"name\":\"Obsolete\"}");
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, account);
        NavigationListAdapter drawer = screen.getNavListAdapter();
        java.util.function.IntSupplier count = () -> {
            for (int n = 0; n < drawer.getCount(); n++)
                if (((DrawerItem) drawer.getItem(n)).getItemType() == DrawerItem.DrawerItemType.VALNORO) return ((DrawerItem) drawer.getItem(n)).getNumOfSubItems();
            return -1;
        };
        int listed = screen.getListAdapter().getCount(), own = 0, obsolete = 0;
        for (int n = 0; n < listed; n++) if (((WorkspaceInfoJson) screen.getListAdapter().getItem(n)).getExternalIdentifier() == null) own++;
        int counted = own;   // the drawer's Workspaces counts those of no external repository
        assertTrue(ListsTestSupport.waitFor(() -> count.getAsInt() == counted));
        while (!"Obsolete".equals(((WorkspaceInfoJson) screen.getListAdapter().getItem(obsolete)).getName())) obsolete++;
        ListsTestSupport.row(screen.getBaseListView(), obsolete).findViewById(R.id.btnShowMenu).performClick();
        ShadowLooper.idleMainLooper();
        FolderChangesJobTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_workspace_row_menu_button));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // the drawer's Workspaces count and the list drop the deleted workspace
        assertTrue(ListsTestSupport.waitFor(() -> count.getAsInt() == counted - 1
                && !ListsTestSupport.texts(screen.getBaseListView()).contains("Obsolete")));
    }

    @Test
    public void reconnectTakesTheRepositorysSignInOnly() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        android.content.Intent list = new android.content.Intent(context, WorkspaceListActivity.class)
                .putExtra("activeAccount", ListsTestSupport.signIn(context, ListsTestSupport.DORA, "container-dora"));
        WorkspaceListActivity screen = Robolectric.buildActivity(WorkspaceListActivity.class, list).setup().get();
        // Ledger's saved sign-in is refused by its repository (the seed): its row says so and its menu offers Reconnect
        ListsTestSupport.openRepository(screen, "Archive share");
        assertTrue(ListsTestSupport.waitFor(() -> screen.getListAdapter().getCount() == 1
                && ListsTestSupport.texts(ListsTestSupport.row(screen.getBaseListView(), 0)).contains(context.getString(R.string.unable_to_authenticate))));
        ListsTestSupport.row(screen.getBaseListView(), 0).findViewById(R.id.btnShowMenu).performClick();
        ShadowLooper.idleMainLooper();
        FolderChangesJobTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.reconnect_external_repository_menu_button));
        android.content.Intent started = shadowOf(screen).getNextStartedActivity();
        NewWorkspaceExtActivity reconnect = Robolectric.buildActivity(NewWorkspaceExtActivity.class, started).setup().visible().get();
        ((android.widget.TextView) reconnect.findViewById(R.id.etNewWorkspaceExtUser)).setText("dora.share");
        ((android.widget.TextView) reconnect.findViewById(R.id.etNewWorkspaceExtDomain)).setText("ARCHIVE");
        // a wrong password is refused as the repository refuses it; the right one connects the workspace again
        for (String password : new String[] {"wrong", "opensesame"}) {
            ((android.widget.TextView) reconnect.findViewById(R.id.etNewWorkspaceExtPass)).setText(password);
            reconnect.findViewById(R.id.btnCreateExt).performClick();
            ListsTestSupport.waitFor(() -> reconnect.isFinishing() || ListsTestSupport.texts(reconnect.getWindow().getDecorView()).contains(context.getString(R.string.invalid_login_credentials)));
            assertEquals(password.equals("wrong"), !reconnect.isFinishing());
        }
        shadowOf(screen).receiveResult(started, shadowOf(reconnect).getResultCode(), shadowOf(reconnect).getResultIntent());
        assertTrue(ListsTestSupport.waitFor(() -> ValnoroUtils.isExternalRepositoryStatusOK((WorkspaceInfoJson) screen.getListAdapter().getItem(0))));
        ListsTestSupport.row(screen.getBaseListView(), 0).findViewById(R.id.btnShowMenu).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!ShadowDialog.getLatestDialog().findViewById(R.id.reconnect_external_repository_menu_button).isShown());
    }

    @Test
    public void shareFromTheRowMenuReachesTheNewGroupsAdvancedSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        List<String> names = new ArrayList<>();
        for (int n = 0; n < screen.getListAdapter().getCount(); n++) names.add(((WorkspaceInfoJson) screen.getListAdapter().getItem(n)).getName());
        ListsTestSupport.row(screen.getBaseListView(), names.indexOf("Reports")).findViewById(R.id.btnShowMenu).performClick();
        ShadowLooper.idleMainLooper();
        FolderChangesJobTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_workspace_row_menu_button));
        ListsTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        PermittedAddGroupActivity share = Robolectric.buildActivity(PermittedAddGroupActivity.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // a new group: its advanced settings
        Spinner type = share.findViewById(R.id.group_type_spinner);
        type.setSelection(2);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ListsTestSupport.snap(share, "lists-share-new-group");
        FolderChangesJobTest.tap(share.findViewById(R.id.share_new_group_settings));
        android.content.Intent settings = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareWorkspaceAdvancedSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // there dan is made the group's manager; back on the share screen, the group "Auditors" with bob, shared
        ShareWorkspaceAdvancedSettingsActivity advanced = Robolectric.buildActivity(ShareWorkspaceAdvancedSettingsActivity.class, settings).setup().get();
        ((EnterEmailFragment) advanced.getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment)).getMultiAutoCompleteTextView().setText("dan@example.com");
        advanced.findViewById(R.id.btnShare).performClick();
        shadowOf(share).receiveResult(settings, shadowOf(advanced).getResultCode(), shadowOf(advanced).getResultIntent());
        ((android.widget.EditText) share.findViewById(R.id.group_name)).setText("Auditors");
        ((EnterEmailFragment) share.getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment)).getMultiAutoCompleteTextView().setText("bob@example.com");
        share.findViewById(R.id.btnShare).performClick();
        ListsTestSupport.waitFor(share::isFinishing);
        JsonNode group = ListsTestSupport.call("POST", "/rooms/group/info", "{\"roomId\":\"" + ((WorkspaceInfoJson) screen.getListAdapter().getItem(names.indexOf("Reports"))).getId() + "\",\"groupName\":\"Auditors\"}");
        assertEquals("[\"bob@example.com\",\"dan@example.com\"]", group.path("members").path("userMembers").toString());
        assertEquals("[\"dan@example.com\"]", group.path("managers").path("userMembers").toString());
        assertEquals("CONTRIBUTOR", group.path("role").asText());   // the screen's role for a new group
    }

    @Test
    public void notificationsTurnedOffFromTheRowMenuShowInTheWorkspacesInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, account);
        int reports = 0;
        while (!"Reports".equals(((WorkspaceInfoJson) screen.getListAdapter().getItem(reports)).getName())) reports++;
        String id = ((WorkspaceInfoJson) screen.getListAdapter().getItem(reports)).getId();
        // turned off, then on again, on this same list: the server keeps it, and the menu and the workspace's info show it
        for (boolean on : new boolean[] {false, true}) {
            ListsTestSupport.row(screen.getBaseListView(), reports).findViewById(R.id.btnShowMenu).performClick();
            ShadowLooper.idleMainLooper();
            android.widget.CompoundButton notifications = ShadowDialog.getLatestDialog().findViewById(R.id.notifications_workspace_row_menu_button_switch);
            assertTrue(notifications.isEnabled() && notifications.isChecked() != on);   // the server's enabledWorkspaceNotifications, then the one set here
            FolderChangesJobTest.tap(notifications);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);   // the menu closes a second later and sends it
            WorkspaceListActivity list = screen;
            int row = reports;
            assertTrue(ListsTestSupport.waitFor(() -> {
                try {
                    return ListsTestSupport.call("POST", "/rooms/" + id + "/info", "{}").path("enabledWorkspaceNotifications").asBoolean() == on
                            && ((WorkspaceInfoJson) list.getListAdapter().getItem(row)).getEnabledWorkspaceNotifications() == on;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }));
            ListsTestSupport.row(screen.getBaseListView(), reports).findViewById(R.id.btnShowMenu).performClick();
            ShadowLooper.idleMainLooper();
            ShadowDialog.getLatestDialog().findViewById(R.id.info_workspace_row_menu_button).performClick();
            assertTrue(!ShadowDialog.getLatestDialog().isShowing());   // the menu closes
            ListsTestSupport.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
            InfoActivity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().visible().get();
            assertTrue(ListsTestSupport.waitFor(() -> info.findViewById(R.id.notifications_info).isShown()));
            assertEquals(context.getString(on ? R.string.button_on : R.string.button_off), ((android.widget.TextView) info.findViewById(R.id.notifications_status)).getText().toString());
        }
    }
}
