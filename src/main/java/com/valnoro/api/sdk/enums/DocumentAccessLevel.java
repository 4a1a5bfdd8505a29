/*
 * Declares four plain constants; NONE has the last ordinal.
 */
package com.valnoro.api.sdk.enums;

public enum DocumentAccessLevel {
    FULL,
    VIEWER,
    TRACKING,
    NONE
}
