package com.solmetro.valnoro.pdf.viewer.v2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Same layout as BitmapRegionLoadQueue, but every task goes to the head (newest polled first) and
 * the view is held only weakly.
 */
public class DocumentTaskQueue {

    private List<PageBitmapRegion> mPageBitmapTaskList = new ArrayList<PageBitmapRegion>();

    private HashSet<PageBitmapRegion> mPageBitmapTaskHashSet = new HashSet<PageBitmapRegion>();

    private WeakReference<ValnoRoPDFView> mPDFViewReference;

    private boolean scheduleNeeded;

    public DocumentTaskQueue(ValnoRoPDFView watchdoxpdfview) {
        // A weak reference, so the queue does not keep the view alive after it is discarded.
        mPDFViewReference = new WeakReference<ValnoRoPDFView>(watchdoxpdfview);
    }

    /**
     * Enqueue the incoimng task
     *
     * @param pageBitmapTask
     * @return
     */
    public boolean addTask(PageBitmapRegion pageBitmapTask) {

        synchronized (this) {
            if (pageBitmapTask == null || containsTask(pageBitmapTask)) {
                return false;
            }
            // Head insertion means poll always returns the most recently added task.
            mPageBitmapTaskList.add(0, pageBitmapTask);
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
    public synchronized boolean containsTask(PageBitmapRegion task) {
        // Public here. The answer can be stale as soon as the lock is released, so addTask repeats
        // the check itself.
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
                // Keeps the set in step with the list so the region can be added again.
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

    private ValnoRoPDFView getPDFView() {
        if (mPDFViewReference != null) {
            // Null once the view has been collected, so callers must check the result.
            return mPDFViewReference.get();
        }
        return null;
    }
}
