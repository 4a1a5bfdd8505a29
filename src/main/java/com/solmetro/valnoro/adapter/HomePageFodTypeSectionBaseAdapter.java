/*
 * Base for home-page sections whose rows are documents, folders and workspaces, with the subclass
 * supplying the fetch through performAction. update first fills the list from the cache-only
 * client. When allowed and a data network is available, asyncRefreshList then repeats the fetch
 * through the synced client on a worker thread, re-reads the cache, converts the JSON items to
 * WDFile, WDFolder or WDWorkspace objects and repopulates. getView draws each single row through a
 * FodViewHolder. The menu button on a row opens a context menu dialog whose clicks come back
 * through one shared listener to the workspace or file-and-folder handlers.
 */
package com.solmetro.valnoro.adapter;

import android.accounts.Account;
import android.app.Dialog;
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
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class HomePageFodTypeSectionBaseAdapter extends HomePageSectionBaseAdapter<FolderOrDocument, ItemListJson> {

	public HomePageFodTypeSectionBaseAdapter(ValnoRoApiManager apiManager, ValnoRoAPIClient valnoroApi, HomePageActivity activity,
                                             HomePageListener homePageListener, ExpandedListView list, View contentLayout,
			View emptyLayout, View loadingAnimation, View menuHeader, View menuFooter, TextView sectionTitleTextView,
			ImageView sortSetupImgBtn, Boolean isSortDescending) {
		super(apiManager, valnoroApi, activity, homePageListener, list, contentLayout, emptyLayout,
				loadingAnimation, menuHeader, menuFooter, sectionTitleTextView, sortSetupImgBtn, isSortDescending);

		showNoResults();
		// One listener serves every item of the context menus built below. The tag on the clicked
		// view tells which kind of item the menu was built for, and the view id tells which action
		// was chosen; tags of any other type are ignored.
		setContextMenuClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Object objectTag = v.getTag();
                int id = v.getId();

                if (objectTag instanceof WorkspaceInfoJson) {  // Workspace context-menu
                	workspaceOnClick((WorkspaceInfoJson) objectTag, id);
                } else if (objectTag instanceof FolderOrDocument) {  // Single file/folder context-menu
                    TextView menuButtonTxt = (TextView) v.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                    // Upload is taken as currently allowed when the menu button's text equals the
                    // allow-upload string. Without that text view the flag is false.
                    boolean currentAllowUpload = null != menuButtonTxt && mActivity.getString(R.string.collaboration_allow_upload).contentEquals(menuButtonTxt.getText());
                    FolderOrDocument fod = (FolderOrDocument) objectTag;
                    // Inbox items map to room "-1" and outbox items to "-2"; any other item passes
                    // its own room.
                    String room = ValnoroUtils.isInbox(fod) ? "-1" : ValnoroUtils.isOutbox(fod) ? "-2" : fod.getRoom();
                    fodOnClick(fod, id, currentAllowUpload, room);
                }
            }
        });
	}

	/**
	 * Runs the chosen workspace action while the dialog is still open, then dismisses the dialog
	 * if there is one.
	 */
	private void workspaceOnClick(WorkspaceInfoJson workspace, int itemId) {
		Dialog dialog = getContextMenuDialog();
		AbstractBaseListActivity.workspaceContextMenuOnClick(mActivity, getAccount(), itemId, workspace, dialog, mActivity.getUserDetails());
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void myOnClicked(View v) {
		if (mHomePageListener != null) {
			mHomePageListener.onItemClicked();
		}

		// Any click other than the menu button only closes the open menu.
		if (v.getId() != R.id.btnShowMenu) {
            getContextMenuDialog().dismiss();//don't show the menu
            return;
        }

        //menu icon clicked
        FolderOrDocument fod = (FolderOrDocument) v.getTag();
        // The previous menu is closed before a new dialog replaces it, so the old dialog is not
        // left showing.
        if (getContextMenuDialog()!=null) getContextMenuDialog().dismiss();

        List<WorkspaceInfoJson> workspacesList;
        // A workspace row gets the workspace menu layout and a one-item workspace list. Any other
        // row gets the file-and-folder menu layout, a one-item list and the section id "-4".
        if (fod instanceof WDWorkspace){
            WDWorkspace wsFod = (WDWorkspace) fod;
            setContextMenuDialog(new WDMenuDialog(v.getContext(), R.layout.workspace_row_item_menu_dialog));
            workspacesList = new ArrayList<WorkspaceInfoJson>();
            workspacesList.add(wsFod.getWorkspaceJson());
            WorkspaceListAdapter.prepareRowDialog(mActivity, getAccount(), wsFod.getWorkspaceJson(), getContextMenuDialog(), workspacesList, getContextMenuClickListener());
        } else {
            setContextMenuDialog(new WDMenuDialog(v.getContext(), R.layout.folder_and_document_row_item_menu_dialog));
            List<FolderOrDocument> list = new ArrayList<FolderOrDocument>();
            list.add(fod);
            FolderAndDocumentListActivity.prepareRowDialog(mActivity, getAccount(),
                    mActivity.getUserDetails(), list, fod, getContextMenuDialog(), getContextMenuClickListener(),
                    "-4", null);
        }
        getContextMenuDialog().show();
    }

	@Override
	public void update(boolean localOnly, boolean isRefresh) {
		// Example: localOnly false with no data network gives localOnlyRefresh true, so only the
		// cached items are shown and no background fetch starts. The cached list is always shown
		// first.
		boolean localOnlyRefresh = localOnly || !NetworkHelper.isDataNetworkAvailable(mActivity);
		List<FolderOrDocument> itemList = getObjectsFromLocal();
		repopulateData(itemList,isRefresh);
		if (!localOnlyRefresh) {
			asyncRefreshList(isRefresh);
		}
	}

	@Override
	public void asyncRefreshList(final boolean isRefresh) {
		// The result pairs the converted items with the server's total count; onPostExecute uses
		// only the items.
		new AsyncTask<Void, Void, Pair<ArrayList<FolderOrDocument>, Integer>>() {
			@Override
			protected Pair<ArrayList<FolderOrDocument>, Integer> doInBackground(Void... params) {
				try {
					ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
					// The synced client's result is passed to performPostAction and then
					// discarded. The items shown come from the cache-only read that follows.
					ValnoRoApiClient apiClient = apiManager.getSyncedCacheApiClient();
                    ItemListJson json = performAction(apiClient);
                    performPostAction(json);

                    apiClient = apiManager.getCacheOnlyApiClient();
					json = performAction(apiClient);
					// A missing response or item list becomes an empty list with total 0, not a
					// fallback to the cache.
					if ((json == null) || (json.getItems() == null)) {
						return new Pair<ArrayList<FolderOrDocument>, Integer>(new ArrayList<FolderOrDocument>(), Integer.valueOf(0));
					}

					ArrayList<FolderOrDocument> fodList = getFodList(json.getItems());

					// The set of rooms the items reference is handed to ensureWorkspacesInDb on
					// the worker thread before returning.
					ensureWorkspacesInDb(mActivity, getAccount(), getRoomsSet(fodList));
					return new Pair<ArrayList<FolderOrDocument>, Integer>(fodList, Integer.valueOf(json.getTotal()));

				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				// Reached only after an exception, which makes onPostExecute fall back to the
				// cached list.
				return null;
			}

			@Override
			protected void onPostExecute(final Pair<ArrayList<FolderOrDocument>, Integer> filesListFromWeb) {
				super.onPostExecute(filesListFromWeb);
				List<FolderOrDocument> itemList = filesListFromWeb != null ? filesListFromWeb.first : null;
				if (itemList == null) {
					itemList = getObjectsFromLocal();
				}
				// mFinishedWebLoad is set even when the fetch failed and the cached list is used.
				mFinishedWebLoad = true;
				repopulateData(itemList,isRefresh);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public Set<String> getRoomsSet(List<FolderOrDocument> fodList) {
		// Null rooms are skipped and repeats collapse, so three items in one room give a set of
		// one.
		Set<String> workspacesSet = new HashSet<String>();
		for (FolderOrDocument fod : fodList) {
			String room = fod.getRoom();
			if (room != null) {
				workspacesSet.add(room);
			}
		}
		return workspacesSet;
	}

	@Override
	public List<FolderOrDocument> getObjectsFromLocal() {
		// Returns an empty list when the cache has nothing and null when the read throws; update
		// hands either one to repopulateData as is.
		try {
			ValnoRoApiClient apiClient = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
			ItemListJson json = performAction(apiClient);
			if ((json == null) || (json.getItems() == null)) {
				return new ArrayList();
			}
			return getFodList(json.getItems());

		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
			return null;
		}
	}

	private static ArrayList<FolderOrDocument> getFodList(List<? extends BaseJson> itemJsonList) {
		ArrayList<FolderOrDocument> fodList = new ArrayList<FolderOrDocument>();
		for (BaseJson baseJson : itemJsonList) {
			// Only items for which hasExtRepoType is true are kept; the others are skipped before
			// conversion.
			if (!ValnoroSDKUtils.hasExtRepoType(baseJson)) {
				continue;
			}
			FolderOrDocument fod = getFod(baseJson);
			if (fod != null) {
				fodList.add(fod);
			}
		}
		return fodList;
	}

	/**
	 * Maps each JSON type to its model class; any other type yields null, which getFodList drops.
	 */
	private static FolderOrDocument getFod(BaseJson baseJson) {
		if (baseJson instanceof DocumentJson) {
			return new WDFile((DocumentJson) baseJson);
		}
		if (baseJson instanceof FolderJson) {
			return new WDFolder((FolderJson) baseJson);
		}
		if (baseJson instanceof WorkspaceInfoJson) {
			return new WDWorkspace((WorkspaceInfoJson) baseJson);
		}
		return null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mHomePageListener != null) {
			mHomePageListener.onItemClicked();
		}
		FolderOrDocument fod = (FolderOrDocument) getItem(position);

        performItemClick(fod);
	}

	/**
	 * Builds the same single-item file-and-folder menu as myOnClicked, with section id "-4", into
	 * the dialog it is given.
	 */
	public void prepareRowDialog(HomePageActivity activity, Account account, Dialog dialog,
                                 View.OnClickListener onclickListener, FolderOrDocument currentFod) {
		List<FolderOrDocument> filesList = new ArrayList<FolderOrDocument>();
		filesList.add(currentFod);
		FolderAndDocumentListActivity.prepareRowDialog(activity, account, mActivity.getUserDetails(), filesList, currentFod,
                dialog, onclickListener, "-4", null);
	}

	//called only for single FOD rows
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base view is used when the base returns one; otherwise a single folder or document
		// row is built here.
		View customView = super.getView(position, convertView, parent);
		if (null != customView){
			return customView;
		}
        FodViewHolder holder;
        // A recycled view is reused only when it carries a holder. Otherwise a fresh row is
        // inflated and its holder is stored in the tag.
        if (convertView == null || convertView.getTag() == null) {
            View rowView = inflater.inflate(R.layout.rowlayout, null);
            convertView = rowView;
            ImageView icon = ( ImageView ) rowView.findViewById( R.id.icon );
            LinearLayout iconPh = (LinearLayout) rowView.findViewById(R.id.icon_ph);
            TextView name = ( TextView ) rowView.findViewById( R.id.name );
            TextView description = (TextView) rowView.findViewById(R.id.description);
            TextView descriptionEllipsized = (TextView) rowView.findViewById(R.id.descriptionEllipsized);
            ImageView imgBtnShowMenu = (ImageView) rowView.findViewById(R.id.btnShowMenu);
            ImageView downloadStatusIcon = (ImageView) rowView.findViewById(R.id.imgDownloadStatus);
            TextView location = ( TextView ) rowView.findViewById( R.id.location );
            ImageView favorites = ( ImageView ) rowView.findViewById( R.id.imgFavorites );
            ImageView collaboration = ( ImageView ) rowView.findViewById( R.id.imgCollaboration );
            ImageView previousVersion = ( ImageView ) rowView.findViewById( R.id.imgPreviousVersions );
            TextView numOfVersions = ( TextView ) rowView.findViewById( R.id.numOfVersions );
            ImageView selectionOn = (ImageView) rowView.findViewById(R.id.icon_selection_on);
            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.saveForOfflineProgress);
            ImageView btnCancelProgress = (ImageView) rowView.findViewById(R.id.cancel_progress);
            ImageView imgLock = (ImageView) rowView.findViewById(R.id.imgLock);
            LinearLayout statusIconsLayout = (LinearLayout) rowView.findViewById(R.id.statusIconsLayout);
            TextView savingForOffline = (TextView) rowView.findViewById(R.id.saving_for_offline);
            ImageView forceUpload = (ImageView) rowView.findViewById(R.id.force_upload);
            ImageView readAckIndicator = (ImageView) rowView.findViewById(R.id.imgIndicationReadAck);
            RelativeLayout detailsLayout = (RelativeLayout) rowView.findViewById(R.id.details_layout);

            holder = new FodViewHolder(icon, iconPh, name, description, descriptionEllipsized, imgBtnShowMenu, downloadStatusIcon,
                    location, favorites, collaboration, previousVersion, numOfVersions, selectionOn, progressBar, btnCancelProgress,
                    imgLock, statusIconsLayout, savingForOffline, forceUpload, readAckIndicator, detailsLayout);
            convertView.setTag(holder);
        } else {
            holder = (FodViewHolder) convertView.getTag();
        }
        // With no item at the position, the menu button is hidden and the row is returned without
        // further binding.
        final FolderOrDocument fod = (FolderOrDocument) getItem(position);
        if (fod != null) {
            // Expired documents hide the menu button but keep its space, since an INVISIBLE view
            // still takes part in layout.
            if (FolderAndDocumentListAdapter.isExpiredDoc(fod)) {
                holder.btnShowMenu.setVisibility(View.INVISIBLE);
            } else {
                holder.btnShowMenu.setVisibility(View.VISIBLE);
                holder.btnShowMenu.setTag(fod);
                holder.btnShowMenu.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myOnClicked(v);
                    }
                });
            }
            // Tapping the row's description area acts as a list item click at this position, with
            // no list or view passed.
            holder.descriptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onListItemClick(null, null, position, 0);
                }
            });
        } else {
            holder.btnShowMenu.setVisibility(View.GONE);
            return convertView;
        }

        // A failure while setting the icon is logged, and the rest of the row is still bound.
        try {
            FolderAndDocumentListAdapter.setRowViewIcon(mActivity, mApiManager, mApiClient, null, holder, fod, false);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

		// The ellipsis setting defaults to on when unset; on keeps the name to one line.
		boolean isTurnOnEllipsisType = ValnoroSDKUtils.getSharedPreferences(mActivity).getBoolean("turn_on_ellipsize", Boolean.TRUE);
        holder.name.setSingleLine(isTurnOnEllipsisType);
        // Example: a 60-character name shows in the small style only when ellipsis is off. With
        // ellipsis on, or with 57 characters or fewer, it shows in the medium style.
        holder.name.setText(fod.getName());

        //font size
        holder.name.setTextAppearance(fod.getName().length() > 57 && !isTurnOnEllipsisType ? android.R.style.TextAppearance_Small
                : android.R.style.TextAppearance_Medium);
        //setting default color to black
        holder.name.setTextColor(android.graphics.Color.BLACK);

        //restoring default values for progress-bar related views
        holder.saveForOfflineProgress.setVisibility(View.GONE);
        // Recycled rows may still show these views from an earlier item, so they are hidden on
        // every bind.
        holder.btnCancelProgress.setVisibility(View.GONE);
        holder.forceUpload.setVisibility(View.GONE);

        // Exactly one of these two detail setters runs, chosen by isFolder.
        if (fod.isFolder()) {
			FolderAndDocumentListAdapter.setFolderAndWorkspaceDetail(mApiManager, mApiClient, mActivity, holder, fod, true, null, null, false, null);
        }

		if (!fod.isFolder()) {
			FolderAndDocumentListAdapter.setFileDetail(mApiClient, mActivity, fod, holder, false, false, null, null, null, null);
        }
        FolderAndDocumentListAdapter.setFavoritesLockCollaborationIcons(holder, fod);

        setCacheStatus(fod, holder, convertView);
        // The row view is recorded under the item's guid, replacing any view stored for it before.
        mRows.put(fod.getGuid(), convertView);
		return convertView;

	}

	@Override
	public void updateAfterSort() {
		update(true, true);
	}

    /**
     * Adds nothing to the shared row holder; it only passes each found view to the base
     * constructor.
     */
    private static class FodViewHolder extends FolderAndDocumentListAdapter.ViewHolder{
        public FodViewHolder(ImageView icon, LinearLayout iconPh, TextView name, TextView description, TextView descriptionEllipsized,
                             ImageView imgBtnShowMenu, ImageView downloadStatusIcon,
                             TextView location, ImageView favorites, ImageView collaboration, ImageView previousVersion,
                             TextView numOfVersions, ImageView selectionOn, ProgressBar progressBar, ImageView btnCancelProgress,
                             ImageView imgLock, LinearLayout statusIconsLayout, TextView savingForOffline,
                             ImageView forceUpload, ImageView readAckIndicator, RelativeLayout detailsLayout) {
            super(icon, iconPh, name, description, descriptionEllipsized, imgBtnShowMenu, downloadStatusIcon,
                    location, favorites, collaboration, previousVersion, numOfVersions, selectionOn, progressBar, btnCancelProgress,
                    imgLock, statusIconsLayout, savingForOffline, forceUpload, readAckIndicator, detailsLayout);
        }
    }

}
