/*
 * Package-private holder that ties a page index to its rectangle and the matrix stored as
 * pageToScreen. All three values are set once at construction and returned exactly as stored.
 */
package com.solmetro.valnoro.viewer;

import android.graphics.Matrix;
import android.graphics.RectF;

class VisiblePage {
    private final int pageIndex;
    private final RectF pageRect;
    private final Matrix pageToScreen;

    public VisiblePage(int pageIndex, RectF pageRect, Matrix pageToScreen) {
        this.pageIndex = pageIndex;
        this.pageRect = pageRect;
        this.pageToScreen = pageToScreen;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public RectF getPageRect() {
        return pageRect;
    }

    public Matrix getPageToScreen() {
        return pageToScreen;
    }
}
