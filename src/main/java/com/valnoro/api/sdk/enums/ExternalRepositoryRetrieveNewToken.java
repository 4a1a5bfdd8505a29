package com.valnoro.api.sdk.enums;

/**
 * NO=0, YES=1
 * 
 * Indicates whether to retrieve a new access token when adding a SharePoint
 * repository
 * 
 * 
 */
public enum ExternalRepositoryRetrieveNewToken {

	// 0,
	NO,

	// 1
	YES
}
