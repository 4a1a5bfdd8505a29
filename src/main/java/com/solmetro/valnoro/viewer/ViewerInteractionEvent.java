/*
 * Holds one viewer touch: the page index plus the same point in screen and page coordinates. The
 * fields are fixed at construction, but the PointF objects are kept as passed, so a caller that
 * changes them afterwards also changes this event.
 */
package com.solmetro.valnoro.viewer;

import android.graphics.PointF;

public class ViewerInteractionEvent {
    private final int pageIndex;
    private final PointF screenCoordinates;
    private final PointF pageCoordinates;

    public ViewerInteractionEvent(int pageIndex, PointF screenCoordinates, PointF pageCoordinates) {
        this.pageIndex = pageIndex;
        this.screenCoordinates = screenCoordinates;
        this.pageCoordinates = pageCoordinates;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public PointF getScreenCoordinates() {
        return screenCoordinates;
    }

    public PointF getPageCoordinates() {
        return pageCoordinates;
    }
}
