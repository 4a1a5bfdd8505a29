package com.solmetro.valnoro.model;

/**
 * A workspace's details as rooms/{id}/info gives them.
 */
public class Room extends BaseModel {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
