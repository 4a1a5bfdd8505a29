/*
 * Holds an update to one comment, named by its UUID, on a document named by its UUID; the payload
 * is kept in data as a single string and passed through unchanged by its accessors.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UpdateCommentJson extends BaseJson {

    private String documentUuid;
    private String data;
    private String commentUuid;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }

    public String getCommentUuid() {
        return commentUuid;
    }

    public void setCommentUuid(String commentUuid) {
        this.commentUuid = commentUuid;
    }
}
