/*
 * Runs offline caching in the background: a cache thread walks the documents marked for offline
 * use and queues new or changed ones into a four-thread download pool. Each pool task then saves
 * the document's license and content streams to local storage. cacheNow starts that thread or
 * wakes it; updateCache and queueFolder decide what to queue, queueFile checks storage and hands
 * guids to the pool, and downloadFile and cacheFile do the transfer. The pool tracks every guid as
 * pending, active or complete, resubmits tasks that did not finish, and wakes the waiting cache
 * thread once all are complete. Flags such as paused, wipeRequested, interruptQueueing and
 * mForceUpdateNoWifi are set by the public methods and read by the cache, pool and progress
 * threads, while one ongoing notification shows progress, pauses and waits.
 */
package com.solmetro.valnoro.service.download;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.pdf.viewer.v2.PageAnnotationCache;
import com.solmetro.valnoro.storage.DocumentStorage;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentLicenseJson;
import com.valnoro.api.sdk.json.ExternalTransactionInputJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListUserRoomUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.ValidateDownloadDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.connectors.common.CachedEntities;
import com.valnoro.mime.MimeGroup;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundUpdateManager {
    /**
     * One queued download of one document guid, run on a pool thread. The pool reads cancelled,
     * cached and isWorkspaceForcedPin from it in afterExecute to decide whether the guid is done,
     * dropped or resubmitted; a retry is always a new task object, never a rerun of this one.
     */
    private class DownloadFileTask implements Runnable {
        private String fileGuid = null;
        /**
         * Set by removeFile or the pool's stopCaching from another thread; run, the stream wrapper
         * and the wait loops poll it and stop early.
         */
        private boolean cancelled = false;
        /**
         * Result of downloadFile. It stays false when the task was cancelled before starting or
         * when downloadFile threw, and afterExecute then resubmits the guid unless the task is
         * cancelled.
         */
        private boolean cached = false;
        private boolean isWorkspaceForcedPin = false;
        /**
         * Holds the InterruptedException that downloadFile may throw, since run cannot pass a
         * checked exception on; the executor sees a normal return.
         */
        private InterruptedException exception = null;

        DownloadFileTask(String fileGuid, boolean isWorkspaceForcedPin) {
            this.fileGuid = fileGuid;
            this.isWorkspaceForcedPin = isWorkspaceForcedPin;
        }

        String getFileGuid() {
            return fileGuid;
        }

        void cancel() {
            this.cancelled = true;
        }

        boolean isCancelled() {
            return cancelled;
        }

        boolean isCached() {
            return cached;
        }

        boolean isForcedPin() {
            return isWorkspaceForcedPin;
        }

        InterruptedException getException() {
            return exception;
        }

        @Override
        public void run() {
            try {
                // Pool threads are reused, so the background priority is set on each run rather
                // than once per thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // A task cancelled while still queued skips the download; cached stays false and
                // afterExecute ignores it because it is cancelled.
                if (!cancelled) {
                    cached = BackgroundUpdateManager.this.downloadFile(fileGuid, this);
                }
            } catch (InterruptedException e) {
                // downloadFile throws here for the two server error codes it singles out; cached
                // keeps its false value, so afterExecute submits the guid again unless it was
                // cancelled.
                this.exception = e;
            }
        }
    }

    /**
     * Fixed pool that keeps one task per document guid. allTasks maps each guid to its current
     * task, and a tracked guid sits in one of pendingTasks (submitted, not started), activeTasks
     * (running) or completeTasks (cached). All bookkeeping methods and both execute hooks are
     * synchronized on the executor, so the sets change together.
     */
    private class DownloadThreadPoolExecutor extends ThreadPoolExecutor {
        private Map<String, DownloadFileTask> allTasks = new HashMap<>();
        private Set<String> pendingTasks = new HashSet<>();
        private Set<String> activeTasks = new HashSet<>();
        private Set<String> completeTasks = new HashSet<>();
        /**
         * Guid of the task that started most recently; getLastGuid prefers it for the notification
         * while it is still running.
         */
        private String lastGuid;

        DownloadThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        }

        /**
         * Cancels the task so a running download stops at its next cancel check, and takes it out
         * of the work queue if it has not started; remove has no effect on a task already running.
         * afterExecute skips cancelled tasks, so the guid stays out of every set. Returns true
         * only when the guid had a task; an empty guid or an unexpected exception gives false.
         */
        synchronized boolean removeFile(String fileGuid) {
            if (TextUtils.isEmpty(fileGuid)) {
                return false;
            }
            try {
                DownloadFileTask task = allTasks.remove(fileGuid);
                if (task != null) {
                    task.cancel();
                    this.remove(task);
                    pendingTasks.remove(fileGuid);
                    activeTasks.remove(fileGuid);
                    completeTasks.remove(fileGuid);
                    debugMessage("POOL: remove " + fileGuid + ": " + getQueueAndTasksSizes());
                    return true;
                }
            } catch (Exception e) {
            }

            return false;
        }

        /**
         * Queued tasks are pulled from the work queue without being cancelled; running ones are
         * cancelled so their streams end and afterExecute leaves them alone. Clearing the maps
         * makes getTotalTasksCount return 0, which ends the cache thread's wait for the pool on
         * its next check.
         */
        synchronized void stopCaching() {
            for (String fileGuid : pendingTasks) {
                this.remove(allTasks.get(fileGuid));
            }
            for (String fileGuid : activeTasks) {
                allTasks.get(fileGuid).cancel();
            }
            allTasks.clear();
            pendingTasks.clear();
            activeTasks.clear();
            completeTasks.clear();
        }

        synchronized String getLastGuid() {
            // Returns null when nothing runs. When lastGuid has finished but others are still
            // running, the last element of the set's array is returned, which is just some active
            // guid because HashSet order is unspecified.
            if (activeTasks.size() > 0) {
                if (activeTasks.contains(lastGuid)) {
                    return lastGuid;
                } else {
                    debugMessage("getLastGuid: activeTasks = " + activeTasks.toString());
                    Object[] arr = activeTasks.toArray();
                    return (String) (arr[arr.length - 1]);
                }
            } else {
                return null;
            }
        }

        /**
         * Counts every guid still tracked, whether queued, running or cached. It returns to 0 once
         * removeFile, stopCaching or the all-complete clearing in afterExecute empties the map,
         * and the cache thread waits on this value before sleeping.
         */
        synchronized int getTotalTasksCount() {
            return allTasks.size();
        }

        synchronized int getActiveTasksCount() {
            return activeTasks.size();
        }

        synchronized int getCompleteTasksCount() {
            return completeTasks.size();
        }

        synchronized int getPendingTasksCount() {
            return pendingTasks.size();
        }

        synchronized int getCompleteAndActiveTasksCount() {
            return completeTasks.size() + activeTasks.size();
        }

        /**
         * Submits a download for the guid unless it is already tracked or the cached document info
         * says it cannot be saved offline. When that info is missing or reading it fails, the file
         * counts as cacheable and the download decides later. A second call for a tracked guid
         * returns false without a new task, so a document reached both through a
         * modified-documents list and a folder listing downloads once.
         */
        synchronized boolean addFile(String fileGuid, boolean isWorkspaceForcedPin) {
            if (TextUtils.isEmpty(fileGuid)) {
                return false;
            }
            DownloadFileTask task = null;
            // check first if cacheable, otherwise if not cacheable but task created many times for same file
            DocumentJson doc = null;
            try {
                doc = getApiManager().getCacheOnlyApiClient().getDocumentInfo(fileGuid);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            boolean canSaveForOffline = true;
            if (doc != null) {
                canSaveForOffline = new WDFile(doc).canSaveForOffline();
            }
            if (canSaveForOffline && !allTasks.containsKey(fileGuid)) {
                task = new DownloadFileTask(fileGuid, isWorkspaceForcedPin);
                allTasks.put(fileGuid, task);
                pendingTasks.add(fileGuid);
            }

            // A file that can no longer be saved offline is stored as not cacheable and dropped
            // from the pending, active and complete sets.
            if (!canSaveForOffline) {
                debugMessage("NOT CACHEABLE FILE 2" + fileGuid);
                try {
                    getApiManager().getCacheOnlyApiClient().updateCacheable(fileGuid, false);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                pendingTasks.remove(fileGuid);
                activeTasks.remove(fileGuid);
                completeTasks.remove(fileGuid);
            }

            if (task != null) {
                // Core and maximum sizes are equal and the queue is unbounded, so the task simply
                // waits in the queue while all four threads are busy.
                super.execute(task);
                debugMessage("POOL: add " + fileGuid + ": " + getQueueAndTasksSizes());
                return true;
            } else {
                return false;
            }
        }

        synchronized String getQueueAndTasksSizes() {
            // Debug summary as pending/active/complete/all, e.g. "queue: 2; tasks: 2/4/1/7" for
            // two queued, four running and one cached guid.
            return "queue: " + getQueue().size() + "; tasks: " + pendingTasks.size() + '/' + activeTasks.size() + '/' + completeTasks.size() + '/' + allTasks.size();
        }

        @Override
        protected synchronized void beforeExecute(Thread t, Runnable r) {
            // Runs on the pool thread right before run: the guid moves from pending to active and
            // becomes lastGuid, which the notification shows.
            super.beforeExecute(t, r);
            String fileGuid = ((DownloadFileTask) r).getFileGuid();
            pendingTasks.remove(fileGuid);
            activeTasks.add(fileGuid);
            lastGuid = fileGuid;
            debugMessage("POOL: beforeExecute " + fileGuid + ": " + getQueueAndTasksSizes());
        }

        @Override
        protected synchronized void afterExecute(Runnable r, Throwable t) {
            // Runs on the pool thread after run returns. For a task that was not cancelled the
            // guid leaves activeTasks and either joins completeTasks or is resubmitted as a fresh
            // task replacing the old one in allTasks, so a file is retried until downloadFile
            // returns true. Cancelled tasks were already removed from the sets by removeFile or
            // stopCaching, so nothing is touched for them.
            super.afterExecute(r, t);
            DownloadFileTask task = (DownloadFileTask) r;
            String fileGuid = task.getFileGuid();
            boolean isWorkspaceForcedPin = task.isForcedPin();
            if (!task.isCancelled()) {
                activeTasks.remove(fileGuid);
                if (task.isCached()) {
                    completeTasks.add(fileGuid);
                } else {
                    DownloadFileTask newTask = new DownloadFileTask(fileGuid, isWorkspaceForcedPin);
                    super.execute(newTask);
                    allTasks.put(fileGuid, newTask);
                    pendingTasks.add(fileGuid);
                }
            }

            debugMessage("POOL: afterExecute " + fileGuid + "(" + task.isCached() + "): " + getQueueAndTasksSizes());

            //if no more tasks remove all caches
            if (allTasks.size() > 0 && allTasks.size() == completeTasks.size()) {
                allTasks.clear();
                pendingTasks.clear();
                activeTasks.clear();
                completeTasks.clear();
                lastGuid = null;
                if (cacheProcessWaiting) {
                    cacheThread.interrupt();
                }
            }
        }
    }

    /**
     * Wraps a download stream so the save can be paused, cancelled or wiped mid-stream and its
     * progress measured. Only the single-byte read is overridden; the InputStream defaults for
     * array reads loop over read(), so reads through those methods pass the same checks.
     */
    private class InputStreamWithProgress extends InputStream {
        long processedSize;
        InputStream originalStream;
        /**
         * Set on end of stream, on cancel or wipe, and by cacheFile once the save returns or
         * fails; the progress thread polls it to know when to stop.
         */
        boolean completed = false;
        long totalSize;
        String fileGuid;
        DownloadFileTask task;

        public InputStreamWithProgress(InputStream originalStream, long totalSize, String fileGuid, DownloadFileTask task) {
            this.originalStream = originalStream;
            this.totalSize = totalSize;
            this.fileGuid = fileGuid;
            this.task = task;
        }

        @Override
        public int read() throws IOException {
            // If paused - wait before checking for wipe requested
            while (paused && !task.isCancelled()) {
                try {
                    Thread.sleep(TIME_TO_WAIT_WHILE_PAUSED);
                } catch (InterruptedException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            // If manager asked to wipe the cache, or task is cancelled - skip reading
            if (wipeRequested || task.isCancelled()) {
                completed = true;
                return -1;
            }

            // The counter goes up before the read, so the final read that returns -1 counts too: a
            // 10-byte stream ends with processedSize 11, which percentComplete caps at 100.
            processedSize++;
            int ret = originalStream.read();

            if (ret == -1) {
                completed = true;
            }
            return ret;
        }

        @Override
        public void close() throws IOException {
            originalStream.close();
        }

        public long getTotalSize() {
            return totalSize;
        }

        public long getProcessedSize() {
            return processedSize;
        }

        public int percentComplete() {
            // Integer share of totalSize, e.g. 250 bytes of 1000 gives 25. A totalSize of 0 makes
            // the division throw ArithmeticException, which the progress thread's catch turns into
            // the end of its reporting.
            return Math.min(100, (int) (processedSize * 100 / totalSize));
        }

        public boolean isCompleted() {
            return completed;
        }
    }

    /**
     * The process-wide manager; getBackgroundUpdateManager creates or reuses it and the service
     * connection clears it on disconnect.
     */
    private static BackgroundUpdateManager backgroundUpdateManager;
    /**
     * Set once the bound service connects or through setBackgroundUpdateService;
     * showNotificationForFile binds the service while this is null.
     */
    private static BackgroundUpdateService backgroundUpdateService;

    /**
     * Receives one message per saved file or finished folder from updateDatabaseAndUI; replaced on
     * every init.
     */
    private Handler listHandler;
    /**
     * The long-lived cache thread; cacheNow and the pool's afterExecute interrupt it to cut its
     * waits short.
     */
    private Thread cacheThread;
    private Context context;
    private Account account;
    private ValnoRoApiManager apiManager;

    /**
     * True from startCacheProcess until the cache thread stops for lack of storage; cacheNow
     * starts a new thread only while it is false.
     */
    private boolean cacheProcessRunning = false;
    /**
     * True while the cache thread waits for the pool to drain; afterExecute interrupts the thread
     * only in this state, and cacheNow only in this state or while the thread sleeps between
     * cycles.
     */
    private boolean cacheProcessWaiting = false;
    private boolean cacheProcessSleeping = false;
    /**
     * Set by the no-argument cacheNow; the cycle loop then empties the per-workspace queue so the
     * next pass covers everything.
     */
    private boolean fullCacheRequested = false;
    /**
     * Set by the remove, clear and stop calls; checkIfQueueingInterrupted then throws and ends the
     * current walk. It is reset only after the cycle, in place of the sleep.
     */
    private boolean interruptQueueing = false;
    /**
     * True only while clearAllCache runs: updateCache does nothing and every open download stream
     * reports end of stream.
     */
    private boolean wipeRequested = false;
    /**
     * While true every download stream blocks in read and no per-file notification is posted;
     * queueing itself goes on.
     */
    private boolean paused = false;
    private DownloadThreadPoolExecutor downloadThreadPoolExecutor;
    /**
     * FIFO of workspace ids asked for through cacheNow(workspaceId), without duplicates; its head
     * limits updateCache to that workspace. cacheNow locks on it to add, the cache thread reads
     * and polls it.
     */
    private Queue<String> workspaceIdsToCache = new LinkedList<>();
    private BackgroundUpdateProgress fileDownloadProgress;
    /**
     * Keeps the pause notification to one post per pause; resumeCache resets it.
     */
    private boolean pauseNotificationShown = false;
    /**
     * True while a pool thread waits for Wi-Fi; other notifications are suppressed meanwhile, and
     * showNotification adds a resume-without-Wi-Fi action.
     */
    private boolean mWaitingForWifi = false;
    /**
     * Set from outside to let waiting downloads go ahead on the current network; the cache thread
     * resets it at the start of each cycle.
     */
    private boolean mForceUpdateNoWifi = false;
    /**
     * Tries within one downloadFile call; once they run out the method returns false and
     * afterExecute submits the file again.
     */
    private static final int MAX_CACHE_ATTEMPTS = 5;
    private static final int MAX_DOWNLOAD_THREADS = 4;
    private static final int TIME_TO_WAIT_AFTER_FAILURE = 3000;
    private static final int TIME_TO_WAIT_FOR_DOWNLOAD_TO_FINISH = 5000;
    private static final int TIME_TO_WAIT_FOR_CONNECTION = 5000;
    private static final int TIME_TO_WAIT_WHILE_PAUSED = 2000;
    private static final String NOT_ENOUGH_STORAGE = "notEnoughStorage";
    private static final String NOT_ENOUGH_STORAGE_FOR_FORCED_PIN_WORKSPACE = "notEnoughStorageForForcedPinWorkspace";
    /**
     * Compared with free bytes divided by 1024*1024, so downloads wait while less than 1.5 GiB is
     * free on the data partition.
     */
    private static final long MIN_DISK_SPACE_FREE = 1536; //MB
    private static final int SLEEP_TIME_BEFORE_REFRESH_PROGRESS = 500; //ms
    /**
     * 15 * 60 * 1000 ms is 900000 ms between cycles, unless cacheNow interrupts the sleep.
     */
    private static final long TIME_BETWEEN_CACHE_UPDATES = 15 * 60 * 1000; // 15 min.
    /**
     * Weight of one file in the progress bar: a complete file counts 3 units and a running one 1,
     * so 4 tracked files with 1 complete and 2 running show 5 of 12.
     */
    private static final int PROGRESS_DOWLADED_FILE_FACTOR = 3;

    /**
     * Id of the single ongoing progress, pause and wait notification; also the request code of
     * every pending intent built here.
     */
    public static final int UPDATE_SERVICE_NOTIFICATION = 12345;
    /**
     * Id of the out-of-storage notice posted when the cache thread stops for lack of space.
     */
    public static final int UPDATE_SERVICE_NOTIFICATION_NO_STORAGE = 12346;
    /**
     * Id of the warning posted when a forced-pin file is queued above the storage limit.
     */
    private static final int UPDATE_SERVICE_NOTIFICATION_EXCEEDED_STORAGE = 12347;

    /**
     * Binding starts from showNotificationForFile. On connect the service receives this process's
     * manager; on disconnect both statics are cleared, so the next getBackgroundUpdateManager
     * builds a new manager.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            backgroundUpdateService = ((BackgroundUpdateService.BackgroundUpdateServiceBinder) binder).getService();
            backgroundUpdateService.setBackgroundUpdateManager(backgroundUpdateManager);
        }

        public void onServiceDisconnected(ComponentName className) {
            backgroundUpdateService = null;
            backgroundUpdateManager = null;
        }
    };

    private void init(Context context, Account account, Handler handler) {
        // Called on every lookup, so the manager works with the latest caller's context, account
        // and handler; clearing apiManager makes getApiManager rebuild it for that account.
        this.context = context;
        this.account = account;
        listHandler = handler;
        apiManager = null;
    }

    public static void setBackgroundUpdateService(BackgroundUpdateService backgroundUpdateService) {
        BackgroundUpdateManager.backgroundUpdateService = backgroundUpdateService;
    }

    public static BackgroundUpdateManager getBackgroundUpdateManager(Context context, Account account, Handler handler) {
        // Three cases: with neither a service nor a manager a new manager is made; with a
        // connected service but no manager the service's manager is taken; otherwise the existing
        // one is reused. In every case init rebinds it to the given context, account and handler.
        if (backgroundUpdateService == null && backgroundUpdateManager == null) {
            backgroundUpdateManager = new BackgroundUpdateManager();
        } else if (backgroundUpdateService != null && backgroundUpdateManager == null) {
            backgroundUpdateManager = backgroundUpdateService.getBackgroundUpdateManager();
        }
        backgroundUpdateManager.init(context, account, handler);
        return backgroundUpdateManager;
    }

    public void cacheNow() {
        // The flag is read by the cycle loop even when the thread is already busy, so a full pass
        // follows the current one.
        fullCacheRequested = true;
        cacheNow(null);
    }

    public void cacheNow(String workspaceId) {
        // Queues the workspace unless it is already queued, then starts the cache thread or wakes
        // it from its sleep or pool wait. When the thread is busy walking neither happens, but the
        // cycle loop still sees the new id because it repeats while the queue is not empty.
        if (workspaceId != null) {
            synchronized (workspaceIdsToCache) {
                if (!workspaceIdsToCache.contains(workspaceId)) {
                    workspaceIdsToCache.add(workspaceId);
                }
            }
        }

        if (!cacheProcessRunning) {
            startCacheProcess();
        } else if (cacheProcessSleeping || cacheProcessWaiting) {
            cacheThread.interrupt();
        }
    }

    private void showPauseNotification() {
        // Posts the pause notice at most once per pause; paused is already true, so the action it
        // offers is resume.
        if (!pauseNotificationShown) {
            pauseNotificationShown = true;
            showNotification(null, context.getString(R.string.download_paused), false, true);
        }
    }

    private synchronized void startCacheProcess() {
        // Synchronized together with this check, so two concurrent calls start one thread.
        if (cacheProcessRunning) {
            return;
        }

        // The flag is set before start(), so a second cacheNow before the thread runs starts no
        // second thread.
        cacheProcessRunning = true;
        cacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The pool is made on the cache thread, so downloadThreadPoolExecutor is null
                // until the thread runs and again after a storage stop; the public methods check
                // for null. Core and maximum sizes are both four, with a one-second keep-alive and
                // an unbounded queue.
                downloadThreadPoolExecutor = new DownloadThreadPoolExecutor(MAX_DOWNLOAD_THREADS, MAX_DOWNLOAD_THREADS, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
                // Runs cycles until the storage branch drops the pool; the finally block then
                // returns and the thread ends.
                while (true) {
                    boolean needRerun;
                    try {
                        // Permission to download without Wi-Fi lasts one cycle only.
                        mForceUpdateNoWifi = false;
                        debugMessage("QUEUE: start cycle");
                        // The first pass covers the head of the workspace queue, or every
                        // workspace when the queue is empty.
                        needRerun = updateCache();
                        debugMessage("QUEUE: updateCache: needRerun=" + needRerun + " ws=" + workspaceIdsToCache.size() + " full=" + fullCacheRequested);
                        // Repeats passes while a pass asks for a rerun or new requests arrive. A
                        // full request empties the workspace queue so the next pass covers all.
                        // The head is polled only after a loop pass for it returns false, so with
                        // queue [A, B] workspace A is walked by the first pass and again in the
                        // loop, then B once, and the loop ends with the queue empty.
                        while (needRerun || fullCacheRequested || !workspaceIdsToCache.isEmpty()) {
                            if (fullCacheRequested) {
                                workspaceIdsToCache.clear();
                                fullCacheRequested = false;
                            }
                            needRerun = updateCache();
                            debugMessage("QUEUE: updateCache in while: needRerun=" + needRerun + " ws=" + workspaceIdsToCache.size() + " full=" + fullCacheRequested);
                            if (!workspaceIdsToCache.isEmpty() && !needRerun) {
                                workspaceIdsToCache.poll();
                            }
                        }

                        // Wait for the download threads to finish before going to sleep
                        if (downloadThreadPoolExecutor.getTotalTasksCount() > 0) {
                            debugMessage("WAIT for thread pool to be done before going to sleep");
                        }

                        try {
                            while (downloadThreadPoolExecutor.getTotalTasksCount() > 0) {
                                // Set on each round so afterExecute and cacheNow know an interrupt
                                // here only ends the wait.
                                cacheProcessWaiting = true;
                                Thread.sleep(TIME_TO_WAIT_FOR_DOWNLOAD_TO_FINISH);
                            }
                        } catch (InterruptedException e) {
                            debugMessage("WAIT: Interrupted");
                        }

                        cacheProcessWaiting = false;

                    } catch (InterruptedException e) {
                        // Thrown by queueFile when storage runs out, with the reason as message,
                        // or without a message by checkIfQueueingInterrupted when a remove, clear
                        // or stop call asked the walk to end.
                        if (e.getMessage() != null && (e.getMessage().equals(NOT_ENOUGH_STORAGE) || e.getMessage().equals(NOT_ENOUGH_STORAGE_FOR_FORCED_PIN_WORKSPACE))) {
                            // Show out of space notification
                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                            // The text differs for forced-pin workspaces, whose files are exempt
                            // from the storage limit, so only a full device stops them.
                            String notificationText = context.getString(e.getMessage().equals(NOT_ENOUGH_STORAGE) ? R.string.increase_storage_limit : R.string.force_pin_out_of_memory_txt);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "blackberry_workspaces");
                            builder.setContentTitle(context.getString(R.string.save_for_offline))
                                    .setContentText(notificationText)
                                    .setTicker(notificationText)
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                                    .setSmallIcon(R.drawable.ic_notification)
                                    .setAutoCancel(true)
                                    .setOngoing(false);

                            // Only the general storage case gets a button that broadcasts the
                            // settings action to BackgroundUpdateReceiver.
                            if (e.getMessage().equals(NOT_ENOUGH_STORAGE)) {
                                //add button to open application settings where user can increase limit for storage
                                Intent actionSettingsIntent = new Intent();
                                actionSettingsIntent.setAction(BackgroundUpdateReceiver.SETTINGS_ACTION);
                                actionSettingsIntent.setClass(context, BackgroundUpdateReceiver.class);
                                PendingIntent pendingSettingsIntent = PendingIntent.getBroadcast(context, BackgroundUpdateManager.UPDATE_SERVICE_NOTIFICATION, actionSettingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                builder.addAction(R.drawable.ic_settings, context.getString(R.string.menu_settings), pendingSettingsIntent);
                            }

                            notificationManager.notify(UPDATE_SERVICE_NOTIFICATION_NO_STORAGE, builder.build());
                            // Stopping for storage shuts the pool down and drops it, so the
                            // finally block unbinds the service and ends the thread; the cleared
                            // running flag lets the next cacheNow start a new thread and pool.
                            cacheProcessRunning = false;
                            downloadThreadPoolExecutor.shutdownNow();
                            downloadThreadPoolExecutor = null;
                            if (e.getMessage().equals(NOT_ENOUGH_STORAGE)) {
                                debugMessage("QUEUE: Interrupted " + NOT_ENOUGH_STORAGE);
                            } else {
                                debugMessage("QUEUE: Interrupted " + NOT_ENOUGH_STORAGE_FOR_FORCED_PIN_WORKSPACE);
                            }
                        } else {
                            // A requested interrupt ends only the walk; the loop goes on, and
                            // since interruptQueueing is still set the next cycle starts without
                            // sleeping.
                            debugMessage("QUEUE: Interrupted while queueing");
                            //this means that the thread should stop for removing from offline operation
                            WDLog.getLog().debug(getClass(), "Thread stopped for remove from offline operation");
                        }
                    } catch (Exception e) {
                        // Any other failure ends only this cycle; it is logged and the loop
                        // carries on.
                        debugMessage("QUEUE: exception");
                        WDLog.getLog().printStackTrace(e);
                    } finally {
                        // The pool is null only after the storage branch, so this is the one way
                        // the cache thread exits.
                        if (downloadThreadPoolExecutor == null) {
                            try {
                                context.getApplicationContext().unbindService(mConnection);
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                            return;
                        }
                        // With nothing left to download the progress notice is removed and the
                        // service unbound; unbinding when not bound throws
                        // IllegalArgumentException, which is only logged.
                        if (downloadThreadPoolExecutor.getTotalTasksCount() == 0) {
                            removeNotification();
                            try {
                                context.getApplicationContext().unbindService(mConnection);
                            } catch (IllegalArgumentException e) {
                                WDLog.getLog().debug(getClass(), e.getMessage());
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                        debugMessage("QUEUE: end cycle");
                    }

                    // Sleep
                    if (interruptQueueing || downloadThreadPoolExecutor.getTotalTasksCount() > 0) {
                        debugMessage("was interrupted, don't sleep");
                        interruptQueueing = false;
                    } else {
                        // cyclesSleep is cleared before sleeping, so the loop runs once whether
                        // the sleep ends normally or through an interrupt from cacheNow.
                        boolean cyclesSleep = true;
                        while (cyclesSleep) {
                            try {
                                cacheProcessSleeping = true;
                                cyclesSleep = false;
                                debugMessage("SLEEP between cycle");
                                Thread.sleep(TIME_BETWEEN_CACHE_UPDATES);
                            } catch (InterruptedException e) {
                                debugMessage("SLEEP Woke up!");
                                WDLog.getLog().debug(getClass(), "Woke up!");
                            }
                        }
                        cacheProcessSleeping = false;
                    }
                }
            }
        });

        cacheThread.start();
    }

    private boolean updateCache() throws InterruptedException {
        // One pass over the offline marks, returning true when some folder walk asks for another
        // pass. A wipe in progress skips the pass. A failure reading workspace marks or dates
        // abandons the whole pass with false, while a failure for a single marked file only skips
        // that file.
        if (wipeRequested) {
            return false;
        }
        boolean needRerun = false;
        // check if we only need to handle exchange
        String workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(workspaceIdsToCache.peek());

        List<Integer> workspaceIds;
        try {
            workspaceIds = getApiManager().getCacheOnlyApiClient().getWorkspacesWithOfflineFiles(null);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            return false;
        }

        if (!workspaceIds.isEmpty()) {
            for (Integer currentWorkspaceId : workspaceIds) {
                CachedEntities cachedEntities;
                // Checked between workspaces, folders and files so remove, clear and stop calls
                // end the walk quickly.
                checkIfQueueingInterrupted();
                // if a specific workspace was requested, skip all other workspaces
                if (workspaceId != null) {
                    if (!workspaceId.equals(String.valueOf(currentWorkspaceId))) {
                        continue;
                    }
                }

                try {
                    cachedEntities = getApiManager().getCacheOnlyApiClient().getEntitiesMarkedForCache(String.valueOf(currentWorkspaceId));
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }

                // A workspace marked as a whole is walked from its root with the workspace's own
                // last-cache date; otherwise only its separately marked folders and files are
                // handled.
                if (cachedEntities.isWorkspaceCached()) {
                    Date lastCacheDate;
                    try {
                        lastCacheDate = getApiManager().getCacheOnlyApiClient().getWorkspaceLastUpdate(String.valueOf(currentWorkspaceId), true);
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                        return false;
                    }
                    needRerun |= queueFolder(String.valueOf(currentWorkspaceId), null, lastCacheDate, null);
                } else {
                    // update only folders that were marked separately
                    for (Integer folderId : cachedEntities.getFolderIds()) {
                        checkIfQueueingInterrupted();
                        Date lastCacheDate;
                        try {
                            lastCacheDate = getApiManager().getCacheOnlyApiClient().getFolderLastUpdate(String.valueOf(folderId), true);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                            return false;
                        }
                        needRerun |= queueFolder(String.valueOf(currentWorkspaceId), folderId, lastCacheDate, null);
                    }
                    // in independent workspace update/download files that were marked separately
                    for (String fileGuid : cachedEntities.getFileGuids()) {
                        checkIfQueueingInterrupted();
                        Date lastCacheDate = null;
                        try {
                            // Marked files are compared with the server's copy; when the server
                            // cannot be reached the cached info is used instead, so the pass still
                            // runs offline.
                            lastCacheDate = getApiManager().getCacheOnlyApiClient().getDocumentLastUpdate(fileGuid, true);
                            DocumentJson doc;
                            try {
                                doc = getApiManager().getWebOnlyApiClient().getDocumentInfo(fileGuid);
                            } catch (ValnoroSDKCommunicationErrorException e) {
                                doc = getApiManager().getCacheOnlyApiClient().getDocumentInfo(fileGuid);
                            }
                            // Without either download permission the file is unmarked and its
                            // saved copies deleted.
                            if (!doc.getPermissionsJson().getDownload() && !doc.getPermissionsJson().getDownloadOriginal()) {
                                try {
                                    // No download permissions: unmark the file and remove its saved copies
                                    getApiManager().getCacheOnlyApiClient().markForCache(null, null, doc.getGuid(), true);
                                    DocumentStorage.deleteAllSavedFilesForDocument(context, account, doc.getGuid());
                                } catch (ValnoroSDKException e1) {
                                    WDLog.getLog().printStackTrace(e1);
                                }
                            }
                            // Queued when never cached or when its modified date is later than the
                            // stored last-cache date.
                            if (lastCacheDate == null || doc.getModifiedDate().after(lastCacheDate)) {
                                queueFile(doc);
                            }
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
            }
        }

        // The shared document lists are walked when no workspace is queued or the head is -1 or
        // -2; updateExchange returns false, so after it runs the pass reports no rerun.
        if (workspaceId == null || workspaceId.equals("-2") || workspaceId.equals("-1")) {
            // only go through exchange if there are no more specific requests
            needRerun = updateExchange();
        }

        // Refreshes the notification with whichever download is running now.
        showNotificationForLastFile();
        return needRerun;
    }

    private boolean updateExchange() throws InterruptedException {
        // Walks the SHARED_WITH_ME and SHARED_BY_ME lists, each in one page, and queues documents
        // that are new or changed. The stored flags choose, per list, the synced client or the
        // cache-only listing. A communication error blocks until the server answers again; every
        // path returns false.
        Boolean forAll = false;
        Boolean forUpdated = false;
        try {
            // check for each filter if only updates should be cached, for optimization we should prevent crawling
            // for all documents if it's not required
            Pair<Boolean, Boolean> currentForCache = getApiManager().getCacheOnlyApiClient().isExchangeMarkedForOffline();
            forAll = currentForCache.first;
            forUpdated = currentForCache.second;

            PagingItemListJson inboxDocuments = null;
            // forAll selects the synced client for SHARED_WITH_ME; otherwise that list comes from
            // the cache-only client.
            if (forAll) {
                inboxDocuments = getApiManager().getSyncedCacheApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, ApiDocumentOrderSDS.LAST_UPDATED, false,
                        0, Integer.MAX_VALUE, false);
            } else {
                inboxDocuments = getApiManager().getCacheOnlyApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, ApiDocumentOrderSDS.LAST_UPDATED, false,
                        0, Integer.MAX_VALUE, true);
            }
            if (inboxDocuments != null) {
                updateWhenRequired(inboxDocuments);
            }

            PagingItemListJson sentDocuments = null;
            // forUpdated does the same for SHARED_BY_ME.
            if (forUpdated) {
                sentDocuments = getApiManager().getSyncedCacheApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.LAST_UPDATED, false,
                        0, Integer.MAX_VALUE, false);
            } else {
                sentDocuments = getApiManager().getCacheOnlyApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.LAST_UPDATED, false,
                        0, Integer.MAX_VALUE, true);
            }
            if (sentDocuments != null) {
                updateWhenRequired(sentDocuments);
            }
        } catch (ValnoroSDKCommunicationErrorException e) {
            // After the wait the lists are not read again; a later pass picks them up.
            waitForConnection();
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return false;
    }

    private void updateWhenRequired(PagingItemListJson documents) throws InterruptedException {
        // Queues each listed document that was never cached or changed after its last cache. The
        // first failure reading a last-cache date ends the loop for the rest of the list. Every
        // item is cast to DocumentJson, so the list must hold documents only.
        if (documents != null && documents.getItems() != null) {
            for (BaseJson baseDocument : documents.getItems()) {
                DocumentJson document = (DocumentJson) baseDocument;
                Date lastUpdate = null;
                try {
                    lastUpdate = getApiManager().getCacheOnlyApiClient().getDocumentLastUpdate(document.getGuid(), true);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return;
                }
                if (lastUpdate == null || document.getModifiedDate().after(lastUpdate)) {
                    queueFile(document);
                }
            }
        }
    }

    private void queueFile(DocumentJson doc) throws InterruptedException {
        // Storage is checked before each file is queued. A full device stops caching for every
        // file; the storage limit stops it only for files outside forced-pin workspaces. The
        // InterruptedException travels through queueFolder and updateCache to the cache thread,
        // which posts the out-of-storage notice and stops. A failure reading the forced-pin flag
        // skips the file.
        boolean isForcedPinWorkspace = false;
        try {
            isForcedPinWorkspace = getApiManager().getCacheOnlyApiClient().isWorkspaceForcedPin(doc.getRoom());
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            return;
        }
        if (StorageUtils.isTotalAvailableMemoryExhausted(context)) {
            //throwing exception will cause stopping caching and show notification on the top of notification drawer
            throw new InterruptedException(isForcedPinWorkspace ? NOT_ENOUGH_STORAGE_FOR_FORCED_PIN_WORKSPACE : NOT_ENOUGH_STORAGE);
        }
        if (StorageUtils.isStorageLimitReached(context, account)) {
            if (!isForcedPinWorkspace) {
                //throwing exception will cause stopping caching and show notification on the top of notification drawer
                throw new InterruptedException(NOT_ENOUGH_STORAGE);
            } else {
                //forced pin workspace files are excluded from the limit, just show notification
                showStorageExceededWarningNotification();
            }
        }
        // addFile ignores a guid already tracked, so queueing the same document twice starts one
        // download.
        downloadThreadPoolExecutor.addFile(doc.getGuid(), isForcedPinWorkspace);
    }

    /**
     * Runs on a pool thread. Returning true marks the file as cached, and returning false makes
     * afterExecute queue it again, unless the task was cancelled.
     */
    private boolean downloadFile(String fileGuid, DownloadFileTask task) throws InterruptedException {
        // Space may run out after queueing, so both checks run again before downloading. Stopping
        // the pool cancels this task, as it is active, and the manager's stopCaching ends the walk
        // at its next check; afterExecute then skips the task because it is cancelled.
        if (StorageUtils.isTotalAvailableMemoryExhausted(context)) {
            downloadThreadPoolExecutor.stopCaching();
            stopCaching();
            return true;
        }
        // Files of forced-pin workspaces are exempt from the storage limit here too.
        if (!task.isForcedPin() && StorageUtils.isStorageLimitReached(context, account)) {
            downloadThreadPoolExecutor.stopCaching();
            stopCaching();
            return true;
        }
        DocumentJson cachedDoc = null;

        try {
            //Should be from the local cache
            cachedDoc = getApiManager().getCacheOnlyApiClient().getDocumentInfo(fileGuid);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        // A document not in the local cache is dropped from the pool, as a removed file is: the
        // cancel keeps afterExecute from resubmitting it, and a later pass may queue it again.
        if (cachedDoc == null) {
            //If there are no document in the local cache - drop the task and download the file later
            downloadThreadPoolExecutor.removeFile(fileGuid);
            return false;
        }
        boolean cacheDone = false;
        Date lastCacheDate;
        boolean isCacheable = false;
        int attempts = 0;
        // attempts counts tries, not waits: the Wi-Fi and free-space waits come before the
        // increment. Each failed try pauses three seconds, and after five the method returns false
        // so afterExecute submits the file again.
        while (!cacheDone && attempts < MAX_CACHE_ATTEMPTS) {
            try {
                waitForWiFiConnectionIfNeeded(task);
                // A cancel during the Wi-Fi wait returns true at once; afterExecute ignores the
                // task anyway because it is cancelled.
                if (task.isCancelled()) {
                    return true;
                }
                waitForFreeSpace(task);
                attempts++;
                // Fresh document info is fetched so permissions, sizes and the conversion status
                // are current.
                DocumentJson webDoc = getApiManager().getSyncedCacheApiClient().getDocumentInfo(fileGuid);
                WDFile file = new WDFile(webDoc);
                // Taken before the transfer, so a document whose modified date is later than the
                // start of its download is queued again by a later pass.
                lastCacheDate = new Date();
                isCacheable = file.canSaveForOffline();
                if(isCacheable) {
                    showNotificationForFile(webDoc);
                    cacheDone = cacheFile(file, task);
                    debugMessage("CACHE FILE " + file.getGuid() + " ,cacheDone=" + cacheDone);
                } else {
                    // A file that can no longer be saved offline counts as done so it is not
                    // retried; it is stored as not cacheable and updateDatabaseAndUI gets
                    // saveOffline false.
                    cacheDone = true;
                    debugMessage("NOT CACHEABLE FILE " + file.getGuid());
                    try {
                        getApiManager().getCacheOnlyApiClient().updateCacheable(file.getGuid(), false);
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    debugMessage("CACHE: guid: " + webDoc.getGuid() + " NOT cacheable");
                }

                if (cacheDone) {
                    updateDatabaseAndUI(file, file.getRoom(), file.getParentFolderId(), isCacheable, lastCacheDate);
                }
            } catch (ValnoroSDKCommunicationErrorException e) {
                // A lost connection blocks until the server is reachable again; the try still
                // counts.
                waitForConnection();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                // These two error codes end the task with an InterruptedException, which run
                // catches; cached stays false, so afterExecute submits the file again unless it
                // was cancelled.
                if (e.getErrorCode() == 300 || e.getErrorCode() == 107) {
                    throw new InterruptedException();
                }
            } catch (Exception e) {
                // Any other exception is logged and counts as a failed try.
                WDLog.getLog().printStackTrace(e);
            }
            if (!cacheDone) {
                try {
                    Thread.sleep(TIME_TO_WAIT_AFTER_FAILURE);
                } catch (InterruptedException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }

        return cacheDone;
    }

    private void removeNotification() {
        debugMessage("NOTIFICATION: remove");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the main notice; the storage notices have their own ids and stay.
        notificationManager.cancel(UPDATE_SERVICE_NOTIFICATION);
    }

    private void showNotification(String notificationPostfix, String notificationText, boolean showProgress, boolean allowAction) {
        showNotification(notificationPostfix, notificationText, showProgress, allowAction, false);
    }

    private void showNotification(String notificationPostfix, String notificationText, boolean showProgress, boolean allowAction, boolean anyway) {
        // With anyway false nothing is posted while the Wi-Fi wait notice is shown, so that notice
        // is not replaced by progress.
        if (mWaitingForWifi && !anyway) {
            //supress any notification, when the caching thread owns the "wait indefinitely untill WiFi" notification
            return;
        }
        String appName = context.getString(R.string.save_for_offline);
        if (!TextUtils.isEmpty(notificationPostfix)) {
            appName += notificationPostfix;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "blackberry_workspaces");
        builder.setContentTitle(appName)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true);

        if (!TextUtils.isEmpty(notificationText)) {
            builder.setContentText(notificationText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
        }

        if (showProgress) {
            // Built from the pool counts weighted by PROGRESS_DOWLADED_FILE_FACTOR, with progress
            // capped at max; with no tracked guids both are 0.
            int max = downloadThreadPoolExecutor.getTotalTasksCount() * PROGRESS_DOWLADED_FILE_FACTOR;
            int progress = downloadThreadPoolExecutor.getCompleteTasksCount() * PROGRESS_DOWLADED_FILE_FACTOR + downloadThreadPoolExecutor.getActiveTasksCount();
            builder.setProgress(max, progress > max ? max : progress, false);
        }

        if (allowAction) {
            Intent actionIntent = new Intent();
            // The action flips with paused: pause while running, resume while paused.
            actionIntent.setAction(paused ? BackgroundUpdateReceiver.RESUME_ACTION : BackgroundUpdateReceiver.PAUSE_ACTION);
            actionIntent.setClass(context, BackgroundUpdateReceiver.class);
            // All actions share one request code, but their intents differ by action, so each maps
            // to its own PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UPDATE_SERVICE_NOTIFICATION, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String actionTitle = paused ? context.getString(R.string.setting_resume_download) : context.getString(R.string.setting_pause_download);
            int actionIcon = paused ? R.drawable.ic_resume : R.drawable.ic_pause;
            builder.addAction(actionIcon, actionTitle, pendingIntent);
        }

        //while waiting for WiFi, let the user resume the download without it
        if (mWaitingForWifi) {
            Intent actionNoWifiIntent = new Intent();
            actionNoWifiIntent.setAction(BackgroundUpdateReceiver.NO_WIFI_RESUME_ACTION);
            actionNoWifiIntent.setClass(context, BackgroundUpdateReceiver.class);
            PendingIntent noWifiPendingIntent = PendingIntent.getBroadcast(context, UPDATE_SERVICE_NOTIFICATION, actionNoWifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.addAction(R.drawable.ic_resume, context.getString(R.string.setting_resume_download), noWifiPendingIntent);
        }

        final Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(UPDATE_SERVICE_NOTIFICATION, notification);
    }

    private void showNotificationForFile(DocumentJson webFile) {
        // Builds the per-file progress notice: where the document lives, how many files are done
        // and, when only one file is tracked, its name. Skipped while paused, so the pause notice
        // stays, and while there is no pool.
        if (!paused && downloadThreadPoolExecutor != null) {
            debugMessage("NOTIFICATION: " + webFile.getName() + ": " + downloadThreadPoolExecutor.getCompleteAndActiveTasksCount() + '/' + downloadThreadPoolExecutor.getTotalTasksCount());
            if (backgroundUpdateService == null) {
                Intent intent = new Intent(context, BackgroundUpdateService.class);
                // Binding with BIND_AUTO_CREATE creates the service if needed; mConnection then
                // hands it this manager.
                context.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
            String fileLocation = "";
            if (ValnoroSdkCmis.getWorkspaceCmisId(webFile.getRoom()) != null) {
                try {
                    // Room -1, and room 0 with a sender other than this account, are shown as
                    // inbox. Of the rest, room -2 and room 0 with full access or sent by this
                    // account are shown as sent items, and any other room shows its workspace name
                    // from the cache. A failure leaves the location empty.
                    if (!webFile.getRoom().equals("-1") && !((webFile.getRoom().equals("0")) && (webFile.getSender() != null) && (!webFile.getSender().equals(ValnoRoAccountManager.getMailFromAccountName(context, account.name))))) {
                        if (webFile.getRoom().equals("-2") || (webFile.getRoom().equals("0") && (webFile.getAccessLevel() == DocumentAccessLevel.FULL || (webFile.getSender() != null) && (webFile.getSender().equals(ValnoRoAccountManager.getMailFromAccountName(context, account.name)))))) {
                            fileLocation = context.getString(R.string.search_location_prefix) + context.getString(R.string.sent_items) + '\n';
                        } else {
                            WorkspaceInfoJson workspace = getApiManager().getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(webFile.getRoom()));
                            fileLocation = context.getString(R.string.workspace) + ": " + workspace.getName() + '\n';
                        }
                    } else {
                        fileLocation = context.getString(R.string.search_location_prefix) + context.getString(R.string.inbox) + '\n';
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    fileLocation = "";
                }
            }
            String notificationPostfix = "";
            int numberOfTasks = downloadThreadPoolExecutor.getTotalTasksCount();
            // The count shown is one past the completed files, capped at the total: with 2 of 5
            // complete it reads 3 of 5, and with 5 of 5 it stays at 5.
            if (numberOfTasks > 0) {
                int completedPlusOne = downloadThreadPoolExecutor.getCompleteTasksCount() + 1;
                notificationPostfix = ": " + ((completedPlusOne > numberOfTasks) ? numberOfTasks : completedPlusOne) + ' ' + context.getString(R.string.so_upload_x_of_y) + ' ' + numberOfTasks;
            }
            String fileName = "";
            if (numberOfTasks == 1) {
                fileName += webFile.getName();
                fileLocation += context.getString(R.string.so_downloading_document) + " - " + fileName;
            }
            showNotification(notificationPostfix, fileLocation, true, true);
        }
    }

    private void showNotificationForLastFile() {
        // Called after each pass and after removals so the notice follows whatever download is
        // active; nothing is shown while paused or when no download runs.
        if (paused) {
            return;
        }
        String fileGuid = downloadThreadPoolExecutor.getLastGuid();
        if (fileGuid != null) {
            try {
                DocumentJson doc = getApiManager().getCacheOnlyApiClient().getDocumentInfo(fileGuid);
                showNotificationForFile(doc);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private void waitForConnection() {
        // Blocks the calling cache or pool thread until the server is reachable, reposting the
        // paused notice every five seconds. Interrupts are logged and the wait goes on, so
        // cacheNow cannot cut it short.
        String noConnectionText = context.getString(R.string.download_paused) + " - " + context.getString(R.string.download_no_connection);
        // Trying to wait for connection
        while (!NetworkHelper.isServerReachable(context)) {
            try {
                showNotification(null, noConnectionText, false, false);

                Thread.sleep(TIME_TO_WAIT_FOR_CONNECTION);
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        removeNotification();
    }

    private void waitForWiFiConnectionIfNeeded(DownloadFileTask task) {
        // Blocks a pool thread while data use is restricted to Wi-Fi, checking every five seconds.
        // It ends when the restriction lifts, when forceUpdateNoWifi allows the current network,
        // or when the task is cancelled. The flag it sets suppresses other notices, so the wait
        // notice is posted with anyway to get through.
        if (!ValnoroUtils.shouldRestrictInternetDataTransfer(context)) {
            //WiFi is enabled, carry on
            return;
        }
        //hangup for WiFi to connect, continuously check
        String noWifiString = context.getString(R.string.download_no_wifi_connection);
        mWaitingForWifi = true;
        showNotification(null, noWifiString, false, false, true);
        while (true) {
            if (mForceUpdateNoWifi) {
                break;
            }
            if (!ValnoroUtils.shouldRestrictInternetDataTransfer(context)) {
                break;
            }
            if (task.isCancelled()) {
                break;
            }
            try {
                Thread.sleep(TIME_TO_WAIT_FOR_CONNECTION);
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        mWaitingForWifi = false;
    }

    /**
     * Cache the passed file using different API according to that type of the file.
     *
     * @param file - file that need to be cached
     * @return true is the file caching was completed - false otherwise.
     * @throws ValnoroSDKException
     */
    private boolean cacheFile(WDFile file, DownloadFileTask task) throws ValnoroSDKException {
        boolean saveSmartOfficeCopy;
        // A viewer-supported file whose PDF conversion has not finished cannot be saved yet: a
        // conversion not yet started is upgraded to on-demand, and false makes downloadFile try
        // again after three seconds. A lost connection is passed up; other errors here fall
        // through to the download.
        if (file.isSupportedByViewer() && file.getPdfConversionStatus() != null && (file.getPdfConversionStatus().equals(PdfConversionStatus.NOT_INITIATED.name()) || file.getPdfConversionStatus().equals(PdfConversionStatus.INITIATED.name()))) {
            try {
                if (file.getPdfConversionStatus().equals(PdfConversionStatus.NOT_INITIATED.name())) {
                    getApiManager().getWebOnlyApiClient().upgradePdfRequestToOnDemand(file.getGuid());
                    debugMessage("CACHE: guid: " + file.getGuid() + " upgradePdfRequestToOnDemand");
                }
                return false;
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                if (e instanceof ValnoroSDKCommunicationErrorException) {
                    throw e;
                }
            }
        }
        // isTaskCancelled also unmarks the file and deletes its saved copies; true is returned so
        // the task counts as finished.
        if (isTaskCancelled(task)) {
            return true;
        }
        try {
            WorkspaceInfoJson room = getApiManager().getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(file.getRoom()));
            if (room != null) {
                // Rooms with an external identifier must approve the download first; if the
                // returned transaction is not SUCCESS the file is tried again later. Any failure
                // in this check is only logged and the download goes ahead.
                if (room.getExternalIdentifier() != null) {
                    ValidateDownloadDocumentsSelectionVdrJson validateDownloadDocumentsSelectionVdrJson = new ValidateDownloadDocumentsSelectionVdrJson();
                    Set<String> docs = new HashSet<>();
                    docs.add(ValnoroSdkCmis.getPathFromGuid(file.getGuid()));
                    validateDownloadDocumentsSelectionVdrJson.setDocumentGuids(docs);
                    validateDownloadDocumentsSelectionVdrJson.setShouldInitiatePdfConversion(true);
                    validateDownloadDocumentsSelectionVdrJson.setForceAction(true);
                    validateDownloadDocumentsSelectionVdrJson.setDownloadType(DownloadTypes.MAX_ALLOWED);
                    BulkOperationResultJson result = getApiManager().getWebOnlyApiClient().validateDocumentsToDownload(ValnoroSdkCmis.getWorkspaceCmisId(file.getRoom()), validateDownloadDocumentsSelectionVdrJson);
                    debugMessage("CACHE: guid: " + file.getGuid() + " validateDocumentsToDownload");
                    String transactionUuid = null;
                    transactionUuid = result.getTransactionUuid();
                    if (transactionUuid != null) {
                        ExternalTransactionInputJson externalTransactionInputJson = new ExternalTransactionInputJson();
                        externalTransactionInputJson.setTransactionUUID(transactionUuid);
                        if (getApiManager().getWebOnlyApiClient().getExternalTransactionStatus(externalTransactionInputJson).getStatus() != TransactionStatusEnum.SUCCESS) {
                            debugMessage("CACHE: guid: " + file.getGuid() + " getExternalTransactionStatus != SUCCESS");
                            return false;
                        }
                    }
                }
            }

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        if (isTaskCancelled(task)) {
            return true;
        }
        // Viewer-supported files save the license and, when viewable, the protected PDF, and that
        // branch decides whether the original is saved too. Other files only save the license here
        // and always save the original.
        if (file.isSupportedByViewer()) {
            try {
                InputStream pdfInput;
                //Generate and save local annotation.
                PageAnnotationCache.getAnnotation(context, file.getGuid(), null);

                DocumentLicenseJson license = getApiManager().getWebOnlyApiClient().acquireLicense(file.getGuid(), 0);
                debugMessage("CACHE: guid: " + file.getGuid() + " acquireLicense");
                DocumentStorage.saveLicense(context, account, license.getJson(), file.getGuid());
                if (file.isViewable()) {
                    if (isTaskCancelled(task)) {
                        return true;
                    }
                    pdfInput = getApiManager().getWebOnlyApiClient().downloadProtectedPdfForAndroid(file.getGuid());
                    debugMessage("CACHE: guid: " + file.getGuid() + " downloadProtectedPdfForAndroid");
                    // The PDF size is the expected length; when it is 0 the download size is used,
                    // e.g. sizes 0 and 2048 give 2048.
                    long expectedSize = file.getDownloadPdfSize();
                    if (expectedSize == 0) {
                        // No PDF size known - fall back to the download size
                        expectedSize = file.getDownloadSize();
                    }
                    InputStreamWithProgress pdfInputWithProgress = new InputStreamWithProgress(pdfInput, expectedSize, file.getGuid(), task);
                    // The progress thread starts before the save and ends when the stream is
                    // marked completed.
                    reportProgress(file, pdfInputWithProgress, false);
                    final long bytesDownloaded;
                    try {
                        bytesDownloaded = DocumentStorage.saveProtectedFile(context, account, pdfInputWithProgress, file.getGuid());
                    } finally {
                        // A save that failed before the end of the stream ends the progress thread too.
                        pdfInputWithProgress.completed = true;
                    }
                    // A short save, which a cancel, a wipe or a broken stream also produces, is
                    // reported as a communication error so downloadFile waits for the server and
                    // tries again.
                    if (bytesDownloaded < expectedSize) {
                        throw new ValnoroSDKCommunicationErrorException();
                    }
                    // Viewable images with the download-original permission also keep the original
                    // copy.
                    saveSmartOfficeCopy = isImageWithDownloadOriginalPermissions(file);
                } else {
                    saveSmartOfficeCopy = ValnoroUtils.getMimeGroupFromContentType(file.getContentType()) == MimeGroup.IMAGE && file.canDownloadOriginal();
                }
            } catch (Exception e) {
                // Communication errors go up for downloadFile to handle; any other failure means
                // the file is not cached yet.
                if (e instanceof ValnoroSDKCommunicationErrorException) {
                    throw (ValnoroSDKCommunicationErrorException) e;
                } else {
                    return false;
                }
            }
        } else {
            // if file is not supported now only need to acquire license, original file will be saved independently
            DocumentLicenseJson license = getApiManager().getWebOnlyApiClient().acquireLicense(file.getGuid(), 0);
            DocumentStorage.saveLicense(context, account, license.getJson(), file.getGuid());
            saveSmartOfficeCopy = true;
        }

        if (saveSmartOfficeCopy) {
            // Downloads the original next; a short save is again a communication error.
            try {
                if (isTaskCancelled(task)) {
                    return true;
                }
                InputStream downloadOriginalStream = getApiManager().getWebOnlyApiClient().downloadOriginalFile(file.getGuid());
                debugMessage("CACHE: guid: " + file.getGuid() + " downloadOriginalFile");
                InputStreamWithProgress pdfInputWithProgress = new InputStreamWithProgress(downloadOriginalStream, file.getOriginalSize(), file.getGuid(), task);
                // Images with that permission already filled the first half of the progress bar
                // with their PDF, so the original reports into the second half.
                reportProgress(file, pdfInputWithProgress, isImageWithDownloadOriginalPermissions(file));
                try {
                    if (DocumentStorage.saveOriginalFile(context, account, pdfInputWithProgress, file.getGuid()) < file.getOriginalSize()) {
                        throw new ValnoroSDKCommunicationErrorException();
                    }
                } finally {
                    pdfInputWithProgress.completed = true;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                if (e instanceof ValnoroSDKCommunicationErrorException) {
                    throw (ValnoroSDKCommunicationErrorException) e;
                } else {
                    return false;
                }
            }
        }

        if (file.isViewableInSmartOffice()) {
            // Files of that type also keep an encrypted copy, reported as the second half of the
            // progress bar.
            try {
                if (isTaskCancelled(task)) {
                    return true;
                }
                InputStream encryptedDocumentStream = getApiManager().getWebOnlyApiClient().downloadEncryptedDocument(file.getGuid());
                debugMessage("CACHE: guid: " + file.getGuid() + " downloadEncryptedDocument");
                InputStreamWithProgress pdfInputWithProgress = new InputStreamWithProgress(encryptedDocumentStream, file.getOriginalSize(), file.getGuid(), task);
                reportProgress(file, pdfInputWithProgress, true);
                try {
                    if (DocumentStorage.saveEncryptedFile(context, account, pdfInputWithProgress, file.getGuid()) < file.getOriginalSize()) {
                        throw new ValnoroSDKCommunicationErrorException();
                    }
                } finally {
                    pdfInputWithProgress.completed = true;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                if (e instanceof ValnoroSDKCommunicationErrorException) {
                    throw (ValnoroSDKCommunicationErrorException) e;
                } else {
                    return false;
                }
            }
        }
        // Logs the stored content after a full save; a cancel here was already cleaned up by
        // isTaskCancelled, and both paths report done.
        if (!isTaskCancelled(task)) {
            DocumentStorage.listStorageContent(context, account, "BackgroundUpdateManager::cacheFile(): " + file.getGuid());
            return true;
        }
        return true;
    }

    /**
     * Update the files and folders database according to the passed downloaded documenst and folder.
     * After the database will be updated it will send message via Handler to inform the ui about the downloadedFile.
     *
     * @param downloadedFile - object of downloaded file
     * @param workspaceId    - workspace id
     * @param folderId       - folder id
     * @param saveOffline    - true if the date of the download should be stored in the database.
     * @param lastCacheDate  - the downlod time of the file.
     */
    private void updateDatabaseAndUI(WDFile downloadedFile, String workspaceId, Integer folderId, boolean saveOffline, Date lastCacheDate) {
        // Stamps the cache date on the file, the folder and the workspace as each becomes fully
        // saved, then tells the list handler. It gets a null file when a folder walk ends. Any
        // exception, including a workspace map without a cacheStatus entry, is logged and no
        // message is sent.
        try {
            ValnoRoApiClient apiClient = getApiManager().getCacheOnlyApiClient();
            boolean whereToUpdateLastCached = false;
            boolean isFolderDoneSaveForOffline = false;
            if (downloadedFile != null) {
                if (saveOffline) {
                    debugMessage("UPDATE-DB cache fildGuid=" + downloadedFile.getGuid() + " --> true");
                    // The last-cached date is stored only for a file actually saved; the cacheable
                    // flag is stored either way.
                    apiClient.updateLastCached(null, null, downloadedFile.getGuid(), lastCacheDate, false);
                }
                apiClient.updateCacheable(downloadedFile.getGuid(), saveOffline);
            }

            boolean isRootFolderDoneSaveForOffline = false;
            // Ids 0, -1 and -2 skip the folder and workspace stamps below.
            if (workspaceId.equals("0") || workspaceId.equals("-1") || workspaceId.equals("-2")) {
                whereToUpdateLastCached = true;
            }

            if (!whereToUpdateLastCached) {
                isFolderDoneSaveForOffline = apiClient.isDoneSaveForOffline(workspaceId, folderId);
                debugMessage("UPDATE-DB cache folderId=" + ((folderId != null) ? folderId.toString() : "null") + " --> " + isFolderDoneSaveForOffline);
                if (isFolderDoneSaveForOffline) {
                    apiClient.updateLastCached(null, folderId, null, lastCacheDate, false);
                }
                WorkspaceInfoJson workspace = apiClient.getWorkspaceInfo(workspaceId);
                // The workspace root is checked only when the workspace is available in the cache
                // or in progress.
                if ((workspace != null) && ((FolderOrDocument.CacheStatus.valueOf(workspace.getMap().get("cacheStatus").toString()) == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) || (FolderOrDocument.CacheStatus.valueOf(workspace.getMap().get("cacheStatus").toString()) == FolderOrDocument.CacheStatus.IN_PROGRESS))) {
                    isRootFolderDoneSaveForOffline = apiClient.isDoneSaveForOffline(workspaceId, null);
                }
                debugMessage("UPDATE-DB cache workspaceId=" + ((workspaceId != null) ? workspaceId : "null") + " --> " + isRootFolderDoneSaveForOffline);
                if (isRootFolderDoneSaveForOffline) {
                    apiClient.updateLastCached(workspaceId, null, null, lastCacheDate, false);
                }
            }
            if (listHandler != null) {
                // Bundle keys: file for the saved document, folder for a folder that became done,
                // workspaceId for a finished workspace root.
                boolean messageRequired = downloadedFile != null || isRootFolderDoneSaveForOffline || isFolderDoneSaveForOffline;
                if (messageRequired) {
                    Message message = new Message();
                    Bundle data = new Bundle();
                    if (downloadedFile != null) {
                        data.putSerializable("file", downloadedFile.getDocumentJson());
                    }
                    if (isFolderDoneSaveForOffline && folderId != null) {
                        data.putSerializable("folder", folderId);
                    }
                    if (isRootFolderDoneSaveForOffline && workspaceId != null) {
                        data.putSerializable("workspaceId", workspaceId);
                    }
                    message.setData(data);
                    listHandler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private boolean isTaskCancelled(DownloadFileTask task) {
        // Beyond checking, a cancelled task's file is unmarked and its saved copies deleted, so
        // nothing half-saved is kept.
        if (task.isCancelled()) {
            try {
                getApiManager().getCacheOnlyApiClient().markForCache(null, null, task.getFileGuid(), true);
                DocumentStorage.deleteAllSavedFilesForDocument(context, account, task.getFileGuid());
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return true;
        }
        return false;
    }

    private boolean isImageWithDownloadOriginalPermissions(WDFile file) {
        // Boolean.TRUE.equals treats a missing download-original value as false.
        return file.isViewableImage() && (file.getPermissionsJson() != null) && Boolean.TRUE.equals(file.getPermissionsJson().getDownloadOriginal());
    }

    private boolean queueFolder(String workspaceId, Integer folderId, Date lastCaching, ListUserRoomUpdatedDocumentsResultJson modifiedDocuments) throws InterruptedException {
        // Queues the documents of one folder and, recursively, its subfolders, returning true when
        // another pass is needed. With a known last-cache date it first queues what the server
        // reports as modified since then; it then lists the folder's documents and queues those
        // never cached. A folder whose walk needs no rerun is stamped as done.
        boolean needRerun = false;
        if (lastCaching != null) {
            if (modifiedDocuments == null) {
                boolean success = false;
                // Retries until the updates arrive, waiting for the server after each
                // communication error; any other error ends the loop with no updates.
                while (!success) {
                    try {
                        modifiedDocuments = getUpdatesForWorkspaceDocuments(lastCaching, Integer.parseInt(workspaceId));
                        success = true;
                    } catch (ValnoroSDKException e) {
                        if (e instanceof ValnoroSDKCommunicationErrorException) {
                            waitForConnection();
                        } else {
                            success = true;
                        }
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }

            checkIfQueueingInterrupted();

            // The modified list is passed down to the subfolder calls, so the server is asked once
            // per walk; each level keeps only documents whose folder path starts with its own.
            if (modifiedDocuments != null && modifiedDocuments.getModifiedDocuments() != null) {
                String folderPath = null;
                if (folderId != null && !folderId.equals("")) {
                    try {
                        folderPath = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(workspaceId, String.valueOf(folderId)).getFullPath();
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                for (DocumentJson modifiedDocument : modifiedDocuments.getModifiedDocuments()) {
                    if (folderId == null || folderId.equals("") || modifiedDocument.getFolder().startsWith(folderPath)) {
                        queueFile(modifiedDocument);
                    }
                }
            }
        }

        PagingItemListJson response = null;
        ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
        listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.VALID_ONLY);

        if (folderId == null || folderId.equals("")) {
            listDocumentsVdrJson.setFolderPath("/");
        } else {
            listDocumentsVdrJson.setFolderId(folderId);
        }
        // Subfolders are listed along with documents and handled by the recursion below.
        listDocumentsVdrJson.setFolders(true);

        listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
        listDocumentsVdrJson.setPageNumber(0);
        // One page of Integer.MAX_VALUE items lists the whole folder in a single request.
        listDocumentsVdrJson.setPageSize(Integer.MAX_VALUE);
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("filterSavedOffline", Boolean.TRUE);
        listDocumentsVdrJson.setMap(filter);
        try {
            // If no last cache date - don't download from cache
            ValnoRoApiClient apiClient = (lastCaching == null) ? getApiManager().getSyncedCacheApiClient() : getApiManager().getCacheOnlyApiClient();
            checkIfQueueingInterrupted();

            if (!ValnoroSDKUtils.isServerSupportsModifiedDate && folderId != null && !folderId.equals("")) {
                //When modified date is not supported set the path of the current folder,
                //so only the files of this folder are queued and not all the files of the workspace.
                listDocumentsVdrJson.setFolderPath(getApiManager().getCacheOnlyApiClient().getFolder(workspaceId, String.valueOf(folderId)).getFullPath());
            }
            response = apiClient.listDocuments(workspaceId, listDocumentsVdrJson);
            checkIfQueueingInterrupted();
            if (response == null) { // If error - remove empty folder
                updateDatabaseAndUI(null, workspaceId, folderId, false, new Date());
            }
            // An empty listing asks for another pass and leaves the folder unstamped.
            if (response != null && response.getTotal() == 0) {
                needRerun = true;
            }
            if (response != null && response.getItems() != null) {
                for (BaseJson baseJson : response.getItems()) {
                    if (baseJson instanceof DocumentJson) {
                        DocumentJson document = (DocumentJson) baseJson;
                        Date lastCacheDate = getApiManager().getCacheOnlyApiClient().getDocumentLastUpdate(document.getGuid(), true);
                        // Documents cached before are left to the modified-since list above.
                        if (lastCacheDate == null) {
                            queueFile(document);
                        }
                    } else {
                        FolderJson folder = (FolderJson) baseJson;
                        // Subfolders share the same date and modified list; a rerun asked for by
                        // any of them carries up.
                        needRerun |= queueFolder(workspaceId, folder.getId(), lastCaching, modifiedDocuments);
                    }
                }
            }
        } catch (ValnoroSDKCommunicationErrorException e) {
            waitForConnection();
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (InterruptedException e) {
            // Rethrown explicitly so the catch-all below does not swallow a requested interrupt.
            throw e;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            // unexpected error - report a rerun and leave the database untouched
            needRerun = true;
        }

        if (!needRerun) {
            updateDatabaseAndUI(null, workspaceId, folderId, false, new Date());
        }

        return needRerun;
    }

    private ListUserRoomUpdatedDocumentsResultJson getUpdatesForWorkspaceDocuments(Date lastCacheDate, Integer workspaceId) throws ValnoroSDKException {
        // Asks the synced client for documents in this one workspace changed since the date, and
        // returns the workspace's entry or null when none comes back. A communication error is
        // rethrown for the caller to wait on, after a five-second pause when the server still
        // answers; other errors give null, which the caller treats as no updates.
        try {
            ListUserRoomsUpdatedDocumentsJson listUserRoomsUpdatedDocumentsJson = new ListUserRoomsUpdatedDocumentsJson();
            listUserRoomsUpdatedDocumentsJson.setFromDate(lastCacheDate);
            List<Integer> workspaces = new ArrayList<>();
            workspaces.add(workspaceId);
            listUserRoomsUpdatedDocumentsJson.setRoomIds(workspaces);
            ListUserRoomsUpdatedDocumentsResultJson listUserRoomsUpdatedDocumentsResultJson = getApiManager().getSyncedCacheApiClient().listUsersUpdatedDocuments(listUserRoomsUpdatedDocumentsJson);
            if (listUserRoomsUpdatedDocumentsResultJson != null && listUserRoomsUpdatedDocumentsResultJson.getUserRoomSyncUpdate() != null && !listUserRoomsUpdatedDocumentsResultJson.getUserRoomSyncUpdate().isEmpty()) {
                return (ListUserRoomUpdatedDocumentsResultJson) listUserRoomsUpdatedDocumentsResultJson.getUserRoomSyncUpdate().get(0);
            } else {
                return null;
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            if (e instanceof ValnoroSDKCommunicationErrorException) {
                // Check connection and wait, if is reachable
                if (NetworkHelper.isServerReachable(context)) {
                    try {
                        Thread.sleep(TIME_TO_WAIT_FOR_CONNECTION);
                    } catch (InterruptedException e1) {
                        WDLog.getLog().printStackTrace(e1);
                    }
                }
                throw e;
            } else {
                return null;
            }
        }
    }

    private ValnoRoApiManager getApiManager() {
        // Built lazily; init and stopCaching clear it so the next call builds one for the current
        // context and account.
        if (apiManager == null) {
            apiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        }
        return apiManager;
    }

    /**
     * Remove all files from the given folder from the cache. Then schedule new update to the queue
     *
     * @param workspaceId - workspace
     * @param folderId    - folder to handle, pass null if all workspace should be handled
     */
    public void removeFolderFromCache(String workspaceId, Integer folderId) {
        // The flag ends a running walk at its next check so it does not queue files being removed.
        // After the marks are dropped each returned guid leaves the pool and storage, and cacheNow
        // queues the workspace again to refresh its state. A failure dropping the marks returns
        // without rescheduling.
        debugMessage("removeFolderFromCache set interruptQueueing");
        interruptQueueing = true;
        List<String> filesGuid = null;
        try {
            //If workspace id is 'exchange' request that all files in the folder will be deleted.
            if (workspaceId.equals("-1")) {
                filesGuid = getApiManager().getCacheOnlyApiClient().removeExchangeFolderFromCache(true);
            } else if (workspaceId.equals("-2")) {
                filesGuid = getApiManager().getCacheOnlyApiClient().removeExchangeFolderFromCache(false);
            } else {
                filesGuid = getApiManager().getCacheOnlyApiClient().removeFolderFromCache(workspaceId, folderId);
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            return; // Error already showed, just wait until next auto update
        }

        // Remove files from the list of caching
        if (filesGuid != null && filesGuid.size() > 0) {
            for (String fileGuid : filesGuid) {
                removeFileFromCache(fileGuid);
            }
        }

        cacheNow(workspaceId);
    }

    /**
     * Remove a specific file from cache. Remove file from downloadThreadPoolExecutor.
     *
     * @param fileGuid - guid of the file to remove from cache
     */
    public void removeFileFromCache(String fileGuid) {
        // A null pool means the cache thread has ended: there is no download to remove, but the
        // stored files are deleted all the same.
        // Remove from the download queue and from file storage
        boolean taskRemoved = downloadThreadPoolExecutor != null && downloadThreadPoolExecutor.removeFile(fileGuid);
        DocumentStorage.deleteAllSavedFilesForDocument(context, account, fileGuid);

        // The notification is refreshed only when a pool task was dropped.
        if (taskRemoved) {
            showNotificationForLastFile();
        }
    }

    /**
     * Remove all cache files and table from the DB.
     */
    public void clearAllCache() {
        // Order matters: the flags come first so the walk ends and open streams stop at their next
        // read, and unpausing lets paused reads reach the wipe check. The pool is emptied next, so
        // removeFileFromCache below only deletes stored files. wipeRequested is reset in finally
        // even when clearing fails.
        debugMessage("clearAllCache set interruptQueueing");
        interruptQueueing = true;
        wipeRequested = true;
        paused = false;
        if (downloadThreadPoolExecutor != null) {
            downloadThreadPoolExecutor.stopCaching();
        }
        try {
            Set<String> filesGuid = getApiManager().getCacheOnlyApiClient().clearAllCache();
            if (filesGuid != null) {
                for (String fileGuid : filesGuid) {
                    removeFileFromCache(fileGuid);
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        } finally {
            wipeRequested = false;
        }
    }

    public void pauseCache() {
        // Paused downloads block in read until resumeCache; queueing goes on meanwhile.
        debugMessage("pauseCache");
        paused = true;
        showPauseNotification();
    }

    public void resumeCache() {
        // Picks the notice for the new state: the running download when one is active, none when
        // nothing is tracked, otherwise a plain progress notice for queued files.
        debugMessage("resumeCache");
        pauseNotificationShown = false;
        paused = false;
        if (downloadThreadPoolExecutor != null && downloadThreadPoolExecutor.getActiveTasksCount() > 0) {
            showNotificationForLastFile();
        } else if (downloadThreadPoolExecutor == null || downloadThreadPoolExecutor.getTotalTasksCount() == 0) {
            removeNotification();
        } else {
            showNotification(null, context.getString(R.string.permitted_adding_user), true, false);
        }
    }

    public void stopCaching() {
        // Also called from downloadFile on a pool thread. It ends the current walk, drops the API
        // manager so it is rebuilt, unpauses, and empties the pool when it holds any guid.
        debugMessage("stopCaching set interruptQueueing");
        interruptQueueing = true;
        apiManager = null;
        paused = false;
        if (downloadThreadPoolExecutor != null && downloadThreadPoolExecutor.getTotalTasksCount() > 0) {
            downloadThreadPoolExecutor.stopCaching();
        }
    }

    public void setFileDownloadProgress(BackgroundUpdateProgress progress) {
        fileDownloadProgress = progress;
    }

    public BackgroundUpdateProgress getFileDownloadProgress() {
        return fileDownloadProgress;
    }

    public boolean isCachingProcessActive() {
        // True only while a pool thread runs a download; queued guids do not count.
        return downloadThreadPoolExecutor != null && downloadThreadPoolExecutor.getActiveTasksCount() > 0;
    }

    private void reportProgress(final WDFile file, final InputStreamWithProgress isWithProgress, final boolean saveSmartOfceCopy) {
        // Starts one thread per download stream that reports the percentage to
        // fileDownloadProgress at once and every 500 ms until the stream is marked completed.
        // cacheFile marks it completed in finally, so the thread also ends when the save fails.
        Thread progressThread = new Thread() {
            @Override
            public void run() {
                try {
                    int percentCompleted = isWithProgress.percentComplete();
                    percentCompleted = getPercentCompleted(file, saveSmartOfceCopy, percentCompleted);

                    // fileDownloadProgress is read on each report, so a listener set or cleared
                    // meanwhile takes effect at the next tick.
                    if (fileDownloadProgress != null) {
                        fileDownloadProgress.setProgress(file.getGuid(), percentCompleted);
                    }
                    WDLog.getLog().debug(getClass(), file.getName() + ": " + percentCompleted + '%');
                    // Report progress while download in progress
                    while (!isWithProgress.isCompleted()) {
                        try {
                            Thread.sleep(SLEEP_TIME_BEFORE_REFRESH_PROGRESS);
                        } catch (InterruptedException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                        percentCompleted = isWithProgress.percentComplete();
                        percentCompleted = getPercentCompleted(file, saveSmartOfceCopy, percentCompleted);

                        if (fileDownloadProgress != null) {
                            fileDownloadProgress.setProgress(file.getGuid(), percentCompleted);
                        }

                        WDLog.getLog().debug(getClass(), file.getName() + ": " + percentCompleted + '%');
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        };

        progressThread.start();
    }

    private int getPercentCompleted(WDFile file, boolean saveSmartOfceCopy, int percentCompleted) {
        // Files saved as two downloads split the bar: the first fills 0 to 50 and the second 50 to
        // 100. E.g. 40 percent of the first gives 20 and 40 percent of the second gives 70; other
        // files pass through, capped at 100.
        if (file.isViewableInSmartOffice() || isImageWithDownloadOriginalPermissions(file)) {
            if (saveSmartOfceCopy) {
                percentCompleted = 50 + percentCompleted / 2;
            } else {
                percentCompleted = percentCompleted / 2;
            }
        }
        percentCompleted = Math.min(percentCompleted, 100);
        return percentCompleted;
    }

    private void checkIfQueueingInterrupted() throws InterruptedException {
        // The exception has no message, which the cache thread reads as a requested stop rather
        // than a storage shortage.
        if (interruptQueueing) {
            throw new InterruptedException();
        }
    }

    private void debugMessage(String text) {
        WDLog.getLog().debug(getClass(), "BGMGR: " + text);
    }

    public void forceUpdateNoWifi(boolean forceUpdateNoWifi) {
        // true ends every Wi-Fi wait at its next five-second check; the cache thread resets it at
        // the start of each cycle.
        mForceUpdateNoWifi = forceUpdateNoWifi;
    }

    public boolean getWaitingForWifi() {
        return mWaitingForWifi;
    }

    public boolean isForceUpdateNoWifi() {
        return mForceUpdateNoWifi;
    }

    public void waitForFreeSpace(DownloadFileTask task) {
        // Blocks a pool thread until at least MIN_DISK_SPACE_FREE MB is free or the task is
        // cancelled, reposting the notice every five seconds. With 1024 MB free it waits; with
        // 2000 MB it goes on. The main notice is removed on exit even when no wait happened, and
        // downloadFile posts progress again right after.
        String noDiskSpace = context.getString(R.string.save_for_offline_fail_due_to_insufficient_memory);
        while (true) {
            long availableMemory = getAvailableInternalMemorySize() / (1024 * 1024);
            if (availableMemory >= MIN_DISK_SPACE_FREE) {
                //Free space is enough, carry on
                break;
            }
            if (task.isCancelled()) {
                break;
            }
            try {
                showNotification(null, noDiskSpace, false, false);
                Thread.sleep(TIME_TO_WAIT_FOR_CONNECTION);
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        removeNotification();
    }

    public static long getAvailableInternalMemorySize() {
        // Free bytes available on the data partition: available blocks times block size, e.g.
        // 262144 blocks of 4096 bytes is 1 GiB.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    private void showStorageExceededWarningNotification() {
        // Posted without ongoing or actions under its own id, so repeated warnings replace each
        // other and the progress notice stays.
        String appName = context.getString(R.string.save_for_offline);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "blackberry_workspaces");
        builder.setContentTitle(appName)
                .setSmallIcon(R.drawable.ic_notification);

        String notificationText = context.getString(R.string.notification_exceeded_storage_limit);
        builder.setContentText(notificationText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));

        final Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(UPDATE_SERVICE_NOTIFICATION_EXCEEDED_STORAGE, notification);
    }
}
