/*
 * Declares ten plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum AnnotationFlagsEnum {
    INVISIBLE,
    HIDDEN,
    PRINT,
    NO_ZOOM,
    NO_ROTATE,
    NO_VIEW,
    READ_ONLY,
    LOCKED,
    TOGGLE_NO_VIEW,
    LOCKED_CONTENTS
}
