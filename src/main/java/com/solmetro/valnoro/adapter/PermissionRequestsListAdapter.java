/*
 * Android list adapter that shows pending permission requests, one row per document, folder or
 * workspace, with a child line for each individual request. getView passes each BaseJson through
 * getDataFromRequestJson, which turns any of six SDK result types into a PermissionRequestData.
 * That object supplies the row header text and icon, and one child view is added per
 * SinglePermissionRequest. Checkbox changes on child lines are reported to the owning activity
 * through setChildChecked. Header clicks go to the activity as its OnClickListener. The static
 * inflater is assigned in the constructor, so getView depends on an instance having been
 * constructed first.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.PermissionRequestsListActivity;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.IManageDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.IManageWorkspacePendingPermissionRequestJson;
import com.valnoro.api.sdk.json.IManageWorkspacePermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class PermissionRequestsListAdapter extends BaseAdapter {
//=====================================================================================================
// Class Members
//=====================================================================================================
    private static LayoutInflater inflater=null;
    /**
     * The activity is used for more than a Context: it resolves strings and resources, supplies
     * the API client account for workspace icons, receives header clicks, and is told about every
     * child checkbox change.
     */
    private PermissionRequestsListActivity mActivity;
    /**
     * Adapter-owned list; the constructor and repopulateData copy elements into it, so adding or
     * removing entries in the caller's list does not change the rows until repopulateData is
     * called.
     */
    private List<BaseJson> mPermissionRequests;
    public static final String DATE_FORMAT_DATE_ONLY = "MMM dd, yyyy";
    /**
     * Pattern for each child line's timestamp: abbreviated month, two-digit day, four-digit year,
     * then 24-hour hours and minutes; the header date uses the locale's medium date format
     * instead.
     */
    public static final String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";


    /**
     * Clears and refills the same list object rather than replacing it, then notifyDataSetChanged
     * makes the ListView re-read getCount and rebuild visible rows; a null argument makes addAll
     * throw after the clear has already happened.
     */
    public void repopulateData(ArrayList<BaseJson> permissionRequests){
        mPermissionRequests.clear();
        mPermissionRequests.addAll(permissionRequests);
        notifyDataSetChanged();
    }

    /**
     * The inflater is static, so every instance shares the one taken from the most recently
     * constructed adapter's activity.
     */
    public PermissionRequestsListAdapter(PermissionRequestsListActivity activity, ArrayList<BaseJson> permissionRequests) {
        mActivity = activity;
        mPermissionRequests = new ArrayList<BaseJson>();
        mPermissionRequests.addAll(permissionRequests);

        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mPermissionRequests.size();
    }

    public Object getItem(int position) {
        return mPermissionRequests.get(position);
    }

    /**
     * The id is just the position, so it does not follow an element when repopulateData reorders
     * the list.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new Holder is filled on every getView call and never stored as a tag; it only groups the
     * view lookups for the freshly inflated row.
     */
    public class Holder
    {
        ImageView icon;
        LinearLayout icon_ph;
        TextView elementName;
        TextView requestDate;
        TextView requestedBy;
        TextView requestLocation;
    }

    /**
     * convertView is ignored, so each call inflates and fully populates a new row, including all
     * child request lines.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        //Get the request
        BaseJson req = mPermissionRequests.get(position);
        PermissionRequestData data = getDataFromRequestJson(mActivity, req);

        Holder holder=new Holder();
        View rowView = inflater.inflate(R.layout.permission_request_row_layout, null);

        holder.icon = (ImageView) rowView.findViewById(R.id.icon);
        holder.icon_ph = (LinearLayout) rowView.findViewById(R.id.icon_ph);
        holder.elementName = (TextView) rowView.findViewById(R.id.element_name);
        holder.requestDate = (TextView) rowView.findViewById(R.id.request_date);
        holder.requestedBy = (TextView) rowView.findViewById(R.id.requester);
        holder.requestLocation = (TextView) rowView.findViewById(R.id.request_location);

        holder.elementName.setText(data.getName());
        // A workspace overwrites the plain name just set with the name wrapped in the workspace
        // title string.
        if (data.getIsWS()) {
            holder.elementName.setText(mActivity.getString(R.string.permission_requests_workspace_title, data.getName()));
        }

        // dateFormat is only used for the child lines; the header date comes from the first
        // request in the list, so an element with no requests throws IndexOutOfBoundsException
        // here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_NOW);
        java.text.DateFormat df = DateFormat.getMediumDateFormat(mActivity);
        String dateString = df.format(data.getRequestDate());

        // The type label is the mixed label when the requests differ in type; otherwise it is the
        // short label for the shared type.
        holder.requestDate.setText(data.getAggregatedRequestTypeAsString() + " | " +dateString);
        holder.requestedBy.setText(mActivity.getString(R.string.permission_request_requested_by,data.getAggregatedRequester()));
        holder.requestLocation.setText(mActivity.getString(R.string.search_location_prefix) + data.getLocation().replace("/", " > "));

        // A file row shows the ImageView with an icon resource chosen from the element name, and
        // the placeholder is hidden; folder and workspace rows do the reverse and draw into the
        // placeholder layout.
        if (data.getIsFile()) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon_ph.setVisibility(View.GONE);
            int thumbnailId = ValnoroUtils.getIconResourceIDFromFileName(mActivity, data.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);
            holder.icon.setImageResource(thumbnailId);
        } else  {
            holder.icon.setVisibility(View.GONE);
            holder.icon_ph.setVisibility(View.VISIBLE);
            if (data.getIsWS()) {
                // The first overload is tried with the room id and account. Only if it returns
                // false does the code build a minimal WorkspaceInfoJson with the room id and ADMIN
                // access level and call the second overload with the account name.
                if (!ValnoroUtils.SetWorkspaceIconResource(data.getRoomId(),
                        holder.icon_ph,
                        mActivity.getValnoRoAPIClient().getAccount(),
                        mActivity)) {
                    WorkspaceInfoJson tmp = new WorkspaceInfoJson();
                    tmp.setId(data.getRoomId());
                    tmp.setAccessLevel(RoomAccessLevel.ADMIN);
                    ValnoroUtils.SetWorkspaceIconResource(mActivity,
                            tmp,
                            holder.icon_ph,
                            null,
                            mActivity.getValnoRoAPIClient().getAccount().name,
                            false);
                }
            } else {
                // Non-workspace folders get their icon from a fixed argument set: a capability set
                // containing only UPLOAD_DOCUMENT and the "ADMINS" string.
                HashSet<WorkspaceCapabilityType> capabilities = new HashSet<WorkspaceCapabilityType> ();
                capabilities.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(mActivity,
                        holder.icon_ph,
                        false,
                        "ADMINS",
                        capabilities,
                        false,
                        false);
            }
        }

        //add child permission requests to parent
        LinearLayout tempLayout = (LinearLayout)rowView.findViewById(R.id.requests);
        // Child lines are added in list order, each showing the requester, then the short type
        // label and timestamp.
        for (final SinglePermissionRequest singlePermissionRequest : data.getPermissionRequestList()) {
            final View tempRowView = inflater.inflate(R.layout.permission_request_row_single_request_data_layout, null);

            TextView tempTV = (TextView)tempRowView.findViewById(R.id.request_requester);
            tempTV.setText(singlePermissionRequest.getRequester());

            dateString = dateFormat.format(singlePermissionRequest.getRequestDate());
            tempTV = (TextView)tempRowView.findViewById(R.id.request_data);

            tempTV.setText(convertPermissionRequestTypeToString(mActivity, singlePermissionRequest.getRequestType()) + " | " + dateString);
            final CheckBox tmpCB = (CheckBox)tempRowView.findViewById(R.id.request_checkbox);
            // The listener passes the SinglePermissionRequest object itself, so the activity
            // tracks selection by request object rather than by row position.
            tmpCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    mActivity.setChildChecked(singlePermissionRequest, isChecked);
                }
            });
            View tmpLL = tempRowView.findViewById(R.id.request_data_layout);
            // Tapping anywhere in the data area toggles the checkbox, which fires the listener
            // above, so both paths report to the activity in the same way.
            tmpLL.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tmpCB.setChecked(!tmpCB.isChecked());
                        }
                    });

            tempLayout.addView(tempRowView);
        }

        //if we're the last one in the list, extend the bottom padding.
        if (mPermissionRequests.size()-1 == position) {
            float density = mActivity.getResources().getDisplayMetrics().density;
            int setPadding = (int) (60 * density + 0.5f);
            tempLayout.setPadding(0, 0, 0, setPadding);
        }

        // The header's tag holds the whole row so the activity's onClick can get back to the row
        // from the clicked view, and the row's own tag holds the source BaseJson so the request
        // can be identified.
        rowView.findViewById(R.id.row_main).setTag(rowView);
        rowView.findViewById(R.id.row_main).setOnClickListener(mActivity);

        rowView.setTag(req);

        return rowView;
    }


    /**
     * Checks the element against six result types in order, starting from defaults of empty
     * strings, isFile true and isWS false. A null or unrecognised element falls through to an
     * empty-named file with no requests. Any exception is logged, and the fields set before it are
     * still returned, so a partial name, location or request list is possible.
     */
    public static PermissionRequestData getDataFromRequestJson(Context context, BaseJson element){
        String requestUUID = "";
        String elementName = "";
        String elementLocation = "";
        String elementRoomId = "";
        boolean isFile = true;
        boolean isWS = false;
        ArrayList<SinglePermissionRequest> permissionRequestList = new ArrayList<SinglePermissionRequest>();

        try {
            if (element instanceof DocumentPermissionRequestsResultsJson) {
                DocumentPermissionRequestsResultsJson p = (DocumentPermissionRequestsResultsJson)element;
                elementName = p.getName();
                // A document with no room name is labelled with the sent items string, and one
                // with no room id gets the room id "0".
                if (p.getRoomName() == null){
                    elementLocation = context.getString(R.string.sent_items);
                } else {
                    elementLocation = p.getRoomName() + p.getFolderPath();
                }

                if (p.getRoomId() == null){
                    elementRoomId = "0";
                } else {
                    elementRoomId = String.valueOf(p.getRoomId());
                }
                requestUUID = p.getGuid();
                for (DocumentPendingPermissionRequestJson i : p.getPermissionRequests()) {
                    permissionRequestList.add(new SinglePermissionRequest(i.getRequesterEmail(), i.getRequestDate(), i.getRequestType(),i.getUserMessage()));
                }
                isFile = true;

            } else if (element instanceof TransientDocumentPermissionRequestsResultsJson) {
                TransientDocumentPermissionRequestsResultsJson p = (TransientDocumentPermissionRequestsResultsJson)element;
                elementName = p.getName();
                // Transient documents have no numeric ids, so the guid is built by
                // getTransientGuid from the path and workspace uuid, and the workspace uuid
                // doubles as the room id.
                elementLocation = p.getRoomName() + p.getFolderPath();

                for (TransientDocumentPendingPermissionRequestJson i : p.getPermissionRequests()) {
                    permissionRequestList.add(new SinglePermissionRequest(i.getRequesterEmail(), i.getRequestDate(), i.getRequestType(),i.getUserMessage()));
                }

                requestUUID = ValnoroSdkCmis.getTransientGuid(p.getPath(),p.getWorkspaceUuid());

                elementRoomId = p.getWorkspaceUuid();
            } else if (element instanceof IManageDocumentPermissionRequestsResultsJson) {
                IManageDocumentPermissionRequestsResultsJson p = (IManageDocumentPermissionRequestsResultsJson)element;
                elementName = p.getName();
                // For this type the location is the room name alone, and the guid is built from
                // the item id instead of a path.
                elementLocation = p.getRoomName();

                for (TransientDocumentPendingPermissionRequestJson i : p.getPermissionRequests()) {
                    permissionRequestList.add(new SinglePermissionRequest(i.getRequesterEmail(), i.getRequestDate(), i.getRequestType(),i.getUserMessage()));
                }

                requestUUID = ValnoroSdkCmis.getTransientGuid(p.getItemId(),p.getWorkspaceUuid());

                elementRoomId = p.getWorkspaceUuid();
            } else if ((element instanceof FolderPendingPermissionRequestsJson))  {
                FolderPendingPermissionRequestsJson p = (FolderPendingPermissionRequestsJson)element;
                elementName = p.getFolderName();
                elementLocation = p.getRoomName() + p.getFolderPath();

                for (FolderPendingPermissionRequestJson i : p.getPermissionRequests()) {
                    permissionRequestList.add(new SinglePermissionRequest(i.getRequesterEmail(), i.getRequestDate(), i.getRequestType(),i.getUserMessage()));
                }
                isFile = false;
                requestUUID = p.getFolderId().toString();
                elementRoomId = p.getRoomId().toString();
                // A folder at path "/" whose name is the room name plus "_root" is shown as the
                // workspace itself. For example, room "Deals" with folder "Deals_root" gives the
                // name "Deals" and isWS true.
                if (p.getFolderPath().equals("/") && elementName.equals(p.getRoomName() + "_root")) {
                    elementName = p.getRoomName();
                    isWS = true;
                }
            } else if (element instanceof TransientFolderPermissionRequestsResultsJson) {
                TransientFolderPermissionRequestsResultsJson p = (TransientFolderPermissionRequestsResultsJson)element;
                elementLocation = p.getRoomName() + p.getFolderPath();

                for (TransientFolderPendingPermissionRequestJson i : p.getPermissionRequests()) {
                    permissionRequestList.add(new SinglePermissionRequest(i.getRequesterEmail(), i.getRequestDate(), i.getRequestType(),i.getUserMessage()));
                }
                isFile = false;

                elementRoomId = p.getRoomUuid();

                requestUUID = ValnoroSdkCmis.getTransientGuid(p.getPath(),p.getRoomUuid());

               // A transient folder counts as a workspace when IManageUtil recognises its room
               // uuid or its path is exactly "/". For a non-iManage root whose path does not
               // contain the room name, the guid is rebuilt from the folder path instead.
               if (IManageUtil.isImanage(p.getRoomUuid()) || (p.getPath() != null && p.getPath().equals("/"))) {
                    elementName = p.getRoomName();
                    if (!IManageUtil.isImanage(p.getRoomUuid()) && !p.getPath().contains(p.getRoomName())) {
                        requestUUID = ValnoroSdkCmis.getTransientGuid(p.getFolderPath(),p.getRoomUuid());
                    }
                    isWS = true;
                } else {
                   // The name is the last path segment: the final character is dropped, then the
                   // text after the last "/" is kept. For example, "/Deals/Q1/" becomes
                   // "/Deals/Q1" and then "Q1". An empty or null path throws, and the exception is
                   // caught below.
                   elementName = p.getPath();
                   elementName = elementName.substring(0, elementName.length() - 1);
                   elementName = elementName.substring(elementName.lastIndexOf("/")+1);
                }
            } else if ( element instanceof  IManageWorkspacePermissionRequestsResultsJson) {
                IManageWorkspacePermissionRequestsResultsJson p = (IManageWorkspacePermissionRequestsResultsJson)element;
                // A null folder path adds nothing to the location, and a null path is replaced by
                // "/" when building the guid; this type is always a workspace.
                elementLocation = p.getRoomName() + (p.getFolderPath() != null ? p.getFolderPath() : "");

                for (IManageWorkspacePendingPermissionRequestJson i : p.getPermissionRequests()) {
                    permissionRequestList.add(new SinglePermissionRequest(i.getRequesterEmail(), i.getRequestDate(), i.getRequestType(),i.getUserMessage()));
                }
                isFile = false;
                elementRoomId = p.getRoomUuid();

                requestUUID = ValnoroSdkCmis.getTransientGuid((p.getPath() == null) ? "/" : p.getPath(),p.getRoomUuid());
                elementName = p.getRoomName();
                isWS = true;
            } else {
                isFile = true;
            }

            //remove the trailing "/" from the location
            if (elementLocation.endsWith("/")) {
                elementLocation = elementLocation.substring(0, elementLocation.length() - 1);
            }
            elementLocation = elementLocation.replace("/"," > ");
        } catch (Exception e){
            //keep whatever was collected before the failure
            WDLog.getLog().printStackTrace(e);
        }

        // The context is kept in the result so its aggregation methods can resolve localized
        // strings later.
        return new PermissionRequestData(context,requestUUID,elementName, elementLocation, elementRoomId, isFile, isWS, permissionRequestList);
    }

    /**
     * Short-label form, used for child lines and for the default header label.
     */
    public static String convertPermissionRequestTypeToString(Context context, PermissionRequestType requestType) {
        return convertPermissionRequestTypeToString(context, requestType, false);
    }

    public static String convertPermissionRequestTypeToString(Context context, PermissionRequestType requestType, boolean longText){
        String requestTypeStr = "";

        // Only VIEW, PRINT, TIME_EXTENSION and COMMENT are mapped; any other value returns an
        // empty string, and a null type throws NullPointerException when the enum switch runs.
        switch (requestType) {
            case VIEW:
                requestTypeStr = context.getString(longText ? R.string.permission_request_type_view_long : R.string.permission_request_type_view);
                break;
            case PRINT:
                requestTypeStr = context.getString(longText ? R.string.permission_request_type_print_long : R.string.permission_request_type_print);
                break;
            case TIME_EXTENSION:
                requestTypeStr = context.getString(longText ? R.string.permission_request_type_time_extension_long : R.string.permission_request_type_time_extension);
                break;
            case COMMENT:
                requestTypeStr = context.getString(longText ? R.string.permission_request_type_Comment_long : R.string.permission_request_type_Comment);
                break;
        }
        return requestTypeStr;
    }

    /**
     * Display fields for one grouped element, plus methods that condense its request list into
     * single header values.
     */
    public static class PermissionRequestData {
        String elementName;
        String location;
        boolean isFile;
        String guid;
        boolean isWS;
        String roomId;
        ArrayList<SinglePermissionRequest> permissionRequestList;
        Context context;

        public PermissionRequestData(Context context, String guid, String elementName,  String location, String roomId, boolean isFile, boolean isWS,  ArrayList<SinglePermissionRequest> permissionRequestList) {
            this.guid = guid;
            this.elementName = elementName;
            this.location = location;
            this.isFile = isFile;
            this.isWS = isWS;
            this.roomId = roomId;
            this.permissionRequestList = permissionRequestList;
            this.context = context;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return elementName;
        }

        /**
         * Returns the date of the first request in list order, which is the order the JSON
         * supplied; an empty list throws.
         */
        public Date getRequestDate() {
            return this.permissionRequestList.get(0).getRequestDate();
        }

        public String getLocation() { return location; }

        /**
         * Counts distinct requesters. With one distinct requester it returns that requester; with
         * more it returns the multi-user string with the count. For example, requesters a, b, a
         * give the list [a, b] and the argument "2". An empty list returns "".
         */
        public String getAggregatedRequester(){
            String firstRequester = "";
            ArrayList<String> requesterList = new ArrayList<String>();
            for (SinglePermissionRequest i : permissionRequestList) {
                if (firstRequester.equals("")){
                    firstRequester = i.getRequester();
                    requesterList.add(i.getRequester());
                }else {
                    if (!requesterList.contains(i.getRequester())) {
                        requesterList.add(i.getRequester());
                    }
                }
            }
            return (requesterList.size() > 1 ? context.getString(R.string.permission_requests_multi_users, String.valueOf(requesterList.size())) : firstRequester);
        }

        /**
         * Returns the type shared by every request, or NONE as soon as one differs. For example,
         * VIEW, VIEW, PRINT gives NONE. An empty list returns null.
         */
        public PermissionRequestType getAggregatedRequestType(){
            PermissionRequestType firstType = null;
            for (SinglePermissionRequest i : permissionRequestList) {
                if (firstType == null) {
                    firstType = i.getRequestType();

                } else if (!firstType.equals(i.getRequestType())) {
                    return PermissionRequestType.NONE;
                }
            }
            return firstType;
        }

        public String getAggregatedRequestTypeAsString() { return getAggregatedRequestTypeAsString(false); }

        /**
         * NONE maps to the mixed label, so requests that all carry NONE are also shown as mixed.
         * The null returned for an empty list is dereferenced by the equals call.
         */
        public String getAggregatedRequestTypeAsString(boolean longText) {
            PermissionRequestType aggregatedType = getAggregatedRequestType();
            if (aggregatedType.equals(PermissionRequestType.NONE)) {
                return context.getString(longText ? R.string.permission_request_type_mixed_long : R.string.permission_request_type_mixed);
            } else {
                return PermissionRequestsListAdapter.convertPermissionRequestTypeToString(context, aggregatedType, longText);
            }

        }

        public boolean getIsFile() { return isFile; }

        public String getRoomId() { return roomId; }

        public boolean getIsWS() { return isWS; }

        /**
         * Returns the held list itself, so changes made through it affect this object's aggregated
         * values.
         */
        public ArrayList<SinglePermissionRequest> getPermissionRequestList() { return permissionRequestList; }
    }

    /**
     * One request as shown on a child line. All of its fields are String, Date or enum types, so
     * the Serializable marker is enough for Java serialization.
     */
    public static class SinglePermissionRequest implements Serializable {
        String requester;
        Date requestDate;
        PermissionRequestType requestType;
        String message;

        public SinglePermissionRequest(String requester, Date requestDate, PermissionRequestType requestType, String message) {
            this.requester = requester;
            this.requestDate = requestDate;
            this.requestType = requestType;
            this.message = message;
        }

        public String getRequester() { return requester; }

        public Date getRequestDate() { return requestDate; }

        public PermissionRequestType getRequestType() { return requestType; }

        public String getMessage() { return message; }
    }
}
