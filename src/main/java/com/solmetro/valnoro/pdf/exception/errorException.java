package com.solmetro.valnoro.pdf.exception;

public class errorException extends Exception {

	private static final long serialVersionUID = 5254980548302558473L;

	/**
     * the object is an exception.
     */
    public errorException() {
    }
    
    /**
     * the object is an exception.
     */
    public errorException(String message) {
        super(message);
    }
}
