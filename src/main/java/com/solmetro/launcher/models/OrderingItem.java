package com.solmetro.launcher.models;

import java.util.List;
import java.util.Objects;

/**
 * One entry of an ordering: an application, or a named group of entries.
 */
public class OrderingItem {
    public enum Type {
        Application,
        Group
    }

    public final Type type;
    public final String name;
    public final Boolean isSection;
    public final String appId;
    public final List<OrderingItem> childs;
    public final Boolean isFavorite;

    public OrderingItem(Type type, String name, Boolean isSection, String appId, List<OrderingItem> childs) {
        this(type, name, isSection, appId, childs, false);
    }

    public OrderingItem(Type type, String name, Boolean isSection, String appId, List<OrderingItem> childs,
                        Boolean isFavorite) {
        this.type = type;
        this.name = name;
        this.isSection = isSection;
        this.appId = appId;
        this.childs = childs;
        this.isFavorite = isFavorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OrderingItem)) {
            return false;
        }
        OrderingItem other = (OrderingItem) o;
        return type == other.type && Objects.equals(name, other.name) && Objects.equals(isSection, other.isSection)
                && Objects.equals(appId, other.appId) && Objects.equals(childs, other.childs)
                && Objects.equals(isFavorite, other.isFavorite);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, isSection, appId, childs, isFavorite);
    }
}
