/*
 * Shows the signed-in user's pending permission requests for documents, folders and workspaces,
 * and lets the user approve or deny them. Each load reads six lists from the cache-only API client
 * and merges them in combineRequests into one list, newest first. onResume shows the cached data
 * at once, then asyncRefreshList syncs through the synced-cache client on a background thread and
 * reloads from the cache on the main thread. Tapping a row with one request opens an approve/deny
 * dialog; a row with several expands into checkboxes, whose ticks collect in
 * mSelectedPermissionRequests and drive an animated bottom panel. A network receiver, registered
 * in onResume and unregistered in onPause, switches the history icon and controls whether the
 * resolved-requests screen can open.
 */
package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.PermissionRequestsListAdapter;
import com.solmetro.valnoro.events.NetworkStateReceiver;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.IManageDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.IManageWorkspacePendingPermissionRequestJson;
import com.valnoro.api.sdk.json.IManageWorkspacePermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Acts as click listener for rows and dialog buttons, as network-state listener and as
 * swipe-to-refresh listener, so all three callbacks share the row selection and list fields below.
 */
public class PermissionRequestsListActivity extends AbstractBaseRoboSherlockFragmentActivity implements View.OnClickListener,NetworkStateReceiver.NetworkStateReceiverListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Intent extra keys that permissionRequestAction uses for the row's request JSON and for the
     * list of checked single requests.
     */
    public static final String PERMISSION_REQUSET = "permission_request";
    public static final String PERMISSION_REQUSET_SELECTED = "permission_request_selected";

    /**
     * Merged, sorted request groups; the same instance is handed to the adapter in onCreate and to
     * repopulateData, and combineRequests clears and refills it in place.
     */
    private ArrayList<BaseJson> mPermissionRequests;
    private UserDataJson  mUserData;
    private ListView mRequestsList;
    private WDMenuDialog mContextMenuDialog = null;
    private ItemListJson mListPermissionTemplates;
    /**
     * Row whose tag holds the request JSON being acted on; null when no row is selected.
     * expandRequests, collapseRequests and permissionRequestAction all read it.
     */
    private LinearLayout mSelectedRowLayout;
    private RelativeLayout mSelectedBottomMnuPanel;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Single requests ticked inside the expanded row; emptied whenever the bottom panel hides or a
     * row expands or collapses.
     */
    private ArrayList<PermissionRequestsListAdapter.SinglePermissionRequest> mSelectedPermissionRequests = new ArrayList<>();
    private PermissionRequestsListAdapter mAdapter;
    private NetworkStateReceiver networkStateReceiver;
    private Menu mMenu;
    /**
     * Null until the receiver reports for the first time, so that first report is only recorded
     * and not treated as a change.
     */
    private Boolean mWasNetworkAvailable = null;
    /**
     * Set only by onRefresh, so onPostExecute stops the spinner only for refreshes the user
     * started by swiping.
     */
    private boolean mSwipeRefreshStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,true);
        setContentView(R.layout.list_permission_requests_layout);
        mPermissionRequests = new ArrayList<>();
        setTitle(R.string.permission_requests);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after mPermissionRequests is allocated, because combineRequests clears and
        // fills it; init also loads the cached data before the adapter is built.
        init();

        // init network state receiver
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);

        mRequestsList = (ListView) findViewById(R.id.permitted_entities_list);
        findViewById(R.id.selected_action_more).setOnClickListener(this);
        findViewById(R.id.selected_bottom_menu_panel_animated_mode1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //consuming click events so they never get to the parent list
            }
        });

        // The adapter gets the list already filled by init, so cached requests show without
        // waiting for the sync.
        mAdapter = new PermissionRequestsListAdapter(this, mPermissionRequests);

        // With an empty cache the empty-state layout shows at once; onPostExecute switches back to
        // the list if the sync returns requests.
        if (mPermissionRequests.size() == 0){
            showNoResults();
        }

        mRequestsList.setAdapter(mAdapter);
    }

    private void showNoResults() {
        findViewById(R.id.no_results_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.permitted_entities_list_layout).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu);

        // Keeps the first Menu so reactToNetworkChange can later change the history icon.
        if (mMenu == null){
            mMenu = menu;
        }

        // The receiver may have reported before the menu existed; the icon is brought up to date
        // here in that case.
        if (mWasNetworkAvailable != null){
            reactToNetworkChange(mWasNetworkAvailable);
        }

        return true;
    }

    private void inflateMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Clearing first keeps items from being added twice if the menu is inflated again.
        menu.clear();
        menuInflater.inflate(R.menu.permission_requests_menu, menu);
    }

    private void init() {
        refreshRequestsFromLocal();

        mSelectedRowLayout = null;
        mSelectedBottomMnuPanel = ((RelativeLayout)findViewById(R.id.selected_bottom_menu_panel_animated));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pulling the list down calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.gradient_end_color_blue,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    /**
     * Reads only from the cache-only client, so no network is touched here. If any call throws,
     * the exception is logged and combineRequests is skipped, leaving mPermissionRequests as it
     * was before.
     */
    private void refreshRequestsFromLocal() {
        try {
            mUserData = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();

            mListPermissionTemplates = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listPermissionTemplates();

            // The two booleans choose the list: false/false gives the regular list, true/false the
            // transient one and true/true the list stored as imanageDocumentsList; folders use the
            // same scheme below.
            ItemListJson documentsList =
                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listDocumentsPermissionRequests(null, false, false);
            ItemListJson transientDocumentsList =
                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listDocumentsPermissionRequests(null, true, false);
            ItemListJson imanageDocumentsList =
                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listDocumentsPermissionRequests(null, true, true);

            ItemListJson regularFolderList =
                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listFolderPermissionRequests(null, false, false);
            ItemListJson transientFoldersList =
                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listFolderPermissionRequests(null, true, false);
            ItemListJson transientWorkspaceList =
                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().listFolderPermissionRequests(null, true, true);

            // Arguments follow the parameter order of combineRequests, so the imanageDocumentsList
            // goes last even though it was read third.
            combineRequests(documentsList, transientDocumentsList, regularFolderList, transientFoldersList, transientWorkspaceList,imanageDocumentsList);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

    }

    /**
     * Rebuilds mPermissionRequests from the six lists. A null list or a list without items is
     * skipped. Each group's inner requests are sorted newest first, then the groups themselves are
     * sorted by the date the adapter derives for them, newest first.
     */
    private void combineRequests(ItemListJson documentsList,
                                 ItemListJson transientDocumentsList,
                                 ItemListJson regularFolderList,
                                 ItemListJson transientFoldersList,
                                 ItemListJson transientWorkspaceList,
                                 ItemListJson imanageDocumentsList) {
        mPermissionRequests.clear();

        if (documentsList != null && documentsList.getItems() != null){
            // The raw ArrayList double cast converts the item list to the expected element type;
            // an item of another type fails only while iterating, and the caller's catch logs
            // that.
            for (DocumentPermissionRequestsResultsJson json: (ArrayList<DocumentPermissionRequestsResultsJson>) (ArrayList) documentsList.getItems()) {
                // Sorts the group's own request list in place, so the cached JSON object keeps the
                // new order.
                Collections.sort(json.getPermissionRequests(), new Comparator<DocumentPendingPermissionRequestJson>() {
                    @Override
                    public int compare(DocumentPendingPermissionRequestJson lhs, DocumentPendingPermissionRequestJson rhs) {
                        // Comparing rhs to lhs reverses the natural order: dates 1 and 3 come out
                        // as [3, 1].
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(json);
            }
        }

        if (transientDocumentsList != null && transientDocumentsList.getItems() != null){
            for (TransientDocumentPermissionRequestsResultsJson json: (ArrayList<TransientDocumentPermissionRequestsResultsJson>) (ArrayList) transientDocumentsList.getItems()) {
                Collections.sort(json.getPermissionRequests(), new Comparator<TransientDocumentPendingPermissionRequestJson>() {
                    @Override
                    public int compare(TransientDocumentPendingPermissionRequestJson lhs, TransientDocumentPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(json);
            }
        }

        if (imanageDocumentsList != null && imanageDocumentsList.getItems() != null){
            for (IManageDocumentPermissionRequestsResultsJson json: (ArrayList<IManageDocumentPermissionRequestsResultsJson>) (ArrayList) imanageDocumentsList.getItems()) {
                // The items in this list hold TransientDocumentPendingPermissionRequestJson
                // requests, so the transient comparator type is reused here.
                Collections.sort(json.getPermissionRequests(), new Comparator<TransientDocumentPendingPermissionRequestJson>() {
                    @Override
                    public int compare(TransientDocumentPendingPermissionRequestJson lhs, TransientDocumentPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(json);
            }
        }

        if (regularFolderList != null && regularFolderList.getItems() != null){
            for (FolderPendingPermissionRequestsJson json: (ArrayList<FolderPendingPermissionRequestsJson>) (ArrayList) regularFolderList.getItems()) {
                Collections.sort(json.getPermissionRequests(), new Comparator<FolderPendingPermissionRequestJson>() {
                    @Override
                    public int compare(FolderPendingPermissionRequestJson lhs, FolderPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(json);
            }
        }

        if (transientFoldersList != null && transientFoldersList.getItems() != null){
            for (TransientFolderPermissionRequestsResultsJson json: (ArrayList<TransientFolderPermissionRequestsResultsJson>) (ArrayList) transientFoldersList.getItems()) {
                Collections.sort(json.getPermissionRequests(), new Comparator<TransientFolderPendingPermissionRequestJson>() {
                    @Override
                    public int compare(TransientFolderPendingPermissionRequestJson lhs, TransientFolderPendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(json);
            }
        }

        if (transientWorkspaceList != null && transientWorkspaceList.getItems() != null){
            // The list named transientWorkspaceList holds
            // IManageWorkspacePermissionRequestsResultsJson groups, read with both flags true.
            for (IManageWorkspacePermissionRequestsResultsJson json: (ArrayList<IManageWorkspacePermissionRequestsResultsJson>) (ArrayList) transientWorkspaceList.getItems()) {
                Collections.sort(json.getPermissionRequests(), new Comparator<IManageWorkspacePendingPermissionRequestJson>() {
                    @Override
                    public int compare(IManageWorkspacePendingPermissionRequestJson lhs, IManageWorkspacePendingPermissionRequestJson rhs) {
                        return rhs.getRequestDate().compareTo(lhs.getRequestDate());
                    }
                });
                mPermissionRequests.add(json);
            }
        }

        // Final ordering across all kinds. getDataFromRequestJson runs for both sides of every
        // comparison, so the adapter's date for each group decides where that group sits.
        Collections.sort(mPermissionRequests, new Comparator<BaseJson>() {
            @Override
            public int compare(BaseJson lhs, BaseJson rhs) {
                PermissionRequestsListAdapter.PermissionRequestData dataLhs = PermissionRequestsListAdapter.getDataFromRequestJson(PermissionRequestsListActivity.this, lhs);
                PermissionRequestsListAdapter.PermissionRequestData dataRhs = PermissionRequestsListAdapter.getDataFromRequestJson(PermissionRequestsListActivity.this, rhs);

                return dataRhs.getRequestDate().compareTo(dataLhs.getRequestDate());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_history:
                {
                    // Boolean.TRUE.equals is false for both null and false, so before the first
                    // network report, or while offline, the tap is consumed and nothing opens.
                    if (Boolean.TRUE.equals(mWasNetworkAvailable)) {
                        Intent intent = new Intent(this, ResolvedPermissionRequestsListActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {

        // Approve and deny buttons exist only in the context dialog, so mContextMenuDialog is
        // already set whenever these branches run.
        if (view.getId() == R.id.approve_permission_request_row_menu_button) {
            permissionRequestAction(true);
            mContextMenuDialog.dismiss();
            return;
        }

        if (view.getId() == R.id.deny_permission_request_row_menu_button) {
            permissionRequestAction(false);
            mContextMenuDialog.dismiss();
            return;
        }

        if (view.getId() == R.id.selected_action_more) {
            // The bottom panel's more button does nothing with no ticks; otherwise it opens the
            // dialog for the expanded row.
            if (mSelectedPermissionRequests.size() == 0) return;
            showMenuDialog(PermissionRequestsListAdapter.getDataFromRequestJson(this, (BaseJson) mSelectedRowLayout.getTag()));
            return;
        }

        // Row controls carry their row layout as tag, and the row layout carries its request JSON;
        // this chain is how a click finds its request.
        LinearLayout parentLayout =  (LinearLayout) view.getTag();
        final BaseJson requestJson =  (BaseJson) parentLayout.getTag();

        if (requestJson == null) return;

        // The previous row is collapsed before mSelectedRowLayout is reassigned, because
        // collapseRequests works on whatever row that field points to.
        if (mSelectedRowLayout != null && mSelectedRowLayout != parentLayout){
            collapseRequests();
        }

        mSelectedRowLayout = parentLayout;

        PermissionRequestsListAdapter.PermissionRequestData requestData = PermissionRequestsListAdapter.getDataFromRequestJson(this, requestJson);

        // A group with exactly one request goes straight to the dialog; larger groups toggle open
        // or closed based on whether the requests container is GONE.
        if (requestData.getPermissionRequestList().size() == 1){
            showMenuDialog(requestData);
        }else{
            LinearLayout requests = (LinearLayout) (mSelectedRowLayout).findViewById(R.id.requests);
            boolean expand = requests.getVisibility() == View.GONE;

            if (expand) {
                // True when the last adapter row is on screen; after expanding, the list is then
                // scrolled so the new children are not left below the bottom edge.
                boolean isLastItem = mRequestsList.getLastVisiblePosition() == mRequestsList.getAdapter().getCount() - 1;
                expandRequests(isLastItem);
            }else{
                collapseRequests();
                // Collapsing the row that was open leaves no row selected.
                mSelectedRowLayout = null;
            }
        }
    }

    /**
     * Opens the approve or deny screen with the selected row's JSON and the ticked requests.
     * Approving also passes user data, the room id, the permission templates and fixed flags.
     */
    private void permissionRequestAction(boolean approve) {
        Intent intent = new Intent(this, approve ? ApprovePermissionRequestActivity.class : DenyPermissionRequestActivity.class);
        BaseJson requestJson =  (BaseJson) mSelectedRowLayout.getTag();
        intent.putExtra(PermissionRequestsListActivity.PERMISSION_REQUSET, requestJson);

        if (mSelectedPermissionRequests != null){
            intent.putExtra(PermissionRequestsListActivity.PERMISSION_REQUSET_SELECTED, mSelectedPermissionRequests);
        }

        if (approve){
            PermissionRequestsListAdapter.PermissionRequestData requestData = PermissionRequestsListAdapter.getDataFromRequestJson(this, requestJson);
            intent.putExtra("user_details", mUserData);
            // The room id stays 0 if parsing fails, since the exception is ignored. A workspace
            // CMIS id is first reduced by getWorkspaceCmisId; any other id is parsed as is.
            Integer roomId = 0;

            try {
                roomId = Integer.valueOf(ValnoroSdkCmis.isWorkspaceCmis(requestData.getRoomId()) ? ValnoroSdkCmis.getWorkspaceCmisId(requestData.getRoomId()) : requestData.getRoomId());
            } catch (Exception e) {
            }

            intent.putExtra("room_id", roomId);
            // The templates come from the cache in refreshRequestsFromLocal, or from the sync in
            // asyncRefreshList when the cache had none.
            ArrayList permissionTemplates = (ArrayList) mListPermissionTemplates.getItems();
            ValnoroUtils.UpdatePermissionTemplateNames(this, permissionTemplates);
            intent.putExtra("permission_templates_list", permissionTemplates);

            intent.putExtra("server_supports_active_directory", false);
            intent.putExtra("enterprise_type", ValnoroUtils.getEnterpriseType());
            intent.putExtra(ApprovePermissionRequestActivity.APPROVE_REQUEST, Boolean.TRUE);
        }

        startActivity(intent);
    }

    /**
     * Builds the approve/deny dialog for one request group. A dialog already on screen blocks a
     * second one, so fast double taps do not stack dialogs.
     */
    private void showMenuDialog(final PermissionRequestsListAdapter.PermissionRequestData requestData) {
        if (mContextMenuDialog != null && mContextMenuDialog.isShowing()){
            return;
        }

        mContextMenuDialog = new WDMenuDialog(this, R.layout.permission_request_menu_dialog);
        TextView name = (TextView) mContextMenuDialog.findViewById(R.id.permission_request_line_txt);
        name.setText(requestData.getName());

        LinearLayout iconPlaceholder = (LinearLayout) mContextMenuDialog.findViewById(R.id.permission_request_icon_ph);
        ImageView iconImage = (ImageView) mContextMenuDialog.findViewById(R.id.permission_request_icon);

        // Files get an icon picked from the file name; workspaces get an icon based on their room
        // id and the current account; other folders get a folder icon built from a fixed single
        // UPLOAD_DOCUMENT capability.
        if (requestData.getIsFile()){
            iconImage.setVisibility(View.VISIBLE);
            iconPlaceholder.setVisibility(View.GONE);
            iconImage.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this, requestData.getName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
        }else{
            iconImage.setVisibility(View.GONE);
            iconPlaceholder.setVisibility(View.VISIBLE);

            if (requestData.getIsWS()){
                ValnoroUtils.SetWorkspaceIconResource(requestData.getRoomId(), iconPlaceholder, getValnoRoAPIClient().getAccount(), this);
            }else{
                HashSet<WorkspaceCapabilityType> capabilities = new HashSet<>();
                capabilities.add(WorkspaceCapabilityType.UPLOAD_DOCUMENT);
                ValnoroUtils.SetFolderIconResource(this, iconPlaceholder, false, "ADMINS", capabilities, false, false);
            }
        }

        LinearLayout approveBtn = (LinearLayout) mContextMenuDialog.findViewById(R.id.approve_permission_request_row_menu_button);
        LinearLayout denyBtn = (LinearLayout) mContextMenuDialog.findViewById(R.id.deny_permission_request_row_menu_button);
        // Both buttons carry the request data and route to this activity's onClick, whose first
        // two branches handle them.
        approveBtn.setTag(requestData);
        denyBtn.setTag(requestData);
        approveBtn.setOnClickListener(this);
        denyBtn.setOnClickListener(this);
        mContextMenuDialog.show();
    }

    /**
     * Opens the selected row's request list with a height animation. All checkboxes are unticked
     * first so ticks from an earlier opening do not reappear, and the selection list is cleared
     * when the animation ends.
     */
    private void expandRequests(final boolean isLastItem) {
        final LinearLayout requests = (LinearLayout) mSelectedRowLayout.findViewById(R.id.requests);

        for (int i = 0; i < requests.getChildCount(); i++){
            ((CheckBox)(requests.getChildAt(i)).findViewById(R.id.request_checkbox)).setChecked(false);
        }

        final ImageView btnShowMenu = (ImageView) mSelectedRowLayout.findViewById(R.id.btnShowMenu);

        // Measures at the parent's exact width and unlimited height to get the full open height
        // before the container is shown.
        requests.measure(View.MeasureSpec.makeMeasureSpec(((View) requests.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = requests.getMeasuredHeight();

        // The container starts at a height of 1 and is made visible only after that, so it grows
        // from almost nothing instead of appearing at full size.
        requests.getLayoutParams().height = 1;
        requests.setVisibility(View.VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly with the animation's time value; on the last frame it
                // switches to WRAP_CONTENT so later content changes can resize it.
                requests.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
                requests.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Dividing pixels by density gives the height in dp, used as milliseconds: 300px at
        // density 2 animates for 150ms, about 1dp per ms.
        animation.setDuration((int)(targetHeight / requests.getContext().getResources().getDisplayMetrics().density));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                btnShowMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Shows the bottom panel with a count of 0 once the row is open.
                displaySelectedBottomPanel(true, 0);
                mSelectedPermissionRequests.clear();

                if (isLastItem) {
                    // Converts 150dp to pixels with rounding: at density 2, 150*2+0.5 = 300.5
                    // becomes 300px, scrolled over 500ms.
                    int pixels = (int) (150 * getResources().getDisplayMetrics().density + 0.5f);
                    mRequestsList.smoothScrollBy(pixels, 500);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        requests.startAnimation(animation);
    }

    /**
     * Closes the selected row's request list. It starts from the height measured at the last
     * layout and shrinks linearly; on the last frame the container becomes GONE, and the menu
     * button comes back when the animation ends.
     */
    private void collapseRequests() {
        final LinearLayout requests = (LinearLayout) mSelectedRowLayout.findViewById(R.id.requests);
        final ImageView btnShowMenu = (ImageView) mSelectedRowLayout.findViewById(R.id.btnShowMenu);

        final int initialHeight = requests.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    requests.setVisibility(View.GONE);
                }else{
                    requests.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    requests.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
        public void onAnimationStart(Animation animation) {
            // The bottom panel hides and the ticks are dropped as soon as collapsing starts, not
            // when it ends.
            displaySelectedBottomPanel(false, 0);
            mSelectedPermissionRequests.clear();
        }

            @Override
            public void onAnimationEnd(Animation animation) {
                btnShowMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // 1dp/ms
        animation.setDuration((int)(initialHeight / requests.getContext().getResources().getDisplayMetrics().density));
        requests.startAnimation(animation);
    }

    /**
     * Shows or hides the bottom selection panel. Showing sets the count text: 1 uses the singular
     * string, while 0 or 3 use the plural string with that number. Hiding also empties the
     * selection list.
     */
    public void displaySelectedBottomPanel(final boolean bShow, int iNumofSelected){

        if (bShow){
            TextView tv = (TextView)mSelectedBottomMnuPanel.findViewById(R.id.selected_num_txt);
            if (iNumofSelected <= 1 && iNumofSelected != 0){
                tv.setText(getString(R.string.number_of_request_selected));
            }else{
                tv.setText(getString(R.string.number_of_requests_selected, String.valueOf(iNumofSelected)));
            }
        }else{
            mSelectedPermissionRequests.clear();
        }

        // If the panel is already in the requested state, only the text above changes and no
        // animation runs.
        if ((mSelectedBottomMnuPanel.getVisibility() == View.VISIBLE && bShow) ||
                (mSelectedBottomMnuPanel.getVisibility() == View.GONE && !bShow)){
            return;
        }

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSelectedBottomMnuPanel.getLayoutParams();
        mSelectedBottomMnuPanel.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The panel height is used both as the negative bottom margin and as the slide distance.
        final int maxHeight = mSelectedBottomMnuPanel.getMeasuredHeight();

        // The change is posted to the handler of the calling thread's looper instead of running at
        // once, so it happens after the current pass.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mSelectedBottomMnuPanel.setVisibility(bShow ? View.VISIBLE : View.GONE);
                if (!bShow){
                    // Hiding pushes the panel below the bottom edge and slides it down over 400ms,
                    // setting it GONE when the slide ends.
                    params.bottomMargin = maxHeight * -1;
                    mSelectedBottomMnuPanel.setLayoutParams(params);
                    TranslateAnimation animate = new TranslateAnimation(0, 0,	0, maxHeight);
                    animate.setDuration(400);
                    animate.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            mSelectedBottomMnuPanel.setVisibility(View.GONE);
                        }
                    });

                    mSelectedBottomMnuPanel.setAnimation(animate);
                    return;
                }

                mSelectedBottomMnuPanel.setVisibility(View.VISIBLE);
                params.bottomMargin = 0;
                mSelectedBottomMnuPanel.setLayoutParams(params);
                // Showing slides the panel up from its own height below to its resting place over
                // 400ms.
                TranslateAnimation animate = new TranslateAnimation(0,0,maxHeight,0);
                animate.setDuration(400);

                mSelectedBottomMnuPanel.setAnimation(animate);
            }});
    }

    /**
     * Adds or removes one ticked request, then refreshes the panel count. Two ticks followed by
     * one untick leaves a count of 1 and the singular text.
     */
    public void setChildChecked(final PermissionRequestsListAdapter.SinglePermissionRequest request, boolean checked) {
        if (checked){
            mSelectedPermissionRequests.add(request);
        }else{
            mSelectedPermissionRequests.remove(request);
        }

        displaySelectedBottomPanel(true, mSelectedPermissionRequests.size());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change hides the panel, which also clears the ticked requests.
        displaySelectedBottomPanel(false, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cached data is shown first, the panel hidden and the selection reset, and then the
        // background sync runs and reloads when it finishes.
        refreshRequestsFromLocal();
        displaySelectedBottomPanel(false, 0);
        mAdapter.repopulateData(mPermissionRequests);

        // Registered here and unregistered in onPause, so network callbacks arrive only while the
        // screen is in the foreground.
        registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        asyncRefreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void networkAvailable() {
        // Reacts only to a real change from false. For example, null then true only records the
        // state, while false then true marks the server reachable and restores the history icon.
        if (mWasNetworkAvailable != null && mWasNetworkAvailable != true) {
            NetworkHelper.setServerReachable(this,true);
            reactToNetworkChange(true);
        }

        mWasNetworkAvailable = true;

    }

    @Override
    public void networkUnavailable() {
        // Mirror of networkAvailable: only a change from true to false marks the server
        // unreachable and greys out the history icon.
        if (mWasNetworkAvailable != null && mWasNetworkAvailable != false) {
            NetworkHelper.setServerReachable(this,false);
            reactToNetworkChange(false);
        }

        mWasNetworkAvailable = false;
    }

    /**
     * Switches the history icon between its normal and disabled drawable. Before the menu exists
     * nothing happens; onCreateOptionsMenu applies the last known state later.
     */
    private void reactToNetworkChange(final boolean isNetworkAvailable) {
       if (mMenu != null){
            mMenu.findItem(R.id.action_history).setIcon(isNetworkAvailable ? R.drawable.wd_ic_timetable_black_24dp : R.drawable.wd_ic_timetable_black_24dp_dis);
        }
    }

    @Override
    public void onRefresh() {
        // Hides the panel and forgets the selected row, because the rows are rebuilt after the
        // sync.
        displaySelectedBottomPanel(false, 0);
        mSelectedRowLayout = null;
        asyncRefreshList();
        // The flag is set after the task starts, but onPostExecute also runs on the main thread
        // after this method returns, so it always sees the flag.
        mSwipeRefreshStarted = true;
    }

    /**
     * Syncs requests in the background. The returned lists are ignored; these calls fill the
     * cache, which refreshRequestsFromLocal then reads on the main thread. The same request object
     * is reused across calls of the same kind.
     */
    private void asyncRefreshList() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager();

                    // Templates are fetched only when the cache load gave none; this field is
                    // written from the background thread.
                    if (mListPermissionTemplates == null) {
                        mListPermissionTemplates = api.getSyncedCacheApiClient().listPermissionTemplates();
                    }

                    ListDocumentsPermissionRequestsJson fileReqData = new ListDocumentsPermissionRequestsJson();
                    api.getSyncedCacheApiClient().listDocumentsPermissionRequests(fileReqData, false, false);
                    api.getSyncedCacheApiClient().listDocumentsPermissionRequests(fileReqData, true, false);

                    ListFolderPermissionRequestsJson folderReqData = new ListFolderPermissionRequestsJson();
                    api.getSyncedCacheApiClient().listFolderPermissionRequests(folderReqData, false, false);
                    api.getSyncedCacheApiClient().listFolderPermissionRequests(folderReqData, true, false);
                    // The third kind of document and folder requests is synced only when the
                    // server has a value for EXTERNAL_REPOSITORY_TYPES_IMANAGE.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null){
                        api.getSyncedCacheApiClient().listDocumentsPermissionRequests(fileReqData, true, true);
                        api.getSyncedCacheApiClient().listFolderPermissionRequests(folderReqData, true, true);
                    }

                    return Boolean.TRUE;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);

                    return Boolean.FALSE;
                }
            }

            @Override
            protected void onPostExecute(final Boolean success) {
                super.onPostExecute(success);

                // Reloads from the cache whether the sync succeeded or failed, so a failed sync
                // still shows whatever the cache holds.
                refreshRequestsFromLocal();
                mAdapter.repopulateData(mPermissionRequests);

                // Stops the spinner only for a refresh started by swiping, then resets the flag
                // for the next run.
                if (mSwipeRefreshStarted){
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                mSwipeRefreshStarted = false;

                // An empty result after the sync switches to the no-results layout, a filled one back to the list.
                if (mPermissionRequests.size() == 0){
                    showNoResults();
                } else {
                    findViewById(R.id.no_results_layout).setVisibility(View.GONE);
                    findViewById(R.id.permitted_entities_list_layout).setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
