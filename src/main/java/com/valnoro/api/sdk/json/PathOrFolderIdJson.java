package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class PathOrFolderIdJson extends BaseJson {

    private String path;
    private Integer folderId;
    private String folderGuid;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }
}
