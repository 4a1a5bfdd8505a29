/*
 * Abstract Android View that PDF viewers extend: it holds the host and annotation listeners and
 * runs text search through the document that the subclass returns from getPdfDocument. The
 * isMatchFound flag is set by search and cleared by search and clearSearch, and isSearchinProgress
 * combines it with the document's current page index. search and clearSearch call the host
 * listener's refreshMenuOptions, so the host listener must be set first. For every document search
 * call, a return of zero means no match, which shows a toast instead of calling focusSearch.
 */
package com.solmetro.valnoro.pdf.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.viewer.AnnotationListener;

/**
 * Base implementaion of PDF Viewer, Any version of PDF View must extend
 * this class.
 */
public abstract class AbsPDFViewer extends View implements PDFViewer {

    private PDFViewHostListener mPDFViewHostListener;
    private AnnotationListener mAnnotationListener;

    public AbsPDFViewer(Context context) {
        super(context);
    }

    public AbsPDFViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPDFViewer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PDFViewHostListener getPDFViewHostListener() {
        return this.mPDFViewHostListener;
    }

    @Override
    public void setPDFViewHostListener(PDFViewHostListener pdfviewhostlistener) {
        mPDFViewHostListener = pdfviewhostlistener;
    }

    public void setAnnotationListener(AnnotationListener listener) {mAnnotationListener = listener; }

    public AnnotationListener getAnnotationListener() {return mAnnotationListener; }

    /**
     * Records whether the last search found anything; findNext and findPrevious leave it
     * unchanged.
     */
    private boolean isMatchFound = false;

    @Override
    public boolean isSearchinProgress() {
        // A missing document or a negative current page index reports no search in progress, even
        // after a match.
        return getPdfDocument() != null
                && (getPdfDocument().getCurrentPageIndex() >= 0)
                && isMatchFound;
    }

    /**
     * Search Text
     * @param searchText
     */
    @Override
    public void search(String searchText) {
        isMatchFound = false;
        // A zero from startSearch means no match; any other value is taken as at least one match.
        if (getPdfDocument().startSearch(searchText) == 0) {
            isMatchFound = false;
            Toast.makeText(getContext(), getContext().getText(R.string.no_match_found),
                    Toast.LENGTH_SHORT).show();
        } else {
            isMatchFound = true;
            focusSearch();
        }
        // Runs in both branches so the host can refresh its menu for the new search state.
        getPDFViewHostListener().refreshMenuOptions();
    }

    /**
     * Move to the next Search Result
     */
    @Override
    public void findNext() {
        // A zero return means there is no further match, and the view stays where it is.
        if (getPdfDocument().findNextMatch() == 0) {
            Toast.makeText(getContext(), getContext().getText(R.string.reached_end_of_results),
                    Toast.LENGTH_LONG).show();
        } else {
            focusSearch();
        }
    }

    /**
     * Move to the previous Search Result
     */
    @Override
    public void findPrevious() {
        if (getPdfDocument().findPrevious() == 0) {
            Toast.makeText(getContext(), getContext().getText(R.string.reached_start_of_results),
                    Toast.LENGTH_LONG).show();
        } else {
            focusSearch();
        }
    }

    @Override
    public void clearSearch() {
        isMatchFound = false;
        getPdfDocument().clearSearch();
        // Redraws so that search highlights the document no longer holds disappear.
        invalidate();
        getPDFViewHostListener().refreshMenuOptions();
    }

    @Override
    public void cleanup() {
        
    }
}
