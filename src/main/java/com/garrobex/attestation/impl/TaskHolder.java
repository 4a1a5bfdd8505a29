package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationTask;

/**
 * Holds the current inner task of an attestation and the number of retries made so far.
 */
public abstract class TaskHolder implements AttestationTask
{
    AttestationTask task;
    long retryCount;

    public void setTask(AttestationTask task)
    {
        this.task = task;
    }
}
