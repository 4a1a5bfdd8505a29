package com.solmetro.valnoro.pdf.reader;

/**
 * The interface to provide abstraction for reading PDF documents
 * 
 */
public interface PDFFileReader {

	public int readBlock(byte[] buffer, int position, int size);
	public int getSize();
}
