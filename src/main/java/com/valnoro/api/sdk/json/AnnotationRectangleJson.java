/*
 * Describes an annotation rectangle by two opposite corner points, the upper right and the lower
 * left.
 */
package com.valnoro.api.sdk.json;

public class AnnotationRectangleJson extends AnnotationFieldBaseJson {

    /**
     * The setters store whatever points they are given and compare nothing, so getting the corners
     * the right way round is left to the caller.
     */
    private AnnotationPointJson upperRightCorner;
    private AnnotationPointJson lowerLeftCorner;

    public AnnotationPointJson getUpperRightCorner() {
        return upperRightCorner;
    }

    public void setUpperRightCorner(AnnotationPointJson upperRightCorner) {
        this.upperRightCorner = upperRightCorner;
    }

    public AnnotationPointJson getLowerLeftCorner() {
        return lowerLeftCorner;
    }

    public void setLowerLeftCorner(AnnotationPointJson lowerLeftCorner) {
        this.lowerLeftCorner = lowerLeftCorner;
    }
}
