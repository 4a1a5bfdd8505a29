package com.solmetro.valnoro.pdf.exception;

public class unparsedPageException extends Exception {

	private static final long serialVersionUID = -8888918295071067995L;

	/**
     * the object is an exception.
     */
    public unparsedPageException() {
    }
    
    /**
     * the object is an exception.
     */
    public unparsedPageException(String message) {
        super(message);
    }
}
