/*
 * Draws a small marker centred on the canvas origin: a grey rounded rectangle reaching a quarter
 * of the given width and height to each side of the origin, with a filled circle on top. The
 * circle's radius is the line width and its colour is the line colour, and both can be changed
 * after construction.
 */
package com.solmetro.valnoro.activity;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PixelDrawable extends Drawable {

    private Paint mPaint;

    private int mHeight = -1;
    private int mWidth = -1;
    private int mLineWidth = 1;

    public PixelDrawable(int height, int width, int lineColor, int lineWidth) {

        mHeight = height;
        mWidth = width;
        mLineWidth = lineWidth;

        mPaint = new Paint();
        mPaint.setColor(lineColor);
        mPaint.setAntiAlias(true);
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
    }

    public void setLineSize(int lineSize) {
        mLineWidth = lineSize;
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer division truncates toward zero, so a width of 10 gives 10 / 4 = 2 and the
        // rectangle spans -2 to 2. Any width or height below 4 collapses that side to zero.
        RectF rect = new RectF(-mWidth / 4, -mHeight / 4, mWidth / 4, mHeight / 4);
        float radius = 5;
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // The circle is drawn after the rectangle so it sits on top, and it is centred on the
        // origin like the rectangle.
        canvas.drawCircle(0, 0, mLineWidth, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
