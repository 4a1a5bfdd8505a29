/*
 * Backs a list of group member names, each drawn with an icon for the member type that the
 * activity reports. The constructor copies the names into a master list and a display list, then
 * sorts only the display list. filter rebuilds the display list from the master list, records
 * where the text was found in each match, and sorts again. getView highlights the recorded range
 * and gives each row an actions button that opens a menu dialog for the activity to fill.
 */
package com.solmetro.valnoro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ListPermittedGroupMembersActivity;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.valnoro.api.sdk.enums.EntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPermittedGroupMembersAdapter extends BaseAdapter{	
	private Integer mRoomId;
	private ListPermittedGroupMembersActivity mActivity;
	private static LayoutInflater inflater = null;
	private Dialog mContextMenuDialog;
	/**
	 * Kept in the order given; only the display list is ever sorted.
	 */
	private List<String> mMembers;
	private List<String> mMembersToDisplayList;
	/**
	 * Maps a member name to {start, length} of its filter match. It is cleared on every filter
	 * call and stays empty until a non-empty filter runs.
	 */
	Map<String, int[]> mFoundRanges;
	private String mGroupName;
	
	public class Holder
    {
        TextView tvEmail;
        ImageView ivRecipientIcon;
        ImageView ivPermissionsActions;
    }
	
	public ListPermittedGroupMembersAdapter(ListPermittedGroupMembersActivity activity, List<String> members, Integer roomId, String groupName)
    {
		mMembers = new ArrayList<String>();
		mMembersToDisplayList = new ArrayList<String>();
		mFoundRanges = new HashMap<String, int[]>();
		// A null members list gives an empty adapter.
		if (members != null){
			mMembers.addAll(members);
		}
		mMembersToDisplayList.addAll(mMembers);
        mRoomId = roomId;
        mActivity = activity;
        mGroupName = groupName;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        sortMembers();
    }

	/**
	 * Sorts only the display list. A GROUP_MANAGER always sorts before any member of another type.
	 * For example, manager "zed" goes before user "amy". Members on the same side compare names,
	 * ignoring case.
	 */
	private void sortMembers(){
		Collections.sort(mMembersToDisplayList, new Comparator<String>() {
		   public int compare(String s1, String s2) {

			   // getMemberType must return non-null for every member, because name() is called on
			   // the result.
			   EntityType entityType1 =  mActivity.getMemberType(s1);
			   EntityType entityType2 =  mActivity.getMemberType(s2);

			   // a group manager is placed before a user
			   boolean isManager1 = entityType1.name().equals("GROUP_MANAGER");
			   boolean isManager2 = entityType2.name().equals("GROUP_MANAGER");
			   if (isManager1 != isManager2){
				   return isManager1 ? -1 : 1;
			   }
			   return s1.compareToIgnoreCase(s2);
		   }
		 });
	}
	
	@Override
	public int getCount() 
	{
		return mMembersToDisplayList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mMembersToDisplayList.get(position);
	}
	
	/**
	 * Returns the stored array only when it holds at least one complete pair. A null result makes
	 * getView draw plain text.
	 */
	private int[] getFoundRanges(String szMember) {
		if (szMember != null && mFoundRanges != null && mFoundRanges.size() != 0) {
			int[] arr = mFoundRanges.get(szMember);
			boolean isValid = (arr != null && arr.length >= 2 && arr.length%2 == 0);
			return isValid ? arr : null;
		} 
		return null;
	}

	private Spannable getSpannableDisplay(String szMember, int[] ranges){
		Spannable spanText = new SpannableString(szMember);
		BackgroundColorSpan[] spans = spanText.getSpans(0, spanText.length(), BackgroundColorSpan.class);
		for (BackgroundColorSpan span: spans) {
			spanText.removeSpan(span);
		}
		// Only the first pair is used, ranges[0] as start and ranges[1] as length; for example,
		// {2, 2} on "Joanna" highlights "an".
		spanText.setSpan(new BackgroundColorSpan(mActivity.getResources().getColor(R.color.gradient_end_color_yellow_alt)),
				ranges[0], ranges[0] + ranges[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanText;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
    {
		final String szDisplay = mMembersToDisplayList.get(position);
        
		final int entityIcon = ValnoroUtils.getIconForEntityType(mActivity.getMemberType(szDisplay));

		Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.list_permitted_group_members_row_layout, null);
        holder.ivRecipientIcon = (ImageView) rowView.findViewById(R.id.recipient_icon);
        holder.tvEmail = (TextView) rowView.findViewById(R.id.member_name);
        holder.ivPermissionsActions = (ImageView) rowView.findViewById(R.id.permissions_actions);

		int []arr = getFoundRanges(szDisplay);
		if (arr == null){
			holder.tvEmail.setText(szDisplay);
		} else {
			holder.tvEmail.setText(getSpannableDisplay(szDisplay, arr));
		}
        
		holder.ivRecipientIcon.setImageResource(entityIcon);
        holder.ivPermissionsActions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
    		    // Each click builds a new dialog and overwrites mContextMenuDialog, so
    		    // getContextMenuDialog returns the dialog from the latest click, or null before
    		    // any click.
    		    mContextMenuDialog = new WDMenuDialog(v.getContext(), R.layout.permitted_group_member_action_dialog_layout);
    		    
                ImageView ivIcon = (ImageView)mContextMenuDialog.findViewById(R.id.member_icon);
        		ivIcon.setImageResource(entityIcon);

        		TextView tvTitle = (TextView)mContextMenuDialog.findViewById(R.id.member_name);
        		tvTitle.setText(szDisplay);
        	    
    			mActivity.prepareGroupActionDialog(szDisplay, mContextMenuDialog);
            }
        });
        
        return rowView;
    }
	
	public Dialog getContextMenuDialog() {
		return mContextMenuDialog;
	}
	
	/**
	 * filterText must not be null. Each name is lowercased and searched with TextUtils.indexOf,
	 * and a hit at index 2 for a two-letter text is stored as {2, 2}. That index is then used to
	 * highlight the original name. Empty text restores every member with no highlights.
	 */
	public void filter(String filterText) {  
		filterText = filterText.toLowerCase();
		mMembersToDisplayList.clear();
		mFoundRanges.clear();
		
		if (filterText.length() == 0) 
		{
			mMembersToDisplayList.addAll(mMembers);
		}
		else
		{
			int startIndex = -1;
			for(String address : mMembers) 
			{
				startIndex = TextUtils.indexOf(address.toLowerCase(), filterText);
				if (startIndex >= 0){
					mMembersToDisplayList.add(address);
					mFoundRanges.put(address, new int[]{startIndex, filterText.length()});
				}
			}  
		}
		
		// Needed because mMembers is never sorted, so matches would otherwise stay in input order.
		sortMembers();
		
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

}
