/*
 * Wraps one opened PDF document behind long handles from EMBJavaSupport. The constructor loads the
 * document, CountPages sizes the page-handle array, and pages and their text pages are loaded
 * lazily by InitPage the first time sizing, rendering or text access needs them. Text search walks
 * pages with state kept between calls: startSearch resets the match history, searchCurrentPage and
 * findNext open a text page and find handle per page, and each new match's merged rectangles go
 * into rcFind so findPrevious and the highlight getters can return to it. Links and bookmarks are
 * read from the document handle. CountPages must run before any page access, and destroy releases
 * pages, then the document, then the file access handle.
 */
package com.solmetro.valnoro.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.pdf.exception.passwordException;
import com.solmetro.valnoro.pdf.model.PdfBookmark;
import com.solmetro.valnoro.pdf.model.SearchResult;
import com.solmetro.valnoro.pdf.reader.PDFFileReader;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FoxitDoc {
	
	private static String TAG = FoxitDoc.class.getSimpleName();
	
	private static int instanceCounter = 0;
	
	/**
	 * Starts true and is cleared by closeAllPages, which destroy calls; finalize logs a message
	 * while it is still true.
	 */
	private boolean cleanUpFlag = true;

	/**
	 * Handle of the file access object
	 */
	private long fileAccessHandle = 0;

	/**
	 * Handle of the doc object
	 */
	private long docHandle = 0;

	/**
	 * The number of the pages of the file
	 */
	protected int pageCount = 0;

	private int nFileRead = 0;
	private int nPDFDocHandler = 0;
	/**
	 * Text page used only by the page-by-page search, loaded by InitPDFTextPage apart from
	 * TextPageHandles and released by CloseTextPage; 0 when none is open.
	 */
	private long nPDFCurTextPageHandler = 0;
	/**
	 * Find handle on nPDFCurTextPageHandler; FindNext throws while it is 0.
	 */
	private long nFindHandler = 0;
	private int nCurFindIndex = -1;

	/**
	 * Text page per page index, loaded by InitPage and read by getText, getRect, getRectCount and
	 * the other per-page text getters; null before the first InitPage, and an entry is 0 until
	 * that page is loaded.
	 */
	private long[] TextPageHandles = null;
	/**
	 * Page currently being searched, -1 when no search is running
	 */
	private int currentPageIndex = -1;
	private int DisplayW = 0;
	private int DisplayH = 0;
	private String currentQuery;

	protected int findNextResult;
	/**
	 * Rectangle count of each match in the order found; the list index is the match index used by
	 * currentMatchIndex and pastMatchesPages.
	 */
	private List<Integer> pastMatches;
	private Map<Integer, Integer> pastMatchesPages;
	private int currentMatchIndex;
	/**
	 * Keys are "charIndex#pageIndex", for example "12#3" for a match at character 12 on page 3, so
	 * a match that has already been recorded is not recorded a second time.
	 */
	private Map<String, Integer> pastMatchesCharAndPages;
	/**
	 * Integer.MAX_VALUE while more matches may follow; once the last page runs out of matches it
	 * holds the final match index, and findNext then returns 0 there.
	 */
	private int lastMatchIndex;
	private boolean mCancelSearch;

	/**
	 * One slot per page, allocated by CountPages; 0 means the page is not loaded.
	 */
	protected long[] pageHandles;

	/**
	 * Merged rectangles of each match in page coordinates, appended by FindNext in match order and
	 * read by currentMatchIndex.
	 */
	private List<EMBJavaSupport.RectangleF[]> rcFind;

	/**
	 * Create the FoxitDoc object
	 * 
	 * @param getter
	 *            object
	 * @param password
	 *            The doc password
	 * @throws Exception
	 */
	public FoxitDoc(PDFFileReader getter, String password) throws Exception {

		// On any early return below, the handles that were not set stay 0, so isValid reports
		// false and no exception reaches the caller.
		try {
			EMBJavaSupport.InitMemoryBlock(); // 初始化缓存
		} catch (Exception e) {
			Log.e(TAG, "Init failed: " + e.getMessage(), e); // 在这里不处理...
			return;
		}

		try {
			fileAccessHandle = EMBJavaSupport.InitFileAccess();
		} catch (PDFException e) {
			Log.e(TAG, "File handle init failed: " + e.getMessage(), e);
			return;
		}

		// 读取doc,是否要密码需要判断(密码错误,抛出新的Exception,处理;
		try {
			Log.e(TAG, "Doc handle init Starts");
			docHandle = EMBJavaSupport.LoadDocument(getter, password, fileAccessHandle);
		} catch (PDFException e) {
			Log.e(TAG, "Doc handle init failed: " + e.getMessage(), e);
		} catch (Exception ex) {
			// A failure other than PDFException also frees the memory block and the file access,
			// and it zeroes both handles.
			Log.e(TAG, "Doc handle init failed2: " + ex.getMessage(), ex);
			EMBJavaSupport.DestroyMemoryBlock();
			EMBJavaSupport.DestroyFileAccess(fileAccessHandle);
			fileAccessHandle = 0;
			docHandle = 0;
			Log.e(TAG, "Init failed: " + ex.getMessage(), ex); // 在这里不处理...
		}

		// Only a returned -1 is treated as a wrong password; the handle is reset to 0 before the
		// throw, so the object stays invalid.
		if (docHandle==-1) {
			docHandle = 0;
		    throw new passwordException();
		}
	}

	/* 초기화 */
	private void InitPage(int index) {

		// A failed load only logs; the slot stays 0 if FPDFPageLoad threw, and callers such as
		// renderPage then skip the page.
		try {
			pageHandles[index] = EMBJavaSupport.FPDFPageLoad(docHandle, index);
			EMBJavaSupport.FPDFPageStartParse(pageHandles[index], 0, 0);
		} catch (Exception e) {
			postToLog(e.getMessage());
		}

		// Sized from pageCount, so CountPages must already have run.
		if (this.TextPageHandles == null)
			this.TextPageHandles = new long[this.pageCount];

		try {
			// A text page that is already loaded is kept, so calling InitPage again does not load
			// a second one.
			if (this.TextPageHandles[index] <= 0) {
				this.TextPageHandles[index] = EMBJavaSupport.FPDFTextLoadPage(this.pageHandles[index]);
			}
		} catch (Exception e) {
			postToLog(e.getMessage());
		}

	}

	@Override
	protected void finalize() {
		if (cleanUpFlag) {
			postToLog("FoxitDoc not cleaned up properly.");
		}
	}
	
	protected void postToLog(String logMessage) {
		Log.v(TAG, logMessage);
	}
	
	public void destroy() {
		
		closeAllPages();
		
		// Closes any handle other than 0 and -1.
		if (docHandle>0 || (docHandle< -1) ){
			try{
				EMBJavaSupport.FPDFDocClose(docHandle);
			} catch (Exception e) {
				Log.e(TAG, "Unable to close Document: "+docHandle+", Exception: "+e.getMessage());
				WDLog.getLog().printStackTrace(e);
			}
			docHandle = 0;
		}
		
		if (fileAccessHandle>0) {
			EMBJavaSupport.DestroyFileAccess(fileAccessHandle);
			fileAccessHandle = 0;
		}
	}

	/**
	 * Closes the text page and then the page for each index. The cleanup flag and counter change
	 * even when no page was ever open.
	 */
	public void closeAllPages() {
		// pageHandles is null until CountPages runs (and after a failed load): no page is open then.
		for (int i=0; pageHandles != null && i<pageHandles.length; i++) {
			closePage(i);
		}
		
		cleanUpFlag=false;
		instanceCounter --;
	}
	
	/**
	 * Check the status of the FoxitDoc object, If the status is valid. The FoxitDoc object
	 * can do the relative action.
	 * 
	 * @return true Is Valid.
	 */
	public boolean isValid() {
		if (fileAccessHandle == 0 || docHandle == 0) {
			return false;
		}
		return true;
	}

	/**
	 * A cached non-zero count returns early, so pageHandles is not reallocated and open page
	 * handles survive. A count of 0 is not cached, so an empty or failed document is queried again
	 * on each call.
	 */
	public int CountPages() {
		
		if (pageCount != 0) return pageCount;

		if (docHandle != 0) {
			try {
				int pageCount = EMBJavaSupport.FPDFDocGetPageCount(docHandle);
				this.pageCount = pageCount;
				pageHandles = new long[pageCount];
				return pageCount;
			} catch (Exception e) {
				postToLog(e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * Loads the page on first use; 0 is returned when the size query throws.
	 */
	public synchronized float GetPageSizeX(int index) {
		if (pageHandles[index] == 0) {
			InitPage(index);
		}
		try {
			float pageSizeX = EMBJavaSupport.FPDFPageGetSizeX(pageHandles[index]);
			return pageSizeX;
		} catch (Exception e) {
			postToLog(e.getMessage());
		}
		return 0;
	}

	public synchronized float GetPageSizeY(int index) {

		if (pageHandles[index] == 0) {
			InitPage(index);
		}

		try {
			float pageSizeY = EMBJavaSupport.FPDFPageGetSizeY(pageHandles[index]);
			return pageSizeY;
		} catch (Exception e) {
			postToLog(e.getMessage());
		}
		return 0;
	}

	public long GetDoc() {
		return docHandle;
	}

	public long GetPage(int index) {
		return pageHandles[index];
	}

	/**
	 * The bitmap is sizeX by sizeY ARGB_8888, and the rect arguments go unchanged to
	 * RenderPageToBitmap; if the page could not be loaded, the bitmap is returned without drawing.
	 */
	public synchronized Bitmap getPageBitmap(int index, int sizeX, int sizeY, int rectLeft, int rectTop, int rectWidth,
			int rectHeight) throws IllegalArgumentException {
		if (pageHandles[index] == 0) {
			InitPage(index);
		}

		final Bitmap bitmap = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);

		renderPage(index, bitmap, rectLeft, rectTop, rectWidth, rectHeight);

		return bitmap;
	}

	/**
	 * Draws into a caller-owned bitmap; synchronization comes from renderPage.
	 */
	public void renderPageOnBitmap(int index, Bitmap bitmap, int rectLeft, int rectTop, int rectWidth, int rectHeight) 
			throws IllegalArgumentException {
		if (pageHandles[index] == 0) {
			InitPage(index);
		}
		renderPage(index, bitmap, rectLeft, rectTop, rectWidth, rectHeight);
	}
	
	private synchronized void renderPage(int index, Bitmap bitmap, int rectLeft, int rectTop, int rectWidth, int rectHeight) {
		
		try {
			if (bitmap==null || pageHandles==null || pageHandles.length==0 || pageHandles[index] == 0) {
				return;
			}
			EMBJavaSupport.RenderPageToBitmap(bitmap, pageHandles[index], rectLeft, rectTop, rectWidth, rectHeight);
		} catch (PDFException e) {
			Log.e(TAG, "Page rendering failed: "+e.getMessage(), e);
		}
	}
	
	private long getPageHandle(int pageIndex) {
		if (pageHandles[pageIndex] == 0) {
			InitPage(pageIndex);
		}
		return pageHandles[pageIndex];
	}
	
	/**
	 * Runs apart from the stateful search, with its own find handle that it closes before
	 * returning. It gives one SearchResult per match with unmerged rectangles, or an empty list
	 * when nothing matches.
	 */
	public List<SearchResult> findInPage(int pageIndex, String query) {
		// loading the page loads its text page too, which the search runs on
		getPageHandle(pageIndex);
		long textPageHandle = TextPageHandles[pageIndex];
		List<SearchResult> searchResultsOnPage = new ArrayList<SearchResult>();
		long findHandle = EMBJavaSupport.FPDFTextFindStart(textPageHandle, query, 0x0, 0);
		long findNextMatch = EMBJavaSupport.FPDFTextFindNext(findHandle);
		while (findNextMatch>0) {
			RectF pdfCoordinates[] = getPDFCoordinates(textPageHandle, findHandle);
			searchResultsOnPage.add(new SearchResult(pdfCoordinates));
			findNextMatch = EMBJavaSupport.FPDFTextFindNext(findHandle);
		}
		EMBJavaSupport.FPDFTextFindClose(findHandle);
		return searchResultsOnPage;
	}

	/**
	 * FPDFTextCountRects is run on the current match's character range first; the following
	 * FPDFTextGetRect calls read rectangles 0 to n-1 of that range.
	 */
	private RectF[] getPDFCoordinates(long textPageHandle, long findHandle) {
		int rectCount = EMBJavaSupport.FPDFTextCountRects(textPageHandle,
				EMBJavaSupport.FPDFTextGetSchResultIndex(findHandle), EMBJavaSupport.FPDFTextGetSchCount(findHandle));
		RectF rects[] = new RectF[rectCount];
		for (int rectIndex=0; rectIndex<rectCount; rectIndex++) {
			EMBJavaSupport.RectangleF tmpRect = EMBJavaSupport.FPDFTextGetRect (textPageHandle, rectIndex);
			rects[rectIndex] = new RectF();
			rects[rectIndex].top = tmpRect.top;
			rects[rectIndex].bottom = tmpRect.bottom;
			rects[rectIndex].left = tmpRect.left;
			rects[rectIndex].right = tmpRect.right;
		}
		return rects;
	}
	
	/**
	 * Returns -1 if the call throws; the page's text page must already be loaded by InitPage.
	 */
	public int getRectCount(int indexPage, int start, int count) {
		try {
			return (EMBJavaSupport.FPDFTextCountRects(TextPageHandles[indexPage], start, count));
		} catch (Exception e) 
		{
			postToLog(e.getMessage());
		}
		return -1;
	}

	public String getText(int indexPage, int start, int count) {
		try {
			return EMBJavaSupport.FPDFTextGetText(this.TextPageHandles[indexPage], start, count);
		} catch (Exception e) {
			postToLog(e.getMessage());
		}
		return "";
	}

	public int getCharCount(int indexPage) {
		try 
		{
			return EMBJavaSupport.FPDFTextCountChars(this.TextPageHandles[indexPage]);
		} catch (Exception e) 
		{
			postToLog(e.getMessage());
		}
		return -1;
	}

	/**
	 * RectF takes (left, top, right, bottom); passing bounds.bottom as top keeps top no greater
	 * than bottom in page coordinates, where y grows upward. For example, bottom 700 and top 712
	 * give RectF top 700 and bottom 712.
	 */
	public RectF getRect(int indexPage, int rect_index) {
		try 
		{
			EMBJavaSupport.RectangleF bounds = EMBJavaSupport.FPDFTextGetRect(
					this.TextPageHandles[indexPage], rect_index);
			return new RectF(bounds.left, bounds.bottom, bounds.right, bounds.top);
		} catch (Exception e) 
		{
			postToLog(e.getMessage());
		}
		return null;
	}

	public RectF getRect(int indexPage, int rect_index, int sizeX, int sizeY, int rectWidth, int rectHeight) {
		try 
		{
			EMBJavaSupport.RectangleF bounds = EMBJavaSupport.FPDFTextGetRect(this.TextPageHandles[indexPage], rect_index);
			// bounds is converted to device coordinates in place, where y points down, so its top
			// is already RectF.top.
			EMBJavaSupport.FPDFPagePageToDeviceRectF(this.pageHandles[indexPage], sizeX, sizeY, rectWidth, rectHeight, 0, bounds);
			return new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
		} 
		catch (Exception e) 
		{
			postToLog(e.getMessage());
		}
		return null;
	}
	
	public int getCurrentPageIndex()
	{
		return currentPageIndex;
	}

	/**
	 * Closes the previous search's text page and find handle, clears the history and starts at
	 * page 0. It returns the first match's rectangle count, 0 when there is no match in the whole
	 * document, or -1 when cancelled.
	 */
	public int startSearch(String query) {
		lastMatchIndex = Integer.MAX_VALUE;
		currentQuery = query;
		CloseTextPage();
		rcFind = new ArrayList<>();
		pastMatches = Lists.newArrayList();
		pastMatchesPages = Maps.newHashMap();
		pastMatchesCharAndPages = Maps.newHashMap();
		currentMatchIndex = -1;
		currentPageIndex = 0;
		mCancelSearch = false;
		return searchCurrentPage();
	}

	public void cancelSearch() {
		mCancelSearch = true;
	}

	/**
	 * Loads a text page and a new find handle for each page until findNext gives 0 or more. For a
	 * first match on page 2, pages 0 and 1 each return -1 and advance, and page 2 returns that
	 * match's rectangle count.
	 */
	private int searchCurrentPage() {
		if (mCancelSearch || currentPageIndex < 0) {
			return -1;
		}
		int rectCount = -1;
		// a negative result means the search moved on to the next page
		while (rectCount < 0 && !mCancelSearch && currentPageIndex >= 0) {
			InitPDFTextPage();
			nFindHandler = EMBJavaSupport.FPDFTextFindStart(this.nPDFCurTextPageHandler, currentQuery,
					4, 0);
			rectCount = findNext();
		}
		return rectCount;
	}

	public int findNext() {
		int result = 0;
		if (mCancelSearch) {
			return -1;
		}
		// After the end of the document is reached, a request at the last match returns 0 and
		// stays there.
		if (currentMatchIndex == lastMatchIndex) {
			return result;
		} else if (currentMatchIndex < pastMatches.size() - 1) {
			currentMatchIndex++;
			result = pastMatches.get(currentMatchIndex);
			currentPageIndex = pastMatchesPages.get(currentMatchIndex);
			return result;
		} else {
			result = FindNext();
			if (result > 0) {
				currentMatchIndex++;
				pastMatches.add(result);
				pastMatchesPages.put(currentMatchIndex, currentPageIndex);
			} else {
				// A page with no further new match (including a repeated one) closes its text page
				// and find handle. A page before the last advances with -1. On the last page, the
				// end is recorded, currentPageIndex becomes -1 and 0 is returned.
				CloseTextPage();
				if (currentPageIndex < pageCount - 1) {
					currentPageIndex++;
					result = -1;
				} else {
					lastMatchIndex = currentMatchIndex;
					currentPageIndex = -1;
				}
			}
			return result;
		}

	}
	
	public int findNextMatch() {
		int result = findNext();
		// A match (its rectangle count, 2 or more for a match over two lines) and 0 are returned
		// unchanged. Only -1, after a page change, runs the search loop on currentPageIndex.
		if (mCancelSearch || result >= 0) {
			return result;
		}
		return searchCurrentPage();
	}

	/**
	 * Moves back only through recorded matches and returns 0 at or before the first one; it does
	 * not touch the find handle.
	 */
	public int findPrevious() {
		int result = 0;
		if (currentMatchIndex <= 0) {
			return result;
		} else {
			currentMatchIndex--;
			result = pastMatches.get(currentMatchIndex);
			currentPageIndex = pastMatchesPages.get(currentMatchIndex);
			return result;
		}
	}

	/**
	 * Only a FPDFTextFindNext result of exactly 1 counts as a match; the return value is the
	 * number of merged rectangles.
	 */
	private int FindNext() {
		if (nPDFCurTextPageHandler == 0 || nFindHandler == 0)
			throw new IllegalStateException("FindNext");

		long result = EMBJavaSupport.FPDFTextFindNext(this.nFindHandler);

		if (result != 1)
			return 0;
		this.nCurFindIndex = EMBJavaSupport.FPDFTextGetSchResultIndex(this.nFindHandler);
		String sb = String.valueOf(nCurFindIndex) + "#" + String.valueOf(currentPageIndex);
		if (pastMatchesCharAndPages.get(sb) != null) {
			return 0;
		} else {
			pastMatchesCharAndPages.put(sb, 1);
		}
		
		EMBJavaSupport.RectangleF rcF = null;
		
		List<EMBJavaSupport.RectangleF> array = new ArrayList<EMBJavaSupport.RectangleF> ();
		int nCount = 0;
		int nChar = EMBJavaSupport.FPDFTextGetSchCount(this.nFindHandler);

		int rectCount = EMBJavaSupport.FPDFTextCountRects(this.nPDFCurTextPageHandler, nCurFindIndex, nChar);
		for (int i = 0; i < rectCount; i++) 
		{
			EMBJavaSupport.RectangleF bounds = (new EMBJavaSupport()).new RectangleF();
			bounds = EMBJavaSupport.FPDFTextGetRect(this.nPDFCurTextPageHandler, i);
			// rectangles on the same line are merged into one
			if (rcF != null && rcF.bottom < bounds.top) 
			{
				// For example, if the previous rectangle spans y 700 to 712, a next rectangle with
				// top 712 merges (700 < 712), while one on the line below with top 690 starts a
				// new entry.
				rcF.left = Math.min(rcF.left, bounds.left);
				rcF.top = Math.max(rcF.top, bounds.top);
				rcF.right = Math.max(rcF.right, bounds.right);
				rcF.bottom = Math.min(rcF.bottom, bounds.bottom);
			} else
			{
				// Each new entry adds one to nCount, which becomes the return value and the length
				// of this match's rcFind entry.
				rcF = (new EMBJavaSupport()).new RectangleF();
				nCount++;
				array.add(rcF);

				rcF.left = bounds.left;
				rcF.top = bounds.top;
				rcF.right = bounds.right;
				rcF.bottom = bounds.bottom;
			}
		}
		
		rcFind.add(new EMBJavaSupport.RectangleF[nCount]);
		for (int i = 0; i < nCount; i++) 
		{
			EMBJavaSupport.RectangleF rectF = array.get(i);
			rcFind.get(rcFind.size()-1)[i] = rectF;
		}
		
		return nCount;
	}

	/**
	 * Always loads a fresh text page for currentPageIndex and loads the page first if needed; the
	 * find handle field is cleared so that the caller opens a new one. It always returns true.
	 */
	public boolean InitPDFTextPage()
	{
		if (this.pageHandles[this.currentPageIndex] == 0) 
		{
			InitPage(this.currentPageIndex);
		}
		
		this.nFindHandler = 0;
		
		this.nPDFCurTextPageHandler = EMBJavaSupport.FPDFTextLoadPage(this.pageHandles[this.currentPageIndex]);
		
		return true;
	}

	/**
	 * Each handle is zeroed after closing, so a second call does nothing.
	 */
	public void CloseTextPage() {
		if (this.nFindHandler > 0) 
		{
			EMBJavaSupport.FPDFTextFindClose(this.nFindHandler);
			this.nFindHandler = 0;
		}
		
		if (this.nPDFCurTextPageHandler > 0) 
		{
			EMBJavaSupport.FPDFTextCloseTextPage(this.nPDFCurTextPageHandler);
			this.nPDFCurTextPageHandler = 0;
		}
	}

	/**
	 * The text page is closed before its page; a handle is zeroed only when its close succeeds.
	 */
	public void closePage(int indexPage) {
		if (TextPageHandles != null)
		{
			if(TextPageHandles[indexPage] > 0)
			{
				try {
					EMBJavaSupport.FPDFTextCloseTextPage(this.TextPageHandles[indexPage]);
					TextPageHandles[indexPage] = 0;
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}
		}
		if (pageHandles != null)
			if (pageHandles[indexPage] > 0) {
				try {
					EMBJavaSupport.FPDFPageClose(pageHandles[indexPage]);
					pageHandles[indexPage] = 0;
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}
	}

	/**
	 * rectIndex must be below getTextRectCount(); null when there is no current match.
	 */
	public EMBJavaSupport.RectangleF GetHighLightMarkedRect(int rectIndex) 
	{
		if (currentMatchIndex>=0 && currentMatchIndex < rcFind.size()) {
			return this.rcFind.get(currentMatchIndex)[rectIndex];
		}
		return null;
	}

	public int getTextRectCount() 
	{
		if (currentMatchIndex>=0  && currentMatchIndex < rcFind.size()) {
			return this.rcFind.get(currentMatchIndex).length;
		}
		return -1;
	}

	/**
	 * Set the highlight mark bitmap.
	 * 
	 * @param desWidth
	 *            : the width of the dest bitmap which will be set highlighted.
	 * @param desHeight
	 *            : the height of the dest bitmap which will be set highlighted.
	 * @return the bitmap of the highlight marked.
	 */
	public Bitmap GetHighLightMarkedRectBitmap(int desWidth, int desHeight, float fSize) {
		// Every pixel gets the same translucent blue, alpha 50 of 255, so the whole bitmap is one
		// tint and has no per-rectangle shape.
		int size = desWidth * desHeight;
		int buffDes[] = new int[size];

		for (int i = 0; i < size; i++)
			buffDes[i] = 0;

		int col = Color.argb(50, 00, 00, 0xFF);

		for (int i = 0; i < size; i++) {
			buffDes[i] = col;
		}
		Bitmap bitmap = Bitmap.createBitmap(buffDes, desWidth, desHeight, Bitmap.Config.ARGB_8888);

		return bitmap;
	}


	/**
	 * Only the query and page index are reset; the match history and any open search handles
	 * remain.
	 */
	public void clearSearch() {
		currentQuery = null;
		currentPageIndex = -1;
	}

	public int getTextCharIndex(int pageIndex,int xPosition,int yPosition)
	{
		int index = EMBJavaSupport.FPDFTextCharIndex(TextPageHandles[pageIndex], xPosition, yPosition);
		return index;
	}
	/**
	 * The third argument is passed to FPDFTextCountRects as the character count. Each rectangle is
	 * copied into a new object, and an exception returns the rectangles collected so far, which
	 * may be none.
	 */
	public ArrayList<EMBJavaSupport.RectangleF> getHighlightRect(int pageIndex,int startIndex,int endIndex) {

		ArrayList<EMBJavaSupport.RectangleF> array=new ArrayList<EMBJavaSupport.RectangleF>();

		try 
		{
			int rect_count = EMBJavaSupport.FPDFTextCountRects(TextPageHandles[pageIndex], startIndex, endIndex);
			for (int i = 0; i < rect_count; i++) {
				EMBJavaSupport.RectangleF bounds = (new EMBJavaSupport()).new RectangleF();
				bounds = EMBJavaSupport.FPDFTextGetRect(TextPageHandles[pageIndex], i);
				EMBJavaSupport.RectangleF bounds1 = (new EMBJavaSupport()).new RectangleF();
				bounds1.left =  bounds.left;
				bounds1.top =  bounds.top;
				bounds1.right =  bounds.right;
				bounds1.bottom =  bounds.bottom;
				array.add(bounds1);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return array;
	}

	
	public int getRotationAngle(int pageIndex){
		
		return 0;
	}
	
	/**
	 * The page must already be loaded; x and y are passed through unchanged.
	 */
	public long getLinkAtPoint(int pageIndex, int x, int y) {
		return EMBJavaSupport.FPDFGetLinkAtPoint(pageHandles[pageIndex], x, y);
	}
	
	public long getLinkDest(long linkHandle) {
		return EMBJavaSupport.FPDFLinkGetDest(docHandle, linkHandle);
	}
	
	/**
	 * Bytes up to the first zero, or all bytes if there is none, become the result; for example,
	 * the bytes 'a','b',0 give "ab". US-ASCII maps one byte to one char, so the byte offset is
	 * also the char offset.
	 */
	public String getLinkOuterDest(long linkHandle) {
		
		final byte[] uri = EMBJavaSupport.FPDFActionGetURIPath(docHandle, linkHandle);
		int textEnd=uri.length;
		
		for (int i = 0; i < uri.length; i++) {
			if (0 == uri[i]) {
				textEnd = i;
				break;
			}
		}
		
		final String result = new String(uri, StandardCharsets.US_ASCII);
		
		return result.substring(0, textEnd);
	}

	public int getLinkInnerPage(long linkHandle) {
		return EMBJavaSupport.FPDFLinkInnerPage(docHandle, linkHandle);
	}
	
	public long getFirstBookMark() {
		return EMBJavaSupport.FPDFBookmarkGetFirstChild(docHandle,0);
	}
	
	/**
	 * Builds the tree recursively. A handle of 0 gives a root node with no title or page, whose
	 * children are the top-level bookmarks; each child list is gathered by following next siblings
	 * until a 0 handle.
	 */
	public PdfBookmark getBookMarks(long bookmarkHandle) {
		PdfBookmark bookMark = new PdfBookmark();

		if (bookmarkHandle != 0) {
			final byte[] title = EMBJavaSupport.FPDFBookmarkGetTitle(bookmarkHandle);
			int textEnd = title.length;

			// the title is UTF-16LE, terminated by a two-byte zero
			for (int i = 0; i < title.length; i++) {
				// This steps two bytes at a time, so textEnd is a byte offset and textEnd/2 is the char
				// count. For example, "A\0B\0\0\0" gives textEnd 4, which is 2 chars.
				if (0 == title[i] && title[i+1]==0) {
					textEnd = i;
					break;
				}else{
					i++;
				}
			}

			String result = "";
			try{
				result = new String(title, StandardCharsets.UTF_16LE);
				result = result.substring(0, textEnd/2);
			}catch (Exception e){
				e.printStackTrace();
			}


			int bookMarkPage = EMBJavaSupport.FPDFBookmarkPage(docHandle, bookmarkHandle);
			bookMark.setBookMarkTitle(result);
			bookMark.setBookMarkPage(bookMarkPage);
		}

		long childBookMarkHandle = EMBJavaSupport.FPDFBookmarkGetFirstChild(docHandle, bookmarkHandle);
		
		if (childBookMarkHandle != 0) {
			List<PdfBookmark> childBookMarks = new ArrayList<PdfBookmark>();
			bookMark.setChildBookmarks(childBookMarks);
			while (childBookMarkHandle != 0) {
				childBookMarks.add(getBookMarks(childBookMarkHandle));
				
				childBookMarkHandle = EMBJavaSupport.FPDFBookmarkGetNextSibling(docHandle, childBookMarkHandle);
			}
		}
		
		return bookMark;
	}

}
