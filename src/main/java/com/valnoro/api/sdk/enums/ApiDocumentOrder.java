/*
 * Declares three plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum ApiDocumentOrder {
	RELEVANCE,
	NAME,
	DATE
}
