/*
 * Pairs a document GUID with a version GUID to name one specific version of a document. Both start
 * null and are set separately.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentAndVersionJson extends BaseJson{
    private String documentGuid;

    private String versionGuid;

    public String getVersionGuid() {
        return versionGuid;
    }

    public void setVersionGuid(String versionGuid) {
        this.versionGuid = versionGuid;
    }

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }
}
