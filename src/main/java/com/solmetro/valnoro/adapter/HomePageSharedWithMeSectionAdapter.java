/*
 * Feeds the home page's shared-with-me section. It shows the recent shared-with-me list from the
 * local cache first, then, when a data network is available, refreshes it through the synced API
 * client on a background task and repopulates the section. Each raw entry becomes a file, folder
 * or workspace model in getFodFromItem, which also copies the cache status from the cached copy
 * and records transient error codes 271 or 10608 in the item's map. getView and onListItemClick
 * read that map to grey out rows and hold back the menu and the click. Row menus are built as
 * dialogs in myOnClicked, and their buttons come back through the context-menu listener that the
 * constructor installs.
 */
package com.solmetro.valnoro.adapter;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.ExpandedListView;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoCacheUpdater;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.RecentSharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.api.sdk.json.cached.TransientDocumentJsonCached;
import com.valnoro.api.sdk.json.cached.TransientFolderJsonCached;
import com.valnoro.connectors.common.BaseJson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Typed on one shared-with-me entry and the list response that wraps it. The views, the sort flag
 * mIsSortDescending, mActivity and the API objects used below are inherited from the base adapter.
 */
public class HomePageSharedWithMeSectionAdapter extends HomePageSectionBaseAdapter<SharedWithMeResponseJson, SharedWithMeListResponseJson>{

    /**
     * Hands every view to the base class, starts the section in its empty state and installs the
     * listener that every row menu dialog's buttons use.
     */
    public HomePageSharedWithMeSectionAdapter(ValnoRoApiManager apiManager,
                                              ValnoRoAPIClient apiClient,
                                              HomePageActivity activity,
                                              HomePageListener homePageListener,
                                              ExpandedListView listView,
                                              View headerView,
                                              View contentView,
                                              View footerView,
                                              View emptyView,
                                              View sectionLoading,
                                              TextView sectionTitle,
                                              ImageView sectionIcon,
                                              Boolean idSortAscending) {
        super(apiManager,
                apiClient,
                activity,
                homePageListener,
                listView,
                headerView,
                contentView,
                footerView,
                emptyView,
                sectionLoading,
                sectionTitle,
                sectionIcon,
                idSortAscending);
        // The empty state stays until data is populated by update or the refresh task.
        showNoResults();

        // Dispatches on the clicked menu button's tag. A workspace JSON goes to the workspace
        // handler with no model, the clear button tagged with a workspace model passes both the
        // JSON and the model, and any file or folder model goes to fodOnClick.
        setContextMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Object tagObject = v.getTag();
                int id = v.getId();

                if (tagObject instanceof WorkspaceInfoJson){
                    workspaceOnClick((WorkspaceInfoJson)tagObject, null, id);
                }
                else if (id == R.id.clear_shared_with_me_workspace_row_menu_button && tagObject instanceof WDWorkspace){
                    workspaceOnClick(((WDWorkspace)tagObject).getWorkspaceJson(), (WDWorkspace)tagObject, id);
                }
                else if (tagObject instanceof FolderOrDocument){
                    // Upload permission is read from the button's label. It counts as allowed only
                    // when the row's label view exists and its text equals the localized
                    // allow-upload string exactly.
                    boolean isAllowUpload = false;
                    TextView txt = (TextView) v.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                    if (txt != null) {
                        isAllowUpload = mActivity.getString(R.string.collaboration_allow_upload).equals(txt.getText().toString());
                    }
                    FolderOrDocument fod = (FolderOrDocument) tagObject;
                    // inbox and outbox use their own pseudo room ids
                    String roomId = ValnoroUtils.isInbox(fod) ? "-1" : ValnoroUtils.isOutbox(fod) ? "-2" : fod.getRoom();
                    fodOnClick(fod, id, isAllowUpload, roomId);
                }
            }
        });
    }
    /**
     * Handles a workspace menu choice. The clear button passes the workspace to the shared clear
     * operation, but only when a model was supplied and the CMIS/iManage checks in the condition
     * pass. Every other id goes to the generic workspace menu handler. In both cases the menu
     * dialog is dismissed afterwards.
     */
    private void workspaceOnClick(WorkspaceInfoJson wsj, WDWorkspace wdWorkspace, int id) {

        // Fetched first so the same dialog can be handed to the generic handler and then dismissed
        // at the end.
        Dialog dialog = getContextMenuDialog();
        if (id == R.id.clear_shared_with_me_workspace_row_menu_button){
            if (wdWorkspace != null  && (!ValnoroSdkCmis.isGuidCmis(wdWorkspace.getWorkspaceJson().getUuid()) || !IManageUtil.isImanage(wdWorkspace.getWorkspaceJson().getId()))){
                // handleClearOperation works on a list, so the single workspace is wrapped in a
                // one-element list.
                ArrayList<FolderOrDocument> arrayList = new ArrayList<FolderOrDocument>();
                arrayList.add(wdWorkspace);
                FolderAndDocumentListActivity.handleClearOperation(mActivity, arrayList);
            }
        }
        else{
            AbstractBaseListActivity.workspaceContextMenuOnClick(mActivity, getAccount(), id, wsj, dialog, mActivity.getUserDetails());
        }


        // No menu dialog may have been set when this runs, so the dismissal is guarded.
        if (dialog != null){
            dialog.dismiss();
        }

    }
    /**
     * Opens the tapped item unless it is a file marked with transient error code 10608 or 271. The
     * parameters l, v and id are ignored, which is why getView can pass null, null and 0. Only
     * files are checked here; for errored folders and workspaces, getView removes the row click
     * listener instead.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem applies the sort reversal, so position is the displayed position, not the stored
        // one.
        FolderOrDocument fod = getFodFromItem((SharedWithMeResponseJson)getItem(position));
        if (fod == null) {
            return;
        }

        boolean showMenuIfPreLoadError = true;
        if (!fod.isFolder()) {
            // The code is read back from the map that setTransientErrorCodeInMap filled in
            // getFodFromItem; the cast relies on it having been stored as an Integer.
            Integer transientErrorCode = (Integer) ((WDFile)fod).getDocumentJson().getMap().get("transientErrorCode");
            if (transientErrorCode != null) {
                // These are the only two codes that getFodFromItem keeps a transient item for. Any
                // other non-null code already made it return null, so this branch sees no other
                // value.
                if (transientErrorCode == 10608 ||
                    transientErrorCode == 271) {
                    showMenuIfPreLoadError = false;
                }
            }
        }
        if (showMenuIfPreLoadError) {
            // The home page is told of the click before the item is opened.
            if (mHomePageListener != null) {
                mHomePageListener.onItemClicked();
            }
            performItemClick(fod);
        }
    }

    /**
     * Handles the row's menu button. It closes any earlier menu, then builds a fresh dialog, with
     * either the workspace layout or the file/folder layout, for the entry tagged on the button
     * and shows it. Any other view id only dismisses the current dialog. The home page listener is
     * notified first in both cases.
     */
    @Override
    public void myOnClicked(View v) {
        if (mHomePageListener != null) {
            mHomePageListener.onItemClicked();
        }
        if (v.getId() == R.id.btnShowMenu) {
            // If there was a context menu before, close it now.
            SharedWithMeResponseJson object = (SharedWithMeResponseJson) v.getTag();
            if (getContextMenuDialog() != null) {
                getContextMenuDialog().dismiss();
            }


            // A null model, meaning an unsupported or dropped transient entry, shows no menu. The
            // earlier menu has already been dismissed by then.
            FolderOrDocument fod = getFodFromItem(object);
            if (fod != null) {
                if (fod instanceof WDWorkspace) {
                    setContextMenuDialog(new WDMenuDialog(v.getContext(), R.layout.workspace_row_item_menu_dialog));

                    // Both prepareRowDialog helpers take a list, so the single workspace JSON is
                    // wrapped in a one-element list.
                    List<WorkspaceInfoJson> wsjList = new ArrayList();
                    WDWorkspace wdWorkspace = (WDWorkspace) fod;
                    wsjList.add(wdWorkspace.getWorkspaceJson());


                    WorkspaceListAdapter.prepareRowDialog(mActivity, getAccount(), fod, wdWorkspace.getWorkspaceJson(), getContextMenuDialog(), wsjList, getContextMenuClickListener(), true);

                } else {
                    setContextMenuDialog(new WDMenuDialog(v.getContext(), R.layout.folder_and_document_row_item_menu_dialog));

                    // The file or folder is wrapped the same way for the folder-and-document
                    // helper.
                    List<FolderOrDocument> dodList = new ArrayList();
                    dodList.add(fod);

                    FolderAndDocumentListActivity.prepareRowDialog(mActivity, getAccount(), mActivity.getUserDetails(), dodList, fod, getContextMenuDialog(), getContextMenuClickListener(), "-4",null, true);

                }
                getContextMenuDialog().show();
            }
        } else {
            getContextMenuDialog().dismiss();
        }
    }

    /**
     * Worked example: with 5 items and ascending order (mIsSortDescending false), position 0
     * returns stored item 4 and position 4 returns stored item 0. With descending order, or with
     * no items, positions map straight through.
     */
    @Override
    public Object getItem(int position) {
        int count = getNumObjects();
        // when reversing the order, instead of always returning reversed list - get the item from the original list
        // located at len-position-1.
        return (count>0 && !mIsSortDescending)?super.getItem(count - position - 1):super.getItem(position);
    }

    /**
     * Returns a document's guid, or a folder's or workspace's uuid, and null for any other type.
     * setCacheStatusInMap uses the value as the lookup key for documents and folders. For
     * workspaces it serves only as a non-null gate, since workspaces are looked up by id.
     */
    private static String getGuidFromBaseJson(BaseJson json){
        String guid = null;

        if(json instanceof DocumentJson){
            DocumentJson docJson = (DocumentJson)json;
            guid = docJson.getGuid();
        }
        else if(json instanceof FolderJson){
            FolderJson folderJson = (FolderJson)json;
            guid = folderJson.getUuid();
        }
        else if(json instanceof WorkspaceInfoJson){
            WorkspaceInfoJson wsiJson = (WorkspaceInfoJson)json;
            guid = wsiJson.getUuid();
        }

        return guid;
    }

    /**
     * Copies "cacheStatus" from the locally cached copy of the same item into this item's map,
     * changing the passed JSON in place and returning it. Items with no guid, with no cached copy,
     * or whose cache lookup throws ValnoroSDKException come back without a change.
     */
    private static BaseJson setCacheStatusInMap(Context context, Account account, ValnoRoApiManager apiManager, BaseJson json){
        String guid = getGuidFromBaseJson(json);
        if(guid == null)
            return json;

        BaseJson cachedDataJson = null;
        try {
            // The cached copy is fetched by kind: documents by guid through the cache-only client,
            // folders by room uuid plus uuid through ValnoroUtils, and workspaces by id.
            if(json instanceof DocumentJson){
                cachedDataJson = apiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
            }
            else if(json instanceof FolderJson){
                FolderJson folderJson = (FolderJson)json;
                String roomId = folderJson.getRoomUUID();
                cachedDataJson = ValnoroUtils.getFolderInfoByUuids(roomId, guid, context, account, Boolean.TRUE);
            }
            else if(json instanceof WorkspaceInfoJson){
                WorkspaceInfoJson wsiJson = (WorkspaceInfoJson)json;

                cachedDataJson = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(wsiJson.getId());
            }

        } catch (ValnoroSDKException e) {
            // A failed lookup is only printed; cachedDataJson stays null and the item is returned
            // without the status.
            e.printStackTrace();
        }

        if (cachedDataJson != null){
            Map map = cachedDataJson.getMap();

            if (map != null && map.get("cacheStatus") != null){
                // The stored value is parsed into a CacheStatus constant before it is copied, so
                // only names of known constants are carried over. An unknown name makes valueOf
                // throw IllegalArgumentException, which is not caught here and reaches the caller.
                FolderOrDocument.CacheStatus cacheStatus =  FolderOrDocument.CacheStatus.valueOf(cachedDataJson.getMap().get("cacheStatus").toString());
                if (cacheStatus != null){
                    // The map is changed and set back on the passed JSON, so the caller's object
                    // itself now carries the status.
                    Map jsonMap =  json.getMap();
                    jsonMap.put("cacheStatus", cacheStatus.toString());

                    json.setMap(jsonMap);
                }
            }
        }

        return json;
    }

    /**
     * Convenience overload that supplies this adapter's activity, account and API manager.
     */
    private FolderOrDocument getFodFromItem(SharedWithMeResponseJson item){
        return getFodFromItem(mActivity, getAccount(), mApiManager, item);
    }

    /**
     * Turns a shared-with-me entry into a file, folder or workspace model. Returns null for a null
     * item, for a JSON type not handled below, for a transient document without an external
     * repository type, and for any transient item whose error code is set but is neither 271 nor
     * 10608.
     */
    public static FolderOrDocument getFodFromItem(Context context, Account account, ValnoRoApiManager apiManager, SharedWithMeResponseJson item){
        FolderOrDocument fod = null;

        if(item != null){
            // The error code and the notification come from the entry wrapper, not from the item
            // JSON.
            Integer transientErrorCode = item.getTransientErrorCode();
            EmbeddedNotificationJson embeddedNotificationJson = item.getEmbeddedNotificationJson();
            // Cache status is merged before the type checks, so every model built below carries
            // it.
            BaseJson json = setCacheStatusInMap(context, account, apiManager, item.getItemJson());
            // The transient checks come first. A transient document is also cast to DocumentJson,
            // so the general DocumentJson branch below would otherwise catch it and skip the
            // error-code handling.
            if (json instanceof TransientDocumentJsonCached) {
                DocumentJson docJson = (DocumentJson)json;
                // Transient documents without an external repository type are dropped. This is the
                // same test getFilteredItems applies to whole entries.
                if (!ValnoroSDKUtils.hasExtRepoType(docJson)) {
                    return null;
                }
                // A null code means no error, and the item is built as is. Codes 271 and 10608 are
                // kept and recorded in the map for getView and onListItemClick. Any other code
                // drops the item. Documents also have their filename fixed first where required.
                if (transientErrorCode != null) {
                    switch (transientErrorCode) {
                        case 271:
                            docJson = (DocumentJson) setTransientErrorCodeInMap(ValnoRoCacheUpdater.fixFilenameIfRequired(docJson), transientErrorCode);
                            break;
                        case 10608:
                            docJson = (DocumentJson) setTransientErrorCodeInMap(ValnoRoCacheUpdater.fixFilenameIfRequired(docJson), transientErrorCode);
                            break;
                        default:
                            return null;
                    }
                }
                fod = new WDFile(docJson, embeddedNotificationJson);
            } else if (json instanceof TransientFolderJsonCached) {
                // Same rule as for transient documents, without the repository-type check or the
                // filename fix.
                FolderJson folderJson = (FolderJson)json;
                if (transientErrorCode != null) {
                    switch (transientErrorCode) {
                        case 271:
                            folderJson = (FolderJson) setTransientErrorCodeInMap(folderJson, transientErrorCode);
                            break;
                        case 10608:
                            folderJson = (FolderJson) setTransientErrorCodeInMap(folderJson, transientErrorCode);
                            break;
                        default:
                            return null;
                    }
                }
                fod = new WDFolder(folderJson, embeddedNotificationJson);
            } else if (json instanceof TransientWorkspaceJson) {
                // Same rule again, for transient workspaces.
                WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson)json;
                if (transientErrorCode != null) {
                    switch (transientErrorCode) {
                        case 271:
                            workspaceInfoJson = (WorkspaceInfoJson) setTransientErrorCodeInMap(workspaceInfoJson, transientErrorCode);
                            break;
                        case 10608:
                            workspaceInfoJson = (WorkspaceInfoJson) setTransientErrorCodeInMap(workspaceInfoJson, transientErrorCode);
                            break;
                        default:
                            return null;
                    }
                }
                fod = new WDWorkspace(workspaceInfoJson, embeddedNotificationJson);
            } else if(json instanceof DocumentJson){
                fod = new WDFile((DocumentJson)json, embeddedNotificationJson);
            }
            else if(json instanceof FolderJson){
                fod = new WDFolder((FolderJson)json, embeddedNotificationJson);
            }
            else if(json instanceof WorkspaceInfoJson){
                fod = new WDWorkspace((WorkspaceInfoJson)json, embeddedNotificationJson);
            }
        }

        return fod;
    }

    /**
     * Stores the code as an Integer under "transientErrorCode" by changing the passed JSON's map
     * and setting it back. onListItemClick and getView cast it back to Integer.
     */
    private static BaseJson setTransientErrorCodeInMap(BaseJson json, Integer errorCode){
        Map map = json.getMap();
        map.put("transientErrorCode", errorCode);
        json.setMap(map);
        return json;
    }

    /**
     * Shows cached data at once. Then, unless onlyNetwork is true or no data network is available,
     * it starts a background refresh that repopulates the section again when it finishes. With
     * onlyNetwork true, only the cache pass runs.
     */
    @Override
    public void update(boolean onlyNetwork, final boolean forceUpdateUI) {
        boolean callAsyncUpdateList = !onlyNetwork && NetworkHelper.isDataNetworkAvailable(mActivity);
        // getObjectsFromLocal returns null if anything throws, and that null is passed to
        // repopulateData as is.
        List<SharedWithMeResponseJson> fromCache = getObjectsFromLocal();
        repopulateData(fromCache, forceUpdateUI);
        // Network is available, make an async task to refill the list and populate it when its done.
        if (callAsyncUpdateList) {
            asyncRefreshList(forceUpdateUI);
        }
    }

    /**
     * Asks the home page to open this section's full list, passing the section title and whether
     * the current order is ascending (the inverse of mIsSortDescending).
     */
    @Override
    public void showAll() {
        if (mHomePageListener != null) {
            mHomePageListener.onShowAll("-7", R.string.home_page_shared_with_me_section_header_title,!mIsSortDescending);
        }
    }

    /**
     * Does nothing for this section; RefreshListTask still calls it right after the synced fetch.
     */
    @Override
    public void performPostAction(SharedWithMeListResponseJson result) throws ValnoroSDKException {

    }

    /**
     * Requests the recent shared-with-me list, with ascending order switched off, from whichever
     * client is passed. getObjectsFromLocal and the second pass of RefreshListTask pass the
     * cache-only client; the first pass passes the synced one.
     */
    @Override
    public SharedWithMeListResponseJson performAction(ValnoRoApiClient apiCache) throws ValnoroSDKException {
        RecentSharedWithMeJson requestJson = new RecentSharedWithMeJson();
        requestJson.setOrderAscending(false);
        SharedWithMeListResponseJson response = apiCache.listRecentSharedWithMe(requestJson);
        return response;
    }

    /**
     * Keeps only entries whose item JSON has an external repository type. A null or empty input is
     * returned itself, possibly null, rather than as a new list. Otherwise a new list is built;
     * for example, 3 entries of which 1 has a type give a one-entry list.
     */
    private List<SharedWithMeResponseJson> getFilteredItems(List<SharedWithMeResponseJson> items){
        List<SharedWithMeResponseJson> MobileInstallations = new ArrayList<SharedWithMeResponseJson>();
        if (items != null && items.size() != 0){
            for (SharedWithMeResponseJson item : items) {
                if (ValnoroSDKUtils.hasExtRepoType(item.getItemJson())){
                    MobileInstallations.add(item);
                }
            }
        } else{
            return items;
        }
        return MobileInstallations;
    }

        /**
         * Uses the thread pool executor, so this refresh can run alongside other AsyncTasks
         * instead of waiting on the default serial executor.
         */
        @Override
    public void asyncRefreshList(boolean forceUpdateUI) {
        new HomePageSharedWithMeSectionAdapter.RefreshListTask(this, forceUpdateUI).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Collects the distinct room ids of the entries, skipping entries that fail conversion or have
     * no room. Room "0" is replaced by the notification's workspace uuid when one is present. For
     * example, rooms "12", "0" (with a workspace uuid) and "12" give a two-element set: "12" and
     * that uuid. Each entry is converted here, which repeats the cache lookups of getFodFromItem.
     */
    @Override
    public Set<String> getRoomsSet(List<SharedWithMeResponseJson> objects) {
        Set<String> roomsSet = new HashSet<String>();
        for (SharedWithMeResponseJson item : objects) {
            FolderOrDocument fod = getFodFromItem(item);
            String roomId = fod != null ? fod.getRoom() : null;
            if(roomId != null){
                if (roomId.equals("0") && item.getEmbeddedNotificationJson() != null && item.getEmbeddedNotificationJson().getWorkspaceUuid() != null){
                    roomId = item.getEmbeddedNotificationJson().getWorkspaceUuid();
                }
                roomsSet.add(roomId);
            }
        }
        return roomsSet;
    }

        /**
         * Reads the list through the cache-only client of the API manager from
         * ValnoRoComponentManager, not through the mApiManager field, and filters it like the
         * network result. Returns an empty list when the cache has no response and null when
         * anything throws.
         */
        @Override
    public List<SharedWithMeResponseJson> getObjectsFromLocal() {
        try {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
            ValnoRoApiClient apiCache = apiManager.getCacheOnlyApiClient();

            SharedWithMeListResponseJson response = performAction(apiCache);
            List<SharedWithMeResponseJson> MobileInstallations = new ArrayList<SharedWithMeResponseJson>();
            if (response != null) {
                MobileInstallations = getFilteredItems(response.getItems());
            }
            return MobileInstallations;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    /**
     * Posts the title change to the UI thread, because a text view may only be changed there.
     */
    @Override
    public void updateSectionTitle() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity!=null) {
                    mSectionTitleTextView.setText(mActivity.getString(R.string.home_page_shared_with_me_section_header_title));
                }
            }
        });
    }

    /**
     * Binds one row. The base class first gets a chance to supply a header row. Otherwise the row
     * is reused or inflated, the entry is converted to a model, and the error state is decided
     * from the recorded transient code. The menu button and the row click are then wired, the
     * icon, name, details and status icons are filled, and the cache status is shown from the
     * locally cached document when there is one. Finally the row is put in mRows under the item's
     * guid.
     */
    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        View headerView = super.getView(position, row, parent);

        // A non-null result from the base means this position is a header, so it is returned
        // untouched.
        if(headerView != null){
            return headerView;
        }

        // reuse views
        if (row == null || row.getTag() == null) {
            // new row setup
            row = inflater.inflate(R.layout.rowlayout, null);

            // The holder binds every subview once per inflated row, so later binds of a reused row
            // skip the lookups.
            SharedWithMeDocViewHolder holder = new SharedWithMeDocViewHolder(
                    (ImageView) row.findViewById(R.id.icon),
                    (LinearLayout) row.findViewById(R.id.icon_ph),
                    (TextView) row.findViewById(R.id.name),
                    (TextView) row.findViewById(R.id.description),
                    (TextView) row.findViewById(R.id.descriptionEllipsized),
                    (ImageView) row.findViewById(R.id.btnShowMenu),
                    (ImageView) row.findViewById(R.id.imgDownloadStatus),
                    (TextView) row.findViewById(R.id.location),
                    (ImageView) row.findViewById(R.id.imgFavorites),
                    (ImageView) row.findViewById(R.id.imgCollaboration),
                    (ImageView) row.findViewById(R.id.imgPreviousVersions),
                    (TextView) row.findViewById(R.id.numOfVersions),
                    (ImageView)row.findViewById(R.id.icon_selection_on),
                    (ProgressBar) row.findViewById(R.id.saveForOfflineProgress),
                    (ImageView) row.findViewById(R.id.cancel_progress),
                    (ImageView) row.findViewById(R.id.imgLock),
                    (LinearLayout)row.findViewById(R.id.statusIconsLayout),
                    (TextView) row.findViewById(R.id.saving_for_offline),
                    (ImageView) row.findViewById(R.id.force_upload),
                    (ImageView)row.findViewById(R.id.imgIndicationReadAck),
                    (RelativeLayout)row.findViewById(R.id.details_layout));
            row.setTag(holder);
        }

        SharedWithMeDocViewHolder holder = (SharedWithMeDocViewHolder)row.getTag();

        // getItem applies the sort reversal here too, so a row and its click always refer to the
        // same entry.
        SharedWithMeResponseJson item = (SharedWithMeResponseJson) getItem(position);
        // The model is rebuilt on every bind, which repeats the cache lookups in
        // setCacheStatusInMap.
        FolderOrDocument fod = getFodFromItem(item);

        Map map = null;
        if (fod instanceof WDFile) {
            // A file with no room, or room "0", that came with a workspace uuid in its
            // notification is rebound to that workspace. The room becomes the workspace id derived
            // from the uuid, and the guid is rebuilt as a transient guid from the old guid's path
            // and that uuid.
            if ((fod.getRoom() == null || fod.getRoom().equals("0")) && fod.getEmbeddedNotification() != null && fod.getEmbeddedNotification().getWorkspaceUuid() != null) {
                ((WDFile)fod).getDocumentJson().setRoom(String.valueOf(ValnoroSdkCmis.getWorkspaceId(fod.getEmbeddedNotification().getWorkspaceUuid())));
                ((WDFile)fod).getDocumentJson().setGuid(ValnoroSdkCmis.getTransientGuid(ValnoroSdkCmis.getPathFromGuid(fod.getGuid()), fod.getEmbeddedNotification().getWorkspaceUuid()));
            }
            map = ((WDFile)fod).getDocumentJson().getMap();
        } else if (fod instanceof WDFolder) {
            map = ((WDFolder)fod).getFolderJson().getMap();
        } else if (fod instanceof WDWorkspace) {
            map = ((WDWorkspace)fod).getWorkspaceJson().getMap();
        }

        // Only codes 10608 and 271 mark the row as errored; with no map or no code, the row is
        // normal.
        boolean isInError = false;
        if (map != null) {
            Integer transientErrorCode = (Integer) map.get("transientErrorCode");
            if (transientErrorCode != null) {
                switch (transientErrorCode) {
                    case 10608:
                    case 271:
                        isInError = true;
                        break;
                }
            }
        }
        // An errored row hides its menu button while keeping its space (INVISIBLE) and gets no row
        // click listener. A null entry takes the button out of the layout entirely (GONE).
        if (isInError) {
            holder.btnShowMenu.setVisibility(View.INVISIBLE);
            holder.descriptionLayout.setOnClickListener(null);
        } else if (item != null) {
            // Expired items keep the row click but lose the menu.
            if (FolderAndDocumentListAdapter.isExpiredDoc(fod)) {
                holder.btnShowMenu.setVisibility(View.INVISIBLE);
            } else {
                holder.btnShowMenu.setVisibility(View.VISIBLE);
                // myOnClicked reads this tag back to find the entry.
                holder.btnShowMenu.setTag(item);
                holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myOnClicked(v);
                    }
                });
            }

            holder.descriptionLayout.setTag(item);
            holder.descriptionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Goes through onListItemClick with the captured position, which repeats the
                    // error check for files.
                    onListItemClick(null, null, position, 0L);
                }
            });
        } else {
            holder.btnShowMenu.setVisibility(View.GONE);
        }

        if (fod != null) {
            // Icon failures are only logged, so the rest of the row still binds.
            try {
                FolderAndDocumentListAdapter.setRowViewIcon(mActivity, mApiManager, mApiClient, null, holder, fod, isInError);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(mActivity);
            // Ellipsizing stays on when the preference has never been set.
            boolean turnOnEllipsize = sharedPreferences.getBoolean("turn_on_ellipsize", true);

            holder.name.setSingleLine(turnOnEllipsize);
            holder.name.setText(fod.getName());
            // Names wrap only when ellipsizing is off, and then names over 57 characters use the
            // small text style. For example, a 60-character name is small with ellipsizing off and
            // medium with it on.
            holder.name.setTextAppearance(fod.getName().length() > 57 && !turnOnEllipsize ? android.R.style.TextAppearance_Small : android.R.style.TextAppearance_Medium);
            holder.name.setTextColor(isInError ? Color.GRAY : Color.BLACK);

            // Progress, cancel and force-upload views are reset on every bind, because a reused
            // row may still show them from another item.
            holder.saveForOfflineProgress.setVisibility(View.GONE);
            holder.btnCancelProgress.setVisibility(View.GONE);
            holder.forceUpload.setVisibility(View.GONE);

            // The sender address comes from the notification attached to the entry, or stays null
            // when there is none, and is passed to the detail helpers.
            String senderAddress = null;
            EmbeddedNotificationJson embeddedNotification = fod.getEmbeddedNotification();
            if (embeddedNotification != null) {
                senderAddress = embeddedNotification.getSenderAddress();
            }
            if (fod.isFolder()) {
                FolderAndDocumentListAdapter.setFolderAndWorkspaceDetail(mApiManager, mApiClient, mActivity, holder, fod, true, null, null, isInError, senderAddress);
            } else {
                FolderAndDocumentListAdapter.setFileDetail(mApiClient, mActivity, fod, holder, false, false, null, null, null, senderAddress);
            }

            // Show selected permissions status icons
            FolderAndDocumentListAdapter.setFavoritesLockCollaborationIcons(holder, fod);

            // For files, the locally cached document looked up by guid is preferred for the
            // cache-status display. Lookup errors are logged, and the model itself is then used
            // instead.
            WDFile localFol = null;
            try {
                String guid = fod.getGuid();
                if(guid != null && fod instanceof WDFile){
                    DocumentJson localJson = mApiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
                    if(localJson != null){
                        localFol = new WDFile(localJson);
                    }
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            if (localFol != null) {
                setCacheStatus(localFol, holder, row);
            } else {
                setCacheStatus(fod, holder, row);
            }

            mRows.put(fod.getGuid(), row);
        }
        return row;
    }

    /**
     * getItem reads the sort flag on every call, so a redraw is enough to show the new order.
     */
    @Override
    public void updateAfterSort() {
        notifyDataSetChanged();        
    }

    @Override
    public String getSortPrefKey() {
        return "lastSortHPSharedWithMe";
    }

    @Override
    public int getSortSectionSortByResId() {
        return R.string.home_page_section_shared_with_me_sort_by;
    }

    @Override
    public int getSortSectionTitleResId() {
        return R.string.home_page_shared_with_me_section_header_title;
    }

    @Override
    public boolean shouldHideSectionOnEmpty() {
        // the section stays visible even when it has no content
        return false;
    }

    /**
     * Passes every view straight to the shared holder type, which the FolderAndDocumentListAdapter
     * helpers called in getView fill.
     */
    private static class SharedWithMeDocViewHolder extends FolderAndDocumentListAdapter.ViewHolder {

        public SharedWithMeDocViewHolder(ImageView icon,
                               LinearLayout iconPh,
                               TextView name,
                               TextView description,
                               TextView ellipsizedDescription,
                               ImageView showMenu,
                               ImageView imgDownloadStatus,
                               TextView location,
                               ImageView imgFavorites,
                               ImageView imgCollaboration,
                               ImageView imgPreviousVersions,
                               TextView numOfVersions,
                               ImageView iconSelectionOn,
                               ProgressBar saveForOfflineProgress,
                               ImageView cancelProgress,
                               ImageView imgLock,
                               LinearLayout statusIconsLayout,
                               TextView savingForOffline,
                               ImageView forceUpload,
                               ImageView imgIndicationReadAck,
                               RelativeLayout descriptionLayout) {
            super(icon,
                    iconPh,
                    name,
                    description,
                    ellipsizedDescription,
                    showMenu,
                    imgDownloadStatus,
                    location,
                    imgFavorites,
                    imgCollaboration,
                    imgPreviousVersions,
                    numOfVersions,
                    iconSelectionOn,
                    saveForOfflineProgress,
                    cancelProgress,
                    imgLock,
                    statusIconsLayout,
                    savingForOffline,
                    forceUpload,
                    imgIndicationReadAck,
                    descriptionLayout);
        }

    }
    /**
     * Background refresh. It fetches through the synced client and runs performPostAction, then
     * re-reads through the cache-only client, so the list shown comes from the cache. It makes
     * sure the entries' rooms have workspace records, and finally repopulates the adapter on the
     * UI thread. The adapter is held only weakly, so a running task does not keep a dropped
     * adapter alive.
     */
    private static class RefreshListTask extends AsyncTask<Void, Void, Pair<ArrayList<SharedWithMeResponseJson>, Integer>> {
        private final WeakReference<HomePageSharedWithMeSectionAdapter> activityReference;
        /**
         * Passed on to repopulateData as its forceUpdateUI argument.
         */
        private final boolean notifyDataSetChanged;

        RefreshListTask(HomePageSharedWithMeSectionAdapter context, boolean notifyDataSetChanged) {
            activityReference = new WeakReference<HomePageSharedWithMeSectionAdapter>(context);
            this.notifyDataSetChanged = notifyDataSetChanged;
        }

    	@Override
        protected Pair<ArrayList<SharedWithMeResponseJson>, Integer> doInBackground(Void... params) {
    		Pair<ArrayList<SharedWithMeResponseJson>, Integer> result = null;
    	    try {
                HomePageSharedWithMeSectionAdapter parent = activityReference.get();
                if (parent == null) {
                    // to prevent keeping reference to parent activity the query
                    // should stop
                    return null;
                }
                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                ValnoRoApiClient apiSync = apiManager.getSyncedCacheApiClient();
                // The synced result is not shown directly; it is replaced by the cache-only read
                // below.
                SharedWithMeListResponseJson rv = parent.performAction(apiSync);
                parent.performPostAction(rv);
                ValnoRoApiClient apiCache = apiManager.getCacheOnlyApiClient();
                rv = parent.performAction(apiCache);
                List<SharedWithMeResponseJson> sharedWithMe = null;
                if (rv != null){
                    sharedWithMe = parent.getFilteredItems(rv.getItems());
                }
                if (sharedWithMe != null){
                    // Workspace records for every room in the list are ensured before the result
                    // is handed to the UI thread.
                    ensureWorkspacesInDb(parent.mActivity, parent.getAccount(), parent.getRoomsSet(sharedWithMe));
                    // The list size is carried as the pair's second value; onPostExecute reads
                    // only the first.
                    result = new Pair<ArrayList<SharedWithMeResponseJson>, Integer>((ArrayList<SharedWithMeResponseJson>) sharedWithMe, sharedWithMe.size());
                } else {
                    // A missing response yields an empty list, so onPostExecute clears the section
                    // instead of falling back to the cache.
                    result = new Pair<ArrayList<SharedWithMeResponseJson>, Integer>(new ArrayList<SharedWithMeResponseJson>(), 0);
                }
            } catch (Exception e) {
                // Any exception leaves result null, and onPostExecute then reloads from the cache.
                WDLog.getLog().printStackTrace(e);
            }

            return result;
        }

    	@Override
        protected void onPostExecute(Pair<ArrayList<SharedWithMeResponseJson>, Integer> result) {
            super.onPostExecute(result);
            HomePageSharedWithMeSectionAdapter activity = activityReference.get();

            if (activity == null) {
                // to prevent keeping reference to parent activity the query
                // should stop
                return;
            }

            // A null result falls back to a cache read here on the UI thread. That read can itself
            // return null, which then reaches repopulateData.
            List<SharedWithMeResponseJson> objects = result != null ? result.first : null;
            if (objects == null) {
                objects = activity.getObjectsFromLocal();
            }

            // The flag is set before repopulating, so the repopulate step sees the network load as
            // finished.
            activity.mFinishedWebLoad = true;

            // no more data to load - repopulate with new values
            activity.repopulateData(objects, notifyDataSetChanged);
        }
    }

}
