/*
 * Declares ten plain constants; ordinals follow the two declaration lines.
 */
package com.valnoro.api.sdk.enums;

public enum AnnotationLineEndStyle {
    LE_SQUARE, LE_CIRCLE, LE_DIAMOND, LE_OPEN_ARROW, LE_CLOSED_ARROW, LE_NONE,
    LE_BUTT, LE_R_OPEN_ARROW, LE_R_CLOSED_ARROW, LE_SLASH
}
