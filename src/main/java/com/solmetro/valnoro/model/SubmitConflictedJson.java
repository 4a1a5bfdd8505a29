package com.solmetro.valnoro.model;

/**
 * Submits an uploaded file as a conflicted copy, under its own name, in a workspace.
 */
public class SubmitConflictedJson extends SubmitJson {

	private Integer roomId;

	public Integer getRoomId() {
		return roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}
}
