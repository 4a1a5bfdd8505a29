/*
 * Bridges a PolicyListener to a DataChannel named "launcher": upload, fetch and delete calls go
 * out through the channel, and the channel's callbacks are forwarded to the listener. Upload
 * success and failure both reach onPoliciesUploaded, told apart only by the boolean; fetched
 * policies and marker removals pass through unchanged.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.network.DataChannel;
import com.solmetro.launcher.util.Logger;

public class PolicySync implements DataChannel.Listener<Policies> {

    /**
     * Access Channel to external launcher resources
     */
    private final DataChannel<Policies> channel;
    private final PolicyListener manager;

    public PolicySync(PolicyListener manager) {
        this.manager = manager;
        // The channel is given this object as its listener, so its callbacks arrive in the
        // override methods below.
        this.channel = new DataChannel<>("launcher", this);
    }

    /**
     * Upload policies to the server.
     */
    public void upload(Policies policies) {
        Logger.info(PolicySync.class, "Upload policies to server.");
        channel.upload(policies);
    }

    @Override
    public void removeMarker(String key) {
        manager.onMarkerRemoved(key);
    }

    /**
     * Request policies from the server
     */
    public void fetchPolicies() {
        Logger.info(PolicySync.class, "Receive policies from server.");
        channel.fetch(Policies.class);
    }

    @Override
    public void onUploadSucceeded(Policies policies) {
        manager.onPoliciesUploaded(policies, true);
    }

    @Override
    public void onPoliciesReceived(Policies policies) {
        manager.onPoliciesReceived(policies);
    }

    @Override
    public void onUploadFailed(Policies policies) {
        manager.onPoliciesUploaded(policies, false);
    }

    public void deletePolicy(String id) {
        channel.delete(id);
    }
}
