package com.garrobex.attestation;

/**
 * A running attestation. Listeners receive its outcome.
 */
public interface AttestationTask
{
    AttestationTask addOnSuccessListener(AttestationSuccessListener listener);

    AttestationTask addOnFailureListener(AttestationFailureListener listener);
}
