/*
 * Builds `Request` objects for the document server's REST API, with one static factory per call.
 * Each factory sets the HTTP verb, usually an API type tag, the account and a resource path, plus
 * either an entity object or a hand-built entity body. Most document calls branch on
 * `ValnoroSdkCmis`: a CMIS guid goes to a /transient/workspace or /imanage/workspace endpoint with
 * the workspace guid and path carried in the body, and a plain guid goes to a /documents/<guid>
 * path. Companion get…FromRequest methods recover the parameters from a request that was already
 * built, either by stripping the fixed path pieces with regexes or by re-reading the JSON body.
 * Their patterns must stay in step with the strings the factories write. Some requests name the
 * DISKCACHE executor and are answered locally rather than by the web.
 */
package com.solmetro.valnoro.watchdoxapi.impl;

import android.accounts.Account;
import android.net.Uri;
import android.text.TextUtils;

import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.android.internal.http.multipart.MultipartEntity;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.executor.ValnoRoAPIManager.ExecutorType;
import com.solmetro.valnoro.model.BaseModel;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.model.CreateIManageActivityLogRecordJson;
import com.solmetro.valnoro.model.CreateTransientActivityLogRecordJson;
import com.solmetro.valnoro.model.DeleteTransientDocumentAnnotationsJson;
import com.solmetro.valnoro.model.DocumentAnnotationList;
import com.solmetro.valnoro.model.DocumentAnnotationsDto;
import com.solmetro.valnoro.model.DownloadEncryptedJson;
import com.solmetro.valnoro.model.DownloadTransientDocumentAnnotationsJson;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.GetTransientDocumentPermissionsForIosJson;
import com.valnoro.api.sdk.json.GuidJson;
import com.solmetro.valnoro.model.ItemList;
import com.solmetro.valnoro.model.KeysWrapper;
import com.solmetro.valnoro.model.LicenseWrapper;
import com.solmetro.valnoro.model.ListPermittedUsersToTransientWorkspaceJson;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.Room;
import com.solmetro.valnoro.model.ServerProperties;
import com.solmetro.valnoro.model.SubmitConflictedJson;
import com.solmetro.valnoro.model.SubmitJson;
import com.solmetro.valnoro.model.SubmitVersionSdsJson;
import com.solmetro.valnoro.model.SubmitVersionWorkspaceJson;
import com.solmetro.valnoro.model.UploadUserTransientDocumentAnnotationsJson;
import com.solmetro.valnoro.model.UrlList;
import com.solmetro.valnoro.model.UserAddressesAnnotationsToDownload;
import com.solmetro.valnoro.model.UserExchangeContacts;
import com.solmetro.valnoro.model.WorkspaceEntityList;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.impl.Request.RequestType;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.File;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some request methods prepare the same API call twice: first for creation and later for parsing.
 * As the document guid is part of the API url it stays in the request, 
 * but other query parameters need to be re-parsed. 
 */

public class APIRequestFactory {	
	/**
	 * Paged listing of a workspace folder. With a page size of 999999, pageNumber = offset /
	 * 999999, so any offset below 999999 (for example 200) asks for page 0. The true window lies
	 * in the offset and limit stored on the request, where the limit is 100 records of local
	 * cache.
	 */
	public static Request<FolderAndDocumentList> newWorkspaceDocuments(Account account, String roomId, String folder, Sort sort, int offset) {
		final Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
		request.setRequestType(RequestType.GET);
		request.setAPIType(ValnoRoAPIType.GET_WORKSPACE_DOCUMENT_LIST);
		request.setAccount(account);
		// The offset and limit serve the local cache window and are kept apart from the server
		// page parameters in the query below, so changing one does not change the other.
		request.setOffsetAndLimit(offset, getLimitforLocalCacheRecords());
		// For room "12" and folder "/My Docs" the path begins
		// "/api/3.0/rooms/12/root/My%20Docs?pageSize=999999&pageNumber=0&order=", followed by the
		// sort field and direction. `getRoomIdFromWorkspaceRequest` and
		// `getFolderPathFromWorkspaceRequest` depend on this exact layout.
		final String path = "/api/3.0/rooms/" + roomId + "/root" + getEncodedFolder(folder) + "?pageSize="
				+ getMaxDocumentCountForDevice() + "&pageNumber=" + offset / getMaxDocumentCountForDevice() + "&order="
				+ sort.getField() + "&orderAscending=" + sort.getAscending();
		request.setResourcePath(path);
		// The sort is kept on the request as well, so later handling can read it without parsing
		// the query string.
		request.setSort(sort);
		return request;
	}
	
	
	/**
	 * Unpaged variant that always asks for page 0. It adds no order parameters and sets no offset,
	 * limit or sort on the request.
	 */
	public static Request<FolderAndDocumentList> newWorkspaceDocuments(Account account, String roomId, String folder) {
		final Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
		request.setRequestType(RequestType.GET);
		request.setAccount(account);
		request.setAPIType(ValnoRoAPIType.GET_WORKSPACE_DOCUMENT_LIST);
		final String path = "/api/3.0/rooms/" + roomId + "/root" + getEncodedFolder(folder) + "?pageSize=" + getMaxDocumentCountForDevice() + "&pageNumber=" + 0;
		request.setResourcePath(path);
		return request;
	}
	
	/**
	 * Percent-encodes each folder segment on its own so that the separators stay literal.
	 * `URLEncoder` writes spaces as "+", which are turned into %20 for a path. For example "/a
	 * b/c&d" splits into "", "a b", "c&d", encodes to "", "a%20b", "c%26d" and joins back as
	 * "/a%20b/c%26d". The folder must be non-null, because `startsWith` runs before anything else
	 * and only `UnsupportedEncodingException` is caught.
	 */
	private static String getEncodedFolder(String folder)
	{
		try
		{
			// Recorded before splitting, because a bare "/" splits into an empty array and the
			// join then gives "".
			boolean isRootFolder=folder.startsWith(File.separator);
			String[] split=folder.split(File.separator);
			if (split!=null)
			{
				for (int i=0;i<split.length;i++)
				{
					// Each segment is encoded as UTF-8, and "+" is replaced afterwards so that a
					// literal "+" in a name, already encoded as %2B, is not affected.
					split[i]=URLEncoder.encode(split[i],"utf-8").replace("+","%20");
				}
			}
			// Rejoining with the same separator rebuilds the path, keeping the leading empty
			// segment that comes from a leading "/".
			String encoded=TextUtils.join(File.separator,split);
			// a bare root folder keeps its original form
			if (isRootFolder&& TextUtils.isEmpty(encoded))
			{
				return folder;
			}
			// If encoding fails, the original unencoded folder is returned, because this
			// assignment is skipped.
			folder=encoded;
		}
		catch (UnsupportedEncodingException ignoredException)
		{

		}
		return folder;
	}
	
	/**
	 * Removes the fixed prefix and then everything from "/root" onward.
	 * "/api/3.0/rooms/12/root/A?pageSize=…" gives "12". The pattern "/root.+" needs at least one
	 * character after root, and the query string that follows is always present.
	 */
	public static String getRoomIdFromWorkspaceRequest(Request<FolderAndDocumentList> request) {
		return request.getResourcePath().replaceAll("/api/3.0/rooms/", "").replaceAll("/root.+$", "");
	}
	/**
	 * Removes everything up to "/root" and then the query string.
	 * "/api/3.0/rooms/12/root/My%20Docs?pageSize=…" gives "/My%20Docs", so the folder comes back
	 * in its encoded form, not as it was passed in.
	 */
	public static String getFolderPathFromWorkspaceRequest(Request<FolderAndDocumentList> request) {
		return request.getResourcePath().replaceAll("/api/3.0/rooms/.+/root", "").replaceAll("\\?.+$", "");
	}
	
	
	/**
	 * Plain GET of the server's system properties. No API type tag is set.
	 */
	public static Request<ServerProperties> getServerProperties(final Account account) {
		final Request<ServerProperties> request = new Request<ServerProperties>(ServerProperties.class);
		request.setRequestType(RequestType.GET);
		request.setResourcePath("/api/3.0/systemProperties");
		request.setAccount(account);
		return request;
	}
	
	/**
	 * Paged exchange listing. The filter is placed into the query as given, without encoding, and
	 * the page number follows the same offset / 999999 rule as the workspace listing.
	 */
	public static Request<FolderAndDocumentList> newExchangeDocuments(Account account, String filter, Sort sort, int offset) {
		final Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
		request.setRequestType(RequestType.GET);
		request.setAPIType(ValnoRoAPIType.GET_EXCHANGE_DOCUMENT_LIST);
		request.setAccount(account);
		final String path = "/api/3.0/documents?filter=" + filter + "&pageSize=" + getMaxDocumentCountForDevice()
				+ "&pageNumber=" + offset / getMaxDocumentCountForDevice() + "&order=" + sort.getField() + "&orderAscending=" + sort.getAscending();
		request.setResourcePath(path);
		request.setOffsetAndLimit(offset, getLimitforLocalCacheRecords());
		request.setSort(sort);
		return request;
	}
	
	/**
	 * Unpaged exchange listing with a fixed page 0 in ascending NAME order. It keeps no sort,
	 * offset or limit on the request.
	 */
	public static Request<FolderAndDocumentList> newExchangeDocuments(Account account, String filter) {
		final Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
		request.setRequestType(RequestType.GET);
		request.setAPIType(ValnoRoAPIType.GET_EXCHANGE_DOCUMENT_LIST);
		request.setAccount(account);
		final String path = "/api/3.0/documents?filter=" + filter + "&pageSize=" + getMaxDocumentCountForDevice()
				+ "&pageNumber=0&order=NAME&orderAscending=TRUE";
		request.setResourcePath(path);
		return request;
	}
	
	/**
	 * Strips the prefix and everything from "&pageSize" onward.
	 * "/api/3.0/documents?filter=ALL&pageSize=…" gives "ALL". This works for both exchange
	 * variants because pageSize directly follows the filter in each.
	 */
	public static String getFilterFromExchangeRequest(Request<FolderAndDocumentList> request) {
		return request.getResourcePath().replace("/api/3.0/documents?filter=", "").replaceAll("&pageSize.+$","");
	}
	
	/**
	 * A CMIS guid becomes a POST to the transient license endpoint with the workspace, path and
	 * device type in the body. Any other guid becomes a GET of /documents/<guid>/0/license.
	 */
	public static Request<LicenseWrapper> newLicense(Account account, final String guidOrCmisPath) {
		final Request<LicenseWrapper> request = new Request<LicenseWrapper>(LicenseWrapper.class);
		request.setAPIType(ValnoRoAPIType.GET_LICENSE);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(guidOrCmisPath)) {
			request.setResourcePath("/api/3.0/transient/workspace/license");
			request.setRequestType(RequestType.POST);
			// `getGUIDFromLicenseRequest` later reads the keys "path" and "workspaceUuid" back
			// from this request's body. These getters therefore have to keep the names that
			// produce those keys.
			BaseModel  entity = new BaseModel() {
				String path = ValnoroSdkCmis.getPathFromGuid(guidOrCmisPath);
				String workspaceUuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guidOrCmisPath);
				String deviceType = DownloadEncryptedJson.ANDROID_DEVICE_TYPE;
				
				public String getDeviceType() {
					return deviceType;
				}
				public String getPath() {
					return path;
				}
				public String getWorkspaceUuid() {
					return workspaceUuid;
				}
			};
			request.setEntity(entity);
		} else {
			request.setRequestType(RequestType.GET);
			// The "/0/license" suffix must match the one removed in `getGUIDFromLicenseRequest`.
			final String pathGetDocumentSignature = "/api/3.0/documents/" + guidOrCmisPath + "/0/license";
			request.setResourcePath(pathGetDocumentSignature);
		}
		return request;
	}
	
	/**
	 * Rebuilds a CMIS document guid from a request whose path contains "transient" by reading two
	 * string keys from its JSON entity body. It returns null for other paths, and also when the
	 * body does not parse or lacks a key; that `JSONException` is logged. On null, callers fall
	 * back to parsing the path.
	 */
	private static String getTransientGuidFromRequest(Request<?> request, String pathKey, String worksapceGuidKey) {
		String resourcePath = request.getResourcePath();
		if (resourcePath.contains("transient")) {
			try {
				JSONObject jsonObject = new JSONObject(request.getEntityBody());
				String path = (String) jsonObject.get(pathKey);
				String wsGuid = (String) jsonObject.get(worksapceGuidKey);
				return ValnoroSdkCmis.getTransientGuid(path, wsGuid);
			} catch (JSONException e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		
		return null;
	}

	/**
	 * Tries the transient body first. Otherwise "/api/3.0/documents/abc/0/license" gives "abc".
	 */
	public static String getGUIDFromLicenseRequest(final Request<LicenseWrapper> request) {
		String transientGuidFromRequest = getTransientGuidFromRequest(request, "path", "workspaceUuid");
		if (transientGuidFromRequest!=null) {
			return transientGuidFromRequest;
		}
		return request.getResourcePath().replaceAll("/api/3.0/documents/", "").replaceAll("/0/license", "");
	}
	
	/**
	 * Both user parts go into the path unencoded, giving /users/<providedByAdmin>/<userName>/keys.
	 */
	public static Request<KeysWrapper> newPrivateKey(Account account, String providedByAdmin, String userName) {
		final Request<KeysWrapper> request = new Request<KeysWrapper>(KeysWrapper.class);
		request.setRequestType(RequestType.GET);
		request.setAPIType(ValnoRoAPIType.GET_USERKEY);
		request.setAccount(account);
		final String path = "/api/3.0/users/" + providedByAdmin + "/" + userName + "/keys";
		request.setResourcePath(path);
		return request;
	}
	
	/**
	 * "/api/3.0/users/X/jo/keys" gives "X/jo", which splits into ["X", "jo"]. The result is null
	 * when nothing is left or no "/" remains, and it has more than two elements if either part
	 * itself holds a "/".
	 */
	public static String[] getParamsFromPrivateKeyRequest(final Request<KeysWrapper> request) {
		final String params = request.getResourcePath().replaceAll("/api/3.0/users/", "").replaceAll("/keys","");
		if (!TextUtils.isEmpty(params) && params.contains("/")) {
			return params.split("/");
		}
		return null;
	}
	
	/**
	 * The API type follows the log type: opening in an external app gets its own tag and every
	 * other action gets `LOG_DOCUMENT_ACTION`. The body and endpoint then depend on the guid: an
	 * iManage CMIS workspace, another CMIS workspace, or a plain document.
	 */
	public static Request<String> newLogDocumentAction(Account account, String documentGuid, CreateActivityLogRecord.LogActionType logType) {														
		final Request<String> request = new Request<String>(String.class);
		if (logType==CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP){
			request.setAPIType(ValnoRoAPIType.LOG_OPEN_WITH_ACTION);
		} else {
			request.setAPIType(ValnoRoAPIType.LOG_DOCUMENT_ACTION);
		}
		request.setRequestType(RequestType.POST);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(documentGuid)) {
			String ws = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid);
			// The iManage branch stores the CMIS form of the workspace guid, while the transient
			// branch below sends the workspace guid exactly as it was taken from the document
			// guid.
			if (IManageUtil.isImanage(ws)) {
				CreateIManageActivityLogRecordJson iWorkspaceLog = new CreateIManageActivityLogRecordJson();
				iWorkspaceLog.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(ws));
				iWorkspaceLog.setItemId(ValnoroSdkCmis.getPathFromGuid(documentGuid));
				// The app's log type is mapped to the SDK enum by name, so the SDK enum must have
				// a constant of the same name. Otherwise `valueOf` throws
				// `IllegalArgumentException`.
				iWorkspaceLog.setType(com.valnoro.api.sdk.enums.LogActionType.valueOf(logType.toString()));
				iWorkspaceLog.setClientDate(new Date());
				iWorkspaceLog.setApplication("Android");
				request.setEntity(iWorkspaceLog);
				request.setResourcePath("/api/3.0/imanage/workspace/logAction");
			} else {
				CreateTransientActivityLogRecordJson transientLog = new CreateTransientActivityLogRecordJson();
				transientLog.setRoomGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid));
				transientLog.setDocumentPath(ValnoroSdkCmis.getPathFromGuid(documentGuid));
				transientLog.setType(com.valnoro.api.sdk.enums.LogActionType.valueOf(logType.toString()));
				transientLog.setApplication("Android");
				request.setEntity(transientLog);
				request.setResourcePath("/api/3.0/transient/workspace/logAction");
			}
		} else {
			// For plain documents the guid travels in the path and the body carries only the
			// action type and the application name. Unlike the overload further down, no dates are
			// sent.
			CreateActivityLogRecord entity = new CreateActivityLogRecord();
			entity.setType(logType);													
			entity.setApplication("Android");			
			request.setEntity(entity);
			final String pathLogDocumentCopy = "/api/3.0/documents/" + documentGuid + "/logAction";
			request.setResourcePath(pathLogDocumentCopy);
		}
		return request;
	}
	
	/**
	 * Removes the prefix and "/logAction". "/api/3.0/documents/abc/logAction" gives "abc".
	 */
	public static String getGUIDFromLogDocumentOpenedAction(Request<LicenseWrapper> request )
	{
		return request.getResourcePath().replaceAll("/api/3.0/documents/", "").replaceAll("/logAction","");
	}
	
	/**
	 * A CMIS guid becomes a POST to the transient PDF download endpoint. Any other guid becomes a
	 * GET whose last path segment is "android-" followed by `generateHash` of the guid. The hash
	 * is computed while the request is built, which is why this factory can throw
	 * `NoSuchAlgorithmException`.
	 */
	public static Request<InputStream> newEncryptedPdf(Account account, final String guidOrCmisPath) throws NoSuchAlgorithmException
	{
		final Request<InputStream> request = new Request<InputStream>(InputStream.class);
		request.setAPIType(ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(guidOrCmisPath)) {
			request.setRequestType(RequestType.POST);
			request.setResourcePath("/api/3.0/transient/workspace/download/PDF/android");			
			BaseModel  r = new BaseModel() {
				String workspaceUuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guidOrCmisPath);
				String objectUrl = ValnoroSdkCmis.getPathFromGuid(guidOrCmisPath);
				// For CMIS documents the hash input is the object path, a colon and the workspace
				// guid, for example "docs/a.pdf:W1". The plain branch hashes the guid alone.
				String hash = APIRequestFactory.generateHash(objectUrl +":" + workspaceUuid); 
				String deviceType = DownloadEncryptedJson.ANDROID_DEVICE_TYPE;
				
				public String getWorkspaceUuid() {
					return workspaceUuid;
				}
				public String getHash() {
					return hash;
				}
				public String getObjectUrl() {
					return objectUrl;
				}
				public String getDeviceType() {
					return deviceType;
				}
			};
			request.setEntity(r);
		} else {
			request.setRequestType(RequestType.GET);
			// For guid "abc" the path is "/api/3.0/documents/abc/download/PDF/android-" followed
			// by the hex hash of "abc". `getGUIDFromEncryptedPdfRequest` removes everything from
			// "/download/PDF/android-" onward.
			request.setResourcePath("/api/3.0/documents/" + guidOrCmisPath + "/download/PDF/android-" + generateHash(guidOrCmisPath));
		}

		return request;
	}

    /**
     * Always a POST. CMIS documents send the workspace guid, object path and device type to the
     * transient endpoint. Plain documents send a `DownloadEncryptedJson` whose uuid holds the
     * guid, and `getGUIDFromEncryptedOrigRequest` reads that uuid back.
     */
    public static Request<InputStream> newEncryptedOriginal(Account account, final String guidOrCmisPath) {
		final Request<InputStream> request = new Request<InputStream>(InputStream.class);
		request.setRequestType(RequestType.POST);
		request.setAPIType(ValnoRoAPIType.GET_ENCRYPTED_ORIGINAL_DOCUMENT);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(guidOrCmisPath)) {			
			BaseModel  r = new BaseModel() {
				String workspaceUuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guidOrCmisPath);
				String objectUrl = ValnoroSdkCmis.getPathFromGuid(guidOrCmisPath);
				String deviceType = DownloadEncryptedJson.ANDROID_DEVICE_TYPE;
				public String getWorkspaceUuid() {
					return workspaceUuid;
				}
				public String getDeviceType() {
					return deviceType;
				}
				public String getObjectUrl() {
					return objectUrl;
				}
			};
			request.setEntity(r);			
			request.setResourcePath("/api/3.0/transient/workspace/download/encrypted");
		} else {			
			final DownloadEncryptedJson downloadEncryptedJson = new DownloadEncryptedJson();
			downloadEncryptedJson.setUuid(guidOrCmisPath);
			downloadEncryptedJson.setDeviceType(DownloadEncryptedJson.ANDROID_DEVICE_TYPE);
			request.setEntity(downloadEncryptedJson);
			request.setResourcePath("/api/3.0/documents/download/encrypted");
		}
		return request;
	}

	/**
	 * The transient body keys here are "objectUrl" and "workspaceUuid", matching the getters of
	 * the CMIS entity in `newEncryptedPdf`. Otherwise the guid lies between the prefix and the
	 * hash suffix of the GET path.
	 */
	public static String getGUIDFromEncryptedPdfRequest(final Request<InputStream> request) {
		final String transientGuidFromRequest = getTransientGuidFromRequest(request, "objectUrl", "workspaceUuid");
		if (transientGuidFromRequest!=null) {
			return transientGuidFromRequest;
		}

		return request.getResourcePath().replaceAll("/api/3.0/documents/","").replaceAll("/download/PDF/android-.+$","");
	}
	
	/**
	 * Plain requests keep the guid only in the body, so the "uuid" key is read from it. A body
	 * without that key raises `InvalidObjectException`, and a body that is not JSON raises
	 * `JSONException`.
	 */
	public static String getGUIDFromEncryptedOrigRequest(final Request<InputStream> request) throws InvalidObjectException, JSONException {
		final String transientGuidFromRequest = getTransientGuidFromRequest(request, "objectUrl", "workspaceUuid");
		if (transientGuidFromRequest!=null) {
			return transientGuidFromRequest;
		}

		final JSONObject jsonFromSerializedString = new JSONObject(request.getEntityBody());
		if (jsonFromSerializedString.has("uuid")) {
			return jsonFromSerializedString.getString("uuid");
		}
		
		throw new InvalidObjectException("invalid newEncryptedOriginal json");
	}
	
	/**
	 * Delegates to `HashUtils.getMD5HashHexForDocGUID`. The same input must give the same text,
	 * because the result is part of a resource path.
	 */
	public static String generateHash(final String guid) throws NoSuchAlgorithmException {
		return HashUtils.getMD5HashHexForDocGUID(guid);
	}
	
	/**
	 * A CMIS guid becomes a GET of /transient/workspace/<ws>/download?documentPath=<path>. For
	 * iManage workspaces the path is URL-decoded first. A plain guid becomes
	 * /documents/<guid>/download/original.
	 */
	public static Request<InputStream> newOriginalDoc(Account account, String guidOrCmisPath) {
		final Request<InputStream> request = new Request<InputStream>(InputStream.class);
		request.setAccount(account);
		request.setRequestType(RequestType.GET);
		String path = null;
		if (ValnoroSdkCmis.isDocumentCmis(guidOrCmisPath)) {
			try {
				String wsGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guidOrCmisPath);
				String pathFromGuid = IManageUtil.isImanage(wsGuid)?URLDecoder.decode(ValnoroSdkCmis.getPathFromGuid(guidOrCmisPath), "utf-8"):ValnoroSdkCmis.getPathFromGuid(guidOrCmisPath);
				
				path = "?documentPath=" +pathFromGuid;
				
				path = "/api/3.0/transient/workspace/" + wsGuid + "/download" + path;
			} catch (UnsupportedEncodingException e) {
				WDLog.getLog().printStackTrace(e);
			}
		} else {
			path = "/api/3.0/documents/" + guidOrCmisPath + "/download/original";
		}
		
		request.setAPIType(ValnoRoAPIType.GET_ORIGINAL_DOCUMENT);
		request.setResourcePath(path);
		return request;
	}
	
	public static String getGUIDFromOriginalRequest(final Request<InputStream> request)
	{
		String resourcePath = request.getResourcePath();
		if (resourcePath.contains("transient")) {
			// The document path is taken after the last "=", with "%2F" turned back into "/". The
			// workspace guid is the segment right after the transient prefix.
			// "/api/3.0/transient/workspace/W1/download?documentPath=a%2Fb" gives path "a/b" and
			// workspace "W1", from which `getTransientGuid` rebuilds the guid.
			String path  = resourcePath.substring(resourcePath.lastIndexOf("=")+1).replace("%2F", "/");
			String remaining = resourcePath.substring("/api/3.0/transient/workspace/".length()); 
			// When no "/" follows the prefix, the whole remainder is used as the workspace guid.
			String wsGuid = remaining.indexOf("/")>0?remaining.substring(0, remaining.indexOf("/")):remaining;
			return ValnoroSdkCmis.getTransientGuid(path, wsGuid);
		}
		// For plain documents, "/api/3.0/documents/abc/download/original" gives "abc".
		return resourcePath.replaceAll("/api/3.0/documents/","").replaceAll("/download/original","");
	}
	
	/**
	 * Sends the single downloaded URI, as a one-element url list, to the translate endpoint, which
	 * answers with an `ItemList`.
	 */
	public static Request<ItemList> newGuidListRequest(final Account account, final Uri downloadedUri) {
		final Request<ItemList> request = new Request<ItemList>(ItemList.class);
		request.setRequestType(RequestType.POST);
		request.setAccount(account);
		
		final UrlList urlList = new UrlList();
		final List<String> urls = new ArrayList<String>();
		urls.add(downloadedUri.toString());
		urlList.setUrls(urls);
		request.setEntity(urlList);
		request.setResourcePath("/api/3.0/documents/translate");
		return request;
	}
	
	/**
	 * POST with no entity. The room id is placed into the path unencoded.
	 */
	public static Request<Room> newRoomDetails(final Account account, final String roomId) {
		final Request<Room> request = new Request<Room>(Room.class);
		request.setRequestType(RequestType.POST);
		request.setAccount(account);
		request.setResourcePath("/api/3.0/rooms/" + roomId + "/info");
		return request;
	}
	
	/**
	 * The guid is the whole last path segment, which is what `getGUIDFromDocumentDetailsRequest`
	 * relies on when it strips only the prefix.
	 */
	public static Request<FolderOrDocument> newDocumentDetails(Account account, String guid) {
		final Request<FolderOrDocument> request = new Request<FolderOrDocument>(FolderOrDocument.class);
		request.setAccount(account);
		request.setRequestType(RequestType.GET);
		request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_DETAILS);
		request.setResourcePath("/api/3.0/documents/" + guid);
		return request;
	}
	
	public static String getGUIDFromDocumentDetailsRequest(final Request<FolderOrDocument> request) {
		return request.getResourcePath().replaceAll("/api/3.0/documents/", "");
	}
	
	/**
	 * The folder listing is typed as a raw `String` response, so the caller parses it.
	 */
	public static Request<String> newAllFoldersInWorkspace(Account account, String roomId) {
		final Request<String> request = new Request<String>(String.class);
		request.setRequestType(RequestType.GET);
		request.setAPIType(ValnoRoAPIType.GET_ALL_FOLDERS_IN_WORKSPACE);
		request.setAccount(account);
		final String path = "/api/3.0/rooms/" + roomId + "/folders";
		request.setResourcePath("" + path);
		return request;
	}
	
	/**
	 * Lists only valid documents across the whole room, without folders or tags, in name order and
	 * in one page of 999999. The response is returned as a stream.
	 */
	public static Request<InputStream> newAllDocumentsInWorkspace(Account account, String roomId) {
		final Request<InputStream> request = new Request<InputStream>(InputStream.class);
		request.setRequestType(RequestType.GET);
		request.setAPIType(ValnoRoAPIType.GET_ALL_DOCUMENTS_IN_WORKSPACE);
		request.setAccount(account);
		final String path = "/api/3.0/rooms/" + roomId + "//root?pageSize=" + getMaxDocumentCountForDevice()
				+ "&filter=VALID_ONLY&filterScope=ENTIRE_ROOM&folders=FALSE&noTags=TRUE"
				+ "&order=NAME&orderAscending=TRUE";
		request.setResourcePath("" + path);
		return request;
	}
	
	/**
	 * CMIS documents are POSTed with a form-style body, "path=<path>&workspaceUuid=<uuid>", not
	 * JSON. For iManage workspaces the uuid comes from the `WorkspaceInfoJson` that `getWorkspace`
	 * returns. For other CMIS workspaces it is the workspace guid taken from the document guid.
	 * Plain documents use a GET.
	 */
	public static Request<DocumentAnnotationList> newDocumentAnnotationList(Account account, String documentGuid) {
		final Request<DocumentAnnotationList> request = new Request<DocumentAnnotationList>(DocumentAnnotationList.class);
		request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS_LIST);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(documentGuid)) {
			if (IManageUtil.isImanage(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid))) {
				request.setRequestType(RequestType.POST);
				WorkspaceInfoJson ws = ValnoroSdkCmis.getWorkspace(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid));
				String entityBody = "path=" + ValnoroSdkCmis.getPathFromGuid(documentGuid) + "&";
				entityBody = entityBody + "workspaceUuid=" + ws.getUuid();
				request.setEntityBody(entityBody);
				request.setResourcePath("/api/3.0/transient/workspace/annotations/list");
			} else {
				request.setRequestType(RequestType.POST);
				String entityBody = "path=" + ValnoroSdkCmis.getPathFromGuid(documentGuid) + "&";
				entityBody = entityBody + "workspaceUuid=" + ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid);
				request.setEntityBody(entityBody);
				request.setResourcePath("/api/3.0/transient/workspace/annotations/list");
			}
		} else {
			request.setRequestType(RequestType.GET);
			request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/list");
		}
		
		return request;
	}
	
	/**
	 * Always a POST that goes to the web executor, skipping the disk cache. For a CMIS document
	 * the user-to-annotation map is copied into a transient body together with the workspace guid
	 * and path. Otherwise the caller's `downloadMap` is sent as the entity.
	 */
	public static Request<DocumentAnnotationsDto> newDocumentAnnotationDownload(Account account, String documentGuid, UserAddressesAnnotationsToDownload downloadMap) {
		final Request<DocumentAnnotationsDto> request = new Request<DocumentAnnotationsDto>(DocumentAnnotationsDto.class);
		request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS);
		request.setRequestType(RequestType.POST);
		request.setPreferredExecutor(ExecutorType.WEB);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(documentGuid)) {
			DownloadTransientDocumentAnnotationsJson dateInputJson = new DownloadTransientDocumentAnnotationsJson();
			dateInputJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid));
			dateInputJson.setPath(ValnoroSdkCmis.getPathFromGuid(documentGuid));
			dateInputJson.setUserAddressesAnnotationsToDownload(downloadMap.getUserAddressesAnnotationsToDownload());
			request.setEntity(dateInputJson);
			request.setResourcePath("/api/3.0/transient/workspace/document/annotations/download");
		} else {
			request.setEntity(downloadMap);
			request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/download");
		}
		return request;
	}
	
	/**
	 * Answered by the DISKCACHE executor, not the server. No request type is set, and the path
	 * carries the guid with an "/annotations/downloads" suffix.
	 */
	public static Request<Map> newLocalDocumentAnnotationDownload(Account account, String documentGuid) {
		final Request<Map> request = new Request<Map>(Map.class);
		request.setPreferredExecutor(ExecutorType.DISKCACHE);
		request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS);				
		request.setAccount(account);
		request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/downloads");
		return request;
	}
	
	/**
	 * Uses the same path as `newDocumentDetails`, but the DISKCACHE executor and a different API
	 * type tell the two requests apart. `getGuidFromAnnotationUsersRequest` only needs to strip
	 * the prefix.
	 */
	public static Request<List> newLocalDocumentAnnotationUsers(Account account, String documentGuid) {
		final Request<List> request = new Request<List>(List.class);
		request.setPreferredExecutor(ExecutorType.DISKCACHE);
		request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_ANNOTATION_USERS);		
		request.setAccount(account);
		request.setResourcePath("/api/3.0/documents/" + documentGuid);
		return request;
	}
	
	public static String getGuidFromAnnotationUsersRequest(final Request<List> request)
	{
		return request.getResourcePath().replaceAll("/api/3.0/documents/", "");
	}

	/**
	 * Encodes user id, flag and scope as pseudo-segments for the disk-cache executor. Guid "abc",
	 * user 7, enabled true, for all false gives
	 * "/api/3.0/documents/abc/userid=7/enable=true/forallusers=false".
	 */
	public static Request<Boolean> newEnableAnnotationVisibleForUser(final Account account, final long userId, final String documentGuid, final boolean isAnnotationEnabled, final boolean isSaveVisibilityForUser) {
		final Request<Boolean> request = new Request<Boolean>(Boolean.class);
		request.setPreferredExecutor(ExecutorType.DISKCACHE);
		request.setAPIType(ValnoRoAPIType.SET_DOCUMENT_ANNOTATIONS_VISIBLE);
		request.setAccount(account);
		request.setResourcePath("/api/3.0/documents/" + documentGuid + "/userid=" + userId + "/enable=" + isAnnotationEnabled + "/forallusers=" + isSaveVisibilityForUser);
		return request;
	}
	
	/**
	 * Strips the prefix and the three labels. The example path becomes "abc/7/true/false", which
	 * splits into ["abc", "7", "true", "false"] in the order guid, user, enabled, for-all-users.
	 * The result is null when no "/" remains.
	 */
	public static String[] getParamsFromEnableAnnotationForUserRequest(final Request<Boolean> request) {
		final String params = request.getResourcePath().replaceAll("/api/3.0/documents/", "").replaceAll("userid=","").replaceAll("enable=","").replaceAll("forallusers=","");
		if (!TextUtils.isEmpty(params) && params.contains("/")){			
			return params.split("/");
		}
		return null;
	}
	
	/**
	 * Disk-cache request for one user's annotations on one document, in the form
	 * /documents/<guid>/userid=<id>.
	 */
	public static Request<Map> newLocalDocumentAnnotationForUser(final Account account, final long userId, final String documentGuid) {
		final Request<Map> request = new Request<Map>(Map.class);
		request.setPreferredExecutor(ExecutorType.DISKCACHE);
		request.setAPIType(ValnoRoAPIType.GET_DOCUMENT_USER_ANNOTATIONS);
		request.setAccount(account);
		request.setResourcePath("/api/3.0/documents/" + documentGuid + "/userid=" + userId);
		return request;
	}
	
	/**
	 * "/api/3.0/documents/abc/userid=7" becomes "abc/7", giving ["abc", "7"]. The result is null
	 * if the path has no "/" after stripping.
	 */
	public static String[] getParamsFromDocumentAnnotationForUserRequest(final Request<Map> request) {
		final String params = request.getResourcePath().replaceAll("/api/3.0/documents/","").replaceAll("userid=", "");
		if (!TextUtils.isEmpty(params) && params.contains("/")){			
				return params.split("/");
		}
		return null;
	}
	
	/**
	 * CMIS documents wrap the XML in a transient JSON entity and set no API type. Plain documents
	 * send the XML itself as the raw body and are tagged `UPLOAD_DOCUMENT_ANNOTATIONS`.
	 */
	public static Request<String> newUploadAnnotationRequest(final Account account, final String documentGuid, final String annanotationsXml) {
		final Request<String> request = new Request<String>(String.class);
		request.setRequestType(RequestType.POST);
		request.setAccount(account);
		request.setPreferredExecutor(ExecutorType.WEB);
		if (ValnoroSdkCmis.isDocumentCmis(documentGuid)) {
			UploadUserTransientDocumentAnnotationsJson uploadJson = new UploadUserTransientDocumentAnnotationsJson();
			uploadJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid));
			uploadJson.setPath(ValnoroSdkCmis.getPathFromGuid(documentGuid));
			uploadJson.setAnnotations(annanotationsXml);
			request.setEntity(uploadJson);
			request.setResourcePath("/api/3.0/transient/workspace/annotations/uploadWithDevice");
		} else {
			request.setEntityBody(annanotationsXml);
			request.setAPIType(ValnoRoAPIType.UPLOAD_DOCUMENT_ANNOTATIONS);
			request.setResourcePath("/api/3.0/documents/" + documentGuid + "/annotations/uploadWithDevice");
		}
		return request;
	}
	
	/**
	 * CMIS documents POST the workspace guid and path to the transient delete endpoint. Plain
	 * documents use a GET of /documents/<guid>/annotations/delete.
	 */
	public static Request<String> newDeleteAnnotationRequest(Account account, String documentGuidOfParent)
	{
		final Request<String> request = new Request<String>(String.class);
		request.setPreferredExecutor(ExecutorType.WEB);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(documentGuidOfParent)) {
			request.setRequestType(RequestType.POST);			
			DeleteTransientDocumentAnnotationsJson delJson = new DeleteTransientDocumentAnnotationsJson();
			delJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuidOfParent));
			delJson.setPath(ValnoroSdkCmis.getPathFromGuid(documentGuidOfParent));
			request.setEntity(delJson);
			final String pathDeleteAnnotations = "/api/3.0/transient/workspace/document/annotations/delete";
			request.setResourcePath(pathDeleteAnnotations);
		} else {
			request.setRequestType(RequestType.GET);
			final String pathDeleteAnnotations = "/api/3.0/documents/" + documentGuidOfParent + "/annotations/delete";
			request.setResourcePath(pathDeleteAnnotations);
		}
		return request;
	}
	
	/**
	 * The prefix is URL-encoded as UTF-8. Because of `"" + text`, a null prefix is sent as the
	 * word "null". If encoding fails, the resource path stays "".
	 */
	public static Request<UserExchangeContacts> newExchangeContactsRequest(final Account account, CharSequence text)
	{
		final Request<UserExchangeContacts> request = new Request<UserExchangeContacts>(UserExchangeContacts.class);
		request.setRequestType(RequestType.GET);
		request.setPreferredExecutor(ExecutorType.WEB);
		request.setAccount(account);
		String resourcePath = "";
		try
		{
			resourcePath = "/api/3.0/organizations/autocomplete/exchange?&prefix=" + URLEncoder.encode("" + text, "UTF-8")+"&ad=true&";
		}
		catch (UnsupportedEncodingException e)
		{
			WDLog.getLog().printStackTrace(e);
		}
		request.setResourcePath(resourcePath);
		return request;
	}
	
	/**
	 * The CMIS test uses `remote_path`, from which the workspace guid is also taken, while the
	 * document path comes from `remote_id`. That case is a PUT with a JSON entity. Otherwise a GET
	 * of /rooms/<remote_path>/documents/<remote_id>/permissions/ios is built.
	 */
	public static Request<WorkspaceEntityList> newRoomEntitiesRequest(Account account, String remote_path, String remote_id) {
		final Request<WorkspaceEntityList> request = new Request<WorkspaceEntityList>(WorkspaceEntityList.class);
		request.setPreferredExecutor(ExecutorType.WEB);		
		request.setAccount(account);
		if (ValnoroSdkCmis.isWorkspaceCmis(remote_path)) {
			GetTransientDocumentPermissionsForIosJson json = new GetTransientDocumentPermissionsForIosJson();
			json.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(remote_path));
			json.setDocumentPath(ValnoroSdkCmis.getPathFromGuid(remote_id));
			String path = "/api/3.0/transient/workspace/documents/permissions/ios";
			request.setResourcePath(path);
			request.setEntity(json);
			request.setRequestType(RequestType.PUT);	
			return request;
		} else {
			request.setRequestType(RequestType.GET);
			String path = "/api/3.0/rooms/" + remote_path + "/documents/" + remote_id + "/permissions/ios";
			request.setResourcePath("" + path);
		}
		
		return request;
	}
	
	/**
	 * Chooses the endpoint from the flags. A document operation is either a permission add or a
	 * copy. A workspace send goes to the iManage or transient async exchange copy for CMIS rooms,
	 * and otherwise to rooms/copy/exchange. The JSON body is then concatenated by hand in one of
	 * two shapes.
	 */
	public static Request<String> newSendCopyRequest(Account account, List<String> userRecipients,
			List<String> listRecipients, List<String> activityDirectoryGroupsRecipients, final PermissionsToUser permissionsToUser, String sbjectOfEmail, String messageOfEmail,
			String documentGuidToCopy, boolean isCopyAnnotations, boolean sendEmail, String roomGuid, boolean isOpenToAnyone ,boolean isDocumentOperation, boolean isPermissionUpdate, boolean isAdHocMode,boolean askForReadReceipt) {
		final Request<String> request = new Request<String>(String.class);
		request.setRequestType(RequestType.POST);
		request.setAccount(account);
		request.setPreferredExecutor(ExecutorType.WEB);
		String entityBody = "";
		String pathOfCopyDocumentRequest = "/api/3.0/";
		if (isDocumentOperation) {
			if (isPermissionUpdate) {
				pathOfCopyDocumentRequest = pathOfCopyDocumentRequest + "documents/permissions/add";
			} else {
				pathOfCopyDocumentRequest = pathOfCopyDocumentRequest + "documents/copy";
			}
		} else {
			if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)) {
				if (IManageUtil.isImanage(roomGuid)) {
					pathOfCopyDocumentRequest = pathOfCopyDocumentRequest + "imanage/workspace/copy/exchange/async";
					
				} else {
					pathOfCopyDocumentRequest = pathOfCopyDocumentRequest + "transient/workspace/copy/exchange/async";
				}
			} else {
				pathOfCopyDocumentRequest = pathOfCopyDocumentRequest + "rooms/copy/exchange";
			}
		}

		boolean isUserRecipientsListNotEmpty = (userRecipients != null && userRecipients.size() > 0);
		boolean isListRecipientsListNotEmpty = (listRecipients != null && listRecipients.size() > 0);
		boolean isActDirGroupsRecipientsListNotEmpty = (activityDirectoryGroupsRecipients != null && activityDirectoryGroupsRecipients.size() > 0);

		// The whoCanView value is used as an index into `WhoCanView.values()`, so 1 gives the name
		// of the second constant. A negative value, or an index out of range whose exception is
		// swallowed, leaves "RECEIPIENTS_ONLY". Only -1 drops the field from the body altogether.
		int whoCanViewBitmask = permissionsToUser.getWhoCanView();
		String whoCanViewBitmaskString="RECEIPIENTS_ONLY";
		if (whoCanViewBitmask>=0){
			try {
				whoCanViewBitmaskString =  WhoCanView.values()[whoCanViewBitmask].name();
			}catch (Exception e){
			}
		}				

		// In this shape the recipients go through `shareWorkspaceListToJSONString`, which reads
		// the size of every list, so all three recipient lists must be non-null here. A null
		// subject is written as a JSON null.
		if(isDocumentOperation && isPermissionUpdate) 
		{
			String  json = "{" + "\"recipients\":" + shareWorkspaceListToJSONString(userRecipients, listRecipients, activityDirectoryGroupsRecipients)
					+ ",\"permissionSet\":" + permissionsToUser.getPermissionJsonAddPermission()
					+(whoCanViewBitmask!=-1?",\"whoCanView\":\""+ whoCanViewBitmaskString + "\""
							:"")
					+",\"documentGuids\":[\""
					+ documentGuidToCopy + "\"]" + ",\"isSendMail\":" + sendEmail + (sbjectOfEmail == null ? ",\"emailSubject\":" + "null" : ",\"emailSubject\":\"" + escapeJsonText(sbjectOfEmail) + "\"")
					+",\"emailMessage\":\"" + escapeJsonText(messageOfEmail) + "\",\"documentGuids\":[\"" + documentGuidToCopy + "\"],\"isCollaboration\":" + isAdHocMode
					+",\"readConfirmation\":" + askForReadReceipt + ",\"deviceType\":\"ANDROID_APP\"}";
			entityBody+=json;
		}
		else {			
			// For CMIS rooms the body adds "workspaceUuid" and names the document by path, under
			// "itemId" for iManage and "documentPath" otherwise, instead of by "documentGuid".
			// Empty or null recipient lists are left out, and "isOpenToAnyone" appears only when
			// it is true.
			String json = "{" + (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)?"\"workspaceUuid\" : \"" + ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid) + "\",":"")+  (isUserRecipientsListNotEmpty ? ("\"userRecipients\":" + listToJSONString(userRecipients) + ",") : "") 
					+		(isListRecipientsListNotEmpty ? ("\"listRecipients\":" + listToJSONString(listRecipients) + ",") : "") 
					+		(isActDirGroupsRecipientsListNotEmpty ? ("\"activeDirectoryGroupsRecipients\":" + listToJSONString(activityDirectoryGroupsRecipients) + ",") : "") 
					+		"\"permission\":" + permissionsToUser.getPermissionJsonSend() + ",\"isSendEmail\":" + sendEmail 
					+		(sbjectOfEmail == null ? (",\"mailSubject\":" + "null") : (",\"mailSubject\":\"" + escapeJsonText(sbjectOfEmail) + "\""))
							+",\"mailMessage\":\"" + escapeJsonText(messageOfEmail) + (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)?("\",\""+ (IManageUtil.isImanage(roomGuid)?"itemId":"documentPath")+"\":\"" + ValnoroSdkCmis.getPathFromGuid(documentGuidToCopy)+"\""):("\",\"documentGuid\":\"" + documentGuidToCopy + "\""))
					+ ",\"isCopyAnnotations\":" + isCopyAnnotations
					+(whoCanViewBitmask!=-1?",\"whoCanView\":\""+whoCanViewBitmaskString+"\"":"")
					+(isOpenToAnyone?",\"isOpenToAnyone\":"+isOpenToAnyone:"")
					+",\"isCollaboration\":" + isAdHocMode
					+",\"readConfirmation\":" + askForReadReceipt + ",\"deviceType\":\"ANDROID_APP\"}";
			entityBody+=json;
		}

		// Raw CR and LF characters are replaced with the two-character escape \n so that
		// multi-line text stays inside valid JSON strings. A message "Hi\r\nBob" therefore carries
		// two escaped newlines.
		entityBody = entityBody.replaceAll("(\\r|\\n)", "\\\\n");
		request.setEntityBody(entityBody);

		request.setResourcePath(pathOfCopyDocumentRequest);
		return request;
	}

	/**
	 * Quotes each element without escaping and joins them with commas. ["a", "b"] gives ["a","b"]
	 * and an empty list gives []. A null list throws, because its size is read first.
	 */
	public static String listToJSONString(List<String> list) {
		int size = list.size();
		String s = "[";
		if (size > 0) {
			s = s + ("\"" + list.get(0) + "\"");
			for (int i = 1; i < size; i++) {
				s = s + ",\"" + list.get(i) + "\"";
			}
		}
		s = s + "]";
		return s;
	} 
	/**
	 * Builds a document share, or an annotation share when `isShareAnnotations` is set for a plain
	 * document. CMIS documents always go to the transient annotations share and name the workspace
	 * and path in the body. This method changes the caller's `groupstToShareWith` list by removing
	 * "Administrators" and every group that carries a guid.
	 */
	public static Request<String> newShareRequest(Account account, List<String> userAddressesToShareWith,
			List<String> groupstToShareWith, boolean isShareWithWorkspaceAdmins, boolean isShareWithAllWorkspaceUsers, String mailSubject, String mailBody,
			String documentGuidToShare, boolean isShareAnnotations, boolean isShareWithADGroups, boolean excludeWorkspaceAdmins) {		
		final Request<String> request = new Request<String>(String.class);
		request.setRequestType(RequestType.POST);
		request.setAccount(account);		
		request.setPreferredExecutor(ExecutorType.WEB);

		String pathOfShareDocumentRequest = "/api/3.0/";
		
		boolean isDocumentCmis=ValnoroSdkCmis.isDocumentCmis(documentGuidToShare);
		
		if (isDocumentCmis) {
			pathOfShareDocumentRequest = pathOfShareDocumentRequest + "transient/workspace/annotations/share";
		} else {
			pathOfShareDocumentRequest = pathOfShareDocumentRequest + "documents/" + documentGuidToShare + (isShareAnnotations ? "/annotations" : "") + "/share";
		}


		//build json
		boolean isUserAddressesToShareWithListNotEmpty = (userAddressesToShareWith != null && userAddressesToShareWith.size() > 0);
		boolean isGroupstToShareWithNotEmpty = (groupstToShareWith != null && groupstToShareWith.size() > 0);
		// When admins are to be excluded from the group list, the "Administrators" entry is turned
		// into the `shareWithWorkspaceAdmins` flag. The flag is forced true, and the group list is
		// rechecked for emptiness.
		if (isGroupstToShareWithNotEmpty && excludeWorkspaceAdmins && groupstToShareWith.contains("Administrators")) {
			groupstToShareWith.remove("Administrators");
			isGroupstToShareWithNotEmpty = (groupstToShareWith != null && groupstToShareWith.size() > 0);
			isShareWithWorkspaceAdmins= true;
		}
		// groups containing a guid are active directory groups; their guid is taken from between "<" and ">"
		List<String> guids = new ArrayList<String>();
		if (isGroupstToShareWithNotEmpty) {
			// The loop walks backwards so that removing an entry does not shift the indexes still
			// to be visited.
			for (int index = groupstToShareWith.size() - 1; index >= 0; index--) {
				String group = groupstToShareWith.get(index);
				if (Pattern.matches(
						"^.*[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}.*$",
						group)) {
					// A group "Sales <0123abcd-0000-1111-2222-333344445555>" gives the text
					// between its last "<" and ">". A group that matches the pattern but has no
					// angle brackets makes `substring` throw.
					guids.add(group.substring(group.lastIndexOf("<") + 1, group.lastIndexOf(">")));
					groupstToShareWith.remove(index);
				}
			}
			isGroupstToShareWithNotEmpty = (groupstToShareWith != null && groupstToShareWith.size() > 0);
		}

		boolean isActiveDirectoryGroupsNotEmpty = guids.size() > 0;
		// Lists that are empty after filtering are left out. The mail subject field appears only
		// when the subject is non-null. The CMIS fields come first so that the transient endpoint
		// gets the workspace guid and document path.
		String json = "{"+ (isDocumentCmis?"\"workspaceGuid\":\"" + ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuidToShare) + "\",":"")+ (isDocumentCmis?"\"documentPath\":\"" + ValnoroSdkCmis.getPathFromGuid(documentGuidToShare) + "\",":"")+(isUserAddressesToShareWithListNotEmpty ? ("\"userAddressesToShareWith\":" + listToJSONString(userAddressesToShareWith) + ",") : "") 
				+		(isGroupstToShareWithNotEmpty ? ("\"groupsToShareWith\":" + listToJSONString(groupstToShareWith) + ",") : "") 
				+		(isActiveDirectoryGroupsNotEmpty ? ("\"activeDirectoryGroupsGuids\":" + listToJSONString(guids) + ",") : "") 
				+		"\"shareWithWorkspaceAdmins\":" + isShareWithWorkspaceAdmins + ",\"shareWithAllWorkspaceGroups\":" + isShareWithAllWorkspaceUsers
				+		(mailSubject != null 
						? (",\"mailSubject\":\""+ escapeJsonText(mailSubject) +"\"") : "")
						+",\"mailBody\":\"" + escapeJsonText(mailBody) +"\"}";

		// Turns raw CR/LF characters into escaped \n, just as the copy request does, so multi-line
		// mail bodies stay valid JSON.
		json = json.replaceAll("(\\r|\\n)", "\\\\n");

		request.setResourcePath(pathOfShareDocumentRequest);
		request.setEntityBody(json);
		
		return request;
	}
	
	/**
	 * POST asking for updates to one room since the given date. Both values are placed into the
	 * JSON text unescaped, and the room id goes in as a one-element string array.
	 */
	public static Request<InputStream> roomsUpdatesInWorkspace(Account account, String workspaceId, String date) {
		final Request<InputStream> request = new Request<InputStream>(InputStream.class);
		request.setRequestType(RequestType.POST);
		request.setPreferredExecutor(ExecutorType.WEB);		
		request.setAccount(account);
		final String path = "/api/3.0/rooms/documents/listRoomsUpdates";
		request.setResourcePath("" + path);
		request.setEntityBody("{\"fromDate\": \"" + date + "\",\"roomIds\":[\"" + workspaceId + "\"]}");
		return request;
	}

	/**
	 * Each role's users, distribution lists and groups become one typed JSON array. All six lists
	 * must be non-null, because `getShareWorkspaceUserList` reads their sizes.
	 */
	public static Request<String> newShareWorkspaceRequest(Account account, List<String> contributorUsers,
			List<String> contributorDistribution, List<String> contributorGroups, List<String> visitorUsers,
			List<String> visitorDistribution, List<String> visitorGroups, String message, String roomId) {
		final Request<String> request = new Request<String>(String.class);
		request.setRequestType(RequestType.POST);
		request.setPreferredExecutor(ExecutorType.WEB);
		request.setAccount(account);
		String pathOfShareWorkspaceRequest = "/api/3.0/rooms/share";
		pathOfShareWorkspaceRequest = pathOfShareWorkspaceRequest + "";
		String contributors = shareWorkspaceListToJSONString(contributorUsers, contributorDistribution, contributorGroups);
		String visitors = shareWorkspaceListToJSONString(visitorUsers, visitorDistribution, visitorGroups);
		String json = "{" + "\"contributors\":" + contributors + ", \"visitors\":" + visitors + ",\"roomId\":\"" + roomId
				+ "\",\"emailMessage\":\"" + message + "\"}";
		json = json.replaceAll("(\\r|\\n)", "\\\\n");
		request.setEntityBody(json);
		request.setResourcePath(pathOfShareWorkspaceRequest);
		return request;
	}
	
	/**
	 * Users ["a"], distributions [] and groups ["g"] give [{"address":"a", "entityType":"USER"},
	 * {"address":"g", "entityType":"ACTIVE_DIRECTORY_GROUP"}]. Three empty lists give [].
	 */
	public static String shareWorkspaceListToJSONString(List<String> users, List<String> distributions, List<String> groups) {
		
		String s = "[";
		String users2 = getShareWorkspaceUserList(users, "USER");
		String distribution = getShareWorkspaceUserList(distributions, "DISTRIBUTION_LIST");
		String groups2 = getShareWorkspaceUserList(groups, "ACTIVE_DIRECTORY_GROUP");
		s += getCombinedLists(users2, distribution, groups2);
		s = s + "]";
		return s;
	}
	
	/**
	 * Returns null, not "", for an empty list, and `getCombinedLists` relies on that to skip the
	 * list and avoid a stray comma.
	 */
	public static String getShareWorkspaceUserList(List<String> list, String type) {
		String s = null;
		int size = list.size();
		if (size > 0) {
			s = "{\"address\":\"" + list.get(0) + "\", \"entityType\":\"" + type + "\"}";
			for (int i = 1; i < size; i++) {
				s = s + ",{\"address\":\"" + list.get(i) + "\", \"entityType\":\"" + type + "\"}";
			}
		}
		return s;
	}

	/**
	 * Joins the non-null parts with ", " and adds a separator only once something is already
	 * present, so skipped middle lists leave no empty slots.
	 */
	public static String getCombinedLists(String userList, String distributionList, String groupList) {
		String s = "";
		if (userList != null) {
			s += userList;
		}
		if (distributionList != null) {
			s += (s.length() > 0 ? ", " : "") + distributionList;
		}
		if (groupList != null) {
			s += (s.length() > 0 ? ", " : "") + groupList;
		}
		return s;
	}
	
	/**
	 * Both cases POST to the web executor. CMIS documents send only the workspace guid to the
	 * transient permissions list. Plain documents send a JSON body holding the document guid.
	 */
	public static Request<WorkspaceEntityList> newPermittedUserRequest(Account account, String documentGuid)
	{
		final Request<WorkspaceEntityList> request = new Request<WorkspaceEntityList>(WorkspaceEntityList.class);
		request.setRequestType(RequestType.POST);
		request.setPreferredExecutor(ExecutorType.WEB);
		request.setAccount(account);
		if (ValnoroSdkCmis.isDocumentCmis(documentGuid)) {
			ListPermittedUsersToTransientWorkspaceJson json = new ListPermittedUsersToTransientWorkspaceJson();
			json.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(documentGuid));
			String path = "/api/3.0/transient/workspace/permissions/users/list";
			
			final String resourcePathUserPermission = path + "";
			request.setResourcePath(resourcePathUserPermission);
			request.setEntity(json);
			return request;
		}
		final String pathUserPermission = "/api/3.0/documents/permissions/users/list";
		final String resourcePathUserPermission = pathUserPermission + "";
		request.setResourcePath(resourcePathUserPermission);
		request.setEntityBody("{\"documentGuid\":\"" + documentGuid + "\"}");
		return request;
	}

	/**
	 * @return - a request to get the PermissionsToUser object which contains the permission for share and whoCanView defaults
	 */
	public static Request<PermissionsToUser> newDefaultSharePermissionsRequest(final Account account)
	{		
		// POST with no body. The response holds the default share permissions and the whoCanView
		// default used by `newSendCopyRequest`.
		final Request<PermissionsToUser> request = new Request<PermissionsToUser>(PermissionsToUser.class);
		request.setRequestType(RequestType.POST);		
		request.setAccount(account);		
		final String pathToShareExchange = "/api/3.0/organizations/permission/default/exchange/list";
		request.setResourcePath(pathToShareExchange);
		return request;		
	}

	/**
	 * Upload of the content of an exchange document whose guid already exists, for example one
	 * from `createFileGuid`. The request carries the multipart builder and skips the cache.
	 */
	public static Request<String> uploadFileToExchange(final Account account, final String guid, final MultipartEntityBuilder multipartEntity) {
		final Request<String> uploadStreamRequest = new Request<String>(String.class);
		uploadStreamRequest.setRequestType(RequestType.POST);
		uploadStreamRequest.setAccount(account);
		final String uploadStreamTemplate = "/api/3.0/documents/" + guid + "/upload";
		uploadStreamRequest.setResourcePath(uploadStreamTemplate);
		uploadStreamRequest.setMultipartBuilder(multipartEntity);
		uploadStreamRequest.setSkipCache(true);
		return uploadStreamRequest;
	}
	
	/**
	 * @param workspaceGuid - will upload to the exchange if null or zero
	 */
	public static Request<String> uploadFileToWorkspace(final Account account, final String guid, String workspaceGuid, final MultipartEntityBuilder multipartEntity,MultipartEntity multipartEntity2) {
		// A null or "0" workspace routes to the exchange upload, and in that case
		// `multipartEntity2` is not attached.
		if (workspaceGuid==null || workspaceGuid.equals("0")) {
			return uploadFileToExchange(account, guid, multipartEntity);
		}
		String wsKey="rooms";
		// CMIS workspaces are first converted with `getWorkspaceCmisId`, and the iManage test runs
		// on that converted id. For example, a room "5" gives
		// "/api/3.0/rooms/5/documents/<guid>/upload".
		if (ValnoroSdkCmis.isWorkspaceCmis(workspaceGuid)) {
			workspaceGuid=ValnoroSdkCmis.getWorkspaceCmisId(workspaceGuid);
			wsKey=(IManageUtil.isImanage(workspaceGuid))?"imanage/workspace":"transient/workspace";
		}
		final Request<String> uploadStreamRequest = new Request<String>(String.class);
		uploadStreamRequest.setRequestType(RequestType.POST);
		uploadStreamRequest.setAccount(account);
		final String uploadStreamTemplate = "/api/3.0/"+wsKey+"/" + workspaceGuid + "/documents/" + guid + "/upload";
		uploadStreamRequest.setResourcePath(uploadStreamTemplate);
		uploadStreamRequest.setMultipartBuilder(multipartEntity);
		uploadStreamRequest.setMultipartEntity(multipartEntity2);
		uploadStreamRequest.setSkipCache(true);
		return uploadStreamRequest;
	}
	
	/**
	 * Asks the server for a new exchange document guid. It sends no body and skips the cache.
	 */
	public static Request<GuidJson> createFileGuid(final Account account) {
		final Request<GuidJson> uploadStreamRequest = new Request<GuidJson>(GuidJson.class);
		uploadStreamRequest.setRequestType(RequestType.POST);
	    uploadStreamRequest.setAccount(account);
		final String uploadStreamTemplate = "/api/3.0/documents/create";
		uploadStreamRequest.setResourcePath(uploadStreamTemplate);
		uploadStreamRequest.setSkipCache(true);
		return uploadStreamRequest;
	}
	
	public static Request<GuidJson> createFileGuidInRoom(final Account account, final String workspaceUri) {
		final Request<GuidJson> uploadStreamRequest = new Request<GuidJson>(GuidJson.class);
		uploadStreamRequest.setRequestType(RequestType.POST);
	    uploadStreamRequest.setAccount(account);
		String uploadStreamTemplate = "/api/3.0/rooms/" + workspaceUri + "/documents/create";
		// The transient guid endpoint is used only when the server reports `TRANSIENT_NEW_GUID`
		// and the workspace is CMIS. Otherwise the rooms path is used with `workspaceUri` as
		// given, even for a CMIS workspace.
		if (ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_NEW_GUID)!=null && ValnoroSdkCmis.isWorkspaceCmis(workspaceUri)) {
			uploadStreamTemplate = "/api/3.0/transient/workspace/documents/guid/create";
			uploadStreamRequest.setEntityBody("{\"workspaceGuid\":\""+ValnoroSdkCmis.getWorkspaceCmisGuid(workspaceUri)+"\", \"deviceType\":\"ANDROID_APP\"}");
		}
		uploadStreamRequest.setResourcePath(uploadStreamTemplate);
		uploadStreamRequest.setSkipCache(true);
		return uploadStreamRequest;
	}
	
	/**
	 * Marks the content upload for the guid as finished.
	 */
	public static Request<String> finishUpload(final Account account, final String guid) {
		final Request<String> uploadStreamRequest = new Request<String>(String.class);
		uploadStreamRequest.setRequestType(RequestType.POST);
		uploadStreamRequest.setAccount(account);
		final String uploadStreamTemplate = "/api/3.0/documents/" + guid + "/upload/completed";
		uploadStreamRequest.setResourcePath(""+uploadStreamTemplate);
		uploadStreamRequest.setSkipCache(true);
		return uploadStreamRequest;
	}
	
	/**
	 * There are three cases. A room id that is not null or 0, with overwrite, gives rooms
	 * submitVersion with the version guid and room. A room id without overwrite gives
	 * submitConflicted with the room and the new name. No room gives exchange submitVersion with
	 * the version guid. Every case then carries the content guid and document guid.
	 */
	public static Request<String> submitUploadedDocument(final Account account, final String documentGuid, final Integer workspaceGuid, final String contentGuid, final String versionGuidToOverWrite, final boolean isNewVersionOverwrite, final String name) {
		final Request<String> submitUplodedDocumentRequest = new Request<String>(String.class);
		SubmitJson entity;
		String resourcePath;
		submitUplodedDocumentRequest.setRequestType(RequestType.POST);
		submitUplodedDocumentRequest.setAccount(account);
		if (workspaceGuid!=null && workspaceGuid!=0) {
			if (isNewVersionOverwrite) {
				resourcePath = "/api/3.0/rooms/documents/submitVersion";
				entity = new SubmitVersionWorkspaceJson();
				((SubmitVersionWorkspaceJson)entity).setVersionGuid(versionGuidToOverWrite);
				((SubmitVersionWorkspaceJson)entity).setRoomId(workspaceGuid);
			} else {
				resourcePath = "/api/3.0/rooms/documents/submitConflicted";
				entity = new SubmitConflictedJson();
				((SubmitConflictedJson)entity).setRoomId(workspaceGuid);
				entity.setDocumentName(name);
			}
		} else {
			resourcePath = "/api/3.0/documents/submitVersion";
			entity = new SubmitVersionSdsJson();
			((SubmitVersionSdsJson)entity).setVersionGuid(versionGuidToOverWrite);
		}
		
		entity.setContentGuid(contentGuid);
		entity.setDocGuid(documentGuid);
		submitUplodedDocumentRequest.setResourcePath(resourcePath);
		submitUplodedDocumentRequest.setEntity(entity);
		submitUplodedDocumentRequest.setSkipCache(true);
		return submitUplodedDocumentRequest;
	}
	
	/**
	 * A null sort becomes descending `BY_SCORE`. "inbox" and "sent_items" are not rooms: they
	 * switch to the exchange search and add an owner-email clause, negated for inbox, and they
	 * drop the room filter. The offset is sent as the page number itself, with 100 results per
	 * page.
	 */
	public static Request<FolderAndDocumentList> newSearchDocuments(final Account account, String searhString, String roomId, String folderPath, Sort sort, boolean isAsc, int offset, final String userEmail) {
		final Request<FolderAndDocumentList> request = new Request<FolderAndDocumentList>(FolderAndDocumentList.class);
		request.setRequestType(RequestType.POST);
		request.setAccount(account);
		if (sort == null) {
			sort = Sort.BY_SCORE;
			isAsc = false;
		}
		// Escaped before the owner clause is appended, because that clause brings its own escaped
		// quotes. For "report" in the inbox with user "u@x", the JSON value becomes report
		// -owneremail:\"u@x\".
		searhString = escapeJsonText(searhString);
		String path = "/api/3.0/rooms/documents/search";
		
		if ("inbox".equals(roomId)) {
			path = "/api/3.0/documents/search";
			searhString += " -owneremail:\\\"" + userEmail + "\\\"";
			roomId = null;
		} else if ("sent_items".equals(roomId)) {
			path = "/api/3.0/documents/search";
			searhString += " owneremail:\\\"" + userEmail + "\\\"";
			roomId = null;
		} else
		{
			path = "/api/3.0/rooms/documents/search";
		}
		request.setResourcePath(path);
		final String entityBody = "{" + (sort != null ? "\"documentOrder\":\"" + sort.getField() + "\"," : "")
				+ (folderPath != null ? "\"folderPath\":\"" + folderPath + "\"," : "")
				+ (sort != null ? "\"orderAscending\":" + isAsc + "," : "") + "\"pageNumber\":" + offset
				+ ", \"pageSize\":" + getLimitforSearchResults() + ", \"read\":\"EITHER\"" + (roomId != null ? (", \"roomIds\":[" + roomId + "]") : "")
				+ ", \"searchString\":\"" + searhString + "\"}";
		request.setEntityBody(entityBody);
		request.setSort(sort);
		return request;
	}
	
	/**
	 * Same routing as the overload above. Annotated-version actions are also tagged
	 * `UPLOAD_DOCUMENT_ANNOTATIONS`. Only the plain-document body carries the device's current
	 * date and the supplied epoch-milliseconds string; the CMIS branches ignore that argument.
	 */
	public static Request<String> newLogDocumentAction(final Account account, final String guidOrCmisPath, CreateActivityLogRecord.LogActionType logType, String dateWithGMTTimezoneAsEpochMilliseconds) {														
		final Request<String> request = new Request<String>(String.class);
		request.setRequestType(RequestType.POST);
		request.setAccount(account);
		if (logType==CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP){
			request.setAPIType(ValnoRoAPIType.LOG_OPEN_WITH_ACTION);
		} else if (logType ==CreateActivityLogRecord.LogActionType.CREATED_ANNOTATED_VERSION || logType ==CreateActivityLogRecord.LogActionType.UPDATED_ANNOTATED_VERSION) {
			request.setAPIType(ValnoRoAPIType.UPLOAD_DOCUMENT_ANNOTATIONS);
		} else {
			request.setAPIType(ValnoRoAPIType.LOG_DOCUMENT_ACTION);
		}
		
		if (ValnoroSdkCmis.isDocumentCmis(guidOrCmisPath)) {
			String ws = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guidOrCmisPath);
			if (IManageUtil.isImanage(ws)) {
				CreateIManageActivityLogRecordJson iWorkspaceLog = new CreateIManageActivityLogRecordJson();
				iWorkspaceLog.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(ws));
				iWorkspaceLog.setItemId(ValnoroSdkCmis.getPathFromGuid(guidOrCmisPath));
				iWorkspaceLog.setType(com.valnoro.api.sdk.enums.LogActionType.valueOf(logType.toString()));
				iWorkspaceLog.setClientDate(new Date());
				iWorkspaceLog.setApplication("Android");
				request.setEntity(iWorkspaceLog);
				request.setResourcePath("/api/3.0/imanage/workspace/logAction");
			} else {
				CreateTransientActivityLogRecordJson transientLog = new CreateTransientActivityLogRecordJson();
				transientLog.setRoomGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(guidOrCmisPath));
				transientLog.setDocumentPath(ValnoroSdkCmis.getPathFromGuid(guidOrCmisPath));
				transientLog.setType(com.valnoro.api.sdk.enums.LogActionType.valueOf(logType.toString()));
				transientLog.setApplication("Android");
				request.setEntity(transientLog);
				request.setResourcePath("/api/3.0/transient/workspace/logAction");
			}
		} else {
			final CreateActivityLogRecord entity = new CreateActivityLogRecord();
			entity.setType(logType);
			entity.setClientDate(ValnoroSDKUtils.getStringFromDate(new Date()));
			entity.setDate(dateWithGMTTimezoneAsEpochMilliseconds);
			entity.setApplication("Android");
			request.setEntity(entity);
			final String pathLogDocumentCopy = "/api/3.0/documents/" + guidOrCmisPath + "/logAction";
			request.setResourcePath(pathLogDocumentCopy);
		}
		return request;
	}

	/**
	 * The offset window size that the paged listings store on their requests.
	 */
	private static int getLimitforLocalCacheRecords() {
		return 100;
	}
	/**
	 * The page size sent in search bodies. It also defines what one page number means there.
	 */
	private static int getLimitforSearchResults() {
		return 100;
	}

	/**
	 * Escapes only backslash and double quote, with backslash first so the backslashes added for
	 * quotes are not doubled. a"b\c becomes a\"b\\c. A null value passes through as null, and line
	 * breaks are left to each caller's CR/LF replacement.
	 */
	private static String escapeJsonText(String text) {
		return text == null ? null : text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Used as the server page size, large enough that page 0 holds a whole folder. It is also the
	 * divisor that turns an offset into a page number.
	 */
	private static int getMaxDocumentCountForDevice() {
		return 999999;
	}
}
