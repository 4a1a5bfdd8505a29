/*
 * Declares four plain constants; UNKNOWN_USER_TYPE has the last ordinal.
 */
package com.valnoro.api.sdk.enums;

public enum ActiveDirectoryUserType {
	TYPICAL_USER,
	CONTACT,
	COMPUTER,
	UNKNOWN_USER_TYPE
}
