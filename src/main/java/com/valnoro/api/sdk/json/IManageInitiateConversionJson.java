/*
 * Request bean asking for a conversion of one item in a workspace. The format defaults to
 * CONVERTED_PDF, so a caller that sets only itemId and workspaceGuid gets that format.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TransientInitiateConversionFileFormat;
import com.valnoro.connectors.common.BaseJson;

public class IManageInitiateConversionJson extends BaseJson {
	private TransientInitiateConversionFileFormat format = TransientInitiateConversionFileFormat.CONVERTED_PDF;
	private String itemId;
	private String workspaceGuid;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public TransientInitiateConversionFileFormat getFormat() {
		return format;
	}

	/**
	 * Accepts null, which replaces the default format.
	 */
	public void setFormat(TransientInitiateConversionFileFormat format) {
		this.format = format;
	}

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}
}
