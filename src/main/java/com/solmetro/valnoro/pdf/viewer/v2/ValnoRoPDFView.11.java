package com.solmetro.valnoro.pdf.viewer.v2;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    private boolean mMoveStraighLineAnno = false;

    private int nEditedStraightLine = 0;
    private int mEditStraightLineState = 0;

    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;
    private int mLastReferencePage;
    private float mScaleFactor = 1f;
    private OnSearchActionHooks mOnSearchActionHooks;
    // We save the annotation creation mode here
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;

    private boolean mPresentationMode = false;
    private boolean mInPresentationTap = false;
    private PDFPage[] mPages;
    private PageAnnotationCache mPageAnnotationsCache;
    private int mSizeChangePage = -1;
    private int mInTapEnlargeScrren = 0;

    public int getThumbSize(Context context) {
        // The size is fixed and does not depend on the context.
        return 1000;
    }

    private class CreateAnnotationGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ViewerInteractionEvent ev = translateEvent(e);
            boolean contTap = false;
            // Without a page event, or outside create mode, the tap is left unhandled.
            if (ev == null || !isStateCreate()) return false;
            if (mCreateAnnotationType == AnnotationType.ERASER) {
                contTap = eraseIfNeeded(ev, ev);
            }
            if (mCreateAnnotationType == AnnotationType.TEXT_COMMENT) {
                contTap = onCreateAnnotation(AnnotationType.TEXT_COMMENT, e.getX(), e.getY());
                // Create mode ends after one comment, even when creating it failed.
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

    private class DocumentGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ViewerInteractionEvent ev = translateEvent(e);

            // Links take priority over annotation taps.
            if (handleLink(e)) return true;

            boolean result = false;
            if (ev != null) {
                if (!mInPresentationTap) {
                    // Assumes the translated page index is within mPages.
                    result = LayerManager.onTap(ValnoRoPDFView.this, ev, mPages[ev.getPageIndex()], mScaleFactor, mPageAnnotationsCache, mPresentationMode);
                }

                if (result) {
                    redrawScreenContent(false);
                    mInPresentationTap = true;
                } else {
                    Activity activity = (Activity) getContext();
                    // The menu bars are shown when the flag is set, because this tap restores
                    // them; otherwise they are hidden.
                    activity.findViewById(R.id.layout_menu_bars).setVisibility(mInPresentationTap ? View.VISIBLE : View.GONE);
                    if (mPresentationMode && !isZoomed()) {
                        // If the previous page still reaches the scroll position, scroll one pixel
                        // past its right edge so the start index moves on to the next page.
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
                        // Clearing the flag is posted so it only takes effect after the current
                        // tap has been handled.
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

                        mInTapEnlargeScrren = 2;
                    }
                }
            }
            return result;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Resets the zoom and returns to the first visible page. It always returns false.
            if (isZoomed() && mPages != null && mVisiblePageStartIndex >= 0 && mPages[mVisiblePageStartIndex] != null) {
                setScaleToFitPage(mPages[mLastReferencePage]);
                gotoPage(mVisiblePageStartIndex, 0, 0);
                hardRefresh();
            }
            return false;
        }
    }

    public interface OnSearchActionHooks {

        public void hideKeyboard();

        public void onSearchResult(int searchResultsIndex);

        public void onSearchCancel();

        public void onSearchPreviousResult(int searchResultsIndex);

        public void onSearchNextResult(int searchResultsIndex);

    }

    @Override
    public void prepareForDocument(FoxitDoc fd) {
    }
    public interface OnMoveAnnotationHostListener
    {
        public void onActionUpForFreeDrawingAnno(FreeDrawing oldAnno, FreeDrawing newAnno);
        public void onActionUpForStraitLineAnno(StraightLine lineOld, StraightLine lineNew);
    }
    public class AnnotationReloader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void aVoid) {
            // Redraws once the reload has finished.
            postInvalidate();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (mPageAnnotationsCache != null && mPages != null && mPages.length > 0 ) {
                mPageAnnotationsCache.reloadAnnotations();
                String pdfFileHost = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()).name);
                // Loads annotations only for the visible page range, using the active account's
                // mail as the host.
                for (int i = mVisiblePageStartIndex; i <= mVisiblePageEndIndex; i++) mPageAnnotationsCache.checkAndLoadAnnotations(mPages[i], pdfFileHost);
            }
            return null;
        }
    }

    public static void getDeltas(List<PointDto> p, int frame, List<PointDto> deltas){
        deltas.clear();
        PointDto o1 = new PointDto();
        PointDto o2 = new PointDto();
        // deltas always ends up with two entries, o2 first and o1 second, even when p does not
        // hold exactly two points.
        deltas.add(o2);
        deltas.add(o1);
        if(p.size() != 2) return;
        // Integer length of the segment, truncated. If it is 0 (points under one unit apart), both
        // deltas stay as constructed.
        int ab = (int) Math.sqrt( ((p.get(1).getX()-p.get(0).getX()) *(p.get(1).getX()-p.get(0).getX())) + ((p.get(1).getY()-p.get(0).getY())*(p.get(1).getY()-p.get(0).getY())));
        if (ab > 0) {
            // o1 runs along the segment, scaled to about frame units. Example: p0=(0,0), p1=(3,4),
            // frame=10 gives ab=5, o1=(6,8), o2=(-6,-8).
            o1.setX((p.get(1).getX() - p.get(0).getX()) * frame / ab);
            o1.setY((p.get(1).getY() - p.get(0).getY()) * frame / ab);
            o2.setX(-o1.getX());
            o2.setY(-o1.getY());
        }
    }

    private Rectangle GetAnnotationMinRect(AbsBaseAnnotation materialAnno){
        Rectangle rect = materialAnno.getRectangle();
        float margin = 50;
        // Any side shorter than margin grows by margin at each end, and the smaller coordinate
        // stays smaller. Example: x1=100, x2=120 becomes 50 and 170.
        if(Math.abs(rect.getX1() - rect.getX2()) < margin){
            rect = rect.getX1() < rect.getX2() ? new Rectangle(rect.getX1() - margin, rect.getY1(), rect.getX2() + margin, rect.getY2()) : new Rectangle(rect.getX1() + margin, rect.getY1(), rect.getX2() - margin, rect.getY2());
        }
        rect = Math.abs(rect.getY1() - rect.getY2()) < margin ? rect.getY1() < rect.getY2() ? new Rectangle(rect.getX1(), rect.getY1()-margin, rect.getX2(), rect.getY2()+margin) : new Rectangle(rect.getX1(), rect.getY1() + margin, rect.getX2(), rect.getY2() - margin) : rect;
        return rect;
    }

    public void onStraightLineTap(ViewerInteractionEvent ev, StraightLine line, Rect rect) {
        getAnnotationListener().onStraightLineTap(ev, line, rect);
        // Marks the edited line by the negated sum of its truncated coordinates. Example: X1=10,
        // X2=30, Y1=20, Y2=40 gives -100. A line whose sum is 0 looks the same as no line being
        // edited.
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
    public void resetnEditedStraightLine(){
        // The mark is kept while a straight line is being moved.
        if(mMoveStraighLineAnno) return;
        nEditedStraightLine = 0;
        invalidate();
    }

    private boolean isChangePortrateLandscape(int X1, int X2, int Y1, int Y2){
        // True only when the x and y orders disagree. It is false if either pair is equal.
        return (X1 > X2 && Y1 < Y2) || (X1 < X2 && Y1 > Y2);
    }
}
