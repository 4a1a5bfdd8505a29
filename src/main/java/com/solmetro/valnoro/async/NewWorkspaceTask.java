/*
 * Creates a workspace on the server in the background from a name, description, admin list and
 * optional pin and read-confirmation flags, then turns the outcome into a ResultCode.
 * doInBackground checks the name locally and builds a CreateRoomJson with the current user's email
 * appended to the admins. It calls createRoom and, when both the server and the caller enable read
 * confirmation, sends a second edit request keyed by the new room's uuid. onPostExecute asks
 * getErrorMessage for a string id: any value other than -1 goes to the base class, while success
 * finishes the hosting activity with RESULT_OK and the workspace name in the "title" extra. The
 * activity is held through a weak reference, so the UI accessors return null or do nothing once it
 * is gone.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateRoomJson;
import com.valnoro.api.sdk.json.FolderReadConfirmationEditJson;
import com.valnoro.api.sdk.json.RoomJson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewWorkspaceTask extends BaseProgressTask {

  /**
   * Read again at each use; most uses check for null because the activity may be destroyed while
   * the request is still running.
   */
  private WeakReference<AppCompatActivity> mWeakAct;

  private Account mAccount;
  /**
   * Admin emails sent to the server; doInBackground creates the list when it is null and appends
   * the user's email even if it is already present.
   */
  private List<String> mAdmins;
  private String mWkDesc;
  private String mWkName;
  private String mUserEmail;
  private Button mNegButton;
  private Button mPosButton;
  /**
   * Requested read confirmation, which is applied only when the server exposes a READ_CONFIRMATION
   * value.
   */
  private boolean mReadAckRequired;
  /**
   * Requested forced pin, which is applied only when the server exposes a WORKSPACE_FORCE_PIN
   * value.
   */
  private boolean mForcePin;
  /**
   * Set on success; closeUIComponent sets RESULT_OK only when this is true.
   */
  private boolean mWasSuccess = false;

  private boolean readConfirmation = false;

  public NewWorkspaceTask(AppCompatActivity act, Account account,
                          List<String> adminsList, String desc, String name, String email, Button negBtn, Button posBtn, boolean isReadAckReq, boolean forcePin) {
    mWeakAct = new WeakReference<>(act);
    mAccount = account;
    mAdmins = adminsList;
    mWkDesc = desc;
    mWkName = name;
    mUserEmail = email;

    mNegButton = negBtn;
    mPosButton = posBtn;
    mReadAckRequired = isReadAckReq;
    mForcePin = forcePin;

  }

  @Override
  protected ResultCode doInBackground(String... arg0) {

    // Without an activity there is no context for the API manager, so NETWORK_ERROR is returned
    // before any request is made.
    Context ctx = mWeakAct.get();
    if (ctx == null) {
      return ResultCode.NETWORK_ERROR;
    }

    // Rejected locally, so a name with special characters never reaches the server.
    if (ValnoroUtils.nameContainsSpecialCharacters(mWkName)) {
      return ResultCode.INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS;
    }

    ValnoRoApiManager instance = ValnoRoComponentManager.getValnoRoApiManager(mWeakAct.get(), mAccount);
    CreateRoomJson createRoomJson = new CreateRoomJson();

    RoomJson room = null;
    // The user's email is always appended, so the room has at least one administrator even when
    // the caller passed null.
    if( mAdmins ==null){
      mAdmins = new ArrayList<>();
    }
    mAdmins.add(mUserEmail);
    createRoomJson.setAdministrators(mAdmins);
    createRoomJson.setDescription(mWkDesc);
    createRoomJson.setName(mWkName);
    // Without PERMISSION_TEMPLATES on the server, the personal-workspace field is set explicitly
    // to null.
    if(ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TEMPLATES ) == null) {
      createRoomJson.setPersonalWorkspace(null);
    }

    try {
      // The pin is forced only when both the server capability and the caller's flag are present.
      if (ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_FORCE_PIN) != null && mForcePin) {
        createRoomJson.setForcePin(true);
      }
      // If this call throws, the read-confirmation request below is never sent.
      room = instance.getSyncedCacheApiClient().createRoom(createRoomJson);
      // Runs only after the room exists. An SDK failure here is still mapped by the catch below,
      // so the task reports an error although the room was already created.
      if(ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION)!= null && mReadAckRequired) {
        FolderReadConfirmationEditJson readConfirmationJson = new FolderReadConfirmationEditJson();
        readConfirmationJson.setRoomUuid(room.getUuid());
        readConfirmationJson.setReadConfirmationRequired(true);
        instance.getWebOnlyApiClient().foldersReadConfirmationEdit(readConfirmationJson);
      }

    } catch (ValnoroSDKException e) {
      WDLog.getLog().printStackTrace(e);
      // Server error codes that map to specific name or permission messages. Any other SDK code,
      // whether from createRoom or the read confirmation edit, reports NETWORK_ERROR.
      if (e.getErrorCode() == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST) {
        return ResultCode.ROOM_NAME_ALREADY_EXISTS;
      } else if(e.getErrorCode() == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN){
        return ResultCode.ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN;
      } else if(e.getErrorCode() == ErrorCodes.INVALID_PARAMETER){
        return ResultCode.INVALID_WORKSPACE_NAME;
      } else if(e.getErrorCode() == 404){
        return ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS;
      }
      return ResultCode.NETWORK_ERROR;
    } catch (Exception e) {
      WDLog.getLog().printStackTrace(e);
      return ResultCode.NETWORK_ERROR;
    }
    // Failures while recording usage are swallowed, so they never turn a created room into an
    // error result.
    if (room != null) {
      try {
        ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), null, room.getId(),
                null, null);
      } catch (Exception e) {

      }
    }
    return (room != null) ? ResultCode.SUCCESS : ResultCode.NETWORK_ERROR;
  }

  @Override
  protected void onPostExecute(ResultCode result) {
    // -1 is the success sentinel, so any real string id means failure and is handed to the base
    // class.
    if (getErrorMessage(result) != -1) {
      super.onPostExecute(result);
    } else {
      // Success skips the base class and closes the activity directly with RESULT_OK.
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
  protected int getErrorMessage(ResultCode result) {

    if(result == ResultCode.SUCCESS){
      return -1;
    }

    switch (result) {
      case NETWORK_ERROR:
        // NETWORK_ERROR shows the offline message only when no data network is available. With a
        // network it breaks out of the switch and falls through to the generic communication
        // error.
        if (!NetworkHelper.isDataNetworkAvailable(mWeakAct.get())) {
          return R.string.create_workspace_offline;
        }
        break;
      case ROOM_NAME_ALREADY_EXISTS:
        return R.string.new_workspace_error_name_already_exists_message;
      case ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN:
        return R.string.new_workspace_error_name_already_exists_in_recycle_bin_message;
      case INVALID_WORKSPACE_NAME:
        return R.string.new_workspace_error_invalid_name;
      case INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS:
        return R.string.workspace_name_error_invalid_characters;
      case EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS:
        return R.string.external_repository_user_dont_have_permissions;
      default:
        return R.string.communication_error;

    }
    return R.string.communication_error;
  }

  @Override
  protected int getSuccessMessage() {
    // Also marks success, so a later closeUIComponent sets RESULT_OK.
    mWasSuccess = true;
    return R.string.new_workspace_success_message;
  }

  @Override
  protected int getLoadingMessage() {
    return R.string.new_workspace_progress_message;
  }

  @Override
  protected void closeUIComponent() {
    // The name goes into the "title" extra, but that intent is set as the result only on success;
    // otherwise the activity just finishes.
    Activity activity = mWeakAct.get();
    if(activity != null) {
      Intent intent = new Intent();
      intent.putExtra("title", mWkName);
      if (mWasSuccess) {
        activity.setResult(Activity.RESULT_OK, intent);
      }
      activity.finish();
    }
  }

  @Override
  protected View getContentView() {
    Activity activity = mWeakAct.get();
    if(activity != null) {
      return activity.findViewById(R.id.newWorkspaceContent);
    }
    return null;
  }

  @Override
  protected LayoutInflater getLayoutInflater() {
    Activity activity = mWeakAct.get();
    if(activity != null) {
      return activity.getLayoutInflater();
    }
    return null;
  }

  @Override
  protected void resetNegativeOnClickListenet(){
    // Replaces the negative button's action with a plain finish of the activity; does nothing if
    // the activity or button is gone.
    final Activity  act = mWeakAct.get();
    if( act != null && mNegButton != null){

      mNegButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
          act.finish();
        }
      });
    }
  }
}
