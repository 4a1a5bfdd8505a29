/*
 * Carries the settings for submitting a document under the parent item named by parentItemId.
 * These are the document's guid, name and modification date, the mail subject and body, a device
 * type, and three flags. Apart from getters and setters it has no logic. The send-mail flag alone
 * is reachable through four accessors, all on the single isSendMail field.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitIManageDocumentVdrJson extends BaseJson {
    private Date modifiedDate;
    private String parentItemId;
    private String documentGuid;
    private String documentName;
    private String mailSubject;
    private String mailMessage;

    private boolean openForAllRoom = false;
    /**
     * Set explicitly to false, which is also Java's default. setIsSendMail and setSendMail both
     * write here, so whichever is called last decides the value.
     */
    private boolean isSendMail = false;
    private DeviceType deviceType = null;
	/**
	 * TRUE here, as in SubmitDocumentVdrJson, while SubmitIManageVersionVdrJson starts the same
	 * flag at FALSE.
	 */
	private Boolean suggestNewNameWhenAlreadyExists = Boolean.TRUE;

    public SubmitIManageDocumentVdrJson() {
    }

	public String getParentItemId() {
		return parentItemId;
	}

	public void setParentItemId(String parentItemId) {
		this.parentItemId = parentItemId;
	}

	public String getDocumentGuid() {
		return documentGuid;
	}

	public void setDocumentGuid(String documentGuid) {
		this.documentGuid = documentGuid;
	}

	public boolean isOpenForAllRoom() {
		return openForAllRoom;
	}

	public void setOpenForAllRoom(boolean openForAllRoom) {
		this.openForAllRoom = openForAllRoom;
	}

	/**
	 * Hidden from Jackson. isSendMail below is the annotated getter, and because its name starts
	 * with "is", bean naming gives it the property name "sendMail".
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
	public boolean isSendMail() {
		return isSendMail;
	}

	public void setIsSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}
	
	/**
	 * Deprecated setter, ignored by Jackson.
	 * 
	 * @see #setIsSendMail(boolean)
	 */
	@JsonIgnore
	@Deprecated
	public void setSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(String mailMessage) {
		this.mailMessage = mailMessage;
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

	public Date getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * The parameter is named modificationDate, but the value is stored in modifiedDate, the field
	 * that getModifiedDate returns.
	 */
	public void setModifiedDate(Date modificationDate) {
		this.modifiedDate = modificationDate;
	}
}
