package com.garrobex.analytics.analyticsengine;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDAndroidAPI;
import com.solmetro.gd.containerstate.ContainerState;
import com.solmetro.gd.utility.DynamicsSharedUserID;

/**
 * Hands the analytics engine the container's components.
 */
class GdComponentProvider {
    static GDAndroidAPI getGdAndroidApi() {
        return GDAndroid.getInstance();
    }

    static DynamicsSharedUserID getSharedUserIdProvider() {
        return new DynamicsSharedUserID();
    }

    static ContainerState getContainerState() {
        return new ContainerState();
    }
}
