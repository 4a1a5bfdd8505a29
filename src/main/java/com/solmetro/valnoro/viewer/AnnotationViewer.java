/*
 * Draws the annotations of one page from DocumentAnnotations onto a canvas and checks taps against
 * text comment icons. Highlights are filled as translucent quadrilaterals, one for each marker.
 * Text comments are drawn as a shared icon at half size placed at the rectangle's first corner.
 * onTap builds a hit box of that same half size, so what is drawn and what can be tapped line up.
 */
package com.solmetro.valnoro.viewer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.DocumentAnnotations;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;

import java.util.List;

public class AnnotationViewer {
    private static final String TAG = AnnotationViewer.class.getName();

    /**
     * Stays null until setAnnotationListener is called; onTap only reads it to choose a log
     * message.
     */
    private AnnotationListener annotationListener = null;
    private final DocumentAnnotations documentAnnotations;
    /**
     * Decoded once here and reused for every comment drawn and every hit test.
     */
    private final Bitmap textCommentIcon;

    public AnnotationViewer(DocumentAnnotations documentAnnotations, Resources resources) {
        this.documentAnnotations = documentAnnotations;
        this.textCommentIcon = BitmapFactory.decodeResource(resources, R.drawable.icon_comment_on_page);
    }

    public void render(int pageIndex, Canvas screen) {
        // A null list for the page means it has no annotations, and nothing is drawn.
        List<Annotation> annotationList = documentAnnotations.getPageAnnotations().get(pageIndex);
        if (annotationList != null) {
            for (Annotation annotation : annotationList) {
                if (annotation instanceof HighlightAnnotation) {
                    renderHighlight(screen, (HighlightAnnotation) annotation);
                }
                else if (annotation instanceof TextCommentAnnotation) {
                    renderTextComment(screen, (TextCommentAnnotation) annotation);
                }
                else {
                    // Only highlights and text comments are drawn; any other type is logged and
                    // skipped.
                    Log.w(TAG, "Encountered unsupported annotation type: " + annotation.getClass().getName());
                }
            }
        }
    }

    public void onTap(ViewerInteractionEvent tapEvent) {
        List<Annotation> annotationList = documentAnnotations.getPageAnnotations().get(tapEvent.getPageIndex());
        if (annotationList != null) {
            for (Annotation annotation : annotationList) {
                if (annotation instanceof TextCommentAnnotation) {
                    final TextCommentAnnotation textComment = (TextCommentAnnotation) annotation;
                    float left = textComment.getRectangle().getX1();
                    float top = textComment.getRectangle().getY1();
                    // Half the icon size, matching the 0.5 scale in renderTextComment: a 64 by 64
                    // icon gives a 32 by 32 box starting at x1, y1.
                    final RectF targetArea = new RectF(
                            left,
                            top,
                            left + textCommentIcon.getWidth() * 0.5f,
                            top + textCommentIcon.getHeight() * 0.5f);
                    // Compared in page coordinates, so the annotation rectangles are expected in
                    // the same space.
                    final PointF tapPoint = tapEvent.getPageCoordinates();
                    if (targetArea.contains(tapPoint.x, tapPoint.y)) {
                        // Both branches only log; a set listener is never called from here.
                        if (annotationListener != null) {
                            Log.i(TAG, "Text Comment Annotation tapped: " + textComment.getText());
                        }
                        else {
                            Log.i(TAG, "Other Annotation tapped: " + textComment.getText());
                        }
                    }
                }
            }
        }
    }

    private void renderHighlight(Canvas screen, HighlightAnnotation highlightAnnotation) {
        Paint highlightPaint = new Paint();
        highlightPaint.setColor(AnnotationColor.getColor(highlightAnnotation.getAnnotationColor()));
        // 50 out of 255 leaves the text under the highlight visible.
        highlightPaint.setAlpha(50);
        for (MarkerInfo marker : highlightAnnotation.getMarkers()) {
            // The four corners run bottom-left, bottom-right, top-right, top-left; filling closes
            // the shape back to the start.
            Path poly = new Path();
            poly.moveTo(marker.getBottomLeftPoint().getX(), marker.getBottomLeftPoint().getY());
            poly.lineTo(marker.getBottomRightPoint().getX(), marker.getBottomRightPoint().getY());
            poly.lineTo(marker.getTopRightPoint().getX(), marker.getTopRightPoint().getY());
            poly.lineTo(marker.getTopLeftPoint().getX(), marker.getTopLeftPoint().getY());
            screen.drawPath(poly, highlightPaint);
        }
    }

    private void renderTextComment(Canvas screen, TextCommentAnnotation textCommentAnnotation) {
        Paint commentPaint = new Paint();
        // 180 out of 255 draws the icon slightly transparent.
        commentPaint.setAlpha(180);
        Matrix transform = new Matrix();
        transform.setScale(0.5f, 0.5f);
        // Translating after scaling keeps the offset unscaled, so the icon's corner lands exactly
        // on x1, y1.
        transform.postTranslate(
                textCommentAnnotation.getRectangle().getX1(),
                textCommentAnnotation.getRectangle().getY1());
        screen.drawBitmap(textCommentIcon, transform, commentPaint);
    }

    public AnnotationListener getAnnotationListener() {
        return annotationListener;
    }

    public void setAnnotationListener(AnnotationListener annotationListener) {
        this.annotationListener = annotationListener;
    }
}
