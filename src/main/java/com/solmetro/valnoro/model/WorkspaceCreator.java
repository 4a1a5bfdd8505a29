package com.solmetro.valnoro.model;

import java.io.Serializable;

/**
 * The user who created a workspace.
 */
public class WorkspaceCreator extends BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String email;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
