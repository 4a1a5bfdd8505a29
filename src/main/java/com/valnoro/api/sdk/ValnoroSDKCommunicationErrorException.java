/*
 * Exception for a failed exchange, always tagged COMMUNICATION_ERROR with numeric code 1000000.
 * The second constructor takes over its cause's stack trace.
 */
package com.valnoro.api.sdk;

public class ValnoroSDKCommunicationErrorException extends ValnoroSDKException {
    public static final int NEW_API_COMMUNICATION_ERROR = 1000000;

    public ValnoroSDKCommunicationErrorException() {
        super("COMMUNICATION_ERROR",
                "A communication error has occurred",
                NEW_API_COMMUNICATION_ERROR);
    }


    public ValnoroSDKCommunicationErrorException(Exception e) {
        super("COMMUNICATION_ERROR",
                "A communication error has occurred",
                NEW_API_COMMUNICATION_ERROR);
        // Only the frames are copied; e itself is not passed to the base constructor here.
        setStackTrace(e.getStackTrace());

    }
}
