package com.solmetro.valnoro.utils;

import com.solmetro.valnoro.upload.UploadTask;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The data of an upload chunk as it is sent: reading fails once the upload is cancelled, which
 * ends the request.
 */
public class ProgressReportingInputStream extends FilterInputStream {

    private final UploadTask mTask;

    public ProgressReportingInputStream(InputStream in, UploadTask task) {
        super(in);
        mTask = task;
    }

    @Override
    public int read() throws IOException {
        checkCancelled();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkCancelled();
        return super.read(b, off, len);
    }

    private void checkCancelled() throws IOException {
        if (mTask.isUploadCancelled()) {
            throw new IOException("Upload cancelled");
        }
    }
}
