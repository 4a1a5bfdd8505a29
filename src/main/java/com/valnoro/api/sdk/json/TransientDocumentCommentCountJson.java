/*
 * Holds two comment counts: a total count and a mention count, each with a plain getter and
 * setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class TransientDocumentCommentCountJson extends BaseJson {

    /**
     * Both counts are Integer, so null (not given) remains distinct from 0, and no check ties one
     * count to the other.
     */
    private Integer commentMentionCount;
    private Integer commentCount;
    public Integer getCommentMentionCount() {
        return commentMentionCount;
    }
    public void setCommentMentionCount(Integer commentMentionCount) {
        this.commentMentionCount = commentMentionCount;
    }
    public Integer getCommentCount() {
        return commentCount;
    }
    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }
}
