package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.solmetro.valnoro.pdf.FoxitDoc;
import com.solmetro.valnoro.pdf.reader.PlainPdfReader;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.UserDataJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The viewer opened as the folder list opens a document (its extras), handed the loaded document as
 * the document loader hands it (before and after loading), draws page 1: the screen is written to
 * target/screens-viewer.png. The download itself waits for the app's HTTPS under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobTest {

    @Test
    public void drawsPageOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreensTestSupport.signIn(app);
        // The app's package holds pdfbox's assets (fonts); the AAR stands in for them here.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(new File("target/aar/pdfbox-android-2.0.27.0.aar").getAbsolutePath());
        PDFBoxResourceLoader.init(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return assets; }
        });
        DocumentJson json = new DocumentJson();
        json.setGuid("doc-1");
        json.setName("report.pdf");
        json.setFilename("report.pdf");
        json.setSender(ScreensTestSupport.EMAIL);
        WDFile document = new WDFile(json);
        UserDataJson user = new UserDataJson();
        user.setEmail(ScreensTestSupport.EMAIL);
        user.setOrganizationPolicyJson(new OrganizationPolicyJson());
        user.getOrganizationPolicyJson().setEnableComments(false);   // the organisation has comments off (the server's version has them)
        Intent intent = new Intent(app, HandsetViewerActivity.class);
        intent.putExtra("guid", document.getGuid());
        intent.putExtra("document-name", document.getName());
        intent.putExtra("user_detail", user);
        intent.putExtra("document_detail", document);
        HandsetViewerActivity viewer = Robolectric.buildActivity(HandsetViewerActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        File pdf = new File(app.getCacheDir(), "report.pdf");
        Files.write(pdf.toPath(), ScreensTestSupport.pdf("Quarterly report", "Second page"));
        FoxitDoc doc = new FoxitDoc(new PlainPdfReader(pdf, false), null);
        ViewerFragment fragment = (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder);
        fragment.onPreDocumentLoaded(doc, false);
        fragment.onDocumentLoaded(doc);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, doc.CountPages());

        View root = viewer.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screens-viewer.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Page 1 is white paper with dark text where the PDF view is.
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
}
