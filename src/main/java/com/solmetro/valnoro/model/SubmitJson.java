/*
 * Abstract base for submit payloads. It holds the document name, content and document identifiers,
 * a modified date, and an optional mail flag with subject and message. Subclasses inherit these
 * fields together with their accessors.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;

import java.util.Date;

public abstract class SubmitJson extends BaseModel {
	/**
	 * Starts false, and the mail subject and message start null.
	 */
	private boolean isSendMail = false;
	private String mailSubject;
	private String mailMessage;

	private String documentName;

	private String contentGuid;

	private String docGuid;

	private Date modifiedDate;
	
	/**
	 * Read from ServerDependentValues once, when each instance is created. Because it has no
	 * setter, the value stays fixed for the object's lifetime.
	 */
	private String deviceType = ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME);

	public String getDocGuid() {
		return this.docGuid;
	}

	public void setDocGuid(String docGuid) {
		this.docGuid = docGuid;
	}

	public boolean isSendMail() {
		return this.isSendMail;
	}

	public void setSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}

	public String getMailSubject() {
		return this.mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getMailMessage() {
		return this.mailMessage;
	}

	public void setMailMessage(String mailMessage) {
		this.mailMessage = mailMessage;
	}

	public String getDocumentName() {
		return this.documentName;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getContentGuid() {
		return this.contentGuid;
	}

	public void setContentGuid(String contentGuid) {
		this.contentGuid = contentGuid;
	}

	public String getDeviceType() {
		return this.deviceType;
	}

	public Date getModifiedDate() {
		return this.modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
