/*
 * Drives an in-layout search bar for an activity. It finds the bar's root view, wires the text
 * box, Go button and left/right/cancel arrows to a caller-supplied OnSearchMenuItemClick, and
 * toggles the bar's visibility. Requests go out through onGo, onNext, onPrevious and onCancel, and
 * the caller reports back through onSearchResult, onSearchNextResult and onSearchPreviousResult,
 * which re-enable Go and set the arrow states. Go is disabled while a request is outstanding. The
 * item-click listener must be set before any click or dismiss, because every handler and cleanUp
 * call it without a null check.
 */
package com.solmetro.valnoro.Menu;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.good.EditText;

public class SearchMenu {
    /**
     * Keeps the activity both for view lookups and resources, and so the constructor can finish it
     * when the bar is missing from the layout.
     */
    private AppCompatActivity mActivity;
    private View mRootView;
    private EditText mSrchBox;
    private ImageView mArrowLeft;
    private ImageView mArrowRight;
    private ImageView mArrowCancel;
    private Button mBtnGo;
    private OnSearchMenuItemClick mOnSearchMenuItemClick;
    private OnDismissListener mDismissListener;

    public SearchMenu(AppCompatActivity activity) {
        mActivity = activity;

        // If the layout has no view with this id, the activity is finished and none of the child
        // views or listeners are set up, so later calls only get past their null checks.
        setRootViewId(R.id.id_search_menu);
    }

    public void setOnSearchMenuItemClickListener(OnSearchMenuItemClick onsearchlistener) {
        this.mOnSearchMenuItemClick = onsearchlistener;
    }

    /**
     * Set the view id by giving an integer id. Get the corresponding view.
     * If the view can not be found by the id, then finish the Activity.
     */
    public void setRootViewId(int id) {

        mRootView = mActivity.findViewById(id);
        if (mRootView == null) {
            mActivity.finish();
        } else {
            initItems();
        }

    }

    private void initItems() {
        mSrchBox = (EditText) mRootView.findViewById(R.id.srchbox);
        mSrchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 0 is EditorInfo.IME_NULL, which an Enter key press delivers. Other
                // editor actions return false and are left to the default handling, so they do not
                // search.
                if (actionId == 0) {
                    performSearch();
                    return true;
                } else {
                    return false;
                }
            }

        });

        mBtnGo = (Button) mRootView.findViewById(R.id.btngo);
        mBtnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        mArrowLeft = (ImageView) mRootView.findViewById(R.id.imgvwleft);
        mArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go stays disabled until the caller answers with onSearchPreviousResult or
                // another result callback, which blocks a second request while one is in flight.
                mOnSearchMenuItemClick.onPrevious();
                mBtnGo.setEnabled(false);
            }

        });

        mArrowRight = (ImageView) mRootView.findViewById(R.id.imgvwright);
        mArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnSearchMenuItemClick.onNext();
                mBtnGo.setEnabled(false);
            }

        });

        mArrowCancel = (ImageView) mRootView.findViewById(R.id.imgvwcancel);
        mArrowCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        // Both arrows start disabled until a first search reports at least one match.
        setArrow(ArrowStates.ENABLE_NONE);

    }

    /**
     * Set dismiss listener
     */
    public void setOnDismissListener(OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    /**
     * Show the view.
     */
    public void show() {
        if (mRootView != null) {
            mRootView.setVisibility(View.VISIBLE);
            // Showing also re-enables Go, which cleanUp left disabled on the last dismiss.
            ValnoroUtils.showSoftKeyboard(mActivity, mSrchBox);
            if (mBtnGo != null)
                mBtnGo.setEnabled(true);
        }
    }

    /**
     * Hides the keyboard and notifies the dismiss listener, if one is set.
     */
    public void onDismiss() {
        // The keyboard is hidden only when a dismiss listener is set; with no listener this method
        // does nothing.
        if (mDismissListener != null) {
            ValnoroUtils.hideSoftKeyboard(mActivity);
            mDismissListener.onDismiss();
        }
    }

    /**
     * Cleans up and sets the view's visibility to GONE.
     */
    public void dismiss() {
        if (mRootView != null) {
            // cleanUp runs before the view is hidden, so the text is cleared, the arrows are reset
            // and onCancel is sent on every dismiss, including the cancel arrow.
            cleanUp();
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Indicate if the view is showing.
     */
    public boolean isShowing() {
        return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
    }

    /**
     * Called with the number of matches when a search completes.
     */
    public void onSearchResult(int numresult) {
        if (mBtnGo != null)
            mBtnGo.setEnabled(true);
        // For example, 3 matches enable both arrows, while 0 matches, or a negative count, disable
        // both.
        if (numresult > 0)
            setArrow(ArrowStates.ENABLE_BOTH);
        else
            setArrow(ArrowStates.ENABLE_NONE);
    }

    /**
     * The count is not read here. Only the right arrow is touched and the left arrow keeps
     * whatever state it had.
     */
    public void onSearchNextResult(int numresult) {
        if (mBtnGo != null)
            mBtnGo.setEnabled(true);
        setArrow(ArrowStates.ENABLE_NEXT);

    }

    public void onSearchPreviousResult(int numresult) {
        if (mBtnGo != null)
            mBtnGo.setEnabled(true);
        setArrow(ArrowStates.ENABLE_PREVIOUS);
    }

    public void onSearchCancelled() {
    }


    /**
     * Each branch updates the enabled flag and the drawable together, so an arrow never looks
     * active while it ignores clicks. The single-direction states change only one arrow.
     */
    private void setArrow(ArrowStates arrowState) {

        if (arrowState == ArrowStates.ENABLE_NONE) {

            mArrowLeft.setEnabled(false);
            mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left_disable));

            mArrowRight.setEnabled(false);
            mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right_disable));

        } else if (arrowState == ArrowStates.ENABLE_BOTH) {

            mArrowLeft.setEnabled(true);
            mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left));

            mArrowRight.setEnabled(true);
            mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right));

        } else if (arrowState == ArrowStates.ENABLE_PREVIOUS) {
            mArrowLeft.setEnabled(true);
            mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left));

        } else if (arrowState == ArrowStates.DISABLE_PREVIOUS) {
            mArrowLeft.setEnabled(false);
            mArrowLeft.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_left_disable));

        } else if (arrowState == ArrowStates.ENABLE_NEXT) {
            mArrowRight.setEnabled(true);
            mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right));

        } else if (arrowState == ArrowStates.DISABLE_NEXT) {
            mArrowRight.setEnabled(false);
            mArrowRight.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.arrow_right_disable));

        }

    }

    /**
     * Perform search action when the "Go" button or enter is pressed. After
     * that, the "Go" button is disabled until a search result arrives.
     */
    private void performSearch() {
        ValnoroUtils.hideSoftKeyboard(mActivity);

        String text = mSrchBox.getText().toString();

        // Empty text sends nothing and leaves Go enabled, although the keyboard was already hidden
        // above.
        if (!TextUtils.isEmpty(text)) {
            {
                mOnSearchMenuItemClick.onGo(text);
                mBtnGo.setEnabled(false);
            }
        }
    }

    /**
     * Called when search has been dismissed.
     */
    private void cleanUp() {
        ValnoroUtils.hideSoftKeyboard(mActivity);
        if (mBtnGo != null)
            mBtnGo.setEnabled(false);
        if (mSrchBox != null)
            mSrchBox.setText(""); // clear all text
        // Arrows are reset before onCancel so the bar is idle when the caller reacts.
        setArrow(ArrowStates.ENABLE_NONE); // disable arrows
        mOnSearchMenuItemClick.onCancel();

    }

    public interface OnSearchMenuItemClick {
        void onGo(String textSearch);

        void onNext();

        void onPrevious();

        void onCancel();
    }

    public interface OnDismissListener {
        /**
         * Hook for dismissed search
         */
        void onDismiss();
    }

    /**
     * Each value picks which arrows setArrow enables. The *_PREVIOUS and *_NEXT values touch the
     * left and right arrow respectively.
     */
    private enum ArrowStates {
        ENABLE_BOTH, ENABLE_PREVIOUS, DISABLE_PREVIOUS, ENABLE_NEXT, DISABLE_NEXT, ENABLE_NONE,
    }

}
