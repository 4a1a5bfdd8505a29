/*
 * Backs the flat add-user popup list and holds the click logic that turns a row's check box into
 * an edit of the recipient field. Rows bind an item's display name, its selection flag and,
 * outside send mode, an entity icon. Taps on the box or the name both reach itemClicked, which
 * appends the item's autocomplete name or deletes its chip, and updates the flag only on success.
 * The expandable adapter reuses the static methods, and refreshData swaps the list the rows read
 * from.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.autocomplete.textwatchers.BaseChipTextWatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelpAddUserAdapter extends ArrayAdapter{

	public interface AddUserItem{
		String getDisplayName();
		boolean isGroup(); 
		boolean isExchangeContact();
		boolean isDistributionList();
		void setIsSelected(boolean isSelected);
		boolean isSelected();
		boolean isToAllGroups();
        boolean isToAllPermitedMembers();
		String getAutoCompleteName();
		
	}

	private List<AddUserItem> items;
	private Context mContext;
	private BaseChipTextWatcher mChipWatcher;
	private MultiAutoCompleteTextView mToAutoComplete;
	private boolean mInSendMode;
	private SimpleSpanTokenizer mSimpleTokenizer;
	private static int NOT_FOUND = -1;

	public HelpAddUserAdapter(Context context, int textViewResourceId,
			Object[] objects, BaseChipTextWatcher chipWatcher, MultiAutoCompleteTextView toAutoComplete, boolean inSendMode, SimpleSpanTokenizer simpleTokenizer) {
		super(context, textViewResourceId, objects);
		mContext = context;
		// This is a separate ArrayList built from the array; getCount, getView and the click
		// listeners read this list, and refreshData replaces it.
		items = new ArrayList(Arrays.asList(objects));
		mChipWatcher = chipWatcher;
		mToAutoComplete = toAutoComplete;
		mInSendMode = inSendMode;
		mSimpleTokenizer = simpleTokenizer;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
	        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.composer_auto_complete_help_add_user_list_item, null);
		}
		TextView textViewItem = (TextView) v.findViewById(R. id.tvItem);
		AddUserItem addUserItem = items.get(position);
		textViewItem.setText(addUserItem.getDisplayName());
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.cbIsSelected);
		checkBox.setChecked(addUserItem.isSelected());
		checkBox.setOnClickListener(new CheckBoxOnClickListener(position));
		textViewItem.setOnClickListener(new TextToCheckOnClickListener(checkBox, position));
		if (!mInSendMode) {
			ImageView entityTypeImage = (ImageView)v.findViewById(R.id.ivEntityType);
			entityTypeImage.setImageResource(getImageAsset(addUserItem));
			entityTypeImage.setVisibility(View.VISIBLE);
		}
		return v;
	}
	
	/**
	 * @param item - WorkspaceEntityListItem
	 * @return - resourceImageAsset
	 */
	public static int getImageAsset(AddUserItem item) {
        // Unchecked cast, so the item must be a WorkspaceEntityListItem. USER gives the person
        // icon, ACTIVE_DIRECTORY_GROUP gives the directory-group icon, and any other type gives
        // the generic group icon.
        AutoCompleteGroupAdapter.WorkspaceEntityListItem EntityItem = (AutoCompleteGroupAdapter.WorkspaceEntityListItem)item;
        int resourceImageAsset;
        switch (EntityItem.getEntityType()) {
            case USER:
                resourceImageAsset = R.drawable.wd_ic_person_black_24dp;
                break;
            case ACTIVE_DIRECTORY_GROUP:
                resourceImageAsset = R.drawable.ad_group;
                break;
            default:
                resourceImageAsset = R.drawable.wd_ic_group_black_24dp;
        }

        return resourceImageAsset;
    }

	public static boolean itemClicked(boolean isChecked, AddUserItem item, SimpleSpanTokenizer simpleTokenizer, 
			BaseChipTextWatcher chipWatcher, MultiAutoCompleteTextView toAutoComplete, boolean inSendMode) {
		boolean success = true;
		String appendAfter = null;
		// Captured before any edit; it is appended to the field afterwards only when the click
		// fails and a field exists.
		if (simpleTokenizer != null) {
			if (simpleTokenizer.hasTextAtEnd()) {
				appendAfter = simpleTokenizer.getTrailingText(true);
			}
		}
		if (!isChecked && toAutoComplete == null) {
			success = false;
		}
		else if (!isChecked) {
			Editable text = toAutoComplete.getText();
			BaseChipTextWatcher.ClickSpan[] spans = text.getSpans(0, toAutoComplete.getText().length(), BaseChipTextWatcher.ClickSpan.class);
			int start = NOT_FOUND;
			int i = 0;
			int end = NOT_FOUND;
			// Stops at the first chip whose email matches, and the watcher is told of the removal
			// before the text is deleted.
			while (start==NOT_FOUND && i < spans.length) {
				if (spans[i].getEmail().equals(item.getAutoCompleteName()))	{
					start = text.getSpanStart(spans[i]);
					// The extra 1 also deletes the character after the chip, e.g. a chip spanning
					// 10 to 17 is removed together with its separator as delete(10, 18).
					end = text.getSpanEnd(spans[i]) + 1;
					chipWatcher.chipRemoved(spans[i].getEmail());
				}
				i++;
			}
			if (start!=NOT_FOUND && end!=NOT_FOUND)
				text.delete(start, end); 
			else success = false;
		}
		else {
			// The watcher's selected item, auto-selected flag and word length are set before the
			// append, so they are already in place when the field's text changes.
			chipWatcher.setLastItemSelected(item);
			chipWatcher.mAutoSelected = true;
			chipWatcher.mWordLength = item.getAutoCompleteName().length();
			if (toAutoComplete != null) {
				toAutoComplete.getText().append(item.getAutoCompleteName());
				if (inSendMode)
					toAutoComplete.getEditableText().append(" ");
			}
			else {
				// Without a field, the text goes to the watcher's own view and the call reports
				// failure, so the item's flag stays unchanged.
				chipWatcher.getAutoCompleteTextView().setText(item.toString());
				success = false;
			}
		}
		// The flag only follows the box on success, so after a failure the next bind of the row
		// restores the box from the old flag.
		if (success)
			item.setIsSelected(isChecked);
		if (appendAfter != null && !success && toAutoComplete != null) {
			toAutoComplete.getEditableText().append(appendAfter);
		}
		return success;
	}
	

	@Override
    public int getCount()
    {
       // Counts the items list rather than ArrayAdapter's own storage, which refreshData does not
       // touch.
       return items.size();
    }
	
	public List<AddUserItem> getItems() {
		return items;
	}
	
	public void refreshData(List<AddUserItem> addUserList) {
		items = addUserList;
		notifyDataSetChanged();
	}

	private class CheckBoxOnClickListener implements View.OnClickListener {

		int mPosition;

		public CheckBoxOnClickListener(int position)
		{
			mPosition = position;
		}

		@Override
		public void onClick(View _cb)
		{
			CheckBox cb = (CheckBox) _cb;
			itemClicked(cb.isChecked(), items.get(mPosition), mSimpleTokenizer, mChipWatcher, mToAutoComplete, mInSendMode);
		}
	}
	
	
	private class TextToCheckOnClickListener implements View.OnClickListener {

		CheckBox mCB;
		int mPosition;

		public TextToCheckOnClickListener(CheckBox cb, int position)
		{
			mCB = cb;
			mPosition = position;
		}

		@Override
		public void onClick(View _tv)
		{
			// Toggling first makes isChecked report the new state that itemClicked applies.
			mCB.toggle();
			itemClicked(mCB.isChecked(), items.get(mPosition), mSimpleTokenizer, mChipWatcher, mToAutoComplete, mInSendMode);
		}
	}

}
