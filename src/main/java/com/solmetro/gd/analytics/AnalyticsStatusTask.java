/*
 * Captures an analytics on/off flag at construction and, when run, hands it to the native status
 * setter on the shared analytics instance.
 */
package com.solmetro.gd.analytics;

import com.garrobex.bis.core.BlackberryAnalyticsCommon;

class AnalyticsStatusTask implements Runnable {
    final boolean enabled;

    AnalyticsStatusTask(AnalyticsManager owner, boolean enabled) {
        this.enabled = enabled;
    }

    public void run() {
        BlackberryAnalyticsCommon.rynix().setBBRYAnalyticsStatusInNDK(this.enabled);
    }
}
