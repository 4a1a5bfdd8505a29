/*
 * Collects details for a new external workspace, or new credentials for an existing one, and runs
 * the matching background request. The activity is in reconnect mode when a non-empty workspace
 * name extra is present. initBundle reads the extras before initViews builds the screen, because
 * every view, watcher and click handler branches on that mode. The static starters store the uuid
 * and domain flag in static fields and then launch this screen for a result. A create click hands
 * the form to NewWorkspaceExtTask, while a reconnect click runs the inner
 * ReconnectWorkspaceExtTask, which sets the activity result and finishes on success.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.async.BaseProgressTask;
import com.solmetro.valnoro.async.NewWorkspaceExtTask;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.solmetro.valnoro.autocomplete.adapter.ContactDetail;
import com.solmetro.valnoro.autocomplete.adapter.SimpleSpanTokenizer;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.SaveTransientWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.good.EditText;

import java.util.List;

/**
 * Also serves as the loader callback for the contact cursor that feeds email autocomplete, but
 * only in create mode.
 */
public class NewWorkspaceExtActivity extends ComposerActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code used by startNewWorkspaceExtComposer, so the caller can tell a create result
     * apart from a reconnect result in onActivityResult.
     */
    public static final int CREATE_NEW_WORKSPACE_RESULT = 102;
    /**
     * Request code used by startReconnectWorkspaceExt.
     */
    public static final int RECONNECT_WORKSPACE_RESULT = 103;
    /**
     * Extra keys written by startReconnectWorkspaceExt. A non-empty value under this key switches
     * the screen to reconnect mode.
     */
    static final String WORKSPACE_NAME = "workspace_name";
    static final String WORKSPACE_GUID = "workspace_guid";
    static final String USER_NAME = "user_name";
    private MultiAutoCompleteTextView mAutoView;
    private ProgressBar mAutoProgress;
    private EmailChipTextWatcher mChipWatcher;
    private SimpleSpanTokenizer mTokenizer;
    private AutoCompleteEmailAdapter mAutoAdapter;
    private OrganizationExchangePolicyJson mExchangesPolicy;
    private EditText mWorkspaceExtDomain;
    private EditText mWorskspaceExtDescription;
    private EditText mWorkspaceExtName;
    private EditText mWorkspaceExtPath;
    private EditText mWorkspaceExtPass;
    private EditText mWorkspaceExtUser;
    private Button mCreateExtButton;
    private Button mCancelExtButton;
    private TextView mWorkspaceExtDomainLabel;
    private TextView mWorkspaceExtUserLabel;
    private NewWorkspaceExtTask mTask;
    private UserDataJson mUserDetails;
    /**
     * Static, so it is shared by every instance and holds the value from the last starter call. It
     * is passed unchanged to NewWorkspaceExtTask.
     */
    private static String mUuid;
    private String mWorkspaceGuid;
    private String mWorkspaceName;
    private String mUserName;
    /**
     * Static like mUuid and set by both starters. When true, the domain field is shown and must be
     * non-empty before the create or reconnect button is enabled.
     */
    private static boolean mShowDomain;
    private ReconnectWorkspaceExtTask mReconnectWorkspaceExtTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Order matters here. The layout must be set before findViewById, and initBundle must run
     * before initViews because isReconnectMode reads mWorkspaceName.
     */
    @Override
    protected void init() {
        setContentView(R.layout.new_workspace_ext_activity);
        initBundle();
        initViews();

        try {
            // Loader id 0 drives onCreateLoader and onLoadFinished. Any exception from starting
            // the loader is only logged, so the form still opens.
            getSupportLoaderManager().initLoader(0, null, this);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Does nothing in create mode. In reconnect mode the button needs a trimmed user and password,
     * plus a domain when mShowDomain is set. For example, user "bob" with password "  " trims to
     * an empty password, so the button stays disabled.
     */
    private void enableReconnectButtonIfShould() {
        if (!isReconnectMode()) return;

        String pass = mWorkspaceExtPass.getText().toString().trim();
        String user = mWorkspaceExtUser.getText().toString().trim();
        String domain = mWorkspaceExtDomain.getText().toString().trim();
        boolean isEnabled = !pass.isEmpty() && !user.isEmpty();

        if(mShowDomain){
            isEnabled = isEnabled && !domain.isEmpty();
        }

        mCreateExtButton.setEnabled(isEnabled);
    }

    private void initViews() {

        mWorkspaceExtPath = (EditText) findViewById(R.id.etNewWorkspaceExtPath);
        mWorkspaceExtDomain = (EditText) findViewById(R.id.etNewWorkspaceExtDomain);
        mWorkspaceExtUser = (EditText) findViewById(R.id.etNewWorkspaceExtUser);
        mWorkspaceExtPass = (EditText) findViewById(R.id.etNewWorkspaceExtPass);
        mCreateExtButton = (Button) findViewById(R.id.btnCreateExt);
        mWorkspaceExtDomainLabel = (TextView) findViewById(R.id.tvNewWorkspaceExtDomainLabel);
        mWorkspaceExtUserLabel = (TextView) findViewById(R.id.tvNewWorkspaceExtUserLabel);

        // The domain field and its label are hidden entirely when mShowDomain is false, so a
        // hidden domain never blocks the button.
        if (mShowDomain) {
            mWorkspaceExtDomainLabel.setVisibility(View.VISIBLE);
            mWorkspaceExtDomain.setVisibility(View.VISIBLE);
        } else {
            mWorkspaceExtDomainLabel.setVisibility(View.GONE);
            mWorkspaceExtDomain.setVisibility(View.GONE);
        }


        mWorkspaceExtName = (EditText) findViewById(R.id.etNewWorkspaceExtName);
        mWorkspaceExtName.setFilters(new InputFilter[]{new ValnoroUtils.NoEmojiFilter()});

        // Create mode: the button depends on the trimmed name, plus the domain when it is shown.
        // This watcher and the domain watcher repeat the same check, so a change in either field
        // updates the button.
        if (!isReconnectMode()) {
            mWorkspaceExtName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String name = s.toString().trim();
                    boolean isEnabled = !name.isEmpty();

                    if (mShowDomain){
                        String domain = mWorkspaceExtDomain.getText().toString().trim();
                        isEnabled = isEnabled && !domain.isEmpty();
                    }
                    mCreateExtButton.setEnabled(isEnabled);
                }
            });
        } else {
            // getting rid of extra space
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWorkspaceExtUserLabel.getLayoutParams();
            // An anchor of 0 removes the BELOW rule, so the user label moves up into the space
            // left by the hidden name, path and description fields.
            params.addRule(RelativeLayout.BELOW, 0);
            mWorkspaceExtUserLabel.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) mWorkspaceExtDomainLabel.getLayoutParams();
            // The domain label is re-anchored under the password field, so in reconnect mode the
            // domain comes after the credentials.
            params.addRule(RelativeLayout.BELOW, R.id.etNewWorkspaceExtPass);
            mWorkspaceExtDomainLabel.setLayoutParams(params);
        }
        mWorkspaceExtPath.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // In reconnect mode this defers to enableReconnectButtonIfShould. Otherwise a shown domain
        // that trims to empty disables the button even when a name is present.
        mWorkspaceExtDomain.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isReconnectMode()) {
                    enableReconnectButtonIfShould();
                    return;
                }
                String name = mWorkspaceExtName.getText().toString().trim();
                boolean isEnabled = !name.isEmpty();

                if (mShowDomain && s.toString().trim().isEmpty()){
                    isEnabled = false;
                }

                mCreateExtButton.setEnabled(isEnabled);
            }
        });

        // The user and password watchers only have an effect in reconnect mode, because
        // enableReconnectButtonIfShould returns at once otherwise.
        mWorkspaceExtUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableReconnectButtonIfShould();
            }
        });

        if (isReconnectMode()) {
            // Runs after the user watcher is attached, so filling in the stored user name triggers
            // the enable check. The password is still empty, so the button starts disabled.
            mWorkspaceExtUser.setText(mUserName);
        }

        mWorkspaceExtPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                enableReconnectButtonIfShould();
            }
        });

        mWorskspaceExtDescription = (EditText) findViewById(R.id.etNewWorkspaceExtDesc);
        mWorskspaceExtDescription.setFilters(new InputFilter[]{new ValnoroUtils.NoEmojiFilter()});

        // Reconnect mode only asks for credentials: name, path and description are hidden, focus
        // goes to the password, and the button is relabelled.
        if (isReconnectMode()) {
            findViewById(R.id.tvNewWorkspaceExtNameLabel).setVisibility(View.GONE);
            findViewById(R.id.etNewWorkspaceExtName).setVisibility(View.GONE);
            findViewById(R.id.tvNewWorkspaceExtPathLabel).setVisibility(View.GONE);
            findViewById(R.id.etNewWorkspaceExtPath).setVisibility(View.GONE);
            findViewById(R.id.tvNewWorkspaceExtDescLabel).setVisibility(View.GONE);
            findViewById(R.id.etNewWorkspaceExtDesc).setVisibility(View.GONE);
            mWorkspaceExtPass.requestFocus();
            mCreateExtButton.setText(R.string.transient_workspace_reconnect_button_txt);
        }

        mCancelExtButton = (Button) findViewById(R.id.btnCancelExt);
        mCancelExtButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // In create mode the name and domain checks are repeated at click time, so the request is
        // never sent with an empty name or with an empty shown domain. Only the name is trimmed
        // before sending. Path, description, user and password go as typed, and the domain is null
        // when it is hidden.
        mCreateExtButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isReconnectMode()) {
                    handleReconnectTask();
                    return;
                }

                String name = mWorkspaceExtName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (mShowDomain && TextUtils.isEmpty(mWorkspaceExtDomain.getText().toString().trim())) {
                    return;
                }
                ValnoroUtils.hideSoftKeyboard(NewWorkspaceExtActivity.this);
                Account account = getValnoRoAPIClient().getAccount();
                mTask = new NewWorkspaceExtTask(NewWorkspaceExtActivity.this, account,
                        mWorkspaceExtPath.getText().toString(), mShowDomain ? mWorkspaceExtDomain.getText().toString() : null, mWorskspaceExtDescription.getText().toString(),
                        name, mWorkspaceExtUser.getText().toString(), mWorkspaceExtPass.getText().toString(), mCancelExtButton, mCreateExtButton, mUuid);

                // On API 11 and above the task runs on the shared thread pool instead of the
                // serial default executor. The returned task is the same instance, stored so
                // onPause and cleanUp can cancel it.
                if (Build.VERSION.SDK_INT >= 11) {
                    mTask = (NewWorkspaceExtTask) mTask.executeOnExecutor(
                            android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mTask.execute();
                }
            }
        });
    }

    /**
     * Mode depends only on the workspace name extra. The GUID and user name extras are not
     * checked.
     */
    private boolean isReconnectMode() {
        return !TextUtils.isEmpty(mWorkspaceName);
    }

    /**
     * The exchanges policy comes from the user details' abilities, when both exist, and is later
     * handed to the email autocomplete adapter. A missing extras bundle leaves every field null,
     * which means create mode.
     */
    private void initBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("USER_DETAILS")) {
                mUserDetails = (UserDataJson) extras.getSerializable("USER_DETAILS");

                if (mUserDetails != null && mUserDetails.getAbilities() != null) {
                    mExchangesPolicy = mUserDetails.getAbilities().getExchangesPolicy();
                }
            }

            mWorkspaceName = extras.getString(WORKSPACE_NAME);
            mWorkspaceGuid = extras.getString(WORKSPACE_GUID);
            mUserName = extras.getString(USER_NAME);
        }
    }

    /**
     * The static fields are written before the activity is created, so they are already set when
     * initViews and the click handler read them.
     */
    public static void startNewWorkspaceExtComposer(AppCompatActivity activity, UserDataJson userDetails,
                                                    String uuid, boolean showDomain) {
        mUuid = uuid;
        mShowDomain = showDomain;
        Intent i = new Intent(activity, NewWorkspaceExtActivity.class);
        i.putExtra("USER_DETAILS", userDetails);
        activity.startActivityForResult(i, CREATE_NEW_WORKSPACE_RESULT);
    }

    /**
     * Packs the workspace name, GUID and user name into the intent. A non-empty name is what makes
     * the new screen open in reconnect mode.
     */
    public static void startReconnectWorkspaceExt(AppCompatActivity activity, UserDataJson userDetails,
                                                  String uuid, String workspaceName, String workspaceGuid,
                                                  String userName, boolean showDomain) {
        mShowDomain = showDomain;
        mUuid = uuid;
        Intent i = new Intent(activity, NewWorkspaceExtActivity.class);
        i.putExtra("USER_DETAILS", userDetails);
        i.putExtra(WORKSPACE_NAME, workspaceName);
        i.putExtra(WORKSPACE_GUID, workspaceGuid);
        i.putExtra(USER_NAME, userName);
        activity.startActivityForResult(i, RECONNECT_WORKSPACE_RESULT);
    }

    /**
     * Uses the same executor choice as the create path. The task reads the field values itself in
     * onPreExecute.
     */
    private void handleReconnectTask() {
        mReconnectWorkspaceExtTask = new ReconnectWorkspaceExtTask();
        if (Build.VERSION.SDK_INT >= 11) {
            mReconnectWorkspaceExtTask = (ReconnectWorkspaceExtTask) mReconnectWorkspaceExtTask.executeOnExecutor(
                    android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mReconnectWorkspaceExtTask.execute();
        }
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Checks only the untrimmed length of the name, so a single space counts as filled out. The
     * showMessage flag is not used.
     */
    @Override
    protected boolean dataFilledOut(boolean showMessage) {
        return mWorkspaceExtName != null && mWorkspaceExtName.getEditableText().length() > 0;
    }

    /**
     * Returning false means the options menu is not shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Supplies the contact cursor loader only in create mode. Reconnect mode returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (!isReconnectMode()) {
            return AutoCompleteEmailAdapter.createNameEmailCursorLoader(this);
        }
        return null;
    }

    /**
     * Builds the adapter, chip watcher and tokenizer from the loaded contacts and wires them
     * together through ShareWorkspaceActivity.initAutoCompletes. A failure is logged and leaves
     * autocomplete unset.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!isReconnectMode()) {
            List<ContactDetail> data = AutoCompleteEmailAdapter.extractContactEmailList(cursor);
            try {
                mAutoAdapter = new AutoCompleteEmailAdapter(this, 0, data, mAutoView, mAutoProgress, mExchangesPolicy);
                mChipWatcher = new EmailChipTextWatcher(mAutoView, null);
                mTokenizer = new SimpleSpanTokenizer(mAutoView, mChipWatcher);
                ShareWorkspaceActivity.initAutoCompletes(mAutoView, mAutoAdapter, mChipWatcher, mTokenizer);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The title follows the same mode check as the rest of the screen.
     */
    @Override
    protected void setTitleText() {
        Resources r = getResources();
        if (isReconnectMode()) {
            setTitle(r.getString(R.string.reauthenticate));
        } else {
            setTitle(r.getString(R.string.new_workspace_title));
        }
    }

    /**
     * Releases the chip bitmap cache and the adapter, and cancels the create task only while its
     * status is RUNNING.
     */
    @Override
    protected void cleanUp() {

        if (mChipWatcher != null) {
            mChipWatcher.clearBmpCache();
        }
        if (mAutoAdapter != null) {
            mAutoAdapter.recycle();
        }
        if (mTask != null && mTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            mTask.cancel(true);
        }
    }

    /**
     * Leaving the screen cancels a create task that is not already cancelled and drops the
     * reference, so a later cleanUp skips it. The reconnect task is not touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            mTask = null;
        }
    }


    /**
     * Progress task for reconnect mode. It gets its buttons, messages and content view from the
     * enclosing activity.
     */
    class ReconnectWorkspaceExtTask extends BaseProgressTask {

        private SaveTransientWorkspaceCredentialsJson saveTransientWorkspaceCredentialsJson;
        private GetFolderInfoJson folderInfoJson = new GetFolderInfoJson();

        /**
         * Field values are read here, on the UI thread, so doInBackground never touches views. The
         * domain is set only when it is shown. The folder path is the workspace name with a
         * leading slash, for example "Sales" becomes "/Sales".
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            saveTransientWorkspaceCredentialsJson = new SaveTransientWorkspaceCredentialsJson();
            saveTransientWorkspaceCredentialsJson.setPassword(mWorkspaceExtPass.getText().toString());
            saveTransientWorkspaceCredentialsJson.setUserName(mWorkspaceExtUser.getText().toString());
            saveTransientWorkspaceCredentialsJson.setWorkspaceGuid(mWorkspaceGuid);
            if (mShowDomain) {
                saveTransientWorkspaceCredentialsJson.setDomain(mWorkspaceExtDomain.getText().toString());
            }

            folderInfoJson.setRoomGuid(mWorkspaceGuid);
            folderInfoJson.setPath("/" + mWorkspaceName);
        }

        @Override
        protected ResultCode doInBackground(String... params) {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            try {
                valnoRoApiManager.getWebOnlyApiClient().saveTransientWorkspaceCredentials(saveTransientWorkspaceCredentialsJson);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                if (e.getErrorType().equals("LOGOUT_FAILED")) {
                    return ResultCode.TRANSIENT__USER_DONT_HAVE_PERMISSIONS;
                } else if (e.getErrorCode() == 10601) {
                    return ResultCode.TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED;
                }
                return ResultCode.UNKNOWN;
            }
            // The workspace as the server now tells it (its status) is loaded into the synced cache, as a new one is;
            // a failure here is only logged.
            try {
                valnoRoApiManager.getSyncedCacheApiClient().getWorkspaceInfo(mWorkspaceGuid);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return ResultCode.SUCCESS;
        }

        /**
         * The base task receives the cancel and reconnect buttons through these two getters.
         */
        @Override
        protected Button getNegetiveButton() {
            return mCancelExtButton;
        }

        @Override
        protected Button getPositiveButton() {
            return mCreateExtButton;
        }

        /**
         * Returns -1 only for SUCCESS, which onPostExecute treats as "no error". The two
         * transient-workspace codes get specific strings, and every other code falls back to a
         * communication error.
         */
        @Override
        protected int getErrorMessage(ResultCode rc) {
            if (rc == ResultCode.SUCCESS) return -1;

            switch (rc) {
                case TRANSIENT__USER_DONT_HAVE_PERMISSIONS:
                    return R.string.transient_workspace_permissions_denied;
                case TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED:
                    return R.string.invalid_login_credentials;
            }
            return R.string.communication_error;
        }

        /**
         * On failure the base class handles the error and the result is set to RESULT_CANCELED
         * while the screen stays open, so the user can retry. On success the result is set to
         * RESULT_OK before finishing, so the caller receives it with RECONNECT_WORKSPACE_RESULT.
         */
        @Override
        protected void onPostExecute(ResultCode resultCode) {
            if (getErrorMessage(resultCode) != -1) {
                super.onPostExecute(resultCode);
                NewWorkspaceExtActivity.this.setResult(Activity.RESULT_CANCELED);
                return;
            }
            NewWorkspaceExtActivity.this.setResult(Activity.RESULT_OK);
            Toast.makeText(NewWorkspaceExtActivity.this, getSuccessMessage(), Toast.LENGTH_LONG).show();
            closeUIComponent();
        }

        /**
         * Closing the task's UI means finishing the whole activity.
         */
        @Override
        protected void closeUIComponent() {
            NewWorkspaceExtActivity.this.finish();
        }

        @Override
        protected View getContentView() {
            return (NewWorkspaceExtActivity.this != null) ? NewWorkspaceExtActivity.this.findViewById(R.id.newWorkspaceExtContent) : null;
        }

        @Override
        protected LayoutInflater getLayoutInflater() {
            return NewWorkspaceExtActivity.this.getLayoutInflater();
        }

        /**
         * Puts back a cancel handler that simply finishes the activity.
         */
        @Override
        protected void resetNegativeOnClickListenet() {
            mCancelExtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewWorkspaceExtActivity.this.finish();
                }
            });
        }

        /**
         * String resource ids used by the base task for its progress text and, on success, by the
         * toast shown in onPostExecute.
         */
        @Override
        protected int getLoadingMessage() {
            return R.string.transient_workspace_reconnecting;
        }

        @Override
        protected int getSuccessMessage() {
            return R.string.transient_workspace_success_reconnect_message;
        }
    }

    private class InvalidEmailException extends Exception {

        private static final long serialVersionUID = -4466679543829896228L;

    }

}
