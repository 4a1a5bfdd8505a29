package com.solmetro.launcher.models;

import java.util.Date;
import java.util.List;

/**
 * The launch pad order of one device as kept on the server, tagged with the marker of the edit.
 */
public class OrderingInfo {
    public final String id;
    public final List<OrderingItem> order;
    public final Date updateTime;
    public final String marker;

    public OrderingInfo(String id, List<OrderingItem> order, Date updateTime, String marker) {
        this.id = id;
        this.order = order;
        this.updateTime = updateTime;
        this.marker = marker;
    }
}
