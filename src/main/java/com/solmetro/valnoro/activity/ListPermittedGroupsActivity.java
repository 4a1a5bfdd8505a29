package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.ListPermittedGroupsAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.ChangeEntityVdrJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.DeleteRoomEntitiesJson;
import com.valnoro.api.sdk.json.EditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the SearchView query listener so typed text filters the adapter on every change. The
 * base class supplies the permission-request callbacks overridden below and the refreshContent()
 * hook.
 */
public class ListPermittedGroupsActivity extends AbstractBaseRoboSherlockFragmentActivity implements SearchView.OnQueryTextListener {

    // server group/user/domain name from server
    public final static String DEFAULT_VISITORS = "Default Visitors";
    public final static String DEFAULT_CONTRIBUTORS = "Default Contributors";
    /**
     * These names are compared case-insensitively in prepareGroupActionDialog. Administrators
     * hides delete, manage, revoke and rename, and the two default groups hide rename.
     */
    public final static String ADMINISTRATORS = "Administrators";

    /**
     * Drawable resource id of the document icon. setFileIcon computes it only for files, and it is
     * forwarded to the add-group screen, so it stays 0 for folders and workspaces.
     */
    private int mFileIcon;
    /**
     * Left-padding reduction for the search view in scaled dp. onCreateOptionsMenu converts it to
     * pixels and also subtracts it from the width the hint may use.
     */
    private static final int PADDING_LEFT_OFFSET_DP = 16;
    /**
     * Request code given to checkPermissionAndPerformAction for the contacts permission. Both
     * permission callbacks compare against it before starting the add-members screen.
     */
    private static final Integer ADD_MEMBERS = 50;

    private ListPermittedGroupsAdapter mListPermittedGroupsAdapter = null;
    /**
     * Fetched by JSONParse only while still null, then reused on later refreshes. The add action
     * and the manage-permissions button both read its items, so they need a finished load.
     */
    private ItemListJson mListPermissionTemplates;
    private InheritPermissionsDialog mInheritPermissionsDialog = null;

    private Account mAccount;
    private String mName;
    private Integer mWorkspaceId;
    /**
     * Null outside a workspace screen. mFolderId is set only when the item is a folder, and
     * together with mGuid it picks the request target: a guid with no folder id means a document,
     * a folder id means a folder, and neither means the workspace root.
     */
    private Integer mFolderId;
    private Context mContext;
    /**
     * Both start as empty strings and are filled from the item's room and guid. An empty mGuid
     * marks the workspace itself as the subject.
     */
    private String mWorkspace;
    private String mGuid;
    private FolderOrDocument mFod;
    private SearchView mSearchView;
    private Menu mMenu = null;
    private ManageSentPermissionsActivity.EnterpriseType mEnterpriseType = null;
    /**
     * PERMISSIONS_REQUEST_CODE reports edits from the add and manage screens.
     * SEARCH_TEXT_REQUEST_CODE carries search text back from the members screen.
     */
    private final int PERMISSIONS_REQUEST_CODE = 1212;
    private final int SEARCH_TEXT_REQUEST_CODE = 5321;
    /**
     * Set from the entity picked in the action dialog. For users mGroupName holds the address, and
     * for directory groups the address sent in requests is kept apart in
     * mActiveDirectoryGroupAddress.
     */
    private String mGroupName;
    private String mActiveDirectoryGroupAddress;
    /**
     * Search text returned by the members screen. onResume applies it once and then clears it.
     */
    private String mSearchText;

    /**
     * True lists permitted entities and false lists entities without access. The filter dialog
     * chooses it, and every new adapter gets it.
     */
    private boolean mPermittedSelected = true;
    /**
     * revokeAccess and inheritPermissions read these while running to apply the change to
     * descendants. The revoke and inherit dialogs reset them to false and set them only when the
     * all-subfolders radio is chosen.
     */
    boolean mRevokeAllEntities = false;
    boolean mInheritAllSubFolders = false;
    /**
     * Kind of the entity last picked in the action dialog. It picks the message strings and the
     * EntityType that the write tasks send.
     */
    private RoomEntityType mCurrentElementType = RoomEntityType.GROUP;
    /**
     * Copied from the last load's directory-settings check and passed to the add-group screen.
     */
    private boolean bActiveDirectorySupported = false;
    private LinearLayout not_inherit_layout;
    private AlertDialog MenuDialog = null;
    /**
     * Only the first load shows the blocking progress dialog; later refreshes update the list
     * without it.
     */
    private boolean mShowLoadingSpinner = true;
    /**
     * Hint text sizes in pixels. The full size is the view's original size, and the condensed size
     * is the largest that fits the measured width, staying 0 until computed.
     */
    private int mSearchTextFullSizePx;
    private int mSearchTextCondensedSizePx;
    private int mSearchTextMeasuredWidth;
    /**
     * True when the user may manage groups but not edit permissions, as decided by
     * IsOnlyGroupManager during onCreate.
     */
    private boolean mIsOnlyGroupManager = false;
    /**
     * Guards refreshContent so only one JSONParse runs at a time. refreshContent sets it and
     * JSONParse.onPostExecute clears it.
     */
    private Boolean isRefreshing = false;

    /**
     * Entity saved when add-member is chosen, because the contacts permission check finishes later
     * and startAddMembersActivity reads it then. Only one of the pair is expected to be non-null.
     */
    private AggregatedPermissionDetailsResponseJson selectedEntity;
    private CountingRoomEntityJson selectedEntityAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, true);

        mContext = this;
        setContentView(R.layout.list_permitted_entities_layout);
        final TextView textFile = (TextView) findViewById(R.id.file_name);
        ImageView fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileIcon.setImageResource(R.drawable.workspace_admin);
        // These defaults make later TextUtils.isEmpty checks treat a missing item as the workspace
        // root.
        mWorkspace = "";
        mGuid = "";

        Intent intent = getIntent();

        // The active account initializes the API manager here. The account extra read below then
        // replaces mAccount for the rest of the screen.
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        ValnoRoComponentManager.getValnoRoApiManager(this, mAccount);

        mEnterpriseType = ValnoroUtils.getEnterpriseType();

        // Without extras there is nothing to show, so the screen closes before any view state is
        // used.
        if (intent.getExtras() == null)
        {
            finish();
            return;
        }

        // The item is absent when the screen opens for a whole workspace. Only a folder gets
        // mFolderId, which later separates folder requests from document requests.
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");
        if (mFod != null)
        {
            mFod.getName();
            mWorkspace = mFod.getRoom();
            mGuid = mFod.getGuid();
            if (mFod.isFolder())
            {
                mFolderId = mFod.getId();
            }
        }
        mAccount = (Account) intent.getExtras().get("account");
        mWorkspaceId = (Integer) intent.getExtras().get("workspace");
        mName = (String) intent.getExtras().get("title");

        TextView permissionsSubjectText = (TextView) findViewById(R.id.not_inherit_txt);
        // On a workspace-level screen the workspace icon placeholder replaces the file icon.
        if ((mWorkspaceId != null) && (mFod == null)) {
            // Set workspace icon
            LinearLayout iconPh = (LinearLayout) findViewById(R.id.icon_ph);
            iconPh.setVisibility(View.VISIBLE);
            fileIcon.setVisibility(View.GONE);
            ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), iconPh, mAccount, this);
        }

        if (mFolderId != null) {
            permissionsSubjectText.setText(R.string.not_inherit_folder_txt);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final LinearLayout not_inherit_layout1 = (LinearLayout) findViewById(R.id.not_inherit_layout);
        not_inherit_layout = not_inherit_layout1;

        TextView tv1 = (TextView) findViewById(R.id.not_inherit_change);
        // The change link under the not-inherited banner starts the inherit flow: a dialog for
        // folders, a confirmation otherwise.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                inheritPermissions();
            }
        });


        textFile.setText(mName);
        // A null inherited flag counts as inherited, so the plain icon shows until a load reports
        // otherwise.
        if (mFod != null) {
            Boolean Perms = mFod.getIsPermsInherited();
            setFileIcon(Perms != null && !Perms);
        }

        // Must run before the title is chosen; the options menu and every load also read
        // mIsOnlyGroupManager.
        calcIsOnlyGroupManager();

        setTitle(mIsOnlyGroupManager ? R.string.manage_groups : R.string.permissions_menu_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void refreshContent() {
        // The no-argument refresh reads the cache-only client first, and JSONParse then chains a
        // synced refresh.
        refreshContent(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater Inflater = getMenuInflater();
        // The menu is cleared and inflated again on each call, but the SearchView is created and
        // attached only on the first call, while mMenu is still null.
        menu.clear();
        Inflater.inflate(R.menu.list_permitted_groups_entities_menu, menu);
        if (null == mMenu) {
            mMenu = menu;

            SearchView searchView = new SearchView(this);
            searchView.setQueryHint(getString(R.string.search_groups));
            searchView.setOnQueryTextListener(this);

            // Converts dp to pixels, rounded up. At a scaled density of 2.625, 16 dp gives
            // ceil(42.0) = 42 px, which is taken off the left padding.
            final int paddingLeftOffsetPx = (int)Math.ceil(getResources()
                    .getDisplayMetrics().scaledDensity * PADDING_LEFT_OFFSET_DP);
            searchView.setPadding(searchView.getPaddingLeft()- paddingLeftOffsetPx,
                    searchView.getPaddingTop(), searchView.getPaddingRight(), searchView.getPaddingBottom());
            final ImageView magIcon = (ImageView)searchView
                    .findViewById(R.id.search_mag_icon);
            final int magIconWidthPx = magIcon.getDrawable().getIntrinsicWidth();

            final AutoCompleteTextView searchTextView = (AutoCompleteTextView)searchView.findViewById(R.id.search_src_text);

            // Original text size is kept so setSearchTextSize can switch back once the user types.
            mSearchTextFullSizePx = (int) searchTextView.getTextSize();

            ViewTreeObserver vto = searchTextView.getViewTreeObserver();
            // Width is only known after layout, so the listener waits for the first layout pass.
            // It removes itself so it runs once, then computes the condensed hint size.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    searchTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mSearchTextMeasuredWidth = searchTextView.getMeasuredWidth();
                    updateSearchTextCondensedSize(searchTextView, magIconWidthPx, paddingLeftOffsetPx);
                }
            });

            mSearchView = searchView;
            MenuItem searchItem = mMenu.findItem(R.id.action_search).setActionView(mSearchView);
            // Shown always and collapsible, so clearSearch and setSearch can collapse and expand
            // it.
            MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS|MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        // hide add and more actions
        if (mIsOnlyGroupManager) {
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_more).setVisible(false);
        }

        return true;
    }

    private void updateSearchTextCondensedSize(AutoCompleteTextView autoCompleteTextView, int searchMagIconWidth, int paddingLeftOffsetPx) {
        // Gives up while the width is not measured, when the remaining width is not positive, or
        // when there is no hint; the condensed size then stays 0.
        if (mSearchTextMeasuredWidth <= 0)
            return;

        // Example: a measured width of 600 px, compound paddings of 24 and 24, a 48 px icon and a
        // 42 px offset leave 600-24-24-48-42 = 462 px for the hint.
        int availableWidth = mSearchTextMeasuredWidth
                - autoCompleteTextView.getCompoundPaddingLeft()
                - autoCompleteTextView.getCompoundPaddingRight()
                - searchMagIconWidth - paddingLeftOffsetPx;
        if (availableWidth <= 0)
            return;

        CharSequence searchTextViewHint = autoCompleteTextView.getHint();
        if (null == searchTextViewHint || 0 == searchTextViewHint.length())
            return;

        // The hint is measured with three leading spaces, so the size chosen leaves room for them
        // as well.
        String hintStr = "   " + searchTextViewHint.toString();
        float correctTextSize = getTextViewCorrectSize(autoCompleteTextView, hintStr, availableWidth);

        // A result of 0 means no size fits, and the current size is kept.
        if (correctTextSize > 0) {
            mSearchTextCondensedSizePx = (int) correctTextSize;
            setSearchTextSize(autoCompleteTextView);
        }
    }

    /**
     * fromWeb true loads through the synced cache client. False first tries the cache-only client
     * and lets JSONParse follow up with a synced load.
     */
    public void refreshContent(boolean fromWeb) {

        // if already refreshing - return
        synchronized (isRefreshing) {
            if (isRefreshing) {
                return;
            } else {
                isRefreshing = true;
            }
        }

        // hide the "no results" textview
        final TextView mNoResultsTextView = (TextView) findViewById(R.id.no_search_results);
        mNoResultsTextView.setVisibility(View.GONE);

        // refresh the list
        new JSONParse(fromWeb).execute();

        // result will be display after the callback of JSONParse
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        UserDataJson Info = null;
        int rc = item.getItemId();
        switch (rc) {
            case android.R.id.home:

                finish();
                return true;
            case R.id.action_add:

                try {
                    // User data comes only from the cache. On failure Info stays null and is still
                    // passed to the add screen.
                    Info = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
                } catch (Exception e1) {
                    WDLog.getLog().printStackTrace(e1);
                }

                Intent newDocIntent = new Intent(this, PermittedAddGroupActivity.class);
                // Until the first load has fetched templates, the add action does nothing beyond
                // the base handling.
                if (mListPermissionTemplates == null) {
                    return super.onOptionsItemSelected(item);
                }
                ArrayList templates = (ArrayList) mListPermissionTemplates.getItems();

                ValnoroUtils.UpdatePermissionTemplateNames(this, templates);

                newDocIntent.putExtra("permission_templates_list", templates);
                newDocIntent.putExtra("workspace", mWorkspaceId);
                newDocIntent.putExtra("document_details", mFod);
                newDocIntent.putExtra("title", mName);
                newDocIntent.putExtra("file_icon", mFileIcon);
                newDocIntent.putExtra("server_supports_active_directory", bActiveDirectorySupported);
                newDocIntent.putExtra("enterprise_type", mEnterpriseType);
                newDocIntent.putExtra("user_details", Info);
                // The result returns through onActivityResult, which shows a toast and refreshes
                // from the synced cache on RESULT_OK.
                startActivityForResult(newDocIntent, PERMISSIONS_REQUEST_CODE);

                return super.onOptionsItemSelected(item);
            case R.id.action_more:

                // filter and other menus will be displayed on a dialog
                Handler handler = new Handler();
                // The filter dialog is built in a posted Runnable, so it appears after this menu
                // callback has returned.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        MenuDialog = new AlertDialog.Builder(ListPermittedGroupsActivity.this).create();
                        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View settingsMenuView = factory.inflate(R.layout.filter_permitted_entities, null);
                        MenuDialog.setView(settingsMenuView);
                        // Buttons get no text and no listener, so only a radio choice or a back
                        // press (the dialog is cancelable) closes it.
                        MenuDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
                        MenuDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
                        MenuDialog.setCancelable(true);

                        RadioButton radPermit = (RadioButton) settingsMenuView.findViewById(R.id.show_permitted_only);
                        RadioButton radNoAccess = (RadioButton) settingsMenuView.findViewById(R.id.show_no_access_only);
                        radPermit.setChecked(mPermittedSelected);
                        radNoAccess.setChecked(!mPermittedSelected);

                        RadioGroup radioGroup = (RadioGroup) settingsMenuView.findViewById(R.id.radGroup1);
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(RadioGroup RadioGroup, int id) {
                                switch (id) {

                                    case R.id.show_permitted_only:
                                        mPermittedSelected = true;
                                        break;
                                    case R.id.show_no_access_only:
                                        mPermittedSelected = false;
                                        break;
                                }
                                // A filter change first collapses the search, so the new filter
                                // starts on the full list.
                                clearSearch();
                                if (mListPermittedGroupsAdapter != null) {
                                    mListPermittedGroupsAdapter.setShowPermitted(mPermittedSelected);
                                    mListPermittedGroupsAdapter.notifyDataSetChanged();
                                }
                                MenuDialog.dismiss();
                            }
                        });

                        MenuDialog.show();
                    }
                });


                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    // handles the buttons of the group action dialog
    private View.OnClickListener mGroupActiomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Each action button carries the selected entity as its tag, set in
            // prepareGroupActionDialog. The tag is either an
            // AggregatedPermissionDetailsResponseJson or a CountingRoomEntityJson.
            Object obj = v.getTag();
            // Defaults to GROUP. The branches below override it for domains, directory groups and
            // users, matching the type as text for the first tag class and as an enum for the
            // second.
            mCurrentElementType = RoomEntityType.GROUP;
            AggregatedPermissionDetailsResponseJson saved_selecetedEntity = null;
            CountingRoomEntityJson saved_selecetedEntityAll = null;
            if (obj instanceof AggregatedPermissionDetailsResponseJson) {
                AggregatedPermissionDetailsResponseJson selectedEntity = (AggregatedPermissionDetailsResponseJson) obj;
                saved_selecetedEntity = selectedEntity;
                String strEntityType = selectedEntity.getPermittedEntityInRoom().getEntityType();
                mGroupName = selectedEntity.getPermittedEntityInRoom().getEntityName();
                if ("DOMAIN".compareTo(strEntityType) == 0)
                    mCurrentElementType = RoomEntityType.DOMAIN;
                else if ("ACTIVE_DIRECTORY_GROUP".compareTo(strEntityType) == 0) {
                    mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
                    mActiveDirectoryGroupAddress = selectedEntity.getPermittedEntityInRoom().getEntityDisplayedAddress();
                } else if ("USER".compareTo(strEntityType) == 0) {
                    mCurrentElementType = RoomEntityType.USER;
                    // For users the displayed address replaces the name in mGroupName, because the
                    // write tasks send mGroupName as the entity address.
                    mGroupName = selectedEntity.getPermittedEntityInRoom().getEntityDisplayedAddress();
                }
            } else if (obj instanceof CountingRoomEntityJson) {
                CountingRoomEntityJson selectedEntityAll = (CountingRoomEntityJson) obj;
                saved_selecetedEntityAll = selectedEntityAll;
                if (selectedEntityAll.getEntityType() == RoomEntityType.DOMAIN) {
                    mCurrentElementType = RoomEntityType.DOMAIN;
                }
                if (selectedEntityAll.getEntityType() == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                    mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
                    // Directory groups keep their identifier as the address used in requests,
                    // while mGroupName keeps the display name used in messages.
                    mActiveDirectoryGroupAddress = selectedEntityAll.getIdentifier();
                }
                mGroupName = selectedEntityAll.getName();
                if (selectedEntityAll.getEntityType() == RoomEntityType.USER) {
                    mCurrentElementType = RoomEntityType.USER;
                    mGroupName = selectedEntityAll.getAddress();
                }
            }

            // The shared fields are now set. The rename, delete and revoke branches only open
            // dialogs, which read those fields later.
            switch (v.getId()) {
                case R.id.manage_permissions_recipients_list_button:

                    // Needs templates to be loaded. Group-manager mode never fetches them, but
                    // prepareGroupActionDialog hides this button in that mode.
                    ArrayList templates = (ArrayList) mListPermissionTemplates.getItems();
                    ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedGroupsActivity.this, templates);

                    ManageGroupPermissionsActivity.startActivityForResult(ListPermittedGroupsActivity.this, mAccount, saved_selecetedEntity, saved_selecetedEntityAll, mFod, templates, mEnterpriseType, PERMISSIONS_REQUEST_CODE, mWorkspaceId, mName);
                    break;
                case R.id.permissions_group_add_member:

                    // Stored in fields because the permission request may call back after this
                    // listener returns.
                    selectedEntity = saved_selecetedEntity;
                    selectedEntityAll = saved_selecetedEntityAll;

                    // The add-members screen starts whatever the answer, since both permission
                    // callbacks lead to startAddMembersActivity.
                    checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, ADD_MEMBERS);
                    break;


                case R.id.permissions_group_view_members:
                    Intent intent = new Intent(ListPermittedGroupsActivity.this, ListPermittedGroupMembersActivity.class);
                    intent.putExtra("room_id", mWorkspaceId);
                    intent.putExtra("document_detail", mFod);
                    intent.putExtra("only_group_manager", mIsOnlyGroupManager);
                    intent.putExtra("title", saved_selecetedEntity != null ? saved_selecetedEntity.getPermittedEntityInRoom().getEntityName() : saved_selecetedEntityAll.getName());
                    startActivity(intent);

                    break;
                case R.id.permissions_group_message:
                    // Users are named by displayed address and other entities by name. A directory
                    // group sends its displayed address as the address, and every other kind
                    // reuses the name; for example, a USER entity gives its address for both.
                    String entityType0 = saved_selecetedEntity != null ? saved_selecetedEntity.getPermittedEntityInRoom().getEntityType() : saved_selecetedEntityAll.getEntityType().name();
                    String groupName0 = "USER".compareTo(entityType0) != 0 ?
                            saved_selecetedEntity != null ? saved_selecetedEntity.getPermittedEntityInRoom().getEntityName() : saved_selecetedEntityAll.getName() :
                                    saved_selecetedEntity != null ? saved_selecetedEntity.getPermittedEntityInRoom().getEntityDisplayedAddress() : saved_selecetedEntityAll.getAddress();
                    String groupAddress0 = "ACTIVE_DIRECTORY_GROUP".compareTo(entityType0) == 0 ?
                            saved_selecetedEntity != null ? saved_selecetedEntity.getPermittedEntityInRoom().getEntityDisplayedAddress() : saved_selecetedEntityAll.getAddress() : groupName0;
                    handlePermissionMessage(groupName0, groupAddress0, entityType0);
                    break;

                case R.id.permissions_delete_group:
                    handleDelet();
                    break;

                case R.id.permissions_group_rename:
                    handleRename();
                    break;

                case R.id.revoke_access_recipients_list_button:
                    handleRevokeAccess();
                    break;
            }
            // Closes the adapter's context menu after any action.
            if ((mListPermittedGroupsAdapter != null) && (mListPermittedGroupsAdapter.getContextMenuDialog() != null))
                mListPermittedGroupsAdapter.getContextMenuDialog().dismiss();
        }
    };

    /**
     * isDefaultGroup only affects the revoke button. Later visibility rules override earlier ones,
     * so their order matters.
     */
    public void prepareGroupActionDialog(AggregatedPermissionDetailsResponseJson selectedEntity, CountingRoomEntityJson selectedEntityAll, Dialog dialog, boolean isDefaultGroup) {

        LinearLayout btn_recipients_revoke = (LinearLayout) dialog.findViewById(R.id.revoke_access_recipients_list_button);
        LinearLayout btn_manage_recipients = (LinearLayout) dialog.findViewById(R.id.manage_permissions_recipients_list_button);
        LinearLayout btn_view_members = (LinearLayout) dialog.findViewById(R.id.permissions_group_view_members);
        LinearLayout btn_add_group = (LinearLayout) dialog.findViewById(R.id.permissions_group_add_member);
        LinearLayout btn_message = (LinearLayout) dialog.findViewById(R.id.permissions_group_message);
        LinearLayout btn_delete = (LinearLayout) dialog.findViewById(R.id.permissions_delete_group);
        LinearLayout btn_rename_group = (LinearLayout) dialog.findViewById(R.id.permissions_group_rename);

        // The one non-null entity is tagged onto every button and read back by
        // mGroupActiomClickListener.
        btn_recipients_revoke.setTag(selectedEntity != null ? selectedEntity : selectedEntityAll);
        btn_manage_recipients.setTag(selectedEntity != null ? selectedEntity : selectedEntityAll);
        btn_view_members.setTag(selectedEntity != null ? selectedEntity : selectedEntityAll);
        btn_add_group.setTag(selectedEntity != null ? selectedEntity : selectedEntityAll);
        btn_message.setTag(selectedEntity != null ? selectedEntity : selectedEntityAll);
        btn_delete.setTag(selectedEntity != null ? selectedEntity : selectedEntityAll);
        btn_rename_group.setTag(selectedEntity != null ? selectedEntity : selectedEntityAll);

        btn_recipients_revoke.setOnClickListener(mGroupActiomClickListener);
        btn_manage_recipients.setOnClickListener(mGroupActiomClickListener);
        btn_view_members.setOnClickListener(mGroupActiomClickListener);
        btn_add_group.setOnClickListener(mGroupActiomClickListener);
        btn_message.setOnClickListener(mGroupActiomClickListener);
        btn_delete.setOnClickListener(mGroupActiomClickListener);
        btn_rename_group.setOnClickListener(mGroupActiomClickListener);

        // Label compared with the reserved names: the identifier for a CountingRoomEntityJson,
        // otherwise the entity name, or its displayed address when the name is null.
        String name = selectedEntity == null ? selectedEntityAll.getIdentifier() : selectedEntity.getPermittedEntityInRoom().getEntityName() != null ? selectedEntity.getPermittedEntityInRoom().getEntityName() : selectedEntity.getPermittedEntityInRoom().getEntityDisplayedAddress();

        if (name.equalsIgnoreCase(ListPermittedGroupsActivity.ADMINISTRATORS)) {
            btn_delete.setVisibility(View.GONE);
            btn_manage_recipients.setVisibility(View.GONE);
            btn_recipients_revoke.setVisibility(View.GONE);
            btn_rename_group.setVisibility(View.GONE);
        }
        if (name.equalsIgnoreCase(ListPermittedGroupsActivity.DEFAULT_CONTRIBUTORS)
                || name.equalsIgnoreCase(ListPermittedGroupsActivity.DEFAULT_VISITORS)) {
            btn_rename_group.setVisibility(View.GONE);
        }
        if (!isDefaultGroup) {
            btn_recipients_revoke.setVisibility(View.GONE);
        }
        // delete group is hidden for a specific folder
        if ((!TextUtils.isEmpty(mGuid) || mFolderId != null) && mFod.isFolder()) {
            btn_delete.setVisibility(View.GONE);
        }
        // member actions, message and rename are only for groups
        if ((selectedEntityAll != null && selectedEntityAll.getEntityType() != RoomEntityType.GROUP) || (selectedEntity != null && "GROUP".compareTo(selectedEntity.getPermittedEntityInRoom().getEntityType()) != 0)) {
            btn_add_group.setVisibility(View.GONE);
            btn_view_members.setVisibility(View.GONE);
            btn_message.setVisibility(View.GONE);
            btn_rename_group.setVisibility(View.GONE);
        }
        // message is shown again for users and active directory groups
        if ((selectedEntityAll != null && selectedEntityAll.getEntityType() == RoomEntityType.USER) || (selectedEntity != null && "USER".compareTo(selectedEntity.getPermittedEntityInRoom().getEntityType()) == 0))
            btn_message.setVisibility(View.VISIBLE);

        if ((selectedEntityAll != null && selectedEntityAll.getEntityType() == RoomEntityType.ACTIVE_DIRECTORY_GROUP) || (selectedEntity != null && "ACTIVE_DIRECTORY_GROUP".compareTo(selectedEntity.getPermittedEntityInRoom().getEntityType()) == 0))
            btn_message.setVisibility(View.VISIBLE);

        // Applied last, so group managers never see these buttons even after the re-show rules
        // above. Example: a USER row that is not a default group, outside group-manager mode, ends
        // with manage, message and delete visible, and delete stays hidden on a folder.
        if (mIsOnlyGroupManager) {
            btn_recipients_revoke.setVisibility(View.GONE);
            btn_manage_recipients.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
            btn_rename_group.setVisibility(View.GONE);
            btn_message.setVisibility(View.GONE);
        }

        dialog.show();
    }

    private void handlePermissionMessage(String groupName, String groupAddress, String entityType) {
        Intent newIntent = new Intent(this, SendMessageActivity.class);

        // Requires mWorkspaceId to be set. The entity type travels under the enterprise_type key.
        newIntent.putExtra("workspace", mWorkspaceId.toString());
        newIntent.putExtra("document_details", mFod);
        newIntent.putExtra("permission_entity", groupName);
        newIntent.putExtra("permission_entity_address", groupAddress);
        newIntent.putExtra("enterprise_type", entityType);


        startActivity(newIntent);
    }

    @Override
    protected void performActionAfterPermissionGranted(int resultCode) {
        if (resultCode == ADD_MEMBERS) {
            startAddMembersActivity();
        }
    }

    @Override
    protected void performActionAfterPermissionDenied(int resultCode) {
        // A denial follows the same path as a grant, so the add-members screen opens either way.
        performActionAfterPermissionGranted(resultCode);
    }

    private void startAddMembersActivity() {
        Intent intent = new Intent(this, PermittedGroupAddMemberActivity.class);
        intent.putExtra("room_id", mWorkspaceId);
        intent.putExtra("only_group_manager", mIsOnlyGroupManager);
        // Reads the entity saved by the click listener, so one of the two fields must be set.
        intent.putExtra("title", selectedEntity != null ? selectedEntity.getPermittedEntityInRoom().getEntityName() : selectedEntityAll.getName());
        startActivity(intent);
    }

    private void handleRename() {

        final AlertDialog renameGroupDialog = new AlertDialog.Builder(ListPermittedGroupsActivity.this).create();
        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = factory.inflate(R.layout.dialog_rename, null);
        renameGroupDialog.setView(contentView);

        renameGroupDialog.setTitle(R.string.rename);
        // Buttons get null listeners here and are wired in onShow, once they exist. A listener set
        // on the button itself leaves the dialog open on tap, so it stays up until RenameGroup
        // finishes and dismisses it.
        renameGroupDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.rename), (DialogInterface.OnClickListener) null);
        renameGroupDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);

        // Not cancelable, so only Cancel or a finished rename closes it.
        renameGroupDialog.setCancelable(false);
        // add an onShow listener to the dialog so that we can add additional content to the view.
        renameGroupDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                final EditText mNameEditText = ((EditText) contentView.findViewById(R.id.etRename));

                TextView extensionText = (TextView) contentView.findViewById(R.id.file_extension);
                extensionText.setVisibility(View.INVISIBLE);

                ImageView fileIconView = (ImageView) contentView.findViewById(R.id.ivFileIcon);
                RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) mNameEditText.getLayoutParams();
                // The current name is appended and then fully selected, so typing replaces it.
                mNameEditText.append(mGroupName);
                fileIconView.setImageResource(R.drawable.wd_ic_group_black_24dp);
                param.rightMargin = 0;
                mNameEditText.setLayoutParams(param);
                // here we define what to do when we press the "Rename" button.
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

                // select the current name
                mNameEditText.selectAll();

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new RenameGroup(renameGroupDialog, mNameEditText.getText().toString()).execute();
                    }
                });
            }
        });

        renameGroupDialog.show();
    }

    private void handleDelet() {
        // Create & Show Delete Group Dialog
        String message = getString(R.string.delete_permission_group_query, mGroupName);
        // User entries get their own wording; every other kind uses the group text.
        if (mCurrentElementType == RoomEntityType.USER) {
            message = getString(R.string.delete_permission_user_query, mGroupName);
        }
        new AlertDialog.Builder(ListPermittedGroupsActivity.this).setMessage(message).setTitle(getString(R.string.delete_permission_group_title)).setPositiveButton(
                getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new deleteGroup().execute();
                    }
                })
                .setNegativeButton(
                        getString(R.string.cancel),
                        null).setCancelable(false).show();
    }

    private void handleRevokeAccess() {

        // Revoke Permissions Dialog
        mRevokeAllEntities = false;

        // mRevokeAllEntities is cleared first, so a plain revoke never asks the server to force
        // inheritance on descendants. Strings are chosen in three passes where later ones win:
        // file, then folder, then workspace when mGuid is empty. For example, a workspace screen
        // with no item gets the workspace title and query.
        String title = getString(R.string.permissions_revoke_file_access_title);
        String message = getString(R.string.file_permission_group_revoke_query, mGroupName, mName);
        if (mCurrentElementType == RoomEntityType.USER) {
            message = getString(R.string.file_permission_user_revoke_query, mGroupName, mName);
        }

        if (mFod != null && mFod.isFolder()) {
            title = getString(R.string.permissions_revoke_folder_access_title);
            message = getString(R.string.folder_permission_group_revoke_query, mGroupName, mName);
            if (mCurrentElementType == RoomEntityType.USER) {
                message = getString(R.string.folder_permission_user_revoke_query, mGroupName, mName);
            }
        }

        if (TextUtils.isEmpty(mGuid)) {
            title = getString(R.string.permissions_revoke_workspace_access_title);
            message = getString(R.string.workspace_permission_group_revoke_query, mGroupName, mName);
            if (mCurrentElementType == RoomEntityType.USER) {
                message = getString(R.string.workspace_permission_user_revoke_query, mGroupName, mName);
            }
        }

        new AlertDialog.Builder(ListPermittedGroupsActivity.this).setMessage(message).setTitle(title).setPositiveButton(
                getString(R.string.revoke),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new revokeAccess().execute();
                    }
                })
                .setNegativeButton(
                        getString(R.string.cancel),
                        null).setCancelable(false).show();
    }

    /**
     * Loads the entity list, permission details, templates and inheritance state. onPreExecute may
     * turn it into a synced load when the cache holds no permission details, and a cache load
     * chains a synced one when it finishes.
     */
    private class JSONParse extends AsyncTask<String, String, ItemListJson> {
        private ProgressDialog mSpinner;
        private PagingItemListJson pIl;
        private PermissionDetailsJson pd;
        private FolderDefaultPermissionsJson folderDefaultPermissions;
        /**
         * Results passed from doInBackground to onPostExecute. bPermsInherit stays true unless the
         * server reports the folder or document as not inheriting.
         */
        private boolean bSupportActiveDirectory = false;
        private boolean bPermsInherit = true;
        boolean bfromWeb = false;

        JSONParse(boolean fromWeb)
        {
            bfromWeb = fromWeb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the first load shows the spinner. Since it is not cancelable, a back key
            // release on it closes the whole screen.
            if (mShowLoadingSpinner) {
                mShowLoadingSpinner = false;

                mSpinner = new ProgressDialog(mContext);
                Resources res = mContext.getResources();
                String strTitle = res.getString(mIsOnlyGroupManager ? R.string.loading_manage_groups_title : R.string.loading_permitted_groups_title);
                mSpinner.setTitle(strTitle);
                mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP) {
                            mSpinner.dismiss();
                            ListPermittedGroupsActivity.this.finish();
                        }
                        return false;
                    }
                });
                mSpinner.show();
            }
            // A cache load reads permission details from the cache-only client here, on the UI
            // thread. A null result turns this run into a synced load, while a thrown SDK error
            // leaves pd null without switching.
            if (!bfromWeb) {
                pd = null;

                ValnoRoApiManager watchApi = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
                try {
                    ValnoRoApiClient client = watchApi.getCacheOnlyApiClient();

                    pd = getPermissionDetailsJson(client, mWorkspaceId, mFolderId, mGuid, mFod, isOnCmis());
                    if (pd == null) {
                        bfromWeb = true;

                    }
                }
                catch(ValnoroSDKException e2)
                {
                    e2.printStackTrace();
                }
            }
        }

        @Override
        protected ItemListJson doInBackground(String... params) {
            ValnoRoApiClient client;
            ValnoRoApiManager watchApi = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);


            try {
                // If no client can be obtained it stays null, and the first call below throws. The
                // broad catch logs it, leaving pIl and possibly pd null.
                if (bfromWeb) {
                    client = watchApi.getSyncedCacheApiClient();
                } else {
                    client = watchApi.getCacheOnlyApiClient();
                }
            }
            catch (ValnoroSDKException e1) {
                client = null;
                e1.printStackTrace();
            }

            try {


                if (!mIsOnlyGroupManager) {

                    // read permission templates
                    if (mListPermissionTemplates == null) {
                        mListPermissionTemplates = client.listPermissionTemplates();
                    }
                    if (mListPermissionTemplates == null) {
                        mListPermissionTemplates = watchApi.getSyncedCacheApiClient().listPermissionTemplates();
                    }
                }

                IsActiveDirectorySettingsEnabledJson enabledRequest = new IsActiveDirectorySettingsEnabledJson();
                bSupportActiveDirectory = client.isActiveDirectorySettingsEnabled(enabledRequest).isConfigured();

                ListRoomEntitiesJson listRoomEntitiesRequest = new ListRoomEntitiesJson();
                // Page 0 with a page size of 99999 asks for the whole list, members included, in
                // one request.
                listRoomEntitiesRequest.setAscending(true);
                listRoomEntitiesRequest.setRoomId(mWorkspaceId);
                listRoomEntitiesRequest.setFetchMembers(true);
                PaginationJson pagination = new PaginationJson();
                pagination.setPageNumber(0);
                pagination.setPageSize(99999);
                listRoomEntitiesRequest.setPagination(pagination);
                pIl = client.entityPagedList(listRoomEntitiesRequest);

                // Group managers need no permission details, so an empty details list is set and
                // the task ends before the inheritance checks.
                if (mIsOnlyGroupManager) {
                    pd = new PermissionDetailsJson();
                    pd.setAggregatedPermissionDetailsList(new ArrayList<>());
                    return null;
                }
                // A cache load already has pd from onPreExecute; only a synced load fetches it
                // here.
                if (bfromWeb) {
                    pd = getPermissionDetailsJson(client, mWorkspaceId, mFolderId, mGuid, mFod, isOnCmis());
                }
                // Folders are checked through folder info and documents through document info; the
                // workspace root keeps bPermsInherit true.
                if (!(TextUtils.isEmpty(mGuid)) && mFolderId != null)
                {
                    GetFolderInfoJson getFolderInfo = new GetFolderInfoJson();
                    // Folder lookup key: the CMIS path on CMIS workspaces; on a synced load the
                    // folder guid when the server supports guids and one is found; otherwise the
                    // folder id.
                    if (isOnCmis()) {
                        getFolderInfo.setPath(mFod.getCmisFolder());
                    } else if (bfromWeb && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
                        String folderGuid = ValnoroUtils.getFolderGuidFromId(String.valueOf(mWorkspaceId), String.valueOf(mFolderId));
                        if (folderGuid != null) {
                            getFolderInfo.setFolderGuid(folderGuid);
                        } else {
                            getFolderInfo.setFolderId(mFolderId);
                        }
                    } else {
                        getFolderInfo.setFolderId(mFolderId);
                    }
                    getFolderInfo.setRoomId(mWorkspaceId);
                    if (isOnCmis()) {
                        // CMIS lookups also need the workspace guid derived from the item's guid.
                        getFolderInfo.setRoomGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(mFod.getGuid()));
                    }
                    if (!client.getFolderInfo(getFolderInfo).getIsPermsInherited()) {
                        bPermsInherit = false;
                    }
                }
                else if (!(TextUtils.isEmpty(mGuid)))
                {
                    WDFile documentInfo = new WDFile(client.getDocumentInfo(mGuid));
                    if (documentInfo.getIsPermsInherited() != null && !documentInfo.getIsPermsInherited()) {
                        bPermsInherit = false;
                    }
                }


            } catch (Exception e) {
                // Any failure, including a null client, is logged, and whatever partial results
                // exist are still shown.
                WDLog.getLog().printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ItemListJson input) {

            if (mSpinner != null) {
                mSpinner.dismiss();
            }

            // When nothing loaded at all the screen closes, and the flag is still cleared.
            if ((pIl == null) && (pd == null)) {
                finish();
                isRefreshing = false;
                return;
            }
            // A missing list, or one with no items, becomes an empty list so the adapter can be
            // built.
            if (pIl == null) {
                pIl = new PagingItemListJson();
            }
            if (pIl.getItems() == null) {
                pIl.setItems(new ArrayList<>());
            }

            bActiveDirectorySupported = bSupportActiveDirectory;

            List templates = null;
            if (mListPermissionTemplates != null) {
                templates = mListPermissionTemplates.getItems();
                ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedGroupsActivity.this, templates);
            }
            ListView mListView = (ListView) ListPermittedGroupsActivity.this.findViewById(R.id.permitted_entities_list);

            // Outside group-manager mode with no templates, no new adapter is made, and the
            // previous one, if any, stays attached.
            if (templates != null || mIsOnlyGroupManager) {
                // as only group manager - don't need to get current permissions
                ShowNotInherit(!bPermsInherit);
                mListPermittedGroupsAdapter = new ListPermittedGroupsAdapter(ListPermittedGroupsActivity.this, templates, pIl, pd, mWorkspaceId, !TextUtils.isEmpty(mGuid) && mFolderId == null, mAccount, mFod, isOnCmis());
                mListPermittedGroupsAdapter.setShowPermitted(mPermittedSelected);
                mListPermittedGroupsAdapter.notifyDataSetChanged();
            }
            // The branch above always builds an adapter in group-manager mode, so this call has
            // one. Group managers always get the list with setShowPermitted(false).
            if (mIsOnlyGroupManager)
                mListPermittedGroupsAdapter.setShowPermitted(false);
            mListView.setAdapter(mListPermittedGroupsAdapter);
            setFileIcon(!bPermsInherit);
            // Cleared before the chained refresh below; otherwise refreshContent(true) would be
            // rejected as already running.
            isRefreshing = false;

            // reapply the current search to the new list
            if (mSearchView != null && mMenu != null) {
                final MenuItem searchItem = mMenu.findItem(R.id.action_search);
                final CharSequence query = mSearchView.getQuery();
                // Only an expanded search holding text is reapplied to the new adapter.
                if (MenuItemCompat.isActionViewExpanded(searchItem) && (query != null)) {
                    if (query.length() > 0)
                        ListPermittedGroupsActivity.this.onQueryTextChange(query.toString());
                }
            }

            // A cache load ends by starting a synced load. The synced load has bfromWeb true, so
            // it does not chain again.
            if (!bfromWeb) {
                refreshContent(true);
            }
        }
    }

    /**
     * Folder revoke dialog with an all-subfolders option. Its Revoke button sets
     * mRevokeAllEntities from the checked radio and starts revokeAccess.
     */
    public class RevokeFolderDialog extends AlertDialog {
        private View contentView;
        private Button mPositiveButton;
        private Button mNegativeButton;
        private int selectedRadioId;

        protected RevokeFolderDialog(Context activityContext) {
            super(activityContext);
            AppCompatActivity activity = (AppCompatActivity) activityContext;
            LayoutInflater factory = activity.getLayoutInflater();
            contentView = factory.inflate(R.layout.folder_revoke_permission_group, null);
            this.setView(contentView);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.inherit_radio_group);

            // here, the actual buttons are added
            this.setButton(DialogInterface.BUTTON_POSITIVE, activityContext.getString(R.string.revoke), (DialogInterface.OnClickListener) null);
            this.setButton(DialogInterface.BUTTON_NEGATIVE, activityContext.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            this.setTitle(R.string.permissions_revoke_access);

            this.setCancelable(false);

            // Reset when the dialog is built, so a choice from an earlier dialog does not carry
            // over.
            mRevokeAllEntities = false;

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int id) {
                    // Tracks the checked radio. It is 0 until one is checked, which matches no
                    // case and keeps the flag false.
                    selectedRadioId = id;
                }
            });

            // add an onShow listener to the dialog so that we can add additional content to the view.
            this.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // Buttons exist only once the dialog is shown, so listeners are attached here,
                    // and each listener dismisses the dialog itself.
                    RevokeFolderDialog.this.mPositiveButton = RevokeFolderDialog.this.getButton(AlertDialog.BUTTON_POSITIVE);
                    RevokeFolderDialog.this.mNegativeButton = RevokeFolderDialog.this.getButton(AlertDialog.BUTTON_NEGATIVE);

                    // here we define what to do when we press the "Revoke" button.
                    RevokeFolderDialog.this.mPositiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (selectedRadioId) {
                                case R.id.radio_revoke_all_subfolder:
                                    // Set before execute, because doInBackground reads the flag on
                                    // its worker thread.
                                    mRevokeAllEntities = true;
                                    break;
                            }
                            new revokeAccess().execute();
                            RevokeFolderDialog.this.dismiss();// dismiss the AlertDialog
                        }
                    });

                    // here we are providing the what to do when we click the cancel button.
                    RevokeFolderDialog.this.mNegativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RevokeFolderDialog.this.dismiss();// dismiss the AlertDialog
                        }
                    });
                }
            });
        }
    }

    /**
     * Works like RevokeFolderDialog but restores inherited permissions on a folder, with
     * mInheritAllSubFolders as its flag.
     */
    public class InheritPermissionsDialog extends AlertDialog {
        private View contentView;
        private Button mPositiveButton;
        private Button mNegativeButton;
        private int selectedRadioId;

        protected InheritPermissionsDialog(Context activityContext) {
            super(activityContext);
            AppCompatActivity activity = (AppCompatActivity) activityContext;
            LayoutInflater factory = activity.getLayoutInflater();
            contentView = factory.inflate(R.layout.folder_inherit_permission_dialog, null);
            this.setView(contentView);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.inherit_radio_group);

            // here, the actual buttons are added
            this.setButton(DialogInterface.BUTTON_POSITIVE, activityContext.getString(R.string.inherit), (DialogInterface.OnClickListener) null);
            this.setButton(DialogInterface.BUTTON_NEGATIVE, activityContext.getString(R.string.cancel), (DialogInterface.OnClickListener) null);

            LayoutInflater inflater = activity.getLayoutInflater();
            // This local view is the custom title and hides the field, which still holds the
            // dialog body.
            View contentView = inflater.inflate(R.layout.dialog_permission_message_title, null);
            TextView mTvPrivate = (TextView) contentView.findViewById(R.id.txtPermission_message_title);
            mTvPrivate.setText(ListPermittedGroupsActivity.this.getResources().getString(R.string.inherit_permissions));
            this.setCustomTitle(contentView);

            this.setCancelable(false);

            // Reset per dialog, so only an explicit all-subfolders choice asks descendants to
            // inherit.
            mInheritAllSubFolders = false;

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup arg0, int id) {
                    selectedRadioId = id;
                }
            });
            // add an onShow listener to the dialog so that we can add additional content to the view.
            this.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    InheritPermissionsDialog.this.mPositiveButton = InheritPermissionsDialog.this.getButton(AlertDialog.BUTTON_POSITIVE);
                    InheritPermissionsDialog.this.mNegativeButton = InheritPermissionsDialog.this.getButton(AlertDialog.BUTTON_NEGATIVE);

                    // here we define what to do when we press the "Inherit" button.
                    InheritPermissionsDialog.this.mPositiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (selectedRadioId) {
                                case R.id.radio_inherit_all_subfolder:
                                    mInheritAllSubFolders = true;
                                    break;
                            }
                            new inheritPermissions().execute();
                            InheritPermissionsDialog.this.dismiss();// dismiss the AlertDialog
                        }
                    });

                    // here we are providing the what to do when we click the cancel button.
                    InheritPermissionsDialog.this.mNegativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InheritPermissionsDialog.this.dismiss();// dismiss the AlertDialog
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes the picked entity's access to the document, folder or workspace. It reads
     * mGroupName, mCurrentElementType and mActiveDirectoryGroupAddress as the click listener left
     * them.
     */
    private class revokeAccess extends AsyncTask<String, String, Boolean> {

        private ProgressDialog mSpinner;

        ValnoRoApiManager mWatchApi;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            String strTitle = res.getString(R.string.applying_permission_actions);
            mSpinner.setTitle(strTitle);
            mSpinner.setMessage(res.getString(R.string.revoking_actions));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            mWatchApi = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);

            try {
                // Document case: a guid with no folder id revokes through revokePermissions for
                // that one document in mWorkspace.
                if (!(TextUtils.isEmpty(mGuid)) && mFolderId == null) {
                    VdrRevokePermissionJson revokePermission = new VdrRevokePermissionJson();
                    Set<String> documentGuids = new HashSet<String>();
                    documentGuids.add(mGuid);
                    revokePermission.setDocumentGuids(documentGuids);
                    List<PermittedEntityFromUserJson> permittedEntities = new ArrayList<PermittedEntityFromUserJson>();
                    PermittedEntityFromUserJson permittedEntity = new PermittedEntityFromUserJson();
                    permittedEntity.setAddress(mGroupName);
                    // GROUP unless the picked kind says otherwise; directory groups also swap in
                    // their stored address.
                    EntityType entityType = EntityType.GROUP;
                    if (mCurrentElementType == RoomEntityType.DOMAIN)
                        entityType = EntityType.DOMAIN;
                    else if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                        entityType = EntityType.ACTIVE_DIRECTORY_GROUP;
                        permittedEntity.setAddress(mActiveDirectoryGroupAddress);
                    } else if (mCurrentElementType == RoomEntityType.USER) {
                        entityType = EntityType.USER;
                    }
                    revokePermission.setPersonalNote(null);
                    permittedEntity.setEntityType(entityType);
                    permittedEntities.add(permittedEntity);
                    revokePermission.setPermittedEntities(permittedEntities);
                    mWatchApi.getWebOnlyApiClient().revokePermissions(mWorkspace, revokePermission);

                } else {

                    // Folder and workspace case: the entity's permissions are overwritten with
                    // every right off and the revoke flag set, on the folder id or on the root
                    // path "/".
                    ChangeEntitiesVdrJson changeEntitiesJson = new ChangeEntitiesVdrJson();
                    Set<PathOrFolderIdJson> folderPathOrIds = new HashSet<PathOrFolderIdJson>();
                    PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
                    if (mFolderId != null) {
                        pathOrFolderIdJson.setFolderId(mFolderId);
                    } else
                        pathOrFolderIdJson.setPath("/");

                    // On CMIS the path replaces the id. It is the item's full path with the CMIS
                    // folder prefix cut off when it starts with it, plus a slash; for example,
                    // /Share/Reports under CMIS folder /Share becomes /Reports/. With no item it
                    // stays /.
                    if (isOnCmis()) {
                        pathOrFolderIdJson.setPath("/");
                        if (mFod != null) {
                            String path = mFod.getFullPath() + "/";
                            if (mWorkspaceId == null || (!ValnoroSdkCmis.isDropbox(mWorkspaceId.toString()) && mFod.getCmisFolder() != null && mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase()))) {
                                path = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + "/";
                            }
                            pathOrFolderIdJson.setPath(path);
                        }
                    }
                    folderPathOrIds.add(pathOrFolderIdJson);
                    changeEntitiesJson.setRoomId(mWorkspaceId);
                    changeEntitiesJson.setFolderPathsOrIds(folderPathOrIds);
                    // Forced, and applied to descendants only when the folder dialog's
                    // all-subfolders option set mRevokeAllEntities.
                    changeEntitiesJson.setForceAction(true);
                    changeEntitiesJson.setForceInheritanceOnDescendants(mRevokeAllEntities);

                    Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions = new HashSet<PermittedEntityWithPermissionsFromUserJson>();
                    PermittedEntityWithPermissionsFromUserJson permittedEntityWithPermission = new PermittedEntityWithPermissionsFromUserJson();
                    permittedEntityWithPermission.setIsDefault(false);
                    PermissionFromUserJson permissionFromUserJson = new PermissionFromUserJson();

                    // clear every permission
                    permissionFromUserJson.setCopy(false);
                    permissionFromUserJson.setDownload(false);
                    permissionFromUserJson.setDownloadOriginal(false);
                    permissionFromUserJson.setEdit(false);
                    permissionFromUserJson.setPrint(false);
                    permissionFromUserJson.setProgAccess(false);
                    permissionFromUserJson.setSpotlight(false);
                    permissionFromUserJson.setWatermark(false);

                    permittedEntityWithPermission.setPermissions(permissionFromUserJson);
                    permittedEntityWithPermission.setRevokePermissions(true);
                    PermittedEntityFromUserJson permittedEntityFromUserJson = new PermittedEntityFromUserJson();
                    permittedEntityFromUserJson.setAddress(mGroupName);
                    permittedEntityFromUserJson.setEntityType(EntityType.GROUP); //default value
                    if (mCurrentElementType == RoomEntityType.DOMAIN)
                        permittedEntityFromUserJson.setEntityType(EntityType.DOMAIN);
                    if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                        permittedEntityFromUserJson.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
                        permittedEntityFromUserJson.setAddress(mActiveDirectoryGroupAddress);
                    }
                    if (mCurrentElementType == RoomEntityType.USER) {
                        permittedEntityFromUserJson.setEntityType(EntityType.USER);
                    }
                    permittedEntityWithPermission.setPermittedEntity(permittedEntityFromUserJson);

                    permittedEntitiesWithPermissions.add(permittedEntityWithPermission);
                    changeEntitiesJson.setPermittedEntitiesWithPermissions(permittedEntitiesWithPermissions);

                    mWatchApi.getWebOnlyApiClient().changeDefaultPermissionsBulk(changeEntitiesJson, false);
                }

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                // Any SDK error counts as failure, and onPostExecute then only closes the spinner.
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(true);
        }


        @Override
        protected void onPostExecute(Boolean result) {

            // On success a toast confirms and the list reloads from the synced cache; a failure
            // just closes the spinner.
            mSpinner.dismiss();
            if (result == false) {
                return;
            }
            Toast.makeText(ListPermittedGroupsActivity.this, R.string.permissions_revoked_successfully, Toast.LENGTH_SHORT).show();
            refreshContent(true);
        }
    }

    /**
     * Makes the item inherit its parent's permissions again through one bulk settings edit, which
     * must fully succeed.
     */
    private class inheritPermissions extends AsyncTask<String, String, Boolean> {

        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            String strTitle = res.getString(R.string.inherit_permission_actions_title);
            mSpinner.setTitle(strTitle);
            mSpinner.setMessage(res.getString(R.string.inherit_actions));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            ValnoRoApiManager watchApi = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);

            try {
                EditFoldersAndDocumentsSettingsBulkJson request = new EditFoldersAndDocumentsSettingsBulkJson();
                // CMIS workspaces are addressed by guid, others by id.
                if (isOnCmis()) {
                    request.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(mWorkspace));
                } else {
                    request.setRoomId(mWorkspaceId);
                }
                if (!(TextUtils.isEmpty(mGuid)) && mFolderId == null) {
                    Set<String> set = new HashSet<String>();
                    set.add(mGuid);
                    request.setDocumentGuids(set);
                } else {
                    Set<Integer> folderIds = new HashSet<Integer>();
                    Set<String> folderPaths = new HashSet<String>();
                    // CMIS folders go by path, trimmed the same way as in revokeAccess; other
                    // folders go by id.
                    if (isOnCmis()) {
                        String path = mFod.getFullPath() + "/";
                        if (mWorkspaceId == null || (!ValnoroSdkCmis.isDropbox(mWorkspaceId.toString()) && mFod.getCmisFolder() != null && mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase()))) {
                            path = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + "/";
                        }
                        // drop a doubled leading slash
                        if (path != null && path.startsWith("//")) {
                            // Example: a full path of "/" that is not trimmed yields "//", which
                            // becomes "/" here.
                            path = path.substring(1);
                        }
                        folderPaths.add(path);
                    } else {
                        folderIds.add(mFolderId);
                    }
                    // With server guid support on a non-CMIS workspace the folder guid replaces
                    // the id. On CMIS the id set stays empty and only the path set carries the
                    // folder.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !isOnCmis()) {
                        Set<String> folderGuids = new HashSet<String>();
                        folderGuids.add(ValnoroUtils.getFolderGuidFromId(String.valueOf(mWorkspaceId), String.valueOf(mFolderId)));
                        request.setFolderGuids(folderGuids);
                    } else {
                        request.setFolderIds(folderIds);
                    }
                    request.setMakeDescendantsInherit(mInheritAllSubFolders);
                    request.setFolderPaths(folderPaths);
                }
                BulkOperationResultJson bulkOperationResult = watchApi.getWebOnlyApiClient().editFoldersAndDocumentsSettingsBulk(request);
                // Anything other than FULL counts as failure, so no refresh follows.
                return bulkOperationResult.getSuccess() == SuccessLevel.FULL;

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }


            return false;
        }

        @Override
        protected void onPostExecute(Boolean Result) {
            mSpinner.dismiss();
            if (Result == false) {
                return;
            }
            refreshContent(true);
        }
    }

    /**
     * Deletes the picked entity from the workspace. Success requires the response text "success".
     */
    private class deleteGroup extends AsyncTask<String, String, Boolean> {


        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            String strTitle = res.getString(R.string.applying_permission_actions);
            mSpinner.setTitle(strTitle);
            mSpinner.setMessage(res.getString(R.string.deleting_actions));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String result = "failure";

            ValnoRoApiManager mWatchApi = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);

            try {

                DeleteRoomEntitiesJson deleteDoc = new DeleteRoomEntitiesJson();
                List<PermittedEntityFromUserJson> entities = new ArrayList<PermittedEntityFromUserJson>();
                PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();

                entity.setEntityType(EntityType.GROUP);
                entity.setAddress(mGroupName);
                if (mCurrentElementType == RoomEntityType.DOMAIN)
                    entity.setEntityType(EntityType.DOMAIN);
                else if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
                    entity.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
                    entity.setAddress(mActiveDirectoryGroupAddress);
                } else if (mCurrentElementType == RoomEntityType.USER) {
                    entity.setEntityType(EntityType.USER);
                }

                entities.add(entity);
                deleteDoc.setEntities(entities);
                // The option to also delete users from the entire workspace is turned off.
                deleteDoc.setDeleteUsersFromEntireWorkspace(false);
                result = mWatchApi.getWebOnlyApiClient().deleteEntities(String.valueOf(mWorkspaceId), deleteDoc);

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);

                return Boolean.valueOf(false);
            }

            return Boolean.valueOf(result.compareTo("success") == 0);
        }

        @Override
        protected void onPostExecute(Boolean Result) {
            mSpinner.dismiss();
            if (Result == false) {
                return;
            }
            refreshContent(true);
        }
    }

    /**
     * Renames the group held in mGroupName. The type is always GROUP, which matches
     * prepareGroupActionDialog showing rename only for groups other than the reserved names.
     */
    private class RenameGroup extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;
        AlertDialog mRenameGroupDialog;
        String mNewGroupName;
        private boolean repeatedName = false;
        private boolean nameNotValid = false;

        RenameGroup(AlertDialog renameGroupDialog, String newName) {
            super();

            mRenameGroupDialog = renameGroupDialog;
            mNewGroupName = newName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            String strTitle = res.getString(R.string.applying_permission_actions);
            mSpinner.setTitle(strTitle);
            mSpinner.setMessage(res.getString(R.string.renaming_actions));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            String response = "failure";

            ValnoRoApiManager mWatchApi = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedGroupsActivity.this, mAccount);
            try {
                ChangeEntityVdrJson changeEntityJson = new ChangeEntityVdrJson();

                PermittedEntityFromUserJson permittedEntityFromUserJson = new PermittedEntityFromUserJson();
                permittedEntityFromUserJson.setAddress(mGroupName);
                permittedEntityFromUserJson.setEntityType(EntityType.GROUP);
                changeEntityJson.setPermittedEntity(permittedEntityFromUserJson);
                changeEntityJson.setNewGroupName(mNewGroupName);

                response = mWatchApi.getWebOnlyApiClient().changeDefaultPermissions(mWorkspaceId.toString(), changeEntityJson);

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);

                if (e.getErrorCode() == 363)//the name already exists
                    repeatedName = true;
                if (e.getErrorCode() == 103)//the name is not valid
                    nameNotValid = true;

                return Boolean.valueOf(false);
            }

            // Only the exact response "success" counts.
            return response.compareTo("success") == 0;
        }

        @Override
        protected void onPostExecute(Boolean Result) {
            mSpinner.dismiss();
            // The rename dialog closes whatever the outcome. On failure a toast explains only the
            // two recognised error codes; other failures close without a message.
            mRenameGroupDialog.dismiss();
            if (Result == false) {
                if (repeatedName)
                    Toast.makeText(ListPermittedGroupsActivity.this,
                            ListPermittedGroupsActivity.this.getText(R.string.renaming_permission_group_error_already_exists_message),
                            Toast.LENGTH_LONG).show();
                if (nameNotValid)
                    Toast.makeText(ListPermittedGroupsActivity.this,
                            ListPermittedGroupsActivity.this.getText(R.string.renaming_permission_group_error_name_not_valid),
                            Toast.LENGTH_LONG).show();
                return;
            } else {
                refreshContent(true);
            }
        }


    }

    /**
     * bperm is true when the item does not inherit permissions and is passed to the icon helpers.
     */
    public void setFileIcon(boolean bperm) {
        // Workspace screens have no item icon to change. Past this check mFod is non-null, because
        // mFolderId is only set from it.
        if ((mFolderId == null) && (mFod == null))
            return;
        ImageView iv = (ImageView) findViewById(R.id.file_icon);
        if (mFod.isFolder()) {

            LinearLayout mIconLayout = (LinearLayout) findViewById(R.id.icon_ph);
            String roles = ((WDFolder) mFod).getFolderRole();
            ValnoroUtils.SetFolderIconResource(mContext, mIconLayout, bperm, roles, ((WDFolder) mFod).getFolderCapabilities(), false, false);
            iv.setVisibility(View.GONE);
            mIconLayout.setVisibility(View.VISIBLE);

        } else {
            mFileIcon = ValnoroUtils.getIconResourceIDFromContentType(this, mFod.getFilename(), mFod.getContentType(), bperm);
            // mutate() gives this view its own drawable state, so changes to it do not reach other
            // users of the same resource.
            iv.setImageDrawable(getResources().getDrawable(mFileIcon).mutate());
        }
    }

    /**
     * Shows the banner with the change link when the argument is true. JSONParse passes true when
     * the item does not inherit.
     */
    private void ShowNotInherit(boolean isInherited) {
        not_inherit_layout.setVisibility(isInherited ? View.VISIBLE : View.GONE);
    }

    /**
     * Folders get the dialog with an all-subfolders choice; anything else gets a plain
     * confirmation that starts the task directly.
     */
    private void inheritPermissions() {
        // pop folder inheritPermissions Dialog
        if (mFod != null && mFod.isFolder()) {
            mInheritPermissionsDialog = new InheritPermissionsDialog(ListPermittedGroupsActivity.this);
            mInheritPermissionsDialog.show();
        } else {
            String message = getString(R.string.file_inherit_permissions_query);
            AlertDialog mRevokeDialog = new AlertDialog.Builder(ListPermittedGroupsActivity.this).setMessage(message).setTitle(getString(R.string.inherit_file_actions_title)).setPositiveButton(
                    getString(R.string.inherit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new inheritPermissions().execute();
                        }
                    })
                    .setNegativeButton(
                            getString(R.string.cancel),
                            null).setCancelable(false).create();

            mRevokeDialog.show();
        }
    }

    /**
     * Does nothing until the menu and search view exist; otherwise it collapses the search item.
     */
    private void clearSearch() {
        if (mSearchView != null) {
            if (mMenu != null) {
                final MenuItem searchItem = mMenu.findItem(R.id.action_search);
                MenuItemCompat.collapseActionView(searchItem);
            }
        }
    }

    /**
     * Expands the search, sets the text, then calls onQueryTextChange itself so the adapter is
     * filtered with it.
     */
    private void setSearch(String text) {
        if (mSearchView != null) {
            if (mMenu != null) {
                final MenuItem searchItem = mMenu.findItem(R.id.action_search);
                MenuItemCompat.expandActionView(searchItem);

                View searchView = MenuItemCompat.getActionView(searchItem);
                searchView.requestFocus();

                mSearchView.setQuery(text, true);
                mSearchView.clearFocus();
                onQueryTextChange(text);
            }
        }
    }

    /**
     * Null unless the search is expanded, the adapter exists and the query is non-empty.
     */
    public String getSearchText() {
        if (mSearchView != null) {
            if ((mMenu != null) && (mListPermittedGroupsAdapter != null)) {
                final MenuItem searchItem = mMenu.findItem(R.id.action_search);
                if (MenuItemCompat.isActionViewExpanded(searchItem)) {

                    CharSequence query = mSearchView.getQuery();
                    if ((query == null) || (query.length() == 0)) {
                        return null;
                    } else {
                        return query.toString();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs before onResume, so search text stored here is applied there.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (resultCode == RESULT_OK) {

                    Toast.makeText(this, R.string.permissions_modified_successfully, Toast.LENGTH_SHORT).show();
                    refreshContent(true);
                }
                break;
            case SEARCH_TEXT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Text handed back by the members screen is kept until onResume.
                    if (data.hasExtra("extra_search_text"))
                        mSearchText = data.getExtras().getString("extra_search_text");
                }

        }
    }

    /**
     * Also starts the first load after onCreate. A pending search is applied in place of a
     * refresh, keeping the current list; otherwise the search is cleared and a cache-first refresh
     * runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSearchText != null) {
            setSearch(mSearchText);
            mSearchText = null;
        } else {
            clearSearch();
            refreshContent(false);
        }
        if ((mListPermittedGroupsAdapter != null) && (mListPermittedGroupsAdapter.getContextMenuDialog() != null))
            mListPermittedGroupsAdapter.getContextMenuDialog().dismiss();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Decided by the workspace id when present, otherwise by the item's guid, so one of them must
     * be set.
     */
    private boolean isOnCmis() {
        return mWorkspaceId != null ? ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId)) : ValnoroSdkCmis.isDocumentCmis(mFod.getGuid());
    }

    /**
     * Opens the members screen for a result, so a search made there comes back under
     * SEARCH_TEXT_REQUEST_CODE. With withQuery the current search text is passed along.
     */
    public void startListPermittedGroupMembersActivity(String groupName, boolean withQuery) {
        Intent intent = new Intent(this, ListPermittedGroupMembersActivity.class);
        intent.putExtra("room_id", mWorkspaceId);
        intent.putExtra("document_detail", mFod);
        intent.putExtra("only_group_manager", getIsOnlyGroupManager());
        intent.putExtra("title", groupName);
        if (withQuery) {
            String searchText = getSearchText();
            if (searchText != null)
                intent.putExtra("extra_search_text", searchText);
        }
        startActivityForResult(intent, SEARCH_TEXT_REQUEST_CODE);
    }

    /**
     * Fills one key. A non-CMIS folder id gives the folder guid when the server supports guids and
     * one is found, else the id; CMIS gives the CMIS folder path; otherwise the full path is used.
     */
    private static void setFolderIdentifier(PathOrFolderIdJson folderJson, Integer workspaceId, Integer folderId, FolderOrDocument folderInfo, boolean isOnCmis) {
        if ((folderId != null) && (!isOnCmis)) {
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
                String folderGuid = ValnoroUtils.getFolderGuidFromId(String.valueOf(workspaceId), String.valueOf(folderId));
                if (folderGuid != null) {
                    folderJson.setFolderGuid(folderGuid);
                } else {
                    folderJson.setFolderId(folderId);
                }
            } else {
                folderJson.setFolderId(folderId);
            }
        } else if (isOnCmis) {
            folderJson.setPath(folderInfo.getCmisFolder());
        } else {
            folderJson.setPath(folderInfo.getFullPath());
        }
    }

    /**
     * True when workspace or folder capabilities include GROUP_MANAGER without EDIT_PERMISSIONS,
     * checked only when the server provides a group-managers value. The folder check can turn the
     * result true but never back to false. Example: a workspace with GROUP_MANAGER and
     * EDIT_PERMISSIONS gives false, then a parent folder with only GROUP_MANAGER makes it true.
     */
    public static boolean IsOnlyGroupManager(String workspaceIdKey, String workspaceId, FolderOrDocument fod) {
        WDFolder wdfolder = null;
        Integer roomIdnumber = null;
        if (workspaceId != null) {
            try {
                // A numeric id is kept as a number; anything else replaces the key.
                roomIdnumber = Integer.valueOf(workspaceId);
            } catch (Exception e) {
                // not a number - use it as the workspace key
                workspaceIdKey = workspaceId;
            }
        }

        String strGroupManagers = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS);
        boolean isOnlyGroupManager = false;
        if (strGroupManagers != null) {
            if (workspaceIdKey == null || workspaceIdKey.isEmpty()) {
                workspaceIdKey = String.valueOf(roomIdnumber);
            }

            // Lookup order is the key, then the numeric id, then the CMIS workspace store. With no
            // workspace info the method returns false before the folder check.
            if (workspaceIdKey != null) {
                WorkspaceInfoJson mWorkspaceInfo = ValnoroSingleton.getWorkspace(workspaceIdKey);
                if ((mWorkspaceInfo == null) && (roomIdnumber != null)) {
                    workspaceIdKey = String.valueOf(roomIdnumber);
                    mWorkspaceInfo = ValnoroSingleton.getWorkspace(workspaceIdKey);
                }
                if (mWorkspaceInfo == null) {
                    if (ValnoroSdkCmis.isWorkspaceCmis(workspaceIdKey)) {
                        mWorkspaceInfo = ValnoroSdkCmis.getWorkspace(workspaceIdKey);
                    }
                    if (mWorkspaceInfo == null)
                        return false;
                }

                if (mWorkspaceInfo.getRoomCapabilities().contains(WorkspaceCapabilityType.GROUP_MANAGER) &&
                        !mWorkspaceInfo.getRoomCapabilities().contains(WorkspaceCapabilityType.EDIT_PERMISSIONS))
                    isOnlyGroupManager = true;
            }
            if (fod != null) {
                try {
                    // A document uses its parent folder from the cache and a folder uses itself.
                    // Lookup errors are logged and leave the workspace result unchanged.
                    if (!fod.isFolder()) {
                        if (fod.getParentFolderId() != null) {
                            FolderJson folder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(fod.getRoom(), fod.getParentFolderId().toString());
                            wdfolder = new WDFolder(folder);
                        }
                    } else {
                        wdfolder = (WDFolder) fod;
                    }
                    if (wdfolder != null) {
                        if (wdfolder.getFolderCapabilities() != null) {
                            if (wdfolder.getFolderCapabilities().contains(WorkspaceCapabilityType.GROUP_MANAGER) &&
                                    !wdfolder.getFolderCapabilities().contains(WorkspaceCapabilityType.EDIT_PERMISSIONS))
                                isOnlyGroupManager = true;
                        }
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }

        return isOnlyGroupManager;
    }

    private void calcIsOnlyGroupManager() {
        // mWorkspace, the item's room, serves as the lookup key, and the numeric id is passed as
        // text when known.
        mIsOnlyGroupManager = IsOnlyGroupManager(mWorkspace, mWorkspaceId != null ? String.valueOf(mWorkspaceId) : null, mFod);
    }

    public boolean getIsOnlyGroupManager() {
        return mIsOnlyGroupManager;
    }

    /**
     * Resizes the search text, filters the adapter, and shows the no-results text with the query
     * when nothing matches. Returns false, leaving SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        final AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)mSearchView.findViewById(R.id.search_src_text);
        setSearchTextSize(autoCompleteTextView);

        final TextView noResultsTextView = (TextView) findViewById(R.id.no_search_results);
        noResultsTextView.setVisibility(View.GONE);
        if (mListPermittedGroupsAdapter != null) {
            mListPermittedGroupsAdapter.filter(newText);
            if (mListPermittedGroupsAdapter.getCount() == 0) {
                noResultsTextView.setVisibility(View.VISIBLE);
                noResultsTextView.setText(getString(R.string.search_no_results, newText));
            }
        }
        return false;
    }

    /**
     * Static helper. A document guid with no folder id lists that document's permission details;
     * otherwise the folder, or the root "/" when there is no folder id, goes through the bulk
     * folder call. Returns null on an SDK error, which JSONParse reads as no cached data.
     */
    public static PermissionDetailsJson getPermissionDetailsJson(ValnoRoApiClient client, Integer workspaceId, Integer folderId, String docuemtGuid, FolderOrDocument folderInfo, boolean isOnCmis) {
        PermissionDetailsJson retVal = null;
        try {
            if (!(TextUtils.isEmpty(docuemtGuid)) && folderId == null) {
                ListPermissionDetailsJson listPermissionDetails = new ListPermissionDetailsJson();
                listPermissionDetails.setRoomId(workspaceId);
                Set<String> documentGuids = new HashSet<String>();
                documentGuids.add(docuemtGuid);
                listPermissionDetails.setDocumentGuids(documentGuids);

                retVal = client.listPermissionDetails(listPermissionDetails);
            } else {
                PathOrFolderIdJson folderJson = new PathOrFolderIdJson();
                if (folderId != null) {

                    setFolderIdentifier(folderJson, workspaceId, folderId, folderInfo, isOnCmis);
                } else {
                    folderJson.setPath("/");
                }
                Set<PathOrFolderIdJson> foldermap = new HashSet<PathOrFolderIdJson>();
                foldermap.add(folderJson);
                ListBulkFolderPermissionsJson listBulkFoldersPermission = new ListBulkFolderPermissionsJson();
                listBulkFoldersPermission.setRoomId(workspaceId);
                listBulkFoldersPermission.setFolderPathsOrIds(foldermap);

                retVal = client.listFolderPermissionsBulk(listBulkFoldersPermission);
            }
        } catch (ValnoroSDKException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Steps the size down one pixel at a time from the view's current size until the text fits, or
     * returns 0 if no size does. Example: at 48 px a hint measuring 500 px against 462 available
     * tries 47, 46 and so on until one fits.
     */
    public float getTextViewCorrectSize(TextView textView, String str, int nAvailableWidthInPixels) {
        Paint mTextViewPaint = new Paint();
        Rect bounds = new Rect();
        mTextViewPaint.setTypeface(textView.getTypeface());

        int nSize = (int) textView.getTextSize();
        mTextViewPaint.setTextSize(nSize);

        mTextViewPaint.getTextBounds(str, 0, str.length(), bounds);

        while ((bounds.width() > nAvailableWidthInPixels) && (--nSize > 0)) {
            mTextViewPaint.setTextSize(nSize);
            mTextViewPaint.getTextBounds(str, 0, str.length(), bounds);
        }
        return nSize;
    }

    private void setSearchTextSize(AutoCompleteTextView searchTextView) {
        if ((mSearchView == null) || searchTextView == null) {
            return;
        }

        // An empty query shows the hint at the condensed size once it is known, and typed text
        // restores the full size. Unit 0 in setTextSize is COMPLEX_UNIT_PX, so the stored pixel
        // sizes apply unchanged.
        CharSequence query = mSearchView.getQuery();

        // use the condensed size while only the hint is shown
        if ((null == query
                || 0 == query.length())
                && (mSearchTextCondensedSizePx > 0))
            searchTextView.setTextSize(0, mSearchTextCondensedSizePx);
        else
            searchTextView.setTextSize(0, mSearchTextFullSizePx);
    }

    /**
     * Submit adds nothing, since filtering already happens on each change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
