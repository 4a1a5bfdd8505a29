package com.solmetro.valnoro.pdf.exception;

public class formatException extends Exception {

	private static final long serialVersionUID = -8233216374385182599L;

	/**
     * the object is an exception.
     */
    public formatException() {
    }
    
    /**
     * the object is an exception.
     */
    public formatException(String message) {
        super(message);
    }
}
