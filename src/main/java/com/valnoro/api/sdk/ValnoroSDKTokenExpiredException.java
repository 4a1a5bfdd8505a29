package com.valnoro.api.sdk;

/**
 * When the ValnoRo token was expired
 */
public class ValnoroSDKTokenExpiredException extends ValnoroSDKException {

    private static final long serialVersionUID = 1L;

    public ValnoroSDKTokenExpiredException() {
        // Always code 107 with "NOT_INITED" placeholder texts.
        super("NOT_INITED", "NOT_INITED", 107);
    }
}
