// Stand-in of the container SDK (closed, not served): random access to a file of the container's
// storage (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class RandomAccessFile extends java.io.RandomAccessFile {
    public RandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
