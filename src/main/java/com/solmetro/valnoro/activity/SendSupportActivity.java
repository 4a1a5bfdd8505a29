/*
 * Lets the user type a support message and sends it through the web-only API client on a
 * background thread. The Send button is enabled only while the trimmed body is non-empty and no
 * send is in flight. The mSending flag is shared by the text watcher, the click handler and the
 * task's completion, and it blocks a second submission. On a "success" reply the activity closes
 * with a toast. Otherwise the flag is cleared, Send is re-enabled from the current text, and the
 * toast text depends on whether the SDK reported a communication error.
 */
package com.solmetro.valnoro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.json.SendSupportEmailJson;
import com.valnoro.good.EditText;

public class SendSupportActivity extends AbstractBaseRoboSherlockFragmentActivity {

    protected EditText mBody;

    protected Button mCancelButton;

    protected Button mSendButton;

    /**
     * Set when a send starts and cleared only on a failed result; on success the activity finishes
     * with it still set.
     */
    private boolean mSending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.support_message_layout);
        setTitle(R.string.contact_support_title);
        // show the back button on actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCancelButton = (Button) findViewById(R.id.btnCancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mSendButton = (Button) findViewById(R.id.btnSend);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSupportMessage();
            }
        });

        mBody = (EditText) findViewById(R.id.etBody);
        mBody.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String body = s.toString();
                if (body != null) {
                    body = body.trim();
                }
                // Runs after every edit, so whitespace-only input keeps Send disabled: "  " trims
                // to "" and TextUtils.isEmpty returns true.
                mSendButton.setEnabled(!mSending && !TextUtils.isEmpty(body));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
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

    private void sendSupportMessage() {
        // Ignores repeated clicks while a request is pending; the button is also disabled right
        // away as a second guard.
        if (mSending) {
            return;
        }
        mSending = true;
        mSendButton.setEnabled(false);
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            
            // A field initializer runs when the task is constructed on the UI thread, so the body
            // text is captured before doInBackground runs off the main thread.
            String bodyTxt = mBody.getText().toString();
            // Stays empty unless a ValnoroSDKCommunicationErrorException supplies a type;
            // onPostExecute reads it to choose the toast.
            String errorType = "";
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    SendSupportEmailJson supportEmailJson = new SendSupportEmailJson();
                    supportEmailJson.setEmailBody(bodyTxt);
                    final String result = ValnoRoComponentManager.getValnoRoApiManager(SendSupportActivity.this, getValnoRoAPIClient().getAccount()).getWebOnlyApiClient().sendSupportEmail(supportEmailJson);
                    // The match ignores case, so "SUCCESS" also counts; a null reply throws here,
                    // is caught below and ends as false.
                    if ("success".compareToIgnoreCase(result) == 0) {
                        return true;
                    }

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    if (e instanceof ValnoroSDKCommunicationErrorException) {
                        errorType = ((ValnoroSDKCommunicationErrorException) e).getErrorType();
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    finish();
                    Toast.makeText(SendSupportActivity.this, getString(R.string.message_sent_successfully), Toast.LENGTH_LONG)
                            .show();
                } else {
                    mSending = false;
                    // Re-enables Send by the same trimmed-text rule the watcher uses, rather than
                    // unconditionally.
                    mSendButton.setEnabled(!TextUtils.isEmpty(mBody.getText().toString().trim()));
                    if ("COMMUNICATION_ERROR".equals(errorType)) {
                        Toast.makeText(SendSupportActivity.this, getString(R.string.so_upload_after_upload_error), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(SendSupportActivity.this, getString(R.string.contact_support_error), Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        };
        // Runs on the shared thread pool instead of the default serial executor, so other queued
        // AsyncTasks cannot delay the request.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void refreshContent() {
    }

}
