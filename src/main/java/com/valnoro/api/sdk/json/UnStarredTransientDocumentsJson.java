/*
 * Holds a workspace UUID and a set of document paths within it; the set starts empty, so paths can
 * be added through its getter without first calling the setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class UnStarredTransientDocumentsJson extends BaseJson {

    private String workspaceUuid;
    private Set<String> documentPaths = new HashSet<String>();

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }
}
