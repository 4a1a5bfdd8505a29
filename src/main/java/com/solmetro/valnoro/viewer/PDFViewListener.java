/*
 * Callbacks a PDF view sends when a link is opened or a page is long-pressed.
 */
package com.solmetro.valnoro.viewer;

public interface PDFViewListener {

    void onOpenUrl(String url);

    void onPDFPageLongPress(ViewerInteractionEvent tapEvent);
}
