/*
 * Extends the document selection (an identifier set and a force flag that defaults to true) with
 * one ApiDocumentFilter value, which stays null until it is set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentFilter;

public class DocumentsSelectionSdsJson extends DocumentsSelectionJson {
    private ApiDocumentFilter documentFilter;

    public ApiDocumentFilter getDocumentFilter() {
        return documentFilter;
    }

    public void setDocumentFilter(ApiDocumentFilter documentFilter) {
        this.documentFilter = documentFilter;
    }
}
