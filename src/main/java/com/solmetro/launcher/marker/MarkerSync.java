/*
 * Writes or removes the marker kept for the handle's key.
 */
package com.solmetro.launcher.marker;

public interface MarkerSync {
      void update(String marker);
      void remove();
}
