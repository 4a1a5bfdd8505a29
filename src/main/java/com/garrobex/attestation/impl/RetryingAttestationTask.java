/*
 * Presents one stable task across any number of retry attempts. The current inner task reports
 * failures to a RetryFailureListener and successes to this object. The retry listener either
 * installs a fresh inner task or forwards the failure here. The final result is stored and pushed
 * to queued listeners, and listeners added afterwards get the stored result immediately.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public final class RetryingAttestationTask extends TaskHolder implements AttestationFailureListener, AttestationSuccessListener
{
    private final List successListeners;
    private final List failureListeners;
    private final RetryFailureListener retryListener;
    private AttestationContext context;
    /**
     * Null while the current attempt has no result; setTask resets both fields.
     */
    private AttestationSuccess success;
    private AttestationFailure failure;

    RetryingAttestationTask(AttestationContext context, AttestationTask task, AttestationClient client, String accountName, byte[] bytes)
    {
        successListeners = Collections.synchronizedList(new ArrayList());
        failureListeners = Collections.synchronizedList(new ArrayList());
        this.context = context;
        // Must exist before setTask, which attaches it; this object serves both as its final
        // failure listener and as the TaskHolder whose retry count grows.
        retryListener = new RetryFailureListener(context, this, client, accountName, bytes, this);
        setTask(task);
    }

    @Override
    public final void setTask(AttestationTask task)
    {
        // Runs first because the listeners below are attached to this.task.
        super.setTask(task);
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "SNL SRTDT " + task);
        // Clearing the stored outcome for a new attempt means listeners added during a retry are
        // queued rather than given an earlier result.
        failure = null;
        success = null;
        this.task.addOnFailureListener(retryListener);
        this.task.addOnSuccessListener(RetryingAttestationTask.this);
    }

    @Override
    public final AttestationTask addOnFailureListener(com.garrobex.attestation.AttestationFailureListener listener)
    {
        AttestationFailure stored;
        // Reading the stored result and queuing happen under the same lock as the snapshot in
        // onFailure, so a listener is either queued before the snapshot or sees the stored result,
        // never missed.
        synchronized (failureListeners) {
            stored = failure;
            if (stored == null) {
                failureListeners.add(listener);
            }
        }
        // Calling back outside the lock keeps listener code from running while the list is locked.
        if (stored != null) {
            listener.onFailure(stored.bytes, stored.exception);
        }
        return RetryingAttestationTask.this;
    }

    @Override
    public final AttestationTask addOnSuccessListener(com.garrobex.attestation.AttestationSuccessListener listener)
    {
        AttestationSuccess stored;
        synchronized (successListeners) {
            stored = success;
            if (stored == null) {
                successListeners.add(listener);
            }
        }
        if (stored != null) {
            listener.onSuccess(stored.bytes, stored.jws);
        }
        return RetryingAttestationTask.this;
    }

    @Override
    public final void onFailure(byte[] bytes, Exception exception)
    {
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "SNL SRTOF " + exception);
        List pending;
        synchronized (failureListeners) {
            failure = new AttestationFailure(bytes, exception);
            // Copying and then clearing means each queued listener is called once, and the calls
            // below run outside the lock.
            pending = new ArrayList(failureListeners);
            failureListeners.clear();
        }
        for (com.garrobex.attestation.AttestationFailureListener listener : (List<com.garrobex.attestation.AttestationFailureListener>)pending) {
            listener.onFailure(bytes, exception);
        }
    }

    @Override
    public final void onSuccess(byte[] bytes, String jws)
    {
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "SNL SRTS");
        List pending;
        synchronized (successListeners) {
            success = new AttestationSuccess(bytes, jws);
            pending = new ArrayList(successListeners);
            successListeners.clear();
        }
        for (com.garrobex.attestation.AttestationSuccessListener listener : (List<com.garrobex.attestation.AttestationSuccessListener>)pending) {
            listener.onSuccess(bytes, jws);
        }
    }
}
