package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.TestServer;
import com.solmetro.valnoro.activity.FileActivitiesActivity;
import com.solmetro.valnoro.activity.FileOneActivityActivity;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.InfoActivity;
import com.solmetro.valnoro.dialog.VersionHistoryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** A document's info, version history and activity log, each from its row menu in the folder list, show what the server holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileInfoJobTest {

    @Test
    public void infoVersionsAndActivityShowTheServersData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        JsonNode doc = null;
        for (JsonNode w : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms", null).path("items")) {
            if (!"Reports".equals(w.path("name").asText())) continue;
            for (JsonNode d : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms/" + w.path("id").asText() + "/root/Q1", null).path("items")) doc = d;
        }

        Dialog menu = menu(q1);
        menu.findViewById(R.id.info_folder_row_menu_button).performClick();
        InfoActivity info = ScreensTestSupport.next(q1, InfoActivity.class);
        assertEquals("report.pdf", text(info, R.id.file_name));
        assertEquals(doc.path("sender").asText(), text(info, R.id.file_owner_txt));
        assertEquals(ScreensTestSupport.EMAIL, text(info, R.id.file_owner_txt));
        assertTrue(text(info, R.id.file_size_txt), text(info, R.id.file_size_txt).endsWith("KB"));
        ScreensTestSupport.shot(info.getWindow(), "screens-info");

        menu(q1).findViewById(R.id.previous_versions_fod_row_menu_button).performClick();
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionHistoryDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView versions = ShadowDialog.getLatestDialog().findViewById(R.id.version_history_list);
        JsonNode onServer = ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/documents/versions", "{\"documentGuid\":\"" + doc.path("guid").asText() + "\"}");
        assertEquals(onServer.path("items").size(), versions.getAdapter().getCount());
        assertTrue(versions.getAdapter().getCount() >= 1);
        ShadowDialog.getLatestDialog().dismiss();

        // ann has viewed it before (the viewer logs it so)
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/documents/" + doc.path("guid").asText() + "/logAction", "{\"type\":\"VIEW\",\"application\":\"Android\"}");
        menu(q1).findViewById(R.id.file_activities_fod_row_menu_button).performClick();
        FileActivitiesActivity log = ScreensTestSupport.next(q1, FileActivitiesActivity.class);
        ListView records = log.findViewById(R.id.activities_list);
        ScreensTestSupport.waitFor(() -> records.getAdapter() != null && records.getChildCount() > 0);
        assertEquals(ScreensTestSupport.EMAIL, ((TextView) records.getChildAt(0).findViewById(R.id.user_email)).getText().toString());
        // the oldest row, the seed's upload, is worded by its action
        String upload = ((TextView) records.getAdapter().getView(records.getAdapter().getCount() - 1, null, records).findViewById(R.id.action_desc)).getText().toString();
        assertTrue(upload, upload.startsWith(app.getString(R.string.file_activity_info_activity_uploaded_file) + " | "));
        records.getChildAt(0).performClick();
        FileOneActivityActivity one = ScreensTestSupport.next(log, FileOneActivityActivity.class);
        assertEquals(ScreensTestSupport.EMAIL, text(one, R.id.activity_email));
        System.out.println("activity: " + text(one, R.id.activity_activity));
    }

    /** The activity log turned (rotated) while its load still waits for a server out of reach: the turned screen's spinner goes with it. */
    @Test
    public void activityLogTurnedWhileLoadingLeavesNoSpinnerBehind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServer.freshProcess();
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Account account = TestServer.signIn(app, ScreensTestSupport.EMAIL, "localhost:" + port, "https://localhost:" + port, "token", "5c0e3a1d2b4f6789");
        Intent intent = new Intent(app, FileActivitiesActivity.class).putExtra("document-name", "report.pdf").putExtra("workspace", "1")
                .putExtra("guid", "doc-1").putExtra("account", account);
        ActivityController<FileActivitiesActivity> log = Robolectric.buildActivity(FileActivitiesActivity.class, intent).setup();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        log.recreate();
        assertFalse(spinner.isShowing());
        log.pause().stop().destroy();
    }

    private static Dialog menu(FolderAndDocumentListActivity list) throws Exception {
        ScreensTestSupport.row(list, "report.pdf").findViewById(R.id.btnShowMenu).performClick();
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
