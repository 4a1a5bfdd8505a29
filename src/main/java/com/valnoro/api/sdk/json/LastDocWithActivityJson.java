/*
 * Describes the latest document activity record: up to three DocumentJson slots, the time and type
 * of the last action, deletion dates, and an error text and code. All fields are nullable and
 * independent, and nothing here chooses which document slot is filled.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class LastDocWithActivityJson extends BaseJson {
	/**
	 * Each of the three document slots is set and read on its own, and setting one leaves the
	 * others untouched.
	 */
	private DocumentJson documentJson;
	private DocumentJson transientDocumentJson;
    private DocumentJson imanageDocumentJson;
	private Date lastActionDate;
	private String actionType;
	/**
	 * The two deletion dates are kept separately, and the class never compares them or checks
	 * their order.
	 */
	private Date deleteDate;
	private Date permanentlyDeleteDate;
    private String transientError;
    /**
     * Boxed Integer, so an absent code stays null rather than defaulting to zero.
     */
    private Integer transientErrorCode;
    /**
     * The field is named getTransient, but its accessors are getTransient and setTransient, so
     * JavaBeans-style tools see a property called transient.
     */
    private Boolean getTransient;

    public Boolean getTransient() {
        return getTransient;
    }

    public void setTransient(Boolean getTransient) {
        this.getTransient = getTransient;
    }

    public DocumentJson getDocumentJson() {
        return documentJson;
    }

    public void setDocumentJson(DocumentJson documentJson) {
        this.documentJson = documentJson;
    }

    public DocumentJson getTransientDocumentJson() {
        return transientDocumentJson;
    }

    public void setTransientDocumentJson(DocumentJson transientDocumentJson) {
        this.transientDocumentJson = transientDocumentJson;
    }

    public DocumentJson getImanageDocumentJson() {
        return imanageDocumentJson;
    }

    public void setImanageDocumentJson(DocumentJson imanageDocumentJson) {
        this.imanageDocumentJson = imanageDocumentJson;
    }

    public Date getLastActionDate() {
		return lastActionDate;
	}

	public void setLastActionDate(Date lastActionDate) {
		this.lastActionDate = lastActionDate;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public Date getPermanentlyDeleteDate() {
		return permanentlyDeleteDate;
	}

	public void setPermanentlyDeleteDate(Date permanentlyDeleteDate) {
		this.permanentlyDeleteDate = permanentlyDeleteDate;
	}

	public String getTransientError() {
		return transientError;
	}

	public void setTransientError(String transientError) {
		this.transientError = transientError;
	}

	public Integer getTransientErrorCode() {
		return transientErrorCode;
	}

	public void setTransientErrorCode(Integer transientErrorCode) {
		this.transientErrorCode = transientErrorCode;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
}
