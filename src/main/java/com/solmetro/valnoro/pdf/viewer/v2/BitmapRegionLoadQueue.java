package com.solmetro.valnoro.pdf.viewer.v2;

import android.os.SystemClock;
import android.util.Printer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Queue of tile load tasks, with a parallel set for constant-time duplicate checks. The list and
 * the set must always change together under the same lock.
 */
public class BitmapRegionLoadQueue {

    private List<PageBitmapRegion> mPageBitmapTaskList = new ArrayList<PageBitmapRegion>();

    private HashSet<PageBitmapRegion> mPageBitmapTaskHashSet = new HashSet<PageBitmapRegion>();

    private boolean scheduleNeeded;

    /**
     * Fixed per queue. False means new tasks go to the head and are polled first; true means tasks
     * keep their request order.
     */
    private boolean mbInAdvanceCache;

    /**
     * The view argument is not stored.
     */
    public BitmapRegionLoadQueue(ValnoRoPDFView watchdoxpdfview, boolean inadvancecache) {
        mbInAdvanceCache = inadvancecache;
    }

    /**
     * Enqueue the incoimng task
     *
     * @param pageBitmapTask
     * @return
     */
    public boolean addTask(PageBitmapRegion pageBitmapTask) {

        synchronized (this) {
            // Rejects null and any task equal to one already queued. A repeated request neither
            // duplicates an entry nor moves it.
            if (pageBitmapTask == null || containsTask(pageBitmapTask)) {
                return false;
            }
            // Putting the newest visible tile first means the area scrolled to last loads before
            // older, possibly off-screen requests.
            if (!mbInAdvanceCache) {
                // Tasks for the visible region go to the head of the queue
                mPageBitmapTaskList.add(0, pageBitmapTask);
            } else {
                // Read-ahead tasks keep first-in, first-out order.
                mPageBitmapTaskList.add(pageBitmapTask);
            }

            mPageBitmapTaskHashSet.add(pageBitmapTask);
        }
        return true;
    }

    /**
     * Check if this task is already available in the loadPageQueue.
     *
     * @param task
     * @return
     */
    private synchronized boolean containsTask(PageBitmapRegion task) {
        // addTask calls this while already holding the lock. Java monitors are reentrant, so the
        // nested lock does not deadlock.
        return mPageBitmapTaskHashSet.contains(task);
    }

    public void clear() {
        synchronized (this) {
            mPageBitmapTaskList.clear();
            mPageBitmapTaskHashSet.clear();
        }
    }

    public boolean isEmpty() {
        synchronized (this) {
            return mPageBitmapTaskList.isEmpty();
        }
    }

    /**
     * Gets first page from the queue, removes if from queue also.
     *
     * @return
     */
    public PageBitmapRegion poll() {
        synchronized (this) {
            if (mPageBitmapTaskList.size() > 0) {
                PageBitmapRegion task = mPageBitmapTaskList.remove(0);
                // Also dropped from the set, so the same region can be queued again later.
                mPageBitmapTaskHashSet.remove(task);
                return task;
            }
        }
        return null;
    }

    /**
     * Marks schedule needed which will re run the
     * task queue next time.
     */
    public synchronized void requestSchedule() {
        scheduleNeeded = true;
    }

    /**
     * Dump specific information of this view
     * probably it would print the current state
     * and variables.
     *
     * @param printer Printer to print
     * @param prefix  Text needs to be prepend for printing
     */
    public void dump(Printer printer, String prefix) {
        printer.println(prefix
                + this
                + " @ " + SystemClock.uptimeMillis());

        if (this.mPageBitmapTaskList != null) {
            // Create local copy of the task queue
            // and print from local object.
            PageBitmapRegion[] pageLoadTaskLocalCopy;
            // Copy under the lock and print outside it, so slow printing never blocks addTask or
            // poll.
            synchronized (this) {
                List<PageBitmapRegion> pageLoadTaskQueue = this.mPageBitmapTaskList;
                pageLoadTaskLocalCopy = pageLoadTaskQueue
                        .toArray(new PageBitmapRegion[pageLoadTaskQueue.size()]);
            }

            printer.println(
                    "Bitmap Region for Load Size:" + pageLoadTaskLocalCopy.length);

            for (int idx = 0; idx < pageLoadTaskLocalCopy.length; idx++) {
                printer.println(pageLoadTaskLocalCopy[idx].toString());
            }
        }
    }

    public int getCount() {
        // Unsynchronized read, so the count may be stale.
        return mPageBitmapTaskList.size();
    }
}
