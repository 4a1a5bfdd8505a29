/*
 * Names a document's current version by UUID, together with when that version was last updated.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentCurrentVersionJson extends BaseJson {
    private String currentVersionUuid;
    /**
     * The getter hands out the stored Date itself, so mutating it changes this object.
     */
    private Date currentDocVersionUpdateDate;

	public String getCurrentVersionUuid() {
		return currentVersionUuid;
	}

	public void setCurrentVersionUuid(String currentVersionUuid) {
		this.currentVersionUuid = currentVersionUuid;
	}

	public Date getCurrentDocVersionUpdateDate() {
		return currentDocVersionUpdateDate;
	}

	public void setCurrentDocVersionUpdateDate(Date currentDocVersionUpdateDate) {
		this.currentDocVersionUpdateDate = currentDocVersionUpdateDate;
	}
    
    

}
