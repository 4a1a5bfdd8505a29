package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;

/**
 * A task that has already failed because Play Services reported an unavailable state. It never
 * reports success.
 */
public final class PlayServicesFailureTask implements AttestationTask
{
    private final byte[] bytes;
    private final int errorCode;

    PlayServicesFailureTask(byte[] bytes, int errorCode)
    {
        this.bytes = bytes;
        this.errorCode = errorCode;
    }

    @Override
    public final AttestationTask addOnFailureListener(AttestationFailureListener listener)
    {
        String errorMessage;
        // Codes without a case, such as 12 or anything above 20, report "UNKNOWN".
        switch (errorCode) {
            default: {
                errorMessage = "UNKNOWN";
                break;
            }

            case 1: {
                errorMessage = "missing play services";
                break;
            }

            case 2: {
                errorMessage = "need to update play services";
                break;
            }

            case 3: {
                errorMessage = "play services disabled";
                break;
            }

            case 4: {
                errorMessage = "required sign in";
                break;
            }

            case 5: {
                errorMessage = "invalid account";
                break;
            }

            case 6: {
                errorMessage = "resolution required";
                break;
            }

            case 7: {
                errorMessage = "network error";
                break;
            }

            case 8: {
                errorMessage = "internal error";
                break;
            }

            case 9: {
                errorMessage = "invalid service";
                break;
            }

            case 10: {
                errorMessage = "developer error";
                break;
            }

            case 11: {
                errorMessage = "failed license check";
                break;
            }

            case 13: {
                errorMessage = "canceled";
                break;
            }

            case 14: {
                errorMessage = "timeout";
                break;
            }

            case 15: {
                errorMessage = "interrupted";
                break;
            }

            case 16: {
                errorMessage = "api unavailable";
                break;
            }

            case 17: {
                errorMessage = "failed sign in";
                break;
            }

            case 18: {
                errorMessage = "service updating";
                break;
            }

            case 19: {
                errorMessage = "service missing permission";
                break;
            }

            case 20: {
                errorMessage = "restricted profile";
                break;
            }
        }
        // The failure is delivered at once, on the caller's thread, to each listener as it is
        // added. The code is kept unchanged, so the retry layer retries only network error,
        // internal error, timeout and interrupted.
        listener.onFailure(bytes, new AttestationPlayServicesException(errorCode, errorMessage));
        return this;
    }

    @Override
    public final AttestationTask addOnSuccessListener(AttestationSuccessListener listener)
    {
        // Success listeners are dropped without being called.
        return this;
    }
}
