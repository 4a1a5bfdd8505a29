package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.EmbeddedNotificationsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The notifications list shows what the server holds for ann (bob shared a file); Mark read on its
 * row menu marks it read on the server; bob's comment naming her is listed as a mention, and stays
 * when the list is filtered to the unread ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsJobTest {

    private static final String BOB = "bob@example.com";

    @Test
    public void notificationListedAndMarkedRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        String budget = null;
        for (JsonNode w : ScreensTestSupport.call(BOB, "GET", "/rooms", null).path("items")) {
            if (!"Bob's plans".equals(w.path("name").asText())) continue;
            for (JsonNode d : ScreensTestSupport.call(BOB, "GET", "/rooms/" + w.path("id").asText() + "/root/Drafts", null).path("items")) {
                if (!"budget.txt".equals(d.path("name").asText())) continue;
                budget = d.path("guid").asText();
                ScreensTestSupport.call(BOB, "POST", "/rooms/" + w.path("id").asText() + "/documents/permissions/add", "{\"documentGuids\":[\"" + budget
                        + "\"],\"permittedEntities\":[{\"address\":\"" + ScreensTestSupport.EMAIL + "\",\"entityType\":\"USER\"}],\"permissionSet\":{},\"emailMessage\":\"numbers for Q2\"}");
            }
        }
        ScreensTestSupport.home(app, account);
        // from the drawer (NavigationListAdapter)
        EmbeddedNotificationsListActivity screen = Robolectric.buildActivity(EmbeddedNotificationsListActivity.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.embedded_notifications_list);
        ScreensTestSupport.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Bob Sender <bob@example.com>", ((TextView) row.findViewById(R.id.element_name)).getText().toString());
        String desc = ((TextView) row.findViewById(R.id.notification_desc)).getText().toString();
        assertTrue(desc, desc.contains("budget.txt"));
        ScreensTestSupport.shot(screen.getWindow(), "screens-notifications");

        // a tap on the row opens its menu
        row.findViewById(R.id.row_main).performClick();
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.solmetro.valnoro.view.WDMenuDialog);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.mark_read_row_menu_button).getVisibility());
        menu.findViewById(R.id.mark_read_row_menu_button).performClick();
        ScreensTestSupport.waitFor(() -> unread() == 0);

        // ann comments on the file, bob answers naming her: the list tells her of the mention
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/documents/comment/create", "{\"documentUuid\":\"" + budget + "\",\"data\":\"Which numbers?\"}");
        ScreensTestSupport.call(BOB, "POST", "/documents/comment/create", "{\"documentUuid\":\"" + budget + "\",\"data\":\"The totals <Ann Reader><@ann@example.com>\"}");
        EmbeddedNotificationsListActivity again = Robolectric.buildActivity(EmbeddedNotificationsListActivity.class).setup().visible().get();
        ListView rows = again.findViewById(R.id.embedded_notifications_list);
        ScreensTestSupport.waitFor(() -> rows.getChildCount() > 1);
        assertEquals(again.getString(R.string.embedded_notification_comment_mention, "budget.txt"),
                ((TextView) rows.getChildAt(0).findViewById(R.id.notification_desc)).getText().toString());

        // Filter by, Unread: the mention stays, the share marked read goes
        org.robolectric.Shadows.shadowOf(again).clickMenuItem(R.id.filter_by);
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.filter_by_unread) != null);
        ScreensTestSupport.shot(ShadowDialog.getLatestDialog().getWindow(), "screens-notifications-filter");
        ShadowDialog.getLatestDialog().findViewById(R.id.filter_by_unread).performClick();
        ScreensTestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
    }

    /** A shared document's name, angle brackets and all, reads in its notification as written. */
    @Test
    public void documentNameShownAsWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        String name = "Plan <v2>.txt";
        for (JsonNode w : ScreensTestSupport.call(BOB, "GET", "/rooms", null).path("items")) {
            if (!"Bob's plans".equals(w.path("name").asText())) continue;
            String room = w.path("id").asText();
            String guid = ScreensTestSupport.call(BOB, "POST", "/rooms/document/new/create", "{\"roomGuid\":\"" + room + "\",\"documentName\":\"" + name + "\"}")
                    .path("document").path("guid").asText();
            ScreensTestSupport.call(BOB, "POST", "/rooms/" + room + "/documents/permissions/add", "{\"documentGuids\":[\"" + guid
                    + "\"],\"permittedEntities\":[{\"address\":\"" + ScreensTestSupport.EMAIL + "\",\"entityType\":\"USER\"}],\"permissionSet\":{}}");
        }
        ScreensTestSupport.home(app, account);
        EmbeddedNotificationsListActivity screen = Robolectric.buildActivity(EmbeddedNotificationsListActivity.class).setup().visible().get();
        ListView list = screen.findViewById(R.id.embedded_notifications_list);
        ScreensTestSupport.waitFor(() -> list.getChildCount() > 0);
        assertEquals(screen.getString(R.string.embedded_notification_shared_file, name),
                ((TextView) list.getChildAt(0).findViewById(R.id.notification_desc)).getText().toString());
        // cleared, so that the other case counts only its own
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/notifications/embedded/delete", "{\"allNotifications\":true}");
    }

    private static int unread() {
        try {
            return ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/notifications/embedded/all/list", "{\"filter\":\"UNREAD\"}").path("items").size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
