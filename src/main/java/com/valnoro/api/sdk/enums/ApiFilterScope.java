/*
 * Declares two plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum ApiFilterScope {
	SPECIFIC_FOLDER,
	ENTIRE_ROOM
}
