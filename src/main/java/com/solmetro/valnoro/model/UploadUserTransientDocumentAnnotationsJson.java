/*
 * Request body that carries a workspace identifier, a path and an annotations string. It also
 * carries flags for reporting problem annotations and for logging the action, plus a device type.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.valnoro.api.sdk.enums.DeviceType;

import java.io.Serializable;

public class UploadUserTransientDocumentAnnotationsJson extends BaseModel implements Serializable {

    private String workspaceGuid;

    private String path;

    private String annotations;

    private Boolean reportProblematicAnnotations = false;

    /**
     * Defaults to ANDROID_APP unless a setter changes it.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;

	/**
	 * Defaults to true, unlike reportProblematicAnnotations, which starts false.
	 */
	private boolean logAction = true;

	public String getWorkspaceGuid() {
		return this.workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}

	public Boolean getReportProblematicAnnotations() {
		return this.reportProblematicAnnotations;
	}

	public void setReportProblematicAnnotations(Boolean reportProblematicAnnotations) {
		this.reportProblematicAnnotations = reportProblematicAnnotations;
	}

	public DeviceType getDeviceType() {
		return this.deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLogAction() {
		return this.logAction;
	}

	public void setLogAction(boolean logAction) {
		this.logAction = logAction;
	}

	@JsonRawValue
	public String getAnnotations() {
		return this.annotations;
	}

	public void setAnnotations(String annotations) {
		this.annotations = annotations;
	}
}
