package com.garrobex.attestation.playServices;

/**
 * A Play Services failure with its status code.
 */
public final class AttestationPlayServicesException extends Exception
{
    private final int code;

    public AttestationPlayServicesException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public final int getCode()
    {
        return code;
    }
}
