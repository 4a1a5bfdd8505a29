/*
 * Checked exception that carries the document whose conversion had not finished and the user
 * details given with it. Both are stored as passed, including null, and read back through getters.
 */
package com.solmetro.valnoro.exceptions;

import com.solmetro.valnoro.model.FolderOrDocument;
import com.valnoro.api.sdk.json.UserDataJson;

public class ValnoRoConversionNotCompletedException extends Exception {

	private static final long serialVersionUID = 7956063690284536581L;
	private FolderOrDocument document;
	private UserDataJson userDetails;
		
	public ValnoRoConversionNotCompletedException(FolderOrDocument document,UserDataJson userDetails){
		this.document = document;
		this.userDetails = userDetails;
	}

	public FolderOrDocument getDocument() {
		return document;
	}

	public UserDataJson getUserDetails() {
		return userDetails;
	}

}
