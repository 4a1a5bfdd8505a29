/*
 * Innermost client: it checks Play services availability and, if the result is SUCCESS, starts a
 * SafetyNet attestation and wraps the Play services Task. Otherwise it returns a task that only
 * reports the availability code as a failure, and no attestation request is made.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;

import java.util.logging.Level;

public final class SafetyNetAttestationClient implements AttestationClient
{
    private final AttestationContext context;

    SafetyNetAttestationClient(AttestationContext context)
    {
        new com.garrobex.attestation.playServices.PlayServicesChecker();
        this.context = context;
    }

    @Override
    public final AttestationTask attest(byte[] bytes)
    {
        return attest(bytes, com.garrobex.attestation.config.AttestationConfig.getInstance().getApiKey(context.context));
    }

    @Override
    public final AttestationTask attest(byte[] bytes, String accountName)
    {
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "SNL  SAAS");
        int availability = com.garrobex.attestation.playServices.PlayServicesChecker.getAvailability(context.context);
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "SNL  SAAPA: " + availability);
        if (availability == ConnectionResult.SUCCESS)
        {
            SafetyNetClient client = SafetyNet.getClient(context.context);
            // SafetyNetClient.attest takes the nonce and the API key, so the bytes act as the
            // nonce and accountName as the key.
            Task task = client.attest(bytes, accountName);
            return new GmsAttestationTask(task, bytes, context);
        }
        else
        {
            // A non-SUCCESS code such as SERVICE_MISSING comes back through
            // PlayServicesFailureTask as an AttestationPlayServicesException with that code.
            return new PlayServicesFailureTask(bytes, availability);
        }
    }
}
