/*
 * Carries the parameters of an activity-log query as a mutable BaseJson bean: a room identifier,
 * an optional document path, a date window and paging settings. Each value is read and written
 * through a plain getter and setter pair with no validation, and both dates start null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class GetTransientDocumentActivityLogRequestJson extends BaseJson {
	private String roomGuid;
	private Date fromDate;
	/**
	 * Boxed, so a caller can still set null, but it starts false rather than null.
	 */
	private Boolean lastActionPerUser = false;
	private String documentPath;
	/**
	 * An untouched request asks for page number 0 with 100 entries; the setters accept any value,
	 * including null or negatives.
	 */
	private Integer pageSize = 100;
	private Integer pageNumber = 0;
	private Date toDate;

	public String getRoomGuid() {
		return roomGuid;
	}

	public void setRoomGuid(String roomGuid) {
		this.roomGuid = roomGuid;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Boolean getLastActionPerUser() {
		return lastActionPerUser;
	}

	public void setLastActionPerUser(Boolean lastActionPerUser) {
		this.lastActionPerUser = lastActionPerUser;
	}

	public String getDocumentPath() {
		return documentPath;
	}

	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
}
