/*
 * Declares two plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DocumentFormat {
	SWF_FORMAT,
	WSD_FORMAT
}
