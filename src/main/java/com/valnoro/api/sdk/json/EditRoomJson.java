/*
 * Carries the editable settings of a room: its name, its description, an access-logging choice,
 * personal-room flags and a rename-on-conflict flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.connectors.common.BaseJson;

public class EditRoomJson extends BaseJson {
	/**
	 * All three Boolean flags start false, not null. Passing null through a setter replaces that
	 * default.
	 */
	private Boolean shouldUpdatePersonal = false;
	private Boolean isPersonal = false;
	private Boolean renameIfExists = false;
	private String description;
	private YesNoDefault logAccessActionsToFiles;
	private String name;
	/**
	 * Starts as ANDROID_APP. The class declares a getter for it but no setter, so code here can
	 * read this value but not change it.
	 */
	private DeviceType deviceType = DeviceType.ANDROID_APP;

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public Boolean getShouldUpdatePersonal() {
		return shouldUpdatePersonal;
	}
	public void setShouldUpdatePersonal(Boolean shouldUpdatePersonal) {
		this.shouldUpdatePersonal = shouldUpdatePersonal;
	}
	public Boolean getIsPersonal() {
		return isPersonal;
	}
	public void setIsPersonal(Boolean isPersonal) {
		this.isPersonal = isPersonal;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * This YesNoDefault field has no default value and stays null until it is set.
	 */
	public YesNoDefault getLogAccessActionsToFiles() {
		return logAccessActionsToFiles;
	}
	public void setLogAccessActionsToFiles(YesNoDefault logAccessActionsToFiles) {
		this.logAccessActionsToFiles = logAccessActionsToFiles;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Boolean getRenameIfExists() {
		return renameIfExists;
	}
	public void setRenameIfExists(Boolean renameIfExists) {
		this.renameIfExists = renameIfExists;
	}
}
