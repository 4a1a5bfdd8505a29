// Stand-in of the container SDK (closed, not served): reads a file of the container's storage (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class FileInputStream extends java.io.FileInputStream {
    public FileInputStream(java.io.File file) throws FileNotFoundException {
        super(new File(file.getPath()).getAbsolutePath());
    }

    public FileInputStream(String path) throws FileNotFoundException {
        super(new File(path).getAbsolutePath());
    }
}
