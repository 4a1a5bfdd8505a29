/*
 * Request body naming a document by guid when asking which subdomain serves it.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetSubdomainForDocumentRequestJson extends BaseJson {
    private String documentGuid;

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }
}
