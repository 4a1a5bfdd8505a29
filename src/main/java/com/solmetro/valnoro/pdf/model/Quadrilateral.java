/*
 * Four-corner area with point hit testing: contains splits it along the lowerRight to upperLeft
 * diagonal into two triangles and reports a hit if either triangle holds the point.
 */
package com.solmetro.valnoro.pdf.model;

import android.graphics.PointF;

public class Quadrilateral {

    private final PointF lowerLeftPoint;
    private final PointF lowerRightPoint;
    private final PointF upperRightPoint;
    private final PointF upperLeftPoint;

    public Quadrilateral(PointF lowerLeftPoint, PointF lowerRightPoint, PointF upperRightPoint, PointF upperLeftPoint) {
        this.lowerLeftPoint = lowerLeftPoint;
        this.lowerRightPoint = lowerRightPoint;
        this.upperRightPoint = upperRightPoint;
        this.upperLeftPoint = upperLeftPoint;
    }

    public PointF getLowerLeftPoint() {
        return lowerLeftPoint;
    }

    public PointF getLowerRightPoint() {
        return lowerRightPoint;
    }

    public PointF getUpperRightPoint() {
        return upperRightPoint;
    }

    public PointF getUpperLeftPoint() {
        return upperLeftPoint;
    }

    public boolean contains(PointF p) {
        return pointInTriangle(lowerLeftPoint, lowerRightPoint, upperLeftPoint, p)
                || pointInTriangle(lowerRightPoint, upperLeftPoint, upperRightPoint, p);
    }

    /** Determines whether a point is contained in the triangle of given vertices. */
    private boolean pointInTriangle(PointF p, PointF v1, PointF v2, PointF v3) {
        float d1, d2, d3;
        boolean sameSign;

        // The first three arguments are the vertices and the last is the point tested; each d is a
        // cross product of two vertices taken relative to that point. Example: vertices (0,0),
        // (2,0), (0,2) and point (0.5,0.5) give d1=1, d2=2, d3=1.
        d1 = (p.x - v3.x) * (v1.y - v3.y) - (v1.x - v3.x) * (p.y - v3.y);
        d2 = (v1.x - v3.x) * (v2.y - v3.y) - (v2.x - v3.x) * (v1.y - v3.y);
        d3 = (v2.x - v3.x) * (p.y - v3.y) - (p.x - v3.x) * (v2.y - v3.y);

        // Inside means all three share a sign; a point exactly on an edge gives one zero and
        // counts as outside.
        sameSign = Math.signum(d1) == Math.signum(d2) && Math.signum(d2) == Math.signum(d3);

        return sameSign;
    }
}
