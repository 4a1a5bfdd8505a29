/*
 * Two constants tell whether an external data entity is a document or a folder.
 */
package com.valnoro.api.sdk.enums;

public enum ExternalDataEntityType {

	// 0,DOCUMENT
	DOCUMENT,

	// 1,FOLDER
	FOLDER;
}
