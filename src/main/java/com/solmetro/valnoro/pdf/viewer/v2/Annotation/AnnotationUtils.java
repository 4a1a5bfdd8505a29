/*
 * Orders a page's annotations for drawing and for tap hit-testing, and converts annotation colors
 * between Android color ints, icon drawables and the ColorDto values supplied by AnnotationColor.
 * Both ordering methods first split the input into per-type buckets with getAnnotationsByType,
 * then join the buckets in a fixed order, sorting by last-modified date with the two nested
 * comparators. The color helpers look up resource colors through the given Context on every call
 * and compare them by exact int value or by equals; nothing is cached or shared between calls.
 * Each DTO-to-int reader also accepts the Old DTO variants, while the matching int-to-DTO writer
 * only ever returns the current variant.
 */
package com.solmetro.valnoro.pdf.viewer.v2.Annotation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AnnotationUtils {
    public static final float STRAIGHT_LINE_EDJE_0 = 5.0F;
    /**
     * Opacity levels that getAlpha recognises by exact float match; any other opacity value is
     * treated like LINE_OPACITY_100.
     */
    public static final float LINE_OPACITY_100 = 1.0F;
    public static final float LINE_OPACITY_75 = 0.75F;
    public static final float LINE_OPACITY_50 = 0.5F;
    public static final float LINE_OPACITY_25 = 0.25F;

    public AnnotationUtils() {
    }

    /**
     * Builds the draw order. Highlights come first, in input order. Free drawings, lines and text
     * comments follow, merged into one list and sorted oldest to newest, so a later item is
     * painted over an earlier one. Null entries and annotations of other classes are dropped. An
     * empty input gives an empty list. A null input throws, because getAnnotationsByType calls
     * size() on it.
     */
    public static List<Annotation> processAnnotationsForRendering(List<Annotation> annotationList) {
        List<Annotation> annotationsList = new LinkedList<>();
        Map<AnnotationType, List<Annotation>> annotationsByType = getAnnotationsByType(annotationList);
        if (annotationsByType != null && !annotationsByType.isEmpty()) {
            // Highlights are not sorted, so their relative order is exactly the caller's order.
            if (annotationsByType.get(AnnotationType.HIGHLIGHT) != null && !annotationsByType.get(AnnotationType.HIGHLIGHT).isEmpty()) {
                annotationsList.addAll(annotationsByType.get(AnnotationType.HIGHLIGHT));
            }

            // Vector annotations are drawn above highlights, oldest first
            List<Annotation> vectorAnnotations = new ArrayList<>();
            if (annotationsByType.get(AnnotationType.FREE_DRAWING) != null && !annotationsByType.get(AnnotationType.FREE_DRAWING).isEmpty()) {
                vectorAnnotations.addAll(annotationsByType.get(AnnotationType.FREE_DRAWING));
            }

            if (annotationsByType.get(AnnotationType.LINE) != null && !annotationsByType.get(AnnotationType.LINE).isEmpty()) {
                vectorAnnotations.addAll(annotationsByType.get(AnnotationType.LINE));
            }

            if (annotationsByType.get(AnnotationType.TEXT_COMMENT) != null && !annotationsByType.get(AnnotationType.TEXT_COMMENT).isEmpty()) {
                vectorAnnotations.addAll(annotationsByType.get(AnnotationType.TEXT_COMMENT));
            }

            if (!vectorAnnotations.isEmpty()) {
                // Collections.sort is stable, so items with equal dates keep bucket order.
                // Example: a free drawing at t=5, a line at t=3 and a text comment at t=5 come out
                // as line, free drawing, text comment.
                Collections.sort(vectorAnnotations, new AnnotationUtils.AnnotationComparatorByDateAsc());
                annotationsList.addAll(vectorAnnotations);
            }
        }

        return annotationsList;
    }

    /**
     * Builds the hit-test order. A caller scanning from the front meets free drawings, then lines,
     * then text comments, then highlights, each group sorted newest first. Unlike the render
     * order, types are not interleaved: a free drawing older than every line still precedes all
     * lines. Null entries and other classes are dropped, and a null input throws.
     */
    public static List<Annotation> processAnnotationsForTap(List<Annotation> annotationList) {
        List<Annotation> annotationsList = new LinkedList<>();
        Map<AnnotationType, List<Annotation>> annotationsByType = getAnnotationsByType(annotationList);
        if (annotationsByType != null && !annotationsByType.isEmpty()) {
            // Each type is ordered newest first; highlights come last
            List<Annotation> tmp = new ArrayList<>();
            if (annotationsByType.get(AnnotationType.FREE_DRAWING) != null && !annotationsByType.get(AnnotationType.FREE_DRAWING).isEmpty()) {
                tmp.clear();
                tmp.addAll(annotationsByType.get(AnnotationType.FREE_DRAWING));
                Collections.sort(tmp, new AnnotationUtils.AnnotationComparatorByDateDesc());
                annotationsList.addAll(tmp);
            }

            if (annotationsByType.get(AnnotationType.LINE) != null && !annotationsByType.get(AnnotationType.LINE).isEmpty()) {
                tmp.clear();
                tmp.addAll(annotationsByType.get(AnnotationType.LINE));
                Collections.sort(tmp, new AnnotationUtils.AnnotationComparatorByDateDesc());
                annotationsList.addAll(tmp);
            }

            if (annotationsByType.get(AnnotationType.TEXT_COMMENT) != null && !annotationsByType.get(AnnotationType.TEXT_COMMENT).isEmpty()) {
                tmp.clear();
                tmp.addAll(annotationsByType.get(AnnotationType.TEXT_COMMENT));
                Collections.sort(tmp, new AnnotationUtils.AnnotationComparatorByDateDesc());
                annotationsList.addAll(tmp);
            }

            if (annotationsByType.get(AnnotationType.HIGHLIGHT) != null && !annotationsByType.get(AnnotationType.HIGHLIGHT).isEmpty()) {
                tmp.clear();
                tmp.addAll(annotationsByType.get(AnnotationType.HIGHLIGHT));
                Collections.sort(tmp, new AnnotationUtils.AnnotationComparatorByDateDesc());
                annotationsList.addAll(tmp);
            }
        }

        return annotationsList;
    }

    /**
     * Splits the list by runtime class and keeps input order within each bucket. The returned map
     * always holds all four keys, with possibly empty lists, so callers may call get(...) on any
     * of them without a missing key. Null elements and other Annotation classes are skipped. The
     * input must be non-null.
     */
    public static Map<AnnotationType, List<Annotation>> getAnnotationsByType(List<Annotation> annotationList) {
        List<Annotation> highlightList = new LinkedList<>();
        List<Annotation> freeDrawingList = new LinkedList<>();
        List<Annotation> straightLineList = new LinkedList<>();
        List<Annotation> textCommentList = new LinkedList<>();
        Map<AnnotationType, List<Annotation>> annotationsByTypes = new HashMap<>();

        for(int i = 0; i < annotationList.size(); ++i) {
            Annotation annotation = annotationList.get(i);
            if (annotation != null) {
                // The instanceof checks run in this order, so an object matching more than one
                // class goes only into the first matching bucket.
                if (annotation instanceof HighlightAnnotation) {
                    Annotation highlightAnnotation = annotation;
                    highlightList.add(highlightAnnotation);
                } else if (annotation instanceof FreeDrawing) {
                    FreeDrawing freeDrawing = (FreeDrawing)annotation;
                    freeDrawingList.add(freeDrawing);
                } else if (annotation instanceof StraightLine) {
                    StraightLine straightLine = (StraightLine)annotation;
                    straightLineList.add(straightLine);
                } else if (annotation instanceof TextCommentAnnotation) {
                    TextCommentAnnotation annotationComment = (TextCommentAnnotation)annotation;
                    textCommentList.add(annotationComment);
                }
            }
        }

        annotationsByTypes.put(AnnotationType.HIGHLIGHT, highlightList);
        annotationsByTypes.put(AnnotationType.FREE_DRAWING, freeDrawingList);
        annotationsByTypes.put(AnnotationType.TEXT_COMMENT, textCommentList);
        annotationsByTypes.put(AnnotationType.LINE, straightLineList);
        return annotationsByTypes;
    }

    /**
     * Picks a marker icon by comparing the int with the annotation_color resources for red, green,
     * blue and yellow. Any unmatched color, black and white included, gets the yellow icon.
     */
    public static Drawable getHighlightIcon(Context context, int color) {
        Resources r = context.getResources();
        return r.getColor(R.color.annotation_color_red) == color ? r.getDrawable(R.drawable.wd_ic_marker_black_24dp_red) : (r.getColor(R.color.annotation_color_green) == color ? r.getDrawable(R.drawable.wd_ic_marker_black_24dp_green) : (r.getColor(R.color.annotation_color_blue) == color ? r.getDrawable(R.drawable.wd_ic_marker_black_24dp_blue) : (r.getColor(R.color.annotation_color_yellow) == color ? r.getDrawable(R.drawable.wd_ic_marker_black_24dp_yellow) : r.getDrawable(R.drawable.wd_ic_marker_black_24dp_yellow))));
    }

    /**
     * Chooses among six gesture icons by exact match against the annotation_color resources. An
     * unmatched int falls back to the blue icon, not a neutral one.
     */
    public static Drawable getFreeDrawingIcon(Context context, int color) {
        Resources r = context.getResources();
        return r.getColor(R.color.annotation_color_red) == color ? r.getDrawable(R.drawable.wd_ic_gesture_black_24dp_red) : (r.getColor(R.color.annotation_color_green) == color ? r.getDrawable(R.drawable.wd_ic_gesture_black_24dp_green) : (r.getColor(R.color.annotation_color_blue) == color ? r.getDrawable(R.drawable.wd_ic_gesture_black_24dp_blue) : (r.getColor(R.color.annotation_color_yellow) == color ? r.getDrawable(R.drawable.wd_ic_gesture_black_24dp_yellow) : (r.getColor(R.color.annotation_color_black) == color ? r.getDrawable(R.drawable.wd_ic_gesture_black_24dp_black) : (r.getColor(R.color.annotation_color_white) == color ? r.getDrawable(R.drawable.wd_ic_gesture_black_24dp_white) : r.getDrawable(R.drawable.wd_ic_gesture_black_24dp_blue))))));
    }

    /**
     * Uses the same six-color matching and blue fallback as getFreeDrawingIcon, but returns line
     * icons.
     */
    public static Drawable getStraightLineIcon(Context context, int color) {
        Resources r = context.getResources();
        return r.getColor(R.color.annotation_color_red) == color ? r.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_red) : (r.getColor(R.color.annotation_color_green) == color ? r.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_green) : (r.getColor(R.color.annotation_color_blue) == color ? r.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_blue) : (r.getColor(R.color.annotation_color_yellow) == color ? r.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_yellow) : (r.getColor(R.color.annotation_color_black) == color ? r.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_black) : (r.getColor(R.color.annotation_color_white) == color ? r.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_white) : r.getDrawable(R.drawable.wd_ic_vector_line_black_24dp_blue))))));
    }

    /**
     * Matches against the gradient_end_color resources, not the annotation_color ones. Only red,
     * green and blue are tested, so yellow and every unmatched int get the yellow comment icon.
     */
    public static Drawable getTextCommentIcon(Context context, int color) {
        Resources r = context.getResources();
        return color == r.getColor(R.color.gradient_end_color_red) ? r.getDrawable(R.drawable.wd_ic_comment_red) : (color == r.getColor(R.color.gradient_end_color_green) ? r.getDrawable(R.drawable.wd_ic_comment_green) : (color == r.getColor(R.color.gradient_end_color_blue) ? r.getDrawable(R.drawable.wd_ic_comment_blue) : r.getDrawable(R.drawable.wd_ic_comment_yellow)));
    }

    /**
     * Converts a text-comment DTO to a gradient_end_color int. Each check calls equals on the
     * AnnotationColor value, not on the argument. An unmatched DTO returns 0, which as an ARGB int
     * is fully transparent.
     */
    public static int getColorForTextComment(Context context, ColorDto color) {
        Resources r = context.getResources();
        return AnnotationColor.getColorIOSRedForTextComment().equals(color) ? r.getColor(R.color.gradient_end_color_red) : (AnnotationColor.getColorIOSGreenForTextComment().equals(color) ? r.getColor(R.color.gradient_end_color_green) : (AnnotationColor.getColorIOSBlueForTextComment().equals(color) ? r.getColor(R.color.gradient_end_color_blue) : (AnnotationColor.getColorIOSYellowForTextComment().equals(color) ? r.getColor(R.color.gradient_end_color_yellow) : 0)));
    }

    /**
     * Inverse of getColorForTextComment: the four gradient_end_color ints map back to the DTOs
     * that produced them, so a round trip keeps the color. Any other int returns null, which
     * callers must handle.
     */
    public static ColorDto getColorDtoForTextComment(Context context, int color) {
        Resources r = context.getResources();
        return r.getColor(R.color.gradient_end_color_red) == color ? AnnotationColor.getColorIOSRedForTextComment() : (r.getColor(R.color.gradient_end_color_green) == color ? AnnotationColor.getColorIOSGreenForTextComment() : (r.getColor(R.color.gradient_end_color_blue) == color ? AnnotationColor.getColorIOSBlueForTextComment() : (r.getColor(R.color.gradient_end_color_yellow) == color ? AnnotationColor.getColorIOSYellowForTextComment() : null)));
    }

    /**
     * Maps highlight_* resource ints to the current highlight DTOs for upload. It never returns an
     * Old variant, and an unknown int gives null.
     */
    public static ColorDto getHighlightColorDtoForUpload(Context context, int color) {
        Resources r = context.getResources();
        return r.getColor(R.color.highlight_red) == color ? AnnotationColor.getColorIOSRedForHighlight() : (r.getColor(R.color.highlight_green) == color ? AnnotationColor.getColorIOSGreenForHighlight() : (r.getColor(R.color.highlight_blue) == color ? AnnotationColor.getColorIOSBlueForHighlight() : (r.getColor(R.color.highlight_yellow) == color ? AnnotationColor.getColorIOSYellowForHighlight() : null)));
    }

    /**
     * Each nested test asks whether the DTO is neither the current nor the Old form of a color;
     * the first color that matches either form wins. So an Old red DTO reads as highlight_red and
     * is written back by getHighlightColorDtoForUpload as the current red DTO. No match gives 0.
     */
    public static int getColorForHighlight(Context context, ColorDto colorDto) {
        Resources r = context.getResources();
        return !AnnotationColor.getColorIOSRedForHighlight().equals(colorDto) && !AnnotationColor.getColorIOSOldRedForHighlight().equals(colorDto) ? (!AnnotationColor.getColorIOSGreenForHighlight().equals(colorDto) && !AnnotationColor.getColorIOSOldGreenForHighlight().equals(colorDto) ? (!AnnotationColor.getColorIOSBlueForHighlight().equals(colorDto) && !AnnotationColor.getColorIOSOldBlueForHighlight().equals(colorDto) ? (!AnnotationColor.getColorIOSYellowForHighlight().equals(colorDto) && !AnnotationColor.getColorIOSOldYellowForHighlight().equals(colorDto) ? 0 : r.getColor(R.color.highlight_yellow)) : r.getColor(R.color.highlight_blue)) : r.getColor(R.color.highlight_green)) : r.getColor(R.color.highlight_red);
    }

    /**
     * Maps the six annotation_color ints to current free-drawing DTOs. An unmatched int returns
     * null rather than a default color.
     */
    public static ColorDto getColorDtoForFreeDrawing(Context context, int color) {
        Resources r = context.getResources();
        return r.getColor(R.color.annotation_color_red) == color ? AnnotationColor.getColorIOSRedForFreeDrawing() : (r.getColor(R.color.annotation_color_green) == color ? AnnotationColor.getColorIOSGreenForFreeDrawing() : (r.getColor(R.color.annotation_color_blue) == color ? AnnotationColor.getColorIOSBlueForFreeDrawing() : (r.getColor(R.color.annotation_color_yellow) == color ? AnnotationColor.getColorIOSYellowForFreeDrawing() : (r.getColor(R.color.annotation_color_black) == color ? AnnotationColor.getColorIOSBlackForFreeDrawing() : (r.getColor(R.color.annotation_color_white) == color ? AnnotationColor.getColorIOSWhiteForFreeDrawing() : null)))));
    }

    /**
     * Accepts the current or Old DTO for each of the six free-drawing colors and returns the
     * matching annotation_color int, checking red, green, blue, yellow, black, then white.
     * Anything else gives 0.
     */
    public static int getColorForFreeDrawing(Context context, ColorDto colorDto) {
        Resources r = context.getResources();
        return !AnnotationColor.getColorIOSRedForFreeDrawing().equals(colorDto) && !AnnotationColor.getColorIOSOldRedForFreeDrawing().equals(colorDto) ? (!AnnotationColor.getColorIOSGreenForFreeDrawing().equals(colorDto) && !AnnotationColor.getColorIOSOldGreenForFreeDrawing().equals(colorDto) ? (!AnnotationColor.getColorIOSBlueForFreeDrawing().equals(colorDto) && !AnnotationColor.getColorIOSOldBlueForFreeDrawing().equals(colorDto) ? (!AnnotationColor.getColorIOSYellowForFreeDrawing().equals(colorDto) && !AnnotationColor.getColorIOSOldYellowForFreeDrawing().equals(colorDto) ? (!AnnotationColor.getColorIOSBlackForFreeDrawing().equals(colorDto) && !AnnotationColor.getColorIOSOldBlackForFreeDrawing().equals(colorDto) ? (!AnnotationColor.getColorIOSWhiteForFreeDrawing().equals(colorDto) && !AnnotationColor.getColorIOSOldWhiteForFreeDrawing().equals(colorDto) ? 0 : r.getColor(R.color.annotation_color_white)) : r.getColor(R.color.annotation_color_black)) : r.getColor(R.color.annotation_color_yellow)) : r.getColor(R.color.annotation_color_blue)) : r.getColor(R.color.annotation_color_green)) : r.getColor(R.color.annotation_color_red);
    }

    // Maps an opacity level to an 8-bit alpha value
    public static int getAlpha(float opacity) {
        // Values are opacity × 255, rounded: 0.25 gives 63.75, rounded to 64, and 0.75 gives
        // 191.25, rounded to 191. Because the test is exact equality, an opacity of 0.3 or 0 falls
        // through to 255.
        return 0.25F == opacity ? 64 : (0.5F == opacity ? 128 : (0.75F == opacity ? 191 : 255));
    }

    /**
     * Newest-first order used by processAnnotationsForTap. Every compared element must be an
     * AbsBaseAnnotation with a non-null last-modified date; otherwise the cast or compareTo
     * throws.
     */
    public static class AnnotationComparatorByDateDesc implements Comparator<Annotation> {
        public AnnotationComparatorByDateDesc() {
        }

        public int compare(Annotation lhs, Annotation rhs) {
            // Swapping the operands, with rhs compared against lhs, reverses the natural date
            // order. If either side is null the pair is reported as equal, leaving its position to
            // the sort's stability.
            return lhs != null && rhs != null ? ((AbsBaseAnnotation)rhs).getLastModifiedDate().compareTo(((AbsBaseAnnotation)lhs).getLastModifiedDate()) : 0;
        }
    }

    /**
     * Oldest-first order used by processAnnotationsForRendering. It has the same cast and non-null
     * date requirements as the descending comparator.
     */
    public static class AnnotationComparatorByDateAsc implements Comparator<Annotation> {
        public AnnotationComparatorByDateAsc() {
        }

        public int compare(Annotation lhs, Annotation rhs) {
            // Compares lhs against rhs for natural ascending date order. A null on either side
            // counts as equal.
            return lhs != null && rhs != null ? ((AbsBaseAnnotation)lhs).getLastModifiedDate().compareTo(((AbsBaseAnnotation)rhs).getLastModifiedDate()) : 0;
        }
    }
}
