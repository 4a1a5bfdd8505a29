package com.solmetro.valnoro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.pdf.reader.PlainPdfReader;
import com.solmetro.valnoro.pdf.viewer.v2.ValnoRoPDFView;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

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
 * ValnoRoPDFView as ViewerFragment drives it: made with the presentation mode, handed the document
 * before and after loading, then moved to another page by the go-to-page menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewJobTest {

    @Test
    public void drawsPageOneThenGoesToPageTwo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(new File("target/aar/pdfbox-android-2.0.27.0.aar").getAbsolutePath());
        PDFBoxResourceLoader.init(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return assets; }
        });
        ValnoRoAccountManager.setActiveAccount(ValnoRoAccountManager.getAccountFromUserNameAndServer(app, "ann@example.com", "localhost"), app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnoRoPDFView view = new ValnoRoPDFView(activity, false);
        activity.setContentView(view);
        // the fragment's view is laid out while the document loads
        ShadowLooper.idleMainLooper();

        File pdf = new File(app.getCacheDir(), "view.pdf");
        Files.write(pdf.toPath(), PdfTestDocs.pdf("Quarterly report", "Second page"));
        FoxitDoc doc = new FoxitDoc(new PlainPdfReader(pdf, false), null);
        view.prepareForDocument(doc, false);
        view.setPdfDocument(doc);
        Bitmap page1 = settleAndDraw(view, "target/pdf-view-page1.png");

        view.gotoPage(1);
        Bitmap page2 = settleAndDraw(view, "target/pdf-view-page2.png");
        // page 1's title is near the top of the screen; page 2's text is lower down, under the
        // end of page 1 and the gap between the pages
        assertTrue(dark(page1, 0, 100) > 100);
        assertEquals(0, dark(page2, 0, 100));
        assertTrue(dark(page2, 100, 160) > 100);
    }

    private static Bitmap settleAndDraw(View view, String png) throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shot);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    private static int dark(Bitmap b, int fromY, int toY) {
        int n = 0;
        for (int y = fromY; y < toY; y++) for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, y);
            if (Color.alpha(p) == 255 && Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60) n++;
        }
        return n;
    }
}
