package com.solmetro.valnoro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.fasterxml.jackson.databind.JsonNode;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.FolderAndDocumentListFragment;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.model.FolderOrDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

/**
 * A workspace opens its folder list: sorted by name, re-sorted from the sort dialog, and a folder's location shows its path;
 * the opened ones are the drawer's Recent items; the search from its top level, and a sort chosen there as its text is cleared;
 * the drawer's Pending acknowledgement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderListJobTest {

    @Test
    public void workspaceOpensItsSortedFolderListWithItsPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        WorkspaceListActivity workspaces = ListsTestSupport.workspaceList(context, account);
        ListsTestSupport.snap(workspaces, "lists-workspaces");

        FolderAndDocumentListActivity reports = ListsTestSupport.open(workspaces, "Reports");
        assertEquals("Reports", reports.getSupportActionBar().getTitle());
        // folders first, then documents, each by name A to Z
        assertEquals(Arrays.asList("Archive", "Budget", "Minutes", "agenda.txt", "notes.txt"), ListsTestSupport.names(reports.getListAdapter()));
        ListsTestSupport.snap(reports, "lists-folders");

        shadowOf(reports).clickMenuItem(R.id.sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(R.id.sortbyname_z_a).performClick();
        List<String> zToA = Arrays.asList("Minutes", "Budget", "Archive", "notes.txt", "agenda.txt");
        ListsTestSupport.waitFor(() -> zToA.equals(ListsTestSupport.names(reports.getListAdapter())));
        assertEquals(zToA, ListsTestSupport.names(reports.getListAdapter()));

        // the location (breadcrumb) of Reports/Budget/Q1: its parents up to the workspace list
        FolderAndDocumentListActivity q1 = ListsTestSupport.open(ListsTestSupport.open(reports, "Budget"), "Q1");
        shadowOf(q1).clickMenuItem(R.id.action_location_indicator);
        ListsTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != sort && ShadowDialog.getLatestDialog().isShowing());
        Dialog location = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Budget", "Reports", "Workspaces"), ListsTestSupport.texts(location.getWindow().getDecorView()));
        ListsTestSupport.snap(location.getWindow().getDecorView(), "lists-location");
    }

    @Test
    public void openedWorkspaceAndFolderAreRecentItems() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity workspaces = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        ListsTestSupport.open(ListsTestSupport.open(workspaces, "Reports"), "Budget");
        // the drawer's Recent items: the last opened first
        FolderAndDocumentListActivity recent = ListsTestSupport.filter(workspaces, "-5", names -> !names.isEmpty());
        assertEquals(Arrays.asList("Budget", "Reports"), ListsTestSupport.names(recent.getListAdapter()));
    }

    @Test
    public void folderTappedInTheListFragmentIsWhereItNavigates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity reports = ListsTestSupport.open(ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context)), "Reports");
        FolderOrDocument budget = (FolderOrDocument) reports.getListAdapter().getItem(ListsTestSupport.names(reports.getListAdapter()).indexOf("Budget"));
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FolderAndDocumentListFragment fragment = new FolderAndDocumentListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setListAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList(budget)));
        fragment.onListItemClick(fragment.getListView(), null, 0, 0);
        // the NAVIGATE intent names Reports and Budget, and the fragment tells them as its workspace and folder
        assertEquals(budget.getRoom(), shadowOf(host).getNextStartedActivity().getStringExtra("workspace"));
        assertEquals(budget.getRoom(), fragment.getWorkspace());
        assertEquals(budget.getFullPath(), fragment.getFolder());
    }

    @Test
    public void searchFromTheWorkspaceTopLevelListsItsMatches() throws Exception {
        FolderAndDocumentListActivity search = searchScreen();
        // typed, the matches come as the user types (autocomplete), then submitted
        SearchView bar = (SearchView) menu(search).findItem(R.id.action_search).getActionView();
        bar.setQuery("plan", false);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ListView list = search.findViewById(android.R.id.list);
        ListsTestSupport.waitFor(() -> ListsTestSupport.texts(list).contains("plan.txt"));
        assertTrue(ListsTestSupport.texts(search.getWindow().getDecorView()).toString(), ListsTestSupport.texts(list).contains("plan.txt"));
        bar.setQuery("agenda", true);
        ListsTestSupport.waitFor(() -> ListsTestSupport.texts(list).contains("agenda.txt"));
        assertEquals("agenda.txt", ListsTestSupport.texts(list).get(0));
    }

    @Test
    public void pendingAcknowledgementListsTheUnconfirmedDocuments() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity workspaces = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        // Reports/Minutes asks for read confirmation of its documents
        for (JsonNode room : ListsTestSupport.call("GET", "/rooms", null).path("items")) {
            if (!"Reports".equals(room.path("name").asText())) continue;
            ListsTestSupport.call("POST", "/rooms/document/new/create", "{\"roomGuid\":\"" + room.path("id").asText() + "\",\"folder\":\"/Minutes\",\"documentName\":\"march.txt\"}");
            for (JsonNode f : ListsTestSupport.call("GET", "/rooms/" + room.path("id").asText() + "/root", null).path("items"))
                if ("Minutes".equals(f.path("name").asText()))
                    ListsTestSupport.call("POST", "/rooms/folders/read/confirmation/edit", "{\"folderUuid\":\"" + f.path("uuid").asText() + "\",\"readConfirmationRequired\":true}");
        }
        FolderAndDocumentListActivity pending = ListsTestSupport.filter(workspaces, "-6", names -> !names.isEmpty());
        assertEquals(Arrays.asList("march.txt"), ListsTestSupport.names(pending.getListAdapter()));
    }

    @Test
    public void sortChosenAsTheSearchTextIsClearedKeepsTheFilterLabels() throws Exception {
        FolderAndDocumentListActivity search = searchScreen();
        SearchView bar = (SearchView) menu(search).findItem(R.id.action_search).getActionView();
        bar.setQuery("agenda", true);
        ListView list = search.findViewById(android.R.id.list);
        ListsTestSupport.waitFor(() -> ListsTestSupport.texts(list).contains("agenda.txt"));
        // the text cleared, More still shows while the filter labels load: its Sort, then Name (Z to A)
        bar.setQuery("", false);
        assertTrue(menu(search).findItem(R.id.action_more).isVisible());
        shadowOf(search).clickMenuItem(R.id.sort);
        ShadowDialog.getLatestDialog().findViewById(R.id.sortbyname_z_a).performClick();
        ListsTestSupport.waitFor(() -> ListsTestSupport.texts(list).contains("Workspace"));
        assertEquals(Arrays.asList("Workspace", "Folder", "File"), ListsTestSupport.texts(list).subList(0, 3));
    }

    /** The search screen that the search icon at the top level of Reports opens. */
    static FolderAndDocumentListActivity searchScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity reports = ListsTestSupport.open(ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context)), "Reports");
        reports.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        // the search icon opens the search screen for the workspace
        menu(reports).findItem(R.id.action_search).expandActionView();
        FolderAndDocumentListActivity search = org.robolectric.Robolectric.buildActivity(FolderAndDocumentListActivity.class,
                shadowOf(reports).getNextStartedActivity()).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return search;
    }

    static Menu menu(FolderAndDocumentListActivity screen) throws Exception {
        java.lang.reflect.Field f = AbstractBaseListActivity.class.getDeclaredField("mMenu");
        f.setAccessible(true);
        return (Menu) f.get(screen);
    }
}
