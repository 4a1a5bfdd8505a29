package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.pdf.EMBJavaSupport;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {
    private FoxitDoc mPdfDocument;
    private PDFPage[] mPages;
    private final Scroller mScroller;

    private VelocityTracker mVelocityTracker;
    private PageTaskWorker mPageRegionTaskWorker;
    private PageRegionCache mPageRegionCache;

    private final Canvas mPageCanvas;
    private Bitmap mPageBitmap;

    private boolean mDocumentReady;

    private float mZoomPivotX;
    private float mZoomPivotY;
    private float mZoomPivotScaleFactor;
    private float mScaleFactor = 1;
    /**
     * -1 means no page has been laid out yet.
     */
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;
    private int mMaxRightScrollLimit = 0;
    private int mMaxBottomScrollLimit = 0;
    private PageNumberWindow mPageNumberWindow;
    private Bitmap mScaledBitmap;
    private boolean mPresentationMode = false;
    private boolean mStartPresentation = false;
    private int mScrollEndVisiblePage = 0;
    private boolean mInPresentationTap = false;
    private int mSizeChangePage = -1;
    private int mInTapEnlargeScrren = 0;
    private Handler mGotoPageHandler  = null;
    public Rect mPageDisplayRect = null;
    private boolean mDonotLayoutOnScroll;

    private Toast mAlertToast;
    private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;
    private int mLastReferencePage;

    private OnSearchActionHooks mOnSearchActionHooks;
    private int mPageCount;


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // mDonotLayoutOnScroll suppresses only the next scroll callback. It is cleared afterwards
        // whether or not the layout was skipped.
        if (mPdfDocument != null && !mDonotLayoutOnScroll) {
            layoutVisiblePages(false, false);
        }
        mDonotLayoutOnScroll = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (mScroller.computeScrollOffset()) {
            // Every animation frame goes through the clamped scrollTo, so a fling that reaches a
            // limit is aborted there.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        int clampedX = Math.min(x, getRightLimit());
        clampedX = Math.max(getLeftLimit(), clampedX);

        int clampedY = Math.min(y, getBottomLimit());
        clampedY = Math.max(getTopLimit(), clampedY);

        super.scrollTo(clampedX, clampedY);
        // the requested position was out of bounds, so stop any running fling
        if (x < getLeftLimit() || x > getRightLimit() || y < getTopLimit() || y > getBottomLimit())
            stopScroller();
    }

    private void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            postRedrawScreenContent();
        }
    }

    private int getTopLimit() {
		// Integer.MIN_VALUE means no top limit. The first page's top bounds scrolling only while
		// page 0 is within the visible range. Presentation mode pins the top at 0.
		int limit = Integer.MIN_VALUE;
        if (mPresentationMode) {
            limit = 0;
        } else if (mPages != null && mVisiblePageStartIndex <= 0 && mVisiblePageEndIndex >= 0) {
			final PDFPage firstVisiblePage = mPages[0];
				limit = firstVisiblePage.getDisplayRect().top;
		}
		return limit;
    }

    private float getPageSpacingForCurrentScale() {
        // Spacing grows with zoom. For example, scale 1.5 gives 18.
        return 12 * mScaleFactor;
    }

    private int getLeftLimit() {
        // Outside presentation mode the left limit is 0. In presentation mode it comes from page
        // 0, and only while page 0 is visible.
        int limit = Integer.MIN_VALUE;
        if (!mPresentationMode) {
            limit = 0;
        } else if (mPages != null && mVisiblePageStartIndex <= 0 && mVisiblePageEndIndex >= 0) {
            final PDFPage firstVisiblePage = mPages[0];
            limit = firstVisiblePage.getDisplayRect().left - getPageLeftSpace(0);
        }
        return limit;
    }
    private int getBottomLimit() {
        if (mPresentationMode) {
            return mMaxBottomScrollLimit;
        }
        // The last page's bottom minus the view height bounds scrolling, but never below the first
        // page's top, so a document shorter than the view cannot scroll upward. Without a visible
        // last page the limit is Integer.MAX_VALUE.
        final int lastPage = mPageCount - 1;
        int rightLimit = Integer.MAX_VALUE;
        if (mPages != null && lastPage >= mVisiblePageStartIndex && lastPage <= mVisiblePageEndIndex) {
            final PDFPage lastVisiblePage = mPages[lastPage];
            rightLimit = Math.max(lastVisiblePage.getDisplayRect().bottom - getHeight(), mPages[0].getDisplayRect().top);
        }
        return rightLimit;
    }
    private int getRightLimit() {
        // Outside presentation mode the right limit is the precomputed mMaxRightScrollLimit. In
        // presentation mode it is set only while the last page is visible.
        final int lastPage = mPageCount - 1;
        int rightLimit = Integer.MAX_VALUE;
        if (!mPresentationMode) {
            rightLimit = mMaxRightScrollLimit;
        } else {
            if (mPages != null && lastPage >= mVisiblePageStartIndex && lastPage <= mVisiblePageEndIndex) {
                final PDFPage lastVisiblePage = mPages[lastPage];
                rightLimit = lastVisiblePage.getDisplayRect().right - getWidth() + getPageSpace(mPages[lastPage]);
            }
		}
		return rightLimit;
    }

    private void clearPendingCallbacks() {
        final Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mRedrawScreen);
            handler.removeCallbacks(mLayoutVisiblePages);
            handler.removeCallbacks(mHandlePageScaleCompleted);
        }
    }

    private Runnable mRedrawDirtyRegion = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(true);
        }
    };

    private Runnable mRedrawScreen = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(false);
        }
    };

    private Runnable mLayoutVisiblePages = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null)
                layoutVisiblePages(true, false);
        }
    };

    private boolean mKeepExistingBackground;

    private void cancelTouch() {
        if (mVelocityTracker != null) {
            // The tracker is recycled and cleared so the next gesture obtains a fresh one.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        stopScroller();
    }

    @Override
    public void findNext() {
        if (mPageRegionTaskWorker!=null)
            mPageRegionTaskWorker.findNext();
    }

    @Override
    public void findPrevious() {
        if (mPageRegionTaskWorker!=null)
            mPageRegionTaskWorker.findPrevious();
    }

    @Override
    public void clearSearch() {
        mAlertToast.cancel();
        if (mPageRegionTaskWorker!=null)
            mPageRegionTaskWorker.clearSearch();
    }

    @Override
    public void search(String term) {
        if (mPageRegionTaskWorker!=null) {
            toggleSearchingMode(true);
            mPageRegionTaskWorker.search(term);
        }
    }


    private void toggleSearchingMode(boolean isSearching) {
        ((AppCompatActivity)getContext()).findViewById(R.id.btngo).setVisibility(isSearching?View.GONE:View.VISIBLE);
        ((AppCompatActivity)getContext()).findViewById(R.id.searchProgressBar).setVisibility(isSearching?View.VISIBLE:View.GONE);
    }

    public void onSearchResult(int result) {
        if(result == 0){
            toggleSearchingMode(false);
            mAlertToast.setText(getContext().getText(R.string.no_match_found));
            mAlertToast.show();
        }
        else if (result == -1) {
            mAlertToast.setText(getContext().getText(R.string.search_cancelled));
            mAlertToast.show();
        }else if (result > 0){
            focusSearch();
            toggleSearchingMode(false);
        }
        // Hooks are notified for every result value, including ones not handled above.
        if(mOnSearchActionHooks!=null)
            mOnSearchActionHooks.onSearchResult(result);
    }

    public void onFindNextResults(int result) {
        if(result == 0){
            toggleSearchingMode(false);
            mAlertToast.setText(getContext().getText(R.string.reached_end_of_results));
            mAlertToast.show();
        }else if (result == -1) {
            mAlertToast.setText(getContext().getText(R.string.search_cancelled));
            mAlertToast.show();
        } else {
            focusSearch();
            toggleSearchingMode(false);
        }
        if(mOnSearchActionHooks!=null)
            mOnSearchActionHooks.onSearchNextResult(result);
    }

    public void onFindPreviousResults(int result) {
        if(result == 0){
            toggleSearchingMode(false);
            mAlertToast.setText(getContext().getText(R.string.reached_start_of_results));
            mAlertToast.show();
        }
        else {
            focusSearch();
            toggleSearchingMode(false);
        }
        if(mOnSearchActionHooks!=null)
            mOnSearchActionHooks.onSearchPreviousResult(result);
    }

    public void onSearchClearResult() {
        if(mOnSearchActionHooks!=null)
            mOnSearchActionHooks.onSearchCancel();
    }

    private void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
        // Keeps the worker's scale in step with the view's.
        if (mPageRegionTaskWorker != null)
            mPageRegionTaskWorker.setScaleFactor(mScaleFactor);
    }

    private synchronized void markPageRegionDirty(PageBitmapRegion region) {
        // A null region is ignored and triggers no redraw.
        if (region != null) {
            region.markDirty();
            postDrawDirtyRegions();
        }
    }

    private synchronized void postDrawDirtyRegions() {
        final Handler handler = getHandler();
        if (handler != null && mDocumentReady) {
            // Removing before posting keeps at most one redraw of this kind queued. Nothing is
            // queued before the document is ready or while the view has no handler.
            handler.removeCallbacks(mRedrawDirtyRegion);
            post(mRedrawDirtyRegion);
        }
    }

    private synchronized void clearRedrawScreen(Handler handler) {
        if (handler != null && mDocumentReady) {
            handler.removeCallbacks(mRedrawDirtyRegion);
            handler.removeCallbacks(mRedrawScreen);
        }
    }

    private synchronized void postRedrawScreenContent() {
        final Handler handler = getHandler();
        if (handler != null) {
            // Pending redraws are removed only once the document is ready, but this post itself
            // happens even before then.
            clearRedrawScreen(handler);
            post(mRedrawScreen);
        }
    }

    private synchronized void clearLayoutScreen(Handler handler) {
        if (handler != null && mDocumentReady) {
            // Queueing a layout also cancels pending redraws.
            clearRedrawScreen(handler);
            handler.removeCallbacks(mLayoutVisiblePages);
        }
    }

    private synchronized void postLayoutScreenContent() {
        final Handler handler = getHandler();
        if (handler != null && mDocumentReady) {
            clearLayoutScreen(handler);
            post(mLayoutVisiblePages);
        }
    }

    private synchronized void postHandlePageScaleCompleted(boolean reusePageBackgroundBitmap) {
        final Handler handler = getHandler();
        if (handler != null && mDocumentReady) {
            clearLayoutScreen(handler);
            handler.removeCallbacks(mHandlePageScaleCompleted);
            // The flag is read later by the posted runnable. Because earlier posts are removed
            // first, the last caller's value is the one used.
            mKeepExistingBackground = reusePageBackgroundBitmap;
            post(mHandlePageScaleCompleted);
        }
    }

    private synchronized void postHandleSizeChanged(boolean reusePageBackgroundBitmap) {
        final Handler handler = getHandler();
        if (handler != null && mDocumentReady) {
            clearLayoutScreen(handler);
            handler.removeCallbacks(mHandlePageScaleCompleted);
            handler.removeCallbacks(mHandleSizechanged);
            mKeepExistingBackground = reusePageBackgroundBitmap;
            post(mHandleSizechanged);
        }
    }

    public interface OnSearchActionHooks{
        void onSearchResult(int result);
        void onSearchPreviousResult(int result);
        void onSearchNextResult(int result);
        void onSearchCancel();
        void hideKeyboard();
    }

    private void handleSearchResult(int resultCode, int searchResult, List<EMBJavaSupport.RectangleF> list) {
        // The rectangles are replaced for every result code, including clear.
        mSearchResultRectangles = list;
        // 0: find all, 1: find next, 2: find previous, 3: clear search
        switch (resultCode) {
            case 0:
                onSearchResult(searchResult);
                break;
            case 1:
                toggleSearchingMode(true);
                onFindNextResults(searchResult);
                break;
            case 2:
                toggleSearchingMode(true);
                onFindPreviousResults(searchResult);
                break;
            case 3:
                onSearchClearResult();
                break;
        }
    }


    @Override
    public void gotoPage(int pageIndex) {
        if(mPresentationMode) {
            // Rescales to the currently shown page before navigating, and only when the start
            // index is valid.
            if (mPages != null && mPages.length > mVisiblePageStartIndex && mVisiblePageStartIndex >= 0) {
                setScaleToFitPage(mPages[mVisiblePageStartIndex]);
            }
        }
        gotoPage(pageIndex, 0, 0);
    }

    public void gotoPage(int pageNumber, float xOffset, float topOffset) {
        boolean goingForward = pageNumber > mLastReferencePage;
        if (mPages == null)
            return;
        int pageIndex = mLastReferencePage;
        PDFPage currentPage = mPages[pageIndex];
        adjustPageDisplayRect(0, 0, currentPage, true);
        Rect lastPageRect = currentPage.getDisplayRect();
        float pageWidth = currentPage.getSizeX();
        float pageHeight = currentPage.getSizeY();

        // Pages are placed one at a time from mLastReferencePage, each sized from the page before
        // it and anchored to that page's rect: going forward at its right and bottom, going back
        // at its left and top. pageNumber and mLastReferencePage must lie in [0, mPages.length -
        // 1].
        while (pageIndex != pageNumber) {
            // The step is clamped so the index never leaves the array.
            pageIndex = Math.max(Math.min(pageIndex + (goingForward ? 1 : -1), mPages.length - 1), 0);
            checkAndInitPage(mPdfDocument, pageIndex, pageWidth, pageHeight);
            if (goingForward) {
                adjustPageDisplayRect(lastPageRect.right, lastPageRect.bottom, mPages[pageIndex], goingForward);
            } else {
                adjustPageDisplayRect(lastPageRect.left, lastPageRect.top, mPages[pageIndex], goingForward);
            }
            lastPageRect = mPages[pageIndex].getDisplayRect();
            pageWidth = mPages[pageIndex].getSizeX();
            pageHeight = mPages[pageIndex].getSizeY();
        }
        if(mPresentationMode) {
            // Presentation mode uses super.scrollTo to skip this class's clamping, so the page's
            // left edge minus its page space becomes scrollX even beyond the current limits.
            super.scrollTo(mPages[pageNumber].getDisplayRect().left-getPageSpace(mPages[pageNumber]), getScrollY());
            mScrollEndVisiblePage = pageNumber;
            mVisiblePageStartIndex = pageNumber;
            showConfirmationIfNeeded(pageNumber);
            if (!mInPresentationTap)
                setScaleToFitPage(mPages[mVisiblePageStartIndex]);
        } else {
            // The clamped scrollTo applies here. For example, a page top of 2400 and a topOffset
            // of 50 request scrollY 2450.
            scrollTo((int) xOffset, (int) (mPages[pageNumber].getDisplayRect().top + topOffset));
        }
    }

    @Override
    public void cleanup() {
        // The worker and cache are shut down and queued runnables removed before pages and
        // document are dropped. Layout runnables check mPdfDocument for null.
        if (mPageRegionTaskWorker != null) {
            mPageRegionTaskWorker.cleanup();
            mPageRegionTaskWorker = null;
        }

        if (mPageRegionCache != null) {
            mPageRegionCache.cleanup();
            mPageRegionCache = null;
        }
        if (mAlertToast!=null) {
            mAlertToast.cancel();
            mAlertToast = null;
        }
        toggleSearchingMode(false);
        clearPendingCallbacks();

        if (mPages != null) {
            mPages = null;
        }

        if (mPdfDocument != null) {
            mPdfDocument = null;
        }
        if (mPageNumberWindow != null) {
            mPageNumberWindow.destroy();
        }

        if (mPageBitmap != null) {
            mPageBitmap.recycle();
            mPageBitmap = null;
        }

        // mScaledBitmap is recycled only if it is not already recycled.
        if (mScaledBitmap != null && !mScaledBitmap.isRecycled()) {
            mScaledBitmap.recycle();
            mScaledBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPageDisplayRect = null;
        boolean bNeedLayout = true;
        if (mPresentationMode) {
            mStartPresentation = true;
            if (!mInPresentationTap || isChangePortrateLandscape(w, h, oldw, oldh)) {
                setPresentationPage(oldw);
                mSizeChangePage = mVisiblePageStartIndex;
            }

        }
        // Bitmap.createBitmap throws if w or h is 0, so this expects a non-empty view size.
        final Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mPageCanvas.setBitmap(newBitmap);

        if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
            if (mPages != null && mVisiblePageStartIndex >= 0 && mPages[mVisiblePageStartIndex] != null) {

                // Stretch the previous screen content onto the new bitmap
                Rect mappedRect = new Rect(0,0, mPageBitmap.getWidth(), mPageBitmap.getHeight());
                Rect dest = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                mPageCanvas.drawBitmap(mPageBitmap, mappedRect, dest, null);

                // The zoom pivot resets to the origin at the current scale.
                mZoomPivotX = 0;
                mZoomPivotY = 0;
                mZoomPivotScaleFactor = mScaleFactor;
                if (((oldw != w) && w > 0) || ((oldh != h) && h > 0)) {
                    if (mPresentationMode) {
                        if (!mInPresentationTap || isChangePortrateLandscape(w, h, oldw, oldh)) {
                            // Both dimensions changing (a rotation) refits the page even when
                            // zoomed. A one-axis change refits only an unzoomed page.
                            if (!isZoomed() || (((oldh != h) && (h > 0)) && ((oldw != w) && w > 0)))
                                setScaleToFitPage(mPages[mVisiblePageStartIndex]);
                        }
                    } else {
                        // In tap mode without an orientation change, the content shifts by the
                        // size delta divided by scale. For example, oldw 1080, w 1000 and scale 2
                        // scroll x by 40.
                        if (mInPresentationTap && !isChangePortrateLandscape(w, h, oldw, oldh))
                            scrollBy((int) ((oldw - w) / mScaleFactor), (int) ((oldh - h) / mScaleFactor));
                        else
                            setScaleToFitPage(mPages[mVisiblePageStartIndex]);
                    }
                }

                bNeedLayout = false;
                cancelTouch();
            }
            mPageBitmap.recycle();
            mPageBitmap = null;
        }
        mPageBitmap = newBitmap;
        // The page number window is recreated only if one already existed.
        if (mPageNumberWindow != null)
        {
            mPageNumberWindow.destroy();
            mPageNumberWindow = new PageNumberWindow(getContext());
        }
        // Layout is posted directly only when the old bitmap was not stretched (bNeedLayout), no
        // tap enlargement is pending, and a document is loaded. Otherwise the size-change runnable
        // or the presentation-tap path takes over.
        if (mInTapEnlargeScrren == 0 && bNeedLayout && mPdfDocument != null && mPages != null)
            postLayoutScreenContent();

        else if (!mInPresentationTap || !mPresentationMode)
            postHandleSizeChanged(false);
        else {
            postLayoutScreenContent();
            if (mPresentationMode && !isZoomed()) {
                if (mGotoPageHandler == null) {
                    mGotoPageHandler = new Handler();
                }
                // mInTapEnlargeScrren counts size changes still expected. Relayout and page
                // restore run only on the change that brings it to 0.
                if (mInTapEnlargeScrren > 0) {
                    mInTapEnlargeScrren -= 1;
                }
                if (mInTapEnlargeScrren == 0) {
                    layoutVisiblePages(true, false);
                    super.scrollTo(mPages[mSizeChangePage].getDisplayRect().left - getPageSpace(mPages[mSizeChangePage]), getScrollY());
                    // Drops earlier delayed page restores, so only the latest size change restores
                    // mSizeChangePage after 200 ms, followed by a redraw 100 ms later.
                    mGotoPageHandler.removeCallbacksAndMessages(null);
                    mGotoPageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoPage(mSizeChangePage, 0, 0);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    redrawScreenContent(false, false);
                                }
                            }, 100);
                        }
                    }, 200);
                }
            }
        }
    }


}
