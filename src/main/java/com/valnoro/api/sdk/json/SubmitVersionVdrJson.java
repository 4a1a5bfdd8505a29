/*
 * Carries the options of a version submission: version, content and document guids, document name,
 * room guid and numeric room id, mail subject and message, device type, modified date and two
 * Boolean options. Each accessor reads or writes only its own field. The single sendMail flag has
 * one plain accessor pair, with no Jackson aliases.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitVersionVdrJson extends BaseJson {

	private String	versionGuid;
	private String	mailMessage;
	private DeviceType	deviceType	= null;
	/**
	 * A primitive boolean, so it defaults to false and can never be null, unlike the two Boolean
	 * options below.
	 */
	private boolean sendMail = false;
	private String	contentGuid;
	private String	mailSubject;
	/**
	 * Both Boolean options start at false and can be set to null; nothing in this class interprets
	 * them.
	 */
	private Boolean	suggestNewNameWhenAlreadyExists	= false;
	private Boolean	showInformativeVersionGuidOutOfDateError= false;
	private String	docGuid;
	private String	documentName;
	/**
	 * The roomGuid and roomId fields are independent: setting one does not fill in or check the
	 * other, so both, either or neither may be present.
	 */
	private String	roomGuid;
	private Integer	roomId;
	private Date	modifiedDate;

	public String getVersionGuid() {
		return versionGuid;
	}

	public void setVersionGuid(String versionGuid_) {
		this.versionGuid = versionGuid_;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType_) {
		this.deviceType = deviceType_;
	}

    public String getRoomGuid() {
		return roomGuid;
	}

	public void setRoomGuid(String roomGuid) {
		this.roomGuid = roomGuid;
	}

	public Boolean getShowInformativeVersionGuidOutOfDateError() {
		return this.showInformativeVersionGuidOutOfDateError;
	}

	public void setShowInformativeVersionGuidOutOfDateError(Boolean showInformativeVersionGuidOutOfDateError) {
		this.showInformativeVersionGuidOutOfDateError = showInformativeVersionGuidOutOfDateError;
	}

	public boolean getSendMail() {
		return this.sendMail;
	}

	public void setSendMail(boolean sendMail_) {
		this.sendMail = sendMail_;
	}

	public String getContentGuid() {
		return contentGuid;
	}

	public void setContentGuid(String contentGuid) {
		this.contentGuid = contentGuid;
	}
	
	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public Boolean getSuggestNewNameWhenAlreadyExists() {
		return this.suggestNewNameWhenAlreadyExists;
	}

	public void setSuggestNewNameWhenAlreadyExists(Boolean suggestNewNameWhenAlreadyExists_) {
		this.suggestNewNameWhenAlreadyExists = suggestNewNameWhenAlreadyExists_;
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

	public void setDocGuid(String docGuid_) {
		this.docGuid = docGuid_;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject_) {
		mailSubject = mailSubject_;
	}

	public String getMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(String emailMessage_) {
		mailMessage = emailMessage_;
	}
	
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
