/*
 * Shows a small popup with Done and Cancel buttons beside an on-screen rectangle and reports the
 * user's choice for the annotation it was shown for. The constructor inflates and measures the
 * layout once, records the screen size and the height above the content area, and wires up the
 * buttons. show() first dismisses any earlier popup. It then picks a side from the rectangle's
 * horizontal position, computes the window origin and which arrow to reveal, and finally stores
 * the annotation. The buttons and cleanUp() hand that annotation to the optional listener before
 * dismiss() hides the window and arrows and clears it.
 */
package com.solmetro.valnoro.popups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.utils.ValnoroUtils;

public class AnnotationMovePopup {

    /**
     * Cancel sends onAnnoMvPopupCancel, Done sends onAnnoMvPopupDoneClick then
     * onAnnoMvPopupDismiss, and cleanUp() on an open popup sends only onAnnoMvPopupCancel; each
     * gets the annotation from the latest show().
     */
    public interface IAnnoMvPopupHostListener {
        public void onAnnoMvPopupCancel(Annotation annotation);
        public void onAnnoMvPopupDismiss(Annotation annotation);
        public void onAnnoMvPopupDoneClick(Annotation annotation);
    }

    /**
     * Optional: every callback site checks for null, so without a listener the buttons only
     * dismiss.
     */
    private IAnnoMvPopupHostListener mIAnnoMvPopupHostListenerHost;

    /**
     * Horizontal band of the target rectangle: wholly in the left quarter, wholly in the right
     * quarter, or anywhere else.
     */
    private enum RectBoundVisibility {LEFT, RIGHT, INBOUND };

    private Context mContext;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow;
    private ViewGroup mRootView;

    private Button mBtnDone;
    private Button mBtnCancel;

    private ImageView mArrowDown;
    private ImageView mArrowUp;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;

    /**
     * Status bar plus action bar height; it is the default y and is added to the rectangle's
     * bottom in the middle-band placement.
     */
    private int mScreenUpperMargin;
    private int mScreenWt;
    private int mScreenHt;

    /**
     * Set at the end of show() and cleared by every dismiss().
     */
    private Annotation mAnnotation;

    private final int ORIGIN_POP_WINDOW_OFFSET = 20;

    public AnnotationMovePopup(Context ctx){

        mContext = ctx;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mPopupWindow = new PopupWindow(mContext);

        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int statusBarHt = ValnoroUtils.getStatusBarHeight(ctx);
        int actionBarHt = ValnoroUtils.getActionBarHt(ctx);
        mScreenUpperMargin = statusBarHt + actionBarHt;

        setRootViewId(R.layout.annotation_move_popup);
    }

    public void setIAnnoMvPopupHostListener(IAnnoMvPopupHostListener listener){
        mIAnnoMvPopupHostListenerHost = listener;
    }

    private void setRootViewId(int id){

        mRootView = (ViewGroup) mInflater.inflate(id, null);

        LayoutParams parms = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(parms);

        int width = LayoutParams.WRAP_CONTENT;
        int height = LayoutParams.WRAP_CONTENT;

        // This single measurement supplies the popup and arrow sizes that
        // positionPopupWindowForHighlight reads on every show.
        mRootView.measure(width, height);

        //add the root layout
        mPopupWindow.setContentView(mRootView);
        mPopupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        init();
    }

    private void init() {

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mScreenWt = wm.getDefaultDisplay().getWidth();
        mScreenHt = wm.getDefaultDisplay().getHeight();

        mBtnCancel = (Button) mRootView.findViewById(R.id.btncancelmove);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIAnnoMvPopupHostListenerHost != null ) {
                    // Called before dismiss() so the listener receives the annotation rather than
                    // null.
                    mIAnnoMvPopupHostListenerHost.onAnnoMvPopupCancel(mAnnotation);
                }
                dismiss();
            }
        });

        mBtnDone = (Button) mRootView.findViewById(R.id.btndonemove);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIAnnoMvPopupHostListenerHost != null ) {
                    mIAnnoMvPopupHostListenerHost.onAnnoMvPopupDoneClick(mAnnotation);

                    mIAnnoMvPopupHostListenerHost.onAnnoMvPopupDismiss(mAnnotation);
                }

                //dismiss will set anno to null, Do it in the end
                dismiss();
            }
        });

        mArrowDown = (ImageView) mRootView.findViewById(R.id.cancelimv_arrow_down);
        mArrowUp = (ImageView) mRootView.findViewById(R.id.cancelimv_arrow_up);
        mArrowLeft = (ImageView) mRootView.findViewById(R.id.cancelimv_arrow_left);
        mArrowRight = (ImageView) mRootView.findViewById(R.id.cancelimv_arrow_right);
    }

    public void show(Annotation annotation, View parent, Rect rect) {

        //hide any previous popup first
        dismiss();

        if (mPopupWindow != null){
            final RectBoundVisibility pos = getVisibleLineForRect(rect);
            positionPopupWindowForHighlight(parent, rect, pos);
            // Stored last, because the dismiss() above sets it to null.
            mAnnotation = annotation;
        }
    }

    public void dismiss(){

        // Hiding every arrow here means the next show reveals only the one it picks.
        resetArrows();

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        mAnnotation = null;
    }

    public boolean isShowing(){

        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }

        return false;
    }

    /**
     * Reveals the top arrow shifted right by offset pixels through its left margin; showArrowDown
     * does the same for the bottom arrow.
     */
    private void showArrowUp(int offset) {

        mArrowUp.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowUp.getLayoutParams();
        param.leftMargin = offset;
    }

    private void showArrowDown(int offset) {

        mArrowDown.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowDown.getLayoutParams();
        param.leftMargin = offset;
    }

    private void resetArrows() {

        mArrowDown.setVisibility(View.INVISIBLE);
        mArrowUp.setVisibility(View.INVISIBLE);
        mArrowLeft.setVisibility(View.INVISIBLE);
        mArrowRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Example with a 1080-pixel screen: the quarter is 270, so a rectangle ending at 200 is LEFT,
     * one starting at 900 (past 1080-270=810) is RIGHT, and one spanning 250..300 is INBOUND.
     */
    private RectBoundVisibility getVisibleLineForRect(Rect rect) {

        if ((rect.right) < (mScreenWt/4)) {
            return RectBoundVisibility.LEFT;
        }
        else if ((rect.left) > (mScreenWt-(mScreenWt/4))) {
            return RectBoundVisibility.RIGHT;
        } else {
            return RectBoundVisibility.INBOUND;
        }
    }

    /**
     * LEFT puts the popup right of the rectangle with the left arrow, and RIGHT puts it to the
     * left with the right arrow. INBOUND puts it below or above with an up or down arrow offset
     * toward the rectangle.
     */
    private void positionPopupWindowForHighlight(View parent, Rect rect, RectBoundVisibility pos) {

        int x = 0;
        int y = 0;
        int leftArrowOffset = 0;

        int popupWt = mRootView.getMeasuredWidth();
        int popupHt = mRootView.getMeasuredHeight();
        int downArrowHt = mArrowDown.getMeasuredHeight();
        int upArrowHt = mArrowUp.getMeasuredHeight();
        int leftArrowHt = mArrowLeft.getMeasuredHeight();
        int rightArrowHt = mArrowRight.getMeasuredHeight();

        x = rect.left;///initial x position at showAtLocation view
        y = mScreenUpperMargin;
        leftArrowOffset = upArrowHt; // default arrow offset when not recomputed below

        //when left aligned
        if (pos == RectBoundVisibility.LEFT) {

            x = rect.right;

            // y prefers the bottom edge if on screen, then half the top, then mid-screen, each
            // plus the popup height; the RIGHT case repeats this.
            if (rect.bottom >=0 && rect.bottom < mScreenHt) {
                y = rect.bottom+popupHt;
            } else if (rect.top >=0 && rect.top < mScreenHt) {
                y = (rect.top/2) + popupHt;
            }
            else { // for full height
                y = (mScreenHt/2) + popupHt;
            }

            showArrowLeft(leftArrowHt);
        }

        //when right aligned
        if (pos == RectBoundVisibility.RIGHT) {

            x = rect.left-popupWt;

            if (rect.bottom >=0 && rect.bottom < mScreenHt) {
                y = rect.bottom+popupHt;
            } else if (rect.top >=0 && rect.top < mScreenHt) {
                y = (rect.top/2) + popupHt;
            }
            else { // for full height
                y = (mScreenHt/2) + popupHt;
            }

            showArrowRight(rightArrowHt);
        }

        //when middle aligned
        if (pos == RectBoundVisibility.INBOUND) {

            // Cleared only when the popup goes above a rectangle ending in the bottom quarter;
            // every other branch keeps the up arrow.
            boolean showUpArrow = true;

            //top or bottom of the rect is on screen
            if ((rect.bottom >=0 && rect.bottom < mScreenHt)
                    || (rect.top >=0 && rect.top < mScreenHt)) {

                if (rect.left <= 0) { // for left aligned rect
                    x = 10;
                } else if ((rect.left+popupWt) > mScreenWt) { //if reaches right
                    // Shift left by the overflow, but by at least the arrow height: with screen
                    // 1080 and popup 300, left 900 gives overflow 120 and x=780, while left 800
                    // gives 20, raised to a 30-pixel arrow height, so x=770.
                    leftArrowOffset = ((rect.left+popupWt) - mScreenWt);
                    if (leftArrowOffset < upArrowHt) {//at least arrow length
                        leftArrowOffset = upArrowHt;
                    }
                    x = rect.left-leftArrowOffset;
                } else {
                    leftArrowOffset = 0;
                    x = rect.left-leftArrowOffset;
                }

                // A rectangle ending in the bottom quarter gets the popup placed above its bottom,
                // with the down arrow.
                if (rect.bottom > (mScreenHt*3)/4) { //last 1/4 not available
                     y = (rect.bottom + mScreenUpperMargin) - popupHt;
                     showUpArrow = false;
                } else {
                    y = mScreenUpperMargin + rect.bottom;
                }

                // The offset is measured from x. It is the rectangle's centre if the rectangle
                // lies inside the popup, or half its visible part if it starts left of x. It is
                // its left edge if it runs past the popup, and otherwise the popup's middle.
                // Example: x=780 and rectangle 900..1000 give 120+50=170.
                if (rect.left >= x && rect.right < (x+popupWt)) { //inside x limit
                    leftArrowOffset = (rect.left - x)+((rect.right - rect.left)/2);
                } else if (rect.left < x && rect.right < (x+popupWt)) {
                    leftArrowOffset = (rect.right - x)/2;
                } else if (x < rect.left  && rect.right > (x+popupWt)) {
                    leftArrowOffset = rect.left - x;
                } else { //outside x-limit
                    leftArrowOffset = popupWt/2;
                }
            }
            else if ((rect.left+leftArrowHt) >= 0 && rect.left < mScreenWt) { //left Aligned off screen

                // Neither vertical edge is on screen here. If the rectangle starts within one
                // popup width of the left edge, the popup is pinned at x=0 and the arrow moves to
                // the rectangle's left.
                y = (mScreenHt /2) + popupHt;

                if (rect.left < popupWt) {
                    x = 0;
                    leftArrowOffset = rect.left;
                } else {
                    x = rect.left;
                }
            }
            else if (rect.right >= 0 && (rect.right) < (mScreenWt-rightArrowHt)) { //right Aligned off screen

                // When less than a popup width remains, the offset is how far right reaches into
                // it: screen 1080, popup 300, right 900 gives 120.
                x = rect.right;
                y = (mScreenHt /2) + popupHt;

                if (rect.right > mScreenWt-popupWt) {
                    leftArrowOffset = rect.right-(mScreenWt-popupWt);
                }
            } else { //Both off screen
                // No horizontal test matched, so the popup starts at the screen centre with the
                // default arrow offset.
                x = (mScreenWt/2);
                y = (mScreenHt /2) + popupHt;
            }

            if (showUpArrow) {
                showArrowUp(leftArrowOffset);
            } else {
                showArrowDown(leftArrowOffset);
            }
        }

        // With NO_GRAVITY, x and y are offsets from the top-left of parent's window.
        mPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Both side arrows get a top margin equal to the value passed, which both callers set to the
     * arrow's own measured height.
     */
    private void showArrowRight(int arrowHt) {

        mArrowRight.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowRight.getLayoutParams();
        param.topMargin = arrowHt;
    }

    private void showArrowLeft(int arrowHt) {

        mArrowLeft.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) mArrowLeft.getLayoutParams();
        param.topMargin = arrowHt;
    }

    /**
     * An open popup holding an annotation counts as cancelled, so only the cancel callback fires;
     * dismiss() then runs in every case.
     */
    public void cleanUp(){

        if ( isShowing() ) {
            if (mAnnotation != null && mIAnnoMvPopupHostListenerHost != null ) {
                mIAnnoMvPopupHostListenerHost.onAnnoMvPopupCancel(mAnnotation);
                mAnnotation = null;
            }
        }

        dismiss();
    }
}
