/*
 * A stateless static helper that decides whether the device has a usable network. It combines
 * ConnectivityManager's active network with a Google Play Services availability check.
 */
package com.garrobex.attestation.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.GoogleApiAvailability;

public final class NetworkChecker
{
  NetworkChecker()
  {
  }

  // True when a network is connected and Play Services does not report a network error (7).
  public static boolean isNetworkAvailable(final Context context)
  {
    final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // A null active network counts as offline, while a connection that is still being set up
    // counts as available.
    final boolean connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    // Play Services is queried even when there is no connection, and any result other than 7
    // passes.
    final boolean serviceAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 7;
    return connected && serviceAvailable;
  }
}
