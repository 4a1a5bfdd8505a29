/*
 * Gives the same progress reporting and cancel flag as ProgressReportingRandomAccessFile, but on
 * top of the SDK's RandomAccessFile class, with a secured file opened read-write. Writes add to a
 * running byte total that goes to the listener. Seek, length and close forward to the superclass.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import com.solmetro.gd.file.RandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The same progress reporting over the GD RandomAccessFile. file must be a com.solmetro.gd.file.File,
 * or the constructor throws ClassCastException.
 */
public class ProgressReportingRandomAccessFileForGood extends RandomAccessFile implements ProgressReportingRAF {


    /**
     * Bytes written since construction. Seeks do not change it.
     */
    private long mProgress = 0;
    private File mFile;
    private boolean isCancelled = false;

    private String mDocumentGuid;
    private FileProgressListener mProgressListener;

    //
    // Constructors
    //

    public ProgressReportingRandomAccessFileForGood(String docGuid, File file, FileProgressListener listener) throws FileNotFoundException {
        // The argument is cast before super runs, so the object is never built around an
        // unsuitable file.
        super((com.solmetro.gd.file.File) file, "rw");
        mFile = file;
        mProgressListener = listener;
        mDocumentGuid = docGuid;
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        super.write(buffer, offset, count);

        // Updated only after super.write returns, so a failed write is not reported.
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
    
    /**
     * This close declares no IOException. Code holding this concrete type needs no handler, but
     * calls made through ProgressReportingRAF still must handle it.
     */
    @Override
    public void close() {
        super.close();
    }

}
