package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class FolderPendingPermissionRequestsJson extends BaseJson {

    private Integer roomId;
    private String roomName;
    private Integer folderId;
    private String folderName;
    private String folderPath;
    private List<FolderPendingPermissionRequestJson> permissionRequests;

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

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public List<FolderPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<FolderPendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }
}
