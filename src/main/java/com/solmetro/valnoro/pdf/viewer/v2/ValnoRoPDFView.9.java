package com.solmetro.valnoro.pdf.viewer.v2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.Scroller;
import androidx.appcompat.app.AppCompatActivity;
import com.solmetro.gd.apache.http.conn.util.InetAddressUtils;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.WatermarkItem;
import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {
    private final Scroller mScroller;
    private final Rect mVisibleRect;
    private PageAnnotationCache mPageAnnotationsCache;
    private boolean mPauseFreeDrawingAnno;
    private boolean mMoveFreeDrawingAnno;
    private Paint mBgPaint;
    private FoxitDoc mPdfDocument;
    private PDFPage[] mPages;
    private int mPageCount;
    private float mScaleFactor = 1f;
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;
    private ValnoRoAPIClient mAPIClient;
    private boolean mReadConfirmationRequired = false;
    private List<WatermarkItem> mWatermarkList = null;
    private String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";
    private boolean mPresentationMode = false;
    private float mOrigScaleFactor = 1f;
    private int PDF_PRESENTACION_VIEW_BACKGROUND = Color.GRAY;
    private boolean mStartPresentation = false;
    private boolean mMoveStraighLineAnno;
    private Annotation mMovingAnnotation;
    private boolean isAnnotationDetected;

    private FreeDrawing mAnnoFreeDrawingInitialMvValues;
    private StraightLine mAnnoStraightLinegInitialMvValues;
    private int nEditedStraightLine = 0;

    /**
     * Method for setting the move annotation mode
     *
     * @param annotation The ValnoRo Annotation
     * @param isMoving   mode indicator (true - if the move annotation mode is on | false otherwise)
     */
    public void setMoveAnnotationMode(Annotation annotation, boolean isMoving) {
        // The pause flag is cleared on every call, whatever the annotation type.
        mPauseFreeDrawingAnno = false;
        if (annotation instanceof FreeDrawing) {
            if (isMoving) {
                mMoveFreeDrawingAnno = true;
                isAnnotationDetected = true;
                mMovingAnnotation = annotation;
                // This is a deep copy with new rectangle, element and point objects, so moving the
                // live annotation leaves it unchanged.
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

            // Only straight lines recompute nEditedStraightLine and invalidate here; a free
            // drawing does not redraw from this method.
            if( annotation instanceof AbsBaseAnnotation ){

                if( isMoving) {
                    // The value is the sum of the rectangle's four coordinates, each truncated
                    // toward zero before adding. For example, (10.7, 20.2, 30.9, 40.5) gives 10 +
                    // 20 + 30 + 40 = 100. Leaving move mode resets it to 0.
                    nEditedStraightLine = (int) ((AbsBaseAnnotation)annotation).getRectangle().getX1() + (int) ((AbsBaseAnnotation)annotation).getRectangle().getX2() + (int) ((AbsBaseAnnotation)annotation).getRectangle().getY1() + (int) ((AbsBaseAnnotation)annotation).getRectangle().getY2();
                }else {
                    nEditedStraightLine = 0 ;
                }
                invalidate();
            }
        }
    }


    /**
     * The order matters: move mode is left first, then the geometry is restored from anno, then
     * the annotation is refreshed with false. Annotations of other types are ignored.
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
     * The rectangle and element list are taken by reference from anno, so both annotations share
     * them afterwards. Nothing happens if either argument is null.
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
     * Unlike cancel, nothing is restored; the moved geometry is refreshed with true.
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
            // The copy is marked editable and as an insert, carrying over the original's color,
            // width, local id, page and modified date.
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
            // Watermark lines are indexed from 1 to lineCount inclusive. Only a line that exactly
            // equals a placeholder is replaced, and it is written back into the item itself.
            for (int i = 1; i <= watermark.lineCount(); i++) {
                String replacement = null;
                if ("{UserEmail}".equals(watermark.getLine(i))) {
                    replacement = userName;
                }
                if ("{datetime}".equals(watermark.getLine(i))) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
                    // Local time is formatted in the default locale and followed by " UTC" and
                    // then the offset, e.g. "... 14:30 UTC +02:00".
                    String currentDateTime = sdf.format(calendar.getTime()) + " UTC";
                    // When the offset comes back as five characters, like "+0200", a colon is
                    // inserted to give "+02:00". A zero offset contains "00:00" and is left out,
                    // so only "UTC" is shown.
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
                    String deviceIpAddress = getLocalIpAddress();
                    // An empty result means no non-loopback IPv4 address was found or the
                    // interface query failed, so the watermark falls back to 127.0.0.1.
                    if (deviceIpAddress.equals("")) {
                        deviceIpAddress = "127.0.0.1";
                    }
                    replacement = deviceIpAddress;
                }

                if ("{UserName}".equals(watermark.getLine(i))) {
                    // A null or empty full name falls back to the user name.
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

    public String getLocalIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order. IPv6 addresses are
            // skipped, and a SocketException yields "".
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
        // -1 means no page is visible yet. The loop covers start to end inclusive, and end must
        // stay below mPages.length.
        if (mPages == null || mVisiblePageStartIndex < 0) return reseted;
        for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) {
            if (mPages[i] != null) {
                // Returns true if any visible page had a candidate reset; every page is still
                // processed.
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
        // Erase detection is off while a free drawing or straight line is being moved. nextEvent's
        // page index must be a valid index into mPages.
        if (nextEvent != null && !mMoveFreeDrawingAnno && !mMoveStraighLineAnno) {
            Annotation detectedAnnotation = LayerManager.isAnnotationDetected(this, nextEvent, mPages[nextEvent.getPageIndex()], mScaleFactor, mPageAnnotationsCache, event, mPresentationMode);
            if (detectedAnnotation != null) {
                ((AbsBaseAnnotation) detectedAnnotation).setEraseCandidate(true);
                if (null != getAnnotationListener()) {
                    getAnnotationListener().onStartCreateAnnotation();
                }
                // postInvalidate is used so the redraw can be requested from any thread.
                postInvalidate();
                return true;
            }
        }
        return false;
    }

    public boolean setAnnoterVisibilityForDocument(Context context, String docGuid, String accountId, boolean isVisible) {
        ParameterVerifier.verifyNonEmptyString(accountId, "User id cannot be null or empty");
        ParameterVerifier.verifyNonEmptyString(docGuid, "Document guid cannot be null or empty");

        return DocumentAnnotationsDataHelper.updateAnnoterVisibilityForDocument(context, docGuid, accountId, isVisible);
    }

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


    public void setPresentationMode(boolean mode) {
        // A single-page document is always put into presentation mode, whatever mode is passed.
        mPresentationMode = mPageCount == 1 ? true : mode;

        // The current page is saved before reset() so the view can return to it afterwards.
        int nCurrentPage = mVisiblePageStartIndex;
        reset();

        mBgPaint.setColor(mPresentationMode ? PDF_PRESENTACION_VIEW_BACKGROUND : Color.GRAY);
        if (mPresentationMode) mStartPresentation = true;

        // The view jumps to the last page first and then back to the saved page.
        setInitialPage(0);
        mVisiblePageStartIndex = 0;
        gotoPage(mPageCount - 1, 0, 0);
        gotoPage(nCurrentPage, 0, 0);


        ((AppCompatActivity) getContext()).findViewById(R.id.read_confirmation_accept_view).setVisibility(GONE);

        hardRefresh();

        // Posted so the check runs after the current message has finished, once hardRefresh has
        // been issued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                showConfirmationIfNeeded(nCurrentPage);
            }
        });

    }
    private boolean isZoomed(){
        // This is an exact float comparison, so any difference from the original scale counts as
        // zoomed.
        return mOrigScaleFactor != mScaleFactor;
    }

    /**
     * Smoothly scrolls horizontally so that the given page is shown
     *
     * @param iPageIndexToLeft index of the page to scroll to
     */
    private void scrollSmoothlyX(final int iPageIndexToLeft) {
        // Calls with an index out of range, a page that isn't created yet or a page with no
        // display rect are ignored.
        if (iPageIndexToLeft > mPageCount - 1 || iPageIndexToLeft < 0 || mPages[iPageIndexToLeft] == null || mPages[iPageIndexToLeft].getDisplayRect() == null)
            return;

        // The scroll target is the page's left edge minus its side space, plus 1. For example,
        // left 1000 and space 40 give 961; from scrollX 200 the scroll runs 761 px.
        int pxlDelta = mPages[iPageIndexToLeft].getDisplayRect().left - getPageSpace(mPages[iPageIndexToLeft]) + 1;
        // A new scroll starts only when the scroller is idle, so a call made during a running
        // scroll is dropped.
        if (mScroller.isFinished()) {
            mScroller.startScroll(getScrollX(), getScrollY(), pxlDelta - getScrollX(), 0, 750);
            // The follow-up runs 800 ms later, 50 ms after the 750 ms scroll ends. mPages is
            // checked again because the view may have been cleared in between.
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

        // Missing pages are created on demand, both this page and the one before it.
        PDFPage nextPage = mPages[pageIndex];
        if (nextPage == null) {
            checkAndInitPage(mPdfDocument, pageIndex, 0, 0);
            nextPage = mPages[pageIndex];
        }

        // Page 0 has no previous page, so only its own space counts. Otherwise the larger space of
        // the two neighbors is used.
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
        float fCurrentScale = getPageScale(page.getPageNumber());
        int pageWidth = (int) (page.getSizeX() * fCurrentScale);
        int MIN_PAGE_SPACE = (int) (12 * fCurrentScale);
        // The page is centered with at least 12 px of scaled margin. For example, width 1080 and
        // page 900 give (1080 - 900) / 2 = 90 > 12, so 91 is returned. A page wider than the view
        // gives a negative half, so the minimum is used.
        return (mVisibleRect.width() - pageWidth) / 2 > MIN_PAGE_SPACE ? (mVisibleRect.width() - pageWidth) / 2 + 1 : MIN_PAGE_SPACE;
    }

    /**
     * Corrects the visible start page index to the page whose center is on screen
     */

    private void setPresentationPage() {
        setPresentationPage(getWidth());
    }

    private void setPresentationPage(int iMaxX) {
        if (mVisiblePageStartIndex < 0) return;
        // This moves at most one page per call. If the start page's center (left + right) / 2 lies
        // left of scrollX, the next page becomes the start; if it lies past the right edge, the
        // previous one does. For example, left 0 and right 1000 give center 500, so scrollX 600
        // advances.
        if ((mPages[mVisiblePageStartIndex].getDisplayRect().right + mPages[mVisiblePageStartIndex].getDisplayRect().left) / 2 < getScrollX() && mVisiblePageStartIndex < mPages.length - 1) {
            mVisiblePageStartIndex++;
            WDLog.getLog().debug(ValnoRoPDFView.class, "----- Corrected 1 mVisiblePageStartIndex left:" + mPages[mVisiblePageStartIndex].getDisplayRect().left + "   right=" + mPages[mVisiblePageStartIndex].getDisplayRect().right);
        } else if (((mPages[mVisiblePageStartIndex].getDisplayRect().right + mPages[mVisiblePageStartIndex].getDisplayRect().left) / 2) > getScrollX() + iMaxX && mVisiblePageStartIndex > 0) {
            mVisiblePageStartIndex--;
            WDLog.getLog().debug(ValnoRoPDFView.class, "-----  Corrected 2 mVisiblePageStartIndex left:" + mPages[mVisiblePageStartIndex].getDisplayRect().left + "   right=" + mPages[mVisiblePageStartIndex].getDisplayRect().right);
        }
        // The index is clamped to [0, mPages.length - 1] after any correction.
        mVisiblePageStartIndex = Math.min(mVisiblePageStartIndex, mPages.length - 1);
        mVisiblePageStartIndex = Math.max(mVisiblePageStartIndex, 0);
    }

    private void showConfirmationIfNeeded(int newVisibilePageIndex) {
        // The accept view is shown only on the last page when read confirmation is required; this
        // method never hides it.
        if (newVisibilePageIndex == mPageCount - 1 && mReadConfirmationRequired) {
            ((AppCompatActivity) getContext()).findViewById(R.id.read_confirmation_accept_view).setVisibility(VISIBLE);
        }
    }
}
