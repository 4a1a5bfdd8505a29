/*
 * Builds and draws the entries of a navigation drawer: Home, the workspace and external repository
 * groups, local collections such as recent, offline and favorite items, inbox and sent items, and
 * a tail of notifications, permission requests and settings. updateList fills the list from
 * singleton and cache data on the calling thread. An AsyncTask then counts permission requests off
 * the main thread, and its onPostExecute appends the tail entries. getView inflates one row per
 * entry and attaches a click listener; depending on the entry and the current activity, the click
 * either filters the open WorkspaceListActivity or starts another activity after the drawer
 * closes. The current, initial and first non-Home selections are static fields, so every adapter
 * instance shares them and they survive moving between activities.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.EmbeddedNotificationsListActivity;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.PermissionRequestsListActivity;
import com.solmetro.valnoro.activity.ValnoroPreferencesActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseDrawerActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.IManageDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.IManageWorkspacePermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A plain BaseAdapter whose list is changed in place by updateList and its AsyncTask, each
 * followed by notifyDataSetChanged; row highlighting is driven by the static selection fields
 * rather than by ListView choice state.
 */
public class NavigationListAdapter extends BaseAdapter
{
    /**
     * Entries in display order. updateList clears and refills it, onPostExecute appends to it on
     * the main thread, and getView, the lookup methods and the selection setters all read it.
     */
    private List<DrawerItem> mItems = new ArrayList<>();
    private AbstractBaseDrawerActivity mActivity;
    private LayoutInflater inflater;
    /**
     * The highlighted entry. Because it is static, a selection made in one activity's drawer is
     * still highlighted in the next. It is compared by display name and type rather than identity,
     * because each updateList creates new DrawerItem objects.
     */
    private static DrawerItem mItemSelected;
    /**
     * Reset to false at the start of each updateList and set to true as soon as any non-null
     * workspace has gone through add().
     */
    private static boolean mHasWorkspaces;
    /**
     * First entry selected since the last clearSelections; resetItemSelected returns to it. Every
     * writer assigns it only while it is null, except the combined assignments in updateList and
     * add() that fill it together with an empty mItemSelected.
     */
    private static DrawerItem mInitialItemSelected;
    /**
     * First selection that is not Home, used by openNonHomeInitialWorkspace; clearSelections
     * leaves it unchanged.
     */
    private static DrawerItem mNonHomeInitialWorkspaceSelected;
    /**
     * Display language seen at the last onPostExecute, or at class load before that; a difference
     * tells onPostExecute that the entry labels were just created in another language.
     */
    private static String mDisplayLanguage = Locale.getDefault().getDisplayLanguage();
	/**
	 * Stored by updateList for isEnableReadConfirmation and forwarded when a folder and document
	 * list is opened from a collection entry.
	 */
	private UserDataJson mUserDetails;
    
    /**
     * Views looked up in one inflated row; a new Holder is built on every getView call and is not
     * kept on the row, whose tag holds the DrawerItem instead.
     */
    public class Holder
    {
        TextView tvTitle;
        TextView tvDesc;
        LinearLayout ivIcon;
    }

    /**
     * Moves the selection to the first non-Home entry. When none was recorded, the initial
     * selection is stored as that entry, so later calls keep using it. Nothing is selected unless
     * the last updateList added at least one workspace.
     */
    public static void openNonHomeInitialWorkspace()
    {
        if (mNonHomeInitialWorkspaceSelected == null)
        {
            mNonHomeInitialWorkspaceSelected = mInitialItemSelected;
        }

        if (mHasWorkspaces)
        {
            mItemSelected = mNonHomeInitialWorkspaceSelected;
        }
    }

    /**
     * Keeps only the activity and its inflater; the list stays empty and getCount returns 0 until
     * updateList runs.
     */
    public NavigationListAdapter(AbstractBaseDrawerActivity a)
    {
        mActivity = a;

        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Position doubles as the id, so ids do not follow an entry when the list is rebuilt or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // The recycled view is returned only for an out-of-range position; every valid entry gets
        // a newly built row below.
        View row = view;

        // Positions at or past the end of the current list fall through to the placeholder branch
        // at the bottom.
        if (mItems != null && mItems.size() > position)
        {
            final DrawerItem item = mItems.get(position);
            String itemName = item.getDisplayName();
            int count = item.getNumOfSubItems();

            // A divider is a bare layout 2 pixels high with a gray background and no tag, so it
            // has no click listener and updateSelectedItemUI skips it.
            if (item.getItemType() == DrawerItem.DrawerItemType.DIVIDER)
            {
                row = new RelativeLayout(mActivity);
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 2));
                row.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));

                return row;
            }

            // we need to create new list row
            Holder holder = new Holder();
            // With a null parent, layout attributes on the XML root are not applied; the list
            // supplies the row's layout params.
            row = inflater.inflate(R.layout.drawer_row_layout, null);
            holder.tvTitle = (TextView)row.findViewById(R.id.rowTitle);
            holder.tvDesc = (TextView)row.findViewById(R.id.rowDesc);
            holder.ivIcon = (LinearLayout)row.findViewById(R.id.rowIcon);

            holder.tvTitle.setText(itemName);
            
            // Badge text from the entry's count: 0 leaves it empty, 1 to 99 show the number, and
            // anything larger shows "+99", so a count of 150 displays as "+99".
            String hasAlerts = "";
            if (count != 0)
            {
            	hasAlerts = count > 99 ? "+99" : String.valueOf(count);
            }

            // The DrawerItem goes in the tag; the click listeners read it back from the clicked
            // view, and updateSelectedItemUI uses a non-null tag to tell entry rows from dividers.
            row.setTag(item);

            // A separate icon layout is inflated for each row and placed into the row's icon
            // container at the end of this branch; icon_back receives the chosen drawable.
            View wsIconView = inflater.inflate(R.layout.ws_and_folder_icon_layout, null);
            ImageView iconBack = (ImageView)wsIconView.findViewById(R.id.icon_back);
            ImageView iconAdditional = (ImageView)wsIconView.findViewById(R.id.icon_additional);
            // Default icon; the branches below replace it according to the entry type.
            int icon = R.drawable.workspace_left_pane;

            // Entries that open a fixed collection or screen; their clicks all go through
            // openExchangeOrFilter.
            if (item.getItemType() == DrawerItem.DrawerItemType.INBOX
                    || item.getItemType() == DrawerItem.DrawerItemType.SENT_ITEMS
                    || item.getItemType() == DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE
                    || item.getItemType() == DrawerItem.DrawerItemType.FAVORITES
                    || item.getItemType() == DrawerItem.DrawerItemType.RECENT_ITEMS
                    || item.getItemType() == DrawerItem.DrawerItemType.SETTINGS
                    || item.getItemType() == DrawerItem.DrawerItemType.PERMISSION_REQUESTS
                    || item.getItemType() == DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT
                    || item.getItemType() == DrawerItem.DrawerItemType.EMBEDDED_NOTIFICATIONS)
            {
                if (item.getItemType() == DrawerItem.DrawerItemType.INBOX)
                {
                    icon = R.drawable.wd_ic_move_to_inbox_black_24dp;
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.SENT_ITEMS)
                {
                    icon = R.drawable.wd_ic_inbox_arrow_up_black_24dp;
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE)
                {
                    icon = R.drawable.wd_ic_flight_black_24dp;
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.FAVORITES)
                {
                    icon = R.drawable.wd_ic_star_black_24dp;
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT)
                {
                    icon = R.drawable.wd_ic_indication_read_ack;
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.RECENT_ITEMS)
                {
                    icon = R.drawable.wd_ic_access_time_black_24dp;

                    //for recent items we always want to show icon instead of hasAlerts
                    holder.tvDesc.setVisibility(View.INVISIBLE);
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.PERMISSION_REQUESTS)
                {
                    icon = R.drawable.wd_ic_shield_black_24dp;
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.SETTINGS)
                {
                    icon = R.drawable.wd_ic_settings_black_24dp;
                    // Settings never shows a count badge.
                    holder.tvDesc.setVisibility(View.INVISIBLE);
                }

                if (item.getItemType() == DrawerItem.DrawerItemType.EMBEDDED_NOTIFICATIONS)
                {
                    icon = R.drawable.wd_ic_notifications_black_24dp;
                }

                // Repaints the tapped row as selected right away, before openExchangeOrFilter
                // updates the static selection and schedules the navigation.
                row.setOnClickListener(new View.OnClickListener() 
                {                     
                    @Override
                    public void onClick(View v) 
                    {
                       final DrawerItem item = (DrawerItem)v.getTag();

                       updateSelectedItemUI(v);
                       openExchangeOrFilter(item);
                    }
                });

            }
            else if (item.getItemType() == DrawerItem.DrawerItemType.HOME)
            {
                // Converts 20 dp to pixels with rounding: at density 2.0 this is 20 * 2.0 + 0.5 =
                // 40.5, which the cast truncates to 40.
                int padding = (int)(20 * mActivity.getResources().getDisplayMetrics().density + 0.5f);

                row.setPadding(0, padding, 0, padding);

                icon = R.drawable.wd_ic_home_black_24dp;
                holder.tvDesc.setVisibility(View.INVISIBLE);
                item.setIconResourceId(icon);

                row.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final DrawerItem item = (DrawerItem)v.getTag();
                        // Captured before mItemSelected is overwritten below, so the finish check
                        // in the runnable sees the entry that was selected before this tap.
                        boolean isOnInBox = mItemSelected != null && mItemSelected.getItemType() == DrawerItem.DrawerItemType.INBOX;

                        if (item.getItemType() != DrawerItem.DrawerItemType.SETTINGS)
                        {
                            mItemSelected = item;
                        }

                        if (mInitialItemSelected == null)
                        {
                            mInitialItemSelected = item;
                        }

                        final boolean isOnINBox = isOnInBox;
                        Handler handler = new Handler();

                        // The runnable is posted before closeDrawer is called further down; it
                        // waits 400 ms if the drawer was open at the time of the tap and otherwise
                        // runs on the next pass of the message loop.
                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // While a folder is being chosen for an upload, tapping Home does
                                // not navigate at all.
                                if (FolderAndDocumentListActivity.getFolderSelectionMode() == AbstractBaseListActivity.FolderSelectionMode.UPLOAD) {
                                    return;
                                }

                                WorkspaceListActivity.setRefreshOnResume(true);

                                Intent i = new Intent(mActivity, HomePageActivity.class);
                                // CLEAR_TOP together with SINGLE_TOP brings an existing
                                // HomePageActivity to the front and finishes the activities above
                                // it, instead of stacking another instance.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mActivity.startActivity(i);

                                // Finishes the current activity when it is a root with no
                                // workspaces in the singleton, or a folder list showing its root,
                                // unless the previous selection was Inbox and there are no
                                // workspaces. For example, a root activity with zero workspaces
                                // finishes when the tap came from Favorites and stays when it came
                                // from Inbox.
                                if( ((mActivity.isRoot() && (ValnoroSingleton.getAllWorkspaces() == null || ValnoroSingleton.getAllWorkspaces().size() == 0)) ||
                                        (mActivity instanceof FolderAndDocumentListActivity && ((FolderAndDocumentListActivity)mActivity).isInRoot()) )
                                        && (!isOnINBox || (ValnoroSingleton.getAllWorkspaces() != null && ValnoroSingleton.getAllWorkspaces().size() != 0)))
                                {
                                    mActivity.finish();
                                }
                            }
                        }, mActivity.isDrawerOpen() ? 400 : 0);

                        // Called after posting, so the 400 ms choice above reflects whether the
                        // drawer was open before this tap.
                        mActivity.closeDrawer();
                    }
                });

            }
            else
            {
                // The internal workspace group gets the plain workspace icon; every other
                // repository type starts from the CMIS icon and may be replaced below.
                icon = item.getItemType() == DrawerItem.DrawerItemType.VALNORO ? R.drawable.workspace_left_pane : R.drawable.workspace_left_pane_cmis;
                
                if (item.getItemType() == DrawerItem.DrawerItemType.SHAREPOINT || item.getItemType() == DrawerItem.DrawerItemType.GEMS_SHAREPOINT)
                {
                    icon = R.drawable.workspace_left_pane_sharepoint;
                }
                else if(item.getItemType() == DrawerItem.DrawerItemType.GEMS_SHAREPOINT_ONLINE)
                {
                    icon = R.drawable.wd_workspace_left_pane_sharepoint_online;
                }
				else if(item.getItemType() == DrawerItem.DrawerItemType.ONE_DRIVE || item.getItemType() == DrawerItem.DrawerItemType.GEMS_ONE_DRIVE)
                {
                    icon = R.drawable.wd_ic_onedrive_black_24dp;
                }
				else if(item.getItemType() == DrawerItem.DrawerItemType.IMANAGE)
                {
                    icon = R.drawable.wd_workspace_left_pane_imanage;
                }
                else if(item.getItemType() == DrawerItem.DrawerItemType.DROPBOX)
                {
                    icon = R.drawable.wd_ic_dropbox_black_24dp;
                }
				else if(item.getItemType() ==  DrawerItem.DrawerItemType.IMANAGE_CLOUD){
                    icon= R.drawable.wd_workspace_left_pane_imanage;
                }

                // Stored on the entry so getWorkspacesIcon can later return the icon of the group
                // a workspace belongs to.
                item.setIconResourceId(icon);

                row.setOnClickListener(new View.OnClickListener() 
                {                     
                    @Override
                    public void onClick(View v) 
                    {                         
                       final DrawerItem item = (DrawerItem)v.getTag();

                       // Assigned before repainting so that a later getView of this entry also
                       // paints it selected.
                       mItemSelected = item;
               
                       updateSelectedItemUI(v);
                       
                       // Inside the workspace list the tap filters in place. From any other
                       // activity the workspace list is started 100 ms later, carrying the active
                       // account as an extra.
                       if (mActivity instanceof WorkspaceListActivity)
                       {                           
                           ((WorkspaceListActivity)mActivity).applyWorkspaceFilter(item);
                       }
                       else
                       {
                           Handler handler = new Handler();
                                   
                           handler.postDelayed(new Runnable() 
                           {
                               @Override
                               public void run() 
                               {
                                   Intent i = new Intent(mActivity, WorkspaceListActivity.class);
                                   i.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(mActivity));
                                   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                   mActivity.startActivity(i);
                               }                      
                           }, 100);
                       }                  

                        mActivity.closeDrawer();
                    }
                });
            }
            // Clears any earlier tint first; only the selected entry is tinted below.
            iconBack.setColorFilter(null);

            // Matches by display name and type because the selection may be an object from an
            // earlier build of the list.
            if (mItemSelected != null && mItemSelected.getDisplayName().compareTo(item.getDisplayName()) == 0 && mItemSelected.getItemType() == item.getItemType()) 
            {                
                int color = mActivity.getResources().getColor(R.color.left_pane_selected);               
                ((TextView)row.findViewById(R.id.rowTitle)).setTextColor(color);
                ((TextView)row.findViewById(R.id.rowDesc)).setTextColor(color);
                // A LightingColorFilter with multiplier 0 and the selected color as the added
                // value turns every RGB channel into that color while keeping alpha, so the icon's
                // shape is drawn solid in the selected color.
                iconBack.setColorFilter(new LightingColorFilter(0, color));
            }
            
            holder.tvDesc.setText(hasAlerts);
            iconBack.setImageResource(icon);
            // Empties the container before adding this row's icon layout.
            holder.ivIcon.removeAllViews();
            holder.ivIcon.addView(wsIconView);

        }
        else
        {
            // Out of range: the given view is returned if there is one, otherwise a 2-pixel gray
            // placeholder built like a divider.
            if (view == null)
            {
                row = new RelativeLayout(mActivity);
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 2));
                row.setBackgroundColor(mActivity.getResources().getColor(R.color.light_gray));
            }
        }

        return row;
    }

    /**
     * Rebuilds the list in place. In order it adds Home and a divider when the server supplies
     * HOME, the Workspaces entry and one group per workspace type, and external connectors that
     * are not already listed. Then it sorts these entries and appends the fixed collections, Inbox
     * and Sent. The list is published with notifyDataSetChanged before an AsyncTask appends
     * notifications, permission requests and settings. An exception in the synchronous part is
     * logged and leaves the list as far as it had been built.
     */
    public synchronized void updateList(UserDataJson userDetails)
    {
        try {
            this.mUserDetails = userDetails;
            mItems.clear();

            boolean selectionDone = false;
            // Home exists only when the server-dependent HOME value is set. selectionDone records
            // that Home or Workspaces took an empty selection in this pass, which keeps the first
            // connector from taking it later.
            boolean showHome = ServerDependentValues.getValue(ServerDependentValues.Value.HOME) != null;

            if (showHome)
            {
                DrawerItem home = new DrawerItem(mActivity.getString(R.string.home), 0, DrawerItem.DrawerItemType.HOME, null);

                mItems.add(home);
                mItems.add(new DrawerItem("", 0, DrawerItem.DrawerItemType.DIVIDER, null));

                // Home takes the selection only when nothing is selected; a selection from an
                // earlier build is kept.
                if (mItemSelected == null)
                {
                    mItemSelected = mInitialItemSelected = home;
                    selectionDone = true;
                }
            }

            ValnoroUtils.updateExternalRepos(false);

            mHasWorkspaces = false;

            // Workspaces are processed only when asyncUpdateWorkspacesInSingleton returns true and
            // the singleton holds a list, and a copy of that list is iterated.
            if (ValnoroUtils.asyncUpdateWorkspacesInSingleton(mActivity) && ValnoroSingleton.getAllWorkspaces() != null)
            {
                List<WorkspaceInfoJson> allWS = new ArrayList<>();
                allWS.addAll(ValnoroSingleton.getAllWorkspaces());
                
                // a single Workspaces entry is added for the first non-external workspace
                for (WorkspaceInfoJson ws : allWS)
                {
                    if (ws == null || ws.getExternalIdentifier() != null)
                    {
                        continue;
                    }

                    DrawerItem item = new DrawerItem(mActivity.getString(R.string.workspaces), 0, DrawerItem.DrawerItemType.VALNORO, null);

                    mItems.add(item);

                    // Recorded as the first non-Home entry only if nothing was recorded before.
                    // Likewise it becomes the selection only when none exists, and then also
                    // filters the workspace list if that is the current activity.
                    if (mNonHomeInitialWorkspaceSelected == null)
                    {
                        mNonHomeInitialWorkspaceSelected = item;
                    }

                    if (mItemSelected == null)
                    {
                        selectionDone = true;
                        mItemSelected = mInitialItemSelected = item;

                       applyFilter();
                    }
                    
                    break;
                }
                
                // Every non-null workspace goes through add(), internal ones included. An internal
                // workspace resolves to type VALNORO and the Workspaces label, so it finds the
                // entry added above and raises its count; with three internal workspaces that
                // entry ends with a count of 3.
                for (WorkspaceInfoJson ws : allWS)
                {
                    if (ws != null)
                    {
                        add(ws);
                        mHasWorkspaces = true;
                    }
                }
            }
                       
            // Connectors are iterated in HashMap order, so the order in which they are added is
            // unspecified; the sort below sets the final order.
            Map<String, ListExternalConnectorsResultJson> map = new HashMap<>();
            map.putAll(ValnoroSdkCmis.getExternalRepos());
            
            boolean externalFound = false;
            
            for (ListExternalConnectorsResultJson element : map.values())
            {
                final String itemName = element.getExternalRepositoryName();                
                boolean isFoundItem = false;
                
                // A connector is skipped when an entry of an external repository type already
                // carries its repository name, such as a group created by add(). Home, Workspaces
                // and divider entries never count as a match.
                for (DrawerItem item : mItems)
                {                    
                    switch(item.getItemType())
                    {
                        case CMIS:
                        case SHAREPOINT:
                        case IMANAGE:
                        case IMANAGE_CLOUD:
                        case DROPBOX:
                        case GEMS_CMIS:
                        case GEMS_CIFS:
                        case GEMS_SHAREPOINT:
                        case GEMS_SHAREPOINT_ONLINE:
						case ONE_DRIVE:
                        case GEMS_ONE_DRIVE:
                        case GEMS_CMIS_ONLINE:
                        {                           
                            isFoundItem = item.getDisplayName().equals(itemName) ? true : false;
                        }break;                        
                        default:
                            isFoundItem = false;
                    }
                    
                    if (isFoundItem)
                    {
                        break;
                    }
                }
                
                if (!isFoundItem)
                {
                    // Connector types map one to one onto drawer types, except SHAREPOINT_V30,
                    // which shares GEMS_SHAREPOINT; any type not listed stays CMIS.
                    DrawerItem.DrawerItemType itemType = DrawerItem.DrawerItemType.CMIS;
                    
                    switch(element.getExternalRepositoryType())
                    {
                        case SHAREPOINT:
                            itemType = DrawerItem.DrawerItemType.SHAREPOINT;
                            break;
                        case GEMS_CIFS:
                            itemType = DrawerItem.DrawerItemType.GEMS_CIFS;
                            break;
                        case GEMS_CMIS:
                            itemType = DrawerItem.DrawerItemType.GEMS_CMIS;
                            break;
                        case GEMS_SHAREPOINT:
                            itemType = DrawerItem.DrawerItemType.GEMS_SHAREPOINT;
                            break;
                        case GEMS_SHAREPOINT_ONLINE:
                            itemType = DrawerItem.DrawerItemType.GEMS_SHAREPOINT_ONLINE;
                            break;
                        case ONE_DRIVE:
                            itemType = DrawerItem.DrawerItemType.ONE_DRIVE;
                            break;
                        case GEMS_ONE_DRIVE:
                            itemType = DrawerItem.DrawerItemType.GEMS_ONE_DRIVE;
                            break;
                        case SHAREPOINT_V30:
                            itemType = DrawerItem.DrawerItemType.GEMS_SHAREPOINT;
                            break;
                        case GEMS_CMIS_ONLINE:
                            itemType = DrawerItem.DrawerItemType.GEMS_CMIS_ONLINE;
                            break;
						case IMANAGE:
                            itemType = DrawerItem.DrawerItemType.IMANAGE;
							break;
						case DROPBOX:
                            itemType = DrawerItem.DrawerItemType.DROPBOX;
							break;
                        case IMANAGE_CLOUD:
                            itemType = DrawerItem.DrawerItemType.IMANAGE_CLOUD;
                            break;
                    }
                    
                    DrawerItem exWS = new DrawerItem(itemName, 0, itemType, element.getExternalRepositoryUuid());
                    mItems.add(exWS);

                    // Selected only when no workspace was added, this is the first connector added
                    // in this pass, and Home did not take the selection in this pass; the initial
                    // and non-Home records are filled only if they are empty.
                    if (!mHasWorkspaces && !externalFound && !(showHome && selectionDone))
                    {
                        mItemSelected = exWS;

                        if (mInitialItemSelected == null)
                        {
                            mInitialItemSelected = exWS;
                        }

                        if (mNonHomeInitialWorkspaceSelected == null)
                        {
                            mNonHomeInitialWorkspaceSelected = exWS;
                        }

                        applyFilter();
                    }

                    externalFound = true;
                }
            }
                        
            // Sorted only when a workspace or connector entry exists. Home compares first, a
            // VALNORO entry compares as an empty name, and all others compare by lower-cased
            // display name. Collections.sort is stable, so ties keep their order: Home, divider,
            // Workspaces, OneDrive, Dropbox becomes Home, divider, Workspaces, Dropbox, OneDrive.
            if (externalFound || mHasWorkspaces)
            {
                Collections.sort(mItems, new Comparator<DrawerItem>()
                {
                    @Override
                    public int compare(DrawerItem item1, DrawerItem item2)
                    {
                        if (item1.getItemType() == DrawerItem.DrawerItemType.HOME)
                        {
                            return -1;
                        }

                        if (item2.getItemType() == DrawerItem.DrawerItemType.HOME)
                        {
                            return 1;
                        }

                        if (item1.getItemType() == DrawerItem.DrawerItemType.VALNORO)
                        {
                            return "".compareTo(item2.getDisplayName().toLowerCase());
                        }

                        if (item2.getItemType() == DrawerItem.DrawerItemType.VALNORO)
                        {
                            return item1.getDisplayName().toLowerCase().compareTo("");
                        }

                        return item1.getDisplayName().toLowerCase().compareTo(item2.getDisplayName().toLowerCase());
                    }
                    
                });
                
                // Appended after sorting so the divider stays below the repository entries.
                mItems.add(new DrawerItem("", 0, DrawerItem.DrawerItemType.DIVIDER, null));
            }

            // Fixed entries follow. The offline and favorites counts come from the cache-only
            // client, and both stay 0 if either call throws before it is assigned.
            DrawerItem recentItemsItem = new DrawerItem(mActivity.getString(R.string.recent_items), 0, DrawerItem.DrawerItemType.RECENT_ITEMS, null);
            mItems.add(recentItemsItem);
            int savedForOfflineCount = 0;
            int favoritesCount = 0;
            
            try
            {
                savedForOfflineCount = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getSavedForOfflineLastCount();
                favoritesCount = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getMarkedFavoritesCount();
            }
            catch (Exception e)
            {
                // nothing to do;
            }

            DrawerItem savedForOfflineItem = new DrawerItem(mActivity.getString(R.string.saved_for_offline),
                    savedForOfflineCount, DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE, null);
            mItems.add(savedForOfflineItem);

            DrawerItem favoritesItem = new DrawerItem(mActivity.getString(R.string.favorites), favoritesCount, DrawerItem.DrawerItemType.FAVORITES, null);
            mItems.add(favoritesItem);

            // Pending acknowledgement appears only when the user's abilities enable read
            // confirmation and the server supplies READ_ACKNOWLEDGED.
            if (isEnableReadConfirmation() && ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null)
            {
                DrawerItem pendingAcknowledgementItem = new DrawerItem(mActivity.getString(R.string.pending_acknowledgement), 0,
                        DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT, null);
                mItems.add(pendingAcknowledgementItem);
            }

            // Defaults to (0, 0); the cache call may return null instead, which the check below
            // handles.
            Pair<Integer, Integer> inboxAndSent = new Pair<>(0, 0);

            try
            {
                inboxAndSent = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getExchangeLastCount();
            }
            catch (Exception e)
            {
                // nothing to do;
            }

            int inbox = 0;
            int sent = 0;

            // A null half counts as 0. A negative value n becomes -n - 1, so -1 gives 0 and -5
            // gives 4; non-negative values are used as they are.
            if (inboxAndSent != null)
            {
                inbox = inboxAndSent.first == null ? 0 : inboxAndSent.first;
                sent = inboxAndSent.second == null ? 0 : inboxAndSent.second;

                if (inbox < 0)
                {
                    inbox = inboxAndSent.first * -1 - 1;
                }
                if (sent < 0)
                {
                    sent = inboxAndSent.second * -1 - 1;
                }
            }


            // Dividers surround the Inbox and Sent entries; the entries appended by onPostExecute
            // follow the last divider.
            mItems.add(new DrawerItem("", 0, DrawerItem.DrawerItemType.DIVIDER, null));            
            DrawerItem inboxItem = new DrawerItem(mActivity.getString(R.string.inbox), inbox, DrawerItem.DrawerItemType.INBOX, null);
            mItems.add(inboxItem);
            DrawerItem sentItem = new DrawerItem(mActivity.getString(R.string.sent_items), sent, DrawerItem.DrawerItemType.SENT_ITEMS, null);
            mItems.add(sentItem);
            mItems.add(new DrawerItem("", 0, DrawerItem.DrawerItemType.DIVIDER, null));

            // Publishes the list built so far; onPostExecute calls notifyDataSetChanged again once
            // the tail entries are added.
            notifyDataSetChanged();

            // Runs on the thread pool executor instead of the default serial executor, so it does
            // not queue behind other AsyncTasks.
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    // Sums request counts over six lists: document requests and folder requests,
                    // each fetched with the flag pairs (false, false), (true, false) and (true,
                    // true). Each list's items are cast to the JSON type expected for that call,
                    // and the size of every item's permission request list is added.
                    int numOfPermissionReq = 0;
                    Boolean isTransient = false;
                    try
                    {
                        ItemListJson permissionRequestsListResultJsons = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listDocumentsPermissionRequests(null, isTransient, isTransient);

                        if (permissionRequestsListResultJsons != null && permissionRequestsListResultJsons.getItems() != null)
                        {
                            ArrayList<DocumentPermissionRequestsResultsJson> documentPermission = (ArrayList<DocumentPermissionRequestsResultsJson>)permissionRequestsListResultJsons.getItems();
                            for (DocumentPermissionRequestsResultsJson docuResultsJson : documentPermission)
                            {
                                numOfPermissionReq = numOfPermissionReq + docuResultsJson.getPermissionRequests().size();
                            }
                        }

                        ItemListJson permissionTransientRequestsListResultJsons = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listDocumentsPermissionRequests(null, true, isTransient);

                        if (permissionTransientRequestsListResultJsons != null && permissionTransientRequestsListResultJsons.getItems() != null)
                        {
                            ArrayList<TransientDocumentPermissionRequestsResultsJson> transientDocumentPermission = (ArrayList<TransientDocumentPermissionRequestsResultsJson>)permissionTransientRequestsListResultJsons.getItems();
                            for (TransientDocumentPermissionRequestsResultsJson transientDocumentPermissionRequestsResultsJson : transientDocumentPermission)
                            {
                                numOfPermissionReq = numOfPermissionReq + transientDocumentPermissionRequestsResultsJson.getPermissionRequests().size();
                            }
                        }

                        ItemListJson iManageDocPermissionRequestsResult = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listDocumentsPermissionRequests(null, true, true);
                        if (iManageDocPermissionRequestsResult != null && iManageDocPermissionRequestsResult.getItems() != null)
                        {
                            ArrayList<IManageDocumentPermissionRequestsResultsJson> iManageDocResults =
                                    (ArrayList<IManageDocumentPermissionRequestsResultsJson>)iManageDocPermissionRequestsResult.getItems();
                            for (IManageDocumentPermissionRequestsResultsJson iManageDocResult : iManageDocResults)
                            {
                                numOfPermissionReq = numOfPermissionReq + iManageDocResult.getPermissionRequests().size();
                            }
                        }

                        ItemListJson collaborationRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listFolderPermissionRequests(null, isTransient, isTransient);

                        if (collaborationRequests != null && collaborationRequests.getItems() != null)
                        {
                            ArrayList<FolderPendingPermissionRequestsJson> collabrequests = (ArrayList<FolderPendingPermissionRequestsJson>)collaborationRequests.getItems();
                            for (FolderPendingPermissionRequestsJson collabrequest : collabrequests)
                            {
                                numOfPermissionReq = numOfPermissionReq + collabrequest.getPermissionRequests().size();
                            }
                        }

                        ItemListJson collaborationTransientRequests = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listFolderPermissionRequests(null, true, isTransient);

                        if (collaborationTransientRequests != null && collaborationTransientRequests.getItems() != null)
                        {
                            ArrayList<TransientFolderPermissionRequestsResultsJson> collabrequests = (ArrayList<TransientFolderPermissionRequestsResultsJson>)collaborationTransientRequests.getItems();
                            for (TransientFolderPermissionRequestsResultsJson collabrequest : collabrequests)
                            {
                                numOfPermissionReq = numOfPermissionReq + collabrequest.getPermissionRequests().size();
                            }
                        }

                        ItemListJson iManageWorkspacePermissionRequestsResult = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listFolderPermissionRequests(null, true, true);
                        if (iManageWorkspacePermissionRequestsResult != null && iManageWorkspacePermissionRequestsResult.getItems() != null)
                        {
                            ArrayList<IManageWorkspacePermissionRequestsResultsJson> iManageWorkspaceResults =
                                    (ArrayList<IManageWorkspacePermissionRequestsResultsJson>)iManageWorkspacePermissionRequestsResult.getItems();
                            for (IManageWorkspacePermissionRequestsResultsJson iManageWorkspaceResult : iManageWorkspaceResults)
                            {
                                numOfPermissionReq = numOfPermissionReq + iManageWorkspaceResult.getPermissionRequests().size();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A failure skips the remaining fetches; the total counted so far is still
                        // returned.
                        WDLog.getLog().printStackTrace(e);
                    }
                    return numOfPermissionReq;
                }

                @Override
                protected void onPostExecute(Integer numOfPermissionReq)
                {
                    // Runs on the main thread, so it can change mItems and notify the list
                    // directly.
                    super.onPostExecute(numOfPermissionReq);

                    boolean embeddedNot = showEmbeddedNotifications();

                    // Finds where an earlier tail block starts, if one was already appended. It
                    // looks for the first notifications entry when those are shown, otherwise the
                    // permission requests entry when the server has them, otherwise settings. If
                    // none is present, pos stays -1 and nothing is removed.
                    int pos = -1;
                    for (int i = 0; i < mItems.size(); i++)
                    {
                        if ((embeddedNot && mItems.get(i).getItemType() == DrawerItem.DrawerItemType.EMBEDDED_NOTIFICATIONS) ||
                                (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_REQUESTS) != null ?
                                        mItems.get(i).getItemType() == DrawerItem.DrawerItemType.PERMISSION_REQUESTS :
                                        mItems.get(i).getItemType() == DrawerItem.DrawerItemType.SETTINGS))
                        {
                            pos = i;
                            break;
                        }
                    }

                    if (pos >= 0)
                    {
                        try
                        {
                            // Removes one entry from pos for each tail member under the current
                            // settings, in the order notifications, permission requests, settings;
                            // with both optional entries enabled that is three removals. A removal
                            // past the end throws and is logged.
                            if (embeddedNot)
                            {
                                mItems.remove(pos);
                            }

                            if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_REQUESTS) != null)
                            {
                                mItems.remove(pos);
                            }

                            mItems.remove(pos);
                        }
                        catch (Exception e)
                        {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }

                    if (embeddedNot)
                    {
                        int embeddedNotifCount = 0;

                        try
                        {
                            // Asks for one unread notification per page and uses only the reported
                            // total; any failure leaves the count at 0.
                            ListAllNotificationsJson req = new ListAllNotificationsJson();
                            PaginationJson paginationJson = new PaginationJson();
                            paginationJson.setPageSize(1);
                            paginationJson.setPageNumber(0);
                            req.setPaginationJson(paginationJson);
                            req.setFilter("UNREAD");

                            embeddedNotifCount = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listAllEmbeddedNotificationsList(req).getTotal();
                        }
                        catch (Exception e)
                        {
                            WDLog.getLog().printStackTrace(e);
                        }

                        DrawerItem embeddedNotification = new DrawerItem(mActivity.getString(R.string.embedded_notifications_title), embeddedNotifCount,
                                DrawerItem.DrawerItemType.EMBEDDED_NOTIFICATIONS, null);
                        // Tail order is notifications, permission requests, settings; the removal
                        // step above depends on this order.
                        mItems.add(embeddedNotification);
                    }

                    if (ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_REQUESTS) != null)
                    {
                        DrawerItem permissionRequests = new DrawerItem(mActivity.getString(R.string.permission_requests), numOfPermissionReq,
                                DrawerItem.DrawerItemType.PERMISSION_REQUESTS, null);
                        mItems.add(permissionRequests);
                    }

                    DrawerItem settings = new DrawerItem(mActivity.getString(R.string.menu_settings), 0, DrawerItem.DrawerItemType.SETTINGS, null);
                    mItems.add(settings);

                    notifyDataSetChanged();
                    mActivity.refreshDrawer();

                    // Labels come from getString, so after a language change the selection's old
                    // label matches no entry and getView would highlight nothing. For the built-in
                    // types listed below, the selection is moved to the new entry of the same
                    // type; other types are left as they are.
                    String oldDisplayLanguage = mDisplayLanguage;
                    mDisplayLanguage = Locale.getDefault().getDisplayLanguage();

                    // If language was changed adjust mItemSelected to the matching predefined item
                    if(mItemSelected != null && !mDisplayLanguage.equals(oldDisplayLanguage))
                    {
                        DrawerItem.DrawerItemType type = mItemSelected.getItemType();

                        if (type == DrawerItem.DrawerItemType.VALNORO ||
                                type == DrawerItem.DrawerItemType.INBOX ||
                                type == DrawerItem.DrawerItemType.SENT_ITEMS ||
                                type == DrawerItem.DrawerItemType.RECENT_ITEMS ||
                                type == DrawerItem.DrawerItemType.HOME ||
                                type == DrawerItem.DrawerItemType.FAVORITES ||
                                type == DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT ||
                                type == DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE)
                        {
                            // Without a break, the last entry of that type in the list wins.
                            for (DrawerItem item : mItems)
                            {
                                if (item.getItemType() == type)
                                {
                                    mItemSelected = item;
                                }
                            }
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Requires the server value, system-level notification permission for the app, and the app's
     * own notification setting all together.
     */
    private boolean showEmbeddedNotifications()
    {
        boolean notificationsPermissionEnabled = NotificationManagerCompat.from(mActivity).areNotificationsEnabled()
                && NotificationUtils.isNotificationEnabled(mActivity);

        return ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null && notificationsPermissionEnabled;
    }

    /**
     * Passes the current selection to the workspace list as a filter; in any other activity this
     * does nothing.
     */
    private void applyFilter()
    {
        if (mActivity instanceof WorkspaceListActivity)
        {
            ((WorkspaceListActivity)mActivity).applyWorkspaceFilter(mItemSelected);
        }
    }

    /**
     * Derives the label of the group a workspace belongs to. Internal workspaces get the
     * Workspaces string. For an external workspace, the repository enum name, or the name found by
     * repository uuid when that read throws, is parsed as a DrawerItemType, and that type's name
     * becomes the label. If parsing throws, the label stays the Workspaces string.
     */
    private String getRepositoryName(WorkspaceInfoJson ws)
    {
        String name = mActivity.getString(R.string.workspaces);
        
        try
        {
            DrawerItem.DrawerItemType itemType = DrawerItem.DrawerItemType.VALNORO;

            if (ws.getExternalIdentifier() != null)
            {
                String repo = null;                

                try
                {
                    repo = ws.getExternalIdentifier().getExternalRepository().name();
                }
                catch (Exception e){
                    // Reached when the repository field cannot be read, such as when
                    // getExternalRepository returns null.
                    repo = ValnoroSdkCmis.getExternalRepoName(ws.getExternalIdentifier().getExternalRepositoryUuid());
                }
                
                // The repository name fetched above decides the type whose name is used as the
                // label.
                if (repo != null)
                {
                    itemType = DrawerItem.DrawerItemType.valueOf(repo);
                    name = itemType.name();
                }
                
                if (name != null)
                {
                    // Type names SHAREPOINT, CIFS and GEMS_CIFS are replaced by localized labels,
                    // compared ignoring case; other type names such as DROPBOX are used as they
                    // are.
                    if (name.compareToIgnoreCase("sharepoint") == 0)
                    {
                        name = mActivity.getString(R.string.sharepoint);
                    }

                    if (name.compareToIgnoreCase("cifs") == 0)
                    {
                        name = mActivity.getString(R.string.file_share);
                    }
                    else if (name.compareToIgnoreCase("Gems_Cifs") == 0)
                    {
                        name = mActivity.getString(R.string.gems);
                    }
                }

                
                // CMIS workspaces are labeled with the connector's repository name instead, after
                // reloading connectors if none are loaded. A null result falls back to the type
                // name, which is VALNORO when no repository name was parsed.
                if (ValnoroSdkCmis.isWorkspaceCmis(ws.getId()))
                {
                    if (ValnoroSdkCmis.getExternalRepos().size() == 0)
                    {
                        ValnoroUtils.updateExternalRepos(true);
                    }
                    
                    try
                    {
                        name = ValnoroSdkCmis.getExternalRepoName(ws.getExternalIdentifier().getExternalRepositoryUuid());
                    }
                    catch (Exception e)
                    {
                        WDLog.getLog().printStackTrace(e);
                    }
                                        
                    if (name == null)
                    {
                        name = itemType.name();
                    }
                }
            }                
        }
        catch (Exception e)
        {
            WDLog.getLog().printStackTrace(e);
        }        

        return name;
    }

    /**
     * Adds ws under the entry with the same type and label, creating that entry if absent, and
     * counts it as a sub-item. The type comes from the repository type. If that has no matching
     * DrawerItemType, the repository name for the id is tried instead. If that also fails, the
     * workspace is left out entirely. When no repository name is found, the type stays VALNORO.
     */
    private void add(WorkspaceInfoJson ws) 
    {
        // The label comes from getRepositoryName, the same source the lookup methods below use, so
        // a workspace resolves to the same group here and there unless the type fallbacks differ.
        DrawerItem.DrawerItemType itemType = DrawerItem.DrawerItemType.VALNORO;
        String name = getRepositoryName(ws);

        if (ws.getExternalIdentifier() != null)
        {
            try
            {
                itemType = DrawerItem.DrawerItemType.valueOf(ws.getExternalIdentifier().getExternalRepository().name());
            }
            catch (Exception e)
            {
                // The uuid lookup is repeated inside the inner try because the found name may not
                // be a DrawerItemType constant.
                if (ValnoroSdkCmis.getExternalRepoName(ws.getExternalIdentifier().getExternalRepositoryUuid()) != null)
                {
                    try
                    {
                        itemType = DrawerItem.DrawerItemType.valueOf(ValnoroSdkCmis.getExternalRepoName(
                                ws.getExternalIdentifier().getExternalRepositoryUuid()));
                    }
                    catch (Exception e1)
                    {
                        return;
                    }
                }
            }
        }

        // first lets check that this type of Workspace already exist
        DrawerItem ctResult = null;

        // Groups are keyed by type and exact label, so two repositories of the same type with
        // different names get separate entries.
        for (DrawerItem cItem : mItems)
        {
            if (cItem.getItemType() == itemType
                    && cItem.getDisplayName().compareTo(name) == 0)
            {
                ctResult = cItem;
                break;
            }
        }

        if (ctResult == null)
        {
            ctResult = new DrawerItem(name, 0, itemType, ws.getExternalIdentifier() != null ? ws.getExternalIdentifier().getExternalRepositoryUuid() : null);
            mItems.add(ctResult);

            // The first group created while nothing is selected becomes both the current and the
            // initial selection, and filters the workspace list if that is the activity.
            if (mItemSelected == null)
            {
                mItemSelected = ctResult;
                mInitialItemSelected = ctResult;

                if (mActivity instanceof WorkspaceListActivity)
                {
                    ((WorkspaceListActivity)mActivity).applyWorkspaceFilter(mItemSelected);
                }
            }
        }

        // add +1 to the item's sub items counter
        ctResult.add1ToSubItems();
    }

    /**
     * Repaints the highlight on the visible rows without rebuilding the list. Every tagged sibling
     * of v is reset to the normal text color with an untinted icon, then v gets the selected color
     * and tint. Rows that are not attached are repainted from mItemSelected when getView builds
     * them. A view without a parent is ignored.
     */
    private void updateSelectedItemUI(View v)
    {
        ViewGroup p = (ViewGroup)v.getParent();

        if (p == null) return;

        try
        {
            for (int i = 0; i < p.getChildCount(); i++)
            {
                View child = p.getChildAt(i);

                // Only entry rows carry a tag; dividers have none and lack these child views.
                if (child.getTag() != null)
                {                    
                    ((TextView)child.findViewById(R.id.rowTitle)).setTextColor(mActivity.getResources().getColor(R.color.left_pane_text));
                    ((TextView)child.findViewById(R.id.rowDesc)).setTextColor(mActivity.getResources().getColor(R.color.left_pane_text));  
                    ((ImageView)child.findViewById(R.id.rowIcon).findViewById(R.id.icon_back)).setColorFilter(null);
                }
            }

            int color = mActivity.getResources().getColor(R.color.left_pane_selected);
            ((TextView)v.findViewById(R.id.rowTitle)).setTextColor(color);
            ((TextView)v.findViewById(R.id.rowDesc)).setTextColor(color);

            LightingColorFilter filter = new LightingColorFilter(0, color);
            ((ImageView)v.findViewById(R.id.rowIcon).findViewById(R.id.icon_back)).setColorFilter(filter);

        }
        catch (Exception e)
        {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * May be null before the first updateList or after clearSelections.
     */
    public static DrawerItem getItemSelected()
    {
        return mItemSelected;
    }

    /**
     * Restores the first recorded selection; the result is null when none was recorded.
     */
    public static void resetItemSelected()
    {
        mItemSelected = mInitialItemSelected;
    }

    /**
     * Compares by type and name, like the row highlight, so a rebuilt entry equal to the initial
     * one still counts as the initial selection.
     */
    public boolean isInitialItemSelected()
    {
        return mItemSelected != null && mItemSelected.getItemType().equals(mInitialItemSelected.getItemType())
                && mItemSelected.getDisplayName().equals(mInitialItemSelected.getDisplayName());
    }

    public boolean hasWorkspaces()
    {
        return mHasWorkspaces;
    }

    /**
     * Records the selection and navigates for fixed entries. Settings opens without becoming the
     * selection. Collections pass an internal id and the selection's label to
     * FolderAndDocumentListActivity.startActivity, while settings, permission requests and
     * notifications start their own activities. Navigation is posted to run after closeDrawer,
     * delayed 400 ms if the drawer was open.
     */
    public void openExchangeOrFilter(final DrawerItem item)
    {
        // Read before the selection changes, so the finish check below sees the previous entry.
        boolean isOnInBox = mItemSelected != null && mItemSelected.getItemType() == DrawerItem.DrawerItemType.INBOX;
        String internalId = null;

        if (item.getItemType() != DrawerItem.DrawerItemType.SETTINGS)
        {
            mItemSelected = item;
        }

        if (mInitialItemSelected == null)
        {
            mInitialItemSelected = item;
        }

        // Home is excluded here, so openNonHomeInitialWorkspace never returns to it through this
        // path.
        if (mNonHomeInitialWorkspaceSelected == null && item.getItemType() != DrawerItem.DrawerItemType.HOME)
        {
            mNonHomeInitialWorkspaceSelected = item;
        }

        // Each collection type maps to its own negative id string, for example FAVORITES to "-4";
        // any other type leaves internalId null.
        switch (item.getItemType())
        {
            case INBOX:
            {
                internalId = "-1";
            } break;
            case SENT_ITEMS:
            {
                internalId = "-2";
            } break;
            case SAVED_FOR_OFFLINE:
            {
                internalId = "-3";
            } break;
            case FAVORITES:
            {
                internalId = "-4";
            } break;
            case RECENT_ITEMS:
            {
                internalId = "-5";
            } break;
            case PENDING_ACKNOWLEDGEMENT:
            {
                internalId = "-6";
            } break;
        }

        final String finalInternalID = internalId;

        final boolean isOnINBox = isOnInBox;

        Handler handler = new Handler();

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (item.getItemType() == DrawerItem.DrawerItemType.SETTINGS)
                {
                    WorkspaceListActivity.setRefreshOnResume(true);
                    mActivity.startActivity(new Intent(mActivity, ValnoroPreferencesActivity.class));
                }
                else if(item.getItemType() == DrawerItem.DrawerItemType.PERMISSION_REQUESTS)
                {
                    WorkspaceListActivity.setRefreshOnResume(true);
                    mActivity.startActivity(new Intent(mActivity, PermissionRequestsListActivity.class));
                }
                else if(item.getItemType() == DrawerItem.DrawerItemType.EMBEDDED_NOTIFICATIONS)
                {
                    WorkspaceListActivity.setRefreshOnResume(true);
                    mActivity.startActivity(new Intent(mActivity, EmbeddedNotificationsListActivity.class));
                }
                else
                {
                    // mItemSelected is read when the runnable runs, not when it is posted, so the
                    // label passed is that of the selection at that moment.
                    FolderAndDocumentListActivity.startActivity(mActivity, finalInternalID, null, "", mItemSelected.getDisplayName(), null, null, mUserDetails, false, false, "");

                    // Same finish rule as the Home row handler, using the inbox state captured at
                    // the start of this call.
                    if( ((mActivity.isRoot() && (ValnoroSingleton.getAllWorkspaces() == null || ValnoroSingleton.getAllWorkspaces().size() == 0)) || 
                    		(mActivity instanceof FolderAndDocumentListActivity && ((FolderAndDocumentListActivity)mActivity).isInRoot()) )
                        && (!isOnINBox || (ValnoroSingleton.getAllWorkspaces() != null && ValnoroSingleton.getAllWorkspaces().size() != 0))) 
                    {
                        mActivity.finish();
                    }
                }
           }
        }, mActivity.isDrawerOpen() ? 400 : 0);

        mActivity.closeDrawer();
    }

    /**
     * Scans from the end for the last entry of the given type. If none matches, the scan stops at
     * index 0 and that entry is chosen, such as Home when it is shown; an empty list leaves the
     * selection null. The choice filters the workspace list in place, or a folder list starts the
     * workspace list; in other activities only the selection changes.
     */
    public void openWorkspaceOrFilter(DrawerItem.DrawerItemType itemType)
    {
        DrawerItem item = null;
        
        for (int i = getCount() - 1; i >= 0; i--)
        {
            item = (DrawerItem)getItem(i);

            if (i == 0 || item.getItemType() == itemType)
            {
                break;
            }
        }
        
        mItemSelected = item;
        
        if (mActivity instanceof WorkspaceListActivity)
        {                           
            ((WorkspaceListActivity)mActivity).applyWorkspaceFilter(item);
        } 
        else if (mActivity instanceof FolderAndDocumentListActivity)
        {
            Handler handler = new Handler();
                    
            // Posted without delay, unlike the drawer click paths.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(mActivity, WorkspaceListActivity.class);
                    i.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(mActivity));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mActivity.startActivity(i);
                }
            });
        }        
    }

    /**
     * Same scan as openWorkspaceOrFilter without any navigation: the last entry of the type, else
     * index 0, else null for an empty list.
     */
    public void setItemSelected(DrawerItem.DrawerItemType itemType)
    {
        DrawerItem item = null;

        for (int i = getCount() - 1; i >= 0; i--)
        {
            item = (DrawerItem)getItem(i);

            if (i == 0 || item.getItemType() == itemType)
            {
                break;
            }
        }

        mItemSelected = item;
    }

    /**
     * Matches on external repository id; a null exID never matches, so the entry at index 0 is
     * chosen.
     */
    public void setItemSelectedbyExternalID(String exID)
    {
        DrawerItem item = null;

        for (int i = getCount() - 1; i >= 0; i--)
        {
            item = (DrawerItem) getItem(i);

            if (i == 0 || exID != null && exID.equals(item.getExternalRepositoryId()) )
            {
                break;
            }
        }

        mItemSelected = item;
    }

    /**
     * Clears the current and initial selection so the next updateList picks new ones; the non-Home
     * record and mHasWorkspaces are left as they are.
     */
    public static void clearSelections()
    {
        mItemSelected = null;
        mInitialItemSelected = null;
    }

    /**
     * Looks up by type and label like add(). Unlike add(), an unknown repository type falls back
     * to VALNORO. With no match, the plain workspace icon is returned.
     */
    public int getWorkspacesIcon(WorkspaceInfoJson ws)
    {
        String name = getRepositoryName(ws);
        DrawerItem.DrawerItemType itemType = DrawerItem.DrawerItemType.VALNORO;

        if (ws.getExternalIdentifier() != null)
        {
            try
            {
                itemType = DrawerItem.DrawerItemType.valueOf(ws.getExternalIdentifier().getExternalRepository().name());
            }
            catch (Exception e)
            {
                // Nothing to do
            }
        }

        // The returned icon is whatever getView recorded on that entry with setIconResourceId when
        // it last drew it.
        for (DrawerItem cItem : mItems)
        {
            if (cItem.getItemType() == itemType
                    && cItem.getDisplayName().compareTo(name) == 0)
            {
                return cItem.getIconResourceId();
            }
        }

        return R.drawable.workspace_left_pane;
    }

    /**
     * Resolves the group as getWorkspacesIcon does; a match returns its label, which equals the
     * computed name, and no match returns the Workspaces string.
     */
    public String getWorkspacesName(WorkspaceInfoJson ws)
    {
        String name = getRepositoryName(ws);
        DrawerItem.DrawerItemType itemType = DrawerItem.DrawerItemType.VALNORO;

        if (ws.getExternalIdentifier() != null)
        {
            try
            {
                itemType = DrawerItem.DrawerItemType.valueOf(ws.getExternalIdentifier().getExternalRepository().name());
            }
            catch (Exception e)
            {
                // Nothing to do
            }
        }

        for (DrawerItem cItem : mItems)
        {
            if (cItem.getItemType() == itemType
                    && cItem.getDisplayName().compareTo(name) == 0)
            {
                return cItem.getDisplayName();
            }
        }

        return mActivity.getString(R.string.workspaces);
    }

    /**
     * Selects the group a workspace belongs to, resolved as in getWorkspacesIcon. Without a break
     * the last match wins, and with no match the selection is left unchanged.
     */
    public void setWorkspaces(WorkspaceInfoJson ws)
    {
        String name = getRepositoryName(ws);
        DrawerItem.DrawerItemType itemType = DrawerItem.DrawerItemType.VALNORO;

        if (ws.getExternalIdentifier() != null)
        {
            try
            {
                itemType = DrawerItem.DrawerItemType.valueOf(ws.getExternalIdentifier().getExternalRepository().name());
            }
            catch (Exception e)
            {
                // Nothing to do
            }
        }

        for (DrawerItem cItem : mItems)
        {
            if (cItem.getItemType() == itemType
                    && cItem.getDisplayName().compareTo(name) == 0)
            {
                mItemSelected = cItem;
            }
        }
    }

    /**
     * Records a location without navigating: any entry except Settings becomes the selection, and
     * the first one recorded also becomes the initial selection. Unlike openExchangeOrFilter, it
     * does not touch the non-Home record.
     */
    public void setCurrentLocation(DrawerItem item)
    {
        boolean isOnInBox = mItemSelected != null && mItemSelected.getItemType() == DrawerItem.DrawerItemType.INBOX;
        
        if (item.getItemType() != DrawerItem.DrawerItemType.SETTINGS)
        {
            mItemSelected = item;
        }
        
        if (mInitialItemSelected == null)
        {
            mInitialItemSelected = item;
        }
    }

    /**
     * True when either the exchanges or the workspaces policy enables read confirmation; false
     * when user details or abilities are missing.
     */
    private boolean isEnableReadConfirmation()
    {
        if(mUserDetails == null || mUserDetails.getAbilities() == null)
        {
            return false;
        }
        return (mUserDetails.getAbilities().getExchangesPolicy() != null && mUserDetails.getAbilities().getExchangesPolicy().isEnableReadConfirmation())
                || (mUserDetails.getAbilities().getWorkspacesPolicy() != null && mUserDetails.getAbilities().getWorkspacesPolicy().isEnableReadConfirmation());
    }
}
