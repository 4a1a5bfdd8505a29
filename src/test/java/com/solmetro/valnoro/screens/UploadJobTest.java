package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.UploadNewVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Uploads: a new version of a document picked on the device, from the document's row menu. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @Test
    public void newVersionUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a file picker is installed
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.files", "org.example.files.Pick"));
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.files", "org.example.files.Pick"), pick);
        // Android binds the app's upload service for the upload manager
        com.solmetro.valnoro.upload.UploadService service = org.robolectric.Robolectric.buildService(com.solmetro.valnoro.upload.UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, com.solmetro.valnoro.upload.UploadService.class), service.onBind(null));
        File picked = new File(app.getExternalFilesDir(null), "report.pdf");
        Files.write(picked.toPath(), ScreensTestSupport.pdf("Quarterly report, revised"));

        ScreensTestSupport.row(q1, "report.pdf").findViewById(R.id.btnShowMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_new_version_fod_row_menu_button).performClick();
        Intent chooser = shadowOf(q1).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the user picks the revised file
        shadowOf(q1).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ScreensTestSupport.waitFor(() -> shadowOf(q1).peekNextStartedActivity() != null);
        UploadNewVersionActivity confirm = ScreensTestSupport.next(q1, UploadNewVersionActivity.class);
        Button upload = (Button) ((LinearLayout) ((android.view.ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        ScreensTestSupport.onWifi(app);
        upload.performClick();
        ScreensTestSupport.waitFor(() -> versions() == 2);
    }

    private static int versions() {
        try {
            for (JsonNode w : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms", null).path("items")) {
                if (!"Reports".equals(w.path("name").asText())) continue;
                for (JsonNode d : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms/" + w.path("id").asText() + "/root/Q1", null).path("items"))
                    if ("report.pdf".equals(d.path("name").asText())) return d.path("numOfVersions").asInt();
            }
            return 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
