/*
 * Declares eight plain constants; ALL has ordinal zero.
 */
package com.valnoro.api.sdk.enums;

public enum ApiDocumentFilter {
	ALL,
	RECENTLY_MODIFIED,
	SHARED_WITH_ME,
	ABOUT_TO_EXPIRE,
	SHARED_BY_ME,
	RECENTLY_VIEWED,
	HIDDEN,
	VALID_ONLY
}
