/*
 * Account-level failure that can carry a ResultCode and a flag saying whether its message came
 * from a server error detail. ValnoRoExceptionMapper sets both, and ValnoRoAPIManager reads them
 * to build a Response with that code and, when the flag is set, an ErrorMessage.
 */
package com.solmetro.valnoro.exceptions;

import android.accounts.AccountsException;

import com.solmetro.valnoro.common.ResultCode;

public class ValnoRoAccountException extends AccountsException {

	private static final long serialVersionUID = -2756660907315033273L;
	private ResultCode mResultCode;
	/**
	 * Set only by the three-argument constructor; the other constructors leave it false and leave
	 * mResultCode null.
	 */
	private boolean mIsJSONErrorMessage;
	
	
	public ResultCode getResultCode()
	{
	    return mResultCode;
	}
	
	public ValnoRoAccountException(ResultCode resultCode){
	    
	    super();
	    
	    this.mResultCode = resultCode;
	}
	
	public ValnoRoAccountException(String message, Throwable cause) {
	    
		super(message, cause);
	}

	
	public ValnoRoAccountException(String accountErrorMessage, boolean isJsonErrorMessage, ResultCode resultCode)
	{
	    super(accountErrorMessage);

	    this.mIsJSONErrorMessage = isJsonErrorMessage;
	    this.mResultCode = resultCode;
	}
	
	public ValnoRoAccountException(Throwable cause){
		
		
		super(cause);
	}
	
	public boolean isJSONErrorMessage() {
        return mIsJSONErrorMessage;
    }
}
