package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Rect;
import android.util.Printer;

import com.solmetro.valnoro.pdf.FoxitDoc;

/**
 * Represents a Running Task in PDF Viewer. This class could be the base
 * class of any task. This interface defines all the method like executing
 * task, listeners and all.
 *
 * @Category PdfView
 */
public interface PDFViewTask {

    // TODO: Generalise the way parameters are passed to it like
    // current page, previous page based scrolling.
    /**
     * @param fps
     * @param cacheSize
     * @param viewRect
     * @param scale
     * @return
     */
    boolean checkPreCondition(int fps, int cacheSize, Rect viewRect, float scale);

    /**
     * Execute the task, and it would return true for
     * success and false for failure.
     *
     * @return
     */
    boolean execute(FoxitDoc pdfDocument, Object... params);

    /**
     * Sets the listener required for
     * intimation to the subscribers.
     *
     * @return
     */
    boolean setPDFViewTaskStatusListener(PDFViewTaskStatusListener pdfviewtaskstatuslis);


    /**
     * Gets the task type
     *
     * @return
     */
    PDFViewTaskTypes getTaskType();

    /**
     * Whether required to run the single instance of the same task
     * If true then the task runner must prohibit to run multiple
     * instances of the same task
     * @return
     */
    boolean isSingleInstance();

    /**
     * In case the same task is fired multiple time
     * this method will be called and the task itself
     * may merge itself with the existing task if needed
     * one use case is :: Page Load Task In case of PDF Document
     * ranges of pages can be merged and executed.
     *
     * @param task
     */
    void mergeWithTaskIfNeeded(PDFViewTask task);


    /**
     * Dump specific information of this view
     * probably it would print the current state
     * and variables.
     * @param outputPrinter Printer to print
     * @param prefixText Text needs to be prepend for printing
     */
    void dump(Printer outputPrinter, String prefixText);

    /**
     * Receives completion and progress callbacks from tasks. This interface places no limits on
     * the values of result, status or params. AbsPDFViewTask keeps one listener per task, and a
     * newer listener replaces the older one.
     */
    public interface PDFViewTaskStatusListener {
        /**
         * Callback for the Completed Task.
         *
         * @param taskType
         * @param result
         * @param params
         */
        void onTaskCompleted(PDFViewTaskTypes taskType, int result, Object... params);

        /**
         * Callback for tasks to notify the progress
         *
         * @param taskType
         * @param status
         * @param params
         */
        void onTaskProgress(PDFViewTaskTypes taskType, int status, Object... params);
    }
}
