package com.solmetro.valnoro.activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.DocumentSearchBar;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    private DocumentSearchBar mSearchView;
    private ImageView mSearchCloseBtn;
    private Drawable mSearchCloseBtnDrawable;
    private String mWorkspace;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private FolderAndDocumentListAdapter mAdapter;

    private Boolean mSave_or_Remove_AllSelected;

    private void handleRemoveItemFromOffline(final FolderOrDocument selectedFod, final boolean askConfirmation) {

        if (!askConfirmation) {
            handleRemoveItemFromOfflineTask(selectedFod);
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            // Confirming removes the item and closes the context menu that opened this dialog.
            dialog.setMessage(R.string.confirm_wipe_cache_message).setPositiveButton(R.string.confirm_wipe_cache_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mSave_or_Remove_AllSelected = false;
                    handleRemoveItemFromOfflineTask(selectedFod);
                    mAdapter.getContextMenuDialog().dismiss();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing was removed, so the offline switch in the context menu is flipped
                    // back. mDontShowWifiDialog is raised before the toggle fires.
                    mDontShowWifiDialog = true;
                    SwitchCompat remove_offline_switch = (SwitchCompat) mAdapter.getContextMenuDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch);
                    remove_offline_switch.toggle();
                    mAdapter.getContextMenuDialog().dismiss();
                }
            });

            // The dialog can't be dismissed without a choice, so the switch is always either
            // confirmed or restored.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void handleRemoveItemFromOfflineTask(final FolderOrDocument selectedFod) {
        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {
                selectedFoldersOrDocs = new ArrayList<>();
                // A non-null item removes just that item. Null means remove every item in the
                // multi-selection.
                if (selectedFod != null)
                    selectedFoldersOrDocs.add(selectedFod);
                else
                    for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                        FolderOrDocument fod = mSellectedFoldersOrDocs.get(i);
                        // Stays null when the item has no parent folder id, and the folder is then
                        // fetched without one.
                        String folderId = null;
                        if (fod.getParentFolderId() != null)
                            folderId = fod.getParentFolderId().toString();
                        selectedFoldersOrDocs.add(fod);
                        try {
                            WDFolder folder = new WDFolder(ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getFolder(fod.getRoom(), folderId), null);
                            Map folderMap = folder.getFolderJson() != null ? folder.getFolderJson().getMap() : null;
                            // When the parent folder reports a totalCount of exactly "1", this
                            // item is its only content. The parent is then queued for removal too,
                            // marked PENDING.
                            if (folderMap != null && folderMap.get("totalCount").toString().contentEquals("1")) {
                                folder.setCacheStatus(FolderOrDocument.CacheStatus.PENDING);
                                selectedFoldersOrDocs.add(folder);
                            }
                        } catch (ValnoroSDKException e) {
                            // If the lookup fails, the item itself is still removed. Only its
                            // parent folder is left out.
                            e.printStackTrace();
                        }
                    }
            }

            @Override
            protected Void doInBackground(final Void... voids) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument fod = selectedFoldersOrDocs.get(i);
                    // Items that may not be removed from offline are skipped without notice.
                    if (isActionAllowed(fod, ItemActionType.REMOVEOFFLINE, null, null)) {
                        try {
                            if (fod.isFolder()) {
                                // The final true asks markForCache to unmark the item. The save
                                // path passes false.
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, fod.getId(), null, true);
                                backgroundUpdateManager.removeFolderFromCache(fod.getRoom(), fod.getId());
                            } else {
                                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, null, fod.getGuid(), true);
                                backgroundUpdateManager.removeFileFromCache(fod.getGuid());
                            }
                        } catch (ValnoroSDKException e1) {
                            // A failure only skips this item, and the loop goes on with the rest.
                            WDLog.getLog().printStackTrace(e1);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                // The adapter may already be gone when this callback gets invoked
                if (mAdapter == null)
                    return;

                // Passing null to setOffline clears the item's offline state in the adapter.
                for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument selectedFod = selectedFoldersOrDocs.get(i);
                    mAdapter.setOffline(selectedFod, null);
                }
                refreshLeftPane();
                // In the offline-only view, removed items must leave the list, so it is rebuilt
                // rather than just redrawn.
                if (isAllOfflineFilesOnly()) {
                    mAdapter.repopulate(mAdapter.refreshList(false).getItems());
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void handleSaveOperation(final FolderOrDocument selectedFod) {
        // A save started from here always counts as made by the user, so it shows the toast.
        handleSaveOperationWiFiDialogIfNeeded(selectedFod, true);

    }

    private void handleSaveOperationWiFiDialogIfNeeded(final FolderOrDocument selectedFod, boolean isAll) {
        // The save runs straight away unless mobile data is available and transfers over it are
        // restricted. In that case it is still queued, but silently (byUser false), and the user
        // is then told it will wait for Wi-Fi.
        if (!(NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this) && ValnoroUtils.shouldRestrictInternetDataTransfer(FolderAndDocumentListActivity.this))) {
            handleSaveOperation(selectedFod, isAll);
        } else {
            handleSaveOperation(selectedFod, false);
            {
                // When the preference has never been set, downloads are treated as Wi-Fi only.
                boolean isDownloadOnlyViaWifi = ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).getBoolean("download_only_via_wifi", true);
                boolean isDataSaverOn = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
                CharSequence dialogTextWaitOnly = getText(R.string.no_wifi_dialog_text);
                AlertDialog.Builder messageBuilder = new AlertDialog.Builder(FolderAndDocumentListActivity.this).setTitle(getString(R.string.no_wifi_dialog_title)).setMessage(dialogTextWaitOnly);
                // "Transfer" is offered unless both the OS data saver and the Wi-Fi-only
                // preference are on. With both on, the user can only wait.
                if (!isDataSaverOn || !isDownloadOnlyViaWifi) {
                    messageBuilder.
                            setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Forces the pending downloads over the current non-Wi-Fi
                                    // connection.
                                    backgroundUpdateManager.forceUpdateNoWifi(true);
                                    getAdapter().notifyDataSetChanged();

                                }
                            });
                } else {
                    messageBuilder.setMessage(getText(R.string.no_wifi_wait_only_dialog_text));
                }
                messageBuilder.setCancelable(false)
                        .setNegativeButton(getString(R.string.button_wait), null).show();

            }

        }

    }

    private void handleSaveOperation(final FolderOrDocument selectedFod, boolean byUser) {
        final List<FolderOrDocument> actionItems = new ArrayList<>();

        // Only items allowed for SAVEOFFLINE are counted. An empty result does nothing apart from
        // closing the menu for user actions.
        if (selectedFod != null) {
            if (isActionAllowed(selectedFod, ItemActionType.SAVEOFFLINE, null, null))
                actionItems.add(selectedFod);
        } else

            for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                FolderOrDocument selectedFod1 = mSellectedFoldersOrDocs.get(i);
                if (isActionAllowed(selectedFod1, ItemActionType.SAVEOFFLINE, null, null))
                    actionItems.add(selectedFod1);
            }

        if (actionItems.size() == 0) {
            if (byUser) mAdapter.getContextMenuDialog().dismiss();
            return;
        }

        if (byUser) {
            if (actionItems.size() == 1) {
                // Example: with one item the toast reads the "saving" text, then ": " and the item
                // name. With 3 items the multi-item string gets "3".
                Toast.makeText(this, getString(R.string.saving_for_offline) + ": " + actionItems.get(0).getName(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.saving_for_offline_multi_items, String.valueOf(actionItems.size())), Toast.LENGTH_SHORT).show();
            }
            mSave_or_Remove_AllSelected = true;
        }
        // The selection list, when present, goes to the task unfiltered. The task checks
        // isActionAllowed again per item.
        if (mSellectedFoldersOrDocs == null)
            mSellectedFoldersOrDocs = actionItems;
        handleSaveOperationTask(mSellectedFoldersOrDocs);
        mAdapter.clearSelections();
        showMultiSelectionActionBar(false, 0);
        // The task already holds the list, so clearing the field doesn't affect the save in
        // progress.
        mSellectedFoldersOrDocs = null;

    }

    private void handleSaveOperationTask(final List<FolderOrDocument> sellectedFoldersOrDocs) {
        if (sellectedFoldersOrDocs == null) return;
        new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(final Void... voids) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
                Set<String> roomsToRefresh = new HashSet<>();
                for (int i = 0; i < sellectedFoldersOrDocs.size(); i++) {
                    final FolderOrDocument fod = sellectedFoldersOrDocs.get(i);
                    if (isActionAllowed(fod, ItemActionType.SAVEOFFLINE, null, null)) {
                        try {
                            // A folder is marked by id and a file by guid. false means mark for
                            // caching.
                            valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, fod.isFolder() ? fod.getId() : null, fod.isFolder() ? null : fod.getGuid(), false);
                        } catch (ValnoroSDKException e1) {
                            WDLog.getLog().printStackTrace(e1);
                            // A failure stops the whole loop. Items after it aren't marked, and no
                            // room collected so far is cached.
                            return null;
                        }
                        // The adapter is updated on the UI thread, since this loop runs in the
                        // background.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (fod.isFolder()) {
                                    mAdapter.setOffline(fod, false);
                                } else {
                                    mAdapter.setOffline(fod, false);
                                }
                            }
                        });
                        // The set holds each room once, so each room is cached once however many
                        // of its items were saved.
                        roomsToRefresh.add(fod.getRoom());
                    }
                }

                for (String room : roomsToRefresh) {
                    // Room "0" triggers the general cacheNow() instead of the per-room one.
                    if (room.equals("0")) {
                        backgroundUpdateManager.cacheNow();
                    } else {
                        backgroundUpdateManager.cacheNow(room);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void unused) {
                refreshLeftPane();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reuses the menu stored on an earlier call made before the adapter existed.
        if (menu == null && lastMenu != null) {
            menu = lastMenu;
            lastMenu = null;
        }

        // With no adapter yet, the menu is kept for a later call and no items are inflated.
        if (mAdapter == null) {
            showMultiSelectionActionBar(false, 0);
            lastMenu = menu;
            getSupportActionBar().setHomeButtonEnabled(true);
        } else {
            inflateMenu(menu);
            showMultiSelectionActionBar(mAdapter.hasSelections(), mAdapter.getSelectedItems().size());
        }

        // Without mMenu, none of the items below can be looked up.
        if (mMenu == null) {
            return true;
        }

        MenuItem menuItem = mMenu.findItem(R.id.action_location_indicator);
        // mWorkspace is compared with the search constant by reference, not with equals().
        menuItem.setVisible((mWorkspace != Constants.SEARCH_REQUEST) && !isInRoot());


        if (isInbox() || isSentItems()) {
            try {
                MenuItem menuItemSaveOffline = mMenu.findItem(R.id.save_offline);
                MenuItem menuItemRemoveOffline = mMenu.findItem(R.id.remove_offline);
                menuItemSaveOffline.setTitle(getString(R.string.mark_for_offline_access));
                menuItemRemoveOffline.setTitle(getString(R.string.remove_for_offline_access));

                // first holds the inbox's offline mark and second holds sent items'. Only one of
                // the save or remove items is shown, whichever is the opposite of the current
                // mark.
                Pair markedStatus_IS_SENT_ITEMS = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().isExchangeMarkedForOffline();
                boolean statusMarkedForSaving;
                if (isInbox()) {
                    statusMarkedForSaving = (Boolean) (markedStatus_IS_SENT_ITEMS.first);
                } else {
                    statusMarkedForSaving = (Boolean) (markedStatus_IS_SENT_ITEMS.second);
                }
                if (!statusMarkedForSaving) {
                    menuItemSaveOffline.setVisible(true);
                } else {
                    menuItemRemoveOffline.setVisible(true);
                }
            } catch (Exception ex) {
            }
        }

        // Recent files can't be sorted, so sort is hidden there and clearing the history is
        // offered instead.
        if (isRecentFilesOnly()) {
            MenuItem clearRecentFileHistoryMenuItem = mMenu.findItem(R.id.clear_recent);
            clearRecentFileHistoryMenuItem.setVisible(true);
            MenuItem sortMenuItem = mMenu.findItem(R.id.sort);
            sortMenuItem.setVisible(false);
        }

        return true;
    }


    public boolean hasActiveSearch() {
        if (mSearchView == null || mMenu == null) {
            return false;
        }
        MenuItem actionSearch = mMenu.findItem(R.id.action_search);
        // The search item may not be in the menu
        if (actionSearch == null)
            return false;

        CharSequence query = mSearchView.getQuery();
        // True only when the search item is expanded, its action view exists and has focus, and
        // the query is not empty.
        return !(!MenuItemCompat.isActionViewExpanded(actionSearch) || MenuItemCompat.getActionView(actionSearch) == null ||
                !MenuItemCompat.getActionView(actionSearch).hasFocus() ||
                query == null || query.length() <= 0);
    }

    private void setSearch(String keywords) {
        if (mSearchView == null || mMenu == null) return;
        MenuItem actionSearch = mMenu.findItem(R.id.action_search);
        MenuItemCompat.expandActionView(actionSearch);
        MenuItemCompat.getActionView(actionSearch).requestFocus();
        // true submits the query at once. Clearing focus afterwards hides the keyboard while the
        // results stay.
        mSearchView.setQuery(keywords, true);
        mSearchView.clearFocus();
    }

    private void updateSearchCloseButtonState() {
        if (mSearchCloseBtn == null)
            return;
        if (mSearchView.getQuery().toString().isEmpty()) {
            mSearchCloseBtn.setEnabled(false);
            // A transparent drawable hides the icon but keeps the button's space, so the search
            // bar layout doesn't shift.
            mSearchCloseBtn.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            mSearchCloseBtn.setEnabled(true);
            mSearchCloseBtn.setImageDrawable(mSearchCloseBtnDrawable);
        }

        mAdapter.notifyDataSetChanged();
    }

}
