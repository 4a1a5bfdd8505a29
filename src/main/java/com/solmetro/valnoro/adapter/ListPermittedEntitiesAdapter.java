/*
 * Backs a list of entities that hold permissions on a file, one row per entity. The constructor
 * copies the entities into a master list and sorts them by label: the name, or the address when
 * the name is null or empty. It then copies them into a display list. filter rebuilds the display
 * list from the master list, and getView draws each row from the display list. Each row shows a
 * permission colour and description taken from the matching template. Its actions button opens a
 * menu dialog that the activity fills, and the latest dialog stays available through
 * getContextMenuDialog.
 */
package com.solmetro.valnoro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ListPermittedEntitiesActivity;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ListPermittedEntitiesAdapter extends BaseAdapter{	
	List<PermissionTemplateResponseJson> mTemplatesList;
	private ListPermittedEntitiesActivity mActivity;
	/**
	 * Static, so every adapter instance shares it; each constructor replaces it with the inflater
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	private Dialog mContextMenuDialog;
	private List<EntityPermissionJson> mEntitiesToDisplayList = null;
	/**
	 * Master copy, sorted once in the constructor and never changed by filter, so the display list
	 * stays in alphabetical order after filtering.
	 */
	private List<EntityPermissionJson> mEntitiesList = new ArrayList<EntityPermissionJson>();
	/**
	 * When this holds FALSE, getView forces template index 0 for every entity.
	 */
	private Boolean mFileProtected;
	
	public class Holder
    {
        TextView tvEmail, tvDesc;
        ImageView ivRecipientIcon, ivPermissionIcon;
        ImageView ivPermissionsActions;
    }
	
	public ListPermittedEntitiesAdapter(ListPermittedEntitiesActivity activity, 
    		List<EntityPermissionJson> permittedEntities, 
    		List<PermissionTemplateResponseJson> templatesList, Boolean fileProtected)
    {
		mEntitiesList.addAll(permittedEntities);
		mFileProtected = fileProtected;
				// Sorts by label, ignoring case; for example, an entity with no name and address
				// "carl" sorts between names "Bea" and "Dan".
				Collections.sort(mEntitiesList, new Comparator<EntityPermissionJson>() {
					public int compare(EntityPermissionJson e1, EntityPermissionJson e2) {
						String sz1 = e1.getPermittedEntity().getName();
						if (sz1 == null || sz1.isEmpty()){
							sz1 = e1.getPermittedEntity().getAddress();
						}
						String sz2 = e2.getPermittedEntity().getName();
						if (sz2 == null || sz2.isEmpty()){
							sz2 = e2.getPermittedEntity().getAddress();
						}

						return sz1.compareToIgnoreCase(sz2);
					}
				});
    	mEntitiesToDisplayList = new ArrayList<EntityPermissionJson>();
		mEntitiesToDisplayList.addAll(mEntitiesList);
        mTemplatesList = templatesList;
        mActivity = activity;
        inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }	

	@Override
	public int getCount() 
	{
		return mEntitiesToDisplayList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mEntitiesToDisplayList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	/**
	 * A new row is inflated on every call and convertView is not reused, so the Holder only groups
	 * the view lookups for this row.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
    {
		final EntityPermissionJson entity = mEntitiesToDisplayList.get(position);
		String sz = entity.getPermittedEntity().getName();
		if (sz == null || sz.isEmpty()){
			sz = entity.getPermittedEntity().getAddress();			
		}
		final String szDisplay = sz;
		final EntityType entityType =  entity.getPermittedEntity().getEntityType();
		final int entityIcon = ValnoroUtils.getIconForEntityType(entityType);
		
		Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.list_permitted_entities_row_layout, null);
        
        holder.tvEmail = (TextView) rowView.findViewById(R.id.user_email);
        holder.tvDesc = (TextView) rowView.findViewById(R.id.permission_desc);
        holder.ivRecipientIcon = (ImageView) rowView.findViewById(R.id.recipient_icon);
        holder.ivPermissionIcon = (ImageView) rowView.findViewById(R.id.permission_icon);
        holder.ivPermissionsActions = (ImageView) rowView.findViewById(R.id.permissions_actions);
        
        holder.tvEmail.setText(szDisplay);
        // A negative index means no template matched. The description and icon then keep their
        // layout defaults, unless the expiry or revocation checks below set them.
        int permissionIndex =  ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, entity.getPermissions());
		if (mFileProtected == Boolean.FALSE){
			// unprotected files use the first template
			permissionIndex = 0;
		}
        // Green means the template allows both protected and original downloads, orange means
        // protected only, and red means neither.
        if (permissionIndex >= 0 && !entity.getPermissions().getRevoked()){
            String szDesc = mTemplatesList.get(permissionIndex).getDisplayedName();
            holder.tvDesc.setText(szDesc);
            if (mTemplatesList.get(permissionIndex).isCanDownloadProtected()){                
                if(mTemplatesList.get(permissionIndex).isCanDownloadOriginal()){
                	holder.ivPermissionIcon.setImageResource(R.drawable.green);
                } else {
                	holder.ivPermissionIcon.setImageResource(R.drawable.orange);
                }
            } else {
            	holder.ivPermissionIcon.setImageResource(R.drawable.red);
            }
        }
        // Runs after the template step, so an expiration date in the past replaces the colour and
        // text with grey and the expired message.
        Date now = new Date();
        Date expDate = entity.getPermissions().getExpirationDate();
        if (expDate != null){
			if (expDate.before(now)){
				holder.ivPermissionIcon.setImageResource(R.drawable.grey);
				holder.tvDesc.setText(mActivity.getString(R.string.permission_expiration_expired));
			}
        }
		// Runs last, so revocation overrides both the template result and the expiry result.
		if (entity.getPermissions().getRevoked()){
			holder.ivPermissionIcon.setImageResource(R.drawable.grey);
			holder.tvDesc.setText(mActivity.getString(R.string.permission_no_access));
		}
		holder.ivRecipientIcon.setImageResource(entityIcon);
        holder.ivPermissionsActions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
    		    // Each click builds a new dialog and overwrites mContextMenuDialog, so
    		    // getContextMenuDialog returns the dialog from the latest click, or null before
    		    // any click.
    		    mContextMenuDialog = new WDMenuDialog(v.getContext(), R.layout.list_permitted_entities_row_dialog_layout);
    		    
                ImageView ivIcon = (ImageView)mContextMenuDialog.findViewById(R.id.manage_permissions_title_img);
        		ivIcon.setImageResource(entityIcon);

        		TextView tvTitle = (TextView)mContextMenuDialog.findViewById(R.id.manage_permissions_title_txt);
        		// Uses the name as it is, without the address fallback that the row label uses.
        		tvTitle.setText(entity.getPermittedEntity().getName());
        	    
    			mActivity.prepareRowDialog(entity, mContextMenuDialog);
            }
        });
        
		// The actions button stays visible only when the server value equals "true", ignoring
		// case; null or any other value hides it.
		boolean isShareWithGroupsActive = false;
		String sharWithAdGroups = ServerDependentValues.getValue(ServerDependentValues.Value.SHARE_WITH_AD_GROUPS);
		if (sharWithAdGroups != null){
			if ("true".equalsIgnoreCase(sharWithAdGroups)){
				isShareWithGroupsActive = true;
			}
		}

		if (!isShareWithGroupsActive){
			holder.ivPermissionsActions.setVisibility(View.GONE);
		}
        
        return rowView;
    }
	
	public Dialog getContextMenuDialog() {
		return mContextMenuDialog;
	}
	
	/**
	 * filterText must not be null. A row matches when its label, lowercased, contains the text;
	 * for example, "an" keeps "Dana" and "ANNE". Empty text restores every entity, and matches
	 * keep the master list's sorted order.
	 */
	public void filter(String filterText) {  
		filterText = filterText.toLowerCase();
		mEntitiesToDisplayList.clear();  
		
		if (filterText.length() == 0) 
		{
			mEntitiesToDisplayList.addAll(mEntitiesList);  
		}
		else
		{
			for(EntityPermissionJson permission : mEntitiesList) 
			{
				String address =  permission.getPermittedEntity().getName();
				if (address == null || address.isEmpty()){
					address = permission.getPermittedEntity().getAddress();
				}
				if (address.toLowerCase().contains(filterText))
				{
					mEntitiesToDisplayList.add(permission);  
				}
			}  
		}
		notifyDataSetChanged();  
	}

}
