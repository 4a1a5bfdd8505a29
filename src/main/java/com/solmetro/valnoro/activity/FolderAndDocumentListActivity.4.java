package com.solmetro.valnoro.activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.DocumentSearchBar;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity
        implements
        ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    public static Integer AUTOCOMPLETE_DELAY_MS = 500; // delay for autocompleting doc/folder matches

    private boolean existingTextTooShort;

    private FolderAndDocumentListAdapter mAdapter;
    private String mFolder;
    private String mWorkspace;
    private String mWorkspaceFolder;
    private String mFilePath;
    private String mCmisPath;
    private String mConnectorUuid;
    private String mFolderCapabilities;
    private Sort mSort = Sort.BY_NAME;

    private WorkspaceInfoJson mWorkspaceInfo;


    private DocumentSearchBar mSearchView;
    private ImageView mSearchCloseBtn;
    private Drawable mSearchCloseBtnDrawable;

    private boolean searchExpanded = false;

    private boolean searchCollapsing=false;

    private boolean searchTextChanging = false;

    private boolean searchSubmitted = false;

    private void inflateMenu(Menu mMenu) {
        if (mMenu == null) return;

        // While the search action view is expanded, the menu is left untouched, because clear()
        // and re-inflation would replace the expanded search item.
        if (this.mMenu != null &&
                this.mMenu.findItem(R.id.action_search) != null
                && MenuItemCompat.isActionViewExpanded(this.mMenu.findItem(R.id.action_search))) {
            return;
        }

        MenuInflater inflater = getMenuInflater();
        mMenu.clear();
        inflater.inflate(R.menu.folder_list_menu, mMenu);
        this.mMenu = mMenu;

        final MenuItem moreItem = mMenu.findItem(R.id.action_more);
        final MenuItem searchItem = mMenu.findItem(R.id.action_search);
        final MenuItem plusItem = mMenu.findItem(R.id.action_plus);

        final MenuItem selectItem = moreItem.getSubMenu().findItem(R.id.select);

        boolean useAdvancedSearch = (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && !invalidOriginatingFilterType());

        boolean hasNetwork = NetworkHelper.isDataNetworkAvailable(this);
        // In a filtered list, search does not depend on the network. An empty adapter always
        // disables search, whatever the network state.
        boolean enableSearch = isInFilteredList() ? true : hasNetwork;
        enableSearch = mAdapter.getCount() == 0 ? false : enableSearch;
        // with advanced search, search is disabled while a query is active or in workspace "-4"
        ValnoroUtils.setMenuIconState((ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null
                        && (inSearchMode() || "-4".equals(mWorkspace))) ? false : enableSearch,
                searchItem, useAdvancedSearch);

        if (mWorkspace == Constants.SEARCH_REQUEST) {
            searchItem.setVisible(false);
            configMenuItems(this,
                    mMenu,
                    mSearchView,
                    this,
                    getSupportActionBar().getThemedContext(),
                    mUserDetails,
                    mFolder,
                    mWorkspaceInfo,
                    true,
                    false,
                    null,
                    mAdapter.getSelectedItems().size(),
                    useAdvancedSearch);

        } else {
            configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar().getThemedContext(), mUserDetails, mFolder, mWorkspaceInfo, false,  isExchange(mWorkspace), (isInRoot() ? mWorkspace : null), mAdapter.getSelectedItems().size(), useAdvancedSearch);
        }

        // create search view
            if ((mWorkspace != Constants.SEARCH_REQUEST) || (useAdvancedSearch)) {
                // The search bar is created only once. Later menu passes keep the existing
                // instance and its listeners.
                if (null == mSearchView) {
                    mSearchView = new DocumentSearchBar(this, getValnoRoAPIClient(), mMenu, getSupportActionBar().getThemedContext(), searchItem, mFolder, mWorkspace, mUserDetails);
                    MenuItemCompat.setActionView(searchItem, mSearchView);
                    MenuItemCompat.setShowAsAction(searchItem, (MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW));
                    mSearchView.setMaxWidth(Integer.MAX_VALUE);
                }
                moreItem.setVisible(getFolderSelectionMode() == FolderSelectionMode.NONE);
                if ("-5".equals(mWorkspace)) {
                    mMenu.findItem(R.id.clear_recent).setVisible(true);
                    mMenu.findItem(R.id.sort).setVisible(false);
                }
            }


        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && searchItem != null && MenuItemCompat.getActionView(searchItem) instanceof ViewGroup) {
            final ViewGroup searchBar = (ViewGroup) MenuItemCompat.getActionView(searchItem);
            trimChildMargins(searchBar);
        }

        if (useAdvancedSearch) {
            configSearchView(searchItem);
        }


        // hide search while items are selected
        if (mAdapter.hasSelections()) {
            searchItem.setVisible(false);
        } else {
            searchItem.setVisible(true);
        }

        // These checks only ever hide the item. They must come after the selection check above,
        // which can set it visible again.
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) || getFolderSelectionMode() == FolderSelectionMode.MOVE
                || getFolderSelectionMode() == FolderSelectionMode.UPLOAD || getFolderSelectionMode() == FolderSelectionMode.CREATE) {
            searchItem.setVisible(false);
        }

        if (isPendingAcknowledgementFilesOnly() || isFavoriteFilesOnly()) {
            searchItem.setVisible(false);
        }

        // isEnabled starts true and can only be cleared. MOVE and UPLOAD need a network, MOVE also
        // needs MOVE_DOCS_FOLDERS, and any capability string without CRU_FOLDERS disables it. A
        // null capability string skips the capability checks.
        boolean isEnabled = true;
        if (getFolderSelectionMode() == FolderSelectionMode.MOVE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD) {
            isEnabled = hasNetwork;
            if (getFolderSelectionMode() == FolderSelectionMode.MOVE && mFolderCapabilities != null) {
                // Capabilities are matched as substrings of a single string, not as parsed values.
                int j = mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString());
                if (j < 0)
                    isEnabled = false;
            }
        }

        if (mFolderCapabilities != null) {
            int j = mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString());
            if (j < 0) {
                isEnabled = false;
            }
        }

        if (isInbox() || isSentItems()) {
            if (!NetworkHelper.isDataNetworkAvailable(this)) {
                isEnabled = false;
            }
        }

        boolean isUploadEnabled = false;
        if (mFolderCapabilities != null) {
            int j = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString());
            if (j > 0) {
                isUploadEnabled = true;
            }
        }

        // The upload capability alone is enough to enable the plus item even when isEnabled is
        // false.
        ValnoroUtils.setMenuIconState(isEnabled || isUploadEnabled, plusItem);
        // For Exchange, the send ability overrides the state set above and always enables the
        // item.
        if (isExchange(mWorkspace) && mBottomMenuCanSend) {
            ValnoroUtils.setMenuIconState(true, plusItem);
        }

        boolean plusItemVisible = !mAdapter.hasSelections() && mWorkspace != null && !isInFilteredList();
        if(!mBottomMenuCanCreate && !mBottomMenuCanSend && !mCanUploadToWorkspace || (isExchange(mWorkspace) && (getFolderSelectionMode() == FolderSelectionMode.CREATE || getFolderSelectionMode() == FolderSelectionMode.UPLOAD))){
            plusItemVisible = false;
        }
        // For Exchange, the capability-based enabled state does not affect visibility.
        if (!isExchange(mWorkspace)) {
            plusItemVisible = plusItemVisible && (isEnabled || isUploadEnabled);
        }
        plusItem.setVisible(plusItemVisible);
        // The more item is enabled only with at least two list entries; a single entry disables
        // it.
        ValnoroUtils.setMenuIconState(mAdapter.getCount() > 1, moreItem);
        selectItem.setTitle(mAdapter.hasSelections() ? R.string.clear_selection : R.string.select_folders_or_documents);

        mMenu.findItem(R.id.action_location_indicator).setVisible(mWorkspace != Constants.SEARCH_REQUEST && !isInRoot());

        setSelectAllVisibility();

        if (isExchange(mWorkspace)) {
            try {
                final MenuItem saveOfflineMenuItem = mMenu.findItem(R.id.save_offline);
                final MenuItem removeModeOfflineMenuItem = mMenu.findItem(R.id.remove_offline);

                saveOfflineMenuItem.setTitle(getString(R.string.mark_for_offline_access));
                removeModeOfflineMenuItem.setTitle(getString(R.string.remove_for_offline_access));

                final Pair<Boolean, Boolean> offlineExchange = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().isExchangeMarkedForOffline();
                // first holds the inbox state and second is used everywhere else. Exactly one of
                // the save and remove offline items is made visible.
                boolean isExchangeMarkForOffline = isInbox() ? offlineExchange.first : offlineExchange.second;

                if (!isExchangeMarkForOffline) {
                    saveOfflineMenuItem.setVisible(true);
                } else {
                    removeModeOfflineMenuItem.setVisible(true);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * This works depth-first over every descendant, but not the parent itself. It zeroes each
     * child's left margin and padding and removes its background.
     */
    private static void trimChildMargins(final ViewGroup parent) {
        for (int i = 0, n = parent.getChildCount(); i < n; i++) {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                trimChildMargins((ViewGroup) child);
            }
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = 0;
            }
            child.setBackground(null);
            child.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * mSearchView must already exist and contain search_close_btn, or the cast and getDrawable
     * fail.
     */
    private void configSearchView(final MenuItem itemSearch) {
        // setup my search view listeners
        mSearchCloseBtn = (ImageView) mSearchView.findViewById(R.id.search_close_btn);
        mSearchCloseBtnDrawable = mSearchCloseBtn.getDrawable();

        MenuItemCompat.setOnActionExpandListener(itemSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearchView.showMenuItems(false);

                boolean isProjectsOrPublicWorkspace = "-1".equals(mWorkspace) || "-2".equals(mWorkspace);
                // Returning false stops the item from expanding. Instead, an empty search request
                // is started for the projects and public workspaces, or wherever there is folder
                // context outside search mode.
                if (!isProjectsOrPublicWorkspace && ((mFolder == null && mWorkspaceFolder == null) || isInSearchMode())) {
                    // no folder context or already searching: just expand
                    return true;
                } else {
                    // start a new empty search request
                    mSearchView.onSearchRequest("");
                    return false;
                }
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // A collapse goes ahead only when searchCollapsing was set beforehand. Any other
                // collapse is vetoed by returning false and handled as back navigation instead.
                if (searchCollapsing) {
                    searchCollapsing = false;
                    mSearchView.showMenuItems(true);
                    return true;
                }

                searchCollapsing = false;
                handleBackPath();
                return false;
            }
        });

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSearchCloseButtonState();
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateSearchCloseButtonState();
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


            private String lastQuery;

            // The handler is bound to the main looper so the runnable can touch views and the
            // adapter.
            final Handler autocompleteHandler = new Handler(Looper.getMainLooper());
            private final Runnable autocompleteRunnable = new Runnable() {
                @Override
                public void run() {

                    // The search title is cleared before refreshing, so a stale title does not
                    // show over the new results.
                    final TextView txtTitle = (TextView)findViewById(R.id.search_title);
                    txtTitle.setVisibility(View.GONE);
                    txtTitle.setText("");

                    mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                    setListAdapter(mAdapter);
                }
            };

            @Override
            public boolean onQueryTextSubmit(String searchText) {
                
            searchText = getStrippedSearchText();  // get search string stripped of spans

            Pair<Boolean,String> emptyMarkerAndName = mAdapter.strEqualsEmptyLabel(searchText);
            if ((emptyMarkerAndName != null) && Boolean.TRUE.equals(emptyMarkerAndName.first)) { // Do not allow submit on *empty ...* label
                return true; // returning true prevents the submit
            }

            // During search, mFolder holds the query text and is passed to the adapter as the
            // folder argument.
            mFolder = searchText;
            
            if (mWorkspace == Constants.SEARCH_REQUEST) {
                updateAdvancedSearchSubTitle();
            }

            ValnoroUtils.hideSoftKeyboard(FolderAndDocumentListActivity.this);

            if (mMenu != null) {
                MenuItem moreMenuItem = mMenu.findItem(R.id.action_more);
                if (moreMenuItem != null)
                    moreMenuItem.setVisible(true);
            }
            // A pending autocomplete is dropped so it cannot run after the submit and update the
            // list a second time.
            autocompleteHandler.removeCallbacks(autocompleteRunnable);
            searchSubmitted = true;
            mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
            setListAdapter(mAdapter);

            // Returning false leaves the SearchView's own submit handling in place after the list
            // update.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String searchText) {
            // searchSubmitted is read once and then cleared. Only the first text change after a
            // submit can force an immediate refresh below.
            boolean lastSearchSubmission = searchSubmitted;
            searchSubmitted = false;

            if (searchTextChanging) {
                searchTextChanging = false;
                updateSearchCloseButtonState();
                // This nested call records the echoed text so the next real edit is compared
                // against what is actually shown.
                lastQuery = getStrippedSearchText();

                // If the echoed text is too short, any refresh already waiting is cancelled.
                if(mAdapter.isSearchTextTooShort(lastQuery)){
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                }
                // findItem is called on mMenu without a null check here.
                ValnoroUtils.setMenuIconState(true, mMenu.findItem(R.id.action_more));
                return false;
            }
            // This is computed from the previous query, before lastQuery is overwritten further
            // down.
            boolean existingTextLengthNotTooShort = lastQuery != null && !mAdapter.isSearchTextTooShort(lastQuery);

            String existingTextStripped = getStrippedSearchText();
            // A single deleted character is detected by length alone. For example, lastQuery
            // "abcd" (4) against the current text "abc" (3) counts as the delete key. Any other
            // difference does not.
            boolean deleteKeyPressed = lastQuery != null && lastQuery.length() == (existingTextStripped.length() + 1);

            Pair<Boolean,String> emptyMarkerAndName = mAdapter.strEqualsEmptyLabel(lastQuery);
            boolean existingTextIsEmptyLabel = (emptyMarkerAndName != null) && Boolean.TRUE.equals(emptyMarkerAndName.first);
            String strippedEmptyLabel = (emptyMarkerAndName == null) ? null : emptyMarkerAndName.second;
            // Clear the query when the empty label is being removed
            if (deleteKeyPressed && existingTextIsEmptyLabel || // Back Space click
                 !TextUtils.isEmpty(strippedEmptyLabel) && !TextUtils.isEmpty(searchText) && // the empty label was in the old query but not in the new one
                    lastQuery.toLowerCase().contains(strippedEmptyLabel) &&
                    !searchText.toLowerCase().contains(strippedEmptyLabel)
                    ) existingTextStripped = "";


            // The flag must be set before setQuery, because setQuery calls onQueryTextChange
            // again. That nested call sees the flag, clears it, records lastQuery and returns
            // early, so rewriting the text never starts a second round of processing.
            searchTextChanging=true;
            mSearchView.setQuery(existingTextStripped, false);

            // block dictation when the Good policy requires it
            final EditText editText= (EditText) mSearchView.findViewById(R.id.search_src_text);

            if(GDUtils.isGoodBlockAndroidDictation(FolderAndDocumentListActivity.this)){
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING);
                editText.setPrivateImeOptions("nm");
            }
                final int cursorPos = editText.getSelectionEnd();
                // The cursor is clamped to the rewritten text. For example, if the query is
                // cleared to "" while the cursor was at 5, the cursor moves to 0.
                editText.setSelection(cursorPos > existingTextStripped.length() ? existingTextStripped.length() : cursorPos);


                existingTextTooShort = mAdapter.isSearchTextTooShort(existingTextStripped);

                mFolder = existingTextStripped;
                lastQuery = mFolder;

                // This is a debounce. Any pending refresh is removed before posting a new one, so
                // each keystroke restarts the 500 ms wait and a quick burst of typing triggers
                // only one update.
                if (!existingTextTooShort) {
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.postDelayed(autocompleteRunnable, AUTOCOMPLETE_DELAY_MS);
                }

                // When the text drops below the minimum length, the list is refreshed immediately
                // instead of after the delay. This happens only if the previous text was long
                // enough or the change follows a submit. The empty-search layout is hidden first
                // so it does not stay over the refreshed list.
                if(existingTextTooShort && (existingTextLengthNotTooShort || lastSearchSubmission)){
                    findViewById(R.id.lay_empty_search).setVisibility(View.GONE);
                    autocompleteHandler.removeCallbacks(autocompleteRunnable);
                    autocompleteHandler.post(autocompleteRunnable);
                }

                if (mMenu != null) {
                    MenuItem moreMenuItem = mMenu.findItem(R.id.action_more);
                    if (moreMenuItem != null && !existingTextTooShort) {
                        moreMenuItem.setVisible(true);
                    }
                }
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true means the close is consumed, which happens only when the query is
                // already empty. With text present, the SearchView's default close handling runs.
                return ((mSearchView.getQuery().toString().isEmpty()));
            }
        });

        // searchExpanded makes the automatic expansion happen once, not on every menu rebuild.
        if (mWorkspace == Constants.SEARCH_REQUEST && !searchExpanded) {
            searchExpanded = true;
            MenuItemCompat.expandActionView(itemSearch);
            setQueryHint();
        }
    }

    /**
     * GLOBAL and any context not listed fall back to the general search hint.
     */
    private void setQueryHint() {
        String queryHint;
        SearchContext searchContext = getSearchContext();
        switch (searchContext) {
            case WORKSPACE:
                queryHint = getResources().getString(R.string.search_workspace);
                break;
            case FOLDER:
                queryHint = getResources().getString(R.string.search_folder);
                break;
            case INBOX:
            case SENT_ITEMS:
                queryHint = getResources().getString(R.string.search_hint);
                break;
            case TRANSIENT:
                queryHint = getResources().getString(R.string.search_hint_transient);
                break;
            case GLOBAL:
            default:
                queryHint = getResources().getString(R.string.search_hint_new);
                break;
        }

        mSearchView.setQueryHint(queryHint);
    }

    /**
     * Spans are stripped so comparisons and queries use only the plain characters typed.
     */
    private String getStrippedSearchText() {
        EditText editText= (EditText) mSearchView.findViewById(R.id.search_src_text);
        Editable searchText=editText.getText();
        return stripSpans(searchText);
    }

    /**
     * THREAD_POOL_EXECUTOR lets copy tasks run in parallel instead of on AsyncTask's serial
     * default.
     */
    private void executeCopyTaskInPool(CopyOriginalFileTask task){
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
