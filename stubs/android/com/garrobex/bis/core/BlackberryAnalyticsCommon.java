// Stand-in of the container SDK (closed, not served): the analytics engine's native side; the
// stand-in only keeps the status that it is told.
package com.garrobex.bis.core;

public class BlackberryAnalyticsCommon {
    private static final BlackberryAnalyticsCommon instance = new BlackberryAnalyticsCommon();
    private volatile boolean enabled;

    public static BlackberryAnalyticsCommon rynix() {
        return instance;
    }

    public void setBBRYAnalyticsStatusInNDK(boolean enabled) {
        this.enabled = enabled;
    }
}
