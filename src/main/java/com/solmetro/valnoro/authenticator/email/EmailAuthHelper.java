/*
 * Drives email-based device authorization against the server. A request method asks the server to
 * create a device for an address, through the anonymous API client for the PIN flow or a raw POST
 * for the link flow. It then parks the server URL, email and sync URL as "_candidate" shared
 * preferences, and the link flow also saves the returned id unmarked through DeviceIdUtils. When a
 * validation link arrives, handleValidationLink compares its path id with the pending id or its
 * MD5 hash, marks the id authenticated and turns the candidates into an Android account.
 * generateSession exchanges a device id for a session id.
 */
package com.solmetro.valnoro.authenticator.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.AuthConstants;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.model.DeviceInfo;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.api.sdk.json.DeviceOperationAuthJson;
import com.valnoro.api.sdk.json.NewDeviceJson;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class EmailAuthHelper {

    /**
     * Device operation name sent in the PIN-flow payload.
     */
    public static final String DEVICE_OPERATION_ANDROID_EMAIL_AUTH = "ANDROID_EMAIL_AUTH";
    public static final String AUTH_SCHEME = "android";
    public static final String AUTH_PROCESS_URL= "/ngdox/auth/android";

    public EmailAuthHelper() {
    }

    //verify the uri, and create the account if valid
    public static Account handleValidationLink(Context context, Uri uri) {
        Account account = null;
        // Null when no id is stored or the stored id already carries the authenticated mark, so a
        // link is accepted only while authorization is pending.
        String deviceId = getPendingDeviceId(context);
        //the uri may hold either the device id or its MD5 hash
        String deviceHash = generateMD5Hash(deviceId);
        String pathId = extractDeviceIdFromURI(uri);
        // Example: a pending id "abc" accepts a link whose second path segment is "abc" or the MD5
        // hex of "abc". Any mismatch returns null and changes nothing.
        if (!TextUtils.isEmpty(pathId) && !TextUtils.isEmpty(deviceId) && (pathId.equals(deviceId) || (pathId.equals(deviceHash)))){
                DeviceIdUtils.saveDeviceId(context, deviceId, true);
                account = createAccountForEmail(context, deviceId);
        }
        return account;
    }

    //create the account from the pending candidate data in sp, set account attributes, then delete pending auth data
    private static Account createAccountForEmail(Context context, String device){
        AccountManager accountManager = AccountManager.get(context);
        // Reads the candidates written by the request methods. The server falls back to a default
        // URL, while a missing email or sync URL stays null.
        String lastUsedServerUrl = ValnoroSDKUtils.getSharedPreferences(context).getString("valnoro_server_candidate", "https://www.docsite.example");
        String userName = ValnoroSDKUtils.getSharedPreferences(context).getString("USER_EMAIL_ID_candidate", null);
        String websocketUrl = ValnoroSDKUtils.getSharedPreferences(context).getString("web_app_sync_url_candidate", null);
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, userName, lastUsedServerUrl);
        // The account is made active before it is added to AccountManager, and the device id is
        // stored as the account password.
        ValnoRoAccountManager.setActiveAccount(account, context);
        accountManager.addAccountExplicitly(account, device, null);
        accountManager.setUserData(account, "authType", AuthConstants.AuthType.EMAIL.toString());
        accountManager.setUserData(account, "server_url", lastUsedServerUrl);
        // The sync URL is set only when the server returned one.
        if (websocketUrl != null) {
            accountManager.setUserData(account, "web_app_sync_url", websocketUrl);
        }


        // Removes the device id file, so isDeviceIdExist is false afterwards.
        DeviceIdUtils.deleteDeviceId(context);
        //storing the last used server and clearing the candidates
        SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(context).edit();
        edit.putString("last_used_server_url", lastUsedServerUrl);
        edit.remove("valnoro_server_candidate");
        edit.remove("USER_EMAIL_ID_candidate");
        edit.remove("web_app_sync_url_candidate");
        // commit() writes synchronously, so the candidates are gone before the account is
        // returned.
        edit.commit();

        return account;

    }

    //get the device id from the valid uri
    private static String extractDeviceIdFromURI(Uri uri) {
        if (uri != null) {
            List<String> params = uri.getPathSegments();
            // Accepts paths like /androidauth/<id>: the first segment must contain "androidauth"
            // and the second is returned. A shorter path or a different first segment gives null.
            if (params != null && params.size() > 0 && params.get(0).contains("androidauth")) {
                // the uri contains the device id
                if (params.size() > 1) {
                    return params.get(1);
                }
            }
        }
        return null;

    }

    // requests code to be sent in email
    public static ResultCode requestDeviceAuthorizationUsingPin(Context context, String mailId,
                                                                String serverUrl, String callbackClassName, String callbackPackageName) {
        try {
            DeviceOperationAuthJson requestPayload = new DeviceOperationAuthJson();
            ValnoRoApiAnonymousClient apiClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient(serverUrl, context);
            // A language code is added only when the default locale starts with one of the listed
            // prefixes; e.g. "de_DE" is sent and "fr_FR" is left out.
            requestPayload.setDeviceOperation(DEVICE_OPERATION_ANDROID_EMAIL_AUTH);
            requestPayload.setEmail(mailId);
            requestPayload.setAuthScheme(AUTH_SCHEME);

            //Set preferred language, if it's supported
            String language = Locale.getDefault().toString();
            if (language.startsWith("en") || language.startsWith("ja") || language.startsWith("it") || language.startsWith("de") || language.startsWith("es")) {
                requestPayload.setLanguageCode(language);
            }

            // Any exception from here or from building the payload is caught below and reported as
            // NETWORK_ERROR, and then no preferences are written.
            NewDeviceJson newDeviceResponse = apiClient.createDevice(requestPayload);
            SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(context.getApplicationContext()).edit();
            edit.putString("valnoro_server_candidate", serverUrl);
            edit.putString("USER_EMAIL_ID_candidate", mailId);
            // The PIN flow keeps the device id under "emailOAuthDevice" in preferences rather than
            // in the token file.
            edit.putString("emailOAuthDevice", newDeviceResponse.getDevice());
            edit.putString("web_app_sync_url_candidate", newDeviceResponse.getWebappSyncUrl());

            edit.putString("callback_class_name", callbackClassName);
            edit.putString("callback_package_name", callbackPackageName);
            edit.commit();

            return ResultCode.SUCCESS;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            WDLog.getLog().debug(EmailAuthHelper.class, "Email auth failed, trying old email authentication");
            return ResultCode.NETWORK_ERROR;
        }
    }

    /**
     * Link flow: POSTs the email as JSON and saves the returned id unmarked, so getPendingDeviceId
     * can later match the link, then stores the same candidates. A non-success result code is
     * passed back with nothing written.
     */
    public static ResultCode requestDeviceAuthorizationUsingLink(Context context, String mailId,
                                                                 String serverUrl, String callbackClassName, String callbackPackageName) {
        String newDeviceId;
        Request<DeviceInfo> request = createSendEmailRequest(mailId);
        Response<DeviceInfo> response = request.execute(context, serverUrl);
        if (response.getResultCode() == ResultCode.SUCCESS) {
            DeviceInfo deviceInfo = response.getResult();
            newDeviceId = deviceInfo.getDevice();
            DeviceIdUtils.saveDeviceId(context, newDeviceId, false);
            SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(context.getApplicationContext()).edit();
            edit.putString("valnoro_server_candidate", serverUrl);
            edit.putString("USER_EMAIL_ID_candidate", mailId);
            edit.putString("web_app_sync_url_candidate", deviceInfo.getWebappSyncUrl());

            edit.putString("callback_class_name", callbackClassName);
            edit.putString("callback_package_name", callbackPackageName);
            edit.commit();
            return response.getResultCode();
        } else {
            return response.getResultCode();
        }

    }

    private static Request<DeviceInfo> createSendEmailRequest( String mailId) {
        Request<DeviceInfo> request = new Request<>(DeviceInfo.class);

        // JSONObject.quote escapes the address; a null mailId becomes the text "null" through
        // String.valueOf.
        String payload = "{\"email\":" + JSONObject.quote(String.valueOf(mailId)) + "}";
        request.setEntityBody(payload);
        request.setResourcePath("/api/3.0/devices/create");
        request.setRequestType(Request.RequestType.POST);
        return request;
    }

    /**
     * Returns the stored id only while it lacks the authenticated mark and is non-empty; otherwise
     * returns null.
     */
    private static String getPendingDeviceId(Context context) {
        if (!DeviceIdUtils.isDeviceAuthenticated(context)) {  //saved device is not authenticated
            byte[] deviceId = DeviceIdUtils.getDeviceId(context);
            if (deviceId != null && deviceId.length > 0) {
                return new String(deviceId);
            }
        }
        return null;
    }

    /**
     * Returns the MD5 digest as hex of a positive number, so leading zero digits are not padded. A
     * null input throws inside the try and yields null.
     */
    private static String generateMD5Hash(String pending) {
        String md5String = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(pending.getBytes(), 0, pending.length());
            BigInteger hash = new BigInteger(1, digester.digest());
            md5String = hash.toString(16);
        } catch (Exception ne) {
            WDLog.getLog().debug(EmailAuthHelper.class, "Could not perform MD5 on device");
        }
        return md5String;
    }

    /**
     * These instance methods delegate to DeviceIdUtils and to the static account creation above.
     */
    public String getDeviceId(Context context){
        byte[] deviceId = DeviceIdUtils.getDeviceId(context);
        return deviceId != null ? new String(deviceId) : null;
    }

    public boolean isDeviceAuthenticated(Context context) {
        return DeviceIdUtils.isDeviceAuthenticated(context);
    }

    public Account createAccountForExistingUser(Context context, String deviceId){
        return createAccountForEmail(context, deviceId);
    }

    /**
     * Returns the session id. INVALID_OAUTH_GRANT and ACCOUNT_ERROR become
     * ValnoRoAccountException; any other failure becomes NetworkErrorException.
     */
    public static String generateSession(Context context, String userName, String deviceId, String serverUrl) throws NetworkErrorException, ValnoRoAccountException {
        Request<String> request = createSessionRequest(deviceId);
        Response<String> response = request.execute(context, serverUrl);
        // sid is assigned only in the success branch, so a null response or any unlisted result
        // code reaches the last branch and always throws.
        String sid = null;
        if (response != null && response.getResultCode() == ResultCode.SUCCESS) {
            String raw = response.getResult();
            // Finds the ssid by text search: for a body containing "ssid" : "s1", the text between
            // the quote after the key and the next quote, s1, is returned.
            int ssid_index = raw.indexOf("\"ssid\" : \"");
            int sid_start_index = ssid_index + "\"ssid\" : \"".length();
            int sid_end_index = raw.indexOf("\"", sid_start_index);
            sid = raw.substring(sid_start_index, sid_end_index);
        } else if (response != null && response.getResultCode() == ResultCode.INVALID_OAUTH_GRANT) {
            throw new ValnoRoAccountException(response.getErrorMessage() != null ? response.getErrorMessage().getDetailMessage() : null, true, ResultCode.INVALID_OAUTH_GRANT);
        } else if (response != null && response.getResultCode() == ResultCode.ACCOUNT_ERROR) {
            if (response.getErrorMessage() != null && !TextUtils.isEmpty(response.getErrorMessage().getDetailMessage())) {
                throw new ValnoRoAccountException(response.getErrorMessage().getDetailMessage(), true, ResultCode.ACCOUNT_ERROR);
            } else {
                throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
            }
        } else if (TextUtils.isEmpty(sid)) {
            //Default fallback
            throw new NetworkErrorException();
        }
        return sid;
    }

    private static Request<String> createSessionRequest(String deviceId) {
        Request<String> request = new Request<>(String.class);
        request.setResourcePath("/api/3.0/sessions/create");
        request.setRequestType(Request.RequestType.POST);
        // The device id is sent as a quoted JSON string, and a null id is sent as "null".
        String payload = "{ \"device\" : " + JSONObject.quote(String.valueOf(deviceId)) + " }";
        request.setEntityBody(payload);
        return request;
    }
}
