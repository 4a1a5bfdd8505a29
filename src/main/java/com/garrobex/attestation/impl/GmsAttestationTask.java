/*
 * Adapts a Play services Task to AttestationTask. Each listener is wrapped in an adapter that
 * carries the request bytes and the shared context, and the adapter is registered on the Task.
 * Both methods return this, so calls can be chained.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.google.android.gms.tasks.Task;

public final class GmsAttestationTask implements AttestationTask
{
    private Task task;
    private final byte[] bytes;
    private AttestationContext context;

    GmsAttestationTask(Task task, byte[] bytes, AttestationContext context)
    {
        this.task = task;
        this.bytes = bytes;
        this.context = context;
    }

    @Override
    public final AttestationTask addOnFailureListener(AttestationFailureListener listener)
    {
        // Each call wraps the listener in its own adapter, even when the same listener is added
        // again.
        task.addOnFailureListener(new GmsFailureAdapter(listener, bytes, context));
        return this;
    }

    @Override
    public final AttestationTask addOnSuccessListener(AttestationSuccessListener listener)
    {
        task.addOnSuccessListener(new GmsSuccessAdapter(listener, bytes, context));
        return this;
    }
}
