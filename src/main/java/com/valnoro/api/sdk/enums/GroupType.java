package com.valnoro.api.sdk.enums;

/**
 * VALNORO is 0, ACTIVE_DIRECTORY is 1 and SHAREPOINT is 2. These codes are positional, so keep
 * this order.
 */
public enum GroupType {

	//0
	VALNORO,
	
	//1
	ACTIVE_DIRECTORY,
	
	//2
	SHAREPOINT;
}
