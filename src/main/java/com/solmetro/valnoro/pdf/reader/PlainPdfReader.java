/*
 * Loads the whole PDF into memory at construction, from the stream SecureStorageUtils returns for
 * the safeStorage flag, and serves blocks from that array.
 */
package com.solmetro.valnoro.pdf.reader;

import com.solmetro.valnoro.storage.SecureStorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class PlainPdfReader implements PDFFileReader {

    private int pdfSize = 0;
    private byte[] data;

    public PlainPdfReader(File pdfFile, boolean safeStorage) throws IOException {
        InputStream is = SecureStorageUtils.createInputStream(safeStorage, pdfFile);
        try {
            data = IOUtils.toByteArray(is);
            pdfSize = data.length;
        } finally {
            is.close();
        }
    }

    @Override
    public int readBlock(byte[] buffer, int position, int size) {
        // No clamping here: a range past the end throws IndexOutOfBoundsException, and the
        // requested size is always returned.
        System.arraycopy(data, position, buffer, 0, size);
        return size;
    }

    public int getSize() {
        return pdfSize;
    }

}
