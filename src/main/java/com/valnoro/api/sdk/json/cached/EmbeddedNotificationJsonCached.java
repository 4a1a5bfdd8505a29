/*
 * Exposes an embedded notification whose getters all read their values through the inherited
 * getFromMapAndUpdateAttribute helper, typed by each getter's return type. Unlike the cached
 * document, there is no fallback or derivation: whatever the helper yields, null included, is
 * returned unchanged. The class adds no constructor or state of its own.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationsCommentInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class EmbeddedNotificationJsonCached extends EmbeddedNotificationJson {

    @Override
    public String getDocumentUuid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getDocumentName() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getActionTitle() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getActionType() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getLink() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getNotificationUuid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSenderAddress() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSenderName() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Action and read dates arrive as Date objects straight from the helper, with no conversion in
     * this class.
     */
    @Override
    public Date getActionDate() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getReadDate() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSubject() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getMessage() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getWorkspaceUuid() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Comment entries are typed as EmbeddedNotificationsCommentInfoJson, and the list is returned
     * exactly as the helper yields it, with no copy or empty-list substitute here.
     */
    @Override
    public List<EmbeddedNotificationsCommentInfoJson> getCommentsInfo() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFolderName() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFolderUuid() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getPath() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getWorkspaceName() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getNotificationObject() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getPermissionRequestType() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSenderOriginalAction() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * The related item is typed only as the general BaseJson, so a caller that needs item-specific
     * getters has to cast it to the concrete type.
     */
    @Override
    public BaseJson getItemJson() {
        return getFromMapAndUpdateAttribute();
    }
}
