package com.solmetro.valnoro.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.accounts.Account;
import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.async.DocumentLoader;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * A document opened as the viewer opens it: DocumentLoader has the API client fetch it and hands
 * the FoxitDoc to its listener before and after loading. For a container ("good") account the
 * original is downloaded into a PlainPdfReader; for other accounts the sealed PDF is unsealed with
 * the licence's key by SealedPdfReader.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentLoadJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void documentLoaderOpensAPlainPdf() throws Exception {
        // Nothing in this build sets the flag that ValnoRoAccountManager.isGoodAccount reads, so
        // the test sets it for a container account.
        goodAccount(true);
        FoxitDoc doc = load();
        // the original, as the server keeps it, was downloaded into the container's storage
        File[] downloaded = new File(app.getFilesDir(), "gd/cache").listFiles();
        assertEquals(1, downloaded.length);
        assertArrayEquals(PdfTestDocs.pdf("Quarterly report", "Second page"), Files.readAllBytes(downloaded[0].toPath()));
        assertEquals(2, doc.CountPages());
        // the downloaded text: "Second page" is found on page 2
        assertEquals(1, doc.startSearch("Second"));
        assertEquals(1, doc.getCurrentPageIndex());
    }

    @Test
    public void documentLoaderOpensASealedPdf() throws Exception {
        FoxitDoc doc = load();
        assertFalse(new File(app.getFilesDir(), "gd/cache").exists());
        assertEquals(2, doc.CountPages());
        assertEquals(1, doc.startSearch("Second"));
        assertEquals(1, doc.getCurrentPageIndex());
    }

    @After
    public void notGood() throws Exception {
        goodAccount(false);
    }

    private static void goodAccount(boolean good) throws Exception {
        Field flag = ValnoRoAccountManager.class.getDeclaredField("mIsGoodAccount");
        flag.setAccessible(true);
        flag.set(null, good);
    }

    /** report.pdf loaded as ViewerFragment loads it, with its info fetched first. */
    private FoxitDoc load() throws Exception {
        PdfTestSupport.pdfboxAssets(app);
        Account account = PdfTestSupport.signIn(app);
        String guid = PdfTestSupport.reportGuid();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WDFile document = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(app, account)
                .getSyncedCacheApiClient().getDocumentInfo(guid));
        final FoxitDoc[] loaded = new FoxitDoc[2];
        new DocumentLoader(activity, new DocumentLoader.DocumentLoadListener() {
            @Override public void onProgressUpdate(String g, long bytes, String progress) { }
            @Override public void onPreDocumentLoaded(FoxitDoc doc, boolean isLocal) { loaded[0] = doc; }
            @Override public void onDocumentLoaded(FoxitDoc doc) { loaded[1] = doc; }
            @Override public void onDocumentViewPdfFailed() { }
            @Override public void onDocumentLoadFailed(boolean passwordRequired) { }
            @Override public void onWatermarksLoaded(WatermarkList watermarks) { }
        }, document, null, ValnoRoAPIClientFactory.getValnoRoApiClient(activity, account), false, null).execute();
        for (int i = 0; i < 10 && loaded[1] == null; i++) {
            PdfTestSupport.settle();
        }
        assertNotNull(loaded[1]);
        assertSame(loaded[0], loaded[1]);
        return loaded[1];
    }
}
