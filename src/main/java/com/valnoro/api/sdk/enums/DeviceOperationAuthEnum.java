/*
 * Declares five plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DeviceOperationAuthEnum {
	RMS_EMAIL_AUTH,
	MAC,
	INGA_EMAIL_AUTH,
	IOS_EMAIL_AUTH,
	ANDROID_EMAIL_AUTH
}
