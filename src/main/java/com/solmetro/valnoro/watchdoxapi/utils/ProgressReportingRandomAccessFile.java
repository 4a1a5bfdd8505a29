/*
 * Wraps a read-write java.io.RandomAccessFile so that each write reports the running byte count to
 * an optional listener, tagged with a document id. It also holds a cancel flag for the copy loop
 * in StorageUtils to poll between writes. The other overrides forward straight to the superclass.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ProgressReportingRandomAccessFile extends RandomAccessFile implements ProgressReportingRAF {


    /**
     * Counts bytes written through this object since it was constructed, not the file length.
     * After seeking to the end of a 1000-byte file and writing 500 bytes, the listener gets 500.
     */
    private long mProgress = 0;
    private File mFile;
    /**
     * Only a flag. write does not read it, and stopping is left to the caller's loop.
     */
    private boolean isCancelled = false;

    private String mDocumentGuid;
    private ProgressReportingRAF.FileProgressListener mProgressListener;

    //
    // Constructors
    //

    public ProgressReportingRandomAccessFile(String docGuid, File file, ProgressReportingRAF.FileProgressListener listener) throws FileNotFoundException {
        // "rw" mode creates the file if it does not exist.
        super(file, "rw");
        mFile = file;
        mProgressListener = listener;
        mDocumentGuid = docGuid;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        // Counting happens after the write succeeds, so a chunk that throws IOException is neither
        // counted nor reported.
        super.write(buffer, offset, count);

        mProgress += count;

        if (null != mProgressListener) {
            mProgressListener.onProgress(mDocumentGuid, mProgress);
        }
    }

    @Override
    public File getFile() {
       return mFile;
    }

    @Override
    public void cancelOperation(){
        isCancelled = true;
    }

    @Override
    public boolean isOperationCancelled(){
        return isCancelled;
    }

    @Override
    public long length() throws IOException {
        return super.length();
    }

    @Override
    public void seek(long offset)
            throws IOException {
        super.seek(offset);
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

}
