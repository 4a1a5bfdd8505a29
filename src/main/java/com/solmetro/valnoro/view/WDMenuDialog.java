/*
 * Builds a full-width dialog anchored at the bottom of the screen from a content layout and keeps
 * its height within the screen. Once the dialog is shown, setDialogHeight compares the decor
 * height with 80 percent of the screen height. When the dialog is too tall, or when a remeasure is
 * requested, it adds up child heights to choose a cut-off. A layout listener, added only once,
 * reruns the measurement whenever the decor width changes; mCurrentWidth is shared by the show and
 * layout listeners to detect that change.
 */
package com.solmetro.valnoro.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solmetro.valnoro.R;

public class WDMenuDialog extends Dialog {

    /**
     * Kept for the WindowManager lookup in setDialogHeight.
     */
    private Context mContext;
    /**
     * Last decor width seen; 0 means no width has been recorded yet.
     */
    private int mCurrentWidth = 0;
    private boolean mLayoutListenerAdded = false;

    public WDMenuDialog(Context context, int contentLayoutId) {
        super(context, R.style.ConextMenuDialog);
        // Must come before setContentView in init, since window features have to be requested
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(context, contentLayoutId);
    }

    public WDMenuDialog(Context context, int contentLayoutId, int titleId) {
        super(context, R.style.ConextMenuDialog);
        this.setTitle(titleId);
        init(context, contentLayoutId);
    }

    private void init(Context context, int contentLayoutId) {
        mContext = context;
        setContentView(contentLayoutId);
        Window window = this.getWindow();
        // Height wraps the content until onShow caps it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        this.setOnShowListener(new DialogInterface.OnShowListener() {

            /**
             * Adjusts the menu height once the dialog is shown.
             */
            @Override
            public void onShow(DialogInterface dialog) {
                setDialogHeight(false);
                final View dialogView = getWindow().getDecorView();
                // Only the first show records the width, giving the layout listener a baseline to
                // compare against.
                if (mCurrentWidth == 0){
                    mCurrentWidth = dialogView.getWidth();
                }
                // The decor view outlives dismiss, so one listener serves every later show.
                if (!mLayoutListenerAdded) {
                mLayoutListenerAdded = true;
                dialogView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                    /**
                     * Recalculates the height when the dialog width changes.
                     */
                    @Override
                    public void onLayoutChange(View v,
                                               int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        if (mCurrentWidth != v.getWidth()){
                            mCurrentWidth = v.getWidth();
                            setDialogHeight(true);
                        }
                    }
                });
                }
            }
        });
    }

    /**
     * Set height of the popup to limit it to the maximal height suitable for the current screen size.
     * If popup's height is above the limit, this method will set the height roughly to the middle of the element crossing the limit.
     */
    private void setDialogHeight(boolean measure) {
        if (mContext == null){
            return;
        }
        final Window dialogWindow = getWindow();
        final View dialogView = dialogWindow.getDecorView();
        WindowManager wManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        int screenHeight = wManager.getDefaultDisplay().getHeight();
        int diagHeight = dialogView.getHeight();
        // Integer arithmetic: a 1920 pixel screen gives 1536.
        int maxHeight = screenHeight * 8 / 10;
        if (measure || diagHeight > maxHeight) {

            View container = dialogView.findViewById(R.id.container);
            boolean listMode = false;

            // Without a container id the list view is used; its rows are then taken from the
            // adapter because a ListView holds child views only for visible rows.
            if (container == null) {
                container = dialogView.findViewById(R.id.bottom_sheet_menu_list_view);
                listMode = true;
            }

            if (container != null && container instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) container;
                // Starting from the container's top offset makes the total include whatever sits
                // above it in the decor view.
                Integer origHeight = vg.getTop();
                Integer calcHeight = origHeight;
                // In list mode the view found by the list id must be a ListView with an adapter.
                int childCount = listMode ? ((ListView) vg).getAdapter().getCount() : vg.getChildCount();
                if (listMode) {
                    // the list sits below the optional title
                    LinearLayout title = (LinearLayout) dialogView.findViewById(R.id.bottom_sheet_menu_title);
                    calcHeight += title == null ? 0 : title.getHeight();
                }
                for (int idx = 0; idx < childCount; idx++) {
                    // Each adapter row is built fresh with no recycled view, only so it can be
                    // measured.
                    View child = listMode ? ((ListView) vg).getAdapter().getView(idx, null, vg) : vg.getChildAt(idx);
                    if (listMode) {
                        // Exact inner width and unspecified height give each row its natural
                        // height for that width.
                        child.measure(View.MeasureSpec.makeMeasureSpec(vg.getWidth() - vg.getPaddingLeft() - vg.getPaddingRight(), View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    }
                    int h = listMode ? child.getMeasuredHeight() : child.getHeight();
                    // Example: with a limit of 800, a top of 100 and 300 pixel rows, the running
                    // total goes 400, 700, and the third row would cross 800, so the height
                    // becomes 700 + 150 = 850 and shows half of that row.
                    if (calcHeight < maxHeight && calcHeight + h > maxHeight) {
                        calcHeight += h / 2;
                        maxHeight = calcHeight;
                        break;
                    }
                    calcHeight += h;
                }
                // When all rows fit, the dialog shrinks to the content height.
                if (calcHeight < maxHeight) {
                    maxHeight = calcHeight;
                }
            }

            // If no container was found, the height is simply the 80 percent limit.
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    maxHeight);
        }
    }
}
