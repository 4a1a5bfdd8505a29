/*
 * Six file formats whose ordinals follow declaration order, from SOURCE 0 to PDF_PRILI 5.
 */
package com.valnoro.api.sdk.enums;

public enum FileFormat {

	SOURCE, PDF, EXTRACTED_TEXT, CONVERSION_LOGS, PDF_XREF_TABLE, PDF_PRILI;

}
