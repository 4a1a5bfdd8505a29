// Stand-in of the container SDK (closed, not served): a file of the container's secure storage, here
// a java.io.File rooted in the app's own storage (files/gd/); a path already under that root stays.
// getPath() gives the path in the container's storage, as given; the absolute and canonical paths
// are the real file's, so that java.io reaches it.
package com.solmetro.gd.file;

import com.solmetro.gd.GDAndroid;

import java.io.IOException;

public class File extends java.io.File {
    private final String path;

    public File(String pathname) {
        super(root(pathname));
        path = new java.io.File(pathname).getPath();
    }

    public File(String parent, String child) {
        super(root(parent), child);
        path = new java.io.File(parent, child).getPath();
    }

    public File(java.io.File parent, String child) {
        super(root(parent.getPath()), child);
        path = new java.io.File(parent.getPath(), child).getPath();
    }

    public static File createTempFile(String prefix, String suffix, java.io.File directory) throws IOException {
        File dir = new File(directory == null ? "tmp" : directory.getPath());
        dir.mkdirs();
        return new File(dir, java.io.File.createTempFile(prefix, suffix, dir).getName());
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getAbsolutePath() {
        return super.getPath();
    }

    @Override
    public String getCanonicalPath() throws IOException {
        return new java.io.File(super.getPath()).getCanonicalPath();
    }

    static String root(String path) {
        String root = new java.io.File(GDAndroid.getInstance().getContext().getFilesDir(), "gd").getPath();
        new java.io.File(root).mkdirs();   // the container's storage is there from the start
        if (path.equals(root) || path.startsWith(root + separator)) {
            return path;
        }
        return path.startsWith(separator) ? root + path : root + separator + path;
    }
}
