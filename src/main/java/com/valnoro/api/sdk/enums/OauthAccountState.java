package com.valnoro.api.sdk.enums;

/**
 * LOCKED is 0, NOT_EXIST is 1 and OK is 2. OK is not the 0 value.
 */
public enum OauthAccountState {
    //0 - locked
    LOCKED,
    //1 - doesn't exist in our db
    NOT_EXIST,
    //2 - ok
    OK

}
