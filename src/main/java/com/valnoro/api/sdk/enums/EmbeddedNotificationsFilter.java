/*
 * Declares seven plain constants; ALL has ordinal zero.
 */
package com.valnoro.api.sdk.enums;

public enum EmbeddedNotificationsFilter {
	ALL,
	READ,
	UNREAD,
	COMMENTS,
	SHARED_WITH_ME,
	PERMISSION_REQUESTS,
	MESSAGE
}
