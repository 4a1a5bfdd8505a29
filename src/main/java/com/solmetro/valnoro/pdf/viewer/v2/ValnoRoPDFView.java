/*
 * Shows a PDF document in an Android view, either as a vertical column of pages or, in
 * presentation mode, as a horizontal strip with one fitted page per screen, and handles scrolling,
 * flinging, pinch zoom, links, search and the creation, moving and erasing of annotations.
 * layoutVisiblePages places pages in content coordinates by walking outward from
 * mLastReferencePage, then stores the visible index range. Rendering, hit testing, prefetching and
 * the page worker all read that range. Page pixels go into the offscreen mPageBitmap through
 * redrawScreenContent, mostly via runnables posted on the view's handler, and onDraw copies that
 * bitmap to the screen and draws annotations, search hits and the page number over it. A
 * PageTaskWorker loads page regions, thumbnails, annotations and search results and reports back
 * through mPDFPageTaskCompletionListener. prepareForDocument must run first, and posted layouts
 * and redraws only run once setPdfDocument has set mDocumentReady.
 */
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
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import android.text.TextUtils;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import com.solmetro.valnoro.activity.ViewerFragment;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import androidx.appcompat.app.AppCompatActivity;
import android.accounts.Account;
import android.app.ActivityManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import java.util.Date;
import android.content.SharedPreferences;
import android.content.res.Resources;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;
import android.graphics.Color;
import com.solmetro.gd.apache.http.conn.util.InetAddressUtils;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceProviderType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.valnoro.good.GDUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import android.os.AsyncTask;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;

/**
 * PDF viewer that lays out the document pages and renders them into an offscreen bitmap.
 * Page view that creates, moves and cancels annotations from touch input. Touch coordinates are
 * turned into page coordinates by the same steps in every branch: add the scroll, subtract the
 * page's display origin, flip Y, then scale.
 */
public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    /**
     * Host callbacks fired when move mode ends for a line or a free drawing.
     * updateMoveStraightLineAnnotation and updateMoveFreeDrawingAnnotation pass the annotation as
     * it was dragged first, and the copy taken by setMoveAnnotationMode when move mode began
     * second, so the host can commit the new geometry or restore the old one.
     */
    public interface OnMoveAnnotationHostListener {
        public void onActionUpForStraitLineAnno(StraightLine originalAnno,
                                                StraightLine newAnno);
        public void onActionUpForFreeDrawingAnno(FreeDrawing  originalAnno,
                                                FreeDrawing newAnno);
    }

    /**
     * Search notifications for the host, sent after the view has updated its own UI. The int
     * passed is the result value from the worker, not the operation code: 0 means nothing found or
     * the end was reached, -1 means cancelled, and a positive value means results were found.
     */
    public interface OnSearchActionHooks {
        void onSearchCancel();
        void onSearchNextResult(int searchOPCode);
        void onSearchPreviousResult(int searchOPCode);
        void onSearchResult(int searchOPCode);

        /**
         * Called from a single tap that enters the full-screen presentation tap state, so an open
         * search keyboard does not stay over the page.
         */
        void hideKeyboard();
    }

    private final static String TAG = ValnoRoPDFView.class.getName();
    /** Invalid pointer Id. */
    private static final int INVALID_POINTER_ID = -1;

    /**
     * Viewport in content coordinates, rebuilt by updateVisibleRect on every layout. In normal
     * mode its width is the base width (view width minus 24), and in presentation mode its height
     * is the view height. The same object is handed to the page worker, so both sides see one
     * rectangle.
     */
    private final Rect mVisibleRect;
    /**
     * Drives flings and the page slides of presentation mode. computeScroll reads its current
     * offset on every frame and applies it through the clamping scrollTo.
     */
    private final Scroller mScroller;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Used instead of the scale and document detectors while create mode is on, so pinch zoom,
     * link taps and layer taps are off while annotations are being created.
     */
    private final GestureDetector mCreateAnnoGestureDetector;

    private FoxitDoc mPdfDocument;
    /**
     * One slot per page, filled lazily by checkAndInitPage. A null slot is a page that has not
     * been placed yet, which is why most loops over the visible range skip null entries.
     */
    private PDFPage[] mPages;
    private int mPageCount;
    /**
     * Screen pixels per page unit. Display rectangles are page sizes multiplied by it. Changes
     * should go through setScaleFactor so the page worker renders at the same scale.
     */
    private float mScaleFactor = 1.0f;
    /**
     * Fit scale of the last page passed to setScaleToFitPage. onScale never zooms out below it,
     * and 10 is the upper bound.
     */
    private float mMinimumScaleFactor = 1.0f;
    // pages which are visible on the view
    /**
     * −1 means no visible page range has been computed yet.
     * Both stay -1 until pages are laid out. Code indexing mPages with them assumes layout has
     * happened.
     */
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;
    boolean bNeedRelayout = true;
    /**
     * Created anew by each prepareForDocument call and shares mPages, both caches and the
     * completion listener with this view. cleanup sets it to null.
     */
    private PageTaskWorker mPageRegionTaskWorker;
    private PageRegionCache mPageRegionCache;
    /**
     * All current and old free drawings, text comments, markers, highlights
     */
    private PageAnnotationCache mPageAnnotationsCache;
    /**
     * Set by setPdfDocument. Until then every post helper returns without queuing, so no layout or
     * redraw runs for a document that is still being prepared.
     */
    private boolean mDocumentReady;
    /**
     * Offscreen bitmap the size of the view. Pages render into it through mPageCanvas and onDraw
     * copies it at the scroll position. Access from drawing code is guarded by synchronized blocks
     * on the bitmap itself.
     */
    private Bitmap mPageBitmap;
    private final Canvas mPageCanvas;
    /**
     * Focus point of the pinch (view pixels) and the scale it was recorded at. onScale and
     * mHandleSizechanged use these to keep the content under the focus still while the scale
     * changes.
     */
    private float mZoomPivotX;
    private float mZoomPivotY;
    private float mZoomPivotScaleFactor;
    /**
     * Distance in pixels a finger must travel from the down point before a drag moves an
     * annotation or starts building a new drawing or line.
     */
    private final int mTouchSlop;
    private PageNumberWindow mPageNumberWindow;
    private TextPaint mTextPaint;
    private Paint mBorderPaint;
    private Paint mBgPaint;

    /**
     * Scroll bounds computed by layoutVisiblePages: how far the visible pages extend past the
     * right edge in normal mode, or past the bottom in presentation mode. getRightLimit and
     * getBottomLimit return them.
     */
    private int mMaxRightScrollLimit = 0;
    private int mMaxBottomScrollLimit = 0;

    /**
     * When true, redrawScreenContent takes the snapshot path used during a pinch instead of
     * rendering pages.
     */
    private boolean mForceScaledRedendering;
    /**
     * Snapshot taken in onScaleBegin: a copy of the page bitmap, the scale it was drawn at, the
     * viewport at that moment and the visible part of each page. renderDuringScale stretches these
     * pieces to the current scale while the gesture runs.
     */
    private Bitmap mScaledBitmap;
    private float mScaleBitmapScaleFactor;
    private final SparseArray<Rect> mScaledBitmapPageRegions;
    private final Rect mScaleBitmapVisibleRegion;
    //last time that the scale event was ended - used to filter scroll event
    private long mLastScaleEndTime;
    /**
     * Set while changeReferencePage shifts the scroll origin, so the resulting onScrollChanged
     * does not lay out pages against the half-updated coordinates. onScrollChanged clears it every
     * time.
     */
    private boolean mDonotLayoutOnScroll;

    /**
     * INVALID_POINTER_ID means no pointer is being tracked.
     * -1 when no pointer is tracked; set on down, cleared on up and cancel.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Last touch position in view pixels. Scroll and move deltas are computed as previous minus
     * current, so a finger moving up gives a positive deltaY and scrolls the content forward.
     */
    private float mPosX;
    private float mPosY;
    /**
     * One-based number of the page at the centre of the view, set by renderPageNumber. ACTION_DOWN
     * compares it with mPageCount to tell that the last page is shown.
     */
    private int mCurrentPageNumber = -1;
    private boolean mReadConfirmationRequired = false;
    /**
     * Anchor page for layout. layoutVisiblePages places this page at the content origin and every
     * other page relative to it, so changing it also requires shifting the scroll, as
     * changeReferencePage does.
     */
    private int mLastReferencePage;
    /**
     * Obtained lazily on the first touch event outside a pinch and recycled on ACTION_UP or in
     * cancelTouch.
     */
    private VelocityTracker mVelocityTracker;

    private Paint mPaintWithFilterFlag;

    // when set, the next redraw keeps the existing bitmap content instead of erasing it
    private boolean mKeepExistingBackground;

    // Virtual (negative) ids handed out to annotations created locally.
    private int mNewAnnoVrtualIdx = -1;
    /**
     * Position of the last ACTION_DOWN. Used for slop checks and for the swipe distance in
     * presentation mode, and set back to 0 on ACTION_UP.
     */
    private float mDownPosX;
    private float mDownPosY;

    public static final int EDJE_MARK_RADIUS = 30;
    public static final int EDJE_RADIUS = 32;

    /**
     * Probe distance in screen pixels for links near a tap. handleLink divides it by the scale, so
     * at scale 2 it probes 25 page units away from the tap.
     */
    public static final int LINK_TAP_RADIUS = 50;

    /**
     * One toast is reused for every search message so a new text replaces the shown one instead of
     * queuing. cleanup sets it to null.
     */
    private Toast mAlertToast;

    /**
     * Paint used to draw annotations.
     */
    private Paint mAnotationsPaint;

    private Paint mSearchHighlightPaint;

    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_X= 1;
    public static final int HIGHLIGHTANNOTATION_DISP_OFFSET_Y = 1;

    /**
     * Minimum length, in page units, of a straight line. Shorter segments are removed or flagged
     * as erase candidates; for example points (0,0) and (12,15) are 19 units apart and get
     * flagged.
     */
    public static final int MIN_SRAIGHT_LINE = 20;

    /**
     * Set once a detected annotation has been dragged past the touch slop. On ACTION_UP it commits
     * the move and suppresses the presentation page swipe for that gesture.
     */
    private boolean isAnnoMoved;
    //flag for detect annotation
    /**
     * true if user has begin to draw a path but hasn't cancelled it yet.
     */
    private boolean isAnnotationDetected;

    /**
     * Create mode flag read through isStateCreate. It routes touches to the create gesture
     * detector and to the creation branches of onTouchEvent.
     */
    private boolean isState_Create;

    // We save the annotation creation mode here
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    /**
     * End styles applied to new straight lines. initAnnotationParams loads them from preferences
     * and setAnnotationEdjeTypes changes and stores them.
     */
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;

    /**
     * -1 when no highlight is in progress; reset on release.
     * Stays -1 until a page is chosen for a new highlight.
     */
    private int mCreateHighlightPageIndex = -1;
    /**
     * Start character index and selected character count of the highlight being dragged. The count
     * stays 0 until the finger reaches a second character.
     */
    private int mCreateHighlightCharStartIndex;
    private int mCreateHighlightSelCharCount;

    /**
     * Rectangles of the highlight selection in progress, in page units. renderHighlightAnnotation
     * draws them and ACTION_UP turns them into markers of a new HighlightAnnotation.
     */
    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;

    /**
     * Highlights added during the current create session. onMenuOptionItemCancel marks them
     * deleted and onMenuOptionItemDone commits them; both clear the list.
     */
    private List<HighlightAnnotation> lsCreateHighlightAnnotations;

    /**
     * Pending drawing or line built on ACTION_DOWN. It only enters the annotation cache once the
     * finger passes the slop in ACTION_MOVE, at which point it becomes mMovingAnnotation and this
     * field is set to null, so a tap alone creates nothing.
     */
    private Annotation mCreateFreeDrawingAnnotation;
    private Annotation mCreateStraightLineAnnotation;

    /**
     * Style used for new annotations of the current create type. initAnnotationParams loads it per
     * type from preferences and the setters below store changes back.
     */
    private int mAnnotationColor;
    private int mAnnotationLineWidth;
    private float mAnnotationLineOpacity;

    private int mAnnotationStraightLineWidth;
    private float mAnnotationStraightLineOpacity;

    /**
     * Annotation currently dragged, drawn or extended. Text comments are cleared after their move
     * is committed; drawings and lines stay until the host or menu handlers end the session.
     */
    private Annotation mMovingAnnotation;
    /**
     * Copies made by cloneAnnotation when move mode starts; passed to the host so a cancelled move
     * can be undone.
     */
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;
    private StraightLine mAnnoStraightLinegInitialMvValues;

    private OnMoveAnnotationHostListener mOnMoveAnnotationHostListener;
    private OnSearchActionHooks mOnSearchActionHooks;

    /**
     * Watermark items whose placeholder lines setWatermarks has replaced; rendered per page by
     * LayerManager.
     */
    private List<WatermarkItem> mWatermarkList = null;

    /**
     * Source of the account used for new annotations, cache updates and local saves. Must be set
     * through setAPIClient before any of those run.
     */
    private ValnoRoAPIClient mAPIClient;

    private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";

    /**
     * Rectangles, in page units, of the search hits on the page the document reports as current.
     * Replaced on every search callback.
     */
    private List<EMBJavaSupport.RectangleF> mSearchResultRectangles;

    /**
     * Previous move event of an eraser drag, passed with the current one to hit detection so the
     * segment between two events is covered. Cleared on ACTION_UP.
     */
    private ViewerInteractionEvent mPrevEraseEvent = null;

    /**
     * True while a newly created drawing or line is being built. It lowers the move threshold to 2
     * pixels, stops the every-other-event point skipping, grows mBuildFreeDrawRectangle point by
     * point, and makes onDraw skip search results, the highlight preview and the page number.
     */
    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;
    /**
     * Move mode flags for existing lines and drawings, set by setMoveAnnotationMode. While
     * mPauseFreeDrawingAnno is true onTouchEvent ignores all input; it is set once the host has
     * been called and cleared by the next setMoveAnnotationMode.
     */
    private boolean mMoveStraighLineAnno;
    private boolean mMoveFreeDrawingAnno;
    private boolean mPauseFreeDrawingAnno;
    /**
     * Bounding rectangle of the drawing or line being built, grown as points arrive so the whole
     * point list is not rescanned on every move.
     */
    private Rectangle mBuildFreeDrawRectangle;
    /**
     * When an existing drawing or line is extended, every second move event is dropped: the
     * counter goes 0 to 1 on a skipped event and back to 0 on the next one.
     */
    private int mStrokePointSkipCnt;
    /*
      Presentation
     */
    private boolean mPresentationMode = false;
    /**
     * Fit scale set by setScaleToFitPage. isZoomed compares the current scale with it exactly, so
     * any pinch step away from fit counts as zoomed.
     */
    private float mOrigScaleFactor = 1.0f;
    private int PDF_PRESENTACION_VIEW_BACKGROUND = 0xFF888888;
    /**
     * Set on size changes and on entering presentation mode. The first placement of page 0 at the
     * origin then scrolls left by one page space, and adjustPageDisplayRect clears it after any
     * page.
     */
    private boolean mStartPresentation = false;
    /**
     * Start index when the finger went down, and the page the swipe should end on, for
     * presentation swipes.
     */
    private int mScrollStartVisiblePage = -1;
    private int mScrollEndVisiblePage = 0;
    /**
     * Full-screen state toggled by a single tap in DocumentGestureListener. Size changes and goto
     * calls check it to keep the current scale and page.
     */
    private boolean mInPresentationTap = false;
    /**
     * Page to return to after a size change in presentation mode.
     */
    private int mSizeChangePage = -1;
    /**
     * Number of size changes still expected after entering full screen; the tap sets it to 2 and
     * each size-change path counts it down.
     */
    private int mInTapEnlargeScrren = 0;
    private Handler mGotoPageHandler = null;
    /**
     * Thumbnail size handed to the page worker; getThumbSize sets it from the constructor.
     */
    private int mThumbSize = 1000;

    /**
     * volatile because it is read and written from more than one thread.
     * Volatile so the flag's value is seen across threads. The synchronized blocks inside the
     * runnable lock the runnable, not this view.
     */
    private volatile boolean bInCachLoading = false;
    /**
     * Sum of the selected line's rectangle coordinates truncated to ints: positive while the line
     * is in move mode, negative after a tap on it and 0 otherwise. Exposed through
     * getnEditedStraightLine.
     */
    private int nEditedStraightLine = 0;

    /**
     * Display rectangle taken from the first visible region that loads after a size change;
     * onSizeChanged resets it to null.
     */
    public Rect mPageDisplayRect = null;
    /**
     * Straight line drag state: 0 before the first decision, 1 dragging an end point, 2 moving the
     * whole line, 3 once the finger went above the view, -1 after a drag has ended. A tap on a
     * line sets it back to 0.
     */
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
                mScaleBitmapScaleFactor = mScaleFactor;
                mZoomPivotX = detector.getFocusX();
                mZoomPivotY = detector.getFocusY();

                // In fitted presentation mode, first correct the start page to the one whose
                // centre is on screen, so the anchor is the page the user sees.
                if (mPresentationMode && !isZoomed()) {
                    setPresentationPage();
                }

                // Moving the anchor shifts the scroll so the anchor page sits at the content
                // origin, which the pivot arithmetic in onScale relies on.
                changeReferencePage(mVisiblePageStartIndex);
                setupScaleBitmap();
            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public boolean onScale( ScaleGestureDetector detector) {
            try {
                // Rounds to two decimals and ignores changes under 0.015. Returning false for
                // small changes lets the detector keep accumulating until a step large enough
                // arrives.
                float newScaleFactor = (float) (Math.round(mScaleFactor * detector.getScaleFactor() * 100) / 100.0);
                if (Math.abs(mScaleFactor - newScaleFactor) >= 0.015F) {
                    // Caps one step at 25% up or 20% down. Example: scale 1.00 and detector factor
                    // 1.5 give 1.50, which is capped to 1.25.
                    if (newScaleFactor > mScaleFactor) {
                        newScaleFactor = Math.min(newScaleFactor, mScaleFactor * 1.25F);
                    } else {
                        newScaleFactor = Math.max(newScaleFactor, mScaleFactor * .8F);
                    }

                    newScaleFactor = Math.max(mMinimumScaleFactor, Math.min(newScaleFactor, 10.0f)); // maximum magnification
                    setScaleFactor(newScaleFactor);

                    // Keeps the content under the focus still: new scroll = old scroll × c + focus
                    // × (c − 1), with c the new scale over the pivot scale. Example: scroll 100,
                    // focus 200, scale 1.0 to 1.25 gives 125 + 50 = 175, and the focused content
                    // point 300 × 1.25 = 375 minus 200 is also 175.
                    float scrollX = mZoomPivotX;
                    float scrollY = mZoomPivotY;
                    float coefficient = mScaleFactor / mZoomPivotScaleFactor;
                    scrollX = getScrollX() * coefficient + scrollX * (coefficient - 1f);
                    scrollY = getScrollY() * coefficient + scrollY * (coefficient - 1f);
                    // Only the left bound is enforced horizontally; vertically a bound applies
                    // only in presentation mode.
                    float minScrollX = getLeftLimit();
                    scrollX = Math.max(minScrollX, scrollX);
                    if (mPresentationMode) {
                        float minScrollY = getTopLimit();
                        scrollY = Math.max(minScrollY, scrollY);
                    }

                    // The next redraw keeps the stretched content instead of erasing it, which
                    // avoids a grey flash between zoom steps.
                    mKeepExistingBackground = true;
                    // super.scrollTo skips this class's clamping. A changed scroll triggers
                    // onScrollChanged, which lays out pages; when the scroll did not move, layout
                    // is called directly.
                    if (scrollX != getScrollX() || scrollY != getScrollY()) {
                        ValnoRoPDFView.super.scrollTo((int) scrollX, (int) scrollY);
                    } else {
                        layoutVisiblePages(true, false);
                    }
                    // Rebases the pivot so the next step is measured from the scale and focus just
                    // applied.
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
     * Redraw that keeps the existing bitmap content; posted when page regions finish loading.
     */
    private Runnable mRedrawDirtyRegion = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(true);
        }
    };

    /**
     * Full redraw that erases the bitmap first.
     */
    private Runnable mRedrawScreen = new Runnable() {
        @Override
        public void run() {
            redrawScreenContent(false);
        }
    };

    /**
     * Reapplies the pivot scroll formula used in onScale after a size change, then lays out, and
     * handles the countdown of size changes expected after entering full screen.
     */
    private Runnable mHandleSizechanged = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                float pivotX = mZoomPivotX;
                float pivotY = mZoomPivotY;
                float coefficient = mScaleFactor / mZoomPivotScaleFactor;
                float scrollX = getScrollX() * coefficient + pivotX * (coefficient - 1f);
                float scrollY = getScrollY() * coefficient + pivotY * (coefficient - 1f);
                scrollX = Math.max(getLeftLimit(), scrollX);
                if (mPresentationMode) {
                    scrollY = Math.max(getTopLimit(), scrollY);
                }

                // In presentation mode the countdown ends at once. In normal mode each call counts
                // down one size change and resets the pivot; once it reaches 0, the background is
                // repainted and pages laid out 200 ms later.
                if (mInTapEnlargeScrren > 0) {
                    if (mPresentationMode) {
                        mInTapEnlargeScrren = 0;
                    } else {
                        mInTapEnlargeScrren--;
                        mZoomPivotX = 0.f;
                        mZoomPivotY = 0.f;
                    }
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

                // Lays out directly when the scroll does not change, otherwise lets
                // onScrollChanged do it.
                if (scrollX == getScrollX() && scrollY == getScrollY()) {
                    layoutVisiblePages(true, false);
                } else {
                    ValnoRoPDFView.super.scrollTo((int) scrollX, (int) scrollY);
                }

                // In fitted presentation mode, returns to the page remembered in onSizeChanged so
                // a rotation keeps the same page.
                if (mPresentationMode && !isZoomed()) {
                    gotoPage(mSizeChangePage, 0.f, 0.f);
                }
                mZoomPivotX = 0.f;
                mZoomPivotY = 0.f;
            }
        }
    };

    /**
     * Posted when a pinch ends: lays out at the final scale and clears the pivot.
     */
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

    /**
     * Posted by postLayoutScreenContent; runs a full layout if a document is attached.
     */
    private Runnable mLayoutVisiblePages = new Runnable() {
        @Override
        public void run() {
            if (mPdfDocument != null) {
                layoutVisiblePages(true, false);
            }
        }
    };

    /**
     * Callbacks from the page worker. Region and dimension callbacks only mark or schedule work;
     * search results are handed to the UI thread with post before any view state is touched.
     */
    private PageTaskWorker.TaskStatusListener mPDFPageTaskCompletionListener = new PageTaskWorker.TaskStatusListener() {
        @Override
        public void onPageRegionLoaded(PageBitmapRegion region) {
            // only regions that are visible at the current scale need a redraw
            if (new Rect(region.regionRect).intersect(mVisibleRect)
                    && region.scaleFactor == mScaleFactor) {
                markPageRegionDirty(region);
                // Keeps the first display rectangle seen since the last size change.
                if (mPageDisplayRect == null) {
                    mPageDisplayRect = region.pageDisplayRect;
                }
            }
        }

        @Override
        public void onPageDimensionLoaded(int pageIndex, boolean loaded) {
            // A page size became known, so page positions may change; schedules a layout.
            postLayoutScreenContent();
        }

        @Override
        public void onSearchResultListener(final int searchOPCode, final int resultCount,
                final List<EMBJavaSupport.RectangleF> resultRectangles) {
            // Posted so handleSearchResult and the UI changes it makes run on the UI thread.
            ValnoRoPDFView.this.post(new Runnable() {
                @Override
                public void run() {
                    handleSearchResult(searchOPCode, resultCount, resultRectangles);
                }
            });
        }

        @Override
        public void onPageLoadedToCache() {
            // Starts prefetching nearby pages once a page has been loaded into the cache.
            loadPagesToCache();
        }
    };

    private CreateAnnotationGestureListener mTouchCreateAnnoGestureListener = new CreateAnnotationGestureListener();

    /**
     * Sets up detectors, caches and drawing state, then the paints in init. The mode flag must be
     * set before init, which picks the background colour from it.
     */
    public ValnoRoPDFView(Context context, AttributeSet attrs, int defStyle, boolean presentationMode) {
        super(context, attrs, defStyle);
        mThumbSize = getThumbSize(context);
        mPresentationMode = presentationMode;
        mVisibleRect = new Rect();
        mScroller = new Scroller(getContext());
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
        mGestureDetector = new GestureDetector(getContext(), mTouchGestureListener);
        mCreateAnnoGestureDetector = new GestureDetector(getContext(), mTouchCreateAnnoGestureListener);
        // Both caches get the same budget from getCacheSize, the memory class in bytes; a memory
        // class of 128 gives 134217728.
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
        // init runs after mPresentationMode is set, so mBgPaint gets the right background colour.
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

    /**
     * Creates the paints: black 14 sp centred text for messages, the annotation preview paint and
     * the search hit colour from resources.
     */
    private void init() {
        mTextPaint = new TextPaint();
        mTextPaint.setColor(0xFF000000);
        // scaledDensity converts 14 sp to pixels; at 3.0 the text size is 42 pixels.
        mTextPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14.0f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(0xFF00FF00);

        mPaintWithFilterFlag = new Paint();
        mPaintWithFilterFlag.setAntiAlias(true);
        mPaintWithFilterFlag.setFilterBitmap(true);
        mPaintWithFilterFlag.setDither(true);

        mAnotationsPaint = new Paint();
        // Alpha 50 of 255, about 20% opacity; renderHighlightAnnotation later replaces the colour
        // while keeping this alpha.
        mAnotationsPaint.setARGB(50, 0, 0, 255);

        mSearchHighlightPaint = new Paint();
        mSearchHighlightPaint.setColor(getContext().getResources().getColor(R.color.highlight_search_result2));

        mDonotLayoutOnScroll = false;

        mBgPaint = new Paint();
        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : 0xFF888888);
    }

    /**
     * Returns the page at idx, creating it first when its slot is empty with the given size hint,
     * the shared region cache and worker, and the page rotation read from mPdfDocument. Existing
     * pages are returned unchanged, so the size hint only affects new pages.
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

    /**
     * Prepare the PDF document for rendering in this widget.
     * Coordinates are setup and the cache is initialized to be used
     *
     * @param pdfDocument The PDF document
     * @param documentClosed_deletepasswordsaver Passed on to the page task worker
     */
    @Override
    public void prepareForDocument(FoxitDoc pdfDocument, boolean documentClosed_deletepasswordsaver) {
        // Count, reset and page array come first; the worker is then built around this array, so a
        // later mPages replacement would leave the worker on the old one.
        mPdfDocument = pdfDocument;
        mPageCount = mPdfDocument.CountPages();
        reset();
        if (mPageCount > 0) {

            mPages = new PDFPage[mPageCount];

            // Releases the worker of any previous document before a new one is created.
            if (mPageRegionTaskWorker != null) {
                mPageRegionTaskWorker.cleanup();
            }
            // The mail derived from the active account name identifies the current user when the
            // worker loads annotations.
            final String userMailAddress = ValnoRoAccountManager.getMailFromAccountName(getContext(),
                    ValnoRoAccountManager.getActiveAccount(getContext()).name);
            mPageRegionTaskWorker = new PageTaskWorker(this, mPageRegionCache, mPageAnnotationsCache, mPDFPageTaskCompletionListener, mPages, userMailAddress, mThumbSize);
            mPageRegionTaskWorker.setPDFDocument(pdfDocument, documentClosed_deletepasswordsaver);
            // Loads sizes of page 0 and its neighbour and sets the fit scale; drawing waits until
            // setPdfDocument allows posted layouts.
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


    /**
     * Clamps the page into range, loads sizes, thumbnails and annotations for it and one page on
     * each side, then fits the scale to it. Example: page 5 in a 3-page document becomes reference
     * 2, and pages 1 to 2 are loaded.
     */
    private void setInitialPage(int selectedPage) {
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
        // Needs the reference page's size, which the loop above has just loaded.
        setScaleToFitPage(mPages[mLastReferencePage]);
    }

    /**
     * The fit scale becomes the current, original and minimum scale together, so isZoomed is false
     * right after this call.
     */
    public void setScaleToFitPage(PDFPage selectedPage) {
        final float scaleToFit = getPageScale(selectedPage.getPageNumber());
        // scale so that the page fits
        setScaleFactor(scaleToFit);
        // remember the original scale factor
        mOrigScaleFactor = mScaleFactor;
        mMinimumScaleFactor = scaleToFit;
    }

    /**
     * Resets scale and stored touch position only; the scroll offset is not changed here.
     */
    public void reset() {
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
        // Viewport in content coordinates with the cross axis set to start at 0, so only the
        // scroll axis decides visibility: vertical in normal mode, horizontal in presentation
        // mode.
        final Rect thisPageRect = new Rect();
        int firstReadyPage = Integer.MAX_VALUE;
        int lastReadyPage = -1;
        boolean previousLeft = false;
        boolean nextRight = false;
        boolean singlePageFound = false;
        int rightScroll = 0;
        int bottomScroll = 0;
        // Nothing can be placed before the view has a size, a document and an initialised
        // reference page.
        if (mPdfDocument == null || getWidth() == 0 || getHeight() == 0 || mPages == null || mPages[mLastReferencePage] == null)
            return;
        updateVisibleRect();
        thisPageRect.set(0, mVisibleRect.top, mVisibleRect.width(), mVisibleRect.bottom);
        if (mPresentationMode) {
            thisPageRect.set(mVisibleRect.left, 0, mVisibleRect.right, mVisibleRect.height());
        }

        // The reference page is always placed at the content origin; every other page is placed
        // from it, so scroll positions are relative to the reference page.
        PDFPage llref = mPages[mLastReferencePage];
        Rect displayRect = llref.getDisplayRect();
        adjustPageDisplayRect(0, 0, llref, true);
        displayRect = llref.getDisplayRect();

        // check whether the reference page is visible
        if (Rect.intersects(displayRect, thisPageRect)) {
            // Reference page visible: search both directions and start the overflow past the
            // viewport's right edge (normal) or bottom (presentation) from this page.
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

        // Size of the previous page, used as the size hint when a neighbouring page is initialised
        // for the first time.
        float posX = llref.getSizeX();
        float posY = llref.getSizeY();

        // Pages placed one after another. Pages before the first visible one are skipped; after a
        // visible page, the first page that is not visible ends the walk and clears
        // singlePageFound, so it stays true only when the walk ran out of pages while still
        // visible.
        if (nextRight) {
            Rect nextDisplayRect = displayRect;
            for (int currentPageNumber = mLastReferencePage + 1; currentPageNumber < mPages.length; currentPageNumber++) {
                checkAndInitPage(mPdfDocument, currentPageNumber, posX, posY);
                adjustPageDisplayRect(nextDisplayRect.right, nextDisplayRect.bottom, mPages[currentPageNumber], true);
                nextDisplayRect = mPages[currentPageNumber].getDisplayRect();
                posX = mPages[currentPageNumber].getSizeX();
                posY = mPages[currentPageNumber].getSizeY();
                if (mPresentationMode ? thisPageRect.right > nextDisplayRect.left : thisPageRect.bottom > nextDisplayRect.top) {
                    if (Rect.intersects(thisPageRect, nextDisplayRect)) {
                        // in zoomed presentation mode scroll to the page once and stop here
                        if (mPresentationMode && isZoomed()) {
                            // Zoomed presentation mode shows one page at a time: when the next
                            // page starts to enter, the scroll is pulled back by the overlap so
                            // its left edge meets the viewport's right edge, and layout stops
                            // without changing the visible range. Posted so the scroll does not
                            // re-enter this synchronized layout.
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
                        // Widens the visible index range to this page.
                        if (currentPageNumber < firstReadyPage) {
                            firstReadyPage = currentPageNumber;
                        }
                        if (currentPageNumber > lastReadyPage) {
                            lastReadyPage = currentPageNumber;
                        }
                        // Keeps the largest overflow past the viewport's right edge (normal) or
                        // bottom (presentation), which becomes the scroll limit.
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

            // The walk reached the last page while still visible and its end lies before the
            // viewport's end: the view is pinned to the last page, and the scroll change starts a
            // new layout, so this pass returns.
            if (mPresentationMode) {
                if (singlePageFound == true && mPages.length > 0 && mPages[mPages.length - 1] != null && mPages[mPages.length - 1].getDisplayRect().right + getPageSpace(mPages[mPages.length - 1]) < thisPageRect.right) {
                    scrollTo(mPages[mPages.length - 1].getDisplayRect().right - getWidth() + getPageSpace(mPages[mPages.length - 1]), getScrollY());
                    return;
                }
            } else {
                // In normal mode the pin only applies when the pages are taller than the view,
                // otherwise the first page would be pushed off the top.
                if (singlePageFound == true && mPages.length > 0 && mPages[mPages.length - 1] != null && mPages[mPages.length - 1].getDisplayRect().bottom < thisPageRect.bottom) {
                    // only scroll if the pages are taller than the view
                    if (mPages[mPages.length - 1].getDisplayRect().bottom - getHeight() >= mPages[0].getDisplayRect().top) {
                        scrollTo(getScrollX(), mPages[mPages.length - 1].getDisplayRect().bottom - getHeight());
                        return;
                    }
                }
            }
        }
        // Reused as the state of the backward walk.
        singlePageFound = false;

        // Mirror of the forward walk: each earlier page is placed before the one just placed,
        // starting from the reference page.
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
                            // Positive gap scrolls forward so the previous page's right edge meets
                            // the viewport's left edge.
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
            // The first page ends inside the viewport: pin the view to its start and let the
            // scroll change re-run layout.
            if (mPresentationMode) {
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


        // At least one page was found visible.
        if (firstReadyPage < Integer.MAX_VALUE && lastReadyPage > -1) {
            // scroll back if the pages no longer fill the visible area
            if (mPresentationMode) {
                // The visible pages plus their overflow do not reach the viewport's end in content
                // coordinates, so the view is scrolled past the content and is pulled back.
                if (thisPageRect.height() + bottomScroll < mVisibleRect.bottom) {

                    scrollTo(getScrollX(), (int) (bottomScroll + thisPageRect.height() - getBaseHeight()));
                    return;
                }

                // Stored for getBottomLimit in presentation mode.
                mMaxBottomScrollLimit = (int) bottomScroll;
            } else {

                if (thisPageRect.width() + rightScroll < mVisibleRect.right) {

                    scrollTo(((int) (rightScroll + thisPageRect.width() - getBaseWidth())), getScrollY());
                    return;
                }
                // Stored for getRightLimit in normal mode.
                mMaxRightScrollLimit = (int) rightScroll;
            }

            // Every renderer, hit test and prefetch reads this range, so it is only written once
            // layout succeeded.
            mVisiblePageStartIndex = firstReadyPage;
            mVisiblePageEndIndex = lastReadyPage;

            // With the flag off, the worker is told which pages to load and the bitmap is redrawn.
            if (!fillAllPagesVisible) {
                sendPageUpdated(firstReadyPage, lastReadyPage);
                redrawScreenContent(false);
            }
        }
    }

    /**
     * Asks the worker to load regions for the visible range.
     */
    private void sendPageUpdated(int pageStartIndex, int pageEndIndex) {
        mPageRegionTaskWorker.sendPageUpdateRequest(pageStartIndex, pageEndIndex);
    }


    /**
     * Rebuilds the viewport from the scroll offset. Normal mode trims 24 pixels off the width to
     * match the 12 pixel shift applied in onDraw, and presentation mode uses the full width.
     */
    private void updateVisibleRect() {
        if (mPresentationMode) {
            mVisibleRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth() , (int) (getScrollY() + getBaseHeight()));
        } else {
            mVisibleRect.set(getScrollX(), getScrollY(), (int) (getScrollX() + getBaseWidth()), getScrollY() + getHeight());
        }
        if (mPageRegionTaskWorker != null)
            mPageRegionTaskWorker.setVisibleRect(mVisibleRect);
    }

    /**
     * Leaves a 12 pixel margin each side; a 1080 pixel wide view gives 1056.
     */
    private float getBaseWidth() {
        return (float) getWidth() - 24.0F;
    }

    /**
     * Presentation mode uses the full height; normal mode keeps 24 pixels for a margin.
     */
    private float getBaseHeight() {
        if (mPresentationMode) {
            return (float) getHeight();
        } else {
            return (float) getHeight() - 24.0F;
        }
    }

    /**
     * Places one page next to a reference position. Normal mode stacks pages vertically at x 0
     * with 12 × scale between them, so at scale 2 a page after a page ending at 1000 starts at
     * 1024. Presentation mode lines pages up horizontally, centred vertically, each at its fit
     * scale unless zoomed.
     */
    private void adjustPageDisplayRect(int referencePosX, int referencePosY, PDFPage currentPage, boolean nextRight) {
        Rect displayRect = currentPage.getDisplayRect();
        int displayHeight = (int) (currentPage.getSizeY() * mScaleFactor);
        int displayWidth = (int) (currentPage.getSizeX() * mScaleFactor);
        int displayPosY = 0;
        int displayPosX = 0;
        if (mPresentationMode) {
            if (!isZoomed()) {
                // Fitted presentation mode sizes each page by its own fit scale, so pages of
                // different sizes each fill the screen.
                float presentationScaleValue = getPageScale(currentPage.getPageNumber());
                displayHeight = (int) (currentPage.getSizeY() * presentationScaleValue);
                displayWidth = (int) (currentPage.getSizeX() * presentationScaleValue);
            }
            // Gap before this page: the larger space of this page and the one before it.
            int pageSpace = getPageLeftSpace(currentPage.getPageNumber());

            // Centres vertically; a 1000 pixel high viewport and an 800 pixel page give a top of
            // 100.
            if (mVisibleRect.height() > displayHeight) {
                displayPosY = (mVisibleRect.height() - displayHeight) / 2;
            }

            if (!nextRight) {
                // Placing backwards, the page's right edge ends one gap before the reference's
                // left edge, using the gap of the page after it.
                displayPosX = referencePosX - displayWidth - getPageLeftSpace(currentPage.getPageNumber() + 1);
            } else if (currentPage.getPageNumber() != mLastReferencePage) {
                // Placing forwards, the page starts one gap after the previous page's right edge.
                displayPosX = referencePosX + pageSpace;
            } else {
                displayPosX = referencePosX;
                // First layout of a new presentation at page 0: scroll left by one page space so
                // page 0 appears with its margin.
                if (mLastReferencePage == 0 && referencePosX == 0 && referencePosY == 0 && mStartPresentation && !isZoomed() && !mInPresentationTap) {
                    super.scrollTo(pageSpace * -1, 0);
                }
            }
            mStartPresentation = false;
        } else {
            // The reference page sits exactly at the reference position; other pages are offset by
            // the page spacing for the current scale.
            if (!nextRight) {
                if (currentPage.getPageNumber() == mLastReferencePage) {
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
        if (displayRect == null) {
            displayRect = new Rect();
        }
        // Reuses the page's rectangle object when it has one.
        displayRect.set(displayPosX, displayPosY, displayPosX + displayWidth, displayPosY + displayHeight);

        currentPage.setDisplayRect(displayRect);
    }

    /**
     * Redraw the canvas and update all displayed content.
     *
     * @param keepExistingBackground If true the bitmap is not erased before the pages are drawn
     */
    synchronized private void redrawScreenContent(boolean keepExistingBackground) {
        // Redraws pages without the annotation overlays; the background gaps are painted instead.
        redrawScreenContent(keepExistingBackground, false);
    }

    /**
     * Redraw the canvas and update all displayed content.
     *
     * @param keepExistingBackground If true the bitmap is not erased before the pages are drawn
     * @param drawAnnotations        If true layers, search results and highlight annotations are drawn; otherwise the background is redrawn
     */
    synchronized private void redrawScreenContent(boolean keepExistingBackground, boolean drawAnnotations) {
        // Draws into mPageBitmap through mPageCanvas; the canvas is translated by the scroll so
        // display rectangles in content coordinates land on bitmap pixels.
        Canvas tempCanvas = mPageCanvas;

        // Nothing to draw before layout has set a visible range.
        if (mPages == null || mVisiblePageStartIndex == -1)
            return;

        if (mPdfDocument == null || mPageBitmap == null) {
            postInvalidate();
            return;
        }
        // During a pinch the pages are not rendered again; the stretched snapshot is shown
        // instead.
        if (mScaleDetector != null && mScaleDetector.isInProgress() || mForceScaledRedendering) {
            renderDuringScale(tempCanvas);
            postInvalidate();
            return;
        }

        synchronized (mPageBitmap) {
            // The one-shot request from the scale or size handlers is taken here and cleared, so
            // only the next redraw keeps the old content.
            if (mKeepExistingBackground) {
                keepExistingBackground = true;
                mKeepExistingBackground = false;
            }

            if (!keepExistingBackground) {
                mPageBitmap.eraseColor((mPresentationMode) ? PDF_PRESENTACION_VIEW_BACKGROUND : 0xFF888888);
            }

            final int checkPoint = tempCanvas.save();
            tempCanvas.translate(-getScrollX(), -getScrollY());
            // Renders from the last visible page to the first.
            for (int pageIndex = mVisiblePageEndIndex; pageIndex >= mVisiblePageStartIndex; pageIndex--) {
                // render the visible pages, last to first
                if (mPages[pageIndex] != null) {
                    mPages[pageIndex].render(tempCanvas, mVisibleRect, mScaleFactor, mPdfDocument, keepExistingBackground, getResources(), this, false);
                }
            }
            // The overlay variant is used while creating annotations; otherwise only the
            // background gaps are repainted, except in zoomed presentation mode.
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

        // Prefetch nearby pages only when the worker has nothing queued.
        if (mPageRegionTaskWorker.isEmptyQueue()) {
            loadPagesToCache();
        }
        postInvalidate();
    }

    /**
     * Used while a pinch is running: each visible page gets its thumbnail, or white when none is
     * ready, clipped to its visible part, and then the stretched snapshot of that page on top.
     */
    protected void renderDuringScale(Canvas tempCanvas) {
        final Rect pageSubRect = new Rect();
        if (mScaledBitmap == null || mScaledBitmap.isRecycled()) {
            return;
        }
        if (mScaledBitmapPageRegions == null || mScaledBitmapPageRegions.size() <= 0) {
            return;
        }
        // The bitmap is cleared to the background before the stretched pieces are drawn.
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
                            tempCanvas.drawColor(0xffffffff);
                        }

                        renderUsingScaledBitmapRegions(tempCanvas, pageSubRect, pageIndex);
                    }
                }
            }
        }
        tempCanvas.restoreToCount(checkPoint);
    }

    /**
     * Draws the stored part of one page from the snapshot: the source is that part relative to the
     * snapshot's viewport, and the destination is the same part rescaled from the snapshot scale
     * to the current one. Example: part left 200 and snapshot viewport left 100 give source x 100.
     */
    private void renderUsingScaledBitmapRegions(Canvas tempCanvas, Rect pageSubRect, int pageIndex) {
        final Rect displayPageRect = new Rect();
        final Rect subRegionRect = new Rect();
        final Rect actualCurrentPageRegion = mScaledBitmapPageRegions.get(pageIndex);
        if (actualCurrentPageRegion == null || actualCurrentPageRegion.isEmpty()) {
            return;
        }

        // Maps the stored content rectangle from the snapshot scale to the current scale.
        PageScreenConvertor.transformRectForScale(actualCurrentPageRegion, displayPageRect, mScaleBitmapScaleFactor, mScaleFactor);

        subRegionRect.set(actualCurrentPageRegion);
        subRegionRect.offset(-mScaleBitmapVisibleRegion.left, -mScaleBitmapVisibleRegion.top);
        tempCanvas.drawBitmap(mScaledBitmap, subRegionRect, displayPageRect, null);
    }

    /**
     * A method used to copy the surface bitmap to provide a snapshot
     * of the canvas to be displayed when there is a zoom in / out
     * action happening.
     */
    protected void setupScaleBitmap() {
        // Clean the old bitmap
        if (mScaledBitmap != null && !mScaledBitmap.isRecycled()) {
            mScaledBitmap.recycle();
        }

        // Copy the page bitmap
        mScaledBitmap = Bitmap.createBitmap(mPageBitmap);

        // Store the visible region
        mScaleBitmapVisibleRegion.set(mVisibleRect);

        // Store all the visible pages locations
        mScaledBitmapPageRegions.clear();

        // Only the visible part of each page is recorded; pages outside the viewport get no entry
        // and renderUsingScaledBitmapRegions skips them.
        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; ++i) {
            Rect visibleRegion = new Rect(mPages[i].getDisplayRect());
            if (visibleRegion.intersect(mVisibleRect)) {
                mScaledBitmapPageRegions.put(i, visibleRegion);
            }
        }

    }

    /**
     * Changes the layout anchor while keeping what is on screen. Layout puts the anchor page at
     * the origin, so the scroll is shifted by the page's current offset: a page with top 3000 and
     * scroll 3100 leaves scroll 100.
     */
    protected void changeReferencePage(int referencePage) {

        if (mLastReferencePage == referencePage) {
            return;
        }

        mLastReferencePage = referencePage;

        // Stops onScrollChanged from laying out with the old anchor while the scroll is shifted.
        mDonotLayoutOnScroll = true;

        // Initialize the page anyway even if it is not visible
        if (mPages[referencePage] == null) {
            // A page never placed has an empty rectangle, so the shift below is zero for it.
            checkAndInitPage(mPdfDocument, referencePage, 0, 0);
        }

        // First step , set the first visible page scrolling offset
        super.scrollTo(getScrollX() - mPages[mLastReferencePage].getDisplayRect().left,
                getScrollY() - mPages[mLastReferencePage].getDisplayRect().top);

        mDonotLayoutOnScroll = false;

        // Cached regions were placed under the old origin, so they are dropped.
        if (mPageRegionCache != null) {
            mPageRegionCache.clearRegionCache();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        if (mPages == null || mPages.length == 0 || -1 == mVisiblePageStartIndex || -1 == mVisiblePageEndIndex) {
            // Shown at the viewport's top-left while no page has been laid out.
            canvas.drawText("Return from Draw", getScrollX(), getScrollY(), mTextPaint);
            return;
        }

        canvas.save();

        redrawBackground(canvas);

        if (!mPresentationMode)
            canvas.translate(12, 0);

        if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
            // Locked because redraws and prefetch also write this bitmap.
            synchronized (mPageBitmap) {
                canvas.drawBitmap(mPageBitmap, getScrollX(), getScrollY(), null);
            }
        }

        // Drawn on the same translated canvas as the bitmap, so annotations line up with the
        // pages.
        renderLayers(canvas);

        canvas.restore();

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

        // One-based default: the first visible page.
        int pageIndex = mVisiblePageStartIndex + 1;

        // Find the page lying at the center of the viewport before showing the page number

        int pointY = getScrollY() + getHeight() / 2;
        int xPos = getScrollX() + getWidth() / 2;

        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; ++i) {

            Rect pageDisplayRegion = mPages[i].getDisplayRect();

            if (pageDisplayRegion == null)
                continue;

            // Presentation mode tests the horizontal centre at y 0; normal mode tests the vertical
            // centre at x 0.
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
        if (!mPresentationMode)
            canvas.translate(12, 0);

        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; ++i) {
            if (mPdfDocument.getCurrentPageIndex() == i && mSearchResultRectangles != null) {
                for (EMBJavaSupport.RectangleF highlightRect : mSearchResultRectangles) {
                    Rect finalRect = PageScreenConvertor.getPageRectForScreen(highlightRect, mPages[i].getDisplayRect().top, mPages[i].getSizeY(), mScaleFactor);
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


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = super.onTouchEvent(ev);

        // While the host decides about a finished move, every touch is ignored.
        if (mPdfDocument == null || mPages == null || mPauseFreeDrawingAnno)
            return ret;

        final int action = ev.getAction();
        final long eventTime = ev.getEventTime();

        if (isStateCreate()) {
            mCreateAnnoGestureDetector.onTouchEvent(ev);
        } else {
            mScaleDetector.onTouchEvent(ev);
            mGestureDetector.onTouchEvent(ev);

            // Velocity is tracked only outside a pinch; during one, the time of each event is
            // recorded so scrolling and flinging stay off for 200 ms after it.
            if (!mScaleDetector.isInProgress()) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(ev);
            } else {
                mLastScaleEndTime = ev.getEventTime();
            }
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Remembers the start page so ACTION_UP can decide which page a swipe ends on.
                if (mPresentationMode) {
                    mScrollStartVisiblePage = mVisiblePageStartIndex;
                }

                mPosX = ev.getX();
                mPosY = ev.getY();
                mDownPosX = mPosX;
                mDownPosY = mPosY;
                // First pointer becomes the active one.
                mActivePointerId = ev.getPointerId(0);

                stopScroller();
                // The page number is one-based, so equality with the count means the last page is
                // shown.
                if (mCurrentPageNumber == mPageCount) {
                    if (mReadConfirmationRequired) {
                        Activity activiy = (Activity) getContext();
                        View v = activiy.findViewById(R.id.read_confirmation_accept_view);
                        v.setVisibility(View.VISIBLE);
                    }
                }

                // In create mode a press starts a drawing, line or highlight; text comments are
                // created by a confirmed single tap instead.
                if (isStateCreate()) {
                    if (mCreateAnnotationType != AnnotationType.TEXT_COMMENT)
                        onCreateAnnotation(mCreateAnnotationType, mPosX, mPosY);
                    break;
                }

                // Shows the page number while the finger is down.
                if (mPageNumberWindow != null)
                    mPageNumberWindow.showPageNumber(getContext(), mCurrentPageNumber, mPageCount, false);
                //check if you are clicking an annotation
                if (ev.getPointerCount() == 1) { //one finger
                    //translate coordinates
                    ViewerInteractionEvent eventObj = translateEvent(ev);
                    // Skipped while a line or drawing is in move mode, which already has its
                    // annotation.
                    if (eventObj != null && !mMoveFreeDrawingAnno && !mMoveStraighLineAnno) {
                        mMovingAnnotation = LayerManager.isAnnotationDetected(ValnoRoPDFView.this, eventObj, mPages[eventObj.getPageIndex()],mScaleFactor,mPageAnnotationsCache,null, mPresentationMode);
                        if (mMovingAnnotation != null) {
                            // Drawings and lines can only be dragged after setMoveAnnotationMode,
                            // so a plain press on them does not start a move.
                            if (mMovingAnnotation instanceof FreeDrawing || mMovingAnnotation instanceof StraightLine) {
                                isAnnotationDetected = false;
                                mMovingAnnotation = null;
                            } else
                                isAnnotationDetected = true;
                        }

                    }
                } //if (ev.getPointerCount() == 1
                break;
            case MotionEvent.ACTION_MOVE:
                // Index of the active pointer, used to record the new touch position at the end.
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);

                if (!isStateCreate()) { //not in create annotation mode
                    if (!mScaleDetector.isInProgress()) {

                        // Previous minus current position: positive values move the content
                        // forward and are also the page deltas for annotation moves.
                        int deltaX = (int) (mPosX - ev.getX());
                        int deltaY = (int) (mPosY - ev.getY());
                        int xDiff=0;
                        int yDiff=0;

                        // Dragging a detected annotation: nothing moves until the finger leaves
                        // the slop around the down point, after that every move counts.
                        if(isAnnotationDetected && mMovingAnnotation!=null){
                            xDiff=(int) (mDownPosX - ev.getX());
                            yDiff=(int) (mDownPosY - ev.getY());
                            if(isAnnoMoved|| Math.abs(xDiff)>=mTouchSlop || Math.abs(yDiff)>=mTouchSlop){


                                    isAnnoMoved=true;



                                // A second finger ends the move and commits it.
                                if (ev.getPointerCount() > 1) {
                                        updateMoveAnnotation();
                                    }

                                else {

                                        if (mMovingAnnotation  instanceof TextCommentAnnotation) {

                                            onMoveTextCommentAnnotation((TextCommentAnnotation) mMovingAnnotation, deltaX, deltaY);

                                        } else if (mMovingAnnotation instanceof FreeDrawing) {

                                            onMoveFreeDrawingAnnotation((FreeDrawing) mMovingAnnotation, deltaX, deltaY);
                                        } else if(mMovingAnnotation instanceof StraightLine ) {
                                            // A finger above the view's top edge sets the state to
                                            // 3, which ends the line drag on the next state
                                            // change.
                                            if(ev.getY() < 0) {
                                                mEditStraightLineState = 3;
                                            }

                                                // A state of -1 means this drag already ended; only
                                                // a tap on a line resets it.
                                                if( mEditStraightLineState >= 0) {
                                                    int pageIndex = 0;
                                                    ViewerInteractionEvent eventObj = translateEvent(ev);
                                                    if (eventObj != null)
                                                        pageIndex = eventObj.getPageIndex();

                                                    // The first result decides endpoint or whole-line
                                                    // drag. If a later event returns something else,
                                                    // including -1 for leaving the page, the move is
                                                    // committed and the state set to -1; for example
                                                    // state 1 followed by a result of 2 ends the drag.
                                                    int newEditState = onMoveStraightLineAnnotation((StraightLine) mMovingAnnotation, deltaX, deltaY, ev.getX(), ev.getY(), pageIndex);
                                                    if (mEditStraightLineState != newEditState) {

                                                        if (mEditStraightLineState == 0)
                                                            mEditStraightLineState = newEditState;
                                                        else {
                                                            updateMoveAnnotation();
                                                            mEditStraightLineState = -1;
                                                        }
                                                    }

                                            }
                                        }
                                    }
                            }

                        } else {
                            // ignore scrolling right after a scale gesture
                            if (eventTime - mLastScaleEndTime > 200L)
                                scrollBy(deltaX, deltaY);
                        }

                        // Tracks the active pointer, which ACTION_POINTER_UP may have switched to
                        // the remaining finger.
                        mPosX = ev.getX(pointerIndex);
                        mPosY = ev.getY(pointerIndex);
                    }
                }


                // Creation only follows a single finger, whose pointer becomes the active one.
                if (isStateCreate()&& ev.getPointerCount() == 1) {
                    mActivePointerId = ev.getPointerId(0);
                    final int pointerIndex0 = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex0);
                    final float y = ev.getY(pointerIndex0);
                    mPosX = x;
                    mPosY = y;
                    // Marks annotations between the previous and current eraser points and redraws
                    // with overlays so the marks show at once.
                    if (mCreateAnnotationType == AnnotationType.ERASER) {
                        ViewerInteractionEvent curEvent = translateEvent(ev);
                        if (mPrevEraseEvent == null)
                            mPrevEraseEvent = curEvent;
                        eraseIfNeeded(mPrevEraseEvent, curEvent);
                        redrawScreenContent(false, true);
                        mPrevEraseEvent = curEvent;
                    } else if (mCreateAnnotationType == AnnotationType.FREE_DRAWING) {

                        // The pending drawing is added to the cache only once the finger moves
                        // past the slop, or past 2 pixels while building; it then becomes the
                        // moving annotation and the host is told creation started.
                        int pageNum = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int dx = (int) (mDownPosX - ev.getX());
                        int dy = (int) (mDownPosY - ev.getY());
                        if ((!mBuildFreeDrawingOrStraightLineAnnotation && mCreateFreeDrawingAnnotation != null && (Math.abs(dx) >= mTouchSlop || Math.abs(dy) >= mTouchSlop)) || (mBuildFreeDrawingOrStraightLineAnnotation && mCreateFreeDrawingAnnotation != null && (Math.abs(dx) >= 2 || Math.abs(dy) >= 2))) {
                            boolean okToMove = mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount(), mCreateFreeDrawingAnnotation);
                            if (okToMove) {

                                mMovingAnnotation = mCreateFreeDrawingAnnotation;
                                isAnnotationDetected = true;
                                if (getAnnotationListener() != null)
                                    getAnnotationListener().onStartCreateAnnotation();
                            }
                            mCreateFreeDrawingAnnotation = null;
                        }

                        // Points are added only on the drawing's own page; the stored page number
                        // is compared after subtracting one, so it is one-based.
                        if ((mMovingAnnotation != null) && ((AbsBaseAnnotation) mMovingAnnotation).getPageNumber()-1 == pageNum && isAnnotationDetected) {
                            FreeDrawing ann = (FreeDrawing) mMovingAnnotation;
                            List<FreeDrawnElements> lsElem = ann.getFreeElements();
                            FreeDrawnElements el = lsElem.get(lsElem.size() - 1);
                            List<PointDto> lsPoints = el.getStrokedPathPoints();
                            // When extending an existing drawing, every second event is dropped;
                            // while building, every event is kept.
                            if (!mBuildFreeDrawingOrStraightLineAnnotation) {
                                if (mStrokePointSkipCnt < 1) {
                                    mStrokePointSkipCnt++;
                                    return true;
                                } else
                                    mStrokePointSkipCnt = 0;
                            } else
                                mStrokePointSkipCnt = 0;

                            // Example before scaling: page rectangle top 100 and bottom 900, no
                            // scroll, finger at y 300 gives pageY 800 − 200 = 600, since page y
                            // grows upward.
                            Rect rect = mPages[ann.getPageNumber()-1].getDisplayRect();
                            float pageX = mPosX + getScrollX() - rect.left;
                            float pageY = rect.bottom - rect.top - (mPosY + getScrollY() - rect.top);
                            pageX = PageScreenConvertor.getCoordinateFromScreenToPage(pageX, mScaleFactor); //is it ok that it's not scaled down?
                            pageY = PageScreenConvertor.getCoordinateFromScreenToPage(pageY, mScaleFactor);
                            PointDto point = new PointDto();
                            point.setObjType("DOCUMENT_ANNOTATION_FIELD");
                            point.setX((int) pageX);
                            point.setY((int) pageY);
                            lsPoints.add(point);
                            // While building, the bounding box is grown from this point alone;
                            // otherwise it is recomputed over all strokes.
                            if (mBuildFreeDrawingOrStraightLineAnnotation) {

                                if (mBuildFreeDrawRectangle.getX1() > point.getX()) {
                                    mBuildFreeDrawRectangle = new Rectangle(point.getX(), mBuildFreeDrawRectangle.getY1(), mBuildFreeDrawRectangle.getX2(), mBuildFreeDrawRectangle.getY2());
                                }
                                if (mBuildFreeDrawRectangle.getX2() < point.getX()) {
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), mBuildFreeDrawRectangle.getY1(), point.getX(), mBuildFreeDrawRectangle.getY2());
                                }
                                if (mBuildFreeDrawRectangle.getY1() > point.getY()) {
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), point.getY(), mBuildFreeDrawRectangle.getX2(), mBuildFreeDrawRectangle.getY2());
                                }
                                if (mBuildFreeDrawRectangle.getY2() < point.getY()) {
                                    mBuildFreeDrawRectangle = new Rectangle(mBuildFreeDrawRectangle.getX1(), mBuildFreeDrawRectangle.getY1(), mBuildFreeDrawRectangle.getX2(), point.getY());
                                }
                                mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                ann.setRectangle(mBuildFreeDrawRectangle);
                            } else {
                                ann.setRectangle(getRectforStrokePoints(lsElem));
                            }
                            invalidate();
                        }

                    } else if (mCreateAnnotationType == AnnotationType.HIGHLIGHT) {
                        // Highlights stay on the page where they began.
                        int pageNum = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        if (mCreateHighlightPageIndex != -1 && mCreateHighlightPageIndex == pageNum) {
                            Rect rect = mPages[pageNum].getDisplayRect();

                            float pageX = mPosX + getScrollX() - rect.left;
                            float pageY = rect.bottom - rect.top - (mPosY + getScrollY() - rect.top);
                            pageX = PageScreenConvertor.getCoordinateFromScreenToPage(pageX, mScaleFactor); //is it ok that it's not scaled down?
                            pageY = PageScreenConvertor.getCoordinateFromScreenToPage(pageY, mScaleFactor);
                            int nCharIndex = mPdfDocument.getTextCharIndex(pageNum, (int) pageX, (int) pageY);
                            if (nCharIndex != -1 && mCreateHighlightCharStartIndex != -1) {

                                // The selection runs from the smaller to the larger index
                                // inclusive, hence count + 1. Example: start 10 and finger at 4
                                // give count 6, and 7 characters from index 4.
                                if (nCharIndex > mCreateHighlightCharStartIndex) {
                                    mCreateHighlightSelCharCount = nCharIndex - mCreateHighlightCharStartIndex;
                                } else
                                    mCreateHighlightSelCharCount = mCreateHighlightCharStartIndex - nCharIndex;

                                if (nCharIndex < mCreateHighlightCharStartIndex)
                                    mTextHighlightRectangles = mPdfDocument.getHighlightRect(pageNum, nCharIndex, mCreateHighlightSelCharCount+1);
                                else
                                    mTextHighlightRectangles = mPdfDocument.getHighlightRect(pageNum, mCreateHighlightCharStartIndex, mCreateHighlightSelCharCount+1);
                                invalidate();
                                return true;
                            }
                            // No second character yet: the start is picked again from the current
                            // finger position, so a press that landed between characters still
                            // starts a selection.
                            if (mCreateHighlightSelCharCount == 0) { //not started
                                if (mCreateHighlightCharStartIndex > -1)
                                    mTextHighlightRectangles = mPdfDocument.getHighlightRect(pageNum, mCreateHighlightCharStartIndex, 0);
                                mTextHighlightRectangles = null;
                                mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(pageNum, (int) pageX, (int) pageY);
                                invalidate();
                            }


                        } //pageNum != -1
                    } else if (mCreateAnnotationType == AnnotationType.LINE) {

                        // Same slop rule as free drawing; the pending line enters the cache once
                        // the finger has moved far enough.
                        int pageNum = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int dx = (int) (mDownPosX - ev.getX());
                        int dy = (int) (mDownPosY - ev.getY());
                        if ((!mBuildFreeDrawingOrStraightLineAnnotation && mCreateStraightLineAnnotation != null && (Math.abs(dx) >= mTouchSlop || Math.abs(dy) >= mTouchSlop)) || (mBuildFreeDrawingOrStraightLineAnnotation && mCreateStraightLineAnnotation != null && (Math.abs(dx) >= 2 || Math.abs(dy) >= 2))) {
                            boolean okToMove = mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount(), mCreateStraightLineAnnotation);
                            if (okToMove) {

                                mMovingAnnotation = mCreateStraightLineAnnotation;
                                isAnnotationDetected = true;
                                if (getAnnotationListener() != null)
                                    getAnnotationListener().onStartCreateAnnotation();
                            }
                            mCreateStraightLineAnnotation = null;
                        }

                        if ((mMovingAnnotation != null) && ((AbsBaseAnnotation) mMovingAnnotation).getPageNumber()-1 == pageNum && isAnnotationDetected) {
                            List<FreeDrawnElements> lsElem=null;
                            if(mMovingAnnotation instanceof StraightLine)
                                lsElem  = ((StraightLine)mMovingAnnotation).getFreeElements();
                            AbsBaseAnnotation ann = (AbsBaseAnnotation) mMovingAnnotation;
                            FreeDrawnElements el;
                            // drop leading elements that are too short or marked for erasing
                            while (lsElem.size() > 1) {
                                // Leading elements that are too short or flagged are removed, but
                                // one element always remains.
                                el = lsElem.get(0);
                                List<PointDto> lsPoints = el.getStrokedPathPoints();
                                int nDist = 0;
                                if (lsPoints.size() > 1) {
                                    int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                    int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                    nDist = (int) Math.sqrt(delx * delx + dely * dely);
                                }
                                if (nDist < MIN_SRAIGHT_LINE || el.isEraseCandidate())
                                    lsElem.remove(0);
                                else break;
                            }
                            if (lsElem.size() == 0)
                                return true;
                            el = lsElem.get(lsElem.size() - 1);
                            List<PointDto> lsPoints = el.getStrokedPathPoints();
                            // Same every-other-event skipping as free drawing when extending.
                            if (!mBuildFreeDrawingOrStraightLineAnnotation) {
                                if (mStrokePointSkipCnt < 1) {
                                    mStrokePointSkipCnt++;
                                    return true;
                                } else
                                    mStrokePointSkipCnt = 0;

                            } else
                                mStrokePointSkipCnt = 0;

                            Rect rect = mPages[ann.getPageNumber()-1].getDisplayRect();
                            float pageX = mPosX + getScrollX() - rect.left;
                            float pageY = rect.bottom - rect.top - (mPosY + getScrollY() - rect.top);
                            pageX = PageScreenConvertor.getCoordinateFromScreenToPage(pageX, mScaleFactor); //is it ok that it's not scaled down?
                            pageY = PageScreenConvertor.getCoordinateFromScreenToPage(pageY, mScaleFactor);
                            PointDto point = new PointDto();
                            point.setObjType("DOCUMENT_ANNOTATION_FIELD");
                            point.setX((int) pageX);
                            point.setY((int) pageY);
                            // A line keeps its first point and the current finger position, so it
                            // always has at most two points.
                            while (lsPoints.size() > 1)
                                lsPoints.remove(1);
                            lsPoints.add(point);
                            if (lsPoints.size() > 1) {
                                int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                int nDist = (int) Math.sqrt(delx * delx + dely * dely);
                                // Short lines are flagged as erase candidates until they grow past
                                // the minimum length.
                                if (nDist < MIN_SRAIGHT_LINE)
                                    el.setEraseCandidate(true);//temp enable erase
                                else
                                    el.setEraseCandidate(false);//keep disabled erase
                            }
                            // A single point gets a second point one unit lower (or at y 1 when y
                            // is 0), so the line has two ends: y 40 gives 39.
                            if (lsPoints.size() == 1) { //if only one point in the line add second
                                PointDto point1 = new PointDto();
                                point1.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                point1.setX(point.getX());
                                int nVal = point.getY();
                                if (nVal > 0)
                                    nVal--;
                                else nVal = 1;
                                point1.setY(nVal);
                                lsPoints.add(point1);
                            }
                            // While building, the running bounding box grows with this point;
                            // otherwise the box is recomputed from all elements.
                            if (mBuildFreeDrawingOrStraightLineAnnotation) {
                                Rectangle curRect = mBuildFreeDrawRectangle;
                                if (curRect.getX1() > point.getX()) {
                                    curRect = new Rectangle(point.getX(), curRect.getY1(), curRect.getX2(), curRect.getY2());
                                }
                                if (curRect.getX2() < point.getX()) {
                                    curRect = new Rectangle(curRect.getX1(), curRect.getY1(), point.getX(), curRect.getY2());
                                }
                                if (curRect.getY1() > point.getY()) {
                                    curRect = new Rectangle(curRect.getX1(), point.getY(), curRect.getX2(), curRect.getY2());
                                }
                                if (curRect.getY2() < point.getY()) {
                                    curRect = new Rectangle(curRect.getX1(), curRect.getY1(), curRect.getX2(), point.getY());
                                }
                                curRect.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                ann.setRectangle(curRect);
                                mBuildFreeDrawRectangle = curRect;
                            } else {
                               ann.setRectangle(getRectforStrokePoints(lsElem));
                            }
                            // Pads the box so each side spans at least 50 units, which keeps short
                            // or flat lines easy to hit.
                            Rectangle mnRect = GetAnnotationMinRect(ann);
                            if(mBuildFreeDrawingOrStraightLineAnnotation)
                                mBuildFreeDrawRectangle = mnRect;
                            ann.setRectangle(mnRect);
                            invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // No pointer is tracked after the last finger leaves.
                mActivePointerId = -1;


                // Horizontal swipe distance, positive when the finger moved left.
                int dx = (int)(mDownPosX - ev.getX());
                mDownPosX = 0;
                mDownPosY = 0;
                if(isStateCreate()){
                    // Finishing a new line: lines shorter than the minimum are removed or flagged,
                    // and a valid line is committed and create mode ends.
                    if(mCreateAnnotationType ==AnnotationType.LINE && mMovingAnnotation!=null){
                        StraightLine ann = (StraightLine) mMovingAnnotation;
                        FreeDrawnElements el = ann.getFreeElements().isEmpty() ? null : ann.getFreeElements().get(0);
                        if(((StraightLine) mMovingAnnotation).getFreeElements().size()>0) {
                            //drop it if it's a point
                            int nSize = ((StraightLine) mMovingAnnotation).getFreeElements().get(0).getStrokedPathPoints().size();
                            // A first element shorter than the minimum is removed, and the next
                            // element, if any, is checked below.
                            if (nSize > 1) {
                                int nDist = 0;

                                    List<PointDto> lsPoints = el.getStrokedPathPoints();
                                    int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                    int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                    nDist = (int)Math.sqrt(delx * delx + dely * dely);
                                    if (nDist < MIN_SRAIGHT_LINE)
                                        ((StraightLine) mMovingAnnotation).getFreeElements().remove(0);
                                }
                            if (((StraightLine) mMovingAnnotation).getFreeElements().size() > 0) {
                                  el = ((StraightLine) mMovingAnnotation).getFreeElements().get(0);
                                if (el.getStrokedPathPoints().size() > 1) {
                                    List<PointDto> lsPoints = el.getStrokedPathPoints();
                                    int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                    int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                    int nDist = (int) Math.sqrt(delx * delx + dely * dely);
                                    // Still too short: flagged as an erase candidate. Otherwise
                                    // the line is kept, create mode ends and its rectangle is
                                    // ordered so x1 ≤ x2 and y1 ≤ y2.
                                    if (nDist < MIN_SRAIGHT_LINE)
                                        el.setEraseCandidate(true);//temp enable erase
                                    else {
                                        ((StraightLine) mMovingAnnotation).setDelete(false);
                                       ((ViewerFragment) getAnnotationListener()).mIsAnnotationDrawn = false;
                                       setStateCreate(false, AnnotationType.NONE);
                                       mCreateAnnotationType =AnnotationType.NONE;
                                       Rectangle rect =  ann.getRectangle();
                                       // Orders the corners; (300,50)–(100,80) becomes
                                       // (100,50)–(300,80).
                                       float fMinRectx1 = Math.min(rect.getX1(),rect.getX2());
                                       float fMinRectx2 = Math.max(rect.getX1(),rect.getX2());
                                       float fMinRecty1 = Math.min(rect.getY1(),rect.getY2());
                                       float fMinRecty2 = Math.max(rect.getY1(),rect.getY2());
                                       ((StraightLine) mMovingAnnotation).setRectangle(new Rectangle(fMinRectx1,fMinRecty1,fMinRectx2,fMinRecty2 ));
                                    }
                                } else
                                    ((StraightLine) mMovingAnnotation).setDelete(true);
                            }
                        }else
                            ((StraightLine) mMovingAnnotation).setDelete(true);
                    }

                    // Turns the selection into markers and a highlight, adds it to the cache and
                    // to the session list, then clears the selection so the next drag starts a new
                    // highlight.
                    if (mCreateAnnotationType == AnnotationType.HIGHLIGHT) {
                        List<MarkerInfo> lsMarkers = getMarkerInfoForHighlightRectangles();

                        if (lsMarkers != null && mCreateHighlightPageIndex != -1) {
                            HighlightAnnotation annotation = initHighLightAnnotationObj(lsMarkers, mCreateHighlightPageIndex);
                            if (annotation != null && mPageAnnotationsCache!=null) {
                                boolean okToMove = mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount(), annotation);
                                if (okToMove) {
                                    if (getAnnotationListener() != null)
                                        getAnnotationListener().onStartCreateAnnotation();
                                    lsCreateHighlightAnnotations.add(annotation);
                                    postInvalidate();
                                }
                            }
                        }
                        // Reset even when no highlight was made, so the next drag starts clean.
                        mCreateHighlightPageIndex = -1;
                        mTextHighlightRectangles = null;
                        mMovingAnnotation = null;
                        isAnnotationDetected = false;
                        mCreateHighlightSelCharCount = 0;
                    }
                } else { // not create annotation

               // A drag of an annotation past the slop is committed when the finger lifts.
               if(isAnnoMoved) {
                   updateMoveAnnotation();
               }
                    if (mPresentationMode == false && !mScaleDetector.isInProgress()) {
                        if (mVelocityTracker != null && eventTime - mLastScaleEndTime > 200L) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                            // Velocities are negated because content scrolls opposite to the
                            // finger; the fling stays within the current scroll limits.
                            mScroller.fling(getScrollX(), getScrollY(), (int) -mVelocityTracker.getXVelocity(), (int) -mVelocityTracker.getYVelocity(), getLeftLimit(), getRightLimit(), getTopLimit(), getBottomLimit());

                            postInvalidate();

                        }
                    }
                    // presentation mode: slide to the next or previous page
                    if (!isAnnoMoved && mPresentationMode && !isZoomed()) {

                        // Fitted presentation swipe: velocity beyond 3000 pixels per second, or a
                        // drag beyond 70 pixels, picks the next or previous page. Example: vX
                        // −3500 on page 2 of 10 goes to page 3.
                        int vX=0;
                        if (mVelocityTracker != null && eventTime - mLastScaleEndTime > 200L) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                             vX = (int) mVelocityTracker.getXVelocity();
                        }
                        boolean nextFlag = false;
                        boolean prevFlag = false;
                        mScrollEndVisiblePage=mScrollStartVisiblePage;
                        if(mScrollStartVisiblePage < mPageCount - 1 && vX < -3000) {
                            nextFlag = true;
                        }
                        else
                        if(mScrollStartVisiblePage >=1 && vX > 3000) {
                            prevFlag = true;
                        }
                        else
                        if(mScrollStartVisiblePage < mPageCount - 1&& dx > 70 ){
                            nextFlag = true;
                        }else if(mScrollStartVisiblePage>=1 && dx < -70){
                            prevFlag = true;
                            //ScrollLeft
                        }
                        if(nextFlag) {
                            // If the next page's right edge is already left of the viewport's
                            // right edge less the drag, the target moves one page further.
                            if(mScrollStartVisiblePage < mPageCount - 2  && mPages[mScrollStartVisiblePage+1].getDisplayRect().right < getScrollX() + mVisibleRect.width() -dx) {
                               mScrollEndVisiblePage++;

                            }

                            scrollSmoothlyX(mScrollEndVisiblePage+1);
                        }
                        if(prevFlag){
                            scrollSmoothlyX(mScrollStartVisiblePage-1);
                        }

                        // No page change: both branches slide back to the start page, since
                        // mScrollEndVisiblePage still equals it here.
                        if(!(nextFlag ||  prevFlag)){
                            if(dx>0){  //Go to  right position
                                scrollSmoothlyX(mScrollEndVisiblePage);
                            }
                            else {
                                scrollSmoothlyX(mScrollStartVisiblePage);
                            }

                        }



                    }
                    // Cleared for the next gesture, and the velocity tracker is released.
                    isAnnoMoved=false;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                } //not createMode
                // The next eraser drag starts without a previous point.
                if ( mCreateAnnotationType == AnnotationType.ERASER)
                    mPrevEraseEvent = null;
                break;
            // A cancelled gesture drops the moving annotation without committing it.
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                mMovingAnnotation=null;
                isAnnotationDetected=false;
                break;
            // In normal mode a finger leaving ends any annotation move, and tracking switches to a
            // remaining finger.
            case MotionEvent.ACTION_POINTER_UP: {
                if (isStateCreate()) {
                    break;
                }
                updateMoveAnnotation();

                // Extracts the index of the pointer that went up from the action bits.
                final int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(upPointerIndex) == mActivePointerId) {
                    // the active pointer went up, continue with the other one
                    final int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                    // With two fingers, index 1 leaving makes index 0 active, and the other way
                    // round.
                    mPosX = ev.getX(newPointerIndex);
                    mPosY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
               break;
            }

        }

        // Always consumed, so the view keeps getting the rest of the gesture.
        return true;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mPdfDocument != null && !mDonotLayoutOnScroll) {
            layoutVisiblePages(false, false);
        }
        mDonotLayoutOnScroll = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (mScroller.computeScrollOffset()) {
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

    /**
     * Stopping a fling schedules a full redraw so the final position gets painted.
     */
    private void stopScroller() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            postRedrawScreenContent();
        }
    }

    /**
     * Presentation mode never scrolls above 0. Normal mode is bounded by page 0's top only while
     * page 0 is in the visible range; otherwise Integer.MIN_VALUE leaves it open.
     */
    private int getTopLimit() {
		int limit = Integer.MIN_VALUE;
        if (mPresentationMode) {
            limit = 0;
        } else if (mPages != null && mVisiblePageStartIndex <= 0 && mVisiblePageEndIndex >= 0) {
			final PDFPage firstVisiblePage = mPages[0];
				limit = firstVisiblePage.getDisplayRect().top;
		}
		return limit;
    }

    /**
     * Gap between pages in normal mode; 12 pixels at scale 1.
     */
    private float getPageSpacingForCurrentScale() {
        return 12 * mScaleFactor;
    }

    /**
     * Normal mode never scrolls left of 0. Presentation mode is bounded by page 0's left edge
     * minus its space only while page 0 is visible.
     */
    private int getLeftLimit() {
        int limit = Integer.MIN_VALUE;
        if (!mPresentationMode) {
            limit = 0;
        } else if (mPages != null && mVisiblePageStartIndex <= 0 && mVisiblePageEndIndex >= 0) {
            final PDFPage firstVisiblePage = mPages[0];
            limit = firstVisiblePage.getDisplayRect().left - getPageLeftSpace(0);
        }
        return limit;
    }
    /**
     * Presentation mode uses the limit stored by layout. Normal mode stops at the last page's
     * bottom minus the view height once the last page is visible, but never above page 0's top:
     * bottom 1500, height 2000 and first top 0 give max(−500, 0) = 0.
     */
    private int getBottomLimit() {
        if (mPresentationMode) {
            return mMaxBottomScrollLimit;
        }
        final int lastPage = mPageCount - 1;
        int rightLimit = Integer.MAX_VALUE;
        if (mPages != null && lastPage >= mVisiblePageStartIndex && lastPage <= mVisiblePageEndIndex) {
            final PDFPage lastVisiblePage = mPages[lastPage];
            rightLimit = Math.max(lastVisiblePage.getDisplayRect().bottom - getHeight(), mPages[0].getDisplayRect().top);
        }
        return rightLimit;
    }
    /**
     * Normal mode uses the overflow stored by layout. Presentation mode stops when the last page
     * plus its space fills the view's right edge, once the last page is visible.
     */
    private int getRightLimit() {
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

    /**
     * Drops queued redraws and layouts; dirty-region redraws and size-changed handling are left
     * queued.
     */
    private void clearPendingCallbacks() {
        final Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mRedrawScreen);
            handler.removeCallbacks(mLayoutVisiblePages);
            handler.removeCallbacks(mHandlePageScaleCompleted);
        }
    }

    /**
     * Releases the velocity tracker and stops any fling.
     */
    private void cancelTouch() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        stopScroller();
    }

    /**
     * Search calls are handed to the worker when it exists; results come back through
     * handleSearchResult.
     */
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

    /**
     * Hides a shown search message before asking the worker to clear.
     */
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


    /**
     * Swaps the go button and the progress bar of the host activity, which must be an
     * AppCompatActivity holding both views.
     */
    private void toggleSearchingMode(boolean isSearching) {
        ((AppCompatActivity)getContext()).findViewById(R.id.btngo).setVisibility(isSearching?View.GONE:View.VISIBLE);
        ((AppCompatActivity)getContext()).findViewById(R.id.searchProgressBar).setVisibility(isSearching?View.VISIBLE:View.GONE);
    }

    /**
     * 0 shows no match and stops the progress, -1 shows cancelled and leaves the progress as is,
     * and a positive value jumps to the first hit.
     */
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
        if(mOnSearchActionHooks!=null)
            mOnSearchActionHooks.onSearchResult(result);
    }

    /**
     * 0 means the end of results, -1 cancelled; any other value jumps to the current hit.
     */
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

    /**
     * Only 0 is treated as no further result here; every other value jumps to the current hit.
     */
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

    /**
     * Forwards the end of a clear request to the host.
     */
    public void onSearchClearResult() {
        if(mOnSearchActionHooks!=null)
            mOnSearchActionHooks.onSearchCancel();
    }

    /**
     * Keeps the worker's scale in step so it renders regions at the scale shown.
     */
    private void setScaleFactor(float scaleFactor) {
        mScaleFactor = scaleFactor;
        if (mPageRegionTaskWorker != null)
            mPageRegionTaskWorker.setScaleFactor(mScaleFactor);
    }

    /**
     * Marks the region dirty and schedules one redraw for the dirty regions.
     */
    private synchronized void markPageRegionDirty(PageBitmapRegion region) {
        if (region != null) {
            region.markDirty();
            postDrawDirtyRegions();
        }
    }

    /**
     * Removing before posting keeps at most one dirty redraw queued, however many regions arrive.
     */
    private synchronized void postDrawDirtyRegions() {
        final Handler handler = getHandler();
        if (handler != null && mDocumentReady) {
            handler.removeCallbacks(mRedrawDirtyRegion);
            post(mRedrawDirtyRegion);
        }
    }

    /**
     * Removes both kinds of queued redraw; a new redraw or layout supersedes them.
     */
    private synchronized void clearRedrawScreen(Handler handler) {
        if (handler != null && mDocumentReady) {
            handler.removeCallbacks(mRedrawDirtyRegion);
            handler.removeCallbacks(mRedrawScreen);
        }
    }

    /**
     * Replaces queued redraws with one full redraw; unlike the other post helpers, it does not
     * wait for mDocumentReady.
     */
    private synchronized void postRedrawScreenContent() {
        final Handler handler = getHandler();
        if (handler != null) {
            clearRedrawScreen(handler);
            post(mRedrawScreen);
        }
    }

    /**
     * A layout supersedes redraws too, so queued redraws and layouts are removed.
     */
    private synchronized void clearLayoutScreen(Handler handler) {
        if (handler != null && mDocumentReady) {
            clearRedrawScreen(handler);
            handler.removeCallbacks(mLayoutVisiblePages);
        }
    }

    /**
     * Replaces queued layouts and redraws with one layout.
     */
    private synchronized void postLayoutScreenContent() {
        final Handler handler = getHandler();
        if (handler != null && mDocumentReady) {
            clearLayoutScreen(handler);
            post(mLayoutVisiblePages);
        }
    }

    /**
     * The flag is read and cleared by the next redrawScreenContent, so the layout after a pinch
     * keeps the stretched content until fresh pixels arrive.
     */
    private synchronized void postHandlePageScaleCompleted(boolean reusePageBackgroundBitmap) {
        final Handler handler = getHandler();
        if (handler != null && mDocumentReady) {
            clearLayoutScreen(handler);
            handler.removeCallbacks(mHandlePageScaleCompleted);
            mKeepExistingBackground = reusePageBackgroundBitmap;
            post(mHandlePageScaleCompleted);
        }
    }

    /**
     * Same as the scale-completed variant, but runs the size-changed handler and first removes any
     * queued one.
     */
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

    /**
     * Stores the hit rectangles, then dispatches on the operation code; for next and previous the
     * progress is switched on and the result handler switches it off again.
     */
    private void handleSearchResult(int resultCode, int searchResult, List<EMBJavaSupport.RectangleF> list) {
        mSearchResultRectangles = list;
        // 0: find all, 1: find next, 2: find previous, 3: clear search
        switch (resultCode) {
            case PageTaskWorker.OP_SEARCH:
                onSearchResult(searchResult);
                break;
            case PageTaskWorker.OP_SEARCH_NEXT:
                toggleSearchingMode(true);
                onFindNextResults(searchResult);
                break;
            case PageTaskWorker.OP_SEARCH_PREVIOUS:
                toggleSearchingMode(true);
                onFindPreviousResults(searchResult);
                break;
            case PageTaskWorker.OP_SEARCH_CLEAR:
                onSearchClearResult();
                break;
        }
    }


    @Override
    public void gotoPage(int pageIndex) {
        if(mPresentationMode) {
            if (mPages != null && mPages.length > mVisiblePageStartIndex && mVisiblePageStartIndex >= 0) {
                setScaleToFitPage(mPages[mVisiblePageStartIndex]);
            }
        }
        gotoPage(pageIndex, 0, 0);
    }

    /**
     * Walks from the reference page to the target, placing each page in turn, so the target's
     * display rectangle is valid even if it was never on screen. Example: reference 2 and target 5
     * place pages 3, 4 and 5 after it.
     */
    public void gotoPage(int pageNumber, float xOffset, float topOffset) {
        boolean goingForward = pageNumber > mLastReferencePage;
        if (mPages == null || pageNumber < 0 || pageNumber >= mPages.length)
            return;
        int pageIndex = mLastReferencePage;
        PDFPage currentPage = mPages[pageIndex];
        adjustPageDisplayRect(0, 0, currentPage, true);
        Rect lastPageRect = currentPage.getDisplayRect();
        float pageWidth = currentPage.getSizeX();
        float pageHeight = currentPage.getSizeY();

        while (pageIndex != pageNumber) {
            // The clamp keeps the index inside the array during the walk.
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
            // Presentation mode jumps directly, without clamping, to the target page less its
            // space, and records it as the start and end of the swipe.
            super.scrollTo(mPages[pageNumber].getDisplayRect().left-getPageSpace(mPages[pageNumber]), getScrollY());
            mScrollEndVisiblePage = pageNumber;
            mVisiblePageStartIndex = pageNumber;
            showConfirmationIfNeeded(pageNumber);
            // During a full-screen tap the current scale is kept.
            if (!mInPresentationTap)
                setScaleToFitPage(mPages[mVisiblePageStartIndex]);
        } else {
            // Normal mode scrolls to the given x and to the page top plus the offset, clamped by
            // scrollTo.
            scrollTo((int) xOffset, (int) (mPages[pageNumber].getDisplayRect().top + topOffset));
        }
    }

    @Override
    public void cleanup() {
        if (mPageRegionTaskWorker != null) {
            mPageRegionTaskWorker.cleanup();
            mPageRegionTaskWorker = null;
        }

        if (mPageRegionCache != null) {
            mPageRegionCache.cleanup();
            mPageRegionCache = null;
        }
        if (mPageAnnotationsCache != null) {
            mPageAnnotationsCache.cleanup();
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
            // Unless this is the full-screen tap without a rotation, the start page is corrected
            // against the old width and remembered for after the change.
            if (!mInPresentationTap || isChangePortrateLandscape(w, h, oldw, oldh)) {
                setPresentationPage(oldw);
                mSizeChangePage = mVisiblePageStartIndex;
            }

        }
        final Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mPageCanvas.setBitmap(newBitmap);

        if (mPageBitmap != null && !mPageBitmap.isRecycled()) {
            if (mPages != null && mVisiblePageStartIndex >= 0 && mPages[mVisiblePageStartIndex] != null) {

                // Stretch the previous screen content onto the new bitmap
                Rect mappedRect = new Rect(0,0, mPageBitmap.getWidth(), mPageBitmap.getHeight());
                Rect dest = new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight());
                // Stretches the old frame onto the new bitmap so something is shown before pages
                // render again.
                mPageCanvas.drawBitmap(mPageBitmap, mappedRect, dest, null);

                mZoomPivotX = 0;
                mZoomPivotY = 0;
                mZoomPivotScaleFactor = mScaleFactor;
                // Only a real change in width or height refits the scale.
                if (((oldw != w) && w > 0) || ((oldh != h) && h > 0)) {
                    if (mPresentationMode) {
                        if (!mInPresentationTap || isChangePortrateLandscape(w, h, oldw, oldh)) {
                            // Presentation refits when not zoomed, or when both width and height
                            // changed.
                            if (!isZoomed() || (((oldh != h) && (h > 0)) && ((oldw != w) && w > 0)))
                                setScaleToFitPage(mPages[mVisiblePageStartIndex]);
                        }
                    } else {
                        // Normal mode during a full-screen tap without rotation keeps the scale
                        // and scrolls by the size difference over the scale: old height 1800, new
                        // 2000 and scale 2 give a scroll of −100.
                        if (mInPresentationTap && !isChangePortrateLandscape(w, h, oldw, oldh))
                            scrollBy((int) ((oldw - w) / mScaleFactor), (int) ((oldh - h) / mScaleFactor));
                        else
                            setScaleToFitPage(mPages[mVisiblePageStartIndex]);
                    }
                }

                // With old content in place, the size-changed handler is used rather than a fresh
                // layout.
                bNeedLayout = false;
                cancelTouch();
            }
            // The old bitmap has been copied and is no longer needed.
            mPageBitmap.recycle();
            mPageBitmap = null;
        }
        mPageBitmap = newBitmap;
        // The page number window is recreated for the new size.
        if (mPageNumberWindow != null)
        {
            mPageNumberWindow.destroy();
            mPageNumberWindow = new PageNumberWindow(getContext());
        }
        // With no previous content and no countdown running, a plain layout is enough; otherwise
        // the size-changed handler runs, except for a full-screen tap in presentation mode.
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
                // Counts down the size changes expected after entering full screen.
                if (mInTapEnlargeScrren > 0) {
                    mInTapEnlargeScrren -= 1;
                }
                // After the last expected change: lay out, jump to the remembered page, go there
                // again after 200 ms, and redraw 100 ms after that.
                if (mInTapEnlargeScrren == 0) {
                    layoutVisiblePages(true, false);
                    super.scrollTo(mPages[mSizeChangePage].getDisplayRect().left - getPageSpace(mPages[mSizeChangePage]), getScrollY());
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

	@Override
	public void focusSearch() {
		int i = mPdfDocument.getCurrentPageIndex();
		if (i >= 0 && mSearchResultRectangles != null) {
			for (EMBJavaSupport.RectangleF rect : mSearchResultRectangles) {
				if (mPages != null && rect != null) {
					float pageHeight = 0;
					if (mPages[i] != null && mPages[i].getSizeY() > 0)
						pageHeight = mPages[i].getSizeY();
					else if (mPages[mLastReferencePage] != null)
						pageHeight = mPages[mLastReferencePage].getSizeY();
					
					// In presentation mode the scale is refitted to the swipe start page before
					// the jump.
					if (mPresentationMode)
						setScaleToFitPage(mPages[Math.max(0, mScrollStartVisiblePage)]);
					Rect r = PageScreenConvertor.getPageRectForScreen(rect, 0, pageHeight, mScaleFactor);
					gotoPage(i, r.left, r.top);
				}
				// Only the first rectangle is used.
				break;//Jump to first result only
			}
			postInvalidate();
		}
	}
	
	@Override
	public boolean isSearchinProgress() {
		return mPdfDocument != null && mPdfDocument.getCurrentPageIndex() >= 0;
	}

    /**
     * Memory class in megabytes converted to bytes; both caches get this budget.
     */
    private int getCacheSize() {
    	ActivityManager am = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
    	return am.getMemoryClass() * 1024 * 1024;
    }

	/**
	 * Pauses and resumes the worker; they do nothing before a document is prepared.
	 */
	public void pause() {
		if (this.mPageRegionTaskWorker != null)
			this.mPageRegionTaskWorker.pause();
	}

	public void resume() {
		if (this.mPageRegionTaskWorker != null)
			this.mPageRegionTaskWorker.resume();
	}

	/**
	 * The flag keeps the existing bitmap content when true.
	 */
	public void refresh(boolean forceRefresh) {
		redrawScreenContent(forceRefresh);
	}

	/**
	 * The path is passed on to the annotation cache together with the client.
	 */
	public void setAPIClient(ValnoRoAPIClient client, String localPDFPath) {
		mAPIClient = client;
		if(mPageAnnotationsCache != null)
			mPageAnnotationsCache.setAPIClient(client, localPDFPath);
	}

	/**
	 * Reloads annotations on a background task and redraws when it finishes.
	 */
	public void reloadAnnotationsFromLocal() {
		new AnnotationReloader().execute();
	}
	
	/**
	 * Turns an annotation rectangle in page units, with y growing upward, into an offset from the
	 * page's top-left as displayed, according to the page rotation, scales it and goes there.
	 * Example with no rotation: page height 800, ymax 700 and xmin 50 give x 50 and y 100.
	 */
	public void gotoAnnotation(int pageIndex, Rectangle rect, int sizeZ) {

		float xmin = rect.getX1();
		float ymin = rect.getY1();
		float xmax = rect.getX2();
		float ymax = rect.getY2();

		float height = 0, width = 0;
		if (mPages != null) {
			// Falls back to the reference page's size when the target page has none yet.
			if (mPages[pageIndex] != null && mPages[pageIndex].getSizeY() > 0) {
				height = mPages[pageIndex].getSizeY();
				width = mPages[pageIndex].getSizeX();
			}
			else if (mPages[mLastReferencePage] != null) {
				height = mPages[mLastReferencePage].getSizeY();
				width = mPages[mLastReferencePage].getSizeX();
			}
		}

		int x = 0, y = 0;
		if (mPages != null && mPages.length > pageIndex && mPages[pageIndex] != null) {
			int rotation = mPages[pageIndex].getRotationAngle();

			switch (rotation) {
			case 90:
			case (-270):
				x = (int) ymax;
				y = (int) xmin;
				break;

			case 180:
			case (-180):
				x = (int) (width - xmax);
				y = (int) ymin;
				break;

			case (-90):
			case 270:
				x = (int) (width - ymax);
				y = (int) (height - xmin);
				break;

			case 0: //No rotation
			default :
				x = (int) xmin;
				y = (int) (height - ymax);
				break;
			}
		}
		else {
			 x = (int) xmin;
			 y = (int) (height - ymax);
		}

		gotoPage(pageIndex, PageScreenConvertor.getCoordinateFromPageToScreen(x, mScaleFactor),
				PageScreenConvertor.getCoordinateFromPageToScreen(y, mScaleFactor));
	}

	/**
	 * Saves the cached annotations locally when the cache exists.
	 */
	public void updateAnnotationsToLocal(Context context, Account account, boolean redrawAfterSaveLocal) {
		
		
		if(mPageAnnotationsCache != null)
			mPageAnnotationsCache.updateAnnotationToLocal(context, account, redrawAfterSaveLocal);
	}

	/**
	 * Applies the result of the text comment editor. The page index in the bundle is zero-based
	 * for new comments and one-based otherwise. A delete is flagged and saved locally at once; an
	 * edit updates text, date and colour and makes that colour the default. The cache is then
	 * updated and the view redrawn.
	 */
	public void updateAndRefreshTextCommentAnnotation(Bundle extras) {
		if (extras != null) {
			int pageIndex = extras.getInt("annotation_page_index");
			boolean isInsert = extras.getBoolean("annotation_is_insert");
			if (!isInsert)
				pageIndex = pageIndex -1;
			long annotationId = extras.getLong("annotation_local_db_id");
			boolean delState = extras.getBoolean("delete_state");

			if (mPageAnnotationsCache != null) {
				Annotation annotation = mPageAnnotationsCache.getAnnotationForId(pageIndex, annotationId);
				if (annotation != null) {
					TextCommentAnnotation textCommentAnnotation = (TextCommentAnnotation) annotation;

					if (delState) {
						textCommentAnnotation.setDelete(delState);
						updateAnnotationsToLocal(getContext(), mAPIClient.getAccount(), true);
					} else {
						String annotText = extras.getString("annotation_comment_text");
						textCommentAnnotation.setText(annotText);
						// set the last modified date for annotation
						Date date= new Date();
						textCommentAnnotation.setLastModifiedDate(date);

						ColorDto colorDto = new ColorDto();

						colorDto.setRed(extras.getFloat("color_red"));
						colorDto.setGreen(extras.getFloat("color_green"));
						colorDto.setBlue(extras.getFloat("color_blue"));
						// Keeps the object type of the existing colour.
						colorDto.setObjType(textCommentAnnotation.getAnnotationColor().getObjType());

						textCommentAnnotation.setAnnotationColor(colorDto);
						// Set the color when creating new annotation
						setAnnotationColor(AnnotationType.TEXT_COMMENT, AnnotationUtils.getColorForTextComment(getContext(), colorDto));
					}

					if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
						postInvalidate();
				}
			}
		}
	}
	
	/**
	 * Saves all annotations locally, then updates the cache and redraws after 500 ms; also used
	 * for straight lines.
	 */
	public void updateAndRefreshFreeDrawingAnnotation(Annotation annotation, boolean updateLastModifiedDate) {
		if (annotation == null || mPageAnnotationsCache == null)
			return;

		if (updateLastModifiedDate)
			((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		updateAnnotationsToLocal(getContext(), mAPIClient.getAccount(), true);

		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, updateLastModifiedDate)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					postInvalidate();
				}
			}, 500);
		}
	}
	
	/**
	 * Stamps the date, updates the cache and redraws when the update succeeds.
	 */
	public void updateAndRefreshHighlightAnnotation(Annotation annotation) {

		if (annotation == null || mPageAnnotationsCache == null)
			return;

		((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
			postInvalidate();
	}

	private void updateAndRefreshTextCommentAnnotation(Annotation annotation) {

		if (annotation == null || mPageAnnotationsCache == null)
			return;

		((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
			postInvalidate();
	}

	public void updateAndRefreshStraightLineAnnotation(Annotation annotation) {

		if (annotation == null || mPageAnnotationsCache == null)
			return;

		((AbsBaseAnnotation)annotation).setLastModifiedDate(new Date());
		
		if (mPageAnnotationsCache.updateAnnotationToCache(annotation, true))
			postInvalidate();
	}

	/**
	 * Moves a text comment by a screen delta turned into page units. x is subtracted and y added
	 * because both deltas are previous minus current and page y grows upward. The whole step is
	 * rejected if any edge would reach or cross the page border.
	 */
	private void onMoveTextCommentAnnotation(TextCommentAnnotation annotation, float scrollX, float scrollY) {
		float deltaX = PageScreenConvertor.getCoordinateFromScreenToPage(scrollX, mScaleFactor);
		float deltaY = PageScreenConvertor.getCoordinateFromScreenToPage(scrollY, mScaleFactor);

		int pageOneBased = annotation.getPageNumber();
		int pageIndex = pageOneBased;
		// Pages of new comments are stored zero-based, others one-based.
		if (!annotation.isInsert())
			pageIndex = pageIndex - 1;

		PDFPage page = this.mPages[pageIndex];
		// Need to do the pre calculation and then assign it to move the comment annotation
		float oldX = annotation.getRectangle().getX1(), oldY = annotation.getRectangle().getY1(), newX = annotation.getRectangle().getX2(), newY = annotation.getRectangle().getY2();
		// Example: page deltas of −5 and −10 move x1 100 to 105 and y1 300 to 290, that is right
		// and down.
		float newOldY = oldY + deltaY;
		float newOldX = oldX - deltaX;
		float newNewY = newY + deltaY;
		float newNewX = newX - deltaX;

		if(newOldY <= 0 )
			return ;
		if(newNewY >= page.getSizeY())
			return ;
		if(newOldX <= 0)
			return ;
		if(newNewX >= page.getSizeX())
			return ;

		Rectangle r = new Rectangle(newOldX, newOldY, newNewX, newNewY);
		r.setObjType(annotation.getRectangle().getObjType());
		annotation.setRectangle(r);
		
		// redraw to show the annotation at its new position while moving.
		postInvalidate();
	}

	/**
	 * Same bounds rule as for text comments, then every stroke point and the rectangle are
	 * shifted. Points are truncated to ints on each event.
	 */
	private void onMoveFreeDrawingAnnotation(FreeDrawing annotation, float scrollX, float scrollY) {
		List<FreeDrawnElements> freeElements = annotation.getFreeElements();
		float deltaX = PageScreenConvertor.getCoordinateFromScreenToPage(scrollX, mScaleFactor);
		float deltaY = PageScreenConvertor.getCoordinateFromScreenToPage(scrollY, mScaleFactor);
		int pageOneBased = annotation.getPageNumber();
		int pageIndex = pageOneBased - 1;
		PDFPage page = mPages[pageIndex];
		Rectangle rect = annotation.getRectangle();
		float oldX = rect.getX1(), oldY = rect.getY1(), newX = rect.getX2(), newY = rect.getY2();
		int newOldY = (int) (oldY + deltaY);
		int newOldX = (int) (oldX - deltaX);
		int newNewY = (int) (newY + deltaY);
		int newNewX = (int) (newX - deltaX);
		if (newOldY <= 0)
			return;
		if (newNewY >= page.getSizeY())
			return;

		if (newOldX <= 0)
			return;
		if (newNewX >= page.getSizeX())
			return;

		for (FreeDrawnElements element : freeElements) {
			List<PointDto> plist = element.getStrokedPathPoints();
			if (plist != null && !plist.isEmpty()) {
				for (PointDto p : plist) {
					p.setX((int) (p.getX() - deltaX));
					p.setY((int) (p.getY() + deltaY));
				}
			}
		}
		Rectangle r = new Rectangle(newOldX, newOldY, newNewX, newNewY);
		r.setObjType(annotation.getRectangle().getObjType());
		annotation.setRectangle(r);
		

		// redraw to show the free drawing annotation in real time while moving.
		postInvalidate();
	}

	/**
	 * @return
	 * 			1 - an end point of the line was dragged ;
	 * 			2 - the whole line was moved ;
	 * 			-1 - the move would leave the page bounds
	 */
	private int onMoveStraightLineAnnotation(StraightLine annotation, float scrollX, float scrollY, float eventX, float eventY, int currentPageIndex) {
		List<FreeDrawnElements> freeElements = annotation.getFreeElements();
		float deltaX = PageScreenConvertor.getCoordinateFromScreenToPage(scrollX, mScaleFactor);
		float deltaY = PageScreenConvertor.getCoordinateFromScreenToPage(scrollY, mScaleFactor);
		int pageOneBased = annotation.getPageNumber();
		int pageIndex = pageOneBased - 1;
		PDFPage page = mPages[pageIndex];
		Rectangle rect = annotation.getRectangle();
		int annoDraw = 0;

		float oldX = rect.getX1(), oldY = rect.getY1(), newX = rect.getX2(), newY = rect.getY2();
		int newOldY = (int) (oldY + deltaY);
		int newOldX = (int) (oldX - deltaX);
		int newNewY = (int) (newY + deltaY);
		int newNewX = (int) (newX - deltaX);
		if (newOldY <= 0)
			return -1;
		if (newNewY >= page.getSizeY())
			return -1;

		if (newOldX <= 0)
			return -1;
		if (newNewX >= page.getSizeX())
			return -1;

		// check whether the touch point is near an end point of the line
		if(this.mPages[mLastReferencePage] != null){
		// Touch position in page units, measured from the page under the finger.
		float pageXView = eventX - mPages[currentPageIndex].getDisplayRect().left + getScrollX();
		float pageYView = mPages[currentPageIndex].getDisplayRect().bottom - eventY - getScrollY();

		pageXView = PageScreenConvertor.getCoordinateFromScreenToPage(pageXView, mScaleFactor);
		pageYView = PageScreenConvertor.getCoordinateFromScreenToPage(pageYView, mScaleFactor);
			for (FreeDrawnElements element : freeElements) {
				List<PointDto> plist = element.getStrokedPathPoints();
				if (plist != null && !plist.isEmpty()) {
					int count = plist.size();
					if (count < 2)
						continue;
					List<PointDto> deltaList = new ArrayList<PointDto>();
					annoDraw = 30;
					// Handle offsets: getDeltas gives vectors 30 long pointing outward from each
					// end, divided by the scale below to get page units.
					getDeltas(plist, annoDraw, deltaList);
					for (int i = 0; i < 2; i++) {
						PointDto p1 = plist.get(i), p2 = plist.get((i + 1) % 2);
						int deltaX1 = p1.getX() + (int) (deltaList.get(i).getX() / mScaleFactor) - (int) pageXView;
						int deltaY1 = p1.getY() + (int) (deltaList.get(i).getY() / mScaleFactor) - (int) pageYView;
						p2.getX();
						p2.getY();

						Log.d("---11211---", "onMoveStraightLineAnnotation deltaX:" + deltaX1 + "   ,   DeltaY:" + deltaY1);

						// Within 50 page units of a handle, that end is moved so the handle lands
						// under the finger.
						double distance = Math.sqrt(deltaX1 * deltaX1 + deltaY1 * deltaY1);
						if (distance < 50) {
							int deltaA = (int) (pageXView - (int) (deltaList.get(i).getX() / mScaleFactor));
							int deltaB = (int) (pageYView - (int) (deltaList.get(i).getY() / mScaleFactor));
							p1.setX(p1.getX() + (deltaA - p1.getX()));
							p1.setY(p1.getY() + (deltaB - p1.getY()));
							annotation.setRectangle(getRectforStrokePoints(annotation.getFreeElements()));
							annotation.setRectangle(GetAnnotationMinRect(annotation));
							postInvalidate();
							return 1;
						}
					}
				}
			}
		}

		// No end was hit: every point moves by the delta.
		for (FreeDrawnElements element : freeElements) {
			List<PointDto> plist = element.getStrokedPathPoints();
			if (plist != null && !plist.isEmpty()) {
				for (PointDto p : plist) {
					p.setX((int) (p.getX() - deltaX));
					p.setY((int) (p.getY() + deltaY));
				}
			}
		}
		Rectangle r = new Rectangle(newOldX, newOldY, newNewX, newNewY);
		r.setObjType(annotation.getRectangle().getObjType());
		annotation.setRectangle(r);
		//re compute the aline rect
		annotation.setRectangle(GetAnnotationMinRect(annotation));

		// redraw to show the line annotation in real time while moving.
		postInvalidate();
		return 2;
	}

	/**
	 * Finds the visible page containing the touch in content coordinates and returns the page
	 * index with the content and view points; null when the touch is off every page.
	 */
	private ViewerInteractionEvent translateEvent(MotionEvent event) {
		Point p = new Point(getScrollX() + (int) event.getX(), getScrollY() + (int) event.getY());
		ViewerInteractionEvent foundEvent = null;
		for (int regionIndex = mVisiblePageStartIndex; regionIndex <= mVisiblePageEndIndex; regionIndex++) {
			if (mPages == null || regionIndex < 0 || regionIndex >= mPages.length)
				continue;
			PDFPage region = mPages[regionIndex];
			if (region == null) {
				continue;
			}
			else {
				Rect r = new Rect(region.getDisplayRect());
				if(r.contains(p.x, p.y)) {
					foundEvent = new ViewerInteractionEvent(regionIndex, p, new Point((int) event.getX(), (int) event.getY()));
					break;
				}
			}
		}
		return foundEvent;
	}

	/**
	 * Text comments are committed and released at once. Drawings and lines in move mode are handed
	 * to the host, which pauses touch input; other cases do nothing.
	 */
	private void updateMoveAnnotation() {
		if (isAnnotationDetected) {
			if (mMovingAnnotation != null) {
				if (mMovingAnnotation instanceof TextCommentAnnotation) {
					TextCommentAnnotation textAnno = (TextCommentAnnotation) mMovingAnnotation;
					updateMoveTextCommentAnnotation(textAnno);
					mMovingAnnotation = null;
					isAnnotationDetected = false;
				}
				else if (mMovingAnnotation instanceof FreeDrawing && mMoveFreeDrawingAnno) {
					FreeDrawing freeDrawAnno = (FreeDrawing) mMovingAnnotation;
					updateMoveFreeDrawingAnnotation(freeDrawAnno);
				}
				else if (mMovingAnnotation instanceof StraightLine && mMoveStraighLineAnno) {
					StraightLine straingLine = (StraightLine) mMovingAnnotation;
					updateMoveStraightLineAnnotation(straingLine);
				}
			}
		}
	}

	/**
	 * Stamps and saves the comment, then releases it.
	 */
	private void updateMoveTextCommentAnnotation(TextCommentAnnotation annotation) {
		if (isAnnotationDetected && annotation != null) {
			updateAndRefreshTextCommentAnnotation(annotation);
			mMovingAnnotation = null;
			isAnnotationDetected = false;
		}
	}

    /**
     * Hands the moved drawing and its starting copy to the host and pauses touch until the host
     * ends move mode; the host listener must be set before move mode is used.
     */
    private void updateMoveFreeDrawingAnnotation(FreeDrawing mvFreeDrawing) {

        if (isAnnotationDetected && mvFreeDrawing != null) {
            mPauseFreeDrawingAnno =true;
            mOnMoveAnnotationHostListener.onActionUpForFreeDrawingAnno(mvFreeDrawing,mAnnoFreeDrawingInitialMvValues);
        }

    }

    /**
     * Same as for drawings, using the line callback.
     */
    private void updateMoveStraightLineAnnotation(StraightLine mvStraightLine) {

        if (isAnnotationDetected && mvStraightLine != null) {
            mPauseFreeDrawingAnno = true;
            mOnMoveAnnotationHostListener.onActionUpForStraitLineAnno(mvStraightLine,mAnnoStraightLinegInitialMvValues);
        }

    }

    /**
     * Returns the field itself, so callers see later layout updates.
     */
    public Rect getVisibleRect() {
        return mVisibleRect;
    }

    public boolean isStateCreate() {
        return isState_Create;
    }


    /**
     * Resets the building flag and loads the style defaults for the type; for NONE no style is
     * loaded.
     */
    public void setStateCreate(boolean isState_Create, AnnotationType type) {
        mBuildFreeDrawingOrStraightLineAnnotation =false;
        this.isState_Create = isState_Create;
        this.mCreateAnnotationType = type;
        initAnnotationParams(type);
    }

    /**
     * Starts creation at a touch. A text comment is made at once as a 10-unit square and opened
     * for editing. A highlight records its start character. A drawing or line extends the moving
     * one when on the same page, or builds a pending one that enters the cache only after a drag.
     * Returns true when a pending annotation was built or a comment was added.
     */
    private boolean onCreateAnnotation(AnnotationType type, float x, float y) {
        int hitPageIndex = getPageIndexforTouchCoordinates(x, y);
        if (hitPageIndex == -1)
            return false;

        if (AnnotationType.TEXT_COMMENT == type) {
            ColorDto color = AnnotationUtils.getColorDtoForTextComment(getContext(), mAnnotationColor);
            Rect pageRect = mPages[hitPageIndex].getDisplayRect();
            float xOffset = x + getScrollX() - pageRect.left;
            float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
            float origX = PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
            float origY = PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);
            // Square of 10 page units centred on the touch.
            Rectangle rect = new Rectangle(origX - 5.0f, origY - 5.0f, origX + 5.0f, origY + 5.0f);
            rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
            // Local ids count down from −1, so each new annotation gets a distinct negative id.
            TextCommentAnnotation textCommentAnnoattion = new TextCommentAnnotation(color, rect, mNewAnnoVrtualIdx--, hitPageIndex);
            textCommentAnnoattion.setEditable(true);
            textCommentAnnoattion.setLastModifiedDate(new Date());
            textCommentAnnoattion.setObjType("DOCUMENT_ANNOTATION");
            textCommentAnnoattion.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            textCommentAnnoattion.setInsert(true);

            if (mPageAnnotationsCache != null) {
                if (mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount(), textCommentAnnoattion)) {
                    postInvalidate();
                    getAnnotationListener().invalidateOptionsMenu();
                    getAnnotationListener().onTextCommentTap(textCommentAnnoattion, true);
                    return true;
                }
            }
        } else if (AnnotationType.HIGHLIGHT == type) {
            mCreateHighlightSelCharCount = 0;
            mCreateHighlightPageIndex = hitPageIndex;
            Rect pageRect = mPages[hitPageIndex].getDisplayRect();
            float xOffset = x + getScrollX() - pageRect.left;
            float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
            float origX = PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
            float origY = PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);
            // Start character under the touch, or −1 when there is none; the move handler retries
            // in that case.
            mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(hitPageIndex, (int)origX, (int)origY);
        } else if (AnnotationType.FREE_DRAWING == type) {
            // move Free Drawing Annotation.
            if (mMovingAnnotation != null && mMovingAnnotation instanceof FreeDrawing) {
                int pageIndex = ((FreeDrawing) mMovingAnnotation).getPageNumber() - 1;

                // A press on another page leaves the drawing alone and stops extending it.
                if (pageIndex == hitPageIndex) {
                    isAnnotationDetected = true;
                    List<FreeDrawnElements> strokesList = ((FreeDrawing) mMovingAnnotation).getFreeElements();
                    PointDto newStroke = new PointDto();
                    newStroke.setObjType("DOCUMENT_ANNOTATION_FIELD");

                    List<PointDto> newStrokePoints = new ArrayList<>();
                    newStrokePoints.add(newStroke);

                    FreeDrawnElements newStrokedFreeElement = new FreeDrawnElements();
                    newStrokedFreeElement.setStrokedPathPoints(newStrokePoints);
                    strokesList.add(newStrokedFreeElement);

                    Rect pageRect = mPages[hitPageIndex].getDisplayRect();
                    float xOffset = x + getScrollX() - pageRect.left;
                    float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
                    float origX = PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                    float origY = PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

                    newStroke.setX((int) origX);
                    newStroke.setY((int) origY);

                    // Saves the drawing with its new stroke and redraws.
                    updateAndRefreshFreeDrawingAnnotation(mMovingAnnotation, true);

                } else {
                    isAnnotationDetected = false;
                }

            } else {// create a new Free drawing annotation
                mCreateFreeDrawingAnnotation = null;
                ColorDto color = AnnotationUtils.getColorDtoForFreeDrawing(getContext(), mAnnotationColor);

                // Redraws with overlays before building starts; onDraw skips overlays once the
                // flag is true.
                mBuildFreeDrawingOrStraightLineAnnotation = false;
                redrawScreenContent(false, true);
                mBuildFreeDrawingOrStraightLineAnnotation = true;

                List<FreeDrawnElements> strokeElementsList = new ArrayList<>();

                PointDto newStroke = new PointDto();
                newStroke.setObjType("DOCUMENT_ANNOTATION_FIELD");

                List<PointDto> newStrokePoints = new ArrayList<>();
                newStrokePoints.add(newStroke);

                FreeDrawnElements newStrokedFreeElement = new FreeDrawnElements();
                newStrokedFreeElement.setStrokedPathPoints(newStrokePoints);
                strokeElementsList.add(newStrokedFreeElement);

                Rect pageRect = mPages[hitPageIndex].getDisplayRect();
                float xOffset = x + getScrollX() - pageRect.left;
                float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
                float origX = PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                float origY = PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

                newStroke.setX((int) origX);
                newStroke.setY((int) origY);

                // The running bounding box starts as a point at the first touch.
                mBuildFreeDrawRectangle = new Rectangle(newStroke.getX(), newStroke.getY(), newStroke.getX(), newStroke.getY());
                mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

                // Small starting rectangle around the first point, replaced as the stroke grows.
                Rectangle rect = new Rectangle(origX - 1.0f, origY - 1.0f, origX + 2.0f, origY + 1.0f);
                rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
                FreeDrawing freeDrawingAnnotation = new FreeDrawing(color,
                        rect,
                        mAnnotationLineWidth,
                        strokeElementsList,
                        mNewAnnoVrtualIdx--,
                        hitPageIndex);

                freeDrawingAnnotation.setEditable(true);
                freeDrawingAnnotation.setLastModifiedDate(new Date());
                freeDrawingAnnotation.setObjType("DOCUMENT_ANNOTATION");
                freeDrawingAnnotation.setUserAddress(ValnoRoAccountManager.
                        getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
                freeDrawingAnnotation.setInsert(true);
                freeDrawingAnnotation.setLineOpacity(mAnnotationLineOpacity);

                if (mPageAnnotationsCache != null) {
                    // Held as pending until the finger moves past the slop in ACTION_MOVE.
                    mCreateFreeDrawingAnnotation = freeDrawingAnnotation;

                    return true;
                }
            }
        } else if (AnnotationType.LINE == type) {

            // Same extend-or-create split as for free drawing.
            if (mMovingAnnotation != null && mMovingAnnotation instanceof StraightLine) {
                int pageIndex = ((StraightLine) mMovingAnnotation).getPageNumber() - 1;

                if (pageIndex == hitPageIndex) {
                    isAnnotationDetected = true;
                    List<FreeDrawnElements> strokesList = ((StraightLine) mMovingAnnotation).getFreeElements();
                    PointDto newStroke = new PointDto();
                    newStroke.setObjType("DOCUMENT_ANNOTATION_FIELD");

                    List<PointDto> newStrokePoints = new ArrayList<>();
                    newStrokePoints.add(newStroke);

                    FreeDrawnElements newStrokedFreeElement = new FreeDrawnElements();
                    newStrokedFreeElement.setStrokedPathPoints(newStrokePoints);
                    strokesList.add(newStrokedFreeElement);

                    Rect pageRect = mPages[hitPageIndex].getDisplayRect();
                    float xOffset = x + getScrollX() - pageRect.left;
                    float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
                    float origX = PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                    float origY = PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

                    newStroke.setX((int) origX);
                    newStroke.setY((int) origY);

                    updateAndRefreshStraightLineAnnotation(mMovingAnnotation);

                } else {
                    isAnnotationDetected = false;
                }
            } else {
                // create a new Straight Line annotation
                mCreateFreeDrawingAnnotation = null;
                ColorDto color = AnnotationUtils.getColorDtoForFreeDrawing(getContext(), mAnnotationColor);

                mBuildFreeDrawingOrStraightLineAnnotation = false;
                redrawScreenContent(false, true);
                mBuildFreeDrawingOrStraightLineAnnotation = true;

                List<FreeDrawnElements> strokeElementsList = new ArrayList<>();

                PointDto newStroke = new PointDto();
                newStroke.setObjType("DOCUMENT_ANNOTATION_FIELD");

                List<PointDto> newStrokePoints = new ArrayList<>();
                newStrokePoints.add(newStroke);

                FreeDrawnElements newStrokedFreeElement = new FreeDrawnElements();
                newStrokedFreeElement.setStrokedPathPoints(newStrokePoints);
                strokeElementsList.add(newStrokedFreeElement);

                Rect pageRect = mPages[hitPageIndex].getDisplayRect();
                float xOffset = x + getScrollX() - pageRect.left;
                float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
                float origX = PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                float origY = PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

                newStroke.setX((int) origX);
                newStroke.setY((int) origY);

                mBuildFreeDrawRectangle = new Rectangle(newStroke.getX(), newStroke.getY(), newStroke.getX(), newStroke.getY());
                mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

                Rectangle rect = new Rectangle(origX - 1.0f, origY - 1.0f, origX + 2.0f, origY + 1.0f);
                rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
                StraightLine straightLineAnnotation = new StraightLine(color,
                        rect,
                        mAnnotationStraightLineWidth,
                        strokeElementsList,
                        mNewAnnoVrtualIdx--,
                        hitPageIndex,
                        mStraightLineBeginEdjeType,
                        mStraightLineEndEdjeType);

                straightLineAnnotation.setEditable(true);
                straightLineAnnotation.setLastModifiedDate(new Date());
                straightLineAnnotation.setObjType("DOCUMENT_ANNOTATION");
                straightLineAnnotation.setUserAddress(ValnoRoAccountManager.
                        getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
                straightLineAnnotation.setInsert(true);
                straightLineAnnotation.setLineOpacity(mAnnotationStraightLineOpacity);
                straightLineAnnotation.setBeginEdjeType(mStraightLineBeginEdjeType);
                straightLineAnnotation.setEndEdjeType(mStraightLineEndEdjeType);
                if (mPageAnnotationsCache != null) {
                    // Held as pending until the finger moves far enough in ACTION_MOVE.
                    mCreateStraightLineAnnotation = straightLineAnnotation;

                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Index of the first visible page containing the touch in content coordinates, or −1.
     */
    private int getPageIndexforTouchCoordinates(float x, float y) {
        int pageIndex = -1;
        x = x + getScrollX();
        y = y + getScrollY();
        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
            if (mPages == null || mPages[i] == null) continue;
            Rect pageRect = mPages[i].getDisplayRect();
            if (pageRect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return pageIndex;
    }

    /**
     * Bounding box over all stroke points, or null when no element has points. −1 marks no point
     * seen; the first point seeds all four values. Example: points (5,9), (2,12) and (7,3) give
     * (2,3)–(7,12).
     */
    private Rectangle getRectforStrokePoints(List<FreeDrawnElements> strokedFreeElements) {
        if (strokedFreeElements == null || strokedFreeElements.isEmpty()) {
            return null;
        }
        int topX, bottomX, topY, bottomY;
        topX = bottomX = topY = bottomY = -1;

        for (int i = 0; i < strokedFreeElements.size(); i++) {
            List<PointDto> strokePoints = strokedFreeElements.get(i).getStrokedPathPoints();
            if (strokePoints == null || strokePoints.isEmpty()) {
                continue;
            }
            if (topX == -1) {
                PointDto point = strokePoints.get(0);
                topX = point.getX();
                topY = point.getY();
                bottomX = point.getX();
                bottomY = point.getY();
            }
            for (int k = 0; k < strokePoints.size(); k++) {
                PointDto strokePoint = strokePoints.get(k);
                if (strokePoint.getX() > bottomX) {
                    bottomX = strokePoint.getX();
                } else if (strokePoint.getX() < topX) {
                    topX = strokePoint.getX();
                }

                if (strokePoint.getY() > bottomY) {
                    bottomY = strokePoint.getY();
                } else if (strokePoint.getY() < topY) {
                    topY = strokePoint.getY();
                }
            }
        }
        if (topX != -1) {
            Rectangle rect = new Rectangle(topX, topY, bottomX, bottomY);
            rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
            return rect;
        }
        return null;
    }


    /**
     * Clears erase flags, marks the drawing or line being created as deleted, deletes the
     * highlights of this session, and releases the moving annotation.
     */
    public void onMenuOptionItemCancel(AnnotationType type) {
        eraseCandidats(false);
        if (mPageAnnotationsCache != null) {
            if (AnnotationType.FREE_DRAWING == type) {
                if (mMovingAnnotation != null && mMovingAnnotation instanceof FreeDrawing) {
                    ((FreeDrawing) mMovingAnnotation).setDelete(true);
                    mPageAnnotationsCache.updateAnnotationToCache(mMovingAnnotation, false);
                }
            } else if (AnnotationType.LINE == type) {
                if (mMovingAnnotation != null && mMovingAnnotation instanceof StraightLine) {
                    ((StraightLine) mMovingAnnotation).setDelete(true);
                    mPageAnnotationsCache.updateAnnotationToCache(mMovingAnnotation, false);
                }
            } else if (AnnotationType.HIGHLIGHT == type) {
                if (!lsCreateHighlightAnnotations.isEmpty()) {
                    for (int i = 0; i < lsCreateHighlightAnnotations.size(); i++) {
                        lsCreateHighlightAnnotations.get(i).setDelete(true);
                        mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(i), false);
                    }
                    lsCreateHighlightAnnotations.clear();
                }
            }
        }
        mMovingAnnotation = null;
        isAnnotationDetected = false;
        postInvalidate();
    }

    /**
     * Commits erase flags, saves the drawing or line and leaves create mode, or commits the
     * session's highlights, then releases the moving annotation.
     */
    public void onMenuOptionItemDone(Account mAccount, AnnotationType annotationType, final boolean isInMenuMode) {
        eraseCandidats(true);
        if (mPageAnnotationsCache != null) {
            if (AnnotationType.FREE_DRAWING == annotationType) {
                if (mMovingAnnotation != null) {
                    if (mMovingAnnotation instanceof FreeDrawing) {
                        //New annotation - save
                        FreeDrawing fd = (FreeDrawing) mMovingAnnotation;
                        updateAndRefreshFreeDrawingAnnotation(fd, true);
                        setStateCreate(false, AnnotationType.NONE);
                        updateAnnotationsToLocal(getContext(), mAccount, true);
                    }
                }
            } else if (AnnotationType.LINE == annotationType) {
                if (mMovingAnnotation != null) {
                    if (mMovingAnnotation instanceof StraightLine) {
                        //New annotation - save
                        StraightLine sl = (StraightLine) mMovingAnnotation;
                        updateAndRefreshStraightLineAnnotation(sl);
                        setStateCreate(false, AnnotationType.NONE);
                        updateAnnotationsToLocal(getContext(), mAccount, true);
                    }
                }
            } else if (AnnotationType.HIGHLIGHT == annotationType) {
                if (!lsCreateHighlightAnnotations.isEmpty()) {
                    for (int i = 0; i < lsCreateHighlightAnnotations.size(); i++) {
                        mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(i), true);
                    }
                }

                lsCreateHighlightAnnotations.clear();
                setStateCreate(false, AnnotationType.NONE);
            }
        }
        mMovingAnnotation = null;
        isAnnotationDetected = false;
        postInvalidate();
    }

    public int getAnnotationColor() {
        return mAnnotationColor;
    }

    /**
     * Any type other than free drawing gets the straight line width.
     */
    public int getAnnotationLineWidth(AnnotationType mCreateAnnotationType) {
        return mCreateAnnotationType == AnnotationType.FREE_DRAWING ? mAnnotationLineWidth : mAnnotationStraightLineWidth;
    }

    /**
     * Stores the colour under the account key for the type, recolours the drawing or line being
     * edited, and commits the preference synchronously.
     */
    public void setAnnotationColor(AnnotationType type,int color) {
        mAnnotationColor = color;

        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        ColorDto dto = null;

        if (AnnotationType.FREE_DRAWING == type) {
            if (mMovingAnnotation != null) {
                if (mMovingAnnotation instanceof FreeDrawing) {
                    //Update color for current
                    dto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(), mAnnotationColor);
                }
            }
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("line_color",getContext()), color);
        } else if (AnnotationType.LINE == type) {
            if (mMovingAnnotation != null) {
                if (mMovingAnnotation instanceof StraightLine) {
                    //Update color for current
                    dto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(), mAnnotationColor);
                }
            }
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color",getContext()), color);
        } else if (AnnotationType.HIGHLIGHT == type) {
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("highlight_color",getContext()), color);
        } else if (AnnotationType.TEXT_COMMENT == type) {
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color",getContext()), color);
        }
        if (dto != null) {
            ((AbsBaseAnnotation) mMovingAnnotation).setAnnotationColor(dto);
            invalidate();
        }
        editor.commit();
    }

    /**
     * With an annotation, its class decides which width is updated and stored; without one, the
     * create type decides.
     */
    public void setAnnotationLineWidth(Annotation annotation, int lineWidth, AnnotationType mCreateAnnotationType) {
        mAnnotationLineWidth = lineWidth;
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();

        if (annotation != null) {
            boolean isFreeDrawing = annotation instanceof FreeDrawing;
            if (isFreeDrawing) {
                ((FreeDrawing) annotation).setLineWidth(lineWidth);
            } else {
                ((StraightLine) annotation).setLineWidth(lineWidth);
            }
            invalidate();
            if(isFreeDrawing)
                mAnnotationLineWidth = lineWidth;
            else
                mAnnotationStraightLineWidth = lineWidth;

            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey(isFreeDrawing?"line_width":"straight_line_width",getContext()), lineWidth);
        } else {
            if (mCreateAnnotationType == AnnotationType.FREE_DRAWING)
                mAnnotationLineWidth = lineWidth;
            else
                mAnnotationStraightLineWidth = lineWidth;
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey(mCreateAnnotationType == AnnotationType.FREE_DRAWING ? "line_width" : "straight_line_width",getContext()), lineWidth);
        }
        editor.commit();
    }

    /**
     * Same split as for the line width, applied to opacity.
     */
    public void setAnnotationLineOpacity(Annotation annotation, float opacity, AnnotationType mCreateAnnotationType) {
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        if (annotation != null) {
            boolean isFreeDrawing = annotation instanceof FreeDrawing;
            if (isFreeDrawing) {
                ((FreeDrawing) annotation).setLineOpacity(opacity);
            } else {
                ((StraightLine) annotation).setLineOpacity(opacity);
            }
            invalidate();
            if(isFreeDrawing)
                mAnnotationLineOpacity= opacity;
            else
                mAnnotationStraightLineOpacity = opacity;
            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey(isFreeDrawing?"line_opacity":"straight_line_opacity",getContext()), opacity);
        } else {
            if (mCreateAnnotationType == AnnotationType.FREE_DRAWING) {
                mAnnotationLineOpacity = opacity;
                editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_opacity",getContext()), opacity);
            }
            else {
                mAnnotationStraightLineOpacity = opacity;
                editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity",getContext()), opacity);
            }
        }
        editor.commit();
    }

    public float getLineOpacity(AnnotationType annotationType) {
        return annotationType == AnnotationType.FREE_DRAWING ? mAnnotationLineOpacity : mAnnotationStraightLineOpacity;
    }

    /**
     * Loads colour, width, opacity and line end styles for a type from account-scoped preferences,
     * with a width of 5 by default. Opacity is 0 when the SDK reports no opacity support.
     */
    private void initAnnotationParams(AnnotationType mCreateAnnotationType) {
        SharedPreferences pref = ValnoroSDKUtils.getSharedPreferences(getContext());
        Resources res = getContext().getResources();
        if (AnnotationType.FREE_DRAWING == mCreateAnnotationType) {
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_color",getContext()), res.getColor(R.color.annotation_color_black));
            mAnnotationLineWidth = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_width",getContext()), 5);
            if (ValnoroSDKUtils.isSupportsAnnotationOpacity) {
                mAnnotationLineOpacity = pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_opacity",getContext()), AnnotationUtils.LINE_OPACITY_100);
            } else {
                mAnnotationLineOpacity = 0.0f;
            }
        } else if (AnnotationType.HIGHLIGHT == mCreateAnnotationType) {
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("highlight_color",getContext()), res.getColor(R.color.highlight_yellow));
        } else if (AnnotationType.TEXT_COMMENT == mCreateAnnotationType) {
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color",getContext()), res.getColor(R.color.gradient_end_color_yellow));
        } else if (AnnotationType.LINE == mCreateAnnotationType) {
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color",getContext()), res.getColor(R.color.annotation_color_black));
            mAnnotationStraightLineWidth = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_width",getContext()), 5);
            // End styles are stored as float ordinals and read back through the enum's values
            // array.
            mStraightLineBeginEdjeType = AnnotationLineEndStyle.values()[(int) pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_begin_edje",getContext()), 5.0f)];
            mStraightLineEndEdjeType = AnnotationLineEndStyle.values()[(int) pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_end_edje",getContext()), 5.0f)];
            if (ValnoroSDKUtils.isSupportsAnnotationOpacity) {
                mAnnotationStraightLineOpacity = pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity",getContext()), AnnotationUtils.LINE_OPACITY_100);
            } else {
                mAnnotationStraightLineOpacity = 0.0f;
            }
        }
    }

    /**
     * Returns whether the current user's annotations are visible on this document. If they are
     * hidden, visibility is switched on and annotations are reloaded from local storage; the
     * result is then what the setter returned. An empty document id or a ValnoRoAccountException
     * gives false.
     */
    public boolean checkUserAnnotationVisibility() {
        boolean result = false;
        if (mPageAnnotationsCache != null) {
            try {
                String documentId = mPageAnnotationsCache.getGuid();
                // An empty document id leaves the result false.
                if (!TextUtils.isEmpty(documentId)) {
                    String currentLoggedInUser = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount()));
                    result = checkAnnoterVisibilityForDocument(getContext(), documentId, currentLoggedInUser);
                    if (!result) {
                        result = setAnnoterVisibilityForDocument(getContext(), documentId, currentLoggedInUser, true);
                        reloadAnnotationsFromLocal();
                    }
                }
            } catch (ValnoRoAccountException e) {
            }
        }
        return result;
    }

    /**
     * Draws the highlight selection in progress in the chosen colour at alpha 50, on the page
     * where it began.
     */
    private void renderHighlightAnnotation(Canvas canvas) {
        canvas.save();
        if (!mPresentationMode) {
            canvas.translate(12.0f, 0);
        }
        if (mTextHighlightRectangles != null) {
            ColorDto highlightColorDto = AnnotationColor.getRGBColorForHighlight(mAnnotationColor);
            mAnotationsPaint.setARGB(50, (int) highlightColorDto.getRed(), (int) highlightColorDto.getGreen(), (int) highlightColorDto.getBlue());
            for (EMBJavaSupport.RectangleF rect : mTextHighlightRectangles) {
                canvas.drawRect(PageScreenConvertor.getPageRectForScreen(rect, mPages[mCreateHighlightPageIndex].getDisplayRect().top, mPages[mCreateHighlightPageIndex].getSizeY(), mScaleFactor),
                        mAnotationsPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Null when there is no selection, which ACTION_UP treats as nothing to create.
     */
    private List<MarkerInfo> getMarkerInfoForHighlightRectangles() {
        List<MarkerInfo> result = null;
        if (mTextHighlightRectangles == null || mTextHighlightRectangles.isEmpty()) {
            result = null;
        } else {
            result = new ArrayList<MarkerInfo>();
            if (mTextHighlightRectangles != null) {
                for (int i = 0; i < mTextHighlightRectangles.size(); i++) {
                    result.add(convertRectToMarketInfo(mTextHighlightRectangles.get(i)));
                }
            }
        }
        return result;
    }

    /**
     * Builds a marker from the four corners of a rectangle in page units; null input gives null.
     */
    private MarkerInfo convertRectToMarketInfo(EMBJavaSupport.RectangleF rect) {
        MarkerInfo markerInfo;
        if (rect != null) {
            com.solmetro.valnoro.model.annotations.Point bottomLeft = new com.solmetro.valnoro.model.annotations.Point(rect.left, rect.bottom);
            bottomLeft.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.solmetro.valnoro.model.annotations.Point bottomRight = new com.solmetro.valnoro.model.annotations.Point(rect.right, rect.bottom);
            bottomRight.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.solmetro.valnoro.model.annotations.Point topLeft = new com.solmetro.valnoro.model.annotations.Point(rect.left, rect.top);
            topLeft.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.solmetro.valnoro.model.annotations.Point topRight = new com.solmetro.valnoro.model.annotations.Point(rect.right, rect.top);
            topRight.setObjType("DOCUMENT_ANNOTATION_FIELD");
            markerInfo = new MarkerInfo(bottomLeft, bottomRight, topLeft, topRight);
            markerInfo.setObjType("DOCUMENT_ANNOTATION_FIELD");
        } else {
            markerInfo = null;
        }
        return markerInfo;
    }

    /**
     * Union of all markers, returned as (left, bottom, right, top) in page units. Example: markers
     * (10,20)–(50,30) and (5,40)–(60,45) give (5,20)–(60,45).
     */
    private Rectangle getRectforMarkerInfo(List<MarkerInfo> lsMarkerInfo) {
        Rectangle rect = null;
        if (lsMarkerInfo == null || lsMarkerInfo.isEmpty()) {
            rect = null;
        } else {

            float left = 0f, right = 0f, top = 0f, bottom = 0f;
            for (int i = 0; i < lsMarkerInfo.size(); i++) {
                MarkerInfo info = lsMarkerInfo.get(i);
                com.solmetro.valnoro.model.annotations.Point bottomLeft = info.getBottomLeftPoint();
                com.solmetro.valnoro.model.annotations.Point topRight = info.getTopRightPoint();
                if (i == 0) {
                    left = bottomLeft.getX();
                    top = topRight.getY();
                    right = topRight.getX();
                    bottom = bottomLeft.getY();
                    continue;
                }
                if (bottomLeft.getX() < left) {
                    left = bottomLeft.getX();
                }
                if (topRight.getY() > top) {
                    top = topRight.getY();
                }
                if (topRight.getX() > right) {
                    right = topRight.getX();
                }
                if (bottomLeft.getY() < bottom) {
                    bottom = bottomLeft.getY();
                }
            }
            rect = new Rectangle(left, bottom, right, top);
            rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
        }
        return rect;
    }

    /**
     * Builds a new, editable highlight with id −1, the union rectangle and the current user; null
     * when there are no markers.
     */
    private HighlightAnnotation initHighLightAnnotationObj(List<MarkerInfo> lsMarkerInfo, final int pageIndex) {

        HighlightAnnotation highlightAnnotation = null;
        if (lsMarkerInfo != null && !lsMarkerInfo.isEmpty()) {
            ColorDto highlightColorDto = AnnotationUtils.getHighlightColorDtoForUpload(getContext(), mAnnotationColor);
            Rectangle outterRect = getRectforMarkerInfo(lsMarkerInfo);
            if (outterRect != null) {
                highlightAnnotation = new HighlightAnnotation(highlightColorDto, outterRect, lsMarkerInfo, -1L, pageIndex);
                highlightAnnotation.setInsert(true);
                highlightAnnotation.setEditable(true);
                highlightAnnotation.setLastModifiedDate(new Date());
                highlightAnnotation.setObjType("DOCUMENT_ANNOTATION");
                highlightAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
                        ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            }
        }
        return highlightAnnotation;
    }

    /**
     * Removes the stored styles so initAnnotationParams falls back to its defaults.
     */
    private void clearAnnotationColors() {
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("highlight_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_width",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_opacity",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_width",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity",getContext()));
        editor.commit();
    }

    /**
     * Method for setting the move annotation mode
     *
     * @param annotation The ValnoRo Annotation
     * @param isMoving   mode indicator (true - if the move annotation mode is on | false otherwise)
     */
    public void setMoveAnnotationMode(Annotation annotation, boolean isMoving) {
        // Touch input resumes whenever move mode is switched.
        mPauseFreeDrawingAnno = false;
        if (annotation instanceof FreeDrawing) {
            if (isMoving) {
                mMoveFreeDrawingAnno = true;
                isAnnotationDetected = true;
                mMovingAnnotation = annotation;
                // The copy is the starting state passed to the host when the move ends.
                mAnnoFreeDrawingInitialMvValues = (FreeDrawing) cloneAnnotation(annotation);
            } else {
                mMoveFreeDrawingAnno = false;
                mAnnoFreeDrawingInitialMvValues = null;
            }
        }

        if (annotation instanceof StraightLine) {
            if (isMoving) {
                mMoveStraighLineAnno = true;
                isAnnotationDetected = true;
                mMovingAnnotation = annotation;
                mAnnoStraightLinegInitialMvValues = (StraightLine) cloneAnnotation(annotation);

            } else {
                mMoveStraighLineAnno = false;
                mAnnoStraightLinegInitialMvValues = null;
            }

            if( annotation instanceof AbsBaseAnnotation ){

                if( isMoving) {
                    // Positive coordinate sum while the line is in move mode; 0 after.
                    nEditedStraightLine = (int) ((AbsBaseAnnotation)annotation).getRectangle().getX1() + (int) ((AbsBaseAnnotation)annotation).getRectangle().getX2() + (int) ((AbsBaseAnnotation)annotation).getRectangle().getY1() + (int) ((AbsBaseAnnotation)annotation).getRectangle().getY2();
                }else {
                    nEditedStraightLine = 0 ;
                }
                invalidate();
            }
        }
    }


    /**
     * Leaves move mode, puts back the geometry saved at its start, and saves.
     */
    public void onAnnoMvPopupCancel(Annotation annotation, AbsBaseAnnotation anno ){
        if (annotation != null) {
            if (annotation instanceof FreeDrawing) {
                setMoveAnnotationMode(annotation, false);
                mMovingAnnotation = null;
                isAnnotationDetected = false;
                restoreInitialValuesForAnnotation(annotation, anno);
                updateAndRefreshFreeDrawingAnnotation(annotation, false);
            }
            if (annotation instanceof StraightLine) {
                setMoveAnnotationMode(annotation, false);
                mMovingAnnotation = null;
                isAnnotationDetected = false;
                restoreInitialValuesForAnnotation(annotation, anno);
                updateAndRefreshFreeDrawingAnnotation(annotation, false);
            }
        }
    }

    /**
     * Shares the copy's rectangle and element list with the annotation instead of copying them
     * again.
     */
    private void restoreInitialValuesForAnnotation(Annotation annotation, AbsBaseAnnotation anno){
        if(annotation != null && anno != null) {
            if (anno instanceof FreeDrawing) {
                ((FreeDrawing) annotation).setRectangle(anno.getRectangle());
                ((FreeDrawing) annotation).setFreeElements(((FreeDrawing) anno).getFreeElements());
            }
            if (anno instanceof StraightLine) {
                ((StraightLine) annotation).setRectangle(anno.getRectangle());
                ((StraightLine) annotation).setFreeElements(((StraightLine) anno).getFreeElements());
            }
        }
    }

    /**
     * Leaves move mode and saves the annotation with a new date.
     */
    public void onAnnoMvPopupDoneClick(Annotation annotation) {
        setMoveAnnotationMode(annotation, false);
        mMovingAnnotation = null;
        isAnnotationDetected = false;
        updateAndRefreshFreeDrawingAnnotation(annotation, true);
    }

    /**
     * Creates a copy of the Annotation instance
     *
     * @param annotation The ValnoRo Annotation
     */
    private Annotation cloneAnnotation(Annotation annotation) {
        Annotation copyAnnotation = null;
        if (annotation != null && annotation instanceof FreeDrawing) {
            FreeDrawing androidImage = (FreeDrawing) annotation;
            Rectangle rect = new Rectangle(androidImage.getRectangle().getX1(),
                    androidImage.getRectangle().getY1(), androidImage.getRectangle().getX2(),
                    androidImage.getRectangle().getY2());
            rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
            List<FreeDrawnElements> freeDrawnElements = new ArrayList<>();
            if (androidImage.getFreeElements() != null && !androidImage.getFreeElements().isEmpty()) {
                for (int i = 0; i < androidImage.getFreeElements().size(); i++) {
                    FreeDrawnElements elm = (FreeDrawnElements) androidImage.getFreeElements().get(i);
                    if (elm != null) {
                        FreeDrawnElements freeElem = new FreeDrawnElements();
                        List<PointDto> path = elm.getStrokedPathPoints();

                        if (path != null && !path.isEmpty()) {
                            List<PointDto> points = new ArrayList<>();
                            for (int j = 0; j < path.size(); j++) {
                                PointDto ptDto = path.get(j);
                                if (ptDto != null) {
                                    PointDto pt = new PointDto();
                                    pt.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                    pt.setX(ptDto.getX());
                                    pt.setY(ptDto.getY());
                                    points.add(pt);
                                }
                            }
                            freeElem.setStrokedPathPoints(points);
                        }
                        freeDrawnElements.add(freeElem);
                    }
                }
            }
            FreeDrawing freeImage = new FreeDrawing(androidImage.getAnnotationColor(), rect, androidImage.getLineWidth(),
                    freeDrawnElements, androidImage.getAnnotationLocalId(), androidImage.getPageNumber());
            freeImage.setEditable(true);
            freeImage.setLastModifiedDate(androidImage.getLastModifiedDate());
            freeImage.setObjType("DOCUMENT_ANNOTATION");
            freeImage.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            freeImage.setInsert(true);
            copyAnnotation = freeImage;
        } else if (annotation instanceof StraightLine) {
            StraightLine experemental = (StraightLine) annotation;
            Rectangle rect = new Rectangle(experemental.getRectangle().getX1(),
                    experemental.getRectangle().getY1(), experemental.getRectangle().getX2(),
                    experemental.getRectangle().getY2());
            rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
            List<FreeDrawnElements> freeDrawnElements = new ArrayList<>();
            if (experemental.getFreeElements() != null && !experemental.getFreeElements().isEmpty()) {
                for (int i = 0; i < experemental.getFreeElements().size(); i++) {
                    FreeDrawnElements elm = (FreeDrawnElements) experemental.getFreeElements().get(i);
                    if (elm != null) {
                        FreeDrawnElements freeElem = new FreeDrawnElements();
                        List<PointDto> path = elm.getStrokedPathPoints();

                        if (path != null && !path.isEmpty()) {
                            List<PointDto> points = new ArrayList<>();
                            for (int j = 0; j < path.size(); j++) {
                                PointDto ptDto = path.get(j);
                                if (ptDto != null) {
                                    PointDto pt = new PointDto();
                                    pt.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                    pt.setX(ptDto.getX());
                                    pt.setY(ptDto.getY());
                                    points.add(pt);
                                }
                            }
                            freeElem.setStrokedPathPoints(points);
                        }
                        freeDrawnElements.add(freeElem);
                    }
                }
            }
            StraightLine experemetnalImage = new StraightLine(experemental.getAnnotationColor(), rect, experemental.getLineWidth(),
                    freeDrawnElements, experemental.getAnnotationLocalId(), experemental.getPageNumber(), experemental.getBeginEdjeType(), experemental.getEndEdjeType());
            experemetnalImage.setEditable(true);
            experemetnalImage.setLastModifiedDate(experemental.getLastModifiedDate());
            experemetnalImage.setObjType("DOCUMENT_ANNOTATION");
            experemetnalImage.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            experemetnalImage.setInsert(true);
            copyAnnotation = experemetnalImage;
        }

        return copyAnnotation;
    }

    @Override
    public void setWatermarks(WatermarkList watermarkList, String userName, String fullName) {
        if (watermarkList == null) {
            mWatermarkList = null;
            return;
        }

        mWatermarkList = watermarkList.getItems();

        for (WatermarkItem watermark : mWatermarkList) {
            for (int i = 1; i <= watermark.lineCount(); i++) {
                String replacement = null;
                if ("{UserEmail}".equals(watermark.getLine(i))) {
                    replacement = userName;
                }
                if ("{datetime}".equals(watermark.getLine(i))) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
                    // The text " UTC" is always appended; a five-character offset such as +0530
                    // becomes +05:30 and is appended unless it contains 00:00.
                    String currentDateTime = sdf.format(calendar.getTime()) + " UTC";
                    String timeZone = new SimpleDateFormat("ZZZZZ").format(calendar.getTime());
                    if (timeZone.length() == 5) {
                        timeZone = timeZone.substring(0, 3) + ":" + timeZone.substring(3);
                    }
                    if (!timeZone.contains("00:00")) {
                        currentDateTime = currentDateTime + " " + timeZone;
                    }
                    replacement = currentDateTime;
                }

                if ("{ipAddress}".equals(watermark.getLine(i))) {
                    // An empty result falls back to the loopback address.
                    String deviceIpAddress = getLocalIpAddress();
                    if (deviceIpAddress.equals("")) {
                        deviceIpAddress = "127.0.0.1";
                    }
                    replacement = deviceIpAddress;
                }

                if ("{UserName}".equals(watermark.getLine(i))) {
                    // Full name when present, otherwise the user name.
                    if (fullName != null && !fullName.equals("")) {
                        replacement = fullName;
                    } else {
                        replacement = userName;
                    }
                }

                if (replacement != null) {
                    watermark.setLine(i, replacement);
                }
            }
        }
    }

    /**
     * First non-loopback IPv4 address over all interfaces, or an empty string when there is none
     * or the list cannot be read.
     */
    public String getLocalIpAddress() {
        try {
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();

                for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipAddress = inetAddress.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipAddress)) {
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
        }
        return "";
    }

    /**
     * Reset erase candidates state
     */
    private boolean eraseCandidats(boolean resetErase) {
        boolean reseted = false;
        if (mPages == null || mVisiblePageStartIndex < 0) return reseted;
        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
            if (mPages[i] != null) {
                if (LayerManager.eraseCandidate(i, mPageAnnotationsCache, resetErase)) {
                    reseted = true;
                }
            }
        }

        return reseted;
    }

    /**
     * Marks the annotation hit by the event as an erase candidate
     */
    private boolean eraseIfNeeded(ViewerInteractionEvent event, ViewerInteractionEvent nextEvent) {
        if (nextEvent != null && !mMoveFreeDrawingAnno && !mMoveStraighLineAnno) {
            Annotation detectedAnnotation = LayerManager.isAnnotationDetected(this, nextEvent, mPages[nextEvent.getPageIndex()], mScaleFactor, mPageAnnotationsCache, event, mPresentationMode);
            if (detectedAnnotation != null) {
                ((AbsBaseAnnotation) detectedAnnotation).setEraseCandidate(true);
                if (null != getAnnotationListener()) {
                    getAnnotationListener().onStartCreateAnnotation();
                }
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Both arguments must be non-empty before the visibility is written.
     */
    public boolean setAnnoterVisibilityForDocument(Context context, String docGuid, String accountId, boolean isVisible) {
        ParameterVerifier.verifyNonEmptyString(accountId, "User id cannot be null or empty");
        ParameterVerifier.verifyNonEmptyString(docGuid, "Document guid cannot be null or empty");

        return DocumentAnnotationsDataHelper.updateAnnoterVisibilityForDocument(context, docGuid, accountId, isVisible);
    }

    /**
     * Reads the stored visibility for the document and user.
     */
    public boolean checkAnnoterVisibilityForDocument(Context context, String docGuid, String accountId) throws ValnoRoAccountException {
        ParameterVerifier.verifyNonEmptyString(docGuid, "User id cannot be null or empty");
        ParameterVerifier.verifyNonEmptyString(accountId, "Document guid cannot be null or empty");
        return DocumentAnnotationsDataHelper.getAnnoterVisibilityForDocument(context, docGuid, accountId);
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setReadConfirmationRequired(boolean requireConfirmation) {
        mReadConfirmationRequired = requireConfirmation;
    }

    public PageAnnotationCache getPageAnnotationsCache() {
        return mPageAnnotationsCache;
    }


    /**
     * A single-page document is always shown in presentation mode. Pages are laid out from page 0
     * to the last page and back to the page shown before, so every page gets a rectangle in the
     * new mode.
     */
    public void setPresentationMode(boolean mode) {
        mPresentationMode = mPageCount == 1 ? true : mode;

        int nCurrentPage = mVisiblePageStartIndex;
        reset();

        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);
        if (mPresentationMode) mStartPresentation = true;

        setInitialPage(0);
        mVisiblePageStartIndex = 0;
        gotoPage(mPageCount - 1, 0, 0);
        gotoPage(nCurrentPage, 0, 0);


        ((AppCompatActivity) getContext()).findViewById(R.id.read_confirmation_accept_view).setVisibility(GONE);

        // Shows the refresh view for one message loop pass while the layout settles.
        hardRefresh();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showConfirmationIfNeeded(nCurrentPage);
            }
        });

    }
    /**
     * Exact comparison, so any scale away from fit counts as zoomed.
     */
    private boolean isZoomed(){
        return mOrigScaleFactor != mScaleFactor;
    }

    /**
     * Smoothly scrolls horizontally so that the given page is shown
     *
     * @param iPageIndexToLeft index of the page to scroll to
     */
    private void scrollSmoothlyX(final int iPageIndexToLeft) {
        if (iPageIndexToLeft > mPageCount - 1 || iPageIndexToLeft < 0 || mPages[iPageIndexToLeft] == null || mPages[iPageIndexToLeft].getDisplayRect() == null)
            return;

        // Target x is the page's left edge less its space, plus one pixel.
        int pxlDelta = mPages[iPageIndexToLeft].getDisplayRect().left - getPageSpace(mPages[iPageIndexToLeft]) + 1;
        // Ignored while another slide or fling is running.
        if (mScroller.isFinished()) {
            mScroller.startScroll(getScrollX(), getScrollY(), pxlDelta - getScrollX(), 0, 750);
            // After the 750 ms slide, the page becomes the start page, the scale is refitted and
            // the number shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPages == null) return;

                    showConfirmationIfNeeded(iPageIndexToLeft);

                    mVisiblePageStartIndex = iPageIndexToLeft;
                    setScaleToFitPage(mPages[iPageIndexToLeft]);
                    renderPageNumber();
                }
            }, 800);
        }
    }

    /**
     * Return current page space for margin used for computing current left margin
     *
     * @param pageIndex pdf page number starting from 0
     * @return int computed space in pixels
     */
    private int getPageLeftSpace(int pageIndex) {

        // Larger of this page's space and the previous page's space, initialising either page if
        // needed; page 0 uses its own.
        PDFPage nextPage = mPages[pageIndex];
        if (nextPage == null) {
            checkAndInitPage(mPdfDocument, pageIndex, 0, 0);
            nextPage = mPages[pageIndex];
        }

        if (pageIndex == 0) return getPageSpace(nextPage);


        PDFPage currPage = mPages[pageIndex - 1];
        if (currPage == null) {
            checkAndInitPage(mPdfDocument, pageIndex - 1, 0, 0);
            currPage = mPages[pageIndex - 1];
        }
        return Math.max(getPageSpace(nextPage), getPageSpace(currPage));
    }

    /**
     * Return current page available space for displaying
     *
     * @param page the page to measure
     * @return space beside the page in pixels
     */
    private int getPageSpace(PDFPage page) {
        // Half the unused width at fit scale plus one, or 12 × fit scale when that is larger.
        // Example: 1080 pixel viewport and 1056 pixel page give 12, below 15 at scale 1.25, so 15.
        float fCurrentScale = getPageScale(page.getPageNumber());
        int pageWidth = (int) (page.getSizeX() * fCurrentScale);
        int MIN_PAGE_SPACE = (int) (12 * fCurrentScale);
        return (mVisibleRect.width() - pageWidth) / 2 > MIN_PAGE_SPACE ? (mVisibleRect.width() - pageWidth) / 2 + 1 : MIN_PAGE_SPACE;
    }

    /**
     * Corrects the visible start page index to the page whose center is on screen
     */

    private void setPresentationPage() {
        setPresentationPage(getWidth());
    }

    /**
     * Moves the start page by at most one per call: forward when its centre is left of the scroll
     * position, back when it is right of the scroll position plus the given width, then clamps
     * into range.
     */
    private void setPresentationPage(int iMaxX) {
        if (mVisiblePageStartIndex < 0) return;
        if ((mPages[mVisiblePageStartIndex].getDisplayRect().right + mPages[mVisiblePageStartIndex].getDisplayRect().left) / 2 < getScrollX() && mVisiblePageStartIndex < mPages.length - 1) {
            mVisiblePageStartIndex++;
            WDLog.getLog().debug(ValnoRoPDFView.class, "----- Corrected 1 mVisiblePageStartIndex left:" + mPages[mVisiblePageStartIndex].getDisplayRect().left + "   right=" + mPages[mVisiblePageStartIndex].getDisplayRect().right);
        } else if (((mPages[mVisiblePageStartIndex].getDisplayRect().right + mPages[mVisiblePageStartIndex].getDisplayRect().left) / 2) > getScrollX() + iMaxX && mVisiblePageStartIndex > 0) {
            mVisiblePageStartIndex--;
            WDLog.getLog().debug(ValnoRoPDFView.class, "-----  Corrected 2 mVisiblePageStartIndex left:" + mPages[mVisiblePageStartIndex].getDisplayRect().left + "   right=" + mPages[mVisiblePageStartIndex].getDisplayRect().right);
        }
        mVisiblePageStartIndex = Math.min(mVisiblePageStartIndex, mPages.length - 1);
        mVisiblePageStartIndex = Math.max(mVisiblePageStartIndex, 0);
    }

    /**
     * Shows the read confirmation when the last page is reached and confirmation is required.
     */
    private void showConfirmationIfNeeded(int newVisibilePageIndex) {
        if (newVisibilePageIndex == mPageCount - 1 && mReadConfirmationRequired) {
            ((AppCompatActivity) getContext()).findViewById(R.id.read_confirmation_accept_view).setVisibility(VISIBLE);
        }
    }

    /**
     * Fit scale: base width over page width, and in presentation mode the smaller of the width and
     * height fits. Example: base width 1056 and page width 800 give 1.32.
     */
    private float getPageScale(int pageIdx){
        PDFPage page = mPages[pageIdx];
        if(page == null) {
            checkAndInitPage(this.mPdfDocument, pageIdx, 0f, 0f);
            page = mPages[pageIdx];
        }

        float scaleBaseOnWidth = getBaseWidth() / page.getSizeX();
        float scaleBaseOnHeight = getBaseHeight() / page.getSizeY();

        return mPresentationMode ? Math.min(scaleBaseOnWidth,scaleBaseOnHeight) : scaleBaseOnWidth;
    }

    /**
     * Looks for a link on the first visible page at the tap, then at four points one radius away.
     * A destination type of 1 goes to the page from getLinkInnerPage; 3 asks before opening the
     * URI from getLinkOuterDest. Returns true when a link was handled.
     */
    private boolean handleLink(MotionEvent event){
        if(this.mPdfDocument == null){
            return false;
        }

        Rect pageRect = mPages[mVisiblePageStartIndex].getDisplayRect();

        final float _x = event.getX() + getScrollX() - pageRect.left;
        final float _y = (pageRect.bottom - pageRect.top) - (event.getY() + getScrollY() - pageRect.top);

        final float xx = PageScreenConvertor.getCoordinateFromScreenToPage(_x, mScaleFactor);
        final float yy = PageScreenConvertor.getCoordinateFromScreenToPage(_y, mScaleFactor);

        long linkDest = this.mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, (int) xx, (int) yy);

        if(linkDest == 0L){
            // No link right under the touch: probe around it
            int delta = (int) (LINK_TAP_RADIUS / mScaleFactor);

            int x = (int) xx;
            int y = (int) yy;

            linkDest = this.mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, Math.max(0, x - delta), y);
            if (linkDest != 0) {
            } else {
                linkDest = this.mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, x + delta, y);
                if (linkDest != 0L) {}else {
                    linkDest = this.mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, x, Math.max(0, y - delta));
                    if (linkDest != 0L) {}else {
                        linkDest = this.mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, x, y + delta);
                        if (linkDest != 0L) {}else{
                            return false;
                        }
                    }
                }
            }
        }

        final long linkId = linkDest;

        long dest = this.mPdfDocument.getLinkDest(linkDest);
        if(dest == 1L){
            final int nPage = this.mPdfDocument.getLinkInnerPage(linkDest);

            // Returns to fit scale before jumping.
            mScaleFactor = mOrigScaleFactor;

            boolean presentationMode = mPresentationMode;

            // Normal mode switches to presentation mode for the jump and back after it; the switch
            // back reads mVisiblePageStartIndex, which the jump set to the target, so normal mode
            // lands there too.
            if(!presentationMode){
                setPresentationMode(true);
            }

            if(presentationMode && !isZoomed()){
                stopScroller();
            }

            gotoPage(nPage, 0f, 0f);

            if(presentationMode && !isZoomed()){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ValnoRoPDFView.this.mVisiblePageStartIndex = ValnoRoPDFView.this.mVisiblePageEndIndex = nPage;

                        mPageNumberWindow.showPageNumber(getContext(), (nPage+1), mPageCount, true);
                    }

                }, 1000);
            }

            if(presentationMode == false){
                setPresentationMode(false);
            }
            return true;
        }else if(dest == 3L){
            // When the app runs under the GD runtime, URLs need a GD service provider; without one
            // a message is shown and nothing opens.
            if(GDUtils.isBlackBerryDynamicsApp(getContext())) {
                Vector<GDServiceProvider> gdServiceProviders = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceProviderType.GDSERVICEPROVIDERAPPLICATION);
                if (gdServiceProviders == null || gdServiceProviders.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_open_blackberry_dynamics_access_not_installed), Toast.LENGTH_LONG).show();
                    return true;
                }
            }

            final String uri = this.mPdfDocument.getLinkOuterDest(linkId);

            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.pdf_link_url_open_dialog_title_txt))
                    .setMessage(getContext().getString(R.string.pdf_link_url_open_dialog_message_txt, uri))
                    .setPositiveButton(getContext().getString(R.string.pdf_link_url_open_dialog_positive_button_txt), new DialogInterface.OnClickListener() {
                        // Opens the URI through the GD service when running under it, or through a
                        // view intent otherwise; failures are logged and reported.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (GDUtils.isBlackBerryDynamicsApp(getContext())) {
                                Vector<GDServiceProvider> gdServiceProviders = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceProviderType.GDSERVICEPROVIDERAPPLICATION);
                                if (gdServiceProviders == null || gdServiceProviders.isEmpty()) {
                                    Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_open_blackberry_dynamics_access_not_installed), Toast.LENGTH_LONG).show();
                                } else {
                                    Map<String, String> parameters = new HashMap<String, String>();
                                    parameters.put("url", uri);
                                    try {
                                        GDServiceClient.sendTo(gdServiceProviders.get(0).getAddress(), "com.solmetro.gdservice.open-url.http", "1.0.0.0", "open", parameters, null, GDICCForegroundOptions.PreferPeerInForeground);
                                    } catch (GDServiceException e) {
                                        WDLog.getLog().printStackTrace(e);
                                        Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_failed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                    browserIntent.setData(Uri.parse(uri));
                                    getContext().startActivity(browserIntent);
                                } catch (Exception e) {
                                    WDLog.getLog().printStackTrace(e);
                                    Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_failed), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }).setNegativeButton(getContext().getString(R.string.cancel), null).setCancelable(false).show();

            return true;
        }

        return false;
    }

    /**
     * After the delay, paints the background, lays out and invalidates.
     */
    public void forceRefresh(){
        forceRefresh(0);
    }
    public void forceRefresh(long ms){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ValnoRoPDFView.this.mPageCanvas.drawColor(!mPresentationMode ? Color.GRAY : PDF_PRESENTACION_VIEW_BACKGROUND);
                ValnoRoPDFView.this.layoutVisiblePages(true, false);
                invalidate();
            }
        }, ms);
    }

    /**
     * Shows the refresh view and hides it again on the next message loop pass.
     */
    private void hardRefresh(){
        ((AppCompatActivity)getContext()).findViewById(R.id.refresh_view).setVisibility(View.VISIBLE);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((Activity)ValnoRoPDFView.this.getContext()).findViewById(R.id.refresh_view).setVisibility(View.GONE);
            }
        });
    }
    /**
     * Prefetches pages around the visible range: the visible pages, then ±1, ±2 and ±3, except in
     * zoomed presentation mode. One run at a time, guarded by bInCachLoading. The range and scale
     * are captured first and each step stops the run when they have changed.
     */
    private void loadPagesToCache(){
        synchronized (this) {
            if (bInCachLoading) {
                return;
            }

            bInCachLoading = true;
        }

        final int nRenderedPageStartIndex = mVisiblePageStartIndex;
        final int nRenderedPageEndIndex = mVisiblePageEndIndex;

        final float nScaleFactor = mScaleFactor;
        final boolean bIsInPresentationZoom = mPresentationMode && ValnoRoPDFView.this.isZoomed();
        WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache for pages: " + mVisiblePageStartIndex + "-" + mVisiblePageEndIndex);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int nPage;
                WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache in post");
                if(mPages == null){
                    synchronized (this) {
                        bInCachLoading = false;
                    }

                    return;
                }
                // Single-page documents are not prefetched.
                if (mPages.length > 1) {

                    // Load the visible pages.
                    for (nPage = mVisiblePageEndIndex; nPage >= mVisiblePageStartIndex; nPage--) {
                        if(!LoadPageToCache(nPage, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor))
                        {
                            synchronized (this) {
                                bInCachLoading = false;
                            }
                            return;
                        }
                    }

                    // If zoomed then exit
                    if(bIsInPresentationZoom){
                        synchronized (this) {
                            bInCachLoading = false;
                        }

                        return;
                    }

                    // Load one page before and one after the visible pages.
                    if (mVisiblePageEndIndex + 1 <= mPages.length - 1) {
                        if(!LoadPageToCache(mVisiblePageEndIndex + 1, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor))
                        {
                            synchronized (this) {
                                bInCachLoading = false;
                            }
                            return;
                        }
                    }
                    if (mVisiblePageStartIndex - 1 >= 0) {
                        if(!LoadPageToCache(mVisiblePageStartIndex - 1, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor))
                        {
                            synchronized (this) {
                                bInCachLoading = false;
                            }

                            return;
                        }
                    }

                    if (mVisiblePageEndIndex + 2 <= mPages.length - 1) {
                        if(!LoadPageToCache(mVisiblePageEndIndex + 2, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor))
                        {
                            synchronized (this) {
                                bInCachLoading = false;
                            }
                            return;
                        }
                    }
                    if (mVisiblePageStartIndex - 2 >= 0) {
                        if(!LoadPageToCache(mVisiblePageStartIndex - 2, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor))
                        {
                            synchronized (this) {
                                bInCachLoading = false;
                            }

                            WDLog.getLog().debug(ValnoRoPDFView.class, "---- In loadPagesToCache exit 6");
                            return;
                        }
                    }

                    if (mVisiblePageEndIndex + 3 <= mPages.length - 1) {
                        if(!LoadPageToCache(mVisiblePageEndIndex + 3, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor))
                        {
                            synchronized (this) {
                                bInCachLoading = false;
                            }

                            return;
                        }
                    }
                    if (mVisiblePageStartIndex - 3 >= 0) {
                        if(!LoadPageToCache(mVisiblePageStartIndex - 3, nRenderedPageEndIndex, nRenderedPageStartIndex, nScaleFactor))
                        {
                            synchronized (this) {
                                bInCachLoading = false;
                            }

                            return;
                        }
                    }
                }

                synchronized (this) {
                    bInCachLoading = false;
                }
            }
        });
    }

    /**
     * Returns false when the visible range or scale changed since the run started, or when the
     * page has no size. Renders through a canvas with no bitmap, with the final flag true, under
     * the page bitmap lock so it does not overlap redrawScreenContent.
     */
    private boolean LoadPageToCache(int nPage, int nRenderedPageEndIndex, int nRenderedPageStartIndex, float nScaleFactor){

        if(mPages == null || nRenderedPageEndIndex != this.mVisiblePageEndIndex || nRenderedPageStartIndex != this.mVisiblePageStartIndex ||
                nScaleFactor != this.mScaleFactor){
            return false;
        }

        synchronized (this.mPageBitmap) {
            checkAndInitPage(this.mPdfDocument, nPage, 0f, 0f);

            mPages[nPage].loadPageDimensions(this.mPdfDocument);

            if(mPages[nPage].getSizeX() == 0 && mPages[nPage].getSizeY() == 0){
                return false;
            }

            try {

                final Canvas canvas = new Canvas();

                final int saveCount = canvas.save();

                final PDFPage page = mPages[nPage];
                final Rect regionToDraw = new Rect(page.getDisplayRect());


                page.render(canvas, regionToDraw, this.mScaleFactor, this.mPdfDocument, false, getResources(), this, true);

                canvas.restoreToCount(saveCount);

            }catch (Exception ex){
                WDLog.getLog().printStackTrace(ex);
                return false;
            }

            return true;
        }
    }
    /**
     * Paints the background around each visible page: side margins and the bands above and below
     * in presentation mode, and in normal mode the spacing strips above and below the page plus
     * the areas left and right of it.
     */
    private void redrawBackground(Canvas canvas) {
        final int pageEndIndexToScreenBottom = this.mVisiblePageEndIndex;
        int nPage = pageEndIndexToScreenBottom;
        while (nPage >= mVisiblePageStartIndex) {

            PDFPage page = this.mPages[nPage];
            if(page == null){
                nPage--;
                continue;
            }

            Rect drawRect = this.mPages[nPage].getDisplayRect();

            Rect drawRectSpaceleft = new Rect();
            Rect drawRectSpaceright = new Rect();

            Rect drawRectSpaceTop = new Rect();
            Rect drawRectSpaceBottom = new Rect();

            if(mPresentationMode) {
                drawRectSpaceleft.set(drawRect.left - getPageSpace(this.mPages[nPage]), drawRect.top, drawRect.left, drawRect.bottom);
                drawRectSpaceright.set(drawRect.right, drawRect.top, drawRect.right + getPageSpace(this.mPages[nPage]), drawRect.bottom);

                drawRectSpaceTop.set(mVisibleRect.left, mVisibleRect.top, mVisibleRect.right, drawRect.top);
                drawRectSpaceBottom.set(mVisibleRect.left, drawRect.bottom, mVisibleRect.right, mVisibleRect.bottom);
            }else {
                drawRectSpaceleft.set(drawRect.left, drawRect.top - (int) getPageSpacingForCurrentScale(), drawRect.right, drawRect.top);
                drawRectSpaceright.set(drawRect.left, drawRect.bottom, drawRect.right, drawRect.bottom + (int) getPageSpacingForCurrentScale());

                drawRectSpaceTop.set(mVisibleRect.left, mVisibleRect.top, drawRect.left, mVisibleRect.bottom);
                drawRectSpaceBottom.set(drawRect.right, mVisibleRect.top, mVisibleRect.right, mVisibleRect.bottom);
            }

            canvas.drawRect(drawRectSpaceleft, mBgPaint);
            canvas.drawRect(drawRectSpaceright, mBgPaint);

            canvas.drawRect(drawRectSpaceTop, mBgPaint);
            canvas.drawRect(drawRectSpaceBottom, mBgPaint);

            nPage--;
        }
    }

    /**
     * True as soon as any page has an annotation not marked deleted after processing for
     * rendering.
     */
    public boolean haveAnnotations(){
        if(this.mPages == null){
            return false;
        }
        boolean have = false;
        for(int pageIndex = 0; pageIndex < this.mPages.length; pageIndex++){
            List<Annotation> annotationsFromAnnotationViewList = this.mPageAnnotationsCache.getAnnotationsForPage(pageIndex);
            if(annotationsFromAnnotationViewList != null && !annotationsFromAnnotationViewList.isEmpty()){
                List<Annotation> annotationsForRendering = AnnotationUtils.processAnnotationsForRendering(annotationsFromAnnotationViewList);

                for(Annotation annotation : annotationsForRendering){
                    AbsBaseAnnotation ann = (AbsBaseAnnotation) annotation;
                    if(!ann.isDelete()){
                        have = true;
                        break;
                    }
                }

                if(have){
                    break;
                }
            }
        }

        return have;
    }

    public AnnotationLineEndStyle getBeginEdjeType() {
        return mStraightLineBeginEdjeType;
    }

    public AnnotationLineEndStyle getEndEdjeType() {
        return mStraightLineEndEdjeType;
    }

    /**
     * Stores the end styles, applies them to the given line, and saves them as float ordinals to
     * match how initAnnotationParams reads them.
     */
    public void setAnnotationEdjeTypes(Annotation annotation,final AnnotationLineEndStyle beginEdjeType,final AnnotationLineEndStyle endEdjeType){
        mStraightLineBeginEdjeType = beginEdjeType;
        mStraightLineEndEdjeType = endEdjeType;
        final SharedPreferences.Editor settings = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        if(annotation != null){
            final StraightLine straightLine = (StraightLine)annotation;
            straightLine.setBeginEdjeType(beginEdjeType);
            straightLine.setEndEdjeType(endEdjeType);
            invalidate();
        }
        settings.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_begin_edje", this.getContext()), mStraightLineBeginEdjeType.ordinal());
        settings.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_end_edje", this.getContext()), mStraightLineEndEdjeType.ordinal());
        settings.commit();
    }

    /**
     * Returns 1000 for every context.
     */
    public int getThumbSize(Context context) {
        return 1000;
    }

    /**
     * Create mode taps: the eraser marks the annotation under the tap, and a text comment is
     * created at the tap, which also ends create mode. A tap that did something redraws the pages.
     */
    private class CreateAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ViewerInteractionEvent ev = translateEvent(e);
            boolean contTap = false;
            if (ev == null || !isStateCreate()) return false;
            if (mCreateAnnotationType == AnnotationType.ERASER) {
                contTap = eraseIfNeeded(ev, ev);
            }
            if (mCreateAnnotationType == AnnotationType.TEXT_COMMENT) {
                contTap = onCreateAnnotation(AnnotationType.TEXT_COMMENT, e.getX(), e.getY());
                setStateCreate(false, AnnotationType.NONE);
            }
            if (contTap) redrawScreenContent(false);
            return contTap;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }
    }

    /**
     * Normal taps: links first, then annotation layers unless in full-screen tap state; otherwise
     * the tap toggles full screen and, in presentation mode, aligns the page.
     */
    private class DocumentGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ViewerInteractionEvent ev = translateEvent(e);

            if (handleLink(e)) return true;

            boolean result = false;
            if (ev != null) {
                if (!mInPresentationTap) {
                    // LayerManager reports whether an annotation took the tap.
                    result = LayerManager.onTap(ValnoRoPDFView.this, ev, mPages[ev.getPageIndex()], mScaleFactor, mPageAnnotationsCache, mPresentationMode);
                }

                if (result) {
                    redrawScreenContent(false);
                    mInPresentationTap = true;
                } else {
                    Activity activity = (Activity) getContext();
                    // Menu bars are shown when leaving full screen and hidden when entering it.
                    activity.findViewById(R.id.layout_menu_bars).setVisibility(mInPresentationTap ? View.VISIBLE : View.GONE);
                    if (mPresentationMode && !isZoomed()) {
                        // A previous page still overlapping the left edge is pushed off it by one
                        // pixel more than the overlap.
                        if (mVisiblePageStartIndex > 0 && mPages[mVisiblePageStartIndex - 1].getDisplayRect().right >= getScrollX()) {
                            ValnoRoPDFView.super.scrollBy(mPages[mVisiblePageStartIndex - 1].getDisplayRect().right - getScrollX()+1, 0);
                            WDLog.getLog().debug(ValnoRoPDFView.class, "----- after scrollSmoothlyX page=" + mVisiblePageStartIndex);
                        }

                        setPresentationPage();
                        mSizeChangePage = mVisiblePageStartIndex;
                    }

                    if (mInPresentationTap) {
                        ((AbstractBaseRoboSherlockFragmentActivity) getContext()).getSupportActionBar().show();
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        redrawScreenContent(false);
                        // Cleared on the next pass, so size changes already queued still see the
                        // full-screen state.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mInPresentationTap = false;
                            }
                        });
                    } else {
                        if (mPresentationMode && !isZoomed()) {
                            setPresentationPage();
                            changeReferencePage(mVisiblePageStartIndex);
                            mSizeChangePage = mVisiblePageStartIndex;
                        }
                        if (mOnSearchActionHooks != null) mOnSearchActionHooks.hideKeyboard();
                        ((AbstractBaseRoboSherlockFragmentActivity) getContext()).getSupportActionBar().hide();
                        final View decorView = activity.getWindow().getDecorView();
                        // Hide the status bar.
                        mInPresentationTap = true;
                        decorView.setBackgroundColor(0xff888888);
                        int uiOptions =   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        decorView.setSystemUiVisibility(uiOptions);

                        // Entering full screen is expected to cause two size changes, which
                        // onSizeChanged and mHandleSizechanged count down.
                        mInTapEnlargeScrren = 2;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only when zoomed: refits to the reference page, goes to the first visible page and
            // refreshes.
            if (isZoomed() && mPages != null && mVisiblePageStartIndex >= 0 && mPages[mVisiblePageStartIndex] != null) {
                setScaleToFitPage(mPages[mLastReferencePage]);
                gotoPage(mVisiblePageStartIndex, 0, 0);
                hardRefresh();
            }
            return false;
        }
    }

    @Override
    public void prepareForDocument(FoxitDoc fd) {
    }
    /**
     * Reloads the annotation cache off the UI thread, then loads annotations for the visible
     * pages, and redraws when done.
     */
    public class AnnotationReloader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            postInvalidate();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (mPageAnnotationsCache != null && mPages != null && mPages.length > 0 ) {
                mPageAnnotationsCache.reloadAnnotations();
                String pdfFileHost = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);
                for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) mPageAnnotationsCache.checkAndLoadAnnotations(mPages[i], pdfFileHost);
            }
            return null;
        }
    }

    /**
     * Fills deltas with two vectors of length frame along the line from p0 to p1: index 0 points
     * back past p0 and index 1 forward past p1. Example: (0,0)–(100,0) with frame 30 gives (−30,0)
     * and (30,0). Integer maths truncates: (3,4) over length 5 gives (18,24). Other point counts
     * or equal points leave zero vectors.
     */
    public static void getDeltas(List<PointDto> p, int frame, List<PointDto> deltas){
        deltas.clear();
        PointDto o1 = new PointDto();
        PointDto o2 = new PointDto();
        deltas.add(o2);
        deltas.add(o1);
        if(p.size() != 2) return;
        int ab = (int) Math.sqrt( ((p.get(1).getX()-p.get(0).getX()) *(p.get(1).getX()-p.get(0).getX())) + ((p.get(1).getY()-p.get(0).getY())*(p.get(1).getY()-p.get(0).getY())));
        if (ab > 0) {
            o1.setX((p.get(1).getX() - p.get(0).getX()) * frame / ab);
            o1.setY((p.get(1).getY() - p.get(0).getY()) * frame / ab);
            o2.setX(-o1.getX());
            o2.setY(-o1.getY());
        }
    }

    /**
     * Widens an axis spanning less than 50 units by 50 on each side while keeping the corner
     * order: x1 100 and x2 120 become 50 and 170. Returns a new rectangle and leaves the
     * annotation unchanged.
     */
    private Rectangle GetAnnotationMinRect(AbsBaseAnnotation materialAnno){
        Rectangle rect = materialAnno.getRectangle();
        float margin = 50;
        if(Math.abs(rect.getX1() - rect.getX2()) < margin){
            rect = rect.getX1() < rect.getX2() ? new Rectangle(rect.getX1() - margin, rect.getY1(), rect.getX2() + margin, rect.getY2()) : new Rectangle(rect.getX1() + margin, rect.getY1(), rect.getX2() - margin, rect.getY2());
        }
        rect = Math.abs(rect.getY1() - rect.getY2()) < margin ? rect.getY1() < rect.getY2() ? new Rectangle(rect.getX1(), rect.getY1()-margin, rect.getX2(), rect.getY2()+margin) : new Rectangle(rect.getX1(), rect.getY1() + margin, rect.getX2(), rect.getY2() - margin) : rect;
        return rect;
    }

    /**
     * Hands the tap to the listener, stores the negated coordinate sum to mark the line as tapped,
     * and resets the drag state to 0.
     */
    public void onStraightLineTap(ViewerInteractionEvent ev, StraightLine line, Rect rect) {
        getAnnotationListener().onStraightLineTap(ev, line, rect);
        nEditedStraightLine = (int)line.getRectangle().getX1()
                +(int)line.getRectangle().getX2()
                +(int)line.getRectangle().getY1()
                +(int)line.getRectangle().getY2();
        nEditedStraightLine *= -1;
        mEditStraightLineState = 0;
        invalidate();
    }

    public int getnEditedStraightLine(){
        return nEditedStraightLine;
    }
    /**
     * Left unchanged while the line is in move mode.
     */
    public void resetnEditedStraightLine(){
        if(mMoveStraighLineAnno) return;
        nEditedStraightLine = 0;
        invalidate();
    }

    /**
     * Called as (w, h, oldw, oldh): true when the wider side changes, for example 1080×1920 to
     * 1920×1080, since 1920 > 1080 and 1080 < 1920.
     */
    private boolean isChangePortrateLandscape(int X1, int X2, int Y1, int Y2){
        return (X1 > X2 && Y1 < Y2) || (X1 < X2 && Y1 > Y2);
    }
}
