/*
 * Shows the recipients of one document and lets the user revoke a recipient's access or open a
 * separate screen to edit their permissions. onCreate reads the document and account from the
 * intent extras, decides whether the file counts as protected and fills the header, then
 * refreshContent starts a background load of the document's permissions plus a static cache of
 * permission templates. When that load finishes, the current user's own entry is removed and the
 * rest go to a list adapter that the search box filters. A successful revoke, or an OK result from
 * the permissions screen, reloads the list.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.ListPermittedEntitiesAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.SdsRevokePermissionsJson;
import com.valnoro.mime.MimeGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListPermittedEntitiesActivity extends AbstractBaseRoboSherlockFragmentActivity implements SearchView.OnQueryTextListener {

    /**
     * Intent extra key whose Boolean value can switch protection off, but only for image files
     * that would otherwise be protected.
     */
    public static String PROTECT_IMAGES = "protect_images";

    /**
     * Static, so it is shared by every instance of this screen and outlives it; it is fetched only
     * while null, so later loads reuse the first template list.
     */
    private static ItemListJson mListPermissionTemplates;
    /**
     * Request code for the permissions screen, matched again in onActivityResult to decide whether
     * to reload.
     */
    private final int PERMISSIONS_REQUEST_CODE = 1212;
    private Context mContext;
    private String mWorkspace;
    private String mGuid;
    private FolderOrDocument mFod;
    private Account mAccount;
    private ListPermittedEntitiesAdapter mListPermittedEntitiesAdapter;
    private Menu mMenu = null;
    /**
     * The recipient the latest row action targets; the revoke task reads it on a background
     * thread, so it must be set before that task is executed.
     */
    private EntityPermissionJson mEntity;
    private ManageSentPermissionsActivity.EnterpriseType mEnterpriseType = null;
    /**
     * Derived once in onCreate and handed to the adapter on every load.
     */
    private Boolean fileProtected = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        mContext = this;

        setContentView(R.layout.list_permitted_entities_layout);

        Intent intent = getIntent();

        // Set to empty before the extras check so these strings are not null even when the screen
        // finishes early.
        mWorkspace = "";
        mGuid = "";

        // Without extras there is no document to show, so the screen closes before any field that
        // depends on them is read.
        if (intent.getExtras() == null) {
            finish();
            return;
        }

        mEnterpriseType = ValnoroUtils.getEnterpriseType();

        mFod = (FolderOrDocument) intent.getExtras().get(
                "document_details");
        String fileName = mFod.getName();
        mWorkspace = mFod.getRoom();
        mGuid = mFod.getGuid();
        mAccount = (Account) intent.getExtras().get(
                "account");

        // When the document carries no conversion status, one is derived from the PDF download
        // size: a null or zero size gives NOT_SUPPORTED, so fileProtected becomes false; any
        // positive size gives SUPPORTED.
        String pdfConversionStatus = mFod.getPdfConversionStatus();
        if (pdfConversionStatus == null) {
            Long pdfDownloadSize = mFod.getDownloadPdfSize();
            if (pdfDownloadSize == null || pdfDownloadSize == 0) {
                pdfConversionStatus = "NOT_SUPPORTED";
            } else {
                pdfConversionStatus = "SUPPORTED";
            }
        }
        //default behaviour when a file can be fully protected
        fileProtected = !pdfConversionStatus.equals("NOT_SUPPORTED");
        // Only a protectable file can be downgraded: for an image that has the PROTECT_IMAGES
        // extra, the extra's value replaces true. Any exception from the MIME lookup or the cast
        // is swallowed, leaving the file protected.
        if (fileProtected == Boolean.TRUE) {
            try {
                MimeGroup mimeGroup = ValnoroUtils.getMimeGroupFromContentType(mFod.getContentType());
                if (intent.getExtras().containsKey(PROTECT_IMAGES) && mimeGroup == MimeGroup.IMAGE) {
                    fileProtected = (Boolean) intent.getExtras().get(PROTECT_IMAGES);
                }
            } catch (Exception ignored) {
            }
            // The downgrade is written back into mFod, so the document later passed to the
            // permissions screen is also marked unprotected.
            if (fileProtected == Boolean.FALSE) {
                //mark the file as not protected
                mFod.setPdfConversionStatus("NOT_SUPPORTED");
            }
        }

        TextView tvFileName = (TextView) findViewById(R.id.file_name);
        tvFileName.setText(fileName);

        // The icon is chosen from a synthetic path that keeps only the extension, e.g.
        // "report.pdf" gives "/aaa.pdf"; a name with no dot passes an empty string.
        String cmpFileName = "";
        int ind = fileName.lastIndexOf(".");
        if (ind >= 0) {
            cmpFileName = "/aaa" + fileName.substring(ind);
        }
        int iconId = ValnoroUtils.getIconResourceIDFromFileName(this, cmpFileName, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL);

        ImageView imageView = (ImageView) findViewById(R.id.file_icon);
        imageView.setImageResource(iconId);

        setTitle(R.string.recipients);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first load starts as soon as the header is filled.
        refreshContent();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The menu is cleared and re-inflated on every call, but the SearchView is built and
        // attached only on the first call, while mMenu is still null.
        menu.clear();

        menuInflater.inflate(R.menu.list_permitted_entities_menu, menu);

        if (mMenu == null) {
            mMenu = menu;

            SearchView searchView = new SearchView(this);
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(this);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchItem.setActionView(searchView);
            MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        return true;
    }

    @Override
    public void refreshContent() {
        // A new task is created each time because an AsyncTask instance can be executed only once.
        new JSONParse().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Revokes one recipient, mEntity, from one document, mGuid, behind a spinner the user cannot
     * cancel.
     */
    private class revokeAccess extends AsyncTask<String, String, Boolean> {
        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            String applyingPermissionLabel = res.getString(R.string.applying_permission_actions);
            mSpinner.setTitle(applyingPermissionLabel);
            String message = res.getString(R.string.revoking_actions);
            mSpinner.setMessage(message);
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // Starts false so a ValnoroSDKException, the only exception caught here, reports
            // failure.
            Boolean status = false;
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedEntitiesActivity.this, mAccount);

            try {
                SdsRevokePermissionsJson revokePermissionsJson = new SdsRevokePermissionsJson();
                Set<String> revokeGuidList = new HashSet<String>();
                revokeGuidList.add(mGuid);
                revokePermissionsJson.setDocumentGuids(revokeGuidList);

                List<PermittedEntityFromUserJson> revokePermittedList = new ArrayList<PermittedEntityFromUserJson>();
                PermittedEntityFromUserJson permittedUser1 = new PermittedEntityFromUserJson();

                permittedUser1.setAddress(mEntity.getPermittedEntity().getAddress());
                permittedUser1.setEntityType(mEntity.getPermittedEntity().getEntityType());
                revokePermittedList.add(permittedUser1);

                revokePermissionsJson.setPermittedEntities(revokePermittedList);
                // False so only the listed entity loses access, not every recipient of the
                // document.
                revokePermissionsJson.setRevokeAllEntities(false);

                // Counts as success only when the server reports full success for the request.
                status = valnoRoApiManager.getWebOnlyApiClient().revokePermissions(revokePermissionsJson).isFullSuccess();

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            mSpinner.dismiss();
            // On failure the list is left as it is; on success it is reloaded from the server.
            if (status == Boolean.FALSE) {
                return;
            }
            ListPermittedEntitiesActivity.this.refreshContent();
        }

    }

    /**
     * Loads the document's permissions and, on the first run in the process, the permission
     * templates, then builds the list adapter.
     */
    private class JSONParse extends AsyncTask<String, String, ItemListJson> {
        private ProgressDialog mSpinner;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            String loadingFileRecipientsLabel = res.getString(R.string.loading_file_recipients);
            mSpinner.setTitle(loadingFileRecipientsLabel);
            String message = res.getString(R.string.composer_spinner_body_text);
            mSpinner.setMessage(message);
            mSpinner.setIndeterminate(true);
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected ItemListJson doInBackground(String... args) {
            ItemListJson itemListJson = null;
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(ListPermittedEntitiesActivity.this, mAccount);
            try {
                itemListJson = valnoRoApiManager.getWebOnlyApiClient().getPermissions(mGuid);
                // The template list is fetched through the syncing client only while the static
                // cache is empty.
                if (mListPermissionTemplates == null)
                    mListPermissionTemplates = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(null).listPermissionTemplates();
            } catch (Exception e) {
                // Any failure is only logged; the result then stays null, or the template cache
                // stays empty, and onPostExecute closes the screen.
                WDLog.getLog().printStackTrace(e);
            }
            return itemListJson;
        }

        @Override
        protected void onPostExecute(ItemListJson itemListJsonParam) {
            mSpinner.dismiss();

            // A null result or a missing template list means a request failed, so the screen is
            // closed instead of showing an empty list.
            if (itemListJsonParam == null || mListPermissionTemplates == null) {
                finish();
            } else {

                ListView permittedEntitiesListView = (ListView) ListPermittedEntitiesActivity.this.findViewById(R.id.permitted_entities_list);

                List<EntityPermissionJson> permittedEntities = (List<EntityPermissionJson>) itemListJsonParam.getItems();

                try {
                    // the current user is not listed as a recipient
                    int ownerIndex = -1;
                    String editorId = ValnoRoAccountManager.getUserIdFromSession(ListPermittedEntitiesActivity.this, mAccount);
                    // Addresses are compared with the session user id ignoring letter case; the
                    // loop stops at the first match, so at most one entry is removed, and the
                    // removal happens after the loop so indexes do not shift while scanning.
                    for (int i = 0; i < permittedEntities.size(); i++) {
                        EntityPermissionJson item = permittedEntities.get(i);
                        String entityId = item.getPermittedEntity().getAddress();

                        if (entityId.equalsIgnoreCase(editorId)) {
                            ownerIndex = i;
                            break;
                        }
                    }

                    if (ownerIndex >= 0) {
                        permittedEntities.remove(ownerIndex);
                    }
                } catch (Exception ex) {

                }

                // Template names are updated before the list is handed to the adapter.
                List permissionTemplateList = mListPermissionTemplates.getItems();
                ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedEntitiesActivity.this, permissionTemplateList);
                // A new adapter is built on every load, replacing the previous one along with any
                // filter it held.
                mListPermittedEntitiesAdapter = new ListPermittedEntitiesAdapter(ListPermittedEntitiesActivity.this, permittedEntities, permissionTemplateList, fileProtected);
                permittedEntitiesListView.setAdapter(mListPermittedEntitiesAdapter);
            }
        }
    }


    @Override
    public boolean onQueryTextSubmit(String s) {
        // Submitting does nothing extra, since the list is already filtered on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the current adapter on each keystroke; returning false leaves the SearchView's
        // default handling in place.
        mListPermittedEntitiesAdapter.filter(s);
        return false;
    }

    /**
     * For a revoked recipient the row dialog is skipped and the permissions screen opens directly;
     * otherwise both dialog buttons are tagged with the entity, share one listener and the dialog
     * is shown.
     */
    public void prepareRowDialog(EntityPermissionJson entity, final Dialog dialog) {
        if (entity.getPermissions().getRevoked()) {
            mEntity = entity;

            ArrayList permissionTemplateList = (ArrayList) mListPermissionTemplates.getItems();
            ValnoroUtils.UpdatePermissionTemplateNames(this, permissionTemplateList);

            ManageSentPermissionsActivity.startActivityForResult(this, mAccount, mEntity, mFod, permissionTemplateList, mEnterpriseType, -1, PERMISSIONS_REQUEST_CODE);
        } else {
            LinearLayout revokeAccess = (LinearLayout) dialog.findViewById(R.id.revoke_access_recipients_list_button);
            LinearLayout managePermissions = (LinearLayout) dialog.findViewById(R.id.manage_permissions_recipients_list_button);

            // The tag is how the shared click listener learns which recipient the button belongs
            // to.
            revokeAccess.setTag(entity);
            managePermissions.setTag(entity);

            revokeAccess.setOnClickListener(mContextMenuClickListener);
            managePermissions.setOnClickListener(mContextMenuClickListener);
            dialog.show();
        }
    }

    private View.OnClickListener mContextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mEntity is set from the tag before either action, so the revoke task and the
            // permissions screen act on the clicked recipient.
            mEntity = ((EntityPermissionJson) v.getTag());
            ArrayList permissionTemplateList;

            int id = v.getId();
            if (id == R.id.manage_permissions_recipients_list_button) {
                permissionTemplateList = (ArrayList) mListPermissionTemplates.getItems();
                ValnoroUtils.UpdatePermissionTemplateNames(ListPermittedEntitiesActivity.this, permissionTemplateList);

                ManageSentPermissionsActivity.startActivityForResult(ListPermittedEntitiesActivity.this, mAccount, mEntity, mFod, permissionTemplateList, mEnterpriseType, -1, PERMISSIONS_REQUEST_CODE);
            } else if (id == R.id.revoke_access_recipients_list_button) {

                new revokeAccess().execute();

            }

            // The adapter's context menu dialog is closed after either action.
            if (mListPermittedEntitiesAdapter.getContextMenuDialog() != null) {
                mListPermittedEntitiesAdapter.getContextMenuDialog().dismiss();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the permissions screen reloads; a cancel or any other request
        // code leaves the list unchanged.
        if (requestCode == PERMISSIONS_REQUEST_CODE && resultCode == RESULT_OK) {
            refreshContent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }



}
