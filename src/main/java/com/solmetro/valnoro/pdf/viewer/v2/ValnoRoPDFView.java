package com.solmetro.valnoro.pdf.viewer.v2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.Toast;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.WatermarkItem;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.pdf.EMBJavaSupport;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import java.util.ArrayList;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    public interface OnMoveAnnotationHostListener {
        public void onActionUpForStraitLineAnno(StraightLine originalAnno,
                                                StraightLine newAnno);
        public void onActionUpForFreeDrawingAnno(FreeDrawing  originalAnno,
                                                FreeDrawing newAnno);
    }

    public interface OnSearchActionHooks {
        void onSearchCancel();
        void onSearchNextResult(int searchOPCode);
        void onSearchPreviousResult(int searchOPCode);
        void onSearchResult(int searchOPCode);

        void hideKeyboard();
    }

    private final static String TAG = ValnoRoPDFView.class.getName();
    /** Invalid pointer Id. */
    private static final int INVALID_POINTER_ID = -1;

    private final Rect mVisibleRect;
    private final Scroller mScroller;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final GestureDetector mCreateAnnoGestureDetector;

    private FoxitDoc mPdfDocument;
    private PDFPage[] mPages;
    private int mPageCount;
    private float mScaleFactor = 1.0f;
    private float mMinimumScaleFactor = 1.0f;
    /**
     * −1 means no visible page range has been computed yet.
     */
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;
    boolean bNeedRelayout = true;
    private PageTaskWorker mPageRegionTaskWorker;
    private PageRegionCache mPageRegionCache;
    private PageAnnotationCache mPageAnnotationsCache;
    private boolean mDocumentReady;
    private Bitmap mPageBitmap;
    private final Canvas mPageCanvas;
    private float mZoomPivotX;
    private float mZoomPivotY;
    private float mZoomPivotScaleFactor;
    private final int mTouchSlop;
    private PageNumberWindow mPageNumberWindow;
    private TextPaint mTextPaint;
    private Paint mBorderPaint;
    private Paint mBgPaint;

    private int mMaxRightScrollLimit = 0;
    private int mMaxBottomScrollLimit = 0;

    private boolean mForceScaledRedendering;
    private Bitmap mScaledBitmap;
    private float mScaleBitmapScaleFactor;
    private final SparseArray<Rect> mScaledBitmapPageRegions;
    private final Rect mScaleBitmapVisibleRegion;
    private long mLastScaleEndTime;
    private boolean mDonotLayoutOnScroll;

    /**
     * INVALID_POINTER_ID means no pointer is being tracked.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mPosX;
    private float mPosY;
    private int mCurrentPageNumber = -1;
    private boolean mReadConfirmationRequired = false;
    private int mLastReferencePage;
    private VelocityTracker mVelocityTracker;

    private Paint mPaintWithFilterFlag;

    private boolean mKeepExistingBackground;

    private int mNewAnnoVrtualIdx = -1;
    private float mDownPosX;
    private float mDownPosY;

    public static final int EDJE_MARK_RADIUS = 30;
    public static final int EDJE_RADIUS = 32;

    public static final int LINK_TAP_RADIUS = 50;

    private Toast mAlertToast;

    private Paint mAnotationsPaint;

    private Paint mSearchHighlightPaint;

    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_X= 1;
    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_Y = 1;

    public static final int MIN_SRAIGHT_LINE = 20;

    private boolean isAnnoMoved;
    private boolean isAnnotationDetected;

    private boolean isState_Create;

    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;

    private int mCreateHighlightPageIndex = -1;
    private int mCreateHighlightCharStartIndex;
    private int mCreateHighlightSelCharCount;

    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;

    private List<HighlightAnnotation> lsCreateHighlightAnnotations;

    private Annotation mCreateFreeDrawingAnnotation;
    private Annotation mCreateStraightLineAnnotation;

    private int mAnnotationColor;
    private int mAnnotationLineWidth;
    private float mAnnotationLineOpacity;

    private int mAnnotationStraightLineWidth;
    private float mAnnotationStraightLineOpacity;

    private Annotation mMovingAnnotation;
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;
    private StraightLine mAnnoStraightLinegInitialMvValues;

    private OnMoveAnnotationHostListener mOnMoveAnnotationHostListener;
    private OnSearchActionHooks mOnSearchActionHooks;

    private List<WatermarkItem> mWatermarkList = null;

    private ValnoRoAPIClient mAPIClient;

    private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";

    private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;

    private ViewerInteractionEvent mPrevEraseEvent = null;

    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;
    private boolean mMoveStraighLineAnno;
    private boolean mMoveFreeDrawingAnno;
    private boolean mPauseFreeDrawingAnno;
    private Rectangle mBuildFreeDrawRectangle;
    private int mStrokePointSkipCnt;
    /*
      Presentation
     */
    private boolean mPresentationMode = false;
    private float mOrigScaleFactor = 1.0f;
    private int PDF_PRESENTACION_VIEW_BACKGROUND = 0xFF888888;
    private boolean mStartPresentation = false;
    private int mScrollStartVisiblePage = -1;
    private int mScrollEndVisiblePage = 0;
    private boolean mInPresentationTap = false;
    private int mSizeChangePage = -1;
    private int mInTapEnlargeScrren = 0;
    private Handler mGotoPageHandler = null;
    private int mThumbSize = 1000;

    /**
     * volatile because it is read and written from more than one thread.
     */
    private volatile boolean bInCachLoading = false;
    private int nEditedStraightLine = 0;

    public Rect mPageDisplayRect = null;
    private int mEditStraightLineState = 0;
    private DocumentGestureListener mTouchGestureListener = new DocumentGestureListener();
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            try {
                postHandlePageScaleCompleted(true);
                post(mRedrawScreen);
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            try {
                float prevScaleFactor = mScaleFactor;

                clearPendingCallbacks();
                cancelTouch();
                mZoomPivotX = 0.f;
                mZoomPivotY = 0.f;
                mZoomPivotScaleFactor = mScaleFactor;
                // Record the scale at which the scaled preview bitmap is set up, before onScale
                // starts changing mScaleFactor.
                mScaleBitmapScaleFactor = mScaleFactor;
                mZoomPivotX = detector.getFocusX();
                mZoomPivotY = detector.getFocusY();

                // In presentation mode at base zoom, settle on the current page before the pinch
                // starts.
                if (mPresentationMode && !isZoomed()) {
                    setPresentationPage();
                }

                changeReferencePage(mVisiblePageStartIndex);
                setupScaleBitmap();
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public boolean onScale( ScaleGestureDetector detector) {
            try {
                // Round the new scale to two decimals. For example, 1.0 × 1.0237 gives 1.02, which
                // keeps repeated pinch steps from piling up float noise.
                float newScaleFactor = (float) (Math.round(mScaleFactor * detector.getScaleFactor() * 100) / 100.0);
                // A change under 0.015 is not applied and false is returned. ScaleGestureDetector
                // then keeps accumulating movement until a step is accepted, so slow pinches still
                // take effect.
                if (Math.abs(mScaleFactor - newScaleFactor) >= 0.015F) {
                    if (newScaleFactor > mScaleFactor) {
                        // Limit a single step to +25% (zoom in) or −20% (zoom out). This way one
                        // jumpy event cannot make the page leap.
                        newScaleFactor = Math.min(newScaleFactor, mScaleFactor * 1.25F);
                    } else {
                        newScaleFactor = Math.max(newScaleFactor, mScaleFactor * .8F);
                    }

                    // The final scale always stays between mMinimumScaleFactor and 10.
                    newScaleFactor = Math.max(mMinimumScaleFactor, Math.min(newScaleFactor, 10.0f)); // maximum magnification
                    setScaleFactor(newScaleFactor);

                    float scrollX = mZoomPivotX;
                    float scrollY = mZoomPivotY;
                    // Keep the content under the pinch focus fixed on screen: newScroll = scroll ×
                    // c + pivot × (c − 1). For example, scroll 100, pivot 200, scale 1.0 → 1.5
                    // gives c = 1.5 and newScroll = 150 + 100 = 250. The point that sat at screen
                    // x 200 stays at 200.
                    float coefficient = mScaleFactor / mZoomPivotScaleFactor;
                    scrollX = getScrollX() * coefficient + scrollX * (coefficient - 1f);
                    scrollY = getScrollY() * coefficient + scrollY * (coefficient - 1f);
                    // Horizontal scroll is always clamped to the left limit. Vertical scroll is
                    // clamped to the top limit only in presentation mode.
                    float minScrollX = getLeftLimit();
                    scrollX = Math.max(minScrollX, scrollX);
                    if (mPresentationMode) {
                        float minScrollY = getTopLimit();
                        scrollY = Math.max(minScrollY, scrollY);
                    }

                    mKeepExistingBackground = true;
                    // View.scrollTo does nothing when the position is unchanged, so in that case
                    // the pages must be laid out here directly.
                    if (scrollX != getScrollX() || scrollY != getScrollY()) {
                        ValnoRoPDFView.super.scrollTo((int) scrollX, (int) scrollY);
                    } else {
                        layoutVisiblePages(true, false);
                    }
                    // Rebase the pivot on this step's scale and focus. The next coefficient is
                    // then relative to this step, not to the start of the gesture.
                    mZoomPivotScaleFactor = mScaleFactor;
                    mZoomPivotX = detector.getFocusX();
                    mZoomPivotY = detector.getFocusY();

                    return true;
                }
            } catch (Exception e) {

            }

            return false;
        }
    };

    /**
     * Redraws only the dirty regions, whereas mRedrawScreen redraws the whole screen content.
     */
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

    private Runnable mHandleSizechanged = new Runnable() {
        @Override
        public void run() {
            // The document can be null when this is posted before loading or after teardown, so
            // nothing is laid out then.
            if (mPdfDocument != null) {
                float pivotX = mZoomPivotX;
                float pivotY = mZoomPivotY;
                // Same pivot-preserving formula as in onScale. It uses the pivot and the scale
                // saved before the size change.
                float coefficient = mScaleFactor / mZoomPivotScaleFactor;
                float scrollX = getScrollX() * coefficient + pivotX * (coefficient - 1f);
                float scrollY = getScrollY() * coefficient + pivotY * (coefficient - 1f);
                scrollX = Math.max(getLeftLimit(), scrollX);
                if (mPresentationMode) {
                    scrollY = Math.max(getTopLimit(), scrollY);
                }

                // mInTapEnlargeScrren counts the size changes still expected from an enlarge tap.
                // Presentation mode drops the count at once. Otherwise one is consumed per size
                // change, and the pivot is reset so later steps do not shift the view.
                if (mInTapEnlargeScrren > 0) {
                    if (mPresentationMode) {
                        mInTapEnlargeScrren = 0;
                    } else {
                        mInTapEnlargeScrren--;
                        mZoomPivotX = 0.f;
                        mZoomPivotY = 0.f;
                    }
                    // After the last expected size change, the background is repainted and pages
                    // are laid out again 200 ms later, once the size has settled.
                    if (!mPresentationMode && mInTapEnlargeScrren == 0) {
                        // repaint the background and relayout once the enlarge tap has settled
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPageCanvas.drawColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : 0xFF888888);
                                layoutVisiblePages(true, false);
                                invalidate();
                            }
                        }, 200L);
                    }
                }

                if (scrollX == getScrollX() && scrollY == getScrollY()) {
                    layoutVisiblePages(true, false);
                } else {
                    ValnoRoPDFView.super.scrollTo((int) scrollX, (int) scrollY);
                }

                // In presentation mode at base zoom, return to the page that was shown when the
                // size change began.
                if (mPresentationMode && !isZoomed()) {
                    gotoPage(mSizeChangePage, 0.f, 0.f);
                }
                // Clear the pivot so a later layout does not reuse a stale zoom focus.
                mZoomPivotX = 0.f;
                mZoomPivotY = 0.f;
            }
        }
    };

    private Runnable mHandlePageScaleCompleted = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                layoutVisiblePages(true, false);
                mZoomPivotX = 0.f;
                mZoomPivotY = 0.f;
            }
        }
    };

    private Runnable mLayoutVisiblePages = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                layoutVisiblePages(true, false);
            }
        }
    };

    private PageTaskWorker.TaskStatusListener mPDFPageTaskCompletionListener = new PageTaskWorker.TaskStatusListener() {
        @Override
        public void onPageRegionLoaded(PageBitmapRegion region) {
            // only regions that are visible at the current scale need a redraw
            if (new Rect(region.regionRect).intersect(mVisibleRect)
                    && region.scaleFactor == mScaleFactor) {
                markPageRegionDirty(region);
                // Only the first accepted region sets mPageDisplayRect, and it is never
                // overwritten here.
                if (mPageDisplayRect == null) {
                    mPageDisplayRect = region.pageDisplayRect;
                }
            }
        }

        @Override
        public void onPageDimensionLoaded(int pageIndex, boolean loaded) {
            postLayoutScreenContent();
        }

        @Override
        public void onSearchResultListener(final int searchOPCode, final int resultCount,
                final List<EMBJavaSupport.RectangleF> resultRectangles) {
            // Posted so that handleSearchResult runs on the view's UI thread, not on the thread
            // that reported the result.
            ValnoRoPDFView.this.post(new Runnable() {
                @Override
                public void run() {
                    handleSearchResult(searchOPCode, resultCount, resultRectangles);
                }
            });
        }

        @Override
        public void onPageLoadedToCache() {
            loadPagesToCache();
        }
    };

    private CreateAnnotationGestureListener mTouchCreateAnnoGestureListener = new CreateAnnotationGestureListener();

    public ValnoRoPDFView(Context context, AttributeSet attrs, int defStyle, boolean presentationMode) {
        super(context, attrs, defStyle);
        mThumbSize = getThumbSize(context);
        mPresentationMode = presentationMode;
        mVisibleRect = new Rect();
        mScroller = new Scroller(getContext());
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
        mGestureDetector = new GestureDetector(getContext(), mTouchGestureListener);
        mCreateAnnoGestureDetector = new GestureDetector(getContext(), mTouchCreateAnnoGestureListener);
        // The region cache and the annotation cache are both sized by the same getCacheSize value.
        mPageRegionCache = new PageRegionCache(getCacheSize());
        mPageAnnotationsCache = new PageAnnotationCache(getCacheSize());
        mPageCanvas = new Canvas();
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mPageNumberWindow = new PageNumberWindow(context);
        mKeepExistingBackground = false;
        mScaledBitmapPageRegions = new SparseArray<Rect>();
        mScaleBitmapVisibleRegion = new Rect();
        mAlertToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        lsCreateHighlightAnnotations = new ArrayList<HighlightAnnotation>();
        init();
    }

    public void setOnSearchActionHooks(OnSearchActionHooks onSearchActionHooks) {
        mOnSearchActionHooks = onSearchActionHooks;
    }

    public void setOnMoveAnnotationHostListener(OnMoveAnnotationHostListener onMoveAnnotationHostListener) {
        mOnMoveAnnotationHostListener = onMoveAnnotationHostListener;
    }

    public ValnoRoPDFView(Context context, AttributeSet attrs, boolean presentationMode) {
        this(context, attrs, 0, presentationMode);
    }

    public ValnoRoPDFView(Context context, boolean presentationMode) {
        this(context, null, presentationMode);
    }

    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(0xFF000000);
        // Text size is 14 scaled pixels. For example, scaledDensity 2.0 gives 28 px.
        mTextPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14.0f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(0xFF00FF00);

        mPaintWithFilterFlag = new Paint();
        mPaintWithFilterFlag.setAntiAlias(true);
        mPaintWithFilterFlag.setFilterBitmap(true);
        mPaintWithFilterFlag.setDither(true);

        mAnotationsPaint = new Paint();
        // Alpha 50 of 255 draws annotations as a faint blue overlay, about 20% opaque.
        mAnotationsPaint.setARGB(50, 0, 0, 255);

        mSearchHighlightPaint = new Paint();
        mSearchHighlightPaint.setColor(getContext().getResources().getColor(R.color.highlight_search_result2));

        mDonotLayoutOnScroll = false;

        mBgPaint = new Paint();
        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : 0xFF888888);
    }

    /**
     * Creates the page object the first time an index is requested and returns the same object
     * afterwards. w and h only take effect on that first creation. The rotation always comes from
     * mPdfDocument, not from the foxitDoc argument.
     */
    private PDFPage checkAndInitPage(FoxitDoc foxitDoc,int idx, float w, float h) {
        if(mPages != null) {
            if(mPages.length > idx){
                if(mPages[idx] == null) {
                    mPages[idx] = new PDFPage(idx, w, h, mPageRegionCache, mPageRegionTaskWorker, mPdfDocument.getRotationAngle(idx));
                }
                return mPages[idx];
            }
        }
        return mPages[idx];
    }
}
