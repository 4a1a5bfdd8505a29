/*
 * On each connectivity-change broadcast, this receiver visits every callback in the shared
 * registry. For each one, it lets that callback's monitor poll for a network. When the network is
 * there, it runs the callback's action and then unregisters that monitor.
 */
package com.garrobex.attestation.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;

import java.util.logging.Level;

public final class ConnectivityReceiver extends BroadcastReceiver
{
  private final CallbackRegistry registry;

  public ConnectivityReceiver(final CallbackRegistry registry)
  {
    this.registry = registry;
  }

  @Override
  public final void onReceive(final Context context, final Intent intent)
  {
    // A null intent or any other action is ignored.
    if (intent != null && "android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
    {
      CallbackRegistry callbackRegistry = this.registry;

        // The synchronized wrapper does not guard iteration, so the loop holds the set's own lock.
        synchronized (callbackRegistry.callbacks)
        {
          for (PendingCallback cb: callbackRegistry.callbacks)
          {
            Log.e("SNL ", "NNL " +cb.getClass().getSimpleName()+"true" );
            SafetyNetAttestationBuilder.getLogger(cb.monitor.context.builder).log(Level.INFO, "SNL  NHE: true");
            // Each callback can block the broadcast thread for up to about 100 ms, so the delays
            // add up across callbacks.
            boolean hasNetwork= cb.monitor.waitForNetwork();
            if (hasNetwork)
            {
              cb.action.run();
              cb.monitor.unregister();
            }
            SafetyNetAttestationBuilder.getLogger(cb.monitor.context.builder).log(Level.INFO, "SNL  NHQ: " + hasNetwork);
          }
        }

    }
  }
}
