/*
 * Draws a PDF page's overlay onto an Android Canvas and hit-tests it: watermark text comes first,
 * then highlight, text-comment, free-drawing and straight-line annotations read from a
 * PageAnnotationCache. render hands each annotation to a type-specific drawer, while onTap and
 * isAnnotationDetected rebuild the same on-screen boxes through the getRotated… helpers to find
 * what a tap or an erase drag touched. isAnnotationDetected flags touched drawing elements as
 * erase candidates, the drawers skip flagged elements, and eraseCandidate later either removes
 * them (commit) or clears the flags. Positions are mapped through the page rotation against
 * page.getDisplayRect(), and disableHScroll mostly shifts them by that rect's left edge. All
 * members are static; shared state lives in the annotations' tap, erase-candidate and delete flags
 * and in callbacks on ValnoRoPDFView and its annotation listener.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.WatermarkItem;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static routines and two constants, so every call works on its arguments and on the
 * annotation objects they carry; each drawing method builds its own Paint and Path per call.
 */
public class LayerManager {

    /**
     * Smallest side, in screen pixels, of a text comment's hit box in onTap and
     * isAnnotationDetected; onTap also compares the ratio-divided tap distance against it.
     * Example: an icon that converts to 40 px still gets a 60 px box.
     */
    private static final int ANNOTATION_TAP_PADDING = 60;
    private static final String TAG = "LayerManager";

    /**
     * Draws one page's overlay: watermark items come first, even when the cache is null, then the
     * page's annotations in the order AnnotationUtils.processAnnotationsForRendering returns them,
     * so later ones paint over earlier ones. ratio is passed unchanged to every drawer and
     * multiplies page sizes such as font size and page height; rotateAngel is used only as a
     * divisor of the text size of tiled watermarks.
     */
    public static void render(int pageIndex, Canvas canvas, float ratio, PDFPage page, Rect drawRect, ValnoRoPDFView pdfView, PageAnnotationCache annotationCache, List<WatermarkItem> metadataWaterMarkItems, boolean disableHScroll, float rotateAngel) {

        // The default display's metrics are read only to get densityDpi for the watermark text
        // scale.
        Display display = ((WindowManager) pdfView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // The last argument scales watermark text against DENSITY_XXHIGH (480 dpi): a 320 dpi
        // screen gives 320/480 ≈ 0.667 and a 480 dpi screen gives 1.0. The 1.0 factor makes the
        // division floating-point, since int division would give 0 here; a reported density of 0
        // falls back to 1.0.
        renderWatermark(canvas, page, ratio, metadataWaterMarkItems, disableHScroll, rotateAngel, metrics.densityDpi != 0 ? (float)(1.0 * metrics.densityDpi / DisplayMetrics.DENSITY_XXHIGH) : 1.0f);

        // Watermarks are already on the canvas when this returns, so a page without cached
        // annotations still shows them.
        if (annotationCache == null || annotationCache.getAnnotationsForPage(pageIndex) == null) {
            return;
        }
        List<Annotation> annotations = annotationCache.getAnnotationsForPage(pageIndex);

        // An empty list ends the call just like a null one.
        if (annotations == null || annotations.isEmpty()) {
            return;
        }

        // The list returned by processAnnotationsForRendering sets the paint order; annotations of
        // other types than the four handled below are skipped.
        for (Annotation annotation : AnnotationUtils.processAnnotationsForRendering(annotations)) {

            // An annotation is drawn unless it is an erase candidate that is neither a FreeDrawing
            // nor a StraightLine; those two types stay visible and hide only their individually
            // flagged elements inside their own drawers.
            boolean isAnnotationFree = true;
            // The cast requires every cached annotation to extend AbsBaseAnnotation; any other
            // type throws ClassCastException here.
            AbsBaseAnnotation baseAnnotation = (AbsBaseAnnotation) annotation;
            if (!(annotation instanceof FreeDrawing) && !(annotation instanceof StraightLine) && baseAnnotation.isEraseCandidate()) {
                isAnnotationFree = false;
            }
            if (isAnnotationFree) {
                if (annotation instanceof HighlightAnnotation) {
                    renderHighlight(canvas, (HighlightAnnotation) annotation, ratio, page, drawRect, pdfView, disableHScroll);
                } else if (annotation instanceof TextCommentAnnotation) {
                    renderTextComment(canvas, (TextCommentAnnotation) annotation, ratio, page, drawRect, disableHScroll);
                } else if (annotation instanceof FreeDrawing) {
                    renderFreeDrawnElements(canvas, (FreeDrawing) annotation, ratio, page, drawRect, pdfView, disableHScroll);
                } else if (annotation instanceof StraightLine) {
                    renderStraightLineElements(canvas, (StraightLine) annotation, ratio, page, drawRect, pdfView, disableHScroll);
                }
            }
        }
    }

    /**
     * Draws each WatermarkItem as one or more centred text lines in one of three layouts chosen by
     * its position: TOP and BOTTOM lines are horizontal, any other position is centred vertically
     * and rotated, and a non-TOP/BOTTOM item whose font size is exactly 12 is tiled as a grid of
     * rotated copies. factor is the density scale computed in render.
     */
    private static void renderWatermark(Canvas canvas, PDFPage page, float ratio, List<WatermarkItem> watermarkItems, boolean disableHScroll, float rotateAngel, float factor) {

        // A null list draws nothing; one Paint is shared by all items, so colour, text size and
        // alpha are set again for each item below.
        if (watermarkItems == null) {
            return;
        }
        Paint paint = new Paint();
        // The centring width is the page width plus 24 page units, so every centred line sits 12
        // units times ratio further right than with the bare page width; the same widened value is
        // compared with the page height in the tiled branch.
        float textWidth = page.getSizeX() + 24;
        for (WatermarkItem watermarkItem : watermarkItems) {
            // The font size is truncated to a whole number before any scaling; e.g. 12.7 becomes
            // 12.0 and, for a non-TOP/BOTTOM item, then takes the tiled branch below.
            float fontSize = watermarkItem.getFontSize().intValue();
            float y = 0;
            boolean incline = false;
            boolean repeat = false;
            if ("TOP".equals(watermarkItem.getPosition())) {
                // TOP puts the first baseline 1.5 font sizes below the page's display top; font 20
                // at ratio 2 gives 60 px down.
                y = (float)(page.getDisplayRect().top + ((1.5 * fontSize) * ratio));
            } else if ("BOTTOM".equals(watermarkItem.getPosition())) {
                // BOTTOM lifts the block by its line count times the font size from the page
                // bottom; with 2 lines of size 20, page height 800 and ratio 1 the first baseline
                // is at top + 760.
                y = (float)(page.getDisplayRect().top + (page.getSizeY() - watermarkItem.lineCount() * fontSize) * ratio);
            } else {
                // Any other position is centred and inclined; size 12 is doubled and marked for
                // tiling, other sizes grow by 1.8, e.g. 20 becomes 36.
                if (fontSize == 12.0f) {
                    fontSize = fontSize * 2f;
                    repeat = true;
                } else {
                    fontSize = ((float)(1.8 * fontSize));
                }
                // The vertical centre is half the page height times ratio below the display top.
                y = (float)(page.getDisplayRect().top + (page.getSizeY() / 2 * ratio));
                incline = true;
            }
            // Colours outside the four handled constants fall to black.
            switch (watermarkItem.getColor()) {
                case BLUE:
                    paint.setColor(Color.BLUE);
                    break;
                case GRAY:
                    paint.setColor(Color.GRAY);
                    break;
                case RED:
                    paint.setColor(Color.RED);
                    break;
                case WHITE:
                    paint.setColor(Color.WHITE);
                    break;
                default:
                    paint.setColor(Color.BLACK);
                    break;
            }
            // Text size multiplies the adjusted font size by ratio and the density factor; e.g. 36
            // × 2 × 0.667 ≈ 48 px.
            paint.setTextSize(fontSize * ratio * factor);
            // getOpacity() is multiplied by 255 and truncated, so 0.5 gives alpha 127.
            paint.setAlpha((int) (watermarkItem.getOpacity() * 255));
            int line = 0;
            // lineNumber is 1-based for getLine while line is its 0-based twin used for vertical
            // offsets; both advance together.
            for (int lineNumber = 1; lineNumber <= watermarkItem.lineCount(); lineNumber++, line++) {
                String text = watermarkItem.getLine(lineNumber);
                // Horizontal start that centres the line in the widened page width, measured with
                // the paint's current text size.
                float textPositionX = (textWidth * ratio - paint.measureText(text)) / 2.0f;
                // Lines are spaced 1.2 font sizes apart; line index 2 of size 20 at ratio 1 sits
                // 48 px below y.
                float textPositionY = (float)(y + ((((line)*fontSize) * 1.2) * ratio));
                if (repeat) {
                    // Tiled text is resized for every line with rotateAngel as a divisor; with
                    // rotateAngel 2 the size halves. The new size stays on the shared paint
                    // afterwards.
                    paint.setTextSize(fontSize * factor  * ratio / rotateAngel);
                    // The tile step is a third of the smaller of the widened width and the page
                    // height; a 612 × 792 page gives 636 against 792, so 636 is used and xInset is
                    // 212 px at ratio 1.
                    float height = (textWidth < page.getSizeY()) ? textWidth : page.getSizeY();
                    float xInset = (height*ratio)/3;
                    // The first tile row starts 0.75 of a step below the display top and moves
                    // down by 1.2 font sizes per earlier line.
                    float yInset = (float)(page.getDisplayRect().top + 0.75 * xInset + (((line)*fontSize) * 1.2) * ratio);
                    // shiftX centres the line inside one tile step; disableHScroll then adds the
                    // display rect's left edge.
                    float shiftX = (xInset - paint.measureText(text)) / 2f;
                    if (disableHScroll) {
                        shiftX = (shiftX + page.getDisplayRect().left);
                    }
                    // A widened width greater than the page height gives 4 columns by 3 rows,
                    // otherwise 3 columns by 4 rows; the 636 × 792 example gets 3 columns and 4
                    // rows.
                    int yCount = 3;
                    int xCount = 4;
                    if (!(textWidth > page.getSizeY())) {
                        xCount = 3;
                        yCount = 4;
                    }
                    // tile the text diagonally across the page
                    for (int i = 0; i < yCount; i++) {
                        // Rows advance by 0.75 of a step, and each line index shifts its copies up
                        // by half a scaled font size.
                        float deltaY = yInset + (float)(i * 0.75 * xInset) - (((line)*fontSize) * ratio) / 2;
                        // With disableHScroll, a row starting more than 200 px below the scaled
                        // page height ends the row loop; without it every row is drawn.
                        if (disableHScroll && deltaY > (200.0f + (page.getSizeY() * ratio))) {
                            break;
                        }
                        for (int j = 0; j < xCount; j++) {
                            // Columns advance by 0.9 of a step, and each line index shifts its
                            // copies right by its scaled font offset divided by 1.7.
                            float deltaX = shiftX + (float)(j * 0.9 * xInset) + ((((line)*fontSize) * ratio) / 1.7f);
                            canvas.save();
                            Rect bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            paint.setStyle(Paint.Style.FILL);
                            // Alpha is 0 for the bounds rectangle and restored to the item's
                            // opacity before the text, so only the text shows.
                            paint.setAlpha(0);
                            canvas.drawRect(bounds, paint);
                            paint.setAlpha((int) (watermarkItem.getOpacity() * 255));
                            // The -60 degree rotation pivots on the text's centre offset to this
                            // tile, so each copy turns in place; save and restore around each tile
                            // keep rotations from adding up.
                            canvas.rotate(-60, bounds.exactCenterX() + deltaX, bounds.exactCenterY() + deltaY);
                            canvas.drawText(text, deltaX, deltaY, paint);
                            canvas.restore();
                        }
                    }
                } else {
                    // rotationRequested pairs the save() in the inclined branch with the restore()
                    // after drawing; horizontal lines never touch the canvas save stack.
                    boolean rotationRequested = false;
                    if (incline) {
                        // Each inclined line index moves right by its scaled font offset divided
                        // by 1.7 and up by half of it, following the tilt.
                        float deltaX = (((line)*fontSize) * ratio) / 1.7f;
                        textPositionX = textPositionX + deltaX;
                        if (disableHScroll) {
                            textPositionX = (textPositionX + page.getDisplayRect().left);
                        }
                        textPositionY = textPositionY - (((line)*fontSize) * ratio) / 2;
                        rotationRequested = true;
                        canvas.save();
                        Rect bounds = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setAlpha(0);
                        canvas.drawRect(bounds, paint);
                        paint.setAlpha((int) (watermarkItem.getOpacity() * 255));
                        int angle;
                        // Pages taller than wide tilt -60 degrees, all others -30.
                        if (page.getSizeY() > page.getSizeX()) {
                            angle = -60;
                        } else {
                            angle = -30;
                        }
                        canvas.rotate(angle, bounds.exactCenterX() + textPositionX, bounds.exactCenterY() + textPositionY);
                    } else if (disableHScroll) {
                        textPositionX = (textPositionX + page.getDisplayRect().left);
                    }
                    canvas.drawText(text, textPositionX, textPositionY, paint);
                    if (rotationRequested) {
                        canvas.restore();
                    }
                }
            }
        }
    }

    /**
     * Fills each marker rectangle of a highlight with the highlight colour at alpha 50 of 255,
     * clipped to drawRect.
     */
    private static void renderHighlight(Canvas canvas, HighlightAnnotation annotation, float ratio, PDFPage page, Rect drawRect, ValnoRoPDFView pdfView, boolean disableHScroll) {

        int rotationAngle = page.getRotationAngle();

        Paint highLightPaint = new Paint();
        highLightPaint.setColor(AnnotationUtils.getColorForHighlight(pdfView.getContext(), annotation.getAnnotationColor()));
        // setAlpha comes after setColor so it replaces whatever alpha the highlight colour
        // carries; every highlight is equally translucent.
        highLightPaint.setAlpha(50);

        for (MarkerInfo markerInfo : annotation.getMarkers()) {

            // clipRect runs once per marker without save and restore; intersecting with the same
            // drawRect again leaves the clip unchanged, and the clip stays on the canvas after
            // this method returns.
            canvas.clipRect(drawRect);
            // The marker rectangle already includes the rotation mapping and display-rect offsets;
            // only the disableHScroll shift is added here.
            Rect rect = getRotatedRectForSingleHighlightMarker(page, markerInfo, ratio, rotationAngle);
            if (disableHScroll) {
                rect.left = (rect.left + page.getDisplayRect().left);
                rect.right = (rect.right + page.getDisplayRect().left);
            }
            canvas.drawRect(rect, highLightPaint);
        }
    }

    /**
     * Draws the comment icon centred on the centre of the annotation's rectangle, mapped into the
     * page's display rect by rotation; nothing is drawn when TextCommentIconStore has no icon for
     * the colour.
     */
    private static void renderTextComment(final Canvas canvas, final TextCommentAnnotation annotation, float ratio, PDFPage page, Rect drawRect, boolean disableHScroll) {
        int rotationAngle = page.getRotationAngle();

        Rectangle rectangle = annotation.getRectangle();
        int color = AnnotationColor.getColorCode(annotation.getAnnotationColor());

        float x1 = rectangle.getX1();
        float y1 = rectangle.getY1();
        float x2 = rectangle.getX2();
        float y2 = rectangle.getY2();
        // The centre is truncated to int; e.g. x1 = 100, x2 = 131 gives 115.
        int centerX = (int) (x1 + (x2 - x1) / 2);
        int centerY = (int) (y1 + (y2 - y1) / 2);

        Point annotationPointPageCoordinates = PageScreenConvertor.getPointFromScreenToPage(new Point(centerX, centerY), ratio);

        Bitmap icon = AnnotationColor.TextCommentIconStore.getIcon(color);
        if (icon != null) {
            int w = icon.getWidth();
            int h = icon.getHeight();
            // Icon width and height converted with ratio; half of each is subtracted to place the
            // icon's top-left corner.
            int w_s = PageScreenConvertor.getCoordinateFromPageToScreen(w, ratio);
            int h_s = PageScreenConvertor.getCoordinateFromPageToScreen(h, ratio);

            Paint iconPaint = new Paint();

            int py;
            float px;

            // Rotation mapping used throughout this file: 90/-270 measures y down from the display
            // top; 180/-180 mirrors x from the display right and measures y from the top; -90/270
            // mirrors x and measures y up from the display bottom; 0 and any other angle measure y
            // up from the bottom. At rotation 0 with display bottom 1000 and centre y 300, py is
            // 700 minus half the icon height.
            if (rotationAngle == 90 || rotationAngle == -270) {
                px = annotationPointPageCoordinates.x - w_s/2;
                py = (int)(0.0 + page.getDisplayRect().top + annotationPointPageCoordinates.y -h_s/2);
            } else if (rotationAngle == 180 || rotationAngle == -180) {
                px = page.getDisplayRect().right - (annotationPointPageCoordinates.x + w_s / 2);
                py = (int)(0.0 + page.getDisplayRect().top + annotationPointPageCoordinates.y -h_s/2);
            } else if (rotationAngle == -90 || rotationAngle == 270) {
                px = page.getDisplayRect().right - (annotationPointPageCoordinates.x + w_s / 2);
                py = (int)(0.0 + page.getDisplayRect().bottom - annotationPointPageCoordinates.y -h_s/2);
            } else {
                px = annotationPointPageCoordinates.x - w_s/2;
                py = (int)(0.0 + page.getDisplayRect().bottom - annotationPointPageCoordinates.y -h_s/2);
            }
            // disableHScroll adds the display rect's left edge to x.
            if (disableHScroll) {
                px = px + page.getDisplayRect().left;
            }

            // the icon is drawn at double size
            Matrix matrix = new Matrix();
            matrix.setScale(2,2);
            // Scale is set first and translation appended after it, so (px, py) itself is not
            // doubled.
            matrix.postTranslate(px, py);

            canvas.clipRect(drawRect);
            canvas.drawBitmap(icon, matrix, iconPaint);
        }
    }

    /**
     * Draws a straight-line annotation: for each non-erased element a stroked segment between its
     * first two points, shortened at ends that carry an end style, then the end shapes; when
     * tapped, collapsed or bordered it also draws dashed frames and reports rectangles to the
     * view.
     */
    private static void  renderStraightLineElements(Canvas canvas, StraightLine annotation, float ratio, PDFPage page, Rect drawRect, ValnoRoPDFView pdfView, boolean disableHScroll) {

        if (annotation.getFreeElements().size() > 0) {
            // nothing is drawn unless a segment longer than 20 is found
            int i;
            // i reaches the size when no element's first step is longer than 20, and the method
            // then returns. Points (0,0),(12,16) give d = 20, which is not enough; (0,0),(15,16)
            // give d = 21 and drawing proceeds.
            for (i = 0; i < annotation.getFreeElements().size(); i++) {
                FreeDrawnElements fe = annotation.getFreeElements().get(i);
                if (fe.getStrokedPathPoints().size() > 1) {
                    List<PointDto> pointDtos = fe.getStrokedPathPoints();
                    int x = pointDtos.get(1).getX() - pointDtos.get(0).getX();
                    int y = pointDtos.get(1).getY() - pointDtos.get(0).getY();
                    int d = (int)Math.sqrt(x * x + y * y);
                    if (d > 20) {
                        break;
                    }
                } else {
                    // An element with fewer than two points sets i to the size before any longer
                    // element is found, so the method returns even if later elements are long.
                    i = annotation.getFreeElements().size();
                    break;
                }
            }
            if (i == annotation.getFreeElements().size()) {
                return;
            }
        } else {
            return;
        }

        int rotationAngle = page.getRotationAngle();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        // Positive widths are converted with ratio and widened by 1 px; zero or negative widths
        // fall back to a 2 px stroke.
        if(annotation.getLineWidth()>0){
            paint.setStrokeWidth(PageScreenConvertor.getCoordinateFromPageToScreen(annotation.getLineWidth(), ratio) + 1);
        } else {
            paint.setStrokeWidth(2.0f);
        }
        paint.setColor(AnnotationUtils.getColorForFreeDrawing(pdfView.getContext(), annotation.getAnnotationColor()));
        // Alpha comes after the colour so the line opacity, not the colour's own alpha, decides
        // translucency.
        paint.setAlpha(AnnotationUtils.getAlpha(annotation.getLineOpacity()));

        Path path = new Path();
        // edjePoint ends up holding the two adjusted end points built at an element's second
        // point; the end shapes and the dashed border read them.
        List<PointDto> edjePoint = new ArrayList<>();

        List<FreeDrawnElements> freeElements = annotation.getFreeElements();
        // isTap compares the view's edited-line value with the sum of the truncated rectangle
        // coordinates, and isCollapsed compares it with the negated sum, so one int on the view
        // marks a line as tapped or collapsed. Rectangle (10, 20, 30, 40) sums to 100: value 100
        // means tapped, -100 collapsed.
        boolean isTap = (pdfView.getnEditedStraightLine() == (((int) annotation.getRectangle().getX1()) + (int) annotation.getRectangle().getX2() + (int) annotation.getRectangle().getY1() + (int) annotation.getRectangle().getY2()));
        boolean isCollapsed = 0 - pdfView.getnEditedStraightLine() == ((int) annotation.getRectangle().getX1() + (int) annotation.getRectangle().getX2() + (int) annotation.getRectangle().getY1() + (int) annotation.getRectangle().getY2());

        for (int j = 0; j < freeElements.size(); j++) {
            FreeDrawnElements freeDrawnElement = freeElements.get(j);
            // Flagged elements are skipped one by one, leaving the rest of the line visible.
            if (freeDrawnElement.isEraseCandidate()) {
                continue;
            }
            path = new Path();
            List<PointDto> pathPoints = freeDrawnElement.getStrokedPathPoints();
            if (pathPoints == null || pathPoints.isEmpty()) {
                continue;
            }

            // The first point, mapped by rotation, becomes the segment's start; the int casts drop
            // fractions of y.
            Point pointFromScreenToPage = PageScreenConvertor.getPointFromScreenToPage(new Point(pathPoints.get((0)).getX(), pathPoints.get((0)).getY()), ratio);

            float firstSrtX = 0;
            float firstSrtY = 0;

            if (rotationAngle == 90 || rotationAngle == -270) {
                firstSrtX = pointFromScreenToPage.x;
                firstSrtY = (int)(0 + page.getDisplayRect().top + pointFromScreenToPage.y);
            } else if (rotationAngle == 180 || rotationAngle == -180) {
                firstSrtX = page.getDisplayRect().right - pointFromScreenToPage.x;
                firstSrtY = (int)(0 + page.getDisplayRect().top + pointFromScreenToPage.y);
            } else if (rotationAngle == -90 || rotationAngle == 270) {
                firstSrtX = page.getDisplayRect().right - pointFromScreenToPage.x;
                firstSrtY = (int)(0 + page.getDisplayRect().bottom - pointFromScreenToPage.y);
            } else {
                firstSrtX = pointFromScreenToPage.x;
                firstSrtY = (int)(0 + page.getDisplayRect().bottom - pointFromScreenToPage.y);
            }
            if (disableHScroll) {
                firstSrtX = (firstSrtX + page.getDisplayRect().left);
            }

            // olderPoint is still null at k = 0 and k = 1 and set from k = 2 on, so only the first
            // two points reach the mapping block; k == 1 builds the segment and later points add
            // nothing.
            Point olderPoint = null;
            Point oldPoint = null;

            for (int k = 0; k < pathPoints.size(); k++) {
                Point point = PageScreenConvertor.getPointFromScreenToPage(new Point(pathPoints.get(k).getX(), pathPoints.get(k).getY()), ratio);

                if (olderPoint == null) {
                    float srtX = 0;
                    float srtY = 0;

                    if (rotationAngle == 90 || rotationAngle == -270) {
                        srtX = point.x;
                        srtY = 0 + page.getDisplayRect().top + point.y;
                    } else if (rotationAngle == 180 || rotationAngle == -180) {
                        srtX = page.getDisplayRect().right - point.x;
                        srtY = 0 + page.getDisplayRect().top + point.y;
                    } else if (rotationAngle == -90 || rotationAngle == 270) {
                        srtX = page.getDisplayRect().right - point.x;
                        srtY = 0 + page.getDisplayRect().bottom - point.y;
                    } else {
                        srtX = point.x;
                        srtY = 0 + page.getDisplayRect().bottom - point.y;
                    }
                    if (disableHScroll) {
                        srtX = (srtX + page.getDisplayRect().left);
                    }

                    // the line runs between the first two points, shortened where an edge is drawn
                    if (k == 1) {
                        List<PointDto> points = new ArrayList<PointDto>();
                        PointDto pointDtoSrt = new PointDto();
                        pointDtoSrt.setX((int)firstSrtX);
                        pointDtoSrt.setY((int)firstSrtY);

                        PointDto pointDtoEnd = new PointDto();
                        pointDtoEnd.setX((int)srtX);
                        pointDtoEnd.setY((int)srtY);

                        edjePoint.add(pointDtoSrt);
                        edjePoint.add(pointDtoEnd);
                        // getDeltas fills points with one offset per end for a length of
                        // (lineWidth × 32 / 9 + lineWidth) × ratio in int arithmetic; width 9 at
                        // ratio 1 gives 32 + 9 = 41.
                        ValnoRoPDFView.getDeltas(edjePoint, (int)((annotation.getLineWidth() * 32 / 9 + annotation.getLineWidth()) * ratio), points);
                        // The raw ends are dropped; edjePoint then receives the adjusted start and
                        // end.
                        edjePoint.clear();
                        PointDto srtePointP = new PointDto();
                        srtePointP.setObjType("DOCUMENT_ANNOTATION_FIELD");
                        // An end with a style other than LE_NONE has its offset from points
                        // subtracted; a plain end stays where it was.
                        srtePointP.setX(pointDtoSrt.getX() - (annotation.getBeginEdjeType() != AnnotationLineEndStyle.LE_NONE ? points.get(0).getX() : 0));
                        srtePointP.setY(pointDtoSrt.getY() - (annotation.getBeginEdjeType() != AnnotationLineEndStyle.LE_NONE ? points.get(0).getY() : 0));
                        edjePoint.add(srtePointP);

                        PointDto pointDtoEndP = new PointDto();
                        pointDtoEndP.setObjType("DOCUMENT_ANNOTATION_FIELD");
                        pointDtoEndP.setX(pointDtoEnd.getX() - (annotation.getEndEdjeType() != AnnotationLineEndStyle.LE_NONE ? points.get(1).getX() : 0));
                        pointDtoEndP.setY(pointDtoEnd.getY() - (annotation.getEndEdjeType() != AnnotationLineEndStyle.LE_NONE ? points.get(1).getY() : 0));
                        edjePoint.add(pointDtoEndP);

                        // The path holds only this segment; each element starts from a fresh Path.
                        path.moveTo(srtePointP.getX(), srtePointP.getY());
                        path.lineTo(pointDtoEndP.getX(), pointDtoEndP.getY());
                    }
                }

                olderPoint = oldPoint;
                oldPoint = pointFromScreenToPage;
                pointFromScreenToPage = point;
            }

            // Unlike the other drawers, this clip to the page's display rect is scoped by save and
            // restoreToCount, so it ends with this element.
            int save = canvas.save();
            canvas.clipRect(page.getDisplayRect());
            canvas.drawPath(path, paint);
            // End shapes are drawn only when edjePoint holds exactly two points.
            if (edjePoint.size() == 2) {
                addStraightLineEdjes(canvas, paint, annotation, edjePoint, ratio, isTap);
            }
            canvas.restoreToCount(save);
        }

        // A tapped line that is neither flagged nor deleted gets a dashed light-grey frame 5 page
        // units outside its bounds, converted with ratio; the view receives the bounds shrunk by
        // the same indent.
        if (annotation.isTap() && !annotation.isEraseCandidate() && !annotation.isDelete()) {
            int indent = PageScreenConvertor.getCoordinateFromPageToScreen(5, ratio);
            Rect dispLineRect = getRotatedOuterRectForStraightLine(page, annotation, ratio);
            int dispLineRectLeft = dispLineRect.left - indent;
            int dispLineRectRight = dispLineRect.right + indent;
            int dispLineRectTop = dispLineRect.top - indent;
            int dispLineRectBottom = dispLineRect.bottom + indent;
            Rect dispRect = new Rect(dispLineRectLeft, dispLineRectTop, dispLineRectRight, dispLineRectBottom);
            paint.setStrokeWidth(2.0f);
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[] {5.0f, 5.0f, 5.0f, 5.0f}, 1.0f));
            canvas.drawRect(dispRect.left, dispRect.top, dispRect.right, dispRect.bottom, paint);

            // The tap rectangle subtracts the view's scroll offsets from the shrunk bounds before
            // it is passed to onStraightLineTap.
            int tapLinerectLeft = dispLineRect.left + indent - pdfView.getScrollX();
            int tapLinerectRight = dispLineRect.right - indent - pdfView.getScrollX();
            int tapLinerectTop = dispLineRect.top + indent - pdfView.getScrollY();
            int tapLinerectBottom = dispLineRect.bottom - indent - pdfView.getScrollY();
            Rect tapRect = new Rect(tapLinerectLeft, tapLinerectTop, tapLinerectRight, tapLinerectBottom);
            if (annotation.isTap()) {
                pdfView.onStraightLineTap(null, annotation, tapRect);
            }

        }

        // The dashed outline along the line reads the first two entries of edjePoint, left there
        // by the last element that reached its second point.
        if (annotation.isDisplayBorderRect() || isCollapsed){
            drawStraightLineBorder(canvas, paint, annotation, edjePoint);
        }

        // For a bordered line the listener receives the outer rect widened horizontally by the
        // indent and shifted by scroll, with its top built from the rect's bottom and its bottom
        // from the rect's top, with no vertical padding.
        if (annotation.isDisplayBorderRect()) {
            int indent = PageScreenConvertor.getCoordinateFromPageToScreen(5, ratio);
            Rect dispLineRect = getRotatedOuterRectForStraightLine(page, annotation, ratio);
            int lineLeft = dispLineRect.left;
            int lineRight = dispLineRect.right;
            int lineTop = dispLineRect.top;
            int lineBottom = dispLineRect.bottom;
            int dispLineRectLeft = dispLineRect.left - indent - pdfView.getScrollX();
            int dispLineRectRight = dispLineRect.right + indent - pdfView.getScrollX();
            int dispLineRectTop = dispLineRect.bottom + 0 - pdfView.getScrollY();
            int dispLineRectBottom = dispLineRect.top - 0 - pdfView.getScrollY();
            Rect dispRect = new Rect(dispLineRectLeft, dispLineRectTop, dispLineRectRight, dispLineRectBottom);
            pdfView.getAnnotationListener().onDispRectDrawForStraightLine(annotation, dispRect);
        }
    }

    /**
     * Draws a dashed light-grey outline around the segment between the first two entries of
     * edjePoint by offsetting both ends sideways with a perpendicular of a 32-unit delta from
     * getDeltas, then restores the caller's paint settings.
     */
    private static void drawStraightLineBorder(Canvas canvas, Paint paint, StraightLine annotation, List<PointDto> edjePoint) {
        List<PointDto> deltas = new ArrayList<>();
        ValnoRoPDFView.getDeltas(edjePoint, 32, deltas);
        // (dx, dy) = (-deltaY, deltaX) turns the first delta by 90 degrees; a delta of (32, 0)
        // becomes (0, 32).
        int dx = -deltas.get(0).getY();
        int dy = deltas.get(0).getX();

        // The Paint is the caller's, so colour, effect, width and style are saved here and put
        // back at the end; canvas.save and restore cover canvas state only, not Paint.
        int savedPaintColor = paint.getColor();
        PathEffect savedPathEffect = paint.getPathEffect();
        float savedPaintStrokeWidth = paint.getStrokeWidth();
        Paint.Style savedPaintStyle = paint.getStyle();

        canvas.save();
        Path path = new Path();
        paint.setStrokeWidth(2.0f);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[] {5.0f, 5.0f, 5.0f, 5.0f}, 1.0f));
        // The path visits start, start + offset, end + offset, end − offset, start − offset and
        // back to start, a closed outline around the segment.
        path.moveTo(edjePoint.get(0).getX(), edjePoint.get(0).getY());
        path.lineTo(edjePoint.get(0).getX() + dx, edjePoint.get(0).getY() + dy);
        path.lineTo(edjePoint.get(1).getX() + dx, edjePoint.get(1).getY() + dy);
        path.lineTo(edjePoint.get(1).getX() - dx, edjePoint.get(1).getY() - dy);
        path.lineTo(edjePoint.get(0).getX() - dx, edjePoint.get(0).getY() - dy);
        path.lineTo(edjePoint.get(0).getX(), edjePoint.get(0).getY());
        canvas.drawPath(path, paint);
        canvas.restore();

        paint.setColor(savedPaintColor);
        paint.setStrokeWidth(savedPaintStrokeWidth);
        paint.setStyle(savedPaintStyle);
        paint.setPathEffect(savedPathEffect);
    }

    /**
     * Draws the end shapes at both ends of the segment in edjePoint and, when isTap, a ring marker
     * beyond each end; the borrowed Paint's colour, width, style, cap, join and alpha are restored
     * afterwards.
     */
    private static void addStraightLineEdjes(Canvas canvas, Paint paint, StraightLine annotation, List<PointDto> edjePoint, float ratio, boolean isTap) {

        int store = paint.getColor();
        float strokeWidth = paint.getStrokeWidth();
        Paint.Style style = paint.getStyle();
        Paint.Cap strokeCap = paint.getStrokeCap();
        Paint.Join strokeJoin = paint.getStrokeJoin();
        int alpha = paint.getAlpha();
        int lineWidth = annotation.getLineWidth();

        // The width becomes the line width converted with ratio, without the extra 1 px the line
        // itself uses; the cap is SQUARE for the shapes.
        paint.setStrokeWidth(PageScreenConvertor.getCoordinateFromPageToScreen(lineWidth, ratio));
        paint.setStrokeCap(Paint.Cap.SQUARE);

        boolean hasEndEdje = annotation.getEndEdjeType() != AnnotationLineEndStyle.LE_NONE;
        boolean hasBeginEdje = annotation.getBeginEdjeType() != AnnotationLineEndStyle.LE_NONE;

        List<PointDto> edjesDelta = new ArrayList<PointDto>();
        List<PointDto> markPointsDelta = new ArrayList<PointDto>();
        List<PointDto> markPointsDelta2 = new ArrayList<PointDto>();
        List<PointDto> edjesDelta2 = new ArrayList<PointDto>();

        // edjeSize uses the stroke width captured before the reset, i.e. the line's converted
        // width + 1 or the 2 px default; a stroke of 10 gives 320 / 9 ≈ 35.6, truncated to 35 for
        // getDeltas.
        float edjeSize = 32.0f * strokeWidth / 9.0f;
        // Four offset lists per end: edjesDelta sizes the shape, markPointsDelta (30) and
        // markPointsDelta2 (shape size + width) place the marker, and edjesDelta2 (half the width,
        // int division, so 5 gives 2) sets the shape's base point.
        ValnoRoPDFView.getDeltas(edjePoint, (int)edjeSize, edjesDelta);
        ValnoRoPDFView.getDeltas(edjePoint, 30, markPointsDelta);
        ValnoRoPDFView.getDeltas(edjePoint, (int)(edjeSize + lineWidth), markPointsDelta2);
        ValnoRoPDFView.getDeltas(edjePoint, lineWidth / 2, edjesDelta2);

        int startPointX = edjePoint.get(1).getX();
        // Index 1 is the end point and takes the end style; its base point is the end moved by
        // edjesDelta2, and edjesDelta gives the shape's axis. Index 0 below takes the begin style.
        int edjeX = edjesDelta2.get(1).getX() + startPointX;
        int edjeY = edjePoint.get(1).getY() + edjesDelta2.get(1).getY();

        drawEgjeRect(canvas, paint, edjeX, edjeY, edjesDelta.get(1).getX(), edjesDelta.get(1).getY(), annotation.getEndEdjeType());

        int startPointX2 = edjePoint.get(0).getX();
        int edjeX2 = edjesDelta2.get(0).getX() + startPointX2;
        int edjeY2 = edjePoint.get(0).getY() + edjesDelta2.get(0).getY();

        drawEgjeRect(canvas, paint, edjeX2, edjeY2, edjesDelta.get(0).getX(), edjesDelta.get(0).getY(), annotation.getBeginEdjeType());

        if (isTap) {
            int startPointX3 = edjePoint.get(1).getX();
            // The marker sits 30 units past the end along markPointsDelta and, when that end has a
            // style, further out by the shape size plus the width.
            int markX = markPointsDelta.get(1).getX() + startPointX3 + (hasEndEdje ? markPointsDelta2.get(1).getX() : 0);
            int markY = edjePoint.get(1).getY() + markPointsDelta.get(1).getY() + (hasEndEdje ? markPointsDelta2.get(1).getY() : 0);
            drawMark(canvas, paint, markX, markY);

            int startPointX4 = edjePoint.get(0).getX();
            int markX2 = markPointsDelta.get(0).getX() + startPointX4 + (hasBeginEdje ? markPointsDelta2.get(0).getX() : 0);
            int markY2 = edjePoint.get(0).getY() + markPointsDelta.get(0).getY() + (hasBeginEdje ? markPointsDelta2.get(0).getY() : 0);
            drawMark(canvas, paint, markX2, markY2);
        }

        paint.setColor(store);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(style);
        paint.setStrokeCap(strokeCap);
        paint.setStrokeJoin(strokeJoin);
        paint.setAlpha(alpha);
    }

    /**
     * Draws one end shape whose axis (dx, dy) starts at (edjeX, edjeY), with the perpendicular
     * (xx, yy) giving its width; the caller's paint style decides filled or stroked for closed
     * shapes, while LE_OPEN_ARROW always strokes. LE_NONE and other styles draw nothing.
     */
    private static void drawEgjeRect(Canvas canvas, Paint paint, int edjeX, int edjeY, int dx, int dy, AnnotationLineEndStyle edjeType) {
        // (xx, yy) is perpendicular to (dx, dy)
        int xx = -dy;
        int yy = dx;
        Paint.Join pjMiter = Paint.Join.MITER;
        Paint.Join strokeJoin = paint.getStrokeJoin();
        // MITER joins give sharp corners at the shape vertices; the caller's join is restored at
        // the end.
        paint.setStrokeJoin(pjMiter);

        switch (edjeType)
        {
            case LE_CIRCLE:
                // The circle's diameter is the axis length and its centre lies half-way along it;
                // axis (20, 0) from (100, 50) gives centre (110, 50) and radius 10.
                int rad = (int)Math.sqrt(dx * dx + dy * dy) / 2;
                int centre_x = edjeX + (dx / 2);
                int centre_y = edjeY + (dy / 2);
                canvas.drawCircle(centre_x, centre_y, rad, paint);
                break;
            case LE_DIAMOND:
                Path path_d = new Path();
                path_d.moveTo(edjeX, edjeY);
                // Diamond vertices: the base, the axis midpoint pushed out by half the width, the
                // axis tip, the midpoint pushed the other way, and back to the base.
                path_d.lineTo(edjeX + (xx / 2) + (dx / 2), edjeY + (yy / 2) + (dy / 2));
                path_d.lineTo(edjeX + dx, edjeY + dy);
                path_d.lineTo(edjeX - (xx / 2) + (dx / 2), edjeY - (yy / 2) + (dy / 2));
                path_d.lineTo(edjeX, edjeY);
                canvas.drawPath(path_d, paint);
                break;
            case LE_CLOSED_ARROW:
                Path path_ca = new Path();
                path_ca.moveTo(edjeX, edjeY);
                // Triangle with its base across the start point, half the width on each side, and
                // its tip at the end of the axis.
                path_ca.lineTo(edjeX + (xx / 2), edjeY + (yy / 2));
                path_ca.lineTo(edjeX + dx, edjeY + dy);
                path_ca.lineTo(edjeX - (xx / 2), edjeY - (yy / 2));
                path_ca.lineTo(edjeX, edjeY);
                canvas.drawPath(path_ca, paint);
                break;
            case LE_OPEN_ARROW:
                // The shaft stops short of the tip by the stroke width along the axis, and a
                // zero-length axis skips the division. The cast applies to the stroke width first:
                // stroke 4 with axis (30, 40), length 50, gives xDelta 120 / 50 = 2 and yDelta 160
                // / 50 = 3.
                int length = (int)Math.sqrt(dx * dx + dy * dy);
                int xDelta, yDelta = 0;

                if (length == 0) {
                    xDelta = 0;
                } else {
                    xDelta = (int)paint.getStrokeWidth() * dx / length;
                }
                if (length == 0) {
                    yDelta = 0;
                } else {
                    yDelta = (int)paint.getStrokeWidth() * dy / length;
                }
                Paint.Style oldPaintStyle = paint.getStyle();
                // STROKE is forced because the open arrow is a shaft plus an open V with no closed
                // area; the previous style is put back after drawing.
                paint.setStyle(Paint.Style.STROKE);
                Path path_oa = new Path();
                path_oa.moveTo(edjeX, edjeY);
                path_oa.lineTo(edjeX + dx - xDelta, edjeY + dy - yDelta);
                // moveTo starts the V apart from the shaft: one side, the tip, then the other
                // side.
                path_oa.moveTo(edjeX + (xx / 2), edjeY + (yy / 2));
                path_oa.lineTo(edjeX + dx, edjeY + dy);
                path_oa.lineTo(edjeX - (xx / 2), edjeY - (yy / 2));
                canvas.drawPath(path_oa, paint);
                paint.setStyle(oldPaintStyle);
                break;

            case LE_SQUARE:
                // Rectangle along the axis, its full width centred on the axis.
                Path path_s = new Path();
                path_s.moveTo(edjeX, edjeY);
                path_s.lineTo(edjeX + (xx / 2), edjeY + (yy / 2));
                path_s.lineTo(edjeX + dx + (xx / 2), edjeY + dy + (yy / 2));
                path_s.lineTo(edjeX + dx - (xx / 2), edjeY + dy - (yy / 2));
                path_s.lineTo(edjeX - (xx / 2), edjeY - (yy / 2));
                path_s.lineTo(edjeX, edjeY);
                canvas.drawPath(path_s, paint);
                break;
            default:
                break;
        }
        paint.setStrokeJoin(strokeJoin);
    }

    /**
     * Draws a ring marker: a filled 30 px circle in the paint's current colour under a 25 px white
     * circle, leaving a 5 px coloured rim; the radii are fixed pixels and do not follow ratio.
     */
    private static void drawMark(Canvas canvas, Paint paint, int markX, int markY) {

        final int radius1 = 30;
        final int radius2 = 25;
        Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        // savePaintStyle holds the colour, restored together with the style after drawing.
        int savePaintStyle = paint.getColor();
        canvas.drawCircle(markX, markY, radius1, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(markX, markY, radius2, paint);
        paint.setColor(savePaintStyle);
        paint.setStyle(style);
    }

    /**
     * Draws each non-erased element of a free drawing as one path: straight steps for the first
     * two points, then smoothed cubic segments from addCurveToPath, with round caps and joins;
     * afterwards it handles the tapped and bordered states as the straight-line drawer does.
     */
    private static void renderFreeDrawnElements(Canvas canvas, FreeDrawing annotation, float ratio, PDFPage page, Rect drawRect, ValnoRoPDFView pdfView, boolean disableHScroll) {
        int rotationAngle = page.getRotationAngle();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Stroke width follows the same rule as straight lines: converted width + 1 px, or 2 px
        // for a width of 0 or less.
        if(annotation.getLineWidth()>0){
            paint.setStrokeWidth(PageScreenConvertor.getCoordinateFromPageToScreen(annotation.getLineWidth(), ratio) + 1);
        } else {
            paint.setStrokeWidth(2.0f);
        }
        paint.setColor(AnnotationUtils.getColorForFreeDrawing(pdfView.getContext(), annotation.getAnnotationColor()));
        paint.setAlpha(AnnotationUtils.getAlpha(annotation.getLineOpacity()));

        Path path = new Path();

        List<FreeDrawnElements> freeElements = annotation.getFreeElements();

        for (int j = 0; j < freeElements.size(); j++) {
            FreeDrawnElements freeDrawnElement = freeElements.get(j);
            if (freeDrawnElement.isEraseCandidate()) {
                continue;
            }
            path = new Path();
            List<PointDto> pathPoints = freeDrawnElement.getStrokedPathPoints();
            if (pathPoints == null || pathPoints.isEmpty()) {
                continue;
            }

            // point1 starts as the first point and then trails the loop's point by one, serving as
            // the end of each curve segment.
            Point point1 = PageScreenConvertor.getPointFromScreenToPage(new Point(pathPoints.get((0)).getX(), pathPoints.get((0)).getY()), ratio);

            float firstSrtX = 0;
            float firstSrtY = 0;

            if (rotationAngle == 90 || rotationAngle == -270) {
                firstSrtX = point1.x;
                firstSrtY = (int)(0 + page.getDisplayRect().top + point1.y);
            } else if (rotationAngle == 180 || rotationAngle == -180) {
                firstSrtX = page.getDisplayRect().right - point1.x;
                firstSrtY = (int)(0 + page.getDisplayRect().top + point1.y);
            } else if (rotationAngle == -90 || rotationAngle == 270) {
                firstSrtX = page.getDisplayRect().right - point1.x;
                firstSrtY = (int)(0 + page.getDisplayRect().bottom - point1.y);
            } else {
                firstSrtX = point1.x;
                firstSrtY = (int)(0 + page.getDisplayRect().bottom - point1.y);
            }

            if (disableHScroll) {
                firstSrtX = (firstSrtX + page.getDisplayRect().left);
            }

            path.moveTo(firstSrtX, firstSrtY);

            Point olderPoint = null;
            Point oldPoint = null;

            // k = 0 and k = 1 add lineTo steps, the first repeating the start; from k = 2 each
            // step adds a curve ending at the previous point. For points p0..p3, k = 2 curves over
            // (p0, p0, p1, p2) to p1 and k = 3 over (p0, p1, p2, p3) to p2.
            for (int k = 0; k < pathPoints.size(); k++) {
                Point point = PageScreenConvertor.getPointFromScreenToPage(new Point(pathPoints.get(k).getX(), pathPoints.get(k).getY()), ratio);

                if (olderPoint == null) {
                    float srtX = 0;
                    float srtY = 0;

                    if (rotationAngle == 90 || rotationAngle == -270) {
                        srtX = point.x;
                        srtY = 0 + page.getDisplayRect().top + point.y;
                    } else if (rotationAngle == 180 || rotationAngle == -180) {
                        srtX = page.getDisplayRect().right - point.x;
                        srtY = 0 + page.getDisplayRect().top + point.y;
                    } else if (rotationAngle == -90 || rotationAngle == 270) {
                        srtX = page.getDisplayRect().right - point.x;
                        srtY = 0 + page.getDisplayRect().bottom - point.y;
                    } else {
                        srtX = point.x;
                        srtY = 0 + page.getDisplayRect().bottom - point.y;
                    }

                    if (disableHScroll) {
                        srtX = (srtX + page.getDisplayRect().left);
                    }

                    path.lineTo(srtX, srtY);
                } else {
                    addCurveToPath(page, rotationAngle, path, olderPoint, oldPoint, point1, point, disableHScroll);
                }
                olderPoint = oldPoint;
                oldPoint = point1;
                point1 = point;
            }

            // The clip is applied per element without save and restore and stays on the canvas
            // after drawing.
            canvas.clipRect(drawRect);
            canvas.drawPath(path, paint);
        }

        // A tapped drawing that is neither flagged nor deleted gets a dashed frame 5 page units
        // outside its bounds; onFreeDrawingTap receives the bounds shrunk by the indent and
        // shifted by the view's scroll.
        if (annotation.isTap() && !annotation.isEraseCandidate() && !annotation.isDelete()) {
            int indent = PageScreenConvertor.getCoordinateFromPageToScreen(5, ratio);
            Rect dispLineRect = getRotatedOuterRectForFreeDrawing(page, annotation, ratio);
            int dispLineRectLeft = dispLineRect.left - indent;
            int dispLineRectRight = dispLineRect.right + indent;
            int dispLineRectTop = dispLineRect.top - indent;
            int dispLineRectBottom = dispLineRect.bottom + indent;
            Rect dispRect = new Rect(dispLineRectLeft, dispLineRectTop, dispLineRectRight, dispLineRectBottom);
            paint.setStrokeWidth(2.0f);
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[] {5.0f, 5.0f, 5.0f, 5.0f},
                    1
            ));
            canvas.drawRect(dispRect.left, dispRect.top, dispRect.right, dispRect.bottom, paint);

            int tapFEdrawRectLeft = dispLineRect.left + indent - pdfView.getScrollX();
            int tapFEdrawRectRight = dispLineRect.right - indent - pdfView.getScrollX();
            int tapFEDrawRectTop = dispLineRect.top + indent - pdfView.getScrollY();
            int tapFEDrawRectBottom = dispLineRect.bottom - indent - pdfView.getScrollY();
            Rect tapRect = new Rect(tapFEdrawRectLeft, tapFEDrawRectTop, tapFEdrawRectRight, tapFEDrawRectBottom);
            pdfView.getAnnotationListener().onFreeDrawingTap(null, annotation, tapRect);

        }

        // A bordered drawing gets the same dashed frame; the listener receives the rect widened
        // horizontally by the indent and shifted by scroll, with the rect's bottom as top and its
        // top as bottom, without vertical padding.
        if (annotation.isDisplayBorderRect()) {
            int indent = PageScreenConvertor.getCoordinateFromPageToScreen(5, ratio);
            Rect dispLineRect = getRotatedOuterRectForFreeDrawing(page, annotation, ratio);
            int dispLineRectLeft = dispLineRect.left - indent;
            int dispLineRectRight = dispLineRect.right + indent;
            int dispLineRectTop = dispLineRect.top - indent;
            int dispLineRectBottom = dispLineRect.bottom + indent;
            Rect dispRect = new Rect(dispLineRectLeft, dispLineRectTop, dispLineRectRight, dispLineRectBottom);
            paint.setStrokeWidth(2.0f);
            paint.setColor(Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[] {5.0f, 5.0f, 5.0f, 5.0f},
                    1
            ));
            canvas.drawRect(dispRect.left, dispRect.top, dispRect.right, dispRect.bottom, paint);

            int tapFEdrawRectLeft = dispLineRect.left - indent - pdfView.getScrollX();
            int tapFEdrawRectRight = dispLineRect.right + indent - pdfView.getScrollX();
            int tapFEDrawRectTop = dispLineRect.bottom + 0 - pdfView.getScrollY();
            int tapFEDrawRectBottom = dispLineRect.top + 0 - pdfView.getScrollY();
            Rect tapRect = new Rect(tapFEdrawRectLeft, tapFEDrawRectTop, tapFEdrawRectRight, tapFEDrawRectBottom);
            pdfView.getAnnotationListener().onDispRectDrawForFreeDrawing(annotation, tapRect);
        }
    }

    // adds a smoothed cubic segment ending at point1, using its neighbours for the control points
    private static void addCurveToPath(PDFPage page, int rotationAngle, Path path, Point olderPoint, Point oldPoint, Point point1, Point point, boolean disableHScroll) {

        // Points are in the units returned by the screen/page conversion; the rotation mapping is
        // applied only after the control points are computed.
        double x0 = olderPoint.x;
        double y0 = olderPoint.y;
        double x1 = oldPoint.x;
        double y1 = oldPoint.y;
        double x2 = point1.x;
        double y2 = point1.y;
        double x3 = point.x;
        double y3 = point.y;

        // Midpoints of the three consecutive segments around the curve.
        double xc1 = (x0 + x1) / 2.0;
        double yc1 = (y0 + y1) / 2.0;
        double xc2 = (x1 + x2) / 2.0;
        double yc2 = (y1 + y2) / 2.0;
        double xc3 = (x2 + x3) / 2.0;
        double yc3 = (y2 + y3) / 2.0;

        // Segment lengths set where the weighted points sit; lengths 10 and 30 give k1 = 0.25, so
        // xm1 lies a quarter of the way from the first midpoint to the second.
        double len1 = Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
        double len2 = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        double len3 = Math.sqrt((x3 - x2) * (x3 - x2) + (y3 - y2) * (y3 - y2));

        double k1 = len1 / (len1 + len2);
        double k2 = len2 / (len2 + len3);

        double xm1 = xc1 + (xc2 - xc1) * k1;
        double ym1 = yc1 + (yc2 - yc1) * k1;

        double xm2 = xc2 + (xc3 - xc2) * k2;
        double ym2 = yc2 + (yc3 - yc2) * k2;

        double smooth_value = 0.5;

        // Each control point is its anchor (x1, y1 or x2, y2) moved by smooth_value times the
        // offset from its weighted point to the shared midpoint; 0.5 moves it half-way.
        double ctrl1_x = (xc2 - xm1) * smooth_value + x1;
        double ctrl1_y = (yc2 - ym1) * smooth_value + y1;

        double ctrl2_x = (xc2 - xm2) * smooth_value + x2;
        double ctrl2_y = (yc2 - ym2) * smooth_value + y2;

        // Two neighbouring zero-length segments make len / (len + len) equal 0 / 0 = NaN; such a
        // segment is left out instead of adding NaN coordinates. For example p0 = p1 = p2 gives k1
        // = NaN.
        if (Double.isNaN(ctrl1_x) || Double.isNaN(ctrl1_y) || Double.isNaN(ctrl2_x) || Double.isNaN(ctrl2_y)) {
            return;
        }

        double end_x;
        double end_y;
        // The same rotation mapping as the straight segments. The left offset for disableHScroll
        // is added for every rotation.
        if (rotationAngle == 90 || rotationAngle == -270) {
            ctrl1_y = page.getDisplayRect().top + ctrl1_y;
            ctrl2_y =  page.getDisplayRect().top + ctrl2_y;
            end_x = point1.x;
            end_y = page.getDisplayRect().top + point1.y;
        } else if (rotationAngle == 180 || rotationAngle == -180) {
            ctrl1_x = page.getDisplayRect().right - ctrl1_x;
            ctrl1_y =  page.getDisplayRect().top + ctrl1_y;
            ctrl2_x =  page.getDisplayRect().right - ctrl2_x;
            ctrl2_y = page.getDisplayRect().top + ctrl2_y;
            end_x =  page.getDisplayRect().right - point1.x;
            end_y = page.getDisplayRect().top + point1.y;
        } else if (rotationAngle == -90 || rotationAngle == 270) {
            ctrl1_x = page.getDisplayRect().right - ctrl1_x;
            ctrl1_y  = page.getDisplayRect().bottom - ctrl1_y;
            ctrl2_x =  page.getDisplayRect().right - ctrl2_x;
            ctrl2_y =  page.getDisplayRect().bottom - ctrl2_y;
            end_x =  page.getDisplayRect().right - point1.x;
            end_y = page.getDisplayRect().bottom - point1.y;
        } else {
            ctrl1_y = page.getDisplayRect().bottom - ctrl1_y;
            ctrl2_y =  page.getDisplayRect().bottom - ctrl2_y;
            end_x = point1.x;
            end_y = page.getDisplayRect().bottom - point1.y;
        }
        if (disableHScroll) {
            ctrl1_x = (ctrl1_x + page.getDisplayRect().left);
            ctrl2_x = (ctrl2_x + page.getDisplayRect().left);
            end_x = (end_x + page.getDisplayRect().left);
        }

        // End coordinates are truncated to int before being widened to float, while the control
        // points keep their fractions.
        path.cubicTo((float)ctrl1_x, (float)ctrl1_y,
                (float)ctrl2_x, (float)ctrl2_y,
                (int)end_x, (int)end_y);
    }

    /**
     * Finds the first annotation under a tap and handles it, returning true if one was handled and
     * false for null inputs, an empty page or no hit. Free drawings and straight lines only get
     * onTap(true), so their tapped state shows on the next render; highlights and text comments
     * call the listener directly. A hit counts only when the view has an annotation listener;
     * otherwise the search goes on.
     */
    public static boolean onTap(final ValnoRoPDFView pdfView, final ViewerInteractionEvent viewerInteractionEvent, final PDFPage pdfPage,
                                float ratio, final PageAnnotationCache annotationCache, boolean disableHScroll) {
        if (annotationCache == null || viewerInteractionEvent == null || pdfView == null || pdfPage == null) {
            return false;
        }
        List<Annotation> annotations = annotationCache.getAnnotationsForPage(viewerInteractionEvent.getPageIndex());
        int rotationAngle = pdfPage.getRotationAngle();
        if (annotations == null || annotations.isEmpty()) {
            return false;
        }
        // The order comes from AnnotationUtils.processAnnotationsForTap, and the first hit wins.
        for (Annotation annotation : AnnotationUtils.processAnnotationsForTap(annotations)) {

            int pointX, pointY;
            // A fresh copy of the tap point is made per annotation, because the branches below
            // shift it in place.
            Point point = new Point();
            point.x = (int) viewerInteractionEvent.getScreenCoordinates().x;

            point.y = (int) viewerInteractionEvent.getScreenCoordinates().y;

          if (annotation instanceof FreeDrawing) {
                FreeDrawing annotationTE = (FreeDrawing) annotation;
                Rect rawRect = getRotatedOuterRectForFreeDrawing(pdfPage, annotationTE, ratio);
                int expand = 0;
                // Bounds with zero width or height are padded by 30 page units converted with
                // ratio, so they can still be hit.
                if (rawRect.left == rawRect.right || rawRect.top == rawRect.bottom) { // The line is strictly horizontally or vertically
                    expand = PageScreenConvertor.getCoordinateFromPageToScreen(30, ratio);
                }
                Rect rect = new Rect(rawRect.left - expand, rawRect.top - expand, rawRect.right + expand, rawRect.bottom + expand);
                // For free drawings the left-edge shift is taken off the tap instead of being
                // added to the rectangle.
                if (disableHScroll) {
                    point.x = (point.x - pdfPage.getDisplayRect().left);
                }

                if (point.y >= rect.top && point.y <= rect.bottom && point.x >= rect.left && point.x <= rect.right) {

                    if (pdfView.getAnnotationListener() != null) {
                        annotationTE.onTap(true);
                        return true;
                    }
                }
            } else if (annotation instanceof StraightLine) {

                StraightLine annotationTE = (StraightLine) annotation;

                Rect rawRect = getRotatedOuterRectForStraightLine(pdfPage, annotationTE, ratio);
                if (rawRect.left == rawRect.right || rawRect.top == rawRect.bottom) { // The line is strictly horizontally or vertically
                    PageScreenConvertor.getCoordinateFromPageToScreen(30, ratio);
                }

                if (disableHScroll) {
                    point.x = (point.x - pdfPage.getDisplayRect().left);
                }
                // Only the first element of a straight line is hit-tested; the element list must
                // not be empty.
                FreeDrawnElements edrawElement = annotationTE.getFreeElements().get(0);
                if (edrawElement.isEraseCandidate()) {
                    continue;
                }
                List<PointDto> pathPoints = edrawElement.getStrokedPathPoints();
                if (pathPoints == null || pathPoints.isEmpty()) {
                    continue;
                }

                // The tap's y is moved down by the view's mPageDisplayRect top and, with
                // disableHScroll, back up by the page's display top.
                if (pdfView.mPageDisplayRect != null) {
                    point.y += pdfView.mPageDisplayRect.top;
                }

                if (disableHScroll) {
                    point.y -= pdfPage.getDisplayRect().top;
                }

                // Lines whose screen bounds do not overlap the view's visible rect are skipped;
                // with disableHScroll the bounds first move by the visible rect's left edge.
                Rect dispLineRect = getRotatedOuterRectForStraightLine(pdfPage, annotationTE, ratio);

                if (disableHScroll) {
                    dispLineRect.left += pdfView.getVisibleRect().left;
                    dispLineRect.right += pdfView.getVisibleRect().left;
                }
                if (!Rect.intersects(pdfView.getVisibleRect(), dispLineRect)) {
                    continue;
                }
                // The tap is converted to page units and, when pages are stacked (disableHScroll
                // false), the heights of all earlier pages are subtracted. With getPageNumber() 2
                // and pages 792 high, page-unit y 1700 becomes 1700 − 1584 = 116.
                pointX = PageScreenConvertor.getCoordinateFromScreenToPage(point.x, ratio);
                pointY = PageScreenConvertor.getCoordinateFromScreenToPage(point.y, ratio);
                int offset = 0;
                int pageNumber = pdfPage.getPageNumber();
                if (pageNumber > 0) {
                    FoxitDoc doc = pdfView.getPdfDocument();
                    for (int i = 0; i < pageNumber; i++) {
                        offset += doc.GetPageSizeY(i);
                    }
                    if (!disableHScroll) {
                        pointY -= offset;
                    }
                }
                // y is flipped to count up from the page bottom, as the drawers read stored
                // points; 116 on a 792-high page becomes 676.
                int y = (int)(pdfPage.getSizeY() - pointY);
                // A zero-length segment at the tap is passed to didIntersaceLineFromPoint against
                // the element's points.
                if (edrawElement.didIntersaceLineFromPoint(pointX, y, pointX, y)) {
                    if (pdfView.getAnnotationListener() != null) {
                        annotationTE.onTap(true);
                        return true;
                    }
                }

            } else if (annotation instanceof HighlightAnnotation) {
                HighlightAnnotation annotationTE = (HighlightAnnotation) annotation;

                List<MarkerInfo> markers = annotationTE.getMarkers();
                if (markers != null && !markers.isEmpty()) {
                    for (int i = 0; i < markers.size(); i++) {
                        Rect rect = getRotatedRectForSingleHighlightMarker(pdfPage, markers.get(i), ratio, rotationAngle);
                        // The marker rectangle gets the same left shift as when drawn, so the
                        // unshifted tap is compared in drawing coordinates.
                        if (disableHScroll) {
                            rect.left = (rect.left + pdfPage.getDisplayRect().left);
                            rect.right = (rect.right + pdfPage.getDisplayRect().left);
                        }
                        if (point.y >= rect.top && point.y <= rect.bottom && point.x >= rect.left && point.x <= rect.right) {
                            if (pdfView.getAnnotationListener() != null) {
                                // The reported rectangle subtracts the view's scroll offsets; the
                                // unshifted tap point is passed along with it.
                                Rect rectH = new Rect(rect.left - pdfView.getScrollX(), rect.top - pdfView.getScrollY(), rect.right - pdfView.getScrollX(), rect.bottom - pdfView.getScrollY());
                                pdfView.getAnnotationListener().onHighLightTextTap(viewerInteractionEvent, annotationTE, rectH, point);
                                return true;
                            }
                        }
                    }
                }
            } else if (annotation instanceof TextCommentAnnotation) {

                TextCommentAnnotation annotationTE = (TextCommentAnnotation) annotation;
                Rectangle rectangle = annotationTE.getRectangle();

                float x1 = rectangle.getX1();
                float y1 = rectangle.getY1();
                float x2 = rectangle.getX2();
                float y2 = rectangle.getY2();
                int centerX = (int) (x1 + (x2 - x1) / 2);
                int centerY = (int) (y1 + (y2 - y1) / 2);

                // The hit box follows renderTextComment's placement, but each side is at least
                // ANNOTATION_TAP_PADDING.
                Point annotationPointPageCoordinates = PageScreenConvertor.getPointFromScreenToPage(new Point(centerX, centerY), ratio);

                int color = AnnotationColor.getColorCode(annotationTE.getAnnotationColor());
                Bitmap icon = AnnotationColor.TextCommentIconStore.getIcon(color);

                if (icon == null) {
                    continue;
                }
                int w = icon.getWidth();
                int h = icon.getHeight();
                int w_s = PageScreenConvertor.getCoordinateFromPageToScreen(w, ratio);
                int h_s = PageScreenConvertor.getCoordinateFromPageToScreen(h, ratio);

                int left;
                int top;
                int right;
                int bottom;
                // dw and dh widen small icons to the minimum box; an icon converting to 80 px
                // keeps 80.
                int dw = Math.max(w_s, ANNOTATION_TAP_PADDING);
                int dh = Math.max(h_s, ANNOTATION_TAP_PADDING);

                if (rotationAngle == 90 || rotationAngle == -270) {
                    left = (int)(0.0 + annotationPointPageCoordinates.x - dw/2);
                    // right and bottom are left and top plus the box size, so the box is exactly
                    // dw by dh in every rotation.
                    right = (int)(0.0 + annotationPointPageCoordinates.x - dw/2) + dw;
                    top = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2);
                    bottom = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2) + dh;
                } else if (rotationAngle == 180 || rotationAngle == -180) {
                    left = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2)) - dw;
                    right = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2));
                    top = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2);
                    bottom = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2) + dh;
                } else if (rotationAngle == -90 || rotationAngle == 270) {
                    left = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2)) - dw;
                    right = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2));
                    top = (int) (0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2);
                    bottom = (int)(0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2) + dh;
                } else {
                    left = (int) (0.0 + annotationPointPageCoordinates.x - dw/2);
                    right = (int)(0.0 + annotationPointPageCoordinates.x - dw/2) + dw;
                    top = (int) (0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2);
                    bottom = (int)(0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2) + dh;
                }

                if (disableHScroll) {
                    left += pdfPage.getDisplayRect().left;
                    right += pdfPage.getDisplayRect().left;
                }

                // Only the box centre is used: the tap hits when its distance from the centre,
                // divided by ratio, is under 60. At ratio 2 a tap 100 px away gives 50 and hits;
                // 130 px gives 65 and misses.
                int annX = (left + right) / 2;
                int annY = (top + bottom) / 2;
                int dx = (int)(annX - point.x);
                int dy = (int)(annY - point.y);
                int distance = (int)(Math.sqrt(dx * dx + dy * dy) / ratio);

                if (distance < ANNOTATION_TAP_PADDING) {
                    if (pdfView.getAnnotationListener() != null) {
                        pdfView.getAnnotationListener().onTextCommentTap(annotationTE, false);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Maps a marker's top-left and bottom-right points into a screen Rect for the page's rotation,
     * taken from pdfPage.getRotationAngle(), shifting x right and y up by one page unit converted
     * with ratio.
     */
    private static Rect getRotatedRectForSingleHighlightMarker(PDFPage pdfPage, MarkerInfo markerInfo, float ratio, int rotationAngle) {
        int rotationInDegree = pdfPage.getRotationAngle();
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        int addWidth = PageScreenConvertor.getCoordinateFromPageToScreen(1, ratio);
        int addHeight = PageScreenConvertor.getCoordinateFromPageToScreen(1, ratio);
        // Marker coordinates are floats truncated by intValue before conversion.
        Float x1 = markerInfo.getTopLeftPoint().getX();
        Float y1 = markerInfo.getTopLeftPoint().getY();
        Point topLeft = PageScreenConvertor.getPointFromScreenToPage(new Point(x1.intValue(), y1.intValue()), ratio);
        Float x2 = markerInfo.getBottomRightPoint().getX();
        Float y2 = markerInfo.getBottomRightPoint().getY();
        Point bottomRight = PageScreenConvertor.getPointFromScreenToPage(new Point(x2.intValue(), y2.intValue()), ratio);


        if (rotationInDegree == 90 || rotationInDegree == -270) {
            left = bottomRight.x + addWidth;
            right = topLeft.x + addWidth;
            top = (int)(0.0 + pdfPage.getDisplayRect().top + topLeft.y - addHeight);
            bottom = (int)(0.0 + pdfPage.getDisplayRect().top + bottomRight.y - addHeight);

        } else if (rotationInDegree == 180 || rotationInDegree == -180) {
            left = (int)(0.0 + pdfPage.getDisplayRect().right - bottomRight.x + addWidth);
            right = (int)(0.0 + pdfPage.getDisplayRect().right - topLeft.x + addWidth);
            top = (int)(0.0 + pdfPage.getDisplayRect().top + bottomRight.y - addHeight);
            bottom = (int)(0.0 + pdfPage.getDisplayRect().top + topLeft.y - addHeight);

        } else if (rotationInDegree == -90 || rotationInDegree == 270) {
            left = (int)(0.0 + pdfPage.getDisplayRect().right - topLeft.x + addWidth);
            right = (int)(0.0 + pdfPage.getDisplayRect().right - bottomRight.x + addWidth);
            top = (int)(0.0 + pdfPage.getDisplayRect().bottom - bottomRight.y - addHeight);
            bottom = (int)(0.0 + pdfPage.getDisplayRect().bottom - topLeft.y - addHeight);

        } else {
            // Rotation 0 measures y up from the display bottom: bottom 1000 with top-left y 300
            // and bottom-right y 280 gives top 700 and bottom 720 before the one-unit lift.
            left = topLeft.x + addWidth;
            right = bottomRight.x + addWidth;
            top = (int)(0.0 + pdfPage.getDisplayRect().bottom - topLeft.y - addHeight);
            bottom = (int)(0.0 + pdfPage.getDisplayRect().bottom - bottomRight.y - addHeight);

        }

        Rect outerRect = new Rect(left, top, right, bottom);

        return outerRect;
    }

    /**
     * Converts the annotation's stored rectangle (x1, y1)-(x2, y2) into a screen Rect inside the
     * page's display rect using the same rotation mapping as the drawers, with no margin; onTap
     * pads it and the drawers indent it themselves.
     */
    private static Rect getRotatedOuterRectForFreeDrawing(PDFPage pdfPage, FreeDrawing annotation, float ratio) {

        Rectangle unrotatedRect = annotation.getRectangle();

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        int rotationInDegree = pdfPage.getRotationAngle();
        float x1 = unrotatedRect.getX1();
        float y1 = unrotatedRect.getY1();
        float x2 = unrotatedRect.getX2();
        float y2 = unrotatedRect.getY2();
        Point topLeft = new Point((int) x1, (int) y1);
        Point bottomRight = new Point((int) x2, (int) y2);
        Point outerE = PageScreenConvertor.getPointFromScreenToPage(topLeft, ratio);
        Point outerB = PageScreenConvertor.getPointFromScreenToPage(bottomRight, ratio);

        if (rotationInDegree == 90 || rotationInDegree == -270) {
            left = outerE.x;
            right = outerB.x;
            top = 0 + pdfPage.getDisplayRect().top + outerE.y;
            bottom = 0 + pdfPage.getDisplayRect().top + outerB.y;
        } else if (rotationInDegree == 180 || rotationInDegree == -180) {
            left = pdfPage.getDisplayRect().right - outerB.x;
            right =  pdfPage.getDisplayRect().right - outerE.x;
            top = 0 + pdfPage.getDisplayRect().top + outerE.y;
            bottom = 0 + pdfPage.getDisplayRect().top + outerB.y;
        } else if (rotationInDegree == -90 || rotationInDegree == 270) {
            left =  pdfPage.getDisplayRect().right - outerB.x;
            right =  pdfPage.getDisplayRect().right - outerE.x;
            top = 0 + pdfPage.getDisplayRect().bottom - outerB.y;
            bottom = 0 + pdfPage.getDisplayRect().bottom - outerE.y;
        } else {
            // At rotation 0, (x1, y2) become left and top and (x2, y1) right and bottom once y is
            // flipped from the display bottom.
            left = outerE.x;
            right = outerB.x;
            top = 0 + pdfPage.getDisplayRect().bottom - outerB.y;
            bottom = 0 + pdfPage.getDisplayRect().bottom - outerE.y;
        }
        Rect outerRect = new Rect(left, top, right, bottom);

        return outerRect;
    }

    /**
     * Builds the same kind of screen Rect from the first two stroked points of the first element
     * instead of the stored rectangle; the points keep their drawing order, so left can exceed
     * right for a line drawn right to left.
     */
    public static Rect getRotatedOuterRectForStraightLine(PDFPage pdfPage, StraightLine annotation, float ratio) {
        int left;
        int top;
        int right;
        int bottom;
        int rotationInDegree = pdfPage.getRotationAngle();

        List<PointDto> pathPoints = annotation.getFreeElements().get(0).getStrokedPathPoints();
        // The first element must hold at least two points for this to work.
        Rectangle rect = new Rectangle(pathPoints.get(0).getX(), pathPoints.get(0).getY(), pathPoints.get(1).getX(), pathPoints.get(1).getY());
        float x1 = rect.getX1();
        float y1 = rect.getY1();
        float x2 = rect.getX2();
        float y2 = rect.getY2();

        Point topLeft = new Point((int) x1, (int) y1);
        Point bottomRight = new Point((int) x2, (int) y2);
        Point outerE = PageScreenConvertor.getPointFromScreenToPage(topLeft, ratio);
        Point outerB = PageScreenConvertor.getPointFromScreenToPage(bottomRight, ratio);

        if (rotationInDegree == 90 || rotationInDegree == -270) {
            left = outerE.x;
            right = outerB.x;
            top = 0 +  pdfPage.getDisplayRect().top + outerE.y;
            bottom = 0 + pdfPage.getDisplayRect().top + outerB.y;
        } else if (rotationInDegree == 180 || rotationInDegree == -180) {
            left =  pdfPage.getDisplayRect().right - outerB.x;
            right =  pdfPage.getDisplayRect().right - outerE.x;
            top = 0 + pdfPage.getDisplayRect().top + outerE.y;
            bottom = 0 + pdfPage.getDisplayRect().top + outerB.y;
        } else if (rotationInDegree == -90 || rotationInDegree == 270) {
            left =  pdfPage.getDisplayRect().right - outerB.x;
            right =  pdfPage.getDisplayRect().right - outerE.x;
            top = 0 + pdfPage.getDisplayRect().bottom - outerB.y;
            bottom = 0 + pdfPage.getDisplayRect().bottom - outerE.y;
        } else {
            left = outerE.x;
            right = outerB.x;
            top = 0 +  pdfPage.getDisplayRect().bottom - outerB.y;
            bottom = 0 + pdfPage.getDisplayRect().bottom - outerE.y;
        }

        Rect outerRect = new Rect(left, top, right, bottom);

        return outerRect;
    }

    /**
     * Finds the first editable annotation on the drag's page touched by a press (dragEnd null) or
     * by the segment from dragEvent to dragEnd. Text comments match only on a press and highlights
     * on either, by point-in-box; free drawings and straight lines match only with dragEnd, when
     * that segment crosses a non-erased element, which is then flagged as an erase candidate.
     * Returns null when nothing matches or an input is null.
     */
    public static Annotation isAnnotationDetected(final ValnoRoPDFView pdfView, final ViewerInteractionEvent dragEvent, final PDFPage pdfPage,
                                                 float ratio, final PageAnnotationCache annotationCache, final ViewerInteractionEvent dragEnd, boolean disableHScroll) {
        if (annotationCache != null && dragEvent != null && pdfView != null && pdfPage != null) {
            List<Annotation> annotations = annotationCache.getAnnotationsForPage(dragEvent.getPageIndex());
            if (annotations == null) {
                return null;
            }
            int rotationAngle = pdfPage.getRotationAngle();

            Point point = dragEvent.getScreenCoordinates();
            // Annotations are scanned in cache order, not through the rendering or tap ordering
            // used elsewhere.
            for (final Annotation annotation : annotations) {
                point = new Point(dragEvent.getScreenCoordinates());
                AbsBaseAnnotation absBaseAnnotation = (AbsBaseAnnotation) annotation;
                // Non-editable annotations are never matched.
                if (! absBaseAnnotation.isEditable()){
                    continue;
                }
                boolean isAnnotationFree = true;
                // Only a StraightLine already flagged as an erase candidate is skipped here;
                // flagged annotations of other types can still match.
                if (!(annotation instanceof FreeDrawing) && annotation instanceof StraightLine && absBaseAnnotation.isEraseCandidate()) {
                    isAnnotationFree = false;
                }
                if (!isAnnotationFree) {
                    continue;
                }

                if (annotation instanceof TextCommentAnnotation) {

                    TextCommentAnnotation annotationTE = (TextCommentAnnotation) annotation;
                    // A drag with an end point never selects a text comment.
                    if (dragEnd != null) {
                        continue;
                    }
                    Rectangle rect = annotationTE.getRectangle();
                    float dragX1 = rect.getX1();
                    float dragY1 = rect.getY1();
                    float dragX2 = rect.getX2();
                    float dragY2 = rect.getY2();
                    int centerX = (int) (dragX1 + (dragX2 - dragX1) / 2);
                    int centerY = (int) (dragY1 + (dragY2 - dragY1) / 2);

                    Point annotationPointPageCoordinates = PageScreenConvertor.getPointFromScreenToPage(new Point(centerX, centerY), ratio);

                    int color = AnnotationColor.getColorCode(annotationTE.getAnnotationColor());
                    Bitmap icon = AnnotationColor.TextCommentIconStore.getIcon(color);

                    if (icon == null) {
                        continue;
                    }
                    int w = icon.getWidth();
                    int h = icon.getHeight();
                    int w_s = PageScreenConvertor.getCoordinateFromPageToScreen(w, ratio);
                    int h_s = PageScreenConvertor.getCoordinateFromPageToScreen(h, ratio);

                    int left;
                    int top;
                    int right;
                    int bottom;

                    // Same hit box as onTap's text-comment branch, but the press must fall inside
                    // the box rather than near its centre.
                    int dw = Math.max(w_s, ANNOTATION_TAP_PADDING);
                    int dh = Math.max(h_s, ANNOTATION_TAP_PADDING);

                    if (rotationAngle == 90 || rotationAngle == -270) {
                        left = (int)(0.0 + annotationPointPageCoordinates.x - dw/2);
                        right = (int)(0.0 + annotationPointPageCoordinates.x - dw/2) + dw;
                        top = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2);
                        bottom = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2) + dh;
                    } else if (rotationAngle == 180 || rotationAngle == -180) {
                        left = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2)) - dw;
                        right = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2));
                        top = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2);
                        bottom = (int)(0.0 + pdfPage.getDisplayRect().top + annotationPointPageCoordinates.y -dh/2) + dh;
                    } else if (rotationAngle == -90 || rotationAngle == 270) {
                        left = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2)) - dw;
                        right = (int)(0.0 + pdfPage.getDisplayRect().right - (annotationPointPageCoordinates.x - dw / 2));
                        top = (int) (0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2);
                        bottom = (int)(0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2) + dh;
                    } else {
                        left = (int) (0.0 + annotationPointPageCoordinates.x - dw/2);
                        right = (int)(0.0 + annotationPointPageCoordinates.x - dw/2) + dw;
                        top = (int) (0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2);
                        bottom = (int)(0.0 + pdfPage.getDisplayRect().bottom - annotationPointPageCoordinates.y -dh/2) + dh;
                    }
                    Rect rectTextComment = new Rect(left, top, right, bottom);
                    if (rectTextComment.contains(point.x, point.y)) {
                        return annotationTE;
                    }
                } else if (annotation instanceof FreeDrawing && dragEnd != null) {

                    Point dragEndPoint = new Point(dragEnd.getScreenCoordinates());
                    // With disableHScroll both drag ends lose the display rect's left and top
                    // offsets.
                    if (disableHScroll) {
                        dragEndPoint.x -= pdfPage.getDisplayRect().left;
                        // point is a copy of the dragEvent coordinates made for each annotation,
                        // so the shifts made here apply to this annotation only.
                        point.x -= pdfPage.getDisplayRect().left;
                        dragEndPoint.y -= pdfPage.getDisplayRect().top;
                        point.y -= pdfPage.getDisplayRect().top;
                    }
                    FreeDrawing annotationTE = (FreeDrawing) annotation;
                    // Drawings whose screen bounds miss the visible rect are skipped before any
                    // point test.
                    Rect dispLineRect = getRotatedOuterRectForFreeDrawing(pdfPage, annotationTE, ratio);
                    if (disableHScroll) {
                        dispLineRect.left += pdfView.getVisibleRect().left;
                        dispLineRect.right += pdfView.getVisibleRect().left;
                    }
                    if (!Rect.intersects(pdfView.getVisibleRect(), dispLineRect)) {
                        continue;
                    }
                    // Both ends are converted to page units, made page-local and flipped to
                    // bottom-up y the same way as onTap's straight-line test.
                    int x0 = PageScreenConvertor.getCoordinateFromScreenToPage(point.x, ratio);
                    int y0 = PageScreenConvertor.getCoordinateFromScreenToPage(point.y, ratio);
                    int x1 = PageScreenConvertor.getCoordinateFromScreenToPage(dragEndPoint.x, ratio);
                    int y1 = PageScreenConvertor.getCoordinateFromScreenToPage(dragEndPoint.y, ratio);
                    int offset = 0;
                    int pageNumber = pdfPage.getPageNumber();
                    if (pageNumber > 0) {
                        FoxitDoc doc = pdfView.getPdfDocument();
                        for (int i = 0; i < pageNumber; i++) {
                            offset += doc.GetPageSizeY(i);
                        }
                        if (!disableHScroll) {
                            y0 -= offset;
                            y1 -= offset;
                        }
                    }

                    y0 = (int)(pdfPage.getSizeY() - y0);
                    y1 = (int)(pdfPage.getSizeY() - y1);

                    List<FreeDrawnElements> freeElements = annotationTE.getFreeElements();

                    for (FreeDrawnElements s : freeElements) {

                        if (s.isEraseCandidate()) {
                            continue;
                        }

                        List<PointDto> pathPoints = s.getStrokedPathPoints();
                        if (pathPoints == null || pathPoints.isEmpty()) {
                            continue;
                        }

                        // The first element crossed by the drag segment is flagged and the
                        // annotation returned, so one call flags at most one element;
                        // eraseCandidate later removes or clears the flags.
                        if (s.didIntersaceLineFromPoint(x1, y1, x0, y0)) {
                            s.setEraseCandidate(true);
                            return annotationTE;
                        }
                    }
                } else if (annotation instanceof HighlightAnnotation) {
                    HighlightAnnotation annotationTE = (HighlightAnnotation) annotation;
                    List<MarkerInfo> markers = annotationTE.getMarkers();
                    if (markers != null && !markers.isEmpty()) {
                        for (int i = 0; i < markers.size(); i++) {
                            Rect rect = getRotatedRectForSingleHighlightMarker(pdfPage, markers.get(i), ratio, rotationAngle);
                            // Highlights are tested against the unshifted point and rectangle,
                            // even with disableHScroll.
                            if (point.y >= rect.top && point.y <= rect.bottom && point.x >= rect.left && point.x <= rect.right) {
                                return annotationTE;
                            }
                        }
                    }
                } else if (annotation instanceof StraightLine && dragEnd != null) {


                    // Straight lines go through the same steps as free drawings, flagging the
                    // first crossed element.
                    Point dragEndPoint = new Point(dragEnd.getScreenCoordinates());
                    if (disableHScroll) {
                        dragEndPoint.x -= pdfPage.getDisplayRect().left;
                        point.x -= pdfPage.getDisplayRect().left;
                        dragEndPoint.y -= pdfPage.getDisplayRect().top;
                        point.y -= pdfPage.getDisplayRect().top;
                    }
                    StraightLine annotationTE = (StraightLine) annotation;
                    Rect dispLineRect = getRotatedOuterRectForStraightLine(pdfPage, annotationTE, ratio);
                    if (disableHScroll) {
                        dispLineRect.left += pdfView.getVisibleRect().left;
                        dispLineRect.right += pdfView.getVisibleRect().left;
                    }
                    if (!Rect.intersects(pdfView.getVisibleRect(), dispLineRect)) {
                        continue;
                    }
                    int x0 = PageScreenConvertor.getCoordinateFromScreenToPage(point.x, ratio);
                    int y0 = PageScreenConvertor.getCoordinateFromScreenToPage(point.y, ratio);
                    int x1 = PageScreenConvertor.getCoordinateFromScreenToPage(dragEndPoint.x, ratio);
                    int y1 = PageScreenConvertor.getCoordinateFromScreenToPage(dragEndPoint.y, ratio);
                    int offset = 0;
                    int pageNumber = pdfPage.getPageNumber();
                    if (pageNumber > 0) {
                        FoxitDoc doc = pdfView.getPdfDocument();
                        for (int i = 0; i < pageNumber; i++) {
                            offset += doc.GetPageSizeY(i);
                        }
                        if (!disableHScroll) {
                            y0 -= offset;
                            y1 -= offset;
                        }
                    }

                    y0 = (int)(pdfPage.getSizeY() - y0);
                    y1 = (int)(pdfPage.getSizeY() - y1);

                    List<FreeDrawnElements> freeElements = annotationTE.getFreeElements();

                    for (FreeDrawnElements s : freeElements) {
                        if (s.isEraseCandidate()) {
                            continue;
                        }
                        List<PointDto> pathPoints = s.getStrokedPathPoints();
                        if (pathPoints == null || pathPoints.isEmpty()) {
                            continue;
                        }
                        if (s.didIntersaceLineFromPoint(x1, y1, x0, y0)) {
                            s.setEraseCandidate(true);
                            return annotationTE;
                        }
                    }
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Finishes an erase gesture for a page. With commit, each flagged annotation either loses its
     * flagged elements or, if nothing would remain or it is not a FreeDrawing, is marked for
     * deletion, and the cache is updated; without commit, all flags on flagged annotations and
     * their elements are cleared. Returns true only when commit updated at least one annotation.
     */
    public static boolean eraseCandidate(int pageIndex, PageAnnotationCache annotationCache, boolean commit) {
        boolean update = false;
        if (annotationCache == null || annotationCache.getAnnotationsForPage(pageIndex) == null) {
            return false;
        }
        List<Annotation> annotations = annotationCache.getAnnotationsForPage(pageIndex);

        if (annotations == null || annotations.isEmpty()) {
            return false;
        }
        for (final Annotation annotation : AnnotationUtils.processAnnotationsForRendering(annotations)) {

            AbsBaseAnnotation absBaseAnnotation = (AbsBaseAnnotation) annotation;
            // Only annotations whose own flag is set are visited; element flags on an unflagged
            // annotation are left as they are.
            if (! absBaseAnnotation.isEraseCandidate()){
                continue;
            }
            if (commit) {
                // StraightLine and other non-FreeDrawing types are always deleted as a whole when
                // committed; a surviving FreeDrawing drops its own flag.
                boolean shouldDelete = RemoveAnnotationEraseCandidats(annotation);
                if (shouldDelete) {
                    absBaseAnnotation.setDelete(true);
                } else {
                    absBaseAnnotation.setEraseCandidate(false);
                }
                annotationCache.updateAnnotationToCache(annotation, true);
                update = true;
            } else {
                // The rollback clears every element flag on flagged FreeDrawing and StraightLine
                // annotations before the annotation's own flag.
                if (annotation instanceof FreeDrawing) {
                    List<FreeDrawnElements> freeElements = ((FreeDrawing)annotation).getFreeElements();
                    for (FreeDrawnElements s : freeElements) {
                        if (s.isEraseCandidate()) {
                            s.setEraseCandidate(false);
                        }
                    }
                }
                if (annotation instanceof StraightLine) {
                    List<FreeDrawnElements> freeElements = ((StraightLine)annotation).getFreeElements();
                    for (FreeDrawnElements s : freeElements) {
                        if (s.isEraseCandidate()) {
                            s.setEraseCandidate(false);
                        }
                    }
                }
                absBaseAnnotation.setEraseCandidate(false);
            }
        }
        return update;
    }

    /**
     * Removes a FreeDrawing's flagged elements in place and reports whether all of them were
     * flagged: 3 elements with 3 flagged returns true; 3 with 1 flagged returns false and leaves
     * 2. An empty list counts as all flagged and returns true; non-FreeDrawing annotations return
     * true with no change.
     */
    private static boolean RemoveAnnotationEraseCandidats(Annotation annotation) {
        if (!(annotation instanceof FreeDrawing)) {
            return  true;
        }
        List<FreeDrawnElements> freeElements = ((FreeDrawing)annotation).getFreeElements();
        // Flagged elements are gathered first and removed after the loop, since removing from
        // freeElements inside its for-each loop could throw ConcurrentModificationException.
        List<FreeDrawnElements> freeElementsEC = new LinkedList<FreeDrawnElements>();

        for (FreeDrawnElements s : freeElements) {
            if (s.isEraseCandidate()) {

                freeElementsEC.add(s);
            }
        }
        // The size comparison happens before removeAll, while both lists still hold their full
        // contents.
        boolean shouldDelete = freeElements.size() == freeElementsEC.size() ? true : false;
        freeElements.removeAll(freeElementsEC);
        return shouldDelete;
    }


    public static void cleanUp() {
    }
}
