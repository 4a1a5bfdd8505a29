/*
 * Two sort keys for shared items: shared date and name.
 */
package com.valnoro.api.sdk.enums;

public enum SharedWithMeOrder
{
    SHARED_DATE, NAME
}
