/*
 * There is no HIDE constant, unlike MarkOperationSDS, so READ takes ordinal 0.
 */
package com.valnoro.api.sdk.enums;

public enum MarkOperationVDR {
	//0
	READ,
	
	//1
	STARRED;
}
