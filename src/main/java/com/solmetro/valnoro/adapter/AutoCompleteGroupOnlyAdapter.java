/*
 * Offers group-only suggestions for an auto-complete field, drawing each entry with one group icon
 * and its display name. The list given to the constructor stays shared with ArrayAdapter as
 * `items`, so the filter's clear and add calls reshape the same list that getView and getItemAt
 * read. `itemsAll` keeps the full set from construction for each search, and disableFiltering
 * restores it.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;

import java.util.ArrayList;

public class AutoCompleteGroupOnlyAdapter extends ArrayAdapter<HelpAddUserAdapter.AddUserItem> {

    /**
     * Same object the ArrayAdapter superclass holds, so it always matches the suggestions on
     * screen.
     */
    private ArrayList<HelpAddUserAdapter.AddUserItem> items;
    /**
     * Shallow copy taken once; later adapter changes don't reach it, so each search scans the full
     * original set.
     */
    private ArrayList<HelpAddUserAdapter.AddUserItem> itemsAll;
    private int viewResourceId;

    private boolean mDisableFiltering = false;

    public AutoCompleteGroupOnlyAdapter(Context context, int viewResourceId, ArrayList<HelpAddUserAdapter.AddUserItem> items) {
        super(context, viewResourceId, items);
        this.items = items;
        this.itemsAll = (ArrayList<HelpAddUserAdapter.AddUserItem>) items.clone();
        this.viewResourceId = viewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(viewResourceId, null);
        }
        // Position indexes the filtered list.
        HelpAddUserAdapter.AddUserItem item = items.get(position);
        if (item != null) {
            ImageView imgContactIcon = (ImageView) v.findViewById(R.id.imgContactIcon);
            imgContactIcon.setImageResource(R.drawable.wd_ic_group_black_24dp);
            TextView tvContactNameEmail = (TextView) v.findViewById(R.id.tvContactNameEmail);
            if (tvContactNameEmail != null) {
                tvContactNameEmail.setText(item.getDisplayName());
            }
        }
        return v;
    }

    /**
     * Reads the filtered list, so a dropdown position maps to the entry the user saw.
     */
    public HelpAddUserAdapter.AddUserItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            return ((HelpAddUserAdapter.AddUserItem)resultValue).getDisplayName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (mDisableFiltering){
                return null;
            }
            if(constraint != null) {
                ArrayList<HelpAddUserAdapter.AddUserItem> suggestions = new ArrayList<HelpAddUserAdapter.AddUserItem>();
                for (HelpAddUserAdapter.AddUserItem user : itemsAll) {
                    // Case-insensitive prefix match on the whole name: "de" matches "Design Team"
                    // but not "Old design".
                    if(user.getDisplayName().toLowerCase().startsWith(constraint.toString().toLowerCase())){
                        suggestions.add(user);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives zero results, which publishResults treats as no match,
                // keeping the current list.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<HelpAddUserAdapter.AddUserItem> filterList = (ArrayList<HelpAddUserAdapter.AddUserItem>) results.values;
            // Matches replace the adapter's list; with none, the list is kept and the view is told
            // its data is invalid.
            if(results != null && results.count > 0) {
                clear();
                for (HelpAddUserAdapter.AddUserItem user : filterList) {
                    add(user);
                }
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Refills the adapter with every entry in itemsAll, undoing any earlier filter.
     */
    public void disableFiltering(){
        clear();
        for (HelpAddUserAdapter.AddUserItem user : itemsAll) {
            add(user);
        }
    }
}
