package com.solmetro.valnoro.vfs;

import java.io.IOException;

public interface VFSDirectory extends VFSElement {

    /**
     * list returns the files inside the cwd VFSDirectory.
     */
    public String[]         list() throws IOException;

    /**
     * lookup gets the VFSFile for a filepath.
     */
    public VFSElement       lookupFile(String filepath) throws IOException;

    /**
     * createFile creates a file in the given VFSDirectory with the given flags.
     */
    public VFSFileHandle    createFile(String filepath, String flags) throws IOException;
}
