package com.solmetro.valnoro.activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    public static Integer PAGE_SIZE = 100;
    private boolean refreshFilteredList = false;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private boolean mRefreshingList = false;

    private boolean updateDocuemntFilteredListRunningFlag;
    private String mWorkspace;
    private FolderAndDocumentListAdapter mAdapter;
    private Handler mHandler;
    private Sort mSort = Sort.BY_NAME;

    private void lockFileAtDialogEnd(final boolean lockFile) {
        new AsyncTask<Void, Void, Void>() {
            BulkOperationResultJson result = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    // Only the first selected item is locked or unlocked, and it is treated as a
                    // WDFile.
                    FolderOrDocument item = mSellectedFoldersOrDocs.get(0);

                    DocumentJson currentDoc = apiManager.getSyncedCacheApiClient().getDocumentInfo(item.getGuid());
                    String generatedUserMail = ValnoRoAccountManager.getMailFromAccountName(FolderAndDocumentListActivity.this, getAccount().name);

                    // The document is already in the wanted state: unlocked when unlocking, or
                    // locked by this user when locking. Only the local item is updated and no
                    // server call is made.
                    if ((TextUtils.isEmpty(currentDoc.getLockingUserAddress()) && !lockFile) ||
                            (!TextUtils.isEmpty(currentDoc.getLockingUserAddress()) && lockFile && currentDoc.getLockingUserAddress().compareToIgnoreCase(generatedUserMail) == 0)) {
                        ((WDFile) item).setLockingUserAddress(lockFile ? getAccount().name : null);
                        mAdapter.notifyDataSetChanged();
                        return null;
                    }
                    // The document is locked by another user, so that user is shown as the locker
                    // and no lock request is sent. result stays null, so onPostExecute also shows
                    // the failure toast.
                    if (!TextUtils.isEmpty(currentDoc.getLockingUserAddress()) && lockFile && currentDoc.getLockingUserAddress().compareToIgnoreCase(generatedUserMail) != 0) {
                        ((WDFile) item).setLockingUserAddress(currentDoc.getLockingUserAddress());
                        mAdapter.notifyDataSetChanged();
                        Toast.makeText(FolderAndDocumentListActivity.this, R.string.file_lock_fail_toast, Toast.LENGTH_LONG).show();
                        return null;
                    }

                    if (lockFile) {
                        LockDocumentsRequestJson json = new LockDocumentsRequestJson();
                        // A non-numeric room throws here and is caught below, which ends in the
                        // failure toast.
                        json.setRoomId(Integer.valueOf(item.getRoom()));
                        Set<String> docGuids = new HashSet<String>();
                        docGuids.add(item.getGuid());
                        json.setDocumentUuids(docGuids);
                        result = apiManager.getWebOnlyApiClient().lockDocuments(json);
                    } else {
                        UnlockDocumentsRequestJson json = new UnlockDocumentsRequestJson();
                        json.setRoomId(Integer.valueOf(item.getRoom()));
                        Set<String> docGuids = new HashSet<String>();
                        docGuids.add(item.getGuid());
                        json.setDocumentUuids(docGuids);
                        result = apiManager.getWebOnlyApiClient().unlockDocuments(json);
                    }

                    if (result.isFullSuccess()) {
                        //updating the document at cache
                        ((WDFile) item).setLockingUserAddress(lockFile ? getAccount().name : null);
                        // The document is fetched again through the synced cache client. The
                        // returned value is not used.
                        apiManager.getSyncedCacheApiClient().getDocumentInfo(item.getGuid());
                    }
                } catch (Exception e) {
                    // Any failure leaves result null, so onPostExecute shows the lock or unlock
                    // failure toast.
                    result = null;
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Void dummy) {
                // With no adapter, the list is not refreshed and no toast is shown.
                if (mAdapter == null) {
                    return;
                }
                if (result != null && result.isFullSuccess()) {
                    mAdapter.repopulate(mAdapter.refreshList(null).getItems());
                    mAdapter.notifyDataSetChanged();
                    if (lockFile) {
                        Toast.makeText(FolderAndDocumentListActivity.this, R.string.file_lock_success_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(FolderAndDocumentListActivity.this, R.string.file_lock_unlock_toast, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (lockFile) {
                        Toast.makeText(FolderAndDocumentListActivity.this, R.string.file_lock_fail_toast, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(FolderAndDocumentListActivity.this, R.string.file_unlock_fail_toast, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isInRoot() {
        return isInRoot(mWorkspace);
    }

    /**
     * Root covers inbox, sent items and every filtered list.
     */
    public static boolean isInRoot(String mWorkspace) {
        return isInbox(mWorkspace) || isSentItems(mWorkspace) || isInFilteredList(mWorkspace);
    }

    public boolean isInFilteredList()
    {
        return isInFilteredList(mWorkspace);
    }

    public static boolean isInFilteredList(String mWorkspace) {
        return isAllOfflineFilesOnly(mWorkspace) || isFavoriteFilesOnly(mWorkspace) || isRecentFilesOnly(mWorkspace) || isPendingAcknowledgementFilesOnly(mWorkspace);
    }

    /**
     * This does not cancel a request in flight. The loop in updateDocuemntFilteredList checks the
     * flag before each item.
     */
    public void stopUpdateDocuemntFilteredListIfRunning() {
        updateDocuemntFilteredListRunningFlag = false;
    }

    /**
     * Loads the filtered pseudo-workspace named by mWorkspace ("-3" to "-6") from the cache. For
     * "-3" and "-5" it then refreshes each item from the web.
     */
    private void updateDocuemntFilteredList() {
        AsyncTask<Void, Void, FolderAndDocumentList> updatedDocuemntFilteredListTask = new AsyncTask<Void, Void, FolderAndDocumentList>() {

            @Override
            protected FolderAndDocumentList doInBackground(Void... voids) {
                mRefreshingList = true;
                updateDocuemntFilteredListRunningFlag = true;
                FolderAndDocumentList updatedList = null;
                ValnoRoApiManager mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                // "-5": recent files
                if (mWorkspace != null && mWorkspace.equals("-5")) {
                    try {
                        // Name sorts map to NAME and all other sorts to LAST_VIEWED. The
                        // descending argument is always false here.
                        PagingItemListJson recentList = mValnoRoApiManager.getCacheOnlyApiClient().listRecentWSFolders(mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.LAST_VIEWED, false, 0, PAGE_SIZE, null, mAdapter.MAX_LIMIT_RECENT_FILTER);
                        updatedList = new FolderAndDocumentList(recentList);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                // "-4": favorite files
                if (mWorkspace != null && mWorkspace.equals("-4")) {
                    try {
                        // PAGE_SIZE is a page unit: 3 pages to fetch gives 300 items.
                        int pageSize = mAdapter.getPagesToFetch() * PAGE_SIZE;

                        // Starred-date sorts map to TYPE, name sorts to NAME, and all others to
                        // MODIFIED_DATE.
                        ApiDocumentOrderSDS sortBy = mSort == Sort.BY_STARRED_DATE_DEC || mSort == Sort.BY_STARRED_DATE ? ApiDocumentOrderSDS.TYPE : (mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.MODIFIED_DATE);

                        // The list from the synced call is overwritten. The list shown comes from
                        // the cache-only read on the next line, made after the synced call.
                        PagingItemListJson favoriteList = mAdapter.getListFavoriteDocuments(mValnoRoApiManager.getSyncedCacheApiClient(), sortBy, !Boolean.valueOf(mSort.getAscending()), 0, pageSize, null);
                        favoriteList = mAdapter.getListFavoriteDocuments(mValnoRoApiManager.getCacheOnlyApiClient(), sortBy, !Boolean.valueOf(mSort.getAscending()), 0, pageSize, null);

                        updatedList = new FolderAndDocumentList(favoriteList);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                // "-6": files pending acknowledgement
                if (mWorkspace != null && mWorkspace.equals("-6")) {
                    try {
                        int pageSize = mAdapter.getPagesToFetch() * PAGE_SIZE;

                        // The result of the synced call is not kept. ackList below is read from
                        // the cache-only client after this call.
                        mAdapter.getListDocumentsReadConfirmedUnread(mValnoRoApiManager.getSyncedCacheApiClient(), mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderVDR.NAME : ApiDocumentOrderVDR.LAST_UPDATED, !Boolean.valueOf(mSort.getAscending()), 0, pageSize, null);
                        PagingItemListJson ackList = mAdapter.getListDocumentsReadConfirmedUnread(mValnoRoApiManager.getCacheOnlyApiClient(), mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderVDR.NAME : ApiDocumentOrderVDR.LAST_UPDATED, !Boolean.valueOf(mSort.getAscending()), 0, pageSize, null);
                        updatedList = new FolderAndDocumentList(ackList);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                // "-3": files saved for offline
                if (mWorkspace != null && mWorkspace.equals("-3")) {
                    try {
                        // Unlike favorites, this list is capped at a single PAGE_SIZE whatever
                        // getPagesToFetch returns.
                        PagingItemListJson savedForOfflineList = mAdapter.getListSavedForOfflineItems(mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME : ApiDocumentOrderSDS.MODIFIED_DATE, !Boolean.valueOf(mSort.getAscending()), PAGE_SIZE, null);
                        updatedList = new FolderAndDocumentList(savedForOfflineList);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                // Only the recent (-5) and offline (-3) lists get a per-item web refresh. With a
                // null workspace updatedList is still null here, so the loop never runs.
                if (updatedList != null && updatedList.getItems() != null && (mWorkspace == null || (!mWorkspace.equals("-4") && !mWorkspace.equals("-6")))) {
                    for (FolderOrDocument fd : updatedList.getItems()) {
                        // Clearing updateDocuemntFilteredListRunningFlag, or losing the data
                        // network, ends the loop before the next item. The whole list fetched
                        // above is still returned.
                        if (!updateDocuemntFilteredListRunningFlag || !NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                            return updatedList;
                        }
                        // refreshFilteredList is false while a request is in flight and true once
                        // it returns, so a handler message only triggers a list refresh if it
                        // arrives after the request call has returned. The handler clears the
                        // flag, so only the first such message per item does so.
                        refreshFilteredList = false;
                        try {
                            final Handler handler = new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    // This handler runs on the main looper, so the 3000 ms sleep
                                    // below happens on the main thread before mHandler is
                                    // signalled.
                                    if (refreshFilteredList) {
                                        refreshFilteredList = false;
                                        try {
                                            Thread.sleep(3000);
                                        } catch (InterruptedException e) {
                                            WDLog.getLog().printStackTrace(e);
                                        }
                                        mHandler.sendEmptyMessage(0);
                                    }
                                }
                            };
                            if (fd instanceof WDFile) {
                                mValnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(handler).getDocumentInfo(fd.getGuid());
                            } else if (fd instanceof WDFolder) {
                                GetFolderInfoJson folderInfojson = new GetFolderInfoJson();
                                // A folder is looked up by GUID only if the server reports GUID
                                // support, the room is not CMIS, and the GUID is present.
                                // Otherwise it is looked up by full path.
                                if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !ValnoroSdkCmis.isWorkspaceCmis(fd.getRoom()) && fd.getGuid() != null) {
                                    folderInfojson.setFolderGuid(fd.getGuid());
                                } else {
                                    folderInfojson.setPath(fd.getFullPath());
                                }
                                // A non-numeric room throws and is caught below, so that item is
                                // skipped.
                                folderInfojson.setRoomId(Integer.parseInt(fd.getRoom()));
                                mValnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(handler).getFolderInfo(folderInfojson);
                            } else {
                                // Any item that is neither a file nor a folder is cast to
                                // WDWorkspace. Another type throws and is caught below.
                                mValnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(handler).getWorkspaceInfo(((WDWorkspace) fd).getWorkspaceId());
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                        refreshFilteredList = true;
                    }
                }
                return updatedList;
            }

            @Override
            protected void onPostExecute(FolderAndDocumentList documentList) {
                mRefreshingList = false;
                updateDocuemntFilteredListRunningFlag = false;
                // The message is hidden only for a non-empty list. An empty list still repopulates
                // the adapter, while a null list leaves it as it was.
                if (documentList != null && documentList.getItems() != null && documentList.getItems().size() != 0) {
                    hideMessage();
                }
                if (mAdapter != null && documentList != null && documentList.getItems() != null)  {
                    mAdapter.repopulate(documentList.getItems());
                }
                onRefreshStart(false);
                refreshLeftPane();
            }
        };
        // Each call creates its own fixed pool sized by Util.MAX_TOTAL_THREAD_POOL_ALLOWED.
        Executor executor = Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED.intValue());
        updatedDocuemntFilteredListTask.executeOnExecutor(executor);
    }

    private WorkspaceInfoJson getWorkspaceInfoFromFod(FolderOrDocument fod) {
        return getWorkspaceInfoFromFod(mWorkspace, fod);
    }

    /**
     * A null room maps to "-2" when access is FULL and to "-1" otherwise. A CMIS room maps to its
     * numeric workspace id. Outside root, the info is read from the cache only. In root it is
     * fetched from the web, which updates the cache, except that id "0" returns null. An SDK
     * exception returns null, and other exceptions propagate.
     */
    private static WorkspaceInfoJson getWorkspaceInfoFromFod(String mWorkspace, FolderOrDocument fod)
    {
        String workspaceId = fod.getRoom();
        if (workspaceId == null && fod.getAccessLevel() == DocumentAccessLevel.FULL) {
            workspaceId = "-2";
        } else if (workspaceId == null) {
            workspaceId = "-1";
        } else if (ValnoroSdkCmis.isWorkspaceCmis(workspaceId)) {
            workspaceId = String.valueOf(ValnoroSdkCmis.getWorkspaceId(workspaceId));
        }
        try {
            WorkspaceInfoJson workspaceInfo = null;
            ValnoRoApiManager mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            if (!isInRoot(mWorkspace))
                workspaceInfo = mValnoRoApiManager.getCacheOnlyApiClient().getWorkspaceInfo(workspaceId);
            else if (workspaceId != null && !workspaceId.equals("0")){
                workspaceInfo = mValnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getWorkspaceInfo(workspaceId);
            }
            return workspaceInfo;
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }
}
