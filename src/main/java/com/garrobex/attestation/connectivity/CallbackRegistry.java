/*
 * Holds the set of pending callbacks that a monitor and its connectivity receiver share.
 */
package com.garrobex.attestation.connectivity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CallbackRegistry
{
  public final Set<PendingCallback> callbacks;

  CallbackRegistry()
  {
      // Anyone iterating this wrapped set must hold its lock.
      Set<PendingCallback> instance = Collections.synchronizedSet((Set<PendingCallback>)new LinkedHashSet<PendingCallback>());
    this.callbacks = instance;
  }

}
