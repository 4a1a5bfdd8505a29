package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.SharedWithMeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared with me: what bob shared is listed; one is marked read from the selection menu, the other cleared from its row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedWithMeJobTest {

    private static final String BOB = "bob@example.com";

    @Test
    public void sharedItemsListedMarkedReadAndCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        for (JsonNode w : ScreensTestSupport.call(BOB, "GET", "/rooms", null).path("items")) {
            if (!"Bob's plans".equals(w.path("name").asText())) continue;
            for (JsonNode d : ScreensTestSupport.call(BOB, "GET", "/rooms/" + w.path("id").asText() + "/root/Drafts", null).path("items")) {
                ScreensTestSupport.call(BOB, "POST", "/rooms/" + w.path("id").asText() + "/documents/permissions/add", "{\"documentGuids\":[\"" + d.path("guid").asText()
                        + "\"],\"permittedEntities\":[{\"address\":\"" + ScreensTestSupport.EMAIL + "\",\"entityType\":\"USER\"}],\"permissionSet\":{}}");
            }
        }
        ScreensTestSupport.home(app, account);
        SharedWithMeListActivity screen = Robolectric.buildActivity(SharedWithMeListActivity.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.shared_with_me_list);
        // pulled down to refresh
        screen.onRefresh();
        ScreensTestSupport.waitFor(() -> list.getChildCount() == 2);
        assertEquals(List.of("agenda.txt", "budget.txt"), names(list));
        ScreensTestSupport.shot(screen.getWindow(), "screens-shared-with-me");

        // Select, tap budget.txt, then the selection's menu: Mark read.
        shadowOf(screen).clickMenuItem(R.id.select);
        ScreensTestSupport.row(list, "budget.txt").findViewById(R.id.btnShowMenu).performClick();
        screen.findViewById(R.id.selected_action_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mark_read_row_menu_button).getVisibility());
        menu.findViewById(R.id.mark_read_row_menu_button).performClick();
        ScreensTestSupport.waitFor(() -> unread().equals(List.of("agenda.txt")));

        // Out of selection, agenda.txt's own menu: Clear.
        shadowOf(screen).clickMenuItem(R.id.clear);
        ScreensTestSupport.row(list, "agenda.txt").findViewById(R.id.btnShowMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_shared_with_me_fod_row_menu_button).performClick();
        ScreensTestSupport.waitFor(() -> names(list).equals(List.of("budget.txt")));
        assertEquals(1, ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/items/sharedWithMe", "{}").path("items").size());
    }

    @Test
    public void sharedDocumentTheAppCannotShowIsOpenedWithAnotherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        ScreensTestSupport.onWifi(app);
        // bob shares his agenda.txt, which has no PDF form but may be downloaded
        for (JsonNode w : ScreensTestSupport.call(BOB, "GET", "/rooms", null).path("items")) {
            if (!"Bob's plans".equals(w.path("name").asText())) continue;
            for (JsonNode d : ScreensTestSupport.call(BOB, "GET", "/rooms/" + w.path("id").asText() + "/root/Drafts", null).path("items")) {
                if ("agenda.txt".equals(d.path("name").asText())) ScreensTestSupport.call(BOB, "POST", "/rooms/" + w.path("id").asText() + "/documents/permissions/add",
                        "{\"documentGuids\":[\"" + d.path("guid").asText() + "\"],\"permittedEntities\":[{\"address\":\"" + ScreensTestSupport.EMAIL + "\",\"entityType\":\"USER\"}],\"permissionSet\":{\"downloadOriginal\":true}}");
            }
        }
        // another app on the device views files
        ComponentName viewer = new ComponentName("org.example.office", "org.example.office.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, views);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ScreensTestSupport.home(app, account);
        SharedWithMeListActivity screen = Robolectric.buildActivity(SharedWithMeListActivity.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.shared_with_me_list);
        screen.onRefresh();
        ScreensTestSupport.waitFor(() -> names(list).contains("agenda.txt"));

        // tapped out of selection: it goes to the other app, through the app's FileProvider
        ScreensTestSupport.row(list, "agenda.txt").findViewById(R.id.shem).performClick();
        ScreensTestSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.solmetro.valnoro.content.provider", view.getData().getAuthority());
        // ann clears her list again
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/notifications/hide", "{\"allNotifications\":true}");
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
        java.util.Collections.sort(names);
        return names;
    }

    private static List<String> unread() {
        try {
            List<String> names = new ArrayList<>();
            for (JsonNode n : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/notifications/embedded/all/list", "{\"filter\":\"UNREAD\"}").path("items"))
                names.add(n.path("documentName").asText());
            return names;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
