/*
 * Adds new members, and where allowed new managers, to a group on the server. onCreate reads the
 * group title, room id and "only_group_manager" flag from the intent. It shows the managers field
 * only when the server reports group-manager support, that flag is unset, and the group is not
 * "Administrators". Chip callbacks from the entry fragments turn the add button on and off.
 * Pressing it runs JSONParse: onPreExecute copies the entered addresses on the UI thread, and
 * doInBackground checks whether any address is already in the group before sending one add
 * request. onPostExecute then reports the outcome and, unless a member already exists, closes the
 * screen.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteBaseAdapter;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserDialog;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.AddMemberToGroupJson;
import com.valnoro.api.sdk.json.AddMembersToGroupWithGroupJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.MembersJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.RoomEntityJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermittedGroupAddMemberActivity extends AbstractBaseRoboSherlockFragmentActivity
        implements AutoCompleteBaseAdapter.IDataLoaded, IButtonEnabler, EnterEmailFragment.IListPopUpHolder {
    private String mGroupName;
    private Integer mRoomId;
    private Account mAccount;
    private AutoCompleteBaseAdapter mToAutoCompleteAdapter;
    /**
     * Set by adapterDataLoaded once any entry fragment reports its suggestion data.
     */
    protected boolean mListDataLoaded = false;
    protected Button mShareButton;
    protected Button mCancelButton;
    /**
     * Kept here only so the entry fragments can share it through the IListPopUpHolder getter and
     * setter.
     */
    protected HelpAddUserDialog mListPopup;
    /**
     * True when the server exposes a GROUP_MANAGERS value. It decides, with the other two checks
     * below, whether the managers field is shown.
     */
    private boolean mSupportGroupManagers = false;
    private boolean mIsOnlyGroupManager = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.permitted_group_add_member_layout);

        TextView groupNameText = (TextView) findViewById(R.id.group_name);
        mAccount = ValnoRoAccountManager.getActiveAccount(this);

        Intent intent = getIntent();

        if (intent.getExtras() == null) {
            finish();
            return;
        }

        this.mGroupName = intent.getExtras().getString("title");
        // getInt returns 0 when "room_id" is absent, so mRoomId is never null after this line.
        this.mRoomId = intent.getExtras().getInt("room_id");
        this.mIsOnlyGroupManager = intent.getExtras().getBoolean("only_group_manager");

        groupNameText.setText(mGroupName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.add_permitted_group_member);
        LinearLayout managersLayout = (LinearLayout) findViewById(R.id.add_managers_layout);

        mSupportGroupManagers = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) != null;

        // The comparison ignores case, so "administrators" also hides the managers field. Callers
        // must supply "title", because it is dereferenced here.
        boolean isAdminGroup = this.mGroupName.equalsIgnoreCase("Administrators");

        if (mSupportGroupManagers && !mIsOnlyGroupManager && !isAdminGroup) {
            EnterEmailFragment mEnterEmailFragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);
            mEnterEmailFragment.setHint(getString(R.string.add_permitted_group_add_email_addresses));
            mEnterEmailFragment.setUsersOnly(true);
        } else {
            managersLayout.setVisibility(View.GONE);
        }

        mCancelButton = (Button) findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mShareButton = (Button) findViewById(R.id.btnShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new task is created on every press, because an AsyncTask instance can be
                // executed only once.
                new JSONParse().execute();
            }
        });

        // The members field is always set up and focused, whatever the managers check decided.
        EnterEmailFragment mEnterEmailFragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
        mEnterEmailFragment.setHint(getString(R.string.add_permitted_group_add_members));
        mEnterEmailFragment.setFocus();
    }


    @Override
    public void adapterDataLoaded(int rfragmentId) {
        // rfragmentId names the fragment whose adapter finished loading. That fragment gets its
        // own flag, while the activity-wide flag is set in every case.
        EnterEmailFragment mEnterEmailFragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(rfragmentId);
        if (mEnterEmailFragment != null && mEnterEmailFragment.isInLayout()) {
            mEnterEmailFragment.mListDataLoaded = true;
        }
        mListDataLoaded = true;
    }

    /**
     * Returns true only when the fragment is in the layout and at least one of its first three
     * address lists is non-empty. It assumes getAddresses returns at least three lists, the same
     * three indexes that JSONParse reads as users, distribution lists and Active Directory groups.
     */
    protected boolean dataFilledOut(int fragmentId) {

        List<List<String>> addresses = null;

        EnterEmailFragment mEnterEmailFragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(fragmentId);
        if (mEnterEmailFragment != null && mEnterEmailFragment.isInLayout()) {
            addresses = mEnterEmailFragment.getAddresses();
        }


        boolean dataFilled = (addresses != null) && (addresses.get(0).size() > 0 || addresses.get(1).size() > 0 || addresses.get(2).size() > 0);
        return dataFilled;
    }

    /**
     * Asks the input method manager to hide the soft keyboard for the given window token, and logs
     * Y or N depending on whether that call reported success.
     */
    protected void hideKeyboard(IBinder windowToken, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean res = imm.hideSoftInputFromWindow(windowToken, 0);
        WDLog.getLog().debug(getClass(), new StringBuilder().append("closed keyboard with success ")
                .append(res ? "Y" : "N").toString());
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, the same as Cancel and the Up button.
        finish();
    }

    @Override
    public void chipAdded() {
        // A single added chip in either field is enough to allow sending.
        mShareButton.setEnabled(true);
    }

    @Override
    public void chipRemoved() {

        // The button is turned off only when neither the members field nor the managers field
        // holds any address. A fragment that is absent counts as empty.
        if (!dataFilledOut(R.id.enter_mail_fragment) && !dataFilledOut(R.id.enter_managers_mail_fragment)) {
            mShareButton.setEnabled(false);
        }
    }

    @Override
    public void chipsCorrupted() {
        // Corrupted chips turn the button off even if valid addresses remain. A later chipAdded
        // turns it on again.
        mShareButton.setEnabled(false);
    }

    private class JSONParse extends AsyncTask<String, String, Boolean> {

        /**
         * These three lists stay null when the members fragment is missing or not in the layout.
         * doInBackground then sends nothing and returns false.
         */
        List<String> emailAddresses;
        List<String> distributionListAddresses;
        List<String> activeDirectoryGroupListAddresses;

        /**
         * Starts empty rather than null, so a hidden or missing managers field simply means no
         * managers.
         */
        List<String> groupManagersEmailAddresses = new ArrayList<>();

        private ProgressDialog mSpinner;

        /**
         * Set by checkIfMembersAlreadyExist. onPostExecute uses it to keep the screen open instead
         * of closing.
         */
        private boolean mHasMember = false;

        /**
         * Stays -1 unless a ValnoroSDKException supplies a code. The value 10803 selects a
         * dedicated message in onPostExecute.
         */
        private int nErrorCode = -1;

        private String mErrorMessage = null;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The fragments are read here because onPreExecute runs on the UI thread. Copying the
            // lists gives the background thread its own data. Indexes 0, 1 and 2 map to users,
            // distribution lists and Active Directory groups, the same order used when building
            // the request.
            List<List<String>> addresses = null;
            EnterEmailFragment mEnterEmailFragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment);
            if (mEnterEmailFragment != null && mEnterEmailFragment.isInLayout()) {
                addresses = mEnterEmailFragment.getAddresses();
            }
            if (addresses != null) {
                emailAddresses = new ArrayList<>();
                distributionListAddresses = new ArrayList<>();
                activeDirectoryGroupListAddresses = new ArrayList<>();
                emailAddresses.addAll(addresses.get(0));
                distributionListAddresses.addAll(addresses.get(1));
                activeDirectoryGroupListAddresses.addAll(addresses.get(2));
            }

            List<List<String>> managersAddresses = null;
            EnterEmailFragment mManagersEnterEmailFragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment);

            if (mManagersEnterEmailFragment != null && mManagersEnterEmailFragment.isInLayout()) {
                managersAddresses = mManagersEnterEmailFragment.getAddresses();
            }

            if (managersAddresses != null) {
                // Only the manager field's user addresses, at index 0, are used. Any other kinds
                // entered there are not sent.
                groupManagersEmailAddresses.addAll(managersAddresses.get(0));
            }


            mSpinner = new ProgressDialog(PermittedGroupAddMemberActivity.this);
            String message = PermittedGroupAddMemberActivity.this.getResources().getString(R.string.adding_group_members);
            mSpinner.setTitle(message);
            mSpinner.setMessage("");
            mSpinner.setIndeterminate(true);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {


            // groupManagersEmailAddresses is initialised and never null, so in practice this test
            // depends only on the members fragment having been read.
            if (emailAddresses != null && distributionListAddresses != null && activeDirectoryGroupListAddresses != null && groupManagersEmailAddresses != null) {
                // Example: no member addresses and one manager address still gives true. The
                // request is then sent with an empty members list and a one-entry managers list.
                boolean hasEmails = emailAddresses.size() > 0 || distributionListAddresses.size() > 0 || activeDirectoryGroupListAddresses.size() > 0 || groupManagersEmailAddresses.size() > 0;

                if (hasEmails) {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(PermittedGroupAddMemberActivity.this, mAccount);
                    // The duplicate check runs before the request is built. If the group lookup
                    // fails, mHasMember stays false and the add goes ahead.
                    checkIfMembersAlreadyExist(valnoRoApiManager, emailAddresses, distributionListAddresses, activeDirectoryGroupListAddresses, groupManagersEmailAddresses);

                    if (mHasMember) {
                        // Returns with no error code or message, so onPostExecute shows the
                        // already-member notice and keeps the screen open.
                        return false;
                    }

                    AddMembersToGroupWithGroupJson membersJsonWithID = new AddMembersToGroupWithGroupJson();
                    membersJsonWithID.setRoomId(mRoomId);
                    membersJsonWithID.setGroupName(mGroupName);

                    Iterator<String> iteratorMembers = null;

                    List<AddMemberToGroupJson> membersList = new ArrayList<>();

                    // Members are appended in the order users, then distribution lists, then
                    // Active Directory groups, each tagged with its EntityType.
                    iteratorMembers = emailAddresses.iterator();

                    while (iteratorMembers.hasNext()) {
                        addMemberToGroup(membersList, iteratorMembers.next(), EntityType.USER);
                    }

                    iteratorMembers = distributionListAddresses.iterator();

                    while (iteratorMembers.hasNext()) {
                        addMemberToGroup(membersList, iteratorMembers.next(), EntityType.DISTRIBUTION_LIST);
                    }

                    iteratorMembers = activeDirectoryGroupListAddresses.iterator();

                    while (iteratorMembers.hasNext()) {
                        addMemberToGroup(membersList, iteratorMembers.next(), EntityType.ACTIVE_DIRECTORY_GROUP);
                    }


                    membersJsonWithID.setMembersList(membersList);

                    List<AddMemberToGroupJson> groupManagersList = new ArrayList<>();

                    // This check always passes, so a managers list is set on every request, even
                    // when it is empty. Managers are always sent as USER entities.
                    if (groupManagersEmailAddresses != null) {
                        Iterator<String> managerIterator = groupManagersEmailAddresses.iterator();

                        while (managerIterator.hasNext()) {
                            addMemberToGroup(groupManagersList, managerIterator.next(), EntityType.USER);
                        }

                        membersJsonWithID.setManagersList(groupManagersList);
                    }

                    try {
                        // One call carries all members and managers. An SDK exception keeps the
                        // server's code and message, while any other exception is reported with
                        // the generic communication-error text.
                        valnoRoApiManager.getWebOnlyApiClient().addMembersToGroup(membersJsonWithID);
                    } catch (ValnoroSDKException e) {
                        nErrorCode = e.getErrorCode();
                        mErrorMessage = e.getMessage();
                        WDLog.getLog().printStackTrace(e);
                        return false;
                    } catch (Exception e) {
                        mErrorMessage = getString(R.string.communication_error);
                        WDLog.getLog().printStackTrace(e);
                        return false;
                    }
                    return true;

                }
            }
            return false;
        }

        /**
         * Fetches the group's current members and managers, then stops at the first entered
         * address already present. Matching uses the collections' contains, so the text must match
         * the stored entries.
         */
        private void checkIfMembersAlreadyExist(ValnoRoApiManager valnoRoApiManager, List<String> emailAddresses, List<String> distributionListAddresses, List<String> activeDirectoryGroupListAddresses, List<String> groupManagersEmailAddresses) {
            try {

                GetGroupInfoJson groupInfoJson = new GetGroupInfoJson();
                groupInfoJson.setRoomId(mRoomId);
                groupInfoJson.setGroupName(mGroupName);


                RoomEntityJson roomEntityJson = valnoRoApiManager.getWebOnlyApiClient().getGroupInfo(groupInfoJson);

                mHasMember = false;

                if (roomEntityJson != null) {
                    //
                    //  Check for all email addresses if they are already members
                    //
                    MembersJson members = roomEntityJson.getMembers();

                    MembersJson managers = roomEntityJson.getManagers();

                    // The do-while(false) loop runs once, so each break skips straight past the
                    // remaining checks on the first match.
                    do {

                        // check for managers
                        if (managers != null && managers.getUserMembers() != null) {
                            // Manager addresses are compared with both the existing managers and
                            // the existing user members. This check is skipped entirely when the
                            // group returns no managers user list.
                            if (groupManagersEmailAddresses.size() > 0) {
                                Iterator<String> managersIterator = groupManagersEmailAddresses.iterator();
                                String emailAddress = null;
                                while (managersIterator.hasNext()) {
                                    emailAddress = managersIterator.next();
                                    if (managers.getUserMembers().contains(emailAddress)) {
                                        mHasMember = true;
                                        break;
                                    }

                                    if (members != null && members.getUserMembers() != null) {
                                        if (members.getUserMembers().contains(emailAddress)) {
                                            mHasMember = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (mHasMember) break;

                        if (members != null && members.getUserMembers() != null) {
                            if (emailAddresses.size() > 0) {
                                Iterator<String> membersIterator = emailAddresses.iterator();
                                String emailAddress = null;
                                while (membersIterator.hasNext()) {
                                    emailAddress = membersIterator.next();
                                    if (members.getUserMembers().contains(emailAddress)) {
                                        mHasMember = true;
                                        break;
                                    }
                                }
                            }

                        }

                        if (mHasMember) break;

                        // Entries from the Active Directory field are compared against the
                        // members' Active Directory group GUIDs, not against email lists.
                        if (members != null && members.getActiveDirectoryGroupsMembersGuids() != null) {
                            if (activeDirectoryGroupListAddresses.size() > 0) {
                                Iterator<String> membersIterator = activeDirectoryGroupListAddresses.iterator();
                                String emailAddress = null;
                                while (membersIterator.hasNext()) {
                                    emailAddress = membersIterator.next();
                                    if (members.getActiveDirectoryGroupsMembersGuids().contains(emailAddress)) {
                                        mHasMember = true;
                                        break;
                                    }
                                }
                            }

                        }

                        if (mHasMember) break;

                        if (members != null && members.getDistributionListMembers() != null) {

                            if (distributionListAddresses.size() > 0) {
                                Iterator<String> membersIterator = distributionListAddresses.iterator();
                                String emailAddress = null;
                                while (membersIterator.hasNext()) {
                                    emailAddress = membersIterator.next();
                                    if (members.getDistributionListMembers().contains(emailAddress)) {
                                        mHasMember = true;
                                        break;
                                    }

                                }

                            }
                        }

                    }
                    while (false);

                    if (mHasMember) {
                        return;
                    }
                }


            } catch (Exception e) {
                // Any failure is logged and leaves mHasMember as it was, so doInBackground still
                // sends the add request.
                WDLog.getLog().printStackTrace(e);
            }
        }

        /**
         * Wraps one address and its entity type in the JSON types the add request expects, and
         * appends the result to membersList.
         */
        private void addMemberToGroup(List<AddMemberToGroupJson> membersList, String emailAddress, EntityType entityType) {
            AddMemberToGroupJson memberToGroupJson = new AddMemberToGroupJson();
            PermittedEntityFromUserJson newEntity = new PermittedEntityFromUserJson();
            newEntity.setAddress(emailAddress);
            newEntity.setEntityType(entityType);
            memberToGroupJson.setEntity(newEntity);
            membersList.add(memberToGroupJson);

        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            // The spinner is dismissed first, whatever the outcome.
            mSpinner.dismiss();

            super.onPostExecute(isSuccessful);

            // On success, or on any failure, the screen closes; a failed add request shows a
            // message first. If a member already exists, the screen stays open with a notice so the
            // addresses can be edited.
            if (!mHasMember) {
                if (Boolean.FALSE.equals(isSuccessful)) {
                    String message;
                    // Server error code 10803 shows a fixed string resource instead of the
                    // server's own message.
                    if (nErrorCode == 10803) {
                        message = getString(R.string.dropbox_unable_to_add_members_to_admin_group);
                        Toast.makeText(PermittedGroupAddMemberActivity.this, message, Toast.LENGTH_LONG).show();

                    } else if (mErrorMessage != null) {
                        Toast.makeText(PermittedGroupAddMemberActivity.this, mErrorMessage, Toast.LENGTH_LONG).show();
                    }

                }
                // A false result with neither an error code nor a message closes the screen
                // silently. That happens, for example, when the members fragment could not be
                // read.
                finish();
            } else {
                Toast.makeText(PermittedGroupAddMemberActivity.this, R.string.member_already_exist, Toast.LENGTH_LONG).show();
            }

        }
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
    public List<String> getCurrentEmailList(int rId) {
        // The fragment for rId must exist, because its current emails are read without a null
        // check.
        EnterEmailFragment mEnterEmailFragment = (EnterEmailFragment) getSupportFragmentManager().findFragmentById(rId);
        return mEnterEmailFragment.getCurrentEmails();
    }
}
