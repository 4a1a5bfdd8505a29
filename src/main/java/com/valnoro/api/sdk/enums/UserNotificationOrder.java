/*
 * Three notification sort keys: sender address, time sent and time read.
 */
package com.valnoro.api.sdk.enums;

public enum UserNotificationOrder {
    SENDER_ADDRESS, TIME_SENT, TIME_READ
}
