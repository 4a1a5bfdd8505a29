// Stand-in of the container SDK (closed, not served): writes a file of the container's storage (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class FileOutputStream extends java.io.FileOutputStream {
    public FileOutputStream(File file) throws FileNotFoundException {
        super(file.getAbsolutePath());
    }

    public FileOutputStream(File file, boolean append) throws FileNotFoundException {
        super(file.getAbsolutePath(), append);
    }

    public FileOutputStream(String path) throws FileNotFoundException {
        super(new File(path).getAbsolutePath());
    }
}
