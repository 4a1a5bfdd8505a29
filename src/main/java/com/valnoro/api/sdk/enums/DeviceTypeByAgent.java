/*
 * Declares eight plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DeviceTypeByAgent {
	IOS,
	BLACKBERRY,
	ANDROID,
	WINDOWS,
	MACINTOSH,
	MAC,
	BROWSER,
	WINDOWS_MOBILE
}
