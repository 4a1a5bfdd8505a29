package com.solmetro.valnoro.model.annotations;

import java.io.Serializable;

/**
 * An annotation's bounds: (x1, y1) is the lower-left corner and (x2, y2) the upper-right one.
 */
public class Rectangle implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;
    private String mObjType;

    public Rectangle(float x1, float y1, float x2, float y2) {
        mX1 = x1;
        mY1 = y1;
        mX2 = x2;
        mY2 = y2;
    }

    public float getX1() {
        return mX1;
    }

    public float getY1() {
        return mY1;
    }

    public float getX2() {
        return mX2;
    }

    public float getY2() {
        return mY2;
    }

    public void setObjType(String objType) {
        mObjType = objType;
    }

    public String getObjType() {
        return mObjType;
    }
}
