/*
 * Drives one collapsible section of the home page: an abstract list adapter that loads its items
 * from local storage, shows at most five rows plus a footer row, and lets the user flip the
 * section's date sort order, which is kept in shared preferences. Subclasses supply the data hooks
 * (getObjectsFromLocal, getSortPrefKey, update, updateAfterSort, showAll,
 * shouldHideSectionOnEmpty, the title and sort-text resources) and feed fresh results back through
 * repopulateData, which redraws the list and the empty, loading and sort-button states. Row views
 * registered in mRows under a file guid let upload, download and offline-caching progress be
 * written straight into the visible row. Tapping an item routes folders and workspaces to the
 * folder list screen and documents through a chain of permission, expiry and network checks before
 * the HomePageListener opens them.
 */
package com.solmetro.valnoro.adapter;

import android.Manifest;
import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.EmbeddedNotificationsListActivity;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.ExpandedListView;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class HomePageSectionBaseAdapter<T extends Serializable, U extends BaseJson> extends BaseAdapter implements HomePageSectionAdapterInterface<T, U> {

    /**
     * Number of item rows a section shows before getCount adds a footer row, and the default value
     * returned by getMaxLines.
     */
    private static final int MAX_LINES_WITHOUT_FOOTER = 5;

    protected HomePageActivity mActivity;
    protected ValnoRoApiManager mApiManager;
    protected ValnoRoAPIClient mApiClient;
    /**
     * Static, so it is shared by every section adapter; each constructor overwrites it with the
     * inflater of the activity it was given, and showSortByDialog also reads it.
     */
    protected static LayoutInflater inflater;
    /**
     * Set to true by the first repopulateData call that gets a non-null list, and reported through
     * isReady.
     */
    private boolean mIsReady = false;
    protected boolean mFinishedWebLoad = false;//Has the list finished the web load?
    private View.OnClickListener mContextMenuClickListener;

    /**
     * Row views keyed by file guid, read by the upload and download progress setters; a guid with
     * no entry is ignored, and the map is emptied whenever the data is replaced so stale rows are
     * not updated.
     */
    protected Map<String, View> mRows = new HashMap<String, View>();
    /**
     * Guid and percentage of the last download progress actually drawn, used to drop repeated
     * progress events when the row cannot report its own current value.
     */
    protected String mLastDownloadProgressFileGuid = null;
    protected int mLastDownloadProgressPercentage = 0;
    private List<T> mObjects;
    protected boolean mIsSortDescending = true;

    protected ExpandedListView mListView;
    protected View mProgressView;
    protected View mMainView;
    private WDMenuDialog mContextMenuDialog;
    protected View mEmptyLayout;
    protected View mListLayout;
    protected View mSectionLayout;
    protected TextView mSectionTitleTextView;
    protected ImageView mSectionSortButtonImage;
    /**
     * Tri-state footer mode: TRUE shows all rows with a "show less" footer, FALSE shows the first
     * rows with a "show more" footer, and null shows the first rows with a "show all" footer that
     * calls showAll instead of toggling.
     */
    private Boolean mIsExpanded;

    HomePageListener mHomePageListener;

    /**
     * Callbacks the adapter raises toward the hosting home page: item taps, "show all" requests,
     * completion of a refresh, and opening or downloading a document.
     */
    public interface HomePageListener {
        void onItemClicked();

        void onShowAll(String sectionName, int numOfItems, boolean showLocation);

        void onRefreshDone();

        void onHandleViewOrDownloadDocumentWifiCheck(FolderOrDocument fod);
    }

    /**
     * Wires the adapter to its views and to the list. The sort direction is read from preferences
     * before updateSortButtonImage runs so the first icon drawn matches the stored order, and the
     * items are loaded from local storage before the list is attached so getCount has data from
     * the start.
     */
    public HomePageSectionBaseAdapter(ValnoRoApiManager apiManager,
                                      ValnoRoAPIClient client,
                                      HomePageActivity activity, HomePageListener listener,
                                      ExpandedListView listView, View progressView, View mainView, View listLayout,
                                      View footerWithShowMoreLess, View sectionLayout,
                                      TextView sectionTitleTextView,
                                      ImageView sectionSortButtonImage,
                                      Boolean isExpanded) {

        this.mActivity = activity;
        this.mApiManager = apiManager;
        this.mApiClient = client;
        mHomePageListener = listener;

        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(activity);
        // The preference stores "ascending", so it is inverted here; with no stored value the
        // default of false makes the section sort descending.
        mIsSortDescending = !prefs.getBoolean(getSortPrefKey(), false);

        mObjects = getObjectsFromLocal();

        mSectionTitleTextView = sectionTitleTextView;
        mSectionSortButtonImage = sectionSortButtonImage;
        updateSortButtonImage();
        // The sort button carries this adapter as its tag, so code holding only the button can
        // reach the section it belongs to.
        mSectionSortButtonImage.setTag(this);
        mSectionSortButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortByDialog();
            }
        });
        updateSectionTitle();
        mProgressView = progressView;
        mMainView = mainView;
        mListLayout = listLayout;

        // The view passed as footerWithShowMoreLess is used as this section's empty-state layout,
        // shown by showNoResults when there are no items.
        mEmptyLayout = footerWithShowMoreLess;
        mSectionLayout = sectionLayout;
        mIsExpanded = isExpanded;
        mListView = listView;
        mListView.setAdapter(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                onListItemClick((ListView) parent, v, pos, id);
            }
        });

        // Hides the whole section from the start when the subclass asks for that on empty;
        // showNoResults makes it visible again once items arrive.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionLayout.setVisibility(shouldHideSectionOnEmpty() ? View.GONE : View.VISIBLE);
    }

    protected WDMenuDialog getContextMenuDialog() {
        return mContextMenuDialog;
    }

    protected void setContextMenuDialog(WDMenuDialog contextMenuDialog) {
        this.mContextMenuDialog = contextMenuDialog;
    }

    protected View.OnClickListener getContextMenuClickListener() {
        return mContextMenuClickListener;
    }

    protected void setContextMenuClickListener(View.OnClickListener contextMenuClickListener) {
        this.mContextMenuClickListener = contextMenuClickListener;
    }

    /**
     * Sets the visibility of the sort button, the list and the empty layout from the current item
     * count; with 0 items the section either disappears or shows its empty layout, and any other
     * count shows the list.
     */
    protected void showNoResults() {
        //only show sort button if there's more than one result
        mSectionSortButtonImage.setVisibility(getNumObjects() < 2 ? View.INVISIBLE : View.VISIBLE);
        if (getNumObjects() == 0) {
            if (shouldHideSectionOnEmpty()) {
                mSectionLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mListLayout.setVisibility(View.GONE);
            }
        } else {
            mSectionLayout.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Convenience form of the subclass's update with both flags false.
     */
    public void update() {
        update(false, false);
    }

    /**
     * Replaces the list contents in place, keeping the same mObjects instance. Nothing happens if
     * items is null or if cleanup has already nulled mObjects. The list is redrawn before
     * onRefreshDone fires, and the sort icon, empty state and title are refreshed afterwards so
     * they reflect the new count.
     */
    protected void repopulateData(List<T> items, boolean updateCaching) {
        if (items != null && mObjects != null) {
            mIsReady = true;
            // Cached row views belong to the old rows, so they are dropped before the new items
            // are shown.
            mRows.clear();
            mObjects.clear();
            mObjects.addAll(items);
            showHideSectionLoadingProgressView(false);
            this.notifyDataSetChanged();
            if (mHomePageListener != null) {
                mHomePageListener.onRefreshDone();
            }
            this.notifyDataSetChanged();
            updateSortButtonImage();
            showNoResults();
            updateSectionTitle();
        }
    }

    /**
     * Detaches the adapter: after this getNumObjects returns 0, repopulateData does nothing, and
     * the sort icon runnable skips its work because mActivity is null.
     */
    public void cleanup() {
        if (mObjects != null) {
            mObjects.clear();
        }
        mObjects = null;
        mActivity = null;
    }

    /**
     * Chooses the footer layout from mIsExpanded; it must stay paired with getFooterViewId, which
     * names the clickable view inside that same layout.
     */
    private int getFooterResourceId() {
        if(Boolean.TRUE.equals(mIsExpanded)){
            return R.layout.home_page_footer_show_less_row_layout;
        }
        if(Boolean.FALSE.equals(mIsExpanded)){
            return R.layout.home_page_footer_show_more_row_layout;
        }

        return R.layout.home_page_footer_show_all_row_layout;
    }

    /**
     * Id of the clickable footer view inside the layout chosen by getFooterResourceId for the same
     * mIsExpanded value.
     */
    private int getFooterViewId() {
        if(Boolean.TRUE.equals(mIsExpanded)){
            return R.id.layoutShowLessFooter;
        }
        if(Boolean.FALSE.equals(mIsExpanded)){
            return R.id.layoutShowMoreFooter;
        }

        return R.id.layoutShowAllFooter;
    }

    /**
     * Counts list rows including the footer. With maxLines 5: 3 items give 3 rows and no footer; 8
     * items give 6 rows collapsed or in show-all mode, and 9 rows when expanded, the last row
     * being the footer.
     */
    @Override
    public int getCount() {
        int numObjects = getNumObjects();
        int maxLines = getMaxLines();
        if(numObjects <= maxLines){
            return numObjects;
        }
        // Both null and FALSE show only the first maxLines items, the difference being which
        // footer is drawn.
        if(mIsExpanded == null || Boolean.FALSE.equals(mIsExpanded)){
            return maxLines + 1;
        }
        return numObjects + 1;
    }

    protected int getNumObjects() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes straight into the item list, so a position must be below getNumObjects; the
        // footer row has no item behind it.
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds only the footer row here; for every earlier position, and whenever there is no footer
     * because all items fit, it returns null, leaving item rows to the subclass.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = getCount();

        // Only the last row can be the footer, e.g. with 6 rows only position 5 goes on.
        if(position < count - 1){
            return null;
        }

        // A count of maxLines or less means every item fits and getCount added no footer row.
        if(count <= getMaxLines()){
            return null;
        }

        // footer
        View view = inflater.inflate(getFooterResourceId(), null);
        // A fresh footer view is inflated on every call rather than reusing convertView, because
        // its layout changes with mIsExpanded.
        view.findViewById(getFooterViewId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In toggle mode the click flips between expanded and collapsed and redraws, so
                // getCount and the footer layout switch together; in show-all mode it hands over
                // to showAll instead.
                if(mIsExpanded != null){
                    mIsExpanded = Boolean.TRUE.equals(mIsExpanded) ? Boolean.FALSE : Boolean.TRUE;
                    notifyDataSetChanged();
                }else{
                    showAll();
                }
            }
        });

        return view;
    }

    /**
     * Default row limit before the footer; subclasses can override it to change both getCount and
     * the footer threshold.
     */
    @Override
    public int getMaxLines() {
        return MAX_LINES_WITHOUT_FOOTER;
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public boolean isFinishedWebLoad() {
        return mFinishedWebLoad;
    }

    /**
     * Account of the API client passed to the constructor, used when the generic context-menu
     * handler is invoked.
     */
    protected Account getAccount() {
        return mApiClient.getAccount();
    }

    /**
     * Selects the item on the activity and passes it as a one-element list to the shared clear
     * handler.
     */
    private void handleClearOperation(final FolderOrDocument fod, String workspaceId) {
        mActivity.setSelFolderOrDoc(fod);
        ArrayList<FolderOrDocument> fods = new ArrayList<>();
        fods.add(fod);
        FolderAndDocumentListActivity.handleClearOperation(mActivity, fods);
    }


    /**
     * Dispatches a row-menu choice by its button id, then closes the context menu dialog if one
     * has been stored, whichever branch ran.
     */
    protected void fodOnClick(FolderOrDocument fod, int which, boolean isContextMenu, String locationName) {
        switch (which) {
            case R.id.view_menu_button:
                mHomePageListener.onHandleViewOrDownloadDocumentWifiCheck(fod);
                break;

            case R.id.open_with_row_menu_button:
                mActivity.setSelFolderOrDoc(fod);

                // Selects the document first so that once the storage permission is granted the
                // activity knows which item to act on; 202 is the request code passed along with
                // it.
                mActivity.checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
                break;

            case R.id.clear_shared_with_me_fod_row_menu_button:
                handleClearOperation(fod, locationName);
                break;
            default:
                // Any other menu id goes to the generic handler with a one-item selection, this
                // document as the current item, and null for the folder-level arguments.
                mActivity.setSelFolderOrDoc(fod);
                List<FolderOrDocument> allFolderToFodLevel = new ArrayList<>();
                allFolderToFodLevel.add(fod);
                FolderAndDocumentListActivity.fodContextMenuOnClick( mActivity,
                        getAccount(),
                        which,
                        locationName,
                        null,
                        null,
                        allFolderToFodLevel,
                        fod,
                        isContextMenu,
                        mActivity.getUserDetails(),
                        false);
                break;
        }

        Dialog dialog = getContextMenuDialog();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handles a tap on a row item; a null item is ignored.
     */
    protected void performItemClick(FolderOrDocument item) {
        if (item == null) return;

        // Workspaces open at their root with their capabilities; any other folder is cast to
        // WDFolder and opened at its own id, with null capabilities when the folder has none.
        if (item.isFolder()) {
            if(item instanceof WDWorkspace){
                WDWorkspace ws = (WDWorkspace) item;

                FolderAndDocumentListActivity.startActivity(mActivity,
                        ws.getWorkspaceId(),
                        null,
                        null,
                        ws.getName(),
                        null, //folderStack
                        null,
                        mActivity.getUserDetails(),
                        false,
                        false,
                        ws.getWorkspaceCapabilities().toString());
            }else {
                WDFolder folder = (WDFolder) item;

                String folderCapabilitiesString = null;
                Set<WorkspaceCapabilityType> folderCapabilities = folder.getFolderCapabilities();
                if (folderCapabilities != null) {
                    folderCapabilitiesString = folderCapabilities.toString();
                }

                FolderAndDocumentListActivity.startActivity(mActivity,
                        folder.getRoom(),
                        folder.getId().toString(),
                        null,
                        folder.getName(),
                        "",
                        null, //folderStack
                        mActivity.getUserDetails(),
                        false,
                        false,
                        folderCapabilitiesString,
                        folder.getCmisFolder(),
                        folder.getGuid());
            }

        } else {
            // A parent folder id is passed only when the full path has a slash past index 1:
            // "/a/b.doc" has its last slash at 2 and keeps the parent id, while "/b.doc" has it at
            // 0 and passes null.
            Integer docParentFolderId = item.getFullPath() != null && item.getFullPath().lastIndexOf("/") > 1 ? item.getParentFolderId() : null;
            String workspaceId = item.getRoom();
            String cmisId = null;
            // CMIS workspaces, and items without a workspace, are identified differently: iManage
            // items use their parent folder id, while others use the CMIS folder path, and the
            // workspace id is replaced by its CMIS form.
            if (ValnoroSdkCmis.isWorkspaceCmis(item.getRoom()) || item.getRoom() == null) {
                if (item.getRoom() != null && IManageUtil.isImanage(item.getRoom())) {
                    docParentFolderId = item.getParentFolderId();
                } else {
                    cmisId = item.getCmisFolder();
                    // When the stored CMIS path ends with the file name it is cut back to its
                    // folder, e.g. "docs/q1/report.pdf" with filename "report.pdf" becomes
                    // "docs/q1".
                    if (cmisId.endsWith(item.getFilename())) {
                        cmisId = cmisId.substring(0, cmisId.lastIndexOf("/"));
                    }
                }
                workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(item.getRoom());
            }
            // The last-usage record is updated before any permission check, so it runs even when
            // the document then turns out not to be viewable.
            ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), item.getGuid(), workspaceId, docParentFolderId, cmisId);

            // Checks run in a fixed order and the first match wins: an expired document asks for a
            // time extension, a passed permission expiry date shows a no-permission message, a
            // spotlight document is web-only, and only then are view or download rights
            // considered.
            if (FolderAndDocumentListAdapter.isExpiredDoc(item)) {
                EmbeddedNotificationsListActivity.requestPermission(mActivity, mActivity.getValnoRoAPIClient().getAccount(), RequestPermissionTask.PermissionType.DOCUMENT, PermissionRequestTypeExternalInterface.TIME_EXTENSION, item.getGuid(), item.getFolder(), mActivity.getString(R.string.document_no_view_permission_on_device_msg_file));
            } else if (item.getPermissionsJson() != null && item.getPermissionsJson().getExpirationDate() != null && item.getPermissionsJson().getExpirationDate().before(new Date())) {
                CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.view_document), mActivity.getString(R.string.document_no_view_permission_msg));
            } else if (item.getPermissionsJson() != null && item.getPermissionsJson().getSpotlight()) {
                CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.view_document), mActivity.getString(R.string.document_view_on_web_only));
            } else if (item.isViewable() || item.canDownloadOriginal() || item.isBeforeConversionOnDemand() || item.isViewableInSmartOffice()) {
                // The document has "view" or "download original" or "before conversion" or "isViewableInSmartOffice" permissions.
                if (NetworkHelper.isDataNetworkAvailable(mActivity)) {
                    // With a data network available the listener handles opening or downloading,
                    // including any Wi-Fi check.
                    mHomePageListener.onHandleViewOrDownloadDocumentWifiCheck(item);
                } else if(FolderOrDocument.CacheStatus.IN_PROGRESS.equals(item.getCacheStatus()) || FolderOrDocument.CacheStatus.PENDING.equals(item.getCacheStatus())) {
                    // Offline, a document whose caching is still pending or in progress cannot be
                    // opened yet, so a partial-cache error is shown.
                    CommonExceptionHandler.handleError(mActivity, ResultCode.DOCUMENT_CACHED_PARTIAL, null);
                }else if (FolderOrDocument.CacheStatus.NOT_CACHED.equals(item.getCacheStatus()) || !item.canSaveForOffline()) {
                    CommonExceptionHandler.handleError(mActivity, ResultCode.DOCUMENT_NOT_FOR_OFFLINE, null);
                } else {
                    // Offline with a completed cache and offline saving allowed, the document is
                    // opened through the listener from its cached copy.
                    mHomePageListener.onHandleViewOrDownloadDocumentWifiCheck(item);
                }
            } else {
                // Without any view, download or conversion right the user is offered a permission
                // request instead.
                CommonExceptionHandler.showRequestPermissionDialog(mActivity, null, false, item.getGuid(), null, null, mActivity.getValnoRoAPIClient().getAccount());
            }
        }
    }

    /**
     * Writes upload progress into the row registered for the guid and returns that row, or null
     * when no row is registered.
     */
    public View setRowViewUploadText(String uploadingFileGuid, long uploaded, long total) {
        if (!mRows.containsKey(uploadingFileGuid)) {
            return null;
        }

        View uploadingFolderOrDoc = mRows.get(uploadingFileGuid);
        ProgressBar pb = (ProgressBar) uploadingFolderOrDoc.findViewById(R.id.saveForOfflineProgress);
        TextView createdTime = (TextView) uploadingFolderOrDoc.findViewById(R.id.location);
        // Multiplies before dividing in long arithmetic so small fractions are not lost, e.g. 512
        // of 2048 bytes gives 51200 / 2048 = 25.
        int uploadPercentage = (int) ((100 * uploaded) / total);
        // Caps the bar at 100 when more bytes than the total are reported.
        if (uploadPercentage > 100) {
            uploadPercentage = 100;
        }
        String progressText = UploadTask.getUploadProgressText(mActivity, uploaded, total);

        // The location line is hidden so the progress text takes its place.
        createdTime.setVisibility(View.GONE);
        pb.setProgress(uploadPercentage);

        setProgressText(uploadingFolderOrDoc, progressText, uploadingFileGuid);

        // The cancel control is removed once every byte is sent, since there is nothing left to
        // cancel.
        if (uploaded >= total) {
            uploadingFolderOrDoc.findViewById(R.id.cancel_progress).setVisibility(View.GONE);
        }

        return uploadingFolderOrDoc;
    }

    /**
     * Shared wrapper that writes progress text into a row through the folder list adapter, with
     * empty extra text and the false flag.
     */
    private void setProgressText(View uploadingFolderOrDoc, String progressText, String uploadingFileGuid) {
        FolderAndDocumentListAdapter.setDownloadProgressText(mApiManager, mApiClient, mActivity, uploadingFolderOrDoc, uploadingFileGuid, progressText, false, "", null);
    }

    /**
     * Writes download progress into the registered row for the guid; events for unknown guids are
     * dropped.
     */
    public void setRowViewDownloadText(String downloadingFileGuid, int percentage) {
        if (!mRows.containsKey(downloadingFileGuid)) {
            return;
        }

        View downloadingFolderOrDoc = mRows.get(downloadingFileGuid);

        // Rows whose description text has no "|" separator are skipped and left unchanged.
        if (downloadingFolderOrDoc == null || !((TextView)downloadingFolderOrDoc.findViewById(R.id.description)).getText().toString().contains("|")) {
            return;
        }

        // The status icon is shown and the offline-saving label hidden while a download is
        // reported.
        ImageView statusImage = (ImageView) downloadingFolderOrDoc.findViewById(R.id.imgDownloadStatus);
        statusImage.setVisibility(View.VISIBLE);
        ProgressBar pb = (ProgressBar) downloadingFolderOrDoc.findViewById(R.id.saveForOfflineProgress);
        ImageView statusIcon = (ImageView) downloadingFolderOrDoc.findViewById(R.id.imgDownloadStatus);
        pb.setVisibility(View.VISIBLE);
        TextView createdTime = (TextView) downloadingFolderOrDoc.findViewById(R.id.location);
        TextView savingForOfflineText = ((TextView) downloadingFolderOrDoc.findViewById(R.id.saving_for_offline));
        savingForOfflineText.setVisibility(View.GONE);

        // On completion the bar is hidden, the icon tint cleared, the name reset to wrap-content
        // with zero margins and the progress text cleared, then the section reloads so the row
        // shows its final state.
        if (percentage == 100) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 0, 0, 0);

            pb.setVisibility(View.GONE);
            statusIcon.setColorFilter(null);
            ((TextView) downloadingFolderOrDoc.findViewById(R.id.name)).setLayoutParams(params);

            setProgressText(downloadingFolderOrDoc, null, downloadingFileGuid);

            update(true, false);
        } else {


            boolean skipUpdate = false;
            // Reads the percentage the row currently displays, which may be null when it cannot be
            // read.
            Integer currPercentage = FolderAndDocumentListAdapter.getCurrentDownloadProgressPercentage(mActivity, downloadingFolderOrDoc);

            // Negative progress is treated as 0.
            if (percentage <= 0) {
                percentage = 0;
            }

            //avoid jittery progress bar
            if (currPercentage != null && currPercentage.intValue() >= percentage) {
                skipUpdate = true;
            } else if (currPercentage == null) {
                // When the row's own value cannot be read, a repeat of the last drawn percentage
                // for the same guid is skipped; a last value of 0 never causes a skip.
                if (mLastDownloadProgressFileGuid != null &&
                        mLastDownloadProgressPercentage != 0 &&
                        mLastDownloadProgressFileGuid.equals(downloadingFileGuid)) {
                    if (mLastDownloadProgressPercentage == percentage) {
                        skipUpdate = true;
                    }
                }
            }

            // Only an applied update is remembered, so the next duplicate check compares against
            // what is actually on screen, e.g. 45% after 40% is drawn but 35% after 40% is not.
            if (!skipUpdate) {
                mLastDownloadProgressFileGuid = downloadingFileGuid;
                mLastDownloadProgressPercentage = percentage;

                createdTime.setVisibility(View.GONE);
                pb.setProgress(percentage);
                setProgressText(downloadingFolderOrDoc, mActivity.getString(R.string.downloading) + " " + percentage + "%", downloadingFileGuid);
            }
        }
    }

    /**
     * Instance form that unpacks the view holder's widgets and passes them to the static overload;
     * the downloadStatusLayout argument is not used.
     */
    public void setCacheStatus(FolderOrDocument item,
                               FolderAndDocumentListAdapter.ViewHolder Viewholder, View downloadStatusLayout) {
        setCacheStatus(mActivity, mApiManager, mApiClient, item, Viewholder.saveForOfflineProgress,
                Viewholder.btnCancelProgress, Viewholder.imgDwnloadStatus, Viewholder.saving_for_offline,
                Viewholder.details, Viewholder.detailsEllipsized, Viewholder.statusIconsLayout);
    }

    /**
     * Sets a row's offline-caching indicators from the item's cache status: cached items show the
     * saved icon, pending or in-progress items show a queue or saving icon and a status text, and
     * every other status hides the indicators.
     */
    public static void setCacheStatus(AbstractBaseListActivity activity,
                                ValnoRoApiManager apiManager,
                                ValnoRoAPIClient apiClient,
                                FolderOrDocument item,
                               ProgressBar saveForOfflineProgress,
                               ImageView cancelProgress,
                               ImageView imgDownloadStatus,
                               TextView saving_for_offline,
                               TextView details,
                               TextView detailsEllipsized,
                               LinearLayout statusIconsLayout) {

        final FolderOrDocument.CacheStatus cacheStatus = item.getCacheStatus();
        if(FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus)) {
            saveForOfflineProgress.setVisibility(View.GONE);
            cancelProgress.setVisibility(View.GONE);
            setDownloadStatus(imgDownloadStatus, R.drawable.indication_saved, View.VISIBLE);
            saving_for_offline.setVisibility(View.GONE);
            imgDownloadStatus.setColorFilter(null);
        } else if (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) || FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus)) {
            // Pending items get the queue icon and in-progress items the saving icon; the folder
            // branch may then replace it.
            setDownloadStatus(imgDownloadStatus, FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus) ? R.drawable.indication_saving_queue : R.drawable.indication_saving, View.VISIBLE);

            if (item.isFolder()) {
                // A folder counts as still saving only while the background caching process runs;
                // otherwise it is shown as saved even though its status is pending or in progress.
                if(activity.getBackgroundUpdateManager().isCachingProcessActive()) {
                    setDownloadStatus(imgDownloadStatus, FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus) ? R.drawable.indication_saving_queue : R.drawable.indication_saving, View.VISIBLE);

                    saving_for_offline.setVisibility(View.VISIBLE);
                    // The label reads "suspended, no Wi-Fi" when internet transfer is restricted
                    // and "saving for offline" otherwise.
                    String savingForOfflineString = activity.getString(!ValnoroUtils.shouldRestrictInternetDataTransfer(activity) ? R.string.saving_for_offline_dots : R.string.suspended_no_wifi);

                    // The text is rewritten only when it lacks the current label or the "|"
                    // separator, so repeated calls leave an already correct label alone;
                    // non-breaking spaces keep the separator attached to the label.
                    if(!saving_for_offline.getText().toString().contains(savingForOfflineString) || !saving_for_offline.getText().toString().contains("|")) {
                        saving_for_offline.setText("\u00a0|\u00a0" + savingForOfflineString);
                    }
                } else {
                    setDownloadStatus(imgDownloadStatus, R.drawable.indication_saved, View.VISIBLE);
                    saving_for_offline.setVisibility(View.GONE);
                }
            } else {
                // Documents whose details already show "downloading" are left alone so the live
                // download percentage is not overwritten.
                if(details.getText() != null && !details.getText().toString().contains(activity.getString(R.string.downloading))){
                    boolean shouldRestrict = ValnoroUtils.shouldRestrictInternetDataTransfer(activity);
                    // A forced update without Wi-Fi counts as saving even when transfer is
                    // restricted.
                    String savingForOfflineString = activity.getString((!shouldRestrict ||
                            activity.getBackgroundUpdateManager().isForceUpdateNoWifi()) ? R.string.saving_for_offline_dots : R.string.suspended_no_wifi);

                    if(!details.getText().toString().contains(savingForOfflineString)){
                        FolderAndDocumentListAdapter.setDownloadProgressText(apiManager,
                                apiClient,
                                activity,
                                details,
                                detailsEllipsized,
                                statusIconsLayout,
                                item.getGuid(),
                                savingForOfflineString,
                                false,
                                "",
                                null);
                    }
                    // The status icons row is made visible whenever this document branch runs,
                    // including when the text was already correct.
                    statusIconsLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Any other status, including a null one, hides the bar, the label, the cancel control
            // and the status icon.
            saveForOfflineProgress.setVisibility(View.GONE);
            saving_for_offline.setVisibility(View.GONE);
            cancelProgress.setVisibility(View.GONE);
            setDownloadStatus(imgDownloadStatus, R.drawable.indication_saving, View.GONE);
        }
    }

    /**
     * Sets the icon and the visibility together so the two are always changed as one step.
     */
    private static void setDownloadStatus(ImageView imgDownloadStatus, int icon, int visibility) {
        imgDownloadStatus.setImageResource(icon);
        imgDownloadStatus.setVisibility(visibility);
    }

    /**
     * Posts the icon change to the UI thread; the null check inside the runnable covers cleanup
     * happening between posting and running.
     */
    private void updateSortButtonImage(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    if (HomePageSectionBaseAdapter.this.mActivity != null) {
                        mSectionSortButtonImage.setImageResource(mIsSortDescending ? R.drawable.wd_ic_sort_descending_black_24dp : R.drawable.wd_ic_sort_ascending_black_24dp);
                    }

            }
        });
    }

    /**
     * Posts the dialog build to a Handler on the calling thread, which is the sort button click on
     * the UI thread. Picking an option saves the direction, refreshes the icon, asks the subclass
     * to re-sort and closes the dialog.
     */
    private void showSortByDialog() {
        Handler uiHandler = new Handler();
        uiHandler.post(new Runnable() {
            public void run() {
                final AlertDialog MenuDialog = new AlertDialog.Builder(mActivity).create();

                LayoutInflater inflater = HomePageSectionBaseAdapter.inflater;
                View layout = inflater.inflate(R.layout.section_sort_dialog, null);
                MenuDialog.setView(layout);
                MenuDialog.setCancelable(true);

                TextView sectionTitle = (TextView) layout.findViewById(R.id.sectionSortTitle);
                TextView sectionDescription = (TextView)layout.findViewById(R.id.sectionSortDesc);


                sectionTitle.setText(mActivity.getString(getSortSectionTitleResId()));

                setSortDescText(sectionDescription);

                RadioButton radioButtonSortByDateNewestOldest = (RadioButton) layout.findViewById(R.id.sortbydate_newest_oldest);
                RadioButton radioButtonSortByDateOldestNewest = (RadioButton) layout.findViewById(R.id.sortbydate_oldest_newest);

                // The current direction is checked before the change listener is attached, so this
                // initial selection does not save, re-sort or close the dialog.
                if (mIsSortDescending) {
                    radioButtonSortByDateNewestOldest.setChecked(true);
                } else {
                    radioButtonSortByDateOldestNewest.setChecked(true);
                }

                RadioGroup rg1 = (RadioGroup) layout.findViewById(R.id.radGroup1);
                // The listener is attached only after the initial check so that just real user
                // choices trigger it.
                rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        switch (checkedId) {
                            case R.id.sortbydate_oldest_newest:
                                mIsSortDescending = false;
                                break;

                            case R.id.sortbydate_newest_oldest:
                                mIsSortDescending = true;
                                break;
                        }
                        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(mActivity);
                        // Stored inverted to match the constructor's read; commit writes
                        // synchronously so the value is saved before the dialog closes.
                        prefs.edit().putBoolean(getSortPrefKey(), !mIsSortDescending).commit();

                        updateSortButtonImage();
                        updateAfterSort();

                        MenuDialog.dismiss();
                    }
                });

                MenuDialog.show();
            }
        });
    }

    /**
     * Fills the sort description and colors the inserted sort-by word with R.color.under_blue.
     */
    private void setSortDescText(TextView sectionDescription) {
        String baseStr = mActivity.getString(R.string.home_page_section_sort_by);
        String sortBy = mActivity.getString(getSortSectionSortByResId());
        int sortBySize = sortBy.length();
        sortBy = mActivity.getString(R.string.home_page_section_sort_by, sortBy);
        Spannable wordtoSpan = new SpannableString(sortBy);
        // Finds where the placeholder sits in the raw template and uses that index as the start of
        // the inserted word, e.g. template "Sort by %1$s" gives index 8, so a 4-letter word is
        // colored from 8 to 12.
        int indxOfTitlePrefix = baseStr.indexOf("%1$s");
        // Colors nothing when the template has no placeholder or the span would run past the
        // formatted string.
        if(indxOfTitlePrefix > -1 && (indxOfTitlePrefix + sortBySize) <= sortBy.length()){
            int color = mActivity.getResources().getColor(R.color.under_blue);
            wordtoSpan.setSpan(new ForegroundColorSpan(color), indxOfTitlePrefix, indxOfTitlePrefix + sortBySize, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sectionDescription.setText(wordtoSpan);
    }

    /**
     * Makes sure each workspace id has a local database entry; a failing id is logged and the loop
     * goes on with the rest.
     */
    protected static void ensureWorkspacesInDb(Context context, Account account, Set<String> workspaceIds){
        Iterator<String> iterator = workspaceIds.iterator();
        while (iterator.hasNext()) {
            try {
                ValnoroUtils.ensureWorkspaceInDb(iterator.next(), context, account);
            } catch (ValnoroSDKException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows either the section's content or its loading indicator, never both at once;
     * repopulateData calls it with false once data arrives.
     */
    @Override
    public void showHideSectionLoadingProgressView(boolean shouldShow) {
        mMainView.setVisibility(shouldShow ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }
}
