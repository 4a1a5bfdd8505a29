package com.valnoro.api.sdk.enums;

/**
 * Three success levels: full, partial or none.
 */
public enum SuccessLevel {
    FULL, PARTIAL, NONE
}
