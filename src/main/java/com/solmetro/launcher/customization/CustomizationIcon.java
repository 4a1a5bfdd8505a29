package com.solmetro.launcher.customization;

/**
 * A launcher button image of a customization.
 */
public final class CustomizationIcon {

    /**
     * ACTIVE shows while the button is pressed or the launch pad is open, IDLE otherwise.
     */
    public enum IconState {
        ACTIVE,
        IDLE
    }

    private CustomizationIcon() {
    }
}
