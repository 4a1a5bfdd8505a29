/*
 * Copies one or more documents into local output streams and then either opens the first copy in a
 * viewer or passes every copy to GoodSendMailService. A constructor fixes the file list and the
 * flags, then openWith runs an AsyncTask. onPreExecute shows a progress dialog and totals the file
 * sizes, and doInBackground takes each file from the cache or the web, decrypts where needed,
 * writes it and publishes progress. onPostExecute dismisses the dialog and reports an error or
 * launches the result. Any failed file makes doInBackground return null, which drops the whole
 * batch.
 */
package com.solmetro.valnoro.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.OnOpenWithTaskCompleted;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.pdf.reader.SealedPdfReader;
import com.solmetro.valnoro.security.SecurityUtils;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.SecureStorageUtils;
import com.solmetro.valnoro.utils.CipherInputStream;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class OpenWithHelper {

    /**
     * Documents in processing order. doInBackground casts every entry to WDFile and onPreExecute
     * reads entry 0, so the list must be non-empty and hold only WDFile items.
     */
    private List<FolderOrDocument> mFiles = new ArrayList<FolderOrDocument>();
    private Context context;
    /**
     * True when no version was given or the given one is current. It allows the cache path and
     * chooses downloadOriginalFile over a versioned download.
     */
    private boolean currentVersion;
    private DocumentVersionJson versionJson;
    /**
     * When true, files are written under their bare name through
     * SecureStorageUtils.createOutputStream and handed to GoodSendMailService instead of a viewer
     * intent.
     */
    private boolean openWithGood = false;
    private OnOpenWithTaskCompleted openWithListener;
    private boolean sendToGood = false;

    /**
     * Markers published through the same channel as percentages. They lie outside 0..100, so
     * onProgressUpdate can tell them apart from a percentage.
     */
    private static int SHOW_FILE_PREPARE = 405;
    private static int HIDE_FILE_PREPARE = 406;

    /**
     * A null versionJson counts as the current version. versionJson is only dereferenced when
     * currentVersion is false, so the null case never reaches getVersionUuid.
     */
    public OpenWithHelper(WDFile file, DocumentVersionJson versionJson, Context context) {
        this.mFiles.add(file);
        if (null == versionJson || versionJson.isIsCurrentVersion()) {
            this.currentVersion = true;
        } else {
            this.currentVersion = false;
        }
        this.versionJson = versionJson;
        this.context = context;
        this.openWithGood = GDUtils.isGoodBlockCopyFromApp(context);
    }

    /**
     * Same setup as above, plus a listener that onPostExecute calls at its end. The error branch
     * returns before reaching it, so the listener only runs when a path list came back.
     */
    public OpenWithHelper(WDFile file, DocumentVersionJson versionJson, Context context, OnOpenWithTaskCompleted openWithCompleted) {
        this.mFiles.add(file);
        if (null == versionJson || versionJson.isIsCurrentVersion()) {
            this.currentVersion = true;
        } else {
            this.currentVersion = false;
        }
        this.versionJson = versionJson;
        this.context = context;
        this.openWithGood = GDUtils.isGoodBlockCopyFromApp(context);
        this.openWithListener = openWithCompleted;
    }

    /**
     * Items are always treated as current versions and versionJson stays null. A true sendToGood
     * forces openWithGood on whatever GDUtils reports.
     */
    public OpenWithHelper(List<FolderOrDocument> orderedTreeItems, Context context, boolean sendToGood) {
        for (int i=0; i<orderedTreeItems.size(); i++) {
            this.mFiles.add(orderedTreeItems.get(i));
        }
        this.currentVersion = true;
        this.context = context;
        this.openWithGood = GDUtils.isGoodBlockCopyFromApp(context) || sendToGood;
        this.sendToGood = sendToGood;
    }

    /**
     * Each call builds and runs a fresh AsyncTask. Dialog setup and result handling run on the
     * main thread, and the download and copy run in the background.
     */
    public void openWith(){

        new AsyncTask<Void, Integer, List<String>>() {

            public ProgressDialog mProgressDialog;
            // Created with the task object on the caller's thread, so the active account is read
            // once per openWith call.
            ValnoRoAPIClient apiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(context, ValnoRoAccountManager.getActiveAccount(context));
            // Set only by the dialog's Cancel button. It is separate from AsyncTask.isCancelled(),
            // which doInBackground checks, so pressing Cancel lets copying finish and only stops
            // the result from being opened in onPostExecute.
            boolean isCancelled = false;
            // Written by the background loop before each SHOW_FILE_PREPARE publish, so the
            // preparing message names the file being started.
            WDFile currFile;
            // Sum of getOriginalSize over all files. It is the denominator of every percentage and
            // the size shown in the dialog message.
            long totalFilesSize = 0;

            @Override
            protected void onPreExecute() {
                mProgressDialog = new ProgressDialog(context);

                // A batch shows an item count as the title, and a single file shows its own name.
                if (1 < mFiles.size()) {
                    String numOfItems = context.getString(R.string.number_of_items, String.valueOf(mFiles.size()));
                    mProgressDialog.setTitle(numOfItems);
                } else {
                    mProgressDialog.setTitle(mFiles.get(0).getName());
                }
                for (int i=0; i<mFiles.size(); i++) {
                    totalFilesSize = totalFilesSize + mFiles.get(i).getOriginalSize();
                }
                mProgressDialog.setMessage(context.getString(R.string.preparing_file_to_send_with_good, mFiles.get(0).getName()));
                mProgressDialog.setIndeterminate(true);
                // Back cannot dismiss the dialog. Only the negative button reacts, by setting
                // isCancelled.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isCancelled = true;
                            }
                        }
                );
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // A null number format hides the "x/y" text, so only the bar and message show. A
                // max of 100 matches the percentages that doInBackground publishes.
                mProgressDialog.setProgressNumberFormat(null);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(0);
                mProgressDialog.show();
            }

            @Override
            protected List<String> doInBackground(Void... params) {
                List<String> filesPath = new ArrayList<String>();

                // Supplies the cache-only, synced-cache and web-only clients used below for date
                // checks and downloads.
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, apiClient.getAccount());

                // last published progress percentage
                int progressCounter = 0;
                // bytes written for all files processed so far
                int totalCopied = 0;
                // Each successful iteration appends one path. Any return null abandons the batch,
                // even if earlier files were already written.
                for (int i=0; i<mFiles.size(); i++) {
                    WDFile file = (WDFile) mFiles.get(i);

                    currFile = file;

                    boolean fromCache = false;

                    publishProgress(SHOW_FILE_PREPARE);

                    String filePath;

                    // The viewer path is a per-workspace document path from SecureStorageManager.
                    // mkdirs is called on it, and any exception there is only logged.
                    if (!openWithGood) {
                        final String workspaceName = FolderAndDocumentListActivity.getWorkspaceName(file, context, apiClient.getAccount());
                        filePath = SecureStorageManager.getDocumentPath(context, workspaceName, file);
                        try {
                            new File(filePath).mkdirs();
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    } else {
                        filePath = file.getName();
                    }


                    // Only current versions may come from the cache. A non-current version always
                    // takes the web branch below.
                    if (currentVersion) {
                        // When offline, an uncached file ends the task with null, which shows the
                        // communication error.
                        if (!NetworkHelper.isDataNetworkAvailable(context)) {
                            if (file.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                                fromCache = true;
                            } else {
                                return null;
                            }
                        } else {
                            // If either date lookup throws, fromCache stays false and the file is
                            // downloaded from the web.
                            if(file.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                                try {
                                    // use the cached copy unless the synced document is newer
                                    fromCache = !valnoRoApiManager.getCacheOnlyApiClient().getDocumentInfo(file.getGuid()).getModifiedDate()
                                            .before(valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(file.getGuid()).getModifiedDate());
                                }catch (ValnoroSDKException e){
                                    WDLog.getLog().printStackTrace(e);
                                }
                            }
                        }
                    }

                    // This is AsyncTask's own cancel state, not the Cancel button's flag.
                    if (isCancelled()) {
                        return null;
                    }

                    InputStream isToSave = null;
                    File pdf = null;
                    // Set once the PDF branch has written its own output, so the generic copy
                    // below is skipped for that file.
                    boolean pdfRprocessed = false;

                    if (fromCache) {
                        try {
                            // A cached PDF is fetched encrypted into a temp file. A user license
                            // built from the document license and private key gives the content
                            // key that SealedPdfReader uses to decrypt it block by block.
                            if (file.isPDF()) {
                                pdf = SecureStorageManager.createTmpFileForDocument(context, apiClient.getAccount());
                                final String license = apiClient.getLicense(file.getGuid());
                                final String privateKey = apiClient.getPrivateKey();
                                UserLicense userLicense = apiClient.generateUserLicense(license, privateKey);
                                apiClient.getEncryptedPdf(file.getGuid(), null, pdf, userLicense, privateKey);
                                SealedPdfReader pdfReader = new SealedPdfReader(pdf, userLicense.getContentKey());

                                // The finally block closes this stream and deletes the temp PDF
                                // whether the copy succeeds or throws.
                                final OutputStream outputStream = SecureStorageUtils.createOutputStream(openWithGood, filePath);
                                try {
                                    int read = 0;
                                    // HIDE_FILE_PREPARE switches the dialog to determinate at 0
                                    // before the first block is written.
                                    publishProgress(HIDE_FILE_PREPARE);
                                    byte[] buffer = new byte[4096];
                                    read = pdfReader.readBlock(buffer, 0, buffer.length);
                                    int copied = 0;
                                    while (0 < read) {
                                        outputStream.write(buffer, 0, read);
                                        copied = copied + read;
                                        try {
                                            read = pdfReader.readBlock(buffer, copied, buffer.length);
                                        } catch (Exception e) {
                                            WDLog.getLog().printStackTrace(e);
                                            break;
                                        }
                                        // Uses long arithmetic via 100L. For example, with 2000
                                        // bytes from earlier files, 3000 copied here and a
                                        // 10000-byte total, it gives 50.
                                        long progress = (totalCopied + copied) * 100L / totalFilesSize;
                                        int progressInt = (int) progress;
                                        // Publishing only on a changed percentage limits UI
                                        // updates to at most about one per percent.
                                        if (progressInt != progressCounter) {
                                            publishProgress(progressInt);
                                            progressCounter = progressInt;
                                        }
                                    }
                                    // A break after a read error leaves read positive, so this
                                    // logs the open only when the whole file was copied.
                                    if (0 >= read) {
                                        apiClient.logDocumentAction(file.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
                                    }
                                    totalCopied = totalCopied + copied;
                                    // The next file's preparing message is shown only when another
                                    // file remains.
                                    if (i < mFiles.size() - 1) {
                                        publishProgress(SHOW_FILE_PREPARE);
                                    }
                                    outputStream.flush();
                                } finally {
                                    outputStream.close();
                                    pdf.delete();
                                }
                                pdfRprocessed = true;
                            } else {
                                // For editable files, the encrypted original is tried from the
                                // disk cache first and decrypted with a cipher from SecurityUtils.
                                // The plain original is fetched only when no encrypted stream is
                                // returned.
                                if (file.isEditable()) {
                                    Request<InputStream> getEncIsRequest = APIRequestFactory.newEncryptedOriginal(apiClient.getAccount(), file.getGuid());
                                    getEncIsRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
                                    Response<InputStream> encISRes = getEncIsRequest.execute(context);

                                    InputStream encIS = encISRes.getResult();

                                    if (null == encIS) {
                                        Request<InputStream> getIsRequest = APIRequestFactory.newOriginalDoc(apiClient.getAccount(), file.getGuid());
                                        getIsRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
                                        Response<InputStream> isRes = getIsRequest.execute(context);
                                        isToSave = isRes.getResult();
                                        // The external open is logged only when the request
                                        // reports SUCCESS.
                                        if (isRes.getResultCode().equals(ResultCode.SUCCESS)) {
                                            apiClient.logDocumentAction(file.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
                                        }
                                    } else {
                                        // API level 23 and lower wrap the stream in the app's
                                        // CipherInputStream, and later levels use
                                        // javax.crypto.CipherInputStream. Both use the same server
                                        // decrypt cipher.
                                        if (Build.VERSION.SDK_INT <= 23) {
                                            isToSave = new CipherInputStream(encIS, SecurityUtils.createServerDecryptCipher(apiClient, file.getGuid()));
                                            if (encISRes.getResultCode().equals(ResultCode.SUCCESS)) {
                                                apiClient.logDocumentAction(file.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
                                            }
                                        } else {
                                            isToSave = new javax.crypto.CipherInputStream(encIS, SecurityUtils.createServerDecryptCipher(apiClient, file.getGuid()));
                                            if (encISRes.getResultCode().equals(ResultCode.SUCCESS)) {
                                                apiClient.logDocumentAction(file.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
                                            }
                                        }
                                    }
                                } else {
                                    // Non-editable cached files are read as the plain original
                                    // through the disk cache executor.
                                    Request<InputStream> getIsRequest = APIRequestFactory.newOriginalDoc(apiClient.getAccount(), file.getGuid());
                                    getIsRequest.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
                                    Response<InputStream> isRes = getIsRequest.execute(context);
                                    isToSave = isRes.getResult();
                                    if (isRes.getResultCode().equals(ResultCode.SUCCESS)) {
                                        apiClient.logDocumentAction(file.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while preparing a cached file abandons the batch.
                            WDLog.getLog().printStackTrace(e);
                            return null;
                        }
                    } else {
                        try {
                            if(currentVersion) {
                                // The open is logged as soon as the stream is obtained, before any
                                // bytes are copied.
                                isToSave = valnoRoApiManager.getWebOnlyApiClient().downloadOriginalFile(file.getGuid());
                                apiClient.logDocumentAction(file.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
                            }
                            else {
                                // Non-current versions are downloaded by version UUID as ORIGINAL.
                                // versionJson is non-null here because currentVersion is false
                                // only when it was given.
                                isToSave = valnoRoApiManager.getWebOnlyApiClient().downloadSingleDocument(file.getGuid(), versionJson.getVersionUuid(), DownloadTypes.ORIGINAL);
                                apiClient.logDocumentAction(file.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
                            }

                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                            // Only an SDK exception returns at once. The three catches below just
                            // log and leave isToSave as it stands, so a null stream fails in the
                            // copy and the outer catch returns null.
                            return null;

                        } catch (ValnoroServerException e) {
                            WDLog.getLog().printStackTrace(e);

                        } catch (ValnoroNetworkException e) {
                            WDLog.getLog().printStackTrace(e);

                        } catch (ValnoRoAccountException e) {
                            WDLog.getLog().printStackTrace(e);

                        }
                    }

                    try {
                        // Runs for every file except a cached PDF, whose bytes were already
                        // written above.
                        if (!pdfRprocessed) {
                            OutputStream outputStream = SecureStorageUtils.createOutputStream(openWithGood, filePath);
                            long copied = 0;
                            int read = 0;

                            publishProgress(HIDE_FILE_PREPARE);
                            byte[] buffer = new byte[4096];
                            try {
                                while (-1 != (read = isToSave.read(buffer))) {
                                    outputStream.write(buffer, 0, read);
                                    // Uses long arithmetic because copied is long. For example,
                                    // 4096 bytes against an 8192-byte total gives 50.
                                    long progress = (totalCopied + copied) * 100 / totalFilesSize;
                                    int progressInt = (int) progress;
                                    if (progressInt != progressCounter) {
                                        publishProgress(progressInt);
                                        progressCounter = progressInt;
                                    }
                                    copied += read;
                                }

                                totalCopied = (int) (totalCopied + copied);

                                if (i < mFiles.size() - 1) {
                                    publishProgress(SHOW_FILE_PREPARE);
                                }
                            } catch (IOException e) {
                                // A read failure part way through closes the partial file and
                                // abandons the batch.
                                WDLog.getLog().printStackTrace(e);
                                isToSave.close();
                                outputStream.close();
                                return null;
                            }

                            // On a full copy both streams are closed before the path is recorded.
                            isToSave.close();
                            outputStream.close();
                        }

                        // A path is recorded only after its file was fully written, and cached
                        // PDFs reach here too.
                        filesPath.add(filePath);

                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        // Any other failure, such as a null stream or a failed output stream,
                        // drops the batch.
                        return null;
                    }
                }

                // Paths follow mFiles order, so index 0 is the first selected file.
                return filesPath;
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                super.onProgressUpdate(progress);

                // The show marker switches the dialog to the preparing state. Every other value
                // switches it to determinate and shows the total batch size as its message.
                if (0 < progress.length) {
                    if (progress[0]== SHOW_FILE_PREPARE) {
                        mProgressDialog.setMessage(context.getString(R.string.preparing_file_to_send_with_good, currFile.getName()));
                        mProgressDialog.setIndeterminate(true);
                    } else {
                        mProgressDialog.setMax(100);
                        mProgressDialog.setIndeterminate(false);
                        String strSize = CacheStorageUtils.getSizeInString(totalFilesSize);
                        mProgressDialog.setMessage(strSize);
                        // HIDE_FILE_PREPARE maps to 0, and any other value is already a percentage
                        // from 0 to 100.
                        mProgressDialog.setProgress(progress[0]!= HIDE_FILE_PREPARE ? progress[0] : 0);
                    }
                }
            }

            @Override
            protected void onPostExecute(List<String> mFilesPath) {
                super.onPostExecute(mFilesPath);

                // The dialog is dismissed before an error dialog, toast or new activity appears.
                if (null!=mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // Null covers every abort: offline without cache, a failed download or copy, or a
                // cancelled task.
                if (null == mFilesPath) {
                    showCommunicationError();
                    return;
                } else {
                    // After the Cancel button, the written files stay in place but are neither
                    // opened nor sent.
                    if (!isCancelled) {
                        if (!openWithGood) {
                            // The viewer is only given the first path, so in viewer mode a batch
                            // opens just its first file.
                            Intent intent = ContentUtils.getIntentForContentView(context, mFilesPath.get(0));
                            if (null == intent) {
                                // With no intent for the content, a toast is shown instead.
                                Toast.makeText(context, context.getText(R.string.viewer_not_available), Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    // A failure to start the activity is only logged.
                                    context.startActivity(intent);
                                } catch (Exception ex) {
                                    WDLog.getLog().printStackTrace(ex);
                                }
                            }
                        } else {
                            // Every path in the batch is passed along together with the sendToGood
                            // flag.
                            GoodSendMailService.SendService(context, sendToGood, mFilesPath);
                        }
                    }
                }

                // Not reached when mFilesPath is null, because that branch returns above.
                if (openWithListener != null)
                    openWithListener.onOpenWithTaskCompleted();
            }
        }.execute();

    }


    /**
     * Shows serverErrorMessage as both title and message. The empty listener just lets the
     * positive button dismiss the dialog.
     */
    private void showCommunicationError() {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.serverErrorMessage))
                .setMessage(context.getString(R.string.serverErrorMessage))
                .setPositiveButton(context.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .show();
    }


}
