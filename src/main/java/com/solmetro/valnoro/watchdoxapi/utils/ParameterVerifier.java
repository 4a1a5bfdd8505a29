/*
 * Checks method arguments and throws IllegalArgumentException with the given message when a
 * condition fails. Each public check reduces to the single private verify.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.text.TextUtils;

public class ParameterVerifier {

    private static final String DEFAULT_MESSAGE = "Received an invalid parameter";

    public static void verifyNotNull(Object object, String message) {
        verify((object != null), message);
    }

    public static void verifyNonEmptyString(String str, String message) {
        verify((!TextUtils.isEmpty(str)), message);
    }

    public static void verifyBooleanTrue(boolean aBoolean, String message) {
        verify(aBoolean, message);
    }

    private static void verify(boolean trueCondition, String message) {
        // A message made only of digits, such as "42", is replaced by DEFAULT_MESSAGE before the
        // condition is tested.
        if(TextUtils.isDigitsOnly(message)) {
            message = DEFAULT_MESSAGE;
        }

        if(!trueCondition) {
            throw new IllegalArgumentException(message);
        }
    }

}
