/*
 * Drives a list screen of workspaces, folders and documents. The loading code picks a listing,
 * favorites, offline, recent, exchange or search request from the current workspace code, folder
 * and sort, and the row code binds each item into a recycled row. The outer BaseAdapter forwards
 * count, items and views to an inner WDBaseListAdapter built in the constructor, whose getView
 * calls the public static row helpers that other screens also use. update() stores the target and
 * sort, then refreshList or handleSearch runs off the main thread and repopulate hands the result
 * to the inner adapter on the main thread. loadPage and refreshList share pagesToFetch, and a
 * main-thread Handler reacts to refresh and error messages sent by the syncing API client.
 */
package com.solmetro.valnoro.adapter;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.Constants;
import com.solmetro.valnoro.activity.ContentRefreshListener;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.SharedWithMeListActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.ErrorMessage;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.FolderOrDocument.CacheStatus;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.FilterToken;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ApiFavoriteItemOrder;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.SearchOrder;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AutocompleteRequestJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.ReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.SearchDocumentsSdsJson;
import com.valnoro.api.sdk.json.SearchDocumentsVdrJson;
import com.valnoro.api.sdk.json.SearchFilterJson;
import com.valnoro.api.sdk.json.SearchRequestJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.api.sdk.json.cached.DocumentJsonCached;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FolderAndDocumentListAdapter extends BaseAdapter {

    /**
     * Upper bound handed to listRecentWSFolders by both the recent-items listing and the
     * recent-items search; the listing's own page size is computed separately from PAGE_SIZE and
     * pagesToFetch.
     */
    public final Integer MAX_LIMIT_RECENT_FILTER = 15;
    private Sort mSort = Sort.BY_MODIFIED_DATE;
    protected static final String TAG = "FolderAndDocumentListAdapter";
    private static final String FOLDER_LIST = "folder_list";
    /**
     * Last list given to repopulate, kept by reference rather than copied; the name lookups scan
     * it, and sortAndReload and onFetchResultAvailable clear it.
     */
    private List<FolderOrDocument> mCached;

    /**
     * Inner adapter that owns the items, selection state, swipe handling and the context menu
     * dialog; every BaseAdapter method of this class forwards to it, and the menu helpers reach
     * into its mContextMenuDialog field.
     */
    private WDBaseListAdapter<FolderOrDocument> mAdapter;
    private AppCompatActivity mContext;
    private Handler mHandler;
    private ContentRefreshListener mContentRefreshListener;
    /**
     * Total item count reported by getNumberOfTotalItems. refreshList sets it from cached counters
     * or, for ordinary folders, from a one-item web request that finishes on a pool thread, so it
     * can change after refreshList has returned.
     */
    private int mTotal;
    private ValnoRoApiManager apiManager;
    private ValnoRoAPIClient mAPIClient;
    private boolean isItemsLoading;
    /**
     * Static, so a single reachability flag is shared by every instance and by the static row
     * helpers; setEnabled grays row names while it is false.
     */
    private static boolean mIsServerReachable ;
    private ListView mListView;
    private ErrorMessage mErrorMessage;
    private ResultCode mServerErrorCode;
    private boolean isErrorOccured;
    /**
     * Number of pages already loaded. loadPage sets it to offset + 1 after a page with a positive
     * total, and refreshList requests PAGE_SIZE * pagesToFetch items starting at page 0, so a
     * refresh reloads everything shown so far in one request.
     */
    private Integer pagesToFetch = 1;
    /**
     * Row views keyed by item guid, filled by getView with the guid that
     * setSavingForOfflineProgress returns for rows showing ongoing cache or upload progress.
     */
    private Map<String, View> rowsInSaveForOfflineOrUploadProgress = new HashMap<String, View>();

    private String mWorkspace;
    private String mWorkspaceFolder;
    private String mCmisPath;
    private String mConnectorUuid;
    private String mFolder;
    private FolderJson mFolderJson;
    private String mSearchString;
    private List<FilterToken> mFilterTokenArrayList;
    /**
     * Whether the current folder or exchange box is marked for offline, set by refreshList;
     * setSavingForOfflineProgress then shows files without a cache status as saving.
     */
    private boolean folderMarkedForOffline = false;
    /**
     * Fixed amount added by getFileSize to every reported document size.
     */
    private static final long SECURITY_SIZE_ADDED_TO_FILE_SIZE = 55 * 1000;

    /**
     * Caches one row's child views so recycled rows skip findViewById; getView stores it as the
     * row's tag, and the static helpers read it back with view.getTag().
     */
    public static class ViewHolder {
        final ImageView icon;
        final LinearLayout iconPH;
        final TextView name;
        final TextView details;
        final TextView detailsEllipsized;
        final ImageView btnShowMenu;
        final ImageView imgDwnloadStatus;
        final TextView location;
        final ImageView imgFavorites;
        final ImageView imgCollaboration;
        final ImageView imgPreviousVersions;
        final TextView numOfVersions;
        final ViewFlipper viewFlipper;
        final ViewFlipper viewFlipper2;
        final ImageView imgSelectionOn;
        final ProgressBar saveForOfflineProgress;
        final ImageView btnCancelProgress;
        final ImageView imgLock;
        final LinearLayout statusIconsLayout;
        final TextView saving_for_offline;
        final ImageView forceUpload;
        final ImageView indicationReadAck;
        final RelativeLayout descriptionLayout;

        public ViewHolder(ImageView icon, LinearLayout iconPH,
                          TextView name, TextView details, TextView detailsEllipsized, ImageView btnShowMenu,
                          ImageView imgDwnloadStatus, TextView location, ImageView imgFavorites,
                          ImageView imgCollaboration, ImageView imgPreviousVersions, TextView numOfVersions, ImageView imgSelectionOn,
                          ProgressBar saveForOfflineProgress, ImageView btnCancelProgress, ImageView imgLock,
                          LinearLayout statusIconsLayout, TextView saving_for_offline, ImageView forceUpload, ImageView indicationReadAck,
                          RelativeLayout descriptionLayout) {
            this.icon = icon;
            this.iconPH = iconPH;
            this.name = name;
            this.details = details;
            this.detailsEllipsized = detailsEllipsized;
            this.btnShowMenu = btnShowMenu;
            this.imgDwnloadStatus = imgDwnloadStatus;
            this.location = location;

            this.imgFavorites = imgFavorites;
            this.imgCollaboration = imgCollaboration;
            this.imgPreviousVersions = imgPreviousVersions;
            this.numOfVersions = numOfVersions;
            // The two flippers are not passed in but taken as the direct parents of icon and
            // iconPH, so the row layout must nest each of those views directly inside a
            // ViewFlipper or these casts fail.
            this.viewFlipper = (ViewFlipper) (icon.getParent());
            this.viewFlipper2 = (ViewFlipper) (iconPH.getParent());
            this.imgSelectionOn = imgSelectionOn;

            this.saveForOfflineProgress = saveForOfflineProgress;
            this.btnCancelProgress = btnCancelProgress;
            this.imgLock = imgLock;
            this.statusIconsLayout = statusIconsLayout;
            this.saving_for_offline = saving_for_offline;
            this.forceUpload = forceUpload;
            this.indicationReadAck = indicationReadAck;
            this.descriptionLayout = descriptionLayout;
        }
    }

    /**
     * The activity is told first so its select-all state matches before the inner adapter updates
     * the selection.
     */
    public void selectMenuClicked(boolean pressed) {
        if (mContext instanceof FolderAndDocumentListActivity) {
            ((FolderAndDocumentListActivity) mContext).setSelectAllPressed(pressed);
        }
        mAdapter.selectMenuClicked(pressed);
    }

    public boolean hasSelections() {
        return mAdapter.hasSelections();
    }

    public void setSelected(Integer position) {
        mAdapter.setSelected(position);
    }

    /**
     * Returns null instead of an empty list when no inner adapter exists; callers that call size()
     * on the result must handle that.
     */
    public List<Integer> getSelectedItems() {
        if(mAdapter == null) {
            return null;
        }
        return mAdapter.getSelectedItems();
    }

    /**
     * Builds a row for the advanced-search filter label screen instead of an item row: position
     * indexes the filter values, the name shows that filter's label in large black text, the icon
     * holder gets the filter's icon and the second row is hidden.
     */
    private static View getFilterLabelsRowView(AppCompatActivity context, int position, View rv, ViewHolder vh) {
        SearchFilter[] valueArr = getSearchFilterValues(context);
        if (position < 0 && position >= valueArr.length) {
            return null;
        }
        SearchFilter sf = valueArr[position];
        float density = context.getResources().getDisplayMetrics().density;
        String stringResource = ValnoroUtils.getLabelStringFromSearchFilter(context, sf);
        vh.name.setText(stringResource);
        vh.name.setTextColor(Color.BLACK);
        vh.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        // Converts dp to pixels with rounding; at density 2.0 a phone gets 16 * 2 + 0.5 = 32.5,
        // truncated to 32 pixels, and a tablet 26 * 2 + 0.5 = 52.5, truncated to 52.
        int horizPadding = (int) ( (ValnoroUtils.isTablet(context)? 26 : 16) * density + 0.5f);
        vh.name.setPadding(horizPadding, vh.name.getPaddingTop(),
                vh.name.getPaddingRight(), vh.name.getPaddingBottom());

        // The icon layout is inflated fresh on every call and replaces whatever the recycled row's
        // icon holder contained.
        View innerView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ws_and_folder_icon_layout, null);
        ImageView iv = (ImageView) innerView.findViewById(R.id.icon_back);
        iv.setImageResource(ValnoroUtils.getIconResourceIDFromSearchFilter(sf));
        iv.setPadding(0, (int) (density * 10 + 0.5f), 0, 0);
        View v = rv.findViewById(R.id.second_row);
        v.setVisibility(View.GONE);
        vh.iconPH.removeAllViews();
        vh.iconPH.addView(innerView);

        return rv;
    }

    /**
     * Unpacks the holder's icon views and delegates to the overload below.
     */
    public static void setRowViewIcon(Context context, ValnoRoApiManager valnoRoApiManager, ValnoRoAPIClient apiClient, String workspaceId,
            ViewHolder vh, FolderOrDocument fd, boolean grayOut) {
        setRowViewIcon(context, valnoRoApiManager, apiClient, workspaceId,
                vh.iconPH, vh.name, vh.viewFlipper, vh.viewFlipper2, vh.icon,
                fd, grayOut);
    }

    /**
     * Chooses the icon for one row: workspaces get their workspace icon on the folder side,
     * folders an icon derived from role, capabilities and selection mode, and files a content-type
     * icon, after which a grayscale filter marks items that cannot be picked in the current
     * selection mode. Exactly one of the two flippers is left visible.
     */
    public static void setRowViewIcon(Context context, ValnoRoApiManager valnoRoApiManager, ValnoRoAPIClient apiClient, String workspaceId,
            LinearLayout iconPH, TextView name, ViewFlipper viewFlipper,
            ViewFlipper viewFlipper2, ImageView iconImg,
            FolderOrDocument fd, boolean grayOut) {
        if (fd instanceof WDWorkspace) {
            ValnoroUtils.SetWorkspaceIconResource(
                    context, ((WDWorkspace) fd).getWorkspaceJson(), iconPH,
                    name, apiClient.getAccount().name, true);
            if (viewFlipper2 != null) {
              viewFlipper2.setVisibility(View.VISIBLE);
            }
            if (viewFlipper != null) {
              viewFlipper.setVisibility(View.GONE);
            }
        } else {

            WorkspaceInfoJson waj = null;
            // stays true when the workspace is unknown or the user is its admin
            boolean isAdminOrUnknown = true;
            // A missing workspace id falls back to the item's room. Any failure reading cached
            // workspace info is swallowed, leaving waj null and the user treated as admin or
            // unknown.
            try {
                if (workspaceId == null) {
                    workspaceId = fd.getRoom();
                }
                if (workspaceId != null) {
                    waj = valnoRoApiManager.getCacheOnlyApiClient().getWorkspaceInfo(
                            workspaceId);
                    if (waj.getAccessLevel() != RoomAccessLevel.ADMIN) {
                        isAdminOrUnknown = false;
                    }
                }
            } catch (Exception e) {
            }
            // Holds the negation of the item's inherited-permission flag, and only when the user
            // counts as admin or unknown; otherwise, and when the item has no flag, it stays
            // false. The value is passed on to the icon helpers as is.
            boolean isPermsInherited = false;
            if (fd != null && fd.getIsPermsInherited() != null && isAdminOrUnknown) {
                isPermsInherited = !fd.getIsPermsInherited();
            }
            if (fd.isFolder()) {
                WDFolder wdf = (WDFolder) fd;
                String role = wdf.getFolderRole();

                // Without an explicit folder role, and when the server lacks the single-user
                // permission value, the role is derived from the workspace access level: admins
                // map to ADMINS, other non-viewers to CONTRIBUTOR, and viewers keep a null role.
                if (role == null
                        && ServerDependentValues
                        .getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER) == null
                        && waj != null
                        && waj.getAccessLevel() != RoomAccessLevel.VIEWER) {
                    role = waj.getAccessLevel() == RoomAccessLevel.ADMIN ? "ADMINS"
                            : "CONTRIBUTOR";
                }
                // Starts true in any folder selection mode and is then narrowed. In MOVE mode for
                // a folder that allows moving, it stays true only when this folder's guid matches
                // one of the items being moved; in UPLOAD or CREATE mode it becomes false for
                // folders that allow uploads.
                boolean isPostPreviousStateSelected = AbstractBaseListActivity
                        .getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE;
                if (isPostPreviousStateSelected
                        && AbstractBaseListActivity
                        .getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.MOVE
                        && wdf
                        .getFolderCapabilities()
                        .contains(
                                WorkspaceCapabilityType.MOVE_DOCS_FOLDERS)) {
                    isPostPreviousStateSelected = false;
                    List<FolderOrDocument> itemsBeingMoved = (List<FolderOrDocument>) AbstractBaseListActivity
                            .getFolderSelectionInputObject();
                    for (int i = 0; i < itemsBeingMoved.size(); i++) {
                        FolderOrDocument fdBeingMoved = itemsBeingMoved
                                .get(i);
                        if (fd.getGuid().compareTo(
                                fdBeingMoved.getGuid()) == 0) {
                            isPostPreviousStateSelected = true;
                        }
                    }
                }
                if (isPostPreviousStateSelected) {
                    if (((AbstractBaseListActivity
                            .getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.UPLOAD) || (AbstractBaseListActivity
                            .getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.CREATE))
                            && wdf
                            .getFolderCapabilities()
                            .contains(
                                    WorkspaceCapabilityType.UPLOAD_DOCUMENT)) {
                        isPostPreviousStateSelected = false;
                    }
                }

                String guid = fd.getGuid();
                boolean isSharedWithMeFolder = IManageUtil.isSharedWithMeFolder(guid);
                boolean isDropboxInvitationFolder = FolderAndDocumentListActivity.hasDropboxSharedFolderId(fd);

                // The shared-with-me and dropbox-invitation flags let the icon helper pick its
                // special folder icons.
                ValnoroUtils.SetFolderIconResource(
                        context, iconPH, isPermsInherited, role,
                        wdf.getFolderCapabilities(), isPostPreviousStateSelected, isSharedWithMeFolder, isDropboxInvitationFolder);

                if (viewFlipper2 != null) {
                  viewFlipper2.setVisibility(View.VISIBLE);
                }
                if (viewFlipper != null) {
                  viewFlipper.setVisibility(View.GONE);
                }
            } else {
              if (viewFlipper != null) {
                viewFlipper.setVisibility(View.VISIBLE);
              }
              if (viewFlipper2 != null) {
                viewFlipper2.setVisibility(View.GONE);
              }
                // A file without a filename whose guid is a CMIS guid borrows the last segment of
                // its CMIS path, so the content-type lookup can use the extension. The path must
                // hold at least two slashes: "/repo/docs/a.pdf" yields "a.pdf", while "/a.pdf"
                // leaves the filename null.
                String filename = fd.getFilename();

                if(filename == null){
                    String guid = fd.getGuid();
                    boolean isCmis = false;
                    if (guid != null && ValnoroSdkCmis.isGuidCmis(guid)) {
                        isCmis = true;
                    }

                    if(isCmis){
                        String cmisPath = ValnoroSdkCmis.getPathFromGuid(guid);
                        if (cmisPath != null && cmisPath.indexOf("/") >= 0
                                && cmisPath.indexOf("/") != cmisPath.lastIndexOf("/")) {
                            String filenameFromCmisPath = null;
                            if (cmisPath != null) {
                                filenameFromCmisPath = cmisPath.substring(cmisPath.lastIndexOf("/") + 1);
                            }
                            if (filenameFromCmisPath != null) {
                                filename = filenameFromCmisPath;
                            }
                        }
                    }
                }
                iconImg.setImageResource(ValnoroUtils
                        .getIconResourceIDFromContentType(context, filename,
                                fd.getContentType(), isPermsInherited));
            }

            // Files turn gray in any selection mode except on the home and shared-with-me screens,
            // when expired, or when the caller asks for it. mutate() gives the drawable its own
            // state, so the filter does not spread to other rows sharing that drawable.
            if (!fd.isFolder()) {
                boolean filter = !(context instanceof HomePageActivity || context instanceof SharedWithMeListActivity)
                            && AbstractBaseListActivity
                                .getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE;
                filter = filter || isExpiredDoc(fd);
                ValnoroUtils.addGrayscaleFilter(iconImg.getDrawable().mutate(), filter || grayOut);
            } else {
                WDFolder wdf = (WDFolder) fd;
                // In MOVE mode a folder is grayed when its parent folder and name, both compared
                // ignoring case, match an item being moved; a failing comparison is logged and
                // that item skipped. Outside MOVE mode the filter is cleared, which resets
                // recycled rows.
                if (AbstractBaseListActivity
                        .getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.MOVE) {
                    List<FolderOrDocument> itemsBeingMoved = (List<FolderOrDocument>) AbstractBaseListActivity
                            .getFolderSelectionInputObject();
                    boolean grayFolderOut = false;
                    for (int i = 0; i < itemsBeingMoved.size(); i++) {
                        FolderOrDocument fdBeingMoved = itemsBeingMoved
                                .get(i);
                        try {
                            if ((fd.getFolder().equalsIgnoreCase(fdBeingMoved.getFolder()))
                                    && (fd.getName() != null && fd.getName().equalsIgnoreCase(fdBeingMoved.getName()))
                                    && iconImg.getDrawable() != null) {
                                grayFolderOut = true;
                                break;
                            }
                        } catch (Exception ex) {
                            WDLog.getLog().printStackTrace(ex);
                        }
                    }
                    ValnoroUtils.addGrayscaleFilter(iconImg.getDrawable(),
                                grayFolderOut);
                } else {
                    ValnoroUtils.addGrayscaleFilter(iconImg.getDrawable(),
                            false);
                }
                String folderRole = wdf.getFolderRole();
                // Folders with the VISITORS role are also grayed while any folder selection mode
                // is active.
                if (iconImg.getDrawable()!=null && folderRole != null
                        && wdf.getFolderRole().compareTo("VISITORS") == 0) {
                    boolean isPostPreviousStateSelected = AbstractBaseListActivity
                            .getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE;
                    if (isPostPreviousStateSelected) {
                        ValnoroUtils.addGrayscaleFilter(iconImg.getDrawable().mutate(), true);
                    }
                }
            }
        }
    }

    /**
     * Fills the location line and returns the highlight flag, changed only when the location text
     * itself gets highlighted, so the caller learns whether the search term has been bolded
     * anywhere yet.
     */
    public static Boolean setRowViewLocation(
            AppCompatActivity activity, ValnoRoAPIClient apiClient,
            ViewHolder vh, FolderOrDocument fod, boolean inSearchMode,
            Boolean isTextFoundToBold, String searchString,
            List<FilterToken> filterTokenArrayList) {
        String WorkspaceName = null;
        String location;
        boolean isWorkspace = fod instanceof WDWorkspace;
        location = getLocationText(fod, activity, apiClient.getAccount(),
                inSearchMode, WorkspaceName);
        if (location != null) {
            // While the save-for-offline progress bar is visible the location line is hidden to
            // make room for it.
            if (vh.saveForOfflineProgress.getVisibility() != View.GONE) {
                vh.location.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder locationTextSpannable = new SpannableStringBuilder(
                        location);
                if (inSearchMode) {
                    // In search mode a non-workspace row with a location gets a tappable blue
                    // location that opens the containing folder; the item rides in the view's tag,
                    // so the listener reads whatever item the recycled row currently holds.
                    if (!TextUtils.isEmpty(location) && !isWorkspace) {
                        vh.location.setTag(fod);
                        vh.location.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (activity instanceof FolderAndDocumentListActivity) {
                                    ((FolderAndDocumentListActivity) activity)
                                            .openContainingFolder((FolderOrDocument) v
                                                    .getTag());
                                }
                            }
                        });
                        locationTextSpannable.setSpan(new ForegroundColorSpan(
                                        activity.getResources().getColor(
                                                R.color.button_blue)), 0,
                                locationTextSpannable.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    SpannableStringBuilder secondPartLocationSpannable = new SpannableStringBuilder();

                    // Items found by content get a found-in-file note instead of highlighting.
                    // Otherwise the location is highlighted only when the caller passed FALSE,
                    // meaning the name did not already show the term.
                    if (Boolean.TRUE.equals(fod.getIsFoundInContent())) {
                        secondPartLocationSpannable.append(activity
                                .getString(R.string.search_found_in_file));
                    } else {
                        if (Boolean.FALSE.equals(isTextFoundToBold) && !TextUtils.isEmpty(location)) {
                            String stringToHighlight = getLocationTextToBold(
                                    activity, searchString, filterTokenArrayList);

                            if (!TextUtils.isEmpty(stringToHighlight)) {
                                Pair<SpannableString, Boolean> highlightedText = ValnoroUtils
                                        .getHighlightedString(activity,
                                                SpannableString
                                                        .valueOf(locationTextSpannable),
                                                stringToHighlight, false);
                                isTextFoundToBold = highlightedText.second;
                                locationTextSpannable = new SpannableStringBuilder(
                                        highlightedText.first);
                            }
                        }
                    }

                    // The note is joined to the location with non-breaking spaces around a bar so
                    // the separator does not wrap onto a line of its own.
                    if (!TextUtils.isEmpty(secondPartLocationSpannable)) {
                        if (!TextUtils.isEmpty(location)) {
                            locationTextSpannable.append("\u00A0|\u00A0");
                        }
                        locationTextSpannable
                                .append(secondPartLocationSpannable);
                    }
                }

                // An empty result hides the line rather than leaving a blank gap.
                if (locationTextSpannable.length() > 0) {
                    vh.location.setVisibility(View.VISIBLE);
                    vh.location.setText(locationTextSpannable);
                } else {
                    vh.location.setVisibility(View.GONE);
                }
            }
        }
        return isTextFoundToBold;
    }

    /**
     * Sets a row's offline and upload indicators and returns the item guid when the row shows
     * ongoing progress the caller should track, or null otherwise. Files with a url or permissions
     * and no unfinished upload show their cache status; files with an upload task, or lacking
     * both, show upload progress; folders outside iManage show a saved or saving indicator.
     */
    public static String setSavingForOfflineProgress(
            final ValnoRoApiManager valnoRoApiManager,
            final ValnoRoAPIClient apiClient, final Context context,
            final View view, final ViewHolder vh,
            final FolderOrDocument fod, boolean inSearchMode,
            String searchString, List<FilterToken> filterTokenArrayList,
            boolean folderMarkedForOffline) {

        String guid = null;
        if (!fod.isFolder()) {
            setEnabled(view, fod);
            UploadManager um = UploadManager
                    .getUploadManager(context);

            // An unfinished upload task for this guid switches the row to upload display even when
            // the file already has a url.
            final UploadTask uploadTask = um.getUnfinishedTask(fod.getGuid());
            if ((fod.getUrl() != null || fod.getPermissionsJson() != null)
                    && uploadTask == null) {
                if (fod.canSaveForOffline()) {
                    CacheStatus cacheStatus = fod
                            .getCacheStatus();
                    // AVAILABLE_IN_CACHE shows the saved indicator and calls enableView directly,
                    // so a cached file is not grayed while the server is unreachable; the other
                    // states go through setEnabled.
                    if(CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus)) {
                        vh.saveForOfflineProgress
                                .setVisibility(View.GONE);
                        vh.btnCancelProgress.setVisibility(View.GONE);
                        setDownloadStatus(vh.imgDwnloadStatus, R.drawable.indication_saved,
                                View.VISIBLE);
                        vh.saving_for_offline.setVisibility(View.GONE);
                        vh.imgDwnloadStatus.setColorFilter(null);

                        enableView(view, fod);

                    } else if(CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus) || folderMarkedForOffline) {

                        // Pending and in-progress files, and any file in a folder marked for
                        // offline, show the queue or saving icon and return their guid so progress
                        // updates can find the row.
                        setDownloadStatus(vh.imgDwnloadStatus, CacheStatus.PENDING.equals(cacheStatus)?R.drawable.indication_saving_queue:R.drawable.indication_saving,
                                View.VISIBLE);

                        // The details text is rewritten only when it shows neither downloading
                        // progress nor the current saving message. This branch casts the context
                        // to FolderAndDocumentListActivity, so it must be one, and picks the
                        // suspended message when transfers are restricted and not forced.
                        if( vh.details.getText()!=null && !vh.details.getText().toString().contains(context.getString(R.string.downloading)) ) {
                            //execute only once at 1st show of details text
                            String saveForOfflineText = context
                                    .getString(ValnoroUtils.shouldRestrictInternetDataTransfer(context) && !((FolderAndDocumentListActivity) context).getBackgroundUpdateManager().isForceUpdateNoWifi() ?
                                            R.string.suspended_no_wifi : R.string.saving_for_offline_dots);
                            if(!vh.details.getText().toString().contains(saveForOfflineText)) {
                                setDownloadProgressText(valnoRoApiManager, apiClient,
                                        context, view,
                                        fod.getGuid(), saveForOfflineText,
                                        inSearchMode, searchString,
                                        filterTokenArrayList);
                            }
                            vh.statusIconsLayout.setVisibility(View.VISIBLE);
                        }
                        guid = fod.getGuid();
                        setEnabled(view, fod);
                    } else {
                        vh.saveForOfflineProgress
                            .setVisibility(View.GONE);
                        vh.saving_for_offline.setVisibility(View.GONE);
                        vh.btnCancelProgress.setVisibility(View.GONE);
                        setDownloadStatus(vh.imgDwnloadStatus, R.drawable.indication_saving,
                                View.GONE);
                        setEnabled(view, fod);
                    }
                } else {
                    vh.saveForOfflineProgress
                            .setVisibility(View.GONE);
                    vh.saving_for_offline.setVisibility(View.GONE);
                    vh.btnCancelProgress.setVisibility(View.GONE);
                    setDownloadStatus(vh.imgDwnloadStatus, R.drawable.indication_saving,
                            View.GONE);
                    setEnabled(view, fod);
                }
            } else {
                // Upload display: the menu button is hidden, the progress bar shows the task's
                // percent or 0 when no task exists, and the cancel button shows only below 100
                // percent.
                vh.btnShowMenu.setVisibility(View.GONE);

                int progress = 0;
                if (uploadTask != null) {
                    progress = uploadTask.getUploadPercent();
                }
                vh.saveForOfflineProgress.setVisibility(View.VISIBLE);
                vh.saveForOfflineProgress.setProgress(progress);

                vh.forceUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vh.forceUpload.setVisibility(View.GONE);
                        UploadManager.getUploadManager(context).forceUpload(fod.getGuid());
                    }
                });

                vh.btnCancelProgress.setVisibility(progress<100? View.VISIBLE:View.GONE);

                // The name gets a bottom margin so the progress bar fits below it; the new layout
                // params replace any rules the name's params had.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 10);
                vh.name.setLayoutParams(params);

                // The task's own progress text is used only once progress has started; before that
                // the pending message shows.
                String uploadMessage = progress>0 && uploadTask != null ? uploadTask.getUploadProgressText(): context.getString(R.string.so_upload_pending);
                boolean isForceUpload = false;
                // A missing task throws here and leaves isForceUpload false.
                try{
                    UploadTask task = UploadManager.getUploadManager(context).getTask(fod.getGuid());
                    isForceUpload = task.isUploadForced();
                } catch (Exception e){}

                // With a data network but restricted transfers, and no forced upload, the row
                // offers the force-upload button and shows the suspended message instead of
                // progress.
                if(NetworkHelper.isDataNetworkAvailable(context) && ValnoroUtils.shouldRestrictInternetDataTransfer(context) && !isForceUpload){
                    vh.forceUpload.setVisibility(View.VISIBLE);
                    uploadMessage = context.getString(R.string.suspended_no_wifi);
                }
                vh.details.setText(uploadMessage);
                vh.detailsEllipsized.setVisibility(View.GONE);
                guid = fod.getGuid();

                // Copied into a final local for the cancel listener, which shows the aborting text
                // at once and then aborts the upload by guid.
                final String origGuid=guid;
                vh.btnCancelProgress.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        vh.details.setText(context.getString(R.string.so_upload_aborting));
                        vh.detailsEllipsized.setVisibility(View.GONE);
                        vh.btnCancelProgress.setVisibility(View.GONE);
                        vh.forceUpload.setVisibility(View.GONE);
                        UploadManager um = UploadManager
                                .getUploadManager(context);
                        um.abortUpload(origGuid);
                    }
                });

                setEnabled(view, fod);
                vh.imgDwnloadStatus.setVisibility(View.GONE);
            }
        } else {
            // Folders are never grayed here, whatever the server reachability.
            enableView(view, fod);
            if (!IManageUtil.isImanage(fod.getRoom())) {
                CacheStatus cacheStatus = fod
                        .getCacheStatus();
                // A folder with no cache state and no offline mark hides the indicators and
                // returns null early.
                if (!CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus)
                        && !CacheStatus.IN_PROGRESS.equals(cacheStatus) && !CacheStatus.PENDING.equals(cacheStatus)&& !folderMarkedForOffline) {
                    setDownloadStatus(vh.imgDwnloadStatus, R.drawable.indication_saving,
                            View.GONE);
                    vh.saving_for_offline.setVisibility(View.GONE);
                    return guid;
                }

                // While the background caching process runs, a folder not yet in cache shows the
                // queue or saving icon plus a message; when it is not running, every remaining
                // status shows the saved icon.
                if (!CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) && ((AbstractBaseListActivity) context).getBackgroundUpdateManager().isCachingProcessActive()) {

                    setDownloadStatus(vh.imgDwnloadStatus, CacheStatus.PENDING.equals(cacheStatus)?R.drawable.indication_saving_queue:R.drawable.indication_saving, View.VISIBLE);
                    vh.saving_for_offline.setVisibility(View.VISIBLE);

                    String saveForOfflineText = context.getString(ValnoroUtils.shouldRestrictInternetDataTransfer(context)? R.string.suspended_no_wifi : R.string.saving_for_offline_dots);
                    // The message is rewritten only when the shown text lacks it or its bar
                    // separator, so repeated binds do not reset identical text.
                    if(!vh.saving_for_offline.getText().toString().contains(saveForOfflineText)
                            || ! vh.saving_for_offline.getText().toString().contains("|") ) {
                        vh.saving_for_offline.setText("\u00A0"+"|"+"\u00A0" + saveForOfflineText);
                    }
                } else {
                    setDownloadStatus(vh.imgDwnloadStatus, R.drawable.indication_saved,
                            View.VISIBLE);
                    vh.saving_for_offline.setVisibility(View.GONE);
                }
            }
        }
        return guid;
    }

    public static void setFolderAndWorkspaceDetail(
            ValnoRoApiManager valnoRoApiManager, ValnoRoAPIClient apiClient,
            Context context, ViewHolder vh, FolderOrDocument fod,
            boolean inSearchMode, String workspaceName,
            String workspaceFolder, boolean isInAutocompleteMode,
            String locationTextPrefix) {

        // Hands the overload a fresh unattached layout instead of the row's status icons, so the
        // hiding done when no detail text exists leaves the row's real status icons untouched.
        LinearLayout statusIconsLayout = new LinearLayout(context);
        statusIconsLayout.setLayoutParams(vh.statusIconsLayout.getLayoutParams());
        setFolderAndWorkspaceDetail(valnoRoApiManager, apiClient, context,
                vh.details, vh.detailsEllipsized, statusIconsLayout, fod,
                inSearchMode, workspaceName, workspaceFolder, isInAutocompleteMode, locationTextPrefix);
    }

    /**
     * Fills the detail lines of a folder or workspace row. On the home and shared screens and in
     * the recent list the details show the item's location; elsewhere workspaces show a repository
     * name or creation date and folders their modified date.
     */
    public static void setFolderAndWorkspaceDetail(
            ValnoRoApiManager valnoRoApiManager, ValnoRoAPIClient apiClient,
            Context context, TextView details, TextView detailsEllipsized, LinearLayout statusIconsLayout, FolderOrDocument fod,
            boolean inSearchMode, String workspaceName,
            String workspaceFolder, boolean isInAutocompleteMode,
            String locationTextPrefix) {
        boolean isHomeScreen = (context instanceof HomePageActivity)
                || (context instanceof SharedWithMeListActivity);
        boolean isSearch = false;
        // Marks a search only when workspaceName is the Constants.SEARCH_REQUEST reference itself;
        // the flag decides whether a workspace's second line is hidden.
        if (workspaceName == Constants.SEARCH_REQUEST) {
            isSearch = true;
        }

        if (isHomeScreen

                || (workspaceName != null && workspaceName.compareTo("-5") == 0)
                || (workspaceFolder != null && workspaceFolder.equals("-5"))

                ) {
            String WorkspaceName = null;
            // Autocomplete rows on the home screen take the workspace name from the embedded
            // notification instead of a lookup.
            if (isHomeScreen && isInAutocompleteMode) {
                EmbeddedNotificationJson emb = fod.getEmbeddedNotification();
                if (emb != null) {
                    WorkspaceName = emb.getWorkspaceName();
                }
            }
            String remoteFolderDescription = getLocationText(fod, context,
                    apiClient.getAccount(), inSearchMode, WorkspaceName);
            if (remoteFolderDescription != null) {
                // With a prefix, the prefix and a bar go in details and the location in the second
                // view; without one the location alone goes in details, cut in the middle so both
                // ends stay readable.
                if(locationTextPrefix != null) {
                    details.setVisibility(View.VISIBLE);
                    details.setText(locationTextPrefix + " | ");
                    detailsEllipsized.setVisibility(View.VISIBLE);
                    detailsEllipsized.setText(remoteFolderDescription);
                } else {
                    details.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    details.setText(remoteFolderDescription);
                }
            }
            return;
        } else {
            boolean hideCreatedLine = false;
            if (isSearch && inSearchMode) {
                hideCreatedLine = true;
            }
            String textToShow = null;
            if (fod instanceof WDWorkspace) {
                try {
                    WDWorkspace wsFod = (WDWorkspace) fod;
                    // For a CMIS workspace the repository name replaces the creation date.
                    // External workspaces whose repository status is not OK show an authentication
                    // or connection message instead; any exception leaves whatever text was
                    // already chosen.
                    if(ValnoroSdkCmis.isWorkspaceCmis(workspaceName)){
                        textToShow = ValnoroSdkCmis.getExternalRepoName(wsFod.getWorkspaceJson().getExternalIdentifier().getExternalRepositoryUuid());
                    } else {
                        textToShow = DateFormat.getMediumDateFormat(context).format(wsFod.getWorkspaceJson().getCreationDate());
                    }
                    if (WorkspaceListAdapter.isWsExternal(wsFod.getWorkspaceJson()) &&
                            !ValnoroUtils.isExternalRepositoryStatusOK(wsFod.getWorkspaceJson())) {
                        if (ValnoroUtils.isExternalRepositoryNotAuthenticated(wsFod.getWorkspaceJson())) {
                            textToShow = context.getString(R.string.unable_to_authenticate);
                        } else {
                            textToShow = context.getString(R.string.unable_to_connect);
                        }
                    }
                } catch (Exception e) {
                }
                // In an active search on the search request, the workspace's second line is
                // hidden.
                if (hideCreatedLine) {
                    detailsEllipsized.setVisibility(View.GONE);
                }
            } else {

                String dateAsString = getModifiedDateString(context, fod);
                // hasDate is true when a date string exists.
                Boolean hasDate = !TextUtils.isEmpty(dateAsString);

                // Dropbox invitation folders show the invitation label, plus " | " and the date
                // when one exists, in the second view and leave textToShow null, so details is
                // hidden; other folders clear the second view and show only the date.
                if (FolderAndDocumentListActivity.hasDropboxSharedFolderId(fod)) {

                    String prefix = context.getString(R.string.dropbox_location_invitation);
                    if (dateAsString != null && hasDate) {
                        prefix += " | " + dateAsString;
                    }
                    detailsEllipsized.setVisibility(View.VISIBLE);
                    detailsEllipsized.setText(prefix);
                } else {
                    detailsEllipsized.setText("");
                    detailsEllipsized.setVisibility(View.GONE);
                    textToShow = dateAsString;
                }
            }

            // Empty text hides both details and the status icons, so a folder without a date
            // collapses to its name.
            if (!TextUtils.isEmpty(textToShow)) {
                details.setVisibility(View.VISIBLE);
                details.setText(textToShow);
            } else {
                details.setVisibility(View.GONE);
                statusIconsLayout.setVisibility(View.GONE);
            }
        }
    }

    public static void setFavoritesLockCollaborationIcons(ViewHolder vh,
            FolderOrDocument fod) {
        setFavoritesLockCollaborationIcons(vh.imgFavorites, vh.imgLock,
                vh.imgCollaboration, vh.imgPreviousVersions, vh.numOfVersions,
                vh.indicationReadAck, fod);
    }

    /**
     * Sets the star, lock, comment, version-count and read-acknowledgement icons. Folders hide all
     * of them except possibly the star, which shows only when the server supports workspace and
     * folder favorites and the item is starred; any exception reading the flag counts as not
     * starred.
     */
    public static void setFavoritesLockCollaborationIcons(
            ImageView imgFavorites, ImageView imgLock,
            ImageView imgCollaboration, ImageView imgPreviousVersions,
            TextView numOfVersions, ImageView indicationReadAck, FolderOrDocument fod) {

        if (fod.isFolder()) {
            imgFavorites.setVisibility(View.GONE);
            imgLock.setVisibility(View.GONE);
            imgCollaboration.setVisibility(View.GONE);
            imgPreviousVersions.setVisibility(View.GONE);
            numOfVersions.setVisibility(View.GONE);
            indicationReadAck.setVisibility(View.GONE);

            if (ServerDependentValues
                    .getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                boolean isFavorite = false;
                try {
                    if (fod instanceof WDFolder) {
                        if (fod.getStarred()) {
                            isFavorite = true;
                        }
                    } else {
                        if (fod.getStarred()) {
                            isFavorite = true;
                        }
                    }
                } catch (Exception ex) {
                    isFavorite = false;
                }
                imgFavorites.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            }
        } else {
            boolean isFavorite = false;
            try {
                // On servers with workspace and folder favorites, CMIS documents never show the
                // star; other documents follow their starred flag, and an exception counts as not
                // favorite.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null
                        && ValnoroSdkCmis.isDocumentCmis(fod.getGuid())) {
                    isFavorite = false;
                } else {
                    if (fod.getStarred()) {
                        isFavorite = true;
                    }
                }
            } catch (Exception ex) {
                isFavorite = false;
            }
            imgFavorites.setVisibility(isFavorite ? View.VISIBLE : View.GONE);

            WDFile wdf = (WDFile) fod;
            // The lock shows whenever a locking user address is set.
            imgLock.setVisibility(wdf.getLockingUserAddress() == null ? View.GONE
                    : View.VISIBLE);

            // Comment and version icons appear only for files whose room is "0" and that have
            // collaboration; getRoom must be non-null here. The version count shows only above 1,
            // so a single version shows no number.
            boolean isFileInWsRoot = wdf.getRoom().equals("0");
            boolean hasComments = wdf.getCollaboration();
            // The read-acknowledgement icon needs server support and a document that requires read
            // confirmation but is not yet acknowledged; a null flag counts as no.
            boolean readAcknowledged = ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED)!= null && wdf.getReadConfirmation()!=null && wdf.getReadConfirmation() && wdf.getReadAcknowledged()!=null && !wdf.getReadAcknowledged();
            indicationReadAck.setVisibility(readAcknowledged ? View.VISIBLE : View.GONE);
            if (isFileInWsRoot && hasComments) {
                imgCollaboration.setVisibility(View.VISIBLE);
                int numOfComments = wdf.getNumOfVersions();
                if (numOfComments > 1) {
                    imgPreviousVersions.setVisibility(View.VISIBLE);
                    numOfVersions.setVisibility(View.VISIBLE);
                    numOfVersions.setText(String.valueOf(numOfComments));
                } else {
                    imgPreviousVersions.setVisibility(View.GONE);
                    numOfVersions.setVisibility(View.GONE);
                }

            } else {
                imgCollaboration.setVisibility(View.GONE);
                imgPreviousVersions.setVisibility(View.GONE);
                numOfVersions.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the item's context menu through the inner adapter.
     */
    public void onClicked(Context context, View view, FolderOrDocument fod) {
        mAdapter.myOnClicked(context, view, fod);
    }

    /**
     * Builds the inner adapter and the handler. The context must be a
     * FolderAndDocumentListActivity, since the inner adapter casts it when created; the fields the
     * row code reads are assigned after the inner adapter exists but before any row is bound.
     */
    public FolderAndDocumentListAdapter(AppCompatActivity context,
                                        ValnoRoAPIClient apiClient, ContentRefreshListener contentRefreshListener) {
        super();
        mAdapter = new WDBaseListAdapter<FolderOrDocument>(
                (AbstractBaseListActivity) context,
                android.R.layout.simple_list_item_1) {

            // Cast once at construction; any other activity type fails here.
            final FolderAndDocumentListActivity mAct = (FolderAndDocumentListActivity) context;
            private boolean inSearchMode = false;

            // Offline state is judged through the activity's action rules: an allowed
            // remove-offline action means the item is saved, and any error counts as not saved.
            // The next method does the same with the possible-save-offline action.
            @Override
            protected boolean isSavedForOffLine(FolderOrDocument fod) {
                try {
                    return mAct.isActionAllowed(fod,
                            AbstractBaseListActivity.ItemActionType.REMOVEOFFLINE, null, null);
                } catch (Exception ex) {
                    WDLog.getLog().printStackTrace(ex);
                    return false;
                }
            }

            @Override
            protected boolean canSavedForOffLine(FolderOrDocument fod) {
                try {
                    return mAct.isActionAllowed(fod,
                            AbstractBaseListActivity.ItemActionType.POSSIBLESAVEOFFLINE, null, null);
                } catch (Exception ex) {
                    WDLog.getLog().printStackTrace(ex);
                    return false;
                }
            }

            // Shows the row's context menu unless one is already showing. Workspaces use the
            // workspace menu built for the clicked workspace or, when rows are selected, for every
            // selected workspace; other items get the activity's row menu, and prepareRowDialog
            // decides whether it shows at all.
            @Override
            protected void myOnClicked(Context ctx, View view,
                                       FolderOrDocument fod) {

                if (mContextMenuDialog != null) {
                    if (mContextMenuDialog.isShowing()) {
                        return;
                    }
                }

                // This dialog is replaced for workspaces, and it keeps the file menu layout and
                // always shows when the context is not a FolderAndDocumentListActivity.
                mContextMenuDialog = new WDMenuDialog(ctx,
                        R.layout.folder_and_document_row_item_menu_dialog);
                boolean showMenu = true;
                if (context instanceof FolderAndDocumentListActivity) {
                    FolderAndDocumentListActivity actListContext = (FolderAndDocumentListActivity) context;
                    if (fod instanceof WDWorkspace) {
                        showMenu = true;
                        mContextMenuDialog = new WDMenuDialog(view.getContext(),
                                R.layout.workspace_row_item_menu_dialog);
                        List<WorkspaceInfoJson> mWslist;
                        List<Integer> mSelectedTab = getSelectedItems();
                        mWslist = new ArrayList<WorkspaceInfoJson>();
                        // With selections the clicked workspace is added only if it is itself
                        // selected, and each selected position must hold a workspace for the cast
                        // to succeed.
                        if (mSelectedTab.size() == 0) {
                            mWslist.add(((WDWorkspace) fod)
                                    .getWorkspaceJson());
                        } else {
                            for (int i = 0; i < mSelectedTab.size(); i++) {
                                mWslist.add(((WDWorkspace) getItem(mSelectedTab
                                        .get(i))).getWorkspaceJson());
                            }
                        }
                        WorkspaceListAdapter.prepareRowDialog(mContext,
                                apiClient.getAccount(), ((WDWorkspace) fod).getWorkspaceJson(), mContextMenuDialog, mWslist,
                                actListContext.mWorkspaceContextMenuClickListener);
                        // The clicked row's name view is remembered on the activity; this
                        // workspace path reads view.getTag() without the checks the other path
                        // makes.
                        actListContext.mLastClickedView = ((ViewHolder) view
                                .getTag()).name;
                    } else {

                      if (view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
                        actListContext.mLastClickedView = ((ViewHolder) view.getTag()).name;
                      }
                      showMenu = actListContext.prepareRowDialog(fod,
                                    mContextMenuDialog);

                    }
                }

                if (showMenu) {
                    mContextMenuDialog.show();
                }


            }

            // Forwards the inner adapter's change notices to this outer adapter's observers.
            @Override
            protected void notifyDataChanged() {
                FolderAndDocumentListAdapter.this.notifyDataSetChanged();

            }

            /**
             * Switches the displayed child without playing the flipper's in and out animations.
             */
            void setChildWithoutAnimatiom(ViewFlipper viewFlipper, int newChild) {

                    // Removing the animations before switching and restoring them after makes the
                    // change instant, so rebinding a recycled row does not animate.
                    Animation in = viewFlipper.getInAnimation();
                    Animation out = viewFlipper.getOutAnimation();
                    viewFlipper.setInAnimation(null);
                    viewFlipper.setOutAnimation(null);
                    viewFlipper.setDisplayedChild(newChild);
                    viewFlipper.setInAnimation(in);
                    viewFlipper.setOutAnimation(out);
            }

            // Binds a row: creates or reuses the ViewHolder, shows filter labels on the filter
            // screen, then sets selection flipper, menu button, icon, highlighted name, details,
            // location, status icons and offline or upload state in that order, because later
            // steps read visibility that earlier steps set.
            @Override
            public View getView(final int position, View convertView,
                                ViewGroup parent) {
                View vi = convertView;
                // The search-mode flag is read on every bind, so rows follow the activity's
                // current state.
                if (context instanceof FolderAndDocumentListActivity) {
                    inSearchMode = ((FolderAndDocumentListActivity) context)
                            .inSearchMode();
                }

                if (vi == null) {
                    LayoutInflater inflater = context.getLayoutInflater();
                    vi = inflater.inflate(R.layout.rowlayout, null);

                    final ViewHolder viewHolder = new ViewHolder(
                            (ImageView) vi.findViewById(R.id.icon),
                            (LinearLayout) vi.findViewById(R.id.icon_ph),
                            (TextView) vi.findViewById(R.id.name),
                            (TextView) vi.findViewById(R.id.description),
                            (TextView) vi.findViewById(R.id.descriptionEllipsized),
                            (ImageView) vi.findViewById(R.id.btnShowMenu),
                            (ImageView) vi
                                    .findViewById(R.id.imgDownloadStatus),
                            (TextView) vi.findViewById(R.id.location),
                            (ImageView) vi.findViewById(R.id.imgFavorites),
                            (ImageView) vi.findViewById(R.id.imgCollaboration),
                            (ImageView) vi
                                    .findViewById(R.id.imgPreviousVersions),
                            (TextView) vi.findViewById(R.id.numOfVersions),
                            (ImageView) vi
                                    .findViewById(R.id.icon_selection_on),
                            (ProgressBar) vi.findViewById(R.id.saveForOfflineProgress),
                            (ImageView) vi
                                    .findViewById(R.id.cancel_progress),
                            (ImageView) vi.findViewById(R.id.imgLock),
                            (LinearLayout) vi.findViewById(R.id.statusIconsLayout),
                            (TextView) vi.findViewById(R.id.saving_for_offline),
                            (ImageView) vi.findViewById(R.id.force_upload),
                            (ImageView) vi.findViewById(R.id.imgIndicationReadAck),
                            (RelativeLayout)vi.findViewById(R.id.details_layout));

                    // The holder is stored only when the row is first inflated; recycled rows
                    // reuse it.
                    vi.setTag(viewHolder);
                }

                final ViewHolder viewHolder = (ViewHolder) vi.getTag();

                // On the filter-label screen getCount returns the number of filter values, so
                // position indexes a filter rather than a list item, and the method returns before
                // reading any item.
                boolean isSearchScreen = mContext instanceof FolderAndDocumentListActivity ? ((FolderAndDocumentListActivity) mContext).shouldShowAdvancedSearchFilterLabels() : false;
                if (isSearchScreen) {

                    vi = FolderAndDocumentListAdapter.getFilterLabelsRowView(mContext, position, vi, viewHolder);
                    initSwipeOnRow(vi, position);
                    return vi;
                }

                final FolderOrDocument fod = getItem(position);
                boolean isWS = fod instanceof WDWorkspace;
                // The selection mark shows only while some row is selected, and never on
                // workspaces or dropbox shared folders.
                viewHolder.imgSelectionOn
                        .setVisibility((hasSelections()
                                && !isWS
                                && (fod.getSharedFolderId() == null || !ValnoroSdkCmis.isDropbox(fod.getRoom())) ?
                                View.VISIBLE
                                : View.GONE));

                // Selected rows display flipper child 1 and the rest child 0, using the folder
                // flipper for folders and the file flipper for files; the switch happens only when
                // the child differs.
                if (isSelected(position)) {
                    if (fod.isFolder()) {
                        if (viewHolder.viewFlipper2.getDisplayedChild() != 1) {
                            setChildWithoutAnimatiom(viewHolder.viewFlipper2, 1);
                        }
                    }
                    else {
                        if (viewHolder.viewFlipper.getDisplayedChild() != 1) {
                            setChildWithoutAnimatiom(viewHolder.viewFlipper, 1);
                        }
                    }
                } else {
                    if (fod.isFolder()) {
                        if (viewHolder.viewFlipper2.getDisplayedChild() != 0) {
                            setChildWithoutAnimatiom(viewHolder.viewFlipper2, 0);
                        }
                    }
                    else {
                        if (viewHolder.viewFlipper.getDisplayedChild() != 0) {
                            setChildWithoutAnimatiom(viewHolder.viewFlipper, 0);
                        }
                    }
                }

                if (fod != null) {
                    // The menu button shows only outside folder selection mode with no selections;
                    // expired documents and shared-with-me folders then hide it whatever was
                    // decided here.
                    if (AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.NONE
                            && !hasSelections()) {
                        viewHolder.btnShowMenu.setVisibility(View.VISIBLE);
                        viewHolder.btnShowMenu.setTag(fod);
                        viewHolder.btnShowMenu.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                // The row view sits three parents above the button, matching the
                                // row layout's nesting; myOnClicked reads the ViewHolder tag from
                                // that view.
                                View view = ((View) v.getParent().getParent().getParent());
                                Context ctx = view.getContext();
                                FolderOrDocument item = (FolderOrDocument) v.getTag();

                                myOnClicked(ctx, view, item);
                            }
                        });
                    } else {
                        viewHolder.btnShowMenu.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.btnShowMenu.setVisibility(View.GONE);
                }

                if (isExpiredDoc(fod)) {
                    viewHolder.btnShowMenu.setVisibility(View.GONE);
                }

                if (IManageUtil.isSharedWithMeFolder(fod.getGuid())) {
                    viewHolder.btnShowMenu.setVisibility(View.GONE);
                }


                // Tapping the icon flipper toggles selection for this position.
                ViewFlipper viewFlipp = (ViewFlipper) vi.findViewById(fod.isFolder() ? R.id.viewFlipper2:R.id.viewFlipper);
                viewFlipp.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        selectAnItem(position, (View)viewFlipp.getParent());
                    }
                });
                setRowViewIcon(mContext, FolderAndDocumentListAdapter.this.apiManager, apiClient,
                        FolderAndDocumentListAdapter.this.mWorkspace, viewHolder,

                        fod, false);
                // Highlighting needs server advanced search and a valid originating filter;
                // without the activity the filter counts as valid.
                FolderAndDocumentListActivity actListContext = (mContext instanceof FolderAndDocumentListActivity) ? (FolderAndDocumentListActivity) mContext : null;
                boolean hasInvalidOriginatingFilter = actListContext == null ? false : actListContext.invalidOriginatingFilterType();
                boolean advancedSearchAllowedAndEnabled = ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH)!= null && !hasInvalidOriginatingFilter;

                Boolean isTextFoundToBold = false;
                SpannableString text2Display = new SpannableString(fod.getName()==null ? "": fod.getName());

                // The name is highlighted only in search mode with advanced search and a non-empty
                // term; isTextFoundToBold then records whether a match was found.
                String stringToHighlight =

                        getTextToBold(mContext, FolderAndDocumentListAdapter.this.mSearchString,
                                FolderAndDocumentListAdapter.this.mFilterTokenArrayList);

                if (advancedSearchAllowedAndEnabled && inSearchMode
                        && !TextUtils.isEmpty(stringToHighlight)) {
                    Pair<SpannableString, Boolean> highlightedText = ValnoroUtils
                            .getHighlightedString(mContext, text2Display,
                                    stringToHighlight, false);
                    text2Display = highlightedText.first;
                    isTextFoundToBold = highlightedText.second;
                }
                // The ellipsize preference defaults to true, giving single-line names; with it
                // off, names longer than 57 characters use the small text style so wrapped names
                // stay compact.
                SharedPreferences sp = ValnoroSDKUtils
                        .getSharedPreferences(context);
                boolean turnEllipsize = sp.getBoolean(
                        "turn_on_ellipsize", Boolean.TRUE);
                viewHolder.name.setSingleLine(turnEllipsize);
                viewHolder.name.setText(text2Display);

                if (text2Display.toString().length() > 57 && !turnEllipsize) {
                    viewHolder.name.setTextAppearance(
                            android.R.style.TextAppearance_Small);
                } else {
                    viewHolder.name.setTextAppearance(
                            android.R.style.TextAppearance_Medium);
                }

                // Progress views are reset before the location and status steps because a recycled
                // row may still show them, and setRowViewLocation hides the location while the
                // progress bar is visible.
                viewHolder.saveForOfflineProgress.setVisibility(View.GONE);
                viewHolder.btnCancelProgress.setVisibility(View.GONE);
                viewHolder.forceUpload.setVisibility(View.GONE);

                if (fod.isFolder()) {
                    setFolderAndWorkspaceDetail(FolderAndDocumentListAdapter.this.apiManager, apiClient,
                            mContext, viewHolder, fod, advancedSearchAllowedAndEnabled,
                            FolderAndDocumentListAdapter.this.mWorkspace,
                            FolderAndDocumentListAdapter.this.mWorkspaceFolder, false,
                            null);

                }

                // Files in search mode always get a location line, folders only with advanced
                // search. isTextFoundInLocationAndNeedtToBeBolded becomes true when neither name
                // nor location produced a bolded match.
                boolean isTextFoundInLocationAndNeedtToBeBolded = false;
                if (inSearchMode
                        && (advancedSearchAllowedAndEnabled || !fod.isFolder())) {
                    isTextFoundToBold = setRowViewLocation(
                            mContext, apiClient, viewHolder, fod,
                            advancedSearchAllowedAndEnabled, isTextFoundToBold,
                            FolderAndDocumentListAdapter.this.mSearchString,
                            FolderAndDocumentListAdapter.this.mFilterTokenArrayList);
                    isTextFoundInLocationAndNeedtToBeBolded = !isTextFoundToBold;
                }

                // A file's owner line is highlighted only when the term was not bolded yet.
                if (!fod.isFolder()) {
                        boolean highlightDesription = inSearchMode
                            && isTextFoundInLocationAndNeedtToBeBolded
                            && advancedSearchAllowedAndEnabled;
                    setFileDetail(apiClient, mContext, fod, viewHolder, highlightDesription, inSearchMode,
                            FolderAndDocumentListAdapter.this.mSearchString,
                            FolderAndDocumentListAdapter.this.mFilterTokenArrayList, null, null);
                }
                setFavoritesLockCollaborationIcons(viewHolder, fod);

                // Search results with advanced search are replaced by a copy whose cache status is
                // reread from the local cache before offline state is shown.
                FolderOrDocument folderOrDocument = (inSearchMode && advancedSearchAllowedAndEnabled) ? setCacheStatusInMap(context, apiClient.getAccount(), FolderAndDocumentListAdapter.this.apiManager, fod) : fod;
                String guid = setSavingForOfflineProgress(FolderAndDocumentListAdapter.this.apiManager,
                        apiClient, mContext, vi, viewHolder, folderOrDocument,
                        inSearchMode, FolderAndDocumentListAdapter.this.mSearchString,
                        FolderAndDocumentListAdapter.this.mFilterTokenArrayList,
                        FolderAndDocumentListAdapter.this.folderMarkedForOffline);
                // Rows with ongoing progress are registered by guid so progress updates can reach
                // the view.
                if (guid != null) {
                    FolderAndDocumentListAdapter.this.rowsInSaveForOfflineOrUploadProgress.put(guid, vi);
                }
                // Swipe handling is attached on every bind, filter-label rows included.
                initSwipeOnRow(vi, position);
                return vi;
            }
        };
        mContext = context;
        mContentRefreshListener = contentRefreshListener;
        this.mAPIClient = apiClient;
        this.isItemsLoading = false;
        // The API manager is looked up for the account of the given client.
        apiManager = ValnoRoComponentManager.getValnoRoApiManager(context, apiClient.getAccount());

        // Runs on the main looper and receives the messages posted by the syncing API client that
        // refreshList and loadPage pass it.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.getData() != null
                        && msg.getData().get("error") != null) {
                    Object error = msg.getData().get("error");
                    if (error instanceof ValnoroSDKException) {
                        ValnoroSDKException errorException = (ValnoroSDKException) error;
                        // SDK error code 351 empties the list, removes folder capabilities,
                        // disables refresh, ends the refresh indicator, relists rooms through the
                        // synced client and asks the workspace list to refresh when resumed, then
                        // stops. The casts require a FolderAndDocumentListActivity context.
                        if (errorException.getErrorCode() == 351) {
                            mAdapter.clear();
                            ((FolderAndDocumentListActivity) mContext).cleanFolderCapabilities();
                            ((FolderAndDocumentListActivity) mContext).setRefreshDisabled(true);
                            mContentRefreshListener.onRefreshCompleted();
                            try {
                                ValnoroUtils.listRoomsByType(apiManager.getSyncedCacheApiClient(), true, false, true);
                                WorkspaceListActivity.setRefreshOnResume(true);
                            } catch (ValnoroSDKException valnoroSDKException) {
                                valnoroSDKException.printStackTrace();
                            }
                            return;
                        }
                    }
                }

                // A refresh flag reloads the list from the local cache only on a background
                // thread, then repopulates on the main thread and asks the background manager to
                // cache the workspace; a background failure skips both.
                if (msg != null && msg.getData() != null && msg.getData().getBoolean("refresh")) {
                    try {
                        AsyncTask<Void, Void, List<FolderOrDocument>> updateListTask = new AsyncTask<Void, Void, List<FolderOrDocument>>() {

                            boolean errorOccurred = false;

                            @Override
                            protected List<FolderOrDocument> doInBackground(
                                    Void... params) {
                                try {
                                    return refreshList(true).getItems();
                                } catch (Exception ex) {
                                    errorOccurred = true;
                                    WDLog.getLog().printStackTrace(ex);
                                    return null;
                                }
                            }

                            @Override
                            protected void onPostExecute(
                                    List<FolderOrDocument> result) {
                                // mContext is null after cleanup, so a task finishing late does
                                // nothing.
                                if (!errorOccurred && mContext != null) {
                                    try {
                                        // A null list from refreshList clears the shown items and,
                                        // outside search, shows the empty view.
                                        repopulate(result);

                                        BackgroundUpdateManager manager = ((AbstractBaseListActivity) mContext)
                                                .getBackgroundUpdateManager();

                                        if(manager != null) {
                                            manager.cacheNow(mWorkspace);
                                        }

                                    } catch (Exception exx) {
                                        WDLog.getLog().printStackTrace(exx);
                                    }
                                }
                            }

                        };
                        updateListTask.execute();
                    } catch (Exception ex) {
                        WDLog.getLog().printStackTrace(ex);
                    }
                }
            }
        };
    }

    /**
     * Returns the live map itself, so callers see and affect the rows getView registers.
     */
    public Map<String, View> getRowsInSaveForOfflineOrUploadProgress() {
        return rowsInSaveForOfflineOrUploadProgress;
    }

    /**
     * Stores the target and sort, then asks the listener to start a refresh; it loads nothing
     * itself. For an empty folder string and a sort other than BY_SCORE it resolves mFolderJson
     * from the cache, falling back to a web lookup by path that, when found, replaces mFolder with
     * the folder's numeric id.
     */
    public void update(String workspace, String folder, Sort sort, boolean unusedFlag1, boolean unusedFlag2,
                       String workspaceFolder, String unusedName, String cmisPath, String connectorUuid) {
        mTotal = 0;
        mWorkspace = workspace;
        mWorkspaceFolder = workspaceFolder;
        mCmisPath = cmisPath;
        mConnectorUuid = connectorUuid;
        mFolder = folder;
        if (folder != null && folder.equals("") && sort != Sort.BY_SCORE) {
            try {
                mFolderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                if (mFolderJson == null) {
                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                    getFolderInfoJson.setPath(folder);
                    FolderJson folderInfo = null;
                    if (workspace != null) {
                        // Here workspace must be a numeric string; a non-numeric value throws
                        // NumberFormatException, which this catch does not handle.
                        getFolderInfoJson.setRoomId(Integer.parseInt(workspace));
                        folderInfo = apiManager.getWebAndCacheApiClient().getFolderInfo(getFolderInfoJson);
                    }
                    if (folderInfo != null) {
                        mFolder = String.valueOf(folderInfo.getId());
                        mFolderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                    }
                }
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
                // On an SDK error neither the sort is updated nor a refresh started.
                return;
            }
        }
        mSort = sort;
        mContentRefreshListener.onRefreshStart(false);
    }

    /**
     * Runs a search or a special-list query: the recent, offline, favorite and read-confirmation
     * codes in mWorkspaceFolder filter those lists by mFolder, otherwise advanced search or the
     * older SDS or VDR search runs with mFolder as the query. Errors set isErrorOccured and
     * mServerErrorCode and yield an empty list, never null.
     */
    private FolderAndDocumentList handleSearch(Integer pageNumber) {
        FolderAndDocumentList toReturnList = null;

        ApiDocumentOrderSDS sdsSortOrder = ApiDocumentOrderSDS.NAME;
        ApiDocumentOrderVDR vdrSortOrder = ApiDocumentOrderVDR.NAME;
        SearchOrder searchOrder = SearchOrder.RELEVANCE;

        // Maps the sort field to the three order enums; unknown fields keep NAME and RELEVANCE.
        // For example MODIFIED_DATE gives LAST_UPDATED for both document orders and DATE for the
        // search order.
        if (mSort.getField().equals("SCORE")) {
            sdsSortOrder = ApiDocumentOrderSDS.SCORE;
            vdrSortOrder = ApiDocumentOrderVDR.SCORE;
            searchOrder = SearchOrder.RELEVANCE;
        }

        if (mSort.getField().equals("LAST_UPDATED")
                || mSort.getField().equals("MODIFIED_DATE")) {
            sdsSortOrder = ApiDocumentOrderSDS.LAST_UPDATED;
            vdrSortOrder = ApiDocumentOrderVDR.LAST_UPDATED;
            searchOrder = SearchOrder.DATE;
        }

        if (mSort.getField().equals("NAME")) {
            sdsSortOrder = ApiDocumentOrderSDS.NAME;
            vdrSortOrder = ApiDocumentOrderVDR.NAME;
            searchOrder = SearchOrder.NAME;
        }

        try {
            FolderAndDocumentList result;
            // The special lists start at page 0 and request PAGE_SIZE * pagesToFetch items,
            // ignoring pageNumber. The recent list always passes false for ascending and orders by
            // name or last viewed; the others send the negation of mSort.getAscending().
            if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-5")) {
                // Recent
                PagingItemListJson result2 = apiManager.getCacheOnlyApiClient()
                        .listRecentWSFolders(
                                mSort == Sort.BY_NAME
                                        || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME
                                        : ApiDocumentOrderSDS.LAST_VIEWED,
                                false, 0,
                                FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder, MAX_LIMIT_RECENT_FILTER);

                result = new FolderAndDocumentList(result2);
            } else if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-3")) {
                // SavedForOffline

                PagingItemListJson result2 = getListSavedForOfflineItems(sdsSortOrder, !Boolean.valueOf(mSort.getAscending()), FolderAndDocumentListActivity.PAGE_SIZE
                        * pagesToFetch, mFolder);

                result = new FolderAndDocumentList(result2);

            } else if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-4")) {
                // markedAsFavorite
                PagingItemListJson result2 = getListFavoriteDocuments(
                        apiManager.getSyncedCacheApiClient(), sdsSortOrder,

                        !Boolean.valueOf(mSort.getAscending()), 0,
                        FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                result = new FolderAndDocumentList(result2);
            } else if (mWorkspaceFolder != null && mWorkspaceFolder.equals("-6")) {
                // docReadConfirmationAndUnread

                PagingItemListJson result2 = getListDocumentsReadConfirmedUnread(
                        apiManager.getSyncedCacheApiClient(),
                        vdrSortOrder,
                        !Boolean.valueOf(mSort.getAscending()), 0,
                        FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);

                result = new FolderAndDocumentList(result2);

            } else if (ServerDependentValues
                    .getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null) {
                // mFolder holds the raw query here; filter tokens are split off and the remainder
                // becomes mSearchString, both kept in fields for row highlighting.
                mFilterTokenArrayList = ValnoroUtils.getFilterTokens(mContext, mFolder);
                mSearchString = ValnoroUtils.getCleanSearchString(mFolder, mFilterTokenArrayList);

                List<SearchFilterJson> sfList = getSearchFilterJsonList(mFilterTokenArrayList);


                // default search context, may be overridden below
                SearchContext contextToSearch = SearchContext.GLOBAL;

                boolean isAutocomplete = false;
                FolderJson folderJson = null;
                if (mContext instanceof FolderAndDocumentListActivity) {
                    FolderAndDocumentListActivity folderListAct = (FolderAndDocumentListActivity) mContext;
                    // An active search not yet submitted runs as autocomplete, always from page 0
                    // with AUTOCOMPLETE_PAGE_SIZE; a submitted search uses pageNumber and
                    // PAGE_SIZE.
                    isAutocomplete = folderListAct.hasActiveSearch() && !(folderListAct.isSearchSubmitted());
                    folderJson = folderListAct.getFolderJson();

                    SearchContext searchContext = folderListAct
                            .getSearchContext();
                    // we will use the search context from the FolderAndDocumentListActivity unless we have search
                    // filters that are signaling otherwise
                    contextToSearch = getSearchContextToUse(searchContext, mFilterTokenArrayList, mSearchString);
                }


                PagingItemListJson searchResult = null;
                BaseJson searchRequest = null;
                if(isAutocomplete){
                    searchRequest = new AutocompleteRequestJson();
                }else{
                    searchRequest = new SearchRequestJson();
                }


                Integer workspaceIdForRequest = null;
                Integer folderIdForRequest = null;
                String connectorUuidForRequest = null;
                // Only the id matching the chosen context is sent. WORKSPACE parses
                // mWorkspaceFolder and leaves the id null when it is not a number; FOLDER needs a
                // non-null folder JSON from a FolderAndDocumentListActivity; TRANSIENT sends the
                // connector uuid.
                switch(contextToSearch){
                    case WORKSPACE:
                        try {
                            workspaceIdForRequest = Integer.parseInt(mWorkspaceFolder);
                        } catch (NumberFormatException nfe) {
                        }
                        break;
                    case FOLDER:
                        folderIdForRequest = folderJson.getId();
                        break;
                    case TRANSIENT:
                        connectorUuidForRequest = mConnectorUuid;
                        break;
                    default:
                        break;
                }

                if(isAutocomplete){
                    AutocompleteRequestJson localACRequest = (AutocompleteRequestJson)searchRequest;
                    PaginationJson pagination = new PaginationJson();
                    pagination.setPageNumber(0);
                    pagination.setPageSize(FolderAndDocumentListActivity.AUTOCOMPLETE_PAGE_SIZE);
                    localACRequest.setPagination(pagination);

                    if (sfList != null && sfList.size() > 0) {
                        localACRequest.setSearchFilters(sfList);
                    }

                    localACRequest.setSearchString(mSearchString);
                    localACRequest.setLocationContext(contextToSearch);

                    if(workspaceIdForRequest != null){
                        localACRequest.setWorkspaceId(workspaceIdForRequest);
                    }

                    if(folderIdForRequest != null){
                        localACRequest.setFolderId(folderIdForRequest);
                    }

                    if(connectorUuidForRequest != null){
                        localACRequest.setConnectorUuid(connectorUuidForRequest);
                    }

                } else {
                    SearchRequestJson localSearchRequest = (SearchRequestJson)searchRequest;
                    PaginationJson pagination = new PaginationJson();
                    pagination.setPageNumber(pageNumber);
                    pagination.setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
                    localSearchRequest.setPagination(pagination);

                    // add the filters if available;
                    if (sfList != null && sfList.size() > 0) {
                        localSearchRequest.setSearchFilters(sfList);
                    }

                    localSearchRequest.setDocumentOrder(searchOrder);
                    // don't send orderAscending if the order is set to RELEVANCE
                    if (!SearchOrder.RELEVANCE.equals(searchOrder)) {
                        localSearchRequest.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                    }

                    localSearchRequest.setSearchString(mSearchString);
                    localSearchRequest.setLocationContext(contextToSearch);
                    if(workspaceIdForRequest != null){
                        localSearchRequest.setWorkspaceId(workspaceIdForRequest);
                    }

                    if(folderIdForRequest != null){
                        localSearchRequest.setFolderId(folderIdForRequest);
                    }

                    if(connectorUuidForRequest != null){
                        localSearchRequest.setConnectorUuid(connectorUuidForRequest);
                    }
                }
                // Both kinds of search go through the synced cache client.
                ValnoRoApiClient apiClient = apiManager.getSyncedCacheApiClient();
                if(isAutocomplete){
                    searchResult = apiClient.searchAutocomplete((AutocompleteRequestJson)searchRequest);
                } else {
                    searchResult = apiClient.searchAdvanced((SearchRequestJson)searchRequest);
                }

                result = new FolderAndDocumentList(searchResult);
            } else {

                // Without advanced search, the -1 and -2 lists search with an owner clause built
                // from the account's mail m: mFolder "report" becomes "(report) AND
                // -owneremail:(m)" for -1 and "(report) AND owneremail:(m)" for -2.
                if (mWorkspaceFolder != null && (mWorkspaceFolder.equals("-1") || mWorkspaceFolder.equals("-2"))) {
                    SearchDocumentsSdsJson searchReqJson = new SearchDocumentsSdsJson();
                    searchReqJson.setDocumentOrder(sdsSortOrder);
                    searchReqJson
                            .setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                    searchReqJson.setPageNumber(pageNumber);
                    searchReqJson
                            .setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
                    searchReqJson.setStarred(null);
                    searchReqJson.setHidden(null);
                    searchReqJson.setRead(null);

                    String searchString = "";
                    searchString += "(" + mFolder + ") AND ";
                    searchString += mWorkspaceFolder.equals("-1") ? "-" : "";
                    String mail = ValnoRoAccountManager.getMailFromAccountName(mContext, mAPIClient.getAccount().name);
                    searchString += "owneremail:(" + mail + ")";
                    searchReqJson.setSearchString(searchString);

                    result = new FolderAndDocumentList(apiManager.getWebOnlyApiClient()
                            .searchDocuments(searchReqJson));
                } else {
                    // Other searches use the VDR search, restricted to the room in
                    // mWorkspaceFolder when it is set and sent with no room ids when it is null.
                    SearchDocumentsVdrJson searchReqJson = new SearchDocumentsVdrJson();
                    searchReqJson.setDocumentOrder(vdrSortOrder);
                    searchReqJson
                            .setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                    searchReqJson.setPageNumber(pageNumber);
                    searchReqJson
                            .setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
                    searchReqJson.setSearchString(mFolder);

                    List<String> roomIds = new ArrayList<String>();
                    roomIds.add(mWorkspaceFolder);

                    searchReqJson.setRoomIds(mWorkspaceFolder == null ? null : roomIds);
                    result = new FolderAndDocumentList(apiManager.getWebOnlyApiClient()
                            .searchDocuments(searchReqJson));
                }

            }

            toReturnList = result;

        } catch (ValnoroSDKException ex) {
            // The error type name is mapped to a ResultCode; a name without a matching constant
            // makes valueOf throw, and NETWORK_ERROR is used instead.
            isErrorOccured = true;
            try {
                mServerErrorCode = ResultCode.valueOf(ex.getErrorType());
            } catch (Exception exx) {
                mServerErrorCode = ResultCode.NETWORK_ERROR;
            }
            WDLog.getLog().printStackTrace(ex);
        }

        // Successful results first ensure every referenced workspace is stored locally, then get
        // their saved-for-offline flags from the cache; either step failing is only logged.
        if (toReturnList == null) {
            toReturnList = new FolderAndDocumentList(null);
        } else {
            try {
                ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(
                        toReturnList, mContext, mAPIClient.getAccount());
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }

            try {
                toReturnList = apiManager.getCacheOnlyApiClient()
                        .areSavedForOfflineDocuments(toReturnList);
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        }

        return toReturnList;
    }

    /**
     * Loads the current list. localOnly picks the client: null uses the syncing client that
     * reports through mHandler, true reads only the cache and treats the network as absent so
     * totals are left alone, false uses the synced cache client. mWorkspace must be non-null
     * outside search, and outside search pending uploads are merged in at the end. Returns null on
     * a client error or on the filter-label screen.
     */
    public FolderAndDocumentList refreshList(Boolean localOnly) {
        FolderAndDocumentList toReturnList = null;
        mServerErrorCode = null;

        // The search request is recognised by reference to Constants.SEARCH_REQUEST and always
        // searches from page 0.
        if (mWorkspace == Constants.SEARCH_REQUEST) {
            if (mContext instanceof FolderAndDocumentListActivity) {
                boolean isSearchScreen = ((FolderAndDocumentListActivity) mContext).shouldShowAdvancedSearchFilterLabels();
                if (isSearchScreen) {
                    return null;
                }

            }
            if (mContext == null) {
                return null;
            }
            return handleSearch(0);
        }

        boolean isDataNetworkAvailable = NetworkHelper.isDataNetworkAvailable(mContext);

        ValnoRoApiClient apiClient;
        try {
            if (localOnly == null) {
                apiClient = apiManager.getSyncingWebAndUpdateCacheApiClient(mHandler);
            } else if (localOnly) {
                apiClient = apiManager.getCacheOnlyApiClient();
                isDataNetworkAvailable = false;
            } else {
                apiClient = apiManager.getSyncedCacheApiClient();
            }
        } catch (ValnoroSDKException exx) {
            WDLog.getLog().printStackTrace(exx);
            return null;
        }

        // Only LAST_UPDATED and MODIFIED_DATE change the defaults; for those the SDS order becomes
        // MODIFIED_DATE, while handleSearch uses LAST_UPDATED.
        VdrDocumentOrder order = VdrDocumentOrder.DOCUMENT_NAME;
        ApiDocumentOrderVDR vdrsortOrder = ApiDocumentOrderVDR.NAME;
        ApiDocumentOrderSDS sdsSortOrder = ApiDocumentOrderSDS.NAME;
        if (mSort.getField().equals("LAST_UPDATED")
                || mSort.getField().equals("MODIFIED_DATE")) {
            order = VdrDocumentOrder.LAST_UPDATED;
            vdrsortOrder = ApiDocumentOrderVDR.LAST_UPDATED;
            sdsSortOrder = ApiDocumentOrderSDS.MODIFIED_DATE;
        }
        if (mWorkspace.equals("-5")) {
            // Recent
            try {
                PagingItemListJson result = apiManager.getCacheOnlyApiClient()
                        .listRecentWSFolders(
                                mSort == Sort.BY_NAME
                                        || mSort == Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.NAME
                                        : ApiDocumentOrderSDS.LAST_VIEWED,
                                !Boolean.valueOf(mSort.getAscending()), 0,
                                FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null, MAX_LIMIT_RECENT_FILTER);

                toReturnList = new FolderAndDocumentList(result);
                // For recent items the total is just the size of the fetched list.
                if (isDataNetworkAvailable) {
                    mTotal = result != null && result.getItems() != null ? result.getItems().size() : 0;
                }
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }

        }

        else if (mWorkspace.equals("-3")) {// SavedForOffline
            try {
                PagingItemListJson result2 = getListSavedForOfflineItems(sdsSortOrder, !Boolean.valueOf(mSort.getAscending()), FolderAndDocumentListActivity.PAGE_SIZE
                        * pagesToFetch, null);
                toReturnList = new FolderAndDocumentList(result2);
                if (isDataNetworkAvailable) {
                    mTotal = (ValnoRoComponentManager.getValnoRoApiManager()).getCacheOnlyApiClient().getSavedForOfflineLastCount();
                }
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        }

        else if (mWorkspace.equals("-4")) {
            // markedAsFavorite
            try {
                // A STARRED_DATE sort is sent as TYPE; getListFavoriteDocumentsNoOfflineCheck then
                // turns any order other than NAME and MODIFIED_DATE into STARRED_DATE on servers
                // with workspace and folder favorites.
                if (mSort.getField().equals("STARRED_DATE")) {
                    sdsSortOrder = ApiDocumentOrderSDS.TYPE;
                }
                PagingItemListJson result = getListFavoriteDocuments(apiClient,
                        sdsSortOrder,

                        !Boolean.valueOf(mSort.getAscending()),
                        0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null);

                // the returned items may reference workspaces that are not stored locally yet;
                // refresh them when the server separates the room listing
                if ((result == null || result.getItems().size() == 0) && localOnly != Boolean.FALSE) {
                    // An empty first result, unless localOnly is FALSE, triggers a synced fetch;
                    // on room-separation servers its workspaces are stored locally.
                    PagingItemListJson resultWeb = getListFavoriteDocuments(apiManager.getSyncedCacheApiClient(),
                            sdsSortOrder,

                            !Boolean.valueOf(mSort.getAscending()),
                            0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null);
                    if (resultWeb != null
                            && resultWeb.getItems() != null
                            && ServerDependentValues
                            .getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                        toReturnList = new FolderAndDocumentList(resultWeb);

                        ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(toReturnList, mContext, mAPIClient.getAccount());
                    }
                }

                // A non-empty result from the synced client, on room-separation servers, also gets
                // its workspaces stored locally.
                if (result != null
                        && result.getItems().size() > 0
                        && localOnly == Boolean.FALSE
                        && ServerDependentValues
                        .getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                    toReturnList = new FolderAndDocumentList(result);
                    ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(toReturnList, mContext, mAPIClient.getAccount());

                }

                // Whatever the earlier steps assigned, the list returned always comes from this
                // cache-only read.
                PagingItemListJson result2 = getListFavoriteDocuments(
                        apiManager.getCacheOnlyApiClient(), sdsSortOrder,

                        !Boolean.valueOf(mSort.getAscending()),
                        0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, null);

                toReturnList = new FolderAndDocumentList(result2);

                if (isDataNetworkAvailable) {
                    mTotal = (ValnoRoComponentManager.getValnoRoApiManager()).getCacheOnlyApiClient().getMarkedFavoritesCount();
                }
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        } else if (mWorkspace.equals("-6")) { // docReadConfirmationAndUnread
            try {
                PagingItemListJson result = getListDocumentsReadConfirmedUnread(apiClient,
                        vdrsortOrder,

                        !Boolean.valueOf(mSort.getAscending()),
                        0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);

                // Same sequence as the favorites: a synced fetch when the first result is empty,
                // workspace storage on room-separation servers, and a final cache-only read that
                // supplies the returned list. The first call may return null when the server lacks
                // read acknowledgement.
                if ((result == null || result.getItems().size() == 0) && localOnly != Boolean.FALSE) {
                    PagingItemListJson resultWeb = getListDocumentsReadConfirmedUnread(
                            apiManager.getSyncedCacheApiClient(),
                            vdrsortOrder,
                            !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);
                    if (resultWeb != null
                            && resultWeb.getItems() != null
                            && ServerDependentValues
                            .getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                        toReturnList = new FolderAndDocumentList(resultWeb);

                        ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(toReturnList, mContext, mAPIClient.getAccount());
                    }
                }

                if (result != null
                        && result.getItems().size() > 0
                        && localOnly == Boolean.FALSE
                        && ServerDependentValues
                        .getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
                    toReturnList = new FolderAndDocumentList(
                            result);
                    ValnoroUtils.makeSureAllRelevantWorkspacesAreInDB(toReturnList,
                            mContext, mAPIClient.getAccount());

                }

                PagingItemListJson result2 = getListDocumentsReadConfirmedUnread(
                        apiManager.getCacheOnlyApiClient(),
                        vdrsortOrder,
                        !Boolean.valueOf(mSort.getAscending()), 0, FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, mFolder);

                toReturnList = new FolderAndDocumentList(result2);
                if (isDataNetworkAvailable) {
                    mTotal = (ValnoRoComponentManager.getValnoRoApiManager()).getCacheOnlyApiClient().getDocumentsReadConfirmedUnreadCount();
                }

            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        } else if (mWorkspace.equals("-1")) {
            // Exchange lists -1 and -2 read shared-with-me and shared-by-me documents; the first
            // and second halves of the cached exchange pairs hold the offline mark and total for
            // each list.
            try {
                PagingItemListJson result = apiClient
                        .listExchangeDocuments(
                                ApiDocumentFilter.SHARED_WITH_ME,
                                sdsSortOrder,
                                !Boolean.valueOf(mSort.getAscending()), 0,
                                FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, false);
                toReturnList = new FolderAndDocumentList(result);
                folderMarkedForOffline = apiManager
                        .getCacheOnlyApiClient().isExchangeMarkedForOffline().first;
                if (isDataNetworkAvailable) {
                    mTotal = ((ValnoRoComponentManager.getValnoRoApiManager())
                            .getCacheOnlyApiClient().getExchangeLastCount().first).intValue();
                }
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        } else if (mWorkspace.equals("-2")) {
            try {
                PagingItemListJson result = apiClient
                        .listExchangeDocuments(
                                ApiDocumentFilter.SHARED_BY_ME,
                                sdsSortOrder,
                                !Boolean.valueOf(mSort.getAscending()), 0,
                                FolderAndDocumentListActivity.PAGE_SIZE * pagesToFetch, false);
                toReturnList = new FolderAndDocumentList(result);
                folderMarkedForOffline = apiManager
                        .getCacheOnlyApiClient().isExchangeMarkedForOffline().second;
                if (isDataNetworkAvailable) {
                    mTotal = ((ValnoRoComponentManager.getValnoRoApiManager())
                            .getCacheOnlyApiClient().getExchangeLastCount().second).intValue();
                }
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        }

        else {
            try {
                try {
                    ValnoRoApiClient cacheClient = apiManager.getCacheOnlyApiClient();
                    // The offline mark needs numeric workspace and folder ids; a parse or lookup
                    // failure keeps the previous value, which is then pushed to the inner adapter
                    // either way.
                    folderMarkedForOffline = cacheClient
                            .isMarkedForOffline(Integer.parseInt(mWorkspace), mFolder == null ? null
                                    : Integer.parseInt(mFolder));
                } catch (Exception ex) {
                }
                mAdapter.setFolderMarkedForOffline(folderMarkedForOffline);

                ListDocumentsVdrJson documentsJson = new ListDocumentsVdrJson();
                documentsJson.setDocumentOrder(order);
                documentsJson.setFolders(true);
                documentsJson.setPageNumber(0);
                documentsJson
                        .setPageSize((FolderAndDocumentListActivity.PAGE_SIZE) * pagesToFetch);
                documentsJson.setDocumentFilter(VdrDocumentFilter.ALL);
                documentsJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
                // Folder addressing: null means root "/", "/" is sent as a path, other paths are
                // resolved to an id through a web lookup with the path as fallback, and a value
                // without a slash is a numeric folder id. Later steps may override this.
                if (mFolder == null) {
                    documentsJson.setFolderPath("/");
                } else {
                    if (mFolder.contains("/")) {

                        if (mFolder.equals("/")) {
                            documentsJson.setFolderPath(mFolder);
                        } else {
                            GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                            getFolderInfoJson.setPath(mFolder);
                            getFolderInfoJson.setRoomId(Integer.parseInt(mWorkspace));
                            FolderJson folderJson = apiManager.getWebOnlyApiClient().getFolderInfo(getFolderInfoJson);
                            if (folderJson != null) {
                                documentsJson.setFolderId(folderJson.getId());
                            } else {
                                documentsJson.setFolderPath(mFolder);
                            }
                        }
                    } else {
                        documentsJson.setFolderId(Integer.parseInt(mFolder));
                    }
                }

                // Servers without modified-date support also get the cached folder's full path
                // with a leading slash; the id set above stays.
                if(!ValnoroSDKUtils.isServerSupportsModifiedDate && mFolder != null && mFolder.contains("/") == false){
                    FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                    if (folderJson != null) {
                        documentsJson.setFolderPath("/" + folderJson.getFullPath());
                    }
                }

                // A CMIS path always replaces the folder path.
                if (mCmisPath != null) {
                    documentsJson.setFolderPath(mCmisPath);
                }

                // on servers that support folder guids
                // we should only use folder guid
                if(ServerDependentValues.getValue( ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS)!=null &&
                        !ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) &&
                        documentsJson.getFolderId()!=null &&
                        documentsJson.getFolderGuid()==null){
                    FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, String.valueOf( documentsJson.getFolderId()));
                    if (folderJson != null && folderJson.getUuid()!=null ) {

                        documentsJson.setFolderGuid(folderJson.getUuid());
                    }
                }

                // iManage workspaces use the CMIS path as the folder guid and are always listed
                // through the synced cache client, whatever localOnly chose.
                if ((IManageUtil.isImanage(String.valueOf(mWorkspace)))) {
                    documentsJson.setFolderGuid(mCmisPath);
                }

                PagingItemListJson result = null;
                try{
                    result = IManageUtil.isImanage(String.valueOf(mWorkspace))
                            ? apiManager.getSyncedCacheApiClient().listDocuments(mWorkspace, documentsJson)
                            : apiClient.listDocuments(mWorkspace, documentsJson);
                } catch (ValnoroSDKException e){
                    // external root folder does not exist: retry with the external id prefixed to the path
                    if(e.getErrorCode() == 10608){
                        WorkspaceInfoJson waj = ValnoroSdkCmis.getWorkspace(mWorkspace);
                        if(waj.getExternalIdentifier()!=null){
                            String reqFolderPath = waj.getExternalIdentifier().getExternalId() +
                                    documentsJson.getFolderPath();
                            documentsJson.setFolderPath(reqFolderPath);
                            // resend the request:
                            result = apiClient.listDocuments(mWorkspace, documentsJson);
                        }
                    }

                    // Code 102, and 104 for iManage workspaces, are rethrown to the outer catch,
                    // which records the server error; other codes leave result null and an empty
                    // list is returned.
                    if (e.getErrorCode() == 102 ||
                            e.getErrorCode() == 104 && IManageUtil.isImanage(String.valueOf(mWorkspace))) {
                        throw e;
                    }
                }

                toReturnList = new FolderAndDocumentList(result);

                // The cached file count of the workspace is reset only with a live network and
                // when localOnly is not true.
                if (mContext!=null && NetworkHelper.isDataNetworkAvailable(mContext) && (localOnly == null || !localOnly)) {
                    apiManager.getCacheOnlyApiClient().resetWorkspaceFileCount(mWorkspace);
                }

                final ListDocumentsVdrJson requestJson = documentsJson;
                // isDataNetworkAvailable is false when localOnly is true, so the count request
                // runs only for online refreshes. It copies the folder addressing, orders by name,
                // stores the reported total in mTotal from a pool thread, and retries with the
                // external id prefix on code 10608 like the main request.
                if (isDataNetworkAvailable) {
                    // fetch a single item only to learn the total count of the folder
                    new AsyncTask<Void, Void, Void>() {


                        @Override
                        protected Void doInBackground(Void... params) {
                            PagingItemListJson result = null;
                            try {
                                ListDocumentsVdrJson folderSimpleJson  = new ListDocumentsVdrJson(); ;
                                folderSimpleJson.setFolders(requestJson.isFolders());
                                if(requestJson.getFolderPath() != null)
                                    folderSimpleJson.setFolderPath(requestJson.getFolderPath());
                                if(requestJson.getFolderId() != null)
                                    folderSimpleJson.setFolderId(requestJson.getFolderId());
                                if(requestJson.getFolderGuid() != null)
                                    folderSimpleJson.setFolderGuid(requestJson.getFolderGuid());
                                folderSimpleJson.setDocumentFilter(requestJson.getDocumentFilter());
                                folderSimpleJson.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
                                folderSimpleJson.setPageSize(1);

                                try{
                                    result = apiManager.getWebOnlyApiClient().listDocuments(mWorkspace, folderSimpleJson);
                                } catch (ValnoroSDKException e){
                                    if(e.getErrorCode() == 10608){
                                        WorkspaceInfoJson waj = ValnoroSdkCmis.getWorkspace(mWorkspace);
                                        if(waj.getExternalIdentifier()!=null){
                                            String reqFolderPath = waj.getExternalIdentifier().getExternalId() +
                                                    requestJson.getFolderPath();
                                            folderSimpleJson.setFolderPath(reqFolderPath);
                                            // resend the request:
                                            result = apiManager.getWebOnlyApiClient().listDocuments(mWorkspace, folderSimpleJson);
                                        }
                                    }
                                }

                                if(result!=null) {
                                    mTotal = result.getTotal();
                                }
                            } catch (Exception ex) {
                                WDLog.getLog().printStackTrace(ex);
                            }
                            return null;
                        }
                    }

                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }

            } catch (ValnoroSDKException ex) {
                isErrorOccured = true;
                try {
                    mServerErrorCode = ResultCode.valueOf(ex.getErrorType());
                } catch (Exception exx) {
                    mServerErrorCode = ResultCode.NETWORK_ERROR;
                }
                WDLog.getLog().printStackTrace(ex);
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }


        }
        // Pending uploads for this workspace and folder are shown before the server lists them:
        // each task that is not cancelled and whose document guid matches no listed file is
        // collected. Folders are skipped in the comparison, and listed files need a non-null guid.
        List<UploadTask> uploadTasks = UploadManager.getUploadManager(mContext).getTasksForFolder(mWorkspace, mFolder);
        if (uploadTasks != null && uploadTasks.size() > 0) {
            List<FolderOrDocument> forcedShowDocs = new ArrayList<FolderOrDocument>();
            // add pending uploads that are not in the list yet, placed right after the folders
            for (UploadTask ut : uploadTasks) {
                if (ut.isUploadCancelled()) {
                    continue;
                }

                boolean uploadTaskFileExists = false;
                if (toReturnList != null && toReturnList.getItems() != null) {
                    for (FolderOrDocument fd : toReturnList.getItems()) {
                        if (fd.isFolder()) {
                            continue;
                        }
                        if (fd.getGuid().compareTo(ut.getDocument().getGuid()) == 0) {
                            uploadTaskFileExists = true;
                            break;
                        }
                    }
                }
                if (!uploadTaskFileExists) {
                    forcedShowDocs.add(ut.getDocument());
                }
            }
            // The collected documents go right after the leading run of folders: for [F1, F2, d1]
            // and a pending upload u the list becomes [F1, F2, u, d1]. When no list was loaded
            // they are dropped.
            if (forcedShowDocs.size() > 0) {
                if (toReturnList != null && toReturnList.getItems() != null) {
                    int fileIndex = 0;
                    for (FolderOrDocument fd : toReturnList.getItems()) {
                        if (fd.isFolder()) {
                            fileIndex++;
                        } else {
                            break;
                        }
                    }
                    toReturnList.getItems().addAll(fileIndex, forcedShowDocs);
                }
            }

        }
        return toReturnList;
    }


    /**
     * Shows the server error recorded by the last load: account and credential errors go to
     * invalid-account handling, permission denied and action-not-allowed open the
     * request-permission dialog for the current workspace, unpermitted users get nothing, and any
     * other code, null included, goes to the generic handler.
     */
    private void checkAndShowMessage() {
        if (mServerErrorCode != null
                && (mServerErrorCode.equals(ResultCode.ACCOUNT_ERROR) ||
                mServerErrorCode.equals(ResultCode.CREDS_ERROR))) {

            if (mAPIClient != null && mContext != null) {
                CommonExceptionHandler.handleInvalidAccount(mContext, mAPIClient.getAccount());
            }
        } else if (!ResultCode.UNPERMITTED_USER.equals(mServerErrorCode)) {
            if (ResultCode.PERMISSION_DENIED.equals(mServerErrorCode) ||
                    ResultCode.ACTION_NOT_ALLOWED.equals(mServerErrorCode)) {
                CommonExceptionHandler.showRequestPermissionDialog(mContext, null, true, null, mWorkspace,
                        null, mAPIClient.getAccount());
            } else {
                CommonExceptionHandler.handleError(mContext,
                        mServerErrorCode, null);
            }
        }
    }

    /**
     * Replaces the inner adapter's items, then ends the refresh indicator. locallyContainedFiles
     * is true for the search request, and then an empty result leaves the empty-list view as it
     * was instead of showing it.
     */
    private void populateDataInList(List<FolderOrDocument> data,
                                    boolean locallyContainedFiles) {
        mAdapter.clear();
        if (data != null && !data.isEmpty()) {
            for (FolderOrDocument mFolderAndDocument : data) {
                mAdapter.add(mFolderAndDocument);
            }
            mContext.findViewById(R.id.lay_empty)
                    .setVisibility(View.GONE);

        } else {
            if (!locallyContainedFiles) {
                mContext.findViewById(R.id.lay_empty)
                        .setVisibility(View.VISIBLE);
            }
        }
        notifyDataSetChanged();

        mContentRefreshListener.onRefreshCompleted();
    }

    public boolean isItemsLoading() {
        return isItemsLoading;
    }

    /**
     * The inner adapter is cleared only when a cached list existed.
     */
    public void clearCache() {
        if (mCached != null) {
            mCached = null;
            if (mAdapter != null) {
                mAdapter.clear();
            }
        }
    }

    /**
     * Drops the context and client; background tasks finishing afterwards skip repopulating, and
     * calls that use mContext see null.
     */
    public void cleanup() {
        clearCache();
        mContext = null;
        mAPIClient = null;
    }

    protected static boolean isServerReachable() {
        return mIsServerReachable;
    }

    public void setServerReacable(boolean value) {
        mIsServerReachable = value;
    }

    /**
     * Sets the sort without reloading, so a later sortAndReload with the same sort does nothing.
     */
    public void changeSort(Sort mSort) {
        this.mSort = mSort;
    }

    /**
     * Reloads only when the sort actually changes: clears the cache, stops the activity's
     * filtered-list update, shows a blocking spinner, loads from the cache offline or the synced
     * client online, and repopulates. Inbox and sent-items screens also refresh their left pane.
     */
    public void sortAndReload(Sort sort) {
        if (!sort.equals(mSort)) {
            mSort = sort;

            if (mCached != null) {
                mCached.clear();
            }
            if (mContext instanceof FolderAndDocumentListActivity) {
                ((FolderAndDocumentListActivity) mContext)
                        .stopUpdateDocuemntFilteredListIfRunning();
            }
            AsyncTask<Void, Void, FolderAndDocumentList> updateListTask = new AsyncTask<Void, Void, FolderAndDocumentList>() {

                private ProgressDialog mSpinner;
                private boolean errorOccurred = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The spinner cannot be cancelled, so the screen stays blocked until
                    // onPostExecute dismisses it, which happens on error too.
                    mSpinner = new ProgressDialog(mContext);
                    Resources resources = mContext.getResources();
                    mSpinner.setMessage(resources.getString(R.string.loading));
                    mSpinner.setIndeterminate(true);
                    mSpinner.setCancelable(false);
                    mSpinner.show();
                }

                @Override
                protected FolderAndDocumentList doInBackground(Void... params) {
                    try {
                        if (!NetworkHelper.isDataNetworkAvailable(mContext)) {
                            return refreshList(true);
                        }
                        return refreshList(false);
                    } catch (Exception ex) {
                        errorOccurred = true;
                        WDLog.getLog().printStackTrace(ex);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(FolderAndDocumentList result) {
                    mSpinner.dismiss();
                    if (!errorOccurred && result != null && mContext != null) {
                        repopulate(result.getItems());
                        if (mContext instanceof FolderAndDocumentListActivity) {
                            FolderAndDocumentListActivity folderListContext = (FolderAndDocumentListActivity) mContext;
                            if (folderListContext.isSentItems() || folderListContext.isInbox()) {
                                folderListContext.refreshLeftPane();
                            }
                        }
                    }

                }

            };
            // The task runs on the shared AsyncTask thread pool.
            updateListTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Handles the end of a fetch: an unpermitted-user code is stored so checkAndShowMessage stays
     * silent, success clears the cached and shown items, and any other code shows a message unless
     * a load already recorded an error.
     */
    public void onFetchResultAvailable(ResultCode code, ErrorMessage result) {
        try {
            if (ResultCode.UNPERMITTED_USER.equals(code)) {
                mServerErrorCode = code;
            }

            this.mErrorMessage = result;

            if (code == ResultCode.SUCCESS) {
                if (mCached != null) {
                    mCached.clear();
                }
                mAdapter.clear();
            } else {
                if (!isErrorOccured) {
                    checkAndShowMessage();
                }
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }

    /**
     * Keeps data itself as mCached, so later changes to that list are seen by the name lookups;
     * errors while filling the adapter are logged.
     */
    public void repopulate(List<FolderOrDocument> data) {
        mCached = data;

        try {
            populateDataInList(mCached, mWorkspace == Constants.SEARCH_REQUEST);
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }

    public void clearSelections() {
        mAdapter.clearSelections();
    }

    /**
     * Case-insensitive name match over the last loaded list; false when nothing is loaded.
     */
    public boolean IsNameAlreadyExistInList(String fileName) {
        boolean toReturn = false;

        if (mCached == null) {
            return false;
        }

        if (ValnoroUtils.isOutbox(mWorkspace) || ValnoroUtils.isInbox(mWorkspace)) {
            // Sent items and Inbox, shouldn't have existing files support.
            return false;
        }

        for (FolderOrDocument folderOrDocument : mCached) {
            if (folderOrDocument.getName() != null && folderOrDocument.getName().equalsIgnoreCase(fileName)) {
                toReturn = true;
                break;
            }
        }


        return toReturn;
    }

    /**
     * Same matching as IsNameAlreadyExistInList, returning the first matching item or null.
     */
    public FolderOrDocument getListItemByName(String fileName) {
        FolderOrDocument toReturn = null;

        if (mCached == null) {
            return null;
        }

        if (ValnoroUtils.isOutbox(mWorkspace) || ValnoroUtils.isInbox(mWorkspace)) {
            // Sent items and Inbox, shouldn't have existing files support.
            return null;
        }

        for (FolderOrDocument folderOrDocument : mCached) {
            if (folderOrDocument.getName() != null && folderOrDocument.getName().equalsIgnoreCase(fileName)) {
                toReturn = folderOrDocument;
                break;
            }
        }

        return toReturn;

    }

    /**
     * Loads one page, offset being the page number, and returns its items, never null. Any sort
     * other than the two name sorts orders by modified or last-updated date. A page with a
     * positive total sets pagesToFetch to offset + 1 so a later refreshList reloads every page
     * seen.
     */
    public List<FolderOrDocument> loadPage(Integer offset) {

        ApiDocumentOrderSDS sdsSortOrder = (mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC) ? ApiDocumentOrderSDS.NAME
                : ApiDocumentOrderSDS.MODIFIED_DATE;
        ApiDocumentOrderVDR vdrsortOrder = (mSort == Sort.BY_NAME || mSort == Sort.BY_NAME_DEC) ? ApiDocumentOrderVDR.NAME
                : ApiDocumentOrderVDR.LAST_UPDATED;

        FolderAndDocumentList result = null;

        // A null workspace means search.
        if (mWorkspace == null) {
            result = handleSearch(offset);

        } else if (mWorkspace.equals("-1")) {
            try {
                result = new FolderAndDocumentList(apiManager
                        .getSyncingWebAndUpdateCacheApiClient(mHandler).listExchangeDocuments(
                                ApiDocumentFilter.SHARED_WITH_ME,
                                sdsSortOrder,
                                !Boolean.valueOf(mSort.getAscending()), offset,
                                FolderAndDocumentListActivity.PAGE_SIZE, false));
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        } else if (mWorkspace.equals("-2")) {
            try {
                result = new FolderAndDocumentList(apiManager
                        .getSyncingWebAndUpdateCacheApiClient(mHandler).listExchangeDocuments(
                                ApiDocumentFilter.SHARED_BY_ME,
                                sdsSortOrder,
                                !Boolean.valueOf(mSort.getAscending()),
                                offset, FolderAndDocumentListActivity.PAGE_SIZE, false));
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        } else if (mWorkspace.equals("-4")) {// markedAsFavorite
            try {
                // Favorites and read confirmations first sync pages 0 to offset from the server in
                // one request of PAGE_SIZE * (offset + 1) items, then read only the requested page
                // from the cache; offset 2 syncs three pages' worth and returns the third.
                int sync = offset + 1;
                getListFavoriteDocuments(apiManager.getSyncedCacheApiClient(),
                        sdsSortOrder,
                        !Boolean.valueOf(mSort.getAscending()),
                        0, FolderAndDocumentListActivity.PAGE_SIZE * sync, null);
                result = new FolderAndDocumentList(getListFavoriteDocuments(apiManager.getCacheOnlyApiClient(),
                        sdsSortOrder,
                        !Boolean.valueOf(mSort.getAscending()), offset,
                        FolderAndDocumentListActivity.PAGE_SIZE, null));
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        } else if (mWorkspace.equals("-6")) { // docReadConfirmationAndUnread
            try {
                int sync = offset + 1;
                getListDocumentsReadConfirmedUnread(apiManager.getSyncedCacheApiClient(),
                        vdrsortOrder,
                        !Boolean.valueOf(mSort.getAscending()), 0,
                        FolderAndDocumentListActivity.PAGE_SIZE * sync, mFolder);
                result = new FolderAndDocumentList(getListDocumentsReadConfirmedUnread(
                        apiManager.getCacheOnlyApiClient(),
                        vdrsortOrder,
                        !Boolean.valueOf(mSort.getAscending()), offset,
                        FolderAndDocumentListActivity.PAGE_SIZE, mFolder));
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        } else if (mWorkspace.equals("-3") || mWorkspace.equals("-5")) {// SavedForOffline
            // Recent
            result = null;

        } else

        {
            // Recent and saved-for-offline lists are not paged and fall through to an empty result
            // above. Ordinary folders request the page through the syncing client, with mFolder as
            // a numeric id unless it is null or "/".
            ListDocumentsVdrJson documentsJson = new ListDocumentsVdrJson();
            documentsJson.setDocumentOrder(sdsSortOrder == ApiDocumentOrderSDS.NAME ? VdrDocumentOrder.DOCUMENT_NAME
                    : VdrDocumentOrder.LAST_UPDATED);
            documentsJson.setFolders(true);
            documentsJson.setPageNumber(offset);
            documentsJson
                    .setPageSize(FolderAndDocumentListActivity.PAGE_SIZE);
            documentsJson.setDocumentFilter(VdrDocumentFilter.ALL);
            documentsJson.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
            if (mFolder != null && !mFolder.equals("/")) {
                documentsJson.setFolderId(Integer.parseInt(mFolder));
            } else {
                documentsJson.setFolderPath("/");
            }

            try {
                // As in refreshList, servers without modified-date support address the folder by
                // its cached full path, and a CMIS path overrides both.
                if(!ValnoroSDKUtils.isServerSupportsModifiedDate && mFolder != null && mFolder.contains("/") == false){
                    FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                    documentsJson.setFolderPath("/" + folderJson.getFullPath());
                }

                if (mCmisPath != null) {
                    documentsJson.setFolderPath(mCmisPath);
                }

                result = new FolderAndDocumentList(apiManager
                        .getSyncingWebAndUpdateCacheApiClient(mHandler).listDocuments(mWorkspace, documentsJson));
            } catch (ValnoroSDKException ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        }

        List<FolderOrDocument> data = new ArrayList<FolderOrDocument>();
        if (result != null) {

            // Uses the reported total, not the item count, so a page past the end with a positive
            // total still advances pagesToFetch.
            if (result.getTotal() > 0) {
                pagesToFetch = offset + 1;
            }

            for (FolderOrDocument mFolderAndDocument : result.getItems()) {
                data.add(mFolderAndDocument);
            }

        }

        return data;
    }

    /**
     * Appends a loaded page to the shown items; null or empty input changes nothing.
     */
    public void addToList(List<FolderOrDocument> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        mAdapter.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Records an item's new offline state in its JSON map and rebinds its visible row: null means
     * NOT_CACHED, true AVAILABLE_IN_CACHE and false IN_PROGRESS. The item held by the list is
     * updated, which may be a different object than document when matched by guid.
     */
    public void setOffline(FolderOrDocument document, Boolean saveForOffline) {
        try {
            String cacheStatus = CacheStatus.NOT_CACHED.toString();
            if (saveForOffline != null) {
                if (saveForOffline) {
                    cacheStatus = CacheStatus.AVAILABLE_IN_CACHE.toString();
                } else {
                    cacheStatus = CacheStatus.IN_PROGRESS.toString();
                }
            }

            FolderOrDocument fodToBeUsed = null;

            int position = myGetPosition(document);

            if (position > -1) {

                fodToBeUsed = (FolderOrDocument) getItem(position);

                if (fodToBeUsed instanceof WDFile) {
                    DocumentJson djson = ((WDFile) fodToBeUsed)
                            .getDocumentJson();
                    Map map = djson.getMap();
                    if (map == null) {
                        map = new HashMap<>();
                        djson.setMap(map);
                    }

                    // The status is stored as the enum name string, the form setCacheStatusInMap
                    // reads back with CacheStatus.valueOf.
                    map.put("cacheStatus", cacheStatus);
                } else if (fodToBeUsed instanceof WDFolder) {
                    ((Map) ((WDFolder) fodToBeUsed)
                            .getFolderJson().getMap()).put("cacheStatus", cacheStatus);
                } else {
                    ((Map) ((WDWorkspace) fodToBeUsed).getWorkspaceJson()
                            .getMap()).put("cacheStatus", cacheStatus);
                }

                // The visible child is found by subtracting the first visible position; for an
                // off-screen row getChildAt yields null and getView binds a fresh unattached view.
                // The context must be a FolderAndDocumentListActivity; any exception is logged.
                ListView listview = ((FolderAndDocumentListActivity) mContext)
                        .getListView();
                View itemViewClicked = listview.getChildAt(position
                        - listview.getFirstVisiblePosition());
                getView(position, itemViewClicked, listview)
                        .refreshDrawableState();
            }

        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }

    /**
     * Tries the inner adapter's lookup first; files not found that way are matched by guid,
     * folders are not, and -1 means absent.
     */
    private int myGetPosition(FolderOrDocument document) {
        int position = mAdapter.getPosition(document);
        if (position >= 0) {
            return position;
        }
        if (document.isFolder()) {
            return -1;
        }
        // fall back to matching files by guid
        int count = getCount();
        for (int i = 0; i < count; i++) {
            FolderOrDocument item = (FolderOrDocument) getItem(i);
            if (!item.isFolder() && item.getGuid() != null && item.getGuid().equals(document.getGuid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the cache status from the local cache's copy of the item into the item's own JSON map
     * and returns a new wrapper around that JSON, so the row shows local offline state. Items
     * without a guid, or of none of the three JSON types, come back unchanged; lookup errors leave
     * the status as it was.
     */
    private static FolderOrDocument setCacheStatusInMap(Context context, Account account, ValnoRoApiManager apiManager, final FolderOrDocument fod) {
        BaseJson baseJson = fod.getItemJson();
        String guid = fod.getGuid();
        if (guid == null) {
            return fod;
        }
        BaseJson itemJson = null;
        try {

            if (baseJson instanceof DocumentJson) {
                itemJson = apiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
            } else if (baseJson instanceof FolderJson) {
                FolderJson folderJson = (FolderJson) baseJson;
                String workspaceId = folderJson.getRoomUUID();
                itemJson = ValnoroUtils.getFolderInfoByUuids(workspaceId, guid, context, account, Boolean.TRUE);
            } else if (baseJson instanceof WorkspaceInfoJson) {
                WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) baseJson;
                String workspaceId = workspaceInfoJson.getId();
                itemJson = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(workspaceId);
            }

        } catch (ValnoroSDKException e) {
            e.printStackTrace();
        }

        if (itemJson != null && itemJson.getMap() != null) {
            if (itemJson.getMap().get("cacheStatus") != null) {
                CacheStatus cacheStatus = CacheStatus.valueOf(itemJson.getMap().get("cacheStatus").toString());
                if (cacheStatus != null) {
                    Map map = baseJson.getMap();
                    map.put("cacheStatus", cacheStatus.toString());
                    baseJson.setMap(map);
                }
            }
        }

        if (baseJson instanceof DocumentJson) {
            return new WDFile((DocumentJson) baseJson);
        }
        if (baseJson instanceof FolderJson) {
            return new WDFolder((FolderJson) baseJson);
        }
        if (baseJson instanceof WorkspaceInfoJson) {
            return new WDWorkspace((WorkspaceInfoJson) baseJson);
        }
        return fod;
    }

    /**
     * Picks the term to bold in names: the cleaned search string when present, otherwise the value
     * of the first FOLDER, FILE or WORKSPACE filter token. A query holding only a file token with
     * value budget gives budget; null when nothing applies.
     */
    public static String getTextToBold(final Context context, final String cleanSearchString, final List<FilterToken> filterTokenArrayList) {
        String stringToHighlight = null;
        if(!TextUtils.isEmpty(cleanSearchString)){
            return cleanSearchString;
        } else if (filterTokenArrayList==null || filterTokenArrayList.size()==0){
            return stringToHighlight;
        } else{
            for (FilterToken token : filterTokenArrayList){
                String key = token.tokenMatchString;
                String value = token.valueMatchString;
                if(key!=null && !TextUtils.isEmpty(value)){
                    SearchFilter sf = getSearchFilterFromName(context, key);
                    if (sf!=null ){
                        switch(sf){
                            case FOLDER:
                            case FILE:
                            case WORKSPACE:
                                return value;
                            default:
                                break;
                        }
                    }
                }
            }
            return stringToHighlight;
        }
    }

    /**
     * Same choice as getTextToBold, used for the location line.
     */
    private static String getLocationTextToBold(final Context context, final String cleanSearchString, final List<FilterToken> filterTokenArrayList) {
        String stringToHighlight = null;
        if(!TextUtils.isEmpty(cleanSearchString)){
            return cleanSearchString;
        } else if (filterTokenArrayList == null || filterTokenArrayList.size() == 0){
            return stringToHighlight;
        } else{
            for (FilterToken token : filterTokenArrayList){
                String key = token.tokenMatchString;
                String value = token.valueMatchString;
                if(key!=null && !TextUtils.isEmpty(value)){
                    SearchFilter sf = getSearchFilterFromName(context, key);
                    if (sf!=null ){
                        switch(sf){
                            case FILE:
                            case FOLDER:
                            case WORKSPACE:
                                return value;
                            default:
                                break;
                        }
                    }
                }
            }
            return stringToHighlight;
        }
    }

    /**
     * Like getTextToBold but takes the value of the first BY, FROM or TO token, for the owner
     * line.
     */
    private static String getMetadataTextToBold(final Context context, final String cleanSearchString, final List<FilterToken> filterTokenArrayList) {
        String stringToHighlight = null;
        if(!TextUtils.isEmpty(cleanSearchString)){
            return cleanSearchString;
        } else if (filterTokenArrayList == null || filterTokenArrayList.size() == 0){
            return stringToHighlight;
        } else{
            for (FilterToken token : filterTokenArrayList){
                String key = token.tokenMatchString;
                String value = token.valueMatchString;
                if(key!=null && !TextUtils.isEmpty(value)){
                    SearchFilter sf = getSearchFilterFromName(context, key);
                    if (sf!=null ){
                        switch(sf){
                            case BY:
                            case FROM:
                            case TO:
                                return value;
                            default:
                                break;
                        }
                    }
                }
            }
            return stringToHighlight;
        }
    }

    /**
     * Grays the row name while the shared reachability flag is false; otherwise enableView
     * decides.
     */
    private static void setEnabled(View view, FolderOrDocument fod) {
        if (!isServerReachable()) {
            disableView(view);
        } else {
            enableView(view, fod);
        }
    }

    private static void setDownloadStatus(ImageView img, int resDrawable, int visibility) {
        img.setImageResource(resDrawable);
        img.setVisibility(visibility);
    }

    @Override
    public int getCount() {
        boolean isSearchScreen = mContext instanceof FolderAndDocumentListActivity ? ((FolderAndDocumentListActivity) mContext).shouldShowAdvancedSearchFilterLabels() : false;
        if (isSearchScreen) {
            // The filter-label screen lists one row per filter value, whatever the inner adapter
            // holds.
            return FolderAndDocumentListAdapter.this.getSearchFilterValues().length;
        }
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mAdapter.getView(position, convertView, parent);
    }

    /**
     * Negative counts are decoded as -n - 1 before formatting: -4 becomes 3 and -1 becomes 0. Zero
     * gives the no-documents text, 1 the singular and other counts the plural.
     */
    private static String formatDocumentCount(Context context, int docsCount) {

        String count = "";

        if (docsCount < 0) {
            docsCount = (docsCount * -1) - 1;
        }

        if (docsCount >= 0) {
            count = docsCount == 0 ? context
                    .getString(R.string.no_documents) : docsCount
                    + " "
                    + (docsCount == 1 ? context.getString(R.string.document) : context.getString(R.string.documents));
        }

        return count;
    }

    /**
     * Requires a known workspace with an external identifier.
     */
    private static String getExternalRepoName(String workspaceUuid) {
        WorkspaceInfoJson waj = ValnoroSdkCmis.getWorkspace(workspaceUuid);
        String externalRepoName = ValnoroSdkCmis.getExternalRepoName(waj.getExternalIdentifier().getExternalRepositoryUuid());
        return externalRepoName;
    }

    /**
     * Search location prefix: CMIS rooms show their repository name, others the workspaces label.
     */
    private static String getLocationPrefix(FolderOrDocument fod, Context context) {
        String prefix;
        String room;
        boolean isWorkspace = fod instanceof WDWorkspace;
        if(isWorkspace){
            room = ((WDWorkspace)fod).getWorkspaceId();
        } else {
            room = fod.getRoom();
        }

        if(ValnoroSdkCmis.isWorkspaceCmis(room)){
            prefix = getExternalRepoName(room);
        } else {
            prefix = context.getString(R.string.workspaces);
        }
        return prefix;
    }

    /**
     * Builds the location text of a row. Items in room "0" show the sent-items label with FULL
     * access or the inbox label otherwise. Workspaces show their name outside search and, in
     * search, the prefix only on home screens or for non-CMIS workspaces, else an empty string.
     * Other items show workspace and folder path joined with " > ", or null when the workspace is
     * unknown or "exchange".
     */
    private static String getLocationText(FolderOrDocument fod,
                                          Context context, Account account, boolean isSearch,
                                          String workSpaceName) {

        if (fod == null) {
            return null;
        }
        boolean isFromSearch = isSearch;
        String workspacename = null;
        String locText = null;

        if (fod.getRoom() != null && fod.getRoom().compareTo("0") == 0) {
            String prefix;
            if (fod.getAccessLevel() == DocumentAccessLevel.FULL) {
                prefix = context.getString(R.string.sent_items);
            } else {
                prefix = context.getString(R.string.inbox);
            }
            locText = prefix;
            return locText;
        } else if ((fod instanceof WDWorkspace)) {
            String prefix = "";
            if (isFromSearch) {
                boolean isHome = (context instanceof HomePageActivity) || (context instanceof SharedWithMeListActivity);
                boolean showPrefix
                        = isHome
                        || !ValnoroSdkCmis.isWorkspaceCmis(((WDWorkspace)fod).getWorkspaceId());

                if (showPrefix) {
                    prefix = getLocationPrefix(fod, context);

                } else {
                    return prefix;
                }
                return prefix;
            } else {
                return fod.getName();
            }

        } else {
            // Without a given name, the cached workspace of the room supplies it, then the
            // activity's lookup.
            if (workSpaceName == null) {
                String room = fod.getRoom();
                WorkspaceInfoJson waj = null;
                if(room!=null){
                    waj = ValnoroSdkCmis.getWorkspace(room);
                }

                if(waj!=null){
                    workSpaceName = waj.getName();
                }
            }

            workspacename = workSpaceName != null ? workSpaceName
                    : FolderAndDocumentListActivity.getWorkspaceName(fod,
                    context, account);
        }

        if (workspacename == null || workspacename.equals("exchange")) {
            return null;
        }

        // Items with no folder are treated as folders and need a fullPath entry in their map. The
        // last segment is dropped: "/A/B/C" becomes "A > B", and in search "<prefix> > <workspace>
        // > A > B".
        if (fod.getFolder() == null) {
            WDFolder wdf = (WDFolder) fod;
            String fullPath = wdf.getFolderJson().getMap()
                    .get("fullPath").toString();
            int lastSlashIndex = fullPath.lastIndexOf("/");
            if (lastSlashIndex != -1) {
                fullPath = fullPath.substring(0, lastSlashIndex);
            }

            if (fullPath.startsWith("/")) {
                fullPath = fullPath.substring(1);
            }

            fullPath = fullPath.replace("/", " > ");

            if (isFromSearch) {
                locText = getLocationPrefix(fod, context) + " > " + workspacename + " > " + fullPath;
            } else {
                locText = fullPath;
            }
        } else {
            // Files use their folder path. Empty or one-character paths such as "/" mean the
            // workspace root; CMIS paths lose the workspace's CMIS prefix and iManage paths are
            // dropped entirely.
            String fullPath = fod.getFolder();
            if (TextUtils.isEmpty(fullPath) || fullPath.length() == 1) {
                fullPath = "";

            }

            if (fod.getRoom() != null && ValnoroSdkCmis.isWorkspaceCmis(fod.getRoom())) {
                if (!IManageUtil.isImanage(fod.getRoom())) {
                    if (fullPath.startsWith(ValnoroSdkCmis.getWorkspaceCmisPath(fod.getRoom()))) {
                        fullPath = fullPath.replace(ValnoroSdkCmis.getWorkspaceCmisPath(fod.getRoom()), "");
                    }
                } else {
                    fullPath = "";
                }
            }

            // Normalises separators: "docs\q1\" becomes "docs/q1/", then "docs/q1", then
            // "/docs/q1", then " > docs > q1", so outside search the text reads "<workspace> >
            // docs > q1".
            fullPath = fullPath.replace("\\", "/");
            if (fullPath.endsWith("/")) {
                fullPath = fullPath.substring(0, fullPath.length() - 1);
            }

            if (!fullPath.isEmpty() && !fullPath.startsWith("/")) {
                fullPath = "/" + fullPath;
            }
            fullPath = fullPath.replace("/", " > ");
            if (isFromSearch) {
                locText = getLocationPrefix(fod, context) + " > " + workspacename + fullPath;
            } else {
                locText = workspacename + fullPath;
            }

        }
        return locText;
    }

    /**
     * In any folder selection mode files are grayed; otherwise the name is black. The view's tag
     * must be a ViewHolder.
     */
    private static void enableView(View view, FolderOrDocument fod) {

        if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) {
            if (!fod.isFolder()) {
                disableView(view);
                return;
            }
        }
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.name.setTextColor(Color.BLACK);
    }

    private static void disableView(View view) {
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.name.setTextColor(Color.GRAY);

    }

    public int getPagesToFetch() {
        return pagesToFetch;
    }

    /**
     * Case-insensitive name check over the shown items; iManage workspaces always answer false.
     */
    public boolean isNameAlreadyInList(String path) {
        if (IManageUtil.isImanage(mWorkspace)) {
            return false;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            FolderOrDocument folder = (FolderOrDocument) getItem(i);
            if (folder != null && folder.getName() != null
                    && folder.getName().compareToIgnoreCase(path) == 0) {
                return true;
            }
        }
        return false;
    }

    public void runPendingRunnable() {

        if (mAdapter != null) {
            mAdapter.runPendingRunnable();
        }

    }

    /**
     * Looked up once from the activity and kept.
     */
    public ListView getListView() {
        if (mListView == null) {
            mListView = (ListView) mContext
                    .findViewById(android.R.id.list);
        }
        return mListView;
    }

    /**
     * Opens the menu for the current multi-selection, prepared from the first selected item; the
     * activity's prepareRowDialog decides whether it shows. Requires a
     * FolderAndDocumentListActivity context.
     */
    public void showMultiSelectionContextMenu() {

        if (!hasSelections()) {
            return;
        }

        List<Integer> selectedItems = getSelectedItems();
        if (selectedItems.isEmpty()) {
            return;
        }

        mAdapter.mContextMenuDialog = new WDMenuDialog(
                mContext, R.layout.folder_and_document_row_item_menu_dialog);
        mAdapter.mContextMenuDialog.setTitle(R.string.actions);

        boolean showMenu = ((FolderAndDocumentListActivity) mContext).prepareRowDialog(
                mAdapter.getItem(selectedItems.get(0)),
                mAdapter.mContextMenuDialog);

        if (showMenu) {
            mAdapter.mContextMenuDialog.show();
        }
    }

    public Dialog getContextMenuDialog() {
        return mAdapter.mContextMenuDialog;
    }

    /**
     * For the read-confirmation list the total is reread from the cache on every call; other lists
     * return the last stored total.
     */
    public int getNumberOfTotalItems() {

        if ("-6".equals(mWorkspace)) {
            try {
                mTotal = (ValnoRoComponentManager.getValnoRoApiManager()).getCacheOnlyApiClient().getDocumentsReadConfirmedUnreadCount();
            } catch (ValnoroSDKException e) {
                e.printStackTrace();
            }
        }

        return mTotal;
    }

    /**
     * Lists saved-for-offline items from the cache and adjusts them: the -1 and -2 workspace
     * entries become the inbox and sent-items entries with no capabilities and marked as cached,
     * and cached CMIS documents with external repository data stay only while their repository
     * status is OK. The returned total is the count kept, on page 0.
     */
    public PagingItemListJson getListSavedForOfflineItems(ApiDocumentOrderSDS sdsSortOrder, boolean orderAscending, int pageSize,
                                                          String folder) throws ValnoroSDKException {
        PagingItemListJson json = apiManager.getCacheOnlyApiClient().listSavedForOfflineItems(sdsSortOrder,
                orderAscending, 0,
                pageSize, folder);
        List<BaseJson> listWithInbox = new ArrayList<BaseJson>();
        for (BaseJson baseJson : json.getItems()) {
            if (baseJson instanceof WorkspaceInfoJson) {
                WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) baseJson;
                if (workspaceInfoJson.getId().equals("-1")) {
                    workspaceInfoJson.setRoomCapabilities(new HashSet<>());
                    workspaceInfoJson.setName(mContext.getString(R.string.inbox));
                    Map map = new HashMap<>();
                    map.put("cacheStatus", CacheStatus.AVAILABLE_IN_CACHE.name());
                    workspaceInfoJson.setMap(map);
                }
                if (workspaceInfoJson.getId().equals("-2")) {
                    workspaceInfoJson.setRoomCapabilities(new HashSet<>());
                    workspaceInfoJson.setName(mContext.getString(R.string.sent_items));
                    Map map = new HashMap<>();
                    map.put("cacheStatus", CacheStatus.AVAILABLE_IN_CACHE.name());
                    workspaceInfoJson.setMap(map);
                }
                listWithInbox.add(baseJson);
            } else if (baseJson instanceof DocumentJsonCached) {
                DocumentJsonCached docJsonCached = (DocumentJsonCached) baseJson;
                if(ValnoroSdkCmis.isWorkspaceCmis(docJsonCached.getRoom()) && docJsonCached.getExternalRepositoryData()!=null &&
                        docJsonCached.getExternalRepositoryData().getExternalIdentifier()!=null){
                    WorkspaceInfoJson waj =
                            ValnoroSdkCmis.getWorkspace(ValnoroSdkCmis.getWorkspaceCmisGuid(docJsonCached.getRoom()));
                    boolean isReady = ValnoroUtils.isExternalRepositoryStatusOK(waj);
                    if(isReady){
                        listWithInbox.add(baseJson);
                    }
                } else {
                    listWithInbox.add(baseJson);
                }
            }else {
                listWithInbox.add(baseJson);
            }
        }
        int total = listWithInbox.size();
        return new PagingItemListJson(0, total, listWithInbox);
    }

    /**
     * Offline devices read favorites from the cache whatever client was passed. Only items for
     * which hasExtRepoType is true are kept and the total is reset to that count: 10 items with 2
     * dropped report a total of 8.
     */
    public PagingItemListJson getListFavoriteDocuments(
            final ValnoRoApiClient client,
            ApiDocumentOrderSDS sdsSortOrder,

            boolean orderAscending, Integer pageNumber, Integer pageSize,
            String searchString) throws ValnoroSDKException {

        ValnoRoApiClient useClient = client;
        if (!NetworkHelper.isDataNetworkAvailable(mContext)) {
            useClient = apiManager.getCacheOnlyApiClient();
        }

        PagingItemListJson listFavoriteDocuments = getListFavoriteDocumentsNoOfflineCheck(useClient,
                sdsSortOrder,

                orderAscending, pageNumber,
                pageSize, searchString);


        List<BaseJson> listFavoriteDocumentsList = new ArrayList<BaseJson>();

        for (BaseJson item : listFavoriteDocuments.getItems()) {
            boolean hasExtRepoType = ValnoroSDKUtils.hasExtRepoType(item);
            if (hasExtRepoType) {
                listFavoriteDocumentsList.add(item);
            }
        }
        listFavoriteDocuments.setItems(listFavoriteDocumentsList);
        listFavoriteDocuments.setTotal(listFavoriteDocumentsList.size());
        return listFavoriteDocuments;
    }

    /**
     * Chooses the favorites call by server capability: the all-favorites request with pagination
     * when workspace and folder favorites exist, otherwise a single call when the server value
     * equals "true" ignoring case, else the two-call listing.
     */
    public static PagingItemListJson getListFavoriteDocumentsNoOfflineCheck(
            final ValnoRoApiClient client,
            ApiDocumentOrderSDS sdsSortOrder,

            boolean orderAscending, Integer pageNumber, Integer pageSize,
            String searchString) throws ValnoroSDKException {

        PagingItemListJson toReturn = null;

        if (ServerDependentValues
                .getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
            ListAllFavoriteItemsJson request = new ListAllFavoriteItemsJson();
            // NAME and MODIFIED_DATE keep their meaning; every other order, TYPE included, becomes
            // STARRED_DATE.
            request.setItemOrder(sdsSortOrder == ApiDocumentOrderSDS.NAME ? ApiFavoriteItemOrder.NAME : (sdsSortOrder == ApiDocumentOrderSDS.MODIFIED_DATE ? ApiFavoriteItemOrder.MODIFIED_DATE : ApiFavoriteItemOrder.STARRED_DATE));
            request.setOrderAscending(orderAscending);
            PaginationJson pagination = new PaginationJson();
            pagination.setPageNumber(pageNumber);
            pagination.setPageSize(pageSize);
            request.setPagination(pagination);
            toReturn = client.getAllFavorites(request);
        } else {
            String listFavoriteInOneCallString = ServerDependentValues
                    .getValue(ServerDependentValues.Value.ALL_FAVORITES_IN_ONE_CALL);
            if (listFavoriteInOneCallString != null
                    && listFavoriteInOneCallString.compareToIgnoreCase("true") == 0) {
                toReturn = client.listFavoriteDocuments(sdsSortOrder,
                        orderAscending, pageNumber, pageSize, searchString);
            } else {
                toReturn = client.listFavoriteDocuments2Calls(
                        sdsSortOrder,
                        orderAscending, pageNumber, pageSize, searchString);
            }
        }
        return toReturn;
    }

    /**
     * Offline devices use the cache client, and the synced-result variant is always requested.
     */
    public PagingItemListJson getListDocumentsReadConfirmedUnread(
            ValnoRoApiClient client, ApiDocumentOrderVDR vdrSortOrder,
            boolean orderAscending, Integer pageNumber, Integer pageSize,
            String folder) throws ValnoroSDKException {
        ValnoRoApiClient useClient = client;
        if (!NetworkHelper.isDataNetworkAvailable(mContext)) {
            useClient = apiManager.getCacheOnlyApiClient();
        }
        return getListDocumentsReadConfirmedUnreadNoOfflineCheck(useClient, vdrSortOrder,
                orderAscending, pageNumber, pageSize, folder, true);
    }

    /**
     * Returns null when the server lacks read acknowledgement, so callers must accept a null page.
     * useSyncedResult chooses between the plain listing and the variant that returns the result
     * synced from the web.
     */
    public static PagingItemListJson getListDocumentsReadConfirmedUnreadNoOfflineCheck(
            ValnoRoApiClient client, ApiDocumentOrderVDR vdrSortOrder,
            boolean orderAscending, Integer pageNumber, Integer pageSize,
            String folder, boolean useSyncedResult) throws ValnoroSDKException {
        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) == null) {
            return null;
        }
        ReadConfirmationUnreadJson request = new ReadConfirmationUnreadJson();
        PaginationJson pagination = new PaginationJson();
        pagination.setPageSize(pageSize);
        pagination.setPageNumber(pageNumber);
        request.setDocumentOrder(vdrSortOrder);
        request.setPaginationInfo(pagination);
        request.setOrderAscending(orderAscending);
        if (useSyncedResult) {
            return client.listDocumentsReadConfirmedUnread(request, folder);
        }
        return client.listDocumentsReadConfirmedUnreadReturnSyncedFromWeb(request, folder);
    }

    public ResultCode getServerErrorCode() {
        return mServerErrorCode;
    }

    public void setFolderMarkedForOffline(boolean value) {
        mAdapter.setFolderMarkedForOffline(value);
    }

    /**
     * True when any shown item is a workspace.
     */
    public boolean hasWorkspaces() {
        boolean result = false;

        if (mAdapter.getCount() > 0) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (getItem(i) instanceof WDWorkspace) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the formatted modified, last update or invitation date, or an empty string.
     */
    public static String getModifiedDateString(Context context, FolderOrDocument fod) {
        // The dates are tried in that order and the first non-null one is formatted with the
        // device's medium date format.
        String dateText = "";
        java.util.Date dateAsDate = fod
                .getModifiedDate();
        if (dateAsDate == null) {
            dateAsDate = fod
                    .getLastUpdateDate();
        }
        if (dateAsDate == null) {
            dateAsDate = fod
                    .getSharedFolderTimeInvited();
        }
        if (dateAsDate != null) {
            dateText = DateFormat.getMediumDateFormat(context).format(
                    dateAsDate);
        }

        return dateText;
    }

    /**
     * Uses the PDF download size when it is non-zero, else the plain download size, and always
     * adds SECURITY_SIZE_ADDED_TO_FILE_SIZE: a size of 1,000,000 with no PDF size becomes
     * 1,055,000 before formatting.
     */
    public static String getFileSize(FolderOrDocument fod) {
        long downloadPdfSize = fod.getDownloadPdfSize();
        long fileSize = (downloadPdfSize == 0 ? fod.getDownloadSize() : downloadPdfSize)
                + SECURITY_SIZE_ADDED_TO_FILE_SIZE;
        return CacheStorageUtils.getSizeInString(fileSize);
    }

    /**
     * An empty uploader address falls back to the sender; for CMIS items fod must be a WDFile.
     */
    public static String getLastVersionUploader(FolderOrDocument fod) {
        String lastVersionUploaderUA = fod.getLastVersionUploaderUserAddress();
        // on CMIS workspaces the uploader is taken from modifiedBy
        boolean isCmisWSItem = ValnoroSdkCmis.isWorkspaceCmis(fod.getRoom());
        if (isCmisWSItem) {
            WDFile wdf = (WDFile) fod;
            lastVersionUploaderUA = wdf.getDocumentJson().getModifiedBy();
        }
        if (TextUtils.isEmpty(lastVersionUploaderUA)) {
            lastVersionUploaderUA = fod.getSender();
        }
        return lastVersionUploaderUA;
    }

    // show modified date, file size and original owner of document
    public static void setFileDetail(ValnoRoAPIClient valnoRoApiClient, Context context,
            FolderOrDocument fod, ViewHolder vh, boolean highlight, boolean metadataNeedToBeShown, String searchText,
            List<FilterToken> filterTokens, Date optionalDate, String optionalDateString) {
        // Unpacks the holder's detail views and delegates.
        setFileDetail(valnoRoApiClient, context, fod, vh.details, vh.detailsEllipsized, vh.statusIconsLayout, highlight,
                metadataNeedToBeShown, searchText, filterTokens, optionalDate, optionalDateString);
    }

    // show modified date, file size and original owner of document
    public static void setFileDetail(ValnoRoAPIClient valnoRoApiClient, Context context,
            FolderOrDocument fod, TextView details, TextView ellipsizedDetails, LinearLayout statusIconLayouts, boolean highlight, boolean metadataNeedToBeShown, String searchText,
            List<FilterToken> filterTokens, Date optionalDate, String optionalDateString) {

        // Home and shared screens show a location instead of size: expired documents show only the
        // expired text, iManage shared-with-me documents show their workspace name followed by the
        // shared-with-me header, and a date or date string is put before a bar.
        boolean isHomeScreen = (context instanceof HomePageActivity)
                || (context instanceof SharedWithMeListActivity);
        if (isHomeScreen) { // display workspace name under home screen

            if(isExpiredDoc(fod)){
                String expText = context.getString(R.string.permission_expiration_expired);
                details.setText(expText);


                ellipsizedDetails.setVisibility(View.GONE);
            } else {
                String remoteFolderDescription = getLocationText(fod, context,
                        valnoRoApiClient.getAccount(), true, null);

                // Once the guid test passes, fod must be a WDFile whose map is read for its
                // parentItemId.
                boolean isSharedWithMeFolder =
                        (IManageUtil.isImanageGuid(fod.getGuid()) || (fod.getEmbeddedNotification()!=null && IManageUtil.isImanageGuid(fod.getEmbeddedNotification().getWorkspaceUuid()))) &&
                                "iManageSharedDocuments".equals(((WDFile)fod).getDocumentJson().getMap().get("parentItemId"));

                if(isSharedWithMeFolder){
                    WorkspaceInfoJson waj = ValnoroSdkCmis.getWorkspace(fod.getRoom());
                    if(waj==null && fod.getEmbeddedNotification()!=null){
                        waj = ValnoroSdkCmis.getWorkspace(fod.getEmbeddedNotification().getWorkspaceUuid());
                    }

                    remoteFolderDescription = waj!=null?waj.getName() + " > "+ context.getString(R.string.home_page_shared_with_me_section_header_title) : context.getString(R.string.home_page_shared_with_me_section_header_title);
                }

                if (remoteFolderDescription != null) {
                    if(optionalDate!=null) {
                        String textToShow = DateFormat.getMediumDateFormat(context).format(
                                optionalDate);
                        if (textToShow != null) {
                            details.setVisibility(View.VISIBLE);
                            details.setText(textToShow + " | ");
                        }
                    } else if (optionalDateString!=null) {
                        details.setVisibility(View.VISIBLE);
                        details.setText(optionalDateString + " | ");
                    }else {
                        // Without any date the details are emptied but keep their current
                        // visibility.
                        details.setText("");
                    }
                    ellipsizedDetails.setVisibility(View.VISIBLE);
                    ellipsizedDetails.setText(remoteFolderDescription);
                }
            }

            statusIconLayouts.setVisibility(View.VISIBLE);

            return;
        }
        // Other screens show size and date, and in advanced search with metadata requested also
        // the last uploader: the details read "S | D", or "S | D | " with the owner in the second
        // view.
        String textToShow;
        boolean needToDisplayOwner = false;

        String dateText = getModifiedDateString(context, fod);
        boolean hasInvalidOriginatingFilter = context instanceof FolderAndDocumentListActivity ? ((FolderAndDocumentListActivity) context).invalidOriginatingFilterType() : false;
        boolean isSearch = ServerDependentValues
                        .getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && !hasInvalidOriginatingFilter;

        if (isSearch && metadataNeedToBeShown) {
            needToDisplayOwner = true;
        }

        String stringToHighlight = "";
        String fileSize = getFileSize(fod);

        if (!TextUtils.isEmpty(dateText)) {
            fileSize = fileSize + " | " + dateText;
        }

        String lastVersionOwner = null;
        if (needToDisplayOwner) {
            lastVersionOwner = getLastVersionUploader(fod);
        }

        if (TextUtils.isEmpty(lastVersionOwner)) {
            ellipsizedDetails.setVisibility(View.GONE);
        } else {
            fileSize = fileSize + " | ";

            if (!highlight) {
                ellipsizedDetails.setText(lastVersionOwner);
            } else {
                // When highlighting, the owner view starts as the uploader but is replaced by the
                // highlighted sender name only when the term is found in it; otherwise the
                // uploader text stays.
                SpannableString ownerNameText = SpannableString
                        .valueOf(fod.getSender());

                SpannableStringBuilder ownerVersionBuilder = new SpannableStringBuilder(lastVersionOwner);
                stringToHighlight = getMetadataTextToBold(
                        context, searchText, filterTokens);

                if (!TextUtils.isEmpty(stringToHighlight)) {
                    Pair<SpannableString, Boolean> highlightedText = ValnoroUtils
                            .getHighlightedString(context, ownerNameText,
                                    stringToHighlight, true);
                    boolean metadataFound = Boolean.TRUE.equals(highlightedText.second);
                    if (metadataFound) {
                        ownerNameText = highlightedText.first;
                        ownerVersionBuilder = new SpannableStringBuilder(ownerNameText);
                    }
                }

                ellipsizedDetails.setText(ownerVersionBuilder);
            }
            ellipsizedDetails.setVisibility(View.VISIBLE);
        }

        // An expired document shows only the expired text, replacing size and date.
        String isExpired = isExpiredDoc(fod) ? context.getString(R.string.permission_expiration_expired) : fileSize;
        textToShow = isExpired;
        details.setText(textToShow);

        statusIconLayouts.setVisibility(View.VISIBLE);
    }

    /**
     * A document counts as expired only when its permissions carry an expiration date strictly
     * before now. No item, no permissions or no date means it is not expired.
     */
    public static boolean isExpiredDoc(FolderOrDocument fod){
        return fod != null && fod.getPermissionsJson()!=null && fod.getPermissionsJson().getExpirationDate()!=null &&
                fod.getPermissionsJson().getExpirationDate().before(Calendar.getInstance().getTime());
    }

    /**
     * Instance shortcut passing this adapter's manager, client, context and search state; the
     * search flag compares mWorkspace with Constants.SEARCH_REQUEST by reference.
     */
    public void setDownloadProgressText(View view, String guid,
                                        String downloadTxt) {
        setDownloadProgressText(apiManager, mAPIClient, mContext, view, guid, downloadTxt, mWorkspace == Constants.SEARCH_REQUEST, mSearchString, mFilterTokenArrayList);
    }

    public static void setDownloadProgressText(final ValnoRoApiManager valnoRoApiManager, final ValnoRoAPIClient valnoRoApiClient,
            final Context context, final View view, final String guid,
            String downloadTxt, boolean isSearchAct, String mSearchString, List<FilterToken> mFilterTokenArrayList) {

        ViewHolder vh = (ViewHolder) view.getTag();
        setDownloadProgressText(valnoRoApiManager, valnoRoApiClient, context,
                vh.details, vh.detailsEllipsized, vh.statusIconsLayout, guid,
                downloadTxt, isSearchAct, mSearchString, mFilterTokenArrayList);

    }

    /**
     * Non-empty text replaces whatever follows the last bar: details "S | D" with "<downloading>
     * 40%" give "S |  <downloading> 40%", and the next call again keeps "S " before the last bar,
     * so progress updates replace each other. Without a bar the new text stands alone. Empty text
     * restores the cached file's normal details, ignoring errors.
     */
    public static void setDownloadProgressText(final ValnoRoApiManager valnoRoApiManager, final ValnoRoAPIClient valnoRoApiClient,
                                               final Context context, final TextView details, final TextView ellpsizedDetails,
                                               final LinearLayout statusIconLayout, final String guid,
                                               String downloadTxt, boolean isSearchAct, String mSearchString, List<FilterToken> mFilterTokenArrayList) {
        if(!TextUtils.isEmpty(downloadTxt)) {
            String prevtxt = details.getText().toString();
            int index = prevtxt.lastIndexOf("|");
            if(index >= 0) {
                prevtxt = prevtxt.substring(0, index);
            } else{
                prevtxt = "";
            }

            boolean isTablet = ValnoroUtils.isTablet(context);

            String textToShow = (!TextUtils.isEmpty(prevtxt) ? prevtxt + "|  " : "")+downloadTxt;
            // on phones in portrait the suspended text is shown alone
            if(downloadTxt.contains(context.getString(R.string.suspended_no_wifi)) &&
                    context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && !isTablet){
                textToShow = downloadTxt;
            }

            details.setText(textToShow);
            ellpsizedDetails.setVisibility(View.GONE);
            statusIconLayout.setVisibility(View.GONE);
        } else {
            try {

                DocumentJson docJson = (valnoRoApiManager)
                        .getCacheOnlyApiClient().getDocumentInfo(guid);
                WDFile fod = new WDFile(docJson);
                setFileDetail(valnoRoApiClient, context,
                        fod, details, ellpsizedDetails, statusIconLayout, false,
                        isSearchAct, mSearchString, mFilterTokenArrayList,
                        null, null);
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Puts upload text in details and hides the second line and the status icons.
     */
    public void setUploadProgressText(View view, String downloadTxt) {
        ViewHolder vh = (ViewHolder) view.getTag();
        vh.details.setText(downloadTxt);
        vh.detailsEllipsized.setVisibility(View.GONE);
        vh.statusIconsLayout.setVisibility(View.GONE);
    }

    /**
     * Reads the percent back from the details text: the part after the downloading string, trimmed
     * and with one trailing percent sign removed, is parsed, so "... <downloading> 45%" gives 45.
     * Returns null for a row without a ViewHolder, without the downloading string or with a
     * non-numeric tail.
     */
    public static Integer getCurrentDownloadProgressPercentage(Context context, View view){
        if(!(view.getTag() instanceof ViewHolder)){
            return null;
        }
        String detailTxt = ((ViewHolder) view.getTag()).details.getText().toString();
        String downloadLocalizedTxt = context.getString(R.string.downloading);
        int downloadIndex = detailTxt.indexOf(downloadLocalizedTxt);
        if(downloadIndex < 0){
            return null;
        } else {
            String numberTxt = detailTxt.substring(downloadIndex+downloadLocalizedTxt.length()).trim();
            if(numberTxt.endsWith("%")){
                numberTxt = numberTxt.substring(0, numberTxt.length()-1);
            }
            Integer percent = null;
            try{
               percent = Integer.parseInt(numberTxt);
            } catch (NumberFormatException numberFormatException){

            }
            return percent;
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void onSaveInstanceState(Bundle outState) {

    }

    private SearchFilter getSearchFilterFromName(String key) {
        return getSearchFilterFromName(mContext, key);
    }

    /**
     * The comparison is case-insensitive against the names ValnoroUtils gives each filter for
     * this context.
     */
    private static SearchFilter getSearchFilterFromName(Context context, String key) {
        if (key == null) return null;
        key = key.toLowerCase();
        for (SearchFilter sf : getSearchFilterValues(context)) {
            if (ValnoroUtils.getFilterNameFromSearchFilter(context, sf).toLowerCase().equals(key)) {
                return sf;
            }
        }
        return null;
    }

    /**
     * Turns filter tokens into request filters; tokens with no key, an empty value or an unknown
     * filter name are skipped, so the list can be empty. Null when there are no tokens.
     */
    private List<SearchFilterJson> getSearchFilterJsonList(List<FilterToken> filterTokenArrayList) {
        if (filterTokenArrayList == null || filterTokenArrayList.size() == 0) {
            return null;
        }
        List<SearchFilterJson> list = new ArrayList<SearchFilterJson>();
        for (FilterToken token : filterTokenArrayList) {
            String key = token.tokenMatchString;
            String value = token.valueMatchString;
            if (key != null && !TextUtils.isEmpty(value)) {
                SearchFilter sf = getSearchFilterFromName(key);
                if (sf == null) {
                    continue;
                }
                SearchFilterJson sfJson = new SearchFilterJson();
                sfJson.setFilterName(sf);
                sfJson.setFilterValue(value);
                list.add(sfJson);
            }
        }
        return list;
    }

    /**
     * Reports whether str is only a filter label with nothing after it, together with the matched
     * label: "<label>: " gives TRUE and that label in lower case, "<label>: x" gives FALSE and the
     * label, and text without a label gives FALSE and null.
     */
    public Pair<Boolean, String> strEqualsEmptyLabel(String str) {
        Pair<String, String> matchLabel = getTailAfterLabel(str);
        String matchingLabel = matchLabel==null ? null : matchLabel.second;

        if (matchLabel != null && "".equals(matchLabel.first)) {
            return new Pair<Boolean, String>(Boolean.TRUE, matchingLabel);
        }
        return new Pair<Boolean, String>(Boolean.FALSE, matchingLabel);
    }

    /**
     * Matches str, lower-cased, against each filter name followed by ": " and returns the
     * lower-cased tail and the matched label; the first matching filter wins, and null means empty
     * input or no label.
     */
    public Pair<String, String> getTailAfterLabel(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }

        str = str.toLowerCase();
        for (SearchFilter sf : getSearchFilterValues()) {
            String filterName = ValnoroUtils.getFilterNameFromSearchFilter(mContext, sf).toLowerCase();
            filterName = filterName + ": ";
            if (str.startsWith(filterName)) {
                String tail = str.substring(filterName.length());
                return new Pair<String, String>(tail, filterName);
            }
        }
        return null;
    }

    /**
     * An odd number of double quotes means a quote is still open, so a trailing space counts as
     * inside quotes: for x "a b followed by a space the answer is false, for "a" followed by a
     * space it is true.
     */
    public static boolean endsWithSpaceNotInsideQuotes(String str) {
        if (str == null) {
            return false;
        }

        int lastIndex = str.length() - 1;
        if (lastIndex < 0) {
            return false;
        }

        boolean isInsideQuotes =  ((str.length()
                - str.replace("\"", "").length()) & 1) != 0;
        return Character.isSpaceChar(str.charAt(lastIndex)) && !isInsideQuotes;
    }

    /**
     * Too short when empty or shorter than AUTOCOMPLETE_START_MIN_NUM_CHARS, or when a labelled
     * string's tail after the label is shorter than that minimum; unlabelled text of enough length
     * passes.
     */
    public boolean isSearchTextTooShort(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }

        if (str.length() < FolderAndDocumentListActivity.AUTOCOMPLETE_START_MIN_NUM_CHARS) {
            return true;
        }

        Pair<String, String> tailAfterLabel = getTailAfterLabel(str);
        str = tailAfterLabel == null ? null : tailAfterLabel.first;

        return str != null && str.length() < FolderAndDocumentListActivity.AUTOCOMPLETE_START_MIN_NUM_CHARS;
    }

    private SearchFilter[] getSearchFilterValues() {
        return getSearchFilterValues(mContext);
    }

    /**
     * The activity may limit the filters; other contexts use every SearchFilter value.
     */
    private static SearchFilter[] getSearchFilterValues(Context context) {
        if (context instanceof FolderAndDocumentListActivity) {
            return ((FolderAndDocumentListActivity) context).getSearchFilterValues();
        } else {
            return SearchFilter.values();
        }
    }

    /**
     * Only a query with exactly one usable filter token overrides the activity's context: TO
     * searches sent items, FROM the inbox, and every other known filter searches globally.
     * Otherwise an empty cleaned string searches globally and a non-empty one keeps oldSc.
     */
    private SearchContext getSearchContextToUse(SearchContext oldSc, List<FilterToken> filterTokenArrayList, String cleanSearchString) {
        if (filterTokenArrayList == null || filterTokenArrayList.size() != 1) {
            return TextUtils.isEmpty(cleanSearchString)? SearchContext.GLOBAL : oldSc;
        } else{
            FilterToken token = filterTokenArrayList.get(0);
            String key = token.tokenMatchString;
            String value = token.valueMatchString;
            if(key==null || TextUtils.isEmpty(value)){
                return TextUtils.isEmpty(cleanSearchString)? SearchContext.GLOBAL : oldSc;
            }


            SearchFilter sf = getSearchFilterFromName(key);
            if (sf!=null ) {
                switch(sf){
                    case FOLDER:
                        return SearchContext.GLOBAL;
                    case WORKSPACE:
                        return SearchContext.GLOBAL;
                    case FILE:
                        return SearchContext.GLOBAL;
                    case BY:
                        return SearchContext.GLOBAL;
                    case TO:
                        return SearchContext.SENT_ITEMS;
                    case FROM:
                        return SearchContext.INBOX;
                    default:
                        return SearchContext.GLOBAL;
                }
            }
            return TextUtils.isEmpty(cleanSearchString)? SearchContext.GLOBAL : oldSc;
        }
    }
}
