/*
 * Declares four plain constants; ordinals run from UNDEFINED to SECURE_TRANSFER.
 */
package com.valnoro.api.sdk.enums;

public enum AccessLevel {
    UNDEFINED,
    OPEN,
    FULL_CONTROL,
    SECURE_TRANSFER
}
