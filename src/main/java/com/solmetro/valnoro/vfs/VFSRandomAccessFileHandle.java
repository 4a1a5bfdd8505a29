/*
 * Adapts a RandomAccessFile to the VFSFileHandle contract by passing each call straight through to
 * it. The caller opens the RandomAccessFile, and close releases it.
 */
package com.solmetro.valnoro.vfs;

import java.io.IOException;
import java.io.RandomAccessFile;

public class VFSRandomAccessFileHandle implements VFSFileHandle {

    private final RandomAccessFile raf;

    public VFSRandomAccessFileHandle(RandomAccessFile raf) {
        this.raf = raf;
    }

    @Override
    public int read(byte[] buf, int count) throws IOException {
        int bytesRead = raf.read(buf, 0, count);
        // RandomAccessFile returns -1 at end of file, and this maps that to 0 so callers only ever
        // see a byte count.
        return bytesRead == -1 ? 0 : bytesRead;
    }

    @Override
    public int write(byte[] buf, int count) throws IOException {
        raf.write(buf, 0, count);
        return count;
    }

    @Override
    public long seek(long offset, VFSSeekOrigin whence) throws IOException {
        // Turns the relative offset into an absolute position before seeking, so the returned
        // value is the new absolute position; for example, END with offset -4 on a 100-byte file
        // seeks to 96.
        switch (whence) {
            case START:
                break;
            case CURRENT:
                offset += raf.getFilePointer();
                break;
            case END:
                long length = raf.length();
                offset += length;
                break;
            default:
                throw new IOException("Unsupported seek origin: " + whence);
        }
        raf.seek(offset);
        return offset;
    }

    @Override
    public void close() throws IOException {
        raf.close();
    }

    @Override
    public void flush() throws IOException {
        // Syncs through the file descriptor so that written bytes reach the storage device, not
        // just the operating system.
        raf.getFD().sync();
    }

    @Override
    public long length() throws IOException {
        return raf.length();
    }

    @Override
    public void truncate(int len) throws IOException {
        raf.setLength(len);
    }
}
