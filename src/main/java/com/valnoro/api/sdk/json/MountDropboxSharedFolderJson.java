/*
 * Pairs an external repository GUID with a shared folder ID, both plain strings that start null
 * and are not checked here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class MountDropboxSharedFolderJson extends BaseJson {

	private String externalRepositoryGuid;
	private String sharedFolderId;
	
	public String getExternalRepositoryGuid() {
		return externalRepositoryGuid;
	}
	public void setExternalRepositoryGuid(String externalRepositoryGuid) {
		this.externalRepositoryGuid = externalRepositoryGuid;
	}
	public String getSharedFolderId() {
		return sharedFolderId;
	}
	public void setSharedFolderId(String sharedFolderId) {
		this.sharedFolderId = sharedFolderId;
	}
	
}
