/*
 * Request body for writing one activity log record: two dates (date and clientDate), the
 * application name, the users who annotated, a printer name and the action type. Fields are
 * independent, and only annotatingUsers has a non-null default.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CreateActivityLogRecordJson extends BaseJson {
    private Date date;
    private Date clientDate;
    private String application;
    /**
     * Starts as an empty set; the setter stores the caller's set itself, so a null passed in
     * replaces the empty default.
     */
    private Set<String> annotatingUsers = new HashSet<>();
    private String printerName;
    private LogActionType type;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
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
