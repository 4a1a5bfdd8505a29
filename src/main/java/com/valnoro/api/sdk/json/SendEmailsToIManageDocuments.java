/*
 * Carries the data for sending emails to a list of document item IDs: an optional workspace GUID,
 * a subject, a note and an onBehalfOf string. All fields start null and are stored as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class SendEmailsToIManageDocuments extends BaseJson {
	/** (Optional) workspace uuid */
	private String workspaceGuid;
	/** Email's subject */
	private String subject;
	/** List of iManage document IDs */
	private List<String> documentItemIds;
	/** Email's notes */
	private String note;
	/**
	 * Free-form string with no format checked here.
	 */
	private String onBehalfOf;

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Returns the stored list reference, so edits through it change this request.
	 */
	public List<String> getDocumentItemIds() {
		return documentItemIds;
	}

	public void setDocumentItemIds(List<String> documentItemIds) {
		this.documentItemIds = documentItemIds;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getOnBehalfOf() {
		return onBehalfOf;
	}

	public void setOnBehalfOf(String onBehalfOf) {
		this.onBehalfOf = onBehalfOf;
	}
}
