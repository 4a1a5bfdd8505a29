package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmetro.valnoro.activity.base.GoodAppCompatActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;

/**
 * Edits a document in the server's web editor (Office Online), in a WebView. On leaving, the
 * document goes back to the caller as "DOC", whose rights may have changed with the edit.
 */
public class OfficeOnlineActivity extends GoodAppCompatActivity {

    private FolderOrDocument mDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDocument = (FolderOrDocument) getIntent().getSerializableExtra("doc4edit");
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (mDocument != null) {
                getSupportActionBar().setTitle(mDocument.getName());
            }
        }
        if (mDocument instanceof WDFile && ((WDFile) mDocument).getOnlineEditorUrl() != null) {
            webView.loadUrl(((WDFile) mDocument).getOnlineEditorUrl());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        if (mDocument != null) {
            setResult(RESULT_OK, new Intent().putExtra("DOC", mDocument));
        }
        super.finish();
    }
}
