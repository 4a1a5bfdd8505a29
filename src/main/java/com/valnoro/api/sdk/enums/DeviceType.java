/*
 * Declares nineteen plain constants with no fields; ordinals follow declaration order,
 * WINDOWS_PLUGIN first.
 */
package com.valnoro.api.sdk.enums;

public enum DeviceType {
	WINDOWS_PLUGIN,
	UPLOADER,
	IOS_APP,
	BLACKBERRY_APP,
	ANDROID_APP,
	BROWSER,
	SYNC,
	SHAREPOINT,
	SRE,
	MAC,
	CIFS,
	GOOGLE_DRIVE,
	SALESFORCE_PLUGIN,
	EMAIL_PROTECTOR,
	CMIS,
	ONE_DRIVE, 
	OFFICE_ONLINE,
	SDK, 
	CHROME_EXTENSION
}
