/*
 * Declares three plain constants; DEFAULT has ordinal zero.
 */
package com.valnoro.api.sdk.enums;

public enum ExpirationOptions {
	DEFAULT,
	SPECIFIC,
	NEVER
}
