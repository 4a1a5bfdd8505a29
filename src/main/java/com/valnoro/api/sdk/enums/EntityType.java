/*
 * Declares seven plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum EntityType {
	GROUP,
	DOMAIN,
	EVERYONE,
	DISTRIBUTION_LIST,
	USER,
	ACTIVE_DIRECTORY_GROUP,
	GROUP_MANAGER
}
