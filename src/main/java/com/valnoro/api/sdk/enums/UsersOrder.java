/*
 * Four user sort keys: name, email, created and last updated.
 */
package com.valnoro.api.sdk.enums;

public enum UsersOrder
{
    USER_NAME, USER_EMAIL, CREATED, LAST_UPDATED
}
