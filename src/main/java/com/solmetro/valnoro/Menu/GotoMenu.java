/*
 * Runs a page-jump bar already in the activity's layout. Showing it makes it visible and raises
 * the soft keyboard on the page box. The Enter key in the box or the Go button parses the typed
 * number and passes a zero-based page index to the registered callback. The cancel icon dismisses
 * the bar, clearing the box and hiding the keyboard; dismiss() never calls onDismiss, which only
 * forwards to the dismiss listener when invoked from outside.
 */
package com.solmetro.valnoro.Menu;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.good.EditText;

public class GotoMenu {
	private View mRootView;
	private EditText mGotoBox;
	private Button mGotoBtnGo;
	private ImageView mImgvwGotoCancel;

	private AppCompatActivity mActivity;

	private OnDismissListener mDismissListener;
	private OnGotoPageMenuItemClick mOnGotoPageMenuItemClick;

	public GotoMenu(AppCompatActivity activity) {
		mActivity = activity;
		// The argument is used as a view id for findViewById, so the bar must already be in the
		// activity's content.
		setRootViewId(R.id.id_gotopage_menu);
	}	
	
	public void setOnGotoPageMenuItemClick(OnGotoPageMenuItemClick onGotoPageMenuItemClick) {
		mOnGotoPageMenuItemClick = onGotoPageMenuItemClick;
	}
	
	public void setRootViewId(int resolvedLayoutId) {
		mRootView = mActivity.findViewById(resolvedLayoutId);
		initItems();
	}

	private void initItems() {
		//Text box triggers the page jump
		mGotoBox = (EditText)mRootView.findViewById(R.id.gotopagebox);
		mGotoBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// IME_NULL is the action id an editor reports for the Enter key; other actions
				// return false so their default handling runs.
				if (actionId == EditorInfo.IME_NULL) {
					performGoto();
					return true;
				} else {
					return false;
				}
			}
		});

		//'Go' button triggers the page jump
		mGotoBtnGo = (Button)mRootView.findViewById(R.id.gotopagebtngo);
		mGotoBtnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performGoto();
			}
		});

		//'Cancel' button closes the goto menu
		mImgvwGotoCancel = (ImageView)mRootView.findViewById(R.id.imgvwgotopagecancel);
		mImgvwGotoCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	
	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void show() {
		if (mRootView != null) {
			mRootView.setVisibility(View.VISIBLE);
			ValnoroUtils.showSoftKeyboard(mActivity, mGotoBox);
		}
	}
	
	public void onDismiss() {
		if (mDismissListener != null)
			mDismissListener.onDismiss();
	}
	
	public void dismiss() {
		if (mRootView != null) {
			cleanUp();
			mRootView.setVisibility(View.GONE);
		}
	}
	
	public boolean isShowing() {
		// Visible means shown; both GONE and a missing root count as not showing.
		return mRootView != null && mRootView.getVisibility() == View.VISIBLE;
	}
		
	private void performGoto() {
		// The keyboard is hidden first, even when the input turns out empty or invalid.
		ValnoroUtils.hideSoftKeyboard(mActivity);
	
		String pageNumber = mGotoBox.getText().toString();
		if (!TextUtils.isEmpty(pageNumber)) {
			try {
			    // The typed number is one-based, so "12" becomes page 11 and "0" becomes -1. Text
			    // that is not an int, such as "abc" or a value beyond int range, throws and is
			    // ignored.
			    final int page = Integer.parseInt(pageNumber) - 1;
				mOnGotoPageMenuItemClick.onGotoPage(page);
			} catch (NumberFormatException e) {
				// non-numeric input is ignored
			}
		}
	}

	private void cleanUp() {
		// Clearing the text means the next show() starts with an empty box.
		if (mGotoBox != null) mGotoBox.setText("");
		ValnoroUtils.hideSoftKeyboard(mActivity);
	}
	
	public interface OnDismissListener {
		public void onDismiss();
	}
	
	public interface OnGotoPageMenuItemClick {
	    public void onGotoPage(int page);
	}
}
