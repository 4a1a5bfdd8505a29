package com.solmetro.valnoro.model;

/**
 * Submits an uploaded document as a new version of a workspace document.
 */
public final class SubmitVersionWorkspaceJson extends SubmitVersionJson {

	private Integer roomId;

	public Integer getRoomId() {
		return this.roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}
}
