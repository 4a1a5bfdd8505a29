/*
 * Result bean wrapping a list of per-room ListUserRoomUpdatedDocumentsResultJson entries; the list
 * starts null and is held by reference, so an empty answer may appear as null or as an empty list.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class ListUserRoomsUpdatedDocumentsResultJson extends BaseJson {

    private List<ListUserRoomUpdatedDocumentsResultJson> userRoomSyncUpdate;

    public List<ListUserRoomUpdatedDocumentsResultJson> getUserRoomSyncUpdate() {
        return userRoomSyncUpdate;
    }

    public void setUserRoomSyncUpdate(List<ListUserRoomUpdatedDocumentsResultJson> userRoomSyncUpdate) {
        this.userRoomSyncUpdate = userRoomSyncUpdate;
    }
}
