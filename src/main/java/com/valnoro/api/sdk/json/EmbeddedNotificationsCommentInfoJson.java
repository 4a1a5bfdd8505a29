/*
 * Describes one comment linked to a notification: its own uuid, the parent value, the notification
 * uuid and the comment body as a string. All four fields are plain strings with no defaults and no
 * checks, so any of them stays null until it is set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EmbeddedNotificationsCommentInfoJson extends BaseJson {

    private String commentUuid;
    private String commentParent;
    private String notificationUuid;
    private String commentData;

    public String getCommentParent() {
        return commentParent;
    }

    public void setCommentParent(String commentParent) {
        this.commentParent = commentParent;
    }

    public String getCommentUuid() {
        return commentUuid;
    }

    public void setCommentUuid(String commentUuid) {
        this.commentUuid = commentUuid;
    }

    public String getNotificationUuid() {
        return notificationUuid;
    }

    public void setNotificationUuid(String notificationUuid) {
        this.notificationUuid = notificationUuid;
    }

    public String getCommentData() {
        return commentData;
    }

    public void setCommentData(String commentData) {
        this.commentData = commentData;
    }
}
