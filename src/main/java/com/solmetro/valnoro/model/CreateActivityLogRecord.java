package com.solmetro.valnoro.model;

/**
 * The body of a document's logAction request. The action names are those of
 * com.valnoro.api.sdk.enums.LogActionType that this app logs.
 */
public class CreateActivityLogRecord extends BaseModel {

	public enum LogActionType {
		VIEW,
		CREATED_ANNOTATED_VERSION,
		UPDATED_ANNOTATED_VERSION,
		OPENED_ON_EXTENAL_APP
	}

	private LogActionType type;
	private String application;
	private String clientDate;
	private String date;

	public LogActionType getType() {
		return type;
	}

	public void setType(LogActionType type) {
		this.type = type;
	}

	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public String getClientDate() {
		return clientDate;
	}

	public void setClientDate(String clientDate) {
		this.clientDate = clientDate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
