package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class CreateTransientActivityLogRecordJson extends BaseJson {

    private LogActionType type;
    private String application;
    private Date clientDate;
    private String roomGuid;
    private String documentPath;

    public LogActionType getType() {
        return type;
    }

    public void setType(LogActionType type) {
        this.type = type;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public Date getClientDate() {
        return clientDate;
    }

    public void setClientDate(Date clientDate) {
        this.clientDate = clientDate;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public void setDocumentPath(String documentPath) {
        this.documentPath = documentPath;
    }
}
