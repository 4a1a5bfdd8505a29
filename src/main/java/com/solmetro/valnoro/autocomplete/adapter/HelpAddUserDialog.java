/*
 * Shows recipient suggestions in a popup that holds a flat list, an expandable list and a loading
 * spinner from one layout, with only one list active at a time. setAdapter or setExpandableAdapter
 * chooses the mode. dataLoaded then hides the spinner, shows the matching list and pushes new data
 * into the stored adapter. adjustWidth sizes whichever list the mode selects.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.solmetro.valnoro.R;

import java.util.List;

public class HelpAddUserDialog extends PopupWindow {
	public ListView mList;
	public ExpandableListView mExpandableList;
	private Object mCurrentAdapter;
	private LinearLayout mLoadingSpinner;
	private boolean mExpandableMode;

	/**
	 * The layout given by id must contain lvAddHelper, elvAddHelper and llLoading.
	 */
	public HelpAddUserDialog(Context context, int id) {
		super(context);
		
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.rounded_border_gray));
		
		// get layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = inflater.inflate(id, null);
		setContentView(layoutView);
		mList = (ListView)layoutView.findViewById(R.id.lvAddHelper);
		mExpandableList = (ExpandableListView)layoutView.findViewById(R.id.elvAddHelper);
		mLoadingSpinner = (LinearLayout)layoutView.findViewById(R.id.llLoading);
		mExpandableMode = false;
	}

	public void setAdapter(ArrayAdapter adapter) {
		mCurrentAdapter = adapter;
		mList.setAdapter(adapter);
		mExpandableMode = false;
	}
	
	public void setExpandableAdapter(BaseExpandableListAdapter adapter) {
		mCurrentAdapter = adapter;
		mExpandableList.setAdapter(adapter);
		mExpandableMode = true;
	}

	public void dataLoaded(List<HelpAddUserAdapter.AddUserItem> items, List<List<HelpAddUserAdapter.AddUserItem>> expandableItems, List<String> groupTitles) {
		mLoadingSpinner.setVisibility(View.GONE);
		mList.setVisibility(mExpandableMode ? View.GONE : View.VISIBLE);
		mExpandableList.setVisibility(mExpandableMode ? View.VISIBLE : View.GONE);
		// The refresh casts by mode, so a flat adapter must be a HelpAddUserAdapter and an
		// expandable one a HelpAddUserExpandableAdapter. Visibility changes even when no refresh
		// happens.
		if ((items != null || (expandableItems != null && groupTitles != null)) && mCurrentAdapter != null) {
			if (!mExpandableMode) {
				((HelpAddUserAdapter)mCurrentAdapter).refreshData(items);
			}
			else {
				((HelpAddUserExpandableAdapter)mCurrentAdapter).refreshData(expandableItems, groupTitles);
			}
		}
	}

    public int adjustWidth(int width, int screenWidth) {
        // The popup takes what the screen leaves after the given width, e.g. 1080 minus 200 gives
        // 880. That width is applied to the active list and to the spinner, and then returned.
        int suggestedWidth = screenWidth - width;
		ListView lv;
		if (mExpandableMode)
			lv = mExpandableList;
		else
			lv = mList;
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.width = suggestedWidth;
		lv.setLayoutParams(lp);
        ViewGroup.LayoutParams lp2 = mLoadingSpinner.getLayoutParams();
        lp2.width = suggestedWidth;
  		mLoadingSpinner.setLayoutParams(lp2);
		return suggestedWidth;
	}
}
