package com.solmetro.valnoro.pdf.viewer.v2;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceProviderType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import com.valnoro.good.GDUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer{

    private FoxitDoc mPdfDocument;
    private PDFPage[] mPages;
    private int mPageCount;
    private Bitmap mPageBitmap;

    private float mScaleFactor = 1f;

    /**
     * Both stay -1 until pages are laid out. Code indexing mPages with them assumes layout has
     * happened.
     */
    int mVisiblePageStartIndex = -1;
    int mVisiblePageEndIndex = -1;

    private Paint mBgPaint;

    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;

    private boolean mPresentationMode = false;
    private float mOrigScaleFactor = 1f;
    private int PDF_PRESENTACION_VIEW_BACKGROUND = Color.GRAY;

    private float getPageScale(int pageIdx){
        PDFPage page = mPages[pageIdx];
        if(page == null) {
            // Pages are created lazily, so a missing entry is initialised before its size is read.
            checkAndInitPage(this.mPdfDocument, pageIdx, 0f, 0f);
            page = mPages[pageIdx];
        }

        float scaleBaseOnWidth = getBaseWidth() / page.getSizeX();
        float scaleBaseOnHeight = getBaseHeight() / page.getSizeY();

        // Presentation mode fits the whole page, other modes fit the width. Example: base
        // 1000x1600 and page 500x1000 give width 2.0 and height 1.6. Presentation uses 1.6, other
        // modes use 2.0.
        return mPresentationMode ? Math.min(scaleBaseOnWidth,scaleBaseOnHeight) : scaleBaseOnWidth;
    }

    private boolean handleLink(MotionEvent event){
        if(this.mPdfDocument == null){
            return false;
        }

        // Only the first visible page is hit-tested. The index must already be laid out (not -1),
        // or this lookup throws.
        Rect tpp = mPages[mVisiblePageStartIndex].getDisplayRect();

        final float _x = event.getX() + getScrollX() - tpp.left;
        // PDF page space has its origin at the bottom, so y is flipped against the page's display
        // height. Example: display rect 1000 px high, touch 200 px below its top, gives _y = 800.
        final float _y = (tpp.bottom - tpp.top) - (event.getY() + getScrollY() - tpp.top);

        final float xx = PageScreenConvertor.getCoordinateFromScreenToPage(_x, mScaleFactor);
        final float yy = PageScreenConvertor.getCoordinateFromScreenToPage(_y, mScaleFactor);

        long linkDest = this.mPdfDocument.getLinkAtPoint(mVisiblePageStartIndex, (int) xx, (int) yy);

        if(linkDest == 0L){
            // No link right under the touch: probe around it
            int delta = (int) (50f / mScaleFactor);

            int x = (int) xx;
            int y = (int) yy;

            // Probes go left, right, below, above, and the first hit wins. Only the decreasing
            // side is clamped at 0.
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
        // A value of 1 is followed by an inner page lookup and 3 by an outer URI lookup. Any other
        // value is reported as not handled.
        if(dest == 1L){
            final int nPage = this.mPdfDocument.getLinkInnerPage(linkDest);

            // Jumping to a page drops any zoom and goes back to the original scale.
            mScaleFactor = mOrigScaleFactor;

            boolean presentationMode = mPresentationMode;

            // gotoPage runs in presentation mode either way. A caller that was not in it is
            // switched back at the end of this block.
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
                        // One second after the jump, the visible range is pinned to the target
                        // page and the page number is shown. This runs only when already in
                        // unzoomed presentation mode.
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
            // This is checked before the dialog so a missing provider gives a toast instead of a
            // prompt. It is checked again on click, so the send uses the providers present at that
            // time.
            if(GDUtils.isBlackBerryDynamicsApp(getContext())) {
                Vector<GDServiceProvider> gdServiceProviders = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceProviderType.GDSERVICEPROVIDERAPPLICATION);
                if (gdServiceProviders == null || gdServiceProviders.isEmpty()) {
                    Toast.makeText(getContext(), getContext().getText(R.string.pdf_link_url_open_blackberry_dynamics_access_not_installed), Toast.LENGTH_LONG).show();
                    return true;
                }
            }

            final String uri = this.mPdfDocument.getLinkOuterDest(linkId);

            // The dialog is not cancelable, so only its two buttons dismiss it.
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.pdf_link_url_open_dialog_title_txt))
                    .setMessage(getContext().getString(R.string.pdf_link_url_open_dialog_message_txt, uri))
                    .setPositiveButton(getContext().getString(R.string.pdf_link_url_open_dialog_positive_button_txt), new DialogInterface.OnClickListener() {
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
                                        // The URL is sent to the first provider returned.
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

    public void forceRefresh(){
        forceRefresh(0);
    }
    public void forceRefresh(long ms){
        // The Handler binds to the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The canvas is cleared before relayout so stale page content is not drawn under
                // the new layout.
                ValnoRoPDFView.this.mPageCanvas.drawColor(!mPresentationMode ? Color.GRAY : PDF_PRESENTACION_VIEW_BACKGROUND);
                ValnoRoPDFView.this.layoutVisiblePages(true, false);
                invalidate();
            }
        }, ms);
    }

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
     * Volatile so the flag's value is seen across threads. The synchronized blocks inside the
     * runnable lock the runnable, not this view.
     */
    private volatile boolean bInCachLoading = false;
    /**
     * Only one caching pass runs at a time. Every exit from the posted runnable must clear
     * bInCachLoading, or no later pass will start.
     */
    private void loadPagesToCache(){
        synchronized (this) {
            if (bInCachLoading) {
                return;
            }

            bInCachLoading = true;
        }

        // The visible range and scale are captured now. LoadPageToCache compares them with the
        // current fields and aborts the pass once the user scrolls or zooms.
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
                // A single-page document gets no caching pass here.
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

    private boolean LoadPageToCache(int nPage, int nRenderedPageEndIndex, int nRenderedPageStartIndex, float nScaleFactor){

        // Returning false stops the whole pass. This happens when the document is closed, the view
        // moved, or the scale changed since the pass began.
        if(mPages == null || nRenderedPageEndIndex != this.mVisiblePageEndIndex || nRenderedPageStartIndex != this.mVisiblePageStartIndex ||
                nScaleFactor != this.mScaleFactor){
            return false;
        }

        // Rendering holds mPageBitmap's lock, so it is serialised with anything else that locks
        // that bitmap.
        synchronized (this.mPageBitmap) {
            checkAndInitPage(this.mPdfDocument, nPage, 0f, 0f);

            mPages[nPage].loadPageDimensions(this.mPdfDocument);

            // A 0x0 page means its dimensions could not be loaded. It ends the pass rather than
            // rendering an empty page.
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

    private final Rect mVisibleRect;
    private final Canvas mPageCanvas;
    /**
     * Paints mBgPaint over the gaps around each visible page. Pages not yet initialised are
     * skipped.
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
                // In presentation mode the side gaps are getPageSpace wide. Full-width bands cover
                // the visible area above and below the page.
                drawRectSpaceleft.set(drawRect.left - getPageSpace(this.mPages[nPage]), drawRect.top, drawRect.left, drawRect.bottom);
                drawRectSpaceright.set(drawRect.right, drawRect.top, drawRect.right + getPageSpace(this.mPages[nPage]), drawRect.bottom);

                drawRectSpaceTop.set(mVisibleRect.left, mVisibleRect.top, mVisibleRect.right, drawRect.top);
                drawRectSpaceBottom.set(mVisibleRect.left, drawRect.bottom, mVisibleRect.right, mVisibleRect.bottom);
            }else {
                // Outside presentation mode pages stack vertically. Here the "left" and "right"
                // rects are the spacing above and below the page, and "Top" and "Bottom" are the
                // bands to its left and right.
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

    public boolean haveAnnotations(){
        if(this.mPages == null){
            return false;
        }
        boolean have = false;
        for(int pageIndex = 0; pageIndex < this.mPages.length; pageIndex++){
            // Deleted annotations can remain in the cache flagged as deleted. Only a non-deleted
            // one after rendering processing counts.
            List<Annotation> annotationsFromAnnotationViewList = this.mPageAnnotationsCache.getAnnotationsForPage(pageIndex);
            if(annotationsFromAnnotationViewList != null && !annotationsFromAnnotationViewList.isEmpty()){
                List<Annotation> annotationsForRendering = AnnotationUtils.processAnnotationsForRendering(annotationsFromAnnotationViewList);

                for(Annotation annotation : annotationsForRendering){
                    // Every processed annotation must be an AbsBaseAnnotation, or this cast
                    // throws.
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

    public void setAnnotationEdjeTypes(Annotation annotation,final AnnotationLineEndStyle beginEdjeType,final AnnotationLineEndStyle endEdjeType){
        mStraightLineBeginEdjeType = beginEdjeType;
        mStraightLineEndEdjeType = endEdjeType;
        final SharedPreferences.Editor settings = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        if(annotation != null){
            // A non-null annotation must be a StraightLine.
            final StraightLine straightLine = (StraightLine)annotation;
            straightLine.setBeginEdjeType(beginEdjeType);
            straightLine.setEndEdjeType(endEdjeType);
            invalidate();
        }
        // The styles are stored as enum ordinals in float preferences under per-account keys.
        // Readers must read a float and map it back by ordinal. Reordering AnnotationLineEndStyle
        // changes what stored values mean.
        settings.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_begin_edje", this.getContext()), mStraightLineBeginEdjeType.ordinal());
        settings.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_end_edje", this.getContext()), mStraightLineEndEdjeType.ordinal());
        // commit writes synchronously on the calling thread.
        settings.commit();
    }

    private PageAnnotationCache mPageAnnotationsCache;
    private PageNumberWindow mPageNumberWindow;
}
