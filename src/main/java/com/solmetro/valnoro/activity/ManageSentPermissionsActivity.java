/*
 * Shows and edits the permissions one sender has given one recipient on shared documents:
 * expiration, who can view, permission template, watermark, comments, read confirmation, upload of
 * new versions, annotations and required sign-in. onCreate reads the launch extras that
 * startActivityForResult packs, fills the rows, and takes a snapshot of the starting values. Each
 * dialog choice or switch change goes through onClick or onCheckedChanged into
 * updateEntityPermission. That method redraws the rows, refreshes the result Intent and, when a
 * recipient entity is present, sends an edit or a revoke through the EditPermissions background
 * task. The templates list must hold at least one entry, because index 0 is the default and the
 * forced template. onResume reloads user data so the screen can lock or unlock editing.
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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.async.WebUserDataTask;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.SdsEditPermissionsJson;
import com.valnoro.api.sdk.json.SdsRevokePermissionsJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements both listener interfaces, so every action button, dialog row and switch on the screen
 * is routed by view id to onClick or onCheckedChanged.
 */
public class ManageSentPermissionsActivity extends AbstractBaseRoboSherlockFragmentActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // Inputs
    private EntityPermissionJson mEntity = null;
    /**
     * The documents are cast to WDFile in onCreate, and EditPermissions sends only the GUID of the
     * first one.
     */
    private List<FolderOrDocument> mFodList = null;
    /**
     * The template whose capability flags constructPermissionSetJson turns into the permission
     * set; it starts as the first list entry.
     */
    private PermissionTemplateResponseJson mCurrentTemplate = null;
    /**
     * Decides which template rows showPermissionTemplatesDialog may reveal; onCreate switches it
     * to NO_PDF_CONVERTION when no document can be converted.
     */
    private EnterpriseType mEnterpriseType;
    /**
     * Index 0 is used as the starting template, as the forced template for unconvertible
     * documents, and when sign-in is not required.
     */
    private ArrayList<PermissionTemplateResponseJson> mTemplatesList = null;
    private Account mAccount = null;

    /**
     * -1 (the value when the extra is missing) hides the who-can-view row; 0, 1 and 2 mean
     * recipients only, recipients' domain and everyone, matching the dialog tags and the text
     * chosen in showWhoCanView.
     */
    private int mWhoCanView;
    private boolean mShowCollaboration = false;
    private boolean mAllowUploadNewVersions;
    private boolean mSendFileAnnotations = true;
    /**
     * A Boolean that onCreate can leave null when the read-confirmation policy is missing; the
     * readers in updateRequireRecipientsSignIn treat null as off.
     */
    private Boolean mReadConfirmation = false;
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * When present, its expiration and who-can-view replace the snapshot values that
     * updateRequireRecipientsSignIn restores.
     */
    private PermissionsToUser mOriginalShareExchangePermission;

    // Everything that gets changed will be saved straight using API:
    private boolean mSaveAfterEachChange = true;
    /**
     * Snapshot fields, here and below with the BK suffix, are filled once at the end of onCreate
     * and read back only when sign-in becomes required again.
     */
    private boolean mShowCollaborationBK;
    private boolean mAllowUploadNewVersionsBK;

    // Options
    private Dialog mContextMenuDialog;
    /**
     * Taken from the launch extras; together with a non-null policy default, it decides whether
     * the read-confirmation row stays visible.
     */
    private boolean mShowReadConfimation;

    // Result
    private int mWhoCanViewBK;
    /**
     * The NEVER assignments in this class also clear mExpirationDate, while SPECIFIC is set
     * together with a date.
     */
    private ExpirationOptions mExpiration;
    /**
     * It can also be rewritten to the current time, by showCurrentExpiration when it lies in the
     * past and by showDateTimeDialog when it is null.
     */
    private Date mExpirationDate;
    private YesNoDefault mWatermark;
    private Boolean mComments;
    /**
     * These are restored by updateRequireRecipientsSignIn when the sign-in switch is turned back
     * on.
     */
    private ExpirationOptions mExpirationBK;
    private Date mExpirationDateBK;
    private YesNoDefault mWatermarkBK;
    private Boolean mCommentsBK;
    private PermissionTemplateResponseJson mCurrentTemplateBK;
    private Boolean mReadConfirmationBK;
    /**
     * When false, the screen is forced to full access, never expires and everyone can view, and
     * the details area ignores touches.
     */
    private boolean mRequireRecipientsSignIn = true;
    private boolean mSendFileAnnotationsBK;
    // Globals
    private final static String NEVER = "never";
    /**
     * These strings are set as tags on the never button; onClick identifies the never and specific
     * buttons by id and does not read them.
     */
    private final static String SPECIFIC = "specific";
    /**
     * Created on the first change and then refilled in place; until then no result is set for the
     * caller.
     */
    private Intent mResultIntent = null;
    private Context mContext;
    private Boolean mNotifyRecipients = false;
    private Boolean mAddRecipients = false;
    /**
     * Non-null only while the date-time picker is open; both picker buttons clear it, so
     * configuration changes are forwarded only to a live picker.
     */
    private SwitchDateTimeDialogFragment dateTimeDialogFragment = null;
    private UserDataJson mUserData;
    /**
     * Stays true until user data says otherwise; when false, the two show-current methods return
     * early and DisallowChangeToPermission locks the rows.
     */
    private boolean mCanChangePermissions = true;

    /**
     * The steps run in a fixed order that later steps rely on. The templates list is read before
     * the template lookup, switch listeners are attached before the conversion check unchecks
     * switches, and the snapshot is taken before the sign-in switch can fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, true);

        mContext = this;

        setContentView(R.layout.manage_permissions_layout);

        // Add button to Action Bar
        setTitle(R.string.manage_permissions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Collect the data

        Intent intent = getIntent();
        // Every later read assumes the extras exist, so the screen closes at once without them.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        mEntity = (EntityPermissionJson) intent.getExtras().get("permission_entity");
        mFodList = (List<FolderOrDocument>) intent.getExtras().get("document_list");
        mAccount = (Account) intent.getExtras().get("account");
        mTemplatesList = (ArrayList<PermissionTemplateResponseJson>) intent.getExtras().get("permission_templates_list");
        // Throws IndexOutOfBoundsException if the caller passed an empty templates list.
        mCurrentTemplate = mTemplatesList.get(0);
        mEnterpriseType = (EnterpriseType) intent.getExtras().get("enterprise_type");

        // Without the extra the value is -1, which hides the row and leaves its action button
        // without a click listener.
        mWhoCanView = intent.getExtras().getInt("who_can_view", -1);

        if (mWhoCanView >= 0) {
            showWhoCanView();
            ImageView accessActions = (ImageView) findViewById(R.id.permissions_grant_access_actions);
            accessActions.setOnClickListener(this);

        }

        // For example, neverExpires false with a stored date gives SPECIFIC and that date;
        // neverExpires true gives NEVER and no date, even if a date is stored.
        if (!mEntity.getPermissions().getNeverExpires() && mEntity.getPermissions().getExpirationDate() != null) {
            mExpiration = ExpirationOptions.SPECIFIC;
            mExpirationDate = mEntity.getPermissions().getExpirationDate();
        } else {
            mExpiration = ExpirationOptions.NEVER;
            mExpirationDate = null;
        }
        // This runs while mCanChangePermissions still has its default true, so the text is always
        // drawn here; a past date is replaced by the current time at this point.
        showCurrentExpiration();

        // COMMENTS

        SwitchCompat commSwitch = (SwitchCompat) findViewById(R.id.permission_comments);
        Boolean showComments = null;
        UserDataJson userDataJson = null;
        // Cache-only lookup: any exception is swallowed, leaving userDataJson null, which hides
        // the comments row and leaves showComments null below.
        try {
            ValnoRoApiManager apiManager = null;

            apiManager = ValnoRoComponentManager.getValnoRoApiManager(this, getValnoRoAPIClient().getAccount());

            userDataJson = apiManager.getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
        }
        // All five conditions must hold to offer comments; otherwise mComments is null, which
        // constructPermissionSetJson sends as NO.
        if ((ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null)
                && userDataJson != null
                && userDataJson.getAbilities() != null
                && userDataJson.getAbilities().isEnableComments()
                && (userDataJson.getOrganizationPolicyJson().getEnableComments() == Boolean.TRUE)) {
            mComments = mEntity.getPermissions().isComment();
            // The checked state is set before the listener is attached, so loading the value does
            // not trigger a save; the watermark switch below follows the same order.
            commSwitch.setChecked(mComments);
            commSwitch.setOnCheckedChangeListener(this);
        } else {
            mComments = null;
            findViewById(R.id.table_row_comments).setVisibility(View.GONE);
        }

        // showComments receives the exchanges policy's read-confirm default only when every
        // condition holds; otherwise it stays null.
        if ((ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) != null)
                && userDataJson != null
                && userDataJson.getAbilities() != null
                && userDataJson.getAbilities().isEnableReadConfirmation()
                && userDataJson.getAbilities().getExchangesPolicy().isEnableReadConfirmation()) {
            showComments = userDataJson.getAbilities().getExchangesPolicy().isReadConfirmByDefault();
        }
        try {
            // getBoolean takes a primitive default, so a null showComments is unboxed and throws
            // NullPointerException before any of these four fields is read. mShowReadConfimation,
            // mNotifyRecipients and mAddRecipients then keep false, the catch leaves
            // mReadConfirmation null, and the else branch below hides the row.
            mShowReadConfimation = intent.getExtras().getBoolean("showReadConfirmation", showComments);
            mReadConfirmation = intent.getExtras().getBoolean("readConfirmationValue", showComments);
            mNotifyRecipients = intent.getExtras().getBoolean("notify_recipients", false);
            mAddRecipients = intent.getExtras().getBoolean("add_recipients", false);
        } catch (NullPointerException npe) {
            mReadConfirmation = showComments;
        }

        //set read confirmation value
        SwitchCompat readConfSwitch = (SwitchCompat) findViewById(R.id.permission_read_confirmation);
        // While recipients are being added, the switch shows its value but cannot be changed.
        // mAddRecipients can only be true when the reads above succeeded, so mReadConfirmation is
        // non-null here.
        if (mAddRecipients) {
            readConfSwitch.setChecked(mReadConfirmation);
            readConfSwitch.setEnabled(false);

            // The states are matched in order, and the minus sign means "not checked": the
            // unchecked thumb is tinted grey and the checked thumb gets the accent color, so the
            // locked switch still shows its value.
            final int[][] states = new int[][]
                    {
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    };

            final int[] colors = new int[]
                    {
                            Color.GRAY,
                            getResources().getColor(R.color.accent_color)
                    };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            Drawable wrappedDrawable = DrawableCompat.wrap(readConfSwitch.getThumbDrawable());
            DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        } else if (mShowReadConfimation && showComments != null) {
            readConfSwitch.setChecked(mReadConfirmation);
            readConfSwitch.setOnCheckedChangeListener(this);
        } else {
            findViewById(R.id.table_row_read_confirmation).setVisibility(View.GONE);
        }

        mWatermark = mEntity.getPermissions().getWatermark() ? YesNoDefault.YES : YesNoDefault.NO;
        SwitchCompat watermarkSwitch = (SwitchCompat) findViewById(R.id.permission_watermark);
        watermarkSwitch.setChecked(mWatermark == YesNoDefault.YES);
        watermarkSwitch.setOnCheckedChangeListener(this);


        // Optional; when the key is absent the field stays null and the snapshot uses the screen's
        // own values.
        mOriginalShareExchangePermission =
                intent.getExtras().containsKey("original_share_exchange_permission")
                        ? (PermissionsToUser) intent.getExtras()
                        .get("original_share_exchange_permission")
                        : null;

        // The assignment stores the flag and tests it at the same time; the upload row is made
        // visible only when the flag is true.
        if (mShowCollaboration = intent.getExtras().getBoolean("showCollaboration", false)) {
            mAllowUploadNewVersions = intent.getExtras().getBoolean("collaboration", false);
            SwitchCompat allowUploadNewVersions = (SwitchCompat) findViewById(R.id.permission_allow_upload);
            allowUploadNewVersions.setChecked(mAllowUploadNewVersions);
            allowUploadNewVersions.setOnCheckedChangeListener(this);
            LinearLayout collaborationLayout = (LinearLayout) findViewById(R.id.table_row_allow_upload);
            collaborationLayout.setVisibility(View.VISIBLE);
        }

        if (intent.getExtras().getBoolean("ShowSendFileAnnotations", false)) {
            boolean sendFileAnnotationsEnabled = intent.getExtras().getBoolean("EnableSendFileAnnotations", false);
            mSendFileAnnotations = intent.getExtras().getBoolean("SendFileAnnotations", true);
            // Writes the enable flag back into the launching Intent; the switch below is enabled
            // only when that flag is true.
            intent.putExtra("EnableSendFileAnnotations", sendFileAnnotationsEnabled);
            LinearLayout sendWithAnnotations = (LinearLayout) findViewById(R.id.table_SendWithAnnotations);
            sendWithAnnotations.setVisibility(View.VISIBLE);

            SwitchCompat sendFileAnnotationsSwitch = (SwitchCompat) findViewById(R.id.cbSendWithAnnotations);
            sendFileAnnotationsSwitch.setChecked(mSendFileAnnotations);
            sendFileAnnotationsSwitch.setEnabled(sendFileAnnotationsEnabled);
            sendFileAnnotationsSwitch.setOnCheckedChangeListener(this);
        }

        // Show recipient details
        TextView recipientNameTextView = (TextView) findViewById(R.id.entity_name);
        // Without a recipient entity, the name row is hidden and saving after each change is
        // turned off, because EditPermissions reads the entity's address and type. Changes then
        // reach the caller only through the result Intent.
        if (mEntity.getPermittedEntity() == null) {
            LinearLayout parent = (LinearLayout) recipientNameTextView.getParent();
            parent.setVisibility(View.GONE);
            mSaveAfterEachChange = false;
        } else {
            String recipientName = mEntity.getPermittedEntity().getName();
            // An empty or missing display name falls back to the recipient's address.
            if (recipientName == null || recipientName.isEmpty()) {
                recipientName = mEntity.getPermittedEntity().getAddress();
            }
            recipientNameTextView.setText(recipientName);
            ImageView entityIcon = (ImageView) findViewById(R.id.entity_icon);
            entityIcon.setImageResource(ValnoroUtils.getIconForEntityType(mEntity.getPermittedEntity().getEntityType()));
        }

        TextView permissionTextView = (TextView) findViewById(R.id.permission_description);

        // Despite its name, this is the expiration action button; its listener opens
        // showPermissionExpirationDialog, and hiding it removes the way to change the expiration.
        ImageView permissionTemplatesActions = (ImageView) findViewById(R.id.expiration_action);

        // A template is displayed only when the stored permissions match one in the list and are
        // not revoked; otherwise mCurrentTemplate keeps the first list entry.
        int permissionTemplateIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, mEntity.getPermissions());
        if (permissionTemplateIndex >= 0 && !mEntity.getPermissions().getRevoked()) {
            mCurrentTemplate = mTemplatesList.get(permissionTemplateIndex);
            showCurrentPermissionTemplate();
        } else {
            permissionTemplatesActions.setVisibility(View.GONE);
            // watermark can't be changed without a matching or granted template
            watermarkSwitch.setEnabled(false);
        }

        permissionTemplatesActions.setOnClickListener(this);

        // The permissions action button opens the templates dialog; its listener is attached
        // further down.
        ImageView permissionsActions = (ImageView) findViewById(R.id.permissions_actions);

        // Add a scenario that no PDF CONVERSION is needed
        String conversionStatus = "NOT_SUPPORTED";

        // check conversion status of document for each single document in the array
        for (FolderOrDocument document : mFodList) {
            WDFile file = (WDFile) document;
            conversionStatus = ValnoroUtils.getPdfConversionStatus(file);
            conversionStatus = file.isViewableImage() ? "VIEWABLE" : conversionStatus;
            if ("NOT_SUPPORTED".compareToIgnoreCase(conversionStatus) != 0)
                break;
        }

        // if conversion status is 'NOT_SUPPORTED' for all documents change permission
        if ("NOT_SUPPORTED".compareToIgnoreCase(conversionStatus) == 0) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.full_access_only_note);
            TextView permissionLabel = (TextView) findViewById(R.id.permission_label);
            SwitchCompat permissionWatermark = (SwitchCompat) findViewById(R.id.permission_watermark);
            linearLayout.setVisibility(View.VISIBLE);
            permissionLabel.setTextColor(getResources().getColor(R.color.note_gray));
            permissionTextView.setTextColor(getResources().getColor(R.color.note_gray));
            permissionWatermark.setTextColor(getResources().getColor(R.color.note_gray));
            watermarkSwitch.setChecked(false);
            watermarkSwitch.setClickable(false);
            readConfSwitch.setTextColor(getResources().getColor(R.color.note_gray));
            readConfSwitch.setChecked(false);
            readConfSwitch.setClickable(false);

            // This block of code handles No PDF Conversion. Full Access permission is forced.
            mEnterpriseType = EnterpriseType.NO_PDF_CONVERTION;
            // The first list entry becomes the template, and showCurrentPermissionTemplate draws
            // it with its name and color.
            mCurrentTemplate = mTemplatesList.get(0);
            showCurrentPermissionTemplate();
        }

        // Back up the values
        mWhoCanViewBK = mWhoCanView;
        mShowCollaborationBK = mShowCollaboration;
        mAllowUploadNewVersionsBK = mAllowUploadNewVersions;
        mCurrentTemplateBK = mCurrentTemplate;
        mSendFileAnnotationsBK = mSendFileAnnotations;
        mWatermarkBK = mWatermark;
        mExpirationBK = mExpiration;
        mExpirationDateBK = mExpirationDate;
        mCommentsBK = mComments;
        mReadConfirmationBK = mReadConfirmation;

        // For example, an original with neverExpires false and a date gives a SPECIFIC snapshot
        // with that date; any other original gives NEVER and no date. The who-can-view snapshot
        // also comes from the original.
        if (null != mOriginalShareExchangePermission) {
            mExpirationBK = (!mOriginalShareExchangePermission.getNeverExpires()
                    && mOriginalShareExchangePermission.getExpirationDate() != null)
                    ? ExpirationOptions.SPECIFIC
                    : ExpirationOptions.NEVER;
            mExpirationDateBK = (mExpirationBK != ExpirationOptions.NEVER)
                    ? mOriginalShareExchangePermission.getExpirationDate()
                    : null;
            mWhoCanViewBK = mOriginalShareExchangePermission.getWhoCanView();
        }

        // Here the listener is attached before setChecked. If the switch's state changes,
        // onCheckedChanged runs updateRequireRecipientsSignIn at once, which relies on the
        // snapshot taken above.
        if (intent.getExtras().getBoolean("ShowRequireRecipientsSignIn", false)) {
            mRequireRecipientsSignIn = intent.getExtras().getBoolean("RequireRecipientsSignIn", true);
            SwitchCompat simpleShare = (SwitchCompat) findViewById(R.id.cbSimpleShare);
            simpleShare.setOnCheckedChangeListener(this);
            simpleShare.setChecked(mRequireRecipientsSignIn);
            simpleShare.setVisibility(View.VISIBLE);
        }

        permissionsActions.setOnClickListener(this);

        // Reads the cached user data; an SDK failure is logged and the default of true is kept.
        try {
            mUserData = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
            if ((mUserData != null) && (mUserData.getCanChangePermissions() != null)) {
                mCanChangePermissions = mUserData.getCanChangePermissions();
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        // Locks the action buttons and switches and shows the label explaining that permissions
        // cannot be edited.
        if (!mCanChangePermissions) {
            DisallowChangeToPermission();
            findViewById(R.id.edit_permissions_lbl).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the expiration and template action buttons and greys six switches through
     * ValnoroUtils; the field values are left unchanged.
     */
    private void DisallowChangeToPermission() {
        findViewById(R.id.expiration_action).setVisibility(View.GONE);
        findViewById(R.id.permissions_actions).setVisibility(View.GONE);
        ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.permission_watermark), mContext);
        ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.permission_comments), mContext);
        ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.permission_read_confirmation), mContext);
        ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.cbSimpleShare), mContext);
        ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.permission_allow_upload), mContext);
        ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.cbSendWithAnnotations), mContext);
    }

    /**
     * Single-document form. It wraps the document in a list and passes defaults: collaboration,
     * sign-in and annotation rows hidden, sign-in required, no original permission, read
     * confirmation hidden and off, and no notify or add-recipients flags.
     */
    public static void startActivityForResult(AppCompatActivity caller,
                                              Account account,
                                              EntityPermissionJson entityPermission,
                                              FolderOrDocument fol,
                                              ArrayList<PermissionTemplateResponseJson> permissionTemplatesList,
                                              EnterpriseType enterpriseType,
                                              int whoCanView, int resultCode) {
        List<FolderOrDocument> folList = new ArrayList<>();
        folList.add(fol);
        startActivityForResult(caller, account, entityPermission, folList, permissionTemplatesList,
                enterpriseType, whoCanView, resultCode, false, false, false, true, false, false, false, null, false, false,
                false, false);
    }
    /**
     * Each argument becomes an extra under the key that onCreate reads, so a key renamed here must
     * also be renamed there.
     */
    public static void startActivityForResult(AppCompatActivity caller,
                                              Account account,
                                              EntityPermissionJson entityPermission,
                                              List<FolderOrDocument> folList,
                                              ArrayList<PermissionTemplateResponseJson> permissionTemplatesList,
                                              ManageSentPermissionsActivity.EnterpriseType enterpriseType,
                                              int whoCanView,
                                              int resultCode,
                                              boolean showCollaboration,
                                              boolean collaboration,
                                              boolean showRequireRecipientsSignIn,
                                              boolean RequireRecipientsSignIn,
                                              boolean showSendFileAnnotations,
                                              boolean sendFileAnnotations,
                                              boolean enableSendFileAnnotations,
                                              PermissionsToUser originalShareExchangePermission,
                                              Boolean showReadConfirmation, Boolean mReadConfirmation,
                                              Boolean notifyRecipients, Boolean addRecipients) {
        // Cached user data is attached as "user_details"; on failure the error is logged and null
        // is sent.
        UserDataJson userJson = null;
        try {
            userJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        Intent intent = new Intent(caller, ManageSentPermissionsActivity.class);
        intent.putExtra("activeAccount", account);
        intent.putExtra("account", account);
        intent.putExtra("permission_entity", entityPermission);
        // The cast needs a Serializable list: an ArrayList works, while a List that is not
        // Serializable throws ClassCastException here.
        intent.putExtra("document_list", (Serializable) folList);
        intent.putExtra("permission_templates_list", permissionTemplatesList);
        intent.putExtra("enterprise_type", enterpriseType);
        intent.putExtra("who_can_view", whoCanView);
        intent.putExtra("showCollaboration", showCollaboration);
        intent.putExtra("collaboration", collaboration);
        intent.putExtra("ShowRequireRecipientsSignIn", showRequireRecipientsSignIn);
        intent.putExtra("RequireRecipientsSignIn", RequireRecipientsSignIn);
        intent.putExtra("ShowSendFileAnnotations", showSendFileAnnotations);
        intent.putExtra("SendFileAnnotations", sendFileAnnotations);
        intent.putExtra("EnableSendFileAnnotations", enableSendFileAnnotations);
        intent.putExtra("original_share_exchange_permission", originalShareExchangePermission);
        intent.putExtra("readConfirmationValue", mReadConfirmation);
        intent.putExtra("showReadConfirmation", showReadConfirmation);
        intent.putExtra("notify_recipients", notifyRecipients);
        intent.putExtra("add_recipients", addRecipients);
        intent.putExtra("user_details", userJson);

        caller.startActivityForResult(intent, resultCode);
    }


    /**
     * A negative value hides the row. Values 0, 1 and 2 pick the matching text, and any other
     * non-negative value shows the recipients-only text.
     */
    private void showWhoCanView() {
        LinearLayout grantAccessRow = (LinearLayout) findViewById(R.id.grant_access);
        if (mWhoCanView < 0) {
            grantAccessRow.setVisibility(View.GONE);
            return;
        } else {
            grantAccessRow.setVisibility(View.VISIBLE);
        }

        int descriptionId;
        switch (mWhoCanView) {
            case 0:
                descriptionId = R.string.permission_who_can_view_recipients_only;
                break;
            case 1:
                descriptionId = R.string.permission_who_can_view_recipients_domain;
                break;
            case 2:
                descriptionId = R.string.permission_who_can_view_everyone;
                break;
            default:
                descriptionId = R.string.permission_who_can_view_recipients_only;
        }
        TextView descriptionTextView = (TextView) findViewById(R.id.permission_grant_access);
        descriptionTextView.setText(descriptionId);
    }

    // Shows the current permission expiration status according to mExpiration and mExpirationDate.
    // The expiration date in the past is discouraged.
    // If it is in the past, and still the expiration is specific, an explanation message is shown in red instead of the date.
    private void showCurrentExpiration() {

        // When editing is not allowed, the row keeps its layout text and the past-date reset below
        // does not happen.
        if (!mCanChangePermissions) {
            return;
        }

        TextView expirationText = (TextView) findViewById(R.id.permission_expiration);
        if (mExpiration == ExpirationOptions.NEVER || mExpirationDate == null) {
            expirationText.setText(getString(R.string.permission_expiration_never));
            expirationText.setTextColor(getResources().getColor(R.color.note_gray));
        } else if (mExpirationDate.before(new Date())) {
            expirationText.setTextColor(getResources().getColor(R.color.annotation_color_red));
            expirationText.setText(R.string.cannot_select_this_time);
            // The past date is replaced with the current time, and that value is what the next
            // constructPermissionSetJson call and the date picker's default use.
            mExpirationDate = new Date();
        } else {
            // Two-digit day, short month name, four-digit year, two spaces, then 12-hour time with
            // an AM or PM marker, in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy  hh:mm aaa");
            expirationText.setText(sdf.format(mExpirationDate));
            expirationText.setTextColor(getResources().getColor(R.color.note_gray));
        }
    }

    /**
     * Checks in order: a revoked permission shows the grey no-access text, an expired date shows
     * the grey expired text, and otherwise the template's name and color are shown.
     */
    private void showCurrentPermissionTemplate() {
        if (!mCanChangePermissions) {
            return;
        }

        ImageView permissionIcon = (ImageView) findViewById(R.id.permission_icon);
        TextView permissionTextView = (TextView) findViewById(R.id.permission_description);

        if (mEntity.getPermissions().getRevoked()) {
            permissionIcon.setImageResource(R.drawable.grey);
            permissionTextView.setText(getString(R.string.permission_no_access));

            return;
        }
        // Check expired permission first

        Date now = new java.util.Date();
        // In updateEntityPermission this runs before showCurrentExpiration, so a past date is
        // still seen here as expired before it is reset to now.
        if (mExpirationDate != null && mExpirationDate.before(now)) {
            permissionIcon.setImageResource(R.drawable.grey);
            String text = getString(R.string.permission_expiration_expired);
            permissionTextView.setText(text);
        } else {

            SwitchCompat watermark = (SwitchCompat) findViewById(R.id.permission_watermark);
            SwitchCompat comments = (SwitchCompat) findViewById(R.id.permission_comments);
            SwitchCompat readConf = (SwitchCompat) findViewById(R.id.permission_read_confirmation);

            ImageView expirationActions = (ImageView) findViewById(R.id.expiration_action);
            // Re-enables the expiration button and the switches that the no-access choice
            // disabled; read confirmation stays locked while recipients are being added.
            expirationActions.setVisibility(View.VISIBLE);
            watermark.setEnabled(true);
            comments.setEnabled(true);
            if (!mAddRecipients) {
                readConf.setEnabled(true);
            }

            String text = mCurrentTemplate.getDisplayedName();
            permissionTextView.setText(text);
            // Both download flags give green, protected download only gives orange, and no
            // protected download gives red.
            if (mCurrentTemplate.isCanDownloadProtected()) {
                if (mCurrentTemplate.isCanDownloadOriginal()) {
                    permissionIcon.setImageResource(R.drawable.green);
                } else {
                    permissionIcon.setImageResource(R.drawable.orange);
                }
            } else {
                permissionIcon.setImageResource(R.drawable.red);
            }
        }
    }

    // The code below is responsible for the Widgets on the Screen

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Going up finishes the screen, and whatever updateResultIntent has stored is returned to
        // the caller.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // submenus
            case R.id.permissions_actions:
                showPermissionTemplatesDialog();
                break;
            case R.id.expiration_action:
                showPermissionExpirationDialog();
                break;
            case R.id.permissions_grant_access_actions:
                showGrantAccessDialog();
                break;

            // Who can view
            case R.id.everyone_button:
            case R.id.recipients_email_domain_button:
            case R.id.recipients_only_button:
                // The tag is 0, 1 or 2, set in showGrantAccessDialog.
                mWhoCanView = (Integer) v.getTag();
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;

            // Expiration
            case R.id.expiration_month_button:
            case R.id.expiration_week_button:
            case R.id.expiration_year_button:
                // For example, the week tag 7 gives today plus seven days at 23:59:59 local time;
                // month and year use 30 and 365.
                int numdays = (Integer) v.getTag();
                mExpiration = ExpirationOptions.SPECIFIC;
                java.util.Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, numdays);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.SECOND, 59);
                mExpirationDate = new java.util.Date(cal.getTimeInMillis());
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;
            // Only closes the menu and opens the picker; nothing is saved until the picker's OK
            // button is pressed.
            case R.id.expiration_specific_button:
                if (mContextMenuDialog != null) {
                    mContextMenuDialog.dismiss();
                }
                showDateTimeDialog();
                break;
            case R.id.expiration_never_button:
                mExpiration = ExpirationOptions.NEVER;
                mExpirationDate = null;
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;

            // Permissions Templates Dialog
            case R.id.permission_full_access_button:
            case R.id.permission_download_protected_edit_copy_print_button:
            case R.id.permission_download_protected_edit_print_button:
            case R.id.permission_download_protected_print_button:
            case R.id.permission_download_protected_edit_button:
            case R.id.permission_download_protected_button:
            case R.id.permission_view_print_button:
            case R.id.permission_view_button:
            case R.id.permission_spotlight_view_button:
                mEntity.getPermissions().setRevoked(false);
                ImageView expirationActions = (ImageView) findViewById(R.id.expiration_action);
                expirationActions.setVisibility(View.VISIBLE);
                SwitchCompat watermark = (SwitchCompat) findViewById(R.id.permission_watermark);
                SwitchCompat comments = (SwitchCompat) findViewById(R.id.permission_comments);
                SwitchCompat readConf = (SwitchCompat) findViewById(R.id.permission_read_confirmation);
                watermark.setEnabled(true);
                comments.setEnabled(true);
                if (!mAddRecipients) {
                    readConf.setEnabled(true);
                }
                updateEntityPermission((PermissionTemplateResponseJson) v.getTag());
                mContextMenuDialog.dismiss();
                break;
            // The revoked flag makes updateEntityPermission pass a null set, which EditPermissions
            // turns into a revoke request.
            case R.id.permission_no_access_button:

                // Set no access locally
                mEntity.getPermissions().setRevoked(true);

                watermark = (SwitchCompat) findViewById(R.id.permission_watermark);
                comments = (SwitchCompat) findViewById(R.id.permission_comments);
                readConf = (SwitchCompat) findViewById(R.id.permission_read_confirmation);
                ImageView expAction = (ImageView) findViewById(R.id.expiration_action);

                expAction.setVisibility(View.GONE);
                watermark.setEnabled(false);
                comments.setEnabled(false);
                readConf.setEnabled(false);

                // Save
                updateEntityPermission(null);
                mContextMenuDialog.dismiss();
                break;
        }
    }

    /**
     * The picker starts at the current expiration, or at now when there is none. It accepts times
     * from one hour ago up to 1200 months (100 years) ahead, in 24-hour mode.
     */
    private void showDateTimeDialog() {
        // Create the dialog
        dateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                getString(R.string.set_date_and_time),
                getString(R.string.ok),
                getString(R.string.cancel)
        );
        // Assign values
        if (mExpirationDate == null) {
            // This stores now in the field even if the picker is later cancelled, while
            // mExpiration keeps its value.
            mExpirationDate = new Date();
        }

        final Calendar currentDateTime = Calendar.getInstance();

        currentDateTime.setTime(mExpirationDate);

        final Calendar minDateTime = Calendar.getInstance();
        minDateTime.add(Calendar.HOUR, -1);

        final Calendar maxDateTime = Calendar.getInstance();
        maxDateTime.add(Calendar.MONTH, 1200);

        dateTimeDialogFragment.setMinimumDateTime(minDateTime.getTime());
        dateTimeDialogFragment.setMaximumDateTime(maxDateTime.getTime());

        dateTimeDialogFragment.setDefaultDateTime(currentDateTime.getTime());
        dateTimeDialogFragment.set24HoursMode(true);
        dateTimeDialogFragment.startAtCalendarView();

        dateTimeDialogFragment.show(getSupportFragmentManager(), "dialog_time");

        // The OK button sets a specific expiration and saves it; both buttons drop the reference
        // so onConfigurationChanged stops forwarding.
        dateTimeDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // Date is get on positive button click
                mExpiration = ExpirationOptions.SPECIFIC;
                mExpirationDate = date;
                updateEntityPermission(null);
                dateTimeDialogFragment = null;
            }

            @Override
            public void onNegativeButtonClick(Date date) {
                dateTimeDialogFragment = null;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.permission_comments:
                mComments = buttonView.isChecked();
                updateEntityPermission(null);
                break;
            case R.id.permission_read_confirmation:
                mReadConfirmation = buttonView.isChecked();
                updateEntityPermission(null);
                break;
            case R.id.permission_watermark:
                mWatermark = buttonView.isChecked() ? YesNoDefault.YES : YesNoDefault.NO;
                updateEntityPermission(null);
                break;
            case R.id.permission_allow_upload:
                mAllowUploadNewVersions = buttonView.isChecked();
                updateResultIntent();
                break;
            case R.id.cbSendWithAnnotations:
                mSendFileAnnotations = buttonView.isChecked();
                updateResultIntent();
                break;
            case R.id.cbSimpleShare:
                mRequireRecipientsSignIn = buttonView.isChecked();
                updateRequireRecipientsSignIn();
                break;
        }
    }

    /**
     * Each template capability becomes YES or NO. For example, a template that allows protected
     * download but not the original gives downloadControlled YES and downloadOriginal NO.
     * Expiration and watermark come from the fields, and a null comments value is sent as NO.
     */
    private PermissionSetJson constructPermissionSetJson() {
        PermissionSetJson permissionSet = new PermissionSetJson();

        permissionSet.setCopy(mCurrentTemplate.isCanCopy() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSet.setDownloadControlled(mCurrentTemplate.isCanDownloadProtected() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSet.setDownloadOriginal(mCurrentTemplate.isCanDownloadOriginal() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSet.setEdit(mCurrentTemplate.isCanEdit() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSet.setExpiration(mExpiration);
        permissionSet.setExpirationDate(mExpirationDate);
        permissionSet.setPrint(mCurrentTemplate.isCanPrint() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSet.setProgrammaticAccess(mCurrentTemplate.isProgrammaticAccess() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSet.setSpotlight(mCurrentTemplate.isSpotlight() ? YesNoDefault.YES : YesNoDefault.NO);
        permissionSet.setWatermark(mWatermark);
        permissionSet.setComment((mComments != null && mComments) ? YesNoDefault.YES : YesNoDefault.NO);

        return permissionSet;
    }

    /**
     * A non-null template replaces the current one, then the rows are redrawn and the result
     * Intent is refreshed. When saving after each change is on, the set is sent: revoked
     * permissions send null so the task revokes, otherwise the built set is sent as an edit.
     */
    private void updateEntityPermission(PermissionTemplateResponseJson template) {
        if (template != null) {
            mCurrentTemplate = template;
        }
        showCurrentPermissionTemplate();
        showCurrentExpiration();
        showWhoCanView();
        updateResultIntent();

        if (mSaveAfterEachChange) {
            PermissionSetJson permissionSet = constructPermissionSetJson();

            // a null permission set revokes the access
            new EditPermissions().execute(mEntity.getPermissions().getRevoked() ? null : permissionSet);

        }
    }

    /**
     * INVISIBLE is used instead of GONE, so the permissions action button keeps its space in the
     * layout while sign-in is not required.
     */
    private void updateRequireRecipientsSignIn() {
        findViewById(R.id.permissions_actions).setVisibility(mRequireRecipientsSignIn ? View.VISIBLE : View.INVISIBLE);

        if (mRequireRecipientsSignIn) {
            // Turning sign-in back on restores every snapshot value taken at the end of onCreate.
            mWhoCanView = mWhoCanViewBK;
            mShowCollaboration = mShowCollaborationBK;
            mAllowUploadNewVersions = mAllowUploadNewVersionsBK;
            mCurrentTemplate = mCurrentTemplateBK;
            mSendFileAnnotations = mSendFileAnnotationsBK;
            mWatermark = mWatermarkBK;
            mExpiration = mExpirationBK;
            mExpirationDate = mExpirationDateBK;
            mComments = mCommentsBK;
            mReadConfirmation = mReadConfirmationBK;
        } else {
            // Without sign-in: full access from the first template, no expiration, no watermark,
            // everyone can view (2), and comments, annotations, uploads and read confirmation off.
            ImageView permissionIcon = (ImageView) findViewById(R.id.permission_icon);
            TextView permissionTextView = (TextView) findViewById(R.id.permission_description);

            permissionIcon.setImageResource(R.drawable.green);
            permissionTextView.setText(R.string.permission_full_access);

            mCurrentTemplate = mTemplatesList.get(0);
            mExpirationDate = null;
            mExpiration = ExpirationOptions.NEVER;
            mWatermark = YesNoDefault.NO;
            mAllowUploadNewVersions = false;
            mWhoCanView = 2;
            mSendFileAnnotations = false;
            mComments = false;
            mReadConfirmation = false;
        }

        // After the redraw, the switches below are set to the new values. Any switch that flips
        // and has a listener re-enters onCheckedChanged, and for watermark, comments or read
        // confirmation that calls updateEntityPermission, which can send an edit.
        showCurrentPermissionTemplate();
        showCurrentExpiration();
        showWhoCanView();

        ((SwitchCompat) findViewById(R.id.permission_allow_upload)).setChecked(mAllowUploadNewVersions);
        ((SwitchCompat) findViewById(R.id.permission_watermark)).setChecked(mWatermark == YesNoDefault.YES);
        ((SwitchCompat) findViewById(R.id.permission_comments)).setChecked((mComments != null && (mComments || mComments == true)));
        ((SwitchCompat) findViewById(R.id.cbSendWithAnnotations)).setChecked(mSendFileAnnotations);

        updateResultIntent();

        ((SwitchCompat) findViewById(R.id.permission_read_confirmation)).setChecked((mReadConfirmation != null && mReadConfirmation));


        // Every detail row gets the disabled border when sign-in is not required and the normal
        // border otherwise.
        int disableBackground = mRequireRecipientsSignIn ? R.drawable.bottom_border : R.drawable.bottom_border_disable;

        findViewById(R.id.table_row_read_confirmation).setBackgroundResource(disableBackground);
        findViewById(R.id.table_row_expiration).setBackgroundResource(disableBackground);
        findViewById(R.id.table_row_watermark).setBackgroundResource(disableBackground);
        findViewById(R.id.grant_access).setBackgroundResource(disableBackground);
        findViewById(R.id.table_row_comments).setBackgroundResource(disableBackground);
        findViewById(R.id.table_row_allow_upload).setBackgroundResource(disableBackground);
        findViewById(R.id.table_SendWithAnnotations).setBackgroundResource(disableBackground);
        findViewById(R.id.table_row_read_confirmation).setBackgroundResource(disableBackground);
        findViewById(R.id.permissions_layout).setBackgroundResource(disableBackground);


        // Blocks touches on the whole details area when sign-in is not required, and allows them
        // again when it is.
        disableView(findViewById(R.id.permission_details), !mRequireRecipientsSignIn);
    }

    /**
     * setResult is called once with this Intent object, and later calls only put new extras into
     * the same object. If no change happens, no result is set here.
     */
    private void updateResultIntent() {
        if (mResultIntent == null) {
            mResultIntent = new Intent();
            setResult(Activity.RESULT_OK, mResultIntent);
        }

        mResultIntent.putExtra("who_can_view", mWhoCanView);
        mResultIntent.putExtra("showCollaboration", mShowCollaboration);
        mResultIntent.putExtra("collaboration", mAllowUploadNewVersions);
        // Under this key the caller gets a PermissionSetJson, not the EntityPermissionJson it
        // passed in under the same key.
        mResultIntent.putExtra("permission_entity", constructPermissionSetJson());
        mResultIntent.putExtra("RequireRecipientsSignIn", mRequireRecipientsSignIn);
        mResultIntent.putExtra("SendFileAnnotations", mSendFileAnnotations);
        mResultIntent.putExtra("ReadFileConfirmation", mReadConfirmation);
    }

    /**
     * Walks the view tree and gives each view a touch listener. Returning true consumes every
     * touch, so nothing below reacts; returning false lets normal handling run. Any touch listener
     * already on a view is replaced.
     */
    public static void disableView(View v, final boolean bDisable) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return bDisable;
            }
        });
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View cv = vg.getChildAt(i);
                disableView(cv, bDisable);
            }
        }
    }

    /**
     * Sends one permission change to the server for the permitted recipient only, never for all
     * entities. Only the first document's GUID is sent, even when more documents were passed in. A
     * missing or null permission set means revoke. Any SDK failure is logged, and the result stays
     * false: a change the server did not take is reported, and the screen stays open.
     */
    private class EditPermissions extends AsyncTask<PermissionSetJson, String, Boolean> {

        @Override
        protected Boolean doInBackground(PermissionSetJson... params) {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(ManageSentPermissionsActivity.this, mAccount);
            Boolean result = false;
            String documentGUID = mFodList.get(0).getGuid();
            // No argument or a null argument selects the revoke branch. Both branches name the one
            // recipient by address and entity type.
            if (params.length == 0 || params[0] == null) {
                try {
                    SdsRevokePermissionsJson revokePermissions = new SdsRevokePermissionsJson();
                    Set<String> documentGuids = new HashSet<>();
                    documentGuids.add(documentGUID);
                    revokePermissions.setDocumentGuids(documentGuids);
                    List<PermittedEntityFromUserJson> list = new ArrayList<>();
                    PermittedEntityFromUserJson pr = new PermittedEntityFromUserJson();
                    pr.setAddress(mEntity.getPermittedEntity().getAddress());
                    pr.setEntityType(mEntity.getPermittedEntity().getEntityType());
                    list.add(pr);
                    revokePermissions.setPermittedEntities(list);
                    revokePermissions.setRevokeAllEntities(false);
                    result = apiManager.getWebOnlyApiClient().revokePermissions(revokePermissions).isFullSuccess();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

            } else {

                try {
                    SdsEditPermissionsJson editPermissions = new SdsEditPermissionsJson();
                    Set<String> documentGuids = new HashSet<>();
                    documentGuids.add(documentGUID);
                    editPermissions.setDocumentGuids(documentGuids);
                    editPermissions.setEditAllEntities(false);
                    List<PermittedEntityFromUserJson> list = new ArrayList<>();
                    PermittedEntityFromUserJson pr = new PermittedEntityFromUserJson();
                    pr.setAddress(mEntity.getPermittedEntity().getAddress());
                    pr.setEntityType(mEntity.getPermittedEntity().getEntityType());
                    list.add(pr);
                    editPermissions.setPermittedEntities(list);
                    editPermissions.setPermissionSet(params[0]);
                    result = apiManager.getWebOnlyApiClient().editPermissions(editPermissions).isFullSuccess();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // once the screen has closed, the caller's list reloads from the server and shows what it kept
            if (!result && !isFinishing()) {
                CommonExceptionHandler.handleError(ManageSentPermissionsActivity.this, ResultCode.SERVER_ERROR, null, false);
            }
        }
    }

    /**
     * Adds three radios with a top margin of 10dp converted to pixels and rounded; for example,
     * density 2.0 gives 20.5, which truncates to 20 pixels.
     */
    private Dialog createGrantAccessDialog(Context context) {
        Dialog dialog = new WDMenuDialog(context, R.layout.permission_grant_access_dialog);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radGroup1);

        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rprms.setMargins(0, (int) ((10 * context.getResources().getDisplayMetrics().density) + 0.5f), 0, 0);
        GroupPermissionsDetailsFragment.addRadio(context, radioGroup, rprms, R.string.permission_who_can_view_recipients_only, R.id.recipients_only_button);
        GroupPermissionsDetailsFragment.addRadio(context, radioGroup,
                rprms,
                R.string.permission_who_can_view_recipients_domain,
                R.id.recipients_email_domain_button);
        GroupPermissionsDetailsFragment.addRadio(context,
                radioGroup,
                rprms,
                R.string.permission_who_can_view_everyone,
                R.id.everyone_button);
        return dialog;
    }

    // Who Can View Dialog
    private void showGrantAccessDialog() {

        // The tags 0, 1 and 2 set below are what onClick copies into mWhoCanView. Any value other
        // than 1 or 2 pre-checks recipients only.
        mContextMenuDialog = createGrantAccessDialog(mContext);

        RadioButton person = (RadioButton) mContextMenuDialog.findViewById(R.id.recipients_only_button);
        RadioButton domain = (RadioButton) mContextMenuDialog.findViewById(R.id.recipients_email_domain_button);
        RadioButton everyone = (RadioButton) mContextMenuDialog.findViewById(R.id.everyone_button);
        person.setOnClickListener(this);
        domain.setOnClickListener(this);
        everyone.setOnClickListener(this);
        person.setTag(0);
        domain.setTag(1);
        everyone.setTag(2);

        RadioButton cur = person;
        if (mWhoCanView == 1) {
            cur = domain;
        } else if (mWhoCanView == 2) {
            cur = everyone;
        }
        cur.setChecked(true);

        mContextMenuDialog.show();
    }

    // Expiration Dialog
    private void showPermissionExpirationDialog() {
        // Week, month and year carry their day counts as tags, which onClick adds to today's date.
        mContextMenuDialog = GroupPermissionsDetailsFragment.createExpirationDialog(mContext, false);

        RadioButton never = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_never_button);
        RadioButton specific = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_specific_button);
        RadioButton week = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_week_button);
        RadioButton month = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_month_button);
        RadioButton year = (RadioButton) mContextMenuDialog.findViewById(R.id.expiration_year_button);

        never.setOnClickListener(this);
        specific.setOnClickListener(this);
        week.setOnClickListener(this);
        month.setOnClickListener(this);
        year.setOnClickListener(this);

        never.setTag(NEVER);
        never.setTag(SPECIFIC);
        week.setTag(Integer.valueOf(7));
        month.setTag(Integer.valueOf(30));
        year.setTag(Integer.valueOf(365));

        RadioButton cur = never;

        if (mExpiration != ExpirationOptions.NEVER && mExpirationDate != null) {
            Date now = new java.util.Date();
            // Integer division truncates. For example, a week choice made at 10:00 expires at
            // 23:59:59 on day seven, about 7 days and 14 hours ahead, so days is 7 and the week
            // radio is checked. Any other count checks specific.
            int days = (int) ((mExpirationDate.getTime() - now.getTime()) / 86400000l);
            cur = specific;
            if (days == 7) {
                cur = week;
            }
            if (days == 30) {
                cur = month;
            }
            if (days == 365) {
                cur = year;
            }
        }
        cur.setChecked(true);

        mContextMenuDialog.show();
    }

    // Permissions Template Dialog
    private void showPermissionTemplatesDialog() {
        // Each known template name is matched, case-insensitively, to one row. The row's tag is
        // set whether or not it is shown, and the row label is bolded when it is the current
        // template and access is not revoked. Names not listed here are ignored.
        mContextMenuDialog = new WDMenuDialog(mContext, R.layout.permission_templates_dialog);
        LinearLayout fullAccess = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_full_access_button);
        LinearLayout downloadProtectedEditCopyPrint = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_button);
        LinearLayout downloadProtectedEditPrint = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_button);
        LinearLayout downloadProtectedPrint = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_print_button);
        LinearLayout downloadProtectedEdit = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_button);
        LinearLayout downloadProtected = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_download_protected_button);
        LinearLayout viewPrint = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_view_print_button);
        LinearLayout view = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_view_button);
        LinearLayout spotlightView = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button);
        LinearLayout revertNoAccess = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_no_access_button);

        fullAccess.setOnClickListener(this);
        downloadProtectedEditCopyPrint.setOnClickListener(this);
        downloadProtectedEditPrint.setOnClickListener(this);
        downloadProtectedPrint.setOnClickListener(this);
        downloadProtectedEdit.setOnClickListener(this);
        downloadProtected.setOnClickListener(this);
        viewPrint.setOnClickListener(this);
        view.setOnClickListener(this);
        spotlightView.setOnClickListener(this);  //Spotlight
        revertNoAccess.setOnClickListener(this);
        // The no-access row is revealed only when the who-can-view row is not in use (-1).
        if (mWhoCanView < 0) {
            revertNoAccess.setVisibility(View.VISIBLE);
        }

        // Permission highlighted in bold
        boolean noPermission = mEntity.getPermissions().getRevoked();

        for (int i = 0; i < mTemplatesList.size(); i++) {
            PermissionTemplateResponseJson template = mTemplatesList.get(i);

            if (template.getName().equalsIgnoreCase("FULL_ACCESS")) {
                // Full access is revealed for NO_PDF_CONVERTION, ES and Enterprise; the controlled
                // rows below only for ES and ES_Restricted.
                if (mEnterpriseType == EnterpriseType.NO_PDF_CONVERTION
                        || mEnterpriseType == EnterpriseType.ES
                        || mEnterpriseType == EnterpriseType.Enterprise)
                    fullAccess.setVisibility(android.view.View.VISIBLE);

                fullAccess.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_full_access_button_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }
            if (template.getName().equalsIgnoreCase("CONTROLLED_FULL")) {
                if (mEnterpriseType == EnterpriseType.ES
                        || mEnterpriseType == EnterpriseType.ES_Restricted)
                    downloadProtectedEditCopyPrint.setVisibility(android.view.View.VISIBLE);

                downloadProtectedEditCopyPrint.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_copy_print_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }

            if (template.getName().equalsIgnoreCase("CONTROLLED_PRINT_EDIT")) {
                if (mEnterpriseType == EnterpriseType.ES
                        || mEnterpriseType == EnterpriseType.ES_Restricted)
                    downloadProtectedEditPrint.setVisibility(android.view.View.VISIBLE);

                downloadProtectedEditPrint.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_print_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }

            if (template.getName().equalsIgnoreCase("CONTROLLED_EDIT")) {
                if (mEnterpriseType == EnterpriseType.ES
                        || mEnterpriseType == EnterpriseType.ES_Restricted)
                    downloadProtectedEdit.setVisibility(android.view.View.VISIBLE);

                downloadProtectedEdit.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_edit_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }

            if (template.getName().equalsIgnoreCase("CONTROLLED_PRINT")) {
                if (mEnterpriseType == EnterpriseType.ES
                        || mEnterpriseType == EnterpriseType.ES_Restricted)
                    downloadProtectedPrint.setVisibility(android.view.View.VISIBLE);

                downloadProtectedPrint.setTag(template);
                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_print_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }

            if (template.getName().equalsIgnoreCase("CONTROLLED")) {
                if (mEnterpriseType == EnterpriseType.ES
                        || mEnterpriseType == EnterpriseType.ES_Restricted)
                    downloadProtected.setVisibility(android.view.View.VISIBLE);

                downloadProtected.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_download_protected_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }

            // For NO_PDF_CONVERTION this row, like the two view rows after it, keeps its layout
            // visibility, so in that case full access is the only template row this loop reveals.
            if (template.getName().equalsIgnoreCase("PRINT")) {
                // Show PRINT for all types apart from NO_PDF_CONVERTION
                if (mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION) {
                    viewPrint.setVisibility(android.view.View.VISIBLE);
                }

                viewPrint.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_view_print_button_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }

            if (template.getName().equalsIgnoreCase("ONLINE_VIEW")) {
                // Show ONLINE_VIEW for all types apart from NO_PDF_CONVERTION
                if (mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION) {
                    view.setVisibility(android.view.View.VISIBLE);
                }

                view.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_view_button_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }

            if (template.getName().equalsIgnoreCase("SPOTLIGHT_VIEW")) {
                // Show SPOTLIGHT_VIEW for all types apart from NO_PDF_CONVERTION
                if (mEnterpriseType != EnterpriseType.NO_PDF_CONVERTION) {
                    spotlightView.setVisibility(android.view.View.VISIBLE);
                }

                spotlightView.setTag(template);

                if (!noPermission && mCurrentTemplate != null &&
                        template.getName().equalsIgnoreCase(mCurrentTemplate.getName())) {
                    TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_spotlight_view_button_txt);
                    tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
                }
                continue;
            }
        }

        // A revoked permission bolds the no-access label instead of any template.
        if (noPermission) {
            TextView tv = (TextView) mContextMenuDialog.findViewById(R.id.permission_no_access_button_txt);
            tv.setText(Html.fromHtml("<b>" + tv.getText() + "</b>"));
        }

        mContextMenuDialog.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Passes the change on to the open date-time picker so it can adjust its layout.
        super.onConfigurationChanged(newConfig);
        if (dateTimeDialogFragment != null) {
            dateTimeDialogFragment.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        new WebUserDataTask() {
            @Override
            protected void onPostExecute(UserDataJson userData) {
                if (userData != null)
                    mUserData = userData;
                if ((mUserData != null) && (mUserData.getCanChangePermissions() != null)) {
                    mCanChangePermissions = mUserData.getCanChangePermissions();
                }
                showUserDataState();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showUserDataState() {
        SwitchCompat cbSimpleShare = (SwitchCompat) findViewById(R.id.cbSimpleShare);
        // The simple-share switch is shown only when the exchanges policy enables simple sharing;
        // without user data (neither the cache nor the web gave it) it keeps what onCreate chose.
        // Its checked state is re-applied from mRequireRecipientsSignIn.
        if (mUserData != null)
            cbSimpleShare.setVisibility(
                    mUserData.getAbilities().getExchangesPolicy().isEnableSimpleSharing()
                            ? View.VISIBLE
                            : View.GONE);
        cbSimpleShare.setChecked(mRequireRecipientsSignIn);
        // Only the simple-share switch is re-enabled here, and the label is hidden when editing is
        // allowed.
        if (!mCanChangePermissions) {
            DisallowChangeToPermission();
            findViewById(R.id.edit_permissions_lbl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_permissions_lbl).setVisibility(View.GONE);
            cbSimpleShare.setEnabled(true);
        }
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Decides which template rows the templates dialog reveals: ES shows full access, the
     * controlled rows, print and the view rows; ES_Restricted the same without full access;
     * Enterprise shows full access, print and the view rows; NO_PDF_CONVERTION shows only full
     * access.
     */
    public enum EnterpriseType {
        ES_Restricted,
        Enterprise,
        ES,
        NO_PDF_CONVERTION
    }

}
