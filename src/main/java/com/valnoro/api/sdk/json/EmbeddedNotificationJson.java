package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class EmbeddedNotificationJson extends BaseJson {

    private String notificationUuid;
    private String documentUuid;
    private String documentName;
    private String actionTitle;
    private String actionType;
    private String link;
    private String senderAddress;
    private String senderName;
    private Date actionDate;
    private Date readDate;
    private String subject;
    private String message;
    private String workspaceUuid;
    private String workspaceName;
    private String folderUuid;
    private String folderName;
    private String path;
    private List<EmbeddedNotificationsCommentInfoJson> commentsInfo;
    private String notificationObject;
    private String permissionRequestType;
    private String senderOriginalAction;
    private BaseJson itemJson;

    public String getNotificationUuid() {
        return notificationUuid;
    }

    public void setNotificationUuid(String notificationUuid) {
        this.notificationUuid = notificationUuid;
    }

    public String getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    public Date getReadDate() {
        return readDate;
    }

    public void setReadDate(Date readDate) {
        this.readDate = readDate;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public void setWorkspaceName(String workspaceName) {
        this.workspaceName = workspaceName;
    }

    public String getFolderUuid() {
        return folderUuid;
    }

    public void setFolderUuid(String folderUuid) {
        this.folderUuid = folderUuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<EmbeddedNotificationsCommentInfoJson> getCommentsInfo() {
        return commentsInfo;
    }

    public void setCommentsInfo(List<EmbeddedNotificationsCommentInfoJson> commentsInfo) {
        this.commentsInfo = commentsInfo;
    }

    public String getNotificationObject() {
        return notificationObject;
    }

    public void setNotificationObject(String notificationObject) {
        this.notificationObject = notificationObject;
    }

    public String getPermissionRequestType() {
        return permissionRequestType;
    }

    public void setPermissionRequestType(String permissionRequestType) {
        this.permissionRequestType = permissionRequestType;
    }

    public String getSenderOriginalAction() {
        return senderOriginalAction;
    }

    public void setSenderOriginalAction(String senderOriginalAction) {
        this.senderOriginalAction = senderOriginalAction;
    }

    public BaseJson getItemJson() {
        return itemJson;
    }

    public void setItemJson(BaseJson itemJson) {
        this.itemJson = itemJson;
    }
}
