/*
 * Three sort keys for transient entities: name, modified date and size.
 */
package com.valnoro.api.sdk.enums;

public enum TransientEntityOrderByEnum {
    NAME, MODIFIED_DATE, SIZE
}
