/*
 * Mutable holder for an annotation user: a GUID, a numeric database ID, a string user ID and an
 * enabled flag.
 */
package com.solmetro.valnoro.model;

public class AnnotationUser {
	private String mGuid;
	private long mUserDbId;
	private String mUserId;
	private boolean enabled;
	
	public String getGuid() {
		return mGuid;
	}
	public void setGuid(String guid) {
		mGuid = guid;
	}
	/**
	 * getId and setId work on the numeric database ID, not on mUserId. Use getUserId for the
	 * string ID.
	 */
	public long getId() {
		return mUserDbId;
	}
	public void setId(long userId) {
		mUserDbId = userId;
	}
	public String getUserId() {
		return mUserId;
	}
	public void setUserId(String userId) {
		mUserId = userId;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean b) {
		this.enabled = b;
	}
}
