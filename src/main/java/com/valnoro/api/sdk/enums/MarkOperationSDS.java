/*
 * Three mark operations; READ has ordinal 1 here but 0 in MarkOperationVDR.
 */
package com.valnoro.api.sdk.enums;

public enum MarkOperationSDS {
	//0
	HIDE,
	
	//1
	READ,
	
	//2
	STARRED;
}
