package com.solmetro.valnoro.pdf.exception;

public class parameterException extends Exception {

	private static final long serialVersionUID = -5078779351560862303L;

	/**
     * the object is an exception.
     */
    public parameterException() {
    }
    
    /**
     * the object is an exception.
     */
    public parameterException(String message) {
        super(message);
    }
}
