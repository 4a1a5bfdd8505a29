package com.solmetro.launcher.bis.model;

import com.solmetro.launcher.util.Logger;

/**
 * Enum that represents the status of each of the vulnerability.
 */
public enum SecurityStatus {
  /**
   * Declaration order is severity order. SecurityReport sorts by ordinal, so reordering these
   * changes report ordering.
   */
  NONE("NONE"),
  UNKNOWN("UNKNOWN"),
  LOW("LOW"),
  MEDIUM("MEDIUM"),
  HIGH("HIGH"),
  CRITICAL("CRITICAL");

  private final String label;

  SecurityStatus(String label) {
    this.label = label;
  }

  /**
   * Create appropriate enum value from string label.
   *
   * @param label label of the enum to create.
   * @return an enum
   */
  public static SecurityStatus fromLabel(String label) {
    for (SecurityStatus val : values()) {
      // Matching ignores case. A null or unknown label falls through to UNKNOWN.
      if (val.label.equalsIgnoreCase(label)) return val;
    }
    // An unrecognized label falls back to UNKNOWN.
    Logger.warn("LAUNCHER_LIB LBIS", "Bad security value received. Using UNKNOWN.");
    return UNKNOWN;
  }

  @Override
  public String toString() {
    return label;
  }

  public String getLabel() {
    return label;
  }
}
