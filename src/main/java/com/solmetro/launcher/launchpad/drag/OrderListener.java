package com.solmetro.launcher.launchpad.drag;

/**
 * Told when the user moved an item.
 */
public interface OrderListener {
    void onOrderChanged();
}
