/*
 * Four request kinds, view, time extension, print and comment, with no NONE constant.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionRequestTypeExternalInterface {
    VIEW,TIME_EXTENSION,PRINT, COMMENT
}
