/*
 * Receives PolicySync results: fetched policies, upload outcome flags and removed marker keys.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.models.Policies;

public interface PolicyListener {

    void onPoliciesReceived(Policies policies);

    void onPoliciesUploaded(Policies policies, boolean status);

    void onMarkerRemoved(String key);
}
