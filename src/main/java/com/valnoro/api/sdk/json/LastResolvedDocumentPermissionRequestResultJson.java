/*
 * Holds the result of the last resolved document permission request: who asked, the request type,
 * the document, room and folder, the admin, the outcome and the dates involved. Fields are plain
 * nullable storage with no checks, so a consumer must handle any of them being absent.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastResolvedDocumentPermissionRequestResultJson extends BaseJson {

	private String requesterEmail;
	private String requestType;
	/**
	 * The document is named by a string UUID, while the room and folder below use boxed Integer
	 * ids.
	 */
	private String docUUID;
	private String adminAddress;
	/**
	 * extensionDate, requestDate and actionDate are stored separately, and no ordering between
	 * them is enforced here.
	 */
	private Date extensionDate;
	private String documentName;
	private String roomName;
	/**
	 * Integer rather than int, so a missing folder or room id stays null instead of becoming zero.
	 */
	private Integer folderId;
    private Integer roomId;
    private String folderPath;
    /**
     * userMessage is stored as given, with no length or content check.
     */
    private String userMessage;
	/**
	 * actionTaken is a plain String, so no fixed set of values is checked here.
	 */
	private String actionTaken;
	private Date requestDate;
	private Date actionDate;
    
	public String getRequesterEmail() {
		return requesterEmail;
	}
	
	public void setRequesterEmail(String requesterEmail) {
		this.requesterEmail = requesterEmail;
	}
	
	public String getRequestType() {
		return requestType;
	}
	
	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
	public String getDocUUID() {
		return docUUID;
	}
	
	public void setDocUUID(String docUUID) {
		this.docUUID = docUUID;
	}
	
	public String getAdminAddress() {
		return adminAddress;
	}
	
	public void setAdminAddress(String adminAddress) {
		this.adminAddress = adminAddress;
	}
	
	public Date getExtensionDate() {
		return extensionDate;
	}
	
	public void setExtensionDate(Date extensionDate) {
		this.extensionDate = extensionDate;
	}
	
	public String getDocumentName() {
		return documentName;
	}
	
	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}
	
	public String getRoomName() {
		return roomName;
	}
	
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	
	public Integer getFolderId() {
		return folderId;
	}
	
	public void setFolderId(Integer folderId) {
		this.folderId = folderId;
	}

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

	public String getActionTaken() {
		return actionTaken;
	}
	
	public void setActionTaken(String actionTaken) {
		this.actionTaken = actionTaken;
	}

	public Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(Date requestDate) {
		this.requestDate = requestDate;
	}

	public Date getActionDate() {
		return actionDate;
	}

	public void setActionDate(Date actionDate) {
		this.actionDate = actionDate;
	}
	
}
