/*
 * Reads and writes a 16-byte little-endian table of two StorageDescriptors, content first and
 * license second, each stored as two 4-byte integers.
 */
package com.solmetro.valnoro.sealer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SealedDocumentIndexTable {
    /**
     * Two descriptors of two 4-byte ints each: 2 × 8 = 16 bytes.
     */
    public static final int TABLE_SIZE = 16;

    private final StorageDescriptor mContentDescriptor;
    private final StorageDescriptor mLicenseDescriptor;

    public SealedDocumentIndexTable(StorageDescriptor mContentDescriptor, StorageDescriptor mLicenseDescriptor) {
        this.mContentDescriptor = mContentDescriptor;
        this.mLicenseDescriptor = mLicenseDescriptor;
    }

    public StorageDescriptor getContentDescriptor() {
        return mContentDescriptor;
    }

    public StorageDescriptor getLicenseDescriptor() {
        return mLicenseDescriptor;
    }

    /**
     * Byte order is set first because StorageDescriptor uses the buffer's order. Input shorter
     * than 16 bytes makes getInt throw BufferUnderflowException, and bytes past 16 are ignored.
     */
    public static SealedDocumentIndexTable fromBytes(byte[] bytes) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        StorageDescriptor contentDescriptor = StorageDescriptor.fromBuffer(buffer);
        StorageDescriptor licenseDescriptor = StorageDescriptor.fromBuffer(buffer);

        return new SealedDocumentIndexTable(contentDescriptor, licenseDescriptor);
    }

    public byte[] getBytes() {
        byte[] bytes = new byte[TABLE_SIZE];

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Written in the order fromBytes reads them, so the two round-trip.
        mContentDescriptor.write(buffer);
        mLicenseDescriptor.write(buffer);

        return bytes;
    }
}
