/*
 * Runs an annotation toolbar that already exists in the activity's layout. It looks up the bar
 * view, wraps each of its seven icon buttons in a CustomMenuItem with a localized title and
 * drawable, and switches the bar between visible and gone. Clicks on any icon go through one
 * shared listener, which maps the clicked view's id back to its item and passes it to the
 * registered item-click callback. An optional prepare callback runs before the bar is shown and
 * after the item list is rebuilt. The listener setters attach to the icon views already in the
 * list, so the list must be built first, which the constructor does.
 */
package com.solmetro.valnoro.Menu;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;

import java.util.ArrayList;
import java.util.List;

public class AnnotationMenu {
	protected  AppCompatActivity mActivity;
	private View  mMenuBarView;

	/**
	 * Ordered item list: initMenuItems clears and refills it, and findItem scans it front to back.
	 */
	private List<CustomMenuItem> mItemList = new ArrayList<CustomMenuItem>();
	private OnMenuItemClickListener mItemClickListener;
    private View.OnLongClickListener mOnLongClickListener;
	private OnPrepareMenuListener mPrepareMenuListener;


	/**
	 * Shared by every icon view. Each item is created with the same resource id that locates its
	 * view, so view.getId() doubles as the item id, and findItem yields null for an id not in the
	 * list.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (mItemClickListener != null)
				mItemClickListener.onAnnotationMenuItemClick(findItem(view.getId()));
		}
	};

	public AnnotationMenu(AppCompatActivity context) {
		mActivity = context;
		// Looked up in the activity's current content, so the activity must have its layout set
		// before this menu is built.
		mMenuBarView = mActivity.findViewById(R.id.anno_menu_bar);

		// Items are built before any listener is attached, because both listener setters iterate
		// mItemList.
		initMenuItems();
		if (mItemClickListener != null)
		    setItemClickListener();
		setItemLongClickListener();
	}

	private void initMenuItems() {
	    // Clearing first keeps a rebuild from invalidateMenu from adding a second copy of every
	    // item.
	    mItemList.clear();
	    final Resources res = mActivity.getResources();
        // Each item gets its resource id, a localized title, the ImageView found inside the bar
        // under that same id, and its drawable, which CustomMenuItem sets on the view at once. The
        // add order here is the list order.
        final CustomMenuItem closeMenuItem = new CustomMenuItem(R.id.mnu_anno_cancel, res.getString(R.string.close), (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_cancel),
                res.getDrawable(R.drawable.wd_ic_close_black_24dp));
        mItemList.add(closeMenuItem);

        final CustomMenuItem straightLine = new CustomMenuItem(R.id.mnu_anno_straight_line, res.getString(R.string.annotation_straight_line), (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_straight_line),
                res.getDrawable(R.drawable.wd_ic_vector_line_black_24dp));
        mItemList.add(straightLine);

        final CustomMenuItem freeDraw = new CustomMenuItem(R.id.mnu_anno_free_draw, res.getString(R.string.annotation_free_drawing), (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_free_draw),
                res.getDrawable(R.drawable.wd_ic_gesture_black_24dp));
        mItemList.add(freeDraw);


        final CustomMenuItem stickyDraw = new CustomMenuItem(R.id.mnu_anno_sticky, res.getString(R.string.annotation_sticky_note), (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_sticky),
                res.getDrawable(R.drawable.wd_ic_comment_black_24dp));
        mItemList.add(stickyDraw);


        final CustomMenuItem eraserDraw = new CustomMenuItem(R.id.mnu_anno_eraser, res.getString(R.string.annotation_eraser), (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_eraser),
                res.getDrawable(R.drawable.wd_ic_eraser_black_24dp));
        mItemList.add(eraserDraw);

        final CustomMenuItem hightLightDraw = new CustomMenuItem(R.id.mnu_anno_highlight, res.getString(R.string.annotation_highlight), (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_highlight),
                res.getDrawable(R.drawable.wd_ic_marker_black_24dp));
        mItemList.add(hightLightDraw);


        final CustomMenuItem doneMenuItem = new CustomMenuItem(R.id.mnu_anno_done, res.getString(R.string.done), (ImageView)mMenuBarView.findViewById(R.id.mnu_anno_done),
                res.getDrawable(R.drawable.wd_ic_done_black_24dp));
        mItemList.add(doneMenuItem);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		// The shared click listener reads this field at click time, so replacing the callback
		// later takes effect without reattaching.
		mItemClickListener = onMenuItemClickListener;
		setItemClickListener();
	}

    private void setItemLongClickListener() {
        // With no long-click listener stored there is nothing to attach; otherwise the same
        // listener goes on every icon view.
        if (mOnLongClickListener == null)
            return;

        for (CustomMenuItem menuitem : mItemList)
            menuitem.getView().setOnLongClickListener(mOnLongClickListener);
    }

	private void setItemClickListener() {
		for (CustomMenuItem menuitem : mItemList)
			menuitem.getView().setOnClickListener(clickListener);
	}
	
	public void setOnPrepareAnnotationMenuListener(OnPrepareMenuListener prepareListener) {
		mPrepareMenuListener = prepareListener;
	}	

	public void show() {
	    // The prepare callback runs before the bar becomes visible, so its changes are already in
	    // place on display.
	    if (mPrepareMenuListener != null)
	        mPrepareMenuListener.onPrepareAnnotationMenu(this);

		mMenuBarView.setVisibility(View.VISIBLE);
	}

	public CustomMenuItem findItem(int itemId) {
		// Linear search that returns the first item whose id matches, or null when none does.
		for (CustomMenuItem item : mItemList) {
			if (itemId == item.getId()) {
				return item;
			}
		}
		return null;
	}

	public void close() {
		// GONE removes the bar from layout, not only from sight.
		mMenuBarView.setVisibility(View.GONE);
	}


	public View getMenuBarView() {
	    return mMenuBarView;
	}

	public void invalidateMenu() {
	    // Rebuilds every item from resources, which resets titles and icons, then lets the prepare
	    // callback adjust them again.
	    this.initMenuItems();
	    
	    if (mPrepareMenuListener != null)
            mPrepareMenuListener.onPrepareAnnotationMenu(this);
	}

	public interface OnMenuItemClickListener {
		void onAnnotationMenuItemClick(CustomMenuItem item);
	}
	public interface OnPrepareMenuListener {
	    public void onPrepareAnnotationMenu(AnnotationMenu menu);
	}

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        // Attaches at once to the icon views of the items currently in the list.
        mOnLongClickListener = onLongClickListener;
        setItemLongClickListener();
    }
}
