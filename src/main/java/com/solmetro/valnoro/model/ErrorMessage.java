/*
 * Holds a list of ErrorDetail entries and flattens them into one display string, with or without
 * each entry's code. createErrorMessage builds a message holding a single entry.
 */
package com.solmetro.valnoro.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ErrorMessage extends BaseModel implements Serializable {

    private static final long serialVersionUID = -6715280289962465186L;

    private List<ErrorDetail> messages;

    public List<ErrorDetail> getMessages() {
        return messages;
    }

    /**
     * Joins the entry texts with "\n", so texts "A" and "B" give "A\nB". A null or empty list, or
     * an all-empty result, returns "" rather than null.
     */
    public String getDetailMessage() {
        String retval = null;
        if (messages != null) {
            for (ErrorDetail errorDetail : messages) {
                if (retval == null) {
                    retval = errorDetail.getText();
                } else {
                    retval += "\n" + errorDetail.getText();
                }
            }
        }
        if (TextUtils.isEmpty(retval)) {
            retval = "";
        }
        return retval;
    }

    /**
     * Puts each entry's code before its text. Codes 1 and 2 with texts A and B give "(Error code:
     * 1)\nA\n(Error code: 2)\n\nB". Like getDetailMessage, it returns "" instead of null.
     */
    public String getDetailMessageWithErrorCode() {
        String retval = null;
        if (messages != null) {
            for (ErrorDetail errorDetail : messages) {
                if (retval == null) {
                    retval = "(Error code: " + errorDetail.getCode() + ")\n" + errorDetail.getText();
                } else {
                    retval += "\n(Error code: " + errorDetail.getCode() + ")\n" + "\n" + errorDetail.getText();
                }
            }
        }
        if (TextUtils.isEmpty(retval)) {
            retval = "";
        }

        return retval;
    }

    /**
     * Builds a new ArrayList holding one ErrorDetail created from the given text and code, so
     * getMessages returns a one-element list.
     */
    public static ErrorMessage createErrorMessage(String text, int code) {
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.messages = new ArrayList<>();
        ErrorDetail errorDetail = ErrorDetail.createErrorDetail(text, code);
        errorMessage.messages.add(errorDetail);
        return errorMessage;
    };

}
