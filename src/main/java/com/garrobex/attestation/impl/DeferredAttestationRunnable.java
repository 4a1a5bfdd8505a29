/*
 * Performs the postponed attestation for a DeferredAttestationTask. It calls the inner client and
 * stores the resulting task on the deferred task. It then hands the new task every listener that
 * was queued while the deferred task's inner task was still null.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;

import java.util.List;
import java.util.logging.Level;

final class DeferredAttestationRunnable implements Runnable
{
    private DeferredAttestationTask task;
    private byte[] bytes;
    private String accountName;
    
    DeferredAttestationRunnable(DeferredAttestationTask task, byte[] bytes, String accountName)
    {
        this.task = task;
        this.bytes = bytes;
        this.accountName = accountName;
    }
    
    @Override
    public final void run()
    {
        SafetyNetAttestationBuilder.getLogger(task.client.context.builder).log(Level.INFO, "SNL  SNACCAU " + String.valueOf(task.client.client));
        // Assigning before taking the list locks matters: an add that takes the lock afterwards
        // sees a non-null task and delegates directly, while one that held it earlier has already
        // queued and is replayed below.
        task.task = task.client.client.attest(bytes, accountName);
        SafetyNetAttestationBuilder.getLogger(task.client.context.builder).log(Level.INFO, "SNL  SNACACCT: " + String.valueOf(task.task));
        synchronized (task.successListeners)
        {
            for (AttestationSuccessListener listener : (List<AttestationSuccessListener>)task.successListeners) {
                task.task.addOnSuccessListener(listener);
            }
        }
        synchronized (task.failureListeners)
        {
            for (AttestationFailureListener listener : (List<AttestationFailureListener>)task.failureListeners) {
                task.task.addOnFailureListener(listener);
            }
        }
    }
}
