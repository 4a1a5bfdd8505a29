/*
 * Queues document uploads on a pool of four threads and keeps the upload notification in step with
 * their progress. Every public enqueue method ends in enqueueUploadTask. That method binds the
 * upload service, copies encrypted content into the app cache when needed, creates the pool lazily
 * and hands the pool a task keyed by document guid. The inner pool moves each guid through
 * pending, active and complete sets in its beforeExecute and afterExecute hooks and requeues
 * retries. Once every task is complete, it shows the completion notice and, when no conflicted
 * tasks remain, tears itself down through cleanUp. A single static manager is shared with the
 * bound service, and an optional Handler is pinged whenever the task lists change.
 */
package com.solmetro.valnoro.upload;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.LaunchActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.service.download.BackgroundUpdateProgress;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class UploadManager {

    /**
     * Process-wide singleton handed out by getUploadManager; onServiceDisconnected clears it so
     * the next call rebuilds or refetches it.
     */
    private static UploadManager uploadManager;

    private final Class TAG = UploadManager.class;
    /**
     * Created lazily by enqueueUploadTask and set back to null by cleanUp; every query method
     * checks it for null and then returns null or false.
     */
    private UploadThreadPoolExecutor uploadThreadPoolExecutor;
    /**
     * Static so the ServiceConnection callback and setUploadService can reach it; it stays null
     * until the bind started in enqueueUploadTask completes, and cleanUp uses it to decide whether
     * to unbind.
     */
    private static UploadService uploadService = null;
    /**
     * Set only when getUploadManager creates the instance; binding and every notification call go
     * through it.
     */
    private Context context = null;

    /**
     * Read by showNotification to choose between the pause and resume action, and shown as a
     * paused suffix in multi-file progress text; enqueueUploadTask resets it to ACTIVE whenever it
     * creates a new pool.
     */
    private UploadState uploadState = UploadState.ACTIVE;

    private BackgroundUpdateProgress updateProgress;

    public enum UploadTarget {UPDATE_EXISTING_FILE, UPDATE_EXISTING_FILE_ENC, NEW_WORKSPACE_FILE, NEW_WORKSPACE_FILE_ENC}

    /**
     * Optional listener; notifyActivityHandler sends it an empty message whenever the tracked task
     * lists change.
     */
    private Handler activityHandler;
    /**
     * Kind of notification last posted under the progress id. The no-Wi-Fi and no-connection paths
     * compare against it so they post only once, and removeNotification resets it to NONE.
     */
    private NotificationType notificationType = NotificationType.NONE;

    /**
     * Filled by updateGuid with its second argument as key and its first as value, read by
     * getTempGuid, and cleared by cleanUp.
     */
    private Map<String/*new guid*/, String/*temp guid*/> tempGuids = new HashMap<>();

    /**
     * Separator between the room guid and the folder id in the keys built by getFolderKey.
     */
    public static String WORKSPACE_FOLDER_DELIMITED = ":";

    /**
     * Used as both the core and the maximum pool size, so at most four uploads run at once and
     * further tasks wait in the queue.
     */
    private static final int MAX_UPLOAD_THREADS = 4;

    private static final String NOTIFICATION_CHANNEL_ID = "blackberry_workspaces";
    /**
     * The progress, no-Wi-Fi and no-connection notifications share this id, so each replaces the
     * previous one; the completion notice uses its own id so cancelling the progress one leaves it
     * in place.
     */
    private static final int UPLOAD_PROGRESS_NOTIFICATION_ID = 600;
    private static final int UPLOAD_COMPLETE_NOTIFICATION_ID = 601;

    /**
     * ACTIVE is set by enqueueUploadTask and resumeUpload, PAUSED by pauseUpload and CANCELLED by
     * stopUpload; within this class the value only drives notification text and actions.
     */
    public static enum UploadState {
        ACTIVE,
        PAUSED,
        CANCELLED
    }

    /**
     * Static so the same object reaches both bindService and unbindService. On connect it stores
     * the service and hands it the current singleton; on disconnect it drops both, so
     * getUploadManager starts over.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            uploadService = ((UploadService.UploadBinder) service).getService();
            uploadService.setUploadManager(uploadManager);
        }

        public void onServiceDisconnected(ComponentName className) {
            uploadService = null;
            uploadManager = null;
        }
    };

    private UploadManager() {
        super();
    }

    static void setUploadService(UploadService uploadService1) {
        uploadService = uploadService1;
    }

    /**
     * Returns the existing singleton when one is set. Otherwise it creates one and stores the
     * context when no service is bound, or takes the manager the service holds when one is. The
     * context passed on later calls is ignored.
     */
    public static UploadManager getUploadManager(Context cntxt) {

        if (uploadService == null && uploadManager == null) {
            uploadManager = new UploadManager();
            uploadManager.setContext(cntxt);
        } else if (uploadService != null && uploadManager == null) {
            uploadManager = uploadService.getUploadManager();
        }

        return uploadManager;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void setActivityHandler(Handler activityHandler) {
        this.activityHandler = activityHandler;
    }

    /**
     * Copies the field into a local first, so a concurrent setActivityHandler(null) cannot make
     * the null check and the send see different values.
     */
    void notifyActivityHandler() {
        Handler handler = this.activityHandler;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     Enqueues an upload task.
     @param document - The document to upload
     @param activity - The calling activity
     @param location - the content location (mostly the URL of the content)
     @param uploadTrie - The upload attempt number
     @param target - UPDATE_EXISTING_FILE, UPDATE_EXISTING_FILE_ENC, NEW_WORKSPACE_FILE, NEW_WORKSPACE_FILE_ENC
     @param parentFolder - the parent folder or the original location of the content
     @param uploadEncrypted - if set to true, upload the file encrypted
     @param sdsJson - the sdsJson of a new encrypted Workspace file, if available
     @return the new task
     **/

    protected UploadTask enqueueUploadTask(FolderOrDocument document, final AppCompatActivity activity, String location, Integer uploadTrie,
    UploadTarget target, String parentFolder, boolean uploadEncrypted, SubmitDocumentSdsJson sdsJson, boolean isSdsProtected, boolean uploadedViaShareTo,
                                           String sdsAccessServiceUrl, String sharedToFilename, FilePackInfo filePackInfo) {

        // bindService is asynchronous, so uploadService stays null for the rest of this call; the
        // task is enqueued anyway and the service receives the manager in onServiceConnected.
        if (UploadManager.uploadService == null) {

            final Intent intent = new Intent(this.context, UploadService.class);
            context.getApplicationContext().bindService(intent, UploadManager.mConnection, Context.BIND_AUTO_CREATE);
        }

        // Copy the file into the app cache before uploading it.
        if(target == UploadTarget.UPDATE_EXISTING_FILE_ENC) {
            // The task gets the path of the cache copy instead of the caller's path; if copyFile
            // fails, the location becomes an empty string.
            String fileCopy = this.copyFile(location, activity.getCacheDir(), document.getGuid());
            location = fileCopy;
        }

        if (uploadThreadPoolExecutor == null) {
            // Pool of MAX_UPLOAD_THREADS with an unbounded queue, so the discard policy only
            // applies after shutdown, when later executes are dropped silently. It receives the
            // static singleton field rather than this.
            uploadThreadPoolExecutor = new UploadThreadPoolExecutor(MAX_UPLOAD_THREADS, MAX_UPLOAD_THREADS, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy(), uploadManager);
            setUploadState(UploadState.ACTIVE); // start all paused threads
        }

        final UploadTask uploadTask = new UploadTask(document, location, activity, parentFolder, this, uploadTrie, target, uploadEncrypted, sdsJson, isSdsProtected, uploadedViaShareTo, sdsAccessServiceUrl, sharedToFilename, filePackInfo);
        removeCompleteNotification(); // if there is any complete notification remove it
        // Keyed by the document's current guid; addTask first cancels any earlier task under the
        // same guid, so enqueuing the same document twice keeps only the newer task.
        uploadThreadPoolExecutor.addTask(document.getGuid(), uploadTask);
        return uploadTask;
    }

    /**
     * Copies location into cacheDir/UploadCache/docGuid and returns that path, so guid abc gives
     * cacheDir/UploadCache/abc. Returns an empty string when the source does not exist or the copy
     * throws. When the source already is the destination, nothing is copied and the path is
     * returned. A later copy under the same name overwrites the earlier one.
     */
    private String copyFile(String location, File cacheDir, String docGuid) {

        String tempUploadDir = cacheDir + "/UploadCache";
        File dir = new File(tempUploadDir);
        // mkdir creates only the last level and its result is not checked; if the folder cannot be
        // made, the output stream fails and the method returns an empty string.
        if (!dir.exists()) {
            dir.mkdir();
        }
        String newLocation = cacheDir + "/UploadCache/" + docGuid;

        if (new File(location).exists()) {
            try {
                if (!newLocation.equals(location)) {
                    // try-with-resources closes both streams even when IOUtils.copy throws.
                    try (FileInputStream in = new FileInputStream(location);
                         FileOutputStream out = new FileOutputStream(newLocation)) {
                        IOUtils.copy(in, out);
                    }
                }
            } catch (FileNotFoundException fnfe) {
			    WDLog.getLog().printStackTrace(fnfe);
                return "";
            } catch (IOException ioe) {
			    WDLog.getLog().printStackTrace(ioe);
                return "";
            }
        } else {
            return "";
        }
        return newLocation;
    }


//Public methods to enqueue a upload task
//These methods will use the above methods to enqueue where updates are made to the existing document.

    /**
     Update an existing document.
     @param document - The document to update
     @param activity - The calling activity
     @param location - the content location
     */

    public UploadTask enqueueExistingFileUploadTask(FolderOrDocument document, final AppCompatActivity activity, String location, boolean isSdsProtected, String sdsAccessServiceUrl, String handleFileFromUrlName) {

        // First attempt, with no parent folder, no encryption, no SDS json and no pack info; the
        // caller's URL-derived name is passed on as the shared-to filename.
        return enqueueUploadTask(document, activity, location, 1, UploadTarget.UPDATE_EXISTING_FILE, null, false, null, false, isSdsProtected, sdsAccessServiceUrl, handleFileFromUrlName, null);
    }

    /**
     Update an existing document with an encrypted file.

     @param doc - The document to update
     @return the new UploadTask
     **/

    public UploadTask enqueueExistingEncFileUploadTask(FolderOrDocument doc, final AppCompatActivity activity, String filename) {

        // filename serves as the location, which enqueueUploadTask replaces with a cache copy for
        // this target, and also as the parent folder argument, which keeps the caller's original
        // path.
        return enqueueUploadTask(doc, activity, filename, 1, UploadTarget.UPDATE_EXISTING_FILE_ENC, filename, true, null, false, false, null, null, null);
    }

//Public methods to enqueue a new file upload task.
//These methods will be used when a brand new file is being added.

    /**
     Upload a list of new files.
     **/

    public ArrayList<UploadTask> enqueueNewFileUploadTask(ArrayList<WDFile> files, final AppCompatActivity activity, String location, UploadTarget target, boolean isSdsProtected, SubmitDocumentSdsJson sdsJson, boolean uploadedViaShareTo) {

        // Stays empty when files is null, so callers never receive null.
        ArrayList<UploadTask> uploadTasks = new ArrayList<UploadTask>();

        if (files !=null) {
            ArrayList<FolderOrDocument> docList = new ArrayList<FolderOrDocument>();

            // Widens each WDFile to FolderOrDocument for the list overload of uploadNewFileTask;
            // all the files then form one pack.
            for (WDFile file : files){
                docList.add(file);
            }
            //the fifth param is null as there is no original location
            uploadTasks = uploadNewFileTask(docList, activity, location, target, null, isSdsProtected, sdsJson, uploadedViaShareTo);
        }

        return uploadTasks;
    }

    /**
     Upload a new document.
     @param document - The document to upload
     @param activity - The calling activity
     **/

    public ArrayList<UploadTask> enqueueNewFileUploadTask(FolderOrDocument document, final AppCompatActivity activity, String location, UploadTarget target, boolean isSdsProtected, SubmitDocumentSdsJson sdsJson, boolean uploadedViaShareTo) {

        String origLocation = null;
        // For encrypted new files the content is copied into the cache under the document's
        // filename, and the caller's path is kept as the original location; other targets pass
        // null there.
        if(UploadTarget.NEW_WORKSPACE_FILE_ENC == target) {
            String fileCopy = this.copyFile(location, activity.getCacheDir(), document.getFilename());

            origLocation =  location;
            location =  fileCopy;
        }

        return uploadNewFileTask(document, activity, location, target, origLocation, isSdsProtected, sdsJson, uploadedViaShareTo);
    }

    /**
     Upload a new encrypted document.
     **/

    public ArrayList<UploadTask> enqueueNewEncFileUploadTask(FolderOrDocument doc, final AppCompatActivity activity, String location, UploadTarget target, boolean isSdsProtected, SubmitDocumentSdsJson sdsJson, boolean uploadedViaShareTo, String sdsAccessServiceUrl) {

        // Passes sdsAccessServiceUrl in the argument position that enqueueNewFileUploadTask uses
        // for the original location, and makes no cache copy.
        return uploadNewFileTask(doc, activity, location, target, sdsAccessServiceUrl, isSdsProtected, sdsJson, uploadedViaShareTo);
    }

//Private methods for uploading new files (Do not use these for updating existing files)

    private ArrayList<UploadTask> uploadNewFileTask(FolderOrDocument doc, final AppCompatActivity activity, String location, UploadTarget target, String origOrParentFolder, boolean isSdsProtected, SubmitDocumentSdsJson sdsJson, boolean uploadedViaShareTo) {
        // Wraps the single document in a one-element list, so it forms a pack of one.
        ArrayList<FolderOrDocument> docList = new ArrayList<FolderOrDocument>();
        docList.add(doc);
        return uploadNewFileTask(docList, activity, location, target, origOrParentFolder, isSdsProtected, sdsJson, uploadedViaShareTo);
    }

    /**
     * Enqueues one task per document and returns them in list order. Each document's guid is
     * overwritten with wd- plus a random UUID, and all documents share one pack guid with a pack
     * size equal to the list length. Three files get three distinct wd- guids, one pack guid and
     * packTotalFiles 3. An empty list still draws a pack guid but enqueues nothing.
     */
    private ArrayList<UploadTask> uploadNewFileTask(ArrayList<FolderOrDocument> docList, final AppCompatActivity activity, String location, UploadTarget target, String origOrParentFolder, boolean isSdsProtected, SubmitDocumentSdsJson sdsJson, boolean uploadedViaShareTo) {
        ArrayList<UploadTask> uploadTasks = new ArrayList<UploadTask>();

        String fileGroupId = UUID.randomUUID().toString(); // assign the same pack guid for all files
        //generate new guid for each of the docs
        for (FolderOrDocument doc : docList){
            String oldGuid = UUID.randomUUID().toString();
            // The guid is replaced before enqueueUploadTask keys the task by it, so any guid the
            // document had before is not used for tracking.
            doc.setGuid("wd-" + oldGuid);

            // Each task gets its own FilePackInfo with an empty file guid list; only the pack guid
            // and the total tie the tasks together.
            FilePackInfo filePackInfo = new FilePackInfo();
            filePackInfo.setPackGuid(fileGroupId);
            filePackInfo.setPackTotalFiles(docList.size());

            String url;
            // An explicit location applies to every document. Only when it is null does each
            // document supply its own URL, and if both are null the task gets null.
            if(location == null && doc.getUrl() != null ) {
                url = doc.getUrl();
            }
            else {
                url = location;
            }

            final UploadTask uploadTask = enqueueUploadTask(doc, activity, url, 1, target, origOrParentFolder, isSdsProtected, sdsJson, false, uploadedViaShareTo, null, null, filePackInfo);
            uploadTasks.add(uploadTask);
        }



        return uploadTasks;
    }

    /**
     * Rekeys the tracked task from newGuid to tempGuid. Only if a task was found does it record
     * the pair and notify the handler; with no pool nothing happens.
     */
    public void updateGuid(String newGuid, String tempGuid) {
        if (uploadThreadPoolExecutor == null) {
            return;
        }
        if (uploadThreadPoolExecutor.updateGuid(newGuid, tempGuid)) {
            tempGuids.put(tempGuid, newGuid);
            notifyActivityHandler();
        }
    }

    /**
     * Counts pending and active tasks only, so a pool whose tasks have all completed reports
     * false.
     */
    public boolean hasUploadTasks() {
        return (uploadThreadPoolExecutor != null && uploadThreadPoolExecutor.getUnfinishedTasksCount() > 0);
    }

    /**
     * Returns the task only while it is pending or active; completed or unknown guids give null.
     */
    public UploadTask getUnfinishedTask(String docGuid) {
        return uploadThreadPoolExecutor != null ? uploadThreadPoolExecutor.getTask(docGuid, false) : null;
    }

    /**
     * Unlike getUnfinishedTask, this also returns completed tasks still in the pool and conflicted
     * tasks kept after the pool's lists were cleared.
     */
    public UploadTask getTask (String docGuid) {
        return uploadThreadPoolExecutor != null ? uploadThreadPoolExecutor.getTask(docGuid) : null;
    }

    public boolean isDocumentBeingUploaded(String docGuid) {
        return uploadThreadPoolExecutor != null ? uploadThreadPoolExecutor.isActiveTask(docGuid) : false;
    }

    /**
     * Returns the pool's own list object, so callers see later changes to it. Gives null when
     * there is no pool or no task for that folder.
     */
    public List<UploadTask> getTasksForFolder(String roomGuid, String parentFolderId) {
        return uploadThreadPoolExecutor != null ? uploadThreadPoolExecutor.getTasksPerFolder(roomGuid, parentFolderId) : null;
    }

    /**
     * Removes queued tasks and cancels running ones, then tears down the pool and the service
     * binding; unlike stopUpload, it leaves uploadState as it is.
     */
    public void clearAll() {
        if (uploadThreadPoolExecutor !=  null) {
            uploadThreadPoolExecutor.stopUpload();
        }

        cleanUp();
        notifyActivityHandler();
    }

    /**
     * After shutdown the pool accepts no new tasks, so the field is nulled and the next enqueue
     * builds a fresh pool. Unbinding happens only when a service was bound. Any exception, such as
     * unbinding a connection that is not registered, is logged and swallowed.
     */
    private void cleanUp() {
        debugMessage(false, "cleanUp");
        try {
            if (uploadThreadPoolExecutor != null) {
                uploadThreadPoolExecutor.shutdown();
            }
            uploadThreadPoolExecutor = null;
            tempGuids.clear();
            if (uploadService != null) {
                context.getApplicationContext().unbindService(mConnection);
            }
        } catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
        }
    }

    void updateNotification() {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.updateNotification();
        }
    }

    public void removeNotification() {
        removeNotification(false);
    }

    /**
     * With stopForeground true the service also leaves the foreground and removes its own
     * notification. Either way the progress notification is cancelled and notificationType is
     * reset, so the next wait notification is posted again.
     */
    public void removeNotification(boolean stopForeground) {
        if (stopForeground && uploadService != null) {
            uploadService.stopForeground(true);
        }
        debugMessage(false, "NOTIFICATION: remove");
        NotificationManager notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(UPLOAD_PROGRESS_NOTIFICATION_ID);
        notificationType = NotificationType.NONE;
    }

    /**
     * Posts or replaces the notification under the progress id and records its type. hasProgress
     * adds a 0 to 100 bar, hasPause adds a pause or resume action depending on uploadState,
     * hasStop adds a cancel action, and NO_WIFI adds a resume-all action. Every action is a
     * broadcast to UploadTaskReceiver.
     */
    private void showNotification(NotificationType notificationType,
                                  String title,
                                  String text,
                                  String tickerMessage,
                                  boolean hasProgress,
                                  int percent,
                                  boolean hasPause,
                                  boolean hasStop) {

        debugMessage(false, "NOTIFICATION: show (" + notificationType.name() + ") " + (notificationType == NotificationType.PROGRESS ? text : ""));
        this.notificationType = notificationType;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        int icon = R.drawable.ic_notification;

        mBuilder.setSmallIcon(icon)
                .setContentTitle(title)
                .setTicker(tickerMessage)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setAutoCancel(true)
                .setOngoing(false);


        // Empty text leaves the collapsed content line unset; the big text style still receives
        // the value.
        if (!TextUtils.isEmpty(text)) {
            mBuilder.setContentText(text);
        }

        if (hasProgress) {
            mBuilder.setProgress(100, percent, false);
        }

        if (notificationType.equals(NotificationType.NO_WIFI)) {
            Intent resumeIntent = new Intent();
            resumeIntent.setAction(UploadTaskReceiver.NO_WIFI_RESUME_ACTION);
            resumeIntent.setClass(context, UploadTaskReceiver.class);
            // The action intents share request code 12345 but carry different actions, so they are
            // distinct PendingIntents, and FLAG_UPDATE_CURRENT only refreshes the one with the
            // same action.
            PendingIntent resumeSync = PendingIntent.getBroadcast(context, 12345, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.addAction(R.drawable.ic_resume, context.getString(R.string.upload_resume_all), resumeSync);
        }

        if (hasPause) {
            Intent actionIntent = new Intent();
            // The button toggles: while paused it offers resume, otherwise pause, so it only
            // matches the state once the notification is rebuilt after a change.
            boolean isResumeAction = uploadState == UploadState.PAUSED;
            actionIntent.setAction(isResumeAction ? UploadTaskReceiver.RESUME_ACTION : UploadTaskReceiver.PAUSE_ACTION);
            actionIntent.setClass(context, UploadTaskReceiver.class);
            PendingIntent pendingActionIntent = PendingIntent.getBroadcast(context, 12345, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(isResumeAction ? R.drawable.ic_resume : R.drawable.ic_pause, context.getString(isResumeAction ? R.string.upload_resume : R.string.upload_pause), pendingActionIntent);
        }
        if (hasStop) {
            Intent cancelIntent = new Intent();
            cancelIntent.setAction(UploadTaskReceiver.STOP_ACTION);
            cancelIntent.setClass(context, UploadTaskReceiver.class);
            PendingIntent pendingCancelIntent = PendingIntent.getBroadcast(context, 12345, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_stop, context.getString(R.string.upload_cancel), pendingCancelIntent);
        }

        mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        Notification notification = mBuilder.build();
        // Auto-cancel is set on the builder and again on the flags; either way a tap dismisses the
        // notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(UPLOAD_PROGRESS_NOTIFICATION_ID, notification);
    }

    /**
     * Shows progress for the task getLastUploadTask picks, or does nothing when there is none.
     * With several tasks the text gives completed tasks out of the total with the overall percent,
     * for example 1 of 3 at 45 percent, plus a paused marker when paused. With one task it shows
     * only the percent, with no marker.
     */
    private void showProgressNotification() {
        if (uploadThreadPoolExecutor != null && uploadThreadPoolExecutor.getLastUploadTask() != null)
        {

            UploadTask uploadTask = uploadThreadPoolExecutor.getLastUploadTask();
            int percent = uploadThreadPoolExecutor.getPercentComplete();
            int totalTasks = uploadThreadPoolExecutor.getTotalTasksCount();

            String title = context.getString(R.string.so_upload_uploading) + " " + uploadTask.getDocument().getName();

            String text = totalTasks > 1 ?  uploadThreadPoolExecutor.getCompleteTasksCount() + " " + context.getString(R.string.so_upload_x_of_y) + " " + totalTasks + " " + context.getString(R.string.documents) + " " + context.getString(R.string.so_upload_uploaded) + " (" + percent + "%) " + (uploadState == UploadState.PAUSED ? " (" + context.getString(R.string.upload_paused) + ")" : "") : percent + "% " + context.getString(R.string.so_upload_uploaded);
            String tickerMessage = context.getString(R.string.so_ticker_uploading);

            // Always requests the progress bar, the pause or resume action and the stop action.
            showNotification(NotificationType.PROGRESS, title, text, tickerMessage, true, percent, true, true);
        }
    }

    private void showNoWiFiNotification() {
        // Returns early if this notification is already up, so repeated status checks do not post
        // it again.
        if (notificationType == NotificationType.NO_WIFI) {
            return;
        }
        String title = context.getString(R.string.waiting_for_wifi);
        String tickerMessage = context.getString(R.string.upload_failed_no_wifi_connection_ticker);
        // The ticker string doubles as the body text; there is no progress bar or pause action,
        // only stop.
        showNotification(NotificationType.NO_WIFI, title, tickerMessage, tickerMessage, false, 0, false, true);
    }

    private void showNoConnectionNotification() {

        if (notificationType == NotificationType.NO_CONNECTION) {
            return;
        }

        String title = context.getString(R.string.upload);
        String tickerMessage = context.getString(R.string.so_upload_failed_no_connection_ticker);
        showNotification(NotificationType.NO_CONNECTION, title, tickerMessage, tickerMessage, false, 0, false, true);
    }

    /**
     * Called before each enqueue, so a completion notice from an earlier batch does not stay up
     * while a new batch runs.
     */
    private void removeCompleteNotification() {
        debugMessage(false, "NOTIFICATION: removeComplete");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(UPLOAD_COMPLETE_NOTIFICATION_ID);
    }

    /**
     * Removes the progress notification, then posts the completion notice under its own id unless
     * there is no pool or no task succeeded. The count covers every tracked task, failed ones
     * included.
     */
    private void showCompleteNotification()
    {
        removeNotification();
        if (uploadThreadPoolExecutor != null && !uploadThreadPoolExecutor.haveAllTasksFailed()) {
            int totalTasks = uploadThreadPoolExecutor.getTotalTasksCount();

            debugMessage(false, "NOTIFICATION: showComplete totalTasks=" + totalTasks);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
            mBuilder
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.so_upload_complete))
                    .setContentText(totalTasks + " " + context.getString(totalTasks == 1 ? R.string.document : R.string.documents) + " " + context.getString(R.string.so_upload_uploaded))
                    .setTicker(context.getString(R.string.so_upload_complete))
                    .setAutoCancel(true);

            // The active account is added as an extra to either kind of tap intent.
            Account account = ValnoRoAccountManager.getActiveAccount(context.getApplicationContext());

            // With one task, a tap opens whatever intent the task builds; any failure in building
            // it leaves the notification without a tap action.
            if (totalTasks == 1)
            {
                UploadTask uploadTask = uploadThreadPoolExecutor.getLastUploadTask();
                Intent notificationIntent = null;
                try {
                    notificationIntent = uploadTask.generateNotificationIntent(account);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                if (notificationIntent != null) {
                    notificationIntent.putExtra("activeAccount", account);
                    // A timestamp action makes this intent distinct from earlier ones, so with
                    // request code 0 and FLAG_UPDATE_CURRENT it does not overwrite the extras of
                    // an older pending intent.
                    notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent pending = PendingIntent.getActivity(context, 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pending);
                }
            }
            else
            {
                // With several tasks, a tap opens LaunchActivity asking for a refresh, again made
                // unique by a timestamp action.
                Intent intent = new Intent(context, LaunchActivity.class);
                intent.putExtra("force_refresh", true);
                intent.putExtra("activeAccount", account);
                intent.setAction(Long.toString(System.currentTimeMillis()));
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            }

            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(UPLOAD_COMPLETE_NOTIFICATION_ID, notification);
        }
    }

    public BackgroundUpdateProgress getUpdateProgress() {
        return updateProgress;
    }

    public void setUpdateProgress(BackgroundUpdateProgress updateProgress) {
        this.updateProgress = updateProgress;
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    /**
     * Only stores the value; notifications pick it up the next time one is built.
     */
    public void setUploadState(UploadState uploadState) {
        debugMessage(true, "setUploadState " + uploadState.name());

        this.uploadState = uploadState;
    }

    // Cancels an upload job and cleans up when no tasks remain
    public void abortUpload(String docGuid) {
        debugMessage(true, "abortUpload guid: " + docGuid);

        if(uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.cancelTask(docGuid);
        }

        // The total includes completed tasks, so cleanup runs only when the cancelled task was the
        // last one tracked at all; with no pool the count is zero and cleanup runs anyway.
        int totalTasksCount = uploadThreadPoolExecutor == null ? 0 : uploadThreadPoolExecutor.getTotalTasksCount();
        if (totalTasksCount == 0) {
            cleanUp();
            notifyActivityHandler();
        }
    }

    /**
     * Only changes uploadState, as does resumeUpload; the pool itself is not touched here.
     */
    public void pauseUpload() {

        debugMessage(true, "pauseUpload");

        setUploadState(UploadState.PAUSED);
    }

    public void resumeUpload() {

        debugMessage(true, "resumeUpload");

        setUploadState(UploadState.ACTIVE);
    }

    /**
     * Unlike clearAll, first marks the state CANCELLED, then drops queued tasks, cancels running
     * ones and tears down the pool and the binding.
     */
    public void stopUpload() {
        debugMessage(true, "stopUpload");
        setUploadState(UploadState.CANCELLED);
        if(uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.stopUpload();
        }
        cleanUp();
        notifyActivityHandler();
    }

    /**
     * Looks the argument up as a key of tempGuids, which updateGuid keys by its second argument.
     */
    public String getTempGuid(String newGuid) {
        return tempGuids.get(newGuid);
    }

    /**
     * Uses the active account's web API client. An empty parent or the string 0 asks for a guid
     * without a parent; anything else asks for one under that parent. SDK failures propagate to
     * the caller.
     */
    public String generateNewGuid(Context context, String parentGuid) throws ValnoroSDKException {
        Account account = ValnoRoAccountManager.getActiveAccount(context);
        ValnoRoApiManager wdApimanager = ValnoRoComponentManager.getValnoRoApiManager(context, account);

        if (TextUtils.isEmpty(parentGuid) || parentGuid.equals(String.valueOf(0))) {
            return wdApimanager.getWebOnlyApiClient().generateGuid().getGuid();
        }
        else {
            return wdApimanager.getWebOnlyApiClient().generateGuid(parentGuid).getGuid();
        }
    }

    /**
     * Does nothing when there is no pool or the guid is not tracked.
     */
    public void forceUpload(String docGuid) {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.forceUpload(docGuid);
        }
    }

    public void forceUploadAll() {
        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.forceUploadAll();
        }
    }

    /**
     * Dropping the conflicted entry matters for teardown, because afterExecute calls cleanUp only
     * when no conflicted tasks remain.
     */
    public void removeConflictedNotification(String guid) {

        if (uploadThreadPoolExecutor != null) {
            uploadThreadPoolExecutor.removeConflictedTask(guid);
        }
    }

    /**
     * Messages with forceLog false are discarded, so the calls that pass false produce no output.
     */
    private void debugMessage(boolean forceLog, String message) {
        if (forceLog) {
            WDLog.getLog().debug(TAG, message);
        }
    }

    /**
     * Ties together the files uploaded in one batch. uploadNewFileTask gives every task in a batch
     * the same pack guid and total, and updatePackUpload merges file guid lists between tasks of
     * one pack. Being an inner class, each instance holds a reference to the manager.
     */
    class FilePackInfo {

        private String packGuid;
        private int packTotalFiles;
        /**
         * Mutable and handed out directly by getFileGuids; updatePackUpload appends to it in
         * place.
         */
        ArrayList<String> fileGuids = new ArrayList<>();

        public FilePackInfo() {
        }

        public void setPackGuid(String packGuid) {
            this.packGuid = packGuid;
        }

        public String getPackGuid() {
            return this.packGuid;
        }

        /**
         * Compares pack guids only; the total and the file guids are ignored.
         */
        public boolean isSamePack(FilePackInfo filePackInfo) {
            return this.packGuid.equals(filePackInfo.getPackGuid());
        }

        public void setPackTotalFiles(int packTotalFiles) {
            this.packTotalFiles = packTotalFiles;
        }

        public int getPackTotalFiles() {
            return this.packTotalFiles;
        }

        public ArrayList<String> getFileGuids() {
            return this.fileGuids;
        }
    }

    /**
     * Tracks which notification is under the progress id, so duplicate wait notifications can be
     * skipped.
     */
    private enum NotificationType
    {
        NONE,
        PROGRESS,
        NO_WIFI,
        NO_CONNECTION
    }

    /**
     * Thread pool that runs the upload tasks and tracks them by document guid.
     */
    private class UploadThreadPoolExecutor extends ThreadPoolExecutor {

        /**
         * Every tracked task by guid, completed ones included, until the batch is cleared; the
         * three sets below split these guids by stage.
         */
        private Map<String, UploadTask> allTasks = new HashMap<>();
        private Set<String> pendingTasks = new HashSet<>();
        private Set<String> activeTasks = new HashSet<>();
        private Set<String> completeTasks = new HashSet<>();
        /**
         * Completed tasks with a conflicted notification. clearAllTasksList leaves this map alone
         * so getTask can still find them, and afterExecute keeps the pool alive while the map is
         * not empty.
         */
        private Map<String, UploadTask> conflictedDocsTasks = new HashMap<>();
        /**
         * Task lists keyed by getFolderKey; a task is added on enqueue and removed when it
         * finishes, when it is cancelled or when the lists are cleared.
         */
        private Map<String, List<UploadTask>> tasksPerFolder = new HashMap<>();
        /**
         * Guid of the task most recently started; getLastUploadTask may move it to another active
         * task.
         */
        private String lastGuid;

        /**
         * Turned off by shutdown and when a batch finishes, so late status changes do not bring
         * the notification back.
         */
        private boolean showNotification = true;
        private UploadManager uploadManager;

        /**
         * Keeps the manager so the pool's callbacks can reach its notification, cleanup and
         * handler methods.
         */
        private UploadThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                             TimeUnit unit, BlockingQueue<Runnable> workQueue,
                             RejectedExecutionHandler handler, UploadManager uploadManager) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
            this.uploadManager = uploadManager;
        }

        /**
         * Cancelling first clears any older task under the same guid, then the new task is tracked
         * before execute hands it to a thread. beforeExecute synchronizes on the same pool, so a
         * thread that picks the task up waits until this returns and finds it pending. Always
         * returns true.
         */
        private synchronized boolean addTask(String oldGuid, UploadTask uploadTask) {
            cancelTask(oldGuid);
            allTasks.put(oldGuid, uploadTask);
            pendingTasks.add(oldGuid);
            addToTasksPerFolder(uploadTask);
            updateNotification();
            super.execute(uploadTask);
            debugMessage(true, "POOL-addTask: " + oldGuid + "; " + getQueueAndTasksSizes());
            return true;
        }

        /**
         * Removes the task from the queue if it has not started and calls cancelUpload on it
         * either way, then drops its guid from every stage set and its folder list. Unknown guids
         * are ignored, and conflicted entries are left alone.
         */
        private synchronized void cancelTask(String oldGuid) {
            if (allTasks.containsKey(oldGuid)) {

                UploadTask uploadTask = allTasks.remove(oldGuid);
                remove(uploadTask); // removes from the queue
                uploadTask.cancelUpload(); // cancels the upload
                removeGuid(pendingTasks, oldGuid);
                removeGuid(activeTasks, oldGuid);
                removeGuid(completeTasks, oldGuid);
                removeFromTasksPerFolder(uploadTask);
                updateNotification();

                debugMessage(true, "POOL-cancelTask: " + oldGuid + "; " + getQueueAndTasksSizes());
            }
        }

        /**
         * Falls back to conflicted tasks, so such a task stays reachable after the batch lists are
         * cleared.
         */
        private synchronized UploadTask getTask (String oldGuid) {
            UploadTask task = allTasks.get(oldGuid);
            if (task == null) {
               task = conflictedDocsTasks.get(oldGuid);
            }
            return task;
        }

        /**
         * With onlyCompleteTasks true it finds completed tasks, falling back to conflicted ones;
         * with false it finds only pending or active tasks.
         */
        private synchronized UploadTask getTask (String oldGuid, boolean onlyCompleteTasks) {
            if ((onlyCompleteTasks && completeTasks.contains(oldGuid)) ||
                    (!onlyCompleteTasks && (pendingTasks.contains(oldGuid) || activeTasks.contains(oldGuid)))
            ){
                return allTasks.get(oldGuid);
            } else if (onlyCompleteTasks && conflictedDocsTasks.containsKey(oldGuid)) {
                return conflictedDocsTasks.get(oldGuid);
            }
            return null;
        }

        private synchronized boolean isActiveTask(String docGuid) {
            return activeTasks.contains(docGuid);
        }

        /**
         * Pending tasks are pulled from the queue without being cancelled, and active ones are
         * told to cancel. Completed tasks are simply forgotten when all the lists are cleared.
         */
        private synchronized void stopUpload() {
            UploadTask uploadTask;

            debugMessage(true, "POOL-stopUpload (before) " + getQueueAndTasksSizes());

            // remove from queue and map all pending tasks
            for (String oldGuid : pendingTasks) {
                uploadTask = allTasks.remove(oldGuid);
                if (uploadTask != null) {
                    remove(uploadTask);
                }
            }

            // cancel all active tasks
            for (String oldGuid : activeTasks) {
                uploadTask = allTasks.remove(oldGuid);
                if (uploadTask != null) {
                    uploadTask.cancelUpload();
                }
            }

            clearAllTasksList();
            debugMessage(true, "POOL-stopUpload (after) " + getQueueAndTasksSizes());
        }

        /**
         * Builds room plus delimiter plus folder, for example R1:42. A null parent, the text null
         * or a slash all give R1: with an empty folder part. CMIS room ids are first reduced to
         * their workspace guid, so both forms share a key.
         */
        private String getFolderKey(String roomGuid, String parentFolderId) {
            String guid = ValnoroSdkCmis.isWorkspaceCmis(roomGuid) ? ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid) : roomGuid;
            String folderId = (parentFolderId == null || parentFolderId.equals("null") || parentFolderId.equals("/")) ? "" : parentFolderId;
            return guid + WORKSPACE_FOLDER_DELIMITED + folderId;
        }

        private synchronized List<UploadTask> getTasksPerFolder(String roomGuid, String parentFolderId) {
            return tasksPerFolder.get(getFolderKey(roomGuid, parentFolderId));
        }

        private synchronized void addToTasksPerFolder(UploadTask uploadTask) {

            // String.valueOf turns a null id into the text null, which getFolderKey maps to the
            // root key.
            String parentFolderId = String.valueOf(uploadTask.getDocument().getParentFolderId());
            String key = getFolderKey(uploadTask.getDocument().getRoom(), parentFolderId);
            List<UploadTask> tasks = tasksPerFolder.get(key);
            if (tasks == null) {
                tasks = new ArrayList<>();
                tasksPerFolder.put(key, tasks);
            }
            tasks.add(uploadTask);
            // Fires the activity handler on each addition so folder views can refresh.
            uploadManager.notifyActivityHandler();
        }

        private synchronized void removeFromTasksPerFolder(UploadTask uploadTask) {

            String parentFolderId = String.valueOf(uploadTask.getDocument().getParentFolderId());
            String key = getFolderKey(uploadTask.getDocument().getRoom(), parentFolderId);

            List<UploadTask> tasks = tasksPerFolder.get(key);
            if (tasks != null) {
                tasks.remove(uploadTask);
                // Empty lists are removed, so getTasksPerFolder returns null rather than an empty
                // list for an idle folder.
                if (tasks.isEmpty()) {
                    tasksPerFolder.remove(key);
                }
                uploadManager.notifyActivityHandler();
            }
        }

        /**
         * Moves the task from key newGuid to key tempGuid in allTasks, in the conflicted map, in
         * each stage set and in lastGuid. Folder lists hold task objects rather than guids, so
         * they need no change. Returns false when no task is stored under newGuid.
         */
        private synchronized boolean updateGuid(String newGuid, String tempGuid) {
            boolean isNewGuidFound = false;
            UploadTask uploadTask;

            uploadTask = allTasks.remove(newGuid);
            if (uploadTask != null) {
                allTasks.put(tempGuid, uploadTask);

                if (conflictedDocsTasks.containsKey(newGuid)) {
                    conflictedDocsTasks.remove(newGuid);
                    conflictedDocsTasks.put(tempGuid, uploadTask);
                }

                // update GUID in all sets
                updateGuid(pendingTasks, newGuid, tempGuid);
                updateGuid(activeTasks, newGuid, tempGuid);
                updateGuid(completeTasks, newGuid, tempGuid);

                // update GUID if updated task is the last one
                if (newGuid.equals(lastGuid)) {
                    lastGuid = tempGuid;
                }

                isNewGuidFound = true;
            }
            debugMessage(true, "POOL-updateGuid: " + newGuid + " -> " + tempGuid + "; found: " + isNewGuidFound);
            return isNewGuidFound;
        }

        private synchronized void updateGuid(Set<String> set, String newGuid, String tempGuid) {
            if (set.contains(newGuid)) {
                set.remove(newGuid);
                set.add(tempGuid);
            }
        }

        private synchronized void removeGuid(Set<String> set, String docGuid) {
            set.remove(docGuid);
        }

        /**
         * Looks the guid up in allTasks only, so conflicted tasks kept after clearing cannot be
         * forced.
         */
        private synchronized void forceUpload(String docGuid) {
            UploadTask uploadTask = allTasks.get(docGuid);
            if (uploadTask != null) {
                debugMessage(true, "POOL-forceUpload " + docGuid + "; " + getQueueAndTasksSizes());
                uploadTask.forceUpload();
                uploadManager.notifyActivityHandler();
            }
        }

        private synchronized void forceUploadAll() {
            // Iterates the live key set, which forceUpload itself does not modify.
            Set<String> oldGuidSet = allTasks.keySet();
            for (String oldGuid : oldGuidSet) {
                forceUpload(oldGuid);
            }
        }

        /**
         * Stops updateNotification from posting before the executor stops accepting tasks; queued
         * and running tasks still finish.
         */
        @Override
        public synchronized void shutdown() {
            showNotification = false;
            super.shutdown();
        }

        @Override
        protected synchronized void beforeExecute(Thread thread, Runnable runnable) {
            super.beforeExecute(thread, runnable);
            UploadTask uploadTask = (UploadTask) runnable;
            String oldGuid = uploadTask.getDocument().getGuid();

            if (allTasks.containsKey(oldGuid)) {
                pendingTasks.remove(oldGuid);
                activeTasks.add(oldGuid);
            } else {
                uploadTask.cancelUpload();
            }

            if (!uploadTask.isUploadCancelled()) {
                lastGuid = oldGuid;
            }
            debugMessage(true, "POOL-beforeExecute " + oldGuid + "(" + uploadTask.isUploadCancelled() + "); " + getQueueAndTasksSizes());
        }

        @Override
        protected synchronized void afterExecute(Runnable runnable, Throwable throwable) {
            super.afterExecute(runnable, throwable);
            UploadTask uploadTask = (UploadTask) runnable;
            String oldGuid = lastGuid; // just in case there is an exception accessing document
            try {
                oldGuid = uploadTask.getDocument().getGuid();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            String message = "POOL-afterExecute " + oldGuid + "; cancelled: " + uploadTask.isUploadCancelled() + "; success: " + uploadTask.getTaskSuccess();
            debugMessage(true, !uploadTask.isUploadCancelled() && !uploadTask.getTaskSuccess() ? message + "; retry: " + uploadTask.getShouldRetry() + "; attempts: " + uploadTask.getNumAttempts() + "; " + getQueueAndTasksSizes() : message + "; " + getQueueAndTasksSizes());

            if (!uploadTask.isUploadCancelled()) { // don't do the following if cancelled/killed

                removeFromTasksPerFolder(uploadTask);

                activeTasks.remove(oldGuid);
                // A task is final when it succeeded, asked for no retry, or reached
                // MAX_UPLOADS_FOR_TOTAL_RETRY attempts. If that limit were 3, a failed task asking
                // to retry after 2 attempts would be requeued, while one with 3 attempts would be
                // completed as failed.
                if (uploadTask.getTaskSuccess() || !uploadTask.getShouldRetry() || uploadTask.getNumAttempts() >= UploadTask.MAX_UPLOADS_FOR_TOTAL_RETRY) {
                    completeTasks.add(oldGuid);
                    if (uploadTask.hasConflictedNotification()) {
                        conflictedDocsTasks.put(oldGuid, uploadTask);
                    }
                    updatePackUpload(uploadTask);
                } else {
                    // Removing the entry first makes addTask's cancelTask a no-op, so the finished
                    // task is not cancelled; the retry task takes the same guid and goes back to
                    // pending.
                    allTasks.remove(oldGuid);
                    addTask(oldGuid, uploadTask.createTaskForRetry());
                }
            }

            debugMessage(true, "POOL-afterExecute " + oldGuid + "; " + getQueueAndTasksSizes());

            // The batch is over only when every tracked task is in completeTasks. The size > 0
            // guard stops an empty pool from counting as finished. If any complete task has a
            // conflicted notification, the complete notification is skipped; while a conflict of
            // this or an earlier batch waits for the user, the pool (and its notifications for
            // the next batch) stays. The lists are cleared in any case.
            int allTasksSize = allTasks.size();
            if (allTasksSize > 0 && allTasksSize == completeTasks.size()) {
                // all tasks are complete
                boolean allConflictedFiles = false;
                // The flag is set as soon as any one completed task has a conflicted notification,
                // not only when all of them do.
                for (String guid : completeTasks) {
                    UploadTask task = allTasks.get(guid);
                    if (task != null && task.hasConflictedNotification()) {
                        allConflictedFiles = true;
                        break;
                    }
                }
                // don't show complete notification if there are conflicted files
                if (!allConflictedFiles) {
                    uploadManager.showCompleteNotification();
                }
                if (conflictedDocsTasks.isEmpty()) {
                    showNotification = false;
                    uploadManager.cleanUp();
                }
                clearAllTasksList();
            }
        }

        /**
         * Skipped for a null task, a task without pack info, or a pool of one. Every tracked task
         * in the same pack, the completed task included, gets any of the completed task's file
         * guids that it lacks. A completed list [a, b] turns a sibling's [a] into [a, b]. The
         * search is linear, so cost grows with tasks times guids.
         */
        private synchronized void updatePackUpload(UploadTask completedTask) {
            if(completedTask == null ||
                    completedTask.getFilePackInfo() == null ||
                    this.allTasks.size() <= 1) {
                return;
            }

            UploadManager.FilePackInfo completedFileInPack = completedTask.getFilePackInfo();

            for (UploadTask task : this.allTasks.values()) {
                if(task.getFilePackInfo() == null) {continue;}

                if (task.getFilePackInfo().isSamePack(completedFileInPack)) {
                    for (String fileGuid : completedFileInPack.getFileGuids()) {
                        boolean isGuidFound = false;
                        for ( String fileGuidInTasks : task.getFilePackInfo().getFileGuids()){
                            if (fileGuid.equals(fileGuidInTasks)) {
                                isGuidFound = true;
                                break;
                            }
                        }

                        if(!isGuidFound) {
                            task.getFilePackInfo().getFileGuids().add(fileGuid);}
                    }
                }

            }

        }

        /**
         * Leaves conflictedDocsTasks and the showNotification flag untouched; everything else goes
         * back to empty.
         */
        private synchronized void clearAllTasksList() {
            allTasks.clear();
            pendingTasks.clear();
            activeTasks.clear();
            completeTasks.clear();
            tasksPerFolder.clear();
            lastGuid = null;
            debugMessage(false, "POOL-clearAllTasksList");
        }

        /**
         * Posts at most one notification. With no tracked or no active tasks, the DONE starting
         * value remains and nothing is posted. Statuses outside the three cases also post nothing,
         * leaving whatever is shown in place.
         */
        private synchronized void updateNotification() {

            if (showNotification && allTasks.size() > 0) {
                UploadTask.TaskStatus currentTaskStatus = UploadTask.TaskStatus.DONE;
                for (String guid : activeTasks) {
                    UploadTask task = allTasks.get(guid);
                    if (task != null) {
                        // only one type of notification is shown,
                        // choose the status with the lowest value
                        UploadTask.TaskStatus taskStatus = task.getTaskStatus();
                        if (taskStatus.getValue() < currentTaskStatus.getValue()) {
                            currentTaskStatus = taskStatus;
                        }
                    }
                }

                switch (currentTaskStatus) {
                    case UPLOADING:
                        showProgressNotification();
                        break;
                    case WAIT_FOR_WIFI:
                        showNoWiFiNotification();
                        break;
                    case WAIT_FOR_CONNECTION:
                        showNoConnectionNotification();
                        break;
                }
            }
        }

        /**
         * Completed tasks count 100 each and active tasks their own upload percent, both divided
         * by the number tracked; pending tasks add nothing. With 4 tasks, 1 complete and active
         * ones at 50 and 30, this gives 25 + 20 = 45. The finished part uses integer division, so
         * 1 of 3 gives 33, and the sum is truncated.
         */
        private synchronized int getPercentComplete() {
            double percentComplete = 0;
            int totalUploads = allTasks.size();

            double finishedPercent = completeTasks.size() * 100 / totalUploads;

            double activePercent = 0;
            for (String guid : activeTasks) {
                activePercent += allTasks.get(guid).getUploadPercent();
            }

            activePercent = activePercent / totalUploads;

            percentComplete = (double) (finishedPercent + activePercent);

            debugMessage(false, "PERCENT: " + finishedPercent + "/" + activePercent);
            return (int) percentComplete;
        }

        /**
         * Keeps lastGuid while it is still active. Otherwise, when other tasks are active, it
         * switches to the last element of the active set's array, which for a HashSet is an
         * arbitrary one. With nothing active it keeps lastGuid and may return a completed task, or
         * null.
         */
        private synchronized UploadTask getLastUploadTask()
        {
            UploadTask uploadTask = null;
            if (lastGuid != null && !activeTasks.contains(lastGuid)) {
                if (activeTasks.size() > 0) {
                    Object[] array = activeTasks.toArray();
                    lastGuid = (String) array[array.length - 1];
                }
            }
            if (lastGuid != null) {
                uploadTask = allTasks.get(lastGuid);
            }
            return uploadTask;
        }

        /**
         * Also true for an empty pool, since no task can disprove it; showCompleteNotification
         * then posts nothing.
         */
        private synchronized boolean haveAllTasksFailed() {
            for (UploadTask task : allTasks.values()) { // complete tasks are also in all tasks
                if (task.getTaskSuccess()) {
                    return false;
                }
            }
            return true;
        }

        private synchronized int getTotalTasksCount() {
            return allTasks.size();
        }

        private synchronized int getActiveTasksCount() {
            return activeTasks.size();
        }

        private synchronized int getCompleteTasksCount() {
            return completeTasks.size();
        }

        private synchronized int getPendingTasksCount() {
            return pendingTasks.size();
        }

        /**
         * Pending plus active tasks; hasUploadTasks tests this against zero.
         */
        private synchronized int getUnfinishedTasksCount() {
            return pendingTasks.size() + activeTasks.size();
        }

        /**
         * Log text of the queue length and the pending/active/complete/all counts, for example
         * queue: 2; tasks: 2/4/1/7.
         */
        private synchronized String getQueueAndTasksSizes() {
            return  "queue: " + getQueue().size() + "; " + "tasks: " + pendingTasks.size() + "/" + activeTasks.size() + "/" + completeTasks.size() + "/" + allTasks.size();
        }

        /**
         * Reached through removeConflictedNotification; once the map is empty, the next batch end
         * in afterExecute can tear down the pool.
         */
        public synchronized void removeConflictedTask(String guid) {
            conflictedDocsTasks.remove(guid);
        }
    }
}
