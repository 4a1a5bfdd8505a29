package com.solmetro.launcher.model;

import com.solmetro.launcher.launchpad.model.LaunchpadItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The launch pad's items in their order; favourites are items flagged as such.
 */
public class SectionsModel {
    private List<LaunchpadItem> sections = new ArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public List<LaunchpadItem> getSections() {
        return sections;
    }

    public void setSections(List<LaunchpadItem> items) {
        sections = new ArrayList<>(items);
        notifyChanged();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        for (Listener listener : listeners) {
            listener.onSectionsChanged();
        }
    }

    public interface Listener {
        void onSectionsChanged();
    }
}
