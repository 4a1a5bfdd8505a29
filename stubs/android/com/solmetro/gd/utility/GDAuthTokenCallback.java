// Stand-in of the container SDK (closed, not served): answer to a sign-in token request.
package com.solmetro.gd.utility;

public interface GDAuthTokenCallback {
    void onGDAuthTokenSuccess(String token);

    void onGDAuthTokenFailure(int errorCode, String errorMessage);
}
