/*
 * Screen for approving one or more pending permission requests on a file, folder or workspace.
 * onCreate reads the request data and any preselected requests from the intent extras, then starts
 * asyncLoading, which fetches the current permission holders and the default permission sets in
 * the background; init builds the UI only after that load succeeds. The checked radio button, kept
 * in mSelectedRadioButton, decides the footer text, which controls of
 * GroupPermissionsDetailsFragment are editable, and which resolve call startApproveTask sends.
 * getEntityWithNewSettings merges a requester's existing permissions with the fragment's
 * selections, and the approve* methods turn that merged entity into a request for the web API
 * client.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.PermissionRequestsListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.async.WebUserDataTask;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.EntityInFolderPermissionsJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListFolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsTemplateForFolderRequestJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDirectMembershipResolveDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.mime.MimeGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Listens to the permissions fragment so that any edit there re-runs the approve-button check, and
 * handles clicks on the approve and cancel buttons through onClick.
 */
public class ApprovePermissionRequestActivity extends AbstractBaseRoboSherlockFragmentActivity implements GroupPermissionsDetailsFragment.OnDetaildChangedListener, View.OnClickListener
{
    private Context mContext;
    private Account mAccount;
    /**
     * Request code used when launching SelectGroupActivity; onActivityResult compares the incoming
     * code with this same field before it reads the chosen group.
     */
    public static int SELECT_GROUP_REQUEST_CODE = 589;
    /**
     * Read from the cache in onCreate and replaced in onResume when the web fetch returns data;
     * only its can-change-permissions flag is consulted.
     */
    private UserDataJson mUserData;
    /**
     * Loaded in asyncLoading from the cache client; supplies the user's default exchange
     * permissions and the organization policy default for comments, so it must be non-null before
     * init and the show* methods run.
     */
    private UserDataJson mUserDetails;
    /**
     * Defaults that setDefaultPermissions pushes into the fragment. asyncLoading overwrites them
     * with the user's exchange defaults when the request has no room id, and forces full access
     * when the file is not one of the recognized office, text, image or PDF types.
     */
    private DefaultWorkspacePermissionsJson mDefaultWorkspacePermissionsJson;
    private TextView mPermissionRequestApproveAddGroupBtn;
    private TextView mPermissionsFooter;
    private RadioGroup mApproveType;
    /**
     * Everyone who currently holds permissions on the requested item; getCurrentEntityFromRequest
     * matches requesters against it by email, ignoring case.
     */
    private ArrayList<CurrentEntity> mCurrentEntities;
    /**
     * Groups that currently hold permissions on the item. For files a group is kept only if it
     * already covers the requested comment or print rights; when the list is empty, init hides the
     * add-to-group option.
     */
    private ArrayList<HelpAddUserAdapter.AddUserItem> mCurrentGroupOnlyEntities;
    private ArrayList<PermissionTemplateResponseJson> mTemplatesList;
    /**
     * The requests being approved; when the caller preselected some, they replace the request
     * data's own list in onCreate.
     */
    private ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> mSelectedPermissionRequests;

    /**
     * Server default exchange permissions. Its default expiration days feed every computed expiry,
     * with 14 days used when it is null, and setFooter may switch its comment flag on.
     */
    private PermissionTemplatePayloadJson mCurrentShareExchangePermission;
    /**
     * Intent extra key; a true value selects the approve title, anything else the manage title.
     */
    public static String APPROVE_REQUEST = "approve_request";

    private BaseJson permissionRequest;
    private PermissionRequestsListAdapter.PermissionRequestData permissionRequestData;

    private LinearLayout mApproveByGroupLayout;
    private LinearLayout mApproveByPermissionsLayout;
    private Button mBtnApprove;
    private Button mBtnCancel;
    /**
     * Id of the checked approval-mode radio button; zero until the first check, so none of the
     * mode comparisons match before then.
     */
    private int mSelectedRadioButton;
    private GroupPermissionsDetailsFragment mGroupPermissionsDetails;

    /**
     * These four values are copied from the fragment on the UI thread in onPreExecute, so
     * doInBackground and getEntityWithNewSettings read a stable snapshot instead of touching the
     * fragment from a worker thread.
     */
    private PermissionSetJson selectedPermissionSet = null;
    private Integer selectedPermissionExpirationDays = null;
    private Date selectedPermissionExpirationDate = null;
    private PermissionTemplateNameRequest selectedTemplateName = null;

    private BaseChipTextWatcher mChipWatcher;
    /**
     * Set when the aggregated request type is COMMENT; it switches showIndividualUser and
     * setFooter to their comment-only variants.
     */
    private boolean mCommentsOnlyMode = false;
    /**
     * True for files whose type falls outside the recognized document, spreadsheet, presentation,
     * text, image and PDF groups; such files are restricted to full access.
     */
    private boolean isSTMFile = false;
    /**
     * Group chosen in SelectGroupActivity; the approve-by-group calls read its entity name, so
     * approval by group needs a selection first.
     */
    private AggregatedPermissionDetailsResponseJson mPermissionDetailsGroup = null;

    /**
     * Mirrors the fragment's read-only state; the permissions switch flips it, and defaults are
     * restored whenever it turns read-only again.
     */
    private boolean mbPermissionsReadOnly = true;
    /**
     * Starts true and is lowered only when user data explicitly reports false; a failed lookup
     * leaves editing allowed.
     */
    private boolean mCanChangePermissions = true;


    /**
     * Chip callbacks that enable approval when a chip is added and disable it when one is removed
     * or the chip text becomes invalid.
     */
    public class ButtonEnabler implements IButtonEnabler
    {
        @Override
        public void chipAdded()
        {
            mBtnApprove.setEnabled(true); }

        @Override
        public void chipRemoved()
        {
            mBtnApprove.setEnabled(false);
        }

        @Override
        public void chipsCorrupted() {   mBtnApprove.setEnabled(false);  }
    }

    /**
     * Reads the intent extras and starts the background load. Views that depend on loaded data are
     * set up later in init, so only the approve button is looked up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.approve_permission_request_layout);

        // Both checks are needed: getBoolean alone would return false for a missing key, which
        // lands on the manage title anyway, but containsKey keeps the intent explicit.
        if(getIntent().getExtras().containsKey(APPROVE_REQUEST) && getIntent().getExtras().getBoolean(APPROVE_REQUEST))
            this.setTitle(getString(R.string.permission_requests_approve_title));
        else
            this.setTitle(getString(R.string.permission_requests_manage_title));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCurrentEntities = new ArrayList<CurrentEntity>();
        mCurrentGroupOnlyEntities = new ArrayList<HelpAddUserAdapter.AddUserItem>();

        mAccount = ValnoRoAccountManager.getActiveAccount(this);

        // The extras hold serialized objects; the casts assume the caller put a BaseJson request
        // and, optionally, a list of SinglePermissionRequest.
        permissionRequest = (BaseJson) this.getIntent().getExtras().get("permission_request");
        mSelectedPermissionRequests = (ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest>) this.getIntent().getExtras().get("permission_request_selected");

        permissionRequestData = PermissionRequestsListAdapter.getDataFromRequestJson(this, permissionRequest);

        // A non-empty preselection narrows the approval to those requests; otherwise the field is
        // pointed at the request data's own list, so both names refer to the same list afterwards.
        if(mSelectedPermissionRequests != null && mSelectedPermissionRequests.size() > 0){
            permissionRequestData.getPermissionRequestList().clear();
            permissionRequestData.getPermissionRequestList().addAll(mSelectedPermissionRequests);
        }
        else
            mSelectedPermissionRequests = permissionRequestData.getPermissionRequestList();

        mTemplatesList = (ArrayList<PermissionTemplateResponseJson>) this.getIntent().getExtras().get("permission_templates_list");
        mGroupPermissionsDetails = (GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);

        mBtnApprove = (Button) this.findViewById(R.id.btn_approve);

        // Started before the cached user data is read; the load finishes asynchronously and calls
        // init or closes the screen.
        asyncLoading();

        try
        {
            // Cache-only read: if the user data is missing or the lookup throws,
            // mCanChangePermissions keeps its default of true and onResume gets another chance to
            // update it.
            mUserData = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
            if (mUserData != null && mUserData.getCanChangePermissions() != null)
                mCanChangePermissions = mUserData.getCanChangePermissions();
        }
        catch (ValnoroSDKException e)
        {
            WDLog.getLog().printStackTrace(e);
        }

        // Hides the edit actions and greys the watermark and comment switches, and shows the label
        // explaining why.
        if (!mCanChangePermissions)
        {
            DisallowChangeToPermission();
            findViewById(R.id.edit_permissions_lbl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the visible screen from the loaded data and picks a default approval mode. It runs on
     * the UI thread from asyncLoading's onPostExecute, after mCurrentEntities,
     * mCurrentShareExchangePermission, mUserDetails and mDefaultWorkspacePermissionsJson are
     * filled; several steps dereference those without null checks.
     */
    private void init()
    {
        //set file name
        TextView tv = (TextView) this.findViewById(R.id.file_name);
        tv.setText(permissionRequestData.getName());
        //set file path
        tv = (TextView) this.findViewById(R.id.file_path);
        tv.setText(permissionRequestData.getLocation());
        // A workspace has no parent location to show.
        if (permissionRequestData.getIsWS())
        {
            findViewById(R.id.file_path).setVisibility(View.GONE);
        }

        mBtnCancel = (Button) this.findViewById(R.id.btn_cancel);
        mPermissionsFooter = (TextView) this.findViewById(R.id.approve_by_permissions_footer);
        mPermissionRequestApproveAddGroupBtn = (TextView) this.findViewById(R.id.permission_request_approve_add_group_btn);

        mBtnCancel.setOnClickListener(this);
        mBtnApprove.setOnClickListener(this);

        ImageView fileIcon = (ImageView) findViewById(R.id.file_icon);
        LinearLayout folderIcon = (LinearLayout) findViewById(R.id.permission_request_icon_ph);

        // Files get a type icon and no role row; folders and workspaces get the placeholder layout
        // with a drawn icon.
        if (permissionRequestData.getIsFile())
        {
            //set file icon
            fileIcon.setVisibility(View.VISIBLE);
            folderIcon.setVisibility(View.GONE);
            int resourceID = ValnoroUtils.getIconResourceIDFromFileName(this, permissionRequestData.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
            fileIcon.setImageResource(resourceID);
            mGroupPermissionsDetails.showRole(false);
        }
        else
        {
            fileIcon.setVisibility(View.GONE);
            folderIcon.setVisibility(View.VISIBLE);
            if (permissionRequestData.getIsWS())
            {
                // A temporary workspace object with only the id and admin access level, built just
                // to let the icon helper choose the workspace icon.
                WorkspaceInfoJson workspaceInfoJson = new WorkspaceInfoJson();
                workspaceInfoJson.setId(permissionRequestData.getRoomId());
                workspaceInfoJson.setAccessLevel(RoomAccessLevel.ADMIN);

                ValnoroUtils.SetWorkspaceIconResource(this, workspaceInfoJson, folderIcon, null, getValnoRoAPIClient().getAccount().name, false);
            }
            else
            {
                // The folder icon helper takes a capability set; upload is passed so the icon is
                // drawn as for an admin folder.
                HashSet<WorkspaceCapabilityType> capListForIcon = new HashSet<>();
                capListForIcon.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(this, folderIcon, false, "ADMINS", capListForIcon, false, false);
            }
        }

        // Medium date plus time in the device's locale, separated by one space.
        String date = DateFormat.getMediumDateFormat(this).format(permissionRequestData.getRequestDate()) + " ";
        date += DateFormat.getTimeFormat(this).format(permissionRequestData.getRequestDate());

        ((TextView) findViewById(R.id.requested_by)).setText(permissionRequestData.getAggregatedRequester());
        ((TextView) findViewById(R.id.request_date)).setText(date);
        ((TextView) findViewById(R.id.request_type)).setText(permissionRequestData.getAggregatedRequestTypeAsString(true));

        // get(0) requires at least one request in the list. The requester's message is shown only
        // when there is a single request with a non-empty message; merged requests hide the
        // message box.
        String message = permissionRequestData.getPermissionRequestList().get(0).getMessage();
        if(permissionRequestData.getPermissionRequestList().size() <= 1 && message != null && !message.isEmpty())
            ((TextView) findViewById(R.id.request_message)).setText(message);
        else
            findViewById(R.id.request_message_container).setVisibility(View.GONE);

        mApproveByGroupLayout = (LinearLayout) findViewById(R.id.approve_group);
        mApproveByPermissionsLayout = (LinearLayout) findViewById(R.id.approve_by_permissions);

        mApproveType = (RadioGroup) findViewById(R.id.approve_type_radio_group);
        // Cleared before the listener is attached, so this reset fires no mode change; the
        // setChecked calls further down do trigger the listener and so run the matching show*
        // method.
        mApproveType.clearCheck();
        mApproveType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Stored first because the show* methods and enableApproveButtonIfNeeded read
                // mSelectedRadioButton.
                mSelectedRadioButton = checkedId;

                switch(checkedId)
                {
                    case R.id.radio_approve_add_group :
                        showAddToGroup();
                        break;
                    case R.id.radio_approve_individual_user :
                        showIndividualUser();
                        break;
                    case R.id.radio_approve_send_copy :
                        showSendCopy();
                        break;
                    case R.id.radio_approve_request :
                        // Example: with no room id and a VIEW or TIME_EXTENSION request this mode
                        // behaves like individual approval; with a room id, or a PRINT request, it
                        // shows the time/print layout instead.
                        boolean isIndividualApproveEnabled = (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) ? true : false;
                        PermissionRequestType aggType = permissionRequestData.getAggregatedRequestType();

                        if((isIndividualApproveEnabled == true) && (aggType.equals(PermissionRequestType.VIEW) || aggType.equals(PermissionRequestType.TIME_EXTENSION)))
                            showIndividualUser();
                        else
                            showApproveTimePrint();
                        break;
                }
                // Runs after the layout switch so the button state reflects the new mode;
                // individual and send-copy modes enable it only once a template is chosen.
                enableApproveButtonIfNeeded();
            }
        });

        // Any single COMMENT, PRINT or TIME_EXTENSION request among the merged ones locks the
        // matching option, even when the aggregated type differs.
        boolean hasComment = false;
        boolean hasPrint = false;
        boolean hasTimeExtension = false;

        for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList())
        {
            if(req.getRequestType() == PermissionRequestType.COMMENT)
                hasComment = true;
            if(req.getRequestType() == PermissionRequestType.PRINT)
                hasPrint = true;
            if(req.getRequestType() == PermissionRequestType.TIME_EXTENSION)
                hasTimeExtension = true;
        }

        if(hasComment)
        {
            // A comment request must grant comments, so the switch is forced on and the
            // edit-permissions label is hidden.
            mGroupPermissionsDetails.setCommentAlwaysOn();
            findViewById(R.id.edit_permissions_lbl).setVisibility(View.GONE);
        }

        if(hasPrint)
            mGroupPermissionsDetails.setPrintOnly(true);

        // Same classification asyncLoading makes; repeated here on the UI thread so the fragment
        // is restricted and the defaults are forced to full access before any mode is shown.
        if (permissionRequestData.getIsFile())
        {
            isSTMFile = true;
            MimeGroup group = ValnoroUtils.getMimeGroupFromFilename(permissionRequestData.getName());
            switch(group)
            {
                case DOCUMENT:
                case SPREADSHEET:
                case PRESENTATION:
                case TEXT:
                case IMAGE:
                case PDF:
                    isSTMFile = false;
                    break;
                default:
                    break;
            }

            if(isSTMFile)
            {
                mGroupPermissionsDetails.setFullAccessOnly();
                mDefaultWorkspacePermissionsJson.setCanCopy(true);
                mDefaultWorkspacePermissionsJson.setCanDownloadProtected(true);
                mDefaultWorkspacePermissionsJson.setCanDownloadOriginal(true);
                mDefaultWorkspacePermissionsJson.setCanEdit(true);
                mDefaultWorkspacePermissionsJson.setCanPrint(true);
                mDefaultWorkspacePermissionsJson.setIsProgrammaticAccess(true);
                mDefaultWorkspacePermissionsJson.setIsSpotlight(false);
            }
        }

        // A null or "0" room id means the request has no room; many branches below and in the
        // approve methods key off this one test.
        boolean isIndividualApproveEnabled = (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) ? true : false;
        // For these rooms comments are turned off both in the fragment and in the defaults that
        // setDefaultPermissions applies later.
        boolean isSpecificFolder = IManageUtil.isImanage(permissionRequestData.getRoomId()) ? true : false;

        //by default Send copy is disabled
        findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);

        if (isIndividualApproveEnabled || hasComment)
            findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);

        // The group option is offered only when at least one current group qualifies; the
        // add-group button then opens SelectGroupActivity for a result.
        if(mCurrentGroupOnlyEntities.size() == 0)
            findViewById(R.id.radio_approve_add_group).setVisibility(View.GONE);
        else
        {
            mPermissionRequestApproveAddGroupBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String workspaceID = permissionRequestData.getRoomId();
                    // The extras describe the item and aggregated request type; the picked group
                    // comes back through onActivityResult as "selected_group".
                    Intent intent = new Intent(ApprovePermissionRequestActivity.this, SelectGroupActivity.class);
                    intent.putExtra("file_path", permissionRequestData.getIsFile());
                    intent.putExtra("documentId", permissionRequestData.getGuid());
                    intent.putExtra("title", permissionRequestData.getName());
                    intent.putExtra("folder", permissionRequestData.getLocation());
                    intent.putExtra("permission_request_type", permissionRequestData.getAggregatedRequestType());
                    intent.putExtra("workspace", workspaceID);
                    startActivityForResult(intent, SELECT_GROUP_REQUEST_CODE);
                }
            });
        }

        if(!permissionRequestData.getIsFile())
            findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);

        // The defaults object is changed too, so a later reset to defaults does not re-enable
        // comments.
        if (isSpecificFolder)
        {
            mGroupPermissionsDetails.setCommentAlwaysOff();
            mDefaultWorkspacePermissionsJson.setIsComment(false);
        }

        // true when every requester already has permissions
        boolean little = true;
        for (PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest : permissionRequestData.getPermissionRequestList())
        {
            if (getCurrentEntityFromRequest(permissionRequest) == null)
            {
                little = false;
                break;
            }
        }

        // An aggregated COMMENT request enters comment-only mode; without a room the group option
        // is also withdrawn.
        if (permissionRequestData.getAggregatedRequestType() == PermissionRequestType.COMMENT)
        {
            mGroupPermissionsDetails.setCommentAlwaysOn();
            findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);

            mCommentsOnlyMode = true;

            if(isIndividualApproveEnabled)
                findViewById(R.id.radio_approve_add_group).setVisibility(View.GONE);
        }

        // Default mode selection. Example: a TIME_EXTENSION request, or a PRINT request with no
        // room id, checks the approve-request radio, whose listener then shows the time/print
        // layout. Otherwise, with no room id and either a VIEW request or at least one requester
        // without permissions, the same radio is checked; failing that, individual approval is
        // checked when neither group nor send-copy is visible, and the mode chooser is hidden.
        if (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.TIME_EXTENSION) || (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.PRINT) && isIndividualApproveEnabled))
        {
            findViewById(R.id.radio_approve_request).setVisibility(View.VISIBLE);
            ((RadioButton) findViewById(R.id.radio_approve_request)).setChecked(true);
        }
        else
        {
            if (isIndividualApproveEnabled && (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.VIEW) || !little))
            {
                findViewById(R.id.radio_approve_request).setVisibility(View.VISIBLE);
                ((RadioButton) findViewById(R.id.radio_approve_request)).setChecked(true);
            }
            else if (findViewById(R.id.radio_approve_send_copy).getVisibility() == View.GONE && findViewById(R.id.radio_approve_add_group).getVisibility() == View.GONE)
            {
                ((RadioButton) findViewById(R.id.radio_approve_individual_user)).setChecked(true);
                // Only one mode is left, so the radio group itself is hidden.
                findViewById(R.id.resolve_type_container).setVisibility(View.GONE);
            }
        }

        // These cases have a single meaningful mode, so the chooser is hidden even when an earlier
        // branch left it visible.
        if(isIndividualApproveEnabled && (permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.VIEW)
                || permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.TIME_EXTENSION)))
        {
            findViewById(R.id.resolve_type_container).setVisibility(View.GONE);
        }

        if (permissionRequestData.getIsFile())
        {
            // Role actions are hidden for files with no room id.
            mGroupPermissionsDetails.hideRoleActions((permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) ? true : false);
            ((RadioButton) findViewById(R.id.radio_approve_individual_user)).setText(R.string.permission_request_radio_approve_individual_user_file);
        }
        else if (!permissionRequestData.getIsWS())
        {
            ((RadioButton) findViewById(R.id.radio_approve_individual_user)).setText(R.string.permission_request_radio_approve_individual_user_folder);
        }

        if (hasTimeExtension == true)
        {
            // Seeds the fragment's expiry with the server default, or 14 days when none is set;
            // e.g. a default of 30 shows 30 days from today.
            int tempExpDays = mCurrentShareExchangePermission.getDefaultExpirationDays() == null ? 14 : mCurrentShareExchangePermission.getDefaultExpirationDays();
            mGroupPermissionsDetails.updateExpTime(tempExpDays);
        }

        SwitchCompat permissionsSwitch = (SwitchCompat) findViewById(R.id.approve_by_permissions_title);

        // Switch stays present but is shown disabled when the user may not change permissions.
        if (!mCanChangePermissions)
        {
            ValnoroUtils.showDisabledSwitchWithColor(permissionsSwitch, ApprovePermissionRequestActivity.this);
        }

        permissionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton b, boolean state)
            {
                // Toggles read-only against the current state held in mbPermissionsReadOnly rather
                // than the switch's state value; full-access files are re-restricted after each
                // toggle.
                setFragmentReadOnly(!mbPermissionsReadOnly);

                if (isSTMFile)
                    mGroupPermissionsDetails.setFullAccessOnly();

                // Turning editing off again discards any edits by restoring the loaded defaults.
                if (mbPermissionsReadOnly)
                    setDefaultPermissions();
            }
        });

        // The no-access choice is never offered when approving a request.
        mGroupPermissionsDetails.hideNoAccess(true);
        hideKeyboard();
    }

    /**
     * Copies the loaded defaults into the fragment's controls; called when individual mode opens
     * and whenever editing is switched back off.
     */
    private void setDefaultPermissions()
    {
        this.mGroupPermissionsDetails.setNewGroupDefaultValues(mDefaultWorkspacePermissionsJson);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if(id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Send-copy mode shows permission controls only and a footer computed from the server exchange
     * defaults. Example: default expiration days of 7 prints the date seven days from now as "MMM
     * dd, yyyy"; null prints the "never" string.
     */
    private void showSendCopy()
    {
        hideKeyboard();

        mApproveByGroupLayout.setVisibility(View.GONE);
        mApproveByPermissionsLayout.setVisibility(View.VISIBLE);
        showPermissionsLayout();
        mGroupPermissionsDetails.setPermissionsOnly(true);

        //set footer text
        String expireString = getString(R.string.permission_expiration_never);
        if(mCurrentShareExchangePermission.getDefaultExpirationDays() != null)
        {
            Calendar calPermissionExpiration = Calendar.getInstance();
            calPermissionExpiration.setTime(new Date());
            calPermissionExpiration.add(Calendar.DAY_OF_YEAR, mCurrentShareExchangePermission.getDefaultExpirationDays());

            Date expirationDate = calPermissionExpiration.getTime();
            expireString = new SimpleDateFormat("MMM dd, yyyy").format(expirationDate);
        }

        // On/off labels for watermark and comments come straight from the exchange defaults, not
        // from the fragment.
        String watermarkString = getString(mCurrentShareExchangePermission.isWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
        String commentsString = getString(mCurrentShareExchangePermission.isComment() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
        mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_default, expireString, watermarkString, commentsString));
        mPermissionsFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the group panel and clears any earlier pick; approval stays disabled until
     * setSelectedGroup receives a group.
     */
    private void showAddToGroup()
    {
        mApproveByGroupLayout.setVisibility(View.VISIBLE);
        mApproveByPermissionsLayout.setVisibility(View.GONE);
        mPermissionsFooter.setVisibility(View.GONE);
        setSelectedGroup(null);
        mBtnApprove.setEnabled(false);
    }

    /**
     * Comment-only mode locks the fragment to comments and allows approval at once; otherwise the
     * full permission set is shown read-only with the loaded defaults until the user turns on
     * editing.
     */
    private void showIndividualUser()
    {
        hideKeyboard();
        showPermissionsLayout();

        if(mCommentsOnlyMode)
        {
            mGroupPermissionsDetails.setCommentOnly(true);
            mBtnApprove.setEnabled(true);
            setFooter();
        }
        else
        {
            mPermissionsFooter.setVisibility(View.GONE);
            mGroupPermissionsDetails.setTimeOnly(false);
            mGroupPermissionsDetails.setPermissionsOnly(false);
            setFragmentReadOnly(true);
            setDefaultPermissions();

            if(isSTMFile)
                mGroupPermissionsDetails.showReadOnlyNote(true);
        }
    }

    /**
     * Shows the permissions panel and sets the initial comment switch. Precedence: any COMMENT
     * request forces it on; else send-copy mode or a missing room id use the exchange default;
     * else the organization policy default from mUserDetails.
     */
    private void showPermissionsLayout()
    {
        hideKeyboard();

        mApproveByGroupLayout.setVisibility(View.GONE);
        mApproveByPermissionsLayout.setVisibility(View.VISIBLE);
        mPermissionsFooter.setVisibility(View.VISIBLE);

        // mSelectedRadioButton is already set by the radio listener before this runs, so send-copy
        // mode is detected correctly.
        boolean useServerDefaults = (mSelectedRadioButton == R.id.radio_approve_send_copy || permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) ? true : false;
        boolean hasComment = false;

        // update comment state user role
        for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList())
        {
            if(req.getRequestType() == PermissionRequestType.COMMENT)
            {
                hasComment = true;
                break;
            }
        }

        mGroupPermissionsDetails.setComment(hasComment ? Boolean.TRUE : useServerDefaults ? mCurrentShareExchangePermission.isComment() : mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue());
    }

    /**
     * Used for time-extension and print approvals: hides the other mode buttons and the chooser,
     * then relabels the switch for the request type.
     */
    private void showApproveTimePrint()
    {
        hideKeyboard();

        findViewById(R.id.radio_approve_add_group).setVisibility(View.GONE);
        findViewById(R.id.radio_approve_send_copy).setVisibility(View.GONE);
        findViewById(R.id.radio_approve_individual_user).setVisibility(View.GONE);

        showPermissionsLayout();
        findViewById(R.id.resolve_type_container).setVisibility(View.GONE);

        SwitchCompat permissionsSwitch = (SwitchCompat) findViewById(R.id.approve_by_permissions_title);

        setFooter();

        // Time extension edits only the expiry and can be approved immediately; other requests
        // edit permissions only, and print requests are further limited to print.
        if(permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.TIME_EXTENSION))
        {
            permissionsSwitch.setText(getString(R.string.permission_request_time_expiration));
            mGroupPermissionsDetails.setPermissionsOnly(false);
            mGroupPermissionsDetails.setTimeOnly(true);
            mBtnApprove.setEnabled(true);
        }
        else
        {
            permissionsSwitch.setText(getString(R.string.permission_label));
            mGroupPermissionsDetails.setPermissionsOnly(true);
            if(permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.PRINT))
                mGroupPermissionsDetails.setPrintOnly(true);
        }
    }

    /**
     * Callback from the fragment whenever its details change.
     */
    @Override
    public void OnDetaildChanged()
    {
        enableApproveButtonIfNeeded();
    }

    /**
     * Only ever enables the button. Approve-request mode is always approvable; individual and
     * send-copy modes need a chosen template; group mode is handled by setSelectedGroup and the
     * chip callbacks.
     */
    private void enableApproveButtonIfNeeded()
    {
        if(mSelectedRadioButton == R.id.radio_approve_request)
        {
            mBtnApprove.setEnabled(true);
            return;
        }
        else if(mSelectedRadioButton == R.id.radio_approve_individual_user || mSelectedRadioButton == R.id.radio_approve_send_copy)
        {
            if(mGroupPermissionsDetails != null && mGroupPermissionsDetails.getTemplateName() != null)
                mBtnApprove.setEnabled(true);
        }
    }

    /**
     * When nothing has focus a throwaway view supplies the window token passed to
     * hideSoftInputFromWindow.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if(view == null)
            view = new View(this);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_approve:
                startApproveTask();
                break;

            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * Runs the approval off the UI thread behind a non-cancelable progress dialog; success shows a
     * toast and closes the screen, failure shows a toast and leaves the screen open.
     */
    private void startApproveTask()
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            private ProgressDialog spinner;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                // The dialog is created before the null check so onPostExecute can always dismiss
                // it; without the fragment, the selected* fields keep their previous values.
                spinner = new ProgressDialog(ApprovePermissionRequestActivity.this);
                spinner.setTitle(ApprovePermissionRequestActivity.this.getResources().getString(R.string.permission_request_approve_loading_title));
                spinner.setMessage(ApprovePermissionRequestActivity.this.getResources().getString(R.string.processing));
                spinner.setCancelable(false);
                spinner.show();

                if(mGroupPermissionsDetails == null)
                    return;

                selectedPermissionSet = mGroupPermissionsDetails.getPermissionSet();
                selectedPermissionExpirationDays = mGroupPermissionsDetails.getPermissionExpirationDays();
                selectedPermissionExpirationDate = mGroupPermissionsDetails.getSelectedExpirationDate();
                selectedTemplateName = mGroupPermissionsDetails.getTemplateName();
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                try
                {
                    // Send copy sends one call for the whole request list, using the first
                    // request's requester to build the settings.
                    if(mSelectedRadioButton == R.id.radio_approve_send_copy)
                    {
                        PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest = permissionRequestData.getPermissionRequestList().get(0);
                        CurrentEntity singleCurrentEntity = getCurrentEntityFromRequest(permissionRequest);
                        CurrentEntity newEntity = getEntityWithNewSettings(permissionRequest, singleCurrentEntity);

                        if(permissionRequestData.getIsFile())
                            approveDocumentByPermissions(permissionRequestData.getPermissionRequestList(), newEntity);
                        else
                            approveFolderByPermissions(permissionRequestData.getPermissionRequestList(), newEntity);
                    }
                    else
                    {
                        // Other modes resolve each request separately; a failure stops the loop,
                        // so earlier requests may already be approved when false is returned.
                        for (PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest : permissionRequestData.getPermissionRequestList())
                        {
                            CurrentEntity singleCurrentEntity = getCurrentEntityFromRequest(permissionRequest);
                            CurrentEntity newEntity = getEntityWithNewSettings(permissionRequest, singleCurrentEntity);

                            if (mSelectedRadioButton == R.id.radio_approve_add_group)
                            {
                                if (permissionRequestData.getIsFile())
                                    approveDocumentByGroup(permissionRequest, newEntity);
                                else
                                    approveFolderByGroup(permissionRequest, newEntity);
                            }
                            else
                            {
                                // Wraps the single request in a list because the by-permissions
                                // methods accept a batch.
                                ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> requestList = new ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest>();
                                requestList.add(permissionRequest);

                                if (permissionRequestData.getIsFile())
                                    approveDocumentByPermissions(requestList, newEntity);
                                else
                                    approveFolderByPermissions(requestList, newEntity);
                            }
                        }
                    }
                    return true;
                }
                catch (Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);

                spinner.dismiss();

                // Shows the success or failure message; the screen is closed only on success.
                Toast.makeText(ApprovePermissionRequestActivity.this, getText(result == true ? R.string.permission_request_approve_success : R.string.permission_request_approve_fail), Toast.LENGTH_LONG).show();
                if(result)
                    finish();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Linear scan; returns the first current entity whose email equals the requester ignoring
     * case, or null when the requester holds no permissions yet.
     */
    private CurrentEntity getCurrentEntityFromRequest(PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest)
    {
        CurrentEntity foundEntity = null;

        for (CurrentEntity currEntity : mCurrentEntities)
            if (currEntity.getEmail().compareToIgnoreCase(permissionRequest.getRequester()) == 0)
            {
                foundEntity = currEntity;
                break;
            }

        return foundEntity;
    }

    /**
     * Builds the permissions to grant one requester. It starts from the requester's current
     * entity, or from defaults when there is none, then overrides expiry, template, watermark and
     * comment according to the request type and the checked mode. Example: an existing ONLINE_VIEW
     * holder with an expired date asks to PRINT in approve-request mode; the expiry is moved to
     * today plus the default days, the expiry override is skipped because the request is not
     * TIME_EXTENSION and the mode is not individual, and the template becomes the fragment's
     * selection because the request is PRINT.
     */
    private CurrentEntity getEntityWithNewSettings(PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest, CurrentEntity singleCurrentEntity)
    {
        String name = "";
        String email = "";
        boolean watermark = false;
        boolean comment = false;
        Date expirationDate = null;
        // Fallback template used only when neither an existing entity nor the fragment supplies
        // one.
        String templateName = "ONLINE_VIEW";

        if (singleCurrentEntity != null)
        {
            templateName = singleCurrentEntity.getPermissionTemplateName();
            name = singleCurrentEntity.getName();
            email = singleCurrentEntity.getEmail();
            watermark = singleCurrentEntity.getIsWatermark();
            comment = singleCurrentEntity.getIsComment();
            // An already expired date is pushed forward so the re-granted permission is not born
            // expired.
            expirationDate = fixExpirationDateIfNeeded(singleCurrentEntity.getExpirationDate());
        }
        else
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            boolean isIndividualApproveEnabled = (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) ? true : false;

            // Only requests without a room get a default expiry, today plus the default days or
            // 14; with a room the expiry stays null.
            if(isIndividualApproveEnabled)
            {
                int tmpExpDays = mCurrentShareExchangePermission.getDefaultExpirationDays() == null ? 14 : mCurrentShareExchangePermission.getDefaultExpirationDays();
                calendar.add(Calendar.DAY_OF_YEAR, tmpExpDays);
                expirationDate = calendar.getTime();
            }

            // The comment default follows the same split as elsewhere: exchange defaults without a
            // room, organization policy with one.
            if(isIndividualApproveEnabled)
                comment = mCurrentShareExchangePermission.isComment();
            else
                comment = mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue().booleanValue();
        }

        // Time extensions and individual approvals take the fragment's expiry; days win over an
        // explicit date, and when the fragment gives neither the expiry becomes null, which later
        // means never expires.
        if ((!permissionRequest.getRequestType().equals(PermissionRequestType.COMMENT)) && (permissionRequest.getRequestType().equals(PermissionRequestType.TIME_EXTENSION) || mSelectedRadioButton == R.id.radio_approve_individual_user))
        {
            if (this.selectedPermissionExpirationDays != null || this.selectedPermissionExpirationDate != null)
            {
                if (this.selectedPermissionExpirationDays != null)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.DAY_OF_YEAR, this.selectedPermissionExpirationDays);
                    expirationDate = calendar.getTime();
                }
                else
                    expirationDate = selectedPermissionExpirationDate;
            }
            else
                expirationDate = null;
        }

        // The selected template replaces the current one for print requests, individual and
        // send-copy modes, VIEW requests approved directly, and comment requests from users who
        // hold no permissions yet.
        if (this.selectedTemplateName != null)
        {
            //for Print request, individual user approve or send copy use new selected settings for all permissions
            if (permissionRequest.getRequestType().equals(PermissionRequestType.PRINT) || (mSelectedRadioButton == R.id.radio_approve_individual_user) || (mSelectedRadioButton == R.id.radio_approve_send_copy))
                templateName = this.selectedTemplateName.name();

            // if request view permissions and approve do the same
            if (permissionRequest.getRequestType().equals(PermissionRequestType.VIEW) && (mSelectedRadioButton == R.id.radio_approve_request))
                templateName = this.selectedTemplateName.name();

            if (singleCurrentEntity == null && permissionRequest.getRequestType().equals(PermissionRequestType.COMMENT))
                templateName = this.selectedTemplateName.name();
        }

        // Watermark and comment come from the fragment only in individual mode; YesNoDefault
        // values other than YES count as off.
        if (this.selectedPermissionSet != null && mSelectedRadioButton == R.id.radio_approve_individual_user)
        {
            watermark = this.selectedPermissionSet.getWatermark().equals(YesNoDefault.YES);
            comment = this.selectedPermissionSet.getComment().equals(YesNoDefault.YES);
        }

        // Applied last so a comment request always grants comments, whatever the fragment or
        // defaults say.
        if (permissionRequest.getRequestType().equals(PermissionRequestType.COMMENT))
            comment = true;

        CurrentEntity newEntity = new CurrentEntity(name, email, watermark, comment, expirationDate, templateName);

        return newEntity;
    }

    /**
     * Sends one document resolve call for the given requests, all approved with the same entity
     * settings. The approve-as-direct-users flag is true only when the request has a room and the
     * mode is not send copy, and the send-copy flag follows the checked mode.
     */
    private void approveDocumentByPermissions(ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> requests, CurrentEntity entity) throws ValnoroSDKException
    {
        boolean isIndividualApproveEnabled = (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) ? true : false;

        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForDocumentPermissionRequestJson approvePermissionRequestJson = new ResolveActionForDocumentPermissionRequestJson();

        approvePermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);
        approvePermissionRequestJson.setApproveByAddingAsDirectUsers((!isIndividualApproveEnabled && (mSelectedRadioButton != R.id.radio_approve_send_copy)) ? true : false);
        approvePermissionRequestJson.setApproveBySendCopy((mSelectedRadioButton == R.id.radio_approve_send_copy) ? true : false);
        approvePermissionRequestJson.setDocUUID(permissionRequestData.getGuid());
        approvePermissionRequestJson.setExpirationDate(entity.getExpirationDate());
        approvePermissionRequestJson.setGroupAddressToBeApprovedBy(null);
        approvePermissionRequestJson.setMessageToSend("");
        approvePermissionRequestJson.setSendEmail(true);
        // A null expiry is sent both as a null date and as never-expires.
        approvePermissionRequestJson.setSetNeverExpires(entity.getExpirationDate() == null ? true : false);

        // Each requester is sent together with its own request type, so merged requests of
        // different types stay distinct.
        Set<PermissionRequestUserAndTypeJson> peermittedUsers = new HashSet<PermissionRequestUserAndTypeJson>();

        for (PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest : requests)
        {
            PermissionRequestUserAndTypeJson child = new PermissionRequestUserAndTypeJson();
            child.setRequesterAddress(permissionRequest.getRequester());
            child.setRequestType(permissionRequest.getRequestType());

            peermittedUsers.add(child);
        }

        approvePermissionRequestJson.setRequesters(peermittedUsers);

        PermissionsTemplateRequestJson approveByJson = new PermissionsTemplateRequestJson();
        approveByJson.setComment(entity.getIsComment());
        approveByJson.setExpirationDate(entity.getExpirationDate());
        approveByJson.setWatermark(entity.getIsWatermark());
        // The stored template name must exactly match a PermissionTemplateNameRequest constant;
        // otherwise valueOf throws and the approval is reported as failed.
        approveByJson.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, entity.getPermissionTemplateName()));
        approvePermissionRequestJson.setPermissionTemplateToBeApprovedBy(approveByJson);

        api.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(approvePermissionRequestJson);

    }

    /**
     * Approves one document request by placing the requester in the selected group; the group
     * supplies the permissions, so no template is sent and the access never expires.
     */
    private void approveDocumentByGroup(PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest, CurrentEntity entity) throws ValnoroSDKException
    {
        // Requires setSelectedGroup to have stored a group first.
        String group = mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName();

        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForDocumentPermissionRequestJson approvePermissionRequestJson = new ResolveActionForDocumentPermissionRequestJson();

        approvePermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);
        approvePermissionRequestJson.setApproveByAddingAsDirectUsers(false);
        approvePermissionRequestJson.setApproveBySendCopy(false);
        approvePermissionRequestJson.setDocUUID(permissionRequestData.getGuid());
        approvePermissionRequestJson.setExpirationDate(null);
        approvePermissionRequestJson.setGroupAddressToBeApprovedBy(group);

        approvePermissionRequestJson.setMessageToSend("");
        approvePermissionRequestJson.setSendEmail(true);
        approvePermissionRequestJson.setSetNeverExpires(true);

        Set<PermissionRequestUserAndTypeJson> peermittedUsers = new HashSet<PermissionRequestUserAndTypeJson>();
        PermissionRequestUserAndTypeJson child = new PermissionRequestUserAndTypeJson();

        child.setRequesterAddress(permissionRequest.getRequester());
        child.setRequestType(permissionRequest.getRequestType());
        peermittedUsers.add(child);
        approvePermissionRequestJson.setRequesters(peermittedUsers);

        approvePermissionRequestJson.setPermissionTemplateToBeApprovedBy(null);

        api.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(approvePermissionRequestJson);
    }

    /**
     * Sends one folder resolve call. The room is addressed by numeric id when the room id parses
     * as an integer, otherwise the value is sent as a room guid; the folder is resolved the same
     * way, with a guid lookup when the server supports folder guids.
     */
    private void approveFolderByPermissions(ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> requests, CurrentEntity entity) throws ValnoroSDKException
    {
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForFolderPermissionRequestJson approvePermissionRequestJson = new ResolveActionForFolderPermissionRequestJson();

        approvePermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);
        try
        {
            int roomId = Integer.parseInt(permissionRequestData.getRoomId());
            approvePermissionRequestJson.setRoomId(roomId);
        }
        catch (Exception e)
        {
            approvePermissionRequestJson.setRoomGuid(permissionRequestData.getRoomId());
        }
        // A non-numeric folder value makes parseInt throw, and the catch below sends the value
        // itself as the folder guid.
        try
        {
           int folderId = Integer.parseInt(permissionRequestData.getGuid());
            if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null)
            {
                if(permissionRequestData.getGuid() != null)
                {
                    // Converts the numeric folder id to a guid through the utility; a null answer
                    // falls back to the numeric id.
                    String folderGUID = ValnoroUtils.getFolderGuidFromId(permissionRequestData.getRoomId(), permissionRequestData.getGuid());
                    if(folderGUID != null)
                        approvePermissionRequestJson.setFolderGuid(folderGUID);
                    else
                        approvePermissionRequestJson.setFolderId(folderId);
                }
                else
                    approvePermissionRequestJson.setFolderId(folderId);
            }
            else
                approvePermissionRequestJson.setFolderId(folderId);

        }
        catch (Exception e)
        {
            approvePermissionRequestJson.setFolderGuid(permissionRequestData.getGuid());
        }

        UserDirectMembershipResolveDataJson membershipResolveDataJson = new UserDirectMembershipResolveDataJson();
        // Direct folder membership needs the role currently chosen in the fragment, in addition to
        // the permission template.
        membershipResolveDataJson.setRole(mGroupPermissionsDetails.getRole().getName());

        PermissionsTemplateForFolderRequestJson approveByJson = new PermissionsTemplateForFolderRequestJson();
        approveByJson.setExpirationDate(entity.getExpirationDate());
        approveByJson.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, entity.getPermissionTemplateName()));
        approveByJson.setWatermark(entity.getIsWatermark());
        // Both watermark setters receive the same value.
        approveByJson.setWaterMark(entity.getIsWatermark());
        approveByJson.setComment(entity.getIsComment());
        membershipResolveDataJson.setPermissionsTemplate(approveByJson);
        approvePermissionRequestJson.setDirectUserPermissionsToBeApprovedBy(membershipResolveDataJson);
        approvePermissionRequestJson.setGroupAddressToBeApprovedBy(null);

        approvePermissionRequestJson.setMessageToSend("");
        approvePermissionRequestJson.setSendEmail(true);

        Set<PermissionRequestUserAndTypeJson> peermittedUsers = new HashSet<PermissionRequestUserAndTypeJson>();

        for (PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest : requests)
        {
            PermissionRequestUserAndTypeJson child = new PermissionRequestUserAndTypeJson();
            child.setRequesterAddress(permissionRequest.getRequester());
            child.setRequestType(permissionRequest.getRequestType());

            peermittedUsers.add(child);
        }

        approvePermissionRequestJson.setRequesters(peermittedUsers);

        api.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(approvePermissionRequestJson);

    }

    /**
     * Looks the folder up in the cache, then through the syncing client when the cache misses, and
     * returns its uuid. Any failure, including a non-numeric folder id or a null result, yields
     * null so the caller can fall back to the numeric id.
     */
    private String getFolderGUIDFromID(ValnoRoApiManager api, String folderID, Integer roomId, String roomGUID)
    {
        String folderGUID = null;
        try
        {
            GetFolderInfoJson fInfo2 = new GetFolderInfoJson();

            // Exactly one room identifier is set, preferring the numeric id.
            if (roomId != null)
                fInfo2.setRoomId(roomId);
            else
                fInfo2.setRoomGuid(roomGUID);

            fInfo2.setFolderId(Integer.parseInt(folderID));
            FolderJson f2 = api.getCacheOnlyApiClient().getFolderInfo(fInfo2);

            if (f2 == null)
                f2 = api.getSyncingWebAndUpdateCacheApiClient().getFolderInfo(fInfo2);

            folderGUID = f2.getUuid();
        }
        catch (Exception e)
        {
            folderGUID = null;
        }

        return folderGUID;
    }

    /**
     * Approves one folder request by adding the requester to the selected group. The room and
     * folder are addressed as in approveFolderByPermissions, but the guid lookup here goes through
     * getFolderGUIDFromID.
     */
    private void approveFolderByGroup(PermissionRequestsListAdapter.SinglePermissionRequest permissionRequest, CurrentEntity entity) throws ValnoroSDKException
    {
        String group = mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName();

        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
        ResolveActionForFolderPermissionRequestJson approvePermissionRequestJson = new ResolveActionForFolderPermissionRequestJson();

        approvePermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);
        try
        {
            int roomId = Integer.parseInt(permissionRequestData.getRoomId());
            approvePermissionRequestJson.setRoomId(roomId);
        }
        catch (Exception e)
        {
            approvePermissionRequestJson.setRoomGuid(permissionRequestData.getRoomId());
        }

        approvePermissionRequestJson.setGroupAddressToBeApprovedBy(group);
        // When the folder guid is null, or folder guids are unsupported, the numeric folder id is
        // used; if the value is not numeric the parse throws and the catch sends it as a guid.
        if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && permissionRequestData.getGuid() != null)
        {
            try
            {
                String folderGUID = getFolderGUIDFromID(api, permissionRequestData.getGuid(), approvePermissionRequestJson.getRoomId(), approvePermissionRequestJson.getRoomGuid());
                if(folderGUID != null)
                    approvePermissionRequestJson.setFolderGuid(folderGUID);
                else
                    approvePermissionRequestJson.setFolderId(Integer.parseInt(permissionRequestData.getGuid()));
            }
            catch (Exception e)
            {
                WDLog.getLog().printStackTrace(e);
                approvePermissionRequestJson.setFolderGuid(permissionRequestData.getGuid());
            }
        }
        else
        {
            try
            {
                int folderId = Integer.parseInt(permissionRequestData.getGuid());
                approvePermissionRequestJson.setFolderId(folderId);
            }
            catch (Exception e)
            {
                approvePermissionRequestJson.setFolderGuid(permissionRequestData.getGuid());
            }
        }

        approvePermissionRequestJson.setMessageToSend("");
        approvePermissionRequestJson.setSendEmail(true);

        Set<PermissionRequestUserAndTypeJson> peermittedUsers = new HashSet<PermissionRequestUserAndTypeJson>();
        PermissionRequestUserAndTypeJson child = new PermissionRequestUserAndTypeJson();

        child.setRequesterAddress(permissionRequest.getRequester());
        child.setRequestType(permissionRequest.getRequestType());
        peermittedUsers.add(child);
        approvePermissionRequestJson.setRequesters(peermittedUsers);

        PermissionsTemplateRequestJson approveByJson = new PermissionsTemplateRequestJson();
        approveByJson.setComment(entity.getIsComment());
        approveByJson.setExpirationDate(null);
        approveByJson.setWatermark(entity.getIsWatermark());

        api.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(approvePermissionRequestJson);
    }

    /**
     * Loads everything init needs, then on the UI thread either runs init or reports the item as
     * not found and finishes. Fields written in doInBackground are read only after onPostExecute,
     * so init sees complete data.
     */
    private void asyncLoading()
    {
        new AsyncTask<Void, Void, Void>()
        {
            private ProgressDialog spinner;
            // An SDK failure anywhere in the load is kept here and makes onPostExecute close the
            // screen.
            private ValnoroSDKException exception = null;
            // Becomes true only after all default permission sets are fetched and adjusted; see
            // the existing note in the catch below.
            private boolean defaultsLoaded = false;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                spinner = new ProgressDialog(ApprovePermissionRequestActivity.this);
                spinner.setTitle(getResources().getString(R.string.please_wait));
                spinner.setMessage(getResources().getString(R.string.loading));
                spinner.setCancelable(false);
                spinner.show();
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();
                    // Filled first because init and setFooter match requesters against these
                    // lists.
                    getAllCurrentEntities(api);
                    mCurrentShareExchangePermission = api.getWebOnlyApiClient().listDefaultExchangePermissions();
                    mUserDetails = api.getCacheOnlyApiClient().getUserData();
                    mDefaultWorkspacePermissionsJson = api.getSyncedCacheApiClient().listDefaultWorkspacePermissions();

                    // Without a room, the user's own default exchange permissions replace the
                    // workspace defaults field by field, and the expiration days come from the
                    // server exchange defaults.
                    if (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0"))
                    {
                        mDefaultWorkspacePermissionsJson.setDefaultExpirationDays(mCurrentShareExchangePermission.getDefaultExpirationDays());
                        mDefaultWorkspacePermissionsJson.setCanCopy(mUserDetails.getDefaultExchangePermissions().isCanCopy());
                        mDefaultWorkspacePermissionsJson.setCanDownloadProtected(mUserDetails.getDefaultExchangePermissions().isCanDownloadProtected());
                        mDefaultWorkspacePermissionsJson.setCanDownloadOriginal(mUserDetails.getDefaultExchangePermissions().isCanDownloadOriginal());
                        mDefaultWorkspacePermissionsJson.setCanEdit(mUserDetails.getDefaultExchangePermissions().isCanEdit());
                        mDefaultWorkspacePermissionsJson.setCanPrint(mUserDetails.getDefaultExchangePermissions().isCanPrint());
                        mDefaultWorkspacePermissionsJson.setIsProgrammaticAccess(mUserDetails.getDefaultExchangePermissions().isProgrammaticAccess());
                        mDefaultWorkspacePermissionsJson.setIsSpotlight(mUserDetails.getDefaultExchangePermissions().isSpotlight());
                        mDefaultWorkspacePermissionsJson.setIsWatermark(mUserDetails.getDefaultExchangePermissions().isWatermark());
                        mDefaultWorkspacePermissionsJson.setIsComment(mUserDetails.getDefaultExchangePermissions().isComment());
                    }

                    defaultsLoaded = true;

                    if (permissionRequestData.getIsFile())
                    {
                        isSTMFile = true;
                        MimeGroup group = ValnoroUtils.getMimeGroupFromFilename(permissionRequestData.getName());
                        switch(group)
                        {
                            case DOCUMENT:
                            case SPREADSHEET:
                            case PRESENTATION:
                            case TEXT:
                            case IMAGE:
                            case PDF:
                                isSTMFile = false;
                                break;
                            default:
                                break;
                        }

                        if(isSTMFile)
                        {
                            mGroupPermissionsDetails.setFullAccessOnly();
                            mDefaultWorkspacePermissionsJson.setCanCopy(true);
                            mDefaultWorkspacePermissionsJson.setCanDownloadProtected(true);
                            mDefaultWorkspacePermissionsJson.setCanDownloadOriginal(true);
                            mDefaultWorkspacePermissionsJson.setCanEdit(true);
                            mDefaultWorkspacePermissionsJson.setCanPrint(true);
                            mDefaultWorkspacePermissionsJson.setIsProgrammaticAccess(true);
                            mDefaultWorkspacePermissionsJson.setIsSpotlight(false);
                        }
                    }
                }
                catch(ValnoroSDKException e)
                {
                    exception = e;
                    WDLog.getLog().printStackTrace(e);
                }
                catch (Exception e)
                {
                    // Any other exception is only logged. Before the defaults are loaded it closes
                    // the screen too, since init needs them; after, init still runs.
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);

                // Either an SDK error or an early failure closes the screen instead of building
                // it.
                if (exception != null || !defaultsLoaded)
                {
                    Toast.makeText(ApprovePermissionRequestActivity.this, getString(R.string.permission_request_document_not_found), Toast.LENGTH_LONG).show();
                    ApprovePermissionRequestActivity.this.finish();
                }
                else
                    init();

                // Dismissed after init so the dialog stays up while the UI is built.
                spinner.dismiss();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refills mCurrentEntities and mCurrentGroupOnlyEntities for the requested item. Folders go to
     * getAllCurrentFolderEntities; files without a room read the document's permissions list, and
     * files with a room read aggregated permission details.
     */
    private void getAllCurrentEntities(ValnoRoApiManager api) throws ValnoroSDKException
    {
        // Cleared first so a repeated load does not leave duplicates.
        this.mCurrentEntities.clear();
        this.mCurrentGroupOnlyEntities.clear();

        boolean hasComment = false;
        boolean hasPrint = false;

        // Any comment or print request among the merged ones filters which groups may be offered.
        for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList())
        {
            if(req.getRequestType() == PermissionRequestType.COMMENT)
                hasComment = true;

            if(req.getRequestType() == PermissionRequestType.PRINT)
                hasPrint = true;
        }

        if (permissionRequestData.getIsFile() != true)
        {
            getAllCurrentFolderEntities(api);
            return;
        }

        if (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0"))
        {
            ItemListJson perms = api.getWebOnlyApiClient().getPermissions(permissionRequestData.getGuid());

            if (perms != null && perms.getItems() != null)
            {
                // The item list is untyped, so it is cast through a raw List.
                for(EntityPermissionJson singlePermission : (List<EntityPermissionJson>) (List) perms.getItems())
                {
                    String name = singlePermission.getPermittedEntity().getName();
                    String email = singlePermission.getPermittedEntity().getAddress();
                    boolean watermark = singlePermission.getPermissions().getWatermark() == true;
                    boolean comment = singlePermission.getPermissions().isComment() == true;
                    Date expirationDate = singlePermission.getPermissions().getExpirationDate();
                    String templateName = ValnoroUtils.getPermissionTemplateName(mTemplatesList, singlePermission.getPermissions());

                    CurrentEntity singleCE = new CurrentEntity(name, email, watermark, comment, expirationDate, templateName);
                    mCurrentEntities.add(singleCE);

                    // Only groups that already grant the requested comment or print rights are
                    // offered for approval by group.
                    if (singlePermission.getPermittedEntity().getEntityType().equals(EntityType.GROUP))
                    {
                        if(checkIfShouldAddGroup(singleCE, hasComment, hasPrint))
                            mCurrentGroupOnlyEntities.add(singleCE);
                    }
                }
            }
        }
        else
        {
            ListPermissionDetailsJson json = new ListPermissionDetailsJson();

            // -1 marks a room id that is neither numeric nor convertible through its CMIS id; such
            // rooms are queried through the transient details call.
            int roomId = -1;
            try
            {
                roomId = Integer.parseInt(permissionRequestData.getRoomId());
            }
            catch (NumberFormatException e)
            {
               try
               {
                   roomId = Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(permissionRequestData.getRoomId()));
               }
               catch (Exception ex)
               {
                   //room id is not numeric
               }
            }


            json.setRoomId(roomId);
            Set<String> documentGuids = new HashSet<String>();
            documentGuids.add(permissionRequestData.getGuid());
            json.setDocumentGuids(documentGuids);

            PermissionDetailsJson perms = null;

            if(roomId > -1)
                perms = api.getWebOnlyApiClient().listPermissionDetails(json);
            else
                perms = api.getWebOnlyApiClient().listTransientPermissionDetails(permissionRequestData.getRoomId(), json);

            if (perms != null)
            {
                for(AggregatedPermissionDetailsResponseJson singlePermission : perms.getAggregatedPermissionDetailsList())
                {
                    String name = singlePermission.getPermittedEntityInRoom().getEntityName();
                    String email = singlePermission.getPermittedEntityInRoom().getEntityDisplayedAddress();
                    boolean watermark = (Boolean.valueOf(singlePermission.getIsWaterMark()).equals(Boolean.TRUE));
                    boolean comment = (Boolean.valueOf(singlePermission.getIsComment()).equals(Boolean.TRUE));
                    Date expirationDate = singlePermission.getExpirationDate();
                    String templateName = singlePermission.getAggregatedPermissions().getTemplateName();

                    CurrentEntity singleCE = new CurrentEntity(name, email, watermark, comment, expirationDate, templateName);
                    mCurrentEntities.add(singleCE);

                    // Here the entity type is a string, so it is compared with "GROUP" rather than
                    // the EntityType enum.
                    if (singlePermission.getPermittedEntityInRoom().getEntityType().equals("GROUP"))
                    {
                        if(checkIfShouldAddGroup(singleCE, hasComment, hasPrint))
                            mCurrentGroupOnlyEntities.add(singleCE);
                    }
                }
            }
        }
    }

    /**
     * Fills the entity lists for a folder request. Ordinary rooms use the folder's default
     * permissions; rooms that isWorkspaceCmis reports true for use transient permission details.
     * Every group found is added without the comment or print filter used for files.
     */
    private void getAllCurrentFolderEntities(ValnoRoApiManager api) throws ValnoroSDKException
    {
        ListFolderDefaultPermissionsJson folderDefaultPermission = new ListFolderDefaultPermissionsJson();
        // The room is addressed by numeric id, then by the id extracted through
        // getWorkspaceCmisId, and finally by the raw value as a room guid.
        try
        {
            int roomId = Integer.parseInt(permissionRequestData.getRoomId());
            folderDefaultPermission.setRoomId(roomId);
        }
        catch (Exception e)
        {
            try
            {
                folderDefaultPermission.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(permissionRequestData.getRoomId())));
            }
            catch (Exception ex)
            {
                folderDefaultPermission.setRoomGuid(permissionRequestData.getRoomId());
            }
        }

        // The workspace record is ensured in the local database before the folder lookups below.
        ValnoroUtils.ensureWorkspaceInDb(permissionRequestData.getRoomId(), this, mAccount);

        boolean isswc = ValnoroSdkCmis.isWorkspaceCmis(permissionRequestData.getRoomId());

        PathOrFolderIdJson path = new PathOrFolderIdJson();
        // Folder addressing: a numeric id becomes a guid when folder guids are supported and the
        // room is not a CMIS room, falling back to the id if the lookup fails; a non-numeric value
        // is used directly as a guid.
        try
        {
            int folderId = Integer.parseInt(permissionRequestData.getGuid());
            if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !isswc)
            {
                try
                {
                    GetFolderInfoJson fInfo = new GetFolderInfoJson();
                    if(folderDefaultPermission.getRoomId() != null)
                        fInfo.setRoomId(folderDefaultPermission.getRoomId());
                    else
                        fInfo.setRoomGuid(folderDefaultPermission.getRoomGuid());
                    fInfo.setFolderId(folderId);

                    // Cache first, then a web call that also updates the cache; a null folder from
                    // both throws on getUuid and falls back to the numeric id.
                    FolderJson f = api.getCacheOnlyApiClient().getFolderInfo(fInfo);
                    if(f == null)
                        f = api.getSyncingWebAndUpdateCacheApiClient().getFolderInfo(fInfo);

                    path.setFolderGuid(f.getUuid());
                }
                catch(Exception e)
                {
                    WDLog.getLog().printStackTrace(e);
                    path.setFolderId(folderId);
                }
            }
            else
                path.setFolderId(folderId);
        }
        catch (Exception e)
        {
            path.setFolderGuid(permissionRequestData.getGuid());
        }

        if (!isswc)
        {
            folderDefaultPermission.setFolderPathOrId(path);
            FolderDefaultPermissionsJson folderDefaultPermissionsJson = api.getWebOnlyApiClient().listFolderDefaultPermissions(folderDefaultPermission);

            if (folderDefaultPermissionsJson != null)
            {
                for(EntityInFolderPermissionsJson singlePermission : folderDefaultPermissionsJson.getEntitiesInFolder())
                {
                    String name = singlePermission.getPermittedEntity().getName();
                    String email = singlePermission.getPermittedEntity().getAddress();
                    boolean watermark = (Boolean.valueOf(singlePermission.getPermissions().getWatermark()).equals(Boolean.TRUE));
                    boolean comment = (Boolean.valueOf(singlePermission.getPermissions().isComment()).equals(Boolean.TRUE));
                    Date expirationDate = singlePermission.getPermissions().getExpirationDate();
                    String templateName = ValnoroUtils.getPermissionTemplateName(mTemplatesList, singlePermission.getPermissions());

                    CurrentEntity singleCE = new CurrentEntity(name, email, watermark, comment, expirationDate, templateName);
                    mCurrentEntities.add(singleCE);
                    if (singlePermission.getPermittedEntity().getEntityType().equals(EntityType.GROUP))
                        mCurrentGroupOnlyEntities.add(singleCE);
                }
            }
        }
        else
        {
            ListPermissionDetailsJson json = new ListPermissionDetailsJson();
            Set<String> folderGUIDs = new HashSet<String>();
            folderGUIDs.add(permissionRequestData.getGuid());
            json.setFolderGuids(folderGUIDs);

            // For these rooms the query also carries the room guid taken from
            // getWorkspaceCmisGuid.
            if(IManageUtil.isImanage(permissionRequestData.getRoomId()))
                json.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(permissionRequestData.getRoomId()));

            PermissionDetailsJson perms = api.getWebOnlyApiClient().listTransientPermissionDetails(permissionRequestData.getRoomId(), json);

            if (perms != null)
            {
                for(AggregatedPermissionDetailsResponseJson singlePermission : perms.getAggregatedPermissionDetailsList())
                {
                    String name = singlePermission.getPermittedEntityInRoom().getEntityName();
                    String email = singlePermission.getPermittedEntityInRoom().getEntityDisplayedAddress();
                    boolean watermark = (Boolean.valueOf(singlePermission.getIsWaterMark()).equals(Boolean.TRUE));
                    boolean comment = (Boolean.valueOf(singlePermission.getIsComment()).equals(Boolean.TRUE));
                    Date expirationDate = singlePermission.getExpirationDate();
                    String templateName = singlePermission.getAggregatedPermissions().getTemplateName();

                    CurrentEntity singleCE = new CurrentEntity(name, email, watermark, comment, expirationDate, templateName);
                    mCurrentEntities.add(singleCE);

                    if (singlePermission.getPermittedEntityInRoom().getEntityType().equals("GROUP"))
                        mCurrentGroupOnlyEntities.add(singleCE);
                }
            }
        }
    }

    /**
     * Decides whether a current group can be offered when approving by group. Example: with a
     * print request pending, a group on FULL_ACCESS passes, a template name containing "print" in
     * any case passes, and one on ONLINE_VIEW fails; with a comment request pending, any group
     * without comments fails.
     */
    private boolean checkIfShouldAddGroup(CurrentEntity singleCE, boolean hasComment, boolean hasPrint)
    {
        boolean isok = true;

        if(hasComment && !singleCE.getIsComment())
            isok = false;

        if(hasPrint && !(singleCE.getPermissionTemplateName() != null && (singleCE.getPermissionTemplateName().toLowerCase().indexOf("print") >= 0 || singleCE.getPermissionTemplateName().toLowerCase().equalsIgnoreCase("FULL_ACCESS") || singleCE.getPermissionTemplateName().toLowerCase().equalsIgnoreCase("CONTROLLED_FULL"))))
            isok = false;

        return isok;
    }

    /**
     * One current permission holder. It doubles as an autocomplete item so it can appear in group
     * selection lists; isGroup answers true for every instance.
     */
    public class CurrentEntity implements HelpAddUserAdapter.AddUserItem
    {
        String mName;
        String mEmail;
        boolean mIsWatermark;
        boolean mIsComment;
        Date mExpiration;
        String mPermissionTemplateName;

        public CurrentEntity(String name, String email, boolean isWatermark, boolean isComment, Date expiration, String permissionTempalteName)
        {
            this.mName = name;
            this.mEmail = email;
            this.mIsWatermark = isWatermark;
            this.mIsComment = isComment;
            this.mExpiration = expiration;
            this.mPermissionTemplateName = permissionTempalteName;
        }

        public String getName()
        {
            return mName;
        }

        public String getEmail()
        {
            return mEmail;
        }

        public boolean getIsWatermark()
        {
            return mIsWatermark;
        }

        public boolean getIsComment()
        {
            return mIsComment;
        }

        public Date getExpirationDate()
        {
            return mExpiration;
        }

        public String getPermissionTemplateName()
        {
            return mPermissionTemplateName;
        }

        /**
         * Selection state used by the autocomplete list.
         */
        boolean isSelected = false;

        @Override
        public String getDisplayName() { return mName; }

        @Override
        public boolean isSelected()
        {
            return isSelected;
        }

        @Override
        public void setIsSelected(boolean isSelected)
        {
            this.isSelected = isSelected; }

        @Override
        public String getAutoCompleteName()
        {
            return mName;
        }

        @Override
        public boolean isToAllGroups() { return false; }

        @Override
        public boolean isDistributionList() { return false; }

        @Override
        public boolean isToAllPermitedMembers() { return false;  }

        @Override
        public boolean isGroup() { return true; }

        @Override
        public boolean isExchangeContact() { return false; }
    }

    /**
     * Returns the date unchanged unless it is already past. Example: a date from yesterday becomes
     * today plus the default days, or today plus 14 when the server default is null; a null date
     * stays null, meaning never.
     */
    private Date fixExpirationDateIfNeeded(Date expirationDate)
    {
        if(expirationDate != null && (System.currentTimeMillis() >= expirationDate.getTime()))
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            int tmpExpDays = mCurrentShareExchangePermission.getDefaultExpirationDays() == null ? 14 : mCurrentShareExchangePermission.getDefaultExpirationDays();
            calendar.add(Calendar.DAY_OF_YEAR, tmpExpDays);

            expirationDate = calendar.getTime();
        }

        return expirationDate;
    }

    /**
     * Writes the footer that summarizes what approval will grant. Three cases: the first requester
     * has no current permissions or the request is VIEW, so defaults are described; a single
     * requester with current permissions, so that entity is described; otherwise several
     * requesters, so a mixed message is shown.
     */
    private void setFooter()
    {
        boolean isIndividualApproveEnabled = (permissionRequestData.getRoomId() == null || permissionRequestData.getRoomId().equals("0")) ? true : false;
        mPermissionsFooter.setVisibility(View.VISIBLE);

        // Only the first request is consulted, which is why the multi-request case falls through
        // to the mixed text.
        CurrentEntity currE = getCurrentEntityFromRequest(permissionRequestData.getPermissionRequestList().get(0));
        String watermarkString;
        String commentsString;

        if(currE == null || permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.VIEW))
        {
            String expireString = getString(R.string.permission_expiration_never);
            // An expiry date is shown only without a room and with a server default; otherwise
            // "never".
            if(isIndividualApproveEnabled)
            {
                if(mCurrentShareExchangePermission.getDefaultExpirationDays() != null)
                {
                    Calendar calPermissionExpiration = Calendar.getInstance();
                    calPermissionExpiration.setTime(new Date());
                    calPermissionExpiration.add(Calendar.DAY_OF_YEAR, mCurrentShareExchangePermission.getDefaultExpirationDays());

                    Date expirationDate = calPermissionExpiration.getTime();
                    expireString = new SimpleDateFormat("MMM dd, yyyy").format(expirationDate);
                }
            }

            watermarkString = getString(mCurrentShareExchangePermission.isWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);

            // A comment-only approval reports the watermark as off.
            if(permissionRequestData.getAggregatedRequestType().equals(PermissionRequestType.COMMENT))
                watermarkString = getString(R.string.permission_request_permission_off);

            if(isIndividualApproveEnabled)
                commentsString = getString(mCurrentShareExchangePermission.isComment() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
            else
                commentsString = getString(mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);

            boolean hasComment = false;
            // update comment state user role
            for (PermissionRequestsListAdapter.SinglePermissionRequest req : permissionRequestData.getPermissionRequestList())
            {
                if(req.getRequestType() == PermissionRequestType.COMMENT)
                {
                    hasComment = true;
                    break;
                }
            }

            if(hasComment)
            {
                commentsString = getString(R.string.permission_request_permission_on);
                // Also changes the shared exchange defaults, so later calls such as
                // getEntityWithNewSettings and showPermissionsLayout see comments on for
                // requesters without a room.
                mCurrentShareExchangePermission.setComment(true);
            }

            // With a room this branch sets no text unless comment-only mode follows.
            if(isIndividualApproveEnabled)
                mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_print, expireString, watermarkString, commentsString));

            // Comment-only mode names the template that will remain: ONLINE_VIEW by default,
            // FULL_ACCESS for restricted file types, or the requester's current template; the
            // displayed name stays empty when no template matches.
            if(mCommentsOnlyMode)
            {
                String watermarkFooter = "";
                String templateName = "ONLINE_VIEW";

                if(isSTMFile)
                    templateName = "FULL_ACCESS";

                if(currE != null)
                    templateName = currE.getPermissionTemplateName();

                for (PermissionTemplateResponseJson currTemp : mTemplatesList)
                {
                    if(currTemp.getName().equals(templateName))
                    {
                        watermarkFooter = currTemp.getDisplayedName();
                        break;
                    }
                }

                mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_comment, watermarkFooter, expireString, watermarkString));
            }
        }
        else if(permissionRequestData.getPermissionRequestList().size() == 1)
        {
            // For print requests the footer shows the current expiry after
            // fixExpirationDateIfNeeded, so an expired date is shown as the renewed date that
            // approval will set.
            if(permissionRequestData.getAggregatedRequestType() == PermissionRequestType.PRINT)
            {
                String expireString = getString(R.string.permission_expiration_never);
                if(currE.getExpirationDate() != null)
                {
                    Date expirationDate = fixExpirationDateIfNeeded(currE.getExpirationDate());
                    expireString = new SimpleDateFormat("MMM dd, yyyy").format(expirationDate);
                }

                watermarkString = getString(currE.getIsWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
                commentsString = getString(currE.getIsComment() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);

                mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_print, expireString, watermarkString, commentsString));
            }
            else
            {
                watermarkString = getString(currE.getIsWatermark() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
                commentsString = getString(currE.getIsComment() ? R.string.permission_request_permission_on : R.string.permission_request_permission_off);
                // Falls back to the "custom" label when the current template is not in the
                // template list.
                String watermarkFooter = getString(R.string.permission_custom);

                for (PermissionTemplateResponseJson currTemp : mTemplatesList)
                {
                    if(currTemp.getName().equals(currE.getPermissionTemplateName()))
                    {
                        watermarkFooter = currTemp.getDisplayedName();
                        break;
                    }
                }

                // Here the expiry is shown as stored, without the past-date correction used for
                // print.
                if(mCommentsOnlyMode)
                {
                    String expireString = getString(R.string.permission_expiration_never);
                    if(currE.getExpirationDate() != null)
                        expireString = new SimpleDateFormat("MMM dd, yyyy").format(currE.getExpirationDate());

                    mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_comment, watermarkFooter, expireString, watermarkString));
                }
                else
                    mPermissionsFooter.setText(getString(R.string.permission_request_permissions_footer_current_expire, watermarkFooter, watermarkString, commentsString));
            }
        }
        else
        {
            mPermissionsFooter.setText(R.string.permission_request_permissions_footer_current_mixed);
        }
    }

    /**
     * Only a successful return from SelectGroupActivity updates the selected group; cancel leaves
     * the previous selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode != RESULT_OK)
            return;

        if (requestCode == SELECT_GROUP_REQUEST_CODE)
            setSelectedGroup((AggregatedPermissionDetailsResponseJson) data.getExtras().get("selected_group"));
    }

    /**
     * Stores the chosen group and renders its row: name, role for folders and workspaces, template
     * description and security icon. A null group hides the row; a non-null one enables approval.
     */
    private void setSelectedGroup(AggregatedPermissionDetailsResponseJson group)
    {
        this.mPermissionDetailsGroup = group;

        // The group's permissions are shown for information only, so the edit actions are hidden.
        findViewById(R.id.permissions_actions).setVisibility(View.GONE);
        TextView mEmail = (TextView) findViewById(R.id.user_email);
        TableRow user_role_layout = (TableRow) findViewById(R.id.role_row);
        ImageView mRoleIcon = (ImageView) findViewById(R.id.role_icon);
        TextView mRoleAcronym = (TextView) findViewById(R.id.role_acronym);
        TextView mRoleDesc = (TextView) findViewById(R.id.role_desc);
        TextView mPermissionDesc = (TextView) findViewById(R.id.permission_desc);
        ImageView mPermissionIcon = (ImageView) findViewById(R.id.permission_icon);

        if (mPermissionDetailsGroup == null)
        {
            findViewById(R.id.list_permitted_group_row_layout).setVisibility(View.GONE);
        }
        else
        {
            mBtnApprove.setEnabled(true);

            findViewById(R.id.list_permitted_group_row_layout).setVisibility(View.VISIBLE);
            mEmail.setVisibility(View.VISIBLE);
            mEmail.setText(mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName());

            if(permissionRequestData.getIsFile())
                user_role_layout.setVisibility(View.GONE);
            else
            {
                // Falls back to the entity name when the group has no room role.
                String role = mPermissionDetailsGroup.getPermittedEntityInRoom().getRoomRole();
                if (role == null)
                    role = mPermissionDetailsGroup.getPermittedEntityInRoom().getEntityName();

                ListOrganizationWorkspaceRolesResponseJson roleCollaborators = ValnoroSingleton.getWorkspaceRoleByName(role);
                boolean isCmis = ValnoroSdkCmis.isWorkspaceCmis(permissionRequestData.getRoomId());
                // Outside CMIS rooms the role is looked up by the group's own room role instead of
                // the entity-level one.
                if(isCmis == false)
                    roleCollaborators = ValnoroSingleton.getWorkspaceRoleByName(mPermissionDetailsGroup.getRoomRole());

                // Hidden by default and shown only when a role definition is found.
                user_role_layout.setVisibility(View.GONE);
                if (roleCollaborators != null)
                {
                    user_role_layout.setVisibility(View.VISIBLE);
                    mRoleDesc.setText(roleCollaborators.getName());

                    // The built-in admin, contributor and visitor roles get their own icon and
                    // plural label; other roles show their acronym when they have one.
                    if (ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(roleCollaborators.getUuid()) == 0)
                    {
                        mRoleIcon.setImageResource(R.drawable.administrator);
                        mRoleDesc.setText(getResources().getString(R.string.administrators));
                    }
                    else if (ValnoroSingleton.getContributorWorkspaceRole().getUuid().compareTo(roleCollaborators.getUuid()) == 0)
                    {
                        mRoleIcon.setImageResource(R.drawable.contributor);
                        mRoleDesc.setText(getResources().getString(R.string.contributors));
                    }
                    else if (ValnoroSingleton.getVisitorWorkspaceRole().getUuid().compareTo(roleCollaborators.getUuid()) == 0)
                    {
                        mRoleIcon.setImageResource(R.drawable.visitor);
                        mRoleDesc.setText(getResources().getString(R.string.visitors));
                    }
                    else if (roleCollaborators.getAcronym() != null && roleCollaborators.getAcronym().length() > 0)
                    {
                        mRoleIcon.setVisibility(View.GONE);
                        mRoleAcronym.setVisibility(View.VISIBLE);
                        mRoleAcronym.setText(roleCollaborators.getAcronym());
                    }
                }
            }

            // A negative index means the group's permissions match no known template, and no
            // description or icon is set.
            int permTemplate = ValnoroUtils.getPermissionTemplateIndex(this.mTemplatesList, this.mPermissionDetailsGroup);

            if (permTemplate >= 0)
            {
                //set permission description
                String descriptionString = this.mTemplatesList.get(permTemplate).getDisplayedName() + "\n";

                String expDate = getString(R.string.permission_expiration_never);
                if (mPermissionDetailsGroup.getExpirationDate() != null)
                {
                    expDate = DateFormat.getMediumDateFormat(this).format(mPermissionDetailsGroup.getExpirationDate());
                }
                else if (mPermissionDetailsGroup.getExpirationDays() != null && !mPermissionDetailsGroup.getExpirationDays().isEmpty())
                {
                    Date processedDate = new Date();
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.setTime(processedDate);
                    // Example: expiration days "30" shows the date 30 days from today; an explicit
                    // expiration date takes precedence, and neither gives "never".
                    calendar2.add(Calendar.DAY_OF_MONTH, Integer.parseInt(mPermissionDetailsGroup.getExpirationDays()));
                    processedDate = calendar2.getTime();
                    expDate = DateFormat.getMediumDateFormat(this).format(processedDate);
                }

                // The group's flags are strings; anything other than "true" ignoring case reads as
                // off.
                String watermark = getString(Boolean.parseBoolean(mPermissionDetailsGroup.getIsWaterMark()) ? R.string.button_on : R.string.button_off);
                String comments = getString(Boolean.parseBoolean(mPermissionDetailsGroup.getIsComment()) ? R.string.button_on : R.string.button_off);

                descriptionString +=  getString(R.string.permission_expiration) + " " + expDate + "\n";
                descriptionString +=  getString(R.string.permission_watermark) + ": " + watermark + "\n";

                // Comments are left out of the description for rooms where comments are disabled.
                if (!IManageUtil.isImanage(permissionRequestData.getRoomId()))
                    descriptionString += getString(R.string.permissions_comments) + ": " + comments;

                mPermissionDesc.setText(descriptionString);

                //set security icon
                if (this.mTemplatesList.get(permTemplate).isCanDownloadProtected() == true)
                {
                    // Green when both protected and original downloads are allowed, orange for
                    // protected only, red when protected download is not allowed.
                    if (this.mTemplatesList.get(permTemplate).isCanDownloadOriginal() == true) {
                        mPermissionIcon.setImageResource(R.drawable.green);
                    } else {
                        mPermissionIcon.setImageResource(R.drawable.orange);
                    }
                }
                else
                {
                    mPermissionIcon.setImageResource(R.drawable.red);
                }
            }
        }
    }

    @Override
    public void refreshContent() {
        //no refresh support
    }


    /**
     * Looks up the fragment again, applies the mode and redraws its view, then records the state
     * used by the permissions switch listener.
     */
    private void setFragmentReadOnly(boolean ro)
    {
        GroupPermissionsDetailsFragment fragment = (GroupPermissionsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
        fragment.setReadOnly(ro);
        fragment.getView().invalidate();

        TextView editWarning = (TextView) findViewById(R.id.edit_permissions_lbl);

        mbPermissionsReadOnly = ro;
    }

    /**
     * Hides every edit action in the fragment layout and shows the watermark and comment switches
     * in their disabled colors.
     */
    private void DisallowChangeToPermission()
    {
        findViewById(R.id.expiration_action).setVisibility(View.GONE);
        findViewById(R.id.permissions_actions).setVisibility(View.GONE);
        findViewById(R.id.role_actions).setVisibility(View.GONE);

        SwitchCompat  permission_watermark = (SwitchCompat) findViewById(R.id.permission_watermark);
        SwitchCompat  permission_comments = (SwitchCompat) findViewById(R.id.permission_comments);

        ValnoroUtils.showDisabledSwitchWithColor(permission_watermark, mContext);
        ValnoroUtils.showDisabledSwitchWithColor(permission_comments, mContext);
    }

    /**
     * Refreshes user data from the web each time the screen resumes, then shows or hides the
     * can't-edit label to match the latest permission flag.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        new WebUserDataTask()
        {
            @Override
            protected void onPostExecute(UserDataJson userData)
            {
                // A null result keeps the previous user data and flag, so a failed fetch changes
                // nothing.
                if (userData != null)
                {
                    mUserData = userData;
                    if (mUserData.getCanChangePermissions() != null)
                        mCanChangePermissions = mUserData.getCanChangePermissions();
                }
                // Once editing is disallowed the actions stay hidden; a later allowed flag only
                // hides the label and does not bring the actions back.
                if (!mCanChangePermissions)
                {
                    DisallowChangeToPermission();
                    findViewById(R.id.edit_permissions_lbl).setVisibility(View.VISIBLE);
                }
                else
                    findViewById(R.id.edit_permissions_lbl).setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
