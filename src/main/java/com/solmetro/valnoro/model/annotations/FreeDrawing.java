/*
 * Annotation for a freehand stroke. It adds a line width, opacity, a list of FreeDrawnElements, a
 * tap flag and a border-rectangle flag to the base state. The constructor sets only the width and
 * the elements; opacity starts at 0 and both flags start false until their setters run.
 */
package com.solmetro.valnoro.model.annotations;

import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.FreeDrawnElements;

import java.util.List;

public class FreeDrawing extends AbsBaseAnnotation {

    // line with width
    private int mLineWidth;
    private boolean isTap;
    private float mLineOpacity;
    private List<FreeDrawnElements> mFreeElements;

    private boolean isDisplayBorderRect;

    /**
     * The element list is kept by reference, not copied, so later changes by the caller show up
     * here.
     */
    public FreeDrawing(ColorDto colorDto, Rectangle rectangle, int lineWidth, List<FreeDrawnElements> freeElements, long id, int page) {
        super(colorDto, rectangle, id, page);
        this.mFreeElements = freeElements;
        this.mLineWidth = lineWidth;
    }

    public boolean isTap() {
        return isTap;
    }

    /**
     * Only stores the flag returned by isTap; no other action is taken.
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
