/*
 * Provides a screen for denying one or more pending permission requests on a document, folder or
 * workspace. onCreate stops when there are no intent extras; otherwise init reads the active
 * account, the request JSON and an optional subset of selected requests, builds
 * PermissionRequestData and fills the header views. The Deny button runs startDenyTask. It builds
 * a DENY resolve request for either a document or a folder, sends it through the web-only API
 * client, and on full success re-fetches the cached request list through the synced cache client.
 * A toast reports the outcome and the activity then finishes; Cancel and the home button leave
 * without any call.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.PermissionRequestsListAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.EditText;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DenyPermissionRequestActivity extends AbstractBaseRoboSherlockFragmentActivity {

    /**
     * The active account, used to obtain the API manager inside the background task.
     */
    private Account mAccount;
    /**
     * Built by init from permissionRequest. It supplies the guid, room id, file and workspace
     * flags, display fields and the request list that is denied.
     */
    private PermissionRequestsListAdapter.PermissionRequestData permissionRequestData;
    private BaseJson permissionRequest;
    private Switch mNotifyUserSwitch;
    private EditText mMessage;
    /**
     * The requests to deny. This is either the subset passed in the intent or, when none is given,
     * the very list object held by permissionRequestData.
     */
    private ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> mSelectedPermissionRequests;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deny_permission_request_layout);

        setTitle(getString(R.string.permission_requests_deny_title));

        // init reads getExtras() directly, so without extras the activity finishes here, before
        // any views are wired.
        if (getIntent().getExtras() == null){
            finish();
            return;
        }

        // init looks up views, so it must run after setContentView.
        init();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_deny).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDenyTask();
            }
        });

        // startDenyTask reads both views in onPreExecute, so they must be assigned before the Deny
        // button can be used. The message field only appears while the switch is on.
        mNotifyUserSwitch = (Switch) findViewById(R.id.notify_user);
        mMessage = (EditText) findViewById(R.id.notify_user_message);
        mNotifyUserSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mMessage.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Runs the deny call off the UI thread and reports the result on it. The task holds the
     * activity through the inner class until it completes.
     */
    private void startDenyTask() {
        new AsyncTask<Void, Void, BulkOperationResultJson>() {
            String message;
            Boolean sendEmail;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The views are read here on the UI thread, not in doInBackground. When
                // notification is off, the message is null, so typed text is not sent.
                sendEmail = mNotifyUserSwitch.isChecked() ? Boolean.TRUE : Boolean.FALSE;
                message = sendEmail.equals(Boolean.TRUE) ? mMessage.getText().toString() : null;
            }

            @Override
            protected BulkOperationResultJson doInBackground(Void... params) {
                BulkOperationResultJson response = null;
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(DenyPermissionRequestActivity.this, mAccount);

                    // Builds one requester-and-type pair for each selected request; these pairs
                    // are what the server denies.
                    Set<PermissionRequestUserAndTypeJson> permissionsSet = new HashSet<PermissionRequestUserAndTypeJson>();
                    for (PermissionRequestsListAdapter.SinglePermissionRequest currentSinglePermissionRequest: mSelectedPermissionRequests) {
                        PermissionRequestUserAndTypeJson permissionRequestUserAndTypeJson= new PermissionRequestUserAndTypeJson();
                        permissionRequestUserAndTypeJson.setRequesterAddress(currentSinglePermissionRequest.getRequester());
                        permissionRequestUserAndTypeJson.setRequestType(currentSinglePermissionRequest.getRequestType());
                        permissionsSet.add(permissionRequestUserAndTypeJson);
                    }

                    // Files go through the document resolve endpoint, keyed by guid. Folders and
                    // workspaces go through the folder endpoint, keyed by folder and room ids.
                    boolean isDocument = permissionRequestData.getIsFile();
                    if (isDocument) {
                        ResolveActionForDocumentPermissionRequestJson resolveActionForDocumentPermissionRequestJson = new ResolveActionForDocumentPermissionRequestJson();
                        resolveActionForDocumentPermissionRequestJson.setAction(PermissionRequestAdminAction.DENY);
                        // The approval-related fields get fixed values (no direct users, send
                        // copy, online-view template, no expiry). Only the requesters, the message
                        // and the email flag come from the user.
                        resolveActionForDocumentPermissionRequestJson.setApproveByAddingAsDirectUsers(Boolean.FALSE);
                        resolveActionForDocumentPermissionRequestJson.setApproveBySendCopy(Boolean.TRUE);
                        resolveActionForDocumentPermissionRequestJson.setDocUUID(permissionRequestData.getGuid());
                        resolveActionForDocumentPermissionRequestJson.setExpirationDate(null);
                        resolveActionForDocumentPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
                        resolveActionForDocumentPermissionRequestJson.setMessageToSend(message);
                        resolveActionForDocumentPermissionRequestJson.setSendEmail(sendEmail);
                        resolveActionForDocumentPermissionRequestJson.setSetNeverExpires(Boolean.FALSE);
                        resolveActionForDocumentPermissionRequestJson.setRequesters(permissionsSet);

                        PermissionsTemplateRequestJson template = new PermissionsTemplateRequestJson();
                        template.setTemplateName(PermissionTemplateNameRequest.ONLINE_VIEW);
                        resolveActionForDocumentPermissionRequestJson.setPermissionTemplateToBeApprovedBy(template);

                        response = valnoRoApiManager
                                .getWebOnlyApiClient()
                                .resolveActionForDocumentPermissionRequest(resolveActionForDocumentPermissionRequestJson);

                        // After full success, the document permission-request list is fetched
                        // again through the synced cache client; the return value is not used.
                        if (response.isFullSuccess()) {
                            ListDocumentsPermissionRequestsJson listDocumentsPermissionRequestsJson = new ListDocumentsPermissionRequestsJson();
                            valnoRoApiManager.getSyncedCacheApiClient().listDocumentsPermissionRequests(
                                    listDocumentsPermissionRequestsJson,
                                    ValnoroSdkCmis.isDocumentCmis(permissionRequestData.getGuid()),
                                    IManageUtil.isImanageGuid(permissionRequestData.getGuid()));
                        }
                    } else {
                        ResolveActionForFolderPermissionRequestJson resolveActionForFolderPermissionRequestJson = new ResolveActionForFolderPermissionRequestJson();
                        resolveActionForFolderPermissionRequestJson.setRequesters(permissionsSet);
                        resolveActionForFolderPermissionRequestJson.setMessageToSend(message);
                        resolveActionForFolderPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
                        resolveActionForFolderPermissionRequestJson.setAction(PermissionRequestAdminAction.DENY);

                        resolveActionForFolderPermissionRequestJson.setDirectUserPermissionsToBeApprovedBy(null);
                        // CMIS workspaces pass guid and room id as strings. Other rooms parse both
                        // as integers, so "42" becomes 42. A non-numeric value throws
                        // NumberFormatException, which the catch below absorbs, leaving response
                        // null.
                        if (ValnoroSdkCmis.isWorkspaceCmis(permissionRequestData.getRoomId())) {
                            resolveActionForFolderPermissionRequestJson.setFolderGuid(permissionRequestData.getGuid());
                            resolveActionForFolderPermissionRequestJson.setRoomGuid(permissionRequestData.getRoomId());
                        } else {
                            resolveActionForFolderPermissionRequestJson.setFolderId(Integer.valueOf(permissionRequestData.getGuid()));
                            resolveActionForFolderPermissionRequestJson.setRoomId(Integer.valueOf(permissionRequestData.getRoomId()));
                        }
                        resolveActionForFolderPermissionRequestJson.setSendEmail(sendEmail);

                        response = valnoRoApiManager
                                .getWebOnlyApiClient()
                                .resolveActionForFolderPermissionRequest(resolveActionForFolderPermissionRequestJson);

                        // Mirrors the document branch: after full success the folder
                        // permission-request list is fetched again through the cache client.
                        if (response.isFullSuccess()) {
                            ListFolderPermissionRequestsJson listFolderPermissionRequestsJson = new ListFolderPermissionRequestsJson();
                            valnoRoApiManager.getSyncedCacheApiClient().listFolderPermissionRequests(
                                    listFolderPermissionRequestsJson,
                                    ValnoroSdkCmis.isWorkspaceCmis(permissionRequestData.getRoomId()),
                                    IManageUtil.isImanage(permissionRequestData.getRoomId()));
                        }
                    }
                } catch (Exception ex) {
                    // Any failure is only logged. response stays null if the failure came before
                    // the server answered, or keeps the server result if the failure came later,
                    // during the cache refresh.
                    WDLog.getLog().printStackTrace(ex);
                }
                return response;
            }

            @Override
            protected void onPostExecute(BulkOperationResultJson bulkOperationResultJson) {
                super.onPostExecute(bulkOperationResultJson);
                String toastMessage;
                String denySuccess = getString(R.string.permission_request_deny_success);
                // Success requires a non-null result whose isFullSuccess is TRUE;
                // Boolean.TRUE.equals also tolerates a null Boolean. A partial success, a null
                // result or an exception shows the not-found message instead.
                toastMessage = (bulkOperationResultJson != null) && Boolean.TRUE.equals(bulkOperationResultJson.isFullSuccess()) ?
                        denySuccess : getString(R.string.permission_request_document_not_found);

                Toast.makeText(DenyPermissionRequestActivity.this, toastMessage, Toast.LENGTH_LONG).show();

                // Finishes after every outcome, so the user cannot retry from this screen.
                finish();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads the intent extras under the literal keys "permission_request" and
     * "permission_request_selected", then fills the header views. It assumes getExtras() is
     * non-null, which onCreate checks first.
     */
    private void init() {
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        permissionRequest = (BaseJson) getIntent().getExtras().get("permission_request");
        // A raw ArrayList cast; its elements are assumed to be SinglePermissionRequest, and a
        // mismatch would fail only when they are iterated.
        mSelectedPermissionRequests = (ArrayList) getIntent().getExtras().get("permission_request_selected");
        permissionRequestData = PermissionRequestsListAdapter.getDataFromRequestJson(this, permissionRequest);

        // When a subset was passed, the data's request list is replaced in place with it. The
        // aggregated requester and type text shown below then describes only the selected
        // requests.
        if (mSelectedPermissionRequests != null && mSelectedPermissionRequests.size() > 0) {
            permissionRequestData.getPermissionRequestList().clear();
            permissionRequestData.getPermissionRequestList().addAll(mSelectedPermissionRequests);
        } else {
            mSelectedPermissionRequests = permissionRequestData.getPermissionRequestList();
        }

        ((TextView)findViewById(R.id.file_name)).setText(permissionRequestData.getName());
        ((TextView)findViewById(R.id.file_path)).setText(permissionRequestData.getLocation());

        // Workspaces have no parent location, so the path line is hidden.
        if (permissionRequestData.getIsWS()) {
            findViewById(R.id.file_path).setVisibility(View.GONE);
        }

        ImageView fileIcon = (ImageView)findViewById(R.id.file_icon);
        LinearLayout folderIcon = (LinearLayout) findViewById(R.id.permission_request_icon_ph);

        if (permissionRequestData.getIsFile()) {
            fileIcon.setVisibility(View.VISIBLE);
            folderIcon.setVisibility(View.GONE);
            fileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(DenyPermissionRequestActivity.this, permissionRequestData.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        } else {
            fileIcon.setVisibility(View.GONE);
            folderIcon.setVisibility(View.VISIBLE);
            // The workspace icon is drawn from a stub WorkspaceInfoJson that carries only the room
            // id and ADMIN access. A plain folder uses the fixed "ADMINS" setting with upload
            // capability.
            if (permissionRequestData.getIsWS()){
                WorkspaceInfoJson info = new WorkspaceInfoJson();
                info.setId(permissionRequestData.getRoomId());
                info.setAccessLevel(RoomAccessLevel.ADMIN);
                ValnoroUtils.SetWorkspaceIconResource(DenyPermissionRequestActivity.this, info, folderIcon, null, getValnoRoAPIClient().getAccount().name, false);

            } else {
                HashSet<WorkspaceCapabilityType> caps = new HashSet<WorkspaceCapabilityType>();
                caps.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(DenyPermissionRequestActivity.this, folderIcon, false, "ADMINS", caps, false, false);
            }
        }
        // Joins the device-locale medium date and time formats with a space, for example a medium
        // date followed by a short time.
        String fileDateString = DateFormat.getMediumDateFormat(this).format(permissionRequestData.getRequestDate()) + " " +
                DateFormat.getTimeFormat(this).format(permissionRequestData.getRequestDate());

        ((TextView)findViewById(R.id.requested_by)).setText(permissionRequestData.getAggregatedRequester());
        ((TextView)findViewById(R.id.request_date)).setText(fileDateString);
        ((TextView)findViewById(R.id.request_type)).setText(permissionRequestData.getAggregatedRequestTypeAsString(true));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshContent() {

    }

}
