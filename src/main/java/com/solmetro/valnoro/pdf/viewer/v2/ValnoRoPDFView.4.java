package com.solmetro.valnoro.pdf.viewer.v2;
import android.app.Activity;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ViewerFragment;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.pdf.EMBJavaSupport;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    //
    // Convenience Objects/Variables
    //
    private PDFPage[] mPages;
    private FoxitDoc mPdfDocument;
    private ValnoRoAPIClient mAPIClient;
    //
    // Variables for input handling
    //

    private float mScaleFactor = 1;

    int mVisiblePageStartIndex = -1;

    private long mLastScaleEndTime; //last time that the scale event was ended - used to filter scroll event

    /**
     * -1 when no pointer is tracked; set on down, cleared on up and cancel.
     */
    private int mActivePointerId = -1;

    private int mCurrentPageNumber = -1;

    private int mPageCount;

    private boolean mReadConfirmationRequired = false;

    private float mPosX;
    private float mPosY;
    private VelocityTracker mVelocityTracker;
    private final Rect mVisibleRect;
    private final Scroller mScroller;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final GestureDetector mCreateAnnoGestureDetector;
    private final int mTouchSlop;
    private PageNumberWindow mPageNumberWindow;

    //
    // Annotations
    //
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    private Rectangle mBuildFreeDrawRectangle;
    private boolean mMoveFreeDrawingAnno;
    private boolean mMoveStraighLineAnno;
    private boolean mPauseFreeDrawingAnno;
    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;
    private float mDownPosX;
    private float mDownPosY;
    private Annotation mCreateFreeDrawingAnnotation;
    private Annotation mCreateStraightLineAnnotation;
    /**
     * -1 when no highlight is in progress; reset on release.
     */
    private int mCreateHighlightPageIndex = -1;
    private int mCreateHighlightCharStartIndex;
    private List<HighlightAnnotation> lsCreateHighlightAnnotations;
    private int mCreateHighlightSelCharCount;
    private Annotation mMovingAnnotation;
    private boolean isAnnotationDetected;
    /**
     * Last eraser position; null at the start of each erase stroke.
     */
    private ViewerInteractionEvent mPrevEraseEvent = null;
    private PageAnnotationCache mPageAnnotationsCache;
    private int mStrokePointSkipCnt;

    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;
    private boolean mPresentationMode = false;
    /**
     * Page visible when a presentation-mode touch began; -1 until the first down.
     */
    private int mScrollStartVisiblePage = -1;
    private int mScrollEndVisiblePage = 0;
    /**
     * Set once a detected annotation is dragged past the slop; cleared on release.
     */
    private boolean isAnnoMoved;
    /**
     * 0 before any change, then the state returned by onMoveStraightLineAnnotation, 3 once the
     * finger goes above the view, and -1 after the edit is committed.
     */
    private int mEditStraightLineState = 0;


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass always sees the event. Its result is returned only on the early exit;
        // otherwise this method returns true.
        boolean ret = super.onTouchEvent(ev);

        if (mPdfDocument == null || mPages == null || mPauseFreeDrawingAnno)
            return ret;

        final int action = ev.getAction();
        final long eventTime = ev.getEventTime();

        // In create mode only the create detector sees events, so neither scaling nor scroll
        // gestures run while annotating.
        if (isStateCreate()) {
            mCreateAnnoGestureDetector.onTouchEvent(ev);
        } else {
            mScaleDetector.onTouchEvent(ev);
            mGestureDetector.onTouchEvent(ev);

            // Velocity is tracked only outside a scale. During a scale the timestamp is refreshed
            // on every event, so it holds the last scale event for the 200 ms filters.
            if (!mScaleDetector.isInProgress()) {
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(ev);
            } else {
                mLastScaleEndTime = ev.getEventTime();
            }
        }

        // Masking drops the pointer index bits so multi-touch actions match their base action.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mPresentationMode) {
                    // The page visible at touch start decides which page a presentation swipe
                    // moves to on release.
                    mScrollStartVisiblePage = mVisiblePageStartIndex;
                }

                mPosX = ev.getX();
                mPosY = ev.getY();
                // The down point is kept apart from mPosX/mPosY, which change on every move. It is
                // used for slop tests and swipe distance.
                mDownPosX = mPosX;
                mDownPosY = mPosY;
                mActivePointerId = ev.getPointerId(0);

                // Touching stops any fling that is still running.
                stopScroller();
                // The read confirmation view is shown when the current page number equals the page
                // count.
                if (mCurrentPageNumber == mPageCount) {
                    if (mReadConfirmationRequired) {
                        Activity activiy = (Activity) getContext();
                        View v = activiy.findViewById(R.id.read_confirmation_accept_view);
                        v.setVisibility(View.VISIBLE);
                    }
                }

                if (isStateCreate()) {
                    if (mCreateAnnotationType != AnnotationType.TEXT_COMMENT)
                        onCreateAnnotation(mCreateAnnotationType, mPosX, mPosY);
                    // In create mode, down skips the page number popup and the annotation hit
                    // test.
                    break;
                }

                if (mPageNumberWindow != null)
                    mPageNumberWindow.showPageNumber(getContext(), mCurrentPageNumber, mPageCount, false);
                //check if you are clicking an annotation
                if (ev.getPointerCount() == 1) { //one finger
                    //translate coordinates
                    ViewerInteractionEvent eventObj = translateEvent(ev);
                    if (eventObj != null && !mMoveFreeDrawingAnno && !mMoveStraighLineAnno) {
                        mMovingAnnotation = LayerManager.isAnnotationDetected(ValnoRoPDFView.this, eventObj, mPages[eventObj.getPageIndex()],mScaleFactor,mPageAnnotationsCache,null, mPresentationMode);
                        if (mMovingAnnotation != null) {
                            // Free drawings and straight lines found by the hit test are
                            // discarded, so a drag on them scrolls the page.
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
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);

                if (!isStateCreate()) { //not in create annotation mode
                    if (!mScaleDetector.isInProgress()) {

                        // Deltas are measured from the last position and are positive when the
                        // finger moves left or up, so scrollBy moves content with the finger. For
                        // example, a last x of 300 and a current x of 280 give deltaX 20.
                        int deltaX = (int) (mPosX - ev.getX());
                        int deltaY = (int) (mPosY - ev.getY());
                        int xDiff=0;
                        int yDiff=0;

                        if(isAnnotationDetected && mMovingAnnotation!=null){
                            // Travel is measured from the down point for the slop test. Once
                            // isAnnoMoved is set the slop is not checked again for this gesture.
                            xDiff=(int) (mDownPosX - ev.getX());
                            yDiff=(int) (mDownPosY - ev.getY());
                            if(isAnnoMoved|| Math.abs(xDiff)>=mTouchSlop || Math.abs(yDiff)>=mTouchSlop){


                                    isAnnoMoved=true;



                                // A second finger commits the current move instead of dragging
                                // further.
                                if (ev.getPointerCount() > 1) {
                                        updateMoveAnnotation();
                                    }

                                else {

                                        if (mMovingAnnotation  instanceof TextCommentAnnotation) {

                                            onMoveTextCommentAnnotation((TextCommentAnnotation) mMovingAnnotation, deltaX, deltaY);

                                        } else if (mMovingAnnotation instanceof FreeDrawing) {

                                            onMoveFreeDrawingAnnotation((FreeDrawing) mMovingAnnotation, deltaX, deltaY);
                                        } else if(mMovingAnnotation instanceof StraightLine ) {
                                            // Dragging above the view's top edge forces state 3.
                                            if(ev.getY() < 0) {
                                                mEditStraightLineState = 3;
                                            }

                                                if( mEditStraightLineState >= 0) {
                                                    int pageIndex = 0;
                                                    ViewerInteractionEvent eventObj = translateEvent(ev);
                                                    if (eventObj != null)
                                                        pageIndex = eventObj.getPageIndex();

                                                    int newEditState = onMoveStraightLineAnnotation((StraightLine) mMovingAnnotation, deltaX, deltaY, ev.getX(), ev.getY(), pageIndex);
                                                    // The first change from 0 is adopted. A later change
                                                    // commits the move and sets -1, after which moves no
                                                    // longer edit the line in this method.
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

                        // The position is stored from the active pointer so the next move's delta
                        // starts here.
                        mPosX = ev.getX(pointerIndex);
                        mPosY = ev.getY(pointerIndex);
                    }
                }


                // Create mode handles single-finger moves only and resets the active pointer to
                // the first pointer.
                if (isStateCreate()&& ev.getPointerCount() == 1) {
                    mActivePointerId = ev.getPointerId(0);
                    final int pointerIndex0 = ev.findPointerIndex(mActivePointerId);
                    final float x = ev.getX(pointerIndex0);
                    final float y = ev.getY(pointerIndex0);
                    mPosX = x;
                    mPosY = y;
                    if (mCreateAnnotationType == AnnotationType.ERASER) {
                        ViewerInteractionEvent curEvent = translateEvent(ev);
                        // The first eraser move pairs the event with itself, so erasing starts at
                        // a point.
                        if (mPrevEraseEvent == null)
                            mPrevEraseEvent = curEvent;
                        eraseIfNeeded(mPrevEraseEvent, curEvent);
                        redrawScreenContent(false, true);
                        mPrevEraseEvent = curEvent;
                    } else if (mCreateAnnotationType == AnnotationType.FREE_DRAWING) {

                        int pageNum = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int dx = (int) (mDownPosX - ev.getX());
                        int dy = (int) (mDownPosY - ev.getY());
                        // A pending drawing is committed to the cache once the finger leaves the
                        // touch slop around the down point, or moves 2 px when building. The
                        // pending reference is cleared whether or not the cache accepted it, so
                        // each pending drawing is tried only once.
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

                        // Points are added only while the finger stays on the annotation's page.
                        // getPageNumber is 1-based and pageNum is 0-based.
                        if ((mMovingAnnotation != null) && ((AbsBaseAnnotation) mMovingAnnotation).getPageNumber()-1 == pageNum && isAnnotationDetected) {
                            FreeDrawing ann = (FreeDrawing) mMovingAnnotation;
                            List<FreeDrawnElements> lsElem = ann.getFreeElements();
                            FreeDrawnElements el = lsElem.get(lsElem.size() - 1);
                            List<PointDto> lsPoints = el.getStrokedPathPoints();
                            if (!mBuildFreeDrawingOrStraightLineAnnotation) {
                                // Outside build mode every other move event is dropped, halving
                                // the point density. The skipped event returns without redrawing.
                                if (mStrokePointSkipCnt < 1) {
                                    mStrokePointSkipCnt++;
                                    return true;
                                } else
                                    mStrokePointSkipCnt = 0;
                            } else
                                mStrokePointSkipCnt = 0;

                            Rect rect = mPages[ann.getPageNumber()-1].getDisplayRect();
                            // Screen to page coordinates: x is measured from the page's left edge,
                            // and y is flipped to grow upward from the page bottom. For example,
                            // with rect.top 100, rect.bottom 900 and mPosY + scrollY = 300, pageY
                            // = 800 - 200 = 600 before scaling by mScaleFactor.
                            float pageX = mPosX + getScrollX() - rect.left;
                            float pageY = rect.bottom - rect.top - (mPosY + getScrollY() - rect.top);
                            pageX = PageScreenConvertor.getCoordinateFromScreenToPage(pageX, mScaleFactor); //is it ok that it's not scaled down?
                            pageY = PageScreenConvertor.getCoordinateFromScreenToPage(pageY, mScaleFactor);
                            PointDto point = new PointDto();
                            point.setObjType("DOCUMENT_ANNOTATION_FIELD");
                            point.setX((int) pageX);
                            point.setY((int) pageY);
                            lsPoints.add(point);
                            if (mBuildFreeDrawingOrStraightLineAnnotation) {

                                // The bounding rectangle grows to include the new point. Outside
                                // build mode it is recomputed from all stroke points instead.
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
                        int pageNum = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        // Highlighting continues only while the finger stays on the page where it
                        // started.
                        if (mCreateHighlightPageIndex != -1 && mCreateHighlightPageIndex == pageNum) {
                            Rect rect = mPages[pageNum].getDisplayRect();

                            float pageX = mPosX + getScrollX() - rect.left;
                            float pageY = rect.bottom - rect.top - (mPosY + getScrollY() - rect.top);
                            pageX = PageScreenConvertor.getCoordinateFromScreenToPage(pageX, mScaleFactor); //is it ok that it's not scaled down?
                            pageY = PageScreenConvertor.getCoordinateFromScreenToPage(pageY, mScaleFactor);
                            int nCharIndex = mPdfDocument.getTextCharIndex(pageNum, (int) pageX, (int) pageY);
                            // getTextCharIndex gives -1 off text. The range starts at the lower of
                            // the two indices and covers count + 1 characters, so both ends are
                            // included. For example, start 10 and current 7 give count 3 and
                            // rectangles for characters 7 to 10.
                            if (nCharIndex != -1 && mCreateHighlightCharStartIndex != -1) {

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
                            // No selection yet, so the start index is retaken from the current
                            // point. A drag that begins between characters then starts at the
                            // first character it reaches.
                            if (mCreateHighlightSelCharCount == 0) { //not started
                                if (mCreateHighlightCharStartIndex > -1)
                                    mTextHighlightRectangles = mPdfDocument.getHighlightRect(pageNum, mCreateHighlightCharStartIndex, 0);
                                mTextHighlightRectangles = null;
                                mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(pageNum, (int) pageX, (int) pageY);
                                invalidate();
                            }


                        } //pageNum != -1
                    } else if (mCreateAnnotationType == AnnotationType.LINE) {

                        int pageNum = getPageIndexforTouchCoordinates(mPosX, mPosY);
                        int dx = (int) (mDownPosX - ev.getX());
                        int dy = (int) (mDownPosY - ev.getY());
                        // Same commit rule as free drawing: slop from the down point, or 2 px when
                        // building, and only one attempt per pending line.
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
                                el = lsElem.get(0);
                                List<PointDto> lsPoints = el.getStrokedPathPoints();
                                int nDist = 0;
                                if (lsPoints.size() > 1) {
                                    int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                    int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                    nDist = (int) Math.sqrt(delx * delx + dely * dely);
                                }
                                // An element with fewer than two points counts as length 0 and is
                                // dropped. The loop always leaves at least one element.
                                if (nDist < 20 || el.isEraseCandidate())
                                    lsElem.remove(0);
                                else break;
                            }
                            if (lsElem.size() == 0)
                                return true;
                            el = lsElem.get(lsElem.size() - 1);
                            List<PointDto> lsPoints = el.getStrokedPathPoints();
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
                            // A line keeps only its start point; every move replaces the end
                            // point, so the line follows the finger.
                            while (lsPoints.size() > 1)
                                lsPoints.remove(1);
                            lsPoints.add(point);
                            if (lsPoints.size() > 1) {
                                int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                int nDist = (int) Math.sqrt(delx * delx + dely * dely);
                                if (nDist < 20)
                                    el.setEraseCandidate(true);//temp enable erase
                                else
                                    el.setEraseCandidate(false);//keep disabled erase
                            }
                            // Reached only when the element had no points before this move. A
                            // second point one unit lower (or at y 1 when y is 0 or less) gives
                            // the line two points; for example y 50 gives 49 and y 0 gives 1.
                            if (lsPoints.size() == 1) { //if only one point in the line add second
                                PointDto point1 = new PointDto();
                                point1.setObjType("DOCUMENT_ANNOTATION_FIELD");
                                point1.setX((int) point.getX());
                                int nVal = (int) point.getY();
                                if (nVal > 0)
                                    nVal--;
                                else nVal = 1;
                                point1.setY(nVal);
                                lsPoints.add(point1);
                            }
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
                            // The minimum rectangle replaces the one just set. While building, it
                            // is also kept as the base for the next move.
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
                mActivePointerId = -1;


                // Horizontal travel since down, positive for a leftward swipe. It drives the
                // presentation page change below.
                int dx = (int)(mDownPosX - ev.getX());
                mDownPosX = 0;
                mDownPosY = 0;
                if(isStateCreate()){
                    if(mCreateAnnotationType ==AnnotationType.LINE && mMovingAnnotation!=null){
                        StraightLine ann = (StraightLine) mMovingAnnotation;
                        FreeDrawnElements el = ann.getFreeElements().get(0);
                        if(((StraightLine) mMovingAnnotation).getFreeElements().size()>0) {
                            //drop it if it's a point
                            int nSize = ((StraightLine) mMovingAnnotation).getFreeElements().get(0).getStrokedPathPoints().size();
                            if (nSize > 1) {
                                int nDist = 0;

                                    List<PointDto> lsPoints = el.getStrokedPathPoints();
                                    int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                    int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                    nDist = (int)Math.sqrt(delx * delx + dely * dely);
                                    if (nDist < 20)
                                        ((StraightLine) mMovingAnnotation).getFreeElements().remove(0);
                                }
                            if (((StraightLine) mMovingAnnotation).getFreeElements().size() > 0) {
                                  el = ((StraightLine) mMovingAnnotation).getFreeElements().get(0);
                                if (el.getStrokedPathPoints().size() > 1) {
                                    List<PointDto> lsPoints = el.getStrokedPathPoints();
                                    int delx = lsPoints.get(1).getX() - lsPoints.get(0).getX();
                                    int dely = lsPoints.get(1).getY() - lsPoints.get(0).getY();
                                    int nDist = (int) Math.sqrt(delx * delx + dely * dely);
                                    // On release, a line shorter than 20 is marked for erasing. A
                                    // longer one is kept, create mode ends, and its rectangle is
                                    // normalised so x1 <= x2 and y1 <= y2; for example (50, 80,
                                    // 10, 20) becomes (10, 20, 50, 80).
                                    if (nDist < 20)
                                        el.setEraseCandidate(true);//temp enable erase
                                    else {
                                        ((StraightLine) mMovingAnnotation).setDelete(false);
                                       ((ViewerFragment) getAnnotationListener()).mIsAnnotationDrawn = false;
                                       setStateCreate(false, AnnotationType.NONE);
                                       mCreateAnnotationType =AnnotationType.NONE;
                                       Rectangle rect =  ann.getRectangle();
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

                    if (mCreateAnnotationType == AnnotationType.HIGHLIGHT) {
                        // A highlight is added only when markers exist and a start page was set.
                        // The highlight state is reset either way so the next stroke starts fresh.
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
                        mCreateHighlightPageIndex = -1;
                        mTextHighlightRectangles = null;
                        mMovingAnnotation = null;
                        isAnnotationDetected = false;
                        mCreateHighlightSelCharCount = 0;
                    }
                } else { // not create annotation

               if(isAnnoMoved) {
                   updateMoveAnnotation();
               }
                    // Fling only outside presentation mode and not within 200 ms of a scale.
                    // Velocity is in px/s and negated because scroll position moves against the
                    // finger.
                    if (mPresentationMode == false && !mScaleDetector.isInProgress()) {
                        if (mVelocityTracker != null && eventTime - mLastScaleEndTime > 200L) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                            mScroller.fling(getScrollX(), getScrollY(), (int) -mVelocityTracker.getXVelocity(), (int) -mVelocityTracker.getYVelocity(), getLeftLimit(), getRightLimit(), getTopLimit(), getBottomLimit());

                            postInvalidate();

                        }
                    }
                    // presentation mode: slide to the next or previous page
                    if (!isAnnoMoved && mPresentationMode && !isZoomed()) {

                        // vX stays 0 without a tracker or just after a scale, leaving travel
                        // distance to decide.
                        int vX=0;
                        if (mVelocityTracker != null && eventTime - mLastScaleEndTime > 200L) {
                            mVelocityTracker.computeCurrentVelocity(1000);
                             vX = (int) mVelocityTracker.getXVelocity();
                        }
                        boolean nextFlag = false;
                        boolean prevFlag = false;
                        mScrollEndVisiblePage=mScrollStartVisiblePage;
                        // A fast swipe decides first: leftward speed beyond 3000 px/s goes to the
                        // next page and rightward to the previous. Otherwise horizontal travel
                        // over 70 px decides. Next needs a page after the start page, previous
                        // needs one before it.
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
                            // If the following page already ends inside the visible area (allowing
                            // for dx), the target moves one page further. The mPageCount - 2 bound
                            // keeps index mScrollStartVisiblePage + 2 inside mPages.
                            if(mScrollStartVisiblePage < mPageCount - 2  && mPages[mScrollStartVisiblePage+1].getDisplayRect().right < getScrollX() + mVisibleRect.width() -dx) {
                               mScrollEndVisiblePage++;

                            }

                            scrollSmoothlyX(mScrollEndVisiblePage+1);
                        }
                        if(prevFlag){
                            scrollSmoothlyX(mScrollStartVisiblePage-1);
                        }

                        // Neither threshold was met, so the view returns to the page where the
                        // touch started.
                        if(!(nextFlag ||  prevFlag)){
                            if(dx>0){  //Go to  right position
                                scrollSmoothlyX(mScrollEndVisiblePage);
                            }
                            else {
                                scrollSmoothlyX(mScrollStartVisiblePage);
                            }

                        }



                    }
                    // The move flag and velocity tracker are reset per gesture; a new tracker is
                    // obtained on the next event.
                    isAnnoMoved=false;
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                } //not createMode
                // Clearing the previous eraser point makes the next stroke start from its own
                // first point.
                if ( mCreateAnnotationType == AnnotationType.ERASER)
                    mPrevEraseEvent = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the drag target without committing any move.
                mActivePointerId = -1;
                mMovingAnnotation=null;
                isAnnotationDetected=false;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting one finger is ignored in create mode.
                if (isStateCreate()) {
                    break;
                }
                // Lifting one of several fingers commits any annotation move.
                updateMoveAnnotation();

                final int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(upPointerIndex) == mActivePointerId) {
                    // the active pointer went up, continue with the other one
                    final int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                    mPosX = ev.getX(newPointerIndex);
                    mPosY = ev.getY(newPointerIndex);
                    mActivePointerId = ev.getPointerId(newPointerIndex);
                }
               break;
            }

        }

        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }



}
