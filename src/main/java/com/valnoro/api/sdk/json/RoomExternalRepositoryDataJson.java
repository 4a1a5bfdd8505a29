/*
 * Pairs an external repository identifier with the room's external data in one mutable bean; both
 * fields start null and the setters store whatever object is passed, so either half may be
 * missing.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class RoomExternalRepositoryDataJson extends BaseJson {
    private ExternalRepositoryIdResultJson externalIdentifier;
    private RoomExternalDataJson roomExternalData;

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }

    public RoomExternalDataJson getRoomExternalData() {
        return roomExternalData;
    }

    public void setRoomExternalData(RoomExternalDataJson roomExternalData) {
        this.roomExternalData = roomExternalData;
    }
}
