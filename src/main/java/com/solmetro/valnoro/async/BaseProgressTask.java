/*
 * Base for AsyncTasks that run behind a dialog and swap its content for a progress view while they
 * work. onPreExecute hides the content view and shows or inflates the progress layout in the
 * content's parent (one level higher when the content sits in a NestedScrollView). It also turns
 * the negative button into a Cancel that cancels the task and closes the UI, and hides the
 * positive button. onPostExecute hides the progress view again and, depending on getErrorMessage,
 * either restores the content with an error line on top or switches the negative button to OK and
 * shows a success message. Subclasses supply the views, buttons, message ids and close behavior.
 */
package com.solmetro.valnoro.async;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.common.ResultCode;

/**
 * This is the base AsyncTask
 */
public abstract class BaseProgressTask extends AsyncTask<String, Void, ResultCode> {

    /**
     * Value getErrorMessage returns to mean success; any other value is used as a string resource
     * id for the error text.
     */
    public static final int NO_VALUE = -1;

    /**
     * The inserted error TextView takes this id, so a later failure on the same content view finds
     * it and reuses it instead of adding a second one.
     */
    private static final int ERROR_MESSAGE_TEXT_ID = android.R.id.message;

    /**
     * Set only by the one-argument constructor; the NewFolderTask success path dismisses it and
     * uses its context for the toast.
     */
    private AlertDialog mDialog;
    /**
     * Captured in onPreExecute before the label becomes Cancel and written back by
     * resetContentView, so onPreExecute must run before that method.
     */
    private String mOldCancelButtonText;
    private static final String TAG = BaseProgressTask.class.getCanonicalName();

    public BaseProgressTask(AlertDialog dialog) {
        this.mDialog = dialog;
    }

    public BaseProgressTask() {
        super();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        View view = getContentView();
        LayoutInflater inflater = getLayoutInflater();
        view.setVisibility(View.GONE);

        ViewGroup contentParent = (ViewGroup) view.getParent();
        // The progress view goes beside the content, or beside the scroll view that wraps it, so
        // hiding the content does not hide the progress view.
        if (view.getParent() instanceof NestedScrollView)
        {
            contentParent = (ViewGroup) view.getParent().getParent();
        }
        try {
        	View itemView;
        	// A progress layout left by an earlier task on the same dialog is shown again rather
        	// than inflated a second time.
        	View oldProgressView = contentParent.findViewById(R.id.llProgress);
        	if (oldProgressView == null) {
	            itemView = inflater.inflate(R.layout.base_progress_task_progress, null);
	            contentParent.addView(itemView);
        	} else {
        		oldProgressView.setVisibility(View.VISIBLE);
                itemView = oldProgressView;
        	}
        	TextView tvLoading = itemView.findViewById(R.id.tvLoading);
        	tvLoading.setText(getLoadingMessage());
        } catch(Exception ex) {
        	// a failing progress layout must not keep the cancel button from being set up
        }

        // change the cancel button title to Cancel and set positive button visibility to GONE
        Button negetiveButton = getNegetiveButton();
        // Must be read before the setText below, otherwise resetContentView would restore "Cancel"
        // instead of the original label.
        mOldCancelButtonText = negetiveButton.getText().toString();
        negetiveButton.setText(R.string.cancel);
        negetiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // AsyncTask runs onCancelled instead of onPostExecute after cancel(true), so the
                // content is restored there.
                cancel(true);
                closeUIComponent();
            }
        });
        Button positiveButton = getPositiveButton();
        positiveButton.setVisibility(View.GONE);
    }

    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);

        View contentView = getContentView();

        ViewGroup contentParent = (ViewGroup) contentView.getParent();
        if (contentView.getParent() instanceof NestedScrollView)
        {
            contentParent = (ViewGroup) contentView.getParent().getParent();
        }

        try {
        	View progressView = contentParent.findViewById(R.id.llProgress);
        	if (progressView != null)
        	{
        		progressView.setVisibility(View.GONE);
        	}
        } catch(Exception ex) {
        	// a failing progress layout must not keep the buttons from being updated
        }

        // on error restore the content view, on success change the cancel button title to OK
        Button cancelBtn = getNegetiveButton();

        // A string id restores the content and shows that text in red above it; NO_VALUE takes the
        // success branch.
        int errorMessage = getErrorMessage(result);
        if (errorMessage != NO_VALUE) {
            resetContentView(cancelBtn, contentView);

            TextView tvError = contentView.findViewById(ERROR_MESSAGE_TEXT_ID);
            if (tvError == null) {
                tvError = (TextView) getLayoutInflater().inflate(R.layout.base_progress_task_error_text, null);
                tvError.setId(ERROR_MESSAGE_TEXT_ID);
                // In a LinearLayout inserting at index 0 alone puts the error line above the other
                // children.
                if (contentView instanceof LinearLayout) {
                    ((LinearLayout) contentView).addView(tvError, 0);
                    contentView.invalidate();
                } else if (contentView instanceof RelativeLayout) {
                	// In a RelativeLayout child order does not position views, so the error view
                	// is left-aligned with the original first child and the existing children then
                	// get a BELOW rule.
                	RelativeLayout rlContentView = (RelativeLayout) contentView;
                	View referenceView = rlContentView.getChildAt(0);
                	
                	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                	layoutParams.addRule(RelativeLayout.ALIGN_LEFT, referenceView.getId());
                	tvError.setLayoutParams(layoutParams);
                	rlContentView.addView(tvError, 0);

					View firstChild = getFirstChild();
					if (firstChild != null) {
						RelativeLayout.LayoutParams layoutParamsFirstChild = (RelativeLayout.LayoutParams) firstChild.getLayoutParams();
						layoutParamsFirstChild.addRule(RelativeLayout.BELOW, tvError.getId());
						firstChild.setLayoutParams(layoutParamsFirstChild);
					} else {
						// place the children below the error message
						View rlChild = rlContentView.getChildAt(1);
						// After the insert at index 0 the original children start at index 1.
						// Example: three original children at indices 1, 2 and 3 each get the
						// BELOW rule, and getChildAt(4) returns null and ends the loop.
						int childCount = 1;
						while (rlChild != null) {
							RelativeLayout.LayoutParams layoutParamsChild = (RelativeLayout.LayoutParams) rlChild.getLayoutParams();
							layoutParamsChild.addRule(RelativeLayout.BELOW, tvError.getId());
							rlChild.setLayoutParams(layoutParamsChild);
							rlChild = rlContentView.getChildAt(++childCount);

						}
					}
					rlContentView.invalidate();
                }
            }
            if (tvError != null) {
            	tvError.setText(errorMessage);
            	tvError.setTextColor(tvError.getResources().getColor(R.color.error_red));
            }
        } else {
            cancelBtn.setText(R.string.ok);
            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeUIComponent();
                }
            });
            if (contentView != null) {
                try {
                    // Handle separately for NewFolderTask
                    if (this instanceof NewFolderTask) {
                        // The dialog is dismissed, then the positive button is clicked in code
                        // even though onPreExecute hid it, so its listener still runs.
                        mDialog.dismiss();
                        Button btnPositive = getPositiveButton();
                        btnPositive.performClick();

                        // Display toast for success message
                        Toast.makeText(mDialog.getContext(), getSuccessMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        // Any exception here, for example a missing tvSuccess view, is swallowed,
                        // leaving the OK button set above in place.
                        TextView tvSuccess = contentParent.findViewById(R.id.tvSuccess);
                        tvSuccess.setText(getSuccessMessage());
                        tvSuccess.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * The default null sends the RelativeLayout error path into the loop that moves every original
     * child below the error text.
     */
    protected View getFirstChild() {
        return null;
    }

    /**
     * Shared by the error path and onCancelled: shows the content and positive button again,
     * restores the saved label and lets the subclass restore its own negative listener.
     */
    protected void resetContentView(Button cancelBtn, View view) {
        view.setVisibility(View.VISIBLE);

        // check if positive button is not null - just double check to prevent null pointer exception
        Button positiveButton = getPositiveButton();
        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
        }

        // return the cancel button text
        cancelBtn.setText(mOldCancelButtonText);
        resetNegativeOnClickListenet();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        View contentView = getContentView();
        Button cancelBtn = getNegetiveButton();
        resetContentView(cancelBtn, contentView);
    }

    /**
     * Return NO_VALUE for a successful result, or a string resource id to show as the error.
     */
    protected abstract int getErrorMessage(ResultCode result);

    protected abstract int getSuccessMessage();

    protected abstract int getLoadingMessage();

    protected abstract void resetNegativeOnClickListenet();

    protected abstract Button getPositiveButton();

    protected abstract Button getNegetiveButton();

    protected abstract View getContentView();

    protected abstract LayoutInflater getLayoutInflater();

    protected abstract void closeUIComponent();
}
