/*
 * Replacement of the native PDF engine wrapper that the viewer calls (the engine itself is not
 * part of this build). Each static call keeps the engine's form - long handles for the file
 * access, documents, pages, text pages, searches, links and bookmarks - and hands the work on to
 * pdfbox-android: loading from the PDFFileReader's readBlock, page count and size, rendering into
 * a bitmap tile, text, search, links and the outline. Page coordinates are PDF points with the
 * origin at the bottom left (y up), as the callers expect.
 */
package com.solmetro.valnoro.pdf;

import android.app.ActivityThread;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solmetro.valnoro.pdf.exception.fileAccessException;
import com.solmetro.valnoro.pdf.exception.formatException;
import com.solmetro.valnoro.pdf.exception.parameterException;
import com.solmetro.valnoro.pdf.reader.PDFFileReader;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDAction;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EMBJavaSupport {

	/** A rectangle in page coordinates: top is above bottom (y up). */
	public class RectangleF {
		public float left;
		public float top;
		public float right;
		public float bottom;
	}

	/** Search flag: the case of the letters must match. */
	private static final int FPDF_MATCHCASE = 1;
	/** Link destination kinds returned by FPDFLinkGetDest. */
	private static final int DEST_NONE = 0, DEST_GOTO = 1, DEST_URI = 3;

	private static final EMBJavaSupport OUTER = new EMBJavaSupport();
	private static final Map<Long, Object> sHandles = new HashMap<>();
	private static final Map<Object, Long> sHandleOf = new IdentityHashMap<>();
	private static long sNextHandle = 1;

	private static final class FileAccess {
	}

	private static final class Doc {
		final PDDocument document;
		final PDFRenderer renderer;

		Doc(PDDocument document) {
			this.document = document;
			this.renderer = new PDFRenderer(document);
		}
	}

	private static final class Page {
		final Doc doc;
		final int index;
		final PDPage page;

		Page(Doc doc, int index) {
			this.doc = doc;
			this.index = index;
			this.page = doc.document.getPage(index);
		}

		float width() {
			PDRectangle box = page.getCropBox();
			return page.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
		}

		float height() {
			PDRectangle box = page.getCropBox();
			return page.getRotation() % 180 == 0 ? box.getHeight() : box.getWidth();
		}
	}

	/** The text of one page: one entry per char, with its box (null for generated separators). */
	private static final class TextPage {
		final Page page;
		final StringBuilder text = new StringBuilder();
		final List<float[]> boxes = new ArrayList<>();
		/** Rectangles of the last FPDFTextCountRects, read by FPDFTextGetRect. */
		List<float[]> rects = new ArrayList<>();

		TextPage(Page page) {
			this.page = page;
		}
	}

	private static final class Find {
		final TextPage textPage;
		final String query;
		final boolean matchCase;
		int next;
		int resultIndex = -1;

		Find(TextPage textPage, String query, boolean matchCase, int start) {
			this.textPage = textPage;
			this.query = query;
			this.matchCase = matchCase;
			this.next = Math.max(0, start);
		}
	}

	private static final class Link {
		final PDAnnotationLink annotation;

		Link(PDAnnotationLink annotation) {
			this.annotation = annotation;
		}
	}

	private static synchronized long register(Object object) {
		Long handle = sHandleOf.get(object);
		if (handle == null) {
			handle = sNextHandle++;
			sHandles.put(handle, object);
			sHandleOf.put(object, handle);
		}
		return handle;
	}

	private static synchronized void release(long handle) {
		Object object = sHandles.remove(handle);
		if (object != null) {
			sHandleOf.remove(object);
		}
	}

	private static synchronized <T> T get(long handle, Class<T> type) {
		Object object = sHandles.get(handle);
		if (!type.isInstance(object)) {
			throw new IllegalArgumentException("Not a " + type.getSimpleName() + " handle: " + handle);
		}
		return type.cast(object);
	}

	/** A page handle, or the page of a text page handle. */
	private static synchronized Page page(long handle) {
		Object object = sHandles.get(handle);
		return object instanceof TextPage ? ((TextPage) object).page : get(handle, Page.class);
	}

	/** A text page handle, or the text of a page handle. */
	private static TextPage textPage(long handle) {
		Object object;
		synchronized (EMBJavaSupport.class) {
			object = sHandles.get(handle);
		}
		return object instanceof Page ? get(FPDFTextLoadPage(handle), TextPage.class) : get(handle, TextPage.class);
	}

	public static void InitMemoryBlock() {
		// pdfbox reads its fonts and glyph lists from the app's assets
		if (!PDFBoxResourceLoader.isReady()) {
			Application application = ActivityThread.currentApplication();
			if (application != null) {
				PDFBoxResourceLoader.init(application);
			}
		}
	}

	public static void DestroyMemoryBlock() {
	}

	public static long InitFileAccess() throws PDFException {
		return register(new FileAccess());
	}

	public static void DestroyFileAccess(long fileAccess) {
		release(fileAccess);
	}

	/**
	 * Reads the whole document through reader.readBlock and opens it.
	 *
	 * @return the document handle, or -1 when the password does not open the document
	 */
	public static long LoadDocument(PDFFileReader reader, String password, long fileAccess)
			throws PDFException, formatException, fileAccessException {
		get(fileAccess, FileAccess.class);
		byte[] data = new byte[reader.getSize()];
		// readBlock fills the buffer from its start with the bytes at position
		byte[] block = new byte[64 * 1024];
		int position = 0;
		while (position < data.length) {
			int read = reader.readBlock(block, position, Math.min(block.length, data.length - position));
			if (read <= 0) {
				throw new fileAccessException("Read " + position + " of " + data.length + " bytes");
			}
			System.arraycopy(block, 0, data, position, read);
			position += read;
		}
		try {
			return register(new Doc(PDDocument.load(data, password == null ? "" : password)));
		} catch (InvalidPasswordException e) {
			return -1;
		} catch (IOException e) {
			throw new formatException(e.getMessage());
		}
	}

	public static void FPDFDocClose(long document) throws PDFException {
		Doc doc = get(document, Doc.class);
		release(document);
		try {
			doc.document.close();
		} catch (IOException e) {
			throw new PDFException(e);
		}
	}

	public static int FPDFDocGetPageCount(long document) {
		return get(document, Doc.class).document.getNumberOfPages();
	}

	public static long FPDFPageLoad(long document, int index) throws parameterException {
		Doc doc = get(document, Doc.class);
		if (index < 0 || index >= doc.document.getNumberOfPages()) {
			throw new parameterException("No page " + index);
		}
		return register(new Page(doc, index));
	}

	/** pdfbox parses a page's content when it draws or reads it: nothing to do ahead. */
	public static void FPDFPageStartParse(long page, int textOnly, long pause) {
		page(page);
	}

	public static void FPDFPageClose(long page) {
		release(page);
	}

	public static float FPDFPageGetSizeX(long page) {
		return page(page).width();
	}

	public static float FPDFPageGetSizeY(long page) {
		return page(page).height();
	}

	/**
	 * Draws the page, scaled to sizeX x sizeY and placed at (startX, startY), into the bitmap. The
	 * start is negative for a tile that begins inside the page.
	 */
	public static void RenderPageToBitmap(Bitmap bitmap, long page, int startX, int startY, int sizeX, int sizeY)
			throws PDFException {
		Page p = page(page);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(startX, startY);
		// pdfbox fills the page with the paint's colour before it draws the content
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		synchronized (p.doc) {
			try {
				p.doc.renderer.renderPageToGraphics(p.index, paint, canvas, sizeX / p.width(), sizeY / p.height());
			} catch (IOException e) {
				throw new PDFException(e);
			}
		}
	}

	/** Converts a rectangle from page to device coordinates, in place. */
	public static void FPDFPagePageToDeviceRectF(long page, int startX, int startY, int sizeX, int sizeY, int rotate,
			RectangleF rect) {
		Page p = page(page);
		float scaleX = sizeX / p.width();
		float scaleY = sizeY / p.height();
		rect.left = startX + rect.left * scaleX;
		rect.right = startX + rect.right * scaleX;
		rect.top = startY + (p.height() - rect.top) * scaleY;
		rect.bottom = startY + (p.height() - rect.bottom) * scaleY;
	}

	public static long FPDFTextLoadPage(long page) {
		final Page p = page(page);
		final TextPage textPage = new TextPage(p);
		final float height = p.height();
		PDFTextStripper stripper;
		try {
			stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					for (TextPosition position : positions) {
						String unicode = position.getUnicode();
						float width = position.getWidthDirAdj() / Math.max(1, unicode.length());
						for (int i = 0; i < unicode.length(); i++) {
							float left = position.getXDirAdj() + i * width;
							float baseline = height - position.getYDirAdj();
							textPage.text.append(unicode.charAt(i));
							textPage.boxes.add(new float[]{left, baseline + position.getHeightDir(), left + width, baseline});
						}
					}
				}

				@Override
				protected void writeWordSeparator() {
					textPage.text.append(' ');
					textPage.boxes.add(null);
				}

				@Override
				protected void writeLineSeparator() {
					textPage.text.append('\n');
					textPage.boxes.add(null);
				}
			};
			stripper.setStartPage(p.index + 1);
			stripper.setEndPage(p.index + 1);
			synchronized (p.doc) {
				stripper.writeText(p.doc.document, new StringWriter());
			}
		} catch (IOException e) {
			throw new IllegalStateException("Text of page " + p.index + " unreadable", e);
		}
		return register(textPage);
	}

	public static void FPDFTextCloseTextPage(long textPage) {
		release(textPage);
	}

	public static int FPDFTextCountChars(long textPage) {
		return textPage(textPage).text.length();
	}

	public static String FPDFTextGetText(long textPage, int start, int count) {
		StringBuilder text = textPage(textPage).text;
		int begin = Math.max(0, Math.min(start, text.length()));
		int end = count < 0 ? text.length() : Math.min(text.length(), begin + count);
		return text.substring(begin, end);
	}

	/**
	 * Counts the rectangles that cover count chars from start (-1: to the end); neighbouring chars
	 * of one line share a rectangle. FPDFTextGetRect then reads them.
	 */
	public static int FPDFTextCountRects(long textPage, int start, int count) {
		TextPage t = textPage(textPage);
		int begin = Math.max(0, start);
		int end = count < 0 ? t.boxes.size() : Math.min(t.boxes.size(), begin + count);
		List<float[]> rects = new ArrayList<>();
		float[] current = null;
		for (int i = begin; i < end; i++) {
			float[] box = t.boxes.get(i);
			if (box == null) {
				continue;
			}
			// same line: the boxes overlap vertically
			if (current != null && box[3] < current[1] && box[1] > current[3]) {
				current[0] = Math.min(current[0], box[0]);
				current[1] = Math.max(current[1], box[1]);
				current[2] = Math.max(current[2], box[2]);
				current[3] = Math.min(current[3], box[3]);
			} else {
				current = box.clone();
				rects.add(current);
			}
		}
		t.rects = rects;
		return rects.size();
	}

	public static RectangleF FPDFTextGetRect(long textPage, int rectIndex) {
		float[] box = textPage(textPage).rects.get(rectIndex);
		RectangleF rect = OUTER.new RectangleF();
		rect.left = box[0];
		rect.top = box[1];
		rect.right = box[2];
		rect.bottom = box[3];
		return rect;
	}

	/** The index of the char at the point (page coordinates), or -1. */
	public static int FPDFTextCharIndex(long textPage, int x, int y) {
		List<float[]> boxes = textPage(textPage).boxes;
		for (int i = 0; i < boxes.size(); i++) {
			float[] box = boxes.get(i);
			if (box != null && x >= box[0] && x <= box[2] && y <= box[1] && y >= box[3]) {
				return i;
			}
		}
		return -1;
	}

	public static long FPDFTextFindStart(long textPage, String query, int flags, int start) {
		return register(new Find(textPage(textPage), query, (flags & FPDF_MATCHCASE) != 0, start));
	}

	/** @return 1 when a further match was found, else 0 */
	public static long FPDFTextFindNext(long find) {
		Object object;
		synchronized (EMBJavaSupport.class) {
			object = sHandles.get(find);
		}
		if (!(object instanceof Find)) {
			return 0;
		}
		Find f = (Find) object;
		if (f.query == null || f.query.isEmpty()) {
			return 0;
		}
		String text = f.textPage.text.toString();
		String query = f.query;
		if (!f.matchCase) {
			text = text.toLowerCase(Locale.ROOT);
			query = query.toLowerCase(Locale.ROOT);
		}
		int index = text.indexOf(query, f.next);
		if (index < 0) {
			return 0;
		}
		f.resultIndex = index;
		f.next = index + 1;
		return 1;
	}

	public static int FPDFTextGetSchResultIndex(long find) {
		return get(find, Find.class).resultIndex;
	}

	public static int FPDFTextGetSchCount(long find) {
		return get(find, Find.class).query.length();
	}

	public static void FPDFTextFindClose(long find) {
		release(find);
	}

	/** The link annotation under the point (page coordinates), or 0. */
	public static long FPDFGetLinkAtPoint(long page, int x, int y) {
		Page p = page(page);
		try {
			for (PDAnnotation annotation : p.page.getAnnotations()) {
				if (annotation instanceof PDAnnotationLink) {
					PDRectangle rect = annotation.getRectangle();
					if (rect != null && rect.contains(x, y)) {
						return register(new Link((PDAnnotationLink) annotation));
					}
				}
			}
		} catch (IOException e) {
			return 0;
		}
		return 0;
	}

	/** 1 for a link to a page of the document, 3 for a link to a URI, else 0. */
	public static long FPDFLinkGetDest(long document, long link) {
		PDAnnotationLink annotation = get(link, Link.class).annotation;
		PDAction action = annotation.getAction();
		if (action instanceof PDActionURI) {
			return DEST_URI;
		}
		try {
			if (action instanceof PDActionGoTo || annotation.getDestination() != null) {
				return DEST_GOTO;
			}
		} catch (IOException e) {
			return DEST_NONE;
		}
		return DEST_NONE;
	}

	public static int FPDFLinkInnerPage(long document, long link) {
		Doc doc = get(document, Doc.class);
		PDAnnotationLink annotation = get(link, Link.class).annotation;
		try {
			PDDestination destination = annotation.getDestination();
			if (destination == null && annotation.getAction() instanceof PDActionGoTo) {
				destination = ((PDActionGoTo) annotation.getAction()).getDestination();
			}
			return pageOf(doc, destination);
		} catch (IOException e) {
			return -1;
		}
	}

	/** The URI of the link, ASCII, ending with a zero byte. */
	public static byte[] FPDFActionGetURIPath(long document, long link) {
		PDAction action = get(link, Link.class).annotation.getAction();
		String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
		byte[] text = (uri == null ? "" : uri).getBytes(StandardCharsets.US_ASCII);
		byte[] result = new byte[text.length + 1];
		System.arraycopy(text, 0, result, 0, text.length);
		return result;
	}

	/** The first child of the bookmark (0: of the outline's root), or 0. */
	public static long FPDFBookmarkGetFirstChild(long document, long bookmark) {
		PDOutlineNode node = bookmark == 0
				? get(document, Doc.class).document.getDocumentCatalog().getDocumentOutline()
				: get(bookmark, PDOutlineItem.class);
		PDOutlineItem child = node == null ? null : node.getFirstChild();
		return child == null ? 0 : register(child);
	}

	public static long FPDFBookmarkGetNextSibling(long document, long bookmark) {
		PDOutlineItem sibling = get(bookmark, PDOutlineItem.class).getNextSibling();
		return sibling == null ? 0 : register(sibling);
	}

	/** The title, UTF-16LE, ending with a two-byte zero. */
	public static byte[] FPDFBookmarkGetTitle(long bookmark) {
		String title = get(bookmark, PDOutlineItem.class).getTitle();
		byte[] text = (title == null ? "" : title).getBytes(StandardCharsets.UTF_16LE);
		byte[] result = new byte[text.length + 2];
		System.arraycopy(text, 0, result, 0, text.length);
		return result;
	}

	/** The index of the page the bookmark leads to, or -1. */
	public static int FPDFBookmarkPage(long document, long bookmark) {
		Doc doc = get(document, Doc.class);
		PDOutlineItem item = get(bookmark, PDOutlineItem.class);
		try {
			PDDestination destination = item.getDestination();
			if (destination == null && item.getAction() instanceof PDActionGoTo) {
				destination = ((PDActionGoTo) item.getAction()).getDestination();
			}
			return pageOf(doc, destination);
		} catch (IOException e) {
			return -1;
		}
	}

	private static int pageOf(Doc doc, PDDestination destination) throws IOException {
		if (destination instanceof PDNamedDestination) {
			destination = doc.document.getDocumentCatalog()
					.findNamedDestinationPage((PDNamedDestination) destination);
		}
		if (!(destination instanceof PDPageDestination)) {
			return -1;
		}
		PDPageDestination pageDestination = (PDPageDestination) destination;
		return pageDestination.getPage() != null
				? doc.document.getPages().indexOf(pageDestination.getPage())
				: pageDestination.getPageNumber();
	}
}
