/*
 * Backs a shared-folder mount result whose folder id and lower-cased path come from
 * getFromMapAndUpdateAttribute cast to String.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.MountDropboxSharedFolderResultJson;

public class MountDropboxSharedFolderResultJsonCached extends MountDropboxSharedFolderResultJson {

	
    @Override
    public String getShared_folder_id() {
      return ((String) getFromMapAndUpdateAttribute());

    }

    @Override
    public String getPath_lower() {
      return ((String) getFromMapAndUpdateAttribute());
    }

}
