package com.solmetro.valnoro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.pdf.reader.PlainPdfReader;
import com.solmetro.valnoro.pdf.viewer.v2.ValnoRoPDFView;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * A free drawing made on page 1 as the viewer's annotation menu makes it (create mode, a finger
 * stroke, Done): LayerManager draws it, the view's PageAnnotationCache keeps it, it is stored
 * through DocumentAnnotationsDataHelper, and the document opened again draws it from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationJobTest {

    @Test
    public void freeDrawingIsDrawnKeptAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PdfTestSupport.pdfboxAssets(app);
        Account account = PdfTestSupport.signIn(app);
        String guid = PdfTestSupport.reportGuid();
        // the viewer asks for the document's info before it loads the document, which caches it
        ValnoRoComponentManager.getValnoRoApiManager(app, account).getSyncedCacheApiClient().getDocumentInfo(guid);
        File pdf = new File(app.getCacheDir(), "report.pdf");
        Files.write(pdf.toPath(), PdfTestDocs.pdf("Quarterly report", "Second page"));

        ValnoRoPDFView view = open(account, guid, pdf);
        view.setStateCreate(true, AnnotationType.FREE_DRAWING);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 200, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 60 + 10 * i, 200 + 5 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 260, 300, 0));
        view.onMenuOptionItemDone(account, AnnotationType.FREE_DRAWING, false);
        PdfTestSupport.settle();

        List<Annotation> kept = view.getPageAnnotationsCache().getAnnotationsForPage(0);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0) instanceof FreeDrawing);
        // the stroke runs below page 1's title, where the page has no text
        assertTrue(PdfTestSupport.dark(PdfTestSupport.draw(view, "target/pdf-annotation-drawn.png"), 150, 350) > 200);

        Map<Integer, List<Annotation>> stored = DocumentAnnotationsDataHelper.getAllDocumentAnnotationsForGUID(app, account, guid);
        assertEquals(1, stored.get(1).size());
        FreeDrawing drawing = (FreeDrawing) stored.get(1).get(0);
        assertTrue(drawing.getFreeElements().get(0).getStrokedPathPoints().size() > 5);

        ValnoRoPDFView reopened = open(account, guid, pdf);
        assertTrue(PdfTestSupport.dark(PdfTestSupport.draw(reopened, "target/pdf-annotation-reopened.png"), 150, 350) > 200);
    }

    /** The view as ViewerFragment makes it for a document, laid out, then handed the loaded document. */
    private static ValnoRoPDFView open(Account account, String guid, File pdf) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnoRoAPIClient client = ValnoRoAPIClientFactory.getValnoRoApiClient(activity, account);
        ValnoRoPDFView view = new ValnoRoPDFView(activity, false);
        view.setAPIClient(client, guid);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        FoxitDoc doc = new FoxitDoc(new PlainPdfReader(pdf, false), null);
        view.prepareForDocument(doc, false);
        view.setPdfDocument(doc);
        PdfTestSupport.settle();
        return view;
    }
}
