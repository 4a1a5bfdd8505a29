package com.solmetro.valnoro.model;

import java.io.Serializable;

/**
 * A user or group permitted in a workspace, as the workspace entity list gives it.
 */
public class WorkspaceEntity extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mID;
	private String mName;
	private String mEmail;
	private Consts.RoomEntityType mEntityType;
	private boolean mAccessRevoked;

	public String getID() {
		return mID;
	}

	public void setID(String id) {
		mID = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String email) {
		mEmail = email;
	}

	public Consts.RoomEntityType getEntityType() {
		return mEntityType;
	}

	public void setEntityType(Consts.RoomEntityType entityType) {
		mEntityType = entityType;
	}

	public boolean isAccessRevoked() {
		return mAccessRevoked;
	}

	public void setAccessRevoked(boolean accessRevoked) {
		mAccessRevoked = accessRevoked;
	}

	/** The name, or the address where the entity has no name. */
	public String getDisplayName() {
		return mName != null ? mName : mEmail;
	}
}
