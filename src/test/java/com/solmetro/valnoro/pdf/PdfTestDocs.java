package com.solmetro.valnoro.pdf;

import com.solmetro.valnoro.TestServer;

/** Documents for the PDF jobs' tests. */
final class PdfTestDocs {
    /** A small PDF with one line of text on each page. */
    static byte[] pdf(String... pages) {
        return TestServer.pdf(pages);
    }
}
