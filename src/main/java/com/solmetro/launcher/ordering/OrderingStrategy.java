/*
 * Builds a ranker for a given list of apps.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.AppInfo;

import java.util.List;

public interface OrderingStrategy {
    OrderRanker rank(List<AppInfo> apps);
}
