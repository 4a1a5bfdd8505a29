/*
 * Holds one extracted character with its origin point and bounding box; all three are set once in
 * the constructor, and the PointF and RectF are kept as passed, not copied.
 */
package com.solmetro.valnoro.pdf.model;

import android.graphics.PointF;
import android.graphics.RectF;

public class CharInfo {
	private final char ch;
	private final PointF origin;
	private final RectF bbox;

	public CharInfo(char ch, PointF origin, RectF bbox) {
        this.ch = ch;
        this.origin = origin;
        this.bbox = bbox;
    }

    /** The character. */
	public char getCh() {
		return ch;
	}

    /** The character's origin. */
	public PointF getOrigin() {
		return origin;
	}

    /** The character's bounding box. */
	public RectF getBbox() {
		return bbox;
	}
}
