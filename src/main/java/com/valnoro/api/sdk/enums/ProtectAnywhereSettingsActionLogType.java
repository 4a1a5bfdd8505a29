/*
 * Two log action constants for enabling or disabling protect anywhere.
 */
package com.valnoro.api.sdk.enums;

public enum ProtectAnywhereSettingsActionLogType {
    ENABLE_PROTECT_ANYWHERE, DISABLE_PROTECT_ANYWHERE
}
