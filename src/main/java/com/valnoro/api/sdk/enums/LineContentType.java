/*
 * Five kinds of line content, with ordinals from TEXT 0 to DATE_AND_TIME 4.
 */
package com.valnoro.api.sdk.enums;

public enum LineContentType {
	
	TEXT, VIEWER_EMAIL, VIEWER_NAME, VIEWER_IP_ADDRESS, DATE_AND_TIME;
}
