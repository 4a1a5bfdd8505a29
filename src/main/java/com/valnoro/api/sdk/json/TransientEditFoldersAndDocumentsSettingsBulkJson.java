/*
 * Holds one bulk settings request over a workspace: a set of document paths, a set of folder paths
 * and a flag for whether descendants should inherit. Both sets start empty and the flag starts
 * false, so an unfilled request names no items and leaves the flag off.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class TransientEditFoldersAndDocumentsSettingsBulkJson extends BaseJson {

    private String workspaceUuid;
    private Set<String> documentPaths = new HashSet<String>();
    /**
     * Boxed Boolean defaulting to false; setting null is allowed, and the getter then returns
     * null.
     */
    private Boolean makeDescendantsInherit = false;
    private Set<String> folderPaths = new HashSet<>();

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }

    public Boolean getMakeDescendantsInherit() {
        return makeDescendantsInherit;
    }

    public void setMakeDescendantsInherit(Boolean makeDescendantsInherit) {
        this.makeDescendantsInherit = makeDescendantsInherit;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }
}
