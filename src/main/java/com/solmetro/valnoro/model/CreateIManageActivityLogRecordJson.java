/*
 * Serializable record for an activity-log entry about one item in a workspace: workspace GUID,
 * item ID, application, client-side date and LogActionType. The setters store values without
 * checks, so any field may stay null.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.enums.LogActionType;

import java.io.Serializable;
import java.util.Date;

public class CreateIManageActivityLogRecordJson extends BaseModel implements Serializable {
	
	private String workspaceGuid;
	private String itemId;
	private String application;
	/**
	 * The date is set by the caller, not filled in here.
	 */
	private Date clientDate;
	private LogActionType type;
	public String getWorkspaceGuid() {
		return workspaceGuid;
	}
	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public Date getClientDate() {
		return clientDate;
	}
	public void setClientDate(Date clientDate) {
		this.clientDate = clientDate;
	}
	public LogActionType getType() {
		return type;
	}
	public void setType(LogActionType type) {
		this.type = type;
	}
}
