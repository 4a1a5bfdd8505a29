package com.solmetro.valnoro.model;

/**
 * The guid that the server makes for a new document (documents/create).
 */
public class GuidJson extends BaseModel {

	private String guid;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
