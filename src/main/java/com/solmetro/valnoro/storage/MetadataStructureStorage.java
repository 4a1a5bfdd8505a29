/*
 * Serves and stores cached API results for the user key and for document annotations, using
 * content-provider tables. Reads go through getResultForRequest: the user key is read from the
 * user-details table, decrypted and mapped to KeysWrapper, while the four annotation request types
 * are answered straight from DocumentAnnotationsDataHelper. Writes go through
 * saveResultForRequest, which stores only annotation download responses. For those, the cached
 * rows for the document are deleted and rebuilt from the response JSON, and each user and
 * annotation row is encrypted before insertion. The document GUID and any other annotating user
 * are parsed out of the request's path and body.
 */
package com.solmetro.valnoro.storage;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.KeysWrapper;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.storage.contentprovider.UserDetailsDataContract;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationConstants;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIType;
import com.solmetro.valnoro.watchdoxapi.utils.JSONMapper;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This storage provider saves metadata for files
 */
class MetadataStructureStorage extends BaseStorageProvider {
    private final static String TAG = MetadataStructureStorage.class.getSimpleName();

    /**
     * Adds the nine API types this provider reports. Only GET_USERKEY and the four annotation
     * types get a cached answer from getResultForRequest, so the document list, user details and
     * document details types read back as null here. Only GET_DOCUMENT_ANNOTATIONS is written by
     * saveResultForRequest.
     */
    @Override
    public void populateSupportedAPITypes(HashSet<ValnoRoAPIType> supportedApis) {
        supportedApis.add(ValnoRoAPIType.GET_WORKSPACE_DOCUMENT_LIST);
        supportedApis.add(ValnoRoAPIType.GET_EXCHANGE_DOCUMENT_LIST);
        supportedApis.add(ValnoRoAPIType.GET_USER_DETAILS);
        supportedApis.add(ValnoRoAPIType.GET_USERKEY);
        supportedApis.add(ValnoRoAPIType.GET_DOCUMENT_DETAILS);
        supportedApis.add(ValnoRoAPIType.GET_DOCUMENT_ANNOTATIONS);
        supportedApis.add(ValnoRoAPIType.GET_DOCUMENT_ANNOTATION_USERS);
        supportedApis.add(ValnoRoAPIType.GET_DOCUMENT_USER_ANNOTATIONS);
        supportedApis.add(ValnoRoAPIType.SET_DOCUMENT_ANNOTATIONS_VISIBLE);
    }

    /**
     * Returns the cached result, or null when nothing usable is cached or any step throws. The
     * outer catch turns errors such as a non-numeric user id into a null result. The finally block
     * closes the cursor, including on the early returns.
     */
    @Override
    public <T> T getResultForRequest(Context context, Request<T> request) {
        T result = null;
        Cursor cursor = null;
        try {
            // Starts true so the user-key path reads and decrypts the private-key column. The
            // default branch clears it, which leaves cursor and clazz null and so the result null.
            boolean isFromJson = true;
            Class<? extends KeysWrapper> clazz = null;
            switch (request.getAPIType()) {
                case GET_USERKEY:
                    // Reads the whole user-details table with no projection or filter; only the
                    // first row is used below.
                    Uri contentUri = UserDetailsDataContract.getContentUri();
                    cursor = context.getContentResolver().query(contentUri, null, null, null, null);
                    clazz = KeysWrapper.class;
                    break;
                case GET_DOCUMENT_ANNOTATIONS:
                    // Annotation requests skip the JSON mapping and return the helper's result
                    // directly, with the GUID taken as in getGUIDFromRequest.
                    return (T) DocumentAnnotationsDataHelper.getAllDocumentAnnotationsForGUID(context,
                            ValnoRoAccountManager.getActiveAccount(context), getGUIDFromRequest(request));
                case GET_DOCUMENT_ANNOTATION_USERS:
                    return (T) DocumentAnnotationsDataHelper.getAllAnnotationUsersForDocument(context,
                            APIRequestFactory.getGuidFromAnnotationUsersRequest((Request) request));
                case GET_DOCUMENT_USER_ANNOTATIONS:
                    // params[0] is passed as the string argument and params[1] is parsed with
                    // Long.valueOf. A non-numeric value throws and ends as null through the outer
                    // catch.
                    String[] params = APIRequestFactory.getParamsFromDocumentAnnotationForUserRequest((Request) request);
                    return (T) DocumentAnnotationsDataHelper.getDocumentAnnotationsForUser(context,
                            ValnoRoAccountManager.getActiveAccount(context), Long
                                    .valueOf(params[1]), params[0]);
                case SET_DOCUMENT_ANNOTATIONS_VISIBLE:
                    // Element 0 is passed as a string and element 1 is parsed as a long. Elements
                    // 2 and 3 go through Boolean.valueOf, which yields false for anything but a
                    // case-insensitive "true".
                    String[] setvisiblestateparams = APIRequestFactory.getParamsFromEnableAnnotationForUserRequest((Request) request);
                    return (T) DocumentAnnotationsDataHelper.updateAnnotationVisibleForUser(context,
                            setvisiblestateparams[0], Long
                                    .valueOf(setvisiblestateparams[1]), Boolean.valueOf(setvisiblestateparams[2]),
                            Boolean.valueOf(setvisiblestateparams[3]));
                default:
                    isFromJson = false;
                    break;
            }
            String json = null;
            if (isFromJson) {
                // A missing or empty user-details table means there is no cached key. Returning
                // here still closes the cursor in finally.
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                } else {
                    json = UserDetailsDataContract.CursorHelper.getUserPrivateKey(cursor);
                }

                if (!TextUtils.isEmpty(json)) {
                    // If decryption throws, the error is logged and json keeps the stored text,
                    // which the mapper below then tries to parse.
                    try {
                        json = ValnoroSecureDataCrypter.getInstance().decryptString(context, json);
                    } catch (Exception ex) {
                        Log.e(TAG, "Error in decrypting json data");
                        WDLog.getLog().printStackTrace(ex);
                    }
                }
            }
            if (!isFromJson && cursor != null && cursor.moveToFirst() && clazz != null) {
                json = cursor.getString(cursor.getColumnIndex("json"));
                try {
                    json = ValnoroSecureDataCrypter.getInstance().decryptString(context, json);
                } catch (Exception ex) {
                    Log.e(TAG, "Error in decrypting json data");
                    WDLog.getLog().printStackTrace(ex);
                }
            }
            try {
                // An empty or null string skips mapping, so the result stays null. An IOException
                // from bad cached JSON is swallowed with the same outcome.
                if (!TextUtils.isEmpty(json)) {
                    result = (T) JSONMapper.getObjectFromJsonData(json, clazz);
                }
            } catch (IOException e) {
                // In case we have some problems in the JSON data cached
                // just ignore it
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to fetch information from Cache " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }


    @Override
    public <T> boolean saveResultForRequest(Context context, Request<T> request, Response<T> response) {
        // Only annotation download responses are persisted; every other type reports false and
        // nothing is written.
        switch (request.getAPIType()) {
            case GET_DOCUMENT_ANNOTATIONS:
                return savesDocumentAnnotationsResponse(context, request, response);
        }
        return false;
    }

    /**
     * Synchronized on this instance so two saves cannot interleave their delete-then-insert steps
     * on the same tables. Returns true only when the result code is SUCCESS and every user and
     * annotation row was processed. Any exception, including an encryption failure or a missing
     * JSON field, is caught and reported as false.
     */
    private synchronized <T> boolean savesDocumentAnnotationsResponse(Context context, Request<T> request, Response<T> response) {

        String json = null;
        boolean isSavedSuccessfully = false;
        Account account = ValnoRoAccountManager.getActiveAccount(context);
        try {
            String guid = getGUIDFromRequest(request);
            String currentUserId = ValnoRoAccountManager.getAccountIdForAccount(account);
            String anoterUserAddress = getAnnotatingUserAddressFromRequest(request, currentUserId);
            // The GUID from the cache-only API client's document info becomes the entity id of
            // every row. If this lookup throws or yields null, the save ends as false before
            // anything is deleted.
            String entityid = ValnoRoComponentManager.getValnoRoApiManager(context, account)
                    .getCacheOnlyApiClient().getDocumentInfo(guid).getGuid();
            if (response.getResultCode() == ResultCode.SUCCESS) {
                json = response.getRawInputForCache();
                JSONObject jsonObject = new JSONObject(json);
                JSONArray userAnnotations = jsonObject.getJSONArray("userAnnotations");
                // Existing rows for the GUID are removed first so the cache holds exactly this
                // response. An exception later in the loop leaves only the rows inserted before
                // it, and the method returns false.
                DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(context, guid);
                DocumentAnnotationsDataHelper.deleteAllDocumentAnnotationUsersForGuid(context, guid);
                // When the request named another annotating user, that user's rows are the visible
                // ones instead of the current user's. Example: with current user "me" and a
                // request list of ["me", "bob"], bob's rows get the TRUE visibility code.
                currentUserId = TextUtils.isEmpty(anoterUserAddress) ? currentUserId : anoterUserAddress;
                int annotation_type = -1;
                int userId = 0;

                for (int usercount = 0; usercount < userAnnotations.length(); usercount++) {
                    JSONObject currentuserAnnotation = userAnnotations.getJSONObject(usercount);
                    String userAddress = currentuserAnnotation.getString("userAddress");
                    String updateDate = currentuserAnnotation.getString("updateDate");
                    int annotationVisible;
                    // Uses an exact string match; every other user's annotations are stored with
                    // the FALSE code.
                    if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(userAddress)) {
                        annotationVisible = AnnotationConstants.AnnotationVisibleState.TRUE.getCode();
                    } else {
                        annotationVisible = AnnotationConstants.AnnotationVisibleState.FALSE.getCode();
                    }
                    ContentValues documentAnnotationUserContentValues = getContentValuesForDocumentAnnotationUsers(context, guid, entityid, userAddress, updateDate,
                            annotationVisible);
                    // Encryption failures are rethrown to the outer catch, which aborts the whole
                    // save instead of storing the plain values.
                    try {
                        documentAnnotationUserContentValues = ValnoroSecureDataCrypter.getInstance().encryptContentValueForDocumentAnnotationUser(context, documentAnnotationUserContentValues);
                    } catch (Exception ex) {
                        Log.e(TAG, "Error in encrypting Document Annotation User data");
                        throw ex;
                    }
                    if (documentAnnotationUserContentValues != null) {
                        // The returned row id links each of this user's annotations below through
                        // annotation_user_id.
                        userId = DocumentAnnotationsDataHelper.insertOrUpdateDocumentAnnotationUsers(context, documentAnnotationUserContentValues);
                    }
                    // The response is walked as userAnnotations[] ->
                    // userAnnotations.documentPageAnnotations[] -> pageAnnotations[], with the
                    // page number read from annotationsPageNo.
                    JSONObject currentUserAnnotationsObject = currentuserAnnotation.getJSONObject("userAnnotations");
                    JSONArray currentuseranotations = currentUserAnnotationsObject.getJSONArray("documentPageAnnotations");
                    for (int i = 0; i < currentuseranotations.length(); i++) {
                        JSONObject jsonObjecPageAnnotations = currentuseranotations.getJSONObject(i);
                        int page_no = jsonObjecPageAnnotations.getInt("annotationsPageNo");
                        JSONArray pageAnnotations = jsonObjecPageAnnotations.getJSONArray("pageAnnotations");
                        json = pageAnnotations.toString();
                        for (int j = 0; j < pageAnnotations.length(); j++) {
                            JSONObject pageAnnotation = pageAnnotations.getJSONObject(j);

                            // Maps the server's annotation type names onto AnnotationType
                            // ordinals, so reordering that enum would change the meaning of stored
                            // rows.
                            if (pageAnnotation.getString("annotationType").equals("TEXT_COMMENT")) {
                                annotation_type = AnnotationType.TEXT_COMMENT.ordinal();
                            } else if (pageAnnotation.getString("annotationType").equals("HIGHLIGHT")) {
                                annotation_type = AnnotationType.HIGHLIGHT.ordinal();
                            } else if (pageAnnotation.getString("annotationType").equals("FREE_DRAWING")) {
                                annotation_type = AnnotationType.FREE_DRAWING.ordinal();
                            } else if (pageAnnotation.getString("annotationType").equals("LINE")) {
                                annotation_type = AnnotationType.LINE.ordinal();
                            }
                            // The whole annotation object is stored as its JSON text, and the row
                            // is marked synced because it comes from the server response.
                            String json_data = pageAnnotation.toString();
                            int sync_status = AnnotationConstants.AnnotationSync.TRUE.getCode();
                            String lastModificationDate = pageAnnotation.getString("lastModificationDate");
                            // Stored as epoch milliseconds. If getDateFromString throws or returns
                            // null, the save ends as false.
                            long lastModificationDateInLong = ValnoroSDKUtils.getDateFromString(lastModificationDate)
                                    .getTime();
                            ContentValues documentAnnotationsContentValues = getContentValuesforDocumentAnnotations(context, guid, entityid, userId, page_no,
                                    annotation_type, json_data, sync_status, lastModificationDateInLong);
                            try {
                                documentAnnotationsContentValues = ValnoroSecureDataCrypter.getInstance().encryptContentValueForDocumentAnnotation(context, documentAnnotationsContentValues);
                            } catch (Exception ex) {
                                Log.e(TAG, "Error in encrypting Document Annotation data");
                                throw ex;
                            }
                            if (documentAnnotationsContentValues != null)
                                DocumentAnnotationsDataHelper.insertOrUpdateDocumentAnnotations(context, documentAnnotationsContentValues);

                        }
                    }

                }
                isSavedSuccessfully = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error in Saving Document Annotation details: " + ex.getMessage());
            ex.printStackTrace();
        }

        return isSavedSuccessfully;
    }

    /**
     * Builds one annotation-user row keyed by document guid and entity id, with the visibility
     * code chosen by the caller. The keys must match the column names of the annotation users
     * table.
     */
    private ContentValues getContentValuesForDocumentAnnotationUsers(Context context, String guid, String entityId, String userAddress, String updateDate,
                                                                     int annotationVisible) {
        ContentValues documentAnnotationUserValues = new ContentValues();
        documentAnnotationUserValues.put("entity_id", entityId);
        documentAnnotationUserValues.put("guid", guid);
        documentAnnotationUserValues.put("annoter_id", userAddress);
        documentAnnotationUserValues.put("updateDate", updateDate);
        documentAnnotationUserValues.put("annotation_visible_status", annotationVisible);
        return documentAnnotationUserValues;

    }

    /**
     * Builds one annotation row. guid is written to both guid and extra1, and annotation_user_id
     * holds the row id from the user insert.
     */
    private ContentValues getContentValuesforDocumentAnnotations(Context context, String guid, String entityId, int annotation_user_id, int page_no,
                                                                 int annotation_type, String json_data, int sync_status, long last_modification_date) {
        ContentValues documentAnnotationValues = new ContentValues();
        documentAnnotationValues.put("entity_id", entityId);
        documentAnnotationValues.put("annotation_user_id", annotation_user_id);
        documentAnnotationValues.put("guid", guid);
        documentAnnotationValues.put("annotation_page_no", page_no);
        documentAnnotationValues.put("annotation_type", annotation_type);
        documentAnnotationValues.put("annotation_json", json_data);
        documentAnnotationValues.put("sync_status", sync_status);
        documentAnnotationValues.put("last_modification_date", last_modification_date);
        documentAnnotationValues.put("extra1", guid);
        return documentAnnotationValues;
    }

    /**
     * Paths that contain "transient" after index 0 take the GUID from the body's path and
     * workspaceGuid; on a JSON error the code falls back to path splitting. Example: "/a/b/c/G1/e"
     * splits into ["", a, b, c, G1, e], which is six parts, so parts[4] is G1. A path of five or
     * fewer parts gives null.
     */
    private <T> String getGUIDFromRequest(Request<T> request) {
        String url = request.getResourcePath();
        if (url.indexOf("transient") > 0) { // For transient guid
            try {
                JSONObject body = new JSONObject(request.getEntityBody());
                return ValnoroSdkCmis.getTransientGuid((String) body.get("path"), (String) body.get("workspaceGuid"));
            } catch (JSONException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        String[] parts = url.split(File.separator);
        String guid = null;
        if (parts != null && parts.length > 5) {
            guid = parts[4];
        }
        return guid;
    }

    /**
     * Returns the last address in userAddressesAnnotationsToDownload that differs from the current
     * user's. It returns an empty string when the key is absent, when every entry matches, or when
     * the body is not valid JSON. Example: ["me", "ann", "bob"] with current "me" yields "bob".
     */
    private <T> String getAnnotatingUserAddressFromRequest(Request<T> request, String currenUserAddress) {
        String anoterUserAddress = "";
        JSONArray userAddressArray = null;
        try {
            JSONObject body = new JSONObject(request.getEntityBody());
            if (body.has("userAddressesAnnotationsToDownload")) {
                userAddressArray = body.getJSONArray("userAddressesAnnotationsToDownload");
                int len = userAddressArray.length();
                String addressValue = null;
                for (int i = 0; i < len; i++) {
                    addressValue = userAddressArray.getString(i);
                    if (!addressValue.equals(currenUserAddress)) {
                        anoterUserAddress = addressValue;
                    }
                }
            }
        } catch (JSONException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return anoterUserAddress;
    }
}
