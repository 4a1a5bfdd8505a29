package com.solmetro.valnoro.screens;

import android.app.Application;
import android.content.DialogInterface;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.dialog.UploadConflictedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A shared file whose name a document of the chosen folder has: the user says to update that document, which gets a new version. */
@RunWith(RobolectricTestRunner.class)
public class ShareConflictJobTest {

    @Test
    public void conflictResolvedByUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity q1 = ShareJobTest.shareInto(app, "report.pdf", "Reports", "Q1");
        q1.findViewById(R.id.folder_selection_select).performClick();
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UploadConflictedDialog);
        UploadConflictedDialog conflict = (UploadConflictedDialog) ShadowDialog.getLatestDialog();
        conflict.findViewById(R.id.before_upload_rb_update).performClick();
        conflict.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.waitFor(() -> ShareJobTest.document("/Q1", "report.pdf").path("numOfVersions").asInt() == 2);
    }
}
