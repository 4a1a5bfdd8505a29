package com.solmetro.launcher;

import com.solmetro.launcher.util.EventBus;

/**
 * Passes the container's state changes on to the launcher's parts.
 */
final class GDStateNotifier {

    private GDStateNotifier() {
    }

    /**
     * The host's section policies changed: PolicyManager takes them again.
     */
    static void onUpdatePolicy() {
        EventBus.post(new EventBus.Event("gd_policy_update"));
    }
}
