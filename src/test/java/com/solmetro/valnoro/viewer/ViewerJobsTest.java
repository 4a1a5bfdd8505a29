package com.solmetro.valnoro.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.AnnotationSettingActivity;
import com.solmetro.valnoro.activity.HandsetViewerActivity;
import com.solmetro.valnoro.activity.PdfBookMarksActivity;
import com.solmetro.valnoro.activity.TextCommentAnnotationActivity;
import com.solmetro.valnoro.pdf.viewer.v2.ValnoRoPDFView;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.activity.ViewerFragment;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationColor;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The viewer's jobs on a protected document that the server seals for the app, opened as the folder list opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {

    private Account account;
    private ValnoRoApiManager api;
    private String guid;

    @Test
    public void protectedDocumentOpensOnPageOne() throws Exception {
        HandsetViewerActivity viewer = open().get();
        ViewerFragment fragment = fragment(viewer);
        assertEquals(3, ((ValnoRoPDFView) fragment.getView()).getPageCount());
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

    @Test
    public void aLinkLeadsToItsPageAndATapHidesTheBars() throws Exception {
        HandsetViewerActivity viewer = open().get();
        View page = fragment(viewer).getView();
        // the link at the foot of page 1 ("Go to the last page")
        drag(page, 150, 335, 150, 335);
        assertTrue("at page 3: " + pageLabel(viewer), ViewerTestSupport.idleUntil(() -> "3 of 3".equals(pageLabel(viewer)), 10000));
        // a tap away from a link gives the page the whole screen, the next one brings the bars back
        drag(page, 150, 200, 150, 200);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_menu_bars).getVisibility());
        assertTrue(!viewer.getSupportActionBar().isShowing());
        shot(viewer, "target/viewer-full-screen.png");
        drag(page, 150, 200, 150, 200);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_menu_bars).getVisibility());
        assertTrue(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void aViewersWatermarkIsDrawn() throws Exception {
        HandsetViewerActivity viewer = open("Board", "Minutes", "minutes.pdf").get();
        Bitmap shot = shot(viewer, "target/viewer-watermark.png");
        // below the page's one line of text only the watermark (grey, translucent) is drawn
        int[] at = new int[2];
        fragment(viewer).getView().getLocationInWindow(at);
        int grey = 0;
        for (int y = at[1] + 120; y < at[1] + 320; y++) {
            for (int x = at[0] + 20; x < at[0] + 280; x++) {
                int p = shot.getPixel(x, y);
                if (Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p) && Color.red(p) > 150 && Color.red(p) < 240) grey++;
            }
        }
        assertTrue("a grey watermark: " + grey, grey > 200);
    }

    @Test
    public void goesToAPage() throws Exception {
        HandsetViewerActivity viewer = open().get();
        menu(viewer, R.id.plus);
        sheetItem(R.id.goto_page_menu_item);
        ((TextView) viewer.findViewById(R.id.gotopagebox)).setText("3");
        viewer.findViewById(R.id.gotopagebtngo).performClick();
        assertTrue("at page 3: " + pageLabel(viewer), ViewerTestSupport.idleUntil(() -> "3 of 3".equals(pageLabel(viewer)), 10000));
        shot(viewer, "target/viewer-goto.png");
    }

    @Test
    public void searchFindsTheText() throws Exception {
        HandsetViewerActivity viewer = open().get();
        menu(viewer, R.id.search);
        ((TextView) viewer.findViewById(R.id.srchbox)).setText("results");
        viewer.findViewById(R.id.btngo).performClick();
        // the hit is on page 3: the view goes there and the next/previous arrows are offered
        assertTrue("at page 3: " + pageLabel(viewer), ViewerTestSupport.idleUntil(() -> "3 of 3".equals(pageLabel(viewer)), 20000));
        ViewerTestSupport.idleUntil(() -> viewer.findViewById(R.id.imgvwright).isEnabled(), 5000);
        assertTrue(viewer.findViewById(R.id.imgvwright).isEnabled());
        shot(viewer, "target/viewer-search.png");
    }

    @Test
    public void bookmarkOpensItsPage() throws Exception {
        HandsetViewerActivity viewer = open().get();
        menu(viewer, R.id.plus);
        sheetItem(R.id.bookmarks_menu_item);
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        PdfBookMarksActivity bookmarks = Robolectric.buildActivity(PdfBookMarksActivity.class, started.intent).setup().get();
        ListView list = bookmarks.findViewById(R.id.bookmarks_list);
        shot(bookmarks, "target/viewer-bookmarks.png");
        View row = null;
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            View v = list.getAdapter().getView(n, null, list);
            if (texts(v).contains("Second page")) row = v;
        }
        assertTrue("a bookmark row reads Second page", row != null);
        row.performClick();
        assertTrue(bookmarks.isFinishing());
        shadowOf(viewer).receiveResult(started.intent, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
        assertTrue("at page 2: " + pageLabel(viewer), ViewerTestSupport.idleUntil(() -> "2 of 3".equals(pageLabel(viewer)), 10000));
        shot(viewer, "target/viewer-bookmark-page.png");
    }

    @Test
    public void highlightAndStickyNoteStayAndComeBackAfterSignIn() throws Exception {
        ActivityController<HandsetViewerActivity> c = open();
        HandsetViewerActivity viewer = c.get();
        View page = fragment(viewer).getView();
        menu(viewer, R.id.annotations_button);
        // highlight, its colour green from the palette, a finger across page 1's title
        tap(viewer.findViewById(R.id.mnu_anno_highlight));
        tap(popup().findViewById(R.id.btnColorGreen));
        drag(page, 45, 52, 205, 52);
        // a blue sticky note tapped below the title, its text typed on the note's screen
        tap(viewer.findViewById(R.id.mnu_anno_sticky));
        tap(popup().findViewById(R.id.btnColorBlue));
        drag(page, 150, 250, 150, 250);
        ShadowActivity.IntentForResult started = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(TextCommentAnnotationActivity.class.getName(), started.intent.getComponent().getClassName());
        TextCommentAnnotationActivity note = Robolectric.buildActivity(TextCommentAnnotationActivity.class, started.intent).setup().visible().get();
        ((TextView) note.findViewById(R.id.txtAnnotation_noteTextView)).setText("Check these figures");
        tap(note.findViewById(R.id.mnu_btn_done));
        shadowOf(viewer).receiveResult(started.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        tap(viewer.findViewById(R.id.mnu_anno_done));
        shot(viewer, "target/viewer-annotated.png");
        // leaving the document keeps them; opening it again sends them to the server first
        c.pause().stop().destroy();
        c = open();
        assertEquals(1, ViewerTestSupport.call("GET", "/documents/" + guid + "/annotations/list", null).path("annotationRecordJsons").size());
        // after a fresh sign-in, with no copy on the device, the server's come back and are shown
        c.pause().stop().destroy();
        DocumentAnnotationsDataHelper.deleteDocumentAnnotationsForGuid(RuntimeEnvironment.getApplication(), guid);
        DocumentAnnotationsDataHelper.deleteAllDocumentAnnotationUsersForGuid(RuntimeEnvironment.getApplication(), guid);
        HandsetViewerActivity again = open().get();
        Bitmap shot = shot(again, "target/viewer-annotations-reopened.png");
        int[] at = new int[2];
        fragment(again).getView().getLocationInWindow(at);
        int green = 0;
        for (int y = at[1]; y < at[1] + 150; y++) {
            for (int x = at[0]; x < at[0] + 300; x++) {
                int p = shot.getPixel(x, y);
                if (Color.green(p) > 150 && Color.red(p) < Color.green(p) - 40) green++;
            }
        }
        assertTrue("the title is highlighted in green: " + green, green > 300);
        assertEquals(1, ((ValnoRoPDFView) fragment(again).getView()).getPageAnnotationsCache().getAnnotationsForPage(0).stream()
                .filter(a -> a instanceof TextCommentAnnotation && "Check these figures".equals(((TextCommentAnnotation) a).getText())
                        && AnnotationColor.getColorIOSBlueForTextComment().equals(((TextCommentAnnotation) a).getAnnotationColor())).count());
    }

    @Test
    public void lineAndFreeDrawingOfferTheirPalettesAndADrawingMoves() throws Exception {
        HandsetViewerActivity viewer = open().get();
        View page = fragment(viewer).getView();
        menu(viewer, R.id.annotations_button);
        // the line's palette offers the shapes of its ends
        tap(viewer.findViewById(R.id.mnu_anno_straight_line));
        assertTrue(popup().findViewById(R.id.btnLeftEdje).isShown());
               // a red free drawing below the title, kept with Done
        tap(viewer.findViewById(R.id.mnu_anno_free_draw));
        tap(popup().findViewById(R.id.btnColorRed));
        drag(page, 60, 200, 260, 300);
        tap(viewer.findViewById(R.id.mnu_anno_done));
        // a tap on it opens its palette, whose Move lets a finger carry it; the move bar then keeps it there
        drag(page, 160, 250, 160, 250);
        assertTrue(ViewerTestSupport.idleUntil(() -> { pageLabel(viewer); return popup().findViewById(R.id.btnMove).isShown(); }, 5000));
        tap(popup().findViewById(R.id.btnMove));
        drag(page, 160, 250, 160, 150);
        assertTrue(ViewerTestSupport.idleUntil(() -> { pageLabel(viewer); return popup().findViewById(R.id.btndonemove) != null; }, 5000));
        shot(viewer, "target/viewer-drawing-moved.png");
        tap(popup().findViewById(R.id.btndonemove));
    }

    @Test
    public void annotationsAreListedByAuthorAndPage() throws Exception {
        HandsetViewerActivity viewer = open().get();
        menu(viewer, R.id.annotations_button);
        tap(viewer.findViewById(R.id.mnu_anno_free_draw));
        drag(fragment(viewer).getView(), 60, 200, 260, 300);
        tap(viewer.findViewById(R.id.mnu_anno_done));
        menu(viewer, R.id.plus);
        sheetItem(R.id.annotation_bookmarks_menu_item);
        Intent started = shadowOf(viewer).getNextStartedActivityForResult().intent;
        AnnotationSettingActivity authors = Robolectric.buildActivity(AnnotationSettingActivity.class, started).setup().visible().get();
        ListView list = authors.findViewById(android.R.id.list);
        // "All annotations", then the user's own, whose icon lists them by page
        assertTrue(ViewerTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 5000));
        View mine = list.getAdapter().getView(1, null, list);
        assertTrue(texts(mine).contains("My annotations"));
        shot(authors, "target/viewer-annotation-authors.png");
        ((View) mine.findViewById(R.id.img_my_annote).getParent()).performClick();
        assertTrue(ViewerTestSupport.idleUntil(() -> texts(list.getAdapter().getView(0, null, list)).contains(authors.getString(R.string.annotation_free_drawing)), 5000));
        shot(authors, "target/viewer-annotations-by-page.png");
    }

    /** The content of the popup window shown last (a palette or the move bar). */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void readingIsConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        account = ViewerTestSupport.signIn(app);
        // the Notices workspace asks its documents' readers to confirm reading (as its administrator set it)
        String notices = null;
        for (com.fasterxml.jackson.databind.JsonNode room : ViewerTestSupport.call("GET", "/rooms", null).path("items")) {
            if ("Notices".equals(room.path("name").asText())) notices = room.path("uuid").asText();
        }
        ViewerTestSupport.call("POST", "/rooms/folders/read/confirmation/edit", "{\"roomUuid\":\"" + notices + "\",\"readConfirmationRequired\":true}");
        HandsetViewerActivity viewer = open("Notices", "Memos", "memo.pdf").get();
        View accept = viewer.findViewById(R.id.read_confirmation_accept_button);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.read_confirmation_banner).getVisibility());
        assertTrue(accept.isShown());
        shot(viewer, "target/viewer-read-confirmation.png");
        tap(accept);
        String version = new WDFile(api.getSyncedCacheApiClient().getDocumentInfo(guid)).getDocumentCurrentVersion().getCurrentVersionUuid();
        assertEquals(version, ViewerTestSupport.call("POST", "/documents/read/confirmation/list", "{\"versionUuids\":[\"" + version + "\"]}").path("readConfirmed").get(0).asText());
        assertEquals(app.getString(R.string.read_confirmation_banner_read_message), ((TextView) viewer.findViewById(R.id.read_confirmation_banner_tv)).getText().toString());
        shot(viewer, "target/viewer-read-confirmed.png");
    }

    @Test
    public void commentsButtonCountsTheDocumentsComments() throws Exception {
        open().pause().stop().destroy();
        ViewerTestSupport.call("POST", "/documents/comment/create", "{\"documentUuid\":\"" + guid + "\",\"data\":\"Figures checked\"}");
        HandsetViewerActivity viewer = open().get();
        int comments = ViewerTestSupport.call("POST", "/documents/comment/list", "{\"documentUuid\":\"" + guid + "\"}").path("items").size();
        assertEquals(String.valueOf(comments), ((TextView) viewer.findViewById(R.id.comments_count)).getText().toString());
    }

    @Test
    public void anEarlierVersionOpensWithItsOwnPages() throws Exception {
        // plan.pdf's first version has two pages, its current one a single page
        HandsetViewerActivity viewer = open("Reports", "Drafts", "plan.pdf", true).get();
        assertEquals(2, ((ValnoRoPDFView) fragment(viewer).getView()).getPageCount());
        shot(viewer, "target/viewer-earlier-version.png");
    }

    /** Signs in, finds report.pdf in the Reports workspace as the folder list gets it, and opens the viewer with the folder list's intent. */
    private ActivityController<HandsetViewerActivity> open() throws Exception {
        return open("Reports", "Q1", "report.pdf");
    }

    private ActivityController<HandsetViewerActivity> open(String workspace, String folder, String name) throws Exception {
        return open(workspace, folder, name, false);
    }

    /** The same, for the document's version that is not the current one where earlier, as the version history hands it on. */
    private ActivityController<HandsetViewerActivity> open(String workspace, String folder, String name, boolean earlier) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (account == null) account = ViewerTestSupport.signIn(app);
        // The app's package holds pdfbox's assets (fonts); the AAR stands in for them here.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(new File("target/aar/pdfbox-android-2.0.27.0.aar").getAbsolutePath());
        PDFBoxResourceLoader.init(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return assets; }
        });
        api = ValnoRoComponentManager.getValnoRoApiManager(app, account);
        // the app asks the server for its version in the background; its features follow it
        ViewerTestSupport.idleUntil(() -> com.solmetro.valnoro.storage.contentprovider.ServerDependentValues.getValue(
                com.solmetro.valnoro.storage.contentprovider.ServerDependentValues.Value.READ_CONFIRMATION) != null, 10000);
        com.solmetro.valnoro.utils.ValnoroUtils.listRoomsByType(api.getSyncedCacheApiClient(), true, false, true);
        com.solmetro.valnoro.utils.ValnoroUtils.updateWorkspacesInSingleton(app, account);
        guid = null;
        for (com.fasterxml.jackson.databind.JsonNode room : ViewerTestSupport.call("GET", "/rooms", null).path("items")) {
            if (!workspace.equals(room.path("name").asText())) continue;
            for (com.fasterxml.jackson.databind.JsonNode item : ViewerTestSupport.call("GET", "/rooms/" + room.path("id").asText() + "/root/" + folder, null).path("items")) {
                if (name.equals(item.path("name").asText())) guid = item.path("guid").asText();
            }
        }
        WDFile document = new WDFile(api.getSyncedCacheApiClient().getDocumentInfo(guid));
        Intent intent = new Intent(app, HandsetViewerActivity.class);
        intent.putExtra("guid", document.getGuid());
        intent.putExtra("document-name", document.getName());
        intent.putExtra("user_detail", api.getWebOnlyApiClient().getUserData());
        intent.putExtra("document_detail", document);
        intent.putExtra("workspace", document.getRoom());
        for (Object v : earlier ? api.getWebOnlyApiClient().getDocumentVersionInfo(guid).getItems() : java.util.List.of()) {
            if (!((com.valnoro.api.sdk.json.DocumentVersionJson) v).isIsCurrentVersion()) intent.putExtra("document_version", (java.io.Serializable) v);
        }
        ActivityController<HandsetViewerActivity> c = Robolectric.buildActivity(HandsetViewerActivity.class, intent).setup().visible();
        HandsetViewerActivity viewer = c.get();
        boolean loaded = ViewerTestSupport.idleUntil(() -> fragment(viewer) != null && fragment(viewer).isDocumentLoaded(), 60000);
        if (!loaded) shot(viewer, "target/viewer-not-loaded.png");
        assertTrue("document loaded; finishing " + viewer.isFinishing() + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ", dialog "
                + (ShadowDialog.getLatestDialog() == null ? null : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())), loaded);
        ViewerTestSupport.idleUntil(() -> false, 2000);
        return c;
    }

    private static void tap(View v) throws Exception {
        assertTrue(v.performClick());
        ViewerTestSupport.idleUntil(() -> false, 300);
    }

    /** A finger put down at (x1, y1) of the view, moved in 20 steps to (x2, y2) and lifted. */
    private static void drag(View view, float x1, float y1, float x2, float y2) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 20 && (x1 != x2 || y1 != y2); i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 10 * i, android.view.MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 20, y1 + (y2 - y1) * i / 20, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 220, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
        ViewerTestSupport.idleUntil(() -> false, 500);
    }

    /** Taps an item of the viewer's toolbar menu. */
    private static void menu(HandsetViewerActivity viewer, int id) throws Exception {
        assertTrue(shadowOf(viewer).clickMenuItem(id));
        ViewerTestSupport.idleUntil(() -> false, 300);
    }

    /** Taps an item of the bottom sheet menu that is showing. */
    private static void sheetItem(int id) throws Exception {
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.bottom_sheet_menu_list_view);
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            if (((MenuItem) list.getAdapter().getItem(n)).getItemId() == id) {
                list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
                ViewerTestSupport.idleUntil(() -> false, 300);
                return;
            }
        }
        throw new AssertionError("the menu offers no item " + id);
    }

    /** The "N of M" page label that the PDF view shows in its own window as it draws a frame. */
    private static String pageLabel(android.app.Activity viewer) {
        View root = viewer.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        android.view.WindowManager wm = (android.view.WindowManager) viewer.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().matches("\\d+ of \\d+")) return ((TextView) v).getText().toString();
        }
        return null;
    }

    /** The texts shown in a view and its children. */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int n = 0; n < ((android.view.ViewGroup) v).getChildCount(); n++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(n)));
        }
        return sb.toString();
    }

    private static ViewerFragment fragment(HandsetViewerActivity viewer) {
        return (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder);
    }

    private static Bitmap shot(android.app.Activity viewer, String file) throws Exception {
        View root = viewer.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }
}

