/*
 * Holds the last resolved transient folder permission request: the requester, workspace UUID, room
 * and folder names, request type, admin, dates, user message and outcome. It has the same shape as
 * LastResolvedIManageFolderPermissionRequestResultJson, minus its two id fields and plus a
 * separate folderPath. All values are nullable and stored exactly as set, with nothing derived.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastResolvedTransientFolderPermissionRequestResultJson extends BaseJson {
    private String requesterEmail;
    /**
     * The workspace is referenced only by its UUID string, and no numeric id is kept.
     */
    private String workspaceUuid;
    private String roomName;
    private String folderName;
    private String requestType;
    private String adminAddress;
    /**
     * extensionDate, requestDate and actionDate stay null unless set, and nothing checks their
     * order.
     */
    private Date extensionDate;
    /**
     * folderPath and path are independent fields. Setting one leaves the other unchanged, so a
     * consumer must know which one was filled.
     */
    private String folderPath;
    private String path;
    private String userMessage;
    /**
     * actionTaken is a plain String with no fixed set of values checked here.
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

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }
}
