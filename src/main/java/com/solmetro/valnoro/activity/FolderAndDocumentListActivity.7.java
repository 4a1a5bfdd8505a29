package com.solmetro.valnoro.activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.async.PausableTaskInterface;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.DocumentSearchBar;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements
        ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    protected static final Class TAG = FolderAndDocumentListActivity.class;

    private MenuItem mItem = null;
    private String mFolder;

    private String mWorkspace;
    private String mFolderCapabilities;
    private boolean hasRequestMessageBeenShown = false;
    private boolean refreshCompleted = false;
    private boolean refreshDisabled;
    private DocumentSearchBar mSearchView;
    private FolderAndDocumentListAdapter mAdapter;

    private WifiReceiver mWifiReciever;
    private boolean showedNetworkErrorDialogIfStructureNotInCache = false;
    private WorkspaceInfoJson mWorkspaceInfo;
    private boolean mRefreshingList = false;
    private boolean mFolderMarkedForOffline;
    private Context mContext;

    private boolean existingTextTooShort;
    private boolean searchExpanded = false;

    private PausableTaskInterface mDownloadOriginalFileTask;

    public static void startActivity(Context context, String workspace, String folder, String ownerEmail,
                                     String title, String backStackPath,
                                     FolderOrDocument document, UserDataJson user, boolean isForceRefresh, boolean isWorkspaceWithoutSearchResult, String folderCapabilities,
                                     String cmisFolder, String connectorUuid, String folderGuid, String dropboxUserFolder) {
        Intent intent = new Intent(context, FolderAndDocumentListActivity.class);
        if (user != null)
            intent.putExtra("user_detail", user);
        if (!TextUtils.isEmpty(backStackPath))
            intent.putExtra("back_stack_path", backStackPath);
        if (document != null)
            intent.putExtra("document_detail", document);

        if (folderCapabilities != null)
            intent.putExtra("folder_capabilities", folderCapabilities);
        // The CMIS folder is attached only for CMIS workspaces and is dropped otherwise.
        if (cmisFolder != null && ValnoroSdkCmis.isWorkspaceCmis(workspace))
            intent.putExtra("cmis_folder", cmisFolder);
        if (dropboxUserFolder != null)
            intent.putExtra("dropbox_user_folder", dropboxUserFolder);
        if (folderGuid != null)
            intent.putExtra("folder_guid", folderGuid);
        if (connectorUuid != null)
            intent.putExtra("connector_uuid", connectorUuid);

        intent.putExtra("workspace", workspace);
        // The owner email travels under the "workspacefolder" key, and only when non-empty.
        if (!TextUtils.isEmpty(ownerEmail)) {
            intent.putExtra("workspacefolder", ownerEmail);
        }
        intent.putExtra("force_refresh", isForceRefresh);
        intent.putExtra("folder", folder);
        intent.putExtra("title", title);
        // A result with request code 56 is requested only when the caller is an AppCompatActivity.
        // Any other context starts the activity without a result.
        if (isWorkspaceWithoutSearchResult && context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).startActivityForResult(intent, 56);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startActivity(Context context, String workspace, String folder, String ownerEmail,
                                     String title, String backStackPath,
                                     FolderOrDocument document, UserDataJson user, boolean isForceRefresh) {
        // Forwards with the workspace-without-search-result flag set to false.
        startActivity(context, workspace, folder, ownerEmail,
                title, backStackPath,
                document, user, isForceRefresh, false);
    }

    /**
     * Re-inflating the menu restores the refresh item. Returns false when there was no item to
     * restore.
     */
    public boolean stopRefreshProgress() {
        if (mItem != null) {
            inflateMenu(mMenu);
            return true;
        }
        return false;
    }

    public ListView getListView() {
        return getBaseListView();
    }

    public boolean startRefreshProgress() {
        final boolean searchRequest = mWorkspace == Constants.SEARCH_REQUEST;
        // The list is hidden behind the spinner only outside filtered lists, only if there is a
        // refresh item or this is a search, and not for searches when advanced search exists.
        // Outside search, the list must also be empty.
        if (!isInFilteredList() && (mItem != null || searchRequest) && (!searchRequest || ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) == null) && (getListAdapter() == null || getListAdapter().getCount() < 1 || searchRequest)) {
            getListView().setVisibility(View.GONE);
            findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
        }

        // Disabled until stopRefreshProgress re-inflates the menu, which blocks a second refresh
        // meanwhile.
        if (mItem != null) {
            mItem.setEnabled(false);
            return true;
        }
        return false;
    }

    @Override
    public void onRefreshStart(boolean byUserAction) {

        // When refresh is disabled, only the swipe indicator is cleared.
        if (!(refreshDisabled)) {
            final SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
            // This reachability snapshot is taken once. Both tasks read it, even if connectivity
            // changes before they finish.
            isServerReachable = NetworkHelper.isDataNetworkAvailable(this, true);
            final SharedPreferences pref = this.getApplicationContext().getSharedPreferences("LocationPrefs", Context.MODE_PRIVATE);

            new AsyncTask<Void, Void, Void>() {
                private List<FolderOrDocument> data;
                private boolean errorOccurred = false;

                @Override
                protected void onPreExecute() {
                    if (!isSwipeRefreshProgress() && !isInFilteredList()) {
                        getListView().setVisibility(View.GONE);
                        findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Set on the worker thread and cleared in onPostExecute on the UI thread.
                    mRefreshingList = true;
                    try {
                        if (mAdapter != null) {
                            FolderAndDocumentList list = mAdapter.refreshList(null);
                            // On a permission error the folder is cleared and errorOccurred is
                            // set. onPostExecute then skips repopulate and, when online, shows the
                            // request-permission dialog with an empty folder.
                            if (ResultCode.PERMISSION_DENIED.equals(mAdapter.getServerErrorCode()) ||
                                    ResultCode.ACTION_NOT_ALLOWED.equals(mAdapter.getServerErrorCode())) {
                                errorOccurred = true;
                                mFolder = "";
                            }
                            data = list == null ? null : list.getItems();
                        } else if (!mFolderMarkedForOffline && !NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                            throw new ValnoroSDKCommunicationErrorException();
                        }
                    } catch (Exception e) {
                        errorOccurred = true;
                        WDLog.getLog().printStackTrace(e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (mMenu != null && existingTextTooShort) {
                        MenuItem mMenuItem = mMenu.findItem(R.id.action_more);
                        if (mMenuItem != null)
                            mMenuItem.setVisible(false);
                    }
                    mRefreshingList = false;
                    findViewById(R.id.loading_progress_view).setVisibility(View.GONE);
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && inSearchMode()) {
                        if (!invalidOriginatingFilterType()) {
                            View emptySearch = findViewById(R.id.lay_empty_search);
                            if (emptySearch != null)
                                emptySearch.setVisibility(View.GONE);
                        }
                    }

                    hideRefreshProgress(!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this));

                    getListView().setVisibility(View.VISIBLE);
                    // These branches are ordered. Success repopulates the list. An offline refresh
                    // with no data shows the dialog once per activity instance. Otherwise, when
                    // online, a permission request is shown. Offline after the dialog was already
                    // shown does nothing.
                    if ((mAdapter != null) && !errorOccurred) {
                        mAdapter.repopulate(data);
                    } else if (!showedNetworkErrorDialogIfStructureNotInCache &&
                            data == null && !NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                        showedNetworkErrorDialogIfStructureNotInCache = true;
                        AlertDialog dialog = CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, getString(R.string.offline_no_content_in_ws_title), getString(R.string.offline_no_content_in_ws),
                                !isInRoot());
                        // Outside the root folder the dialog cannot be dismissed with back.
                        if (!isInRoot())
                            dialog.setCancelable(false);
                    } else if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                        try {
                            String workspaceParam = mWorkspace;
                            // Links opened as CMIS links ask for permission on "/transient/"
                            // instead of the workspace.
                            if (getIntent().getBooleanExtra("link_is_link_cmis", false))
                                workspaceParam = "/transient/";
                            CommonExceptionHandler.showRequestPermissionDialog(FolderAndDocumentListActivity.this, null,
                                    true, null, workspaceParam, mFolder, getAccount());
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
            }.executeOnExecutor(Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED), new Void[0]);
            new AsyncTask<Void, Void, Integer>() {

                int mFilesCount = 0;
                private String mUpdateText;

                // The snackbar is created when the task is constructed on the UI thread. It stays
                // indefinite with no text when offline, and gets a 15000 ms duration only when
                // reachable.
                private Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), null, Snackbar.LENGTH_INDEFINITE);
                // Created with the constructing thread's looper, so fileUpdate runs on the UI
                // thread.
                private Handler mUpdateHandler = new Handler();

                private TextView textview = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);


                @Override
                protected void onPreExecute() {
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.menu_bar_background_color, null));
                    textview.setTextColor(getResources().getColor(R.color.note_gray, getTheme()));
                    textview.setTextSize(17);
                    textview.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    if (isServerReachable) {
                        textview.setText(R.string.updating);
                        snackbar.setDuration(15000);
                    }
                    snackbar.show();
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    if (NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                        try {
                            final ValnoRoApiClient mCacheApiClient = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount()).getSyncedCacheApiClient();
                            // Only the first page of 100 recent documents is scanned, so the count
                            // can never exceed 100.
                            List<LastDocWithActivityJson> list = mCacheApiClient.listRecentDocuments(ApiDocumentOrderSDS.SENDER, true, 1, 100, "").getItems();
                            // Only a UUID or a string that parses as a positive integer gets
                            // counted. A non-numeric value makes Integer.parseInt throw, the catch
                            // below absorbs it, and the count stays 0. isUUID is tested first, so
                            // parseInt never sees a UUID.
                            if (mWorkspace != null && (ValnoroUtils.isUUID(mWorkspace) || Integer.parseInt(mWorkspace) > 0)) {
                                if (mWorkspaceInfo == null) {
                                    mWorkspaceInfo = mCacheApiClient.getWorkspaceInfo(mWorkspace);
                                }
                                // Any exception inside this loop ends it, and the count reached so
                                // far is returned because mFilesCount is a field.
                                for (LastDocWithActivityJson document : list) {
                                    // VIEWED and DOWNLOADED entries are never counted. Each entry
                                    // adds at most 1: the transient document is checked only when
                                    // the regular document is absent or belongs to another room.
                                    if (!document.getActionType().equals("VIEWED") && !(document.getActionType().equals("DOWNLOADED"))) {
                                        if (document.getDocumentJson() != null && document.getDocumentJson().getRoom().equals(mWorkspaceInfo.getId())) {
                                            mFilesCount++;
                                        } else {
                                            if (document.getTransientDocumentJson() != null && document.getTransientDocumentJson().getRoom().equals(mWorkspaceInfo.getId())) {
                                                mFilesCount++;
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    return mFilesCount;
                }

                @Override
                protected void onPostExecute(Integer mFilesCount) {

                    Runnable fileUpdate = () -> {
                        textview.setText(mUpdateText);
                    };

                    if (isServerReachable) {
                        if (mFilesCount > 0) {
                            SharedPreferences.Editor editor = pref.edit();
                            // The sync time is stored only when at least one file changed.
                            // Otherwise the earlier time stays and is what the offline message
                            // shows. commit writes synchronously on the UI thread.
                            editor.putString("updatedTime", formatter.format(Calendar.getInstance().getTime()));
                            editor.commit();
                            mUpdateText = getString(R.string.updated_just_now, mFilesCount.toString());
                            mUpdateHandler.postDelayed(fileUpdate, 0);
                        } else {
                            mUpdateText = getString(R.string.no_files_to_update);
                            mUpdateHandler.postDelayed(fileUpdate, 0);
                        }

                    } else {
                        // With no stored time, the "unavailable" string is shown in its place.
                        mUpdateText = getString(R.string.last_file_sync, pref.getString("updatedTime", (getString(R.string.unavailable))));
                        mUpdateHandler.postDelayed(fileUpdate, 0);
                    }
                }
            }.executeOnExecutor(Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED), new Void[0]);

        } else if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefreshCompleted() {
        // The rest of the completion is deferred until the drawer closes.
        if (isDrawerOpen()) {
            doOnDrawerClose = true;
            return;
        }

        // Compared by identity: if the active account is no longer this client's account, the
        // activity closes instead of showing stale content.
        if (getValnoRoAPIClient().getAccount() != ValnoRoAccountManager.getActiveAccount(this)) {
            WDLog.getLog().debug(TAG, "new account after onRefreshCompleted");
            finish();
            return;
        }

        stopRefreshProgress();

        showEmptyListMessage();

        //update can upload flag
        mCanUploadToWorkspace = mFolderCapabilities != null && mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) >= 0;
        // Substring match on the capability list; a null list means no upload.
        if (mMenu != null) {
            // User details are not refreshed for CMIS workspaces.
            if (!ValnoroSdkCmis.isWorkspaceCmis(mWorkspace))
                refreshUserDetails();
            boolean shouldShowSearchIcon = ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && !invalidOriginatingFilterType();
            // mAdapter must be non-null here because its selection size is read.
            configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar()
                            .getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo,
                    mWorkspace == Constants.SEARCH_REQUEST, (isInbox() || isSentItems()), isInFilteredList() ? mWorkspace : null, mAdapter.getSelectedItems().size(), shouldShowSearchIcon);
        }

        refreshCompleted = true;
        refreshMenu();
        if (isSentItems() || isInbox())
            refreshLeftPane();
    }

    private void showEmptyListMessage() {

        // A null adapter counts as non-empty and hides the message.
        if (getListAdapter() != null && getListAdapter().getCount() < 1) {
            showMessage();
        } else {
            hideMessage();
        }
    }

    private void showMessage() {

        if (mWorkspace == Constants.SEARCH_REQUEST) {
            Resources res = getResources();

            findViewById(R.id.lay_empty_search).setVisibility(View.VISIBLE);
            TextView searchTitle = (TextView) findViewById(R.id.search_title);
            searchTitle.setVisibility(View.GONE);
            searchTitle.setText("");
            TextView searchNoResults = (TextView) findViewById(R.id.empty_search);
            // In search mode mFolder is formatted into the no-results text.
            searchNoResults.setText(res.getString(R.string.search_no_results, mFolder));
            if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && mMenu != null) {
                ValnoroUtils.setMenuIconState(false, mMenu.findItem(R.id.action_more));
            }

        } else if (NetworkHelper.isDataNetworkAvailable(this) && !isExchange(mWorkspace) &&
                !hasRequestMessageBeenShown && mUserDetails != null && mWorkspaceInfo == null && !isInFilteredList()) {

            WDLog.getLog().debug(TAG, "showRequestPermissionDialog2 mWorkspace=" + mWorkspace);
            // Returning here also skips hiding the list below.
            if (isAccountChanged())
                return;

            // Set before showing, so the dialog appears at most once per activity instance.
            hasRequestMessageBeenShown = true;

            CommonExceptionHandler.showRequestPermissionDialog(this, null,
                    true, null, mWorkspace, mFolder, getValnoRoAPIClient().getAccount());
        } else {
            findViewById(R.id.lay_empty).setVisibility(View.VISIBLE);
            if (isInFilteredList()) {
                ((TextView) findViewById(R.id.empty)).setText(R.string.empty_list);
                ImageView icon = findViewById(R.id.img_icon);
                if (isAllOfflineFilesOnly(mWorkspace)) {
                    icon.setImageResource(R.drawable.wd_ic_airplane_black_48dp);
                } else if (isFavoriteFilesOnly(mWorkspace)) {
                    icon.setImageResource(R.drawable.wd_ic_star_black_48dp);
                } else if (isRecentFilesOnly(mWorkspace)) {
                    icon.setImageResource(R.drawable.wd_ic_clock_outline_black_48dp);
                } else if (isPendingAcknowledgementFilesOnly(mWorkspace)) {
                    icon.setImageResource(R.drawable.wd_ic_playlist_check_black_48dp);
                }
            } else if (!canSeeEmptyFolder() && !isInbox() && !isSentItems()) {
                ((TextView) findViewById(R.id.empty)).setText(R.string.external_repository_user_dont_have_permissions);
                findViewById(R.id.img_icon_background).setVisibility(View.GONE);
            }
        }
        // Every branch that does not return ends with the list hidden behind its message.
        getListView().setVisibility(View.GONE);
    }

    private boolean canSeeEmptyFolder() {
        // A null capability list is treated as allowed. Each capability is matched as a substring.
        return mFolderCapabilities == null || mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) >= 0 ||
                mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString()) >= 0 ||
                mFolderCapabilities.indexOf(WorkspaceCapabilityType.DELETE_ALL_DOCS.toString()) >= 0 ||
                mFolderCapabilities.indexOf(WorkspaceCapabilityType.VIEW_ROOM.toString()) >= 0;
    }

    private void hideMessage() {
        // Acts only when the list is hidden, so repeated calls do nothing.
        if (getListView().getVisibility() == View.GONE) {

            findViewById(mWorkspace == Constants.SEARCH_REQUEST?R.id.lay_empty_search:R.id.lay_empty).setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A download that is running or marked for open-with is paused so it can resume later.
        if (mDownloadOriginalFileTask != null && (mDownloadOriginalFileTask.getStatus() == AsyncTask.Status.RUNNING || mDownloadOriginalFileTask.getOpenWith()))
            mDownloadOriginalFileTask.pause();

        // Listeners and handlers are detached so callbacks do not reach the paused activity.
        if (mWifiReciever != null)
            mWifiReciever.removeListener(this);

        stopUpdateDocuemntFilteredListIfRunning();
        if (mAdapter != null)
            mAdapter.runPendingRunnable();

        UploadManager.getUploadManager(this).setActivityHandler(null);

        if (backgroundUpdateManager != null)
            backgroundUpdateManager.setFileDownloadProgress(null);

        if(ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && !invalidOriginatingFilterType()) {
            if (hasActiveSearch()) {
                // An active search is recorded as collapsed.
                searchExpanded = false;
            }
        }
    }

}
