// Stand-in of the container SDK (closed, not served): the container's state callbacks to the app.
package com.solmetro.gd;

import java.util.Map;

public interface GDStateListener {
    void onAuthorized();

    void onLocked();

    void onWiped();

    void onUpdateConfig(Map<String, Object> settings);

    void onUpdatePolicy(Map<String, Object> policyValues);

    void onUpdateServices();

    /** Optional: an app that does not follow entitlements leaves it out. */
    default void onUpdateEntitlements() {
    }
}
