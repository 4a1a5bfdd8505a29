package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Application;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Search with a filter (advanced search, server 3.6.5): from a folder the search screen opens; the
 * query "report File: pdf" lists the server's matches of that folder that the filter lets through.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterJobTest {

    @Test
    public void filteredSearchListsMatches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        // a second document of Q1 whose name has the searched word, but is no PDF
        for (JsonNode w : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms", null).path("items"))
            if ("Reports".equals(w.path("name").asText()) && ShareJobTest.document("/Q1", "report summary.txt") == null)
                ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/rooms/document/new/create",
                        "{\"roomGuid\":\"" + w.path("id").asText() + "\",\"folder\":\"/Q1\",\"documentName\":\"report summary.txt\"}");
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        q1.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        // the search icon opens the search screen
        menu(q1).findItem(R.id.action_search).expandActionView();
        FolderAndDocumentListActivity results = ScreensTestSupport.next(q1, FolderAndDocumentListActivity.class);
        ShadowLooper.idleMainLooper();
        MenuItem search = menu(results).findItem(R.id.action_search);
        ((androidx.appcompat.widget.SearchView) search.getActionView()).setQuery("report File: pdf", true);
        ListView list = results.findViewById(android.R.id.list);
        ScreensTestSupport.waitFor(() -> list.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.name);
            if (t != null) names.add(t.getText().toString());
        }
        assertEquals(List.of("report.pdf"), names);
    }

    private static Menu menu(FolderAndDocumentListActivity screen) throws Exception {
        java.lang.reflect.Field f = AbstractBaseListActivity.class.getDeclaredField("mMenu");
        f.setAccessible(true);
        return (Menu) f.get(screen);
    }
}
