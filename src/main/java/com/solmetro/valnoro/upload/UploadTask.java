package com.solmetro.valnoro.upload;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.AfterUploadActivity;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HandsetViewerActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.ErrorDetail;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.security.SecurityUtils;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateProgress;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CipherInputStream;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ProgressReportingInputStream;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DocumentChunkJson;
import com.valnoro.api.sdk.json.DocumentChunksJson;
import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.SendEmailBulkJson;
import com.valnoro.api.sdk.json.SubmitConflictedVdrJson;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;
import com.valnoro.api.sdk.json.SubmitTransientVersionVdrJson;
import com.valnoro.api.sdk.json.SubmitVersionSdsJson;
import com.valnoro.api.sdk.json.SubmitVersionVdrJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * Represents a single upload task such as a file upload, which could include
 * multiple failed attempts
 */
public class UploadTask implements Runnable,
        Serializable {

    private static final long serialVersionUID = 4368480162181169996L;
    /**
     * Log tag passed to WDLog for every debug and error line written by this task.
     */
    private static final Class TAG = UploadTask.class;
    /**
     * Milliseconds slept per poll while the manager is in the PAUSED state.
     */
    private static final int TIME_TO_WAIT_WHILE_PAUSED = 1000;
    /**
     * Milliseconds slept per poll in waitForConnection and between retries in createNewGuid.
     */
    private static final int TIME_TO_WAIT_FOR_CONNECTION = 1000;
    /**
     * Chunk size of 1048576 bytes (1 MiB), used when the file is 10 MiB or larger.
     */
    private static final int MAX_UPLOAD_PER_CHUNK = 1048576;
    /**
     * Chunk size of 204800 bytes (200 KiB), used when the file is under 10 MiB; a 5 MiB file is
     * therefore sent as 26 chunks.
     */
    private static final int MAX_UPLOAD_PER_CHUNK_SMALL_FILES = 204800;
    /**
     * Serves two limits: sends of one chunk before the chunk loop gives up, and the attempt number
     * above which run() delays before starting.
     */
    private static final int MAX_UPLOADS_FOR_IMMEDIATE_RETRY = 5;
    /**
     * Caps the counted attempts of each submission loop, the generic-error retries in
     * createNewGuid, and the total number of task attempts checked in handleFailures.
     */
    protected static final int MAX_UPLOADS_FOR_TOTAL_RETRY = 15;
    /**
     * Minimum gap in milliseconds between a failure and the next attempt once attempt exceeds
     * MAX_UPLOADS_FOR_IMMEDIATE_RETRY.
     */
    private static final int WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS = 60000;
    /**
     * Can be replaced by setDocument and have its guid changed by setDocumentGuid; both also tell
     * the manager about the guid change.
     */
    private FolderOrDocument document;
    private String fileLocation;
    /**
     * Running total fed by updateProgress and compared against totalBytes for percentages.
     */
    private Long bytesUploaded = 0l;
    /**
     * File size taken once in the constructor; chunk size selection and progress are based on it.
     */
    private Long totalBytes;
    /**
     * Shared by the upload-complete loop and the submission loop, and reset to 0 between them so
     * each gets its own MAX_UPLOADS_FOR_TOTAL_RETRY budget.
     */
    private int submitAttempt = 0;
    /**
     * Byte offset sent as the "start" field of each chunk; it advances after an accepted chunk or
     * jumps to the end of the server's last known chunk after a network error.
     */
    private long currentUploadPosition = 0;
    /**
     * True when the document has no room or room "0"; selects the exchange endpoints and the
     * exchange submission path instead of the workspace ones.
     */
    private boolean isExchange = false;
    /**
     * Key handed to SecurityUtils.createDTGDecryptCipher when the upload target is one of the
     * encrypted targets.
     */
    private String key;

    private UploadManager uploadManager;
    /**
     * Used as the Context for system services, strings, notifications and API managers, so the
     * task depends on it throughout run().
     */
    private AppCompatActivity startingActivity;

    /**
     * Set by cancelUpload; isUploadCancelled also reports the manager-wide CANCELLED state.
     */
    private boolean uploadCancelled = false;
    /**
     * When set, waitForConnection ignores the data-transfer restriction; it is copied into retry
     * tasks.
     */
    private boolean uploadForced = false;
    /**
     * Server guid that replaced a "wd-" placeholder guid during run(); exposed through
     * getNewTaskId.
     */
    private String mNewTaskId = null;
    /**
     * Set when the target document is locked by another user (or error 13350 is returned), which
     * forces a new document under a conflicted name.
     */
    private boolean mOriginalFileLocked = false;

    /**
     * Attempt counter for this upload: createTaskForRetry adds one, and handleFailures subtracts
     * one when the failure is not counted.
     */
    private Integer attempt;
    /**
     * Guid under which the chunks are uploaded; for new files it equals the document guid, for
     * updates it is a freshly generated content guid.
     */
    private String fileToUploadGuid;
    /**
     * Read by the manager through getTaskStatus; setTaskStatus refreshes the notification only
     * when it changes.
     */
    private TaskStatus taskStatus = TaskStatus.UPLOADING;
    private boolean taskSuccess = false;
    /**
     * Set only at the end of handleFailures; cleared for the emoji filename case after error 125.
     */
    private boolean shouldRetry = false;
    /**
     * Time of the last counted failure, used by run() to compute the back-off delay on the next
     * attempt.
     */
    private Date lastAttemptTime = null;
    private boolean hasConflictedNotification = false;
    private UploadManager.UploadTarget uploadTarget;
    private boolean afterUploadDeleteSourceFile;
    private SubmitDocumentSdsJson sendJson;
    /**
     * When true, uploadChunk sends nothing; run() derives it after the chunks and it is carried
     * into retry tasks, so a retry that only needs to resubmit skips the transfer.
     */
    private boolean uploadedSuccessfully;
    private boolean isCmisDoc;
    private boolean notifyRecipients;
    private String notifySubject;
    private String notifyMessage;

    /*
        mFilePackInfo - groups the files that are uploaded together as one pack
     */
    private UploadManager.FilePackInfo mFilePackInfo;

    /**
     * Reports whether this task already posted the conflict notification that opens
     * AfterUploadActivity.
     */
    public boolean hasConflictedNotification() {
        return hasConflictedNotification;
    }

    public void setConflictedNotification(boolean hasConflictedNotification) {
        this.hasConflictedNotification = hasConflictedNotification;
    }

    public UploadTask(FolderOrDocument document, String fileLocation,
            AppCompatActivity startingActivity, String key, UploadManager manager, Integer attempt,
            UploadManager.UploadTarget uploadTarget, boolean afterUploadDeleteSourceFile,
            SubmitDocumentSdsJson sendJson, boolean uploadedSuccessfully, boolean notifyRecipients,
            String notifySubject, String notifyMessage, UploadManager.FilePackInfo filePackInfo) {
        this.document = document;
        this.fileLocation = fileLocation;
        this.startingActivity = startingActivity;
        mFilePackInfo = filePackInfo;
        debugMessage(true, "fileLocation : " + fileLocation);
        if (fileLocation.startsWith("gd://")) {
            debugMessage(true, "fileLocation 0 : " + fileLocation);
            totalBytes = new File(fileLocation.substring(5)).length();
        } else {
            debugMessage(true, "fileLocation 01 : " + fileLocation);
            totalBytes = new java.io.File(fileLocation).length();
        }
        debugMessage(true, "fileLocation totalBytes : " + totalBytes.toString());
        this.key = key;
        this.uploadManager = manager;
        this.attempt = attempt;
        this.uploadTarget = uploadTarget;
        this.afterUploadDeleteSourceFile = afterUploadDeleteSourceFile;
        this.sendJson = sendJson;
        this.uploadedSuccessfully = uploadedSuccessfully;
        // Evaluated once here; decides between CMIS-style transient submissions and ordinary
        // version submissions in every later step.
        isCmisDoc = ValnoroSdkCmis.isWorkspaceCmis(document.getRoom());
        this.notifyRecipients = notifyRecipients;
        this.notifySubject = notifySubject;
        this.notifyMessage = notifyMessage;
        // Null room and room "0" both count as the exchange area.
        isExchange =
                (document.getRoom() == null || document.getRoom().equals("0")) ? true : false;
    }

    /**
     * Builds the next attempt with the same document object, target and flags and attempt
     * increased by one. The new task starts with zero progress and offset, and is not cancelled
     * even if this task was. Guid changes already applied to the shared document carry over.
     */
    UploadTask createTaskForRetry() {
        UploadTask retry =
                new UploadTask(document, fileLocation, startingActivity, key, uploadManager,
                        attempt + 1, uploadTarget, afterUploadDeleteSourceFile,
                        sendJson, uploadedSuccessfully, notifyRecipients, notifySubject,
                        notifyMessage, mFilePackInfo);
        // Passing the failure time on lets run() of the new task apply the
        // WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS delay.
        retry.setLastAttemptTime(lastAttemptTime);
        if (uploadForced) {
            retry.forceUpload();
        }
        return retry;
    }

    /**
     * Runs one attempt end to end: wait and back off, resolve guids, send chunks, confirm
     * completion, submit, resolve conflicts, notify, and finally record usage and mark DONE. Every
     * exit path, including early returns, passes through the outer finally block.
     */
    @Override
    public void run() {

        // Clears any failed notification left for this document by an earlier attempt before the
        // progress notification is refreshed.
        removeNotificationForFile();
        uploadManager.updateNotification();
        waitForConnection();

        // Back-off for late attempts. With attempt 6 and a failure 20 000 ms ago, it sleeps 40 000
        // ms; with no recorded failure time, the elapsed time counts as 0 and the full 60 000 ms
        // is slept.
        if (attempt > MAX_UPLOADS_FOR_IMMEDIATE_RETRY) {
            long timeSinceLastFailure =
                    (lastAttemptTime == null) ? 0
                            : new Date().getTime() - lastAttemptTime.getTime();
            if (timeSinceLastFailure <= WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS) {
                try {
                    debugMessage(true, document.getGuid() + "; wait before retry");
                    Thread.sleep(WAIT_TIME_AFTER_MAX_UPLOAD_ATTEMPTS - timeSinceLastFailure);
                } catch (InterruptedException e) {
                }
            }
        }

        // A cancel during the wait ends the attempt without touching the server.
        if (isUploadCancelled()) {
            setTaskStatus(TaskStatus.DONE);
            return;
        }

        // The outer try/finally guarantees the last-usage update and the DONE status even after a
        // return or an exception inside.
        try {

            try {
                Context appContext = startingActivity.getApplicationContext();
                Account account = ValnoRoAccountManager.getActiveAccount(appContext);
                String originalFileName = document.getFilename();
                // Takes the last path segment as the upload name. "/cache/report.pdf" gives
                // "report.pdf"; a segment with no dot ("blob") or a leading dot (".tmp") falls
                // back to the document's original filename.
                String uploadFileName = fileLocation.substring(fileLocation.lastIndexOf("/") + 1);
                uploadFileName =
                        (uploadFileName == null || uploadFileName.length() <= 0 || uploadFileName.indexOf(
                                ".") <= 0) ? originalFileName : uploadFileName;
                // A guid starting with "wd-" is local only, so a server guid is created and mapped
                // to it before anything is uploaded.
                if (document.getGuid().startsWith("wd-")) {
                    String newGuid = createNewGuid(appContext, document.getRoom());
                    setDocumentGuid(newGuid);
                    mNewTaskId = newGuid;
                }

                // A new file uploads its bytes under the document guid itself; an update needs a
                // separate content guid that submitDocument later attaches as a version.
                fileToUploadGuid = isUploadNewFile() ? document.getGuid() :
                        createNewGuid(appContext, document.getRoom());
                // Guid used to query and submit the existing document; for non-IManage CMIS
                // workspaces it becomes a transient guid built from the full path.
                String guidForVersionSubmission = document.getGuid();
                if (isCmisDoc) {
                    // The full path is prefixed with the workspace's external id unless it already
                    // starts with it, so the transient guid always sees the same form of path.
                    String fullPath = document.getFullPath().startsWith(
                            ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier()
                                    .getExternalId()) ? document.getFullPath() :
                            ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier()
                                    .getExternalId() + document.getFullPath();
                    if (!IManageUtil.isImanage(document.getRoom())) {
                        guidForVersionSubmission = ValnoroSdkCmis.getTransientGuid(fullPath,
                                ValnoroSdkCmis.getWorkspaceCmisGuid(document.getRoom()));
                    }
                }
                InputStream inputStream = null;
                // Encrypted targets are decrypted on the fly while reading. Above SDK 23 the
                // javax.crypto stream is used, otherwise the app's own CipherInputStream, and both
                // are created with the same key-derived cipher.
                if (isUploadEncryptedFile()) {
                    if (Build.VERSION.SDK_INT > 23) {
                        inputStream = new javax.crypto.CipherInputStream(getInputStreamForFileToUpload(), SecurityUtils.createDTGDecryptCipher(key));
                    } else {
                        inputStream = new CipherInputStream(getInputStreamForFileToUpload(), SecurityUtils.createDTGDecryptCipher(key));
                    }
                } else {
                    inputStream = getInputStreamForFileToUpload();
                }

                debugMessage(true, "fileLocation 7 : " + inputStream);
                InputStream inputStreamForFileToUpload = inputStream;

                // Holds the response of the last chunk sent; after the loop its error message
                // decides whether the file is submitted at all.
                Response<String> uploadChunkResponse = new Response<>(null);

                // currentUploadPosition is 0 for a fresh task, so this adds nothing but pushes an
                // initial progress state to the notification.
                updateProgress(currentUploadPosition);

                // packet is kept across iterations so a failed chunk can be resent without
                // rereading the stream.
                byte[] packet = null;
                int bytesRead = 0;
                int nChunkTries = 0;

                // upload next chunk while data remains to upload
                try {
                // The condition is checked only between iterations; the loop actually ends through
                // a break on end of stream, after too many tries, or through a return.
                while (bytesRead >= 0) {

                    // Polls once per second while the manager is paused; cancellation ends the
                    // wait.
                    while (uploadManager.getUploadState() ==
                            UploadManager.UploadState.PAUSED && !isUploadCancelled()) {
                        debugMessage(false, document.getGuid() + "; wait for paused");
                        try {
                            Thread.sleep(TIME_TO_WAIT_WHILE_PAUSED);
                        } catch (InterruptedException e) {
                        }
                    }

                    // Checked again after waitForConnection because that wait can block for a long
                    // time.
                    if (cleanUpIfCancelled(inputStreamForFileToUpload)) {
                        setTaskStatus(TaskStatus.DONE);
                        return;
                    }

                    WDLog.getLog().error(UploadTask.class, "---- 111111 bytesRead: "+bytesRead);
                    waitForConnection();

                    WDLog.getLog().error(UploadTask.class, "---- 2222");
                    if (cleanUpIfCancelled(inputStreamForFileToUpload)) {
                        setTaskStatus(TaskStatus.DONE);
                        return;
                    }

                    // nChunkTries greater than 0 means the previous send of this packet failed, so
                    // the same bytes are resent at the same offset.
                    if (nChunkTries == 0) {
                        // read data only if we did not tried to send that data

                        WDLog.getLog().error(UploadTask.class, "---- nChunkTries " +nChunkTries);
                        // The choice depends on the whole file size, not on what remains: a 12 MiB
                        // file uses 1 MiB chunks to the end.
                        int bytesToRead = totalBytes < 10 * 1024 * 1024 ?
                                MAX_UPLOAD_PER_CHUNK_SMALL_FILES : MAX_UPLOAD_PER_CHUNK;
                        packet = new byte[bytesToRead];

                        bytesRead = inputStreamForFileToUpload.read(packet);

                        WDLog.getLog().error(UploadTask.class, "---- bytesRead "+bytesRead);
                        if (inputStreamForFileToUpload instanceof CipherInputStream ||
                                inputStreamForFileToUpload instanceof javax.crypto.CipherInputStream) {
                            // a cipher stream may return fewer bytes than requested,
                            // keep reading until the chunk is full or the stream ends
                            if (bytesRead < bytesToRead && bytesRead > 0) {
                                // Reads are appended until the buffer reaches bytesToRead or the
                                // stream ends. With bytesToRead 204800 and reads of 8192 bytes, 25
                                // reads fill it exactly; since whole reads are appended, a chunk
                                // can come out slightly longer than bytesToRead.
                                byte[] buffer = ArrayUtils.subarray(packet, 0, bytesRead);
                                bytesRead = inputStreamForFileToUpload.read(packet);
                                while (buffer.length < bytesToRead && bytesRead > 0) {
                                    byte[] subarray = ArrayUtils.subarray(packet, 0, bytesRead);
                                    buffer = ArrayUtils.addAll(buffer, subarray);
                                    if (buffer.length < bytesToRead) {
                                        bytesRead = inputStreamForFileToUpload.read(packet);
                                    }
                                }
                                debugMessage(true, "fileLocation 8 bytesRead : " + bytesRead);

                                // The assembled length replaces the last read count so the offset
                                // and progress advance by the whole chunk.
                                bytesRead = buffer.length;
                                packet = buffer;
                            }
                        }

                        WDLog.getLog().error(UploadTask.class, "---- bytesRead3 "+bytesRead);

                        // A read of 0 or less ends the transfer. A short read is trimmed so only
                        // real data is sent; a final read of 1500 bytes yields a 1500-byte array.
                        if (bytesRead <= 0) {
                            break;
                        } else if (bytesRead != packet.length) {
                            // copy array if not all bytes read
                            byte[] subset = new byte[bytesRead];
                            System.arraycopy(packet, 0, subset, 0, bytesRead);
                            packet = subset;
                        }
                    }

                    WDLog.getLog().error(UploadTask.class, "---- bytesRead ended ");

                    // Uploads the chunk
                    uploadChunkResponse =
                            uploadChunk(appContext, account, originalFileName, uploadFileName,
                                    new ByteArrayInputStream(packet), currentUploadPosition);


                    // Turns the first error detail of the chunk response into an exception so
                    // codes 125 and 103 can be handled before the general success and retry logic.
                    ValnoroSDKException wsExeption = null;
                    if (uploadChunkResponse != null && uploadChunkResponse.getErrorMessage() != null && uploadChunkResponse.getErrorMessage().getMessages() != null && !uploadChunkResponse.getErrorMessage().getMessages().isEmpty()){
                        ErrorDetail errorDetail = uploadChunkResponse.getErrorMessage().getMessages().get(0);
                        wsExeption = new ValnoroSDKException(errorDetail.getAction(), errorDetail.getText(), errorDetail.getCode());
                    }

                    // For code 125 a filename with emoji fails the task and blocks a retry;
                    // otherwise the chunk is counted as accepted and the loop moves on to the next
                    // one.
                    if(wsExeption != null && wsExeption.getErrorCode() == 125)
                        if (ValnoroUtils.containsEmoji(originalFileName)){
                            handleFailures(wsExeption);
                            shouldRetry = false;
                            return;
                        } else {
                            updateProgress(bytesRead);
                            currentUploadPosition += bytesRead;
                            nChunkTries = 0;
                            continue;
                        }
                    else if(wsExeption != null && wsExeption.getErrorCode() == 103) {
                        // handleFailures shows the filename error notification for 103 and returns
                        // before setting shouldRetry.
                        handleFailures(wsExeption);
                        return;
                    }


                    // Counts sends of the current packet; a successful send resets it so the next
                    // iteration reads new data.
                    nChunkTries++;
                    // A chunk counts as accepted only with no error message and a SUCCESS result;
                    // only then do progress and offset move forward.
                    if (uploadChunkResponse.getErrorMessage() == null
                            && uploadChunkResponse.getResultCode() == ResultCode.SUCCESS) {
                        updateProgress(bytesRead);
                        currentUploadPosition += bytesRead;
                        nChunkTries = 0;
                    } else if (uploadChunkResponse.getResultCode() == ResultCode.NETWORK_ERROR) {
                        // After a network error the server is asked which chunks it holds. If its
                        // last chunk ends past the local offset (start 204800 plus size 204800
                        // gives 409600, which is more than a local offset of 204800), the offset
                        // jumps to 409600 and the chunk counts as sent; otherwise the same packet
                        // is resent.
                        waitForConnection();
                        while (true) {
                            try {
                                ValnoRoApiManager apiManager =
                                        ValnoRoComponentManager.getValnoRoApiManager(
                                                startingActivity, account);
                                DocumentChunksJson documentChunksJson =
                                        apiManager.getWebOnlyApiClient()
                                                .getDocumentChunksStatus(document.getGuid());
                                if (documentChunksJson != null && documentChunksJson.getChunks() != null &&
                                        !documentChunksJson.getChunks().isEmpty()) {
                                    DocumentChunkJson chunkJson =
                                            documentChunksJson.getChunks()
                                                    .get(documentChunksJson.getChunks().size() - 1);
                                    long start = chunkJson.getStart() + chunkJson.getSize();
                                    if (currentUploadPosition < start) {
                                        // the server already has this chunk, continue with the next one
                                        currentUploadPosition = start;
                                        nChunkTries = 0;
                                        break;
                                    }
                                }
                                break;
                            } catch (ValnoroSDKException e) {
                                // Code 1000000 repeats the status query after waiting for the
                                // connection; any other code goes up to the outer catch and into
                                // handleFailures.
                                if (e.getErrorCode() == 1000000) {
                                    waitForConnection();
                                } else {
                                    throw e;
                                }
                            }
                        }
                    }

                    // Reading the code throws when there is no error message; the catch lets a
                    // successful response pass through unchanged.
                    try {
                        int errorCode =
                                uploadChunkResponse.getErrorMessage().getMessages()
                                        .get(0).getCode();
                        WDLog.getLog().debug(TAG, "uploadChunk error: " + errorCode);

                        // Codes 352, 351 and 354 are not retried chunk by chunk: the counter jumps
                        // to the limit so the loop ends at once.
                        if (errorCode == 352 ||
                                errorCode == 351
                                || errorCode == 354) {
                            nChunkTries = MAX_UPLOADS_FOR_IMMEDIATE_RETRY;
                        }
                    } catch (Exception e) {
                        // ignore
                    }

                    // After MAX_UPLOADS_FOR_IMMEDIATE_RETRY sends the loop stops. The failing
                    // response remains, so submission is skipped and handleFailures runs.
                    if (nChunkTries == MAX_UPLOADS_FOR_IMMEDIATE_RETRY) break;
                }
                } finally {
                    // Closes the stream on every exit from the loop, including returns; on
                    // cancellation it was already closed by cleanUpIfCancelled.
                    inputStreamForFileToUpload.close();
                }

                SubmitIfNewJson submissionResult = null;
                // set when the submission ran into an existing or changed document
                boolean conflictDetected = false;

                // Submission is attempted only when the last chunk response carried no error
                // message.
                if (uploadChunkResponse.getErrorMessage() == null) {

                    ValnoRoApiManager apiManager =
                            ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                                    account);
                    BulkOperationResultJson bulkResult = null;
                    // Confirms the upload until the bulk result reports full success. A
                    // communication error waits and jumps to the loop condition without counting
                    // an attempt, other errors are counted, and error 104 fails the task. After
                    // MAX_UPLOADS_FOR_TOTAL_RETRY counted attempts the loop stops and the flow
                    // continues.
                    do {

                        if (submitAttempt >= MAX_UPLOADS_FOR_TOTAL_RETRY) {
                            break;
                        }

                        if (isUploadCancelled()) break;

                        try {
                            if (isExchange) {
                                bulkResult =
                                        apiManager.getWebOnlyApiClient()
                                                .documentUploadComplete(fileToUploadGuid);
                            } else {
                                bulkResult =
                                        apiManager.getWebOnlyApiClient()
                                                .documentUploadComplete(fileToUploadGuid,
                                                        document.getRoom());
                            }
                        } catch (ValnoroSDKCommunicationErrorException e) {
                            waitForConnection();
                            continue;
                        } catch (ValnoroSDKException e) {
                            if (e.getErrorCode() == 104)
                            {
                                handleFailures(e);
                                return;
                            }
                            debugMessage(false, document.getGuid() + "; submitAttempt: " +
                                    submitAttempt + "; error: " + e.getErrorCode());
                        }

                        submitAttempt++;

                    } while (bulkResult == null || !bulkResult.isFullSuccess());

                    // Resets the counter so the submission loop below gets a full budget of
                    // attempts.
                    submitAttempt = 0;

                    // A retry task created later receives this value and skips the chunk transfer.
                    // It is set when the lower-cased result contains guidForVersionSubmission or
                    // starts with "success".
                    if (!uploadedSuccessfully) {
                        // derive the flag from the upload response
                        uploadedSuccessfully = uploadChunkResponse.getResult() != null && (
                                uploadChunkResponse.getResult().toLowerCase().contains(guidForVersionSubmission) ||
                                        uploadChunkResponse.getResult().toLowerCase().startsWith("success"));
                    }

                    // Each task of a pack records its content guid. Tasks that finish while the
                    // count is still below the pack total end here as DONE without submitting.
                    // With a pack of 3, the first two return here and the third goes on to submit.
                    if (mFilePackInfo != null){
                        synchronized (mFilePackInfo){
                            mFilePackInfo.getFileGuids().add(fileToUploadGuid);
                            // only the last uploaded file of a pack goes on to the submission
                            if(mFilePackInfo.getPackTotalFiles() > mFilePackInfo.getFileGuids().size()){
                                setTaskStatus(TaskStatus.DONE);
                                return;
                            }
                        }
                    }

                    // document info is not requested for iManage workspaces
                    FolderOrDocument docInfo = null;
                    // When the document is locked and the lock address is not a prefix of the
                    // account name (case-insensitive), the upload is diverted to a new document
                    // under a conflicted name, keyed by the content guid.
                    docInfo = IManageUtil.isImanage(document.getRoom()) ? docInfo : getDocInfo(appContext, account, guidForVersionSubmission);
                    if (docInfo != null && (((WDFile) docInfo).getLockingUserAddress() != null) && !account.name.toLowerCase().startsWith(
                                    ((WDFile) docInfo).getLockingUserAddress().toLowerCase())) {
                        mOriginalFileLocked = true;
                        String newCandidatueName =
                                AfterUploadActivity.getConflictedName(startingActivity, account, originalFileName);
                        ((WDFile) document).getDocumentJson().setFilename(newCandidatueName);
                        setDocumentGuid(fileToUploadGuid);
                    }

                    // Submission loop: new documents, locked originals and version updates are
                    // handled here until taskSuccess is set, a break occurs, or handleFailures
                    // ends the run.
                    do {

                        try {

                            if (submitAttempt >= MAX_UPLOADS_FOR_TOTAL_RETRY) {
                                break;
                            }

                            if (isUploadCancelled()) break;

                            // Exchange uploads are sent once with no retry in this loop; on
                            // success the document is replaced by the server's view of it.
                            if (isUploadNewFile() || mOriginalFileLocked) {
                                if (isExchange) {
                                    taskSuccess = submitNewDocumentForSend() != null;
                                    if (taskSuccess) {
                                        docInfo = getDocInfo(appContext, account, guidForVersionSubmission);
                                        setDocument(docInfo);
                                    }
                                    break;
                                }

                                submissionResult = submitNewDocumentToWorkspace(null, null);
                                // A null result means nothing was submitted; taskSuccess stays
                                // false and the failure path below runs.
                                if (submissionResult == null) break;
                                if (submissionResult.getDocument() != null) {
                                    taskSuccess = submissionResult.getDocument().getGuid() != null;

                                    docInfo = getDocInfo(appContext, account, submissionResult.getDocument().getGuid());
                                    setDocument(docInfo);

                                    break;
                                }
                                if (submissionResult.getExistingDocument() != null) {
                                    // a document with the same name already exists
                                    taskSuccess = true;
                                    conflictDetected = true;
                                }
                                break;
                            } else {
                                // update of an existing file: get the current document info first
                                int verifyAttempts = 0;
                                boolean docInfoReceived = false;
                                // Up to 5 attempts; an exception or a null result counts as one
                                // attempt.
                                while (!docInfoReceived && verifyAttempts < 5) {
                                    try{
                                        verifyAttempts++;
                                        docInfo = getDocInfo(appContext, account, guidForVersionSubmission);
                                        docInfoReceived = docInfo != null;
                                    }catch (Exception ex) {
                                        WDLog.getLog().printStackTrace(ex);
                                    }
                                }
                                if (!docInfoReceived) {
                                    // no document info received, fall back to the local document
                                    docInfo = document;
                                }
                                // the version check is skipped for CMIS workspaces
                                boolean switchToUpdateExisting = !isCmisDoc && !docInfo.getDocumentCurrentVersion().getCurrentVersionUuid().equals(
                                        document.getDocumentCurrentVersion().getCurrentVersionUuid());
                                // When the server's current version uuid differs from the local
                                // one, someone else changed the document. Example: local version
                                // uuid A, server B gives a conflict; equal uuids submit the
                                // version. CMIS workspaces always submit.
                                if (isCmisDoc || !switchToUpdateExisting) {

                                    // verification passed, submit document
                                    taskSuccess = submitDocument(null) != null;

                                    // refresh document info for CMIS
                                    if (isCmisDoc) {
                                        getDocInfo(appContext, account, guidForVersionSubmission);
                                    }
                                    break;
                                }
                                // the server has another version, switch to the server's document
                                setDocument(docInfo);
                                // Marks the task as finished with a conflict, so the loop ends and
                                // conflict handling below applies the user's decision or asks for
                                // one.
                                taskSuccess = true;
                                conflictDetected = true;
                            }
                        } catch (ValnoroSDKException e) {
                            if (e.getErrorCode() == 343) {
                                // upload complete still in progress, sleep a bit and try again
                                debugMessage(true, document.getGuid() + "; wait for upload completion");
                                // Each wait counts as an attempt, so at most
                                // MAX_UPLOADS_FOR_TOTAL_RETRY waits of 10 seconds happen before
                                // the loop stops.
                                Thread.sleep(10000);
                                submitAttempt++;
                                continue;
                            }

                            if (e.getErrorCode() == 13350) {
                                // the original document is locked; the upload is finished
                                taskSuccess = true;
                                mOriginalFileLocked = true;
                                conflictDetected = true;
                                submitAttempt = MAX_UPLOADS_FOR_TOTAL_RETRY + 1;
                                break;
                            }

                            // Any other SDK error ends this attempt through handleFailures, which
                            // may mark it for retry.
                            handleFailures(e);
                            return;
                        }

                    } while (!taskSuccess);
                }

                // Failure path: the error of the last chunk response, if any, supplies the code;
                // without one handleFailures receives null and treats the code as -1.
                if (!taskSuccess) {
                    ValnoroSDKException responseException = null;
                    if (uploadChunkResponse != null && uploadChunkResponse.getErrorMessage() != null && uploadChunkResponse.getErrorMessage().getMessages() != null && !uploadChunkResponse.getErrorMessage().getMessages().isEmpty()) {
                        ErrorDetail errorDetail = uploadChunkResponse.getErrorMessage().getMessages().get(0);
                        responseException = new ValnoroSDKException(errorDetail.getAction(), errorDetail.getText(), errorDetail.getCode());
                    }
                    handleFailures(responseException);
                    return;
                }

                // Conflict decision stored on the document; NON means no decision exists yet and
                // the user is asked through a notification.
                FolderOrDocument.UploadConflictedDesision uploadDesision =
                        document.getUploadConflictedDesision();

                // Without a conflict, a cached copy of the document is refreshed, for its room
                // when it has one, otherwise in full.
                if (!conflictDetected) {
                    // no conflict: refresh the cache if the document is cached
                    uploadManager.notifyActivityHandler();
                    if (document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                        BackgroundUpdateManager backgroundUpdateManager =
                                BackgroundUpdateManager.getBackgroundUpdateManager(startingActivity, account, null);
                        if (document.getRoom() != null) {
                            backgroundUpdateManager.cacheNow(document.getRoom());
                        } else {
                            backgroundUpdateManager.cacheNow();
                        }
                    }
                } else if (uploadDesision == FolderOrDocument.UploadConflictedDesision.UPDATE_THE_FILE) {

                    // Overwrite choice for a new upload: submitting again with overwriteDuplicates
                    // true makes submitNewDocumentToWorkspace adopt the existing document's guid
                    // and submit the upload as its version.
                    if (uploadTarget != null &&
                            (isUploadNewFile())) {
                        submissionResult =
                                submitNewDocumentToWorkspace(null, true);
                        String existingDocumentGuid = submissionResult.getExistingDocument().getDocumentGuid();
                        setDocument(getDocInfo(appContext, account,
                                isCmisDoc ? document.getGuid() : existingDocumentGuid));
                    }

                } else if (uploadDesision ==
                        FolderOrDocument.UploadConflictedDesision.KEEP_BOATH || mOriginalFileLocked) {

                    // Keep-both, or a locked original: the upload is submitted as a new document
                    // under a conflicted name produced by AfterUploadActivity.
                    String newCandidatueName =
                            AfterUploadActivity.getConflictedName(startingActivity, account, originalFileName);

                    if (uploadTarget != null &&
                            (isUploadNewFile() || mOriginalFileLocked)) {

                        if (mOriginalFileLocked)
                            ((WDFile) document).getDocumentJson().setFilename(newCandidatueName);


                        // With a suggested name and no overwrite, submitNewDocumentToWorkspace
                        // resubmits under the server's suggested name when the name is taken.
                        submissionResult =
                                submitNewDocumentToWorkspace(newCandidatueName, false);
                        // Errors while refreshing the document here are only printed; the upload
                        // itself already counts as done.
                        try {
                            setDocument(getDocInfo(appContext, account,
                                    submissionResult.getExistingDocument() != null ?
                                            submissionResult.getExistingDocument().getDocumentGuid() :
                                            submissionResult.getDocument().getGuid()));
                            uploadManager.notifyActivityHandler();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

                // A conflict with no decision replaces the progress notification with one that
                // opens AfterUploadActivity, carrying the document guid, upload name, target and
                // account.
                if (conflictDetected && uploadDesision ==
                        FolderOrDocument.UploadConflictedDesision.NON) {
                    uploadManager.removeNotification(true);
                    removeNotificationForFile();

                    // notification that lets the user decide how to resolve the conflict
                    hasConflictedNotification = true;

                    Intent notificationIntent =
                            new Intent(startingActivity, AfterUploadActivity.class);
                    notificationIntent.putExtra("documentId", guidForVersionSubmission);
                    notificationIntent.putExtra("documentName", uploadFileName);
                    notificationIntent.putExtra("uploadTarget", uploadTarget);
                    notificationIntent.putExtra("activeAccount", account);
                    // SINGLE_TOP reuses an AfterUploadActivity already at the top of its task
                    // instead of stacking another one.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(startingActivity, 0,
                                    notificationIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    String notificationMessage =
                            startingActivity.getString(R.string.so_new_version_exists);
                    // Uses the same channel id as the failure notifications in
                    // showFailedNotificationForFile.
                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(startingActivity,
                                    "blackberry_workspaces");

                    notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                            .setContentIntent(pendingIntent)
                            .setContentText(notificationMessage)
                            .setContentTitle(uploadFileName)
                            .setTicker(notificationMessage)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(
                                    notificationMessage))
                            .setAutoCancel(true)
                            .setOngoing(false);
                    Notification notification = notificationBuilder.build();

                    // FLAG_NO_CLEAR keeps the notification through a clear-all; FLAG_AUTO_CANCEL
                    // still removes it when it is tapped.
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;

                    NotificationManager notificationManager =
                            (NotificationManager) startingActivity.getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    // Keyed by the content guid's hash, so a later conflict for the same content
                    // replaces it.
                    notificationManager.notify(fileToUploadGuid.hashCode(), notification);
                }

                // run() executes off the main thread, so the toast is posted to the main looper,
                // which Toast needs in order to show.
                if (mOriginalFileLocked) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(startingActivity,
                                        startingActivity.getString(R.string.file_lock_conflict),
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                // The source is deleted only when its path contains the app package name, which
                // limits deletion to copies inside the app's own storage.
                if (afterUploadDeleteSourceFile && fileLocation.contains(
                        startingActivity.getApplicationContext().getPackageName())) {
                    new java.io.File(fileLocation).delete();
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                handleFailures((e instanceof ValnoroSDKException) ? (ValnoroSDKException) e : null);
            }
        } finally {
            // Usage is recorded even for failed or cancelled attempts; errors are swallowed so the
            // task still reaches DONE. A full path such as "/a/b.doc" (last "/" at index 2) passes
            // the parent folder id; "/b.doc" passes null.
            try {
                Integer folderId =
                        document.getFullPath() != null && document.getFullPath().lastIndexOf("/") > 1 ?
                                document.getParentFolderId() : null;
                String roomId = document.getRoom();
                String cmisFolder = null;
                // For CMIS or room-less documents a folder path is sent instead; "/x/y/b.doc" with
                // filename "b.doc" is trimmed to "/x/y".
                if (ValnoroSdkCmis.isWorkspaceCmis(document.getRoom()) ||
                        document.getRoom() == null) {
                    // get relative path to the document
                    cmisFolder = document.getCmisFolder();
                    if (cmisFolder.endsWith(document.getFilename())) {
                        // the folder path ends with the document name, trim it
                        cmisFolder = cmisFolder.substring(0, cmisFolder.lastIndexOf("/"));
                    }
                    // convert the CMIS workspace guid back to its id
                    roomId = ValnoroSdkCmis.getWorkspaceCmisId(document.getRoom());
                }

                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(),
                        document.getGuid(), roomId, folderId, cmisFolder);
            } catch (Exception e) {
                // ignore
            }
            // DONE is set on every exit path, so the manager can collect the task whatever the
            // outcome.
            setTaskStatus(TaskStatus.DONE);
        }
    }

    /**
     * Called at loop checkpoints: on cancellation it closes the stream and removes a decrypted
     * copy of an existing-file update kept in app storage, then returns true so the caller ends
     * the run.
     */
    private boolean cleanUpIfCancelled(InputStream inputStream) throws IOException {
        if (isUploadCancelled()) {
            inputStream.close();
            if (uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC &&
                    fileLocation.contains(
                            startingActivity.getApplicationContext().getPackageName())) {
                new java.io.File(fileLocation).delete();
            }
            return true;
        }
        return false;
    }

    /**
     * Loops until the manager returns a non-empty guid. Communication errors wait for the
     * connection, error 351 is rethrown, and other SDK errors retry after a short wait, up to
     * MAX_UPLOADS_FOR_TOTAL_RETRY times before being rethrown.
     */
    private String createNewGuid(Context context, String roomId) throws ValnoroSDKException {
        String guid = null;
        int guidAttempts = 0;
        while (TextUtils.isEmpty(guid)) {
            try {
                guid = uploadManager.generateNewGuid(context, roomId);
            } catch (ValnoroSDKCommunicationErrorException e) {
                waitForConnection();
            } catch (ValnoroSDKException e) {
                // Only generic SDK errors are counted; the 15th one, or any 351, is thrown, while
                // communication errors wait and retry without limit.
                if (e.getErrorCode() == 351 || ++guidAttempts >= MAX_UPLOADS_FOR_TOTAL_RETRY) throw e;
                try {
                    Thread.sleep(TIME_TO_WAIT_FOR_CONNECTION);
                } catch (InterruptedException ie) {
                }
            }
        }
        return guid;
    }

    /**
     * Posts one chunk as a browser-compatible multipart form to the exchange or workspace
     * endpoint, keyed by fileToUploadGuid and offset "start". The fileLocation parameter receives
     * the upload name from run() and shadows the field of the same name. When uploadedSuccessfully
     * is set nothing is sent and an empty Response is returned.
     */
    private Response<String> uploadChunk(Context context, Account account, String fileName,
            String fileLocation, InputStream inputStream, long currentUploadPosition)
            throws IOException {
        Response<String> response = new Response<>(null);

        WDLog.getLog().error(UploadTask.class, "---- uploadChunk currentPosition="+currentUploadPosition);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        if (fileName != null) {
            builder.addBinaryBody("documentName", fileName.getBytes(StandardCharsets.UTF_8));
        }
        // CMIS uploads send the document's filename; other uploads send the upload name taken from
        // the local path.
        builder.addBinaryBody("fileName", isCmisDoc ? fileName.getBytes(StandardCharsets.UTF_8) :
                fileLocation.getBytes(StandardCharsets.UTF_8));
        builder.addTextBody("deviceType",
                ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME));
        // Offset within the file; the server places the chunk by this value, which is what allows
        // chunks to be resent or skipped.
        builder.addTextBody("start", String.valueOf(currentUploadPosition));
        // The data part is wrapped with a reference to this task so bytes can be reported as they
        // are streamed.
        ProgressReportingInputStream
                progressReportingInputStream = new ProgressReportingInputStream(inputStream, this);

        // The part's filename is URL-encoded as UTF-8, so "my file.pdf" becomes "my+file.pdf".
        builder.addBinaryBody("data", progressReportingInputStream,
                ContentType.APPLICATION_OCTET_STREAM,
                URLEncoder.encode(fileLocation, "UTF-8"));

        // Extra form field sent only for updates of an existing file.
        if (isUploadExistingFile()) {
            builder.addTextBody("Upload", "Submit Query");
        }

        if (!uploadedSuccessfully) {
            response = isExchange ?
                    APIRequestFactory.uploadFileToExchange(account, fileToUploadGuid,
                            builder).execute(context) :
                    APIRequestFactory.uploadFileToWorkspace(account, fileToUploadGuid,
                            document.getRoom(), builder, null).execute(context);
        }
        return response;
    }

    /**
     * Opens the local file, either through the secure store (when GDUtils recognizes the path) or
     * as a regular file. Any exception is logged and null is returned instead of thrown.
     */
    public InputStream getInputStreamForFileToUpload() throws IOException {
        debugMessage(true, "fileLocation 2 : "+fileLocation);
        InputStream inputStream = null;
        try{
            if (GDUtils.isGoodFile(fileLocation)) {
                inputStream = new FileInputStream(GDUtils.getGoodFileName(fileLocation));
            } else {
                inputStream = new java.io.FileInputStream(fileLocation);
            }
        }catch (Exception e){
            debugMessage(true, "fileLocation 3 : "+fileLocation+e.toString());
            inputStream = null;
        }
        debugMessage(true, "fileLocation 4 ");
        return inputStream;
    }

    /**
     * Builds the intent opened from the upload notification: the in-app viewer when the network is
     * up and the document can be viewed, otherwise the folder list positioned on the document's
     * folder. Any exception while checking viewability falls back to the folder list.
     */
    Intent generateNotificationIntent(Account activeAccount) throws ValnoroSDKException {

        Intent intent = null;

        boolean canViewInApp = false;

        try {
            canViewInApp = NetworkHelper.isDataNetworkAvailable(startingActivity) &&
                    (document.isViewable() || document.isBeforeConversionOnDemand());
        } catch (Exception e) {
            canViewInApp = false;
        }

        if (canViewInApp) {

            intent = new Intent(startingActivity, HandsetViewerActivity.class);
            intent.putExtra("guid", document.getGuid());
            intent.putExtra("document-name", document.getName());

            // "-2" is the workspace value used for room "0"; in the folder-list branch it selects
            // the sent-items title.
            String room = "-2";
            ValnoRoAPIClient apiClient =
                    ValnoRoAPIClientFactory.getValnoRoApiClient(startingActivity,
                            activeAccount);

            // A failure to load user data is logged and the viewer intent is still returned
            // without it.
            try {
                intent.putExtra("user_detail",
                        ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                                apiClient.getAccount()).getSyncingWebAndUpdateCacheApiClient().getUserData());
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            intent.putExtra("document_detail", document);

            // From Lollipop on, the viewer opens as its own document task, so each file can appear
            // separately in recents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            String documentRoom = document.getRoom();

            // Room "0" updates the exchange count; any other room resets that workspace's count
            // and becomes the workspace extra.
            if ("0".equals(document.getRoom())) {

                ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                        apiClient.getAccount()).getCacheOnlyApiClient().setExchangeFileCount(false, null);
            } else {
                ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                        apiClient.getAccount()).getCacheOnlyApiClient().resetWorkspaceFileCount(documentRoom);
                room = documentRoom;
            }

            // Refreshes counts in a WorkspaceListActivity when it is the foreground activity.
            AppCompatActivity activity = CommonExceptionHandler.getForgroundActivity();
            if (activity != null && activity instanceof WorkspaceListActivity) {
                ((WorkspaceListActivity) activity).updateWorkspaceFileCount(false);
            }

            intent.putExtra("workspace", room);

        } else {
            intent = new Intent(startingActivity, FolderAndDocumentListActivity.class);
            intent.putExtra("force_refresh", true);
            String title = "";
            String workspaceId = "-2";

            String folder = null;
            String selectedFolder = null;
            if (!"0".equals(document.getRoom())) {
                workspaceId = document.getRoom();
            }

            // CMIS folders are made relative to the workspace path, and the title becomes the last
            // folder name. Workspace path "/ws" and folder "/ws/a/b/" give "/a/b/", trimmed to
            // "a/b", title "/b", and finally "b" once the leading slash is stripped below.
            if (isCmisDoc) {
                String folderPath = ValnoroSdkCmis.getWorkspaceCmisPath(workspaceId);
                folder = document.getFolder();
                if (folder.startsWith(folderPath)) {
                    folder = folder.substring(folderPath.length());
                }

                title = ValnoroSdkCmis.getWorkspace(workspaceId).getName();
                String trimmedFolder = folder;
                if (trimmedFolder.startsWith("/")) {
                    trimmedFolder = trimmedFolder.substring(1);
                }

                if (trimmedFolder.endsWith("/")) {
                    trimmedFolder = trimmedFolder.substring(0, trimmedFolder.length() - 1);
                }

                if (folder.length() > 0) {
                    if (trimmedFolder.contains("/")) {
                        title = trimmedFolder.substring(trimmedFolder.lastIndexOf("/"));
                    } else {
                        title = trimmedFolder;
                    }
                }
            } else {
                // Non-CMIS documents address the folder by parent folder id, converted to text.
                folder = String.valueOf(document.getParentFolderId());
            }

            // Exchange documents are titled as sent items; other non-CMIS documents use their
            // folder name.
            if (workspaceId.equals("-2")) {
                title = startingActivity.getString(R.string.sent_items);
            } else if (!isCmisDoc) {
                title = document.getFolder();
            }

            if (title.startsWith("/") || title.startsWith("\\")) {
                title = title.substring(1);
            }
            // An empty title opens the workspace root under the workspace name and leaves
            // selectedFolder null; otherwise the folder is preselected.
            if (title.isEmpty()) {

                title = ValnoroSingleton.getWorkspaceName(workspaceId);
            }else {
                selectedFolder = folder;
            }
            intent.putExtra("workspace", workspaceId);
            intent.putExtra("folder", selectedFolder);
            intent.putExtra("title", title);

            ValnoRoAPIClient apiClient =
                    ValnoRoAPIClientFactory.getValnoRoApiClient(startingActivity,
                            activeAccount);

            // Unlike the viewer branch, an error loading user data here propagates to the caller.
            intent.putExtra("user_detail",
                    ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                            apiClient.getAccount()).getWebOnlyApiClient().getUserData());
        }

        return intent;
    }

    /**
     * Both the plain and the encrypted new-file targets count, so an encrypted target is both
     * "new" or "existing" and "encrypted".
     */
    private boolean isUploadNewFile() {
        return (uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE ||
                uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC);
    }

    private boolean isUploadExistingFile() {
        return (uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE ||
                uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC);
    }

    private boolean isUploadEncryptedFile() {
        return (uploadTarget == UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC ||
                uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC);
    }

    /**
     * Sends the uploaded guids with the prepared sendJson. A null sendJson returns null, which
     * run() treats as failure. Codes 343 and 10200 are rethrown so run() can wait or report them;
     * other errors are logged and yield null.
     */
    private ItemListJson submitNewDocumentForSend() throws ValnoroSDKException {
        if (this.sendJson == null) {
            return null;
        }

        ItemListJson response = null;

        Set<String> docs = new HashSet<>();

        if (mFilePackInfo != null) {
            synchronized (mFilePackInfo) {
                // A pack with more than one recorded guid sends them all together; otherwise only
                // this document's guid is sent.
                if (mFilePackInfo != null && mFilePackInfo.getFileGuids().size() > 1) {
                    // send all files of the pack together
                    docs.addAll(mFilePackInfo.getFileGuids());

                } else {
                    docs.add(document.getGuid());
                }
            }
        } else {
            docs.add(document.getGuid());
        }

        // docs is a HashSet, so a guid listed twice is sent once.
        sendJson.setDocumentGuids(docs);

        ValnoRoApiManager apiManager =
                ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                        ValnoRoAccountManager.getActiveAccount(
                                startingActivity.getApplicationContext()));

        try {
            response = apiManager.getWebOnlyApiClient().submitDocuments(sendJson);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            if (e.getErrorCode() == 343 ||
                    e.getErrorCode() == 10200) {
                throw e;
            }
        }

        return response;
    }

    /**
     * Loads fresh document info through the synced cache client and wraps it as a WDFile. Error
     * 271 is rethrown; other SDK errors are logged and return null, which callers treat as "no
     * info".
     */
    private FolderOrDocument getDocInfo(Context context, Account account, String documentGuid)
            throws ValnoroSDKException {
        FolderOrDocument docInfo = null;
        try {
            ValnoRoApiManager apiManager =
                    ValnoRoComponentManager.getValnoRoApiManager(context, account);
            DocumentJson json = apiManager.getSyncedCacheApiClient()
                    .getDocumentInfo(documentGuid, true, true, true);
            docInfo = new WDFile(json);
        }
        catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            if (e.getErrorCode() == 271) {
                throw e;
            }
        }
        return docInfo;
    }

    /**
     * Ends the attempt and decides whether to retry. A cancelled task gets no notification and no
     * retry. Errors with a specific message return early without retry; unknown codes show a
     * generic notification and fall through to the retry rules. An unreachable server (or code 125
     * without emoji in the name) decrements attempt, so the retry built by createTaskForRetry
     * keeps the same count.
     */
    private void handleFailures(ValnoroSDKException e) {

        setTaskStatus(TaskStatus.DONE);
        if (isUploadCancelled()) {
            return;
        }

        int errorCode = (e != null) ? e.getErrorCode() : -1;
        WDLog.getLog().debug(TAG, "handleFailures error: " + errorCode);

        // Notification is shown only when the server is reachable; code 125 counts here only when
        // the filename contains emoji.
        if (NetworkHelper.isServerReachable(startingActivity) &&
                (errorCode != 125 ||
                ValnoroUtils.containsEmoji(document.getFilename()))) {

            if (errorCode == 10200) {
                showFailedNotificationForFile(
                        startingActivity.getString(R.string.dlpReject, document.getFilename()));
                return;
            } else  if (errorCode == 10008 ||
                    errorCode == 10405 ||
                    errorCode == 10003){

                // e is non-null here because errorCode came from it; the three codes select among
                // three external-repository messages.
                boolean isGoogleDriveUnavailable = (e.getErrorCode() == 10008);
                boolean isGoogleDrivePermissionsError = (e.getErrorCode() == 10003);

                showFailedNotificationForFile( startingActivity.getString(
                        isGoogleDriveUnavailable ?
                                R.string.external_repository_no_google_drive_connection :
                                isGoogleDrivePermissionsError ?
                                        R.string.external_repository_no_google_drive_permissions_update : R.string.external_repository_no_google_drive_permissions_upload));
                return;
            } else if (errorCode == 398) {

                showFailedNotificationForFile(startingActivity.getString(
                        R.string.room_exceeding_document_number));
                return;

            } else if (errorCode == 310) {
                showFailedNotificationForFile(startingActivity.getString(
                        R.string.file_is_protected));
                return;

            } else if(errorCode == 104 || errorCode == 10603) {

                final String toastMessage = startingActivity.getString(
                        R.string.upload_failed_no_permission, document.getFilename());
                showFailedNotificationForFile(toastMessage);
                // The toast is posted to the main looper because this method runs on the upload
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(startingActivity,
                                    toastMessage,
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
                return;

            } else if (errorCode == 351 || errorCode == 354) {

                String notificationMessage = errorCode == 351 ?
                        startingActivity.getString(R.string.upload_failed_room_not_found,
                                document.getFilename()) :
                        startingActivity.getString(R.string.upload_failed_folder_not_found,
                                document.getFilename());
                showFailedNotificationForFile(notificationMessage);
                return;

            } else if (errorCode == 321) {

                showFailedNotificationForFile(startingActivity.getString(
                        R.string.so_upload_failed_ticker));
                return;

            } else if (errorCode == 103) {

                showFailedNotificationForFile(startingActivity.getString(
                        R.string.upload_error_filename));
                return;

            } else {

                showFailedNotificationForFile(startingActivity.getString(
                        R.string.so_upload_failed_ticker));

            }

        } else {
            // Not counted: with attempt 4, the retry is created with attempt 4 again.
            attempt--;
        }

        // Codes 271 and 352 are not retried; a decrypted copy of an existing-file update in app
        // storage is deleted.
        if (errorCode == 271 ||
                errorCode == 352) {
            // fatal error, no retry

            if (uploadTarget == UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC &&
                    fileLocation.contains(
                            startingActivity.getApplicationContext().getPackageName())) {
                new java.io.File(fileLocation).delete();
            }
            return;
        }

        // Retries stop once attempt reaches MAX_UPLOADS_FOR_TOTAL_RETRY: attempt 15 gives 16 > 15,
        // so the encrypted source in app storage is removed and shouldRetry stays false.
        if (attempt + 1 > UploadTask.MAX_UPLOADS_FOR_TOTAL_RETRY) {
            if (isUploadEncryptedFile() &&
                    fileLocation.contains(
                            startingActivity.getApplicationContext().getPackageName())) {
                new java.io.File(fileLocation).delete();
            }
            return;
        }

        // shouldRetry and the timestamp are read by the caller and by the back-off in run() of the
        // next task.
        shouldRetry = true;
        lastAttemptTime = new Date();
    }

    /**
     * Submits the uploaded document into its workspace folder and sends notification emails when
     * recipients should be notified. With both arguments null, only a newly created document
     * triggers email. With overwriteDuplicates TRUE, an existing document takes over the guid and
     * receives the upload as a version. With a suggested name, an existing name leads to a
     * resubmit under the server's suggested name.
     */
    public SubmitIfNewJson submitNewDocumentToWorkspace(String suggestedName, Boolean overwriteDuplicates) throws ValnoroSDKException {

        SubmitIfNewJson documentResponse = null;
        ValnoRoApiManager valnoRoApiManager =
                ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                        ValnoRoAccountManager.getActiveAccount(
                                startingActivity.getApplicationContext()));
        SubmitDocumentVdrJson submitDocument = new SubmitDocumentVdrJson();
        // CMIS uses the folder path; otherwise the parent folder id wins and the folder name is
        // used only when no id exists.
        if (isCmisDoc) {
            submitDocument.setFolder(document.getFolder());
        } else {
            if (document.getParentFolderId() != null) {
                submitDocument.setFolderId(document.getParentFolderId());
            } else if (!TextUtils.isEmpty(document.getFolder())) {
                submitDocument.setFolder(document.getFolder());
            }
        }
        submitDocument.setDeviceType(
                DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
        submitDocument.setDocumentGuid(document.getGuid());
        submitDocument.setDocumentName(document.getFilename());
        submitDocument.setSendToDefaultEntities(true);

        // This branch applies only when the server-dependent app name is exactly "IOS_APP".
        if("IOS_APP".compareTo(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)) == 0){
            submitDocument.setSuggestNewNameWhenAlreadyExists(null);
        }

        boolean sendEmailNotifications = false;
        try {
            documentResponse = valnoRoApiManager.getWebOnlyApiClient().submitDocumentIfNew(
                    document.getRoom(), submitDocument);
            if (suggestedName == null && (overwriteDuplicates == null || overwriteDuplicates != Boolean.TRUE)) {
                if (documentResponse.getDocument() != null) {
                    sendEmailNotifications = notifyRecipients;
                }
            } else if (documentResponse.getDocument() == null) {
                // Overwrite: the document takes the existing guid (for CMIS, a transient guid
                // rebuilt from the path) and that document's current version, then submitDocument
                // adds the upload as a new version. Otherwise the request is repeated under the
                // server's suggested name.
                if(documentResponse.getExistingDocument() != null) {
                    if(overwriteDuplicates == Boolean.TRUE) {
                        if(isCmisDoc) {
                            String workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceCmisGuid(document.getRoom());
                            String fullPath = document.getFullPath().startsWith(ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier().getExternalId()) ?
                                    document.getFullPath() : ValnoroSdkCmis.getWorkspace(document.getRoom()).getExternalIdentifier().getExternalId()+document.getFullPath();
                            // Collapses double slashes from prefixing, so "/ws//a.doc" becomes
                            // "/ws/a.doc" before the transient guid is built.
                            fullPath = fullPath.replace("//","/");
                            String guidForVersionSubmission = ValnoroSdkCmis.getTransientGuid(fullPath, workspaceCmisGuid);
                            setDocumentGuid(guidForVersionSubmission);
                        }else setDocumentGuid(documentResponse.getExistingDocument().getDocumentGuid());
                        DocumentCurrentVersionJson currentVersionJson = new DocumentCurrentVersionJson();
                        currentVersionJson.setCurrentVersionUuid(documentResponse.getExistingDocument().getVersionGuid());
                        document.setDocumentCurrentVersion(currentVersionJson);
                        submitDocument(null);
                    } else {
                        submitDocument.setDocumentName(documentResponse.getExistingDocument().getSuggestedName());
                        documentResponse = valnoRoApiManager.getWebOnlyApiClient().submitDocumentIfNew(
                                document.getRoom(), submitDocument);
                    }
                    sendEmailNotifications = notifyRecipients;
                }
            }
            else {
                // A document was created under the requested name even though a name or overwrite
                // option was given.
                sendEmailNotifications = notifyRecipients;
            }
        } catch (ValnoroSDKException e) {
            // Error 304 is turned into a response holding the current guid, so the caller proceeds
            // as if the document had been created.
            if (e.getErrorCode() == 304) {
                documentResponse = new SubmitIfNewJson();
                DocumentJson json = new DocumentJson();
                json.setGuid(document.getGuid());
                documentResponse.setDocument(json);
            } else {
                throw e;
            }
        }

        // Email failures are logged only and never fail the submission.
        if (sendEmailNotifications) {
            try {
                SendEmailBulkJson sendEmailBulkJson = new SendEmailBulkJson();
                List<String> guids = new ArrayList<String>();
                if (IManageUtil.isImanage(documentResponse.getDocument())) {
                    guids.add(documentResponse.getDocument().getGuid());
                } else {
                    guids.add(document.getGuid());
                }
                sendEmailBulkJson.setGuids(guids);
                valnoRoApiManager.getWebOnlyApiClient().sendBulkEmail(sendEmailBulkJson);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

        }

        return documentResponse;
    }

    /**
     * Attaches the uploaded content (fileToUploadGuid) to a document. CMIS documents without a
     * suggested name use a transient version submission. Exchange documents use an SDS version
     * submission. Workspace documents use a version submission, or a conflicted submission under
     * the suggested name. Ordinary version paths need a non-null current version on the document.
     */
    public BaseJson submitDocument(String suggestedName) throws ValnoroSDKException {

        BaseJson submissionResult = null;

        ValnoRoAPIClient apiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(
                startingActivity, ValnoRoAccountManager.getActiveAccount(
                        startingActivity.getApplicationContext()));
        ValnoRoApiClient webOnlyApiClient =
                ValnoRoComponentManager.getValnoRoApiManager(startingActivity,
                        apiClient.getAccount()).getWebOnlyApiClient();
        if (isCmisDoc && suggestedName == null) {

            SubmitTransientVersionVdrJson submitTransientVersionVdrJson = new SubmitTransientVersionVdrJson();

            // IManage-style guids carry their own path, which becomes the content guid; other
            // documents use the uploaded content guid.
            if (IManageUtil.isImanageGuid(document.getGuid())) {
                submitTransientVersionVdrJson.setContentGuid(
                        ValnoroSdkCmis.getPathFromGuid(document.getGuid()));
            } else {
                submitTransientVersionVdrJson.setContentGuid(fileToUploadGuid);
            }
            submitTransientVersionVdrJson.setDocGuid(fileToUploadGuid);
            submitTransientVersionVdrJson.setDeviceType(
                    DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
            // For encrypted existing-file updates the workspace path is prepended. "/ws" and
            // folder "/a/" give "/ws/" + "/a/", then "/ws//a" after trimming the trailing slash,
            // then "/ws/a".
            String path = "";
            if(uploadTarget==UploadManager.UploadTarget.UPDATE_EXISTING_FILE_ENC){
                String workspacePath = ValnoroSdkCmis.getWorkspaceCmisPath(document.getRoom());
                if(workspacePath!=null&&!workspacePath.endsWith("/")) workspacePath+="/";
                path = workspacePath;
            }
            path = path+document.getFolder();
            if(path!=null&&path.endsWith("/")&&path.length()>1) path = path.substring(0,path.length()-1);
            path = path.replaceAll("//","/");
            if (IManageUtil.isImanageGuid(document.getGuid())) {
                submitTransientVersionVdrJson.setFolder(ValnoroSdkCmis.getPathFromGuid(((WDFile) document).getDocumentJson().getFolderUuid()));
            } else {
                submitTransientVersionVdrJson.setFolder(path);
            }

            submitTransientVersionVdrJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(document.getRoom()));
            submitTransientVersionVdrJson.setDocumentName(document.getFilename());
            if (notifyRecipients) {
                submitTransientVersionVdrJson.setIsSendMail(true);
            }
            // Falls back to the content guid when the document has no current version.
            submitTransientVersionVdrJson.setVersionGuid(
                    document.getDocumentCurrentVersion() != null ?
                            document.getDocumentCurrentVersion().getCurrentVersionUuid() :
                            fileToUploadGuid);
            submissionResult =
                    webOnlyApiClient.submitTransientDocumentVersion(submitTransientVersionVdrJson);

        } else {
            String room = document.getRoom();
            if (isCmisDoc) {
                // CMIS rooms are mapped to their numeric workspace id, because the VDR requests
                // below parse the room as an integer.
                room = ValnoroSdkCmis.getWorkspaceId(document.getRoom()).toString();
            }

            if (isExchange) {
                SubmitVersionSdsJson versionSds = new SubmitVersionSdsJson();
                versionSds.setDeviceType(DeviceType.ANDROID_APP);
                versionSds.setDocGuid(document.getGuid());
                versionSds.setVersionGuid(document.getDocumentCurrentVersion().getCurrentVersionUuid());
                versionSds.setContentGuid(fileToUploadGuid);
                if (notifyRecipients) {
                    versionSds.setSendMail(true);
                    if (!TextUtils.isEmpty(notifySubject)) {
                        versionSds.setMailSubject(notifySubject);
                    }
                    if (!TextUtils.isEmpty(notifyMessage)) {
                        versionSds.setMailMessage(notifyMessage);
                    }
                }

                submissionResult = webOnlyApiClient.submitVersion(versionSds);

            } else if (suggestedName == null) {
                SubmitVersionVdrJson submitVersion = new SubmitVersionVdrJson();
                submitVersion.setDeviceType(DeviceType.ANDROID_APP);
                submitVersion.setRoomId(Integer.parseInt(room));
                submitVersion.setDocGuid(document.getGuid());
                submitVersion.setVersionGuid(document.getDocumentCurrentVersion().getCurrentVersionUuid());
                submitVersion.setContentGuid(fileToUploadGuid);

                if (notifyRecipients) {
                    submitVersion.setSendMail(true);
                    if (!TextUtils.isEmpty(notifySubject)) {
                        submitVersion.setMailSubject(notifySubject);
                    }
                    if (!TextUtils.isEmpty(notifyMessage)) {
                        submitVersion.setMailMessage(notifyMessage);
                    }
                }
                submissionResult = webOnlyApiClient.submitVersion(submitVersion);
            } else {
                SubmitConflictedVdrJson conflictedVdr = new SubmitConflictedVdrJson();
                conflictedVdr.setDeviceType(DeviceType.ANDROID_APP);
                conflictedVdr.setRoomId(Integer.parseInt(room));
                conflictedVdr.setDocGuid(document.getGuid());
                conflictedVdr.setContentGuid(fileToUploadGuid);
                conflictedVdr.setDocumentName(suggestedName);

                if (notifyRecipients) {
                    conflictedVdr.setSendMail(true);
                }

                submissionResult =
                        webOnlyApiClient.submitConflicted(conflictedVdr);
            }
        }
        return submissionResult;
    }

    /**
     * Adds a byte delta, not an absolute position, and publishes the total to the manager's
     * progress object and notification; nothing is recorded after cancellation.
     */
    private void updateProgress(long bytesRead) {

        if (isUploadCancelled()) {
            return;
        }

        bytesUploaded += bytesRead;
        BackgroundUpdateProgress updateProgress = uploadManager.getUpdateProgress();
        if (updateProgress != null) {
            updateProgress.setProgress(document.getGuid(), bytesUploaded, totalBytes);
        }
        uploadManager.updateNotification();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String aKey) {
        this.key = aKey;
    }

    /**
     * Only sets flags and clears the notification; run() notices the cancel at its next
     * checkpoint.
     */
    public void cancelUpload() {
        uploadCancelled = true;
        removeNotificationForFile();
    }

    public boolean isUploadCancelled() {
        return uploadCancelled || uploadManager.getUploadState() ==
                UploadManager.UploadState.CANCELLED;
    }

    public void forceUpload() {
        uploadForced = true;
    }

    public boolean isUploadForced() {
        return uploadForced;
    }

    public FolderOrDocument getDocument() {
        return this.document;
    }

    String getNewTaskId() {
        return mNewTaskId;
    }

    /**
     * Percentage capped at 100: 512000 of 2048000 bytes gives 25, and an empty file (0 of 0) gives
     * 100.
     */
    public int getUploadPercent() {
        return (bytesUploaded >= totalBytes) ?
                100 : (int) ((double) bytesUploaded / (double) totalBytes * 100);
    }

    /**
     * Formats "uploaded of total (percent%)" with sizes from CacheStorageUtils; a total of 0
     * counts as 100%, and 300 of 1200 bytes gives 25%.
     */
    public static String getUploadProgressText(Context context, long uploadedBytes, long totalBytes) {

        int progress = totalBytes == 0 ? 100 : Math.min((int) (100 * (uploadedBytes) / (totalBytes)), 100);
        String progressText =
                CacheStorageUtils.getSizeInString(uploadedBytes) + " " + context.getString(R.string.so_upload_x_of_y) + " " +
                        CacheStorageUtils.getSizeInString(totalBytes) +
                        " (" + progress + "%) " + context.getString(R.string.so_upload_uploaded);
        if (progress == 100)
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        return progressText;
    }

    public String getUploadProgressText() {

        return getUploadProgressText(startingActivity, bytesUploaded, totalBytes);
    }

    public UploadManager.FilePackInfo getFilePackInfo(){
        return mFilePackInfo;
    }

    /**
     * Ignores empty or unchanged guids; otherwise renames the shared document and tells the
     * manager the old-to-new mapping.
     */
    private void setDocumentGuid(String newDocumentGuid) {
        if (!TextUtils.isEmpty(newDocumentGuid)) {
            String originalDocumentGuid = document.getGuid();
            if (!newDocumentGuid.equals(originalDocumentGuid)) {
                document.setGuid(newDocumentGuid);
                uploadManager.updateGuid(originalDocumentGuid, newDocumentGuid);
            }
        }
    }

    /**
     * A null document, as returned by a failed getDocInfo, is ignored so the current one stays; a
     * guid change is reported to the manager.
     */
    private void setDocument(FolderOrDocument newDocument) {
        if (newDocument != null) {
            FolderOrDocument oldDocument = document;
            document = newDocument;
            if (!oldDocument.getGuid().equals(document.getGuid())) {
                uploadManager.updateGuid(oldDocument.getGuid(), document.getGuid());
            }
        }
    }

    private void showFailedNotificationForFile(String message) {
        String notificationTitle =
                startingActivity.getString(R.string.so_upload_failed_ticker) + ": " +
                        document.getName();
        showFailedNotificationForFile(notificationTitle, message);
    }

    private void showFailedNotificationForFile(String notificationTitle, String notificationMessage) {

        debugMessage(false, "NOTIFICATION-GUID: show " + document.getGuid() + "/" +
                document.getName() + " " + notificationMessage);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(startingActivity, "blackberry_workspaces");

        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setTicker(notificationMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage))
                .setAutoCancel(true)
                .setOngoing(false);
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) startingActivity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Keyed by the document guid's hash, the same id removeNotificationForFile cancels, so a
        // later attempt removes the failure notification.
        notificationManager.notify(document.getGuid().hashCode(), notification);
    }

    void removeNotificationForFile(String documentGuid) {
        debugMessage(false, "NOTIFICATION-GUID: remove " + documentGuid);
        NotificationManager notificationManager = (NotificationManager) startingActivity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(documentGuid.hashCode());
    }

    private void removeNotificationForFile() {
        removeNotificationForFile(document.getGuid());
    }

    /**
     * Waits while the upload is active and data transfer is restricted (no Wi-Fi)
     * or the server is unreachable.
     */
    private void waitForConnection() {
        // isNetworkOK is true when data transfer is restricted and the upload is not forced. The
        // loop runs only while the manager is ACTIVE and the task is not cancelled, polling every
        // second until neither restriction nor unreachability holds. A paused manager returns at
        // once with status UPLOADING.
        boolean isNetworkOK =
                ValnoroUtils.shouldRestrictInternetDataTransfer(startingActivity) && !uploadForced;
        while (uploadManager.getUploadState() ==
                UploadManager.UploadState.ACTIVE && !isUploadCancelled()) {
            if (isNetworkOK || !NetworkHelper.isServerReachable(startingActivity)) {
                isNetworkOK =
                        ValnoroUtils.shouldRestrictInternetDataTransfer(startingActivity) &&
                                !uploadForced;
                if (isNetworkOK) {
                    setTaskStatus(TaskStatus.WAIT_FOR_WIFI);
                } else {
                    setTaskStatus(TaskStatus.WAIT_FOR_CONNECTION);
                }
                try {
                    Thread.sleep(TIME_TO_WAIT_FOR_CONNECTION);
                } catch (InterruptedException e) {

                }
            } else {
                setTaskStatus(TaskStatus.UPLOADING);
                return;
            }
        }

        setTaskStatus(TaskStatus.UPLOADING);
    }

    /**
     * Notification refresh happens only on an actual change, so repeated calls with the same
     * status inside polling loops cost nothing.
     */
    private void setTaskStatus(TaskStatus taskStatus) {
        TaskStatus newStatus = taskStatus;
        TaskStatus oldStatus = this.taskStatus;
        this.taskStatus = newStatus;

        if (oldStatus != newStatus) {
            debugMessage(true, document.getGuid() + "; " + newStatus.name());
            uploadManager.updateNotification();
        }
    }

    TaskStatus getTaskStatus() {
        return taskStatus;
    }

    boolean getTaskSuccess() {
        return taskSuccess;
    }

    boolean getShouldRetry() {
        return shouldRetry;
    }

    int getNumAttempts() {
        return attempt;
    }

    void setLastAttemptTime(Date date) {
        lastAttemptTime = date;
    }

    enum TaskStatus {

        UPLOADING(0), WAIT_FOR_WIFI(1), WAIT_FOR_CONNECTION(2), DONE(4);

        private int value;

        private TaskStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Messages with withLog false are dropped; only true ones reach the debug log.
     */
    private void debugMessage(boolean withLog, String message) {
        if (withLog) {
            WDLog.getLog().debug(TAG, message);
        }
    }
}
