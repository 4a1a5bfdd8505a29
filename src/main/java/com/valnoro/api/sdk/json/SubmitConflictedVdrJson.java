/*
 * Bundles room and document identifiers, a document name, a modified date, a device type and mail
 * settings in one mutable bean. Nothing here checks that the id and guid fields agree, or that the
 * mail text is present when sendMail is true; each field is stored exactly as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitConflictedVdrJson extends BaseJson {

    /**
     * Explicitly null, so the getter returns null until setDeviceType is called.
     */
    private DeviceType deviceType = null;
    private String roomGuid;
    private String mailMessage;
    /**
     * Primitive boolean, so it can never be null and defaults to false, unlike the boxed
     * suggestNewNameWhenAlreadyExists, which becomes null if it is set to null.
     */
    private boolean sendMail = false;
    private String mailSubject;
    /**
     * The getter returns the stored Date instance itself, so changing that object through the
     * getter also changes this object's value.
     */
    private Date modifiedDate;
    private String contentGuid;
    private Boolean suggestNewNameWhenAlreadyExists = false;
    private String documentName;
    /**
     * roomId and roomGuid exist side by side; setting one leaves the other unchanged.
     */
    private Integer roomId;
    private String docGuid;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public boolean getSendMail() {
        return sendMail;
    }

    public void setSendMail(boolean sendMail) {
        this.sendMail = sendMail;
    }

    public String getMailMessage() {
        return mailMessage;
    }

    public void setMailMessage(String mailMessage) {
        this.mailMessage = mailMessage;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getContentGuid() {
        return contentGuid;
    }

    public void setContentGuid(String contentGuid) {
        this.contentGuid = contentGuid;
    }

    public Boolean getSuggestNewNameWhenAlreadyExists() {
        return suggestNewNameWhenAlreadyExists;
    }

    public void setSuggestNewNameWhenAlreadyExists(Boolean suggestNewNameWhenAlreadyExists) {
        this.suggestNewNameWhenAlreadyExists = suggestNewNameWhenAlreadyExists;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getDocGuid() {
        return docGuid;
    }

    public void setDocGuid(String docGuid) {
        this.docGuid = docGuid;
    }
}
