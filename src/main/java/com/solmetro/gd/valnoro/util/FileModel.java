package com.solmetro.gd.valnoro.util;

/**
 * A file that another app transferred to this one, as the file list shows it: its name, its path
 * in the secure storage and whether it is selected.
 */
public class FileModel {
    private final String path;
    private boolean selected;

    public FileModel(String path) {
        this.path = path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
