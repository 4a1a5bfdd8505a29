/*
 * Four corner points of one marked area plus an optional object-type string. The corners are
 * final; the type is set after construction.
 */
package com.solmetro.valnoro.model.annotations;

public class MarkerInfo {
    private final Point mBottomLeftPoint;
    private final Point mBottomRightPoint;
    private final Point mTopRightPoint;
    private final Point mTopLeftPoint;
    private String mObjType;

    /**
     * Parameter order is bottom-left, bottom-right, top-left, top-right, which differs from the
     * field order, so callers must pass the top-left corner third.
     */
    public MarkerInfo(Point bottomLeftPoint, Point bottomRightPoint, Point topLeftPoibnt, Point topRightPoint) {
        this.mBottomLeftPoint = bottomLeftPoint;
        this.mBottomRightPoint = bottomRightPoint;
        this.mTopLeftPoint = topLeftPoibnt;
        this.mTopRightPoint = topRightPoint;
    }

    public Point getBottomLeftPoint() {
        return mBottomLeftPoint;
    }

    public Point getBottomRightPoint() {
        return mBottomRightPoint;
    }

    public Point getTopRightPoint() {
        return mTopRightPoint;
    }

    public Point getTopLeftPoint() {
        return mTopLeftPoint;
    }

    public void setObjType(String objType) {
        mObjType = objType;
    }

    public String getObjType() {
        return mObjType;
    }
}
