/*
 * Groups annotations by page as a list of DocumentPageAnnotationsJson entries. The list is stored
 * by reference and is null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DocumentAnnotationsJson extends BaseJson{

    private List<DocumentPageAnnotationsJson> documentPageAnnotations;

    public List<DocumentPageAnnotationsJson> getDocumentPageAnnotations() {
        return documentPageAnnotations;
    }

    public void setDocumentPageAnnotations(List<DocumentPageAnnotationsJson> documentPageAnnotations) {
        this.documentPageAnnotations = documentPageAnnotations;
    }

}
