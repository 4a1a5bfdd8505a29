package com.solmetro.valnoro.vfs;

import java.io.IOException;

public interface VFSFile extends VFSElement {

    /***
     * open the file with the access mode as follows:
     * r - open for reading only. Invoking write() or truncate() throws an IOException.
     * rw - open for reading and writing.
     * rws - open for reading and writing, as well as synchronizing the file content and metadata.
     * rwd - open for reading and writing, as well as synchronizing the file content.
     *
     * @param mode access mode
     * @return VFSFileHandle for the open file
     */
    public VFSFileHandle    open(String mode) throws IOException;

    /***
     * isReadOnly returns true if the file is marked as readonly.
     *
     * @return whether file is readonly or not
     */
    public boolean          isReadOnly();

    /***
     * length returns the length of the file in bytes.
     *
     * @return length of file
     */
    public long             length();

    /***
     * delete attemps to delete a file from the filesystem.  It will return true if the
     * delete succeeds.
     */
    public boolean          delete();
}
