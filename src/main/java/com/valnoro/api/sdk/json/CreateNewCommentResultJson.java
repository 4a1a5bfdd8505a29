/*
 * Result body returning the UUID of a created comment together with its parent comment UUID; both
 * strings stay null until set, and nothing links them.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateNewCommentResultJson extends BaseJson {
    private String commentUuid;
    private String parentCommentUuid;

    public CreateNewCommentResultJson() {
    }

    public String getParentCommentUuid() {
        return parentCommentUuid;
    }

    public void setParentCommentUuid(String parentCommentUuid) {
        this.parentCommentUuid = parentCommentUuid;
    }

    public String getCommentUuid() {
        return commentUuid;
    }

    public void setCommentUuid(String commentUuid) {
        this.commentUuid = commentUuid;
    }
}
