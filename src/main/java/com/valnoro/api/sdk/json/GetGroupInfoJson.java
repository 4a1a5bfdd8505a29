package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetGroupInfoJson extends BaseJson {

    private Integer roomId;
    private String groupName;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
