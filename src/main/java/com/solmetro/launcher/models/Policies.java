package com.solmetro.launcher.models;

import java.util.Collections;
import java.util.Map;

/**
 * A set of section policies of one application (id = its package name) or, with no id, a set of
 * sync markers.
 */
public class Policies {
    public static final Policies EMPTY = new Policies(null, Collections.<String, Boolean>emptyMap(),
            Collections.<String, String>emptyMap());

    private final String id;
    private final Map<String, Boolean> policies;
    private final Map<String, String> markers;

    public Policies(String id, Map<String, Boolean> policies, Map<String, String> markers) {
        this.id = id;
        this.policies = policies;
        this.markers = markers;
    }

    public String getId() {
        return id;
    }

    public Map<String, Boolean> getPolicies() {
        return policies;
    }

    public Map<String, String> getMarkers() {
        return markers;
    }
}
