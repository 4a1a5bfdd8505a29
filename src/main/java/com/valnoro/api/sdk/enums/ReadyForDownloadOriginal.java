/*
 * Three readiness states for the original download: ready, not ready, error.
 */
package com.valnoro.api.sdk.enums;

public enum ReadyForDownloadOriginal
{
    READY, NOT_READY, ERROR
}
