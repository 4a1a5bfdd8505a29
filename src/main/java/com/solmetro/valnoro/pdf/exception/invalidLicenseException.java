package com.solmetro.valnoro.pdf.exception;

public class invalidLicenseException extends Exception {

    private static final long serialVersionUID = -3405776690109175868L;

	/**
     * the object is an exception.
     */
    public invalidLicenseException() {
    }
    
    /**
     * the object is an exception.
     */
    public invalidLicenseException(String message) {
        super(message);
    }
}
