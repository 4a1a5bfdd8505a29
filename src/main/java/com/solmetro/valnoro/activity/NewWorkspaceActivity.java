/*
 * Runs the screen for creating a workspace. It collects a name, a description capped by a length
 * filter, optional read-confirmation and force-PIN switches, and email chips typed into an
 * auto-complete field backed by a contacts cursor loader. `init` reads the `USER_DETAILS` extra
 * before building views. The loader callback then creates the adapter, chip watcher and tokenizer
 * that Create and the help button use. Create gathers addresses through `getAddressesSingleList`
 * and starts `NewWorkspaceTask`, while `mActivityEnding`, `onPause` and `cleanUp` tie the task to
 * the activity lifecycle.
 */
package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.async.NewWorkspaceTask;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.solmetro.valnoro.autocomplete.adapter.ContactDetail;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserDialog;
import com.solmetro.valnoro.autocomplete.adapter.SimpleSpanTokenizer;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.good.EditText;
import com.valnoro.good.GDUtils;

import java.util.ArrayList;
import java.util.List;

public class NewWorkspaceActivity extends ComposerActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Request code passed to `startActivityForResult` in `startNewWorkspaceComposer`, so the
     * calling activity can recognise this screen's result.
     */
    public final static int CREATE_NEW_WORKSPACE_RESULT = 102;
    /**
     * Applied through `InputFilter.LengthFilter` on the description, so typing or pasting past 200
     * characters is cut off at input time rather than checked on submit.
     */
    public final static int CREATE_NEW_WORKSPACE_MAX_DESCRIPTION_CHAR_LENGTH = 200;

    private UserDataJson mUserDetails;
    private EditText mWorkspaceName;
    private EditText mWorskspaceDescription;
	private Button mCancelButton;
	private Button mCreateButton;
	private NewWorkspaceTask mTask;
	/**
	 * Set when Create passes its checks so that `onPostResume` finishes the screen. It is reset to
	 * false if the recipient text is invalid, which keeps the form open.
	 */
	private boolean mActivityEnding = false;
    private SwitchCompat mReadAckRequired;
    private SwitchCompat mForcePin;

    private AutoCompleteEmailAdapter mAutoAdapter;
    private EmailChipTextWatcher mChipWatcher;
    private SimpleSpanTokenizer mTokenizer;

    private MultiAutoCompleteTextView mAutoView;
    private ProgressBar mAutoProgress;
    private ImageButton mHelpAddUserButton;
    /**
     * Taken from the user's abilities in `initBundle`. It stays null when the extra or the
     * abilities are missing, and is handed to the auto-complete adapter as is.
     */
    private OrganizationExchangePolicyJson mExchangesPolicy;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Order matters here. `initBundle` must fill `mUserDetails` before `initViews` reads it, and
     * `initViews` and `initAutoCompelte` must assign `mHelpAddUserButton` and `mAutoView` before
     * `initLoader`, because `onCreateLoader` touches both.
     */
    protected void init() {
        setContentView(R.layout.new_workspace_activity);
        initBundle();
        initViews();

        initAutoCompelte();

        // If starting the loader throws, the error is only logged and the form stays usable
        // without contact suggestions.
        try {
            //Recipient auto-complete
            getSupportLoaderManager().initLoader(0, null, this);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

    }

    private void initViews() {
        mWorkspaceName = (EditText) findViewById(R.id.etNewWorkspaceName);
        mWorkspaceName.setFilters(new InputFilter[] { new ValnoroUtils.NoEmojiFilter()});
        
        mWorkspaceName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Create is enabled only when the trimmed name is non-empty, so a name of "   "
				// leaves it disabled.
				mCreateButton.setEnabled( !s.toString().trim().isEmpty() );
			}
		});
        
        mWorskspaceDescription = (EditText)findViewById(R.id.etNewWorkspaceDesc);
        mWorskspaceDescription.setFilters(new InputFilter[]
                                {
                                    new ValnoroUtils.NoEmojiFilter(),
                                    new InputFilter.LengthFilter(
                                            CREATE_NEW_WORKSPACE_MAX_DESCRIPTION_CHAR_LENGTH)
                                });

        mReadAckRequired = (SwitchCompat) findViewById(R.id.read_ack_required_workspace);
        // The switch and its note are hidden unless the server value exists and read confirmation
        // is enabled both for the user and in the workspace policy. When shown, the switch starts
        // checked if that policy sets read confirmation on by default.
        if(ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) == null ||
                mUserDetails.getAbilities() == null || !mUserDetails.getAbilities().isEnableReadConfirmation() || !mUserDetails.getAbilities().getWorkspacesPolicy().isEnableReadConfirmation())
        {
            mReadAckRequired.setVisibility(View.GONE);
            findViewById(R.id.workspaces_read_confirmation_note).setVisibility(View.GONE);
        }
        else if(mUserDetails.getAbilities().getWorkspacesPolicy().isReadConfirmByDefault()){
            mReadAckRequired.setChecked(true);
        }

        mForcePin = (SwitchCompat) findViewById(R.id.force_pin);
        // Shown only when the server value exists and the organization's force-PIN flag is
        // non-null and true. The null checks come before unboxing the Boolean; otherwise
        // visibility is left as the layout sets it.
        if((ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_FORCE_PIN) != null) &&
                mUserDetails.getOrganizationPolicyJson() != null && mUserDetails.getOrganizationPolicyJson().getForcePinWorkspaces() != null && mUserDetails.getOrganizationPolicyJson().getForcePinWorkspaces()){
            mForcePin.setVisibility(View.VISIBLE);
            findViewById(R.id.force_pin_confirmation_note).setVisibility(View.VISIBLE);

        }

        mCancelButton = (Button)findViewById(R.id.btnCancel);
		mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mCreateButton = (Button)findViewById(R.id.btnCreate);
		mCreateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is re-checked after trimming as a guard, so a whitespace-only name
				// returns before any state changes.
				final String name = mWorkspaceName.getText().toString().trim(); //remove surrounding white space
				if (TextUtils.isEmpty(name)){
					return;
				}

                // Raised before the task starts, so a later resume of this activity finishes it
                // instead of showing the stale form.
                mActivityEnding = true;

                final NewWorkspaceActivity self = NewWorkspaceActivity.this;
                ValnoroUtils.hideSoftKeyboard(self);
                List<String> recipientList;
                try {
                    // With `checkValidity` true, uncommitted trailing text is accepted only if it
                    // is a valid email. Otherwise the catch clears `mActivityEnding` and shows an
                    // alert without starting the task. If contacts have not loaded yet, the
                    // tokenizer is null and this returns null.
                    recipientList = getAddressesSingleList(mTokenizer, mAutoView, true);
                } catch (InvalidEmailException e) {
                    mActivityEnding = false;
                    postAlertMessage(R.string.setEmailErrorMessage);
                    return;
                }

                mTask = new NewWorkspaceTask(NewWorkspaceActivity.this,
                        self.getValnoRoAPIClient().getAccount(),
                        recipientList,
                        mWorskspaceDescription.getText().toString(),
                        name,
                        mUserDetails.getEmail(),
                        mCancelButton,
                        mCreateButton,
                        mReadAckRequired.isChecked(),
                        mForcePin.isChecked());

				// On API 11 and above the task runs on the shared thread pool rather than the
				// serial default executor. `executeOnExecutor` returns the same task instance, so
				// the cast keeps `mTask` pointing at it.
				if (Build.VERSION.SDK_INT >= 11){
					mTask = (NewWorkspaceTask) mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					mTask.execute();
				}

			}
			
		});

        mHelpAddUserButton = (ImageButton) findViewById(R.id.imgbtnHelpAddUser);
        mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The button works as a toggle: a click while selected only deselects it, and a
                // click while unselected shows the popup.
                if(mHelpAddUserButton.isSelected()){
                    mHelpAddUserButton.setSelected(false);
                }else{
                    hideKeyboard(mAutoView.getWindowToken(), v.getContext());

                    mHelpAddUserButton.setSelected(true);
                    // The popup is built on first use and then reused. Its dismiss listener is
                    // replaced further down before every show.
                    if(mListPopup == null){
                        mListPopup = new HelpAddUserDialog(v.getContext(),
                                R.layout.composer_help_add_user_dialog);
                        mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {

                                mListPopup.setFocusable(false);
                                mListPopup.setOutsideTouchable(true);
                                mHelpAddUserButton.performClick();
                            }
                        });
                    }

                    mListPopup.setFocusable(true);
                    mListPopup.setOutsideTouchable(false);

                    // Filtering is turned off so the popup can list every adapter item. If there
                    // are none, a hint toast appears, filtering and the selection are restored,
                    // and the method returns without showing anything.
                    if(mAutoAdapter != null){
                        mAutoAdapter.disableFiltering(true);
                        HelpAddUserAdapter adapter = new HelpAddUserAdapter(v.getContext(), R.layout.composer_auto_complete_help_add_user_list_item,
                                mAutoAdapter.getItems().toArray(), mChipWatcher, mAutoView, true, mTokenizer);
                        mListPopup.setAdapter(adapter);
                        if(adapter.getCount() == 0){
                            Toast.makeText(NewWorkspaceActivity.this, getString(R.string.composer_recipient_no_dl_hint), Toast.LENGTH_LONG).show();
                            mAutoAdapter.disableFiltering(false);
                            mHelpAddUserButton.setSelected(false);
                            return;
                        }
                    }

                    // When list data has already loaded, the popup is told straight away instead
                    // of waiting.
                    if(mListDataLoaded){
                        mListPopup.dataLoaded(null, null, null);
                    }

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    mListPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // This listener overrides the one set when the popup was created. Dismissing
                    // re-enables filtering and clears the button's selected state.
                    mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            if(mAutoAdapter != null)
                                mAutoAdapter.disableFiltering(false);
                            mHelpAddUserButton.setSelected(false);

                        }
                    });
                    // The offset of 5 density-independent units is converted to pixels, so a
                    // density of 2.0 gives 10 px.
                    ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mAutoView, (int) (5 * metrics.density));

                }

            }
        });
	}

    private void initBundle() {
        Bundle extras = getIntent().getExtras();
        // The key matches the one used in `startNewWorkspaceComposer`. Without it, `mUserDetails`
        // stays null.
        if (extras != null && extras.containsKey("USER_DETAILS")){
            mUserDetails = (UserDataJson)extras.getSerializable("USER_DETAILS");

            if(mUserDetails != null && mUserDetails.getAbilities() != null)
                mExchangesPolicy = mUserDetails.getAbilities().getExchangesPolicy();
        }
    }

    private void initAutoCompelte(){
        mAutoView = (MultiAutoCompleteTextView)findViewById(R.id.acNewWorkspaceAddAdmin);
        if(GDUtils.isGoodBlockAndroidDictation(this)){
            mAutoView.setImeOptions(0x01000000);
            mAutoView.setPrivateImeOptions("nm");
        }
        mAutoProgress = (ProgressBar)findViewById(R.id.pbAutoCompleteLoading);
        // A threshold of 1 makes suggestions appear after the first typed character.
        mAutoView.setThreshold(1);

    }

    /**
     * Thrown by `getAddressesSingleList` when trailing text is not an acceptable email; the Create
     * handler catches it.
     */
    private class InvalidEmailException extends Exception {
        private static final long serialVersionUID = -4466679543829896228L;
    }

    public static void startNewWorkspaceComposer(AppCompatActivity activity, UserDataJson userDataJson) {
        Intent createNewWrkspaceIntent =  new Intent(activity, NewWorkspaceActivity.class);
        createNewWrkspaceIntent.putExtra("USER_DETAILS", userDataJson);
        activity.startActivityForResult(createNewWrkspaceIntent, CREATE_NEW_WORKSPACE_RESULT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs after the screen returns to the foreground. Once Create has been pressed, this closes
     * the screen rather than showing the form again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if(mActivityEnding){
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // When the helper yields no loader, the help button is hidden and the field's drawables
        // are cleared. Null is then returned to the `LoaderManager`.
        CursorLoader cursorLoader = AutoCompleteEmailAdapter.createNameEmailCursorLoader(this);
        if(cursorLoader == null){
            mHelpAddUserButton.setVisibility(View.GONE);
            mAutoView.setCompoundDrawables(null, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter, chip watcher and tokenizer exist only after this runs. Until then, Create
        // sends a null recipient list and the help button skips its adapter step.
        List<ContactDetail> contacts = AutoCompleteEmailAdapter.extractContactEmailList(data);
        try {
            mAutoAdapter = new AutoCompleteEmailAdapter(this, 0, contacts, mAutoView, mAutoProgress, mExchangesPolicy);
            mChipWatcher = new EmailChipTextWatcher(mAutoView, null);
            mTokenizer = new SimpleSpanTokenizer(mAutoView, mChipWatcher);
            // The wiring of the field is shared with `ShareWorkspaceActivity` through its static
            // helper. Any failure is only logged, leaving the field without chips.
            ShareWorkspaceActivity.initAutoCompletes(mAutoView, mAutoAdapter, mChipWatcher, mTokenizer);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    protected void setTitleText() {
        setTitle(getResources().getString(R.string.new_workspace_title));
    }

    @Override
    protected boolean dataFilledOut(boolean clicked) {
        // This checks the raw length, so a whitespace-only name counts as filled here, unlike the
        // trimmed check on the Create button.
        return mWorkspaceName != null && mWorkspaceName.getEditableText().length() > 0;
    }

    @Override
    protected void cleanUp() {
        if(mChipWatcher != null){
            mChipWatcher.clearBmpCache();
        }

        if(mAutoAdapter != null){
            mAutoAdapter.recycle();
        }

        // Only a task in the RUNNING state is cancelled, and `cancel(true)` allows its worker
        // thread to be interrupted.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any task not yet cancelled is stopped on pause, and the reference is dropped so
        // `cleanUp` and later pauses ignore it.
        if(mTask != null &&
                !mTask.isCancelled()){
            mTask.cancel(true);
            mTask = null;
        }
    }

    public List<String> getAddressesSingleList(SimpleSpanTokenizer tokenizer, MultiAutoCompleteTextView autoCompleteTextView, boolean checkValidity) throws InvalidEmailException {
        if(tokenizer == null || autoCompleteTextView == null ) return null;

        String lastElement = null;

        if(tokenizer.hasTextAtEnd()) {
            if(checkValidity) {
                lastElement = tokenizer.getTrailingText();
                if(!EmailChipTextWatcher.isValidEmail(lastElement))
                    throw new InvalidEmailException();
            } else {
                throw new InvalidEmailException();
            }
        }

        // `getSpans` over the whole text collects every committed chip as a `ClickSpan` carrying
        // its email.
        BaseChipTextWatcher.ClickSpan[] tokens = autoCompleteTextView.getText().getSpans(0, autoCompleteTextView.getText().length(), BaseChipTextWatcher.ClickSpan.class);

        List<String> displayNames = new ArrayList<String>();
        if(lastElement != null) {
            displayNames.add(lastElement);
        }
        List<String> addresses = new ArrayList<String>();
        for (BaseChipTextWatcher.ClickSpan token : tokens) {
            addresses.add(token.getEmail());
        }
        if(lastElement != null) {
            addresses.add(lastElement);
        }
        return addresses;
    }
}
