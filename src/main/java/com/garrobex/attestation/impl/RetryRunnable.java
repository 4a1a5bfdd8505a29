/*
 * Makes one retry attempt for a RetryFailureListener. It asks the owner's client for a new task
 * with the owner's bytes and account name. A null task ends the retries by reporting the original
 * exception to the owner's listener; otherwise the new task is installed on the holder.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationTask;

import java.util.logging.Level;

final class RetryRunnable implements Runnable
{
    private RetryFailureListener owner;
    private byte[] bytes;
    private Exception e;

    RetryRunnable(RetryFailureListener owner, byte[] bytes, Exception e)
    {
        this.owner = owner;
        this.bytes = bytes;
        this.e = e;
    }

    @Override
    public final void run()
    {
        SafetyNetAttestationBuilder.getLogger(this.owner.context.builder).log(Level.INFO, ">> rc");
        AttestationTask retryTask = this.owner.client.attest(this.owner.bytes, this.owner.accountName);
        if (retryTask == null) {
            SafetyNetAttestationBuilder.getLogger(this.owner.context.builder).log(Level.INFO, "rc f");
            this.owner.listener.onFailure(bytes, e);
        } else {
            SafetyNetAttestationBuilder.getLogger(this.owner.context.builder).log(Level.INFO, "rc u");
            // On a RetryingAttestationTask, setTask clears the stored result and attaches the
            // retry and success listeners again, so another failure can schedule the next retry.
            this.owner.holder.setTask(retryTask);
        }
        SafetyNetAttestationBuilder.getLogger(this.owner.context.builder).log(Level.INFO, "<< rc");
    }
}
