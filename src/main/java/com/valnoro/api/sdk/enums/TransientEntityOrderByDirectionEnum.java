/*
 * Two sort directions for transient entities, ascending and descending.
 */
package com.valnoro.api.sdk.enums;

public enum TransientEntityOrderByDirectionEnum {
    ASC, DESC
}
