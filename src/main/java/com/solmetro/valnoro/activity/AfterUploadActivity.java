/*
 * Shows a choice screen for an upload that hit a conflict. It reads the document id and name, the
 * account and the upload target from the launching intent, then finds the matching UploadTask in
 * UploadManager. The user can add a new version, save a copy under a "Conflicted" name, or discard
 * the upload. The chosen upload runs in an AsyncTask and PostUpload handles its result. On
 * success, or on discard, a thread waiting on the uploadTask monitor is notified and the activity
 * finishes. On failure an error dialog re-enables Continue so the user can choose again.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.valnoro.api.sdk.ValnoroSDKException;

public class AfterUploadActivity extends GoodActivity {

    private static final String TAG = AfterUploadActivity.class.toString();
    private UploadTask uploadTask;
    private String documentName;
    private Account account;
    private Button button;
    private String documentId;
    private UploadManager.UploadTarget uploadTarget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.after_upload_layout);

        // getExtras() must be non-null here, so the activity must always be launched with extras.
        documentId = (String) getIntent().getExtras().get("documentId");
        documentName = (String) getIntent().getExtras().get("documentName");
        account = (Account) getIntent().getExtras().get(ActivityParamConstants.EXTRA_ACTIVE_ACCOUNT);
        uploadTarget = (UploadManager.UploadTarget) getIntent().getExtras().get("uploadTarget");

        // With no task for this id, a toast is shown and the activity finishes. The return stops
        // the rest of onCreate from dereferencing the null task.
        uploadTask = UploadManager.getUploadManager(this).getTask(documentId);

        if (uploadTask == null) {
            Toast.makeText(this, getString(R.string.so_conflicted_upload_failed_ticker), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        TextView newNameView = (TextView) findViewById(R.id.after_upload_newName);
        TextView titleView = (TextView) findViewById(R.id.after_upload_title);
        // Prefixes the layout's own title text with the document name.
        titleView.setText(documentName + " " + titleView.getText());
        // For example, "report.pdf" previews as "'report - Conflicted (<mail>).pdf'", where the
        // mail comes from the account name.
        newNameView.setText("'" + getConflictedName(this, account, documentName) + "'");
        ImageView imgView = (ImageView) findViewById(R.id.vlp_imgview_doc_icon);
        int authorizedIconId = ValnoroUtils.getIconResourceIDFromFileName(this, documentName, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);
        imgView.setImageDrawable(this.getResources().getDrawable(authorizedIconId));
        // Documents with no room, or with room "0", cannot be saved as a copy, so that option and
        // its name preview are hidden, leaving update and discard.
        if ((uploadTask.getDocument().getRoom() == null) || (uploadTask.getDocument().getRoom().equals("0"))) {
            newNameView.setVisibility(View.GONE);
            RadioButton rb = (RadioButton) findViewById(R.id.after_upload_rb_save_new);
            rb.setVisibility(View.GONE);
        }

        button = (Button) findViewById(R.id.after_upload_continue);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The conflict flag and notification are cleared before any upload starts. The
                // button stays disabled until an error dialog's OK re-enables it, which prevents a
                // double submit.
                uploadTask.setConflictedNotification(false);
                UploadManager.getUploadManager(AfterUploadActivity.this).removeConflictedNotification(documentId);
                button.setEnabled(false);
                RadioButton rb = (RadioButton) findViewById(R.id.after_upload_rb_update);
                RadioButton rb2 = (RadioButton) findViewById(R.id.after_upload_rb_save_new);
                if (rb.isChecked()) {
                    new AsyncTask<Void, Void, Response<String>>() {
                        @Override
                        protected Response<String> doInBackground(Void... params) {
                            try {
                                // Workspace targets go through submitNewDocumentToWorkspace and
                                // all others through submitDocument. Any SDK exception becomes a
                                // null response, which PostUpload treats as an error.
                                if (uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE || uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC) {
                                    uploadTask.submitNewDocumentToWorkspace(null, true);
                                } else {
                                    uploadTask.submitDocument(null);
                                }
                            } catch (ValnoroSDKException e) {
                                Log.e(TAG, "overwrite (add new version): " + e.getErrorType());
                                return null;
                            }
                            // A locally built response with SUCCESS and no error message makes
                            // PostUpload take its success branch.
                            Response<String> config = new Response<String>(null);
                            config.setResultCode(ResultCode.SUCCESS);

                            return config;
                        }

                        @Override
                        protected void onPostExecute(Response<String> config) {
                            super.onPostExecute(config);
                            PostUpload(config);
                        }
                    }.execute();
                } else if (rb2.isChecked()) {
                    new AsyncTask<Void, Void, Response<String>>() {
                        @Override
                        protected Response<String> doInBackground(Void... params) {
                            // Index 1 yields the name with no number, matching the preview shown
                            // in onCreate.
                            int index = 1;
                            String conflictedName = getConflictedName(AfterUploadActivity.this, account, documentName);

                            if (uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE || uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC) {
                                try {
                                    uploadTask.submitNewDocumentToWorkspace(conflictedName, false);
                                } catch (ValnoroSDKException e) {
                                    // There is no retry on this path. The exception is logged
                                    // and null is returned, so PostUpload shows the error dialog.
                                    Log.e(TAG, "submit with new (suggested) name for new file: " + e.getErrorType());
                                    return null;
                                }
                            } else {
                                // retry with an increasing suffix while the name is taken (error 308)
                                while (true) {
                                    try {
                                        uploadTask.submitDocument(conflictedName);
                                        break;

                                    } catch (ValnoroSDKException e) {
                                        Log.e(TAG, "submit with new name for existing file: " + e.getErrorType());
                                        // For example, "a.txt" first tries "a - Conflicted
                                        // (m).txt". On 308 it tries "a - Conflicted (m)(2).txt",
                                        // then (3), and so on. The loop ends only on success or on
                                        // any other error code.
                                        if (e.getErrorCode() == 308) {
                                            index++;
                                            conflictedName = getConflictedName(AfterUploadActivity.this, account, documentName, index);
                                        } else {
                                            return null;
                                        }
                                    }
                                }
                            }

                            Response<String> config = new Response<String>(null);
                            config.setResultCode(ResultCode.SUCCESS);

                            return config;
                        }

                        @Override
                        protected void onPostExecute(Response<String> config) {
                            super.onPostExecute(config);
                            PostUpload(config);
                        }
                    }.execute();
                } else {
                    // notify must be called while holding uploadTask's monitor, or it throws
                    // IllegalMonitorStateException. It wakes one thread waiting on that task.
                    synchronized (uploadTask) {
                        uploadTask.notify();
                    }
                    finish();
                    Toast.makeText(AfterUploadActivity.this, getString(R.string.so_upload_discard), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    protected void PostUpload(Response<String> config) {
        // Null comes from the exception paths in the async tasks. The error-message and
        // NETWORK_ERROR checks cover responses built elsewhere, since the tasks here only build
        // SUCCESS responses.
        if (config == null || config.getErrorMessage() != null || config.getResultCode() == ResultCode.NETWORK_ERROR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.so_upload_after_upload_error));
            builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    button.setEnabled(true);
                }
            });
            builder.show();
            return;
        } else {
            // The same wake-up as discard, issued only after a successful submit.
            synchronized (uploadTask) {
                uploadTask.notify();
            }
            Toast.makeText(AfterUploadActivity.this, getString(R.string.so_after_submit), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * The extension starts at the last dot, and when there is no dot the suffix is empty. For
     * example, "notes.v2.txt" becomes "notes.v2 - Conflicted (m).txt", "README" with index 3
     * becomes "README - Conflicted (m)(3)", and ".cfg" becomes " - Conflicted (m).cfg". An index
     * of 1 or less adds no number.
     */
    private static String getConflictedName(Context context, Account account, String fileName, int index) {
        int extensionStart = fileName.lastIndexOf('.');
        if (extensionStart < 0) {
            extensionStart = fileName.length();
        }
        if (index > 1) {
            return fileName.substring(0, extensionStart) + " - Conflicted ("
                    + ValnoRoAccountManager.getMailFromAccountName(context, account.name) + ")(" + index + ")" + fileName.substring(extensionStart);
        } else {
            return fileName.substring(0, extensionStart) + " - Conflicted ("
                    + ValnoRoAccountManager.getMailFromAccountName(context, account.name) + ")" + fileName.substring(extensionStart);
        }

    }

    /**
     * Index 1, which gives the form with no number.
     */
    public static String getConflictedName(Context context, Account account, String fileName) {
        return getConflictedName(context, account, fileName, 1);
    }

    /**
     * Because super is not called, Back never closes the screen, and the only exits are the
     * finish() calls in onCreate, the discard branch and PostUpload.
     */
    @Override
    public void onBackPressed() {     // don't leave without full processing
    }
}
