/*
 * Callbacks an annotation UI sends to its host: taps on drawings, lines, highlights and text
 * comments, drawing of display rectangles, start of creation and editing, loading from local
 * storage, changes to line ends, color, opacity and width, and requests to rebuild the options
 * menu.
 */
package com.solmetro.valnoro.viewer;

import android.graphics.Point;
import android.graphics.Rect;

import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

public interface AnnotationListener
{
    void onPopUpWindowDismiss(Annotation ann);
    /**
     * The tap callbacks take the event class from the pdf package, not the one in this package.
     */
    void onFreeDrawingTap(com.solmetro.valnoro.pdf.ViewerInteractionEvent event, FreeDrawing fd, Rect rect);
    void onStraightLineTap(com.solmetro.valnoro.pdf.ViewerInteractionEvent event, StraightLine sl, Rect rect);
    /**
     * Supplies the display rectangle computed for a drawing or a line.
     */
    void onDispRectDrawForFreeDrawing(FreeDrawing fd, Rect rect);
    void onDispRectDrawForStraightLine(StraightLine sl, Rect rect);
    void onHighLightTextTap(com.solmetro.valnoro.pdf.ViewerInteractionEvent event, HighlightAnnotation annotation, Rect drawDispRect, Point tapPoint);
    void onTextCommentTap(TextCommentAnnotation annotation, boolean isWDDocAnnot);
    void onAnnotaionMoveClick(AbsBaseAnnotation ann);
    void onStartCreateAnnotation();
    void onAnnotationEdit();
    void onAnnotationsLoadedfromLocal();
    /**
     * Receives both the previous and the new line end style.
     */
    void onAnnotationEdjeTypeChange(Annotation ann, AnnotationLineEndStyle edjeType, AnnotationLineEndStyle newEdjeType);
    void onAnnotationColorChange(Annotation ann, AnnotationType annotationType, int newPenColor);
    void onAnnotationLineOpacityChange(Annotation ann, float newAlpha, AnnotationType annotationType);
    /**
     * Each property change passes the annotation, the new value and the annotation type.
     */
    void onAnnotationLineWidthChange(Annotation ann, int newWidth, AnnotationType annotationType);
    void invalidateOptionsMenu();
}
