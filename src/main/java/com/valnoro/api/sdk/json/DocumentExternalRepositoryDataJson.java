/*
 * Bundles two nested objects that describe a document's link to an external repository: its
 * external data and the identifier result. Both are plain references that stay null until set.
 * DocumentJson reaches them through its externalRepositoryData field.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentExternalRepositoryDataJson extends BaseJson {

    private DocumentExternalDataJson documentExternalData;
    private ExternalRepositoryIdResultJson externalIdentifier;

    public DocumentExternalDataJson getDocumentExternalData() {
        return documentExternalData;
    }

    public void setDocumentExternalData(DocumentExternalDataJson documentExternalData) {
        this.documentExternalData = documentExternalData;
    }

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }
}
