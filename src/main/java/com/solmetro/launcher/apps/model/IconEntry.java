package com.solmetro.launcher.apps.model;

/**
 * A shortcut icon: the shortcut id and the image as Base64 text.
 */
public class IconEntry {
    private final String id;
    private final String img;

    public IconEntry(String id, String img) {
        this.id = id;
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }
}
