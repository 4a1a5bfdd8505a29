/*
 * Declares five plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DocumentReportOrder {
	FILE_NAME,
	ORIGINAL_UPLOADER,
	LAST_UPDATED,
	LAST_VIEWED,
	SIZE
}
