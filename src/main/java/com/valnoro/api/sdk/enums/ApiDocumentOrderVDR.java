/*
 * Ten plain constants; ValnoroSdkCmis.getOrderVdr maps VdrDocumentOrder values onto them.
 */
package com.valnoro.api.sdk.enums;

public enum ApiDocumentOrderVDR {
	NAME,
	SENDER,
	SENDER_ADDRESS,
	FILE_NAME,
	LAST_UPDATED,
	LAST_VIEWED,
	SIZE,
	TYPE,
	SCORE,
	TAG_NAME
}
