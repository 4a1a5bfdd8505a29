/*
 * Holds the last resolved folder permission request: requester, workspace UUID, room and folder
 * names, two string ids, request type, admin, path, user message, outcome and dates. Each field is
 * nullable storage set one by one through its setter. The class neither validates nor derives
 * anything, so callers must fill and read each field themselves.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastResolvedIManageFolderPermissionRequestResultJson extends BaseJson {
    private String requesterEmail;
    private String workspaceUuid;
    private String roomName;
    /**
     * imanageId and folderIManageId are two distinct string fields, and setting one never updates
     * the other.
     */
    private String imanageId;
    private String folderName;
    private String folderIManageId;
    private String requestType;
    private String adminAddress;
    /**
     * extensionDate may be null, and nothing here requires it for any request type.
     */
    private Date extensionDate;
    /**
     * The location is kept as a single path string, whereas the transient folder result keeps both
     * folderPath and path.
     */
    private String path;
    private String userMessage;
    /**
     * actionTaken, requestType and userMessage are plain Strings accepted as given, with no check
     * on their content.
     */
    private String actionTaken;
    /**
     * requestDate and actionDate are set separately and never compared, so their order depends on
     * the caller.
     */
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

    public String getFolderIManageId() {
        return folderIManageId;
    }

    public void setFolderIManageId(String folderIManageId) {
        this.folderIManageId = folderIManageId;
    }

    public String getImanageId() {
        return imanageId;
    }

    public void setImanageId(String imanageId) {
        this.imanageId = imanageId;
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
