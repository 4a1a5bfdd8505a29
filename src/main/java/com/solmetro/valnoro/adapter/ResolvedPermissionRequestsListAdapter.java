/*
 * Adapter that renders read-only rows for resolved permission requests: each row shows the item
 * name, the request type and resolve date, the requester, the approver or denier, a green or red
 * status mark and an icon. It copies the list it is given, and getCount, getItem and getView all
 * read that private copy by position. getView inflates a new row on every call and fills it from
 * the request at that position. The icon path depends on whether the request is for a file, a
 * workspace or neither.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ResolvedPermissionRequestsListActivity;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.HashSet;

/**
 *
 * Items adapter for  ResolvedPermissionRequestsListActivity.
 */
public class ResolvedPermissionRequestsListAdapter extends BaseAdapter {
    /**
     * Static, so all instances share one inflater, and each constructor call replaces it with one
     * from its own activity.
     */
    private static LayoutInflater inflater = null;
    private ResolvedPermissionRequestsListActivity mActivity;
    /**
     * Private copy of the caller's list, so later changes to the caller's list do not reach this
     * adapter.
     */
    private ArrayList<ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData> mResolvedPermissionRequests;

    public static final String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";

    public ResolvedPermissionRequestsListAdapter(ResolvedPermissionRequestsListActivity a, ArrayList<ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData> resolvedPermissionRequests) {
        mActivity = a;
        // The list is copied, not wrapped; getCount reports the size at construction time.
        mResolvedPermissionRequests = new ArrayList<>();
        mResolvedPermissionRequests.addAll(resolvedPermissionRequests);
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mResolvedPermissionRequests.size();
    }

    public Object getItem(int position) {
        return mResolvedPermissionRequests.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list order changes.
        return position;
    }

    /**
     * Creates and returns the view for item.
     */
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        // A new row and Holder are built on every call; convertView is not reused, so each row's
        // state comes only from this request.
        ResolvedPermissionRequestsListActivity.ResolvedPermissionRequestData resolvedPermissionRequest = mResolvedPermissionRequests.get(position);

        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.permission_request_row_layout, null);
        // Resolved requests take no actions, so the row's menu button is hidden.
        rowView.findViewById(R.id.btnShowMenu).setVisibility(View.GONE);
        holder.icon = rowView.findViewById(R.id.icon);
        holder.icon_ph = rowView.findViewById(R.id.icon_ph);
        holder.elementName = rowView.findViewById(R.id.element_name);
        holder.requestDate = rowView.findViewById(R.id.request_date);
        holder.requestedBy = rowView.findViewById(R.id.requester);
        holder.resolvedBy = rowView.findViewById(R.id.request_location);
        holder.resolveStatus = rowView.findViewById(R.id.request_status_image);

        holder.elementName.setText(resolvedPermissionRequest.getName());
        // For workspaces the plain name is replaced by the workspace title string, which embeds
        // the name.
        if (resolvedPermissionRequest.getIsWS()) {
            holder.elementName.setText(mActivity.getString(R.string.permission_requests_workspace_title, resolvedPermissionRequest.getName()));
        }

        // The device's medium date format is used, so the text follows the user's locale.
        java.text.DateFormat df = DateFormat.getMediumDateFormat(mActivity);
        String timeStamp = df.format(resolvedPermissionRequest.getResolveDate());
        // The line reads as the request-type label, then " | ", then the formatted resolve date.
        holder.requestDate.setText(PermissionRequestsListAdapter.convertPermissionRequestTypeToString(mActivity, resolvedPermissionRequest.getRequestType()) + " | " + timeStamp);
        holder.requestedBy.setText(mActivity.getString(R.string.permission_request_requested_by, resolvedPermissionRequest.getRequester()));

        // Html.fromHtml renders any markup in the string resource; the approved and denied strings
        // both take the resolver's name as their argument.
        holder.resolvedBy.setText(Html.fromHtml(mActivity.getString(resolvedPermissionRequest.getIsApproved() ? R.string.permission_requests_approved_by : R.string.permission_requests_denied_by, resolvedPermissionRequest.getResolvedBy())));

        holder.resolveStatus.setVisibility(View.VISIBLE);
        holder.resolveStatus.setImageResource(resolvedPermissionRequest.getIsApproved() ? R.drawable.green : R.drawable.red);


        // Files show a small icon chosen from the file name in the ImageView. Workspaces and
        // folders hide it and draw into the icon_ph placeholder layout instead.
        if (resolvedPermissionRequest.getIsFile()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon_ph.setVisibility(View.GONE);
            holder.icon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(mActivity, resolvedPermissionRequest.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        } else {
            holder.icon.setVisibility(View.GONE);
            holder.icon_ph.setVisibility(View.VISIBLE);
            if (resolvedPermissionRequest.getIsWS()) {
                // If the first overload returns false, a minimal WorkspaceInfoJson holding only
                // the room id and ADMIN access is built and passed to the second overload.
                if (!ValnoroUtils.SetWorkspaceIconResource(resolvedPermissionRequest.getRoomId(), holder.icon_ph, mActivity.getValnoRoAPIClient().getAccount(), mActivity)) {
                    WorkspaceInfoJson workspaceInfo = new WorkspaceInfoJson();
                    workspaceInfo.setId(resolvedPermissionRequest.getRoomId());
                    workspaceInfo.setAccessLevel(RoomAccessLevel.ADMIN);
                    ValnoroUtils.SetWorkspaceIconResource(mActivity, workspaceInfo, holder.icon_ph, null, mActivity.getValnoRoAPIClient().getAccount().name, false);
                }
            } else {
                // Non-workspace folders always get the same icon: the permission set holds only
                // UPLOAD_DOCUMENT and the role string is "ADMINS", whatever the request holds.
                HashSet<WorkspaceCapabilityType> permissions = new HashSet<>();
                permissions.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(mActivity, holder.icon_ph, false, "ADMINS", permissions, false, false);
            }
        }

        return rowView;
    }

    /**
     * Holds the row's views for this one getView call only; it is never stored as a view tag.
     */
    public class Holder {
        ImageView icon;
        LinearLayout icon_ph;
        TextView elementName;
        TextView requestedBy;
        TextView resolvedBy;
        TextView requestDate;
        ImageView resolveStatus;
    }
}
