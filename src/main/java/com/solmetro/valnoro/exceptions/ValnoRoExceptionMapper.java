/*
 * Turns a Response's ResultCode into a thrown exception. Network failures become
 * ValnoroNetworkException, and server, permission, not-found, token and external repository codes
 * become ValnoroServerException carrying the response's ErrorMessage. OAuth grant, account and
 * session-expiry codes become ValnoRoAccountException, and the invalid-grant branch also switches
 * the app to offline work before throwing. The boolean matters only when nothing is thrown: false
 * means SUCCESS, true means a null response or any code no branch lists.
 */
package com.solmetro.valnoro.exceptions;

import android.content.Context;
import android.text.TextUtils;

import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.Response;

public class ValnoRoExceptionMapper {

    /**
     * Checks if the response has a result code that maps to an Exception and throws it.
     * Returns false only for a successful response, true otherwise (including a null response).
     *
     * @throws ValnoroNetworkException
     * @throws ValnoroServerException
     * @throws ValnoRoAccountException
     */
    public static <T> boolean checkAndThrowException(Context ctx, Response<T> response) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        if (response == null) {
            return true;
        }

        if (response != null && response.getResultCode() == ResultCode.NETWORK_ERROR) {
            throw new ValnoroNetworkException();
        }
        else if (response.getResultCode() == ResultCode.SERVER_ERROR ||
                response.getResultCode() == ResultCode.UNPERMITTED_USER ||
                response.getResultCode() == ResultCode.CREDS_ERROR ||
                response.getResultCode() == ResultCode.NO_PERMISSION_FOR_RECIPIENT ||
                response.getResultCode() == ResultCode.DOCUMENT_NOT_FOUND ||
                response.getResultCode() == ResultCode.FOLDER_NOT_FOUND ||
                response.getResultCode() == ResultCode.UNKNOWN_DATA_POPULATION_ERROR ||
                IsExternalRepositoryError(response.getResultCode())) {
            throw new ValnoroServerException(response.getErrorMessage(), response.getResultCode());
        } else if (response.getResultCode() == ResultCode.INVALID_TOKEN) {
            throw new ValnoroServerException(response.getErrorMessage(), response.getResultCode());
        } else if (response.getResultCode() == ResultCode.INVALID_OAUTH_GRANT) {

            // Offline mode is set before either throw, so it takes effect whether or not the
            // server sent an error detail.
            NetworkHelper.setWorkOffline(ctx, true);

            if (response.getErrorMessage() == null) {
                throw new ValnoRoAccountException("Invalid account ", false, ResultCode.INVALID_OAUTH_GRANT);
            }
            throw new ValnoRoAccountException(response.getErrorMessage().getDetailMessage(), true, ResultCode.INVALID_OAUTH_GRANT);

        } else if (response.getResultCode() == ResultCode.ACCOUNT_ERROR || ResultCode.SESSION_EXPIRE_ERROR == response.getResultCode()) {
            // Both ACCOUNT_ERROR and SESSION_EXPIRE_ERROR are reported as ACCOUNT_ERROR. The
            // server's detail text is used, with the JSON flag set, only when it is non-empty;
            // otherwise a fixed message is used with the flag cleared.
            if (response.getErrorMessage() != null && !TextUtils.isEmpty(response.getErrorMessage().getDetailMessage())) {
                throw new ValnoRoAccountException(response.getErrorMessage().getDetailMessage(), true, ResultCode.ACCOUNT_ERROR);
            }
            throw new ValnoRoAccountException("Invalid account ", false, ResultCode.ACCOUNT_ERROR);
        }
        else if (response != null && response.getResultCode() == ResultCode.SUCCESS) {
            return false;
        }

        // Reached by codes no branch lists, such as CANCELLED, which are neither thrown nor
        // treated as success.
        return true;
    }

    /**
     * True for the six external repository codes, which the first ValnoroServerException branch
     * treats like other server failures.
     */
    private static boolean IsExternalRepositoryError(ResultCode rc)
    {
    	return rc == ResultCode.EXTERNAL_REPOSITORY_CREADETIALS_NOT_LOADED ||
    		rc == ResultCode.EXTERNAL_REPOSITORY_USER_NOT_FOUND ||
    		rc == ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS ||
    		rc == ResultCode.EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED ||
    		rc == ResultCode.EXTERNAL_REPOSITORY_FILE_IS_CHECKED_OUT ||
    		rc == ResultCode.EXTERNAL_REPOSITORY_NO_MAJOR_FILE_VERSION;
    }
}
