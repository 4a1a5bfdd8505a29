package com.solmetro.valnoro.pdf.exception;

public class fileAccessException extends Exception {

	private static final long serialVersionUID = -5277884499218555829L;

	/**
     * the object is an exception.
     */
    public fileAccessException() {
    }
    
    /**
     * the object is an exception.
     */
    public fileAccessException(String message) {
        super(message);
    }
}
