/*
 * Request body for an activity log record tied to one item in a workspace, located by
 * workspaceGuid and itemId. Beyond those two strings it carries the same fields as
 * CreateActivityLogRecordJson: two dates, application, annotating users, printer name and action
 * type. The class does not extend that type, so a change to one does not carry over to the other.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CreateIManageActivityLogRecordJson extends BaseJson {
    private String workspaceGuid;
    private String itemId;
    private Date date;
    private Date clientDate;
    private String application;
    /**
     * Empty by default, so callers can add users through the getter; the setter installs the
     * passed set as is, null included.
     */
    private Set<String> annotatingUsers = new HashSet<>();
    private String  printerName;
    private LogActionType type;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public Set<String> getAnnotatingUsers() {
        return annotatingUsers;
    }

    public void setAnnotatingUsers(Set<String> annotatingUsers) {
        this.annotatingUsers = annotatingUsers;
    }

    public Date getClientDate() {
        return clientDate;
    }

    public void setClientDate(Date clientDate) {
        this.clientDate = clientDate;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public LogActionType getType() {
        return type;
    }

    public void setType(LogActionType type) {
        this.type = type;
    }
}
