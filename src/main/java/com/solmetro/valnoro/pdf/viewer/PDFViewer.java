package com.solmetro.valnoro.pdf.viewer;

import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.pdf.FoxitDoc;

/**
 * Interface to support implementation of any style of PDF Viewer.
 */
public interface PDFViewer {

    /**
     * Lets the viewer ask its host to rebuild menu options. AbsPDFViewer calls it after a search
     * starts and after a search is cleared.
     */
    public interface PDFViewHostListener {
        void refreshMenuOptions();
    }

    /**
     * scroll the pdf view to the given page number.
     * @param pageNumber
     */
    void gotoPage(int pageNumber);

    /**
     * Utionity function to enable the Activity set up the Pages Management View
     * @param docInfo
     */
    void prepareForDocument(FoxitDoc docInfo);

    /**
     * Utility function to enable the Activity set up the Pages Management View
     * @param docDoc
     * @param forceReset
     */
    void prepareForDocument(FoxitDoc docDoc, boolean forceReset);

    /**
     * assigns the given PDF document to this View
     * @param docDoc
     */
    void setPdfDocument(FoxitDoc docDoc);

    /**
     * Returns the attached PDF document for this view.
     * @return
     */
    FoxitDoc getPdfDocument();

    PDFViewHostListener getPDFViewHostListener();

    void setPDFViewHostListener(PDFViewHostListener pdfviewhostlistener);

    void setWatermarks(WatermarkList watermarkList, String currentUser, String datetimeData);

    /**
     * Check is search is in progress or not
     * @return
     */
    boolean isSearchinProgress();

    /**
     * search given text in the document
     * @param searchText
     */
    void search(String searchText);

    /**
     * Move to the next search result
     */
    void findNext();

    /**
     * Move to the previous search result
     */
    void findPrevious();

    /**
     * Clear search
     */
    void clearSearch();
    
    /**
     * Moves the view to the current match. AbsPDFViewer calls it only after search, findNext or
     * findPrevious reports a match.
     */
    void focusSearch();

    /**
     * Release hook. The AbsPDFViewer version does nothing, so subclasses free their own resources
     * here.
     */
    void cleanup();
}
