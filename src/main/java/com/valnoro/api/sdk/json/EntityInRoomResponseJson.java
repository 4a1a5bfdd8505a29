/*
 * Describes one entity in a room: its uuid, name, displayed address, type, customer-given id and
 * room role, all kept as strings.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EntityInRoomResponseJson extends BaseJson {
	/**
	 * Spelled with the capitals UUID, so the accessors are getEntityUUID and setEntityUUID.
	 * Renaming the field without its accessors would break that pairing.
	 */
	private String entityUUID;
	private String roomRole;
	private String entityName;
	private String entityDisplayedAddress;
	/**
	 * The entity type and the room role are plain strings, so any value passes through without
	 * checks.
	 */
	private String entityType;
	private String entityCustomerGivenId;

	public String getEntityUUID() {
		return entityUUID;
	}
	public void setEntityUUID(String entityUUID) {
		this.entityUUID = entityUUID;
	}
	public String getRoomRole() {
		return roomRole;
	}
	public void setRoomRole(String roomRole) {
		this.roomRole = roomRole;
	}
	public String getEntityDisplayedAddress() {
		return entityDisplayedAddress;
	}
	public void setEntityDisplayedAddress(String entityDisplayedAddress) {
		this.entityDisplayedAddress = entityDisplayedAddress;
	}
	public String getEntityType() {
		return entityType;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	public String getEntityCustomerGivenId() {
		return entityCustomerGivenId;
	}
	public void setEntityCustomerGivenId(String entityCustomerGivenId) {
		this.entityCustomerGivenId = entityCustomerGivenId;
	}
	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
}
