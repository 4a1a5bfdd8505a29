/*
 * Names the documents and folders to delete in one workspace by path, with documents and folders
 * kept in separate sets. It mirrors the id-based deletion class but is keyed by paths. deviceType
 * is fixed at ANDROID_APP.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class DeleteTransientDocumentsAndFoldersJson extends BaseJson{
    
    private String workspaceGuid;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }


    /**
     * Set semantics drop repeated paths. Both sets are kept by reference and stay null if never
     * set.
     */
    private Set<String> documentPaths;
   
    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }


    private Set<String> folderPaths;

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }

    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
