/*
 * Shows and edits a single permission entry (role, permission template, expiration, watermark and
 * comments) for a group or user on a workspace, folder or document. onAttach captures the host
 * activity's intent and change listener. onCreateView reads the existing entry from the intent
 * extras, derives the starting state and wires the views. Later clicks in popup dialogs change the
 * fields, and updateEntityPermission rebuilds the resulting PermissionSetJson and notifies the
 * host, which reads the outcome through the public getters. The public view helpers dereference
 * the inflated root, so they work only after onCreateView has run.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ManageSentPermissionsActivity.EnterpriseType;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.AggregatedPermissionTemplateJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.solmetro.valnoro.activity.ManageSentPermissionsActivity.EnterpriseType.ES;
import static com.solmetro.valnoro.activity.ManageSentPermissionsActivity.EnterpriseType.ES_Restricted;
import static com.solmetro.valnoro.activity.ManageSentPermissionsActivity.EnterpriseType.Enterprise;
import static com.solmetro.valnoro.activity.ManageSentPermissionsActivity.EnterpriseType.NO_PDF_CONVERTION;
import static com.valnoro.api.sdk.enums.YesNoDefault.NO;

public class GroupPermissionsDetailsFragment extends Fragment implements View.OnClickListener
{
    /**
     * Root view inflated in onCreateView. Every public setter looks views up through it, so
     * calling one before the view exists throws a NullPointerException.
     */
    private View thisFragment = null;
    private FolderOrDocument mFod;
    /**
     * The existing entry comes from one of two shapes. The expiration, watermark and comments
     * helpers read mEntity first and use mEntityAll only when mEntity is null.
     */
    private AggregatedPermissionDetailsResponseJson mEntity;
    private CountingRoomEntityJson mEntityAll;
    /**
     * True while no template has been chosen for this entry. It is cleared when an existing entry
     * is loaded or when a template or no-access is picked, and ResetSelections sets it back. A
     * role change rebuilds the permission set only while it is false.
     */
    private boolean bNewPermissionTemplate = true;
    private UserDataJson mUserDetails;
    private ListOrganizationWorkspaceRolesResponseJson mRole;
    /**
     * Role as resolved at the end of onCreateView; ResetSelections restores it.
     */
    private ListOrganizationWorkspaceRolesResponseJson mOrigRole;
    /**
     * Template shown in the permission row and used to build the permission set. onCreateView ends
     * with it at the matched template index, or index 0.
     */
    private PermissionTemplateResponseJson mCurrentTemplate;
    private ExpirationOptions mExpiration;
    private PermissionTemplateNameRequest mTemplateName;
    /**
     * Relative expiration held as decimal text such as "7", "30" or "365". Integer.parseInt reads
     * it back, so any non-empty value must be numeric.
     */
    private String mExpirationDays;
    private EnterpriseType mEnterpriseType;
    private YesNoDefault mWatermark;
    private Date mExpirationDate;
    /**
     * Templates passed in the intent. The list must be non-empty because index 0 is read
     * unconditionally and serves as the fallback template.
     */
    private ArrayList<PermissionTemplateResponseJson> mTemplatesList;
    /**
     * Whichever popup (expiration, role or template) was opened last. Each show method replaces
     * it, and click handlers dismiss it after a choice.
     */
    private Dialog mContextMenuDialog = null;
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * Tags for the never and specific radio buttons. onClick tells these two buttons apart by view
     * id and returns before reading any tag, so only the preset buttons have their tag cast to
     * int.
     */
    private final String NEVER = "never";
    private final String SPECIFIC = "specific";
    /**
     * True when the entry means no access. The permission set is then built with every flag NO and
     * no expiration, and the expiration action is hidden.
     */
    private boolean mIsRevoked = false;
    /**
     * Null means comments are not offered: the row is hidden and the comment flag is left out of
     * the permission set.
     */
    private Boolean mComments;
    private OnDetaildChangedListener listener;
    private Context mContext;
    /**
     * Result handed to the host. It stays null until a template is applied or an existing entry is
     * loaded, and resetPermissionSet clears it again.
     */
    private PermissionSetJson mPermissionSet = null;
    private Intent intent = null;
    private boolean bmWithAdminRole = false;
    /**
     * Request code meant for starting this screen for a result.
     */
    public static int MANAGE_PERMISSION_INTENT_RESULT = 4242;
    public boolean bmOnCmis = false;
    public boolean bOnIManage = false;
    private boolean mIsPrintOnly = false;
    private boolean mHideNoAccess = false;
    /**
     * This field and the four after it are snapshots taken by saveButtonsState. setReadOnly(false)
     * restores the action icons and switches from them.
     */
    private int mIsRoleActionsShown = View.VISIBLE;
    private int mIsPermissionActionsShown = View.VISIBLE;
    private int mIsExpirationActionsShown = View.VISIBLE;
    private boolean mIsWaterMarkEnabled = true;
    private boolean mIsCommentsEnabled = true;
    /**
     * While true, disableRevokedActions and saveButtonsState do nothing, so the read-only look is
     * neither changed nor captured as the editable state.
     */
    private boolean mIsReadOnlyState = false;
    private boolean mIsShare = false;
    /**
     * Whether a usable template is currently shown. It is false for revoked, expired or
     * not-yet-selected entries and is returned by isRoleSelected.
     */
    private boolean mIsPermissionSelected = false;
    /**
     * Set by showRole(boolean). The set*Only view helpers show the role row again only when this
     * is true.
     */
    private boolean mShowRole = true;
    /**
     * Kept so that onConfigurationChanged can dismiss the date-time picker. Both picker buttons
     * clear it.
     */
    private SwitchDateTimeDialogFragment dateTimeDialogFragment = null;


    /**
     * Runs before onCreateView. The host activity must implement OnDetaildChangedListener,
     * otherwise the cast throws ClassCastException. The captured intent supplies every extra read
     * later.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mContext = activity;
        listener = (OnDetaildChangedListener) activity;
        intent = activity.getIntent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        thisFragment = inflater.inflate(R.layout.group_permissions_details_layout, container, false);
        // getExtras() must return a bundle. Bundle.get returns null for an absent key, so the
        // entity, document and room id may each be null and are checked before use below.
        mEntity = (AggregatedPermissionDetailsResponseJson)intent.getExtras().get("permission_entity");
        mEntityAll = (CountingRoomEntityJson)intent.getExtras().get("permission_entity_all");
        mFod = (FolderOrDocument)intent.getExtras().get("document_details");
        mUserDetails = (UserDataJson)intent.getExtras().get("user_details");
        Integer mRoomId = (Integer)intent.getExtras().get("room_id");

        // CMIS mode is detected from the room id first and from the document guid as a fallback.
        // Once true, the expiration dialog hides the week, month and year presets.
        if (mRoomId != null && ValnoroSdkCmis.isWorkspaceCmis(mRoomId.toString())) {
            bmOnCmis = true;
        } else if (mFod != null && ValnoroSdkCmis.isDocumentCmis(mFod.getGuid())) {
            bmOnCmis = true;
        }
        // iManage mode is detected the same way. It hides the comments row here and in the
        // set*Only helpers.
        if (mRoomId != null && IManageUtil.isImanage(mRoomId.toString())) {
            bOnIManage = true;
        } else if (mFod != null && IManageUtil.isImanageGuid(mFod.getGuid())) {
            bOnIManage = true;
        }

        // Defaults to false when the extra is absent.
        mIsShare = intent.getExtras().containsKey("share_workspace_single_user") ? intent.getExtras().getBoolean("share_workspace_single_user") : false;
        mRole = ValnoroSingleton.getVisitorWorkspaceRole();

        ImageView roleActions = thisFragment.findViewById(R.id.role_actions);
        // Only whether this server-dependent value is null matters. It decides role-action
        // visibility for folders and whether the role is re-read from the entity or the row is
        // hidden for documents.
        String singleUserPermValue = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER);

        // The role action's visibility is set by a run of checks in which a later match overrides
        // an earlier one. For example, a non-folder document always ends with the action hidden,
        // even when an earlier check showed it.
        if ((mEntity == null && mEntityAll == null) || mFod == null || TextUtils.isEmpty(mFod.getGuid()))
        {
            roleActions.setVisibility(View.VISIBLE);
        }

        if (mFod != null && mFod.isFolder() && singleUserPermValue != null) {
            roleActions.setVisibility(View.VISIBLE);
        }

        if (mEntity != null && mEntity.getPermittedEntityInRoom() != null)
        {
            String entityName = mEntity.getPermittedEntityInRoom().getEntityName();
            // The two default entries keep their role, so their role action is hidden by exact
            // name match.
            if ("Default Contributors".equals(entityName) || "Default Visitors".equals(entityName)) {
                roleActions.setVisibility(View.GONE); //Default user can not change role
            }
        }
        if (mFod != null && !mFod.isFolder())
        {
            roleActions.setVisibility(View.GONE);
            thisFragment.findViewById(R.id.table_row_role).setVisibility(View.GONE);
        }

        // Expiration starts as NEVER when the entry has neither an expiration date nor a day
        // count. Otherwise it is SPECIFIC and both values are copied.
        if (isNeverExpires()) {
            mExpiration = ExpirationOptions.NEVER;
            mExpirationDate = null;
            mExpirationDays = null;
        } else {
            mExpiration = ExpirationOptions.SPECIFIC;
            mExpirationDate = getExpirationDate();
            mExpirationDays = getExpirationDays();
        }
        if (getWatermark()) {
            mWatermark = YesNoDefault.YES;
        } else {
            mWatermark = YesNoDefault.NO;
        }

        mComments = getComments();
        mTemplatesList = (ArrayList<PermissionTemplateResponseJson>)intent.getExtras().get("permission_templates_list");
        // mEntity must carry aggregated permissions here. With no mEntity the name is empty and
        // cannot be NO_ACCESS.
        String roleName = mEntity != null ? mEntity.getAggregatedPermissions().getTemplateName() : "";
        boolean bNoAccess = false;
        int pti =0; // Permission Template Index
        if (!TextUtils.isEmpty(roleName) && roleName.compareTo("NO_ACCESS")==0)
        {
            bNoAccess = true;
        }

        // The template index is matched from the existing entry's flags. No match (negative index)
        // or a NO_ACCESS template marks the entry revoked, falls back to index 0 and clears
        // expiration and watermark. Example: flags matching no template give -1, then pti 0 and
        // mIsRevoked true.
        if (mEntity != null || mEntityAll != null)
        {
            pti = mEntity != null ? ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, mEntity) : ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, mEntityAll);
            if (pti < 0 || bNoAccess)
            {
                pti =0; // default, fullAccess
                mIsRevoked = true;
                mExpirationDate = null;
                mExpirationDays = null;
                mWatermark = YesNoDefault.NO;
            }
        }
        // Index 0 is assigned first so the template is non-null during the following steps. It is
        // replaced with the matched index once the role is resolved.
        mCurrentTemplate = mTemplatesList.get(0);
        mEnterpriseType = (EnterpriseType)intent.getExtras().get("enterprise_type");
        // Drawn before any switch listener exists, using the expiration just derived.
        ShowCurrentExpiration();
        final SwitchCompat permissionWatermark = thisFragment.findViewById(R.id.permission_watermark);
        // The initial state is set before the listener is attached, so loading the stored value
        // does not trigger updateEntityPermission.
        permissionWatermark.setChecked(mWatermark == YesNoDefault.YES);
        permissionWatermark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag follows the switch, and the permission set is rebuilt only if one
                // already exists, because a null template makes updateEntityPermission return
                // early when the set is null.
                mWatermark = permissionWatermark.isChecked() ? YesNoDefault.YES : YesNoDefault.NO;
                updateEntityPermission(null);
            }
         });

        final TextView permissionDescription = (TextView)thisFragment.findViewById(R.id.permission_description);
        // For an existing entry, the role comes from the permitted entity's room role (visitor
        // when absent), or from the mEntityAll role name.
        if ((mEntity != null  &&  mEntity.getPermittedEntityInRoom() != null) || mEntityAll != null)
        {
            if (mEntity != null) {
                if (mEntity.getPermittedEntityInRoom().getRoomRole() != null) {
                    mRole = ValnoroSingleton.getWorkspaceRoleByName(mEntity.getPermittedEntityInRoom()
                            .getRoomRole());
                } else {
                    mRole = ValnoroSingleton.getVisitorWorkspaceRole();
                }
            } else
                mRole = ValnoroSingleton.getWorkspaceRoleByName(mEntityAll.getRole());

            // When the single-user value is present, a specific document hides the role row
            // entirely. Any other target with mEntity re-reads the role from the entity's own room
            // role, overriding the lookup above.
            if (singleUserPermValue != null)
            {
                if (mFod != null && !TextUtils.isEmpty(mFod.getGuid()) && !mFod.isFolder())
                {
                    final LinearLayout trRole = thisFragment.findViewById(R.id.table_row_role);
                    trRole.setVisibility(GONE);
                } else if (mEntity != null) {
                    mRole = ValnoroSingleton.getWorkspaceRoleByName(mEntity.getRoomRole());
                }
            }
        } else
        {
            // A new entry starts as a visitor. On a specific document the role action is hidden
            // unless this is a single-user share.
            mRole = ValnoroSingleton.getVisitorWorkspaceRole();
            if (mFod != null && !TextUtils.isEmpty(mFod.getGuid()) && !mFod.isFolder() && !mIsShare)
                ((ImageView)thisFragment.findViewById(R.id.role_actions)).setVisibility(GONE);
        }

        // If the name lookups found nothing, the role falls back to visitor for new entries or to
        // a second lookup with the extra true argument. An admin role hides the role action,
        // because the role dialog's admin handling applies only when admin is offered.
        if (mRole == null)
        {
            if (mEntity == null)
                mRole = ValnoroSingleton.getVisitorWorkspaceRole();
            else
                mRole = ValnoroSingleton.getWorkspaceRoleByName(mEntity.getRoomRole(), true);
        } else if (mRole.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid())==0)
            roleActions.setVisibility(GONE);

        // Draws the role name and hides the permission, expiration and watermark rows for the
        // admin role. It also notifies the host.
        showRole();
        mCurrentTemplate = mTemplatesList.get(pti);
        // The comments switch is wired only when getComments returned a value and the target is
        // not iManage; otherwise the whole row is hidden.
        if (mComments != null && !bOnIManage)
        {
            SwitchCompat permissionComments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
            permissionComments.setChecked(mComments);
            final SwitchCompat finalPermissionComments = permissionComments;
            permissionComments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mComments = finalPermissionComments.isChecked();
                    updateEntityPermission(null);
                }
            });
        } else
            thisFragment.findViewById(R.id.table_row_comments).setVisibility(GONE);

        ((ImageView)thisFragment.findViewById(R.id.role_actions)).setOnClickListener(this);
        final ImageView permissionsActions = thisFragment.findViewById(R.id.permissions_actions);
        permissionsActions.setOnClickListener(this);
        ((ImageView)thisFragment.findViewById(R.id.expiration_action)).setOnClickListener(this);

        // The PDF status comes only from a non-folder document. When none is given, it is inferred
        // from the watermarked-PDF download size. Example: a null status with size 0 or null gives
        // NOT_SUPPORTED, and size 2048 gives SUPPORTED.
        String pdfConversionStatus = null;
        Long sizeForDownloadWatermarkedPdf = 0L;
        if (mFod != null && !mFod.isFolder())
        {
            pdfConversionStatus = mFod.getPdfConversionStatus();
            sizeForDownloadWatermarkedPdf = mFod.getDownloadPdfSize();
        }

        if (pdfConversionStatus == null)
        {
            if (sizeForDownloadWatermarkedPdf != null && sizeForDownloadWatermarkedPdf != 0)
            {
               pdfConversionStatus = "SUPPORTED";
            } else
               pdfConversionStatus = "NOT_SUPPORTED";
        }

        // Applied after the listeners are wired, so a revoked entry shows its switch off and
        // disabled and its expiration action hidden.
        disableRevokedActions();

        // A document that cannot be converted to PDF is limited to the index-0 template. The
        // labels are greyed, the watermark is forced off and made unclickable, and the enterprise
        // type becomes NO_PDF_CONVERTION, which the template dialog uses to hide every option
        // except full access and no access.
        if (mFod != null && !mFod.isFolder() && "NOT_SUPPORTED".compareToIgnoreCase(pdfConversionStatus) == 0 )
        {
            LinearLayout full_access_only_note = thisFragment.findViewById(R.id.full_access_only_note);
            TextView tvPermissionLabel = thisFragment.findViewById(R.id.permission_label);
            final SwitchCompat switchWatermark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
            full_access_only_note.setVisibility(VISIBLE);
            tvPermissionLabel.setTextColor(getResources().getColor(R.color.note_gray));

            permissionDescription.setTextColor(getResources().getColor(R.color.note_gray));
            permissionsActions.setVisibility(VISIBLE);

            switchWatermark.setTextColor(getResources().getColor(R.color.note_gray));
            // If the switch was on, this fires its listener, which sets mWatermark to NO and calls
            // updateEntityPermission(null).
            permissionWatermark.setChecked(false);
            permissionWatermark.setClickable(false);
            mEnterpriseType = NO_PDF_CONVERTION;
            mCurrentTemplate = mTemplatesList.get(0);// Full Access
            showCurrentPermissionTemplate();
        }

        // For an existing entry the permission set is built immediately, so getPermissionSet is
        // non-null before any user action. The admin role is offered in the role dialog only for
        // Active Directory groups.
        if (mEntity != null || mEntityAll != null)
        {
            updateEntityPermission(mCurrentTemplate);
            bNewPermissionTemplate = false;
            bmWithAdminRole = mEntity != null && "ACTIVE_DIRECTORY_GROUP".equals(mEntity.getPermittedEntityInRoom().getEntityType());
        }
        // Snapshot taken after every override above, for ResetSelections to restore.
        mOrigRole = mRole;
        return thisFragment;
    }

    /**
     * Returns the form to the new-entry state without clearing mPermissionSet. The role is
     * restored only when the target is not a specific document. isAdmin controls whether the role
     * dialog offers the admin role.
     */
    public void ResetSelections(boolean isAdmin)
    {
        bmWithAdminRole = isAdmin;
        mExpiration = ExpirationOptions.NEVER;
        mExpirationDate = null;
        mExpirationDays = null;
        bNewPermissionTemplate = true;
        mWatermark = YesNoDefault.NO;

        if (mFod == null || TextUtils.isEmpty(mFod.getGuid()) || mFod.isFolder())
        {
            mRole = mOrigRole;
            showRole();
        }
        final TextView permissionDescription = (TextView)thisFragment.findViewById(R.id.permission_description);
        mIsPermissionSelected = true;
        // Under NO_PDF_CONVERTION the forced template stays selected. Otherwise index 0 is loaded
        // internally, but the row shows the "select" prompt with a grey icon and counts as not
        // selected.
        if (mEnterpriseType != NO_PDF_CONVERTION)
        {
           mCurrentTemplate = mTemplatesList.get(0);
           permissionDescription.setText(getString(R.string.add_permitted_group_select));
           ImageView permissionIcon = (ImageView) thisFragment.findViewById(R.id.permission_icon);
           permissionIcon.setImageResource(R.drawable.grey);
           mIsPermissionSelected = false;
        }
        ShowCurrentExpiration();
        final SwitchCompat permissionWatermark = thisFragment.findViewById(R.id.permission_watermark);
        // If the switch was on, its listener fires and may rebuild the permission set with the
        // reset values.
        permissionWatermark.setChecked(false);
    }

    /**
     * Draws the expiration text by priority: NEVER, no values or revoked show "never"; a past date
     * shows a red warning; otherwise the formatted date, which a day count then overrides.
     */
    private void ShowCurrentExpiration()
    {
        final TextView permissionExpiration = (TextView) thisFragment.findViewById(R.id.permission_expiration);
        if (mExpiration == ExpirationOptions.NEVER ||
                (mExpirationDate == null && mExpirationDays == null) || mIsRevoked)
        {
            permissionExpiration.setTextColor(getResources().getColor(R.color.note_gray));
            permissionExpiration.setText(getString(R.string.permission_expiration_never));
        } else
        {
            Date today = new Date();
            if (mExpirationDate != null && mExpirationDate.before(today))
            {
                // A past date is reported in red, and the stored date is replaced with the current
                // time.
                permissionExpiration.setTextColor(getResources().getColor(R.color.annotation_color_red));
                permissionExpiration.setText(R.string.cannot_select_this_time);
                mExpirationDate = new Date();
            } else
            {
                permissionExpiration.setTextColor(getResources().getColor(R.color.note_gray));
                if (mExpirationDate != null)
                {
                    // The pattern uses the 12-hour clock with an AM/PM marker and the default
                    // locale, for example "05-Mar-2031  04:30 PM".
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  hh:mm aaa");
                    permissionExpiration.setText(sdf.format(mExpirationDate));
                }
                if (mExpirationDays != null && mExpirationDays.length() > 0)
                {
                    // Days are counted from today, not from the stored date. Example: "30" shown
                    // on 1 March displays 31 March in the device's medium date format.
                    Date date = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    cal.add(Calendar.DAY_OF_MONTH, Integer.parseInt(mExpirationDays));
                    date = cal.getTime();
                    permissionExpiration.setText(DateFormat.getMediumDateFormat(mContext).format(date));
                }
            }
        }
    }

    /**
     * Does nothing in read-only mode so the disabled look set by setReadOnly is kept. Otherwise a
     * revoked entry hides the expiration action and turns the watermark off and disables it.
     */
    private void disableRevokedActions()
    {
        if (mIsReadOnlyState)
            return;
        final SwitchCompat permissionWatermark = thisFragment.findViewById(R.id.permission_watermark);
        ((ImageView)thisFragment.findViewById(R.id.expiration_action)).setVisibility(mIsRevoked ? GONE : VISIBLE);
        if (mIsRevoked)
            permissionWatermark.setChecked(false);
        permissionWatermark.setEnabled(!mIsRevoked);
    }

    /**
     * Refreshes the permission row. Revoked or expired entries show a grey icon with an
     * explanatory text and count as not selected. Otherwise the template's name is shown with a
     * colour from its download flags.
     */
    private void showCurrentPermissionTemplate()
    {
        ImageView permissionIcon = (ImageView) thisFragment.findViewById(R.id.permission_icon);
        TextView permissionDescription = (TextView) thisFragment.findViewById(R.id.permission_description);

        disableRevokedActions();

        permissionIcon.setVisibility(VISIBLE);

        if (mIsRevoked)
        {
            permissionIcon.setImageResource(R.drawable.grey);
            permissionDescription.setText(getString(R.string.permission_no_access));
            mIsPermissionSelected = false;
            return;
        }

        Date today = new Date();
        if (mExpirationDate != null && mExpirationDate.before(today)) // permission expired
        {
            permissionIcon.setImageResource(R.drawable.grey);
            permissionDescription.setText(getString(R.string.permission_expiration_expired));
            mIsPermissionSelected = false;
            return;
        }

        permissionDescription.setText(mCurrentTemplate.getDisplayedName());
        mIsPermissionSelected = true;
        // Green means both protected and original downloads are allowed, orange means protected
        // only, and red means no protected download, whatever the original flag says.
        if (mCurrentTemplate.isCanDownloadProtected())
        {
            if (mCurrentTemplate.isCanDownloadOriginal())
            {
                permissionIcon.setImageResource(R.drawable.green);
            } else
            {
                permissionIcon.setImageResource(R.drawable.orange);
            }
        } else
        {
            permissionIcon.setImageResource(R.drawable.red);
        }
    }


    /**
     * Single click handler for the action icons and for the options inside the popup dialogs; each
     * option is identified by its view id.
     */
    @Override
    public void onClick(View view)
    {
        int rootId = view.getId();

        switch(rootId)
        {
            case R.id.permission_full_access_button:
            case R.id.permission_download_protected_edit_copy_print_button:
            case R.id.permission_download_protected_edit_print_button:
            case R.id.permission_download_protected_print_button:
            case R.id.permission_download_protected_edit_button:
            case R.id.permission_download_protected_button:
            case R.id.permission_view_print_button:
            case R.id.permission_view_button:
            case R.id.permission_spotlight_view_button:
            {
                // Picking a template undoes a no-access choice, so showCurrentPermissionTemplate
                // shows the template instead of "no access".
                mIsRevoked = false;

                // The option's tag is the template object attached when the template dialog was
                // built.
                PermissionTemplateResponseJson pt = (PermissionTemplateResponseJson)view.getTag();
                // The rename is applied to the tagged template object itself, which is also the
                // entry in mTemplatesList, before the name is converted to a request value.
                if ("CONTROLLED_EDIT".compareTo(pt.getName())==0)
                    pt.setName("CONTROLLED");
                mTemplateName = PermissionTemplateNameRequest.valueOf(pt.getName());
                updateEntityPermission(pt);
                if (mContextMenuDialog != null)
                    mContextMenuDialog.dismiss();
                bNewPermissionTemplate = false;
                break;
            }
            case R.id.role_actions:
            {
                showRoleDialog();
                break;
            }

            case R.id.expiration_specific_button:
            case R.id.expiration_never_button:
            case R.id.expiration_week_button:
            case R.id.expiration_month_button:
            case R.id.expiration_year_button:
            {
                // The specific option leaves the dialog to openDatePicker, which dismisses it and
                // sets the date only when the picker is confirmed.
                if (rootId == R.id.expiration_specific_button)
                {
                    openDatePicker();
                    return;
                }

                if (rootId == R.id.expiration_never_button)
                {
                    mExpiration = ExpirationOptions.NEVER;
                    mExpirationDate = null;
                    mExpirationDays = null;
                    updateEntityPermission(null);
                    if (mContextMenuDialog != null)
                        mContextMenuDialog.dismiss();
                    break;
                }

                // The preset tags are Integer 7, 30 and 365 and are unboxed here. The date is
                // cleared so the day count drives both the display and the request. Example: month
                // gives mExpirationDays "30".
                int iTimeToRevoke = (int) view.getTag();
                mExpiration = ExpirationOptions.SPECIFIC;
                mExpirationDays = String.valueOf(iTimeToRevoke);
                mExpirationDate = null;
                updateEntityPermission(null);
                if (mContextMenuDialog != null)
                    mContextMenuDialog.dismiss();
                break;
            }

            case R.id.permissions_actions:
            {
                showPermissionTemplatesDialog();
                break;
            }

            case R.id.expiration_action:
            {
                showPermissionExpirationDialog();
                break;
            }
            case R.id.permission_no_access_button:
            {
                // No access clears expiration and watermark. updateEntityPermission(null) does not
                // refresh the template row, so that refresh is called explicitly, and while no
                // permission set exists none is built.
                mIsRevoked = true;
                mExpirationDate = null;
                mExpirationDays = null;
                mWatermark = YesNoDefault.NO;
                updateEntityPermission(null);
                showCurrentPermissionTemplate();
                if (mContextMenuDialog != null)
                    mContextMenuDialog.dismiss();
                bNewPermissionTemplate = false;
                break;
            }
        }
    }

    /**
     * Central update path. It stores a given template, refreshes the template row (only when a
     * template is given) and the expiration text, then rebuilds the permission set and notifies
     * the host. With a null template and no existing set it stops after the view refresh.
     */
    private void updateEntityPermission(PermissionTemplateResponseJson aPt)
    {
        if (aPt != null)
        {
            mCurrentTemplate = aPt;
        }

        if (aPt != null)
        {
            showCurrentPermissionTemplate();
        }
        ShowCurrentExpiration();
        if (aPt == null && mPermissionSet == null)
            return;

        // A new object on every rebuild; the previous set is dropped, not edited.
        mPermissionSet = new PermissionSetJson();
        // A revoked entry gets every flag NO and no expiration values.
        if (mIsRevoked)
        {
            mPermissionSet.setCopy(NO);
            mPermissionSet.setDownloadControlled(NO);
            mPermissionSet.setDownloadOriginal(NO);
            mPermissionSet.setEdit(NO);
            mPermissionSet.setPrint(NO);
            mPermissionSet.setProgrammaticAccess(NO);
            mPermissionSet.setSpotlight(NO);
            mPermissionSet.setWatermark(NO);
            mPermissionSet.setComment(NO);
        } else {
            mPermissionSet.setCopy(mCurrentTemplate.isCanCopy() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setDownloadControlled(mCurrentTemplate.isCanDownloadProtected() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setDownloadOriginal(mCurrentTemplate.isCanDownloadOriginal() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setEdit(mCurrentTemplate.isCanEdit() ? YesNoDefault.YES : YesNoDefault.NO);
            // Expiration is sent as the option plus the date. The day count is not put into the
            // set and is exposed separately through getPermissionExpirationDays.
            mPermissionSet.setExpiration(mExpiration);
            mPermissionSet.setExpirationDate(mExpirationDate);
            mPermissionSet.setPrint(mCurrentTemplate.isCanPrint() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setProgrammaticAccess(mCurrentTemplate.isProgrammaticAccess() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setSpotlight(mCurrentTemplate.isSpotlight() ? YesNoDefault.YES : YesNoDefault.NO);
            mPermissionSet.setWatermark(mWatermark);
            // The comment flag is set only when comments are offered.
            if (mComments != null)
                mPermissionSet.setComment(mComments ? YesNoDefault.YES : YesNoDefault.NO);
        }

        // Syncing the switch can fire its listener, which recomputes the same mWatermark and calls
        // back here once. That second pass finds the switch already matching, so the recursion
        // stops.
        final SwitchCompat switchButton = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        switchButton.setChecked(mWatermark==YesNoDefault.YES);
        listener.OnDetaildChanged();
    }

    /**
     * Adds one radio button with the given text and id to the group, unchecked, with black
     * medium-size text.
     */
    public static RadioButton addRadio(Context aContext, RadioGroup aRadGroup, RadioGroup.LayoutParams aRadioParams, int aText, int aResId)
    {
        RadioButton rb = new RadioButton(aContext);
        rb.setLayoutParams(aRadioParams);
        rb.setText(aText);
        rb.setTextColor(aContext.getResources().getColor(android.R.color.black));
        rb.setTextAppearance(aContext, android.R.style.TextAppearance_Medium);
        rb.setChecked(false);
        rb.setId(aResId);
        aRadGroup.addView(rb);
        return rb;
    }

    /**
     * Builds the expiration menu, but does not show it, with the options in the order never,
     * specific, week, month and year.
     */
    public static Dialog createExpirationDialog(Context aContext, boolean bCmis)
    {
        WDMenuDialog dlg = new WDMenuDialog(aContext, R.layout.permission_expiration_dialog);
        RadioGroup rGroup = (RadioGroup)dlg.findViewById(R.id.radGroup1);
        RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        Resources r = aContext.getResources();
        // Converts a 10dp top margin to pixels with rounding. Example: density 2.75 gives 28.0,
        // which becomes 28 px.
        int px = (int)(10 * r.getDisplayMetrics().density + 0.5f);
        radioParams.setMargins(0, px, 0, 0);

        addRadio(aContext, rGroup, radioParams, R.string.permission_expiration_never, R.id.expiration_never_button);
        addRadio(aContext, rGroup, radioParams, R.string.permission_expiration_specific, R.id.expiration_specific_button);
        addRadio(aContext, rGroup, radioParams, R.string.permission_expiration_week, R.id.expiration_week_button);
        addRadio(aContext, rGroup, radioParams, R.string.permission_expiration_month, R.id.expiration_month_button);
        addRadio(aContext, rGroup, radioParams, R.string.permission_expiration_year, R.id.expiration_year_button);
        return dlg;
    }

    /**
     * Wires the expiration options back to onClick and preselects the option that matches the
     * current state.
     */
    private void showPermissionExpirationDialog()
    {
        mContextMenuDialog = createExpirationDialog(mContext, bmOnCmis);
        RadioButton neverButton = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_never_button);
        RadioButton specificButton = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_specific_button);
        RadioButton weekButton = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_week_button);
        RadioButton monthButton = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_month_button);
        RadioButton yearButton = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_year_button);
        if (bmOnCmis) {
            weekButton.setVisibility(View.GONE);
            monthButton.setVisibility(View.GONE);
            yearButton.setVisibility(View.GONE);
        }
        neverButton.setOnClickListener(this);
        specificButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        neverButton.setTag(NEVER);
        specificButton.setTag(SPECIFIC);
        // Day counts carried as tags; onClick turns them into mExpirationDays.
        weekButton.setTag(7);
        monthButton.setTag(30);
        yearButton.setTag(365);
        RadioButton selected = neverButton;

        // The default selection is never. Any stored date or day count selects specific, and an
        // exact preset day count then overrides it. Example: "14" stays on specific, while "365"
        // selects year.
        if (mExpiration != ExpirationOptions.NEVER && (mExpirationDate != null || mExpirationDays != null))
            selected = specificButton;

        if (mExpirationDays != null) {
            if ( mExpirationDays.equals("7"))
                selected = weekButton;
            if (mExpirationDays.equals("30"))
                selected = monthButton;
            if (mExpirationDays.equals("365"))
                selected = yearButton;
        }

        selected.setChecked(true);
        mContextMenuDialog.show();
    }

    /**
     * Lists the workspace roles as radio buttons, checks the current role and applies a choice
     * immediately on click.
     */
    private void showRoleDialog()
    {
        mContextMenuDialog = new WDMenuDialog(mContext, R.layout.role_dialog);
        RadioGroup rGroup = (RadioGroup)mContextMenuDialog.findViewById(R.id.radGroup1);
        Resources r = getResources();
        // Same 10dp-to-pixel rounding as createExpirationDialog.
        int px = (int)(10 * r.getDisplayMetrics().density + 0.5f);

        for (ListOrganizationWorkspaceRolesResponseJson wr : ValnoroSingleton.getWorkspaceRoles())
        {
            // The admin role is offered only when bmWithAdminRole is set (Active Directory groups,
            // or ResetSelections(true)).
            if (wr.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0 && bmWithAdminRole == false)
                continue;

            RadioButton rb = new RadioButton(mContext);
            RadioGroup.LayoutParams radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioParams.setMargins(0, px, 0, 0);
            rb.setLayoutParams(radioParams);
            rb.setText(wr.getName());
            // The three built-in roles, matched by uuid, use localized labels instead of their
            // server names.
            if(wr.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0){
                rb.setText(R.string.administrators);
            }else{
                if(wr.getUuid().compareTo(ValnoroSingleton.getContributorWorkspaceRole().getUuid()) == 0){
                    rb.setText(R.string.contributors);
                }
                if(wr.getUuid().compareTo(ValnoroSingleton.getVisitorWorkspaceRole().getUuid()) == 0){
                    rb.setText(R.string.visitors);
                }
            }
            rb.setTextColor(getResources().getColor(android.R.color.black));
            rb.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
            rb.setTag(wr);
            rb.setChecked(mRole != null && wr.getUuid().compareTo(mRole.getUuid()) == 0);
            rGroup.addView(rb);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ListOrganizationWorkspaceRolesResponseJson role = (ListOrganizationWorkspaceRolesResponseJson) view.getTag();
                    mRole = role;
                    showRole();
                    // An existing choice is rebuilt with the new role. For admin, the fields below
                    // are reset afterwards and SetAdminPermission replaces the set just built with
                    // all-YES flags.
                    if (!bNewPermissionTemplate)
                        updateEntityPermission(mCurrentTemplate);
                    if (mContextMenuDialog != null)
                        mContextMenuDialog.dismiss();
                    if (role.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0) {
                        mCurrentTemplate = mTemplatesList.get(0);
                        mExpiration = ExpirationOptions.NEVER;
                        mExpirationDate = null;
                        mExpirationDays = null;
                        mWatermark = YesNoDefault.NO;
                        SetAdminPermission();
                    }
                }
            });
        }
        mContextMenuDialog.show();
    }

    /**
     * Shows the template options supported for the current enterprise type, binds each to its
     * template object through the tag and puts the current choice in bold.
     */
    private void showPermissionTemplatesDialog()
    {
        mContextMenuDialog = new WDMenuDialog(mContext, R.layout.permission_templates_dialog);
        LinearLayout permissionFullAccessLayout = mContextMenuDialog.findViewById(R.id.permission_full_access_button);//fullAccess
        LinearLayout permissionControlledFileCopyPrintLayout = mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_button);//CONTROLLED_FULL
        LinearLayout permissionControlledFilePrintLayout = mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_button);//CONTROLLED_PRINT_EDIT
        LinearLayout printLayout = mContextMenuDialog.findViewById(R.id.permission_download_protected_print_button);//CONTROLLED_PRINT
        LinearLayout controlledEditLayout = mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_button);//CONTROLLED_EDIT
        LinearLayout controlledLayout = mContextMenuDialog.findViewById(R.id.permission_download_protected_button);//CONTROLLED
        LinearLayout printableLayout = mContextMenuDialog.findViewById(R.id.permission_view_print_button);//PRINT
        LinearLayout permissionDownloadLayout = mContextMenuDialog.findViewById(R.id.permission_view_button);//ONLINE_VIEW
        LinearLayout spotlightLayout = mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button);//SPOTLIGHT_VIEW
        LinearLayout noAccessLayout = mContextMenuDialog.findViewById(R.id.permission_no_access_button);//NO_ACCESS

        permissionFullAccessLayout.setOnClickListener(this);
        permissionControlledFileCopyPrintLayout.setOnClickListener(this);
        permissionControlledFilePrintLayout.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        controlledEditLayout.setOnClickListener(this);
        controlledLayout.setOnClickListener(this);
        printableLayout.setOnClickListener(this);
        permissionDownloadLayout.setOnClickListener(this);
        spotlightLayout.setOnClickListener(this);
        noAccessLayout.setOnClickListener(this);
        // The no-access option is shown unless the intent's text contains the simple class name of
        // PermittedAddGroupActivity. mHideNoAccess and print-only mode can still hide it below.
        if (intent != null && !intent.toString().contains(PermittedAddGroupActivity.class.getSimpleName()))
            noAccessLayout.setVisibility(VISIBLE);

        // This loop only sets options VISIBLE and tags them. Options whose template name is
        // missing from the list keep the visibility the layout gives them. Names are matched
        // exactly, ignoring case, so CONTROLLED does not match CONTROLLED_EDIT.
        for (PermissionTemplateResponseJson pt : mTemplatesList) // hide not support level
        {
            if (pt.getName().equalsIgnoreCase("FULL_ACCESS"))
            {
                // Full access is offered for NO_PDF_CONVERTION, ES and Enterprise. Unlike the
                // other options it is bolded only when the entry is not new, so the index-0
                // placeholder of a new entry is not shown as chosen.
                if (mEnterpriseType == NO_PDF_CONVERTION || mEnterpriseType == ES || mEnterpriseType == Enterprise) {
                    permissionFullAccessLayout.setVisibility(VISIBLE);
                }
                permissionFullAccessLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName()) && !bNewPermissionTemplate) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_full_access_button_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("CONTROLLED_FULL"))
            {
                // The controlled options, here and in the four branches below, appear only for ES
                // and ES_Restricted.
                if (mEnterpriseType == ES || mEnterpriseType == ES_Restricted) {
                    permissionControlledFileCopyPrintLayout.setVisibility(VISIBLE);
                }
                permissionControlledFileCopyPrintLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("CONTROLLED_PRINT_EDIT"))
            {
                if (mEnterpriseType == ES || mEnterpriseType == ES_Restricted) {
                    permissionControlledFilePrintLayout.setVisibility(VISIBLE);
                }
                permissionControlledFilePrintLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("CONTROLLED_EDIT"))
            {
                if (mEnterpriseType == ES || mEnterpriseType == ES_Restricted) {
                    controlledEditLayout.setVisibility(VISIBLE);
                }
                controlledEditLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("CONTROLLED_PRINT"))
            {
                if (mEnterpriseType == ES || mEnterpriseType == ES_Restricted) {
                    printLayout.setVisibility(VISIBLE);
                }
                printLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_download_protected_print_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("CONTROLLED"))
            {
                if (mEnterpriseType == ES || mEnterpriseType == ES_Restricted) {
                    controlledLayout.setVisibility(VISIBLE);
                }
                controlledLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_download_protected_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("PRINT"))
            {
                // The view-based options, here and in the two branches below, appear for every
                // type except NO_PDF_CONVERTION.
                if (mEnterpriseType != NO_PDF_CONVERTION) {
                    printableLayout.setVisibility(VISIBLE);
                }
                printableLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_view_print_button_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("ONLINE_VIEW"))
            {
                if (mEnterpriseType != NO_PDF_CONVERTION) {
                    permissionDownloadLayout.setVisibility(VISIBLE);
                }
                permissionDownloadLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_view_button_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            } else if (pt.getName().equalsIgnoreCase("SPOTLIGHT_VIEW"))
            {
                if (mEnterpriseType != NO_PDF_CONVERTION) {
                    spotlightLayout.setVisibility(VISIBLE);
                }
                spotlightLayout.setTag(pt);
                if (!mIsRevoked && mCurrentTemplate != null && pt.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tvButtonClick = mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button_txt);
                    String title = tvButtonClick.getText().toString();
                    title = "<b>" + title + "</b>";
                    tvButtonClick.setText(Html.fromHtml(title));
                }
            }
        }
        // A revoked entry bolds no template, only the no-access option.
        if (mIsRevoked) {
            TextView tvButton = mContextMenuDialog.findViewById(R.id.permission_no_access_button_txt);
            String title = tvButton.getText().toString();
            title = "<b>" + title + "</b>";
            tvButton.setText(Html.fromHtml(title));
        }

        // Print-only mode hides the edit, controlled, view, spotlight and no-access options. It
        // runs after the loop, so it overrides any VISIBLE set there.
        if (mIsPrintOnly)
        {
            controlledEditLayout.setVisibility(GONE);
            controlledLayout.setVisibility(GONE);
            printableLayout.setOnClickListener(this);
            permissionDownloadLayout.setVisibility(GONE);
            spotlightLayout.setVisibility(GONE);
            noAccessLayout.setVisibility(GONE);
        }
        // Applied last, so it wins over the earlier rule that made no access visible.
        if (mHideNoAccess)
        {
            noAccessLayout.setVisibility(GONE);
        }
        mContextMenuDialog.show();
    }

    /**
     * Never expires when the chosen entry has neither a date nor a day count, or when there is no
     * entry.
     */
    private boolean isNeverExpires()
    {
        if (mEntity != null) {
            return ((mEntity.getExpirationDate()==null && mEntity.getExpirationDays()==null) ? true : false);
        } else if (mEntityAll != null)
            return ((mEntityAll.getExpirationDate()==null && mEntityAll.getExpirationDays()==null) ? true : false);
        else
            return true;
    }

    private Date getExpirationDate()
    {
        if (mEntity != null) {
            return mEntity.getExpirationDate();
        } else if (mEntityAll != null)
            return mEntityAll.getExpirationDate();
        else
            return null;
    }

    /**
     * mEntityAll stores days in a non-string type, so the value is converted to decimal text to
     * match mExpirationDays.
     */
    private String getExpirationDays()
    {
        if (mEntity != null) {
            return mEntity.getExpirationDays();
        } else if (mEntityAll != null)
            return mEntityAll.getExpirationDays() == null ? null : String.valueOf(mEntityAll.getExpirationDays());
        else
            return null;
    }

    /**
     * mEntity stores the flag as text: "true" in any letter case gives true, while null and any
     * other text give false.
     */
    private boolean getWatermark()
    {
        if (mEntity != null) {
            if (mEntity.getIsWaterMark()== null)
                return false;
            else
                return Boolean.parseBoolean(mEntity.getIsWaterMark());
        } else if (mEntityAll != null)
            return mEntityAll.isPermissionWatermark();
        else
            return false;
    }

    /**
     * Opens the fragment's host, ManageGroupPermissionsActivity. The extra keys must match those read in
     * onCreateView. The account is stored under two keys.
     */
    public static void startActivityForResult(ListPermittedGroupsActivity activity, Account account,
                                              AggregatedPermissionDetailsResponseJson entity, CountingRoomEntityJson entityAll,
                                              FolderOrDocument fod, ArrayList<PermissionTemplateResponseJson> permissionTemplates,
                                              ManageSentPermissionsActivity.EnterpriseType enterpriseType,
                                              int requestCode, Integer aRoomId, String aRoomName)
    {
        Intent intent = new Intent(activity, ManageGroupPermissionsActivity.class);

        intent.putExtra("activeAccount", account);
        intent.putExtra("account", account);
        intent.putExtra("permission_entity", entity);
        intent.putExtra("permission_entity_all", entityAll);
        intent.putExtra("document_details", fod);
        intent.putExtra("permission_templates_list", permissionTemplates);
        intent.putExtra("enterprise_type", enterpriseType);
        intent.putExtra("room_id", aRoomId);
        intent.putExtra("title", aRoomName);

        // The result comes back to the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The host is notified before the view changes. A null role shows the select prompt. Otherwise
     * the built-in roles get localized labels, and the admin role hides the permission, expiration
     * and watermark rows.
     */
    private void showRole()
    {
        listener.OnDetaildChanged();
        TextView descriptionView = (TextView) thisFragment.findViewById(R.id.role_description);
        if (mRole == null)
        {
            descriptionView.setText(R.string.add_permitted_group_select);
        } else
        {
            descriptionView.setText(mRole.getName());
            if(mRole.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0){
                descriptionView.setText(R.string.administrators);
            }else{
                if(mRole.getUuid().compareTo(ValnoroSingleton.getContributorWorkspaceRole().getUuid()) == 0){
                    descriptionView.setText(R.string.contributors);
                }
                if(mRole.getUuid().compareTo(ValnoroSingleton.getVisitorWorkspaceRole().getUuid()) == 0){
                    descriptionView.setText(R.string.visitors);
                }
            }
            LinearLayout permissionLayout = (LinearLayout) thisFragment.findViewById(R.id.table_row_permission);
            LinearLayout expirationLayout = (LinearLayout) thisFragment.findViewById(R.id.table_row_expiration);
            LinearLayout watermarkLayout = (LinearLayout) thisFragment.findViewById(R.id.table_row_watermark);
            boolean adminRole = mRole.getUuid().compareTo(ValnoroSingleton.getAdminWorkspaceRole().getUuid()) == 0;
            permissionLayout.setVisibility(adminRole ? View.GONE : View.VISIBLE);
            expirationLayout.setVisibility(adminRole ? View.GONE : View.VISIBLE);
            watermarkLayout.setVisibility(adminRole ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Implemented by the host activity and called whenever the permission set is rebuilt or the
     * role is redrawn, so the host can refresh its own state.
     */
    public interface OnDetaildChangedListener
    {
        void OnDetaildChanged();
    }
    /**
     * Null until a template is applied or an entry is loaded, and again after resetPermissionSet.
     */
    public PermissionSetJson getPermissionSet()
    {
        return mPermissionSet;
    }

    /**
     * Set only by a template click, setFullAccessOnly or setNewGroupDefaultValues; null otherwise.
     */
    public PermissionTemplateNameRequest getTemplateName() {
        return mTemplateName;
    }

    public ListOrganizationWorkspaceRolesResponseJson getRole() { return mRole; }

    /**
     * Reports whether the role action icon is visible, not whether a role is chosen.
     */
    public boolean isRoleSeen() {
        if (((ImageView)thisFragment.findViewById(R.id.role_actions)).getVisibility() == VISIBLE)
            return true;
        else
            return false;
    }

    public boolean getIsRevoked() { return mIsRevoked; }

    /**
     * Empty or null text gives null. Example: "30" gives 30.
     */
    public Integer getPermissionExpirationDays()
    {
        if (mExpirationDays == null || mExpirationDays.length() == 0)
            return null;
        else
          return Integer.parseInt(mExpirationDays);
    }

    /**
     * Grants every listed flag except watermark. Expiration and comment stay unset on the new set.
     */
    private void SetAdminPermission()
    {
        mPermissionSet = new PermissionSetJson();
        mPermissionSet.setCopy(YesNoDefault.YES);
        mPermissionSet.setDownloadControlled(YesNoDefault.YES);
        mPermissionSet.setDownloadOriginal(YesNoDefault.YES);
        mPermissionSet.setEdit(YesNoDefault.YES);
        mPermissionSet.setPrint(YesNoDefault.YES);
        mPermissionSet.setProgrammaticAccess(YesNoDefault.YES);
        mPermissionSet.setSpotlight(YesNoDefault.YES);
        mPermissionSet.setWatermark(YesNoDefault.NO);
    }

    private class PickDate implements DatePickerDialog.OnDateSetListener
    {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
        {
            datePicker.updateDate(year,month,dayOfMonth);
            mExpiration = ExpirationOptions.SPECIFIC;
            String dateText = dayOfMonth + " " + (month + 1) + " "+ year + " 23:59:59";
            SimpleDateFormat sdf = new SimpleDateFormat("d M yyyy HH:mm:ss");
            try
            {
                Date date = sdf.parse(dateText);
                mExpirationDate = date;
                mExpirationDays = null;
                if (System.currentTimeMillis() > date.getTime())
                {
                    mDatePickerDialog.dismiss();
                    openDatePicker();
                    return;
                }

            } catch (ParseException e)
            {
                mExpiration = ExpirationOptions.NEVER;
                WDLog.getLog().printStackTrace(e);
            }
            updateEntityPermission(null);
            mDatePickerDialog.dismiss();
        }
    }

    /**
     * Closes any menu and opens a date-time picker limited to the range from one hour ago to 1200
     * months (100 years) ahead.
     */
    private void openDatePicker()
    {
        if (mContextMenuDialog != null)
            mContextMenuDialog.dismiss();

        dateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(getString(R.string.set_date_and_time), getString(R.string.ok), getString(R.string.cancel));

        Calendar calendar= Calendar.getInstance();
        calendar.setTime(new Date());
        // The default is the stored date, or now. A preset day count pushes it forward to at least
        // now plus that preset. Example: "30" with no stored date defaults to now plus one month.
        Date defaultExpirationDate = new Date();
        if(mExpirationDate != null){
            defaultExpirationDate = new Date(mExpirationDate.getTime());
        }
        if (mExpirationDays != null) {
            if (mExpirationDays.equals("7"))
                calendar.add(Calendar.DATE,7);
            if (mExpirationDays.equals("30"))
                calendar.add(Calendar.MONTH,1);
            if (mExpirationDays.equals("365"))
                calendar.add(Calendar.MONTH,12);
        }
        if (defaultExpirationDate.before(calendar.getTime())) {
            defaultExpirationDate = calendar.getTime();
        }
        Calendar minDate = Calendar.getInstance();
        calendar = Calendar.getInstance();
        minDate.add(Calendar.HOUR, -1);
        calendar.add(Calendar.MONTH, 1200);

        dateTimeDialogFragment.setMinimumDateTime(minDate.getTime());
        dateTimeDialogFragment.setMaximumDateTime(calendar.getTime());
        dateTimeDialogFragment.setDefaultDateTime(defaultExpirationDate);
        dateTimeDialogFragment.set24HoursMode(true);
        dateTimeDialogFragment.startAtCalendarView();
        dateTimeDialogFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "dialog_time");
        // Confirming stores an absolute date and clears the day count. Cancelling leaves every
        // field unchanged.
        dateTimeDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                mExpiration = ExpirationOptions.SPECIFIC;
                mExpirationDate = date;
                mExpirationDays = null;
                updateEntityPermission(null);
                dateTimeDialogFragment = null;
            }

            @Override
            public void onNegativeButtonClick(Date date) {
                dateTimeDialogFragment = null;
            }
        });
        return;
    }

    /**
     * Null means comments are not offered: the server value is missing or the organization policy
     * disables them. Otherwise an existing entry's text flag is parsed (null gives false), and a
     * new entry uses the organization default.
     */
    private Boolean getComments()
    {
        if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) == null || (mUserDetails != null && mUserDetails.getOrganizationPolicyJson() != null && mUserDetails.getOrganizationPolicyJson().getEnableComments() == Boolean.FALSE))
            return null;

        if (mEntity != null) {
            if (mEntity.getAggregatedPermissions().getIsComment() == null)
                return false;
            else
                return Boolean.parseBoolean(mEntity.getAggregatedPermissions().getIsComment());
        } else
            return mUserDetails == null ? null : mUserDetails.getOrganizationPolicyJson().getCommentsDefaultValue();
    }

    /**
     * Leaves only the expiration row editable, hiding the expiration label. The role row comes
     * back on false only if mShowRole allows it, and the comments row stays hidden on iManage.
     */
    public void setTimeOnly(boolean is)
    {
        thisFragment.findViewById(R.id.table_row_role).setVisibility(mShowRole && !is ? View.VISIBLE : GONE);
        thisFragment.findViewById(R.id.table_row_permission).setVisibility(is ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.table_row_watermark).setVisibility(is ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.table_row_comments).setVisibility(is || bOnIManage ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.expiration_label).setVisibility(is ? GONE : VISIBLE);
    }

    /**
     * Only stored; takes effect the next time the template dialog is opened.
     */
    public void setPrintOnly(boolean isPrintOnly)
    {
        mIsPrintOnly = isPrintOnly;

    }

    /**
     * Leaves only the permission row, without its label. The reverse rules for the role and
     * comments rows match setTimeOnly.
     */
    public void setPermissionsOnly(boolean is)
    {
        thisFragment.findViewById(R.id.table_row_role).setVisibility(mShowRole && !is ? View.VISIBLE : GONE);
        thisFragment.findViewById(R.id.table_row_expiration).setVisibility(is ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.table_row_watermark).setVisibility(is ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.table_row_comments).setVisibility(is || bOnIManage ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.permission_label).setVisibility(is ? GONE : VISIBLE);
    }

    /**
     * Leaves only the comments row, and unlike the other two helpers it does not check iManage.
     */
    public void setCommentOnly(boolean is)
    {
        thisFragment.findViewById(R.id.table_row_role).setVisibility(mShowRole && !is ? View.VISIBLE : GONE);
        thisFragment.findViewById(R.id.table_row_permission).setVisibility(is ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.table_row_expiration).setVisibility(is ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.table_row_watermark).setVisibility(is ? GONE : VISIBLE);
        thisFragment.findViewById(R.id.permission_label).setVisibility(is ? GONE : VISIBLE);
    }

    /**
     * comment must not be null because setChecked unboxes it. If the switch listener is attached,
     * changing the state rebuilds the permission set.
     */
    public void setComment(Boolean comment)
    {
        mComments = comment;
        ((SwitchCompat)thisFragment.findViewById(R.id.permission_comments)).setChecked(mComments);

    }

    /**
     * Both values null means never. Otherwise the expiration is specific and the text is redrawn,
     * with the day count taking precedence.
     */
    public void setExpirationDays(Integer aExpirationDays, Date aExpirationDate)
    {
        mExpirationDays = aExpirationDays == null ? null : String.valueOf(aExpirationDays);
        mExpirationDate = aExpirationDate;
        if (aExpirationDays == null && aExpirationDate == null)
            mExpiration = ExpirationOptions.NEVER;
        else
            mExpiration = ExpirationOptions.SPECIFIC;
        ShowCurrentExpiration();
    }

    /**
     * Forces comments on and locks the switch. The tint list keeps the thumb in the accent colour
     * while checked and grey when unchecked, even though the switch is disabled.
     */
    public void setCommentAlwaysOn()
    {
        SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
        comments.setChecked(true);
        comments.setEnabled(false);
        final int[][] thumbStates = new int[][]{new int[]{-android.R.attr.state_checked}, new int[]{android.R.attr.state_checked}};
        final int[] thumbColors = new int[]{Color.GRAY, getContext().getResources().getColor(R.color.accent_color)};
        final ColorStateList thumbTintList = new ColorStateList(thumbStates, thumbColors);
        Drawable thumbDrawable = DrawableCompat.wrap(comments.getThumbDrawable());
        DrawableCompat.setTintList(thumbDrawable, thumbTintList);
    }

    /**
     * Records the disabled state so setReadOnly(false) does not enable the switch again.
     */
    public void setCommentAlwaysOff()
    {
        SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
        comments.setChecked(false);
        comments.setEnabled(false);
        mIsCommentsEnabled = comments.isEnabled();
    }

    /**
     * True hides the whole role row; false hides only the role action icon.
     */
    public void hideRoleActions(boolean bHideAll)
    {
        thisFragment.findViewById(bHideAll ? R.id.table_row_role : R.id.role_actions).setVisibility(GONE);
    }

    /**
     * Sets both an absolute date and the day count. Example: 7 gives today plus 7 days and "7",
     * and ShowCurrentExpiration displays the day-based date.
     */
    public void updateExpTime(Integer iExpireDays)
    {
        if (iExpireDays == null)
        {
            mExpirationDate = null;
            mExpirationDays = null;
            mExpiration = ExpirationOptions.NEVER;
        } else {
            Calendar cal = Calendar.getInstance();
            Date today = new Date();
            cal.setTime(today);
            cal.add(Calendar.DAY_OF_YEAR, iExpireDays);
            mExpirationDate = cal.getTime();
            mExpirationDays = String.valueOf(iExpireDays);
            mExpiration = ExpirationOptions.SPECIFIC;
        }
        ShowCurrentExpiration();
    }

    public Date getSelectedExpirationDate() {
        return mExpirationDate;
    }

    /**
     * Only stored; takes effect the next time the template dialog is opened.
     */
    public void hideNoAccess(boolean bHide)
    {
        mHideNoAccess = bHide;
    }

    /**
     * Applies the first template named FULL_ACCESS, ignoring case; if none exists, nothing
     * changes. withHide also hides the template action.
     */
    private void setFullAccessOnly(boolean withHide) //Full access role
    {
        if (withHide)
            thisFragment.findViewById(R.id.permissions_actions).setVisibility(View.GONE);

        for (PermissionTemplateResponseJson pt : mTemplatesList)
        {
            if (pt.getName().equalsIgnoreCase("FULL_ACCESS")) {
                mTemplateName = PermissionTemplateNameRequest.valueOf(pt.getName());
                updateEntityPermission(pt);
                break;
            }
        }
    }
    public void setFullAccessOnly()
    {
        setFullAccessOnly(true);
    }

    /**
     * Read-only hides all three action icons and greys both switches. Leaving read-only restores
     * the visibilities and enabled states captured by saveButtonsState, or the defaults if it was
     * never called.
     */
    public void setReadOnly(boolean isReadOnly)
    {
        ImageView roleActions = ((ImageView)thisFragment.findViewById(R.id.role_actions));
        ImageView roleActionsPermission = ((ImageView)thisFragment.findViewById(R.id.permissions_actions));
        ImageView roleActionsExpiration = ((ImageView)thisFragment.findViewById(R.id.expiration_action));
        roleActions.setVisibility(isReadOnly ? GONE : mIsRoleActionsShown);
        roleActionsPermission.setVisibility(isReadOnly ? GONE : mIsPermissionActionsShown);
        roleActionsExpiration.setVisibility(isReadOnly ? GONE : mIsExpirationActionsShown);
        SwitchCompat watermark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
        if (isReadOnly)
        {
            ValnoroUtils.showDisabledSwitchWithColor(watermark, mContext);
            ValnoroUtils.showDisabledSwitchWithColor(comments, mContext);
        } else {
            watermark.setEnabled(mIsWaterMarkEnabled);
            comments.setEnabled(mIsCommentsEnabled);
        }
        mIsReadOnlyState = isReadOnly;
    }

    /**
     * Captures the current editable state. It is skipped while read-only so the snapshot never
     * holds the read-only look.
     */
    public void saveButtonsState()
    {
        if (mIsReadOnlyState)
            return;
        ImageView roleActions = ((ImageView)thisFragment.findViewById(R.id.role_actions));
        ImageView roleActionsPermission = ((ImageView)thisFragment.findViewById(R.id.permissions_actions));
        ImageView roleActionsExpiration = ((ImageView)thisFragment.findViewById(R.id.expiration_action));
        SwitchCompat watermark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
        mIsRoleActionsShown = roleActions.getVisibility();
        mIsPermissionActionsShown = roleActionsPermission.getVisibility();
        mIsExpirationActionsShown = roleActionsExpiration.getVisibility();
        mIsWaterMarkEnabled = watermark.isEnabled();
        mIsCommentsEnabled = comments.isEnabled();
    }

    /**
     * Sets up a new entry from workspace defaults; null defaults give no watermark, contributor,
     * never and full access. It ends by saving the button state as the editable baseline.
     */
    public void setNewGroupDefaultValues(DefaultWorkspacePermissionsJson aDefJson)
    {
        SwitchCompat watermark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        boolean checked = (aDefJson != null && Boolean.TRUE.equals(aDefJson.getIsWatermark()));
        watermark.setChecked(checked);

        SwitchCompat comments = (SwitchCompat) thisFragment.findViewById(R.id.permission_comments);
        // Uses the defaults' comment flag when present, otherwise the current mComments, where
        // null counts as on. Example: no defaults and null mComments give checked.
        checked = aDefJson == null || aDefJson.getIsComment() == null ? mComments == null || mComments : aDefJson.getIsComment();
        comments.setChecked(checked);

        mWatermark = aDefJson != null && Boolean.TRUE.equals(aDefJson.getIsWatermark()) ? YesNoDefault.YES : YesNoDefault.NO;
        mRole = ValnoroSingleton.getContributorWorkspaceRole();
        if (aDefJson != null && aDefJson.getRoomRole() != null) {
            for (ListOrganizationWorkspaceRolesResponseJson wr : ValnoroSingleton.getWorkspaceRoles()) {
                String roleName = aDefJson.getRoomRole();
                String workspaceRoleName = wr.getName();
                // The server name "ADMINS" also matches the role text "Administrators". The
                // explicit checks after the loop then override the match for the three built-in
                // names.
                String workspaceRoleDisplayName = "ADMINS".equals(workspaceRoleName) ? "Administrators" : workspaceRoleName;
                if (roleName.equalsIgnoreCase(workspaceRoleName) || roleName.equalsIgnoreCase(workspaceRoleDisplayName)) {
                    mRole = wr;
                    break;
                }
            }

            if (aDefJson.getRoomRole().equalsIgnoreCase("Administrators")) {
                mRole = ValnoroSingleton.getAdminWorkspaceRole();
            }

            if (aDefJson.getRoomRole().equalsIgnoreCase("Contributors")) {
                mRole = ValnoroSingleton.getContributorWorkspaceRole();
            }

            if (aDefJson.getRoomRole().equalsIgnoreCase("visitors")) {
                mRole = ValnoroSingleton.getVisitorWorkspaceRole();
            }
        }
        showRole();
        mExpiration = ExpirationOptions.NEVER;
        mExpirationDate = null;
        mExpirationDays = null;
        // A default day count uses the DEFAULT option, with no absolute date.
        if (aDefJson != null && aDefJson.getDefaultExpirationDays() != null) {
            mExpiration = ExpirationOptions.DEFAULT;
            mExpirationDays = String.valueOf(aDefJson.getDefaultExpirationDays());
        }

        if (aDefJson != null)
        {
            // A non-folder document for which isStmFile is true, outside a single-user share,
            // always gets full access.
            if (!mIsShare && mFod != null && !mFod.isFolder() && ValnoroUtils.isStmFile(mFod))
                setFullAccessOnly(false);
            else {
                AggregatedPermissionDetailsResponseJson entity = new AggregatedPermissionDetailsResponseJson();
                AggregatedPermissionTemplateJson ap = new AggregatedPermissionTemplateJson();
                // The default flags are copied as text into a temporary entry so the same index
                // matching used for existing entries can find the template; no match falls back to
                // full access.
                ap.setCanCopy(String.valueOf(aDefJson.getCanCopy()));
                ap.setCanDownloadOriginal(String.valueOf(aDefJson.getCanDownloadOriginal()));
                ap.setCanDownloadProtected(String.valueOf(aDefJson.getCanDownloadProtected()));
                ap.setCanEdit(String.valueOf(aDefJson.getCanEdit()));
                ap.setCanPrint(String.valueOf(aDefJson.getCanPrint()));
                ap.setIsProgrammaticAccess(String.valueOf(aDefJson.getIsProgrammaticAccess()));
                ap.setIsSpotlight(String.valueOf(aDefJson.getIsSpotlight()));
                entity.setAggregatedPermissions(ap);
                int permissionIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, entity);
                if (permissionIndex < 0)
                    setFullAccessOnly(false);
                else {
                    PermissionTemplateResponseJson pt = mTemplatesList.get(permissionIndex);
                    mTemplateName = PermissionTemplateNameRequest.valueOf(pt.getName());
                    updateEntityPermission(pt);
                }
            }
        } else
          setFullAccessOnly(false);

        saveButtonsState();
        showCurrentPermissionTemplate();
    }

    public void disableWaterMark()
    {
        SwitchCompat watermark = (SwitchCompat) thisFragment.findViewById(R.id.permission_watermark);
        watermark.setEnabled(false);
    }

    /**
     * After this, updateEntityPermission(null) refreshes only the views until a template is
     * applied again.
     */
    public void resetPermissionSet()
    {
        mPermissionSet = null;
    }

    /**
     * Reports whether a usable permission template is shown, not the role.
     */
    public boolean isRoleSelected()
    {
        return mIsPermissionSelected;
    }

    public void showRole(boolean flag){
        ((LinearLayout)thisFragment.findViewById(R.id.table_row_role)).setVisibility(flag ?View.VISIBLE : View.GONE);
        mShowRole = flag;
    }

    /**
     * Changes the views and fields only, without rebuilding the permission set or notifying the
     * host.
     */
    public void showAdminParams()
    {
        ((TextView)thisFragment.findViewById(R.id.role_description)).setText(R.string.administrators);
        mExpirationDays = null;
        mExpirationDate = null;
        mExpiration = ExpirationOptions.NEVER;
        mWatermark = YesNoDefault.NO;
        ((SwitchCompat) thisFragment.findViewById(R.id.permission_watermark)).setChecked(false);
        mComments = true;
        ((TextView)thisFragment.findViewById(R.id.permission_expiration)).setText(getString(R.string.permission_expiration_never));
        ((SwitchCompat) thisFragment.findViewById(R.id.permission_comments)).setChecked(mComments);
    }

    public void showReadOnlyNote(boolean isNeedShow) {
       thisFragment.findViewById(R.id.permissions_readonly_note).setVisibility(isNeedShow ? View.VISIBLE : View.GONE);

    }

    /**
     * The date-time picker is dismissed on configuration changes and forgotten, so any unconfirmed
     * choice is dropped.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dateTimeDialogFragment != null) {
            dateTimeDialogFragment.dismiss();
            dateTimeDialogFragment = null;
        }
    }
}
