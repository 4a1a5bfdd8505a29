/*
 * Shows a screen where the user edits the group-manager email list for a workspace, folder or
 * document and picks whether its permissions apply to all sub-items, then returns both choices to
 * the caller. init reads the caller's extras, picks a folder, workspace or file icon, and fills
 * the email field with chips. When the contacts permission is granted, a background task waits on
 * a shared monitor until adapterDataLoaded reports that the fragment's suggestion list has loaded,
 * then clicks the fragment. The OK button puts the field text under "only_group_manager" and the
 * radio state under APPLY_TO_ALL and finishes with RESULT_OK.
 */
package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserDialog;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;

import java.util.ArrayList;
import java.util.List;

/**
 * Share Workspace Advanced Settings (auto-complete fragment with permissions option)
 */
public class ShareWorkspaceAdvancedSettingsActivity extends AbstractBaseRoboSherlockFragmentActivity implements
        AutoCompleteBaseAdapter.IDataLoaded,IButtonEnabler,EnterEmailFragment.IListPopUpHolder {
    /**
     * Extra key used both to read the initial radio state from the caller and to return the chosen
     * state in the result intent.
     */
    public static String APPLY_TO_ALL = "apply_to_all";
    private FolderOrDocument mFod;
    protected Button mCancelButton;
    protected Button mOKButton;
    private Account mAccount;
    private Integer mWorkspaceId;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    protected HelpAddUserDialog mListPopup;
    /**
     * Monitor shared by the background wait in performActionAfterPermissionGranted and the notify
     * in adapterDataLoaded; the fragment's loaded flag is read and written only while holding it.
     */
    private final Object mAdapterDataLoadedWait = new Object();

    protected boolean mListDataLoaded = false;
    private int mFileIcon;

    /**
     * Builds an intent carrying the message info under "extra_json_info" and targeting
     * ShowMessageActivity, with NEW_TASK and CLEAR_TOP flags.
     */
    public static Intent getActivityIntent(Context context, InvitationMessagesInfoJson iMsg) {
        Intent i = new Intent(context, ShowMessageActivity.class);
        i.putExtra("extra_json_info", iMsg);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setContentView(R.layout.share_workspace_settings_layout);
        final LinearLayout viewIconPh = (LinearLayout)findViewById(R.id.icon_ph);
        final ImageView viewFileIcon = (ImageView) findViewById(R.id.file_icon);
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        setTitle(R.string.new_group_advanced_settings);
        // Extras must be checked before anything below reads intent.getExtras(), which would
        // otherwise throw on null.
        if (!getExtras()) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final EnterEmailFragment enterEmailFragment = (EnterEmailFragment)getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
        final RadioButton radioButtonApplyToAll = (RadioButton)findViewById(R.id.radio_apply_permissions_to_all_subitems);
        enterEmailFragment.getMultiAutoCompleteTextView().setHint(getString(R.string.add_permitted_group_add_email_addresses));
        Intent intent = getIntent();

        // The workspace extra may arrive as an Integer or as a String; a String makes the cast
        // throw ClassCastException and is parsed instead. A missing extra casts to null, and a
        // non-numeric string makes parseInt throw.
        try {
            mWorkspaceId = (Integer) intent.getExtras().get("workspace");
        } catch (Exception e) {
            mWorkspaceId = Integer.parseInt((String) intent.getExtras().get("workspace"));
        }
        // A document id means the target is a single document, so the apply-to-sub-items choice
        // and its separator are hidden.
        if (intent.getExtras().get("documentId") != null) {
            findViewById(R.id.apply_permissions_to_layout).setVisibility(View.GONE);
            findViewById(R.id.separator1).setVisibility(View.GONE);
        }
        String onlyGroupManagers = (String) intent.getExtras().get("only_group_manager");
        boolean isApplyToAll = (Boolean) intent.getExtras().get(APPLY_TO_ALL);
        if(isApplyToAll){
            radioButtonApplyToAll.setChecked(true);
        }

        mFileIcon = intent.getExtras().getInt("file_icon");
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");
        // Icon choice: a folder gets the folder icon, marked when its permissions are not
        // inherited (null counts as inherited); no details but a workspace id gets the workspace
        // icon; anything else shows the icon resource passed as "file_icon".
        if (mFod != null && mFod.isFolder()) {
            Boolean isPermsInherited = mFod.getIsPermsInherited();
            String role = ((WDFolder) mFod).getFolderRole();

            ValnoroUtils.SetFolderIconResource(this,
                    viewIconPh,
                    isPermsInherited != null ? !isPermsInherited : false,
                    role,
                    ((WDFolder) mFod).getFolderCapabilities(),
                    false,
                    false);
            viewFileIcon.setVisibility(View.GONE);
            viewIconPh.setVisibility(View.VISIBLE);
        } else if(mFod == null && mWorkspaceId != null) {
            ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), viewIconPh, mAccount, this);
            viewFileIcon.setVisibility(View.GONE);
            viewIconPh.setVisibility(View.VISIBLE);
        } else {
            viewIconPh.setVisibility(View.GONE);
            viewFileIcon.setVisibility(View.VISIBLE);
            viewFileIcon.setImageResource(mFileIcon);
        }

        // Documents with a GUID, and folders that have a GUID but no id, get their icon from the
        // name's extension. For "report.pdf" the lookup path is "/aaa.pdf"; a name without a dot
        // gives an empty path.
        if(mFod != null && !TextUtils.isEmpty(mFod.getGuid()) && (!mFod.isFolder() || mFod.getId() == null)) {
            String fileExt = mFod.getName().lastIndexOf(".") >= 0 ?
                    "/aaa" + mFod.getName().substring(mFod.getName().lastIndexOf(".")) : "";
            viewFileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(
                    this, fileExt, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        }
        TextView fileName = (TextView)findViewById(R.id.file_name);
        fileName.setText((String)intent.getExtras().get("title"));
        mCancelButton = (Button)findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mOKButton = (Button) findViewById(R.id.btnShare);
        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("only_group_manager", enterEmailFragment.getMultiAutoCompleteTextView().getText().toString());
                data.putExtra(APPLY_TO_ALL, radioButtonApplyToAll.isChecked());
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        // Surrounding spaces are trimmed so the split in fillMultiAutoComplete does not produce
        // empty leading or trailing entries.
        if (!TextUtils.isEmpty(onlyGroupManagers)) {
            onlyGroupManagers = onlyGroupManagers.trim();
        }
        fillMultiAutoComplete(enterEmailFragment.getMultiAutoCompleteTextView(), onlyGroupManagers);
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestId, Integer viewId) {
        if (viewId == null) { return; }
        final Fragment fragment = getSupportFragmentManager().findFragmentById(viewId);
        if (fragment instanceof EnterEmailFragment) {
            final EnterEmailFragment enterEmailFragment = (EnterEmailFragment) fragment;
            // create load task
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Starts the fragment's loader on the UI thread before the background wait
                    // begins, so adapterDataLoaded can later wake the task.
                    enterEmailFragment.initLoader();
                }

                @Override
                protected Boolean doInBackground(Void... p) {
                    try {
                        // wait until the data loaded - but not more then 10 sec
                        synchronized (mAdapterDataLoadedWait) {
                            // The flag is checked under the lock so that a notify sent before the
                            // wait starts is not missed. wait returns on notify or after 10000 ms;
                            // a timeout still returns true, and only an interrupt returns false.
                            if (!enterEmailFragment.mListDataLoaded) {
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
                    if (result) {
                        // Runs on the UI thread once the data has loaded or the 10-second wait has
                        // ended.
                        enterEmailFragment.doClick();
                    }
                }
            };
            // start load task
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void requestReadPermissionAndPerformAction(final int viewId) {
        // Request id 0 is passed, and viewId becomes the argument that
        // performActionAfterPermissionGranted later receives.
        checkPermissionAndPerformAction(Manifest.permission.READ_CONTACTS, 0, viewId);
    }
    /**
     * Returns false, after logging, when the intent has no extras; init then finishes the
     * activity.
     */
    private Boolean getExtras() {
        if (getIntent().getExtras() == null) {
            WDLog.getLog().debug(this.getClass(), "Missing extras.");
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            handleBack();
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        handleBack();
        super.onBackPressed();
    }

    private void handleBack() {

    }

    @Override
    public void adapterDataLoaded(int listView) {
        EnterEmailFragment f = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(listView);
        if (f != null && f.isInLayout()) {
            // notify the waiting load task about data load
            synchronized (mAdapterDataLoadedWait) {
                f.mListDataLoaded = true;
                mAdapterDataLoadedWait.notify();
            }
        }
        mListDataLoaded = true;
        // Forwards the adapter's items, expandable items and group titles to the help popup only
        // when both the popup and the adapter have been set.
        if ((mListPopup != null) && (mToAutoCompleteAdapter != null)) {
            mListPopup.dataLoaded(mToAutoCompleteAdapter.getItems(),
                    mToAutoCompleteAdapter.getExpandableItems(),
                    mToAutoCompleteAdapter.getGroupTitles());
        }
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void chipAdded() {
    }

    @Override
    public void chipRemoved() {
    }

    @Override
    public void chipsCorrupted() {
    }


    @Override
    public HelpAddUserDialog getListPopUp() {
        return mListPopup;
    }


    @Override
    public void setListPopUp(HelpAddUserDialog listPopup) {
        mListPopup = listPopup;
    }

    @Override
    public List<String> getCurrentEmailList(int viewID){
        EnterEmailFragment enterEmailFragment = (EnterEmailFragment)getSupportFragmentManager().findFragmentById(viewID);
        return enterEmailFragment.getCurrentEmails();
    }

    public static void fillMultiAutoComplete(MultiAutoCompleteTextView emailList, String email) {
        if(TextUtils.isEmpty(email)) {
            emailList.setText("");
            return;
        }
        email = email.trim();
        if(TextUtils.isEmpty(email)) {
            emailList.setText("");
            return;
        }
        List<String> existingEmailList = new ArrayList<String>();
        Editable editableText = emailList.getText();
        // Each ClickSpan in the current text marks an existing chip, and its email is collected
        // for the duplicate check.
        BaseChipTextWatcher.ClickSpan[] spansToDelete = editableText.getSpans(0, emailList.getText().length(),
                BaseChipTextWatcher.ClickSpan.class);
        for (BaseChipTextWatcher.ClickSpan span : spansToDelete) {
            existingEmailList.add(span.getEmail());
        }
        String[] emails = email.split(" ");
        for (int i = 0; i < emails.length; i++) {
            String e = emails[i];
            // add email if it isn't existing already
            if (!existingEmailList.contains(e)) {
                emailList.append(e);
                emailList.append(" ");
            }
        }
    }
}
