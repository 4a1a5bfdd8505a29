/*
 * Base list adapter that adds multi-selection and swipe-to-toggle-offline to ArrayAdapter rows.
 * The inner touch listener reads each gesture: a short press calls the activity's onListItemClick,
 * a long press or a press while selecting goes to selectAnItem, and a horizontal drag over the
 * touch slop becomes a swipe. A swipe past half the row width slides the row off and shows a
 * message with an undo link. After SHOWN_SWIPED_DURATION it calls the activity's
 * offLineSaveRemove, unless undo was tapped. While mSwipePosition is set, touches are ignored and
 * ShowSwipeIfNeeded keeps rebinding rows consistent. Subclasses supply notifyDataChanged, the
 * offline checks, and call initSwipeOnRow when binding each row.
 */
package com.solmetro.valnoro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.lorrobex.oss.android.animation.AnimationFactory;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.List;

public abstract class WDBaseListAdapter<T> extends ArrayAdapter<T>{
	/**
	 * The hosting list activity; used for the action bar, the list view, item clicks,
	 * pull-to-refresh and the offline actions.
	 */
	protected final AbstractBaseListActivity mContext;
	protected Dialog mContextMenuDialog;
    /**
     * The row being dragged; set when a swipe starts and moved back to x=0 by resetSwipeItem or
     * when a swipe snaps back.
     */
    protected View mSelectedItemView = null;
	/**
	 * Holds adapter positions, not items, so the entries only mean something while the list
	 * content stays the same.
	 */
	private List<Integer> mSelectedItems = new ArrayList<Integer>();
    /**
     * Created anew at each icon-flip end; kept so the next flip start can cancel a refresh still
     * waiting.
     */
    private Handler handlerSelectionChanged = null;

    /**
     * Flipped by selectMenuClicked; while true, hasSelections reports true even with no positions
     * chosen, keeping selection mode on.
     */
    private boolean bSelectWasClicked = false;
    /**
     * Position of the row whose swipe animation or undo period is pending, or null; while non-null
     * the touch listener ignores every touch.
     */
    private Integer mSwipePosition = null;
    /**
     * Offline state of the swiped item, read at each move; it picks the message text and is
     * negated to give the flag passed to offLineSaveRemove.
     */
    boolean isSwipeItemSavedForOffLine = false;


    public WDBaseListAdapter(AbstractBaseListActivity context, int textViewResourceId) {
		super(context, textViewResourceId);
		mContext = context;
	}

    abstract protected void myOnClicked(final Context context, final View view, final T item);

    /**
     * True from the move that passes the slop until the next ACTION_UP.
     */
    boolean mSwiping = false;

    /**
     * Milliseconds the undo message stays before the offline change runs.
     */
    private static final int SHOWN_SWIPED_DURATION = 3000;
    /**
     * Milliseconds for the slide-off or snap-back animation.
     */
    private static final int SWIPE_DURATION = 500;
    /**
     * While true, no new swipe can start.
     */
    private boolean  bFolderMarkedForOffline = false;



    /**
     * One listener shared by all rows, so its down position, time and pending runnable belong to a
     * single gesture at a time.
     */
    protected WDBaseListAdapter<T>.ShemTouchListener mTouchListener = new ShemTouchListener();
    private void freezListView(ListView list, boolean value){
        // Passing true asks the list and its parents not to intercept touches, which holds the
        // list still during a drag.
        list.requestDisallowInterceptTouchEvent(value);  // true blocks list scrolling
    }
	/**
	 * Refused in folder selection mode, for workspaces and Dropbox-shared folders (with a toast),
	 * and while the row's save-for-offline progress bar shows.
	 */
	public void selectAnItem(final int position, final View parentLayout) {
        if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) {
            return;
        }

        if (getCount() > 0 && getItem(position) instanceof WDWorkspace) {
            Toast.makeText(mContext, R.string.select_workspace_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (getCount() > 0 && getItem(position) instanceof WDFolder && FolderAndDocumentListActivity.hasDropboxSharedFolderId((WDFolder)getItem(position))) {
            Toast.makeText(mContext, R.string.dropbox_invitation_folder_select_error, Toast.LENGTH_SHORT).show();
            return;
        }
        
		// parentLayout's parent is the whole row, where the progress bar lives.
		View alteredParent =  (View)parentLayout.getParent();
		ProgressBar progressBar = (ProgressBar)alteredParent.findViewById(R.id.saveForOfflineProgress);
		if(progressBar.getVisibility() == View.VISIBLE)
			return;
		
		// Taken before the toggle so the scroll step below can tell whether this is the first
		// selection.
		boolean wasSelected = hasSelections();
        boolean bisSelected = isSelected(position);
        // markSelected can refuse (expired documents), leaving the before and after states equal,
        // so no flip runs.
        markSelected(position);
        boolean isSelected = isSelected(position);
        View view = (View)parentLayout.getParent();

        // Flips only when the state really changed; each of the two flippers flips only if
        // visible, and the in-animation listener refreshes the list after the flip.
        if(bisSelected != isSelected) {
            ViewFlipper viewFlipper = (ViewFlipper) parentLayout.findViewById(R.id.viewFlipper);
            if (viewFlipper.getVisibility() == View.VISIBLE) {
                AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
                viewFlipper.getInAnimation().setAnimationListener(iconAnimationListener);
            }
            viewFlipper = (ViewFlipper) parentLayout.findViewById(R.id.viewFlipper2);
            if (viewFlipper.getVisibility() == View.VISIBLE) {
                AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 350);
                viewFlipper.getInAnimation().setAnimationListener(iconAnimationListener);
            }
        }

        int scrollDown = 0;
        if (mContext instanceof FolderAndDocumentListActivity) {
            FolderAndDocumentListActivity activity = (FolderAndDocumentListActivity) mContext;
            ListView list = activity.getListView();
            int lastPos = list.getLastVisiblePosition();
            // Only on the first selection and only for the last two visible rows: with first
            // visible 10, last visible 20 and position 19, scrollDown = 19 + 2 - (20 - 10) = 11.
            if (position >= lastPos - 1 && !wasSelected) {
                scrollDown = position + 2 - (lastPos - list.getFirstVisiblePosition());
            }
        }

		mContext.showMultiSelectionActionBar(hasSelections(), getSelectedItems().size(), scrollDown, mContext.getBaseListView());
	}

    public void resetSwipeItem() {
        // Acts only during an active drag; a finished swipe is left to the end action and
        // showSwipe.
        if (mSelectedItemView != null && mSwiping) {
            mSwiping = false;
            mSelectedItemView.setTranslationX(0);
            mSelectedItemView.invalidate();
        }
    }

	/**
	 * Toggles one position; returns true only when it was added. Expired documents are refused and
	 * return false without any change.
	 */
	public boolean markSelected(Integer position) {
        boolean result = false;
        if (getCount() > 0 && getItem(position) instanceof FolderOrDocument) {
            final FolderOrDocument
                    selectedItem = (FolderOrDocument) getItem(position);
            if (selectedItem != null && FolderAndDocumentListAdapter.isExpiredDoc(selectedItem)) {
                return false;
            }
        }
		if (mSelectedItems.contains(position))
			mSelectedItems.remove(position);
		else {
			mSelectedItems.add(position);
            // Adding a real position ends the select-menu flag; the list alone now keeps selection
            // mode on.
            bSelectWasClicked = false;
	 		result = true;
		}

        return result;

	}

    /**
     * Unlike selectAnItem, this skips the mode, workspace and progress checks and does no flip or
     * action-bar update, only a refresh.
     */
    public boolean setSelected(Integer position) {
        bSelectWasClicked = false;
        boolean result = markSelected(position);
        notifyDataChanged();
        return result;
    }
	
	abstract protected void notifyDataChanged();
	
	public boolean isSelected(Integer position) {
        return (mSelectedItems.contains(position)) ? true : false;
	}
	
	public boolean hasSelections() {
        // False only when no position is chosen and the select flag is off.
        return !(mSelectedItems.isEmpty() && !bSelectWasClicked);
	}
	
	public void clearSelections() {
        bSelectWasClicked = false;
		mSelectedItems.clear();
		notifyDataChanged();
	}
	
	public List<Integer> getSelectedItems() {
		// Returns the live list, so callers that change it change the selection itself.
		return mSelectedItems;
	}

    public Dialog getContextMenuDialog(){
        return mContextMenuDialog;
    }



    abstract protected boolean canSavedForOffLine(final T item);
    abstract protected boolean isSavedForOffLine(final T item);

	/**
	 * With reselect, selects every eligible item and then flips the flag. Without it, an existing
	 * selection is cleared and the bar hidden. With nothing selected, only the flag flips, e.g.
	 * false to true, which turns selection mode on with zero items.
	 */
	protected void selectMenuClicked(boolean reselect) {

        if(reselect){
            selectAllItems();
        }
        else if(!mSelectedItems.isEmpty()){
            clearSelections();
            mContext.showMultiSelectionActionBar(false, 0);
            return;
        }
        bSelectWasClicked = !bSelectWasClicked;
		notifyDataChanged();
		mContext.showMultiSelectionActionBar(hasSelections(), getSelectedItems().size());
	}

    /**
     * Skips workspaces, nulls, documents without a viewer URL, expired documents and
     * Dropbox-shared folders. Every non-workspace item is cast to FolderOrDocument.
     */
    private void selectAllItems(){
        mSelectedItems.clear();
        for (int i = 0; i < getCount() ; i++) {
            if (getItem(i) instanceof WDWorkspace)
                continue;

            FolderOrDocument item = (FolderOrDocument)getItem(i);
            if(item == null){
                continue;
            }
            String viewerURL = item.getViewerUrl();
            if(!item.isFolder() && TextUtils.isEmpty(viewerURL)) {
                continue;
            }

            if (FolderAndDocumentListAdapter.isExpiredDoc(item)) {
                continue;
            }
            if (FolderAndDocumentListActivity.hasDropboxSharedFolderId(item)) {
                continue;
            }
            mSelectedItems.add(i);
        }
    }

    /**
     * On flip start, any refresh still pending is cancelled, so quick repeated flips refresh once.
     * On flip end, a refresh runs 50 ms later, and if nothing remains selected the activity clears
     * selection and reloads the list.
     */
    private Animation.AnimationListener iconAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

            if (handlerSelectionChanged != null) {
                handlerSelectionChanged.removeCallbacksAndMessages(null);
            }

        }
        @Override
        public void onAnimationEnd(Animation animation) {
            handlerSelectionChanged = new Handler();
            handlerSelectionChanged.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WDBaseListAdapter.this.notifyDataChanged();
                    if (!WDBaseListAdapter.this.hasSelections()) {
                        mContext.cleareSelectionAndRefreshList();
                    }
                }
            }, 50);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void setSwipePosition(Integer swipePosition) {
        mSwipePosition = swipePosition;
    }

    public Integer getSwipePosition() {
        return mSwipePosition;
    }

    /**
     * Hiding puts v2 back at x=0, clears the backdrop and restores the second icon, hiding the
     * message and undo. Showing only sets both icons: the inactive-plane image if savedForOffline,
     * else the plane image. v2 is read only when hiding; the touch listener passes null when
     * showing.
     */
    protected void showSwipe(View view, boolean bShow, boolean savedForOffline, View v2){

        if (!bShow) {
            v2.setTranslationX(0);
            view.findViewById(R.id.row_swiped).setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
             view.findViewById(R.id.icon_save_of_line2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.toast_text).setVisibility(View.GONE);
            view.findViewById(R.id.undo).setVisibility(View.GONE);
        } else {
            ((ImageView)view.findViewById(R.id.icon_save_of_line)).setImageResource(savedForOffline ? R.drawable.ic_airplanemode_inactive_white_24dp : R.drawable.ic_flight_white_24dp);
            ((ImageView)view.findViewById(R.id.icon_save_of_line2)).setImageResource(!savedForOffline ? R.drawable.ic_flight_white_24dp : R.drawable.ic_airplanemode_inactive_white_24dp);
        }
    }

    /**
     * Does nothing unless a swipe is pending. The pending row is shown swiped only if its offline
     * status icon is visible; every other row is reset, since recycled views may still carry swipe
     * state.
     */
    protected void ShowSwipeIfNeeded(View view, View saveForOfflineIcon, int position, View v2 ){

        if( getSwipePosition() != null) {
            // The Integer is unboxed here, which is safe because of the null check above.
            if (getSwipePosition() == position) {
                showSwipe(view, saveForOfflineIcon.getVisibility() == View.VISIBLE, true, v2);
            } else {
                showSwipe(view, false, true, v2);
            }
        }
    }

    /**
     * The tag carries the row position for the touch listener, so this must run on every bind to
     * keep recycled rows right.
     */
    protected void initSwipeOnRow(View view, int position){
        RelativeLayout v = (RelativeLayout) view.findViewById(R.id.shem);
        v.setTag(new Integer(position));
        v.setOnTouchListener(mTouchListener);
        ImageView saveForOfflineIcon = (ImageView) view.findViewById(R.id.imgDownloadStatus);
        ShowSwipeIfNeeded(view,saveForOfflineIcon, position, v);
    }



    private class ShemTouchListener implements View.OnTouchListener {
        /**
         * -1 means not read yet; the slop is loaded once on the first touch.
         */
        private int mSwipeSlop = -1;
        private float mDownX;
        private long mDownTime = 0;
        private View mDownView = null;
        private Handler mHandlerEndSwiped = null;
        private Runnable mRunnable = null;

        @Override public boolean onTouch(final View v, MotionEvent event) {
            // Returning false lets the touch pass through while a swipe's animation or undo period
            // is pending.
            if(getSwipePosition() != null) return false;
            final ListView list = mContext.getBaseListView();
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    freezListView(list, false);
                    mDownX = event.getX();
                    mDownTime = System.currentTimeMillis();
                    mDownView = v;
                    // The pressed state shows after a 10 ms delay.
                    v.postDelayed(new Runnable() {
                        public void run() {
                            mDownView.setPressed(true);
                        }
                    }, 10);
                    // Consuming DOWN is what makes MOVE and UP arrive here.
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    mDownView.setPressed(false);
                    return true;

                case MotionEvent.ACTION_MOVE:
                {
                    // Swipes are swallowed in search mode, but only when the server offers
                    // advanced search.
                    boolean inSearchMode = false;
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {
                            if (mContext instanceof FolderAndDocumentListActivity && ((FolderAndDocumentListActivity) mContext).inSearchMode()) {
                                inSearchMode = true;
                            }
                    }
                    if (inSearchMode) return true;
                    // Event x is relative to the moved view, so adding its translation gives a
                    // steady coordinate: touch at 10 on a row moved by 40 gives 50.
                    float xCurr = event.getX() + v.getTranslationX();
                    float deltaX = xCurr - mDownX;
                    float deltaXAbs = Math.abs(deltaX);

                    Integer position = (Integer) v.getTag();
                    T item = getItem(position);

                    boolean canSavedOffline = canSavedForOffLine(item);

                    // Force-pinned workspaces, in either wrapper type, can't be swiped.
                    if (item instanceof WorkspaceInfoJson && ((WorkspaceInfoJson) item).isForcePin()){
                        canSavedOffline = false;
                    }

                    if (item instanceof WDWorkspace && ((WDWorkspace) item).getWorkspaceJson().isForcePin()){
                        canSavedOffline = false;
                    }

                    isSwipeItemSavedForOffLine = isSavedForOffLine(item);
                    // A swipe starts once the drag passes the touch slop, and only if the item can
                    // be saved, no folder is marked, no selection mode is on, and no swipe is
                    // already running.
                    if (!mSwiping && canSavedOffline && !bFolderMarkedForOffline && !hasSelections() && deltaXAbs > mSwipeSlop) {
                        showSwipe(((View)v.getParent()), true, isSwipeItemSavedForOffLine, null);

                        mSelectedItemView = v;

                        mSwiping = true;

                        freezListView(list, true);
                        mContext.swipeRefreshLayout.setEnabled(false);
                    }
                    if (mSwiping) {

                        // The row follows the finger in either direction.
                        mSelectedItemView.setTranslationX(xCurr - mDownX);

                        ((View)v.getParent()).findViewById(R.id.row_swiped).setBackgroundColor(mContext.getResources().getColor(R.color.under_blue));
                        v.setBackgroundColor(mContext.getResources().getColor(R.color.annotation_color_white));

                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:{
                    v.postDelayed(new Runnable() {
                        public void run() {
                            mDownView.setPressed(false);
                        }
                    }, 500);
                    // Restores the row and, below, lets the list scroll and refresh again whether
                    // or not a swipe happened.
                    v.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                    freezListView(list, false);
                    mContext.swipeRefreshLayout.setEnabled(true);
                    if (mSwiping) {
                        mSwiping = false;
                        float xCurr = event.getX() + mSelectedItemView.getTranslationX();
                        float deltaX = xCurr - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        boolean bPerformAction = false;
                        final Integer position = (Integer) v.getTag();
                        // Distance over half the row width: for width 1000, deltaX -600 gives 1.2,
                        // so the action runs and the row ends at -1000; deltaX 300 gives 0.6 and
                        // the row snaps back to 0.
                        float fractionCovered = (deltaXAbs / (float)(v.getWidth()/2));
                        float endX;
                        if(fractionCovered > 1){
                            bPerformAction = true;
                            endX = deltaX < 0 ? -v.getWidth() : v.getWidth();
                        }
                        else {
                            endX = 0;
                        }
                        // The list stays disabled until the animation's end action turns it back
                        // on.
                        list.setEnabled(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // Set before animating so further touches are ignored and rebinds keep
                            // the swipe layout.
                            setSwipePosition(position);
                            final boolean finalBPerformAction = bPerformAction;
                            mSelectedItemView.animate()
                                    .setDuration(SWIPE_DURATION)
                                    .translationX(endX)
                                    .withEndAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After a snap-back the row, backdrop and pending
                                            // position are reset, and no offline change happens.
                                            if(!finalBPerformAction){
                                                mSelectedItemView.setTranslationX(0);
                                                ((View) v.getParent()).findViewById(R.id.row_swiped).setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                                                setSwipePosition(null);
                                            }
                                            list.setEnabled(true);
                                            // A one-element array so the click listeners can set a
                                            // flag that the delayed runnable reads.
                                            final boolean[] isKilled = {false};
                                            if(finalBPerformAction) {
                                                TextView undoText, toastText;

                                                ((ImageView) ((View) v.getParent()).findViewById(R.id.icon_save_of_line2)).setVisibility(View.GONE);
                                                toastText = ((TextView) ((View) v.getParent()).findViewById(R.id.toast_text));
                                                toastText.setVisibility(View.VISIBLE);
                                                toastText.setText(isSwipeItemSavedForOffLine ? R.string.removing_from_offline : R.string.saving_for_offline);

                                                undoText = ((TextView) ((View) v.getParent()).findViewById(R.id.undo));
                                                undoText.setPaintFlags(undoText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                                undoText.setVisibility(View.VISIBLE);
                                                // Undo cancels the delayed change, resets the row
                                                // and runs nothing.
                                                undoText.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        setSwipePosition(null);
                                                        showSwipe(((View) v.getParent()), false, false, mSelectedItemView);

                                                        mHandlerEndSwiped.removeCallbacksAndMessages(null);
                                                        isKilled[0]=true;

                                                    }
                                                });

                                                // Tapping the message runs the offline change at
                                                // once instead of waiting out the delay.
                                                toastText.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        setSwipePosition(null);
                                                        showSwipe(((View) v.getParent()), false, false, mSelectedItemView);

                                                        mHandlerEndSwiped.removeCallbacksAndMessages(null);
                                                        isKilled[0]=true;
                                                        T item = getItem(position);
                                                        mContext.offLineSaveRemove(item, !isSwipeItemSavedForOffLine);

                                                    }
                                                });

                                                // After SHOWN_SWIPED_DURATION the change runs unless
                                                // undo or the message was tapped; getCount() >
                                                // position skips it if the list shrank meanwhile.
                                                mHandlerEndSwiped = new Handler();
                                                mRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (isKilled[0])
                                                            return;
                                                        setSwipePosition(null);
                                                        showSwipe(((View) v.getParent()), false, false, mSelectedItemView);
                                                        if (getCount() > position) {
                                                            T item = getItem(position);
                                                            mContext.offLineSaveRemove(item, !isSwipeItemSavedForOffLine);
                                                        }
                                                        // Cleared so runPendingRunnable won't run it a
                                                        // second time.
                                                        mRunnable = null;
                                                    }
                                                };
                                                mHandlerEndSwiped.postDelayed(mRunnable, SHOWN_SWIPED_DURATION);

                                            }

                                        }
                                    });
                        }

                    } else {
                        Integer position = (Integer) v.getTag();
                        if (position != null) {

                            // Counts as a click only with no selection active and one of: a press
                            // shorter than the long-press timeout, folder selection mode,
                            // advanced-search filter labels shown, or the workspace list.
                            // Otherwise the row's selection toggles.
                            if(!hasSelections() && (System.currentTimeMillis() - mDownTime < ViewConfiguration.getLongPressTimeout()
                                    || AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE
                                    || (mContext instanceof FolderAndDocumentListActivity  && ((FolderAndDocumentListActivity)mContext).shouldShowAdvancedSearchFilterLabels())
                                    || mContext instanceof WorkspaceListActivity)) {
                                mContext.onListItemClick(position);
                            }
                            else
                                selectAnItem(position, v);

                        }
                    }

                }
                break;
            }
            // Reached after ACTION_UP and for any action not handled above.
            return false;
        }

        /**
         * Cancels the delay and runs a pending swipe action now; the runnable still returns early
         * if undo was used.
         */
        public void runPendingRunnable(){
            if(mHandlerEndSwiped != null) mHandlerEndSwiped.removeCallbacksAndMessages(null);
            if(mRunnable != null) mRunnable.run();
        }
    }

    /**
     * Set by subclasses to block new swipes; rows already swiped are left alone.
     */
    protected void setFolderMarkedForOffline(boolean bFolderMarkedForOffline){
        this.bFolderMarkedForOffline = bFolderMarkedForOffline;
    }

    /**
     * Lets callers finish a pending swipe action early without reaching the inner listener.
     */
    public void runPendingRunnable(){
        if(mTouchListener != null){
            mTouchListener.runPendingRunnable();
        }
    }

}
