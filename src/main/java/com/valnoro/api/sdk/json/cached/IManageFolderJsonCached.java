/*
 * Backs an external-repository folder in which every getter returns the value from
 * getFromMapAndUpdateAttribute cast to its type. Unlike the plain folder class, nothing here
 * derives missing values from the external id or sets them back, so an absent path, id or
 * inheritance flag comes back as whatever that call gives.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.IManageFolderJson;

import java.util.Date;
import java.util.List;

public class IManageFolderJsonCached extends IManageFolderJson {
	
	@Override
	public String getFullPath() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public Date getUpdateDate() {
		return ((Date) getFromMapAndUpdateAttribute());
	}

	@Override
	public Boolean getHasSubfolders() {
		return ((Boolean) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getRoom() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getItemId() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<IManageFolderJson> getSubFolders() {
		return ((List<IManageFolderJson>) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getParentItemId() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getName() {
		return ((String) getFromMapAndUpdateAttribute());
	}
	
	@Override
    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return (ExternalRepositoryIdResultJson)getFromMapAndUpdateAttribute();
    }

	@Override
    public String getModifiedBy() {
		return ((String) getFromMapAndUpdateAttribute());
    }
	
	@Override
	public Boolean getIsPermsInherited() {
		// Unlike FolderJsonCached there is no default of true, so this can return null.
		return ((Boolean) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getRoomUUID() {
		return ((String) getFromMapAndUpdateAttribute());
	}

	@Override
	public String getParentFullPath() {
		return ((String) getFromMapAndUpdateAttribute());
	}
	
	
}
