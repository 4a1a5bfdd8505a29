/*
 * Static helpers that convert between page coordinates and screen pixels at a zoom scale.
 * Page-to-screen conversion multiplies and screen-to-page conversion divides, and the int results
 * are truncated toward zero by the casts. getPageRectForScreen places a page's bounds on screen
 * for a scroll offset, and transformRectForScale rescales a rect from one zoom to another.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Point;
import android.graphics.Rect;

import com.solmetro.valnoro.pdf.EMBJavaSupport;

public class PageScreenConvertor {

    /**
     * Example: 150 at scale 1.5 gives 225; 151 gives 226 because 226.5 is truncated.
     */
    public static int getCoordinateFromPageToScreen(int value, float scale) {
        return (int) (value * scale);
    }

    /**
     * A zero scale yields 0 instead of dividing by zero.
     */
    public static float getCoordinateFromScreenToPage(float value, float scale) {
        return scale != 0.0F ? value / scale : 0.0F;
    }

    public static int getCoordinateFromScreenToPage(int value, float scale) {
        return scale != 0.0F ? (int)(value / scale) : 0;
    }

    public static Point getPointFromPageToScreen(Point point, float scale) {
        Point res = new Point();
        int resX = getCoordinateFromPageToScreen(point.x, scale);
        int resY = getCoordinateFromPageToScreen(point.y, scale);
        res.set(resX, resY);
        return res;
    }

    public static Point getPointFromScreenToPage(Point point, float scale) {
        Point res = new Point();
        int resX = getCoordinateFromPageToScreen(point.x, scale);
        int resY = getCoordinateFromPageToScreen(point.y, scale);
        res.set(resX, resY);
        return res;
    }

    public static Rect getRectFromPageToScreen(Rect rect, float scale) {
        return new Rect(getCoordinateFromPageToScreen(rect.left, scale),
                getCoordinateFromPageToScreen(rect.top, scale),
                getCoordinateFromPageToScreen(rect.right, scale),
                getCoordinateFromPageToScreen(rect.bottom, scale));
    }

    public static Rect getRectFromScreenToPage(Rect rect, float scale) {
        return new Rect(getCoordinateFromScreenToPage(rect.left, scale),
                getCoordinateFromScreenToPage(rect.top, scale),
                getCoordinateFromScreenToPage(rect.right, scale),
                getCoordinateFromScreenToPage(rect.bottom, scale));
    }

    /**
     * Example: bounds left 10, top 0, right 110, bottom 200, with screenTop 5, scroll 20 and scale
     * 2, give width 100, height 200, shiftX 20 and shiftY 5+(20-0)*2=45, so the result is
     * (20,45,220,445).
     */
    public static Rect getPageRectForScreen(EMBJavaSupport.RectangleF pageBounds, int screenTop, float screenScroll, float screenScale) {
        Rect rc = new Rect();
        int referWidth = (int)Math.abs(pageBounds.right - pageBounds.left);
        int referHeight = (int)Math.abs(pageBounds.bottom - pageBounds.top);

        int shiftX = (int)(pageBounds.left * screenScale);
        int shiftY = (int)(screenTop + (screenScroll - pageBounds.top) * screenScale);

        rc.set(shiftX, shiftY, (int)(referWidth * screenScale) + shiftX, (int)(referHeight * screenScale) + shiftY);
        return rc;
    }

    /**
     * Leaves out untouched when refScale is not positive or either rect is null. Example: in
     * (100,50,300,150) with refScale 2 and dstScale 3 gives ratio 1.5 and out (150,75,450,225).
     */
    public static void transformRectForScale (Rect in, Rect out, float refScale, float dstScale) {
        if (refScale <= 0 || in == null || out == null) {
            return;
        }

        float scaleRatio = dstScale / refScale;
        out.set((int)(in.left * scaleRatio), (int)(in.top * scaleRatio), (int)(in.right * scaleRatio), (int)(in.bottom * scaleRatio));
    }
}
