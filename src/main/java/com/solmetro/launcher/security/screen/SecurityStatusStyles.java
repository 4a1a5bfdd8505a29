package com.solmetro.launcher.security.screen;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;

/**
 * The colour, title and icon that show a security status.
 */
public final class SecurityStatusStyles {

    private SecurityStatusStyles() {
    }

    public static int getColorRes(SecurityStatus status) {
        switch (status) {
            case LOW:
                return R.color.launcher_bis_green;
            case MEDIUM:
                return R.color.launcher_bis_yellow;
            case HIGH:
                return R.color.launcher_bis_red;
            case CRITICAL:
                return R.color.launcher_bis_marron;
            default:
                return R.color.launcher_bis_grey;
        }
    }

    public static int getTitle(SecurityStatus status) {
        switch (status) {
            case LOW:
                return R.string.launcher_security_status_low;
            case MEDIUM:
                return R.string.launcher_security_status_medium;
            case HIGH:
                return R.string.launcher_security_status_high;
            case CRITICAL:
                return R.string.launcher_security_status_critical;
            default:
                return R.string.launcher_security_status_unknown;
        }
    }

    public static int getIconRes(SecurityStatus status) {
        switch (status) {
            case LOW:
                return R.drawable.ic_bis_green_badge;
            case MEDIUM:
                return R.drawable.ic_bis_yellow_badge;
            case HIGH:
                return R.drawable.ic_bis_red_badge;
            case CRITICAL:
                return R.drawable.ic_bis_marron_badge;
            default:
                return R.drawable.ic_bis_grey_badge;
        }
    }
}
