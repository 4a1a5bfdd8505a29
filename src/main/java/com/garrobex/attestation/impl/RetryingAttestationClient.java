/*
 * Outermost client in the chain built by SafetyNetAttestationBuilder: it starts an attempt on the
 * inner client at once and wraps the resulting task in a RetryingAttestationTask.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationTask;

import java.util.logging.Level;

public final class RetryingAttestationClient implements AttestationClient
{
    private AttestationContext context;
    private AttestationClient client;

    public RetryingAttestationClient(AttestationContext context, AttestationClient client)
    {
        this.context = context;
        this.client = client;
    }

    @Override
    public final AttestationTask attest(byte[] bytes)
    {
        return attest(bytes, com.garrobex.attestation.config.AttestationConfig.getInstance().getApiKey(context.context));
    }

    @Override
    public final AttestationTask attest(byte[] bytes, String accountName)
    {
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "SNL SRCAS");
        AttestationTask task = client.attest(bytes, accountName);
        // The inner client, key and bytes are handed over so that later retries can call attest
        // again with the same inputs.
        return new RetryingAttestationTask(context, task, client, accountName, bytes);
    }
}
