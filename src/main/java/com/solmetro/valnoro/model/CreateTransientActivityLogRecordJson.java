/*
 * Serializable record for an activity-log entry about a document addressed by path: application,
 * action type, two dates, printer name, room GUID and the set of annotating users. The setters
 * store values without checks or defaults.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.enums.LogActionType;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class CreateTransientActivityLogRecordJson extends BaseModel implements Serializable{
	private String application;
	private Date clientDate;
	private String documentPath;
	private LogActionType type;
	/**
	 * Independent of clientDate. Each of the two dates is set only through its own setter.
	 */
	private Date date;
	private String printerName;
	private String roomGuid;
	/**
	 * The set passed to the setter is stored as given, so later changes to that set show up here.
	 */
	private Set<String> annotatingUsers;
	
	public String getRoomGuid() {
		return roomGuid;
	}
	public void setRoomGuid(String roomGuid) {
		this.roomGuid = roomGuid;
	}
	public String getPrinterName() {
		return printerName;
	}
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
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
	public String getDocumentPath() {
		return documentPath;
	}
	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath;
	}
	public LogActionType getType() {
		return type;
	}
	public void setType(LogActionType type) {
		this.type = type;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}

    public Set<String> getAnnotatingUsers() {
        return annotatingUsers;
    }

    public void setAnnotatingUsers(Set<String> annotatingUsers) {
        this.annotatingUsers = annotatingUsers;
    }

}
