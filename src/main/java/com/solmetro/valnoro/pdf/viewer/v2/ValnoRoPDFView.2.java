package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;

/**
 * PDF viewer that lays out the document pages and renders them into an offscreen bitmap.
 */
public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    private FoxitDoc mPdfDocument;

    private int mPageCount;

    private float mScaleFactor = 1.0f;

    private float mMinimumScaleFactor = 1.0f;

    private float mPosX;

    private float mPosY;

    private float mScaleBitmapScaleFactor;

    private PDFPage mPages[];

    private int mLastReferencePage;

    // pages which are visible on the view
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;

    private int mMaxRightScrollLimit = 0;

    private int mMaxBottomScrollLimit = 0;

    private boolean mDocumentReady;

    private boolean mPresentationMode = false;
    private float mOrigScaleFactor = 1.0f;


    private int PDF_PRESENTACION_VIEW_BACKGROUND = 0xFF888888;

    private boolean mStartPresentation = false;

    private boolean mInPresentationTap = false;


    private PageTaskWorker mPageRegionTaskWorker;

    private final Rect mScaleBitmapVisibleRegion;
    private final SparseArray<Rect> mScaledBitmapPageRegions;
    private Bitmap mScaledBitmap;

    private boolean mForceScaledRedendering;

    // when set, the next redraw keeps the existing bitmap content instead of erasing it
    private boolean mKeepExistingBackground;

    private int mThumbSize = 1000;
    private final Rect mVisibleRect;
    private final ScaleGestureDetector mScaleDetector;
    private final Canvas mPageCanvas;
    private Bitmap mPageBitmap;

    private PageRegionCache mPageRegionCache;
    private PageAnnotationCache mPageAnnotationsCache;

    /**
     * Prepare the PDF document for rendering in this widget.
     * Coordinates are setup and the cache is initialized to be used
     *
     * @param pdfDocument The PDF document
     * @param documentClosed_deletepasswordsaver Passed on to the page task worker
     */
    @Override
    public void prepareForDocument(FoxitDoc pdfDocument, boolean documentClosed_deletepasswordsaver) {
        mPdfDocument = pdfDocument;
        mPageCount = mPdfDocument.CountPages();
        reset();
        // With zero pages, mPages and the worker are left unchanged.
        if (mPageCount > 0) {

            mPages = new PDFPage[mPageCount];

            // The previous worker is cleaned up before it is replaced.
            if (mPageRegionTaskWorker != null) {
                mPageRegionTaskWorker.cleanup();
            }
            final String userMailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(),
                    ValnoRoAccountManager.getActiveAccount(getContext()).name);
            mPageRegionTaskWorker = new PageTaskWorker(this, mPageRegionCache, mPageAnnotationsCache, mPDFPageTaskCompletionListener, mPages, userMailAddress, mThumbSize);
            mPageRegionTaskWorker.setPDFDocument(pdfDocument, documentClosed_deletepasswordsaver);
            setInitialPage(0);
        }
    }

    @Override
    public void setPdfDocument(FoxitDoc mPdfDocument) {
        // mark the document as ready and lay out the screen content
        mDocumentReady = true;
        postLayoutScreenContent();
    }

    /**
     * Get the PDF document which is shown in this View
     *
     * @return The PDF document
     */
    @Override
    public FoxitDoc getPdfDocument() {
        return mPdfDocument;
    }


    private void setInitialPage(int selectedPage) {
        // Clamp to a valid page. For example, 5 with 3 pages gives 2. Then the reference page and
        // up to one neighbour on each side are initialized, so mPages[mLastReferencePage] is set
        // before layout reads it.
        mLastReferencePage = Math.max(0, Math.min(selectedPage, mPageCount - 1));
        final int lowerPage = Math.max(0, mLastReferencePage - 1);
        final int upperPage = Math.min(mPageCount - 1, mLastReferencePage + 1);
        final String userMailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(),
                ValnoRoAccountManager.getActiveAccount(getContext()).name);
        for (int pageNumber = lowerPage; pageNumber <= upperPage; pageNumber++) {
            checkAndInitPage(mPdfDocument, pageNumber, 0, 0);
            mPages[pageNumber].loadPageDimensions(mPdfDocument);
            if (mPageRegionTaskWorker != null) {
                mPageRegionTaskWorker.checkAndLoadPageThumb(pageNumber);
                mPageRegionTaskWorker.checkAndLoadAnnotations(pageNumber, userMailAddress);
            }
        }
        setScaleToFitPage(mPages[mLastReferencePage]);
    }

    public void setScaleToFitPage(PDFPage selectedPage) {
        final float scaleToFit = getPageScale(selectedPage.getPageNumber());
        // scale so that the page fits
        setScaleFactor(scaleToFit);
        // remember the original scale factor
        mOrigScaleFactor = mScaleFactor;
        // The fit scale also becomes the lower zoom bound.
        mMinimumScaleFactor = scaleToFit;
    }

    public void reset() {
        // Only scale and scroll position are reset. The page data stays.
        mScaleFactor = 1.0f;
        mPosX = 0;
        mPosY = 0;
    }

    /**
     * Search all visible pages and initialize between the visible range.
     * @param redrawAfter Not used
     * @param fillAllPagesVisible If true, only the layout is calculated; no page update is sent and nothing is redrawn
     * */
    private synchronized void layoutVisiblePages(boolean redrawAfter, boolean fillAllPagesVisible) {
        final Rect thisPageRect = new Rect();
        int firstReadyPage = Integer.MAX_VALUE;
        int lastReadyPage = -1;
        boolean previousLeft = false;
        boolean nextRight = false;
        boolean singlePageFound = false;
        int rightScroll = 0;
        int bottomScroll = 0;
        // Layout needs a document, a measured view and an initialized reference page. Until then
        // nothing is laid out or redrawn.
        if (mPdfDocument == null || getWidth() == 0 || getHeight() == 0 || mPages == null || mPages[mLastReferencePage] == null)
            return;
        updateVisibleRect();
        // In normal mode the test rect spans x from 0, so horizontal scrolling never hides a page
        // from the search and only vertical position decides visibility. Presentation mode swaps
        // the axes.
        thisPageRect.set(0, mVisibleRect.top, mVisibleRect.width(), mVisibleRect.bottom);
        if (mPresentationMode) {
            thisPageRect.set(mVisibleRect.left, 0, mVisibleRect.right, mVisibleRect.height());
        }

        PDFPage llref = mPages[mLastReferencePage];
        Rect displayRect = llref.getDisplayRect();
        // The reference page is always anchored at (0,0). Every other page is chained from its
        // neighbour, so display coordinates are relative to this page.
        adjustPageDisplayRect(0, 0, llref, true);
        displayRect = llref.getDisplayRect();

        // check whether the reference page is visible
        if (Rect.intersects(displayRect, thisPageRect)) {
            previousLeft = true;
            nextRight = true;
            firstReadyPage = mLastReferencePage;
            if (mPresentationMode) {
                bottomScroll = displayRect.bottom - thisPageRect.bottom;
                if (bottomScroll < 0) {
                    bottomScroll = 0;
                }
            } else {
                rightScroll = displayRect.right - thisPageRect.right;
                if (rightScroll < 0) {
                    rightScroll = 0;
                }
            }
            lastReadyPage = mLastReferencePage;

        } else if (mPresentationMode ? displayRect.left < thisPageRect.left : displayRect.top < thisPageRect.top)
            nextRight = true;
        else
            previousLeft = true;

        // The size of the page just placed is handed to checkAndInitPage for the next page.
        float posX = llref.getSizeX();
        float posY = llref.getSizeY();

        if (nextRight) {
            // A separate variable is used so that displayRect still holds the reference page's
            // rect when the backward pass below starts from it.
            Rect nextDisplayRect = displayRect;
            for (int currentPageNumber = mLastReferencePage + 1; currentPageNumber < mPages.length; currentPageNumber++) {
                checkAndInitPage(mPdfDocument, currentPageNumber, posX, posY);
                adjustPageDisplayRect(nextDisplayRect.right, nextDisplayRect.bottom, mPages[currentPageNumber], true);
                nextDisplayRect = mPages[currentPageNumber].getDisplayRect();
                posX = mPages[currentPageNumber].getSizeX();
                posY = mPages[currentPageNumber].getSizeY();
                // A page that starts before the far edge of the visible area is tested for
                // overlap. Non-overlapping pages before the first visible one are skipped. The
                // first page after the visible run, or any page starting beyond the far edge, ends
                // the loop. singlePageFound stays true only if the pages ran out while still
                // visible.
                if (mPresentationMode ? thisPageRect.right > nextDisplayRect.left : thisPageRect.bottom > nextDisplayRect.top) {
                    if (Rect.intersects(thisPageRect, nextDisplayRect)) {
                        // in zoomed presentation mode scroll to the page once and stop here
                        if (mPresentationMode && isZoomed()) {
                            // Here xDiff is zero or negative. With a visible right edge of 1080
                            // and a page left edge of 1000, the view scrolls back by 80 so it ends
                            // where that page starts. The scroll is posted to run after this
                            // synchronized pass, and the pass returns without updating the visible
                            // range.
                            final int xDiff = nextDisplayRect.left - thisPageRect.right;
                            stopScroller();
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollBy(xDiff, 0);
                                }
                            });
                            return;
                        }
                        if (currentPageNumber < firstReadyPage) {
                            firstReadyPage = currentPageNumber;
                        }
                        if (currentPageNumber > lastReadyPage) {
                            lastReadyPage = currentPageNumber;
                        }
                        int distance = 0;
                        if (mPresentationMode) {
                            distance = nextDisplayRect.bottom - thisPageRect.bottom;
                            if (distance > 0) {
                                if (distance > bottomScroll) {
                                    bottomScroll = distance;
                                }
                            }
                        } else {
                            distance = nextDisplayRect.right - thisPageRect.right;
                            if (distance > 0) {
                                if (distance > rightScroll) {
                                    rightScroll = distance;
                                }
                            }
                        }

                        singlePageFound = true;
                        continue;
                    }
                    // keep searching until the first visible page is found
                    if (singlePageFound != true) {
                        continue;
                    }
                }
                singlePageFound = false;
                break;
            }

            if (mPresentationMode) {
                // When the last page is reached while still visible, the view scrolls back so the
                // last page plus its spacing ends at the view's right edge.
                if (singlePageFound == true && mPages.length > 0 && mPages[mPages.length - 1] != null && mPages[mPages.length - 1].getDisplayRect().right + getPageSpace(mPages[mPages.length - 1]) < thisPageRect.right) {
                    scrollTo(mPages[mPages.length - 1].getDisplayRect().right - getWidth() + getPageSpace(mPages[mPages.length - 1]), getScrollY());
                    return;
                }
            } else {
                if (singlePageFound == true && mPages.length > 0 && mPages[mPages.length - 1] != null && mPages[mPages.length - 1].getDisplayRect().bottom < thisPageRect.bottom) {
                    // only scroll if the pages are taller than the view
                    if (mPages[mPages.length - 1].getDisplayRect().bottom - getHeight() >= mPages[0].getDisplayRect().top) {
                        scrollTo(getScrollX(), mPages[mPages.length - 1].getDisplayRect().bottom - getHeight());
                        return;
                    }
                }
            }
        }
        // Reset so that the result of the forward pass does not trigger the start clamp of the
        // backward pass.
        singlePageFound = false;

        if (previousLeft) {
            for (int currentPageNumber = mLastReferencePage - 1; currentPageNumber >= 0; currentPageNumber--) {
                checkAndInitPage(mPdfDocument, currentPageNumber, posX, posY);
                adjustPageDisplayRect(displayRect.left, displayRect.top, mPages[currentPageNumber], false);
                displayRect = mPages[currentPageNumber].getDisplayRect();
                posX = mPages[currentPageNumber].getSizeX();
                posY = mPages[currentPageNumber].getSizeY();
                if (mPresentationMode ? thisPageRect.left < displayRect.right : thisPageRect.top < displayRect.bottom) {
                    if (Rect.intersects(thisPageRect, displayRect)) {
                        // in zoomed presentation mode scroll to the page once and stop here
                        if (mPresentationMode && isZoomed()) {
                            final int xDiff2 = displayRect.right - thisPageRect.left;
                            stopScroller();
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollBy(xDiff2, 0);
                                }
                            });
                            return;
                        }
                        if (currentPageNumber < firstReadyPage) {
                            firstReadyPage = currentPageNumber;
                        }
                        if (currentPageNumber > lastReadyPage) {
                            lastReadyPage = currentPageNumber;
                        }

                        int distance = 0;
                        if (mPresentationMode) {
                            distance = displayRect.bottom - thisPageRect.bottom;
                            if (distance > 0) {
                                if (distance > bottomScroll) {
                                    bottomScroll = distance;
                                }
                            }
                        } else {
                            distance = displayRect.right - thisPageRect.right;
                            if (distance > 0) {
                                if (distance > rightScroll) {
                                    rightScroll = distance;
                                }
                            }
                        }

                        singlePageFound = true;
                        continue;
                    }
                    // keep searching until the first visible page is found
                    if (singlePageFound != true) {
                        continue;
                    }
                }
                singlePageFound = false;
                break;
            }
            if (mPresentationMode) {
                // The same clamp at the start: the view is not left before the first page's left
                // spacing, or above its top in normal mode.
                if (singlePageFound == true && mPages.length > 0 && mPages[0] != null && mPages[0].getDisplayRect().left - getPageLeftSpace(0) > thisPageRect.left) {
                    scrollTo(mPages[0].getDisplayRect().left - getPageLeftSpace(0), getScrollY());
                    return;
                }
            } else {
                if (singlePageFound == true && mPages.length > 0 && mPages[0] != null && mPages[0].getDisplayRect().top > thisPageRect.top) {
                    scrollTo(getScrollX(), mPages[0].getDisplayRect().top);
                    return;
                }
            }
        }


        // Nothing is updated unless at least one visible page was found.
        if (firstReadyPage < Integer.MAX_VALUE && lastReadyPage > -1) {
            // scroll back if the pages no longer fill the visible area
            if (mPresentationMode) {
                // This simplifies to bottomScroll < getScrollY(), because thisPageRect is as tall
                // as the visible rect. It fires when the view has scrolled past the deepest page
                // overhang. With scrollY 300 and bottomScroll 120, the view is scrolled to y 120
                // and layout restarts from that scroll.
                if (thisPageRect.height() + bottomScroll < mVisibleRect.bottom) {

                    scrollTo(getScrollX(), (int) (bottomScroll + thisPageRect.height() - getBaseHeight()));
                    return;
                }

                // The largest overhang past the visible edge becomes the scroll limit.
                mMaxBottomScrollLimit = (int) bottomScroll;
            } else {

                // Same rule horizontally: thisPageRect.width() equals getBaseWidth(), so this
                // scrolls to x = rightScroll whenever getScrollX() exceeds it.
                if (thisPageRect.width() + rightScroll < mVisibleRect.right) {

                    scrollTo(((int) (rightScroll + thisPageRect.width() - getBaseWidth())), getScrollY());
                    return;
                }
                mMaxRightScrollLimit = (int) rightScroll;
            }

            mVisiblePageStartIndex = firstReadyPage;
            mVisiblePageEndIndex = lastReadyPage;

            // When only filling the layout, the visible range is stored but no page request or
            // redraw is sent.
            if (!fillAllPagesVisible) {
                sendPageUpdated(firstReadyPage, lastReadyPage);
                redrawScreenContent(false);
            }
        }
    }

    private void sendPageUpdated(int pageStartIndex, int pageEndIndex) {
        mPageRegionTaskWorker.sendPageUpdateRequest(pageStartIndex, pageEndIndex);
    }


    private void updateVisibleRect() {
        if (mPresentationMode) {
            // Normal mode leaves 24 pixels of width out of the visible rect. Presentation mode
            // uses the full width and height.
            mVisibleRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth() , (int) (getScrollY() + getBaseHeight()));
        } else {
            mVisibleRect.set(getScrollX(), getScrollY(), (int) (getScrollX() + getBaseWidth()), getScrollY() + getHeight());
        }
        if (mPageRegionTaskWorker != null)
            mPageRegionTaskWorker.setVisibleRect(mVisibleRect);
    }

    private float getBaseWidth() {
        return (float) getWidth() - 24.0F;
    }

    private float getBaseHeight() {
        if (mPresentationMode) {
            return (float) getHeight();
        } else {
            return (float) getHeight() - 24.0F;
        }
    }

    private void adjustPageDisplayRect(int referencePosX, int referencePosY, PDFPage currentPage, boolean nextRight) {
        Rect displayRect = currentPage.getDisplayRect();
        // Page size times scale, truncated. For example, 612 × 1.5 = 918.
        int displayHeight = (int) (currentPage.getSizeY() * mScaleFactor);
        int displayWidth = (int) (currentPage.getSizeX() * mScaleFactor);
        int displayPosY = 0;
        int displayPosX = 0;
        if (mPresentationMode) {
            if (!isZoomed()) {
                // Unzoomed presentation ignores mScaleFactor, so each page is sized by its own fit
                // scale.
                float presentationScaleValue = getPageScale(currentPage.getPageNumber());
                displayHeight = (int) (currentPage.getSizeY() * presentationScaleValue);
                displayWidth = (int) (currentPage.getSizeX() * presentationScaleValue);
            }
            int pageSpace = getPageLeftSpace(currentPage.getPageNumber());

            // Pages shorter than the view are centred vertically. A visible height of 1000 and a
            // page height of 800 give y = 100.
            if (mVisibleRect.height() > displayHeight) {
                displayPosY = (mVisibleRect.height() - displayHeight) / 2;
            }

            if (!nextRight) {
                // When placing backwards, the page ends one spacing before the reference edge.
                // That spacing is taken from the page that follows it.
                displayPosX = referencePosX - displayWidth - getPageLeftSpace(currentPage.getPageNumber() + 1);
            } else if (currentPage.getPageNumber() != mLastReferencePage) {
                displayPosX = referencePosX + pageSpace;
            } else {
                displayPosX = referencePosX;
                // At the start of a presentation on the first page, the base class scrollTo is
                // called so the page's left spacing shows before it. mStartPresentation is cleared
                // below, so this happens at most once per start.
                if (mLastReferencePage == 0 && referencePosX == 0 && referencePosY == 0 && mStartPresentation && !isZoomed() && !mInPresentationTap) {
                    super.scrollTo(pageSpace * -1, 0);
                }
            }
            mStartPresentation = false;
        } else {
            if (!nextRight) {
                if (currentPage.getPageNumber() == mLastReferencePage) {
                    // The reference page touches the reference edge. Every other page is offset by
                    // the page spacing at the current scale.
                    displayPosY = referencePosY - displayHeight;
                } else {
                    displayPosY = (int) (referencePosY - displayHeight - getPageSpacingForCurrentScale());
                }
            } else {
                if (currentPage.getPageNumber() == mLastReferencePage) {
                    displayPosY = referencePosY;
                } else {
                    displayPosY = (int) (referencePosY + getPageSpacingForCurrentScale());
                }
            }
        }
        // The page's existing Rect is reused when it has one.
        if (displayRect == null) {
            displayRect = new Rect();
        }
        displayRect.set(displayPosX, displayPosY, displayPosX + displayWidth, displayPosY + displayHeight);

        currentPage.setDisplayRect(displayRect);
    }

    /**
     * Redraw the canvas and update all displayed content.
     *
     * @param keepExistingBackground If true the bitmap is not erased before the pages are drawn
     */
    synchronized private void redrawScreenContent(boolean keepExistingBackground) {
        redrawScreenContent(keepExistingBackground, false);
    }

    /**
     * Redraw the canvas and update all displayed content.
     *
     * @param keepExistingBackground If true the bitmap is not erased before the pages are drawn
     * @param drawAnnotations        If true layers, search results and highlight annotations are drawn; otherwise the background is redrawn
     */
    synchronized private void redrawScreenContent(boolean keepExistingBackground, boolean drawAnnotations) {
        Canvas tempCanvas = mPageCanvas;

        if (mPages == null || mVisiblePageStartIndex == -1)
            return;

        if (mPdfDocument == null || mPageBitmap == null) {
            postInvalidate();
            return;
        }
        // && binds first, so a forced scaled rendering applies even without a scale detector.
        if (mScaleDetector != null && mScaleDetector.isInProgress() || mForceScaledRedendering) {
            renderDuringScale(tempCanvas);
            postInvalidate();
            return;
        }

        synchronized (mPageBitmap) {
            // The one-shot flag overrides the argument and is cleared as soon as it is used.
            if (mKeepExistingBackground) {
                keepExistingBackground = true;
                mKeepExistingBackground = false;
            }

            if (!keepExistingBackground) {
                mPageBitmap.eraseColor((mPresentationMode) ? PDF_PRESENTACION_VIEW_BACKGROUND : 0xFF888888);
            }

            final int checkPoint = tempCanvas.save();
            // Display rects are in scrolled content coordinates, so the canvas is shifted to
            // bitmap coordinates.
            tempCanvas.translate(-getScrollX(), -getScrollY());
            // Pages are drawn from the last to the first, so an earlier page is drawn over a later
            // one where they overlap.
            for (int i2 = mVisiblePageEndIndex; i2 >= mVisiblePageStartIndex; i2--) {
                // render the visible pages, last to first
                if (mPages[i2] != null) {
                    mPages[i2].render(tempCanvas, mVisibleRect, mScaleFactor, mPdfDocument, keepExistingBackground, getResources(), this, false);
                }
            }
            if (drawAnnotations) {
                renderLayers(tempCanvas);
                renderSearchresults(tempCanvas);
                renderHighlightAnnotation(tempCanvas);
            } else {
                if (!mPresentationMode || !isZoomed()) {
                    redrawBackground(tempCanvas);
                }
            }
            tempCanvas.restoreToCount(checkPoint);
        }

        // Cache preloading only starts once the page worker has no pending tasks.
        if (mPageRegionTaskWorker.isEmptyQueue()) {
            loadPagesToCache();
        }
        postInvalidate();
    }

    protected void renderDuringScale(Canvas tempCanvas) {
        final Rect pageSubRect = new Rect();
        // There is nothing to preview without a scaled bitmap and its regions. The caller still
        // posts an invalidate.
        if (mScaledBitmap == null || mScaledBitmap.isRecycled()) {
            return;
        }
        if (mScaledBitmapPageRegions == null || mScaledBitmapPageRegions.size() <= 0) {
            return;
        }
        // The scaled preview may cover only parts of the pages, so the bitmap is cleared first.
        mPageBitmap.eraseColor((mPresentationMode) ? PDF_PRESENTACION_VIEW_BACKGROUND : 0xFF888888);
        mPageCanvas.setBitmap(mPageBitmap);
        final int checkPoint = tempCanvas.save();
        tempCanvas.translate(-getScrollX(), -getScrollY());

        for (int pageIndex = mVisiblePageStartIndex; pageIndex <= mVisiblePageEndIndex; pageIndex++) {
            if (mPages[pageIndex] != null) {

                pageSubRect.set(mPages[pageIndex].getDisplayRect());

                if (pageSubRect.intersect(mVisibleRect)) {
                    if (pageSubRect.height() > 0) {
                        tempCanvas.clipRect(pageSubRect);
                        final boolean rendered;
                        rendered = mPages[pageIndex].renderThumbnail(tempCanvas, pageSubRect);
                        if (!rendered) {
                            // A white page is drawn when no thumbnail could be rendered.
                            tempCanvas.drawColor(0xffffffff);
                        }

                        renderUsingScaledBitmapRegions(tempCanvas, pageSubRect, pageIndex);
                    }
                }
            }
        }
        tempCanvas.restoreToCount(checkPoint);
    }

    private void renderUsingScaledBitmapRegions(Canvas tempCanvas, Rect pageSubRect, int pageIndex) {
        final Rect displayPageRect = new Rect();
        final Rect subRegionRect = new Rect();
        final Rect actualCurrentPageRegion = mScaledBitmapPageRegions.get(pageIndex);
        if (actualCurrentPageRegion == null || actualCurrentPageRegion.isEmpty()) {
            return;
        }

        // The stored region is in the scaled bitmap's scale. It is converted to the current scale
        // for the destination.
        PageScreenConvertor.transformRectForScale(actualCurrentPageRegion, displayPageRect, mScaleBitmapScaleFactor, mScaleFactor);

        subRegionRect.set(actualCurrentPageRegion);
        // mScaledBitmap holds only mScaleBitmapVisibleRegion, so the source is made relative to
        // it. A region left of 500 with a visible left of 400 reads from x 100.
        subRegionRect.offset(-mScaleBitmapVisibleRegion.left, -mScaleBitmapVisibleRegion.top);
        tempCanvas.drawBitmap(mScaledBitmap, subRegionRect, displayPageRect, null);
    }


}
