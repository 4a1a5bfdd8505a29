/*
 * Request body for creating a document. It gives the workspace, file and document names, the
 * target folder by GUID, Integer id or folder string, a room GUID, mail subject and message,
 * recipients and a modified date. All members are independent fields with paired accessors and no
 * checks between them. Two defaults matter: deviceType starts null and
 * suggestNewNameWhenAlreadyExists starts true.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class CreateNewDocumentJson extends BaseJson {

    private String workspaceGuid;
    /**
     * fileName and documentName are separate fields; nothing here derives one from the other.
     */
    private String fileName;
    private String documentName;
    private String folderGuid;
    /**
     * Unlike the folder and comment requests, which default to ANDROID_APP, this starts null until
     * setDeviceType is called.
     */
    private DeviceType deviceType=null;
    private String roomGuid;
    /**
     * Starts as Boolean.TRUE; only an explicit setter call, including one with null, changes it.
     */
    private Boolean suggestNewNameWhenAlreadyExists = Boolean.TRUE;
    private Integer folderId;
    private String folder;
    private String mailMessage;
    private String mailSubject;
    /**
     * Holds a nested recipients object that stays null until set.
     */
    private RoomRecipientsJson recipients;
    /**
     * The getter hands back the stored mutable Date itself, so edits to it change this request.
     */
    private Date modifiedDate;


    public CreateNewDocumentJson(){}

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public Boolean getSuggestNewNameWhenAlreadyExists() {
        return suggestNewNameWhenAlreadyExists;
    }

    public void setSuggestNewNameWhenAlreadyExists(Boolean suggestNewNameWhenAlreadyExists) {
        this.suggestNewNameWhenAlreadyExists = suggestNewNameWhenAlreadyExists;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public RoomRecipientsJson getRecipients() {
        return recipients;
    }

    public void setRecipients(RoomRecipientsJson recipients) {
        this.recipients = recipients;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getMailMessage() {
        return mailMessage;
    }

    public void setMailMessage(String mailMessage) {
        this.mailMessage = mailMessage;
    }

}
