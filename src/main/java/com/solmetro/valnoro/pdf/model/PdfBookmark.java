/*
 * Mutable node of a bookmark tree: each bookmark has a title, a page index and a list of child
 * bookmarks, all set through plain setters. A new instance holds null, 0 and null until set, so
 * code walking the tree must allow a null child list.
 */
package com.solmetro.valnoro.pdf.model;

import java.io.Serializable;
import java.util.List;

/**
 * class to model PDF bookmarks.
 * Consists of:
 *      - bookmark title
 *      - bookmark page index
 *      - list of child bookmarks
 */
public class PdfBookmark implements Serializable {
    private String bookMarkTitle;
    private int bookMarkPage;
    private List<PdfBookmark> childBookmarks;


    public String getBookMarkTitle() {
        return bookMarkTitle;
    }

    public void setBookMarkTitle(String bookMarkTitle) {
        this.bookMarkTitle = bookMarkTitle;
    }

    public int getBookMarkPage() {
        return bookMarkPage;
    }

    public void setBookMarkPage(int bookMarkPage) {
        this.bookMarkPage = bookMarkPage;
    }

    public List<PdfBookmark> getChildBookmarks() {
        return childBookmarks;
    }

    public void setChildBookmarks(List<PdfBookmark> childBookmarks) {
        this.childBookmarks = childBookmarks;
    }
}
