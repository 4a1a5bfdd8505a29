/*
 * Pairs a DocumentJson with an ExistingDocumentJson, the same shape as the IManage variant but
 * with the plain document type. Both fields start null and are set independently.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SubmitIfNewJson extends BaseJson {
    private DocumentJson document;
    private ExistingDocumentJson existingDocument;

    public DocumentJson getDocument() {
        return document;
    }

    public void setDocument(DocumentJson document) {
        this.document = document;
    }

    public ExistingDocumentJson getExistingDocument() {
        return existingDocument;
    }

    public void setExistingDocument(ExistingDocumentJson existingDocument) {
        this.existingDocument = existingDocument;
    }
}
