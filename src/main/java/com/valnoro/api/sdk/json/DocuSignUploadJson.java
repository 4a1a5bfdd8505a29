/*
 * Carries a list of document GUIDs. The list is kept by reference, and order and duplicates stay
 * exactly as in the caller's List.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DocuSignUploadJson extends BaseJson{
    private List<String> documentGuids;

    public List<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(List<String> documentGuids) {
        this.documentGuids = documentGuids;
    }
}
