/*
 * Static gate that decides when to show the PIN keypad. onActivityPause records a timestamp, and
 * on resume the gap is compared with a two-minute window. The keypad is asked for only when a
 * passcode is stored and the use_passcode preference is on. While the keypad is pending, pauses do
 * not refresh the timestamp. verifyPIN clears the pending state, restarts the window and runs any
 * queued intent or finish.
 */
package com.solmetro.valnoro.passcode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.PINLockActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;

public class PasscodeHelper {

    /**
     * A prompt needs a gap strictly longer than this, so a resume exactly 120000 ms after a pause
     * is let through.
     */
    private static final int PASSCODE_INTERVAL_TIME_MS = 120000;
    /**
     * -1 means no pause has been recorded yet. The first resume then sees a delta of the current
     * time plus one and prompts if a passcode is set and enabled.
     */
    private static long activityPauseTimestamp = -1;
    /**
     * True from the moment the keypad is shown until a successful verifyPIN or a reset. While it
     * is true, onActivityPause leaves the timestamp alone, so leaving and returning cannot skip
     * the check.
     */
    private static boolean pendingKeypad = false;
    private static WeakReference<AppCompatActivity> activity = new WeakReference<>(null);
    /**
     * Queued work that runs once, after the next successful verifyPIN, and is then cleared.
     */
    private static Intent mPendingVerificationIntent;
    private static AppCompatActivity mPendingVerificationFinish;

    public static void onActivityPause() {
        if (!pendingKeypad) {
            activityPauseTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Returns true only when it launched the keypad. It also runs the upgrade check on every call.
     */
    public static boolean onActivityResume(AppCompatActivity act) {
        activity = new WeakReference<>(act);
        checkUpgradationCompatibility(act);

        // Example: a pause at 1,000,000 and a resume at 1,130,000 give a delta of 130,000, which
        // is above 120,000, so the keypad opens if a passcode is set and enabled.
        long delta = System.currentTimeMillis() - activityPauseTimestamp;
        boolean res = true;
        if ((delta > PASSCODE_INTERVAL_TIME_MS) && isPasscodeSet(act) && isPasscodeEnabled(act)) {
            pendingKeypad = true;
            showKeyPad();
        } else {
            res = false;
        }
        return res;
    }

    /**
     * Same test as onActivityResume, but it does not show the keypad, set pendingKeypad or run the
     * upgrade check; it still replaces the stored activity.
     */
    public static boolean shouldAskForPasscode(AppCompatActivity act) {
        activity = new WeakReference<>(act);
        long delta = System.currentTimeMillis() - activityPauseTimestamp;
        return (delta > PASSCODE_INTERVAL_TIME_MS) && isPasscodeSet(act) && isPasscodeEnabled(act);
    }

    /**
     * Acts only while current_application_version is absent. It always returns false, and a
     * failure is logged rather than thrown.
     */
    private static boolean checkUpgradationCompatibility(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            int version = packageInfo.versionCode;
            SharedPreferences sp = ValnoroSDKUtils.getSharedPreferences(context);
            if (!sp.contains("current_application_version")) {
                // The version is written before the PIN migration, so a hashing failure below is
                // not retried on a later resume.
                insertVersion(version, sp);
                checkPincompatibility(sp);
            }
        } catch (PackageManager.NameNotFoundException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (GDNotAuthorizedError e) {
            WDLog.getLog().debug(PasscodeHelper.class, "GD not inited");
        }
        return false;
    }

    private static void insertVersion (int version, SharedPreferences sp) {
        sp.edit().putInt("current_application_version", version).commit();
    }

    // A stored 4-character passcode is a plain PIN from an older version; replace it with its MD5 hash
    private static void checkPincompatibility(SharedPreferences sp) {
        if (sp.contains("use_passcode") && sp.getBoolean("use_passcode", false)
                && sp.contains("passcode")) {
            String oldPin = sp.getString("passcode", null);
            // An MD5 hex digest is 32 characters long, so a value that is already hashed never has
            // length 4 and is left as it is.
            if (!TextUtils.isEmpty(oldPin) && oldPin.length() == 4) {
                try {
                    String newPin = HashUtils.getMD5HashHex(oldPin);
                    sp.edit().putString("passcode", newPin).commit();
                } catch (NoSuchAlgorithmException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
    }

    private static void showKeyPad() {
        PINLockActivity.startActivityForResult(activity.get(), 3, false);
    }

    public static AppCompatActivity getActivity() {
        return activity.get();
    }

    /**
     * Encodes the PIN with the account manager's charset and checks it against the active account.
     * An encoding failure is logged and counts as a wrong PIN; a null pin throws
     * NullPointerException.
     */
    public static boolean verifyPIN(Context context, String pin) {
        boolean success = false;
        try {
            success = ValnoRoAccountManager.verifyPIN(context, ValnoRoAccountManager.getActiveAccount(context), pin.getBytes(ValnoRoAccountManager.CHARSET));
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        if (success) {
            // Restarting the timestamp and clearing pendingKeypad lets later pauses record time
            // again and keeps an immediate resume from prompting.
            activityPauseTimestamp = System.currentTimeMillis();
            pendingKeypad = false;
            if (mPendingVerificationIntent != null) {
                context.startActivity(mPendingVerificationIntent);
                mPendingVerificationIntent = null;
            }
            if (mPendingVerificationFinish != null) {
                mPendingVerificationFinish.finish();
                mPendingVerificationFinish = null;
            }
        }
        return success;
    }

    public static boolean isPasscodeScreenVisible(Context context) {
        return isPasscodeSet(context) && pendingKeypad;
    }

    public static boolean isPasscodeSet(Context context) {
        return ValnoRoAccountManager.isPasscodeSet(context);
    }

    public static void setPendingVerificationIntent(Intent intent) {
        mPendingVerificationIntent = intent;
    }

    public static void setPendingVerificationFinish(AppCompatActivity finishingActivity) {
        mPendingVerificationFinish = finishingActivity;
    }

    /**
     * Saves the enforce flag under an account-scoped key. When enforcing, it also turns the
     * passcode on and, if none is stored yet, opens PINLockActivity with request code 0. Passing
     * false only stores the flag.
     */
    public static void enforcePasscode(AppCompatActivity activity, boolean enforcePin) {
        SharedPreferences sp = ValnoroSDKUtils.getSharedPreferences(activity);
        sp.edit().putBoolean(ValnoRoAccountManager.getAccountedPrefKey("enforce_passcode", activity), enforcePin).commit();
        if (enforcePin) {
            enablePasscode(activity, true);
            if (!isPasscodeSet(activity)) {
                PINLockActivity.startActivityForResult(activity, 0, true);
            }
        }
    }

    /**
     * Disabling also asks the account manager to delete the stored PIN; the boolean result of that
     * call is ignored.
     */
    public static void enablePasscode(Context context, boolean enable) {
        SharedPreferences sp = ValnoroSDKUtils.getSharedPreferences(context);
        sp.edit().putBoolean("use_passcode", enable).commit();
        if (!enable) {
            deleteStoredPasscode(context);
        }
    }

    private static boolean isPasscodeEnabled(Context context) {
        SharedPreferences sp = ValnoroSDKUtils.getSharedPreferences(context.getApplicationContext());
        return sp.getBoolean("use_passcode", false);
    }

    private static boolean deleteStoredPasscode(Context context) {
        return ValnoRoAccountManager.delPinFromMemory(context);
    }

    public static void resetPasscodeAttempts(Context context) {
        SharedPreferences sp = ValnoroSDKUtils.getSharedPreferences(context);
        sp.edit().remove("passcode_attempts").commit();
    }

    /**
     * Drops the queued work and the pending state but keeps the pause timestamp and the activity,
     * so the next resume still applies the two-minute check.
     */
    public static void reset() {
        mPendingVerificationFinish = null;
        mPendingVerificationIntent = null;
        pendingKeypad = false;
    }

    public static void setActivity(AppCompatActivity appCompatActivity) {
        activity = new WeakReference<>(appCompatActivity);
    }
}
