/*
 * Three authentication activity kinds: sign in, logout and token renewal.
 */
package com.valnoro.api.sdk.enums;

public enum UserAuthenticationActivityType {
    SIGN_IN, LOGOUT, TOKEN_RENEWAL
}
