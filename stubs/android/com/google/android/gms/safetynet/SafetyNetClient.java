/*
 * Stand-in for play-services-safetynet's SafetyNetClient (not served). It rebuilds no attestation
 * service: the system property "gms.safetynet.status" (read at each call) sets the answer. Unset
 * or 0, attest succeeds with an unsigned JWS (alg "none") whose payload holds the nonce (Base64),
 * the time and the app's package name; any other value is a CommonStatusCodes code that attest
 * fails with, as an ApiException. The task completes at once and calls its listeners on the main
 * thread, as play-services-tasks does.
 */
package com.google.android.gms.safetynet;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;

public class SafetyNetClient
{
    public static final String STATUS_PROPERTY = "gms.safetynet.status";

    private final Context context;

    SafetyNetClient(Context context)
    {
        this.context = context;
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey)
    {
        int status = Integer.getInteger(STATUS_PROPERTY, CommonStatusCodes.SUCCESS);
        if (status != CommonStatusCodes.SUCCESS)
        {
            return Tasks.forException(new ApiException(new Status(status, CommonStatusCodes.getStatusCodeString(status))));
        }
        String payload = "{\"nonce\":\"" + Base64.encodeToString(nonce, Base64.NO_WRAP)
                + "\",\"timestampMs\":" + System.currentTimeMillis()
                + ",\"apkPackageName\":\"" + context.getPackageName() + "\"}";
        return Tasks.forResult(new SafetyNetApi.AttestationResponse(
                encode("{\"alg\":\"none\"}") + "." + encode(payload) + "."));
    }

    private static String encode(String text)
    {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
