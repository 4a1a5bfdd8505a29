/*
 * Describes a device's user state: the available users, the active user, a wipe flag, per-user
 * info entries and a full name. Jackson annotations pick which of two paired accessors names each
 * of two values, the wipe flag and the user info list. Both accessors in each pair read or write
 * the same field.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DeviceInfoJson extends BaseJson {
	private List<String> availableUsers;
	private String activeUser;
	/**
	 * Primitive boolean, so it is never null and reads false until setIsToWipe(true) is called.
	 */
	private boolean isToWipe = false;
	private List<AvailableUserInfoJson> availableUsersInfo;
	private String fullName;

	/**
	 * @return the availableUsers
	 */
	public List<String> getAvailableUsers() {
		return availableUsers;
	}

	/**
	 * @param availableUsers
	 *            the availableUsers to set
	 */
	public void setAvailableUsers(List<String> availableUsers) {
		this.availableUsers = availableUsers;
	}

	/**
	 * @return the activeUser
	 */
	public String getActiveUser() {
		return activeUser;
	}

	/**
	 * @param activeUser
	 *            the activeUser to set
	 */
	public void setActiveUser(String activeUser) {
		this.activeUser = activeUser;
	}

	/**
	 * @return the isToWipe
	 */
	@JsonIgnore
	public boolean isIsToWipe() {
		return isToWipe;
	}

	/**
	 * @return the isToWipe
	 */
	@JsonProperty
	@Deprecated
	public boolean getIsToWipe() {
		// Returns the same field as isIsToWipe. This is the accessor marked with @JsonProperty, so
		// the flag's serialized name comes from this getter.
		return isToWipe;
	}

	/**
	 * @param isToWipe
	 *            the isToWipe to set
	 */
	public void setIsToWipe(boolean isToWipe) {
		this.isToWipe = isToWipe;
	}

	/**
	 * Ignored by Jackson, so this name is not used for the list. Java callers can still read the
	 * list here.
	 */
	@JsonIgnore
	public List<AvailableUserInfoJson> getAvailableUsersInfo() {
		return availableUsersInfo;
	}

	/**
	 * This is the accessor Jackson uses for the list, under the name availableUserInfo. It reads
	 * the same field as getAvailableUsersInfo.
	 */
	@JsonProperty
	@Deprecated
	public List<AvailableUserInfoJson> getAvailableUserInfo() {
		return availableUsersInfo;
	}

	/**
	 * Also ignored by Jackson. setAvailableUserInfo below writes the same field under the
	 * serialized name.
	 */
	@JsonIgnore
	public void setAvailableUsersInfo(
			List<AvailableUserInfoJson> availableUsersInfo) {
		this.availableUsersInfo = availableUsersInfo;
	}

	@Deprecated
	public void setAvailableUserInfo(
			List<AvailableUserInfoJson> availableUsersInfo) {
		this.availableUsersInfo = availableUsersInfo;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}


}
