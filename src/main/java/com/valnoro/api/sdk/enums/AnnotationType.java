/*
 * Declares nine plain constants on one line, no methods.
 */
package com.valnoro.api.sdk.enums;

public enum AnnotationType {
    GEOMETRICAL_OBJECT, ARROW, TEXT_COMMENT, INLINE_TEXT_COMMENT, STRIKEOUT, UNDERLINE, HIGHLIGHT, FREE_DRAWING, LINE
}
