/*
 * Creates a marker sync handle bound to one id and its listener.
 */
package com.solmetro.launcher.marker;

public interface MarkerServiceFactory {

    MarkerSync createService(String localId, MarkerListener listener);
}
