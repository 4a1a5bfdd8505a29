/*
 * Shows the email-only form of the login screen for a user who does not know their site. It hides
 * the site inputs. On Next it checks the address and asks the server for a PIN email on a
 * background task. On success it records a "dont_know_site" flag and replaces the form with a
 * check-your-inbox message. GD activity init runs only when the app is a BlackBerry Dynamics app,
 * and every GDStateListener callback here is empty.
 */
package com.solmetro.valnoro.authenticator;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.authenticator.email.EmailAuthHelper;
import com.solmetro.valnoro.authenticator.utils.InputValidator;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.good.EditText;
import com.valnoro.good.GDUtils;

import java.util.Map;

public class WhatsYourSiteActivity extends AppCompatActivity implements GDStateListener {

	private TextView mEmailToDisplay;
 	private EditText mUserEmailEditText;
	private TextView processOnlyOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// activityInit is called only for BlackBerry Dynamics builds; other builds use the plain
		// AppCompat lifecycle.
		if(GDUtils.isBlackBerryDynamicsApp(this)) {
			GDAndroid.getInstance().activityInit(this);
		}
		Bundle bundle = getIntent().getExtras();

		mUserEmailEditText = findViewById(R.id.userEmailEditText);
		// A prefilled address comes from the launching intent's "email" extra; a missing bundle or
		// extra leaves the field empty.
		if(bundle!=null&&bundle.getString("email")!=null) {
			mUserEmailEditText.setText(bundle.getString("email"));
		}
		//Remove site related UI
		((TableRow)findViewById(R.id.siteBox)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.dontKnowSite)).setVisibility(View.GONE);
		((TextView)findViewById(R.id.emailSentTo)).setText(getString(R.string.auth_sent_to_dont_know_site));
		((TableRow)findViewById(R.id.verifyToLearnSiteRow)).setVisibility(View.VISIBLE);
		//Adjust the top margin of the email layout
		((RelativeLayout.LayoutParams)((LinearLayout)findViewById(R.id.emailPasswordLayout)).getLayoutParams()).setMargins(0,30,0,0);
		mEmailToDisplay = findViewById(R.id.emailToDisplay);
		processOnlyOnce = findViewById(R.id.processOnlyOnce);
		processOnlyOnce.setVisibility(View.GONE);
		((TextView)findViewById(R.id.followInstructions)).setText(getString(R.string.follow_instructions_dont_know_site));

		Button nextButton = findViewById(R.id.authButton);
		nextButton.setText(getString(R.string.next));
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				String email = mUserEmailEditText.getText().toString();

				// Both checks must pass before any network call; an empty or malformed address
				// only shows the toast in the else branch.
				if (!TextUtils.isEmpty(email) && InputValidator.isEmailAddressValid(email)) {
					// The request runs off the main thread, while onPreExecute and onPostExecute
					// run on the main thread, so the dialog and view changes happen there.
					new AsyncTask<Void, Void, ResultCode>() {

						Dialog progress;

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progress = ProgressDialog.show(WhatsYourSiteActivity.this, getText(R.string.loading), getText(R.string.please_wait));
						}

						// Reads the field again rather than the captured email. It passes a fixed
						// server URL plus the launch activity class and package, which the helper
						// stores in shared preferences.
						@Override
						protected ResultCode doInBackground(Void... params) {
							// The flag is set only once the PIN e-mail was requested: a failed
							// request (NETWORK_ERROR) leaves it as it was.
							ResultCode result = EmailAuthHelper.requestDeviceAuthorizationUsingPin(WhatsYourSiteActivity.this,
									mUserEmailEditText.getText().toString(), "https://www.docsite.example",
									"activity.LaunchActivity", "com.solmetro.valnoro");
							if (result == ResultCode.SUCCESS) {
								//Indicate that we don't know what site it is
								SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(WhatsYourSiteActivity.this).edit();
								editor.putBoolean("dont_know_site", true);
								// apply() writes in the background; nothing on this screen reads
								// the flag back.
								editor.apply();
							}
							return result;
						}

						@Override
						protected void onPostExecute(ResultCode result) {
							// The dialog is dismissed before either outcome is handled, so it
							// never stays over the toast or the inbox message.
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
								progress = null;
							}
							// A failed request keeps the form and tells the user, as the sign-in
							// screen does for the same request.
							if (result != ResultCode.SUCCESS) {
								Toast.makeText(WhatsYourSiteActivity.this, R.string.authentication_server_error_message, Toast.LENGTH_SHORT).show();
								return;
							}
							// On success the login form is hidden and the check-inbox container is
							// shown in its place, filled with the address read from the field at
							// completion time.
							LinearLayout loginLayout = findViewById(R.id.loginLayout);
							LinearLayout checkInboxMessageContainer = findViewById(R.id.checkInboxMessageContainer);
							mEmailToDisplay.setText(mUserEmailEditText.getText().toString());
							checkInboxMessageContainer.setVisibility(View.VISIBLE);
							loginLayout.setVisibility(View.GONE);
						}
					}.execute();
				} else {
					Toast.makeText(WhatsYourSiteActivity.this, R.string.setEmailErrorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Hides the soft keyboard of the focused view; with no focused view the call is skipped.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) WhatsYourSiteActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The listener callbacks below are all empty; this screen reacts to none of the GD state
	 * changes.
	 */
	@Override
	public void onUpdateConfig(Map<String, Object> configs) {
		//No-op
	}

	@Override
	public void onUpdatePolicy(Map<String, Object> policies) {
	//No-op
	}

	@Override
	public void onUpdateServices() {
		//No-op
	}

	@Override
	public void onWiped() {
		//No-op
	}

	@Override
	public void onLocked() {
		//No-op
	}

	@Override
	public void onUpdateEntitlements() {
		//No-op
	}

	@Override
	public void onAuthorized() {
		//No-op
	}
}
