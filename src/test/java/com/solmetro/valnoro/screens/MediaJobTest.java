package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ImageActivity;
import com.solmetro.valnoro.activity.SendSupportActivity;
import com.solmetro.valnoro.activity.VideoActivity;
import com.solmetro.valnoro.model.WDFile;
import com.valnoro.api.sdk.json.DocumentJson;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Media: an image document opens full screen with its name (a tap on the picture hides it); a downloaded video opens in the player, which plays that file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobTest {

    @Test
    public void opensImageAndTapHidesItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreensTestSupport.signIn(app);
        File picture = new File(app.getCacheDir(), "harbour.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 90, 160));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DocumentJson json = new DocumentJson();
        json.setName("harbour.png");
        json.setFilename("harbour.png");

        // The document loader hands the downloaded picture on this way.
        SendSupportActivity caller = Robolectric.buildActivity(SendSupportActivity.class).setup().get();
        ImageActivity.showImage(caller, new WDFile(json), picture);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, intent).setup().visible().get();

        ImageView viewport = screen.findViewById(R.id.image_viewport);
        assertEquals(400, ((BitmapDrawable) viewport.getDrawable()).getBitmap().getWidth());
        assertEquals("harbour.png", ((TextView) screen.findViewById(R.id.image_title)).getText().toString());
        View bar = screen.findViewById(R.id.image_metadata);
        assertEquals(View.VISIBLE, bar.getVisibility());

        float x = viewport.getWidth() / 2f, y = viewport.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        viewport.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewport.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());

    }

    @Test
    public void opensDownloadedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        File clip = new File(app.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[1024]);
        DocumentJson json = new DocumentJson();
        json.setName("clip.mp4");
        json.setFilename("clip.mp4");

        SendSupportActivity caller = Robolectric.buildActivity(SendSupportActivity.class).setup().get();
        VideoActivity.startVideo(new WDFile(json), caller, account, clip.getPath());
        Intent intent = shadowOf(caller).getNextStartedActivity();
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        PlayerView player = screen.findViewById(R.id.video_view);
        assertNotNull(player.getPlayer());
        // The player plays the downloaded file.
        assertEquals(clip.getPath(), player.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());
    }
}
