/*
 * Request body naming a room by guid string, numeric id, or both, when asking for its subdomain;
 * each stays null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetSubdomainForRoomRequestJson extends BaseJson {
	private String roomGuid;
	private Integer roomId;

	public String getRoomGuid() {
		return roomGuid;
	}

	public void setRoomGuid(String roomGuid) {
		this.roomGuid = roomGuid;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}
}
