/*
 * Fifteen repository kinds, from NONE to IMANAGE_CLOUD, whose comment numbers match their
 * ordinals, so inserting or reordering constants shifts every later code.
 */
package com.valnoro.api.sdk.enums;

public enum ExternalRepositoryShowValue {

	// 0,
	NONE,

	// 1
	SHAREPOINT,

	// 2
	CIFS,

	// 3
	GOOGLE_DRIVE,

	// 4
	CMIS,

	// 5
	ONE_DRIVE,

	// 6
	GEMS_CIFS,

	// 7
	GEMS_SHAREPOINT,

	// 8
	GEMS_SHAREPOINT_ONLINE,

	// 9
	GEMS_ONE_DRIVE,

	// 10
	GEMS_CMIS,

	// 11
	GEMS_CMIS_ONLINE,

	// 12
	IMANAGE,

	// 13
	DROPBOX,

	// 14
	IMANAGE_CLOUD;


}
