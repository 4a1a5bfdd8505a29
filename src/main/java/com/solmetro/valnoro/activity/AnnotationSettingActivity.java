/*
 * Shows two lists for one document: the people who annotated it, each with a checkbox that turns
 * the visibility of their annotations on or off, and, for one chosen person, their annotations by
 * page. Tapping an annotation returns its page, type and bounding box to the caller and closes the
 * screen. Background AsyncTasks load users, load one user's annotations and send visibility
 * changes through the API client, and each updates the list on the UI thread. mIsUserList decides
 * which list is showing and how Up and Back behave. mUserDbId and mUserEmailId name the chosen
 * user, and a returned bundle can reopen that user's list.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockListActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.AnnotationUser;
import com.solmetro.valnoro.model.FreeDrawnElements;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationUtils;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the base list activity, whose getBaseListView supplies the list that both adapters below
 * are attached to.
 */
public class AnnotationSettingActivity extends AbstractBaseRoboSherlockListActivity {

    /**
     * Bundle keys shared by saved instance state, the bundle returned to the caller and the bundle
     * passed back in through startActivityForResult, so all three can be read by
     * loadUserInfoFromBundle.
     */
    private static final String IS_USER_LIST = "is_user_list";
    private static final String USER_ID = "user_id";
    private static final String ID = "user_int_id";
    private static final String PREVIOUS_POSITION = "previous_first_visible_item";

    /**
     * After a load, index 0 is a local "all annotations" row with no server id. When the current
     * account's own entry is found, it sits at index 1, relabeled.
     */
    private List<AnnotationUser> mUserList;
    private UserListAdapter mUserListAdapter;
    /**
     * Each element is a one-entry map from page number to a single annotation, so the list
     * position equals the row position in the page list.
     */
    private ArrayList<Map<Integer,Annotation>> mAnnotationList;
    /**
     * mIsAnnotationSettingChanged becomes true once a visibility request is started and is sent
     * back to the caller as update_annotation.
     */
    private boolean mIsUserList, mIsAnnotationSettingChanged;
    private String mDocumentGuid, mUserEmailId;
    private LoadAnnotationUserTask mLoadAnnotationUserTask;
    private LoadAnnotations mLoadAnnotationsTask;
    /**
     * -1 means no user is chosen; LoadAnnotations skips the server call in that case.
     */
    private long mUserDbId;
    /**
     * First visible row of the page list, restored with setSelection after the page list reloads.
     */
    private int mPrevFirstVisibleItem;

    private ListView getListView() {
        return getBaseListView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_annotation_setting);

        initActionBar();

        // Every server call below needs the document guid, so it is checked before any list is
        // loaded.
        mDocumentGuid = getIntent().getStringExtra("document_guid");
        ParameterVerifier.verifyNonEmptyString(mDocumentGuid, "Document guid cannot be null or empty");

        // Saved state takes priority over the intent bundle, and the intent bundle over the
        // default. With neither, the screen starts on the user list.
        if(savedInstanceState != null) {
            loadUserInfoFromBundle(savedInstanceState);
        } else if(getIntent().hasExtra("annotation_setting_user_info")) {
            loadUserInfoFromBundle(getIntent().getBundleExtra("annotation_setting_user_info"));
        } else {
            mIsUserList = true;
            mUserDbId = -1;
        }

        // The page list opens only for a stored user with an id; if that user has no email or
        // name, there is nothing to title or load, so the screen closes.
        if(mIsUserList || mUserDbId==-1){
            setUserListAdapter();
        } else {
            if (!TextUtils.isEmpty(mUserEmailId)){
                setPageListAdapter(mUserEmailId);
            } else{
                finishActivity();
            }
        }

        // forwards list item clicks to onListItemClick
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((ListView)parent,view,position,id);
            }
        });
    }

    /**
     * Missing keys fall back to false for the flag, -1 for the id and 0 for the scroll position.
     */
    private void loadUserInfoFromBundle(Bundle userInfo) {
        mIsUserList = userInfo.getBoolean(IS_USER_LIST);
        mUserEmailId = userInfo.getString(USER_ID);
        mUserDbId = userInfo.getLong(ID, -1);
        mPrevFirstVisibleItem = userInfo.getInt(PREVIOUS_POSITION, 0);
    }

    private void setTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up from the page list goes back to the user list. Up from the user list reports the result
     * and closes.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if(!mIsUserList){
                    setUserListAdapter();
                }else{

                    Intent intent = new Intent();
                    setResult(intent);
                    finishActivity();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reloads the users from the server every time, so checkbox states reflect the server after
     * returning from a page list.
     */
    private void setUserListAdapter() {
        setTitle(getString(R.string.annotations));
        mIsUserList = true;
        mLoadAnnotationUserTask = new LoadAnnotationUserTask();
        mLoadAnnotationUserTask.execute();
    }

    /**
     * Swaps the list for the empty view; hideNoAnnotations undoes this.
     */
    private void showNoAnnotations(){
        findViewById(R.id.empty).setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

    /**
     * Acts only when the list is hidden, as it is after showLoading or showNoAnnotations.
     */
    private void hideNoAnnotations(){
        if(getListView().getVisibility() == View.GONE){
            findViewById(R.id.empty).setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both the list and the empty view while a load runs; each task's onPostExecute hides
     * the spinner and then shows one of them.
     */
    private void showLoading(){
        findViewById(R.id.empty).setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
        findViewById(R.id.pbr_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        findViewById(R.id.pbr_loading).setVisibility(View.GONE);
    }

    /**
     * The argument is the chosen user's id string, used as the title. The user's numeric id must
     * already be in mUserDbId, which LoadAnnotations reads.
     */
    private void setPageListAdapter(String URI){
        mIsUserList = false;
        mUserEmailId = URI;
        setTitle(URI);
        mLoadAnnotationsTask = new LoadAnnotations();
        mLoadAnnotationsTask.execute();
    }

    /**
     * Flattens the page map into one row per annotation, in map iteration order. For example,
     * {3:[a,b], 5:[c]} gives [{3:a},{3:b},{5:c}]. It appends, so mAnnotationList must already
     * exist; LoadAnnotations creates it just before the call.
     */
    private void initPageAnnotationList(Map<Integer,List <Annotation>> annotations){
        if(annotations != null){
            for(Map.Entry<Integer, List<Annotation>> item : annotations.entrySet()){
                for(Annotation annotation : item.getValue()){
                    Map<Integer, Annotation> each = new HashMap<>();
                    each.put(item.getKey(), annotation);
                    mAnnotationList.add(each);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The user fields are saved only for the page list. The scroll position is not saved here,
        // so after recreation loadUserInfoFromBundle falls back to 0.
        savedInstanceState.putBoolean(IS_USER_LIST, mIsUserList);
        if(!mIsUserList) {
            savedInstanceState.putString(USER_ID, mUserEmailId);
            savedInstanceState.putLong(ID, mUserDbId);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has already started a load from the same bundle. ID is read without
        // a default, so when it was not saved it becomes 0 here rather than -1.
        super.onRestoreInstanceState(savedInstanceState);
        mIsUserList = savedInstanceState.getBoolean(IS_USER_LIST);
        mUserEmailId = savedInstanceState.getString(USER_ID);
        mUserDbId = savedInstanceState.getLong(ID);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if(!mIsUserList){
            processPageListItemClick(position);
        }
    }

    /**
     * Returns the list's adapter, unwrapped from a HeaderViewListAdapter if present.
     * @return ListAdapter
     */
    @Override
    public ListAdapter getListAdapter() {
        ListAdapter adapter = getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }

    /**
     * Builds the result for the tapped annotation: its AnnotationType ordinal, its rectangle as
     * [x1, y1, x2, y2], its page as a 0-based index and the user bundle. It closes the screen in
     * every case. If no page list was loaded, it closes without setting a result here.
     */
    private void processPageListItemClick(int position) {
        int annotationType = -1;
        Intent intent = new Intent();
        if (mAnnotationList!= null){
            float[] coordinates = new float[4];
            Map<Integer,Annotation> annotation =  mAnnotationList.get(position);

            // Every element holds exactly one entry, so the first entry is the whole row.
            Map.Entry<Integer,Annotation> entry = annotation.entrySet().iterator().next();
            Annotation ann = entry.getValue();
            if (ann instanceof  TextCommentAnnotation){

                Rectangle rect = ((TextCommentAnnotation) ann).getRectangle();
                annotationType = AnnotationType.TEXT_COMMENT.ordinal();

                if(rect != null){
                    coordinates[0] = rect.getX1();
                    coordinates[1] = rect.getY1();
                    coordinates[2] = rect.getX2();
                    coordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", coordinates);
                }
            } else if (ann instanceof FreeDrawing){
                Rectangle rect = ((FreeDrawing) ann).getRectangle();
                annotationType = AnnotationType.FREE_DRAWING.ordinal();

                if(rect != null){
                    coordinates[0] = rect.getX1();
                    coordinates[1] = rect.getY1();
                    coordinates[2] = rect.getX2();
                    coordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", coordinates);
                }
            } else if (ann instanceof StraightLine){
                Rectangle rect = ((StraightLine) ann).getRectangle();
                annotationType = AnnotationType.LINE.ordinal();

                if(rect != null){
                    coordinates[0] = rect.getX1();
                    coordinates[1] = rect.getY1();
                    coordinates[2] = rect.getX2();
                    coordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", coordinates);
                }
            } else if (ann instanceof HighlightAnnotation){
                Rectangle rect = ((HighlightAnnotation) ann).getRectangle();
                annotationType = AnnotationType.HIGHLIGHT.ordinal();

                if(rect != null){
                    coordinates[0] = rect.getX1();
                    coordinates[1] = rect.getY1();
                    coordinates[2] = rect.getX2();
                    coordinates[3] = rect.getY2();
                    intent.putExtra("annotation_coordinates", coordinates);
                }
            }

            // Annotations of any other class return only the page index and the user bundle, with
            // no type or coordinates.
            if (annotationType != -1){
                intent.putExtra("annotation_type", annotationType);
            }
            // Page keys start at 1 and the viewer expects an index, so page 3 becomes 2.
            intent.putExtra("annotation_page_index", entry.getKey()-1);
            // The caller can pass this bundle back to startActivityForResult to reopen the same
            // user's page list at the same scroll position.
            intent.putExtra("annotation_setting_user_info", getUserInfoBundle());
            setResult(intent);
        }
        finishActivity();
    }

    /**
     * Every result reported by this screen uses result code 102 and carries whether any visibility
     * request was made.
     */
    private void setResult(Intent intent) {
        intent.putExtra("update_annotation", mIsAnnotationSettingChanged);
        setResult(102, intent);
    }

    /**
     * Called while the page list is showing, so it captures the current first visible row, which
     * LoadAnnotations later restores with setSelection.
     */
    private Bundle getUserInfoBundle(){
        final Bundle fragment = new Bundle();
        fragment.putString(USER_ID, mUserEmailId);
        fragment.putBoolean(IS_USER_LIST, mIsUserList);
        fragment.putLong(ID, mUserDbId);
        if(!mIsUserList){
            mPrevFirstVisibleItem = getListView().getFirstVisiblePosition();
        }
        fragment.putInt(PREVIOUS_POSITION, mPrevFirstVisibleItem);
        return fragment;
    }

    /**
     * Position 0 is the "all" row. It sends one request with id -1 and the all-users flag, then
     * checks or unchecks every entry locally, including row 0. Other positions update one user.
     * The local change is made before the server answers, and EnableUserAnnotationTask reverts it
     * if the server returns false.
     */
    private void processUserListItemClick(int position, boolean checked) {
        if(mUserList!= null){
            if(position == 0){
                enableAnnotationForUser(-1,checked, true);
                setCheckedAll(checked);
            }else{
                mUserList.get(position).setEnabled(checked);
                enableAnnotationForUser(mUserList.get(position).getId(), checked, false);
            }
            mUserListAdapter.notifyDataSetChanged();
        }
    }

    private void enableAnnotationForUser(long id, boolean enable, boolean isAll){
        // Each call starts a separate task that is not stored in a field, so onDestroy does not
        // cancel it.
        EnableUserAnnotationTask enableAnnotationTask = new EnableUserAnnotationTask(id, enable, isAll);
        enableAnnotationTask.execute();
    }

    private void setCheckedAll(boolean checked){
        for(AnnotationUser user : mUserList){
            user.setEnabled(checked);
        }
    }

    @Override
    public void onBackPressed (){
        if(handleClose()){
            super.onBackPressed();
        }
    }

    private boolean handleClose(){
        if(mIsUserList){
            Intent intent = new Intent();
            setResult(intent);
            return true;
        }else{
            mIsUserList = true;
            setUserListAdapter();
            return false;
        }
    }

    /**
     * The intent uses request code 0. Pass a bundle from an earlier result to reopen that user's
     * page list; pass null to start on the user list.
     */
    public static void startActivityForResult(AppCompatActivity activity,
                                              Account account,
                                              String documentGuid,
                                              Bundle bundle) {

        ParameterVerifier.verifyNonEmptyString(documentGuid, "Document guid cannot be null or empty");
        Intent intent = new Intent(activity, AnnotationSettingActivity.class);
        intent.putExtra("activeAccount", account);
        intent.putExtra("document_guid", documentGuid);
        if(bundle!=null){
            intent.putExtra("annotation_setting_user_info",bundle);
        }
        activity.startActivityForResult(intent, 0);
    }

    private void finishActivity() {
            finish();
    }

    /**
     * Fetches the document's annotation users and reshapes the list for display before attaching
     * UserListAdapter.
     */
    private class LoadAnnotationUserTask extends AsyncTask<Void, Void, List> {

        private ResultCode mResultCode = null;

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected List doInBackground(Void... params) {
            // Stays null when the guid or API client is missing or the task was cancelled, which
            // onPostExecute treats as a loading error. Exceptions are recorded in mResultCode for
            // the UI thread to report.
            List result = null;
            try {
                if(mDocumentGuid != null && getValnoRoAPIClient() != null && !isCancelled()) {
                    List userList = getValnoRoAPIClient().getAllAnnotationUsers(mDocumentGuid);
                    result = userList;
                }
            } catch (ValnoroNetworkException e) {
                mResultCode = ResultCode.NETWORK_ERROR;
            } catch (ValnoRoAccountException e) {
                mResultCode = e.getResultCode();
            } catch (ValnoroServerException e) {
                mResultCode = e.getResultCode();
            }

            return result;
        }

        @Override
        protected void onPostExecute(List result) {
            super.onPostExecute(result);
            hideLoading();
            // A recorded error code takes priority over a null result. Both report an error and
            // close the screen.
            if(mResultCode != null){
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, mResultCode, null);
                finishActivity();
            }else if(result == null) {
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, ResultCode.ANNOTATION_USERS_LOADING_ERROR, null);
                finishActivity();
            }
            else if (!isCancelled()){
                mUserList = result;
                if(mUserList != null && !mUserList.isEmpty()){
                    for (int count=0; count<mUserList.size(); count++){
                        String id = mUserList.get(count).getUserId();
                        String[] items = id.split(",");
                        String email = items.length == 2 ? items[1].trim() : items[0].trim();
                        if(email.equals(getMyAnnotationsId())){
                            if(count!=0){
                                // remove returns the entry it takes out, so this moves it to the
                                // front in one step.
                                mUserList.add(0,mUserList.remove(count));
                                mUserList.get(0).setUserId(getText(R.string.my_annotations).toString());
                            }else{
                                mUserList.get(0).setUserId(getText(R.string.my_annotations).toString());
                            }
                            break;
                        }
                    }
                    AnnotationUser annotationUser = new AnnotationUser();
                    annotationUser.setUserId(getText(R.string.all_annotations).toString());
                    mUserList.add(0, annotationUser);
                }
            }
            // An empty user list from the server gets no "all" row and shows the empty view.
            if(mUserList != null && !mUserList.isEmpty()){
                hideNoAnnotations();
                mUserListAdapter = new UserListAdapter(AnnotationSettingActivity.this);
                setListAdapter(mUserListAdapter);
            }else{
                showNoAnnotations();
            }
        }
    }

    /**
     * Fetches the chosen user's annotations, grouped by page, for mDocumentGuid and shows them in
     * PageAnnotationListAdapter.
     */
    private class LoadAnnotations extends AsyncTask< Void, Void, Map> {

        private ResultCode mResultCode = null;

        @Override
        protected void onPreExecute() {
            showLoading();
            super.onPreExecute();
        }

        @Override
        protected Map doInBackground(Void... params) {
            Map result = null;
            try {
                ValnoRoAPIClient apiClient = getValnoRoAPIClient();
                // Without a chosen user the result stays null, which onPostExecute treats as a
                // loading error.
                if(mUserDbId!=-1&&apiClient != null){
                    Map <Integer,List <Annotation>> map = apiClient.getAllAnnotationsForUser(mUserDbId, mDocumentGuid);
                    result = map;
                }
            } catch (ValnoroNetworkException e) {
                mResultCode = ResultCode.NETWORK_ERROR;
            } catch (ValnoRoAccountException e) {
                mResultCode = e.getResultCode();
            } catch (ValnoroServerException e) {
                mResultCode = e.getResultCode();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            hideLoading();
            if(mResultCode != null){
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, mResultCode, null);
                finishActivity();
            }else if(result == null) {
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, ResultCode.ANNOTATION_LOADING_ERROR, null);
                setUserListAdapter();
            }
            else if (!isCancelled()){
                // Replaced on every load so rows from an earlier user or earlier load do not pile
                // up.
                mAnnotationList = new ArrayList<Map<Integer,Annotation>>();

                if( result.isEmpty()){
                    showNoAnnotations();
                }else {
                    initPageAnnotationList(result);
                    hideNoAnnotations();
                    setListAdapter(new PageAnnotationListAdapter(AnnotationSettingActivity.this));
                    // Restores the row that was first visible when an annotation was last tapped,
                    // or 0 on a fresh start.
                    getListView().setSelection(mPrevFirstVisibleItem);
                }
            }
        }
    }

    /**
     * Sends one visibility change for a single user or, with the all-users flag, for every user.
     * If the server does not confirm it, the change is undone in the checkbox model.
     */
    private class EnableUserAnnotationTask extends AsyncTask<Void, Void, Boolean> {

        private ResultCode mResultCode = null;
        private long mDBId;
        private boolean mIsEnable, mIsAllUsers;

        public EnableUserAnnotationTask(long mDBId, boolean mIsEnable, boolean mIsAllUsers) {
            this.mDBId = mDBId;
            this.mIsEnable = mIsEnable;
            this.mIsAllUsers = mIsAllUsers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the request, so the caller is told of a change even when
            // the request fails.
            if((mDBId != -1 || mIsAllUsers) && !TextUtils.isEmpty(mDocumentGuid)){
                mIsAnnotationSettingChanged = true;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            // Same guard as onPreExecute. When it fails, result stays false and onPostExecute
            // undoes the local checkbox change.
            if((mDBId != -1 || mIsAllUsers) && !TextUtils.isEmpty(mDocumentGuid)){
                try {
                    ValnoRoAPIClient apiClient = getValnoRoAPIClient();
                    if(apiClient != null){
                        result = apiClient.enableAnnotationVisibleForUser(mDBId, mDocumentGuid, mIsEnable, mIsAllUsers);
                    }
                } catch (ValnoroNetworkException e) {
                    mResultCode = ResultCode.NETWORK_ERROR;
                } catch (ValnoRoAccountException e) {
                    // Account failures are always reported as ACCOUNT_ERROR here, while the load
                    // tasks use the code carried by the exception.
                    mResultCode = ResultCode.ACCOUNT_ERROR;
                } catch (ValnoroServerException e) {
                    mResultCode = e.getResultCode();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On an error the message is shown and the checkboxes keep their new state. On a false
            // result the opposite state is restored: enabling user 7 that returns false disables
            // user 7 again.
            if(mResultCode != null){
                CommonExceptionHandler.handleError(AnnotationSettingActivity.this, mResultCode,null);
            }else if(result){

            }else{
                if(mUserList != null){
                    if(mIsAllUsers){
                        setCheckedAll(!mIsEnable);
                    }else{
                        for(AnnotationUser user : mUserList){
                            if(user.getId() == mDBId){
                                user.setEnabled(!mIsEnable);
                            }
                        }
                    }
                    if(mUserListAdapter != null){
                        mUserListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Row 0 is the "all" row, with a checkbox only. Every other row also shows an image whose
     * parent layout opens that user's page list.
     */
    private class UserListAdapter extends BaseAdapter{

        private Context mContext;
        /**
         * Shared by every row; the row position comes from the checkbox tag set in getView.
         */
        private View.OnClickListener mCheckboxListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                int position = (Integer)v.getTag();
                processUserListItemClick(position,cb.isChecked());

            }
        };

        public UserListAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int annotePosition, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so layout parameters on the row's root are not
                // applied.
                convertView = ((Activity) mContext)
                        .getLayoutInflater().inflate(R.layout.list_row_annotation_setting,
                                                     null);
                holder = new ViewHolder((CheckBox)convertView.findViewById(R.id.chk_anno_setting),
                        (ImageView)convertView.findViewById(R.id.img_my_annote),
                        (TextView)convertView.findViewById(R.id.tv_anno_setting_title));
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            // The click listener is recreated on each bind so it captures the row's current
            // position.
            if (annotePosition != 0){
                holder.mImageView.setVisibility(View.VISIBLE);
                ((RelativeLayout) holder.mImageView.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mUserList!= null){
                            // The own entry's userId was replaced by the "my annotations" label,
                            // so for that row the account mail is used as the id and title
                            // instead.
                            String id = annotePosition == 1 && mUserList.get(annotePosition).getUserId().equals(getText(R.string.my_annotations)) ? getMyAnnotationsId() : mUserList.get(annotePosition).getUserId();
                            mUserDbId = mUserList.get(annotePosition).getId();
                            // Makes sure the chosen user's annotations are visible, both on the
                            // server and in the checkbox, before their page list opens.
                            if(!mUserList.get(annotePosition).isEnabled()){
                                enableAnnotationForUser(mUserDbId,true,false);
                            }
                            processUserListItemClick(annotePosition, true);
                            setPageListAdapter(id);
                        }
                    }
                });
            }else{
                holder.mImageView.setVisibility(View.GONE);
            }

            holder.mTextView.setText(mUserList.get(annotePosition).getUserId());
            holder.mCheckbox.setTag(annotePosition);
            holder.mCheckbox.setOnClickListener(mCheckboxListener);
            // Derives the "all" row's state from the count of enabled entries, row 0 included.
            // With four rows, three users on and the "all" row off, the count is 3, which equals 4
            // - 1, so the "all" row is turned on. With the "all" row on and one user off, the
            // count is also 3, so it is turned off.
            if(annotePosition == 0){
                int count = 0;
                for(AnnotationUser user : mUserList){
                    if(user.isEnabled()){
                        count++;
                    }
                }
                if(count == getCount()-1){
                    if(!mUserList.get(0).isEnabled()){
                        holder.mCheckbox.setChecked(true);
                        mUserList.get(0).setEnabled(true);
                    }else{
                        holder.mCheckbox.setChecked(false);
                        mUserList.get(0).setEnabled(false);
                    }
                }
            }

            // Sets the checkbox from the model last, so a recycled row never keeps the state of
            // the row it showed before.
            holder.mCheckbox.setChecked(mUserList.get(annotePosition).isEnabled());
            return convertView;
        }


        private class ViewHolder {
            CheckBox mCheckbox;
            ImageView mImageView;
            TextView mTextView;

            public ViewHolder(CheckBox checkbox,ImageView imageView,TextView textView) {
                mCheckbox = checkbox;
                mImageView = imageView;
                mTextView = textView;
            }
        }
    }

    /**
     * Shows one row per annotation: a "page N" label, a type name and an icon tinted with the
     * annotation's color.
     */
    private class PageAnnotationListAdapter extends BaseAdapter{

        private Context mContext;

        public PageAnnotationListAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return mAnnotationList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAnnotationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = ((Activity) mContext)
                        .getLayoutInflater().inflate(R.layout.list_row_annotation_page,
                                                     null);
                holder = new ViewHolder((ImageView)convertView.findViewById(R.id.img_annote_type),
                        (TextView)convertView.findViewById(R.id.txt_page),
                        (TextView)convertView.findViewById(R.id.txt_annote_type));
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();
            // The key is shown as stored, so rows show 1-based page numbers.
            Map.Entry<Integer,Annotation> entry = mAnnotationList.get(position).entrySet().iterator().next();
            holder.mTxtView_Page.setText(getString(R.string.text_page)+entry.getKey());

            Annotation ann = entry.getValue();
            if (ann instanceof  TextCommentAnnotation){
                holder.mTxtView_AnnoteType.setText(getString(R.string.annotation_text_comment));
                int color = AnnotationUtils.getColorForTextComment(mContext, ((TextCommentAnnotation)ann).getAnnotationColor());
                holder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getTextCommentIcon(mContext, color));
            } else if (ann instanceof  FreeDrawing){
                holder.mTxtView_AnnoteType.setText(getString(R.string.annotation_free_drawing));
                int color = AnnotationUtils.getColorForFreeDrawing(mContext, ((FreeDrawing)ann).getAnnotationColor());
                holder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getFreeDrawingIcon(mContext, color));

                List<FreeDrawnElements> freeElement = ((FreeDrawing) ann).getFreeElements();
                // A free drawing whose every stroke has exactly two points is labeled and drawn as
                // a straight line. A drawing with no strokes keeps the free-drawing label.
                if (freeElement != null && freeElement.size() > 0){
                    boolean containsJustStraingLines = true;

                    for (FreeDrawnElements fde : freeElement){
                        if (fde.getStrokedPathPoints().size() != 2){
                            containsJustStraingLines = false;
                            break;
                        }
                    }

                    if (containsJustStraingLines){
                        holder.mTxtView_AnnoteType.setText(getString(R.string.annotation_straight_line));
                        holder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getStraightLineIcon(mContext, color));
                    }
                }

            } else if (ann instanceof StraightLine){
                holder.mTxtView_AnnoteType.setText(getString(R.string.annotation_straight_line));
                // Straight lines are colored through the same mapping used for free drawings.
                int color = AnnotationUtils.getColorForFreeDrawing(mContext, ((StraightLine)ann).getAnnotationColor());
                holder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getStraightLineIcon(mContext, color));
            }else if (ann instanceof HighlightAnnotation){
                holder.mTxtView_AnnoteType.setText(getString(R.string.annotation_highlighted_text));
                int color = AnnotationUtils.getColorForHighlight(mContext, ((HighlightAnnotation)ann).getAnnotationColor());
                holder.mImgView_AnnoteType.setImageDrawable(AnnotationUtils.getHighlightIcon(mContext, color));
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView mImgView_AnnoteType;
            TextView mTxtView_Page, mTxtView_AnnoteType;

            public ViewHolder(ImageView annotype,TextView annopage,TextView annotypename) {
                mImgView_AnnoteType = annotype;
                mTxtView_Page = annopage;
                mTxtView_AnnoteType = annotypename;
            }
        }
    }

    /**
     * Turns the API client's account name into a mail address, used to find the signed-in user's
     * entry in the user list.
     */
    private String getMyAnnotationsId(){
        return ValnoRoAccountManager.getMailFromAccountName(this, getValnoRoAPIClient().getAccount().name);
    }

    @Override
    protected void onDestroy() {
        // The user-list and page loads are cancelled here, only while pending or running.
        if(mLoadAnnotationUserTask != null && (mLoadAnnotationUserTask.getStatus() == AsyncTask.Status.RUNNING || mLoadAnnotationUserTask.getStatus() == AsyncTask.Status.PENDING)){
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so its results
            // never touch the finished activity's views.
            mLoadAnnotationUserTask.cancel(true);
        }
        if(mLoadAnnotationsTask != null && (mLoadAnnotationsTask.getStatus() == AsyncTask.Status.RUNNING || mLoadAnnotationsTask.getStatus() == AsyncTask.Status.PENDING)){
            mLoadAnnotationsTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * These three overrides are left empty, so drawer closing, refresh requests and app events do
     * nothing on this screen.
     */
    @Override
    protected void doOnDrawerClose() {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onValnoRoEventOccurred(int eventType, Bundle bundle) {
    }
}
