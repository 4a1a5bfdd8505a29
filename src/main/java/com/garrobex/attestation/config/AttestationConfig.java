package com.garrobex.attestation.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The attestation settings of the hosting app.
 */
public final class AttestationConfig
{
    // The application's manifest meta-data that holds the SafetyNet API key.
    public static final String API_KEY = "com.garrobex.attestation.API_KEY";

    private static final AttestationConfig instance = new AttestationConfig();

    private AttestationConfig()
    {
    }

    public static AttestationConfig getInstance()
    {
        return instance;
    }

    // The API key of the app's meta-data, null when the app names none.
    public String getApiKey(final Context context)
    {
        try
        {
            final Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(API_KEY);
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            return null;
        }
    }
}
