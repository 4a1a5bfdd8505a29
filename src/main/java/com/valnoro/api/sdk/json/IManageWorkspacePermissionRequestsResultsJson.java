/*
 * Carries one workspace's pending permission requests together with the room and folder they
 * belong to, on top of BaseJson. The nested request list is created empty at construction. Every
 * other field stays null until its setter is called, and nothing here checks or derives any value.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IManageWorkspacePermissionRequestsResultsJson extends BaseJson {

    private String roomUuid;
    private String roomName;
    private Date roomCreationDate;
    private String folderName;
    private String folderPath;
    private String path;
    private List<IManageWorkspacePendingPermissionRequestJson> permissionRequests;

    /**
     * Starting with an empty list lets callers add requests through the getter at once, but
     * setPermissionRequests can still replace it with null.
     */
    public IManageWorkspacePermissionRequestsResultsJson() {
        permissionRequests = new ArrayList<>();
    }

    public Date getRoomCreationDate() {
        return roomCreationDate;
    }

    public void setRoomCreationDate(Date roomCreationDate) {
        this.roomCreationDate = roomCreationDate;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<IManageWorkspacePendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<IManageWorkspacePendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }

    public String getRoomUuid() {
        return roomUuid;
    }

    public void setRoomUuid(String roomUuid) {
        this.roomUuid = roomUuid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
