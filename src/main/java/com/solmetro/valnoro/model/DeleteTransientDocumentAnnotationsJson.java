/*
 * Serializable request to delete annotations on a document, identified by workspace GUID and path.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;

public class DeleteTransientDocumentAnnotationsJson extends BaseModel implements Serializable {
	private String workspaceGuid;
	private String path;
    /**
     * Always starts as the Android device type constant. There is no setter, and only same-package
     * code can change it.
     */
    String deviceType = DownloadEncryptedJson.ANDROID_DEVICE_TYPE;
	
	public String getDeviceType() {
        return deviceType;
    }
	
	public String getWorkspaceGuid() {
		return workspaceGuid;
	}
	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
