/*
 * Runs a single shared instance that uploads annotations one document at a time. start() blocks,
 * checking every five seconds until the network and server are reachable, then loads server
 * properties for the account and fills a GUID queue from stored annotation data. It then runs one
 * sync task per queue head and finally calls stop(), which cancels any task and drops the instance
 * and queue. setProvisionForGuid moves a GUID to the front from another thread, and waitForSync
 * blocks until the upload loop finishes.
 */
package com.solmetro.valnoro.pdf.viewer.v2.Annotation;

import android.accounts.Account;
import android.content.Context;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ContentRefreshListener;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxtask.AnnotationSyncTask;

import java.util.ArrayList;

public class AnnotationSyncManager {

    /**
     * Cleared by stop(), so the next getAnnotationSyncManager call builds a new instance with the
     * context and account passed then.
     */
    private static AnnotationSyncManager mAnnotationSyncManager;
    /**
     * Volatile so a stop() on another thread ends the upload loop after its current task.
     */
    private volatile boolean mIsRunning;
    private static final Integer SLEEP_TIME_UNTIL_SYNC_ANNOTATIONS = 5*1000;
    /**
     * Queue of document GUIDs; index 0 is synced next. Set to null by stop().
     */
    private ArrayList<String> mDocumentGuidList = new ArrayList<String>();
    private Context mContext;
    private Account mAccount;
    private AnnotationSyncTask mAnnotationSyncTask;
    private ContentRefreshListener mContentRefreshListener;

    private AnnotationSyncManager(Context context ,Account account){
        mContext = context;
        mAccount = account;
    }

    /**
     * Once an instance exists, the arguments are ignored until stop() clears it.
     */
    public static AnnotationSyncManager getAnnotationSyncManager(Context context, Account account){
        synchronized (AnnotationSyncManager.class) {
            if (mAnnotationSyncManager == null) {
                mAnnotationSyncManager = new AnnotationSyncManager(context, account);
            }
            return mAnnotationSyncManager;
        }
    }

    public boolean isTaskExecuting(){
        return mIsRunning;
    }

    public void stop(){
        mIsRunning = false;
        if (mAnnotationSyncTask != null){
            mAnnotationSyncTask.cancel();
        }
        mAnnotationSyncManager = null;
        mDocumentGuidList = null;

    }


    public void start(){
        // wait until both the network and the server are available
        while (!NetworkHelper.isDataNetworkAvailable(mContext) || !NetworkHelper.isServerReachable(mContext)){
            try {
                // An interrupt is only logged, and the polling goes on.
                Thread.sleep(SLEEP_TIME_UNTIL_SYNC_ANNOTATIONS);
            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        mIsRunning = true;

        String serverName = null;
        if (mContext != null  && mAccount != null) {
            // Skipped when the context or account is null, leaving server properties unloaded.
            serverName = "https://" + ValnoRoAccountManager.getServerFromAccountName(mContext, mAccount.name);
            ServerDependentValues.loadServerProperties(mContext, mAccount, serverName, false, null, null);
        }

        loadGuidsToList(mContext);
        ArrayList<String> documentGuidList = mDocumentGuidList;
        if (documentGuidList != null && !documentGuidList.isEmpty()){
            startUploadTask();
        }

        // Runs even when nothing was queued, so every start() ends by discarding this instance.
        stop();
    }

    private void startUploadTask(){
        // stop(), also on another thread, nulls the field, so the list is read once; its head is
        // taken under its lock, which setProvisionForGuid inserts under.
        ArrayList<String> documentGuidList = mDocumentGuidList;
        while (mIsRunning && documentGuidList != null){
            String documentGuid;
            synchronized (documentGuidList) {
                documentGuid = documentGuidList.isEmpty() ? null : documentGuidList.remove(0);
            }
            // A null entry, or an empty list, ends the run.
            if (documentGuid == null){
                break;
            }
            mAnnotationSyncTask = new AnnotationSyncTask(mAccount, documentGuid);
            ResultCode resultCode = mAnnotationSyncTask.execute(mContext, null);
            // These four codes end the whole run: stop() clears mIsRunning, so the loop exits once
            // this task is done. Other codes move on to the next GUID.
            if (ResultCode.ACCOUNT_ERROR.equals(resultCode) || ResultCode.CREDS_ERROR.equals(resultCode)) {
                stop();
            } else if (ResultCode.INVALID_OAUTH_GRANT.equals(resultCode) || ResultCode.NETWORK_ERROR.equals(resultCode)) {
                stop();
            }
        }
        try {
            // Called once per run, also after an early stop; any exception is logged and not
            // rethrown.
            if (mContentRefreshListener != null) {
                mContentRefreshListener.OnAsyncRefresh();
            }
        } catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }

        // Clears the task and wakes threads blocked in waitForSync.
        synchronized (this) {
            mAnnotationSyncTask = null;
            notifyAll();
        }

    }

    /**
     * Merges stored GUIDs behind any queued ones. Only the current head is removed from the
     * fetched list to avoid queuing it twice. For example, queue [B] and stored [A,B,C] give
     * [B,A,C]. Errors are logged and leave the queue as it was.
     */
    private void loadGuidsToList(Context context){

        try {
            ArrayList<String> guidsList = DocumentAnnotationsDataHelper.getDocumentGuidList(mContext);

            if (mDocumentGuidList == null) {
                mDocumentGuidList = new ArrayList<String>();
            }
            if (guidsList != null && !guidsList.isEmpty()) {
                if (mDocumentGuidList.isEmpty()) {
                    mDocumentGuidList.addAll(guidsList);
                } else {
                    guidsList.remove(mDocumentGuidList.get(0));
                    mDocumentGuidList.addAll(guidsList);
                }
            }

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Returns false only when stop() has cleared the queue. For example, on [A,B,C], B gives
     * [B,A,C] and D gives [D,A,B,C].
     */
    public boolean setProvisionForGuid(String guid){
        boolean success = false;
        ArrayList<String> documentGuidList = mDocumentGuidList;
        if (documentGuidList != null) {
            synchronized (documentGuidList) {
                if (documentGuidList.contains(guid)) {
                    documentGuidList.remove(guid);
                    documentGuidList.add(0 , guid);
                } else {
                    documentGuidList.add(0 , guid);
                }
                success = true;
            }
        }
        return success;
    }


    /**
     * Returns at once when no task is set; otherwise it waits for the notifyAll at the end of
     * startUploadTask.
     */
    public synchronized void waitForSync(){
        if (mAnnotationSyncTask != null){
            try {
                wait();

            } catch (InterruptedException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    public void setRefreshListener(ContentRefreshListener contentRefreshListener){
        mContentRefreshListener = contentRefreshListener;
    }

}
