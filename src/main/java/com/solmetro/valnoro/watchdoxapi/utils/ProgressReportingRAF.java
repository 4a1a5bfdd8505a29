package com.solmetro.valnoro.watchdoxapi.utils;

import java.io.File;
import java.io.IOException;

/*
* ProgressReportingRAF proxies the methods of a random access file and reports written bytes to a progress listener.
* */
public interface ProgressReportingRAF {
    /**
     * Implementations pass the running total of written bytes to their listener after each write.
     */
    void write(byte[] buffer, int offset, int length) throws IOException;

    File getFile();

    void cancelOperation();

    boolean isOperationCancelled();

    long length() throws IOException;

    void seek(long offset) throws IOException;

    void close() throws IOException;

    public interface FileProgressListener {
        /**
         * In the shown implementations, fileLengthSoFar counts bytes written through that object
         * since construction.
         */
        void onProgress(String docGuid, long fileLengthSoFar);
    }
}
