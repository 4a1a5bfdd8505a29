package com.solmetro.valnoro.pdf.exception;

public class searchNotFoundException extends Exception {

	private static final long serialVersionUID = 4946885427679704403L;

	/**
     * the object is an exception.
     */
    public searchNotFoundException() {
    }
    
    /**
     * the object is an exception.
     */
    public searchNotFoundException(String message) {
        super(message);
    }
}
