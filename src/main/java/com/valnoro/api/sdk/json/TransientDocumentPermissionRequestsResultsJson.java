package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class TransientDocumentPermissionRequestsResultsJson extends BaseJson {

    private String workspaceUuid;
    private String path;
    private String name;
    private String contentType;
    private String folderPath;
    private String roomName;
    private List<TransientDocumentPendingPermissionRequestJson> permissionRequests;

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public List<TransientDocumentPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<TransientDocumentPendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }
}
