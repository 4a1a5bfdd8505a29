package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UpdatedWorkspaceFolderDataJson extends BaseJson {

    private FolderJson folderData;

    public FolderJson getFolderData() {
        return folderData;
    }

    public void setFolderData(FolderJson folderData) {
        this.folderData = folderData;
    }
}
