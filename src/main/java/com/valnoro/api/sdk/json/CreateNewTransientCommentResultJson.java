/*
 * Result body holding a comment UUID and parent comment UUID, the same two fields as
 * CreateNewCommentResultJson but declared separately, so changes to one do not reach the other.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateNewTransientCommentResultJson extends BaseJson {
    private String commentUuid;
    private String parentCommentUuid;

    public CreateNewTransientCommentResultJson() {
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
