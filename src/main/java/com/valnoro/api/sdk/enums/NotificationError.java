/*
 * Result codes where SUCCESS has ordinal 0 and the three failure cases follow it.
 */
package com.valnoro.api.sdk.enums;

public enum NotificationError {
    //0
    SUCCESS,

    //1
    NOTIFICATION_REQUEST_ALREADY_COMPLETED,

    //2
    PERMISSION_APPROVE_FAIL,

    //3
    PERMISSION_DENIAL_FAIL
}
