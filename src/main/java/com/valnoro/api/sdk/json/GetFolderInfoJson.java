/*
 * Request body for fetching a folder's information, which can name the folder by guid, numeric id
 * or path and the room by guid or numeric id, plus a flag for including external repository data.
 * Nothing here requires any one identifier over another.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

public class GetFolderInfoJson extends BaseJson {
    private String folderGuid;
    private String roomGuid;
    /**
     * Primitive, so it defaults to false and cannot be null.
     */
    private boolean includeExternalRepository = false;
    private String path;
    private Integer roomId;
    private Integer folderId;

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    /**
     * Both boolean getters read the same field and map to the same JSON name under Jackson's
     * default naming; this one is ignored so the get-prefixed accessor supplies the value.
     */
    @JsonIgnore
    public boolean isIncludeExternalRepository() {
        return includeExternalRepository;
    }

    /**
     * Explicitly marked as the JSON property, so serialization reads the flag through this
     * accessor.
     */
    @JsonProperty
    @Deprecated
    public boolean getIncludeExternalRepository() {
        return includeExternalRepository;
    }

    public void setIncludeExternalRepository(boolean includeExternalRepository) {
        this.includeExternalRepository = includeExternalRepository;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }
}
