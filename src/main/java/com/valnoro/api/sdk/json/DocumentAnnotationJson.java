/*
 * Describes a single annotation: its type, rectangle, colour, flag set and last modification time.
 * It can be built empty or with the type already given, and the other fields are filled in
 * afterwards through setters. Nothing here checks that they agree with the type.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AnnotationFlagsEnum;
import com.valnoro.api.sdk.enums.AnnotationType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class DocumentAnnotationJson extends BaseJson{

    /**
     * Leaves every field null, including annotationType.
     */
    public DocumentAnnotationJson() {
    }

    /**
     * Sets only the type. Rectangle, flags, colour and date stay null.
     */
    public DocumentAnnotationJson(AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    private AnnotationRectangleJson annotationRectangle;

    public AnnotationRectangleJson getAnnotationRectangle() {
        return annotationRectangle;
    }

    public void setAnnotationRectangle(AnnotationRectangleJson annotationRectangle) {
        this.annotationRectangle = annotationRectangle;
    }

    private AnnotationType annotationType;

    public AnnotationType getAnnotationType() {
        return annotationType;
    }

    public void setAnnotationType(AnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    /**
     * Being a Set, it holds each flag at most once.
     */
    private Set<AnnotationFlagsEnum> annotationFlags;

    public Set<AnnotationFlagsEnum> getAnnotationFlags() {
        return annotationFlags;
    }

    public void setAnnotationFlags(Set<AnnotationFlagsEnum> annotationFlags) {
        this.annotationFlags = annotationFlags;
    }

    private AnnotationColorJson annotationColor;

    public AnnotationColorJson getAnnotationColor() {
        return annotationColor;
    }

    public void setAnnotationColor(AnnotationColorJson annotationColor) {
        this.annotationColor = annotationColor;
    }

    /**
     * The mutable Date is stored by reference, so later changes to the caller's Date show here.
     */
    private Date lastModificationDate;

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }
}
