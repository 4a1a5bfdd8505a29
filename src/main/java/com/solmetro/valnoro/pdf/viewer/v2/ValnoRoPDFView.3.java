package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;
import com.solmetro.valnoro.model.WatermarkItem;
import com.solmetro.valnoro.pdf.EMBJavaSupport;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {


    private Paint mSearchHighlightPaint;

    private int mLastReferencePage;

    private FoxitDoc mPdfDocument;
    private TextPaint mTextPaint;
    private int mPageCount;

    private PDFPage[] mPages;
    private float mScaleFactor = 1.0f;

    private Bitmap mPageBitmap;

    private Bitmap mScaledBitmap;


    int mVisiblePageStartIndex = -1;

    int mVisiblePageEndIndex = -1;
    private int mCurrentPageNumber = -1;

    private PageAnnotationCache mPageAnnotationsCache;
    private PageNumberWindow mPageNumberWindow;

    private List<WatermarkItem> mWatermarkList = null;

    private boolean mDonotLayoutOnScroll;

    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;

    private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;

    private boolean mPresentationMode = false;

    private float mOrigScaleFactor = 1.0f;

    private final SparseArray<Rect> mScaledBitmapPageRegions;
    private final Rect mScaleBitmapVisibleRegion;

    private final Rect mVisibleRect;

    private PageRegionCache mPageRegionCache;

    /**
     * A method used to copy the surface bitmap to provide a snapshot
     * of the canvas to be displayed when there is a zoom in / out
     * action happening.
     */
    protected void setupScaleBitmap() {
        // Clean the old bitmap
        if (mScaledBitmap != null && !mScaledBitmap.isRecycled()) {
            // The old snapshot is recycled before it is replaced.
            mScaledBitmap.recycle();
        }

        // Copy the page bitmap
        mScaledBitmap = Bitmap.createBitmap(mPageBitmap);

        // Store the visible region
        mScaleBitmapVisibleRegion.set(mVisibleRect);

        // Store all the visible pages locations
        mScaledBitmapPageRegions.clear();

        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; ++i) {
            // Every page from start to end index must already be initialized, since its display
            // rect is read without a null check.
            Rect visibleRegion = new Rect(mPages[i].getDisplayRect());
            // Only the on-screen part of each page is kept. Pages outside the visible rect are not
            // stored.
            if (visibleRegion.intersect(mVisibleRect)) {
                mScaledBitmapPageRegions.put(i, visibleRegion);
            }
        }

    }

    protected void changeReferencePage(int referencePage) {

        // Reapplying the same reference page would shift the scroll offset a second time, so an
        // unchanged page returns early.
        if (mLastReferencePage == referencePage) {
            return;
        }

        mLastReferencePage = referencePage;

        // The flag is true only across the scrollTo call below and is reset right after it.
        mDonotLayoutOnScroll = true;

        // Initialize the page anyway even if it is not visible
        if (mPages[referencePage] == null) {
            // The page must be initialized before its display rect is read below, even when it is
            // off screen.
            checkAndInitPage(mPdfDocument, referencePage, 0, 0);
        }

        // First step , set the first visible page scrolling offset
        super.scrollTo(getScrollX() - mPages[mLastReferencePage].getDisplayRect().left,
                getScrollY() - mPages[mLastReferencePage].getDisplayRect().top);

        mDonotLayoutOnScroll = false;

        if (mPageRegionCache != null) {
            // Cached regions were laid out for the old scroll origin, so they are dropped.
            mPageRegionCache.clearRegionCache();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // An index of -1 means no page is visible yet.
        if (mPages == null || mPages.length == 0 || -1 == mVisiblePageStartIndex || -1 == mVisiblePageEndIndex) {
            canvas.drawText("Return from Draw", getScrollX(), getScrollY(), mTextPaint);
            return;
        }

        canvas.save();

        redrawBackground(canvas);

        if (!mPresentationMode)
            canvas.translate(12, 0);

        if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
            // The page bitmap is locked while it is drawn.
            synchronized (mPageBitmap) {
                canvas.drawBitmap(mPageBitmap, getScrollX(), getScrollY(), null);
            }
        }

        renderLayers(canvas);

        canvas.restore();

        // Search boxes, highlights and the page number are skipped while a free drawing or
        // straight line annotation is being built.
        if (!mBuildFreeDrawingOrStraightLineAnnotation) {
            renderSearchresults(canvas);

            renderHighlightAnnotation(canvas);

            renderPageNumber();
        }
    }

    /**
     * Renders the layers of every initialized visible page, then redraws the background.
     * @param canvas a canvas to render on
     */
    private void renderLayers(Canvas canvas) {
        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; ++i) {
            if (mPages[i] != null) {
                LayerManager.render(i, canvas, mScaleFactor, mPages[i],
                        mVisibleRect, this, mPageAnnotationsCache, mWatermarkList, mPresentationMode, mOrigScaleFactor);
            }
        }
        redrawBackground(canvas);
    }

    /**
     * A helper method to render various debug info values.
     * @param canvas a canvas to render on
     */
    private void renderDebugInfo(Canvas canvas) {

        String debugValue = "";


        if (mPageRegionCache != null) {
            debugValue += "Bitmap Pool Size:" + mPageRegionCache.getBitmaPool().getSize();

            debugValue += "\n PageCache Pool Size:" + mPageRegionCache.getSize();
        }


        if (!TextUtils.isEmpty(debugValue)) {
            int x = getScrollX() + getWidth() / 2;
            int y = getScrollY() + getHeight() / 2;

            canvas.drawText(debugValue, x, y, mTextPaint);
        }
    }

    /**
     * A method used to render active page number related data
     */
    private void renderPageNumber() {

        if (mPageNumberWindow == null || mVisiblePageStartIndex < 0) {
            return;
        }

        // Page numbers are 1-based. The first visible page is the default when no page covers the
        // center.
        int pageIndex = mVisiblePageStartIndex + 1;

        // Find the page lying at the center of the viewport before showing the page number

        int pointY = getScrollY() + getHeight() / 2;
        int xPos = getScrollX() + getWidth() / 2;

        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; ++i) {

            Rect pageDisplayRegion = mPages[i].getDisplayRect();

            if (pageDisplayRegion == null)
                continue;

            // Presentation mode tests the viewport's horizontal center. Otherwise it tests the
            // vertical center.
            if ((mPresentationMode && pageDisplayRegion.contains(xPos, 0)) || (!mPresentationMode && pageDisplayRegion.contains(0, pointY))) {
                pageIndex = i + 1;
                break;
            }
        }

        mCurrentPageNumber = pageIndex;
        mPageNumberWindow.showPageNumber(getContext(), pageIndex, mPageCount, true);
    }


    /**
     * A method used to render highlight boxes of the search results on the current page.
     *
     * @param canvas the canvas used for rendering.
     */
    private void renderSearchresults(Canvas canvas) {
        canvas.save();
        // This must match the 12 pixel shift in onDraw, because these boxes are drawn after that
        // translate was restored.
        if (!mPresentationMode)
            canvas.translate(12, 0);

        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; ++i) {
            // Highlights are drawn only on the document's current page.
            if (mPdfDocument.getCurrentPageIndex() == i && mSearchResultRectangles != null) {
                for (EMBJavaSupport.RectangleF highlightRect : mSearchResultRectangles) {
                    // Only the page top is passed, so in presentation mode the page's left offset
                    // is added separately below.
                    Rect finalRect = PageScreenConvertor.getPageRectForScreen(highlightRect, mPages[i].getDisplayRect().top, mPages[i].getSizeY(), mScaleFactor);
                    // Both edges move by one pixel, so the box keeps its width.
                    finalRect.left += 1;
                    finalRect.right += 1;

                    if (mPresentationMode) {
                        finalRect.left += mPages[i].getDisplayRect().left;
                        finalRect.right += mPages[i].getDisplayRect().left;
                    }
                    canvas.drawRect(finalRect, mSearchHighlightPaint);
                }
            }
        }
        canvas.restore();
    }


}
