/*
 * Names the items to delete within one workspace, keeping document item ids and folder item ids in
 * two separate sets. deviceType has no setter and stays ANDROID_APP.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class DeleteIManageDocumentsAndFoldersJson extends BaseJson{
    
    private String workspaceGuid;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    /**
     * Being a Set, it holds each id at most once. The caller's set is stored by reference and
     * stays null if never set.
     */
    private Set<String> documentItemIds;
   
    public Set<String> getDocumentItemIds() {
        return documentItemIds;
    }

    public void setDocumentItemIds(Set<String> documentItemIds) {
        this.documentItemIds = documentItemIds;
    }

    private Set<String> folderItemIds;

    public Set<String> getFolderItemIds() {
        return folderItemIds;
    }

    public void setFolderItemIds(Set<String> folderItemIds) {
        this.folderItemIds = folderItemIds;
    }

    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
