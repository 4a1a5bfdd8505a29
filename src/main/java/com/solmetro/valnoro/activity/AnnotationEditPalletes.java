/*
 * Builds a popup palette for editing one existing annotation (free drawing, straight line or
 * highlight), or for picking tool settings (color, line width, opacity, line-end styles) for a new
 * annotation when built without one. The first constructor keeps the settings the caller passes
 * and leaves showing to show(). The second copies settings from the annotation, then places the
 * popup beside the annotation's screen rectangle with a pointer arrow and shows it. initView must
 * run before initAnnotationParams, which inflates the layout with the inflater and popup that
 * initView creates; positioning then reads the measured root view and the arrow views found there.
 * Button clicks update the shared selection fields, write into mAnnotation, notify the
 * AnnotationListener and set isAnnotationDirty, which decides what the dismiss callback reports.
 */
package com.solmetro.valnoro.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.PointDto;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.viewer.AnnotationListener;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each instance owns one PopupWindow and at most one annotation, fixed at construction by
 * initAnnotationParams. Nothing here swaps in another annotation later, so a new palette is built
 * for each annotation or tool session.
 */
public class AnnotationEditPalletes {

    private PopupWindow mPopWindow;
    /**
     * Pixel margin kept from the screen edges. Positioning uses it as the smallest left/top
     * coordinate, so a rectangle with left 5 still gives a popup left of 20, and it also appears
     * in the edge-room tests.
     */
    private final int ORIGIN_POP_WINDOW_OFFSET = 20;
    private Context mContext;
    /**
     * Keyed by the LINE_WIDTH_* values. setSizeBtnSelected looks up the current width here, so a
     * width outside 1, 3, 5 and 9 leaves no size button marked.
     */
    private Map<Integer, FreeDrawingPixelView> mPixelButtonList;
    /**
     * Keyed by the resolved color int of each swatch. The highlight palette or the drawing palette
     * fills it, depending on which init method ran for the inflated layout.
     */
    private Map<Integer, Button> mColorButtons;
    /**
     * Keyed by opacity fraction. Selection compares floats exactly, so only 0.25, 0.5, 0.75 and 1
     * can mark a button.
     */
    private Map<Float, ImageView> mOpacityButtons;
    private AnnotationListener mAnnotationListener;
    private View mAnchorView;
    private AnnotationType mAnnotationType;
    private Point mPopupWindowLocation;
    private WindowManager mWindowManager;
    /**
     * Display width and height in pixels, read once in initView. Every side and margin decision
     * below compares screen-space rectangles against these two values.
     */
    private int mScreenWt;
    private int mScreenHt;
    /**
     * Twice the resolved action bar height, set in initView. The vertical checks treat this many
     * pixels at the bottom of the screen as unavailable.
     */
    private int LMAST;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Action bar height plus status bar height, set in initView. The CENTER placement uses it as
     * the top offset so the popup sits below both bars.
     */
    private int UMAST;
    private View mRootView;
    private ImageView mArrowDown;
    private ImageView mArrowUp;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;
    private ImageView mBtnDelete;
    private ImageView mBtnMove;
    private LayoutInflater mInflater;
    private AbsBaseAnnotation mAnnotation;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Pattern for the shown modification time: two-digit day, short month name, four-digit year,
     * two spaces, then 12-hour time with an AM/PM marker.
     */
    private String mDateFormatString = "dd-MMM-yyyy  hh:mm:ss aaa";
    /**
     * True for a new annotation; otherwise taken from the annotation's isEditable. It controls
     * which control rows are inflated as visible and whether the popup is lifted by half its
     * height when shown.
     */
    private boolean mCanEdit;
    private String mAnnotationUserId;
    private String mLastModifiedDate;
    /**
     * Offset from the touch point to the popup's top-left corner, captured on ACTION_DOWN. Moves
     * subtract it so the popup keeps the same grab point under the finger.
     */
    private int xDelta;
    private int yDelta;
    /**
     * Begin and end styles are stored in the line's data order, first point to second point, not
     * in visual left/right order. The edge chooser maps between the two orders.
     */
    private AnnotationLineEndStyle mStraightLineBeginEdjeType;
    private AnnotationLineEndStyle mStraightLineEndEdjeType;
    /**
     * Which visual end of the line the edge chooser is editing. The click handler clears the other
     * flag whenever one is switched on, so after a click at most one is true.
     */
    private boolean mShowRightLineEdje = false;
    private boolean mShowLeftLineEdje = false;

    /**
     * These widths double as keys of mPixelButtonList and as the values applySize writes into the
     * annotation.
     */
    public static final int LINE_WIDTH_ONE = 1;
    public static final int LINE_WIDTH_THREE = 3;
    public static final int LINE_WIDTH_FIVE = 5;
    public static final int LINE_WIDTH_NINE = 9;
    /**
     * Set by every color, size, opacity, edge or delete change applied to an existing annotation.
     * onPopupDismiss passes the annotation to the listener only when this is set.
     */
    private boolean isAnnotationDirty;

    /**
     * Current selections. Color is a resolved display color int, so it can be compared against the
     * keys of mColorButtons.
     */
    private int mSelectedColor;
    private float mSelectedOpacity;
    private int mLineSize;

    /**
     * Tool-settings constructor: no annotation is given, so mAnnotation stays null and mCanEdit
     * becomes true. All control rows show, while delete, author, date and arrows are hidden. The
     * popup is not shown here; the caller must call show().
     */
    public AnnotationEditPalletes(Context context, View anchorView, AnnotationType highlight, AnnotationListener annotationListener, int selectedColor, int lineSizeOne, float selectedOpacity, AnnotationLineEndStyle beginEdjeType, AnnotationLineEndStyle endEdjeType){
        this.mContext = context;
        this.mAnchorView = anchorView;
        this.mAnnotationListener = annotationListener;
        this.mAnnotationType = highlight;
        this.mStraightLineBeginEdjeType = beginEdjeType;
        this.mStraightLineEndEdjeType = endEdjeType;

        this.mSelectedColor = selectedColor;
        this.mLineSize = lineSizeOne;
        this.mSelectedOpacity = selectedOpacity;

        // Order matters: initView creates mPopWindow and mInflater, which initAnnotationParams
        // needs to inflate and attach the layout; the arrow views it finds are hidden in the next
        // step.
        initView();
        initAnnotationParams(null);
        alignPopupOnScreen();
    }

    /**
     * With no annotation there is no target rectangle to point at, so all four pointer arrows stay
     * hidden. The first constructor always reaches this with mAnnotation null.
     */
    private void alignPopupOnScreen() {
        if (mAnnotation == null) {
            mArrowRight.setVisibility(View.GONE);
            mArrowLeft.setVisibility(View.GONE);
            mArrowDown.setVisibility(View.GONE);
            mArrowUp.setVisibility(View.GONE);
        }
    }

    /**
     * Edit constructor: screenBoundRect is the annotation's bounds in screen pixels, since every
     * check compares it with the display size. The popup is shown before the constructor returns.
     */
    public AnnotationEditPalletes(ViewerInteractionEvent viewerInteractionEvent, Context context, View anchorView, Rect screenBoundRect, Annotation annotation, AnnotationListener annotationListener){
        this.mContext = context;
        this.mAnchorView = anchorView;
        this.mAnnotationListener = annotationListener;

        // In a new object both style fields are still null, so any StraightLine fills them here.
        // initAnnotationParams copies the same values again from the annotation.
        if(mStraightLineBeginEdjeType == null && annotation instanceof StraightLine){
            mStraightLineBeginEdjeType = ((StraightLine)(annotation)).getBeginEdjeType();
        }
        if(mStraightLineEndEdjeType == null && annotation instanceof StraightLine){
            mStraightLineEndEdjeType = ((StraightLine)(annotation)).getEndEdjeType();
        }
        initView();
        initAnnotationParams(annotation);
        // Highlights use their own side test, based on screen quarters and fifths, and their own
        // placement. Every other annotation uses the general rectangle visibility test.
        if(annotation instanceof HighlightAnnotation){
            alignHighlightOnScreen(viewerInteractionEvent, screenBoundRect);
        }else {
            alignPopupOnScreen(screenBoundRect);
        }
    }

    /**
     * Sets up the popup window and its dismiss handling, reads screen size and bar heights for
     * positioning, and gets the layout inflater. It inflates no layout itself.
     */
    private void initView() {
        mPopWindow = new PopupWindow(mContext);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        // PopupWindow relies on a non-null background to deliver outside touches and back-key
        // dismissal on many platform versions. An empty bitmap drawable meets this without drawing
        // anything.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // With outsideTouchable set, a tap outside the popup arrives as ACTION_OUTSIDE. That event
        // is consumed and dismisses the popup; every other touch returns false and goes on to the
        // content.
        mPopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if(mPopWindow != null){
                        mPopWindow.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // Every way of closing the popup (outside tap, dismissColorPallete, delete, move) ends
        // here, so the listener hears about a dismissal exactly once per close.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismiss();
            }
        });

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Sizes of the default display in pixels, taken when the palette is built. A later
        // rotation is not reflected in these fields.
        mScreenWt = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHt = mWindowManager.getDefaultDisplay().getHeight();

        mDisplayMetrics = new DisplayMetrics();
        mDisplayMetrics = mContext.getResources().getDisplayMetrics();
        TypedValue tv = new TypedValue();
        boolean result;
        // From API 11 the platform actionBarSize attribute is resolved; before that, the app's own
        // attribute with the same name is used. If neither resolves, UMAST stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (result = mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                UMAST = TypedValue.complexToDimensionPixelSize(tv.data, mDisplayMetrics);
        } else {
            if (result = mContext.getTheme().resolveAttribute(R
                    .attr.actionBarSize, tv, true))
                UMAST = TypedValue.complexToDimensionPixelSize(tv.data, mDisplayMetrics);
        }

        // LMAST is taken before the status bar is added. Example: a 56dp action bar at density 3
        // gives 168px, so LMAST = 336 and, with a 72px status bar, UMAST = 240.
        LMAST = UMAST * 2;
        UMAST = UMAST + getStatusBarHeight();

        // Kept for the set*PopupView methods, which inflate the palette layout later in
        // initAnnotationParams.
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies style and author data from the annotation, or keeps the constructor values when it is
     * null. It then inflates the layout for the annotation type, fills the header, and measures
     * the root view so positioning can read its size before showing.
     */
    private void initAnnotationParams(Annotation annotation){
        mSimpleDateFormat = new SimpleDateFormat(mDateFormatString);
        if(annotation == null){
            mCanEdit = true;
            mAnnotationUserId = "";
            // The current time is formatted even for a new annotation, but the date view is hidden
            // further down because mAnnotation stays null.
            mLastModifiedDate = mSimpleDateFormat.format(new Date().getTime());
        }else {

            // For a line, the width, opacity and both end styles are copied along with the color.
            // The color goes through AnnotationUtils so it matches a swatch key in mColorButtons.
            if (annotation instanceof StraightLine){
                mAnnotation = (AbsBaseAnnotation)annotation;
                mAnnotationType = AnnotationType.LINE;
                mCanEdit = mAnnotation.isEditable();
                mAnnotationUserId = mAnnotation.getUserAddress();
                mLineSize = ((StraightLine)mAnnotation).getLineWidth();
                mSelectedColor = AnnotationUtils.getColorForFreeDrawing(mContext, mAnnotation.getAnnotationColor());
                mSelectedOpacity = ((StraightLine)mAnnotation).getLineOpacity();
                mStraightLineBeginEdjeType = ((StraightLine)mAnnotation).getBeginEdjeType();
                mStraightLineEndEdjeType = ((StraightLine)mAnnotation).getEndEdjeType();
                mLastModifiedDate = mSimpleDateFormat.format(mAnnotation.getLastModifiedDate().getTime());
            }else if(annotation instanceof FreeDrawing){
                mAnnotation = (AbsBaseAnnotation)annotation;
                mAnnotationType = AnnotationType.FREE_DRAWING;
                mCanEdit = mAnnotation.isEditable();
                mAnnotationUserId = mAnnotation.getUserAddress();
                mLineSize = ((FreeDrawing)mAnnotation).getLineWidth();
                mSelectedColor = AnnotationUtils.getColorForFreeDrawing(mContext, mAnnotation.getAnnotationColor());
                mSelectedOpacity = ((FreeDrawing)mAnnotation).getLineOpacity();
                mLastModifiedDate = mSimpleDateFormat.format(mAnnotation.getLastModifiedDate().getTime());
            }else if(annotation instanceof HighlightAnnotation){
                mAnnotation = (AbsBaseAnnotation)annotation;
                mAnnotationType = AnnotationType.HIGHLIGHT;
                mCanEdit = mAnnotation.isEditable();
                mAnnotationUserId = mAnnotation.getUserAddress();
                mSelectedColor = AnnotationUtils.getColorForHighlight(mContext, mAnnotation.getAnnotationColor());
                mLastModifiedDate = mSimpleDateFormat.format(mAnnotation.getLastModifiedDate().getTime());
            }
        }

        // Layout choice by type. Free drawing gets the opacity variant only when the SDK
        // opacity-support flag is on; highlights and text comments share one layout. TEXT_COMMENT
        // can only come from the first constructor's argument, since an annotation sets one of the
        // other three types.
        if(AnnotationType.FREE_DRAWING == mAnnotationType){
            if(ValnoroSDKUtils.isSupportsAnnotationOpacity) {
                setFreeDrawingPopupView(R.layout.annotation_edit_popup_opacity);
                enableOpacitySupport(true);
            }else {
                setFreeDrawingPopupView(R.layout.annotation_edit_popup);
            }
        } else if(AnnotationType.HIGHLIGHT == mAnnotationType){
            setHighlightPopupView(R.layout.edit_highlight_popup);
        }else if(AnnotationType.TEXT_COMMENT == mAnnotationType){
            setHighlightPopupView(R.layout.edit_highlight_popup);
        }
        // Checked separately from the chain above. A straight line always gets its own layout plus
        // the opacity row, with no dependence on the SDK flag.
        if(AnnotationType.LINE == mAnnotationType){
            setStraightLinePopupView(R.layout.annotation_edit_popup_straight_line);
            enableOpacitySupport(true);
        }

        // The header text views and the four arrow views are looked up by the same ids in
        // whichever layout was inflated, so every palette layout must contain them.
        TextView txtUserId = (TextView) mRootView.findViewById(R.id.tvUserId);
        TextView txtModifiedDate = (TextView) mRootView.findViewById(R.id.tvModifiedDate);

        mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
        mArrowLeft = (ImageView) mRootView.findViewById(R.id.arrow_left);
        mArrowRight = (ImageView) mRootView.findViewById(R.id.arrow_right);

        // New annotation: there is no author, date or target, so the header texts and all arrows
        // are hidden and the plain popup background is used.
        if(mAnnotation == null){
            mRootView.setBackgroundResource(R.drawable.background_popup);
            txtUserId.setVisibility(LinearLayout.GONE);
            txtModifiedDate.setVisibility(LinearLayout.GONE);
            mArrowRight.setVisibility(View.GONE);
            mArrowLeft.setVisibility(View.GONE);
            mArrowDown.setVisibility(View.GONE);
            mArrowUp.setVisibility(View.GONE);
        }else{
            // The author string is split on commas. Exactly two parts use the second, trimmed: "a,
            // b" shows prefix + "b". One part, or three or more, use the first: "x,y,z" shows
            // prefix + "x".
            String[] parts = mAnnotationUserId.split(",");
            if(parts.length == 2) {
                mAnnotationUserId = mContext.getString(R.string.annotation_author_name_prefix) +  parts[1].trim();
            }else {
                mAnnotationUserId = mContext.getString(R.string.annotation_author_name_prefix) +  parts[0].trim();
            }
            // Names of 31 or more characters keep their first 15 and last 15 characters with "..."
            // between them; a 40-character name becomes 33 characters. Shorter names are shown
            // unchanged.
            txtUserId.setText(mAnnotationUserId.replaceFirst("(.{15}).+(.{15})", "$1...$2"));
            txtModifiedDate.setText(mLastModifiedDate);
            LinearLayout llUserDtls = (LinearLayout)mRootView.findViewById(R.id.layout_userdtls);
            // Dragging the author/date header moves the whole popup, using the listener built in
            // onTouchListener.
            llUserDtls.setOnTouchListener(onTouchListener());
        }
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured now, before the popup is ever shown, because positionPopupWindow and show()
        // read getMeasuredWidth and getMeasuredHeight to compute the location.
        mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setContentView(mRootView);
        mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Drag handler for the header. It works in raw screen coordinates, so moving the popup does
     * not shift the coordinate frame during the drag.
     */
    private View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener () {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                int popupDimensions[] = new int[2];
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Records where inside the popup the finger landed. Example: popup at
                        // (100, 400) and touch at (150, 420) give deltas 50 and 20.
                        mPopWindow.getContentView().getLocationOnScreen(popupDimensions);
                        xDelta =  X - popupDimensions[0];
                        yDelta = Y- popupDimensions[1];
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves the popup so the grab point follows the finger; -1 for width and
                        // height keeps the current size. The arrows are hidden because the popup
                        // no longer sits next to the annotation.
                        mPopWindow.update(X -xDelta, Y - yDelta, -1, -1, true);
                        mArrowRight.setVisibility(View.GONE);
                        mArrowLeft.setVisibility(View.GONE);
                        mArrowDown.setVisibility(View.GONE);
                        mArrowUp.setVisibility(View.GONE);
                        break;
                }
                // Returning true for every action keeps the header receiving the rest of the
                // gesture, so MOVE events arrive after DOWN.
                return true;
            }
        };
    }


    /**
     * Highlight palette: only color swatches and delete. A read-only annotation hides both rows
     * and keeps just the header.
     */
    private void setHighlightPopupView(int resId) {
        mRootView = mInflater.inflate(resId, null);
        LinearLayout layoutColors = (LinearLayout) mRootView.findViewById(R.id.layout_colors);
        if(mCanEdit){
            layoutColors.setVisibility(View.VISIBLE);
            initHighlightColorButtons();

            mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDelete.setOnClickListener(mOnClickListener);

            // Delete is shown first and then hidden again for a new annotation, because there is
            // nothing to delete yet.
            if(mAnnotation == null) {
                mBtnDelete.setVisibility(View.GONE);
            }
        }else {
            layoutColors.setVisibility(View.GONE);

            mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
            mBtnDelete.setVisibility(View.GONE);
        }
    }
    /**
     * Highlight swatches are keyed by the highlight palette colors. For an existing highlight,
     * mSelectedColor came from getColorForHighlight, so the matching swatch is marked at the end.
     */
    private void initHighlightColorButtons() {
        mColorButtons = new HashMap<>();
        Resources resources = mContext.getResources();

        Button button;

        button = ((Button) mRootView.findViewById(R.id.btnColorRed));
        button.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_red), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorYellow));
        button.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_yellow), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorGreen));
        button.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_green), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorBlue));
        button.setOnClickListener(mOnHighlightColorSelectListener);
        mColorButtons.put(resources.getColor(R.color.highlight_blue), button);

        setColorBtnSelected(mSelectedColor);
    }

    /**
     * Six drawing swatches share mOnClickListener with the size, move and delete buttons. Keys are
     * the drawing palette colors, matching what getColorForFreeDrawing produced for an existing
     * annotation.
     */
    private void initColorButtons() {
        mColorButtons = new HashMap<>();
        Resources resources = mContext.getResources();

        Button button;

        button = ((Button) mRootView.findViewById(R.id.btnColorRed));
        button.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_red), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorYellow));
        button.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_yellow), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorGreen));
        button.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_green), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorBlue));
        button.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_blue), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorBlack));
        button.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_black), button);

        button = ((Button) mRootView.findViewById(R.id.btnColorWhite));
        button.setOnClickListener(mOnClickListener);
        mColorButtons.put(resources.getColor(R.color.annotation_color_white), button);

        setColorBtnSelected(mSelectedColor);
    }

    /**
     * Four opacity buttons keyed by their fraction; the current opacity is marked once all four
     * are registered.
     */
    private void initOpacityButtons() {
        mOpacityButtons = new HashMap<>();

        ImageView button;

        button = (ImageView) mRootView.findViewById(R.id.btnOpacity25);
        button.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(.25f, button);

        button = (ImageView) mRootView.findViewById(R.id.btnOpacity50);
        button.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(.50f, button);

        button = (ImageView) mRootView.findViewById(R.id.btnOpacity75);
        button.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(.75f, button);

        button = (ImageView) mRootView.findViewById(R.id.btnOpacity100);
        button.setOnClickListener(onOpacityBtnClickListener);
        mOpacityButtons.put(1f, button);

        // Exact float comparison: an opacity of 0.3 marks no button, while 0.25 marks the first.
        setTranparecyBtnSelected(mSelectedOpacity);
    }

    /**
     * Each opacity button sends its fixed fraction to applyOpacity, which updates both the markers
     * and the annotation.
     */
    private View.OnClickListener onOpacityBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnOpacity25:
                    applyOpacity(.25f);
                    break;
                case R.id.btnOpacity50:
                    applyOpacity(.50f);
                    break;
                case R.id.btnOpacity75:
                    applyOpacity(.75f);
                    break;
                case R.id.btnOpacity100:
                    applyOpacity(1);
                    break;
            }
        }
    };


    /**
     * Highlight swatches: mSelectedColor is set before applyColor because applyColor marks the
     * swatch and derives the stored color from that field.
     */
    private View.OnClickListener mOnHighlightColorSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnColorRed:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_red);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
                case R.id.btnColorYellow:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_yellow);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
                case R.id.btnColorGreen:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_green);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
                case R.id.btnColorBlue:
                    mSelectedColor = mContext.getResources().getColor(R.color.highlight_blue);
                    applyColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
                    break;
            }
        }
    };

    /**
     * Shared handler for drawing and line palettes: swatches set mSelectedColor before applyColor,
     * size buttons pass their width constant, and move and delete both close the popup afterwards.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnColorRed:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_red);
                    applyColor(AnnotationColor.getColorIOSRedForFreeDrawing());
                    break;
                case R.id.btnColorYellow:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_yellow);
                    applyColor(AnnotationColor.getColorIOSYellowForFreeDrawing());
                    break;
                case R.id.btnColorGreen:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_green);
                    applyColor(AnnotationColor.getColorIOSGreenForFreeDrawing());
                    break;
                case R.id.btnColorBlue:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_blue);
                    applyColor(AnnotationColor.getColorIOSBlueForFreeDrawing());
                    break;
                case R.id.btnColorBlack:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_black);
                    applyColor(AnnotationColor.getColorIOSBlackForFreeDrawing());
                    break;
                case R.id.btnColorWhite:
                    mSelectedColor = mContext.getResources().getColor(R.color.annotation_color_white);
                    applyColor(AnnotationColor.getColorIOSWhiteForFreeDrawing());
                    break;

                case R.id.btnSize1px:
                    applySize(LINE_WIDTH_ONE);
                    break;


                case R.id.btnSize3px:
                    applySize(LINE_WIDTH_THREE);
                    break;


                case R.id.btnSize5px:
                    applySize(LINE_WIDTH_FIVE);
                    break;


                case R.id.btnSize9px:
                    applySize(LINE_WIDTH_NINE);
                    break;

                // Move closes the popup after the listener is told, so the move mode the listener
                // starts is not covered by the palette. The dismiss callback still runs.
                case R.id.btnMove:
                    moveAnnotation();
                    dismissColorPallete();
                    break;
                // Delete marks the annotation dirty before closing, so onPopupDismiss hands the
                // flagged annotation to the listener.
                case R.id.btnDelete:
                    deleteAnnotation();
                    dismissColorPallete();
                    break;
            }
        }
    };

    /**
     * Size buttons keyed by width. The current mLineSize is marked, which for an existing drawing
     * or line is the annotation's own width.
     */
    private void initLineSizeButtons() {
        mPixelButtonList = new HashMap<>();
        FreeDrawingPixelView button;

        button = ((FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize1px));
        button.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(LINE_WIDTH_ONE, button);

        button = ((FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize3px));
        button.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(LINE_WIDTH_THREE, button);

        button = ((FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize5px));
        button.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(LINE_WIDTH_FIVE, button);

        button = ((FreeDrawingPixelView) mRootView.findViewById(R.id.btnSize9px));
        button.setOnClickListener(mOnClickListener);
        mPixelButtonList.put(LINE_WIDTH_NINE, button);

        setSizeBtnSelected(mLineSize);
    }

    /**
     * Free-drawing layout. Editable annotations get colors and sizes, plus move and delete when an
     * annotation exists; read-only ones hide all three rows.
     */
    public void setFreeDrawingPopupView(int resId) {
        mRootView = mInflater.inflate(resId, null);
        LinearLayout layoutColors = (LinearLayout) mRootView.findViewById(R.id.layout_colors);
        LinearLayout layoutLineSize = (LinearLayout) mRootView.findViewById(R.id.layout_pencil_size);
        LinearLayout layoutDelete = (LinearLayout) mRootView.findViewById(R.id.layout_delete);
        if(mCanEdit) {
            layoutColors.setVisibility(View.VISIBLE);
            layoutLineSize.setVisibility(View.VISIBLE);

            initColorButtons();
            initLineSizeButtons();

            // A new annotation hides the whole delete row, so the delete and move buttons keep no
            // click handler in that case.
            if (mAnnotation == null) {
                layoutDelete.setVisibility(View.GONE);
            }else {
                mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
                mBtnDelete.setOnClickListener(mOnClickListener);
                mBtnMove = (ImageView) mRootView.findViewById(R.id.btnMove);
                mBtnMove.setOnClickListener(mOnClickListener);

            }
        }else {
            layoutLineSize.setVisibility(View.GONE);
            layoutColors.setVisibility(View.GONE);
            layoutDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Straight-line layout: the free-drawing controls plus the end-style row. The same editable
     * and new-annotation rules apply to visibility.
     */
    public void setStraightLinePopupView(int resId) {
        mRootView = mInflater.inflate(resId, null);
        LinearLayout layoutColors = (LinearLayout) mRootView.findViewById(R.id.layout_colors);
        LinearLayout layoutLineSize = (LinearLayout) mRootView.findViewById(R.id.layout_pencil_size);
        LinearLayout layoutDelete = (LinearLayout) mRootView.findViewById(R.id.layout_delete);
        LinearLayout layoutEdjeType = (LinearLayout)mRootView.findViewById(R.id.layout_edje_type);
        if(mCanEdit) {
            layoutColors.setVisibility(View.VISIBLE);
            layoutLineSize.setVisibility(View.VISIBLE);
            layoutEdjeType.setVisibility(View.VISIBLE);

            initColorButtons();
            initLineSizeButtons();
            // Needs mAnnotationType already set to LINE, otherwise initEdjeShapes returns at once.
            // initAnnotationParams sets the type before calling here.
            initEdjeShapes();
            if (mAnnotation == null) {
                layoutDelete.setVisibility(View.GONE);
            }else {
                mBtnDelete = (ImageView) mRootView.findViewById(R.id.btnDelete);
                mBtnDelete.setOnClickListener(mOnClickListener);
                mBtnMove = (ImageView) mRootView.findViewById(R.id.btnMove);
                mBtnMove.setOnClickListener(mOnClickListener);
            }
        }else {
            layoutLineSize.setVisibility(View.GONE);
            layoutColors.setVisibility(View.GONE);
            layoutDelete.setVisibility(View.GONE);
            layoutEdjeType.setVisibility(View.GONE);
        }
    }

    /**
     * Only a true argument does anything. The opacity row then shows and is wired only when
     * editing is allowed, and stays hidden for read-only annotations.
     */
    private void enableOpacitySupport(boolean val){
        if(val) {
            LinearLayout layoutOpacity = (LinearLayout)mRootView.findViewById(R.id.layout_opacity);
            if(mCanEdit){
                layoutOpacity.setVisibility(View.VISIBLE);
                initOpacityButtons();
            }else{
                layoutOpacity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks which side of the rectangle is on screen, then places and shows the popup for that
     * side.
     */
    private void alignPopupOnScreen(Rect screenBoundRect) {
        RectBoundVisibility rectBoundVisibility = getVisibleLineForRect(screenBoundRect);
        positionPopupWindow(screenBoundRect, rectBoundVisibility);
    }

    /**
     * Starts from the rectangle's left and bottom, clamped to at least 20, then overrides the
     * position for the side reported by getVisibleLineForRect and shows the matching arrow. The
     * arrow margins are set before showAtLocation, so they apply at the popup's first layout.
     */
    private void positionPopupWindow(Rect viewBoundRect, RectBoundVisibility rectBoundVisibility) {
        int width = mRootView.getMeasuredWidth();
        int height = mRootView.getMeasuredHeight();
        // Example: a rectangle with left 5 and bottom 900 starts the popup at (20, 900); with left
        // 300 it starts at (300, 900).
        int leftWindowPosition = (ORIGIN_POP_WINDOW_OFFSET < viewBoundRect.left) ? viewBoundRect.left : ORIGIN_POP_WINDOW_OFFSET;
        int topWindowPosition = (ORIGIN_POP_WINDOW_OFFSET < viewBoundRect.bottom) ? viewBoundRect.bottom : ORIGIN_POP_WINDOW_OFFSET;

        int heightArrowDown = mArrowDown.getMeasuredHeight();
        int heightArrowUp = mArrowUp.getMeasuredHeight();
        int widthArrowLeft = mArrowLeft.getMeasuredHeight();
        int widthArrowRight = mArrowRight.getMeasuredHeight();

        // BOTTOM: when the bottom edge has room for the popup plus its arrow above it, the popup
        // is anchored at the bottom with a down arrow. Example: height 300, arrow 30, bottom 800
        // gives 800 > 350.
        if (rectBoundVisibility == RectBoundVisibility.BOTTOM) {
            int leftMargin = getLeftMarginForArrow(viewBoundRect, leftWindowPosition, width);
            if (viewBoundRect.bottom > (ORIGIN_POP_WINDOW_OFFSET + height + heightArrowDown)) {
                topWindowPosition = viewBoundRect.bottom;
                showArrowDown(leftMargin);
            }else {
                // For a rectangle with top below bottom in value, top minus bottom is negative, so
                // height is larger and rect.top is used. Example: top 100, bottom 200, height 300
                // gives top 400 and an up arrow.
                topWindowPosition = height > (viewBoundRect.top - viewBoundRect.bottom) ? viewBoundRect.top : viewBoundRect.bottom;
                topWindowPosition += height;
                showArrowUp(leftMargin);
            }
        }
        // TOP: with screen 2000, LMAST 336, height 300 and arrow 30, the limit is 1314. A top of
        // 1000 places the popup at 1300 with an up arrow; a top of 1500 places it at 1500 with a
        // down arrow.
        if (rectBoundVisibility == RectBoundVisibility.TOP) {
            int leftMargin = getLeftMarginForArrow(viewBoundRect, leftWindowPosition, width);
            if (viewBoundRect.top < (mScreenHt - (LMAST + ORIGIN_POP_WINDOW_OFFSET + height + heightArrowUp))) {
                topWindowPosition = viewBoundRect.top + height;
                showArrowUp(leftMargin);
            }else {
                topWindowPosition = viewBoundRect.top;
                showArrowDown(leftMargin);
            }
        }

        // LEFT: when the popup fits to the left of the rectangle, it ends at the rectangle's left
        // with a right-side arrow; otherwise it starts at the left with a left-side arrow. Either
        // way it is placed at half the screen height.
        if (rectBoundVisibility == RectBoundVisibility.LEFT) {
            int topMargin = getTopMarginForArrow(viewBoundRect, topWindowPosition, height, mArrowLeft.getMeasuredWidth());
            if (width < viewBoundRect.left && viewBoundRect.left < (mScreenWt - ORIGIN_POP_WINDOW_OFFSET)) {
                leftWindowPosition = (viewBoundRect.left - width);
                showArrowRight(topMargin);
            }else {
                leftWindowPosition = viewBoundRect.left;
                showArrowLeft(topMargin);
            }
            topWindowPosition = mScreenHt/2;
        }

        // RIGHT: the popup starts at the rectangle's right edge when a full width plus margin fits
        // before the screen edge; otherwise it ends at that edge with a right-side arrow.
        if (rectBoundVisibility == RectBoundVisibility.RIGHT) {
            int topMargin = getTopMarginForArrow(viewBoundRect, topWindowPosition, height, mArrowLeft.getMeasuredWidth());
            if (viewBoundRect.right < (mScreenWt - ORIGIN_POP_WINDOW_OFFSET - width)) {
                leftWindowPosition = viewBoundRect.right;
                showArrowLeft(topMargin);
            }else {
                leftWindowPosition = viewBoundRect.right - width;
                showArrowRight(topMargin);
            }
            topWindowPosition = mScreenHt/2;
        }

        // No usable edge: the popup goes just below the bars and is centered horizontally, since
        // the +20 and -20 cancel. Example: screen 1080 and width 600 give left 240.
        if (rectBoundVisibility == RectBoundVisibility.CENTER) {
            topWindowPosition = ORIGIN_POP_WINDOW_OFFSET + UMAST;
            leftWindowPosition = (mScreenWt / 2) -(ORIGIN_POP_WINDOW_OFFSET + (width / 2)) + ORIGIN_POP_WINDOW_OFFSET;

            showArrowUp(getLeftMarginForArrow(viewBoundRect, leftWindowPosition, width));
        }

        // An editable popup is raised by half its height, capped at the anchor's available
        // height. A read-only popup is shown at the computed point.
        int maxAvailableHeight = mPopWindow.getMaxAvailableHeight(mAnchorView);
        if(mCanEdit) {
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, leftWindowPosition, topWindowPosition - Math.min(height /2, maxAvailableHeight));
        }else{
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, leftWindowPosition, topWindowPosition);
        }
    }

    /**
     * Checks bottom, top, left and right in that order and returns the first edge strictly inside
     * the usable area. Example: screen height 2000, LMAST 336, bottom 2500 and top 1500 give TOP,
     * because the bottom lies below the 1664 limit.
     */
    private RectBoundVisibility getVisibleLineForRect(Rect viewBoundRect) {
        if (viewBoundRect.bottom > 0 && viewBoundRect.bottom < mScreenHt-LMAST) {
            return RectBoundVisibility.BOTTOM;
        } else if (viewBoundRect.top > 0 && viewBoundRect.top < mScreenHt-LMAST) {
            return RectBoundVisibility.TOP;
        } else  if (viewBoundRect.left > 0 && viewBoundRect.left < mScreenWt) {
            return RectBoundVisibility.LEFT;
        } else if (viewBoundRect.right > 0  && viewBoundRect.right < mScreenWt) {
            return RectBoundVisibility.RIGHT;
        } else {
            return RectBoundVisibility.CENTER;
        }
    }

    /**
     * The margin is written straight into the arrow's layout params; callers do this before the
     * popup is shown, so the first layout pass applies it.
     */
    private void showArrowUp(int leftMargin) {
        mArrowUp.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowUp.getLayoutParams();
        param.leftMargin = leftMargin;
    }
    private void showArrowDown(int leftMargin) {
        mArrowDown.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowDown.getLayoutParams();
        param.leftMargin = leftMargin;
    }
    /**
     * For the side arrows the argument becomes the top margin, moving the arrow along the popup's
     * vertical edge.
     */
    private void showArrowRight(int leftMargin) {
        mArrowRight.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowRight.getLayoutParams();
        param.topMargin = leftMargin;
    }
    private void showArrowLeft(int leftMargin) {
        mArrowLeft.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowLeft.getLayoutParams();
        param.topMargin = leftMargin;
    }

    /**
     * Horizontal arrow offset inside a popup that starts at startX and spans width. The arrow aims
     * at the middle of the part of the rectangle the popup covers; if the whole span is covered it
     * sits at the popup's center.
     */
    private int getLeftMarginForArrow(Rect viewBoundRect, int startX, int width) {
        int leftMargin = 0;
        if(startX <= viewBoundRect.left && viewBoundRect.right <= (startX + width)){
            /*View bound region inside PopupWindow*/
            leftMargin = (viewBoundRect.left - startX) + ((viewBoundRect.right - viewBoundRect.left)/2);
            int availableWidth = mScreenWt - viewBoundRect.left;
            int remainingWidth = width - leftMargin;
            if(remainingWidth > availableWidth){
                leftMargin += remainingWidth - availableWidth;
            }
        }else {
            if(startX > viewBoundRect.left && viewBoundRect.right <= (startX + width)) {
                // The rectangle starts before the popup: the arrow sits at half the covered part.
                // Example: startX 300 and right 500 give 100.
                leftMargin = (viewBoundRect.right - startX) / 2;
            }
            else if(startX <= viewBoundRect.left && viewBoundRect.right > (startX + width)){
                // The rectangle runs past the popup's right end: half the covered part plus the
                // gap from the popup start. Example: startX 100, width 400, left 300 gives 100 +
                // 200 = 300.
                leftMargin = (startX + width) - viewBoundRect.left;
                leftMargin = (leftMargin/2) + (viewBoundRect.left - startX);
            }
            else if(startX > viewBoundRect.left && viewBoundRect.right > (startX + width)){
                leftMargin = width/2;
            }
        }
        return leftMargin;
    }

    /**
     * Centers a side arrow only when the span from startY to startY+height lies strictly between
     * bottom and top, which requires top to exceed bottom. Otherwise it returns 0 and the arrow
     * keeps its layout position.
     */
    private int getTopMarginForArrow(Rect viewBoundRect, int startY, int height, int arrowHeight) {
        if(startY >= viewBoundRect.bottom && (startY + height) < viewBoundRect.top){
            return (height /2) - (arrowHeight/2);
        }
        return 0;
    }

    /**
     * Marks the chosen swatch and, for an existing annotation, stores the color converted for its
     * type and reports an edit. The color-change callback runs for new annotations too, with a
     * null annotation, so tool settings follow the choice.
     */
    private void applyColor(ColorDto selectedColor) {
        setColorBtnSelected(mSelectedColor);
        // Both the annotation and the listener are required here; without a listener the
        // annotation is left unchanged and nothing is marked dirty.
        if(mAnnotation != null && mAnnotationListener != null){

            if(mAnnotationType == AnnotationType.FREE_DRAWING){
                mAnnotation.setAnnotationColor(AnnotationUtils.getColorDtoForFreeDrawing(mContext, mSelectedColor));
            } else if(mAnnotationType == AnnotationType.HIGHLIGHT){
                mAnnotation.setAnnotationColor(AnnotationUtils.getHighlightColorDtoForUpload(mContext, mSelectedColor));
            }
            else if(mAnnotationType == AnnotationType.TEXT_COMMENT){
                mAnnotation.setAnnotationColor(AnnotationUtils.getColorDtoForTextComment(mContext, mSelectedColor));
            }else if(mAnnotationType == AnnotationType.LINE){
                mAnnotation.setAnnotationColor(AnnotationUtils.getColorDtoForFreeDrawing(mContext, mSelectedColor));
            }
            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
        }
        if(mAnnotationListener != null ) {
            mAnnotationListener.onAnnotationColorChange(mAnnotation, mAnnotationType, mSelectedColor);
        }

    }

    /**
     * Stores and marks the width. An existing annotation that is not a FreeDrawing is treated as a
     * StraightLine, since size buttons appear only in the drawing and line layouts.
     */
    private void applySize(int lineSize) {
        mLineSize = lineSize;
        setSizeBtnSelected(mLineSize);
        if(mAnnotation != null){
            if(mAnnotation instanceof FreeDrawing){
                ((FreeDrawing)mAnnotation).setLineWidth(mLineSize);
            }else{
                ((StraightLine)mAnnotation).setLineWidth(mLineSize);
            }
            // The width callback after this runs for new annotations too, passing a null
            // annotation and the new width.
            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
        }
        if(mAnnotationListener != null) {
            mAnnotationListener.onAnnotationLineWidthChange(mAnnotation, mLineSize, mAnnotationType);
        }
    }

    /**
     * Marks the opacity button from the argument and writes it into a drawing or line. Other types
     * receive only the callbacks.
     */
    private void applyOpacity(float opacity){
        setTranparecyBtnSelected(opacity);
        if(mAnnotation != null){
            if(mAnnotation instanceof FreeDrawing){
                ((FreeDrawing)mAnnotation).setLineOpacity(opacity);
            }
            if(mAnnotation instanceof StraightLine){
                ((StraightLine)mAnnotation).setLineOpacity(opacity);
            }
            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
        }
        if(mAnnotationListener != null) {
            mAnnotationListener.onAnnotationLineOpacityChange(mAnnotation, opacity, mAnnotationType);
        }
    }

    /**
     * Compares boxed Float keys with a float, so each key is unboxed and compared by value; exact
     * equality is needed to mark a button.
     */
    private void setTranparecyBtnSelected(float opacity) {
        for (Map.Entry<Float, ImageView> entry : mOpacityButtons.entrySet()) {
            if (entry.getKey() == opacity) {
                entry.getValue().setSelected(true);
            } else {
                entry.getValue().setSelected(false);
            }
        }
    }

    /**
     * Integer keys are unboxed for the comparison, so a width of 3 marks the 3px button regardless
     * of Integer caching.
     */
    private void setSizeBtnSelected(int lineSize) {
        for (Map.Entry<Integer, FreeDrawingPixelView> entry : mPixelButtonList.entrySet()) {
            if (entry.getKey() == lineSize) {
                entry.getValue().setSelected(true);
            } else {
                entry.getValue().setSelected(false);
            }
        }
    }

    /**
     * Only a swatch whose resolved color int equals the argument is marked; any other color leaves
     * every swatch unmarked.
     */
    private void setColorBtnSelected(int color) {
        for (Map.Entry<Integer, Button> entry : mColorButtons.entrySet()) {
            if (entry.getKey() == color) {
                entry.getValue().setSelected(true);
            } else {
                entry.getValue().setSelected(false);
            }
        }
    }

    /**
     * Only flags the annotation for deletion and reports an edit. The dirty flag makes the later
     * dismiss callback pass the annotation.
     */
    private void deleteAnnotation() {
        if(mAnnotation != null && mAnnotationListener != null) {
            mAnnotation.setDelete(true);
            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
        }
    }

    /**
     * Only drawings and straight lines can be moved. Highlights reach this only through the shared
     * handler and are ignored here.
     */
    private void moveAnnotation() {
        if(mAnnotation != null) {
            if (mAnnotation instanceof FreeDrawing){
                mAnnotationListener.onAnnotaionMoveClick(mAnnotation);
            }
            if (mAnnotation instanceof StraightLine){
                mAnnotationListener.onAnnotaionMoveClick(mAnnotation);
            }
        }
    }

    /**
     * Closing goes through PopupWindow.dismiss, so onPopupDismiss runs as the dismiss listener.
     */
    public void dismissColorPallete() {
        if(mPopWindow != null){
            mPopWindow.dismiss();
        }
    }

    /**
     * With an annotation, a dirty annotation is passed to the listener. A straight line then
     * always gets a further call with null, so an edited line produces two calls. Without an
     * annotation, null is reported when a listener exists.
     */
    protected void onPopupDismiss() {
        if(mAnnotation != null) {
            if (isAnnotationDirty) {
                mAnnotationListener.onPopUpWindowDismiss(mAnnotation);
            }
            if(mAnnotation != null && mAnnotation instanceof StraightLine){
                mAnnotationListener.onPopUpWindowDismiss(null);
            }
        } else if (mAnnotationListener != null) {
            mAnnotationListener.onPopUpWindowDismiss(null);
        }
    }

    /**
     * Side on which the popup is placed. INBOUND comes only from the highlight test and CENTER
     * only from the general one.
     */
    private enum RectBoundVisibility {
        BOTTOM,
        TOP,
        LEFT,
        RIGHT,
        CENTER,
        INBOUND
    }

    /**
     * Looks up the platform status_bar_height dimension by name. It returns 0 when the resource is
     * not found, which leaves UMAST equal to the action bar height.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Shows the popup centered horizontally on the screen at the provided
     * vertical offset.
     *
     * @param anchor   View to display relative to
     * @param xOffSet  Not used
     * @param yOffSet  The vertical offset
     */
    public void show(View anchor, int xOffSet, int yOffSet) {

        // Centers the popup horizontally from its measured width. Example: screen 1080 and width
        // 600 give x 240 at the caller's y offset.
        int xPos = mScreenWt / 2 - mRootView.getMeasuredWidth() / 2;
        mPopWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yOffSet);
    }

    /**
     * Highlights are placed by their own rules and always point at the selected text with an
     * arrow.
     */
    private void alignHighlightOnScreen(ViewerInteractionEvent viewerInteractionEvent, Rect screenBoundRect) {
        RectBoundVisibility rectBoundVisibility = getVisibleLineForHighlightRect(screenBoundRect);
        positionPopupWindowForHighlight(viewerInteractionEvent, screenBoundRect, rectBoundVisibility);
    }

    /**
     * Same rule as getTopMarginForArrow: a centered value only when the span lies strictly between
     * bottom and top, else 0.
     */
    private int getTopMarginForHighlightArrow(Rect viewBoundRect, int startY, int height, int arrowHeight) {
        if(startY >= viewBoundRect.bottom && (startY + height) < viewBoundRect.top){
            return (height /2) - (arrowHeight/2);
        }
        return 0;
    }
    /**
     * Quarter-screen test. Example with width 1080: a highlight ending before 270 is LEFT, one
     * starting after 810 is RIGHT, and anything else is INBOUND.
     */
    private RectBoundVisibility getVisibleLineForHighlightRect(Rect viewBoundRect) {


        if (viewBoundRect.right < mScreenWt / 4) {
            return RectBoundVisibility.LEFT;
        }else if (viewBoundRect.left > mScreenWt - (mScreenWt/4) ) {
            return RectBoundVisibility.RIGHT;
        }
        return RectBoundVisibility.INBOUND;
    }


    private void positionPopupWindowForHighlight(ViewerInteractionEvent viewerInteractionEvent, Rect viewBoundRect, RectBoundVisibility rectBoundVisibility) {
        int width = mRootView.getMeasuredWidth();
        int height = mRootView.getMeasuredHeight();
        int leftWindowPosition = (ORIGIN_POP_WINDOW_OFFSET < viewBoundRect.left) ? viewBoundRect.left : ORIGIN_POP_WINDOW_OFFSET;
        int topWindowPosition = (ORIGIN_POP_WINDOW_OFFSET < viewBoundRect.bottom) ? viewBoundRect.bottom : ORIGIN_POP_WINDOW_OFFSET;

        int heightArrowDown = mArrowDown.getMeasuredHeight();
        int heightArrowUp = mArrowUp.getMeasuredHeight();
        int widthArrowLeft = mArrowLeft.getMeasuredHeight();
        int widthArrowRight = mArrowRight.getMeasuredHeight();

        // LEFT: the popup starts at the highlight's right edge with a left arrow. Highlights in
        // the top fifth go lower by the popup height; others go just below the highlight with the
        // arrow margin derived from height.
        if (rectBoundVisibility == RectBoundVisibility.LEFT) {

            leftWindowPosition = viewBoundRect.right;
            if (viewBoundRect.top < (mScreenHt / 5)) {
                topWindowPosition = viewBoundRect.top + height - (widthArrowLeft/4);
                showArrowLeft(widthArrowLeft/2);
            }
            else{
                topWindowPosition = viewBoundRect.bottom + (widthArrowLeft + widthArrowLeft/4);
                // Example: height 300, arrow 40, top 900, bottom 1000: the popup position is 1000
                // + 50 = 1050 and the margin is 300 - (50 + 50) = 200.
                showArrowLeft(height - (topWindowPosition - viewBoundRect.bottom + ((viewBoundRect.bottom - viewBoundRect.top)/2)));
            }
        }

        // RIGHT mirrors LEFT: the popup ends at the highlight's left edge with a right arrow,
        // using the same vertical rules.
        if (rectBoundVisibility == RectBoundVisibility.RIGHT) {
            leftWindowPosition = viewBoundRect.left - width;
            if (viewBoundRect.top < (mScreenHt / 5)) {
                topWindowPosition = viewBoundRect.top + height - (widthArrowRight/4);
                showArrowRight(widthArrowRight/2);
            }else{
                topWindowPosition = viewBoundRect.bottom + (widthArrowRight + widthArrowRight/4);
                showArrowRight(height - (topWindowPosition - viewBoundRect.bottom + ((viewBoundRect.bottom - viewBoundRect.top)/2)));
            }
        }

        // INBOUND: the popup starts at the highlight's left, moved right to 10 for off-screen
        // starts, or left by the overflow, at least the up-arrow height. Example: screen 1080,
        // left 700, width 600 gives overflow 220 and left 480.
        if (rectBoundVisibility == RectBoundVisibility.INBOUND) {
           int xAdjust = 0;
            if (viewBoundRect.left <= 0 ) {
                leftWindowPosition = 10;
            }else if (viewBoundRect.left + width > mScreenWt) {
                xAdjust = (viewBoundRect.left + width) - mScreenWt;
                xAdjust = xAdjust < (heightArrowUp) ? (heightArrowUp) : xAdjust;
                leftWindowPosition = viewBoundRect.left - xAdjust;
            }else {
                leftWindowPosition = viewBoundRect.left;
            }

            boolean goingUp = false;
            // Highlights in the top fifth get the popup below them with an up arrow; lower ones
            // anchor at their top with a down arrow.
            if (viewBoundRect.top <  mScreenHt/5) {
                goingUp = true;
                topWindowPosition = viewBoundRect.bottom + height + heightArrowUp;
            }else {
                topWindowPosition = viewBoundRect.top;
            }

            int arrowMargin;
            // Arrow offset follows the same overlap cases as getLeftMarginForArrow, without the
            // screen-edge correction. Example: popup left 480, highlight 700..900 gives 220 + 100
            // = 320.
            if(viewBoundRect.left >= leftWindowPosition && viewBoundRect.right < (leftWindowPosition + width)){
                arrowMargin = (viewBoundRect.left - leftWindowPosition) + ((viewBoundRect.right - viewBoundRect.left)/2);
            }else if(viewBoundRect.left < leftWindowPosition && viewBoundRect.right < (leftWindowPosition + width)) {
                arrowMargin = (viewBoundRect.right - leftWindowPosition) / 2;
            }else if(leftWindowPosition < viewBoundRect.left && viewBoundRect.right > (leftWindowPosition + width)){
                arrowMargin = (viewBoundRect.left - leftWindowPosition) + (((leftWindowPosition + width) - viewBoundRect.left) / 2);
            }else {
                arrowMargin = width/2;
            }

            if (goingUp) {
                showArrowUp(arrowMargin);
            } else {
                showArrowDown(arrowMargin);
            }
        }
        // Editable popups are lifted by half their height, with no cap from the available height
        // here.
        if(mCanEdit) {
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, leftWindowPosition, topWindowPosition - (height/2));
        }else{
            mPopWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, leftWindowPosition, topWindowPosition);
        }
    }
    /**
     * True only when the palette was built for an existing annotation.
     */
    public boolean isInEditMode(){
        return (mAnnotation != null);
    }

    /**
     * Redraws the line-end row. The left/right end toggles are always visible, the five style
     * buttons appear only while one end is chosen, and selection is shown by background color. It
     * runs after every edge click, so it first resets every background.
     */
    private void initEdjeShapes() {
        if(mAnnotationType != AnnotationType.LINE){
            return;
        }
        ImageView btnRectEdje = (ImageView)mRootView.findViewById(R.id.btnRectEdje);
        btnRectEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        btnRectEdje.setOnClickListener(onEdjeBtnClickListener);
        ImageView btnCircleEdje = (ImageView)mRootView.findViewById(R.id.btnCircleEdje);
        btnCircleEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        btnCircleEdje.setOnClickListener(onEdjeBtnClickListener);
        ImageView btnArrowEdje = (ImageView)mRootView.findViewById(R.id.btnArrowEdje);
        btnArrowEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        btnArrowEdje.setOnClickListener(onEdjeBtnClickListener);
        ImageView btnChevronEdje = (ImageView)mRootView.findViewById(R.id.btnChevronEdje);
        btnChevronEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        btnChevronEdje.setOnClickListener(onEdjeBtnClickListener);

        ImageView btnRightEdje = (ImageView)mRootView.findViewById(R.id.btnRightEdje);
        btnRightEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        btnRightEdje.setOnClickListener(onEdjeBtnClickListener);

        ImageView btnNonetEdje = (ImageView)mRootView.findViewById(R.id.btnNonetEdje);
        btnNonetEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        btnNonetEdje.setOnClickListener(onEdjeBtnClickListener);

        ImageView btnLeftEdje = (ImageView)mRootView.findViewById(R.id.btnLeftEdje);
        btnLeftEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        btnLeftEdje.setOnClickListener(onEdjeBtnClickListener);

        boolean showEdjes = (mShowRightLineEdje || mShowLeftLineEdje);

        btnChevronEdje.setVisibility(showEdjes?View.VISIBLE:View.GONE);
        btnArrowEdje.setVisibility(showEdjes?View.VISIBLE:View.GONE);
        btnRectEdje.setVisibility(showEdjes?View.VISIBLE:View.GONE);
        btnCircleEdje.setVisibility(showEdjes?View.VISIBLE:View.GONE);
        btnNonetEdje.setVisibility(showEdjes?View.VISIBLE:View.GONE);

        // Default points with X 0 and 1 treat a new line as drawn left to right, so begin is the
        // left end and end is the right end.
        PointDto startPoint = new PointDto();
        startPoint.setX(0);
        PointDto endPoint = new PointDto();
        endPoint.setX(1);

        AnnotationLineEndStyle beginEdj = mStraightLineBeginEdjeType;
        AnnotationLineEndStyle endEdj = mStraightLineEndEdjeType;
        if(mAnnotation != null){

            // Reads the first element's stroked points. Anything other than exactly two points
            // leaves the row in its reset state with the style buttons hidden.
            List<PointDto> points = ((StraightLine)mAnnotation).getFreeElements().get(0).getStrokedPathPoints();
            if(points == null || points.size() != 2){
                return;
            }
            startPoint = points.get(0);
            endPoint = points.get(1);
            // Map begin/end styles to the visual left/right ends of the line
            if(endPoint.getX() < startPoint.getX()) {
                // Example: points at x 300 then x 100 make the line run right to left, so the data
                // end style is shown on the left toggle and the begin style on the right.
                beginEdj = ((StraightLine) mAnnotation).getEndEdjeType();
                endEdj = ((StraightLine) mAnnotation).getBeginEdjeType();
            }else{
                beginEdj = ((StraightLine) mAnnotation).getBeginEdjeType();
                endEdj = ((StraightLine) mAnnotation).getEndEdjeType();
            }

            // Each end toggle that carries a style other than none gets the selected background.
            if(beginEdj != AnnotationLineEndStyle.LE_NONE){
                btnLeftEdje.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_edge_selected_color));
            }
            if(endEdj != AnnotationLineEndStyle.LE_NONE){
                btnRightEdje.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_edge_selected_color));
            }
            // When no end is chosen yet and exactly one end has a style, that end is chosen and
            // the row redrawn. The rerun sees a flag set, so this branch cannot recurse again.
            if(!mShowLeftLineEdje && !mShowRightLineEdje){
               if(endEdj != AnnotationLineEndStyle.LE_NONE && beginEdj == AnnotationLineEndStyle.LE_NONE) {
                   mShowRightLineEdje = true;
                   initEdjeShapes();
                   return;
               }else if (endEdj == AnnotationLineEndStyle.LE_NONE && beginEdj != AnnotationLineEndStyle.LE_NONE) {
                   mShowLeftLineEdje = true;
                   initEdjeShapes();
                   return;
               }
            }

        }
        if(showEdjes) {
            btnRightEdje.setBackgroundColor(mContext.getResources().getColor(mShowRightLineEdje?R.color.annotation_edge_selected_color:android.R.color.transparent));
            btnLeftEdje.setBackgroundColor(mContext.getResources().getColor(mShowLeftLineEdje?R.color.annotation_edge_selected_color:android.R.color.transparent));
            // The chosen end's style decides which style button is marked. Example: right end
            // chosen with LE_CIRCLE marks the circle button.
            AnnotationLineEndStyle endPointStyle = mShowRightLineEdje ? endEdj : beginEdj;

            switch (endPointStyle){
                case LE_CLOSED_ARROW:
                    btnChevronEdje.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_OPEN_ARROW:
                    btnArrowEdje.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_CIRCLE:
                    btnCircleEdje.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_SQUARE:
                    btnRectEdje.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_edge_selected_color));
                    break;
                case LE_NONE:
                    btnNonetEdje.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_edge_selected_color));
                    break;
            }
        }
    }

    /**
     * Handles the end toggles and the five style buttons for lines. A toggle click switches the
     * chosen end; a style click writes that style to the chosen end. Both then notify the
     * listener, mark the annotation dirty and redraw the row.
     */
    private View.OnClickListener onEdjeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mAnnotationType != AnnotationType.LINE){
                return;
            }
            ImageView btnRectEdje = (ImageView)mRootView.findViewById(R.id.btnRectEdje);
            btnRectEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView btnCircleEdje = (ImageView)mRootView.findViewById(R.id.btnCircleEdje);
            btnCircleEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView btnArrowEdje = (ImageView)mRootView.findViewById(R.id.btnArrowEdje);
            btnArrowEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView btnChevronEdje = (ImageView)mRootView.findViewById(R.id.btnChevronEdje);
            btnChevronEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView btnRightEdje = (ImageView)mRootView.findViewById(R.id.btnRightEdje);
            btnRightEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView btnNonetEdje = (ImageView)mRootView.findViewById(R.id.btnNonetEdje);
            btnNonetEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            ImageView btnLeftEdje = (ImageView)mRootView.findViewById(R.id.btnLeftEdje);
            btnLeftEdje.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            PointDto startPoint = new PointDto();
            startPoint.setX(0);
            PointDto endPoint = new PointDto();
            endPoint.setX(1);

            // New lines start from the stored fields; an existing line takes its styles from the
            // annotation, swapped into visual order when drawn right to left.
            AnnotationLineEndStyle beginEdj = mStraightLineBeginEdjeType;
            AnnotationLineEndStyle endEdj = mStraightLineEndEdjeType;

            if(mAnnotation != null){
                List<PointDto> points = ((StraightLine)mAnnotation).getFreeElements().get(0).getStrokedPathPoints();
                if(points == null || points.size() != 2){
                    return;
                }
                startPoint = points.get(0);
                endPoint = points.get(1);
                if(endPoint.getX() < startPoint.getX()) {
                    beginEdj = ((StraightLine) mAnnotation).getEndEdjeType();
                    endEdj = ((StraightLine) mAnnotation).getBeginEdjeType();
                }else{
                    beginEdj = ((StraightLine) mAnnotation).getBeginEdjeType();
                    endEdj = ((StraightLine) mAnnotation).getEndEdjeType();
                }
            }

            AnnotationLineEndStyle endPointStyle = mShowRightLineEdje ? endEdj : beginEdj;

            switch (v.getId()){
                case R.id.btnRightEdje:
                    // Choosing an end swaps the style icons to face that end; the icons are set
                    // only in this handler, not in initEdjeShapes.
                    btnChevronEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_hollow_right));
                    btnArrowEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_open_right));
                    btnRectEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_sq_right));
                    btnCircleEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_circle_right));
                    endPointStyle = mShowRightLineEdje ? endEdj : beginEdj;
                    break;
                case R.id.btnLeftEdje:
                    btnChevronEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_hollow_left));
                    btnArrowEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_arrow_open_left));
                    btnRectEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_sq_left));
                    btnCircleEdje.setImageDrawable(mContext.getResources().getDrawable(R.drawable.line_annot_circle_left));
                    endPointStyle = mShowRightLineEdje ? endEdj : beginEdj;
                    break;

                case R.id.btnNonetEdje:
                    endPointStyle = AnnotationLineEndStyle.LE_NONE;
                    break;
                case R.id.btnCircleEdje:
                    endPointStyle = AnnotationLineEndStyle.LE_CIRCLE;
                    break;
                case R.id.btnChevronEdje:
                    endPointStyle = AnnotationLineEndStyle.LE_CLOSED_ARROW;
                    break;
                case R.id.btnArrowEdje:
                    endPointStyle = AnnotationLineEndStyle.LE_OPEN_ARROW;
                    break;
                case R.id.btnRectEdje:
                    endPointStyle = AnnotationLineEndStyle.LE_SQUARE;
                    break;

            }

            // Tapping an end toggles it and clears the other when turning on. Tapping the chosen
            // end again clears it, which hides the style buttons on redraw.
            if(v.getId() == R.id.btnRightEdje || v.getId() == R.id.btnLeftEdje){
                if(v.getId() == R.id.btnRightEdje ){
                    mShowRightLineEdje = !mShowRightLineEdje;
                    if(mShowRightLineEdje) {
                        mShowLeftLineEdje = false;
                    }
                }
                if (v.getId() == R.id.btnLeftEdje) {
                    mShowLeftLineEdje = !mShowLeftLineEdje;
                    if(mShowLeftLineEdje) {
                        mShowRightLineEdje = false;
                    }
                }
            }else{
                // Writes the style to the data end that matches the visual end. Example: a line
                // drawn from x 300 to x 100 with the left end chosen stores the style as the end
                // style.
                if(endPoint.getX() < startPoint.getX()) {
                    if (mShowLeftLineEdje) {
                        if(mAnnotation != null) {
                            ((StraightLine) mAnnotation).setEndEdjeType(endPointStyle);
                        }
                        // The field is updated as well, so the redraw and the callback below see
                        // the new style, including for new lines.
                        mStraightLineEndEdjeType = endPointStyle;
                    }else{
                        ((StraightLine) mAnnotation).setBeginEdjeType(endPointStyle);
                        if(mAnnotation != null) {
                            mStraightLineBeginEdjeType = endPointStyle;
                        }

                    }
                }else {
                    // For a line drawn left to right, the right toggle maps to the end style and
                    // otherwise the begin style is written.
                    if (mShowRightLineEdje) {
                        if(mAnnotation != null) {
                            ((StraightLine) mAnnotation).setEndEdjeType(endPointStyle);
                        }
                        mStraightLineEndEdjeType = endPointStyle;
                    }else{
                        if(mAnnotation != null) {
                            ((StraightLine) mAnnotation).setBeginEdjeType(endPointStyle);
                        }
                        mStraightLineBeginEdjeType = endPointStyle;
                    }
                }
            }
            // The listener gets both styles from the fields in data order, after toggle clicks as
            // well as style clicks, and initEdjeShapes then redraws from the new state.
            mAnnotationListener.onAnnotationEdjeTypeChange(mAnnotation, mStraightLineBeginEdjeType, mStraightLineEndEdjeType);
            mAnnotationListener.onAnnotationEdit();
            isAnnotationDirty = true;
            initEdjeShapes();
        }
    };
}
