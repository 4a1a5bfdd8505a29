/*
 * Lists the groups and distribution lists that hold permissions on a document, folder or
 * workspace. onCreate reads the item from the intent extras, shows its name and icon, and then
 * calls reloadContent. That method loads permission templates and aggregated permission details on
 * a background thread behind a modal spinner. onPostExecute keeps only group-type entries,
 * narrowing them to comment-enabled ones for COMMENT requests, and hands them with the templates
 * to SelectGroupAdapter; the search box then filters that adapter as the text changes. A failed
 * load closes the screen with a toast.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.SelectGroupAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SelectGroupActivity extends AbstractBaseRoboSherlockFragmentActivity
        implements SearchView.OnQueryTextListener {
    public static final String SELECTED_GROUP = "selected_group";
    private Menu mMenu;
    private String mGuid;
    private String mWorkspace;
    private Account mAccount;
    private String mWorkspaceGuid;
    /**
     * Set only when the passed item is a folder; it stays null for files and is handed to the
     * permission lookup as the folder id.
     */
    private Integer mFolderId;
    private boolean mIsFile;
    private SelectGroupAdapter mSelectGroupAdapter;
    private PermissionRequestType mRequestType;
    /**
     * Static, so once loaded the template list is reused by every later instance in the same
     * process and is not fetched again.
     */
    private static ItemListJson mListPermissionTemplates;
    private String mFolderPath;
    private FolderOrDocument mFod;
    private String elementName;
    /**
     * Points at the spinner of the running load so that onDestroy can dismiss it if it is still
     * showing.
     */
    private ProgressDialog mLoadingSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.list_permitted_entities_layout);
        TextView fileName = (TextView) findViewById(R.id.file_name);
        ImageView fileIcon = (ImageView) findViewById(R.id.file_icon);
        LinearLayout iconPh = (LinearLayout) findViewById(R.id.icon_ph);
        LinearLayout applyPermissionsLayout = (LinearLayout) findViewById(R.id.apply_permissions_to_layout);
        LinearLayout addManagersLayout = (LinearLayout) findViewById(R.id.add_managers_layout);
        final Intent intent = getIntent();
        mWorkspace = "";
        mGuid = "";
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        // Without extras there is nothing to show, so the activity closes before any field below
        // is read.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        // Update the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFod = (FolderOrDocument) intent.getExtras().get("document_details");
        if (mFod != null){
            elementName = mFod.getName();
            mWorkspace = mFod.getRoom();
            mGuid = mFod.getGuid();

            if (mFod.isFolder()){
                mFolderId = mFod.getId();
            }
        }

        // These extras are read after mFod, so the id and title from the intent take precedence
        // over those taken from mFod; getString yields null for an absent key.
        mWorkspaceGuid = intent.getExtras().getString("workspace");
        mIsFile = intent.getExtras().getBoolean("file_path");
        mGuid =  intent.getExtras().getString("documentId");
        elementName =  intent.getExtras().getString("title");
        mFolderPath = intent.getExtras().getString("folder");
        mRequestType = (PermissionRequestType) intent.getExtras().get("permission_request_type");

        setTitle(R.string.select_group_title);
        ((TextView) findViewById(R.id.file_name)).setText(elementName);

        ImageView fileIconView = (ImageView) findViewById(R.id.file_icon);
        LinearLayout iconPhLayout = (LinearLayout) findViewById(R.id.icon_ph);


        // Files get an icon derived from the file name. Folders given a path get a folder icon
        // drawn with upload capability. Otherwise a workspace icon is drawn from a stub
        // WorkspaceInfoJson that carries only the workspace id and ADMIN access.
        if (mIsFile) {
            fileIconView.setVisibility(View.VISIBLE);
            iconPhLayout.setVisibility(View.GONE);
            fileIconView.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this, elementName, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        } else {
            fileIconView.setVisibility(View.GONE);
            iconPhLayout.setVisibility(View.VISIBLE);
            if ((mFolderPath != null) && (!TextUtils.isEmpty(mFolderPath))){
                HashSet<WorkspaceCapabilityType> capabilities = new HashSet<WorkspaceCapabilityType>();
                capabilities.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(this, iconPhLayout, false, "ADMINS", capabilities, false, false);
            } else {
                WorkspaceInfoJson workspaceInfo = new WorkspaceInfoJson();
                workspaceInfo.setId(String.valueOf(mWorkspaceGuid));
                workspaceInfo.setAccessLevel(RoomAccessLevel.ADMIN);
                ValnoroUtils.SetWorkspaceIconResource(this, workspaceInfo, iconPhLayout, null, getValnoRoAPIClient().getAccount().name, false);
            }
        }
        // Passing true makes the background load use the synced-cache client rather than the
        // cache-only one.
        reloadContent(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu);
        // The menu is cleared and re-inflated on each call, but the SearchView is built and
        // attached only on the first call, while mMenu is still null.
        if (mMenu == null) {
            mMenu = menu;
            SearchView searchView = new SearchView(this);
            searchView.setQueryHint(getString(R.string.search_text_hint));
            searchView.setOnQueryTextListener(this);
            MenuItem activateSearch = menu.findItem(R.id.action_search).setActionView(searchView);
                    MenuItemCompat.setShowAsAction(activateSearch, MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItemCompat.SHOW_AS_ACTION_ALWAYS); // Always show this item
        }
        return true;
    }

    private void inflateMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menu.clear();
        menuInflater.inflate(R.menu.list_permitted_entities_menu, menu);
    }

    private void reloadContent(final boolean bfromWeb) {
        AsyncTask<Void, Void, List<AggregatedPermissionDetailsResponseJson>> async = new AsyncTask<Void, Void, List<AggregatedPermissionDetailsResponseJson>>() {

            private ProgressDialog mSpinner;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                mSpinner = new ProgressDialog(SelectGroupActivity.this);
                Resources res = getResources();
                mSpinner.setTitle(null);
                mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                mSpinner.setCancelable(false);
                mSpinner.show();
                mLoadingSpinner = mSpinner;
            }

            @Override
            protected List<AggregatedPermissionDetailsResponseJson> doInBackground(Void... params) {
                ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(SelectGroupActivity.this,
                        mAccount);

                List<AggregatedPermissionDetailsResponseJson> result = new ArrayList<AggregatedPermissionDetailsResponseJson>();
                ValnoRoApiClient client = null;
                try {
                    // If getting the client throws, the exception is only printed and client stays
                    // null.
                    client = bfromWeb ? manager.getSyncedCacheApiClient()
                            : manager.getCacheOnlyApiClient();
                } catch (ValnoroSDKException e1) {
                    e1.printStackTrace();
                }
                try {

                    // Runs before the singleton lookup below, with the same workspace guid.
                    ValnoroUtils.ensureWorkspaceInDb(mWorkspaceGuid, SelectGroupActivity.this, mAccount);
                    WorkspaceInfoJson roomDetails = ValnoroSingleton.getWorkspace(mWorkspaceGuid);
                    // roomId stays 0 when the workspace is not found in ValnoroSingleton. folderId
                    // copies mFolderId, so it is null unless a folder was passed.
                    Integer roomId = 0;
                    Integer folderId = mFolderId;
                    if (roomDetails != null) {
                        roomId = Integer.parseInt(roomDetails.getId());
                    }
                    // Templates are fetched only while the static field is null: first from the
                    // chosen client, then from the synced-cache client if that gave null. If they
                    // are still null, the load ends with a null result.
                    if (mListPermissionTemplates == null){
                        mListPermissionTemplates = client.listPermissionTemplates();
                    }
                    String fileId = null;
                    if (mListPermissionTemplates == null){
                        mListPermissionTemplates = manager.getSyncedCacheApiClient().listPermissionTemplates();
                    }
                    if (mListPermissionTemplates == null){
                        return null;
                    }
                    // Only files supply fileId. A non-empty folder path replaces mFod with the
                    // workspace root folder, which is fetched by room id and the path "/".
                    if (mIsFile) {
                        fileId = mGuid;
                    } else if ((mFolderPath != null) && (!TextUtils.isEmpty(mFolderPath))){
                        // use the root folder of the workspace
                        GetFolderInfoJson parentFolderInfo = new GetFolderInfoJson();
                        parentFolderInfo.setRoomId(roomId);
                        parentFolderInfo.setPath("/");

                        mFod = new WDFolder(client.getFolderInfo(parentFolderInfo));
                    }
                    // mFod is null here only when no details came in the intent and no folder path
                    // applied. The item is then fetched by guid, or, for a folder without a guid,
                    // by path. For example, a null folder path and the name "Reports" give
                    // "/Reports", while the path "/A" gives "/A/Reports".
                    if (mFod == null) {
                        if (mIsFile) {
                            mFod = new WDFile(client.getDocumentInfo(mGuid));
                        }else {
                            GetFolderInfoJson elementInfo = new GetFolderInfoJson();
                            elementInfo.setRoomId(roomId);
                            if (mGuid != null) {
                                elementInfo.setFolderGuid(mGuid);
                            }else {
                                String path = (mFolderPath != null ? mFolderPath : "") + "/" + elementName;
                                elementInfo.setPath(path);
                            }
                            mFod = new WDFolder(client.getFolderInfo(elementInfo));
                        }
                    }
                    // The details come from the helper in ListPermittedGroupsActivity, which is
                    // also told whether the room, by its numeric id as a string, is a CMIS
                    // workspace.
                    result = ListPermittedGroupsActivity.getPermissionDetailsJson(client, roomId, folderId, fileId, mFod, ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(roomId))).getAggregatedPermissionDetailsList();
                } catch (final Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    result = null;
                }
                // Any failure above returns null, as does a null detail list in the response, so
                // onPostExecute takes its null branch.
                return result;
            }

            @Override
            protected void onPostExecute(List<AggregatedPermissionDetailsResponseJson> result) {
                super.onPostExecute(result);
                // The spinner is dismissed before either branch runs, so it also closes when the
                // screen finishes on failure.
                mSpinner.dismiss();

                final ListView listView = (ListView) findViewById(R.id.permitted_entities_list);
                // A null result closes the screen. The toast blames missing permissions when a
                // data network is available and the network otherwise.
                if (result == null) {
                    if(NetworkHelper.isDataNetworkAvailable(SelectGroupActivity.this)){
                        Toast.makeText(SelectGroupActivity.this, R.string.external_repository_user_dont_have_permissions, Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(SelectGroupActivity.this, R.string.composer_error_network, Toast.LENGTH_LONG).show();
                    }
                    finish();
                    return;
                } else {
                    List<AggregatedPermissionDetailsResponseJson> groupFilteredList = new ArrayList<AggregatedPermissionDetailsResponseJson>();
                    try {
                        for (int i = 0; i < result.size(); i++) {
                            // Only GROUP and DISTRIBUTION_LIST entities are kept, and for COMMENT
                            // requests an entry's comment flag must also read true. For example, a
                            // GROUP entry whose flag is false is kept for other request types but
                            // dropped for COMMENT.
                            if (result.get(i).getPermittedEntityInRoom().getEntityType().equals("GROUP") || result.get(i).getPermittedEntityInRoom().getEntityType().equals("DISTRIBUTION_LIST")){
                                if (mRequestType == PermissionRequestType.COMMENT){
                                    if (Boolean.valueOf(result.get(i).getIsComment())){
                                        groupFilteredList.add(result.get(i));
                                    }
                                }else{
                                    groupFilteredList.add(result.get(i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // keep the groups collected so far
                    }

                    // A non-null result means doInBackground got past its null check on the
                    // templates. Their names are updated before the adapter is built, and the
                    // adapter also gets the file flag and the workspace-type checks from
                    // ValnoroSdkCmis and IManageUtil.
                    List items = mListPermissionTemplates.getItems();
                    ValnoroUtils.UpdatePermissionTemplateNames(SelectGroupActivity.this, items);
                    mSelectGroupAdapter = new SelectGroupAdapter(SelectGroupActivity.this, groupFilteredList, items, mIsFile, ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceGuid), IManageUtil.isImanage(mWorkspaceGuid));
                    listView.setAdapter(mSelectGroupAdapter);
                }
            }
        };
        // Runs on the shared thread pool rather than the default serial executor, so this load
        // does not queue behind other AsyncTasks.
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Left empty; in this class the content is loaded only from onCreate.
     */
    @Override
    public void refreshContent() {
        //Do nothing
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        if (mLoadingSpinner != null && mLoadingSpinner.isShowing()) {
            mLoadingSpinner.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation reports a cancelled result with no data and closes the screen.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change refilters the adapter with the full current text. Returning false leaves the
        // SearchView's default handling in place.
        mSelectGroupAdapter.filterByText(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing beyond the SearchView's default action, since filtering already
        // follows every text change.
        return false;
    }
}
