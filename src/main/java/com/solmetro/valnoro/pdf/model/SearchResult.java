package com.solmetro.valnoro.pdf.model;

import android.graphics.RectF;

public class SearchResult {

	private final RectF[] rects;

	public SearchResult(RectF[] rects) {
		this.rects = rects;
	}

	/** @return boxes surrounding the matched strings. */
    public RectF[] getRects() {
		return rects;
	}

}
