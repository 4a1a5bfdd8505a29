/*
 * Builds the rows of a permissions list in which groups, domains, directory groups and users are
 * split into a permitted tab and a no-access tab, with text filtering and highlighting. The
 * constructor first adds synthetic NO_ACCESS entries for every listed entity that has no
 * permission record, then sorts entries into two master lists and copies them into two display
 * lists. filter rebuilds the display lists and fills the match maps that getView reads to
 * highlight names and show found-member counts. Row clicks and the actions button hand control
 * back to ListPermittedGroupsActivity, which owns navigation and dialog setup.
 */
package com.solmetro.valnoro.adapter;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ListPermittedGroupsActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.AggregatedPermissionTemplateJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.EntityInRoomResponseJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.MembersJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ListPermittedGroupsAdapter extends BaseAdapter{

	/**
	 * Set by the constructor.
	 */
	private LayoutInflater inflater = null;
    private ListPermittedGroupsActivity mActivity;
    /**
     * Permission templates looked up by index in getView to choose the permission icon and
     * displayed name.
     */
    List<PermissionTemplateResponseJson> mTemplatesList;
    private Integer mWorkspaceId;
    private boolean mIsDocument;
    private Account mAccount;
    private FolderOrDocument mFod;
    /**
     * Chooses which display list getCount, getItem and getView read from.
     */
    private boolean mShowPermitted = true; // Toggle between Permitted and NoAccess Tabs.
    private int mAdminMembersNum = -1;
    private boolean mIsOnCmis = false;
    /**
     * Entity list kept for filter, which searches group members in it; the constructor also reads
     * it through its own parameter.
     */
    private PagingItemListJson mPIL;
    
    /**
     * Only switches the list source; it does not call notifyDataSetChanged, so the caller must
     * refresh the view afterwards.
     */
    public void setShowPermitted(boolean value)
	{
    	mShowPermitted = value;
	}
    
	/**
	 * Field initializers, including the lists, maps and comparator declared below, run before this
	 * body, so they are ready when used here even though they appear later in the class.
	 */
	public ListPermittedGroupsAdapter(ListPermittedGroupsActivity act, 
			List<PermissionTemplateResponseJson> templates, 
			PagingItemListJson pil, 
			PermissionDetailsJson permissions, 
			Integer workspaceId, 
			boolean isDocument, 
			Account account, 
			FolderOrDocument fod,
			boolean isOnCmis) {
		super();
		mTemplatesList = templates;
		mWorkspaceId = workspaceId;
		mIsDocument = isDocument;
		mAccount = account;
		mFod = fod;
		mIsOnCmis = isOnCmis;
		mPIL = pil;
		if (permissions != null) 
		{
			// Mutates the passed-in permissions by appending NO_ACCESS entries, so the loop below
			// sees those entries too, and fills mCountPerEntity with member counts keyed by entity
			// name.
			AddNoAccessGroups(permissions, pil, mCountPerEntity);

			for (AggregatedPermissionDetailsResponseJson perm : permissions.getAggregatedPermissionDetailsList()) {
				String type = perm.getPermittedEntityInRoom().getEntityType();
				// Skips entries without a displayed address, and any USER whose address is
				// contained, ignoring case, in the Account name, so that user never appears in
				// either tab.
				if (perm.getPermittedEntityInRoom().getEntityDisplayedAddress() == null || 
						(("USER".equals(type) && 
								mAccount.name.toLowerCase().contains(
										perm.getPermittedEntityInRoom().getEntityDisplayedAddress().toLowerCase()))))
					continue;
				
				if( !TextUtils.isEmpty(type) && 
						(type.equals("GROUP") || type.equals("DOMAIN") || type.equals("ACTIVE_DIRECTORY_GROUP") || type.equals("USER"))) {
					
					String templateName = perm.getAggregatedPermissions().getTemplateName();
					// Being able to download the original counts as full access, so such an entry
					// lands in the permitted list even when its template name is NO_ACCESS.
					if (Boolean.parseBoolean(perm.getAggregatedPermissions().getCanDownloadOriginal()))
						templateName = "FULL_ACCESS";
					boolean expired = false;
					if (perm.getExpirationDate() != null && perm.getExpirationDate().before(new Date())) {
						expired = true;
					}
					// An entry is permitted only with a non-empty template that is not NO_ACCESS
					// and no past expiration date; empty, NO_ACCESS or expired entries go to the
					// no-access tab.
					if (!TextUtils.isEmpty(templateName) && 
							templateName.compareTo("NO_ACCESS") != 0 &&
							!expired) {
						mPermitedEntitiesList.add(perm);	
					} else {
						mNoAccessEntitiesList.add(perm);
					}
				}
				
			}
			

			
			// The master lists are sorted once here; filter copies from them in order, so filtered
			// results stay sorted without sorting again.
			Collections.sort(mPermitedEntitiesList, mComparator);
			mPermitedEntitiesToDisplayList.addAll(mPermitedEntitiesList);
			Collections.sort(mNoAccessEntitiesList, mComparator);
			mNoAccessEntitiesToDisplayList.addAll(mNoAccessEntitiesList);
			
		}
		mActivity = act;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Last dialog opened by a row's actions button, exposed through getContextMenuDialog.
	 */
	private Dialog mContextMenuDialog;

    /**
     * Orders entries by name, falling back to displayed address, ignoring case; a name equal to
     * Administrators is compared as an empty string so it sorts first. Example: Sales,
     * administrators, Beta sort as administrators, Beta, Sales.
     */
    private Comparator<AggregatedPermissionDetailsResponseJson> mComparator = 
			new Comparator<AggregatedPermissionDetailsResponseJson>() {
		@Override
		public int compare(AggregatedPermissionDetailsResponseJson g1, AggregatedPermissionDetailsResponseJson g2) {

            String g1Name = g1.getPermittedEntityInRoom().getEntityName();
            String g2Name = g2.getPermittedEntityInRoom().getEntityName();
            if (TextUtils.isEmpty(g1Name)) {
                g1Name = g1.getPermittedEntityInRoom().getEntityDisplayedAddress();
            }
            if (TextUtils.isEmpty(g2Name)) {
                g2Name = g2.getPermittedEntityInRoom().getEntityDisplayedAddress();
            }

            if (g1Name.equalsIgnoreCase("Administrators")) g1Name = "";
            if (g2Name.equalsIgnoreCase("Administrators")) g2Name = "";
            return g1Name.compareToIgnoreCase(g2Name);
        }
	};

    /**
     * Master lists hold every sorted entry per tab; the ToDisplay lists are the subset currently
     * shown and are rebuilt by filter.
     */
    private List<AggregatedPermissionDetailsResponseJson> mPermitedEntitiesList = new ArrayList<AggregatedPermissionDetailsResponseJson>();
	private List<AggregatedPermissionDetailsResponseJson> mPermitedEntitiesToDisplayList = new ArrayList<AggregatedPermissionDetailsResponseJson>();
    
    private List<AggregatedPermissionDetailsResponseJson> mNoAccessEntitiesList = new ArrayList<AggregatedPermissionDetailsResponseJson>();
	private List<AggregatedPermissionDetailsResponseJson> mNoAccessEntitiesToDisplayList = new ArrayList<AggregatedPermissionDetailsResponseJson>();

	

	
	
    
    /**
     * Member count per entity, keyed by entity name as given by the entity list; getView appends
     * it to GROUP names.
     */
    Map<String, Integer> mCountPerEntity = new HashMap<String, Integer>();
    /**
     * Filter-only maps keyed by getEntityIdentifier: how many group members matched, and the
     * highlight range as start and length.
     */
    Map<String, Integer> mMembersMatchCountPerEntity = new HashMap<String, Integer>();

    Map<String, int[]> mFoundRanges = new HashMap<String, int[]>();
	
    /**
     * Walks the entity list for a GROUP row with this identifier and returns its user members, or
     * an empty list when none is found. A matching row with no members object is passed over and
     * the search goes on. Every item is cast to CountingRoomEntityJson, so the list must hold only
     * that type.
     */
    private static List<String> getGroupMembers(String groupId, PagingItemListJson pil)
    {
		Iterator<BaseJson> mapRowIter = pil.getItems().iterator();
		while (mapRowIter.hasNext()) {
			CountingRoomEntityJson row = (CountingRoomEntityJson) mapRowIter.next();
			String identifier = row.getIdentifier();
			if (identifier == null)
				continue;
			
			if (identifier.equals(groupId) && row.getEntityType() == RoomEntityType.GROUP)
			{
				MembersJson members = row.getMembers();
				if (members == null)
					continue;
				
				return members.getUserMembers();
			}
		}
		return new ArrayList<String>();
    }
    
    /**
     * Returns 0 for a null or empty id, otherwise the size of the member list found by
     * getGroupMembers.
     */
    private static Integer getMembersCount(String groupId, PagingItemListJson pil)
    {
		Integer ret = 0;
		if (groupId == null || groupId.length() == 0)
			return ret;
		
		List<String> membersList = getGroupMembers(groupId, pil);
		if (membersList == null)
			return ret;
		
		return membersList.size();
    }
    
    /**
     * Counts members whose lowercased address contains the filter; the filter is not lowercased
     * here, so callers pass it already lowercased, as filter does. Example: filter ann with
     * members Anna@x and bob@x gives 1.
     */
    private Integer getMembersMatchCount(String groupId, String filter)
    {
		Integer ret = 0;
		if (groupId == null || groupId.length() == 0)
			return ret;
		
		if (filter == null || filter.length() == 0 || mPIL == null)
			return ret;
		
		List<String> membersList = getGroupMembers(groupId, mPIL);
		for(String member : membersList)
		{
			if (member.toLowerCase().contains(filter))
				ret++;
		}
		
		return ret;
    }

	/**
	 * 
	 * Add to permission list in AggregatedPermissionDetailsResponseJson Json format,
	 * all users/groups that have no permissions. takes users/groups from the provided list (pil)
	 * goes over list and checks if the user/group has some permission item in the aggregated permission details list.
	 * If not -> add item to the aggregated permission details list with Permission=NO_ACCESS
	 */
    public static void AddNoAccessGroups(PermissionDetailsJson newPerms, PagingItemListJson pil, Map<String, Integer> countPerEntity)
    {
    	if (pil == null)
    		return;
    	
		Iterator<BaseJson> mapRowIter = pil.getItems().iterator();
		while (mapRowIter.hasNext()) {
			CountingRoomEntityJson row = (CountingRoomEntityJson) mapRowIter.next();
			if (row.getEntityType() != RoomEntityType.GROUP && row.getEntityType() != RoomEntityType.DOMAIN
					&& row.getEntityType() != RoomEntityType.USER
					&& (row.getEntityType() != RoomEntityType.ACTIVE_DIRECTORY_GROUP || row.getIdentifier() == null)) {
				continue;
			}
			
			// check if exist in permissions List.
			boolean found = false;
			String rowName = row.getName();
			// Uses the count the row carries; when it is null and the row has an identifier, the
			// count is derived from the row's member list instead, and may stay null otherwise.
			Integer membersCount = row.getMembersCount();
			if (membersCount == null)
			{
				String identifier = row.getIdentifier();
				if (identifier != null)
					membersCount = getMembersCount(identifier, pil);
			}
			if (countPerEntity != null)
				countPerEntity.put(rowName, membersCount);

			// A row counts as already permitted when its name equals an entry's entity name, or
			// its address equals the entry's displayed address, for entries of the four supported
			// types.
			List<AggregatedPermissionDetailsResponseJson> permList = newPerms.getAggregatedPermissionDetailsList();
			Iterator<AggregatedPermissionDetailsResponseJson> permIter = permList.iterator();
			while (permIter.hasNext()) {
				AggregatedPermissionDetailsResponseJson perm = permIter.next();
				String type = perm.getPermittedEntityInRoom().getEntityType();
				if (TextUtils.isEmpty(type)) {
					continue;
				}
				if (type.equals("GROUP") || type.equals("DOMAIN") || type.equals("ACTIVE_DIRECTORY_GROUP") || type.equals("USER")) {
					if ((perm.getPermittedEntityInRoom().getEntityName() != null && rowName != null && 
								rowName.equals(perm.getPermittedEntityInRoom().getEntityName()))
							|| (row.getAddress() != null && row.getAddress().equals(perm.getPermittedEntityInRoom().getEntityDisplayedAddress()))) {
						found = true;
					}
				}
			 	
			}
			// The synthesized entry is appended to the same list that later rows scan, so a second
			// row with the same name or address matches it and is not added twice. The inner scan
			// has finished before the add, so the list is not changed during iteration.
			if (!found) {
				//not found in permissions list.Add item with permission=NO_ACCESS.
				AggregatedPermissionDetailsResponseJson noAccessRoom = new AggregatedPermissionDetailsResponseJson();
				EntityInRoomResponseJson noAccessEntity = new EntityInRoomResponseJson();

				if (rowName != null)
					noAccessEntity.setEntityName(rowName);
				else 
					noAccessEntity.setEntityDisplayedAddress(row.getAddress());

				noAccessEntity.setEntityType(row.getEntityType().toString());
				noAccessEntity.setRoomRole(row.getRole());
				noAccessRoom.setRoomRole(row.getRole());
				// The displayed address is set in every case, so the entry keeps the row's address
				// next to whichever name was set above.
				noAccessEntity.setEntityDisplayedAddress(row.getAddress());
				noAccessRoom.setPermittedEntityInRoom(noAccessEntity);
				// Built as a plain NO_ACCESS record with watermark off and the row's role copied
				// to both the entity and the outer record, so getView can resolve its role.
				noAccessRoom.setIsWaterMark(Boolean.FALSE.toString());
				AggregatedPermissionTemplateJson aggrPermission = new AggregatedPermissionTemplateJson();
				aggrPermission.setTemplateName("NO_ACCESS");
				noAccessRoom.setAggregatedPermissions(aggrPermission);
				permList.add(noAccessRoom);
				newPerms.setAggregatedPermissionDetailsList(permList);				
			}
		}
    }
	
	@Override
	public int getCount() {
		if (mShowPermitted)
			return mPermitedEntitiesToDisplayList.size();
		else
			return mNoAccessEntitiesToDisplayList.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		if (mShowPermitted)
			return mPermitedEntitiesToDisplayList.get(position);
		else
			return mNoAccessEntitiesToDisplayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions in the currently shown list, so they change whenever filter or the
		// tab switch changes that list.
		return position;
	}
	
	/**
	 * Match counts exist only for GROUP entries; users, domains, entries without an identifier and
	 * entries with no recorded match all give 0.
	 */
	private Integer getMemberMatchCount(AggregatedPermissionDetailsResponseJson entity)
	{
		Integer ret = 0;
		if (entity == null || mMembersMatchCountPerEntity == null)
			return ret;
		
		String entityIdentifier = getEntityIdentifier(entity.getPermittedEntityInRoom());
		String type = entity.getPermittedEntityInRoom().getEntityType(); // group or user
		if (type == null || !type.equals("GROUP") || entityIdentifier == null)
			return ret;
		
		Integer matchCount = mMembersMatchCountPerEntity.get(entityIdentifier);
		if (matchCount == null || matchCount == 0)
			return ret;
		
		return matchCount;
	}

	/**
	 * Picks the plural or singular string by count: 2 uses number_of_found_members, 1 uses
	 * number_of_found_member, 0 returns an empty string.
	 */
	private String getMemberFoundText(AggregatedPermissionDetailsResponseJson entity)
	{
		Integer matchCount = getMemberMatchCount(entity);
		if (matchCount == 0)
			return "";
		
		String ret;
		if (matchCount > 1)
		{
			ret = mActivity.getString(R.string.number_of_found_members, String.valueOf(matchCount));
		}
		else
		{
			ret = mActivity.getString(R.string.number_of_found_member, String.valueOf(matchCount));
		}
		
		return ret;
	}
	
	/**
	 * Returns the stored range only when it holds an even count of at least two values, read as
	 * start and length pairs; otherwise null means no highlighting.
	 */
	private int[] getFoundRanges(AggregatedPermissionDetailsResponseJson entity)
	{
		if (entity == null || mFoundRanges == null || mFoundRanges.size() == 0)
			return null;
		
		String entityIdentifier = getEntityIdentifier(entity.getPermittedEntityInRoom());
		String type = entity.getPermittedEntityInRoom().getEntityType(); // group or user
		if (entityIdentifier == null)
			return null;
		
		int[] found = mFoundRanges.get(entityIdentifier);
		if (found == null || found.length < 2 || found.length % 2 != 0)
			return null;
		
		return found;
	}
	
	/**
	 * Only the first pair is applied: background from start to start plus length. Example: filter
	 * sal on Sales stores {0,3} and highlights Sal. A member-count suffix added later in getView
	 * lies past the range and is not highlighted.
	 */
	private Spannable getSpannableDisplay(String displayText, int[] foundRanges)
	{
		Spannable ret = new SpannableString(displayText);
		BackgroundColorSpan[] spans = ret.getSpans(0, ret.length(), BackgroundColorSpan.class);
		for( final BackgroundColorSpan span : spans ) 
		{
		    ret.removeSpan(span) ;
		}
		ret.setSpan(new BackgroundColorSpan(mActivity.getResources().getColor(R.color.gradient_end_color_yellow_alt)), foundRanges[0], foundRanges[0]+foundRanges[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ret;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so Holder only
		// gathers this row's views locally.
		final AggregatedPermissionDetailsResponseJson entity = (mShowPermitted ? mPermitedEntitiesToDisplayList : mNoAccessEntitiesToDisplayList).get(position);
		boolean isNoAccessPermission = "NO_ACCESS".equals(entity.getAggregatedPermissions().getTemplateName());
		String entityName = entity.getPermittedEntityInRoom().getEntityName();
		// The address stands in for an empty name and is also written back into the model, so
		// later sorting, filtering and dialog titles see it as the name.
		if (TextUtils.isEmpty(entityName)) {
				entityName = entity.getPermittedEntityInRoom().getEntityDisplayedAddress();
				entity.getPermittedEntityInRoom().setEntityName(entityName);
		}
		int permissionTemplateIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, entity);


		String roleName =  entity.getPermittedEntityInRoom().getRoomRole();
		// Role is looked up by the entity's room role, or by its name when that is null; when the
		// server exposes PERMISSION_ADD_SINGLE_USER and this is a workspace outside CMIS, the
		// outer record's room role is used instead.
		ListOrganizationWorkspaceRolesResponseJson workspaceRole = ValnoroSingleton
				.getWorkspaceRoleByName(roleName == null ? entity.getPermittedEntityInRoom().getEntityName() : roleName );
		if ( ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER) != null && !mIsDocument && !mIsOnCmis) {
			// For workspaces, resolve the role from the entity's room role.
			workspaceRole = ValnoroSingleton.getWorkspaceRoleByName(entity.getRoomRole());
		}
		
		final String entityType = entity.getPermittedEntityInRoom().getEntityType();

		Holder holder=new Holder();

		View rowView;

		rowView = inflater.inflate(R.layout.list_permitted_group_entities_row_layout, null);

		rowView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Only GROUP rows open the members screen; canShowGroupMembers is true when the
				// active filter matched at least one member of this group.
				if (!TextUtils.isEmpty(entityType) && entityType.equals("GROUP")) 
				{
					String entityName = entity.getPermittedEntityInRoom().getEntityName();
					boolean canShowGroupMembers = false;
					if (entity instanceof AggregatedPermissionDetailsResponseJson) 
					{
						Integer memberMatchCount = getMemberMatchCount(entity);
						canShowGroupMembers = memberMatchCount != null && memberMatchCount > 0;
					}
					mActivity.startListPermittedGroupMembersActivity(entityName, canShowGroupMembers);
				}

			}
		});
		
	    holder.tvEmail = (TextView) rowView.findViewById(R.id.user_email);
	    holder.tvDesc = (TextView) rowView.findViewById(R.id.permission_desc);
	    holder.ivRecipientIcon =(ImageView) rowView.findViewById(R.id.recipient_icon);
	    holder.ivRoleIcon =(ImageView) rowView.findViewById(R.id.role_icon);
	    holder.ivRoleAcronym = (TextView) rowView.findViewById(R.id.role_acronym);
	    holder.ivRoleDesc = (TextView) rowView.findViewById(R.id.role_desc);
	    holder.ivPermissionIcon = (ImageView) rowView.findViewById(R.id.permission_icon);
	    holder.ivPermissionsActions = (ImageView) rowView.findViewById(R.id.permissions_actions);

		// GROUP names get their member count appended, e.g. Sales becomes Sales (12); names
		// missing from mCountPerEntity are left as they are.
		if (entityType != null && entityType.equals("GROUP")) {
			Integer memberCount = mCountPerEntity.get(entityName);
			if (memberCount != null) {
				entityName += " (" + String.valueOf(memberCount) + ")";
			}
		}
	    
	    int foundRanges[] = getFoundRanges(entity);
	    if (foundRanges == null)
	    	holder.tvEmail.setText(entityName);
	    else
	    	holder.tvEmail.setText(getSpannableDisplay(entityName, foundRanges));

		String foundText = getMemberFoundText(entity);
		// With no resolved role, or for a document, the role icon and acronym are hidden; the
		// found-members text, if any, becomes the only role text, with left padding cleared and
		// its container hidden.
		if (workspaceRole == null || mIsDocument) {
			//unable to get workspace role from ValnoroSingleton or it is a document
			holder.ivRoleIcon.setVisibility(View.GONE);
			holder.ivRoleAcronym.setVisibility(View.GONE);
			if (foundText != null && foundText.length() > 0)
			{
				RelativeLayout roleIconOrAcronymRoomRole = (RelativeLayout) rowView.findViewById(R.id.role_icon_or_acronym);
				if (roleIconOrAcronymRoomRole != null)
					roleIconOrAcronymRoomRole.setVisibility(View.GONE);

				holder.ivRoleDesc.setPadding(0, holder.ivRoleDesc.getPaddingTop(), holder.ivRoleDesc.getPaddingRight(), holder.ivRoleDesc.getPaddingBottom());
				holder.ivRoleDesc.setVisibility(View.VISIBLE);
				holder.ivRoleDesc.setText(foundText);
			}
			else
			{
				holder.ivRoleDesc.setVisibility(View.GONE);
			}
		} else {
			// With a role, found text is joined after a separator, so the description reads as the
			// role label, then a vertical bar, then the found-members text.
			if (foundText != null && foundText.length() > 0)
				foundText = " | " + foundText;

			holder.ivRoleDesc.setText(workspaceRole.getName());
			// Built-in roles are matched by UUID to choose the icon and label; any other role with
			// an acronym shows the acronym in place of the icon, while the description keeps the
			// plain role name.
			if(ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(workspaceRole.getUuid()) == 0){
				holder.ivRoleIcon.setImageResource(R.drawable.administrator);
				String administrator = mActivity.getResources().getString(R.string.administrators);
				String admins = administrator + foundText;
				holder.ivRoleDesc.setText(admins);
			}else if (ValnoroSingleton.getContributorWorkspaceRole().getUuid().compareTo(workspaceRole.getUuid()) == 0){
				holder.ivRoleIcon.setImageResource(R.drawable.contributor);
				String contributors = mActivity.getResources().getString(R.string.contributors) + foundText;
				holder.ivRoleDesc.setText(contributors);
			}else if (ValnoroSingleton.getVisitorWorkspaceRole().getUuid().compareTo(workspaceRole.getUuid()) == 0){
				holder.ivRoleIcon.setImageResource(R.drawable.visitor);
				String visitors = mActivity.getResources().getString(R.string.visitors) + foundText;
				holder.ivRoleDesc.setText(visitors);
			}else if(workspaceRole.getAcronym() != null && workspaceRole.getAcronym().length() > 0) {
					holder.ivRoleIcon.setVisibility(View.GONE);
					holder.ivRoleAcronym.setVisibility(View.VISIBLE);
					String acronymWithFoundText = workspaceRole.getAcronym() + foundText;
					holder.ivRoleAcronym.setText(acronymWithFoundText);
			}
		}

        // No-access text is the default, replaced only when a template is found and the entry is
        // not NO_ACCESS.
        holder.tvDesc.setText(mActivity.getString(R.string.permission_no_access));
		if (permissionTemplateIndex>=0 && !isNoAccessPermission) {
			boolean isExpired = false;
			if (entity.getExpirationDate() != null && entity.getExpirationDate().before(new Date())) {
				isExpired = true;
			}
				 // Icon colour follows the template: protected and original downloads give green,
				 // protected only gives orange, no protected download gives red; an expired entry
				 // overrides both icon and text with grey and the expired label.
				 if (mTemplatesList.get(permissionTemplateIndex).isCanDownloadProtected()) {
	         	    if (mTemplatesList.get(permissionTemplateIndex).isCanDownloadOriginal()) {
		         		holder.ivPermissionIcon.setImageResource(R.drawable.green);
	         	    }
	         	    else {
	         	    	holder.ivPermissionIcon.setImageResource(R.drawable.orange);
	         	    }
				 }
				 else {
	         		holder.ivPermissionIcon.setImageResource(R.drawable.red);
				 }
				 if (isExpired) {
					 holder.tvDesc.setText(R.string.permission_expiration_expired);
					 holder.ivPermissionIcon.setImageResource(R.drawable.grey);
				 }
				 else {
					 String permissionName = mTemplatesList.get(permissionTemplateIndex).getDisplayedName();
					 holder.tvDesc.setText(permissionName);
				 }
		 }

		// Users who only manage groups see just name and icon, with the role and permission rows
		// hidden.
		if (mActivity.getIsOnlyGroupManager()) {
			rowView.findViewById(R.id.role_row).setVisibility(View.GONE);
			rowView.findViewById(R.id.permission_row).setVisibility(View.GONE);
		}
		// Copied into a final local so the click listener below can read it.
		final boolean bNoAccess = isNoAccessPermission;
		 
		 final int titleIconImg = ValnoroUtils.getIconForEntityType(entityType);
		 holder.ivRecipientIcon.setImageResource(titleIconImg);
	
		 holder.ivPermissionsActions.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The dialog is stored in the field before setup so the activity can fetch it
				 // through getContextMenuDialog; USER entries get the plain delete label, and the
				 // activity receives whether the entry currently has access.
				 mContextMenuDialog = new WDMenuDialog(v.getContext(),R.layout.permitted_group_action_dialog_layout);

				 if (entityType.compareTo("USER") == 0){
					 TextView deleteText = ((TextView)mContextMenuDialog.findViewById(R.id.permissions_delete_group_txt));
					 deleteText.setText(R.string.delete);
				 }				 
				 ImageView t = ((ImageView)mContextMenuDialog.findViewById(R.id.manage_permissions_title_img));
				 t.setImageResource(titleIconImg);
				 TextView title = ((TextView)mContextMenuDialog.findViewById(R.id.manage_permissions_title_txt));
				 title.setText(entity.getPermittedEntityInRoom().getEntityName());	            
				 mActivity.prepareGroupActionDialog(entity, null, mContextMenuDialog, !bNoAccess);
			 }
		 });
	    return rowView;
	}
	
	public Dialog getContextMenuDialog() 
	{
		return mContextMenuDialog;
	}
	
	private String getEntityDisplay(EntityInRoomResponseJson entity)
	{
		String ret = entity.getEntityName();
		if (TextUtils.isEmpty(ret))
			ret = entity.getEntityDisplayedAddress();
		
		return ret;
	}
	
	/**
	 * Key for the filter maps: customer-given id when present, otherwise name, otherwise displayed
	 * address.
	 */
	private String getEntityIdentifier(EntityInRoomResponseJson entity)
	{
		String ret = entity.getEntityCustomerGivenId();
		if (TextUtils.isEmpty(ret))
			ret = getEntityDisplay(entity);
		
		return ret;
	}
	
    /**
     * charText must not be null, since it is lowercased first. An empty filter restores both full
     * lists; otherwise an entry shows when its name or address contains the text, or when any of
     * its group members does. Example: filter ann on group Planning stores range {2,3}, and a
     * member anna@x records a match count of 1.
     */
    public void filter(String charText)
    {
		mNoAccessEntitiesToDisplayList.clear();
		mPermitedEntitiesToDisplayList.clear();
		mMembersMatchCountPerEntity.clear();
		mFoundRanges.clear();

		charText = charText.toLowerCase();
		if (charText.length() == 0) 
		{
			mPermitedEntitiesToDisplayList.addAll(mPermitedEntitiesList);
			mNoAccessEntitiesToDisplayList.addAll(mNoAccessEntitiesList);
		} 
		else 
		{
			for( AggregatedPermissionDetailsResponseJson resp : mPermitedEntitiesList )
			{
				EntityInRoomResponseJson entity = resp.getPermittedEntityInRoom();
				String entityDisplay = getEntityDisplay(entity);
				String entityIdentifier = getEntityIdentifier(entity);
				int found = TextUtils.indexOf(entityDisplay.toLowerCase(), charText);
				// Name matches are added first; a member match adds the entry only when the name
				// did not, so each entry appears once.
				if (found >= 0)
				{
					mPermitedEntitiesToDisplayList.add(resp);
					mFoundRanges.put(entityIdentifier, new int[] {found,charText.length()});
				}
				
				Integer matchCount = getMembersMatchCount(entityIdentifier, charText);
				if (matchCount > 0)
				{
					if (found < 0)
						mPermitedEntitiesToDisplayList.add(resp);
					if (entityIdentifier != null)
						mMembersMatchCountPerEntity.put(entityIdentifier, matchCount);
				}
			}
			if (mNoAccessEntitiesList != null)
			{
				for( AggregatedPermissionDetailsResponseJson resp : mNoAccessEntitiesList )
				{
					EntityInRoomResponseJson entity = resp.getPermittedEntityInRoom();
					String entityDisplay = getEntityDisplay(entity);
					String entityIdentifier = getEntityIdentifier(entity);
					int found = TextUtils.indexOf(entityDisplay.toLowerCase(), charText);
					if (found >= 0)
					{
						mNoAccessEntitiesToDisplayList.add(resp);
						mFoundRanges.put(entityIdentifier, new int[] {found,charText.length()});
					}
					
					Integer matchCount = getMembersMatchCount(entityIdentifier, charText);
					if (matchCount > 0)
					{
						if (found < 0)
							mNoAccessEntitiesToDisplayList.add(resp);
						if (entityIdentifier != null)
							mMembersMatchCountPerEntity.put(entityIdentifier, matchCount);
					}
				}
			}
		}
		// Tells the list to call getCount and getView again with the rebuilt display lists and
		// match maps.
		notifyDataSetChanged();
    }

	/**
	 * Plain holder for the views of one row; it is created per getView call and never attached to
	 * the view.
	 */
	public class Holder
	{
	    TextView tvEmail;
	    TextView tvDesc;
	    ImageView ivRecipientIcon;
	    ImageView ivRoleIcon;
	    TextView ivRoleAcronym;
	    TextView ivRoleDesc;
	    ImageView ivPermissionIcon;
	    ImageView ivPermissionsActions;
	}
}
