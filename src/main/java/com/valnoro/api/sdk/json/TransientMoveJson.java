package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class TransientMoveJson extends BaseJson {

    private String workspaceGuid;
    private Set<String> documentPaths;
    private Set<String> folderPaths;
    private String targetPath;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }
}
