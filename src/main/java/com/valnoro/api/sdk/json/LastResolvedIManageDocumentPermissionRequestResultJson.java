/*
 * Holds the last resolved document permission request keyed by a workspace UUID and an item id
 * string. LastResolvedDocumentPermissionRequestResultJson uses a document UUID and numeric room
 * and folder ids instead. Besides those keys, it stores the requester, request type, admin, names,
 * folder path, user message, outcome and three dates. All of these are nullable fields with no
 * validation or derived values.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastResolvedIManageDocumentPermissionRequestResultJson extends BaseJson {
    private String requesterEmail;
    private String requestType;
    /**
     * Both keys are strings, so an empty id is not rejected here, and each stays null until its
     * setter runs.
     */
    private String workspaceUuid;
    private String itemId;
    private String adminAddress;
    /**
     * The three dates are independent. Nothing checks that the action date follows the request
     * date or that an extension date is set.
     */
    private Date extensionDate;
    private String documentName;
    private String roomName;
    /**
     * Only a folder path is kept, with no separate folder id field.
     */
    private String folderPath;
    private String userMessage;
    /**
     * actionTaken and requestType are plain Strings, so any text is accepted and stored as given.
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

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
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

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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
