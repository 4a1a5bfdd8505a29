/*
 * Backs the grouped add-user popup list. Each outer list entry is a group whose title sits at the
 * same index in the titles list, and each child row shows an item's display name, selection check
 * box and entity icon. Taps on a child's box or name go to HelpAddUserAdapter.itemClicked with
 * send mode off, so checking appends the item's autocomplete name to the field and unchecking
 * deletes its chip. refreshData swaps both lists together and redraws.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;

import java.util.List;

public class HelpAddUserExpandableAdapter extends BaseExpandableListAdapter {

	private List<List<HelpAddUserAdapter.AddUserItem>> mItems;
	private Context mContext;
	private BaseChipTextWatcher mChipWatcher;
	private MultiAutoCompleteTextView mToAutoComplete;
	private SimpleSpanTokenizer mSimpleTokenizer;
	private List<String> mGroupTitles;

	/**
	 * textViewResourceId is not used. objects and groupTitles are kept as given, not copied, and
	 * groupTitles needs an entry for each group.
	 */
	public HelpAddUserExpandableAdapter(Context context, int textViewResourceId,
			List<List<HelpAddUserAdapter.AddUserItem>> objects, BaseChipTextWatcher chipWatcher, MultiAutoCompleteTextView toAutoComplete, SimpleSpanTokenizer simpleTokenizer, List<String> groupTitles) {
		mContext = context;
		mItems = objects;
		mChipWatcher = chipWatcher;
		mToAutoComplete = toAutoComplete;
		mSimpleTokenizer = simpleTokenizer;
		mGroupTitles = groupTitles;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions and hasStableIds reports false, so ids do not follow an item
		// when the lists are refreshed.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
	        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.composer_auto_complete_help_add_user_list_item, null);
		}
		TextView textViewItem = (TextView) v.findViewById(R.id.tvItem);
		HelpAddUserAdapter.AddUserItem addUserItem = mItems.get(groupPosition).get(childPosition);
		textViewItem.setText(addUserItem.getDisplayName());
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.cbIsSelected);
		checkBox.setChecked(addUserItem.isSelected());
		// Both listeners are built anew on every bind, because a recycled row would otherwise keep
		// the positions of the row it last showed.
		checkBox.setOnClickListener(new CheckBoxOnClickListener(groupPosition, childPosition));
		textViewItem.setOnClickListener(new TextToCheckOnClickListener(checkBox, groupPosition, childPosition));
		ImageView entityTypeImage = (ImageView)v.findViewById(R.id.ivEntityType);
		// getImageAsset casts the item, so every child must be a WorkspaceEntityListItem.
		entityTypeImage.setImageResource(HelpAddUserAdapter.getImageAsset(addUserItem));
		entityTypeImage.setVisibility(View.VISIBLE);
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.composer_auto_complete_help_add_user_group_title_item, null);
        }
        TextView tvGroup = (TextView) convertView.findViewById(R.id.tvGroupTitle);
        // Reads the title by group index, so a titles list shorter than the items list throws
        // here.
        tvGroup.setText(mGroupTitles.get(groupPosition));
        return convertView;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public void refreshData(List<List<HelpAddUserAdapter.AddUserItem>> objects, List<String> groupTitles) {
		mItems = objects;
		mGroupTitles = groupTitles;
		notifyDataSetChanged();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are reported as not selectable, so taps on a row act through the check box and
		// text listeners set in getChildView.
		return false;
	}

	private class CheckBoxOnClickListener implements View.OnClickListener {

		int mGroupPosition, mChildPosition;

		public CheckBoxOnClickListener(int groupPosition, int childPosition)
		{
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
		}

		@Override
		public void onClick(View _cb)
		{
			CheckBox cb = (CheckBox) _cb;
			// Positions were captured at bind time, but the item is looked up in the current lists
			// when clicked. The false means no trailing space is appended after a checked item.
			HelpAddUserAdapter.itemClicked(cb.isChecked(), mItems.get(mGroupPosition).get(mChildPosition), mSimpleTokenizer, mChipWatcher, mToAutoComplete, false);
		}
	}
	
	
	private class TextToCheckOnClickListener implements View.OnClickListener {

		CheckBox mCB;
		int mGroupPosition, mChildPosition;

		public TextToCheckOnClickListener(CheckBox cb, int groupPosition, int childPosition)
		{
			mCB = cb;
			mGroupPosition = groupPosition;
			mChildPosition = childPosition;
		}

		@Override
		public void onClick(View _tv)
		{
			// Toggling first gives itemClicked the box's new state.
			mCB.toggle();
			HelpAddUserAdapter.itemClicked(mCB.isChecked(), mItems.get(mGroupPosition).get(mChildPosition), mSimpleTokenizer, mChipWatcher, mToAutoComplete, false);
		}
	}


}
