/*
 * Request body naming a document by guid and listing the version uuids whose information is
 * wanted.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class GetDocumentVersionInfoSDSJson extends BaseJson {
    private String documentGuid;
    /**
     * A List, so the same uuid can appear twice; the caller's list is stored without copying.
     */
    private List<String> versionUuids;

    public List<String> getVersionUuids() {
        return versionUuids;
    }

    public void setVersionUuids(List<String> versionUuids) {
        this.versionUuids = versionUuids;
    }

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }
}
