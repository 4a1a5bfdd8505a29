package com.garrobex.attestation;

import android.content.Context;

import java.util.logging.Logger;

/**
 * Entry point of the attestation library: sets the logger and creates clients.
 */
public interface AttestationBuilder
{
    AttestationBuilder setLogger(Logger logger);

    AttestationClient createClient(Context context);
}
