/*
 * Annotation for a straight line. It has the same width, opacity, element list, tap flag and
 * border flag as FreeDrawing, plus a begin and an end line-end style. The styles default to
 * LE_CIRCLE, but the constructor always overwrites them with its arguments, so passing null leaves
 * them null.
 */
package com.solmetro.valnoro.model.annotations;

import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import java.util.List;

public class StraightLine extends AbsBaseAnnotation {

    // line with width
    private int mLineWidth;
    private boolean isTap;
    private float mLineOpacity;
    private List<FreeDrawnElements> mFreeElements;

    private boolean isDisplayBorderRect;

    private AnnotationLineEndStyle beginEdjeType = AnnotationLineEndStyle.LE_CIRCLE;
    private AnnotationLineEndStyle endEdjeType = AnnotationLineEndStyle.LE_CIRCLE;


    public AnnotationLineEndStyle getBeginEdjeType() {
        return beginEdjeType;
    }

    public AnnotationLineEndStyle getEndEdjeType() {
        return endEdjeType;
    }

    /**
     * Accepts any value, including null, and does no check against the style of the other end.
     */
    public void setBeginEdjeType(AnnotationLineEndStyle beginEdjeType) {

        this.beginEdjeType = beginEdjeType;
    }

    public void setEndEdjeType(AnnotationLineEndStyle endEdjeType) {

        this.endEdjeType = endEdjeType;
    }

    /**
     * Sets the width, elements and both end styles. Opacity stays 0, and the tap and border flags
     * stay false, until their setters are called.
     */
    public StraightLine(ColorDto colorDto, Rectangle rectangle, int lineWidth, List<FreeDrawnElements> freeElements, long id, int page, AnnotationLineEndStyle begin, AnnotationLineEndStyle end) {
        super(colorDto, rectangle, id, page);
        this.mFreeElements = freeElements;
        this.mLineWidth = lineWidth;

        this.beginEdjeType = begin;
        this.endEdjeType = end;

    }

    public boolean isTap() {
        return isTap;
    }

    /**
     * Only stores the flag read by isTap; nothing else happens.
     */
    public void onTap(boolean tap) {
        isTap = tap;
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.mLineWidth = lineWidth;
    }

    /**
     * Returns the stored list itself, so changes a caller makes show up in this annotation.
     */
    public List<FreeDrawnElements> getFreeElements() {
        return mFreeElements;
    }

    public void setFreeElements(List<FreeDrawnElements> freeElements) {
        this.mFreeElements = freeElements;
    }

    /**
     * Determines whether a border rectangle is to be drawn
     */
    public boolean isDisplayBorderRect() {
        return isDisplayBorderRect;
    }

    public void setDisplayBorderRect(boolean isDisplayBorderRect) {
        this.isDisplayBorderRect = isDisplayBorderRect;
    }

    public float getLineOpacity() {
        return mLineOpacity;
    }

    public void setLineOpacity(float lineOpacity) {
        this.mLineOpacity = lineOpacity;
    }
}
