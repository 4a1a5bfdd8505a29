/*
 * Request bean pairing one boolean value with three GUID sets, for documents, folders and
 * workspaces; the value is a primitive defaulting to false, and the sets start null and are kept
 * by reference.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class MarkItemsStarredJson extends BaseJson {

    private boolean value;
    /**
     * The three sets are independent, and an unset one stays null rather than empty, so readers
     * must handle null.
     */
    private Set<String> documentGuids;
    private Set<String> folderGuids;
    private Set<String> workspaceGuids;

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public Set<String> getFolderGuids() {
        return folderGuids;
    }

    public void setFolderGuids(Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public Set<String> getWorkspaceGuids() {
        return workspaceGuids;
    }

    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }
}
