package com.solmetro.valnoro.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.ErrorMessage;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.DocumentSearchBar;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener,
        GDStateListener, WifiReceiver.WifiStateReceiverListener {

    protected final static Class TAG = FolderAndDocumentListActivity.class;
    private DocumentSearchBar mSearchView;
    private Sort mSort = Sort.BY_NAME;
    private MenuItem mItem = null;
    private String mWorkspace;
    private FolderAndDocumentListAdapter mAdapter;
    private boolean isReloadOnLocalResume = false;
    private ResultCode mFetchOpResultCode = ResultCode.UNKNOWN;
    private FolderOrDocument mLastSelectedFolderOrDoc=null;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private Context mContext;
    private boolean searchCollapsing = false;
    private boolean searchTextChanging = false;
    private boolean activityFinished = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // While items are selected, home clears the selection instead of navigating. In
                // MOVE mode it always navigates, so the selection there stays.
                if (mAdapter.hasSelections() && getFolderSelectionMode() != FolderSelectionMode.MOVE) {
                    mAdapter.clearSelections();
                    showMultiSelectionActionBar(false, 0);
                    return true;
                } else {
                    // The drawer toggle only gets the click at the root. Elsewhere, or when the
                    // drawer does not consume it, home goes back one level.
                    if (isInRoot()) {
                        // Handle left menu click
                        if (getDrawerToggle().onOptionsItemSelected(item)) {
                            return true;
                        }
                    }

                    // Handle back navigation
                    handleBackPath();
                }
                // Not reached when the drawer consumed the click, so the flag is set only after
                // back navigation has been handled.
                activityFinished = true;
                return true;
            case R.id.action_plus:
                // Add a new folder.
                boolean addMenuEnabled = mBottomMenuCanCreate || mBottomMenuCanUpload || mBottomMenuCanSend || mBottomMenuCanTake;
                // With no add option enabled, or while searching, the plus button is consumed and
                // does nothing.
                if (!addMenuEnabled || isInSearchMode()) {
                    return true;
                }

                // Inbox and sent items need a data connection to add content, so the button is
                // ignored offline there.
                if (!NetworkHelper.isDataNetworkAvailable(this) && (isInbox() || isSentItems())) {
                    // No data connection - disable bottom menu option
                    return true;
                }

                // In any folder selection mode, plus means "create a subfolder here" rather than
                // opening the add menu.
                if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
                    // Creating a new subfolder
                    createSubContainer();
                    return true;
                }

                // Show new document/folder menu.
                bottomMenuButtonClicked(this);
                return true;
            case R.id.action_more:
                setSelectAllVisibility();
                break;
            case R.id.action_delete:
                // The selected items are copied out before clearSelections, because the selection
                // holds adapter positions that are lost once cleared.
                mSellectedFoldersOrDocs = new ArrayList<FolderOrDocument>();
                for (int i = 0; i < mAdapter.getSelectedItems().size(); i++) {
                    FolderOrDocument itemToDelete = (FolderOrDocument) mAdapter.getItem(mAdapter.getSelectedItems().get(i));
                    mSellectedFoldersOrDocs.add(itemToDelete);
                }

                mAdapter.clearSelections();

                showMultiSelectionActionBar(false, 0);

                // call a generic method that handles the delete and hide operations
                handleDeleteAndHideOperation(false);
                break;
            case R.id.save_offline:
                // The menu is switched to "remove" before the save starts. The workspace is named
                // as inbox or sent items only, so this path assumes one of those two.
                mMenu.findItem(R.id.save_offline).setVisible(false);
                mMenu.findItem(R.id.remove_offline).setVisible(true);
                WorkspaceInfoJson workspaceInfoJson = new WorkspaceInfoJson();
                workspaceInfoJson.setId(mWorkspace);
                workspaceInfoJson.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));
                handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(), true,workspaceInfoJson);
                break;
            case R.id.remove_offline:
                WorkspaceInfoJson wsInfoJson = new WorkspaceInfoJson();
                wsInfoJson.setId(mWorkspace);
                wsInfoJson.setName(getString(isInbox() ? R.string.inbox : R.string.sent_items));
                handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), wsInfoJson, true, false);
                break;
            case R.id.select:
                // Actionbar Select button
                mAdapter.selectMenuClicked(false);
                return true;
            case R.id.select_all:
                // Overflow Select All button
                mAdapter.selectMenuClicked(true);
                break;
            case R.id.show_selection:
                // Show Selection modal menu to show context menu actions
                mAdapter.showMultiSelectionContextMenu();
                break;
            case R.id.action_location_indicator:
                View inflatedView = getWindow().getDecorView();
                ViewGroup rootContainer = (ViewGroup) inflatedView;
                // The location dialog is anchored at the list layout's top-left corner in screen
                // coordinates.
                View view = findViewById(R.id.layout_list);
                int[] xy = new int[2];
                view.getLocationOnScreen(xy);
                showLocationDialog(xy[0], xy[1]);

                break;
            case R.id.sort:
                showSortOptionsDialog();
                return true;
            case R.id.clear_recent:
                clearRecent();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void resort() {
        if (mAdapter != null) {

            // Search results are fetched again in the background after the sort changes. Other
            // lists are re-sorted and reloaded by the adapter.
            if (mWorkspace == Constants.SEARCH_REQUEST) {
                mAdapter.changeSort(mSort);
                (new AsyncTask<Void, Void, FolderAndDocumentList>() {
                    // This is written in doInBackground and read in onPostExecute. AsyncTask
                    // orders the two, so no extra synchronization is used.
                    private boolean errorOccurred = false;

                    @Override
                    protected FolderAndDocumentList doInBackground(Void... params) {
                        try {
                            return mAdapter.refreshList(false);
                        } catch (Exception e) {
                            errorOccurred = true;
                            WDLog.getLog().printStackTrace(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(FolderAndDocumentList folderAndDocumentList) {
                        // On a failed fetch the current list is left as it is.
                        if (!errorOccurred)
                            mAdapter.repopulate(folderAndDocumentList.getItems());
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mAdapter.sortAndReload(mSort);
            }
        }
    }

    public void reloadContent(ResultCode result, ErrorMessage errorMessage) {
        // mAdapter may not be loaded yet.
        if (mAdapter == null) {
            return;
        }
        // The adapter sees every result, including failures. The menu, message and progress UI are
        // updated only on SUCCESS.
        mAdapter.onFetchResultAvailable(result, errorMessage);
        if (result != ResultCode.SUCCESS) {
            return;
        }

        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
            setSelectAllVisibility();
        }
        hideMessage();

        // Regardless of online/offline mode, reload of content was called, so for now we can
        // assume that the refresh activity is ended, therefore remove its progress UI elements
        stopRefreshProgress();
    }

    @Override
    public void refreshContent() {
        // no need for refresh if no adapter is valid, or if loading is already in progress
        if (mAdapter == null) {
            return;
        }

        if (mAdapter.isItemsLoading()) {
            return;
        }

        // If another account became active, this list belongs to the old one, so the activity
        // closes instead of refreshing.
        if (isAccountChanged()) {
            WDLog.getLog().debug(TAG, "new account after refreshContent");
            finish();
            return;
        }
        // Reachability follows the data network state. Offline, the refresh stops before any
        // progress UI is shown.
        setServerReachable(NetworkHelper.isDataNetworkAvailable(this));

        if (!isServerReachable) {
            return;
        }

        if (mMenu != null) {
            mItem = mMenu.findItem(R.id.refresh);
        }
        hideMessage();
        startRefreshProgress();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    private void addLabelToSearchText(Context context, SearchFilter filter) {
        String filterName = ValnoroUtils.getFilterNameFromSearchFilter(mContext, filter);
        // With no display name for the filter, no label is added and the search text is untouched.
        if (TextUtils.isEmpty(filterName)) {
            return;
        }

        EditText view = (EditText) mSearchView.findViewById(R.id.search_src_text);
        if (view == null) {
            return;
        }

        // The name is known to be non-empty here, so the substring calls are in range. Only the
        // first letter is capitalized, e.g. "OWNER" becomes "Owner".
        filterName = filterName.substring(0, 1).toUpperCase() + filterName.substring(1).toLowerCase();
        int startLabelTextOffset = 0;
        String labelText = "";

        labelText += filterName + ": ";
        int labelTextLength = labelText.length();
        String labelHint = ValnoroUtils.getFilterHintFromSearchFilter(mContext, filter);
        labelHint += " ";
        int labelHintLength = labelHint.length();

        String filterText = labelText + labelHint;
        // Layout is "<Label>: <hint> ". Only the hint gets the color span. E.g. "Owner: " (7) plus
        // hint "name " (5) gives a span of 7..12 and a cursor at 7.
        startLabelTextOffset += labelTextLength; // start next span at the end of the Label span.

        Spannable spannableText = new SpannableString(filterText);

        int labelColor = getResources().getColor(R.color.filter_title_gray);
        spannableText.setSpan(new ForegroundColorSpan(labelColor), startLabelTextOffset, startLabelTextOffset + labelHintLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Focus and the soft keyboard are requested only when the search view is not already
        // focused.
        if (!mSearchView.hasFocus()) {
            mSearchView.requestFocus();
            InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // The flag is raised before setText so it is already set while the text changes.
        searchTextChanging = true;
        view.setText(spannableText);
        view.setSelection(startLabelTextOffset);
    }

    /**
     * Returns the text with every part covered by a ForegroundColorSpan removed. The hint from
     * addLabelToSearchText is the only such span set here. E.g. "Owner: name " with the span on
     * 7..12 yields "Owner: ". Empty text yields "".
     */
    private String stripSpans(Spannable text) {
        String strippedText = "";
        int end;
        // nextSpanTransition always returns a position after i, so each pass handles one
        // span-uniform segment and the loop ends.
        for (int i = 0; i < text.length(); i = end) {
            end = text.nextSpanTransition(i, text.length(), CharacterStyle.class);
            CharacterStyle[] spans = text.getSpans(i, end, CharacterStyle.class);

            // Check whether this substring is covered by the hint color span.
            boolean labelSpan = false;
            for (CharacterStyle span : spans) {
                if (span instanceof ForegroundColorSpan) {
                    // This is the hint span.
                    labelSpan = true;
                    break;
                }
            }

            if (spans.length == 0 || !labelSpan) {
                // Text outside the hint span is kept, without its spans.
                strippedText += text.subSequence(i, end).toString();
            }
        }
        return strippedText;
    }

    public static boolean hasDropboxSharedFolderId(FolderOrDocument item) {
        return ValnoroSdkCmis.isDropbox(item.getRoom()) && item.getSharedFolderId() != null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long idLong) {
        // Without advanced search, or with an invalid originating filter, a click collapses the
        // search view and is handled as a normal item click.
        if (null == ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) || invalidOriginatingFilterType()) {
            if (null != mSearchView) {
                searchCollapsing = true;
                mSearchView.collapseView();
            }
        } else if (shouldShowAdvancedSearchFilterLabels()) {
            // While filter labels are shown, the rows are search filters and position indexes
            // getSearchFilterValues. The click only inserts a label.
            SearchFilter[] itemList = getSearchFilterValues();
            if (position >= 0 && position < itemList.length) {
                SearchFilter currentFilterType = itemList[position];
                addLabelToSearchText(mContext, currentFilterType);
            }
            return;
        }

        // check if click on "loading" row (has no item)
        if (mAdapter.isItemsLoading() && (mAdapter.getCount() == 1))
            return;

        // While loading, the last row is the loading row, so only positions below count - 1 are
        // items. E.g. count 5 means positions 0..3.
        if (mAdapter.isItemsLoading() ? (position < mAdapter.getCount() - 1) : (position < mAdapter.getCount())) {
            FolderOrDocument item = (FolderOrDocument) getListAdapter().getItem(position);
            if (item == null) {
                return;
            }

            // On old Android versions, drop the cache of large lists and reload on resume.
            if (Build.VERSION.SDK_INT <= 8 && mAdapter != null && mAdapter.getCount() > 200) {
                isReloadOnLocalResume = true;
                mAdapter.clearCache();
                mFetchOpResultCode = ResultCode.SUCCESS;
            }

            if (item.isFolder()) {
                // A click is ignored while a child list is being started. Both branches below set
                // the flag before starting one.
                if (mPendingStartActivity) {
                    return;
                }

                // Workspaces open at their root with the workspace capabilities. Dropbox shared
                // folders are handed to the adapter instead.
                if (item instanceof WDWorkspace) {
                    WDWorkspace ws = (WDWorkspace) item;
                    // allow only one open activity at a time
                    mPendingStartActivity = true;
                    FolderAndDocumentListActivity.startActivity(this, ws.getWorkspaceId(), null, null, ws.getName(), null,
                            null, mUserDetails, false, false,
                            ws.getWorkspaceCapabilities().toString()
                    );
                    return;
                } else if (hasDropboxSharedFolderId(item)) {
                    mAdapter.onClicked(this, v, item);
                    return;
                }


                // In MOVE mode, a folder whose parent and name both match (case-insensitively) an
                // item being moved cannot be opened. The click is silently dropped.
                if (getFolderSelectionMode() == FolderSelectionMode.MOVE) {
                    List<FolderOrDocument> folderOrDocumentList = (List<FolderOrDocument>) getFolderSelectionInputObject();
                    // validate the folders to be moved are not included in this folder name and location
                    for (int i = 0; i < folderOrDocumentList.size(); i++) {
                        FolderOrDocument docToMove = folderOrDocumentList.get(i);
                        if (item.getFolder().equalsIgnoreCase(docToMove.getFolder())) {
                            if (item.getName().equalsIgnoreCase(docToMove.getName()))
                                return;
                        }
                    }
                }

                // Any folder that reaches here must be a WDFolder; another folder type would fail
                // this cast.
                Set<WorkspaceCapabilityType> capabilities = ((WDFolder) item).getFolderCapabilities();
                // allow only one open activity at a time
                mPendingStartActivity = true;
                FolderAndDocumentListActivity.startActivity(FolderAndDocumentListActivity.this, item.getRoom(),
                        item.getId().toString(), null, item.getName(), "", null, mUserDetails, false, false,
                        capabilities == null ? null : capabilities.toString(),
                        item.getCmisFolder(),
                        item.getGuid()

                );
            } else {
                // While choosing a destination folder, documents cannot be opened.
                if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
                    return;
                }

                // avoid handling availability of unavailable files
                if (item.getUrl() == null && item.getCacheStatus() == FolderOrDocument.CacheStatus.NOT_CACHED) {
                    return;
                }

                // An expired document leads to a time extension request instead of being opened.
                if (FolderAndDocumentListAdapter.isExpiredDoc(item)) {
                    EmbeddedNotificationsListActivity.requestPermission(FolderAndDocumentListActivity.this,
                            getValnoRoAPIClient().getAccount(),
                            RequestPermissionTask.PermissionType.DOCUMENT,
                            PermissionRequestTypeExternalInterface.TIME_EXTENSION,
                            item.getGuid(),
                            item.getFolder(),
                            getString(R.string.document_no_view_permission_on_device_msg_file));
                    return;
                }

                // Last usage is recorded before the spotlight and permission checks, so it is
                // updated even when the document does not open.
                UpdateLastUsage(item);

                if (item.getPermissionsJson().getSpotlight()) {
                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, getString(R.string.view_document),
                            getString(R.string.document_view_on_web_only));
                    return;
                }

                // The permission request is shown only when none of the four ways to open the
                // document is allowed.
                if (!item.isViewable() && !item.canDownloadOriginal() && !item.isBeforeConversionOnDemand() && !item.isViewableInSmartOffice()) {
                    WDLog.getLog().debug(TAG, "show Request Permission Dialog name =" + item.getName() + " ,guid=" + item.getGuid());
                    CommonExceptionHandler.showRequestPermissionDialog(FolderAndDocumentListActivity.this, null, false, item.getGuid(), null, null, getValnoRoAPIClient().getAccount());

                } else {
                    // Offline: only fully cached documents that may be saved for offline can be opened.
                    if (!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {

                        FolderOrDocument.CacheStatus cacheStatus = item.getCacheStatus();
                        if (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
                                FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus)) {
                            // document is being cached
                            CommonExceptionHandler.handleError(FolderAndDocumentListActivity.this, ResultCode.DOCUMENT_CACHED_PARTIAL, null);
                        } else if (FolderOrDocument.CacheStatus.NOT_CACHED.equals(cacheStatus) || !item.canSaveForOffline()){
                            CommonExceptionHandler.handleError(FolderAndDocumentListActivity.this, ResultCode.DOCUMENT_NOT_FOR_OFFLINE, null);
                        }else {
                            handleViewOrDownloadDocument(item, null, mUserDetails);
                        }
                    } else{
                        handleViewOrDownloadDocument(item, null, mUserDetails);
                    }

                }
            }
        }
    }

    @Override
    public ListAdapter getListAdapter() {
        // When header or footer views are added, the list wraps the adapter. This returns the
        // inner adapter so callers get the item adapter.
        ListAdapter adapter = getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }

    private boolean handleViewOrDownloadDocument(final FolderOrDocument fod, final DocumentVersionJson dvj, final UserDataJson json) {
        // check restriction
        if (ValnoroUtils.shouldRestrictInternetDataTransfer(this) && NetworkHelper.isDataNetworkAvailable(this) && fod.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
            // display message to user
            String alertTitle = getString(R.string.no_wifi_dialog_title);
            String alertText;
            boolean isOSSettingsRestrictions = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
            if(isOSSettingsRestrictions)
                alertText = getString(R.string.no_wifi_view_action_dialog_os_text);
            else
                alertText = getString(R.string.no_wifi_view_action_dialog_text);
             AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(alertText)
                        .setTitle(alertTitle)
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        //do nothing.
                                    }
                                })
                        .create();
            // "Open" is offered only for the app's own restriction. With the OS background
            // restriction, the dialog can only be cancelled.
            if(!isOSSettingsRestrictions )
                alert.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.open),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // perform same as we wish to do regularly.
                                    handleViewOrDownloadDocument(fod, dvj, json, null, null, false);
                                }
                            });
            alert.setCancelable(false);
            alert.show();
            return true; // document handling was initiated (by displaying the alert)
        }

        // if user has no restrictions, do the usual handling.
        return handleViewOrDownloadDocument(fod, dvj, json, null, null, false);
    }

    private boolean handleViewOrDownloadDocument(final FolderOrDocument fod, final DocumentVersionJson dvj, final UserDataJson json,
                                                 final String force, final Boolean offChecked, final Boolean playChecked) {
        return checkPinRequirementAndProceed(fod, dvj, json, force, offChecked, playChecked);
    }

    private boolean checkPinRequirementAndProceed(final FolderOrDocument fod, final DocumentVersionJson dvj, final UserDataJson json,
                                                  final String force, final Boolean offChecked, final Boolean playChecked){

        if(isAccountChanged()){
            WDLog.getLog().debug(TAG, "checkPinRequirementAndProceed   curr=" + getValnoRoAPIClient().getAccount().name+" ,new account"+ ValnoRoAccountManager.getActiveAccount(FolderAndDocumentListActivity.this).name);
        }


        final UploadManager uploadManager = UploadManager.getUploadManager(this);
        // A document still uploading cannot be opened. It is remembered as the last selection and
        // the call reports handling as started.
        if (uploadManager.isDocumentBeingUploaded(fod.getGuid())) {
            // The document is still being uploaded
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.so_upload_currently_uploading_msg));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
            mLastSelectedFolderOrDoc = fod;
            return true;
        }

        // When the passcode dialog is posted, the document is kept as the last selection. When
        // proceeding directly, the last selection is cleared.
        if(pinRequiredAndPostDialog(FolderAndDocumentListActivity.this, fod)){
            mLastSelectedFolderOrDoc = fod;
            return true;
        }else{
            mLastSelectedFolderOrDoc = null;

            return viewOrDownloadDocument(fod,dvj,json,force,offChecked,playChecked);
        }
    }

    /**
     * invoke the passcode dialog in case server requires pin and it is not available.
     * @return true if pin check flow is currently running and false if no pin check should be done.
     */
    private static boolean pinRequiredAndPostDialog(final FolderAndDocumentListActivity activity, FolderOrDocument document){
        // check if activity status requires valnoro passcode, and if it is valid.
        // if valnoro passcode is required, and it is not set, signal to caller that the caller's
        // flow should terminate, and a notification to the user that passcode is needed will be
        // posted.
        if((ValnoroSingleton.abilities != null) && (document.getPermissionsJson() != null) && document.getPermissionsJson().isPinRequired()){

            // If OCL - put alert-dialog.
            if (!ValnoroSDKUtils.isMDMEnvironment(activity) &&
                    (!ValnoRoAccountManager.isPasscodeSet(activity))) {
                // show dialog explaining that a passcode must be set. on pressing ok, start set passcode activity.
                AlertDialog alert = new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.passcode_required_message))
                        .setTitle(activity.getString(R.string.view_document_error_passcode_required))
                        .setPositiveButton(activity.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // redirect to set-passcode
                                        PINLockActivity.startActivityForResult(activity, 0, true);
                                    }
                                })
                        .setNegativeButton(activity.getString(R.string.dismiss),null)
                        .show();
                // True means the caller must stop: the dialog is shown and the passcode screen
                // starts only when OK is pressed.
                return true;

            // no other condition (such as sufficient time from  previous pin) is currently checked.
        }else{
                // In an MDM environment, or once a passcode is set, the check passes and the
                // caller proceeds.
                return false;
            }
        }else{
            // With no abilities loaded, no permissions, or no pin requirement, no passcode check
            // is made.
            return false;
        }
    }
}
