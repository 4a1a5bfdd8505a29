/*
 * Hosts a document viewer fragment on a handset. onCreate runs init1 at once and init2 100 ms
 * later. init1 reads the intent extras, rejects a publisher whose email is not in the active
 * account name, and builds or restores the ViewerFragment. init2 records last usage, normalising
 * CMIS paths and guids, and attaches a newly built fragment. On Android Q and higher, back presses
 * are held until a document-load progress event carrying the "opening document" text arrives.
 * Until then a blocking dialog is shown and the check is polled every 500 ms.
 */
package com.solmetro.valnoro.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

public class HandsetViewerActivity extends AbstractBaseRoboSherlockFragmentActivity implements GDStateListener {
    /**
     * Key under which onSaveInstanceState stores the launching intent's extras bundle.
     */
    private static final String DOCUMENT_STATE = "document_state";
	/**
	 * Static display size, so it is shared by every instance; onResume refreshes it.
	 */
	public static int width;
	public static int Height;
    private String commentLink;
    /**
     * Stays null unless the intent carries the reply extra together with a comment link.
     */
    private Boolean commentLinkReply;
    private ViewerFragment viewerFragment;
    private FolderOrDocument mDocument;
    /**
     * Large icon resource for the document's file name, computed in init1 and returned by
     * getDocumentImageResId.
     */
    private int imageResId;

    private Bundle intentExtras;
    /**
     * Created only at the end of init2; annotation-sync errors that arrive before then are not
     * shown.
     */
    private Handler eventsHandler;
    /**
     * Becomes true on the first progress event whose text equals the opening_document string and
     * is never reset; on Android Q and higher it decides whether a back press waits.
     */
    private boolean startedDocOpeningProgress;
    /**
     * Number of 500 ms polls made by the deferred close; 0 means no deferred close is running.
     */
    private int pendingAndroidQClose = 0;
    private ProgressDialog pendingAndroidQCloseDialog;
    /**
     * Runs the deferred-close polls; onDestroy clears its queued callbacks.
     */
    private final Handler pendingAndroidQCloseHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);

        // The fragment built here is not attached yet; init2 adds it to layout_pdfview_holder
        // after setContentView has created that container.
        init1(savedInstanceState);
        setContentView(R.layout.layout_viewer);

        // Second init step is deferred until after the layout is set
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the Bundle captured from onCreate, so init2 still knows whether this is a
                // fresh start or a recreation.
                init2(savedInstanceState);
            }
        }, 100);
    }

    /**
     * Returns early without creating a fragment when the publisher check fails. When there are no
     * extras at all, it shows a toast and finishes.
     */
    private void init1(Bundle savedInstanceState) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (intentExtras == null) {
            intentExtras = getIntent().getExtras();
        }

        if (intentExtras != null) {
            if (intentExtras.containsKey("document_detail")) {
                mDocument = (FolderOrDocument) intentExtras.getSerializable("document_detail");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //Lollipop headers
                    // Sets the recents-screen label to the document name on Lollipop and higher.
                    setTaskDescription(new ActivityManager.TaskDescription(mDocument.getName()));
                }

				if(mDocument!=null) {
					ValnoroUtils.getMimeGroupFromContentType(mDocument.getContentType());

					imageResId = ValnoroUtils.getIconResourceIDFromFileName(this,mDocument.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);


				}
            }
            UserDataJson mPublisher = null;
            if (intentExtras.containsKey("user_detail")) {
                mPublisher = (UserDataJson) intentExtras.getSerializable("user_detail");

            }

            if(mPublisher != null){
                // The active account's name must contain the publisher's email; otherwise
                // DOCUMENT_LOAD_ERROR is reported and setup stops before any fragment exists.
                if(!ValnoRoAccountManager.getActiveAccount(this).name.contains(mPublisher.getEmail())) {
                    CommonExceptionHandler.handleError(this,ResultCode.DOCUMENT_LOAD_ERROR, null, true);
                    return;
                }
            }

            if (intentExtras.containsKey("document_link_comments")) {
                commentLink = intentExtras.getString("document_link_comments");

                if (intentExtras.containsKey("document_link_comments_reply")) {
                    commentLinkReply = intentExtras.getBoolean("document_link_comments_reply");
                }
            }

            setTitle(intentExtras.getString("document-name"));

            // On recreation the fragment manager has already restored the fragment in the holder,
            // so it is looked up rather than created a second time.
            if (savedInstanceState == null) {
                ValnoroSDKUtils.LogTrace("HandsetViewerActivity", "new ViewerFragment");
                viewerFragment = new ViewerFragment();
                viewerFragment.setArguments(getViewerOptions());
                viewerFragment.setAPIClient(getValnoRoAPIClient());
                if (mDocument != null) {
                    viewerFragment.setDocumentDetails(mDocument, NetworkHelper.isDataNetworkAvailable(this), this);
                }
            } else {
                viewerFragment = (ViewerFragment) getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder);
            }


            // Applied to both a new and a restored fragment.
            if (commentLink != null) {
                viewerFragment.setCommentLink(commentLink, commentLinkReply);
            }
        } else {
            Toast.makeText(this, getText(R.string.document_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    /**
     * Any exception in the last-usage block is discarded, so the fragment is still attached below.
     * parentFolderId is used only when the path has a slash past index 1. For example, "/a/b.pdf"
     * gives lastIndexOf 2, so the parent id is used, while "/b.pdf" gives 0 and leaves it null.
     */
    private void init2(Bundle savedInstanceState) {
        if (mDocument != null) {
            String fullPath = mDocument.getFullPath();
            Integer parentFolderId =  null;
            if (fullPath != null && mDocument.getFullPath().lastIndexOf("/") > 1) {
                parentFolderId =  mDocument.getParentFolderId();
            }

            String room =  mDocument.getRoom();

            try {
                // For a CMIS workspace whose guid is not already a CMIS guid, the document guid is
                // replaced with a transient guid built from its full workspace path. Later
                // annotation-sync events are matched against this replaced guid.
                if (ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom())
                        && !ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid())) {


                    String cmisFullPath = mDocument.getFullPath();
                    // Prefixes the workspace CMIS path only when the path does not already contain
                    // it, ignoring case.
                    if(!cmisFullPath.toLowerCase().contains(ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()).toLowerCase())) {
                        // Joins with exactly one slash. Workspace "/ws/" plus "/a.pdf" gives
                        // "/ws/a.pdf", and workspace "/ws" plus "a.pdf" also gives "/ws/a.pdf".
                        if (ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()).endsWith("/")) {

                            if (cmisFullPath.startsWith("/")) {
                                cmisFullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + cmisFullPath.substring(1);
                            } else {
                                cmisFullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + cmisFullPath;
                            }
                        } else {

                            if (cmisFullPath.startsWith("/")) {
                                cmisFullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + cmisFullPath;
                            } else {
                                cmisFullPath = ValnoroSdkCmis.getWorkspaceCmisPath(mDocument.getRoom()) + "/" + cmisFullPath;
                            }
                        }
                    }
                    String transientGuid = ValnoroSdkCmis.getTransientGuid(cmisFullPath, ValnoroSdkCmis.getWorkspaceCmisGuid(mDocument.getRoom()));
                    mDocument.setGuid(transientGuid);
                }

                String cmisFolder = null;
                // For a CMIS workspace or a null room, every "/name" is removed from the CMIS
                // folder, so "/ws/docs/a.pdf" with name "a.pdf" becomes "/ws/docs". The room is
                // also replaced with the workspace CMIS id.
                if(ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom())
                        || mDocument.getRoom() == null) {
                    cmisFolder = mDocument.getCmisFolder().replace("/" + mDocument.getName(), "");

                    room = ValnoroSdkCmis.getWorkspaceCmisId(mDocument.getRoom());
                }
                ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), mDocument.getGuid(), room,  parentFolderId, cmisFolder);
            } catch (Exception e) {
            }
        }
        // Only a newly built fragment is added; a restored one is already attached.
        if (savedInstanceState == null) {
            try {
                getSupportFragmentManager().beginTransaction().add(R.id.layout_pdfview_holder, viewerFragment).commit();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        eventsHandler = new Handler();
    }


    /**
     * Built once per instance; later calls, including those from reloadDocument, reuse the same
     * Bundle.
     */
    private Bundle viewerOptions = null;

    /**
     * Copies the viewer-related extras into the fragment arguments. A non-empty "guid" takes
     * precedence over "document-resource-id", and the annotating user is passed on only with a
     * guid. A missing resource-id extra reads as 0, which is not -1, so 0 is passed on. This
     * method also reassigns mDocument from "document_detail".
     */
    private Bundle getViewerOptions() {
        if (viewerOptions == null) {
            viewerOptions = new Bundle();
            if (intentExtras != null) {
                if (!TextUtils.isEmpty(intentExtras.getString("guid"))) {
                    viewerOptions.putString("guid", intentExtras.getString("guid"));

                    if(!TextUtils.isEmpty(intentExtras.getString("annotating_user_address"))){
                        viewerOptions.putString("annotating_user_address", intentExtras.getString("annotating_user_address"));
                    }
                } else if (intentExtras.getInt("document-resource-id") != -1) {
                    viewerOptions.putInt("document-resource-id", intentExtras.getInt("document-resource-id"));
                }

                if (intentExtras.containsKey("document_detail")) {
                    mDocument = (FolderOrDocument) intentExtras.getSerializable("document_detail");
                }

                if (intentExtras.containsKey("document_version")) {
                    viewerOptions.putSerializable("document_version", intentExtras.getSerializable("document_version"));
                }
                if (intentExtras.containsKey("user_detail")) {
                    UserDataJson mPublisher = (UserDataJson) intentExtras.getSerializable("user_detail");
                    viewerOptions.putSerializable("user_detail", mPublisher);
                }
                String workspaceId = null;
                if (intentExtras.containsKey("workspace")) {
                    workspaceId = intentExtras.getString("workspace");
                    viewerOptions.putString("workspace", workspaceId);
                }

                // Workspace ids "-1", "-2" and "0" skip the workspace-info lookup.
                if(workspaceId!=null && !workspaceId.equals("-1") && !workspaceId.equals("-2") && !workspaceId.equals("0")){
                    WorkspaceInfoJson workspaceInfoJson;
                    try {
                        ValnoRoApiManager manager = null;
                        try {
                            // execute().get() blocks the calling thread until the manager is
                            // obtained. Called from init1, this is the UI thread. An interruption
                            // or execution failure leaves manager null, so no workspaceInfo is
                            // added.
                            manager = new AsyncTask<Void, Void, ValnoRoApiManager>() {
                                @Override
                                protected ValnoRoApiManager doInBackground(Void... params) {
                                    return ValnoRoComponentManager.getValnoRoApiManager(HandsetViewerActivity.this,
                                            getValnoRoAPIClient().getAccount());
                                }
                            }.execute().get();
                        } catch (InterruptedException e) {
                            WDLog.getLog().printStackTrace(e);
                        } catch (ExecutionException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                        if (manager != null) {
                            // Runs on the calling thread; a ValnoroSDKException is logged and
                            // workspaceInfo is left out.
                            workspaceInfoJson = manager.getWebAndCacheApiClient().getWorkspaceInfo(workspaceId);
                            viewerOptions.putSerializable("workspaceInfo", workspaceInfoJson);
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                Serializable onDemandModeSerializable = intentExtras.getSerializable("conv_sre_on_demand");
                if (onDemandModeSerializable != null) {
                    viewerOptions.putSerializable("conv_sre_on_demand",
                            onDemandModeSerializable);
                }
            }

        }
        return viewerOptions;
    }

    @Override
    protected void onResume() {
        super.onResume();

		// Refreshed on every resume, so the static size follows rotation.
		Display display = getWindowManager().getDefaultDisplay();
	    width = display.getWidth(); // deprecated
	    Height = display.getHeight(); // deprecated
	    
        if (viewerFragment != null) {
            // Forwards the resume to the fragment directly from the activity.
            viewerFragment.onResume();
        }
    }

    /**
     * In lock-task mode the activity just finishes. Below Q the fragment decides, or the activity
     * closes at once if there is no fragment. On Q and higher, if opening progress has not been
     * seen yet, the first press starts the deferred close and nothing closes now. Once progress
     * has been seen, the fragment decides.
     */
    @Override
    public void onBackPressed() {

        if(isAppInLockTaskMode()){
            finish();
            return;
        }

        boolean isAndroidQOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        boolean canCloseImmediately = !isAndroidQOrHigher;

        // The counter check stops repeated presses from stacking more polls onto a running
        // deferred close.
        if(isAndroidQOrHigher && (viewerFragment == null || !startedDocOpeningProgress) && pendingAndroidQClose == 0) {
            startPendingAndroidQClose();
        }

        if (viewerFragment != null && (!isAndroidQOrHigher || startedDocOpeningProgress))
        {
            canCloseImmediately = viewerFragment.shouldCloseOnBackPressed();
        }

        if (canCloseImmediately)
            closeOnBackPressed();
    }

    /**
     * The first call shows a dialog that cannot be cancelled. Each call increments the counter and
     * checks again 500 ms later. When the fragment exists and progress has been seen, the dialog
     * is dismissed and onBackPressed runs 500 ms later. On that success path the counter keeps its
     * value, so isPendingClose still returns true.
     */
    private void startPendingAndroidQClose(){
        if(pendingAndroidQClose == 0) {
            pendingAndroidQCloseDialog = ProgressDialog.show(this, getString(R.string.download_cancel), getString(R.string.please_wait), true);
            pendingAndroidQCloseDialog.setCanceledOnTouchOutside(false);
            pendingAndroidQCloseDialog.setCancelable(false);
        }

        // Gives up after 120 polls of 500 ms, about 60 s. The counter is then reset, so a later
        // back press can start a new deferred close.
        if(++pendingAndroidQClose >= 120){
            if(pendingAndroidQCloseDialog != null)
                pendingAndroidQCloseDialog.dismiss();
            pendingAndroidQClose = 0;
            return;
        }

        pendingAndroidQCloseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    if(viewerFragment != null && startedDocOpeningProgress){
                        if(pendingAndroidQCloseDialog != null)
                            pendingAndroidQCloseDialog.dismiss();

                        pendingAndroidQCloseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // By now startedDocOpeningProgress is true, so the press takes the
                                // fragment path in onBackPressed.
                                onBackPressed();
                            }
                        }, 500);
                    }
                    else{
                        startPendingAndroidQClose();
                    }
                } catch (Exception e){
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }, 500);
    }

    /**
     * The fragment is told about the back press and cancelled before it is removed. After that,
     * the activity navigates back to the list and the default back handling finishes it.
     */
    public void closeOnBackPressed(){
        if (viewerFragment != null) {
            viewerFragment.onBackPressed();
            viewerFragment.cancel();
            try {
                getSupportFragmentManager().beginTransaction().remove(viewerFragment).commit();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        ValnoroSDKUtils.backToListActivity(this);
        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts back the extras bundle saved by onSaveInstanceState.
        if (savedInstanceState != null)
            intentExtras = savedInstanceState.getBundle(DOCUMENT_STATE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the launching intent's extras rather than the intentExtras field.
        Bundle extras = getIntent().getExtras();
        if (extras != null && outState != null) {
            outState.putBundle(DOCUMENT_STATE, extras);
        }
    }

    /**
     * Opens a bundled resource titled with the help string; with no guid extra, getViewerOptions
     * passes the resource id to the viewer.
     */
    public static void startActivity(Context mContext, int resourceId) {
        Intent intent = new Intent(mContext, HandsetViewerActivity.class);
        intent.putExtra("document-resource-id", resourceId);
        intent.putExtra("document-name", mContext.getString(R.string.help));
        mContext.startActivity(intent);

    }

    /**
     * A load-progress event with a data bundle, a document and a fragment is forwarded to the
     * fragment; the byte count defaults to 0 and the guid may be null. For an annotation-sync
     * event whose guid matches this document, a result other than SUCCESS or INVALID_OAUTH_GRANT
     * is shown through eventsHandler.
     */
    @Override
    public void onValnoRoEventOccurred(int msgType, Bundle dataHash)
	{
        super.onValnoRoEventOccurred(msgType, dataHash);

		if (msgType == ValnoRoAppEvents.VALNORO_EVENT_DOCUMENT_LOAD_PROGRESS &&
				dataHash != null && mDocument != null && this.viewerFragment != null)
		{
			long downloadedSize = 0;
			if (dataHash.containsKey("com.solmetro.valnoro.progress.bytes.downloaded"))
				downloadedSize = dataHash.getLong("com.solmetro.valnoro.progress.bytes.downloaded");
			String progressMessage = null;
			if (dataHash.containsKey("com.solmetro.valnoro.progress.text"))
			{
				progressMessage = dataHash.getString("com.solmetro.valnoro.progress.text");

				// Only an exact match with the opening_document text marks opening as started.
				if (progressMessage != null && progressMessage.compareTo(getString(R.string.opening_document)) == 0)
					startedDocOpeningProgress = true;
			}

			String documentGuid = null;
			if (dataHash.containsKey("com.solmetro.valnoro.document.guid"))
				documentGuid = dataHash.getString("com.solmetro.valnoro.document.guid");
			this.viewerFragment.onDocumentLoadProgress(documentGuid, downloadedSize, progressMessage);
		}
        else if (msgType == ValnoRoAppEvents.VALNORO_EVENT_ANNOTATION_SYNC && dataHash != null &&
                dataHash.containsKey("com.solmetro.valnoro.document.guid"))
        {
            // Check that this event is for our document
            if (mDocument != null && mDocument.getGuid().equals(dataHash.getString("com.solmetro.valnoro.document.guid")))
            {
                final ResultCode resultCode = ResultCode.valueOf(dataHash.getString("com.valnoro.operation.result"));
                String detailMessage = null;
                if (dataHash.containsKey("com.valnoro.operation.error.message"))
                    detailMessage = dataHash.getString("com.valnoro.operation.error.message");
                if (resultCode != null && resultCode != ResultCode.SUCCESS && resultCode != ResultCode.INVALID_OAUTH_GRANT) {
                    if (eventsHandler != null) {
                        final String errorMessage = detailMessage;
                        // eventsHandler was created in init2 on the UI thread, so the error
                        // handler runs there.
                        eventsHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                CommonExceptionHandler.handleError(HandsetViewerActivity.this, resultCode, errorMessage, null);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 with result 1002 finishes the activity if the document has not loaded.
        // Request 1000 is not forwarded to the fragment; every other request is.
        if (requestCode == 1000) {
            if (resultCode == 1002)
            {
                if (viewerFragment != null)
                {
                    if (!viewerFragment.isDocumentLoaded() && mDocument != null)
                        finish();
                }
            }

        } else {
            if (viewerFragment != null)
                viewerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

	/**
	 * Swaps in a new fragment built from the cached options. commitAllowingStateLoss lets both
	 * transactions run even after state has been saved.
	 */
	private void reloadDocument()
	{
        getSupportFragmentManager().beginTransaction().remove(viewerFragment).commitAllowingStateLoss();
        ValnoroSDKUtils.LogTrace("HandsetViewerActivity", "new ViewerFragment 2");
        viewerFragment = new ViewerFragment();
        Bundle bundle = getViewerOptions();
        viewerFragment.setArguments(bundle);
        viewerFragment.setAPIClient(getValnoRoAPIClient());
        if (mDocument != null) {
            viewerFragment.setDocumentDetails(mDocument, NetworkHelper.isDataNetworkAvailable(this), HandsetViewerActivity.this);
        }
        getSupportFragmentManager().beginTransaction().add(R.id.layout_pdfview_holder, viewerFragment).commitAllowingStateLoss();

	}

    /**
     * Leaves the viewer only when a document was requested and has not finished loading.
     */
    @Override
    public void onWorkOfflineClick() {
        super.onWorkOfflineClick();

        if (mDocument != null )
            if (viewerFragment != null && !viewerFragment.isDocumentLoaded()) {
                finish();
            }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key is consumed even when there is no fragment to handle it.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
            if (viewerFragment != null)
                viewerFragment.onDeviceMenuClick();
            return true;
    	} else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes a hardware back key-up through the same deferred-close logic.
            onBackPressed();
    		return true;
    	} else {
    		return super.onKeyUp(keyCode, event);
    	}
    }


    @Override
    public void refreshContent() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Uses getLockTaskModeState on M and higher and isInLockTaskMode on Lollipop; older versions
     * always report false.
     */
    public boolean isAppInLockTaskMode() {
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //Android M or higher
            return am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return am.isInLockTaskMode() ;

        return false;
    }

    public int getDocumentImageResId() {
        return imageResId;
    }

    public FolderOrDocument getDocument() { return mDocument;
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        super.performActionAfterPermissionGranted(requestCode);

        switch(requestCode){
            // Matches the request code sent by checkPermissionAndOpenWith; once permission is
            // granted, the current document is handed to FolderAndDocumentListActivity.openWith.
            case 202:
                FolderAndDocumentListActivity.openWith(mDocument, null, this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears queued polls so they cannot call onBackPressed after destruction. A dialog still
        // showing is dismissed so its window is not leaked.
        pendingAndroidQCloseHandler.removeCallbacksAndMessages(null);
        if (pendingAndroidQCloseDialog != null && pendingAndroidQCloseDialog.isShowing())
            pendingAndroidQCloseDialog.dismiss();
        super.onDestroy();
	}

    public void checkPermissionAndOpenWith(){
        checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", 202);
    }

    /**
     * True while a deferred close is counting, and also after one has succeeded, because the
     * counter is not reset on that path.
     */
    public boolean isPendingClose(){
        return pendingAndroidQClose > 0;
    }
}
