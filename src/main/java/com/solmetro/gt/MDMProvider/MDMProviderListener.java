package com.solmetro.gt.MDMProvider;

/**
 * Told of compliance changes and of the device id that MDMProviderControl asks for.
 */
public interface MDMProviderListener {
    void onComplianceStateChange(ComplianceStatus complianceStatus);

    void onDeviceID(String deviceId);
}
