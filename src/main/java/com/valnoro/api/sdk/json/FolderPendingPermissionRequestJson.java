package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class FolderPendingPermissionRequestJson extends BaseJson {

    private Integer roomId;
    private Integer folderId;
    private String requesterEmail;
    private PermissionRequestType requestType;
    private String userMessage;
    private Date requestDate;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public void setRequesterEmail(String requesterEmail) {
        this.requesterEmail = requesterEmail;
    }

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestType requestType) {
        this.requestType = requestType;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }
}
