/*
 * Starts a DownloadManager download of a document's original file on a background thread, then
 * hands the download to a progress-notification task. doInBackground first asks the web-only API
 * client whether the document still exists. It then picks a destination path, either from secure
 * storage or from the app's external Downloads folder, and starts the download through the API
 * client. The outcome reaches onPostExecute on the UI thread as an IdAndResultCode; that method
 * stores the id, dismisses the dialog, sends failures to CommonExceptionHandler and, on SUCCESS,
 * starts DownloadProgressManagerTask. mDestinationFilePath and isInsufficientMemory are written on
 * the background thread and read in onPostExecute, which runs after it.
 */
package com.solmetro.valnoro.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentDownloadHelper;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.good.GDUtils;

import java.io.File;

public class DownloadOriginalFileTask extends
        AsyncTask<Void, Void, IdAndResultCode> implements PausableTaskInterface {

    protected static final String TAG = "DownloadOriginalFileTask";

    /**
     * Supplies the guid checked and downloaded, the filename for the fallback path, and the
     * download size that the progress task uses as its total.
     */
    protected final FolderOrDocument mDocument;

    /**
     * Replaced in onPreExecute by the dialog that startProgressDialog returns, so pause, resume
     * and onPostExecute act on that instance.
     */
    protected ProgressDialog mProgressDialog;

    protected AppCompatActivity mCallingActivity;

    protected ValnoRoAPIClient mApiClient;

    /**
     * Stays 0 until onPostExecute copies it from the result, and is -1 when no download was
     * started.
     */
    private long mDownloadId;

    /**
     * Chooses the dialog title, whether pause cancels the task, and whether onPostExecute
     * dismisses the dialog; doInBackground also passes it to startDownloadOriginalDocument.
     */
    public boolean mOpenWith;

    /**
     * Set on the background thread and passed on to the progress task in onPostExecute; stays null
     * when the task fails before the path is resolved.
     */
    private String mDestinationFilePath;

    /**
     * Set only when the download folder is missing or cannot be created. For an UNKNOWN result,
     * onPostExecute then shows the insufficient-memory toast.
     */
    private boolean isInsufficientMemory = false;

    /**
     * When true, onPostExecute keeps the activity open even if no workspaces are loaded.
     */
    private boolean mIsExchange=false;



    public DownloadOriginalFileTask(FolderOrDocument document, boolean openwith,
            ProgressDialog progressDialog, AppCompatActivity callingActivity,
            ValnoRoAPIClient apiClient,boolean isExchange) {
        mDocument = document;
        mOpenWith = openwith;
        mProgressDialog = progressDialog;
        mCallingActivity = callingActivity;
        mApiClient = apiClient;
        mIsExchange=isExchange;
    }


    /**
     * Shows the dialog again only for a plain download that is still running and whose dialog is
     * hidden; in open-with mode the dialog is dismissed instead.
     */
    @Override
    public void resume() {
        if (mProgressDialog != null
                && getStatus() == Status.RUNNING && !mProgressDialog.isShowing() && !mOpenWith) {
            mProgressDialog.show();
        } else if (mOpenWith) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * In open-with mode, pausing drops the work: the dialog goes, the DownloadManager entry is
     * removed and the task is cancelled. A task cancelled before onPostExecute has no id here yet;
     * onCancelled removes the download it started. A plain download only hides its dialog, so
     * resume() can show it again.
     */
    @Override
    public void pause() {
        if (mOpenWith) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            DocumentDownloadHelper.removeUsingDownloadManager(mCallingActivity, mDownloadId);
            cancel(true);
        } else {
            if (mProgressDialog != null
                    && getStatus() == Status.RUNNING && mProgressDialog.isShowing()) {
                mProgressDialog.hide();
            }
        }
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The title is chosen once here, so a later setOpenWith call does not change it.
        int dialogTitle = mOpenWith ? R.string.open_with_processing_title
                : R.string.download_dialog_title;
        mProgressDialog = FolderAndDocumentListActivity.startProgressDialog(dialogTitle, mProgressDialog,
                mCallingActivity, mOpenWith, this);
    }

    @Override
    protected IdAndResultCode doInBackground(Void... arg0) {
        return startOriginalFileDownload(mCallingActivity, mDocument, mOpenWith);
    }

    @Override
    protected void onCancelled(IdAndResultCode idAndResultCode) {
        super.onCancelled(idAndResultCode);
        // Null when the task was cancelled before doInBackground ran.
        if (idAndResultCode != null) {
            DocumentDownloadHelper.removeUsingDownloadManager(mCallingActivity, idAndResultCode.downloadId);
        }
    }

    @Override
    protected void onPostExecute(IdAndResultCode idAndResultCode) {
        super.onPostExecute(idAndResultCode);
        // Copied before any other step, so a later pause in open-with mode removes this download,
        // or id -1 when none was started.
        mDownloadId = idAndResultCode.downloadId;
        ResultCode resultCode = idAndResultCode.resultCode;
        // For a plain download the dialog closes only if it is showing; it also closes whenever
        // GDUtils.isGoodBlockCopyFromApp returns true for the activity.
        if ((mProgressDialog != null && mProgressDialog.isShowing() && !mOpenWith)
             || GDUtils.isGoodBlockCopyFromApp(mCallingActivity)) {
            mProgressDialog.dismiss();
        }

        // A null result skips every error branch and the progress task, and leaves only the
        // workspace check below.
        if (resultCode != null && resultCode != ResultCode.SUCCESS) {
            if (resultCode == ResultCode.PASSCODE_REQUIRED) {
                mProgressDialog.dismiss();
                // A null return from handleError ends the method here and skips the
                // activity-finish check; a non-null return falls through, and PASSCODE_REQUIRED
                // matches none of the branches below.
                if (CommonExceptionHandler.handleError(mCallingActivity,
                        ResultCode.PASSCODE_REQUIRED,
                        null, false) == null) return;
            }
            if (resultCode == ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE) {
                mProgressDialog.dismiss();
                if (CommonExceptionHandler.handleError(mCallingActivity, ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE, null) == null)
                    return;
            } else if (resultCode == ResultCode.SERVER_ERROR) {
                if (CommonExceptionHandler.handleError(mCallingActivity, ResultCode.SERVER_ERROR, null) == null)
                    return;
            } else if (resultCode == ResultCode.NETWORK_ERROR) {
                if ((CommonExceptionHandler.handleError(mCallingActivity, ResultCode.NETWORK_ERROR, null) == null))
                    return;
            } else if (resultCode == ResultCode.DOCUMENT_NOT_FOUND) {
                if ((CommonExceptionHandler.handleError(mCallingActivity, ResultCode.DOCUMENT_NOT_FOUND, null, false) == null))
                    return;
            } else if (resultCode == ResultCode.ACCOUNT_ERROR) {
                // An account error always returns after handleInvalidAccount, whatever that call
                // does.
                CommonExceptionHandler.handleInvalidAccount(mCallingActivity, mApiClient.getAccount());
                return;
            } else if (resultCode == ResultCode.UNKNOWN && isInsufficientMemory) {
                Toast.makeText(mCallingActivity, mCallingActivity.getText(R.string.download_fail_due_to_insufficient_memory), Toast.LENGTH_LONG).show();
            }

        }

        // Runs for successful downloads too, so the activity can finish before the progress task
        // starts.
        if (ValnoroSingleton.getAllWorkspaces() == null && !mIsExchange) {
            if (mCallingActivity != null && !mCallingActivity.isFinishing()) {
                mCallingActivity.finish();
            }
        }

        // The id, the document size as the byte total, and the destination path let the progress
        // task poll this download and show its percentage.
        if (resultCode != null && resultCode == ResultCode.SUCCESS) {
            DownloadProgressManagerTask dpmt = new DownloadProgressManagerTask(mDownloadId,
                    mCallingActivity, mDocument.getDownloadSize(), mDestinationFilePath);
            dpmt.execute();
        }
    }

    private IdAndResultCode startOriginalFileDownload(Context context, FolderOrDocument document, boolean openWith) {
        try {
            // Only the two codes below end the task as DOCUMENT_NOT_FOUND; any other SDK error
            // here is caught and the download still goes ahead.
            ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getDocumentInfo(document.getGuid());
        } catch (ValnoroSDKException e) {
            // The document was deleted or can no longer be accessed
            if (e.getErrorCode() == ErrorCodes.DOCUMENT_NOT_FOUND
                    || e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH) {
                return new IdAndResultCode(ResultCode.DOCUMENT_NOT_FOUND, -1);
            }
        }


        // The app's external Downloads folder, used when secure storage gives no path. Without
        // mounted external storage there is none, which is the insufficient-memory result below.
        File downloadsDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsDir == null) {
            isInsufficientMemory = true;
            return new IdAndResultCode(ResultCode.UNKNOWN, -1);
        }
        String downloadPath = downloadsDir.getPath();

        // Creates the folder when it is missing or is not a directory.
        File externalStorageDir = new File(downloadPath);
        if (!externalStorageDir.exists() || !externalStorageDir.isDirectory()) {
            externalStorageDir.mkdirs();
        }
        // Checked again after mkdirs, because mkdirs can fail; a missing folder then gives UNKNOWN
        // with the memory flag set.
        if (!externalStorageDir.exists()) {
            isInsufficientMemory = true;
            return new IdAndResultCode(ResultCode.UNKNOWN, -1);
        }

        try {
            // The path comes from the workspace name, the account and the document.
            mDestinationFilePath = SecureStorageManager.getDocumentPath(mCallingActivity, FolderAndDocumentListActivity.getWorkspaceName(document, mCallingActivity,
                    mApiClient.getAccount()), document);

            if (TextUtils.isEmpty(mDestinationFilePath)) {
                // Example: a Downloads folder of /x/Download and a filename report.pdf give
                // /x/Download/report.pdf.
                mDestinationFilePath = downloadPath + File.separator + document.getFilename();
            }

            // The id reaches the field only through the returned result.
            long downloadId = mApiClient.startDownloadOriginalDocument(document,
                    mDestinationFilePath, null, openWith);
            return new IdAndResultCode(ResultCode.SUCCESS, downloadId);
        } catch (ValnoroNetworkException e) {
            // Every failure below reports download id -1, so onCancelled and onPostExecute receive
            // no real download id.
            return new IdAndResultCode(ResultCode.NETWORK_ERROR, -1);
        } catch (ValnoRoAccountException e) {
            // The account exception supplies its own result code, which onPostExecute sends
            // through the matching branch.
            return new IdAndResultCode(e.getResultCode(), -1);

        } catch (ValnoroServerException e) {
            return new IdAndResultCode(ResultCode.SERVER_ERROR, -1);

        }

    }


    /**
     * Returns null and starts nothing while previousTask is still RUNNING; otherwise it creates
     * the task with the given mode and executes it right away.
     */
    public static DownloadOriginalFileTask downloadAndOpenWith(PausableTaskInterface previousTask, FolderOrDocument document, ProgressDialog progressDialog,
                                                               AppCompatActivity callingActivity, ValnoRoAPIClient apiClient,boolean isExchange,boolean openWith) {

        if (previousTask != null && previousTask.getStatus() == AsyncTask.Status.RUNNING) {
            return null;
        }

        DownloadOriginalFileTask task = new DownloadOriginalFileTask(document, openWith, progressDialog, callingActivity, apiClient,isExchange);
        task.execute();
        return task;

    }

    @Override
    public boolean getOpenWith() {
        return mOpenWith;
    }

    /**
     * Changes the mode of a running task for pause, resume and onPostExecute, but not for a
     * download call already made.
     */
    @Override
    public void setOpenWith(boolean openWith) {
        mOpenWith=openWith;

    }

}
