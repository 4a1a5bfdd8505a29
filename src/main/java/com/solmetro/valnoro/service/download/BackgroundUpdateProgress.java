package com.solmetro.valnoro.service.download;

/**
 * Receives the progress of a file being cached or uploaded, by item id (a document's guid).
 */
public interface BackgroundUpdateProgress {

    void setProgress(String itemId, int percentCompleted);

    /**
     * Progress in bytes; unless overridden it is handed on as a percentage.
     */
    default void setProgress(String itemId, long processedBytes, long totalBytes) {
        setProgress(itemId, totalBytes > 0 ? (int) (processedBytes * 100 / totalBytes) : 0);
    }
}
