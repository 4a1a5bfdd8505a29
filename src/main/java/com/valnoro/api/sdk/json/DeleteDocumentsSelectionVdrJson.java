package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class DeleteDocumentsSelectionVdrJson extends BaseJson {

    private Set<String> documentGuids;

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }
}
