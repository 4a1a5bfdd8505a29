package com.garrobex.attestation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;
import com.garrobex.attestation.playServices.AttestationPlayServicesException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.solmetro.valnoro.Printed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The attestation library through its public call, with the SafetyNet stand-in set by its system
 * property and Play Services made available (or not) by the shadow below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttestationTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class AttestationTest {

    /** Play Services on the test device: the availability code that the test sets. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        static int availability = ConnectionResult.SUCCESS;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return availability;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final byte[] nonce = {1, 2, 3, 4};
    private String jws;
    private Exception failure;

    @After
    public void reset() {
        System.clearProperty(SafetyNetClient.STATUS_PROPERTY);
        PlayServices.availability = ConnectionResult.SUCCESS;
    }

    private void attest() {
        Logger quiet = Logger.getAnonymousLogger();
        quiet.setLevel(Level.OFF);
        new SafetyNetAttestationBuilder().setLogger(quiet).createClient(context).attest(nonce)
                .addOnSuccessListener((n, result) -> { assertArrayEquals(nonce, n); jws = result; })
                .addOnFailureListener((n, e) -> failure = e);
        ShadowLooper.idleMainLooper();
    }

    private void passMinutes(long minutes) {
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
    }

    /** The README's example: run with `mvn -q -o test -Dtest=AttestationTest#readmeExample`. */
    @Test
    public void readmeExample() {
        String printed = Printed.by(() -> {
            byte[] nonce = "nonce-1234".getBytes();
            new SafetyNetAttestationBuilder().createClient(context)
                    .attest(nonce)
                    .addOnSuccessListener((n, jws) -> System.out.println("attested " + new String(n) + ": " + jws))
                    .addOnFailureListener((n, e) -> System.out.println("attestation failed: " + e));
        });
        assertTrue(printed.startsWith("attested nonce-1234: ey"));
    }

    @Test
    public void pendingCallRunsWhenTheNetworkComesBack() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        attest();
        assertNull(jws);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertNotNull(jws);
        assertNull(failure);
    }

    @Test
    public void retryableFailureIsRetriedWithGrowingBackOff() {
        System.setProperty(SafetyNetClient.STATUS_PROPERTY, "7");  // network error
        attest();
        passMinutes(1);  // the first retry, failing again
        System.setProperty(SafetyNetClient.STATUS_PROPERTY, "0");
        passMinutes(1);
        assertNull(jws);
        passMinutes(1);  // the second retry comes two minutes after the first
        assertNotNull(jws);
        assertNull(failure);
    }

    @Test
    public void failuresThatAreNotRetriedReachTheFailureListener() {
        System.setProperty(SafetyNetClient.STATUS_PROPERTY, "10");  // developer error
        attest();
        assertEquals(10, ((AttestationPlayServicesException) failure).getCode());

        failure = null;
        PlayServices.availability = ConnectionResult.SERVICE_MISSING;
        attest();
        assertEquals(ConnectionResult.SERVICE_MISSING, ((AttestationPlayServicesException) failure).getCode());
        assertEquals("missing play services", failure.getMessage());
        passMinutes(60);
        assertNull(jws);
    }
}
