/*
 * Request body for asking for permission on a document at a path in a workspace, with a request
 * type, a message and an optional extension date. All fields start null and are stored as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class AddTransientDocumentPermissionRequestJson extends BaseJson {
    private String workspaceUuid;
    private String path;
    private PermissionRequestType requestType;
    private String message;
    /**
     * java.util.Date is mutable and the setter stores the reference, so later changes to the
     * caller's instance show here.
     */
    private Date timeExtensionDate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestType requestType) {
        this.requestType = requestType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public Date getTimeExtensionDate() {
        return timeExtensionDate;
    }

    public void setTimeExtensionDate(Date timeExtensionDate) {
        this.timeExtensionDate = timeExtensionDate;
    }
}
