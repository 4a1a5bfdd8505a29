/*
 * Bundles the builder, whose logger every component reads, with the Android Context shared by one
 * client chain.
 */
package com.garrobex.attestation.impl;

import android.content.Context;

public final class AttestationContext
{
    public SafetyNetAttestationBuilder builder;
    public Context context;

    public AttestationContext()
    {
    }

    AttestationContext(SafetyNetAttestationBuilder builder, Context context)
    {
        this.builder = builder;
        this.context = context;
    }
}
