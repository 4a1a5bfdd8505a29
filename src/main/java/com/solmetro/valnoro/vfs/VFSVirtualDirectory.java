/*
 * Serves a fixed map of names to elements as a directory that cannot be written to. Nested paths
 * are resolved by recursing into child directories, and the modification time is the moment of
 * construction.
 */
package com.solmetro.valnoro.vfs;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class VFSVirtualDirectory implements VFSDirectory {

    private Map<String,? extends VFSElement> contents;
    private final long createTime;

    public VFSVirtualDirectory(Map<String,? extends VFSElement> dirContents) {
        contents = dirContents;
        createTime = new Date().getTime();
    }

    @Override
    public String[] list() {
        return contents.keySet().toArray(new String[contents.size()]);
    }

    @Override
    public VFSElement lookupFile(String filepath) throws IOException {
        // Leading and trailing slashes are stripped before the path is split once, so "/a/b/c/"
        // gives "a" and "b/c". Only the first segment is resolved here, and the rest goes to the
        // child directory.
        String [] parts = StringUtils.strip(filepath, "/").split("/", 2);

        VFSElement f = contents.get(parts[0]);
        if (parts.length > 1) {
            if (parts[1] != "" && f instanceof VFSDirectory) {
                return ((VFSDirectory)f).lookupFile(parts[1]);   // go in dir
            }
            return null;
        }
        return f;
    }

    @Override
    public long lastModified() {
        return createTime;
    }

    @Override
    public VFSFileHandle createFile(String filepath, String flags) throws IOException {
        throw new IOException("Create file not implemented");
    }

}
