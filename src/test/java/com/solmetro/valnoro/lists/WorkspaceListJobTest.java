package com.solmetro.valnoro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;

import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The drawer's "Workspaces" opens the workspace list, which shows the server's workspaces. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceListJobTest {

    @Test
    public void listShowsTheServersWorkspaces() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        // As the drawer's item builds it (NavigationListAdapter).
        Intent i = new Intent(context, WorkspaceListActivity.class);
        i.putExtra("activeAccount", account);
        WorkspaceListActivity screen = Robolectric.buildActivity(WorkspaceListActivity.class, i).setup().get();
        ListsTestSupport.waitFor(() -> screen.getListAdapter().getCount() >= 2);
        ListAdapter adapter = screen.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int n = 0; n < adapter.getCount(); n++) names.add(((WorkspaceInfoJson) adapter.getItem(n)).getName());
        System.out.println("WORKSPACES " + names);
        assertTrue(names.contains("Reports"));
        assertTrue(names.contains("Design"));
    }
}
