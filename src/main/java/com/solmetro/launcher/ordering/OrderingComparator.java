/*
 * Sorts apps in ascending rank by subtracting the two ranks reported by the supplied OrderRanker.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.AppInfo;

import java.util.Comparator;

public class OrderingComparator implements Comparator<AppInfo> {
    private OrderRanker ranker;

    public OrderingComparator(OrderRanker ranker) {
        this.ranker = ranker;
    }
    @Override
    public int compare(AppInfo app, AppInfo other) {
        // An app ranked -1, such as one absent from the ranker's list, sorts before every ranked
        // app.
        return ranker.rankOf(app).intValue() - ranker.rankOf(other).intValue();
    }
}
