/*
 * Holds the launcher button's alpha and security status and pushes each change to one listener;
 * the setters notify even when the value is unchanged.
 */
package com.solmetro.launcher.button;

import com.solmetro.launcher.bis.model.SecurityStatus;

public class LauncherButtonViewModel {
    private SecurityStatus status;
    private float buttonAlpha;
    private LauncherButtonViewModelListener listener;

    public LauncherButtonViewModel() {
        // Starts half transparent, with status NONE, until real values are set.
        this.buttonAlpha = 0.5f;
        this.status = SecurityStatus.NONE;
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops notifications.
     */
    public void setListener(LauncherButtonViewModelListener listener) {
        this.listener = listener;
    }

    public float getButtonAlpha() {
        return buttonAlpha;
    }

    public void setButtonAlpha(float buttonAlpha) {
        this.buttonAlpha = buttonAlpha;
        if (listener != null) {
            listener.onAlphaChanged(buttonAlpha);
        }
    }

    public void setStatus(SecurityStatus status) {
        this.status = status;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
    }

    public SecurityStatus getStatus() {
        return status;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface LauncherButtonViewModelListener {
        void onAlphaChanged(float alpha);
        void onStatusChanged(SecurityStatus status);
    }
}
