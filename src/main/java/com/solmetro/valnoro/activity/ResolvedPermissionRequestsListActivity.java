/*
 * Shows the history of resolved permission requests. On create it starts a background task that
 * makes six list calls through the web-only API client, three for documents and three for folders.
 * The task merges the results into one list of ResolvedPermissionRequestData, newest resolution
 * first. Back on the UI thread it binds that list to the adapter, or switches to an empty-state
 * layout when nothing came back. The shared list is filled only in doInBackground and read only
 * after onPostExecute starts, so the two threads never touch it at the same time.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.ResolvedPermissionRequestsListAdapter;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.json.LastResolvedDocumentPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedFolderPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedIManageDocumentPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedIManageFolderPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedTransientDocumentPermissionRequestResultJson;
import com.valnoro.api.sdk.json.LastResolvedTransientFolderPermissionRequestResultJson;
import com.valnoro.api.sdk.json.ListLastResolvedFolderPermissionRequestsJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ResolvedPermissionRequestsListActivity extends AbstractBaseRoboSherlockFragmentActivity{

    private ListView mRequestsList;
    /**
     * Created in onCreate before the load starts, then cleared and refilled by
     * identifyAndParseResponse on the background thread. The adapter is given this same list
     * object in onPostExecute.
     */
    private ArrayList<ResolvedPermissionRequestData> mResolvedPermissionRequests;
    private Account mAccount;
    ResolvedPermissionRequestsListAdapter mAdapter;
    /**
     * Kept so onDestroy can dismiss the dialog if the activity is destroyed while the load is
     * still running.
     */
    private ProgressDialog mLoadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_permission_requests_layout);
        this.mResolvedPermissionRequests = new ArrayList<>();
        this.setTitle(R.string.permission_requests_history);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The account is read on the UI thread here and later used by doInBackground to get the
        // API manager.
        mAccount = this.getValnoRoAPIClient().getAccount();
        mRequestsList = findViewById(R.id.permitted_entities_list);
        // Must run after mResolvedPermissionRequests and mRequestsList are set, because the task
        // fills the first and binds the second.
        loadRequestHistory();
    }

    private void loadRequestHistory(){
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this load run in parallel instead of
        // waiting behind other tasks on the default serial executor.
        new AsyncTask<Void, Void, Void>() {

            private ProgressDialog spinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                spinner = new ProgressDialog(ResolvedPermissionRequestsListActivity.this);
                spinner.setTitle(ResolvedPermissionRequestsListActivity.this.getResources().getString(R.string.permission_requests_history));
                spinner.setMessage(ResolvedPermissionRequestsListActivity.this.getResources().getString(R.string.loading));
                // Not cancelable, so the user cannot dismiss the dialog and use the screen before
                // the list is bound.
                spinner.setCancelable(false);
                spinner.show();
                mLoadingSpinner = spinner;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    identifyAndParseResponse(ValnoRoComponentManager.getValnoRoApiManager(ResolvedPermissionRequestsListActivity.this, mAccount));
                }catch(ValnoroSDKException ex){
                    WDLog.getLog().printStackTrace(ex);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result){
                super.onPostExecute(result);
                // The adapter is built even when the list is empty, and it is still set on the
                // list view below.
                mAdapter = new ResolvedPermissionRequestsListAdapter(ResolvedPermissionRequestsListActivity.this, mResolvedPermissionRequests);
                if (mResolvedPermissionRequests.size() == 0) {
                    showNoResults();
                }
                mRequestsList.setAdapter(mAdapter);
                spinner.dismiss();
            }

            // All six calls reuse one request object and differ only in the two boolean flags:
            // false/false, true/false and true/true for each of the two list methods.
            private void identifyAndParseResponse(ValnoRoApiManager valnoRoApiManager) throws ValnoroSDKException {
                ListLastResolvedFolderPermissionRequestsJson lastResolvedFolderPermissionRequestsJson = new ListLastResolvedFolderPermissionRequestsJson();
                // ALL DOCUMENTS, FOLDERS AND WS
                ItemListJson response = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedDocumentPermissionRequests(lastResolvedFolderPermissionRequestsJson, false, false);
                ItemListJson documentsOrWSsInsideFolders = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedDocumentPermissionRequests(lastResolvedFolderPermissionRequestsJson, true, false);
                ItemListJson filesWS = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedDocumentPermissionRequests(lastResolvedFolderPermissionRequestsJson, true, true);
                ItemListJson folders = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedFolderPermissionRequests(lastResolvedFolderPermissionRequestsJson, false, false);
                ItemListJson foldersInsideFolders = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedFolderPermissionRequests(lastResolvedFolderPermissionRequestsJson, true, false);
                ItemListJson foldersWS = valnoRoApiManager.getWebOnlyApiClient().listLastResolvedFolderPermissionRequests(lastResolvedFolderPermissionRequestsJson, true, true);
                // Clearing happens only after all six responses have arrived, so a partial failure
                // never leaves a half-filled list.
                mResolvedPermissionRequests.clear();
                // The order of these appends only matters for ties in the sort below, because
                // Collections.sort is stable and entries with equal dates keep this order.
                mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(response));
                mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(documentsOrWSsInsideFolders));
                mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(folders));
                mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(foldersInsideFolders));
                mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(foldersWS));
                mResolvedPermissionRequests.addAll(convertToResolvedPermissionRequestData(filesWS));
                // Sorts newest first by comparing the second date against the first. For example,
                // an entry resolved on day 5 comes before one resolved on day 1.
                Collections.sort(mResolvedPermissionRequests, new Comparator<ResolvedPermissionRequestData>(){
                    public int compare(ResolvedPermissionRequestData obj1, ResolvedPermissionRequestData obj2) {
                        return obj2.resolveDate.compareTo(obj1.resolveDate);
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        if (mLoadingSpinner != null && mLoadingSpinner.isShowing()) {
            mLoadingSpinner.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void refreshContent() {

    }

    /**
     * Turns one API response into display entries, one per item. A null response, null items or an
     * empty item list returns an empty list rather than null, so callers can always addAll the
     * result.
     */
    private ArrayList<ResolvedPermissionRequestData> convertToResolvedPermissionRequestData(ItemListJson response){
        ArrayList<ResolvedPermissionRequestData> list = new ArrayList<>();
        if (response!=null && response.getItems()!=null && response.getItems().size()!=0) {
            for (BaseJson baseRequestObject : response.getItems()) {
                String elementName = "";
                String id = "";
                // Defaults used when an item matches none of the six result types: such an item
                // still produces an entry, with type VIEW, the current time as its date, empty
                // strings and all flags false.
                PermissionRequestType requestType = PermissionRequestType.VIEW;
                String requester = "";
                Date resolveDate = new Date();
                String resolvedBy = "";
                boolean isApproved = false;
                boolean isFile = false;
                boolean isWS = false;
                
                // The type checks are separate ifs, not else-ifs, so an object matching more than
                // one type ends up with the values of the last matching block.
                if (baseRequestObject instanceof LastResolvedDocumentPermissionRequestResultJson){
                    LastResolvedDocumentPermissionRequestResultJson lastResolvedDocumentPermissionRequestResultJson = (LastResolvedDocumentPermissionRequestResultJson) baseRequestObject;
                    elementName = lastResolvedDocumentPermissionRequestResultJson.getDocumentName();
                    requester = lastResolvedDocumentPermissionRequestResultJson.getRequesterEmail();
                    try{
                        // Enum.valueOf needs the exact constant name and throws on an unknown or
                        // null string. The exception is caught and logged, so requestType keeps
                        // its VIEW default.
                        requestType = Enum.valueOf(PermissionRequestType.class, lastResolvedDocumentPermissionRequestResultJson.getRequestType());
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    resolveDate = lastResolvedDocumentPermissionRequestResultJson.getActionDate();
                    resolvedBy = lastResolvedDocumentPermissionRequestResultJson.getAdminAddress();
                    // Anything other than exactly "DENIED" counts as approved, so "APPROVED" gives
                    // true and "DENIED" gives false.
                    isApproved = !lastResolvedDocumentPermissionRequestResultJson.getActionTaken().equals("DENIED");
                    // For this type the id is the numeric room id as a string, while the transient
                    // and IManage types below use the workspace UUID.
                    id = String.valueOf(lastResolvedDocumentPermissionRequestResultJson.getRoomId());
                    // All three document types set isFile and leave isWS false.
                    isFile = true;
                }
                if (baseRequestObject instanceof LastResolvedTransientDocumentPermissionRequestResultJson){
                    LastResolvedTransientDocumentPermissionRequestResultJson lastResolvedTransientDocumentPermissionRequestResultJson = (LastResolvedTransientDocumentPermissionRequestResultJson) baseRequestObject;
                    elementName = lastResolvedTransientDocumentPermissionRequestResultJson.getDocumentName();
                    requester = lastResolvedTransientDocumentPermissionRequestResultJson.getRequesterEmail();
                    try{
                        requestType = Enum.valueOf(PermissionRequestType.class, lastResolvedTransientDocumentPermissionRequestResultJson.getRequestType());
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    resolveDate = lastResolvedTransientDocumentPermissionRequestResultJson.getActionDate();
                    resolvedBy = lastResolvedTransientDocumentPermissionRequestResultJson.getAdminAddress();
                    isApproved = !lastResolvedTransientDocumentPermissionRequestResultJson.getActionTaken().equals("DENIED");
                    id = lastResolvedTransientDocumentPermissionRequestResultJson.getWorkspaceUuid();
                    isFile = true;
                }
                if (baseRequestObject instanceof LastResolvedIManageDocumentPermissionRequestResultJson){
                    LastResolvedIManageDocumentPermissionRequestResultJson lastResolvedIManageDocumentPermissionRequestResultJson = (LastResolvedIManageDocumentPermissionRequestResultJson) baseRequestObject;
                    elementName = lastResolvedIManageDocumentPermissionRequestResultJson.getDocumentName();
                    requester = lastResolvedIManageDocumentPermissionRequestResultJson.getRequesterEmail();
                    try{
                        requestType = Enum.valueOf(PermissionRequestType.class, lastResolvedIManageDocumentPermissionRequestResultJson.getRequestType());
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    resolveDate = lastResolvedIManageDocumentPermissionRequestResultJson.getActionDate();
                    resolvedBy = lastResolvedIManageDocumentPermissionRequestResultJson.getAdminAddress();
                    isApproved = !lastResolvedIManageDocumentPermissionRequestResultJson.getActionTaken().equals("DENIED");
                    id = lastResolvedIManageDocumentPermissionRequestResultJson.getWorkspaceUuid();
                    isFile = true;
                }
                if (baseRequestObject instanceof LastResolvedFolderPermissionRequestResultJson) {
                    LastResolvedFolderPermissionRequestResultJson lastResolvedFolderPermissionRequestResultJson = (LastResolvedFolderPermissionRequestResultJson) baseRequestObject;
                    requester = lastResolvedFolderPermissionRequestResultJson.getRequesterEmail();
                    try{
                        requestType = Enum.valueOf(PermissionRequestType.class, lastResolvedFolderPermissionRequestResultJson.getRequestType());
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    resolveDate = lastResolvedFolderPermissionRequestResultJson.getActionDate();
                    resolvedBy = lastResolvedFolderPermissionRequestResultJson.getAdminAddress();
                    isApproved = !lastResolvedFolderPermissionRequestResultJson.getActionTaken().equals("DENIED");
                    // A null, empty or "/" folder path is treated as the workspace root. The
                    // workspace's room name is shown and the entry is marked isWS.
                    if (lastResolvedFolderPermissionRequestResultJson.getFolderPath() == null || lastResolvedFolderPermissionRequestResultJson.getFolderPath().equals("") || lastResolvedFolderPermissionRequestResultJson.getFolderPath().equals("/")) {
                        elementName = lastResolvedFolderPermissionRequestResultJson.getRoomName();
                        isWS = true;
                    } else {
                        String folderPath = lastResolvedFolderPermissionRequestResultJson.getFolderPath();
                        // One trailing slash is removed so that the last segment is the folder's
                        // own name. For example, "/a/b/" becomes "/a/b" and then "b". A path with
                        // no slash, such as "reports", gives lastIndexOf -1, so the substring
                        // starts at 0 and the whole string is kept.
                        if (folderPath.endsWith("/")){
                            folderPath = folderPath.substring(0, folderPath.length()-1);
                        }
                        elementName = folderPath.substring(folderPath.lastIndexOf("/")+1);
                    }
                    // The id is taken from the room id whether the request targets the root or a
                    // subfolder.
                    id = String.valueOf(lastResolvedFolderPermissionRequestResultJson.getRoomId());
                }
                if (baseRequestObject instanceof LastResolvedTransientFolderPermissionRequestResultJson){
                    LastResolvedTransientFolderPermissionRequestResultJson lastResolvedTransientFolderPermissionRequestResultJson = (LastResolvedTransientFolderPermissionRequestResultJson) baseRequestObject;
                    elementName = lastResolvedTransientFolderPermissionRequestResultJson.getFolderName();
                    requester = lastResolvedTransientFolderPermissionRequestResultJson.getRequesterEmail();
                    try{
                        requestType = Enum.valueOf(PermissionRequestType.class, lastResolvedTransientFolderPermissionRequestResultJson.getRequestType());
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    resolveDate = lastResolvedTransientFolderPermissionRequestResultJson.getActionDate();
                    resolvedBy = lastResolvedTransientFolderPermissionRequestResultJson.getAdminAddress();
                    isApproved = !lastResolvedTransientFolderPermissionRequestResultJson.getActionTaken().equals("DENIED");
                    // Same root-or-subfolder rule as the non-transient folder type above. Either
                    // branch assigns elementName, replacing the folder name read just before.
                    if (lastResolvedTransientFolderPermissionRequestResultJson.getFolderPath() == null || lastResolvedTransientFolderPermissionRequestResultJson.getFolderPath().equals("") || lastResolvedTransientFolderPermissionRequestResultJson.getFolderPath().equals("/")) {
                        elementName = lastResolvedTransientFolderPermissionRequestResultJson.getRoomName();
                        isWS = true;
                    } else {
                        String folderPath = lastResolvedTransientFolderPermissionRequestResultJson.getFolderPath();
                        if (folderPath.endsWith("/")){
                            folderPath = folderPath.substring(0, folderPath.length()-1);
                        }
                        elementName = folderPath.substring(folderPath.lastIndexOf("/")+1);
                    }
                    id = lastResolvedTransientFolderPermissionRequestResultJson.getWorkspaceUuid();
                }
                // IManage folder results are always treated as a workspace: the room name is used
                // and there is no path handling.
                if (baseRequestObject instanceof LastResolvedIManageFolderPermissionRequestResultJson){
                    LastResolvedIManageFolderPermissionRequestResultJson lastResolvedIManageFolderPermissionRequestResultJson = (LastResolvedIManageFolderPermissionRequestResultJson) baseRequestObject;
                    requester = lastResolvedIManageFolderPermissionRequestResultJson.getRequesterEmail();
                    try{
                        requestType = Enum.valueOf(PermissionRequestType.class, lastResolvedIManageFolderPermissionRequestResultJson.getRequestType());
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    resolveDate = lastResolvedIManageFolderPermissionRequestResultJson.getActionDate();
                    resolvedBy = lastResolvedIManageFolderPermissionRequestResultJson.getAdminAddress();
                    isApproved = !lastResolvedIManageFolderPermissionRequestResultJson.getActionTaken().equals("DENIED");
                    elementName = lastResolvedIManageFolderPermissionRequestResultJson.getRoomName();
                    isWS = true;
                    id = lastResolvedIManageFolderPermissionRequestResultJson.getWorkspaceUuid();
                }
                // The constructor's first argument becomes roomId even when it holds a workspace
                // UUID rather than a room id.
                list.add(new ResolvedPermissionRequestData(id, elementName, requester, requestType, resolveDate, resolvedBy, isApproved, isFile, isWS));
            }
        }
        return list;
    }

    // Menu handling
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow, enabled in onCreate, simply closes the activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the list layout and shows the shared no-results layout, filling its image and text for
     * this screen.
     */
    private void showNoResults() {
        findViewById(R.id.no_results_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.permitted_entities_list_layout).setVisibility(View.GONE);
        ImageView noResultsImageView = (ImageView) findViewById(R.id.no_results_image);
        noResultsImageView.setImageResource(R.drawable.wd_ic_timetable_black_48dp);
        TextView noResults = (TextView) findViewById(R.id.no_results);
        noResults.setText(getText(R.string.no_permission_requests_history));
    }

    /**
     * One row of the history as the adapter sees it. Its fields are Strings, a Date, an enum and
     * booleans, which are all serializable, so an instance can travel in a Bundle.
     */
    public static class ResolvedPermissionRequestData implements Serializable{
        String roomId;
        String elementName;
        String requester;
        PermissionRequestType requestType;
        Date resolveDate;
        String resolvedBy;
        boolean isApproved;
        boolean isFile;
        boolean isWS;

        public ResolvedPermissionRequestData(String id, String elementName, String requester, PermissionRequestType requestType, Date resolveDate, String resolvedBy, boolean isApproved, boolean isFile, boolean isWS){
            this.roomId = id;
            this.elementName = elementName;
            this.requester = requester;
            this.resolveDate = resolveDate;
            this.requestType = requestType;
            this.resolvedBy = resolvedBy;
            this.isApproved = isApproved;
            this.isFile = isFile;
            this.isWS = isWS;
        }

        public String getRoomId(){
            return roomId;
        }

        public String getName(){
            return elementName;
        }

        public String getRequester(){
            return requester;
        }

        public Date getResolveDate(){
            return resolveDate;
        }

        public PermissionRequestType getRequestType(){
            return requestType;
        }

        public String getResolvedBy(){
            return resolvedBy;
        }

        public boolean getIsApproved(){
            return isApproved;
        }

        public boolean getIsFile(){
            return isFile;
        }

        public boolean getIsWS(){
            return isWS;
        }
    }
}
