package com.solmetro.valnoro.pdf;

import java.nio.charset.StandardCharsets;

/** Documents for the PDF jobs' tests. */
final class PdfTestDocs {
    /** A small PDF with one line of text on each page. */
    static byte[] pdf(String... pages) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        java.util.List<Integer> offs = new java.util.ArrayList<>();
        int n = pages.length;
        String kids = "";
        for (int i = 0; i < n; i++) kids += (4 + 2 * i) + " 0 R ";
        String[] objs = new String[3 + 2 * n];
        objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        objs[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < n; i++) {
            objs[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>";
            String s = "BT /F1 24 Tf 30 340 Td (" + pages[i] + ") Tj ET";
            objs[4 + 2 * i] = "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream";
        }
        for (int i = 0; i < objs.length; i++) {
            offs.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
