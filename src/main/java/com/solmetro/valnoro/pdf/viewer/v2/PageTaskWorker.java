/*
 * Runs page tile rendering, thumbnail and annotation loading, and text search for a PDF on one
 * background HandlerThread. Public methods called from other threads either add tiles to one of
 * two BitmapRegionLoadQueue instances (visible tiles, and tiles loaded in advance) or post
 * messages. The handler dispatches each message by type, then calls processPendingTasks to keep
 * loading one tile per message; visible tiles go before in-advance ones, and tiles wait while any
 * search or page-update message is pending. Results reach TaskStatusListener from the worker.
 * setPDFDocument must be called before work produces anything, and cleanup stops the thread before
 * releasing bitmaps, queues and the document.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.solmetro.valnoro.pdf.EMBJavaSupport;
import com.solmetro.valnoro.pdf.FoxitDoc;

import java.util.ArrayList;
import java.util.List;

public class PageTaskWorker
{
    /**
     * cleanup sets this to null; every poster checks for null, so requests made after cleanup are
     * ignored.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * Both load codes go through processBitmapRegion and differ only in which queue is polled.
     */
    private static final int MESSAGE_LOAD_BITMAP_REGION = 0;
    private static final int MESSAGE_PAGE_UPDATED = 1;
    private static final int MESSAGE_SEARCH = 2;
    private static final int MESSAGE_SEARCH_OP = 3;
    private static final int MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED = 4;
    /**
     * Adding a visible tile clears the in-advance queue, so prefetching always gives way to what
     * is on screen.
     */
    private BitmapRegionLoadQueue mBitmapRegionSubTaskQueue;
    private BitmapRegionLoadQueue mBitmapRegionInAdvanceSubTaskQueue;
    private final PageRegionCache mPageRegionCache;
    private final PageAnnotationCache mPageAnnotationCache;

    /**
     * Shared render buffer passed to every PageBitmapRegion.execute call, so tiles do not allocate
     * their own.
     */
    private final Bitmap mTileLoadScratchPad;
    /**
     * Not final because checkAndLoadPageThumb recreates it if it has been recycled.
     */
    private Bitmap mThumbLoadScratchPad;

    /**
     * Updated in place by setVisibleRect and tested against each polled tile by isRectVisible.
     */
    private final Rect mVisibleRect;
    private PDFPage[] mPages;
    private int mThumbSize;
    private FoxitDoc mPDFDocument;
    private boolean isLocalDocumentopened;

    /**
     * The tile currently being rendered; addBitmapRegionTask reads it under mExecutingTaskLock so
     * a tile in progress is not queued again.
     */
    private volatile PageBitmapRegion mExecutingTask;
    private final Object mExecutingTaskLock;

    private TaskStatusListener mPDFPageTaskCompletedListener;
    /**
     * Sent as arg1 of MESSAGE_SEARCH_OP and passed back as the op argument of
     * onSearchResultListener; OP_SEARCH is reported only for a fresh search.
     */
    public static final int OP_SEARCH = 0;
    public static final int OP_SEARCH_NEXT = 1;
    public static final int OP_SEARCH_PREVIOUS = 2;
    public static final int OP_SEARCH_CLEAR = 3;

    /**
     * Rectangles from the latest search step, reported again when next or previous returns no
     * count.
     */
    private List<EMBJavaSupport.RectangleF> mLastResultRectangles;
    /**
     * A polled tile whose scaleFactor is not exactly equal to this value is dropped without
     * rendering, so tiles queued before a zoom change are discarded.
     */
    private float mScaleFactor = 1.0f;
    /**
     * processPendingTasks and the process* methods call these on the worker thread, not the
     * caller's.
     */
    public static interface TaskStatusListener
    {
        void onPageDimensionLoaded(int pageno, boolean visible);
        void onPageLoadedToCache();
        void onPageRegionLoaded(PageBitmapRegion bitmapRegion);
        void onSearchResultListener(int op, int totalOccurrences, List<EMBJavaSupport.RectangleF> resultRectangles);
    }

    public PageTaskWorker(ValnoRoPDFView context, PageRegionCache cache,final PageAnnotationCache annotationCache,
     TaskStatusListener pdfPageTaskCompletedListener, final PDFPage[] pages,
     final String annotationAuthor, final int thumbsize)
    {
        mThumbSize = thumbsize;

        mBitmapRegionSubTaskQueue = new BitmapRegionLoadQueue(context, false);
        mBitmapRegionInAdvanceSubTaskQueue = new BitmapRegionLoadQueue(context, true);

        mExecutingTaskLock = new Object();

        mVisibleRect = new Rect();

        mPageRegionCache = cache;
        mPageAnnotationCache = annotationCache;

        mPages = pages;
        mPDFPageTaskCompletedListener = pdfPageTaskCompletedListener;

        // mThumbSize must be positive, since Bitmap.createBitmap rejects zero or negative sizes.
        mTileLoadScratchPad = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        mThumbLoadScratchPad = Bitmap.createBitmap(mThumbSize, mThumbSize, Bitmap.Config.ARGB_8888);

        mHandlerThread = new HandlerThread("PageRegionTaskWorker", 1);
        mHandlerThread.start();

        // After every message, processPendingTasks runs, which posts the next load message; a
        // queue is therefore drained one tile per message, and search or page-update messages
        // posted at the front can run between tiles.
        mHandler = new Handler(mHandlerThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == MESSAGE_SEARCH)
                {
                    // A search message without a String payload does nothing, but pending tiles
                    // are still rescheduled below.
                    if (msg.obj != null && msg.obj instanceof String)
                    {
                        processSearchMessage(msg, (String) msg.obj);
                    }

                }
                else if (msg.what == MESSAGE_SEARCH_OP)
                {
                    processSearchOperation(msg, msg.arg1);
                }
                else if (msg.what == MESSAGE_PAGE_UPDATED)
                {
                    processPageUpdated(msg, annotationAuthor);
                }
                else if (msg.what == MESSAGE_LOAD_BITMAP_REGION || msg.what == MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED)
                {
                    processBitmapRegion(msg.what == MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
                }

                processPendingTasks();
            }
        };
    }

    /**
     * Returns the visible-tile queue, not the in-advance one.
     */
    public BitmapRegionLoadQueue getDocumentTaskQueue()
    {
        return mBitmapRegionSubTaskQueue;
    }

    /**
     * Returns false, without queuing, when the tile is being rendered right now or is already in
     * the memory cache; otherwise returns the queue's addTask result. It does not post a message,
     * so callers need requestSchedule afterwards.
     */
    public boolean addBitmapRegionTask(PageBitmapRegion bitmapRegion, boolean inAdvance)
    {
        boolean retVal = false;
        boolean isTaskBeingExecuted = false;
        // The lock covers only the comparison; the cache lookup below runs outside it.
        synchronized (mExecutingTaskLock)
        {
            if (mExecutingTask != null && bitmapRegion.equals(mExecutingTask))
            {
                isTaskBeingExecuted = true;
            }
        }
        if (!isTaskBeingExecuted && !inAdvance && mPageRegionCache.getBitmapRegionFromMemCache(PageBitmapRegion.getKey
         (bitmapRegion)) == null)
        {
            retVal = mBitmapRegionSubTaskQueue.addTask(bitmapRegion);
            mBitmapRegionInAdvanceSubTaskQueue.clear();
        }
        else if (!isTaskBeingExecuted && inAdvance && mPageRegionCache.getBitmapRegionFromMemCache(PageBitmapRegion.getKey
         (bitmapRegion)) == null)
        {
            retVal = mBitmapRegionInAdvanceSubTaskQueue.addTask(bitmapRegion);
        }

        return retVal;
    }

    /**
     * A load message is posted only if none of that type is already waiting, so repeated calls
     * collapse into one message.
     */
    public void requestSchedule(boolean inAdvance)
    {
        if (inAdvance)
        {
            mBitmapRegionInAdvanceSubTaskQueue.requestSchedule();
        }
        else
        {
            mBitmapRegionSubTaskQueue.requestSchedule();
        }

        if (inAdvance)
        {
            if (mHandler != null && !mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED))
            {
                mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
            }
        }
        else
        {
            if (mHandler != null && !mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION))
            {
                mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION);
            }
        }
    }

    public void pause()
    {

    }

    public void resume()
    {

    }

    /**
     * The thread is stopped before the scratch bitmaps are recycled. join waits at most 2000 ms,
     * and the scratch bitmaps are recycled only if the thread has ended.
     */
    public void cleanup()
    {
        if (mHandlerThread != null && mHandlerThread.getLooper() != null && mHandlerThread.isAlive())
        {
            // Pending messages are dropped first; quit returns at once, so join is what waits, up
            // to the limit, for a tile or search already running.
            mHandler.removeCallbacksAndMessages(null);
            mHandlerThread.getLooper().quit();
            try
            {
                mHandlerThread.join(2000);
            }
            catch (InterruptedException e)
            {

            }

            mHandler = null;
        }

        // If join timed out the worker may still be drawing into the scratch bitmaps, so they are
        // left unrecycled.
        final boolean workerStopped = mHandlerThread == null || !mHandlerThread.isAlive();
        if(workerStopped && mTileLoadScratchPad!=null && !mTileLoadScratchPad.isRecycled())
        {
        	mTileLoadScratchPad.recycle();
        }
        if(workerStopped && mThumbLoadScratchPad!=null && !mThumbLoadScratchPad.isRecycled())
        {
        	mThumbLoadScratchPad.recycle();
        }
        if (mBitmapRegionSubTaskQueue != null)
        {
            mBitmapRegionSubTaskQueue.clear();
            mBitmapRegionSubTaskQueue = null;
        }
        if (mBitmapRegionInAdvanceSubTaskQueue != null)
        {
            mBitmapRegionInAdvanceSubTaskQueue.clear();
            mBitmapRegionInAdvanceSubTaskQueue = null;
        }

        if (mPDFDocument != null)
        {
            // The document is destroyed here only when isLocalDocumentopened is false; otherwise
            // the reference is just dropped.
            if (!isLocalDocumentopened)
                mPDFDocument.destroy();
            mPDFDocument = null;
        }
        mPDFPageTaskCompletedListener = null;
    }

    /**
     * The flag decides, at cleanup, whether this worker destroys the document.
     */
    public void setPDFDocument(FoxitDoc pdfDocument, final boolean isLocalDocumentopened)
    {
        mPDFDocument = pdfDocument;
        this.isLocalDocumentopened = isLocalDocumentopened;
    }

    /**
     * Polls one tile and renders it only if a document is set, its scale matches mScaleFactor, and
     * it is either an in-advance tile or intersects the visible rect; otherwise the tile is
     * dropped. The cache is checked again because the same key may have loaded since queuing. On a
     * successful execute the tile is cached and the listener is told.
     */
    public void processBitmapRegion(boolean inAdvance)
    {
        PageBitmapRegion bitmapRegion = null;
        if (inAdvance)
        {
            bitmapRegion = mBitmapRegionInAdvanceSubTaskQueue.poll();
        }
        else
        {
            bitmapRegion = mBitmapRegionSubTaskQueue.poll();
        }
        if (bitmapRegion != null)
        {
            // Set before rendering and cleared after it whatever the outcome, so a rejected or
            // failed tile does not stay marked as executing.
            synchronized (mExecutingTaskLock)
            {
                mExecutingTask = bitmapRegion;
            }
            if (mPDFDocument != null && bitmapRegion.scaleFactor == mScaleFactor &&
             (inAdvance ||
             isRectVisible(bitmapRegion.getRegionRect())))
            {
                if (mPageRegionCache.getBitmapRegionFromMemCache(PageBitmapRegion.getKey(bitmapRegion)) == null)
                {
                    if (bitmapRegion.execute(mPDFDocument, mTileLoadScratchPad))
                    {
                        mPageRegionCache.addBitmapRegionToMemoryCache(PageBitmapRegion.getKey(bitmapRegion), bitmapRegion);
                        if (mPDFPageTaskCompletedListener != null)
                        {
                            mPDFPageTaskCompletedListener.onPageRegionLoaded(bitmapRegion);
                        }
                    }
                }
            }
            synchronized (mExecutingTaskLock)
            {
                mExecutingTask = null;
            }
        }

    }

    /**
     * Does nothing while a search, search-op or page-update message waits, so those run before
     * more tiles. A non-empty visible queue wins and empties the in-advance queue; otherwise
     * in-advance work is posted. onPageLoadedToCache fires on each pass that finds both queues
     * empty.
     */
    private void processPendingTasks()
    {
        if (mHandler != null && !mHandler.hasMessages(MESSAGE_SEARCH) && !mHandler.hasMessages(MESSAGE_SEARCH_OP)
         && !mHandler.hasMessages(MESSAGE_PAGE_UPDATED))
        {
            if (mBitmapRegionSubTaskQueue != null && !mBitmapRegionSubTaskQueue.isEmpty())
            {
                mBitmapRegionInAdvanceSubTaskQueue.clear();
                if (!mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION))
                {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION);
                }
            }
            else if (mBitmapRegionInAdvanceSubTaskQueue != null && !mBitmapRegionInAdvanceSubTaskQueue.isEmpty())
            {
                if (!mHandler.hasMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED))
                {
                    mHandler.sendEmptyMessage(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
                }
            }
            if (mBitmapRegionSubTaskQueue != null && mBitmapRegionSubTaskQueue.isEmpty() && mBitmapRegionInAdvanceSubTaskQueue !=
             null && mBitmapRegionInAdvanceSubTaskQueue.isEmpty())
            {
                if (mPDFPageTaskCompletedListener != null)
                {
                    mPDFPageTaskCompletedListener.onPageLoadedToCache();
                }
            }
        }

    }

    /**
     * Next page index the idle handler will try to load a thumb for.
     */
    private int mLastIdlePageScanned = 0;
    /**
     * The requested range is clamped to valid pages: arg1 -3 and arg2 50 with 20 pages gives
     * 0..19. Once a page's dimensions load, docDimensionChanged stays true, so every later page in
     * the range also triggers onPageDimensionLoaded, always with the first page loaded in this
     * pass (Integer.MIN_VALUE if only thumbs or annotations changed).
     */
    private void processPageUpdated(final Message msg, final String annotationAuthor)
    {
        final int startIndex = Math.max(msg.arg1, 0);
        final int endIndex = Math.min(msg.arg2, mPages.length - 1);

        boolean docDimensionChanged = false;
        int firstExecutedPageno = Integer.MIN_VALUE;
        for (int i = startIndex; i <= endIndex; ++i)
        {

            boolean isThumbLoaded = false;
            boolean isAnnotloaded = false;
            if (!mPages[i].isPageDimensionsLoaded())
            {
                mPages[i].loadPageDimensions(mPDFDocument);
                if (firstExecutedPageno == Integer.MIN_VALUE)
                {
                    firstExecutedPageno = i;
                }
                docDimensionChanged = true;
            }
            isThumbLoaded = checkAndLoadPageThumb(i);
            //check for annotations
            isAnnotloaded = checkAndLoadAnnotations(i, annotationAuthor);


            if (docDimensionChanged || isThumbLoaded || isAnnotloaded)
            {

                if (mPDFPageTaskCompletedListener != null)
                {
                    mPDFPageTaskCompletedListener.onPageDimensionLoaded(firstExecutedPageno,true);
                }
            }

        }
        if (docDimensionChanged)
        {

            // Idle thumb scanning restarts two pages before the current visible start, not below
            // 0; removing before adding keeps a single registration.
            mLastIdlePageScanned = Math.max(mCurrentPageStartIndex - 2,0);
            Looper.myQueue().removeIdleHandler(mIdleHandler);
            Looper.myQueue().addIdleHandler(mIdleHandler);
        }
    }
    // Loads thumbnails page by page while the worker thread is idle, up to two pages past the visible range
    private MessageQueue.IdleHandler mIdleHandler = new MessageQueue.IdleHandler() {
        // Loads one thumb per idle callback; returning true keeps the handler registered. With a
        // visible range of 5..7 in 20 pages, the scan starts at 3, and after page 9 the counter is
        // 10, 10 <= min(9, 20) fails, so pages 3..9 are covered.
        public boolean queueIdle() {
            if(mPages!=null && mLastIdlePageScanned<mPages.length) {
                checkAndLoadPageThumb(mLastIdlePageScanned);
                mLastIdlePageScanned++;
                return mLastIdlePageScanned <= Math.min(mCurrentPageEndIndex +2, mPages.length);
            }
            return false;
        }
    };

    /**
     * The last requested visible range; the end starts at -1 so the first request always posts a
     * message.
     */
    private int mCurrentPageStartIndex;
    private int mCurrentPageEndIndex = -1;

    /**
     * Posts only when the new range is not entirely inside the previous one: after 3..7, a request
     * for 4..6 is skipped but 6..9 is posted. A pending page update is replaced and the new one
     * jumps the queue. The range is recorded even when nothing is posted.
     */
    public void sendPageUpdateRequest(int pgstartIndex, int pageEndIndex)
    {
    	if(!(pgstartIndex >= mCurrentPageStartIndex && pgstartIndex <= mCurrentPageEndIndex 
    			&& pageEndIndex >= mCurrentPageStartIndex && pageEndIndex <= mCurrentPageEndIndex))
    	{
	        if (mHandler != null)
	        {
	            final Message msg = mHandler.obtainMessage(MESSAGE_PAGE_UPDATED, pgstartIndex, pageEndIndex);
	            mHandler.removeMessages(MESSAGE_PAGE_UPDATED);
	            mHandler.sendMessageAtFrontOfQueue(msg);
	        }
    	}
        mCurrentPageStartIndex = pgstartIndex;
        mCurrentPageEndIndex = pageEndIndex;
    }

    public  void setScaleFactor(float scalefactor){
        mScaleFactor = scalefactor;
    }
    /**
     * Only pending search and load messages are removed; tiles stay in their queues and
     * processPendingTasks posts a load message again after the search runs.
     */
    private void clearAndSendMessage(Message msg)
    {
        if (mHandler != null)
        {
            mHandler.removeMessages(MESSAGE_SEARCH);
            mHandler.removeMessages(MESSAGE_LOAD_BITMAP_REGION);
            mHandler.removeMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
            mHandler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * startSearch returns the match count; rectangles are collected only when it is above 0, so no
     * match reports OP_SEARCH with a count of 0 or less and a null list.
     */
    private void processSearchMessage(final Message msg, String searchText)
    {
        if (mPDFDocument != null)
        {
            mLastResultRectangles = null;
            final int totalOccurrences = mPDFDocument.startSearch(searchText);
            List<EMBJavaSupport.RectangleF> resultRectangles = null;
            if (totalOccurrences > 0)
            {
                resultRectangles = getResultRectangles();
                mLastResultRectangles = resultRectangles;
            }
            if (mPDFPageTaskCompletedListener != null)
            {
                mPDFPageTaskCompletedListener.onSearchResultListener(OP_SEARCH, totalOccurrences, resultRectangles);
            }
        }
    }

    /**
     * For next and previous, a positive count fetches fresh rectangles and anything else reuses
     * the last ones; clear reports 0 and null. mLastResultRectangles is updated only when a
     * listener is set.
     */
    private void processSearchOperation(final Message msg, final int op)
    {
        int totalOccurrences = 0;
        List<EMBJavaSupport.RectangleF> resultRectangles = null;
        if (mPDFDocument != null)
        {
            switch (op)
            {

                case OP_SEARCH_CLEAR:
                    mPDFDocument.clearSearch();
                    mLastResultRectangles = null;
                    break;
                case OP_SEARCH_NEXT:
                    totalOccurrences = mPDFDocument.findNextMatch();
                    if (totalOccurrences > 0)
                    {
                        resultRectangles = getResultRectangles();
                    }
                    else
                    {
                        resultRectangles = mLastResultRectangles;
                    }
                    break;
                case OP_SEARCH_PREVIOUS:
                    totalOccurrences = mPDFDocument.findPrevious();
                    if (totalOccurrences > 0)
                    {
                        resultRectangles = getResultRectangles();
                    }
                    else
                    {
                        resultRectangles = mLastResultRectangles;
                    }
                    break;

            }
            if (mPDFPageTaskCompletedListener != null)
            {
                mPDFPageTaskCompletedListener.onSearchResultListener(op, totalOccurrences, resultRectangles);
                mLastResultRectangles = resultRectangles;
            }
        }
    }

    private List<EMBJavaSupport.RectangleF> getResultRectangles()
    {
        List<EMBJavaSupport.RectangleF> resultRectangles;
        resultRectangles = new ArrayList<EMBJavaSupport.RectangleF>();

        // Stops at getTextRectCount, re-read each iteration; null rectangles are skipped, so the
        // list can be shorter than the count or empty.
        for (int i = 0; i < mPDFDocument.getTextRectCount(); ++i)
        {
            EMBJavaSupport.RectangleF rectangleF = mPDFDocument.GetHighLightMarkedRect(i);
            if (rectangleF != null)
                resultRectangles.add(rectangleF);
        }
        return resultRectangles;
    }

    public void search(String data)
    {
        if (mHandler != null)
        {
            // A null string becomes a null msg.obj, which the handler ignores.
            final Message msg = mHandler.obtainMessage(MESSAGE_SEARCH, data);
            clearAndSendMessage(msg);
        }
    }

    public void findNext()
    {
        if (mHandler != null)
        {
            final Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OP, OP_SEARCH_NEXT, 0);
            clearAndSendMessage(msg);
        }
    }

    public void findPrevious()
    {
        if (mHandler != null)
        {
            final Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OP, OP_SEARCH_PREVIOUS, 0);
            clearAndSendMessage(msg);
        }
    }

    public void clearSearch()
    {
        if (mHandler != null)
        {
            final Message msg = mHandler.obtainMessage(MESSAGE_SEARCH_OP, OP_SEARCH_CLEAR, 0);
            clearAndSendMessage(msg);
        }
    }

    public void cancelSearch()
    {
        if (mHandler != null)
        {
            // Cancels on the document directly from the calling thread, then queues a clear
            // through the worker.
            mPDFDocument.cancelSearch();
            clearSearch();
        }

    }

    public void setVisibleRect(final Rect rect)
    {
        mVisibleRect.set(rect);
    }

    /**
     * A null tile rect counts as not visible, so such a visible-queue tile is never rendered.
     */
    private boolean isRectVisible(Rect rect)
    {
        if (mVisibleRect != null && rect != null)
        {
            return Rect.intersects(mVisibleRect, rect);
        }
        return false;
    }

    /**
     * Returns false when there is no annotation cache; otherwise whatever the cache reports for
     * this page.
     */
    public synchronized boolean checkAndLoadAnnotations(int pageIndex, String annotationAuthor)
    {
        return mPageAnnotationCache != null ? mPageAnnotationCache.checkAndLoadAnnotations(mPages[pageIndex], annotationAuthor):false;
    }

    /**
     * Returns true only when a new thumb was rendered and added; a page already cached returns
     * false. Synchronized because the page-update pass and the idle handler both call it.
     */
    public synchronized boolean checkAndLoadPageThumb(int pageIndex)
    {
        boolean retVal = false;
        
        if (mPageRegionCache.getThumbImageCache() != null && mPageRegionCache.getThumbImageCache().getPageThumb(pageIndex) ==
         null)
        {
            if (mPages != null && mPages[pageIndex] != null)
            {
                PageThumb thumb = new PageThumb(pageIndex, mPages[pageIndex].getSizeX(), mPages[pageIndex].getSizeY(), mThumbSize);
                
                // Recreated here so thumbs can still load after the scratch bitmap has been
                // recycled.
                if(mThumbLoadScratchPad==null || mThumbLoadScratchPad.isRecycled())
                {
                	mThumbLoadScratchPad = Bitmap.createBitmap(mThumbSize, mThumbSize, Bitmap.Config.ARGB_8888);
                }
                
                thumb.createThumb(mPDFDocument, mThumbLoadScratchPad);
                if (mPageRegionCache != null && mPageRegionCache.getThumbImageCache() != null)
                {
                    mPageRegionCache.getThumbImageCache().addPageThumb(thumb);
                    retVal = true;
                }

            }

        }
        return retVal;
    }

    /**
     * Held under mExecutingTaskLock, like the executing-task check in addBitmapRegionTask.
     */
    public void cleanupInAdvance()
    {
        synchronized (mExecutingTaskLock)
        {
            if (mBitmapRegionInAdvanceSubTaskQueue != null)
            {
                mBitmapRegionInAdvanceSubTaskQueue.clear();
            }
            if (mHandler != null)
            {
                mHandler.removeMessages(MESSAGE_LOAD_BITMAP_REGION_IN_ADVANCED);
            }
        }
    }
    
    /**
     * After cleanup both queues are null, so this returns false rather than true.
     */
    public boolean isEmptyQueue(){
    	if(mBitmapRegionInAdvanceSubTaskQueue != null 
    			&& mBitmapRegionInAdvanceSubTaskQueue.getCount() == 0
    			&& mBitmapRegionSubTaskQueue != null
    			&& mBitmapRegionSubTaskQueue.getCount() == 0 ){
    		return true;
    	}
    	return false;
    }
}
