package com.solmetro.valnoro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.HandsetViewerActivity;
import com.solmetro.valnoro.activity.ViewerFragment;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The viewer's jobs on a protected document that the server seals for the app, opened as the folder list opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {

    private Account account;
    private ValnoRoApiManager api;

    @Test
    public void protectedDocumentOpensOnPageOne() throws Exception {
        HandsetViewerActivity viewer = open().get();
        ViewerFragment fragment = fragment(viewer);
        assertEquals(3, ((com.solmetro.valnoro.pdf.viewer.v2.ValnoRoPDFView) fragment.getView()).getPageCount());
        Bitmap shot = shot(viewer, "target/viewer-page1.png");
        View page = fragment.getView();
        int[] at = new int[2];
        page.getLocationInWindow(at);
        int white = 0, dark = 0;
        for (int y = at[1]; y < at[1] + page.getHeight(); y += 2) {
            for (int x = at[0]; x < at[0] + page.getWidth(); x += 2) {
                int c = shot.getPixel(x, y);
                if (Color.red(c) > 240 && Color.green(c) > 240 && Color.blue(c) > 240) white++;
                if (Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60) dark++;
            }
        }
        assertTrue("page 1 drawn: white " + white + ", dark " + dark, white > 1000 && dark > 10);
    }

    /** Signs in, finds report.pdf in the Reports workspace as the folder list gets it, and opens the viewer with the folder list's intent. */
    private ActivityController<HandsetViewerActivity> open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account = ViewerTestSupport.signIn(app);
        // The app's package holds pdfbox's assets (fonts); the AAR stands in for them here.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(new File("target/aar/pdfbox-android-2.0.27.0.aar").getAbsolutePath());
        PDFBoxResourceLoader.init(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return assets; }
        });
        api = ValnoRoComponentManager.getValnoRoApiManager(app, account);
        com.solmetro.valnoro.utils.ValnoroUtils.listRoomsByType(api.getSyncedCacheApiClient(), true, false, true);
        com.solmetro.valnoro.utils.ValnoroUtils.updateWorkspacesInSingleton(app, account);
        String guid = null;
        for (com.fasterxml.jackson.databind.JsonNode room : ViewerTestSupport.call("GET", "/rooms", null).path("items")) {
            if (!"Reports".equals(room.path("name").asText())) continue;
            for (com.fasterxml.jackson.databind.JsonNode item : ViewerTestSupport.call("GET", "/rooms/" + room.path("id").asText() + "/root/Q1", null).path("items")) {
                if ("report.pdf".equals(item.path("name").asText())) guid = item.path("guid").asText();
            }
        }
        WDFile document = new WDFile(api.getSyncedCacheApiClient().getDocumentInfo(guid));
        Intent intent = new Intent(app, HandsetViewerActivity.class);
        intent.putExtra("guid", document.getGuid());
        intent.putExtra("document-name", document.getName());
        intent.putExtra("user_detail", api.getWebOnlyApiClient().getUserData());
        intent.putExtra("document_detail", document);
        intent.putExtra("workspace", document.getRoom());
        ActivityController<HandsetViewerActivity> c = Robolectric.buildActivity(HandsetViewerActivity.class, intent).setup().visible();
        HandsetViewerActivity viewer = c.get();
        assertTrue("document loaded", ViewerTestSupport.idleUntil(() -> fragment(viewer) != null && fragment(viewer).isDocumentLoaded(), 60000));
        ViewerTestSupport.idleUntil(() -> false, 2000);
        return c;
    }

    private static ViewerFragment fragment(HandsetViewerActivity viewer) {
        return (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder);
    }

    private static Bitmap shot(HandsetViewerActivity viewer, String file) throws Exception {
        View root = viewer.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }
}
