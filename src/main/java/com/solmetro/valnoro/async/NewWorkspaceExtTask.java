/*
 * Creates a workspace backed by an external repository from a path, name, description, user
 * credentials, an optional domain and a repository uuid. The background step sends the create
 * request through the web-only client and then loads the new workspace's info through the
 * synced-cache client. It then records last usage and maps known SDK error codes to result codes.
 * The negative button is hidden from construction until the task finishes. On success the task
 * skips the base post-execute flow and finishes the activity with RESULT_OK and the workspace
 * name.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateTransientWorkspaceJson;
import com.valnoro.api.sdk.json.RoomJson;

import java.lang.ref.WeakReference;

public class NewWorkspaceExtTask extends BaseProgressTask {

    private String mPath, mWkName, mWkDesc, mUserName, mPass, mDomain, mUuid;
    private Account mAccount;
    private Button mPosButton, mNegButton;
    private WeakReference<AppCompatActivity> mWeakAct;
    private boolean mWasSuccess = false;

    public NewWorkspaceExtTask(AppCompatActivity act, Account account, String path, String domain, String wkDesc, String wkName,
                               String userName, String pass, Button negButton, Button posButton, String uuid) {
        mWeakAct = new WeakReference<>(act);
        mAccount = account;
        mPath = path;
        mDomain = domain;
        mWkDesc = wkDesc;
        mWkName = wkName;
        mUserName = userName;
        mPass = pass;
        mNegButton = negButton;
        mPosButton = posButton;
        // The button stays hidden while the request runs, and onPostExecute makes it visible
        // again.
        mNegButton.setVisibility(View.GONE);
        mUuid = uuid;
    }

    @Override
    protected ResultCode doInBackground(String... args) {
        // If the activity is already gone, the task reports NETWORK_ERROR without sending any
        // request.
        if (mWeakAct.get() == null)
            return ResultCode.NETWORK_ERROR;
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mWeakAct.get(), mAccount);
        CreateTransientWorkspaceJson createWorkspaceJson = new CreateTransientWorkspaceJson();
        createWorkspaceJson.setName(mWkName);
        createWorkspaceJson.setDescription(mWkDesc);
        createWorkspaceJson.setPath(mPath);
        createWorkspaceJson.setUserName(mUserName);
        createWorkspaceJson.setPassword(mPass);
        createWorkspaceJson.setExternalRepositoryGuid(mUuid);
        // The domain is sent only when one was given.
        if (mDomain != null)
            createWorkspaceJson.setDomain(mDomain);
        RoomJson roomJson = null;
        try {
            roomJson = valnoRoApiManager.getWebOnlyApiClient().createRoom(createWorkspaceJson);

            // Workspace info is loaded through the synced client only when the server returned a
            // room with an id.
            if ((roomJson != null) && (roomJson.getId() != null)){
                valnoRoApiManager.getSyncedCacheApiClient().getWorkspaceInfo(roomJson.getId());
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            // An SDK error code not matched here leaves the catch with roomJson still null, so the
            // return below reports NETWORK_ERROR. If createRoom returned a room and only the info
            // call failed with an unmatched code, the task still reports SUCCESS.
            if (e.getErrorCode() == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST) {
                return ResultCode.ROOM_NAME_ALREADY_EXISTS;
            }
            if (e.getErrorCode() == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN) {
                return ResultCode.ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN;
            }
            if (e.getErrorCode() == ErrorCodes.INVALID_PARAMETER){
                return ResultCode.INVALID_WORKSPACE_NAME;
            }
            if (e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH) {
                return ResultCode.UNRECOGNIZED_SUBDOMAIN;
            }
            if (e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED) {
                return ResultCode.CREDS_ERROR;
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return ResultCode.NETWORK_ERROR;
        }
        /* update last usage */
        if (roomJson != null)
            try {
                // Errors from recording last usage are swallowed so they cannot change the result.
                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), null, roomJson.getId(), null, null);
            } catch (Exception e) {
                // failing to update last usage isn't crucial
            }
        return roomJson != null ? ResultCode.SUCCESS : ResultCode.NETWORK_ERROR;
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        mNegButton.setVisibility(View.VISIBLE);
        // getErrorMessage returns -1 only for SUCCESS. That path sets mWasSuccess itself and
        // closes directly instead of going through super.
        if (getErrorMessage(resultCode) != -1)
            super.onPostExecute(resultCode);
        else {
            mWasSuccess = true;
            closeUIComponent();
        }
    }

    @Override
    protected Button getNegetiveButton() {
        return mNegButton;
    }

    @Override
    protected Button getPositiveButton() {
        return mPosButton;
    }

    @Override
    protected int getErrorMessage(ResultCode resultCode) {
        if (resultCode == ResultCode.SUCCESS)
            return -1;
        switch (resultCode) {
            case ROOM_NAME_ALREADY_EXISTS:
                return R.string.new_workspace_error_name_already_exists_message;
            case ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN:
                return R.string.new_workspace_error_name_already_exists_in_recycle_bin_message;
            case INVALID_WORKSPACE_NAME:
                return R.string.new_workspace_error_invalid_name;
            case CREDS_ERROR:
                return R.string.invalid_login_credentials;
            case UNRECOGNIZED_SUBDOMAIN:
                return R.string.invalid_path;
            default:
                return R.string.communication_error;
        }
    }

    @Override
    protected int getSuccessMessage() {
        // Setting mWasSuccess here means a later closeUIComponent also reports RESULT_OK.
        mWasSuccess = true;
        return R.string.new_workspace_success_message;
    }

    @Override
    protected void closeUIComponent() {
        // The activity is finished whether or not the task succeeded. RESULT_OK, with the
        // workspace name under "title", is set only after success.
        AppCompatActivity act = mWeakAct.get();
        if (act != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("title", mWkName);
            if (mWasSuccess)
                act.setResult(Activity.RESULT_OK, resultIntent);
            act.finish();
        }
    }

    @Override
    protected View getContentView() {
        AppCompatActivity newWorkspaceExtAct = mWeakAct.get();
        if (newWorkspaceExtAct != null) {
            return newWorkspaceExtAct.findViewById(R.id.newWorkspaceExtContent);
        }
        return null;
    }

    @Override
    protected LayoutInflater getLayoutInflater() {
        AppCompatActivity act = mWeakAct.get();
        if (act != null)
            return act.getLayoutInflater();
        return null;
    }

    @Override
    protected void resetNegativeOnClickListenet() {
        // The new listener finishes the activity. Nothing is set when the activity is gone or
        // there is no negative button.
        final Activity act = mWeakAct.get();
        if (act != null && mNegButton != null) {
            mNegButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    act.finish();
                }
            });
        }
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.new_workspace_progress_message;
    }
}
