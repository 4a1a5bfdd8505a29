package com.solmetro.valnoro.model.annotations;

import java.io.Serializable;

/**
 * A corner of an annotation rectangle in page coordinates, with the server's object type name.
 */
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;

    private float mX;
    private float mY;
    private String mObjType;

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public void setObjType(String objType) {
        mObjType = objType;
    }

    public String getObjType() {
        return mObjType;
    }
}
