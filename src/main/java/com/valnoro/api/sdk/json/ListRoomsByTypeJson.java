/*
 * Request bean holding one repository identifier and three boxed flags that each start false;
 * plain getters and setters read and replace them, with no checks between fields.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListRoomsByTypeJson extends BaseJson {


    private String externalRepositoryUuid;

    /**
     * All three flags are boxed Booleans, so a setter given null stores null instead of restoring
     * the false default.
     */
    private Boolean shouldAddExternalData = false;

    private Boolean isAdminMode = false;
    
    private Boolean getImplicitlyPermittedRooms = false;
    
    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }

    public Boolean getShouldAddExternalData() {
        return shouldAddExternalData;
    }

    public void setShouldAddExternalData(Boolean shouldAddExternalData) {
        this.shouldAddExternalData = shouldAddExternalData;
    }

    public Boolean getIsAdminMode() {
        return isAdminMode;
    }

    public void setIsAdminMode(Boolean isAdminMode) {
        this.isAdminMode = isAdminMode;
    }

	
	/**
	 * The doubled get prefix comes from the field name getImplicitlyPermittedRooms and gives a
	 * bean property with that same name.
	 */
	public Boolean getGetImplicitlyPermittedRooms() {
		return getImplicitlyPermittedRooms;
	}

	
	public void setGetImplicitlyPermittedRooms(
			Boolean getImplicitlyPermittedRooms) {
		this.getImplicitlyPermittedRooms = getImplicitlyPermittedRooms;
	}
}
