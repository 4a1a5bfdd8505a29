/*
 * Lists folders and documents and turns a tap into an activity launch with the action
 * "com.valnoro.intent.NAVIGATE". A folder tap records its workspace and path, so getWorkspace and
 * getFolder report the last folder opened, and sends both as extras. A viewable document sends its
 * guid and name instead. The instance is retained, so those fields survive configuration changes,
 * and the refresh callbacks do nothing.
 */
package com.solmetro.valnoro.activity;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;

public class FolderAndDocumentListFragment extends ListFragment implements
		NavigationFragment, ContentRefreshListener {

	private String mWorkspace;
	private String mFolder;
	private Sort mSort;
    private ValnoRoAPIClient mAPIClient;

	public FolderAndDocumentListFragment() {
		super();
	}

	public FolderAndDocumentListFragment(ValnoRoAPIClient apiClient) {
		super();
        mAPIClient = apiClient;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so mWorkspace, mFolder and mAPIClient, across configuration
		// changes such as rotation.
		setRetainInstance(true);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Single choice lets setItemChecked in onListItemClick highlight one row and clear the
		// previous one.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public void onRefreshStart(boolean isRefreshing) {
	}

	@Override
	public void OnAsyncRefresh() {

	}

	@Override
	public void onRefreshCompleted() {

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter must hold FolderOrDocument items, or this cast throws.
		FolderOrDocument docOrFolder = (FolderOrDocument) getListAdapter()
				.getItem(position);
		getListView().setItemChecked(position, true);
		Intent intent = new Intent("com.valnoro.intent.NAVIGATE");
		if (docOrFolder.isFolder()) {
			// The folder navigated to becomes the one that getWorkspace and getFolder tell.
			mWorkspace = docOrFolder.getRoom();
			mFolder = docOrFolder.getFullPath();
			intent.putExtra("workspace",
					docOrFolder.getRoom());
			intent.putExtra("folder",
					docOrFolder.getFullPath());
		} else {
			// A document that is not viewable still fires the navigation intent, only without
			// extras.
			if (docOrFolder.isViewable()) {
				intent.putExtra("guid",
						docOrFolder.getGuid()).putExtra(
						"document-name",
						docOrFolder.getName());

			}
		}
		startActivity(intent);
	}

	@Override
	public String getWorkspace() {
		return mWorkspace;
	}

	@Override
	public String getFolder() {
		return mFolder;
	}

}
