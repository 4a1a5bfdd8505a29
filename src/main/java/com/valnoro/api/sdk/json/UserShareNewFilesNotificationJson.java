/*
 * Adds a list of per-document notification entries to the base notification data; the accessors
 * are named documentNotificationDataJsonList, so getter-based JSON mapping uses that name and not
 * the field's.
 */
package com.valnoro.api.sdk.json;

import java.util.List;

public class UserShareNewFilesNotificationJson extends BaseNotificationDataJson {

	private List<DocumentNotificationDataJson> documentNotificationDataJsons;

	public List<DocumentNotificationDataJson> getDocumentNotificationDataJsonList() {
		return documentNotificationDataJsons;
	}

	public void setDocumentNotificationDataJsonList(
			List<DocumentNotificationDataJson> documentNotificationDataJsons) {
		this.documentNotificationDataJsons = documentNotificationDataJsons;
	}

}
