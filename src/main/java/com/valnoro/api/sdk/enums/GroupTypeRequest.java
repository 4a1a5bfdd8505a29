/*
 * ALL comes first, so the ordinals are ALL 0, VALNORO 1, SHAREPOINT 2 and ACTIVE_DIRECTORY 3.
 */
package com.valnoro.api.sdk.enums;

public enum GroupTypeRequest {

	//all
	ALL,
	//0
	VALNORO,
	
	//2
	SHAREPOINT,
	
	//1
	ACTIVE_DIRECTORY;
}
