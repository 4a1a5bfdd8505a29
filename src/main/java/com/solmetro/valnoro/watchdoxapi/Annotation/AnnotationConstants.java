/*
 * Shared constants for annotations: type names as string identifiers, text comment icon sizes, an
 * operation mode enum, and three on/off state enums whose constants map to 1 or 0.
 */
package com.solmetro.valnoro.watchdoxapi.Annotation;

public class AnnotationConstants {

    public static final String ANNOTATION_TYPE_FREE_DRAWING = "FREE_DRAWING";
    public static final String ANNOTATION_TYPE_HIGHLIGHT = "HIGHLIGHT";
    public static final String ANNOTATION_TYPE_TEXT_COMMENT = "TEXT_COMMENT";
    public static final String ANNOTATION_TYPE_LINE = "LINE";
    public static String CREATE_ANNOTATION_TYPE_NONE = "none";

    /**
     * Text comment icons come in two square sizes, 40 and 48 on each side.
     */
    public static final int TEXT_COMMENT_SMALL_SIZE_WIDTH = 40;
    public static final int TEXT_COMMENT_SMALL_SIZE_HEIGHT = 40;

    public static final int TEXT_COMMENT_LARGE_SIZE_WIDTH = 48;
    public static final int TEXT_COMMENT_LARGE_SIZE_HEIGHT = 48;

    /**
     * Marks whether the user is creating an annotation, editing one, or doing neither.
     */
    public static enum AnnotationOperation {
        OPERATION_NONE,
        CREATE_ANNOTATION,
        EDIT_ANNOTATION
    }

    /**
     * getCode gives the integer form of each state, and no method here turns a code back into a
     * constant.
     */
    public enum AnnotationSync {
        TRUE(1),
        FALSE(0);

        private int code;

        private AnnotationSync(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum AnnotationVisibleState {
        TRUE(1),
        FALSE(0);

        private int code;

        private AnnotationVisibleState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum AnnotationDeleteState {
        TRUE(1),
        FALSE(0);

        private int code;

        private AnnotationDeleteState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
