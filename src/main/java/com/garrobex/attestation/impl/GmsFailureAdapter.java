/*
 * Turns a Play services failure into the AttestationFailureListener form, passing along the
 * request bytes. An ApiException is replaced by an AttestationPlayServicesException carrying its
 * status code and message, so that code such as RetryFailureListener can read the code. Any other
 * exception is passed on unchanged.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;

import java.util.logging.Level;

public final class GmsFailureAdapter implements OnFailureListener
{
    private final AttestationFailureListener listener;
    private final byte[] bytes;
    private AttestationContext context;

    GmsFailureAdapter(AttestationFailureListener listener, byte[] bytes, AttestationContext context)
    {
        this.listener = listener;
        this.bytes = bytes;
        this.context = context;
    }

    @Override
    public final void onFailure(Exception exception)
    {
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.SEVERE, "SNL  SFLFF", exception);
        if (exception instanceof ApiException) {
            ApiException e = (ApiException)exception;
            // Rebinds the parameter, so the listener below receives the converted exception; that
            // status code later decides whether a retry happens.
            exception = new AttestationPlayServicesException(e.getStatusCode(), e.getStatusMessage());
            SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.SEVERE, "SNL  A : " + e.getStatusCode());
        } else {
            SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.SEVERE, "SNL  U: " + exception.getMessage());
        }
        listener.onFailure(bytes, (Exception)exception);
    }
}
