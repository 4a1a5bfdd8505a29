package com.solmetro.valnoro.vfs;

public interface VFSElement {

    /***
     * lastModified is the number of milliseconds (since Jan 1, 1970 UTC) when
     * the file was last modified.
     *
     * @return last modification timestamp
     */
    public long         lastModified();
}
