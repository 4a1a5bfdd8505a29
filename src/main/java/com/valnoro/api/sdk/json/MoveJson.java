/*
 * Describes a move. The items to move can be given as sets of document GUIDs, folder GUIDs, folder
 * paths or folder IDs. The destination can be a GUID, an integer ID or a path, and a device type
 * can be added. Every field starts null, and nothing here checks which forms are filled in or that
 * they agree with one another.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class MoveJson extends BaseJson {

    /**
     * The destination may be given three ways: this GUID, targetId or targetPath. Each is stored
     * independently, and any of them may be null.
     */
    private String targetGuid;
	/**
	 * Setters keep the caller's set itself and getters hand back that same set, so later changes
	 * to it show through this object.
	 */
	private Set<String> documentGuids;
	private Set<String> folderGuids;
    private Set<String> folderPaths;
	private DeviceType deviceType;
    private Set<Integer> folderIds;
    private Integer targetId;
    private String targetPath;

	public String getTargetPath() {
		return targetPath;
	}

	public void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	public Set<String> getDocumentGuids() {
		return documentGuids;
	}

	public void setDocumentGuids(Set<String> documentGuids) {
		this.documentGuids = documentGuids;
	}

	public Set<String> getFolderGuids() {
		return folderGuids;
	}

	public void setFolderGuids(Set<String> folderGuids) {
		this.folderGuids = folderGuids;
	}

	public String getTargetGuid() {
		return targetGuid;
	}

	public void setTargetGuid(String targetGuid) {
		this.targetGuid = targetGuid;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

    public Set<Integer> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(Set<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public Integer getTargetId() {
        return targetId;
    }

    public void setTargetId(Integer targetId) {
        this.targetId = targetId;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }
}
