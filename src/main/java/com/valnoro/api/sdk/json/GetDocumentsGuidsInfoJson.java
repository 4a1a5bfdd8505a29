/*
 * Request body carrying a set of document guid strings to look up together.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class GetDocumentsGuidsInfoJson extends BaseJson {
    /**
     * Being a Set, it keeps each equal guid string at most once.
     */
    private Set<String> documentGuids;

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }
}
