package com.solmetro.valnoro.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {


    public static Integer PAGE_SIZE = 100;

    private FolderAndDocumentListAdapter mAdapter;
    private Sort mSort = Sort.BY_NAME;
    private String mWorkspace;
    private String mFolder;
    private Dialog mLocationDialog;
    private Context mContext;
    private WorkspaceInfoJson mWorkspaceInfo;
    private String mWorkspaceFolder;

	    
  private void showLocationDialog(int row_x, int row_y){
	  mLocationDialog = new Dialog(this, R.style.MaterialDialogSheetAnimation);
	  LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final View contentView = layoutInflater.inflate(R.layout.location_dialog,null);
      mLocationDialog.setContentView(contentView);
      mLocationDialog.setCanceledOnTouchOutside(true);
      mLocationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
      mLocationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
      
      ImageView workspaces_icon = (ImageView) contentView.findViewById(R.id.workspaces_icon);
      LinearLayout workspace_icon = (LinearLayout) contentView.findViewById(R.id.workspace_icon);
      final LinearLayout locations_buttons = (LinearLayout) contentView.findViewById(R.id.locations_buttons); 
      
      float scale = getResources().getDisplayMetrics().density;
      // Converts dp to px, rounding to nearest: 15 dp at density 2.0 is (int) 30.5, which is 30
      // px.
      int padding15dp = (int) (15 * scale + 0.5f);
      int padding5dp = (int) (5 * scale + 0.5f);
      
      LinearLayout top_placeholder = (LinearLayout) contentView.findViewById(R.id.top_placeholder); 
      ViewGroup.LayoutParams params = top_placeholder.getLayoutParams();
      // Pushes the path rows down to the tapped row. For example, with density 2.0, padding5dp is
      // 10, so a row_y of 400 gives a 340 px placeholder.
      params.height = row_y - 6*padding5dp;
      top_placeholder.setLayoutParams(params);
      
      top_placeholder.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			mLocationDialog.dismiss();
			}
	  	});
      
      LinearLayout top_shade = (LinearLayout) contentView.findViewById(R.id.top_shade); 
      top_shade.setOnClickListener(new View.OnClickListener() {
  		public void onClick(View view) {
  			mLocationDialog.dismiss();
  			}
  	  	});
 
      final ViewTreeObserver observer= contentView.getViewTreeObserver();

      observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {        	  
              // The listener removes itself first so it runs only once. The show and setAttributes
              // calls below would otherwise trigger further layout passes and re-enter it.
              contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          
              WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
              // Copies the current window attributes so only gravity, position and size are
              // overridden.
              WMLP.copyFrom(mLocationDialog.getWindow().getAttributes());
      		  WMLP.gravity=Gravity.TOP | Gravity.LEFT;
      		  WMLP.x=0;
      		  WMLP.y=0;
      		  WMLP.width=WindowManager.LayoutParams.MATCH_PARENT;
      		  WMLP.height=WindowManager.LayoutParams.WRAP_CONTENT;  
      	      mLocationDialog.show();
      	      
      		  mLocationDialog.getWindow().setAttributes(WMLP);
    		  
          }
      });

      
      ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(), workspace_icon, getAccount(), this);
      workspaces_icon.setImageResource(getNavListAdapter().getWorkspacesIcon(mWorkspaceInfo));
      
      TextView workspace_name = (TextView) contentView.findViewById(R.id.workspace_name); 
      TextView workspaces_name = (TextView) contentView.findViewById(R.id.workspaces_name);
      workspace_name.setText(mWorkspaceInfo.getName());
      workspaces_name.setText(getNavListAdapter().getWorkspacesName(mWorkspaceInfo));
      
      LinearLayout parent_workspaces = (LinearLayout) contentView.findViewById(R.id.parent_workspaces); 
      parent_workspaces.setOnClickListener(new View.OnClickListener() {
  		public void onClick(View view) {
            if(mMenu != null) {
            	MenuItem findSubMenuItem = mMenu.findItem(R.id.action_more);
            	if (findSubMenuItem != null) {
            		ValnoroUtils.setMenuIconState(true, findSubMenuItem);
            	}
            }
  			getNavListAdapter().setWorkspaces(mWorkspaceInfo);
			Intent intent = new Intent(FolderAndDocumentListActivity.this, WorkspaceListActivity.class);
			intent.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(FolderAndDocumentListActivity.this));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			FolderAndDocumentListActivity.this.startActivity(intent);
  			}
  	  	});
                  
      LinearLayout parent_workspace = (LinearLayout) contentView.findViewById(R.id.parent_workspace);
      // The parent workspace row is hidden at the workspace root: when there is no folder, or when
      // a CMIS workspace is at "/".
      if ((mFolder == null) || (ValnoroSdkCmis.isWorkspaceCmis(mWorkspaceInfo.getId()) && (mFolder.equals("/")))) {
    	  parent_workspace.setVisibility(View.GONE);
      }
      parent_workspace.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
	          if (mFolder != null) {
	              String id = mWorkspaceInfo.getId();
	              String capabilities = mWorkspaceInfo.getRoomCapabilities().toString();
	              String name = mWorkspaceInfo.getName();
	              FolderAndDocumentListActivity.startActivity(FolderAndDocumentListActivity.this, id, null, null,
	                  	name, null, null, mUserDetails, false, false, capabilities);
	          }
	          mLocationDialog.dismiss();
			}
	  	});
      
      try{
	  	ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
        FolderJson currentFolderJson = valnoRoApiManager.getCacheOnlyApiClient().getFolder(mWorkspaceInfo.getId(), mFolder);
        // On a cache miss, the current folder is found through the parent id of the first loaded
        // list item. Items are either WDFolder or WDFile, so each cast is tried in turn. If both
        // fail, parentId stays "".
        if (currentFolderJson == null && mFolder.contains("/") && (mAdapter.getCount() > 0)){
			// try get already loaded folder
        	String parentId = "";
			try {
				parentId = String.valueOf(((WDFolder)mAdapter.getItem(0)).getParentFolderId());
			} catch (Exception e) {
				try {
					parentId = String.valueOf(((WDFile)mAdapter.getItem(0)).getParentFolderId());
					} catch (Exception e1) {
							WDLog.getLog().printStackTrace(e1);
						}
				}
        	currentFolderJson = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient().getFolder(mWorkspaceInfo.getId(), parentId);
        }
	  	
        if (currentFolderJson != null ) {
        	ArrayList<WDFolder> fullPathFolders = new ArrayList<WDFolder>();
        	
        	// A leading slash is stripped so split does not yield an empty first segment: "/A/B/C"
        	// becomes "A/B/C", which splits to ["A","B","C"].
        	String fullPathOfFolder = currentFolderJson.getFullPath().startsWith("/") ? currentFolderJson.getFullPath().substring(1) : currentFolderJson.getFullPath();
        	String[] folderArray = fullPathOfFolder.split("/");

        	// Walks up the parent chain and inserts each folder at index 0, so the list ends up
        	// root-first. The walk stops at a folder with no parent id, or after the first folder
        	// for iManage workspaces.
        	while(currentFolderJson != null)
        	{
	        	fullPathFolders.add(0,new WDFolder(currentFolderJson));
	        	if((currentFolderJson.getParentId() == null) || IManageUtil.isImanage(mWorkspaceInfo.getId()))
	        		break;
	        	currentFolderJson = ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolder(currentFolderJson.getRoom(), currentFolderJson.getParentId().toString());
        	}
        	
	        // Starts at length - 2 so the last path segment, the current folder itself, gets no
	        // row. Rows run from the nearest parent up to the root: for "A/B/C" the rows are B,
	        // then A.
	        for (int i = folderArray.length - 2; i >= 0; i--)
			{
	            LinearLayout folder = new LinearLayout(mContext);
	            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            params2.gravity=Gravity.CENTER_VERTICAL;
	            folder.setLayoutParams(params2);
	            folder.setOrientation(LinearLayout.HORIZONTAL);
	            folder.setPadding(padding15dp, padding5dp, padding15dp, padding5dp);
	            
	            FolderOrDocument d = null;
		        
		        int j;
		        // The tag is the first folder whose name equals the segment, so with duplicate
		        // names the one nearest the root wins.
		        for (j = 0; j < fullPathFolders.size(); j++)
		        {
		            d = fullPathFolders.get(j);
		            if(d.getName() != null && d.getName().equals(folderArray[i]))
		            {	            	
			            folder.setTag(d);
			            break;
		            }
		        }
		        // With no name match, this falls back to position i. That relies on the root-first
		        // list lining up with the path segments. If the list is shorter, the outer catch
		        // stops building further rows.
		        if(j == fullPathFolders.size()) {
		            d = fullPathFolders.get(i);
		            folder.setTag(d);
		        }
	            
	            LinearLayout imageFolder = new LinearLayout(mContext);
	            boolean isSharedFolder = false;
	            // A folder counts as shared only when its permissions are explicitly not
	            // inherited; null counts as not shared.
	            if (d.getIsPermsInherited() != null) {
	            	isSharedFolder = d.getIsPermsInherited() ? false : true;
                }
	            // The cast holds because the path list contains only WDFolder entries.
	            String userFolderPermission = ((WDFolder) d).getFolderRole();
	            Set<WorkspaceCapabilityType> folderCapabilities = ((WDFolder) d).getFolderCapabilities();
	            ValnoroUtils.SetFolderIconResource(this, imageFolder,
	            		isSharedFolder, userFolderPermission, folderCapabilities, false, (mWorkspace != null ? mWorkspace : d.getRoom()), false);
	            folder.addView(imageFolder);

	            TextView vname = new TextView(mContext);
	            vname.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            vname.setPadding(padding15dp, padding5dp, 0, 0);
	            vname.setText(folderArray[i]);
	            vname.setEllipsize(TextUtils.TruncateAt.END);
	            vname.setTextColor(getResources().getColor(android.R.color.black));
	            vname.setSingleLine(true);
	            vname.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
	            folder.addView(vname);   

	            locations_buttons.addView(folder);
	            folder.setOnClickListener(new View.OnClickListener() {
	        		public void onClick(View view) {
	        			FolderOrDocument tagedData = (FolderOrDocument)(view.getTag());
	
	        				if (tagedData != null) {
	        					try
	        					{
	        						// Tries the cache first and goes to the synced client only
	        						// when a data network is available. Any failure is logged and
	        						// the dialog is still dismissed.
	        						FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(tagedData.getRoom(), tagedData.getId().toString());
	        						if(folderJson == null && NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this))
	        							folderJson = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(tagedData.getRoom(), tagedData.getId().toString());
	        						
	        						WDFolder folder = new WDFolder(folderJson);
	        						FolderAndDocumentListActivity.startActivity(FolderAndDocumentListActivity.this, folder.getRoom(),
	        								folder.getId().toString(), null,
	        								folder.getName(),	"", null,
											mUserDetails, false, false,
	        								folder.getFolderCapabilities().toString(), folder.getCmisFolder(), folder.getGuid());	        						        						
									}	
									catch (Exception e)									
									{
										WDLog.getLog().printStackTrace(e);
									}	        					
	        				}
	        				
	        				mLocationDialog.dismiss();
	        			}
	        	  	});		        
			}

        }
        else {
            	// With no folder info, the parent workspace row is hidden when a workspace folder
            	// is set.
            	if (mWorkspaceFolder != null) {
            		parent_workspace.setVisibility(View.GONE);
            	}
        }   
      } catch(Exception e){WDLog.getLog().printStackTrace(e);}
      
	    // Shows the dialog even if building the path failed. The first layout pass after this call
	    // runs the listener above, which pins the window to the top-left at full width.
	    mLocationDialog.show();
	  }
  
  @Override
  public void offLineSaveRemove(Object mObject, boolean isOffLine){
	  		// The cast happens before the instanceof check, so every object passed here must be a
	  		// FolderOrDocument. Only saving a workspace marks the adapter row offline at once.
	  		FolderOrDocument mNewObject = ((FolderOrDocument)mObject);
	  		if(mObject instanceof WDWorkspace){
	  			if(isOffLine){
	  				//save for offline
	  				handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(),false,((WDWorkspace) mObject).getWorkspaceJson());
	  				mAdapter.setOffline(mNewObject, true);
	  			}else{
	  				//remove from offline
	  				handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(),((WDWorkspace) mObject).getWorkspaceJson(), false, true);
	  			}
	  		}else{
	  			if(isOffLine){
	  				//save for offline
	  				handleSaveOperationWiFiDialogIfNeeded(mNewObject, false);
	  			}else{
	  				//remove from offline
	  				handleRemoveItemFromOffline(mNewObject, false);
	  			}
	  		}
	  	}

	/**
	 * Stars or unstars items. When the server supports workspace and folder favorites, everything
	 * goes in one request. Otherwise only documents are marked, per workspace, and the folder and
	 * workspace sets are ignored.
	 */
	private void markFavoritesTask (final Set<String> workspacesToMark, final Set<String> foldersToMark, final Map<String, List<String>> mapRootToMark, final boolean addToFavirites){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request is sent. It reloads the first page of
				// cached favorites into the list.
				try{
					PagingItemListJson json = null;				
					ValnoRoApiManager valnoRoApiManager =	ValnoRoComponentManager.getValnoRoApiManager();
					if(isFavoriteFilesOnly() && mAdapter != null){
						// Any sort other than by name, ascending or descending, maps to modified
						// date. The descending flag is the inverse of the sort's ascending flag.
						json = mAdapter.getListFavoriteDocuments(valnoRoApiManager.getCacheOnlyApiClient(), mSort != Sort.BY_NAME && mSort != Sort.BY_NAME_DEC ? ApiDocumentOrderSDS.MODIFIED_DATE : ApiDocumentOrderSDS.NAME, !mSort.getAscending(), 0, PAGE_SIZE, null);
					}
					 
					if(json != null)
					{
						FolderAndDocumentList dataFromServer = new FolderAndDocumentList(json);
						if(mAdapter != null){
							mAdapter.repopulate(dataFromServer.getItems());
							refreshLeftPane();
						}
					}
				}catch(Exception e){ WDLog.getLog().printStackTrace(e);}
			}

			@Override
			protected Void doInBackground(Void... params) {
						
				if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
					
				Set<String> docsToMark = new HashSet<>();
					for (String workspaceGuid : mapRootToMark.keySet()) {
						docsToMark.addAll(mapRootToMark.get(workspaceGuid));
					}
					// mark ws, folders and docs in one request
					MarkItemsStarredJson body = new MarkItemsStarredJson();
					// Empty sets are left out of the request body rather than sent empty.
					if (docsToMark.size() > 0) {
						body.setDocumentGuids(docsToMark);
					}
					if (foldersToMark.size() > 0) {
						body.setFolderGuids(foldersToMark);
					}
					if (workspacesToMark.size() > 0) {
						body.setWorkspaceGuids(workspacesToMark);
					}
					body.setValue(addToFavirites);  
					ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

					// A failed combined request is only printed. The list refresh below still
					// runs.
					try {
						valnoRoApiManager.getWebOnlyApiClient().markItemsStarred(body);
						
						if(isAllOfflineFilesOnly()){
							//refresh meta of marked file
							for (String docId : docsToMark) {
								valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docId);
							}								
						}
					} catch (ValnoroSDKException e) {								
						e.printStackTrace();
					}
				} 	//mark docs per workspace when ws and folder favorites are not supported
				else {
					for (String workspaceGuid : mapRootToMark.keySet()){
						
						Set<String> docsToMark = new HashSet<>();
						docsToMark.addAll(mapRootToMark.get(workspaceGuid));
						
						try {
							ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
							// A null or "0" workspace key goes to the endpoint without a
							// workspace; any other key is marked within that workspace. A failure
							// for one workspace is logged and the loop moves on to the next.
							if(workspaceGuid != null && workspaceGuid.compareTo("0") != 0)
							{
								MarkDocumentsSelectionVdrJson body = new MarkDocumentsSelectionVdrJson();
								body.setValue(addToFavirites);
								body.setDocumentGuids(docsToMark);
								body.setValue(addToFavirites);
								body.setOperation("STARRED");
								valnoRoApiManager.getWebOnlyApiClient().mark(workspaceGuid, body);
							}
							else
							{
								MarkDocumentsSelectionSdsJson body = new MarkDocumentsSelectionSdsJson();
								body.setDocumentGuids(docsToMark);
								body.setValue(addToFavirites);
								body.setOperation("STARRED");
								valnoRoApiManager.getWebOnlyApiClient().mark(body);
							}	
							
							if(isAllOfflineFilesOnly()){
								//refresh meta of marked file
								for (String docId : docsToMark) {
									valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docId);
								}								
							}
						} catch (Exception e) {								
							WDLog.getLog().printStackTrace(e);
						}
					}				
				}
				
				// Refreshes on the background thread only for views that are not favorites-only,
				// or that are pending-acknowledgement or offline views. onPostExecute then
				// rebuilds the shown list.
				if(mAdapter != null &&
						(!isFavoriteFilesOnly() || isPendingAcknowledgementFilesOnly() || isAllOfflineFilesOnly()))
					mAdapter.refreshList(false);
				
				return	null;
			}

			@Override
			protected void onPostExecute(Void result) {
				try{
					// The adapter may be gone by the time the task finishes, so nothing is updated
					// then.
					if(mAdapter == null) return;
					if (isFavoriteFilesOnly() || isAllOfflineFilesOnly() || isPendingAcknowledgementFilesOnly()) {										
						updateDocuemntFilteredList();
					}					
					else
					{					
						mAdapter.repopulate(mAdapter.refreshList(true).getItems());
						mAdapter.notifyDataSetChanged();					
					}
				}catch(Exception e){ WDLog.getLog().printStackTrace(e);}
			}
		}.executeOnExecutor(Executors.newFixedThreadPool(Util.MAX_TOTAL_THREAD_POOL_ALLOWED), new Void[0]);
	}	

/**
 * The last sort is stored under a separate key for inbox, sent items and all other lists.
 */
private String getSortPrefKey(){
	
	if(isInbox()) return "lastSortInbox";
	else if(isSentItems()) return "lastSortSentItems";
	else return "lastSort";
	}
}
