/*
 * Stand-in for the SafetyNet entry point of play-services-safetynet, which the registry does not
 * serve. An attestation service is not rebuilt: see SafetyNetClient for what the stand-in answers.
 */
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet
{
    private SafetyNet()
    {
    }

    public static SafetyNetClient getClient(Context context)
    {
        return new SafetyNetClient(context);
    }
}
