/*
 * Wraps a map from string keys to DocumentAnnotations, keeping and returning the caller's own map.
 */
package com.solmetro.valnoro.model.annotations;

import java.util.Map;

public class AnnotationsPerUser {
    private final Map<String, DocumentAnnotations> mMap;

    public AnnotationsPerUser(Map<String, DocumentAnnotations> map) {
        mMap = map;
    }

    public Map<String, DocumentAnnotations> getMap() {
        return mMap;
    }


}
