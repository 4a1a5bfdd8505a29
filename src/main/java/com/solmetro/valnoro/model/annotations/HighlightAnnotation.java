/*
 * Highlight annotation that adds a list of MarkerInfo areas to the base state. The list is fixed
 * at construction and returned as the same reference.
 */
package com.solmetro.valnoro.model.annotations;

import com.solmetro.valnoro.model.ColorDto;

import java.util.List;

public class HighlightAnnotation extends AbsBaseAnnotation {

    private final List<MarkerInfo> mMarkers;

    public HighlightAnnotation(ColorDto colorDto, Rectangle rectangle, List<MarkerInfo> markers, long id, int page) {
        super(colorDto, rectangle, id, page);
        this.mMarkers = markers;
    }

    public List<MarkerInfo> getMarkers() {
        return mMarkers;
    }
}
