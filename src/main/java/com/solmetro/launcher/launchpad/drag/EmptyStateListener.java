package com.solmetro.launcher.launchpad.drag;

public interface EmptyStateListener {
    void setSectionsEmpty(boolean isEmpty);

    void setFavoritesEmpty(boolean isEmpty);
}
