/*
 * Request parameters for downloading a transient document's annotations. The document is
 * identified by a workspace guid and a path, and the options cover hidden annotations, problem
 * reporting, the device type and which users' annotations to include. Without any setter calls,
 * hidden annotations are off, problem reporting is false and the device type is ANDROID_APP, while
 * the workspace guid, path and user list stay null.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.enums.DeviceType;

import java.io.Serializable;
import java.util.List;

public class DownloadTransientDocumentAnnotationsJson extends BaseModel implements Serializable {
    private boolean shouldDownloadHiddenAnnotations = false;
    private String workspaceGuid;
    /**
     * Boxed Boolean defaulting to false, and the setter accepts null. Callers that unbox the
     * getter's result directly would throw NullPointerException after null was set.
     */
    private Boolean reportProblematicAnnotations = false;
    /**
     * Defaults to ANDROID_APP, so callers only set this to report a different device.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;
    private String path;
    /**
     * Null until set, with no default list. The setter stores the caller's list reference itself,
     * so later changes to that list show through the getter.
     */
    private List<String> userAddressesAnnotationsToDownload;

    public boolean isShouldDownloadHiddenAnnotations() {
        return shouldDownloadHiddenAnnotations;
    }

    public void setShouldDownloadHiddenAnnotations(boolean shouldDownloadHiddenAnnotations) {
        this.shouldDownloadHiddenAnnotations = shouldDownloadHiddenAnnotations;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public Boolean getReportProblematicAnnotations() {
        return reportProblematicAnnotations;
    }

    public void setReportProblematicAnnotations(Boolean reportProblematicAnnotations) {
        this.reportProblematicAnnotations = reportProblematicAnnotations;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<String> getUserAddressesAnnotationsToDownload() {
        return userAddressesAnnotationsToDownload;
    }

    public void setUserAddressesAnnotationsToDownload(List<String> userAddressesAnnotationsToDownload) {
        this.userAddressesAnnotationsToDownload = userAddressesAnnotationsToDownload;
    }
}
