package com.solmetro.valnoro.vfs;

import java.io.Closeable;
import java.io.IOException;

public interface VFSFileHandle extends Closeable {

    /***
     * read fills the given buffer with data from the current position in the file.
     * The current position is advanced by the number of bytes read.
     *
     * @param buf buffer to fill
     * @param count number of bytes to copy
     * @return number of bytes copied
     */
    public int      read(byte [] buf, int count) throws IOException;

    /***
     * write writes data to the file at the current position.
     *
     * @param buf buffer to write from
     * @param count number of bytes to use
     * @return number of bytes written
     */
    public int      write(byte [] buf, int count) throws IOException;

    /***
     * close closes the file.
     */
    public void     close() throws IOException;

    /***
     * seek moves the offset to the offset specified.
     *
     * @param offset number of bytes to change filepointer by
     * @param whence where to seek from (start, current or end)
     */
    public long     seek(long offset, VFSSeekOrigin whence) throws IOException;

    /***
     * length returns the length of a file in bytes.
     */
    public long     length() throws IOException;

    /***
     * truncate sets the file size as given.
     *
     * @param length of the file in bytes
     */
    public void     truncate(int length) throws IOException;

    public void     flush() throws IOException;
}
