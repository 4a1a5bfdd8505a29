/*
 * Supplies suggestion rows for a multi-address text field by merging email addresses read from the
 * device contacts with addresses fetched from a server as the user types, and, when asked,
 * workspace group entries. Contacts arrive through the loader callbacks and server results through
 * a background task started by the filter. Both lists are merged and sorted into
 * mCombinedAddresses, which each filtering pass scans. A successful fetch re-runs the filter with
 * a flag set, so that second pass only re-filters and does not fetch again. Selection flags are
 * toggled as chips are added or removed, so chosen entries drop out of later suggestions.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.EnterEmailFragment;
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

import org.apache.commons.lang.StringUtils;

public class AutoCompleteEmailAdapter extends AutoCompleteBaseAdapter implements LoaderManager.LoaderCallbacks<Cursor>, Filterable {
    /**
     * Display-name column used both in the loader projection and when reading rows in
     * extractContactEmailList, so both always agree on the column.
     */
    public static final String CONTACT_NAME;

    static {
        // Below API level 11 the plain display-name column is used; from 11 on, the primary
        // display-name column.
        final int version = Build.VERSION.SDK_INT;
        if (version < 11) {
            CONTACT_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        } else {
            CONTACT_NAME = ContactsContract.Contacts.DISPLAY_NAME_PRIMARY;
        }
    }

    /**
     * Created once in init; GetExchangeContactsTask also calls filter on it to re-run matching
     * after a fetch.
     */
    private SendFilter mFilter;
    /**
     * Contacts-only subset of the last filtering pass; the rows actually shown come from
     * mFilteredItems.
     */
    private List<ContactDetail> mFilteredAddresses;
    /**
     * Replaced with a new list by combineAndSort, which can run on the fetch task's worker thread
     * as well as the UI thread.
     */
    List<ContactDetail> mCombinedAddresses = new ArrayList<ContactDetail>();
    private MultiAutoCompleteTextView mMactv;
    private ProgressBar mProgressSpinner;

    /**
     * Count reported by getCount; taken from FilterResults.count, so it includes group items as
     * well as contacts.
     */
    private int mFilteredAddressesSize;
    private Handler mHandlerProgress;
    /**
     * Set just before the fetch task re-runs the filter; the next performFiltering then skips
     * starting a fetch and clears it.
     */
    private boolean mFilterDueToServerResponse = false;

    private ValnoRoAPIClient mApiClient;
    private Account mAccount;
    /**
     * Latest server fetch; each filtering pass cancels it before possibly starting a new one.
     */
    private GetExchangeContactsTask mGetExContTask;
    /**
     * Once true, later fetch errors show no dialog.
     */
    private boolean mExchangeErrorOccured = false;
    /**
     * Taken from useAutocomplete; when false, filtering never starts a server fetch.
     */
    private boolean mExchangeAPIEnabled = false;
    /**
     * Chooses between the Exchange contacts call and the permitted-entities suggestions call in
     * the fetch task.
     */
    private boolean mFromExchange = true;
    /**
     * When true, distribution lists are not requested and matches lacking '@' or '.' are dropped.
     */
    private boolean mUsersOnly = false;
    /**
     * Built lazily by getAllPermitedMembersOption and holds at most the single
     * all-permitted-members item.
     */
    private List<HelpAddUserAdapter.AddUserItem> mOneForAll;
    private boolean mAddPermissionGroups = false;
    private AppCompatActivity mAct;
    /**
     * Collects non-user workspace entities in the background; copied into mAllPermittedGroups,
     * which the filter reads.
     */
    private List<AutoCompleteGroupAdapter.WorkspaceEntityListItem> mGroupsOnly;
    private List<AutoCompleteGroupAdapter.WorkspaceEntityListItem> mAllPermittedGroups;
    private GetWorkspaceGroupsTask mGetGroupsTask;
    private String mRoomId = null;
    private String mGUID = null;

    /**
     * The ordinal of a state travels in Message.arg1 to the spinner handler.
     */
    private enum ProgressState { ENABLE, DISABLE };

    private static class ProgressMessage {
        /**
         * Only arg1 is filled in; the handler never reads the other fields.
         */
        public static Message build(ProgressState state) {
            Message msg = new Message();
            msg.arg1 = state.ordinal();
            return msg;
        }

        /**
         * Any arg1 other than ENABLE's ordinal counts as a request to hide the spinner.
         */
        public static boolean isEnabled(Message msg) {
            return msg.arg1 == ProgressState.ENABLE.ordinal();
        }
    }

    /**
     * Filled from the contacts cursor or from the list passed to the third constructor;
     * mExchangeAddresses is replaced on each successful fetch.
     */
    private List<ContactDetail> mLocalAddresses;
    private List<ContactDetail> mExchangeAddresses;

    private FragmentActivity mFragAct;
    /**
     * Mixes ContactDetail and WorkspaceEntityListItem objects; getItem, getView and getItemAt all
     * index into it.
     */
    private List<Object> mFilteredItems;

    /**
     * Sets up contacts and server suggestions only; group suggestions stay off.
     */
    public AutoCompleteEmailAdapter(FragmentActivity context, int fragmentResourceId,
                                    MultiAutoCompleteTextView mactv, ProgressBar spinner, boolean useAutocomplete, boolean fromExchange) {
        super(context, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        mFromExchange = fromExchange;
        mAddPermissionGroups = false;
        init(context, mactv, spinner, useAutocomplete);
    }

    /**
     * When addPermissionGroups is true, also starts loading the workspace groups for roomId and
     * guid. The group lists are created before execute because execute runs onPreExecute at once,
     * which clears mAllPermittedGroups.
     */
    public AutoCompleteEmailAdapter(FragmentActivity context, int fragmentResourceId,
                                    MultiAutoCompleteTextView mactv, ProgressBar spinner, boolean useAutocomplete, boolean fromExchange, boolean addPermissionGroups, String roomId, String guid) {
        super(context, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        mFromExchange = fromExchange;
        mAddPermissionGroups = false;
        mAddPermissionGroups = addPermissionGroups;
        mProgressSpinner = spinner;
        // Throws ClassCastException if the context is not an AppCompatActivity.
        mAct = (AppCompatActivity) context;
        mGUID = guid;
        mRoomId = roomId;
        init(context, mactv, spinner, useAutocomplete);
        if (mAddPermissionGroups) {
            mGroupsOnly = new ArrayList<>();
            mAllPermittedGroups = new ArrayList<>();
            mGetGroupsTask = new GetWorkspaceGroupsTask();
            mGetGroupsTask.execute();
        }
    }

    /**
     * Server autocomplete is on only when the policy is non-null and enables it; with a null
     * policy only the given contacts are offered.
     */
    public AutoCompleteEmailAdapter(FragmentActivity context, int fragmentResourceId, List<ContactDetail> contactsEmailList,
                                    MultiAutoCompleteTextView mactv, ProgressBar spinner, OrganizationExchangePolicyJson orgExchangePolicy) {
        super(context, fragmentResourceId);
        mFragmentResourceId = fragmentResourceId;
        mAddPermissionGroups = false;
        boolean useAutocomplete = false;
        if (orgExchangePolicy != null) {
            useAutocomplete = orgExchangePolicy.isUseAutoComplete();
        }
        init(context, mactv, spinner, useAutocomplete);
        // Assigned after init, because init replaces mLocalAddresses with a new empty list.
        this.mLocalAddresses = contactsEmailList;
        combineAndSort();
        UpdateCaller();
    }

    /**
     * Tells the activity, if it implements IDataLoaded, that data for this adapter's fragment
     * resource id is ready.
     */
    private void UpdateCaller() {
        if (mFragAct instanceof IDataLoaded) {
            IDataLoaded caller = (IDataLoaded) mFragAct;
            caller.adapterDataLoaded(mFragmentResourceId);
        }
    }

    protected void init(FragmentActivity act, MultiAutoCompleteTextView mactv, ProgressBar spinner, boolean useAutocomplete) {
        // Bound to the main looper so that messages sent from worker threads still change the
        // spinner on the UI thread.
        mHandlerProgress = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (ProgressMessage.isEnabled(msg)) {
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    spinner.setVisibility(View.GONE);
                }
            }
        };
        // The spinner starts hidden until a fetch with a long enough prefix begins.
        spinner.setVisibility(View.GONE);
        mExchangeAPIEnabled = useAutocomplete;
        mFragAct = act;

        mLocalAddresses = new ArrayList<>();
        mExchangeAddresses = new ArrayList<>();
        mFilteredAddresses = new ArrayList<>();
        mFilteredItems = new ArrayList<>();
        mFilteredAddressesSize = 0;

        mMactv = mactv;
        mFilter = new SendFilter();
    }

    /**
     * Returns the published count rather than a list size; publishResults sets the count together
     * with mFilteredItems.
     */
    public int getCount() {
        return mFilteredAddressesSize;
    }

    @Override
    public Object getItem(int index) {
        // Group entries return their autocomplete name string and contacts return the
        // ContactDetail itself. For example, with two contacts and one group in the results, index
        // 2 yields the group's name, and index 3 yields null.
        if (index < mFilteredAddressesSize) {
            Object obj = mFilteredItems.get(index);
            if (obj instanceof AutoCompleteGroupAdapter.WorkspaceEntityListItem) {
                return ((AutoCompleteGroupAdapter.WorkspaceEntityListItem)obj).getAutoCompleteName();
            } else {
                return mFilteredItems.get(index);
            }
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A position past the current filtered list gives null instead of a row.
        if (mFilteredItems == null || position >= mFilteredItems.size()) {
            return null;
        } else {
            View actView = convertView;
            // Inflates a new row only when no recycled view is passed in.
            if (null == convertView) {
                final LayoutInflater abinflater = (LayoutInflater) mFragAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                actView = abinflater.inflate(R.layout.composer_auto_complete_list_item, null);
            }
            TextView name = (TextView) actView.findViewById(R.id.tvContactNameEmail);
            Object filteredItem = mFilteredItems.get(position);
            if (filteredItem instanceof ContactDetail) {
                ContactDetail pData = (ContactDetail) mFilteredItems.get(position);
                name.setText(pData.getDisplayName());
                ImageView img = (ImageView) actView.findViewById(R.id.imgContactIcon);
                // The order of checks matters: an entry that is a distribution list gets the list
                // icon even if it also has an Active Directory group.
                if (pData.isDistributionList()) {
                    img.setImageResource(R.drawable.user_dl_24dp);
                } else if (pData.getActiveDirectoryGroup() != null) {
                   img.setImageResource(R.drawable.ad_group);
                } else {
                    img.setImageResource(R.drawable.wd_ic_person_black_24dp);
                }
            } else {
                // Any item that is not a ContactDetail is cast to WorkspaceEntity, and its entity
                // type picks the icon, with the group icon as the fallback.
                WorkspaceEntity pData = (WorkspaceEntity) filteredItem;
                name.setText(pData.getDisplayName());
                ImageView img = (ImageView) actView.findViewById(R.id.imgContactIcon);
                switch (pData.getEntityType()) {
                    case ACTIVE_DIRECTORY_GROUP:
                        img.setImageResource(R.drawable.ad_group);
                        break;
                    case USER:
                        img.setImageResource(R.drawable.wd_ic_person_black_24dp);
                        break;
                    default:
                        img.setImageResource(R.drawable.wd_ic_group_black_24dp);
                        break;
                }
            }

            return actView;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bndl) {
        // Ignores the id and arguments; gives null when READ_CONTACTS is not granted.
        return createNameEmailCursorLoader(mFragAct);
    }

    /**
     * Builds a query over email data rows returning id, display name and address, limited to
     * contacts in visible groups with a non-null, non-empty address, sorted by display name with
     * localized collation. Returns null without the contacts permission.
     */
    public static CursorLoader createNameEmailCursorLoader(Context context) {

        final String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email._ID,
                CONTACT_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
        };

        final String SELECTION = "in_visible_group=" + "'1'" + " AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " IS NOT NULL"
                + " AND " + ContactsContract.CommonDataKinds.Email.ADDRESS + " != \"\" " ;
        CursorLoader result = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {

            result = new CursorLoader(context,
                    // Retrieve data from the Email table
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                PROJECTION,
                SELECTION,
                null,
                // Sort in the default sort order that is based on the locale of the device
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + "  COLLATE LOCALIZED ASC");
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cur) {
        // The old entries are cleared first, so a null cursor leaves no local contacts.
        mLocalAddresses.clear();
        if (cur != null) {
            mLocalAddresses = extractContactEmailList(cur);
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
        // The shown rows are not recomputed here; newly loaded contacts appear from the next
        // filtering pass, which reads the re-merged mCombinedAddresses.
        combineAndSort();
        UpdateCaller();
    }

    public static List<ContactDetail> extractContactEmailList(Cursor cur) {
        List<ContactDetail> contactsList = new ArrayList<ContactDetail>();

        if (cur == null) {
            return contactsList;
        }

        cur.moveToFirst();
        ContactDetail tmpDetail = null;
        while (!cur.isAfterLast()) {
            // Column indexes are looked up again on every row.
            int indexEmail = cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
            int indexCN = cur.getColumnIndex(CONTACT_NAME);
            String tmpEmail = cur.getString(indexEmail);
            String tmpCn = cur.getString(indexCN);
            if (EmailChipTextWatcher.isValidEmail(tmpEmail)) {
                // The duplicate check uses a probe built from the address alone, so it depends on
                // ContactDetail's equals; the first row seen for an address wins.
                tmpDetail = new ContactDetail(tmpEmail,"");
                if (!contactsList.contains(tmpDetail)) {
                    tmpCn = tmpEmail.equals(tmpCn) ? "" : tmpCn;
                    tmpDetail = new ContactDetail(tmpEmail, tmpCn);
                    contactsList.add(tmpDetail);
                }
            }
            cur.moveToNext();
        }
        return contactsList;
    }

    /**
     * Passes each entry's name, the value true, its distribution-list flag and its Active
     * Directory group guid to the ContactDetail constructor, keeping the input order.
     */
    protected List<ContactDetail> convertToContactDetails(List<ExchangeContactDetail> list) {
        List<ContactDetail> result = new ArrayList<>();
        for(ExchangeContactDetail item : list) {
            result.add(new ContactDetail(item.getName(), true, item.isDistributionList(), item.getActiveDirectoryGroupGuid()));
        }
        return result;
    }

    /**
     * Runs on the fetch task's worker thread. It asks the server for users, plus distribution
     * lists unless mUsersOnly is set, limited to the user's own organization and the typed prefix.
     * It returns null when the response or its items are null or the SDK throws, and the caller
     * treats null as no result.
     */
    protected List<ContactDetail> getAutoCompleteOptions(CharSequence prefix) {
        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mFragAct, mAccount);
        ListUserPermittedEntitiesSuggestionsJson request = new ListUserPermittedEntitiesSuggestionsJson();
        HashSet<EntityType> entityTypes = new HashSet<>();
        if (!mUsersOnly) {
            entityTypes.add(EntityType.DISTRIBUTION_LIST);
        }
        entityTypes.add(EntityType.USER);
        request.setEntityTypesToSuggest(entityTypes);
        request.setShowOnlyFromMyOrg(true);
        request.setPrefix(prefix.toString());
        List<ContactDetail> outItems = null;
        try {
            PagingItemListJson response = apiManager.getWebOnlyApiClient().listUserPermittedEntitiesSuggestions(request);
            if (response != null && response.getItems() != null) {
                List<BaseJson> inItems = response.getItems();
                outItems = new ArrayList<>();
                PermittedEntitySuggestionJson inItem;
                for(BaseJson item: inItems) {
                    // Each returned item is cast to PermittedEntitySuggestionJson; its address and
                    // distribution-list status are kept, and no Active Directory guid is set.
                    inItem = (PermittedEntitySuggestionJson)item;
                    outItems.add(new ContactDetail(inItem.getAddress(), true, inItem.getEntityType() == EntityType.DISTRIBUTION_LIST, null));
                }
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return outItems;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private void combineAndSort() {
        mCombinedAddresses = new ArrayList<ContactDetail>(mLocalAddresses);
        mCombinedAddresses.addAll(mExchangeAddresses);

        Collections.sort(mCombinedAddresses, new Comparator<ContactDetail>() {
            public int compare(ContactDetail m1, ContactDetail m2) {
                return String.CASE_INSENSITIVE_ORDER.compare(m1.getEmail(), m2.getEmail());
            }
        });
    }

    @Override
    public void recycle() {
        // Only a task in RUNNING status is cancelled, with interruption; a pending or finished
        // task is left alone.
        if (mGetExContTask != null) {
            if (mGetExContTask.getStatus() == AsyncTask.Status.RUNNING) {
                mGetExContTask.cancel(true);
            }
        }
        // Later callbacks that use mFragAct or mAct will find null after this.
        mFragAct = null;
        if (mGetGroupsTask != null) {
            if (mGetGroupsTask.getStatus() == AsyncTask.Status.RUNNING) {
                mGetGroupsTask.cancel(true);
            }
        }
        mAct = null;
    }

    /**
     * Resolves the account and API client, fetches the workspace entities for mRoomId and mGUID,
     * keeps the non-user ones sorted by display name, and publishes them into mAllPermittedGroups
     * for the filter. Each caught exception leaves a network error message that the activity
     * shows.
     */
    private final class GetWorkspaceGroupsTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * -1 means no error; any other value is a string resource id.
         */
        private int mError = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mAllPermittedGroups.clear();
            if (mProgressSpinner != null) {
                mProgressSpinner.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (mProgressSpinner != null) {
                mProgressSpinner.setVisibility(View.GONE);
            }
            // Requires mAct to be a ComposerActivity, or the cast throws.
            if (mError != -1) {
                ComposerActivity act;
                act = (ComposerActivity) mAct;
                act.postAlertMessage(mError, true);
            }
            // On success the activity is told the groups are ready and the adapter is notified,
            // but the suggestion list only includes them from the next filtering pass.
            if (result) {
                IDataLoaded caller = (IDataLoaded) mAct;
                caller.adapterDataLoaded(mFragmentResourceId);
                AutoCompleteEmailAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                if (!isCancelled()) {
                    mAccount = ValnoRoAccountManager.getActiveAccount(mAct);
                    if (mAccount != null) {
                        mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mAct, mAccount);
                    }
                }

                if (isCancelled() || mApiClient == null) {
                    return false;
                }

                // A network call on the worker thread; the exceptions caught below come from here
                // or from account lookup.
                WorkspaceEntityList groups = mApiClient.getWorkspaceGroups(mRoomId, mGUID);
                if (groups != null) {
                    List<WorkspaceEntity> items = groups.getItems();
                    if (items != null) {
                        for (WorkspaceEntity item : items) {
                            // User entries are skipped, so only group-like entities are added.
                            if (item.getEntityType() != Consts.RoomEntityType.USER) {
                                AutoCompleteGroupAdapter.WorkspaceEntityListItem newItem = new AutoCompleteGroupAdapter.WorkspaceEntityListItem(item);
                                mGroupsOnly.add(newItem);
                            }
                        }
                        Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
                    }

                    Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
                }

                if (isCancelled() || mGroupsOnly == null) {
                    return false;
                }
                // Cleared again before copying, so mAllPermittedGroups holds exactly the sorted
                // groups from this run.
                mAllPermittedGroups.clear();
                mAllPermittedGroups.addAll(mGroupsOnly);
                return true;
            } catch (final ValnoroNetworkException e) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            } catch (final ValnoRoAccountException e) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            } catch (final ValnoroServerException e) {
                mError = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            }
            // Reached only after a caught exception, with mError already set.
            return false;
        }
    }
    // Custom filter for send dialog Name/Email address field
    private class SendFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = null;

            // Stops the previous prefix's fetch so that a late response for old text cannot
            // trigger a re-filter.
            if (mGetExContTask != null && !mGetExContTask.isCancelled()) {
                mGetExContTask.cancel(true);
            }

            if (prefix != null && !mFilteringDisabled) {
                List<String> currentEnteredEmails = null;
                if (mFragAct instanceof EnterEmailFragment.IListPopUpHolder) {
                    EnterEmailFragment.IListPopUpHolder holder = (EnterEmailFragment.IListPopUpHolder)mFragAct;
                    currentEnteredEmails = holder.getCurrentEmailList(mFragmentResourceId);
                }
                // A pass started by a server response must not fetch again, or every response
                // would cause another fetch and another pass.
                if (mExchangeAPIEnabled && !mFilterDueToServerResponse) {
                    mGetExContTask = new GetExchangeContactsTask(prefix);
                    mGetExContTask.execute();
                } else {
                    // Clears the flag so the next pass started by typing fetches again.
                    mFilterDueToServerResponse = false;
                }

                mFilteredAddresses.clear();
                List<Object> filteredItems = new ArrayList<>();
                for (ContactDetail address : mCombinedAddresses) {
                    if (!address.isSelected && (
                            StringUtils.containsIgnoreCase(address.getEmail(), prefix.toString()) ||
                                    (address.getName() != null && !address.getName().equals("") && StringUtils.containsIgnoreCase(address.getName(), prefix.toString())))
                        ) {
                        if (mUsersOnly) {
                            if (address.getEmail() != null && (address.getEmail().contains("@") && address.getEmail().contains("."))) {
                                // It's acceptable
                            } else {
                                // Do not add it to results. This address does not provide legal email format
                                continue;
                            }
                        }
                        // Check that this contact is not in the list where address was manually added
                        if (currentEnteredEmails != null && currentEnteredEmails.contains(address.getEmail())) {
                            continue;
                        }
                        mFilteredAddresses.add(address);
                        filteredItems.add(address);
                    }
                }
                // Groups are matched by name only and are appended after all contacts.
                if (mAddPermissionGroups) {
                    for (AutoCompleteGroupAdapter.WorkspaceEntityListItem item : mAllPermittedGroups) {
                        if (!item.isSelected() && StringUtils.containsIgnoreCase(item.getName(), prefix.toString())) {
                            filteredItems.add(item);
                        }
                    }
                }

                // Set the Filter Results
                results = new FilterResults();
                // values holds contacts and groups together, and count is the combined size.
                results.values = filteredItems;
                results.count = filteredItems.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence arg0, FilterResults results) {
            if (results != null) {
                mFilteredItems = (List<Object>) results.values;
                // getCount reads this size, and it covers both contacts and group items. The list
                // and its size are replaced together on the UI thread.
                mFilteredAddressesSize = results.count;
            }
            if (results != null && results.count > 0) {
                notifyDataSetChanged();
                // Forces the dropdown open, so results that arrive after a server fetch are shown
                // without more typing.
                mMactv.showDropDown();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Toggles the selection flag that the filter checks. If the single all-permitted-members
     * item's display name equals the address, only that item changes. Otherwise every contact
     * whose email matches exactly, case included, is changed, duplicates too, and then groups with
     * that exact name.
     */
    private void findAddressAndSetSelected(String address, boolean isSelected) {
        if (mCombinedAddresses == null) {
            return;
        }
        if (mOneForAll != null && mOneForAll.size() == 1) {
            if (mOneForAll.get(0).getDisplayName().equals(address)) {
                mOneForAll.get(0).setIsSelected(isSelected);
                return;
            }
        }

        // Local entries are the same objects across merges, so their flags last. Fetched entries
        // are new objects after each fetch, so a flag set on an earlier fetch's object is not
        // carried over.
        for (ContactDetail cd : mCombinedAddresses) {
            if (cd.getEmail().equals(address)) {
                cd.isSelected = isSelected;
            }
        }
        if (mAddPermissionGroups) {
            for (AutoCompleteGroupAdapter.WorkspaceEntityListItem item : mAllPermittedGroups) {
                if (item.getName().equals(address)) {
                    item.isSelected = isSelected;
                }
            }
        }
    }

    @Override
    public void addressAdded(String address) {
        // Called when a chip for this address is added.
        findAddressAndSetSelected(address, true);
    }

    @Override
    public void addressRemoved(String address) {
        // Called when a chip for this address is removed, which makes the entry match again.
        findAddressAndSetSelected(address, false);
    }

    @Override
    public List<List<HelpAddUserAdapter.AddUserItem>> getExpandableItems() {
        return null;
    }

    @Override
    public List<String> getGroupTitles() {
        return null;
    }

    @Override
    public List getItems() {
        // Gives only the local contacts, without server results or groups.
        return mLocalAddresses;
    }

    /**
     * Fetches server suggestions for one prefix of at least two characters. On success it replaces
     * mExchangeAddresses, re-merges, and runs the filter again. The first failure shows a dialog
     * that offers to close the activity.
     */
    private final class GetExchangeContactsTask extends AsyncTask<Void, Void, Boolean> {
        private CharSequence mPrefix;
        private int mError;

        public GetExchangeContactsTask(CharSequence prefix) {
            mPrefix = prefix;
            mError = -1;
            // Hides any spinner left by the cancelled previous task as soon as the new task is
            // created.
            if (mHandlerProgress != null) {
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mHandlerProgress != null) {
                // For example, the prefix "a" keeps the spinner hidden and "ab" shows it, matching
                // the two-character minimum in doInBackground.
                mHandlerProgress.sendMessage(ProgressMessage.build((mPrefix.length() >= 2
                        ? ProgressState.ENABLE : ProgressState.DISABLE)));
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            if (mHandlerProgress != null) {
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
            }
            // Cancelled tasks and short prefixes end quietly without re-filtering.
            if (isCancelled() || mPrefix.length() < 2) {
                return;
            }

            // Only the first error shows a dialog: Close finishes the activity and Continue
            // dismisses it. mFragAct must be a ComposerActivity, or the cast throws.
            if (mError != -1 && !mExchangeErrorOccured) {
                ComposerActivity act;
                // Alert dialog occurs only one time.
                // Then user can ignore results and
                // try to continue.
                mExchangeErrorOccured = true;

                act = (ComposerActivity) mFragAct;

                act.createYesNoDialog(
                        R.string.composer_error_button_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mFragAct.finish();
                            }
                        },
                        R.string.composer_error_button_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        },
                        R.string.composer_error_title,
                        mError
                );


            } else if (result) {
                // Set before filter is called, so the pass it starts only re-filters the new data
                // and does not fetch again.
                mFilterDueToServerResponse = true;
                mFilter.filter(mPrefix);
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            if (mHandlerProgress != null) {
                mHandlerProgress.sendMessage(ProgressMessage.build(ProgressState.DISABLE));
            }
        }

        protected void reportError(Exception e) {
             // The stored id becomes the dialog message in onPostExecute.
             mError = R.string.composer_error_network_get_exchange;
             WDLog.getLog().printStackTrace(e);
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                if (mPrefix.length() < 2) {
                    return false;
                }
                if (!isCancelled()) {
                    mAccount = ValnoRoAccountManager.getActiveAccount(mFragAct);
                    if (mAccount != null) {
                        mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mFragAct, mAccount);
                    }
                }

                if (isCancelled() || mApiClient == null) {
                    return false;
                }

                if (mFromExchange) {
                    // Whichever source is used, a result that arrives after cancellation is
                    // dropped, so suggestions for text that has changed are not merged.
                    UserExchangeContacts items = mApiClient.getExchangeContacts(mPrefix);
                    if (items != null && items.getItems() != null && !isCancelled()) {
                        mExchangeAddresses = convertToContactDetails(items.getItems());
                        combineAndSort();
                        return true;
                    }
                } else  {
                    List<ContactDetail> items = getAutoCompleteOptions(mPrefix);
                    // Null from getAutoCompleteOptions gives false with mError still -1, so no
                    // dialog appears and the filter does not run again.
                    if (items != null && !isCancelled()) {
                        mExchangeAddresses = items;
                        combineAndSort();
                        return true;
                    }
                }
            } catch (final ValnoroNetworkException e) {
                reportError(e);
            } catch (final ValnoRoAccountException e) {
                reportError(e);
            } catch (final ValnoroServerException e) {
                // A credentials error returns true without new data: the filter re-runs with the
                // existing lists and no dialog is shown.
                if (e.getResultCode() == ResultCode.CREDS_ERROR) {
                    return true;
                } else {
                    reportError(e);
                }
            }
            return false;
        }
    }

    @Override
    public void disableFiltering(boolean isEnabled) {
        // The argument is stored as it is, so true turns filtering off and performFiltering then
        // returns null.
        mFilteringDisabled = isEnabled;
    }

    @Override
    public HelpAddUserAdapter.AddUserItem getItemAt(int position) {
        // No range check: it throws if the position is out of range or if the item is not an
        // AddUserItem.
        return (HelpAddUserAdapter.AddUserItem)mFilteredItems.get(position);
    }

    /**
     * A single entry meaning all permitted members; its display and autocomplete names both come
     * from the same string resource, and its selection is kept in the item itself.
     */
    public class AllPermitedMembersUser implements HelpAddUserAdapter.AddUserItem {
        private Context mContext;
        public AllPermitedMembersUser(Context context) {
            mContext = context;
        }

        @Override
        public String getDisplayName() {
            return mContext.getString( R.string.composer_to_all_permited_members_chip_text );
        }

        @Override
        public boolean isSelected() {
            return m_allPermitedMembersIsSelected;
        }

        @Override
        public void setIsSelected(boolean isSelected) {
            m_allPermitedMembersIsSelected = isSelected;
        }

        @Override
        public boolean isGroup() {
            return false;
        }

        @Override
        public boolean isToAllGroups() {
            return false;
        }

        @Override
        public boolean isToAllPermitedMembers() {
            return true;
        }

        @Override
        public String getAutoCompleteName() {
            return mContext.getString( R.string.composer_to_all_permited_members_chip_text );
        }

        @Override
        public boolean isDistributionList() {
            return false;
        }

        @Override
        public boolean isExchangeContact() {
            return false;
        }

        private boolean m_allPermitedMembersIsSelected = false;
    }

    @Override
    public void setUsersOnly(boolean usersOnly) {
        mUsersOnly = usersOnly;
    }

    public Object [] getAllPermitedMembersOption() {
        // The list is created once, with mFragAct as the context. Every call returns a new array
        // holding the same item object.
        if (mOneForAll == null) {
            mOneForAll = new ArrayList<HelpAddUserAdapter.AddUserItem>();
            mOneForAll.add(new AllPermitedMembersUser(mFragAct));
        }
        return mOneForAll.toArray();
    }

    @Override
    public boolean isAllPermitedUsersSelected() {
        // This item's isToAllPermitedMembers is always true, so the result is true once
        // getAllPermitedMembersOption has run, whether or not the item is selected.
        if (mOneForAll != null) {
            if (mOneForAll.size() == 1) {
                HelpAddUserAdapter.AddUserItem item = mOneForAll.get(0);
                return item.isToAllPermitedMembers();
            }
        }
        return false;
    }

    @Override
    public void initLoader(int id) {
        // Without the contacts permission no loader starts and the local contacts stay empty.
        if (ContextCompat.checkSelfPermission(mFragAct, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // initLoader reuses an existing loader with the same id, so repeated calls do not query
        // the contacts again.
        mFragAct.getSupportLoaderManager().initLoader(id, null, this);
    }

    private class WorkspaceAlphebeticalComparator implements Comparator<AutoCompleteGroupAdapter.WorkspaceEntityListItem> {
        /**
         * Orders groups by display name, ignoring case.
         */
        @Override
        public int compare(AutoCompleteGroupAdapter.WorkspaceEntityListItem leftItem, AutoCompleteGroupAdapter.WorkspaceEntityListItem rightItem) {
            String leftName = leftItem.getDisplayName();
            String rightName = rightItem.getDisplayName();
            return leftName.compareToIgnoreCase(rightName);
        }
    }
}
