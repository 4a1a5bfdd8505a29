/*
 * Request body for a comment addressed by workspace GUID and path instead of a document UUID, with
 * the comment text in data and a parent comment UUID. All four strings stay null until set, and
 * the class has only a no-argument constructor and no checks.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateNewTransientCommentJson extends BaseJson {
    private String workspaceGuid;
    private String path;
    private String parentCommentUuid;
    private String data;

    public CreateNewTransientCommentJson() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentCommentUuid() {
        return parentCommentUuid;
    }

    public void setParentCommentUuid(String parentCommentUuid) {
        this.parentCommentUuid = parentCommentUuid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
}
