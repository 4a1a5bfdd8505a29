/*
 * Abstract base for markup annotations that add a geometric object colour on top of
 * MarkupDocumentAnnotationJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AnnotationType;

public abstract class GeometricalObjectDocumentAnnotationJson extends MarkupDocumentAnnotationJson {
    private AnnotationColorJson geomObjectColor;

    public GeometricalObjectDocumentAnnotationJson() {
    }

    /**
     * Subclasses pass their fixed AnnotationType up through this constructor.
     */
    protected GeometricalObjectDocumentAnnotationJson(AnnotationType type) {
        super(type);
    }

    public AnnotationColorJson getGeomObjectColor() {
        return geomObjectColor;
    }

    public void setGeomObjectColor(AnnotationColorJson geomObjectColor) {
        this.geomObjectColor = geomObjectColor;
    }
}
