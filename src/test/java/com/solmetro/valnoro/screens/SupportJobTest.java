package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.SendSupportActivity;
import com.solmetro.valnoro.activity.ValnoroPreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Contact support from the settings: the message typed is sent to the organisation's support, and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobTest {

    @Test
    public void supportMessageIsComposedAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreensTestSupport.signIn(app);
        // As in the settings' job: where the app is installed, and the default notification sound.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = "/data/app/" + app.getPackageName() + "/base.apk";
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ValnoroPreferencesActivity settings = Robolectric.buildActivity(ValnoroPreferencesActivity.class).setup().get();
        settings.findViewById(R.id.drawer_support_btn).performClick();
        SendSupportActivity support = ScreensTestSupport.next(settings, SendSupportActivity.class);

        Button send = support.findViewById(R.id.btnSend);
        EditText body = support.findViewById(R.id.etBody);
        body.setText("   ");
        assertFalse(send.isEnabled());
        body.setText("The viewer stops at page 3 of the Q1 report.");
        assertTrue(send.isEnabled());
        send.performClick();
        ScreensTestSupport.waitFor(support::isFinishing);

        String outbox = new String(Files.readAllBytes(new File(ScreensTestSupport.dir, "outbox.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(outbox, outbox.contains("From: " + ScreensTestSupport.EMAIL + "\nSubject: Support request from Ann Reader\n\nThe viewer stops at page 3 of the Q1 report."));
    }
}
