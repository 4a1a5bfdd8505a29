package com.solmetro.launcher.presence;

/**
 * Event listener for when presence info changes
 */
public interface PresenceListener {
    /**
     * Called when presence information changes.
     * @param presenceInfo Current presence information, or null if none available.
     */
    void onPresenceUpdate(PresenceInfo presenceInfo);
}
