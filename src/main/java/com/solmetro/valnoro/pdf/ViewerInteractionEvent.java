/*
 * Holds one interaction on a page: the page index and two points, one in screen coordinates and
 * one in the event's own coordinates. The fields are final, and the Point references are stored as
 * passed.
 */
package com.solmetro.valnoro.pdf;

import android.graphics.Point;

public class ViewerInteractionEvent {
    private final int pageIndex;
    private final Point screenCoordinates;
    private final Point eventCoordinates;

    public ViewerInteractionEvent(int pageIndex, Point screenCoordinates, Point eventCoordinates) {
        this.pageIndex = pageIndex;
        this.screenCoordinates = screenCoordinates;
        this.eventCoordinates = eventCoordinates;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public Point getScreenCoordinates() {
        return screenCoordinates;
    }

    public Point getEventCoordinates() {
        return eventCoordinates;
    }

}
