/*
 * Shows a full-screen WebView that loads the URL passed in the FILE_PATH intent extra, with
 * JavaScript enabled. The shared WebViewClient sends every navigation back through mWebview and
 * wraps .pdf links in the Google Docs embedded viewer. The bDocuSign flag is set once in onCreate
 * from the launch URL. It switches on a portrait lock, layout tweaks, a cancellable loading dialog
 * driven by the page start and finish callbacks, and closing the activity when a navigation
 * reaches the closing URL prefix. The back key steps through WebView history before it finishes
 * the activity.
 */
package com.solmetro.valnoro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.GoodActivity;

/**
 * A class for embedding a web browser that supports PDF viewer and DocuSign.
 *
 */
public class BrowserActivity extends GoodActivity {
    /**
     * Created only by showProgressDialog and set to null by dismissProgress; while it is non-null,
     * further onPageStarted calls do not stack a second dialog.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Set only in onCreate, before the first page loads; the dialog, orientation and close-on-URL
     * branches all check it.
     */
    private boolean bDocuSign = false; // special case for DocuSign
    private final WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // PDF links are opened through the Google Docs viewer, all other URLs are loaded in this WebView.
            if (url.toLowerCase().endsWith(".pdf") && !url.toLowerCase().contains("/docs.google.com/")) {
                mWebview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
            } else {
                mWebview.loadUrl(url);
            }

            // This check runs after loadUrl has already been issued for the closing URL, so the
            // activity shows the success toast and finishes while that page starts loading.
            if (bDocuSign && url.toLowerCase().startsWith("https://set.me.to.a.closing.url")) {
                Toast.makeText(BrowserActivity.this, getString(R.string.docusign_success_toast), Toast.LENGTH_SHORT).show();
                BrowserActivity.this.finish();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Has no effect unless bDocuSign is set.
            showProgressDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Pairs with onPageStarted, so each finished page closes the dialog its start opened.
            dismissProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only reports the failure text; the load is not retried.
            Toast.makeText(BrowserActivity.this, description, Toast.LENGTH_SHORT).show();
        }
    };
    private WebView mWebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = this;
        String h = getIntent().getStringExtra(Constants.FILE_PATH);

        // DocuSign URLs get a portrait layout and a loading dialog
        if (h != null && h.toLowerCase().contains("docusign")) {
            bDocuSign = true;
        }

        mWebview = new WebView(this);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        mWebview.setWebViewClient(mWebViewClient);
        mWebview.loadUrl(h);
        setContentView(mWebview);

        // These settings are applied after the first loadUrl; setInitialScale(0) asks the WebView
        // for its default scaling.
        if (bDocuSign) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mWebview.setInitialScale(0);
            mWebview.setVerticalScrollBarEnabled(false);
            mWebview.requestFocusFromTouch();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
    }

    /**
     * Back moves through WebView history first and finishes the activity only when there is none.
     * Returning true consumes the key, so the default back handling does not also run.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog is indeterminate and cancellable by the back key, and cancelling it finishes the
     * whole activity. A touch outside the dialog is ignored, so a stray tap does not close it.
     */
    private void showProgressDialog() {
        // we should not display any pop-ups in case of PDF viewer
        if (!bDocuSign) {
            return;
        }
        if (mProgressDialog != null) {
            return;
        }
        mProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true,
                true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BrowserActivity.this.finish();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Any exception from dismiss is swallowed. The field is cleared only when the dialog was
     * showing, which lets the next page start open a fresh dialog.
     */
    private void dismissProgress() {
        if (!bDocuSign) {
            return;
        }
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception ignore) {
            }
            mProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The orientation lock is released before super.onDestroy. A dialog that is still showing
        // is then dismissed so its window does not outlive the activity.
        if (bDocuSign) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onDestroy();

        if (!bDocuSign) {
            return;
        }
        if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception ignore) {
            }
        }
    }
}
