/*
 * Groups the pending permission requests of one folder with the room it lies in: the room's UUID,
 * name and creation date, the folder's path and name, and a separate path value. The request list
 * starts as an empty ArrayList, so a result with no requests gives an empty list, not null, unless
 * a caller sets null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransientFolderPermissionRequestsResultsJson extends BaseJson {

    private String path;
    private String roomUuid;
    private String roomName;
    private Date roomCreationDate;
    private String folderPath;
    private String folderName;
    /**
     * The getter returns the stored list itself, so adding to it changes this object; the setter
     * keeps the caller's list reference rather than a copy.
     */
    private List<TransientFolderPendingPermissionRequestJson> permissionRequests = new ArrayList<>();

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

    public List<TransientFolderPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<TransientFolderPendingPermissionRequestJson> permissionRequests) {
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
