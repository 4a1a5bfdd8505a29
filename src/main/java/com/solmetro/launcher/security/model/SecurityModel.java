package com.solmetro.launcher.security.model;

import com.solmetro.launcher.bis.model.SecurityReport;
import com.solmetro.launcher.bis.model.SecurityStatus;

/**
 * The device's security (BIS) status and its latest report.
 */
public interface SecurityModel {
    SecurityStatus getStatus();

    SecurityReport getReport();

    void addListener(StatusListener listener);

    void removeListener(StatusListener listener);

    interface StatusListener {
        void onSecurityStatusChanged(SecurityStatus status);
    }
}
