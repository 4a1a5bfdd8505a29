/*
 * Combines a document's own annotations, held as one DocumentAnnotationsJson, with a collection of
 * per-user DocumentAnnotationsForUserJson entries. Because the field is a plain Collection, order
 * and duplicates depend on what the caller passes in.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Collection;

public class DocumentAnnotationsForUsersJson extends BaseJson{
    private DocumentAnnotationsJson documentAnnotations;

    public DocumentAnnotationsJson getDocumentAnnotations() {
        return documentAnnotations;
    }

    public void setDocumentAnnotations(DocumentAnnotationsJson documentAnnotations) {
        this.documentAnnotations = documentAnnotations;
    }

    private Collection<DocumentAnnotationsForUserJson> userAnnotations;

    public Collection<DocumentAnnotationsForUserJson> getUserAnnotations() {
        return userAnnotations;
    }

    public void setUserAnnotations(Collection<DocumentAnnotationsForUserJson> userAnnotations) {
        this.userAnnotations = userAnnotations;
    }
}
