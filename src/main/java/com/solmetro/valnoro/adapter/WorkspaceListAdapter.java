/*
 * Shows the account's workspaces in a list, refreshes them in the background and builds each row's
 * context menu. The constructor queues a user-detail reload on a shared thread pool. Its listener
 * either rebuilds the rows from the workspace store or sends error codes to dialogs and error
 * handlers. Messages on the main-looper handler refresh workspace roles and external-repository
 * settings, then either rebuild the whole list or update one row's file count. The static
 * `prepareRowDialog` hides, labels and wires menu buttons by running every selected workspace
 * through the `isActionAllowed` rule chain. `getAllWorkspacesFiltered` picks rows from the shared
 * workspace store according to the active drawer filter.
 */
package com.solmetro.valnoro.adapter;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ContentRefreshListener;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.ListPermittedGroupsActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity.ItemActionType;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.DocumentCountHelper;
import com.solmetro.valnoro.async.ReloadUserDetailTask;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.CommonMenuHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each list item is a `WorkspaceInfoJson`, including the two special rows with ids "-1" and "-2".
 * The context passed in must be an `AbstractBaseListActivity`, and several paths further cast it
 * to `WorkspaceListActivity`.
 */
public class WorkspaceListAdapter extends WDBaseListAdapter<WorkspaceInfoJson> {

    /**
     * Last result code handed to the user-detail listener's `onFinished`; it is overwritten on
     * every reload, whether or not the reload succeeded.
     */
    private ResultCode mServerErrorCode;
    /**
     * User details from the last reload. While this is null, `repopulateData` does nothing, so no
     * rows appear until a reload has returned details. `applyWorkspaceFilter` also passes it to
     * the navigation list.
     */
    private UserDataJson mUserDetails;
    /**
     * API client whose account is used for every cache lookup and permission check here;
     * `onDestroy` cancels it.
     */
    private ValnoRoAPIClient mValnoRoAPIClient;
    //region reload user details data members
    private ReloadUserDetailTask mGetUserDetailTask = null;
    /**
     * Created once in the constructor and reused by every reload that `updateList` starts, so all
     * reloads report through the same success and error branches.
     */
    private ReloadUserDetailTask.ReloadDataTaskListener mGetUserDetailTaskListener = null;
    /**
     * Static, so every instance of this adapter shares one fixed-size pool. User-detail reloads
     * and the filter relist in `applyWorkspaceFilter` queue on it, and at most
     * `Util.MAX_TOTAL_THREAD_POOL_ALLOWED` of them run at once.
     */
    private static final ExecutorService sTaskExecutor = Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED.intValue());
    /**
     * Holds the authentication-error flag of the most recent reload, whether it succeeded or
     * failed; callers read it through `isErrorOccured()`.
     */
    private boolean isErrorOccured = false;
    /**
     * One click listener shared by every menu button that `prepareRowDialog` wires; it tells the
     * buttons apart by view and reads the workspace from the view's tag.
     */
    private View.OnClickListener mContextMenuClickListener;
    /**
     * Upper limit on the rows `getCount` reports, set by `updateWorkspaceCount`; -1 means no limit
     * has been given.
     */
    private int mSavedWorkspaceCount = -1;
    //endregion
    private int mSavedWorkspacecountOffset = 0;
    /**
     * Workspace whose row menu was opened last, set in `myOnClicked`; `RenameWorkspaceView` writes
     * the new name into it.
     */
    private WorkspaceInfoJson mLastClickedItem = null;
    /**
     * View holder of the row whose menu was opened last. `RenameWorkspaceView` dereferences it
     * without a null check, so that method needs a prior `myOnClicked`.
     */
    private ViewHolder mLastClickedView;
    /**
     * Drawer entry that decides which workspaces `getAllWorkspacesFiltered` returns. When null, it
     * is taken from `NavigationListAdapter` on the next call.
     */
    private DrawerItem mWorkspaceDrawerFilterItem;
    /**
     * Built with this adapter as an argument; `OnFolderStructureUpdated` invalidates its cached
     * counts after a successful change.
     */
    private DocumentCountHelper mDocumentCountHelper;
    /**
     * Told when a refresh starts (in the constructor) and when one ends (in the reload listener's
     * branches).
     */
    private ContentRefreshListener mContentRefreshListener;

    /**
     * Bound to the main looper, so `handleMessage` runs on the UI thread and can rebind list rows
     * directly. The same instance is given to every `ReloadUserDetailTask` and returned by
     * `getRefreshHandler`.
     */
    private Handler mRefreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            // A null message, or one without a data bundle, skips every refresh step and only
            // reaches the debug log at the end.
            if (inputMessage != null) {
                if (inputMessage.getData() != null) {
                    //get workspace roles every time user reload workspaces
                    ItemListJson rolesJson = null;
                    try {
                        // Workspace roles are read from the cache-only client on each message. If
                        // this throws, the exception is logged and the singleton keeps its
                        // previous roles.
                        rolesJson = ValnoRoComponentManager.getValnoRoApiManager(mContext, mValnoRoAPIClient.getAccount()).getCacheOnlyApiClient().
                                listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson());
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    // The singleton's roles are replaced only by a result that carries an item
                    // list, so an empty response does not wipe them.
                    if (rolesJson != null && rolesJson.getItems() != null) {
                        ValnoroSingleton.setOrganizationWorkspaceRoles(rolesJson);
                    }

                    //get external repositories types from server
                    try {
                        // When the server reports support for several repository types, a type set
                        // is built; otherwise the request asks for CMIS alone.
                        ListSimpleDataExternalRepositoriesSettingsJson externalRepositoriesSettings = new ListSimpleDataExternalRepositoriesSettingsJson();
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES) != null) {
                            // CMIS and GEMS_CIFS are always in the set; each server flag below
                            // adds more. For example, a server with only the SharePoint/OneDrive
                            // flag and neither GEMS CMIS connector produces six types: CMIS,
                            // GEMS_CIFS, GEMS_ONE_DRIVE, GEMS_SHAREPOINT, GEMS_SHAREPOINT_ONLINE
                            // and SHAREPOINT_V30.
                            Set<ExternalRepositoryType> values = new HashSet<ExternalRepositoryType>();
                            values.add(ExternalRepositoryType.CMIS);
                            values.add(ExternalRepositoryType.GEMS_CIFS);
                            if (ServerDependentValues.serverSupportsGEMSCMISConnector()) {
                                values.add(ExternalRepositoryType.GEMS_CMIS);
                            }
                            if (ServerDependentValues.serverSupportsGEMSCMISOnlineConnector()) {
                                values.add(ExternalRepositoryType.GEMS_CMIS_ONLINE);
                            }
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE) != null) {
                                values.add(ExternalRepositoryType.GEMS_ONE_DRIVE);
                                values.add(ExternalRepositoryType.GEMS_SHAREPOINT);
                                values.add(ExternalRepositoryType.GEMS_SHAREPOINT_ONLINE);
                                values.add(ExternalRepositoryType.SHAREPOINT_V30);
                            }
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null) {
                                values.add(ExternalRepositoryType.IMANAGE);
                            }
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX) != null) {
                                values.add(ExternalRepositoryType.DROPBOX);
                            }
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD) != null) {
                                values.add(ExternalRepositoryType.IMANAGE_CLOUD);
                            }

                            externalRepositoriesSettings.setExternalRepositoryTypes(values);

                        } else {
                            externalRepositoriesSettings.setExternalRepositoryType(ExternalRepositoryType.CMIS);
                        }

                        // The repository list is fetched through the cache-only client and stored
                        // in the singleton. Any exception in this block is logged and leaves the
                        // stored list unchanged.
                        ValnoroSingleton.setExternalRepositories(ValnoroUtils.listExternalRepositories(ValnoRoComponentManager.getValnoRoApiManager(mContext, mValnoRoAPIClient.getAccount()).getCacheOnlyApiClient(), externalRepositoriesSettings));
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    // When refreshing the stored workspaces reports a change, every row is
                    // rebuilt. Otherwise only a message carrying a file count updates one row.
                    if (ValnoroUtils.updateWorkspacesInSingleton(mContext, mValnoRoAPIClient.getAccount(), true)) {
                        repopulateData();
                    } else {
                        // The message must carry "filesCount" and "workspaceId". The id is
                        // resolved through the singleton, and that instance is located in the
                        // adapter by `getPosition`.
                        if (inputMessage.getData().containsKey("filesCount")) {
                            Integer count = inputMessage.getData().getInt("filesCount");
                            String ws_id = inputMessage.getData().getString("workspaceId");
                            WorkspaceInfoJson workspaceInfoJson = ValnoroSingleton.getWorkspace(ws_id);
                            int position = getPosition(workspaceInfoJson);
                            // The count is written into the adapter's item first, so that the
                            // inbox or sent-items binder shows the formatted count instead of the
                            // loading text.
                            getItem(position).setTotalFilesCount(count);
                            ListView lv = ((WorkspaceListActivity) mContext).getListView();
                            // The row is rebound in place. Its child index is the adapter position
                            // minus the first visible position: position 7 with position 5 at the
                            // top reuses child 2. For an off-screen row, `getChildAt` returns null
                            // and `getView` inflates a detached row.
                            View v = getView(position, lv.getChildAt(position - lv
                                    .getFirstVisiblePosition()), lv);
                            v.refreshDrawableState();
                        }
                    }
                }
            }

            // Logged for every message, including null messages and messages without data.
            WDLog.getLog().debug(getClass(), "Message received!!!");
        }
    };

    /**
     * Calls `onRefreshStart` on the refresh listener straight away, so that listener must be
     * non-null. The first reload starts here with the waiting dialog enabled.
     */
    public WorkspaceListAdapter(AppCompatActivity context, ValnoRoAPIClient client, ContentRefreshListener refreshListener, View.OnClickListener rowMenuListener
    ) {
        super((AbstractBaseListActivity) context, R.layout.rowlayout);
        mValnoRoAPIClient = client;
        mContextMenuClickListener = rowMenuListener;
        mDocumentCountHelper = new DocumentCountHelper(context, mValnoRoAPIClient.getAccount(), this);
        mContentRefreshListener = refreshListener;
        // Called before the task is queued, so the host shows refresh progress for the entire
        // first load.
        mContentRefreshListener.onRefreshStart(true);
        mGetUserDetailTaskListener = new ReloadUserDetailTask.ReloadDataTaskListener() {

            @Override
            public void onFinished(Boolean repopulate, boolean isAuthenticationError, ResultCode resultCode, UserDataJson userDetails, boolean updateBrand) {
                isErrorOccured = isAuthenticationError;
                mServerErrorCode = resultCode;
                mUserDetails = userDetails;

                // Success needs three things together: no authentication error, a SUCCESS code and
                // non-null details. Only then are rows populated and the refresh marked complete.
                if (!isAuthenticationError && resultCode.equals(ResultCode.SUCCESS) && userDetails != null) {
                    populateWorkspace(repopulate);
                    mContentRefreshListener.onRefreshCompleted();
                } else {
                    // Only failures flagged as authentication errors are handled below. A failure
                    // without that flag reaches no branch in this method.
                    if (isAuthenticationError) {
                        // An invalid OAuth grant returns before the refresh is marked complete; no
                        // dialog is shown from this method.
                        if (resultCode != null && resultCode.equals(ResultCode.INVALID_OAUTH_GRANT)) {
                            return;
                        }

                        // Account and credential errors go to the invalid-account handler. The
                        // method then returns, so `onRefreshCompleted` is not called for them.
                        if (resultCode != null && (resultCode.equals(ResultCode.ACCOUNT_ERROR) ||
                                resultCode.equals(ResultCode.CREDS_ERROR))) {
                            CommonExceptionHandler.handleInvalidAccount(mContext, mValnoRoAPIClient.getAccount());
                            return;

                        } else if (resultCode != null && resultCode.equals(ResultCode.UNKNOWN_DATA_POPULATION_ERROR)) {
                            // Unlike the other specific codes, this one does not return: after the
                            // unexpected-error handling, control reaches `onRefreshCompleted`
                            // below.
                            CommonExceptionHandler.handleUnexpectedError(mContext, resultCode);

                        } else if (resultCode != null && resultCode.equals(ResultCode.ORG_LICENSE_EXPIRED)) {
                            showOrgLicenseExpiredDialog();
                            return;

                        } else if (resultCode != null && resultCode.equals(ResultCode.DEVICE_TYPE_NOT_ALLOWED)) {
                            showDeviceTypeNotAllowedDialog();
                            return;

                        } else {
                            // For any other code, an OAuth account that still has a data network
                            // returns without further handling. Otherwise `handleError` runs, and
                            // a non-null result from it also ends the method before completion.
                            if (NetworkHelper.isDataNetworkAvailable(mContext) &&
                                    ValnoRoAccountManager.isOAuthAccount(mContext, ValnoRoAccountManager.getActiveAccount(mContext))) {
                                return;
                            } else {
                                if (CommonExceptionHandler.handleError(mContext, resultCode, null) != null) {
                                    return;
                                }
                            }
                        }

                        mContentRefreshListener.onRefreshCompleted();
                    }
                }
            }

            // With `repopulate` true, the rows are rebuilt from stored data. With false, the
            // server-error message is shown, and its dismiss button closes the activity when no
            // filtered list is available.
            private void populateWorkspace(Boolean repopulate) {
                if (repopulate) {
                    repopulateData();
                } else {
                    String errorMessage = mContext.getResources().getString(R.string.serverErrorMessage);
                    showMessage(WorkspaceListAdapter.this, errorMessage, mContext.getString(R.string.label_dissmiss));
                }

            }

            @Override
            public void onBackgroundJobDone() {
                // The argument is true when no data network is available, so the host learns why
                // the progress indicator stops.
                mContext.hideRefreshProgress(!NetworkHelper.isDataNetworkAvailable(mContext));
            }
        };

        // Passes `mRefreshHandler`, the handler whose messages are processed at the top of this
        // class, along with the shared listener and client.
        mGetUserDetailTask = new ReloadUserDetailTask(mGetUserDetailTaskListener, ValnoRoComponentManager.getValnoRoApiManager(), mValnoRoAPIClient, mContext, true, mRefreshHandler);
        // Each start runs on the shared fixed pool sized by Util.MAX_TOTAL_THREAD_POOL_ALLOWED.
        mGetUserDetailTask.executeOnExecutor(sTaskExecutor);
    }

    /**
     * Exposes the helper created in the constructor, so callers work with the same instance this
     * adapter was given to.
     */
    public DocumentCountHelper getDocumentCountHelper() {
        return mDocumentCountHelper;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        if (rowView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            // Inflated without a parent; the holder is stored as the view's tag so later binds and
            // `myOnClicked` can get it back.
            rowView = inflater.inflate(R.layout.rowlayout, null);

            // configre view holder
            holder = createViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        final WorkspaceInfoJson item = getItem(position);

        // Selection state comes from the base adapter by position, not from
        // `ViewHolder.isSelected`.
        if (isSelected(position)) {
            rowView.setBackgroundColor(mContext.getResources().getColor(R.color.color_yellow_light));
        } else {
            rowView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        // Id "-1" is bound as the inbox row and "-2" as the sent-items row; every other id is
        // bound as a regular workspace. The id is read here, so the item must be non-null.
        if (item.getId().equals("-1")) {
            setHolderForInbox(holder, item);
        } else if (item.getId().equals("-2")) {
            setHolderForSentItems(holder, item);
        } else {
            setHolderForWorkspace(holder, item);
        }


        // The menu button appears only outside folder-selection mode and while no rows are
        // selected. In every other case it is hidden, so recycled rows do not keep an old visible
        // button.
        if (item != null && (AbstractBaseListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.NONE) && !hasSelections()) {
            holder.btnShowMenu.setVisibility(View.VISIBLE);
            holder.btnShowMenu.setTag(item);
            holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NOTE: we are fetching parentView (relativeLayout) from
                    // the menu ImageView and not from passed View v, this is
                    // a must when a listener is set on ListItem and a menu is
                    // used
                    View parentView = (View) v.getParent().getParent().getParent();
                    myOnClicked(parentView.getContext(), parentView, item);
                }
            });
        } else {
            holder.btnShowMenu.setVisibility(View.GONE);
        }

        // The cache status is a string in the item's map, as `setOffline` writes it, and is parsed
        // with `valueOf`; a string that is not a constant name throws `IllegalArgumentException`.
        // The icon appears only for AVAILABLE_IN_CACHE or IN_PROGRESS.
        if (item.getMap() != null && item.getMap().get("cacheStatus") != null && (FolderOrDocument.CacheStatus.valueOf(item.getMap().get("cacheStatus").toString()) == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE || FolderOrDocument.CacheStatus.valueOf(item.getMap().get("cacheStatus").toString()) == FolderOrDocument.CacheStatus.IN_PROGRESS)) {
            // A cached item shows the saved icon. An IN_PROGRESS item also shows the saved icon
            // when the background caching process is not active; otherwise it shows the saving
            // icon with a status suffix.
            if (FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(FolderOrDocument.CacheStatus.valueOf(item.getMap().get("cacheStatus").toString())) || !mContext.getBackgroundUpdateManager().isCachingProcessActive()) {
                holder.imgDwnloadStatus.setImageResource(R.drawable.indication_saved);
                holder.savingForOffline.setVisibility(View.GONE);
            } else {
                holder.imgDwnloadStatus.setImageResource(R.drawable.indication_saving);
                // The suffix reads "suspended" when internet data transfer is restricted, and
                // "saving for offline" otherwise.
                String suspendedText = ValnoroUtils.shouldRestrictInternetDataTransfer(mContext) ? mContext.getString(R.string.suspended_no_wifi) : mContext.getString(R.string.saving_for_offline_dots);
                // The non-breaking spaces keep the separator bar attached to the words around it
                // when the text wraps.
                holder.savingForOffline.setText("\u00A0|\u00A0" + suspendedText);
                holder.savingForOffline.setVisibility(View.VISIBLE);
            }
            holder.imgDwnloadStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imgDwnloadStatus.setVisibility(View.GONE);
            holder.savingForOffline.setVisibility(View.GONE);
        }

        // An external workspace whose repository status is not OK loses its menu, unless the
        // problem is authentication. In that case the menu stays so the reconnect action can be
        // reached.
        if (isWsExternal(item) && !ValnoroUtils.isExternalRepositoryStatusOK(item) && !ValnoroUtils.isExternalRepositoryNotAuthenticated(item)) {
            holder.btnShowMenu.setVisibility(View.GONE);
        }

        // The star is managed only when the server supports workspace and folder favorites. Any
        // exception from `getStarred` counts as not starred.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
            boolean isFav;
            try {
                isFav = item.getStarred();
            } catch (Exception e) {
                isFav = false;
            }
            holder.imgFavorites.setVisibility(isFav ? View.VISIBLE : View.GONE);
        }

        // Runs after every text has been set, because it decides visibility from the description's
        // final content.
        setViewLayout(holder);
        initSwipeOnRow(rowView, position);

        return rowView;
    }

    @Override
    protected boolean isSavedForOffLine(WorkspaceInfoJson item) {
        return isActionAllowed(mContext, mValnoRoAPIClient.getAccount(), item, ItemActionType.REMOVEOFFLINE);
    }

    @Override
    protected boolean canSavedForOffLine(WorkspaceInfoJson item) {
        return isActionAllowed(mContext, mValnoRoAPIClient.getAccount(), item, ItemActionType.POSSIBLESAVEOFFLINE);
    }

    @Override
    public void myOnClicked(Context context, View v, final WorkspaceInfoJson item) {
        mLastClickedView = (ViewHolder) v.getTag();
        mContextMenuDialog = new WDMenuDialog(context, R.layout.workspace_row_item_menu_dialog);
        List<WorkspaceInfoJson> selectedItems = new ArrayList<WorkspaceInfoJson>();
        List<Integer> selectedItemsIndex = getSelectedItems();
        if (selectedItemsIndex.size() == 0) {
            selectedItems.add(item);
        } else {
            for (int i = 0; i < selectedItemsIndex.size(); i++) {
                selectedItems.add(getItem(selectedItemsIndex.get(i)));
            }
        }

        // The clicked item heads the dialog and every button is tagged with it, while visibility
        // is decided across all selected items.
        prepareRowDialog(mContext, mValnoRoAPIClient.getAccount(), item, mContextMenuDialog, selectedItems, mContextMenuClickListener);
        mLastClickedItem = item;

        mContextMenuDialog.show();
    }

    @Override
    protected void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Hides the description when its trimmed text is empty, so rows without a count or date do not
     * keep a blank gap.
     */
    private void setViewLayout(ViewHolder holder) {
        if (TextUtils.isEmpty(holder.documentCount.getText().toString().trim())) {
            holder.documentCount.setVisibility(View.GONE);
        } else {
            holder.documentCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the icon and name. The name is single-line when the "turn_on_ellipsize" preference is
     * on, which is the default. Names longer than 57 characters use small text only when that
     * preference is off: a 60-character name gets small text with the preference off and medium
     * single-line text with it on.
     */
    private void setHolderForWorkspace(ViewHolder holder, WorkspaceInfoJson item) {
        ValnoroUtils.SetWorkspaceIconResource(mContext, item, holder.icon, holder.name, mValnoRoAPIClient.getAccount().name, true);
        boolean isTurnOnEllipsizeService = ValnoroSDKUtils.getSharedPreferences(mContext).getBoolean("turn_on_ellipsize", Boolean.TRUE);
        holder.name.setSingleLine(isTurnOnEllipsizeService);
        holder.name.setText(item.getName());
        holder.name.setTextAppearance(item.getName().length() > 57 && !isTurnOnEllipsizeService ? android.R.style.TextAppearance_Small
                : android.R.style.TextAppearance_Medium);
        // CMIS workspaces show their external repository's name in the description; all other
        // workspaces show the creation date in the device's medium date format.
        if (ValnoroSdkCmis.isWorkspaceCmis(item.getUuid())) {
            holder.documentCount.setText(ValnoroSdkCmis.getExternalRepoName(item.getExternalIdentifier().getExternalRepositoryUuid()));
        } else {
            holder.documentCount.setText(DateFormat
                    .getMediumDateFormat(mContext).format(item.getCreationDate()));
        }

        // check workspace status
        if (isWsExternal(item)) {
            // A failed external connection replaces the name or date with "unable to connect", or
            // "unable to authenticate" when authentication is the problem.
            if (!ValnoroUtils.isExternalRepositoryStatusOK(item)) {
                String mes = mContext.getString(R.string.unable_to_connect);
                if (ValnoroUtils.isExternalRepositoryNotAuthenticated(item)) {
                    mes = mContext.getString(R.string.unable_to_authenticate);
                }
                holder.documentCount.setText(mes);
            }
        }
    }

    /**
     * True only when the workspace has an external identifier whose repository is one of the
     * twelve values tested below. A null identifier gives false, and GOOGLE_DRIVE is not in the
     * set, so Google Drive workspaces are not counted as external here.
     */
    public static boolean isWsExternal(WorkspaceInfoJson item) {
        boolean cmis = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CMIS);
        boolean gemsCmis = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS);
        boolean sharepoint = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.SHAREPOINT);
        boolean nfs = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.CIFS);
        boolean gemsCifs = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CIFS);
        boolean gemsSharepoint = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT);
        boolean gemsSharepointOnline = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE);
        boolean gemsOneDrive = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_ONE_DRIVE);
        boolean gemsCmisOnline = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.GEMS_CMIS_ONLINE);
        boolean imanage = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE);
        boolean dropbox = (item.getExternalIdentifier() != null && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.DROPBOX);
        boolean imanageCloud = (item.getExternalIdentifier() != null
                && item.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.IMANAGE_CLOUD);

        return cmis || sharepoint || nfs || gemsCifs || gemsSharepoint || gemsSharepointOnline || gemsOneDrive || gemsCmis
                || gemsCmisOnline || imanage || dropbox || imanageCloud;
    }

    /*
     * Sets holder properties with specified item data.
     */
    private void setHolderForSentItems(ViewHolder holder, WorkspaceInfoJson item) {
        // The icon view is inflated again on every bind and replaces all children of the icon
        // placeholder, so a recycled row never keeps a workspace icon.
        holder.name.setText(mContext.getString(R.string.sent_items));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemIcon = inflater.inflate(R.layout.ws_and_folder_icon_layout, null);
        ImageView inbox = (ImageView) itemIcon.findViewById(R.id.icon_back);
        inbox.setImageResource(R.drawable.wd_ic_inbox_arrow_up_black_24dp);
        // In folder-selection mode, the row's text turns gray and its icon gets a grayscale
        // filter; outside it, the text is black and the filter is cleared.
        if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) {
            turnRowToGray(true, inbox.getDrawable(), holder.name);
        } else {
            turnRowToGray(false, inbox.getDrawable(), holder.name);
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Converts 7 dp to pixels, rounding by adding 0.5 before the cast: density 2.0 gives 14.5,
        // which truncates to 14 px, and density 1.5 gives exactly 11 px.
        int paddingtop = (int) (7 * metrics.density + 0.5f);
        inbox.setPadding(0, paddingtop, 0, 0);
        holder.icon.removeAllViews();
        holder.icon.addView(itemIcon);
        // Shows the loading text until the refresh handler or a caller has set a total file count.
        holder.documentCount.setText(item.getTotalFilesCount() == null ? mContext.getString(R.string.loading) : formatDocumentCount(item.getTotalFilesCount()));
    }

    /*
     * Sets holder properties with specified item data.
     */
    private void setHolderForInbox(ViewHolder holder, WorkspaceInfoJson item) {
        // Same construction as the sent-items row; only the label and the arrow icon differ.
        holder.name.setText(mContext.getString(R.string.inbox));

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemIcon = inflater.inflate(R.layout.ws_and_folder_icon_layout, null);
        ImageView inbox = (ImageView) itemIcon.findViewById(R.id.icon_back);
        inbox.setImageResource(R.drawable.wd_ic_move_to_inbox_black_24dp);
        if (AbstractBaseListActivity.getFolderSelectionMode() != AbstractBaseListActivity.FolderSelectionMode.NONE) {
            turnRowToGray(true, inbox.getDrawable(), holder.name);
        } else {
            turnRowToGray(false, inbox.getDrawable(), holder.name);
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int paddingtop = (int) (7 * metrics.density + 0.5f);
        inbox.setPadding(0, paddingtop, 0, 0);
        holder.icon.removeAllViews();
        holder.icon.addView(itemIcon);
        holder.documentCount.setText(item.getTotalFilesCount() == null ? mContext.getString(R.string.loading) : formatDocumentCount(item.getTotalFilesCount()));
    }


    /**
     * The menu icon is mutated so that any later change to this row's drawable does not spread
     * through the constant state drawables share.
     */
    private ViewHolder createViewHolder(View rowView) {
        ImageView v = (ImageView) rowView.findViewById(R.id.btnShowMenu);
        v.setImageDrawable(getContext()
                .getResources()
                .getDrawable(R.drawable.wd_ic_more_vert_black_24dp)
                .mutate());

        // Looks up the seven child views once per inflated row, so `getView` does not repeat
        // `findViewById` on reuse.
        return new ViewHolder((LinearLayout) rowView.findViewById(R.id.icon_ph),
                (TextView) rowView.findViewById(R.id.name),
                (TextView) rowView.findViewById(R.id.description),
                (ImageView) rowView.findViewById(R.id.btnShowMenu),
                (ImageView) rowView.findViewById(R.id.imgDownloadStatus),
                (TextView) rowView.findViewById(R.id.saving_for_offline),
                (ImageView) rowView.findViewById(R.id.imgFavorites));
    }

    /**
     * A negative count n becomes -n-1, so -1 becomes 0 and -6 becomes 5; `Integer.MIN_VALUE` wraps
     * to `Integer.MAX_VALUE`. Zero gives the "no documents" text, 1 gives "1 " plus the singular
     * word, and any other value gives the number plus the plural word.
     */
    private String formatDocumentCount(int totalFilesCount) {
        if (totalFilesCount < 0) {
            totalFilesCount = totalFilesCount * -1 - 1;
        }

        StringBuilder sb = new StringBuilder();

        if (totalFilesCount >= 0) {
            sb.append(totalFilesCount == 0 ? mContext.getString(R.string.no_documents) :
                    totalFilesCount + " " +
                            (totalFilesCount == 1 ? mContext.getString(R.string.document) :
                                    mContext.getString(R.string.documents)));
        }

        return sb.toString();
    }

    /**
     * A new reload starts only when no task exists or the current one is not RUNNING, so a reload
     * already running is never doubled. Any exception while creating or queuing the task is
     * ignored.
     */
    public void updateList(boolean displayWaitingDialog) {
        try {
            if (mGetUserDetailTask == null ||
                    mGetUserDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
                mGetUserDetailTask = new ReloadUserDetailTask(mGetUserDetailTaskListener, ValnoRoComponentManager.getValnoRoApiManager(), mValnoRoAPIClient, mContext, displayWaitingDialog, mRefreshHandler);
                mGetUserDetailTask.executeOnExecutor(sTaskExecutor);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * The dialog cannot be dismissed by an outside touch. Close finishes every activity in the
     * task affinity; Sign Out signs out the active account and finishes this activity; Back
     * cancels and finishes this activity.
     */
    private void showOrgLicenseExpiredDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(mContext.getString(R.string.error_title));
        // The message names the server taken from the active account's name, not from this
        // adapter's client.
        alertDialog.setMessage(mContext.getString(R.string.error_org_license_expired, ValnoRoAccountManager.getServerFromAccountName(mContext, ValnoRoAccountManager.getActiveAccount(mContext).name)));
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getText(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mContext != null) {
                    ActivityCompat.finishAffinity(mContext);
                }
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getText(R.string.sign_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommonMenuHandler.signOut(mContext,
                        ValnoRoAccountManager.getActiveAccount(mContext));
                if (mContext != null) {
                    mContext.finish();
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mContext != null) {
                    mContext.finish();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Reports the authentication-error flag from the most recent reload, whether it succeeded or
     * failed.
     */
    public boolean isErrorOccured() {
        return isErrorOccured;
    }

    public void showMessage(WorkspaceListAdapter listAdapter, String message,
                            String buttonText) {
        // When the button is pressed, the activity closes only if `getAllWorkspacesFiltered`
        // returns null. That happens only when no drawer filter can be resolved and the singleton
        // holds no workspace list.
        new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        List<WorkspaceInfoJson> allWorkspacesFiltered = getAllWorkspacesFiltered();
                        if (allWorkspacesFiltered == null) {
                            mContext.finish();
                        }

                    }
                }).show();
    }

    /**
     * The client is cancelled first, then the reload task is cancelled only if it is RUNNING; a
     * task that is still pending is not cancelled here.
     */
    public void onDestroy() {
        if (mValnoRoAPIClient != null) {
            mValnoRoAPIClient.cancel();
        }

        if (mGetUserDetailTask != null &&
                mGetUserDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetUserDetailTask.cancelTask();
        }
    }

    /**
     * Reads the workspace id, the folder or document path and the operation result from the
     * bundle. A present result other than SUCCESS returns from the whole method, so neither
     * invalidation nor notification happens. A result string that is not a `ResultCode` name makes
     * `valueOf` throw.
     */
    public void OnFolderStructureUpdated(Bundle extra, boolean doNotNotifyAdapter) {
        if (extra != null && mDocumentCountHelper != null) {
            String workspaceId = extra.getString("com.solmetro.valnoro.workspace.id");
            String folderOrDocumentPath = extra.getString("com.solmetro.valnoro.folder.path");
            String extraOperation = extra.getString("com.valnoro.operation.result");

            if (!TextUtils.isEmpty(extraOperation)) {
                ResultCode operationResult = ResultCode.valueOf(extraOperation);
                if (operationResult != ResultCode.SUCCESS) {
                    return;
                }
            }
            // Invalidates the cached document count for that workspace and path, so the next count
            // lookup starts fresh.
            mDocumentCountHelper.invalidateDocumentCount(workspaceId, folderOrDocumentPath);
        }

        // Callers that refresh the list themselves pass true to avoid a second notification.
        if (!doNotNotifyAdapter) {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the row limit used by `getCount` and redraws at once.
     */
    public void updateWorkspaceCount(int workspaceCount) {
        mSavedWorkspaceCount = workspaceCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = super.getCount();

        // show saved workspace count only in case if we didnt get here
        // workspace count yet
        if (mSavedWorkspaceCount > 0 && (mSavedWorkspaceCount + mSavedWorkspacecountOffset) < count) {
            return mSavedWorkspaceCount + mSavedWorkspacecountOffset;
        }
        return super.getCount();
    }

    /**
     * Clears selections and refills the rows from the filtered list. Unlike `repopulateData`, it
     * does not sort and does not wait for user details.
     */
    public void folderSelectionModeUpdated() {
        clearSelections();

        //repopulate data
        clear();

        List<WorkspaceInfoJson> allWorkspacesFiltered = getAllWorkspacesFiltered();

        if (allWorkspacesFiltered != null) {
            for (WorkspaceInfoJson item : getAllWorkspacesFiltered()) {
                add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the model of the last clicked item and the name text in its holder, so the row shows
     * the new name without a rebind.
     */
    public void RenameWorkspaceView(String name) {
        if (mLastClickedItem != null) {
            mLastClickedItem.setName(name);
        }
        mLastClickedView.name.setText(name);
    }

    /**
     * Stored as each row's tag; `getView` reuses it, and `myOnClicked` reads it from the row root.
     */
    public static class ViewHolder {

        final LinearLayout icon;
        final TextView name;
        final TextView documentCount;
        final ImageView btnShowMenu;
        final ImageView imgDwnloadStatus;
        final TextView savingForOffline;
        public ImageView imgFavorites;
        boolean isSelected;

        /**
         * Simple flag accessors; the adapter's highlight uses the base adapter's position-based
         * selection instead.
         */
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public ViewHolder(LinearLayout icon, TextView name,
                          TextView documentCount, ImageView btnShowMenu, ImageView imgDwnloadStatus, TextView savingForOffline,
                          ImageView imgFavorites) {
            this.icon = icon;
            this.name = name;
            this.documentCount = documentCount;
            this.btnShowMenu = btnShowMenu;
            this.imgDwnloadStatus = imgDwnloadStatus;
            this.savingForOffline = savingForOffline;
            this.imgFavorites = imgFavorites;
            isSelected = false;
        }
    }

    /**
     * Gray text plus a grayscale icon for true; black text with the filter removed for false. The
     * drawable returned by `ValnoroUtils.addGrayscaleFilter` is handed back to the caller.
     */
    private Drawable turnRowToGray(boolean flag, Drawable d, TextView tv) {
        if (flag) {
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setTextColor(Color.BLACK);
        }

        Drawable dd = ValnoroUtils.addGrayscaleFilter(d, flag);

        return dd;
    }

    /**
     * Scans only the rows `getCount` reports, so a saved-count limit can hide qualifying rows. It
     * returns true at the first personal, admin or contributor workspace.
     */
    public boolean CanUploadDocument() {

        for (int i = 0; i < getCount(); i++) {

            WorkspaceInfoJson item = getItem(i);

            if (item.isPersonalWorkspaceFlag() ||
                    item.getAccessLevel() == RoomAccessLevel.ADMIN ||
                    item.getAccessLevel() == RoomAccessLevel.CONTRIBUTOR) {
                return true;
            }
        }

        return false;
    }

    /**
     * A workspace qualifies through personal ownership, admin or contributor access, or the
     * UPLOAD_DOCUMENT capability, and it must also have MOBILE_EDITING. For example, a contributor
     * workspace without MOBILE_EDITING does not qualify.
     */
    public boolean CanCreateAndUploadDocument() {

        for (int i = 0; i < getCount(); i++) {

            WorkspaceInfoJson item = getItem(i);

            if ((item.isPersonalWorkspaceFlag() ||
                    item.getAccessLevel() == RoomAccessLevel.ADMIN ||
                    item.getAccessLevel() == RoomAccessLevel.CONTRIBUTOR ||
                    item.getRoomCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT))
                    && item.getRoomCapabilities().contains(WorkspaceCapabilityType.MOBILE_EDITING)) { //check of support of mobile editing
                return true;
            }
        }

        return false;
    }

    /**
     * Single-item check with the selection-list flag set to false, so CLEAR_SHARED_WITH_ME is
     * denied through this overload.
     */
    private static boolean isActionAllowed(Context context, Account account,
                                           WorkspaceInfoJson selectedItem, ItemActionType operationType) {
        return isActionAllowed(context, account, selectedItem, operationType, false);
    }

    /**
     * The gates apply in order, and the first one that decides ends the check: null item,
     * home-page allowlist, iManage allowlist, disconnected-external block, Dropbox allowlist,
     * offline actions, then per-action rules. Action types with no rule of their own that pass the
     * gates return true at the end.
     */
    private static boolean isActionAllowed(Context context, Account account,
                                           WorkspaceInfoJson selectedItem, ItemActionType operationType, Boolean isAllowedForSelectionlist) {
        if (selectedItem == null) {
            return false;
        }
        // Read once, and used by every action below that needs the network.
        boolean isNetwordAvailable = NetworkHelper.isDataNetworkAvailable(context);

        // True only for an external workspace whose repository status is not OK; a connected
        // external workspace gives false here.
        boolean isExternalRepository = isWsExternal(selectedItem) && !ValnoroUtils
                .isExternalRepositoryStatusOK(selectedItem);

        // Inside `HomePageActivity`, only the fourteen listed action types can pass. Rename,
        // delete, permissions, workspace sharing, messaging, notifications and reconnect are all
        // refused there.
        if (context instanceof HomePageActivity && !(operationType == ItemActionType.POSSIBLESAVEOFFLINE ||
                operationType == ItemActionType.SAVEOFFLINE || operationType == ItemActionType.REMOVEOFFLINE ||
                operationType == ItemActionType.SENDCOPY || operationType == ItemActionType.SHARELINK ||
                operationType == ItemActionType.EDITSMARTOFFICE || operationType == ItemActionType.VIEWSMARTOFFICE ||
                operationType == ItemActionType.OPENWITH || operationType == ItemActionType.INFO ||
                operationType == ItemActionType.POSSIBLEADDFAVORITES || operationType == ItemActionType.ADDFAVORITES ||
                operationType == ItemActionType.REMOVEFAVORITES || operationType == ItemActionType.CLEAR_SHARED_WITH_ME ||
                operationType == ItemActionType.OPEN_CONTAINING_FOLDER)) {
            return false;
        }

        boolean isIManageWorkspace = IManageUtil.isImanage(selectedItem.getId());
        // iManage workspaces allow only ten action types; offline actions and rename stop here.
        // The allowed types still go through the later rules.
        if (isIManageWorkspace && operationType != ItemActionType.SHARELINK &&
                operationType != ItemActionType.PERMISSIONS &&
                operationType != ItemActionType.SHARE_WORKSPACE &&
                operationType != ItemActionType.SENDMESSAGE && operationType != ItemActionType.INFO &&
                operationType != ItemActionType.POSSIBLEADDFAVORITES &&
                operationType != ItemActionType.ADDFAVORITES &&
                operationType != ItemActionType.REMOVEFAVORITES &&
                operationType != ItemActionType.POSSIBLE_WORKSPACE_NOTIFICATIONS &&
                operationType != ItemActionType.DELETE) {
            return false;
        }

        // A disconnected external workspace cannot be messaged, and cannot be added to or removed
        // from favorites.
        if (isExternalRepository && (operationType == ItemActionType.SENDMESSAGE ||
                operationType == ItemActionType.POSSIBLEADDFAVORITES ||
                operationType == ItemActionType.ADDFAVORITES ||
                operationType == ItemActionType.REMOVEFAVORITES)) {
            return false;
        }

        // Dropbox workspaces pass only rename, info, the three favorite types, notifications and
        // delete. Delete is refused later by the rename and delete rule.
        if (ValnoroSdkCmis.isDropbox(selectedItem.getId()) && operationType != ItemActionType.RENAME &&
                operationType != ItemActionType.INFO && operationType != ItemActionType.POSSIBLEADDFAVORITES &&
                operationType != ItemActionType.ADDFAVORITES &&
                operationType != ItemActionType.REMOVEFAVORITES &&
                operationType != ItemActionType.POSSIBLE_WORKSPACE_NOTIFICATIONS &&
                operationType != ItemActionType.DELETE) {
            return false;
        }

        // The cache status is parsed only for SAVEOFFLINE and REMOVEOFFLINE; a missing map or key
        // counts as NOT_CACHED.
        FolderOrDocument.CacheStatus status = FolderOrDocument.CacheStatus.NOT_CACHED;

        if ((operationType == ItemActionType.SAVEOFFLINE) || (operationType == ItemActionType.REMOVEOFFLINE)) {

            if (selectedItem != null && selectedItem.getMap() != null && selectedItem.getMap().get("cacheStatus") != null) {
                status = FolderOrDocument.CacheStatus.valueOf(selectedItem.getMap().get("cacheStatus").toString());
            } else {
                status = FolderOrDocument.CacheStatus.NOT_CACHED;
            }
        }

        // CMIS workspaces cannot be saved offline. Any other workspace can, except a Google Drive
        // workspace whose creator address is not a prefix of this account's name.
        if (operationType == ItemActionType.POSSIBLESAVEOFFLINE) {
            if (selectedItem != null && ValnoroSdkCmis.isWorkspaceCmis(selectedItem.getId())) {
                return false;
            }
            return selectedItem == null || selectedItem.getExternalIdentifier() == null || !selectedItem.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GOOGLE_DRIVE) || (selectedItem.getCreator() != null && account.name.startsWith(selectedItem.getCreator().getAddress()));
        } else if (operationType == ItemActionType.SAVEOFFLINE) {
            if (selectedItem != null && ValnoroSdkCmis.isWorkspaceCmis(selectedItem.getId())) {
                return false;
            }
            return selectedItem == null || selectedItem.getExternalIdentifier() == null || !selectedItem.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GOOGLE_DRIVE) || (selectedItem.getCreator() != null && account.name.startsWith(selectedItem.getCreator().getAddress()));
        } else if (operationType == ItemActionType.REMOVEOFFLINE) {
            // Removal from offline needs the item to be cached, in progress or pending, and the
            // same Google Drive creator check applies.
            if (!FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(status) && !FolderOrDocument.CacheStatus.IN_PROGRESS.equals(status) && !FolderOrDocument.CacheStatus.PENDING.equals(status)) {
                return false;
            }
            return selectedItem == null || selectedItem.getExternalIdentifier() == null || !selectedItem.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GOOGLE_DRIVE) || (selectedItem.getCreator() != null && account.name.startsWith(selectedItem.getCreator().getAddress()));
        }

        // Rename and delete need the network. Rename is refused for a disconnected external
        // workspace, and delete inside a filtered folder list. Beyond that, the caller must be
        // admin of a workspace other than inbox or sent items.
        if (operationType == ItemActionType.RENAME
                || operationType == ItemActionType.DELETE) {
            boolean isTheInbox = selectedItem.getId().equals("-2")
                    || selectedItem.getId().equals("-1");

            if (!isNetwordAvailable) {
                return false;
            }

            if (isExternalRepository && operationType == ItemActionType.RENAME) {
                return false;
            }

            if (operationType == ItemActionType.DELETE) {
                if (context instanceof FolderAndDocumentListActivity) {
                    if (((FolderAndDocumentListActivity) context).isInFilteredList()) {
                        return false;
                    }
                }
            }

            if (selectedItem != null
                    && !isTheInbox
                    && selectedItem.getAccessLevel() == RoomAccessLevel.ADMIN) {

                ExternalRepositoryShowValue externalRepositoryType = null;
                if (selectedItem.getExternalIdentifier() != null) {
                    externalRepositoryType = selectedItem
                            .getExternalIdentifier().getExternalRepository();
                }

                // The workspace must be non-personal and not SharePoint, CIFS, Google Drive or
                // Dropbox, or it must be a Dropbox rename. A personal workspace and a Dropbox
                // delete therefore both return false below.
                if ((!selectedItem.isPersonalWorkspaceFlag()
                        && externalRepositoryType != ExternalRepositoryShowValue.SHAREPOINT
                        && externalRepositoryType != ExternalRepositoryShowValue.CIFS
                        && externalRepositoryType != ExternalRepositoryShowValue.GOOGLE_DRIVE
                        && externalRepositoryType != ExternalRepositoryShowValue.DROPBOX)
                        || (externalRepositoryType == ExternalRepositoryShowValue.DROPBOX && operationType == ItemActionType.RENAME)
                        || "GOOGLE_DRIVE".equals(externalRepositoryType)) {
                    //If workspace description cannot be edited (Org Policy), the action is not allowed
                    try {
                        // The organization policy comes from cached user data, and only an
                        // explicit false for editing descriptions refuses the action. Missing
                        // data, or any exception while reading it, allows it.
                        UserDataJson userDetails = ValnoRoComponentManager.getValnoRoApiManager(context, account)
                                .getCacheOnlyApiClient().getUserData();
                        if (userDetails != null && userDetails.getAbilities() != null
                                && userDetails.getAbilities().getWorkspacesPolicy() != null) {
                            OrganizationWorkspacesPolicyJson orgWorkspacesPolicy = userDetails.getAbilities().getWorkspacesPolicy();
                            if (orgWorkspacesPolicy.getAllowEditDescription() != null) {
                                boolean allowEditDescription = orgWorkspacesPolicy.getAllowEditDescription();
                                if (!allowEditDescription) {
                                    return false;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    return true;
                }
            }
            return false;
        } else if (operationType == ItemActionType.PERMISSIONS) {
            // Permissions need the network. An external workspace also needs server support for
            // permissions on all sub-items, and every workspace needs server support for
            // permission inheritance.
            if (!isNetwordAvailable) {
                return false;
            }

            ExternalRepositoryShowValue externalRepositoryType = null;
            if (selectedItem.getExternalIdentifier() != null) {
                externalRepositoryType = selectedItem.getExternalIdentifier().getExternalRepository();
            }
            String enabledPermissionWithAllSubItems =
                    ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS);

            if (externalRepositoryType != null && enabledPermissionWithAllSubItems == null) {
                //don't show permission button for external ws
                return false;
            }

            if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT) == null) {
                return false;
            }

            // When the server supports group managers, the GROUP_MANAGER capability grants
            // permissions immediately, before the inbox and CMIS checks below.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) != null) {
                if (selectedItem.getRoomCapabilities().contains(WorkspaceCapabilityType.GROUP_MANAGER)) {
                    return true;
                }
            }

            boolean isTheInbox = selectedItem.getId().equals("-2")
                    || selectedItem.getId().equals("-1");

            // Otherwise the item must not be inbox or sent items, must be personal or carry
            // EDIT_PERMISSIONS, and must not be a CMIS workspace whose repository status is not
            // OK.
            return selectedItem != null && !isTheInbox && (selectedItem.isPersonalWorkspaceFlag() || selectedItem.getRoomCapabilities().contains(WorkspaceCapabilityType.EDIT_PERMISSIONS)) && (!ValnoroSdkCmis.isWorkspaceCmis(selectedItem.getId()) || ValnoroUtils.isExternalRepositoryStatusOK(selectedItem));
        } else if (operationType == ItemActionType.SHARE_WORKSPACE) {
            // Sharing a workspace needs the network, a reachable repository, a row other than
            // inbox or sent items, and the SHARE_ROOM capability.
            if (!isNetwordAvailable) {
                return false;
            }

            if (isExternalRepository) {
                //don't show share button for WS that can't connect to its repository
                return false;
            }
            boolean isTheInbox = selectedItem.getId().equals("-2")
                    || selectedItem.getId().equals("-1");

            return selectedItem != null && !isTheInbox && selectedItem.getRoomCapabilities().contains(WorkspaceCapabilityType.SHARE_ROOM);
        } else if (operationType == ItemActionType.SHARELINK) {
            // Links work offline and are refused only for the ids "0", "-1" and "-2".
            return selectedItem != null && !"0".equals(selectedItem.getId()) &&
                    !selectedItem.getId().equals("-1") &&
                    !selectedItem.getId().equals("-2");
        } else if (operationType == ItemActionType.SENDMESSAGE) {

            // Messaging needs the network and a row other than "0", inbox or sent items. The
            // caller must also be admin, or the workspace uuid must be a GUID CMIS id.
            if (!isNetwordAvailable) {
                return false;
            }

            boolean isTheInbox = selectedItem.getId().equals("-2")
                    || selectedItem.getId().equals("-1");

            boolean isGuidCmis = ValnoroSdkCmis.isGuidCmis(selectedItem.getUuid());

            return selectedItem != null && !"0".equals(selectedItem.getId()) && !isTheInbox && (selectedItem.getAccessLevel() == RoomAccessLevel.ADMIN || isGuidCmis);
        } else if (operationType == ItemActionType.INFO) {
            // Info is refused only for the same three ids as share link; network state does not
            // matter.
            return selectedItem != null && !"0".equals(selectedItem.getId()) &&
                    !selectedItem.getId().equals("-1") &&
                    !selectedItem.getId().equals("-2");
        } else if (operationType == ItemActionType.RECONNECT_EXTERN_REPOSITORY) {
            // Reconnect is offered only to admins, for external workspaces that are not SharePoint
            // and whose repository failed authentication.
            return selectedItem != null && isWsExternal(selectedItem) &&
                    ValnoroUtils.isExternalRepositoryNotAuthenticated(selectedItem) &&
                    (!(selectedItem.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.SHAREPOINT)) &&
                    (selectedItem.getAccessLevel() == RoomAccessLevel.ADMIN);
        } else if (operationType == ItemActionType.POSSIBLEADDFAVORITES) {
            // Favorites can be toggled only when the server supports them and a data network is
            // available.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null && selectedItem != null) {
                return isNetwordAvailable;
            }
            return false;
        } else if (operationType == ItemActionType.REMOVEFAVORITES) {
            // Remove-favorites also needs the workspace to be starred; `prepareRowDialog` uses
            // this to set the switch's initial state.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                return selectedItem != null && isNetwordAvailable && selectedItem.getStarred();
            }
            return false;
        } else if (operationType == ItemActionType.POSSIBLE_WORKSPACE_NOTIFICATIONS) {
            // Notifications need server support, system notifications allowed for the app, the
            // app's own notification setting, and the network. An iManage workspace with a GUID
            // CMIS uuid is excluded.
            boolean isfeatureAvailableOnServer =
                    ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null;
            if (isfeatureAvailableOnServer) {
                if (selectedItem != null) {
                    boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
                            && NotificationUtils.isNotificationEnabled(context);

                    boolean isIManageGuidWorkspace = isIManageWorkspace && ValnoroSdkCmis.isGuidCmis(selectedItem.getUuid());

                    return isNetwordAvailable && notificationsEnabled && !isIManageGuidWorkspace;
                }
            }
            return false;
        } else if (operationType == ItemActionType.CLEAR_SHARED_WITH_ME) {
            // Allowed only when the caller passed true and the network is up; every overload here
            // except the eight-argument `prepareRowDialog` passes false.
            if (!isNetwordAvailable) {
                return false;
            }
            return isAllowedForSelectionlist;
        }
        // Reached by action types without their own branch, such as ADDFAVORITES, SENDCOPY and
        // OPEN_CONTAINING_FOLDER, once they have passed the earlier gates.
        return true;
    }

    /**
     * List check with the selection-list flag set to false.
     */
    private static boolean isActionAllowed(Context context, Account account, List<WorkspaceInfoJson> selectedItems, ItemActionType operationType) {
        return isActionAllowed(context, account, selectedItems, operationType, false);
    }

    /**
     * An action is allowed for a selection only if every item allows it; the loop stops at the
     * first refusal. An empty list yields true.
     */
    private static boolean isActionAllowed(Context context, Account account, List<WorkspaceInfoJson> selectedItems, ItemActionType operationType, Boolean isAllowedForSelectionlist) {
        boolean isAllowed = true;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (!isActionAllowed(context, account, selectedItems.get(i), operationType, isAllowedForSelectionlist)) {
                isAllowed = false;
                break;
            }
        }
        return isAllowed;
    }

    /**
     * Passes no folder-or-document item and a false selection flag, so clear-shared-with-me stays
     * hidden and its tag is null.
     */
    public static void prepareRowDialog(AbstractBaseListActivity context, Account account, WorkspaceInfoJson selWorkspace, Dialog dialog, List<WorkspaceInfoJson> selectedItems, View.OnClickListener lisner) {
        prepareRowDialog(context, account, null, selWorkspace, dialog, selectedItems, lisner, false);
    }

    /**
     * All controls are looked up by id in the dialog, so its layout must contain every id used
     * here. Buttons are only hidden or relabelled, except reconnect, which is made visible. The
     * switches get their initial state before their change listeners are attached.
     */
    public static void prepareRowDialog(final AbstractBaseListActivity context, final Account account, final FolderOrDocument selItem, final WorkspaceInfoJson selWorkspace, final Dialog contextMenuDialog, List<WorkspaceInfoJson> selectedItems, View.OnClickListener lisner,
                                        Boolean isAllowedForSelectionList) {

        LinearLayout reconnectExternalRepoMenuButton = contextMenuDialog.findViewById(R.id.reconnect_external_repository_menu_button);

        LinearLayout saveOfflineMenuButton = contextMenuDialog.findViewById(R.id.save_offline_workspace_row_menu_button);
        final SwitchCompat saveOfflineMenuButtonSwitch = contextMenuDialog.findViewById(R.id.save_offline_workspace_row_menu_button_switch);

        LinearLayout removeOfflineMenuButton = contextMenuDialog.findViewById(R.id.remove_offline_workspace_row_menu_button);

        LinearLayout renameMenuButton = contextMenuDialog.findViewById(R.id.rename_workspace_row_menu_button);
        LinearLayout deleteMenuButton = contextMenuDialog.findViewById(R.id.delete_workspace_row_menu_button);
        LinearLayout openContainingFolder = contextMenuDialog.findViewById(R.id.open_containing_parent_folder_row_menu_button);
        LinearLayout permissionsMenuButton = contextMenuDialog.findViewById(R.id.permissions_workspace_row_menu_button);
        LinearLayout shareWorkspaceButton = contextMenuDialog.findViewById(R.id.share_workspace_row_menu_button);
        LinearLayout shareMenuButton = contextMenuDialog.findViewById(R.id.share_link_fod_row_menu_button);
        LinearLayout sendMessageMenuButton = contextMenuDialog.findViewById(R.id.send_message_row_menu_button);
        LinearLayout infoMenuButton = contextMenuDialog.findViewById(R.id.info_workspace_row_menu_button);
        LinearLayout favoritesMenuButton = contextMenuDialog.findViewById(R.id.favorites_row_menu_button);
        final SwitchCompat favoritesButtonSwitch = contextMenuDialog.findViewById(R.id.favorites_row_menu_button_switch);

        final LinearLayout notificationMenuButton = contextMenuDialog.findViewById(R.id.notifications_workspace_row_menu_button);
        final SwitchCompat notificationMenuButtonSwitch = contextMenuDialog.findViewById(R.id.notifications_workspace_row_menu_button_switch);

        LinearLayout clearSharedWithMe = contextMenuDialog.findViewById(R.id.clear_shared_with_me_workspace_row_menu_button);

        // With several items selected, the eight single-item buttons and the workspace header row
        // are hidden, and the per-action checks in the else branch are skipped.
        if (selectedItems.size() > 1) {
            renameMenuButton.setVisibility(View.GONE);
            infoMenuButton.setVisibility(View.GONE);
            sendMessageMenuButton.setVisibility(View.GONE);
            permissionsMenuButton.setVisibility(View.GONE);
            shareWorkspaceButton.setVisibility(View.GONE);
            shareMenuButton.setVisibility(View.GONE);
            notificationMenuButton.setVisibility(View.GONE);
            clearSharedWithMe.setVisibility(View.GONE);
            View line = contextMenuDialog.findViewById(R.id.workspace_line);
            line.setVisibility(View.GONE);

        } else {
            if (!isActionAllowed(context, account, selectedItems, ItemActionType.RENAME)) {
                renameMenuButton.setVisibility(View.GONE);
            }

            if (!isActionAllowed(context, account, selectedItems, ItemActionType.INFO)) {
                infoMenuButton.setVisibility(View.GONE);
            }

            if (!isActionAllowed(context, account, selectedItems, ItemActionType.SENDMESSAGE)) {
                sendMessageMenuButton.setVisibility(View.GONE);
            }

            if (!isActionAllowed(context, account, selectedItems, ItemActionType.PERMISSIONS)) {
                permissionsMenuButton.setVisibility(View.GONE);
            }

            if (!isActionAllowed(context, account, selectedItems, ItemActionType.SHARE_WORKSPACE)) {
                shareWorkspaceButton.setVisibility(View.GONE);
            }

            if (!isActionAllowed(context, account, selectedItems, ItemActionType.SHARELINK)) {
                shareMenuButton.setVisibility(View.GONE);
            }

            if (!isActionAllowed(context, account, selectedItems, ItemActionType.CLEAR_SHARED_WITH_ME, isAllowedForSelectionList)) {
                clearSharedWithMe.setVisibility(View.GONE);
            }

            // Reconnect is the only button this method makes visible. Every other button keeps its
            // layout visibility unless a check hides it.
            if (isActionAllowed(context, account, selectedItems, ItemActionType.RECONNECT_EXTERN_REPOSITORY)) {
                reconnectExternalRepoMenuButton.setVisibility(View.VISIBLE);
                TextView reconnectExternalRepoMenuButtonTxt = contextMenuDialog.findViewById(R.id.reconnect_external_repository_menu_button_txt);
                reconnectExternalRepoMenuButtonTxt.setText(context.getString(R.string.reauthenticate));

            }

            TextView line = contextMenuDialog.findViewById(R.id.workspace_line_txt);
            // The header shows the name and icon of the workspace the menu was opened for, so
            // `selWorkspace` must be non-null on this path.
            line.setText(selWorkspace.getName());
            ValnoroUtils.SetWorkspaceIconResource(context, selWorkspace, (LinearLayout) contextMenuDialog.findViewById(
                    R.id.workspace_line_icon_place_holder), null, account.name, false);

            boolean isOnlyGMAndNotAdmin = false;
            try {
                // Both id arguments are the first selected item's id. If the check throws, the
                // exception is logged and the permissions label keeps its default text.
                isOnlyGMAndNotAdmin = ListPermittedGroupsActivity.IsOnlyGroupManager(selectedItems.get(0).getId(), selectedItems.get(0).getId(), null);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            if (isOnlyGMAndNotAdmin) {
                TextView permissionsMenuButtonTxt = contextMenuDialog.findViewById(R.id.permissions_workspace_row_menu_button_txt);
                permissionsMenuButtonTxt.setText(R.string.manage_groups);
            }
        }

        // Hidden when any selected item cannot be saved offline, for example a CMIS workspace.
        if (!isActionAllowed(context, account, selectedItems, ItemActionType.SAVEOFFLINE)) {
            //hide the button
            saveOfflineMenuButton.setVisibility(View.GONE);
        }

        // The switch starts checked when every selected item is cached, in progress or pending.
        // Setting it before the listener below is attached keeps this first state from starting a
        // save or removal.
        if (isActionAllowed(context, account, selectedItems, ItemActionType.REMOVEOFFLINE)) {
            saveOfflineMenuButtonSwitch.setChecked(true);
        } else {
            saveOfflineMenuButtonSwitch.setChecked(false);
        }

        // Built from the activity's own client account, not from the `account` parameter, and
        // captured by the switch callbacks below.
        final ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(context, context.getValnoRoAPIClient().getAccount());
        // A force-pinned workspace gets a disabled switch and an explanatory note. No change
        // listener is attached, so the item cannot be unpinned from this menu.
        if (selWorkspace.isForcePin()) {
            //if forcePin - we must disable switch
            ValnoroUtils.showDisabledSwitchWithColor(saveOfflineMenuButtonSwitch, context);
            contextMenuDialog.findViewById(R.id.force_pin_menu_note).setVisibility(View.VISIBLE);

        } else {
            saveOfflineMenuButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //consume further touches on the switch to avoid double clicks
                    saveOfflineMenuButtonSwitch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });

                    // Checking waits 1000 ms so the switch animation is visible, then dismisses
                    // the menu and starts saving through the Wi-Fi prompt if needed. Unchecking
                    // starts removal at once and hands the dialog over for it to manage.
                    if (buttonView.isChecked()) {
                        //delay one second before dismissing
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contextMenuDialog.dismiss();
                                context.handleSaveOperationWiFiDialogIfNeeded(apiManager, false, selWorkspace);
                            }
                        }, 1000L);
                    } else {
                        context.handleRemoveFromOffline(apiManager, selWorkspace, true, true, contextMenuDialog);
                    }
                }
            });
        }

        // Open-containing-folder is hidden in `WorkspaceListActivity` even when the action is
        // allowed, because the rows there are already top-level workspaces.
        if (!isActionAllowed(context, account, selectedItems, ItemActionType.OPEN_CONTAINING_FOLDER) || (context instanceof WorkspaceListActivity)) {
            openContainingFolder.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, selectedItems, ItemActionType.DELETE)) {
            //hide the button
            deleteMenuButton.setVisibility(View.GONE);
        }

        // For CMIS workspaces the delete button is relabelled "disconnect"; its tag and listener
        // stay the same.
        if (selWorkspace != null && ValnoroSdkCmis.isWorkspaceCmis(selWorkspace.getId())) {
            TextView txt = contextMenuDialog.findViewById(R.id.delete_workspace_row_menu_button_txt);
            txt.setText(R.string.disconnect);
        }

        // The favorites switch is set from the remove-favorites rule before its listener is
        // attached, so a starred workspace opens with the switch checked without firing a toggle.
        if (!isActionAllowed(context, account, selectedItems, ItemActionType.POSSIBLEADDFAVORITES)) {
            favoritesMenuButton.setVisibility(View.GONE);
        } else {
            if (isActionAllowed(context, account, selectedItems, ItemActionType.REMOVEFAVORITES)) {
                favoritesButtonSwitch.setChecked(true);
            } else {
                favoritesButtonSwitch.setChecked(false);
            }
        }

        favoritesButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The menu closes at once. An iManage workspace with a GUID CMIS uuid, in the
                // workspace list, goes through `createIManageWorkspace`; every other workspace
                // goes through `handleAddFavorites`.
                contextMenuDialog.dismiss();
                if (context instanceof WorkspaceListActivity && ValnoroSdkCmis.isGuidCmis(selWorkspace.getUuid()) && IManageUtil.isImanage(selWorkspace.getId())) {
                    ((WorkspaceListActivity) context).createIManageWorkspace(selWorkspace, buttonView.isChecked());
                } else {
                    context.handleAddFavorites(apiManager, selWorkspace, buttonView.isChecked());
                }
            }
        });

        if (isActionAllowed(context, account, selectedItems, ItemActionType.POSSIBLE_WORKSPACE_NOTIFICATIONS)) {
            // The switch is enabled and reflects the first selected item's stored setting only
            // when system notifications are on and the setting is known; otherwise it is disabled
            // and unchecked.
            if (NotificationManagerCompat.from(context).areNotificationsEnabled() && selectedItems.get(0).getEnabledWorkspaceNotifications() != null) {
                notificationMenuButtonSwitch.setEnabled(true);
                notificationMenuButtonSwitch.setChecked(selectedItems.get(0).getEnabledWorkspaceNotifications());
            } else {
                notificationMenuButtonSwitch.setEnabled(false);
                notificationMenuButtonSwitch.setChecked(false);
            }
        } else {
            notificationMenuButton.setVisibility(View.GONE);
        }

        notificationMenuButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Like the offline switch, the change is delayed 1000 ms before the menu closes
                // and `handleNotifications` runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contextMenuDialog.dismiss();
                        context.handleNotifications(apiManager, selWorkspace, buttonView.isChecked());
                    }
                }, 1000L);
            }
        });

        // The shared click listener reads the workspace from each button's tag.
        // Clear-shared-with-me carries the folder-or-document item instead, which is null when the
        // short overload is used.
        saveOfflineMenuButton.setTag(selWorkspace);
        removeOfflineMenuButton.setTag(selWorkspace);
        renameMenuButton.setTag(selWorkspace);
        deleteMenuButton.setTag(selWorkspace);
        openContainingFolder.setTag(selWorkspace);
        infoMenuButton.setTag(selWorkspace);
        shareWorkspaceButton.setTag(selWorkspace);
        shareMenuButton.setTag(selWorkspace);
        permissionsMenuButton.setTag(selWorkspace);
        sendMessageMenuButton.setTag(selWorkspace);
        saveOfflineMenuButtonSwitch.setTag(selWorkspace);
        reconnectExternalRepoMenuButton.setTag(selWorkspace);
        clearSharedWithMe.setTag(selItem);

        // All twelve buttons share one listener; the favorites and notifications switches are
        // handled only by their own change listeners above.
        saveOfflineMenuButton.setOnClickListener(lisner);
        removeOfflineMenuButton.setOnClickListener(lisner);
        renameMenuButton.setOnClickListener(lisner);
        deleteMenuButton.setOnClickListener(lisner);
        openContainingFolder.setOnClickListener(lisner);
        infoMenuButton.setOnClickListener(lisner);
        shareWorkspaceButton.setOnClickListener(lisner);
        shareMenuButton.setOnClickListener(lisner);
        permissionsMenuButton.setOnClickListener(lisner);
        sendMessageMenuButton.setOnClickListener(lisner);
        reconnectExternalRepoMenuButton.setOnClickListener(lisner);
        clearSharedWithMe.setOnClickListener(lisner);
    }

    /**
     * Does nothing until user details have arrived. Otherwise it clears the rows, sorts the
     * filtered workspaces, adds them back, and switches the host's empty-state message before
     * notifying.
     */
    public void repopulateData() {
        if (mUserDetails != null) {
            clear();

            List<WorkspaceInfoJson> allWorkspacesFiltered = getAllWorkspacesFiltered();
            if (allWorkspacesFiltered != null) {
                Collections.sort(allWorkspacesFiltered, new Comparator<WorkspaceInfoJson>() {
                    @Override
                    public int compare(WorkspaceInfoJson o1, WorkspaceInfoJson o2) {
                        if (o1 != null && o2 != null) {
                            // A personal workspace sorts ahead of the other item, and the rest
                            // sort by name ignoring case: "beta" and "Alpha" order as Alpha, beta.
                            if (o1.isPersonalWorkspaceFlag()) {
                                return -1;
                            }

                            if (o2.isPersonalWorkspaceFlag()) {
                                return 1;
                            }

                            return o1.getName().compareToIgnoreCase(o2.getName());
                        } else {
                            return 0;
                        }
                    }
                });

                for (WorkspaceInfoJson item : allWorkspacesFiltered) {
                    add(item);
                }
            }

            // The row count here can be limited by the saved workspace count; the host must be a
            // `WorkspaceListActivity` for the empty-state calls.
            if (getCount() == 0) {
                ((WorkspaceListActivity) mContext).showMessage();
            } else {
                ((WorkspaceListActivity) mContext).hideMessage();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Gives callers the main-looper handler so they can post file-count messages that update a
     * single row.
     */
    public Handler getRefreshHandler() {
        return mRefreshHandler;
    }

    /**
     * Positions 0 and 1 are fixed for ids "-1" and "-2"; every other item is located with
     * `getPosition`, which returns -1 when it is absent, and then nothing changes.
     */
    public void setOffline(WorkspaceInfoJson item, Boolean saved) {
        int index;
        if (item.getId().equals("-1")) {
            index = 0;
        } else if (item.getId().equals("-2")) {
            index = 1;
        } else {
            index = getPosition(item);
        }

        if (index > -1) {
            // null maps to NOT_CACHED, true to AVAILABLE_IN_CACHE and false to IN_PROGRESS. The
            // status is stored as the constant name that `getView` parses back.
            String st = saved == null ? FolderOrDocument.CacheStatus.NOT_CACHED.toString()
                    : saved ? FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.toString() : FolderOrDocument.CacheStatus.IN_PROGRESS.toString();
            // Creates the map when missing and attaches it to the item, so the status survives
            // later rebinds of that item.
            Map<String, Object> map = (Map<String, Object>) item.getMap();
            if (map == null) {
                map = new HashMap<String, Object>();
                item.setMap(map);
            }
            map.put("cacheStatus", st);
            // Rebinds the row in place, using the same visible-child arithmetic as the refresh
            // handler.
            ListView lv = ((WorkspaceListActivity) mContext).getListView();
            View v = getView(index, lv.getChildAt(index - lv
                    .getFirstVisiblePosition()), lv);
            v.refreshDrawableState();
        }
    }

    /**
     * Stores the filter and rebuilds at once from stored workspaces. When the server separates
     * room listings, it also refetches rooms in the background, compares them with the previous
     * set, and rebuilds again afterwards.
     */
    public void applyWorkspaceFilter(final DrawerItem item) {
        mWorkspaceDrawerFilterItem = item;

        if (ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null) {
            try {
                new AsyncTask<Void, Void, Void>() {

                    List<WorkspaceInfoJson> prevWorkspaces;

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                        // Snapshot of the current workspaces, taken before the fetch, so the
                        // result can be compared with it.
                        prevWorkspaces = new ArrayList<>();

                        prevWorkspaces.addAll(ValnoroSingleton.getAllWorkspaces());

                        // Defaults to true, so a failed lookup does not show the loading view; the
                        // view appears only for a connector that has not been clicked yet.
                        boolean wasClicked = true;

                        try {
                            wasClicked = ValnoRoComponentManager.getValnoRoApiManager()
                                    .getCacheOnlyApiClient()
                                    .getExternalConnectorWasClicked(item.getExternalRepositoryId());
                        } catch (Exception e) {

                        }

                        if (!wasClicked)
                            ((WorkspaceListActivity) mContext).showLoadingProgressView();
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Runs off the UI thread against the synced cache client. A failure is
                            // logged, and the post-execute step still runs.
                            ValnoroUtils.listRoomsByType(ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient(), true, false, true);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {

                        // Two lists of the same size differ when any previous uuid is missing from
                        // the current list. For example, {A, B} compared with {A, C} is a change
                        // because B is gone. A change updates the navigation list with the stored
                        // user details.
                        if (ValnoroUtils.updateWorkspacesInSingleton(mContext, mValnoRoAPIClient.getAccount())) {
                            boolean listChanged = false;
                            List<WorkspaceInfoJson> currentWorkspaces = new ArrayList<WorkspaceInfoJson>();
                            List<WorkspaceInfoJson> workspaceInfoJsons = ValnoroSingleton.getAllWorkspaces();
                            if (workspaceInfoJsons == null) {
                                listChanged = prevWorkspaces.size() > 0;
                            } else {
                                currentWorkspaces.addAll(workspaceInfoJsons);
                                if (prevWorkspaces.size() != currentWorkspaces.size()) {
                                    listChanged = true;
                                } else {
                                    OUTER:
                                    for (WorkspaceInfoJson prevWorkspace : prevWorkspaces) {
                                        boolean equal = false;
                                        for (WorkspaceInfoJson currentWorkspace : currentWorkspaces) {
                                            if (prevWorkspace.getUuid().equals(currentWorkspace.getUuid())) {
                                                equal = true;
                                                break;
                                            }
                                        }

                                        if (!equal) {
                                            listChanged = true;
                                            break OUTER;
                                        }
                                    }
                                }

                            }

                            if (listChanged) {
                                mContext.getNavListAdapter().updateList(mUserDetails);

                            }

                        }

                        ((WorkspaceListActivity) mContext).hideLoadingProgressView();
                        ((WorkspaceListActivity) mContext).updateTopBarSignIn();
                        // After the fetch, the loading view is hidden, the top bar is refreshed
                        // and the rows are rebuilt, whatever the comparison found.
                        repopulateData();
                    }


                }.executeOnExecutor(sTaskExecutor);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        // Runs right after the background task is queued, so the list shows stored data while the
        // refetch is in progress.
        repopulateData();
    }

    public boolean isOnCmis() {
        // True only when the active drawer filter is of CMIS type.
        return mWorkspaceDrawerFilterItem != null && mWorkspaceDrawerFilterItem.getItemType() == DrawerItem.DrawerItemType.CMIS;
    }

    public List<WorkspaceInfoJson> getAllWorkspacesFiltered() {
        // Without a stored filter, the navigation list's current selection is used. A
        // permission-requests entry resets that selection, and a home entry opens a non-home
        // initial workspace and retitles the activity.
        if (mWorkspaceDrawerFilterItem == null) {
            mWorkspaceDrawerFilterItem = NavigationListAdapter.getItemSelected();
        }

        if (mWorkspaceDrawerFilterItem != null && mWorkspaceDrawerFilterItem.getItemType().equals(DrawerItem.DrawerItemType.PERMISSION_REQUESTS)) {
            NavigationListAdapter.resetItemSelected();
            mWorkspaceDrawerFilterItem = NavigationListAdapter.getItemSelected();
        }

        if (mWorkspaceDrawerFilterItem != null && mWorkspaceDrawerFilterItem.getItemType().equals(DrawerItem.DrawerItemType.HOME)) {
            NavigationListAdapter.openNonHomeInitialWorkspace();
            mWorkspaceDrawerFilterItem = NavigationListAdapter.getItemSelected();
            mContext.setTitle(mWorkspaceDrawerFilterItem.getDisplayName());
        }

        // With no filter at all, the singleton's unfiltered list is returned and may be null. With
        // a filter but no stored workspaces, an empty list is returned.
        if (mWorkspaceDrawerFilterItem == null) {
            return ValnoroSingleton.getAllWorkspaces();
        }

        List<WorkspaceInfoJson> list = new ArrayList<>();

        List<WorkspaceInfoJson> objects = new ArrayList<WorkspaceInfoJson>();
        if (ValnoroSingleton.getAllWorkspaces() == null) {
            return list;
        }

        objects.addAll(ValnoroSingleton.getAllWorkspaces());

        for (WorkspaceInfoJson object : objects) {
            boolean add = false;

            ExternalRepositoryIdResultJson externalIdentifier = object.getExternalIdentifier();

            if (externalIdentifier == null) {
                // Workspaces without an external identifier appear only under the VALNORO filter.
                if (mWorkspaceDrawerFilterItem.getItemType() == DrawerItem.DrawerItemType.VALNORO) {
                    add = true;
                }
            } else {
                // When the filter names a repository, workspaces match by repository uuid. A
                // SharePoint workspace also matches any SHAREPOINT-type filter, whatever its uuid.
                if (mWorkspaceDrawerFilterItem.getExternalRepositoryId() != null) {
                    add = object.getExternalIdentifier().getExternalRepositoryUuid().
                            equals(mWorkspaceDrawerFilterItem.getExternalRepositoryId());

                    if (object.getExternalIdentifier().getExternalRepository() == ExternalRepositoryShowValue.SHAREPOINT) {
                        if (mWorkspaceDrawerFilterItem.getItemType() == DrawerItem.DrawerItemType.SHAREPOINT) {
                            add = true;
                        }
                    }
                } else {
                    // Without a repository id, the filter's display name is mapped to an enum
                    // name: the SharePoint label to SHAREPOINT, the gems label to GEMS_CIFS, the
                    // file-share label to CIFS. Any other name is used as it is and compared
                    // case-sensitively with the repository's enum name.
                    String compareString = mWorkspaceDrawerFilterItem.getDisplayName();

                    if (compareString.compareToIgnoreCase(mContext.getString(R.string.sharepoint)) == 0) {
                        compareString = "SHAREPOINT";
                    }

                    if (compareString.compareToIgnoreCase(mContext.getString(R.string.gems)) == 0) {
                        compareString = "GEMS_CIFS";
                    }

                    if (compareString.compareToIgnoreCase(mContext.getString(R.string.file_share)) == 0) {
                        compareString = "CIFS";
                    }

                    try {
                        // Any exception during the comparison is logged, and the workspace is left
                        // out of the result.
                        int compareResult = compareString.compareTo(object.getExternalIdentifier().
                                getExternalRepository().name());

                        if (compareResult == 0) {
                            add = true;
                        }

                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

            }

            if (add) {
                list.add(object);
            }
        }

        return list;
    }

    /**
     * Offers only Sign Out. Unlike the license dialog, cancelling this dialog also signs out the
     * active account before the activity finishes.
     */
    private void showDeviceTypeNotAllowedDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setTitle(mContext.getString(R.string.error_title));
        alertDialog.setMessage(mContext.getString(R.string.error_device_type_not_allowed, ValnoRoAccountManager.getServerFromAccountName(mContext, ValnoRoAccountManager.getActiveAccount(mContext).name)));
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getText(R.string.sign_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommonMenuHandler.signOut(mContext,
                        ValnoRoAccountManager.getActiveAccount(mContext));

                if (mContext != null) {
                    mContext.finish();
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mContext != null) {
                    CommonMenuHandler.signOut(mContext,
                            ValnoRoAccountManager.getActiveAccount(mContext));

                    mContext.finish();
                }
            }
        });

        alertDialog.show();
    }

}
