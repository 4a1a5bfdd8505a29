/*
 * Builds a workspace share screen with two recipient fields, contributors and visitors, plus a
 * message body. Each field gets contact autocomplete and email chips. init wires the buttons,
 * reads the room id, workspace name and exchange policy from the intent extras, and starts a
 * contacts loader. When the loader delivers, onLoadFinished builds an adapter, chip watcher and
 * tokenizer for each field. Share splits each field into three recipient lists and requires at
 * least one entry across all six. It then runs ShareWorkspaceTask, which shows a blocking spinner,
 * calls shareWorkspace, and on success returns RESULT_OK with the workspace name; otherwise it
 * shows an alert chosen from the caught exception.
 */
package com.solmetro.valnoro.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.solmetro.valnoro.autocomplete.adapter.ContactDetail;
import com.solmetro.valnoro.autocomplete.adapter.HelpAddUserAdapter;
import com.solmetro.valnoro.autocomplete.adapter.SimpleSpanTokenizer;
import com.solmetro.valnoro.autocomplete.textwatchers.EmailChipTextWatcher;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.good.EditText;

import java.util.List;

public class ShareWorkspaceActivity extends ComposerActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    public static final int SHARE_WORKSPACE_ACTIVITY_RESULT = 101;
    /**
     * The extras key used to read the workspace name; onPostExecute returns the name under the
     * same literal key.
     */
    public static final String WORKSPACE_NAME = "WORKSPACE_NAME";

    private AutoCompleteEmailAdapter mContribAdapter;
    private AutoCompleteEmailAdapter mVisitorAdapter;

    private EmailChipTextWatcher mContribChipTextWatcher;
    private EmailChipTextWatcher mVisitorChipTextWatcher;

    private SimpleSpanTokenizer mContribTokenizer;
    private SimpleSpanTokenizer mVisitorTokenizer;

    private MultiAutoCompleteTextView mContrib;
    private MultiAutoCompleteTextView mVisitor;
    private ProgressBar mContribProgress;
    private ProgressBar mVisitorProgress;
    private EditText mBody;

    private String mWorkspaceName;
    /**
     * Read from the extras and passed to both autocomplete adapters; it stays null when no extras
     * arrive.
     */
    private OrganizationExchangePolicyJson mExchangesPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        mAnnotationsChecked = true;
        setContentView(R.layout.share_workspace_activity);
        mBody = (EditText) findViewById(R.id.etBody);
        mContrib = (MultiAutoCompleteTextView) findViewById(R.id.mactvContrib);
        mVisitor = (MultiAutoCompleteTextView) findViewById(R.id.mactvVisitor);
        mContribProgress = (ProgressBar) findViewById(R.id.pbAutoCompleteLoadingContrib);
        mVisitorProgress = (ProgressBar) findViewById(R.id.pbAutoCompleteLoadingVisitor);
        mCancelButton = (Button) findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                verifyClose(false);
            }
        });
        mShareButton = (Button) findViewById(R.id.btnShare);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                List<List<String>> contribRecipients = getAddresses(
                        mContribTokenizer, mContrib, true);
                List<List<String>> visitorRecipients = getAddresses(
                        mVisitorTokenizer, mVisitor, true);
                // A null from getAddresses for either field is treated as invalid input and stops
                // the share with an alert.
                if (contribRecipients == null || visitorRecipients == null) {
                    postAlertMessage(R.string.setEmailErrorMessage);
                } else {
                    // Positions 0, 1 and 2 are used as email addresses, distribution lists and
                    // directory groups, in the same order as the task's constructor parameters.
                    List<String> contribEmailAddresses = contribRecipients
                            .get(0);
                    List<String> contribDistListRecipients = contribRecipients
                            .get(1);
                    List<String> contribActiveDirectoryGroups = contribRecipients
                            .get(2);
                    List<String> visitorEmailAddresses = visitorRecipients
                            .get(0);
                    List<String> visitorDistListRecipients = visitorRecipients
                            .get(1);
                    List<String> visitorActiveDirectoryGroups = visitorRecipients
                            .get(2);
                    if (checkAtLeastOneRecipient(contribEmailAddresses,
                            contribDistListRecipients,
                            contribActiveDirectoryGroups,
                            visitorEmailAddresses,
                            visitorDistListRecipients,
                            visitorActiveDirectoryGroups)) {
                        // Stored in mApiCallTask so cleanUp can cancel it and dismiss its spinner;
                        // the clicked view's context owns the progress dialog.
                        mApiCallTask = new ShareWorkspaceTask(
                                contribEmailAddresses,
                                contribDistListRecipients,
                                contribActiveDirectoryGroups,
                                visitorEmailAddresses,
                                visitorDistListRecipients,
                                visitorActiveDirectoryGroups,
                                mBody.getText().toString(),
                                ShareWorkspaceActivity.this.mRoomId,
                                v.getContext(), getValnoRoAPIClient());
                        mApiCallTask.execute();
                    } else {
                        postAlertMessage(R.string.share_workspace_error_recipients);
                    }
                }
            }
        });
        // Without extras, the room id, name and policy are left unset, and the share call and
        // result intent carry whatever those fields hold.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mRoomId = extras.getString("ROOM_ID");
            mWorkspaceName = extras.getString(WORKSPACE_NAME);
            mExchangesPolicy = (OrganizationExchangePolicyJson) extras
                    .getSerializable("EXCHANGES_POLICY");
        }
        // Loader id 0 with this activity as callbacks; if this throws, the error is only logged
        // and the autocompletes and tokenizers are never built.
        try {
            getSupportLoaderManager().initLoader(0, null, this);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Returns true at the first non-empty list in the order listed, and false only when all six
     * are null or empty. Example: only visitor groups holds ["x"] → the first five checks fail and
     * the sixth returns true.
     */
    private boolean checkAtLeastOneRecipient(List<String> contribEmailAddresses, List<String> contribDistListRecipients, List<String> contribActiveDirectoryGroups, List<String> visitorEmailAddresses, List<String> visitorDistListRecipients, List<String> visitorActiveDirectoryGroups) {
        if(checkAtLeastOne(contribEmailAddresses))
            return true;
        if(checkAtLeastOne(contribDistListRecipients))
            return true;
        if(checkAtLeastOne(contribActiveDirectoryGroups))
            return true;
        if(checkAtLeastOne(visitorEmailAddresses))
            return true;
        if(checkAtLeastOne(visitorDistListRecipients))
            return true;
        if(checkAtLeastOne(visitorActiveDirectoryGroups))
            return true;


        return false;
    }

    /**
     * A null list counts as empty.
     */
    private boolean checkAtLeastOne(List<String> contribEmailAddresses) {
        if(contribEmailAddresses != null && contribEmailAddresses.size() > 0)
            return true;
        return false;
    }

    @Override
    protected void cleanUp() {
        // Each helper is null-checked because onLoadFinished may never have run or may have failed
        // partway.
        if (mVisitorChipTextWatcher != null) {
            mVisitorChipTextWatcher.clearBmpCache();
        }
        if (mContribChipTextWatcher != null) {
            mContribChipTextWatcher.clearBmpCache();
        }
        if (mVisitorAdapter != null) {
            mVisitorAdapter.recycle();
        }
        if (mContribAdapter != null) {
            mContribAdapter.recycle();
        }
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the spinner would
        // never be dismissed otherwise; cancel(true) also interrupts the worker thread.
        if(mApiCallTask != null && mApiCallTask.getStatus() == AsyncTask.Status.RUNNING) {
            mApiCallTask.cancel(true);
            if (mApiCallTask instanceof ShareWorkspaceTask) {
                ((ShareWorkspaceTask) mApiCallTask).mSpinner.dismiss();
            }
        }
    }

    /**
     * Shared setup for both recipient fields; any null argument throws, and onLoadFinished catches
     * and logs that.
     */
    public static void initAutoCompletes(final MultiAutoCompleteTextView matv,
            final AutoCompleteEmailAdapter acea,
            final EmailChipTextWatcher chipWatcher,
            SimpleSpanTokenizer tokenizer) throws Exception {
        if (matv == null || acea == null || chipWatcher == null
                || tokenizer == null) {
            throw new Exception("Illegal Params");
        }
        matv.setDropDownBackgroundResource(R.drawable.rounded_border_gray);
        matv.setMovementMethod(LinkMovementMethod.getInstance());
        matv.setTokenizer(tokenizer);
        matv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The adapter's items must be HelpAddUserAdapter.AddUserItem, or this cast throws.
                chipWatcher.setLastItemSelected((HelpAddUserAdapter.AddUserItem) acea
                        .getItem(position));
                // The watcher is registered as a text listener, so this appended space reaches it
                // after the selected item has been stored.
                matv.getEditableText().append(" ");
            }
        });
        matv.addTextChangedListener(chipWatcher);
        matv.setAdapter(acea);
    }

    @Override
    protected void setTitleText() {
        setTitle(getResources().getString(R.string.share_workspace_menu_title));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return AutoCompleteEmailAdapter.createNameEmailCursorLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // One contact list backs both adapters.
        final List<ContactDetail> nameEmailList = AutoCompleteEmailAdapter
                .extractContactEmailList(data);
        try {
            // Both chip watchers get the same inherited mShareButtonEnabler, so edits in either
            // field can change the share button's state.
            mContribAdapter = new AutoCompleteEmailAdapter(this, 0,
                    nameEmailList, mContrib, mContribProgress, mExchangesPolicy);
            mContribChipTextWatcher = new EmailChipTextWatcher(mContrib,
                    mShareButtonEnabler);
            mContribTokenizer = new SimpleSpanTokenizer(mContrib,
                    mContribChipTextWatcher);
            initAutoCompletes(mContrib, mContribAdapter, mContribChipTextWatcher,
                    mContribTokenizer);

            mVisitorAdapter = new AutoCompleteEmailAdapter(this, 0,
                    nameEmailList, mVisitor, mVisitorProgress,mExchangesPolicy);
            mVisitorChipTextWatcher = new EmailChipTextWatcher(mVisitor,
                    mShareButtonEnabler);
            mVisitorTokenizer = new SimpleSpanTokenizer(mVisitor,
                    mVisitorChipTextWatcher);
            initAutoCompletes(mVisitor, mVisitorAdapter, mVisitorChipTextWatcher,
                    mVisitorTokenizer);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected boolean dataFilledOut(boolean isSharing) {
        List<List<String>> contribRecipients = getAddresses(mContribTokenizer, mContrib, true);
        List<List<String>> visitorRecipients = getAddresses(mVisitorTokenizer, mVisitor, true);
        // Any recipient in either field is enough. Example: contributors empty and visitors
        // holding one email → true, whatever the body says.
        if (contribRecipients != null && visitorRecipients != null
                && (contribRecipients.get(0).size() > 0
                || contribRecipients.get(1).size() > 0
                || contribRecipients.get(2).size() > 0
                || visitorRecipients.get(0).size() > 0
                || visitorRecipients.get(1).size() > 0
                || visitorRecipients.get(2).size() > 0
        )
                ) {
            return true;
        }
        // without recipients, only a typed message counts, and only when asked for
        return isSharing && mBody.getText().length() > 0;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Shows an explanatory alert without leaving the screen.
            case R.id.learn_more:
                postAlertMessage(R.string.composer_learn_more_text_share_workspace);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs one shareWorkspace call. Its spinner is built in the constructor, shown in
     * onPreExecute, and dismissed in onPostExecute or by cleanUp.
     */
    private class ShareWorkspaceTask extends AsyncTask<Void, Void, Boolean> {

        private ValnoRoAPIClient mApiClient;
        private List<String> mContribEmailAddresses;
        private List<String> mContribDistListRecipients;
        private List<String> mContribActiveDirectoryGroups;
        private List<String> mVisitorEmailAddresses;
        private List<String> mVisitorDistListRecipients;
        private List<String> mVisitorActiveDirectoryGroups;
        private String mBody;
        private String mRoomID;
        private ProgressDialog mSpinner;
        /**
         * String resource ids for the alert, with -1 meaning none; error2 is set only for the
         * unpermitted-user and document-not-found codes.
         */
        int error = -1;
        int error2 = -1;

        public ShareWorkspaceTask(List<String> pContribEmailAddresses,
                                  List<String> pContribDistListRecipients,
                                  List<String> pContribActiveDirectoryGroups,
                                  List<String> pVisitorEmailAddresses,
                                  List<String> pVisitorDistListRecipients,
                                  List<String> pVisitorActiveDirectoryGroups,
                                  String pBody, String pRoomID, Context pContext,
                                  ValnoRoAPIClient apiClient) {
            mContribEmailAddresses = pContribEmailAddresses;
            mContribDistListRecipients = pContribDistListRecipients;
            mContribActiveDirectoryGroups = pContribActiveDirectoryGroups;
            mVisitorEmailAddresses = pVisitorEmailAddresses;
            mVisitorDistListRecipients = pVisitorDistListRecipients;
            mVisitorActiveDirectoryGroups = pVisitorActiveDirectoryGroups;
            mBody = pBody;
            mRoomID = pRoomID;
            mApiClient = apiClient;
            mSpinner = new ProgressDialog(pContext);
            Resources resources = pContext.getResources();
            mSpinner.setTitle(resources
                    .getString(R.string.share_workspace_spinner_title));
            mSpinner.setMessage(resources
                    .getString(R.string.composer_spinner_body_text));
            mSpinner.setIndeterminate(true);
            // The spinner is not cancelable, so the user cannot dismiss it by touch or back while
            // the request runs.
            mSpinner.setCancelable(false);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean result = false;
            try {
                // Cancellation is checked only before the call; a cancel after this point relies
                // on cancel(true) interrupting the thread.
                if (!isCancelled()
                        && mApiClient != null) {
                    result = mApiClient.shareWorkspace(
                            mContribEmailAddresses,
                            mContribDistListRecipients,
                            mContribActiveDirectoryGroups,
                            mVisitorEmailAddresses,
                            mVisitorDistListRecipients,
                            mVisitorActiveDirectoryGroups, mBody, mRoomID);
                }
            } catch (ValnoroNetworkException e) {
                error = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoRoAccountException e) {
                error = R.string.composer_error_network;
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoroServerException e) {
                ResultCode code = e.getResultCode();
                // These two codes produce a two-part message that names the workspace; every other
                // server code gets the generic network error.
                if(code == ResultCode.UNPERMITTED_USER || code == ResultCode.DOCUMENT_NOT_FOUND) {
                    error = R.string.share_workspace_error_unpermitted_user1;
                    error2 = R.string.share_workspace_error_unpermitted_user2;

                } else {
                    error = R.string.composer_error_network;
                }
                WDLog.getLog().printStackTrace(e);
            }
            // Stays false with error still -1 when the client is null or the task was cancelled
            // first.
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSpinner.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mSpinner.dismiss();
            // Success needs both a true reply and no recorded error.
            if(result && error == -1) {
                Intent intent=new Intent();
                // The name read from the extras is returned to the caller along with RESULT_OK.
                intent.putExtra("WORKSPACE_NAME",mWorkspaceName);
                setResult(RESULT_OK,intent);
                finish();
            } else {
                if(error2 != -1) {
                    // The four-argument alert combines both message parts with the workspace name
                    // under the sharing error title.
                    postAlertMessage(error, error2, mWorkspaceName, R.string.sharing_files_error_title);
                } else {
                    postAlertMessage(error);
                }
            }

        }
    }
}
