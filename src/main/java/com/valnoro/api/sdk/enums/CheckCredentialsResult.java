/*
 * Declares three plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum CheckCredentialsResult {
	CREDENTIALS_OK,
	CREDENTIALS_FAILED,
	USER_GOT_LOCKED
}
