/*
 * Gives an app's rank; OrderingComparator sorts lower ranks first.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.AppInfo;

public interface OrderRanker {
    Integer rankOf(AppInfo app);
}
