/*
 * Pairs a folder's external data with the external repository identifier it belongs to, so both
 * travel as one nested JSON object, such as the externalRepositoryData field of FolderInfoJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class FolderExternalRepositoryDataJson extends BaseJson {
    private FolderExternalDataJson folderExternalData;
    /**
     * Same identifier type that FolderInfoJson also carries at its top level; nothing here keeps
     * the two copies equal.
     */
    private ExternalRepositoryIdResultJson externalIdentifier;

    public FolderExternalDataJson getFolderExternalData() {
        return folderExternalData;
    }

    public void setFolderExternalData(FolderExternalDataJson folderExternalData) {
        this.folderExternalData = folderExternalData;
    }

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }
}
