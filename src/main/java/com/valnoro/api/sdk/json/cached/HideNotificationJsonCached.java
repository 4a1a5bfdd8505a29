/*
 * Backs a notification-hiding request whose uuid set, filter and all-notifications flag come from
 * getFromMapAndUpdateAttribute, cast to their types.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.HideNotificationJson;

import java.util.Set;

public class HideNotificationJsonCached extends HideNotificationJson  {

	@Override
	@SuppressWarnings("unchecked")
	public Set<String> getNotificationUuids() {
		return (Set<String>) getFromMapAndUpdateAttribute();
	}

	@Override
	public String getFilter() {
		return (String) getFromMapAndUpdateAttribute();
	}

	@Override
	public Boolean getAllNotifications() {
		return (Boolean) getFromMapAndUpdateAttribute();
	}

}
