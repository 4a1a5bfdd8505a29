package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.async.PausableTaskInterface;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.dialog.NewFileDialog;
import com.solmetro.valnoro.dialog.NewFolderDialog;
import com.solmetro.valnoro.dialog.RenameDialog;
import com.solmetro.valnoro.dialog.UploadConflictedDialog;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.ErrorMessage;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.pdf.viewer.v2.PageAnnotationCache;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.DocumentSearchBar;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for retrieving and displaying the list of files and folders within a workspace
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    protected static final Class TAG = FolderAndDocumentListActivity.class;
    private Integer additionalPagesLoaded = 0;

    private boolean refreshCompleted = false;
    private Handler mContentRefreshHandler;

    /**
     * This set is static and shared by all instances. Each constructor adds the same values again,
     * and the set ignores the repeats.
     */
    private static final HashSet<Integer> mListRefreshEventSet = new HashSet<Integer>();

    private FetchFileNameTask mFetchFileTask;
    private Context mContext;
    private PausableTaskInterface mDownloadOriginalFileTask;

    public static Integer AUTOCOMPLETE_DELAY_MS = 500;
    public static Integer AUTOCOMPLETE_START_MIN_NUM_CHARS = 3;
    public static Integer NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE = 0;


    /**
     * Resolves a document's cached file path off the UI thread and opens it offline. When the
     * document is not cached, nothing is opened.
     */
    private class FetchFileNameTask extends AsyncTask<Void, Void, String> {
        FolderOrDocument mDocument;

        public FetchFileNameTask(FolderOrDocument doc) {
            mDocument = doc;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String file = getFilePathIfCached(mDocument);
            LogConfig.logCacheDoc(false, "FetchFileNameTask.doInBackground :: FILE TO OPEN : " + file);
            return file;
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (!TextUtils.isEmpty(filePath)) {
                openOfflineFile(mDocument, filePath);
            }
            super.onPostExecute(filePath);
        }
    }

    private boolean searchExpanded = false;
    private boolean searchCollapsing = false;
    private boolean existingTextTooShort;
    private boolean searchTextChanging = false;
    private boolean searchSubmitted = false;
    private boolean fullAccessDialogShown;

    public static final int DOWNLOAD_ACTION = 201;
    public static final int OPEN_WITH_ACTION = 202;

    public static final String EXCHANGE_STRING = "exchange";
    public static final int OPEN_OFFLINE_STM_FILE = 203;
    public static final int UPLOAD_NEW_VERSION_ACTION = 204;
    public static final int EXPORT_GOOD_MAIL = 205;

    private ImageView mSearchCloseBtn;
    private Drawable mSearchCloseBtnDrawable;
    private DocumentSearchBar mSearchView;
    private boolean mRefreshingList = false;
    private boolean activityFinished = false;

    private Handler mHandler;
    private boolean goBackOnHandlMessage = false;
    private String mWorkspace;
    private String mWorkspaceFolder;
    private String mTitle;
    private String mDropboxUserFolder;
    private String mConnectorUuid;
    private String mCmisPath;
    private String mFolderCapabilities;
    private String mFolder;
    private FolderAndDocumentListAdapter mAdapter;
    private WorkspaceInfoJson mWorkspaceInfo;
    private DocumentVersionJson mSelDocVersionJson;


    private Dialog mLocationDialog = null;


    private boolean isRefreshLocalOnResume = false;


    private UserDataJson mInitUpdatedUserDetails = null;

    private Sort mSort = Sort.BY_NAME;
    private MenuItem mItem = null;

    private boolean isLaunchedFromUri = false;

    private boolean mForceRefresh = false;

    private FolderOrDocument mSelFolderOrDoc;


    private boolean isReloadOnLocalResume = false;

    private WifiReceiver mWifiReciever;
    private ResultCode mFetchOpResultCode = ResultCode.UNKNOWN;
    private ErrorMessage mErrorMessage = null;
    private boolean isNotInit = false;
    private boolean hasBeenRefreshed = false;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private DocumentLinkHandler.LinkAction mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
    public static Integer PAGE_SIZE = 100;
    public static Integer AUTOCOMPLETE_PAGE_SIZE = 5;

    private boolean hasRequestMessageBeenShown = false;
    private FolderOrDocument mLastSelectedFolderOrDoc = null;
    private NewFolderDialog mNewFolderDialog = null;
    private RenameDialog mRenameDialog = null;
    private UploadConflictedDialog mUploadConflictedDialog = null;

    public TextView mLastClickedView = null;
    private NewFileDialog mRenameFileDialog = null;
    private ProgressDialog mProgressDialog;





    private String mFilePath;

    private String mLastDownloadProgressFileGuid = null;
    private Integer mLastDownloadProgressPercentage = null;

    private boolean showedNetworkErrorDialogIfStructureNotInCache = false;
    private AlertDialog mSortDialog = null;
    private Handler mOnlineOfflineRefreshHandler;
    private boolean refreshFilteredList = false;

    protected boolean mDownloadAlertDialogStatus = false;

    private Boolean mSave_or_Remove_AllSelected = null;
    private Boolean mAdd_or_Remove_FromFavoriteAllSelected = null;
    private Boolean mLock_or_Unlock_AllSelectedFiles = null;
    private boolean mFolderMarkedForOffline = false;
    protected boolean mCalledFromRefresh;
    private boolean updateDocuemntFilteredListRunningFlag = false;
    private boolean refreshDisabled = false;
    private boolean fromHomePage = false;
    private View.OnClickListener mContextMenuClickListener;


    public FolderAndDocumentListActivity() {
        // content events that trigger a list refresh
        mListRefreshEventSet.add(52);
        mListRefreshEventSet.add(54);
        mListRefreshEventSet.add(51);
        mListRefreshEventSet.add(201);
        mListRefreshEventSet.add(202);
        mListRefreshEventSet.add(300);

        mContextMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Account account = getValnoRoAPIClient().getAccount();
                int id = view.getId();
                // Every action except the offline and favorites switches goes through initOnClick
                // first.
                if (id != R.id.save_offline_fod_row_menu_button && view.getId() != R.id.favorites_fod_row_menu_button) {
                    initOnClick(view);
                }
                // The row is made to consume every later touch, so the offline switch can be
                // toggled only once while this context menu stays open. The method returns here
                // without dispatching the action or dismissing the dialog.
                if (id == R.id.save_offline_fod_row_menu_button) {
                    ((SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch)).toggle();
                    // ignore further touches on the row once toggled
                    ((LinearLayout) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button))
                            .setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View touchedView, MotionEvent event) {
                                    return true;
                                }
                            });
                    return;
                }
                if (id == R.id.favorites_fod_row_menu_button) {
                    SwitchCompat favoritesSwitch = (SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.favorites_fod_row_menu_button_switch);
                    favoritesSwitch.toggle();
                    addToFavorites(favoritesSwitch.isChecked());
                    return;
                }
                // The flag is set before the PIN check. If a PIN dialog is posted, the method
                // returns, so the action is not dispatched and the context menu stays open.
                if (id == R.id.open_with_row_menu_button || id == R.id.export_good_mail_row_menu_button) {
                    mDownloadAlertDialogStatus = true;
                    if (pinRequiredAndPostDialog(FolderAndDocumentListActivity.this, mSelFolderOrDoc)) {
                        return;
                    }
                } else if (id == R.id.edit_smartoffice_row_menu_button || id == R.id.view_smartoffice_row_menu_button
                        || id == R.id.view_menu_button) {
                    if (pinRequiredAndPostDialog(FolderAndDocumentListActivity.this, mSelFolderOrDoc)) {
                        return;
                    }
                } else if (id == R.id.rename_fod_row_menu_button) {
                    // While browsing a workspace the current workspace is the room. Filtered and
                    // search results can come from any room, so the item's own room is used
                    // instead.
                    String room = !isInFilteredList() && !isInSearchMode() ? mWorkspace : mSelFolderOrDoc.getRoom();
                    mRenameDialog = new RenameDialog(FolderAndDocumentListActivity.this, mSelFolderOrDoc, account, room, mHandler);
                    mRenameDialog.show();
                }

                TextView collaborationText = (TextView) view.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                boolean allowUpload = collaborationText != null
                        && TextUtils.equals(collaborationText.getText(), getString(R.string.collaboration_allow_upload));
                // Inbox and outbox items are sent with the fixed room ids "-1" and "-2"; every
                // other item uses its own room.
                String room = ValnoroUtils.isInbox(mSelFolderOrDoc) ? "-1"
                        : ValnoroUtils.isOutbox(mSelFolderOrDoc) ? "-2"
                        : mSelFolderOrDoc.getRoom();
                fodContextMenuOnClick(FolderAndDocumentListActivity.this, account, id, room, mWorkspaceFolder, mWorkspaceInfo,
                        mSellectedFoldersOrDocs, mSelFolderOrDoc, allowUpload, mUserDetails, isInSearchMode());
                // The context menu may already be gone, for example after a dialog replaced it, so
                // it is dismissed only if it still exists.
                if (mAdapter.getContextMenuDialog() != null) {
                    mAdapter.getContextMenuDialog().dismiss();
                }
            }
        };
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mOnlineOfflineRefreshHandler = new Handler();

        // Bound to the main looper, so handleMessage and adapter updates run on the UI thread
        // whatever thread posts the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            // This flag belongs to the handler, not to a single refresh task, so every refresh
            // task started by this handler reads and writes the same value.
            boolean errorOccurred = false;

            @Override
            public void handleMessage(Message msg) {
                // This is a one-shot exit. The flag is cleared before finish(), so only the first
                // message after it is set closes the screen, and that message's data is ignored.
                if (goBackOnHandlMessage) {
                    goBackOnHandlMessage = false;
                    finish();
                    return;
                }
                // Messages naming a "file" or "folder" only mark that item as offline in the
                // adapter; they do not reload the list.
                if (msg.getData() != null && (msg.getData().getSerializable("file") != null || msg.getData().getSerializable("folder") != null)) {
                    if (mAdapter != null) {
                        if (msg.getData().getSerializable("file") != null) {
                            DocumentJson document = (DocumentJson) msg.getData().getSerializable("file");
                            mAdapter.setOffline(new WDFile(document), true);
                        }

                        if (msg.getData().getSerializable("folder") != null) {

                            // The folder id arrives as a serialized Integer and is looked up
                            // through the cache-only client only. If the lookup fails, the error
                            // is logged and the folder is not marked.
                            int folderId = (Integer) msg.getData().getSerializable("folder");
                            try {
                                mAdapter.setOffline(new WDFolder(ValnoRoComponentManager
                                        .getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount()).getCacheOnlyApiClient()
                                        .getFolder(mWorkspace, String.valueOf(folderId))), true);
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                    }
                } else {
                    // A refresh runs only for messages that carry neither "file", "folder" nor
                    // "workspaceId". A message carrying only "workspaceId" does nothing here.
                    if (msg.getData() == null || msg.getData().getSerializable("workspaceId") == null) {
                        new AsyncTask<Void, Void, List<FolderOrDocument>>() {

                            @Override
                            protected List<FolderOrDocument> doInBackground(Void... params) {
                                try {
                                    FolderAndDocumentList foldersAndDocuments = getAdapter().refreshList(false);
                                    return foldersAndDocuments != null ? foldersAndDocuments.getItems() : null;
                                } catch (Exception e) {
                                    errorOccurred = true;
                                    WDLog.getLog().printStackTrace(e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(List<FolderOrDocument> folderList) {
                                // The list is repopulated and the workspace queued for background
                                // caching only when the load did not fail and the adapter still
                                // exists.
                                if (!errorOccurred && getAdapter() != null) {
                                    getAdapter().repopulate(folderList);
                                    // the line below will trigger a background cache of the workspace
                                    backgroundUpdateManager.cacheNow(mWorkspace);
                                }

                                if (mRenameDialog != null) {
                                    // A rename dialog with a running task is closed only after the
                                    // list has reloaded. The success message depends on whether
                                    // the selected item is a folder or a document.
                                    if (mRenameDialog.isShowing() && mRenameDialog.hasTask()) {
                                        mRenameDialog.dismiss();
                                        Toast.makeText(FolderAndDocumentListActivity.this,
                                            mSelFolderOrDoc.isFolder() ? R.string.rename_folder_success_text : R.string.rename_document_success_text,
                                            Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        };
        // The launching intent must carry extras. getExtras() on an intent without extras returns
        // null and this line throws.
        getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));

        String workspace = getIntent().getExtras().getString("workspace");
        // At the root, or when no workspace is given, the home button shows the menu icon instead
        // of the up arrow.
        if (workspace == null || isInRoot(workspace)) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);
        }

        justCreated = true;
    }

    @Override
    protected void doOnDrawerClose() {
        onRefreshCompleted();
    }

    @Override
    protected void afterCreate() {
        try {
            setContentView(R.layout.layout_list);
        } catch (GDNotAuthorizedError gdNotAuthorizedError) {
            finish();
            LaunchActivity.startActivity(this);
            return;
        }

        // The what's-new handling runs only when the initial drawer item is the inbox or sent
        // items.
        if (getNavListAdapter().isInitialItemSelected()) {
            if ((NavigationListAdapter.getItemSelected() != null && (NavigationListAdapter.getItemSelected().getItemType() == DrawerItem.DrawerItemType.INBOX
                || NavigationListAdapter.getItemSelected().getItemType() == DrawerItem.DrawerItemType.SENT_ITEMS))) {
                handleWhatsNew();
            }
        }

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.loading_paging_progress_view);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        final ListView list = (ListView) findViewById(android.R.id.list);
        list.setOnScrollListener(this);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //while items are selected, a click toggles the selection instead of opening the item
                if (mAdapter.hasSelections()) {
                    mAdapter.setSelected(position);
                    // The action bar is refreshed with the new count. Deselecting the last item
                    // hides the multi-selection bar again.
                    showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
                } else {
                    ListView list = (ListView)adapterView;
                    onListItemClick(list, view, position, id);
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                //if we are selecting folders, do not select multiple items
                if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
                    // Returning false leaves the long press unconsumed, so no selection starts
                    // while folders are being chosen.
                    return false;
                }
                mAdapter.setSelected(position);
                showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
                return true;
            }
        });
        // When a passcode is set, initAll is deferred. isNotInit records that initialisation is
        // still pending.
        if (ValnoRoAccountManager.isPasscodeSet(getApplicationContext())) {
            isNotInit = true;
            return;
        }
        initAll();

        // Pending annotations are uploaded only while a data network is available. A failure is
        // logged and does not stop the screen from starting.
        if (NetworkHelper.isDataNetworkAvailable(this)) {
            try {
                PageAnnotationCache.uploadAllPendingAnnotations(this);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private void initAll() {
        setupAutoRefresh(TimeUnit.MINUTES.toMillis(15));  // 15 mins = 900 000 millis
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isNotInit = false;
        makeSureUserDetailsinNotNull();

        init();
        if (isInRoot()) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);
        }
    }


    /**
     * Cached user data is first read synchronously. If none is found, a background task tries the
     * cache-only client and then the synced cache client. The method returns before that task
     * ends, so mUserDetails can still be null right after this call.
     */
    private void makeSureUserDetailsinNotNull() {
        if (mUserDetails != null) {
            return;
        }
        try {
            mUserDetails = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        if (mUserDetails != null) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    mUserDetails = ValnoRoComponentManager
                            .getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount()).getCacheOnlyApiClient().getUserData();
                    if (mUserDetails == null) {
                        mUserDetails = ValnoRoComponentManager
                                .getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount()).getSyncedCacheApiClient().getUserData();
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // State is restored into the adapter only once it exists; before that the saved list state
        // is dropped.
        if(mAdapter != null && inState != null){
            mAdapter.onRestoreInstanceState(inState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mAdapter != null && outState != null){
            mAdapter.onSaveInstanceState(outState);
        }
    }

}
