/*
 * Five PDF conversion states, from not supported through completed to error.
 */
package com.valnoro.api.sdk.enums;

public enum PdfConversionStatus
{
    NOT_SUPPORTED, NOT_INITIATED, INITIATED, COMPLETED, ERROR
}
