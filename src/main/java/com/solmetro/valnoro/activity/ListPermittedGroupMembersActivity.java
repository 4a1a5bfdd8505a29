/*
 * Shows a group's members in a searchable list and lets the user message a member, remove one, or
 * switch a user's manager status. onCreate reads the group name, room id and flags from the intent
 * extras. refreshContent then runs JSONParse, which fetches the group info into mRoomEntityJson
 * and rebuilds the adapter from managers, users, distribution lists and directory group ids.
 * prepareGroupActionDialog wires a member's action dialog to handleDeleteOperation,
 * handlePermissionMessage or UpdateGroupManager. DeleteTask and UpdateGroupManager call
 * refreshContent on success, so changes show up by reloading from the server rather than by
 * editing the list in place. getMemberType classifies a member by searching the last fetched
 * mRoomEntityJson, so it needs a finished fetch first.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.ListPermittedGroupMembersAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.EditManagersOnGroupJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.MembersJson;
import com.valnoro.api.sdk.json.RemoveMembersFromGroupJson;
import com.valnoro.api.sdk.json.RoomEntityJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListPermittedGroupMembersActivity extends AbstractBaseRoboSherlockFragmentActivity implements
        SearchView.OnQueryTextListener {

    /**
     * Assigned only on the first onCreateOptionsMenu call; setSearch and hasActiveSearch treat a
     * null menu or search view as "no search UI yet" and do nothing.
     */
    private Menu mMenu = null;
    /**
     * Stays null until the first fetch is handled; JSONParse.onPreExecute shows its loading
     * spinner only while this is null, and onQueryTextChange ignores typing until it exists.
     */
    private ListPermittedGroupMembersAdapter mListPermittedGroupMembersAdapter = null;
    private Account mAccount;
    /**
     * Shared between tasks: DeleteTask creates and shows it, and either the JSONParse started by a
     * successful delete or DeleteTask itself on failure dismisses it and sets it back to null.
     */
    private ProgressDialog mDeleteSpinner;
    /**
     * Written on the background thread in JSONParse.doInBackground, but only when the call
     * succeeds, so a failed fetch leaves the previous group info in place; getMemberType reads it.
     */
    private RoomEntityJson mRoomEntityJson;
    private String mGroupName;
    private Integer mRoomId;
    private FolderOrDocument mFod;
    private SearchView mSearchView;
    /**
     * True when the server-dependent group-managers value is present; it gates listing managers,
     * classifying anyone as GROUP_MANAGER, and showing the manager switch.
     */
    private boolean mSupportGroupManagers = false;
    /**
     * Taken from the intent; when true the manager switch and the message action are hidden, and
     * it is passed on to the add-member screen.
     */
    private boolean mIsOnlyGroupManager = false;

    /**
     * Search text handed in by the caller; it is applied once after the first load and then set to
     * null so later refreshes don't apply it again.
     */
    private String mSearchText;
    /**
     * Set once that initial text has been applied; collapsing the search view then returns the
     * query to the caller and finishes this screen.
     */
    private boolean mStartedInSearchMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.list_permitted_group_members_layout);
        final TextView groupNameText = (TextView) findViewById(R.id.group_name);
        final ImageView groupIcon = (ImageView) findViewById(R.id.group_icon);
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        mDeleteSpinner = null;

        final Intent intent = getIntent();
        // Without extras there is no group to show, so the activity closes; the return keeps the
        // lines below from reading null extras.
        if (intent.getExtras() == null) {
            finish();
            return;
        }
        mGroupName = intent.getExtras().getString("title");
        // getInt yields 0 when the extra is absent, and that value is boxed into mRoomId.
        mRoomId = intent.getExtras().getInt("room_id");
        mFod = (FolderOrDocument) intent.getExtras().get("document_detail");
        mIsOnlyGroupManager = intent.getExtras().getBoolean("only_group_manager");
        mSearchText = intent.getExtras().getString("extra_search_text");

        groupNameText.setText(mGroupName);
        groupIcon.setImageResource(R.drawable.permissions_group);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.group_members);
        // Only whether the value exists matters, not what it contains.
        mSupportGroupManagers = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) == null ? false : true;
        // Starts the first fetch; onResume also calls refreshContent, so a fresh launch runs two
        // fetches one after the other.
        refreshContent();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Need to "refresh" if we are in filter mode to remove the "no matching results" message
        TextView noSearchResultsTextView = (TextView) findViewById(R.id.no_search_results);
        // Hidden first so a message from an earlier query does not stay visible once the new text
        // has matches.
        noSearchResultsTextView.setVisibility(View.GONE);

        if (mListPermittedGroupMembersAdapter == null) {
            return false;
        }
        mListPermittedGroupMembersAdapter.filter(newText);

        // An empty filtered list shows the message with the typed text, e.g. typing "zz" with no
        // match shows the no-results string built from "zz".
        if (mListPermittedGroupMembersAdapter.getCount() == 0) {
            noSearchResultsTextView.setVisibility(View.VISIBLE);
            noSearchResultsTextView.setText(getString(R.string.search_no_results, newText));
        }
        return false;
    }

    @Override
    public void refreshContent() {
        final TextView noSearchResultsTextView = (TextView) findViewById(R.id.no_search_results);
        noSearchResultsTextView.setVisibility(View.GONE);

        // Every call creates a new task; AsyncTask.execute runs tasks one at a time, so
        // overlapping refreshes queue up instead of running in parallel.
        new JSONParse().execute();
    }

    /**
     * Fetches the group info in the background and, on the UI thread, rebuilds the list and
     * adapter from it.
     */
    private class JSONParse extends AsyncTask<String, String, Boolean> {

        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mSpinner = new ProgressDialog(ListPermittedGroupMembersActivity.this);
                final Resources resources = getResources();
                final String title = resources.getString(R.string.loading_group_members);
                mSpinner.setTitle(title);
                mSpinner.setMessage(resources.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                // Display the spinner if we are not in delete mode(in there is separate one)
                if (mListPermittedGroupMembersAdapter == null) {
                    if (mDeleteSpinner != null && mDeleteSpinner.isShowing()) {
                        mDeleteSpinner.dismiss();
                        mDeleteSpinner = null;
                    }
                    mSpinner.show();
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        protected Boolean doInBackground(final String... args) {

            final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager
                    .getValnoRoApiManager(ListPermittedGroupMembersActivity.this, mAccount);
            try {
                GetGroupInfoJson getGroupInfoJson = new GetGroupInfoJson();
                getGroupInfoJson.setRoomId(mRoomId);
                getGroupInfoJson.setGroupName(mGroupName);
                // Any failure here is logged and returns false, leaving mRoomEntityJson at its
                // earlier value.
                mRoomEntityJson = valnoRoApiManager.getWebOnlyApiClient().getGroupInfo(getGroupInfoJson);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            try {
                // in case we are in delete mode dismiss the delete spinner and exit delete mode
                if (mDeleteSpinner != null) {
                    mDeleteSpinner.dismiss();
                    mDeleteSpinner = null;
                }
                // Called whether or not the spinner was shown, since later refreshes never show
                // it.
                mSpinner.dismiss();

                // The success flag is not consulted; a failed refresh after an earlier success
                // rebuilds the list from the previous data, and only a null result, which happens
                // when no fetch has ever succeeded, skips the rebuild.
                if (mRoomEntityJson == null) {
                    return;
                }
                ListView permittedListView = (ListView) findViewById(R.id.permitted_entities_list);
                final MembersJson members = mRoomEntityJson.getMembers();
                final MembersJson managers = mRoomEntityJson.getManagers();
                final List<String> workspaceEntities = new ArrayList<String>();
                // Managers come first, then users not already listed, so a manager who is also a
                // user appears once at the top. For example, managers [a] and users [a, b] give
                // [a, b]. Distribution lists and directory group ids are appended after that
                // without duplicate checks.
                if (mSupportGroupManagers && managers != null) {
                    if (managers.getUserMembers() != null && managers.getUserMembers().size() > 0) {
                        workspaceEntities.addAll(managers.getUserMembers());
                    }
                }
                if (members.getUserMembers() != null && members.getUserMembers().size() > 0) {
                    for (String user : members.getUserMembers()) {
                        if (!workspaceEntities.contains(user)) {
                            workspaceEntities.add(user);
                        }
                    }
                }
                if (members.getDistributionListMembers() != null && members.getDistributionListMembers().size() > 0) {
                    workspaceEntities.addAll(members.getDistributionListMembers());
                }
                if (members.getActiveDirectoryGroupsMembersGuids() != null && members.getActiveDirectoryGroupsMembersGuids().size() > 0) {
                    workspaceEntities.addAll(new ArrayList<String>(members.getActiveDirectoryGroupsMembersGuids()));
                }

                // A fresh adapter is built on each refresh, so any filter held by the old one is
                // lost; the branch below applies it again.
                mListPermittedGroupMembersAdapter = new ListPermittedGroupMembersAdapter(
                        ListPermittedGroupMembersActivity.this, workspaceEntities, mRoomId, mGroupName);
                permittedListView.setAdapter(mListPermittedGroupMembersAdapter);

                // The caller's search text is applied once, then cleared. If the menu does not
                // exist yet, setSearch does nothing, but the text is still used up. Otherwise an
                // expanded search with text is run again so the new list stays filtered.
                if (mSearchText != null) {
                    setSearch(mSearchText);
                    mStartedInSearchMode = true;
                    mSearchText = null;
                } else if (hasActiveSearch()) {
                    onQueryTextChange(mSearchView.getQuery().toString());
                }

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    /**
     * Each view's tag holds the member name set in prepareGroupActionDialog; after either action
     * the adapter's context dialog is closed, so a delete confirmation is left on screen alone.
     */
    private View.OnClickListener mGroupMemberActiomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String username = (String) v.getTag();
            final EntityType entityType = getMemberType(username);
            final int id = v.getId();
            switch (id) {
            case R.id.permissions_group_message:
                handlePermissionMessage(username);
                break;
            case R.id.permissions_delete_group:
                handleDeleteOperation(username, entityType);
                break;
            }
            mListPermittedGroupMembersAdapter.getContextMenuDialog().dismiss();
        }
    };

    /**
     * Expects a dialog containing the message, delete and manager views. Tagging each view with
     * the member name lets the shared listeners know which member they act on. The dialog is shown
     * at the end.
     */
    public void prepareGroupActionDialog(final String username, final Dialog dialog) {

        LinearLayout messageGroup = (LinearLayout) dialog.findViewById(R.id.permissions_group_message);
        LinearLayout deleteGroup = (LinearLayout) dialog.findViewById(R.id.permissions_delete_group);
        LinearLayout groupManager = (LinearLayout) dialog.findViewById(R.id.permissions_manager_group);
        final SwitchCompat permissionGroupManagerSwitch = (SwitchCompat) dialog
                .findViewById(R.id.permissions_manager_group_switch);
        messageGroup.setTag(username);
        deleteGroup.setTag(username);
        groupManager.setTag(username);
        permissionGroupManagerSwitch.setTag(username);
        messageGroup.setOnClickListener(mGroupMemberActiomClickListener);
        deleteGroup.setOnClickListener(mGroupMemberActiomClickListener);

        // The name is compared ignoring case, so "administrators" also counts.
        boolean isAdministrators = mGroupName.equalsIgnoreCase("Administrators");
        final EntityType et = getMemberType(username);
        // The manager toggle is hidden when managers are not supported, when the viewer is only a
        // group manager, when this is the Administrators group, or when the member is neither a
        // user nor a manager. For example, a distribution list member never gets the switch.
        if (!mSupportGroupManagers || mIsOnlyGroupManager || isAdministrators || (!et.name().equals("USER") && !et.name().equals("GROUP_MANAGER"))) {
            groupManager.setVisibility(View.GONE);
        } else {
            // The switch starts in the state the member currently has, checked for a manager and
            // unchecked for a plain user.
            permissionGroupManagerSwitch.setChecked(getMemberType(username) == EntityType.GROUP_MANAGER);
            permissionGroupManagerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                    // detach the listener so that one toggle sends only one request
                    permissionGroupManagerSwitch.setOnCheckedChangeListener(null);
                    if (mListPermittedGroupMembersAdapter != null) {
                        final String member = (String) buttonView.getTag();
                        // After 1000 ms the context dialog is closed if it is still there, and the
                        // update runs on the thread pool executor rather than queuing behind
                        // serial refresh tasks.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mListPermittedGroupMembersAdapter != null
                                        && mListPermittedGroupMembersAdapter.getContextMenuDialog() != null) {
                                    mListPermittedGroupMembersAdapter.getContextMenuDialog().dismiss();
                                }
                                new UpdateGroupManager(member, isChecked).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }, 1000);
                    }
                }
            });
        }
        // Set apart from the toggle condition above, so a group manager who is viewing never sees
        // the message action.
        if (mIsOnlyGroupManager) {
            messageGroup.setVisibility(View.GONE);
        }
        dialog.show();
    }

    /**
     * Sends one member's manager flag to the server; success triggers a full reload, and failure
     * changes nothing on screen.
     */
    private class UpdateGroupManager extends AsyncTask<Void, String, Boolean> {

        private ProgressDialog mSpinner;
        boolean mTurnToManager = false;
        String mMember;

        public UpdateGroupManager(String member, boolean turnToManager) {
            mMember = member;
            mTurnToManager = turnToManager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner = new ProgressDialog(ListPermittedGroupMembersActivity.this);
            final Resources resources = getResources();
            final String title = resources.getString(R.string.make_group_manager_title);
            mSpinner.setTitle(title);
            mSpinner.setMessage(resources.getString(R.string.make_group_manager_msg));
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            // Refreshes the activity-wide account with the current active account before the
            // request is built.
            mAccount = ValnoRoAccountManager.getActiveAccount(ListPermittedGroupMembersActivity.this);
        }

        protected Boolean doInBackground(final Void... voids) {
            try {
                final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(
                        ListPermittedGroupMembersActivity.this, mAccount);
                EditManagersOnGroupJson body = new EditManagersOnGroupJson();
                body.setGroupName(mGroupName);
                body.setManager(mTurnToManager);
                body.setRoomId(mRoomId);
                // The request takes a list, so the single member is wrapped in a one-element list.
                List<String> users = new ArrayList<String>();
                users.add(mMember);
                body.setUsers(users);
                valnoRoApiManager.getWebOnlyApiClient().editManagersToGroup((body));
            } catch (Exception e) {
                // Errors are swallowed without logging; the false result just skips the refresh.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (success) {
                refreshContent();
            }
        }
    }

    /**
     * Expands the search item, enters the text and filters the list; it does nothing until
     * onCreateOptionsMenu has created the menu and search view.
     */
    private void setSearch(String searchText) {
        if ((mSearchView != null) && (mMenu != null)) {
            final MenuItem searchMenuItem = mMenu.findItem(R.id.action_search);
            searchMenuItem.expandActionView();
            MenuItemCompat.getActionView(searchMenuItem).requestFocus();
            mSearchView.setQuery(searchText, true);
            mSearchView.clearFocus();
            // Called directly so the adapter filter and the no-results message are applied to the
            // current adapter.
            onQueryTextChange(searchText);
        }
    }

    /**
     * True only when the search item is expanded and the query is not empty; a collapsed view
     * holding old text counts as no search.
     */
    private boolean hasActiveSearch() {
        boolean hasSearch = false;
        if ((mSearchView != null) && (mMenu != null)) {
            final MenuItem searchMenuItem = mMenu.findItem(R.id.action_search);
            CharSequence query = mSearchView.getQuery();
            if (MenuItemCompat.isActionViewExpanded(searchMenuItem) && query != null && query.length() > 0) {
                hasSearch = true;
            }
        }
        return hasSearch;
    }

    /**
     * Checks in a fixed order and returns the first match: manager (only when supported), user,
     * distribution list, then directory group. A name that is both a manager and a user is a
     * GROUP_MANAGER, and a name found nowhere falls back to USER. mRoomEntityJson must already be
     * set.
     */
    public EntityType getMemberType(String email) {
        final MembersJson members = mRoomEntityJson.getMembers();
        final MembersJson managers = mRoomEntityJson.getManagers();
        // With no member data at all, every name is treated as a plain user.
        if ((members == null) && (managers == null)) {
            return EntityType.USER;
        }

        if (mSupportGroupManagers && managers != null && managers.getUserMembers() != null) {
            for (String managerJson : managers.getUserMembers()) {
                if (managerJson.equals(email)) {
                    return EntityType.GROUP_MANAGER;
                }
            }
        }

        if (members.getUserMembers() != null) {
            for (String userJson : members.getUserMembers()) {
                if (userJson.equals(email)) {
                    return EntityType.USER;
                }
            }
        }

        if (members.getDistributionListMembers() != null) {
            for (String user : members.getDistributionListMembers()) {
                if (user.equals(email)) {
                    return EntityType.DISTRIBUTION_LIST;
                }
            }
        }

        if (members.getActiveDirectoryGroupsMembersGuids() != null) {
            for (String user : members.getActiveDirectoryGroupsMembersGuids()) {
                if (user.equals(email)) {
                    return EntityType.ACTIVE_DIRECTORY_GROUP;
                }
            }
        }

        return EntityType.USER;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            finish();
            return true;
        // Opens the add-member screen for this group; when the user comes back, onResume reloads
        // the list.
        case R.id.action_add:
            final Intent addMember = new Intent(this, PermittedGroupAddMemberActivity.class);
            addMember.putExtra("room_id", mRoomId);
            addMember.putExtra("title", mGroupName);
            addMember.putExtra("only_group_manager", mIsOnlyGroupManager);
            startActivity(addMember);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        final MenuInflater inflater = getMenuInflater();
        // Clearing first keeps repeated calls from stacking duplicate menu items.
        menu.clear();
        inflater.inflate(R.menu.list_permitted_group_members_menu, menu);

        // The search view and its listeners are set up only on the first call, while mMenu is
        // still null.
        if (mMenu == null) {
            mMenu = menu;
            mSearchView = new SearchView(this);
            mSearchView.setQueryHint(getString(R.string.search));
            mSearchView.setOnQueryTextListener(this);

            final MenuItem searchMenuItem = mMenu.findItem(R.id.action_search);
            // The collapse flag lets the search field shrink back to an icon, which is when the
            // collapse listener below runs.
            searchMenuItem.setActionView(mSearchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // When this screen was opened with a search text and a query is still present,
                    // collapsing returns that query as an OK result and finishes. Returning false
                    // blocks the collapse while the screen closes. Any other collapse is allowed.
                    if (mStartedInSearchMode && hasActiveSearch()) {
                        mStartedInSearchMode = false;

                        final Intent data = new Intent();
                        data.putExtra("extra_search_text", mSearchView.getQuery().toString());
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        return false;
                    } else {
                        return true;
                    }
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
        }

        return true;
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Reloads each time the screen comes back to the foreground, such as after returning from
        // the add-member screen.
        refreshContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The member is sent as both the entity and its address, always with enterprise type "USER"
     * whatever getMemberType reports.
     */
    private void handlePermissionMessage(String entity) {
        final Intent intent = new Intent(ListPermittedGroupMembersActivity.this, SendMessageActivity.class);
        intent.putExtra("workspace", mRoomId.toString());
        intent.putExtra("document_details", mFod);
        intent.putExtra("permission_entity", entity);
        intent.putExtra("permission_entity_address", entity);
        intent.putExtra("enterprise_type", "USER");
        startActivity(intent);
    }

    /**
     * The delete runs only from the positive button; the dialog cannot be cancelled, so it ends
     * only by Delete or Cancel.
     */
    private void handleDeleteOperation(String userName, EntityType entityType) {
        String deletionMessage = getString(R.string.confirm_group_member_deletion_message, userName);
        new AlertDialog.Builder(this).setMessage(deletionMessage).setTitle(getString(R.string.confirm_deletion_title))
                .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final DeleteTask deleteTask = new DeleteTask(userName, entityType);
                        deleteTask.execute();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false).show();
    }

    /**
     * Removes one member from the group, placing the name in the member category that matches its
     * type.
     */
    class DeleteTask extends AsyncTask<Void, Void, Boolean> {

        private String mUserName;
        /**
         * This field hides the activity's mAccount, so the account fetched here is used only by
         * this task.
         */
        private Account mAccount;
        private EntityType mEntityType;
        /**
         * Stays -1 unless the SDK throws its own exception, which carries a server error code.
         */
        private int errorCode = -1;

        public DeleteTask(String userName, EntityType entityType) {
            super();
            mUserName = userName;
            mEntityType = entityType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assigned to the shared field so that, after a successful delete, the JSONParse
            // started by refreshContent can dismiss it.
            mDeleteSpinner = new ProgressDialog(ListPermittedGroupMembersActivity.this);
            final Resources resources = getResources();
            final String title = resources.getString(R.string.delete_group_members);
            mDeleteSpinner.setTitle(title);
            mDeleteSpinner.setMessage(resources.getString(R.string.delete_group_member_spinner_body_text));
            mDeleteSpinner.setIndeterminate(true);
            mDeleteSpinner.setCancelable(false);
            mAccount = ValnoRoAccountManager.getActiveAccount(ListPermittedGroupMembersActivity.this);
            mDeleteSpinner.show();
        }

        @Override
        protected Boolean doInBackground(final Void... voids) {
            if (isCancelled()) {
                return false;
            }
            try {
                final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(
                        ListPermittedGroupMembersActivity.this, mAccount);

                try {

                    RemoveMembersFromGroupJson removeBody = new RemoveMembersFromGroupJson();
                    removeBody.setRoomId(mRoomId);
                    removeBody.setGroupName(mGroupName);
                    MembersJson members = new MembersJson();
                    List<String> userNames = new ArrayList<String>();
                    userNames.add(mUserName);
                    // Managers are removed as user members. For example, a DISTRIBUTION_LIST type
                    // fills only the distribution list field, and the other fields stay unset.
                    if (mEntityType == EntityType.USER || mEntityType == EntityType.GROUP_MANAGER) {
                        members.setUserMembers(userNames);
                    }
                    if (mEntityType == EntityType.DISTRIBUTION_LIST) {
                        members.setDistributionListMembers(userNames);
                    }
                    // The directory group field takes a Set rather than a List, so the name is
                    // wrapped separately.
                    if (mEntityType == EntityType.ACTIVE_DIRECTORY_GROUP) {
                        Set<String> userNamesSet = new HashSet<String>();
                        userNamesSet.add(mUserName);
                        members.setActiveDirectoryGroupsMembersGuids(userNamesSet);

                    }
                    removeBody.setMembers(members);

                    valnoRoApiManager.getWebOnlyApiClient().removeMembersFromGroup(removeBody);
                } catch (ValnoroSDKException e) {
                    errorCode = e.getErrorCode();
                    return false;

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return false;
                }
            }

            catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // The null check guards against unboxing a null Boolean.
            if (success != null && success) {
                refreshContent();
            } else {
                // No refresh follows a failure, so the delete spinner has to be dismissed here;
                // any failure other than code 374 ends silently.
                mDeleteSpinner.dismiss();

                // the last administrator of the group cannot be removed
                if (errorCode == 374) {
                    Toast.makeText(ListPermittedGroupMembersActivity.this,
                            getString(R.string.delete_group_member_error_last_admin), Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}
