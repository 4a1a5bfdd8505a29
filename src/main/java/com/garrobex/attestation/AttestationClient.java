package com.garrobex.attestation;

/**
 * Starts an attestation of a nonce, with the configured API key or a given one.
 */
public interface AttestationClient
{
    AttestationTask attest(byte[] nonce);

    AttestationTask attest(byte[] nonce, String apiKey);
}
