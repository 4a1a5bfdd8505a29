package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solmetro.valnoro.Menu.AnnotationMenu;
import com.solmetro.valnoro.Menu.CustomMenuItem;
import com.solmetro.valnoro.Menu.GotoMenu;
import com.solmetro.valnoro.Menu.SearchMenu;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.async.DocumentLoader;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.AnnotationUser;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.OrganizationSyncPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.ViewerInteractionEvent;
import com.solmetro.valnoro.pdf.model.PdfBookmark;
import com.solmetro.valnoro.pdf.viewer.AbsPDFViewer;
import com.solmetro.valnoro.pdf.viewer.PDFViewer;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.pdf.viewer.v2.ValnoRoPDFView;
import com.solmetro.valnoro.popups.AnnotationMovePopup;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.CommonMenuHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.BottomSheetMenuDialog;
import com.solmetro.valnoro.view.LoadingProgressView;
import com.solmetro.valnoro.viewer.AnnotationListener;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationConstants;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.AnnotationLineEndStyle;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.EditText;
import com.valnoro.mime.MimeGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the listener interfaces of the document loader, the PDF view, the annotation palettes
 * and menu, the search and go-to menus, the move popup and content refresh, so each of those
 * components calls back into this one fragment.
 */
public class ViewerFragment extends Fragment implements DocumentLoader.DocumentLoadListener, PDFViewer.PDFViewHostListener,
    AnnotationListener, AnnotationMenu.OnMenuItemClickListener, AnnotationMenu.OnPrepareMenuListener, ValnoRoPDFView.OnSearchActionHooks,
        SearchMenu.OnSearchMenuItemClick, GotoMenu.OnGotoPageMenuItemClick, ValnoRoPDFView.OnMoveAnnotationHostListener,
        AnnotationMovePopup.IAnnoMvPopupHostListener, ContentRefreshListener {

    /**
     * Logging tag handed to WDLog error calls; it is the class object, not a string.
     */
    private static final Class TAG = ViewerFragment.class;

    /**
     * Byte amount added to the expected document size. Progress is capped at mTotalDocSize plus
     * this value and the displayed total includes it, so a 1,000,000-byte document shows a total
     * and cap of 1,055,000. The field is public, static and not final, so a change affects every
     * instance.
     */
    public static long m_nSecuritySizeAddToFileSize = 55 * 1000;

    private WorkspaceInfoJson mWorkspace;
    private UserDataJson mUserDetails;
    private DocumentVersionJson mVersionJson;
    private boolean mFavoriteEnabled;
    private boolean mOfflineAccessEnabled;
    private boolean mShareFile;
    private boolean mGotoPage;
    private boolean mSmartOfficeEdit;
    private boolean mCanEditWithSmartOffice;
    private boolean mSmartOfficeView;
    private boolean mCanViewWithSmartOffice;
    private boolean mOpenWithEnabled;
    private boolean mLockFileEnabled;
    private boolean mRenameSendCopy;
    private boolean mSendCopy;
    private boolean mShareAnnotations;
    private boolean mCanDocuSign;
    private boolean mShareLink;
    private boolean mEnableFileMenu;
    private boolean mPresentationMode;
    private boolean mEnableCreateAnnotate;
    private boolean mPolicyAllowOpenWith;
    private boolean mIsPasswordProtected;
    private String mPassWord;
    /**
     * Shared preference keys for presentation mode. Presentation files use the PPT key with a
     * default of true and all other documents use VIEW_MODE with a default of false, so each kind
     * keeps its own setting.
     */
    public static final String VIEW_MODE = "show_single_page_mode";
    public static final String VIEW_MODE_PPT = "show_single_page_ppt_mode";
    private String mWorkspaceId;
    private boolean mAnnotateBookmarks;
    private ItemListJson mCommentsList;
    private ValnoRoAPIClient mAPIClient;
    private String mNumberOfComments = "";
    private FolderOrDocument mDocument;
    private FoxitDoc mFoxitDoc;
    private String mGuid;
    /**
     * -1 means there is no resource-backed document. When mGuid is also null, onSaveInstanceState
     * saves nothing and startLoadingDocument starts no loader.
     */
    private int mDocumentResId = -1;
    private AbsPDFViewer mPdfView;
    /**
     * Taken from the loaded document. It drives the go-to flag (more than one page), the
     * visibility of the view-mode items and the page clamp in onGotoPage.
     */
    private int mPageCount;
    private DocumentLoader mDocumentLoader;
    private AnnotationEditPalletes mColorPallete;
    /**
     * Together with the next field this holds the annotation tool state. The operation mode is
     * CREATE_ANNOTATION only while the annotation menu is open, and this field names the active
     * tool. closeAnnotationMenu resets both.
     */
    private AnnotationType mCreateAnnotationType = AnnotationType.NONE;
    private AnnotationConstants.AnnotationOperation mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.OPERATION_NONE;
    private AnnotationMenu mAnnotationMenu;
    private boolean isAnnotationMenuShowing;
    private boolean isColorPalleteShowing;
    private AnnotationMovePopup mAnnotationMovePopup;
    private FreeDrawing mAnnoFreeDrawingInitialMvValues;
    private StraightLine mAnnoStraightLineInitialMvValues;
    private boolean documentLoaded = false;
    /**
     * True from onTextCommentTap until onActivityResult. onPause passes its negation to
     * saveAnnotation and updateAnnotationsToLocal, so having the text comment screen open changes
     * how annotations are saved.
     */
    boolean mTextCommentShowing = false;
    private LoadingProgressView mProgressView;
    /**
     * These three codes are compared against resultCode, not requestCode, in onActivityResult. The
     * settings, text comment and bookmark screens must therefore return them as their result
     * codes.
     */
    public static final int ANNOTATION_SETTING_ACTIVITY_RESULT_CODE = 102;
    public static final int TEXT_COMMENT_ACTIVITY_RESULT_CODE = 101;
    public static final int BOOKMARKS_ACTIVITY_RESULT_CODE = 103;

    private GotoMenu mGotoMenu;
    private SearchMenu mSearchMenu;
    public boolean mIsAnnotationDrawn; // to differentiate between create & edit mode of annotation
    /**
     * Stays -1 until initProgressView picks a size. onProgressUpdate shows a total only when this
     * value is positive.
     */
    private long mTotalDocSize = -1;
    private Button mCommentsCounter;
    private MenuItem commentsBtn;
    /**
     * Last fetched list of users who have annotations on the document. It becomes null when a
     * fetch fails. The loading flag blocks a second fetch while one is running. The fetched flag
     * marks a result that setLocalVariables has not yet consumed.
     */
    private List mAnnotationUsers = new ArrayList();
    private boolean mAnnotationUsersLoading;
    private boolean mAnnotationUsersFetched;
    // set when the viewer was started from a conversion-on-demand retry
    private boolean mStartedFromConversionOnDemandRetry = false;
    /**
     * Set when CommentsActivity is started. It blocks a second launch until onResume refreshes the
     * counter and clears it.
     */
    private boolean mWasSwitchedToComments = false;
    /**
     * Bundle returned by AnnotationSettingActivity and handed back to it on the next launch, so
     * the choices made there carry over between visits.
     */
    private Bundle mAnnotationSettingUserInfo;
    /**
     * Pending comment link and reply flag set by setCommentLink. updateCommentsCounter opens the
     * comments once a count arrives, and showComments clears both after one use.
     */
    private String mCommentLink;
    private Boolean mCommentLinkReply;
    private Dialog mActionMenuDialog;
    private boolean mBookmarks;
    private boolean mReadConfirmationEnabled;
    private boolean mReadConfirmed;
    private boolean mReadConfirmationClosed;
    /**
     * Saved-state keys for the two smart office flags written by onSaveInstanceState.
     */
    private static final String CAN_VIEW_WITH_SMARTOFFICE_FLAG = "can_view_smartoffice_flag";
    private static final String CAN_EDIT_WITH_SMARTOFFICE_FLAG =  "can_edit_smartoffice_flag";
    /**
     * Shows the title of a long-pressed annotation menu item as a toast just below its icon. While
     * an annotation is being drawn, the cancel item shows the cancel string. Every other title
     * comes from mAnnotationMenu, so this listener must only be attached while that menu exists.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            CharSequence title = null;
            if (R.id.mnu_anno_cancel == v.getId() && mIsAnnotationDrawn) {
                title = getString(R.string.cancel);
            } else {
                title = mAnnotationMenu.findItem(v.getId()).getTitle();
            }
            // Screen coordinates of the icon. The toast is placed at its left edge, half its
            // height down; an icon at (200, 80) with a height of 48 puts the toast at (200, 104).
            final int[] location = new int[2];
            v.getLocationOnScreen(location);
            Toast toast = Toast.makeText(ViewerFragment.this.getActivity(), title, Toast.LENGTH_SHORT);
            // Display toast at the menu icon
            toast.setGravity(Gravity.TOP | Gravity.LEFT,
                    location[0],
                    location[1] + v.getHeight()/2);
            toast.setText(title);
            toast.show();
            return true;
        }
    };
    /**
     * Reads the launch arguments before onCreate. Keys missing from the bundle leave their fields
     * unchanged, except that a missing workspace key clears mWorkspace. Both smart office flags
     * are reset here; only setDocumentDetails or restored state sets them again.
     */
    @Override
    public void setArguments(Bundle arguments)
    {
        super.setArguments(arguments);
        if (arguments != null) {
            mCanEditWithSmartOffice = false;
            mCanViewWithSmartOffice = false;
            if (arguments.containsKey("guid")) {
                mGuid = arguments.getString("guid");
            }
            if (arguments.containsKey("document_version")) {
                mVersionJson = (DocumentVersionJson) arguments.getSerializable("document_version");
            }
            if (arguments.containsKey("document-resource-id")) {
                mDocumentResId = arguments.getInt("document-resource-id");
            }

            if (arguments.containsKey("user_detail")) {
                mUserDetails = (UserDataJson) arguments.getSerializable("user_detail");
                // Read confirmation is turned on only when the server reports the feature and both
                // the exchanges policy and the user's own abilities enable it; any missing piece
                // turns it off. mReadConfirmationClosed starts as false again, so the banner can
                // show.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) != null &&
                        mUserDetails != null && mUserDetails.getAbilities() != null && mUserDetails.getAbilities().getExchangesPolicy() != null &&
                        mUserDetails.getAbilities().getExchangesPolicy().isEnableReadConfirmation() && mUserDetails.getAbilities().isEnableReadConfirmation()) {
                    mReadConfirmationEnabled = true;
                } else {
                    mReadConfirmationEnabled = false;
                }
                mReadConfirmationClosed = false;
            }
            if (arguments.containsKey("workspace")) {
                mWorkspaceId = arguments.getString("workspace");
            } else {
                mWorkspace = null;
            }

            // Read after the workspace key, so a full WorkspaceInfoJson replaces the null set just
            // above.
            if (arguments.containsKey("workspaceInfo")) {
                mWorkspace = (WorkspaceInfoJson) arguments.getSerializable("workspaceInfo");
            }

            // Only the presence of the key matters; its value is never read. The flag is passed on
            // to DocumentLoader.
            if (arguments.containsKey("conv_sre_on_demand")) {
                mStartedFromConversionOnDemandRetry = true;
            }
        }
    }

    /**
     * On a fresh start this must be called before onCreate. createPDFView hands mAPIClient to the
     * view, and most later steps call mAPIClient.getAccount().
     */
    public void setAPIClient(ValnoRoAPIClient apiClient) {
        mAPIClient = apiClient;
    }

    /**
     * Restores what onSaveInstanceState wrote, then builds the PDF view, the search and go-to
     * menus and the move popup. Presentation mode is read before createPDFView because the view
     * takes it in its constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only one of guid and resource id is read back, guid first, matching how they were
            // saved. A restored workspace is used only when setArguments did not already supply
            // one, and its id then replaces mWorkspaceId.
            if (savedInstanceState.containsKey("doc")) {
                mDocument = (FolderOrDocument) savedInstanceState.getSerializable("doc");
            }
            if (savedInstanceState.containsKey("guid")) {
                mGuid = savedInstanceState.getString("guid");
            } else if (savedInstanceState.containsKey("document-resource-id")) {
                mDocumentResId = savedInstanceState.getInt("document-resource-id");
            }
            if (savedInstanceState.containsKey("document_version")) {
                mVersionJson = (DocumentVersionJson) savedInstanceState.getSerializable("document_version");
            }
            if (savedInstanceState.containsKey("workspaces")) {
                if (mWorkspace == null) {
                    mWorkspace = (WorkspaceInfoJson) savedInstanceState.getSerializable("workspaces");
                    if (mWorkspace != null) {
                        mWorkspaceId = mWorkspace.getId();
                    }
                }
            }
            if (savedInstanceState.containsKey("user_detail") && mUserDetails == null) {
                mUserDetails = (UserDataJson) savedInstanceState.getSerializable("user_detail");
            }
            // The edit flag is restored only if the org sync policy still passes for the restored
            // document and the document has a non-empty online editor URL. The view flag is
            // restored as saved. The cast requires mDocument to have been restored as a WDFile.
            OrganizationSyncPolicy orgSync = ValnoroUtils.getWorkspaceOrgSyncPolicy(mUserDetails, mWorkspace);
            boolean policyOk = ValnoroUtils.checkOrgSyncPolicy(orgSync, mDocument) == ValnoroUtils.ORG_POLICY_TEST_RESULT.OK;
            if (savedInstanceState.containsKey(CAN_EDIT_WITH_SMARTOFFICE_FLAG)) {
                mCanEditWithSmartOffice = policyOk && savedInstanceState.getBoolean(CAN_EDIT_WITH_SMARTOFFICE_FLAG) && !TextUtils.isEmpty(((WDFile)mDocument).getOnlineEditorUrl());
            }
            if (savedInstanceState.containsKey(CAN_VIEW_WITH_SMARTOFFICE_FLAG)) {
                mCanViewWithSmartOffice = savedInstanceState.getBoolean(CAN_VIEW_WITH_SMARTOFFICE_FLAG);
            }

            // A saved account rebuilds the API client. If no workspace was restored, its info is
            // fetched from the web on this thread; a failure is only logged and leaves mWorkspace
            // null.
            Account account = savedInstanceState.getParcelable("account");
            if (account != null) {
                mAPIClient = ValnoRoAPIClientFactory.getValnoRoApiClient(getActivity(), account);
                if(mWorkspace ==null){
                    try {
                        mWorkspace = ValnoRoComponentManager.getValnoRoApiManager(getActivity(), mAPIClient.getAccount())
                                .getWebOnlyApiClient().getWorkspaceInfo(mWorkspaceId);
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
        }
        // Presentation files default to single-page mode and other documents to continuous mode.
        // With no document yet, isPowerPointDocument is false and the general key is used.
        if(isPowerPointDocument()){
            mPresentationMode = ValnoroSDKUtils.getSharedPreferences(getActivity()).getBoolean(VIEW_MODE_PPT, true);
        }else{
            mPresentationMode = ValnoroSDKUtils.getSharedPreferences(getActivity()).getBoolean(VIEW_MODE, false);
        }
        // Built after mAPIClient is restored because createPDFView passes the client and mGuid to
        // the view; a view built earlier would keep whatever values those fields held at that
        // point.
        mPdfView = createPDFView();
        mPdfView.setPDFViewHostListener(this);
        mPdfView.setAnnotationListener(this);
        setHasOptionsMenu(true);

        this.loadResources(getResources());
        mSearchMenu = new SearchMenu((AppCompatActivity) getActivity());
        mSearchMenu.setOnSearchMenuItemClickListener(this);
        if(mPdfView!=null){
            ((ValnoRoPDFView)mPdfView).setOnSearchActionHooks(this);
        }
        // If the go-to menu cannot be built, the exception is logged and the host activity is
        // finished.
        try {
            mGotoMenu = new GotoMenu((AppCompatActivity) getActivity());
            mGotoMenu.setOnGotoPageMenuItemClick(this);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            getActivity().finish();
        }
        mAnnotationMovePopup = new AnnotationMovePopup(getActivity());
        mAnnotationMovePopup.setIAnnoMvPopupHostListener(this);
        if(mPdfView!=null){
            ((ValnoRoPDFView)mPdfView).setOnMoveAnnotationHostListener(this);
        }
    }

    /**
     * Runs the loader on the shared thread pool rather than the serial default executor, so it
     * does not queue behind other AsyncTasks.
     */
    private void executeTaskInPool(final DocumentLoader task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves nothing unless a guid or a resource id is known. Only one of them is stored, guid
     * taking precedence, and the account is saved so onCreate can rebuild the API client.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mGuid == null && mDocumentResId == -1) {
            return;
        }
        if (mDocument != null) {
            outState.putSerializable("doc", mDocument);
        }
        if (!TextUtils.isEmpty(mGuid)) {
            outState.putString("guid", mGuid);
        } else if (mDocumentResId != -1) {
            outState.putInt("document-resource-id", mDocumentResId);
        }
        if (mVersionJson != null) {
            outState.putSerializable("document_version", mVersionJson);
        }
        outState.putBoolean(CAN_VIEW_WITH_SMARTOFFICE_FLAG, mCanViewWithSmartOffice);
        outState.putBoolean(CAN_EDIT_WITH_SMARTOFFICE_FLAG, mCanEditWithSmartOffice);
        if (mAPIClient != null && mAPIClient.getAccount() != null) {
            outState.putParcelable("account", mAPIClient.getAccount());
        }
        if (mWorkspace != null) {
            outState.putSerializable("workspaces", mWorkspace);
        }

        if (mUserDetails != null) {
            outState.putSerializable("user_detail", mUserDetails);
        }
    }

    /**
     * Every view creation starts a load with the progress view. The returned view is the one built
     * in onCreate, so the loader's callbacks always reach an existing mPdfView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startLoadingDocument(true);

        return mPdfView;
    }

    /**
     * Chooses how to load. A guid loads the server document after refreshing its info from the
     * synced cache; otherwise a resource id loads a local resource; otherwise nothing happens.
     * showProgress is false on password retries so the progress view is not set up again, and
     * mPassWord is passed every time so a retry uses the typed password.
     */
    private void startLoadingDocument(boolean showProgress){
        if (showProgress) {
            initProgressView();
        }
        // For IManageUtil.isImanage workspaces, the guid may be absent from the arguments. It is
        // then read from the host HandsetViewerActivity's document JSON map under the key guid,
        // and the document gets that guid too.
        if(mGuid ==null &&  mWorkspaceId != null && IManageUtil.isImanage(mWorkspaceId)){
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if(activity instanceof HandsetViewerActivity) {
                FolderOrDocument document = ((HandsetViewerActivity) activity).getDocument();
                if(document != null) {
                    WDFile file = (WDFile)document;
                    if (file.getDocumentJson() != null && file.getDocumentJson().getMap() != null) {
                        mGuid= (String) file.getDocumentJson().getMap().get("guid");
                        mDocument = document;
                        mDocument.setGuid(mGuid);
                    }
                }
            }
        }

        if(!TextUtils.isEmpty(mGuid)) {
            try{
                // Looks up mDocument.getGuid(), so mDocument must already be set, by
                // setDocumentDetails or restored state. A null result keeps the old document, and
                // an exception is only logged before loading goes ahead.
                DocumentJson documentJson = ValnoRoComponentManager.getValnoRoApiManager(getContext(),mAPIClient.getAccount())
                                                .getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid());
                if(documentJson != null){
                    mDocument = new WDFile(documentJson);
                }
            }catch (ValnoroSDKException e) {
               WDLog.getLog().printStackTrace(e);
            }
            mDocumentLoader = new DocumentLoader(
                    ((AppCompatActivity) getActivity()),
                    this,
                    mDocument,
                    mVersionJson,
                    mAPIClient,
                    mStartedFromConversionOnDemandRetry, mPassWord
            );
            // On Honeycomb and later the loader runs on the pool. The resource-id branch below
            // always uses execute().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeTaskInPool(mDocumentLoader);
            } else {
                mDocumentLoader.execute();
            }
        }else if (mDocumentResId != -1) {
            mDocumentLoader = new DocumentLoader(
                    ((AppCompatActivity) getActivity()),
                    this,
                    mDocumentResId,
                    mAPIClient,
                    mStartedFromConversionOnDemandRetry, mPassWord
            );
            mDocumentLoader.execute();
        }
    }

    /**
     * Called when the loader finishes. It stores the document and page count, marks the fragment
     * loaded, swaps the progress view for the PDF holder and rebuilds the options menu, which
     * recomputes every flag now that isDocumentLoaded is true. The swipe touch listener is
     * attached only for server documents.
     */
    @Override
    public void onDocumentLoaded(FoxitDoc doc) {
        mPdfView.setPdfDocument(doc);
        mPageCount = doc.CountPages();
        mFoxitDoc = doc;
        documentLoaded = true;
        if(mProgressView != null){
            mProgressView.setVisibility(View.GONE);
        }
        View viewPdfHolder = getActivity().findViewById(R.id.layout_pdfview_holder);
        if(viewPdfHolder != null) {
            viewPdfHolder.setVisibility(View.VISIBLE);
        }

        refreshMenuOptions();
        if (mGuid != null)
            setupBottomMenu();
        boolean isOwner = true;
        if (mDocument != null && mDocument.getRoom().equals("0")) {
            isOwner = mAPIClient.getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase());
        }
        // This flow runs only when read confirmation is enabled for the user, the document asks
        // for it and the banner has not been closed. The cache is asked first and the web only if
        // the cache says not confirmed; any exception leaves mReadConfirmed false.
        if (mReadConfirmationEnabled && Boolean.TRUE.equals(mDocument.getReadConfirmation()) && !mReadConfirmationClosed) {
            mReadConfirmed = false;
            final String docGuid = mDocument.getGuid();
            final String docVersion = mDocument.getDocumentCurrentVersion().getCurrentVersionUuid();
            try {
                mReadConfirmed = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().isDocumentReadConfirmed(docGuid, docVersion);
                if (!mReadConfirmed) {
                    mReadConfirmed = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().isDocumentReadConfirmed(docGuid, docVersion);
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            final LinearLayout bannerLayout = (LinearLayout) getActivity().findViewById(R.id.read_confirmation_banner);
            final TextView banner = (TextView) getActivity().findViewById(R.id.read_confirmation_banner_tv);
            final View bannerBorder = getActivity().findViewById(R.id.read_confirmation_banner_separator);
            final LinearLayout acceptView = (LinearLayout) getActivity().findViewById(R.id.read_confirmation_accept_view);
            // The banner shows in both states, and its text changes to the read message when the
            // document is already confirmed. Closing the banner sets mReadConfirmationClosed, so
            // later calls of this method skip the whole block.
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerBorder.setVisibility(View.VISIBLE);
                ImageView mCancelButton = (ImageView)getActivity().findViewById(R.id.read_confirmation_banner_close_button_image);
                if (mReadConfirmed) {
                    mReadConfirmationClosed = false;
                    banner.setText(getString(R.string.read_confirmation_banner_read_message));
                }
                mCancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mReadConfirmationClosed = true;
                        bannerLayout.setVisibility(View.GONE);
                        bannerBorder.setVisibility(View.GONE);
                        ((ValnoRoPDFView)mPdfView).forceRefresh();
                    }
                });
            }
            // While the document is unconfirmed, the view is told confirmation is required. Here
            // the accept view is made visible only for single-page documents.
            if (!mReadConfirmed) {
                ((ValnoRoPDFView)mPdfView).setReadConfirmationRequired(true);
                if (((ValnoRoPDFView)mPdfView).getPageCount() == 1) {
                    acceptView.setVisibility(View.VISIBLE);
                }
                TextView mReadConfirmationAck = (TextView)getActivity().findViewById(R.id.read_confirmation_accept_button);
                setAckText();
                // On accept, the confirmation is stored in the cache first and the view is
                // released. It is then sent to the server when a data network is up and marked as
                // sent in the cache. When offline, or on any exception, the user is told it will
                // be sent once online, and the cached record stays marked unsent.
                mReadConfirmationAck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mReadConfirmed = true;
                        acceptView.setVisibility(View.GONE);
                        bannerLayout.setVisibility(View.VISIBLE);
                        bannerBorder.setVisibility(View.VISIBLE);
                        banner.setText(getString(R.string.read_confirmation_banner_read_message));
                        ((ValnoRoPDFView)mPdfView).forceRefresh();
                        try {
                            ValnoRoApiClient client = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
                            client.addDocumentReadConfirmation(docGuid, docVersion);
                            ((ValnoRoPDFView)mPdfView).setReadConfirmationRequired(false);
                            if (NetworkHelper.isDataNetworkAvailable(getActivity())) {
                                ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().addDocumentReadConfirmation(docGuid, docVersion);
                                client.markDocumentConfirmationSentToServer(docGuid, docVersion);
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.ack_will_be_sent_on_online), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.ack_will_be_sent_on_online), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }
        // Runs at the end of every successful load, whether or not the read-confirmation block
        // ran. There is no null check, so the host layout must contain progress_view.
        RelativeLayout pdfLoadingLayout = (RelativeLayout)getActivity().findViewById(R.id.progress_view);
        pdfLoadingLayout.setBackgroundColor(Color.GRAY);
    }

    /**
     * Picks the accept button text for the current width. The accept string with line breaks
     * replaced by spaces is used when its measured width is under 80% of the screen width;
     * otherwise the original multi-line string is kept. On a 1080-pixel-wide screen the limit is
     * 864 pixels. A hidden button is left unchanged.
     */
    private void setAckText() {
        TextView tv = (TextView)getActivity().findViewById(R.id.read_confirmation_accept_button);
        String shortWord;

        if (tv.getVisibility() == View.VISIBLE) {
            shortWord = getActivity().getString(R.string.accept).replace("\n", " ");
        } else {
            return;
        }

        float txLength;
        txLength = tv.getPaint().measureText(shortWord);

        tv.measure(0, 0);


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        if (txLength < screenWidth * .8) {
            tv.setText(shortWord);
        } else {
            tv.setText(getActivity().getString(R.string.accept));
        }
    }

    /**
     * Runs on every menu invalidation. setLocalVariables runs first so every visibility choice
     * below uses freshly computed flags.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setLocalVariables();
        // While the document is loading or a search is running, all four action items are hidden.
        if (!isDocumentLoaded() || mPdfView.isSearchinProgress()) {
            menu.findItem(R.id.search).setVisible(false);
            menu.findItem(R.id.annotations_button).setVisible(false);
            menu.findItem(R.id.plus).setVisible(false);
            menu.findItem(R.id.comments_button).setVisible(false);
        }else {
            MenuItem search = menu.findItem(R.id.search);
            search.setVisible(true);
            MenuItem annotations = menu.findItem(R.id.annotations_button);
            annotations.setVisible(mEnableCreateAnnotate);
            // A password-protected document keeps the annotation item visible but disables and
            // grays it when the server does not report support for annotating such files. The
            // drawable is mutated first so the gray tint does not reach other users of the same
            // resource.
            if(mIsPasswordProtected && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS) == null) {
                annotations.setEnabled(false);
                Drawable drawable = getResources().getDrawable(R.drawable.wd_ic_gesture_black_24dp);
                drawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                annotations.setIcon(drawable);
            }
            menu.findItem(R.id.plus).setVisible(mEnableFileMenu);
            commentsBtn = menu.findItem(R.id.comments_button);
            if(mDocument == null || IManageUtil.isImanage(mDocument.getRoom())){
                commentsBtn.setVisible(false);
            }else {
                commentsBtn.setVisible(true);
            }
            // The comments counter is wired only once, on the first prepare after a document is
            // known. Later passes skip this block because mCommentsCounter is no longer null.
            if (mCommentsCounter == null && mDocument != null) {
                        mCommentsCounter = (Button) MenuItemCompat.getActionView(commentsBtn).findViewById(R.id.comments_count);

                        // Comments need server support and the organization policy. With comment
                        // permission, the cached comment count then decides visibility: the button
                        // shows only when there is at least one comment. A cache error keeps the
                        // visibility set earlier.
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null && mUserDetails.getOrganizationPolicyJson().getEnableComments().equals(Boolean.TRUE)) {

                            if (mDocument.getPermissionsJson().getComment() == Boolean.TRUE) {
                                ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                                listDocumentCommentsJson.setDocumentUuid(mDocument.getGuid());
                                try {
                                    mCommentsList = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listComments(listDocumentCommentsJson);
                                    int numberOfComments = 0;
                                    if (mCommentsList != null && mCommentsList.getItems() != null) {
                                        numberOfComments = mCommentsList.getItems().size();
                                    }
                                    if(IManageUtil.isImanage(mDocument.getRoom())){
                                        commentsBtn.setVisible(false);
                                    }else {
                                        commentsBtn.setVisible(numberOfComments > 0);
                                    }

                                } catch (ValnoroSDKException e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                                // Starts a background refresh of the count. Its onPostExecute sets
                                // the number and makes the button visible.
                                updateCommentsCounter();
                            }

                            mCommentsCounter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showComments();
                                }
                            });
                    }else{
                            commentsBtn.setVisible(false);
                }
            }
        }
        // Applied last, so for a null document or an IManageUtil room it overrides every
        // visibility set above.
        if(mDocument == null || IManageUtil.isImanage(mDocument.getRoom())){
            menu.findItem(R.id.annotations_button).setVisible(false);
            menu.findItem(R.id.comments_button).setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.viewer_menu, menu);
    }

    /**
     * Always returns true, so no item falls through to the activity. This includes home, which
     * finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.annotations_button:
                createAnnotation();
                break;
            case R.id.comments_button:
                showComments();
                break;
            case R.id.plus:
                // The file menu is ignored while an annotation is being drawn, so its unsaved
                // strokes are not disturbed.
                if (mAnnotationMenu != null && mIsAnnotationDrawn) {
                    return true;
                }
                mActionMenuDialog = getBottomSheetMenu();
                mActionMenuDialog.show();
                break;
            // Search toggles its own menu. The annotation and go-to menus are closed first so only
            // one menu bar shows at a time.
            case R.id.search:
                closeAnnotationMenu();
                if (mGotoMenu != null && mGotoMenu.isShowing()) {
                    mGotoMenu.dismiss();
                }
                if (mSearchMenu != null) {
                    if (mSearchMenu.isShowing()) {
                        mSearchMenu.dismiss();
                    } else {
                        mSearchMenu.show();
                    }
                }
                break;
            case android.R.id.home:
                getActivity().finish();
        }
        return true;
    }

    /**
     * Recomputes every menu flag from scratch. All flags are cleared, the document info is
     * reloaded from the cache when a guid is known, and then either the external-view set or, once
     * loaded, the full set is computed. Before the load finishes, a guid-backed document leaves
     * every flag false.
     */
    private void setLocalVariables() {
        mShareFile = false;
        mGotoPage = false;
        mSmartOfficeEdit = false;
        mSmartOfficeView = false;
        mOpenWithEnabled = false;
        mSendCopy = false;
        mAnnotateBookmarks = false;
        mShareAnnotations = false;
        mFavoriteEnabled = false;
        mOfflineAccessEnabled = false;
        mLockFileEnabled = false;
        mShareLink = false;
        mCanDocuSign = false;
        mEnableCreateAnnotate = false;
        mEnableFileMenu = false;
        mRenameSendCopy = false;
        mBookmarks = false;
        if( mGuid != null ){
            try{
                DocumentJson documentJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient()
                                                .getDocumentInfo(mGuid);
                if(documentJson != null){
                     mDocument = new WDFile(documentJson);
                }
            }catch (ValnoroSDKException e){
                WDLog.getLog().printStackTrace(e);
            }
        }
        // A document known only by a resource id counts as viewed from outside, and only open-with
        // and smart office view are turned on.
        boolean viewedExternaly = mGuid == null && mDocumentResId != -1;
        if (viewedExternaly) {
            mOpenWithEnabled = true;
            mSmartOfficeView = true;
        } else if (isDocumentLoaded()) {
            // An older version (mVersionJson not current) turns off every action that changes or
            // shares the document. available is true when online or when the document is cached,
            // and it gates actions that can run offline.
            boolean isCurrentVersion = mVersionJson == null || mVersionJson.isIsCurrentVersion();
            boolean networkAvailable = NetworkHelper.isDataNetworkAvailable(getActivity());
            boolean available = networkAvailable || mDocument.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
            boolean isOwner = false;
            // isSP is true for CMIS workspaces when the server does not report
            // EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE. It turns off share file, send copy,
            // share link and annotation sharing.
            boolean isSP = ValnoroSdkCmis.isWorkspaceCmis(mDocument.getRoom()) && (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE) == null);

            // Outside annotation mode the drawn flag is cleared, so a stale value cannot block the
            // file menu or the swipe handling.
            if (mAnnotationOperationMode == AnnotationConstants.AnnotationOperation.OPERATION_NONE) {
                mIsAnnotationDrawn = false;
            }

            // Only for room "0" documents: the account name must start with the sender, compared
            // case-insensitively. The result later decides mRenameSendCopy.
            if (mDocument.getRoom().equals("0")) {
                isOwner = mAPIClient.getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase());
            }

            mEnableCreateAnnotate = isCurrentVersion && !mPdfView.isSearchinProgress();
            mGotoPage = mPageCount > 1;
            mSmartOfficeEdit = isCurrentVersion && mCanEditWithSmartOffice && available;
            mSmartOfficeView = isCurrentVersion && mCanViewWithSmartOffice && available;
            mOpenWithEnabled = isCurrentVersion && mPolicyAllowOpenWith && available;
            mFavoriteEnabled = isCurrentVersion && networkAvailable;
            // Favorites need the current version and a network. Without TRANSIENT_FAVORITES on the
            // server, CMIS documents are excluded. IManageUtil and Dropbox workspaces never get
            // favorites.
            if (mFavoriteEnabled && ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_FAVORITES) == null) {
                mFavoriteEnabled = !ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid());
            }
            if(IManageUtil.isImanage(mWorkspaceId) || ValnoroSdkCmis.isDropbox(mWorkspaceId)){
                mFavoriteEnabled = false;
            }
            // A document already inside a folder marked for offline use gets no offline toggle of
            // its own.
            if(FolderAndDocumentListActivity.checkFolderMarkedForOffline(mWorkspaceId, null, mDocument)) {
                mOfflineAccessEnabled = false;
            } else {
                mOfflineAccessEnabled = isCurrentVersion && mDocument.canSaveForOffline();
            }
            mShareFile = isCurrentVersion && networkAvailable && mDocument.canDownloadOriginal() &&
                    (mDocument.getRoom().equals("0") || ValnoroUtils.userHasAdminOrContrib(mWorkspace)) && !isSP;
            mSendCopy = isCurrentVersion && networkAvailable && mDocument.canDownloadOriginal() &&
                    (mDocument.getRoom().equals("0") || ValnoroUtils.userHasAdminOrContrib(mWorkspace)) && !isSP;
            mRenameSendCopy = false;
            if (isCurrentVersion && mDocument.getRoom().equals("0") && networkAvailable) {
                mRenameSendCopy = isOwner;
            }

            List userList = new ArrayList();
            if (((ValnoRoPDFView) mPdfView).haveAnnotations()) {
                // The annotation users are fetched off the main thread. The last fetched list is
                // used meanwhile, and the menu is prepared again once a new list arrives. Any
                // failure leaves the list null, which hides annotation bookmarks and annotation
                // sharing.
                userList = mAnnotationUsers;
                // Trace: the first prepare starts a fetch and uses the old list. The result sets
                // mAnnotationUsersFetched and rebuilds the menu; that prepare consumes the flag
                // and uses the new list without fetching. The prepare after that fetches again.
                if (mAnnotationUsersFetched) {
                    mAnnotationUsersFetched = false;
                } else if (!mAnnotationUsersLoading) {
                    mAnnotationUsersLoading = true;
                    new GetAnnotationUsersTask(mAPIClient, mGuid) {
                        @Override
                        protected void onPostExecute(List result) {
                            mAnnotationUsers = result;
                            mAnnotationUsersLoading = false;
                            mAnnotationUsersFetched = true;
                            refreshMenuOptions();
                        }
                    }.execute();
                }
            }
            // Annotation bookmarks need a non-empty user list. Bookmarks need the loaded
            // document's first bookmark handle to be non-zero.
            mAnnotateBookmarks = (userList != null) && !userList.isEmpty();
            mBookmarks = !(mFoxitDoc.getFirstBookMark() == 0);
            if (isCurrentVersion && networkAvailable && !isSP) {
                OrganizationPolicy policy = ValnoroUtils.getWorkspaceOrgPolicy(mWorkspace, mUserDetails);
                if (policy != null && policy.isAllowedToShare() && userList != null) {
                    for (int i = 0 ; i < userList.size() ; i++) {
                        String user = ((AnnotationUser) userList.get(i)).getUserId();
                        if (user.contains(",")) {
                            user = user.split(",")[1].trim();
                        }
                        if (!TextUtils.isEmpty(user) && user.equals(mUserDetails.getEmail())) {
                            mShareAnnotations = true;
                            break;
                        }
                    }
                }
            }
            // Locking needs the current version, a network and server LOCK_FILES support. It is
            // never offered for room "0" documents, CMIS documents or IManageUtil workspaces, nor
            // when the organization policy explicitly sets document locking to false.
            mLockFileEnabled = isCurrentVersion && networkAvailable && ServerDependentValues.getValue(ServerDependentValues.Value.LOCK_FILES) != null && !mDocument.getRoom().equals("0") &&
                    !ValnoroSdkCmis.isDocumentCmis(mDocument.getGuid());
            if (mLockFileEnabled && IManageUtil.isImanage(mWorkspaceId)) {
                mLockFileEnabled = false;
            }
            if (mLockFileEnabled && mUserDetails.getOrganizationPolicyJson().getAllowLockingDocuments() != null && mUserDetails.getOrganizationPolicyJson().getAllowLockingDocuments() == false) {
                mLockFileEnabled = false;
            }
            // canDocuSign returns false, so this flag and its menu item stay off.
            mCanDocuSign = isCurrentVersion && canDocuSign();
            mShareLink = isCurrentVersion && !isSP;
            mSmartOfficeView = false;
            // The file menu shows when any single action in it is available.
            mEnableFileMenu = mLockFileEnabled || mShareFile || mGotoPage ||
                    mShareAnnotations || mSendCopy || mAnnotateBookmarks || mSmartOfficeEdit ||
                    mOpenWithEnabled || mFavoriteEnabled || mOfflineAccessEnabled || mShareLink || mCanDocuSign || mBookmarks;

        }
    }

    /**
     * Returns true only for the ids "-2" and "-1"; a null id throws.
     */
    public boolean isExchange (String workspaceId) {
        if (workspaceId.equals("-2") || workspaceId.equals("-1")) {
            return true;
        }
        return false;
    }


    /**
     * Asks the view to finish the current tool's annotation for the account, the same call the
     * done item makes. Tool switches pass false, and onPause passes true unless the text comment
     * screen is open.
     */
    private void saveAnnotation(boolean fromTextCommentActivity) {
        if (mPdfView != null) {

            ((ValnoRoPDFView) mPdfView).onMenuOptionItemDone(mAPIClient.getAccount(), mCreateAnnotationType, fromTextCommentActivity);
        }
    }

    /**
     * Opens the document in OfficeOnlineActivity, then closes the annotation menu and palette and
     * cancels any load. It also sets mReadConfirmed so that shouldCloseOnBackPressed does not ask
     * for confirmation when leaving.
     */
    private void editWithSmartOffice() {
        Intent intent = new Intent(getActivity(), OfficeOnlineActivity.class);
        intent.putExtra("doc4edit", mDocument);
        startActivityForResult(intent, AbstractBaseListActivity.OFFICE_ONLINE);
        onBackPressed();
        cancel();
        mReadConfirmed = true;
    }

    /**
     * Closes search and the annotation menu, then toggles the go-to menu.
     */
    private void gotoPage() {
        if (mSearchMenu != null && mSearchMenu.isShowing()) {
            mSearchMenu.dismiss();
        }
        closeAnnotationMenu();
        if (mGotoMenu != null && mGotoMenu.isShowing()) {
            mGotoMenu.dismiss();
        } else {
            mGotoMenu.show();
        }
    }

    /**
     * Called through onGo from the search menu; the view reports results back through
     * onSearchResult.
     */
    public void search(String text) {
        if (mPdfView != null) { 
            mPdfView.search(text);
        }
    }

    private void next() {
        if (mPdfView != null) {
            mPdfView.findNext();
        }
    }

    private void previous() {
        if (mPdfView != null) {
            mPdfView.findPrevious();
        }
    }

    private void clearSearch() {
        if (mPdfView != null) {
            mPdfView.clearSearch();
        }
    }

    /**
     * Releases the PDF view and nulls the field. The null checks in many callbacks guard against
     * calls that arrive after this.
     */
    @Override
    public void onDestroy() {
        if (mPdfView != null) {
            mPdfView.cleanup();
            mPdfView = null;
        }
        super.onDestroy();
    }

    /**
     * Lets the view get ready before loading is complete; isFinished is passed through unchanged.
     */
    @Override
    public void onPreDocumentLoaded(FoxitDoc doc, boolean isFinished) {
        if (mPdfView != null) {
            mPdfView.prepareForDocument(doc, isFinished);
        }
    }

    /**
     * Invalidates the activity's options menu, which calls onPrepareOptionsMenu and so
     * setLocalVariables again. A fragment without an activity skips this.
     */
    @Override
    public void refreshMenuOptions() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Builds the view with the presentation mode, API client and guid as they are when it is
     * called; later changes reach the view only through its own setters.
     */
    private AbsPDFViewer createPDFView() {
        ValnoRoPDFView pdfView = new ValnoRoPDFView(getActivity(), mPresentationMode);
        pdfView.setAPIClient(mAPIClient, mGuid);
        return pdfView;
    }

    /**
     * A password-protected failure records the flag and asks for a password. If a password was
     * already tried, an incorrect-password notice comes first and its OK asks again. Any other
     * failure finishes the activity.
     */
    @Override
    public void onDocumentLoadFailed(boolean isPasswordProtected) {
        if(isPasswordProtected) {
            mIsPasswordProtected = isPasswordProtected;
            if(!TextUtils.isEmpty(mPassWord)) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.protected_pdf_incorrect_password_toast_msg))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 showPasswordDialog();
                            }
                        }).setCancelable(false).show();
            }else{
                showPasswordDialog();
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Fallbacks for a document that cannot be shown as PDF, applied only inside
     * HandsetViewerActivity. Open-with is offered when policy allows; otherwise the document opens
     * in OfficeOnlineActivity when online and editable; otherwise a notice is shown and the viewer
     * closes.
     */
    @Override
    public void onDocumentViewPdfFailed() {
        if (!(getActivity() instanceof HandsetViewerActivity)) return;
        if (mPolicyAllowOpenWith) {
            AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.fail_open_message)
                    .setPositiveButton(R.string.fail_open_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((HandsetViewerActivity) ViewerFragment.this.getActivity()).checkPermissionAndOpenWith();
                            // After open-with is started, the viewer closes 2000 ms later.
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ((HandsetViewerActivity) ViewerFragment.this.getActivity()).closeOnBackPressed();
                                }
                            }, 2000);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((HandsetViewerActivity) getActivity()).closeOnBackPressed();
                        }
                    })
                    .setCancelable(false).show();
        } else if (NetworkHelper.isDataNetworkAvailable(getActivity(), true) && mCanEditWithSmartOffice) {
            Intent intent = new Intent(getActivity(), OfficeOnlineActivity.class);
            intent.putExtra("doc4edit", mDocument);
            startActivityForResult(intent, AbstractBaseListActivity.OFFICE_ONLINE);
        } else {
            Toast.makeText(getActivity(), getString(R.string.fail_open_notification), Toast.LENGTH_LONG).show();
            ((HandsetViewerActivity) getActivity()).closeOnBackPressed();
        }
    }

    /**
     * Sets the document and derives the smart office and open-with flags from it. mUserDetails and
     * mAPIClient must already be set, since both are dereferenced here.
     */
    public void setDocumentDetails(FolderOrDocument mDocument, boolean wasShownOnResume, Context context) {
        this.mDocument = mDocument;
        ValnoroUtils.ORG_POLICY_TEST_RESULT check = ValnoroUtils.checkOrgSyncPolicy(ValnoroUtils.getWorkspaceOrgSyncPolicy(mUserDetails, mWorkspace), this.mDocument);
        boolean policyOk = check == ValnoroUtils.ORG_POLICY_TEST_RESULT.OK;
        checkAndSetSmartOfficeFlag(context, policyOk);
        OrganizationPolicy orgPolicy = new OrganizationPolicy(mUserDetails.getOrganizationPolicyJson());
        mPolicyAllowOpenWith = FolderAndDocumentListActivity.canOpenWith(this.mDocument, orgPolicy);
    }


    /**
     * Editing needs the org sync policy, DocumentLoader's edit check, and the document not being
     * locked according to ValnoroUtils.isLockedBy with false. Viewing is offered only when editing
     * is not, so at most one of the two flags is true.
     */
    private void checkAndSetSmartOfficeFlag(Context context, boolean policyOk) {
        final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, mAPIClient.getAccount());
        mCanEditWithSmartOffice = policyOk && DocumentLoader.canEditWithSmartOffice(valnoRoApiManager, mUserDetails, mDocument, mWorkspace, mAPIClient.getAccount()) &&
                !ValnoroUtils.isLockedBy(mDocument, mAPIClient.getAccount(), false);
        mCanViewWithSmartOffice = !mCanEditWithSmartOffice &&
                DocumentLoader.canViewWithSmartOffice(valnoRoApiManager, mUserDetails, mDocument, mWorkspace, mAPIClient.getAccount());
    }



    /**
     * Stops the loader if one exists and always returns true.
     */
    public boolean cancel() {
        if (mDocumentLoader != null) {
            mDocumentLoader.cancelDocumentLoading();
        }
        return true;
    }

    /**
     * Passes progress on to the loader, which reports it back through onProgressUpdate.
     */
    public void onDocumentLoadProgress( String totalSize, long progress, String text) {
        if (mDocumentLoader != null) {
            mDocumentLoader.updateProgress( totalSize, progress, text);
        }
    }

    /**
     * Closes the edit palette and the move popup. Callers run this before opening a new palette,
     * so only one is showing.
     */
    public void dismissPopUps(){
        if(mColorPallete != null) {
            mColorPallete.dismissColorPallete();
        }
        cleanupAnnoMovePopup();
    }

    /**
     * Fetches the annotation users for a guid off the main thread; any exception yields null
     * instead of a list. It has no onPostExecute of its own, so callers subclass it to receive the
     * result, as setLocalVariables does.
     */
    public static class GetAnnotationUsersTask extends AsyncTask<Void, Void, List> {
        String docGuid;
        ValnoRoAPIClient mAPIClient;

        public GetAnnotationUsersTask(ValnoRoAPIClient apiClient, String guid){
            docGuid = guid;
            mAPIClient = apiClient;
        }

        @Override
        protected List doInBackground(Void... params) {
            List userList;
            try {
                userList = mAPIClient.getAllAnnotationUsers(docGuid);
            } catch (Exception e) {
                userList = null;
                WDLog.getLog().printStackTrace(e);
            }
            return userList;
        }
    }

    /**
     * These methods are the listeners of ValnoRo pdfview on tap/selection of
     *  annotation and are implemented here.
     */

    @Override
    public void onTextCommentTap(final TextCommentAnnotation annotation, boolean bIsTextAnnoAdded) {
        // The text comment screen is marked as open before launch; onActivityResult clears the
        // mark when the screen returns.
        mTextCommentShowing = true;
        TextCommentAnnotationActivity.startActivityForResult(((AppCompatActivity) getActivity()), mAPIClient.getAccount(), annotation.getUserAddress(), annotation.getAnnotationColor(), annotation.getText(),
                annotation.getLastModifiedDate(), annotation.isEditable(), annotation.getAnnotationLocalId(), annotation.getPageNumber(), annotation.isInsert(), bIsTextAnnoAdded);
    }

    @Override
    public void onFreeDrawingTap(ViewerInteractionEvent ev, FreeDrawing annotation, Rect tapRect) {
        // Any open palette or move popup is closed first. The new palette reports changes through
        // this fragment's onAnnotationColorChange, width, opacity and edge callbacks, and
        // onPopUpWindowDismiss when it closes.
        dismissPopUps();
        mColorPallete = new AnnotationEditPalletes(ev, getActivity(), mPdfView, tapRect, annotation, this);
        annotation.onTap(false);
    }

    @Override
    public void onStraightLineTap(ViewerInteractionEvent ev, StraightLine annotation, Rect tapRect) {
        dismissPopUps();
        mColorPallete = new AnnotationEditPalletes(ev, getActivity(), mPdfView, tapRect, annotation, this);
        annotation.onTap(false);
    }

    @Override
    public void onHighLightTextTap(ViewerInteractionEvent ev, HighlightAnnotation annotation, Rect tapRect, Point pageCoordinate) {
        dismissPopUps();
        mColorPallete = new AnnotationEditPalletes(ev, getActivity(), mPdfView, tapRect, annotation, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mTextCommentShowing = false;
        // The settings screen can ask for annotations to be reloaded from local storage, return
        // its user info bundle for the next launch, and name an annotation to scroll to.
        if (resultCode == ANNOTATION_SETTING_ACTIVITY_RESULT_CODE) {

            //See if any user annotations are modified, deleted or created which need to be updated
            if (data.hasExtra("update_annotation")) {
                boolean updateAnnotations = data.getBooleanExtra("update_annotation", false);
                if (updateAnnotations && mPdfView != null) {
                    if (mPdfView instanceof ValnoRoPDFView) {
                        ((ValnoRoPDFView) mPdfView).reloadAnnotationsFromLocal();
                    }
                }
            }

            if (data.hasExtra("annotation_setting_user_info")) {
                mAnnotationSettingUserInfo = data.getBundleExtra("annotation_setting_user_info");
            } else {
                mAnnotationSettingUserInfo = null;
            }

            //check previous annotation location
            if (data.hasExtra("annotation_page_index")) {
                int index = data.getIntExtra("annotation_page_index", -1);
                int type = data.getIntExtra("annotation_type", -1);
                float[] coordinate = data.getFloatArrayExtra("annotation_coordinates");

                // Needs a page index of 0 or more, a type and at least four coordinates. The first
                // four form the Rectangle the view moves to; for example [10, 20, 110, 60] on page
                // 2 shows that area.
                if (index > -1 && type != -1 && coordinate != null && coordinate.length > 3) {
                    Rectangle rect = new Rectangle(coordinate[0], coordinate[1], coordinate[2], coordinate[3]);
                    if (mPdfView instanceof ValnoRoPDFView) {
                        ((ValnoRoPDFView) mPdfView).gotoAnnotation(index, rect, type);
                    }
                }
            }
        } else if (resultCode == TEXT_COMMENT_ACTIVITY_RESULT_CODE) {
            if (data != null && data.hasExtra("annotation_detail_bundle")) {
                Bundle commentDetails = data.getBundleExtra("annotation_detail_bundle");
                if (mPdfView instanceof ValnoRoPDFView)
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshTextCommentAnnotation(commentDetails);
            }
        } else if (resultCode == BOOKMARKS_ACTIVITY_RESULT_CODE) {
            // A returned bookmark page of 0 or more is opened; -1 or a missing extra leaves the
            // page unchanged.
            if(data != null && data.hasExtra("bookmarks_page")) {
                int page = data.getIntExtra("bookmarks_page", -1);
                if(page > -1) {
                    if (mPdfView instanceof ValnoRoPDFView) {
                        mPdfView.gotoPage(page);
                    }
                }
            }
        }
    }

    /**
     * When an edit palette closes, an edited drawing, line or highlight is pushed to the view and
     * written to local storage; other types are not saved here. The line edit marker is reset and
     * mColorPallete cleared even for a null annotation, which needs mPdfView to be a
     * ValnoRoPDFView.
     */
    @Override
    public void onPopUpWindowDismiss(Annotation annotation) {
        if (annotation != null) {
            if(mPdfView != null && mPdfView instanceof ValnoRoPDFView) {
                ValnoRoPDFView pdfView = (ValnoRoPDFView)mPdfView;
                if (annotation instanceof FreeDrawing) {
                    pdfView.updateAndRefreshFreeDrawingAnnotation(annotation,false);
                    pdfView.updateAnnotationsToLocal(getContext(),mAPIClient.getAccount(),true);
                }else if(annotation instanceof StraightLine){
                    pdfView.updateAndRefreshStraightLineAnnotation(annotation);
                    pdfView.updateAnnotationsToLocal(getContext(),mAPIClient.getAccount(),true);
                }else if(annotation instanceof HighlightAnnotation){
                    pdfView.updateAndRefreshHighlightAnnotation(annotation);
                    pdfView.updateAnnotationsToLocal(getContext(),mAPIClient.getAccount(),true);
                }
            }
        }
        ((ValnoRoPDFView)mPdfView).resetnEditedStraightLine();
        mColorPallete = null;

    }

    @Override
    public void onAnnotationEdit() {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).invalidate();
        }
    }

    /**
     * A full refresh so annotations read from local storage are drawn.
     */
    @Override
    public void onAnnotationsLoadedfromLocal() {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).refresh(true);
        }
    }

    /**
     * Records which menus were open, closes the popups (their positions depend on the old layout),
     * recomputes the accept text for the new width and redraws the view after 100 ms.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mAnnotationMenu != null) {
            isAnnotationMenuShowing = true;
            if(mColorPallete != null && !mColorPallete.isInEditMode()){
                isColorPalleteShowing = true;
            }
        }

        dismissPopUps();
        setAckText();
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).forceRefresh(100);
        }
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Decodes the four large comment icons, scales them for the screen density and stores each on
     * its AnnotationColor.TextCommentIconStore constant. Enum constants are shared across the
     * process, so every viewer uses the bitmaps stored last. Null resources skip everything.
     */
    private void loadResources(Resources resource) {
        if (resource == null) {
            return;
        }
        Bitmap tempBitmap;
        
        tempBitmap = BitmapFactory.decodeResource(resource, R.drawable.wd_ic_comment_red_large);
        AnnotationColor.TextCommentIconStore.RED.setCorrColorBitmaps(setIconAsPerDpi(resource, tempBitmap));


        tempBitmap = BitmapFactory.decodeResource(resource, R.drawable.wd_ic_comment_yellow_large);
        AnnotationColor.TextCommentIconStore.YELLOW.setCorrColorBitmaps(setIconAsPerDpi(resource, tempBitmap));


        tempBitmap = BitmapFactory.decodeResource(resource, R.drawable.wd_ic_comment_blue_large);
        AnnotationColor.TextCommentIconStore.BLUE.setCorrColorBitmaps(setIconAsPerDpi(resource, tempBitmap));


        tempBitmap = BitmapFactory.decodeResource(resource, R.drawable.wd_ic_comment_green_large);
        AnnotationColor.TextCommentIconStore.GREEN.setCorrColorBitmaps(setIconAsPerDpi(resource, tempBitmap));

    }

    /**
     * A densityDpi below 320 gives 40x40 pixels; anything else, or null resources, gives 48x48. A
     * 240 dpi screen gets 40x40 and a 480 dpi screen 48x48.
     */
    private Bitmap setIconAsPerDpi(Resources resource, Bitmap icon) {
        boolean isXHigh = true;
        if (resource != null && (resource.getDisplayMetrics().densityDpi < 320)) {
            isXHigh = false;
        }
        if (isXHigh) {
            return Bitmap.createScaledBitmap(icon, 48, 48, true);

        }
        return Bitmap.createScaledBitmap(icon, 40, 40, true);
    }

    public boolean isDocumentLoaded() {
        return documentLoaded;
    }

    /**
     * Pending annotation work is committed and written to local storage on every pause, so it
     * survives if the process is killed while in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        // save annotations and write them to the local database
        if (mPdfView instanceof ValnoRoPDFView) {
            saveAnnotation(!mTextCommentShowing);
            if (mAPIClient != null) {
                final Account activeAccount = mAPIClient.getAccount();
                ((ValnoRoPDFView)mPdfView).updateAnnotationsToLocal(getActivity(), activeAccount, !mTextCommentShowing);
            }
        }
    }
    /**
     * This AnnotationListener callback leaves the activity menu alone: it clears the tool to NONE,
     * stays in create mode and rebuilds the annotation menu.
     */
    @Override
    public void invalidateOptionsMenu() {

        mCreateAnnotationType = AnnotationType.NONE;
        mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION;
        invalidateAnnotationMenu();
    }

    /**
     * Opens a palette for the chosen tool, seeded with the view's current color, line width,
     * opacity and line end styles, and positioned under the highlight item of the menu bar.
     */
    private void showColorPallete(View view, AnnotationType createAnnoType) {
        //dismiss existing pallete if any
        dismissPopUps();
        if (view != null) {
            View menuItem = view.findViewById(R.id.mnu_anno_highlight);
            ValnoRoPDFView pdfView = (ValnoRoPDFView)mPdfView;
            mColorPallete = new AnnotationEditPalletes(getActivity(), mPdfView, createAnnoType, this,
                    pdfView.getAnnotationColor(), pdfView.getAnnotationLineWidth(createAnnoType), pdfView.getLineOpacity(createAnnoType), pdfView.getBeginEdjeType(), pdfView.getEndEdjeType());
            int[] location = new int[2];

            menuItem.getLocationOnScreen(location);
            int x,y;
            x = location[0];
            y = location[1];
            // Anchor at the item's horizontal center, 2 pixels below its bottom; an item at (300,
            // 100) that is 48 wide and 48 high gives (324, 150).
            x = x + menuItem.getWidth() / 2;
            y = y + menuItem.getHeight() + 2;
            mColorPallete.show(mPdfView, x, y);
        }
    }

    /**
     * With an annotation, the change is applied to that annotation. Without one, the color becomes
     * the default for new annotations of that type and the menu icon is redrawn in it.
     */
    @Override
    public void onAnnotationColorChange(Annotation annotation, AnnotationType type, int color) {
        if (mPdfView != null) {
            invalidateAnnotationMenu();
            if (annotation != null) {
                if (annotation instanceof FreeDrawing) {
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshFreeDrawingAnnotation(annotation, true);
                } else if(annotation instanceof StraightLine){
                    ((ValnoRoPDFView)mPdfView).updateAndRefreshStraightLineAnnotation(annotation);
                }else if(annotation instanceof HighlightAnnotation){
                    ((ValnoRoPDFView)mPdfView).updateAndRefreshHighlightAnnotation(annotation);
                }
            } else {
                ((ValnoRoPDFView) mPdfView).setAnnotationColor(type, color);
                invalidateAnnotationMenu();
            }
        }
    }

    /**
     * The width is given to the view first, for the tool or the annotation, and then an existing
     * annotation of a known type is refreshed.
     */
    @Override
    public void onAnnotationLineWidthChange(Annotation annotation, int width, AnnotationType type) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setAnnotationLineWidth(annotation, width, type);
            invalidateAnnotationMenu();
            if (annotation != null) {
                if (annotation instanceof FreeDrawing) {
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshFreeDrawingAnnotation(annotation, true);
                }else if(annotation instanceof  StraightLine){
                    ((ValnoRoPDFView)mPdfView).updateAndRefreshStraightLineAnnotation(annotation);
                }else if(annotation instanceof HighlightAnnotation){
                    ((ValnoRoPDFView)mPdfView).updateAndRefreshHighlightAnnotation(annotation);
                }
            }
        }
    }


    /**
     * Opacity is set through the view and, for an existing annotation, on the annotation itself.
     * Any annotation that is not a FreeDrawing is cast to StraightLine here.
     */
    @Override
    public void onAnnotationLineOpacityChange(Annotation annotation, float value,AnnotationType type) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setAnnotationLineOpacity(annotation,value,type);
            if (annotation != null) {
                if (annotation instanceof FreeDrawing) {
                    ((FreeDrawing) annotation).setLineOpacity(value);
                    ((ValnoRoPDFView) mPdfView).updateAndRefreshFreeDrawingAnnotation(annotation, true);
                }else{
                    ((StraightLine) annotation).setLineOpacity(value);
                    ((ValnoRoPDFView)mPdfView).updateAndRefreshStraightLineAnnotation(annotation);

                }
            }
        }
    }
    /**
     * Line end styles apply only to straight lines; other annotation types are passed to the view
     * but not refreshed here.
     */
    @Override
    public void onAnnotationEdjeTypeChange(Annotation annotation, AnnotationLineEndStyle start, AnnotationLineEndStyle end) {
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setAnnotationEdjeTypes(annotation, start, end);
            invalidateAnnotationMenu();
            if (annotation != null&&annotation instanceof StraightLine) {
                ((ValnoRoPDFView) mPdfView).updateAndRefreshStraightLineAnnotation(annotation);
            }
        }
    }

    /**
     * The view reports that drawing has begun. Setting mIsAnnotationDrawn enables the done item
     * and makes the file menu and swipe handling ignore input.
     */
    @Override
    public void onStartCreateAnnotation() {
        mIsAnnotationDrawn = true;
        invalidateAnnotationMenu();
    }

    /**
     * Zero progress with the opening-document text switches the progress view to its post-loading
     * phase. Positive progress is capped and shown with the total: with mTotalDocSize 2,000,000, a
     * report of 2,100,000 is capped at 2,055,000 and the total text is " / " plus the size string
     * of 2,055,000. Without a positive total no total text is shown.
     */
    @Override
    public void onProgressUpdate(String progressHeader, long progress, String progressText) {
        if (0 == progress && getString(R.string.opening_document).equals(progressText)) {
            if (mProgressView != null) {
                mProgressView.startPostLoadingProgress( null, null, progressText);
            }
        } else if (progress > 0) {
            if(progress > (mTotalDocSize + m_nSecuritySizeAddToFileSize)) {
                progress = mTotalDocSize + m_nSecuritySizeAddToFileSize;
            }
            String totalFileSize = mTotalDocSize > 0 ? ((" / ") + CacheStorageUtils.getSizeInString
                    (mTotalDocSize + m_nSecuritySizeAddToFileSize)) : ("");
            if (mProgressView != null) {
                // Progress is narrowed to int for the progress view.
                mProgressView.setProgress(progressText, new Long(progress).intValue(),
                        totalFileSize, false);
            }
        }
    }

    /**
     * Sets up the progress view with the document's icon, name and expected size, or the plain
     * loading state for a resource-only document.
     */
    private void initProgressView() {
        mProgressView = (LoadingProgressView) getActivity().findViewById(R.id.loading_progress_view);
        if(mDocument != null) {
            // PDFs with a known version use the version size. Otherwise the PDF download size is
            // used, falling back to the version size and then the download size when it is 0 or
            // less.
            if(ValnoroUtils.getMimeGroupFromContentType(mDocument.getContentType()) == MimeGroup.PDF && mVersionJson != null)  {
                mTotalDocSize = mVersionJson.getVersionSize();
            } else {
                mTotalDocSize = mDocument.getDownloadPdfSize();
                if(mTotalDocSize <= 0) {
                    if(mVersionJson != null) {
                        mTotalDocSize = mVersionJson.getVersionSize();
                    } else {
                        mTotalDocSize = mDocument.getDownloadSize();
                    }
                }
            }
            int iconResource = ValnoroUtils.getIconResourceIDFromFileName(getActivity(), mDocument.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE);
            mProgressView.setDetails(getActivity().getResources().getDrawable(iconResource), mDocument.getName(), mTotalDocSize, m_nSecuritySizeAddToFileSize);
            mProgressView.startPreLoadingProgress(getString(R.string.opening_document));
        }else if(mDocumentResId != -1) {
            mProgressView.showLoadingFile();
        }
    }

    @Override
    public void onAnnoMvPopupDismiss(Annotation annotation) {

    }
    /**
     * Done and cancel are made visible on any item click. A tool switch first commits the previous
     * tool's pending work (the rules differ per item), then puts the view into create state for
     * the new tool, shows its palette under the menu bar and rebuilds the menu.
     */
    @Override
    public void onAnnotationMenuItemClick(CustomMenuItem item) {
        if (mAnnotationMenu != null) {
            mAnnotationMenu.findItem(R.id.mnu_anno_done).getView().setVisibility(View.VISIBLE);
            mAnnotationMenu.findItem(R.id.mnu_anno_cancel).getView().setVisibility(View.VISIBLE);
        }
        switch (item.getId()) {
            // Cancel drops the current tool's pending work, leaves create state and closes the
            // whole annotation menu.
            case R.id.mnu_anno_cancel:
                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).onMenuOptionItemCancel(mCreateAnnotationType);
                    ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
                }
                closeAnnotationMenu();
                break;
            // Done commits the pending annotation and keeps the menu open with no tool selected.
            case R.id.mnu_anno_done:
                mIsAnnotationDrawn = false;
                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).onMenuOptionItemDone(mAPIClient.getAccount(), mCreateAnnotationType, false);
                    ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
                }

                mCreateAnnotationType = AnnotationType.NONE;
                invalidateAnnotationMenu();

                break;
            case R.id.mnu_anno_straight_line:

                //due to switching from text comment to straight line, we need to detect Text comment and
                //show color pallete for Straight line
                if (AnnotationType.TEXT_COMMENT != mCreateAnnotationType) {
                    saveAnnotation(false);
                }
                // Cleared so done stays disabled until the view reports a new drawing through
                // onStartCreateAnnotation.
                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.LINE;
                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.LINE);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();
                break;

            // Unlike the line and free-draw items, highlight commits only when something was
            // actually drawn.
            case R.id.mnu_anno_highlight:
                if (mIsAnnotationDrawn) {
                    saveAnnotation(false);
                }
                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.HIGHLIGHT;
                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.HIGHLIGHT);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();

                break;
            // Pressing eraser again turns it off and leaves no tool active. The eraser opens no
            // palette.
            case R.id.mnu_anno_eraser:
                //store old annotation
                if (mIsAnnotationDrawn) {
                    saveAnnotation(false);
                }
                if (AnnotationType.ERASER == mCreateAnnotationType) {
                    mCreateAnnotationType = AnnotationType.NONE;
                    if (mPdfView != null) {
                        ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
                    }
                } else {
                    mCreateAnnotationType = AnnotationType.ERASER;
                    if (mPdfView != null) {
                        ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.ERASER);
                    }
                }
                invalidateAnnotationMenu();
                break;

            case R.id.mnu_anno_free_draw:
                //due to switching from text comment to free draw, we need to detect Text comment and show
                //show color pallete for free draw
                if (AnnotationType.TEXT_COMMENT != mCreateAnnotationType) {
                    saveAnnotation(false);
                }
                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.FREE_DRAWING;
                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.FREE_DRAWING);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();

                break;

            // Switching to a text comment commits only after free drawing, line or highlight;
            // coming from eraser or no tool, nothing is saved.
            case R.id.mnu_anno_sticky:
                if (AnnotationType.FREE_DRAWING == mCreateAnnotationType ||
                        AnnotationType.LINE == mCreateAnnotationType ||
                        AnnotationType.HIGHLIGHT == mCreateAnnotationType) {
                    saveAnnotation(false);
                }
                mIsAnnotationDrawn = false;
                mCreateAnnotationType = AnnotationType.TEXT_COMMENT;
                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).setStateCreate(true, AnnotationType.TEXT_COMMENT);
                }
                showColorPallete(mAnnotationMenu.getMenuBarView(), mCreateAnnotationType);
                invalidateAnnotationMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Outside create mode the menu closes itself. In create mode, done is enabled only while
     * something is drawn, and otherwise its icon is grayed on a mutated copy.
     */
    @Override
    public void onPrepareAnnotationMenu(AnnotationMenu menu) {
        if (AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION == mAnnotationOperationMode) {
            //by default set done option disabled
            menu.findItem(R.id.mnu_anno_done).setEnabled(false);
            if (mIsAnnotationDrawn) {
                //either creating or editing annotation so enable done option.
                menu.findItem(R.id.mnu_anno_done).setEnabled(true);
            }
            else{
                CustomMenuItem item = menu.findItem(R.id.mnu_anno_done);
               Drawable drawable  = item.getIcon();
                drawable.mutate();
                drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                item.setIcon(drawable);
                item.setEnabled(false);
            }

            // The active tool's icon is redrawn in the view's current color; the eraser uses a
            // fixed blue icon instead.
            if (AnnotationType.FREE_DRAWING == mCreateAnnotationType) {
            CustomMenuItem fd = menu.findItem(R.id.mnu_anno_free_draw);
                if(mPdfView !=null){
                    fd.setIcon(AnnotationUtils.getFreeDrawingIcon(getActivity(),((ValnoRoPDFView)mPdfView).getAnnotationColor()));
                }

            } else if(AnnotationType.LINE == mCreateAnnotationType){
                CustomMenuItem fd = menu.findItem(R.id.mnu_anno_straight_line);
                if(mPdfView !=null){
                    fd.setIcon(AnnotationUtils.getStraightLineIcon(getActivity(),((ValnoRoPDFView)mPdfView).getAnnotationColor()));
                }
            }else if(AnnotationType.TEXT_COMMENT == mCreateAnnotationType){
                CustomMenuItem fd = menu.findItem(R.id.mnu_anno_sticky);
                if(mPdfView !=null){
                    fd.setIcon(AnnotationUtils.getTextCommentIcon(getActivity(),((ValnoRoPDFView)mPdfView).getAnnotationColor()));
                }
            }else if(AnnotationType.HIGHLIGHT == mCreateAnnotationType){
                CustomMenuItem fd = menu.findItem(R.id.mnu_anno_highlight);
                if(mPdfView !=null){
                    fd.setIcon(AnnotationUtils.getHighlightIcon(getActivity(),((ValnoRoPDFView)mPdfView).getAnnotationColor()));
                }
            }else if(AnnotationType.ERASER == mCreateAnnotationType){
                CustomMenuItem fd = menu.findItem(R.id.mnu_anno_eraser);
                if(mPdfView !=null){
                    fd.setIcon(getActivity().getResources().getDrawable(R.drawable.wd_ic_eraser_black_24dp_blue));
                }
            }else{
                // With no tool, the drawn flag is cleared, and the line tool is hidden when the
                // server does not report LINE_ANNOTATION.
                mIsAnnotationDrawn = false;
                CustomMenuItem fd = menu.findItem(R.id.mnu_anno_straight_line);
                if(ServerDependentValues.getValue(ServerDependentValues.Value.LINE_ANNOTATION) == null){
                    fd.getView().setVisibility(View.GONE);
                }

            }
        } else {
            closeAnnotationMenu();
        }
    }

    /**
     * Full reset of the annotation state: move popup cleared, tool NONE, mode OPERATION_NONE, view
     * out of create state, drawn flag false, and the menu closed and dropped, followed by a redraw
     * after 100 ms. Since mAnnotationMenu becomes null, createAnnotation builds a new menu next
     * time.
     */
    private void closeAnnotationMenu() {
        cleanupAnnoMovePopup();
        mCreateAnnotationType = AnnotationType.NONE;
        mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.OPERATION_NONE;
        if (mPdfView != null) {
            ((ValnoRoPDFView) mPdfView).setStateCreate(false, AnnotationType.NONE);
        }
        mIsAnnotationDrawn = false;

        if (mAnnotationMenu != null) {
            mAnnotationMenu.close();
            mAnnotationMenu = null;
        }
        if(mPdfView!=null){
            ((ValnoRoPDFView)mPdfView).forceRefresh(100);
        }

    }

    /**
     * Makes the menu call onPrepareAnnotationMenu again; does nothing while the menu is closed.
     */
    public void invalidateAnnotationMenu() {
        if (mAnnotationMenu != null) {
            mAnnotationMenu.invalidateMenu();

        }
    }

    /**
     * Registers this fragment as refresh listener on the account's AnnotationSyncManager before
     * writing the view's annotations to local storage, so that when a sync refresh arrives,
     * OnAsyncRefresh reloads them.
     */
    public void updateAnnotationView(){
        AnnotationSyncManager.getAnnotationSyncManager(getContext(),mAPIClient.getAccount()).setRefreshListener(this);
        ((ValnoRoPDFView) mPdfView).updateAnnotationsToLocal(getContext(), mAPIClient.getAccount(), true);
    }

    @Override
    public void OnAsyncRefresh() {
        ((ValnoRoPDFView)mPdfView).reloadAnnotationsFromLocal();
    }

    /**
     * Returns true, letting the viewer close, unless read confirmation applies to a loaded
     * document and mReadConfirmed is false. In that case it returns false and shows a dialog whose
     * close button closes the HandsetViewerActivity and whose other button keeps the document
     * open. mDocument must be non-null.
     */
    public boolean shouldCloseOnBackPressed() {
        boolean isOwner = true;
        if (mDocument.getRoom().equals("0")) {
            isOwner = mAPIClient.getAccount().name.toLowerCase().startsWith(mDocument.getSender().toLowerCase());
        }

        boolean rc = true;
        
        if (!isDocumentLoaded() || !mReadConfirmationEnabled || !Boolean.TRUE.equals(mDocument.getReadConfirmation())) {
            return rc;
        }

        rc = mReadConfirmed;
        if (!rc) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.read_confirmation_dialog_message)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Close JUST the OPEN Activity - i.e., the owning activity
                            FragmentActivity mOwningActivity = getActivity();
                            if (mOwningActivity instanceof HandsetViewerActivity) {
                                ((HandsetViewerActivity)mOwningActivity).closeOnBackPressed();
                            }                        }
                    })
                    .setNegativeButton(getString(R.string.back_to_file), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Nothing to do
                        }
                    })
                    .setCancelable(false).show();
        }
        return rc;
    }
    
    /**
     * Closes the annotation menu and palette without resetting the tool state; closeAnnotationMenu
     * is the full reset.
     */
    public void  onBackPressed(){
        if(mAnnotationMenu != null) {
           mAnnotationMenu.close();
            mAnnotationMenu = null;
        }
        if(mColorPallete != null) {
            mColorPallete.dismissColorPallete();
            mColorPallete = null;
        }
    }

    /**
     * The search menu's go, next, previous and cancel actions map onto the view's search,
     * findNext, findPrevious and clearSearch.
     */
    @Override
    public void onGo(String key) {
        search(key);
    }

    @Override
    public void onNext() {
        next();
    }

    @Override
    public void onPrevious() {
        previous();
    }

    @Override
    public void onCancel() {
        clearSearch();
    }

    /**
     * Result counts from the view are relayed to the search menu so it can show them.
     */
    @Override
    public void onSearchResult(int size) {
        if(mSearchMenu != null){
            mSearchMenu.onSearchResult(size);
        }
    }

    @Override
    public void onSearchCancel() {
        if(mSearchMenu != null) {
            mSearchMenu.onSearchCancelled();

            if(mPdfView != null){
                ((ValnoRoPDFView)mPdfView).forceRefresh();
            }

        }
    }

    @Override
    public void onSearchNextResult(int remaining) {
        if(mSearchMenu != null){
            mSearchMenu.onSearchNextResult(remaining);
        }
    }

    @Override
    public void onSearchPreviousResult(int remaining) {
        if(mSearchMenu != null){
            mSearchMenu.onSearchPreviousResult(remaining);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the search menu view, so the activity must
     * contain id_search_menu.
     */
    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide the keyboard
        imm.hideSoftInputFromWindow(getActivity().findViewById(R.id.id_search_menu).getWindowToken(), 0);
    }

    /**
     * Clamps the page to the document: with 10 pages, 15 becomes 9 and -3 becomes 0. In
     * presentation mode the go-to menu closes after the jump; in continuous mode it stays open.
     */
    @Override
    public void onGotoPage(int page) {
        if (page <0) {
            page = 0;
        }
        if (page > mPageCount -1) {
            page = mPageCount-1;
        }
        if (mPdfView != null) {
            mPdfView.gotoPage(page);
            if (mPresentationMode) {
                if (mGotoMenu != null && mGotoMenu.isShowing()) {
                    mGotoMenu.dismiss();
                }
            }
        }

    }

    /**
     * First step of a move. When a drawing stroke ends and no move popup is showing, the
     * annotation gets a border and its pre-move state is kept for cancel. refresh(false) redraws,
     * and the view then reports the border rectangle through onDispRectDrawForFreeDrawing.
     */
    @Override
    public void onActionUpForFreeDrawingAnno(FreeDrawing curAnnotation, FreeDrawing initialVals) {
        if(curAnnotation != null && mAnnotationMovePopup != null &
                mPdfView != null && !mAnnotationMovePopup.isShowing()) {
            curAnnotation.setDisplayBorderRect(true);
            mAnnoFreeDrawingInitialMvValues = initialVals;
            if(mPdfView != null){
                ((ValnoRoPDFView)mPdfView).refresh(false);
            }
        }

    }

    /**
     * Same first step for straight lines; the kept values are used by onAnnoMvPopupCancel.
     */
    @Override
    public void onActionUpForStraitLineAnno(StraightLine curAnnotation, StraightLine initialVals) {
        if(curAnnotation != null && mAnnotationMovePopup != null &
                mPdfView != null && !mAnnotationMovePopup.isShowing()) {
            curAnnotation.setDisplayBorderRect(true);
            mAnnoStraightLineInitialMvValues = initialVals;
            if(mPdfView != null){
               ((ValnoRoPDFView)mPdfView).refresh(false);
            }
        }
    }

    /**
     * The view reports where the border was drawn, and the move popup opens at that rectangle
     * unless it is already showing.
     */
    @Override
    public void onDispRectDrawForFreeDrawing(FreeDrawing annotation, Rect drawnRect) {
        if(annotation != null && mAnnotationMovePopup != null &&
                mPdfView != null && !mAnnotationMovePopup.isShowing()) {
            mAnnotationMovePopup.show(annotation, mPdfView,drawnRect );
        }
    }

    @Override
    public void onDispRectDrawForStraightLine(StraightLine annotation, Rect drawnRect) {
        if(annotation != null && mAnnotationMovePopup != null &&
                mPdfView != null && !mAnnotationMovePopup.isShowing()) {
            mAnnotationMovePopup.show(annotation, mPdfView,drawnRect);
        }
    }

    /**
     * Commits the move: border off, kept initial values dropped, the view told the move is done
     * and fully refreshed.
     */
    @Override
    public void onAnnoMvPopupDoneClick(Annotation curAnnotation) {

        if(curAnnotation != null && mPdfView != null) {
            if (curAnnotation instanceof FreeDrawing) {
                ((FreeDrawing) curAnnotation).setDisplayBorderRect(false);
                mAnnoFreeDrawingInitialMvValues = null;
                ((ValnoRoPDFView) mPdfView).onAnnoMvPopupDoneClick(curAnnotation);
                ((ValnoRoPDFView) mPdfView).refresh(true);
            }
            if (curAnnotation instanceof StraightLine) {
                ((StraightLine) curAnnotation).setDisplayBorderRect(false);
                mAnnoStraightLineInitialMvValues = null;
                ((ValnoRoPDFView)mPdfView).onAnnoMvPopupDoneClick(curAnnotation);
                ((ValnoRoPDFView)mPdfView).refresh(true);
            }
        }
    }

    /**
     * Restores the annotation from the values kept at action up. After cleanupAnnoMovePopup those
     * values are null, which is what the view then receives.
     */
    @Override
    public void onAnnoMvPopupCancel(Annotation curAnnotation) {
        if(curAnnotation != null
                ) {
            if (curAnnotation instanceof FreeDrawing) {
                ((FreeDrawing) curAnnotation).setDisplayBorderRect(false);
                if (mPdfView != null) {
                    ((ValnoRoPDFView) mPdfView).onAnnoMvPopupCancel(curAnnotation, mAnnoFreeDrawingInitialMvValues);
                    ((ValnoRoPDFView) mPdfView).refresh(true);
                }
            }
            if (curAnnotation instanceof StraightLine) {
                ((StraightLine) curAnnotation).setDisplayBorderRect(false);
                if (mPdfView != null) {
                    ((ValnoRoPDFView)mPdfView).onAnnoMvPopupCancel(curAnnotation,mAnnoStraightLineInitialMvValues);
                    ((ValnoRoPDFView)mPdfView).refresh(true);
                }
            }
        }
    }

    /**
     * The move popup's move action puts the view into move mode for that annotation.
     */
    @Override
    public void onAnnotaionMoveClick(AbsBaseAnnotation curAnn) {
        if (mPdfView != null) {
            ((ValnoRoPDFView)mPdfView).setMoveAnnotationMode(curAnn, true);
        }
    }

    /**
     * Closes the move popup and drops both kept pre-move states, so a later cancel has nothing to
     * restore.
     */
    private void cleanupAnnoMovePopup(){
        if(mAnnotationMovePopup != null) {
            mAnnotationMovePopup.cleanUp();
        }
        mAnnoFreeDrawingInitialMvValues = null;
        mAnnoStraightLineInitialMvValues = null;
    }

    /**
     * The move popup is cleaned up whenever the fragment stops, so it cannot outlive the visible
     * screen.
     */
    @Override
    public void onStop() {
        cleanupAnnoMovePopup();
        super.onStop();
    }

    /**
     * Toggles the annotation menu. It does nothing when creation is disabled and closes search
     * first. In create mode it closes the menu; otherwise it builds a new menu with this fragment
     * as its listeners, enters CREATE_ANNOTATION with no tool, lets the view check user annotation
     * visibility and shows the menu.
     */
    private void createAnnotation() {

        if (!mEnableCreateAnnotate) {
            return;
        }
        if(mSearchMenu != null && mSearchMenu.isShowing()){
            mSearchMenu.dismiss();
        }

        if (AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION == mAnnotationOperationMode) {
            closeAnnotationMenu();
        } else {

            mAnnotationMenu = new AnnotationMenu((AppCompatActivity) getActivity());
            mAnnotationMenu.setOnPrepareAnnotationMenuListener(ViewerFragment.this);
            mAnnotationMenu.setOnMenuItemClickListener(this);
            mAnnotationMenu.setOnLongClickListener(mOnLongClickListener);
            mAnnotationOperationMode = AnnotationConstants.AnnotationOperation.CREATE_ANNOTATION;
            mCreateAnnotationType = AnnotationType.NONE;
            if (mPdfView != null) {
                ((ValnoRoPDFView)mPdfView).checkUserAnnotationVisibility();
            }
            mAnnotationMenu.show();
            if(mPdfView != null){
                ((ValnoRoPDFView)mPdfView).forceRefresh(100);
            }
        }
    }


    /**
     * Needs mUserDetails: the user's email and full name are passed to the view along with the
     * watermark list.
     */
    @Override
    public void onWatermarksLoaded(WatermarkList list) {
        if (mPdfView != null) {
            mPdfView.setWatermarks(list, mUserDetails.getEmail(), mUserDetails.getFullName());
        }
    }
    /**
     * Tracks vertical swipe direction on the PDF view in mIsUp using a 50-pixel threshold. The
     * listener always returns false, so every touch still reaches the view's own handling.
     */
    private void setupBottomMenu() {

        mPdfView.setOnTouchListener(new View.OnTouchListener() {

            float y1, y2;
            boolean mIsUp = true;
            boolean wasToggled = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        wasToggled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        y2 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A short release (under 50 pixels of travel, with no toggle in this
                        // gesture) while mIsUp is false sets it back to true and ends here.
                        if(!wasToggled && !mIsUp && (Math.abs(y1 - event.getY())) < 50) {
                            mIsUp = true;
                            return false;
                        }
                        break;
                }
                if (mIsAnnotationDrawn) {
                    return false;
                }
                // After a toggle, further movement in the same direction moves the reference
                // point, so only a reversal of more than 50 pixels counts as a new toggle.
                if (wasToggled) {
                    if ((y1 < y2) && mIsUp) {
                        y1 = y2;
                    } else if ((y1 > y2) && !mIsUp) {
                        y1 = y2;
                    }
                }
                // Example: a down at y=100 and a move to 170 gives 70 > 50, so isUp = (100 < 170)
                // = true, wasToggled becomes true and the reference moves to the current y.
                if (Math.abs(y1 - y2) > 50 && y2 > 0) {
                    boolean isUp = y1 < y2;
                    wasToggled = true;
                    y1 = event.getY();
                    if(mIsUp != isUp) {
                        mIsUp = isUp;
                    }
                }
                return false;
            }
        });

    }

    private void sendCopy() {
        // The org sync check is skipped for folders and for the workspace ids "-2" and "-1".
        // Otherwise a size or file-name violation shows a permission dialog and stops.
        boolean skipOrgPolicyCheck =mDocument.isFolder() || "-2".equals(mWorkspaceId) || "-1".equals(mWorkspaceId);
        if(!skipOrgPolicyCheck) {

           OrganizationSyncPolicy orgSyncPolicy =
                   ValnoroUtils.getWorkspaceOrgSyncPolicy(mUserDetails, null);
            ValnoroUtils.ORG_POLICY_TEST_RESULT result = ValnoroUtils.checkOrgSyncPolicy(orgSyncPolicy, mDocument);
            if (result == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE) {
                CommonExceptionHandler.showMessageDialog((AppCompatActivity)getActivity(), getString(R.string.permission_error_title),
                        getString(R.string.org_sync_restrictions_size, String.
                                valueOf(orgSyncPolicy.getMaxSizeMB())));
                return;
            } else if (result == ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME) {
                CommonExceptionHandler.showMessageDialog((AppCompatActivity)getActivity(), getString(R.string.permission_error_title),
                        getString(R.string.org_sync_restrictions_filename));
                return;
            }
        }
        boolean isOutbox = ValnoroUtils.isOutbox(mWorkspaceId);
        boolean isAdmin = false;
        if (mWorkspace != null) {
            isAdmin = ValnoroUtils.userHasAdmin(mWorkspace);
        }
        // mRenameSendCopy switches the composer text to FORWARD mode; the workspace type comes
        // from the outbox and inbox tests on mWorkspaceId.
        ComposerActivity.startComposerActivity(getActivity(), mAPIClient.getAccount(),
                ValnoroUtils.getWorkspaceOrgPolicy(mWorkspace, mUserDetails), mDocument, ComposerActivity.ComposerMode.SEND_MODE,
                Consts.WorkspaceType.getWorkSpaceType(isOutbox, ValnoroUtils.isInbox(mWorkspaceId)),
                (mRenameSendCopy ? ComposerActivity.ComposerSpecialTextMode.FORWARD : ComposerActivity.ComposerSpecialTextMode.NONE),
                isAdmin,
                mUserDetails
        );
    }

    /**
     * Runs the shared workspace-share task on the pool with this fragment's workspace, document
     * and user.
     */
    private void shareFile() {
        new AbstractBaseListActivity.ShareWorkspaceWithRolesTask(mWorkspace, mDocument, mUserDetails, (AppCompatActivity) getActivity(),
                mAPIClient.getAccount()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void shareAnnotations() {
        boolean isAdmin = ValnoroUtils.userHasAdmin(mWorkspace);
        ComposerActivity.startComposerActivity(getActivity(), mAPIClient.getAccount(),
                ValnoroUtils.getWorkspaceOrgPolicy(mWorkspace, mUserDetails), mDocument, ComposerActivity.ComposerMode.SHARE_MODE,
                Consts.WorkspaceType.getWorkSpaceType(ValnoroUtils.isOutbox(mWorkspaceId), ValnoroUtils.isInbox(mWorkspaceId)),
                ComposerActivity.ComposerSpecialTextMode.NONE,
                isAdmin,
                mUserDetails);
    }

    /**
     * Builds plain-text share intents for the viewer URL. The first becomes the chooser's main
     * intent and the rest are added as initial intents, so the list must contain at least one
     * intent.
     */
    private void shareLink() {
        List<Intent> targetedShareIntents = CommonMenuHandler.getPlainTextIntentsExceptValnoRo(getActivity(), mDocument.getViewerUrl());
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.share_menu_share_link));

        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        startActivity(chooserIntent);
    }

    /**
     * Recomputes the flags, then builds the bottom sheet with the document's name and icon,
     * showing only the items whose flags are set. Both listeners close the other menus before
     * acting and dismiss the sheet afterwards.
     */
    protected BottomSheetMenuDialog getBottomSheetMenu() {
        setLocalVariables();
        BottomSheetMenuDialog bottomSheetMenuDialog = new BottomSheetMenuDialog(getActivity(), R.menu.viewer_bottom_menu);
        bottomSheetMenuDialog.getTitleTextView().setText(mDocument.getName());
        bottomSheetMenuDialog.getTitleImageView().setImageResource(
                ValnoroUtils.getIconResourceIDFromContentType(getActivity(), mDocument.getFilename(), mDocument.getContentType(),
                ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL)
        );
        Menu menu = bottomSheetMenuDialog.getMenu();
        // An owner of a room "0" document sees send copy retitled as forward, with a different
        // icon.
        if (mRenameSendCopy) {
            MenuItem item = menu.findItem(R.id.send_copy_menu_item);
            item.setTitle(R.string.share_menu_send_in_outbox_forward);
            item.setIcon(R.drawable.wd_ic_person_add_black_24dp);
        }
        // For multi-page documents exactly one of the two view-mode items is visible, the one that
        // switches away from the current mode; single-page documents show neither.
        menu.findItem(R.id.single_page_view_menu_item).setVisible(!mPresentationMode && (mPageCount > 1));
        menu.findItem(R.id.continuous_view_menu_item).setVisible(mPresentationMode  && (mPageCount > 1));
        menu.findItem(R.id.share_file_menu_item).setVisible(mShareFile);
        menu.findItem(R.id.toggle_lock_file_menu_item).setVisible(mLockFileEnabled);
        menu.findItem(R.id.goto_page_menu_item).setVisible(mGotoPage);
        menu.findItem(R.id.send_copy_menu_item).setVisible(mSendCopy);
        menu.findItem(R.id.share_annotations_menu_item).setVisible(mShareAnnotations);
        menu.findItem(R.id.edit_menu_item).setVisible(mSmartOfficeEdit && NetworkHelper.isDataNetworkAvailable(getActivity()));
        menu.findItem(R.id.annotation_bookmarks_menu_item).setVisible(mAnnotateBookmarks);
        menu.findItem(R.id.view_in_editor_menu_item).setVisible(mSmartOfficeView);
        menu.findItem(R.id.open_with_menu_item).setVisible(mOpenWithEnabled);
        menu.findItem(R.id.share_link_menu_item).setVisible(mShareLink);
        menu.findItem(R.id.docusign_menu_item).setVisible(mCanDocuSign);
        menu.findItem(R.id.bookmarks_menu_item).setVisible(mBookmarks);
        menu.findItem(R.id.toggle_offline_access_menu_item).setVisible(mOfflineAccessEnabled);
        if (mOfflineAccessEnabled) {
            menu.findItem(R.id.toggle_offline_access_menu_item).setChecked(mDocument.getCacheStatus() != FolderOrDocument.CacheStatus.NOT_CACHED);
        }
        menu.findItem(R.id.toggle_favorite_menu_item).setVisible(mFavoriteEnabled);
        if (mFavoriteEnabled) {
            menu.findItem(R.id.toggle_favorite_menu_item).setChecked(mDocument.getStarred() == Boolean.TRUE);
        }
        // A document locked by someone else shows that user's address and the item is disabled.
        // Its checked state comes from ValnoroUtils.isLockedBy with null.
        final MenuItem lockFileItem = menu.findItem(R.id.toggle_lock_file_menu_item);
        lockFileItem.setVisible(mLockFileEnabled);
        if (mLockFileEnabled) {
            final boolean linfo = ValnoroUtils.isLockedBy(mDocument, mAPIClient.getAccount(), null);
            if (ValnoroUtils.isLockedBy(mDocument, mAPIClient.getAccount(), false)) {
                lockFileItem.setTitle(getContext().getString(R.string.lock_file_by_other, ((WDFile)mDocument).getLockingUserAddress()));
                lockFileItem.setEnabled(false);
            }
            lockFileItem.setChecked(linfo);
        }

        // item.isChecked() gives the new state requested by the user, which each toggle method
        // then carries out.
        bottomSheetMenuDialog.setOnItemCheckListener(new BottomSheetMenuDialog.OnItemCheckListener() {

            @Override
            public void onItemCheck(@NonNull MenuItem item) {
                closeMenus();
                switch (item.getItemId()) {
                    case R.id.toggle_offline_access_menu_item:
                        toggleOfflineAccess(item.isChecked());
                        break;
                    case R.id.toggle_lock_file_menu_item:
                        toggleLock(item.isChecked());
                        break;

                    case R.id.toggle_favorite_menu_item:
                        toggleFavorite(item.isChecked());
                        break;
                    default:
                        break;
                }
                dismissDialogs();
            }
        });

        bottomSheetMenuDialog.setOnItemClickListener(new BottomSheetMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull MenuItem item) {
                closeMenus();
                switch (item.getItemId()) {
                    case R.id.single_page_view_menu_item:
                    case R.id.continuous_view_menu_item:
                        // Flips presentation mode on the view and stores it under the key for this
                        // kind of document, which onCreate reads on the next open.
                        mPresentationMode = !mPresentationMode;
                        if (mPdfView != null) {
                            ((ValnoRoPDFView)mPdfView).setPresentationMode(mPresentationMode);
                        }
                        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getActivity()).edit();
                        editor.putBoolean(isPowerPointDocument() ? VIEW_MODE_PPT : VIEW_MODE, mPresentationMode).apply();
                        break;

                    case R.id.share_file_menu_item:
                        shareFile();
                        break;

                    case R.id.goto_page_menu_item:
                        gotoPage();
                        break;

                    case R.id.send_copy_menu_item:
                        sendCopy();
                        break;

                    case R.id.share_annotations_menu_item:
                        shareAnnotations();
                        break;

                    case R.id.annotation_bookmarks_menu_item:
                        AnnotationSettingActivity.startActivityForResult((AppCompatActivity)getActivity(), mAPIClient.getAccount(), mGuid, mAnnotationSettingUserInfo);
                        break;

                    case R.id.edit_menu_item:
                        editWithSmartOffice();
                        break;
                    case R.id.open_with_menu_item:
                        if (getActivity() instanceof HandsetViewerActivity) {
                            ((HandsetViewerActivity) ViewerFragment.this.getActivity()).checkPermissionAndOpenWith();
                        }
                        break;

                    case R.id.share_link_menu_item:
                        shareLink();
                        break;

                    case R.id.docusign_menu_item:
                        handleDocuSign();
                        break;

                    // Passes the document's bookmarks from index 0 to the bookmarks screen; the
                    // chosen page comes back through onActivityResult.
                    case R.id.bookmarks_menu_item:
                        PdfBookmark bookmarkHandler = mFoxitDoc.getBookMarks(0);
                        PdfBookMarksActivity.startActivityForResult((AppCompatActivity)getActivity(), bookmarkHandler, mDocument);
                        break;

                    default:
                        break;
                }
                dismissDialogs();
            }
        });

        bottomSheetMenuDialog.refresh();
        return bottomSheetMenuDialog;
    }

    /**
     * Closes search, go-to and the annotation menu; the annotation menu is fully reset through
     * closeAnnotationMenu.
     */
    protected void closeMenus() {
        if (mSearchMenu != null && mSearchMenu.isShowing()) {
            mSearchMenu.dismiss();
        }
        if (mGotoMenu != null && mGotoMenu.isShowing()) {
            mGotoMenu.dismiss();
        }
        closeAnnotationMenu();
    }

    protected void dismissDialogs() {
        if (mActionMenuDialog != null && mActionMenuDialog.isShowing()) {
            mActionMenuDialog.dismiss();
        }
    }

    /**
     * Removing offline access asks for confirmation first, with a different message when offline.
     * Adding starts at once after a short toast.
     */
    protected void toggleOfflineAccess(boolean isChecked) {
          if (! isChecked) {
            int messageId = !NetworkHelper.isDataNetworkAvailable(getActivity()) ? R.string.confirm_wipe_cache_message_while_offline : R.string.confirm_wipe_cache_message;
            AlertDialog mAlertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(messageId)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleOfflineAccessTask(false);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setCancelable(false).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.saving_for_offline) + ": " + mDocument.getFilename(), Toast.LENGTH_SHORT).show();
            toggleOfflineAccessTask(true);
        }
    }

    /**
     * Marks or unmarks the document for caching (the flag passed is the negation of add), then
     * starts a cache run. Errors are logged and the post step still runs.
     */
    private void toggleOfflineAccessTask(final boolean add) {
        AsyncTask<Void, Void, Void> toggleTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ValnoRoComponentManager.getValnoRoApiManager(getActivity(), mAPIClient.getAccount())
                            .getCacheOnlyApiClient().markForCache(null, null, mDocument.getGuid(), !add);
                    BackgroundUpdateManager updateManager = BackgroundUpdateManager.getBackgroundUpdateManager(getActivity(), mAPIClient.getAccount(), null);
                    // Room "0" documents trigger a cache run over everything; other documents only
                    // over their room.
                    if (mDocument.getRoom().equals("0")) {
                        updateManager.cacheNow();
                    } else {
                        updateManager.cacheNow(mDocument.getRoom());
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().error(TAG, "Caught exception while updating offline access", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // When data transfer is restricted on the current network, the user may force the
                // transfer or wait.
                if (ValnoroUtils.shouldRestrictInternetDataTransfer(getContext())) {
                    CharSequence message = getText(R.string.no_wifi_dialog_text);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(getString(R.string.no_wifi_dialog_title)).setMessage(message);
                    builder.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	BackgroundUpdateManager updateManager = BackgroundUpdateManager.getBackgroundUpdateManager(getActivity(), mAPIClient.getAccount(), null);
                        	updateManager.forceUpdateNoWifi(true);
                        }
                    });
                    builder.setCancelable(false);
                    builder.setNegativeButton(getString(R.string.button_wait), null);
                    builder.show();
                }
            }
        };
        toggleTask.execute();
    }

    /**
     * Sends a STARRED mark for the document on the pool with a blocking spinner, then refreshes
     * mDocument from the synced cache.
     */
    protected void toggleFavorite(final boolean add) {
        AsyncTask<Void, Void, Void> toggleTask = new AsyncTask<Void, Void, Void>() {
            protected static final String OPERATION = "STARRED";
            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ViewerFragment.this.getActivity());
                Resources resources = getActivity().getResources();
                String spinnerTitle = resources.getString(R.string.favorites);
                mSpinner.setTitle(spinnerTitle);
                mSpinner.setMessage(resources.getString(R.string.processing));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String workspace = mDocument.getRoom();
                    Set<String> documentIds = new HashSet<String>();
                    // CMIS workspaces are marked by the document's CMIS folder id rather than its
                    // guid.
                    if (ValnoroSdkCmis.isWorkspaceCmis(workspace)) {
                        documentIds.add(mDocument.getCmisFolder());
                    } else {
                        documentIds.add(mDocument.getGuid());
                    }
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    final MarkDocumentsSelectionVdrJson json;
                    // A null or "0" room uses the selection request without a workspace; any other
                    // room sends its workspace id.
                    if (workspace == null || workspace.compareTo("0") == 0) {
                        MarkDocumentsSelectionSdsJson markFavJson = new MarkDocumentsSelectionSdsJson();
                        markFavJson.setDocumentGuids(documentIds);
                        markFavJson.setValue(add);
                        markFavJson.setOperation(OPERATION);
                        valnoRoApiManager.getWebOnlyApiClient().mark(markFavJson);
                    } else {
                        json = new MarkDocumentsSelectionVdrJson();
                        json.setDocumentGuids(documentIds);
                        json.setValue(add);
                        json.setOperation(OPERATION);
                        valnoRoApiManager.getWebOnlyApiClient().mark(workspace, json);
                    }
                    DocumentJson documentJson = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid());
                    if(documentJson != null) {
                        mDocument = new WDFile(documentJson);
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().error(TAG, "Caught exception while updating favorite", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                mSpinner.dismiss();
            }
        };
        // The local copy is updated right after the task is scheduled, without waiting for the
        // server; the task later replaces mDocument with the info it fetches.
        toggleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        WDFile file = (WDFile) mDocument;
        file.getDocumentJson().setStarred(add );
        mDocument.SetAddedToFavorites(add ? new Date() : null);
    }

    /**
     * Locks or unlocks the document on the pool with a blocking spinner. Before calling the server
     * it checks the current lock holder, and it reports success or failure with a toast.
     */
    protected void toggleLock(final boolean add) {
        AsyncTask<Void, Void, Void> toggleTask = new AsyncTask<Void, Void, Void>() {
            BulkOperationResultJson result = null;
            boolean stateAlreadyMatches = false;
            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mSpinner = new ProgressDialog(ViewerFragment.this.getActivity());
                Resources resources = getActivity().getResources();
                String spinnerTitle = resources.getString(R.string.lock_file);
                mSpinner.setTitle(spinnerTitle);
                mSpinner.setMessage(resources.getString(R.string.processing));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                    DocumentJson documentJson = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid());
                    String account = ValnoRoAccountManager.getMailFromAccountName(getActivity(), mAPIClient.getAccount().name);
                    // Trace: unlocking an unlocked file, or locking a file this account already
                    // holds, only updates the local locker and counts as success. Locking a file
                    // held by another address records that address and fails. Every other case
                    // calls the server.
                    if((TextUtils.isEmpty(documentJson.getLockingUserAddress()) && !add
                            || !TextUtils.isEmpty(documentJson.getLockingUserAddress()) && add &&
                            (documentJson.getLockingUserAddress().compareToIgnoreCase(account) == 0))) {
                        WDFile file = (WDFile) mDocument;
                        file.setLockingUserAddress(add ? mAPIClient.getAccount().name : null);
                        stateAlreadyMatches = true;
                        return null;
                    }else if( !TextUtils.isEmpty(documentJson.getLockingUserAddress()) && add &&
                            documentJson.getLockingUserAddress().compareToIgnoreCase(account) != 0){
                         WDFile file = (WDFile) mDocument;
                        file.setLockingUserAddress(documentJson.getLockingUserAddress());
                        Toast.makeText(getActivity(),R.string.file_lock_fail_toast, Toast.LENGTH_LONG).show();
                        return null;
                    }
                    if(add) {
                        LockDocumentsRequestJson lockDocumentsRequestJson = new LockDocumentsRequestJson();
                        // Integer.valueOf requires a numeric room id; a parse failure lands in the
                        // catch and is reported as failure.
                        lockDocumentsRequestJson.setRoomId(Integer.valueOf(mDocument.getRoom()));
                        Set<String> uuidSet = new HashSet<String>();
                        uuidSet.add(mDocument.getGuid());
                        lockDocumentsRequestJson.setDocumentUuids(uuidSet);
                        result =  valnoRoApiManager.getWebOnlyApiClient().lockDocuments(lockDocumentsRequestJson);
                    } else {
                        UnlockDocumentsRequestJson unlockDocumentsRequestJson = new UnlockDocumentsRequestJson();
                        unlockDocumentsRequestJson.setRoomId(Integer.valueOf(mDocument.getRoom()));
                        Set<String> uuidSet = new HashSet<String>();
                        uuidSet.add(mDocument.getGuid());
                        unlockDocumentsRequestJson.setDocumentUuids(uuidSet);
                        result = valnoRoApiManager.getWebOnlyApiClient().unlockDocuments(unlockDocumentsRequestJson);
                    }
                    // Only a full success refreshes mDocument, through another getDocumentInfo
                    // call.
                    if(result .isFullSuccess()) {
                        documentJson = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(mDocument.getGuid(), true, true, true);
                        if (documentJson != null) {
                            mDocument = new WDFile(documentJson);
                        }
                    }
                } catch (Exception e) {
                    // Any exception clears result, so onPostExecute shows the failure toast.
                    result = null;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                mSpinner.dismiss();
                // Success means either that the state already matched or that the server reported
                // full success.
                if(stateAlreadyMatches || (result!=null && result.isFullSuccess())) {
                    Toast.makeText(getActivity(), (add ? R.string.file_lock_success_toast : R.string.file_lock_unlock_toast), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), (add ? R.string.file_lock_fail_toast : R.string.file_unlock_fail_toast), Toast.LENGTH_LONG).show();
                }
            }
        };
        toggleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stored until the comments screen opens; updateCommentsCounter or a direct showComments uses
     * it once.
     */
    public void setCommentLink(String link, Boolean reply) {
        mCommentLink = link;
        mCommentLinkReply = reply;
    }

    /**
     * Always false, so mCanDocuSign stays false and the signing item stays hidden.
     */
    private boolean canDocuSign() {
        return false;
    }
    /**
     * Asks for confirmation before starting the upload task; cancel does nothing.
     */
    private void handleDocuSign() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_docu_sign_message)
                .setPositiveButton(R.string.confirm_docusign_button, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DocuSignTask();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
                .setCancelable(false).show();
    }

    /**
     * Uploads the document guid and opens the returned sender view URI in BrowserActivity; a null
     * result, including after a logged exception, shows a failure toast instead.
     */
    private void DocuSignTask() {
        AsyncTask<Void, Void, DocuSignURLJson> task = new AsyncTask<Void, Void, DocuSignURLJson>() {
            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                mSpinner = new ProgressDialog(getActivity());
                Resources resources = getActivity().getResources();
                String spinnerTitle = resources.getString(R.string.performing_docusign_spinner_title);
                mSpinner.setTitle(spinnerTitle);
                mSpinner.setMessage(resources.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected DocuSignURLJson doInBackground(Void... params) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                DocuSignURLJson docuSignURLJson = null;
                DocuSignUploadJson docUploadJson = new DocuSignUploadJson();
                List<String> guids = new ArrayList<String>();
                guids.add(mDocument.getGuid());
                docUploadJson.setDocumentGuids(guids);
                try {
                    docuSignURLJson = valnoRoApiManager.getWebOnlyApiClient().uploadToDocuSign(docUploadJson);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return docuSignURLJson;
            }

            @Override
            protected void onPostExecute(DocuSignURLJson url) {
                mSpinner.dismiss();
                if (url == null){
                    Toast.makeText(getActivity(), getString(R.string.docusign_failed_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("file_path", url.getSenderViewUri());
                startActivity(intent);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With comment permission, CommentsActivity is opened with the document, account, cached
     * comment list, user and pending link. mWasSwitchedToComments blocks a second launch until
     * onResume. Without permission, a dialog offers to request it.
     */
    private void showComments() {
        if(mDocument.getPermissionsJson().getComment() == Boolean.TRUE) {
            if(mWasSwitchedToComments) {
                return ;
            }
            mWasSwitchedToComments = true;
            Intent intent = new Intent(getActivity(), CommentsActivity.class);
            intent.putExtra("document_detail", mDocument);
            intent.putExtra("activeAccount", mAPIClient.getAccount());
            intent.putExtra("document_comments", mCommentsList);
            intent.putExtra("user_detail", mUserDetails);
            intent.putExtra("document_link_comments", mCommentLink);
            intent.putExtra("document_link_comments_reply", mCommentLinkReply);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.comments_appear_up, R.anim.no_anim);
        } else {

            AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
            mAlertDialog.setMessage(getActivity().getString(R.string.comment_request_permission));
            mAlertDialog.setTitle(getActivity().getString(R.string.document_no_view_permission_positive_button));
            // The positive button is added with an empty Message. Its click handling is attached
            // in onShow, where a View listener replaces the dialog's own dismiss-on-click, so the
            // dialog stays open and is passed to RequestPermissionTask.
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.comment_request_button), new Message());
            final AlertDialog alertDialog = mAlertDialog;
            mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button button = ( (AlertDialog) dialog ).getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            new RequestPermissionTask((AppCompatActivity)getActivity(), RequestPermissionTask.PermissionType.DOCUMENT,
                                    mDocument.getGuid(), mDocument.getFolder(), false, mAPIClient.getAccount(), alertDialog, PermissionRequestTypeExternalInterface.COMMENT,
                                    false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                }
            });
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

        }
        // The pending link is used at most once, whether or not the comments opened.
        mCommentLink =null;
        mCommentLinkReply = null;
    }

    /**
     * Returning from the comments screen refreshes the counter and allows the comments to be
     * opened again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mWasSwitchedToComments) {
            updateCommentsCounter();
            mWasSwitchedToComments = false;
        }
    }

    /**
     * Refreshes the comment count in three steps on the comments counter and button, which must
     * already be wired by onPrepareOptionsMenu.
     */
    private void updateCommentsCounter() {
                new AsyncTask<Void, Void, Void>(){
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            if(!IManageUtil.isImanage(((WDFile)mDocument).getDocumentJson())) {
                                final ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                                listDocumentCommentsJson.setDocumentUuid(mDocument.getGuid());
                                mCommentsList = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
                            }
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // A missing list shows an empty string rather than 0. A pending comment
                        // link opens the comments once the count is in.
                        mNumberOfComments = (mCommentsList != null && mCommentsList.getItems() != null) ? String.valueOf(mCommentsList.getItems().size()) : "";
                        mCommentsCounter.setText(mNumberOfComments);
                        if(IManageUtil.isImanage(mWorkspaceId)){
                            commentsBtn.setVisible(false);
                        }else {
                            commentsBtn.setVisible(true);
                        }
                        if(mCommentLink!=null) {
                            showComments();
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Runs on the main thread: the cache is read at once and the previous
                        // count string is shown. The background step then reads the synced cache,
                        // and it is skipped for IManageUtil documents.
                        try{
                            final ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                            listDocumentCommentsJson.setDocumentUuid(mDocument.getGuid());
                            mCommentsList =  ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listComments(listDocumentCommentsJson);
                            mCommentsCounter.setText(mNumberOfComments);
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True when the name's MIME group is PRESENTATION. A null document or name gives false, so the
     * general view-mode key is used.
     */
    private boolean isPowerPointDocument(){
        return mDocument != null && mDocument.getName() != null && ValnoroUtils.getMimeGroupFromFilename(mDocument.getName()).equals(MimeGroup.PRESENTATION);
    }

    /**
     * Asks for the PDF password and reloads without setting up the progress view again; cancel
     * finishes the activity.
     */
    private void showPasswordDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.password_layout, null);
        final EditText password = (EditText) view.findViewById(R.id.password);
        final AlertDialog passWordDialog = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.protected_pdf_title))
                .setMessage(getString(R.string.protected_pdf_message))
                .setView(view)
                .setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPassWord = password.getText().toString();
                        startLoadingDocument(false);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }).setCancelable(false).show();
        // The open button starts disabled and is enabled only while the field is non-empty, so an
        // empty password is never submitted.
        passWordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passWordDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });
    }

    public void onDeviceMenuClick() {
    }

    @Override
    public void onRefreshCompleted() {
    }

    @Override
    public void onRefreshStart(boolean isStarted) {
    }
}
