/*
 * Declares a single constant, NAME, with no methods.
 */
package com.valnoro.api.sdk.enums;

public enum DistributionlistsOrder {
	NAME
}
