package com.garrobex.attestation.playServices;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public final class PlayServicesChecker
{
    public PlayServicesChecker()
    {
    }

    // The Play Services availability code, ConnectionResult.SUCCESS when they can be used.
    public static int getAvailability(final Context context)
    {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
