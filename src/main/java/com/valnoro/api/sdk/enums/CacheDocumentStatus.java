/*
 * Declares four plain constants; NOT_EXIST has ordinal zero.
 */
package com.valnoro.api.sdk.enums;

public enum CacheDocumentStatus {
	NOT_EXIST,
	UPLOADING,
	EXISTS,
	ERROR
}
