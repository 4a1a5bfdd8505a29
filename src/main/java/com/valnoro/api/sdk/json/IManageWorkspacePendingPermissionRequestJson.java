package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class IManageWorkspacePendingPermissionRequestJson extends BaseJson {

    private String requesterEmail;
    private PermissionRequestType requestType;
    private String userMessage;
    private Date requestDate;

    public String getRequesterEmail() {
        return requesterEmail;
    }

    public void setRequesterEmail(String requesterEmail) {
        this.requesterEmail = requesterEmail;
    }

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestType requestType) {
        this.requestType = requestType;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }
}
