package com.solmetro.valnoro.pdf.viewer.v2;
import android.graphics.Rect;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Page view that creates, moves and cancels annotations from touch input. Touch coordinates are
 * turned into page coordinates by the same steps in every branch: add the scroll, subtract the
 * page's display origin, flip Y, then scale.
 */
public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {
    private ValnoRoAPIClient mAPIClient;
    private FoxitDoc mPdfDocument;

    private PDFPage[] mPages;
    private PageAnnotationCache mPageAnnotationsCache;

    private final Rect mVisibleRect;
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;

    private boolean isState_Create;
    private boolean isAnnotationDetected;

    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    private int mCreateHighlightPageIndex = -1;
    private int mCreateHighlightCharStartIndex;
    private int mCreateHighlightSelCharCount;
    private Annotation mCreateFreeDrawingAnnotation;
    private StraightLine mAnnoStraightLinegInitialMvValues;

    private Annotation mCreateStraightLineAnnotation;
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;

    private float mScaleFactor = 1;
    private int mAnnotationColor;

    private int mAnnotationLineWidth;

    private int mAnnotationStraightLineWidth;
    private float mAnnotationLineOpacity;
    private float mAnnotationStraightLineOpacity;
    private Annotation mMovingAnnotation;

    private Rectangle mBuildFreeDrawRectangle;
    private boolean mBuildFreeDrawingOrStraightLineAnnotation = false;

    private boolean mPauseFreeDrawingAnno;
    // Virtual (negative) ids handed out to annotations created locally.
    private int mNewAnnoVrtualIdx = -1;
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;

    private List<HighlightAnnotation> lsCreateHighlightAnnotations;

    private OnMoveAnnotationHostListener mOnMoveAnnotationHostListener;

    /**
     * Runs only while a moved annotation was hit on its own page. It pauses free drawing and hands
     * the listener both the current drawing and the values saved when the move began.
     */
    private void updateMoveFreeDrawingAnnotation(FreeDrawing mvFreeDrawing) {

        if (isAnnotationDetected && mvFreeDrawing != null) {
            mPauseFreeDrawingAnno =true;
            mOnMoveAnnotationHostListener.onActionUpForFreeDrawingAnno(mvFreeDrawing,mAnnoFreeDrawingInitialMvValues);
        }

    }

    /**
     * Same as the free-drawing variant, for straight lines. It also sets the free-drawing pause
     * flag.
     */
    private void updateMoveStraightLineAnnotation(StraightLine mvStraightLine) {

        if (isAnnotationDetected && mvStraightLine != null) {
            mPauseFreeDrawingAnno = true;
            mOnMoveAnnotationHostListener.onActionUpForStraitLineAnno(mvStraightLine,mAnnoStraightLinegInitialMvValues);
        }

    }

    public Rect getVisibleRect() {
        return mVisibleRect;
    }

    public boolean isStateCreate() {
        return isState_Create;
    }


    /**
     * Clears the build flag before switching type, so a half-built drawing from the previous type
     * is not carried into the new mode.
     */
    public void setStateCreate(boolean isState_Create, AnnotationType type) {
        mBuildFreeDrawingOrStraightLineAnnotation =false;
        this.isState_Create = isState_Create;
        this.mCreateAnnotationType = type;
        initAnnotationParams(type);
    }

    /**
     * Returns true only when an annotation was started or added. A tap outside every visible page,
     * a rejected cache insert or a missing cache all give false.
     */
    private boolean onCreateAnnotation(AnnotationType type, float x, float y) {
        int hitPageIndex = getPageIndexforTouchCoordinates(x, y);
        if (hitPageIndex == -1)
            return false;

        if (AnnotationType.TEXT_COMMENT == type) {
            ColorDto color = AnnotationUtils.getColorDtoForTextComment(getContext(), mAnnotationColor);
            Rect pageRect = mPages[hitPageIndex].getDisplayRect();
            float xOffset = x + getScrollX() - pageRect.left;
            // Y is flipped because page coordinates grow upward from the bottom edge. With page
            // top 100, height 800, scrollY 150 and touch y 50, the content Y is 200, which is 100
            // into the page, so yOffset is 700.
            float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
            float origX = (float)PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
            float origY = (float)PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);
            // A 10 by 10 square in page units, centred on the tap.
            Rectangle rect = new Rectangle(origX - 5.0f, origY - 5.0f, origX + 5.0f, origY + 5.0f);
            rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
            // Locally created annotations take decreasing negative ids (-1, -2, ...), so they
            // never clash with each other.
            TextCommentAnnotation textCommentAnnoattion = new TextCommentAnnotation(color, rect, mNewAnnoVrtualIdx--, hitPageIndex);
            textCommentAnnoattion.setEditable(true);
            textCommentAnnoattion.setLastModifiedDate(new Date());
            textCommentAnnoattion.setObjType("DOCUMENT_ANNOTATION");
            textCommentAnnoattion.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            textCommentAnnoattion.setInsert(true);

            if (mPageAnnotationsCache != null) {
                // The listeners are told only if the cache accepted the comment. Otherwise the
                // method falls through and returns false.
                if (mPageAnnotationsCache.addAnnotationToCache(getContext(), mAPIClient.getAccount(), textCommentAnnoattion)) {
                    postInvalidate();
                    getAnnotationListener().invalidateOptionsMenu();
                    getAnnotationListener().onTextCommentTap(textCommentAnnoattion, true);
                    return true;
                }
            }
        } else if (AnnotationType.HIGHLIGHT == type) {
            // A tap only records the start of the selection. The character count starts at zero
            // and grows elsewhere as the selection extends.
            mCreateHighlightSelCharCount = 0;
            mCreateHighlightPageIndex = hitPageIndex;
            Rect pageRect = mPages[hitPageIndex].getDisplayRect();
            float xOffset = x + getScrollX() - pageRect.left;
            float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
            float origX = (float)PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
            float origY = (float)PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);
            mCreateHighlightCharStartIndex = mPdfDocument.getTextCharIndex(hitPageIndex, (int)origX, (int)origY);
        } else if (AnnotationType.FREE_DRAWING == type) {
            // move Free Drawing Annotation.
            if (mMovingAnnotation != null && mMovingAnnotation instanceof FreeDrawing) {
                // Page numbers on the annotation are 1-based, while the hit index is 0-based.
                int pageIndex = ((FreeDrawing) mMovingAnnotation).getPageNumber() - 1;

                // Strokes may be added to the annotation being moved only on its own page. A touch
                // on another page clears the detected flag, so the follow-up update is skipped.
                if (pageIndex == hitPageIndex) {
                    isAnnotationDetected = true;
                    List<FreeDrawnElements> strokesList = ((FreeDrawing) mMovingAnnotation).getFreeElements();
                    PointDto newStroke = new PointDto();
                    newStroke.setObjType("DOCUMENT_ANNOTATION_FIELD");

                    List<PointDto> newStrokePoints = new ArrayList<>();
                    newStrokePoints.add(newStroke);

                    FreeDrawnElements newStrokedFreeElement = new FreeDrawnElements();
                    newStrokedFreeElement.setStrokedPathPoints(newStrokePoints);
                    // Each touch-down starts a new stroke holding one point. Later points are
                    // expected to be appended to this last element.
                    strokesList.add(newStrokedFreeElement);

                    Rect pageRect = mPages[hitPageIndex].getDisplayRect();
                    float xOffset = x + getScrollX() - pageRect.left;
                    float yOffset = pageRect.height() - (y + getScrollY() - pageRect.top);
                    float origX = (float)PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                    float origY = (float)PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

                    newStroke.setX((int) origX);
                    newStroke.setY((int) origY);

                    updateAndRefreshFreeDrawingAnnotation(mMovingAnnotation, true);

                } else {
                    isAnnotationDetected = false;
                }

            } else {// create a new Free drawing annotation
                // Drops any earlier pending drawing before a new one is built.
                mCreateFreeDrawingAnnotation = null;
                ColorDto color = AnnotationUtils.getColorDtoForFreeDrawing(getContext(), mAnnotationColor);

                // The flag is off during this redraw and turned on only after it, so the redraw
                // sees the view as not building.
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
                float origX = (float)PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                float origY = (float)PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

                newStroke.setX((int) origX);
                newStroke.setY((int) origY);

                // A zero-size box at the first point, meant to grow as the stroke extends.
                mBuildFreeDrawRectangle = new Rectangle(newStroke.getX(), newStroke.getY(), newStroke.getX(), newStroke.getY());
                mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

                // Initial bounds are a small box around the first point: 3 units wide and 2 units
                // high.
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

                // The new drawing is only held as pending here and not yet added to the cache.
                // Without a cache nothing is kept and the method returns false.
                if (mPageAnnotationsCache != null) {
                    mCreateFreeDrawingAnnotation = freeDrawingAnnotation;

                    return true;
                }
            }
        } else if (AnnotationType.LINE == type) {

            if (mMovingAnnotation != null && mMovingAnnotation instanceof StraightLine) {
                int pageIndex = ((StraightLine) mMovingAnnotation).getPageNumber() - 1;

                if (pageIndex == hitPageIndex) {
                    isAnnotationDetected = true;
                    // A straight line keeps its points in free-drawn elements too, so a move
                    // appends a stroke the same way as a free drawing.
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
                    float origX = (float)PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                    float origY = (float)PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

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
                float origX = (float)PageScreenConvertor.getCoordinateFromScreenToPage(xOffset, mScaleFactor);
                float origY = (float)PageScreenConvertor.getCoordinateFromScreenToPage(yOffset, mScaleFactor);

                newStroke.setX((int) origX);
                newStroke.setY((int) origY);

                mBuildFreeDrawRectangle = new Rectangle(newStroke.getX(), newStroke.getY(), newStroke.getX(), newStroke.getY());
                mBuildFreeDrawRectangle.setObjType("DOCUMENT_ANNOTATION_FIELD");

                // Same small initial bounds as a new free drawing.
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
                // The end styles are passed to the constructor and also set explicitly.
                straightLineAnnotation.setBeginEdjeType(mStraightLineBeginEdjeType);
                straightLineAnnotation.setEndEdjeType(mStraightLineEndEdjeType);
                // As with free drawing, the line is kept pending and not added to the cache here.
                if (mPageAnnotationsCache != null) {
                    mCreateStraightLineAnnotation = straightLineAnnotation;

                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Only pages from mVisiblePageStartIndex to mVisiblePageEndIndex are searched. Returns the
     * first page whose display rect contains the scrolled point, or -1 if none does.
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
     * Computes the bounding box, in page units, of all points in all strokes. Returns null for a
     * null or empty list, or when every stroke has no points.
     */
    private Rectangle getRectforStrokePoints(List<FreeDrawnElements> strokedFreeElements) {
        if (strokedFreeElements == null || strokedFreeElements.isEmpty()) {
            return null;
        }
        int topX, bottomX, topY, bottomY;
        // -1 marks "not yet seeded". The first point of the first non-empty stroke seeds all four
        // edges.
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
                // The else-if holds because the box always contains its seed point: a value above
                // the max cannot also be below the min.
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
     * Cancel removes what the current mode created or moved. It marks annotations as deleted in
     * the cache rather than dropping them, then always resets the move state.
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
                // Every highlight created in this session is marked deleted. The list is then
                // emptied, so a second cancel does nothing.
                if (!lsCreateHighlightAnnotations.isEmpty()) {
                    for (int i = 0; i < lsCreateHighlightAnnotations.size(); i++) {
                        lsCreateHighlightAnnotations.get(i).setDelete(true);
                        mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(i), false);
                    }
                    lsCreateHighlightAnnotations.clear();
                }
            }
        }
        // Reset happens even when there is no cache, so the next touch starts fresh.
        mMovingAnnotation = null;
        isAnnotationDetected = false;
        postInvalidate();
    }
}
