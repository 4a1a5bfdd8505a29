/*
 * Lets the user grant access on a workspace, folder or document to a new permitted entity: users
 * by email, a group created here or (in share mode) one already permitted, an email domain, or an
 * Active Directory group. onCreate reads the intent extras, fills the type spinner from server
 * feature flags, and links spinner selection to a hidden RadioGroup whose listener lays out the
 * screen. selectedRadioId, mSelectedExistingOrNewRadioId and mIsShareMode are the shared state
 * read by the layout, validation and request code. GroupPermissionsDetailsFragment supplies role
 * and permissions. The share button runs AddGroupAction, or EditPermissions for an existing group.
 */
package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.ListPermittedGroupsAdapter;
import com.solmetro.valnoro.adapter.SpinnerWithImagesAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserDialog;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.async.WebUserDataTask;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ADGroupType;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.ActiveDirectoryGroupSuggestionJson;
import com.valnoro.api.sdk.json.AddDocumentEntityJson;
import com.valnoro.api.sdk.json.AddEntityVdrJson;
import com.valnoro.api.sdk.json.AddFolderEntityJson;
import com.valnoro.api.sdk.json.AddMemberToGroupJson;
import com.valnoro.api.sdk.json.AddMembersToGroupJson;
import com.valnoro.api.sdk.json.AddMembersToGroupWithGroupJson;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.GroupAndMembersJson;
import com.valnoro.api.sdk.json.ListActiveDirectoryGroupsSuggestionsJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.VdrAddPermissionsJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;
import com.valnoro.good.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the callback target for the email-entry fragments and the permissions details fragment.
 * Chip additions and removals, list-data arrival, popup handoff and permission-detail edits all
 * come back here. Most of them end in enableAddButtonIfShould, the one place that decides whether
 * the share button and the entry fields are enabled. IButtonEnabler is also the type
 * PermitionGroupChipTextWatcher accepts, although that watcher is built here with null.
 */
public class PermittedAddGroupActivity extends AbstractBaseRoboSherlockFragmentActivity implements
        AutoCompleteBaseAdapter.IDataLoaded,IButtonEnabler, EnterEmailFragment.IListPopUpHolder,
        GroupPermissionsDetailsFragment.OnDetaildChangedListener {

    /**
     * Error codes that both tasks' onPostExecute compare with nErrorCode, each choosing a specific
     * toast or dialog. addPermittedUserErrorEmailsFormat is also thrown locally by AddGroupAction
     * when user mode has no email to send, so that path reaches its toast without a server call.
     * The fields are static but not final, so the comparison uses whatever value they hold at run
     * time.
     */
    private static int addPermittedUserErrorAlreadyExist = 286;
    private static int addPermittedGroupErrorAlreadyExist = 361;
    private static int addPermittedUserErrorEmailsFormat = 424242;
    private static int addPermittedGroupErrorRoomNotFound = 351;
    private static int addPermittedGroupErrorFolderNotFound = 354;
    private static int addPermittedGroupErrorDocumentNotFound = 300;
    private static int domainNameError = 103;
    private static int sharingNotAllowedError = 854;
    private static int unsafeHtmlCharacters = 13000;

    /**
     * Drawable id from the "file_icon" extra. It is shown for documents and passed on unchanged to
     * the advanced settings screen.
     */
    private int mFileIcon;
    /**
     * Item being shared, from the "document_details" extra. Null means the whole workspace is the
     * target. Its isFolder() result picks between the folder and document branches throughout, and
     * the WDFolder casts are made only after it reports a folder.
     */
    private FolderOrDocument mFod;
    /**
     * Room value of mFod as a string, or empty when mFod is null. EditPermissions passes it to the
     * document revoke and add-permissions calls; every other request uses mWorkspaceId.
     */
    private String mWorkspace;
    /**
     * Set only when mFod is a folder. A non-null value sends AddGroupAction down the folder branch
     * even when a GUID is present. The icon code uses the same test to tell documents from
     * folders.
     */
    private Integer mFolderId;
    /**
     * Workspace id from the "workspace" extra, accepted as an Integer or a numeric String. It is
     * turned back into a string for the CMIS, iManage and Dropbox checks.
     */
    private Integer mWorkspaceId;
    private String mGuid;
    /**
     * Resource id of the RadioButton for the chosen entity type: radio_user, radio_valnoro_group,
     * radio_email_domain or radio_active_diroctery. The spinner sets it, and the layout listener,
     * validation and request building all branch on it. AddGroupAction's field initializer copies
     * from it when the task object is created.
     */
    private int selectedRadioId;
    private Account mAccount;
    /**
     * Permission flags to send. They are refreshed from the details fragment before each check and
     * before sending, except when isFullAccess() holds; then the all-YES set from
     * setAdminPermission stays. Null until one of those happens.
     */
    private PermissionSetJson mPermissionSet = null;
    /**
     * Role taken from the details fragment. While it is null enableAddButtonIfShould keeps the
     * share button disabled, and both tasks send its name as the role.
     */
    private ListOrganizationWorkspaceRolesResponseJson mRole = null;
    /**
     * Snapshot of the fragment's revoke state, taken just before a request. True sends the entity
     * as non-default, and in EditPermissions it turns a document update into a revoke.
     */
    private boolean mIsRevoked = false;
    /**
     * Default validity length in days from the fragment. When no explicit date exists the tasks
     * either send it as default days or turn it into now plus that many days; for example 7 gives
     * a date one week ahead.
     */
    private Integer mPermissionExpirationDays = null;
    public static final int MAX_CHIP_TEXT_LENGTH = 25;
    protected boolean mListDataLoaded = false;
    private boolean mCanChangePermissions = true;
    /**
     * Cleared for CMIS workspaces in onCreate before the spinner is filled, so those workspaces
     * never get the Active Directory entry or its suggestion adapter.
     */
    private boolean bActiveDirectorySupported = false;
    /**
     * Index-aligned with mActiveDirectoryAddresses: entry i here is a suggested group name and
     * entry i there is its GUID. getActiveDirectoryNames.onPostExecute replaces both lists
     * together. isValidGroupName looks the typed name up here and copies the matching GUID into
     * mCurrActiveDirectoryAddresse, which AddGroupAction sends as the address.
     */
    public ArrayList<String> mValidityData = null;
    public ArrayList<String> mActiveDirectoryAddresses = null;
    public String mCurrActiveDirectoryAddresse = null;
    /**
     * Item ids the server reported as already permitted, collected when the user picks
     * remove-and-share. Each new AddGroupAction removes them from its email list. Entries
     * accumulate and are not cleared anywhere in this activity, so they stay excluded for every
     * later retry on this screen.
     */
    private List<String> mEmailsThatwereAddedList = new ArrayList<String>();
    private boolean mSupportGroupManagers = false;
    private UserDataJson mUserData;
    private DefaultWorkspacePermissionsJson mDefaultWorkspacePermissionsJson;
    /**
     * Monitor shared by adapterDataLoaded, which notifies, and the task started in
     * performActionAfterPermissionGranted, which waits. One object serves every email fragment,
     * and notify wakes a single waiter.
     */
    private final Object mAdapterDataLoadedWait = new Object();
    /**
     * Lazy cache for isFullAccess(): null means not yet computed. Once set it never changes, so
     * later changes to mFod's PDF status are not seen.
     */
    private Boolean mIsFullAccess = null;
    private Dialog mContextMenuDialog = null;
    /**
     * True only in share mode for a document that ValnoroUtils.isStmFile accepts. It removes the
     * watermark option and lets the share button enable without a permission set.
     */
    private boolean mIsStmFile = false;
    /**
     * Users help popup, handed over by the email fragment through setListPopUp. adapterDataLoaded
     * feeds it, and enableEditFields hides its content while the members field is disabled.
     */
    protected HelpAddUserDialog mListPopup;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    private ProgressBar mAutoProgress;
    protected Button mShareButton;
    protected Button mCancelButton;
    private AutoCompleteTextView mAutoCompleteTextView;
    private String mName;
    private Context mContext;
    private ArrayList<SpinnerWithImagesAdapter.ImageAndText> dropDownArray;
    /**
     * Popup listing permitted groups. GetPermitionsGroupsTask.onPostExecute builds it, so it is
     * null until that task finishes; the help button and the filter check for that.
     */
    protected HelpAddUserDialog mGroupListPopup;
    private AutoCompleteTextView mAutoCompleteGroupsTextView;
    /**
     * Set when the server offers SHARED_WITHOUT_NOTIFY. It shows the notify-recipients switch and
     * lets that switch decide whether mail is sent.
     */
    private boolean mShowNotifyUserSwitch = false;
    /**
     * Names of groups that still have usable permission, filled by
     * GetPermitionsGroupsTask.onPostExecute. The existing-group suggestions and
     * isOnExistingGroupWithMembers read it.
     */
    private ArrayList<String> mPermitionGroups;
    /**
     * Which of radio_existing_group or radio_new_group is checked in share mode. Outside share
     * mode setGroupLayoutAppearance pins it to radio_new_group, so isSharingExistingGroup can only
     * be true in share mode.
     */
    private int mSelectedExistingOrNewRadioId;
    /**
     * Records a help-button press made before the group list had loaded. GetPermitionsGroupsTask
     * opens the popup, hides the progress bar and clears this flag when the data arrives.
     */
    private boolean mExistingGroupsPlusWasPressed = false;
    /**
     * From the "share_workspace_single_user" extra, false when absent. Together with IMPROVE_SHARE
     * it turns on share mode; without that flag onCreate still switches to a users-only layout.
     */
    private boolean mShareWorkspaceSingleUser = false;
    /**
     * Mirrors the last state passed to setFragmentReadOnly. The edit-permissions switch flips from
     * this value, not from the switch's own state.
     */
    private boolean mbPermissionsReadOnly = true;
    private ImageButton mHelpAddGroupButton;
    private PermissionTemplateNameRequest mTemplateName;



    /**
     * Last value given to enableEditFields; null before the first call. Entered text is cleared
     * only when this value changes to disabled.
     */
    private Boolean mEnableEditFields = null;
    /**
     * Share mode: single-user sharing on a server with IMPROVE_SHARE. It enables the existing/new
     * group choice, the permitted-groups list and the share-mode layout.
     */
    private boolean mIsShareMode = false;
    /**
     * Permission entries for the groups that pass GetPermitionsGroupsTask's filter. The group text
     * watcher and setDefaultPermissions match them by exact name to show the fragment and to load
     * an existing group's permissions.
     */
    private List<AggregatedPermissionDetailsResponseJson> mPermitedEntitiesToDisplayList;
    /**
     * Created in initShareWorkspace. GetPermitionsGroupsTask passes it to
     * ListPermittedGroupsAdapter.AddNoAccessGroups along with the fetched entities.
     */
    Map<String, Integer> mCountPerEntity;
    /**
     * Builds the whole screen in one pass. It reads the extras, resolves feature flags, picks the
     * header icon, fills the type spinner and wires the listeners. It then applies share-mode or
     * single-user overrides before a final setGroupLayoutAppearance. Spinner selection sets
     * selectedRadioId and checks the hidden RadioGroup, and the RadioGroup listener does the
     * per-type layout, so selectedRadioId must be set before any check. Share mode goes on to
     * initShareWorkspace; other modes start GetDefaultPermissionsTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        // Every ServerDependentValues test in this class treats a non-null value as the feature
        // being available.
        if(ServerDependentValues.getValue(ServerDependentValues.Value.SHARED_WITHOUT_NOTIFY) != null)
            mShowNotifyUserSwitch = true;
        setContentView(R.layout.permitted_add_group_layout);
        TextView fileName = (TextView) this.findViewById(R.id.file_name);
        ImageView fileIcon = (ImageView) this.findViewById(R.id.file_icon);
        LinearLayout iconPH = (LinearLayout)this.findViewById(R.id.icon_ph);
        LinearLayout permitLayout = (LinearLayout) findViewById(R.id.apply_permissions_to_layout);
        LinearLayout groupManagersLayout = (LinearLayout)this.findViewById(R.id.add_managers_layout);
        mAutoProgress = (ProgressBar)findViewById(R.id.pbAutoCompleteLoading);

        Intent intent = getIntent();

        mWorkspace = "";
        mGuid = "";

        mAccount = ValnoRoAccountManager.getActiveAccount(this);

        // Without extras nothing below can be read, so the activity closes before any view is
        // wired. The empty mWorkspace and mGuid set above remain the values when mFod is absent.
        if (intent.getExtras() == null){
            finish();
            return;
        }

        bActiveDirectorySupported = intent.getExtras().getBoolean("server_supports_active_directory");
        mFileIcon = (Integer) intent.getExtras().getInt("file_icon");
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");
        // mName from mFod is only provisional; the "title" extra replaces it just below.
        if (mFod != null){
            mName = mFod.getName();
            mWorkspace = mFod.getRoom();
            mGuid = mFod.getGuid();
            if (mFod.isFolder())
                mFolderId = mFod.getId();
        }

        // Replaces the active account read above. Every task builds its ValnoRoApiManager from
        // this value.
        mAccount = getValnoRoAPIClient().getAccount();
        try {
            // Reads user data from the local cache only. If the user may not change permissions,
            // the details fragment starts read-only. A failure is only logged and leaves mUserData
            // null and mCanChangePermissions true; onResume repeats the lookup from the web.
            mUserData = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
            if (null != mUserData && mUserData.getCanChangePermissions() != null) {
                mCanChangePermissions = mUserData.getCanChangePermissions();
                if (!mCanChangePermissions)
                    setFragmentReadOnly(mbPermissionsReadOnly);
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        try {
            // The "workspace" extra arrives either as an Integer or as a String. Casting a String
            // to Integer throws ClassCastException, and the catch then parses the text; for
            // example "42" becomes 42.
            mWorkspaceId = (Integer) intent.getExtras().get("workspace");
        } catch (Exception e){
            mWorkspaceId = Integer.parseInt((String)intent.getExtras().get("workspace"));
        }
        mName = (String)intent.getExtras().get("title");

        mShareWorkspaceSingleUser = intent.getExtras().containsKey("share_workspace_single_user") ?
                intent.getExtras().getBoolean("share_workspace_single_user") : false;
        // Share mode needs both the single-user extra and the IMPROVE_SHARE server flag.
        // mIsStmFile further needs a non-folder document.
        mIsShareMode = mShareWorkspaceSingleUser && ServerDependentValues.getValue(
                ServerDependentValues.Value.IMPROVE_SHARE)!= null;
        mIsStmFile = mIsShareMode && mFod!=null && !mFod.isFolder() && ValnoroUtils.isStmFile(mFod);

        GroupPermissionsDetailsFragment permissionsDetailsFragment =
                ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
        // Watermark control is switched off for such files in share mode.
        if (mIsShareMode && mIsStmFile) {
            permissionsDetailsFragment.disableWaterMark();
        }

        // A CMIS workspace loses Active Directory support here, before the spinner is filled, and
        // hides the email-domain RadioButton. The spinner's email entry is left out separately by
        // the isWorkspaceCmis test further down. The fragment's bmOnCmis flag is set directly.
        if (ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId))) {
            bActiveDirectorySupported = false;
            ((RadioButton) findViewById(R.id.radio_email_domain)).setVisibility(View.GONE);
            ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment)).bmOnCmis = true;
        }





        setTitle(R.string.add_permitted_group_title);

        // Header icon. A folder gets the folder icon inside iconPH, drawn as overriding when
        // getIsPermsInherited is FALSE; null counts as inherited. A workspace with no mFod gets
        // its workspace icon. A document keeps the small file icon and hides the apply-to choices,
        // which only make sense for folders and workspaces.
        if (mFod != null && mFod.isFolder()) {
            Boolean bOverridesPermissions = mFod.getIsPermsInherited();
            String folderRole = ((WDFolder) mFod).getFolderRole();
            ValnoroUtils.SetFolderIconResource(this, iconPH, (bOverridesPermissions != null && !bOverridesPermissions), folderRole, ((WDFolder) mFod).getFolderCapabilities(),false,false);
            fileIcon.setVisibility(View.GONE);
            iconPH.setVisibility(View.VISIBLE);
        }
        else if (mFod == null && mWorkspaceId != null) {
            ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), iconPH, mAccount, this);
            fileIcon.setVisibility(View.GONE);
            iconPH.setVisibility(View.VISIBLE);
        }
        else {
            iconPH.setVisibility(View.GONE);
            fileIcon.setVisibility(View.VISIBLE);
            fileIcon.setImageResource(mFileIcon);
            permitLayout.setVisibility(View.GONE);
        }

        // The comments row is hidden for iManage workspaces.
        if(IManageUtil.isImanage(mWorkspaceId.toString()))
            findViewById(R.id.table_row_comments).setVisibility(View.GONE);

        // Without PERMISSION_TO_ALL_SUB_ITEMS the apply-to choice stays hidden in every mode; the
        // layout listener shows it again only when this flag is true.
        boolean supportPermissionToAllSubItems = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS) != null;
        if (!supportPermissionToAllSubItems)
            permitLayout.setVisibility(View.GONE);

        fileName.setText(mName);

        // Builds a path-like name from the title's extension for the icon lookup. For "report.pdf"
        // the last dot is at index 6, giving "/aaa.pdf"; a title without a dot gives "". The
        // result replaces the "file_icon" drawable only for a document, meaning a non-empty GUID
        // and no folder id.
        String extension="";
        int lastDot = mName.lastIndexOf('.');
        if(lastDot >= 0) {
            extension = "/aaa" + mName.substring(lastDot);
        }
        int iconId = ValnoroUtils.getIconResourceIDFromFileName(this, extension, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);

        if (!TextUtils.isEmpty(mGuid) && mFolderId == null) {
            fileIcon.setImageResource(iconId);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The manager entry is offered only with GROUP_MANAGERS. The managers fragment accepts
        // users only, not distribution lists or groups.
        mSupportGroupManagers = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) != null;
        if (!mSupportGroupManagers)
            groupManagersLayout.setVisibility(View.GONE);
        ((EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment)).setUsersOnly(true);
        mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        mAutoCompleteTextView.setDropDownBackgroundResource(R.drawable.rounded_border_gray);

        mCancelButton = (Button)findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Dispatches on the current mode: EditPermissions updates a group that is already
        // permitted, and AddGroupAction handles every other case. Each click creates a new task
        // because an AsyncTask instance runs once.
        mShareButton = (Button)findViewById(R.id.btnShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSharingExistingGroup())
                    new EditPermissions().execute();
                else new AddGroupAction().execute();
            }
        });

        // The group name, the Active Directory field and the members field all re-run
        // enableAddButtonIfShould after each edit, so the share button and the editable fields
        // follow the typed text.
        final EditText gn = (EditText) findViewById(R.id.group_name);
        gn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableAddButtonIfShould();
            }
        });

        gn.requestFocus();

        // Spinner entries are added conditionally, so positions differ between setups. For
        // example, in share mode with PERMISSION_ADD_SINGLE_USER, email domains allowed and no
        // Active Directory, the list is users, existing group, new group, email domain at
        // positions 0 to 3. onItemSelected therefore identifies entries by their drawable id
        // rather than by position.
        dropDownArray = new ArrayList<>();



        boolean addSingleUserSupport = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER) != null;
        if (addSingleUserSupport) {
            dropDownArray.add(new SpinnerWithImagesAdapter.ImageAndText(getString(R.string.add_permitted_group_type_users),
                    R.drawable.wd_ic_person_black_24dp));
        }

        if(mIsShareMode){
            dropDownArray.add(new SpinnerWithImagesAdapter.ImageAndText(getString(R.string.existing_group),
                    R.drawable.wd_ic_group_black_24dp));
            dropDownArray.add(new SpinnerWithImagesAdapter.ImageAndText(getString(R.string.new_group),
                    R.drawable.wd_ic_group_add_black_24dp));
        }else{
        dropDownArray.add(new SpinnerWithImagesAdapter.ImageAndText(getString(R.string.add_permitted_group_type_valnoro),
                R.drawable.wd_ic_group_black_24dp));
        }
        // The email-domain entry appears only for workspaces that are neither CMIS nor iManage and
        // whose policy allows sharing with email domains. A null policy value counts as allowed,
        // so the policy test reduces to null or true.
        if ((!ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId))) &&
                (!IManageUtil.isImanage(String.valueOf(mWorkspaceId))) &&
                (mUserData.getOrganizationPolicyJson().getAllowShareEmailDomains() == null ||
                        (mUserData.getOrganizationPolicyJson().getAllowShareEmailDomains() != null &&
                                mUserData.getOrganizationPolicyJson().getAllowShareEmailDomains()))) {
            dropDownArray.add(new SpinnerWithImagesAdapter.ImageAndText(getString(R.string.add_permitted_group_type_email),
                    R.drawable.wd_ic_at_black_24dp));
        }

        if (bActiveDirectorySupported) {
            dropDownArray.add(new SpinnerWithImagesAdapter.ImageAndText(getString(R.string.add_permitted_group_type_active_directory),
                    R.drawable.active_directory_24));

            // The Active Directory field gets the filtering adapter only when Active Directory is
            // supported. Its suggestions then come from getActiveDirectoryNames as the user types.
            AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line);
            mAutoCompleteTextView.setAdapter(autoCompleteAdapter);
        }


        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableAddButtonIfShould();
            }
        });

        // cl holds the entries' texts in the same order as dropDownArray, giving the adapter two
        // parallel lists.
        final Spinner gs = (Spinner) findViewById(R.id.group_type_spinner);
        final ArrayList<String> cl = new ArrayList<>();
        for (SpinnerWithImagesAdapter.ImageAndText singleItem : dropDownArray) {
            cl.add(singleItem.getText());
        }
        SpinnerWithImagesAdapter adapter =
                new SpinnerWithImagesAdapter(this, R.layout.group_type_dropdown_row, dropDownArray, cl);
        gs.setAdapter(adapter);





        final RadioGroup group = (RadioGroup)findViewById(R.id.group_type_radio_group);

        gs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Maps the chosen entry to a type id. Every case except share-mode Active Directory
            // first runs resetScreenElements, which clears typed members, managers, message,
            // description and group name and reloads the default permissions. In share mode the
            // Active Directory case only lays the screen out again. Both group drawables map to
            // radio_valnoro_group and differ only in which existing_or_new_group button they
            // check. After the switch the hidden RadioGroup is checked with the new id; its
            // listener reads selectedRadioId, not its checkedId argument.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (dropDownArray.get(position).getImageResId()) {
                    case R.drawable.wd_ic_person_black_24dp:
                        selectedRadioId = R.id.radio_user;
                        resetScreenElements();
                        break;
                    case R.drawable.wd_ic_group_black_24dp:
                        selectedRadioId = R.id.radio_valnoro_group;
                        resetScreenElements();
                        // In share mode this check reaches the listener initShareWorkspace
                        // attached, which updates mSelectedExistingOrNewRadioId and lays the
                        // screen out again. Outside share mode no listener is attached to that
                        // group, and setGroupLayoutAppearance keeps it hidden.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((RadioGroup) findViewById(R.id.existing_or_new_group))
                                        .check(R.id.radio_existing_group);
                            }
                        }, 1);
                        break;
                    case R.drawable.wd_ic_group_add_black_24dp:
                        selectedRadioId = R.id.radio_valnoro_group;
                        resetScreenElements();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((RadioGroup) findViewById(R.id.existing_or_new_group)).check(R.id.radio_new_group);
                            }
                        }, 1);

                        break;
                    case R.drawable.wd_ic_at_black_24dp:
                        selectedRadioId = R.id.radio_email_domain;
                        resetScreenElements();
                        break;
                    case R.drawable.active_directory_24:
                        selectedRadioId = R.id.radio_active_diroctery;
                        if (mIsShareMode)
                            setGroupLayoutAppearance();
                        else resetScreenElements();
                        break;
                }
                // RadioGroup.check fires the listener only when the checked id changes. Picking
                // "existing group" and then "new group" maps both to radio_valnoro_group and does
                // not re-run the layout listener, which is why those cases post their own check on
                // existing_or_new_group.
                group.check(selectedRadioId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Members field of the main email fragment. Its edits trigger the same check as the other
        // inputs.
        final LinearLayout addMembersLayout = (LinearLayout) findViewById(R.id.add_members_layout);
        final LinearLayout groupNameLayout = (LinearLayout) findViewById(R.id.group_name_layout);
        final EnterEmailFragment fragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        fragment.getMultiAutoCompleteTextView().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableAddButtonIfShould();
            }
        });
        // Default type before the listener is attached. Share mode and single-user mode switch it
        // to radio_user below.
        selectedRadioId = R.id.radio_valnoro_group;
        final boolean finalSupportPermissionToAllSubItems = supportPermissionToAllSubItems;
        // Lays out the screen for selectedRadioId. It first restores neutral labels and lets the
        // members field accept more than users; then each type adjusts labels, the apply-to row
        // and the managers row. Afterwards it resets the details fragment with the Active
        // Directory flag and applies setGroupLayoutAppearance. It shows members only for users and
        // groups, swaps the Active Directory field with the name field, moves focus, and disables
        // the share button until the next check.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                TextView groupNameLabel = (TextView) findViewById(R.id.group_name_Label);
                EditText groupNameEditText = (EditText) findViewById(R.id.group_name);
                groupNameEditText.setHint("");
                TextView addMembersLabel = (TextView) findViewById(R.id.tvNewWorkspaceAddAdminLabel);
                addMembersLabel.setText(R.string.add_permitted_group_add_members);
                fragment.setUsersOnly(false);
                switch (selectedRadioId) {
                    case R.id.radio_user:
                        addMembersLabel.setText(R.string.add_permitted_group_add_email_addresses);
                        fragment.setUsersOnly(true);
                        permitLayout.setVisibility(View.GONE);
                        groupManagersLayout.setVisibility(View.GONE);
                        break;

                    case R.id.radio_valnoro_group:
                        groupNameLabel.setText(R.string.add_permitted_group_group_name);
                        // The apply-to row comes back only with the sub-items flag and a folder or
                        // workspace target; documents never show it.
                        if (finalSupportPermissionToAllSubItems && ((mFod != null && mFod.isFolder()) || (mFod == null && mWorkspaceId != null)))
                            permitLayout.setVisibility(View.VISIBLE);
                        if (mSupportGroupManagers)
                            groupManagersLayout.setVisibility(View.VISIBLE);
                        ((RadioButton) findViewById(R.id.radio_existing_group)).setChecked(true);
                        break;

                    case R.id.radio_email_domain:
                        groupNameLabel.setText(R.string.add_permitted_group_domain_name);
                        groupNameEditText.setHint(R.string.add_permitted_group_domain_name_hint);
                        permitLayout.setVisibility(View.GONE);
                        groupManagersLayout.setVisibility(View.GONE);
                        break;
                    case R.id.radio_active_diroctery:
                        groupNameLabel.setText(R.string.add_permitted_group_active_directory_name);
                        mAutoCompleteTextView.setHint(R.string.add_permitted_group_active_directory_name_hint);
                        permitLayout.setVisibility(View.GONE);
                        groupManagersLayout.setVisibility(View.GONE);

                        break;
                }

                // The name row is hidden only for users. For Active Directory the row stays
                // visible, but the plain name field inside it is swapped for the autocomplete
                // field below.
                groupNameLayout.setVisibility(selectedRadioId != R.id.radio_user ? View.VISIBLE : View.GONE);
                ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment)).ResetSelections(selectedRadioId == R.id.radio_active_diroctery);
                setGroupLayoutAppearance();
                addMembersLayout.setVisibility(selectedRadioId == R.id.radio_valnoro_group ||
                        selectedRadioId == R.id.radio_user ? View.VISIBLE : View.GONE);

                mAutoCompleteTextView.setVisibility(selectedRadioId == R.id.radio_active_diroctery? View.VISIBLE : View.GONE);
                gn.setVisibility(selectedRadioId != R.id.radio_active_diroctery? View.VISIBLE : View.GONE);

                if (selectedRadioId != R.id.radio_active_diroctery) {
                    gn.requestFocus();
                } else {
                    mAutoCompleteTextView.requestFocus();
                }

                // Any type change leaves the share button disabled until a watcher or fragment
                // callback runs enableAddButtonIfShould again.
                mShareButton.setEnabled(false);
            }
        });


        // Share mode starts on the users type with the RadioGroup hidden. The title names a
        // folder, a document or a workspace depending on mFod. The message block is shown, and the
        // notify switch and separator are shown when SHARED_WITHOUT_NOTIFY exists.
        if(mIsShareMode){
            selectedRadioId = R.id.radio_user;
            group.check(R.id.radio_user);
            gs.setSelection(0);
            group.setVisibility(View.GONE);
            setTitle(mFod!= null? (mFod.isFolder())? R.string.share_menu_share_folder : R.string.share_document_menu_title : R.string.share_workspace_menu_title);
            TextView tvMessageLabel = (TextView) findViewById(R.id.tvNewWorkspaceAddAdminLabel);
            tvMessageLabel.setText(R.string.share_workspace_add_members);
            findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.notifyRecipients_layout).setVisibility(mShowNotifyUserSwitch ? View.VISIBLE : View.GONE);
            findViewById(R.id.notifyRecipients_separator).setVisibility(mShowNotifyUserSwitch ? View.VISIBLE : View.GONE);
            ((Button)findViewById(R.id.btnShare)).setText(R.string.share_workspace_button_share);

            if( mFod == null)
                ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), iconPH, mAccount, this);
        }

        // For a full-access document the all-YES permission set is installed before any defaults
        // load. isFullAccess then keeps later fragment reads from replacing it.
        if(isFullAccess())
            setAdminPermission();

        // Share mode loads the permitted groups and defaults through initShareWorkspace. All other
        // modes only need the workspace default permissions.
        if (mIsShareMode)
            initShareWorkspace();
        else
            new GetDefaultPermissionsTask().execute();

        // Single-user sharing on a server without IMPROVE_SHARE gets a users-only screen. It has
        // the workspace icon area, the message block and the notify switch, but none of the
        // share-mode extras.
        if(mShareWorkspaceSingleUser && !mIsShareMode){
            iconPH.setVisibility(View.VISIBLE);
            fileIcon.setVisibility(View.GONE);
            selectedRadioId = R.id.radio_user;
            gs.setSelection(0);
            group.setVisibility(View.GONE);
            findViewById(R.id.message_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.notifyRecipients_layout).setVisibility(mShowNotifyUserSwitch ? View.VISIBLE : View.GONE);
            findViewById(R.id.notifyRecipients_separator).setVisibility(mShowNotifyUserSwitch ? View.VISIBLE : View.GONE);
            groupNameLayout.setVisibility(View.GONE);
        }

        // Final layout pass, so every optional row reflects the mode flags settled above.
        setGroupLayoutAppearance();
    }

    protected boolean dataFilledOut() {
        final EnterEmailFragment fragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        List<List<String>> addresses = null;
        if (fragment != null && fragment.isInLayout()) {
            addresses = fragment.getAddresses();
        }
        return (addresses != null &&
                (addresses.get(0).size() > 0 || addresses.get(1).size() > 0 || addresses.get(2).size() > 0));
    }

    /**
     * Hides the soft keyboard for the given window token with no flags. It logs whether the input
     * method reported the keyboard closed, as Y or N.
     */
    protected void hideKeyboard(IBinder windowToken, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        boolean ifkeyBoardClosedWithSuccess = imm.hideSoftInputFromWindow(windowToken, 0);
        String log = "closed keyboard with success " + ((ifkeyBoardClosedWithSuccess) ? "Y" : "N");
        WDLog.getLog().debug(this.getClass(), log);
    }

    /**
     * Called when an email fragment's suggestion data has loaded. It sets that fragment's
     * mListDataLoaded flag before notifying under mAdapterDataLoadedWait. A waiter in
     * performActionAfterPermissionGranted therefore either sees the flag and skips waiting, or is
     * woken here. The activity-level flag is then set, and the loaded items go to the users help
     * popup when both the popup and the adapter exist.
     */
    @Override
    public void adapterDataLoaded(int fragmentId) {
        EnterEmailFragment fragment =
                (EnterEmailFragment) getSupportFragmentManager().findFragmentById(fragmentId);
        if (fragment != null && fragment.isInLayout()) {
            fragment.mListDataLoaded = true;
            synchronized (mAdapterDataLoadedWait) {
                mAdapterDataLoadedWait.notify();
            }
        }
        mListDataLoaded = true;
        if ((mListPopup != null) && (mToAutoCompleteAdapter != null)) {
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(), mToAutoCompleteAdapter.getExpandableItems(), mToAutoCompleteAdapter.getGroupTitles());
        }
    }

    /**
     * Up navigation ends with RESULT_CANCELED. Back, below, finishes without setting a result, so
     * it keeps whatever result a task set last.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * After a chip is added, refreshes the permission set unless full access applies, but reuses
     * the last known mRole. Nothing happens until both are known. Then share mode runs the full
     * check in enableAddButtonIfShould, while other modes enable the share button directly.
     */
    @Override
    public void chipAdded() {
        GroupPermissionsDetailsFragment fragment =
                ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
        if (fragment != null && fragment.isInLayout()){
            if (!isFullAccess())
                mPermissionSet = fragment.getPermissionSet();
        }
        if ((mPermissionSet != null) && (mRole != null))
            if(mIsShareMode) {


                  enableAddButtonIfShould();

            }
            else
                mShareButton.setEnabled(true);
    }


    /**
     * For an existing group the full check runs, since members are required there. Otherwise the
     * button is only disabled once no address of any kind remains; it is never enabled here.
     */
    @Override
    public void chipRemoved() {
        if(isSharingExistingGroup()){
            enableAddButtonIfShould();
        }
        else  if(!dataFilledOut()){
            mShareButton.setEnabled(false);
        }

    }


    /**
     * A corrupted chip state disables sharing until another check enables it again.
     */
    @Override
    public void chipsCorrupted() {
        mShareButton.setEnabled(false);
    }


    /**
     * Gives the email fragment the popup it handed over earlier, or null before setListPopUp.
     */
    @Override
    public HelpAddUserDialog getListPopUp() {
        return mListPopup;
    }

    /**
     * Stores the users help popup from the email fragment and hides its content while the members
     * field is disabled, as in domain mode after enableEditFields turned it off. When the fragment
     * or its field is missing, the popup stays visible.
     */
    @Override
    public void setListPopUp(HelpAddUserDialog popup) {
        mListPopup = popup;
        EnterEmailFragment fragment =
                (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        boolean bEnabledyBridge = true;
        if (fragment != null){
            MultiAutoCompleteTextView textView = fragment.getMultiAutoCompleteTextView();
            if (textView != null)
                bEnabledyBridge = textView.isEnabled();
        }
        mListPopup.getContentView().setVisibility(bEnabledyBridge ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the current chip emails of the email fragment with the given id. The id is expected
     * to name an EnterEmailFragment.
     */
    @Override
    public List<String> getCurrentEmailList(int fragmentId) {
        EnterEmailFragment fragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(fragmentId);
        List<String> emailList = fragment.getCurrentEmails();

        return emailList;
    }

    /**
     * Edits in the permission details, such as role or expiry, re-run the share-button check.
     */
    @Override
    public void OnDetaildChanged() {
            enableAddButtonIfShould();
    }

    /**
     * Recomputes whether the entry fields are editable and whether the share button is enabled. It
     * refreshes mPermissionSet and mRole from the details fragment. It derives dataIsValid from
     * the type: addresses for users, isValidGroupName for the rest. It derives enable_share for
     * the edit fields. Finally it allows sharing based on role, expiry and permission data, plus
     * either dataIsValid or, for an existing group, a known group with members.
     */
    private void enableAddButtonIfShould(){
        boolean userRadioChecked = (selectedRadioId == R.id.radio_user);
        EditText gn = (EditText) findViewById(R.id.group_name);
        // Returns early only when the name field is absent outside user mode; user mode checks the
        // email fragment alone.
        if (gn == null && !userRadioChecked)
            return;
        GroupPermissionsDetailsFragment fragment =
                ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
        if (fragment != null && fragment.isInLayout()){
            if (!isFullAccess())
                mPermissionSet = fragment.getPermissionSet();
            mRole = fragment.getRole();
        }




        boolean dataIsValid = false;
        if (userRadioChecked) {
            dataIsValid = dataFilledOut();

        } else {
            EditText groupNameEditText = (EditText) findViewById(R.id.group_name);
        // For Active Directory the autocomplete text is checked. As a side effect this stores the
        // matching group GUID in mCurrActiveDirectoryAddresse.
        if (selectedRadioId == R.id.radio_active_diroctery)
                dataIsValid = isValidGroupName(mAutoCompleteTextView.getText().toString());
            else
        dataIsValid = isValidGroupName(groupNameEditText.getText().toString());
        }

        // enable_share decides only whether members, managers, message and description are
        // editable. For users it is always true, except that share mode first requires addresses.
        // For groups it is true once a name is typed, or for an existing group once the
        // existing-group field has text. For domain and Active Directory it is never true, since
        // those carry no members.
        boolean enable_share = (userRadioChecked || (selectedRadioId == R.id.radio_valnoro_group));
        if(userRadioChecked){
            if(mIsShareMode){
                enable_share = dataIsValid;
            }
        }else if (selectedRadioId == R.id.radio_valnoro_group) {
            EditText groupNameEditText = (EditText) findViewById(R.id.group_name);
            if (mSelectedExistingOrNewRadioId == R.id.radio_new_group || !mIsShareMode)
                enable_share = !groupNameEditText.getText().toString().isEmpty();
            else {
                mAutoCompleteGroupsTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
                enable_share = !mAutoCompleteGroupsTextView.getText().toString().isEmpty();
            }

        }else enable_share = false;

        enableEditFields(enable_share);
        // The share button stays off without a role, without a role selected in the fragment, or
        // with an expiration date already past; a date of yesterday fails before(new Date()).
        // Otherwise the permission part is met by a permission set, by mRole matching the admin
        // role's UUID, or by an STM file. The rest is met by dataIsValid, or for an existing group
        // by isOnExistingGroupWithMembers.
        if (mRole == null || !fragment.isRoleSelected() ||
                (mPermissionSet != null && mPermissionSet.getExpirationDate() != null &&
                        mPermissionSet.getExpirationDate().before(new Date()))) {
            mShareButton.setEnabled(false);
        } else
            if(isSharingExistingGroup()){
                boolean onExistingGroupWithMembars = isOnExistingGroupWithMembers();
                mShareButton.setEnabled((mPermissionSet != null || ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(mRole.getUuid()) == 0 || mIsStmFile) &&
                        onExistingGroupWithMembars);
            } else {
                mShareButton.setEnabled((mPermissionSet != null || ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(mRole.getUuid()) == 0 || mIsStmFile) &&
                        dataIsValid);
            }
    }

    private boolean isValidGroupName(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        boolean validDomain = true;
        if (selectedRadioId == R.id.radio_email_domain){
            String input = s;
            if(input.indexOf('@') == -1)
                input = "jojo@" + input;
            validDomain = EmailChipTextWatcher.isValidEmail(input);
        }

        boolean validActiveDirectory = true;
        if (selectedRadioId == R.id.radio_active_diroctery) {
            if (mValidityData != null) {
                int i = 0;
                for (i = 0; i < mValidityData.size(); i++) {
                    if (mValidityData.get(i).compareTo(s) == 0) {
                        mCurrActiveDirectoryAddresse = mActiveDirectoryAddresses.get(i);
                        return true;
                    }
                }
            }
            validActiveDirectory = false;
        }

        return validDomain && validActiveDirectory;
    }

    /**
     * Runs once the contacts permission is granted, for the EnterEmailFragment whose id came with
     * the request; other ids and fragment types are ignored. initLoader starts on the UI thread.
     * The background step waits for adapterDataLoaded and then reports whether the fragment has
     * current emails. A true result triggers the fragment's doClick. An interrupt gives false and
     * no click, while a timeout still goes on to check the emails.
     */
    @Override
    protected void performActionAfterPermissionGranted(int requestCode, final Integer fragmentId) {
        if (fragmentId == null)
            return;

        Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentId);

        if (!(fragment instanceof EnterEmailFragment))
            return;

        final EnterEmailFragment enterEmailFragment = (EnterEmailFragment)fragment;

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                enterEmailFragment.initLoader();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    synchronized (mAdapterDataLoadedWait) {
                        // Waits at most 10000 ms, that is 10 s, for adapterDataLoaded to notify,
                        // unless the data has already loaded.
                        if (!enterEmailFragment.mListDataLoaded) {
                            mAdapterDataLoadedWait.wait(10000);
                        }
                    }
                } catch (InterruptedException e) {
                    return false;
                }
                return enterEmailFragment.getCurrentEmails().size() > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (PermittedAddGroupActivity.this == null)
                    return;

                if (result)
                    enterEmailFragment.doClick();
            }
        };

        // Runs on the thread pool, so a wait of up to 10 s does not hold up tasks started with
        // execute(), which share one serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Requests READ_CONTACTS with request code 0 through the base class and passes fragmentId
     * along. performActionAfterPermissionGranted acts only when that id names an
     * EnterEmailFragment.
     */
    public void requestReadPermissionAndPerformAction(int fragmentId) {
        checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS,
                0, fragmentId);
    }

    /**
     * Decides once whether the target is a document whose PDF conversion is not supported; that is
     * the case treated as full access here. Folders and workspaces are never full access. A null
     * status is derived from the PDF download size: null or 0 gives NOT_SUPPORTED, anything else
     * gives SUPPORTED. For example, a document with null status and size 0 is full access, one
     * with size 2048 is not, and an explicit "not_supported" matches regardless of case.
     */
    private boolean isFullAccess() {
        if (mIsFullAccess != null)
            return mIsFullAccess;
        mIsFullAccess = false;
        String PdfConversionStatus = null;
        Long downloadSize = 0l;
        if (mFod != null && !mFod.isFolder()) {
            PdfConversionStatus = mFod.getPdfConversionStatus();
            downloadSize = mFod.getDownloadPdfSize();
        }
        if (PdfConversionStatus == null){
            if (downloadSize == null || downloadSize == 0)
                PdfConversionStatus = "NOT_SUPPORTED";
            else PdfConversionStatus = "SUPPORTED";
        }
        if (mFod != null && !mFod.isFolder() &&
                ("NOT_SUPPORTED".compareToIgnoreCase(PdfConversionStatus) == 0))
            mIsFullAccess = true;
        return mIsFullAccess;
    }

    /**
     * Fills a new permission set with YES for all eight flags: copy, controlled download, original
     * download, edit, print, programmatic access, spotlight and watermark. Expiration is left
     * unset. getPermissions then turns each flag into true.
     */
    private void setAdminPermission(){
        mPermissionSet = new PermissionSetJson();
        mPermissionSet.setCopy(YesNoDefault.YES);
        mPermissionSet.setDownloadControlled(YesNoDefault.YES);
        mPermissionSet.setDownloadOriginal(YesNoDefault.YES);
        mPermissionSet.setEdit(YesNoDefault.YES);
        mPermissionSet.setPrint(YesNoDefault.YES);
        mPermissionSet.setProgrammaticAccess(YesNoDefault.YES);
        mPermissionSet.setSpotlight(YesNoDefault.YES);
        mPermissionSet.setWatermark(YesNoDefault.YES);
    }

    /**
     * Share-mode wiring, called once from onCreate after the RadioGroup listener exists. It sets
     * up the existing/new group choice, the edit-permissions switch, the existing-group field with
     * its character filter, the help popup, the suggestion adapter and the advanced-settings
     * button. It ends by creating the group collections, starting GetPermitionsGroupsTask and
     * applying the default permissions.
     */
    private void initShareWorkspace() {

        // Existing group is the starting choice, so isSharingExistingGroup holds as soon as the
        // group type is selected.
        mSelectedExistingOrNewRadioId = R.id.radio_existing_group;
        ((RadioGroup) findViewById(R.id.existing_or_new_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching between existing and new group lays the screen out again and makes
                // permissions read-only. It also empties the existing-group field, whose watcher
                // then reloads permissions for an empty selection.
                mSelectedExistingOrNewRadioId = checkedId;
                setGroupLayoutAppearance();

                setFragmentReadOnly(true);
                mAutoCompleteGroupsTextView.setText("");
            }
        });

        SwitchCompat editPermissionsSwitch = (SwitchCompat) findViewById(R.id.edit_permissions_switch);
        // The switch flips read-only from mbPermissionsReadOnly rather than from isChecked.
        // Turning editing off restores the defaults and discards edits made in the fragment.
        // onResume attaches the same listener again.
        editPermissionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFragmentReadOnly(!mbPermissionsReadOnly);
                if (mbPermissionsReadOnly)
                    setDefaultPermissions();
            }
        });





        mAutoCompleteGroupsTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);


        // Drops an insertion when the inserted text as a whole appears in the blocked string: a
        // typed '#', '!' or space is removed, while "ab" is kept. A deletion has an empty source,
        // which also matches; returning "" for it leaves the deletion unchanged. Returning null
        // accepts the input as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source != null && "~#^|$%&*! \t".contains(("" + source))) {
                    return "";
                }
                return null;
            }
        };

        mAutoCompleteGroupsTextView.setFilters(new InputFilter[]{filter});

        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_list_item_1);
        mHelpAddGroupButton = (ImageButton) findViewById(R.id.imgbtnHelpAddUser);
        // Opens the permitted-groups popup below the field once it has loaded. Before that, the
        // press is recorded and the progress bar shown, and GetPermitionsGroupsTask opens the
        // popup when it finishes.
        mHelpAddGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayMetrics metrics = new DisplayMetrics();
                    if (mGroupListPopup != null) {
                        try {
                            ValnoroUtils.showListPopupAsDropDown(mHelpAddGroupButton, mGroupListPopup, mAutoCompleteGroupsTextView, (int) (5 * metrics.density));

                        } catch (Exception ex) {
                            WDLog.getLog().printStackTrace(ex);
                        }
                    } else {
                        mExistingGroupsPlusWasPressed = true;
                        mAutoProgress.setVisibility(View.VISIBLE);
                    }

            }
        });

        mAutoCompleteGroupsTextView.setAdapter(autoCompleteAdapter);


        mAutoCompleteGroupsTextView.addTextChangedListener(new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            enableAddButtonIfShould();
        }

        // On each edit any open group popup is dismissed on a later message-loop turn, not inside
        // the text change itself. Permissions always end read-only.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mGroupListPopup != null && mGroupListPopup.isShowing()) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mGroupListPopup.dismiss();
                    }
                });
            }

            final GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment)
                    getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);

            // In existing-group mode the details fragment and the edit label appear only when the
            // text exactly equals a permitted group's name; "Sales" matches a group named Sales,
            // "sales" does not.
            if(isSharingExistingGroup()) {
                boolean groupExist = false;
                String groupName = mAutoCompleteGroupsTextView.getText().toString();
                if (!groupName.isEmpty() && mPermitedEntitiesToDisplayList != null && mPermitedEntitiesToDisplayList.size() > 0){
                    for(AggregatedPermissionDetailsResponseJson permittedEntity : mPermitedEntitiesToDisplayList){
                        if (permittedEntity.getPermittedEntityInRoom().getEntityName().equals(groupName)){
                            groupExist = true;
                            break;
                        }
                    }

                }
                fragment.getView().setVisibility(groupExist ? View.VISIBLE : View.GONE);
                findViewById(R.id.edit_permissions_lbl_layout).setVisibility(groupExist ? View.VISIBLE : View.GONE);


            }
            // A name equal to Administrators, in any case, forces full access. For an existing
            // group it also shows the admin settings read-only, without comment and, for a file,
            // without the role. Any other name reloads the defaults for the current selection.
            if (isAdminitratorsGroup()) {
                fragment.setFullAccessOnly();
                if (isSharingExistingGroup()) {
                    if(mFod instanceof WDFile)
                        fragment.showRole(false);
                    fragment.setCommentOnly(false);
                    fragment.setReadOnly(true);
                    fragment.showAdminParams();
                }
            } else {
                setDefaultPermissions();
            }

            setFragmentReadOnly(true);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    });

        // Opens ShareWorkspaceAdvancedSettingsActivity with the target, the managers text and the
        // apply-to choice. The reply returns through onActivityResult, which fills both in again.
        findViewById(R.id.share_new_group_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(PermittedAddGroupActivity.this, ShareWorkspaceAdvancedSettingsActivity.class);
                intent.putExtra("workspace",mWorkspaceId);
                intent.putExtra("title", mName);
                if (mFod != null && !mFod.isFolder())
                    intent.putExtra("documentId", mFod.getName());
                intent.putExtra("file_icon",mFileIcon);
                intent.putExtra("document_details", mFod);

                EnterEmailFragment fragment =
                        (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
                String mGroupManagers = fragment.getMultiAutoCompleteTextView().getText().toString();
                intent.putExtra("only_group_manager",mGroupManagers);

                RadioButton applyPermissionsToAllSubitemsRadio = (RadioButton)findViewById(R.id.radio_apply_permissions_to_all_subitems);
                intent.putExtra(ShareWorkspaceAdvancedSettingsActivity.APPLY_TO_ALL, applyPermissionsToAllSubitemsRadio.isChecked());

                startActivityForResult(intent,0);
            }
        });

        // The collections are created before the task starts. Its onPostExecute fills
        // mPermitionGroups and mPermitedEntitiesToDisplayList, which the text watcher and
        // setDefaultPermissions read.
        mPermitionGroups = new ArrayList<String>();
        mCountPerEntity = new HashMap<>();
        new GetPermitionsGroupsTask().execute();

        findViewById(R.id.edit_permissions_lbl_layout).setVisibility(View.VISIBLE);
        setDefaultPermissions();


    }

    /**
     * Sets visibility, labels and hints for the current type. In share mode nearly every row
     * follows from selectedRadioId and mSelectedExistingOrNewRadioId. Share mode also resets
     * permissions to read-only defaults, disables the entry fields and, for an existing group,
     * empties the group field. Outside share mode it hides the share-only rows and pins the choice
     * to new group. The notify row and separator are set last in both modes.
     */
    private void setGroupLayoutAppearance(){
        EnterEmailFragment fragment =
                (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        EnterEmailFragment groupManagersFragment =
                (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
        fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));
        groupManagersFragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));
        EditText lbl = (EditText) findViewById(R.id.group_name);
        if(mIsShareMode){
            findViewById(R.id.workspace_share_option_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.apply_permissions_to_radio_group).setVisibility(View.GONE);
            findViewById(R.id.add_managers_layout).setVisibility(View.GONE);
            findViewById(R.id.apply_permissions_to_layout).setVisibility(View.GONE);
            // In share mode, existing group shows the existing-group row and its note, and new
            // group shows the description and advanced-settings rows. Both hide the apply-to and
            // managers rows; a new group reaches those settings only through advanced settings.
            findViewById(R.id.existing_group_name_layout).setVisibility(isSharingExistingGroup() ? View.VISIBLE : View.GONE);
            findViewById(R.id.existing_or_new_group_layout).setVisibility(View.GONE);
            findViewById(R.id.new_group_description_layout).setVisibility(
                    (selectedRadioId == R.id.radio_valnoro_group) &&
                            (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ? View.VISIBLE : View.GONE);
            findViewById(R.id.share_new_group_settings).setVisibility(
                    (selectedRadioId == R.id.radio_valnoro_group) &&
                            (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ? View.VISIBLE : View.GONE);
            TextView tvGroupManagersAddMembersLabel = (TextView) findViewById(R.id.tvNewWorkspaceAddAdminLabel);
            tvGroupManagersAddMembersLabel.setText((selectedRadioId == R.id.radio_valnoro_group) &&
                    (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ?
                    R.string.new_shared_group_members :
                    isSharingExistingGroup() ? R.string.share_workspace_existing_group_add_members : R.string.share_workspace_add_members);
            lbl.setHint(selectedRadioId == R.id.radio_valnoro_group &&
                    (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ?
                    getString(R.string.existing_group_name_hint) :
                        "");
            findViewById(R.id.group_name_layout).setVisibility((selectedRadioId != R.id.radio_user) &&
                    ((selectedRadioId != R.id.radio_valnoro_group) || (mSelectedExistingOrNewRadioId == R.id.radio_new_group)) ? View.VISIBLE : View.GONE);

            // Resulting name row and hint: users and existing group hide the row, new group shows
            // it with the group-name hint, domain with the domain hint, and Active Directory with
            // no hint.
            lbl.setHint(selectedRadioId == R.id.radio_valnoro_group &&
                    (mSelectedExistingOrNewRadioId == R.id.radio_new_group) ?
                    getString(R.string.existing_group_name_hint) :
                    selectedRadioId == R.id.radio_email_domain ?
                            getString(R.string.add_permitted_group_domain_name_hint)
                            : "");
            findViewById(R.id.group_name_layout).setVisibility((selectedRadioId != R.id.radio_user) &&
                    ((selectedRadioId != R.id.radio_valnoro_group) || (mSelectedExistingOrNewRadioId == R.id.radio_new_group)) ? View.VISIBLE : View.GONE);
            // The message block is hidden for domain and Active Directory, and also for an
            // existing group when there is no notify switch.
            findViewById(R.id.message_layout).setVisibility(
                    (selectedRadioId == R.id.radio_email_domain || selectedRadioId == R.id.radio_active_diroctery) ? View.GONE : View.VISIBLE);

            if(!mShowNotifyUserSwitch && isSharingExistingGroup()){
                findViewById(R.id.message_layout).setVisibility(View.GONE);
            }
            findViewById(R.id.share_domain_note_Label).setVisibility(
                    (selectedRadioId == R.id.radio_email_domain ) ? View.VISIBLE : View.GONE);
            findViewById(R.id.share_active_directory_note_Label).setVisibility(
                    (selectedRadioId == R.id.radio_active_diroctery ) ? View.VISIBLE : View.GONE);
            setDefaultPermissions();
            setFragmentReadOnly(true);
            ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment)).getView().setVisibility(isSharingExistingGroup() ?
                 View.GONE : View.VISIBLE);
            findViewById(R.id.edit_permissions_lbl_layout).setVisibility(isSharingExistingGroup() ?
                    View.GONE : View.VISIBLE);

            findViewById(R.id.usersAddedToExistingGroupNote).setVisibility(isSharingExistingGroup() ?
                    View.VISIBLE : View.GONE);
            // Edit fields start disabled; the next enableAddButtonIfShould enables them once the
            // type's required text is present.
            enableEditFields(false);
            if((selectedRadioId == R.id.radio_valnoro_group) && !isSharingExistingGroup()){
                fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.
                        add_permitted_group_add_members_only_email));
            }
            // Clearing the existing-group field fires its watcher, which reloads permissions for
            // the empty selection.
            if(isSharingExistingGroup()){
                ((AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2)).setText("");
            }
        }
        else{
            lbl.setHint(selectedRadioId == R.id.radio_valnoro_group ?
                    getString(R.string.existing_group_name_hint) :
                    selectedRadioId == R.id.radio_email_domain ?
                            getString(R.string.add_permitted_group_domain_name_hint)
                            : "");
            findViewById(R.id.existing_group_name_layout).setVisibility(View.GONE);
            findViewById(R.id.existing_or_new_group_layout).setVisibility(View.GONE);
            findViewById(R.id.new_group_description_layout).setVisibility(View.GONE);
            findViewById(R.id.share_new_group_settings).setVisibility(View.GONE);
            findViewById(R.id.workspace_share_option_layout).setVisibility(View.GONE);
            setDefaultPermissions();
            // Outside share mode every group is new, so enableAddButtonIfShould checks the
            // group-name field.
            mSelectedExistingOrNewRadioId = R.id.radio_new_group;
        }
        // The notify row appears only when SHARED_WITHOUT_NOTIFY exists and the type can carry a
        // message, which excludes domain and Active Directory.
        findViewById(R.id.notifyRecipients_layout).setVisibility(
                mShowNotifyUserSwitch &&
                        selectedRadioId != R.id.radio_email_domain &&
                        selectedRadioId != R.id.radio_active_diroctery
                        ? View.VISIBLE
                        : View.GONE);

        findViewById(R.id.notifyRecipients_separator).setVisibility(
                mShowNotifyUserSwitch &&
                        selectedRadioId != R.id.radio_email_domain &&
                        selectedRadioId != R.id.radio_active_diroctery
                        ? View.VISIBLE
                        : View.GONE);
    }

    /**
     * CMIS test on the workspace id as a string, used by GetPermitionsGroupsTask and
     * EditPermissions to choose paths and expiry handling.
     */
    private boolean isOnCmis() {
        final String workspaceId = String.valueOf(mWorkspaceId);
        return ValnoroSdkCmis.isWorkspaceCmis(workspaceId);
    }

    /**
     * Handles the advanced-settings reply. Only a non-null Intent is checked, not the request or
     * result code. Its "only_group_manager" text refills the managers field, and its APPLY_TO_ALL
     * flag checks one of the two apply-to radios. A missing APPLY_TO_ALL value would fail when
     * unboxed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null) {
            EnterEmailFragment fragment =
                    (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
            String mGroupManagers = ((String) data.getExtras().get("only_group_manager"));
            ShareWorkspaceAdvancedSettingsActivity.fillMultiAutoComplete(fragment.getMultiAutoCompleteTextView(), mGroupManagers);
            boolean apply_permissions_to_all_subitems = (Boolean) data.getExtras().get(ShareWorkspaceAdvancedSettingsActivity.APPLY_TO_ALL);
            if (apply_permissions_to_all_subitems) {
                RadioButton applyPermissionsToAllSubitemsRadio = (RadioButton) findViewById(R.id.radio_apply_permissions_to_all_subitems);
                applyPermissionsToAllSubitemsRadio.setChecked(true);
            } else {
                RadioButton applyPermissionsToInheritOnlySubitemsRadio = (RadioButton) findViewById(R.id.radio_apply_permissions_to_inherit_only_subitems);
                applyPermissionsToInheritOnlySubitemsRadio.setChecked(true);
            }
        }
    }

    /**
     * Applies read-only to the details fragment, updates the switch and records the state.
     * setChecked fires the switch listener when the state changes, and mbPermissionsReadOnly is
     * updated only at the end, so going read-only re-enters. With the old value false, the
     * listener calls setFragmentReadOnly(true) again, which records true and then restores the
     * defaults. Before initShareWorkspace or onResume attaches a listener there is no re-entry.
     */
    private void setFragmentReadOnly(boolean readOnly){
        GroupPermissionsDetailsFragment fragment =
                ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));


        fragment.setReadOnly(readOnly);
        fragment.getView().invalidate();
        TextView editPermissionsLabel = (TextView)findViewById(R.id.edit_permissions_lbl);
        SwitchCompat editPermissionsSwitch = (SwitchCompat) findViewById(R.id.edit_permissions_switch);
        editPermissionsSwitch.setChecked(!readOnly);
        // Users without change rights see the switch in the disabled colour plus an explanatory
        // label; onResume hides that label again when fresh user data allows changes.
        if (!mCanChangePermissions) {
            ValnoroUtils.showDisabledSwitchWithColor(editPermissionsSwitch,this);
            editPermissionsLabel.setVisibility(View.VISIBLE);
        }
        mbPermissionsReadOnly = readOnly;
    }

    /**
     * Sends a new permitted entity. onPreExecute reads the addresses, fragment permissions and
     * texts on the UI thread and shows a non-cancelable progress dialog. doInBackground picks the
     * folder/workspace request or the document request and turns a reported bulk problem into a
     * ValnoroSDKException. onPostExecute maps the error code to messages and finishes the
     * activity, except in the cases it keeps open for correction.
     */
    private class AddGroupAction extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;
        /**
         * Set from a caught ValnoroSDKException and -1 otherwise; only a caught exception makes
         * doInBackground return false.
         */
        private int nErrorCode = -1;
        /**
         * Count compared with entitiesWithSameErrorCode: valid user entities in user mode, group
         * members otherwise.
         */
        int numberOfEntitiesAdded = 0;
        /**
         * Item ids reported with the first error code found; cleared before each scan.
         */
        List<String> entitiesWithSameErrorCode = new ArrayList<String>();
        String groupNameTxt;
        List<String> emailAddresses;
        List<String> distributionListAddresses;
        List<String> activeDirectoryGroupListAddresses;
        String messageTxt;
        /**
         * Initialised when the task object is created on the click, so it reflects the type at
         * that moment: mail is sent for users and groups. onPreExecute may replace it with the
         * notify switch.
         */
        boolean bShowMessage =  selectedRadioId == R.id.radio_valnoro_group || selectedRadioId == R.id.radio_user;
        private boolean bIncludeAllSubItems = false;
        /**
         * Managers' emails, kept apart for the managers list and also merged into the member
         * emails in onPreExecute.
         */
        List<String> groupManagersEmailAddresses = new ArrayList<>();

        /**
         * Runs on the UI thread and reads every view the request needs, so doInBackground works
         * only from the task's fields and the activity fields set here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            List<List<String>> addresses = null;

            EnterEmailFragment fragment =
                    (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
            if (fragment != null && fragment.isInLayout()){
                addresses = fragment.getAddresses();
            }

            EnterEmailFragment groupManagerOnlyfragment =
                    (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
            // Managers are appended to the member emails too, so they join as members as well as
            // managers. If the members fragment gave nothing, three empty lists are created first
            // so the merge has somewhere to go; only the managers' email list is used.
            if (groupManagerOnlyfragment != null && groupManagerOnlyfragment.isInLayout()){
                List<List<String>> groupManagerAddresses = groupManagerOnlyfragment.getAddresses();
                if(groupManagerAddresses != null){
                    groupManagersEmailAddresses.addAll(groupManagerAddresses.get(0));
                    if(addresses == null){
                        addresses = new ArrayList<List<String>>();
                        List<String> emailAddresses = new ArrayList<String>();
                        List<String> distributionListAddresses = new ArrayList<String>();
                        List<String> activeDirectoryListAddresses = new ArrayList<String>();
                        addresses.add(emailAddresses);
                        addresses.add(distributionListAddresses);
                        addresses.add(activeDirectoryListAddresses);
                    }
                    addresses.get(0).addAll(groupManagerAddresses.get(0));
                }
            }



            GroupPermissionsDetailsFragment permissionsDetailsFragment =
                    ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
            // Copies the fragment's role, permission set (unless full access), revoke flag,
            // template name and default days into activity fields for doInBackground.
            if (permissionsDetailsFragment != null && permissionsDetailsFragment.isInLayout()){
                if (!isFullAccess())
                    mPermissionSet = permissionsDetailsFragment.getPermissionSet();
                mRole = permissionsDetailsFragment.getRole();
                mIsRevoked = permissionsDetailsFragment.getIsRevoked();
                mTemplateName = permissionsDetailsFragment.getTemplateName();
                mPermissionExpirationDays = permissionsDetailsFragment.getPermissionExpirationDays();
            }

            // Copies into new lists, so the removal below leaves the fragment's lists untouched.
            // Addresses stored by remove-and-share are dropped; removeAll removes every equal
            // entry.
            if (addresses != null) {
                emailAddresses = new ArrayList<>();
                distributionListAddresses = new ArrayList<>();
                activeDirectoryGroupListAddresses = new ArrayList<>();
                emailAddresses.addAll(addresses.get(0));
                distributionListAddresses.addAll(addresses.get(1));
                activeDirectoryGroupListAddresses.addAll(addresses.get(2));
                if (mEmailsThatwereAddedList.size() > 0) {
                    emailAddresses.removeAll(mEmailsThatwereAddedList);
                }
            }

            mSpinner = new ProgressDialog(PermittedAddGroupActivity.this);
            Resources r = getResources();
            String adding_group = r.getString(R.string.permitted_adding_group);
            String adding_group_message = adding_group;
            if (selectedRadioId == R.id.radio_user)
                adding_group_message = r.getString(R.string.sharing);
            mSpinner.setTitle(adding_group_message);
            String msg = "";
            mSpinner.setMessage(msg);
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();

            // Active Directory uses the autocomplete text and every other type uses the name
            // field. Line breaks become spaces, so "Sales\nTeam" is sent as "Sales Team".
            groupNameTxt = (selectedRadioId == R.id.radio_active_diroctery) ? mAutoCompleteTextView.getText().toString() : ((EditText) findViewById(R.id.group_name)).getText().toString();
            groupNameTxt = groupNameTxt.replace('\n',' ');
            // Parsed as single-user mode OR (notify switch present AND type is neither domain nor
            // Active Directory), because && binds tighter than ||. The message is read in either
            // case, but the switch replaces bShowMessage only when it exists.
            if(
               mShareWorkspaceSingleUser || mShowNotifyUserSwitch && selectedRadioId != R.id.radio_email_domain && selectedRadioId != R.id.radio_active_diroctery) {
                messageTxt = ((EditText) findViewById(R.id.etMessage)).getText().toString();
                SwitchCompat cbNotifyRecipients = (SwitchCompat) findViewById(R.id.cbNotifyRecipients);
                if(mShowNotifyUserSwitch)
                    bShowMessage = cbNotifyRecipients.isChecked();
            }
            bIncludeAllSubItems = ((RadioButton)findViewById(R.id.radio_apply_permissions_to_all_subitems)).isChecked();


        }


        /**
         * Builds and sends the request off the UI thread. The only exceptions caught are
         * ValnoroSDKException, from the server or thrown locally; each returns false with the code
         * saved.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this
                    , mAccount);

            try {

                boolean groupsEntitiesSupported = ServerDependentValues.serverSupportsRoomGroupsPermissionEntities();

                // Takes the folder/workspace request unless the target is a document: a GUID, no
                // folder id, and a template name from the fragment. A document without a template
                // therefore also goes this way, with the path set to root.
                if(TextUtils.isEmpty(mGuid) || (mFolderId != null) || mTemplateName == null){

                    AddFolderEntityJson addFolderEntityJson = new AddFolderEntityJson();
                    AddEntityVdrJson addEntityVdrJson = new AddEntityVdrJson();
                    PathOrFolderIdJson folderPathOrId = new PathOrFolderIdJson();
                    // Folder addressing: by GUID when the server supports folder GUIDs and the
                    // workspace is not CMIS, by full path for a domain, and by numeric id
                    // otherwise. A workspace target uses the root path.
                    if (mFolderId != null) {
                        if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null &&
                                !ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId)))
                            folderPathOrId.setFolderGuid(mFod.getGuid());
                        else if(selectedRadioId == R.id.radio_email_domain)
                            folderPathOrId.setPath(mFod.getFullPath());
                        else folderPathOrId.setFolderId(mFolderId);
                    } else {
                        String root = "/";
                        folderPathOrId.setPath(root);
                    }

                    // CMIS workspaces always address by path: the item's full path plus '/'. For a
                    // known workspace id that is not Dropbox, the CMIS folder prefix is cut off
                    // when it matches regardless of case. For example, full path "/Root/Proj" with
                    // CMIS folder "/root" gives "/Proj/". Without mFod the root path remains.
                    if(ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspaceId))) {
                        String root = "/";
                        folderPathOrId.setPath(root);
                        if (mFod != null) {
                            root = mFod.getFullPath() + '/';
                            if (mWorkspaceId == null || !ValnoroSdkCmis.isDropbox(mWorkspaceId.toString()) && (mFod.getCmisFolder() != null) && mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase()))
                                root = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + '/';
                            folderPathOrId.setPath(root);
                        }
                    }
                    addFolderEntityJson.setFolderPathOrId(folderPathOrId);
                    addFolderEntityJson.setRoomId(mWorkspaceId);
                    // A revoked selection is sent as a non-default entity.
                    addFolderEntityJson.setIsDefaultEntity(!mIsRevoked);

                    addFolderEntityJson.setRole(mRole.getName());
                    // Apply-to-all-subitems is sent only for groups; other types leave the field
                    // unset.
                    if (selectedRadioId == R.id.radio_valnoro_group)
                            addFolderEntityJson.setIncludeAllSubItems(bIncludeAllSubItems);

                    addFolderEntityJson.setEmailMessage(messageTxt);
                    addFolderEntityJson.setIsSendMail(bShowMessage);
                    // Domains never trigger mail, whatever the notify switch says.
                    if (selectedRadioId == R.id.radio_email_domain)
                        addFolderEntityJson.setIsSendMail(false);

                    // The alternate request, used for a domain with no folder id, always targets
                    // all documents as a default entity, with the same role and permissions.
                    addEntityVdrJson.setRole(mRole.getName());
                    addEntityVdrJson.setAddEntityToAllDocs(true);
                    addEntityVdrJson.setIsDefaultEntity(true);

                    PermissionFromUserJson permissionFromUserJson = getPermissions();

                    addFolderEntityJson.setNewPermissions(permissionFromUserJson);
                    addEntityVdrJson.setNewPermissions(permissionFromUserJson);

                    Set<PermittedEntityFromUserJson> entities = new HashSet<>();
                    // User mode needs at least one email, otherwise the local format error is
                    // thrown. Addresses failing isValidEmail are skipped silently, so
                    // numberOfEntitiesAdded counts only valid ones; three chips with one invalid
                    // send two.
                    if(selectedRadioId == R.id.radio_user) {
                       if(emailAddresses == null || emailAddresses.size() == 0)
                           throw new ValnoroSDKException("addPermittedUserErrorEmailsFormat","addPermittedUserErrorEmailsFormat", addPermittedUserErrorEmailsFormat);

                        for (String email: emailAddresses) {
                            if (EmailChipTextWatcher.isValidEmail(email)) {
                                addEntityToList(entities, email, EntityType.USER);
                            }
                        }
                        numberOfEntitiesAdded = entities.size();
                        addFolderEntityJson.setRoomEntities(entities);
                    } else {
                        PermittedEntityFromUserJson group = new PermittedEntityFromUserJson();
                        group.setAddress(groupNameTxt);
                        group.setEntityType(EntityType.GROUP);

                        if (selectedRadioId == R.id.radio_email_domain)
                            group.setEntityType(EntityType.DOMAIN);

                        if (selectedRadioId == R.id.radio_active_diroctery){
                            group.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
                            group.setAddress(mCurrActiveDirectoryAddresse);
                        }

                        // With room-group support the group travels in roomGroups below, not as
                        // permittedEntity; the alternate request always carries it.
                        if (!groupsEntitiesSupported)
                            addFolderEntityJson.setPermittedEntity(group);
                        addEntityVdrJson.setPermittedEntity(group);

                        if (selectedRadioId == R.id.radio_email_domain) {
                            addEntityToList(entities, groupNameTxt, EntityType.DOMAIN);
                            addFolderEntityJson.setRoomEntities(entities);
                        }
                        if (selectedRadioId == R.id.radio_active_diroctery){
                            addEntityToList(entities, mCurrActiveDirectoryAddresse, EntityType.ACTIVE_DIRECTORY_GROUP);
                            addFolderEntityJson.setRoomEntities(entities);
                        }

                        List<GroupAndMembersJson> groupsList = new ArrayList<>();
                        GroupAndMembersJson groupAndMembersJson = new GroupAndMembersJson();
                        groupAndMembersJson.setGroupName(groupNameTxt);
                        // Members are attached only when some list has entries. Whenever any list
                        // is non-empty, onPreExecute set all three together, so the loops see
                        // non-null lists. Distribution lists and Active Directory groups become
                        // members with their own entity types.
                        if ((emailAddresses != null && emailAddresses.size() > 0) ||
                                (distributionListAddresses != null && distributionListAddresses.size() > 0) ||
                                (activeDirectoryGroupListAddresses != null && activeDirectoryGroupListAddresses.size() > 0) || (groupManagersEmailAddresses.size() > 0)) {
                            List<AddMemberToGroupJson> membersList = new ArrayList<>();
                            for (String email : emailAddresses) {
                                addMemberToGroup(membersList, email, EntityType.USER);
                            }
                            for (String distributionListName : distributionListAddresses) {
                                addMemberToGroup(membersList, distributionListName, EntityType.DISTRIBUTION_LIST);
                            }
                            for (String distributionListName : activeDirectoryGroupListAddresses) {
                                addMemberToGroup(membersList, distributionListName, EntityType.ACTIVE_DIRECTORY_GROUP);
                            }
                            numberOfEntitiesAdded = membersList.size();
                            AddMembersToGroupJson addMembersToGroupJson = new AddMembersToGroupJson();
                            addMembersToGroupJson.setMembersList(membersList);
                            if(groupManagersEmailAddresses.size() > 0){
                                List<AddMemberToGroupJson> groupManagersMembers = new ArrayList<>();
                                for (String groupManagerEmail : groupManagersEmailAddresses) {
                                    addMemberToGroup(groupManagersMembers, groupManagerEmail, EntityType.USER);
                                }
                                groupAndMembersJson.setManagersList(groupManagersMembers);
                                addMembersToGroupJson.setManagersList(groupManagersMembers);
                            }

                           // Members go into the folder request only without room-group support;
                           // with it, roomGroups carries them. The alternate request and
                           // groupAndMembersJson always receive them.
                           if (!groupsEntitiesSupported)
                            addFolderEntityJson.setGroupMembers(addMembersToGroupJson);
                            addEntityVdrJson.setGroupMembers(addMembersToGroupJson);
                            groupAndMembersJson.setMembersList(membersList);
                        } else {
                            addFolderEntityJson.setGroupMembers(null);
                            addEntityVdrJson.setGroupMembers(null);
                        }

                        groupsList.add(groupAndMembersJson);
                        // Room groups are not sent for Active Directory, which went into
                        // roomEntities instead.
                        if(groupsEntitiesSupported && selectedRadioId != R.id.radio_active_diroctery)
                            addFolderEntityJson.setRoomGroups(groupsList);

                        // A new group created in share mode carries the typed description in all
                        // three objects.
                        if(mIsShareMode && selectedRadioId == R.id.radio_valnoro_group && mSelectedExistingOrNewRadioId == R.id.radio_new_group){

                            EditText description = (EditText)findViewById(R.id.new_group_description);
                            if(description != null && description.getText() != null){
                                groupAndMembersJson.setDescription(description.getText().toString());
                                addEntityVdrJson.setDescription(description.getText().toString());
                                addFolderEntityJson.setDescription(description.getText().toString());
                            }
                        }
                    }

                    // The folder endpoint serves every case except a domain with no folder id,
                    // which goes through addEntity with the alternate request.
                    if ((mFolderId != null) || (selectedRadioId != R.id.radio_email_domain)) {


                        BulkOperationResultJson bulkOperationResultJson = valnoRoApiManager.getWebOnlyApiClient().addEntityToFolder(addFolderEntityJson);
                        // Scans the problematic items for the first error code of at least 1, then
                        // collects the item id of every error with that same code. Items A:5, B:5
                        // and C:7 give errorCode 5 and [A, B]. An item with two errors of that
                        // code is added twice. An exception while reading the lists ends the scan
                        // with what was found. The thrown message is always the first item's first
                        // error message.
                        if (bulkOperationResultJson != null){
                            entitiesWithSameErrorCode.clear();
                            int errorCode = 0;
                            try {
                                for (int i = 0; i < bulkOperationResultJson.getProblematicItems().size(); i++) {
                                    for(int z = 0; z < bulkOperationResultJson.getProblematicItems().get(i).getErrors().size(); z++){
                                        if (errorCode < 1)
                                            {
                                                errorCode = bulkOperationResultJson.getProblematicItems().get(i).getErrors().get(z).getErrorCode();
                                                entitiesWithSameErrorCode.add(bulkOperationResultJson.getProblematicItems().get(i).getItemId());
                                            } else if (errorCode == bulkOperationResultJson.getProblematicItems().get(i).getErrors().get(z).getErrorCode()){
                                                entitiesWithSameErrorCode.add(bulkOperationResultJson.getProblematicItems().get(i).getItemId());
                                            }
                                    }
                                }
                            } catch (Exception ex){}
                            if (errorCode != 0) {
                                String errorMessage = bulkOperationResultJson.getProblematicItems().get(0).getErrors().get(0).getErrorMessage();
                                ValnoroSDKException sdkException = new ValnoroSDKException(errorMessage,
                                        errorMessage, errorCode);
                                throw sdkException;
                            }
                        }
                    } else {
                        valnoRoApiManager.getWebOnlyApiClient().addEntity(String.valueOf(mWorkspaceId), addEntityVdrJson);
                    }
                } else {

                    // Document request with one GUID, role, room, message and a permissions
                    // template built from the permission set. Mail follows bShowMessage except for
                    // domains, and the comment flag goes in only with DOCUMENT_COMMENTS.
                    AddDocumentEntityJson addEntityJson = new AddDocumentEntityJson();
                    Set<String> documentGuids = new HashSet<>();

                    documentGuids.add(mGuid);
                    addEntityJson.setDocumentGuids(documentGuids);
                    addEntityJson.setIsSendMail(bShowMessage);
                    if (selectedRadioId == R.id.radio_email_domain)
                        addEntityJson.setIsSendMail(false);
                    addEntityJson.setRole(mRole.getName());
                    addEntityJson.setRoomId(mWorkspaceId);
                    addEntityJson.setEmailMessage(messageTxt);
                    PermissionsTemplateRequestJson permissionsTemplateRequestJson = new PermissionsTemplateRequestJson();
                    permissionsTemplateRequestJson.setExpirationDate(mPermissionSet.getExpirationDate());
                    permissionsTemplateRequestJson.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);
                    permissionsTemplateRequestJson.setTemplateName(mTemplateName);
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null)
                        permissionsTemplateRequestJson.setComment(mPermissionSet.getComment() == YesNoDefault.YES);

                    addEntityJson.setPermissionsTemplate(permissionsTemplateRequestJson);
                    addEntityJson.setIsWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);


                    // A new group created in share mode is sent in roomGroups with its description
                    // and user members; distribution lists and Active Directory entries are not
                    // added here.
                    if(mIsShareMode && selectedRadioId == R.id.radio_valnoro_group && mSelectedExistingOrNewRadioId == R.id.radio_new_group){
                        List<GroupAndMembersJson> groups = new ArrayList<>();
                        GroupAndMembersJson group = new GroupAndMembersJson();
                        group.setGroupName(groupNameTxt);
                        EditText description = (EditText)findViewById(R.id.new_group_description);
                        if(description!= null && description.getText() != null){
                            group.setDescription(description.getText().toString());
                        }
                        if(emailAddresses.size()>0){
                            ArrayList<AddMemberToGroupJson> membersList = new ArrayList<>();
                            for (String email : emailAddresses) {
                                addMemberToGroup(membersList, email, EntityType.USER);
                            }
                            group.setMembersList(membersList);
                        }
                        groups.add(group);
                        addEntityJson.setRoomGroups(groups);

                    }

                    // With no explicit date, default days become an absolute date: now plus 7 days
                    // for a value of 7. The date is stored in mPermissionSet itself, which
                    // getPermissions reads below.
                    if (mPermissionSet.getExpirationDate() == null) {
                        if (mPermissionExpirationDays != null) {
                            Calendar calendar = Calendar.getInstance();
                            Date date = new Date();
                            calendar.setTime(date);
                            calendar.add(Calendar.DAY_OF_MONTH, mPermissionExpirationDays);

                            date = new Date(calendar.getTimeInMillis());
                            mPermissionSet.setExpirationDate(date);
                        }
                    }


                    addEntityJson.setExpirationDate(mPermissionSet.getExpirationDate());

                    Set<PermittedEntityFromUserJson> entities = new HashSet<>();
                    // User mode sends each address here without the isValidEmail filter used on
                    // the folder branch.
                    if (( selectedRadioId == R.id.radio_user) && (emailAddresses!= null)) {
                        for (String email: emailAddresses) {
                             addEntityToList(entities, email, EntityType.USER);
                        }
                        numberOfEntitiesAdded = entities.size();
                        addEntityJson.setRoomEntities(entities);

                    } else {
                        PermittedEntityFromUserJson permittedEntityJson = new PermittedEntityFromUserJson();
                        permittedEntityJson.setAddress(groupNameTxt);
                        permittedEntityJson.setEntityType(EntityType.GROUP);
                        if (selectedRadioId == R.id.radio_email_domain){
                            permittedEntityJson.setEntityType(EntityType.DOMAIN);
                        }
                        if (selectedRadioId == R.id.radio_active_diroctery){
                            permittedEntityJson.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
                            permittedEntityJson.setAddress(mCurrActiveDirectoryAddresse);
                        }
                        // permittedEntity is left out only for an existing group in single-user
                        // mode.
                        if (!mShareWorkspaceSingleUser || selectedRadioId != R.id.radio_valnoro_group || mSelectedExistingOrNewRadioId == R.id.radio_new_group)
                        addEntityJson.setPermittedEntity(permittedEntityJson);

                        if ((emailAddresses!= null && emailAddresses.size()>0) ||
                                (distributionListAddresses!= null && distributionListAddresses.size()>0) ||
                                (activeDirectoryGroupListAddresses!= null && activeDirectoryGroupListAddresses.size()>0 ) || (groupManagersEmailAddresses.size() > 0)) {
                            List<AddMemberToGroupJson> membersList = new ArrayList<>();
                            for (String email : emailAddresses) {
                                addMemberToGroup(membersList, email, EntityType.USER);
                            }
                            for (String distributionListName : distributionListAddresses) {
                                addMemberToGroup(membersList, distributionListName, EntityType.DISTRIBUTION_LIST);
                            }
                            for (String distributionListName : activeDirectoryGroupListAddresses) {
                                addMemberToGroup(membersList, distributionListName, EntityType.ACTIVE_DIRECTORY_GROUP);
                            }
                            numberOfEntitiesAdded = membersList.size();
                            AddMembersToGroupJson addMembersToGroupJson = new AddMembersToGroupJson();
                            addMembersToGroupJson.setMembersList(membersList);
                            if(groupManagersEmailAddresses.size() > 0){
                                List<AddMemberToGroupJson> groupManagersMembers = new ArrayList<>();
                                for (String groupManagerEmail : groupManagersEmailAddresses) {
                                    addMemberToGroup(groupManagersMembers, groupManagerEmail, EntityType.USER);
                                }
                                addMembersToGroupJson.setManagersList(groupManagersMembers);
                            }
                            addEntityJson.setGroupMembers(addMembersToGroupJson);
                        }
                    }

                    PermissionFromUserJson permissionFromUserJson = getPermissions();

                    // Document permissions go to the call as a separate argument. The returned
                    // bulk result is scanned exactly as on the folder branch.
                    BulkOperationResultJson bulkOperationResultJson = valnoRoApiManager.getWebOnlyApiClient().addEntityToDocument(addEntityJson, permissionFromUserJson);
                    if (bulkOperationResultJson != null){
                        entitiesWithSameErrorCode.clear();
                        int errorCode = 0;
                        try {
                            for (int i = 0; i < bulkOperationResultJson.getProblematicItems().size(); i++) {
                                for(int z = 0; z < bulkOperationResultJson.getProblematicItems().get(i).getErrors().size(); z++){
                                    if (errorCode < 1)
                                    {
                                        errorCode = bulkOperationResultJson.getProblematicItems().get(i).getErrors().get(z).getErrorCode();
                                        entitiesWithSameErrorCode.add(bulkOperationResultJson.getProblematicItems().get(i).getItemId());
                                    } else if (errorCode == bulkOperationResultJson.getProblematicItems().get(i).getErrors().get(z).getErrorCode()){
                                        entitiesWithSameErrorCode.add(bulkOperationResultJson.getProblematicItems().get(i).getItemId());
                                    }
                                }
                            }
                        } catch (Exception ex){}
                        if (errorCode != 0) {
                            String errorMessage = bulkOperationResultJson.getProblematicItems().get(0).getErrors().get(0).getErrorMessage();
                            ValnoroSDKException sdkException = new ValnoroSDKException(errorMessage,
                                    errorMessage, errorCode);
                            throw sdkException;
                        }
                    }

                }

            } catch (ValnoroSDKException e) {
                // Every SDK failure, local or from a bulk result, ends here. The code is kept for
                // onPostExecute and false is returned.
                nErrorCode = e.getErrorCode();
                WDLog.getLog().printStackTrace(e);
                return false;
            }

            return true;
        }

        /**
         * Converts the three-valued set to booleans: only YES becomes true, while NO and DEFAULT
         * both become false. NEVER expiration sends neverExpires with a null date. Otherwise an
         * explicit date and default days are each sent when present. Comments are included only
         * with DOCUMENT_COMMENTS. mPermissionSet must be non-null.
         */
        private PermissionFromUserJson getPermissions() {
            PermissionFromUserJson permissionFromUserJson = new PermissionFromUserJson();
            permissionFromUserJson.setCopy(mPermissionSet.getCopy() == YesNoDefault.YES);
            permissionFromUserJson.setDownload(mPermissionSet.getDownloadControlled() == YesNoDefault.YES);
            permissionFromUserJson.setDownloadOriginal(mPermissionSet.getDownloadOriginal() == YesNoDefault.YES);
            permissionFromUserJson.setEdit(mPermissionSet.getEdit() == YesNoDefault.YES);
            permissionFromUserJson.setPrint(mPermissionSet.getPrint() == YesNoDefault.YES);
            permissionFromUserJson.setProgAccess(mPermissionSet.getProgrammaticAccess() == YesNoDefault.YES);
            permissionFromUserJson.setSpotlight(mPermissionSet.getSpotlight() == YesNoDefault.YES);
            permissionFromUserJson.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);
            if (mPermissionSet.getExpiration() == ExpirationOptions.NEVER) {
                permissionFromUserJson.setNeverExpires(true);
                permissionFromUserJson.setExpirationDate(null);
            } else {
                if (mPermissionSet.getExpirationDate() != null)
                    permissionFromUserJson.setExpirationDate(mPermissionSet.getExpirationDate());
                if (mPermissionExpirationDays != null)
                    permissionFromUserJson.setDefaultExpirationDays(mPermissionExpirationDays);
            }
            if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null)
                permissionFromUserJson.setComment(mPermissionSet.getComment() == YesNoDefault.YES);

            return permissionFromUserJson;
        }

        /**
         * Wraps one address and its entity type as a new member entry appended to membersList.
         */
        private void addMemberToGroup(List<AddMemberToGroupJson> membersList, String email, EntityType entityType) {
            AddMemberToGroupJson addMemberToGroupJson = new AddMemberToGroupJson();
            PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
            entity.setAddress(email);
            entity.setEntityType(entityType);
            addMemberToGroupJson.setEntity(entity);
            membersList.add(addMemberToGroupJson);
        }

        /**
         * Adds one permitted entity to the set. Duplicates merge only as far as
         * PermittedEntityFromUserJson's equality allows.
         */
        private void addEntityToList(Set<PermittedEntityFromUserJson> entities, final String email, EntityType entityType) {
            PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
            entity.setAddress(email);
            entity.setEntityType(entityType);
            entities.add(entity);
        }

        /**
         * The result starts as RESULT_CANCELED and becomes RESULT_OK on success; single-user
         * sharing also shows a toast and returns the name as WORKSPACE_NAME. On failure each error
         * check is separate, so a code toast and the offline toast can both appear. The
         * already-exists case for users and domainNameError return before finish so the input can
         * be corrected; every other outcome finishes.
         */
        @Override
        protected void onPostExecute(Boolean isAllPermissionsChanged) {
            mSpinner.dismiss();
            super.onPostExecute(isAllPermissionsChanged);

            setResult(RESULT_CANCELED, null);
            if (isAllPermissionsChanged) {
                if(mShareWorkspaceSingleUser){
                    Intent intent = new Intent();
                    intent.putExtra("WORKSPACE_NAME", mName);
                    String workspaceName = getString(R.string.share_folder_success_message, mName);
                    Toast.makeText(PermittedAddGroupActivity.this, workspaceName, Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK, intent);
                } else
                setResult(RESULT_OK, null);

            } else {

                if (nErrorCode == 10803) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.dropbox_unable_to_add_members_to_admin_group,
                            Toast.LENGTH_LONG).show();
                }

                // If a new share-mode group returns this code, the group name exists. Otherwise,
                // when every submitted entity failed with it, a message is shown, plural when
                // there is more than one, as for 3 of 3. When only some failed, as for 1 of 3, a
                // dialog offers to retry without them, mark them red for review, or leave.
                if (nErrorCode == addPermittedUserErrorAlreadyExist) {
                    if (selectedRadioId == R.id.radio_valnoro_group && mSelectedExistingOrNewRadioId == R.id.radio_new_group){
                        Toast.makeText(PermittedAddGroupActivity.this, R.string.share_workspace_error_group_already_exist,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                   if(numberOfEntitiesAdded == entitiesWithSameErrorCode.size()){
                       String errorMessage = getString(R.string.add_permitted_user_error_already_exist);
                       if ((numberOfEntitiesAdded == entitiesWithSameErrorCode.size()) && (numberOfEntitiesAdded > 1))
                           errorMessage = getString(R.string.add_permitted_user_error_already_exist_all);
                       CommonExceptionHandler.showMessageDialog(PermittedAddGroupActivity.this, getString((mFod != null) ? R.string.share_menu_share_folder : R.string.share_workspace_menu_title), errorMessage, false);
                   }
                   else{
                       AlertDialog.Builder builder = new AlertDialog.Builder(PermittedAddGroupActivity.this);
                       builder.setTitle(getString((mFod != null) ? R.string.share_menu_share_folder : R.string.share_workspace_menu_title));
                       builder.setMessage(R.string.add_permitted_user_error_already_exist_some);
                       builder.setPositiveButton(R.string.remove_and_share, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.cancel();
                               // Stores the rejected ids so the next AddGroupAction removes them
                               // from the emails, then sends again.
                               mEmailsThatwereAddedList.addAll(entitiesWithSameErrorCode);

                               new AddGroupAction().execute();
                           }
                       });

                       builder.setNegativeButton(R.string.review, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.cancel();
                               EnterEmailFragment fragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
                               // Marks the rejected addresses in the members field and keeps the
                               // screen open.
                               fragment.ConvertToRed(entitiesWithSameErrorCode);
                           }
                       });

                       builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.cancel();
                               PermittedAddGroupActivity.this.finish();
                           }
                       });

                       builder.setCancelable(false);
                       AlertDialog dialog = builder.create();
                       dialog.show();
                   }
                    return;
                }
                if (nErrorCode == addPermittedGroupErrorAlreadyExist) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.add_permitted_group_error_already_exist,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorAlreadyExist) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.add_permitted_group_error_already_exist,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedUserErrorEmailsFormat) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.setEmailErrorMessage,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorRoomNotFound){
                    String errorMessage = getString(R.string.share_workspace_error_unpermitted_user1) + mName + getString(R.string.share_workspace_error_unpermitted_user2);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorFolderNotFound){
                    String errorMessage = getString(R.string.share_folder_error, mName);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }

                // Angle brackets in the message select the bracket-specific text; otherwise the
                // general unsafe-characters message is shown.
                if (nErrorCode == unsafeHtmlCharacters){
                    if(messageTxt != null && !messageTxt.isEmpty() &&(messageTxt.indexOf('<') >= 0 || messageTxt.indexOf('>') >= 0 )) {
                        String errorMessage = getString(R.string.share_error_msg_breackets);
                        Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                                Toast.LENGTH_LONG).show();
                    } else {
                        String errorMessage = getString(R.string.error_unsafe_html_characters);
                        Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                }

                // The offline state is reported whatever the code.
                if (!NetworkHelper.isDataNetworkAvailable(PermittedAddGroupActivity.this))
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.composer_error_network,
                            Toast.LENGTH_LONG).show();

                if (nErrorCode == addPermittedGroupErrorDocumentNotFound){
                    String errorMessage = getString(R.string.document_not_found);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == sharingNotAllowedError){
                    // The label names a workspace when mFod is null and a folder otherwise,
                    // documents included.
                    String errorMessage = getString(R.string.sharing_user_not_allowed, getString((mFod == null) ? R.string.filter_name_workspace : R.string.filter_name_folder));
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }


                // Rejected name: the text depends on whether a group or a domain was being added,
                // and the screen stays open for correction.
                if ((nErrorCode == domainNameError)){
                    String errorMessage = getString((selectedRadioId == R.id.radio_valnoro_group) ? R.string.new_permission_group_name_incorrect_msg : R.string.share_domain_name_error_txt);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                    return;
                }

            }


            // Every remaining outcome closes the screen with the result set above.
            finish();
        }
    }
    /**
     * Share-mode loader for the groups already permitted on the target and for the workspace
     * default permissions. onPreExecute resets the display list, prepares the chip watcher and
     * applies cached defaults at once. doInBackground fetches entities and permission details
     * through the synced cache client. onPostExecute keeps the usable groups and builds the help
     * popup.
     */
    private class GetPermitionsGroupsTask extends AsyncTask<Void, Void, Boolean> {
        private DefaultWorkspacePermissionsJson defaultWorkspacePermissionsJson = null;
        private ValnoRoApiManager apiManager;

        private ListBulkFolderPermissionsJson listFolderPermissionsBulk;
        PermitionGroupChipTextWatcher permitionGroupChipTextWatcher;
        private PermissionDetailsJson permissionDetails;
        private PagingItemListJson pagingList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPermitedEntitiesToDisplayList = new ArrayList<>();
            permitionGroupChipTextWatcher =
                    new PermitionGroupChipTextWatcher(mAutoCompleteGroupsTextView, null);
            permissionDetails = null;
            pagingList = null;
            apiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this
                    , mAccount);

            PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
            String root = "/";
            pathOrFolderIdJson.setPath(root);
            Set<PathOrFolderIdJson> pathOrFolderIdJsons = new HashSet<PathOrFolderIdJson>();
            pathOrFolderIdJsons.add(pathOrFolderIdJson);
            listFolderPermissionsBulk = new ListBulkFolderPermissionsJson();
            listFolderPermissionsBulk.setRoomId(mWorkspaceId);
            listFolderPermissionsBulk.setFolderPathsOrIds(pathOrFolderIdJsons);

            // Cached defaults apply at once on the UI thread, before the network result. A failure
            // leaves the field null and is only printed.
            try {
                defaultWorkspacePermissionsJson = apiManager.getCacheOnlyApiClient()
                        .listDefaultWorkspacePermissions();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(defaultWorkspacePermissionsJson != null){
                mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
                setDefaultPermissions();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                ValnoRoApiClient client = apiManager.getSyncedCacheApiClient();
                ListRoomEntitiesJson listRoomEntitiesJson = new ListRoomEntitiesJson();
                listRoomEntitiesJson.setAscending(true);
                listRoomEntitiesJson.setRoomId(mWorkspaceId);
                listRoomEntitiesJson.setFetchMembers(true);
                PaginationJson pagination = new PaginationJson();
                // Page 0 with a page size of 99999 asks for all room entities, with members, in a
                // single page.
                pagination.setPageNumber(0);
                pagination.setPageSize(99999);
                listRoomEntitiesJson.setPagination(pagination);
                pagingList = client.entityPagedList(listRoomEntitiesJson);
                permissionDetails = ListPermittedGroupsActivity.getPermissionDetailsJson(client, mWorkspaceId,
                        mFolderId, mGuid, mFod, isOnCmis());
                // Any failure here returns false before the synced defaults call is made.
                ListPermittedGroupsAdapter.AddNoAccessGroups(permissionDetails, pagingList, mCountPerEntity);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            try {
                 defaultWorkspacePermissionsJson = apiManager.getSyncedCacheApiClient()
                        .listDefaultWorkspacePermissions();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isAllPermissionsChanged) {
               // Runs whatever doInBackground returned. If the synced defaults call failed or was
               // never reached, the cached defaults from onPreExecute, possibly null, remain.
               mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
                if(mIsShareMode)
                    setDefaultPermissions();
            if (permissionDetails != null){
                List<AggregatedPermissionDetailsResponseJson> aggregatedPermissionDetailsResponseJsonList =  permissionDetails.getAggregatedPermissionDetailsList();
                if (aggregatedPermissionDetailsResponseJsonList != null) {
                    boolean expired = false;

                    // Keeps GROUP entries that have a name, a non-empty template other than
                    // NO_ACCESS, and no expiration already past; expired is recomputed for each
                    // entry. Entries with an empty type are skipped.
                    for (AggregatedPermissionDetailsResponseJson permissionDetailsResponseJson : aggregatedPermissionDetailsResponseJsonList){
                        final String permissionDetailsType = permissionDetailsResponseJson.getPermittedEntityInRoom().getEntityType();
                        if (TextUtils.isEmpty(permissionDetailsType))
                            continue;
                        if (permissionDetailsType.equals("GROUP")) {
                            final String templateName = permissionDetailsResponseJson.getAggregatedPermissions().getTemplateName();
                            expired = (permissionDetailsResponseJson.getExpirationDate() != null) && permissionDetailsResponseJson.getExpirationDate().before(new Date());
                            if((permissionDetailsResponseJson.getPermittedEntityInRoom().getEntityName() != null) &&
                                    !TextUtils.isEmpty(templateName) && (templateName.compareTo("NO_ACCESS") != 0)&& !expired){
                                mPermitionGroups.add(permissionDetailsResponseJson.getPermittedEntityInRoom().getEntityName());
                                mPermitedEntitiesToDisplayList.add(permissionDetailsResponseJson);
                            }
                        }
                    }
                }
            }
            // The popup is built from mPermitionGroups, one item per name, with the watcher that
            // keeps the cursor at the end. A help press made during loading is honoured here.
            mGroupListPopup = new HelpAddUserDialog(PermittedAddGroupActivity.this, R.layout.composer_help_add_user_dialog);
            List<PermitionGroupItem> permitionAdapterItems = new ArrayList<PermitionGroupItem>();

            for(String groupName: mPermitionGroups){
                permitionAdapterItems.add(new PermitionGroupItem(groupName));
            }

            HelpAddUserAdapter adapter = new HelpAddUserAdapter(PermittedAddGroupActivity.this,
                    R.layout.composer_auto_complete_help_add_user_list_item,
                    permitionAdapterItems.toArray(),
                    permitionGroupChipTextWatcher, null, true, null);

            mGroupListPopup.setAdapter(adapter);
            mGroupListPopup.dataLoaded(null, null, null);
            mGroupListPopup.setOutsideTouchable(true);
            if (mExistingGroupsPlusWasPressed){
                mExistingGroupsPlusWasPressed = false;
                try {
                    DisplayMetrics metrics = new DisplayMetrics();
                    ValnoroUtils.showListPopupAsDropDown(mHelpAddGroupButton, mGroupListPopup, mAutoCompleteGroupsTextView, (int) (5 * metrics.density));
                } catch (Exception ex) {
                    WDLog.getLog().printStackTrace(ex);
                }
                mAutoProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Defaults loader outside share mode. It applies cached defaults on the UI thread first, then
     * fetches the synced-cache value in the background and applies it through
     * setDefaultPermissions in onPostExecute. If the background call fails, the cached value,
     * possibly null, is applied again.
     */
    private class GetDefaultPermissionsTask extends AsyncTask<Void, Void, Boolean> {
        private DefaultWorkspacePermissionsJson defaultWorkspacePermissionsJson = null;
        private ValnoRoApiManager apiManager;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            apiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this
                    , mAccount);
            try {
                defaultWorkspacePermissionsJson = apiManager.getCacheOnlyApiClient()
                        .listDefaultWorkspacePermissions();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(defaultWorkspacePermissionsJson != null){
                mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
                setDefaultPermissions();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                defaultWorkspacePermissionsJson = apiManager.getSyncedCacheApiClient()
                        .listDefaultWorkspacePermissions();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isAllPermissionsChanged) {
            mDefaultWorkspacePermissionsJson = defaultWorkspacePermissionsJson;
                setDefaultPermissions();
        }
    }

    /**
     * Clears everything typed for the previous type: both email fragments, description, message
     * and group name, and sets apply-to back to inherit-only. The permission set is dropped so the
     * next read comes from the fragment, except under full access, where the all-YES set has to
     * stay. Defaults are then applied again.
     */
    private void resetScreenElements(){
        ((EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment)).emptyNames();
        ((EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment)).emptyNames();
        ((EditText) findViewById(R.id.new_group_description)).setText("");
        ((EditText) findViewById(R.id.etMessage)).setText("");
        ((RadioButton)findViewById(R.id.radio_apply_permissions_to_inherit_only_subitems)).setChecked(true);
        ((EditText) findViewById(R.id.group_name)).setText("");
        if (!isFullAccess()) {
            mPermissionSet = null;
        }
        setDefaultPermissions();
    }

    /**
     * Loads permissions into the details fragment for the current selection. An existing group
     * copies role, flags, default days, comment, spotlight and watermark from the first entity
     * whose name equals the typed group, or uses an empty set with no expiration when none
     * matches, and shows them read-only. An STM document gets full access, the workspace comment
     * setting in share mode (null as false) and default days. Anything else gets the workspace
     * defaults. Any exception is logged and swallowed.
     */
    private void setDefaultPermissions(){
        try {
            GroupPermissionsDetailsFragment groupPermissionsDetailsFragment = ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
            if (groupPermissionsDetailsFragment != null) {
                if(isSharingExistingGroup()) {
                    AggregatedPermissionDetailsResponseJson permissionsDetails = null;
                    DefaultWorkspacePermissionsJson exestingGroupDefaultPermissions = new DefaultWorkspacePermissionsJson();
                    String selectedGroupName = mAutoCompleteGroupsTextView.getText().toString();
                    for(AggregatedPermissionDetailsResponseJson permittedEntity : mPermitedEntitiesToDisplayList){
                        if (permittedEntity.getPermittedEntityInRoom().getEntityName().equals(selectedGroupName)){
                            permissionsDetails = permittedEntity;
                            exestingGroupDefaultPermissions.setRoomRole(permissionsDetails.getRoomRole());
                            exestingGroupDefaultPermissions.setCanCopy(permissionsDetails.getAggregatedPermissions().getCanCopy()==null?null:Boolean.valueOf(permissionsDetails.getAggregatedPermissions().getCanCopy()));
                            exestingGroupDefaultPermissions.setCanDownloadOriginal(permissionsDetails.getAggregatedPermissions().getCanDownloadOriginal()== null?null: Boolean.valueOf(permissionsDetails.getAggregatedPermissions().getCanDownloadOriginal()));
                            exestingGroupDefaultPermissions.setCanEdit(permissionsDetails.getAggregatedPermissions().getCanEdit()==null?null:Boolean.valueOf(permissionsDetails.getAggregatedPermissions().getCanEdit()));
                            exestingGroupDefaultPermissions.setCanDownloadProtected(permissionsDetails.getAggregatedPermissions().getCanDownloadProtected()==null?null:Boolean.valueOf(permissionsDetails.getAggregatedPermissions().getCanDownloadProtected()));
                            exestingGroupDefaultPermissions.setCanPrint(permissionsDetails.getAggregatedPermissions().getCanPrint()==null?null:Boolean.valueOf(permissionsDetails.getAggregatedPermissions().getCanPrint()));
                            exestingGroupDefaultPermissions.setDefaultExpirationDays(permissionsDetails.getExpirationDays()== null? null:Integer.valueOf(permissionsDetails.getExpirationDays()));
                            exestingGroupDefaultPermissions.setIsComment(permissionsDetails.getIsComment()==null?null:Boolean.valueOf(permissionsDetails.getIsComment()));
                            exestingGroupDefaultPermissions.setIsSpotlight(permissionsDetails.getAggregatedPermissions().getIsSpotlight()==null?null:Boolean.valueOf(permissionsDetails.getAggregatedPermissions().getIsSpotlight()));
                            exestingGroupDefaultPermissions.setIsWatermark(permissionsDetails.getIsWaterMark()==null?null:Boolean.valueOf(permissionsDetails.getIsWaterMark()));
                            break;
                        }
                    }


                    groupPermissionsDetailsFragment.setNewGroupDefaultValues(exestingGroupDefaultPermissions);
                    groupPermissionsDetailsFragment.setExpirationDays(permissionsDetails == null || permissionsDetails.getExpirationDays()== null ? null : Integer.valueOf(permissionsDetails.getExpirationDays()),
                            permissionsDetails == null ? null : permissionsDetails.getExpirationDate());
                    groupPermissionsDetailsFragment.setReadOnly(true);
                    findViewById(R.id.edit_permissions_lbl).setVisibility(View.GONE);

                }
                else {

                    if(mFod != null && !mFod.isFolder()&& ValnoroUtils.isStmFile(mFod)) {
                        groupPermissionsDetailsFragment.setFullAccessOnly();
                        if(mIsShareMode)
                            groupPermissionsDetailsFragment.setComment(mDefaultWorkspacePermissionsJson.getIsComment() == null ? false : mDefaultWorkspacePermissionsJson.getIsComment());
                        groupPermissionsDetailsFragment.setExpirationDays(mDefaultWorkspacePermissionsJson.getDefaultExpirationDays(), null);
                    } else groupPermissionsDetailsFragment.setNewGroupDefaultValues(mDefaultWorkspacePermissionsJson);
                }
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }

    /**
     * True only in share mode with the group type and the existing-group choice; most share-mode
     * branches depend on it.
     */
    private boolean isSharingExistingGroup() {
        return (mIsShareMode && (selectedRadioId == R.id.radio_valnoro_group) && (mSelectedExistingOrNewRadioId == R.id.radio_existing_group));
    }

    /**
     * Updates an existing group's permissions on the target, then adds any typed members to that
     * group. onPreExecute reads the fragment and the addresses. doInBackground uses the document
     * calls for a non-CMIS document and the bulk change call otherwise. onPostExecute always
     * finishes.
     */
    private class EditPermissions extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;
        List<String> emailAddresses;
        List<String> distributionListAddresses;
        private boolean bIncludeAllSubItems = false;
        private int nErrorCode = -1;
        private String existingGroupName;
        /**
         * Mail is sent by default; the notify switch replaces this value when present.
         */
        boolean bShowMessage = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mSpinner = new ProgressDialog(PermittedAddGroupActivity.this);
            Resources r = getResources();
            String adding_group = r.getString(R.string.updating_permission_actions);
            mSpinner.setTitle(adding_group);
            String msg = r.getString(R.string.composer_spinner_body_text);
            mSpinner.setMessage(msg);
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();

            GroupPermissionsDetailsFragment permissionsDetailsFragment =
                    ((GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
            existingGroupName = mAutoCompleteGroupsTextView.getText().toString();
            // A fragment that is not in the layout cancels the task; otherwise its state is copied
            // into the activity fields doInBackground uses.
            if (permissionsDetailsFragment != null && permissionsDetailsFragment.isInLayout()){
                mPermissionSet = permissionsDetailsFragment.getPermissionSet();
                mPermissionExpirationDays = permissionsDetailsFragment.getPermissionExpirationDays();
                mRole = permissionsDetailsFragment.getRole();
                mIsRevoked = permissionsDetailsFragment.getIsRevoked();
            }
            else cancel(true);

            // The role is cleared only when the fragment reports it unseen and the screen is not
            // in existing-group mode.
            if(!permissionsDetailsFragment.isRoleSeen() && !isSharingExistingGroup())
                mRole = null;

            bIncludeAllSubItems = ((RadioButton)findViewById(R.id.radio_apply_permissions_to_all_subitems)).isChecked();
            EnterEmailFragment usersFragment = ((EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment));
            List<List<String>> addresses = null;
            if (usersFragment != null && usersFragment.isInLayout()) {
                addresses = usersFragment.getAddresses();
            }

            // Only emails and distribution lists are taken; this task does not use the Active
            // Directory list.
            if(addresses!= null){
                emailAddresses = new ArrayList<>();
                distributionListAddresses = new ArrayList<>();
                emailAddresses.addAll(addresses.get(0));
                distributionListAddresses.addAll(addresses.get(1));
            }
            SwitchCompat cbNotifyRecipients = (SwitchCompat) findViewById(R.id.cbNotifyRecipients);
            if(mShowNotifyUserSwitch)
                bShowMessage = cbNotifyRecipients.isChecked();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isAllSucceeded = false;

            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this
                    , mAccount);
            try {
                // Document target outside CMIS. A revoke removes the group from the document and
                // returns its full-success flag at once, skipping the member step below. Otherwise
                // permissions are added, with default days turned into an absolute date as in
                // AddGroupAction.
                if (!isOnCmis() && !TextUtils.isEmpty(mGuid) && mFod != null && !mFod.isFolder()){
                    if (mIsRevoked) {
                        VdrRevokePermissionJson revokeJson = new VdrRevokePermissionJson();
                        Set<String> documentGuids = new HashSet<>();
                        documentGuids.add(mGuid);
                        revokeJson.setDocumentGuids(documentGuids);
                        List<PermittedEntityFromUserJson> permittedEntities = new ArrayList<>();
                        PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
                        entity.setAddress(existingGroupName);
                        EntityType entityType = EntityType.GROUP;
                        revokeJson.setPersonalNote(null);
                        entity.setEntityType(entityType);
                        permittedEntities.add(entity);
                        revokeJson.setPermittedEntities(permittedEntities);
                        isAllSucceeded = Boolean.valueOf(valnoRoApiManager.getWebOnlyApiClient().revokePermissions(mWorkspace, revokeJson).isFullSuccess());
                        return isAllSucceeded;
                    }
                    VdrAddPermissionsJson vdrAddPermissionsJson = new VdrAddPermissionsJson();
                    Set<String> documentGuids = new HashSet<>();
                    documentGuids.add(mGuid);
                    vdrAddPermissionsJson.setDocumentGuids(documentGuids);
                    List<PermittedEntityFromUserJson> permittedEntities = new ArrayList<>();
                    PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
                    entity.setAddress(existingGroupName);
                    entity.setEntityType(EntityType.GROUP);
                    permittedEntities.add(entity);
                    vdrAddPermissionsJson.setPermittedEntities(permittedEntities);
                    if (mPermissionSet.getExpirationDate() == null) {
                        if (mPermissionExpirationDays != null) {
                            Calendar calendar = Calendar.getInstance();
                            Date date = new Date();
                            calendar.setTime(date);
                            calendar.add(Calendar.DAY_OF_MONTH, mPermissionExpirationDays);

                            date = new Date(calendar.getTimeInMillis());
                            mPermissionSet.setExpirationDate(date);
                        }
                    }
                    vdrAddPermissionsJson.setPermissionSet(mPermissionSet);
                    String documentName = valnoRoApiManager.getWebOnlyApiClient().getDocumentInfo(mFod.getGuid()).getDocumentName();

                    // Anything short of full success fails the task without a code, so
                    // onPostExecute shows no code-specific message.
                    isAllSucceeded = Boolean.valueOf(valnoRoApiManager.getWebOnlyApiClient().addPermissions(String.valueOf(mWorkspace), vdrAddPermissionsJson).isFullSuccess());
                    if (!isAllSucceeded)
                        return false;
                } else {
                    // Folder or workspace target: one ChangeEntitiesVdrJson for the group,
                    // addressed by folder id or root path, and always by root on CMIS.
                    // forceInheritanceOnDescendants carries the apply-to-all choice, while the
                    // call's includeSubItems argument stays false. The role is included only with
                    // PERMISSION_ADD_SINGLE_USER.
                    final boolean supportsRoleForEntityChangeCall = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER) != null;
                    ChangeEntitiesVdrJson changeEntitiesVdrJson = new ChangeEntitiesVdrJson();
                    PathOrFolderIdJson folderPathOrId = new PathOrFolderIdJson();
                    if ((mFod != null) && mFod.isFolder())
                        folderPathOrId.setFolderId(mFod.getId());
                    else {
                        String root = "/";
                        folderPathOrId.setPath(root);
                    }
                    if(isOnCmis())
                    {
                        String root = "/";
                        folderPathOrId.setPath(root);
                    }

                    Set<PathOrFolderIdJson> foldersPathsOrIds = new HashSet<PathOrFolderIdJson>();
                    foldersPathsOrIds.add(folderPathOrId);
                    changeEntitiesVdrJson.setRoomId(mWorkspaceId);
                    changeEntitiesVdrJson.setFolderPathsOrIds(foldersPathsOrIds);
                    changeEntitiesVdrJson.setForceAction(Boolean.valueOf(true));
                    changeEntitiesVdrJson.setForceInheritanceOnDescendants(bIncludeAllSubItems);
                    Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions = new HashSet<PermittedEntityWithPermissionsFromUserJson>();
                    PermittedEntityWithPermissionsFromUserJson permittedEntityWithPermissionsJson = new PermittedEntityWithPermissionsFromUserJson();
                    permittedEntityWithPermissionsJson.setIsDefault(!mIsRevoked);

                    PermissionFromUserJson permissionFromUserJson = new PermissionFromUserJson();
                    permissionFromUserJson.setCopy(mPermissionSet.getCopy() == YesNoDefault.YES);
                    permissionFromUserJson.setDownload(mPermissionSet.getDownloadControlled() == YesNoDefault.YES);
                    permissionFromUserJson.setDownloadOriginal(mPermissionSet.getDownloadOriginal() == YesNoDefault.YES);
                    permissionFromUserJson.setEdit(mPermissionSet.getEdit() == YesNoDefault.YES);
                    permissionFromUserJson.setPrint(mPermissionSet.getPrint() == YesNoDefault.YES);
                    permissionFromUserJson.setProgAccess(mPermissionSet.getProgrammaticAccess() == YesNoDefault.YES);
                    permissionFromUserJson.setSpotlight(mPermissionSet.getSpotlight() == YesNoDefault.YES);
                    permissionFromUserJson.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null)
                    permissionFromUserJson.setComment(mPermissionSet.getComment() == YesNoDefault.YES);
                    // Expiry: NEVER sets neverExpires. Otherwise an explicit date is sent, and
                    // default days go as days except on CMIS, where they become now plus that many
                    // days and replace the explicit date.
                    if (mPermissionSet.getExpiration() == ExpirationOptions.NEVER) {
                        permissionFromUserJson.setNeverExpires(true);
                    } else {
                        final Date expirationDate = mPermissionSet.getExpirationDate();
                        if (expirationDate != null)
                            permissionFromUserJson.setExpirationDate(expirationDate);
                        if (mPermissionExpirationDays != null) {
                            if (isOnCmis()) {
                                Date date = new Date();
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                calendar.add(Calendar.DAY_OF_MONTH, mPermissionExpirationDays);
                                permissionFromUserJson.setExpirationDate(calendar.getTime());
                            } else
                                permissionFromUserJson.setDefaultExpirationDays(mPermissionExpirationDays);
                        }
                    }



                    permittedEntityWithPermissionsJson.setPermissions(permissionFromUserJson);
                    permittedEntityWithPermissionsJson.setRevokePermissions(mIsRevoked);
                    PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
                    entity.setAddress(existingGroupName);
                    entity.setEntityType(EntityType.GROUP);
                    permittedEntityWithPermissionsJson.setPermittedEntity(entity);
                    if(supportsRoleForEntityChangeCall && mRole != null)
                        permittedEntityWithPermissionsJson.setRole(mRole.getName());
                    boolean includeSubItems = false;
                    permittedEntitiesWithPermissions.add(permittedEntityWithPermissionsJson);
                    changeEntitiesVdrJson.setPermittedEntitiesWithPermissions(permittedEntitiesWithPermissions);
                    // No change call is made without a group name. Folder info is requested
                    // afterwards whenever mFod is set.
                    if (!TextUtils.isEmpty(existingGroupName))
                        valnoRoApiManager.getWebOnlyApiClient().changeDefaultPermissionsBulk(changeEntitiesVdrJson, includeSubItems);
                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                    if (mFod != null) {
                        getFolderInfoJson.setFolderGuid(mFod.getGuid());
                        getFolderInfoJson.setRoomId(Integer.parseInt(mFod.getRoom()));
                        valnoRoApiManager.getWebOnlyApiClient().getFolderInfo(getFolderInfoJson).getFolder();
                    }
                }
            } catch (ValnoroSDKException e) {
                nErrorCode = e.getErrorCode();
                WDLog.getLog().printStackTrace(e);
                return false;
            }

            // Members are added in a second call after the permission change. A failure here
            // returns false even though the permission change has already been sent.
            if((emailAddresses!= null && distributionListAddresses!= null) &&
                    (emailAddresses.size()>0 || distributionListAddresses.size()>0)){
                AddMembersToGroupWithGroupJson addMembersToGroupWithGroupJson =
                        new AddMembersToGroupWithGroupJson();
                addMembersToGroupWithGroupJson.setRoomId(mWorkspaceId);
                // isSendMail is set to false when the notify default is off and left unset
                // otherwise. With the notify switch present, the message and the switch state
                // override it.
                if (!bShowMessage)
                    addMembersToGroupWithGroupJson.setIsSendMail(bShowMessage);
                addMembersToGroupWithGroupJson.setGroupName(existingGroupName);
                ArrayList<AddMemberToGroupJson> membersList = new ArrayList<>();
                for (String email : emailAddresses) {
                    addMemberToGroup(membersList, email, EntityType.USER);
                }
                for (String distributionListName : distributionListAddresses) {
                    addMemberToGroup(membersList, distributionListName, EntityType.DISTRIBUTION_LIST);
                }
                addMembersToGroupWithGroupJson.setMembersList(membersList);
                if (mShowNotifyUserSwitch) {
                    addMembersToGroupWithGroupJson.setEmailMessage(((EditText) findViewById(R.id.etMessage)).getText().toString());
                    SwitchCompat cbNotifyRecipients = (SwitchCompat) findViewById(R.id.cbNotifyRecipients);
                    addMembersToGroupWithGroupJson.setIsSendMail(cbNotifyRecipients.isChecked());
                }
                try {
                    valnoRoApiManager.getWebOnlyApiClient().addMembersToGroup(addMembersToGroupWithGroupJson);
                } catch (ValnoroSDKException e) {
                    nErrorCode = e.getErrorCode();
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }




            return true;
        }

        private void addMemberToGroup(List<AddMemberToGroupJson> membersList, String email, EntityType entityType) {
            AddMemberToGroupJson addMemberToGroupJson = new AddMemberToGroupJson();
            PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
            entity.setAddress(email);
            entity.setEntityType(entityType);
            addMemberToGroupJson.setEntity(entity);
            membersList.add(addMemberToGroupJson);
        }

        /**
         * Success shows a toast and returns WORKSPACE_NAME with RESULT_OK. Failure shows the
         * toasts for matching codes and the offline toast, then sets RESULT_CANCELED. Unlike
         * AddGroupAction, every outcome finishes, domainNameError included.
         */
        @Override
        protected void onPostExecute(Boolean isAllPermissionsChanged) {
            mSpinner.dismiss();
            if (isAllPermissionsChanged) {
                Intent intent = new Intent();
                intent.putExtra("WORKSPACE_NAME", mName);
                String workspaceName = getString(R.string.share_folder_success_message, mName);
                Toast.makeText(PermittedAddGroupActivity.this, workspaceName, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK, intent);
            } else {

                if (nErrorCode == 10803) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.dropbox_unable_to_add_members_to_admin_group,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorAlreadyExist) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.add_permitted_group_error_already_exist,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedUserErrorEmailsFormat) {
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.setEmailErrorMessage,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorRoomNotFound){
                    String errorMessage = getString(R.string.share_workspace_error_unpermitted_user1) + mName + getString(R.string.share_workspace_error_unpermitted_user2);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }

                if (nErrorCode == addPermittedGroupErrorFolderNotFound){
                    String errorMessage = getString(R.string.share_folder_error, mName);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }

                if (!NetworkHelper.isDataNetworkAvailable(PermittedAddGroupActivity.this))
                    Toast.makeText(PermittedAddGroupActivity.this, R.string.composer_error_network,
                            Toast.LENGTH_LONG).show();
                if (nErrorCode == addPermittedGroupErrorDocumentNotFound){
                    String errorMessage = getString(R.string.document_not_found);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }
                if ((nErrorCode == domainNameError)){
                    String errorMessage = getString((selectedRadioId == R.id.radio_valnoro_group) ? R.string.new_permission_group_name_incorrect_msg : R.string.share_domain_name_error_txt);
                    Toast.makeText(PermittedAddGroupActivity.this, errorMessage,
                            Toast.LENGTH_LONG).show();
                }

                setResult(RESULT_CANCELED, null);
            }
            finish();
        }
    }

    /**
     * Compares the existing-group text in that mode, otherwise the name field, with
     * "Administrators" ignoring case. Empty text never matches.
     */
    private boolean isAdminitratorsGroup() {
        boolean isAdmin = false;
        String groupName = "";
        if(isSharingExistingGroup()){
            groupName = mAutoCompleteGroupsTextView.getText().toString();
        }else
        groupName = ((EditText) findViewById(R.id.group_name)).getText().toString();
        if(!(TextUtils.isEmpty(groupName))){
          isAdmin = groupName.equalsIgnoreCase("Administrators");
        }
        return  isAdmin;
    }

    /**
     * Requires the typed group to equal one of mPermitionGroups exactly and at least one address
     * in the members field. An unknown group name gives false without checking addresses.
     */
    private boolean isOnExistingGroupWithMembers() {
        boolean bIsExisting = false;
        String selectedGroupName = mAutoCompleteGroupsTextView.getText().toString();
        if (!TextUtils.isEmpty(selectedGroupName))
            for (int i = 0; i < mPermitionGroups.size(); i++) {
                if (mPermitionGroups.get(i).equals(selectedGroupName)) {
                    bIsExisting = true;
                    break;
                }
            }
        if (bIsExisting)
            return dataFilledOut();
        else
            return false;
    }

    /**
     * Enables or disables the member, manager, message, notify and description inputs with
     * matching borders and label colours. The members field stays enabled in user mode whatever
     * the argument. A repeated call with the same value stops after the styling. A change to
     * false, or a first call with false, also clears typed members, managers, message and
     * description, except in single-user mode.
     */
    private void enableEditFields(boolean bmEnable){
        final EnterEmailFragment fragment = (EnterEmailFragment)
                getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);

        final EnterEmailFragment managersFragment = (EnterEmailFragment)
                getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);

        if(selectedRadioId == R.id.radio_valnoro_group && !isSharingExistingGroup()){
            fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.
                    add_permitted_group_add_members_only_email));
        }else {

                    fragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));

        }
        managersFragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));

        boolean userEmails = (selectedRadioId == R.id.radio_user);
        if (!userEmails && (fragment != null) && (fragment.isInLayout())){
            fragment.getMultiAutoCompleteTextView().setEnabled(bmEnable);
            if (bmEnable)
                fragment.getMultiAutoCompleteTextView().setBackground(getResources().getDrawable(R.drawable.location_border,null));
            else
                fragment.getMultiAutoCompleteTextView().setBackground(getResources().getDrawable(R.drawable.location_border_disabled,null));

        } else {
            if ((fragment != null) && (fragment.isInLayout())) {
                fragment.getMultiAutoCompleteTextView().setEnabled(true);
                fragment.getMultiAutoCompleteTextView().setBackground(getResources().getDrawable(R.drawable.location_border,null));
            }
        }


        if ((managersFragment != null) && (managersFragment.isInLayout())){
            managersFragment.getMultiAutoCompleteTextView().setEnabled(bmEnable);
            if (bmEnable)
                managersFragment.getMultiAutoCompleteTextView().setBackground(getResources().getDrawable(R.drawable.location_border,null));
            else
                managersFragment.getMultiAutoCompleteTextView().setBackground(getResources().getDrawable(R.drawable.location_border_disabled,null));

        }
        final EditText etMsg = (EditText) findViewById(R.id.etMessage);
        etMsg.setEnabled(bmEnable);
        if(bmEnable)
            etMsg.setBackground(getResources().getDrawable(R.drawable.location_border,null));
        else
            etMsg.setBackground(getResources().getDrawable(R.drawable.location_border_disabled,null));

        final SwitchCompat cbNotifyRecipients = (SwitchCompat) findViewById(R.id.cbNotifyRecipients);
        cbNotifyRecipients.setEnabled(bmEnable);
        // The listener is replaced on every call. Turning notify off disables the message field
        // and turning it on enables it again.
        cbNotifyRecipients.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                              etMsg.setEnabled(isChecked);
                                                              if(isChecked)
                                                                    etMsg.setBackground(getResources().getDrawable(R.drawable.location_border,null));
                                                                else
                                                                  etMsg.setBackground(getResources().getDrawable(R.drawable.location_border_disabled,null));
                                                          }
                                                      }

        );
        final EditText groupDescription = (EditText) findViewById(R.id.new_group_description);
        groupDescription.setEnabled(bmEnable);
        if(bmEnable)
            groupDescription.setBackground(getResources().getDrawable(R.drawable.location_border,null));
        else
            groupDescription.setBackground(getResources().getDrawable(R.drawable.location_border_disabled,null));

        // Label colours follow the enabled state, except the members label, which stays black in
        // user mode because members are always editable there.
        int color = getResources().getColor(bmEnable ? R.color.bottom_bar_text_color : R.color.composer_color_gray_bar);

        ((TextView)findViewById(R.id.tvMessage)).setTextColor(color);
        ((TextView)findViewById(R.id.tvNewWorkspaceAddAdminLabel)).setTextColor(userEmails ?
                getResources().getColor(android.R.color.black) : color);

        ((TextView)findViewById(R.id.new_group_description_Label)).setTextColor(color);
        ((SwitchCompat) findViewById(R.id.cbNotifyRecipients)).setTextColor(color);

        // The users help popup follows the enabled state, as in setListPopUp.
        if (mListPopup != null && mListPopup.getContentView() != null)
            mListPopup.getContentView().setVisibility(bmEnable ? View.VISIBLE : View.GONE);

            if(mEnableEditFields != null && mEnableEditFields == bmEnable)
                return;

        mEnableEditFields = bmEnable;

            // For example, typing a group name and then deleting it moves enable_share from true
            // to false, which clears any members typed in between; single-user sharing keeps them.
            if(bmEnable || mShareWorkspaceSingleUser )
                return;

            if ((fragment != null) && (fragment.isInLayout())) {
                if (!fragment.getMultiAutoCompleteTextView().getText().toString().isEmpty())
                    fragment.emptyNames();
            }
            if ((managersFragment != null) && (managersFragment.isInLayout())) {
                if (!managersFragment.getMultiAutoCompleteTextView().getText().toString().isEmpty()){
                    managersFragment.emptyNames();}
            }
                etMsg.setText("");
                groupDescription.setText("");



    }

    /**
     * Attaches the edit-permissions listener again on every resume, in all modes, and refreshes
     * user data from the web on the thread pool. When the fresh data allows changes, the no-rights
     * label is hidden; a refusal here leaves the current state unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        SwitchCompat editPermissionsSwitch = (SwitchCompat) findViewById(R.id.edit_permissions_switch);
        editPermissionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setFragmentReadOnly(!mbPermissionsReadOnly);
                if (mbPermissionsReadOnly)
                    setDefaultPermissions();
            }
        });
        new WebUserDataTask() {
            @Override
            protected void onPostExecute(UserDataJson userData) {
                if (userData != null)
                    mUserData = userData;
                if (null != mUserData && mUserData.getCanChangePermissions() != null) {
                    mCanChangePermissions = mUserData.getCanChangePermissions();
                    if (mCanChangePermissions)
                        findViewById(R.id.edit_permissions_lbl).setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Nothing on this screen reloads on request.
     */
    @Override
    public void refreshContent() {}

    /**
     * Suggestion adapter for both autocomplete fields. It keeps its own mData list and overrides
     * getCount and getItem to read it, so its contents come from setNewData or from the filter
     * rather than from ArrayAdapter's list.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<String>implements Filterable {
        private ArrayList<String> mData;

        public AutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mData = new ArrayList<String>();
        }

        public void setNewData(ArrayList<String> data){
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public String getItem(int index) {
            return mData.get(index);
        }

        /**
         * A row click writes the suggestion into the field itself. In existing-group mode the text
         * goes into the existing-group field as shown. Otherwise it goes into the Active Directory
         * field with the location part cut, so "Finance - corp" becomes "Finance", the name
         * isValidGroupName compares.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TextView originalView = (TextView) super.getView(position, convertView, parent);
            originalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textString = originalView.getText().toString();
                    AutoCompleteTextView textView = mAutoCompleteTextView;
                    if (isSharingExistingGroup()){
                        textView = mAutoCompleteGroupsTextView;
                    }
                    else
                        textString = textString.substring(0,textString.indexOf(" - "));
                    textView.setText(textString);
                    textView.dismissDropDown();
                    textView.setSelection(textString.length());
                }
            });
            return  originalView;
        }

        @Override
        public Filter getFilter() {
            // Runs on the filter's worker thread. While the groups popup is open it returns empty
            // results. In existing-group mode mData is rebuilt from mPermitionGroups by a
            // case-insensitive prefix match, so "fin" keeps "Finance". Otherwise the worker blocks
            // on getActiveDirectoryNames(prefix).execute().get(); that task's onPostExecute
            // replaces the adapter data and the name and GUID lists. publishResults uses only the
            // count computed here.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    FilterResults filterResults = new FilterResults();

                    if ((mGroupListPopup != null) && mGroupListPopup.isShowing())
                        return filterResults;

                    if (prefix != null) {
                        String prefixString = prefix.toString();
                        ArrayList<String> resultData = mData;
                        if(isSharingExistingGroup()) {
                            mData.clear();
                            for (String item : mPermitionGroups) {
                                if (item.toUpperCase().startsWith(prefixString.toUpperCase())) {
                                    mData.add(item);
                                }
                            }
                        }
                        else {
                            try {
                                getActiveDirectoryNames adauthString = new getActiveDirectoryNames(prefixString);
                                if (adauthString.execute().get()) {
                                    resultData = new ArrayList<String>();
                                    if (adauthString.activeDirectoryNames != null) {
                                        for (ActiveDirectoryGroupSuggestionJson suggestion : adauthString.activeDirectoryNames)
                                            resultData.add(suggestion.getName() + " - " + suggestion.getLocation());
                                    }
                                }
                            } catch (InterruptedException e) {
                                WDLog.getLog().printStackTrace(e);
                            } catch (ExecutionException e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }


                        filterResults.values = resultData;
                        filterResults.count = resultData.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A positive count redraws the list; zero marks the data invalid.
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };

            return filter;
        }
    }

    /**
     * Searches Active Directory security groups by the partial name mResha through the web client.
     * On failure it returns false, and onPostExecute keeps the previous lists. On success it
     * builds three index-aligned lists from the suggestions: name, GUID and "name - location"
     * display text. For example, name Finance with location corp gives Finance, its GUID and
     * "Finance - corp". The first two lists go to mValidityData and mActiveDirectoryAddresses, and
     * the display texts go to the Active Directory field's adapter.
     */
    private class getActiveDirectoryNames extends AsyncTask<String, String, Boolean> {

        List<ActiveDirectoryGroupSuggestionJson> activeDirectoryNames;
        private ProgressDialog mSpinner;
        ProgressBar mProgressSpinner;
        private String mResha = "";

        public getActiveDirectoryNames(String resha){
            mResha = resha;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedAddGroupActivity.this
                    , mAccount);
            try{
                ListActiveDirectoryGroupsSuggestionsJson suggestionLisg = new ListActiveDirectoryGroupsSuggestionsJson();
                suggestionLisg.setPartialName(mResha);
                Set<ADGroupType> keysNames = new HashSet<>();
                keysNames.add(ADGroupType.ALL_SECURITY_GROUPS);
                suggestionLisg.setEntityTypesToFind(keysNames);
                activeDirectoryNames = (List<ActiveDirectoryGroupSuggestionJson>) (List) valnoRoApiManager.getWebOnlyApiClient()
                        .searchActiveDirectoryGroups(suggestionLisg).getItems();
            }
            catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isAllPermissionsChanged) {
            if(isAllPermissionsChanged.equals(false))
                return;
            ArrayList<String> TempDisplayNames = new ArrayList<>();
            ArrayList<String> TempNames = new ArrayList<>();
            ArrayList<String> TempDisplayAddresses = new ArrayList<>();

            if (activeDirectoryNames != null){
                for(ActiveDirectoryGroupSuggestionJson suggestion:activeDirectoryNames){
                    TempNames.add(suggestion.getName());
                    TempDisplayAddresses.add(suggestion.getActiveDirectoryGroupGuid());
                    TempDisplayNames.add(suggestion.getName() + " - " + suggestion.getLocation());
                }
            }
            mValidityData = TempNames;
            mActiveDirectoryAddresses = TempDisplayAddresses;

            ((AutoCompleteAdapter)mAutoCompleteTextView.getAdapter()).setNewData(TempDisplayNames);

        }
    }
    /**
     * Help-popup entry for one permitted group. The group name serves as name, email, display text
     * and autocomplete text. Equality compares names only, and isGroup, isToAllGroups and
     * isToAllPermitedMembers all report false.
     */
    private class PermitionGroupItem implements HelpAddUserAdapter.AddUserItem {
        private String mName;
        private String mEmail;
        public boolean isSelected;
        private boolean mIsDistributionList;
        private boolean mIsExchangeContact;
        private String mActiveDirectoryGroup;

        public PermitionGroupItem (String name) {
            mName = name;
            mEmail = name;
            mIsExchangeContact = false;
        }

        public String getEmail() {
            return mEmail;
        }

        public void setEmail(String email) {
            mEmail = email;
        }

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        public boolean isExchangeContact(){
            return mIsExchangeContact;
        }

        public void setIsExchangeContact(boolean isExchange){
            mIsExchangeContact = isExchange;
        }

        public String getActiveDirectoryGroup(){
            return mActiveDirectoryGroup;
        }

        public void setActiveDirectoryGroup(String value){
            mActiveDirectoryGroup = value;
        }

        @Override
        public boolean equals(Object object) {
            boolean res = false;
            if(object != null && mName != null) {
                if(object instanceof PermitionGroupItem) {
                    PermitionGroupItem item = (PermitionGroupItem) object;
                    res = mName.equals(item.getName());

                }
            }
            return res;
        }
        @Override
        public String toString(){
            return mEmail;
        }
        @Override
        public String getDisplayName() {
            return mName;
        }

        @Override
        public String getAutoCompleteName() {
            return mEmail;
        }

        @Override
        public boolean isDistributionList() {
            return mIsDistributionList;
        }


        @Override
        public boolean isGroup() {
            return false;
        }

        @Override
        public boolean isToAllGroups(){
            return  false;
        }

        @Override
        public boolean isToAllPermitedMembers(){
            return  false;
        }

        @Override
        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public void setIsDistributionList(boolean isDistribution) {
            mIsDistributionList = isDistribution;
        }
    }

    /**
     * Watcher given to the groups help adapter with no button enabler. It does nothing before a
     * change, and after each change it moves the cursor to the end of the field.
     */
    public class PermitionGroupChipTextWatcher extends BaseChipTextWatcher {

        AutoCompleteTextView mToAutoComplete;

        public PermitionGroupChipTextWatcher( AutoCompleteTextView textView, IButtonEnabler buttonEnabler){
            super(textView, buttonEnabler);
            mToAutoComplete = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            mToAutoComplete.setSelection(mToAutoComplete.length());
        }
    }
}
