/*
 * Checked exception for a failed document load that always carries a fixed message and exposes the
 * ResultCode passed to its only constructor.
 */
package com.solmetro.valnoro.exceptions;

import com.solmetro.valnoro.common.ResultCode;

public class ValnoRoDocumentLoadException extends Exception {

	
	private static final long serialVersionUID = -1086110009832926683L;
	
	public ResultCode getResultCode()
	{
	    return mResultCode;
	}
	
	public ValnoRoDocumentLoadException(ResultCode resultCode){
		
		super("An error occured while loaging document.");
		this.mResultCode = resultCode;
	}

	private ResultCode mResultCode;

}
