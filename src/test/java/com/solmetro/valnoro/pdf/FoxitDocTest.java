package com.solmetro.valnoro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solmetro.valnoro.pdf.exception.passwordException;
import com.solmetro.valnoro.pdf.model.PdfBookmark;
import com.solmetro.valnoro.pdf.model.SearchResult;
import com.solmetro.valnoro.pdf.reader.PDFFileReader;
import com.solmetro.valnoro.pdf.reader.SealedPdfReader;
import com.solmetro.valnoro.pdf.viewer.v2.PageBitmapRegion;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDAction;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A document made here (two pages of text) is sealed and opened as the viewer opens it -
 * SealedPdfReader handed to FoxitDoc - drawn in tiles through PageBitmapRegion, searched, followed
 * through its links and bookmarks, and refused with a wrong password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FoxitDocTest {

    @Before
    public void setUp() throws Exception {
        // An app's package holds the pdfbox AAR's assets (fonts, glyph lists); the AAR itself
        // stands in for them here.
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(new File("target/aar/pdfbox-android-2.0.27.0.aar").getAbsolutePath());
        PDFBoxResourceLoader.init(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
    }

    @Test
    public void pagesAreDrawnInTiles() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader(twoPages(null)), "");
        assertTrue(doc.isValid());
        assertEquals(2, doc.CountPages());
        assertEquals(612f, doc.GetPageSizeX(0), 0.01f);
        assertEquals(792f, doc.GetPageSizeY(0), 0.01f);

        Bitmap page1 = drawPage(doc, 0);
        Bitmap page2 = drawPage(doc, 1);
        save(page1, "target/pdf-page1.png");
        save(page2, "target/pdf-page2.png");
        // page 1 has its title at the top, page 2 its text at the bottom: each tile shows its part
        assertTrue(darkPixels(page1, 0, page1.getHeight() / 4) > 100);
        assertEquals(0, darkPixels(page1, page1.getHeight() / 2, page1.getHeight()));
        assertEquals(0, darkPixels(page2, 0, page2.getHeight() / 2));
        assertTrue(darkPixels(page2, page2.getHeight() / 2, page2.getHeight()) > 100);
        doc.destroy();
    }

    @Test
    public void searchFindsTheHitsPageAndRectangle() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader(twoPages(null)), "");
        doc.CountPages();

        assertEquals(1, doc.startSearch("NEEDLE"));
        assertEquals(1, doc.getCurrentPageIndex());
        EMBJavaSupport.RectangleF hit = doc.GetHighLightMarkedRect(0);
        assertNotNull(hit);
        // the word follows "The " (48 points at 24 pt Helvetica) from x 72, on the line whose
        // baseline is 150 points above the bottom
        assertEquals(120f, hit.left, 1f);
        assertTrue(hit.right > hit.left + 40);
        assertEquals(150f, hit.bottom, 3f);
        assertTrue(hit.top > hit.bottom);

        // the second hit is on the same page, one line lower; after it the search ends
        assertEquals(1, doc.findNextMatch());
        assertEquals(1, doc.getCurrentPageIndex());
        assertTrue(doc.GetHighLightMarkedRect(0).top < hit.bottom);
        assertEquals(0, doc.findNextMatch());
        assertEquals(-1, doc.getCurrentPageIndex());
        doc.destroy();
    }

    @Test
    public void aHitOverTwoLinesLeadsOnToTheNext() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader(twoPages(null)), "");
        doc.CountPages();

        // page 2's first and third lines end with "here" and the next begin with "and": each hit
        // has a rectangle on either line, the second hit lower
        assertEquals(2, doc.startSearch("here\nand"));
        float firstHit = doc.GetHighLightMarkedRect(1).bottom;
        assertEquals(2, doc.findNextMatch());
        assertEquals(1, doc.getCurrentPageIndex());
        assertTrue(doc.GetHighLightMarkedRect(1).bottom < firstHit);
        assertEquals(0, doc.findNextMatch());
        doc.destroy();
    }

    @Test
    public void aPageIsSearchedForEachOfItsHits() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader(twoPages(null)), "");
        // each hit has the one rectangle of its word, on its own line
        assertEquals(2, doc.CountPages());
        List<SearchResult> hits = doc.findInPage(1, "needle");
        assertEquals(2, hits.size());
        assertEquals(1, hits.get(0).getRects().length);
        assertEquals(120f, hits.get(0).getRects()[0].left, 1f);
        assertEquals(150f, hits.get(0).getRects()[0].bottom, 3f);
        assertEquals(120f, hits.get(1).getRects()[0].bottom, 3f);
        doc.destroy();
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        byte[] sealed = twoPages("open sesame");
        try {
            new FoxitDoc(reader(sealed), "wrong");
            fail("a wrong password opened the document");
        } catch (passwordException expected) {
        }
        FoxitDoc doc = new FoxitDoc(reader(sealed), "open sesame");
        assertTrue(doc.isValid());
        assertEquals(2, doc.CountPages());
        doc.destroy();
    }

    @Test
    public void aDocumentThatFailedToLoadIsDestroyed() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader("not a PDF".getBytes(StandardCharsets.US_ASCII)), "");
        assertFalse(doc.isValid());
        assertEquals(0, doc.CountPages());
        doc.destroy();
    }

    @Test
    public void linksLeadToAPageOrAWebAddress() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader(twoPages(null)), "");
        doc.CountPages();
        // a tap reaches a page that the view has laid out, which loads it
        doc.GetPageSizeX(0);
        assertEquals(0, doc.getLinkAtPoint(0, 50, 300));

        long toPage = doc.getLinkAtPoint(0, 100, 520);
        assertEquals(1, doc.getLinkDest(toPage));
        assertEquals(1, doc.getLinkInnerPage(toPage));

        long toWeb = doc.getLinkAtPoint(0, 350, 520);
        assertEquals(3, doc.getLinkDest(toWeb));
        assertEquals("https://localhost/help", doc.getLinkOuterDest(toWeb));
        doc.destroy();
    }

    @Test
    public void aLineIsPlacedOnThePageAsDrawn() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader(twoPages(null)), "");
        // page 2 drawn at twice its size: its first line, from x 72 on the baseline 150 points
        // above the bottom, is drawn from x 144, its baseline 2 x (height - 150) down
        doc.CountPages();
        float height = doc.GetPageSizeY(1);
        assertEquals(1, doc.getRectCount(1, 0, 18));
        RectF line = doc.getRect(1, 0, 0, 0, 1224, (int) (2 * height));
        assertEquals(144f, line.left, 2f);
        assertEquals(2 * (height - 150), line.bottom, 6f);
        assertTrue(line.top < line.bottom - 20);
        doc.destroy();
    }

    @Test
    public void bookmarksGiveTitlesAndPages() throws Exception {
        FoxitDoc doc = new FoxitDoc(reader(twoPages(null)), "");
        doc.CountPages();
        assertTrue(doc.getFirstBookMark() != 0);

        List<PdfBookmark> bookmarks = doc.getBookMarks(0).getChildBookmarks();
        assertEquals(2, bookmarks.size());
        assertEquals("Résumé", bookmarks.get(0).getBookMarkTitle());
        assertEquals(0, bookmarks.get(0).getBookMarkPage());
        assertEquals("Needles", bookmarks.get(1).getBookMarkTitle());
        assertEquals(1, bookmarks.get(1).getBookMarkPage());
        doc.destroy();
    }

    /** Draws the page at scale 1 in two tiles, the top and the bottom half, as the view does. */
    private static Bitmap drawPage(FoxitDoc doc, int page) {
        Rect pageRect = new Rect(0, 0, (int) doc.GetPageSizeX(page), (int) doc.GetPageSizeY(page));
        Bitmap screen = Bitmap.createBitmap(pageRect.width(), pageRect.height(), Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.MAGENTA);
        Canvas canvas = new Canvas(screen);
        int half = pageRect.height() / 2;
        for (Rect tile : new Rect[]{new Rect(0, 0, pageRect.width(), half),
                new Rect(0, half, pageRect.width(), pageRect.height())}) {
            PageBitmapRegion region = new PageBitmapRegion(page, tile, pageRect, 1f, null);
            assertTrue(region.execute(doc, null));
            assertNotNull(region.render(canvas, tile, pageRect, 1f));
        }
        return screen;
    }

    private static int darkPixels(Bitmap bitmap, int fromY, int toY) {
        int dark = 0;
        for (int y = fromY; y < toY; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                assertFalse("page background left undrawn", pixel == Color.MAGENTA);
                if (Color.red(pixel) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Two letter-size pages: a title at the top of page 1, four lines at the bottom of page 2, two
     * links on page 1 and an outline.
     */
    private static byte[] twoPages(String userPassword) throws Exception {
        PDDocument document = new PDDocument();
        String[][] lines = {{"700", "Quarterly report"}, {"150", "The needle is here"}, {"120", "and a needle again"},
                {"90", "the end is here"}, {"60", "and that is all"}};
        PDPage first = new PDPage();
        PDPage second = new PDPage();
        document.addPage(first);
        document.addPage(second);
        for (String[] line : lines) {
            PDPageContentStream text = new PDPageContentStream(document, line == lines[0] ? first : second,
                    PDPageContentStream.AppendMode.APPEND, false);
            text.beginText();
            text.setFont(PDType1Font.HELVETICA, 24);
            text.newLineAtOffset(72, Float.parseFloat(line[0]));
            text.showText(line[1]);
            text.endText();
            text.close();
        }
        // page 1 links to page 2 and to a web page; the outline leads to both pages
        PDActionGoTo toPage2 = new PDActionGoTo();
        PDPageFitDestination page2 = new PDPageFitDestination();
        page2.setPage(second);
        toPage2.setDestination(page2);
        PDActionURI toWeb = new PDActionURI();
        toWeb.setURI("https://localhost/help");
        for (PDAction action : new PDAction[]{toPage2, toWeb}) {
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(action == toPage2 ? 72 : 300, 500, 100, 40));
            link.setAction(action);
            first.getAnnotations().add(link);
        }
        PDDocumentOutline outline = new PDDocumentOutline();
        document.getDocumentCatalog().setDocumentOutline(outline);
        for (PDPage page : new PDPage[]{first, second}) {
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle(page == first ? "Résumé" : "Needles");
            item.setDestination(page);
            outline.addLast(item);
        }
        if (userPassword != null) {
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", userPassword, new AccessPermission());
            policy.setEncryptionKeyLength(128);
            document.protect(policy);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        return out.toByteArray();
    }

    /**
     * Seals the PDF as the document server does - AES-CTR content, the publishing licence, the
     * 16-byte index and the magic at the end - and opens it with SealedPdfReader.
     */
    private PDFFileReader reader(byte[] pdf) throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        byte[] content = cipher.doFinal(pdf);
        byte[] licence = ("<ValnoRoPDF><pl>&lt;body&gt;&lt;pl&gt;&lt;documentId&gt;d1&lt;/documentId&gt;"
                + "&lt;documenturl&gt;https://localhost/d1&lt;/documenturl&gt;&lt;blockCipherMode&gt;CTR"
                + "&lt;/blockCipherMode&gt;&lt;/pl&gt;&lt;/body&gt;</pl></ValnoRoPDF>").getBytes(StandardCharsets.UTF_8);
        byte[] magic = {(byte) 0xe6, 0x3a, 0x48, 0x46, (byte) 0xd2, (byte) 0xa4, 0x48, 0x3f, (byte) 0xea,
                (byte) 0xeb, (byte) 0xe6, (byte) 0xc2, (byte) 0x92, (byte) 0x91, 0x64, 0x49, 0x2f, 0x29, 0x24,
                0x65, (byte) 0xd3, (byte) 0xd6, 0x19, 0x79, 0x2f, 0x31, (byte) 0x98, 0x2a, 0x4b, (byte) 0xc6,
                0x53, (byte) 0xd3};
        // the trailer is looked for in the last 4096 bytes, so a small file is padded to that
        int pad = Math.max(0, 4096 - (content.length + licence.length + 16 + magic.length));
        ByteBuffer sealed = ByteBuffer.allocate(content.length + licence.length + pad + 16 + magic.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        sealed.put(content).put(licence).put(new byte[pad]);
        sealed.putInt(0).putInt(content.length).putInt(content.length).putInt(licence.length).put(magic);
        File file = File.createTempFile("sealed", ".pdf");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sealed.array());
        }
        return new SealedPdfReader(file, key);
    }
}
