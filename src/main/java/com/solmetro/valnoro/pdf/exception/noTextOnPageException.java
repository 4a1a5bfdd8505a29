package com.solmetro.valnoro.pdf.exception;

public class noTextOnPageException extends Exception {

	private static final long serialVersionUID = 8907582728504500920L;

	/**
     * the object is an exception.
     */
    public noTextOnPageException() {
    }
    
    /**
     * the object is an exception.
     */
    public noTextOnPageException(String message) {
        super(message);
    }
}
