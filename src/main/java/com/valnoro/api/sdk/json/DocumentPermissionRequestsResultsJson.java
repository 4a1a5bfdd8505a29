package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class DocumentPermissionRequestsResultsJson extends BaseJson {

    private String guid;
    private String name;
    private String contentType;
    private Integer folderId;
    private String folderPath;
    private Integer roomId;
    private String roomName;
    private Date lastModifiedDate;
    private Long size;
    private String uploadedBy;
    private List<DocumentPendingPermissionRequestJson> permissionRequests;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getUploadedBy() {
        return uploadedBy;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }

    public List<DocumentPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<DocumentPendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }
}
