/*
 * Runs a deferred server request, here document action logging, as a task that can be stored and
 * restored. The request constructor records the API type, a key made of the type and the resource
 * path, and for the two log actions the document GUID. init rebuilds the same fields from the
 * string list that getTaskStateForStorage writes. execute then sends a view log record or an
 * opened-in-external-app log record through the API manager.
 */
package com.solmetro.valnoro.watchdoxtask;

import android.accounts.Account;
import android.app.Notification;
import android.content.Context;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIType;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;

import java.util.ArrayList;
import java.util.List;

public class ServerRequestTask extends BaseValnoRoTask {
	private ValnoRoAPIType mAPIType;
	private final List<String> mAPIParams = new ArrayList<String>();
	private String mTaskKey;

	public <T> ServerRequestTask(Account account, Request<T> aRequest) {
		super(new ValnoRoAPIManager(), account);
		mAPIType = aRequest.getAPIType();
		// Example: a LOG_DOCUMENT_ACTION request with resource path P gives the key
		// LOG_DOCUMENT_ACTION_P.
		mTaskKey = mAPIType + "_" + aRequest.getResourcePath();

		if (mAPIType == ValnoRoAPIType.LOG_DOCUMENT_ACTION || mAPIType == ValnoRoAPIType.LOG_OPEN_WITH_ACTION) {
			mAPIParams.add(APIRequestFactory.getGUIDFromLogDocumentOpenedAction((Request) aRequest));
		}
	}

	/**
	 * Leaves the API type and key unset, so init must supply them before getTaskStateForStorage is
	 * called; with a null type, execute returns SUCCESS without sending a request.
	 */
	public ServerRequestTask(Account account) {
		super(new ValnoRoAPIManager(), account);
	}

	@Override
	public ResultCode execute(Context context, Notification notification) {
		ResultCode result = ResultCode.SUCCESS;
		// Only the two log types send anything, and both read the GUID at index 0 of the
		// parameters; any other type reports SUCCESS. Only the document-view log posts a status
		// notification first.
		if (mAPIType == ValnoRoAPIType.LOG_DOCUMENT_ACTION) {
			NotificationUtils.notifyStatus(context, getNotificationTitle(context), getNotificationLabel(context), -1,
					NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID, notification);
			result = getResultCodeforLogDocument(context, mAPIParams.get(0), mAPIType);
		} else if(mAPIType == ValnoRoAPIType.LOG_OPEN_WITH_ACTION) {
			result = getResultCodeforLogDocument(context, mAPIParams.get(0), mAPIType);
		}
		return result;

	}

	private ResultCode getResultCodeforLogDocument(Context context, String guid, ValnoRoAPIType apiType) {
		CreateActivityLogRecord.LogActionType logActionType = CreateActivityLogRecord.LogActionType.VIEW;
		if(apiType == ValnoRoAPIType.LOG_OPEN_WITH_ACTION) {
			logActionType = CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP;
		}

		// The record goes out under the currently active account, not the account passed to the
		// constructor.
		Account account = ValnoRoAccountManager.getActiveAccount(context);
		Request<String> logDocumentAction = APIRequestFactory.newLogDocumentAction(account, guid, logActionType);
		logDocumentAction.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
		return mAPIManager.executeRequest(context, logDocumentAction, account).getResultCode();
	}

	@Override
	public String getTaskKey() {
		return mTaskKey;
	}

	@Override
	public void init(Context context, List<String> taskState, String appName) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ParameterVerifier.verifyNotNull(taskState, "TaskState cannot be null");
		ParameterVerifier.verifyNotNull(taskState.size() > 3, "TaskState cannot be empty and should have fields related to request");

		// The list holds the type name, then the task key, then the parameters, in the same order
		// getTaskStateForStorage writes them; an unknown type name makes Enum.valueOf throw
		// IllegalArgumentException. Example: [LOG_OPEN_WITH_ACTION, key, guid] restores one
		// parameter, the GUID.
		mAPIType = Enum.valueOf(ValnoRoAPIType.class, taskState.get(0));
		mTaskKey = taskState.get(1);

		for (int i = 2; i < taskState.size(); ++i) {
			mAPIParams.add(taskState.get(i));
		}
	}

	@Override
	public List<String> getTaskStateForStorage() {
		List<String> taskState = new ArrayList<String>();
		taskState.add(mAPIType.name());
		taskState.add(mTaskKey);
		taskState.addAll(mAPIParams);
		return taskState;
	}

	@Override
	public String getNotificationTitle(Context context) {
		return context.getString(R.string.log_offline_transations);
	}

	@Override
	public String getNotificationLabel(Context context) {
		return "";
	}
}
