/*
 * Overrides every getter it declares so that none reads its own field; each returns the inherited
 * getFromMapAndUpdateAttribute result cast to its declared type. The same no-argument call serves
 * every getter, so all of these overrides depend on that one helper for their values. A value of
 * the wrong type throws ClassCastException at the cast, and a null passes through as null.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentCommentJson;

import java.util.Date;
import java.util.List;

public class DocumentCommentJsonCached extends DocumentCommentJson {

    @Override
    public String getCreatingUserAddress() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getUpdateDate() {
        return (Date) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getData() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getDocumentUuid() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsRead() {
        // Cast to Boolean rather than boolean, so a null result reaches the caller unchanged
        // instead of failing here.
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getCreationDate() {
        return (Date) getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getFolderId() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getWorkspaceUuid() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getRoomId() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getOrganizationId() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getPath() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getCreatingUserName() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public List<DocumentCommentJson> getReplyCommentsList() {
        // Unchecked generic cast: only List is verified at run time, so a wrong element type shows
        // up only when the replies are read.
        return (List<DocumentCommentJson>) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getParentCommentUuid() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getCommentUuid() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getMentionType() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getDeleteDate() {
        return (Date) getFromMapAndUpdateAttribute();
    }
}
