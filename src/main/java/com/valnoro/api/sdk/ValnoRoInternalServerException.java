/*
 * Server-side failure exception with the base class's placeholder code and message and the numeric
 * value 502.
 */
package com.valnoro.api.sdk;

public class ValnoRoInternalServerException extends ValnoroSDKException{

    public ValnoRoInternalServerException() {
        super("NOT_INITED", "NOT_INITED", 502);
    }
}
