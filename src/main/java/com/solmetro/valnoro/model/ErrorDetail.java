/*
 * One error entry with an action, a numeric code, a severity and a text, exposed through getters
 * only.
 */
package com.solmetro.valnoro.model;

public class ErrorDetail extends BaseModel {

    private String action;

    private int code;

    private String severity;

    private String         text;

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getSeverity() {
        return severity;
    }

    public String getText() {
        return text;
    }

    /**
     * Package-private factory used by ErrorMessage.createErrorMessage. It sets only text and code,
     * leaving action and severity null.
     */
    static ErrorDetail createErrorDetail(String text, int code) {
        ErrorDetail errorDetail = new ErrorDetail();
        errorDetail.text = text;
        errorDetail.code = code;
        return errorDetail;
    }
}
