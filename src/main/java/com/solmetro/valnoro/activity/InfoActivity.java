/*
 * Shows an info screen for a workspace, folder or file, filled from the launching intent's extras
 * and from the API manager's cache and web clients. onCreate reads the extras and picks the title
 * and icon by whether an item was passed and whether it is a folder. It then fills the layout. A
 * workspace gets dates, notification, acknowledgement and force-PIN rows, plus a file count
 * fetched on a background task. A file gets size, owner, uploader and last action, then returns
 * early. A folder gets its update date, capabilities and acknowledgement flag. The shared date,
 * capability and iManage handling after the branches therefore runs only for workspaces and
 * folders.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class InfoActivity extends AbstractBaseRoboSherlockFragmentActivity {

    /**
     * Set to this activity in onCreate; formatDateAndTime uses it to get the locale's date and
     * time formats.
     */
    private Context mContext;
    private Account mAccount;
    /**
     * The file or folder passed as the document_details extra; null means the screen describes the
     * workspace given by mWorkspaceId.
     */
    private FolderOrDocument mFod;
    /**
     * Room id of mFod, or empty when no item was passed; used for the cached folder lookup and the
     * iManage check.
     */
    private String mWorkspace;
    /**
     * Workspace id from the workspace extra; the workspace branch calls toString on it, so it must
     * be present whenever mFod is null.
     */
    private Integer mWorkspaceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        mContext = this;
        setContentView(R.layout.info_layout);
        TextView fileName = (TextView) findViewById(R.id.file_name);
        ImageView workspaceIcon = (ImageView)findViewById(R.id.file_icon);
        workspaceIcon.setImageResource(R.drawable.workspace_admin);
        TextView createdTxt = (TextView)findViewById(R.id.created_txt);
        TextView whatCanIDoHeader = (TextView)findViewById(R.id.what_can_i_do_title);
        TextView modifiedTxt = (TextView)findViewById(R.id.modified_txt);
        TextView whatCanIDoTxt = (TextView)findViewById(R.id.what_can_i_do_txt);
        TextView numbOfFilesTxt = (TextView)findViewById(R.id.num_of_files_txt);
        LinearLayout createDetailsLayout = (LinearLayout)findViewById(R.id.info_create_details_layout);
        LinearLayout filesNumberLayout = (LinearLayout)findViewById(R.id.info_num_of_files_layout);
        LinearLayout modifiedTxtLayout = (LinearLayout)findViewById(R.id.modified_layout);

        Intent intent = getIntent();
        mWorkspace = "";
        // Only a default: it is replaced by the account extra further down, which gives null when
        // that extra is absent.
        mAccount = ValnoRoAccountManager.getActiveAccount(this);

        // Without extras there is nothing to describe, so the activity closes before any view is
        // filled.
        if(intent.getExtras() == null){
            finish();
            return;
        }

        // document_details holds the item being described; when it is absent, the screen describes
        // a workspace.
        Object obj = intent.getExtras().get("document_details");
        mFod = (FolderOrDocument) obj;
        if(mFod != null){
            mFod.getName();
            mWorkspace = mFod.getRoom();
        }

        mAccount = (Account)intent.getExtras().get("account");
        mWorkspaceId = (Integer)intent.getExtras().get("workspace");
        String docName = (String)intent.getExtras().get("title");



        setTitle(R.string.info_title_workspace);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fileName.setText(docName);

        // A workspace without an item draws its icon into the placeholder layout instead of the
        // fixed image view.
        if(mWorkspaceId != null && mFod == null){
            LinearLayout fileIconPlaceHolder = (LinearLayout) findViewById(R.id.icon_ph);
            fileIconPlaceHolder.setVisibility(View.VISIBLE);
            workspaceIcon.setVisibility(View.GONE);
            ValnoroUtils.SetWorkspaceIconResource(String.valueOf(mWorkspaceId), fileIconPlaceHolder, mAccount, this);
        }

        if (mFod != null) {
            if(mFod.isFolder()) {
                //The icon for the folder ("Document icon") is defined by the custom role assigned to the folder, if it exists
                setTitle(R.string.info_title_folder);
                LinearLayout fileIconPlaceHolder = (LinearLayout) findViewById(R.id.icon_ph);
                String roleName = ((WDFolder)mFod).getFolderRole();
                // Permissions count as custom only when the inherited flag is known and false; a
                // null flag leaves isCustom false.
                boolean isCustom = false;
                if (mFod.getIsPermsInherited() != null)
                    isCustom = !mFod.getIsPermsInherited();
                ValnoroUtils.SetFolderIconResource(mContext, fileIconPlaceHolder, isCustom, roleName,
                        ((WDFolder) mFod).getFolderCapabilities(), false, mFod.getRoom(), false);
                workspaceIcon.setVisibility(View.GONE);
                fileIconPlaceHolder.setVisibility(View.VISIBLE);
            }
            else {
                // Files keep the fixed image view but swap its drawable for a small icon chosen
                // from the file name.
                setTitle(R.string.info_title_file);
                workspaceIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName
                        (InfoActivity.this, mFod.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
            }

        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Final because the anonymous AsyncTask below captures it.
        final ValnoRoApiManager apiManager =  ValnoRoComponentManager.getValnoRoApiManager(this, mAccount);


        try {
            Date creationDate = null, updateDate = null;
            Set<WorkspaceCapabilityType> workspaceCapabilities = null;
            if(mFod == null) {
                // Read from the cache-only client; a null result leaves dates and capabilities
                // null, which hides their rows further down.
                WorkspaceInfoJson wsInfo = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(mWorkspaceId.toString());
                if(wsInfo != null) {
                    creationDate = wsInfo.getCreationDate();
                    updateDate = wsInfo.getLastFileModifiedDate();
                    workspaceCapabilities = wsInfo.getRoomCapabilities();
                    // The notifications row appears only when the server supplies
                    // EMBEDDED_NOTIFICATIONS; a null or false workspace flag reads as off.
                    if(ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null && wsInfo != null){
                        findViewById(R.id.notifications_info).setVisibility(View.VISIBLE);
                        TextView forcePinStatus = (TextView)findViewById(R.id.notifications_status);
                        forcePinStatus.setText(getString(Boolean.TRUE.equals(wsInfo.getEnabledWorkspaceNotifications()) ? R.string.button_on : R.string.button_off)  );
                        // If notifications are turned off for the app in system settings, the row
                        // reads disabled whatever the workspace flag says.
                        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()){
                            forcePinStatus = (TextView)findViewById(R.id.notifications_status);
                            forcePinStatus.setText(getString(R.string.disabled) );
                        }
                    }
                    else{
                        findViewById(R.id.notifications_info).setVisibility(View.GONE);
                    }

                    // The file count, the root-folder lookup and the force-PIN row are handled
                    // only for workspaces that are not CMIS.
                    if(!ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceId.toString())){
                        try {
                            // The task runs on the thread pool and get() waits for doInBackground
                            // to finish; onPostExecute is then delivered on the main thread and
                            // fills or hides the count row.
                            new AsyncTask<Void, Void, Integer>(){
                                @Override
                                protected Integer doInBackground(Void... params) {
                                    try {
                                        // Any exception is logged and becomes null, which makes
                                        // onPostExecute hide the count row.
                                        return apiManager.getSyncedCacheApiClient().getTotalNumberOfDocumentsInWorkspace(String.valueOf(mWorkspaceId));
                                    }catch (Exception e){
                                        WDLog.getLog().printStackTrace(e);
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Integer res) {
                                    super.onPostExecute(res);
                                    if(res != null){
                                        int numOfFiles = res;
                                        // For example, -4 becomes 4 - 1 = 3, and -1 becomes 0;
                                        // non-negative counts are shown unchanged.
                                        if(numOfFiles < 0) {
                                            // a negative count n stands for -(n + 1) files
                                            numOfFiles = (numOfFiles * (-1)) - 1;
                                        }
                                        numbOfFilesTxt.setText(String.valueOf(numOfFiles));
                                    } else {
                                        filesNumberLayout.setVisibility(  View.GONE   );
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                        }catch (Exception exc){
                            WDLog.getLog().printStackTrace(exc);
                        }

                        try {
                            // Fetches the workspace's root folder ("/") from the web-only client;
                            // this step can only show the acknowledgement row, never hide it, and
                            // a failure is just logged.
                            GetFolderInfoJson folderInfoRequest = new GetFolderInfoJson();
                            // wsInfo.getId() must parse as an integer; otherwise the
                            // NumberFormatException is caught and logged by the handler below.
                            folderInfoRequest.setRoomId(Integer.parseInt(wsInfo.getId()));
                            folderInfoRequest.setPath("/");
                            FolderJson folderInfo = apiManager.getWebOnlyApiClient().getFolderInfo(folderInfoRequest);
                            if(folderInfo.getReadConfirmationRequired() != null && folderInfo.getReadConfirmationRequired()){
                                findViewById(R.id.ack_required_info).setVisibility(View.VISIBLE);
                            }
                        }catch (Exception exc){
                            WDLog.getLog().error(getClass(), "Couldn't get root folder info: " + exc.getMessage());
                        }

                        // The force-PIN row appears only when the server supplies
                        // WORKSPACE_FORCE_PIN and shows yes or no from the workspace.
                        if(ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_FORCE_PIN) != null && wsInfo != null){
                            findViewById(R.id.force_pin_info).setVisibility(View.VISIBLE);
                            TextView forcePinStatus = (TextView)findViewById(R.id.force_pin_info_status);
                            forcePinStatus.setText(getString(wsInfo.isForcePin() ? R.string.yes : R.string.no)  );
                        }
                        else{
                            findViewById(R.id.force_pin_info).setVisibility(View.GONE);
                        }

                    }
                    else{
                        findViewById(R.id.force_pin_info).setVisibility(View.GONE);
                    }
                }
            }
            else if (mFod != null){
                // For an item, workspace info is looked up in the cache by the item's room and may
                // be null.
                WorkspaceInfoJson workspaceInfo = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(mFod.getRoom());
                if (!mFod.isFolder()) {
                    // Files use their own force-PIN row, separate from the one for workspaces and
                    // folders.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_FORCE_PIN) != null && workspaceInfo != null) {
                        findViewById(R.id.file_force_pin_info).setVisibility(View.VISIBLE);
                        TextView forcePinStatus = (TextView) findViewById(R.id.file_force_pin_info_status);
                        forcePinStatus.setText(getString(workspaceInfo.isForcePin() ? R.string.yes : R.string.no));
                    } else {
                        findViewById(R.id.file_force_pin_info).setVisibility(View.GONE);
                    }

                    // Switches from the workspace/folder section of the layout to the file
                    // section.
                    findViewById(R.id.file_info).setVisibility(View.VISIBLE);
                    findViewById(R.id.workspace_folder_info).setVisibility(View.GONE);

                    // When a CMIS workspace is not in the cache, it is taken from the CMIS helper,
                    // and the owner and last-updated-by rows are hidden.
                    if(workspaceInfo == null && ValnoroSdkCmis.isWorkspaceCmis(mFod.getRoom())){
                        workspaceInfo = ValnoroSdkCmis.getWorkspace(mFod.getRoom());
                        findViewById(R.id.info_file_owner_layout).setVisibility(View.GONE);
                        findViewById(R.id.info_last_updated_by_layout).setVisibility(View.GONE);
                    }

                    // Room "0" is skipped; in any other workspace whose capabilities lack
                    // UPLOAD_DOCUMENT, the last-updated-by row is hidden.
                    if(!"0".equals(mFod.getRoom()) && workspaceInfo != null &&
                            !workspaceInfo.getRoomCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT)){
                        findViewById(R.id.info_last_updated_by_layout).setVisibility(View.GONE);
                    }

                    // Modified date, uploader and size are formatted by the list adapter's static
                    // helpers, so they read the same as in the list.
                    TextView  tv = (TextView)findViewById(R.id.last_updated_txt);
                    tv.setText(FolderAndDocumentListAdapter.getModifiedDateString(this,  mFod));

                    tv  = (TextView)findViewById(R.id.last_updated_by_txt);
                    tv.setText(FolderAndDocumentListAdapter.getLastVersionUploader(mFod));

                    tv  = (TextView)findViewById(R.id.file_size_txt);
                    tv.setText(FolderAndDocumentListAdapter.getFileSize(mFod));

                    tv  = (TextView)findViewById(R.id.file_owner_txt);
                    tv.setText(mFod.getSender());
                    if(mFod.getReadConfirmation() != null && mFod.getReadConfirmation()){
                        findViewById(R.id.ack_required_info_file).setVisibility(View.VISIBLE);
                    }

                    // The last-action row appears only when the item carries an action type, which
                    // is shown as translated text.
                    String lastActionType = mFod.getLastActionType();
                    if (lastActionType != null) {
                        findViewById(R.id.info_last_action_type_layout).setVisibility(View.VISIBLE);
                        lastActionType = getLastActionTypeText(lastActionType);
                        tv = (TextView) findViewById(R.id.last_action_type_txt);
                        tv.setText(lastActionType);
                    }
                    // Returns here, so the date, capability and iManage steps below apply only to
                    // workspaces and folders.
                    return;
                }
                else{

                    if (ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_FORCE_PIN) != null && workspaceInfo != null) {
                        findViewById(R.id.force_pin_info).setVisibility(View.VISIBLE);
                        TextView forcePinStatus = (TextView)findViewById(R.id.force_pin_info_status);
                        forcePinStatus.setText(getString(workspaceInfo.isForcePin() ? R.string.yes : R.string.no)  );

                        // The folder's cached file count is filled in only inside this branch,
                        // that is, when the force-PIN value is present.
                        numbOfFilesTxt.setText(apiManager.getCacheOnlyApiClient().getTotalNumberOfFilesInFolder(true, false, mFod.getId()).toString());

                    }
                    else{
                        findViewById(R.id.force_pin_info).setVisibility(View.GONE);
                    }
                    whatCanIDoHeader.setText(R.string.what_can_i_do_folder_title);
                    // Folder details come from the cache by room and folder id; no creation date
                    // is set for folders, so their created row is always hidden.
                    FolderJson folderInfo = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFod.getId().toString());
                    if(folderInfo != null) {
                        updateDate = folderInfo.getUpdateDate();
                        workspaceCapabilities = folderInfo.getFolderCapabilities();
                        if(folderInfo.getReadConfirmationRequired() != null && folderInfo.getReadConfirmationRequired()){
                            findViewById(R.id.ack_required_info).setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            // A missing date hides its whole row instead of showing an empty value.
            if(updateDate != null){
                modifiedTxt.setText(formatDateAndTime(updateDate));
            }
            else{
                modifiedTxtLayout.setVisibility(View.GONE);
            }
            if(creationDate != null){
                createdTxt.setText(formatDateAndTime(creationDate));
            }
            else{
                createDetailsLayout.setVisibility(View.GONE);
            }
            // When no capabilities are known, the text keeps whatever the layout sets.
            if(workspaceCapabilities  != null)
                whatCanIDoTxt.setText(formatCapabileties(workspaceCapabilities));


            //switch off the indications for iManage entities:
            if(IManageUtil.isImanage(mFod != null ? mWorkspace : mWorkspaceId.toString())){
                // For iManage, both force-PIN rows and the file count are hidden; the id checked
                // is the item's room, or the workspace id when no item was passed.
                findViewById(R.id.force_pin_info).setVisibility(View.GONE);
                findViewById(R.id.file_force_pin_info).setVisibility(View.GONE);
                filesNumberLayout.setVisibility(View.GONE);

            }

        } catch (ValnoroSDKException e) {
            // Only ValnoroSDKException is caught; the screen keeps whatever was filled before the
            // failure.
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Maps a known action type to its string resource, matching case-sensitively; unknown values
     * come back unchanged and null gives null. For example, "VIEWED" yields the viewed text, while
     * "SHARED" is returned as is.
     */
    private String getLastActionTypeText(String lastaActionType) {

        if (lastaActionType == null)
            return null;

        String res = lastaActionType;

        if (lastaActionType.equals("UPDATED"))
            res = getString(R.string.info_text_action_type_updated);
        else if (lastaActionType.equals("VIEWED"))
            res = getString(R.string.info_text_action_type_viewed);
        else if (lastaActionType.equals("ANNOTATED"))
            res = getString(R.string.info_text_action_type_annotated);
        else if (lastaActionType.equals("DOWNLOADED"))
            res = getString(R.string.info_text_action_type_downloaded);
        else if (lastaActionType.equals("UPLOADED"))
            res = getString(R.string.info_text_action_type_uploaded);
        else if (lastaActionType.equals("RENAMED"))
            res = getString(R.string.info_text_action_type_renamed);
        else if (lastaActionType.equals("COMMENTED"))
            res = getString(R.string.info_text_action_type_commented);

        return res;
    }

    private String formatDateAndTime(Date date) {
        // Joins the locale's medium date format and its time format with one space.
        String dateAndTime = DateFormat.getMediumDateFormat(mContext).format(date) + " " + DateFormat.getTimeFormat(mContext).format(date.getTime());
        return dateAndTime;
    }

    /**
     * Builds one sentence of what the user may do. Viewing files is always listed first, then one
     * entry for each capability present, in a fixed order, joined by ", " with a period after the
     * last. For example, a set holding only UPLOAD_DOCUMENT yields the view text, ", ", the upload
     * text and ".".
     */
    private  String formatCapabileties(Set<WorkspaceCapabilityType> capabileties) {
        List<String> al = new ArrayList<String>();
        al.add(getString(R.string.view_files_txt));
        if(capabileties.contains(WorkspaceCapabilityType.CRUD_GROUPS))
            al.add(getString(R.string.manage_roles_and_permissions_txt));
        if(capabileties.contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT))
            al.add(getString(R.string.upload_files_txt));
        if(capabileties.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS))
            al.add(getString(R.string.upload_a_new_version_of_a_file_txt));
        if(capabileties.contains(WorkspaceCapabilityType.CRU_FOLDERS))
            al.add(getString(R.string.create_folders_txt));
        if(capabileties.contains(WorkspaceCapabilityType.DELETE_ALL_DOCS))
            al.add(getString(R.string.delete_all_files_and_folders_txt));
        if(capabileties.contains(WorkspaceCapabilityType.TRACK_ALL_DOCS))
            al.add(getString(R.string.track_file_activity_txt));

        String capString = "";
        for (int j=0; j < al.size(); j++){
            capString += (al.get(j));

            if(j == al.size() - 1){
                capString += ".";
            }
            else{
                capString += ", ";
            }
        }
        return capString;
    }

    /**
     * Nothing is done after a permission grant on this screen.
     */
    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch(itemId){
            // The action bar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The content is filled once in onCreate, so a refresh does nothing.
     */
    @Override
    public void refreshContent() {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes the activity directly.
        finish();
    }
}
