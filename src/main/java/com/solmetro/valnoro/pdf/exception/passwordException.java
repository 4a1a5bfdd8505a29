package com.solmetro.valnoro.pdf.exception;

public class passwordException extends Exception {

	private static final long serialVersionUID = 7677693059429599922L;

	/**
     * the object is an exception.
     */
    public passwordException() {
    }
    
    /**
     * the object is an exception.
     */
    public passwordException(String message) {
        super(message);
    }
}
