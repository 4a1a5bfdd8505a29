package com.solmetro.valnoro.vfs;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VFSInMemoryFileHandle implements VFSFileHandle {

    private ByteBuffer buffer;
    private int length;

    public VFSInMemoryFileHandle(int capacity) {
        buffer = ByteBuffer.allocateDirect(capacity);
    }

    VFSInMemoryFileHandle(int capacity, byte[] bytes) {
        this(capacity);
        buffer.put(bytes);
        ((Buffer) buffer).position(0);
        length = bytes.length;
    }

    byte[] getBytes() {
        byte[] result = new byte[length];
        int pos = buffer.position();
        ((Buffer) buffer).position(0);
        buffer.get(result);
        ((Buffer) buffer).position(pos);
        return result;
    }

    /***
     * read fills the given buffer with data from the current position in the file.
     * The current position is advanced by the number of bytes read.
     *
     * @param buf buffer to fill
     * @param count number of bytes to copy
     * @return number of bytes copied
     */
    @Override
    public int read(byte[] buf, int count) throws IOException {
        if (count + buffer.position() > length) {
            count = Math.max(0, length - buffer.position());
        }

        buffer.get(buf, 0, count);
        return count;
    }

    /***
     * write writes data to the buffer at the current position.
     *
     * @param buf   buffer to write from
     * @param count number of bytes to use
     * @return number of bytes written
     */
    @Override
    public int write(byte[] buf, int count) throws IOException {
        buffer.put(buf, 0, count);

        int pos = buffer.position();
        if (pos > length) {
            length = pos;
        }

        return count;
    }

    /***
     * flush does nothing with in memory file handle
     */
    @Override
    public void flush() throws IOException {
        // do nothing
    }

    /***
     * close null the buffer to free the memory.
     */
    @Override
    public void close() throws IOException {
        buffer = null;
    }

    /***
     * seek moves the offset to the offset specified.
     *
     * @param offset number of bytes to change filepointer by
     * @param whence where to seek from (start, end, current)
     */
    @Override
    public long seek(long offset, VFSSeekOrigin whence) throws IOException {
        switch (whence) {
            case START: {
                ((Buffer) buffer).position((int) offset);
                break;
            }
            case CURRENT: {
                ((Buffer) buffer).position((int) (buffer.position() + offset));
                break;
            }
            case END: {
                ((Buffer) buffer).position((int) (length + offset));
                break;
            }
        }
        return buffer.position();
    }

    /***
     * length returns the length of a file in bytes.
     */
    @Override
    public long length() throws IOException {
        return length;
    }

    /***
     * truncate sets the file size as given.
     *
     * @param len of the file in bytes
     */
    @Override
    public void truncate(int len) throws IOException {
        length = len;
    }

    public VFSInMemoryFileHandle copy() {
        return new VFSInMemoryFileHandle(buffer.capacity(), getBytes());
    }
}
