package com.solmetro.valnoro.pdf;

/**
 * Class of PDF exception
 * 
 * 
 */
public class PDFException extends Exception 
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            the exception message
	 * @param cause
	 *            exception
	 */
	public PDFException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public PDFException() 
	{
		super();
	}
	
	/**
	 * @param message
	 *            the exception message
	 */
	public PDFException(String message) 
	{
		super(message);
	}

	/**
	 * @param cause
	 *            exception
	 */
	public PDFException(Throwable cause) 
	{
		super(cause);
	}
}
