package com.solmetro.launcher.models;

/**
 * An error envelope returned by a launcher service instead of the requested data.
 */
public class APIError {
    private final int errorCode;
    private final String description;

    private APIError(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    public static APIError Create(int errorCode, String description) {
        return new APIError(errorCode, description);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
