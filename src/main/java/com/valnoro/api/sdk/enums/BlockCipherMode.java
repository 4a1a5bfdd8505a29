/*
 * Declares two constants, ECB and CTR, with no methods.
 */
package com.valnoro.api.sdk.enums;

public enum BlockCipherMode {
	ECB,
	CTR;
}
