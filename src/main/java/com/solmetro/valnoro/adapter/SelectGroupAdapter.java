/*
 * Lists permitted entities, such as groups, for the user to pick one. Each row shows the entity
 * name, a type icon, a summary of its matching permission template and a role badge. Tapping a row
 * returns that entity to the caller under the extra "selected_group" with RESULT_OK and finishes
 * the activity. Two lists work together: the full list passed in is the filter source, and a
 * separate displayed list drives getCount, getItem and getView. filterByText rebuilds the
 * displayed list from the full one and notifies the view.
 */
package com.solmetro.valnoro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectGroupAdapter extends BaseAdapter {
    private AppCompatActivity mActivity;
    /**
     * Holds the caller's list itself, not a copy; it is the unfiltered source that filterByText
     * reads from.
     */
    private List<AggregatedPermissionDetailsResponseJson> mFilteredEntitiesList;
    /**
     * What the list currently shows, rebuilt by filterByText; positions passed to getItem and
     * getView index this list.
     */
    private List<AggregatedPermissionDetailsResponseJson> mDisplayedEntitiesList;
    private List<PermissionTemplateResponseJson> mTemplatesList;
    private LayoutInflater inflater = null;
    /**
     * mIsDocument and mIsCmis decide whether the server-dependent role override below applies;
     * mIsIManage drops the comments line from the description.
     */
    private boolean mIsDocument, mIsCmis, mIsIManage;

    public SelectGroupAdapter(final AppCompatActivity a, List<AggregatedPermissionDetailsResponseJson> entitiesList , List<PermissionTemplateResponseJson> templatesList, boolean isDocument, boolean isCmisDoc, boolean isIManage) {
        mActivity = a;
        mFilteredEntitiesList = entitiesList;
        mDisplayedEntitiesList = new ArrayList<>();
        mDisplayedEntitiesList.addAll(mFilteredEntitiesList);
        mTemplatesList = templatesList;
        mIsDocument = isDocument;
        mIsCmis = isCmisDoc;
        mIsIManage = isIManage;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDisplayedEntitiesList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDisplayedEntitiesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AggregatedPermissionDetailsResponseJson entity = mDisplayedEntitiesList.get(position);
        final String email = entity.getPermittedEntityInRoom().getEntityName();
        String entityType = entity.getPermittedEntityInRoom().getEntityType();

        final Holder holder = new Holder();
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.list_permitted_group_entities_row_layout, null);

        holder.tvEmail =  rowView.findViewById(R.id.user_email);
        holder.tvDesc =  rowView.findViewById(R.id.permission_desc);
        holder.ivRecipientIcon = rowView.findViewById(R.id.recipient_icon);
        holder.ivPermissionIcon = rowView.findViewById(R.id.permission_icon);
        holder.ivPermissionsActions = rowView.findViewById(R.id.permissions_actions);

        holder.tvEmail.setText(email);
        holder.ivRoleIcon = rowView.findViewById(R.id.role_icon);
        holder.ivRoleAcronym = rowView.findViewById(R.id.role_acronym);
        holder.ivRoleDesc = rowView.findViewById(R.id.role_desc);

        // A negative index means no template matched. The description text and permission icon
        // then keep their layout defaults.
        int templateIndex = ValnoroUtils.getPermissionTemplateIndex(mTemplatesList, entity);
        if(templateIndex >= 0) {
            String permissionString = mTemplatesList.get(templateIndex).getDisplayedName() + "\n";
            // Expiry takes the first of three: an explicit date, else a day count added to today,
            // else the "never" string. For example, a day count of "30" shows the date 30 days
            // after now.
            String permissionDateString = mActivity.getString(R.string.permission_expiration_never);
            if (entity.getExpirationDate() != null) {
                java.text.DateFormat df = DateFormat.getMediumDateFormat(mActivity);
                permissionDateString = df.format(entity.getExpirationDate());
            } else if (entity.getExpirationDays() != null && !entity.getExpirationDays().isEmpty()) {
                Date currentDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(currentDate);
                // The day count is a string; Integer.parseInt throws NumberFormatException if it
                // is not a whole number.
                c.add(Calendar.DATE, Integer.parseInt(entity.getExpirationDays()));
                Date expireDate = c.getTime();
                java.text.DateFormat df = DateFormat.getMediumDateFormat(mActivity);
                permissionDateString = df.format(expireDate);
            }
            permissionString += mActivity.getString(R.string.permission_expiration) + " " + permissionDateString + "\n";
            // Boolean.parseBoolean is true only for "true", ignoring case, so null or any other
            // value shows off.
            String watermark = mActivity.getString(Boolean.parseBoolean(entity.getIsWaterMark()) ? R.string.button_on : R.string.button_off);
            permissionString += mActivity.getString(R.string.permission_watermark) + ": " + watermark + "\n";
            String comments = mActivity.getString(Boolean.parseBoolean(entity.getIsComment()) ? R.string.button_on : R.string.button_off);
            // With iManage the comments line is left out, so the text ends with the newline after
            // the watermark line.
            if (!mIsIManage)
                permissionString += mActivity.getString(R.string.permissions_comments) + ": " + comments;
            holder.tvDesc.setText(permissionString);

            // Green means the template allows both protected and original downloads, orange means
            // protected only, and red means no protected download.
            if (mTemplatesList.get(templateIndex).isCanDownloadProtected()) {
                if (mTemplatesList.get(templateIndex).isCanDownloadOriginal()) {
                    holder.ivPermissionIcon.setImageResource(R.drawable.green);
                } else {
                    holder.ivPermissionIcon.setImageResource(R.drawable.orange);
                }
            } else {
                holder.ivPermissionIcon.setImageResource(R.drawable.red);
            }
        }
        int icon_id = ValnoroUtils.getIconForEntityType(entityType);
        holder.ivRecipientIcon.setImageResource(icon_id);
        // The per-entity actions control is always hidden here, since a tap selects the row
        // instead.
        holder.ivPermissionsActions.setVisibility(View.GONE);

        String roomRole = entity.getPermittedEntityInRoom().getRoomRole();

        // With no room role, the entity name is used as the role name for the lookup.
        if (roomRole == null)
            roomRole = entity.getPermittedEntityInRoom().getEntityName();
        ListOrganizationWorkspaceRolesResponseJson role = ValnoroSingleton.getWorkspaceRoleByName(roomRole);
        // When the server provides PERMISSION_ADD_SINGLE_USER and the item is neither a document
        // nor a CMIS document, the role comes from the entity's own room role. This replaces the
        // lookup made just above.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER) != null && !mIsDocument && !mIsCmis ) {
            role = ValnoroSingleton.getWorkspaceRoleByName(entity.getRoomRole());
        }
        if (role != null) {
            holder.ivRoleDesc.setText(role.getName());

            // Roles are matched by UUID against the three built-in workspace roles. Each of those
            // gets its own icon and a localized plural label in place of its name.
            if (ValnoroSingleton.getAdminWorkspaceRole().getUuid().compareTo(role.getUuid()) == 0) {
                holder.ivRoleIcon.setImageResource(R.drawable.administrator);
                String roleDesc = mActivity.getResources().getString(R.string.administrators);
                holder.ivRoleDesc.setText(roleDesc);
            } else if (ValnoroSingleton.getContributorWorkspaceRole().getUuid().compareTo(role.getUuid()) == 0) {
                holder.ivRoleIcon.setImageResource(R.drawable.contributor);
                String roleDesc = mActivity.getResources().getString(R.string.contributors);
                holder.ivRoleDesc.setText(roleDesc);
            } else if (ValnoroSingleton.getVisitorWorkspaceRole().getUuid().compareTo(role.getUuid()) == 0) {
                holder.ivRoleIcon.setImageResource(R.drawable.visitor);
                String roleDesc = mActivity.getResources().getString(R.string.visitors);
                holder.ivRoleDesc.setText(roleDesc);
            } else if (role.getAcronym() != null && role.getAcronym().length() > 0) {
                holder.ivRoleIcon.setVisibility(View.GONE);
                holder.ivRoleAcronym.setVisibility(View.VISIBLE);
                String roleAcronym = role.getAcronym();
                holder.ivRoleAcronym.setText(roleAcronym);
            }
        } else {
            // Without a matching role, the icon, acronym and description are all hidden.
            holder.ivRoleIcon.setVisibility(View.GONE);
            holder.ivRoleAcronym.setVisibility(View.GONE);
            holder.ivRoleDesc.setVisibility(View.GONE);
        }
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The chosen entity goes back to the calling activity through this result intent,
                // and the activity then closes.
                intent.putExtra("selected_group", entity);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        });

        return rowView;
    }

    public class Holder {
        TextView tvEmail;
        TextView tvDesc;
        ImageView ivRecipientIcon;
        ImageView ivPermissionIcon;
        ImageView ivPermissionsActions;
        ImageView ivRoleIcon;
        TextView ivRoleAcronym;
        TextView ivRoleDesc;
    }


    /**
     * Keeps the entities whose name contains the query, ignoring case, and returns how many
     * remain. For example, "fin" keeps "Finance Team". A null or empty query restores the full
     * list.
     */
    public int filterByText(String query){
        // The displayed list is cleared first, so each call filters from the full list and not
        // from the previous result.
        mDisplayedEntitiesList.clear();

        if (query == null || query.length() == 0) {
            mDisplayedEntitiesList.addAll(mFilteredEntitiesList);
        } else {
            for (AggregatedPermissionDetailsResponseJson entity: mFilteredEntitiesList) {
                if(entity.getPermittedEntityInRoom().getEntityName().toLowerCase().contains(query.toLowerCase()))
                    mDisplayedEntitiesList.add(entity);
            }
        }
        // Notifies the view so it redraws from the rebuilt displayed list.
        notifyDataSetChanged();

        return mDisplayedEntitiesList.size();
    }
}
