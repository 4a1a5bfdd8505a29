/*
 * Carries the options of a version submission: version, content and document guids, document name,
 * mail subject and message, device type and modified date. Each getter and setter reads or writes
 * one field, with no validation. Unlike the other submission classes, the mail flag has a single
 * plain sendMail field and one accessor pair, with no Jackson annotations.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitVersionSdsJson extends BaseJson {

	private String	versionGuid;
	private String	mailMessage;
	/**
	 * Null by default, so a request built without calling setDeviceType carries no device type.
	 */
	private DeviceType	deviceType	= null;
	/**
	 * A primitive boolean defaulting to false, so it cannot be null, and "not set" reads the same
	 * as false.
	 */
	private boolean sendMail = false;
	private String	contentGuid;
	private String	mailSubject;
	private String	docGuid;
	private String	documentName;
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

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject_) {
		mailSubject = mailSubject_;
	}

	/**
	 * Uses the get prefix on a boolean. JavaBeans-based mappers such as Jackson still treat this
	 * as the getter for sendMail.
	 */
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

	public String getMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(String mailMessage) {
		this.mailMessage = mailMessage;
	}

	public String getDocumentName() {
		return documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocGuid() {
		return docGuid;
	}

	public void setDocGuid(String docGuid_) {
		this.docGuid = docGuid_;
	}
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
