package com.garrobex.attestation;

public interface AttestationSuccessListener
{
    void onSuccess(byte[] nonce, String jws);
}
