/*
 * Models one page: its size read from the document, its display rect in view coordinates, and its
 * drawing in fixed-size tiles. render clips the page to the visible bounds and snaps that area to
 * the ViewerDevConfig.TILE_SIZE grid in page-local coordinates. It looks up each tile in the
 * shared PageRegionCache by page, tile rect, display rect and scale. Tiles missing from the cache
 * are queued on the shared PageTaskWorker, and the worker is asked to schedule once the canvas is
 * restored. A cached thumbnail, or else a white fill, stands in while tiles load. Until
 * loadPageDimensions succeeds, render paints only white.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.solmetro.valnoro.model.annotations.DocumentAnnotations;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.viewer.ViewerDevConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a Single Page, and it has following
 * properties:
 *  1) Page Size
 *  2) Page Display Rect
 *  3) Page Number
 *
 */
public class PDFPage {

    /**
     * Page width as read by loadPageDimensions or passed to the constructor; getDocumentRatio
     * divides by it.
     */
    private float mPageSizeX;

    private float mPageSizeY;

    private int mPageNumber;

    /**
     * View-space rect for this page; render, renderOnlyBackground and renderFromCachedImage copy
     * it, so it must be set before they run.
     */
    private Rect mPageDisplayRect;

    private final Paint mPageBackgroundPaint;

    /**
     * Stays false until loadPageDimensions gets a non-null document, and until then render paints
     * the page plain white.
     */
    private boolean isPageDimensionsLoaded;

    /**
     * Cache shared with other pages; it supplies tiles, the bitmap pool and thumbnails.
     */
    private final PageRegionCache mPageRegionCache;

    private final PageTaskWorker mPageRegionTaskWorker;

    private ShapeDrawable mTileBoundaryDawable;

    /**
     * Held weakly so loaded regions can still be garbage-collected; renderUsingNearestScale drops
     * cleared entries as it walks the list.
     */
    private final List<WeakReference<PageBitmapRegion>> mLoadedPageRegionRefList;

    /**
     * Rotation given at construction and returned unchanged by getRotationAngle.
     */
    private int mRotationAngle;

    public PDFPage(int pageno, float sizex, float sizeY, PageRegionCache pageRegionCache,
                   PageTaskWorker pagebitmaptaskworker, int rotationAngle) {
        mPageNumber = pageno;
        mPageSizeX = sizex;
        mPageSizeY = sizeY;
        mRotationAngle = rotationAngle;
        mPageRegionCache = pageRegionCache;
        mPageRegionTaskWorker = pagebitmaptaskworker;
        mPageBackgroundPaint = new Paint();
        mPageBackgroundPaint.setColor(Color.WHITE);
        mTileBoundaryDawable = new ShapeDrawable(new OvalShape());
        mTileBoundaryDawable.getPaint().setColor(Color.BLACK);
        mLoadedPageRegionRefList = new ArrayList<WeakReference<PageBitmapRegion>>();
    }

    /**
     * Gets the page number
     *
     * @return page number.
     */
    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * Returns the Page Rectangle
     *
     * @return
     */
    public Rect getDisplayRect() {
        return mPageDisplayRect;
    }

    /**
     * Sets the Page display rect
     *
     * @param display
     */
    public void setDisplayRect(Rect display) {
        mPageDisplayRect = display;
    }

    /**
     * Gets the Page Size on X
     *
     * @return
     */
    public float getSizeX() {
        return mPageSizeX;
    }

    /**
     * Sets the page size on X
     *
     * @param pageSizeX
     */
    public void setSizeX(float pageSizeX) {
        mPageSizeX = pageSizeX;
    }

    /**
     * Gets the Page Size on Y
     *
     * @return
     */
    public float getSizeY() {
        return mPageSizeY;
    }

    /**
     * Sets the page size on Y
     *
     * @param pageSizeY
     */
    public void setSizeY(float pageSizeY) {
        mPageSizeY = pageSizeY;
    }

    public float getDocumentRatio() {
        // Height over width, for example 792 / 612 ≈ 1.294; a zero width returns 0 instead of
        // dividing by zero.
        return mPageSizeX != 0 ? (mPageSizeY / mPageSizeX) : 0;
    }

    /**
     * @return the isPageDimensionsLoaded
     * @category Reading
     */
    public boolean isPageDimensionsLoaded() {
        return isPageDimensionsLoaded;
    }

    /**
     * @param isPageDimensionsLoaded the isPageDimensionsLoaded to set
     * @category Reading
     */
    public void setPageDimensionsLoaded(boolean isPageDimensionsLoaded) {
        this.isPageDimensionsLoaded = isPageDimensionsLoaded;
    }

    /**
     * @param pdfDocument
     * @category Reading
     */
    public void loadPageDimensions(FoxitDoc pdfDocument) {
        // With a null document the sizes and the loaded flag stay unchanged.
        if (pdfDocument != null) {
            this.setSizeX(pdfDocument.GetPageSizeX(this.getPageNumber()));
            this.setSizeY(pdfDocument.GetPageSizeY(this.getPageNumber()));
            this.setPageDimensionsLoaded(true);
        }
    }

    public void renderOnlyBackground(Canvas canvas, Rect canvasBounds) {
        // Copied because Rect.intersect changes the rect in place; the height check skips an empty
        // overlap.
        Rect displayRect = new Rect(this.getDisplayRect());
        if (displayRect.intersect(canvasBounds) && displayRect.height() > 0) {
            canvas.save();
            canvas.clipRect(displayRect);
            canvas.drawColor(Color.WHITE);
            canvas.restore();
        }
    }

    /**
     * Render visible Page portion using incoming canvas reference.
     *
     * @param canvas       Canvas to render the view on
     * @param canvasBounds Current visible PDF View Bounds.
     * @param viewScale    Current PDF View scale
     * @param pdfDocument  Reference to PDF Document
     */
    public void render(Canvas canvas, Rect canvasBounds, float viewScale, FoxitDoc pdfDocument,
                       boolean renderCacheOnly, Resources resource, ValnoRoPDFView pdfView, boolean priorityFlag) {
        Rect displayRect = new Rect(this.getDisplayRect());
        Rect tileRect = new Rect();
        Rect dirtyRect = new Rect();

        if (displayRect.intersect(canvasBounds) && displayRect.height() > 0) {
            canvas.save();
            boolean mbFlushCache = false;
            if (!isPageDimensionsLoaded()) {
                canvas.clipRect(displayRect);
                canvas.drawColor(Color.WHITE);
            } else {

                // Converts to page-local coordinates so the tile grid starts at the page's
                // top-left corner, whatever the page's scroll position.
                displayRect.offset(-this.getDisplayRect().left, -this.getDisplayRect().top);
                // Integer division floors these non-negative values, so a local visible rect
                // (0,200,700,900) gives Xs=0, Ys=0, Xe=512 and Ye=768. That is three tile columns
                // and four tile rows.
                int Xs = 0, Ys = 0, Xe = 0, Ye = 0;
                // Snap the visible area to the tile grid
                Xs = (displayRect.left / ViewerDevConfig.TILE_SIZE) * ViewerDevConfig.TILE_SIZE;
                Ys = (displayRect.top / ViewerDevConfig.TILE_SIZE) * ViewerDevConfig.TILE_SIZE;
                Xe = (displayRect.right / ViewerDevConfig.TILE_SIZE) * ViewerDevConfig.TILE_SIZE;
                Ye = (displayRect.bottom / ViewerDevConfig.TILE_SIZE) * ViewerDevConfig.TILE_SIZE;

                // Returns to view coordinates before clipping, because the canvas draws in view
                // space.
                displayRect.offset(this.getDisplayRect().left, this.getDisplayRect().top);

                canvas.clipRect(displayRect);

                // Only drawn when misses may be queued; the result decides below whether missing
                // tiles get a white fill over it.
                boolean isThumbRendered = !renderCacheOnly && this.renderThumbnail(canvas, displayRect);

                // Walks the rows from the last to the first, and within each row the columns from
                // right to left, reusing one tileRect for every cell.
                for (int Y = Ye; Y >= Ys; Y -= ViewerDevConfig.TILE_SIZE) {
                    for (int X = Xe; X >= Xs; X -= ViewerDevConfig.TILE_SIZE) {
                        tileRect.set(X, Y, X + ViewerDevConfig.TILE_SIZE, Y + ViewerDevConfig.TILE_SIZE);
                        // The tile is keyed and drawn in view coordinates, so its position depends
                        // on the page's display rect as well as the grid cell.
                        tileRect.offset(this.getDisplayRect().left, this.getDisplayRect().top);

                        // Because the key includes the display rect and the scale, any zoom or
                        // layout change turns earlier tiles into cache misses.
                        PageBitmapRegion bitmapRegion = this.mPageRegionCache.getBitmapRegionFromMemCache(
                                PageBitmapRegion.getKey(this.mPageNumber, tileRect,
                                        this.getDisplayRect(), viewScale));

                        if (bitmapRegion == null) {
                            if (!renderCacheOnly) {
                                // Requests that are not high priority first call cleanupInAdvance
                                // on the worker.
                                if (!priorityFlag) {
                                    this.mPageRegionTaskWorker.cleanupInAdvance();
                                }
                                // Fresh Rect copies are required, because tileRect is overwritten
                                // on the next pass and the display rect may be replaced later.
                                PageBitmapRegion newBitmapRegion = new PageBitmapRegion(this.mPageNumber,
                                        new Rect(tileRect), new Rect(this.getDisplayRect()),
                                        viewScale, this.mPageRegionCache.getBitmaPool());
                                // Holds the result of the most recent add call in this loop; after
                                // the loop it decides whether a schedule is requested.
                                mbFlushCache = this.mPageRegionTaskWorker.addBitmapRegionTask(
                                        newBitmapRegion, priorityFlag);

                                Rect targetRegionRect = new Rect(tileRect);
                                targetRegionRect.offset(-newBitmapRegion.regionRect.left,
                                        -newBitmapRegion.regionRect.top);

                                // The white fill is skipped when a thumbnail was drawn, so the
                                // thumbnail stays visible as a placeholder.
                                if (!renderCacheOnly && !isThumbRendered) {
                                    canvas.drawRect(tileRect, this.mPageBackgroundPaint);
                                }
                            }
                        } else if (bitmapRegion.bitmap == null
                                || bitmapRegion.bitmap.isRecycled()
                                || !renderCacheOnly || bitmapRegion.isPageRegionDirty()) {
                            // Reached for a cached tile when its bitmap is null or recycled, when
                            // the tile is dirty, or when the call is not cache-only. In cache-only
                            // mode a clean tile with a live bitmap is not redrawn.
                            Rect targetRegionRect = bitmapRegion.render(canvas, displayRect,
                                    mPageDisplayRect, viewScale);
                            if (targetRegionRect != null) {
                                dirtyRect.union(targetRegionRect);
                            }
                        }
                    }
                }
            }
            canvas.restore();
            // One schedule request per render call, made after the canvas state has been restored.
            if (mbFlushCache && this.mPageRegionTaskWorker != null) {
                this.mPageRegionTaskWorker.requestSchedule(priorityFlag);
            }
        }
    }

    /**
     * Renders Thumbnail.
     *
     * @param canvas  Canvas to render this one
     * @param bounds  Rect to render in
     */
    public boolean renderThumbnail(Canvas canvas, Rect bounds) {
        PageThumb thumb = this.mPageRegionCache.getThumbImageCache().getPageThumb(this.getPageNumber());
        // With no cached thumbnail for this page, returns false so render paints white in place of
        // the missing tiles.
        return thumb != null ? thumb.render(canvas, this.getDisplayRect()) : false;
    }

    /**
     * @param canvas
     * @param renderRegion
     */
    @SuppressWarnings("unused")
    private boolean renderUsingNearestScale(Canvas canvas, PageBitmapRegion renderRegion) {

        Rect targetRect = null;
        Rect scaledRegionRect = new Rect();
        Rect gapRegionRect = new Rect();
        boolean isRegionRendered = false;

        // Builds the requested region from already-loaded regions at other scales, adding up what
        // each one drew. It returns true as soon as the covered area equals the target rect.
        for (int itemIndex = 0; itemIndex < this.mLoadedPageRegionRefList.size(); itemIndex++) {
            WeakReference<PageBitmapRegion> regionRef = this.mLoadedPageRegionRefList
                    .get(itemIndex);
            if (regionRef == null || regionRef.get() == null) {
                // The post-decrement keeps the element that shifts into this index from being
                // skipped.
                this.mLoadedPageRegionRefList.remove(itemIndex--);
                continue;
            }
            targetRect = regionRef.get().renderScaledRegionFor(canvas, renderRegion);
            if (targetRect != null && !targetRect.isEmpty() && targetRect.width() > 0 && targetRect.height() > 0) {
                scaledRegionRect.union(targetRect);

                if (scaledRegionRect.equals(renderRegion.regionRect)) {
                    return true;
                }
            }
        }

        // Whatever area is still uncovered gets the page background, but only when that area is
        // one rectangle; more complex leftovers are left undrawn.
        if (!scaledRegionRect.equals(renderRegion.regionRect)) {
            Region remRegion = new Region(renderRegion.regionRect);
            remRegion.op(scaledRegionRect, Region.Op.DIFFERENCE);
            if (remRegion.isRect()) {
                remRegion.getBounds(gapRegionRect);
                if (!gapRegionRect.isEmpty() && gapRegionRect.width() > 0 && gapRegionRect.height() > 0) {
                    canvas.drawRect(gapRegionRect, this.mPageBackgroundPaint);
                }
            }
        } else {
            isRegionRendered = true;
        }
        return isRegionRendered;
    }

    /**
     * Render Image from Cached Images, the rendered image
     * works as placeholder until the proper page gets loaded.
     *
     * @param canvas       Canvas to draw the image on
     * @param canvasBounds Current visible PDF View Bounds
     * @param image        Source Image to render
     * @param targetRect   Target Rect to render on.
     * @param viewScale    Current view scale
     */
    public void renderFromCachedImage(Canvas canvas, Rect canvasBounds, Bitmap image, Rect targetRect, float viewScale) {
        Rect dstRect = new Rect(this.getDisplayRect());
        Rect drawRect = new Rect(targetRect);
        Rect srcRect = new Rect();

        // Draws nothing until the page dimensions are loaded or when the page is off screen.
        if (dstRect.intersect(canvasBounds) && dstRect.height() > 0 && isPageDimensionsLoaded()) {

            canvas.save();
            canvas.clipRect(dstRect);
            // The visible page area is filled white first, so any part the image doesn't cover
            // still shows as a blank page.
            canvas.drawColor(Color.WHITE);
            if (drawRect.intersect(dstRect)) {
                canvas.clipRect(drawRect);
                // View coordinates are divided by the scale to find the source pixels; at scale 2,
                // drawRect (200,400,600,800) reads source (100,200,300,400).
                srcRect.set((int) (drawRect.left / viewScale), (int) (drawRect.top / viewScale),
                        (int) (drawRect.right / viewScale), (int) (drawRect.bottom / viewScale));

                canvas.drawBitmap(image, srcRect, drawRect, null);
            }

            canvas.restore();
        }
    }


    public void setPageAnnotations(DocumentAnnotations annotations) {

    }

    public int getRotationAngle() {
        return mRotationAngle;
    }
}
