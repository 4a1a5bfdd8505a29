/*
 * Carries the options of a submission request: target folder, document guid and name, mail subject
 * and message, device type, modified date and three flags. The mail flag has two getters and two
 * setters over one field. Jackson annotations decide which getter is serialised, and the others
 * stay usable from Java. Defaults are false for both booleans, null for deviceType and true for
 * suggestNewNameWhenAlreadyExists.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class SubmitTransientDocumentVdrJson extends BaseJson {

    private String folder;
    private String documentGuid;
    private String mailMessage;
    private boolean openForAllRoom = false;
    private boolean isSendMail = false;
    private DeviceType deviceType = null;
    /**
     * A Boolean that defaults to true, unlike the false default in the version request classes.
     * Its setter accepts null, so the getter may return null.
     */
    private Boolean suggestNewNameWhenAlreadyExists = true;
    private String documentName;
    private String mailSubject;
    private Date modifiedDate;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder_) {
        this.folder = folder_;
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

    public void setOpenForAllRoom(boolean openForAllRoom_) {
        openForAllRoom = openForAllRoom_;
    }

    @JsonIgnore
    public boolean isIsSendMail() {
        return isSendMail;
    }

    /**
     * This is the getter Jackson serialises, under the bean name sendMail that it derives from the
     * method name.
     */
    @JsonProperty
    @Deprecated
	public boolean isSendMail() {
		return isSendMail;
	}

    /**
     * Writes the same field as setSendMail, so whichever of the two runs last decides the value.
     */
    public void setIsSendMail(boolean isSendMail_) {
        isSendMail = isSendMail_;
    }

    @JsonIgnore
    @Deprecated
	public void setSendMail(boolean isSendMail) {
		this.isSendMail = isSendMail;
	}

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType_) {
        deviceType = deviceType_;
    }

    public String getMailMessage() {
        return mailMessage;
    }

    /**
     * The parameter is named emailMessage_, but the value is stored in mailMessage and returned by
     * getMailMessage().
     */
    public void setMailMessage(String emailMessage_) {
        mailMessage = emailMessage_;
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
