/*
 * Composes a message about a workspace, folder or document named in the intent extras, and sends
 * it through SendMessageTask either to one fixed recipient or to recipients picked as chips in an
 * autocomplete field. onCreate runs init, which reads the extras and the workspace info first; if
 * that lookup fails, the activity finishes and no views are wired. Send is enabled only while the
 * subject and body are non-blank and, when there is no fixed recipient, getAddresses yields at
 * least one address; this check reruns on every text change and chip event. getAddresses splits
 * chips and any trailing email into user, group and AD group lists, which are used both for the
 * Send check and for the task. A help button opens a popup over the adapter's items, and
 * adapterDataLoaded keeps that popup in step with loading, even if loading finishes before the
 * popup exists.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.async.SendMessageTask;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteGroupAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserDialog;
import com.solmetro.valnoro.autocomplete.adapter.SimpleSpanTokenizer;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.autocomplete.textwatchers.GroupChipTextWatcher;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Passed as the context to the group adapter; adapterDataLoaded is the IDataLoaded callback, which
 * records that data is loaded and forwards it to the popup if one exists.
 */
public class SendMessageActivity extends AbstractBaseRoboSherlockFragmentActivity implements AutoCompleteBaseAdapter.IDataLoaded {
    private ImageButton mHelpAddUserButton;
    protected HelpAddUserDialog mListPopup;
    protected boolean mListDataLoaded = false; //Handle cases where the adapter finished loading data
    //before the mListPopup object was created
    private SimpleSpanTokenizer mSimpleTokenizer;
    private MultiAutoCompleteTextView mToAutoComplete;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    /**
     * Non-null means a single fixed recipient from the extras: the To and help rows are hidden,
     * and the address check in SetSendButtonStateIfNeeded is skipped.
     */
    private String mRecipient;
    /**
     * Chooses which set gets mRecipientAddress on Send: "USER", "ACTIVE_DIRECTORY_GROUP", "GROUP",
     * and any other value counts as a user.
     */
    private String mRecipientType;
    private String mRecipientAddress;
    private WorkspaceInfoJson mWorkspaceInfo;
    private LinearLayout mIconPH;
    private FolderOrDocument mFod;
    private String mWorkspace;
    private Account mAccount;
    protected AlertDialog mAlertDialog;
    private EditText mSubject;
    private EditText mBody;
    private Button mBtnSend;
    private TextView mElementName;
    private ImageView mElementIcon;

    private ButtonEnabler mShareButtonEnabler;
    private BaseChipTextWatcher mChipWatcher;


    /**
     * Receives chip events from the chip watcher. Add and remove rerun the full Send check, while
     * corruption disables Send until the next check turns it back on.
     */
    public class ButtonEnabler implements IButtonEnabler {
        @Override
        public void chipAdded() {
            SetSendButtonStateIfNeeded();
        }

        @Override
        public void chipRemoved() {
            SetSendButtonStateIfNeeded();
        }

        @Override
        public void chipsCorrupted() {
            mBtnSend.setEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Order matters: getExtras must run first because it may finish the activity, and
     * setTitleAndIcon reads mWorkspaceInfo when there is no element.
     */
    private void init() {
        setContentView(R.layout.send_message_activity);
        setTitle(R.string.permission_message);
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        getExtras();
        // Returning here skips all view setup, so no listener is attached to an activity that is
        // already closing.
        if (isFinishing()) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBtnSend = (Button) findViewById(R.id.btnSend);
        mSubject = (EditText) findViewById(R.id.etSubject);
        mBody = (EditText) findViewById(R.id.etBody);
        mElementName = (TextView) findViewById(R.id.tvFileName);
        mElementIcon = (ImageView) findViewById(R.id.ivFileIcon);
        mIconPH = (LinearLayout) findViewById(R.id.icon_ph);
        // Must come before the listener at 131, since it is what assigns mToAutoComplete.
        initAutoComplete();
        mSubject.addTextChangedListener(mSimpleTextWatcher);
        mBody.addTextChangedListener(mSimpleTextWatcher);
        mToAutoComplete.addTextChangedListener(mSimpleTextWatcher);
        // One dialog is reused for every alert; the OK button has a null listener, so pressing it
        // just dismisses.
        mAlertDialog = (new AlertDialog.Builder(this)).setNeutralButton(android.R.string.ok, null).create();
        setTitleAndIcon();
        // With a fixed recipient, both the To field row and the help add-user row are hidden.
        if (mRecipient != null) {
            View rltoAutocomplete = findViewById(R.id.rlToAutoCompelete);
            rltoAutocomplete.setVisibility(View.GONE);
            View rlAddUser = findViewById(R.id.rlAddUser);
            rlAddUser.setVisibility(View.GONE);
        }
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null set means no recipients of that kind. A fixed recipient fills exactly one
                // set; e.g. type "GROUP" gives groups = {address}, and an unknown type falls to
                // users.
                Set<String> users = null;
                Set<String> groups = null;
                Set<String> adgroups = null;
                if (mRecipient != null) {
                    if (mRecipientType.equals("USER")) {
                        users = new HashSet<String>();
                        users.add(mRecipientAddress);
                    } else if (mRecipientType.equals("ACTIVE_DIRECTORY_GROUP")) {
                        adgroups = new HashSet<String>();
                        adgroups.add(mRecipientAddress);
                    } else if (mRecipientType.equals("GROUP")) {
                        groups = new HashSet<String>();
                        groups.add(mRecipientAddress);
                    } else {
                        users = new HashSet<String>();
                        users.add(mRecipientAddress);
                    }
                } else {
                    // The lists come in the order users, groups, AD groups. A null result, from an
                    // invalid trailing text, leaves all three sets null.
                    List<List<String>> listAddresses = getAddresses(mSimpleTokenizer, mToAutoComplete);
                    if (listAddresses != null && listAddresses.get(0).size() > 0) {
                        users = new HashSet<String>();
                        users.addAll(listAddresses.get(0));
                    }
                    if (listAddresses != null && listAddresses.get(1).size() > 0) {
                        groups = new HashSet<String>();
                        groups.addAll(listAddresses.get(1));
                    }
                    if (listAddresses != null && listAddresses.get(2).size() > 0) {
                        adgroups = new HashSet<String>();
                        adgroups.addAll(listAddresses.get(2));
                    }
                }
                // Subject and body are sent untrimmed, even though the enable check trims them.
                SendMessageTask task = new SendMessageTask(mAccount, SendMessageActivity.this, mWorkspace, mFod, groups, users, adgroups, mSubject.getText().toString(), mBody.getText().toString());
                task.execute();

            }
        });
    }

    /**
     * Reads workspace, element, and fixed-recipient extras, then loads the workspace info that
     * setTitleAndIcon needs when no element is given.
     */
    private void getExtras() {
        mWorkspace = getIntent().getExtras().getString("workspace");
        mFod = (FolderOrDocument) this.getIntent().getExtras().get("document_details");
        mRecipient = getIntent().getExtras().getString("permission_entity");
        mRecipientType = getIntent().getExtras().getString("enterprise_type");
        mRecipientAddress = getIntent().getExtras().getString("permission_entity_address");
        try {
            // On failure the activity is finished with a message, and init stops there.
            mWorkspaceInfo = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount).getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            Toast.makeText(this, getText(R.string.unknown_data_population_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Fills the header with the workspace, the folder or the document, and, with a fixed
     * recipient, a second row showing that recipient.
     */
    private void setTitleAndIcon() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlFileNameIcon);
        mElementIcon.setVisibility(View.VISIBLE);
        mIconPH.setVisibility(View.VISIBLE);
        rl.setVisibility(View.VISIBLE);
        rl.setBackground(null);
        // No element means the message is about the workspace itself: its name is shown, and its
        // icon goes into the placeholder instead of mElementIcon.
        if (mFod == null) {
            mElementIcon.setVisibility(View.GONE);
            mElementName.setText(mWorkspaceInfo.getName());
            ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(), mIconPH, mAccount, this);

        } else {
            mElementName.setText(mFod.getName());
            if (mFod.isFolder()) {
                mElementIcon.setVisibility(View.GONE);
                // isMirror is true only when the inherit flag is explicitly false; a null flag
                // counts as inherited. E.g. getIsPermsInherited() == false gives isMirror true.
                boolean isMirror = false;
                if (mFod.getIsPermsInherited() != null) {
                    isMirror = !mFod.getIsPermsInherited();
                }
                // The cast requires every folder element to be a WDFolder instance, or it throws
                // ClassCastException.
                ValnoroUtils.SetFolderIconResource(this, mIconPH, isMirror, "ADMINS", ((WDFolder) mFod).getFolderCapabilities(), false, false);
            } else {

                // Documents get a small icon chosen from their filename and content type.
                mElementIcon.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(this,
                                mFod.getFilename(),
                                mFod.getContentType(),
                                ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL
                        )
                );

            }
        }
        if (mRecipient != null) {
            RelativeLayout rlRecipient = (RelativeLayout) findViewById(R.id.rlRecipientNameIcon);
            rlRecipient.setVisibility(View.VISIBLE);
            TextView tvRecipientName = (TextView) findViewById(R.id.tvRecipientName);
            tvRecipientName.setText(mRecipient);
            ImageView ivRecipient = (ImageView) findViewById(R.id.ivRecipientIcon);
            // The icon comes from the recipient's type string, such as "USER" or "GROUP".
            ivRecipient.setImageResource(ValnoroUtils.getIconForEntityType((mRecipientType)));
        }

    }

    private void initAutoComplete() {
        mToAutoComplete = (MultiAutoCompleteTextView) findViewById(R.id.mactvTo);
        mToAutoComplete.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
        mToAutoComplete.setMovementMethod(LinkMovementMethod.getInstance());
        ProgressBar pbLoading = (ProgressBar) findViewById(R.id.pbAutoCompleteLoading);
        mShareButtonEnabler = new ButtonEnabler();
        // The chip watcher gets the enabler, so adding, removing or corrupting chips feeds back
        // into the Send button state.
        mChipWatcher = new GroupChipTextWatcher(mToAutoComplete, mShareButtonEnabler);
        String guid = null;
        if (mFod != null) {
            guid = mFod.getGuid();
        }
        // CMIS workspace ids are converted through getWorkspaceCmisId; any other id is used as is.
        String workspaceId = ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) ? ValnoroSdkCmis.getWorkspaceCmisId(mWorkspace) : mWorkspace;
        String containingFolderId = null;
        // The containing folder is the folder's own id, or the parent id for a document; it stays
        // null with no element or a missing id.
        if (mFod != null) {
            if (mFod.isFolder() && mFod.getId() != null) {
                containingFolderId = mFod.getId().toString();
            } else if (!mFod.isFolder() && mFod.getParentFolderId() != null) {
                containingFolderId = mFod.getParentFolderId().toString();
            }
        }
        mToAutoCompleteAdapter = new AutoCompleteGroupAdapter(this, 0, workspaceId, guid, OrganizationPolicy.ShareState.SEND_MESSAGE, false, pbLoading, containingFolderId);
        mToAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked item is stored on the chip watcher as auto-selected. The appended
                // space then changes the text, which runs the chip watcher and the Send check with
                // that item recorded.
                HelpAddUserAdapter.AddUserItem item = mToAutoCompleteAdapter.getItemAt(position);
                mChipWatcher.mAutoSelected = true;
                mChipWatcher.setLastItemSelected(item);

                mToAutoComplete.getEditableText().append(" ");
            }
        });
        // The tokenizer shares the chip watcher and is installed before the adapter, so
        // completions split and chip the text the same way the watcher does.
        mSimpleTokenizer = new SimpleSpanTokenizer(mToAutoComplete, mChipWatcher);
        mToAutoComplete.setTokenizer(mSimpleTokenizer);
        mToAutoComplete.addTextChangedListener(mChipWatcher);
        mToAutoComplete.setAdapter(mToAutoCompleteAdapter);

        mHelpAddUserButton = (ImageButton) findViewById(R.id.imgbtnHelpAddUser);
        // Gaining focus while the field is empty calls setFocus.
        mToAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mToAutoComplete.getEditableText().length() == 0) {
                    setFocus();
                }
            }
        });

        mHelpAddUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles: a second press only clears the selection; otherwise the
                // keyboard is hidden and the popup is shown.
                if (mHelpAddUserButton.isSelected()) {
                    mHelpAddUserButton.setSelected(false);
                } else {
                    hideKeyboard(mToAutoComplete.getWindowToken(), view.getContext());
                    mHelpAddUserButton.setSelected(true);
                    // The popup is created once and reused on later presses.
                    if (mListPopup == null) {
                        mListPopup = new HelpAddUserDialog(view.getContext(), R.layout.composer_help_add_user_dialog);
                        mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mListPopup.setFocusable(false);
                                mListPopup.setOutsideTouchable(true);
                                mHelpAddUserButton.performClick();
                            }
                        });
                    }
                    // While it is shown, the popup is focusable and not outside-touchable, and the
                    // adapter's filtering is switched off until the dismiss listener at 322 turns
                    // it back on.
                    mListPopup.setFocusable(true);
                    mListPopup.setOutsideTouchable(false);
                    mToAutoCompleteAdapter.disableFiltering(true);
                    // The list adapter is built from an array snapshot of the adapter's current
                    // items, taken at the moment of the press.
                    HelpAddUserAdapter adapter = new HelpAddUserAdapter(view.getContext(), R.layout.composer_auto_complete_help_add_user_list_item, mToAutoCompleteAdapter.getItems().toArray(), mChipWatcher, mToAutoComplete, true, mSimpleTokenizer);
                    mListPopup.setAdapter(adapter);
                    // Covers data that finished loading before this popup existed, in which case
                    // adapterDataLoaded had nothing to forward to.
                    if(mListDataLoaded) {
                        mListPopup.dataLoaded(null, null, null);
                    }
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        mListPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        // On dismiss, filtering is restored and the button is deselected, so the
                        // next press opens the popup again.
                        mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mToAutoCompleteAdapter.disableFiltering(false);
                                mHelpAddUserButton.setSelected(false);
                            }
                        });
                        // A 5 dp offset converted to pixels and truncated: density 2.0 gives 10
                        // px, and density 1.5 gives 7.
                        int verticleLocalOffset = (int) (5 * displaymetrics.density);
                        ValnoroUtils.showListPopupAsDropDown(mHelpAddUserButton, mListPopup, mToAutoComplete, verticleLocalOffset);
                }
            }
        });
    }

    /**
     * Send requires a non-blank subject and body, plus, without a fixed recipient, at least one
     * address. E.g. subject "Hi", body "x" and one user chip enables it; a trailing "abc" makes
     * getAddresses null and disables it.
     */
    private void SetSendButtonStateIfNeeded() {
        boolean disableIt = false;
        if (mRecipient == null) {
            List<List<String>> listAddresses = getAddresses(mSimpleTokenizer, mToAutoComplete);
            if (listAddresses == null || (listAddresses.get(0).size() == 0 && listAddresses.get(1).size() == 0 && listAddresses.get(2).size() == 0)) {
                disableIt = true;
            }
        }
        // Trimming makes a whitespace-only subject or body, such as "  ", count as empty.
        if (mSubject.getText().toString().trim().isEmpty() || mBody.getText().toString().trim().isEmpty() || disableIt) {
            mBtnSend.setEnabled(false);
        } else {
            mBtnSend.setEnabled(true);
        }
    }

    /**
     * Shared by subject, body and To, so any edit to these fields reruns the Send check.
     */
    private TextWatcher mSimpleTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            SetSendButtonStateIfNeeded();
        }
    };


    /**
     * Home/up finishes the activity; any other item returns false and is left to default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return (true);
        }
        return (false);
    }

    /**
     * The parts are joined with no separators: messageid1 text, then messageReason, then
     * messageid2 text.
     */
    public void postAlertMessage(int messageid1, int messageid2, String messageReason) {
        Resources r = getResources();
        postAlertMessageString(r.getString(messageid1) + messageReason + r.getString(messageid2));
    }

    /**
     * The finish listener stays on the shared dialog, so dismissing any later alert also finishes
     * the activity.
     */
    public void postAlertMessage(int messageid, boolean finishActivity) {
        Resources r = getResources();
        if(finishActivity) {
            mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        postAlertMessageString(r.getString(messageid));
    }

    public void postAlertMessage(int messageid) {
        postAlertMessage(messageid, false);
    }

    /**
     * Replaces the message on the single shared dialog and shows it.
     */
    public void postAlertMessageString(String message) {
        mAlertDialog.setMessage(message);
        mAlertDialog.show();
    }

    @Override
    public void refreshContent() {
    }

    /**
     * The flag is set even when no popup exists yet, so a popup created later still knows the data
     * has loaded.
     */
    @Override
    public void adapterDataLoaded(int size) {
        mListDataLoaded = true;
        if(mListPopup != null) {
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(), mToAutoCompleteAdapter.getExpandableItems(), mToAutoCompleteAdapter.getGroupTitles());
        }
    }

    /**
     * Hides the soft keyboard for the window behind the token, and logs Y or N depending on
     * whether it was actually hidden.
     */
    protected void hideKeyboard(IBinder token, Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean b = imm.hideSoftInputFromWindow(token, 0);
        WDLog.getLog().debug(this.getClass(), "closed keyboard with success " + (b ? "Y" :
                "N"));
    }
    /**
     * Returns three lists in a fixed order: users, groups, AD groups. It returns null if either
     * argument is null or if the trailing text is not a valid email. The parameters shadow the
     * fields of the same names.
     */
    public List<List<String>> getAddresses(final SimpleSpanTokenizer mSimpleTokenizer, final MultiAutoCompleteTextView mToAutoComplete) {
        if (mSimpleTokenizer == null || mToAutoComplete == null) {
            return null;
        }
        List<List<String>> listAddresses = new ArrayList<List<String>>();

        String trailingText = null;
        // Uncommitted text at the end, without its blanks, must already be a valid email. It is
        // counted as a user, and an invalid tail makes the whole result null, which keeps Send
        // disabled.
        if (mSimpleTokenizer != null && mSimpleTokenizer.hasTextAtEnd()) {
            trailingText = mSimpleTokenizer.getTrailingText().trim();
            if (!EmailChipTextWatcher.isValidEmail(trailingText)) {
                return null;
            }
        }
        // Each ClickSpan over the whole text is one committed chip.
        BaseChipTextWatcher.ClickSpan[] spans = mToAutoComplete.getText().getSpans(0, mToAutoComplete.getText().length(), BaseChipTextWatcher.ClickSpan.class);

        List<String> listUserAddresses = new ArrayList<String>();
        // A valid trailing email is placed first in the user list.
        if (trailingText != null){
            listUserAddresses.add(trailingText);
        }
        List<String> listGroupAddresses = new ArrayList<String>();
        List<String> listAdGroupAddresses = new ArrayList<String>();
        for (BaseChipTextWatcher.ClickSpan span : spans) {
            // Email for to-all-groups spans, AD group name otherwise, which makes the span an AD
            // group. If the email has a "<" after its first character and a ">", the text between
            // the brackets replaces it, e.g. "Name <x>" yields "x".
            String sMail = span.isToAllGourps() ? span.getEmail() : span.getActiveDirectoryGroup();
            boolean isAdGroup = sMail != null;
            if (span.getEmail().indexOf("<") > 0 && span.getEmail().indexOf(">") > 0) {
                sMail = span.getEmail().substring(span.getEmail().indexOf("<")).replace("<", "")
                        .replace(">", "");
            }
            // Exchange distribution lists and plain groups go to the group list under their raw
            // email. Every other span is an AD group as above, else a user, under sMail if set.
            if ((span.isExchange() && span.isDistrubutionList()) || (span.isGroup() && !span.isToAllGourps())) {
                listGroupAddresses.add(span.getEmail());
            } else {
                if(isAdGroup){
                    listAdGroupAddresses.add(sMail);
                }
                else {
                    listUserAddresses.add(sMail != null ? sMail : span.getEmail());
                }
            }
        }
        // Callers read the result by index 0, 1 and 2, so this order must not change.
        listAddresses.add(listUserAddresses);
        listAddresses.add(listGroupAddresses);
        listAddresses.add(listAdGroupAddresses);

        return listAddresses;

    }

    /**
     * onPreExecute runs on the main thread and focuses the field with a visible cursor. The
     * background step then sends a SPACE key and a DEL key, 20 ms apart, off the main thread, as
     * Instrumentation's synchronous key sending requires. Any exception there is ignored.
     */
    public void setFocus() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                mToAutoComplete.setFocusable(true);
                mToAutoComplete.requestFocus();
                mToAutoComplete.setCursorVisible(true);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    Instrumentation in = new Instrumentation();
                    in.sendKeyDownUpSync(KeyEvent.KEYCODE_SPACE);
                    Thread.sleep(20);
                    in.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
                    Thread.sleep(20);
                } catch (Exception e) {}
                return null;
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
