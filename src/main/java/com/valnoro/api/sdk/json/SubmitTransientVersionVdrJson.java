/*
 * Carries the options of a version submission request: version, content and document guids, target
 * folder and room guid, document name, mail subject and message, device type, modified date and
 * flags. All accessors read or write one field each with no checks. The mail flag has paired
 * getter and setter names over a single field, and Jackson annotations select one getter to
 * serialise. Both Boolean options default to false.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitTransientVersionVdrJson extends BaseJson {

	private String	versionGuid;
	private String	folder;
	private String	mailMessage;
	private boolean	isSendMail					= false;
	private DeviceType	deviceType				= null;
	private String	contentGuid;
	private String	docGuid;
	/**
	 * Defaults to false here, while the document request class defaults the same option to true.
	 * Being a Boolean, it can also be set to null.
	 */
	private Boolean	suggestNewNameWhenAlreadyExists	= false;
	/**
	 * Defaults to false; the class itself never reads it, so its effect depends entirely on
	 * whoever receives the request.
	 */
	private Boolean	showInformativeVersionGuidOutOfDateError	= false;
	private String	documentName;
	private String	mailSubject;
	private Date	modifiedDate;
	private String	roomGuid;

	public String getVersionGuid() {
		return versionGuid;
	}

	public void setVersionGuid(String versionGuid) {
		this.versionGuid = versionGuid;
	}

	public String getContentGuid() {
		return contentGuid;
	}

	public void setContentGuid(String contentGuid) {
		this.contentGuid = contentGuid;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getRoomGuid() {
		return roomGuid;
	}

	public void setRoomGuid(String roomGuid) {
		this.roomGuid = roomGuid;
	}
	
	@JsonIgnore
	public boolean isIsSendMail() {
		return isSendMail;
	}

	/**
	 * The serialised getter, mapped by Jackson to the name sendMail taken from the method name.
	 */
	@JsonProperty
	@Deprecated
	public boolean isSendMail() {
		return isSendMail;
	}

	/**
	 * Writes the same field as setSendMail below; calling both leaves the value from the later
	 * call.
	 */
	public void setIsSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}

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

	public String getDocGuid() {
		return docGuid;
	}

	public void setDocGuid(String docGuid) {
		this.docGuid = docGuid;
	}

	public String getMailMessage() {
		return mailMessage;
	}

	/**
	 * The parameter is named emailMessage, but it is stored in mailMessage and returned by
	 * getMailMessage().
	 */
	public void setMailMessage(String emailMessage) {
		this.mailMessage = emailMessage;
	}

	public Boolean getSuggestNewNameWhenAlreadyExists() {
		return this.suggestNewNameWhenAlreadyExists;
	}

	public void setSuggestNewNameWhenAlreadyExists(Boolean suggestNewNameWhenAlreadyExists_) {
		this.suggestNewNameWhenAlreadyExists = suggestNewNameWhenAlreadyExists_;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public Boolean getShowInformativeVersionGuidOutOfDateError() {
		return this.showInformativeVersionGuidOutOfDateError;
	}

	public void setShowInformativeVersionGuidOutOfDateError(Boolean showInformativeVersionGuidOutOfDateError) {
		this.showInformativeVersionGuidOutOfDateError = showInformativeVersionGuidOutOfDateError;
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

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
