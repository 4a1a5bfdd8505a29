/*
 * Declares four plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DocumentStatusForApi {
	COMPLETED,
	IN_PROGRESS,
	READY,
	ERROR
}
