package com.solmetro.launcher.apps.model;

public class Shortcut {
    private final int type;
    private final String id;
    private final String name;
    private final String iconChKey;
    private final ShortcutExtra extra;

    public Shortcut(int type, String id, String name, String iconChKey, ShortcutExtra extra) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.iconChKey = iconChKey;
        this.extra = extra;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconChKey() {
        return iconChKey;
    }

    public ShortcutExtra getExtra() {
        return extra;
    }
}
