package com.solmetro.valnoro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ContentRefreshListener;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.pdf.reader.PlainPdfReader;
import com.solmetro.valnoro.pdf.viewer.v2.PageAnnotationCache;
import com.solmetro.valnoro.pdf.viewer.v2.ValnoRoPDFView;
import com.solmetro.valnoro.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Annotations made on page 1 as the viewer's annotation menu makes them (create mode, the colour
 * picked, a finger drag, Done): LayerManager draws them in their colour, the view's
 * PageAnnotationCache keeps them, they are stored through DocumentAnnotationsDataHelper, and the
 * document opened again draws them from there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnotationJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Account account;
    private String guid;
    private File pdf;

    @Before
    public void signInAndFetch() throws Exception {
        PdfTestSupport.pdfboxAssets(app);
        account = PdfTestSupport.signIn(app);
        guid = PdfTestSupport.reportGuid();
        // the viewer asks for the document's info before it loads the document, which caches it
        ValnoRoComponentManager.getValnoRoApiManager(app, account).getSyncedCacheApiClient().getDocumentInfo(guid);
        pdf = new File(app.getCacheDir(), "report.pdf");
        Files.write(pdf.toPath(), PdfTestDocs.pdf("Quarterly report", "Second page"));
    }

    @Test
    public void freeDrawingIsDrawnKeptAndStored() throws Exception {
        ValnoRoPDFView view = open();
        view.setStateCreate(true, AnnotationType.FREE_DRAWING);
        view.setAnnotationColor(AnnotationType.FREE_DRAWING, app.getResources().getColor(R.color.annotation_color_red));
        drag(view, 60, 200, 260, 300);
        view.onMenuOptionItemDone(account, AnnotationType.FREE_DRAWING, false);
        PdfTestSupport.settle();

        List<Annotation> kept = view.getPageAnnotationsCache().getAnnotationsForPage(0);
        assertEquals(1, kept.size());
        assertTrue(kept.get(0) instanceof FreeDrawing);
        // a red stroke below page 1's title, where the page has no text
        assertTrue(PdfTestSupport.shows(view, "target/pdf-annotation-drawing.png", b -> red(b, 150, 350) > 200));

        Map<Integer, List<Annotation>> stored = DocumentAnnotationsDataHelper.getAllDocumentAnnotationsForGUID(app, account, guid);
        assertEquals(1, stored.get(1).size());
        FreeDrawing drawing = (FreeDrawing) stored.get(1).get(0);
        assertTrue(drawing.getFreeElements().get(0).getStrokedPathPoints().size() > 5);

        assertTrue(PdfTestSupport.shows(open(), "target/pdf-annotation-drawing-reopened.png", b -> red(b, 150, 350) > 200));
    }

    @Test
    public void highlightOverTextIsDrawnKeptAndStored() throws Exception {
        // across page 1's title, "Quarterly report"
        ValnoRoPDFView view = made(open(), AnnotationType.HIGHLIGHT, 45, 52, 205, 52);

        assertTrue(view.getPageAnnotationsCache().getAnnotationsForPage(0).get(0) instanceof HighlightAnnotation);
        // the title's background turns yellow (highlight_yellow, faint)
        assertTrue(PdfTestSupport.shows(view, "target/pdf-annotation-highlight.png", b -> yellow(b, 30, 70) > 500));

        Map<Integer, List<Annotation>> stored = DocumentAnnotationsDataHelper.getAllDocumentAnnotationsForGUID(app, account, guid);
        assertEquals(1, stored.get(1).size());
        assertTrue(stored.get(1).get(0) instanceof HighlightAnnotation);
        assertTrue(PdfTestSupport.shows(open(), "target/pdf-annotation-highlight-reopened.png", b -> yellow(b, 30, 70) > 500));
    }

    @Test
    public void drawingErasedLeavesTheServer() throws Exception {
        ValnoRoPDFView view = made(open(), AnnotationType.FREE_DRAWING, 60, 200, 260, 300);
        PdfTestSupport.settle();
        String listed = "/documents/" + guid + "/annotations/list";
        assertEquals(List.of(PdfTestSupport.ANN), annotators(PdfTestSupport.call(PdfTestSupport.token, "GET", listed, null)));
        erase(view);
        assertTrue(annotators(PdfTestSupport.call(PdfTestSupport.token, "GET", listed, null)).isEmpty());
    }

    @Test
    public void waitingForASyncEndsWithIt() throws Exception {
        ValnoRoPDFView view = open();
        CountDownLatch uploaded = new CountDownLatch(1);
        AnnotationSyncManager sync = AnnotationSyncManager.getAnnotationSyncManager(app, account);
        sync.setRefreshListener(new ContentRefreshListener() {
            @Override public void onRefreshCompleted() {}
            @Override public void onRefreshStart(boolean fromAsyncTask) {}
            // on the sync's thread, after the upload and before the sync ends
            @Override public void OnAsyncRefresh() {
                uploaded.countDown();
                try { Thread.sleep(500); } catch (InterruptedException e) { }
            }
        });
        view.setStateCreate(true, AnnotationType.FREE_DRAWING);
        drag(view, 60, 200, 260, 300);
        view.onMenuOptionItemDone(account, AnnotationType.FREE_DRAWING, false);
        for (int i = 0; i < 300 && !uploaded.await(100, TimeUnit.MILLISECONDS); i++) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, uploaded.getCount());
        // the document opened meanwhile waits for the sync, as the loader does
        sync.waitForSync();
        assertEquals(List.of(PdfTestSupport.ANN), annotators(PdfTestSupport.call(PdfTestSupport.token, "GET", "/documents/" + guid + "/annotations/list", null)));
    }

    @Test
    public void eraseWhoseSaveWasPostponedOnALaterDocumentLeavesTheServer() throws Exception {
        // a document whose note's pause postponed its save, then closed (ViewerFragment's onPause saves)
        ValnoRoPDFView first = open();
        first.updateAnnotationsToLocal(app, account, false);
        first.updateAnnotationsToLocal(app, account, true);
        // the document opened next: a drawing synced, then erased, and a note's pause postpones the save
        ValnoRoPDFView view = made(open(), AnnotationType.FREE_DRAWING, 60, 200, 260, 300);
        PdfTestSupport.settle();
        String listed = "/documents/" + guid + "/annotations/list";
        assertEquals(List.of(PdfTestSupport.ANN), annotators(PdfTestSupport.call(PdfTestSupport.token, "GET", listed, null)));
        made(view, AnnotationType.ERASER, 60, 200, 260, 300).updateAnnotationsToLocal(app, account, false);
        // ten idle minutes later the timer, which looks every 10 s, saves it and the sync follows
        java.lang.reflect.Field postponed = PageAnnotationCache.class.getDeclaredField("mLastAnnotationTime");
        postponed.setAccessible(true);
        postponed.set(view.getPageAnnotationsCache(), new Date(System.currentTimeMillis() - 11 * 60 * 1000));
        for (int i = 0; i < 10 && !annotators(PdfTestSupport.call(PdfTestSupport.token, "GET", listed, null)).isEmpty(); i++) PdfTestSupport.settle();
        assertTrue(annotators(PdfTestSupport.call(PdfTestSupport.token, "GET", listed, null)).isEmpty());
    }

    @Test
    public void drawingErasedByAStraightDownStroke() throws Exception {
        ValnoRoPDFView view = made(open(), AnnotationType.FREE_DRAWING, 60, 200, 260, 300);
        made(view, AnnotationType.ERASER, 160, 120, 160, 380);
        assertTrue(view.getPageAnnotationsCache().getAnnotationsForPage(0).isEmpty());
    }

    @Test
    public void aColleaguesDrawingIsNotErased() throws Exception {
        // ann's drawing, and the same stroke by a colleague whose address holds ann's (joann@example.com)
        made(open(), AnnotationType.FREE_DRAWING, 60, 200, 260, 300);
        FreeDrawing theirs = (FreeDrawing) DocumentAnnotationsDataHelper.getAllDocumentAnnotationsForGUID(app, account, guid).get(1).get(0);
        theirs.setUserAddress("Jo Ann, joann@example.com");
        theirs.setPageNumber(0);
        DocumentAnnotationsDataHelper.insertNewAnnotationForDocument(app, account, guid, theirs);

        ValnoRoPDFView view = made(open(), AnnotationType.ERASER, 60, 200, 260, 300);
        List<Annotation> left = view.getPageAnnotationsCache().getAnnotationsForPage(0);
        assertEquals(1, left.size());
        assertEquals("Jo Ann, joann@example.com", ((FreeDrawing) left.get(0)).getUserAddress());
    }

    @Test
    public void externalDocumentsDrawingReachesTheServerAndLeavesIt() throws Exception {
        // agreement.pdf in the external workspace Contracts, by the guid that its list gives (its path and workspace)
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(app, account);
        ValnoroUtils.listRoomsByType(api.getSyncedCacheApiClient(), true, false, true);
        ValnoroUtils.updateWorkspacesInSingleton(app, account);
        String contracts = null;
        for (JsonNode w : PdfTestSupport.call(PdfTestSupport.token, "GET", "/rooms", null).path("items")) if ("Contracts".equals(w.path("name").asText())) contracts = w.path("uuid").asText();
        guid = URLEncoder.encode("/sites/legal/Drafts/agreement.pdf|Cmis-Room=" + contracts, "UTF-8");
        api.getSyncedCacheApiClient().getDocumentInfo(guid);
        String listed = "path=/sites/legal/Drafts/agreement.pdf&workspaceUuid=" + contracts;

        ValnoRoPDFView view = made(open(), AnnotationType.FREE_DRAWING, 60, 200, 260, 300);
        PdfTestSupport.settle();
        assertEquals(List.of(PdfTestSupport.ANN), annotators(PdfTestSupport.call(PdfTestSupport.token, "POST", "/transient/workspace/annotations/list", listed)));
        erase(view);
        assertTrue(annotators(PdfTestSupport.call(PdfTestSupport.token, "POST", "/transient/workspace/annotations/list", listed)).isEmpty());
    }

    /** The view after the annotation menu's tool was picked, a finger dragged from (x1, y1) to (x2, y2) and Done tapped. */
    private ValnoRoPDFView made(ValnoRoPDFView view, AnnotationType tool, float x1, float y1, float x2, float y2) throws Exception {
        view.setStateCreate(true, tool);
        drag(view, x1, y1, x2, y2);
        view.onMenuOptionItemDone(account, tool, false);
        PdfTestSupport.settle();
        return view;
    }

    /** The eraser dragged across the drawing, Done, and the annotations written as the viewer's pause writes them; then the sync. */
    private void erase(ValnoRoPDFView view) throws Exception {
        made(view, AnnotationType.ERASER, 60, 200, 260, 300).updateAnnotationsToLocal(app, account, true);
        PdfTestSupport.settle();
        PdfTestSupport.settle();
        assertTrue(view.getPageAnnotationsCache().getAnnotationsForPage(0).isEmpty());
    }

    /** The addresses that a document's annotations list names. */
    private static List<String> annotators(JsonNode list) {
        List<String> l = new java.util.ArrayList<>();
        for (JsonNode a : list.path("annotationRecordJsons")) l.add(a.path("annotatingUserAddress").asText());
        return l;
    }

    /** The view as ViewerFragment makes it for the document, laid out, then handed the loaded document. */
    private ValnoRoPDFView open() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnoRoPDFView view = new ValnoRoPDFView(activity, false);
        view.setAPIClient(ValnoRoAPIClientFactory.getValnoRoApiClient(activity, account), guid);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        FoxitDoc doc = new FoxitDoc(new PlainPdfReader(pdf, false), null);
        view.prepareForDocument(doc, false);
        view.setPdfDocument(doc);
        PdfTestSupport.settle();
        return view;
    }

    /** A finger put down at (x1, y1), moved in 20 steps to (x2, y2) and lifted. */
    private static void drag(ValnoRoPDFView view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static int red(Bitmap b, int fromY, int toY) {
        int n = 0;
        for (int y = fromY; y < toY; y++) for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, y);
            if (Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60) n++;
        }
        return n;
    }

    private static int yellow(Bitmap b, int fromY, int toY) {
        int n = 0;
        for (int y = fromY; y < toY; y++) for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, y);
            if (Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) < Color.red(p) - 30) n++;
        }
        return n;
    }
}
