/*
 * Represents an attestation that never started because Play services were unavailable. It holds
 * the availability code. Whenever a failure listener is added, it calls that listener at once with
 * an AttestationPlayServicesException built from the code and a readable message. Success
 * listeners are accepted and ignored.
 */
package com.garrobex.attestation.impl;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;
import com.google.android.gms.common.ConnectionResult;

public final class PlayServicesFailureTask implements AttestationTask
{
    private final byte[] bytes;
    /**
     * An availability code from ConnectionResult; SafetyNetAttestationClient builds this task only
     * when the code is not SUCCESS.
     */
    private final int errorCode;

    PlayServicesFailureTask(byte[] bytes, int errorCode)
    {
        this.bytes = bytes;
        this.errorCode = errorCode;
    }

    @Override
    public final AttestationTask addOnFailureListener(AttestationFailureListener listener)
    {
        // Maps the code to a short message; ConnectionResult constants are compile-time ints, so
        // they can serve as switch labels.
        String errorMessage;
        switch (errorCode) {
            // Putting default first does not change matching: any code without its own case,
            // SUCCESS included, gets UNKNOWN.
            default: {
                errorMessage = "UNKNOWN";
                break;
            }

            case ConnectionResult.SERVICE_MISSING: {
                errorMessage = "missing play services";
                break;
            }

            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                errorMessage = "need to update play services";
                break;
            }

            // For example, an availability of SERVICE_DISABLED selects "play services disabled"
            // here, and the listener receives that message together with the same code.
            case ConnectionResult.SERVICE_DISABLED: {
                errorMessage = "play services disabled";
                break;
            }

            case ConnectionResult.SIGN_IN_REQUIRED: {
                errorMessage = "required sign in";
                break;
            }

            case ConnectionResult.INVALID_ACCOUNT: {
                errorMessage = "invalid account";
                break;
            }

            case ConnectionResult.RESOLUTION_REQUIRED: {
                errorMessage = "resolution required";
                break;
            }

            case ConnectionResult.NETWORK_ERROR: {
                errorMessage = "network error";
                break;
            }

            case ConnectionResult.INTERNAL_ERROR: {
                errorMessage = "internal error";
                break;
            }

            case ConnectionResult.SERVICE_INVALID: {
                errorMessage = "invalid service";
                break;
            }

            case ConnectionResult.DEVELOPER_ERROR: {
                errorMessage = "developer error";
                break;
            }

            case ConnectionResult.LICENSE_CHECK_FAILED: {
                errorMessage = "failed license check";
                break;
            }

            case ConnectionResult.CANCELED: {
                errorMessage = "canceled";
                break;
            }

            case ConnectionResult.TIMEOUT: {
                errorMessage = "timeout";
                break;
            }

            case ConnectionResult.INTERRUPTED: {
                errorMessage = "interrupted";
                break;
            }

            case ConnectionResult.API_UNAVAILABLE: {
                errorMessage = "api unavailable";
                break;
            }

            case ConnectionResult.SIGN_IN_FAILED: {
                errorMessage = "failed sign in";
                break;
            }

            case ConnectionResult.SERVICE_UPDATING: {
                errorMessage = "service updating";
                break;
            }

            case ConnectionResult.SERVICE_MISSING_PERMISSION: {
                errorMessage = "service missing permission";
                break;
            }

            case ConnectionResult.RESTRICTED_PROFILE: {
                errorMessage = "restricted profile";
                break;
            }
        }
        // Delivery is synchronous on the caller's thread and repeats for every listener added,
        // each one getting a new exception object.
        listener.onFailure(bytes, new AttestationPlayServicesException(errorCode, errorMessage));
        return this;
    }

    @Override
    public final AttestationTask addOnSuccessListener(AttestationSuccessListener listener)
    {
        // Success can never occur, so the listener is dropped and never called.
        return this;
    }
}
