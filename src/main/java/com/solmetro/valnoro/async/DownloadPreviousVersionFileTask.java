/*
 * Downloads one version of a document, identified by mVersionUuid, into a path the caller
 * supplies, on a background thread. doInBackground checks the user's license first and fails with
 * the passcode flag if a PIN is required but no passcode is set. It then gets the web-only API
 * client for the account, opens a secure output stream and copies the version's stream into it.
 * onPostExecute dismisses the progress dialog and, on failure only, shows either the passcode
 * error or a generic alert; a success shows nothing further.
 */
package com.solmetro.valnoro.async;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.security.SecurityUtils;
import com.solmetro.valnoro.storage.SecureStorageUtils;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.DownloadTypes;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Background task that is responsible for downloading
// a previous version of the given document
public class DownloadPreviousVersionFileTask extends AsyncTask<Void, Void, Boolean> {
    private ValnoRoAPIClient mAPIClient;
    private AppCompatActivity mActivity;
    private WDFile mDocument;
    private String mVersionUuid;
    private DownloadTypes mDownloadType;
    private String mDestinationFilePath;
    private ProgressDialog mProgressDialog;
    /**
     * Written on the background thread and read in onPostExecute to choose the passcode error over
     * the generic alert.
     */
    private boolean mErrorPasscode = false;

    public DownloadPreviousVersionFileTask(AppCompatActivity activity, WDFile document, String versionUuid, DownloadTypes downloadType, String destinationFilePath, ValnoRoAPIClient apiClient,ProgressDialog progressDialog) {
        mActivity = activity;
        mDocument = document;
        mVersionUuid = versionUuid;
        mDownloadType = downloadType;
        mDestinationFilePath = destinationFilePath;
        mAPIClient = apiClient;
        mProgressDialog=progressDialog;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Always uses the plain-download title and false for open-with; the returned dialog
        // replaces the field dismissed in onPostExecute.
        mProgressDialog = FolderAndDocumentListActivity.startProgressDialog(R.string.download_dialog_title,
                mProgressDialog, mActivity, false, this);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Any exception from fetching the license or checking the PIN ends the task with false
            // and the generic error, not the passcode error.
            if (SecurityUtils.getUserLicense(mAPIClient, mDocument.getGuid()).isPinRequired(mActivity)) {
                if (!ValnoRoAccountManager.isPasscodeSet(mActivity)) {
                    mErrorPasscode = true;
                    return false;
                }
            }
        } catch (Exception ex) {
            LogConfig.logViewDoc(true, "Error obtaining license");
            WDLog.getLog().printStackTrace(ex);
            return false;
        }

        ValnoRoApiClient apiClient;
        try {
            // The client is built for this task's account, so the version is fetched with that
            // account.
            apiClient = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAPIClient.getAccount()).getWebOnlyApiClient();
        } catch (ValnoroSDKException ex) {
            LogConfig.logViewDoc(true, "Error in SDK Init");
            WDLog.getLog().printStackTrace(ex);
            return false;
        }

        OutputStream os = null;
        InputStream stream = null;
        try {

            os = SecureStorageUtils.createOutputStream(false, mDestinationFilePath);
            stream = apiClient.downloadSingleDocument(mDocument.getGuid(),
                    mVersionUuid,
                    mDownloadType);
            StorageUtils.copy(stream, os);
            // Closing inside the try lets a failed close count as an IOException and fail the
            // task; the finally block closes both streams again through closeQuietly, which covers
            // the paths where the copy threw first.
            stream.close();
            os.close();
        } catch (ValnoroSDKException ex) {
            LogConfig.logViewDoc(true, "Error downloading previous version of file");
            WDLog.getLog().printStackTrace(ex);
            return false;
        } catch (IOException e) {
            LogConfig.logViewDoc(true, "Error saving previous version of file");
            WDLog.getLog().printStackTrace(e);
            return false;
        } finally {
            closeQuietly(stream);
            closeQuietly(os);
        }

        return true;
    }

    /**
     * Accepts null, for streams that were never opened, and ignores IOException so that cleanup
     * cannot replace the task's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Dismiss the dialog
        mProgressDialog.dismiss();

        // Check if the file has been downloaded
        if (!success) {

            // Display specific error if the failure is caused by lack
            // of a passcode
            if (mErrorPasscode) {
                // Shown only when the license required a PIN and no passcode was set.
                CommonExceptionHandler.handleError(mActivity, ResultCode.PASSCODE_REQUIRED, null, false);
            } else {
                // Otherwise, display generic error
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                // Not cancelable, so only the OK button, which just dismisses it, closes the
                // alert.
                alertDialog.setCancelable(false);
                alertDialog.setMessage(mActivity.getString(R.string.so_error_loading_document));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                alertDialog.show();

            }
        }
    }
}
