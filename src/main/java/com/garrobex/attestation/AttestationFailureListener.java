package com.garrobex.attestation;

public interface AttestationFailureListener
{
    void onFailure(byte[] nonce, Exception exception);
}
