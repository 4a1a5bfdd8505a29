package com.valnoro.api.sdk.enums;

/**
 * the repositories cloud status
 * 
 */
public enum ExternalRepositoryCloudStatus {

	/**
	 * Ordinals run from 0 for OK to 4 for DISCONNECTED. Reordering the constants changes every
	 * ordinal after the moved one.
	 */
	OK, SYNCING, AUTHENTICATION_ERROR, INITIAL_SYNC_ERROR, DISCONNECTED

}
