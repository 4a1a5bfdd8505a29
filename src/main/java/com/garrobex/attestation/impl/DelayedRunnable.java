/*
 * Runs a task after a delay, in one of two ways chosen by the calling thread. On the main thread
 * it posts the task to a Handler and returns at once. On any other thread it blocks in a sleep
 * loop until the deadline and then runs the task itself.
 */
package com.garrobex.attestation.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * A {@link Runnable} that waits for a minimum delay before executing another {@link Runnable}.
 */
public final class DelayedRunnable implements Runnable
{
    private Runnable task;
    private long delayMillis;
    private AttestationContext context;

    public DelayedRunnable(Runnable task, long delayMillis, AttestationContext context)
    {
        this.task = task;
        this.delayMillis = delayMillis;
        this.context = context;
        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor delayMillis: " + delayMillis);
    }

    @Override
    public final void run()
    {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor main thread");
            // A Handler made without an explicit Looper binds to the current thread's looper, here
            // the main one, so the task later runs on the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(task, delayMillis);
        }
        else {
            SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor NONmain thread");
            long startTimeNanos = System.nanoTime();
            // For a one-minute retry, delayMillis 60000 gives delayNanos 60,000,000,000.
            long delayNanos = TimeUnit.MILLISECONDS.toNanos(delayMillis);
            SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor delayNanos: " + delayNanos);
            // Elapsed time is compared as a difference of nanoTime readings, which stays correct
            // even if the counter wraps.
            while (System.nanoTime() - startTimeNanos < delayNanos) {
                // This is the deadline in nanoTime terms, and it has the same value on every pass.
                long nanoTimeToSleep = startTimeNanos + delayNanos;
                try {
                    long nanosRemaining = nanoTimeToSleep - System.nanoTime();
                    SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor nanosRemaining: " + nanosRemaining);
                    if (nanosRemaining > 0) {
                        SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor sleep");
                        // toMillis truncates, so the loop repeats until the deadline: 1,500,000 ns
                        // remaining sleeps 1 ms, and under 1 ms remaining becomes sleep(0) and the
                        // loop spins until time is up.
                        Thread.sleep(TimeUnit.NANOSECONDS.toMillis(nanosRemaining));
                    }
                    SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor wake up");
                }
                catch (InterruptedException ex) {
                    // An interrupted sleep keeps the interrupt status and the task does not run.
                    SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.WARNING, "DelayedExecutor waiting for retry interrupted", ex);
                    Thread.currentThread().interrupt();
                    return;
                }
                catch (Exception ex) {
                    // Any other failure is only logged; waiting goes on and the task still runs
                    // after the deadline.
                    SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.WARNING, "DelayedExecutor waiting for retry failed", ex);
                }
            }
            SafetyNetAttestationBuilder.getLogger(context.builder).log(Level.INFO, "DelayedExecutor done waiting");
            // Runs on the calling thread, which has been blocked for the whole delay.
            task.run();
        }
    }
}
