/*
 * Suggests e-mail recipients for a MultiAutoCompleteTextView by merging device contacts with
 * addresses fetched for the typed text, and optionally the non-user groups of a workspace. A
 * CursorLoader reads the device contacts into mLocalAddresses. GetContactsTask fills
 * mExchangeAddresses either from an Exchange lookup or from the server's suggestion call.
 * combineAndSort merges both into mCombinedAddresses, which SendFilter searches on every
 * keystroke. When a server lookup finishes, the task triggers one more filter pass, and the
 * mFilterDueToServerResponse flag keeps that pass from starting another lookup. A main-looper
 * Handler shows or hides the spinner for work started off the UI thread.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.ExchangeContactDetail;
import com.solmetro.valnoro.model.UserExchangeContacts;
import com.solmetro.valnoro.model.WorkspaceEntity;
import com.solmetro.valnoro.model.WorkspaceEntityList;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.ListUserPermittedEntitiesSuggestionsJson;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.PermittedEntitySuggestionJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class AutoCompleteCommentsEmailAdapter extends AutoCompleteBaseAdapter implements  LoaderManager.LoaderCallbacks<Cursor>, Filterable {

    /**
     * Matches a whole address: dot-separated atoms of allowed characters, then '@', then
     * dot-separated labels that begin and end with a letter or digit.
     */
    private static final String EMAIL_REGEX = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?" ;

    private ValnoRoAPIClient mApiClient;
    private Account mAccount;
    private FragmentActivity mFragAct;
    /**
     * Device contacts from the loader; the list object is replaced on each load rather than filled
     * in place.
     */
    private List<ContactDetail> mLocalAddresses;
    /**
     * Results of the last completed remote lookup for a prefix; each successful lookup replaces it
     * completely.
     */
    private List<ContactDetail> mExchangeAddresses;
    private List<ContactDetail> mFilteredAddresses;
    private List<Object> mFilteredItems;
    /**
     * Size published by SendFilter and returned by getCount; it counts group items and the
     * typed-address entry as well as contacts.
     */
    private int mFilteredAddressesSize;
    private SendFilter mFilter;
    private MultiAutoCompleteTextView mMactv;
    /**
     * Set just before a lookup result re-runs the filter, so that pass reuses the new data instead
     * of starting another lookup; performFiltering clears it.
     */
    private boolean mFilterDueToServerResponse = false;
    /**
     * Once set, later lookup failures no longer show a toast for the lifetime of this adapter.
     */
    private boolean mExchangeErrorOccured = false;
    private boolean mExchangeAPIEnabled = false;
    private boolean mFromExchange = true;
    private boolean mUsersOnly = false;
    private AppCompatActivity mAct;
    private boolean mAddPermissionGroups = false;
    private String mRoomId = null;
    private String mGUID = null;
    /**
     * Only Boolean.TRUE strips a leading '@' from the typed text; null or FALSE leaves the text as
     * typed.
     */
    private Boolean mRemoveShtrudelAtStart = null;
    /**
     * Non-user workspace entities gathered by GetWorkspaceGroupsTask; mAllPermittedGroups receives
     * a copy of it, and that copy is what filtering and selection read.
     */
    private List<AutoCompleteGroupAdapter.WorkspaceEntityListItem> mGroupsOnly = null;
    private List<AutoCompleteGroupAdapter.WorkspaceEntityListItem> mAllPermittedGroups = null;
    private ProgressBar mProgressSpinner=null;


    private GetContactsTask mGetContTask;
    private GetWorkspaceGroupsTask mGetGroupsTask;

    /**
     * Uses the primary display name column on API 11 and later, and the older display name column
     * below that.
     */
    public static final String CONTACT_NAME =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY :
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME;

    private Handler mHandlerProgress;

    /**
     * Local and remote addresses merged and sorted by e-mail; SendFilter and the selection helpers
     * search this list.
     */
    List<ContactDetail> mCombinedAddresses = new ArrayList<ContactDetail>();


    public AutoCompleteCommentsEmailAdapter(FragmentActivity fragAct, int fragmentResourceId, List<ContactDetail> contacts, MultiAutoCompleteTextView mactv,
                                   ProgressBar progressSpinner, OrganizationExchangePolicyJson exchangePolicy) {
        // Delegates with null for both Boolean options, so the leading '@' is kept and
        // mFromExchange stays true.
        this(fragAct, fragmentResourceId, contacts, mactv, progressSpinner, exchangePolicy, null, null);
    }

    public AutoCompleteCommentsEmailAdapter(FragmentActivity fragAct, int fragmentResourceId, List<ContactDetail> mLocalAddresses
            , MultiAutoCompleteTextView mactv, ProgressBar progressSpinner, OrganizationExchangePolicyJson exchangePolicy, Boolean mRemoveShtrudelAtStart, Boolean mFromExchange) {
        // This form starts no contacts loader; it works only with the contacts passed in.
        super(fragAct, fragmentResourceId);
        this.mRemoveShtrudelAtStart = mRemoveShtrudelAtStart;
        mAddPermissionGroups = false;
        init(fragAct, mactv, progressSpinner, exchangePolicy != null && exchangePolicy.isUseAutoComplete());
        // Must follow init, because init replaces mLocalAddresses with an empty list and would
        // discard the contacts passed in.
        this.mLocalAddresses = mLocalAddresses;
        if (mFromExchange!=null)
            this.mFromExchange = mFromExchange.booleanValue();
        combineAndSort();
        // Tells an IDataLoaded activity that data is ready right away, since no loader runs for
        // this form.
        UpdateCaller();
    }
    public AutoCompleteCommentsEmailAdapter(FragmentActivity fragAct, int fragmentResourceId, MultiAutoCompleteTextView mactv,
                                            ProgressBar progressSpinner, boolean useAutoComplete, boolean mFromExchange) {
        super(fragAct, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        this.mFromExchange = mFromExchange;
        mAddPermissionGroups = false;
        init(fragAct, mactv, progressSpinner, useAutoComplete);
        // The fragment resource id also serves as the loader id, so onCreateLoader and
        // onLoadFinished are called back for that id.
        fragAct.getSupportLoaderManager().initLoader(mFragmentResourceId, null, this);
    }

    public AutoCompleteCommentsEmailAdapter(FragmentActivity fragAct, int fragmentResourceId, MultiAutoCompleteTextView mactv,
                                            ProgressBar progressSpinner, boolean useAutoComplete, boolean mFromExchange
                                            ,boolean addPermittedUsersGroups, String mRoomId, String mGUID) {
        super(fragAct, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        this.mFromExchange = mFromExchange;
        mAddPermissionGroups = false;
        this.mAddPermissionGroups = addPermittedUsersGroups;
        this.mProgressSpinner = progressSpinner;
        // fragAct must be an AppCompatActivity or this cast throws; the groups task later casts
        // mAct to ComposerActivity and IDataLoaded as well.
        mAct = (AppCompatActivity) fragAct;
        this.mGUID = mGUID;
        this.mRoomId = mRoomId;
        init(fragAct, mactv, progressSpinner, useAutoComplete);

        // The groups are loaded once, in the background, when the adapter is built; the lists are
        // created first because the task's onPreExecute clears mAllPermittedGroups.
        if (mAddPermissionGroups){
            mGroupsOnly = new ArrayList<>();
            mAllPermittedGroups = new ArrayList<AutoCompleteGroupAdapter.WorkspaceEntityListItem>();

            mGetGroupsTask = new GetWorkspaceGroupsTask();
            mGetGroupsTask.execute();
     }

        // This form always uses loader id 0, whatever fragmentResourceId is.
        fragAct.getSupportLoaderManager().initLoader(0, null, this);
    }
    /**
     * Passes mFragmentResourceId to the activity only when the activity implements IDataLoaded;
     * otherwise it does nothing.
     */
    private void UpdateCaller() {
        if (mFragAct instanceof IDataLoaded ) {
            ((IDataLoaded)mFragAct).adapterDataLoaded(mFragmentResourceId);
        }

    }

    /**
     * Resets all address lists and the shown count to empty, so any list set before this call is
     * lost; constructors assign their own data afterwards.
     */
    protected void init(FragmentActivity fragAct, MultiAutoCompleteTextView mactv,
                        final ProgressBar progressSpinner, boolean useAutoComplete) {

        // GetContactsTask sends its progress messages from the background thread, so spinner
        // changes go through a Handler bound to the main looper.
        mHandlerProgress =  new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (ProgressMessage.isEnabled(msg)) {
                    progressSpinner.setVisibility(View.VISIBLE);
                } else {
                    progressSpinner.setVisibility(View.GONE);
                }
            }
        };

        progressSpinner.setVisibility(View.GONE);
        mExchangeAPIEnabled = useAutoComplete;
        this.mFragAct = fragAct;
        mLocalAddresses = new ArrayList<ContactDetail>();
        mExchangeAddresses = new ArrayList<ContactDetail>();
        mFilteredAddresses = new ArrayList<ContactDetail>();
        mFilteredItems = new ArrayList<Object>();
        mFilteredAddressesSize = 0;
        mMactv = mactv;
        mFilter = new SendFilter();
    }

    @Override
    public int getCount() {
        return mFilteredAddressesSize;
    }

    /**
     * Group entries come back as their autocomplete name string; contacts and the typed-address
     * entry come back as the objects themselves.
     */
    @Override
    public Object getItem(int position) {
        if (position < mFilteredAddressesSize) {
            Object item = mFilteredItems.get(position);
            if (item instanceof AutoCompleteGroupAdapter.WorkspaceEntityListItem){
                AutoCompleteGroupAdapter.WorkspaceEntityListItem item_ = (AutoCompleteGroupAdapter.WorkspaceEntityListItem) item;
                return item_.getAutoCompleteName();
            }
            return mFilteredItems.get(position);
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Draws a contact or a workspace entry with the same row layout, choosing the icon by kind;
     * returns null when the position is past the filtered items.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if((mFilteredItems != null) && (position<mFilteredItems.size())) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mFragAct
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.composer_auto_complete_list_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.tvContactNameEmail);

            Object item = mFilteredItems.get(position);
            // Icon order for contacts: distribution list, then Active Directory group, then plain
            // person.
            if (item instanceof ContactDetail) {
                ContactDetail contactItem = (ContactDetail) item;
                textView.setText(contactItem.getDisplayName());
                ImageView img = (ImageView) convertView.findViewById(R.id.imgContactIcon);
                if (contactItem.isDistributionList())
                    img.setImageResource(R.drawable.user_dl_24dp);
                else if (contactItem.getActiveDirectoryGroup()!=null){
                    img.setImageResource(R.drawable.ad_group);
                }
                else
                    img.setImageResource(R.drawable.wd_ic_person_black_24dp);
            }
            else {
                // Any item that is not a ContactDetail is treated as a WorkspaceEntity; the icon
                // follows its entity type, and types other than user and AD group get the generic
                // group icon.
                WorkspaceEntity workspaceItem = (WorkspaceEntity)item;
                textView.setText(workspaceItem.getDisplayName());
                ImageView img = (ImageView) convertView.findViewById(R.id.imgContactIcon);
                switch (workspaceItem.getEntityType()){
                    case USER:
                        img.setImageResource(R.drawable.wd_ic_person_black_24dp);
                        break;
                    case ACTIVE_DIRECTORY_GROUP:
                        img.setImageResource(R.drawable.ad_group);
                        break;
                    default:
                        img.setImageResource(R.drawable.wd_ic_group_black_24dp);
                        break;
                }

            }
            return convertView;
        }


        return null;
    }

    @Override
    public void initLoader(int fragmentResourceUiId) {


    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createNameEmailCursorLoader(mFragAct);
    }

    /**
     * Returns null without the READ_CONTACTS permission; otherwise it queries e-mail rows in
     * visible groups whose address is neither null nor empty, sorted by display name with
     * localized collation.
     */
    public static CursorLoader createNameEmailCursorLoader(Context context) {
        CursorLoader cursorLoader = null;
        final String[] CONTACT_PROJECTION = { ContactsContract.CommonDataKinds.Email._ID,
                CONTACT_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS };

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {


            cursorLoader = new CursorLoader(context,
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    CONTACT_PROJECTION,
                    ContactsContract.CommonDataKinds.Email.IN_VISIBLE_GROUP
                            + "=\'1\' AND " + ContactsContract.CommonDataKinds.Email.ADDRESS
                            + " IS NOT NULL" + " AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " != \"\" ",
                    null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME +
                    "  COLLATE LOCALIZED ASC");
        }

        return cursorLoader;
    }

    /**
     * Rebuilds the device list from the cursor, then merges it with the current remote results so
     * the next filter pass sees both.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mLocalAddresses.clear();
        // A null cursor leaves the device list empty.
        if(cursor!=null)
            mLocalAddresses = extractContactEmailList(cursor);
        notifyDataSetChanged();
        notifyDataSetInvalidated();
        combineAndSort();
        UpdateCaller();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //do nothing
    }


    /**
     * Turns e-mail rows into contacts, keeping only valid addresses and the first row seen for
     * each address.
     */
    public static List<ContactDetail> extractContactEmailList(Cursor cursor) {
        // Columns as projected by createNameEmailCursorLoader
        List<ContactDetail> keepList = new ArrayList<ContactDetail>();

        String emailAddress;
        String displayName;
        if (cursor == null)
            return keepList;

        for(cursor.moveToFirst(); !cursor.isAfterLast();cursor.moveToNext()) {
            // Email.DATA and Email.ADDRESS name the same column, so this reads the address that
            // the loader projected.
            int contactEmailColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            int contactNameColumn = cursor.getColumnIndex(CONTACT_NAME);
            emailAddress = cursor.getString(contactEmailColumn);
            displayName = cursor.getString(contactNameColumn);

            if (EmailChipTextWatcher.isValidEmail(emailAddress)) {
                // Duplicate test relies on ContactDetail.equals against a probe that has the same
                // address and an empty name.
                if (!keepList.contains(new ContactDetail(emailAddress, ""))) {
                    if (emailAddress.equals(displayName))
                        displayName = "";
                    keepList.add(new ContactDetail(emailAddress, displayName));
                }
            }
        }

        return keepList;
    }

    /**
     * Maps each Exchange result to a ContactDetail marked as coming from Exchange, keeping its
     * distribution-list flag and AD group GUID.
     */
    protected List<ContactDetail> convertToContactDetails(List<ExchangeContactDetail> contactsFoundList) {
        List<ContactDetail> retList = new ArrayList<ContactDetail>();
        for (ExchangeContactDetail c : contactsFoundList) {
            retList.add(new ContactDetail(c.getName(), true, c.isDistributionList(), c.getActiveDirectoryGroupGuid()));
        }
        return retList;
    }

    /**
     * Blocking network call, made from GetContactsTask's background thread. It asks the server for
     * user suggestions from the caller's own organization that match the prefix.
     */
    protected List<ContactDetail> getAutoCompleteOptions(CharSequence prefix) {
        List<ContactDetail> result = null;

        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mFragAct, mAccount);
        ListUserPermittedEntitiesSuggestionsJson parameters = new ListUserPermittedEntitiesSuggestionsJson();
        Set<EntityType> typesToQuery = new HashSet<>();
        typesToQuery.add(EntityType.USER);
        parameters.setEntityTypesToSuggest(typesToQuery);
        parameters.setShowOnlyFromMyOrg(true);
        parameters.setPrefix(prefix.toString());
        try {
            PagingItemListJson autoCompleteResults = valnoRoApiManager.getWebOnlyApiClient().listUserPermittedEntitiesSuggestions(parameters);

            if (autoCompleteResults != null && autoCompleteResults.getItems() != null) {
                result = new ArrayList<>();
                for (BaseJson item : autoCompleteResults.getItems()) {
                    PermittedEntitySuggestionJson permittedEntitySuggestionJson = (PermittedEntitySuggestionJson) item;
                    // A missing name becomes "" so later name checks need not handle null.
                    result.add(new ContactDetail(permittedEntitySuggestionJson.getAddress(), permittedEntitySuggestionJson.getName() == null ? "" : permittedEntitySuggestionJson.getName()));
                }
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return result;
    }

    /**
     * Fetches remote matches for one prefix. It returns true when the adapter should filter again
     * on the new data, and false when nothing changed or the prefix is too short.
     */
    private final class GetContactsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * -1 means no error; otherwise it holds the string resource of the message to show.
         */
        private int mError;
        private CharSequence mPrefix;

        /**
         * Constructed on the filter's worker thread, so it hides the spinner through the Handler
         * instead of touching the view.
         */
        public GetContactsTask(CharSequence prefix) {
            mPrefix = prefix;
            mError = -1;
            if(mHandlerProgress!=null)
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
        }

        /**
         * Prefixes shorter than two characters are never sent, so the spinner is shown only for
         * two or more.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mHandlerProgress!=null)
                mHandlerProgress.sendMessage(ProgressMessage.build(mPrefix.length() >= 2 ? ProgressState.ENABLE: ProgressState.DISABLE));
        }

        @Override
        protected void onPostExecute(Boolean useSuggestions) {
            super.onPostExecute(useSuggestions);
            if(mHandlerProgress!=null)
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));

            // A cancelled task, or a prefix too short to be looked up, must not re-run the filter.
            if (isCancelled() || mPrefix.length() < 2) {
                return;
            }

            // An error shows one toast per adapter; after that, failures are silent and do not
            // re-filter.
            if (mError != -1 && !mExchangeErrorOccured) {
                mExchangeErrorOccured = true;
                Toast.makeText(mFragAct, R.string.composer_error_title , Toast.LENGTH_SHORT).show();

            }
            else {
                if (useSuggestions) {
                    // Example: typing "jo" starts this task and shows local matches at once. When
                    // it returns true, the flag is set and filter("jo") runs again; that pass sees
                    // the flag, clears it, starts no new task, and shows the merged results.
                    mFilterDueToServerResponse = true;
                    mFilter.filter(mPrefix);
                }
            }
        }
        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                if (mPrefix.length() < 2) {
                    return false;
                }

                // The active account and its client are looked up afresh on each lookup and stored
                // in shared fields that the groups task also writes.
                if (!isCancelled()) {
                    mAccount = ValnoRoAccountManager.getActiveAccount(mFragAct);
                    if (mAccount != null) {
                        mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mFragAct, mAccount);
                    }
                }

                if (!isCancelled() && mApiClient != null) {
                    // if from exchange, call the exchange method, otherwise, call the valnoro AutoComplete server
                    if (mFromExchange) {
                        UserExchangeContacts contactsFound = mApiClient.getExchangeContacts(mPrefix);
                        if (contactsFound != null && contactsFound.getItems() != null && !isCancelled()) {
                            // Replaces the remote list and re-merges on this background thread;
                            // SendFilter picks up the new mCombinedAddresses on its next pass.
                            mExchangeAddresses = convertToContactDetails(contactsFound.getItems());

                            combineAndSort();

                            return true;

                        }
                    } else {
                        List<ContactDetail> contactsFound = getAutoCompleteOptions(mPrefix);
                        if (contactsFound != null && !isCancelled()) {
                            mExchangeAddresses = contactsFound;

                            combineAndSort();

                            return true;
                        }
                    }
                }
            } catch (final ValnoroNetworkException ex) {
                reportError(ex);
            } catch (final ValnoRoAccountException ex) {
                reportError(ex);
            } catch (ValnoroServerException e) {
                // A credentials error is not reported: the task returns true, which re-filters
                // using whatever data is already held.
                if (e.getResultCode() == ResultCode.CREDS_ERROR)
                    return true; // a credentials error is not reported and counts as success
                else
                    reportError(e);
            }

            if(mHandlerProgress!=null)
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
            return false;
        }

        /**
         * Every reported failure maps to the same network/Exchange message, whatever exception
         * caused it.
         */
        protected void reportError(Exception ex){
            mError = R.string.composer_error_network_get_exchange;
            WDLog.getLog().printStackTrace(ex);
        }
    }

    private void combineAndSort() {
        mCombinedAddresses = new ArrayList<ContactDetail>(mLocalAddresses);
        mCombinedAddresses.addAll(mExchangeAddresses);

        Collections.sort(mCombinedAddresses, new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail contactDetail, ContactDetail t1) {
                return String.CASE_INSENSITIVE_ORDER.compare(contactDetail.getEmail(), t1.getEmail());
            }
        });
    }

    /**
     * Cancels any running lookup or group load and drops the activity references; the adapter
     * cannot load or inflate views after this.
     */
    @Override
    public void recycle() {
        if (mGetContTask != null && mGetContTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetContTask.cancel(true);
        }
        mFragAct = null;

        if (mGetGroupsTask != null && mGetGroupsTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetGroupsTask.cancel(true);
        }
        mAct = null;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Marks as selected (or not) every item whose key equals the chip text. The "everyone" option,
     * once created, is checked first by display name and ends the search if it matches. Contacts
     * compare by exact, case-sensitive e-mail and groups by name, and every match is updated.
     */
    private void findAddressAndSetSelected(String displayName, boolean isSelected) {
        if (mCombinedAddresses == null) {
            return;
        }
        if(null!=mOneForAll && mOneForAll.size()==1 && mOneForAll.get(0).getDisplayName().equals(displayName)) {
            mOneForAll.get(0).setIsSelected(isSelected);
            return;
        }
        for (ContactDetail contact: mCombinedAddresses) {
                if (contact.getEmail().equals(displayName)) {
                    contact.isSelected = isSelected;
            }
        }
        if (mAddPermissionGroups)
            for (AutoCompleteGroupAdapter.WorkspaceEntityListItem wsItem: mAllPermittedGroups){
                if (wsItem.getName().equals(displayName)){
                    wsItem.isSelected = isSelected;
                }
            }
    }

    @Override
    public void addressAdded(String displayName) {
        findAddressAndSetSelected(displayName, true);
    }

    @Override
    public void addressRemoved(String displayName) {
        findAddressAndSetSelected(displayName, false);
    }

    @Override
    public List<List<HelpAddUserAdapter.AddUserItem>> getExpandableItems() {
        return null;
    }

    @Override
    public List<String> getGroupTitles() {
        return null;
    }

    /**
     * Only device contacts are returned, not remote results or groups.
     */
    @Override
    public List getItems() {
        return mLocalAddresses;
    }

    @Override
    public void disableFiltering(boolean filteringDisabled) {
        mFilteringDisabled = filteringDisabled;
    }

    /**
     * Indexes the currently published items; the caller must stay within getCount.
     */
    @Override
    public HelpAddUserAdapter.AddUserItem getItemAt(int position) {
        return (HelpAddUserAdapter.AddUserItem) mFilteredItems.get(position);
    }

    @Override
    public void setUsersOnly (boolean value){
        mUsersOnly = value;
    }

    /**
     * Holds the single "all permitted members" item, created on first request and reused
     * afterwards.
     */
    private List<HelpAddUserAdapter.AddUserItem> mOneForAll;
    public Object[] getAllPermitedMembersOption() {
        if (null==mOneForAll) {
            mOneForAll = new ArrayList<>();
            HelpAddUserAdapter.AddUserItem everyone = new AllPermitedMembersUser(mFragAct);
            mOneForAll.add(everyone);
        }
        // The same item instance comes back on every call, so its selection state survives across
        // calls.
        return mOneForAll.toArray();
    }

    /**
     * The option's isToAllPermitedMembers is always true, so this returns true as soon as the
     * option list exists; its selected flag is not checked.
     */
    @Override
    public boolean isAllPermitedUsersSelected() {
        return null != mOneForAll && mOneForAll.size()==1 && mOneForAll.get(0).isToAllPermitedMembers();
    }

    public HelpAddUserAdapter.AddUserItem updateUserNameIfNeeded(ContactDetail contactItem) {
        String name = "";
        for (ContactDetail customerContact: mExchangeAddresses){
            if(customerContact.getEmail().compareToIgnoreCase(contactItem.getEmail()) == 0){
                name = customerContact.getName();
                break;
            }
        }
        if ((contactItem.getName()==null || contactItem.getName().isEmpty())
                && (name==null || name.isEmpty()))

            return contactItem;

        ContactDetail contactItem_ = new ContactDetail();
        contactItem_.setIsSelected(true);
        // With no remote match, name stays "", so the copy gets an empty name even when the
        // original had one.
        contactItem_.setName(name);
        contactItem_.setEmail(contactItem.getEmail());
        contactItem_.setActiveDirectoryGroup(contactItem.getActiveDirectoryGroup());
        contactItem_.setIsDistributionList(contactItem.isDistributionList());
        contactItem_.setIsExchangeContact(contactItem.isExchangeContact());
        contactItem_.setIsSelected(contactItem.isSelected());
        contactItem.setIsSelected(false);
        return contactItem_;
    }

    /**
     * Loads the room's workspace entities once and keeps every non-user entity as a selectable
     * group, sorted by display name.
     */
    private final class GetWorkspaceGroupsTask extends AsyncTask<Void, Void, Boolean> {

        private int mError = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the load, so filtering offers no groups while the
            // request is in flight.
            mAllPermittedGroups.clear();
            if (mProgressSpinner!=null) mProgressSpinner.setVisibility(View.VISIBLE);
        }
        @Override
        protected void onPostExecute(Boolean success) {
            if (mProgressSpinner!=null) mProgressSpinner.setVisibility(View.GONE);
            // Any error is posted through the activity, which is cast to ComposerActivity here.
            if (mError!=-1)
                ((ComposerActivity)mAct).postAlertMessage(mError, true);
            // On success the activity, cast to IDataLoaded, is told the data is ready, and the
            // list is redrawn.
            if (success) {
                ((IDataLoaded)mAct).adapterDataLoaded(mFragmentResourceId);
                notifyDataSetChanged();
            }
       }

        public GetWorkspaceGroupsTask(){}

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!isCancelled()) {
                    mAccount = ValnoRoAccountManager.getActiveAccount(mAct);
                    if (mAccount != null) {
                        mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mAct, mAccount);
                    }
                }

                // get list of groups
                if (!isCancelled() && null != mApiClient) {
                    // Groups are scoped by the room id and GUID passed to the constructor.
                    WorkspaceEntityList items = mApiClient.getWorkspaceGroups(mRoomId, mGUID);

                    if (items != null) {
                        List<WorkspaceEntity> entities = items.getItems();

                        if (null!=entities) {

                            for (WorkspaceEntity entity : entities) {
                                if (entity.getEntityType() != Consts.RoomEntityType.USER){
                                    AutoCompleteGroupAdapter.WorkspaceEntityListItem wsItem = new AutoCompleteGroupAdapter.WorkspaceEntityListItem(entity);
                                    // Entries are appended to mGroupsOnly and never cleared here,
                                    // so the list grows on each run of the task.
                                    mGroupsOnly.add(wsItem);
                                }
                            }
                            Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
                        }
                        Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());

                    }

                    if (!isCancelled() && null != mGroupsOnly){
                        // The filter reads this copy, so later changes to mGroupsOnly do not
                        // affect what it shows.
                        mAllPermittedGroups = new ArrayList<AutoCompleteGroupAdapter.WorkspaceEntityListItem>(mGroupsOnly);
                        return true;
                    }

                }
            }
            catch(ValnoroNetworkException ex) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(ex);
            }
            catch(ValnoRoAccountException ex) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(ex);
            }
            catch(ValnoroServerException ex) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(ex);
            }

            return false;
        }
    }



    /**
     * Runs on the Filter's worker thread: it starts a remote lookup if one is needed, matches the
     * merged contacts and groups against the typed text, and hands the items to publishResults on
     * the UI thread.
     */
    private class SendFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // A newer keystroke supersedes the previous lookup, so its result cannot re-filter
            // with a stale prefix.
            if(mGetContTask != null && !mGetContTask.isCancelled()) {
                mGetContTask.cancel(true);
            }
            // Returning null leaves the shown items unchanged; publishResults then only
            // invalidates the list.
            if (null==charSequence || mFilteringDisabled) {
                return null;
            }


            // Example: "@jo" becomes "jo" when mRemoveShtrudelAtStart is TRUE. The first character
            // is read, so the text must not be empty here.
            if (mRemoveShtrudelAtStart == Boolean.TRUE && charSequence.charAt(0) == '@')
                charSequence = charSequence.toString().substring(1);

            // Typing starts a lookup; the pass that a lookup result triggers only clears the flag,
            // so each prefix causes one lookup, not a loop.
            if (mExchangeAPIEnabled && !mFilterDueToServerResponse) {
                mGetContTask = new GetContactsTask( charSequence );
                mGetContTask.execute();
            } else {
                mFilterDueToServerResponse = false;
            }

            List<ContactDetail> filteredAddresses = new ArrayList<ContactDetail>();
            List<Object> filteredItems = new ArrayList<Object>();
            for (ContactDetail addressItem : mCombinedAddresses) {
                if ((StringUtils.containsIgnoreCase(addressItem.getEmail(), charSequence.toString()) ||
                        (addressItem.getName() != null && !addressItem.getName().equals("") &&
                                StringUtils.containsIgnoreCase(addressItem.getName(), charSequence.toString()))) &&
                        (!mUsersOnly || (addressItem.getEmail()!=null &&
                                addressItem.getEmail().contains("@")) && addressItem.getEmail().contains("."))){
                {
                    filteredAddresses.add(addressItem);
                    filteredItems.add(addressItem);
            }
                }
            }
            // Groups match by name, ignoring case, and groups that are already selected are left
            // out so they are not offered twice.
            if (mAddPermissionGroups) {
                for (AutoCompleteGroupAdapter.WorkspaceEntityListItem item : mAllPermittedGroups){
                    if (!item.isSelected() && StringUtils.containsIgnoreCase(item.getName(), charSequence.toString()))
                        filteredItems.add(item);
                }

            }


            if (filteredItems.size() == 0 && Pattern.compile(EMAIL_REGEX).matcher(charSequence).matches()) {
                ContactDetail address = new ContactDetail(charSequence.toString(), charSequence.toString());
                filteredItems.add(address);
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredItems;
            filterResults.count = filteredItems.size();
            // The count includes group items and the typed-address entry, not only contacts.
            // getCount reports this value once the results are published.
            mFilteredAddresses = filteredAddresses;

            return filterResults;
        }

        /**
         * Runs on the UI thread: swaps in the new items and their count, and opens the dropdown
         * only when there is something to show.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (filterResults != null) {
                mFilteredItems = (List<Object>) filterResults.values;
                mFilteredAddressesSize = filterResults.count;
            }
            if (filterResults != null && filterResults.count > 0) {
                notifyDataSetChanged();
                mMactv.showDropDown();
            }
            else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Carries the spinner state across threads as the enum ordinal in arg1.
     */
    private static class ProgressMessage {


        public static Message build(ProgressState state) {
            Message msg = new Message();
            msg.arg1 = state.ordinal();
            return msg;
        }

        public static boolean isEnabled(Message msg) {
            return msg.arg1 == ProgressState.ENABLE.ordinal();
        }
    }

    /**
     * The "all permitted members" entry; its name comes from a string resource, and its selected
     * flag is kept only on this object.
     */
    public class AllPermitedMembersUser implements HelpAddUserAdapter.AddUserItem {
        private Context mContext;

        private boolean m_allPermitedMembersIsSelected = false;
        public  AllPermitedMembersUser(Context context){
            this.mContext=context;
        }

        @Override
        public String getDisplayName() {
            return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
        }


        @Override
        public boolean isSelected() {
            return m_allPermitedMembersIsSelected;
        }

        @Override
        public void setIsSelected(boolean isSelected) {
            m_allPermitedMembersIsSelected=isSelected;
        }

        @Override

        public boolean isExchangeContact() {
            return false;
        }

        @Override
        public boolean isDistributionList() {
            return false;
        }

        @Override
        public String getAutoCompleteName() {
            return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
        }


        @Override
        public boolean isGroup(){
            return false;
        }

        @Override
        public  boolean isToAllGroups() {
            return false;
        }

        @Override
        public boolean isToAllPermitedMembers() {
            return true;
        }
    }

    private enum ProgressState {
        ENABLE,
        DISABLE
    }

    /**
     * Orders groups by display name, ignoring case.
     */
    private class WorkspaceAlphebeticalComparator implements Comparator<AutoCompleteGroupAdapter.WorkspaceEntityListItem> {
        @Override
        public int compare(AutoCompleteGroupAdapter.WorkspaceEntityListItem lhs, AutoCompleteGroupAdapter.WorkspaceEntityListItem rhs) {
            return lhs.getDisplayName().compareToIgnoreCase((rhs.getDisplayName()));
        }
    }
    }
