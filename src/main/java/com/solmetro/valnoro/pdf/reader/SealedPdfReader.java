/*
 * Decrypts a sealed PDF fully into memory at construction and serves blocks from that buffer. The
 * size comes from the Unsealer table of contents and the cipher mode from the document info read
 * through a second handle; failures inside the try are logged and rethrown as IOException.
 */
package com.solmetro.valnoro.pdf.reader;

import android.text.TextUtils;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.sealer.Unsealer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SealedPdfReader implements PDFFileReader {

    private final int pdfSize;
    private byte[] data;

    public SealedPdfReader(File pdfFile, byte[] decKey) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(pdfFile, "r");
        RandomAccessFile fileForDocInfo = null;
        try {
            fileForDocInfo = new RandomAccessFile(pdfFile, "r");
            pdfSize = new Unsealer().extractToc(raf).getContentDescriptor().getSize();
            data = new byte[pdfSize];
            int bufSize = 4096;

            String blockCipherMode = new Unsealer().extractDocumentInfo(fileForDocInfo).getBlockCipherMode();
            if (TextUtils.isEmpty(blockCipherMode)) {
                // An empty or missing mode in the document info falls back to ECB.
                blockCipherMode = "ECB";
            }

            InputStream inputStream = new Unsealer().getInputStream(raf, decKey, 0, blockCipherMode);

            int curSize = 0;

            // Decrypt straight into the content buffer, never past its end
            int num = inputStream.read(data, 0, Math.min(bufSize, data.length));
            while (num > 0) {
                curSize += num;
                // The loop ends once read returns 0 or less; when the buffer is full the length
                // asked for becomes 0, so read returns 0.
                num = inputStream.read(data, curSize, Math.min(bufSize, data.length - curSize));
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            throw new IOException(e);
        } finally {
            raf.close();
            if (fileForDocInfo != null) {
                fileForDocInfo.close();
            }
        }
    }

    @Override
    public int readBlock(byte[] buffer, int position, int size) {
        int i = 0;
        // Copies at most size bytes, stopping at the end of the content, and returns the count; a
        // position at or past the end gives 0.
        while(i < size && i + position < data.length) {
            buffer[i] = data[i + position];
            i++;
        }
        return i;
    }

    public int getSize() {
        return pdfSize;
    }

}
