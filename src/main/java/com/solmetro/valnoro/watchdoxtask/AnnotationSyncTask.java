/*
 * Sends one document's pending annotation changes to the server for one account and reports the
 * outcome. execute first asks the local store whether every annotation of the document was
 * deleted; if so it sends one delete-all request, otherwise it uploads the pending annotation
 * JSON, if there is any. On success it may also log an activity record that carries the newest
 * lastModificationDate found in the uploaded and deleted JSON. Both request paths check the cancel
 * flag around the network call and broadcast an annotation-sync event on success or when the
 * server reports the document missing.
 */
package com.solmetro.valnoro.watchdoxtask;

import android.accounts.Account;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationConstants;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;

import java.util.Date;
import java.util.List;

public class AnnotationSyncTask extends BaseValnoRoTask {

	private String mDocumentGuid;

	public AnnotationSyncTask(Account account, String guid) {
		super(new ValnoRoAPIManager(), account);
		mDocumentGuid = guid;
	}

	@Override
	public ResultCode execute(Context context, Notification notification) {
		// Stays null when nothing was deleted and no upload is pending, and execute then returns
		// null.
		ResultCode resultCode = null;
		String annotationRawData = "";
		String annotationDeletedData;
		boolean isFirstSend=false;
		boolean isDelete = false;
		try {
		    isDelete = DocumentAnnotationsDataHelper.isAllAnnotationsDeletedForGuid(context, getAccount(), mDocumentGuid);
		    annotationDeletedData= DocumentAnnotationsDataHelper.GetDeletedAnnotationsForGUID(context, getAccount(), mDocumentGuid);
		    
		    if (isDelete) {
		        resultCode=deleteAllAnnotationsForDocument(context);
		    }
		    else
		    {
		    
		        DocumentAnnotationsDataHelper.getDocumentAnnotationCount(context, getAccount(), mDocumentGuid);
		        // Read before the upload; it picks the created rather than the updated log action
		        // type below.
		        isFirstSend = DocumentAnnotationsDataHelper.IsFirstSendAnnotationsJSONToUploadForGUID(context, getAccount(), mDocumentGuid);
		        annotationRawData = DocumentAnnotationsDataHelper.getAnnotationsJSONToUploadForGUID(context, getAccount(), mDocumentGuid);
		        if (!TextUtils.isEmpty(annotationRawData)) {
			    resultCode = uploadAnnotations(context, annotationRawData);
			}
		        
		    }
		    if (ResultCode.SUCCESS == resultCode)
		    {
		    	// Both JSON strings are scanned together, so the newest date from either one is
		    	// logged.
		    	String guidDate = annotationRawData+annotationDeletedData;
			String lastModificationDate = GetLatestAnnotationUpdate(guidDate);
			    
			    // The activity record is sent only when the server-dependent LOG_ACTION value
			    // reads true, ignoring case, and a date was found; its outcome never changes
			    // resultCode.
			    if ("true".equalsIgnoreCase(ServerDependentValues.getValue(ServerDependentValues.Value.LOG_ACTION)))
			    {
			    	String guidToSend = mDocumentGuid;
			    	
			    	if (!TextUtils.isEmpty(lastModificationDate)){
			    		String res = APIRequestFactory.newLogDocumentAction(getAccount(), guidToSend, isFirstSend?CreateActivityLogRecord.LogActionType.CREATED_ANNOTATED_VERSION:CreateActivityLogRecord.LogActionType.UPDATED_ANNOTATED_VERSION, lastModificationDate).execute(context).getResult();
			    	}
			    }
		        
		    }
		} catch (ValnoRoAccountException e) {
		    // Account errors from the local store or the requests become this task's result
		    // instead of propagating.
		    resultCode = e.getResultCode();
		}
		return resultCode;
	}

	/**
	 * Cancellation is checked before sending and again after the response. A cancel seen after the
	 * response returns CANCELLED and skips the local sync-status update and the events, even
	 * though the request has already run. A missing document on the server removes the local
	 * annotations for the GUID; any other failure only returns its code.
	 */
	private ResultCode uploadAnnotations(Context context, String rawData) {
		Request<String> uploadRequest = APIRequestFactory.newUploadAnnotationRequest(getAccount(),
				mDocumentGuid, rawData);

		if (isCancelled()) {
			return ResultCode.CANCELLED;
		}

		Response<String> response = uploadRequest.execute(context);
		final ResultCode resultCode = response.getResultCode();
		if (isCancelled()) {
			return ResultCode.CANCELLED;
		}
		if (resultCode == ResultCode.SUCCESS) {
			DocumentAnnotationsDataHelper.updateAnnotationSyncStatus(context, mDocumentGuid, AnnotationConstants.AnnotationSync.TRUE);
			fireSuccessEvent(context);
		} else if (ResultCode.DOCUMENT_NOT_FOUND.equals(response.getResultCode()) ) { 
			DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, mDocumentGuid);
			fireErrorEvent(context,response);		   
		}
		return resultCode;
	}

	/**
	 * A null response gives a null result code. Success and a missing document both remove the
	 * local annotations for the GUID, but only success fires the success event.
	 */
	private ResultCode deleteAllAnnotationsForDocument(Context context) {
		final Request<String> deleteAllAnnotationsRequest = APIRequestFactory.newDeleteAnnotationRequest(getAccount(),
				mDocumentGuid);

		if (isCancelled()) {
			return ResultCode.CANCELLED;
		}

		Response<String> response = deleteAllAnnotationsRequest.execute(context);
		ResultCode resultCode = null;
		if(response!=null){
			resultCode = response.getResultCode();
			if (ResultCode.SUCCESS.equals(resultCode)) {
				DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, mDocumentGuid);
				fireSuccessEvent(context);
			}else if (ResultCode.DOCUMENT_NOT_FOUND.equals(response.getResultCode())) {

					DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, mDocumentGuid);
					fireErrorEvent(context,response);
		    }
		}
		return resultCode;
	}

	private void fireSuccessEvent(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString("com.valnoro.operation.result",
				ResultCode.SUCCESS.name());
		bundle.putString("com.solmetro.valnoro.document.guid", mDocumentGuid);
		ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_ANNOTATION_SYNC, bundle);
	}
	
	private void fireErrorEvent(Context context,Response<String>response) {
		Bundle bundle = new Bundle();
		
		// The error message key is added only when the response carries an error; the result is
		// reported as ANNOTATION_SYNC_ERROR either way.
		if (response.getErrorMessage() != null) {
		    bundle
					.putString(
							"com.valnoro.operation.error.message",
							response.getErrorMessage().getDetailMessageWithErrorCode());
		}
		bundle.putString("com.valnoro.operation.result",
				ResultCode.ANNOTATION_SYNC_ERROR.name());
		bundle.putString("com.solmetro.valnoro.document.guid", mDocumentGuid);
		ValnoRoEventManager.getInstance().notifyEvent(context, ValnoRoAppEvents.VALNORO_EVENT_ANNOTATION_SYNC, bundle);
	}

	/**
	 * The document GUID, so two sync tasks for the same document share one key.
	 */
	@Override
	public String getTaskKey() {
		return mDocumentGuid;
	}

	/**
	 * Finds each "lastModificationDate":"..." value in turn and keeps the text after each prefix,
	 * so the next search finds the next value; it returns the string whose parsed date is latest.
	 * Example: values A then B, where B parses to a later date, return B; equal dates keep the
	 * first one, values whose parse throws are skipped, and with no match the result is null.
	 */
	private String GetLatestAnnotationUpdate(String rawData)
	{
		String lastModificationDateStr = null;
		Date lastModificationDate = null;

		while (true)
		{
			final String prefix = "\"lastModificationDate\":\"";
			int indexOfLastMod = rawData.indexOf(prefix);
			if (indexOfLastMod == -1) break;

			final String modLine = rawData.substring( indexOfLastMod + prefix.length());
			final String currentModDate = modLine.substring(0, modLine.indexOf("\""));
			final Date currentDate;
			try {
				currentDate = ValnoroSDKUtils.getDateFromString(currentModDate);

				if(lastModificationDate==null || currentDate.after(lastModificationDate))
				{
					lastModificationDate = currentDate;
					lastModificationDateStr = currentModDate;
				}
			} catch (Exception e) {
				// dates that cannot be parsed are skipped
			}

			rawData = modLine;
		}

		return lastModificationDateStr;
	}

	/**
	 * The task shows no notification text and keeps no state for storage, and init ignores its
	 * arguments.
	 */
	@Override
	public String getNotificationTitle(Context context) {
		return null;
	}

	@Override
	public String getNotificationLabel(Context context) {
		return null;
	}

	@Override
	public void init(Context context, List<String> taskState, String appName) {
	}

	@Override
	public List<String> getTaskStateForStorage() {
		return null;
	}

}
