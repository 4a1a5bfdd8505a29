/*
 * Builds the client chain of a retrying client around a deferred client around a SafetyNet client,
 * all sharing one AttestationContext that points back to this builder for its logger.
 */
package com.garrobex.attestation.impl;

import android.content.Context;

import com.garrobex.attestation.AttestationBuilder;
import com.garrobex.attestation.AttestationClient;

import java.util.logging.Logger;

public class SafetyNetAttestationBuilder implements AttestationBuilder
{
    private Logger logger = null;

    public SafetyNetAttestationBuilder()
    {
    }

    @Override
    public AttestationBuilder setLogger(Logger logger)
    {
        this.logger = logger;
        return SafetyNetAttestationBuilder.this;
    }

    @Override
    public AttestationClient createClient(Context context)
    {
        if (logger == null) {
            // Without a set logger, a named one is made whose suffix is the current millis modulo
            // 1000, so 123456 gives SNTAG456.
            logger = Logger.getLogger("SNTAG" + (System.currentTimeMillis() % 1000));
        }

        AttestationContext attestationContext = new AttestationContext(SafetyNetAttestationBuilder.this, context);
        return new RetryingAttestationClient(attestationContext, new DeferredAttestationClient(attestationContext, new SafetyNetAttestationClient(attestationContext)));
    }

    public static Logger getLogger(SafetyNetAttestationBuilder builder)
    {
        // Returns null until setLogger or createClient has run on that builder.
        return builder.logger;
    }
}
