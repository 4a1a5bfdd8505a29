/*
 * Two organization role constants, subscriber and admin, in declared order.
 */
package com.valnoro.api.sdk.enums;

public enum OrganizationRole {
    SUBSCRIBER, ADMIN
}
