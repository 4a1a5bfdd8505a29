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
import com.solmetro.valnoro.events.ValnoRoAppEvents;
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
import android.content.SharedPreferences;
import android.content.res.Resources;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import java.net.URLDecoder;
import java.net.URLEncoder;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Menu;
import androidx.core.view.MenuItemCompat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import android.text.Editable;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.appcompat.widget.SearchView;
import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.good.GDUtils;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.upload.UploadManager;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.SearchFilter;
import android.app.ActivityManager;
import android.content.Intent;
import com.solmetro.valnoro.async.DownloadOriginalFileTask;
import com.solmetro.valnoro.async.DownloadPreviousVersionFileTask;
import com.solmetro.valnoro.dialog.OpenWithHelper;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.json.FolderJson;
import java.io.File;
import android.view.Gravity;
import androidx.appcompat.app.AppCompatActivity;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.Manifest;
import android.content.res.Configuration;
import android.widget.RelativeLayout;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateProgress;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import android.view.KeyEvent;
import com.solmetro.valnoro.activity.ComposerActivity.ComposerMode;
import com.solmetro.valnoro.activity.ComposerActivity.ComposerSpecialTextMode;
import com.solmetro.valnoro.async.PrepareFilesForUploadTask;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.Consts.WorkspaceType;
import com.solmetro.valnoro.model.FolderOrDocument.CacheStatus;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.webkit.MimeTypeMap;
import com.solmetro.valnoro.model.OrganizationSyncPolicy;
import com.valnoro.mime.MimeMapper;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.solmetro.valnoro.async.DocumentLoader;
import android.widget.CompoundButton;
import java.util.HashMap;
import com.solmetro.valnoro.dialog.VersionHistoryDialog;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import java.io.UnsupportedEncodingException;
import android.graphics.PorterDuff;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.mime.MimeGroup;
import java.util.Date;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import java.util.concurrent.Executor;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import android.util.Log;
import android.widget.Button;
import com.valnoro.api.sdk.enums.EmbeddedNotificationsFilter;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.HideNotificationJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;
import com.valnoro.api.sdk.json.MoveJson;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRAF;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRandomAccessFile;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.MarkOperationSDS;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import java.io.FileNotFoundException;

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
        mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_STARTED);
        mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_FINISHED);
        mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED);
        mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE);
        mListRefreshEventSet.add(ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE);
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
                            // Each refresh task has its own flag, so a failed refresh does not
                            // stop later ones from repopulating the list.
                            private boolean errorOccurred = false;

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


    /**
     * Reads the folder state from the intent extras, which must not be null, then picks a sort, a
     * title and the adapter contents. Link launches (a non-empty "back_stack_path") and plain
     * browsing take separate branches.
     */
    private void init() {
        mAdapter = new FolderAndDocumentListAdapter(this, getValnoRoAPIClient(), this);

        Bundle extras = getIntent().getExtras();
        mFilePath = extras.getString("back_stack_path");
        mUserDetails = (UserDataJson) extras.getSerializable("user_detail");
        getNavListAdapter().updateList(mUserDetails);
        mInitUpdatedUserDetails = mUserDetails;
        mWorkspace = extras.getString("workspace");
        mFolder = extras.getString("folder");
        mWorkspaceFolder = extras.getString("workspacefolder");
        mTitle = extras.getString("title");
        mFolderCapabilities = extras.getString("folder_capabilities");
        mCmisPath = extras.getString("cmis_folder");
        mDropboxUserFolder = extras.getString("dropbox_user_folder");
        mConnectorUuid = extras.getString("connector_uuid");
        // This uses mFolder as it arrived in the intent, before the CMIS handling below can
        // replace it with a numeric id.
        mFolderMarkedForOffline = checkFolderMarkedForOffline(mWorkspace, mFolder, null);

        if (extras.containsKey("file_link_action")) {
            mFileLinkAction = (DocumentLinkHandler.LinkAction) extras.getSerializable("file_link_action");
        }
        SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(this);

        // handle sort
        String sortSettingSave = sharedPreferences.getString("lastSort", "byName_a_z");
        // The short keys "byName" and "byDate" map to the same sorts as their suffixed forms. An
        // unrecognized value keeps the BY_NAME default.
        if (sortSettingSave.equals("byName") || sortSettingSave.equals("byName_a_z")) {
            mSort = Sort.BY_NAME;
        } else if (sortSettingSave.equals("byDate") || sortSettingSave.equals("byDate_newest_oldest")) {
            mSort = Sort.BY_DATE;
        } else if (sortSettingSave.equals("byName_z_a")) {
            mSort = Sort.BY_NAME_DEC;
        } else if (sortSettingSave.equals("byDate_oldest_newest")) {
            mSort = Sort.BY_DATE_DEC;
        }

        // In the non-link branch below, favorites are first reset to BY_NAME and then set back to
        // a starred-date sort when the server offers folder favorites.
        if (isFavoriteFilesOnly() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
            mSort = Sort.BY_STARRED_DATE;
        }

        try {
            ValnoroUtils.ensureWorkspaceInDb(mWorkspace, this, getAccount());
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        //if cmis
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) && mWorkspaceInfo == null) {
            mWorkspaceInfo = ValnoroSdkCmis.getWorkspace(mWorkspace);
            int errorCode = (getIntent().getExtras() == null) ? 0 : getIntent().getExtras().getInt("error_code", 0);

            if (errorCode == 10608) {
                mTitle = mWorkspaceInfo.getName();
                CommonExceptionHandler.handleError(this, ResultCode.FOLDER_NOT_FOUND, null,
                        false);
            }

            if (mTitle == null) {
                if (mFolder == null || mFolder != null && mFolder.equals("/")) {
                    if (mCmisPath == null) {
                        mTitle = mWorkspaceInfo.getName();
                    }
                }
            }
            try {
                if (mFolder != null && !mFolder.equals("/")) {
                    if (mCmisPath == null) {
                        String workspaceRootCmisPath = ValnoroSdkCmis.getWorkspaceCmisPath(mWorkspace);
                        // The two halves are joined directly when the root already ends in "/" or
                        // the folder starts with one, and with "/" otherwise. Root "/sites/a" with
                        // folder "x" gives "/sites/a/x"; root "/" with folder "/x" gives "//x",
                        // which the check below trims to "/x".
                        if ((workspaceRootCmisPath.lastIndexOf("/") == workspaceRootCmisPath.length() - 1) || (mFolder.indexOf("/") == 0)) {
                            mCmisPath = workspaceRootCmisPath + mFolder;
                        } else {
                            mCmisPath = workspaceRootCmisPath + "/" + mFolder;
                        }

                        if (mCmisPath.startsWith("//")) {
                            mCmisPath = mCmisPath.substring(1);
                        }
                        // From here on mFolder holds a numeric id built from the workspace CMIS
                        // guid plus ":" and the path, not a path. Any exception in this block is
                        // swallowed, so mFolder and mCmisPath can be left as they were.
                        mFolder = Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(mWorkspace) + ":" + mCmisPath).toString();
                    }
                }
            } catch (Exception e) {
                // ignored
            }

            if (mCmisPath == null && mFilePath != null) {
                String guid = DocumentLinkHandler.getGuid(mFilePath);
                // This derives the folder from the linked document's guid. "a/b/c.doc" gives
                // mCmisPath "a/b" and, if no title is set yet, the title "b". A guid whose only
                // "/" is at index 0 is skipped.
                if (guid != null && guid.lastIndexOf("/") > 0) {
                    mCmisPath = guid.substring(0, guid.lastIndexOf("/"));
                    if (mTitle == null) {
                        mTitle = mCmisPath.substring(mCmisPath.lastIndexOf("/") + 1);
                    }
                }

            }

            // Any nonzero error code makes the workspace name the title, overriding any title
            // derived above.
            if (errorCode != 0)
                mTitle = mWorkspaceInfo.getName();
        } else if ((mWorkspace != Constants.SEARCH_REQUEST) && !TextUtils.isEmpty(mFilePath) && !TextUtils.isEmpty(mWorkspace) &&
                ValnoroSingleton.getAllWorkspaces() != null) {
            if (mFolder != null && !TextUtils.isEmpty(mFolder) && mFolder.endsWith("/") &&
                    NetworkHelper.isDataNetworkAvailable(mContext, true)) {
                try {
                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                    getFolderInfoJson.setPath(mFolder);
                    // Only real workspace ids are queried, so inbox and sent items are excluded. A
                    // workspace id that is not numeric fails in parseInt and is logged by the
                    // generic catch.
                    if (mWorkspace != null && !mWorkspace.equals("-1") && !mWorkspace.equals("-2")) {
                        getFolderInfoJson.setRoomId(Integer.parseInt(mWorkspace));
                        ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getFolderInfo(getFolderInfoJson);
                    }

                } catch (ValnoroSDKException e) {
                    if (e.getErrorCode() == 354) {
                        // folder not found: fall back to the workspace root
                        mFolder = null;
                        mTitle = null;
                        CommonExceptionHandler.handleError(this, ResultCode.FOLDER_NOT_FOUND, null,
                                false);
                    } else {
                        WDLog.getLog().printStackTrace(e);
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
        if (IManageUtil.isImanage(mWorkspace)) {
            // For iManage workspaces, the path from "folder_guid" replaces any CMIS path computed
            // above.
            mCmisPath = ValnoroSdkCmis.getPathFromGuid(extras.getString("folder_guid"));
        }

        boolean updatedTitle = true;

        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(mTitle);
        } else {
            // The workspace name is fetched for the title only at a workspace root. Workspace "0"
            // is never looked up.
            if (mFolder == null || mFolder != null && mFolder.equals("/")) {
                if (mWorkspace != null) {
                    if (mWorkspaceInfo == null) {
                        try {
                            if (mWorkspace.compareTo("0") != 0) {
                                mWorkspaceInfo = ValnoRoComponentManager.getValnoRoApiManager(this, getAccount()).
                                        getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);
                                getSupportActionBar().setTitle(mWorkspaceInfo.getName());
                            }
                        } catch (ValnoroSDKException e) {
                            // Every error code except 351 leaves updatedTitle true. Only 351 stops
                            // the linked document from opening later.
                            if (e.getErrorCode() != 351) {
                                updatedTitle = true;
                            } else {
                                updatedTitle = false;
                            }
                            WDLog.getLog().printStackTrace(e);
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    } else {
                        setTitle(getText(R.string.loading));
                    }
                } else {
                    setTitle(getText(R.string.loading));
                }
            } else {
                setTitle(getText(R.string.loading));
            }
        }

        String documentGuid = null;
        FolderOrDocument folderOrDocument = null;
        if ((mWorkspace != Constants.SEARCH_REQUEST) && !TextUtils.isEmpty(mFilePath)) {

            isLaunchedFromUri = true;
            mForceRefresh = extras.getBoolean("force_refresh", false);
            folderOrDocument = (FolderOrDocument) extras.getSerializable("document_detail");
            // A link with workspace "0" or "" is placed in sent items ("-2") when the document has
            // FULL access and in the inbox ("-1") otherwise, sorted by date. The "document_detail"
            // extra must be present here or this dereference fails.
            if (mWorkspace.equals("0") || mWorkspace.equals("")) {
                mWorkspace = folderOrDocument.getAccessLevel() == DocumentAccessLevel.FULL ? "-2" : "-1";
                mSort = Sort.BY_DATE;
            }
            if (mWorkspace.equals("-1")) {
                setTitle(getString(R.string.inbox));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.inbox));
            }
            if (mWorkspace.equals("-2")) {
                setTitle(getString(R.string.sent_items));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.sent_items));
            }
            if (mWorkspace.equals("-3")) {
                setTitle(getString(R.string.save_for_offline));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.save_for_offline));
            }
            if (mWorkspace.equals("-4")) {
                setTitle(getString(R.string.favorites));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.favorites));
            }
            if (mWorkspace.equals("-6")) {
                setTitle(getString(R.string.pending_acknowledgement));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.pending_acknowledgement));
            }
            if (mWorkspace.equals("-5")) {
                setTitle(getString(R.string.recent_items));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.recent_items));
            }

            documentGuid = DocumentLinkHandler.getGuid(mFilePath);
            if (documentGuid != null) {
                if (ValnoroSdkCmis.isWorkspaceCmis(folderOrDocument.getRoom()) && documentGuid.indexOf("/") >= 0) {

                    try {
                        // Decoding and then encoding gives one form whether or not the guid
                        // arrived encoded. Both "a/b" and "a%2Fb" become "a%2Fb". The result must
                        // match folderOrDocument.getGuid() in the check that opens the document
                        // further down.
                        String tempURLDecode = URLDecoder.decode(documentGuid, "utf-8");
                        documentGuid = URLEncoder.encode(tempURLDecode, "utf-8");
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
            if (!TextUtils.isEmpty(mWorkspace) && ValnoroSingleton.getAllWorkspaces() != null) {
                // A root folder "/" clears mFilePath, so the adapter loads the workspace root
                // instead of the linked file's path.
                if (!TextUtils.isEmpty(mFolder) && mFolder.equalsIgnoreCase("/")) {
                    mFilePath = null;
                }

                mAdapter.update(mWorkspace, mFolder, mSort, true, mForceRefresh, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                setListAdapter(mAdapter);
            } else if (mWorkspace != Constants.SEARCH_REQUEST && TextUtils.isEmpty(mFolder) && mWorkspace.equals("0")) {

                if (folderOrDocument != null) {
                    if (ValnoroUtils.isOutbox(folderOrDocument)) {
                        mWorkspace = "-2";
                        setTitle(getString(R.string.sent_items));
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(getString(R.string.sent_items));
                    } else if (ValnoroUtils.isInbox(folderOrDocument)) {
                        mWorkspace = "inbox";
                        setTitle(getString(R.string.inbox));
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(getString(R.string.inbox));
                    }
                    mFolder = null;
                    if (isExchange(mWorkspace)) {
                        mAdapter.update(mWorkspace, mFolder, mSort, true, mForceRefresh, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                        setListAdapter(mAdapter);
                    }
                }
            } else if (ValnoroSingleton.getAllWorkspaces() == null) {
                // Without the workspace list, the link cannot be resolved, so the activity closes.
                finish();
            }
        } else {
            // In a search, mFolder carries the query text shown in the result title. Search
            // results sort by score.
            if (mWorkspace == Constants.SEARCH_REQUEST && !hasActiveSearch()) {
                if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null
                        && !invalidOriginatingFilterType()) {
                    updateAdvancedSearchSubTitle();
                } else {
                    mSort = Sort.BY_SCORE;
                    TextView searchTitle = ((TextView) findViewById(R.id.search_title));
                    searchTitle.setVisibility(View.VISIBLE);
                    searchTitle.setText(getResources().getString(R.string.search_title_search_result, mFolder));
                }
            }
            // These overrides run in order, so a later match replaces an earlier one.
            if (isRecentFilesOnly() || isPendingAcknowledgementFilesOnly()) {
                if (sortSettingSave.equals("byDate_oldest_newest")) {
                    mSort = Sort.BY_DATE_DEC;
                } else {
                    mSort = Sort.BY_MODIFIED_DATE;
                }
            }
            if (isInbox() || isSentItems()) {
                mSort = Sort.BY_DATE;
            }
            if (isFavoriteFilesOnly() || isAllOfflineFilesOnly()) {
                mSort = Sort.BY_NAME;
            }
            if (isFavoriteFilesOnly() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                if (sortSettingSave.equals("byDate_oldest_newest")) {
                    mSort = Sort.BY_STARRED_DATE_DEC;
                } else {
                    mSort = Sort.BY_STARRED_DATE;
                }
            }

            // The workspace or folder opened is a recent location (the drawer's Recent filter), as
            // a new one is (NewWorkspaceTask, NewFolderTask).
            if (!isInRoot() && !isInSearchMode() && (TextUtils.isEmpty(mFolder) || TextUtils.isDigitsOnly(mFolder))) {
                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), null, mWorkspace,
                        TextUtils.isEmpty(mFolder) ? null : Integer.valueOf(mFolder), null);
            }
            mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
            // This path is not a link launch, so the flag is cleared even if an earlier step set
            // it.
            isLaunchedFromUri = false;
            setListAdapter(mAdapter);

            // The filtered-list refresh runs after the adapter is attached.
            if (isAllOfflineFilesOnly()) {
                updateDocuemntFilteredList();
            }
            if (isFavoriteFilesOnly()) {
                updateDocuemntFilteredList();
            }
            if (isPendingAcknowledgementFilesOnly()) {
                updateDocuemntFilteredList();
            }
        }

        boolean isReachable = NetworkHelper.isDataNetworkAvailable(this);
        setServerReachable(isReachable);

        // The linked document opens only when its guid matches the document detail passed in.
        // updatedTitle is false only after the workspace lookup failed with error code 351, and in
        // that case nothing opens.
        if (!TextUtils.isEmpty(documentGuid) && folderOrDocument != null
                && folderOrDocument.getGuid().equals(documentGuid) && updatedTitle) {

            String commentsString = extras.getString("document_link_comments");
            Boolean hasReply = extras.getBoolean("document_link_comments_reply");
            Boolean fromExternalVideoApp = extras.getBoolean("VIDEO_FROM_DOWNLOADED_FILE", false);
            handleViewOrDownloadDocument(folderOrDocument, null, mUserDetails, commentsString, hasReply, fromExternalVideoApp);
            // This finishes only for single-character workspace ids such as "0", and only when the
            // download alert status is set.
            if (mWorkspace != Constants.SEARCH_REQUEST && mWorkspace.length() <= 1 && mDownloadAlertDialogStatus) {
                finish();
            }
            if (extras.getBoolean("from_home_page") == Boolean.TRUE) {
                fromHomePage = true;
                if (fromExternalVideoApp) finish();
            }

        }
        // The virtual lists "-1" to "-6" have no workspace info. For other workspaces a failure is
        // only logged and mWorkspaceInfo stays null.
        if (mWorkspace != null &&
                !mWorkspace.equals("-1") &&
                !mWorkspace.equals("-2") &&
                !mWorkspace.equals("-3") &&
                !mWorkspace.equals("-4") &&
                !mWorkspace.equals("-5") &&
                !mWorkspace.equals("-6")) {
            try {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(this, getValnoRoAPIClient().getAccount());
                if (mWorkspaceInfo == null)
                    mWorkspaceInfo = valnoRoApiManager.getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private void updateAdvancedSearchSubTitle() {
        mSort = Sort.BY_SCORE;
        TextView searchTitle = ((TextView) findViewById(R.id.search_title));
        findViewById(R.id.lay_empty_search).setVisibility(View.GONE);
        Resources resources = getResources();
        if (shouldShowAdvancedSearchFilterLabels()) {
            searchTitle.setVisibility(View.GONE);
            searchTitle.setText(resources.getString(R.string.filter_title_labels));
            searchTitle.setTextColor(getResources().getColor(R.color.filter_title_gray));
            int dps = 10;
            final float scale = getResources().getDisplayMetrics().density;
            // This converts dp to px and rounds to the nearest pixel. 10 dp at density 2.0 gives
            // 20.5, which truncates to 20 px.
            int padding_in_px = (int) (dps * scale + 0.5f);
            searchTitle.setPadding(padding_in_px, padding_in_px, searchTitle.getPaddingRight(), searchTitle.getPaddingBottom());
        } else {
            searchTitle.setVisibility(View.VISIBLE);
            searchTitle.setText(resources.getString(R.string.search_title_search_result, mFolder));
            searchTitle.setPadding(0, 0, 0, 0);

            // re-enable the More menu item
            if (mMenu != null)
                ValnoroUtils.setMenuIconState(true, mMenu.findItem(R.id.action_more));
        }
    }

    /**
     * The adapter may not exist yet, so the state is stored on the activity first and passed to
     * the adapter only when it exists.
     */
    public void setServerReachable(boolean isServerReachable) {
        this.isServerReachable = isServerReachable;
        if (mAdapter != null) {
            mAdapter.setServerReacable(this.isServerReachable);
        }
        updateBottomMenuIsReachable(this.isServerReachable);
    }

    /**
     * Opens the folder of the given document link path.
     *
     * @param path document link path.
     */
    private void openFilePath(String path) {
        // The sub-path is parsed in CMIS form when the room is a CMIS workspace.
        String room = DocumentLinkHandler.getRoom(path);
        startActivity(this, room, DocumentLinkHandler.getCurrentSubFilePath(path, ValnoroSdkCmis.isWorkspaceCmis(room)),
                null, DocumentLinkHandler.getFolder(path), path, null, mUserDetails, true);
    }

    @Override
    public void onBackPressed() {
        if (mAdapter.hasSelections()) {
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);
        } else if (!isInRoot() && isDrawerOpen()) {
            closeDrawer();
        } else if (isInRoot()) {
            NavigationListAdapter.clearSelections();
            finish();
        } else {
            handleBackPath();
            activityFinished = true;
        }
    }

    private void handleBackPath() {
        if (isInRoot()) {
            NavigationListAdapter.resetItemSelected();
        }
        // finish() does not end the method. The link navigation below still runs, and finish() is
        // called again at the end.
        if (TextUtils.isEmpty(mWorkspace)) {
            setResult(56);
            finish();
        }
        if (ValnoroSingleton.getAllWorkspaces() == null && !isExchange(mWorkspace)) {
            finish();
        }
        // This moves to the parent of the linked path. It opens that folder while it still has a
        // subfolder and otherwise opens the room root "/".
        if (!TextUtils.isEmpty(mFilePath) && DocumentLinkHandler.containsSubFolder(mFilePath)) {
            String path = DocumentLinkHandler.getPathWithPrecedingFileAddress(mFilePath);
            if (DocumentLinkHandler.containsSubFolder(path)) {
                openFilePath(path);
            } else {
                startActivity(this, DocumentLinkHandler.getRoom(mFilePath), "/", null,
                        null, path, null, mUserDetails, false);
            }
        }
        finish();
    }

    private void handleRemoveItemFromOffline(final FolderOrDocument selectedFod) {
        handleRemoveItemFromOffline(selectedFod, true);
    }

    private void handleRemoveItemFromOffline(final FolderOrDocument selectedFod, final boolean askConfirmation) {

        if (!askConfirmation) {
            handleRemoveItemFromOfflineTask(selectedFod);
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            // Confirming removes the item and closes the context menu that opened this dialog.
            dialog.setMessage(R.string.confirm_wipe_cache_message).setPositiveButton(R.string.confirm_wipe_cache_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mSave_or_Remove_AllSelected = false;
                    handleRemoveItemFromOfflineTask(selectedFod);
                    mAdapter.getContextMenuDialog().dismiss();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing was removed, so the offline switch in the context menu is flipped
                    // back. mDontShowWifiDialog is raised before the toggle fires.
                    mDontShowWifiDialog = true;
                    SwitchCompat remove_offline_switch = (SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch);
                    remove_offline_switch.toggle();
                    mAdapter.getContextMenuDialog().dismiss();
                }
            });

            // The dialog can't be dismissed without a choice, so the switch is always either
            // confirmed or restored.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void handleRemoveItemFromOfflineTask(final FolderOrDocument selectedFod) {
        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {
                selectedFoldersOrDocs = new ArrayList<>();
                // A non-null item removes just that item. Null means remove every item in the
                // multi-selection, with the parent folders that doInBackground adds.
                if (selectedFod != null)
                    selectedFoldersOrDocs.add(selectedFod);
                else
                    selectedFoldersOrDocs.addAll(mSellectedFoldersOrDocs);
            }

            @Override
            protected Void doInBackground(final Void... voids) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                // The parent folders are asked of the server here, off the UI thread. Each one
                // added is placed after its item and skipped by the loop.
                if (selectedFod == null)
                    for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                        FolderOrDocument fod = selectedFoldersOrDocs.get(i);
                        // Stays null when the item has no parent folder id, and the folder is then
                        // fetched without one.
                        String folderId = null;
                        if (fod.getParentFolderId() != null)
                            folderId = fod.getParentFolderId().toString();
                        try {
                            WDFolder folder = new WDFolder(valnoRoApiManager.getWebOnlyApiClient().getFolder(fod.getRoom(), folderId), null);
                            Map folderMap = folder.getFolderJson() != null ? folder.getFolderJson().getMap() : null;
                            // When the parent folder reports a totalCount of exactly "1", this
                            // item is its only content. The parent is then queued for removal too,
                            // marked PENDING. A folder without a totalCount is not queued.
                            if (folderMap != null && "1".equals(String.valueOf(folderMap.get("totalCount")))) {
                                folder.setCacheStatus(FolderOrDocument.CacheStatus.PENDING);
                                selectedFoldersOrDocs.add(++i, folder);
                            }
                        } catch (ValnoroSDKException e) {
                            // If the lookup fails, the item itself is still removed. Only its
                            // parent folder is left out.
                            e.printStackTrace();
                        }
                    }

                for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument fod = selectedFoldersOrDocs.get(i);
                    // Items that may not be removed from offline are skipped without notice.
                    if (isActionAllowed(fod, ItemActionType.REMOVEOFFLINE, null, null)) {
                        try {
                            if (fod.isFolder()) {
                                // The final true asks markForCache to unmark the item. The save
                                // path passes false.
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, fod.getId(), null, true);
                                backgroundUpdateManager.removeFolderFromCache(fod.getRoom(), fod.getId());
                            } else {
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, null, fod.getGuid(), true);
                                backgroundUpdateManager.removeFileFromCache(fod.getGuid());
                            }
                        } catch (ValnoroSDKException e1) {
                            // A failure only skips this item, and the loop goes on with the rest.
                            WDLog.getLog().printStackTrace(e1);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                // The adapter may already be gone when this callback gets invoked
                if (mAdapter == null)
                    return;

                // Passing null to setOffline clears the item's offline state in the adapter.
                for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument selectedFod = selectedFoldersOrDocs.get(i);
                    mAdapter.setOffline(selectedFod, null);
                }
                refreshLeftPane();
                // In the offline-only view, removed items must leave the list, so it is rebuilt
                // rather than just redrawn.
                if (isAllOfflineFilesOnly()) {
                    mAdapter.repopulate(mAdapter.refreshList(false).getItems());
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void handleSaveOperation(final FolderOrDocument selectedFod) {
        // A save started from here always counts as made by the user, so it shows the toast.
        handleSaveOperationWiFiDialogIfNeeded(selectedFod, true);

    }

    private void handleSaveOperationWiFiDialogIfNeeded(final FolderOrDocument selectedFod, boolean isAll) {
        // The save runs straight away unless mobile data is available and transfers over it are
        // restricted. In that case it is still queued, but silently (byUser false), and the user
        // is then told it will wait for Wi-Fi.
        if (!(NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this) && ValnoroUtils.shouldRestrictInternetDataTransfer(FolderAndDocumentListActivity.this))) {
            handleSaveOperation(selectedFod, isAll);
        } else {
            handleSaveOperation(selectedFod, false);
            {
                // When the preference has never been set, downloads are treated as Wi-Fi only.
                boolean isDownloadOnlyViaWifi = ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).getBoolean("download_only_via_wifi", true);
                boolean isDataSaverOn = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
                CharSequence dialogTextWaitOnly = getText(R.string.no_wifi_dialog_text);
                AlertDialog.Builder messageBuilder = new AlertDialog.Builder(FolderAndDocumentListActivity.this).setTitle(getString(R.string.no_wifi_dialog_title)).setMessage(dialogTextWaitOnly);
                // "Transfer" is offered unless both the OS data saver and the Wi-Fi-only
                // preference are on. With both on, the user can only wait.
                if (!isDataSaverOn || !isDownloadOnlyViaWifi) {
                    messageBuilder.
                            setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Forces the pending downloads over the current non-Wi-Fi
                                    // connection.
                                    backgroundUpdateManager.forceUpdateNoWifi(true);
                                    getAdapter().notifyDataSetChanged();

                                }
                            });
                } else {
                    messageBuilder.setMessage(getText(R.string.no_wifi_wait_only_dialog_text));
                }
                messageBuilder.setCancelable(false)
                        .setNegativeButton(getString(R.string.button_wait), null).show();

            }

        }

    }

    private void handleSaveOperation(final FolderOrDocument selectedFod, boolean byUser) {
        final List<FolderOrDocument> actionItems = new ArrayList<>();

        // Only items allowed for SAVEOFFLINE are counted. An empty result does nothing apart from
        // closing the menu for user actions.
        if (selectedFod != null) {
            if (isActionAllowed(selectedFod, ItemActionType.SAVEOFFLINE, null, null))
                actionItems.add(selectedFod);
        } else

            for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                FolderOrDocument selectedFod1 = mSellectedFoldersOrDocs.get(i);
                if (isActionAllowed(selectedFod1, ItemActionType.SAVEOFFLINE, null, null))
                    actionItems.add(selectedFod1);
            }

        if (actionItems.size() == 0) {
            if (byUser) mAdapter.getContextMenuDialog().dismiss();
            return;
        }

        if (byUser) {
            if (actionItems.size() == 1) {
                // Example: with one item the toast reads the "saving" text, then ": " and the item
                // name. With 3 items the multi-item string gets "3".
                Toast.makeText(this, getString(R.string.saving_for_offline) + ": " + actionItems.get(0).getName(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.saving_for_offline_multi_items, String.valueOf(actionItems.size())), Toast.LENGTH_SHORT).show();
            }
            mSave_or_Remove_AllSelected = true;
        }
        // The selection list, when present, goes to the task unfiltered. The task checks
        // isActionAllowed again per item.
        if (mSellectedFoldersOrDocs == null)
            mSellectedFoldersOrDocs = actionItems;
        handleSaveOperationTask(mSellectedFoldersOrDocs);
        mAdapter.clearSelections();
        showMultiSelectionActionBar(false, 0);
        // The task already holds the list, so clearing the field doesn't affect the save in
        // progress.
        mSellectedFoldersOrDocs = null;

    }

    private void handleSaveOperationTask(final List<FolderOrDocument> sellectedFoldersOrDocs) {
        if (sellectedFoldersOrDocs == null) return;
        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(final Void... voids) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
                Set<String> roomsToRefresh = new HashSet<>();
                for (int i = 0; i < sellectedFoldersOrDocs.size(); i++) {
                    final FolderOrDocument fod = sellectedFoldersOrDocs.get(i);
                    if (isActionAllowed(fod, ItemActionType.SAVEOFFLINE, null, null)) {
                        try {
                            // A folder is marked by id and a file by guid. false means mark for
                            // caching.
                            valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, fod.isFolder() ? fod.getId() : null, fod.isFolder() ? null : fod.getGuid(), false);
                        } catch (ValnoroSDKException e1) {
                            WDLog.getLog().printStackTrace(e1);
                            // A failure stops the whole loop. Items after it aren't marked, and no
                            // room collected so far is cached.
                            return null;
                        }
                        // The adapter is updated on the UI thread, since this loop runs in the
                        // background.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (fod.isFolder()) {
                                    mAdapter.setOffline(fod, false);
                                } else {
                                    mAdapter.setOffline(fod, false);
                                }
                            }
                        });
                        // The set holds each room once, so each room is cached once however many
                        // of its items were saved.
                        roomsToRefresh.add(fod.getRoom());
                    }
                }

                for (String room : roomsToRefresh) {
                    // Room "0" triggers the general cacheNow() instead of the per-room one.
                    if (room.equals("0")) {
                        backgroundUpdateManager.cacheNow();
                    } else {
                        backgroundUpdateManager.cacheNow(room);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                refreshLeftPane();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses the menu stored on an earlier call made before the adapter existed.
        if (menu == null && lastMenu != null) {
            menu = lastMenu;
            lastMenu = null;
        }

        // With no adapter yet, the menu is kept for a later call and no items are inflated.
        if (mAdapter == null) {
            showMultiSelectionActionBar(false, 0);
            lastMenu = menu;
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            inflateMenu(menu);
            showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
        }

        // Without mMenu, none of the items below can be looked up.
        if (mMenu == null) {
            return true;
        }

        MenuItem menuItem = mMenu.findItem(R.id.action_location_indicator);
        // mWorkspace is compared with the search constant by reference, not with equals().
        menuItem.setVisible((mWorkspace != Constants.SEARCH_REQUEST) && !isInRoot());


        if (isInbox() || isSentItems()) {
            try {
                MenuItem menuItemSaveOffline = mMenu.findItem(R.id.save_offline);
                MenuItem menuItemRemoveOffline = mMenu.findItem(R.id.remove_offline);
                menuItemSaveOffline.setTitle(getString(R.string.mark_for_offline_access));
                menuItemRemoveOffline.setTitle(getString(R.string.remove_for_offline_access));

                // first holds the inbox's offline mark and second holds sent items'. Only one of
                // the save or remove items is shown, whichever is the opposite of the current
                // mark.
                Pair markedStatus_IS_SENT_ITEMS = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().isExchangeMarkedForOffline();
                boolean statusMarkedForSaving;
                if (isInbox()) {
                    statusMarkedForSaving = (Boolean) (markedStatus_IS_SENT_ITEMS.first);
                } else {
                    statusMarkedForSaving = (Boolean) (markedStatus_IS_SENT_ITEMS.second);
                }
                if (!statusMarkedForSaving) {
                    menuItemSaveOffline.setVisible(true);
                } else {
                    menuItemRemoveOffline.setVisible(true);
                }
            } catch (Exception ex) {
            }
        }

        // Recent files can't be sorted, so sort is hidden there and clearing the history is
        // offered instead.
        if (isRecentFilesOnly()) {
            MenuItem clearRecentFileHistoryMenuItem = mMenu.findItem(R.id.clear_recent);
            clearRecentFileHistoryMenuItem.setVisible(true);
            MenuItem sortMenuItem = mMenu.findItem(R.id.sort);
            sortMenuItem.setVisible(false);
        }

        return true;
    }


    public boolean hasActiveSearch() {
        if (mSearchView == null || mMenu == null) {
            return false;
        }
        MenuItem actionSearch = mMenu.findItem(R.id.action_search);
        // The search item may not be in the menu
        if (actionSearch == null)
            return false;

        CharSequence query = mSearchView.getQuery();
        // True only when the search item is expanded, its action view exists and has focus, and
        // the query is not empty.
        return !(!MenuItemCompat.isActionViewExpanded(actionSearch) || MenuItemCompat.getActionView(actionSearch) == null ||
                !MenuItemCompat.getActionView(actionSearch).hasFocus() ||
                query == null || query.length() <= 0);
    }

    private void setSearch(String keywords) {
        if (mSearchView == null || mMenu == null) return;
        MenuItem actionSearch = mMenu.findItem(R.id.action_search);
        MenuItemCompat.expandActionView(actionSearch);
        MenuItemCompat.getActionView(actionSearch).requestFocus();
        // true submits the query at once. Clearing focus afterwards hides the keyboard while the
        // results stay.
        mSearchView.setQuery(keywords, true);
        mSearchView.clearFocus();
    }

    private void updateSearchCloseButtonState() {
        if (mSearchCloseBtn == null)
            return;
        if (mSearchView.getQuery().toString().isEmpty()) {
            mSearchCloseBtn.setEnabled(false);
            // A transparent drawable hides the icon but keeps the button's space, so the search
            // bar layout doesn't shift.
            mSearchCloseBtn.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            mSearchCloseBtn.setEnabled(true);
            mSearchCloseBtn.setImageDrawable(mSearchCloseBtnDrawable);
        }

        mAdapter.notifyDataSetChanged();
    }

    private void inflateMenu(Menu mMenu) {
        if (mMenu == null) return;

        // While the search action view is expanded, the menu is left untouched, because clear()
        // and re-inflation would replace the expanded search item.
        if (this.mMenu != null &&
                this.mMenu.findItem(R.id.action_search) != null
                && MenuItemCompat.isActionViewExpanded(this.mMenu.findItem(R.id.action_search))) {
            return;
        }

        MenuInflater inflater = getMenuInflater();
        mMenu.clear();
        inflater.inflate(R.menu.folder_list_menu, mMenu);
        this.mMenu = mMenu;

        final MenuItem moreItem = mMenu.findItem(R.id.action_more);
        final MenuItem searchItem = mMenu.findItem(R.id.action_search);
        final MenuItem plusItem = mMenu.findItem(R.id.action_plus);

        final MenuItem selectItem = moreItem.getSubMenu().findItem(R.id.select);

        boolean useAdvancedSearch = (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && !invalidOriginatingFilterType());

        boolean hasNetwork = NetworkHelper.isDataNetworkAvailable(this);
        // In a filtered list, search does not depend on the network. An empty adapter always
        // disables search, whatever the network state.
        boolean enableSearch = isInFilteredList() ? true : hasNetwork;
        enableSearch = mAdapter.getCount() == 0 ? false : enableSearch;
        // with advanced search, search is disabled while a query is active or in workspace "-4"
        ValnoroUtils.setMenuIconState((ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null
                        && (inSearchMode() || "-4".equals(mWorkspace))) ? false : enableSearch,
                searchItem, useAdvancedSearch);

        if (mWorkspace == Constants.SEARCH_REQUEST) {
            searchItem.setVisible(false);
            configMenuItems(this,
                    mMenu,
                    mSearchView,
                    this,
                    getSupportActionBar().getThemedContext(),
                    mUserDetails,
                    mFolder,
                    mWorkspaceInfo,
                    true,
                    false,
                    null,
                    mAdapter.getSelectedItems().size(),
                    useAdvancedSearch);

        } else {
            configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar().getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo, false,  isExchange(mWorkspace), (isInRoot() ? mWorkspace : null), mAdapter.getSelectedItems().size(), useAdvancedSearch);
        }

        // create search view
            if ((mWorkspace != Constants.SEARCH_REQUEST) || (useAdvancedSearch)) {
                // The search bar is created only once. Later menu passes keep the existing
                // instance and its listeners.
                if (null == mSearchView) {
                    mSearchView = new DocumentSearchBar(this, getValnoRoAPIClient(), mMenu, getSupportActionBar().getThemedContext(), searchItem, mFolder, mWorkspace, mUserDetails);
                    mSearchView.setMaxWidth(Integer.MAX_VALUE);
                    // Its text is no menu state: a rebuilt menu restored it, which reported a query
                    // change ("") outside a search and took the folder away.
                    mSearchView.findViewById(R.id.search_src_text).setSaveEnabled(false);
                }
                // each inflated menu's search item gets the one search bar
                MenuItemCompat.setActionView(searchItem, mSearchView);
                MenuItemCompat.setShowAsAction(searchItem, (MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW));
                moreItem.setVisible(getFolderSelectionMode() == FolderSelectionMode.NONE);
                if ("-5".equals(mWorkspace)) {
                    mMenu.findItem(R.id.clear_recent).setVisible(true);
                    mMenu.findItem(R.id.sort).setVisible(false);
                }
            }


        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && searchItem != null && MenuItemCompat.getActionView(searchItem) instanceof ViewGroup) {
            final ViewGroup searchBar = (ViewGroup) MenuItemCompat.getActionView(searchItem);
            trimChildMargins(searchBar);
        }

        if (useAdvancedSearch) {
            configSearchView(searchItem);
        }


        // hide search while items are selected
        if (mAdapter.hasSelections()) {
            searchItem.setVisible(false);
        } else {
            searchItem.setVisible(true);
        }

        // These checks only ever hide the item. They must come after the selection check above,
        // which can set it visible again.
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) || getFolderSelectionMode() == FolderSelectionMode.MOVE
                || getFolderSelectionMode() == FolderSelectionMode.UPLOAD || getFolderSelectionMode() == FolderSelectionMode.CREATE) {
            searchItem.setVisible(false);
        }

        if (isPendingAcknowledgementFilesOnly() || isFavoriteFilesOnly()) {
            searchItem.setVisible(false);
        }

        // isEnabled starts true and can only be cleared. MOVE and UPLOAD need a network, MOVE also
        // needs MOVE_DOCS_FOLDERS, and any capability string without CRU_FOLDERS disables it. A
        // null capability string skips the capability checks.
        boolean isEnabled = true;
        if (getFolderSelectionMode() == FolderSelectionMode.MOVE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD) {
            isEnabled = hasNetwork;
            if (getFolderSelectionMode() == FolderSelectionMode.MOVE && mFolderCapabilities != null) {
                // Capabilities are matched as substrings of a single string, not as parsed values.
                int j = mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString());
                if (j < 0)
                    isEnabled = false;
            }
        }

        if (mFolderCapabilities != null) {
            int j = mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString());
            if (j < 0) {
                isEnabled = false;
            }
        }

        if (isInbox() || isSentItems()) {
            if (!NetworkHelper.isDataNetworkAvailable(this)) {
                isEnabled = false;
            }
        }

        boolean isUploadEnabled = false;
        if (mFolderCapabilities != null) {
            int j = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString());
            if (j > 0) {
                isUploadEnabled = true;
            }
        }

        // The upload capability alone is enough to enable the plus item even when isEnabled is
        // false.
        ValnoroUtils.setMenuIconState(isEnabled || isUploadEnabled, plusItem);
        // For Exchange, the send ability overrides the state set above and always enables the
        // item.
        if (isExchange(mWorkspace) && mBottomMenuCanSend) {
            ValnoroUtils.setMenuIconState(true, plusItem);
        }

        boolean plusItemVisible = !mAdapter.hasSelections() && mWorkspace != null && !isInFilteredList();
        if(!mBottomMenuCanCreate && !mBottomMenuCanSend && !mCanUploadToWorkspace || (isExchange(mWorkspace) && (getFolderSelectionMode() == FolderSelectionMode.CREATE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD))){
            plusItemVisible = false;
        }
        // For Exchange, the capability-based enabled state does not affect visibility.
        if (!isExchange(mWorkspace)) {
            plusItemVisible = plusItemVisible && (isEnabled || isUploadEnabled);
        }
        plusItem.setVisible(plusItemVisible);
        // The more item is enabled only with at least two list entries; a single entry disables
        // it.
        ValnoroUtils.setMenuIconState(mAdapter.getCount() > 1, moreItem);
        selectItem.setTitle(mAdapter.hasSelections() ? R.string.clear_selection : R.string.select_folders_or_documents);

        mMenu.findItem(R.id.action_location_indicator).setVisible(mWorkspace != Constants.SEARCH_REQUEST && !isInRoot());

        setSelectAllVisibility();

        if (isExchange(mWorkspace)) {
            try {
                final MenuItem saveOfflineMenuItem = mMenu.findItem(R.id.save_offline);
                final MenuItem removeModeOfflineMenuItem = mMenu.findItem(R.id.remove_offline);

                saveOfflineMenuItem.setTitle(getString(R.string.mark_for_offline_access));
                removeModeOfflineMenuItem.setTitle(getString(R.string.remove_for_offline_access));

                final Pair<Boolean, Boolean> offlineExchange = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().isExchangeMarkedForOffline();
                // first holds the inbox state and second is used everywhere else. Exactly one of
                // the save and remove offline items is made visible.
                boolean isExchangeMarkForOffline = isInbox() ? offlineExchange.first : offlineExchange.second;

                if (!isExchangeMarkForOffline) {
                    saveOfflineMenuItem.setVisible(true);
                } else {
                    removeModeOfflineMenuItem.setVisible(true);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * This works depth-first over every descendant, but not the parent itself. It zeroes each
     * child's left margin and padding and removes its background.
     */
    private static void trimChildMargins(final ViewGroup parent) {
        for (int i = 0, n = parent.getChildCount(); i < n; i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                trimChildMargins((ViewGroup) child);
            }
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = 0;
            }
            child.setBackground(null);
            child.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * mSearchView must already exist and contain search_close_btn, or the cast and getDrawable
     * fail.
     */
    private void configSearchView(final MenuItem itemSearch) {
        // setup my search view listeners
        mSearchCloseBtn = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mSearchCloseBtnDrawable = mSearchCloseBtn.getDrawable();

        MenuItemCompat.setOnActionExpandListener(itemSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearchView.showMenuItems(false);

                boolean isProjectsOrPublicWorkspace = "-1".equals(mWorkspace) || "-2".equals(mWorkspace);
                // Returning false stops the item from expanding. Instead, an empty search request
                // is started for the projects and public workspaces, or wherever there is folder
                // context outside search mode.
                if (!isProjectsOrPublicWorkspace && ((mFolder == null && mWorkspace == null) || isInSearchMode())) {
                    // no folder context or already searching: just expand
                    return true;
                } else {
                    // start a new empty search request
                    mSearchView.onSearchRequest("");
                    return false;
                }
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // A collapse goes ahead only when searchCollapsing was set beforehand. Any other
                // collapse is vetoed by returning false and handled as back navigation instead.
                if (searchCollapsing) {
                    searchCollapsing = false;
                    mSearchView.showMenuItems(true);
                    return true;
                }

                searchCollapsing = false;
                handleBackPath();
                return false;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSearchCloseButtonState();
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateSearchCloseButtonState();
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            private String lastQuery;

            // The handler is bound to the main looper so the runnable can touch views and the
            // adapter.
            final Handler autocompleteHandler = new Handler(Looper.getMainLooper());
            private final Runnable autocompleteRunnable = new Runnable() {
                @Override
                public void run() {

                    // The search title is cleared before refreshing, so a stale title does not
                    // show over the new results.
                    final TextView txtTitle = (TextView)findViewById(R.id.search_title);
                    txtTitle.setVisibility(View.GONE);
                    txtTitle.setText("");

                    mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                    setListAdapter(mAdapter);
                }
            };

            @Override
            public boolean onQueryTextSubmit(String searchText) {
                
            searchText = getStrippedSearchText();  // get search string stripped of spans

            Pair<Boolean,String> emptyMarkerAndName = mAdapter.strEqualsEmptyLabel(searchText);
            if ((emptyMarkerAndName != null) && Boolean.TRUE.equals(emptyMarkerAndName.first)) { // Do not allow submit on *empty ...* label
                return true; // returning true prevents the submit
            }

            // During search, mFolder holds the query text and is passed to the adapter as the
            // folder argument.
            mFolder = searchText;
            
            if (mWorkspace == Constants.SEARCH_REQUEST) {
                updateAdvancedSearchSubTitle();
            }

            ValnoroUtils.hideSoftKeyboard(FolderAndDocumentListActivity.this);

            if (mMenu != null) {
                MenuItem moreMenuItem = mMenu.findItem(R.id.action_more);
                if (moreMenuItem != null)
                    moreMenuItem.setVisible(true);
            }
            // A pending autocomplete is dropped so it cannot run after the submit and update the
            // list a second time.
            autocompleteHandler.removeCallbacks(autocompleteRunnable);
            searchSubmitted = true;
            mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
            setListAdapter(mAdapter);

            // Returning false leaves the SearchView's own submit handling in place after the list
            // update.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String searchText) {
            // searchSubmitted is read once and then cleared. Only the first text change after a
            // submit can force an immediate refresh below.
            boolean lastSearchSubmission = searchSubmitted;
            searchSubmitted = false;

            if (searchTextChanging) {
                searchTextChanging = false;
                updateSearchCloseButtonState();
                // This nested call records the echoed text so the next real edit is compared
                // against what is actually shown.
                lastQuery = getStrippedSearchText();

                // If the echoed text is too short, any refresh already waiting is cancelled.
                if(mAdapter.isSearchTextTooShort(lastQuery)){
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                }
                // findItem is called on mMenu without a null check here.
                ValnoroUtils.setMenuIconState(true, mMenu.findItem(R.id.action_more));
                return false;
            }
            // This is computed from the previous query, before lastQuery is overwritten further
            // down.
            boolean existingTextLengthNotTooShort = lastQuery != null && !mAdapter.isSearchTextTooShort(lastQuery);

            String existingTextStripped = getStrippedSearchText();
            // A single deleted character is detected by length alone. For example, lastQuery
            // "abcd" (4) against the current text "abc" (3) counts as the delete key. Any other
            // difference does not.
            boolean deleteKeyPressed = lastQuery != null && lastQuery.length() == (existingTextStripped.length() + 1);

            Pair<Boolean,String> emptyMarkerAndName = mAdapter.strEqualsEmptyLabel(lastQuery);
            boolean existingTextIsEmptyLabel = (emptyMarkerAndName != null) && Boolean.TRUE.equals(emptyMarkerAndName.first);
            String strippedEmptyLabel = (emptyMarkerAndName == null) ? null : emptyMarkerAndName.second;
            // Clear the query when the empty label is being removed
            if (deleteKeyPressed && existingTextIsEmptyLabel || // Back Space click
                 !TextUtils.isEmpty(strippedEmptyLabel) && !TextUtils.isEmpty(searchText) && // the empty label was in the old query but not in the new one
                    lastQuery.toLowerCase().contains(strippedEmptyLabel) &&
                    !searchText.toLowerCase().contains(strippedEmptyLabel)
                    ) existingTextStripped = "";


            // The flag must be set before setQuery, because setQuery calls onQueryTextChange
            // again. That nested call sees the flag, clears it, records lastQuery and returns
            // early, so rewriting the text never starts a second round of processing.
            searchTextChanging=true;
            mSearchView.setQuery(existingTextStripped, false);

            // block dictation when the Good policy requires it
            final EditText editText= (EditText) mSearchView.findViewById(R.id.search_src_text);

            if(GDUtils.isGoodBlockAndroidDictation(FolderAndDocumentListActivity.this)){
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
                editText.setPrivateImeOptions("nm");
            }
                final int cursorPos = editText.getSelectionEnd();
                // The cursor is clamped to the rewritten text. For example, if the query is
                // cleared to "" while the cursor was at 5, the cursor moves to 0.
                editText.setSelection(cursorPos > existingTextStripped.length() ? existingTextStripped.length() : cursorPos);


                existingTextTooShort = mAdapter.isSearchTextTooShort(existingTextStripped);

                mFolder = existingTextStripped;
                lastQuery = mFolder;

                // This is a debounce. Any pending refresh is removed before posting a new one, so
                // each keystroke restarts the 500 ms wait and a quick burst of typing triggers
                // only one update.
                if (!existingTextTooShort) {
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.postDelayed(autocompleteRunnable, AUTOCOMPLETE_DELAY_MS);
                }

                // When the text drops below the minimum length, the list is refreshed immediately
                // instead of after the delay. This happens only if the previous text was long
                // enough or the change follows a submit. The empty-search layout is hidden first
                // so it does not stay over the refreshed list.
                if(existingTextTooShort && (existingTextLengthNotTooShort || lastSearchSubmission)){
                    findViewById(R.id.lay_empty_search).setVisibility(View.GONE);
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.post(autocompleteRunnable);
                }

                if (mMenu != null) {
                    MenuItem moreMenuItem = mMenu.findItem(R.id.action_more);
                    if (moreMenuItem != null && !existingTextTooShort) {
                        moreMenuItem.setVisible(true);
                    }
                }
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true means the close is consumed, which happens only when the query is
                // already empty. With text present, the SearchView's default close handling runs.
                return ((mSearchView.getQuery().toString().isEmpty()));
            }
        });

        // searchExpanded makes the automatic expansion happen once, not on every menu rebuild.
        if (mWorkspace == Constants.SEARCH_REQUEST && !searchExpanded) {
            searchExpanded = true;
            MenuItemCompat.expandActionView(itemSearch);
            setQueryHint();
        }
    }

    /**
     * GLOBAL and any context not listed fall back to the general search hint.
     */
    private void setQueryHint() {
        String queryHint;
        SearchContext searchContext = getSearchContext();
        switch (searchContext) {
            case WORKSPACE:
                queryHint = getResources().getString(R.string.search_workspace);
                break;
            case FOLDER:
                queryHint = getResources().getString(R.string.search_folder);
                break;
            case INBOX:
            case SENT_ITEMS:
                queryHint = getResources().getString(R.string.search_hint);
                break;
            case TRANSIENT:
                queryHint = getResources().getString(R.string.search_hint_transient);
                break;
            case GLOBAL:
            default:
                queryHint = getResources().getString(R.string.search_hint_new);
                break;
        }

        mSearchView.setQueryHint(queryHint);
    }

    /**
     * Spans are stripped so comparisons and queries use only the plain characters typed.
     */
    private String getStrippedSearchText() {
        EditText editText= (EditText) mSearchView.findViewById(R.id.search_src_text);
        Editable searchText=editText.getText();
        return stripSpans(searchText);
    }

    /**
     * THREAD_POOL_EXECUTOR lets copy tasks run in parallel instead of on AsyncTask's serial
     * default.
     */
    private void executeCopyTaskInPool(CopyOriginalFileTask task){
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While items are selected, home clears the selection instead of navigating. In
                // MOVE mode it always navigates, so the selection there stays.
                if (mAdapter.hasSelections() && getFolderSelectionMode() != FolderSelectionMode.MOVE) {
                    mAdapter.clearSelections();
                    showMultiSelectionActionBar(false, 0);
                    return true;
                } else {
                    // The drawer toggle only gets the click at the root. Elsewhere, or when the
                    // drawer does not consume it, home goes back one level.
                    if (isInRoot()) {
                        // Handle left menu click
                        if (getDrawerToggle().onOptionsItemSelected(item)) {
                            return true;
                        }
                    }

                    // Handle back navigation
                    handleBackPath();
                }
                // Not reached when the drawer consumed the click, so the flag is set only after
                // back navigation has been handled.
                activityFinished = true;
                return true;
            case R.id.action_plus:
                // Add a new folder.
                boolean addMenuEnabled = mBottomMenuCanCreate || mBottomMenuCanUpload || mBottomMenuCanSend || mBottomMenuCanTake;
                // With no add option enabled, or while searching, the plus button is consumed and
                // does nothing.
                if (!addMenuEnabled || isInSearchMode()) {
                    return true;
                }

                // Inbox and sent items need a data connection to add content, so the button is
                // ignored offline there.
                if (!NetworkHelper.isDataNetworkAvailable(this) && (isInbox() || isSentItems())) {
                    // No data connection - disable bottom menu option
                    return true;
                }

                // In any folder selection mode, plus means "create a subfolder here" rather than
                // opening the add menu.
                if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
                    // Creating a new subfolder
                    createSubContainer();
                    return true;
                }

                // Show new document/folder menu.
                bottomMenuButtonClicked(this);
                return true;
            case R.id.action_more:
                setSelectAllVisibility();
                break;
            case R.id.action_delete:
                // The selected items are copied out before clearSelections, because the selection
                // holds adapter positions that are lost once cleared.
                mSellectedFoldersOrDocs = new ArrayList<FolderOrDocument>();
                for (int i = 0; i < mAdapter.getSelectedItems().size(); i++) {
                    FolderOrDocument itemToDelete = (FolderOrDocument) mAdapter.getItem(mAdapter.getSelectedItems().get(i));
                    mSellectedFoldersOrDocs.add(itemToDelete);
                }

                mAdapter.clearSelections();

                showMultiSelectionActionBar(false, 0);

                // call a generic method that handles the delete and hide operations
                handleDeleteAndHideOperation(false);
                break;
            case R.id.save_offline:
                // The menu is switched to "remove" before the save starts. The workspace is named
                // as inbox or sent items only, so this path assumes one of those two.
                mMenu.findItem(R.id.save_offline).setVisible(false);
                mMenu.findItem(R.id.remove_offline).setVisible(true);
                WorkspaceInfoJson workspaceInfoJson = new WorkspaceInfoJson();
                workspaceInfoJson.setId(mWorkspace);
                workspaceInfoJson.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));
                handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(), true,workspaceInfoJson);
                break;
            case R.id.remove_offline:
                WorkspaceInfoJson wsInfoJson = new WorkspaceInfoJson();
                wsInfoJson.setId(mWorkspace);
                wsInfoJson.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));
                handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), wsInfoJson, true, false);
                break;
            case R.id.select:
                // Actionbar Select button
                mAdapter.selectMenuClicked(false);
                return true;
            case R.id.select_all:
                // Overflow Select All button
                mAdapter.selectMenuClicked(true);
                break;
            case R.id.show_selection:
                // Show Selection modal menu to show context menu actions
                mAdapter.showMultiSelectionContextMenu();
                break;
            case R.id.action_location_indicator:
                View inflatedView = getWindow().getDecorView();
                ViewGroup rootContainer = (ViewGroup) inflatedView;
                // The location dialog is anchored at the list layout's top-left corner in screen
                // coordinates.
                View view = findViewById(R.id.layout_list);
                int[] xy = new int[2];
                view.getLocationOnScreen(xy);
                showLocationDialog(xy[0], xy[1]);

                break;
            case R.id.sort:
                showSortOptionsDialog();
                return true;
            case R.id.clear_recent:
                clearRecent();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void resort() {
        if (mAdapter != null) {

            // Search results are fetched again in the background after the sort changes. Other
            // lists are re-sorted and reloaded by the adapter.
            if (mWorkspace == Constants.SEARCH_REQUEST) {
                mAdapter.changeSort(mSort);
                (new AsyncTask<Void, Void, FolderAndDocumentList>() {
                    // This is written in doInBackground and read in onPostExecute. AsyncTask
                    // orders the two, so no extra synchronization is used.
                    private boolean errorOccurred = false;

                    @Override
                    protected FolderAndDocumentList doInBackground(Void... params) {
                        try {
                            return mAdapter.refreshList(false);
                        } catch (Exception e) {
                            errorOccurred = true;
                            WDLog.getLog().printStackTrace(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(FolderAndDocumentList folderAndDocumentList) {
                        // On a failed fetch, or none (the filter-label screen), the current list is
                        // left as it is.
                        if (!errorOccurred && folderAndDocumentList != null)
                            mAdapter.repopulate(folderAndDocumentList.getItems());
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mAdapter.sortAndReload(mSort);
            }
        }
    }

    public void reloadContent(ResultCode result, ErrorMessage errorMessage) {
        // mAdapter may not be loaded yet.
        if (mAdapter == null) {
            return;
        }
        // The adapter sees every result, including failures. The menu, message and progress UI are
        // updated only on SUCCESS.
        mAdapter.onFetchResultAvailable(result, errorMessage);
        if (result != ResultCode.SUCCESS) {
            return;
        }

        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
            setSelectAllVisibility();
        }
        hideMessage();

        // Regardless of online/offline mode, reload of content was called, so for now we can
        // assume that the refresh activity is ended, therefore remove its progress UI elements
        stopRefreshProgress();
    }

    @Override
    public void refreshContent() {
        // no need for refresh if no adapter is valid, or if loading is already in progress
        if (mAdapter == null) {
            return;
        }

        if (mAdapter.isItemsLoading()) {
            return;
        }

        // If another account became active, this list belongs to the old one, so the activity
        // closes instead of refreshing.
        if (isAccountChanged()) {
            WDLog.getLog().debug(TAG, "new account after refreshContent");
            finish();
            return;
        }
        // Reachability follows the data network state. Offline, the refresh stops before any
        // progress UI is shown.
        setServerReachable(NetworkHelper.isDataNetworkAvailable(this));

        if (!isServerReachable) {
            return;
        }

        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
        }
        hideMessage();
        startRefreshProgress();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private void addLabelToSearchText(Context context, SearchFilter filter) {
        String filterName = ValnoroUtils.getFilterNameFromSearchFilter(mContext, filter);
        // With no display name for the filter, no label is added and the search text is untouched.
        if (TextUtils.isEmpty(filterName)) {
            return;
        }

        EditText view = (EditText) mSearchView.findViewById(R.id.search_src_text);
        if (view == null) {
            return;
        }

        // The name is known to be non-empty here, so the substring calls are in range. Only the
        // first letter is capitalized, e.g. "OWNER" becomes "Owner".
        filterName = filterName.substring(0, 1).toUpperCase() + filterName.substring(1).toLowerCase();
        int startLabelTextOffset = 0;
        String labelText = "";

        labelText += filterName + ": ";
        int labelTextLength = labelText.length();
        String labelHint = ValnoroUtils.getFilterHintFromSearchFilter(mContext, filter);
        labelHint += " ";
        int labelHintLength = labelHint.length();

        String filterText = labelText + labelHint;
        // Layout is "<Label>: <hint> ". Only the hint gets the color span. E.g. "Owner: " (7) plus
        // hint "name " (5) gives a span of 7..12 and a cursor at 7.
        startLabelTextOffset += labelTextLength; // start next span at the end of the Label span.

        Spannable spannableText = new SpannableString(filterText);

        int labelColor = getResources().getColor(R.color.filter_title_gray);
        spannableText.setSpan(new ForegroundColorSpan(labelColor), startLabelTextOffset, startLabelTextOffset + labelHintLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Focus and the soft keyboard are requested only when the search view is not already
        // focused.
        if (!mSearchView.hasFocus()) {
            mSearchView.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // The flag is raised before setText so it is already set while the text changes.
        searchTextChanging = true;
        view.setText(spannableText);
        view.setSelection(startLabelTextOffset);
    }

    /**
     * Returns the text with every part covered by a ForegroundColorSpan removed. The hint from
     * addLabelToSearchText is the only such span set here. E.g. "Owner: name " with the span on
     * 7..12 yields "Owner: ". Empty text yields "".
     */
    private String stripSpans(Spannable text) {
        String strippedText = "";
        int end;
        // nextSpanTransition always returns a position after i, so each pass handles one
        // span-uniform segment and the loop ends.
        for (int i = 0; i < text.length(); i = end) {
            end = text.nextSpanTransition(i, text.length(), CharacterStyle.class);
            CharacterStyle[] spans = text.getSpans(i, end, CharacterStyle.class);

            // Check whether this substring is covered by the hint color span.
            boolean labelSpan = false;
            for (CharacterStyle span : spans) {
                if (span instanceof ForegroundColorSpan) {
                    // This is the hint span.
                    labelSpan = true;
                    break;
                }
            }

            if (spans.length == 0 || !labelSpan) {
                // Text outside the hint span is kept, without its spans.
                strippedText += text.subSequence(i, end).toString();
            }
        }
        return strippedText;
    }

    public static boolean hasDropboxSharedFolderId(FolderOrDocument item) {
        return ValnoroSdkCmis.isDropbox(item.getRoom()) && item.getSharedFolderId() != null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long idLong) {
        // Without advanced search, or with an invalid originating filter, a click collapses the
        // search view and is handled as a normal item click.
        if (null == ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) || invalidOriginatingFilterType()) {
            if (null != mSearchView) {
                searchCollapsing = true;
                mSearchView.collapseView();
            }
        } else if (shouldShowAdvancedSearchFilterLabels()) {
            // While filter labels are shown, the rows are search filters and position indexes
            // getSearchFilterValues. The click only inserts a label.
            SearchFilter[] itemList = getSearchFilterValues();
            if (position >= 0 && position < itemList.length) {
                SearchFilter currentFilterType = itemList[position];
                addLabelToSearchText(mContext, currentFilterType);
            }
            return;
        }

        // check if click on "loading" row (has no item)
        if (mAdapter.isItemsLoading() && (mAdapter.getCount() == 1))
            return;

        // While loading, the last row is the loading row, so only positions below count - 1 are
        // items. E.g. count 5 means positions 0..3.
        if (mAdapter.isItemsLoading() ? (position < mAdapter.getCount() - 1) : (position < mAdapter.getCount())) {
            FolderOrDocument item = (FolderOrDocument) getListAdapter().getItem(position);
            if (item == null) {
                return;
            }

            // On old Android versions, drop the cache of large lists and reload on resume.
            if (Build.VERSION.SDK_INT <= 8 && mAdapter != null && mAdapter.getCount() > 200) {
                isReloadOnLocalResume = true;
                mAdapter.clearCache();
                mFetchOpResultCode = ResultCode.SUCCESS;
            }

            if (item.isFolder()) {
                // A click is ignored while a child list is being started. Both branches below set
                // the flag before starting one.
                if (mPendingStartActivity) {
                    return;
                }

                // Workspaces open at their root with the workspace capabilities. Dropbox shared
                // folders are handed to the adapter instead.
                if (item instanceof WDWorkspace) {
                    WDWorkspace ws = (WDWorkspace) item;
                    // allow only one open activity at a time
                    mPendingStartActivity = true;
                    FolderAndDocumentListActivity.startActivity(this, ws.getWorkspaceId(), null, null, ws.getName(), null,
                            null, mUserDetails, false, false,
                            ws.getWorkspaceCapabilities().toString()
                    );
                    return;
                } else if (hasDropboxSharedFolderId(item)) {
                    mAdapter.onClicked(this, v, item);
                    return;
                }


                // In MOVE mode, a folder whose parent and name both match (case-insensitively) an
                // item being moved cannot be opened. The click is silently dropped.
                if (getFolderSelectionMode() == FolderSelectionMode.MOVE) {
                    List<FolderOrDocument> folderOrDocumentList = (List<FolderOrDocument>) getFolderSelectionInputObject();
                    // validate the folders to be moved are not included in this folder name and location
                    for (int i = 0; i < folderOrDocumentList.size(); i++) {
                        FolderOrDocument docToMove = folderOrDocumentList.get(i);
                        if (item.getFolder().equalsIgnoreCase(docToMove.getFolder())) {
                            if (item.getName().equalsIgnoreCase(docToMove.getName()))
                                return;
                        }
                    }
                }

                // Any folder that reaches here must be a WDFolder; another folder type would fail
                // this cast.
                Set<WorkspaceCapabilityType> capabilities = ((WDFolder) item).getFolderCapabilities();
                // allow only one open activity at a time
                mPendingStartActivity = true;
                FolderAndDocumentListActivity.startActivity(FolderAndDocumentListActivity.this, item.getRoom(),
                        item.getId().toString(), null, item.getName(), "", null, mUserDetails, false, false,
                        capabilities == null ? null : capabilities.toString(),
                        item.getCmisFolder(),
                        item.getGuid()

                );
            } else {
                // While choosing a destination folder, documents cannot be opened.
                if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
                    return;
                }

                // avoid handling availability of unavailable files
                if (item.getUrl() == null && item.getCacheStatus() == FolderOrDocument.CacheStatus.NOT_CACHED) {
                    return;
                }

                // An expired document leads to a time extension request instead of being opened.
                if (FolderAndDocumentListAdapter.isExpiredDoc(item)) {
                    EmbeddedNotificationsListActivity.requestPermission(FolderAndDocumentListActivity.this,
                            getValnoRoAPIClient().getAccount(),
                            RequestPermissionTask.PermissionType.DOCUMENT,
                            PermissionRequestTypeExternalInterface.TIME_EXTENSION,
                            item.getGuid(),
                            item.getFolder(),
                            getString(R.string.document_no_view_permission_on_device_msg_file));
                    return;
                }

                // Last usage is recorded before the spotlight and permission checks, so it is
                // updated even when the document does not open.
                UpdateLastUsage(item);

                if (item.getPermissionsJson().getSpotlight()) {
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, getString(R.string.view_document),
                            getString(R.string.document_view_on_web_only));
                    return;
                }

                // The permission request is shown only when none of the four ways to open the
                // document is allowed.
                if (!item.isViewable() && !item.canDownloadOriginal() && !item.isBeforeConversionOnDemand() && !item.isViewableInSmartOffice()) {
                    WDLog.getLog().debug(TAG, "show Request Permission Dialog name =" + item.getName() + " ,guid=" + item.getGuid());
                    CommonExceptionHandler.showRequestPermissionDialog(FolderAndDocumentListActivity.this, null, false, item.getGuid(), null, null, getValnoRoAPIClient().getAccount());

                } else {
                    // Offline: only fully cached documents that may be saved for offline can be opened.
                    if (!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {

                        FolderOrDocument.CacheStatus cacheStatus = item.getCacheStatus();
                        if (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
                                FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus)) {
                            // document is being cached
                            CommonExceptionHandler.handleError(FolderAndDocumentListActivity.this, ResultCode.DOCUMENT_CACHED_PARTIAL, null);
                        } else if (FolderOrDocument.CacheStatus.NOT_CACHED.equals(cacheStatus) || !item.canSaveForOffline()){
                            CommonExceptionHandler.handleError(FolderAndDocumentListActivity.this, ResultCode.DOCUMENT_NOT_FOR_OFFLINE, null);
                        }else {
                            handleViewOrDownloadDocument(item, null, mUserDetails);
                        }
                    } else{
                        handleViewOrDownloadDocument(item, null, mUserDetails);
                    }

                }
            }
        }
    }

    @Override
    public ListAdapter getListAdapter() {
        // When header or footer views are added, the list wraps the adapter. This returns the
        // inner adapter so callers get the item adapter.
        ListAdapter adapter = getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }

    private boolean handleViewOrDownloadDocument(final FolderOrDocument fod, final DocumentVersionJson dvj, final UserDataJson json) {
        // check restriction
        if (ValnoroUtils.shouldRestrictInternetDataTransfer(this) && NetworkHelper.isDataNetworkAvailable(this) && fod.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
            // display message to user
            String alertTitle = getString(R.string.no_wifi_dialog_title);
            String alertText;
            boolean isOSSettingsRestrictions = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
            if(isOSSettingsRestrictions)
                alertText = getString(R.string.no_wifi_view_action_dialog_os_text);
            else
                alertText = getString(R.string.no_wifi_view_action_dialog_text);
             AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(alertText)
                        .setTitle(alertTitle)
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        //do nothing.
                                    }
                                })
                        .create();
            // "Open" is offered only for the app's own restriction. With the OS background
            // restriction, the dialog can only be cancelled.
            if(!isOSSettingsRestrictions )
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.open),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // perform same as we wish to do regularly.
                                    handleViewOrDownloadDocument(fod, dvj, json, null, null, false);
                                }
                            });
            alert.setCancelable(false);
            alert.show();
            return true; // document handling was initiated (by displaying the alert)
        }

        // if user has no restrictions, do the usual handling.
        return handleViewOrDownloadDocument(fod, dvj, json, null, null, false);
    }

    private boolean handleViewOrDownloadDocument(final FolderOrDocument fod, final DocumentVersionJson dvj, final UserDataJson json,
                                                 final String force, final Boolean offChecked, final Boolean playChecked) {
        return checkPinRequirementAndProceed(fod, dvj, json, force, offChecked, playChecked);
    }

    private boolean checkPinRequirementAndProceed(final FolderOrDocument fod, final DocumentVersionJson dvj, final UserDataJson json,
                                                  final String force, final Boolean offChecked, final Boolean playChecked){

        if(isAccountChanged()){
            WDLog.getLog().debug(TAG, "checkPinRequirementAndProceed   curr=" + getValnoRoAPIClient().getAccount().name+" ,new account"+ ValnoRoAccountManager.getActiveAccount(FolderAndDocumentListActivity.this).name);
        }


        final UploadManager uploadManager = UploadManager.getUploadManager(this);
        // A document still uploading cannot be opened. It is remembered as the last selection and
        // the call reports handling as started.
        if (uploadManager.isDocumentBeingUploaded(fod.getGuid())) {
            // The document is still being uploaded
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.so_upload_currently_uploading_msg));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            mLastSelectedFolderOrDoc = fod;
            return true;
        }

        // When the passcode dialog is posted, the document is kept as the last selection. When
        // proceeding directly, the last selection is cleared.
        if(pinRequiredAndPostDialog(FolderAndDocumentListActivity.this, fod)){
            mLastSelectedFolderOrDoc = fod;
            return true;
        }else{
            mLastSelectedFolderOrDoc = null;

            return viewOrDownloadDocument(fod,dvj,json,force,offChecked,playChecked);
        }
    }

    /**
     * invoke the passcode dialog in case server requires pin and it is not available.
     * @return true if pin check flow is currently running and false if no pin check should be done.
     */
    private static boolean pinRequiredAndPostDialog(final FolderAndDocumentListActivity activity, FolderOrDocument document){
        // check if activity status requires valnoro passcode, and if it is valid.
        // if valnoro passcode is required, and it is not set, signal to caller that the caller's
        // flow should terminate, and a notification to the user that passcode is needed will be
        // posted.
        if((ValnoroSingleton.abilities != null) && (document.getPermissionsJson() != null) && document.getPermissionsJson().isPinRequired()){

            // If OCL - put alert-dialog.
            if (!ValnoroSDKUtils.isMDMEnvironment(activity) &&
                    (!ValnoRoAccountManager.isPasscodeSet(activity))) {
                // show dialog explaining that a passcode must be set. on pressing ok, start set passcode activity.
                AlertDialog alert = new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.passcode_required_message))
                        .setTitle(activity.getString(R.string.view_document_error_passcode_required))
                        .setPositiveButton(activity.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // redirect to set-passcode
                                        PINLockActivity.startActivityForResult(activity, 0, true);
                                    }
                                })
                        .setNegativeButton(activity.getString(R.string.dismiss),null)
                        .show();
                // True means the caller must stop: the dialog is shown and the passcode screen
                // starts only when OK is pressed.
                return true;

            // no other condition (such as sufficient time from  previous pin) is currently checked.
        }else{
                // In an MDM environment, or once a passcode is set, the check passes and the
                // caller proceeds.
                return false;
            }
        }else{
            // With no abilities loaded, no permissions, or no pin requirement, no passcode check
            // is made.
            return false;
        }
    }

    /**
     * Opens, streams, downloads or hands off a document depending on link action, file type, cache
     * state, conversion status and policy. It returns true in every case except when an uncached
     * or cached original is sent to the permission flow for download.
     */
    private boolean viewOrDownloadDocument(FolderOrDocument document, DocumentVersionJson docVersionJson, UserDataJson userDetail, String documentLinkComments, Boolean isReply, Boolean openInHandset) {
        WorkspaceInfoJson workspaceInfo = getWorkspaceInfoFromFod(document);
        WDFolder parentFolder = null;
        if (document.getParentFolderId()!=null) {
            try {
                FolderJson rawParentFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(document.getRoom(), document.getParentFolderId().toString());
                parentFolder = new WDFolder(rawParentFolder);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        boolean canEditInOffice = isActionAllowed(document, ItemActionType.EDITSMARTOFFICE, workspaceInfo, parentFolder);
        // A link action applies once. It is reset to VIEW when used, so later taps follow the
        // normal flow. A DOWNLOAD link on a document without original-download rights keeps its
        // action and falls through to the normal view flow.
        if (mFileLinkAction == DocumentLinkHandler.LinkAction.DOWNLOAD){ //In case the action was download, override download permission
            if (document.canDownloadOriginal()){
                //representing download from link, setting mSelFolderOrDoc variable to allow default flow
                mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
                mSelFolderOrDoc = document;
                mDownloadAlertDialogStatus = true;
                // Request code 202 runs openWith on mSelFolderOrDoc once the storage permission is
                // granted.
                checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", OPEN_WITH_ACTION);
                return true;
            }
        }else if(mFileLinkAction == DocumentLinkHandler.LinkAction.EDIT){
            //In case the action was edit from link, override edit permission
            mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
            // EDIT is always reset here. When Office editing is not allowed, the document falls
            // through to the normal view flow.
            mSelFolderOrDoc = document;
            if (canEditInOffice){
                Intent intent = new Intent(this, OfficeOnlineActivity.class);
                intent.putExtra("doc4edit", mSelFolderOrDoc);
                startActivityForResult(intent, OFFICE_ONLINE);
                return true;
            }
        }

        // Images and videos count as openable here only while the GD policy does not block copying
        // data out of the app.
        boolean isSupportedInOtherApps = (( document.isViewableImage() || document.isViewableVideo() ) && !GDUtils.isGoodBlockCopyFromApp(this));
        if (isSupportedInOtherApps || document.isViewable()) {
            //open in our apps
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                // Viewers are started in their own tasks (see the flags near the end of this
                // branch), so more than one app task means a viewer may already be open. The scan
                // below matches a viewer by its base intent and compares the "document_detail"
                // extra with this GUID. A match is brought to front instead of opening a second
                // viewer.
                if (tasks.size()>1) {  //if there is a task of the root path
                    for (ActivityManager.AppTask task : tasks) {
                        if (task.getTaskInfo().baseIntent.toString().contains("ViewerActivity")) {
                            // bring an existing viewer of the same document to front
                            String activityDocGuid = ((WDFile) task.getTaskInfo().baseIntent.getExtras().get("document_detail")).getGuid();
                            if (document.getGuid().equals(activityDocGuid)) {
                                task.moveToFront();
                                return true;
                            }
                        }
                    }
                }
            }

            if (documentLinkComments != null) {
                updateDocumentInfoAndShowComments(this, mUserDetails, getValnoRoAPIClient().getAccount(),
                        mWorkspace, mWorkspaceFolder, document, documentLinkComments, isReply, docVersionJson);
            } else if (document.canSpotlight()) {
                // Documents with spotlight set are not opened. The user gets a permission notice
                // instead.
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.external_repository_user_dont_have_permissions), Toast.LENGTH_LONG).show();
                return true;
            } else {
                boolean isDocChachedInternaly = document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
                // stream videos that are not cached, when the server supports it and it is not an audio record
                if (!isDocChachedInternaly && document.isViewableVideo() && !openInHandset && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORT_VIDEO_STREAMING)!= null && !document.isViewableAudio()) {
                    VideoActivity.startVideo(document, this, getAccount(), null, false, docVersionJson, userDetail, documentLinkComments, isReply);
                } else {
                    Intent intent = new Intent(this, HandsetViewerActivity.class);
                    intent.putExtra("guid", document.getGuid());
                    intent.putExtra("document-name", document.getName());
                    if (docVersionJson != null) {
                        intent.putExtra("document_version", docVersionJson);
                    }
                    intent.putExtra("user_detail", userDetail);
                    intent.putExtra("document_detail", document);
                    // With no workspace, the folder is used. In a filtered list, items can come
                    // from different rooms, so the document's own room is used.
                    intent.putExtra("workspace", mWorkspace == null ? mWorkspaceFolder : isInFilteredList() ? document.getRoom() : mWorkspace);
                    if (documentLinkComments != null) {
                        intent.putExtra("document_link_comments", documentLinkComments);
                        intent.putExtra("document_link_comments_reply", isReply);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Each viewer gets its own task entry, which is what the AppTask scan
                        // above finds on the next tap.
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    startActivityForResult(intent, 5123);
                }
            }
        }

        else {
            boolean isDownloadedAndEncrypted = document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
            // A conversion status of COMPLETED or NOT_INITIATED (any case), or no status at all,
            // leads to the download prompt. Any other status leads to open-with or Office Online
            // below.
            if (( (document.getPdfConversionStatus() != null && "COMPLETED".compareToIgnoreCase(document.getPdfConversionStatus()) == 0) ||
                    document.getPdfConversionStatus() == null || "NOT_INITIATED".compareToIgnoreCase(document.getPdfConversionStatus()) == 0)) {
                // this case we don't present dialog that we cant open it, instead of that we prompt the downloading question
                if (document.canDownloadOriginal()) {
                    // Download is refused only when the policy explicitly sets this flag to false.
                    // A missing policy or a null flag lets it proceed.
                    if (mUserDetails.getOrganizationPolicyJson() != null && mUserDetails.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps() != null && !mUserDetails.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps()) {
                        CommonExceptionHandler.showMessageDialog(this, getString(R.string.error_title), getString(R.string.denydownloadmessage));
                    } else {
                        this.mSelFolderOrDoc = document;
                        // An uncached file goes through the download dialog (201), which also
                        // needs the version. A cached file offers to open the local copy (203).
                        if (!isDownloadedAndEncrypted) {
                            mSelDocVersionJson = docVersionJson;
                            checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", DOWNLOAD_ACTION);
                        } else {
                            checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", OPEN_OFFLINE_STM_FILE);
                        }
                        // This is the only path that returns false.
                        return false;
                    }
                }
                // Also reached when the original cannot be downloaded, in which case nothing is
                // shown.
                return true;
            } else {
                // Stored before the dialog because code 202 acts on mSelFolderOrDoc after the
                // permission is granted.
                this.mSelFolderOrDoc = document;
                // offer to open the document in another app
                if (isActionAllowed(document, ItemActionType.OPENWITH, workspaceInfo, parentFolder)) {
                    new AlertDialog.Builder(this).setMessage(R.string.fail_open_message)
                            .setPositiveButton(R.string.fail_open_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", OPEN_WITH_ACTION);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false).show();
                    return true;
                }
                // use copy original file
                if (NetworkHelper.isDataNetworkAvailable(this, true) && canEditInOffice) {
                    Intent intent = new Intent(this, OfficeOnlineActivity.class);
                    intent.putExtra("doc4edit", document);
                    startActivityForResult(intent, OFFICE_ONLINE);
                } else {
                    Toast.makeText(this, this.getString(R.string.fail_open_notification), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }
        if (mWorkspace != Constants.SEARCH_REQUEST) {
            // With no workspaces loaded and outside exchange, this list has nothing to show once
            // the document is opened, so it closes.
            if (ValnoroSingleton.getAllWorkspaces() == null && !isExchange(mWorkspace))
                finish();
        }
        return true;
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        super.performActionAfterPermissionGranted(requestCode);

        // Every request code acts on mSelFolderOrDoc, so nothing runs while it is null. That
        // includes 205, which otherwise uses mSellectedFoldersOrDocs.
        if (mSelFolderOrDoc != null) {
            UpdateLastUsage(mSelFolderOrDoc);
            switch (requestCode) {
                case DOWNLOAD_ACTION:
                    this.confirmOriginalFileDownload(mSelFolderOrDoc, mSelDocVersionJson);
                    // Cleared so a later 201 for another document does not pick up this version.
                    mSelDocVersionJson = null;
                    break;
                case OPEN_WITH_ACTION:
                    openWith(mSelFolderOrDoc, null, this);
                    break;
                case OPEN_OFFLINE_STM_FILE:
                    showDialogForOpenOfflineFile(mSelFolderOrDoc);
                    break;
                case UPLOAD_NEW_VERSION_ACTION:
                    handleUploadNewVersion(mSelFolderOrDoc);
                    break;
                case EXPORT_GOOD_MAIL:
                    new OpenWithHelper(mSellectedFoldersOrDocs, this, true).openWith();
                default:
                    break;
            }
        }
    }

    private void showDialogForOpenOfflineFile(final FolderOrDocument document) {
        new AlertDialog.Builder(this).setTitle(R.string.open_secure_file_title).setMessage(getString(R.string.open_secure_file_message))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the GD policy blocks copy, the local file is not looked up and the
                        // document goes through openWith instead.
                        if (GDUtils.isGoodBlockCopyFromApp(FolderAndDocumentListActivity.this)){
                            FolderAndDocumentListActivity.openWith(document, null, FolderAndDocumentListActivity.this);
                        }else {
                            // Only one lookup runs at a time. A second tap while one is running is
                            // ignored.
                            if (mFetchFileTask == null || AsyncTask.Status.RUNNING != mFetchFileTask.getStatus()) {
                                mFetchFileTask = new FetchFileNameTask(document);
                                mFetchFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
    }

    @Override
    public void WifiStateChanged(boolean isWifiEnabled, boolean isWifiConnectedToNetwork) {
        // Rows are redrawn on Wi-Fi changes. This does nothing before the adapter exists.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openOfflineFile(FolderOrDocument document, String fileName) {
        // Cleared so the dialog can start a new lookup next time.
        mFetchFileTask = null;
        mFilePath = fileName;
        // try to avoid conflict with selected folder/file, since this is async task
        mSelFolderOrDoc = document;
        // A file already at the path opens directly. An internally cached file goes through
        // openWith, and anything else is copied to the path first.
        if (new File(this.mFilePath).exists()) {
            OpenOriginalFile(this.mFilePath);
        } else  {
            //if the file is in the internal cache it will not be decoded, and we sent the online flag to be opened.
            if (document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                openWith(mSelFolderOrDoc, null, this);
            } else {
                executeCopyTaskInPool(new CopyOriginalFileTask(mSelFolderOrDoc, mFilePath));
            }
        }
    }

    private String getFilePathIfCached(FolderOrDocument document) {
        // getting workspace name.
        return SecureStorageManager.getDocumentPath(this, getWorkspaceName(document), document);

	}

    /**
     *
     * @param fod folder or document
     * @return name of workspace for fod
     */
    private String getWorkspaceName(FolderOrDocument fod){
        return FolderAndDocumentListActivity.getWorkspaceName(fod, this, getAccount());
    }
    /**
     * Static so that callers without this activity can build the storage path with their own
     * context and account.
     */
    public static String getWorkspaceName(FolderOrDocument fod, Context context, Account account) {
        String workspaceName = null;

        // not in a workspace
        if(fod.getRoom() == null || (fod.getRoom()!=null && fod.getRoom().equals("0"))) {
            return "exchange";
        } else {
            try {
                WorkspaceInfoJson room = ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebAndCacheApiClient().getWorkspaceInfo(fod.getRoom());
                if (room!=null) {
                    workspaceName = room.getName();
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        // Null when the lookup throws or finds no room.
        return workspaceName;
    }

    private boolean confirmOriginalFileDownload(final FolderOrDocument document, final DocumentVersionJson docVersionJson) {
        // The dialog below does not block, so this method always returns the false set here; the
        // button handlers update the field later, after the user answers.
        mDownloadAlertDialogStatus = false;
        mFetchFileTask = null;
        //show preview confirm dialog
        new AlertDialog.Builder(FolderAndDocumentListActivity.this)
                .setMessage(getResources().getString(R.string.downloadmessage))
                .setTitle(getResources().getString(R.string.secure_transfer_mode))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same rule as at the end of viewOrDownloadDocument: with no workspaces
                        // loaded outside exchange, the activity closes.
                        if (ValnoroSingleton.getAllWorkspaces() == null  && !isExchange(mWorkspace))
                            finish();
                    }
                }).setCancelable(false)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (document == null){
                            return;
                        }
                        if (GDUtils.isGoodBlockCopyFromApp(FolderAndDocumentListActivity.this)){
                            FolderAndDocumentListActivity.openWith(document, docVersionJson, FolderAndDocumentListActivity.this);
                            return;
                        }
                        //prevent creating a new task if the download has already started.
                        if (docVersionJson != null && !docVersionJson.isIsCurrentVersion()) {
                            String workspaceName = FolderAndDocumentListActivity.getWorkspaceName(document,FolderAndDocumentListActivity.this,getValnoRoAPIClient().getAccount());
                            new DownloadPreviousVersionFileTask(FolderAndDocumentListActivity.this, (WDFile) document, docVersionJson.getVersionUuid(), DownloadTypes.ORIGINAL,
                                    SecureStorageManager.getDocumentPath(FolderAndDocumentListActivity.this, workspaceName, document),
                                    FolderAndDocumentListActivity.this.getValnoRoAPIClient(), mProgressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // The field is set only after the user chooses to download, which is
                            // later than the return at the end of this method.
                            mDownloadAlertDialogStatus = true;
                        } else if(mDownloadOriginalFileTask == null || mDownloadOriginalFileTask.getStatus() != AsyncTask.Status.RUNNING) {
                            mDownloadOriginalFileTask = new DownloadOriginalFileTask(document, false, mProgressDialog, FolderAndDocumentListActivity.this,
                                    getValnoRoAPIClient(), isExchange(mWorkspace));
                            mDownloadOriginalFileTask.execute();
                            mDownloadAlertDialogStatus = true;
                        }
                    }
                }).show();
        return mDownloadAlertDialogStatus;
    }
    private void handleUploadNewVersion(FolderOrDocument selFolderOrDoc) {
        // select file
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any openable file type may be chosen. When no app can pick files, an error is shown
        // instead of the chooser.
        intent.putExtra("CONTENT_TYPE", "*/*");
        intent.setType("*/*");

        if (!ValnoroUtils.isIntentAvailable(this, intent)) {
            CommonExceptionHandler.showMessageDialog(this, getString(R.string.error_title), getString(R.string.no_file_selection_apps));
        } else {
            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.upload_file_menu_title));
            startActivityForResult(chooserIntent, UPLOAD_NEW_VERSION_OF_FILE);
        }
    }
    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset) {
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, null);
    }

    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset, String documentLinkComments) {
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, documentLinkComments, null, null);
    }

    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset, String documentLinkComments, String deniedLinkToken, String deniedEmail){
        // The link token is passed as null. The denied token and email move to the slots after it.
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, documentLinkComments, deniedLinkToken, null, deniedEmail, null);
    }

    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset, String documentLinkComments, String linkToken, String deniedLinkToken, String deniedEmail){
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, documentLinkComments, linkToken, deniedLinkToken, deniedEmail, null);
    }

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
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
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
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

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
                            View selectedRow = mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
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
                            View selectedRow = mAdapter.getRowsInSaveForOfflineOrUploadProgress().get(fileGuid);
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
                    checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, UPLOAD_NEW_VERSION_ACTION);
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
        if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE) {
            PageAnnotationCache.uploadAllPendingAnnotations(this);
        }

        // 401 and 402 update the refresh menu item. 402 also reports a network error when no data
        // network is available.
        if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_SYNC_STARTED || eventCode == ValnoRoAppEvents.VALNORO_EVENT_SYNC_COMPLETED) {
            // update the refresh menu item for the sync status
            if (mContentRefreshHandler != null) {
                mContentRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSyncStatusUpdated();
                    }
                });
            }
            if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_SYNC_COMPLETED) {
                if (!NetworkHelper.isDataNetworkAvailable(this)) {
                    notifyAdapterFetchResult(ResultCode.NETWORK_ERROR);
                }
            }
        }
        else if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_CACHE_WIPE  || eventCode == ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_FINISHED
                || eventCode == ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED) {
            // these events need no handling here
        } else if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_WORKSPACE_STRUCTURE_UPDATED && bundle != null && bundle.containsKey("com.valnoro.operation.result") &&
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
                            if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE) {
                                setServerReachable(true);
                                mAdapter.notifyDataSetChanged();
                            } else if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE) {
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

	public static void startComposer(AppCompatActivity activity, Account userAccount, UserDataJson userDetails,
									 ComposerMode composerMode,
									 boolean isSharedFileForwardable, String workspaceGuid,
									 WorkspaceInfoJson workspace, List<FolderOrDocument> docList,
									 FolderOrDocument selectedDoc) {
		// Exactly one entry uses selectedDoc rather than the list entry. Any other size, including
		// zero, goes to the multiple-file composer.
		if (docList.size() == 1) {
			startComposerForSingleFile(activity, userAccount, userDetails, selectedDoc, composerMode, isSharedFileForwardable, workspaceGuid, workspace);

		} else {
			ComposerActivity.startComposerActivityForMultipleFiles(activity,
					userAccount,
					userDetails,
					ValnoroUtils.isInbox(workspaceGuid) ? Consts.WorkspaceType.INBOX : ValnoroUtils.isOutbox(workspaceGuid) ? Consts.WorkspaceType.SENT : Consts.WorkspaceType.WORKSPACE,
					docList);
		}
	}

	private static void startComposerForSingleFile(AppCompatActivity activity, Account userAccount, UserDataJson userDetails, FolderOrDocument doc,
										ComposerMode composerMode, boolean isSharedFileForwardable, String workspaceGuid,
										WorkspaceInfoJson workspace) {
		String room = doc.getRoom();
		// The parent folder id is passed only when the last slash sits past index 1. For example,
		// "/a.doc" has its last slash at 0 and gives null (root), while "/f/a.doc" has it at 2 and
		// gives the parent id.
		Integer folderId = doc.getFullPath() != null && doc.getFullPath().lastIndexOf("/") > 1 ? doc.getParentFolderId() : null;
		String useRoom = doc.getRoom();
		String cmisFolder = null;
		// A CMIS workspace, or a document with no room, switches to the CMIS folder and swaps the
		// room for its CMIS id before last usage is recorded.
		if (ValnoroSdkCmis.isWorkspaceCmis(doc.getRoom()) || doc.getRoom() == null) {
			cmisFolder = doc.getCmisFolder();
			useRoom = ValnoroSdkCmis.getWorkspaceCmisId(doc.getRoom());
		}

		ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), doc.getGuid(), useRoom, folderId, cmisFolder);
		OrganizationPolicy organizationProperties = ValnoroUtils.getWorkspaceOrgPolicy(workspace, userDetails);

		// search results in room "0" are mapped to the outbox ("-2") or the inbox ("-1")
		String newRoomGuid = (workspaceGuid == Constants.SEARCH_REQUEST ? ("0".equals(room) ? (ValnoroUtils.isOutbox(doc) ? "-2" : "-1") : room) : workspaceGuid);

		ComposerSpecialTextMode specialTextMode = ComposerSpecialTextMode.NONE;
		// Forward text is used only in send mode, when the owner is in Exchange and the share is
		// forwardable.
		if (composerMode == ComposerMode.SEND_MODE) {
			if (isFileOwnerInExchange(userAccount, doc)) {
				if (isSharedFileForwardable) {
					specialTextMode = ComposerSpecialTextMode.FORWARD;
				}
			}
		}


		// Only documents sent in send mode are checked against restrictions. Folders and other
		// modes skip the check.
		if (!doc.isFolder()) {
			if (composerMode == ComposerMode.SEND_MODE) {
				if (!checkRestrictions(activity, userDetails, workspace, doc, false)) {
					return;
				}
			}
		}

		// Without an organization policy the composer is never opened and the call does nothing.
		if (organizationProperties != null) {
			boolean allowSend = ValnoroUtils.userHasAdmin(workspace);
			WorkspaceType type = WorkspaceType.getWorkSpaceType(doc.getRoom(), ValnoroUtils.isOutbox(newRoomGuid), ValnoroUtils.isInbox(newRoomGuid));

			// A list showing sent items forces the SENT type, whatever the room gives.
			if (((activity instanceof FolderAndDocumentListActivity)) && (((FolderAndDocumentListActivity) activity).isSentItems())) {
				type = WorkspaceType.SENT;
			}

			ComposerActivity.startComposerActivity(activity,
					userAccount,
					organizationProperties,
					doc,
					composerMode,
					type,
					specialTextMode, allowSend, userDetails);

		}
	}

	public static void openWith(final FolderOrDocument fileOrDocument, DocumentVersionJson documentVersionJson, AppCompatActivity context) {

		final OpenWithHelper openWithHelper = new OpenWithHelper((WDFile) fileOrDocument, documentVersionJson, context);

		// Names with special characters are rejected before any network or cache check.
		if (ValnoroUtils.nameContainsSpecialCharacters(fileOrDocument.getName())) {
			AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.file_name_error_invalid_characters))
					.setTitle(context.getString(R.string.open_with_error_no_apps_title)).setCancelable(true)
					.setNegativeButton(context.getResources().getString(R.string.ok), null).create();
			alertDialog.setCancelable(true);
			alertDialog.show();
			return;
		}
		// The Wi-Fi prompt appears only when transfer over data is restricted, a data network is
		// up and the file is not cached. Cached files open directly.
		if (ValnoroUtils.shouldRestrictInternetDataTransfer(context) && NetworkHelper.isDataNetworkAvailable(context)
				&& fileOrDocument.getCacheStatus() != CacheStatus.AVAILABLE_IN_CACHE) {

			String dialogMessageText;
			boolean osSettings = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(context);
			String dialogTitleText = context.getString(R.string.no_wifi_dialog_title);
			if (osSettings) {
				dialogMessageText = context.getString(R.string.no_wifi_view_action_dialog_os_text);
			} else {
				dialogMessageText = context.getString(R.string.no_wifi_view_action_dialog_text);
			}

			AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(dialogMessageText)
					.setTitle(dialogTitleText).setCancelable(false)
					.setNegativeButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
					.create();

			// When the OS restricts background data, the dialog offers only Cancel, so the file
			// cannot be opened over data.
			if (!osSettings) {
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.open),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								openWithHelper.openWith();
							}
						});

			}
			alertDialog.setCancelable(false);
			alertDialog.show();
			return;
		}

		openWithHelper.openWith();
	}



	public static ProgressDialog startProgressDialog(int title, ProgressDialog 	progressDialog, final Context context, boolean canBeCanceled, final AsyncTask task) {

		// A dialog that is already showing is reused and returned unchanged, so callers must keep
		// the returned instance.
		if (progressDialog == null || !progressDialog.isShowing()) {

			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getString(title));
			progressDialog.setMessage(context.getString(R.string.please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			if (canBeCanceled) {
				progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						((PausableTaskInterface) task).pause();
						task.cancel(true);
						dialogInterface.dismiss();
					}
				});
			}
			progressDialog.show();
		}
		return progressDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An account change finishes the activity before any request code is handled.
		if (isAccountChanged()) {
			WDLog.getLog().debug(TAG, "new account after onActivityResult");
			finish();
			return;
		}

		// This request code always returns here. Video extras hand the document to view or
		// download. Otherwise, a list opened from the home page closes.
		if (VideoActivity.CREATE_VIDEO_ACTIVITY_RESULT == requestCode) {

			if (data != null && data.hasExtra("VIDEO_FROM_DOWNLOADED_FILE")) {
				boolean fromDownloadedList = data.getBooleanExtra("VIDEO_FROM_DOWNLOADED_FILE", false);
				FolderOrDocument doc = (FolderOrDocument) data.getExtras().get("DOC");
				Account account = (Account) data.getExtras().get("ACCOUNT");
				DocumentVersionJson documentVersion = (DocumentVersionJson) data.getExtras()
						.get("DOCUMENT_VERSION_JSON");
				UserDataJson userDetails = (UserDataJson) data.getExtras().get("USER_DETAILS");
				String docCommentGuid = data.getStringExtra("COMMENT_LINK");
				Boolean isReplay = data.getBooleanExtra("COMMENT_LINK_REPLAY", false);
				handleViewOrDownloadDocument(doc, documentVersion, userDetails, docCommentGuid, isReplay,
						fromDownloadedList);
			} else if (fromHomePage) {
				if (isExchange(mWorkspace)) {
					// clear the selected navigation item
					NavigationListAdapter.resetItemSelected();
				}
				finish();
			}
			return;
		}
		// A cancelled request 0 re-runs the PIN check for the last selection.
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			if (mLastSelectedFolderOrDoc != null) {
				checkPinRequirementAndProceed(mLastSelectedFolderOrDoc, null, mUserDetails, null, null, true);
			}
		}

		if (requestCode == UPLOAD_NEW_VERSION_OF_FILE) {

			if (resultCode == RESULT_OK) {
				if (data != null) {
					new PrepareFilesForUploadTask(this, data, FolderSelectionMode.UPLOAD_NEW_VERSION)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}

		//handle office OnLine edit action; check permissions of the invoking user after the online changes
		if (requestCode == AbstractBaseListActivity.OFFICE_ONLINE) {
			// The result data is read without a null check, so RESULT_OK is expected to carry the
			// "DOC" extra.
			if ((resultCode == RESULT_OK) && (NetworkHelper.isDataNetworkAvailable(this))){
				FolderOrDocument doc = (FolderOrDocument) data.getExtras().get("DOC");
				checkPermissionsAfterOfficeOnLine(doc);
				//handle update last usage
				UpdateLastUsage(doc);
			}
		}

	}

	public boolean inSearchMode() {
		return (inSearchMode(mWorkspace));
	}

	public static boolean inSearchMode(String mWorkspace) {
		return (mWorkspace == Constants.SEARCH_REQUEST);
	}

	public boolean InInbox() {
		return ValnoroUtils.isInbox(mWorkspace);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (mMenu != null) {
					mMenu.findItem(R.id.action_plus);
					mMenu.performIdentifierAction(R.id.action_plus, 0);
				}
				// The menu key is consumed even when no menu exists.
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * assume that this folder can be selected until proven otherwise
	 */
	@Override
	public boolean shouldRightButtonBeEnabled() {

		try {
			// The workspace is re-read from the intent on each call. If that fails, the previous
			// value is kept.
			mWorkspace = getIntent().getExtras().getString("workspace");
		} catch (Exception e) {}

		if (isInbox() || inSearchMode() || isSentItems()) {
			return false;
		}

		// Any exception thrown by the MOVE or iManage checks leaves this block silently, and the
		// capability test below still decides.
		try {
			if (getFolderSelectionMode() == FolderSelectionMode.MOVE) {
				List<FolderOrDocument> files = (List<FolderOrDocument>) getFolderSelectionInputObject();
				for (int i = 0; i < files.size(); i++) {
					FolderOrDocument tempFile = files.get(i);
					String searchKey = "folder";
					String folderLocation = getIntent().getExtras().getString(searchKey);

					if (folderLocation == null) {
						// With no "folder" extra this list is the root, so an item whose folder is
						// "" or "/" would be moved onto its own location.
						if (tempFile.getFolder().equals("") || tempFile.getFolder().equals("/")) {// this is the root folder  -> forbiden
							return false;
						}
					}

					if (folderLocation != null) {
						// The parent id is compared as text because the "folder" extra holds the
						// id as a string.
						if (String.valueOf(tempFile.getParentFolderId()).equals(folderLocation))
						{// this is the same folder as the source item -> forbiden
							return false;
						}
					}

					if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
						String movedItemCmis = tempFile.getCmisFolder();
						// no current cmis path and the moved item is at the top level -> forbidden
						if ((mCmisPath == null) && movedItemCmis != null) {
							// A top-level CMIS item has one leading slash and no other. For
							// example, "/Reports" gives firstSlash 0, and "Reports" then has no
							// slash, so the target is forbidden. "/Reports/Q1" finds a second
							// slash and is allowed.
							int firstSlash = movedItemCmis.indexOf("/");
							if (firstSlash == 0) {
								int secondSlash = movedItemCmis.substring(1).indexOf("/");
								if (secondSlash == -1) {
									return false;
								}
							}
						}
					}
				}
			}
			if (((getFolderSelectionMode() == FolderSelectionMode.UPLOAD) || (getFolderSelectionMode() == FolderSelectionMode.CREATE)) && IManageUtil.isImanage(mWorkspace)) {

				WorkspaceInfoJson workspace = ValnoroSdkCmis.getWorkspace(mWorkspace);
				// The CMIS path is resolved from "folder_guid" only once and is then kept for
				// later calls.
				if (mCmisPath == null) {
					String folderGuid = getIntent().getExtras().getString("folder_guid");
					mCmisPath = ValnoroSdkCmis.getPathFromGuid(folderGuid);
				}

				// no cmis path -> forbidden
				boolean isRootFolderSelected = (mCmisPath == null);
				if (isRootFolderSelected) {
					return false;
				}

				//check if we are currently in root folder
				if (workspace != null && workspace.getExternalIdentifier() != null
						&& workspace.getExternalIdentifier().getExternalId() != null
						&& mCmisPath.equals(workspace.getExternalIdentifier().getExternalId())) {
					return false;
				}

			}
		} catch (Exception e) {}

		// A null capability string skips every capability test and selection stays enabled.
		if (mFolderCapabilities == null) {
			mFolderCapabilities = getIntent().getExtras().getString("folder_capabilities");
		}

		if (mFolderCapabilities != null) {
			// Capabilities are one string searched by substring. If it is empty, or contains none
			// of upload, move or folder edit, selection is disabled.
			boolean hasNoCapability = (mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) < 0)
					&& (mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) < 0)
					&& (mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString()) < 0);
			if ((mFolderCapabilities.isEmpty()) || (hasNoCapability == true)) {
				return false;
			}
			if (((mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString())) < 0) && ((getFolderSelectionMode() == FolderSelectionMode.UPLOAD) || (getFolderSelectionMode() == FolderSelectionMode.CREATE))) {
				return false;
			}
			if (((mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString())) < 0) && (getFolderSelectionMode() == FolderSelectionMode.MOVE)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void listActivityButtonClicked(FolderSelectionMode mode, boolean delete_after_save, boolean shouldNotifyRecipients) {
		// check the workspace capabilities

		if ((mode == FolderSelectionMode.CREATE) || (mode == FolderSelectionMode.UPLOAD)) {
			// The button is ignored when the folder's capabilities do not allow the mode. Null
			// capabilities allow it.
			if ((mFolderCapabilities != null) && (mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) < 0)) {
				return; }
		}
		if (mode == FolderSelectionMode.MOVE) {
			if ((mFolderCapabilities != null) && (mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) < 0)) {
				return;
			}
		}

		if (mode == FolderSelectionMode.MOVE) {
			new MoveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (mode == FolderSelectionMode.UPLOAD) {
			// This is reset before each upload so the full-access dialog state starts fresh for
			// this batch.
			fullAccessDialogShown = false;
			if (getFolderSelectionInputObject() instanceof ArrayList) {
				// The share dialog (ShareViaValnoroDialog) hands on the shared files' paths as Uris.
				final ArrayList<String> files_list = new ArrayList<String>();
				for (Object file : (ArrayList<?>) getFolderSelectionInputObject())
					files_list.add(file.toString());
				// A multiple upload starts only if the pre-checks pass.
				if (AllOKBeforeMultiUpload(files_list, delete_after_save, shouldNotifyRecipients))
					TryToUploadMultiple(files_list, delete_after_save, shouldNotifyRecipients);

			} else {
				String file_full_path = (String) getFolderSelectionInputObject();
				TryToUpload(file_full_path, delete_after_save, shouldNotifyRecipients, false, null);
			}
			cleareSelectionAndRefreshList();
		} else if (mode == FolderSelectionMode.CREATE) {
			String file_full_path = (String) getFolderSelectionInputObject();
			WDFile wdFile = (WDFile) getCreatedDocument();
			DocumentJson documentInfo = wdFile.getDocumentJson();
					// A folder other than null or "/" must be a numeric id, or parseInt throws.
					// Null or "/" places the file at the root.
					if ((mFolder != null)&& !mFolder.equals("/")) {
			documentInfo.setFolderId(Integer.parseInt(mFolder));
			} else {
				documentInfo.setFolder("/");
			}
			documentInfo.setRoom(mWorkspace);
			// If restrictions fail, the local created file is deleted and the new-file dialog is
			// shown again.
			if (!checkRestrictions(wdFile, false)) {
				try {
					new File(file_full_path).delete();
				} catch (Exception e) {}
				SetNewFileDialog(null);
			} else {
				uploadTheNewFile("", "", null, shouldNotifyRecipients);
				setNewFileDialogState(false);
			}
		} else { // just select folder, no actual operation like move, & no new file dialog are done
			cleareSelectionAndRefreshList();
		}
	}

    /**
     * Returns true when the upload can go ahead at once: no image falls outside protection and no
     * non-controllable type is accepted unprotected. Otherwise it shows a warning dialog and
     * returns false, and the upload only continues from that dialog's Upload button.
     */
    private boolean AllOKBeforeMultiUpload(final ArrayList<String> arrayUris, final boolean afterActionDeleteSourceFile, final boolean notifyRecipients) {

        boolean protectImagesInWorkspaces = mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces();
        final ArrayList<String> setttingNotAppliedForImages = new ArrayList<String>();
        final ArrayList<String> setttingNotAppliedForOthers = new ArrayList<String>();
        boolean containZeroLengthFiles = false;


        // Good container URIs are resolved through the container's File type and file name;
        // anything else is a plain filesystem path.
        for (String uri : arrayUris){
            File selectedFile;
            if (GDUtils.isGoodFile(uri)) {
                selectedFile = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(uri));
            } else {
                selectedFile = new File(uri);
            }
            String fileName;
            if (GDUtils.isGoodFile(uri)){
                fileName = GDUtils.getGoodFileName(uri);
            } else {
                fileName = selectedFile.getName();
            }

            String tempDrmType;
            String extension = DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName);
            if (extension == null){
                tempDrmType = "application/octet-stream";
            } else {
                tempDrmType = extension;
            }

            switch (MimeMapper.getMimeGroup(tempDrmType)) {
                case IMAGE:
                    if (!protectImagesInWorkspaces){
                        setttingNotAppliedForImages.add(fileName);
                    }
                    break;
                case PDF:
                case DOCUMENT:
                case SPREADSHEET:
                case PRESENTATION:
                case TEXT:
                    break;
                // Non-controllable types either get a refusal message when the policy forbids
                // them, or are listed as uploading without protection.
                default:
                { // check whether the policy allows uploading non-controllable file types
                    if (!mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()) {

                        CommonExceptionHandler.showMessageDialog(this, fileName, getString(R.string.can_not_upload_not_supported_msg));
                    } else {
                        setttingNotAppliedForOthers.add(fileName);
                    }
                }
            }

            if (selectedFile.length() == 0)
                containZeroLengthFiles = true;


        }

        // Nothing needs a warning, so the caller proceeds immediately.
        if ( setttingNotAppliedForImages.size()<=0 &&
                setttingNotAppliedForOthers.size()<=0) {
            if (containZeroLengthFiles){
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.error_upload_empty_files),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }

        boolean userMustAcknowledge = doesRequireReadConfirmation();

        // set dialog message
        String dlgTitle = getString(R.string.some_settings_not_applied);
        String text1;
        // Exactly one image picks the singular wording; zero or several pick the plural.
        if (setttingNotAppliedForImages.size() == 1){
            text1 = getString(R.string.document_will_have_full_access_dialog_msg);
        }else {
            text1 = getString(R.string.documents_will_have_full_access_dialog_msg);
        }
        String text2 = getString(R.string.document_will_have_full_access_dialog_url);
        String text3 = getString(R.string.document_will_have_full_access_dialog_lnk);
        String linkText = "<div>" + text1 + "</div>" + "<a href='" + text2 + "'>" + text3 + "</a><br/>";
        Spanned dlgMsg = Html.fromHtml(linkText);

        ArrayList<String> setttingNotApplied = new ArrayList<String>();
        ArrayList<String> setttingNotAppliedAndAcknowledgment = new ArrayList<String>();
        ArrayList<String> pureAcknowledgment = new ArrayList<String>();
        ArrayList<String> acknowledgmentNotApplied = new ArrayList<String>();

        int numberOfItemsToShow=setttingNotAppliedForImages.size() + setttingNotAppliedForOthers.size();
        if (numberOfItemsToShow > 0){
            for(String name : setttingNotAppliedForImages){
                setttingNotApplied.add(name);
            }
            for(String name : setttingNotAppliedForOthers){
                setttingNotApplied.add(name);
            }
        }

        // When read confirmation is required, non-controllable files lack both the settings and
        // the acknowledgement, so they are also listed here. Images never enter this list.
        if (userMustAcknowledge && setttingNotAppliedForOthers.size()>0){
            for(String name : setttingNotAppliedForOthers){
                pureAcknowledgment.add(name);
            }
        }

        for(String name : setttingNotApplied){
            if (pureAcknowledgment.contains(name)) {
                setttingNotAppliedAndAcknowledgment.add(name);
            }
        }

        // A name found in both lists moves to the combined group and is taken out of the other
        // two. remove() drops one occurrence per call, and a duplicated name is added here once
        // per occurrence, so the counts match. For example, two images plus "a.zip" with
        // acknowledgement required gives setting-only [both images] and combined ["a.zip"].
        for(String name : setttingNotAppliedAndAcknowledgment){
            setttingNotApplied.remove(name);
            pureAcknowledgment.remove(name);
        }

        String dialogMsg = "";
        int n1 = setttingNotApplied.size();
        if (n1 > 0) {
            if (n1 == 1){
                dialogMsg += "<div>" + getString(R.string.file_setting_not_applied) + "</div>";
            }else {
                dialogMsg += "<div>" + getString(R.string.files_setting_not_applied) + "</div>";
            }

            for(String name : setttingNotApplied){
                dialogMsg += name+"<br/>";
            }
        }

        int n2 = pureAcknowledgment.size();
        if (n2 > 0) {
            if (n2 == 1){
                dialogMsg += "<div>" + getString(R.string.file_acknowledgement_not_applied) + "</div>";
            }else {
                dialogMsg += "<div>" + getString(R.string.files_acknowledgement_not_applied) + "</div>";
            }

            for(String name : pureAcknowledgment) {
                dialogMsg += name + "<br/>";
            }
        }

        int n3 = setttingNotAppliedAndAcknowledgment.size();
        if (n3 > 0) {
            if (n3 == 1){
                dialogMsg += "<div>" + getString(R.string.file_setting_and_acknowledgement_not_applied) + "</div>";
            }else {
                dialogMsg += "<div>" + getString(R.string.files_setting_and_acknowledgement_not_applied) + "</div>";
            }

            for(String name : setttingNotAppliedAndAcknowledgment) {
                dialogMsg += name + "<br/>";
            }
        }

        dialogMsg += "<br/>" + "<a href='" + text2 + "'>" + text3 + "</a><br/>";
        dlgMsg = Html.fromHtml(dialogMsg);

        final boolean finalContainZeroLengthFiles = containZeroLengthFiles;
        // show dialog
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Empty files do not block the upload. They only raise a toast, and on this path
                // only after the user confirms.
                if (finalContainZeroLengthFiles) {
                    Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.error_upload_empty_files),
                            Toast.LENGTH_LONG).show();
                }

                fullAccessDialogShown = true;
                // Uploading resumes here, after fullAccessDialogShown is set, so the next pass
                // knows the warning has already been accepted.
                TryToUploadMultiple(arrayUris, afterActionDeleteSourceFile, notifyRecipients);
            }
        };
        AlertDialog mainDialog = new AlertDialog.Builder(this)
                .setTitle(dlgTitle)
                .setMessage(dlgMsg)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.upload), onClick)
                .show();

        // The dialog's message view only exists after show(). LinkMovementMethod makes the anchor
        // in the message respond to taps; without it the link is shown as plain text.
        TextView messageView = (TextView) mainDialog.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        return false;
    }

    public void startUploadManager(FolderOrDocument item, String newDocType, boolean keep_source_file,
                                   final boolean notify, Boolean bForce) {
        UploadManager uploadManager = UploadManager.getUploadManager(this);

        UploadManager.UploadTarget uTarget = UploadManager.UploadTarget.NEW_WORKSPACE_FILE;

        // Only the first queued task goes to the Wi-Fi check. get(0) throws if nothing was queued.
        List<UploadTask> uploadTask = uploadManager.enqueueNewFileUploadTask(item, this, newDocType, uTarget, keep_source_file,
                null, notify);
                    needNoWifiDialogStartUpload(uploadTask.get(0), bForce);

    }

    // In case a file was prepared and user canceled the upload process, we
    // will need to delete it
    public void deleteTheNewFile() {
        // The selection input object must be a single path String here; a list would fail the
        // cast.
        String createdFilePath = (String)
        getFolderSelectionInputObject();
        File file = new File(createdFilePath);
        file.delete();
    }

    public void uploadTheNewFile(String newDocType, String newDocExtension, Boolean finalBForce, Boolean bEncription) {
        FolderOrDocument item = getCreatedDocument();

        DocumentJson documentJsonData = ((WDFile)item).getDocumentJson();
        documentJsonData.setId(item.getId());
        documentJsonData.setGuid(item.getGuid());

        documentJsonData.setRoom(mWorkspace);

        // mFolder holds a numeric folder id, except for null or "/", which both mean the root.
        // Integer.parseInt throws NumberFormatException on any other non-numeric value.
        if (mFolder != null && !mFolder.equals("/")) {
            documentJsonData.setFolderId(Integer.parseInt(mFolder));

            // Now we need to make sure folder will be null because otherwise
            // API for create folder will try to go to server and try to
            // create folder with path.
            // While if id is null no call for server happen.
            documentJsonData.setFolder(null);
        }else
        {
            documentJsonData.setFolder("/");
            documentJsonData.setFolderId(null);
        }

        // A CMIS path, when present, replaces whatever folder value was set above.
        if (!StringUtils.isEmpty(mCmisPath)) {
            documentJsonData.setFolder(mCmisPath);
        }


        // With no type or extension given, the document keeps its own file name and the MIME type
        // is looked up from the text after the last dot. For example, "report.docx" looks up
        // "docx". With no dot, lastIndexOf gives -1, so the whole name is looked up. An unknown
        // extension leaves the content type null.
        if (TextUtils.isEmpty(newDocType) || TextUtils.isEmpty(newDocExtension)) {
            String fname = documentJsonData.getFilename();
            documentJsonData.setDocumentName(fname);
            documentJsonData.setName(fname);
            String exp = documentJsonData.getDocumentName().substring(documentJsonData.getDocumentName().lastIndexOf(".")+1);
            String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(exp);
            documentJsonData.setContentType(extension);
        }else {
            // Type and extension are joined with no separator, so newDocExtension must carry its
            // own dot if one is wanted.
            documentJsonData.setName(newDocType + newDocExtension);
            documentJsonData.setDocumentName(newDocType + newDocExtension);
            documentJsonData.setFilename(newDocType + newDocExtension);
        }


        // Check if the file name conflicts with existing names in the cached
        // data.
        if (!IManageUtil.isImanage(mWorkspace) ) {
            if (IsNameAlreadyExist(item.getFilename())) {
                // Ask the user for a different name
                mRenameFileDialog = new NewFileDialog(this, FilenameUtils.getExtension(item.getFilename()));
                mRenameFileDialog.show();
                return;
            }
        }
        // Now we can prepare the file.
        String createdFilePath = (String)
        getFolderSelectionInputObject();
        WDFile createdItem = new WDFile(documentJsonData);


        UploadManager uploadManager = UploadManager.getUploadManager(this);
        UploadManager.UploadTarget uTarget = UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC;
        List<UploadTask> uploadTask = uploadManager.enqueueNewEncFileUploadTask(createdItem, this, createdFilePath, uTarget,
                true, null, bEncription, mCreatedFileEncKey);
                    needNoWifiDialogStartUpload(uploadTask.get(0), finalBForce);

    }

    /**
     * Check if restriction is present and prompt user with message if so
     *
     * @return false if restriction is present, otherwise true
     */
    public boolean checkRestrictions(FolderOrDocument item, boolean isForSend) {
        return checkRestrictions(this, mUserDetails, mWorkspaceInfo, item, isForSend);
    }

    /**
     * With isForSend, violations are reported only through the false return value and no dialog is
     * shown. The size message includes the policy's limit in MB.
     */
    public static boolean checkRestrictions(final AppCompatActivity activity, UserDataJson ud, WorkspaceInfoJson workspaceInfo,
                                            FolderOrDocument item, boolean isForSend) {

        OrganizationSyncPolicy policy = ValnoroUtils.getWorkspaceOrgSyncPolicy(ud, workspaceInfo);

        ValnoroUtils.ORG_POLICY_TEST_RESULT res = ValnoroUtils.checkOrgSyncPolicy(policy, item);
        if (ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE == res) {
            if (!isForSend) {
                CommonExceptionHandler.showMessageDialog(activity, activity.getString(R.string.permission_error_title),
                        activity.getString(R.string.org_sync_restrictions_size, String.valueOf(policy.getMaxSizeMB())));
            }
            return false;

        } else if (ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME == res) {
            if (!isForSend) {
                CommonExceptionHandler.showMessageDialog(activity, activity.getString(R.string.permission_error_title),
                        activity.getString(R.string.org_sync_restrictions_filename));
            }
            return false;
        }

        return true;
    }

    /**
     * Acts on mSellectedFoldersOrDocs. Exactly one item is named in the message, and any other
     * count is shown as a number. A single folder and a single document get different wording.
     */
    private void handleDeleteAndHideOperation(boolean isHideOperation) {

        String title;
        String deleteHideConfirmationMessage;
        String actionLabel;//delete or hide
        if (isHideOperation) {
            title = getString(R.string.confirm_hide_title);
            actionLabel = getString(R.string.hide);
            deleteHideConfirmationMessage = mSellectedFoldersOrDocs.size() == 1 ? getString(R.string.confirm_document_hide_message, mSellectedFoldersOrDocs.get(0).getName())
                    : getString(R.string.confirm_items_hide_message, String.valueOf(mSellectedFoldersOrDocs.size()));
        } else {
            title = getString(R.string.confirm_deletion_title);
            actionLabel = getString(R.string.delete);
            /**the wording between one selected doc and one selected folder is different*/
            deleteHideConfirmationMessage = mSellectedFoldersOrDocs.size() == 1 ? (mSellectedFoldersOrDocs.get(0).isFolder() ? getString(R.string.confirm_folder_deletion_message, mSellectedFoldersOrDocs.get(0).getName())
                    : getString(R.string.confirm_document_deletion_message, mSellectedFoldersOrDocs.get(0).getName()))
                    : getString(R.string.confirm_items_deletion_message, String.valueOf(mSellectedFoldersOrDocs.size()));
        }

        // The dialog cannot be dismissed by back or an outside tap, so the selection is always
        // either acted on or cleared through Cancel.
        new AlertDialog.Builder(this).setMessage(
                deleteHideConfirmationMessage).setTitle(title).setPositiveButton(actionLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The thread pool executor lets deletion run alongside other AsyncTasks
                        // instead of queuing behind them on the serial default executor.
                        new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mAdapter.clearSelections();
                showMultiSelectionActionBar(false, 0);
            }
        }).setCancelable(false).show();
    }

    /**
     * A null or empty list starts no task.
     */
    public static void handleClearOperation(Context context, ArrayList<FolderOrDocument> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        new ClearTask(context, items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // In case an element changed name (file rename dialog or folder name
    // dialog) we want to reset the name on list item
    public void SetRenamedElement(String newName) {

        // The tapped row shows the new name at once. The filtered list is updated separately, and
        // outside search mode the content is reloaded from the source.
        if (mLastClickedView != null) {
            mLastClickedView.setText(newName);
        }
        if(isInFilteredList()){
            updateDocuemntFilteredList();
        }
        if(!isInSearchMode()){
            refreshContent();
        }

    }

    @Override
    public void cleareSelectionAndRefreshList() {
        // Does nothing while no adapter has been set.
        if (mAdapter != null) {
            mAdapter.clearSelections();
            mAdapter.notifyDataSetChanged();
            showMultiSelectionActionBar(false, 0);
            inflateMenu(mMenu);
        }

    }

    @Override
    protected boolean isInSearchMode() {
        return mWorkspace == Constants.SEARCH_REQUEST;
    }

    @Override
    protected void createSubContainer() {
        // For iManage with no CMIS path yet, the path is taken from the workspace's external id
        // and cached in mCmisPath for later uploads. The folder passed on is the integer read from
        // that path.
        String currentFolder = mFolder;
        if (IManageUtil.isImanage(mWorkspace) && mCmisPath == null) {
            mCmisPath = ValnoroSdkCmis.getWorkspace(mWorkspace).getExternalIdentifier().getExternalId();
            currentFolder = String.valueOf(Util.getIntegerFromString(mCmisPath));
        }
        mNewFolderDialog = new NewFolderDialog(this, getValnoRoAPIClient().getAccount(), mWorkspace, currentFolder, false);
        mNewFolderDialog.show();
    }

    @Override
    protected void createSubContainerForExtRepo(String repoName, boolean isColab) {
        mNewFolderDialog = new NewFolderDialog(this, getValnoRoAPIClient().getAccount(), mWorkspace, mFolder, true);
        mNewFolderDialog.show();
    }

    @Override
    protected boolean canCreateSubContainer() {
        return ValnoroUtils.userHasCapability(mWorkspaceInfo, WorkspaceCapabilityType.CRU_FOLDERS);
    }

    @Override
    public boolean isInbox() {
        return isInbox(mWorkspace);
    }

    /**
     * Both capabilities are required: upload, and mobile editing for an admin or contributor.
     */
    public boolean canCreateAndUploadToWorkspace() {
        boolean canUpload = ValnoroUtils.userHasCapability(mWorkspaceInfo, WorkspaceCapabilityType.UPLOAD_DOCUMENT);
        boolean canCreate = ValnoroUtils.userHasCapabilityAndAdminOrContrib(mWorkspaceInfo, WorkspaceCapabilityType.MOBILE_EDITING);
        return (canUpload && canCreate);
    }

    public static boolean isInbox(String workspaceType) {
        return ValnoroUtils.isInbox(workspaceType);
    }

    public boolean isOutbox() {
        return ValnoroUtils.isOutbox(mWorkspace);
    }

    @Override
    public boolean isSentItems() {
        return isSentItems(mWorkspace);
    }

    /**
     * Sent items and outbox use the same workspace test.
     */
    public static boolean isSentItems(String workspaceType) {
        return ValnoroUtils.isOutbox(workspaceType);
    }

    public boolean isFileOwner(FolderOrDocument folderOrDocument) {
        return isFileOwner(getAccount(), folderOrDocument);
    }

    /**
     * Case-insensitive prefix match: true when the account name begins with the sender string.
     */
    public static boolean isFileOwner(Account account, FolderOrDocument folderOrDocument) {
        return account.name.toLowerCase().startsWith(folderOrDocument.getSender().toLowerCase());
    }

    /**
     * Room "0" marks a file in the exchange.
     */
    public static boolean isFileInExchange(FolderOrDocument folderOrDocument) {
        return folderOrDocument.getRoom().equals("0");
    }

    public boolean isFileOwnerInExchange(FolderOrDocument folderOrDocument) {
        return isFileOwnerInExchange(getAccount(), folderOrDocument);
    }

    public static boolean isFileOwnerInExchange(Account account, FolderOrDocument folderOrDocument) {
        return isFileInExchange(folderOrDocument) && isFileOwner(account, folderOrDocument);
    }

    private boolean isAllOfflineFilesOnly() {
        return isAllOfflineFilesOnly(mWorkspace);
    }

    private static boolean isAllOfflineFilesOnly(String workspaceType) {
        return ValnoroUtils.isAllOfflineFilesOnly(workspaceType);
    }

    private boolean isFavoriteFilesOnly() {
        return isFavoriteFilesOnly(mWorkspace);
    }

    private static boolean isFavoriteFilesOnly(String workspaceType) {
        return ValnoroUtils.isFavoriteFilesOnly(workspaceType);
    }

    private boolean isPendingAcknowledgementFilesOnly() {
        return isPendingAcknowledgementFilesOnly(mWorkspace);
    }

    private static boolean isPendingAcknowledgementFilesOnly(String workspaceType) {
        return ValnoroUtils.isPendingAcknowledgementFilesOnly(workspaceType);
    }

    private boolean isRecentFilesOnly() {
        return isRecentFilesOnly(mWorkspace);
    }

    private static boolean isRecentFilesOnly(String workspaceType) {
        return ValnoroUtils.isRecentFilesOnly(workspaceType);
    }

    @Override
    public void prepareFilesForUploadFinished(FolderSelectionMode folderSelectionMode) {
        // The input object is a String for a single pick and an ArrayList<String> for several.
        if (getFolderSelectionInputObject() != null) {
            if (folderSelectionMode == FolderSelectionMode.SEND || folderSelectionMode == FolderSelectionMode.UPLOAD_NEW_VERSION) {
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                if (getFolderSelectionInputObject() != null) {
                    if (getFolderSelectionInputObject() instanceof String) { // single selection
                        uriList.add(Uri.parse((String) getFolderSelectionInputObject()));
                    } else if (getFolderSelectionInputObject() instanceof Uri) { // single selection, as PrepareFilesForUploadTask hands it on
                        uriList.add((Uri) getFolderSelectionInputObject());
                    } else { // multiple selection
                        for (Object uri : (ArrayList<?>)
                                getFolderSelectionInputObject()) {
                            uriList.add(uri instanceof Uri ? (Uri) uri : Uri.parse((String) uri));
                        }
                    }
                }

                if (uriList.size() > 0) {
                    if (folderSelectionMode == FolderSelectionMode.SEND) {
                        ComposerActivity.startComposerActivity(this, getValnoRoAPIClient().getAccount(), new OrganizationPolicy(
                                mUserDetails.getOrganizationPolicyJson()), null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE,
                                false, mUserDetails, uriList);

                    } else if (folderSelectionMode == FolderSelectionMode.UPLOAD_NEW_VERSION) {
                        // A new version may change extension only when both names are of the same
                        // office type. Only the first picked URI is used.
                        String ext1 = FilenameUtils.getExtension(uriList.get(0).toString());
                        String ext2 = FilenameUtils.getExtension(mSelFolderOrDoc.getFilename());

                        if (!ext2.equals(ext1) && !ValnoroUtils.isSameOfficeType(mSelFolderOrDoc.getFilename(),uriList.get(0).toString()))
                        {
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.error_title)
                                        .setMessage(
                                                R.string.upload_new_version_error_extensions_not_match)
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .show();
                        } else {
                            UploadNewVersionActivity.startActivity(this, getValnoRoAPIClient().getAccount(), (WDFile) mSelFolderOrDoc, uriList.get(0),
                                    mUserDetails);
                        }
                    }
                }

            }
        }
    }

    public boolean isActionAllowed(
            FolderOrDocument fod, ItemActionType actionType, WorkspaceInfoJson wsInfo, WDFolder folderInfo)
    {
        return isActionAllowed(mContext, getAccount(), mUserDetails, mWorkspace, fod,
                actionType, wsInfo, folderInfo);
    }

    public static boolean isActionAllowed(
            Context context,
                Account account,
                UserDataJson userDetails,
                String mWorkspace,
                FolderOrDocument fod,
                    ItemActionType actionType,
                WorkspaceInfoJson wsInfo,
                WDFolder folderInfo)
    {
        return isActionAllowed(
                context,
                account,
                userDetails,
                mWorkspace,
                fod,
                actionType,
                wsInfo,
                folderInfo,
                false);
    }

    public static boolean isActionAllowed(Context ctx, Account account, UserDataJson userData, String selectedGuid, FolderOrDocument folderOrDocument,
                                         ItemActionType actionType, WorkspaceInfoJson workspaceInfoJson, WDFolder folderJson, Boolean workspaceActionsAllowed)
    {
        boolean mSearchMode = inSearchMode(selectedGuid);
        boolean mInFilteredList = isInFilteredList(selectedGuid);
        FolderOrDocument mDocFile;
        // The home page offers only this fixed set of actions. Others are refused before the item
        // is even looked at.
        if (ctx instanceof HomePageActivity) {

            if (actionType!=ItemActionType.POSSIBLESAVEOFFLINE && actionType!=ItemActionType.SAVEOFFLINE && actionType!=ItemActionType.REMOVEOFFLINE && actionType!=ItemActionType.SENDCOPY &&
                    actionType!=ItemActionType.SHARELINK && actionType!=ItemActionType.EDITSMARTOFFICE && actionType!=ItemActionType.VIEWSMARTOFFICE && actionType!=ItemActionType.OPENWITH && actionType!=ItemActionType.INFO &&
                    actionType!=ItemActionType.POSSIBLEADDFAVORITES && actionType!=ItemActionType.ADDFAVORITES && actionType!=ItemActionType.REMOVEFAVORITES && actionType!=ItemActionType.CLEAR_SHARED_WITH_ME &&
                    actionType!=ItemActionType.OPEN_CONTAINING_FOLDER && actionType!=ItemActionType.VIEW) {

                    return false;
            }
        }

        boolean mIsAllOfflineFilesOnly = isAllOfflineFilesOnly(selectedGuid);
        boolean mIsPendingAckFilesOnly = isPendingAcknowledgementFilesOnly(selectedGuid);
        boolean mIsRecentFilesOnly = isRecentFilesOnly(selectedGuid);
        // The sentinel guids "-1" and "-2" mark the all-shared and all-private selections; both
        // affect DELETE and HIDE.
        boolean selectedAllSharedFiles = "-1".equals(selectedGuid);
        boolean selectedAllPrivateFiles = "-2".equals(selectedGuid);

        if (folderOrDocument != null) {
            mDocFile = folderOrDocument;
            // Only folders, items with a viewer URL, and CMIS documents shown in a filtered list
            // get any action. Everything else reaches the false at the end of this block.
            if (mDocFile.isFolder() || mDocFile.getViewerUrl() != null || (ValnoroSdkCmis.isDocumentCmis(mDocFile.getGuid()) && mInFilteredList)) {
                CacheStatus cacheStatus = mDocFile.getCacheStatus();
                boolean isDownloaded = cacheStatus == CacheStatus.AVAILABLE_IN_CACHE;
                String room = mDocFile.getRoom();
                boolean isFolder = mDocFile.isFolder();
                // CMIS is decided by the room when one is set, and by the item's own guid
                // otherwise.
                boolean isCmis = room != null ? ValnoroSdkCmis.isWorkspaceCmis(room) : ValnoroSdkCmis.isDocumentCmis(mDocFile.getGuid());
                boolean internetAvailable = NetworkHelper.isDataNetworkAvailable(ctx);

                // Items in iManage rooms are limited to these allow-lists. An action that passes
                // still has to clear the general checks below rather than being granted here.
                if (IManageUtil.isImanage(room)){
                    if (isFolder){
                        if (IManageUtil.isSharedWithMeFolder(mDocFile.getGuid()) && actionType != ItemActionType.SHARELINK){
                            return false;
                        }
                        // This is checked before the allow-list below, so a folder with a Dropbox
                        // shared folder id gets nothing here except possibly the invitation
                        // action, which the allow-list then also rejects.
                        if (hasDropboxSharedFolderId(mDocFile) && actionType != ItemActionType.DROPBOX_ACCEPT_INVITATION){
                            return false;
                        } else if (actionType != ItemActionType.SHARELINK && actionType != ItemActionType.RENAME &&
                                actionType != ItemActionType.INFO && actionType != ItemActionType.DELETE &&
                                actionType != ItemActionType.SENDMESSAGE){
                            return false;
                        }
                    }else {
                        if (actionType != ItemActionType.SHARELINK && actionType != ItemActionType.RENAME &&
                                actionType != ItemActionType.INFO && actionType != ItemActionType.OPENWITH &&
                                actionType != ItemActionType.FILEACTIVITIES && actionType != ItemActionType.SENDCOPY &&
                                actionType != ItemActionType.DELETE && actionType != ItemActionType.POSSIBLESAVEOFFLINE &&
                                actionType != ItemActionType.SAVEOFFLINE && actionType != ItemActionType.EDITSMARTOFFICE &&
                                actionType != ItemActionType.REMOVEOFFLINE && actionType != ItemActionType.VIEWSMARTOFFICE &&
                                actionType != ItemActionType.SHARE_FOLDER && actionType != ItemActionType.PERMISSIONS &&
                                actionType != ItemActionType.SENDMESSAGE && actionType != ItemActionType.OPEN_CONTAINING_FOLDER){
                            return false;
                        }
                    }
                }


                if (isFolder && hasDropboxSharedFolderId(mDocFile) && actionType != ItemActionType.DROPBOX_ACCEPT_INVITATION && ValnoroSdkCmis.isDropbox(room)) {
                    return false;
                }

                // The offline actions and INFO are answered here, before any network, policy or
                // capability checks, so they do not depend on connectivity.
                if (actionType == ItemActionType.POSSIBLESAVEOFFLINE) {
                    if (isFolder) {
                        return !isCmis;
                    } else {
                        return mDocFile.canSaveForOffline();
                    }
                } else if (actionType == ItemActionType.SAVEOFFLINE) {
                    if (isFolder) {
                        if (isCmis) {
                            return false;
                        } else {
                            // AVAILABLE_IN_CACHE, IN_PROGRESS and PENDING all count as already
                            // offline. For non-CMIS folders, SAVEOFFLINE and REMOVEOFFLINE are
                            // therefore exact opposites.
                            return !(CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
                                    CacheStatus.PENDING.equals(cacheStatus));
                        }
                    } else {
                        return mDocFile.canSaveForOffline() ?
                                !(CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus)) : false;
                    }
                } else if (actionType == ItemActionType.REMOVEOFFLINE) {
                    if (isFolder) {
                        if (isCmis) {
                            return false;
                        } else {
                            return CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus);
                        }
                    } else {
                        // Documents have no CMIS exclusion for removal, unlike folders.
                        return CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus);
                    }
                } else if (actionType == ItemActionType.INFO) {
                    return true;
                }

                // This server feature gates SENDCOPY, RENAME and MOVE.
                boolean mFolderIDsEnabled = ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_IDS) != null;
                OrganizationPolicy organizationPolicy = null;
                // From here on, userData must be non-null. When it has no organization policy,
                // OPENWITH and EXPORT_GOOD_MAIL are refused.
                if (userData.getOrganizationPolicyJson() != null) {
                    organizationPolicy = new OrganizationPolicy(userData.getOrganizationPolicyJson());
                }
                if (actionType == ItemActionType.OPENWITH) {
                    if (isFolder) {
                        return false;
                    } else {
                        if (organizationPolicy == null) {
                            return false;
                        }
                        boolean downloadOriginal = mDocFile.canDownloadOriginal();
                        Boolean downloadNew;
                        Boolean downloadExisted;
                        // An explicit downloadOriginal flag in the document's permissions
                        // overrides canDownloadOriginal(). Because downloadExisted is only true
                        // for a non-null flag, the unboxing below cannot meet null.
                        downloadExisted = mDocFile.getPermissionsJson() != null
                                && mDocFile.getPermissionsJson().getDownloadOriginal() != null;
                        downloadNew = null;
                        if (downloadExisted) {
                            downloadNew = mDocFile.getPermissionsJson().getDownloadOriginal();
                        } else {
                            downloadNew = downloadOriginal;
                        }
                        if (downloadNew == false)
                            return false;

                        // Supported types need both the web-open check and the sync-policy check
                        // under current connectivity.
                        if (mDocFile.isEditable() || mDocFile.isPDF() || mDocFile.isViewable()) {

                            boolean isWebOpenAvailable = canOpenWith(mDocFile, organizationPolicy);
                            if (!isWebOpenAvailable)
                                return false;

                            boolean syncPolicyResult = canOpenWith(ctx, mDocFile, organizationPolicy, cacheStatus, NetworkHelper.isDataNetworkAvailable(ctx));
                            if (syncPolicyResult == false)
                                return false;
                            return true;
                        } else {
                            // Any other type needs a network or a cached copy. After that, the
                            // organization's allowOpenUnsupportedInOtherApps flag decides, and an
                            // unset flag counts as allowed.
                            if (!NetworkHelper.isDataNetworkAvailable(ctx) && mDocFile.getCacheStatus() != CacheStatus.AVAILABLE_IN_CACHE){
                                return false;
                            }
                            if (userData.getOrganizationPolicyJson() != null && userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps() != null) {
                                return (userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps());
                            }
                            return true;
                        }
                    }
                }
                if (actionType == ItemActionType.EXPORT_GOOD_MAIL) {
                    if (isFolder) {
                        return false;
                    } else {
                        if (organizationPolicy == null) {
                            return false;
                        }
                        boolean downloadOriginal = mDocFile.canDownloadOriginal();
                        Boolean downloadNew;
                        Boolean downloadExisted;
                        downloadExisted = mDocFile.getPermissionsJson() != null
                                && mDocFile.getPermissionsJson().getDownloadOriginal() != null;
                        downloadNew = null;
                        if (downloadExisted) {
                            downloadNew = mDocFile.getPermissionsJson().getDownloadOriginal();
                        } else {
                            downloadNew = downloadOriginal;
                        }
                        if (downloadNew == false)
                            return false;

                        boolean isOpenAvailable = false;

                        // Unlike OPENWITH, a viewable-only file is not treated as supported here
                        // and depends on allowOpenUnsupported.
                        if (mDocFile.isEditable() || mDocFile.isPDF()) {
                            boolean isWebOpenAvailable = canOpenWith(mDocFile, organizationPolicy);
                            if (isWebOpenAvailable) {
                                isOpenAvailable = canOpenWith(ctx, mDocFile, organizationPolicy, cacheStatus, NetworkHelper.isDataNetworkAvailable(ctx));
                            }
                        }

                        if (!NetworkHelper.isDataNetworkAvailable(ctx) && mDocFile.getCacheStatus() != CacheStatus.AVAILABLE_IN_CACHE){
                            return false;
                        }

                        // The policy JSON cannot be null here, because organizationPolicy was
                        // built from it and checked above.
                        boolean allowOpenUnsupported = (!mDocFile.isEditable() && !mDocFile.isPDF()) && userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps()!= null  && userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps();

                        // Export is only ever offered inside a BlackBerry Dynamics app.
                        return GDUtils.isBlackBerryDynamicsApp(ctx) && (allowOpenUnsupported ||isOpenAvailable);
                    }
                }

                else if (actionType == ItemActionType.SHARELINK) {
                    return isFolder ? true : (mDocFile.getUrl() != null);
                }

                // Ownership is only worked out for Exchange files. Elsewhere isOwner and
                // isReceived both stay false, which shuts off every owner-only action below.
                final Boolean isFileInExchange = isFileInExchange(mDocFile);
                Boolean isOwner = false;
                Boolean isReceived = false;
                if (isFileInExchange) {
                    isOwner = isFileOwner(account, mDocFile);
                    isReceived = !isOwner;
                }

                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                /**Send Message**/
                if (actionType == ItemActionType.SENDMESSAGE) {
                    if (!internetAvailable) {
                        return false;
                    }
                    boolean canSendMessage = false;
                    // Exchange files never get this action, and documents also need the right to
                    // download the original.
                    if (!isFileInExchange && (isFolder || mDocFile.canDownloadOriginal())) {
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) == null) {
                            return false;
                        }
                        if (isFolder) {
                            WDFolder folder = (WDFolder) mDocFile;
                            // A folder qualifies if its role is ADMINS, if it has no capability
                            // list, or if its list contains SEND_EMAILS.
                            if (!"ADMINS".equals(folder.getFolderRole()) && folder.getFolderCapabilities() != null
                                    && !folder.getFolderCapabilities().contains(WorkspaceCapabilityType.SEND_EMAILS)) {
                                return false;
                            }
                        }
                        if (!isFolder) {
                            // a document inherits the right to send e-mails from its cached parent folder or the workspace
                            try {
                                FolderJson parentFolder;
                                if (mDocFile.getParentFolderId() != null) {
                                    // The parent is read from the cache only, so this check makes
                                    // no network call.
                                    parentFolder = apiManager.getCacheOnlyApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                                } else {
                                    parentFolder = null;
                                }
                                if (parentFolder == null) {
                                    // With no cached parent, only a workspace ADMIN may send.
                                    if (workspaceInfoJson.getAccessLevel() != RoomAccessLevel.ADMIN) {
                                        return false;
                                    }
                                } else {
                                    // A parent's capability list, when present, decides outright.
                                    // Without one, the parent's role must be ADMINS.
                                    if (parentFolder.getFolderCapabilities() != null) {
                                        return parentFolder.getFolderCapabilities().contains(WorkspaceCapabilityType.SEND_EMAILS);
                                    }
                                    if (!"ADMINS".equals(parentFolder.getFolderRole())) {
                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Reached also when the parent lookup throws, because the exception is
                        // ignored.
                        canSendMessage = true;
                    }
                    return canSendMessage;
                } else
                    /**Comments**/
                    if (actionType == ItemActionType.COMMENTS || actionType == ItemActionType.VIEW) {
                        if (isFolder) {
                            return false;
                        } else {
                            // Needs a network or a downloaded copy, server support for document
                            // comments, and comments enabled by the organization.
                            return (internetAvailable || isDownloaded) && (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null && userData.getOrganizationPolicyJson().getEnableComments().equals(true));
                        }
                    } else /**Share Annotations**/
                    if (actionType == ItemActionType.SHARE_ANNOTATIONS) {
                        if (isFolder || !internetAvailable) {
                            return false;
                        }
                        if (organizationPolicy != null && organizationPolicy.isAllowedToShare()) {
                            return ComposerActivity.userAnnotatedDocument(mDocFile, userData.getEmail());
                        }
                        return false;
                    } else
                    /**Edit/ View Smart Office**/
                    if (actionType == ItemActionType.VIEWSMARTOFFICE) {
                        return false;
                    } else if (actionType == ItemActionType.EDITSMARTOFFICE) {
                        // The explicit edit permission together with non-viewer workspace access
                        // is enough. Otherwise an editable file falls back to the organization
                        // sync-policy test. In both tests !isFolder comes before the WDFile cast,
                        // so folders are never cast.
                        if (internetAvailable && !isFolder && mDocFile.getPermissionsJson().getEdit() &&
                          workspaceInfoJson != null && workspaceInfoJson.getAccessLevel() != RoomAccessLevel.VIEWER && !TextUtils.isEmpty(((WDFile) mDocFile).getOnlineEditorUrl())) {
                            return true;
                        } else if (!isFolder && mDocFile.isEditable() && internetAvailable && !TextUtils.isEmpty(((WDFile) mDocFile).getOnlineEditorUrl())) {
                            final ValnoroUtils.ORG_POLICY_TEST_RESULT b = ValnoroUtils.checkOrgSyncPolicy(ValnoroUtils.getWorkspaceOrgSyncPolicy(userData,workspaceInfoJson), mDocFile);

                            return canEditWithSmartOffice(account, userData,  mDocFile,  workspaceInfoJson,  apiManager, b);
                        }
                        return false;
                    } else
                    /**Recipients**/
                    if (actionType == ItemActionType.RECIPIENTS) {
                        if (!internetAvailable) {
                            return false;
                        }
                        // isOwner is only true for Exchange files, so nothing else ever qualifies.
                        if (isOwner) {
                            return ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TEMPLATES) != null;
                        }
                        return false;
                    } else
                    /** POSSIBLEADDFAVORITES **/
                    if (actionType == ItemActionType.POSSIBLEADDFAVORITES) {

                            // CMIS items also need server support for transient favorites.
                            if (isCmis) {
                                Object transientFavorites = ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_FAVORITES);
                                if (transientFavorites == null) {
                                    return false;
                                }
                            }

                            if (!internetAvailable) {
                                return false;
                            } else {
                                // Without workspace and folder favorites only documents can be
                                // starred; with it, CMIS items qualify only when they are
                                // workspaces.
                                if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                                    return !mDocFile.isFolder();
                                }
                                return !isCmis || mDocFile instanceof WDWorkspace;
                            }
                    } else
                    /** ADD FAVORITES **/
                    if (actionType == ItemActionType.ADDFAVORITES) {
                        if (internetAvailable) {
                            if (mDocFile.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                                return false;
                            } else {
                                boolean isStarred = false;
                                // If reading the starred flag throws, the item counts as not
                                // starred.
                                try {
                                    isStarred = mDocFile.getStarred();
                                } catch (Exception e) {
                                }
                                return !isStarred;
                            }
                        } else {
                            return false;
                        }
                    } else
                    /**REMOVE FAVORITES**/
                    if (actionType == ItemActionType.REMOVEFAVORITES) {
                        if (internetAvailable) {
                            if (mDocFile.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                                return false;
                            } else {
                                boolean isStarred = false;
                                try {
                                    isStarred = mDocFile.getStarred();
                                } catch (Exception e) {
                                }
                                return isStarred;
                            }
                        } else {
                            return false;
                        }
                    }
                    /**OPEN_CONTAINING_FOLDER**/
                    else if (actionType == ItemActionType.OPEN_CONTAINING_FOLDER) {
                        // Only offered for search results and filtered lists, where the item's
                        // folder is not already on screen.
                        if (!mSearchMode && !mInFilteredList) {
                            return false;
                        }
                        // a parent folder missing from the cache is fetched from the server first
                        try {
                            // The lookup here only fills the cache; its result is not used.
                            // Exceptions are ignored and the action stays allowed. Only a missing
                            // cached parent with no network refuses it.
                            FolderJson  P_FolderObj = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                            if (P_FolderObj == null ){
                                if(NetworkHelper.isDataNetworkAvailable(ctx)) {
                                    if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
                                        GetFolderInfoJson folderInfoJson = new GetFolderInfoJson();
                                        // The room id must parse as an integer; if it does not,
                                        // the exception is swallowed like the others.
                                        folderInfoJson.setRoomId(Integer.parseInt(mDocFile.getRoom()));
                                        folderInfoJson.setFolderGuid(((WDFile) mDocFile).getDocumentJson().getFolderUuid());
                                        ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolderInfo(folderInfoJson);
                                    } else {
                                        ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                                    }
                                }else {
                                    return false;
                                }
                            }
                        }catch (Exception e){

                        }
                        return true;
                    }
                // the capabilities of the given folder, when known, take precedence over the workspace's
                String workspaceCapabilities=null;
                try{
                    workspaceCapabilities=workspaceInfoJson.getRoomCapabilities().toString();
                }catch (Exception e){

                }
                // When the listed folder's capabilities can be read, they replace the workspace's.
                try{
                    workspaceCapabilities=folderJson.getFolderCapabilities().toString();
                }catch (Exception e){

                }
                String containgFolderCapabilities="";
                if(workspaceCapabilities==null){
                    workspaceCapabilities = "";
                }
                // Only folders fill this in: from the cached parent folder, or from the workspace
                // when there is no parent id or no cached parent. For documents, or when a lookup
                // throws, it stays empty.
                if(isFolder){
                    try{
                        if (mDocFile.getParentFolderId() != null) {
                            FolderJson P_FolderObj = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                            if (P_FolderObj == null) {
                                containgFolderCapabilities = workspaceInfoJson.getRoomCapabilities().toString();
                            } else {
                                WDFolder pFolder = new WDFolder(P_FolderObj);
                                containgFolderCapabilities = pFolder.getFolderCapabilities().toString();
                            }
                        }else{
                            containgFolderCapabilities = workspaceInfoJson.getRoomCapabilities().toString();
                        }
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                /** SHARE FOLDER **/
                if (actionType == ItemActionType.SHARE_FOLDER) {
                    if (!isFolder) {
                        // Documents need the IMPROVE_SHARE server feature at all.
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.IMPROVE_SHARE) == null) {
                            return false;
                        }
                    }
                    if (isFolder && internetAvailable) {
                        if (isFolder && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null) {
                            return false;
                        } else {
                            WDFolder folder = (WDFolder) mDocFile;
                            // A folder's own capabilities are used when present; otherwise the
                            // workspace's (or the listed folder's) are used. EDIT_PERMISSIONS plus
                            // PERMISSION_WITH_INHERIT server support are both required.
                            String folderCapabilities = folder.getFolderCapabilities() != null ? folder.getFolderCapabilities().toString() : workspaceCapabilities;
                            Object improveShareServerDependency = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);
                            return folderCapabilities.contains("EDIT_PERMISSIONS") && improveShareServerDependency != null;
                        }
                    } else if (internetAvailable) {
                        // Online documents need permissions access and must not be limited to
                        // group-manager permissions alone.
                        if (isPermissionsActionAllowed(isCmis, true, workspaceCapabilities))
                            return !ListPermittedGroupsActivity.IsOnlyGroupManager(mDocFile.getRoom(), mDocFile.getRoom(), mDocFile);
                        else
                            return false;
                    } else {
                        return false;
                    }
                } else
                /** PERMISSIONS **/
                if (actionType == ItemActionType.PERMISSIONS) {
                    return isPermissionsActionAllowed(isCmis , internetAvailable, workspaceCapabilities);
                } else
                /**Send copy**/
                if (actionType == ItemActionType.SENDCOPY) {
                    if (isFolder || !internetAvailable || !mFolderIDsEnabled) {
                        return false;
                    }
                    if (isCmis) {
                        Object transientNewGuid = ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_NEW_GUID);
                        if (transientNewGuid == null) {
                            return false;
                        }
                    }
                    // Here downloadOriginal also needs the organization's POST_DOC_SDS capability,
                    // not just the document permission.
                    boolean downloadOriginal = mDocFile.getPermissionsJson() != null && mDocFile.getPermissionsJson().getDownloadOriginal() && userData.getOrgCapabilities() != null &&
                            userData.getOrgCapabilities().contains(OrgCapabilityType.POST_DOC_SDS);
                    if (isFileInExchange || downloadOriginal) {
                        // Owners need the send ability, received files need downloadOriginal, and
                        // watermarked files are never sent.
                        if (isOwner && !userData.getAbilities().isSendFlavor()) {
                            return false;
                        }
                        if (isReceived && !downloadOriginal) {
                            return false;
                        }
                        return !mDocFile.getPermissionsJson().getWatermark();
                    } else {
                        return false;
                    }
                } else
                /**Rename**/
                if (actionType == ItemActionType.RENAME) {
                    if (!internetAvailable || !mFolderIDsEnabled) {
                        return false;
                    }
                    // Received files and search results are never renamed.
                    if (isReceived || mSearchMode)
                        return false;
                    if (!isFileInExchange) {
                        // Folders need CRU_FOLDERS in their containing folder; documents need
                        // MOVE_DOCS_FOLDERS in the workspace.
                        if (isFolder) {
                            if (!containgFolderCapabilities.contains("CRU_FOLDERS")) {
                                return false;
                            }
                        } else if (!workspaceCapabilities.contains("MOVE_DOCS_FOLDERS")) {
                            return false;
                        }
                    }
                    if (isCmis) {
                        Object transientKeepFavorites = ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_KEEP_FAVORITES);
                        if (transientKeepFavorites == null) {
                            // Without TRANSIENT_KEEP_FAVORITES, CMIS items cannot be renamed from
                            // the offline-only or pending-acknowledgement lists, nor folders from
                            // the recent list.
                            return !(mIsAllOfflineFilesOnly || mIsPendingAckFilesOnly || (mIsRecentFilesOnly && isFolder));
                        }
                    }
                    return true;
                } else
                /**Delete**/
                if (actionType == ItemActionType.DELETE) {
                    if (!internetAvailable || mInFilteredList) {
                        return false;
                    } else {
                        if (!isFileInExchange) {
                            // Outside Exchange, deletion follows DELETE_ALL_DOCS in the workspace
                            // capabilities, and for CMIS folders in the containing folder's as
                            // well.
                            if (!workspaceCapabilities.contains("DELETE_ALL_DOCS")) {
                                return false;
                            }
                            if (isCmis && isFolder && !containgFolderCapabilities.contains("DELETE_ALL_DOCS")) {
                                return false;
                            }
                            return true;
                        }
                        // For Exchange files, the "-1" selection or a search hit without FULL
                        // access is never deletable. Past this point, a search hit always has FULL
                        // access, so only the "-2" selection and search mode fall through to the
                        // owner check; anything else is deletable.
                        if (selectedAllSharedFiles || (mSearchMode && mDocFile.getAccessLevel() != DocumentAccessLevel.FULL)) {
                            return false;
                        } else {
                            if (!selectedAllPrivateFiles && (!mSearchMode || mDocFile.getAccessLevel() != DocumentAccessLevel.FULL)) {
                                return true;
                            } else {
                                return isOwner;
                            }
                        }
                    }
                } else
                /**Hide**/
                if (actionType == ItemActionType.HIDE) {
                    if (!internetAvailable || mInFilteredList) {
                        return false;
                    }
                    // Hiding applies only in the cases where deletion was refused above: Exchange
                    // files in the "-1" selection, or search hits without FULL access.
                    if (isFileInExchange && (selectedAllSharedFiles || (mSearchMode && mDocFile.getAccessLevel() != DocumentAccessLevel.FULL))) {
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) == null) {
                            return true;
                        } else if (mDocFile.getReadConfirmation() != null && mDocFile.getReadConfirmation() && mDocFile.getReadAcknowledged() != null && !mDocFile.getReadAcknowledged()) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else
                /**Clear shared with me**/
                if (actionType == ItemActionType.CLEAR_SHARED_WITH_ME) {
                    if (!internetAvailable)
                        return false;
                    // workspaceActionsAllowed is unboxed here and must not be null.
                    return workspaceActionsAllowed;
                } else
                    if(actionType == ItemActionType.DROPBOX_ACCEPT_INVITATION){
                        if(!internetAvailable)
                            return false;
                        else{
                            return hasDropboxSharedFolderId(mDocFile);
                        }
                    }else /**File activities**/
                    if (actionType == ItemActionType.FILEACTIVITIES) {
                        if (!internetAvailable)
                            return false;
                        if (!isFolder) {
                            // Owners, collaborators on received files, and workspace documents
                            // with TRACK_ALL_DOCS qualify.
                            return isOwner || (isReceived && mDocFile.getCollaboration())
                                    || (!isFileInExchange && workspaceCapabilities.contains("TRACK_ALL_DOCS"));
                        } else
                            return false;
                    } else /**Previous versions**/
                    if (actionType == ItemActionType.PREVIOUS_VERSIONS) {
                        if (!internetAvailable || ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_ROLE_BUILDER) == null) {
                            return false;
                        }
                        if (!isFolder) {
                            // Needs more than one stored version; a null count means no.
                            return (isOwner || (isReceived && mDocFile.getCollaboration())) && mDocFile.getNumOfVersions() != null && mDocFile.getNumOfVersions() > 1;
                        } else {
                            return false;
                        }
                    } else /**Collaboration**/
                    if (actionType == ItemActionType.COLLABORATION) {
                        if (!internetAvailable || ServerDependentValues.getValue(ServerDependentValues.Value.COLLABORATION) == null) {
                            return false;
                        }
                        if (!isFolder && isFileInExchange) {
                            // Only owners of Exchange documents that are not open to anyone.
                            return isOwner && !mDocFile.getOpenToAnyone();
                        } else {
                            return false;
                        }
                    } else /**Upload new version**/
                    if (actionType == ItemActionType.UPLOAD_NEW_VERSION) {
                        if (!internetAvailable)
                            return false;
                        if (!isFolder) {
                            // Non-owners qualify only if the document allows collaboration.
                            return isFileInExchange && (isOwner || mDocFile.getCollaboration());
                        } else {
                            return false;
                        }
                    } else /* MOVE **/
                    if (actionType == ItemActionType.MOVE) {
                        if (!internetAvailable || !mFolderIDsEnabled) {
                            return false;
                        }
                        // Exchange files are never moved. Documents and folders check
                        // MOVE_DOCS_FOLDERS in the workspace and containing folder respectively.
                        if (isFileInExchange) {
                            return false;
                        }
                        if (!isFolder && !workspaceCapabilities.contains("MOVE_DOCS_FOLDERS")) {
                            return false;
                        }
                        if (isFolder && !containgFolderCapabilities.contains("MOVE_DOCS_FOLDERS")) {
                            return false;
                        }
                        if (mSearchMode || mInFilteredList) {
                            return false;
                        }
                        return true;
                    } else
                    if (actionType == ItemActionType.POSSIBLE_LOCK_FILE){
                        if (!internetAvailable)
                            return false;
                        if (!isFolder) {
                            // Locking needs server support and excludes Exchange files and
                            // workspaces with an external identifier.
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.LOCK_FILES) == null
                                    || isFileInExchange
                                    || (workspaceInfoJson != null && workspaceInfoJson.getExternalIdentifier() != null)){
                                return false;
                            }else{
                                // An unset organization setting counts as allowing locks.
                                if (userData.getOrganizationPolicyJson().getAllowLockingDocuments() != null && !userData.getOrganizationPolicyJson().getAllowLockingDocuments()) {
                                    return false;
                                }
                                return workspaceCapabilities.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS.toString());
                            }
                        } else {
                            return false;
                        }
                    } else if (actionType == ItemActionType.DOCU_SIGN){
                        // DOCU_SIGN is never offered, and any action type not tested above falls
                        // through to allowed.
                        return false;
                    } else
                        return true;
            }
            // Items failing the gate above get no action at all.
            return false;
        } else {
            return false;
        }
    }

    /**
     * The item is cast to WDFile before any check, so passing a folder throws ClassCastException.
     */
    private static boolean canEditWithSmartOffice(Account account, final UserDataJson userDetails, FolderOrDocument documentOrFolder,WorkspaceInfoJson workspace, ValnoRoApiManager valnoRoApiManager, ValnoroUtils.ORG_POLICY_TEST_RESULT orgTestPolicyResult) {
        // requires an online editor, a passing org policy, edit rights and no lock held by this account
        if (TextUtils.isEmpty(((WDFile) documentOrFolder).getOnlineEditorUrl()) ||
                orgTestPolicyResult != ValnoroUtils.ORG_POLICY_TEST_RESULT.OK ||
                !DocumentLoader.canEditWithSmartOffice(valnoRoApiManager, userDetails, documentOrFolder, workspace, account) ||
                ValnoroUtils.isLockedBy(documentOrFolder, account, false)) {
            return false;
        }
        return true;
    }

    /**
     * Non-admins are always refused. When isCheckUserEmail is set, the server must also supply
     * PERMISSION_TO_ALL_SUB_ITEMS. After that, EDIT_PERMISSIONS needs PERMISSION_WITH_INHERIT, or
     * GROUP_MANAGER needs GROUP_MANAGERS. Both are substring checks on permissions, which must not
     * be null.
     */
    private static boolean isPermissionsActionAllowed(boolean isCheckUserEmail,boolean isWorkspaceAdmin,String permissions){
        boolean result=false;
        if (!isWorkspaceAdmin) {
            return false;
        }
        String permission = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS);
        if (isCheckUserEmail && permission == null) {
            return false;
        }
        else
        {
            permission = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);
            if(permissions.contains("EDIT_PERMISSIONS")&&permission!=null)
                result=true;

        }
        if (!result)
        {
            permission = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS);
            if(permission!=null&&permissions.contains("GROUP_MANAGER")){
                result=true;
            }
        }


        return result;
    }

    /**
     * Same as the full overload with isHandleEncryptedFiles set to false.
     */
    private static boolean isActionAllowed(Context context,Account account,final UserDataJson userDetails,String workspaceId,List<FolderOrDocument> documentOrFolderList,
                                           AbstractBaseListActivity.ItemActionType actionType,Map<String,WorkspaceInfoJson> workspaces,Map<String,WDFolder> folders){
        return isActionAllowed(context,account,userDetails,workspaceId,documentOrFolderList, actionType, workspaces, folders,false);
    }

    /**
     * Every item must pass, so one refused item refuses the whole selection, and an empty list
     * returns true. A room or folder missing from the maps is passed on as null.
     */
    private static boolean isActionAllowed(Context context,Account account,final UserDataJson userDetails, String workspaceId,List<FolderOrDocument> documentOrFolderList,
                                           AbstractBaseListActivity.ItemActionType actionType,Map<String,WorkspaceInfoJson> workspaces,Map<String,WDFolder> folders,Boolean isHandleEncryptedFiles){
        FolderOrDocument documentOrFolder;
        for (int i=0;i<documentOrFolderList.size();i++){
            documentOrFolder  = documentOrFolderList.get(i);
            // folders are keyed by room and parent folder id
            if(!isActionAllowed(context, account, userDetails, workspaceId, documentOrFolder, actionType, workspaces.get(documentOrFolder.getRoom()), folders.get(documentOrFolder.getRoom()+ "//"+documentOrFolder.getParentFolderId()), isHandleEncryptedFiles))
                return false;
        }
        return true;
    }

	public boolean prepareRowDialog(FolderOrDocument documentOrFolder, Dialog weAreNowAtYourService) {
	    List<FolderOrDocument> selected = new ArrayList<FolderOrDocument>();
	    List<Integer> selectedList = mAdapter.getSelectedItems();
	    FolderOrDocument item;
		// With no multi-selection only the tapped row is acted on. Otherwise the selected rows are
		// used and the tapped row is included only if it is among them.
		if(selectedList.size() == 0)
	        selected.add(documentOrFolder);
		else
			for (int i=0;i<selectedList.size();i++){
				item = (FolderOrDocument)mAdapter.getItem(selectedList.get(i));
				selected.add(item);
			}

		// These per-selection flags are cleared to null before each dialog so values from an
		// earlier dialog are not reused.
		mSave_or_Remove_AllSelected = null;
	     mAdd_or_Remove_FromFavoriteAllSelected = null;
	     mLock_or_Unlock_AllSelectedFiles = null;
	     return prepareRowDialog(mContext, getAccount(), mUserDetails, selected, documentOrFolder, weAreNowAtYourService, this.mContextMenuClickListener, mWorkspace, mFolderMarkedForOffline);
	}

    /**
     * Same as the full overload with the final flag set to false.
     */
    public static boolean prepareRowDialog(Context context, Account account,final UserDataJson userDetails, List<FolderOrDocument> selected, FolderOrDocument documentOrFolder, Dialog weAreNowAtYourService, View.OnClickListener contextMenuClickListener,String mWorkspace,Boolean isParentMarkedForOffline    ) {
        return prepareRowDialog(context, account, userDetails, selected, documentOrFolder, weAreNowAtYourService, contextMenuClickListener, mWorkspace, isParentMarkedForOffline, false);
    }

    /**
     * Prepare for row actions dialog {@link FolderAndDocumentListActivity}.
     *
     * @param fileOrFolder {@link FolderOrDocument} item the user selected.
     * @param fileOptions  {@link Dialog} to act as menu of options for the user to choose from.
     * @return True if at least one action row is visible.
     */
    public static boolean prepareRowDialog(Context context, Account account, UserDataJson userData, List<FolderOrDocument> fileOrFolder, FolderOrDocument selected, Dialog fileOptions,
                                           android.view.View.OnClickListener onClickListener, String mRoomId, Boolean isFavorites, Boolean isSharedWithMe) {
        // findViewById returns null for an id missing from the dialog layout, and the setTag calls
        // below would then throw. The layout must contain every id used here.
        LinearLayout saveOfflineRowButton = (LinearLayout) fileOptions.findViewById(R.id.save_offline_fod_row_menu_button);
        SwitchCompat saveOfflineRowButtonSwitch = (SwitchCompat) fileOptions.findViewById(R.id.save_offline_fod_row_menu_button_switch);
        LinearLayout viewButton = (LinearLayout) fileOptions.findViewById(R.id.view_menu_button);
        LinearLayout commentButton = (LinearLayout) fileOptions.findViewById(R.id.comments_row_menu_button);
        LinearLayout sendCopyRowButton = (LinearLayout) fileOptions.findViewById(R.id.send_copy_fod_row_menu_button);
        LinearLayout addRecipientsRowButton = (LinearLayout) fileOptions.findViewById(R.id.add_recipients_fod_row_menu_button);
        LinearLayout shareButton = (LinearLayout) fileOptions.findViewById(R.id.share_fod_row_menu_button);
        LinearLayout shareLinkRowButton = (LinearLayout) fileOptions.findViewById(R.id.share_link_fod_row_menu_button);
        LinearLayout editSmartOfficeRowButton = (LinearLayout) fileOptions.findViewById(R.id.edit_smartoffice_row_menu_button);
        LinearLayout viewSmartOfficeRowButton = (LinearLayout) fileOptions.findViewById(R.id.view_smartoffice_row_menu_button);
        LinearLayout openWithRowButton = (LinearLayout) fileOptions.findViewById(R.id.open_with_row_menu_button);
        LinearLayout exportGoodTablet = (LinearLayout) fileOptions.findViewById(R.id.export_good_mail_row_menu_button);
        LinearLayout permissionRowButton = (LinearLayout) fileOptions.findViewById(R.id.permissions_fod_row_menu_button);
        LinearLayout renameRowButton = (LinearLayout) fileOptions.findViewById(R.id.rename_fod_row_menu_button);
        LinearLayout deleteRowButton = (LinearLayout) fileOptions.findViewById(R.id.delete_fod_row_menu_button);
        LinearLayout hideRowButton = (LinearLayout) fileOptions.findViewById(R.id.hide_fod_row_menu_button);
        LinearLayout clearSharedWithMeButton = (LinearLayout) fileOptions.findViewById(R.id.clear_shared_with_me_fod_row_menu_button);
        LinearLayout dropboxAcceptInvitationButton = (LinearLayout) fileOptions.findViewById(R.id.dropbox_accept_invitation_fod_row_menu_button);
        LinearLayout moveRowButton = (LinearLayout) fileOptions.findViewById(R.id.move_fod_row_menu_button);
        LinearLayout fileActivityRowButton = (LinearLayout) fileOptions.findViewById(R.id.file_activities_fod_row_menu_button);
        LinearLayout previousVersionRowButton = (LinearLayout) fileOptions.findViewById(R.id.previous_versions_fod_row_menu_button);
        LinearLayout uploadNewVersionRowButton = (LinearLayout) fileOptions.findViewById(R.id.upload_new_version_fod_row_menu_button);
        LinearLayout collaborationRowButton = (LinearLayout) fileOptions.findViewById(R.id.collaboration_fod_row_menu_button);
        LinearLayout recipientsRowButton = (LinearLayout) fileOptions.findViewById(R.id.recipients_fod_row_menu_button);
        LinearLayout sendMessageRowButton = (LinearLayout) fileOptions.findViewById(R.id.send_message_row_menu_button);
        LinearLayout infoButton = (LinearLayout) fileOptions.findViewById(R.id.info_folder_row_menu_button);
        LinearLayout favoritesRowButton = (LinearLayout) fileOptions.findViewById(R.id.favorites_fod_row_menu_button);
        SwitchCompat favoritesRowButtonSwitch = (SwitchCompat) fileOptions.findViewById(R.id.favorites_fod_row_menu_button_switch);
        LinearLayout openContainingFolderButton = (LinearLayout) fileOptions.findViewById(R.id.open_containing_folder_row_menu_button);
        LinearLayout lockButton = (LinearLayout) fileOptions.findViewById(R.id.lock_fod_row_menu_button);
        SwitchCompat lockButtonSwitch = (SwitchCompat) fileOptions.findViewById(R.id.lock_fod_row_menu_button_switch);
        LinearLayout shareFolderButton = (LinearLayout) fileOptions.findViewById(R.id.share_folder_fod_row_menu_button);
        LinearLayout dosSign = (LinearLayout) fileOptions.findViewById(R.id.docusign_fod_row_menu_button);

        // Every row carries the selected item as its tag, so the shared click listener reads the
        // item from the clicked view. In a multi-item selection this is still only `selected`.
        saveOfflineRowButton.setTag(selected);
        sendCopyRowButton.setTag(selected);
        addRecipientsRowButton.setTag(selected);
        viewButton.setTag(selected);
        commentButton.setTag(selected);
        shareButton.setTag(selected);
        shareLinkRowButton.setTag(selected);
        editSmartOfficeRowButton.setTag(selected);
        viewSmartOfficeRowButton.setTag(selected);
        openWithRowButton.setTag(selected);
        exportGoodTablet.setTag(selected);
        permissionRowButton.setTag(selected);
        renameRowButton.setTag(selected);
        infoButton.setTag(selected);
        deleteRowButton.setTag(selected);
        hideRowButton.setTag(selected);
        clearSharedWithMeButton.setTag(selected);
        dropboxAcceptInvitationButton.setTag(selected);
        moveRowButton.setTag(selected);
        fileActivityRowButton.setTag(selected);
        previousVersionRowButton.setTag(selected);
        uploadNewVersionRowButton.setTag(selected);
        collaborationRowButton.setTag(selected);
        recipientsRowButton.setTag(selected);
        sendMessageRowButton.setTag(selected);
        favoritesRowButton.setTag(selected);
        openContainingFolderButton.setTag(selected);
        favoritesRowButtonSwitch.setTag(selected);
        saveOfflineRowButtonSwitch.setTag(selected);
        lockButton.setTag(selected);
        lockButtonSwitch.setTag(selected);
        shareFolderButton.setTag(selected);
        dosSign.setTag(selected);

        saveOfflineRowButton.setOnClickListener(onClickListener);
        sendCopyRowButton.setOnClickListener(onClickListener);
        addRecipientsRowButton.setOnClickListener(onClickListener);
        viewButton.setOnClickListener(onClickListener);
        commentButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        shareLinkRowButton.setOnClickListener(onClickListener);
        editSmartOfficeRowButton.setOnClickListener(onClickListener);
        viewSmartOfficeRowButton.setOnClickListener(onClickListener);
        openWithRowButton.setOnClickListener(onClickListener);
        exportGoodTablet.setOnClickListener(onClickListener);
        permissionRowButton.setOnClickListener(onClickListener);
        renameRowButton.setOnClickListener(onClickListener);
        infoButton.setOnClickListener(onClickListener);
        deleteRowButton.setOnClickListener(onClickListener);
        hideRowButton.setOnClickListener(onClickListener);
        clearSharedWithMeButton.setOnClickListener(onClickListener);
        dropboxAcceptInvitationButton.setOnClickListener(onClickListener);
        moveRowButton.setOnClickListener(onClickListener);
        fileActivityRowButton.setOnClickListener(onClickListener);
        previousVersionRowButton.setOnClickListener(onClickListener);
        uploadNewVersionRowButton.setOnClickListener(onClickListener);
        collaborationRowButton.setOnClickListener(onClickListener);
        recipientsRowButton.setOnClickListener(onClickListener);
        sendMessageRowButton.setOnClickListener(onClickListener);
        favoritesRowButton.setOnClickListener(onClickListener);
        openContainingFolderButton.setOnClickListener(onClickListener);
        lockButton.setOnClickListener(onClickListener);
        shareFolderButton.setOnClickListener(onClickListener);
        dosSign.setOnClickListener(onClickListener);

        // These are per-call caches that isActionAllowed reads. Each room's workspace info and
        // each parent folder is resolved at most once, however many items are selected.
        Map<String, WorkspaceInfoJson> wsInfo = new HashMap<>();
        Map<String, WDFolder> foldersByKey = new HashMap<>();

        //changing the label "View" to "Play" for audio/video files
        if (selected.getContentType() != null && (selected.getContentType().startsWith("audio") || selected.getContentType().startsWith("video"))) {
            TextView viewButtonTxt = (TextView) fileOptions.findViewById(R.id.view_menu_button_txt);
            ImageView viewButtonImg = (ImageView) fileOptions.findViewById(R.id.view_menu_button_img);
            viewButtonTxt.setText(R.string.permission_play);
            viewButtonImg.setImageResource(R.drawable.ic_resume);
        }

        for (FolderOrDocument fileOrFolderItem : fileOrFolder) {
            String roomId = fileOrFolderItem.getRoom();
            // Items with the same room and parent share one cache entry. For example, room "12"
            // with parent 7 gives the key "12//7", and a null parent gives "12//null".
            String folderKey = roomId + "//" + fileOrFolderItem.getParentFolderId();
            if (!wsInfo.containsKey(roomId)) {
                // A room id of "0" gets no workspace lookup and is cached as null. containsKey,
                // not get, guards the lookup, so cached nulls are not fetched again.
                WorkspaceInfoJson workspaceInfoJson = roomId.compareTo("0") == 0 ? null : getWorkspaceInfoFromFod(mRoomId, fileOrFolderItem);
                wsInfo.put(roomId, workspaceInfoJson);
            }
            if (fileOrFolderItem.isFolder()) {
                String favoritesFeature = ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES);
                if (favoritesFeature == null) {
                    // Nothing later sets the favorites row back to visible, so one folder in the
                    // selection without this server value hides it for the whole selection.
                    favoritesRowButton.setVisibility(View.GONE);
                }
            }
            // For a folder item the stored entry is the item itself, filed under its parent's key,
            // and the first item seen for a key wins. A failed or skipped lookup is still stored
            // as null, so it is not retried for the other items in this call.
            if (!foldersByKey.containsKey(folderKey)) {
                WDFolder folder = null;
                if (fileOrFolderItem.isFolder()) {
                    folder = (WDFolder)fileOrFolderItem;
                } else {
                    try {
                        if (fileOrFolderItem.getParentFolderId() != null) {
                            FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient()
                                    .getFolder(fileOrFolderItem.getRoom(), fileOrFolderItem.getParentFolderId().toString());
                            folder = new WDFolder(folderJson);
                        }
                    } catch (Exception ex) {
                        WDLog.getLog().printStackTrace(ex);
                    }
                }
                foldersByKey.put(folderKey, folder);
            }
        }
        //if more than one object is selected
        if (fileOrFolder.size() > 1) {
            viewButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            editSmartOfficeRowButton.setVisibility(View.GONE);
            viewSmartOfficeRowButton.setVisibility(View.GONE);
            openWithRowButton.setVisibility(View.GONE);
            permissionRowButton.setVisibility(View.GONE);
            renameRowButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            sendMessageRowButton.setVisibility(View.GONE);
            openContainingFolderButton.setVisibility(View.GONE);
            fileActivityRowButton.setVisibility(View.GONE);
            previousVersionRowButton.setVisibility(View.GONE);
            uploadNewVersionRowButton.setVisibility(View.GONE);
            collaborationRowButton.setVisibility(View.GONE);
            recipientsRowButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            shareFolderButton.setVisibility(View.GONE);
            TextView fileOrFolderNameTextView = (TextView) fileOptions.findViewById(R.id.file_or_folder_line_txt);
            fileOrFolderNameTextView.setText(R.string.actions);
            fileOptions.findViewById(R.id.ivFileIcon).setVisibility(View.GONE);
        } else {
            TextView fileOrFolderNameTextView = (TextView) fileOptions.findViewById(R.id.file_or_folder_line_txt);
            fileOrFolderNameTextView.setText(fileOrFolder.get(0).getName());
            ImageView fileThumbImageView = (ImageView) fileOptions.findViewById(R.id.ivFileIcon);
            LinearLayout imageViewPh = (LinearLayout) fileOptions.findViewById(R.id.icon_ph);
            if (fileOrFolder.get(0).isFolder()) {
                imageViewPh.setVisibility(View.VISIBLE);
                fileThumbImageView.setVisibility(View.GONE);
                // This converts 6dp to pixels, rounding half up by adding 0.5 before truncating.
                // For example, density 2.75 gives 16.5 + 0.5 = 17 px.
                int dp = (int) (context.getResources().getDisplayMetrics().density * 6.0f + 0.5f);
                fileOrFolderNameTextView.setPadding(0, dp, 0, 0);
                String folderRole = ((WDFolder) fileOrFolder.get(0)).getFolderRole();
                // A null inherited-permissions flag counts as not local. Only an explicit false
                // makes isLocal true.
                boolean isLocal = fileOrFolder.get(0).getIsPermsInherited() != null ? !fileOrFolder.get(0).getIsPermsInherited() : false;
                // The room id passed prefers mRoomId and falls back to the item's own room.
                ValnoroUtils.SetFolderIconResource(context, imageViewPh, isLocal, folderRole, ((WDFolder) fileOrFolder.get(0)).getFolderCapabilities(), false,
                        mRoomId == null ? fileOrFolder.get(0).getRoom() : mRoomId, IManageUtil.isSharedWithMeFolder(selected.getGuid()), hasDropboxSharedFolderId(selected));

            } else {
                fileThumbImageView.setImageResource(ValnoroUtils.getIconResourceIDFromContentType
                        (context, fileOrFolder.get(0).getFilename(), fileOrFolder.get(0).getContentType(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
                TextView shareFolderText = (TextView) fileOptions.findViewById(R.id.share_folder_fod_row_menu_button_txt);
                shareFolderText.setText(context.getString(R.string.share_document_menu_title));
                // The lock switch gets a listener only when this activity hosts the dialog. Under
                // other hosts, toggling it does nothing here.
                if (context instanceof FolderAndDocumentListActivity) {
                    // The lock switch is checked before its listener is attached, so restoring the
                    // state does not call lockFile.
                    lockButtonSwitch.setChecked(ValnoroUtils.isLockedBy(selected, account, null));
                    lockButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Locking disables the favourites and offline switches first, so a
                            // second toggle cannot start while the lock runs.
                            ValnoroUtils.showDisabledSwitchWithColor(favoritesRowButtonSwitch, context);
                            ValnoroUtils.showDisabledSwitchWithColor(saveOfflineRowButtonSwitch, context);
                            ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                            ((FolderAndDocumentListActivity) context).lockFile(buttonView.isChecked());
                        }
                    });
                }
            }
            // These permission checks run only for a single selection. Move, export, delete, hide,
            // favourites, offline and send are checked below for any selection size.
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.VIEW, wsInfo, foldersByKey)) {
                viewButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.COMMENTS, wsInfo, foldersByKey)) {
                commentButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SHARE_ANNOTATIONS, wsInfo, foldersByKey)) {
                shareButton.setVisibility(View.GONE);
            }
            // Edit is also hidden when the Good policy blocks copying out of the app, whatever the
            // permissions allow.
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.EDITSMARTOFFICE, wsInfo, foldersByKey) || GDUtils.isGoodBlockCopyFromApp(context)) {
                editSmartOfficeRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.VIEWSMARTOFFICE, wsInfo, foldersByKey)) {
                viewSmartOfficeRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.OPENWITH, wsInfo, foldersByKey)) {
                openWithRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.PERMISSIONS, wsInfo, foldersByKey)) {
                permissionRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.RENAME, wsInfo, foldersByKey)) {
                renameRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.INFO, wsInfo, foldersByKey)) {
                infoButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SENDMESSAGE, wsInfo, foldersByKey)) {
                sendMessageRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.FILEACTIVITIES, wsInfo, foldersByKey)) {
                fileActivityRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.PREVIOUS_VERSIONS, wsInfo, foldersByKey)) {
                previousVersionRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.UPLOAD_NEW_VERSION, wsInfo, foldersByKey)) {
                uploadNewVersionRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.RECIPIENTS, wsInfo, foldersByKey)) {
                recipientsRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SHARELINK, wsInfo, foldersByKey)) {
                shareLinkRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.OPEN_CONTAINING_FOLDER, wsInfo, foldersByKey)) {
                openContainingFolderButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SHARE_FOLDER, wsInfo, foldersByKey)) {
                shareFolderButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.COLLABORATION, wsInfo, foldersByKey)) {
                collaborationRowButton.setVisibility(View.GONE);
            } else {
                // The label and the lock icon follow the item's current collaboration flag.
                TextView collaborationRowText = (TextView) fileOptions.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                ImageView collaborationRowImg = (ImageView) fileOptions.findViewById(R.id.collaboration_fod_row_menu_button_img);
                if (selected.getCollaboration()) {
                    collaborationRowText.setText(context.getString(R.string.collaboration_block_upload));
                    collaborationRowImg.setImageResource(R.drawable.wd_ic_lock_black_24dp);
                } else {
                    collaborationRowText.setText(context.getString(R.string.collaboration_allow_upload));
                    collaborationRowImg.setImageResource(R.drawable.wd_ic_lock_open_black_24dp);
                }
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.POSSIBLE_LOCK_FILE, wsInfo, foldersByKey)) {
                lockButton.setVisibility(View.GONE);
            } else if (ValnoroUtils.isLockedBy(selected, account, false)) {
                lockButtonSwitch.setText(context.getString(R.string.lock_file_by_other, ((WDFile) selected).getLockingUserAddress()));
                try {
                    WorkspaceInfoJson workspaceInfo = getWorkspaceInfoFromFod(mRoomId, selected);
                    FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(selected.getRoom(), selected.getParentFolderId().toString());
                    boolean enable;
                    if (folderJson != null) {
                        enable = "ADMINS".equals(folderJson.getFolderRole());
                    } else {
                        enable = workspaceInfo.getAccessLevel() == RoomAccessLevel.ADMIN;
                    }
                    lockButtonSwitch.setEnabled(enable);
                    lockButtonSwitch.setClickable(enable);
                } catch (ValnoroSDKException ex) {
                    WDLog.getLog().printStackTrace(ex);
                }
            }
            boolean isOnlyGroupManager = false;
            try {
                // Any failure here is logged and leaves the permissions label unchanged.
                isOnlyGroupManager = ListPermittedGroupsActivity.IsOnlyGroupManager(selected.getRoom(), selected.getRoom(), fileOrFolder.get(0));
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }
            if (isOnlyGroupManager) {
                TextView permissionRowText = (TextView) fileOptions.findViewById(R.id.permissions_fod_row_menu_button_txt);
                permissionRowText.setText(R.string.manage_groups);
            }
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.MOVE, wsInfo, foldersByKey)) {
            moveRowButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.EXPORT_GOOD_MAIL, wsInfo, foldersByKey)) {
            exportGoodTablet.setVisibility(View.GONE);
        }

        boolean showOnlyFavoriteFiles = isFavoriteFilesOnly(mRoomId);
        // Java binds && tighter than ||, so the offline row hides in two cases. One is when
        // favourites-only is off and isFavorites is TRUE. The other is when favourites-only is on
        // or isFavorites is null, and checkFolderMarkedForOffline holds. For example,
        // showOnlyFavoriteFiles false with isFavorites TRUE hides the row whatever the offline
        // marking is.
        if (showOnlyFavoriteFiles == false && Boolean.TRUE.equals(isFavorites) ||
                (showOnlyFavoriteFiles == true || isFavorites == null) && checkFolderMarkedForOffline(mRoomId, null, selected)) {
            saveOfflineRowButtonSwitch.setVisibility(View.GONE);
            saveOfflineRowButton.setVisibility(View.GONE);
        } else if (isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.POSSIBLESAVEOFFLINE, wsInfo, foldersByKey)) {
            saveOfflineRowButton.setVisibility(View.VISIBLE);
            List<FolderOrDocument> offlineCheckList = fileOrFolder;
            // Only on HomePageActivity with a single file is the item re-read from the cache-only
            // client for the REMOVEOFFLINE check. The list is replaced only when cached document
            // JSON exists, and on an SDK error the original list is used.
            if (context instanceof HomePageActivity && fileOrFolder.size() == 1 && fileOrFolder.get(0) instanceof WDFile) {
                try {
                    WDFile wdFile = new WDFile(ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentInfo(fileOrFolder.get(0).getGuid()));
                    if ((wdFile).getDocumentJson() != null) {
                        offlineCheckList = new ArrayList<>();
                        offlineCheckList.add(wdFile);
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            // The state is set before the listener is attached, so the initial setChecked does not
            // start a save or a removal.
            saveOfflineRowButtonSwitch.setChecked(isActionAllowed(context, account, userData, mRoomId, offlineCheckList, ItemActionType.REMOVEOFFLINE, wsInfo, foldersByKey));
            saveOfflineRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (context instanceof FolderAndDocumentListActivity) {
                        ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                    }
                    favoritesRowButtonSwitch.setEnabled(false);
                    lockButtonSwitch.setEnabled(false);
                    // After the first toggle the switch swallows every touch by returning true,
                    // and the other two switches are disabled. This allows only one save or remove
                    // per dialog.
                    saveOfflineRowButtonSwitch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    if (buttonView.isChecked()) {
                        // Handler() posts to the looper of the thread running this listener. The
                        // dialog is dismissed and the save started 1000 ms after the switch turns
                        // on.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fileOptions != null) {
                                    fileOptions.dismiss();
                                }
                                if (context instanceof FolderAndDocumentListActivity) {
                                    // mDontShowWifiDialog applies once. It is cleared before this
                                    // save runs, so the next save goes through the Wi-Fi prompt
                                    // path again.
                                    if (((AbstractBaseListActivity) context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity) context).mDontShowWifiDialog = false;
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null, false);
                                    } else {
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null);
                                    }
                                } else if (context instanceof HomePageActivity) {
                                    if (((AbstractBaseListActivity) context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity) context).mDontShowWifiDialog = false;
                                        ((HomePageActivity) context).handleSaveOperation(selected, true, false);
                                    } else {
                                        ((HomePageActivity) context).handleSaveOperationWiFiDialogIfNeeded(selected, true);
                                    }
                                } else if (context instanceof SharedWithMeListActivity) {
                                    if (((AbstractBaseListActivity) context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity) context).mDontShowWifiDialog = false;
                                        ((SharedWithMeListActivity) context).handleSaveOperation(selected, true, false);
                                    } else {
                                        ((SharedWithMeListActivity) context).handleSaveOperationWiFiDialogIfNeeded(selected, true);
                                    }
                                }
                            }
                        }, 1000);
                    } else {
                        // Turning the switch off removes the item straight away with no delay. In
                        // this activity the dialog is not dismissed here, while the other hosts
                        // dismiss it first.
                        if (context instanceof FolderAndDocumentListActivity) {
                            ((FolderAndDocumentListActivity) context).handleRemoveItemFromOffline(null);
                        } else if (context instanceof HomePageActivity) {
                            if (fileOptions != null) {
                                fileOptions.dismiss();
                            }
                            ((HomePageActivity) context).handleSaveOperation(selected, false, false);
                        } else if (context instanceof SharedWithMeListActivity) {
                            if (fileOptions != null) {
                                fileOptions.dismiss();
                            }
                            ((SharedWithMeListActivity) context).handleSaveOperation(selected, false, false);
                        }
                    }
                }
            });
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.DELETE, wsInfo, foldersByKey)) {
            deleteRowButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.HIDE, wsInfo, foldersByKey)) {
            hideRowButton.setVisibility(View.GONE);
        }

        // Clear-shared-with-me and Dropbox-invitation checks also take isSharedWithMe, unlike the
        // other actions.
        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.CLEAR_SHARED_WITH_ME, wsInfo, foldersByKey, isSharedWithMe)) {
            clearSharedWithMeButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.DROPBOX_ACCEPT_INVITATION, wsInfo, foldersByKey, isSharedWithMe)) {
            dropboxAcceptInvitationButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.POSSIBLEADDFAVORITES, wsInfo, foldersByKey)) {
            favoritesRowButton.setVisibility(View.GONE);
        }

        // As with the offline switch, the checked state is set before the listener is attached so
        // that opening the dialog does not toggle favourites.
        favoritesRowButtonSwitch.setChecked(isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.REMOVEFAVORITES, wsInfo, foldersByKey));
        favoritesRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Toggling favourites disables the other two switches. Only the HomePageActivity
                // and SharedWithMeListActivity paths dismiss the dialog.
                saveOfflineRowButtonSwitch.setEnabled(false);
                lockButtonSwitch.setEnabled(false);
                if (context instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                    ((FolderAndDocumentListActivity) context).addToFavorites(buttonView.isChecked());
                } else if (context instanceof HomePageActivity) {
                    ((HomePageActivity) context).addToFavorites(selected, buttonView.isChecked());
                    fileOptions.dismiss();
                } else if (context instanceof SharedWithMeListActivity) {
                    ((SharedWithMeListActivity) context).addToFavorites(selected, buttonView.isChecked());
                    fileOptions.dismiss();
                }
            }
        });
        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.DOCU_SIGN, wsInfo, foldersByKey)) {
            dosSign.setVisibility(View.GONE);
        }

        String feature = ServerDependentValues.getValue(ServerDependentValues.Value.SEND_MULTIPLE_FILES);
        boolean hasMultipleFilesSendFeature = (feature != null);
        // Sending several items needs the server value SEND_MULTIPLE_FILES. Without it, both send
        // rows hide for a multi-item selection.
        if (hasMultipleFilesSendFeature == false && fileOrFolder.size() > 1) {
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        } else if (isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SENDCOPY, wsInfo, foldersByKey)) {
            boolean allInExchange = true;
            for (int i = 0; i < fileOrFolder.size(); ++i) {
                if (!isFileOwnerInExchange(account, fileOrFolder.get(i))) {
                    allInExchange = false;
                    break;
                }
            }
            // Add-recipients needs exactly one item whose owner is in Exchange. A larger selection
            // hides it even when every owner qualifies.
            if (fileOrFolder.size() > 1) {
                allInExchange = false;
            }
            if (!allInExchange) {
                addRecipientsRowButton.setVisibility(View.GONE);

            }
        } else {
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        }

        // This counts only some rows. View, comments, permissions, send-message, favorites,
        // open-containing-folder and share-folder are left out, so a dialog where only those show
        // returns false.
        return saveOfflineRowButton.getVisibility() == View.VISIBLE ||
                sendCopyRowButton.getVisibility() == View.VISIBLE ||
                addRecipientsRowButton.getVisibility() == View.VISIBLE ||
                shareButton.getVisibility() == View.VISIBLE ||
                shareLinkRowButton.getVisibility() == View.VISIBLE ||
                editSmartOfficeRowButton.getVisibility() == View.VISIBLE ||
                viewSmartOfficeRowButton.getVisibility() == View.VISIBLE ||
                openWithRowButton.getVisibility() == View.VISIBLE ||
                exportGoodTablet.getVisibility() == View.VISIBLE ||
                renameRowButton.getVisibility() == View.VISIBLE ||
                deleteRowButton.getVisibility() == View.VISIBLE ||
                hideRowButton.getVisibility() == View.VISIBLE ||
                clearSharedWithMeButton.getVisibility() == View.VISIBLE ||
                dropboxAcceptInvitationButton.getVisibility() == View.VISIBLE ||
                moveRowButton.getVisibility() == View.VISIBLE ||
                fileActivityRowButton.getVisibility() == View.VISIBLE ||
                previousVersionRowButton.getVisibility() == View.VISIBLE ||
                uploadNewVersionRowButton.getVisibility() == View.VISIBLE ||
                collaborationRowButton.getVisibility() == View.VISIBLE ||
                recipientsRowButton.getVisibility() == View.VISIBLE ||
                infoButton.getVisibility() == View.VISIBLE ||
                lockButton.getVisibility() == View.VISIBLE ||
                dosSign.getVisibility() == View.VISIBLE;
    }

    /**
     * Resolves which items a row-menu action works on. The clicked row's tag is kept as the single
     * item. If nothing is multi-selected, the clicked item is the whole target. Otherwise every
     * selected item is the target, whether or not the clicked row is among them.
     */
    private void initOnClick(View v) {
        mSelFolderOrDoc = (FolderOrDocument) v.getTag();
        mSellectedFoldersOrDocs = new ArrayList<>();
        if (mAdapter.getSelectedItems().size() == 0) {
            mSellectedFoldersOrDocs.add(mSelFolderOrDoc);
        } else {
            for (int i = 0; i < mAdapter.getSelectedItems().size(); i++) {
                // The adapter's selection holds list positions, so each position is turned back
                // into its item here.
                FolderOrDocument tmpFodJson = (FolderOrDocument) mAdapter.getItem(mAdapter.getSelectedItems().get(i));
                mSellectedFoldersOrDocs.add(tmpFodJson);
            }
        }
        // Clearing must come after the copy above, because the selection positions are read from
        // the adapter.
        cleareSelectionAndRefreshList();
    }

    /**
     * Shared handler for row-menu actions from any list activity. Cases guarded by instanceof do
     * nothing unless the caller is this activity, because they need its instance state.
     * listFileActivityJson is the multi-item target and dataJson is the single item.
     */
    public static void fodContextMenuOnClick(AbstractBaseListActivity activity, Account account, int menuId,
                                             String workspace, String title, WorkspaceInfoJson workspaceInfo,
                                             List<FolderOrDocument> listFileActivityJson, FolderOrDocument dataJson,
                                             boolean enable, UserDataJson userDetails, boolean pathFromFolder) {

        switch (menuId) {
            case R.id.info_folder_row_menu_button:
                // Start the info activity
                startInfoActivity(activity, account, workspace, dataJson);
                break;
            case R.id.upload_new_version_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    // The action runs through the activity's permission flow, with this request
                    // code identifying it when the result arrives.
                    activity.checkPermissionAndPerformAction(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            UPLOAD_NEW_VERSION_ACTION);
                }
                break;
            case R.id.share_fod_row_menu_button:
                startComposer(activity, account, userDetails, ComposerActivity.ComposerMode.SHARE_MODE,
                        false, workspace, workspaceInfo, listFileActivityJson, dataJson);
                break;
            case R.id.share_link_fod_row_menu_button:
                // Collects one link per item. The links are joined by a blank line, so two items
                // give "url1\r\n\r\nurl2", and a single item gives just its link with no
                // separator.
                String res = "";
                for (int i = 0; i < listFileActivityJson.size(); i++) {
                    FolderOrDocument fodJson = listFileActivityJson.get(i);
                    String tempUrl = fodJson.getViewerUrl();
                    // The viewer URL is preferred and the plain URL is the fallback. For folders
                    // both are replaced below by a link built from the server URL.
                    if (StringUtils.isEmpty(tempUrl)) {
                        tempUrl = fodJson.getUrl();
                    }
                    if (fodJson.isFolder()) {
                        // In search results each item keeps its own room. Otherwise the current
                        // workspace is used for every item.
                        String room = workspace == Constants.SEARCH_REQUEST ? fodJson.getRoom() : workspace;
                        if (ValnoroSdkCmis.isWorkspaceCmis(room)) {
                            WDFolder folder = (WDFolder) fodJson;
                            String path;
                            String preSlash = "/ngdox/transient/workspace";
                            // Folders whose external repository is neither CMIS nor
                            // GEMS_SHAREPOINT get a transient or iManage link. The others rebuild
                            // the path from the CMIS folder with the workspace prefix swapped for
                            // the room.
                            if (folder.getFolderJson().getExternalIdentifier().getExternalRepository() != ExternalRepositoryShowValue.CMIS &&
                                    folder.getFolderJson().getExternalIdentifier().getExternalRepository() != ExternalRepositoryShowValue.GEMS_SHAREPOINT) {
                                // URLEncoder turns spaces into '+', which is swapped for %20 so
                                // the path works inside a URL. The leading slash of the CMIS
                                // folder is dropped before encoding, and one is added back by the
                                // concatenation.
                                try {
                                    // iman workspaces
                                    if (IManageUtil.isImanage(fodJson.getRoom()))
                                        path = "/" + ValnoroSdkCmis.getWorkspaceCmisGuid(fodJson.getRoom()) + "/" + ValnoroSdkCmis.
                                                getPathFromGuid(fodJson.getGuid()).replace("+", "%20");
                                        // cmis or iman external repository
                                    else
                                        path = "/" + fodJson.getRoom() + "/" + URLEncoder.encode(fodJson.getCmisFolder().substring(1), "utf-8").
                                                replace("+", "%20");
                                } catch (UnsupportedEncodingException e) {
                                    // "utf-8" is a charset every Java runtime must support, so
                                    // this branch is not expected to run.
                                    WDLog.getLog().printStackTrace(e);
                                    path = null;
                                }
                                // iManage rooms use their own link prefix. Every other room keeps
                                // the transient prefix.
                                if (IManageUtil.isImanage(fodJson.getRoom()))
                                    preSlash = "/ngdox/iManage/workspace";

                                // Links start from the last server URL stored in preferences. If
                                // none is stored, the link starts directly with the path.
                                tempUrl = ValnoroSDKUtils.getSharedPreferences(activity).getString("last_used_server_url", "") +
                                        preSlash + path;
                            } else {
                                // The workspace's CMIS path prefix is replaced by "/" plus the
                                // room, and a trailing slash is added. For example, if the CMIS
                                // path is "/ws" and the room is "R", "/ws/A" becomes "/R/A/".
                                String wdPath = fodJson.getCmisFolder().replace(ValnoroSdkCmis.getWorkspaceCmisPath(room), "/" + fodJson.getRoom()) + "/";
                                tempUrl = ValnoroSDKUtils.getSharedPreferences(activity).getString("last_used_server_url", "") +
                                        "/ngdox/transient/workspace" + wdPath;
                            }
                        } else {
                            String wdPath = fodJson.getFullPath();
                            // With pathFromFolder the full path is taken from the folder JSON
                            // instead of from the item.
                            if (pathFromFolder) {
                                wdPath = ((WDFolder) fodJson).getFolderJson().getFullPath();
                            }
                            // An empty path becomes "/". A single leading slash is stripped only
                            // when more follows, so "/Docs" becomes "Docs" and "/" stays "/".
                            if (wdPath.isEmpty())
                                wdPath = "/";
                            else if (wdPath.length() > 1 && wdPath.startsWith("/"))
                                wdPath = wdPath.substring(1);
                            // The whole path is encoded as one segment, so inner slashes become
                            // %2F. "A/B C" encodes to "A%2FB%20C".
                            String path = URLEncoder.encode(wdPath).replace("+", "%20");
                            tempUrl = ValnoroSDKUtils.getSharedPreferences(activity).getString("last_used_server_url", "") +
                                    "/ngdox/workspaces/" + room + "/" + path + "/";
                        }
                    }
                    res = !res.isEmpty() ? res + "\r\n\r\n" + tempUrl : tempUrl;
                }
                activity.openShareLink(res);
                break;
            case R.id.add_recipients_fod_row_menu_button:
                startComposer(activity, account, userDetails, ComposerActivity.ComposerMode.SEND_MODE,
                        true, workspace, workspaceInfo, listFileActivityJson, dataJson);
                break;
            case R.id.send_copy_fod_row_menu_button:
                startComposer(activity, account, userDetails, ComposerActivity.ComposerMode.SEND_MODE,
                        false, workspace, workspaceInfo, listFileActivityJson, dataJson);
                break;
            case R.id.recipients_fod_row_menu_button:
                // Start the ListPermittedEntities activity

                Intent recipientsIntent = new Intent(activity, ListPermittedEntitiesActivity.class);
                // Store the document and account to pass to the activity
                recipientsIntent.putExtra("document_details", dataJson);
                recipientsIntent.putExtra("account", account);
                // userDetails must be non-null here, since its abilities are read.
                recipientsIntent.putExtra(ListPermittedEntitiesActivity.PROTECT_IMAGES,userDetails.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments());
                activity.startActivity(recipientsIntent);
                break;
            case R.id.permissions_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).startFodPermissionsActivity(account, userDetails);
                }
                break;
            case R.id.share_folder_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    startShareWorkspaceWithRolesTask(activity, getWorkspaceInfoFromFod(workspace, dataJson), dataJson, userDetails, account);
                }
                break;
            case R.id.collaboration_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).startEditCollaborationTask(dataJson.getGuid(), enable);
                }
                break;
            case R.id.comments_row_menu_button:
                // Start the comments activity
                updateDocumentInfoAndShowComments(activity, userDetails, account, workspace, title, dataJson,null,null, null);
                break;
            case R.id.send_message_row_menu_button:
                Intent sendMessageIntent = new Intent(activity, SendMessageActivity.class);
                // Store the workspace and document items to pass to the activity
                sendMessageIntent.putExtra("workspace", dataJson.getRoom());
                sendMessageIntent.putExtra("document_details", dataJson);
                activity.startActivity(sendMessageIntent);
                break;
            case R.id.view_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleViewOrDownloadDocument(dataJson, null, userDetails);
                }
                break;
            case R.id.open_with_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    activity.checkPermissionAndPerformAction(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            OPEN_WITH_ACTION);
                }
                break;
            case R.id.move_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleMoveOperation(listFileActivityJson);
                }
                // The multi-selection bar is hidden for every caller, not only this activity.
                activity.showMultiSelectionActionBar(false, 0);
                break;
            case R.id.delete_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleDeleteAndHideOperation(false);
                }
                break;
            case R.id.export_good_mail_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    activity.checkPermissionAndPerformAction(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            EXPORT_GOOD_MAIL);
                }
                break;
            case R.id.hide_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleDeleteAndHideOperation(true);
                }
                break;
            case R.id.previous_versions_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    // dataJson must be a WDFile for this cast.
                    VersionHistoryDialog dialog = new VersionHistoryDialog((FolderAndDocumentListActivity) activity, (WDFile) dataJson, account);
                    dialog.show();
                }
                break;
            case R.id.file_activities_fod_row_menu_button:
                Intent activitiesIntent = new Intent(activity, FileActivitiesActivity.class);
                activitiesIntent.putExtra("document-name", dataJson.getName());
                activitiesIntent.putExtra("workspace", dataJson.getRoom());
                activitiesIntent.putExtra("guid", dataJson.getGuid());
                activitiesIntent.putExtra("account", account);
                activity.startActivity(activitiesIntent);
                break;
            case R.id.edit_smartoffice_row_menu_button:

                // Declared final because the dialog's Edit listener captures it.
                final Intent officeIntent = new Intent(activity, OfficeOnlineActivity.class);
                officeIntent.putExtra("doc4edit", dataJson);

                // The restriction dialog appears only when data transfer is restricted, a data
                // network is up, and the document is not in the cache. Cached documents open
                // straight away.
                if (ValnoroUtils.shouldRestrictInternetDataTransfer(activity) &&
                        NetworkHelper.isDataNetworkAvailable(activity) &&
                        dataJson.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {

                    // device connected to mobile and data should be restricted. Show wifi restriction dialog
                    final String dialogTitle = activity.getString(R.string.no_wifi_dialog_title);
                    final boolean showOsSettingsWarning = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(activity);
                    final String message = activity.getString(showOsSettingsWarning ?
                            R.string.no_wifi_view_action_dialog_os_text :
                            R.string.no_wifi_view_action_dialog_text);

                    // The Cancel listener is empty, so the button only dismisses the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setMessage(message).setTitle(dialogTitle)
                            .setCancelable(false)
                            .setNegativeButton(activity.getResources().
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create();
                    // When the OS settings restrict background data, only Cancel is offered.
                    // Otherwise an Edit button opens the editor anyway.
                    if (!showOsSettingsWarning) {
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                activity.getResources().getString(R.string.edit),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.startActivityForResult(officeIntent, OFFICE_ONLINE);
                                    }
                                });
                    }
                    // Not cancelable, so the back key or an outside touch cannot dismiss it
                    // without choosing a button.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                } else {
                    activity.startActivityForResult(officeIntent, OFFICE_ONLINE);
                }
                break;
            case R.id.docusign_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleDocuSign();
                }
                break;
            case R.id.open_containing_folder_row_menu_button:
                openContainingFolder(activity, userDetails, workspace, dataJson);
                break;
            case R.id.dropbox_accept_invitation_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).dropboxAcceptInvitation(dataJson);
                }
                break;
        }
    }


    private void startEditCollaborationTask(String _guid, boolean _documentHasCollaboration) {
        EditCollaborationTask task = new EditCollaborationTask(_guid, _documentHasCollaboration);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void startShareWorkspaceWithRolesTask(AppCompatActivity activity, WorkspaceInfoJson wksInfoJsonToShare, FolderOrDocument dataJson, UserDataJson userDetails, Account account) {
        ShareWorkspaceWithRolesTask task = new ShareWorkspaceWithRolesTask(wksInfoJsonToShare, dataJson, userDetails, activity, account);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void openContainingFolder(FolderOrDocument _selectedFod) {
        openContainingFolder(this, this.mUserDetails, this.mWorkspace, _selectedFod);
    }

    public static void openContainingFolder(AbstractBaseListActivity activity, UserDataJson userDetails, String workspace, FolderOrDocument _selectedFod) {
        // Items in room "0", or in folder "/", open a room-level list instead of a parent folder.
        if (_selectedFod.getRoom().compareTo("0") == 0 || (_selectedFod.getFolder() != null && _selectedFod.getFolder().compareTo("/") == 0)) {
            //Check If File send or received send to sent file, receive to inbox
            String name;
            String room = _selectedFod.getRoom();
            String capabilities = null;
            // Room "0" with FULL access opens sent items as room "-2". Room "0" with any other
            // access opens the inbox as "-1". Any other room opens that workspace, using its own
            // capabilities.
            if (room.compareTo("0") == 0 && _selectedFod.getAccessLevel() == DocumentAccessLevel.FULL) {
                name = activity.getString(R.string.sent_items);
                room = "-2";
                capabilities = "";
            } else if (room.compareTo("0") != 0) {
                WorkspaceInfoJson rs = getWorkspaceInfoFromFod(workspace, _selectedFod);
                // If the workspace cannot be resolved, nothing is opened.
                if (rs == null) {
                    return;
                }
                if (rs.getRoomCapabilities() != null)
                    capabilities = rs.getRoomCapabilities().toString();
                name = rs.getName();
            } else {
                name = activity.getString(R.string.inbox);
                room = "-1";
                capabilities = "";
            }
            startActivity(activity, room, null, null,
                    name, null, null, userDetails, false, false, capabilities);
        } else {
            try {
                if (ValnoroSdkCmis.isDocumentCmis(_selectedFod.getGuid()) && !IManageUtil.isImanage(_selectedFod.getRoom())) {
                    String path = _selectedFod.getCmisFolder();
                    // upFolder is the CMIS path minus its last segment, so "/ws/A/doc" gives
                    // "/ws/A".
                    int location = _selectedFod.getCmisFolder().lastIndexOf("/");
                    String upFolder = path.substring(0, location);

                    //is SharePoint Online external repo
                    boolean isImanageExrnal = false;
                    if (!_selectedFod.isFolder()) {
                        if (((WDFile) _selectedFod).getDocumentJson().getExternalRepositoryData().getExternalIdentifier()
                                .getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE) {
                            isImanageExrnal = true;
                        }
                    }
                    String newName;
                    // Without the GEMS_SHAREPOINT_ONLINE flag, a parent with exactly one slash
                    // (for example "/ws") counts as the root. With the flag, a parent with no
                    // slash at all does.
                    if ((!isImanageExrnal && upFolder.lastIndexOf("/") == upFolder.indexOf("/")) ||
                            (isImanageExrnal && upFolder.lastIndexOf("/") == -1)) {
                        // the cmis doc is in workspace root folder - so we open workspace
                        WorkspaceInfoJson workspaceInfo = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(_selectedFod.getRoom()));
                        // The cache is tried first. The synced client is used only when a data
                        // network is available.
                        if (workspaceInfo == null && NetworkHelper.isDataNetworkAvailable(activity)) {
                            workspaceInfo = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(_selectedFod.getRoom()));
                        }
                        startActivity(activity, _selectedFod.getRoom(), null, null,
                                workspaceInfo.getName(), "", null, userDetails, false, false, workspaceInfo.getRoomCapabilities().toString(), null, null);

                    } else {
                        GetFolderInfoJson input = new GetFolderInfoJson();
                        input.setPath(upFolder);
                        // Integer.valueOf throws on a non-numeric id. The outer catch logs it and
                        // nothing opens.
                        input.setRoomId(Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(_selectedFod.getRoom())));
                        FolderJson wfjson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolderInfo(input);
                        // Unlike the workspace lookup above, the folder lookup has no network
                        // fallback. If the folder is not cached, nothing opens.
                        if (wfjson == null) {
                            return;
                        }
                        WDFolder wd = new WDFolder(wfjson);
                        newName = wfjson.getName();

                        startActivity(activity, _selectedFod.getRoom(), _selectedFod.getParentFolderId().toString(), null,
                                newName, "", null, userDetails, false, false, wfjson.getFolderCapabilities().toString(),
                                wd.getCmisFolder(), wd.getGuid());
                    }

                } else {
                    // The parent folder is looked up in the cache by id first. iManage rooms then
                    // retry with the item's folder field parsed as an integer, and after that
                    // query the synced client by the document's parentItemId.
                    FolderJson temp = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(_selectedFod.getRoom(), _selectedFod.getParentFolderId().toString());
                    if (temp == null && IManageUtil.isImanage(_selectedFod.getRoom())) {
                        // search in external repository iman cache.
                        Integer externalId = Util.getIntegerFromString(_selectedFod.getFolder());
                        FolderJson tempIman = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(_selectedFod.getRoom(), externalId.toString());
                        if (tempIman != null) {
                            temp = tempIman;
                        } else {
                            // if folder is null search by item id
                            GetFolderInfoJson helperJson = new GetFolderInfoJson();
                            helperJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(_selectedFod.getRoom()));
                            // This path assumes the item is a WDFile whose map contains
                            // "parentItemId".
                            helperJson.setPath(((WDFile) _selectedFod).getDocumentJson().getMap().get("parentItemId").toString());
                            temp = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolderInfo(helperJson);
                        }
                    }
                    // The network fetch is the last resort and runs only while no folder has been
                    // found.
                    if (temp == null && NetworkHelper.isDataNetworkAvailable(activity)) {
                        temp = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(_selectedFod.getRoom(), _selectedFod.getParentFolderId().toString());
                    }
                    WDFolder wdfj = new WDFolder(temp);
                    WorkspaceInfoJson rs = getWorkspaceInfoFromFod(workspace, _selectedFod);

                    startActivity(activity, wdfj.getRoom(), wdfj.getId().toString(), null,
                                rs.getName(), "", null, userDetails, false, false, wdfj.getFolderCapabilities().toString(), wdfj.getCmisFolder(),
                                wdfj.getGuid());
                }
            } catch (Exception e) {
                // Any exception from the lookups or the parsing is only logged, and no activity
                // starts.
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private void startFodPermissionsActivity(Account account, UserDataJson userDetails) {
        Intent fodPermissionsIntent = new Intent(this, ListPermittedGroupsActivity.class);
        // The workspace id is resolved differently for CMIS items
        boolean isCmis = mSelFolderOrDoc.getRoom() != null ?
                ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom()) : ValnoroSdkCmis.isDocumentCmis(mSelFolderOrDoc.getGuid());
        // CMIS rooms need their numeric id extracted. Other rooms are parsed directly. When the
        // room is null, CMIS detection falls back to the GUID.
        if (isCmis) {
            fodPermissionsIntent.putExtra("workspace", Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(mSelFolderOrDoc.getRoom())));
        } else {
            fodPermissionsIntent.putExtra("workspace", Integer.valueOf(mSelFolderOrDoc.getRoom()));
        }
        fodPermissionsIntent.putExtra("document_details", mSelFolderOrDoc);
        fodPermissionsIntent.putExtra("title", mSelFolderOrDoc.getName());
        // The account extra comes from the API client, not from the account argument.
        fodPermissionsIntent.putExtra("account", getValnoRoAPIClient().getAccount());
        startActivity(fodPermissionsIntent);
    }

    /**
     * Returns false while the adapter is not set.
     */
    public boolean IsNameAlreadyExist(String name) {
        if (mAdapter != null) {
            return mAdapter.IsNameAlreadyExistInList(name);
        } else
            return false;
    }

    /**
     * Returns null while the adapter is not set.
     */
    public FolderOrDocument getListItemByName(String name) {
        if (mAdapter != null)
            return mAdapter.getListItemByName(name);
        else
            return null;
    }

	public AlertDialog showNoProtectionMessageDialog(final FolderOrDocument document,
													  final String szFilepath, final boolean afterActionDeleteSourceFile,
													  final boolean notifyRecipients, final boolean fullAccess) {

		String title = getString(R.string.some_settings_not_applied);
		boolean isReadConformRequired = doesRequireReadConfirmation();
		Spanned message = Html.fromHtml("<div>"
				+ getString(R.string.document_will_have_full_access_dialog_msg) + "</div>"
				+ document.getFilename() + "<br/><br/>"
				+ "<a href='" + getString(R.string.document_will_have_full_access_dialog_url) + "'>"
				+ getString(R.string.document_will_have_full_access_dialog_lnk) + "</a><br/>");

		// The read-confirmation wording replaces the plain full-access message.
		if (isReadConformRequired) {
			message = Html.fromHtml("<div>"
					+ getString(R.string.file_setting_and_acknowledgement_not_applied) + "</div>"
					+ document.getFilename() + "<br/><br/>"
					+ "<a href='" + getString(R.string.document_will_have_full_access_dialog_url) + "'>"
					+ getString(R.string.document_will_have_full_access_dialog_lnk) + "</a><br/>");
		}

		DialogInterface.OnClickListener onUpload = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
 					if (TryToUploadFileNameDuplicated(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients))
 						startUploadManager(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, null);
			}
		};

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title).setMessage(message)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.upload), onUpload).show();
		((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		return alertDialog;
	}

	@SuppressWarnings("UnusedReturnValue")
	private AlertDialog showNonControllableFilesNotSupportedMessageDialog() {
		return new AlertDialog.Builder(this).setTitle(R.string.can_not_upload_not_supported_title)
				.setMessage(R.string.can_not_upload_not_supported_msg)
				.setPositiveButton(getString(R.string.ok), null).show();
	}

	private void TryToUploadMultiple(ArrayList<String> szFilepath, boolean afterActionDeleteSourceFile, boolean notifyRecipients) {
		needNoWifiDialogStartMultiUpload(szFilepath, afterActionDeleteSourceFile, notifyRecipients);
	}
	
	/**
	 * Returns "<filename> - <reason>" for an empty file, a restriction hit or an invalid name.
	 * Returns null otherwise: a null path, a silently blocked image, a dialog left to finish the
	 * job, or an upload that was started. With isCamera set, no toast or dialog is shown.
	 */
	private String TryToUpload(String szFilepath, boolean afterActionDeleteSourceFile, boolean notifyRecipients, boolean isCamera, Boolean DuplicatedNameResolution) {
		String failReason = null;
		if (szFilepath == null) {
			return failReason;
		}

		String szFilename = GDUtils.getGoodFileName(szFilepath);
		MimeGroup mimeGroupFromFilename = ValnoroUtils.getMimeGroupFromFilename(szFilename);

		OrganizationWorkspacesPolicyJson workspacesPolicy = mUserDetails.getAbilities().getWorkspacesPolicy();
		// Images are dropped without a message when the policy neither protects them nor allows
		// uncontrolled file types.
		if(!workspacesPolicy.isProtectImagesInWorkspaces()
				&& !workspacesPolicy.isAllowNonControllableFileTypes()
				&& mimeGroupFromFilename == MimeGroup.IMAGE){
			return failReason;
		}

		com.solmetro.gd.file.File fileHandle;
		java.io.File javaFile;

		// Files in the secure container are opened through the GD file API. Plain paths use
		// java.io.File.
		if (GDUtils.isGoodFile(szFilepath)) {
			szFilename = GDUtils.getGoodFileName(szFilepath);
			fileHandle = new com.solmetro.gd.file.File(szFilename);
			javaFile = (java.io.File)fileHandle;
		} else {
			javaFile = new java.io.File(szFilepath);
			szFilename = javaFile.getName();
		}

		DocumentJson documentJson = new DocumentJson();
		documentJson.setName(szFilename);
		documentJson.setDocumentName(szFilename);
		documentJson.setFilename(szFilename);

		// A CMIS path takes precedence over the folder's full path.
		if (!StringUtils.isEmpty(mCmisPath)) {
			documentJson.setFolder(mCmisPath);
		} else {
			String folderPath = getFolderFullPath();
			if (!TextUtils.isEmpty(folderPath))
				documentJson.setFolder(folderPath);
		}

		// A non-numeric folder id leaves the folder id unset.
		try {
			if (mFolder != null)
				documentJson.setFolderId(Integer.parseInt(mFolder));
		} catch (Exception e) {
		}

		documentJson.setRoom(mWorkspace);

		String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName(szFilename);
		// Default content type: application/octet-stream
		if (contentType == null) {
			contentType = "application/octet-stream";
		}

		documentJson.setContentType(contentType);
		documentJson.setOriginalSize(javaFile.length());

		FolderOrDocument document = new WDFile(documentJson);

		// Check if in workspace upload file size is not equal to zero
		long fileSize = javaFile.length();
		// Zero-byte files are rejected before the restriction and filename checks.
		if (fileSize == 0) {
			if (!isCamera)
				Toast.makeText(this, getString(R.string.error_upload_empty_file), Toast.LENGTH_SHORT).show();

			failReason = szFilename + " - " + getString(R.string.error_upload_empty_file);
			return failReason;
		}

		// Check the restrictions:
		if (!checkRestrictions(document, isCamera)) {
			if (!isCamera)
 				Toast.makeText(this, getString(R.string.org_sync_restrictions_filename),
						Toast.LENGTH_SHORT).show();
			failReason = szFilename + " - " + getString(R.string.org_sync_restrictions_filename);
			return failReason;
		}

		if (!ValnoroUtils.fileNameIsOK(document.getFilename())) {
			if (!isCamera)
				Toast.makeText(this, getString(R.string.upload_error_filename),
						Toast.LENGTH_SHORT).show();

			failReason = szFilename + " - " + getString(R.string.upload_error_filename);
			return failReason;
		}

		String mimeType = contentType;
        boolean fullAccess = false;
		boolean protectedFile = false;
		// Office, PDF and text types are always protected. Images follow the workspace policy. Any
		// other type is accepted only if uncontrolled types are allowed, and then it falls through
		// as unprotected.
		switch (MimeMapper.getMimeGroup(mimeType)) {
			case PDF:
			case DOCUMENT:
			case SPREADSHEET:
			case PRESENTATION:
			case TEXT:
				protectedFile = true;
				fullAccess = false;
				break;
			case IMAGE:
				try {
					protectedFile = mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces();
					fullAccess = !protectedFile;
				} catch (Exception e) {
					protectedFile = false;
					fullAccess = false;
				}
				break;
			default:
				if (!mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()) {
					if (!isCamera) {
						showNonControllableFilesNotSupportedMessageDialog();
					}
					failReason = null;
					return failReason;
				}
		}

		// An unprotected upload waits for the user to confirm in the dialog, and the dialog's
		// Upload button runs the duplicate check itself. Camera uploads skip this confirmation.
		if (!protectedFile && !isCamera && !fullAccessDialogShown) {
			showNoProtectionMessageDialog(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, fullAccess);
			failReason = null;
			return failReason;

		} else if (!TryToUploadFileNameDuplicated(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients)) {
			failReason = null;
			return failReason;
		}

		startUploadManager(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, DuplicatedNameResolution);
		return failReason;
	}
	
	/**
	 * Returns true when the upload can start at once: no name clash, an iManage room, or an
	 * update-only folder. Returns false when the upload is refused, or when a conflict dialog now
	 * owns the decision. mFolderCapabilities must be non-null whenever a clash is found.
	 */
	public boolean TryToUploadFileNameDuplicated(final FolderOrDocument document, 
			                                     final String szFilepath, final boolean afterActionDeleteSourceFile,
			                                     final boolean notifyRecipients)
	{
		boolean retVal = false;
		String szFilename = document.getFilename();
		
		// Check if the same file name already exist in that workspace.
		retVal = !IsNameAlreadyExist(szFilename);

		if (!retVal)
		{
			// We need to resolve the duplicate name now
			boolean updateTheFile   = false;
			boolean keepBothOfFiles = false;
			
			// Check the capabilities of the folder:
			int updateAllDocIndx = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPDATE_ALL_DOCS.toString());
			if (updateAllDocIndx >= 0) updateTheFile = true;
			
			int uploadDocumentIndx = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString());
			if (uploadDocumentIndx >= 0) keepBothOfFiles = true;
			
			// Find the conflict file and check, if it locked by current user
			FolderOrDocument wdFile = getListItemByName(szFilename); 
			boolean isFileLockByCurrentUser = wdFile != null && ValnoroUtils.isLockedBy(wdFile, getAccount(), false);
			
			// A file locked by the current user can only be uploaded alongside the existing one,
			// never over it.
			if (isFileLockByCurrentUser) {
				// Lock file exists for this file name (and by current user )
				if (keepBothOfFiles == false) 
				{	// Lock file exists and 'Keep both of files' not allowed (!!)  
					Toast.makeText(this, getString(R.string.file_lock_cannot_upload_new), Toast.LENGTH_SHORT).show();
					return retVal;
				} else {
					// Lock file exists - for this file name
					Toast.makeText(this, R.string.file_lock_conflict, Toast.LENGTH_LONG).show();
					
				}
			}
			
			// Special case for iManage user - don't need to ask any questions:
			if (IManageUtil.isImanage(document.getRoom())) {
				// iManage rooms always keep both files without asking.
				document.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.KEEP_BOATH);
				retVal = true;
				
			} else {
				if (updateTheFile && !keepBothOfFiles)
				{
					// Only updating is allowed: update the existing file
					document.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.UPDATE_THE_FILE);
					retVal = true;
				}
				else if (!updateTheFile && keepBothOfFiles || isFileLockByCurrentUser)
				{
					mUploadConflictedDialog = new UploadConflictedDialog(this, document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, true);
					mUploadConflictedDialog.show();
				}
				else
				{
					mUploadConflictedDialog = new UploadConflictedDialog(this, document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, false);
					mUploadConflictedDialog.show();
				}
			}
		}
		return retVal;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mMenu != null && mWorkspace == Constants.SEARCH_REQUEST) {
			MenuItem plusButton = mMenu.findItem(R.id.action_plus);
			plusButton.setVisible(false);
		}
		final ProgressBar progressBarPaging = (ProgressBar) findViewById(R.id.loading_paging_progress_view);
		// The spinner is shown only while the last row is on screen. Once it is GONE it stays GONE
		// until a page load starts.
		if(null == progressBarPaging){
			//findViewById returned null. Do nothing
		} else if(progressBarPaging.getVisibility() == View.GONE){
			//progressbar is GONE. do nothing
		} else if(totalItemCount == firstVisibleItem + visibleItemCount){
			progressBarPaging.setVisibility(View.VISIBLE);
		} else {
			progressBarPaging.setVisibility(View.INVISIBLE);
		}
		// With the defaults, rows 0..199 in view give (200 + 0) % 100 == 0, so page 2 is due if
		// only one extra page has been loaded.
		boolean apiCallIsNeeded = (firstVisibleItem + visibleItemCount + NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE) % PAGE_SIZE == 0;
		if(apiCallIsNeeded) {
			if (totalItemCount > 0 && additionalPagesLoaded == (firstVisibleItem + visibleItemCount + NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE) / PAGE_SIZE && progressBarPaging.getVisibility() == View.GONE && totalItemCount == firstVisibleItem + visibleItemCount) {
				// At the end of the list with the progress bar gone: step back one page so it is loaded again
				additionalPagesLoaded--;
			}
			if (additionalPagesLoaded < (firstVisibleItem + visibleItemCount + NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE)/ PAGE_SIZE) {
				WDLog.getLog().debug(getClass(), "!!!!!!!!!!!!!!!!!!!!!!!!!!! should bring more !!!!!!!!!!!!!!!!!!!!");

				// A visible spinner means a page load is already running, so only one load runs at
				// a time.
				if (progressBarPaging.getVisibility() != View.VISIBLE) {
					progressBarPaging.setVisibility(View.VISIBLE);
					new AsyncTask<Void, Void, List<FolderOrDocument>>() {
						private ProgressBar spinner;

						@Override
						protected void onPreExecute() {

							spinner = (ProgressBar) findViewById(R.id.loading_paging_progress_view);
							spinner.setVisibility(View.VISIBLE);
							spinner.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
						}

						@Override
						protected List<FolderOrDocument> doInBackground(Void... params) {
							// The counter is advanced before the page arrives, so a repeat scroll
							// event for the same boundary fails the check at 347 and does not load
							// it twice.
							return mAdapter.loadPage(++additionalPagesLoaded);
						}

						@Override
						protected void onPostExecute(List<FolderOrDocument> newList) {
							spinner.setVisibility(View.GONE);
							// mAdapter is checked because it may have been cleared while the page
							// was loading in the background.
							if (mAdapter != null) {
								mAdapter.addToList(newList);
							}
							spinner.getIndeterminateDrawable().clearColorFilter();
							notifyDataSetChanged();
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		}

		WDLog.getLog().debug(getClass(), "firstVisibleItem = " + firstVisibleItem + ", visibleItemCount" + visibleItemCount + ", totalItemCount" + totalItemCount);
	}

	public FolderAndDocumentListAdapter getAdapter() {
		return mAdapter;
	}

    public String geCmisPath() {
		return mCmisPath;
	}

	private static void startInfoActivity(AbstractBaseListActivity activity, Account account, String workspaceName,
										  FolderOrDocument fod) {
		Intent intent = new Intent(activity, InfoActivity.class);
		String workspaceId = fod.getRoom();

		/**
		 * For CMIS workspaces, use the CMIS workspace id
		 */
		if(ValnoroSdkCmis.isWorkspaceCmis(workspaceName)) {
			workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(workspaceId);
		}

		/**
		 * For an iManage document (not a folder), use its CMIS workspace id as well
		 */
		if(!fod.isFolder() && IManageUtil.isImanage(workspaceId)) {
			workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(workspaceId);
		}
		// workspaceId must be numeric, or Integer.valueOf throws.
		intent.putExtra("workspace", Integer.valueOf(workspaceId));
		intent.putExtra("document_details", fod);
		intent.putExtra("title", fod.getName());
		intent.putExtra("account", account);
		activity.startActivity(intent);
	}
	
	@Override     
	protected void asyncRefreshList() 
	{
		// Filtered views rebuild their filtered list. Any other view does a full refresh.
		if (isFavoriteFilesOnly()	   ) 
			updateDocuemntFilteredList();
		else if (isAllOfflineFilesOnly())
			updateDocuemntFilteredList();
		else if(isPendingAcknowledgementFilesOnly()) {
			updateDocuemntFilteredList();
		}
		else 
			onRefreshStart(false);
	}
	
	@Override
	public void onListItemClick(int position) 
	{
		// Clicks that arrive after the activity has finished are ignored.
		if(!activityFinished)
			onListItemClick(null, null, position, 0);
	}
	
	/**
	 * Runs the pending actions when the context menu is dismissed. A non-null flag means that
	 * action was requested, with true meaning save, favorite or lock. Selections are cleared
	 * afterwards. A missing dialog ends up in the logged exception.
	 */
	private void cleanSelectionOnDialogEnd()
	{
		try {
			mAdapter.getContextMenuDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mSave_or_Remove_AllSelected != null) {
						if (mSave_or_Remove_AllSelected == true) {
							handleSaveOperationTask(mSellectedFoldersOrDocs);
						} else {
							handleRemoveItemFromOfflineTask(null);
						}
					}

					if (mAdd_or_Remove_FromFavoriteAllSelected != null) {
						addToFavoritesAtDialogEnd(mAdd_or_Remove_FromFavoriteAllSelected);
					}

					if (mLock_or_Unlock_AllSelectedFiles != null) {
						lockFileAtDialogEnd(mLock_or_Unlock_AllSelectedFiles);
					}

					mAdapter.clearSelections();
					showMultiSelectionActionBar(false, 0);
				}
			});
		}
		catch (Exception ex) {  WDLog.getLog().printStackTrace(ex); }
	}
	
	/**
	 * The dismiss listener is installed before the delayed dismiss, so the lock action runs after
	 * the menu closes, one second later. new Handler() needs a Looper on the calling thread.
	 */
	private void lockFile(final boolean isLock)
	{
		mLock_or_Unlock_AllSelectedFiles = isLock;

		cleanSelectionOnDialogEnd();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAdapter.getContextMenuDialog() != null) {
					mAdapter.getContextMenuDialog().dismiss();
				}
			}
		}, 1000);
	}

	// Polls until the list refresh has ended; returns whether an adapter is set
	private Boolean waitForRefreshingListToEnd() {
		// Blocks the calling thread in one-second steps. An interrupt is logged and the wait goes
		// on.
		while (mRefreshingList) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				WDLog.getLog().printStackTrace(ex);
			}
		}
		return mAdapter != null;
	}
	
	private void addToFavorites(final boolean addToFevorites)
	{
		mAdd_or_Remove_FromFavoriteAllSelected = addToFevorites;

		cleanSelectionOnDialogEnd();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAdapter.getContextMenuDialog() != null) {
					mAdapter.getContextMenuDialog().dismiss();
				}
			}
		}, 1000);
	}
	
	/**
	 * Only items whose starred state actually changes are updated. Each is recorded in the
	 * cache-only client and grouped by kind, and file GUIDs are grouped by room. markFavoritesTask
	 * then receives the groups. Any exception stops the run silently.
	 */
	private void addToFavoritesAtDialogEnd(boolean addToFevorites)
	{
		try {
			ValnoRoApiManager valnoroApiManager = ValnoRoComponentManager.getValnoRoApiManager();
	        
			int firstSelectedFolderOrDocumentIndex = 0;
			FolderOrDocument firstSelectedFolderOrDocument = null;
			Map<String, List<String>> mpFilesGuids = new HashMap<String, List<String>>();
            Set<String> foldersGuids = new HashSet<String>();
            Set<String> workspacesGuids = new HashSet<String>();
            
            for (int i = firstSelectedFolderOrDocumentIndex; i < mSellectedFoldersOrDocs.size(); i++)
            {							
				firstSelectedFolderOrDocument = mSellectedFoldersOrDocs.get(i);

	            long currentTimeMillis = System.currentTimeMillis();
	            
	            boolean favoriteStatusWasChanged = false;
	    
	    		if (firstSelectedFolderOrDocument instanceof WDFolder)
				{
	    			// A null starred state counts as not starred.
	    			boolean alreadyMarkedAsFavorite = firstSelectedFolderOrDocument.getStarred()==Boolean.TRUE;
	    			favoriteStatusWasChanged        = alreadyMarkedAsFavorite!=addToFevorites;
	    			if (favoriteStatusWasChanged) {
	    				foldersGuids.add(firstSelectedFolderOrDocument.getGuid());
	    				((WDFolder)firstSelectedFolderOrDocument).getFolderJson().setStarred(addToFevorites);
	    			}
				}
	    		else if (firstSelectedFolderOrDocument instanceof WDWorkspace)
				{
	    			boolean alreadyMarkedAsFavorite = firstSelectedFolderOrDocument.getStarred()==Boolean.TRUE;
	    			favoriteStatusWasChanged        = alreadyMarkedAsFavorite!=addToFevorites;
	    			if (favoriteStatusWasChanged) {
	    				workspacesGuids.add(firstSelectedFolderOrDocument.getGuid());
	    				((WDWorkspace)firstSelectedFolderOrDocument).getWorkspaceJson().setStarred(addToFevorites);
	    			}
				} else {
	    			boolean alreadyMarkedAsFavorite = firstSelectedFolderOrDocument.getStarred()==Boolean.TRUE;
	    			favoriteStatusWasChanged        = alreadyMarkedAsFavorite!=addToFevorites;

				 if (favoriteStatusWasChanged) {
     				String room = null;

     				// Files with no room are grouped under "0".
     				if (firstSelectedFolderOrDocument.getRoom() == null) {
     					room = "0";
     				} else {
         				room = firstSelectedFolderOrDocument.getRoom();
     				}

     				if (mpFilesGuids.containsKey(room) == false) {
     					mpFilesGuids.put(room, new ArrayList<String>());
     				}

     				mpFilesGuids.get(room).add(firstSelectedFolderOrDocument.getGuid());
     				((WDFile)firstSelectedFolderOrDocument).getDocumentJson().setStarred(addToFevorites);
	    			}
				}

	    		if (favoriteStatusWasChanged)
	    		{
	    			// Exactly one id argument is non-null, depending on the item type: the
	    			// workspace id as a string, the folder id, or the file GUID.
	    			valnoroApiManager.getCacheOnlyApiClient().markItemAsFavorite(
                            firstSelectedFolderOrDocument instanceof WDWorkspace?
                                    String.valueOf(firstSelectedFolderOrDocument.getId()):null,
                            firstSelectedFolderOrDocument instanceof WDFolder?
                                    firstSelectedFolderOrDocument.getId() :null,
				    		firstSelectedFolderOrDocument instanceof WDFile?
				    		firstSelectedFolderOrDocument.getGuid():null, addToFevorites, currentTimeMillis);
	    			
	    			// The same timestamp goes to the cache entry and to the item's
	    			// added-to-favorites date.
	    			firstSelectedFolderOrDocument.SetAddedToFavorites(addToFevorites ? new Date(currentTimeMillis) : null);
	    		}
            }

            markFavoritesTask(workspacesGuids, foldersGuids, mpFilesGuids, addToFevorites);

			refreshLeftPane();
		}
		catch (Exception ex)
		{
		}		
	}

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
                                    // This handler runs on the main looper, so mHandler is
                                    // signalled 3000 ms later rather than the main thread
                                    // sleeping for them.
                                    if (refreshFilteredList) {
                                        refreshFilteredList = false;
                                        mHandler.sendEmptyMessageDelayed(0, 3000);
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
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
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

	    
  private void showLocationDialog(int row_x, int row_y){
	  mLocationDialog = new Dialog(this, R.style.MaterialDialogSheetAnimation);
	  LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View contentView = layoutInflater.inflate(R.layout.location_dialog,null);
      mLocationDialog.setContentView(contentView);
      mLocationDialog.setCanceledOnTouchOutside(true);
      mLocationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
      mLocationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
      
      ImageView workspaces_icon = (ImageView) contentView.findViewById(R.id.workspaces_icon);
      LinearLayout workspace_icon = (LinearLayout) contentView.findViewById(R.id.workspace_icon);
      final LinearLayout locations_buttons = (LinearLayout) contentView.findViewById(R.id.locations_buttons); 
      
      float scale = getResources().getDisplayMetrics().density;
      // Converts dp to px, rounding to nearest: 15 dp at density 2.0 is (int) 30.5, which is 30
      // px.
      int padding15dp = (int) (15 * scale + 0.5f);
      int padding5dp = (int) (5 * scale + 0.5f);
      
      LinearLayout top_placeholder = (LinearLayout) contentView.findViewById(R.id.top_placeholder); 
      ViewGroup.LayoutParams params = top_placeholder.getLayoutParams();
      // Pushes the path rows down to the tapped row. For example, with density 2.0, padding5dp is
      // 10, so a row_y of 400 gives a 340 px placeholder.
      params.height = row_y - 6*padding5dp;
      top_placeholder.setLayoutParams(params);
      
      top_placeholder.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			mLocationDialog.dismiss();
			}
	  	});
      
      LinearLayout top_shade = (LinearLayout) contentView.findViewById(R.id.top_shade); 
      top_shade.setOnClickListener(new View.OnClickListener() {
  		public void onClick(View view) {
  			mLocationDialog.dismiss();
  			}
  	  	});
 
      final ViewTreeObserver observer= contentView.getViewTreeObserver();

      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {        	  
              // The listener removes itself first so it runs only once. The show and setAttributes
              // calls below would otherwise trigger further layout passes and re-enter it.
              contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          
              WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
              // Copies the current window attributes so only gravity, position and size are
              // overridden.
              WMLP.copyFrom(mLocationDialog.getWindow().getAttributes());
      		  WMLP.gravity=Gravity.TOP | Gravity.LEFT;
      		  WMLP.x=0;
      		  WMLP.y=0;
      		  WMLP.width=WindowManager.LayoutParams.MATCH_PARENT;
      		  WMLP.height=WindowManager.LayoutParams.WRAP_CONTENT;  
      	      mLocationDialog.show();
      	      
      		  mLocationDialog.getWindow().setAttributes(WMLP);
    		  
          }
      });

      
      ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(), workspace_icon, getAccount(), this);
      workspaces_icon.setImageResource(getNavListAdapter().getWorkspacesIcon(mWorkspaceInfo));
      
      TextView workspace_name = (TextView) contentView.findViewById(R.id.workspace_name); 
      TextView workspaces_name = (TextView) contentView.findViewById(R.id.workspaces_name);
      workspace_name.setText(mWorkspaceInfo.getName());
      workspaces_name.setText(getNavListAdapter().getWorkspacesName(mWorkspaceInfo));
      
      LinearLayout parent_workspaces = (LinearLayout) contentView.findViewById(R.id.parent_workspaces); 
      parent_workspaces.setOnClickListener(new View.OnClickListener() {
  		public void onClick(View view) {
            if(mMenu != null) {
            	MenuItem findSubMenuItem = mMenu.findItem(R.id.action_more);
            	if (findSubMenuItem != null) {
            		ValnoroUtils.setMenuIconState(true, findSubMenuItem);
            	}
            }
  			getNavListAdapter().setWorkspaces(mWorkspaceInfo);
			Intent intent = new Intent(FolderAndDocumentListActivity.this, WorkspaceListActivity.class);
			intent.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(FolderAndDocumentListActivity.this));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			FolderAndDocumentListActivity.this.startActivity(intent);
  			}
  	  	});
                  
      LinearLayout parent_workspace = (LinearLayout) contentView.findViewById(R.id.parent_workspace);
      // The parent workspace row is hidden at the workspace root: when there is no folder, or when
      // a CMIS workspace is at "/".
      if ((mFolder == null) || (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceInfo.getId()) && (mFolder.equals("/")))) {
    	  parent_workspace.setVisibility(View.GONE);
      }
      parent_workspace.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
	          if (mFolder != null) {
	              String id = mWorkspaceInfo.getId();
	              String capabilities = mWorkspaceInfo.getRoomCapabilities().toString();
	              String name = mWorkspaceInfo.getName();
	              FolderAndDocumentListActivity.startActivity(FolderAndDocumentListActivity.this, id, null, null,
	                  	name, null, null, mUserDetails, false, false, capabilities);
	          }
	          mLocationDialog.dismiss();
			}
	  	});
      
      try{
	  	ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
        FolderJson currentFolderJson = valnoRoApiManager.getCacheOnlyApiClient().getFolder(mWorkspaceInfo.getId(), mFolder);
        // On a cache miss, the current folder is found through the parent id of the first loaded
        // list item. Items are either WDFolder or WDFile, so each cast is tried in turn. If both
        // fail, parentId stays "".
        if (currentFolderJson == null && mFolder.contains("/") && (mAdapter.getCount() > 0)){
			// try get already loaded folder
        	String parentId = "";
			try {
				parentId = String.valueOf(((WDFolder)mAdapter.getItem(0)).getParentFolderId());
			} catch (Exception e) {
				try {
					parentId = String.valueOf(((WDFile)mAdapter.getItem(0)).getParentFolderId());
					} catch (Exception e1) {
							WDLog.getLog().printStackTrace(e1);
						}
				}
        	currentFolderJson = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getFolder(mWorkspaceInfo.getId(), parentId);
        }
	  	
        if (currentFolderJson != null ) {
        	ArrayList<WDFolder> fullPathFolders = new ArrayList<WDFolder>();
        	
        	// A leading slash is stripped so split does not yield an empty first segment: "/A/B/C"
        	// becomes "A/B/C", which splits to ["A","B","C"].
        	String fullPathOfFolder = currentFolderJson.getFullPath().startsWith("/") ? currentFolderJson.getFullPath().substring(1) : currentFolderJson.getFullPath();
        	String[] folderArray = fullPathOfFolder.split("/");

        	// Walks up the parent chain and inserts each folder at index 0, so the list ends up
        	// root-first. The walk stops at a folder with no parent id, or after the first folder
        	// for iManage workspaces.
        	while(currentFolderJson != null)
        	{
	        	fullPathFolders.add(0,new WDFolder(currentFolderJson));
	        	if((currentFolderJson.getParentId() == null) || IManageUtil.isImanage(mWorkspaceInfo.getId()))
	        		break;
	        	currentFolderJson = ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolder(currentFolderJson.getRoom(), currentFolderJson.getParentId().toString());
        	}
        	
	        // Starts at length - 2 so the last path segment, the current folder itself, gets no
	        // row. Rows run from the nearest parent up to the root: for "A/B/C" the rows are B,
	        // then A.
	        for (int i = folderArray.length - 2; i >= 0; i--)
			{
	            LinearLayout folder = new LinearLayout(mContext);
	            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            params2.gravity=Gravity.CENTER_VERTICAL;
	            folder.setLayoutParams(params2);
	            folder.setOrientation(LinearLayout.HORIZONTAL);
	            folder.setPadding(padding15dp, padding5dp, padding15dp, padding5dp);
	            
	            FolderOrDocument d = null;
		        
		        int j;
		        // The tag is the first folder whose name equals the segment, so with duplicate
		        // names the one nearest the root wins.
		        for (j = 0; j < fullPathFolders.size(); j++)
		        {
		            d = fullPathFolders.get(j);
		            if(d.getName() != null && d.getName().equals(folderArray[i]))
		            {	            	
			            folder.setTag(d);
			            break;
		            }
		        }
		        // With no name match, this falls back to position i. That relies on the root-first
		        // list lining up with the path segments. If the list is shorter, the outer catch
		        // stops building further rows.
		        if(j == fullPathFolders.size()) {
		            d = fullPathFolders.get(i);
		            folder.setTag(d);
		        }
	            
	            LinearLayout imageFolder = new LinearLayout(mContext);
	            boolean isSharedFolder = false;
	            // A folder counts as shared only when its permissions are explicitly not
	            // inherited; null counts as not shared.
	            if (d.getIsPermsInherited() != null) {
	            	isSharedFolder = d.getIsPermsInherited() ? false : true;
                }
	            // The cast holds because the path list contains only WDFolder entries.
	            String userFolderPermission = ((WDFolder) d).getFolderRole();
	            Set<WorkspaceCapabilityType> folderCapabilities = ((WDFolder) d).getFolderCapabilities();
	            ValnoroUtils.SetFolderIconResource(this, imageFolder,
	            		isSharedFolder, userFolderPermission, folderCapabilities, false, (mWorkspace != null ? mWorkspace : d.getRoom()), false);
	            folder.addView(imageFolder);

	            TextView vname = new TextView(mContext);
	            vname.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            vname.setPadding(padding15dp, padding5dp, 0, 0);
	            vname.setText(folderArray[i]);
	            vname.setEllipsize(TextUtils.TruncateAt.END);
	            vname.setTextColor(getResources().getColor(android.R.color.black));
	            vname.setSingleLine(true);
	            vname.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
	            folder.addView(vname);   

	            locations_buttons.addView(folder);
	            folder.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View view) {
	        			FolderOrDocument tagedData = (FolderOrDocument)(view.getTag());
	
	        				if (tagedData != null) {
	        					try
	        					{
	        						// Tries the cache first and goes to the synced client only
	        						// when a data network is available. Any failure is logged and
	        						// the dialog is still dismissed.
	        						FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(tagedData.getRoom(), tagedData.getId().toString());
	        						if(folderJson == null && NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this))
	        							folderJson = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(tagedData.getRoom(), tagedData.getId().toString());
	        						
	        						WDFolder folder = new WDFolder(folderJson);
	        						FolderAndDocumentListActivity.startActivity(FolderAndDocumentListActivity.this, folder.getRoom(),
	        								folder.getId().toString(), null,
	        								folder.getName(),	"", null,
											mUserDetails, false, false,
	        								folder.getFolderCapabilities().toString(), folder.getCmisFolder(), folder.getGuid());	        						        						
									}	
									catch (Exception e)									
									{
										WDLog.getLog().printStackTrace(e);
									}	        					
	        				}
	        				
	        				mLocationDialog.dismiss();
	        			}
	        	  	});		        
			}

        }
        else {
            	// With no folder info, the parent workspace row is hidden when a workspace folder
            	// is set.
            	if (mWorkspaceFolder != null) {
            		parent_workspace.setVisibility(View.GONE);
            	}
        }   
      } catch(Exception e){WDLog.getLog().printStackTrace(e);}
      
	    // Shows the dialog even if building the path failed. The first layout pass after this call
	    // runs the listener above, which pins the window to the top-left at full width.
	    mLocationDialog.show();
	  }
  
  @Override
  public void offLineSaveRemove(Object mObject, boolean isOffLine){
	  		// The cast happens before the instanceof check, so every object passed here must be a
	  		// FolderOrDocument. Only saving a workspace marks the adapter row offline at once.
	  		FolderOrDocument mNewObject = ((FolderOrDocument)mObject);
	  		if(mObject instanceof WDWorkspace){
	  			if(isOffLine){
	  				//save for offline
	  				handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(),false,((WDWorkspace) mObject).getWorkspaceJson());
	  				mAdapter.setOffline(mNewObject, true);
	  			}else{
	  				//remove from offline
	  				handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(),((WDWorkspace) mObject).getWorkspaceJson(), false, true);
	  			}
	  		}else{
	  			if(isOffLine){
	  				//save for offline
	  				handleSaveOperationWiFiDialogIfNeeded(mNewObject, false);
	  			}else{
	  				//remove from offline
	  				handleRemoveItemFromOffline(mNewObject, false);
	  			}
	  		}
	  	}

	/**
	 * Stars or unstars items. When the server supports workspace and folder favorites, everything
	 * goes in one request. Otherwise only documents are marked, per workspace, and the folder and
	 * workspace sets are ignored.
	 */
	private void markFavoritesTask (final Set<String> workspacesToMark, final Set<String> foldersToMark, final Map<String, List<String>> mapRootToMark, final boolean addToFavirites){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request is sent. It reloads the first page of
				// cached favorites into the list.
				try{
					PagingItemListJson json = null;				
					ValnoRoApiManager valnoRoApiManager =	ValnoRoComponentManager.getValnoRoApiManager();
					if(isFavoriteFilesOnly() && mAdapter != null){
						// Any sort other than by name, ascending or descending, maps to modified
						// date. The descending flag is the inverse of the sort's ascending flag.
						json = mAdapter.getListFavoriteDocuments(valnoRoApiManager.getCacheOnlyApiClient(), mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.MODIFIED_DATE : ApiDocumentOrderSDS.NAME, !Boolean.valueOf(mSort.getAscending()), 0, PAGE_SIZE, null);
					}
					 
					if(json != null)
					{
						FolderAndDocumentList dataFromServer = new FolderAndDocumentList(json);
						if(mAdapter != null){
							mAdapter.repopulate(dataFromServer.getItems());
							refreshLeftPane();
						}
					}
				}catch(Exception e){ WDLog.getLog().printStackTrace(e);}
			}

			@Override
			protected Void doInBackground(Void... params) {
						
				if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
					
				Set<String> docsToMark = new HashSet<>();
					for (String workspaceGuid : mapRootToMark.keySet()) {
						docsToMark.addAll(mapRootToMark.get(workspaceGuid));
					}
					// mark ws, folders and docs in one request
					MarkItemsStarredJson body = new MarkItemsStarredJson();
					// Empty sets are left out of the request body rather than sent empty.
					if (docsToMark.size() > 0) {
						body.setDocumentGuids(docsToMark);
					}
					if (foldersToMark.size() > 0) {
						body.setFolderGuids(foldersToMark);
					}
					if (workspacesToMark.size() > 0) {
						body.setWorkspaceGuids(workspacesToMark);
					}
					body.setValue(addToFavirites);  
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

					// A failed combined request is only printed. The list refresh below still
					// runs.
					try {
						valnoRoApiManager.getWebOnlyApiClient().markItemsStarred(body);
						
						if(isAllOfflineFilesOnly()){
							//refresh meta of marked file
							for (String docId : docsToMark) {
								valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docId);
							}								
						}
					} catch (ValnoroSDKException e) {								
						e.printStackTrace();
					}
				} 	//mark docs per workspace when ws and folder favorites are not supported
				else {
					for (String workspaceGuid : mapRootToMark.keySet()){
						
						Set<String> docsToMark = new HashSet<>();
						docsToMark.addAll(mapRootToMark.get(workspaceGuid));
						
						try {
							ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
							// A null or "0" workspace key goes to the endpoint without a
							// workspace; any other key is marked within that workspace. A failure
							// for one workspace is logged and the loop moves on to the next.
							if(workspaceGuid != null && workspaceGuid.compareTo("0") != 0)
							{
								MarkDocumentsSelectionVdrJson body = new MarkDocumentsSelectionVdrJson();
								body.setValue(addToFavirites);
								body.setDocumentGuids(docsToMark);
								body.setValue(addToFavirites);
								body.setOperation("STARRED");
								valnoRoApiManager.getWebOnlyApiClient().mark(workspaceGuid, body);
							}
							else
							{
								MarkDocumentsSelectionSdsJson body = new MarkDocumentsSelectionSdsJson();
								body.setDocumentGuids(docsToMark);
								body.setValue(addToFavirites);
								body.setOperation("STARRED");
								valnoRoApiManager.getWebOnlyApiClient().mark(body);
							}	
							
							if(isAllOfflineFilesOnly()){
								//refresh meta of marked file
								for (String docId : docsToMark) {
									valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docId);
								}								
							}
						} catch (Exception e) {								
							WDLog.getLog().printStackTrace(e);
						}
					}				
				}
				
				// Refreshes on the background thread only for views that are not favorites-only,
				// or that are pending-acknowledgement or offline views. onPostExecute then
				// rebuilds the shown list.
				if(mAdapter != null &&
						(!isFavoriteFilesOnly() || isPendingAcknowledgementFilesOnly() || isAllOfflineFilesOnly()))
					mAdapter.refreshList(false);
				
				return	null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try{
					// The adapter may be gone by the time the task finishes, so nothing is updated
					// then.
					if(mAdapter == null) return;
					if (isFavoriteFilesOnly() || isAllOfflineFilesOnly() || isPendingAcknowledgementFilesOnly()) {										
						updateDocuemntFilteredList();
					}					
					else
					{					
						mAdapter.repopulate(mAdapter.refreshList(true).getItems());
						mAdapter.notifyDataSetChanged();					
					}
				}catch(Exception e){ WDLog.getLog().printStackTrace(e);}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}	

/**
 * The last sort is stored under a separate key for inbox, sent items and all other lists.
 */
private String getSortPrefKey(){
	
	if(isInbox()) return "lastSortInbox";
	else if(isSentItems()) return "lastSortSentItems";
	else return "lastSort";
	}

    private void showSortOptionsDialog() {
        mSortDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View sortDialogLayout = inflater.inflate(R.layout.sort, null);
        mSortDialog.setView(sortDialogLayout);
        mSortDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
        mSortDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
        mSortDialog.setCancelable(true);

        // The starred-date options appear only in favorites, and only when the server supplies the
        // favorites value.
        if (isFavoriteFilesOnly()) {
            if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                sortDialogLayout.findViewById(R.id.starred_sortbydate_newest_oldest).setVisibility(View.VISIBLE);
                sortDialogLayout.findViewById(R.id.starred_sortbydate_oldest_newest).setVisibility(View.VISIBLE);
            }
        }

        ((RadioButton) sortDialogLayout.findViewById(R.id.sort_by_score)).setChecked(mSort == Sort.BY_SCORE);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbyname_a_z)).setChecked(mSort == Sort.BY_NAME);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbydate_newest_oldest)).setChecked(mSort == Sort.BY_DATE || mSort == Sort.BY_MODIFIED_DATE);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbyname_z_a)).setChecked(mSort == Sort.BY_NAME_DEC);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbydate_oldest_newest)).setChecked(mSort == Sort.BY_DATE_DEC);
        ((RadioButton) sortDialogLayout.findViewById(R.id.starred_sortbydate_newest_oldest)).setChecked(mSort == Sort.BY_STARRED_DATE);
        ((RadioButton) sortDialogLayout.findViewById(R.id.starred_sortbydate_oldest_newest)).setChecked(mSort == Sort.BY_STARRED_DATE_DEC);

        if (mWorkspace != Constants.SEARCH_REQUEST) {
            sortDialogLayout.findViewById(R.id.sort_by_score).setVisibility(View.GONE);
        }

        mSortDialog.show();

        // The listener is attached only after the initial checked states are set. Presetting the
        // buttons therefore does not fire a resort or a preference write.
        RadioGroup radios = (RadioGroup) sortDialogLayout.findViewById(R.id.radGroup1);
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sort_by_score:
                        // Each option re-sorts and persists only when it differs from the current
                        // sort. Every choice closes the dialog.
                        if (mSort != Sort.BY_SCORE) {
                            mSort = Sort.BY_SCORE;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byName_a_z").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbyname_a_z:
                        if (mSort != Sort.BY_NAME) {
                            mSort = Sort.BY_NAME;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byName_a_z").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbydate_newest_oldest:
                        if (mSort != Sort.BY_DATE) {
                            mSort = Sort.BY_DATE;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byDate_newest_oldest").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbyname_z_a:
                        if (mSort != Sort.BY_NAME_DEC) {
                            mSort = Sort.BY_NAME_DEC;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byName_z_a").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbydate_oldest_newest:
                        if (mSort != Sort.BY_DATE_DEC) {
                            mSort = Sort.BY_DATE_DEC;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byDate_oldest_newest").commit();
                            resort();
                        }
                        break;

                    // The starred-date sorts change the sort only for this screen and are never
                    // written to preferences. They dismiss the dialog and return before the shared
                    // dismiss below.
                    case R.id.starred_sortbydate_newest_oldest:
                        if (mSort != Sort.BY_STARRED_DATE) {
                            mSort = Sort.BY_STARRED_DATE;
                            resort();
                        }
                        mSortDialog.dismiss();
                        return;

                    case R.id.starred_sortbydate_oldest_newest:
                        if (mSort != Sort.BY_STARRED_DATE_DEC) {
                            mSort = Sort.BY_STARRED_DATE_DEC;
                            resort();
                        }
                        mSortDialog.dismiss();
                        return;

                }
                mSortDialog.dismiss();
            }
        });
    }

    public void refreshMenu() {
        // This does nothing until the options menu has been created.
        if (mMenu != null) {
            mMenu.close();
            inflateMenu(mMenu);
        }
    }

    private boolean isAllSelected() {
        // Uses <= rather than ==, so an empty adapter counts as all selected (0 items, 0 selected
        // gives true).
        return mAdapter != null && mAdapter.getCount() <= mAdapter.getSelectedItems().size();
    }

    /**
     * Clears the recent list in the cache, then drops selections and hides the multi-selection bar
     * before refilling from refreshList(false). An exception is logged, and the steps after the
     * failing call do not run.
     */
    private void clearRecent() {
        try {
            ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().clearAllRecent();
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);
            mAdapter.repopulate(mAdapter.refreshList(false).getItems());
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    @Override
    public void OnAsyncRefresh() {
        asyncRefresh();
    }

    private void asyncRefresh() {
        // The list is refreshed off the UI thread. The adapter is repopulated on the UI thread
        // only when no exception occurred and a result came back.
        new AsyncTask<Void, Void, FolderAndDocumentList>() {
            private boolean errorOccured = false;

            protected FolderAndDocumentList doInBackground(final Void... voids) {
                FolderAndDocumentList res = null;
                try {
                    res = mAdapter.refreshList(null);
                } catch (Exception e) {
                    errorOccured = true;
                    WDLog.getLog().printStackTrace(e);
                }
                return res;
            }

            protected void onPostExecute(final FolderAndDocumentList result) {
                // mAdapter is checked again here because it may be gone by the time the background
                // refresh finishes.
                if (mAdapter != null && !errorOccured && result != null) {
                    mAdapter.repopulate(result.getItems());
                    // The workspace is cached only after the refreshed items are in the adapter.
                    backgroundUpdateManager.cacheNow(mWorkspace);
                    // The left pane is refreshed only for inbox and sent items.
                    if (isSentItems() || isInbox()) {
                        refreshLeftPane();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setFolderMarkedForOffline(boolean isMarked) {
        mFolderMarkedForOffline = isMarked;
        if (mAdapter != null) {
            mAdapter.setFolderMarkedForOffline(isMarked);
        }
    }

    /**
     * Returns false for a null workspace, an unparsable workspace id, or any exception raised
     * while reading the cache.
     */
    public static boolean checkFolderMarkedForOffline(final String workspace, final String s, final FolderOrDocument folderOrDocument) {
        boolean isMarkedForOffline = false;

        try {

            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            // Outbox reads the second value of the exchange pair and inbox reads the first.
            // Swapping them would report the other box's offline state.
            if (ValnoroUtils.isOutbox(workspace)) {
                isMarkedForOffline = valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().second;
            } else if (ValnoroUtils.isInbox(workspace)) {
                isMarkedForOffline = valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().first;
            } else if (workspace != null) {
                boolean isCmisWorkspace = ValnoroSdkCmis.isWorkspaceCmis(workspace);
                String ws = workspace;
                String folder = s;
                // When the workspace is "-4" or "-6" and the item has both a room and a parent
                // folder id, the offline check uses the item's own room and parent folder instead
                // of the workspace and folder passed in.
                if ((ws.equals("-4") || ws.equals("-6")) && folderOrDocument != null && folderOrDocument.getRoom() != null && folderOrDocument.getParentFolderId() != null) {
                    ws = folderOrDocument.getRoom();
                    folder = String.valueOf(folderOrDocument.getParentFolderId());
                }
                if (isCmisWorkspace) {
                    ws = ValnoroSdkCmis.getWorkspaceCmisId(ws);
                }

                // The workspace id must parse as an integer. If it does not, the lookup is skipped
                // and the result stays false.
                Integer labWorkspace = null;
                try {
                    labWorkspace = Integer.parseInt(ws);
                } catch (NumberFormatException ignored) {
                }
                if (labWorkspace != null) {
                    // A folder id is passed only for non-CMIS workspaces. A non-numeric folder
                    // string throws here, and the outer catch turns that into false.
                    isMarkedForOffline = valnoRoApiManager.getCacheOnlyApiClient().isMarkedForOffline(labWorkspace, folder != null && !isCmisWorkspace ? Integer.valueOf(Integer.parseInt(folder)) : null);
                }

            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return isMarkedForOffline;
    }

    /**
     * Sets the capabilities to an empty string, not null.
     */
    public void cleanFolderCapabilities() {
        mFolderCapabilities = "";
    }

    public void setRefreshDisabled(boolean disabled) {
        this.refreshDisabled = disabled;
    }

    public void handleViewDocumentFromVersionHistoryDialog(WDFile file, DocumentVersionJson version) {
        handleViewOrDownloadDocument(file, version, mUserDetails);
    }

    /**
     * Returns null when either argument is empty or the cache-only client throws. The error is
     * logged at debug level only.
     */
    private FolderJson getFolderJson(String workspace, String folderPath) {
        if (!TextUtils.isEmpty(workspace) && !TextUtils.isEmpty(folderPath)) {
            try {
                return ValnoRoComponentManager.getValnoRoApiManager(this, getAccount()).getCacheOnlyApiClient().getFolder(workspace, folderPath);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().debug(TAG, "error getting folder info");
            }
        }
        return null;
    }

    private String getFolderFullPath(String workspace, String folderPath) {
        FolderJson folderJson = getFolderJson(workspace, folderPath);
        return folderJson == null ? null : folderJson.getFullPath();
    }

    /**
     * Reads mWorkspaceFolder and mFilePath, while getFolderFullPath() uses mWorkspace and mFolder.
     */
    public FolderJson getFolderJson() {
        return getFolderJson(mWorkspaceFolder, mFilePath);

    }

    private String getFolderFullPath() {
        return getFolderFullPath(mWorkspace, mFolder);
    }

    /**
     * In search mode the navigation selection is left unchanged.
     */
    private void setNavigationCurrentLocation () {
        if (isInSearchMode()) {
            return;
        }

        DrawerItem.DrawerItemType drawerItemType = DrawerItem.DrawerItemType.VALNORO;

        WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(mWorkspace);
        if (workspaceInfoJson != null && workspaceInfoJson.getExternalIdentifier() != null) {
            String externalRepositoryUuid = workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid();
            // Scans from the last drawer item to the first and selects the first one whose
            // repository id matches. It returns whether or not a match was found, so the type
            // checks below never run for such a workspace.
            for (int i = getNavListAdapter().getCount() - 1; i >= 0; --i) {
                DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
                if (item.getExternalRepositoryId() != null && item.getExternalRepositoryId().equals(externalRepositoryUuid)) {
                    getNavListAdapter().setCurrentLocation(item);
                    break;
                }
            }
            return;
        }

        // Later checks override earlier ones. For example, a workspace that is both recent and
        // saved for offline ends up as SAVED_FOR_OFFLINE.
        if (isInbox()) {
            drawerItemType = DrawerItem.DrawerItemType.INBOX;
        }
        if (isSentItems()) {
            drawerItemType = DrawerItem.DrawerItemType.SENT_ITEMS;
        }
        if (isFavoriteFilesOnly()) {
            drawerItemType = DrawerItem.DrawerItemType.FAVORITES;
        }
        if (isPendingAcknowledgementFilesOnly()) {
            drawerItemType = DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT;
        }
        if (ValnoroUtils.isRecentFilesOnly(mWorkspace)) {
            drawerItemType = DrawerItem.DrawerItemType.RECENT_ITEMS;
        }
        if (ValnoroUtils.isAllOfflineFilesOnly(mWorkspace)) {
            drawerItemType = DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE;
        }
        // The location changes only when an item is already selected and its type differs from the
        // computed one.
        if (NavigationListAdapter.getItemSelected() != null && NavigationListAdapter.getItemSelected().getItemType() != drawerItemType) {
            for (int i = getNavListAdapter().getCount() - 1; i >= 0; --i) {
                DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
                if (item.getItemType() == drawerItemType) {
                    getNavListAdapter().setCurrentLocation(item);
                    break;
                }
            }
        }
    }

    private void handleDocuSign() {
        // The dialog is not cancelable, so the user must pick a button. Both buttons dismiss the
        // adapter's context menu dialog.
        new AlertDialog.Builder(FolderAndDocumentListActivity.this)
                .setMessage(R.string.confirm_docu_sign_message)
                .setPositiveButton(R.string.confirm_docusign_button, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The flag is reset to false before the upload starts.
                        mSave_or_Remove_AllSelected = false;
                        DocuSignTask();
                        mAdapter.getContextMenuDialog().dismiss();
                    }
                }
                )
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        mAdapter.getContextMenuDialog().dismiss();
                    }
                }
                )
                .setCancelable(false)
                .show();
    }

    private void DocuSignTask() {
        new AsyncTask<Void, Void, DocuSignURLJson>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;
            private ProgressDialog mSpinner;

            protected void onPreExecute() {
                // The selection is copied on the UI thread before the upload starts. The
                // background work then reads this copy, not mSellectedFoldersOrDocs.
                selectedFoldersOrDocs = new ArrayList<FolderOrDocument>();
                for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument tmpFolderOrDoc = mSellectedFoldersOrDocs.get(i);
                    selectedFoldersOrDocs.add(tmpFolderOrDoc);
                }
                mSpinner = new ProgressDialog(FolderAndDocumentListActivity.this);
                final Resources resources = getResources();
                String spinnerTitle = resources.getString(R.string.performing_docusign_spinner_title);
                mSpinner.setTitle(spinnerTitle);
                mSpinner.setMessage(resources.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                // The spinner cannot be cancelled by the user. onPostExecute always dismisses it
                // first, before any other check.
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected DocuSignURLJson doInBackground(Void... voids) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                DocuSignUploadJson docuSignUploadJson = new DocuSignUploadJson();
                List<String> docIds = new ArrayList<String>();

                for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                    docIds.add(selectedFoldersOrDocs.get(i).getGuid());
                }
                docuSignUploadJson.setDocumentGuids(docIds);

                DocuSignURLJson docuSignURLJson = null;
                try {
                    // An SDK failure is logged and null is returned, which shows the failure
                    // toast.
                    docuSignURLJson = valnoRoApiManager.getWebOnlyApiClient().uploadToDocuSign(docuSignUploadJson);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return docuSignURLJson;
            }

            @Override
            protected void onPostExecute(DocuSignURLJson result) {

                mSpinner.dismiss();

                // If mAdapter is null, both the toast and the browser launch are skipped.
                if (mAdapter == null) {
                    return;
                }

                if (result == null) {
                    Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.docusign_failed_toast), Toast.LENGTH_SHORT).show();
                } else {
                    // The sender view URI is passed under the "file_path" extra.
                    startActivity(new Intent(FolderAndDocumentListActivity.this, BrowserActivity.class).putExtra("file_path", result.getSenderViewUri()));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void CacheNow() {
        backgroundUpdateManager.cacheNow(mWorkspace);
    }


    private static void showComments(final AbstractBaseListActivity activity, final UserDataJson userDetails, final Account account,  String workspace, final String workspaceFolder, final FolderOrDocument document, final String commentLink, final Boolean commentLinkReply, DocumentVersionJson versionJson) {
        // Commenting is allowed only when permissions exist and the comment flag is Boolean.TRUE.
        // Null permissions or a null flag both lead to the request dialog.
        boolean allowCommenting = document.getPermissionsJson() != null && document.getPermissionsJson().getComment() == Boolean.TRUE;
        if (allowCommenting) {
            Intent i = new Intent(activity, CommentsActivity.class);
            i.putExtra("guid", document.getGuid());
            i.putExtra("document-name", document.getName());
            if (versionJson != null) {
                i.putExtra("document_version", versionJson);
            }
            i.putExtra("document_detail", document);
            // When workspace is null, workspaceFolder is sent in its place.
            i.putExtra("workspace", workspace == null ? workspaceFolder : workspace);
            i.putExtra("document_detail", document);
            i.putExtra("activeAccount", account);
            i.putExtra("user_detail", userDetails);

            if (commentLink != null) {
                i.putExtra("document_link_comments", commentLink);
                i.putExtra("document_link_comments_reply", commentLinkReply);
            }
            activity.startActivity(i);
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(activity.getString(R.string.comment_request_permission));
            alertDialog.setTitle(activity.getString(R.string.document_no_view_permission_positive_button));
            // The button is registered with an empty Message only so that it exists. The real
            // click handler is attached in onShow instead, so a click doesn't auto-dismiss the
            // dialog, and the dialog is handed to RequestPermissionTask.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.comment_request_button), new Message());
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton only returns the button once the dialog is shown, which is why the
                    // listener is attached here rather than before show().
                    Button button = ((AlertDialog) dialogInterface)
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new RequestPermissionTask(activity, RequestPermissionTask.PermissionType.DOCUMENT, document.getGuid(), document.getFolder(), false, account, alertDialog, PermissionRequestTypeExternalInterface.COMMENT, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Back and outside touches are ignored, so the user must pick request or cancel.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * The server is asked for fresh document info only when online and comment permission isn't
     * already granted. If the fetch fails, newDocData keeps the original document, so showComments
     * falls back to the request-permission dialog.
     */
    private static void updateDocumentInfoAndShowComments(final AbstractBaseListActivity activity, final UserDataJson userDetails, final Account account, final String wks, final String workspaceFolder, final FolderOrDocument document, final String commentLink, final Boolean commentLinkReply, final DocumentVersionJson versionJson) {
         if (NetworkHelper.isDataNetworkAvailable(activity) &&
                ( document.getPermissionsJson() == null
                 ||   document.getPermissionsJson().getComment() != Boolean.TRUE)) {
             new AsyncTask<Void,Void,Void>(){

                FolderOrDocument newDocData=document;

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        ValnoRoApiManager apiManager= ValnoRoComponentManager.getValnoRoApiManager();
                        DocumentJson _DocumentJson = apiManager.getSyncedCacheApiClient().getDocumentInfo(document.getGuid());
                        newDocData = new WDFile(_DocumentJson);
                    }
                    catch (Exception e) { WDLog.getLog().printStackTrace(e); }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the UI thread, so starting an activity or showing a
                    // dialog from here is allowed.
                    showComments(activity, userDetails, account, wks, workspaceFolder, newDocData, commentLink, commentLinkReply, versionJson);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        else {
             showComments(activity, userDetails, account, wks, workspaceFolder, document, commentLink, commentLinkReply, versionJson);
        }
    }

    /**
     * Returns silently, with no dialog, when offline, when the item isn't a WDFolder with a
     * Dropbox shared folder id, or when its external repository uuid is missing.
     */
    public void dropboxAcceptInvitation(final FolderOrDocument document) {
        if (!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this))
        {
            return;
        }
        if (document == null || !(document instanceof WDFolder) || !hasDropboxSharedFolderId(document))
        {
            return;
        }
        final WDFolder folder = (WDFolder) document;
        if (folder.getFolderJson() == null || folder.getFolderJson().getExternalIdentifier() == null
                || folder.getFolderJson().getExternalIdentifier().getExternalRepositoryUuid() == null) {
            return;
        }

        LayoutInflater i = LayoutInflater.from(FolderAndDocumentListActivity.this);
        View dropboxView = i.inflate(R.layout.dropbox_accept_invitation_layout, null);

        //set time invited
        TextView timeInvitedTextView = (TextView)dropboxView.findViewById(R.id.timeInvited);
        String date = FolderAndDocumentListAdapter.getModifiedDateString(FolderAndDocumentListActivity.this, folder);
        if (!TextUtils.isEmpty(date)) {
            timeInvitedTextView.setText(date);
            timeInvitedTextView.setVisibility(View.VISIBLE);
        }

        TextView nameTextView = (TextView)dropboxView.findViewById(R.id.name);
        String name = document.getSharedFolderModifiedBy();
        if (name != null) {
            nameTextView.setText(name);
            nameTextView.setVisibility(View.VISIBLE);
            dropboxView.findViewById(R.id.name_email).setVisibility(View.VISIBLE);
        }

        TextView emailTextView = (TextView)dropboxView.findViewById(R.id.email);
        String email = document.getSharedFolderEmail();
        if (email != null) {
            emailTextView.setText(String.format("(%1$s)",email));
            emailTextView.setVisibility(View.VISIBLE);
            dropboxView.findViewById(R.id.name_email).setVisibility(View.VISIBLE);
        }

        //set message
        TextView messageTextView = (TextView)dropboxView.findViewById(R.id.message);
        String folderName = document.getName();
        // A null folder name is formatted as an empty string, so the message never shows "null".
        String content = getString(R.string.dropbox_accept_invitation_message_body, ((folderName == null) ? "" : folderName));
        if (!TextUtils.isEmpty(content)) {
            messageTextView.setText(content);
        }

        // Computed once from mWorkspaceFolder when the dialog is built. The Accept handler uses
        // this captured value.
        final String dropboxUserFolder = calculateDropboxUserFolderIfExisting(mWorkspaceFolder);

        new AlertDialog.Builder(FolderAndDocumentListActivity.this)
                .setView(dropboxView)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dropbox_accept_invitation_accept_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AsyncTask<Void, Void, FolderJson> acceptInvitationTask = new DropboxAcceptInvitationTask(folder, dropboxUserFolder);
                        acceptInvitationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns the text before "'s Dropbox", e.g. "abc's Dropbox/x" gives "abc". Returns null for a
     * null or empty path, when the marker is missing, or when it sits at index 0, so the result is
     * never empty.
     */
    private String calculateDropboxUserFolderIfExisting(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }
        int dropboxIndex = path.indexOf("'s Dropbox");
        if (dropboxIndex <=0)
        {
            return null;
        }
        return path.substring(0, dropboxIndex);
    }

    public int getTotalNumberOfItemsInList() {
        return this.mAdapter.getNumberOfTotalItems();
    }

    /**
     * Makes a server request on the calling thread for the read-confirmation flag of the room's
     * root "/" folder. Returns false when the workspace is unknown, the flag is null or false, or
     * anything throws, including a non-numeric room id.
     */
    public boolean doesRequireReadConfirmation() {
        boolean readConfirmationRequired = false;
        WorkspaceInfoJson room = ValnoroSdkCmis.getWorkspace(this.mWorkspace);
        if (room != null) {
            try {
                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                getFolderInfoJson.setRoomId(Integer.parseInt(room.getId()));
                getFolderInfoJson.setPath("/");
                FolderJson foldeData = apiManager.getWebOnlyApiClient().getFolderInfo(getFolderInfoJson);
                if (foldeData.getReadConfirmationRequired() != null && foldeData.getReadConfirmationRequired().equals(Boolean.TRUE)) {
                    readConfirmationRequired = true;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return readConfirmationRequired;
    }

    /**
     * Returns true only when the no-Wi-Fi dialog was shown. A non-null forceUpload means the
     * dialog was already answered: TRUE forces the upload and toasts, FALSE returns false without
     * a toast.
     */
    private boolean needNoWifiDialogStartUpload(final UploadTask uploadTask, Boolean forceUpload) {


        //if forceUpload!=null that mean showing the dialog already done.
        if (forceUpload != null) {
            if (forceUpload.equals(Boolean.TRUE)) {
                uploadTask.forceUpload();
            } else
                return false;
        } else {
            // Offline, or not restricted to Wi-Fi, means no dialog is needed; the upload stays
            // enqueued and only a toast is shown.
            if (!NetworkHelper.isDataNetworkAvailable(this) || !ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
                Toast.makeText(this, getString(R.string.so_upload_enqueued_toast), Toast.LENGTH_LONG).show();
                return false;
            }

            String title = getString(R.string.no_wifi_dialog_title);
            String msg = getString(R.string.no_wifi_dialog_text);

            AlertDialog alertDialog = new AlertDialog.Builder(this)

                    .setMessage(msg).setTitle(title)
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.button_wait), new DialogInterface.OnClickListener() {
                        // Wait does nothing, so the task is left as it is, unforced.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadTask.forceUpload();
                            Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.so_upload_enqueued_toast), Toast.LENGTH_LONG).show();

                        }
                    })
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();
            return true;
        }
        Toast.makeText(this, getString(R.string.so_upload_enqueued_toast), Toast.LENGTH_LONG).show();
        return false;
    }
    /**
     * Same decision as needNoWifiDialogStartUpload, but every path ends in
     * TryToUploadAndDisplayToastIfNeeded. Wait and the no-dialog path pass FALSE, Transfer passes
     * TRUE.
     */
    private boolean needNoWifiDialogStartMultiUpload(final ArrayList<String> arrayUris, final boolean afterActionDeleteSourceFile,final boolean notifyRecipients) {

        if (!NetworkHelper.isDataNetworkAvailable(this) || !ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile,notifyRecipients, Boolean.FALSE);
            return false;
        }

        String title = getString(R.string.no_wifi_dialog_title);
        String msg = getString(R.string.no_wifi_dialog_text);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(msg).setTitle(title)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.button_wait),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile, notifyRecipients, Boolean.FALSE);
                    }})
                .setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile, notifyRecipients, Boolean.TRUE);
                    }})
                .create();

        alertDialog.setCancelable(false);
        alertDialog.show();
        return true;
    }

    /**
     * Tries each URI in order and gathers non-null messages, one per line, into a single toast. An
     * empty list or all-null results show nothing. The multi flag is true only for two or more
     * URIs.
     */
    private void TryToUploadAndDisplayToastIfNeeded(final ArrayList<String> arrayUris, final boolean afterActionDeleteSourceFile, final boolean notifyRecipients, final Boolean forceUpload) {
        String message = "";
        for (int i = 0; i < arrayUris.size(); i++) {
            String newMessage = TryToUpload(arrayUris.get(i), afterActionDeleteSourceFile, notifyRecipients, arrayUris.size() > 1, forceUpload);
            if (newMessage != null)
                message += newMessage + "\n";
        }

        if (!message.isEmpty())
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public boolean shouldShowAdvancedSearchFilterLabels() {
        // Labels need the advanced search server value, search mode, a valid origin, an adapter,
        // and search text the adapter finds too short. They also need either no submitted search
        // or an empty mFolder.
        return ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && inSearchMode() && !invalidOriginatingFilterType() && mAdapter != null && mAdapter.isSearchTextTooShort(mFolder) && (!isSearchSubmitted() || TextUtils.isEmpty(mFolder));
    }

    /**
     * The ids "-3" to "-6" are the special listings rejected as a search origin; "-3" and "-5" are
     * the ones isInOfflineAccess and isInRecentLocations test.
     */
    private boolean invalidOriginatingFilterType(String workspaceFolder) {
        return workspaceFolder != null && (
                workspaceFolder.equals("-3") ||
                        workspaceFolder.equals("-4") ||
                        workspaceFolder.equals("-5") ||
                        workspaceFolder.equals("-6")
        );
    }

    public boolean invalidOriginatingFilterType() {
        // mWorkspaceFolder counts only while in search mode; mWorkspace is always checked.
        return invalidOriginatingFilterType(mWorkspace) || (isInSearchMode() && invalidOriginatingFilterType(mWorkspaceFolder));
    }


    public boolean isInRecentLocations() {
        return "-5".equals(mWorkspace);
    }

    public boolean isInOfflineAccess() {
        return "-3".equals(mWorkspace);
    }

    // Gets the selected search context
    public SearchContext getSearchContext() {
        if (mConnectorUuid != null) {
            return SearchContext.TRANSIENT;
        }
        if (mWorkspaceFolder != null) {
            if (mWorkspaceFolder.equals("-1")) {
                return SearchContext.INBOX;
            } else if (mWorkspaceFolder.equals("-2")) {
                return SearchContext.SENT_ITEMS;
            } else if (getFolderJson() == null) {
                return SearchContext.WORKSPACE;
            } else {
                return SearchContext.FOLDER;
            }
        } else {
            return SearchContext.GLOBAL;
        }
    }

    // Gets the search filter options; every filter is offered in each search context
    public SearchFilter[] getSearchFilterValues() {
        getSearchContext();
        return SearchFilter.values();
    }

    public boolean isSearchSubmitted() {
        return searchSubmitted;
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    private void setSelectAllVisibility() {
        if (mMenu != null && mMenu.findItem(R.id.select_all) != null) {
            boolean moreThanOneDocuments = mAdapter.getCount() > 0;
            // A favorites-only list holding 100 or more items hides Select All as well.
            boolean limitError = this.isFavoriteFilesOnly() && this.getTotalNumberOfItemsInList() >= 100;
            mMenu.findItem(R.id.select_all).setVisible(moreThanOneDocuments && !isAllSelected() && !mAdapter.hasWorkspaces() && !limitError);
        }
    }

    public void newFoldeeCreated() {
        this.asyncRefreshList();

    }

    @Override
    public boolean isRoot() {
        return false;
    }

    public void createNewOnlineDoc(NewFileDialog.NewFileType newFileType) {
        mRenameFileDialog = new NewFileDialog(this, newFileType);
        mRenameFileDialog.show();
    }

    @Override
    public void createNewFile(String newName) {

        Log.d("----1----","screateNewFile: 222 " + newName);
        final DocumentJson newDocumentJson = new DocumentJson();
        newDocumentJson.setName(newName);
        newDocumentJson.setDocumentName(newName);
        newDocumentJson.setFilename(newName);
        WDFile newFileAsWdFile = new WDFile(newDocumentJson);
        if (!checkRestrictions(newFileAsWdFile, false)) {
            return;
        }
        // For an iManage workspace with no path yet, the path comes from the workspace's external
        // id.
        if (IManageUtil.isImanage(mWorkspace) && mCmisPath == null) {
            mCmisPath = ValnoroSdkCmis.getWorkspace(mWorkspace).getExternalIdentifier().getExternalId();
            String.valueOf(Util.getIntegerFromString(mCmisPath));
        }

        Intent launchIntent = new Intent(this, OfficeOnlineActivity.class);
        // mWorkspace must resolve to a workspace, since its uuid is read unconditionally when the
        // intent is filled.
        WorkspaceInfoJson nextWorkSpace = ValnoroSingleton.getWorkspace(mWorkspace);
        {
            // Folder GUIDs are sent only to servers that support them and only for non-CMIS
            // workspaces. With no mFolder the root folder uuid is used. Otherwise the folder is
            // read from cache only, and a missing folder or uuid leaves the extra unset.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                try {
                    if(mFolder==null) launchIntent.putExtra("folder", nextWorkSpace.getRootFolderUuid());
                    else {
                        FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                        if (folderJson != null && folderJson.getUuid() != null)
                            launchIntent.putExtra("folder", folderJson.getUuid());
                    }
                } catch (ValnoroSDKException e) {
                    e.printStackTrace();
                }
            }
        }

        // CMIS workspaces pass a path instead of a GUID, defaulting to "/" when none is known.
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
            launchIntent.putExtra("folder", mCmisPath != null ? mCmisPath : "/");
        }
        launchIntent.putExtra("new_file_name", newName);
        launchIntent.putExtra("Workspace", nextWorkSpace.getUuid());
        // The result comes back in onActivityResult under OFFICE_ONLINE.
        startActivityForResult(launchIntent, AbstractBaseListActivity.OFFICE_ONLINE);

    }

    private void UpdateLastUsage(FolderOrDocument folder) {
        String path = folder.getFullPath();
        Integer parentFolderId = null;
        // A parent id is sent only when the last slash is past index 1. For example "/a/b" has it
        // at 2 and gets one, while "/a" has it at 0 and doesn't.
        if (path != null && (folder.getFullPath().lastIndexOf("/") > 1)) {
            parentFolderId = folder.getParentFolderId();
        }
        String workspace = folder.getRoom();
        String foldercmis = null;
        // CMIS rooms and a null room use the CMIS workspace id. iManage always sends the parent
        // id. Other CMIS rooms send the folder path with a trailing file name removed, e.g.
        // "/x/y/f.doc" with file name "f.doc" becomes "/x/y".
        if (ValnoroSdkCmis.isWorkspaceCmis(folder.getRoom()) || folder.getRoom() == null)
        {
            if (IManageUtil.isImanage(folder.getRoom())) {
                workspace = ValnoroSdkCmis.getWorkspaceCmisId(folder.getRoom());
                parentFolderId = folder.getParentFolderId();
            }
            else {
                foldercmis = folder.getCmisFolder();
                if (folder.getFilename() != null && foldercmis.endsWith(folder.getFilename()))
                    foldercmis = foldercmis.substring(0, foldercmis.lastIndexOf("/"));
                workspace = ValnoroSdkCmis.getWorkspaceCmisId(folder.getRoom());
            }
        }
        ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), folder.getGuid(), workspace, parentFolderId, foldercmis);
    }

    /**
     * Mounts a shared Dropbox folder, loads its parent and itself into the synced cache, then
     * opens it. A null result always means failure.
     */
    private class DropboxAcceptInvitationTask extends AsyncTask<Void,Void,FolderJson> {

        private String mDropboxUserFolder;
        private WDFolder mSharedFolder;
        private ProgressDialog  mSpinner;

        public DropboxAcceptInvitationTask(WDFolder sharedFolder, String dropboxUserFolder) {
            mSharedFolder = sharedFolder;
            mDropboxUserFolder = dropboxUserFolder;
        }

        @Override
        protected void onPreExecute()  {
            mSpinner = new ProgressDialog(FolderAndDocumentListActivity.this);

            Resources resources = FolderAndDocumentListActivity.this.getResources();
            String message = resources.getString(R.string.please_wait);
            mSpinner.setMessage(message);
            mSpinner.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user stays put until the mount ends.
            // onPostExecute dismisses it on both outcomes.
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        // Loads the listing of the given folder into the synced cache
        private void getSyncedCacheListDocuments(ValnoRoApiManager valnoRoApiManager, String room, String path) throws ValnoroSDKException {
            ListDocumentsVdrJson listDocuments = new ListDocumentsVdrJson();
            listDocuments.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
            listDocuments.setFolders(true);
            listDocuments.setPageNumber(0);
            listDocuments.setPageSize(PAGE_SIZE);
            listDocuments.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocuments.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
            listDocuments.setFolderPath(path);
            // The folder id is derived from the string room + ":" + path. For room "r1" and path
            // "/a/b" the input is "r1:/a/b".
            Integer folderId = Util.getIntegerFromString(room + ":" + path);
            listDocuments.setFolderId(folderId);
            valnoRoApiManager.getSyncedCacheApiClient().listDocuments(room, listDocuments);

        }

        @Override
        protected FolderJson doInBackground(Void... args) {
            try {
                MountDropboxSharedFolderJson mountDropboxSharedFolderJson = new MountDropboxSharedFolderJson();
                mountDropboxSharedFolderJson.setExternalRepositoryGuid((mSharedFolder.getFolderJson()).getExternalIdentifier().getExternalRepositoryUuid());
                mountDropboxSharedFolderJson.setSharedFolderId(mSharedFolder.getSharedFolderId());
                ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager();
                String path = valnoRoApiManagerInstance.getWebOnlyApiClient().mountDropboxSharedFolder(mountDropboxSharedFolderJson).getPath_lower();
                // A null path falls through to return null, which shows the failure toast.
                if(path != null) {
                    String room = mSharedFolder.getRoom();

                    GetFolderInfoJson folderInfo = new GetFolderInfoJson();
                    folderInfo.setRoomGuid(room);
                    folderInfo.setPath(path);
                    FolderJson folderInfoResponse = valnoRoApiManagerInstance.getSyncedCacheApiClient().getFolderInfo(folderInfo);

                    // For "/a/b", pos is 2 and the parent "/a" is listed first. For "/a", pos is
                    // 0, so no parent is listed. With no slash, pos is -1.
                    int pos = path.lastIndexOf("/");
                    if(pos > 0) {
                        String parentPath = path.substring(0, pos);

                        getSyncedCacheListDocuments(valnoRoApiManagerInstance, room, parentPath);
                    }
                    getSyncedCacheListDocuments(valnoRoApiManagerInstance, room, path);
                    return folderInfoResponse;
                }
            } catch (Exception e) {
                // Any failure, including a missing external identifier, ends as null and is
                // reported only through the failure toast.
                WDLog.getLog().printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FolderJson folderInfo) {
            super.onPostExecute(folderInfo);

            // Dismissed before the adapter check, so the spinner closes even when the UI part is
            // skipped.
            mSpinner.dismiss();
            if (mAdapter == null) {
                return;
            }

            if(folderInfo != null) {
                String name = folderInfo.getName();
                Toast.makeText(mContext, mContext.getString(R.string.dropbox_invitation_accepted_successfully, name != null ? name : ""), Toast.LENGTH_LONG).show();
                Set<WorkspaceCapabilityType> folderCapabilities = folderInfo.getFolderCapabilities();
                // Set before the onResume() call so that call already sees a pending start.
                mPendingStartActivity = true;
                String fullPath = folderInfo.getFullPath();
                onResume();
                // Capabilities are passed as the Set's string form, or null when the server sent
                // none.
                startActivity(mContext, folderInfo.getRoom(), folderInfo.getId().toString(), null, name, "", null, mUserDetails, false, false, folderCapabilities == null ? null : folderCapabilities.toString(), fullPath, null, folderInfo.getUuid(), mDropboxUserFolder);

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.dropbox_unable_to_accept_invitation), Toast.LENGTH_LONG).show();
                onResume();
            }
        }
    }

    /**
     * Sets or clears collaboration for one document. The list refreshes only on full success.
     * Failures are logged with no message.
     */
    private class EditCollaborationTask extends AsyncTask<Void, String, Boolean> {
        String documentGuid;
        boolean collaboration;

        EditCollaborationTask(final String documentGuid, final boolean collaboration) {
            this.documentGuid = documentGuid;
            this.collaboration = collaboration;
        }
        @Override
        protected Boolean doInBackground(Void... args) {
            ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount());
            Boolean res = false;
            try {
                EditCollaborationJson editCollaborationJson = new EditCollaborationJson();
                editCollaborationJson.setIsCollaboration(collaboration);
                Set<String> documentGuids = new HashSet<String>();
                documentGuids.add(documentGuid);
                editCollaborationJson.setDocumentGuids(documentGuids);
                BulkOperationResultJson bulkOperationResultJson = valnoRoApiManagerInstance.getWebOnlyApiClient().editCollaboration(editCollaborationJson);
                res = bulkOperationResultJson.isFullSuccess();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if(res) {
                asyncRefresh();
            }
        }
    }

    /**
     * Moves the items of the shared folder selection into this screen's folder.
     */
    class MoveTask extends AsyncTask<Void, Void, Boolean> {

        private FolderOrDocument fod;
        private String cmisPath;
        private String roomId;

        int errorCode = 0;
        private List<FolderOrDocument> refreshedList;

        public MoveTask(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the UI thread before the background work starts, so doInBackground uses
            // fixed values.
            cmisPath = mCmisPath;
            roomId = mWorkspace;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
            final MoveJson moveJson = new MoveJson();
            Set<String> folderPathSet = new HashSet<String>();
            Set<Integer> folderIdSet  = new HashSet<Integer>();
            Set<String>  folderGuidSet  = new HashSet<String>();
            Set<String>  documentGuidSet  = new HashSet<String>();
            // CMIS folders go by path, other folders by id and guid, and documents by the path
            // derived from their guid.
            List<FolderOrDocument> foi = (List<FolderOrDocument>) AbstractBaseListActivity.getFolderSelectionInputObject();
            for(int i=0; i<foi.size(); i++) {
                // fod keeps the last selected item after the loop. The failure dialog uses its
                // name and type.
                fod = foi.get(i);
                if(fod.isFolder()) {
                    if(fod.getCmisFolder() != null) {
                        String s = ValnoroSdkCmis.getPathFromGuid(fod.getGuid());
                        folderPathSet.add(s);
                    }
                    else {
                        folderIdSet.add(fod.getId());
                        if(fod.getGuid() != null) {
                            folderGuidSet.add(fod.getGuid());
                        }
                    }
                }
                else {
                    String s = ValnoroSdkCmis.getPathFromGuid(fod.getGuid());
                    documentGuidSet.add(s);
                }
            }

            if(folderPathSet.size() > 0) {
                moveJson.setFolderPaths(folderPathSet);
            }

            // Folder guids are sent only when the server reports support and at least one guid was
            // collected. Otherwise the ids are sent.
            if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && folderGuidSet.size() > 0) {
                moveJson.setFolderGuids(folderGuidSet);
            }
            else if (folderIdSet.size() > 0) {
                moveJson.setFolderIds(folderIdSet);
            }

            if(documentGuidSet.size() > 0) {
                moveJson.setDocumentGuids(documentGuidSet);
            }

            // A non-root mFolder must be a decimal integer string, because it is parsed as the
            // target id. Null or "/" is sent as the target path.
            if((mFolder != null) && !(mFolder.equals("/"))) {
                moveJson.setTargetId(Integer.parseInt(mFolder));
            }
            else {
                moveJson.setTargetPath(mFolder);
            }

            // In CMIS the target is always a path. The id is cleared, and a null or "/" path
            // becomes the workspace's CMIS root path.
            if(cmisPath != null || ValnoroSdkCmis.isWorkspaceCmis(roomId)) {
                moveJson.setTargetId(null);
                if(cmisPath == null || cmisPath.equals("/"))
                    cmisPath = ValnoroSdkCmis.getWorkspaceCmisPath(roomId);
                moveJson.setTargetPath(cmisPath);
            }

            try {

                // The refreshed items are fetched here, off the UI thread, and only on full
                // success. onPostExecute only hands them to the adapter.
                BulkOperationResultJson result = valnoRoApiManagerInstance.getWebOnlyApiClient().moveFilesFolders(roomId, moveJson);
                if(result.isFullSuccess()) {
                    refreshedList = mAdapter.refreshList(false).getItems();
                }
                return result.isFullSuccess();
            } catch (ValnoroSDKException e) {
                // Kept so onPostExecute can pick the message for known server errors.
                errorCode = e.getErrorCode();
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(success == null || FolderAndDocumentListActivity.this == null) {
                return;
            }
            // The comparison is by identity. It holds because the returned boolean is boxed
            // through Boolean.valueOf, which yields Boolean.TRUE.
            if(success == Boolean.TRUE) {
                if(mAdapter != null) {
                    mAdapter.repopulate(refreshedList);
                }
                // The special negative-id workspaces are not cached
                if ( mWorkspace.equals("-3") || mWorkspace.equals("-5") ||
                        mWorkspace.equals("-4") || mWorkspace.equals("-6") ){
                    return;
                }
                backgroundUpdateManager.cacheNow(mWorkspace);
            }
            else
            {
                String message;
                try {
                    // Checks run in priority order: no network first, then a folder name already
                    // in the list, then known error codes. Otherwise the generic message names the
                    // item.
                    String title = getString(R.string.move_failed_title);
                    message = getString(R.string.move_failed_msg, fod.getName());
                    if (!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                        message = getString(R.string.composer_error_network);
                    } else if (fod.isFolder() && mAdapter.isNameAlreadyInList(fod.getName())) {
                        message = getString(R.string.move_folder_warning_name_already_exists);
                    } else if (errorCode == 10402) {
                        // Missing Google Drive permissions
                        message = fod.isFolder() ?
                                getString(R.string.external_repository_no_google_drive_permissions_update_folder) :
                                getString(R.string.external_repository_no_google_drive_permissions_update);
                    }

                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message);
                }
                catch (Exception e){
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
    }

    /**
     * A static class, so it keeps no reference to an enclosing activity. It holds only the Context
     * passed in. Hides the embedded notifications of the given items under the SHARED_WITH_ME
     * filter.
     */
    public static class ClearTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<EmbeddedNotificationJson> mSelectedEmbeddedNotifications;
        private ArrayList<FolderOrDocument> mFods;
        private Context mContext;

        public ClearTask(Context context, ArrayList<FolderOrDocument> fods) {
            mContext = context;
            mFods = fods;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // A null or empty list, or items without notifications, return false without
                // sending any request.
                if((mFods == null) || (mFods.size() == 0)){
                    return false;
                }
                // get selected notifications
                mSelectedEmbeddedNotifications = new ArrayList<EmbeddedNotificationJson>();
                for(int i=0; i<mFods.size(); i++) {
                    EmbeddedNotificationJson embeddedNotification = mFods.get(i).getEmbeddedNotification();
                    if(embeddedNotification != null) {
                        mSelectedEmbeddedNotifications.add(embeddedNotification);
                    }
                }
                if(mSelectedEmbeddedNotifications.size() == 0) {
                    return false;
                }

                // construct the request
                HideNotificationJson hideNotificationJson = new HideNotificationJson();
                hideNotificationJson.setAllNotifications(false);
                hideNotificationJson.setFilter(EmbeddedNotificationsFilter.SHARED_WITH_ME.toString());
                // The set drops duplicate uuids. The toast below still counts notifications, not
                // distinct uuids.
                Set<String> uuids = new HashSet<String>();
                for(EmbeddedNotificationJson embeddedNotification : mSelectedEmbeddedNotifications) {
                    uuids.add(embeddedNotification.getNotificationUuid());
                }
                hideNotificationJson.setNotificationUuids(uuids);

                // send the hide notification request
                ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager();
                BulkOperationResultJson result = valnoRoApiManagerInstance.getWebOnlyApiClient().hideEmbeddedNotification(hideNotificationJson);
                return result.isFullSuccess();
            }
            catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // success is never null, since doInBackground returns false on every failure path.
            // true also means the notification list was built and is not empty.
            if(success.equals(Boolean.TRUE)) {
                if(mSelectedEmbeddedNotifications.size() == 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.shared_with_me_item_was_cleared_successfully), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(mContext, mContext.getString(R.string.shared_with_me_items_were_cleared_successfully), Toast.LENGTH_LONG).show();
                }
            }
            // The owning screen is refreshed whether or not the hide succeeded.
            if(mContext instanceof HomePageActivity) {
                ((HomePageActivity) mContext).onResume();
            }
            else if(mContext instanceof SharedWithMeListActivity) {
                ((SharedWithMeListActivity) mContext).onResume();
            }
        }
    }

    private class CopyOriginalFileTask extends AsyncTask<Void, Long, Boolean> {
        FolderOrDocument mDocument;
        String mDestinationFilePath;

        public CopyOriginalFileTask(FolderOrDocument document, String fileName) {
            mDocument = document;
            mDestinationFilePath = fileName;
        }


        ProgressReportingRAF outPutFile;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(FolderAndDocumentListActivity.this,
                    getString(R.string.copy_original_document), getString(R.string.please_wait), true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // outPutFile is created on the background thread. A cancel that comes before
                    // that point finds it null and has no effect.
                    if (outPutFile != null) {
                        outPutFile.cancelOperation();
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = false;
            File file = new File(mDestinationFilePath);
            LogConfig.logCacheDoc(false, "CopyOriginalFileTask.doInBackground() :: FILE TO copy : " + file);
            try {
                outPutFile = new ProgressReportingRandomAccessFile(mDocument.getGuid(), file, new ProgressReportingRAF.FileProgressListener() {
                    @Override
                    public void onProgress(String fileId, long progress) {
                        publishProgress(progress);
                    }
                });
                res = SecureStorageManager.copyOriginalDocument(FolderAndDocumentListActivity.this,
                        getValnoRoAPIClient().getAccount(), mDocument, outPutFile);
                if (res) {
                    // A copy that returned true still counts as failed if the user cancelled, so a
                    // partial file is never opened.
                    res = !outPutFile.isOperationCancelled();
                }
            } catch (FileNotFoundException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return res;
        }

        /**
         * The dialog is indeterminate, so progress values are not displayed.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The dialog may already be gone, for example after cancel or hide, so it is dismissed
            // only while showing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (success) {
                OpenOriginalFile(mDestinationFilePath);
            } else {
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.open_original_doc_failed), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Shows the progress dialog again if the task is still running
         */
        public void resume() {
            if (mProgressDialog != null) {
                // The dialog is re-shown only while the copy is still running, so a finished task
                // does not bring back a stale dialog.
                if (getStatus() == Status.RUNNING && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        }

        /**
         * Hides the progress dialog while the task is still running
         */
        public void pause() {
            if (mProgressDialog != null) {
                if (getStatus() == Status.RUNNING && mProgressDialog.isShowing()) {
                    mProgressDialog.hide();
                }
            }
        }

    }

    class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private boolean isFolder;
        boolean isSend;
        boolean isInbox;
        private int nDeletedFilesCount = 0;
        private int errorCode = 0;
        String successMessage;
        private List<FolderOrDocument> refreshedList;

        public DeleteTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            boolean hiddenDocumentsPresent = false;
            for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                FolderOrDocument doc = mSellectedFoldersOrDocs.get(i);
                // Items in room "0" are given a concrete room before deletion. Outside search mode
                // they get the current workspace. In search mode they get "-2" with FULL access
                // and "-1" otherwise. Only "-1" counts as hidden for the message text.
                if (doc.getRoom().equals("0")) {
                    String room;
                    if (!inSearchMode()) {
                        room = mWorkspace;
                    } else if (doc.getAccessLevel() == DocumentAccessLevel.FULL) {
                        room = "-2";
                    } else {
                        room = "-1";
                    }
                    int currentIndex = i;
                    ((WDFile) mSellectedFoldersOrDocs.get(currentIndex)).getDocumentJson().setRoom(room);
                    hiddenDocumentsPresent = room.equals("-1");
                }
            }
            // The message is built here, before doInBackground empties mSellectedFoldersOrDocs, so
            // the item count and the single item's name are still available. For example, three
            // selected items give the plural message with "3".
            String localTag = ((hiddenDocumentsPresent) ? getString(R.string.hiden_document_success_message) : getString(R.string.remove_document_success_message));
            if (mSellectedFoldersOrDocs.size() == 1) {
                successMessage = "'"
                        + mSellectedFoldersOrDocs.get(0).getName() + "'" + localTag;
            } else {
                localTag = ((hiddenDocumentsPresent) ? getString(R.string.hiden_items_success_message, String.valueOf(mSellectedFoldersOrDocs.size()))
                        : getString(R.string.remove_items_success_message, String.valueOf(mSellectedFoldersOrDocs.size())));
                successMessage = localTag;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This stops before any server call if the task was cancelled before it started.
            if (isCancelled()) {
                return false;
            }
            // This consumes the shared selection list. Each pass removes at least the head item,
            // so the loop ends. On a failed call it returns early, and the items not yet processed
            // stay in the list.
            while (mSellectedFoldersOrDocs.size() > 0) {
                FolderOrDocument f = mSellectedFoldersOrDocs.get(0);
                if (f.isFolder()) {
                    isFolder = true;
                    if (removeFolder(f)) {
                        mSellectedFoldersOrDocs.remove(0);
                    } else {
                        return false;
                    }
                } else {
                    isFolder = false;
                    // Documents are grouped by the head item's room, so each room needs only one
                    // bulk call. For example, rooms A, B, A give one call for both A items, then
                    // one for B.
                    List<FolderOrDocument> filesToRemove = new ArrayList<>();
                    final String room = f.getRoom();
                    for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                        FolderOrDocument item = mSellectedFoldersOrDocs.get(i);
                        if (item.getRoom().equals(room)) {
                            filesToRemove.add(item);
                        }
                    }
                    for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                        if (mSellectedFoldersOrDocs.get(i).getRoom().equals(room)) {
                            mSellectedFoldersOrDocs.remove(i);
                            // This steps back after a removal so the item shifted into slot i is
                            // not skipped.
                            i--;
                        }
                    }

                    if (!removeFiles(filesToRemove)) {
                        return false;
                    }

                }
            }

            try {
                refreshedList = mAdapter.refreshList(false).getItems();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            return true;
        }

        /**
         * This returns true only when the server fully succeeds. A missing room or id fails
         * without a server call. SDK errors record their code for onPostExecute.
         */
        private boolean removeFolder(FolderOrDocument mSelFolderOrDoc) {
            if (mSelFolderOrDoc.getRoom() != null && mSelFolderOrDoc.getId() != null) {
                BulkOperationResultJson bulkResult;
                ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
                DeleteFolderJson params = new DeleteFolderJson();
                // CMIS workspaces also need a path. For iManage rooms it comes from the GUID; for
                // other CMIS rooms it is the stored CMIS folder.
                if (ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())) {
                    if (IManageUtil.isImanage(mSelFolderOrDoc.getRoom())) {
                        params.setPath(ValnoroSdkCmis.getPathFromGuid(mSelFolderOrDoc.getGuid()));
                    } else {
                        params.setPath(mSelFolderOrDoc.getCmisFolder());
                    }
                }
                params.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                // The numeric folder id is used when the server lacks folder-GUID support, when
                // the room is a CMIS workspace, or when the item has no GUID. Otherwise the GUID
                // is sent.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null ||
                        ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom()) ||
                        mSelFolderOrDoc.getGuid() == null) {
                    params.setFolderId(mSelFolderOrDoc.getId());
                } else {
                    params.setFolderGuid(mSelFolderOrDoc.getGuid());
                }
                try {
                    bulkResult = manager.getWebOnlyApiClient().deleteFolder(mSelFolderOrDoc.getRoom(), params);
                    // The local cache is changed only after the server reports full success. A
                    // partial or failed server delete leaves the cached folder in place.
                    if (bulkResult != null && bulkResult.isFullSuccess()) {
                        manager.getCacheOnlyApiClient().deleteFolder(mSelFolderOrDoc.getRoom(), params);
                        return true;
                    }
                } catch (ValnoroSDKException e) {
                    errorCode = e.getErrorCode();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            return false;
        }

        /**
         * Deletes, or for inbox items hides, one room's documents in a single bulk call. It
         * returns true only on full success.
         */
        private boolean removeFiles(List<FolderOrDocument> documents) {
            ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
            BulkOperationResultJson bulkResult = null;
            // A set is used so the same document selected twice is sent once. The deleted count is
            // taken from the set size.
            Set<String> uniqDocGuids = new HashSet<>();
            for (int i = 0; i < documents.size(); i++) {
                FolderOrDocument document = documents.get(i);
                // A single item without a GUID fails the whole batch before any server call.
                if (TextUtils.isEmpty(document.getGuid())) {
                    return false;
                }
                uniqDocGuids.add(document.getGuid());
            }
            // The first document's room decides the route for the whole list. The caller only
            // passes documents that share one room.
            isSend = ValnoroUtils.isOutbox(documents.get(0).getRoom());
            isInbox = ValnoroUtils.isInbox(documents.get(0).getRoom());
            try {
                if (!isSend && !isInbox) {
                    DeleteDocumentsSelectionVdrJson deleteDocsJson = new DeleteDocumentsSelectionVdrJson();
                    deleteDocsJson.setDocumentGuids(uniqDocGuids);
                    bulkResult = manager.getWebOnlyApiClient().deleteDocuments(documents.get(0).getRoom(), deleteDocsJson);
                    if (bulkResult != null && !bulkResult.isFullSuccess()
                            && (bulkResult.getProblematicItems() != null && bulkResult.getProblematicItems().size() > 0)) {
                        // Only the first error of the first problematic item is kept for the error
                        // dialog.
                        errorCode = bulkResult.getProblematicItems().get(0).getErrors().get(0).getErrorCode();
                    }
                } else {
                    nDeletedFilesCount = uniqDocGuids.size();
                    if (isSend) {
                        DeleteDocumentsSelectionSdsJson deleteDocsJson = new DeleteDocumentsSelectionSdsJson();
                        deleteDocsJson.setDocumentGuids(uniqDocGuids);
                        deleteDocsJson.setIsPermanent(false);
                        deleteDocsJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                        bulkResult = manager.getWebOnlyApiClient().deleteDocumentsExchange(deleteDocsJson);
                    } else {
                        MarkDocumentsSelectionSdsJson markDocsJson = new MarkDocumentsSelectionSdsJson();
                        markDocsJson.setDocumentGuids(uniqDocGuids);
                        markDocsJson.setOperation(MarkOperationSDS.HIDE.toString());
                        markDocsJson.setValue(true);
                        bulkResult = manager.getWebOnlyApiClient().markDocuments(markDocsJson);
                    }
                }
                // As with folders, the cache is cleared only on full server success.
                if (bulkResult != null && bulkResult.isFullSuccess()) {
                    manager.getCacheOnlyApiClient().removeDocuments(uniqDocGuids);
                    return true;
                }
            } catch (ValnoroSDKException e) {
                errorCode = e.getErrorCode();
            } catch (Exception e) {
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mAdapter == null) {
                return;
            }
            // Selections and the multi-select bar are cleared whether the delete succeeded or
            // failed.
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);
            if (result != null && result) {
                    if (FolderAndDocumentListActivity.this == null) {
                        return;
                    }
                    if (mAdapter != null) {
                        // refreshedList is null when the post-delete refresh threw. In that case
                        // the list is not repopulated and no success toast is shown.
                        if (refreshedList != null) {
                            mAdapter.repopulate(refreshedList);
                            Toast.makeText(FolderAndDocumentListActivity.this, successMessage, Toast.LENGTH_LONG).show();
                            if (isSend || isInbox) {
                                try {
                                    // This decrements the inbox or outbox count by the number of
                                    // unique documents removed.
                                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().setExchangeFileCount(isInbox, -1 * nDeletedFilesCount);
                                } catch (ValnoroSDKException e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                            }
                            getNavListAdapter().updateList(mUserDetails);
                        }
                    }
                    if (mAdapter != null && isInSearchMode() && refreshedList == null) {
                        mAdapter.repopulate(refreshedList);
                    }
                } else {
                    // These codes select specific error dialogs. Any other failure ends silently.
                    // isFolder tells whether the failed item was a folder, because the loop
                    // returns right after that item.
                    if (errorCode == 10402) {
                        String title = getString(R.string.error_title);
                        String message = getString(R.string.external_repository_no_google_drive_permissions_delete);
                        if (isFolder) {
                            message = getString(R.string.external_repository_no_google_drive_permissions_delete_folder);
                        }
                        CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message, false);
                    }
                    if (errorCode == 358) {
                        String title = getString(R.string.error_title);
                        String message = getString(R.string.no_upload_permission_to_delete_file_txt);
                        if (isFolder) {
                            message = getString(R.string.no_upload_permission_to_delete_folder_txt);
                        }
                        CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message, false);
                    }
                    if (errorCode == 104 || errorCode == 10603) {
                        String title = getString(R.string.error_title);
                        String message = getString(R.string.no_upload_permission_to_delete_file_txt);
                        if (isFolder) {
                            message = getString(R.string.external_repository_user_dont_have_permissions);
                        }
                        CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message, false);
                    }
                }
            }

    }
}
