package com.solmetro.valnoro.lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** A workspace opens its folder list: sorted by name, re-sorted from the sort dialog, and a folder's location shows its path. */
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
}
