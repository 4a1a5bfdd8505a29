// Stand-in of the container SDK (closed, not served): a file of the container's secure storage, here
// a java.io.File rooted in the app's own storage (files/gd/); a path already under that root stays.
package com.solmetro.gd.file;

import com.solmetro.gd.GDAndroid;

import java.io.IOException;

public class File extends java.io.File {
    public File(String pathname) {
        super(root(pathname));
    }

    public File(String parent, String child) {
        super(root(parent), child);
    }

    public File(java.io.File parent, String child) {
        super(root(parent.getPath()), child);
    }

    public static File createTempFile(String prefix, String suffix, java.io.File directory) throws IOException {
        java.io.File dir = new File(directory == null ? "tmp" : directory.getPath());
        dir.mkdirs();
        return new File(java.io.File.createTempFile(prefix, suffix, dir).getPath());
    }

    static String root(String path) {
        String root = new java.io.File(GDAndroid.getInstance().getContext().getFilesDir(), "gd").getPath();
        if (path.equals(root) || path.startsWith(root + separator)) {
            return path;
        }
        return path.startsWith(separator) ? root + path : root + separator + path;
    }
}
