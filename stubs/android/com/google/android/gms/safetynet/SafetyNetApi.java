/*
 * Stand-in for play-services-safetynet's SafetyNetApi (not served): only the attestation response
 * that the attestation library reads.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi
{
    class AttestationResponse
    {
        private final String jwsResult;

        public AttestationResponse(String jwsResult)
        {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult()
        {
            return jwsResult;
        }
    }
}
