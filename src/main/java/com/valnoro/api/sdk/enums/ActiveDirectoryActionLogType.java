/*
 * Declares five plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum ActiveDirectoryActionLogType {
	ADD_ACTIVE_DIRECTORY,
	UPDATE_ACTIVE_DIRECTORY,
	DELETE_ACTIVE_DIRECTORY,
	ENABLE_ACTIVE_DIRECTORY,
	DISABLE_ACTIVE_DIRECTORY
}
