package com.solmetro.gt.MDMProvider;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solmetro.valnoro.Printed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The MDM provider library through its public calls, with the container stand-in's device id and key maker. */
@RunWith(RobolectricTestRunner.class)
public class MDMProviderControlTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The README's example: run with `mvn -q -o test -Dtest=MDMProviderControlTest#readmeExample`. */
    @Test
    public void readmeExample() {
        String printed = Printed.by(() -> {
            MDMProviderControl mdm = MDMProviderControl.getInstance();
            mdm.requestCreationKeyPairAndCert(keys -> {
                // 0: the private key, 1: the public key (DER), 2: a self-signed certificate for the device (Base64)
                System.out.println("certificate " + new String(keys.get(2)).substring(0, 16) + "...");
                mdm.initialize(context, new MDMProviderListener() {
                    public void onComplianceStateChange(ComplianceStatus status) {
                        System.out.println("compliance " + status.getComplianceStatus() + ": " + status.getComplianceInfo());
                    }

                    public void onDeviceID(String deviceId) {
                        System.out.println("device id " + deviceId);
                    }
                }, keys.get(0));
                mdm.requestBBDDeviceID(true);
            });
        });
        assertTrue(printed.matches("certificate MII.{13}\\.\\.\\.\\ndevice id \\S+\\n"));
    }
}
