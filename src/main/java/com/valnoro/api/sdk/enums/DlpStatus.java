/*
 * Declares seven plain constants; NOT_SCANNED has ordinal zero.
 */
package com.valnoro.api.sdk.enums;

public enum DlpStatus {
	NOT_SCANNED,
	SCANNING,
	NOT_REQUIRED,
	ERROR,
	TIMEOUT,
	ACCEPTED,
	REJECTED
}
