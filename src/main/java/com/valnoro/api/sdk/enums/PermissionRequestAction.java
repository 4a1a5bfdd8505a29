/*
 * Five outcome constants for a permission request, with NONE listed first.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionRequestAction {
    NONE,DENIED,APPROVED,OVERRIDEN,INVALID
}
