/*
 * Carries the settings for submitting one document. These are the target folder, given as a name,
 * a numeric id or a guid, plus the document's guid, name and modification date, tags, recipients,
 * and the mail subject and body. It has no logic: each field is read and written through a plain
 * accessor pair, and the values set in the field declarations are what a caller gets for anything
 * left unset. The send-mail flag is the only field reached through more than one getter, so
 * Jackson's annotations decide which getter names it in JSON.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitDocumentVdrJson extends BaseJson {
    private String folder;
    /**
     * Boxed so it can stay null when the folder is given by name or guid instead. Nothing here
     * requires exactly one of folder, folderId and folderGuid to be set.
     */
    private Integer folderId;
    private String folderGuid;
    /**
     * Null until setRecipients is called. The class does not combine it with
     * sendToDefaultEntities, and each is passed on as set.
     */
    private RoomRecipientsJson recipients;
    private String mailMessage;
    private String documentGuid;
    private String documentName;
    private Date modifiedDate;
    private String mailSubject;
    private TagListJson tagValueList;

    /**
     * Starts false as a Java field default, so mail is only requested when setIsSendMail(true) is
     * called or the incoming JSON sets the flag.
     */
    private boolean isSendMail;
    private boolean openForAllRoom = false;
    /**
     * Unlike openForAllRoom, this starts true, so a caller has to turn it off explicitly.
     */
    private boolean sendToDefaultEntities = true;
    private DeviceType deviceType = null;
    /**
     * Boxed and starting TRUE. A setter call with null leaves it null, which a primitive boolean
     * could not hold.
     */
    private Boolean suggestNewNameWhenAlreadyExists = Boolean.TRUE;

    public SubmitDocumentVdrJson() {
    }

    public boolean isOpenForAllRoom() {
        return openForAllRoom;
    }

    public void setOpenForAllRoom(boolean openForAllRoom) {
        this.openForAllRoom = openForAllRoom;
    }

    public RoomRecipientsJson getRecipients() {
        return recipients;
    }

    public void setRecipients(RoomRecipientsJson recipients) {
        this.recipients = recipients;
    }

    public String getMailMessage() {
        return mailMessage;
    }

    public void setMailMessage(String mailMessage) {
        this.mailMessage = mailMessage;
    }

    public boolean isSendToDefaultEntities() {
        return sendToDefaultEntities;
    }

    public void setSendToDefaultEntities(boolean sendToDefaultEntities) {
        this.sendToDefaultEntities = sendToDefaultEntities;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }

    /**
     * Hidden from Jackson so the flag is not taken from this accessor. Under bean naming,
     * getIsSendMail below gives the property the name "isSendMail", the same name setIsSendMail
     * maps to.
     */
    @JsonIgnore
    public boolean isIsSendMail() {
        return isSendMail;
    }

    /**
     * Deprecated accessor that exposes the flag to JSON; {@link #isIsSendMail()} is ignored by Jackson.
     *
     * @see #isIsSendMail()
     */
    @JsonProperty
    @Deprecated
    public boolean getIsSendMail() {
        return isSendMail;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Boolean getSuggestNewNameWhenAlreadyExists() {
        return suggestNewNameWhenAlreadyExists;
    }

    public void setSuggestNewNameWhenAlreadyExists(
            Boolean suggestNewNameWhenAlreadyExists) {
        this.suggestNewNameWhenAlreadyExists = suggestNewNameWhenAlreadyExists;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public TagListJson getTagValueList() {
        return tagValueList;
    }

    public void setTagValueList(TagListJson tagValueListJson) {
        this.tagValueList = tagValueListJson;
    }
}
