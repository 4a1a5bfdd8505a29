/*
 * Decides whether a failed attestation is retried. A failure carrying an
 * AttestationPlayServicesException whose code is in a fixed list schedules a RetryRunnable after
 * an exponentially growing delay. Every other failure, including every non-Play-services
 * exception, goes straight to the wrapped listener. The retry count lives on the shared
 * TaskHolder, so it grows across all attempts of the same request.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationClient;
import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;
import com.google.android.gms.common.api.CommonStatusCodes;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public final class RetryFailureListener implements AttestationFailureListener
{
    final AttestationContext context;
    final AttestationFailureListener listener;
    final AttestationClient client;
    final String accountName;
    final byte[] bytes;
    final TaskHolder holder;
    /**
     * The list holds boxed Integers; contains compares with equals, so the int code is autoboxed
     * and matches.
     */
    private static List retryableCodes = Arrays.asList(7, 8, 14, 15);

    public RetryFailureListener(AttestationContext context, AttestationFailureListener listener, AttestationClient client, String accountName, byte[] bytes, TaskHolder holder)
    {
        this.context = context;
        this.listener = listener;
        this.client = client;
        this.accountName = accountName;
        this.bytes = bytes;
        this.holder = holder;
    }

    @Override
    public final void onFailure(byte[] bytes, Exception exception)
    {
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.SEVERE, "SNL SRLOF", exception);
        if (exception instanceof AttestationPlayServicesException) {
            AttestationPlayServicesException playServicesException = (AttestationPlayServicesException)exception;
            SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.SEVERE, "SNL SRLFCN: " + CommonStatusCodes.getStatusCodeString(playServicesException.getCode()));
            int code = playServicesException.getCode();
            if (retryableCodes.contains(code)) {
                RetryRunnable retryRunnable = new RetryRunnable(this, bytes, exception);
                // Exponential backoff: 1, 2, 4, ... minutes
                long delayMinutes = 1L << holder.retryCount++;
                long delayMillis = TimeUnit.MINUTES.toMillis(delayMinutes);
                SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "delayMinutes: " + delayMinutes);
                // run is called directly: on a background thread this blocks the failing
                // callback's thread for the whole delay, while on the main thread it only posts
                // the retry.
                new DelayedRunnable(retryRunnable, delayMillis, context).run();
            } else {
                listener.onFailure(bytes, exception);
            }
        } else {
            listener.onFailure(bytes, exception);
        }
    }
}
