/*
 * Request bean naming which notifications to hide: explicit identifiers, an all-notifications flag
 * and a filter string.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EmbeddedNotificationsFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class HideNotificationJson extends BaseJson {

	/**
	 * Stored as a String, not the enum, so setFilter accepts any text; it starts as the text of
	 * the ALL constant.
	 */
	private String filter = EmbeddedNotificationsFilter.ALL.toString();

	/**
	 * A Set, so a repeated identifier is held once; null until set.
	 */
	private Set<String> notificationUuids;

	private Boolean allNotifications;

	public Set<String> getNotificationUuids() {
		return notificationUuids;
	}

	public void setNotificationUuids(Set<String> notificationUuids) {
		this.notificationUuids = notificationUuids;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public Boolean getAllNotifications() {
		return allNotifications;
	}

	public void setAllNotifications(Boolean allNotifications) {
		this.allNotifications = allNotifications;
	}
}
