/*
 * Manages connectivity waiting for an attestation context. The constructor builds a callback
 * registry and a receiver bound to that same registry, and it starts with registered false and
 * pendingCallback null. waitForNetwork briefly polls NetworkChecker for availability. unregister
 * detaches the receiver from the Android context and removes pendingCallback from the registry,
 * but only when registered is true; otherwise it just logs.
 */
package com.garrobex.attestation.connectivity;

import com.garrobex.attestation.impl.AttestationContext;
import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;

import java.util.logging.Level;

public final class ConnectivityMonitor
{
  public final CallbackRegistry callbacks;
  public final ConnectivityReceiver receiver;
  public final AttestationContext context;
  public boolean registered;
  public PendingCallback pendingCallback;

  public ConnectivityMonitor( final AttestationContext context)
  {
    this.callbacks = new CallbackRegistry();
    this.receiver = new ConnectivityReceiver(this.callbacks);
    new NetworkChecker();
    this.registered = false;
    this.pendingCallback = null;
    this.context = context;
  }

  // Polls the network state for up to 100 ms.
  final boolean waitForNetwork()
  {
    final long time = System.currentTimeMillis();
    boolean connected = false;
    // The check comes before the 25 ms sleep, so a network found on the first poll still returns
    // about 25 ms later, and the loop makes about four checks in its 100 ms window. An interrupt
    // only cuts one sleep short.
    while (System.currentTimeMillis() < time + 100L && !connected)
    {
      connected = NetworkChecker.isNetworkAvailable(this.context.context);
      try
      {
        Thread.sleep(25L);
      }
      catch (InterruptedException ex)
      {
      }
    }
    return connected;
  }

  public final void unregister()
  {
    if (this.registered)
    {
      this.context.context.unregisterReceiver(this.receiver);

        // A null pendingCallback is simply not found in the set, so nothing is removed.
        this.callbacks.callbacks.remove(pendingCallback);
        this.registered = false;

      SafetyNetAttestationBuilder.getLogger(this.context.builder).log(Level.INFO, "SNL  NHUNU");
    }
    else
    {
      SafetyNetAttestationBuilder.getLogger(this.context.builder).log(Level.INFO, "SNL  NHUNUWS");
    }

  }
}
