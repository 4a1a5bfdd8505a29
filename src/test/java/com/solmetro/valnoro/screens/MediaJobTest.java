package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HandsetViewerActivity;
import com.solmetro.valnoro.activity.ImageActivity;
import com.solmetro.valnoro.activity.VideoActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Media opened from the folder list as a user opens them (the viewer's document loader fetches the original with the user's
 * keys): a picture opens full screen with its name (a tap on it hides the name); a video opens in the player, which plays
 * the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobTest {

    @Test
    public void opensImageAndTapHidesItsName() throws Exception {
        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, openFromTheFolderList("harbour.png", ImageActivity.class)).setup().visible().get();

        ImageView viewport = screen.findViewById(R.id.image_viewport);
        assertEquals(400, ((BitmapDrawable) viewport.getDrawable()).getBitmap().getWidth());
        assertEquals("harbour.png", ((TextView) screen.findViewById(R.id.image_title)).getText().toString());
        View bar = screen.findViewById(R.id.image_metadata);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ScreensTestSupport.shot(screen.getWindow(), "screens-image");

        float x = viewport.getWidth() / 2f, y = viewport.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        viewport.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewport.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void opensDownloadedVideo() throws Exception {
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, openFromTheFolderList("clip.mp4", VideoActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        PlayerView player = screen.findViewById(R.id.video_view);
        assertNotNull(player.getPlayer());
        // The player plays the downloaded file.
        File played = new File(player.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());
        assertEquals("a short film", new String(Files.readAllBytes(played.toPath())));
    }

    /** Taps the document in Reports/Q1 and waits until its viewer hands it on to the screen of that type; that screen's intent. */
    private static Intent openFromTheFolderList(String name, Class<?> screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        ScreensTestSupport.onWifi(app);
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        ListView list = q1.findViewById(android.R.id.list);
        View row = ScreensTestSupport.row(list, name);
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        HandsetViewerActivity viewer = ScreensTestSupport.next(q1, HandsetViewerActivity.class);
        // the viewer's clock goes on (it starts loading 100 ms after it is made)
        ScreensTestSupport.waitFor(() -> { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); return shadowOf(viewer).peekNextStartedActivity() != null; });
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
