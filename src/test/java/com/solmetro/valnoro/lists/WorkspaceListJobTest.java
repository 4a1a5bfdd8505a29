package com.solmetro.valnoro.lists;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListAdapter;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's "Workspaces" opens the workspace list, which shows the server's workspaces. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceListJobTest {

    @Test
    public void listShowsTheServersWorkspaces() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WorkspaceListActivity screen = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));

        ListAdapter adapter = screen.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int n = 0; n < adapter.getCount(); n++) names.add(((WorkspaceInfoJson) adapter.getItem(n)).getName());
        // the personal workspace first, then the others by name
        assertEquals(Arrays.asList("My Documents", "Design", "Reports"), names);
        assertEquals(context.getString(R.string.workspaces), screen.getSupportActionBar().getTitle());
    }
}
