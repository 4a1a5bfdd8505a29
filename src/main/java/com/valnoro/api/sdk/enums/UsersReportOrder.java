/*
 * Two sort keys for the users report: user name and email address.
 */
package com.valnoro.api.sdk.enums;

public enum UsersReportOrder {
    USER_NAME, EMAIL_ADDRESS
}
