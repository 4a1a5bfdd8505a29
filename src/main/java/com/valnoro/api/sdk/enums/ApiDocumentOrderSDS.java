package com.valnoro.api.sdk.enums;

/**
 * Declares ten plain constants with no fields or methods.
 */
public enum ApiDocumentOrderSDS {
	NAME,
	SENDER,
	SENDER_ADDRESS,
	FILE_NAME,
	LAST_UPDATED,
	LAST_VIEWED,
	SIZE,
	TYPE,
	SCORE,
	MODIFIED_DATE
}
