/*
 * Stands in for an attestation that may have to wait for connectivity. When the network is up, the
 * constructor runs a DeferredAttestationRunnable at once. Otherwise it registers a connectivity
 * receiver and parks the runnable in a PendingCallback. Until the runnable sets the inner task,
 * added listeners are queued in synchronized lists; after that they go straight to the inner task.
 */
package com.garrobex.attestation.impl;

import android.content.IntentFilter;
import android.util.Log;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.connectivity.ConnectivityMonitor;
import com.garrobex.attestation.connectivity.PendingCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

final class DeferredAttestationTask implements AttestationTask
{
    /**
     * Null until the runnable has run; both listener methods branch on it.
     */
    AttestationTask task;
    final DeferredAttestationClient client;
    final List successListeners;
    final List failureListeners;
    
    public DeferredAttestationTask(DeferredAttestationClient deferredClient, byte[] bytes, String accountName)
    {
        client = deferredClient;
        // These are synchronized lists, yet check-then-add steps still lock the list explicitly,
        // because that pair must not be split.
        successListeners = Collections.synchronizedList(new ArrayList());
        failureListeners = Collections.synchronizedList(new ArrayList());
        Runnable runnable = new DeferredAttestationRunnable(this, bytes, accountName);
        ConnectivityMonitor connectivityMonitor = new ConnectivityMonitor(this.client.context);
        SafetyNetAttestationBuilder.getLogger(connectivityMonitor.context.builder).log(Level.INFO, "SNL ETNA " + runnable.getClass().getSimpleName());
        // With a network the runnable runs synchronously on the constructing thread, so the inner
        // task exists before the constructor returns and the monitor is unregistered at once.
        if (com.garrobex.attestation.connectivity.NetworkChecker.isNetworkAvailable(connectivityMonitor.context.context)) {
            SafetyNetAttestationBuilder.getLogger(connectivityMonitor.context.builder).log(Level.INFO, "SNL  ETNAN " + connectivityMonitor.registered);
            runnable.run();
            connectivityMonitor.unregister();
        }
        else {
            SafetyNetAttestationBuilder.getLogger(connectivityMonitor.context.builder).log(Level.INFO, "SNL  ETNAF " + connectivityMonitor.registered);
            // A monitor that already reports being registered is refused, rather than having its
            // receiver registered a second time.
            if (connectivityMonitor.registered) {
                throw new IllegalStateException("unexpected");
            }
            // Wait for connectivity before running the attestation
            connectivityMonitor.context.context.registerReceiver(connectivityMonitor.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            // The runnable is handed to the callback instead of being run, so task stays null and
            // listeners are queued for now.
            connectivityMonitor.pendingCallback = new PendingCallback(connectivityMonitor, runnable);
            PendingCallback callback = connectivityMonitor.pendingCallback;
            Log.e("SNL ", "NL " + callback.getClass().getSimpleName());
            connectivityMonitor.callbacks.callbacks.add(callback);
            // Set only after the receiver and the callback are both in place.
            connectivityMonitor.registered = true;
            SafetyNetAttestationBuilder.getLogger(connectivityMonitor.context.builder).log(Level.INFO, "SNL  NHSNU");
        }
    }

    @Override
    public final AttestationTask addOnFailureListener(AttestationFailureListener listener)
    {
        // While the inner task is null, the listener is queued and replayed when the runnable
        // runs. The list's lock keeps the check and the add from falling between the runnable's
        // assignment and its replay.
        synchronized (failureListeners) {
            if (task == null) {
                SafetyNetAttestationBuilder.getLogger(client.context.builder).log(Level.INFO, "SNL  SNACFLL");
                failureListeners.add(listener);
                return DeferredAttestationTask.this;
            }
        }
        SafetyNetAttestationBuilder.getLogger(client.context.builder).log(Level.INFO, "SNL  SNACFL");
        task.addOnFailureListener(listener);
        return DeferredAttestationTask.this;
    }

    @Override
    public final AttestationTask addOnSuccessListener(AttestationSuccessListener listener)
    {
        // Same queue-or-delegate rule as for failure listeners, guarded by the success list's own
        // lock.
        synchronized (successListeners)
        {
            if (task == null)
            {
                SafetyNetAttestationBuilder.getLogger(client.context.builder).log(Level.INFO, "SNL  SNACASLL");
                successListeners.add(listener);
                return DeferredAttestationTask.this;
            }
        }
        // Reached only when task is non-null, so the listener goes directly to the inner task,
        // outside the lock.
        SafetyNetAttestationBuilder.getLogger(client.context.builder).log(Level.INFO, "SNL  SNACASL");
        task.addOnSuccessListener(listener);
        return DeferredAttestationTask.this;
    }
}
