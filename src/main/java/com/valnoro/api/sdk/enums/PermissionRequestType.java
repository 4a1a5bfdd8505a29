/*
 * Five permission request kinds: NONE, view, time extension, print and comment.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionRequestType
{
    NONE, VIEW, TIME_EXTENSION, PRINT, COMMENT
}
