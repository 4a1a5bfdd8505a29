/*
 * Serializable pointer to a document's current version: its UUID and the date that version was
 * updated.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;
import java.util.Date;

public class DocumentCurrentVersionJson extends BaseModel implements Serializable{

	private static final long serialVersionUID = 5930365191659341698L;
	private String currentVersionUuid;
	/**
	 * Both fields have plain setters and no checks, so either one may be null.
	 */
	private Date currentDocVersionUpdateDate;
	
	public String getCurrentVersionUuid() {
		return currentVersionUuid;
	}
	public void setCurrentVersionUuid(String currentVersionUuid) {
		this.currentVersionUuid = currentVersionUuid;
	}
	public Date getCurrentDocVersionUpdateDate() {
		return currentDocVersionUpdateDate;
	}
	public void setCurrentDocVersionUpdateDate(Date currentDocVersionUpdateDate) {
		this.currentDocVersionUpdateDate = currentDocVersionUpdateDate;
	}
}
