/*
 * Gives read access to a notification comment's fields. Each getter returns whatever the inherited
 * getFromMapAndUpdateAttribute helper yields for its return type, with no fallback.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.EmbeddedNotificationsCommentInfoJson;

public class EmbeddedNotificationsCommentInfoJsonCached extends EmbeddedNotificationsCommentInfoJson {
    @Override
    public String getCommentParent() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getCommentUuid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getNotificationUuid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getCommentData() {
        return getFromMapAndUpdateAttribute();
    }
}
