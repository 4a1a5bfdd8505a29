/*
 * Runs the passcode screen that sets, changes, removes or validates the user's PIN, and can unlock
 * with a fingerprint that decrypts a stored copy of the PIN. startActivityForResult records the
 * caller in PasscodeHelper and passes the operation mode and org-enforcement flag as extras, which
 * onCreate reads. onResume builds a fingerprint dialog when hardware is available; in plain
 * validation with a stored ciphertext it decrypts that ciphertext and feeds the PIN into
 * handlePINEntered, and otherwise it forces the soft keyboard up. Typed PINs reach
 * handlePINEntered through the keyboard's done action. That method dispatches by mode to the setup
 * or the validation path. Wrong entries are counted in shared preferences: the ninth brings a
 * warning and the tenth signs the account out, while every other outcome ends in PassCodeDismissed
 * with one of the result codes.
 */
package com.solmetro.valnoro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.GoodAppCompatActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.utils.CommonMenuHandler;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.mtramin.rxfingerprint.EncryptionMethod;
import com.mtramin.rxfingerprint.RxFingerprint;
import com.valnoro.good.EditText;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * This class is responsible for launching the PIN UI, validating the PIN entered and
 * saving a new PIN. In case of incorrect PIN, it keeps a track of the number of incorrect
 * attempts and forces the user to re-login on the 10th attempt.
 */

public class PINLockActivity extends GoodAppCompatActivity {

    /**
     * Intent extra key for the operation mode; onCreate reads it with getInt, so a missing value
     * falls back to 0, which is PIN_INITIAL_SET.
     */
    private final static String OPERATION_MODE = "com.solmetro.valnoro.pin.operation";
    /**
     * Intent extra key for the org-enforcement flag; it is put only when true, and getBoolean
     * yields false when it is absent.
     */
    private final static String ENFORCED_BY_ORG = "enforcedByOrg";

    /**
     * Operation modes; startActivityForResult also passes the chosen mode as the request code, so
     * the caller's onActivityResult gets the mode as requestCode.
     */
    public static final int PIN_INITIAL_SET = 0;
    public static final int PIN_CHANGE = 1;
    public static final int PIN_REMOVE = 2;
    public static final int PIN_VALIDATE = 3;
    public static final int PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT = 4;

    /**
     * Both handlers return without feedback on entries shorter than this, and the text stays in
     * the field; a short entry never counts as a wrong attempt.
     */
    public static final int MINIMUM_PASSCODE_LENGTH = 4;

    /**
     * Result codes handed to setResult by PassCodeDismissed.
     */
    public static final int PASSCODE_RESULT_SUCCESS = 0;
    public static final int PASSCODE_RESULT_USER_CANCELLED = -1;
    public static final int PASSCODE_RESULT_USER_SIGNOUT = -2;

    /**
     * Holds the verified old PIN between the verify step of a change and the final resetPIN call;
     * it is static, so onDestroy clears it so it does not outlive the screen.
     */
    private static String mEarlierPINToBeChanged = null;
    /**
     * First entry of a new PIN during setup, compared against the confirmation entry.
     */
    private String mEarlierEnteredPIN;
    private EditText passcodeInput;
    /**
     * When true, checkAndSetPin stores a brand-new PIN with setPin; it becomes false after a
     * verified change, so resetPIN is called with the old PIN instead.
     */
    private boolean isInitialPINSetup = true;
    private final Handler mPINValidationHandler = new Handler();
    private int mCurrentPINDigitIndex = 0;
    /**
     * Can switch from PIN_CHANGE to PIN_INITIAL_SET partway through a change, after the old PIN is
     * verified.
     */
    private int mCurrentOperationMode;
    /**
     * The meaning depends on the mode: in setup, 0 means the first entry and 1 the confirmation;
     * in validation it mirrors the wrong-attempt count loaded from preferences.
     */
    private int mPINEntryAttempt;
    private TextView mHeaderText;
    private View mForgotPasscode;
    private View mKeyPadContainer;
    private View mDelPinButton;
    private List<TextView> mPinTextList;
    private boolean mEnforcedByOrg;
    /**
     * Rebuilt on every onResume when fingerprint hardware is available and stays null otherwise,
     * which is why each dialog helper checks for null.
     */
    private Dialog fingerprintDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots are blocked before the layout is set, so the PIN screen is covered from its
        // first frame.
        ValnoroSDKUtils.blockScreenshots(this);
        setContentView(R.layout.passcode);
        // Extras are read without a null check; launching through startActivityForResult below
        // always supplies at least the mode.
        mCurrentOperationMode = getIntent().getExtras().getInt(OPERATION_MODE);
        mEnforcedByOrg = getIntent().getExtras().getBoolean(ENFORCED_BY_ORG);
        mHeaderText = (TextView) findViewById(R.id.passcodeTitle);

        mForgotPasscode = findViewById(R.id.forgot_passcode_button);
        mForgotPasscode.setOnClickListener(mForgotPassCodeListener);

        passcodeInput = findViewById(R.id.passcode_input);
        passcodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits the whole field on the IME done action or on an Enter key-down; the
                // matching key-up returns false, so one press submits once.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    handlePINEntered(passcodeInput.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public static boolean isFingerprintAvailable(AppCompatActivity activity) {
        return RxFingerprint.isAvailable(activity);
    }

    /**
     * Preference key for the user's opt-in to fingerprint unlock.
     */
    private static final String IS_USE_FP = "use_fingerprint";

    /**
     * Removes both the stored ciphertext and the opt-in flag, so later resumes fail the check in
     * onResume and skip fingerprint unlock; commit writes synchronously.
     */
    public static void clearUseFingerprint(AppCompatActivity activity) {
        ValnoRoAccountManager.removeFPEncryptedValueFromSp(activity);
        ValnoroSDKUtils.getSharedPreferences(activity).edit().remove(IS_USE_FP).commit();
    }

    public static void setUseFingerprint(AppCompatActivity activity) {
        ValnoroSDKUtils.getSharedPreferences(activity).edit().putBoolean(IS_USE_FP, true).commit();
    }

    /**
     * Defaults to false when the preference was never written.
     */
    public static boolean isUseFingerprint(AppCompatActivity activity) {
        return ValnoroSDKUtils.getSharedPreferences(activity).getBoolean(IS_USE_FP, false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Disposes the fingerprint subscription and closes the dialog so the sensor stops
        // listening while the screen is not in front.
        fingerprintDisposeAndDismissIfRequired();
        PasscodeHelper.onActivityPause();
    }

    @Override
    protected void onResume() {
        // A fresh dialog is built on each resume. It cannot be cancelled, so only its button or
        // the fingerprint callbacks close it.
        super.onResume();
        boolean fingerprintAvailable = isFingerprintAvailable(this);
        if (fingerprintAvailable) {
            fingerprintDialog = new Dialog(this);
            fingerprintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fingerprintDialog.setCancelable(false);
            fingerprintDialog.setContentView(R.layout.fingerprint_dialog_container);
            TextView title = fingerprintDialog.findViewById(R.id.fingerprint_title);
            title.setText(R.string.unlock);
            Button cancelBtn = fingerprintDialog.findViewById(R.id.cancel_button);
            cancelBtn.setText(R.string.use_lockcode);
            // The button sets cancelFingerprint, so neither this nor later resumes of this
            // instance offer fingerprint unlock again; it then closes the dialog and brings up the
            // keyboard for typing.
            cancelBtn.setOnClickListener((view -> {
                cancelFingerprint = true;
                fingerprintDisposeAndDismissIfRequired();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }));
        }
        // Fingerprint unlock runs only in plain PIN_VALIDATE mode, with the user opted in, a
        // ciphertext stored and no earlier cancel; every other case goes straight to the keyboard.
        if (fingerprintAvailable
                && mCurrentOperationMode == PIN_VALIDATE
                && !cancelFingerprint
                && isUseFingerprint(this)
                && ValnoRoAccountManager.hasFPEncryptedValueInSp(this)) {
            decryptFingerprint();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        // Runs on every resume and zeroes mPINEntryAttempt, so a setup paused after its first
        // entry restarts from the first entry when it comes back.
        setupForOperationMode();
    }

    private void setupForOperationMode() {
        // Because the mode can already have switched from PIN_CHANGE to PIN_INITIAL_SET, a resume
        // in the middle of a change shows the setup screen.
        switch (mCurrentOperationMode) {
            case PIN_INITIAL_SET:
                initForPINSetup();
                break;

            case PIN_CHANGE:
            case PIN_REMOVE:
            case PIN_VALIDATE:
            case PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT:
                initForPINEntry();
                break;
        }
    }

    private void setHeaderText(int id) {
        mHeaderText.setText(id);
        // Selecting the header lets its marquee scroll.
        mHeaderText.setSelected(true);
    }

    /**
     * Hides the forgot-passcode link, shows the minimum-length hint and sets the counter to 0, so
     * the next entry is taken as the first of the two setup entries.
     */
    private void initForPINSetup() {
        if (mEnforcedByOrg) {
            setHeaderText(R.string.passcode_required_by_org);
        } else {
            setHeaderText(R.string.set_pin_first);
        }
        if (mForgotPasscode != null) {
            mForgotPasscode.setVisibility(View.GONE);
        }
        findViewById(R.id.passcode_minimum).setVisibility(View.VISIBLE);
        mPINEntryAttempt = 0;
    }

    /**
     * Resets only the in-memory counter; the stored wrong-attempt count stays in preferences, and
     * the validation path continues from it.
     */
    private void initForPINEntry() {
        setHeaderText(R.string.enter_pin);
        if (mForgotPasscode != null) {
            mForgotPasscode.setVisibility(View.VISIBLE);
        }
        mPINEntryAttempt = 0;
    }

    /**
     * While validating a PIN, the back button moves the calling task to the background.
     * When a PIN is enforced but not set yet, the back button only moves the task to the
     * background; otherwise this screen closes with a cancelled result.
     */

    @Override
    public void onBackPressed() {
        AppCompatActivity prevActivity = PasscodeHelper.getActivity();
        if (prevActivity != null) {
            // In validation modes the caller's task is sent back, and control then falls through
            // to the check below, which for these modes closes the screen with the cancelled
            // result.
            if (mCurrentOperationMode == PIN_VALIDATE || mCurrentOperationMode == PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT) {
                prevActivity.moveTaskToBack(true);
            }
        }
        // When an org-enforced PIN is still unset, back only hides the task and leaves this screen
        // open with no result, so the user cannot skip setup.
        if (mCurrentOperationMode == PIN_INITIAL_SET
                && ValnoRoAccountManager.isPasscodeEnforced(this)
                && !PasscodeHelper.isPasscodeSet(this)) {
            if (prevActivity != null) {
                prevActivity.moveTaskToBack(true);
            } else {
                moveTaskToBack(true);
            }
        } else {
            PassCodeDismissed(PASSCODE_RESULT_USER_CANCELLED);
        }
    }

    /**
     * Both typed PINs and fingerprint-decrypted PINs arrive here, so they go through the same
     * verification and attempt counting.
     */
    private void handlePINEntered(CharSequence pin) {
        switch (mCurrentOperationMode) {
            case PIN_INITIAL_SET:
                handlePINSetup(pin.toString());
                break;
            case PIN_CHANGE:
            case PIN_REMOVE:
            case PIN_VALIDATE:
            case PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT:
                handleForPINValidation(pin.toString());
                break;
        }
    }

    private void handleForPINValidation(String enteredPIN) {
        if (enteredPIN.length() < MINIMUM_PASSCODE_LENGTH) {
            return;
        }

        // If PIN is verified, carry out the requested operation.
        // In case of Incorrect PIN, increment the incorrect PIN entry count in preferences.
        if (PasscodeHelper.verifyPIN(this, enteredPIN)) {
            // Clears the notification that uses this id once the PIN has been verified.
            NotificationUtils.removeNotification(this, 402);
            mPINEntryAttempt = 0;
            // If PIN is entered correctly and the user intends to change the PIN then
            // handle the PIN accordingly.
            if (mCurrentOperationMode == PIN_CHANGE) {
                // Keeps the old PIN for resetPIN and turns the screen into a two-entry setup flow
                // with isInitialPINSetup false.
                mEarlierPINToBeChanged = enteredPIN;
                mCurrentOperationMode = PIN_INITIAL_SET;
                isInitialPINSetup = false;
                initForPINSetup();
                reset();
            } else if (mCurrentOperationMode == PIN_REMOVE) {
                removePIN(enteredPIN);
            } else {
                // Fingerprint enrolment starts only if the user has not cancelled and no
                // ciphertext is stored yet. On success the encrypt callback itself closes the
                // screen, so PassCodeDismissed is not called here.
                if (mCurrentOperationMode == PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT
                        && !cancelFingerprint
                        && !ValnoRoAccountManager.hasFPEncryptedValueInSp(this)) {
                    encryptFingerprint(enteredPIN);
                } else {
                    PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                }
                // Runs right after encryption is started, whatever the fingerprint outcome turns
                // out to be.
                PasscodeHelper.resetPasscodeAttempts(this);
            }
        } else {
            setHeaderText(R.string.incorrect_pin_validate);
            // The count comes from preferences rather than memory, so wrong attempts build up
            // across launches until a correct PIN resets them; for example, a stored 8 becomes 9
            // here.
            mPINEntryAttempt = getPasscodeAttempts();
            mPINEntryAttempt = mPINEntryAttempt + 1;

            savePasscodeAttempts(mPINEntryAttempt);
            reset();
        }

        // Set an Alert when user is left with only 1 more attempt
        if (mPINEntryAttempt == 9) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.incorrect_pin_lastchance)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            // Force the user to re-login
        } else if (mPINEntryAttempt == 10) {
            // Signs out the active account and finishes without going through PassCodeDismissed,
            // so no result code is set on this path.
            CommonMenuHandler.signOut(this, ValnoRoAccountManager.getActiveAccount(this));
            finish();
        }
    }

    private void removePIN(String enteredPIN) {
        try {
            // The PIN goes to the account manager as bytes in its charset; an encoding error is
            // only logged.
            ValnoRoAccountManager.removePIN(this,
                    ValnoRoAccountManager.getActiveAccount(this),
                    enteredPIN.getBytes(ValnoRoAccountManager.CHARSET));
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        // Fingerprint data is cleared along with the PIN, then passcode use is turned off and the
        // screen closes with success.
        clearUseFingerprint(this);
        PasscodeHelper.enablePasscode(getApplicationContext(), false);
        PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
        PasscodeHelper.resetPasscodeAttempts(this);
    }

    /**
     * Called when user is trying to set a new PIN
     *
     * @param enteredPIN - pin entered by the user
     */

    private void handlePINSetup(String enteredPIN) {
        if (enteredPIN.length() < MINIMUM_PASSCODE_LENGTH) {
            return;
        }

        // If PIN is being set for the first time
        if (mPINEntryAttempt == 0) {
            mEarlierEnteredPIN = enteredPIN;
            reset();
            setHeaderText(R.string.set_pin_second);
            mPINEntryAttempt++;
        } else if (mPINEntryAttempt == 1) {
            // PIN is being re-entered
            if ((!TextUtils.isEmpty(enteredPIN)) && !(TextUtils.isEmpty(mEarlierEnteredPIN))) {
                // Confirmation: a match stores the PIN. A mismatch, for example 1234 then 1243,
                // shows the setup error and sets the counter back to 0, so the next entry starts a
                // new pair.
                if (enteredPIN.equals(mEarlierEnteredPIN)) {
                    checkAndSetPin(enteredPIN);
                } else {
                    // If user is not re-entering the same PIN, take him to PIN set up again
                    reset();
                    setHeaderText(R.string.incorrect_pin_setup);
                    mPINEntryAttempt = 0;
                }
            }
        }
    }

    private void PassCodeDismissed(int result) {
        // The result is set before any activity is started or finish is called, so the caller
        // receives it when this screen closes.
        setResult(result);
        AppCompatActivity prevActivity = PasscodeHelper.getActivity();
        // If the recorded caller is the handset viewer, it is reopened with its own extras;
        // REORDER_TO_FRONT brings an existing instance forward rather than creating a second one.
        if (prevActivity instanceof HandsetViewerActivity) {
            Bundle previousActivityBundle = prevActivity.getIntent().getExtras();
            // Bring the handset viewer back to the front with its extras.
            Intent activityIntent = new Intent(getApplicationContext(),
                    HandsetViewerActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activityIntent.putExtras(previousActivityBundle);
            startActivity(activityIntent);
        }

        finish();
    }

    /**
     * Method to keep a track of number of incorrect PIN attempts
     *
     * @param attempts number of incorrect PIN attempts
     */
    private void savePasscodeAttempts(int attempts) {
        // Stored with commit, so the new count is on disk before the sign-out check that follows.
        ValnoroSDKUtils.getSharedPreferences(this).edit()
                .putInt("passcode_attempts", attempts).commit();
    }

    private int getPasscodeAttempts() {
        // Returns 0 when nothing has been stored.
        return ValnoroSDKUtils.getSharedPreferences(this).getInt(
                "passcode_attempts", 0);
    }


    /**
     * Only clears the input field; headers and counters are left to the callers.
     */
    private void reset() {
        resetPINText();

    }


    private void resetPINText() {
        passcodeInput.setText("");
    }

    /**
     * Launches PIN UI
     *
     * @param activity           Activity which will be used to launch an activity
     * @param operation          The opeartion to be performed(Set, remove,
     *                           validate or change) on the PIN
     * @param isPinEnforcedByOrg - Forcing of the PIN by the admin
     */
    public static void startActivityForResult(AppCompatActivity activity, int operation,
                                              boolean isPinEnforcedByOrg) {
        // The caller is recorded in PasscodeHelper before launch so that onBackPressed and
        // PassCodeDismissed can reach it later; the operation mode doubles as the request code.
        Intent intent = new Intent(activity, PINLockActivity.class);
        PasscodeHelper.setActivity(activity);
        intent.putExtra(PINLockActivity.OPERATION_MODE, operation);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (isPinEnforcedByOrg) {
            intent.putExtra(PINLockActivity.ENFORCED_BY_ORG, true);
        }
        activity.startActivityForResult(intent, operation);
    }

    public boolean checkAndSetPin(String enteredPIN) {
        // Returns whether the PIN was stored; an empty PIN returns false without any change.
        boolean result = false;
        try {
            if (TextUtils.isEmpty(enteredPIN)) {
                return result;
            }
            if (isInitialPINSetup) {
                // New PIN: on success it resets the attempt count, turns on the use_passcode
                // preference and closes with success; on failure it restarts the two-entry setup
                // with an empty field.
                result = ValnoRoAccountManager.setPin(this,
                        ValnoRoAccountManager.getActiveAccount(this),
                        enteredPIN.getBytes(ValnoRoAccountManager.CHARSET));
                if (result) {
                    PasscodeHelper.resetPasscodeAttempts(this);
                    ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit().putBoolean("use_passcode", true).commit();
                    PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                } else {
                    initForPINSetup();
                    reset();
                }
            } else {
                String editPIN = mEarlierPINToBeChanged;
                // Change: passes the new PIN and the old one kept in mEarlierPINToBeChanged, both
                // encoded in the account manager's charset.
                result = ValnoRoAccountManager.resetPIN(
                        this,
                        ValnoRoAccountManager.getActiveAccount(this),
                        enteredPIN.getBytes(ValnoRoAccountManager.CHARSET),
                        editPIN.getBytes(ValnoRoAccountManager.CHARSET));
                if (result) {
                    PasscodeHelper.resetPasscodeAttempts(this);
                    ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit().putBoolean("use_passcode", true).commit();
                }
                // If the user had fingerprint unlock, the old ciphertext is dropped and the new
                // PIN is encrypted, and the encrypt callback closes the screen. The opt-in flag is
                // not rewritten here because the mode is now PIN_INITIAL_SET, but it is already
                // true.
                if (result
                        && isFingerprintAvailable(this)
                        && !cancelFingerprint
                        && isUseFingerprint(this)
                        && ValnoRoAccountManager.hasFPEncryptedValueInSp(this)) {
                    ValnoRoAccountManager.removeFPEncryptedValueFromSp(this);
                    encryptFingerprint(enteredPIN);
                } else if (result) {
                    PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                } else {
                    initForPINSetup();
                    reset();
                }
            }
        } catch (UnsupportedEncodingException exception) {
            WDLog.getLog().printStackTrace(exception);
        } catch (IllegalArgumentException exception) {
            WDLog.getLog().printStackTrace(exception);
        }

        return result;
    }

    // Approach: create encryption method, save to persistence
    // Decrypting: create decryption method, ask user to authenticate
    private void encryptFingerprint(String value) {
        // The dialog must be showing before the subscription, because setStatusText writes nothing
        // to a hidden dialog.
        showDialog();
        // The AES encrypt stream with a null key name emits FAILED and HELP results until
        // AUTHENTICATED; the Disposable is kept so the lifecycle callbacks can stop it.
        fingerprintDisposable = RxFingerprint.encrypt(EncryptionMethod.AES, this, null, value)
                .subscribe(result -> {
                    switch (result.getResult()) {
                        case FAILED:
                            setStatusText("Fingerprint not recognized, try again!", true);
                            break;
                        case HELP:
                            setStatusText(result.getMessage(), true);
                            break;
                        case AUTHENTICATED:
                            showSuccess();
                            // The ciphertext is stored for later unlocks; the opt-in flag is set
                            // only when the user enrolled from validate-and-encrypt mode.
                            ValnoRoAccountManager.saveFPEncryptedValueInSp(this, result.getEncrypted());
                            if (mCurrentOperationMode == PIN_VALIDATE_AND_ENCRYPT_FINGERPRINT) {
                                setUseFingerprint(this);
                            }
                            PassCodeDismissed(PASSCODE_RESULT_SUCCESS);
                            break;
                    }
                }, e -> {
                    // A permanently invalidated key clears both the flag and the ciphertext; the
                    // screen stays open with the error shown.
                    if (RxFingerprint.keyInvalidated(e)) {
                        clearUseFingerprint(this);
                    }
                    Log.e("ERROR", "encrypt", e);
                    setStatusText(e.getMessage(), true);
                });
    }

    private void decryptFingerprint() {
        // Returns silently when there is no ciphertext or no hardware; no dialog is shown then,
        // and onResume did not set the keyboard mode on this path.
        String encryptedDataString = ValnoRoAccountManager.getFPEncryptedValueFromSp(this);
        if (!isFingerprintAvailable(this) || TextUtils.isEmpty(encryptedDataString)) {
            return;
        }
        showDialog();
        fingerprintDisposable = RxFingerprint
                .decrypt(EncryptionMethod.AES, this, null, encryptedDataString)
                .subscribe(result -> {
                    switch (result.getResult()) {
                        case FAILED:
                            setStatusText("Fingerprint not recognized, try again!", true);
                            break;
                        case HELP:
                            setStatusText(result.getMessage(), true);
                            break;
                        case AUTHENTICATED:
                            showSuccess();
                            // The decrypted PIN goes through handlePINEntered exactly as a typed
                            // PIN would.
                            handlePINEntered(result.getDecrypted());
                            break;
                    }
                }, e -> {
                    if (RxFingerprint.keyInvalidated(e)) {
                        clearUseFingerprint(this);
                    }
                    // On any decrypt error fingerprint is turned off for this instance and the
                    // user falls back to the keyboard.
                    cancelFingerprint = true;
                    fingerprintDisposeAndDismissIfRequired();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    setStatusText(e.getMessage(), true);
                    WDLog.getLog().printStackTrace(e);
                });

    }


    private void setStatusText(String text, boolean isError) {
        // Writes only while the dialog is showing; errors go through showError for the icon, the
        // colour and the timed reset.
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            if (isError) {
                showError(text);
            } else {
                TextView textView = fingerprintDialog.findViewById(R.id.fingerprint_status);
                textView.setText(text);
            }
        }
    }

    private void showSuccess() {
        // Assumes the dialog exists; it is only reached from an AUTHENTICATED result, after
        // showDialog. The cancel button is hidden, and after 1300 ms the dialog is dismissed if it
        // is still showing.
        ImageView fingerprintIcon = fingerprintDialog.findViewById(R.id.fingerprint_icon);
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
        Button cancelBtn = fingerprintDialog.findViewById(R.id.cancel_button);
        cancelBtn.setVisibility(View.INVISIBLE);
        TextView fingerprint_status = fingerprintDialog.findViewById(R.id.fingerprint_status);
        fingerprint_status.setText(getString(R.string.fingerprint_success));
        fingerprint_status.setTextColor(ContextCompat.getColor(this, R.color.success_color));
        fingerprintIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                    fingerprintDisposeAndDismissIfRequired();
                }
            }
        }, 1300);
    }

    private void showError(CharSequence error) {
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            TextView textView = fingerprintDialog.findViewById(R.id.fingerprint_status);
            textView.setText(error);
            ImageView fingerprintIcon = fingerprintDialog.findViewById(R.id.fingerprint_icon);
            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
            textView.setTextColor(ContextCompat.getColor(this, R.color.warning_color));
            // Each error posts the same reset runnable, which restores the hint 1600 ms later.
            textView.postDelayed(mResetErrorTextRunnable, 1600);
        }
    }

    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            // Puts back the hint text, hint colour and default icon, but only if the dialog is
            // still up.
            if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
                TextView textView = fingerprintDialog.findViewById(R.id.fingerprint_status);
                textView.setTextColor(ContextCompat.getColor(PINLockActivity.this, R.color.hint_color));
                textView.setText(getString(R.string.fingerprint_hint));
                ImageView fingerprintIcon = fingerprintDialog.findViewById(R.id.fingerprint_icon);
                fingerprintIcon.setImageResource(R.drawable.ic_fp_40px);
            }
        }
    };

    private void showDialog() {
        if (fingerprintDialog != null) {
            try {
                // Any exception from show is swallowed; the status line that follows is then
                // skipped because the dialog is not showing.
                fingerprintDialog.show();
            } catch (Exception ignored) {
            }
            if (!isFingerprintAvailable(this)) {
                setStatusText("Fingerprint not available", true);
            } else {
                setStatusText("Touch sensor", false);
            }
        }
    }

    /**
     * Starts as an empty Disposable, so the dispose helper can run before any fingerprint
     * operation has begun.
     */
    private Disposable fingerprintDisposable = Disposables.empty();

    private void fingerprintDisposeAndDismissIfRequired() {
        // The subscription is disposed before the dialog is dismissed, so no late result writes to
        // a closed dialog.
        fingerprintDisposableDisposeIfRequired();
        fingerprintDialogDismissIfShowing();
    }

    private void fingerprintDisposableDisposeIfRequired() {
        if (fingerprintDisposable != null && !fingerprintDisposable.isDisposed()) {
            fingerprintDisposable.dispose();
        }
    }

    private void fingerprintDialogDismissIfShowing() {
        if (fingerprintDialog != null && fingerprintDialog.isShowing()) {
            try {
                fingerprintDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Set once per instance by the cancel button or a decrypt error and never cleared. It also
     * stops fingerprint enrolment in the validate-and-encrypt and change flows.
     */
    private boolean cancelFingerprint = false;

    private final View.OnClickListener mForgotPassCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks on forgot-passcode are ignored while this flag is true.
            if (isProcessingInput) {
                return;
            }
            CommonMenuHandler.handleForgotPasscode(PINLockActivity.this, null);
        }
    };

    private volatile boolean isProcessingInput;

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the cleanup from onPause; the helpers check state first, so a second call does
        // nothing.
        fingerprintDisposeAndDismissIfRequired();
    }

    @Override
    protected void onDestroy() {
        // Clears the static old PIN so a later screen cannot pick it up.
        mEarlierPINToBeChanged = null;
        fingerprintDisposeAndDismissIfRequired();
        super.onDestroy();
    }

}
