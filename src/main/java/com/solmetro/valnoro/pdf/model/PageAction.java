/*
 * NativeAction whose only data is a page index, stored as given with no range check; toString
 * prints that index.
 */
package com.solmetro.valnoro.pdf.model;

public class PageAction implements NativeAction {

    private final int pageIndex;

    public PageAction(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public String toString() {
        return "PageAction[pageIndex=" + getPageIndex() + "]";
    }
}
