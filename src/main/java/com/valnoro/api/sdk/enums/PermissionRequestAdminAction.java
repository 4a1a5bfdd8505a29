/*
 * The two decisions an admin can give on a permission request.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionRequestAdminAction {
    APPROVE,DENY
}
