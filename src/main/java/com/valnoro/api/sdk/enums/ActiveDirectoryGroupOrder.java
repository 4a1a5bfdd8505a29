/*
 * Declares two plain constants, GROUP_NAME first, with no methods.
 */
package com.valnoro.api.sdk.enums;

public enum ActiveDirectoryGroupOrder {
	GROUP_NAME,
	UPDATE_DATE
}
