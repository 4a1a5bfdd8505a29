/*
 * Pairs an IManageDocumentJson with an ExistingDocumentJson in one object. Both start null and are
 * set independently, and no check ties one to the other.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SubmitIfNewIManageDocumentJson extends BaseJson {
	private IManageDocumentJson document;
	private ExistingDocumentJson existingDocument;

	public IManageDocumentJson getDocument() {
		return document;
	}

	public void setDocument(IManageDocumentJson document) {
		this.document = document;
	}

	public ExistingDocumentJson getExistingDocument() {
		return existingDocument;
	}

	public void setExistingDocument(ExistingDocumentJson existingDocument) {
		this.existingDocument = existingDocument;
	}
}
