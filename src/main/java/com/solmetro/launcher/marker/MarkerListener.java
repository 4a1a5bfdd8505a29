/*
 * Callback that receives the marker string reported by a marker service.
 */
package com.solmetro.launcher.marker;

public interface MarkerListener {
    void deliver(String marker);
}
