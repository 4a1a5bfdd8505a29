/*
 * Declares two plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DownloadType {
    DOWNLOAD_CONTROLLED,
    DOWNLOAD_ORIGINAL
}
