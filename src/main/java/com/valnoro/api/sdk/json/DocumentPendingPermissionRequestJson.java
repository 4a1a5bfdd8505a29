/*
 * Describes one pending permission request on a document: who asked, their message, the kind of
 * request as a PermissionRequestType, which document, and when. Every member is a plain field
 * accessor, so values are stored exactly as given, including null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentPendingPermissionRequestJson extends BaseJson {

    private String userMessage;
    private String requesterEmail;
    private PermissionRequestType requestType;
    /**
     * The document UUID field is spelled docUUID, unlike documentUuid in other classes of this
     * package, so its accessors are getDocUUID and setDocUUID.
     */
    private String docUUID;
    private Date requestDate;

    public String getUserMessage() {
        return userMessage;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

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

    public String getDocUUID() {
        return docUUID;
    }

    public void setDocUUID(String docUUID) {
        this.docUUID = docUUID;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }
}
