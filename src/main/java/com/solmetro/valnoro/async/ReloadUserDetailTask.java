/*
 * Reloads the signed-in user's details from the server on a background thread and, once they
 * arrive, refreshes cached server data: workspace roles, external repositories, rooms, user keys,
 * workspaces, document counts, permission requests and notifications. AsyncTask runs the steps in
 * the order onPreExecute, doInBackground, onPostExecute. doInBackground writes userDetails,
 * isErrorOccurred and serverErrorCode, and onPostExecute reads them on the UI thread. Results also
 * land in ValnoroSingleton and in the calling activity's intent. After a successful reload,
 * onPostExecute clears the app-start state, launches the reconnect task and sets passcode
 * enforcement before reporting to the listener.
 */
package com.solmetro.valnoro.async;

import android.os.AsyncTask;
import android.os.Handler;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ReconnectActionsTask;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserKeysJson;

public class ReloadUserDetailTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Written in doInBackground and read on the UI thread in onPostExecute; it is true only after
     * the outer catch has handled an exception.
     */
    private boolean isErrorOccurred = false;
    private final ReloadDataTaskListener reloadDataTaskListener;
    private final AbstractBaseListActivity context;
    /**
     * Chooses the room-listing path in doInBackground: true lists from the syncing web client with
     * fallbacks, while false lists only from the synced and plain caches.
     */
    private final boolean populateImmediately;
    private final Handler refreshHandler;
    private UserDataJson userDetails;
    /**
     * Stays null when valnoRoAPIClient is null, so the SUCCESS checks in onPostExecute then fail.
     */
    private ResultCode serverErrorCode;
    private final ValnoRoAPIClient valnoRoAPIClient;
    private final ValnoRoApiManager valnoRoApiManager;
    /**
     * Passed unchanged to the listener as its isNoNeedSetAdapter argument.
     */
    private final boolean notifyDataSetChanged;

    /**
     * Both callbacks are called from onPostExecute: onBackgroundJobDone first, and onFinished
     * last, after the reconnect and passcode steps.
     */
    public interface ReloadDataTaskListener {

        void onFinished(Boolean result, boolean isErrorOccurred, ResultCode serverErrorCode, UserDataJson userDetails, boolean isNoNeedSetAdapter);

        void onBackgroundJobDone();

    }

    public ReloadUserDetailTask (ReloadDataTaskListener reloadDataTaskListener, ValnoRoApiManager valnoRoApiManager, ValnoRoAPIClient valnoRoAPIClient, AbstractBaseListActivity context,
                                 boolean populateImmediately, Handler refreshHandler) {
        // Delegates with notifyDataSetChanged set to false.
        this(reloadDataTaskListener, valnoRoApiManager, valnoRoAPIClient, context, populateImmediately, false, refreshHandler);
    }


    public ReloadUserDetailTask(ReloadDataTaskListener reloadDataTaskListener, ValnoRoApiManager valnoRoApiManager,
                                ValnoRoAPIClient valnoRoAPIClient, AbstractBaseListActivity context,
                                boolean populateImmediately, boolean notifyDataSetChanged, Handler refreshHandler) {
        super();
        this.reloadDataTaskListener = reloadDataTaskListener;
        this.valnoRoApiManager = valnoRoApiManager;
        this.valnoRoAPIClient = valnoRoAPIClient;
        this.context = context;
        this.populateImmediately = populateImmediately;
        this.notifyDataSetChanged = notifyDataSetChanged;
        this.refreshHandler = refreshHandler;
    }

    /**
     * cancel(true) may interrupt the worker thread. Under the AsyncTask contract a cancelled task
     * gets onCancelled instead of onPostExecute, so no listener callback runs.
     */
    public void cancelTask(){
        this.cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isErrorOccurred = false;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (valnoRoAPIClient != null) {
            try {
                // A null result skips every refresh step below but still counts as success at the
                // end.
                userDetails = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getUserData();
                if (userDetails != null) {
                    ValnoroSingleton.abilities = userDetails.getAbilities();
                    // Written from the worker thread into the calling activity's intent under this
                    // key.
                    context.getIntent().putExtra("user_detail", userDetails);

                    ListOrganizationWorkspaceRolesRequestJson listOrganizationWorkspaceRolesRequestJson = new ListOrganizationWorkspaceRolesRequestJson();
                    // Roles come from the server only when the server reports the
                    // WORKSPACE_ROLE_BUILDER value; otherwise the cached list is used.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_ROLE_BUILDER) != null) {
                        ValnoroSingleton.setOrganizationWorkspaceRoles(valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listOrganizationWorkspaceRoles(listOrganizationWorkspaceRolesRequestJson));
                    } else {
                        ValnoroSingleton.setOrganizationWorkspaceRoles(valnoRoApiManager.getCacheOnlyApiClient().listOrganizationWorkspaceRoles(listOrganizationWorkspaceRolesRequestJson));
                    }

                    ValnoroUtils.updateExternalRepos(true);

                    UserKeysJson userKeys = valnoRoApiManager.getCacheOnlyApiClient().getUserKeys(context,
                            userDetails.getEmail().split("@")[1], userDetails.getEmail().split("@")[0]);

                    if (populateImmediately) {
                        // When keys are cached, the syncing client is built with refreshHandler.
                        // Without them the handler-less variant is used, and the keys are fetched
                        // further down.
                        ItemListJson roomsItemsList = ValnoroUtils.listRoomsByType(userKeys == null ? valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient()
                                                : valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(refreshHandler),
                                true, false, true);

                        // list the rooms again when the selected navigation item is an iManage repository or nothing was returned
                        boolean isRepoImanage = IManageUtil.isIManageConnector(NavigationListAdapter.getItemSelected() != null && NavigationListAdapter.getItemSelected().getExternalRepositoryId() != null
                                ? NavigationListAdapter.getItemSelected().getExternalRepositoryId() : null);
                        // For example, if the selected repository is iManage, rooms are listed
                        // again from the synced cache even when the first call returned items. If
                        // it is not iManage and the first call returned null or zero items, rooms
                        // are listed again from the web-only client.
                        if (isRepoImanage || roomsItemsList == null || roomsItemsList.getItems() == null || roomsItemsList.getItems().size() == 0) {
                            ValnoroUtils.listRoomsByType(isRepoImanage ? valnoRoApiManager.getSyncedCacheApiClient() : valnoRoApiManager.getWebOnlyApiClient(), true, false, true);
                        }
                    } else {
                        // Without immediate population no room list comes from the web here: rooms
                        // are listed from the synced cache, then from the cache only.
                        ValnoroUtils.listRoomsByType(valnoRoApiManager.getSyncedCacheApiClient(), true, false, true);
                        ValnoroUtils.listRoomsByType(valnoRoApiManager.getCacheOnlyApiClient(), true, false, true);
                    }
                    if (userKeys == null) { //keys are not cached yet, fetch them from the server
                        // An SDK failure here is logged and rethrown, so the outer catch marks the
                        // whole reload as failed.
                        try {
                            valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(refreshHandler).getUserKeys(context, userDetails.getEmail()
                                    .split("@")[1], userDetails.getEmail().split("@")[0]);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                            throw e;
                        }
                    }
                    // Runs only after the key step has either found cached keys or fetched them
                    // without an exception.
                    ValnoroUtils.updateWorkspacesInSingleton(context, valnoRoAPIClient.getAccount(), true);
                    // Document counts are fetched for both flag values; a failure is only logged
                    // and does not fail the reload.
                    try {
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getTotalNumberOfDocumentsInExchange(true);
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getTotalNumberOfDocumentsInExchange(false);
                    } catch (ValnoroSDKException e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    // Document permission requests are listed with both values of the first flag.
                    // A third call with both flags set is made when the server reports iManage
                    // repositories. Failures are only logged.
                    try {
                        ListDocumentsPermissionRequestsJson listDocumentsPermissionRequestsJson = new ListDocumentsPermissionRequestsJson();
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listDocumentsPermissionRequests(listDocumentsPermissionRequestsJson, false, false);
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listDocumentsPermissionRequests(listDocumentsPermissionRequestsJson, true, false);
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null)
                            valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listDocumentsPermissionRequests(listDocumentsPermissionRequestsJson, true, true);
                    } catch (ValnoroSDKException e){
                        WDLog.getLog().printStackTrace(e);
                    }

                    // Embedded notifications take precedence: when that value exists, folder
                    // permission requests are not listed at all.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null) {
                        ListAllNotificationsJson listAllNotificationsJson = new ListAllNotificationsJson();
                        PaginationJson paginationJson = new PaginationJson();
                        // Asks for page 0 with up to 100 unread notifications. This call has no
                        // local catch, so a failure here fails the whole reload.
                        paginationJson.setPageSize(100);
                        paginationJson.setPageNumber(0);
                        listAllNotificationsJson.setPaginationJson(paginationJson);
                        listAllNotificationsJson.setFilter("UNREAD");
                        valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listAllEmbeddedNotificationsList(listAllNotificationsJson);
                    } else if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_REQUESTS) != null) {
                        try {
                            ListFolderPermissionRequestsJson listFolderPermissionRequestsJson = new ListFolderPermissionRequestsJson();
                            valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listFolderPermissionRequests(listFolderPermissionRequestsJson, false, false);
                            valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listFolderPermissionRequests(listFolderPermissionRequestsJson, true, false);
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null)
                                valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().listFolderPermissionRequests(listFolderPermissionRequestsJson, true, true);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
                // Also reached when userDetails is null, so the result can be true with SUCCESS
                // while onPostExecute skips the reconnect and passcode steps.
                isErrorOccurred = false;
                serverErrorCode = ResultCode.SUCCESS;
                return true;
            } catch (Exception exception) {
                isErrorOccurred = true;
                serverErrorCode = ResultCode.NETWORK_ERROR;
                if (exception instanceof ValnoroSDKException) {
                    ValnoroSDKException e = (ValnoroSDKException)exception;
                    if (e.getErrorCode() == 439)
                        serverErrorCode = ResultCode.ORG_LICENSE_EXPIRED;
                    if (e.getErrorCode() == 207)
                        serverErrorCode = ResultCode.DEVICE_TYPE_NOT_ALLOWED;
                }
                // Checked last, so an expired token overrides any error-code mapping above.
                if (exception instanceof ValnoroSDKTokenExpiredException){
                    serverErrorCode = ResultCode.INVALID_OAUTH_GRANT;
                }
                exception.printStackTrace();
            }
            return false;
        }
        // Without valnoRoAPIClient nothing is loaded and no field is set: the listener gets true,
        // isErrorOccurred false, a null serverErrorCode and null userDetails.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Indeed we are online: a successful reload ends the start here, before the listener reads
        // the network (offline, the list says it may be old) and before the replay, which finds no
        // network while the start lasts.
        if (!isErrorOccurred && ResultCode.SUCCESS.equals(serverErrorCode) && userDetails != null
                && NetworkHelper.isDataNetworkAvailable(context, true)) {
            NetworkHelper.setIsAppInit(false);
        }
        if (reloadDataTaskListener != null) {
            // Called after the app-start flag may have been cleared and before the reconnect and
            // passcode steps.
            reloadDataTaskListener.onBackgroundJobDone();
        }
        // Same success test as above but without the network check, so these steps also run when
        // no data network is available at this moment.
        if (!isErrorOccurred && ResultCode.SUCCESS.equals(serverErrorCode) && userDetails != null) {
            new ReconnectActionsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // Handle unfinished task from previous sessions

            // Passcode is required only outside an MDM environment and when the abilities ask for
            // a PIN. Every other successful reload, including one with null abilities, turns
            // enforcement off.
            if (!ValnoroSDKUtils.isMDMEnvironment(context) && userDetails.getAbilities() != null && userDetails.getAbilities().isPinRequired()) {
                PasscodeHelper.enforcePasscode(context, true);
            } else
                PasscodeHelper.enforcePasscode(context, false);
        }
        if (reloadDataTaskListener != null) {
            // The listener receives notifyDataSetChanged as isNoNeedSetAdapter.
            reloadDataTaskListener.onFinished(result, isErrorOccurred, serverErrorCode, userDetails, notifyDataSetChanged);
        }
    }

}
