// Stand-in of the container SDK (closed, not served): random access to a file of the container's
// storage (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

public class RandomAccessFile extends java.io.RandomAccessFile {
    public RandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file.getAbsolutePath(), mode);
    }

    /** The container's close declares no checked exception (subclasses override it so). */
    @Override
    public void close() {
        try {
            super.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
