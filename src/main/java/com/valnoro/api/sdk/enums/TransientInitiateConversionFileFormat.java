/*
 * A single conversion format constant, CONVERTED_PDF, for transient conversion.
 */
package com.valnoro.api.sdk.enums;

public enum TransientInitiateConversionFileFormat {
    CONVERTED_PDF
}
