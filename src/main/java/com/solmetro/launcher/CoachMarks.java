/*
 * Keeps the ids of coach marks already shown in one shared set. The set is loaded from
 * CoachMarkStorage on first access and saved whenever it changes. The public methods are
 * synchronized on the class.
 */
package com.solmetro.launcher;

import com.solmetro.launcher.storage.CoachMarkStorage;
import com.solmetro.launcher.util.Logger;

import java.util.HashSet;

public class CoachMarks {
  private static HashSet<Integer> shownMarks;

  public static synchronized void markShown(int mark) {
    // add returns false for a duplicate id, so storage is written only when the set grows.
    if (getMarks().add(mark)) {
      save();
    }
  }

  public static synchronized boolean isUnseen(int mark) {
    return ! getMarks().contains(mark);
  }

  private static void save() {
    if (shownMarks != null) {
      if (! CoachMarkStorage.saveShownMarks(shownMarks)) {
        Logger.warn(CoachMarks.class, "LAUNCHER_LIB", "Can't save coach marks");
      }
    }
  }

  public static synchronized void reset() {
    shownMarks = new HashSet<>();
    save();
  }

  private static HashSet<Integer> getMarks() {
    if (shownMarks == null){
      shownMarks = CoachMarkStorage.loadShownMarks();
      // When storage yields null, reset installs an empty set and saves it, so getMarks still
      // returns non-null.
      if(shownMarks == null){
        Logger.warn(CoachMarks.class, "LAUNCHER_LIB", "Can't load coach marks, resetting");
        reset();
      }
    }
    return shownMarks;
  }
}
