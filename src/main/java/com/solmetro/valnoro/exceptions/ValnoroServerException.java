/*
 * Checked exception for a failed server call, carrying the ResultCode and server ErrorMessage
 * given to its constructor. It has no message text of its own, because it calls the no-argument
 * super constructor.
 */
package com.solmetro.valnoro.exceptions;

import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.ErrorMessage;

public class ValnoroServerException extends Exception {

	private static final long serialVersionUID = 2473021744898182838L;
	private ResultCode mResultCode;

	
	public ResultCode getResultCode()
    {
        return mResultCode;
    }
	private ErrorMessage mErrorMessage;
	
	public ValnoroServerException(ErrorMessage errorMessage, ResultCode resultCode) {
	
		super();
		
		this.mErrorMessage = errorMessage;
		this.mResultCode = resultCode;
	}
	
	public ErrorMessage getErrorMessage() {
	    
	    return this.mErrorMessage;
	}

}
