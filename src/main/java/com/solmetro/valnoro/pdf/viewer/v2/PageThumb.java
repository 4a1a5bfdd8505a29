/*
 * Holds one page's small preview bitmap. createThumb renders the page into a shared scratch bitmap
 * and copies it into a bitmap sized to the page's aspect ratio, and render draws it scaled into a
 * target rect.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.solmetro.valnoro.pdf.FoxitDoc;

public class PageThumb
{

    private int mThumbSize;
    int pageNumber;
    float sizeX;
    float sizeY;
    Bitmap thumb;
    public PageThumb(int pageNumber, float sizeX, float sizeY, int thumbSize)
    {
        this.pageNumber = pageNumber;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.mThumbSize = thumbSize;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + pageNumber;
        if (thumb != null)
        {
            result = prime * result + thumb.hashCode();
        }
        return result;
    }


    public static String getKey(int pageno)
    {
        return String.valueOf(pageno);
    }

    /**
     * Returns false when there is no usable bitmap, so the caller can draw something else.
     */
    public boolean render(Canvas canvas, final Rect rect)
    {
        
        if (thumb!=null && !thumb.isRecycled())
        {
            canvas.drawBitmap(thumb, null, rect, null);
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * The longer side gets thumbSize: sizeX 600, sizeY 800 and thumbSize 200 give ratio 0.75,
     * width 150, height 200. The scratch bitmap must be at least that large; a null or recycled
     * one leaves thumb unset.
     */
    public void createThumb(FoxitDoc doc, Bitmap srcScratchPad)
    {
        final int thumbSize = mThumbSize;
        float ratio = sizeX / sizeY;
        int width, height;
        if (ratio > 1)
        {
            width = thumbSize;
            height = (int) (thumbSize / ratio);
        }
        else
        {
            width = (int) (ratio * thumbSize);
            height = thumbSize;
        }
        if (srcScratchPad != null && !srcScratchPad.isRecycled())
        {
            srcScratchPad.eraseColor(Color.TRANSPARENT);
            doc.renderPageOnBitmap(pageNumber, srcScratchPad, 0, 0, width, height);
            thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumb);
            canvas.drawBitmap(srcScratchPad, 0, 0, null);

        }
    }
}
