/*
 * Declares the contract for autocomplete recipient adapters built on ArrayAdapter: loading for a
 * fragment resource, release, a filtering toggle, flat and grouped item access with group titles,
 * and notices when an address is added or removed. The protected fields give subclasses shared
 * state with defaults, and IDataLoaded lets a listener receive a recipient count once data is
 * ready.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AutoCompleteBaseAdapter extends ArrayAdapter {

    protected boolean mFilteringDisabled = false;
    protected int mFragmentResourceId = 0;
    /**
     * Starts as an empty list rather than null, so subclasses can add to it without a null check.
     */
    protected List<HelpAddUserAdapter.AddUserItem> mAddUserItems = new ArrayList<HelpAddUserAdapter.AddUserItem>();

    public AutoCompleteBaseAdapter(Context context, int resource) {
        super(context, resource);
    }

    public abstract void initLoader(int fragmentResourceId);

    public abstract boolean isAllPermitedUsersSelected();

    public abstract void setUsersOnly(boolean usersOnly);

    public abstract void recycle();

    public abstract void disableFiltering(boolean disableAutoComplete);

    public abstract List<HelpAddUserAdapter.AddUserItem> getItems();

    public abstract List<List<HelpAddUserAdapter.AddUserItem>> getExpandableItems();

    public abstract List<String> getGroupTitles();

    public abstract HelpAddUserAdapter.AddUserItem getItemAt(int position);

    public abstract void addressRemoved(String address);

    public abstract void addressAdded(String address);

    public interface IDataLoaded {
        void adapterDataLoaded(int recipientCount);
    }

}
