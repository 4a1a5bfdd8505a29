/*
 * Carries a room reference, given either as the numeric roomId or as the string roomUuid, together
 * with pagination and a document order, as plain getter and setter pairs.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

public class RoomReadConfirmationUnreadJson extends BaseJson {
	private PaginationJson paginationInfo;
	private Integer roomId;
	private String roomUuid;
	/**
	 * Defaults to LAST_UPDATED. Calling setDocumentOrder(null) stores null and does not restore
	 * this default.
	 */
	private ApiDocumentOrderVDR documentOrder = ApiDocumentOrderVDR.LAST_UPDATED;

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}

	public Integer getRoomId() {
		return roomId;
	}

	public void setRoomUuid(String roomUuid) {
		this.roomUuid = roomUuid;
	}

	public String getRoomUuid() {
		return roomUuid;
	}

	public PaginationJson getPaginationInfo() {
		return paginationInfo;
	}

	public void setPaginationInfo(PaginationJson paginationInfo) {
		this.paginationInfo = paginationInfo;
	}

	public void setDocumentOrder(ApiDocumentOrderVDR documentOrder) {
		this.documentOrder = documentOrder;
	}

	public ApiDocumentOrderVDR getDocumentOrder() {
		return documentOrder;
	}
}
