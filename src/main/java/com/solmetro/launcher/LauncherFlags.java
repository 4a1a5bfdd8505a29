/*
 * Holds one boxed Boolean default flag, set to false.
 */
package com.solmetro.launcher;

public final class LauncherFlags {
  public final static Boolean DEFAULT_FLAG = false;
}
