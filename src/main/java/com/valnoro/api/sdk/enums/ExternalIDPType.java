/*
 * Two identity provider kinds, BES with ordinal 0 and SYSTEM_ACCOUNT with 1.
 */
package com.valnoro.api.sdk.enums;

public enum ExternalIDPType {
	
	BES, SYSTEM_ACCOUNT;
}
