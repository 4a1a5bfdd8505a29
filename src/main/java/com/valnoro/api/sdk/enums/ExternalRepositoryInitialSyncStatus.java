package com.valnoro.api.sdk.enums;

/**
 * State of the synchronization process between the external repository and
 * ValnoRo.
 * 
 * 
 */
public enum ExternalRepositoryInitialSyncStatus {

	/**
	 * The constants are declared in stage order, from UNKNOWN at 0 to FAILURE at 6. Add new stages
	 * at the end so existing ordinals keep their meaning.
	 */
	UNKNOWN, FETCHING_FOLDERS, CREATING_FOLDERS, FETCHING_FILES, CREATING_FILES, SUCCESS, FAILURE

}
