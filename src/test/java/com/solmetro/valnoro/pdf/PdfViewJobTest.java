package com.solmetro.valnoro.pdf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.pdf.reader.PlainPdfReader;
import com.solmetro.valnoro.pdf.viewer.v2.ValnoRoPDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

/**
 * ValnoRoPDFView as ViewerFragment drives it: made in its continuous mode (the default), laid out,
 * handed the document before and after loading, then moved to page 2 as the go-to-page menu does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfViewJobTest {

    @Test
    public void drawsPageOneThenGoesToPageTwo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PdfTestSupport.pdfboxAssets(app);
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
        // page 1's title is near the top of the screen
        assertTrue(PdfTestSupport.shows(view, "target/pdf-view-page1.png", b -> PdfTestSupport.dark(b, 0, 100) > 100));

        view.gotoPage(1);
        // page 2's text is lower down, under the end of page 1 and the gap between the pages
        assertTrue(PdfTestSupport.shows(view, "target/pdf-view-page2.png",
                b -> PdfTestSupport.dark(b, 0, 100) == 0 && PdfTestSupport.dark(b, 100, 160) > 100));
    }

    @Test
    public void aRecycledPageIsNotDrawn() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PdfView_new page = new PdfView_new(activity);
        activity.setContentView(page);
        page.setOriginalImageBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();
        // the view's bitmaps are recycled while it is still on screen, and it redraws
        page.recycle();
        PdfTestSupport.draw(page, "target/pdf-page-recycled.png");
    }

    @Test
    public void laidOutAfterItsPageNumberWindowWasRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowManager windows = activity.getWindowManager();
        // the window manager of a screen that is finishing refuses new windows
        WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) throw new WindowManager.BadTokenException("finishing");
                    return method.invoke(windows, args);
                });
        ValnoRoPDFView view = new ValnoRoPDFView(new ContextWrapper(activity) {
            @Override
            public Object getSystemService(String name) {
                return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
            }
        }, false);
        activity.setContentView(view);
        // the page number window is added (and refused), then the view's first size makes it anew
        ShadowLooper.idleMainLooper();
        assertTrue(view.getWidth() > 0);
    }
}
