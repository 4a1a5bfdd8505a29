/*
 * Request body for listing a folder's default permissions, naming the room by guid or numeric id
 * and the folder by path or id.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListFolderDefaultPermissionsJson extends BaseJson {

    /**
     * Both room fields start null; nothing here checks that one of them is set.
     */
    private String roomGuid;
    private Integer roomId;

    private PathOrFolderIdJson folderPathOrId;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public PathOrFolderIdJson getFolderPathOrId() {
        return folderPathOrId;
    }

    public void setFolderPathOrId(PathOrFolderIdJson folderPathOrId) {
        this.folderPathOrId = folderPathOrId;
    }
}
