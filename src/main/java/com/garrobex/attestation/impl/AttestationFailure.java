/*
 * Stores a failed attempt's request bytes and exception so that failure listeners added later can
 * still be given the result.
 */
package com.garrobex.attestation.impl;

final class AttestationFailure
{
    byte[] bytes;
    Exception exception;
    
    public AttestationFailure(byte[] bytes, Exception exception)
    {
        this.bytes = bytes;
        this.exception = exception;
    }
}
