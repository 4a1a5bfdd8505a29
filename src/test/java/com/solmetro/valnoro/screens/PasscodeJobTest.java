package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.LogoutActivity;
import com.solmetro.valnoro.activity.PINLockActivity;
import com.solmetro.valnoro.activity.SendSupportActivity;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Passcode on (set twice), then on return to a screen the lock asks for it and refuses a wrong one; Forgot passcode. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobTest {

    @Test
    public void passcodeAskedOnReturnAndWrongOneRefused() throws Exception {
        ActivityController<SendSupportActivity> host = passcodeOn();
        assertTrue(PasscodeHelper.isPasscodeSet(host.get()));

        // The app goes to the background and comes back after the passcode interval.
        host.pause();
        // Three minutes in the background (the lock asks after two).
        java.lang.reflect.Field paused = PasscodeHelper.class.getDeclaredField("activityPauseTimestamp");
        paused.setAccessible(true);
        paused.setLong(null, paused.getLong(null) - 180_000);
        host.resume();
        PINLockActivity lock = start(host.get());
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.incorrect_pin_validate), ((TextView) lock.findViewById(R.id.passcodeTitle)).getText().toString());
        type(lock, "2468");
        assertTrue(lock.isFinishing());
    }

    /** Forgot passcode -> Sign out: every account goes and the passcode with them, so the next user sets a new one. */
    @Test
    public void forgotPasscodeSignsOutAndClearsIt() throws Exception {
        ActivityController<SendSupportActivity> host = passcodeOn();
        PINLockActivity.startActivityForResult(host.get(), PINLockActivity.PIN_VALIDATE, false);
        PINLockActivity lock = start(host.get());
        // the typed digits are not shown
        assertTrue(((EditText) lock.findViewById(R.id.passcode_input)).getTransformationMethod() instanceof PasswordTransformationMethod);
        lock.findViewById(R.id.forgot_passcode_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        LogoutActivity logout = ScreensTestSupport.next(lock, LogoutActivity.class);
        ScreensTestSupport.waitFor(logout::isFinishing);
        assertFalse(PasscodeHelper.isPasscodeSet(logout));
        assertFalse(ValnoroSDKUtils.getSharedPreferences(logout).getBoolean("use_passcode", false));
    }

    /** Signed in, on a screen, with the passcode turned on as the settings do: the lock screen in its set-up mode, the PIN typed twice. */
    private static ActivityController<SendSupportActivity> passcodeOn() throws Exception {
        ScreensTestSupport.signIn(RuntimeEnvironment.getApplication());
        ActivityController<SendSupportActivity> host = Robolectric.buildActivity(SendSupportActivity.class).setup();
        PasscodeHelper.enablePasscode(host.get(), true);
        PINLockActivity.startActivityForResult(host.get(), PINLockActivity.PIN_INITIAL_SET, false);
        PINLockActivity setUp = start(host.get());
        type(setUp, "2468");
        type(setUp, "2468");
        return host;
    }

    private static PINLockActivity start(android.app.Activity caller) {
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PINLockActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PINLockActivity.class, next).setup().get();
    }

    private static void type(PINLockActivity lock, String pin) {
        EditText input = lock.findViewById(R.id.passcode_input);
        input.setText(pin);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }
}
