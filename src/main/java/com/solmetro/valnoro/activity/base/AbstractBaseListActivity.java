package com.solmetro.valnoro.activity.base;

import android.Manifest;
import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.Constants;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.InfoActivity;
import com.solmetro.valnoro.activity.ListPermittedGroupsActivity;
import com.solmetro.valnoro.activity.NewWorkspaceExtActivity;
import com.solmetro.valnoro.activity.PermittedAddGroupActivity;
import com.solmetro.valnoro.activity.SendMessageActivity;
import com.solmetro.valnoro.activity.ShareWorkspaceActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.adapter.WDBaseListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.PrepareFilesForUploadTask;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.dialog.NewFileDialog;
import com.solmetro.valnoro.dialog.RenameDialog;
import com.solmetro.valnoro.dialog.ShareViaValnoroDialog;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.BottomSheetMenuDialog;
import com.solmetro.valnoro.view.DocumentSearchBar;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListUserWorkspaceNotificationsSettingsJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserWorkspaceNotificationsSettingsJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Base of the list screens (home page, workspaces, folders and documents, shared with me): the user
 * and account the screen shows, the folder selection that moving, uploading, creating and sending
 * go through, the "+" bottom menu and its upload, photo and video operations, the multi-selection
 * bar, the refresh progress and the workspace row menu.
 */
public abstract class AbstractBaseListActivity extends AbstractBaseRoboSherlockListActivity {

    /**
     * What a folder is being picked for: nothing, moving items, saving a created file, uploading
     * files, sending, or uploading a new version of a document.
     */
    public enum FolderSelectionMode {
        NONE, MOVE, CREATE, UPLOAD, SEND, UPLOAD_NEW_VERSION
    }

    /**
     * The actions offered on a row, as isActionAllowed and the row menus name them.
     */
    public enum ItemActionType {
        VIEW, INFO, RENAME, DELETE, HIDE, MOVE, SAVEOFFLINE, REMOVEOFFLINE, POSSIBLESAVEOFFLINE,
        ADDFAVORITES, REMOVEFAVORITES, POSSIBLEADDFAVORITES, POSSIBLE_LOCK_FILE, SHARELINK, SENDCOPY,
        SENDMESSAGE, SHARE_FOLDER, SHARE_WORKSPACE, SHARE_ANNOTATIONS, PERMISSIONS, RECIPIENTS, COMMENTS,
        COLLABORATION, FILEACTIVITIES, PREVIOUS_VERSIONS, UPLOAD_NEW_VERSION, OPENWITH, OPEN_CONTAINING_FOLDER,
        EDITSMARTOFFICE, VIEWSMARTOFFICE, EXPORT_GOOD_MAIL, DOCU_SIGN, DROPBOX_ACCEPT_INVITATION,
        CLEAR_SHARED_WITH_ME, POSSIBLE_WORKSPACE_NOTIFICATIONS, RECONNECT_EXTERN_REPOSITORY
    }

    /** Request code of an Office Online edit; its result carries the edited document as "DOC". */
    public static final int OFFICE_ONLINE = 150;
    /** Request code of picking the file that becomes a document's new version. */
    public static final int UPLOAD_NEW_VERSION_OF_FILE = 151;
    /** Request codes of the camera. */
    protected static final int TAKE_PHOTO = 152;
    protected static final int TAKE_VIDEO = 153;
    /** Request code of picking files to upload. */
    protected static final int PICK_FILES_TO_UPLOAD = 154;

    /** The folder selection is one for the whole app: it goes on while the user moves between lists. */
    private static FolderSelectionMode sFolderSelectionMode = FolderSelectionMode.NONE;
    private static Object sFolderSelectionInputObject = null;
    private static NewFileDialog sNewFileDialog = null;
    private static boolean sNewFileDialogState = false;
    private static FolderOrDocument sCreatedDocument = null;

    /** The number of workspaces the user has, as last counted. */
    protected static Integer sWorkspaceCount = 0;

    protected UserDataJson mUserDetails = null;
    protected Menu mMenu = null;
    protected Menu lastMenu = null;
    protected BackgroundUpdateManager backgroundUpdateManager = null;
    /** True from onCreate to the first onResume. */
    protected boolean justCreated = false;
    protected boolean mPendingStartActivity = false;
    protected boolean mBottomMenuCanCreate = false;
    protected boolean mBottomMenuCanSend = false;
    protected boolean mBottomMenuCanTake = false;
    protected boolean mBottomMenuCanUpload = false;
    protected boolean mCanUploadToWorkspace = false;
    protected String mCreatedFileEncKey = null;
    /** Set before a switch is toggled from code, so that its listener asks nothing once. */
    public boolean mDontShowWifiDialog = false;
    public SwipeRefreshLayout swipeRefreshLayout = null;

    /** Runs the workspace row menu's items; the workspace is the pressed item's tag. */
    public final View.OnClickListener mWorkspaceContextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkspaceInfoJson workspace = v.getTag() instanceof WorkspaceInfoJson ? (WorkspaceInfoJson) v.getTag() : null;
            // the row menu that the list's adapter showed closes, as the other lists' menus do
            Dialog menu = getListAdapter() instanceof WDBaseListAdapter ? ((WDBaseListAdapter<?>) getListAdapter()).getContextMenuDialog()
                    : getListAdapter() instanceof FolderAndDocumentListAdapter ? ((FolderAndDocumentListAdapter) getListAdapter()).getContextMenuDialog() : null;
            workspaceContextMenuOnClick(AbstractBaseListActivity.this, getAccount(), v.getId(), workspace, menu, mUserDetails);
        }
    };

    private Account mAccount = null;
    private boolean mSelectAllPressed = false;
    private File mCapturedFile = null;
    private boolean mSwipeRefreshProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = getValnoRoAPIClient() != null ? getValnoRoAPIClient().getAccount() : null;
        if (mAccount == null && getIntent().getExtras() != null) {
            mAccount = (Account) getIntent().getExtras().getParcelable("activeAccount");
        }
        refreshUserDetails();
        justCreated = true;
        afterCreate();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (AbstractBaseListActivity.this instanceof SwipeRefreshLayout.OnRefreshListener) {
                        ((SwipeRefreshLayout.OnRefreshListener) AbstractBaseListActivity.this).onRefresh();
                    } else {
                        refreshContent();
                    }
                }
            });
        }
        mySetContentView(true);
        addLeftDrawerView();
        leftPaneLock(sFolderSelectionMode != FolderSelectionMode.NONE);
        updateFolderSelectionBar();
    }

    /**
     * Builds the screen: the layout, the list and its adapter. Runs in onCreate.
     */
    protected abstract void afterCreate();

    public abstract boolean isInbox();

    public abstract boolean isSentItems();

    protected abstract boolean isInSearchMode();

    public abstract boolean shouldRightButtonBeEnabled();

    protected abstract boolean canCreateSubContainer();

    protected abstract void createSubContainer();

    protected abstract void createSubContainerForExtRepo(String connectorId, boolean flag);

    protected abstract void asyncRefreshList();

    public abstract void cleareSelectionAndRefreshList();

    public abstract void onListItemClick(int position);

    public abstract void offLineSaveRemove(Object item, boolean saveForOffline);

    public abstract void prepareFilesForUploadFinished(FolderSelectionMode mode);

    /**
     * The button of the folder selection bar was pressed in the given mode.
     */
    protected abstract void listActivityButtonClicked(FolderSelectionMode mode, boolean first, boolean second);

    public Account getAccount() {
        if (mAccount == null && getValnoRoAPIClient() != null) {
            mAccount = getValnoRoAPIClient().getAccount();
        }
        return mAccount;
    }

    public UserDataJson getUserDetails() {
        return mUserDetails;
    }

    /**
     * Reads the user details again from the intent, where the reload task leaves the latest.
     */
    protected void refreshUserDetails() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("user_detail") != null) {
            mUserDetails = (UserDataJson) extras.getSerializable("user_detail");
        }
    }

    /**
     * True when another account became the active one since this screen was opened.
     */
    protected boolean isAccountChanged() {
        Account active = ValnoRoAccountManager.getActiveAccount(this);
        Account mine = getAccount();
        return active != null && mine != null && !active.name.equals(mine.name);
    }

    /**
     * The first onResume after onCreate.
     */
    protected void onResumeAfterCreation(boolean refreshLeftPane) {
        justCreated = false;
        // The screens' own onResume, which the first resume skips, is where they set it up.
        getBackgroundUpdateManager();
        if (refreshLeftPane) {
            refreshLeftPane();
        }
    }

    protected void onResumeAfterCreation(boolean refreshLeftPane, boolean initPending) {
        onResumeAfterCreation(refreshLeftPane && !initPending);
    }

    @Override
    public void refreshLeftPane() {
        if (mUserDetails != null) {
            getNavListAdapter().updateList(mUserDetails);
        }
        super.refreshLeftPane();
    }

    public BackgroundUpdateManager getBackgroundUpdateManager() {
        if (backgroundUpdateManager == null) {
            backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), null);
        }
        return backgroundUpdateManager;
    }

    // ---- folder selection

    public static FolderSelectionMode getFolderSelectionMode() {
        return sFolderSelectionMode;
    }

    public static Object getFolderSelectionInputObject() {
        return sFolderSelectionInputObject;
    }

    /**
     * Starts (or, with NONE, ends) picking a folder for the given operation and its input (the items
     * to move, the files to upload ...). The drawer is locked while a folder is being picked.
     */
    public void setFolderSelectionMode(FolderSelectionMode mode, Object inputObject) {
        sFolderSelectionMode = mode == null ? FolderSelectionMode.NONE : mode;
        // The input stays until the next selection starts: the operation that ended the selection
        // may still read it in the background (MoveTask).
        if (sFolderSelectionMode != FolderSelectionMode.NONE) {
            sFolderSelectionInputObject = inputObject;
        }
        leftPaneLock(sFolderSelectionMode != FolderSelectionMode.NONE);
        setUI();
    }

    /**
     * Shows the screen's bars as the folder selection mode asks: the selection bar's title names
     * the operation.
     */
    protected void setUI() {
        updateFolderSelectionBar();
        if (getSupportActionBar() == null) {
            return;
        }
        switch (sFolderSelectionMode) {
            case MOVE:
                getSupportActionBar().setSubtitle(R.string.select_folder_to_move);
                break;
            case CREATE:
            case UPLOAD:
            case UPLOAD_NEW_VERSION:
                getSupportActionBar().setSubtitle(R.string.select_folder_to_upload);
                break;
            case SEND:
                getSupportActionBar().setSubtitle(R.string.select_folder_to_send);
                break;
            default:
                getSupportActionBar().setSubtitle(null);
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * The bar under the list while a folder is picked: Cancel ends the selection, the other button
     * runs the operation here (when the screen allows it) and ends it.
     */
    private void updateFolderSelectionBar() {
        View bar = findViewById(R.id.folder_selection_bar);
        if (bar == null) {
            return;
        }
        bar.setVisibility(sFolderSelectionMode == FolderSelectionMode.NONE ? View.GONE : View.VISIBLE);
        if (sFolderSelectionMode == FolderSelectionMode.NONE) {
            return;
        }
        Button select = (Button) findViewById(R.id.folder_selection_select);
        select.setText(sFolderSelectionMode == FolderSelectionMode.MOVE ? R.string.lists_move_here
                : sFolderSelectionMode == FolderSelectionMode.SEND ? R.string.lists_select_here : R.string.lists_save_here);
        select.setEnabled(shouldRightButtonBeEnabled());
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listActivityButtonClicked(sFolderSelectionMode, false, false);
                setFolderSelectionMode(FolderSelectionMode.NONE, null);
            }
        });
        findViewById(R.id.folder_selection_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFolderSelectionMode(FolderSelectionMode.NONE, null);
            }
        });
    }

    // ---- new file

    /**
     * A new file of the given name is to be created: the user picks the folder it goes to.
     */
    public void createNewFile(String newName) {
        DocumentJson documentJson = new DocumentJson();
        documentJson.setName(newName);
        documentJson.setDocumentName(newName);
        documentJson.setFilename(newName);
        sCreatedDocument = new WDFile(documentJson);
        setFolderSelectionMode(FolderSelectionMode.CREATE, newName);
    }

    public FolderOrDocument getCreatedDocument() {
        return sCreatedDocument;
    }

    public void SetNewFileDialog(NewFileDialog dialog) {
        sNewFileDialog = dialog;
    }

    public boolean getNewFileDialogState() {
        return sNewFileDialogState;
    }

    /**
     * True while the new-file dialog waits for the folder selection to end and is to show again.
     */
    public void setNewFileDialogState(boolean state) {
        sNewFileDialogState = state;
    }

    /**
     * Shows the new-file dialog again, on this screen, when it was left for a folder selection.
     */
    public void showNewFileDialogIfNeeded(AbstractBaseListActivity activity) {
        if (sNewFileDialogState && sNewFileDialog != null) {
            sNewFileDialogState = false;
            sNewFileDialog = sNewFileDialog.duplicateMe(activity);
            sNewFileDialog.show();
        }
    }

    // ---- bottom menu

    /**
     * The "+" button: a menu of what the user may add here (a folder, a new document, files, a
     * photo or a video).
     */
    public void bottomMenuButtonClicked(final AbstractBaseListActivity activity) {
        BottomSheetMenuDialog menuDialog = new BottomSheetMenuDialog(activity, R.menu.list_bottom_menu);
        Menu menu = menuDialog.getMenu();
        menu.findItem(R.id.bottom_menu_new_folder).setVisible(canCreateSubContainer());
        if (activity instanceof WorkspaceListActivity) {   // there it makes a workspace
            menu.findItem(R.id.bottom_menu_new_folder).setTitle(R.string.new_workspace_title);
        }
        menu.findItem(R.id.bottom_menu_new_document).setVisible(mBottomMenuCanCreate);
        menu.findItem(R.id.bottom_menu_upload_file).setVisible(mBottomMenuCanUpload);
        menu.findItem(R.id.bottom_menu_take_photo).setVisible(mBottomMenuCanTake);
        menu.findItem(R.id.bottom_menu_take_video).setVisible(mBottomMenuCanTake);
        menuDialog.setOnItemClickListener(new BottomSheetMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.bottom_menu_new_folder) {
                    // in an external repository's list the new one is made in that repository
                    DrawerItem repository = NavigationListAdapter.getItemSelected();
                    if (repository != null && repository.getExternalRepositoryId() != null) {
                        createSubContainerForExtRepo(repository.getExternalRepositoryId(), true);
                    } else {
                        createSubContainer();
                    }
                } else if (id == R.id.bottom_menu_new_document) {
                    NewFileDialog dialog = new NewFileDialog(activity, NewFileDialog.NewFileType.DOCUMENT);
                    SetNewFileDialog(dialog);
                    dialog.show();
                } else if (id == R.id.bottom_menu_upload_file) {
                    checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, 102);
                } else if (id == R.id.bottom_menu_take_photo) {
                    checkPermissionAndPerformAction(Manifest.permission.CAMERA, 100);
                } else if (id == R.id.bottom_menu_take_video) {
                    checkPermissionAndPerformAction(Manifest.permission.CAMERA, 101);
                }
            }
        });
        menuDialog.refresh();
        menuDialog.show();
    }

    /**
     * The "+" menu's requests, once their permission is granted (HomePageActivity answers them in
     * its own way).
     */
    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        if (requestCode == 100) {
            handleTakePhotoOperation();
        } else if (requestCode == 101) {
            handleTakeVideoOperation();
        } else if (requestCode == 102) {
            handleUploadFileOperation(false);
        }
    }

    /**
     * The "+" button can add only what the server can be reached for.
     */
    protected void updateBottomMenuIsReachable(boolean isReachable) {
        if (mMenu != null && mMenu.findItem(R.id.action_plus) != null) {
            mMenu.findItem(R.id.action_plus).setEnabled(isReachable);
        }
    }

    /**
     * Lets the user pick files of any type on the device to upload; multiple allows several.
     */
    protected void handleUploadFileOperation(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.upload_file_menu_title)), PICK_FILES_TO_UPLOAD);
    }

    protected void handleTakePhotoOperation() {
        startCamera(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", TAKE_PHOTO);
    }

    protected void handleTakeVideoOperation() {
        startCamera(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", TAKE_VIDEO);
    }

    private void startCamera(String action, String extension, int requestCode) {
        Intent intent = new Intent(action);
        mCapturedFile = new File(getCacheDir(), "capture_" + System.currentTimeMillis() + extension);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, ContentUtils.AUTHORITY, mCapturedFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Files picked or taken are uploaded into a folder the user picks next.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The upload reads paths: a picked content Uri is first copied into the cache, as
        // PrepareFilesForUploadTask does.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (requestCode == PICK_FILES_TO_UPLOAD && data != null) {
            PrepareFilesForUploadTask copier = new PrepareFilesForUploadTask(this, data, FolderSelectionMode.UPLOAD);
            ArrayList<Uri> picked = new ArrayList<Uri>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    picked.add(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                picked.add(data.getData());
            }
            for (Uri uri : picked) {
                Uri copy = copier.getDocumentUrlWithAuthority(uri);
                uris.add(Uri.parse((copy != null ? copy : uri).getPath()));
            }
        } else if ((requestCode == TAKE_PHOTO || requestCode == TAKE_VIDEO) && mCapturedFile != null && mCapturedFile.exists()) {
            uris.add(Uri.parse(mCapturedFile.getPath()));
        }
        if (!uris.isEmpty()) {
            startShareViaValnoRoDialog(mUserDetails, uris);
        }
    }

    /**
     * Asks where the files go (a workspace folder, or sent to recipients) and goes on from there.
     */
    protected void startShareViaValnoRoDialog(UserDataJson userDetails, ArrayList<Uri> filesToUpload) {
        new ShareViaValnoroDialog(userDetails, this, filesToUpload).show();
    }

    // ---- selection bar and refresh

    /**
     * Shows, while items are selected, how many are, in the action bar.
     */
    public void showMultiSelectionActionBar(boolean show, int selectedCount) {
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setSubtitle(show ? getString(R.string.number_of_items_selected, String.valueOf(selectedCount)) : null);
        supportInvalidateOptionsMenu();
    }

    /**
     * As above; the list then scrolls down by scrollDown rows so that the selected row stays in view.
     */
    public void showMultiSelectionActionBar(boolean show, int selectedCount, int scrollDown, ListView list) {
        showMultiSelectionActionBar(show, selectedCount);
        if (scrollDown > 0 && list != null) {
            list.smoothScrollToPosition(list.getLastVisiblePosition() + scrollDown);
        }
    }

    /**
     * Whether "select all" was pressed in the menu, so that the selection covers all rows.
     */
    public void setSelectAllPressed(boolean pressed) {
        mSelectAllPressed = pressed;
    }

    public boolean isSelectAllPressed() {
        return mSelectAllPressed;
    }

    /**
     * Sets the menu's items for the screen: the search item gets the search bar (made once, for the
     * workspace or folder given), and shows only when nothing is selected and no search result is
     * shown. Returns the search bar.
     */
    public static DocumentSearchBar configMenuItems(AbstractBaseDrawerActivity activity, Menu menu, DocumentSearchBar searchView,
                                                    ValnoRoActivityListener listener, Context context, UserDataJson userDetails,
                                                    String folder, WorkspaceInfoJson workspace, boolean isSearchResult,
                                                    boolean isExchange, String workspaceId, int selectedCount, boolean useAdvancedSearch) {
        MenuItem searchItem = menu == null ? null : menu.findItem(R.id.action_search);
        if (searchItem == null) {
            return searchView;
        }
        if (searchView == null) {
            searchView = new DocumentSearchBar(activity, listener.getValnoRoAPIClient(), menu, context, searchItem, folder,
                    workspaceId != null ? workspaceId : (workspace != null ? workspace.getId() : null), userDetails);
            searchItem.setActionView(searchView);
        }
        searchItem.setVisible(!isSearchResult && selectedCount == 0);
        // What the "+" menu offers here: documents are made, uploaded or taken into a workspace
        // that allows uploads (or, outside one, into a folder picked next); sending is for the
        // exchange lists.
        if (activity instanceof AbstractBaseListActivity) {
            AbstractBaseListActivity list = (AbstractBaseListActivity) activity;
            boolean canUpload = !isSearchResult && userDetails != null
                    && (workspace == null || ValnoroUtils.userHasCapability(workspace, WorkspaceCapabilityType.UPLOAD_DOCUMENT));
            list.mBottomMenuCanCreate = canUpload;
            list.mBottomMenuCanUpload = canUpload;
            list.mBottomMenuCanTake = canUpload && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            list.mBottomMenuCanSend = isExchange && userDetails != null && userDetails.getAbilities() != null && userDetails.getAbilities().isCanSend();
        }
        return searchView;
    }

    /**
     * Hands a document link to another app (mail, messages ...).
     */
    public void openShareLink(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(intent, getString(R.string.share_menu_open_with)));
    }

    /**
     * Moving the items starts with picking the folder they go to.
     */
    public void handleMoveOperation(List<FolderOrDocument> items) {
        setFolderSelectionMode(FolderSelectionMode.MOVE, items);
    }

    /**
     * Whether the refresh in progress was started by a pull on the list.
     */
    protected boolean isSwipeRefreshProgress() {
        return swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing();
    }

    /**
     * Ends the refresh progress; offline, the user is told that the list may be old.
     */
    public void hideRefreshProgress(boolean offline) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (offline) {
            Toast.makeText(this, R.string.offline_list_may_be_old, Toast.LENGTH_SHORT).show();
        }
    }

    public void networkAvailable() {
        isServerReachable = true;
        updateBottomMenuIsReachable(true);
    }

    public void networkUnavailable() {
        isServerReachable = false;
        updateBottomMenuIsReachable(false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    // ---- offline, favorites, notifications of a workspace

    /**
     * Saves the workspace for use offline; on a mobile network the user is asked first when the
     * settings restrict data transfer.
     */
    public void handleSaveForOffline(ValnoRoApiManager apiManager, boolean refresh, WorkspaceInfoJson workspace) {
        // The caching only takes what is marked for it.
        try {
            (apiManager != null ? apiManager : ValnoRoComponentManager.getValnoRoApiManager()).getCacheOnlyApiClient().markForCache(workspace.getId(), null, null, false);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            Toast.makeText(this, R.string.workspace_update_failed, Toast.LENGTH_LONG).show();
            return;
        }
        getBackgroundUpdateManager().cacheNow(workspace.getId());
        if (refresh) {
            cleareSelectionAndRefreshList();
        }
    }

    /**
     * Removes the workspace from the offline store.
     */
    public void handleRemoveFromOffline(ValnoRoApiManager apiManager, WorkspaceInfoJson workspace, boolean refresh, boolean notify) {
        new OfflineTask(apiManager, workspace, false, refresh, notify).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void handleRemoveFromOffline(ValnoRoApiManager apiManager, WorkspaceInfoJson workspace, boolean refresh, boolean notify, Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        handleRemoveFromOffline(apiManager, workspace, refresh, notify);
    }

    /**
     * Saves the workspace for offline use; on a network where the settings restrict data transfer
     * the user is asked first.
     */
    public void handleSaveOperationWiFiDialogIfNeeded(final ValnoRoApiManager apiManager, final boolean refresh,
                                                      final WorkspaceInfoJson workspace) {
        if (ValnoroUtils.shouldRestrictInternetDataTransfer(this) && !mDontShowWifiDialog) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.save_offline_on_mobile_network)
                    .setPositiveButton(R.string.mark_for_offline_access, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleSaveForOffline(apiManager, refresh, workspace);
                        }
                    })
                    .setNegativeButton(R.string.download_cancel, null)
                    .show();
        } else {
            mDontShowWifiDialog = false;
            handleSaveForOffline(apiManager, refresh, workspace);
        }
    }

    /**
     * Marks the workspace as a favorite, or unmarks it.
     */
    public void handleAddFavorites(ValnoRoApiManager apiManager, WorkspaceInfoJson workspace, boolean favorite) {
        new OfflineTask(apiManager, workspace, favorite, true, false) {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    MarkItemsStarredJson starred = new MarkItemsStarredJson();
                    starred.setWorkspaceGuids(new HashSet<String>(Collections.singleton(workspace.getUuid())));
                    starred.setValue(flag);
                    apiManager.getWebOnlyApiClient().markItemsStarred(starred);
                    // the server's answer, kept in the cache whence the list is read again
                    apiManager.getSyncedCacheApiClient().getWorkspaceInfo(workspace.getId());
                    return true;
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turns the notifications of the workspace on or off.
     */
    public void handleNotifications(ValnoRoApiManager apiManager, WorkspaceInfoJson workspace, boolean notify) {
        new OfflineTask(apiManager, workspace, notify, true, false) {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    ListUserWorkspaceNotificationsSettingsJson settings = new ListUserWorkspaceNotificationsSettingsJson();
                    settings.setUserWorkspaceNotificationsSettings(new HashSet<UserWorkspaceNotificationsSettingsJson>(
                            Collections.singleton(new UserWorkspaceNotificationsSettingsJson(workspace.getUuid(), flag))));
                    apiManager.getSyncingWebAndUpdateCacheApiClient().setUserWorkspaceNotificationSettings(settings);
                    // the server's answer, kept in the cache whence the list and Info read it
                    apiManager.getSyncedCacheApiClient().getWorkspaceInfo(workspace.getId());
                    return true;
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A change to one workspace made off the main thread; the list is refreshed after it, with the
     * workspaces as the cache now holds them.
     */
    private class OfflineTask extends AsyncTask<Void, Void, Boolean> {
        final ValnoRoApiManager apiManager;
        final WorkspaceInfoJson workspace;
        final boolean flag;
        final boolean refresh;
        final boolean notify;

        OfflineTask(ValnoRoApiManager apiManager, WorkspaceInfoJson workspace, boolean flag, boolean refresh, boolean notify) {
            this.apiManager = apiManager != null ? apiManager : ValnoRoComponentManager.getValnoRoApiManager();
            this.workspace = workspace;
            this.flag = flag;
            this.refresh = refresh;
            this.notify = notify;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Unmarked first (as the folder list does), or the caching takes the workspace again.
            try {
                apiManager.getCacheOnlyApiClient().markForCache(workspace.getId(), null, null, true);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
            getBackgroundUpdateManager().removeFolderFromCache(workspace.getId(), null);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (!ok) {
                Toast.makeText(AbstractBaseListActivity.this, R.string.workspace_update_failed, Toast.LENGTH_LONG).show();
            } else if (notify) {
                Toast.makeText(AbstractBaseListActivity.this, R.string.removed_from_offline, Toast.LENGTH_SHORT).show();
            }
            if (refresh) {
                // the listed workspaces read again from the cache, which holds the change
                ValnoroUtils.updateWorkspacesInSingleton(AbstractBaseListActivity.this, getAccount());
                cleareSelectionAndRefreshList();
            }
        }
    }

    // ---- after Office Online

    /**
     * After an Office Online edit the document's rights may have changed: the list is read again.
     */
    protected void checkPermissionsAfterOfficeOnLine(FolderOrDocument doc) {
        if (doc != null && NetworkHelper.isDataNetworkAvailable(this)) {
            cleareSelectionAndRefreshList();
            asyncRefreshList();
        }
    }

    // ---- the workspace row menu

    /**
     * Runs the item of a workspace's row menu that was pressed.
     */
    public static void workspaceContextMenuOnClick(AbstractBaseListActivity activity, Account account, int id,
                                                   WorkspaceInfoJson workspace, Dialog dialog, UserDataJson userDetails) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (workspace == null) {
            return;
        }
        if (id == R.id.info_workspace_row_menu_button) {
            Intent intent = new Intent(activity, InfoActivity.class);
            intent.putExtra("workspace", Integer.valueOf(workspace.getId()));
            intent.putExtra("title", workspace.getName());
            intent.putExtra("account", account);
            activity.startActivity(intent);
        } else if (id == R.id.permissions_workspace_row_menu_button) {
            Intent intent = new Intent(activity, ListPermittedGroupsActivity.class);
            intent.putExtra("workspace", Integer.valueOf(workspace.getId()));
            intent.putExtra("title", workspace.getName());
            intent.putExtra("account", account);
            activity.startActivity(intent);
        } else if (id == R.id.delete_workspace_row_menu_button) {
            confirmDeleteWorkspace(activity, workspace);
        } else if (id == R.id.rename_workspace_row_menu_button) {
            new RenameDialog(activity, workspace, account, null).show();
        } else if (id == R.id.share_workspace_row_menu_button) {
            new ShareWorkspaceWithRolesTask(workspace, null, userDetails, activity, account)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.send_message_row_menu_button) {
            Intent intent = new Intent(activity, SendMessageActivity.class);
            intent.putExtra("workspace", workspace.getId());
            intent.putExtra("title", workspace.getName());
            intent.putExtra("account", account);
            activity.startActivity(intent);
        } else if (id == R.id.reconnect_external_repository_menu_button) {
            // its credentials for the repository are typed again (the domain too, as when it was made)
            NewWorkspaceExtActivity.startReconnectWorkspaceExt(activity, userDetails, workspace.getExternalIdentifier().getExternalRepositoryUuid(),
                    workspace.getName(), workspace.getUuid(), null, true);
        } else if (id == R.id.share_link_fod_row_menu_button) {
            if (workspace.getHyperlink() != null) {
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, workspace.getHyperlink()), workspace.getName()));
            }
        } else if (id == R.id.open_containing_parent_folder_row_menu_button || id == R.id.save_offline_workspace_row_menu_button
                || id == R.id.remove_offline_workspace_row_menu_button) {
            if (id == R.id.save_offline_workspace_row_menu_button) {
                activity.handleSaveOperationWiFiDialogIfNeeded(ValnoRoComponentManager.getValnoRoApiManager(), true, workspace);
            } else if (id == R.id.remove_offline_workspace_row_menu_button) {
                activity.handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), workspace, true, true);
            } else {
                FolderAndDocumentListActivity.startActivity(activity, workspace.getId(), null, null, workspace.getName(), null, null,
                        userDetails, false);
            }
        }
    }

    /**
     * Deletes the workspace on the server once the user confirms, then reads the list again.
     */
    private static void confirmDeleteWorkspace(final AbstractBaseListActivity activity, final WorkspaceInfoJson workspace) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete)
                .setMessage(activity.getString(R.string.delete_workspace_query, workspace.getName()))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                DeleteRoomJson deleteRoomJson = new DeleteRoomJson();
                                deleteRoomJson.setRoomId(Integer.valueOf(workspace.getId()));
                                deleteRoomJson.setRoomGuid(workspace.getUuid());
                                try {
                                    ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().deleteRoom(deleteRoomJson);
                                    return true;
                                } catch (ValnoroSDKException e) {
                                    WDLog.getLog().printStackTrace(e);
                                    return false;
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean deleted) {
                                if (!deleted) {
                                    Toast.makeText(activity, R.string.workspace_update_failed, Toast.LENGTH_LONG).show();
                                }
                                // the listed workspaces read again from the cache, which no longer holds a deleted one, and the drawer's counts
                                ValnoroUtils.updateWorkspacesInSingleton(activity, activity.getAccount());
                                activity.cleareSelectionAndRefreshList();
                                activity.refreshLeftPane();
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .setNegativeButton(R.string.download_cancel, null)
                .show();
    }

    /**
     * Shares a workspace, folder or document with people in its roles: the organization's
     * workspace roles (and the permission templates) are read first, then the share screen opens,
     * PermittedAddGroupActivity in its share mode (its advanced settings) for a folder or document,
     * or for a workspace where the server has the improved share, else ShareWorkspaceActivity.
     */
    public static class ShareWorkspaceWithRolesTask extends AsyncTask<Void, Void, Boolean> {
        private final WorkspaceInfoJson mWorkspace;
        private final FolderOrDocument mDocument;
        private final UserDataJson mUserDetails;
        private final AppCompatActivity mActivity;
        private final Account mAccount;
        private ItemListJson mTemplates;

        public ShareWorkspaceWithRolesTask(WorkspaceInfoJson workspace, FolderOrDocument document, UserDataJson userDetails,
                                           AppCompatActivity activity, Account account) {
            mWorkspace = workspace;
            mDocument = document;
            mUserDetails = userDetails;
            mActivity = activity;
            mAccount = account;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ValnoroSingleton.setOrganizationWorkspaceRoles(ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount)
                        .getSyncedCacheApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
                mTemplates = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount).getSyncedCacheApiClient().listPermissionTemplates();
                return true;
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            if (mActivity.isFinishing() || mWorkspace == null) {
                return;
            }
            if (mTemplates != null && mTemplates.getItems() != null
                    && (mDocument != null || ServerDependentValues.getValue(ServerDependentValues.Value.IMPROVE_SHARE) != null)) {
                ArrayList templates = new ArrayList(mTemplates.getItems());
                ValnoroUtils.UpdatePermissionTemplateNames(mActivity, templates);
                Intent intent = new Intent(mActivity, PermittedAddGroupActivity.class);
                intent.putExtra(Constants.SHARE_WORKSPACE_SINGLE_USER, true);
                intent.putExtra("workspace", Integer.valueOf(mWorkspace.getId()));
                intent.putExtra("title", mDocument != null ? mDocument.getName() : mWorkspace.getName());
                intent.putExtra("document_details", mDocument);
                intent.putExtra("permission_templates_list", templates);
                intent.putExtra("enterprise_type", ValnoroUtils.getEnterpriseType());
                intent.putExtra("user_details", mUserDetails);
                mActivity.startActivity(intent);
                return;
            }
            Intent intent = new Intent(mActivity, ShareWorkspaceActivity.class);
            intent.putExtra(ComposerActivity.ROOM_ID, mWorkspace.getId());
            intent.putExtra(ShareWorkspaceActivity.WORKSPACE_NAME, mWorkspace.getName());
            intent.putExtra(ComposerActivity.USER_DETAILS, mUserDetails);
            intent.putExtra(ComposerActivity.COMPOSER_MODE_KEY, ComposerActivity.ComposerMode.SHARE_MODE.ordinal());
            if (mUserDetails != null && mUserDetails.getAbilities() != null) {
                intent.putExtra(ComposerActivity.EXCHANGES_POLICY, mUserDetails.getAbilities().getExchangesPolicy());
            }
            if (mDocument != null) {
                intent.putExtra(ComposerActivity.DOCUMENT_DETAILS, mDocument);
            }
            intent.putExtra("account", mAccount);
            mActivity.startActivity(intent);
        }
    }
}
