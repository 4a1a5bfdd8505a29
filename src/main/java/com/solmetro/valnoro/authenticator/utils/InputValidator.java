package com.solmetro.valnoro.authenticator.utils;

import android.util.Patterns;

/**
 * Checks of what the user types on the sign-in screens.
 */
public class InputValidator {

    private InputValidator() {
    }

    /**
     * True when the text is one whole e-mail address (name@domain.tld).
     */
    public static boolean isEmailAddressValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
