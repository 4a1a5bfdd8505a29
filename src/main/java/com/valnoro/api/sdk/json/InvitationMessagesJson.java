/*
 * Wraps a set of message UUID strings that starts as an empty HashSet, so duplicates collapse and
 * the getter is non-null until replaced.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class InvitationMessagesJson  extends BaseJson {

	private Set<String> messagesUuids = new HashSet<>();

	public Set<String> getMessagesUuids() {
		return messagesUuids;
	}

	public void setMessagesUuids(Set<String> messagesUuids) {
		this.messagesUuids = messagesUuids;
	}
}
