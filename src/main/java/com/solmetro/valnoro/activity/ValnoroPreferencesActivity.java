/*
 * Builds and runs the account settings screen. It covers the storage limit, passcode and
 * fingerprint, pausing and wiping the offline cache, Wi-Fi-only downloads, file-name abbreviation,
 * OS and per-type notifications, help and legal links, adding accounts and signing out. onCreate
 * registers the activity as a shared-preference listener, and every onResume calls rebuildUI,
 * which inflates the layout again, reads current values from shared preferences, the cached user
 * data and ServerDependentValues, and attaches every click handler again. Toggles write
 * preferences, and onSharedPreferenceChanged reacts to some of those writes by refreshing
 * dependent views. Per-type notification settings are fetched on a background task; changes go to
 * the web client when a data network is available, or to the cache-only client when it is not.
 * Passcode, fingerprint and ringtone choices are delegated to other activities, and their results
 * come back through onActivityResult.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.log.GDLogManager;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBasePreferenceActivity;
import com.solmetro.valnoro.adapter.AccountListAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.dialog.ConfirmSignoutDialog;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.ValnoroNotificationManager;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonMenuHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DeviceTypeJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;
import com.valnoro.good.GDUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

/**
 * Beyond being a preference screen, the activity listens to its own shared preferences and
 * implements GDStateListener. onValnoRoEventOccurred and refreshContent below are overrides from
 * the base class.
 */
public class ValnoroPreferencesActivity extends AbstractBasePreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, GDStateListener {

	/**
	 * Number of bytes in one mebibyte, 1024 × 1024.
	 */
	private static final int MBOFFSET = 1048576;
	/**
	 * Slider measured in megabytes. Its maximum is the total storage size, and its value is the
	 * user's cache cap, which the change listener never lets fall below the space the app already
	 * uses.
	 */
	private SeekBar mStorageLimitSeekbar;
	private TextView mStorageLimitText;
	/**
	 * Passcode switch. When the account enforces a passcode it is forced on and disabled, and no
	 * click handler is attached to it.
	 */
	private Switch mUsePassCodePreference;
	private TextView mSetPassCodePreference;
	private Switch mUseFingerprintPreference;
	private TextView helpButton;
	private TextView newInThisVersionButton;
	private TextView qsgButton;
	private TextView tosButton;
	private TextView signOutButton;
	private TextView privacyPolicyButton;
	private TextView clearCacheButton;
	private TextView supportButton;
	/**
	 * Mirrors download_only_via_wifi (default true), unless the OS background-data restriction
	 * forces it on and disables it.
	 */
	private Switch mWifiOnlyPreference;
	private Switch mAbbreviateLongFileNames;
	private TextView mPauseSetting;
	private TextView mAddAccount;
	private AccountListAdapter mAccountListAdapter;
	private ListView mAccountsList;
	/**
	 * Master notification switch. It is checked only when the OS allows notifications for the app
	 * and NotificationUtils also reports them enabled.
	 */
	private Switch mShowNotifications;
	private TextView mWhatisNewButton;
	private Switch mNotificationsVibrate;
	private LinearLayout mNotificationSoundLayout;
	private LinearLayout mAdvancedNotifications;
	private TextView mNotificationSelectedSound;
	private TextView mAppVersion;
	private TextView mServerVersion;
	private TextView mGDVersionTitle;
	private TextView mGDVersion;
	private TextView mUploadLogs;
	/**
	 * The five per-type notification switches get their click handler only after
	 * updateNotificationsState has fetched the server settings successfully; before that, tapping
	 * them changes only the switch itself.
	 */
	private Switch mNotificationsMentions;
	private Switch mNotificationsComments;
	private Switch mNotificationsNewShared;
	private Switch mNotificationsEditShared;
	private TextView mChangePhoneSettings;
	/**
	 * Created only when sign-out is requested while more than one account is active.
	 */
	private ConfirmSignoutDialog mConfirmSignoutDialog = null;
	/**
	 * Request code for the ringtone picker, matched in onActivityResult. It must stay distinct
	 * from the PINLockActivity request codes 0, 1, 2 and 4 used in this class, or a picker result
	 * would be taken for a passcode result.
	 */
	private static final int SOUND_PEAKER = 1961;
	/**
	 * Created in onCreate on the main thread, so runnables that enablePauseSetting posts through
	 * it run there. enablePauseSetting does nothing while this is still null.
	 */
	private Handler mEventHandler;
	private Switch mNotificationsRequests;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is not built here. onResume calls rebuildUI, which runs after onCreate and
		// again on every return to the screen.
		super.onCreate(savedInstanceState);
        // In GD builds the GD activity initialisation runs before anything else touches the
        // screen.
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            GDAndroid.getInstance().activityInit(this);
        }

		mEventHandler = new Handler();

		SharedPreferences sp = ValnoroSDKUtils
				.getSharedPreferences(getApplicationContext());
		// Paired with the unregister call in onDestroy, so callbacks arrive only while this
		// activity exists. It listens to the same preference file that every toggle on this screen
		// writes to.
		sp.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called on every onResume, so the screen reflects preferences changed elsewhere in the
	 * meantime. setContentView replaces the whole view tree, which is why every field lookup and
	 * listener below is redone each time rather than once in onCreate.
	 */
	private void rebuildUI() {

        setContentView(R.layout.preferences_layout);

        mUsePassCodePreference = (Switch) findViewById(R.id.use_passcode);
        mSetPassCodePreference = (TextView) findViewById(R.id.set_passcode);
        mUseFingerprintPreference = (Switch) findViewById(R.id.use_fingerprint);
        helpButton = (TextView) findViewById(R.id.show_help);
        newInThisVersionButton = (TextView) findViewById(R.id.new_in_this_version);
        qsgButton = (TextView) findViewById(R.id.show_qsg);
        supportButton = (TextView) findViewById(R.id.drawer_support_btn);
        privacyPolicyButton = (TextView) findViewById(R.id.privacy_policy);
        tosButton = (TextView) findViewById(R.id.terms_of_service);
        mPauseSetting = (TextView) findViewById(R.id.setting_pause_caching);
        mWhatisNewButton = (TextView) findViewById(R.id.show_what_is_new);
        signOutButton = (TextView) findViewById(R.id.sign_out);
        mAddAccount = (TextView) findViewById(R.id.add_account);

        clearCacheButton = (TextView) findViewById(R.id.clear_offline_cache);

        mStorageLimitSeekbar = (SeekBar) findViewById(R.id.storage_size_for_valnoro);
        mStorageLimitText = (TextView) findViewById(R.id.storage_size_for_valnoro_text);
        mStorageLimitSeekbar.setMax(0);

        int iTotalStorageSize = (int) StorageUtils.convertToMB(CacheStorageUtils.getTotalStorageSize(this));
        // The maximum has to be set before setProgress, because the bar clamps progress to its
        // current maximum. A stored cap of 3000 MB applied against the maximum of 0 set just above
        // would be cut to 0.
        mStorageLimitSeekbar.setMax(iTotalStorageSize);

        // StorageUtils works out the user's stored cap and receives the total size, in megabytes,
        // as input; the label shows the same value as text.
        int progress = (int) StorageUtils.getStorageLimitSetByUser(this, iTotalStorageSize);
        mStorageLimitSeekbar.setProgress(progress);
        mStorageLimitText.setText(CacheStorageUtils.getMBSizeInString(progress));

        mStorageLimitSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // Fires for user drags and for programmatic changes alike. The app's current cache
                // usage is measured again on each call, in megabytes, to serve as the floor.
                int iAppCacheSize = (int) StorageUtils
                        .convertToMB(CacheStorageUtils
                                .getAppUsedMemorySize(ValnoroPreferencesActivity.this));
                // Example: total 4000 MB, the app already holds 350 MB, and the user drags to 200.
                // progress becomes 350 and the bar snaps back to 350. That setProgress calls this
                // listener again with 350, which passes the check and writes the same value.
                if (progress < iAppCacheSize) {
                    progress = iAppCacheSize;
                    seekBar.setProgress(progress);
                }

                SharedPreferences pref = ValnoroSDKUtils.getSharedPreferences(ValnoroPreferencesActivity.this);
                // commit writes synchronously on every step of a drag. Each write also reaches
                // onSharedPreferenceChanged with key storage_size_for_valnoro, whose branch takes
                // no action.
                pref.edit().putInt("storage_size_for_valnoro", progress).commit();

                mStorageLimitText.setText(CacheStorageUtils.getMBSizeInString(progress));

                Account account = ValnoRoAccountManager.getActiveAccount(ValnoroPreferencesActivity.this);

                // Each change, including the snapped-back one, asks the active account's
                // background update manager to run caching straight away under the new cap.
                BackgroundUpdateManager bm = BackgroundUpdateManager.getBackgroundUpdateManager(
                        ValnoroPreferencesActivity.this, account, null);
                bm.cacheNow();
            }
        });


        mShowNotifications = (Switch) findViewById(R.id.show_notifications);
        mAppVersion = (TextView) findViewById(R.id.version_number);
        // The app's own versionName from the package manager. The lookup of the app's own package
        // is not expected to fail, but if it does the field is left blank.
        try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String appVersion = info.versionName;
			mAppVersion.setText(appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			mAppVersion.setText("");
		}

		mServerVersion = (TextView) findViewById(R.id.server_version_number);
		// Shown as version plus build number in parentheses, e.g. "8.1 (42)". A blank label means
		// no server version has been stored in ServerDependentValues.
		if (ServerDependentValues.getServerVersion() != null) {
			mServerVersion
					.setText(ServerDependentValues.getServerVersion().getServerVersion()
							+ " (" + ServerDependentValues.getServerVersion().getBuildNumber() + ")");
		} else {
			mServerVersion.setText("");
		}

        // The GD SDK version rows and the log upload button exist only in GD builds; elsewhere
        // they keep their layout visibility.
        if (GDUtils.isBlackBerryDynamicsApp(this)) {
            mGDVersion = (TextView) findViewById(R.id.gd_sdk_version);
            mGDVersionTitle = (TextView) findViewById(R.id.gd_sdk_version_number);
            mGDVersion.setVisibility(View.VISIBLE);
            mGDVersionTitle.setVisibility(View.VISIBLE);
            mGDVersionTitle.setText(getText(R.string.gd_sdk_version) + " "
                    + getText(R.string.version).toString());
            mGDVersion.setText(GDAndroid.getVersion());

            mUploadLogs = (TextView) findViewById(R.id.gd_upload_logs);
            mUploadLogs.setVisibility(View.VISIBLE);
            mUploadLogs.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the GD log upload and shows a toast at once. The toast reports that
                    // the upload started, not that it succeeded.
                    GDLogManager.getInstance().startUpload();
                    Toast.makeText(
                            ValnoroPreferencesActivity.this,
                            getString(R.string.gd_uploading_logs),
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        // An enforced passcode wins: the switch is checked and locked. Otherwise a passcode that
        // is already set only checks it. With neither, the switch keeps its unchecked layout
        // state.
        if (ValnoRoAccountManager.isPasscodeEnforced(this)) {
            mUsePassCodePreference.setChecked(true);
            mUsePassCodePreference.setEnabled(false);
        } else if (PasscodeHelper.isPasscodeSet(this)) {
            mUsePassCodePreference.setChecked(true);
        }
        // The fingerprint switch is checked only when the passcode switch ended up checked and the
        // stored fingerprint flag is set.
        if (mUsePassCodePreference.isChecked() && PINLockActivity.isUseFingerprint(this))
            mUseFingerprintPreference.setChecked(true);

        setPasscodeRelatedFields();

        // The click handler is attached only to an enabled switch, so an enforced passcode cannot
        // be turned off from this screen.
        if (mUsePassCodePreference != null && mUsePassCodePreference.isEnabled()) {
            this.mUsePassCodePreference
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // isChecked already holds the state after the tap. Checked with no
                            // passcode yet starts PINLockActivity with request 0; unchecked starts
                            // it with request 2. Checking while a passcode already exists starts
                            // nothing. onActivityResult corrects the switch when either result is
                            // not cancelled.
                            if (mUsePassCodePreference.isChecked()) {
                                if (!PasscodeHelper.isPasscodeSet(ValnoroPreferencesActivity.this)) {
                                    PINLockActivity.startActivityForResult(ValnoroPreferencesActivity.this,
                                            0, false);
                                }
                            } else
                                PINLockActivity.startActivityForResult(ValnoroPreferencesActivity.this,
                                        2, false);

                            // Runs at once with the tapped state, before any PIN result exists.
                            // onActivityResult runs it again after adjusting the switch.
                            setPasscodeRelatedFields();
                        }
                    });
        }
        if (mUseFingerprintPreference != null)
            this.mUseFingerprintPreference.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turning fingerprint on goes through PINLockActivity with request 4. Turning
                    // it off clears the stored flag directly, with no PIN prompt.
                    if (mUseFingerprintPreference.isChecked())
                        PINLockActivity.startActivityForResult(ValnoroPreferencesActivity.this,
                                4, false);
                    else
                        PINLockActivity.clearUseFingerprint(ValnoroPreferencesActivity.this);
                }
            });
        this.mSetPassCodePreference
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Request 1 has no dedicated branch in onActivityResult; its result only
                        // re-evaluates the passcode-related visibility there.
                        PINLockActivity.startActivityForResult(ValnoroPreferencesActivity.this,
                                1, false);
                    }
                });

        if (helpButton != null) {
            this.helpButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The link template's {lang} placeholder is replaced by the device language
                    // code, e.g. "en" for an English locale, and the result opens in
                    // BrowserActivity through the file_path extra.
                    String helpLink = getString(R.string.help_link)
                            .replace("{lang}",
                                    Locale.getDefault().getLanguage());

                    Intent intent = new Intent(ValnoroPreferencesActivity.this,
                            BrowserActivity.class);
                    intent.putExtra("file_path", helpLink);
                    startActivity(intent);
                }
            });
        }
        if (newInThisVersionButton != null) {
            this.newInThisVersionButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Writes the fixed value under what_is_new_version with a synchronous
                            // commit, so the value is stored before the landing activity starts.
                            ValnoroSDKUtils
                                    .getSharedPreferences(
                                            ValnoroPreferencesActivity.this)
                                    .edit()
                                    .putString("what_is_new_version", "abcde")
                                    .commit();
                            // Clears the navigation list's selected item through
                            // NavigationListAdapter before the landing screen opens.
                            NavigationListAdapter.resetItemSelected();
                            // Opens HomePageActivity when ServerDependentValues has a HOME value,
                            // otherwise WorkspaceListActivity. finish then removes this screen, so
                            // Back does not return to it.
                            Class<?> activity = ServerDependentValues
                                    .getValue(ServerDependentValues.Value.HOME) != null ? HomePageActivity.class
                                    : WorkspaceListActivity.class;
                            Intent intent = new Intent(
                                    ValnoroPreferencesActivity.this,
                                    activity);
                            startActivity(intent);
                            ValnoroPreferencesActivity.this.finish();
                        }
                    });
        }

        if (qsgButton != null) {
            this.qsgButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(
                            ValnoroPreferencesActivity.this,
                            BrowserActivity.class);
                    // The guide link comes from the cache-only client's user data. If that call
                    // throws, the link stays null.
                    String quickStartGuideLink = null;
                    try {
                        quickStartGuideLink = ValnoRoComponentManager
                                .getValnoRoApiManager(ValnoroPreferencesActivity.this,
                                        getValnoRoAPIClient().getAccount())
                                .getCacheOnlyApiClient().getUserData()
                                .getOrganizationSubdomainCustomization()
                                .getQuickStartGuideLink();
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    if (quickStartGuideLink != null) {
                        try {
                            // The URL constructor serves only as a syntax check and its result is
                            // discarded. A string it cannot parse is replaced by
                            // ValnoroSDKUtils.getQSGLink. A null link skips the check and is
                            // passed to BrowserActivity as null.
                            new URL(quickStartGuideLink);
                        } catch (MalformedURLException e) {
                            // URL can't be parsed, fall back to the default guide link.
                            quickStartGuideLink = ValnoroSDKUtils.getQSGLink(ValnoroPreferencesActivity.this);
                        }
                    }

                    intent.putExtra("file_path", quickStartGuideLink);

                    startActivity(intent);
                }
            });
        }

        if (supportButton != null) {
            this.supportButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The organisation's contact link is used only when the server provides
                    // SHOW_CONTRACT_MESSAGE_OR_LINK, the customisation's show flag is exactly
                    // TRUE, and the link is non-empty. A null flag counts as not shown.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.SHOW_CONTRACT_MESSAGE_OR_LINK) != null) {
                        try {
                            UserDataJson userDataJson = ValnoRoComponentManager
                                    .getValnoRoApiManager(ValnoroPreferencesActivity.this,
                                            getValnoRoAPIClient().getAccount())
                                    .getCacheOnlyApiClient().getUserData();
                            // The catch below takes any Exception, so null user data or a null
                            // customisation also falls through to the email path instead of
                            // crashing the click.
                            String contactSupportLink = userDataJson.getOrganizationSubdomainCustomization()
                                    .getContactSupportLink();

                            if (Boolean.TRUE.equals(userDataJson.getOrganizationSubdomainCustomization()
                                    .getShowContactSupportLink()) && !TextUtils.isEmpty(contactSupportLink)) {

                                Intent intent = new Intent(ValnoroPreferencesActivity.this,
                                        BrowserActivity.class);
                                intent.putExtra("file_path", contactSupportLink);
                                startActivity(intent);
                                return;

                            }
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    // Reached whenever the contact link was not opened: the server value is
                    // absent, the flag is not TRUE, the link is empty, or the lookup threw.
                    CommonMenuHandler.handleEmailSupport(ValnoroPreferencesActivity.this);

                }
            });
        }

        if (signOutButton != null) {
            this.signOutButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Delegates to signOutIfNeeded, which decides between direct logout and the
                    // confirmation dialog based on the number of active accounts.
                    ValnoroPreferencesActivity.this.signOutIfNeeded();
                }
            });
        }

        if (privacyPolicyButton != null) {
            this.privacyPolicyButton
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // The bundled resource link, with {lang} replaced, is preferred. The
                            // organisation's privacy URL from cached user data is used only when
                            // the resource resolves to an empty string. If that lookup throws, the
                            // empty link is still sent to BrowserActivity.
                            String privacyPolicyLink = getString(R.string.privacy_policy_link).replace("{lang}",
                                    Locale.getDefault().getLanguage());
                            if (TextUtils.isEmpty(privacyPolicyLink)) {
                                try {
                                    privacyPolicyLink = ValnoRoComponentManager
                                            .getValnoRoApiManager(
                                                    ValnoroPreferencesActivity.this,
                                                    getValnoRoAPIClient().getAccount())
                                            .getCacheOnlyApiClient()
                                            .getUserData()
                                            .getOrganizationSubdomainCustomization()
                                            .getPrivacyPolicyUrl();
                                } catch (ValnoroSDKException e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                            }

                            Intent intent = new Intent(ValnoroPreferencesActivity.this,
                                    BrowserActivity.class);
                            intent.putExtra("file_path", privacyPolicyLink);

                            startActivity(intent);
                        }
                    });
        }

        if (tosButton != null) {
            this.tosButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Same order as the privacy link: ValnoroSDKUtils.getTOSLink first, then the
                    // organisation's terms URL from cached user data when that is empty.
                    String tosLink = ValnoroSDKUtils.getTOSLink(ValnoroPreferencesActivity.this);
                    if (TextUtils.isEmpty(tosLink)) {
                        try {
                            tosLink = ValnoRoComponentManager
                                    .getValnoRoApiManager(ValnoroPreferencesActivity.this,
                                            getValnoRoAPIClient().getAccount())
                                    .getCacheOnlyApiClient().getUserData()
                                    .getOrganizationSubdomainCustomization()
                                    .getTermsAndConditionsUrl();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }

                    Intent intent = new Intent(ValnoroPreferencesActivity.this,
                            BrowserActivity.class);
                    intent.putExtra("file_path", tosLink);

                    startActivity(intent);
                }
            });
        }

        if (mPauseSetting != null) {
            mPauseSetting.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Reads the account-scoped pause flag (default false), which is the state
                    // before this tap, and stores its inverse.
                    Boolean updateCacheSetting = (Boolean) ValnoroSDKUtils.getSharedPreferences(ValnoroPreferencesActivity.this)
                            .getBoolean(ValnoRoAccountManager.getAccountedPrefKey("setting_pause_caching",
                                    ValnoroPreferencesActivity.this), false);

                    SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(
                            ValnoroPreferencesActivity.this).edit();
                    editor.putBoolean(ValnoRoAccountManager.getAccountedPrefKey("setting_pause_caching",
                            ValnoroPreferencesActivity.this), !updateCacheSetting);
                    // apply updates the in-memory value at once. It also triggers
                    // onSharedPreferenceChanged for this accounted key, which runs
                    // managePauseSetting and swaps the label between pause and resume.
                    editor.apply();

                    BackgroundUpdateManager bm = BackgroundUpdateManager
                            .getBackgroundUpdateManager(
                                    ValnoroPreferencesActivity.this,
                                    ValnoRoAccountManager
                                            .getActiveAccount(ValnoroPreferencesActivity.this),
                                    null);
                    // Acts on the old value: old false means caching has just been paused, so
                    // pauseCache runs; old true means it has just been resumed, so resumeCache
                    // runs.
                    if (!updateCacheSetting)
                        bm.pauseCache();
                    else
                        bm.resumeCache();
                }
            });
        }

        if (mAddAccount != null) {
            mAddAccount.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Sends the user to LaunchActivity with ADD_USER_ACCOUNT set and closes this
                    // screen, so a fresh onResume rebuilds it if the user comes back.
                    Intent intent = new Intent(ValnoroPreferencesActivity.this,
                            LaunchActivity.class);
                    intent.putExtra("ADD_USER_ACCOUNT", true);
                    startActivity(intent);
                    finish();
                }
            });
        }

        if (mWhatisNewButton != null) {
            this.mWhatisNewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a data network a plain error dialog is shown and WhatIsNewActivity
                    // is not started.
                    if (!NetworkHelper
                            .isDataNetworkAvailable(ValnoroPreferencesActivity.this)) {
                        new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                                .setTitle(
                                        getString(R.string.composer_error_title))
                                .setMessage(
                                        getString(R.string.so_upload_after_upload_error))
                                .show();
                        return;
                    }
                    Intent Intent = new Intent(ValnoroPreferencesActivity.this,
                            WhatIsNewActivity.class);
                    startActivity(Intent);
                }
            });
        }

        // Stays null unless the server supports embedded notifications and the synced-cache fetch
        // succeeds. It is read again further down to seed the per-type switches.
        UserDeviceNotificationTypeSettingsJson notificationsSettings = null;
        if (ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null) {
            try {
                DeviceTypeJson isJson = new DeviceTypeJson();
                isJson.setDeviceType("ANDROID");
                notificationsSettings = ValnoRoComponentManager
                        .getValnoRoApiManager(ValnoroPreferencesActivity.this,
                                getValnoRoAPIClient().getAccount())
                        .getSyncedCacheApiClient().getUserDeviceNotificationSettingsList(isJson);

                // Aligns the general flag with the server settings. Some type on while
                // NotificationUtils reports notifications disabled: flip. No type on while it
                // reports them enabled: flip. Some type on and enabled, or none on and disabled,
                // leaves the flag unchanged.
                if (notificationsSettings.getCommentMentioned() || notificationsSettings.getCommentReplied() ||
                        notificationsSettings.getSharedFile() || notificationsSettings.getEditFile() ||
                        notificationsSettings.getPendingPermissionRequest() || notificationsSettings.getOtherNotifications() ||
                        !NotificationUtils.isNotificationEnabled(ValnoroPreferencesActivity.this)) {
                    if ((notificationsSettings.getCommentMentioned() || notificationsSettings.getCommentReplied() ||
                            notificationsSettings.getSharedFile() || notificationsSettings.getEditFile() ||
                            notificationsSettings.getPendingPermissionRequest() || notificationsSettings.getOtherNotifications()) &&
                            !NotificationUtils.isNotificationEnabled(ValnoroPreferencesActivity.this)) {
                        changeGeneralNotificationsState();
                    }
                } else {
                    changeGeneralNotificationsState();
                }

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        boolean notificationEnabled;
        // OS-level permission for the app's notifications, separate from the app's own setting.
        // notificationEnabled below requires both.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        if (enabled && NotificationUtils.isNotificationEnabled(ValnoroPreferencesActivity.this))
            notificationEnabled = true;
        else
            notificationEnabled = false;

        mNotificationsVibrate = (Switch) findViewById(R.id.notifications_vibrate);
        final TextView mNotificationsSound = (TextView) findViewById(R.id.notification_sound);
        final TextView mNotificationsSoundSelected = (TextView) findViewById(R.id.notification_selected_sound);
        mNotificationsMentions = (Switch) findViewById(R.id.show_notifications_mentions);
        mNotificationsComments = (Switch) findViewById(R.id.show_notifications_comments);
        mNotificationsNewShared = (Switch) findViewById(R.id.show_notifications_new_shared);
        mNotificationsEditShared = (Switch) findViewById(R.id.show_notifications_edit_shared);
        mNotificationsRequests = (Switch) findViewById(R.id.show_notifications_requests);

        // Colours start black. The OS-blocked branch further down repaints them grey, and the
        // vibrate colour is set again later from its own state.
        mNotificationsVibrate.setTextColor(getResources().getColor(android.R.color.black));
        mNotificationsVibrate.setEnabled(notificationEnabled);
        mNotificationsMentions.setEnabled(notificationEnabled);
        mNotificationsComments.setEnabled(notificationEnabled);
        mNotificationsNewShared.setEnabled(notificationEnabled);
        mNotificationsEditShared.setEnabled(notificationEnabled);
        mNotificationsRequests.setEnabled(notificationEnabled);
        mNotificationsSound.setTextColor(getResources().getColor(android.R.color.black));
        mNotificationsSoundSelected.setTextColor(getResources().getColor(android.R.color.black));

        // The warning appears on every rebuild while the OS blocks notifications, until the user
        // ticks the do-not-show-again box.
        if (!enabled && !NotificationUtils.isNotificationPopUpDoNotShowAgain(this)){
            View view = LayoutInflater.from(ValnoroPreferencesActivity.this).inflate(R.layout.checkbox_layout, null);

            //Set listener for 'do not show again'
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // Writes true under the account-scoped key whenever the box changes. The dialog is not
            // closed by this; the user still has to press a button.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(ValnoroPreferencesActivity.this).edit();
                    editor.putBoolean(ValnoRoAccountManager.getAccountedPrefKey("notifications_disabled_do_not_show_again",
                            ValnoroPreferencesActivity.this), true);
                    editor.apply();
                }
            });

            checkBox.setText(R.string.do_not_show_again);

            // Not cancelable, so the dialog closes only through Settings or Cancel.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.show_notification_os_disabled_title))
                    .setView(view)
                    .setCancelable(false)
                    .setMessage(getString(R.string.show_notification_os_disabled_msg))
                    .setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Open the settings screen
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Open device settings for this application
                                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                                startActivity(intent);
                            } else {
                                // Before Android O there is no per-app notification settings
                                // screen to open directly, so the app's details page is opened
                                // instead, addressed by a package: URI.
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null).show();
        }

        // Checked reflects the combined OS and app state computed above, not the stored
        // show_notifications value alone.
        mShowNotifications.setChecked(notificationEnabled);

        // When the OS blocks notifications the master switch and vibrate are disabled and greyed,
        // and no click handler is attached to the master switch, so it cannot be toggled here.
        if (!enabled) {
            mShowNotifications.setEnabled(false);
            mNotificationsVibrate.setEnabled(false);
            mNotificationsVibrate.setChecked(false);
            mNotificationsVibrate.setTextColor(getResources().getColor(android.R.color.darker_gray));
            mNotificationsSound.setTextColor(getResources().getColor(android.R.color.darker_gray));
            mNotificationsSoundSelected.setTextColor(getResources().getColor(android.R.color.darker_gray));
        } else {

            mShowNotifications.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Reads the stored value from before the tap. Turning notifications on (stored
                    // false) applies at once; turning them off (stored true) asks for confirmation
                    // first.
                    final boolean bisNotificationEnabled = ValnoroSDKUtils.getSharedPreferences(
                            ValnoroPreferencesActivity.this).getBoolean("show_notifications", true);

                    if (!bisNotificationEnabled) {
                        internalShowRemoveAllNotificationsOnClick(bisNotificationEnabled, mNotificationsVibrate, mNotificationsSound,
                                mNotificationsSoundSelected);
                    } else {
                        new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                                .setTitle(getString(R.string.embedded_notification_remove_warning_msg_title))
                                .setCancelable(false)
                                .setMessage(getString(R.string.embedded_notification_remove_one_warning_msg))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        internalShowRemoveAllNotificationsOnClick(bisNotificationEnabled, mNotificationsVibrate, mNotificationsSound,
                                                mNotificationsSoundSelected);
                                    }
                                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Revert the current action.
                                ((CompoundButton) v).setChecked(true);
                            }
                        }).show();
                    }
                }
            });
        }

        // Wi-Fi-only defaults to true when the key has never been written.
        boolean isWifiOnlyEnabled = ValnoroSDKUtils.getSharedPreferences(this)
                .getBoolean("download_only_via_wifi", Boolean.TRUE);

        mWifiOnlyPreference = (Switch) findViewById(R.id.download_only_via_wifi);

        // When the OS restricts this app's background data, the switch is shown checked and
        // disabled whatever is stored, and the link to the OS background-data settings becomes
        // visible.
        if (WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this)) {
            mWifiOnlyPreference.setEnabled(false);
            mWifiOnlyPreference.setChecked(true);

            mChangePhoneSettings = (TextView) findViewById(R.id.change_phone_settings);
            mChangePhoneSettings.setVisibility(View.VISIBLE);

            mChangePhoneSettings.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            });
        } else
            mWifiOnlyPreference.setChecked(isWifiOnlyEnabled);

        mWifiOnlyPreference.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the stored value from before the tap. Switching Wi-Fi-only off (stored
                // true) needs confirmation; Cancel checks the switch again. Switching it on writes
                // at once.
                final boolean bIsWifiOnlyEnabled = ValnoroSDKUtils.getSharedPreferences(
                        ValnoroPreferencesActivity.this).getBoolean("download_only_via_wifi",
                        Boolean.TRUE);

                if (bIsWifiOnlyEnabled) {
                    new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                            .setTitle(getString(R.string.preferences_wifi_only_warning_title))
                            .setCancelable(false)
                            .setMessage(getString(R.string.preferences_wifi_only_warning_msg))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = ValnoroSDKUtils
                                            .getSharedPreferences(ValnoroPreferencesActivity.this).edit();
                                    // Stores the inverse of the read value. With stored true this
                                    // writes false, allowing downloads over other networks.
                                    editor.putBoolean("download_only_via_wifi", !bIsWifiOnlyEnabled);
                                    editor.apply();
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mWifiOnlyPreference.setChecked(bIsWifiOnlyEnabled);
                        }
                    }).show();

                } else {
                    SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(
                            ValnoroPreferencesActivity.this).edit();
                    editor.putBoolean("download_only_via_wifi", !bIsWifiOnlyEnabled);
                    editor.apply();
                }
            }

        });

        boolean turnOnEllipsize = ValnoroSDKUtils.getSharedPreferences(this)
                .getBoolean("turn_on_ellipsize", Boolean.TRUE);

        mAbbreviateLongFileNames = (Switch) findViewById(R.id.abbreviate_long_file_names);
        // Abbreviation defaults to true when the key has never been written.
        mAbbreviateLongFileNames.setChecked(turnOnEllipsize);
        mAbbreviateLongFileNames.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(
                        ValnoroPreferencesActivity.this).edit();
                // The stored value follows the switch's post-tap state. The setChecked calls
                // repeat the state the switch already has.
                if (mAbbreviateLongFileNames.isChecked()) {
                    editor.putBoolean("turn_on_ellipsize", true);
                    mAbbreviateLongFileNames.setChecked(true);
                } else {
                    editor.putBoolean("turn_on_ellipsize", false);
                    mAbbreviateLongFileNames.setChecked(false);
                }
                editor.apply();
            }
        });

        if (clearCacheButton != null) {
            this.clearCacheButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Wiping needs confirmation. OK starts WipeCacheTask on the thread pool, which
                    // shows its own progress dialog.
                    new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                            .setTitle(
                                    getString(R.string.wipe_cache_dialog_title))
                            .setMessage(
                                    getString(R.string.wipe_cache_message))
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            WipeCacheTask cachesearchtask = new WipeCacheTask();
                                            executeTaskInPool(cachesearchtask);
                                        }
                                    })
                            .setNegativeButton(
                                    getString(R.string.cancel),
                                    null).show();
                }
            });
        }

        // Runs after every view is bound. The label and enabled state of the pause control, and
        // the enabled state of the passcode-dependent controls, are set from current preferences
        // and network state.
        managePauseSetting();
        managePasscodePrefState();
        enablePauseSetting(NetworkHelper.isDataNetworkAvailable(this));

        try {
            UserDataJson userDataJson = ValnoRoComponentManager
                    .getValnoRoApiManager(ValnoroPreferencesActivity.this,
                            getValnoRoAPIClient().getAccount())
                    .getCacheOnlyApiClient().getUserData();

            // Help and quick-start rows are hidden when no user data is cached or the matching
            // flag is exactly FALSE. A null flag keeps them visible.
            if (userDataJson == null ||
                    Boolean.FALSE.equals(userDataJson.getOrganizationSubdomainCustomization()
                    .getShowHelpLink())) {
                helpButton.setVisibility(View.GONE);
            }

            if (userDataJson == null ||
                    Boolean.FALSE.equals(userDataJson.getOrganizationSubdomainCustomization()
                            .getShowQuickStartGuideLink())) {
                qsgButton.setVisibility(View.GONE);
            }

            // Parsed as userData null OR (flag FALSE AND no SHOW_CONTRACT_MESSAGE_OR_LINK).
            // Example: flag FALSE but the server value present keeps the button visible, since the
            // contact-link path can still apply.
            if (userDataJson == null ||
                    (Boolean.FALSE.equals(userDataJson.getOrganizationSubdomainCustomization()
                            .getShowSupportLink())) &&
                            ServerDependentValues.getValue(ServerDependentValues.Value.SHOW_CONTRACT_MESSAGE_OR_LINK) == null) {
                supportButton.setVisibility(View.GONE);
            } else {
                // When the button stays and the server has SEND_SUPPORT_EMAIL, its text switches
                // to the contact-support wording.
                if (ServerDependentValues.getValue(
                        ServerDependentValues.Value.SEND_SUPPORT_EMAIL) != null)
                    supportButton.setText(getString(R.string.preference_contact_support_button_txt));
            }

        } catch (NullPointerException e) {
            WDLog.getLog().debug(getClass(),
                    "Old server; couldn't get show support link");
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        // The mdm string resource equal to "true" hides the whole security section: passcode, set
        // passcode, fingerprint, the section header and its separator.
        boolean isMDM = getString(R.string.mdm).equals("true");

        if (isMDM) {
            mUsePassCodePreference.setVisibility(View.GONE);
            mSetPassCodePreference.setVisibility(View.GONE);
            mUseFingerprintPreference.setVisibility(View.GONE);
            View settings_security_section_placeholder = findViewById(R.id.settings_security);
            settings_security_section_placeholder.setVisibility(View.GONE);
            View seperator_before_passcode = findViewById(R.id.settings_sperator_before_passcode);
            seperator_before_passcode.setVisibility(View.GONE);
        }

        mNotificationsVibrate = (Switch) findViewById(R.id.notifications_vibrate);
        // Vibrate is shown checked only when the OS allows notifications and the stored vibrate
        // flag is set. The text colour follows that combined state.
        boolean isVibrateEnabled = enabled && NotificationUtils.isNotificationVibrate(this);
        mNotificationsVibrate.setChecked(isVibrateEnabled);
        mNotificationsVibrate.setTextColor(getResources().getColor(
                isVibrateEnabled ? android.R.color.black : android.R.color.darker_gray));
        mNotificationsVibrate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the account-scoped notifications_vibrate flag (default true) from its
                // stored value, not from the switch, and recolours the text from the new value.
                Boolean bIsVibrateEnabled = (Boolean) ValnoroSDKUtils.getSharedPreferences(
                        ValnoroPreferencesActivity.this).getBoolean(ValnoRoAccountManager.getAccountedPrefKey(
                        "notifications_vibrate", ValnoroPreferencesActivity.this), true);

                SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(
                        ValnoroPreferencesActivity.this).edit();
                editor.putBoolean(ValnoRoAccountManager.getAccountedPrefKey("notifications_vibrate",
                        ValnoroPreferencesActivity.this), !bIsVibrateEnabled);
                editor.apply();

                ValnoroPreferencesActivity.this.mNotificationsVibrate.setTextColor(getResources().getColor(
                        !bIsVibrateEnabled ? android.R.color.black : android.R.color.darker_gray));
            }
        });

        mNotificationSoundLayout = (LinearLayout) findViewById(R.id.notifications_sound_layout);
        mNotificationSelectedSound = (TextView) findViewById(R.id.notification_selected_sound);

        // The stored sound title, set by onActivityResult after a ringtone pick, is shown greyed
        // when the OS blocks notifications.
        String name = NotificationUtils.getNotificationSoundTitle(this);
        mNotificationSelectedSound.setText(name);
        mNotificationSelectedSound.setTextColor(getResources().getColor(
                !enabled ? android.R.color.darker_gray : android.R.color.black));

        // The sound row gets a handler only when the OS allows notifications. Taps are also
        // ignored while show_notifications is stored false.
        if (enabled) {
            mNotificationSoundLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean bIsNotificationEnabled = ValnoroSDKUtils.getSharedPreferences(
                            ValnoroPreferencesActivity.this).getBoolean("show_notifications", true);
                    if (!bIsNotificationEnabled)
                        return;

                    // Opens the system ringtone picker for notification sounds, with silent and
                    // default entries. The current sound is preselected through
                    // EXTRA_RINGTONE_EXISTING_URI.
                    Uri soundURI = NotificationUtils.getNotificationSound(ValnoroPreferencesActivity.this);
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);

                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);

                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                            soundURI);

                    // The result returns to onActivityResult under SOUND_PEAKER.
                    startActivityForResult(intent, SOUND_PEAKER);
                }
            });
        }

        mAdvancedNotifications = (LinearLayout) findViewById(R.id.advanced_notifications);
        // The per-type block appears only when the server supports embedded notifications.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null) {

            mAdvancedNotifications.setVisibility(View.VISIBLE);
            // When the earlier fetch failed, every type is shown on. Otherwise each switch shows
            // its server value, but only while notificationEnabled; with notifications off, all
            // show off.
            if (notificationsSettings == null) {
                mNotificationsMentions.setChecked(true);
                mNotificationsComments.setChecked(true);
                mNotificationsNewShared.setChecked(true);
                mNotificationsEditShared.setChecked(true);
                mNotificationsRequests.setChecked(true);
            } else {
                mNotificationsMentions.setChecked(notificationEnabled ? notificationsSettings.getCommentMentioned() : false);
                mNotificationsComments.setChecked(notificationEnabled ? notificationsSettings.getCommentReplied() : false);
                mNotificationsNewShared.setChecked(notificationEnabled ? notificationsSettings.getSharedFile() : false);
                mNotificationsEditShared.setChecked(notificationEnabled ? notificationsSettings.getEditFile() : false);
                mNotificationsRequests.setChecked(notificationEnabled ? notificationsSettings.getPendingPermissionRequest() : false);
            }
            // Fetches the settings again in the background and, on success, resets the switches
            // and attaches mNotificationSwitchListener to them.
            updateNotificationsState();
        }
    }

    /**
     * bisNotificationEnabled is the state from before the tap. Every per-type switch, the vibrate
     * switch and the sound labels are set to its inverse, enabled and recoloured to match. When
     * the server supports embedded notifications, all six types are sent with that same inverse
     * value.
     */
    private void internalShowRemoveAllNotificationsOnClick(boolean bisNotificationEnabled, Switch mNotificationsVibrate, 
                                                           TextView mNotificationsSound, TextView mNotificationsSoundSelected) {
        // Toggle the general notifications setting
        changeGeneralNotificationsState();
        mNotificationsVibrate.setTextColor(getResources().getColor(
                !bisNotificationEnabled ? android.R.color.black : android.R.color.darker_gray));
        mNotificationsVibrate.setEnabled(!bisNotificationEnabled);
        mNotificationsSound.setTextColor(getResources().getColor(
                !bisNotificationEnabled ? android.R.color.black : android.R.color.darker_gray));
        mNotificationsSoundSelected.setTextColor(getResources().getColor(
                !bisNotificationEnabled ? android.R.color.black : android.R.color.darker_gray));

        mNotificationsMentions.setChecked(!bisNotificationEnabled);
        mNotificationsComments.setChecked(!bisNotificationEnabled);
        mNotificationsNewShared.setChecked(!bisNotificationEnabled);
        mNotificationsEditShared.setChecked(!bisNotificationEnabled);
        mNotificationsRequests.setChecked(!bisNotificationEnabled);

        mNotificationsMentions.setEnabled(!bisNotificationEnabled);
        mNotificationsComments.setEnabled(!bisNotificationEnabled);
        mNotificationsNewShared.setEnabled(!bisNotificationEnabled);
        mNotificationsEditShared.setEnabled(!bisNotificationEnabled);
        mNotificationsRequests.setEnabled(!bisNotificationEnabled);

        if (ServerDependentValues.getValue(ServerDependentValues.Value.EMBEDDED_NOTIFICATIONS) != null) {
            UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson = new UserDeviceNotificationTypeSettingsJson();
            userDeviceNotificationTypeSettingsJson.setPendingPermissionRequest(!bisNotificationEnabled);
            userDeviceNotificationTypeSettingsJson.setOtherNotifications(!bisNotificationEnabled);
            userDeviceNotificationTypeSettingsJson.setCommentMentioned(!bisNotificationEnabled);
            userDeviceNotificationTypeSettingsJson.setCommentReplied(!bisNotificationEnabled);
            userDeviceNotificationTypeSettingsJson.setSharedFile(!bisNotificationEnabled);
            userDeviceNotificationTypeSettingsJson.setEditFile(!bisNotificationEnabled);

            sendNotificationsUpdateAndRefresh(userDeviceNotificationTypeSettingsJson);
        }
    }
	
	private void setPasscodeRelatedFields() {
		setPasscodeRelatedFieldsVisible(mUsePassCodePreference.isChecked());
	}

	private void setPasscodeRelatedFieldsEnable(boolean enable) {
		mSetPassCodePreference.setEnabled(enable);
		mUseFingerprintPreference.setEnabled(enable);
	}

	private void setPasscodeRelatedFieldsVisible(boolean visible) {
		mSetPassCodePreference.setVisibility(visible ? View.VISIBLE : View.GONE);
		boolean isFeatureAvailable = PINLockActivity.isFingerprintAvailable(this);
		mUseFingerprintPreference.setVisibility(!visible || !isFeatureAvailable ? View.GONE : View.VISIBLE);
	}

    /**
     * Flips the stored show_notifications value (default true) and passes the new state to
     * ValnoroNotificationManager. Callers must only use it when a flip is wanted.
     */
    private void changeGeneralNotificationsState() {
        boolean bIsNotificationEnabled = ValnoroSDKUtils.getSharedPreferences(ValnoroPreferencesActivity.this)
                .getBoolean("show_notifications", true);

        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(ValnoroPreferencesActivity.this).edit();
        editor.putBoolean("show_notifications", !bIsNotificationEnabled);
        editor.apply();

        ValnoroNotificationManager.getInstance(ValnoroPreferencesActivity.this).showNotifications(!bIsNotificationEnabled);
    }

    /**
     * Fetches the device's per-type settings through the synced-cache client on the thread pool.
     * onPostExecute runs on the main thread, so it may touch the switches.
     */
    private void updateNotificationsState() {
        new AsyncTask<Void, Void, Void>() {
            private UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson = null;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    DeviceTypeJson deviceTypeJson = new DeviceTypeJson();
                    deviceTypeJson.setDeviceType("ANDROID");
                    userDeviceNotificationTypeSettingsJson = ValnoRoComponentManager
                            .getValnoRoApiManager(ValnoroPreferencesActivity.this,
                                    getValnoRoAPIClient().getAccount())
                            .getSyncedCacheApiClient().getUserDeviceNotificationSettingsList(deviceTypeJson);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // On a failed fetch nothing changes and no listener is attached, so the per-type
                // switches stay without handlers until the next rebuild succeeds.
                if (userDeviceNotificationTypeSettingsJson != null) {
                    boolean notificationEnabled;
                    boolean enabled = NotificationManagerCompat.from(ValnoroPreferencesActivity.this).areNotificationsEnabled();

                    // Same combined OS and app check as in rebuildUI, repeated because the state
                    // can change while the fetch runs.
                    if (enabled && NotificationUtils.isNotificationEnabled(ValnoroPreferencesActivity.this))
                        notificationEnabled = true;
                    else
                        notificationEnabled = false;

                    mNotificationsMentions.setChecked(notificationEnabled ? userDeviceNotificationTypeSettingsJson
                            .getCommentMentioned() : false);
                    mNotificationsComments.setChecked(notificationEnabled ? userDeviceNotificationTypeSettingsJson
                            .getCommentReplied() : false);
                    mNotificationsNewShared.setChecked(notificationEnabled ? userDeviceNotificationTypeSettingsJson
                            .getSharedFile() : false);
                    mNotificationsEditShared.setChecked(notificationEnabled ? userDeviceNotificationTypeSettingsJson
                            .getEditFile() : false);
                    mNotificationsRequests.setChecked(notificationEnabled ? userDeviceNotificationTypeSettingsJson
                            .getPendingPermissionRequest() : false);

                    // One shared listener serves all five switches and tells them apart by view id
                    // in internalShowRemoveOneNotificationOnClick.
                    mNotificationsMentions.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsComments.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsNewShared.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsEditShared.setOnClickListener(mNotificationSwitchListener);
                    mNotificationsRequests.setOnClickListener(mNotificationSwitchListener);

                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    private OnClickListener mNotificationSwitchListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {

            // The switch already holds its post-tap state. Turning a type on sends at once;
            // turning it off asks for confirmation, and Cancel checks the switch again.
            final boolean isChecked = ((CompoundButton) v).isChecked();

            if (isChecked) {
                internalShowRemoveOneNotificationOnClick(v, isChecked);
            } else {
                new AlertDialog.Builder(ValnoroPreferencesActivity.this)
                        .setTitle(getString(R.string.embedded_notification_remove_warning_msg_title))
                        .setCancelable(false)
                        .setMessage(getString(R.string.embedded_notification_remove_one_warning_msg))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                internalShowRemoveOneNotificationOnClick(v, isChecked);
                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Revert the current action.
                        ((CompoundButton) v).setChecked(true);
                    }
                }).show();
            }
        }
    };

    private void internalShowRemoveOneNotificationOnClick(View v, boolean isChecked){
        // Only the field matching the tapped switch is set, so the request carries a single
        // changed type besides the device type.
        UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson = new UserDeviceNotificationTypeSettingsJson();
        userDeviceNotificationTypeSettingsJson.setDeviceType("ANDROID");

        switch (v.getId()) {
            case R.id.show_notifications_mentions:
                userDeviceNotificationTypeSettingsJson.setCommentMentioned(isChecked);
                break;
            case R.id.show_notifications_comments:
                userDeviceNotificationTypeSettingsJson.setCommentReplied(isChecked);
                break;
            case R.id.show_notifications_new_shared:
                userDeviceNotificationTypeSettingsJson.setSharedFile(isChecked);
                break;
            case R.id.show_notifications_edit_shared:
                userDeviceNotificationTypeSettingsJson.setEditFile(isChecked);
                break;
            case R.id.show_notifications_requests:
                userDeviceNotificationTypeSettingsJson.setPendingPermissionRequest(isChecked);
                break;
        }

        Boolean bIsNotificationEnabled = ValnoroSDKUtils.getSharedPreferences(
                ValnoroPreferencesActivity.this).getBoolean("show_notifications", true);

        // Turning a type on or off while the stored general flag is false flips the flag, making
        // it true, before the change is sent.
        if (!bIsNotificationEnabled) {
            changeGeneralNotificationsState();
        }

        sendNotificationsUpdateAndRefresh(userDeviceNotificationTypeSettingsJson);
    }

	private void sendNotificationsUpdateAndRefresh(
			final UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson) {
		// Device type is set here as well, so callers that build the JSON without it, like
		// internalShowRemoveAllNotificationsOnClick, still send it.
		userDeviceNotificationTypeSettingsJson.setDeviceType("ANDROID");
		// Offline, the settings are saved through the cache-only client and no failure toast can
		// appear. The method returns before any web call.
		if (!NetworkHelper.isDataNetworkAvailable(ValnoroPreferencesActivity.this)) {
			try {
				ValnoRoComponentManager
						.getValnoRoApiManager(ValnoroPreferencesActivity.this,
								getValnoRoAPIClient().getAccount())
						.getCacheOnlyApiClient()
						.setUserDeviceNotificationSettings(
								userDeviceNotificationTypeSettingsJson);
			} catch (ValnoroSDKException e) {
				WDLog.getLog().printStackTrace(e);
			}
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Online, the web client sends the settings on a background thread. The
					// synced-cache fetch that follows brings the local copy in line with the
					// server.
					BulkOperationResultJson bulkOperationResultJson = ValnoRoComponentManager
							.getValnoRoApiManager(ValnoroPreferencesActivity.this,
									getValnoRoAPIClient().getAccount())
							.getWebOnlyApiClient()
							.setUserDeviceNotificationSettings(
									userDeviceNotificationTypeSettingsJson);

					// Update local DB
					DeviceTypeJson deviceTypeJson = new DeviceTypeJson();
					deviceTypeJson.setDeviceType("ANDROID");
					ValnoRoComponentManager
							.getValnoRoApiManager(ValnoroPreferencesActivity.this,
									getValnoRoAPIClient().getAccount())
							.getSyncedCacheApiClient().getUserDeviceNotificationSettingsList(deviceTypeJson);

					// Only a full bulk success counts. A partial success, or an exception that
					// lands on return false, makes onPostExecute show the failure toast.
					return bulkOperationResultJson.isFullSuccess();
				} catch (ValnoroSDKException e) {
					WDLog.getLog().printStackTrace(e);
				}
				return false;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result.equals(false))
					Toast.makeText(ValnoroPreferencesActivity.this,
							R.string.show_notification_set_failed,
							Toast.LENGTH_LONG).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	private void managePasscodePrefState() {
		// Set-passcode and fingerprint controls are enabled exactly when the passcode switch is
		// checked. onSharedPreferenceChanged calls this again when use_passcode changes.
		setPasscodeRelatedFieldsEnable(mUsePassCodePreference.isChecked());
	}

	private void managePauseSetting() {
		// The label shows resume while the account-scoped pause flag is set, and pause otherwise.
		boolean isPaused = ValnoroSDKUtils
				.getSharedPreferences(this)
				.getBoolean(ValnoRoAccountManager.getAccountedPrefKey(
						"setting_pause_caching", this), false);

		if (isPaused)
			mPauseSetting.setText(getString(R.string.setting_resume_download));
		else
			mPauseSetting.setText(getString(R.string.setting_pause_download));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration in onCreate.
		ValnoroSDKUtils.getSharedPreferences(getApplicationContext())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Ringtone results are handled here and not passed to super. All other request codes go
		// through super first.
		if (resultCode == RESULT_OK && requestCode == SOUND_PEAKER) {
			Uri uri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

			SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(this).edit();
			// A null picked URI means the user chose silent. A fixed marker string is stored
			// instead of a URI, and the title becomes the no-sound text.
			editor.putString(ValnoRoAccountManager.getAccountedPrefKey("notifications_sound", this),
					uri == null ? "sheket" : uri.toString());
			editor.apply();

			String name = uri == null ? getString(R.string.notification_no_sound) : "";
			if (uri != null) {
				// For a real URI the title comes from the system ringtone. It is stored under the
				// account-scoped title key, which rebuildUI reads back through NotificationUtils.
				Ringtone r = RingtoneManager.getRingtone(this, uri);
				name = r.getTitle(this);
			}

			editor.putString(
					ValnoRoAccountManager.getAccountedPrefKey("notifications_sound_title", this),
					name);
			editor.apply();

			mNotificationSelectedSound.setText(name);
		} else {
			super.onActivityResult(requestCode, resultCode, intent);

			// A non-cancelled result for request 0 unchecks the passcode switch, and one for
			// request 2 checks it again. Visibility is then recomputed from the corrected switch.
			if (requestCode == 0
					&& resultCode != RESULT_CANCELED)
				mUsePassCodePreference.setChecked(false);
            if (requestCode == 2
                    && resultCode != RESULT_CANCELED)
                mUsePassCodePreference.setChecked(true);
            setPasscodeRelatedFields();
		}
	}

    protected void signOutIfNeeded(){

        // don't close if user is monkey
        if (!ActivityManager.isUserAMonkey()) {
            // A null account list does nothing. Exactly one account logs out directly through
            // LogoutActivity. More than one shows ConfirmSignoutDialog. During an automated monkey
            // run nothing happens.
            Account[] activeUsers = ValnoRoAccountManager.getActiveAccountList(this);
            if (activeUsers != null) {
                if (activeUsers.length == 1) {
                    LogoutActivity.startActivity(this, null, true);
                } else {
                    mConfirmSignoutDialog = new ConfirmSignoutDialog(this);
                    mConfirmSignoutDialog.show();
                }
            }
        }
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Fires for writes from anywhere in the app. Existing notifications are hidden whenever
		// show_notifications changes while the master switch is unchecked.
		if ("show_notifications".equals(key) && !mShowNotifications.isChecked())
			NotificationUtils.HideAllNotification(this);

		if ("use_passcode".equals(key))
			managePasscodePrefState();
		else if (ValnoRoAccountManager.getAccountedPrefKey("setting_pause_caching", this).equals(key)) {
			managePauseSetting();

			sharedPreferences.getBoolean(key, false);
		} else if ("storage_size_for_valnoro".equals(key)) {

		}
	}

	/**
	 * Shows a non-cancelable message whose only button signs out the current API client's account.
	 * The title argument is not shown.
	 */
	public void showMessage(String message, String title) {

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								CommonMenuHandler
										.signOut(ValnoroPreferencesActivity.this,
												getValnoRoAPIClient().getAccount());
							}
						}).show();
	}

	@Override
	public void onValnoRoEventOccurred(int eventID, final Bundle bundle) {
		// Network events only toggle the pause control; other event ids are ignored.
		switch (eventID) {
		case ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE:
			enablePauseSetting(true);
			break;
		case ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE:
			enablePauseSetting(false);
			break;
		}
	}

	private void enablePauseSetting(final boolean enabled) {
		// Skipped before onCreate has made the handler and while the activity is in the
		// background. The next onResume calls this again through rebuildUI with the current
		// network state.
		if (mEventHandler == null || isActivityInBackground())
			return;
		mEventHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPauseSetting != null)
					mPauseSetting.setEnabled(enabled);
			}
		});
	}

	private void executeTaskInPool(AsyncTask task) {
		// Uses the thread pool executor so the task can run alongside other AsyncTasks instead of
		// waiting on the default serial executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows an indeterminate progress dialog, removes the active account's temporary directory and
	 * clears its cache in the background, then dismisses the dialog and broadcasts the cache-wipe
	 * event.
	 */
	private class WipeCacheTask extends AsyncTask<Object, Void, Boolean> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(
					ValnoroPreferencesActivity.this,
					getString(R.string.wipe_cache_dialog_title),
					getString(R.string.please_wait));
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			Account account = ValnoRoAccountManager
					.getActiveAccount(ValnoroPreferencesActivity.this);
			BackgroundUpdateManager bm = BackgroundUpdateManager
					.getBackgroundUpdateManager(
							ValnoroPreferencesActivity.this, account, null);

			// The temporary directory is removed before clearAllCache runs. The result is always
			// true, so onPostExecute never branches on failure.
			SecureStorageManager.removeTmpDirForAccount(
					ValnoroPreferencesActivity.this, account);
			bm.clearAllCache();
			try {
				// Holds the background thread one second after the wipe, so the progress dialog
				// stays up at least that long.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				WDLog.getLog().printStackTrace(e);
			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Dismissal is guarded and any exception is swallowed, so a dialog that can no longer
			// be dismissed does not stop the cache-wipe event from being sent.
			if (null != dialog && dialog.isShowing()) {
                try{
                    dialog.dismiss();
                }catch(Exception e) {
                    // Ignore dismiss failures
                }
            }
			ValnoRoEventManager.getInstance().notifyEvent(ValnoroPreferencesActivity.this,
					ValnoRoAppEvents.VALNORO_EVENT_CACHE_WIPE, null);
		}
	}

	@Override
	protected void onResume() {
		// The screen is rebuilt before super.onResume, so base-class resume handling sees the
		// freshly bound views.
		rebuildUI();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Opened from the GD launcher, as marked by the fromGDLauncher extra, Back goes to
		// LaunchActivity instead of the previous screen.
		if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("fromGDLauncher"))
			LaunchActivity.startActivity(this);
		else
			super.onBackPressed();
	}

	//AUTHORIZATION METHODS=================================================================================

	@Override
	public void onAuthorized() {

	}

	/**
	 * These GDStateListener callbacks have empty bodies, so lock, wipe, config, policy and service
	 * updates reported through them cause no action on this screen.
	 */
	@Override
	public void onLocked() {

	}

	@Override
	public void onUpdateConfig(Map<String, Object> map) {

	}

	@Override
	public void onUpdatePolicy(Map<String, Object> map) {

	}

	@Override
	public void onUpdateServices() {

	}

	@Override
	public void onWiped() {

	}
    
	/**
	 * Empty override: content refresh requests have no effect here, since onResume rebuilds the
	 * whole screen anyway.
	 */
	@Override
	public void refreshContent() {
		
	}
}
