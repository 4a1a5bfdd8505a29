package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AddTransientFolderPermissionRequestJson extends BaseJson {

    private String roomGuid;
    private String path;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
