/*
 * Kinds of annotation, plus NONE as a value with no kind.
 */
package com.solmetro.valnoro.model;

public enum AnnotationType {

	HIGHLIGHT, FREE_DRAWING, TEXT_COMMENT, ERASER, LINE, NONE;
	
}
