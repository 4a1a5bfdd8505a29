/*
 * Passes a successful SafetyNet attestation on as the JWS string from its response, together with
 * the original request bytes.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationSuccessListener;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.logging.Level;

public final class GmsSuccessAdapter implements OnSuccessListener
{
    private final AttestationSuccessListener listener;
    private final byte[] bytes;
    private AttestationContext context;

    GmsSuccessAdapter(AttestationSuccessListener listener, byte[] bytes, AttestationContext context)
    {
        this.listener = listener;
        this.bytes = bytes;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result)
    {
        // The cast assumes the Task yields a SafetyNetApi.AttestationResponse; any other result
        // type would throw ClassCastException here, before the listener is called.
        final SafetyNetApi.AttestationResponse response = (SafetyNetApi.AttestationResponse) result;
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "SNL SSLSF");
        listener.onSuccess(bytes, response.getJwsResult());
    }
}
