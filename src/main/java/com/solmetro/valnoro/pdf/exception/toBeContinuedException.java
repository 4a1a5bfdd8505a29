package com.solmetro.valnoro.pdf.exception;

public class toBeContinuedException extends Exception {

	private static final long serialVersionUID = -8239562433766138401L;

	/**
     * the object is an exception.
     */
    public toBeContinuedException() {
    }
    
    /**
     * the object is an exception.
     */
    public toBeContinuedException(String message) {
        super(message);
    }
}
