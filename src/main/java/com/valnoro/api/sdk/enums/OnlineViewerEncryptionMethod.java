/*
 * Chooses between the CTR and CBC block cipher modes for the online viewer.
 */
package com.valnoro.api.sdk.enums;

public enum OnlineViewerEncryptionMethod {

	//0
	CTR,
	
	//1
	CBC;

}
