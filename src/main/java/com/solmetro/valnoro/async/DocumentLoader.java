/*
 * Opens a document for viewing on a background task and then sends the user to the right screen.
 * doInBackground does the network and file work: it fetches a raw file for videos and some images,
 * or opens a PDF (from a remote document or a resource stream id), sets annotation visibility and
 * requests watermarks. It records the outcome in flags and a ResultCode instead of returning it.
 * onPostExecute checks those fields in a fixed order and then picks one path: a password prompt,
 * the online editor, the video or image activity, a success callback or an error handler. The
 * static canEditWithSmartOffice and canViewWithSmartOffice helpers decide from permissions and
 * organisation, workspace or folder capabilities whether the online editor may be used.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.HandsetViewerActivity;
import com.solmetro.valnoro.activity.ImageActivity;
import com.solmetro.valnoro.activity.OfficeOnlineActivity;
import com.solmetro.valnoro.activity.VideoActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoRoConversionErrorException;
import com.solmetro.valnoro.exceptions.ValnoRoConversionNotCompletedException;
import com.solmetro.valnoro.exceptions.ValnoRoDocumentLoadException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.ErrorDetail;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.exception.passwordException;
import com.solmetro.valnoro.pdf.viewer.v2.LayerManager;
import com.solmetro.valnoro.pdf.viewer.v2.PageAnnotationCache;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.enums.PdfConversionStatus;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DocumentLoader extends AsyncTask<Void, String, Void> {

    /**
     * Static, so every loader shares it. Each constructor resets it to false and
     * cancelDocumentLoading sets it to true; onPostExecute reports a silent failure only while it
     * is false.
     */
    public static boolean isLoadingCanceled = false;
    /**
     * Null when the loader was built from a resource id, because that constructor passes a null
     * document.
     */
    private final String mGuid;

    private ValnoRoAPIClient mAPIClient;

    private DocumentLoadListener mLoadListener;
    /**
     * Set on every failure path that should be reported. onPostExecute reads it together with
     * mServerErrorCode to choose an error handler.
     */
    private boolean isErrorOccured;
    /**
     * True only after a PDF with at least one page has opened; success is reported to the listener
     * only when this is set.
     */
    private boolean isDocumentLoaded = false;
    /**
     * Set when a conversion-not-completed exception reaches the outer catch; onPostExecute may
     * then redirect to the online editor.
     */
    private boolean mConversionNotCompleted;
    /**
     * Unless an image is shown from its original file first, onPostExecute turns this into
     * DOCUMENT_LOAD_ERROR.
     */
    private boolean mConversionError;

    private AlertDialog myAlertDialogShow;
    /**
     * Stays null when doInBackground returns without setting it, for example after an
     * out-of-memory error or a password failure. onPostExecute treats that as neither success nor
     * a reported error.
     */
    private ResultCode mServerErrorCode;
    /**
     * -1 means no resource stream. The resource branch runs only when the GUID is empty and this
     * holds another value.
     */
    private int mDocumentResId = -1;
    private FoxitDoc mPdfDocument;
    private FolderOrDocument mDocument;
    private FolderOrDocument mConvNotCompletedDocument;
    private String mPassWord = null;
    /**
     * Raw file for videos and images that skip the PDF path. onPostExecute hands its path or the
     * file itself to the video or image activity.
     */
    private File mOriginalDocument = null;
    private DocumentVersionJson mVersionJson;
    private boolean mIsGoodAccount = false;
    private boolean mStartedFromConvOnDemandRetry;
    private boolean mNeedsPassword = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the loader, so
     * posted progress callbacks run there.
     */
    private Handler mProgressHandler = new Handler();
    private Context mContext;
    private AppCompatActivity mActivity;
    private UserDataJson userDetails;

    /**
     * Delegates with a null document and version, so mGuid is null. It then sets the resource id,
     * which sends doInBackground to the local branch.
     */
    public DocumentLoader(AppCompatActivity activity,
                          DocumentLoadListener loadListener,
                          int pdfResStreamId,
                          ValnoRoAPIClient apiClient,
                          boolean startedFromConvOnDemandRetry,
                          String passWord) {
        this(activity, loadListener, null, null, apiClient, startedFromConvOnDemandRetry, passWord);

        mDocumentResId = pdfResStreamId;
    }

    /**
     * mAPIClient must not be null, since its account is read here to decide mIsGoodAccount once
     * for the whole load. Resetting the shared cancel flag keeps an earlier cancel from
     * suppressing this load's failure report.
     */
    public DocumentLoader(AppCompatActivity activity,
                          DocumentLoadListener loadListener,
                          FolderOrDocument document,
                          DocumentVersionJson version,
                          ValnoRoAPIClient apiClient,
                          boolean startedFromConvOnDemandRetry,
                          String password) {
        mContext = activity;
        mOriginalDocument = null;
        mActivity = activity;
        mLoadListener = loadListener;
        mDocument = document;
        if (document != null) {
            mGuid = mDocument.getGuid();
        } else {
            mGuid = null;
        }

        mVersionJson = version;
        mAPIClient = apiClient;
        mIsGoodAccount = ValnoRoAccountManager.isGoodAccount(mContext, mAPIClient.getAccount());

        isLoadingCanceled = false;
        mStartedFromConvOnDemandRetry = startedFromConvOnDemandRetry;
        mPassWord = password;
    }

    @Override
    protected void onPreExecute() {
        if (mLoadListener != null) {
            mLoadListener.onProgressUpdate(mGuid, -1, mContext.getString(R.string.loading_document));
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // Takes the remote branch when a GUID exists or no resource id was given. The resource
            // branch needs both an empty GUID and a set id.
            if (!TextUtils.isEmpty(mGuid) || mDocumentResId == -1) {

                // publishProgress reaches onProgressUpdate on the UI thread, which calls
                // updateProgress; that only forwards when mDocument's GUID matches.
                publishProgress(mContext.getString(R.string.loading_document));
                try {
                    Map<Consts.PDFReadParams, Object> readerParams = new HashMap<>();
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAPIClient.getAccount());
                    // Read from the cache-only client. It is used later for the organisation
                    // policy, the email comparison and the capability checks.
                    userDetails = valnoRoApiManager.getCacheOnlyApiClient().getUserData();
                    // Videos return the raw file before any PDF work. onPostExecute recomputes the
                    // same condition to choose the video activity.
                    if (mDocument.isViewableVideo() && !GDUtils.isGoodBlockCopyFromApp(mActivity)) {
                        mOriginalDocument = mAPIClient.getDocumentReader(mDocument, mVersionJson, readerParams);
                        mServerErrorCode = ResultCode.SUCCESS;
                        return null;
                    }
                    // Only non-Good accounts wait for pending annotation sync here. For documents
                    // before conversion on demand, they also tell the reader whether the
                    // ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG option is allowed; it is forced false
                    // when this load came from a conversion-on-demand retry.
                    if (!mIsGoodAccount) {
                        PageAnnotationCache.checkAndWaitForSyncAnnotation(mContext, mAPIClient.getAccount(), mGuid);
                        if (mDocument.isBeforeConversionOnDemand()) {
                            WorkspaceInfoJson workspace = null;
                            if (mDocument.getRoom() != null) {
                                workspace = valnoRoApiManager.getCacheOnlyApiClient().getWorkspaceInfo(mDocument.getRoom());
                            }
                            boolean canViewWithSO = !mStartedFromConvOnDemandRetry && canViewWithSmartOffice(valnoRoApiManager, userDetails, mDocument, workspace, mAPIClient.getAccount());
                            readerParams.put(Consts.PDFReadParams.ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG, canViewWithSO);
                        }
                    }
                    LogConfig.logViewDoc(false, "doInBackground :: requesting for getPdfReader");
                    // Compares the status string with the enum's name, so only the exact text
                    // "ERROR" counts.
                    boolean pdfConversionFaild = mDocument.getPdfConversionStatus() != null
                            && mDocument.getPdfConversionStatus().equals(PdfConversionStatus.ERROR.name());

                    // An image whose conversion failed is shown from its original file, and no PDF
                    // is opened.
                    if (pdfConversionFaild && mDocument.isViewableImage()) {
                        mOriginalDocument = mAPIClient.getDocumentReader(mDocument, mVersionJson, readerParams);
                        mServerErrorCode = ResultCode.SUCCESS;
                        return null;
                    }

                    try {
                        // Skips opening when the activity is a HandsetViewerActivity waiting to
                        // close. mPdfDocument then stays null and the page check below is skipped.
                        if(!(mActivity instanceof HandsetViewerActivity && ((HandsetViewerActivity)mActivity).isPendingClose()))
                            mPdfDocument = new FoxitDoc(mAPIClient.getPDFReader(mDocument, mVersionJson, readerParams, userDetails), mPassWord);
                    } catch (ValnoRoConversionNotCompletedException dce) {
                        // Images fall back to their original file. Other types are rethrown to the
                        // outer catch, which sets mConversionNotCompleted.
                        if (mDocument.isViewableImage()) {
                            mOriginalDocument = mAPIClient.getDocumentReader(mDocument, mVersionJson, readerParams);
                            mServerErrorCode = ResultCode.SUCCESS;
                            return null;
                        }
                        throw dce;
                    } catch (ValnoRoDocumentLoadException e) {
                        // Load failures while opening the reader are recorded with the exception's
                        // own result code.
                        isErrorOccured = true;
                        mServerErrorCode = e.getResultCode();
                        return null;
                    } catch (OutOfMemoryError e) {
                        // OutOfMemoryError is not an Exception, so the outer catch would miss it.
                        // The toast must run on the UI thread. The code is left null, so
                        // onPostExecute reports a generic failure unless loading was canceled.
                        e.printStackTrace();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Suggests opening in another app only when the organisation
                                // policy allows originals in other apps and the document allows
                                // downloading its original.
                                boolean openInOtherApp = userDetails.getOrganizationPolicyJson()
                                        .getAllowOpenOriginalsInOtherApps() && mDocument.canDownloadOriginal();
                                CharSequence text = openInOtherApp ? mContext.getText(R.string.tooLargeFileOpenWith) :
                                        mContext.getText(R.string.tooLargeFileDownloadFromWeb);
                                Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
                            }
                        });
                        return null;
                    } catch (passwordException pe) {
                        Log.e("DocumentLoader ", " DocumentLoader passwordException");
                        // onPostExecute checks this flag before anything else and calls
                        // onDocumentLoadFailed(true).
                        mNeedsPassword = true;
                        mPdfDocument = null;
                        return null;
                    }

                    if (!mIsGoodAccount) {

                        // Annotations are fetched only while a data network is available.
                        if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                            PageAnnotationCache.getAnnotation(mContext, mGuid, null);
                        }
                        // When a different user's annotating address is set, document-wide
                        // visibility is first set with false. Then the current user's email and
                        // the annotating address are each enabled. Otherwise one call passes true.
                        if (mDocument.getAnnotatingUserAddress() != null && !userDetails.getEmail().equals(mDocument.getAnnotatingUserAddress())) {
                            mAPIClient.enableAnnotationVisibleForUser(-1, mGuid, false, true);
                            mAPIClient.enableAnnoterVisibilityForDocument(userDetails.getEmail(), mGuid, true);
                            mAPIClient.enableAnnoterVisibilityForDocument(mDocument.getAnnotatingUserAddress(), mGuid, true);
                        } else {
                            mAPIClient.enableAnnotationVisibleForUser(-1, mGuid, true, true);
                        }

                    }

                    // The remote branch reports false to onPreDocumentLoaded; the resource branch
                    // below reports true.
                    isLocalDocumentOpened = false;
                    LogConfig.logViewDoc(false, "doInBackground :: finished request getPdfReader");
                } catch (ExceptionInInitializerError ee) {
                }
            } else {
                // In this branch mDocument comes from the resource constructor, so the watermark
                // request below depends on it being non-null.
                mPdfDocument = new FoxitDoc(mAPIClient.getPDFReader(mDocumentResId), mPassWord);
                if (mDocument != null && mDocument.getPermissionsJson().getWatermark()) {
                    mLoadListener.onWatermarksLoaded(mAPIClient.getWaterMarks(mDocument.getGuid()));
                }
                isLocalDocumentOpened = true;
            }
            if (mPdfDocument != null) {
                // A PDF with zero pages is reported as EMPTY_DOCUMENT instead of a success.
                if (mPdfDocument.CountPages() > 0) {

                    if (mLoadListener != null && !isCancelled() && mPdfDocument != null) {
                        // Only non-Good accounts request watermarks here, and only when the
                        // permissions say so.
                        if (!mIsGoodAccount && mDocument != null && mDocument.getPermissionsJson() != null && mDocument.getPermissionsJson().getWatermark()) {
                            mLoadListener.onWatermarksLoaded(mAPIClient.getWaterMarks(mDocument.getGuid()));
                        }

                        // onPreDocumentLoaded runs on the worker thread, unlike onDocumentLoaded,
                        // which onPostExecute calls on the UI thread.
                        if(!(mActivity instanceof HandsetViewerActivity && ((HandsetViewerActivity)mActivity).isPendingClose()))
                            mLoadListener.onPreDocumentLoaded(mPdfDocument, isLocalDocumentOpened);
                    }
                    // Set even when the listener call above was skipped for cancellation or a
                    // pending close.
                    isDocumentLoaded = true;
                    mServerErrorCode = ResultCode.SUCCESS;
                } else {
                    isErrorOccured = true;
                    mServerErrorCode = ResultCode.EMPTY_DOCUMENT;
                }
            }
        } catch (ValnoroNetworkException e) {
            isErrorOccured = true;
            mServerErrorCode = ResultCode.NETWORK_ERROR;

        } catch (ValnoroServerException e) {
            // Starts from the exception's code and refines it from the first error detail's
            // action. For example, the action "DEVICE_TYPE_NOT_ALLOWED" becomes
            // ResultCode.DEVICE_TYPE_NOT_ALLOWED. If the message structure is missing, the failure
            // is logged and the generic code kept.
            mServerErrorCode = e.getResultCode();
            try {
                String action = ((ErrorDetail) e.getErrorMessage().getMessages().get(0)).getAction();
                if (action.equalsIgnoreCase("EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN")) {
                    mServerErrorCode = ResultCode.EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN;
                } else if (action.equalsIgnoreCase("INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR")) {
                    mServerErrorCode = ResultCode.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR;
                } else if (action.equalsIgnoreCase("GOOGLE_DRIVE_INSUFFICIENT_PRIVILEGES")) {
                    mServerErrorCode = ResultCode.GOOGLE_DRIVE_INSUFFICIENT_PRIVILEGES;
                } else if (action.equalsIgnoreCase("DEVICE_TYPE_NOT_ALLOWED")) {
                    mServerErrorCode = ResultCode.DEVICE_TYPE_NOT_ALLOWED;
                }
            } catch (Exception e1) {
                WDLog.getLog().printStackTrace(e1);
            }
            isErrorOccured = true;

        } catch (ValnoRoAccountException e) {
            isErrorOccured = true;
            mServerErrorCode = e.getResultCode();

        } catch (ValnoRoDocumentLoadException e) {
            isErrorOccured = true;
            mServerErrorCode = e.getResultCode();
        } catch (ValnoRoConversionNotCompletedException e) {
            // Not treated as an error. The user details and document come from the exception for
            // the online-editor redirect in onPostExecute.
            mConversionNotCompleted = true;
            userDetails = e.getUserDetails();
            mConvNotCompletedDocument = e.getDocument();
        } catch (ValnoRoConversionErrorException e) {
            // Only flagged here; onPostExecute decides between showing an image and reporting
            // DOCUMENT_LOAD_ERROR.
            mConversionError = true;
        } catch (Exception e) {
            // Any other exception becomes ResultCode.UNKNOWN.
            WDLog.getLog().printStackTrace(e);
            isErrorOccured = true;
            mServerErrorCode = ResultCode.UNKNOWN;
        }
        return null;
    }

    /**
     * Set in both branches of doInBackground and passed to onPreDocumentLoaded.
     */
    private boolean isLocalDocumentOpened;

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        if (progress[0] != null) {
            updateProgress(mGuid, -1, progress[0]);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        
        // A password failure takes priority over every other outcome, since mPdfDocument was
        // cleared for it.
        if(mNeedsPassword) {
            mLoadListener.onDocumentLoadFailed(true);
            return;
        }

        try {
            // Documents whose conversion is not finished open in OfficeOnlineActivity, and the
            // current activity finishes. This happens only when the document is editable,
            // canViewWithSmartOffice allows it and a network is available; otherwise a toast is
            // shown. mightUseSO equals canEdit, because canEdit already includes isEditable.
            if (mConversionNotCompleted && mDocument != null && mDocument.isViewableInSmartOffice()) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAPIClient.getAccount());

                WorkspaceInfoJson workspace = null;
                if (mDocument.getRoom() != null) {
                    workspace = valnoRoApiManager.getCacheOnlyApiClient().getWorkspaceInfo(mDocument.getRoom());
                }
                boolean isEditable = mDocument.isEditable();
                boolean canEdit = isEditable && canViewWithSmartOffice(valnoRoApiManager, userDetails, mDocument, workspace, mAPIClient.getAccount());
                boolean mightUseSO = isEditable && canEdit;
                if (mightUseSO && NetworkHelper.isDataNetworkAvailable(mContext)) {
                    Intent officeOnlineIntent = new Intent(mActivity, OfficeOnlineActivity.class);
                    officeOnlineIntent.putExtra("doc4edit", mDocument);
                    mActivity.startActivityForResult(officeOnlineIntent, AbstractBaseListActivity.OFFICE_ONLINE);
                    mActivity.finish();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.fail_open_notification), Toast.LENGTH_LONG).show();
                }
                return;
            }

            // Needs the raw file fetched in doInBackground. The current activity finishes before
            // the video starts.
            boolean isVideo = mDocument != null && mDocument.isViewableVideo() && !GDUtils.isGoodBlockCopyFromApp(mActivity);
            if (isVideo && mOriginalDocument != null) {
                mActivity.finish();
                VideoActivity.startVideo(mDocument, mActivity, mAPIClient.getAccount(), mOriginalDocument.getPath());
                return;
            }

            // Case-insensitive, so "completed" also counts. An image with status "ERROR" and a
            // fetched original file fails this check and goes to ImageActivity below.
            boolean isConversionCompleted = mDocument != null && mDocument.getPdfConversionStatus() != null
                    && "COMPLETED".compareToIgnoreCase(mDocument.getPdfConversionStatus()) == 0;
            if (mDocument != null && mDocument.isViewableImage() && (!isConversionCompleted || mConversionError)
                    && !GDUtils.isGoodBlockCopyFromApp(mActivity) && mOriginalDocument != null) {
                mActivity.finish();
                ImageActivity.showImage(mActivity, mDocument, mOriginalDocument);
                return;
            }

            // A conversion error not handled by the image path is routed to
            // onDocumentViewPdfFailed through DOCUMENT_LOAD_ERROR.
            if (mConversionError) {
                isErrorOccured = true;
                mServerErrorCode = ResultCode.DOCUMENT_LOAD_ERROR;
            }

            // Success needs no error flag and a SUCCESS code. The listener is called only if a PDF
            // with pages was opened, so video and image successes have already returned above.
            if (!isErrorOccured && mServerErrorCode != null && mServerErrorCode.equals(ResultCode.SUCCESS)) {
                if (isDocumentLoaded && mLoadListener != null) {
                    mLoadListener.onDocumentLoaded(mPdfDocument);
                }
                return;
            }
            if (isErrorOccured) {
                // Account and credential errors go to the invalid-account handler. mContext is the
                // activity passed to the constructor, so the cast holds.
                if (mServerErrorCode != null && (mServerErrorCode.equals(ResultCode.ACCOUNT_ERROR) || mServerErrorCode.equals(ResultCode.CREDS_ERROR))) {
                    CommonExceptionHandler.handleInvalidAccount((AppCompatActivity) mContext, mAPIClient.getAccount());

                } else if (mServerErrorCode != null && (ResultCode.INVALID_OAUTH_GRANT.equals(mServerErrorCode) || ResultCode.INVALID_OAUTH_GRANT.equals(mServerErrorCode))) {
                    // nothing to report for this error
                } else if (mServerErrorCode != null && ResultCode.NO_PERMISSION_FOR_RECIPIENT.equals(mServerErrorCode)) {
                    // Opens the request-permission dialog for this document's GUID.
                    CommonExceptionHandler.showRequestPermissionDialog((AppCompatActivity) mContext, null, true, mDocument.getGuid(), null, null, mAPIClient.getAccount());

                } else if (mServerErrorCode != null && mServerErrorCode == ResultCode.DOCUMENT_LOAD_ERROR) {
                    if (mLoadListener != null) {
                        mLoadListener.onDocumentViewPdfFailed();
                    }
                } else {
                    // Any other error code, including a null one, is reported as a plain load
                    // failure.
                    mLoadListener.onDocumentLoadFailed(false);
                }
            } else if (!isCancelled() && !isLoadingCanceled) {
                if (!isDocumentLoaded && mLoadListener != null) {
                    mLoadListener.onDocumentLoadFailed(false);
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Forwards only when mDocument's GUID matches, so a loader built from a resource id forwards
     * nothing. Exceptions from the listener are logged so they do not escape the Handler.
     */
    public void updateProgress(final String guid, final long bytes, final String progressString) {
        if (mDocument != null && mDocument.getGuid().equals(guid)) {
            if (mProgressHandler != null) {
                mProgressHandler.post(new Runnable() {
                    public void run() {
                        if (mLoadListener != null) {
                            try {
                                mLoadListener.onProgressUpdate(guid, bytes, progressString);
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops the client's request and cleans up layers first. cancel(true) interrupts the worker,
     * and it is issued only while the shared flag is still false.
     */
    public void cancelDocumentLoading() {
        if (mAPIClient != null) {
            mAPIClient.cancel();
        }
        LayerManager.cleanUp();
        if (!isLoadingCanceled) {
            cancel(true);
            isLoadingCanceled = true;
        }
    }

    /**
     * Callbacks run on different threads. onPreDocumentLoaded and onWatermarksLoaded come from the
     * worker thread, onProgressUpdate through the Handler, and the load and failure results from
     * onPostExecute.
     */
    public interface DocumentLoadListener {
        void onProgressUpdate(String guid, long bytes, String progressString);

        void onPreDocumentLoaded(FoxitDoc document, boolean isLocalDocumentOpened);

        void onDocumentLoaded(FoxitDoc foxitDoc);

        void onDocumentViewPdfFailed();

        void onDocumentLoadFailed(boolean isFailPasswordRequired);

        void onWatermarksLoaded(WatermarkList watermarkList);
    }


    /**
     * Without user data or organisation capabilities it returns false. With mobileEditing true
     * only MOBILE_EDITING counts; otherwise either edit-app capability is enough.
     */
    private static boolean isExchangeDocumentEditable(UserDataJson userDetails, boolean mobileEditing) {
        boolean res = false;
        if (userDetails != null) {
            Set<OrgCapabilityType> orgCapabilities = userDetails.getOrgCapabilities();
            if (orgCapabilities != null) {
                if (mobileEditing) {
                    res = orgCapabilities.contains(OrgCapabilityType.MOBILE_EDITING);
                } else
                    res = (orgCapabilities.contains(OrgCapabilityType.EDIT_APP_MAY_USE_LIBRE_OFFICE)
                            || orgCapabilities.contains(OrgCapabilityType.EDIT_APP_MAY_USE_MS_OFFICE));
            }
        }
        return res;
    }

    /**
     * Uses the edit rules: owner or room capability checks, plus stricter download permissions.
     */
    public static boolean canEditWithSmartOffice(ValnoRoApiManager valnoRoApiManager, UserDataJson userDetails,
                                                 FolderOrDocument document, WorkspaceInfoJson workspacesInfoJson, Account account) {
        return canEdit(valnoRoApiManager, userDetails, document, true, false, workspacesInfoJson, account);
    }

    /**
     * In view mode the result reduces to this: a non-empty online editor URL, an editable
     * document, and no spotlight permission when user data is present. Any other editable document
     * still gets true from the fallback in canEdit.
     */
    public static boolean canViewWithSmartOffice(ValnoRoApiManager valnoRoApiManager, UserDataJson userDetails,
                                                 FolderOrDocument document, WorkspaceInfoJson workspacesInfoJson, Account account) {
        return canEdit(valnoRoApiManager, userDetails, document, true, true, workspacesInfoJson, account);
    }

    private static boolean canEdit(ValnoRoApiManager valnoRoApiManager, UserDataJson userDetails, FolderOrDocument document, boolean smartOffice,
                                   boolean forView, WorkspaceInfoJson workspacesInfoJson, Account account) {
        // The document must be a WDFile for this cast. A null document or an empty editor URL
        // gives false.
        if (document != null && !TextUtils.isEmpty(((WDFile) document).getOnlineEditorUrl())) {
            boolean canEdit = false;
            String workspaceId = document.getRoom();
            if (!forView) {
                if (workspaceId == null || workspaceId.equals("0")) {
                    if (!account.name.toLowerCase().startsWith(document.getSender().toLowerCase()) &&
                            !(document.getCollaboration() && document.getPermissionsJson() != null && document.getPermissionsJson().getDownload() && document.getPermissionsJson().getEdit())) {
                        return false;
                    }

                } else {
                    FolderJson folderJson = null;
                    try {
                        // Folder capabilities are read only for non-CMIS documents with a parent
                        // folder. Otherwise workspace info comes from the cache and then from
                        // CMIS. If neither is found, no restriction applies, and an SDK failure is
                        // logged without denying.
                        if (!ValnoroSdkCmis.isWorkspaceCmis(document.getRoom()) && !ValnoroSdkCmis.isDocumentCmis(document.getGuid())) {
                            if (document.getParentFolderId() != null) {
                                folderJson = valnoRoApiManager.getCacheOnlyApiClient().getFolder(document.getRoom(), document.getParentFolderId().toString());
                            }
                        }
                        if (folderJson != null) {
                            WDFolder wdFolder = new WDFolder(folderJson);
                            final Set<WorkspaceCapabilityType> capabilities = wdFolder.getFolderCapabilities();
                            // Both UPDATE_ALL_DOCS and MOBILE_EDITING are required; missing either
                            // denies editing.
                            if (!capabilities.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS) || !capabilities.contains(WorkspaceCapabilityType.MOBILE_EDITING)) {
                                return false;
                            }

                        } else {
                            WorkspaceInfoJson wksInfoJson = valnoRoApiManager.getCacheOnlyApiClient().getWorkspaceInfo(workspaceId);
                            if (wksInfoJson == null) {
                                wksInfoJson = ValnoroSdkCmis.getWorkspace(workspaceId);
                            }
                            if (wksInfoJson != null) {
                                final Set<WorkspaceCapabilityType> capabilities = wksInfoJson.getRoomCapabilities();
                                if (!capabilities.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS) || !capabilities.contains(WorkspaceCapabilityType.MOBILE_EDITING)) {
                                    return false;
                                }
                            }
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                }
            }

            if (document.isEditable() && userDetails != null) {
                // A spotlight permission denies both viewing and editing, before any capability
                // check.
                if (document.getPermissionsJson() != null && document.getPermissionsJson().getSpotlight())
                    return false;

                // A null room or room "0" uses the organisation's capabilities from the user data.
                // Any other room uses the passed workspace info.
                if (workspaceId == null || workspaceId.equals("0")) {
                    canEdit = isExchangeDocumentEditable(userDetails, smartOffice);

                } else {
                    canEdit = isWkspcDocumentEditable(workspacesInfoJson, smartOffice);
                }
            }

            // The original download alone is enough. A protected download also counts for viewing,
            // and for editing it also needs the edit and copy permissions.
            boolean canDownloadOriginal = document.canDownloadOriginal() ||
                    (document.canDownloadProtected() &&
                            (forView || document.getPermissionsJson().getEdit()) &&
                            (forView || document.getPermissionsJson().getCopy()));

            canEdit = canEdit && canDownloadOriginal;

            // Viewing falls back to true for any editable document even when the capability or
            // download checks failed.
            if (!canEdit && document.isEditable() && smartOffice && forView) {
                return true;
            }
            return canEdit;
        }
        return false;

    }

    /**
     * Without workspace info or room capabilities it returns false. With smartOffice true only
     * MOBILE_EDITING counts; otherwise either edit-app capability is enough.
     */
    private static boolean isWkspcDocumentEditable(WorkspaceInfoJson workspaceInfoJson, boolean smartOffice) {
        boolean res = false;
        if (workspaceInfoJson != null) {
            Set<WorkspaceCapabilityType> workspaceCapabilities = workspaceInfoJson.getRoomCapabilities();
            if (workspaceCapabilities != null) {
                if (smartOffice) {
                    res = workspaceCapabilities.contains(WorkspaceCapabilityType.MOBILE_EDITING);
                } else {
                    res = (workspaceCapabilities.contains(WorkspaceCapabilityType.EDIT_APP_MAY_USE_MS_OFFICE) || workspaceCapabilities.contains(WorkspaceCapabilityType.EDIT_APP_MAY_USE_LIBRE_OFFICE));
                }
            }
        }
        return res;
    }
}
