package com.solmetro.valnoro.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.solmetro.valnoro.R;

/**
 * A subclass of a <code>Dialog</code> class which represents a {@link LoadingProgressView}
 */
public class LoadingProgressDialogView extends Dialog {
    /**
     * An <code>AsyncTask</code> responsible for the task represented by this dialog
     */
    AsyncTask<Void, String, Void> mAsyncTask;
    LoadingProgressView mProgressView;

    /**
     * Creates the dialog and sets all the details of the view by passing the values to the
     * {@link LoadingProgressView#setDetails(Drawable, String, long, long)} method.
     * @param context           The context of the application
     * @param documentImage     The image for the document that is being loaded
     * @param documentName      The name of the document
     * @param offlineLastUsed   Passed on to the progress view details
     * @param lastModified      Passed on to the progress view details
     * @param asyncTask         The <code>AsyncTask</code> which is responsible for the process represented
     *                          by this dialog; it is cancelled when the dialog is dismissed
     */
    public LoadingProgressDialogView(Context context, Drawable documentImage, String documentName, long offlineLastUsed,
                                     long lastModified, AsyncTask<Void, String, Void> asyncTask) {
        super(context, R.style.Theme_AppCompat_Light);

        mProgressView = new LoadingProgressView(context);
        mProgressView.setDetails(documentImage, documentName, offlineLastUsed, lastModified);
        setContentView(mProgressView);

        mAsyncTask = asyncTask;

        // A Dialog keeps a single dismiss listener. A later setOnDismissListener call replaces
        // this one, and the task is then no longer cancelled on dismiss.
        setOnDismissListener(new CleanUpOnDismissListener());
    }

    public void setPreLoadingProgress(String message) {
        mProgressView.startPreLoadingProgress(message);
    }

    public void setPostLoadingProgress(String message) {
        // The first two arguments are always null, so only the message is supplied.
        mProgressView.startPostLoadingProgress(null, null, message);
    }

    public void setProgress(String message, int progress, String extraMessage) {
        // The last flag is always false from this dialog.
        mProgressView.setProgress(message, progress, extraMessage, false);
    }

    /**
     * Listener responsible for the cleanup when this dialog is dismissed
     */
    private class CleanUpOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss (DialogInterface dialog) {
            // Cancel the associated 'AsyncTask' if there is one
            if (mAsyncTask != null) {
                // Passing true may interrupt the task's background thread. The task has to check
                // isCancelled to stop its work, and a null task is simply skipped.
                mAsyncTask.cancel(true);
            }
        }
    }
}
