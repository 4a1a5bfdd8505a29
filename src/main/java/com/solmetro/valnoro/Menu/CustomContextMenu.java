/*
 * Popup menu of text rows built on CustomMenuWindow. Each added ContextMenuItem becomes an
 * inflated row in a scrollable container, and tapping a row reports the menu, the row's add
 * position and its menu id, then dismisses. show() restores every row to visible, enabled and
 * white, lets a prepare callback hide, disable or retitle rows by id, measures the content, and
 * places the popup left or right and above or below the anchor so it stays on screen, with an
 * animation chosen by the anchor's horizontal position. A flag separates dismissal by selection
 * from other dismissal, and only the latter reaches the dismiss callback.
 */
package com.solmetro.valnoro.Menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solmetro.valnoro.R;

import java.util.ArrayList;
import java.util.List;

public class CustomContextMenu extends CustomMenuWindow implements PopupWindow.OnDismissListener {
	private ViewGroup mMenuItemContainer;
	private ScrollView mScroller;
	private View mRootView;
	private LayoutInflater mInflater;

    /**
     * Number of items added so far; each row captures the current value as the position it reports
     * on click.
     */
    private int mMenuItemPos;
	/**
	 * Child index where the next row goes in the container; it starts at 0 and advances together
	 * with mMenuItemPos.
	 */
	private int mInsertItemAtPos;
    /**
     * True once a row was clicked in the current showing; show() resets it and onDismiss reads it.
     */
    private boolean mDidAction;
    private Object mTag;
	private OnContextMenuItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	private List<ContextMenuItem> menuItemList = new ArrayList<ContextMenuItem>();
	private OnPrepareContextMenuListener mPrepareContextMenuListener;

	public CustomContextMenu(Context context) {
		super(context);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setRootViewId(R.layout.layout_menu_container);
		
	    mMenuItemPos = 0;
	}

	/**
	 * Undoes hide, disable and gray changes a prepare callback made during an earlier showing; row
	 * titles are left as they are.
	 */
	private void resetItems() {
		if (mMenuItemContainer == null)
			return;
    		    	
		final int count = mMenuItemContainer.getChildCount();
		for (int i = 0; i<count; i++) {
			final View child = mMenuItemContainer.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			child.setEnabled(true);
			((TextView)child.findViewById(R.id.menu_title)).setTextColor(Color.WHITE);
		}
	}
	
	public Object getTag() {return mTag;}

	public void setTag(Object o) {mTag = o;}

	public ContextMenuItem getMenuItem(int i) {
		// Index is add order; an index outside the list throws IndexOutOfBoundsException.
		return menuItemList.get(i);
	}
	
	public void setRootViewId(int resolvedLayoutId) {
		// Inflated without a parent, which is why layout params are set explicitly below. Calling
		// this again swaps in a new container, and rows added before stay in the old one.
		mRootView = mInflater.inflate(resolvedLayoutId, null);
		mMenuItemContainer = (ViewGroup) mRootView.findViewById(R.id.item_holder);
		mScroller = (ScrollView) mRootView.findViewById(R.id.scroller);

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(mRootView);
	}

	public void setOnMenuItemClickListener(OnContextMenuItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	public void setOnPrepareContextMenuListener(OnPrepareContextMenuListener listener) {
		mPrepareContextMenuListener = listener;
	}
	
	public void setOnDismissListener(OnDismissListener listener) {
	    // Passing this picks the overload that takes a PopupWindow.OnDismissListener, so window
	    // dismissal reaches onDismiss below, which forwards to the stored listener.
	    setOnDismissListener(this);
	    mDismissListener = listener;
	}

	/**
	 * The row's view id is set to the menu id, so setItemVisible, setItemEnable and setItemTitle
	 * find rows by menu id. pos is captured per row: the third item added reports pos 2.
	 */
	public void addMenuItem(final ContextMenuItem menuItem) {
		menuItemList.add(menuItem);

		final String title = menuItem.getTitle();
		final View container = mInflater.inflate(R.layout.layout_custom_menu_item, null);
		final TextView menuItemTextView = (TextView) container.findViewById(R.id.menu_title);

		if (title != null)
			menuItemTextView.setText(title);
		else
			menuItemTextView.setVisibility(View.GONE);

		final int pos = mMenuItemPos;
		final int menuId = menuItem.getMenuId();
		container.setId(menuId);
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(CustomContextMenu.this, pos, menuId);
				
			    // Set after the callback but before dismiss(), so onDismiss sees a selection and
			    // skips the dismiss callback.
			    mDidAction = true;
				dismiss();
			}
		});

		container.setFocusable(true);
		container.setClickable(true);
	
		// Both counters advance together, so rows appear in the order they were added.
		mMenuItemContainer.addView(container, mInsertItemAtPos);
		mMenuItemPos++;
		mInsertItemAtPos++;
	}

	public void show (View anchor) {
		resetItems();
		mPrepareContextMenuListener.onPrepareContextMenu(this);		
		preShow();

		// Cleared so that dismissal without a selection during this showing notifies the dismiss
		// listener.
		mDidAction = false;

		int xPos = 0;
		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		final Rect anchorRect = new Rect(location[0], location[1], location[0]
		                + anchor.getWidth(), location[1] + anchor.getHeight());

		final DisplayMetrics metrics = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(metrics);
		final int screenWidth = metrics.widthPixels;
		final int screenHeight = metrics.heightPixels;

		mRootView.measure (WindowManager.LayoutParams.WRAP_CONTENT,
		                    WindowManager.LayoutParams.WRAP_CONTENT);

		// The measured size of the whole content drives the horizontal and vertical placement
		// below.
		final int menuHeight = mRootView.getMeasuredHeight();
		final int menuWidth  = mRootView.getMeasuredWidth();

		if (mMenuItemContainer.getChildCount() > 0) {
			// Hides the divider of the top row so no line sits above the first item.
			TextView dv = (TextView) mMenuItemContainer.getChildAt(0).findViewById(R.id.divider);
			if (dv != null)
				dv.setVisibility(View.INVISIBLE);
		}

		// check if menu needs to appear left or right of the anchor
		final boolean rightBoundOverflow = anchorRect.left + menuWidth > screenWidth;
		// Menu would pass the right edge, so its right edge is lined up two thirds into the
		// anchor. Example: screen 1080, anchor left 900 width 90, menu 300 gives 900 - (300 - (90
		// - 30)) = 660, ending at 960. The result is clamped to 0.
		if (rightBoundOverflow) {
			xPos = anchorRect.left - (menuWidth - (anchor.getWidth() - (anchor.getWidth()/3)));
			if (xPos < 0) xPos = 0;
		} else if (anchor.getWidth() > menuWidth) {
			// Anchor wider than the menu: the menu is centered on it; anchor left 100 width 400
			// with menu 200 gives centerX 300, so x 200.
			xPos = anchorRect.centerX() - menuWidth/2;
		} else {
			xPos = anchorRect.left;
		}

		/*
		 * Determine whether or not to put the menu above or below the anchor
		 */
		boolean drawAbove = false;
		
		/* try if the menu should be shown above anchor */
		if ( anchorRect.top > (screenHeight - (anchorRect.height()/2 + menuHeight))) {
			// Chosen when the menu would run past the bottom if drawn below. Example: screen 1920,
			// anchor top 1700 height 100, menu 300; 1700 > 1920 - (50 + 300) = 1570, so above.
			drawAbove = true;
		}

		// Above: a fixed 15 when the menu is taller than the space over the anchor, else top -
		// menuHeight + height/3, so 1700 - 300 + 33 = 1433. Below: bottom - (height - height/3),
		// which is a third of the way down the anchor; top 200 height 100 gives 233.
		int yPos = drawAbove ? ((menuHeight > anchorRect.top) 				/* menu height is greater than anchor.top */
							 ? 15 
						   	 : anchorRect.top - menuHeight + anchorRect.height()/3) 
						 : anchorRect.bottom - 
						   (anchorRect.height() - anchorRect.height()/3);

		setAnimation(screenWidth, anchorRect.centerX(), drawAbove);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void setAnimation (int screenWidth, int anchorCenterX, boolean above) {
		// Quarters of screen width: on a 1080 screen a center at or below 270 picks left, 271 to
		// 809 center, and 810 or more right.
		int oneQuarter = screenWidth / 4;
		if (anchorCenterX <= oneQuarter) {
			mWindow.setAnimationStyle(above ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
		}
		else if (anchorCenterX > oneQuarter && anchorCenterX < (3 * oneQuarter)) {
			mWindow.setAnimationStyle(above ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
		}
		else {
			mWindow.setAnimationStyle(above ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
		}
	}

	@Override
	public void onDismiss() {
		if (!mDidAction && mDismissListener != null) {
			mDismissListener.onDismiss();		
		}
	}
	
	public interface OnDismissListener {
		void onDismiss();
	}
	
	public void setItemVisible(int itemId,int visibility) {
		// Finds the row by menu id; a visibility set here lasts only until the next show(), whose
		// resetItems makes every row visible again.
		if (mMenuItemContainer != null)
			mMenuItemContainer.findViewById(itemId).setVisibility(visibility);	
	}

	public void setItemEnable(int itemId,boolean enable) {
		// Disabled rows are grayed and get no clicks, since a disabled Android view never performs
		// a click; resetItems re-enables them on the next show().
		if (mMenuItemContainer != null) {
			View item = mMenuItemContainer.findViewById(itemId);
			item.setEnabled(enable);
			
			if (enable)
				((TextView)item.findViewById(R.id.menu_title)).setTextColor(Color.WHITE);
			else
				((TextView)item.findViewById(R.id.menu_title)).setTextColor(Color.GRAY);
		}
	}
	
	/**
	 * setItemTitle - set the title of the item to the title passed in
	 * @param itemId - the resource ID of the item to set
	 * @param title -  the string for the new title
	 */
	public void setItemTitle(int itemId, String title) {
		// Unlike visibility and enabled state, a title set here is not reset by show() and stays
		// for later showings.
		if (mMenuItemContainer != null)
			((TextView) mMenuItemContainer.findViewById(itemId).findViewById(R.id.menu_title)).setText(title);
	}

	public interface OnContextMenuItemClickListener {
		/**
		 * pos is the row's add order from 0; actionId is its menu id.
		 */
		void onItemClick(CustomContextMenu source, int pos, int actionId);
	}
	
	public interface OnPrepareContextMenuListener {
		public void onPrepareContextMenu(CustomContextMenu menu);
	}
}
