/*
 * Puts off attestation until the device has a network, by wrapping each request in a
 * DeferredAttestationTask around the inner client. The context and client fields are read directly
 * by that task and by its runnable.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationTask;

import java.util.logging.Level;

public final class DeferredAttestationClient implements AttestationClient
{
    final AttestationContext context;
    final AttestationClient client;
    private int requestCount;
    
    public DeferredAttestationClient(AttestationContext context, AttestationClient client)
    {
        this.context = context;
        this.client = client;
    }
    
    @Override
    public final AttestationTask attest(byte[] bytes)
    {
        // The one-argument form reads the configured key and forwards it as the second argument.
        return attest(bytes, com.garrobex.attestation.config.AttestationConfig.getInstance().getApiKey(DeferredAttestationClient.this.context.context));
    }
    
    @Override
    public final AttestationTask attest(byte[] bytes, String accountName)
    {
        // The counter only numbers log lines, and each call increments it once.
        SafetyNetAttestationBuilder.getLogger(DeferredAttestationClient.this.context.builder).log(Level.INFO, "SNL  SNACA " + requestCount++);
        return new DeferredAttestationTask(DeferredAttestationClient.this, bytes, accountName);
    }
}
