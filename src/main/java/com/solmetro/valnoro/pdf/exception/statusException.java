package com.solmetro.valnoro.pdf.exception;

public class statusException extends Exception {

	private static final long serialVersionUID = 4604677950781984397L;

	/**
     * the object is an exception.
     */
    public statusException() {
    }
    
    /**
     * the object is an exception.
     */
    public statusException(String message) {
        super(message);
    }
}
