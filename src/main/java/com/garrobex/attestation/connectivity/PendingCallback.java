/*
 * Pairs an action to run once the network returns with the monitor that polls for that network and
 * is unregistered afterwards.
 */
package com.garrobex.attestation.connectivity;

public final class PendingCallback
{
  ConnectivityMonitor monitor;
  Runnable action;

  public PendingCallback( final ConnectivityMonitor connectivityMonitor,
                          final Runnable action)
  {
    this.monitor = connectivityMonitor;
    this.action = action;
  }
}
