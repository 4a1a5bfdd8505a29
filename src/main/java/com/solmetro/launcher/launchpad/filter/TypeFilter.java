package com.solmetro.launcher.launchpad.filter;

import com.solmetro.launcher.launchpad.model.LaunchpadItem;

/**
 * The favourites, or the other apps.
 */
public class TypeFilter implements ItemFilter {
    private final ItemType type;

    public TypeFilter(ItemType type) {
        this.type = type;
    }

    @Override
    public boolean accept(LaunchpadItem item) {
        return item.isFavorite() == (type == ItemType.FAVORITES);
    }
}
