package com.solmetro.valnoro.activity;

import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.PdfView_new;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Adapter for the list that shows the PDF pages
 */
public class PagesListAdapter extends ArrayAdapter<Integer> {
    /**
     * Only the page views currently bound by getView; every bulk update below (scale, matrix,
     * fling, search) loops over these, so a view must leave this map as soon as it is rebound to
     * another page.
     */
    private final AppCompatActivity mContext;
    private final FoxitDoc mDocument;
    private final Map<Integer, PdfView_new> mVisible = Maps.newHashMap();
    private int mCurrentX;
    private Matrix mMatrix;
    private boolean mFling;
    /**
     * Used only by move to bound horizontal scrolling; updateScale stores it but setImage does not
     * read it.
     */
    private float mScale=1;      // Current zoom scale of the pages

    /**
     * Constructor also accepts the document to include in the adapter
     * @param context The calling activity
     * @param document The PDF document to show
     */
    public PagesListAdapter(AppCompatActivity context, FoxitDoc document) {
        super(context, R.layout.page_layout);
        
        mMatrix = new Matrix();
        mContext = context;
        mDocument = document;

        // One item per page, the item being the page index from 0 to CountPages() - 1; a document
        // with no pages gives an empty list.
        for (int i = 0; i < document.CountPages(); ++i) {
            add(i);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A page that already has a bound view gets that same view back, unless the recycler
        // offers a different view, which is then rebound instead.
        View v = mVisible.get(position);
        if (v != null && (convertView == null || convertView == v)) {
            return v;
        }

        // A recycled view still belongs to its old page, so its bitmap is cleared and its old
        // index dropped from mVisible before it is rebound.
        if (convertView != null) {
            final PdfView_new pdfView = (PdfView_new) convertView;
            pdfView.setImageBitmap(null);
            if (mVisible.get(pdfView.getPageIndex()) == pdfView) {
                mVisible.remove(pdfView.getPageIndex());
            }
            pdfView.recycle();
        } else {
            convertView = new PdfView_new(mContext);
        }

        final PdfView_new pdfView = (PdfView_new) convertView;
        pdfView.setPageIndex(position);
        mVisible.put(position, pdfView);

        final int width = (int) mDocument.GetPageSizeX(position);
        final int height = (int) mDocument.GetPageSizeY(position);
        pdfView.setMinimumWidth(width);
        pdfView.setMinimumHeight(height);

        // While flinging, no image is set; setFling(false) later calls setImage on every visible
        // view whose image is not shown.
        if (!mFling) {
            setImage(pdfView);
        }

        return convertView;
    }

    /**
     * Update the scale according to the given value. Will also resize the images in the ListView
     * @param scale The new scale
     */
    public void updateScale(float scale) {
        mScale=scale;

        for (PdfView_new pdfView: mVisible.values()) {
            setImage(pdfView);
        }
    }

    /**
     * Temporarily resize ListView items using the matrix
     * @param scale The new scale
     */
    public void tempResize(float scale) {

        // postScale multiplies onto the shared matrix, so two calls with 2 give 4x until setImage
        // resets it.
        mMatrix.postScale(scale, scale);

        for (PdfView_new pdfView: mVisible.values()) {
            pdfView.setImageMatrix(mMatrix);
        }
    }

    /**
     * Set fling value, which is true while ListView is flinging
     * @param fling Whether the ListView is flinging
     */
    public void setFling(boolean fling) {
        // Only the change from flinging to not flinging sets the pending images; setting the same
        // value again does nothing.
        if (mFling && !fling) {
            for (PdfView_new pdfView: mVisible.values()) {
                if (!pdfView.isImageShown()) {
                    setImage(pdfView);
                }
            }
        }

        mFling = fling;
    }

    /**
     * Clear search by restoring the original bitmap for all visible pages
     */
    public void clearSearch() {
        for (PdfView_new pdfView : mVisible.values()) {
            pdfView.restoreOriginalImageBitmap();
        }
    }

    /**
     * The setImage method will take the specified PDF view and set its size
     * @param pdfView The PDF page to resize
     */
    private void setImage(PdfView_new pdfView) {
        int index = pdfView.getPageIndex();

        // reset the matrix
        mMatrix.setScale(1, 1);
        // setTranslate replaces the whole matrix, so this leaves the identity matrix.
        mMatrix.setTranslate(0, 0);
        mCurrentX = 0;

        final Display display = mContext.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        // This value is a height: display width times page height over page width, e.g. a page 500
        // wide and 1000 high on a 1080-pixel display gives 2160.
        width = (int) (mDocument.GetPageSizeY(index)/mDocument.GetPageSizeX(index)*width);

        pdfView.setAdjustViewBounds(true);
        // Minimum and maximum are set to the same value, which pins the view's height.
        pdfView.setMinimumHeight(width);
        pdfView.setMaxHeight(width);

        pdfView.setImageMatrix(mMatrix);
    }

    /**
     * focusOnSearchResult clears the search results and refreshes the current page if it is visible
     */
    public void focusOnSearchResult()
    {
        // first of all, clear any current search results
        clearSearch();

        // find the current page
        int currentPage = mDocument.getCurrentPageIndex();

        // check if that page is visible in the view
        PdfView_new pdfView = mVisible.get(currentPage);

        if (pdfView != null)
        {
            // current page is visible - so resize just that page
            setImage(pdfView);
        }
    }

    /**
     * Scroll the page by the given offsets
     * @param adx the difference in X-axis
     * @param ady the difference in Y-axis
     * @return If the scroll was successfully done
     */
    public boolean move(int adx, int ady) {
        final Display display = mContext.getWindowManager().getDefaultDisplay();
        final int width = display.getWidth();

        // Zero offsets leave the matrix untouched and report no scroll.
        if (adx == 0 && ady == 0) {
            return false;
        }

        // mCurrentX is the summed horizontal offset and stays at or below 0. With width 1000 and
        // scale 2, docWidth is 2000, so X can reach -1000 but no further; a horizontal step past
        // either bound is dropped while the vertical step still applies.
        float docWidth = width * mScale;
        if ((adx < 0 && mCurrentX + docWidth + adx >= width) || (adx > 0 && mCurrentX + adx <= 0)) {
            mCurrentX += adx;
            mMatrix.postTranslate(adx, ady);
        } else {
            mMatrix.postTranslate(0, ady);
        }

        // All visible views share the one matrix instance.
        for (PdfView_new pdfView : mVisible.values()) {
            pdfView.setImageMatrix(mMatrix);
        }

        return true;
    }
}
