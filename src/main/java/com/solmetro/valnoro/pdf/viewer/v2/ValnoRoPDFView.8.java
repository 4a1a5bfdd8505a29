package com.solmetro.valnoro.pdf.viewer.v2;

import android.accounts.Account;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.pdf.EMBJavaSupport;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ValnoRoPDFView extends AbsPDFViewer implements PDFViewer {

    /**
     * All current and old free drawings, text comments, markers, highlights
     */
    private PageAnnotationCache mPageAnnotationsCache;

    /**
     * Paint used to draw annotations.
     */
    private Paint mAnotationsPaint;

    //*** Current drawing operation data

    /**
     * true if user has begin to draw a path but hasn't cancelled it yet.
     */
    private boolean isAnnotationDetected;

    private List<EMBJavaSupport.RectangleF> mTextHighlightRectangles;
    private int mAnnotationColor;
    private int mAnnotationLineWidth;
    private int mAnnotationStraightLineWidth;
    private float mAnnotationLineOpacity, mAnnotationStraightLineOpacity;
    private AnnotationLineEndStyle mStraightLineBeginEdjeType = AnnotationLineEndStyle.LE_NONE;
    private AnnotationLineEndStyle mStraightLineEndEdjeType = AnnotationLineEndStyle.LE_NONE;
    private Annotation mMovingAnnotation;
    //***

    private PDFPage[] mPages;
    private float mScaleFactor = 1.0f;

    /**
     * Stays -1 until a page is chosen for a new highlight.
     */
    private int mCreateHighlightPageIndex = -1;
    private ValnoRoAPIClient mAPIClient;

    /**
     * Highlights built during the current selection that are not yet in the cache.
     */
    private List<HighlightAnnotation> lsCreateHighlightAnnotations;
    private boolean mPresentationMode = false;

    public void onMenuOptionItemDone(Account mAccount, AnnotationType annotationType, final boolean isInMenuMode) {
        eraseCandidats(true);
        if (mPageAnnotationsCache != null) {
            if (AnnotationType.FREE_DRAWING == annotationType) {
                if (mMovingAnnotation != null) {
                    if (mMovingAnnotation instanceof FreeDrawing) {
                        //New annotation - save
                        FreeDrawing fd = (FreeDrawing) mMovingAnnotation;
                        // The drawing is stored in the cache and creation mode is left before
                        // annotations are written locally.
                        updateAndRefreshFreeDrawingAnnotation(fd, true);
                        setStateCreate(false, AnnotationType.NONE);
                        updateAnnotationsToLocal(getContext(), mAccount, true);
                    }
                }
            } else if (AnnotationType.LINE == annotationType) {
                if (mMovingAnnotation != null) {
                    if (mMovingAnnotation instanceof StraightLine) {
                        //New annotation - save
                        StraightLine sl = (StraightLine) mMovingAnnotation;
                        updateAndRefreshStraightLineAnnotation(sl);
                        setStateCreate(false, AnnotationType.NONE);
                        updateAnnotationsToLocal(getContext(), mAccount, true);
                    }
                }
            } else if (AnnotationType.HIGHLIGHT == annotationType) {
                // Pending highlights are pushed into the cache and the list is then cleared, so
                // the next confirm does not add them again. Unlike drawings and lines, this branch
                // does not call updateAnnotationsToLocal.
                if (!lsCreateHighlightAnnotations.isEmpty()) {
                    for (int i = 0; i < lsCreateHighlightAnnotations.size(); i++) {
                        mPageAnnotationsCache.updateAnnotationToCache(lsCreateHighlightAnnotations.get(i), true);
                    }
                }

                lsCreateHighlightAnnotations.clear();
                setStateCreate(false, AnnotationType.NONE);
            }
        }
        // This reset runs for every type, even with no cache, so the next gesture starts with no
        // moving annotation.
        mMovingAnnotation = null;
        isAnnotationDetected = false;
        postInvalidate();
    }

    public int getAnnotationColor() {
        return mAnnotationColor;
    }

    /**
     * Any type other than FREE_DRAWING gets the straight line width.
     */
    public int getAnnotationLineWidth(AnnotationType mCreateAnnotationType) {
        return mCreateAnnotationType == AnnotationType.FREE_DRAWING ? mAnnotationLineWidth : mAnnotationStraightLineWidth;
    }

    public void setAnnotationColor(AnnotationType type,int color) {
        mAnnotationColor = color;

        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        ColorDto dto = null;

        // Each type keeps its own color under a per-account key. The annotation being drawn is
        // recoloured only when its class matches type; straight lines use the same color
        // conversion as free drawings.
        if (AnnotationType.FREE_DRAWING == type) {
            if (mMovingAnnotation != null) {
                if (mMovingAnnotation instanceof FreeDrawing) {
                    //Update color for current
                    dto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(), mAnnotationColor);
                }
            }
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("line_color",getContext()), color);
        } else if (AnnotationType.LINE == type) {
            if (mMovingAnnotation != null) {
                if (mMovingAnnotation instanceof StraightLine) {
                    //Update color for current
                    dto = AnnotationUtils.getColorDtoForFreeDrawing(getContext(), mAnnotationColor);
                }
            }
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color",getContext()), color);
        } else if (AnnotationType.HIGHLIGHT == type) {
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("highlight_color",getContext()), color);
        } else if (AnnotationType.TEXT_COMMENT == type) {
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color",getContext()), color);
        }
        // dto is non-null only when mMovingAnnotation is a FreeDrawing or StraightLine matching
        // type.
        if (dto != null) {
            ((AbsBaseAnnotation) mMovingAnnotation).setAnnotationColor(dto);
            invalidate();
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public void setAnnotationLineWidth(Annotation annotation, int lineWidth, AnnotationType mCreateAnnotationType) {
        mAnnotationLineWidth = lineWidth;
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();

        if (annotation != null) {
            boolean isFreeDrawing = annotation instanceof FreeDrawing;
            // Any annotation that isn't a FreeDrawing is cast to StraightLine, so callers may pass
            // only those two types or null.
            if (isFreeDrawing) {
                ((FreeDrawing) annotation).setLineWidth(lineWidth);
            } else {
                ((StraightLine) annotation).setLineWidth(lineWidth);
            }
            invalidate();
            if(isFreeDrawing)
                mAnnotationLineWidth = lineWidth;
            else
                mAnnotationStraightLineWidth = lineWidth;

            // With an annotation present, the preference key follows the annotation's class, not
            // mCreateAnnotationType.
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey(isFreeDrawing?"line_width":"straight_line_width",getContext()), lineWidth);
        } else {
            // Every type other than FREE_DRAWING updates the straight line width.
            if (mCreateAnnotationType == AnnotationType.FREE_DRAWING)
                mAnnotationLineWidth = lineWidth;
            else
                mAnnotationStraightLineWidth = lineWidth;
            editor.putInt(ValnoRoAccountManager.getAccountedPrefKey(mCreateAnnotationType == AnnotationType.FREE_DRAWING ? "line_width" : "straight_line_width",getContext()), lineWidth);
        }
        editor.commit();
    }

    public void setAnnotationLineOpacity(Annotation annotation, float opacity, AnnotationType mCreateAnnotationType) {
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        if (annotation != null) {
            boolean isFreeDrawing = annotation instanceof FreeDrawing;
            if (isFreeDrawing) {
                ((FreeDrawing) annotation).setLineOpacity(opacity);
            } else {
                ((StraightLine) annotation).setLineOpacity(opacity);
            }
            invalidate();
            if(isFreeDrawing)
                mAnnotationLineOpacity= opacity;
            else
                mAnnotationStraightLineOpacity = opacity;
            editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey(isFreeDrawing?"line_opacity":"straight_line_opacity",getContext()), opacity);
        } else {
            if (mCreateAnnotationType == AnnotationType.FREE_DRAWING) {
                mAnnotationLineOpacity = opacity;
                editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("line_opacity",getContext()), opacity);
            }
            else {
                mAnnotationStraightLineOpacity = opacity;
                editor.putFloat(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity",getContext()), opacity);
            }
        }
        editor.commit();
    }

    public float getLineOpacity(AnnotationType annotationType) {
        // Any type other than FREE_DRAWING gets the straight line opacity.
        return annotationType == AnnotationType.FREE_DRAWING ? mAnnotationLineOpacity : mAnnotationStraightLineOpacity;
    }

    private void initAnnotationParams(AnnotationType mCreateAnnotationType) {
        SharedPreferences pref = ValnoroSDKUtils.getSharedPreferences(getContext());
        Resources res = getContext().getResources();
        if (AnnotationType.FREE_DRAWING == mCreateAnnotationType) {
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_color",getContext()), res.getColor(R.color.annotation_color_black));
            mAnnotationLineWidth = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("line_width",getContext()), 5);
            // Without opacity support the stored value is ignored and opacity is 0.0f. Width 5 and
            // opacity 1.0f apply when no preference exists.
            if (ValnoroSDKUtils.isSupportsAnnotationOpacity) {
                mAnnotationLineOpacity = pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_opacity",getContext()), 1.0f);
            } else {
                mAnnotationLineOpacity = 0.0f;
            }
        } else if (AnnotationType.HIGHLIGHT == mCreateAnnotationType) {
            // Highlights and text comments load only a color; width, opacity and edge styles keep
            // their previous values.
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("highlight_color",getContext()), res.getColor(R.color.highlight_yellow));
        } else if (AnnotationType.TEXT_COMMENT == mCreateAnnotationType) {
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color",getContext()), res.getColor(R.color.gradient_end_color_yellow));
        } else if (AnnotationType.LINE == mCreateAnnotationType) {
            mAnnotationColor = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color",getContext()), res.getColor(R.color.annotation_color_black));
            mAnnotationStraightLineWidth = pref.getInt(ValnoRoAccountManager.getAccountedPrefKey("straight_line_width",getContext()), 5);
            // The style is stored as a float and used as an ordinal into
            // AnnotationLineEndStyle.values(); the default 5.0f selects ordinal 5. The enum needs
            // at least six constants, a stored number outside its range throws, and reordering the
            // constants changes which style old preferences name.
            mStraightLineBeginEdjeType = AnnotationLineEndStyle.values()[(int) pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_begin_edje",getContext()), 5.0f)];
            // Same ordinal rule as the begin style. Writes to this key must use putFloat, since
            // getFloat throws ClassCastException on a value stored as another type.
            mStraightLineEndEdjeType = AnnotationLineEndStyle.values()[(int) pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("line_end_edje",getContext()), 5.0f)];
            if (ValnoroSDKUtils.isSupportsAnnotationOpacity) {
                mAnnotationStraightLineOpacity = pref.getFloat(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity",getContext()), 1.0f);
            } else {
                mAnnotationStraightLineOpacity = 0.0f;
            }
        }
    }

    /**
     * Returns whether the current user's annotations are visible on this document. If they are
     * hidden, visibility is switched on and annotations are reloaded from local storage; the
     * result is then what the setter returned. An empty document id or a ValnoRoAccountException
     * gives false.
     */
    public boolean checkUserAnnotationVisibility() {
        boolean result = false;
        if (mPageAnnotationsCache != null) {
            try {
                String documentId = mPageAnnotationsCache.getGuid();
                if (!TextUtils.isEmpty(documentId)) {
                    String mCurrentLoggedInUser = ValnoRoAccountManager.getMailFromAccountName(getContext(), ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount()));
                    result = checkAnnoterVisibilityForDocument(getContext(), mCurrentLoggedInUser, documentId);
                    if (!result) {
                        result = setAnnoterVisibilityForDocument(getContext(), documentId, mCurrentLoggedInUser, true);
                        reloadAnnotationsFromLocal();
                    }
                }
            } catch (ValnoRoAccountException e) {
            }
        }
        return result;
    }

    private void renderHighlightAnnotation(Canvas canvas) {
        canvas.save();
        if (!mPresentationMode) {
            // Outside presentation mode the highlight is shifted 12 units right; save and restore
            // keep the shift from reaching later drawing on this canvas.
            canvas.translate(12.0f, 0);
        }
        if (mTextHighlightRectangles != null) {
            ColorDto mHighlightColorDto = AnnotationColor.getRGBColorForHighlight(mAnnotationColor);
            // Alpha 50 of 255 is about 20% opaque, so the text under the highlight stays readable.
            mAnotationsPaint.setARGB(50, (int) mHighlightColorDto.getRed(), (int) mHighlightColorDto.getGreen(), (int) mHighlightColorDto.getBlue());
            for (EMBJavaSupport.RectangleF rect : mTextHighlightRectangles) {
                // Rectangles are mapped with the geometry of page mCreateHighlightPageIndex, so
                // that index must point into mPages whenever mTextHighlightRectangles is non-null;
                // the initial -1 would throw here.
                canvas.drawRect(PageScreenConvertor.getPageRectForScreen(rect, mPages[mCreateHighlightPageIndex].getDisplayRect().top, mPages[mCreateHighlightPageIndex].getSizeY(), mScaleFactor),
                        mAnotationsPaint);
            }
        }
        canvas.restore();
    }

    private List<MarkerInfo> getMarkerInfoForHighlightRectangles() {
        List<MarkerInfo> result = null;
        // Returns null, not an empty list, when there are no rectangles.
        if (mTextHighlightRectangles == null || mTextHighlightRectangles.isEmpty()) {
            result = null;
        } else {
            result = new ArrayList<MarkerInfo>();
            if (mTextHighlightRectangles != null) {
                for (int i = 0; i < mTextHighlightRectangles.size(); i++) {
                    result.add(convertRectToMarketInfo(mTextHighlightRectangles.get(i)));
                }
            }
        }
        return result;
    }

    private MarkerInfo convertRectToMarketInfo(EMBJavaSupport.RectangleF rect) {
        MarkerInfo markerInfo;
        if (rect != null) {
            // Corners come from the rectangle edges as (x, y) pairs: bottom-left is (left,
            // bottom), top-right is (right, top). Every point and the marker carry the
            // DOCUMENT_ANNOTATION_FIELD object type.
            com.solmetro.valnoro.model.annotations.Point bottomLeft = new com.solmetro.valnoro.model.annotations.Point(rect.left, rect.bottom);
            bottomLeft.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.solmetro.valnoro.model.annotations.Point bottomRight = new com.solmetro.valnoro.model.annotations.Point(rect.right, rect.bottom);
            bottomRight.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.solmetro.valnoro.model.annotations.Point topLeft = new com.solmetro.valnoro.model.annotations.Point(rect.left, rect.top);
            topLeft.setObjType("DOCUMENT_ANNOTATION_FIELD");
            com.solmetro.valnoro.model.annotations.Point topRight = new com.solmetro.valnoro.model.annotations.Point(rect.right, rect.top);
            topRight.setObjType("DOCUMENT_ANNOTATION_FIELD");
            markerInfo = new MarkerInfo(bottomLeft, bottomRight, topLeft, topRight);
            markerInfo.setObjType("DOCUMENT_ANNOTATION_FIELD");
        } else {
            markerInfo = null;
        }
        return markerInfo;
    }

    private Rectangle getRectforMarkerInfo(List<MarkerInfo> lsMarkerInfo) {
        Rectangle rect = null;
        if (lsMarkerInfo == null || lsMarkerInfo.isEmpty()) {
            rect = null;
        } else {

            // Builds the bounding box of all markers with y growing upward: top is the largest y,
            // bottom the smallest. For markers (10,100)-(50,112) and (5,88)-(40,100) the box is
            // left 5, bottom 88, right 50, top 112.
            float mLeft = 0f, mRight = 0f, mTop = 0f, mBottom = 0f;
            for (int i = 0; i < lsMarkerInfo.size(); i++) {
                // A null entry, as convertRectToMarketInfo returns for a null rectangle, throws
                // here.
                MarkerInfo info = lsMarkerInfo.get(i);
                com.solmetro.valnoro.model.annotations.Point bottomLeft = info.getBottomLeftPoint();
                com.solmetro.valnoro.model.annotations.Point topRight = info.getTopRightPoint();
                // The first marker seeds all four edges, so the zero starting values never reach
                // the result.
                if (i == 0) {
                    mLeft = bottomLeft.getX();
                    mTop = topRight.getY();
                    mRight = topRight.getX();
                    mBottom = bottomLeft.getY();
                    continue;
                }
                if (bottomLeft.getX() < mLeft) {
                    mLeft = bottomLeft.getX();
                }
                if (topRight.getY() > mTop) {
                    mTop = topRight.getY();
                }
                if (topRight.getX() > mRight) {
                    mRight = topRight.getX();
                }
                if (bottomLeft.getY() < mBottom) {
                    mBottom = bottomLeft.getY();
                }
            }
            rect = new Rectangle(mLeft, mBottom, mRight, mTop);
            rect.setObjType("DOCUMENT_ANNOTATION_FIELD");
        }
        return rect;
    }

    private HighlightAnnotation initHighLightAnnotationObj(List<MarkerInfo> lsMarkerInfo, final int mPageIndex) {

        HighlightAnnotation mHighLightAnnotation = null;
        // Returns null when there are no markers. The new highlight gets id -1L, is flagged for
        // insert and editable, and is attributed to the current account's mail address.
        if (lsMarkerInfo != null && !lsMarkerInfo.isEmpty()) {
            ColorDto mHighlightColorDto = AnnotationUtils.getHighlightColorDtoForUpload(getContext(), mAnnotationColor);
            Rectangle outterRect = getRectforMarkerInfo(lsMarkerInfo);
            if (outterRect != null) {
                mHighLightAnnotation = new HighlightAnnotation(mHighlightColorDto, outterRect, lsMarkerInfo, -1L, mPageIndex);
                mHighLightAnnotation.setInsert(true);
                mHighLightAnnotation.setEditable(true);
                mHighLightAnnotation.setLastModifiedDate(new Date());
                mHighLightAnnotation.setObjType("DOCUMENT_ANNOTATION");
                mHighLightAnnotation.setUserAddress(ValnoRoAccountManager.getMailFromAccountName(getContext(),
                        ValnoRoAccountManager.getAccountIdForAccount(mAPIClient.getAccount())));
            }
        }
        return mHighLightAnnotation;
    }

    /**
     * Removes the per-account color, width and opacity preferences for every type; the
     * line_begin_edje and line_end_edje keys stay in place.
     */
    private void clearAnnotationColors() {
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getContext()).edit();
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("highlight_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("text_comment_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_width",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("line_opacity",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_color",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_width",getContext()));
        editor.remove(ValnoRoAccountManager.getAccountedPrefKey("straight_line_opacity",getContext()));
        editor.commit();
    }
}
