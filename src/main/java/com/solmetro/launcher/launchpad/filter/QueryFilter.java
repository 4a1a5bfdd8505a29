package com.solmetro.launcher.launchpad.filter;

import com.solmetro.launcher.launchpad.model.LaunchpadItem;

import java.util.Locale;

/**
 * The apps, favourites included, whose name holds the lower case query.
 */
public class QueryFilter implements ItemFilter {
    private String query = "";

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public boolean accept(LaunchpadItem item) {
        String title = item.getTitle();
        return title != null && title.toLowerCase(Locale.getDefault()).contains(query);
    }
}
