/*
 * Drives a screen that sends or shares one or more documents, or freshly picked local files, with
 * recipients typed as chips in an auto-complete field. The static startComposerActivity and
 * startComposerActivityForMultipleFiles entry points check the network and file types, then pack
 * intent extras. A multi-document list goes through the singleton temp storage instead of the
 * extras. After the contacts permission callback, init reads those extras, builds the views, loads
 * permission templates, checks annotations and wires the auto-complete. The share button then
 * collects addresses and takes one of four routes: the upload queue for local files,
 * SendShareDocument for one server document, a polled bulk-copy transaction for several, or an
 * annotation share from Sent. mCurrentShareExchangePermission is shared state, rewritten by
 * templates, stored preferences and the permissions screen's result.
 */
package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteGroupAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserDialog;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserExpandableAdapter;
import com.solmetro.valnoro.autocomplete.adapter.SimpleSpanTokenizer;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.GroupChipTextWatcher;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.AnnotationUser;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.OrganizationSyncPolicy;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.pdf.viewer.v2.PageAnnotationCache;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.async.WebUserDataTask;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CopyMultipleDocumentsToExchangeAsyncJson;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentAnnotationsListRecordJson;
import com.valnoro.api.sdk.json.DocumentIdentifierJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.ErrorInfoJson;
import com.valnoro.api.sdk.json.GetPathInfoJson;
import com.valnoro.api.sdk.json.ItemErrorInfoJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsToUserForGetPermissionsJson;
import com.valnoro.api.sdk.json.ShareDocumentAnnotationJson;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;
import com.valnoro.api.sdk.json.TransactionStatusJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserReportJson;
import com.valnoro.good.EditText;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The activity also implements the adapter's data-loaded callback, so adapterDataLoaded can wake
 * the background task that waits before opening the help-add-user popup.
 */
public class ComposerActivity extends AbstractBaseRoboSherlockFragmentActivity implements AutoCompleteBaseAdapter.IDataLoaded {

    /**
     * Carried in the intent as an ordinal under COMPOSER_MODE_KEY and rebuilt with
     * values()[ordinal], so the constant order must stay the same on both sides; a missing extra
     * decodes to UNDEFINED.
     */
    public enum ComposerMode {
        SEND_MODE,
        SHARE_MODE,
        UNDEFINED
    }

    /**
     * FORWARD changes the title, the share button label, the starting subject and whether the
     * read-confirmation note reflects the document's earlier requirement; it travels in the intent
     * as a Serializable.
     */
    public enum ComposerSpecialTextMode {
        FORWARD,
        NONE
    }

    /**
     * Intent extra keys written by the startComposerActivity overloads and read back in
     * setBundleValues; UPLOAD_FILE_URI holds a URI string while UPLOAD_LIST_FILES_URI holds a
     * serialized ArrayList of Uri.
     */
    public static final String UPLOAD_FILE_URI = "UPLOAD_FILE_URI";
    public static final String UPLOAD_LIST_FILES_URI = "UPLOAD_LIST_FILES_URI";
    /**
     * Used as a key into the singleton temp storage, not the intent: the multi-file starter puts
     * the list there and setBundleValues removes it by clearing the storage.
     */
    public static final String DOCUMENT_LIST = "DOCUMENT_LIST";
    public static final String DOC_GUID = "DOC_GUID";
    public static final String ROOM_ID = "ROOM_ID";
    public static final String HAS_ANNOTATIONS = "HAS_ANNOTATIONS";
    public static final String DOC_ENC_KEY = "DOC_ENC_KEY";
    public static final String DOC_CONTENT_TYPE = "DOC_CONTENT_TYPE";
    public static final String DOC_NAME = "DOC_NAME";
    public static final String USER_DETAILS = "USER_DETAILS";
    public static final String EXCHANGES_POLICY = "EXCHANGES_POLICY";
    public static final String ROOM_ORG_POLICY = "ROOM_ORG_POLICY";
    public static final String SIMPLE_SENT_STATUS = "SIMPLE_SENT_STATUS";
    public static final String COMPOSER_MODE_KEY = "COMPOSER_MODE";
    public static final String WORKSPACE_TYPE = "WORKSPACE_TYPE";
    public static final String SPECIAL_TEXT_MODE = "SPECIAL_TEXT_MODE";
    public static final String CREATED_FILE_ATTACHED = "CREATED_FILE_ATTACHED";

    /**
     * Set by each start method to the caller when it is an AbstractBaseListActivity and reset to
     * null otherwise; it receives the annotation-share toasts and the setNewFileDialogState(false)
     * calls made when a created file is sent or deleted.
     */
    public static AbstractBaseListActivity mCallingActivity = null;

    public static final String DOCUMENT_DETAILS = "document_details";

    /**
     * Indexes into the three-list result of getAddresses; they must match the order in which that
     * method adds emails, groups and directory groups.
     */
    public static final int EMAIL = 0;
    public static final int DISTRIBUTION = 1;
    public static final int ACTIVE_DIRECTORY = 2;
    /**
     * Sentinel for SendShareDocument's error fields, which otherwise hold string resource ids;
     * string ids are never negative, so -1 cannot collide.
     */
    public static final int NO_ERROR = -1;
    /**
     * Request code given to ManageSentPermissionsActivity; onActivityResult only applies a result
     * that carries this code and RESULT_OK.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 1212;
    /**
     * True only in SHARE_MODE when the user's organization policy has a non-null useAutoComplete
     * flag and that flag is true; it selects the email adapter over the group adapter and changes
     * what the help popup lists.
     */
    private boolean mShareModeUseAutoComplete;
    private ComposerMode mShareMode = ComposerMode.UNDEFINED;
    private BaseChipTextWatcher mChipWatcher;

    protected String mRoomId;
    /**
     * mAnnotationsChecked is set once by annotationsChecked and is half of the share-button gate,
     * the other half being recipients present; mListDataLoaded is set by adapterDataLoaded and
     * read by the waiting help-button task so it skips the wait.
     */
    protected boolean mAnnotationsChecked, mListDataLoaded;
    /**
     * Set for local uploads and for a single document moved into the list in the room "0" case;
     * when true, init clears the annotation flags instead of starting CheckAnnotationsExistTask.
     */
    private boolean mSkipAnnotations = false;
    private ManageSentPermissionsActivity.EnterpriseType mEnterpriseType = null;
    /**
     * Set by setCheckedTextListeners for a CMIS document without annotations; in SHARE_MODE the
     * share click then only shows an alert.
     */
    private boolean m_bIsShareCmisWithNoAnnotations = false;

    /**
     * Taken from the user's default exchange permissions; setDefaultSharePermission copies it into
     * the template-built permissions, which otherwise take their flags from the template.
     */
    private boolean mDefaultExchangeWatermark = true;

    private MultiAutoCompleteTextView mToAutoComplete;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    private RadioButton mAdminOnlyRadio;
    private RadioButton mAllPermittedRadio;
    private OrganizationExchangePolicyJson mExchangesPolicy;
    private OrganizationWorkspacesPolicyJson mWorkspacePolicy;
    private EditText mSubject;
    private EditText mBody;
    private OrganizationPolicy mRoomOrgPolicy;
    private String mDocumentGUID, mDocContentType;
    private String mDocName;
    private String mUploadFileEncKey;
    private boolean mIsSimpleSend;
    /**
     * Current holds what will be sent and is overwritten by templates, preferences, the refresh
     * task and the permissions screen; original keeps the defaults and is used when recipients
     * need not sign in. Both start as separate objects built from the same defaults, so edits to
     * one do not reach the other.
     */
    private PermissionsToUser mCurrentShareExchangePermission;
    private PermissionsToUser mOriginalShareExchangePermission;
    /**
     * Becomes true after init runs in the permission callback; onResume only sets the title once
     * it is true, because the views and mode fields exist only after init.
     */
    private boolean permissionChecked = false;

    private Consts.WorkspaceType mWorkSpaceType;
    private ComposerSpecialTextMode mSpecialText;

    private boolean mCreatedFileAttached;

    // true when the device is a phone and the orientation was locked
    private boolean isCellular = false;

    /**
     * mDefaultTemplateIndex is the organization's default template and mTemplateIndex the one in
     * force; a negative index means the permissions matched no template, and users check for it
     * with >= 0.
     */
    private int mDefaultTemplateIndex;
    private int mTemplateIndex;
    private List<PermissionTemplateResponseJson> mPermissionsTemplatesList;
    /**
     * These three flags, together with mRequireRecipientsSignIn, are passed to the permissions
     * screen; the annotation check and setCheckedTextListeners decide whether the annotation
     * option is shown, chosen and enabled.
     */
    private boolean mShowSendFileAnnotations = true;
    private boolean mSendFileAnnotations = false;
    private boolean mEnableSendFileAnnotations = true;
    private boolean mRequireRecipientsSignIn = true;
    private boolean mbCollaboration;
    /**
     * Only set when no room id came in the intent; checkOrgSyncPolicy compares upload size and
     * file name against it.
     */
    private OrganizationSyncPolicy mSyncPolicy;
    private String mUserEmail = "";
    /**
     * Set from USER_DETAILS in initShareModeUseAutoComplete for every mode;
     * getUnsupportedFilesAndImagesMsg reads its image and file-type policies.
     */
    private UserDataJson mUserDetails;

    private ImageButton mHelpAddUserButton;
    protected HelpAddUserDialog mListPopup;
    private FolderOrDocument mDocument;
    private List<FolderOrDocument> mDocumentList;
    private ArrayList<Uri> mUploadFilesUri;
    private Uri mUploadFileUri;
    private boolean mHasAnnotations;
    /**
     * Stays null until setBundleValues finds user details with abilities; it is then true only
     * when the server offers read confirmation and both policy and user enable it by default.
     */
    private Boolean mReadConfirmation = null;
    /**
     * Set only for FORWARD by setReadConfirmationNote when the cached document info asked for read
     * confirmation and the files are viewable.
     */
    private boolean mReadConfirmationWasRequired = false;
    private String mDefaultSubject;
    private String mSimpleSendSubject; // used when recipients are not required to sign in

    /**
     * True only when the server value SIMPLE_SHARING is "true", the mode is SEND_MODE, the
     * workspace type is WORKSPACE, INBOX or SENT, and the exchange policy enables simple sharing.
     */
    private boolean mAllowSimpleShare;

    /**
     * One dialog is reused for every posted message: each postAlertMessage call replaces its
     * message, and listeners set by one call remain on it for later calls.
     */
    protected AlertDialog mAlertDialog;
    /**
     * Reused by createYesNoDialog for the close confirmation, with buttons and texts replaced on
     * each call.
     */
    protected AlertDialog mAlertDialogClose;
    protected Button mCancelButton, mShareButton;

    private TextView mPermissionsDescription;
    private ImageView mPermissionsIcon;
    private ImageView mPermissionsActions;
    private LinearLayout mPermissionsLayout;

    private OrganizationPolicyJson mUserDataOrgPolicy;
    private SwitchCompat mNotifyRecipientsSwitch;

    /**
     * Null until initAutoComplete runs; getAddresses returns null while it or the text view is
     * missing, which dataFilledOut treats as no recipients.
     */
    private SimpleSpanTokenizer mSimpleTokenizer;

    /**
     * Holds the SendShareDocument built on a single-document send so cleanUp can cancel it and
     * dismiss its spinner while it runs.
     */
    protected AsyncTask<Void, Void, Boolean> mApiCallTask;
    /**
     * Created before init so initAutoComplete can hand it to the chip text watcher that reports
     * chips added and removed.
     */
    protected IButtonEnabler mShareButtonEnabler;
    private CheckAnnotationsExistTask mCheckAnnotationsTask;

    /**
     * Monitor for the handshake between the help-button task, which waits on it, and
     * adapterDataLoaded, which notifies it.
     */
    private final Object mAdapterDataLoadedWait = new Object();

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b, true);
        // Runs before the permission request so the auto-complete choice is known before init
        // builds the adapter.
        initShareModeUseAutoComplete();
        // Request code 0 with no parameter: the granted and denied callbacks both receive a null
        // param and so take the first-time setup branch.
        checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, 0);
    }

    /**
     * Example: SHARE_MODE with useAutoComplete false gives true first and then false; a null flag
     * or missing policy leaves the field false. getExtras is dereferenced without a null check
     * here.
     */
    private void initShareModeUseAutoComplete() {
        Bundle extras = getIntent().getExtras();
        // An absent COMPOSER_MODE_KEY yields the UNDEFINED ordinal.
        mShareMode = ComposerMode.values()[extras.getInt(COMPOSER_MODE_KEY, ComposerMode.UNDEFINED.ordinal())];
        if (extras.containsKey(USER_DETAILS) && mShareMode == ComposerMode.SHARE_MODE) {
            UserDataJson userDataJson = (UserDataJson) extras.getSerializable(USER_DETAILS);
            if (userDataJson != null && userDataJson.getOrganizationPolicyJson() != null && userDataJson.getOrganizationPolicyJson().getUseAutoComplete() != null) {
                mShareModeUseAutoComplete = true;
                if (mShareMode == ComposerMode.SHARE_MODE)
                    mShareModeUseAutoComplete = userDataJson.getOrganizationPolicyJson().getUseAutoComplete();
            }
        }
        // Stored for every mode, unlike the auto-complete flag, which only applies to SHARE_MODE.
        if (extras.containsKey(USER_DETAILS)) {
            mUserDetails = (UserDataJson) extras.getSerializable(USER_DETAILS);
        }
    }

    @Override
    protected void performActionAfterPermissionDenied(int requestCode, Integer param) {
        if (param != null) {
            return;
        }
        performActionAfterPermissionGranted(requestCode, param);
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode, Integer param) {
        if (param != null) {
            // Run on the thread pool so the up-to-ten-second wait does not hold up tasks started
            // with plain execute, which share the serial executor.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // initLoader runs in onPreExecute, on the UI thread, before the background
                    // wait begins.
                    if (mToAutoCompleteAdapter != null)
                        mToAutoCompleteAdapter.initLoader(param);
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        synchronized (mAdapterDataLoadedWait) {
                            // wait(10000) returns either when adapterDataLoaded calls notify or
                            // after 10 000 ms, and doClick runs in both cases; only an interrupt
                            // returns false and skips it. wait must be called while holding the
                            // monitor, hence the synchronized block. Data that has already
                            // loaded is not waited for.
                            if (!mListDataLoaded) {
                                mAdapterDataLoadedWait.wait(10000);
                            }
                        }
                    } catch (InterruptedException e) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // result is false only after an interrupt; a notify or the ten-second timeout
                    // both open the popup.
                    if (result) {
                        doClick();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // With FLAG_NOT_TOUCH_MODAL, touches outside this window's bounds go to the windows
            // behind it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // A positive button with a null listener only dismisses; postAlertMessage may later
            // replace this button with one that re-enables the share button.
            mAlertDialog = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, null).create();
            mAlertDialogClose = new AlertDialog.Builder(this).create();
            // Must exist before init, because initAutoComplete hands it to the chip text watcher.
            mShareButtonEnabler = new ButtonEnabler();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // After init, permissionChecked is set and onResume is called directly so setTitleText
            // runs; this also starts another user-data refresh.
            this.init();
            permissionChecked = true;
            onResume();
        }
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Called by CheckAnnotationsExistTask, by init when annotations are skipped, and by
     * initAutoComplete for share with auto-complete. It enables the button only if recipients are
     * already present; otherwise ButtonEnabler.chipAdded enables it later.
     */
    public void annotationsChecked() {
        mAnnotationsChecked = true;
        if (dataFilledOut(false)) {
            mShareButton.setEnabled(true);
        }
    }

    protected void init() {
        // Order matters: setBundleValues fills the mode fields every later step reads; setViews
        // inflates the layout the next steps search; attachTextViews sets the subjects that
        // setCurrentPermissionsTemplate compares; initActionButtons creates mShareButton before
        // the annotation task disables it.
        setBundleValues();
        setViews();
        setFileNameIcon();
        attachTextViews();
        initPermissionsTemplates();
        initActionButtons();

        // A named document whose name fails the check ends the screen with a toast before any
        // network work.
        if (!TextUtils.isEmpty(mDocName) && !ValnoroUtils.fileNameIsOK(mDocName)) {
            Toast.makeText(this, getString(R.string.upload_error_filename), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Only when annotations are not known yet and the document carries no annotation records.
        // get() waits on this thread for the task's result; any failure is logged and
        // mHasAnnotations keeps its value.
        if (!mSkipAnnotations && !mHasAnnotations && mDocument != null && (mDocument.getAnnotationsList() == null || mDocument.getAnnotationsList()
                .getAnnotationRecordJsons() == null || mDocument.getAnnotationsList().getAnnotationRecordJsons().isEmpty())) {
            try {
                List<?> users = (List<?>) new ViewerFragment.GetAnnotationUsersTask(getValnoRoAPIClient(), mDocument.getGuid()).execute().get();
                mHasAnnotations = (users != null && users.size() > 0);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        // Runs after mHasAnnotations is final and after initPermissionsTemplates, because it may
        // change mPermissionsIcon and mPermissionsDescription.
        setCheckedTextListeners();
        // With annotations skipped, both annotation flags are cleared and the button gate is
        // released at once instead of waiting for the task.
        if (!mSkipAnnotations) {
            checkAnnotations();
        } else {
            mSendFileAnnotations = false;
            mShowSendFileAnnotations = false;
            annotationsChecked();
        }

        Resources res = getResources();
        boolean isSendMode = mShareMode == ComposerMode.SEND_MODE;

        // In SEND_MODE the To row keeps the layout's default visibility; only share picks among
        // the three rows.
        if (isSendMode)
            mShareButton.setText(res.getString(R.string.composer_button_send));
        else {
            RelativeLayout toAutoCompleteRL = findViewById(R.id.rlToAutoCompelete);
            RelativeLayout toRadioRL = findViewById(R.id.rlToRadio);
            RelativeLayout toTextOnlyRL = findViewById(R.id.rlToTextOnly);
            // Forwarding in SHARE_MODE still uses the Send label; only plain share uses Share.
            if (mSpecialText == ComposerSpecialTextMode.FORWARD)
                mShareButton.setText(res.getString(R.string.composer_button_send));
            else
                mShareButton.setText(res.getString(R.string.composer_button_share));
            TextView tvToTextOnlyText = findViewById(R.id.tvToTextOnlyText);

            // The room's share state picks the visible To row: SELECTED_* show the auto-complete,
            // TEXT_ONLY_* show fixed text naming admins or all permitted users, and MULTI_CHOICE
            // shows the radios. Other states, or no policy, leave the layout's defaults.
            if (mRoomOrgPolicy != null) {
                OrganizationPolicy.ShareState shareState = mRoomOrgPolicy.getShareState();
                switch (shareState) {
                    case SELECTED_GROUPS:
                    case SELECTED_GROUPS_USERS:
                    case SELECTED_USERS:
                        swapViewVisibility(toAutoCompleteRL, toRadioRL, toTextOnlyRL);
                        break;
                    case TEXT_ONLY_ADMIN:
                        tvToTextOnlyText.setText(R.string.composer_radio_choice_admin_only);
                        swapViewVisibility(toTextOnlyRL, toRadioRL, toAutoCompleteRL);
                        break;
                    case TEXT_ONLY_ALL_PERMITTED:
                        tvToTextOnlyText.setText(R.string.composer_radio_choice_all_permitted);
                        swapViewVisibility(toTextOnlyRL, toRadioRL, toAutoCompleteRL);
                        break;
                    case MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED:
                        swapViewVisibility(toRadioRL, toTextOnlyRL, toAutoCompleteRL);
                        break;
                }
            }
        }
        // SEND_MODE passes no organization policy; share passes the room policy.
        initAutoComplete(isSendMode, (isSendMode) ? null : mRoomOrgPolicy);

        // Only forwarding looks up whether the document required read confirmation.
        if (mSpecialText == ComposerSpecialTextMode.FORWARD) {
            setReadConfirmationNote();
        }
        // Runs last, because the note depends on the switch state, mReadConfirmation and the
        // document fields set above.
        showConfirmationNoteIfNeeded();
    }

    /**********************************************************************************************
     * Define activity components layout according to activity mode
     *******************************************************************************/

    private void setViews() {
        // The simple-sent banner shows only when forwarding a document that was sent open to
        // anyone.
        setContentView(R.layout.composer_activity);
        RelativeLayout rlsimpleSent = findViewById(R.id.rlSimpleSent);
        if (mIsSimpleSend && mSpecialText == ComposerSpecialTextMode.FORWARD) {
            rlsimpleSent.setVisibility(View.VISIBLE);
        } else {
            rlsimpleSent.setVisibility(View.GONE);
        }
        mNotifyRecipientsSwitch = findViewById(R.id.cbNotifyRecipients);

        // The notify switch starts visible only in SEND_MODE; the policy checks that follow and
        // onResume can override this.
        mNotifyRecipientsSwitch.setVisibility(mShareMode == ComposerMode.SEND_MODE ? View.VISIBLE : View.GONE);

        // Requires the server value GROUP_MANAGERS and a policy flag for sharing without
        // notification. If that sharing is disabled, the switch is hidden and notification stays
        // on; if notification is off by default, the switch starts unchecked and subject and body
        // are hidden and disabled.
        String groupManagers = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS);
        if (groupManagers != null && mUserDataOrgPolicy != null && mUserDataOrgPolicy.getEnableSharingWithoutEmailNotification() != null) {

            if (!mUserDataOrgPolicy.getEnableSharingWithoutEmailNotification()) {
                mNotifyRecipientsSwitch.setVisibility(View.GONE);
            } else if (!mUserDataOrgPolicy.getShareFilesWithNotificationByDefault()) {
                // The value passed here is always false, because this branch runs only when the
                // default is false.
                mNotifyRecipientsSwitch.setChecked(mUserDataOrgPolicy.getShareFilesWithNotificationByDefault());

                // Subject and body are looked up here because attachTextViews, which normally
                // assigns them, runs after setViews.
                mBody = (EditText) findViewById(R.id.etBody);
                mSubject = (EditText) findViewById(R.id.etSubject);

                mBody.setEnabled(false);
                mSubject.setEnabled(false);
                mSubject.setBackgroundColor(getResources().getColor(R.color.composer_color_gray_disabled));
                mBody.setBackgroundColor(getResources().getColor(R.color.composer_color_gray_disabled));

                mBody.setVisibility(View.GONE);
                mSubject.setVisibility(View.GONE);
            }
        } else {
            mNotifyRecipientsSwitch.setVisibility(View.GONE);
        }

        // checks if the current device is a tablet, and locks orientation to portrait if it is a phone
        if (!ValnoroUtils.isTablet(this)) {
            isCellular = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /*****************************************************************************************
     * Start to check if annotations exist on this doc
     ***************************************************************************************/

    private void checkAnnotations() {
        // The task keeps the application context, which it passes to the annotation cache calls in
        // doInBackground.
        mCheckAnnotationsTask = new CheckAnnotationsExistTask(this.getApplicationContext());
        mCheckAnnotationsTask.execute();
    }

    /*****************************************************************************************
     * Extracts values from the bundle that was sent from the previous activity
     ***************************************************************************************/

    private void setBundleValues() {
        // Every absent key gets a fixed default: empty strings for ids and names, WORKSPACE, NONE,
        // false. A null bundle leaves every field untouched.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Decoded again here because init can run without initShareModeUseAutoComplete having
            // seen the final extras.
            mShareMode = ComposerMode.values()[extras.getInt(COMPOSER_MODE_KEY, ComposerMode.UNDEFINED.ordinal())];
            if (extras.containsKey(ROOM_ORG_POLICY)) {
                mRoomOrgPolicy = (OrganizationPolicy) extras.getSerializable(ROOM_ORG_POLICY);
            } else {
                mRoomOrgPolicy = null;
            }
            if (extras.containsKey(ROOM_ID)) {
                mRoomId = extras.getString(ROOM_ID);
            } else {
                mRoomId = "";
            }

            if (extras.containsKey(DOC_GUID)) {
                mDocumentGUID = extras.getString(DOC_GUID);
            } else {
                mDocumentGUID = "";
            }
            if (extras.containsKey(HAS_ANNOTATIONS)) {
                mHasAnnotations = extras.getBoolean(HAS_ANNOTATIONS);
            } else {
                mHasAnnotations = false;
            }

            if (extras.containsKey(DOC_NAME)) {
                mDocName = extras.getString(DOC_NAME);
            } else {
                mDocName = "";
            }

            if (extras.containsKey(DOC_ENC_KEY)) {
                mUploadFileEncKey = extras.getString(DOC_ENC_KEY);
            } else {
                mUploadFileEncKey = "";
            }
            if (extras.containsKey(WORKSPACE_TYPE)) {
                mWorkSpaceType = (Consts.WorkspaceType) extras.getSerializable(WORKSPACE_TYPE);
            } else {
                mWorkSpaceType = Consts.WorkspaceType.WORKSPACE;
            }
            if (extras.containsKey(SPECIAL_TEXT_MODE)) {
                mSpecialText = (ComposerSpecialTextMode) extras.getSerializable(SPECIAL_TEXT_MODE);
            } else {
                mSpecialText = ComposerSpecialTextMode.NONE;
            }
            if (extras.containsKey(CREATED_FILE_ATTACHED)) {
                mCreatedFileAttached = extras.getBoolean(CREATED_FILE_ATTACHED);
            } else {
                mCreatedFileAttached = false;
            }
            // User details supply the email, organization policy and default exchange permissions,
            // from which two separate PermissionsToUser objects are built.
            if (extras.containsKey(USER_DETAILS) && extras.getSerializable(USER_DETAILS) != null) {
                UserDataJson userData = (UserDataJson) extras.getSerializable(USER_DETAILS);
                mUserEmail = userData.getEmail();
                mUserDataOrgPolicy = userData.getOrganizationPolicyJson();
                mCurrentShareExchangePermission = new PermissionsToUser(userData.getDefaultExchangePermissions());
                mDefaultExchangeWatermark = mCurrentShareExchangePermission.isWatermark();
                mOriginalShareExchangePermission = new PermissionsToUser(userData.getDefaultExchangePermissions());

                if (userData.getAbilities() != null) {
                    mExchangesPolicy = userData.getAbilities().getExchangesPolicy();
                    if (mWorkSpaceType == Consts.WorkspaceType.WORKSPACE) {
                        mWorkspacePolicy = userData.getAbilities().getWorkspacesPolicy();
                    } else {
                        mWorkspacePolicy = new OrganizationWorkspacesPolicyJson();
                        mWorkspacePolicy.setUseAutoComplete(true); // Manually set useAutoComplete for People autocomplete
                    }

                    // When the server value is "true" but the mode or workspace type doesn't
                    // match, mAllowSimpleShare keeps its default false.
                    String simpleSharing = ServerDependentValues.getValue(ServerDependentValues.Value.SIMPLE_SHARING);
                    if (simpleSharing != null && simpleSharing.equals("true")) {
                        if (mShareMode == ComposerMode.SEND_MODE && (mWorkSpaceType == Consts.WorkspaceType.WORKSPACE
                                || mWorkSpaceType == Consts.WorkspaceType.INBOX
                                || mWorkSpaceType == Consts.WorkspaceType.SENT)) {
                            mAllowSimpleShare = mExchangesPolicy != null && mExchangesPolicy.isEnableSimpleSharing();
                        }
                    } else {
                        mAllowSimpleShare = false;
                    }

                    // Example: the server offers READ_CONFIRMATION and the policy enables it, but
                    // it is not on by default, so the result is false. An exception here is logged
                    // and leaves mReadConfirmation as it was, which may be null.
                    try {
                        String readConfirmation = ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION);
                        if (readConfirmation != null) {
                            mReadConfirmation = mExchangesPolicy != null && mExchangesPolicy.isEnableReadConfirmation()
                                    && userData.getAbilities().isEnableReadConfirmation()
                                    && userData.getAbilities().getExchangesPolicy().isReadConfirmByDefault();
                        } else {
                            mReadConfirmation = false;
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // The sync policy is only looked up outside a room; it stays null in a room, and
                // checkOrgSyncPolicy receives that null.
                if (mRoomId.equals("")) {
                    mSyncPolicy = ValnoroUtils.getWorkspaceOrgSyncPolicy(userData, null);
                }
            } else {
                // Without user details, empty policies and blank permissions are used, and
                // mReadConfirmation stays null.
                mExchangesPolicy = new OrganizationExchangePolicyJson();
                mWorkspacePolicy = new OrganizationWorkspacesPolicyJson();
                mCurrentShareExchangePermission = new PermissionsToUser();
                mOriginalShareExchangePermission = new PermissionsToUser();
            }

            if (extras.containsKey(DOC_CONTENT_TYPE)) {
                mDocContentType = extras.getString(DOC_CONTENT_TYPE);
            } else {
                mDocContentType = "";
            }

            // A single local upload skips the annotation check; the name comes through GDUtils
            // when it recognizes the URI, otherwise from the URI itself.
            if (extras.containsKey(UPLOAD_FILE_URI)) {
                mUploadFileUri = Uri.parse(extras.getString(UPLOAD_FILE_URI));
                mSkipAnnotations = true;
                if (GDUtils.isGoodFile(mUploadFileUri.toString())) {
                    mDocName = GDUtils.getGoodFileName(mUploadFileUri.toString());
                } else {
                    mDocName = DocumentLinkHandler.getDocumentNameFromUri(mUploadFileUri);
                }

                // The content type is looked up from the part after the last dot, e.g. "q3
                // report.pdf" gives ".pdf"; a name without a dot keeps the DOC_CONTENT_TYPE extra
                // or "".
                if (mDocName.contains(".")) {
                    mDocContentType = DocumentLinkHandler.getDocumentContentTypeFromFileName("aaa" + mDocName.substring(mDocName.lastIndexOf(".")));
                }
            }
            // SIMPLE_SENT_STATUS is only read when forwarding; otherwise mIsSimpleSend stays
            // false.
            if (mSpecialText == ComposerSpecialTextMode.FORWARD) {
                if (extras.containsKey(SIMPLE_SENT_STATUS))
                    mIsSimpleSend = extras.getBoolean(SIMPLE_SENT_STATUS);
            }
            // DOCUMENT_DETAILS wins over the temp-storage list and the URI list. For room "0"
            // without special text, the document moves into a one-element list and mDocument
            // becomes null, so list-based code runs until the share click puts it back into
            // mDocument.
            if (extras.containsKey(DOCUMENT_DETAILS)) {
                mDocument = (FolderOrDocument) extras.get(DOCUMENT_DETAILS);
                mbCollaboration = mDocument.getCollaboration();
                if (mRoomId != null && mRoomId.equals("0")) {
                    if (mSpecialText.name().equals("NONE")) {
                        mDocumentList = new ArrayList<FolderOrDocument>();
                        mDocumentList.add(mDocument);
                        this.mDocument = null;
                        mSkipAnnotations = true;
                    }
                }

            } else if (ValnoroSingleton.getInstance().getTempStorage().containsKey(DOCUMENT_LIST)) {
                mDocumentList = (List<FolderOrDocument>) ValnoroSingleton.getInstance().getTempStorage().get(DOCUMENT_LIST);
                ValnoroSingleton.getInstance().getTempStorage().clear();
            } else if (extras.containsKey(UPLOAD_LIST_FILES_URI)) {
                mUploadFilesUri = (ArrayList<Uri>) extras.getSerializable(UPLOAD_LIST_FILES_URI);
                mSkipAnnotations = true;
                mDocumentList = new ArrayList<FolderOrDocument>();
                for (Uri uri : mUploadFilesUri) {
                    String fileName;
                    if (GDUtils.isGoodFile(uri.toString())) {
                        fileName = GDUtils.getGoodFileName(uri.toString());
                    } else {
                        fileName = DocumentLinkHandler.getDocumentNameFromUri(uri);
                    }
                    mDocumentList.add(docNameToFod(fileName));
                }
            } else {
                // No list or document in the extras: a WDFile is built from mDocName, so mDocument
                // is never null on this path.
                mDocument = docNameToFod(mDocName);
            }
        }
    }

    /**
     * A single name shows the name and a type icon; otherwise the count is shown without an icon,
     * e.g. three upload URIs show number_of_items with "3".
     */
    private void setFileNameIcon() {
        TextView fileName = (TextView) findViewById(R.id.tvFileName);
        ImageView icon = (ImageView) findViewById(R.id.ivFileIcon);
        if (!TextUtils.isEmpty(mDocName)) {
            fileName.setText(mDocName);
            icon.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(
                    this, mDocName, mDocContentType, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
        } else {
            int size = 0;
            if (mDocumentList != null) {
                size = mDocumentList.size();
            } else if (mUploadFilesUri != null) {
                size = mUploadFilesUri.size();
            }
            fileName.setText(getString(R.string.number_of_items, String.valueOf(size)));
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first view and hides the other two, so exactly one of the three To rows is
     * visible.
     */
    private void swapViewVisibility(View viewShow, View viewHide1, View viewHide2) {
        viewShow.setVisibility(View.VISIBLE);
        viewHide1.setVisibility(View.GONE);
        viewHide2.setVisibility(View.GONE);
    }

    /*****************************************************************************************
     * Logic for "Subject", "Body" and shareAll/shareAdmin radio buttons
     ***************************************************************************************/
    private void attachTextViews() {
        mSubject = (EditText) findViewById(R.id.etSubject);
        Resources res = getResources();
        int subjectResourceID;

        boolean simpleForward = mShareMode == ComposerMode.SEND_MODE || mSpecialText == ComposerSpecialTextMode.FORWARD;
        if (simpleForward) {
            subjectResourceID = R.string.composer_default_subject_send;
        } else {
            subjectResourceID = R.string.composer_default_subject_share;
        }
        if (mShareMode == ComposerMode.SHARE_MODE)
            subjectResourceID = R.string.composer_default_subject_share_annotations;
        mDefaultSubject = mUserEmail + res.getString(subjectResourceID);
        mSimpleSendSubject = mUserEmail + res.getString(R.string.composer_default_subject_simple_send);

        // Forwarding a document sent open to anyone starts with the simple-send subject so it
        // matches that setting.
        if (mSpecialText == ComposerSpecialTextMode.FORWARD && mIsSimpleSend)
            changeSubject(mSimpleSendSubject);
        else
            changeSubject(mDefaultSubject);

        mBody = (EditText) findViewById(R.id.etBody);

        mAdminOnlyRadio = (RadioButton) findViewById(R.id.rbAdminOnly);
        mAllPermittedRadio = (RadioButton) findViewById(R.id.rbAll);

        // Both radios get their own listener that swaps bold and normal styles as they are
        // checked.
        mAdminOnlyRadio.setOnCheckedChangeListener(new BoldOnSelect());
        mAllPermittedRadio.setOnCheckedChangeListener(new BoldOnSelect());

        // Turning notification on enables and shows subject and body; turning it off greys and
        // hides them. The note is refreshed because it appears only when notification is off.
        mNotifyRecipientsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mBody.setEnabled(isChecked);
                mSubject.setEnabled(isChecked);
                mSubject.setBackgroundColor(res.getColor(isChecked ? R.color.annotation_color_white : R.color.composer_color_gray_disabled));
                mBody.setBackgroundColor(res.getColor(isChecked ? R.color.annotation_color_white : R.color.composer_color_gray_disabled));
                mBody.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                mSubject.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                showConfirmationNoteIfNeeded();
            }
        });
    }

    private void changeSubject(String newSubject) {
        mSubject.setText(newSubject);
    }

    /**
     * Swaps the text appearance so the checked radio reads bold and the unchecked one normal.
     */
    private class BoldOnSelect implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            buttonView.setTextAppearance(buttonView.getContext(), isChecked ? R.style.ComposerRadioBoldText
                    : R.style.ComposerRadioNormalText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new WebUserDataTask() {
            @Override
            protected void onPostExecute(UserDataJson userData) {
                if (userData == null)
                    return;
                // Runs on every resume after setViews, so the visibility and checked state set
                // here replace what setViews chose.
                mUserDataOrgPolicy = userData.getOrganizationPolicyJson();
                if (!mUserDataOrgPolicy.getEnableSharingWithoutEmailNotification() && mNotifyRecipientsSwitch != null) {
                    mNotifyRecipientsSwitch.setVisibility(View.GONE);
                } else if (mNotifyRecipientsSwitch != null) {
                    mNotifyRecipientsSwitch.setVisibility(View.VISIBLE);
                    mNotifyRecipientsSwitch.setChecked(mUserDataOrgPolicy.getShareFilesWithNotificationByDefault());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The title is only set after init, because it depends on fields that setBundleValues
        // fills.
        if (permissionChecked)
            setTitleText();
    }

    /**
     * Plain SEND picks the recipient title for a created file and the copy title otherwise;
     * FORWARD uses the forward title and can reveal the acknowledge note; every other case uses
     * the share-annotations title.
     */
    protected void setTitleText() {
        Resources res = getResources();
        boolean isSend = mShareMode == ComposerMode.SEND_MODE;
        if (isSend && mSpecialText == ComposerSpecialTextMode.NONE) {
            if (mCreatedFileAttached) {
                setTitle(res.getString(R.string.composer_title_send_to_recipient));
            } else {
                setTitle(res.getString(R.string.composer_title_send_copy));
            }
        } else if (mSpecialText == ComposerSpecialTextMode.FORWARD) {
            setTitle(res.getString(R.string.share_menu_send_in_outbox_forward));
            if (mReadConfirmationWasRequired)
                findViewById(R.id.recipients_required_acknowledge_note).setVisibility(View.VISIBLE);
        } else {
            setTitle(res.getString(R.string.composer_title_share_my_annotations));
        }

        if (mRoomId == "") {
            if (mDocumentList != null && mDocumentList.size() > 1 && (mDocument == null)) {
                setTitle(res.getString(R.string.composer_title_send_copy));
            }
        }
    }

    /*****************************************************************************************
     * Cancel button and other popups
     ***************************************************************************************/

    private void initActionButtons() {
        mCancelButton = (Button) findViewById(R.id.btnCancel);
        // Cancel goes through verifyClose(false), which differs from Back only for a created file:
        // Cancel asks before deleting.
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifyClose(false);
            }
        });

        mPermissionsActions = (ImageView) findViewById(R.id.ivPermissionsActions);
        // Builds a permission JSON from the current permissions and opens the permissions screen;
        // onActivityResult applies what comes back under PERMISSIONS_REQUEST_CODE.
        mPermissionsActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PermissionTemplateResponseJson> templates = (ArrayList<PermissionTemplateResponseJson>) mPermissionsTemplatesList;

                // Template names are refreshed before the list is handed over.
                ValnoroUtils.UpdatePermissionTemplateNames(ComposerActivity.this, templates);

                EntityPermissionJson entityPermissionJson = new EntityPermissionJson();
                PermissionsToUserForGetPermissionsJson permissions = new PermissionsToUserForGetPermissionsJson();

                permissions.setNeverExpires(mCurrentShareExchangePermission.getNeverExpires());
                permissions.setRevoked(false);
                permissions.setCopy(mCurrentShareExchangePermission.isCopy());
                permissions.setDownload(mCurrentShareExchangePermission.isDownload());
                permissions.setDownloadOriginal(mCurrentShareExchangePermission.isDownloadOriginal());
                permissions.setEdit(mCurrentShareExchangePermission.isEdit());
                permissions.setExpirationDate(mCurrentShareExchangePermission.getExpirationDate());
                permissions.setPrint(mCurrentShareExchangePermission.isPrint());
                permissions.setProgAccess(mCurrentShareExchangePermission.isProgAccess());
                permissions.setSpotlight(mCurrentShareExchangePermission.isSpotlight());
                permissions.setWatermark(mCurrentShareExchangePermission.isWatermark());
                permissions.setComment(mCurrentShareExchangePermission.isComment());

                // When recipients need not sign in, the current permissions have been set to full
                // access, so the screen is shown the default template's flags with expiry,
                // watermark and comment from the original permissions.
                if (!mRequireRecipientsSignIn && mDefaultTemplateIndex >= 0) {
                    PermissionTemplateResponseJson ptrj = mPermissionsTemplatesList.get(mDefaultTemplateIndex);
                    permissions.setNeverExpires(mOriginalShareExchangePermission.getNeverExpires());
                    permissions.setDefaultExpirationDays(mOriginalShareExchangePermission.getDefaultExpirationDays());
                    permissions.setWatermark(mOriginalShareExchangePermission.isWatermark());
                    permissions.setCopy(ptrj.isCanCopy());
                    permissions.setDownload(ptrj.isCanDownloadProtected());
                    permissions.setDownloadOriginal(ptrj.isCanDownloadOriginal());
                    permissions.setEdit(ptrj.isCanEdit());
                    permissions.setPrint(ptrj.isCanPrint());
                    permissions.setProgAccess(ptrj.isProgrammaticAccess());
                    permissions.setSpotlight(ptrj.isSpotlight());
                    permissions.setComment(mOriginalShareExchangePermission.isComment());
                }

                entityPermissionJson.setPermissions(permissions);

                // The collaboration option is offered only for plain SEND, and only when the
                // server reports the COLLABORATION value.
                boolean showCollaboration = false;
                if (mShareMode == ComposerMode.SEND_MODE && mSpecialText == ComposerSpecialTextMode.NONE) {
                    showCollaboration = ServerDependentValues.getValue(ServerDependentValues.Value.COLLABORATION) != null;
                }

                // The screen always receives a list: one element for a single document, or the
                // whole document list.
                List<FolderOrDocument> fov= new ArrayList<>();
                if (mDocument != null) {
                    fov.add(mDocument);
                }else{
                    fov= mDocumentList;
                }

                // Notable arguments: the viewable flag is passed only for plain sends; read
                // confirmation is the document's earlier requirement when forwarding and the
                // current setting otherwise; notification counts only if the switch is visible and
                // checked.
                ManageSentPermissionsActivity.startActivityForResult(ComposerActivity.this, getValnoRoAPIClient().getAccount(),
                        entityPermissionJson, fov,
                        templates, mEnterpriseType, mCurrentShareExchangePermission.getWhoCanView(),
                        PERMISSIONS_REQUEST_CODE, showCollaboration, mbCollaboration,mAllowSimpleShare,
                        mRequireRecipientsSignIn, mShowSendFileAnnotations, mSendFileAnnotations, mEnableSendFileAnnotations,
                        mOriginalShareExchangePermission, (mSpecialText.equals(ComposerSpecialTextMode.NONE) && containsViewableFiles()),
                        ((mSpecialText == ComposerSpecialTextMode.FORWARD) ? mReadConfirmationWasRequired : mReadConfirmation),
                        mNotifyRecipientsSwitch.isChecked() && mNotifyRecipientsSwitch.getVisibility() == View.VISIBLE,
                        (mSpecialText.equals(ComposerSpecialTextMode.FORWARD)));
            }
        });

        mShareButton = (Button) findViewById(R.id.btnShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(final View v) {
                // Share mode rejects text left after the last chip (allowLastText is false); send
                // mode accepts it as an address if it is a valid email.
                final boolean isShare = mShareMode == ComposerMode.SHARE_MODE;
                List<List<String>> inputs = getAddresses(mSimpleTokenizer, mToAutoComplete, !isShare);
                // A null result means invalid leftover text or no tokenizer, and leads to the
                // invalid-input alert at the end of this handler.
                if (inputs != null) {
                    // A CMIS document without annotations has nothing to share in SHARE_MODE.
                    if (isShare && m_bIsShareCmisWithNoAnnotations) {
                        postAlertMessage(R.string.only_annotated_share_error_txt);
                    } else {
                        final List<String> emailAddresses = inputs.get(EMAIL);
                        final List<String> distributionListAddresses = inputs.get(DISTRIBUTION);
                        final List<String> activeDirectoryGroupListAddresses = inputs.get(ACTIVE_DIRECTORY);
                        OrganizationPolicy.ShareState shareState = OrganizationPolicy.ShareState.NONE;
                        if (mRoomOrgPolicy != null)
                            shareState = mRoomOrgPolicy.getShareState();
                        boolean allPermitedUsersSelected = false;
                        if (isShare && mToAutoCompleteAdapter != null)
                            allPermitedUsersSelected = mToAutoCompleteAdapter.isAllPermitedUsersSelected();
                        // Recipients are required for sends and for the SELECTED_* share states;
                        // TEXT_ONLY and MULTI_CHOICE shares may go out with no chips. Example:
                        // SHARE_MODE with TEXT_ONLY_ADMIN and an empty field passes this check.
                        if ((!isShare || shareState == OrganizationPolicy.ShareState.SELECTED_GROUPS || shareState == OrganizationPolicy.ShareState.SELECTED_USERS
                                || shareState == OrganizationPolicy.ShareState.SELECTED_GROUPS_USERS)
                                && emailAddresses.size() <= 0 && distributionListAddresses.size() <= 0 && activeDirectoryGroupListAddresses.size() <= 0
                                && !allPermitedUsersSelected) {
                            postAlertMessage(isShare ? R.string.composer_error_no_recipients_share : R.string.composer_error_no_recipients_send);
                        } else {
                            // Route order: several local files, one local file, one server
                            // document, then several server documents.
                            if (mUploadFilesUri != null) {
                                final ArrayList<WDFile> checkedDocumentList = new ArrayList<WDFile>();
                                String errorMsg = "";
                                // Each file is checked on its own. An empty file stops the whole
                                // send with a toast; files failing the sync policy are reported
                                // and dropped while the rest go on.
                                for (Uri fileUri : mUploadFilesUri) {
                                    File file;
                                    if (GDUtils.isGoodFile(fileUri.toString())) {
                                        file = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(fileUri.toString()));
                                    } else {
                                        file = new File(fileUri.getPath());
                                    }

                                    // Length 0 is what the empty-file check tests, so a missing
                                    // file, which also reports 0, gives the same toast.
                                    if (file.length() == 0) {
                                        Toast.makeText(ComposerActivity.this, getString(R.string.error_upload_empty_file), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    String fileName;
                                    if (GDUtils.isGoodFile(fileUri.toString())) {
                                        fileName = GDUtils.getGoodFileName(fileUri.toString());
                                    } else {
                                        fileName = DocumentLinkHandler.getDocumentNameFromUri(fileUri);
                                    }
                                    DocumentJson docJson = new DocumentJson();
                                    docJson.setRoom(null);
                                    docJson.setFolder(null);
                                    docJson.setName(fileName);
                                    docJson.setDocumentName(fileName);
                                    docJson.setFilename(fileName);
                                    String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName);
                                    // An unknown type is sent as application/octet-stream without
                                    // download sizes; known types get the original size as their
                                    // download and PDF sizes.
                                    if (contentType == null) {
                                        contentType = "application/octet-stream";
                                    } else {
                                        docJson.setDownloadPdfSize(file.length());
                                        docJson.setDownloadSize(file.length());
                                    }
                                    docJson.setContentType(contentType);
                                    docJson.setOriginalSize(file.length());
                                    // The URL carries the local path or the recognized URI string
                                    // that the upload manager uses to read the file.
                                    docJson.setUrl(getUploadedFilePath(fileUri));
                                    WDFile wdFile = new WDFile(docJson);
                                    ValnoroUtils.ORG_POLICY_TEST_RESULT policyTestResult = ValnoroUtils.checkOrgSyncPolicy(mSyncPolicy, wdFile);
                                    if (policyTestResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.OK) {
                                        checkedDocumentList.add(wdFile);
                                    } else if (policyTestResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE) {
                                        // Messages pile up one per line, e.g. "a.zip - <size limit
                                        // text>\n", and are shown together in one long toast.
                                        errorMsg += fileName + " - " + getString(R.string.org_sync_restrictions_size, mSyncPolicy.getMaxSizeMB().toString()) + "\n";
                                    } else if (policyTestResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME) {
                                        errorMsg += fileName + " - " + getString(R.string.org_sync_restrictions_filename) + "\n";
                                    }
                                }

                                if (!errorMsg.isEmpty()) {
                                    Toast.makeText(ComposerActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                                }
                                // If every file failed the policy, the send stops after the toast.
                                if (checkedDocumentList.size() == 0) {
                                    return;
                                }
                                List<FolderOrDocument> filteredUploadDocumentList = new ArrayList<FolderOrDocument>();
                                filteredUploadDocumentList.addAll(checkedDocumentList);
                                // A warning dialog appears only when some setting cannot apply to
                                // these files; Send continues, Back leaves the screen as it is.
                                Spanned res = getUnsupportedFilesAndImagesMsg(filteredUploadDocumentList);
                                if (res != null) {
                                    AlertDialog dialog = new AlertDialog.Builder(ComposerActivity.this)
                                            .setTitle(R.string.some_settings_not_applied)
                                            .setMessage(res)
                                            .setNegativeButton(R.string.back, null)
                                            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    getSendJSONAndSend(emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses, null, mNotifyRecipientsSwitch.isChecked(), checkedDocumentList);
                                                }
                                            }).create();
                                    // The link handler is attached after show(), because the
                                    // dialog's message view exists only then; it makes the link in
                                    // the message clickable.
                                    dialog.show();
                                    ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                                } else {
                                    getSendJSONAndSend(emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses, null, mNotifyRecipientsSwitch.isChecked(), checkedDocumentList);
                                }

                            } else if (mUploadFileUri != null) {
                                // The button stays disabled while this single upload is being
                                // prepared; the warning dialog's Back and cancel handlers turn it
                                // on again.
                                mShareButton.setEnabled(false);
                                File file;
                                if (GDUtils.isGoodFile(mUploadFileUri.toString())) {
                                    file = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(mUploadFileUri.toString()));
                                } else {
                                    file = new File(mUploadFileUri.getPath());
                                }

                                if (file.length() == 0) {
                                    Toast.makeText(ComposerActivity.this, getString(R.string.error_upload_empty_file), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                DocumentJson docJson = new DocumentJson();
                                docJson.setRoom(null);
                                docJson.setFolder(null);
                                docJson.setName(mDocName);
                                docJson.setDocumentName(mDocName);
                                docJson.setFilename(mDocName);
                                String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName(mDocName);
                                if (contentType == null) {
                                    contentType = "application/octet-stream";
                                } else {
                                    docJson.setDownloadPdfSize(file.length());
                                    docJson.setDownloadSize(file.length());
                                }
                                docJson.setContentType(contentType);
                                docJson.setOriginalSize(file.length());
                                // The temporary document goes through the sync-policy check later,
                                // in getSendJSONAndSend's onPostExecute, rather than here.
                                FolderOrDocument tempDoc = new WDFile(docJson);
                                List<FolderOrDocument> checkedDocumentList = new ArrayList<FolderOrDocument>();
                                checkedDocumentList.add(tempDoc);
                                Spanned res = getUnsupportedFilesAndImagesMsg(checkedDocumentList);
                                if (res != null) {
                                    AlertDialog dialog = new AlertDialog.Builder(ComposerActivity.this)
                                            .setTitle(R.string.some_settings_not_applied)
                                            .setMessage(res)
                                            .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    mShareButton.setEnabled(true);
                                                }
                                            })
                                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                    mShareButton.setEnabled(true);
                                                }
                                            })
                                            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    getSendJSONAndSend(emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses, tempDoc, mNotifyRecipientsSwitch.isChecked(), null);
                                                }
                                            }).create();
                                    dialog.show();
                                    ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                                } else {
                                    getSendJSONAndSend(emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses, tempDoc, mNotifyRecipientsSwitch.isChecked(), null);
                                }
                            } else {
                                // One server document, given directly or as a one-element list,
                                // goes through SendShareDocument; the list element is moved back
                                // into mDocument first.
                                if (mDocument != null || (mDocumentList != null && mDocumentList.size() == 1)) {
                                    if (mDocument == null)
                                        mDocument = mDocumentList.get(0);
                                    // An unedited subject is replaced by the default for the
                                    // current sign-in setting. Example: sign-in off and the
                                    // simple-send subject untouched gives mSimpleSendSubject; an
                                    // edited subject is sent as typed.
                                    String subject = isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn) ? mSubject.getText()
                                            .toString() : (mRequireRecipientsSignIn ? mDefaultSubject : mSimpleSendSubject);

                                    boolean inboxOrSent = mWorkSpaceType == Consts.WorkspaceType.INBOX || mWorkSpaceType == Consts.WorkspaceType.SENT;
                                    boolean isOwner = getValnoRoAPIClient().getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase());
                                    // Notification counts as on when the switch is hidden, since
                                    // hiding it means it cannot be turned off, or when it is
                                    // checked.
                                    mApiCallTask = new SendShareDocument(emailAddresses, distributionListAddresses,
                                            activeDirectoryGroupListAddresses, subject, mBody.getText().toString(), mDocumentGUID, mSendFileAnnotations,
                                            mNotifyRecipientsSwitch.getVisibility() == View.GONE || mNotifyRecipientsSwitch.isChecked(), mRoomId,
                                            v.getContext(), mShareMode, getValnoRoAPIClient(), mDocName, mCurrentShareExchangePermission,
                                            !mRequireRecipientsSignIn, allPermitedUsersSelected, inboxOrSent, isOwner, mbCollaboration);
                                    List<FolderOrDocument> filteredUploadDocumentList = new ArrayList<FolderOrDocument>();
                                    filteredUploadDocumentList.add(mDocument);
                                    Spanned res = getUnsupportedFilesAndImagesMsg(filteredUploadDocumentList);
                                    if (res != null) {
                                        AlertDialog dialog = new AlertDialog.Builder(ComposerActivity.this)
                                                .setTitle(R.string.some_settings_not_applied)
                                                .setMessage(res)
                                                .setNegativeButton(R.string.back, null)
                                                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        mApiCallTask.execute();
                                                    }
                                                }).create();
                                        dialog.show();
                                        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                                    } else {
                                        mApiCallTask.execute();
                                    }
                                } else if (mDocumentList != null && mUploadFilesUri == null) {
                                    Spanned res = getUnsupportedFilesAndImagesMsg(mDocumentList);
                                    if (res != null) {
                                        AlertDialog dialog = new AlertDialog.Builder(ComposerActivity.this)
                                                .setTitle(R.string.some_settings_not_applied)
                                                .setMessage(res)
                                                .setNegativeButton(R.string.back, null)
                                                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        sendMultipleFiles(emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses);
                                                    }
                                                }).create();
                                        dialog.show();
                                        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                                    } else {
                                        // Sharing from Sent uses the annotation-share call, and
                                        // only for the list's first document.
                                        if (mShareMode == ComposerMode.SHARE_MODE &&
                                                mWorkSpaceType == Consts.WorkspaceType.SENT && mDocumentList != null && mDocumentList.size() > 0) {
                                            String subject = isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn) ? mSubject.getText()
                                                    .toString() : (mRequireRecipientsSignIn ? mDefaultSubject : mSimpleSendSubject);

                                            shareAnnotationsFromSentItems(mDocumentList.get(0), emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses, subject, mBody.getText().toString());
                                        } else {
                                            sendMultipleFiles(emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    postAlertMessage(isShare ? R.string.composer_invalid_group_on_send : R.string.setEmailErrorMessage);
                }
            }

            // Builds the send JSON from the sets of recipients, so duplicate addresses collapse. A
            // background step supplies permissions, falling back to the server default when none
            // are set; onPostExecute checks the sync policy and domain rules, then queues the
            // uploads.
            private void getSendJSONAndSend(final List<String> emailAddresses,
                                            final List<String> distributionListAddresses, final List<String> activeDirectoryGroupListAddresses,
                                            final FolderOrDocument folderOrDocument,
                                            final boolean emailNotification, final ArrayList<WDFile> wdFiles) {
                SubmitDocumentSdsJson sendJson = new SubmitDocumentSdsJson();
                sendJson.setUserRecipients(new HashSet<>(emailAddresses));
                sendJson.setListRecipients(new HashSet<>(distributionListAddresses));
                sendJson.setActiveDirectoryGroupsRecipients(new HashSet<>(activeDirectoryGroupListAddresses));
                // The server's API_APP_NAME value must be the exact name of a DeviceType constant
                // for valueOf to accept it.
                sendJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                String simpleShareVal = ServerDependentValues.getValue(ServerDependentValues.Value.SIMPLE_SHARING);
                // Open-to-anyone is set only when the server value SIMPLE_SHARING is "true" and
                // recipients need not sign in.
                sendJson.setIsOpenToAnyone(!TextUtils.isEmpty(simpleShareVal) && simpleShareVal.equals("true") ? !mRequireRecipientsSignIn : false);
                sendJson.setIsSendEmail(emailNotification);
                sendJson.setMailMessage(mBody.getText().toString());
                sendJson.setMailSubject(isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn) ? mSubject.getText()
                        .toString() : (mRequireRecipientsSignIn ? mDefaultSubject : mSimpleSendSubject));
                sendJson.setIsCollaboration(mbCollaboration);

                sendJson.setReadConfirmation(mReadConfirmation);

                new AsyncTask<SubmitDocumentSdsJson, Void, PermissionsToUser>() {

                    SubmitDocumentSdsJson sendJson;

                    @Override
                    protected PermissionsToUser doInBackground(SubmitDocumentSdsJson... params) {
                        sendJson = params[0];
                        PermissionsToUser permissionsToUser = mCurrentShareExchangePermission;
                        if (permissionsToUser == null) {
                            try {
                                permissionsToUser = getValnoRoAPIClient().getDefaultSharingPermission();
                            } catch (Exception e) {
                                return null;
                            }
                        }
                        return permissionsToUser;
                    }

                    @Override
                    protected void onPostExecute(PermissionsToUser permissionsToUser) {
                        if (folderOrDocument != null) {
                            ValnoroUtils.ORG_POLICY_TEST_RESULT policyTestResult = ValnoroUtils.checkOrgSyncPolicy(mSyncPolicy, folderOrDocument);
                            if (policyTestResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE) {
                                CommonExceptionHandler.showMessageDialog(ComposerActivity.this, getString(R.string.permission_error_title),
                                        getString(R.string.org_sync_restrictions_size, mSyncPolicy.getMaxSizeMB().toString()), true);
                                return;
                            } else if (policyTestResult == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME) {
                                CommonExceptionHandler.showMessageDialog(ComposerActivity.this, getString(R.string.permission_error_title),
                                        getString(R.string.org_sync_restrictions_filename), true);
                                return;
                            }
                        }
                        // A recipients'-domain view restriction cannot go with distribution lists
                        // or directory groups; the send stops and the button is enabled again.
                        if (permissionsToUser.getWhoCanViewString().compareTo(WhoCanView.ANYONE_WITH_RECEIPIENTS_DOMAIN) == 0) {
                            if ((sendJson.getActiveDirectoryGroupsRecipients() != null && sendJson.getActiveDirectoryGroupsRecipients().size() > 0)
                                    || (sendJson.getListRecipients() != null && sendJson.getListRecipients().size() > 0)) {
                                CommonExceptionHandler.showMessageDialog(ComposerActivity.this, getString(R.string.error_title),
                                        getString(R.string.composer_error_recipient_domain_and_lists), false);
                                mShareButton.setEnabled(true);
                                return;
                            }
                        }
                        sendJson.setPermission(permissionsToUser.getJson());
                        sendJson.setWhoCanView(permissionsToUser.getWhoCanViewString());

                        ArrayList<UploadTask> uploadTasks = new ArrayList<UploadTask>();
                        // A list of files goes through one enqueue call. The single-file path
                        // picks the encrypted upload target when the intent carried an encryption
                        // key or the email flag reads null.
                        if (wdFiles != null) {
                            uploadTasks = UploadManager.getUploadManager(ComposerActivity.this).enqueueNewFileUploadTask(wdFiles, ComposerActivity.this,
                                    null, UploadManager.UploadTarget.NEW_WORKSPACE_FILE, false, sendJson, true);
                        } else {
                            String uploadRoot = getUploadedFilePath(mUploadFileUri);
                            if (!TextUtils.isEmpty(mUploadFileEncKey) || sendJson.getIsSendEmail() == null) {
                                uploadTasks = UploadManager.getUploadManager(ComposerActivity.this).enqueueNewEncFileUploadTask(folderOrDocument, ComposerActivity.this,
                                        uploadRoot, UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC, true, sendJson, true, mUploadFileEncKey);
                            } else {
                                uploadTasks = UploadManager.getUploadManager(ComposerActivity.this).enqueueNewFileUploadTask(folderOrDocument, ComposerActivity.this,
                                        uploadRoot, UploadManager.UploadTarget.NEW_WORKSPACE_FILE, false, sendJson, true);
                            }
                        }
                        // The helper shows the result and finishes the screen, either at once or
                        // from its dialog buttons.
                        needNoWifiDialogStartUpload(uploadTasks);
                    }
                }.execute(sendJson);
            }
        });

        mHelpAddUserButton = (ImageButton) findViewById(R.id.imgbtnHelpAddUser);

        // Sharing from Sent gives the help button no listener and removes the To field's compound
        // drawables.
        if (this.mShareMode == ComposerMode.SHARE_MODE && this.mWorkSpaceType == Consts.WorkspaceType.SENT) {
            mToAutoComplete = (MultiAutoCompleteTextView) findViewById(R.id.mactvTo);
            mToAutoComplete.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With contacts access the popup opens at once; otherwise a request with param
                    // 0 leads to the granted callback's load-and-wait branch.
                    if (ContextCompat.checkSelfPermission(ComposerActivity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                        doClick();
                    } else {
                        checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, 0, 0);
                    }
                }
            });
        }
    }

    private void doClick() {
        // With no items loaded, an alert asks the user to add addresses instead. The button's
        // selected state toggles: a second press just clears it.
        if (mToAutoCompleteAdapter.getItems().size() > 0) {
            if (mHelpAddUserButton.isSelected()) {
                mHelpAddUserButton.setSelected(false);
            } else {
                hideKeyboard(mToAutoComplete.getWindowToken(), ComposerActivity.this);
                mHelpAddUserButton.setSelected(true);

                if (mListPopup == null) {
                    mListPopup = new HelpAddUserDialog(ComposerActivity.this, R.layout.composer_help_add_user_dialog);
                    mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            mListPopup.setFocusable(false);
                            mListPopup.setOutsideTouchable(true);
                            // perform click after dismiss so we'll enter the other condition.
                            mHelpAddUserButton.performClick();
                        }
                    });
                }
                // While shown, the popup takes focus and ignores outside touches; the dismiss
                // handler turns these back.
                mListPopup.setFocusable(true);
                mListPopup.setOutsideTouchable(false);

                // Typing filters are turned off while the popup lists everything and turned on
                // again on dismiss.
                mToAutoCompleteAdapter.disableFiltering(true);

                // get and set adapter list
                if (mShareMode == ComposerMode.SHARE_MODE && !mShareModeUseAutoComplete) {
                    // share mode without auto-complete: popup items with groups and sub-groups
                    HelpAddUserExpandableAdapter helpAdapter = new HelpAddUserExpandableAdapter(ComposerActivity.this,
                            R.layout.composer_auto_complete_help_add_user_list_item, ((AutoCompleteGroupAdapter) mToAutoCompleteAdapter).getExpandableItems(),
                            mChipWatcher, mToAutoComplete, mSimpleTokenizer, mToAutoCompleteAdapter.getGroupTitles());
                    mListPopup.setExpandableAdapter(helpAdapter);
                } else {
                    // A document in room "0" lists the adapter's full item set rather than the
                    // all-permitted-members option.
                    boolean isMyFilesMode = mDocument != null && mDocument.getRoom() != null && mDocument.getRoom().compareTo("0") == 0;
                    HelpAddUserAdapter helpAdapter = new HelpAddUserAdapter(ComposerActivity.this,
                            R.layout.composer_auto_complete_help_add_user_list_item,
                            (mShareModeUseAutoComplete && !isMyFilesMode) ? ((AutoCompleteEmailAdapter) mToAutoCompleteAdapter).getAllPermitedMembersOption()
                                    : mToAutoCompleteAdapter.getItems().toArray(), mChipWatcher, mToAutoComplete,
                            mShareMode == ComposerMode.SEND_MODE || mShareModeUseAutoComplete, mSimpleTokenizer);
                    mListPopup.setAdapter(helpAdapter);
                }

                // If data is already in, the popup is told now with null lists; otherwise
                // adapterDataLoaded passes the lists later.
                if (mListDataLoaded) {
                    mListPopup.dataLoaded(null, null, null);
                }

                DisplayMetrics dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                mListPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // propagate dismiss
                mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        mToAutoCompleteAdapter.disableFiltering(false);
                        mHelpAddUserButton.setSelected(false);
                    }
                });

                // show returned dialog
                float mDensity = dm.density;
                // 5 dp in pixels, e.g. density 2.0 gives an offset of 10.
                int offset = (int) (mDensity * 5.0f);
                ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mToAutoComplete, offset);
            }
        } else {
            postAlertMessageString(getString(R.string.add_permitted_group_add_email_addresses));
        }
    }

    /**
     * Shares the user's annotations on one Sent document with the chosen recipients. A spinner
     * blocks the screen while the call runs; success finishes the screen, while failure shows a
     * network-aware toast and leaves it open.
     */
    private void shareAnnotationsFromSentItems(final FolderOrDocument aDoc, final List<String> emailAddresses,
                                               final List<String> distributionListAddresses, final List<String> activeDirectoryGroupListAddresses,
                                               final String aSubject, final String aBody) {
        new AsyncTask<Void, Void, Boolean>() {

            ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ComposerActivity.this);
                Resources res = getResources();
                mSpinner.setTitle(res.getString(R.string.share_menu_share_within_workspace));
                mSpinner.setMessage(res.getString(R.string.processing));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount());

                ShareDocumentAnnotationJson shareDocumentJson = new ShareDocumentAnnotationJson();
                shareDocumentJson.setMailSubject(aSubject);
                shareDocumentJson.setMailBody(aBody);
                // Each recipient kind is set only when its list is non-empty, so the JSON leaves
                // empty kinds unset.
                if (activeDirectoryGroupListAddresses != null && activeDirectoryGroupListAddresses.size() > 0) {
                    final Set<String> activeDirectoryGroupsGuids = new HashSet<>();
                    for (String temp : activeDirectoryGroupListAddresses) {
                        activeDirectoryGroupsGuids.add(temp);
                    }
                    shareDocumentJson.setActiveDirectoryGroupsGuids(activeDirectoryGroupsGuids);
                }

                if (emailAddresses != null && emailAddresses.size() > 0) {
                    final Set<String> userAddresses = new HashSet<>();
                    for (String temp : emailAddresses) {
                        userAddresses.add(temp);
                    }
                    shareDocumentJson.setUserAddressesToShareWith(userAddresses);
                }

                if (distributionListAddresses != null && distributionListAddresses.size() > 0) {
                    final Set<String> groups = new HashSet<>();
                    for (String temp : distributionListAddresses) {
                        groups.add(temp);
                    }
                    shareDocumentJson.setGroupsToShareWith(groups);
                }

                // Only the SDK exception is caught; it is logged and reported as failure.
                try {
                    manager.getWebOnlyApiClient().shareUserDocumentAnnotation(aDoc.getGuid(), shareDocumentJson);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                mSpinner.dismiss();
                // Without a calling activity there is nowhere to show the toast, so the screen
                // just closes.
                if (mCallingActivity == null) {
                    finish();
                    return;
                }
                try {
                    if (success == Boolean.TRUE) {
                        Toast.makeText(mCallingActivity, mCallingActivity.getText(R.string.share_annotation_success), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        if (!NetworkHelper.isDataNetworkAvailable(mCallingActivity)) {
                            Toast.makeText(mCallingActivity, mCallingActivity.getText(R.string.share_annotation_failed_no_connection), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(mCallingActivity, mCallingActivity.getText(R.string.share_annotation_failed), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True if a document is a viewable image or has a PDF conversion status other than
     * NOT_SUPPORTED. For a list it returns at the first viewable image and stops at the first
     * supported status, e.g. [zip, docx converted] gives true; an empty list gives false.
     */
    private boolean containsViewableFiles() {
        String conversionStatus = "NOT_SUPPORTED";
        if (mDocument != null) {
            // A missing content type is filled from the name's extension and written into the
            // document's JSON, so later calls find it set.
            if (mDocument.getContentType() == null) {
                String fileName = "aaa" + mDocName;
                if (fileName.lastIndexOf(".") == -1) {
                    fileName += ".abc";
                }
                ((WDFile) mDocument).getDocumentJson().setContentType(DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName.substring(fileName.lastIndexOf("."))));
            }
            if (mDocument.isViewableImage()) {
                return true;
            }
            conversionStatus = ValnoroUtils.getPdfConversionStatus(mDocument);
        } else if (mDocumentList != null) {
            for (FolderOrDocument document : mDocumentList) {
                conversionStatus = ValnoroUtils.getPdfConversionStatus(document);
                if (document.getContentType() == null) {
                    String filename = document.getName();
                    int n = filename.lastIndexOf(".");
                    String fileExt = n == -1 ? "" : "." + filename.substring(n);

                    ((WDFile) document).getDocumentJson().setContentType(
                            DocumentLinkHandler.getDocumentContentTypeFromFileName("aaa" + fileExt));
                }

                if (document.isViewableImage()) {
                    return true;
                }

                // stop at the first file with a supported conversion
                if (!"NOT_SUPPORTED".equalsIgnoreCase(conversionStatus)) {
                    break;
                }
            }
        }

        return !conversionStatus.equals("NOT_SUPPORTED");
    }

    private String getUploadedFilePath(Uri fileUri) {
        if (GDUtils.isGoodFile(fileUri.toString())) {
            return fileUri.toString();
        } else {
            return fileUri.getPath();
        }
    }

    /**
     * Chip watcher callbacks: adding a chip enables the button only after the annotation check;
     * removing one disables it when no recipient remains; corrupted chips always disable it.
     */
    public class ButtonEnabler implements IButtonEnabler {

        @Override
        public void chipAdded() {
            if (mAnnotationsChecked) {
                mShareButton.setEnabled(true);
            }

        }

        @Override
        public void chipRemoved() {
            if (!dataFilledOut(false)) {
                mShareButton.setEnabled(false);
            }
        }

        @Override
        public void chipsCorrupted() {
            mShareButton.setEnabled(false);
        }
    }

    /**
     * Send mode and share with auto-complete use the email adapter and email chips; other shares
     * use the group adapter and group chips. The tokenizer and watcher are then attached to the
     * shared text view.
     */
    private void initAutoComplete(boolean sendMode, OrganizationPolicy orgPolicy) {
        mToAutoComplete = (MultiAutoCompleteTextView) findViewById(R.id.mactvTo);
        // Queries start after the first typed character.
        mToAutoComplete.setThreshold(1); // start query after first character
        mToAutoComplete.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
        mToAutoComplete.setMovementMethod(LinkMovementMethod.getInstance());

        ProgressBar pb = (ProgressBar) findViewById(R.id.pbAutoCompleteLoading);
        if (sendMode || mShareModeUseAutoComplete) {
            mChipWatcher = new EmailChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
            // Outside share auto-complete, users are listed only if the exchange policy enables
            // auto-complete.
            boolean showUsers = !mShareModeUseAutoComplete ? (mExchangesPolicy != null && mExchangesPolicy.isUseAutoComplete()) : true;
            mToAutoCompleteAdapter = new AutoCompleteEmailAdapter(this, 0, mToAutoComplete, pb, showUsers, !mShareModeUseAutoComplete, mShareModeUseAutoComplete,
                    mRoomId, mDocumentGUID);
            // The loader starts only with contacts access; otherwise the help-button permission
            // path starts it with its param.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                mToAutoCompleteAdapter.initLoader(0);
            }
            mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                    // The watcher records the chosen item, and the appended space follows the
                    // selected text it observes.
                    mChipWatcher.setLastItemSelected(mToAutoCompleteAdapter.getItemAt(position));
                    mToAutoComplete.getEditableText().append(" ");
                }
            });

            if (mShareModeUseAutoComplete)
                ((AutoCompleteEmailAdapter) mToAutoCompleteAdapter).setUsersOnly(true);

        } else {
            // The parent folder id is the document's own id for a folder and its parent's id for a
            // file; it is null without a document.
            String docGuid = mDocument == null ? null : mDocument.getGuid();
            String parentFolderId = null;
            if (mDocument != null) {
                if (mDocument.isFolder() && mDocument.getId() != null) {
                    parentFolderId = mDocument.getId().toString();
                } else if (!mDocument.isFolder() && mDocument.getParentFolderId() != null) {
                    parentFolderId = mDocument.getParentFolderId().toString();
                }
            }
            mChipWatcher = new GroupChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
            mChipWatcher = new GroupChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
            // The group adapter is built with the SEND_MESSAGE share state and false for its flag
            // whichever policy was passed in.
            mToAutoCompleteAdapter = new AutoCompleteGroupAdapter(ComposerActivity.this, 0, mRoomId, docGuid, OrganizationPolicy.ShareState.SEND_MESSAGE, false, pb, parentFolderId);
            mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                    HelpAddUserAdapter.AddUserItem item = mToAutoCompleteAdapter.getItemAt(position);
                    // Marks the next text change as coming from a list selection rather than
                    // typing.
                    mChipWatcher.mAutoSelected = true;
                    mChipWatcher.setLastItemSelected(item);
                    mToAutoComplete.getEditableText().append(" ");
                }
            });
        }

        // getAddresses later reads chips and leftover text through this tokenizer.
        mSimpleTokenizer = new SimpleSpanTokenizer(mToAutoComplete, mChipWatcher);
        mToAutoComplete.setTokenizer(mSimpleTokenizer);
        mToAutoComplete.addTextChangedListener(mChipWatcher);
        mToAutoComplete.setAdapter(mToAutoCompleteAdapter);

        // Share with auto-complete releases the button gate at once, besides the annotation task's
        // own call.
        if (!sendMode && mShareModeUseAutoComplete)
            annotationsChecked();
    }

    /**
     * Without annotations the annotation option is hidden and off, and a CMIS document is flagged
     * so it cannot be shared. With simple sharing allowed, the policy default decides whether
     * sign-in is required.
     */
    private void setCheckedTextListeners() {
        if (!mHasAnnotations) {
            if (ValnoroSdkCmis.isDocumentCmis(mDocumentGUID)) {
                m_bIsShareCmisWithNoAnnotations = true;
            }
            mSendFileAnnotations = false;
            mShowSendFileAnnotations = false;
        }

        if (mAllowSimpleShare) {
            mRequireRecipientsSignIn = !mExchangesPolicy.isSimpleSharingDefault();
        }

        // simple sharing without sign-in always uses full access
        if (mAllowSimpleShare && !mRequireRecipientsSignIn) {
            mPermissionsIcon.setImageResource(R.drawable.green);
            mPermissionsDescription.setText(R.string.permission_full_access);
        }

        // for Share we always send annotations and have no Permissions options
        if (mShareMode == ComposerMode.SHARE_MODE) {
            mSendFileAnnotations = true;
            mShowSendFileAnnotations = false;
        }
    }

    /**
     * Compares against the default subject for the given sign-in setting, so the untouched other
     * default counts as changed.
     */
    protected boolean isSubjectChanged(String subject, boolean requireRecipientsSignIn) {
        if (!requireRecipientsSignIn) {
            return !mSimpleSendSubject.equals(subject);
        } else {
            return !mDefaultSubject.equals(subject);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cleanUp();
        if (isCellular) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        super.onDestroy();
    }

    /**
     * Frees chip bitmaps and adapter resources, cancels a running send and dismisses its spinner,
     * closes the help popup and cancels a running annotation check.
     */
    protected void cleanUp() {
        if (mChipWatcher != null) {
            mChipWatcher.clearBmpCache();
        }
        if (this.mToAutoCompleteAdapter != null) {
            mToAutoCompleteAdapter.recycle();
        }
        if (mApiCallTask != null && mApiCallTask.getStatus() == AsyncTask.Status.RUNNING) {
            mApiCallTask.cancel(true);
            if (mApiCallTask instanceof SendShareDocument) {
                ((SendShareDocument) mApiCallTask).mSpinner.dismiss();
            }
        }

        if (mListPopup != null && mListPopup.isShowing()) {
            mListPopup.dismiss();
            mHelpAddUserButton.setSelected(false);
            mListPopup = null;
        }

        if (mCheckAnnotationsTask != null && mCheckAnnotationsTask.getStatus() == AsyncTask.Status.RUNNING) {
            mCheckAnnotationsTask.cancel(true);
        }
        mCheckAnnotationsTask = null;
    }

    /**
     * The message is text(titleId) + sep + text(messageId); SendShareDocument passes the document
     * name as sep, e.g. "<cannot send>report.pdf<details>". OK also re-enables the share button.
     */
    @SuppressWarnings("deprecation")
    public void postAlertMessage(int titleId, int messageId, String sep, int titleResource) {
        Resources res = getResources();
        mAlertDialog.setTitle(getString(titleResource));
        mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mShareButton != null) {
                    mShareButton.setEnabled(true);
                }
            }

        });
        this.postAlertMessageString(res.getString(titleId) + sep + res.getString(messageId));
    }

    /**
     * With finish true the dismiss listener closes the screen; it stays on the shared dialog for
     * later messages too.
     */
    @SuppressWarnings("deprecation")
    public void postAlertMessage(int id, boolean finish) {
        Resources res = getResources();
        if (finish) {
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        this.postAlertMessageString(res.getString(id));
    }

    public void postAlertMessage(int id) {
        postAlertMessage(id, false);
    }

    /**
     * Only the message changes here; the title and buttons stay as earlier calls left them.
     */
    @SuppressWarnings("deprecation")
    public void postAlertMessageString(String alertBoxMsg) {
        mAlertDialog.setMessage(alertBoxMsg);
        mAlertDialog.show();
    }

    protected void hideKeyboard(IBinder binder, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean result = imm.hideSoftInputFromWindow(binder, 0);
        WDLog.getLog().debug(ComposerActivity.class, "closed keyboard with success " + (result ? "Y" : "N"));
    }

    public List<List<String>> getAddresses(SimpleSpanTokenizer tokenizer, MultiAutoCompleteTextView autoComplete, boolean allowLastText) {
        if (tokenizer == null || autoComplete == null) {
            return null;
        }
        List<List<String>> ret = new ArrayList<List<String>>();
        String trailingText = null;
        if (tokenizer.hasTextAtEnd()) {
            if (allowLastText) {
                trailingText = tokenizer.getTrailingText();
                if (!EmailChipTextWatcher.isValidEmail(trailingText)) {
                    return null;
                }
            } else {
                return null;
            }

        }
        BaseChipTextWatcher.ClickSpan[] spans = autoComplete.getText().getSpans(0, autoComplete.getText().length(), BaseChipTextWatcher.ClickSpan.class);
        List<String> emails = new ArrayList<String>();
        // Accepted leftover text goes first in the email list, ahead of the chips.
        if (trailingText != null) {
            emails.add(trailingText);
        }

        List<String> groups = new ArrayList<String>();
        List<String> activeDirectoryGroups = new ArrayList<String>();
        for (BaseChipTextWatcher.ClickSpan span : spans) {
            // The all-permitted-members chip is skipped; the share task gets that choice from the
            // adapter instead.
            if (!span.isToAllPermitedMembers()) {
                // For the all-groups chip the email field is used as the directory group; other
                // chips use their directory group, which may be null.
                String activeDirectoryGroup = span.isToAllGourps() ? span.getEmail() : span.getActiveDirectoryGroup();
                // Exchange distribution lists and ordinary groups go to groups; chips with a
                // directory group go there; everything else is an email.
                if ((span.isExchange() && span.isDistrubutionList()) || (span.isGroup() && !span.isToAllGourps())) {
                    groups.add(span.getEmail());
                } else if (activeDirectoryGroup != null) {
                    activeDirectoryGroups.add(activeDirectoryGroup);
                } else {
                    emails.add(span.getEmail());
                }
            }
        }
        ret.add(emails);
        ret.add(groups);
        ret.add(activeDirectoryGroups);
        return ret;
    }

    @Override
    public void onBackPressed() {
        verifyClose(true);
    }

    /**
     * For a created file, Back leaves directly while Cancel asks to delete it. Otherwise
     * recipients or body text trigger a close confirmation; an empty form leaves at once, first
     * deleting the uploaded file when an encryption key came with it.
     */
    protected void verifyClose(boolean onBackPressed) {
        if (mCreatedFileAttached) {
            if (onBackPressed)
                super.onBackPressed();
            else
                showCancelCreatedFileConfirmationMessage();
        } else if (dataFilledOut(true)) {
            createYesNoDialog(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(mUploadFileEncKey)) {
                        deleteUploadedFile();
                    }
                    finish();
                }
            }, R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, R.string.composer_close_composer_dialog_title, R.string.composer_close_composer_dialog_message);
        } else {
            if (!TextUtils.isEmpty(mUploadFileEncKey)) {
                deleteUploadedFile();
            }
            super.onBackPressed();
        }
    }

    /**
     * mUploadFileUri must be set; the delete result is not checked.
     */
    public void deleteUploadedFile() {
        File file;
        if (GDUtils.isGoodFile(mUploadFileUri.toString())) {
            file = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(mUploadFileUri.toString()));
        } else {
            file = new File(mUploadFileUri.getPath());
        }

        file.delete();
    }

    /**
     * A non-cancelable dialog: Delete removes the file, resets the caller's new-file dialog and
     * finishes; No just closes it.
     */
    public void showCancelCreatedFileConfirmationMessage() {
        final String dialogMessage = getResources().getString(R.string.cancel_created_file_confirmation);
        final String positiveButtonText = getResources().getString(R.string.delete);

        new AlertDialog.Builder(this).setMessage(dialogMessage).setNegativeButton(getResources().getString(R.string.no), null)
                .setCancelable(false).setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (!TextUtils.isEmpty(mUploadFileEncKey)) {
                    deleteUploadedFile();
                }
                if (ComposerActivity.mCallingActivity != null) {
                    ComposerActivity.mCallingActivity.setNewFileDialogState(false);
                }
                deleteUploadedFile();
                finish();
            }
        }).create().show();
    }

    /**
     * Reuses mAlertDialogClose, replacing both buttons, the title and the message each time.
     */
    @SuppressWarnings("deprecation")
    public void createYesNoDialog(int positiveButtonResource, DialogInterface.OnClickListener posListener, int negativeButonResource,
                                  DialogInterface.OnClickListener negListener, int titleResource, int msgResource) {
        Resources res = getResources();
        mAlertDialogClose.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(positiveButtonResource), posListener);
        mAlertDialogClose.setButton(AlertDialog.BUTTON_NEGATIVE, res.getString(negativeButonResource), negListener);
        mAlertDialogClose.setTitle(res.getString(titleResource));
        mAlertDialogClose.setMessage(res.getString(msgResource));
        mAlertDialogClose.show();
    }

    /**
     * With body false only recipients count (button gate); with body true body text counts too
     * (close confirmation). Example: no chips and body "hi" gives false and true. A share to a
     * room without auto-complete always counts as filled for the gate.
     */
    protected boolean dataFilledOut(boolean body) {
        if (!body && mShareMode == ComposerMode.SHARE_MODE && (mRoomOrgPolicy != null && mRoomOrgPolicy.hasNoAutoComplete())) {
            return true;
        }
        // In share mode leftover text is allowed here, so typed text can satisfy the gate while
        // the click still refuses it.
        List<List<String>> address = getAddresses(mSimpleTokenizer, mToAutoComplete, mShareMode == ComposerMode.SHARE_MODE);
        return ((address == null || (address.get(EMAIL).size() <= 0 && address.get(DISTRIBUTION).size() <= 0 && address.get(ACTIVE_DIRECTORY).size() <= 0)) && (!body || mBody
                .getText().length() <= 0)) ? false : true;
    }

    /**
     * Each overload passes null for the parameters it lacks down to the full version.
     */
    public static void startComposerActivity(Context context, Account account, OrganizationPolicy orgPolicy, FolderOrDocument folderOrDocument,
                                             ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specaialTextMode, boolean isInRoomAboutScreen,
                                             UserDataJson userData) {
        startComposerActivity(context, account, orgPolicy, folderOrDocument, mode, workSpaceType, specaialTextMode, isInRoomAboutScreen, userData, (Uri) null);
    }

    public static void startComposerActivity(Context context, Account account, OrganizationPolicy orgPolicy, FolderOrDocument folderOrDocument,
                                             ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specaialTextMode, boolean isInRoomAboutScreen,
                                             UserDataJson userData, Uri uploadFile) {
        startComposerActivity(context, account, orgPolicy, folderOrDocument, mode, workSpaceType, specaialTextMode, isInRoomAboutScreen, userData, uploadFile, null);
    }

    public static void startComposerActivity(Context context, Account account, OrganizationPolicy orgPolicy, FolderOrDocument folderOrDocument,
                                             ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specaialTextMode, boolean isInRoomAboutScreen,
                                             UserDataJson userData, ArrayList<Uri> uploadFiles) {
        startComposerActivity(context, account, orgPolicy, folderOrDocument, mode, workSpaceType, specaialTextMode, isInRoomAboutScreen, userData, null, null, false, uploadFiles);
    }

    public static void startComposerActivity(Context context, Account account, OrganizationPolicy orgPolicy, FolderOrDocument folderOrDocument,
                                             ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specaialTextMode, boolean isInRoomAboutScreen,
                                             UserDataJson userData, Uri uploadFile, String encKey) {
        startComposerActivity(context, account, orgPolicy, folderOrDocument, mode, workSpaceType, specaialTextMode, isInRoomAboutScreen, userData, uploadFile, encKey, false, null);
    }

    /**
     * Stops with a dialog when offline. For non-share modes every upload URI, or else the document
     * name or upload string, must pass isFileTypeAllowed; the first refusal ends the launch.
     */
    public static void startComposerActivity(Context context, Account account, OrganizationPolicy orgPolicy, FolderOrDocument folderOrDocument,
                                             ComposerMode mode, Consts.WorkspaceType workSpaceType, ComposerSpecialTextMode specaialTextMode, boolean isInRoomAboutScreen,
                                             UserDataJson userData, Uri uploadFile, String encKey, boolean createdFileAttached, ArrayList<Uri> uploadFiles) {
        if (!NetworkHelper.isDataNetworkAvailable(context)) {
            new AlertDialog.Builder(context).setNeutralButton(android.R.string.ok, null).setMessage(R.string.composer_error_network).create().show();
            return;
        }
        if (mode != ComposerMode.SHARE_MODE) {
            boolean typeAllowed = false;
            if (uploadFiles != null) {
                typeAllowed = true;
                for (Uri file : uploadFiles) {
                    if (!isFileTypeAllowed(userData, file.toString())) {
                        typeAllowed = false;
                        break;
                    }
                }
            } else
                typeAllowed = isFileTypeAllowed(userData, (folderOrDocument != null && folderOrDocument.getName() != null) ? folderOrDocument.getName() : uploadFile.toString());
            if (!typeAllowed) {
                new AlertDialog.Builder(context).setNeutralButton(android.R.string.ok, null).setMessage(R.string.can_not_upload_not_supported_msg).create().show();
                return;
            }
        }
        Intent i = new Intent(context, ComposerActivity.class);
        i.putExtra("activeAccount", account);
        OrganizationPolicy policy = orgPolicy;
        if (mode == ComposerMode.SHARE_MODE) {
            // In the room about screen with no special text, and when the SDK supports document
            // user lists, the room policy is swapped for the admin policy carrying the room's two
            // manual-sharing flags when they are set.
            if (isInRoomAboutScreen && specaialTextMode == ComposerSpecialTextMode.NONE && ValnoroSDKUtils.isSupportsDocumentUserLists) {
                Boolean manualAnnotationShareAllowed = policy.getIsAllowedToShareAnnotationsWithUsersManually();
                Boolean manualDocumentShareAllowed = userData.getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithUsersManually();
                policy = OrganizationPolicy.getAdminPolicy();
                if (manualAnnotationShareAllowed != null)
                    policy.setIsAllowedToShareAnnotationsWithUsersManually(manualAnnotationShareAllowed);
                if (manualDocumentShareAllowed != null)
                    policy.setIsAllowedToShareDocumentsWithUsersManually(manualDocumentShareAllowed);
            }
            i.putExtra(ROOM_ORG_POLICY, policy);
        }
        i.putExtra(USER_DETAILS, userData);
        if (folderOrDocument != null) {
            i.putExtra(ROOM_ID, folderOrDocument.getRoom());
            i.putExtra(DOC_GUID, folderOrDocument.getGuid());
            i.putExtra(DOC_CONTENT_TYPE, folderOrDocument.getContentType());
            i.putExtra(HAS_ANNOTATIONS, userAnnotatedDocument(folderOrDocument, userData.getEmail()));
            i.putExtra(DOC_NAME, folderOrDocument.getName());
            i.putExtra(DOCUMENT_DETAILS, folderOrDocument);
        } else if (uploadFiles != null) {
            // A one-element list goes as a single upload string, so the screen treats it like one
            // file.
            if (uploadFiles.size() > 1) {
                i.putExtra(UPLOAD_LIST_FILES_URI, uploadFiles);
            } else {
                i.putExtra(UPLOAD_FILE_URI, uploadFiles.get(0).toString());
            }
        } else {
            i.putExtra(UPLOAD_FILE_URI, uploadFile.toString());
        }
        // The key is passed only when non-empty; setBundleValues defaults it to "".
        if (!TextUtils.isEmpty(encKey)) {
            i.putExtra(DOC_ENC_KEY, encKey);
        }
        i.putExtra(COMPOSER_MODE_KEY, mode.ordinal());
        i.putExtra(WORKSPACE_TYPE, workSpaceType);
        i.putExtra(SPECIAL_TEXT_MODE, specaialTextMode);
        i.putExtra(CREATED_FILE_ATTACHED, createdFileAttached);

        // Forwarding needs a document, because the simple-sent status comes from it.
        if (specaialTextMode == ComposerSpecialTextMode.FORWARD) {
            i.putExtra(SIMPLE_SENT_STATUS, folderOrDocument.getOpenToAnyone());
        }

        mCallingActivity = null;
        if (context instanceof AbstractBaseListActivity) {
            mCallingActivity = (AbstractBaseListActivity) context;
        }

        context.startActivity(i);
    }

    /**
     * Always SEND_MODE. Every document type must be allowed, and the list goes through temp
     * storage. Outside WORKSPACE, the send becomes FORWARD when the account name starts with every
     * sender. Example: two of the user's own documents, one not open to anyone, give FORWARD with
     * SIMPLE_SENT_STATUS false.
     */
    public static void startComposerActivityForMultipleFiles(Context context, Account account, UserDataJson userData,
                                                             Consts.WorkspaceType workSpaceType, List<FolderOrDocument> folderOrDocumentList) {
        if (!NetworkHelper.isDataNetworkAvailable(context)) {
            new AlertDialog.Builder(context).setNeutralButton(android.R.string.ok, null).setMessage(R.string.composer_error_network).create().show();
            return;
        }

        boolean typeAllowed = true;
        for (FolderOrDocument folderOrDocument : folderOrDocumentList) {
            if (!isFileTypeAllowed(userData, folderOrDocument.getName())) {
                typeAllowed = false;
                break;
            }
        }

        if (!typeAllowed) {
            new AlertDialog.Builder(context).setNeutralButton(android.R.string.ok, null).setMessage(R.string.can_not_upload_not_supported_msg).create().show();
            return;
        }

        Intent i = new Intent(context, ComposerActivity.class);
        i.putExtra("activeAccount", account);
        i.putExtra(USER_DETAILS, userData);
        i.putExtra(WORKSPACE_TYPE, workSpaceType);
        i.putExtra(COMPOSER_MODE_KEY, ComposerMode.SEND_MODE.ordinal());

        boolean isSimpleShare = true;
        ComposerActivity.ComposerSpecialTextMode textMode = ComposerSpecialTextMode.NONE;
        if (workSpaceType != Consts.WorkspaceType.WORKSPACE) {
            String account_name = account.name.toLowerCase();
            isSimpleShare = true;
            // forward only when the current user sent all of the documents
            boolean isSenderOfAll = true;
            for (int index = 0; index < folderOrDocumentList.size(); ++index) {
                FolderOrDocument folderOrDocument = folderOrDocumentList.get(index);
                if (!account_name.startsWith(folderOrDocument.getSender().toLowerCase())) {
                    isSenderOfAll = false;
                    break;
                }
                if (!folderOrDocument.getOpenToAnyone()) {
                    isSimpleShare = false;
                }
            }
            if (isSenderOfAll) {
                textMode = ComposerSpecialTextMode.FORWARD;
                i.putExtra(SIMPLE_SENT_STATUS, isSimpleShare);
            }
        }

        i.putExtra(SPECIAL_TEXT_MODE, textMode);
        ValnoroSingleton.getInstance().getTempStorage().put(DOCUMENT_LIST, folderOrDocumentList);

        mCallingActivity = null;
        if (context instanceof AbstractBaseListActivity) {
            mCallingActivity = (AbstractBaseListActivity) context;
        }

        context.startActivity(i);
    }

    /*********************************************************************************
     * Check if uploaded file extension exists in "allowed' extensions
     *
     * @param userData user details
     * @param fileName file name
     * @return true if the file type may be sent
     */
    public static boolean isFileTypeAllowed(UserDataJson userData, String fileName) {
        boolean allowed = userData.getAbilities().getExchangesPolicy().isAllowNonControllableFileTypes();
        try {
            int n = fileName.lastIndexOf(".");
            String fileExt = "aaa" + fileName.substring(n);
            MimeGroup mimeGroup = ValnoroUtils.getMimeGroupFromFilename(fileExt);
            // Configurable file types (PDF, Office and images(optional))
            switch (mimeGroup) {
                case TEXT:
                case PDF:
                case SPREADSHEET:
                case PRESENTATION:
                case DOCUMENT:
                    allowed = true;
                    break;
                case IMAGE:
                case VIDEO:
                    allowed = allowed || userData.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments();
                default:
                    break;
            }
        } catch (Exception e) {
        }
        return allowed;
    }

    /**
     * True when any annotation record's user address equals the email exactly (case-sensitive); a
     * missing list or records give false.
     */
    public static boolean userAnnotatedDocument(FolderOrDocument document, String userEmail) {
        DocumentAnnotationsListJson annotationsList = document.getAnnotationsList();
        if (annotationsList == null) {
            return false;
        }
        Collection<DocumentAnnotationsListRecordJson> documentAnnotationsListRecordJsons = annotationsList.getAnnotationRecordJsons();
        if (documentAnnotationsListRecordJsons != null) {
            for (DocumentAnnotationsListRecordJson record : documentAnnotationsListRecordJsons) {
                if (record.getAnnotatingUserAddress().equals(userEmail)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The flag is set before notify, so a waiter that wakes and a later task that checks first
     * both see it. notify wakes one waiting task, and an open popup gets the lists.
     */
    @Override
    public void adapterDataLoaded(int size) {
        mListDataLoaded = true;
        synchronized (mAdapterDataLoadedWait) {
            mAdapterDataLoadedWait.notify();
        }

        if (mListPopup != null) {
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(), mToAutoCompleteAdapter.getExpandableItems(), mToAutoCompleteAdapter.getGroupTitles());
        }
    }

    /***********************************************************************************************
     * Init the composer menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always true, so the menu is shown.
        inflateMenu(menu);
        return true;
    }

    /**
     * Clearing first keeps repeated calls from adding duplicate items.
     */
    private void inflateMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.composer_menu, menu);
    }

    /*********************************************************************************
     * Handle selection from the  MENU
     *
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes without the close confirmation that Back and Cancel use.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Learn-more text depends on the mode: forward first, then send, then share.
            case R.id.learn_more:
                if (mSpecialText == ComposerSpecialTextMode.FORWARD) {
                    postAlertMessage(R.string.composer_learn_more_text_forward);
                } else if (mShareMode == ComposerMode.SEND_MODE) {
                    postAlertMessage(R.string.composer_learn_more_text_send);
                } else {
                    postAlertMessage(R.string.composer_learn_more_text_share);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the permissions row, then fills it on this thread from the cached templates and stored
     * preferences. Share mode keeps it hidden. When online, a background refresh reloads templates
     * and the default permission and shows the row again.
     */
    private void initPermissionsTemplates() {
        mPermissionsIcon = findViewById(R.id.ivPermissionsIcon);
        mPermissionsDescription = findViewById(R.id.tvPermissionsDescription);
        mPermissionsLayout = findViewById(R.id.permissions_layout);
        mPermissionsLayout.setVisibility(View.GONE);
        final ImageView divider2 = findViewById(R.id.divider2);
        divider2.setVisibility(View.GONE);

        try {
            ItemListJson templatesRes = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount()).
                    getSyncingWebAndUpdateCacheApiClient(null).listPermissionTemplates();
            if (templatesRes != null) {
                mPermissionsTemplatesList = (List<PermissionTemplateResponseJson>) templatesRes.getItems();
                ValnoroUtils.UpdatePermissionTemplateNames(this, mPermissionsTemplatesList);
            }

            mEnterpriseType = ValnoroUtils.getEnterpriseType();
            int expInDays = 0;
            SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(this);
            // Preference keys are made per account, so stored defaults don't leak between
            // accounts.
            if (prefs.contains(ValnoRoAccountManager.getAccountedPrefKey("default_sharing_permissions_expiration_days", this))) {
                expInDays = prefs
                        .getInt(ValnoRoAccountManager.getAccountedPrefKey("default_sharing_permissions_expiration_days", this), 0);
            }

            // Defaults are rebuilt from preferences only when a template index has been stored
            // before.
            if (prefs.contains(ValnoRoAccountManager.getAccountedPrefKey("default_sharing_permissions", this))) {
                setDefaultSharePermission(expInDays);
            }

            if (mPermissionsTemplatesList != null && mEnterpriseType != null && mCurrentShareExchangePermission != null) {
                setCurrentPermissionsTemplate();
                mPermissionsLayout.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        // Share has no permission options, so the row stays hidden and no refresh runs.
        if (mShareMode == ComposerMode.SHARE_MODE) {
            mPermissionsLayout.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            return;
        }

        // refresh the templates and default permissions from the server
        if (!NetworkHelper.isDataNetworkAvailable(this)) {
            return;
        }

        new AsyncTask<String, String, Boolean>() {

            ProgressDialog mSpinner;
            Context mAppContext = ComposerActivity.this;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ComposerActivity.this);
                mSpinner.setMessage(getString(R.string.loading));
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount());
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
                try {
                    SharedPreferences.Editor prefsEditor = ValnoroSDKUtils.getSharedPreferences(ComposerActivity.this).edit();
                    ItemListJson templatesRes = manager.getSyncingWebAndUpdateCacheApiClient(null).listPermissionTemplates();
                    mEnterpriseType = ValnoroUtils.getEnterpriseType();
                    try {
                        mPermissionsTemplatesList = (List<PermissionTemplateResponseJson>) templatesRes.getItems();
                        ValnoroUtils.UpdatePermissionTemplateNames(mAppContext, mPermissionsTemplatesList);
                    } catch (Exception e) {
                        // do nothing
                    }

                    // Comment and read-confirmation flags survive the replacement by the server
                    // default.
                    Boolean originalComment = null;
                    Boolean originalReadConfirmation = null;
                    if (mCurrentShareExchangePermission != null) {
                        originalComment = mCurrentShareExchangePermission.isComment();
                        originalReadConfirmation = mCurrentShareExchangePermission.isReadConfirmation();
                    }
                    mCurrentShareExchangePermission = getValnoRoAPIClient().getDefaultSharingPermission();

                    // 0 days when the permission never expires or has no default day count.
                    int expInDays = 0;
                    if (!mCurrentShareExchangePermission.getNeverExpires() && mCurrentShareExchangePermission.getDefaultExpirationDays() != null) {
                        expInDays = mCurrentShareExchangePermission.getDefaultExpirationDays();
                    }
                    prefsEditor.putInt(ValnoRoAccountManager.getAccountedPrefKey("default_sharing_permissions_expiration_days", ComposerActivity.this),
                            expInDays);
                    // Example: 7 days sets the expiration to now plus 7 calendar days.
                    if (expInDays > 0) {
                        Date currentDate = new Date();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(currentDate);
                        cal.add(Calendar.DATE, expInDays);
                        Date expirationDate = cal.getTime();
                        mCurrentShareExchangePermission.setExpirationDate(expirationDate);
                    }

                    mCurrentShareExchangePermission.setComment(originalComment);
                    mCurrentShareExchangePermission.setReadConfirmation(originalReadConfirmation);
                    mDefaultTemplateIndex = mTemplateIndex = ValnoroUtils.getPermissionTemplateIndex(mPermissionsTemplatesList, mCurrentShareExchangePermission);

                    // Only a permission matching a template stores its index and rebuilds the
                    // defaults; apply() updates the in-memory preferences at once, so
                    // setDefaultSharePermission reads the new index.
                    if (mTemplateIndex >= 0) {
                        prefsEditor.putInt(ValnoRoAccountManager.getAccountedPrefKey("default_sharing_permissions", ComposerActivity.this),
                                mTemplateIndex);
                        prefsEditor.apply();
                        setDefaultSharePermission(expInDays);
                    }
                    // Who-can-view is reset to recipients only, the same value
                    // setDefaultSharePermission uses.
                    mCurrentShareExchangePermission.setWhoCanView(WhoCanView.RECEIPIENTS_ONLY.ordinal());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                mSpinner.dismiss();
                // Applied whenever templates exist, even if the refresh failed part way.
                if (mPermissionsTemplatesList != null) {
                    setCurrentPermissionsTemplate();
                    mPermissionsLayout.setVisibility(View.VISIBLE);
                    ImageView divider2 = findViewById(R.id.divider2);
                    divider2.setVisibility(View.VISIBLE);
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the subject in step with the sign-in setting, picks the template to apply, and sets
     * the icon: green with original download, orange with protected download only, red without
     * download. Simple sharing without sign-in forces full access instead.
     */
    private void setCurrentPermissionsTemplate() {
        // Only an untouched default subject is switched, so user edits survive.
        if (mSimpleSendSubject.equals(mSubject.getText().toString()) || mDefaultSubject.equals(mSubject.getText().toString())) {
            if (!mRequireRecipientsSignIn)
                mSubject.setText(mSimpleSendSubject);
            else
                mSubject.setText(mDefaultSubject);
        }
        if (mPermissionsTemplatesList != null && !mPermissionsTemplatesList.isEmpty()) {
            String conversionStatus = "NOT_SUPPORTED";
            if (mDocument != null) {
                conversionStatus = ValnoroUtils.getPdfConversionStatus(mDocument);
            } else if (mDocumentList != null) {
                for (int index = 0; index < mDocumentList.size(); ++index) {
                    conversionStatus = ValnoroUtils.getPdfConversionStatus(mDocumentList.get(index));
                    if ("NOT_SUPPORTED".compareToIgnoreCase(conversionStatus) != 0) {
                        break;
                    }
                }
            }

            // if there is no viewable file in the document/doc list - use the first template
            if ("NOT_SUPPORTED".compareToIgnoreCase(conversionStatus) == 0) {
                mDefaultTemplateIndex = mTemplateIndex = 0;
                PermissionTemplateResponseJson ptrj = mPermissionsTemplatesList.get(mTemplateIndex);
                mCurrentShareExchangePermission.setCopy(ptrj.isCanCopy());
                mCurrentShareExchangePermission.setDownload(ptrj.isCanDownloadProtected());
                mCurrentShareExchangePermission.setDownloadOriginal(ptrj.isCanDownloadOriginal());
                mCurrentShareExchangePermission.setEdit(ptrj.isCanEdit());
                mCurrentShareExchangePermission.setPrint(ptrj.isCanPrint());
                mCurrentShareExchangePermission.setProgAccess(ptrj.isProgrammaticAccess());
                mCurrentShareExchangePermission.setSpotlight(ptrj.isSpotlight());
            }

            // if allowSimpleShare = true and requireRecipientsSignIn = false - always set full access
            if (mAllowSimpleShare && !mRequireRecipientsSignIn) {
                mPermissionsIcon.setImageResource(R.drawable.green);
                mPermissionsDescription.setText(R.string.permission_full_access);
                mCurrentShareExchangePermission.setCopy(true);
                mCurrentShareExchangePermission.setDownload(true);
                mCurrentShareExchangePermission.setDownloadOriginal(true);
                mCurrentShareExchangePermission.setEdit(true);
                mCurrentShareExchangePermission.setPrint(true);
                // Full access in this code still turns off programmatic access, spotlight and
                // watermark, and never expires.
                mCurrentShareExchangePermission.setProgAccess(false);
                mCurrentShareExchangePermission.setSpotlight(false);
                mCurrentShareExchangePermission.setWatermark(false);
                mCurrentShareExchangePermission.setNeverExpires(true);
                return;
            }

            if (mTemplateIndex >= 0) {
                String whoCanView = mPermissionsTemplatesList.get(mTemplateIndex).getDisplayedName();

                PermissionTemplateResponseJson ptrj = mPermissionsTemplatesList.get(mTemplateIndex);
                mCurrentShareExchangePermission.setCopy(ptrj.isCanCopy());
                mCurrentShareExchangePermission.setDownload(ptrj.isCanDownloadProtected());
                mCurrentShareExchangePermission.setDownloadOriginal(ptrj.isCanDownloadOriginal());
                mCurrentShareExchangePermission.setEdit(ptrj.isCanEdit());
                mCurrentShareExchangePermission.setPrint(ptrj.isCanPrint());
                mCurrentShareExchangePermission.setProgAccess(ptrj.isProgrammaticAccess());
                mCurrentShareExchangePermission.setSpotlight(ptrj.isSpotlight());

                mPermissionsDescription.setText(whoCanView);
                if (mPermissionsTemplatesList.get(mTemplateIndex).isCanDownloadProtected()) {
                    if (mPermissionsTemplatesList.get(mTemplateIndex).isCanDownloadOriginal()) {
                        mPermissionsIcon.setImageResource(R.drawable.green);
                    } else {
                        mPermissionsIcon.setImageResource(R.drawable.orange);
                    }
                } else {
                    mPermissionsIcon.setImageResource(R.drawable.red);
                }
            }
        }
    }

    /**
     * YES maps to true and anything else to false. Comment is applied only when the server reports
     * comments. Read confirmation defaults to false, sign-in to true, annotations to their current
     * value, and collaboration changes only when it was offered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSIONS_REQUEST_CODE && resultCode == RESULT_OK) {
            PermissionSetJson permissionsToUser = (PermissionSetJson) data.getExtras().get("permission_entity");
            mCurrentShareExchangePermission.setCopy(permissionsToUser.getCopy() == YesNoDefault.YES);
            mCurrentShareExchangePermission.setDownload(permissionsToUser.getDownloadControlled() == YesNoDefault.YES);
            mCurrentShareExchangePermission.setDownloadOriginal(permissionsToUser.getDownloadOriginal() == YesNoDefault.YES);
            mCurrentShareExchangePermission.setEdit(permissionsToUser.getEdit() == YesNoDefault.YES);
            mCurrentShareExchangePermission.setExpirationDate(permissionsToUser.getExpirationDate());
            mCurrentShareExchangePermission.setNeverExpires(permissionsToUser.getExpiration() == ExpirationOptions.NEVER);
            mCurrentShareExchangePermission.setPrint(permissionsToUser.getPrint() == YesNoDefault.YES);
            mCurrentShareExchangePermission.setProgAccess(permissionsToUser.getProgrammaticAccess() == YesNoDefault.YES);
            mCurrentShareExchangePermission.setSpotlight(permissionsToUser.getSpotlight() == YesNoDefault.YES);
            mCurrentShareExchangePermission.setWatermark(permissionsToUser.getWatermark() == YesNoDefault.YES);
            // check if commenting server-dependent option
            if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null) {
                mCurrentShareExchangePermission.setComment(permissionsToUser.getComment() == YesNoDefault.YES);
            }

            mReadConfirmation = data.getBooleanExtra("ReadFileConfirmation", false);
            View warningText = findViewById(R.id.read_confirmation_required_should_notify);
            // The warning shows only when read confirmation is on, notification is off and the
            // files are viewable.
            if (!mReadConfirmation || mNotifyRecipientsSwitch.isChecked() || !containsViewableFiles())
                warningText.setVisibility(View.GONE);
            else
                warningText.setVisibility(View.VISIBLE);

            int whoCanView = data.getExtras().getInt("who_can_view");
            mCurrentShareExchangePermission.setWhoCanView(whoCanView);
            // The index is recomputed from the edited permissions and may come out negative,
            // leaving the icon and description as they were.
            mTemplateIndex = ValnoroUtils.getPermissionTemplateIndex(mPermissionsTemplatesList, mCurrentShareExchangePermission);

            // Get RequireRecipientsSignIn flag
            mRequireRecipientsSignIn = data.getExtras().getBoolean("RequireRecipientsSignIn", true);
            // Get SendFileAnnotations flag
            mSendFileAnnotations = data.getExtras().getBoolean("SendFileAnnotations", mSendFileAnnotations);
            if (data.getExtras().getBoolean("showCollaboration", false)) {
                mbCollaboration = data.getExtras().getBoolean("collaboration", false);
            }

            setCurrentPermissionsTemplate();
        }
    }

    /**
     * Rebuilds current and original permissions from the stored template index (default 0),
     * keeping each one's comment and read flags. Example: 0 days gives no date and never-expires.
     * mPermissionsTemplatesList must already hold that index.
     */
    private void setDefaultSharePermission(int expInDays) {
        Date expirationDate = null;
        if (expInDays > 0) {
            Date currentDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
            cal.add(Calendar.DATE, expInDays);
            expirationDate = cal.getTime();
        }
        Boolean originalComment = null;
        Boolean originalReadConfirmation = null;
        if (mCurrentShareExchangePermission != null) {
            originalComment = mCurrentShareExchangePermission.isComment();
            originalReadConfirmation = mCurrentShareExchangePermission.isReadConfirmation();
        }

        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(ComposerActivity.this);
        mTemplateIndex = prefs.getInt(ValnoRoAccountManager.getAccountedPrefKey("default_sharing_permissions", ComposerActivity.this), 0);
        mDefaultTemplateIndex = mTemplateIndex;
        PermissionTemplateResponseJson ptrj = mPermissionsTemplatesList.get(mTemplateIndex);

        mCurrentShareExchangePermission = new PermissionsToUser();
        mCurrentShareExchangePermission.setCopy(ptrj.isCanCopy());
        mCurrentShareExchangePermission.setDownload(ptrj.isCanDownloadProtected());
        mCurrentShareExchangePermission.setDownloadOriginal(ptrj.isCanDownloadOriginal());
        mCurrentShareExchangePermission.setEdit(ptrj.isCanEdit());
        mCurrentShareExchangePermission.setExpirationDate(expirationDate);
        mCurrentShareExchangePermission.setNeverExpires(expirationDate == null);
        mCurrentShareExchangePermission.setPrint(ptrj.isCanPrint());
        mCurrentShareExchangePermission.setProgAccess(ptrj.isProgrammaticAccess());
        mCurrentShareExchangePermission.setSpotlight(ptrj.isSpotlight());
        mCurrentShareExchangePermission.setWatermark(mDefaultExchangeWatermark);
        mCurrentShareExchangePermission.setWhoCanView(WhoCanView.RECEIPIENTS_ONLY.ordinal());
        mCurrentShareExchangePermission.setComment(originalComment);
        mCurrentShareExchangePermission.setReadConfirmation(originalReadConfirmation);

        originalComment = null;
        originalReadConfirmation = null;
        if (mOriginalShareExchangePermission != null) {
            originalComment = mOriginalShareExchangePermission.isComment();
            originalReadConfirmation = mOriginalShareExchangePermission.isReadConfirmation();
        }
        mOriginalShareExchangePermission = new PermissionsToUser();
        mOriginalShareExchangePermission.setCopy(ptrj.isCanCopy());
        mOriginalShareExchangePermission.setDownload(ptrj.isCanDownloadProtected());
        mOriginalShareExchangePermission.setDownloadOriginal(ptrj.isCanDownloadOriginal());
        mOriginalShareExchangePermission.setEdit(ptrj.isCanEdit());
        mOriginalShareExchangePermission.setExpirationDate(expirationDate);
        mOriginalShareExchangePermission.setNeverExpires(expirationDate == null);
        mOriginalShareExchangePermission.setPrint(ptrj.isCanPrint());
        mOriginalShareExchangePermission.setProgAccess(ptrj.isProgrammaticAccess());
        mOriginalShareExchangePermission.setSpotlight(ptrj.isSpotlight());
        mOriginalShareExchangePermission.setWatermark(mDefaultExchangeWatermark);
        mOriginalShareExchangePermission.setWhoCanView(WhoCanView.RECEIPIENTS_ONLY.ordinal());
        mOriginalShareExchangePermission.setComment(originalComment);
        mOriginalShareExchangePermission.setReadConfirmation(originalReadConfirmation);
    }

    /**
     * Builds a bulk-copy request with CMIS documents by path and workspace, others by id, then
     * runs it as a server transaction polled once a second. Mail text is set only when the switch
     * is checked.
     */
    private void sendMultipleFiles(List<String> emailAddresses, List<String> distributionListAddresses, List<String> activeDirectoryGroupListAddresses) {
        CopyMultipleDocumentsToExchangeAsyncJson sendMultipleDocumentsJson = new CopyMultipleDocumentsToExchangeAsyncJson();
        sendMultipleDocumentsJson.setUserRecipients(new HashSet<>(emailAddresses));
        sendMultipleDocumentsJson.setListRecipients(new HashSet<>(distributionListAddresses));
        sendMultipleDocumentsJson.setActiveDirectoryGroupsRecipients(new HashSet<>(activeDirectoryGroupListAddresses));
        sendMultipleDocumentsJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
        // Open-to-anyone needs sign-in off and the server value SIMPLE_SHARING present.
        sendMultipleDocumentsJson.setIsOpenToAnyone(!mRequireRecipientsSignIn && ServerDependentValues.getValue(ServerDependentValues.Value.SIMPLE_SHARING) != null);
        sendMultipleDocumentsJson.setIsCollaboration(mbCollaboration);

        boolean isSend = mNotifyRecipientsSwitch.isChecked();
        sendMultipleDocumentsJson.setIsSendEmail(isSend);
        if (isSend) {
            sendMultipleDocumentsJson.setMailMessage(mBody.getText().toString());
            sendMultipleDocumentsJson.setMailSubject(isSubjectChanged(mSubject.getText().toString(), mRequireRecipientsSignIn) ? mSubject.getText()
                    .toString() : (mRequireRecipientsSignIn ? mDefaultSubject : mSimpleSendSubject));
        }

        Set<DocumentIdentifierJson> documentIdentifierJsonSet = new HashSet<>();
        for (int index = 0; index < mDocumentList.size(); ++index) {
            FolderOrDocument document = mDocumentList.get(index);
            DocumentIdentifierJson documentIdentifierJson = new DocumentIdentifierJson();
            String guid = document.getGuid();
            if (ValnoroSdkCmis.isDocumentCmis(guid)) {
                GetPathInfoJson getPathInfoJson = new GetPathInfoJson();
                getPathInfoJson.setPath(ValnoroSdkCmis.getPathFromGuid(guid));
                getPathInfoJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(document.getRoom()));

                documentIdentifierJson.setPathInfoJson(getPathInfoJson);
            } else {
                documentIdentifierJson.setDocumentUuid(guid);
            }
            documentIdentifierJsonSet.add(documentIdentifierJson);
        }
        sendMultipleDocumentsJson.setListDocumentIdentifiersJson(documentIdentifierJsonSet);

        new AsyncTask<CopyMultipleDocumentsToExchangeAsyncJson, Void, TransactionStatusJson>() {
            ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ComposerActivity.this);
                Resources res = getResources();
                mSpinner.setTitle(res.getString(R.string.composer_sending_multiple_spinner_title));
                mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected TransactionStatusJson doInBackground(CopyMultipleDocumentsToExchangeAsyncJson... params) {
                PermissionsToUser permissionsToUser = mCurrentShareExchangePermission;
                if (permissionsToUser == null) {
                    try {
                        permissionsToUser = getValnoRoAPIClient().getDefaultSharingPermission();
                    } catch (Exception e) {
                        return null;
                    }
                }
                CopyMultipleDocumentsToExchangeAsyncJson sendMultipleDocumentsJson = params[0];
                sendMultipleDocumentsJson.setPermission(permissionsToUser.getJson());
                sendMultipleDocumentsJson.setWhoCanView(permissionsToUser.getWhoCanViewString());
                sendMultipleDocumentsJson.setReadConfirmation(mReadConfirmation);
                sendMultipleDocumentsJson.setIsCopyAnnotations(mSendFileAnnotations);
                TransactionStatusJson finalResult = new TransactionStatusJson();
                try {
                    ValnoRoApiClient client = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount())
                            .getWebOnlyApiClient();
                    BulkOperationResultJson bulkOperationResult = new BulkOperationResultJson();

                    // if user isn't SDS_USER - don't initiate transaction
                    UserReportJson report = getValnoRoAPIClient().getUserReport(mUserEmail);
                    // Only users with the SDS_USER role start the copy; others get a NO_SDS_USER
                    // marker and the freshly built result object.
                    if (report != null && report.getRoles().contains("SDS_USER")) {
                        bulkOperationResult = client.copyMultipleDocumentsToExchange(sendMultipleDocumentsJson);
                    } else {
                        finalResult.setResultJson("NO_SDS_USER");
                    }

                    // no transaction UUID is treated as an error
                    String transactionId = bulkOperationResult.getTransactionUuid();
                    // Polls until the status leaves STARTED; an empty transaction id marks the
                    // send as never initiated.
                    if (!TextUtils.isEmpty(transactionId)) {
                        TransactionStatusEnum transactionStatus = null;
                        do {
                            finalResult = client.getTransactionStatus(transactionId);
                            transactionStatus = finalResult.getStatus();
                            Thread.sleep(1000);
                        } while (transactionStatus == TransactionStatusEnum.STARTED);
                    } else {
                        finalResult.setStatus(TransactionStatusEnum.NEVER_INITIATED);
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    // An exception before success marks the send as never initiated with an empty
                    // result text.
                    if (finalResult.getStatus() != TransactionStatusEnum.SUCCESS) {
                        finalResult.setStatus(TransactionStatusEnum.NEVER_INITIATED);
                        finalResult.setResultJson("");
                    }
                }
                return finalResult;
            }

            @Override
            protected void onPostExecute(TransactionStatusJson result) {
                super.onPostExecute(result);
                mSpinner.dismiss();

                boolean error = false;
                if (result == null || result.getStatus() != TransactionStatusEnum.SUCCESS) {
                    String alertMessage = "";
                    try {
                        // Never initiated means nothing was sent; the NO_SDS_USER marker picks the
                        // permission message over the generic one.
                        if (result.getStatus() == TransactionStatusEnum.NEVER_INITIATED) {
                            error = true;
                            // an SDS user's send that the server gave no transaction has no result JSON
                            if (result.getResultJson() != null && result.getResultJson().contains("NO_SDS_USER")) {
                                alertMessage = getString(R.string.sending_multiple_files_permission_error_generic_message);
                            } else {
                                alertMessage = getString(R.string.sending_multiple_files_error_generic_message);
                            }
                        } else {
                            String resultJson = result.getResultJson();
                            BulkOperationResultJson bulkOperationResultJson = APIRunner.JACKSON_CONTEXT_RESOLVER.getContext(BulkOperationResultJson.class)
                                    .readValue(resultJson, BulkOperationResultJson.class);
                            // If every document failed, the first error of the first item decides
                            // the message; code 300 maps to document_not_found.
                            int errorCount = bulkOperationResultJson.getProblematicItems().size();
                            if (errorCount == mDocumentList.size()) {
                                ErrorInfoJson errorInfo = bulkOperationResultJson.getProblematicItems().get(0).getErrors().get(0);
                                int errorCode = errorInfo.getErrorCode();

                                error = true;
                                if (errorCode == 300) {
                                    alertMessage = getString(R.string.document_not_found);
                                } else {
                                    alertMessage = getString(R.string.sending_multiple_files_error_generic_message);
                                }
                            } else {
                                // Partial failure lists the failed documents by name; failures
                                // whose ids match no document give no message and count as
                                // success.
                                List<String> documentNames = new ArrayList<String>();
                                for (int index = 0; index < errorCount; ++index) {
                                    ItemErrorInfoJson itemErrorInfoJson = bulkOperationResultJson.getProblematicItems().get(index);
                                    String filename = getFilename(itemErrorInfoJson.getItemId());
                                    if (!TextUtils.isEmpty(filename)) {
                                        documentNames.add(filename);
                                    }
                                }
                                if (documentNames.size() > 0) {
                                    error = true;
                                    alertMessage = getString(R.string.sending_multiple_files_error_message) + "\n";
                                    for (int index = 0; index < documentNames.size(); ++index) {
                                        alertMessage += "\n    " + documentNames.get(index);
                                    }
                                }
                            }
                        }

                        // An error dialog's OK closes the screen, so the user does not retry from
                        // here.
                        if (error) {
                            new AlertDialog.Builder(ComposerActivity.this).setTitle(R.string.sending_multiple_files_error_title)
                                    .setMessage(alertMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).create().show();
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                // Success is confirmed only while a network is available; offline it shows a
                // network dialog and keeps the screen open.
                if (!error) {
                    if (!NetworkHelper.isDataNetworkAvailable(ComposerActivity.this)) {
                        new AlertDialog.Builder(ComposerActivity.this).setNeutralButton(android.R.string.ok, null).setMessage(R.string.composer_error_network)
                                .create().show();
                    } else {
                        String alertText = getString(R.string.send_documents_success_message);
                        Toast.makeText(ComposerActivity.this, alertText, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            // A failed item's id is matched against a CMIS document's path or another document's
            // id; null if none matches.
            private String getFilename(String documentId) {
                for (int index = 0; index < mDocumentList.size(); ++index) {
                    FolderOrDocument document = mDocumentList.get(index);
                    String guid = document.getGuid();
                    if (ValnoroSdkCmis.isDocumentCmis(guid)) {
                        if (documentId.equals(ValnoroSdkCmis.getPathFromGuid(guid))) {
                            return document.getFilename();
                        }
                    } else if (documentId.equals(guid)) {
                        return document.getFilename();
                    }
                }
                return null;
            }
        }.execute(sendMultipleDocumentsJson);
    }

    /**
     * Sends a copy or shares one server document off the UI thread and turns failures into one or
     * two message ids for the alert helpers.
     */
    private class SendShareDocument extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog mSpinner;
        List<String> mEmailAddresses;
        List<String> mListRecipients;
        List<String> mActiveDirectoryGroups;
        String mSubject;
        String mBody;
        String mDocumentGUID;
        String mRoomID;
        boolean mSendFileAnnotations;
        boolean mNotifyViaEmail;
        ComposerMode mShareSendMode;
        ValnoRoAPIClient mApiClient;
        /**
         * Each holds a string resource id or NO_ERROR; two ids mean a two-part message joined by
         * the document name.
         */
        int error = NO_ERROR;
        int error2 = NO_ERROR;
        String mDocName;
        /**
         * 1 means the admin-only radio, 2 all permitted, -1 neither; it is read in onPreExecute so
         * the radios are read on the UI thread.
         */
        int mMultiChoiceAnswer = -1;
        boolean mIsSimpleShare;
        boolean mIsOwner;
        boolean mIsInExchange;
        boolean mIsCollaboration;
        boolean mShareWithAllPermitedUsers;

        public SendShareDocument(List<String> emailAddresses, List<String> listRecipients, List<String> activeDirectoryGroups, String subject,
                                 String body, String documentGUID,
                                 boolean sendFileAnnotations, boolean notifyViaEmail, String roomID, Context context, ComposerMode mode,
                                 ValnoRoAPIClient apiClient, String docName, PermissionsToUser permissions, boolean simpleShare,
                                 boolean shareWithAllPermitedUsers, boolean inExchange, boolean isOwner, boolean isCollaboration) {
            mEmailAddresses = emailAddresses;
            mListRecipients = listRecipients;
            mActiveDirectoryGroups = activeDirectoryGroups;
            mSubject = subject;
            mBody = body;
            mDocumentGUID = documentGUID;
            mSendFileAnnotations = sendFileAnnotations;
            mNotifyViaEmail = notifyViaEmail;
            mRoomID = roomID;
            mShareSendMode = mode;
            mApiClient = apiClient;
            mDocName = docName;
            // The permissions go into the activity's own field, which doInBackground and the
            // expiry checks read.
            mCurrentShareExchangePermission = permissions;
            mIsSimpleShare = simpleShare;
            mIsInExchange = inExchange;
            mIsOwner = isOwner;
            mIsCollaboration = isCollaboration;
            mShareWithAllPermitedUsers = shareWithAllPermitedUsers;
            mSpinner = new ProgressDialog(context);
            Resources res = context.getResources();
            String dialogTitle = res.getString(mode == ComposerMode.SEND_MODE ? R.string.composer_sending_spinner_title : R.string.composer_sharing_spinner_title);
            mSpinner.setTitle(dialogTitle);
            mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
            if (mShareSendMode == ComposerMode.SHARE_MODE && mRoomOrgPolicy.getShareState() == OrganizationPolicy.ShareState.MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED) {
                mMultiChoiceAnswer = (mAdminOnlyRadio.isChecked() ? 1 : (mAllPermittedRadio.isChecked() ? 2 : -1));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                if (!isCancelled() && mApiClient != null) {
                    if (mShareSendMode == ComposerMode.SEND_MODE) {
                        PermissionsToUser permissionsToUser = mCurrentShareExchangePermission;
                        if (permissionsToUser == null) {
                            try {
                                permissionsToUser = mApiClient.getDefaultSharingPermission();
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                        boolean allowSendToUsersWithNoRoom = true;
                        try {
                            allowSendToUsersWithNoRoom = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount())
                                    .getCacheOnlyApiClient().getUserData().getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithWorkspaceAdmins();
                        } catch (Exception e) {
                        }
                        if (mCurrentShareExchangePermission != null && mCurrentShareExchangePermission.getExpirationDate() != null
                                && mCurrentShareExchangePermission.getExpirationDate().before(new Date())) {
                            error = R.string.cannot_select_this_time;
                        } else {
                            UserReportJson userReport = null;
                            try {
                                userReport = mApiClient.getUserReport(mUserEmail);
                            } catch (ValnoroSDKException e) {
                                e.printStackTrace();
                            }

                            // if user isn't SDS_USER and not ORG_ADMIN - don't initiate transaction
                            if (userReport == null || userReport.getRoles().contains("SDS_USER") || userReport.getRoles().contains("ORG_ADMIN")) {
                                result = mApiClient.sendCopy(mEmailAddresses, mListRecipients, mActiveDirectoryGroups, permissionsToUser, mSubject,
                                        mBody, mDocumentGUID, mSendFileAnnotations, mNotifyViaEmail, mRoomID, mIsSimpleShare, allowSendToUsersWithNoRoom,
                                        mIsInExchange, mIsOwner, mIsCollaboration, mReadConfirmation);
                            } else {
                                error = R.string.sending_file_permission_error_generic_message;
                                error2 = R.string.composer_error_can_not_send_2;
                            }
                        }
                    } else {
                        // Multiple emails are allowed for all permitted users or directory groups,
                        // and by the share state: TEXT_ONLY_ALL_PERMITTED or answer 2 allow them,
                        // TEXT_ONLY_ADMIN or answer 1 share with admins.
                        boolean allowMultipleEmails = mShareWithAllPermitedUsers;
                        if (!allowMultipleEmails && mActiveDirectoryGroups != null && mActiveDirectoryGroups.size() > 0)
                            allowMultipleEmails = true;
                        OrganizationPolicy.ShareState shareState = mRoomOrgPolicy.getShareState();
                        boolean shareWithAdmin = false;

                        switch (shareState) {
                            case TEXT_ONLY_ALL_PERMITTED:
                                allowMultipleEmails = true;
                                break;
                            case TEXT_ONLY_ADMIN:
                                shareWithAdmin = true;
                                break;
                            case MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED:
                                switch (mMultiChoiceAnswer) {
                                    case 1:
                                        shareWithAdmin = true;
                                        break;
                                    case 2:
                                        allowMultipleEmails = true;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        boolean allowSendToUsersWithNoRoom = true;
                        try {
                            allowSendToUsersWithNoRoom = ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount())
                                    .getCacheOnlyApiClient().getUserData().getOrganizationPolicyJson().getIsAllowedToShareDocumentsWithWorkspaceAdmins();
                        } catch (Exception e) {
                        }
                        if (mCurrentShareExchangePermission == null || mCurrentShareExchangePermission.getExpirationDate() == null
                                || !mCurrentShareExchangePermission.getExpirationDate().before(new Date())) {
                            result = mApiClient.shareUserDocument(mEmailAddresses, mListRecipients, shareWithAdmin, allowMultipleEmails, mSubject, mBody,
                                    mDocumentGUID, mSendFileAnnotations, mNotifyViaEmail, allowSendToUsersWithNoRoom);
                        } else {
                            error = R.string.cannot_select_this_time;
                        }
                    }
                }
            } catch (ValnoroNetworkException e) {
                error = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoRoAccountException e) {
                setGeneralError();
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoroServerException e) {
                // Server codes map to messages: 333 to the domain-and-lists text, 300 to not
                // found; otherwise a body containing < or >, e.g. "see <notes>", gives the
                // brackets message, and anything else the general pair.
                try {
                    int errorCode = e.getErrorMessage().getMessages().get(0).getCode();
                    if (errorCode == 333) {
                        error = R.string.composer_error_recipient_domain_and_lists;
                    } else if (errorCode == 300) {
                        error = R.string.document_not_found;
                    } else if (!this.mBody.isEmpty() && (this.mBody.indexOf('<') >= 0 || this.mBody.indexOf('>') >= 0)) {
                        error = R.string.composer_error_can_not_send_1;
                        error2 = R.string.send_error_msg_breackets;
                    } else {
                        setGeneralError();
                    }
                } catch (Exception ignored) {
                    setGeneralError();
                }
                WDLog.getLog().printStackTrace(e);
            }
            return result;
        }

        /**
         * Picks the send or share wording for the two-part general error.
         */
        protected void setGeneralError() {
            if (mShareSendMode == ComposerMode.SEND_MODE) {
                error = R.string.composer_error_can_not_send_1;
                error2 = R.string.composer_error_can_not_send_2;
            } else {
                error = R.string.composer_error_can_not_share_1;
                error2 = R.string.composer_error_can_not_share_2;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mSpinner.dismiss();
            // Success refreshes the cached exchange file count, shows a toast for sends and
            // closes; a false result with no error id still gets the general error pair.
            if (result && error == NO_ERROR) {
                try {
                    ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount()).getCacheOnlyApiClient()
                            .setExchangeFileCount(false, null);
                    if (mShareSendMode == ComposerMode.SEND_MODE) {
                        String alertText = "'" + mDocName + "'" + getString(R.string.send_document_success_message);
                        Toast.makeText(ComposerActivity.this, alertText, Toast.LENGTH_LONG).show();
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                finish();
            } else if (error != NO_ERROR && error2 == NO_ERROR) {
                ComposerActivity.this.postAlertMessage(error);
            } else if (error != NO_ERROR) {
                ComposerActivity.this.postAlertMessage(error, error2, mDocName, R.string.sending_multiple_files_error_title);
            } else {
                setGeneralError();
                ComposerActivity.this.postAlertMessage(error, error2, mDocName, R.string.sending_multiple_files_error_title);
            }
        }
    }

    /**
     * Decides whether the current user annotated the document or documents, which controls the
     * annotation option; the share button stays disabled until it finishes.
     */
    private class CheckAnnotationsExistTask extends AsyncTask<Void, Void, Boolean> {

        Context mAppContext;

        public CheckAnnotationsExistTask(Context context) {
            mAppContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mShareButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Share always counts as annotated. A single document waits for annotation sync and
            // then looks for the user among its annotators; a failed lookup or no annotators give
            // false.
            if (mShareMode != ComposerMode.SHARE_MODE) {
                if (!TextUtils.isEmpty(mDocumentGUID)) {
                    List<AnnotationUser> users = null;
                    PageAnnotationCache.checkAndWaitForSyncAnnotation(mAppContext, getValnoRoAPIClient().getAccount(), mDocumentGUID);
                    try {
                        PageAnnotationCache.getAnnotation(mAppContext, mDocumentGUID, null);
                        users = getValnoRoAPIClient().getAllAnnotationUsers(mDocumentGUID);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    if (users != null && users.size() > 0) {
                        for (AnnotationUser user : users) {
                            if (user.getUserId().equals(mUserEmail)) {
                                return true;
                            }
                        }
                        return false;
                    }
                } else if (mDocumentList != null) {
                    // true only if the user annotated every document in the list
                    for (FolderOrDocument document : mDocumentList) {
                        if (!userAnnotatedDocument(document, mUserEmail)) {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            annotationsChecked();
            if (mShareMode == ComposerMode.SHARE_MODE) {
                mShowSendFileAnnotations = false;
                mSendFileAnnotations = true;
            } else if (!result) {
                mShowSendFileAnnotations = false;
                mSendFileAnnotations = false;
            } else {
                mShowSendFileAnnotations = true;
                mSendFileAnnotations = false;
            }
        }
    }

    /**
     * Returns HTML listing files for which chosen settings cannot apply, or null. Example:
     * view-only template, read confirmation on, viewable files, unprotected b.png and a.zip: b.png
     * is under settings-not-applied, a.zip under settings-and-acknowledgement, plus the
     * full-access link.
     */
    private Spanned getUnsupportedFilesAndImagesMsg(List<FolderOrDocument> uploadDocumentList) {
        boolean protectImages = mUserDetails.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments();
        List<String> unsupportedWorkspaceFileTypes = new ArrayList<String>();
        List<String> viewableForm = new ArrayList<String>();
        for (FolderOrDocument document : uploadDocumentList) {
            String docName = document.getName();
            String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName(docName);
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            switch (MimeMapper.getMimeGroup(contentType)) {
                case TEXT:
                case PDF:
                case SPREADSHEET:
                case PRESENTATION:
                case DOCUMENT:
                    break;
                case IMAGE:
                    if (!protectImages)
                        viewableForm.add(docName);
                    break;
                default:
                    // When the workspace policy refuses such types, an error dialog names the
                    // file, but the file is neither listed nor removed here.
                    if (!(mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes())) {
                        CommonExceptionHandler.showMessageDialog(this, docName, getString(R.string.can_not_upload_not_supported_msg));
                    } else {
                        unsupportedWorkspaceFileTypes.add(docName);
                    }
                    break;
            }
        }

        if (viewableForm.size() <= 0 && unsupportedWorkspaceFileTypes.size() <= 0)
            return null;

        boolean noDownload = false;

        List<String> noDownloadImages = new ArrayList<String>();
        List<String> noDownloadOthers = new ArrayList<String>();
        List<String> acknowledgeFiles = new ArrayList<String>();
        List<String> noDownloadAcknowledge = new ArrayList<String>();

        if (mPermissionsTemplatesList != null && !mPermissionsTemplatesList.isEmpty() && mTemplateIndex >= 0) {
            // Any template whose name is not FULL_ACCESS, ignoring case, counts as limiting
            // downloads.
            noDownload = "FULL_ACCESS".compareToIgnoreCase(mPermissionsTemplatesList.get(mTemplateIndex).getName()) != 0;
            if (noDownload && (viewableForm.size() + unsupportedWorkspaceFileTypes.size()) > 0) {
                for (String item : viewableForm)
                    noDownloadImages.add(item);
                for (String item : unsupportedWorkspaceFileTypes)
                    noDownloadOthers.add(item);
            } else {
                noDownload = false;
            }
        }

        // requireAck looks at the activity's documents, not the list passed in.
        boolean requireAck = mSpecialText.equals(ComposerSpecialTextMode.NONE) && containsViewableFiles();

        if (mReadConfirmation && requireAck && unsupportedWorkspaceFileTypes.size() > 0) {
            for (String item : unsupportedWorkspaceFileTypes)
                acknowledgeFiles.add(item);
        }

        // Files in both lists move to the combined section so each name appears only once.
        for (String item : noDownloadOthers)
            if (acknowledgeFiles.contains(item))
                noDownloadAcknowledge.add(item);

        noDownloadOthers.removeAll(noDownloadAcknowledge);
        acknowledgeFiles.removeAll(noDownloadAcknowledge);

        String warn = "";
        int imgOtherSize = noDownloadImages.size() + noDownloadOthers.size();

        if (imgOtherSize > 0) {
            String warnText = imgOtherSize == 1 ? getString(R.string.file_setting_not_applied) : getString(R.string.files_setting_not_applied);
            warn = "<div>" + warnText + "</div>";

            for (String item : noDownloadImages)
                warn += item + "<br/>";
            for (String item : noDownloadOthers)
                warn += item + "<br/>";
        }

        if (acknowledgeFiles.size() > 0) {
            String warnText = acknowledgeFiles.size() == 1 ? getString(R.string.file_acknowledgement_not_applied) : getString(R.string.files_acknowledgement_not_applied);
            warn += "<div>" + warnText + "</div>";

            for (String item : acknowledgeFiles)
                warn += item + "<br/>";
        }

        if (noDownloadAcknowledge.size() > 0) {
            String warnText = noDownloadAcknowledge.size() == 1 ? getString(R.string.file_setting_and_acknowledgement_not_applied) : getString(R.string.files_setting_and_acknowledgement_not_applied);
            warn += "<div>" + warnText + "</div>";

            for (String item : noDownloadAcknowledge)
                warn += item + "<br/>";
        }

        // Can be empty even with flagged files, e.g. a full-access template without read
        // confirmation, so no dialog is shown.
        if (TextUtils.isEmpty(warn))
            return null;

        if (noDownload) {
            warn += "<br/>";
            warn += "<a href='" + getString(R.string.document_will_have_full_access_dialog_url) + "'>" +
                    getString(R.string.document_will_have_full_access_dialog_lnk) +
                    "</a><br/>";
        }

        return Html.fromHtml(warn);
    }

    /**
     * The conversion status feeds containsViewableFiles and the template choice. No dot, or a dot
     * only at the start, gives ARCHIVE; PDF and Office count as viewable; images depend on the
     * exchange policy in SEND_MODE and the workspace policy otherwise; text does not.
     */
    private WDFile docNameToFod(String docName) {
        DocumentJson docJson = new DocumentJson();
        docJson.setName(docName);
        docJson.setDocumentName(docName);
        docJson.setFilename(docName);
        docJson.setCollaboration(false);

        WDFile doc = new WDFile(docJson);
        MimeGroup group = MimeGroup.ARCHIVE;

        if (docName.lastIndexOf(".") > 0)
            group = ValnoroUtils.getMimeGroupFromFilename("aaa" + docName.substring(docName.lastIndexOf(".")));
        boolean viewableForm = false;
        switch (group) {
            case PDF:
            case SPREADSHEET:
            case PRESENTATION:
            case DOCUMENT:
                viewableForm = true;
                break;
            case IMAGE:
                if (mShareMode == ComposerMode.SEND_MODE)
                    viewableForm = mExchangesPolicy != null && mExchangesPolicy.isProtectImagesInExchangeDocuments();
                else
                    viewableForm = mWorkspacePolicy != null && mWorkspacePolicy.isProtectImagesInWorkspaces();
                break;
            default:
                break;
        }
        doc.setPdfConversionStatus(viewableForm ? "COMPLETED" : "NOT_SUPPORTED");
        return doc;
    }

    /**
     * Reads the cached document info; a lookup failure is logged and leaves the note hidden.
     */
    private void setReadConfirmationNote() {
        try {
            if (ValnoRoComponentManager.getValnoRoApiManager(ComposerActivity.this, getValnoRoAPIClient().getAccount())
                    .getCacheOnlyApiClient().getDocumentInfo(mDocumentGUID).getReadConfirmation() && containsViewableFiles())
                mReadConfirmationWasRequired = true;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        if (mReadConfirmationWasRequired) {
            findViewById(R.id.recipients_required_acknowledge_note).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message names the file for a single local send and otherwise counts tasks: fewer than
     * two uses the singular text. On a restricted connection, Wait keeps tasks queued and Transfer
     * forces them; either way the screen closes. Returns whether the dialog was shown.
     */
    private boolean needNoWifiDialogStartUpload(final ArrayList<UploadTask> uploadTasks) {
        String alertText;
        if (mUploadFilesUri == null && mUploadFileUri != null && mShareMode == ComposerMode.SEND_MODE && !TextUtils.isEmpty(mDocName)) {
            alertText = "'" + mDocName + "'" + getString(R.string.send_document_success_message);
        } else {
            alertText = getString(uploadTasks.size() < 2 ? R.string.so_upload_enqueued_toast : R.string.so_upload_files_enqueued_toast);
        }

        final String message = alertText;
        if (ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            String title = getString(R.string.no_wifi_dialog_title);
            String text = getString(R.string.no_wifi_dialog_text);
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(text).setTitle(title).setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.button_wait), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mCreatedFileAttached && ComposerActivity.mCallingActivity != null) {
                                ComposerActivity.mCallingActivity.setNewFileDialogState(false);
                            }
                            finish();
                        }

                    }).setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            for (UploadTask task : uploadTasks) {
                                task.forceUpload();
                            }
                            Toast.makeText(ComposerActivity.this, message, Toast.LENGTH_LONG).show();
                            if (mCreatedFileAttached && ComposerActivity.mCallingActivity != null) {
                                ComposerActivity.mCallingActivity.setNewFileDialogState(false);
                            }
                            finish();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
            return true;
        } else {
            Toast.makeText(this, alertText, Toast.LENGTH_LONG).show();
            if (mCreatedFileAttached && ComposerActivity.mCallingActivity != null)
                ComposerActivity.mCallingActivity.setNewFileDialogState(false);
            finish();
            return false;
        }
    }

    /**
     * Example: a forwarded document that required read confirmation, notification off and viewable
     * files shows the note; turning notification on hides it.
     */
    private void showConfirmationNoteIfNeeded() {
        boolean shouldShowNotification = (mSpecialText == ComposerSpecialTextMode.FORWARD ? mReadConfirmationWasRequired : mReadConfirmation) && !mNotifyRecipientsSwitch.isChecked() && containsViewableFiles();

        if (shouldShowNotification)
            findViewById(R.id.read_confirmation_required_should_notify).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.read_confirmation_required_should_notify).setVisibility(View.GONE);
    }
}
