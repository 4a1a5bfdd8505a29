/*
 * Request body for asking for permission on a folder in a room. The room is given by GUID or id,
 * the folder by a path-or-id object, and the request also carries a request type from an
 * external-interface enum plus a subject and message. All fields start null and are stored as
 * given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.connectors.common.BaseJson;

public class AddFolderPermissionRequestJson extends BaseJson {
	
	private String roomGuid;
	private Integer roomId;
	private String subject;
	private String message;
	/**
	 * Typed as the external-interface enum, not the PermissionRequestType used by the transient
	 * document request.
	 */
	private PermissionRequestTypeExternalInterface requestType;
	private PathOrFolderIdJson folderPathOrId;
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getRoomGuid() {
		return roomGuid;
	}
	public void setRoomGuid(String roomGuid) {
		this.roomGuid = roomGuid;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Integer getRoomId() {
		return roomId;
	}
	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}
	public PermissionRequestTypeExternalInterface getRequestType() {
		return requestType;
	}
	public void setRequestType(
			PermissionRequestTypeExternalInterface requestType) {
		this.requestType = requestType;
	}
	public PathOrFolderIdJson getFolderPathOrId() {
		return folderPathOrId;
	}
	public void setFolderPathOrId(PathOrFolderIdJson folderPathOrId) {
		this.folderPathOrId = folderPathOrId;
	}
}
