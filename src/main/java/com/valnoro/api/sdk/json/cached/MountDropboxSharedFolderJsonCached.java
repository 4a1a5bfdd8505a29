/*
 * Backs a shared-folder mount request whose repository guid and shared folder id come from
 * getFromMapAndUpdateAttribute cast to String.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;

public class MountDropboxSharedFolderJsonCached extends MountDropboxSharedFolderJson {
	
    @Override
    public String getExternalRepositoryGuid() {
      return ((String) getFromMapAndUpdateAttribute());
    }
    
    @Override
    public String getSharedFolderId() {
      return ((String) getFromMapAndUpdateAttribute());
    }
    
}
