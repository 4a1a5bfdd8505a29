/*
 * Declares a single constant, ADDRESS, with no methods.
 */
package com.valnoro.api.sdk.enums;

public enum DomainsOrder {
	ADDRESS
}
