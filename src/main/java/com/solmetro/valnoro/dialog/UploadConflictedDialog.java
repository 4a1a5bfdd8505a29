/*
 * Asks how to resolve an upload whose name clashes with an existing document, records the choice
 * on that document, and then starts the upload through the list activity. The two radio options
 * are to update the existing file or to keep both. When setOverwriteOnly is true, the radio group
 * is hidden, keep-both is preselected and the button reads "Keep both". Cancel has no listener, so
 * it only closes the dialog and no upload starts.
 */
package com.solmetro.valnoro.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.model.FolderOrDocument;

public class UploadConflictedDialog extends AlertDialog {

    private FolderOrDocument mDocument;
    private String mszFilepath;
    private boolean mAfterActionDeleteSourceFile;
    private boolean mNotifyRecipients;
    private boolean mSetOverwriteOnly;
    private FolderAndDocumentListActivity mFolderAndDocumentListActivity;

    public UploadConflictedDialog(FolderAndDocumentListActivity folderAndDocumentListActivity,
                                  FolderOrDocument document,
                                  String filepath,
                                  boolean afterActionDeleteSourceFile,
                                  boolean notifyRecipients,
                                  boolean setOverwriteOnly) {
        super(folderAndDocumentListActivity);
        mFolderAndDocumentListActivity = folderAndDocumentListActivity;
        mDocument = document;
        mszFilepath = filepath;
        mAfterActionDeleteSourceFile = afterActionDeleteSourceFile;
        mNotifyRecipients = notifyRecipients;
        mSetOverwriteOnly = setOverwriteOnly;

        LayoutInflater i = (LayoutInflater) folderAndDocumentListActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = i.inflate(R.layout.upload_conflicted, null);

        setView(v);
        // The button label depends on mSetOverwriteOnly, which matches the preselection made in
        // onCreate.
        setButton(DialogInterface.BUTTON_POSITIVE, mFolderAndDocumentListActivity.getString(mSetOverwriteOnly ? R.string.keep_both_btn : R.string.upload), (OnClickListener) new UploadConflictedClickListener());
        setButton(DialogInterface.BUTTON_NEGATIVE, mFolderAndDocumentListActivity.getString(R.string.cancel), (OnClickListener) null);
        setTitle(document.getName());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view set in the constructor is created in super.onCreate, so findViewById only works
        // after that call.
        super.onCreate(savedInstanceState);

        TextView subtitle = (TextView) findViewById(R.id.upload_conflicted_subtitle);
        subtitle.setTextColor(getContext().getResources().getColor(R.color.error_red));

        // Checking the keep-both button before hiding the group makes the positive click always
        // record KEEP_BOATH in this mode.
        if (mSetOverwriteOnly) {
            RadioButton rb = (RadioButton) findViewById(R.id.before_upload_newName);
            rb.setChecked(true);
            View radioGroup = findViewById(R.id.upload_conflicted_rg);
            radioGroup.setVisibility(View.GONE);
        }
    }

    private class UploadConflictedClickListener implements OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                RadioButton updateRb = (RadioButton) findViewById(R.id.before_upload_rb_update);
                RadioButton newNameRb = (RadioButton) findViewById(R.id.before_upload_newName);
                // If neither button is checked, no decision is written, and the upload still
                // starts with whatever decision the document already holds.
                if (updateRb.isChecked()) {
                    mDocument.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.UPDATE_THE_FILE);
                }
                if (newNameRb.isChecked()) {
                    mDocument.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.KEEP_BOATH);
                }
                mFolderAndDocumentListActivity.startUploadManager(mDocument, mszFilepath, mAfterActionDeleteSourceFile, mNotifyRecipients, null);
            }
        }
    }
}
