/*
 * Reads PDF bytes from an Android raw resource, reopening the resource on every call instead of
 * keeping a stream, so each block read and size query stands alone.
 */
package com.solmetro.valnoro.pdf.reader;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class to provide reading PDF content from a raw resource
 * 
 */
public class ResourcePDFReader implements PDFFileReader {
	private static final String TAG = ResourcePDFReader.class.getName();
	private final Context context;
	private final int resourceId;

	public ResourcePDFReader(Context context, int resourceId) {
		this.context = context;
		this.resourceId = resourceId;
	}

	public int readBlock(byte[] buffer, int position, int size) {
		if (size <= 0) {
			return 0;
		}

		InputStream is = context.getResources().openRawResource(resourceId);

		try {
			// Skipping short of position means the offset cannot be reached, reported as 0 bytes
			// read; read itself may return fewer than size, or -1 at end of stream.
			long skipped = is.skip(position);
			if (skipped != position) {
				return 0;
			}

			return is.read(buffer, 0, size);
		} catch (IOException e) {
			Log.e(TAG, "Could not read from PDF file", e);
			return 0;
		} finally {
			closeQuietly(is);
		}
	}

	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			Log.w(TAG, "Could not close PDF resource stream", e);
		}
	}

	public int getSize() {
		try {
			InputStream is = context.getResources().openRawResource(resourceId);
			try {
				// available() on a freshly opened stream is taken as the total size; failures are
				// logged and give 0.
				return is.available();
			} finally {
				closeQuietly(is);
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not determine PDF resource size", e);
		}

		return 0;
	}

}
