/*
 * Request body for changing read confirmation on a folder, naming the folder and its room by uuid
 * together with the new flag and whether subfolders are included.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class FolderReadConfirmationEditJson extends BaseJson {
    private String folderUuid;
    private String roomUuid;
    /**
     * No default, so it is null unless the caller sets it.
     */
    private Boolean readConfirmationRequired;
    /**
     * Defaults to true, so a request built without calling the setter includes subfolders;
     * setIncludeSubfolder(null) replaces that default with null.
     */
    private Boolean includeSubfolder = true;

    public Boolean getReadConfirmationRequired() {
        return readConfirmationRequired;
    }

    public void setReadConfirmationRequired(Boolean readConfirmationRequired) {
        this.readConfirmationRequired = readConfirmationRequired;
    }

    public Boolean getIncludeSubfolder() {
        return includeSubfolder;
    }

    public void setIncludeSubfolder(Boolean includeSubfolder) {
        this.includeSubfolder = includeSubfolder;
    }

    public String getRoomUuid() {
        return roomUuid;
    }

    public void setRoomUuid(String roomUuid) {
        this.roomUuid = roomUuid;
    }

    public String getFolderUuid() {
        return folderUuid;
    }

    public void setFolderUuid(String folderUuid) {
        this.folderUuid = folderUuid;
    }
}
