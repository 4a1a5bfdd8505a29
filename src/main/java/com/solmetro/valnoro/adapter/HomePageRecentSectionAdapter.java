/*
 * Feeds the home page's recent-documents section. Recent-document entries are read first through
 * the cache-only API client and then, off the UI thread, through the synced-cache client. They are
 * filtered and passed to repopulateData. Transient entries are kept or dropped by their transient
 * error code. Entries whose room cannot be matched to a workspace are dropped, after workspaces
 * for the listed rooms are ensured in the database. getFodFromLastDoc turns each entry into a
 * WDFile on demand and copies the error code and last action type into the document map. getView
 * and onListItemClick read that map to grey out and block rows.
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
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.ExpandedListView;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.LastDocsWithActivityJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Entries are LastDocWithActivityJson items and the server response is LastDocsWithActivityJson;
 * both come from the same performAction query.
 */
public class HomePageRecentSectionAdapter extends HomePageSectionBaseAdapter<LastDocWithActivityJson, LastDocsWithActivityJson> {

    public HomePageRecentSectionAdapter(ValnoRoApiManager valnoRoApiManager, ValnoRoAPIClient apiClient, HomePageActivity activity, HomePageSectionBaseAdapter.HomePageListener homePageListener,
                                        ExpandedListView listView, View sectionHeaderView, View sectionFooterView, View loadingProgressView,
                                        View showMoreLayout, View noDocumentsLayout, TextView sectionTitleTextView, ImageView collapseExpandIcon,
                                        Boolean isSortDescending) {
        super(valnoRoApiManager, apiClient, activity, homePageListener, listView, sectionHeaderView, sectionFooterView, loadingProgressView,
                showMoreLayout, noDocumentsLayout, sectionTitleTextView, collapseExpandIcon, isSortDescending);

        showNoResults();
        // Handles clicks from the row context menu on views tagged with a FolderOrDocument; views
        // with any other tag are ignored.
        setContextMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item_view) {
                Object tagObject = item_view.getTag();
                if (tagObject instanceof FolderOrDocument) {
                    int id = item_view.getId();
                    boolean uploadFlag = false;
                    final TextView alllow_upload = (TextView) item_view.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                    // uploadFlag is true only when the menu button's label equals the
                    // collaboration_allow_upload string; a row without that text view leaves it
                    // false.
                    if ((alllow_upload != null) && mActivity.getString(R.string.collaboration_allow_upload).contentEquals(alllow_upload.getText())) {
                        uploadFlag = true;
                    }

                    String room;
                    FolderOrDocument folderOrDocument = (FolderOrDocument)tagObject;
                    // Inbox documents are passed with room "-1" and outbox documents with "-2" in
                    // place of their own room id; all others keep their room.
                    if (ValnoroUtils.isInbox(folderOrDocument)) {
                        room = "-1";
                    } else if (ValnoroUtils.isOutbox(folderOrDocument)) {
                        room = "-2";
                    } else {
                        room = folderOrDocument.getRoom();
                    }

                    fodOnClick((FolderOrDocument) tagObject, id, uploadFlag, room);
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView parent, View view, int pos, long id) {
        // The position goes through getItem, so a reversed ascending order is respected. Entries
        // that getFodFromLastDoc rejects give null and the click is ignored.
        FolderOrDocument fileOrFolder = getFodFromLastDoc((LastDocWithActivityJson) getItem(pos));
        if (fileOrFolder == null) {
            return;
        }

        if (!fileOrFolder.isFolder()) {
            // This key is written only by setTransientErrorCodeInMap, so only transient entries
            // kept by getFodFromLastDoc can carry it.
            Integer transientErrorCode = (Integer) ((WDFile) fileOrFolder).getDocumentJson().getMap().get("transientErrorCode");

            if (transientErrorCode != null) {
                // Rows with code 271 or 10608 are shown but never opened, and the listener is not
                // notified for them.
                if (transientErrorCode == 10608 || transientErrorCode == 271) {
                    return;
                }
            }
        }

        // The listener is told about the click before the item is opened.
        if (mHomePageListener != null) {
            mHomePageListener.onItemClicked();
        }

        performItemClick(fileOrFolder);
    }

    @Override
    public void myOnClicked(View v) {
        if (mHomePageListener != null) {
            mHomePageListener.onItemClicked();
        }

        // Only the menu button is handled; every other view id just dismisses the current dialog.
        switch (v.getId()) {
            case R.id.btnShowMenu:
                // getView sets the entry as the button's tag before it wires this click.
                LastDocWithActivityJson lastDocWithActivityJson = (LastDocWithActivityJson) v.getTag();
                // The previous dialog is dismissed before a new one replaces it, so a second tap
                // does not leave two menus open.
                if (getContextMenuDialog() != null) {
                    getContextMenuDialog().dismiss();
                }

                FolderOrDocument fileOrFolder = getFodFromLastDoc(lastDocWithActivityJson);
                if(fileOrFolder == null)
                    return;

                setContextMenuDialog(new WDMenuDialog(v.getContext(), R.layout.folder_and_document_row_item_menu_dialog));
                List<FolderOrDocument> fodList = new ArrayList<FolderOrDocument>();
                fodList.add(fileOrFolder);

                // The single-element list and the row's own document are both passed, with "-5" as
                // the room argument.
                FolderAndDocumentListActivity.prepareRowDialog(mActivity, getAccount(), mActivity.getUserDetails(), fodList, fileOrFolder,
                        getContextMenuDialog(), getContextMenuClickListener(), "-5", null);

                getContextMenuDialog().show();
                break;

            default :
                getContextMenuDialog().dismiss();
        }
    }

    @Override
    public Object getItem(int position) {
        // When the sort is ascending, positions are read from the end. For example, with 10 items
        // position 0 maps to index 9 and position 9 maps to index 0. Descending order, or an empty
        // list, passes positions through unchanged.
        int count = getNumObjects();
        if ((count > 0) && (!mIsSortDescending))
            return super.getItem(count -  position - 1);
        else
            return super.getItem(position);
    }

    /**
     * Builds a WDFile from an entry, or returns null for a null entry, an entry with no document
     * JSON, or a transient entry that is rejected.
     */
    private FolderOrDocument getFodFromLastDoc(LastDocWithActivityJson lastDocWithActivityJson) {

        if (lastDocWithActivityJson == null)
            return null;

        FolderOrDocument fileOrFolder = null;

        DocumentJson documentJson;
        // Transient entries use their transient document JSON and fall back to the imanage JSON;
        // other entries use the plain document JSON.
        if (Boolean.TRUE.equals(lastDocWithActivityJson.getTransient())) {
            documentJson = lastDocWithActivityJson.getTransientDocumentJson();
            if (documentJson == null) {
                documentJson = lastDocWithActivityJson.getImanageDocumentJson();
            }

            Integer transientErrorCode = lastDocWithActivityJson.getTransientErrorCode();
            // A transient document failing hasExtRepoType is rejected before its error code is
            // looked at.
            if (!ValnoroSDKUtils.hasExtRepoType(documentJson)) {
                return null;
            }

            // A null code keeps the document untouched. Code 271 or 10608 keeps it with the code
            // stored in its map, and any other code rejects it.
            if (transientErrorCode != null) {
                switch (transientErrorCode) {
                    case 271:
                        documentJson = setTransientErrorCodeInMap(documentJson, transientErrorCode);
                        break;

                    case 10608:
                        documentJson = setTransientErrorCodeInMap(documentJson, transientErrorCode);
                        break;

                    default:
                        return null;
                }
            }
        } else {
            documentJson = lastDocWithActivityJson.getDocumentJson();
        }

        if (documentJson != null) {
            String actionType = lastDocWithActivityJson.getActionType();
            // The action type goes into the map under "actionType" so it travels with the WDFile.
            if(actionType != null) {
                 documentJson = setLastActionTypeInMap(documentJson, actionType);
            }
            fileOrFolder = new WDFile(documentJson);
        }

        return fileOrFolder;
    }

    /**
     * Fills in a missing filename or name first, then stores the code under "transientErrorCode",
     * where getView and onListItemClick look for it.
     */
    private DocumentJson setTransientErrorCodeInMap(DocumentJson documentJson, Integer transientErrorCode) {
        DocumentJson returnedJson = fixFilenameIfRequired(documentJson);

        Map<String, Object> transientMap = (Map<String, Object>) returnedJson.getMap();
        transientMap.put("transientErrorCode", transientErrorCode);
        returnedJson.setMap(transientMap);

        return returnedJson;
    }

    /**
     * Changes the map of the given JSON in place and returns that same object.
     */
    private DocumentJson setLastActionTypeInMap(DocumentJson documentJson, String lastAction) {
        Map<String, Object> transientMap = (Map<String, Object>) documentJson.getMap();
        transientMap.put("actionType", lastAction);

        return documentJson;
    }

    private DocumentJson fixFilenameIfRequired(DocumentJson docJson) {
        // When the filename or the name is missing, take it from the last segment of the path.
        String fileName = null;
        Object filenameObj = docJson.getMap().get("filename");
        Object nameObj = docJson.getMap().get("name");

        if (filenameObj == null || nameObj == null) {
            String pathOrNull = (String) docJson.getMap().get("path");

            // The path must contain at least two slashes. For example, "/room/report.pdf" yields
            // "report.pdf", while "report.pdf" and "/report.pdf" leave both fields unset.
            if (pathOrNull != null && pathOrNull.indexOf("/") >= 0 && pathOrNull.indexOf("/") != pathOrNull.lastIndexOf("/")) {
                fileName = pathOrNull != null ? pathOrNull.substring(pathOrNull.lastIndexOf("/")+1) : null;
            }
        }

        if (fileName != null) {
            // Only the fields that were missing are filled; an existing filename or name is kept.
            if (filenameObj == null) {
                docJson.setFilename(fileName);
            }
            if (nameObj == null) {
                docJson.setName(fileName);
            }
        }
        return docJson;
    }

    @Override
    public void update(boolean showErrors, boolean forceUpdate) {
        // local data is always shown; the server is queried only when online and errors are not requested
        boolean isNetworkDown = showErrors || !NetworkHelper.isDataNetworkAvailable(mActivity);

        // Cached entries are shown at once; when the refresh runs, its result replaces them
        // through repopulateData.
        repopulateData(getObjectsFromLocal(), forceUpdate);
        if (!isNetworkDown) {
            asyncRefreshList(forceUpdate);
        }
    }

    @Override
    public LastDocsWithActivityJson performAction(ValnoRoApiClient client) throws ValnoroSDKException {
        // Entries are ordered by last viewed. The cache-only and synced-cache paths both call
        // this, so local and server lists come from the same query.
        return client.listRecentDocuments(ApiDocumentOrderSDS.LAST_VIEWED, false, 0, 10, null);
    }

    /**
     * Keeps entries whose room is "-1", "-2" or "0", or whose workspace is found in the cache-only
     * client or, failing that, ValnoroSdkCmis. Entries with no document JSON or no room are
     * dropped. A null or empty list is returned as it was given.
     */
    private List<LastDocWithActivityJson> getValidRoomsFilteredItems(Context context, Account account, List<LastDocWithActivityJson> modelsList){
        if( modelsList == null || modelsList.size() == 0){
            return modelsList;
        }
        else {
            List<LastDocWithActivityJson> results = new ArrayList<LastDocWithActivityJson>();
            for (LastDocWithActivityJson lastDoc: modelsList){

                DocumentJson documentJson;
                // The document is picked the same way as in getFodFromLastDoc, so the room checked
                // is the room of the document that will be shown.
                if (Boolean.TRUE.equals(lastDoc.getTransient())) {
                    documentJson = lastDoc.getTransientDocumentJson();
                    if (documentJson == null) {
                        documentJson = lastDoc.getImanageDocumentJson();
                    }
                } else {
                    documentJson = lastDoc.getDocumentJson();
                }

                if(documentJson != null) {
                    String roomId = documentJson.getRoom();
                    if(roomId != null){
                        // the special room ids need no workspace lookup
                        if ("-1".equals(roomId) ||
                                "-2".equals(roomId) ||
                                "0".equals(roomId)) {
                            results.add(lastDoc);
                        }
                        else {
                            WorkspaceInfoJson workspaceInfoJson = null;
                            try {
                                // A failure in the cache lookup is ignored and treated like a
                                // missing workspace, so the ValnoroSdkCmis lookup still gets a
                                // chance.
                                workspaceInfoJson = ValnoRoComponentManager.getValnoRoApiManager(context, account).getCacheOnlyApiClient().getWorkspaceInfo(roomId);
                            }
                            catch (ValnoroSDKException ignored) {
                            }

                            if (workspaceInfoJson == null) {
                                workspaceInfoJson = ValnoroSdkCmis.getWorkspace(roomId);
                            }

                            if( workspaceInfoJson != null){
                                results.add(lastDoc);
                            }
                        }
                    }
                }
            }
            return results;
        }
    }

    /**
     * Drops transient entries that cannot be shown and keeps every non-transient entry. A null or
     * empty list is returned unchanged.
     */
    private List<LastDocWithActivityJson> getFilteredItems(List<LastDocWithActivityJson> modelsList){
        if( modelsList == null || modelsList.size() == 0){
            return modelsList;
        }
        else {
            List<LastDocWithActivityJson> results = new ArrayList<LastDocWithActivityJson>();
            for (LastDocWithActivityJson lastDoc: modelsList){
                boolean removeFlag = false;
                if (Boolean.TRUE.equals(lastDoc.getTransient())){
                    Integer transientErrorCode = lastDoc.getTransientErrorCode();

                    // A transient entry is removed unless both its transient and its imanage JSON
                    // pass hasExtRepoType. If both pass and the code is null, it is kept.
                    if (ValnoroSDKUtils.hasExtRepoType(lastDoc.getTransientDocumentJson())
                            && ValnoroSDKUtils.hasExtRepoType(lastDoc.getImanageDocumentJson())) {
                        if (transientErrorCode != null) {
                            // With an error code and an imanage JSON present, the entry is removed
                            // whatever the code.
                            if(lastDoc.getImanageDocumentJson() != null) {
                                removeFlag = true;
                            }
                            else {
                                // Without an imanage JSON, only code 10608 keeps the entry; 271
                                // and any other code remove it.
                                switch(transientErrorCode) {
                                    case 271:
                                        removeFlag = true;
                                        break;

                                    case 10608:
                                        removeFlag = false;
                                        break;

                                    default:
                                        removeFlag = true;
                                        break;
                                }
                            }
                        }
                    }
                    else {
                        removeFlag = true;
                    }
                }

                if (!removeFlag) {
                    results.add(lastDoc);
                }
            }
            return results;
        }
    }

    @Override
    public void asyncRefreshList(final boolean forceUpdate) {
        // The list of entries in the pair is read in onPostExecute; a null pair means the fetch
        // failed.
        AsyncTask<Void, Void, Pair<ArrayList<LastDocWithActivityJson>, Integer>> getRecentDocTask =
                new AsyncTask<Void, Void, Pair<ArrayList<LastDocWithActivityJson>, Integer>>() {

                    @Override
                    protected Pair<ArrayList<LastDocWithActivityJson>, Integer> doInBackground(Void... params) {

                        try {
                            List<LastDocWithActivityJson> lastDocWithActivityJsons;
                            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                            // The synced-cache client is used here, while getObjectsFromLocal uses
                            // the cache-only client.
                            LastDocsWithActivityJson lastDocsWithActivityJson = performAction(valnoRoApiManager.getSyncedCacheApiClient());

                            if(lastDocsWithActivityJson == null) {
                                lastDocWithActivityJsons = null;
                            } else {
                                lastDocWithActivityJsons = getFilteredItems(lastDocsWithActivityJson.getItems());
                            }

                            if (lastDocWithActivityJsons != null) {

                                Set<String> roomsSet = getRoomsSet(lastDocWithActivityJsons);

                                // Workspaces for the listed rooms are ensured before the room
                                // check, which looks each workspace up through the cache-only
                                // client first.
                                ensureWorkspacesInDb(mActivity,getAccount(), roomsSet);

                                // The filtered list is non-null here, so the room filter returns a
                                // list and its size can be taken.
                                List<LastDocWithActivityJson> validLastDocWithActivityJsons = getValidRoomsFilteredItems(mActivity, getAccount(), lastDocWithActivityJsons);

                                return new Pair((ArrayList)validLastDocWithActivityJsons, validLastDocWithActivityJsons.size());
                            } else {
                                return new Pair(new ArrayList<LastDocWithActivityJson>(), 0);
                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                            return null;
                        }
                    }

                    @Override
                    protected void onPostExecute(Pair<ArrayList<LastDocWithActivityJson>, Integer> result) {
                        super.onPostExecute(result);

                        List<LastDocWithActivityJson> lastDocWithActivityJson = (result != null) ? (List<LastDocWithActivityJson>) result.first : null;

                        // The local list can itself be null when its cache read throws.
                        if (lastDocWithActivityJson == null) {
                            lastDocWithActivityJson = getObjectsFromLocal();
                        }

                        // The web load is marked finished even when the local fallback was used.
                        mFinishedWebLoad = true;
                        repopulateData(lastDocWithActivityJson, forceUpdate);
                    }

                };
        // The thread pool executor lets this task run beside other AsyncTasks instead of waiting
        // on the serial executor.
        getRecentDocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Set<String> getRoomsSet(List<LastDocWithActivityJson> modelsList) {
        Set<String> roomsSet = new HashSet<String>();
        for (LastDocWithActivityJson model : modelsList) {
            boolean addFlag = true;

            DocumentJson documentJson = null;
            if (Boolean.TRUE.equals(model.getTransient())) {
                Integer transientErrorCode = model.getTransientErrorCode();

                // These checks match getFilteredItems without its imanage test. Code 10608 or a
                // null code adds the room; 271, any other code or a failed hasExtRepoType check
                // does not.
                if (ValnoroSDKUtils.hasExtRepoType(model.getTransientDocumentJson())
                        && ValnoroSDKUtils.hasExtRepoType(model.getImanageDocumentJson())) {
                    if (transientErrorCode != null) {
                        switch(transientErrorCode) {
                            case 271:
                                addFlag = false;
                                break;

                            case 10608:
                                addFlag = true;
                                break;

                            default:
                                addFlag = false;
                                break;
                        }
                    }
                }
                else {
                    addFlag = false;
                }
                if(addFlag) {
                    // The room comes from the transient JSON, or from the imanage JSON when the
                    // transient one is null.
                    documentJson = model.getTransientDocumentJson();
                    if(documentJson == null) {
                        documentJson = model.getImanageDocumentJson();
                    }
                }
            }

            if(documentJson != null) {
                String roomId = documentJson.getRoom();
                if (roomId != null) {
                    roomsSet.add(roomId);
                }
            }
        }

        return roomsSet;
    }

    @Override
    public List<LastDocWithActivityJson> getObjectsFromLocal() {
        // Returns filtered cached entries, an empty list when the cache has no response, or null
        // when the read throws.
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            LastDocsWithActivityJson lastDocsWithActivityJson = performAction(valnoRoApiManager.getCacheOnlyApiClient());

            if(lastDocsWithActivityJson != null) {
                return getFilteredItems(lastDocsWithActivityJson.getItems());
            }
            else {
                return new ArrayList<LastDocWithActivityJson>();
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    @Override
    public void performPostAction(LastDocsWithActivityJson result) throws ValnoroSDKException {
    }

    @Override
    public boolean shouldHideSectionOnEmpty() {
        // The section stays visible when it has no entries.
        return false;
    }

    @Override
    public void updateSectionTitle() {
        // Posts to the UI thread so the title can be set from a background callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    mSectionTitleTextView.setText(mActivity.getString(R.string.home_page_recent_section_header_title));
                }
            }
        });
    }

    @Override
    public void showAll() {

    }

    /**
     * The dialog must already hold the title text, icon views and share-link button that are
     * looked up here.
     */
    public void prepareRowDialog(Context context, Dialog dialog, View.OnClickListener onClickListener, LastDocWithActivityJson lastDocWithActivityJson) {
        DocumentJson documentJson;
        // The document is chosen as in getFodFromLastDoc, but without the hasExtRepoType or
        // error-code checks.
        if (Boolean.TRUE.equals(lastDocWithActivityJson.getTransient())) {
            documentJson = lastDocWithActivityJson.getTransientDocumentJson();
            if (documentJson == null) {
                documentJson = lastDocWithActivityJson.getImanageDocumentJson();
            }
        } else {
            documentJson = lastDocWithActivityJson.getDocumentJson();
        }

        dialog.setTitle(documentJson.getDocumentName());
        TextView file_or_folder_line_txt = (TextView) dialog.findViewById(R.id.file_or_folder_line_txt);
        file_or_folder_line_txt.setText(documentJson.getDocumentName());

        // Set the internal Icon
        ImageView ivFileIcon = (ImageView) dialog.findViewById(R.id.ivFileIcon);
        LinearLayout icon_ph = (LinearLayout) dialog.findViewById(R.id.icon_ph);
        // A document with a null name gets the folder icon in place of an icon matched to its file
        // name.
        if (documentJson.getDocumentName() != null) {
            ivFileIcon.setVisibility(View.VISIBLE);
            icon_ph.setVisibility(View.GONE);
            ivFileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(context, documentJson.getDocumentName(),
                    ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
        }
        else {
            ivFileIcon.setVisibility(View.VISIBLE);
            icon_ph.setVisibility(View.GONE);
            ivFileIcon.setImageResource(R.drawable.folder);
        }

        LinearLayout share_link_fod_row_menu_button = (LinearLayout) dialog.findViewById(R.id.share_link_fod_row_menu_button);
        // The share-link button carries the entry itself, so the click listener can tell which
        // document it belongs to.
        share_link_fod_row_menu_button.setTag(lastDocWithActivityJson);
        share_link_fod_row_menu_button.setOnClickListener(onClickListener);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null view from the base class is returned as is, before any row binding.
        View stubbedView = super.getView(position, convertView, parent);
        if(stubbedView != null)
            return stubbedView;

        View row;
        RecentDocViewHolder viewHolder;
        // A recycled view without a holder tag is treated as new and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            row = inflater.inflate(R.layout.rowlayout, null);

            viewHolder = new RecentDocViewHolder(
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
                    (ImageView) row.findViewById(R.id.icon_selection_on),
                    (ProgressBar) row.findViewById(R.id.saveForOfflineProgress),
                    (ImageView) row.findViewById(R.id.cancel_progress),
                    (ImageView) row.findViewById(R.id.imgLock),
                    (LinearLayout) row.findViewById(R.id.statusIconsLayout),
                    (TextView) row.findViewById(R.id.saving_for_offline),
                    (ImageView) row.findViewById(R.id.force_upload),
                    (ImageView) row.findViewById(R.id.imgIndicationReadAck),
                    (RelativeLayout) row.findViewById(R.id.details_layout));
            row.setTag(viewHolder);
        } else {
            row = convertView;
            viewHolder = (RecentDocViewHolder) convertView.getTag();
        }

        // The entry is read through getItem, so ascending order reverses the rows here too.
        LastDocWithActivityJson lastDocWithActivityJson = (LastDocWithActivityJson) getItem(position);
        FolderOrDocument fileOrFolder = getFodFromLastDoc(lastDocWithActivityJson);

        boolean existsTransient = false;
        if (fileOrFolder != null && !fileOrFolder.isFolder()) {
            Map<String, Object> map = (Map<String, Object>) ((WDFile)fileOrFolder).getDocumentJson().getMap();
            Integer transientErrorCode = (Integer)map.get("transientErrorCode");

            if(transientErrorCode != null) {
                // Only codes 271 and 10608 mark a row as transient; getFodFromLastDoc has already
                // rejected other codes.
                switch(transientErrorCode) {
                    case 271:
                        existsTransient = true;
                        break;

                    case 10608:
                        existsTransient = true;
                        break;

                    default:
                        existsTransient = false;
                        break;
                }
            }
        }

        // Transient rows lose their menu and their description click, so they cannot be opened
        // from the row.
        if(existsTransient) {
            viewHolder.btnShowMenu.setVisibility(View.INVISIBLE);
            viewHolder.descriptionLayout.setOnClickListener(null);
        } else if (lastDocWithActivityJson != null) {
            // Expired documents hide the menu but still open on a description click.
            if (FolderAndDocumentListAdapter.isExpiredDoc(fileOrFolder)) {
                viewHolder.btnShowMenu.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.btnShowMenu.setVisibility(View.VISIBLE);
                viewHolder.btnShowMenu.setTag(lastDocWithActivityJson);
                viewHolder.btnShowMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myOnClicked(v);
                    }
                });
            }
            viewHolder.descriptionLayout.setTag(lastDocWithActivityJson);
            viewHolder.descriptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // onListItemClick uses only the position, so the parent and view can be null
                    // here.
                    onListItemClick(null, null, position, 0);
                }
            });
        } else {
            // A null entry has GONE for its menu, not the INVISIBLE used above, so it takes no
            // space.
            viewHolder.btnShowMenu.setVisibility(View.GONE);
        }
        // Progress and force-upload views are reset on each bind because rows are reused.
        viewHolder.saveForOfflineProgress.setVisibility(View.GONE);
        viewHolder.btnCancelProgress.setVisibility(View.GONE);
        viewHolder.forceUpload.setVisibility(View.GONE);
        if (fileOrFolder != null && fileOrFolder.getName() != null) {
            FolderAndDocumentListAdapter.setRowViewIcon(mActivity, mApiManager, mApiClient, null, viewHolder, fileOrFolder, existsTransient);

            SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(mActivity);
            // Ellipsizing is on unless the preference turns it off.
            boolean ellipsize = sharedPreferences.getBoolean("turn_on_ellipsize", Boolean.TRUE);
            viewHolder.name.setSingleLine(ellipsize);

            viewHolder.name.setText(fileOrFolder.getName());

            // Small text is used only for names longer than 57 characters with ellipsizing off.
            // For example, a 60-character name is small when wrapped but medium on a single line.
            if (fileOrFolder.getName().length() > 57 && !ellipsize) {
                viewHolder.name.setTextAppearance(android.R.style.TextAppearance_Small);
            } else {
                viewHolder.name.setTextAppearance(android.R.style.TextAppearance_Medium);
            }

            viewHolder.name.setTextColor(existsTransient ? Color.GRAY : Color.BLACK);

            Date lastActionDate = null;
            if (lastDocWithActivityJson != null) {
                lastActionDate = lastDocWithActivityJson.getLastActionDate();
            }

            FolderAndDocumentListAdapter.setFileDetail(mApiClient, mActivity, fileOrFolder, viewHolder, false, false, null, null, lastActionDate, null);

            FolderAndDocumentListAdapter.setFavoritesLockCollaborationIcons(viewHolder, fileOrFolder);
            try {
                // Cache status is read from fresh document info through the cache-only client. If
                // that lookup fails, it falls back to the file built from the entry.
                setCacheStatus(new WDFile(mApiManager.getCacheOnlyApiClient().getDocumentInfo(fileOrFolder.getGuid())), viewHolder, row);
            }
            catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                setCacheStatus(fileOrFolder, viewHolder, row);
            }


            // The row is registered under the document guid in mRows; a later bind of the same
            // guid replaces the earlier row.
            mRows.put(fileOrFolder.getGuid(), row);
        }
        return row;
    }

    @Override
    public void updateAfterSort() {
        notifyDataSetChanged();
    }

    @Override
    public String getSortPrefKey() {
        return "lastSortHPFavorites";
    }

    @Override
    public int getSortSectionSortByResId() {
        return R.string.home_page_section_recent_sort_by;
    }

    @Override
    public int getSortSectionTitleResId() {
        return R.string.home_page_recent_section_header_title;
    }

    /**
     * Holds the row's child views so a recycled row skips the view lookups.
     */
    private static class RecentDocViewHolder extends FolderAndDocumentListAdapter.ViewHolder {

        public RecentDocViewHolder(final ImageView icon, LinearLayout icon_ph, final TextView name, final TextView description, final TextView descriptionEllipsized,
                                   final ImageView btnShowMenu, final ImageView imgDownloadStatus, final TextView location, final ImageView imgFavorites,
                                   final ImageView imgCollaboration, final ImageView imgPreviousVersions, final TextView numOfVersions, final ImageView icon_selection_on,
                                   final ProgressBar btnSaveForOfflineProgress, final ImageView btnCancelProgress, final ImageView imgLock, final LinearLayout statusIconsLayout,
                                   final TextView savingForOffline, final ImageView btnForceUpload, final ImageView imgIndicationReadAck, RelativeLayout details_layout) {

            super(icon, icon_ph, name, description, descriptionEllipsized, btnShowMenu, imgDownloadStatus, location, imgFavorites, imgCollaboration, imgPreviousVersions,
                    numOfVersions, icon_selection_on, btnSaveForOfflineProgress, btnCancelProgress, imgLock, statusIconsLayout, savingForOffline, btnForceUpload, imgIndicationReadAck, details_layout);

        }
    }
}
