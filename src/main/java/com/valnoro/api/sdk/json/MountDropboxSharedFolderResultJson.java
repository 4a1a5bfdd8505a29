/*
 * Holds two strings, a shared folder ID and a lower-case path, with null defaults and no checks.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class MountDropboxSharedFolderResultJson extends BaseJson {

	/**
	 * The field and accessor names keep their underscores, so bean-style property names derived
	 * from them stay shared_folder_id and path_lower.
	 */
	private String shared_folder_id;
	private String path_lower;
	public String getShared_folder_id() {
		return shared_folder_id;
	}
	public void setShared_folder_id(String shared_folder_id) {
		this.shared_folder_id = shared_folder_id;
	}
	public String getPath_lower() {
		return path_lower;
	}
	public void setPath_lower(String path_lower) {
		this.path_lower = path_lower;
	}	
	
}
