/*
 * Carries the settings for submitting a new version of a document. These are the version,
 * document, content and workspace guids, the item and parent item ids, the document name, the
 * modification date, the mail subject and body, a device type, and three flags. It holds no logic,
 * and each value passes unchanged through a getter and setter pair. Its defaults differ from those
 * of the document-submit classes beside it: suggestNewNameWhenAlreadyExists starts FALSE rather
 * than TRUE.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitIManageVersionVdrJson extends BaseJson {
    private String versionGuid;
    /**
     * docGuid and the other guids here are plain strings. Nothing checks their format or that they
     * refer to the same document.
     */
    private String docGuid;
    private String itemId;
    private String contentGuid;
    private Date modifiedDate;
    private String parentItemId;

    private String mailSubject;
    private String mailMessage;
    private String documentName;
    private String workspaceGuid;
    private DeviceType deviceType = null;
	/**
	 * Boxed and FALSE by default, so the getter returns FALSE, not null, unless a setter call
	 * passes null.
	 */
	private Boolean showInformativeVersionGuidOutOfDateError = Boolean.FALSE;
    private boolean isSendMail = false;
    /**
     * FALSE here, while SubmitDocumentVdrJson and SubmitIManageDocumentVdrJson start it at TRUE,
     * so code filling several of these must set it explicitly to get the same behaviour.
     */
    private Boolean suggestNewNameWhenAlreadyExists = Boolean.FALSE;

    public SubmitIManageVersionVdrJson() {
    }

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}

	public Boolean getShowInformativeVersionGuidOutOfDateError() {
		return showInformativeVersionGuidOutOfDateError;
	}

	/**
	 * The parameter name differs from the field, but the value is stored unchanged in
	 * showInformativeVersionGuidOutOfDateError.
	 */
	public void setShowInformativeVersionGuidOutOfDateError(Boolean returnUpdatedVersionsJsonVertion) {
		this.showInformativeVersionGuidOutOfDateError = returnUpdatedVersionsJsonVertion;
	}

	/**
	 * isIsSendMail and the deprecated isSendMail return the same field, and setIsSendMail and
	 * setSendMail both write it. Whichever names a caller uses, the last write wins.
	 */
	public boolean isIsSendMail() {
		return isSendMail;
	}

	/**
	 * Deprecated alias of {@link #isIsSendMail()}.
	 * 
	 * @see #isIsSendMail()
	 */
	@Deprecated
	public boolean isSendMail() {
		return isSendMail;
	}

	public void setIsSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}
	
	/**
	 * Deprecated alias of {@link #setIsSendMail(boolean)}.
	 * 
	 * @see #setIsSendMail(boolean)
	 */
	@Deprecated
	public void setSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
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

	public String getVersionGuid() {
		return versionGuid;
	}

	public void setVersionGuid(String versionGuid) {
		this.versionGuid = versionGuid;
	}

	public String getDocGuid() {
		return docGuid;
	}

	public void setDocGuid(String docGuid) {
		this.docGuid = docGuid;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getMailSubject() {
		return mailSubject;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public String getParentItemId() {
		return parentItemId;
	}

	public void setParentItemId(String parentItemId) {
		this.parentItemId = parentItemId;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modificationDate) {
		this.modifiedDate = modificationDate;
	}

	public String getMailMessage() {
		return mailMessage;
	}

	public void setMailMessage(String mailMessage) {
		this.mailMessage = mailMessage;
	}
}
