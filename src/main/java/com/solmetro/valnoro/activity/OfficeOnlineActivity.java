package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.GoodAppCompatActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.CreateNewDocumentJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;

/**
 * Edits a document in the server's web editor (Office Online), in a WebView. On leaving, the
 * document goes back to the caller as "DOC", whose rights may have changed with the edit. Started with
 * "new_file_name" (the new-file dialog), it first makes that document in the folder named by "folder".
 */
public class OfficeOnlineActivity extends GoodAppCompatActivity {

    private FolderOrDocument mDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDocument = (FolderOrDocument) getIntent().getSerializableExtra("doc4edit");
        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (mDocument != null) {
                getSupportActionBar().setTitle(mDocument.getName());
            }
        }
        if (mDocument == null && getIntent().hasExtra("new_file_name")) {
            createNewDocument(webView);
        } else {
            edit(webView);
        }
    }

    private void edit(WebView webView) {
        if (mDocument instanceof WDFile && ((WDFile) mDocument).getOnlineEditorUrl() != null) {
            webView.loadUrl(((WDFile) mDocument).getOnlineEditorUrl());
        }
    }

    /**
     * Makes the document in the workspace "Workspace" (uuid), in its folder "folder" (guid, or the
     * path in a CMIS workspace), then edits it. A name the folder holds gets the server's suggested
     * name. When the server makes none, the screen closes.
     */
    private void createNewDocument(final WebView webView) {
        final CreateNewDocumentJson json = new CreateNewDocumentJson();
        String workspace = getIntent().getStringExtra("Workspace");
        json.setDocumentName(getIntent().getStringExtra("new_file_name"));
        if (ValnoroSdkCmis.isWorkspaceCmis(workspace)) {
            json.setWorkspaceGuid(workspace);
            json.setFolder(getIntent().getStringExtra("folder"));
        } else {
            json.setRoomGuid(workspace);
            json.setFolderGuid(getIntent().getStringExtra("folder"));
        }
        new AsyncTask<Void, Void, SubmitIfNewJson>() {
            @Override
            protected SubmitIfNewJson doInBackground(Void... voids) {
                try {
                    return ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().createNewDocument(json);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SubmitIfNewJson result) {
                if (result == null || result.getDocument() == null) {
                    finish();
                    return;
                }
                mDocument = new WDFile(result.getDocument());
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(mDocument.getName());
                }
                edit(webView);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
