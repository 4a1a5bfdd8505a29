/*
 * Ties a NativeAction to the quadrilateral areas that belong to it; both are fixed at
 * construction.
 */
package com.solmetro.valnoro.pdf.model;

public class Hyperlink {

	private final NativeAction action;
	private final Quadrilateral[] areas;

	public Hyperlink(NativeAction action, Quadrilateral[] areas) {
		this.action = action;
		this.areas = areas;
	}

	public NativeAction getAction() {
		return action;
	}

	public Quadrilateral[] getAreas() {
		return areas;
	}

	@Override
	public String toString() {
		// Reports only the number of areas, not their coordinates; a null areas array makes this
		// throw NullPointerException.
		return "Hyperlink[areas=" + getAreas().length + ",action=" + getAction() + "]";
	}
}
