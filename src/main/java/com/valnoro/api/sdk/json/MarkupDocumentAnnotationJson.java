/*
 * Abstract annotation bean adding an annotator identifier and a boxed opacity to
 * DocumentAnnotationJson; subclasses choose a constructor, with or without an AnnotationType
 * passed to the parent.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AnnotationType;

public abstract class MarkupDocumentAnnotationJson extends DocumentAnnotationJson {
    private String annotatorId;
    private Float opacity;

    public MarkupDocumentAnnotationJson() {
    }

    public MarkupDocumentAnnotationJson(AnnotationType annotationType) {
        super(annotationType);
    }

    public String getAnnotatorId() {
        return annotatorId;
    }

    public void setAnnotatorId(String annotatorId) {
        this.annotatorId = annotatorId;
    }

    public Float getOpacity() {
        return opacity;
    }

    /**
     * No range check, so null or any float value is stored as given.
     */
    public void setOpacity(Float opacity) {
        this.opacity = opacity;
    }
}
