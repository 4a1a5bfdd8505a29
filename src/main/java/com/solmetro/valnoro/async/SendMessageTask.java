/*
 * Sends an invite message with a subject and body to a folder, a document or a whole workspace,
 * addressed to groups, additional emails and directory groups, as a background task behind a
 * progress dialog the user cannot cancel. onPreExecute runs first on the UI thread. For CMIS
 * workspaces it rewrites the workspace id and the item's guid into the identifiers that
 * doInBackground then sends. doInBackground maps the server reply to a ResultCode, and
 * onPostExecute shows a matching toast and then finishes the activity.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.InviteJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.Set;

/**
 * The constructor fills every field, and all three callbacks read them; mWorkspaceId and mFod's
 * guid may be replaced in onPreExecute before the background step reads them.
 */
public class SendMessageTask  extends AsyncTask<String, String, ResultCode> {
    private String mSubject;
    private String mBody;
    private AbstractBaseRoboSherlockFragmentActivity mActivity;
    private Account mAccount;
    private String mWorkspaceId;
    private FolderOrDocument mFod;
    private Set<String> mMessageGroups;
    private Set<String> mMessageAdditionalEmails;
    private Set<String> mActiveDirectoryGroups;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so the dialog stays up for the whole
     * send.
     */
    private ProgressDialog mSpinner;
    /**
     * Set only for CMIS workspaces whose item has a guid; otherwise it stays null.
     */
    private String cmisFolderPath;


    public SendMessageTask(Account account, AbstractBaseRoboSherlockFragmentActivity activity, String workspaceId,
                           FolderOrDocument folderOrDocument, Set<String> messageGroups,
                           Set<String> messageAdditionalEmails, Set<String> activeDirectoryGroups, String subject, String body){
        mSubject = subject;
        mBody = body;
        mActivity = activity;
        mAccount = account;
        mWorkspaceId = workspaceId;
        mFod = folderOrDocument;
        mMessageGroups = messageGroups;
        mMessageAdditionalEmails = messageAdditionalEmails;
        mActiveDirectoryGroups = activeDirectoryGroups;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mSpinner = new ProgressDialog(mActivity);
        mSpinner.setTitle(mActivity.getResources().getString(R.string.permission_group_message_sending));
        // The guid is resolved to a repository path, and the workspace id is replaced by the uuid
        // of the workspace that ValnoroSdkCmis returns.
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceId) && mFod != null && mFod.getGuid() != null) {
            String cmisIdGuid = mFod.getGuid();
            String cmisPath = ValnoroSdkCmis.getPathFromGuid(cmisIdGuid);
            WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(mWorkspaceId);
            mWorkspaceId = workspaceInfoJson.getUuid();
            cmisFolderPath = cmisPath;
            if (mFod.isFolder()) {
                String repositoryPath = null;
                if(workspaceInfoJson.getExternalIdentifier() != null) {
                    repositoryPath = workspaceInfoJson.getExternalIdentifier().getExternalId();
                }
                // For a folder, a prefix as long as the repository path is cut and a slash
                // appended, but only when the path is longer. For example, repository "/repo" (5
                // chars) and path "/repo/a/b" give "/a/b/". Otherwise the full path is kept.
                if (!TextUtils.isEmpty(repositoryPath) && !TextUtils.isEmpty(cmisPath) && cmisPath.length() > repositoryPath.length()) {
                    cmisFolderPath = cmisPath.substring(repositoryPath.length()) + "/";
                }
            }
            // The caller's FolderOrDocument is changed in place: its guid now holds the full CMIS
            // path, which doInBackground sends as the document id.
            mFod.setGuid(cmisPath);
        }
        mSpinner.setIndeterminate(true);
        mSpinner.setCancelable(false);
        mSpinner.show();
    }


    @Override
    protected ResultCode doInBackground(String... params) {
        ValnoRoApiManager wdAPImanager = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount);
        BulkOperationResultJson result;
        try {
            InviteJson inviteJson = new InviteJson();
            // Null or empty recipient sets are not set on the invite.
            if (mMessageAdditionalEmails != null && mMessageAdditionalEmails.size() > 0) {
                inviteJson.setAdditionalEmails(mMessageAdditionalEmails);
            }
            if (mMessageGroups != null && mMessageGroups.size() > 0) {
                inviteJson.setGroupNames(mMessageGroups);
            }
            if (mActiveDirectoryGroups != null && mActiveDirectoryGroups.size() > 0) {
                inviteJson.setActiveDirectoryGroupsGuids(mActiveDirectoryGroups);
            }
            // mBody and mSubject must not be null, since isEmpty is called on them; an empty
            // string leaves that field unset.
            if (!mBody.isEmpty()){
                inviteJson.setEmailMessage(mBody);
            }
            if (!mSubject.isEmpty()){
                inviteJson.setEmailSubject(mSubject);
            }
            // For folders the guid is set first, then replaced by cmisFolderPath when the
            // workspace id, possibly replaced in onPreExecute, is reported as CMIS.
            if (mFod != null && mFod.isFolder()) {
                inviteJson.setFolderUuid(mFod.getGuid());
                if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceId)) {
                    inviteJson.setFolderUuid(cmisFolderPath);
                }
            }
            // A non-null item that is not a folder gets the document-level invite; a folder or a
            // null item uses the workspace-level call, with any folder id carried inside
            // inviteJson.
            if(mFod != null && !mFod.isFolder()){
                result = wdAPImanager.getWebOnlyApiClient().invite(mFod.getGuid(), mWorkspaceId, inviteJson);
            } else {
                result = wdAPImanager.getWebOnlyApiClient().invite(mWorkspaceId, inviteJson);
            }


        } catch (ValnoroSDKException e) {
            // server error code for unsafe HTML characters
            if (e.getErrorCode() == ErrorCodes.UNSAFE_HTML_CHARACTERS) {
                return ResultCode.UNSAFE_HTML_CHARACTERS;
            }
            // Any other SDK error is logged and reported as UNKNOWN.
            WDLog.getLog().printStackTrace(e);
            return ResultCode.UNKNOWN;
        }
        // Only full success counts; a partial bulk result is reported as UNKNOWN, the same as a
        // failure.
        if (result.getSuccess() == SuccessLevel.FULL) {
            return ResultCode.SUCCESS;
        }
        return ResultCode.UNKNOWN;
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        mSpinner.dismiss();
        if (result == ResultCode.SUCCESS) {
            Toast.makeText(mActivity, mActivity.getString(R.string.message_sent_successfully), Toast.LENGTH_LONG).show();
        } else if (result == ResultCode.UNSAFE_HTML_CHARACTERS) {
            // The unsafe-HTML case is split: if the body contains '<' or '>', the user is told
            // about angle brackets; otherwise a general unsafe-characters message is shown.
            if (!mBody.isEmpty() && ((mBody.indexOf('<') >=0) || (mBody.indexOf('>') >= 0))) {
                Toast.makeText(mActivity, mActivity.getString(R.string.send_error_msg_breackets), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mActivity, mActivity.getString(R.string.error_unsafe_html_characters), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.message_sent_error), Toast.LENGTH_LONG).show();
        }
        // The activity is finished on every outcome, failures included.
        mActivity.finish();
    }


}
