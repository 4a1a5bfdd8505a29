/*
 * Stores a successful attempt's request bytes and JWS string so that success listeners added later
 * can still be given the result.
 */
package com.garrobex.attestation.impl;

final class AttestationSuccess
{
    byte[] bytes;
    String jws;
    
    public AttestationSuccess(byte[] bytes, String jws)
    {
        this.bytes = bytes;
        this.jws = jws;
    }
}
