/*
 * Keys by which a document list can be ordered.
 */
package com.solmetro.valnoro.model;

public enum ApiDocumentOrderVDR {
	TAG_NAME,
	FILE_NAME,
	SENDER,
	NAME,
	SCORE,
	SENDER_ADDRESS,
	LAST_VIEWED,
	SIZE,
	LAST_UPDATED,
	TYPE
}
