package com.solmetro.valnoro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.PausableTaskInterface;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.dialog.NewFolderDialog;
import com.solmetro.valnoro.dialog.RenameDialog;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.ErrorMessage;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.solmetro.valnoro.pdf.viewer.v2.PageAnnotationCache;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateProgress;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.HashSet;
import java.util.List;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    protected static final Class TAG = FolderAndDocumentListActivity.class;
    /**
     * Static, so it is shared by all instances. Event codes in this set select the online/offline
     * list refresh branch.
     */
    private static final HashSet<Integer> mListRefreshEventSet = new HashSet<>();

    private FolderAndDocumentListAdapter mAdapter;
    private Context mContext;
    protected boolean mCalledFromRefresh;
    private Handler mContentRefreshHandler;
    private Handler mOnlineOfflineRefreshHandler;
    private Handler mHandler;
    private String mTitle;
    private boolean isRefreshLocalOnResume = false;
    private UserDataJson mInitUpdatedUserDetails = null;
    private MenuItem mItem = null;

    private String mWorkspace;

    private List<FolderOrDocument> mSellectedFoldersOrDocs;

    private FolderOrDocument mSelFolderOrDoc;
    private boolean isReloadOnLocalResume = false;
    private ResultCode mFetchOpResultCode = ResultCode.UNKNOWN;
    private ErrorMessage mErrorMessage = null;
    private PausableTaskInterface mDownloadOriginalFileTask;

    private boolean isNotInit = false;
    private boolean hasBeenRefreshed = false;
    private NewFolderDialog mNewFolderDialog = null;
    private RenameDialog mRenameDialog = null;
    private WorkspaceInfoJson mWorkspaceInfo;
    private boolean refreshCompleted = false;

    private String mLastDownloadProgressFileGuid = null;
    private Integer mLastDownloadProgressPercentage = null;
    private boolean goBackOnHandlMessage = false;
    private WifiReceiver mWifiReciever;

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume after creation is handled entirely by onResumeAfterCreation, and
        // nothing below runs.
        if(justCreated){
            onResumeAfterCreation(true);
            return;
        }

        if (mTitle != null) {
            setTitle(mTitle);
            getSupportActionBar().setTitle(mTitle);

        }

        if (isFavoriteFilesOnly() && isInRoot() && getFolderSelectionMode() == FolderSelectionMode.MOVE) {
            setFolderSelectionMode(FolderSelectionMode.NONE, null);
        }

        // The navigation list is rebuilt unless the snapshot taken earlier equals the current user
        // details. The snapshot is then cleared, so every later resume rebuilds it.
        if (mInitUpdatedUserDetails == null || !mInitUpdatedUserDetails.equals(mUserDetails)) {
            getNavListAdapter().updateList(mUserDetails);
        }

        mInitUpdatedUserDetails = null;

        // Resets download-progress de-duplication so the first update after a resume is always
        // drawn.
        mLastDownloadProgressFileGuid = null;
        mLastDownloadProgressPercentage = null;

        // Finishes before any listener or handler is registered for the old account.
        if ( isAccountChanged() ) {
            WDLog.getLog().debug( TAG, "new account after OnResume" );
            finish();
            return;
        }

        if (mWifiReciever == null) {
            mWifiReciever = new WifiReceiver();
        }
        mWifiReciever.addListener(this);
        NetworkHelper.checkAndUpdateReachability(this);

        boolean isPasscodeSet = ValnoRoAccountManager.isPasscodeSet(getApplicationContext());

        // Returns before initialization, reloads and progress listeners while the passcode dialog
        // holds operations paused.
        if (isPasscodeSet && isOperationPaused()) {
            // if passcode dialog is running, don't load/refresh folder content and don't initialize activity
            return;
        }
        if (isNotInit) {
            // initialization was skipped earlier
            initAll();
            setUI();
        }

        if (mContentRefreshHandler != null) {
            mContentRefreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }

        // The download is resumed if it was still running or an open-with was pending.
        if (mDownloadOriginalFileTask != null) {
            if (mDownloadOriginalFileTask.getStatus() == AsyncTask.Status.RUNNING || mDownloadOriginalFileTask.getOpenWith()) {
                mDownloadOriginalFileTask.resume();
            }
        }

        // A pending reload takes precedence over a plain refresh. Each flag is cleared once it has
        // been consumed.
        if (mAdapter != null && isReloadOnLocalResume) {
            reloadContent(mFetchOpResultCode, mErrorMessage);
            setServerReachable(NetworkHelper.isDataNetworkAvailable(this));
            isReloadOnLocalResume = false;
        } else if (mAdapter != null && isRefreshLocalOnResume) {
            setServerReachable(NetworkHelper.isDataNetworkAvailable(this));
            mAdapter.notifyDataSetChanged();
            isRefreshLocalOnResume = false;
        }

        if (!hasBeenRefreshed || mWorkspace != Constants.SEARCH_REQUEST) {
            hasBeenRefreshed = true;
        }

        if (refreshCompleted) {
            asyncRefresh();
        }

        // The title is taken from the drawer only when the selected drawer type matches the
        // workspace id this activity shows.
        if (NavigationListAdapter.getItemSelected() != null) {
            DrawerItem.DrawerItemType type = NavigationListAdapter.getItemSelected().getItemType();
            if (type == DrawerItem.DrawerItemType.INBOX && "-1".equals(mWorkspace) || (type == DrawerItem.DrawerItemType.SENT_ITEMS && "-2".equals(mWorkspace))
                    || (type == DrawerItem.DrawerItemType.RECENT_ITEMS && "-5".equals(mWorkspace))
                    || ((type == DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE && "-3".equals(mWorkspace)))
                    || (type == DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT && "-6".equals(mWorkspace))
                    || (type == DrawerItem.DrawerItemType.FAVORITES && "-4".equals(mWorkspace))) {
                mTitle = NavigationListAdapter.getItemSelected().getDisplayName();
                setTitle(mTitle);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mTitle);
                }
            }
        }

        showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());

        // The progress listeners are installed again on every resume, replacing the ones set for
        // earlier instances.
        backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), mHandler);
        backgroundUpdateManager.setFileDownloadProgress(new BackgroundUpdateProgress() {
            @Override
            public void setProgress(final String fileGuid, final int percentCompleted) {
                if (mAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View selectedRow = (View) mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
                            if (selectedRow != null) {
                                TextView desc = (TextView) selectedRow.findViewById(R.id.description);
                                // A row takes download progress only while its description
                                // contains "|" and its status icon is visible.
                                boolean isProgressDesc = desc.getText().toString().contains("|");
                                boolean isVisible = ((ImageView) selectedRow.findViewById(R.id.imgDownloadStatus)).getVisibility() == View.VISIBLE;

                                if (isProgressDesc && isVisible) {
                                    final ProgressBar p = (ProgressBar) selectedRow.findViewById(R.id.saveForOfflineProgress);
                                    final ImageView imgDownloadStatus = ((ImageView) selectedRow.findViewById(R.id.imgDownloadStatus));
                                    p.setVisibility(View.VISIBLE);
                                    final TextView location = (TextView) selectedRow.findViewById(R.id.location);

                                    ((TextView) selectedRow.findViewById(R.id.saving_for_offline)).setVisibility(View.GONE);

                                    // 100 ends the download: the bar is hidden, the progress text
                                    // is cleared and the list is refreshed so the row shows its
                                    // final state.
                                    if (percentCompleted == 100) {
                                        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        rlParams.setMargins(0, 0, 0, 0);
                                        p.setVisibility(View.GONE);
                                        if (isInSearchMode()) {
                                            location.setVisibility(View.VISIBLE);
                                        }
                                        imgDownloadStatus.setColorFilter(null);
                                        ((TextView) selectedRow.findViewById(R.id.name)).setLayoutParams(rlParams);
                                        mAdapter.setDownloadProgressText(selectedRow, fileGuid, null);

                                        asyncRefresh();
                                    } else {
                                        Integer percentage = FolderAndDocumentListAdapter.getCurrentDownloadProgressPercentage(mContext, selectedRow);
                                        // Negative progress is shown as 0.
                                        int newDownloadProgressPercentage = percentCompleted <= 0 ? 0 : percentCompleted;

                                        // Skips a stale or repeated value. A row already showing
                                        // 40 ignores a callback of 35. A row showing no percentage
                                        // ignores a repeat of the same guid and percentage that
                                        // was last applied.
                                        boolean shouldSkipUpdate = percentage != null && percentage >= newDownloadProgressPercentage;
                                        if (percentage == null && mLastDownloadProgressFileGuid != null && mLastDownloadProgressPercentage != null
                                                && mLastDownloadProgressFileGuid.equals(fileGuid) && mLastDownloadProgressPercentage.equals(newDownloadProgressPercentage)) {
                                            shouldSkipUpdate = true;
                                        }

                                        if (!shouldSkipUpdate) {
                                            mLastDownloadProgressFileGuid = fileGuid;
                                            mLastDownloadProgressPercentage = newDownloadProgressPercentage;
                                            location.setVisibility(View.GONE);
                                            p.setProgress(newDownloadProgressPercentage);
                                            String progressText = getString(R.string.downloading) + " " + newDownloadProgressPercentage + "%";
                                            mAdapter.setDownloadProgressText(selectedRow, fileGuid, progressText);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        UploadManager.getUploadManager(this).setActivityHandler(mHandler);
        // Upload progress uses only the byte-count overload. The percentage overload is left
        // empty.
        UploadManager.getUploadManager(this).setUpdateProgress(new BackgroundUpdateProgress() {
            @Override
            public void setProgress(final String fileGuid, int percentCompleted) {
                // not implemented
            }

            @Override
            public void setProgress(final String fileGuid, final long uploadedSize, final long fileSize) {
                if (mAdapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            View selectedRow = (View) mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
                            if (selectedRow != null) {
                                final ProgressBar p = (ProgressBar) selectedRow.findViewById(R.id.saveForOfflineProgress);
                                final TextView location = (TextView) selectedRow.findViewById(R.id.location);

                                // Worked example: 512 of 2048 bytes gives 512*100/2048 = 25.
                                // Multiplying before dividing keeps integer division from
                                // truncating to 0, and fileSize must be above zero or the long
                                // division throws ArithmeticException.
                                int percentCompleted = (int) (uploadedSize * 100 / fileSize);
                                // Caps the bar at 100 when uploadedSize reports more than
                                // fileSize.
                                percentCompleted = Math.min(percentCompleted, 100);
                                String uploadProgressText = UploadTask.getUploadProgressText(FolderAndDocumentListActivity.this, uploadedSize, fileSize);

                                location.setVisibility(View.GONE);
                                p.setProgress(percentCompleted);

                                mAdapter.setUploadProgressText(selectedRow, uploadProgressText);

                                // Once every byte is sent the upload can no longer be cancelled,
                                // so the cancel action is hidden.
                                if (uploadedSize >= fileSize) {
                                    //finished, hide cancel action
                                    View cancelActionView = selectedRow.findViewById(R.id.cancel_progress);
                                    cancelActionView.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        });

        AnnotationSyncManager.getAnnotationSyncManager(this, getValnoRoAPIClient().getAccount()).setRefreshListener(this);
        // With no drawer selection, no workspaces and no access token there is nothing to show, so
        // the app restarts at LaunchActivity.
        if (NavigationListAdapter.getItemSelected() == null && ValnoroSingleton.getAllWorkspaces() == null && ValnoroSingleton.getAccessToken() == null) {
            //if no navigation item is selected, workspaces are null and access token is null
            //redirect user to LaunchActivity
            Intent launchActivity = new Intent(this, LaunchActivity.class);
            startActivity(launchActivity);
            finish();
            return;
        }
        setNavigationCurrentLocation();

        // The pending start action is taken once and cleared below, so it does not run again on a
        // later resume.
        if (ValnoroUtils.getActionToStartWith() != null) {
            switch ((ItemActionType) (ValnoroUtils.getActionToStartWith().first)) {
                case UPLOAD_NEW_VERSION:
                    mSelFolderOrDoc = (FolderOrDocument) ValnoroUtils.getActionToStartWith().second;
                    checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, 204);
                    break;
                case RENAME:
                    mSelFolderOrDoc = (FolderOrDocument) ValnoroUtils.getActionToStartWith().second;
                    // In normal browsing the room is the current workspace. In filtered lists and
                    // search results the item's own room is used.
                    String roomId = !isInFilteredList() && !isInSearchMode() ? mWorkspace : mSelFolderOrDoc.getRoom();
                    mRenameDialog = new RenameDialog(this, mSelFolderOrDoc, getAccount(), roomId, mHandler);
                    goBackOnHandlMessage = true;
                    mRenameDialog.show();
                    break;
            }
            ValnoroUtils.setActionToStartWith(null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //if is dialog is currently displayed save its current input text for re-display
        if (mNewFolderDialog != null && mNewFolderDialog.isShowing()) {
            // Input text and repository kind are read before dismissing, because the dialog is
            // rebuilt for the new configuration.
            String currentText = mNewFolderDialog.getCurrentEditText();
            boolean isExoRepo = mNewFolderDialog.isExoRepo();
            //dismiss current dialog, will have to create a  new one due to
            //this dialog is configuration dependent
            mNewFolderDialog.dismiss();
            if (isExoRepo) {
                createSubContainerForExtRepo("", true);
            } else {
                createSubContainer();
            }

            mNewFolderDialog.setCurrentEditText(currentText);
        }
    }

    /**
     * Pending API calls are cancelled and adapter resources released before the superclass tears
     * down the activity.
     */
    @Override
    protected void onDestroy() {
        if (mContentRefreshHandler != null) {
            mContentRefreshHandler = null;
        }

        if (getValnoRoAPIClient() != null) {
            getValnoRoAPIClient().cancel();
        }
        if (mAdapter != null) {
            mAdapter.cleanup();
            mAdapter = null;
        }
        super.onDestroy();
    }

    private void onSyncStatusUpdated() {
        // Synchronized on the activity so the menu lookup does not interleave with other code
        // locking the same instance.
        synchronized (FolderAndDocumentListActivity.this) {
            if (mMenu != null) {
                mItem = mMenu.findItem(R.id.refresh);
            }
        }
    }

    @Override
    public void onValnoRoEventOccurred(final int eventCode, Bundle bundle) {
        super.onValnoRoEventOccurred(eventCode, bundle);
        // Event 201 uploads pending annotations and then still falls through to the checks below.
        if (eventCode == 201) {
            PageAnnotationCache.uploadAllPendingAnnotations(this);
        }

        // 401 and 402 update the refresh menu item. 402 also reports a network error when no data
        // network is available.
        if (eventCode == 401 || eventCode == 402) {
            // update the refresh menu item for the sync status
            if (mContentRefreshHandler != null) {
                mContentRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSyncStatusUpdated();
                    }
                });
            }
            if (eventCode == 402) {
                if (!NetworkHelper.isDataNetworkAvailable(this)) {
                    notifyAdapterFetchResult(ResultCode.NETWORK_ERROR);
                }
            }
        }
        else if (eventCode == 301  || eventCode == 54
                || eventCode == 51) {
            // these events need no handling here
        } else if (eventCode == 101 && bundle != null && bundle.containsKey("com.valnoro.operation.result") &&
                    bundle.containsKey("com.solmetro.valnoro.workspace.id")) {
            /* Check the event is for current activity before refresh */
            final String curWorkspace = bundle.getString("com.solmetro.valnoro.workspace.id");
            String currentFolderPath = bundle.getString("com.solmetro.valnoro.folder.path");
            final boolean fetchFinishedOnCurrentExchangeView = "-2".equals(mWorkspace) &&
                    "EXCHANGE".equals(curWorkspace) && "SHARED_BY_ME".equals(currentFolderPath);
            final boolean fetchFinishedOnCurrentTrayView = "-1".equals(mWorkspace) &&
                    "EXCHANGE".equals(curWorkspace) && "SHARED_WITH_ME".equals(currentFolderPath);
            // The result applies when its workspace id equals mWorkspace, or when an EXCHANGE
            // fetch matches the tray ("-1") or exchange ("-2") view this activity shows.
            if (bundle.getString("com.solmetro.valnoro.workspace.id").equals(
                    mWorkspace) || fetchFinishedOnCurrentTrayView || fetchFinishedOnCurrentExchangeView) {
                mFetchOpResultCode = ResultCode.valueOf(bundle.getString("com.valnoro.operation.result"));
                if (mFetchOpResultCode != ResultCode.SUCCESS && bundle.containsKey(
                        "com.valnoro.operation.error.message")) {
                    mErrorMessage = (ErrorMessage) bundle.getSerializable("com.valnoro.operation.error.message");
                }
                // In the background the reload is deferred through isReloadOnLocalResume and done
                // by onResume.
                if (isActivityInBackground()) {
                    isReloadOnLocalResume = true;
                } else {
                    if (mContentRefreshHandler != null) {
                        mContentRefreshHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the posted runnable because the activity
                                // can go to the background between posting and running.
                                if (isActivityInBackground()) {
                                    isReloadOnLocalResume = true;
                                } else {
                                    // mCalledFromRefresh suppresses exactly one reload and is then
                                    // cleared.
                                    if (!mCalledFromRefresh) {
                                        reloadContent(mFetchOpResultCode, mErrorMessage);
                                    } else {
                                        mCalledFromRefresh = false;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else if (mListRefreshEventSet.contains(eventCode) && mAdapter != null) {
            // In the background only a flag is set, and onResume redraws the list.
            if (isActivityInBackground()) {
                isRefreshLocalOnResume = true;
            } else {
                if (mOnlineOfflineRefreshHandler != null) {
                    mOnlineOfflineRefreshHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (eventCode == 201) {
                                setServerReachable(true);
                                mAdapter.notifyDataSetChanged();
                            } else if (eventCode == 202) {
                                setServerReachable(false);
                                notifyAdapterFetchResult(ResultCode.NETWORK_ERROR);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing once onDestroy has nulled mContentRefreshHandler, so no reload runs after
     * destruction.
     */
    private void notifyAdapterFetchResult(ResultCode resCode) {
        if (mContentRefreshHandler != null) {
            mFetchOpResultCode = resCode;
            if (isActivityInBackground()) {
                isReloadOnLocalResume = true;
            } else {
                reloadContent(mFetchOpResultCode, mErrorMessage);
            }
        }
    }

    private void notifyDataSetChanged() {
        if (mContentRefreshHandler != null) {
            mContentRefreshHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        if (isActivityInBackground()) {
                            isRefreshLocalOnResume = true;
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }


    private void OpenOriginalFile(String fileGuid) {
        Intent targetIntent = ContentUtils.getIntentForContentView(this, fileGuid);

        if (targetIntent != null) {
            startActivity(targetIntent);
        } else {
            Toast.makeText(this, getString(R.string.viewer_not_available), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offline, a file can be opened elsewhere only when it is available in cache. Online, the
     * policy check alone decides.
     */
    public static boolean canOpenWith(Context mContext, FolderOrDocument file, OrganizationPolicy organizationPolicy, FolderOrDocument.CacheStatus cacheStatus, boolean online) {

        if (!online && (file.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE)) {
            // offline and the file is not in cache
            return false;
        } else {
            return canOpenWith(file, organizationPolicy);
        }


    }

    public static boolean canOpenWith(FolderOrDocument file, OrganizationPolicy organizationPolicy) {
        // Every condition must hold. A null policy always gives false.
        return file.canDownloadOriginal() && organizationPolicy != null && organizationPolicy.getAllowOpenOriginalsInOtherApps() &&
                organizationPolicy.getAllowDownloadOriginal() &&
                (file.isEditable() || file.isPDF() || file.isViewable());
    }

    protected void startComposer(ComposerActivity.ComposerMode operation, boolean replaceAllAnnotations) {
        startComposer(this, getValnoRoAPIClient().getAccount(), mUserDetails, operation, replaceAllAnnotations,
                mWorkspace, mWorkspaceInfo, mSellectedFoldersOrDocs, mSelFolderOrDoc);
    }
}
