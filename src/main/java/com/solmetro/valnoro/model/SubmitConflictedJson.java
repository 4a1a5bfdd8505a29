package com.solmetro.valnoro.model;

/**
 * Submits an uploaded document as a copy beside the one it conflicts with, in a workspace.
 */
public final class SubmitConflictedJson extends SubmitJson {

	private Integer roomId;

	public Integer getRoomId() {
		return this.roomId;
	}

	public void setRoomId(Integer roomId) {
		this.roomId = roomId;
	}
}
