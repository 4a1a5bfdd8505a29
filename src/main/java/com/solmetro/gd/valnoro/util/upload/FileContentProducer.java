package com.solmetro.gd.valnoro.util.upload;

import org.apache.http.entity.ContentProducer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a request body from a stream, for an EntityTemplate.
 */
public class FileContentProducer implements ContentProducer {
    private final InputStream in;

    public FileContentProducer(InputStream in) {
        this.in = in;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }
}
