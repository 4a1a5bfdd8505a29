package com.solmetro.valnoro.pdf.exception;

public class memoryException extends Exception {

	private static final long serialVersionUID = 9089324558358476427L;

	/**
     * the object is an exception.
     */
    public memoryException() {
    }
    
    /**
     * the object is an exception.
     */
    public memoryException(String message) {
        super(message);
    }

}
