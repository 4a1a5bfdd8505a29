/*
 * Declares four plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DownloadTypes {
    ORIGINAL,
    PROTECTED,
    MAX_ALLOWED,
    ENCRYPTED
}
