package com.solmetro.launcher.launchpad.filter;

import com.solmetro.launcher.launchpad.model.LaunchpadItem;

/**
 * Chooses the launch pad items that a list shows.
 */
public interface ItemFilter {
    boolean accept(LaunchpadItem item);
}
