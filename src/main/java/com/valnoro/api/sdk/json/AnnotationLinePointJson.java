/*
 * Extends an annotation point with an end style, so a line endpoint carries its coordinates and
 * its cap together.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

public class AnnotationLinePointJson extends AnnotationPointJson {

    AnnotationLineEndStyle style;

    /**
     * Leaves style null; the coordinates get whatever the parent's no-argument constructor sets.
     */
    public AnnotationLinePointJson(){

    }

    /**
     * Hands x and y to the AnnotationPointJson constructor, then stores the style.
     */
    public AnnotationLinePointJson(Float x, Float y, AnnotationLineEndStyle style) {
        super(x, y);
        this.style = style;
    }

    public AnnotationLineEndStyle getStyle() {
        return style;
    }

    public void setStyle(AnnotationLineEndStyle style) {
        this.style = style;
    }
}
