/*
 * Models a line annotation. The constructor fixes the annotation type to LINE through the parent
 * and sets a width of 1, while both end points stay null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AnnotationType;

public final class LineDocumentAnnotationJson extends GeometricalObjectDocumentAnnotationJson {

    private Integer lineWidth;
    private AnnotationLinePointJson endPoint;
    private AnnotationLinePointJson beginningPoint;

    public LineDocumentAnnotationJson() {
        super(AnnotationType.LINE);
        this.lineWidth = 1;
    }

    public AnnotationLinePointJson getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(AnnotationLinePointJson endPoint) {
        this.endPoint = endPoint;
    }

    public AnnotationLinePointJson getBeginningPoint() {
        return beginningPoint;
    }

    public void setBeginningPoint(AnnotationLinePointJson beginningPoint) {
        this.beginningPoint = beginningPoint;
    }

    public Integer getLineWidth() {
        return lineWidth;
    }

    /**
     * Accepts any Integer, including null or zero, and replaces the default of 1.
     */
    public void setLineWidth(Integer lineWidth) {
        this.lineWidth = lineWidth;
    }
}
