package com.solmetro.gd.valnoro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GDUtilApplicationTest {

    /** A started activity of the app, as the app's activities meet the container. */
    public static class StartActivity extends Activity implements GDStateListener {
        boolean authorized;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            GDAndroid.getInstance().activityInit(this);
        }

        @Override public void onAuthorized() { authorized = true; }
        @Override public void onLocked() { }
        @Override public void onWiped() { }
        @Override public void onUpdateConfig(Map<String, Object> settings) { }
        @Override public void onUpdatePolicy(Map<String, Object> policyValues) { }
        @Override public void onUpdateServices() { }
        @Override public void onUpdateEntitlements() { }
    }

    @Test
    public void transferredFileWaitsForAuthorizationThenIsSavedAndTheStartIsAuthorized() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GDUtilApplication);
        GDUtilModel model = GDUtilModel.getInstance();
        model.onLocked();
        File sent = new File("/outbox/report.txt");
        sent.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(sent)) {
            out.write("quarterly figures".getBytes(StandardCharsets.UTF_8));
        }
        int before = model.getFiles().size();

        GDServiceClient.sendTo(RuntimeEnvironment.getApplication().getPackageName(), GDUtilHelpers.SERVICENAME,
                GDUtilHelpers.VERSION, GDUtilHelpers.SERVICEMETHODNAME, null, new String[]{"/outbox/report.txt"},
                GDICCForegroundOptions.PreferPeerInForeground);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, model.getFiles().size());

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.authorized);
        List<FileModel> files = model.getFiles();
        assertEquals(before + 1, files.size());
        FileModel saved = files.get(files.size() - 1);
        assertEquals("report.txt", saved.getName());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(saved.getPath())) {
            for (int b; (b = in.read()) != -1; ) {
                read.write(b);
            }
        }
        assertEquals("quarterly figures", read.toString("UTF-8"));
    }
}
