/*
 * Callback handed a Policies object, invoked by PolicyManager after successful uploads.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.models.Policies;

public interface PolicyInterceptor {
    void apply(Policies policies);
}
