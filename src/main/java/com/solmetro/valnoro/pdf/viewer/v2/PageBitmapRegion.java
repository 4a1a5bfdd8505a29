/*
 * Holds one rectangular slice of a rendered PDF page at a given zoom, together with the bitmap for
 * that slice. execute renders the slice through FoxitDoc and stores it with setBitmap, and render
 * or renderScaledRegionFor then draw it onto a canvas. These two draw methods hold the same
 * bitmapLockObject as setBitmap, so they never draw a bitmap while setBitmap is recycling it.
 * Regions are named by getKey strings for caching, ordered by an externally set priority, and can
 * be flagged dirty.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.pdf.FoxitDoc;

import java.lang.ref.WeakReference;

public class PageBitmapRegion implements Comparable<PageBitmapRegion> {
    private final static String TAG = PageBitmapRegion.class.getName();
    final Rect regionRect;
    final Rect pageDisplayRect;
    final int pageNumber;
    final public float scaleFactor;
    /**
     * Weak, so a region does not keep the pool alive; once it is cleared, execute falls back to
     * allocating a new bitmap.
     */
    private WeakReference<BitmapPool> mBitmapRecyclerRef;
    /**
     * Guards swapping and drawing the bitmap. It is separate from the object monitor that execute
     * holds, so drawing is not blocked while a page render is in progress.
     */
    private final Object bitmapLockObject;
    private volatile boolean isPageRegionDirty;
    /**
     * Read only by compareTo; it has no effect on equals or the cache key.
     */
    private double mPriority;
    Bitmap bitmap;

    public PageBitmapRegion(int pageNumber, Rect regionRect, Rect pageDisplayRect, float scaleFactor, BitmapPool poolRef) {
        this.pageNumber = pageNumber;
        this.regionRect = regionRect;
        this.pageDisplayRect = pageDisplayRect;
        this.scaleFactor = scaleFactor;
        this.mBitmapRecyclerRef = new WeakReference<BitmapPool>(poolRef);
        this.bitmapLockObject = new Object();
    }

    public int getDisplayWidth () {
        return regionRect.width();
    }

    public int getDisplayHeight () {
        return regionRect.height();
    }

    /**
     * Offset of the slice inside the page, both rects being in display pixels: page
     * (0,0,1000,1400) and region (500,700,1000,1400) give startX 500, startY 700.
     */
    public int getStartX() {
        return regionRect.left - pageDisplayRect.left;
    }

    public int getStartY() {
        return regionRect.top - pageDisplayRect.top;
    }

    public int getXSize() {
        return pageDisplayRect.width();
    }

    public int getYSize () {
        return pageDisplayRect.height();
    }
    public Bitmap getBitmap () {
      return this.bitmap;
    }

    /**
     * The previous bitmap is recycled before it is replaced, so no caller may keep drawing the old
     * one. Passing null recycles the bitmap and leaves the region empty.
     */
    public void setBitmap(Bitmap bitmap) {
        synchronized (this.bitmapLockObject){
            if (this.bitmap != null) {
                this.bitmap.recycle();
                this.bitmap = null;
            }

            this.bitmap = bitmap;
        }

    }

    public Rect getRegionRect() {
        return regionRect;
    }

    public Rect getPageDisplayRect () {
        return pageDisplayRect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Draws only when the caller's page rect and zoom exactly match those this bitmap was rendered
     * for. Returns the screen rect that was drawn, or null when there is no live bitmap, a
     * mismatch, or no overlap with clipRc.
     */
    public Rect render (Canvas canvas, Rect clipRc, Rect displayRect, float zoomRatio) {
        synchronized (this.bitmapLockObject) {
            Rect result = null;
            if (bitmap != null && !bitmap.isRecycled() && displayRect.equals(this.pageDisplayRect)
                    && zoomRatio == this.scaleFactor) {
                Rect clipRect = new Rect( this.getRegionRect());
                if (clipRect.intersect(clipRc)) {
                    // source rect is relative to the region's own bitmap
                    Rect srcRect = new Rect(clipRect);
                    // Example: region (500,700,1000,1400) clipped by (0,0,800,900) gives clipRect
                    // (500,700,800,900) and srcRect (0,0,300,200).
                    srcRect.offset(-1 * regionRect.left, -1 * regionRect.top);
                    canvas.drawBitmap(bitmap, srcRect, clipRect, null);
                    result = clipRect;
                }
            }

            return result;
        }
    }

    /**
     * Holds this object's monitor for the whole render. It returns false on any exception, and the
     * previously stored bitmap then stays in place.
     */
    public synchronized boolean execute(FoxitDoc doc, Bitmap preallocatedBitmap) {
        boolean result = false;
        try {
            Bitmap pageBitmap = null;
            // The preallocated bitmap is used only when its size equals the region size exactly;
            // otherwise FoxitDoc allocates the bitmap.
            if (preallocatedBitmap != null && !preallocatedBitmap.isRecycled()
                    && preallocatedBitmap.getHeight() == getDisplayHeight()
                    && preallocatedBitmap.getWidth() == getDisplayWidth()) {
                // Cleared first so that pixels from its previous use do not show through
                // transparent page areas.
                preallocatedBitmap.eraseColor(Color.TRANSPARENT);
                 // The whole page is drawn at its display size, shifted by minus the slice offset,
                 // so only the slice lands in the bitmap: with offset (500,700), the page is drawn
                 // at (-500,-700) at 1000x1400.
                 doc.renderPageOnBitmap(pageNumber, preallocatedBitmap, getStartX() * -1, getStartY() * -1, getXSize(), getYSize());
                BitmapPool reusablePool;
                if (mBitmapRecyclerRef != null && (reusablePool = mBitmapRecyclerRef.get()) != null) {
                  pageBitmap = reusablePool.getBitmap();
               }
               if (pageBitmap == null) {
                   pageBitmap  =  Bitmap.createBitmap(getDisplayWidth(), getDisplayHeight(), Bitmap.Config.ARGB_8888) ;
               }
                // copy the rendered content so the preallocated bitmap can be reused
                Canvas canvas = new Canvas(pageBitmap);
                canvas.drawBitmap(preallocatedBitmap, 0, 0, null);
            } else {
                pageBitmap = doc.getPageBitmap(pageNumber, getDisplayWidth(), getDisplayHeight(),
                        getStartX() * -1, getStartY() * -1, getXSize(), getYSize());

            }
            setBitmap(pageBitmap);
            result = true;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PageBitmapRegion)) return false;

        PageBitmapRegion that = (PageBitmapRegion) o;

        // Scale is compared after truncation to int, so scales 1.2 and 1.8 count as equal here;
        // hashCode truncates the same way, which keeps equal objects hashing alike.
        return pageNumber == that.pageNumber
                && regionRect.equals(that.regionRect)
                && pageDisplayRect.equals(that.pageDisplayRect)
                && (int)scaleFactor == (int)that.scaleFactor;
    }

    @Override
    public int hashCode() {
        int result = pageNumber + 31;
        result = 31 * result + regionRect.hashCode();
        result = 31 * result + pageDisplayRect.hashCode();
        result = 31 * result + (int)scaleFactor;

        return result;
    }

    public static  String getKeyForRect (Rect rc) {
        return rc.left + "," + rc.top + "," + rc.right + "," + rc.bottom;
    }

    /**
     * Example: page 3, region (0,0,512,512), page rect (0,0,1024,1400), scale 1.5 gives
     * "PR3::0,0,512,512::0,0,1024,1400#1.5". The full float scale is used, so 1.2 and 1.8 give
     * different keys.
     */
    public static String getKey(int pageNumber, Rect regionRect, Rect pageDisplayRect, float scale) {
        return "PR" + pageNumber + "::" + getKeyForRect (regionRect) +
                "::" + getKeyForRect(pageDisplayRect) + "#" + scale;
    }

    public static String getKey(PageBitmapRegion pageRegion) {
        return getKey(pageRegion.pageNumber, pageRegion.regionRect, pageRegion.pageDisplayRect, pageRegion.scaleFactor);
    }


    public void setPriority(double priority) {
        this.mPriority = priority;
    }

    /**
     * Compares this object with the specified object for order. Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     *
     * @param another the object to compare this instance with.
     * @return a negative integer, zero, or a positive integer as this object is
     * less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(PageBitmapRegion another) {
        // Orders by ascending priority.
        if (mPriority < another.mPriority) {
            return -1;
        }
        if (mPriority > another.mPriority) {
            return 1;
        }
        return 0;
    }

    /**
     * Draws this bitmap scaled into another region rendered at a different zoom. Example: this
     * scale 1, region (0,0,500,700); other scale 2, region (800,1000,1300,1700). The ratio is 2,
     * the scaled rect is (0,0,1000,1400), the overlap is (800,1000,1000,1400), and the source is
     * (400,500,500,700).
     */
    public Rect renderScaledRegionFor(Canvas canvas, PageBitmapRegion pageRegion) {
        synchronized (this.bitmapLockObject) {
        if (!isBitmapLoaded()) {
            return null;
        }
        float regionRatio = pageRegion.scaleFactor / scaleFactor;
        Rect scaledIntersectRegion = new Rect();
        scaledIntersectRegion.set((int)(regionRect.left * regionRatio), (int)(regionRect.top * regionRatio), (int)(regionRect.right * regionRatio), (int)(regionRect.bottom * regionRatio));
        if (scaledIntersectRegion.intersect(pageRegion.regionRect)) {
            Rect srcRect = new Rect((int)(scaledIntersectRegion.left / regionRatio), (int)(scaledIntersectRegion.top / regionRatio), (int)(scaledIntersectRegion.right / regionRatio), (int)(scaledIntersectRegion.bottom / regionRatio));
            srcRect.offset(-1 * regionRect.left, -1 * regionRect.top);
            canvas.drawBitmap(bitmap, srcRect, scaledIntersectRegion, null);
        } else {
            // An empty rect means a bitmap is present but does not overlap; null, above, means no
            // bitmap was loaded.
            scaledIntersectRegion.setEmpty();
        }

        return scaledIntersectRegion;
        }
    }

    public boolean isBitmapLoaded() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public void markDirty() {
        // Uses the same monitor as execute, so marking the region dirty waits until any running
        // render finishes.
        synchronized (this) {
            isPageRegionDirty = true;
        }
    }

    public boolean isPageRegionDirty() {
        synchronized (this) {
            return isPageRegionDirty;
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "#" + pageNumber + "," + scaleFactor + "," + regionRect.toShortString();
    }
}
