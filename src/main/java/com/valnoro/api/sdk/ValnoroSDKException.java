package com.valnoro.api.sdk;

/**
 * Error reported by the server (or raised by the SDK) with its type, text and numeric code.
 */
public class ValnoroSDKException extends Exception {

    private static final long serialVersionUID = 1L;

    private String errorType;
    private String errorText;
    private int errorCode;

    public ValnoroSDKException(String errorType, String errorText, int errorCode) {
        super(errorText);
        this.errorType = errorType;
        this.errorText = errorText;
        this.errorCode = errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
