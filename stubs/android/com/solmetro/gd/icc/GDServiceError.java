// Stand-in of the container SDK (closed, not served): an error answer to a service request.
package com.solmetro.gd.icc;

public class GDServiceError {
    private final int errorCode;
    private final String message;

    public GDServiceError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
