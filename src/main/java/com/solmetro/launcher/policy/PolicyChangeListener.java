package com.solmetro.launcher.policy;

/**
 * Only signals that policies changed; the receiver must read the new state itself.
 */
public interface PolicyChangeListener {

    /**
     * This method will be triggered when policies are updated.
     */
    void onPoliciesChanged();
}
