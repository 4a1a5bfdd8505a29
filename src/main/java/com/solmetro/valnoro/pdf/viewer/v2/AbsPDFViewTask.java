package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Rect;

/**
 * An abstract class implements most of the interface methods
 * of {@link PDFViewTask}. All the implemented task
 * classes extends this class.
 */
public abstract class AbsPDFViewTask implements PDFViewTask {

  /**
   * Task status listener
   */
  protected PDFViewTaskStatusListener mPDFViewTaskStatusListener;

  /**
   * Set Status Change Observer
   *
   * @param pdfviewtaskstatuslis
   * @return
   */
  @Override
  public boolean setPDFViewTaskStatusListener(PDFViewTaskStatusListener pdfviewtaskstatuslis) {
    // The return value is false whatever is passed. Only the stored listener has an effect, and a
    // new call replaces it.
    mPDFViewTaskStatusListener = pdfviewtaskstatuslis;
    return false;
  }

  @Override
  public boolean checkPreCondition(int fps, int cacheSize, Rect viewRect, float scale) {
    // Default: no precondition, so the task may run at any frame rate, cache size, viewport or
    // scale.
    return true;
  }

  @Override
  public boolean isSingleInstance() {
    // Default is a single instance. A task that may run as several copies must override this.
    return true;
  }

  @Override
  public void mergeWithTaskIfNeeded(PDFViewTask task) { }
}
