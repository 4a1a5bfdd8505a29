/*
 * Immutable offset and size pair, read and written as two consecutive 4-byte ints in the buffer's
 * current byte order, offset first; each call moves the buffer position 8 bytes.
 */
package com.solmetro.valnoro.sealer;

import java.nio.ByteBuffer;

public class StorageDescriptor {
    private final int mOffset;
    private final int mSize;

    public StorageDescriptor(int offset, int size) {
        this.mOffset = offset;
        this.mSize = size;
    }

    public static StorageDescriptor fromBuffer(ByteBuffer buffer) {
        int offset = buffer.getInt();
        int size = buffer.getInt();

        return new StorageDescriptor(offset, size);
    }

    public void write(ByteBuffer buffer) {
        buffer.putInt(mOffset);
        buffer.putInt(mSize);
    }

    public int getOffset() {
        return mOffset;
    }

    public int getSize() {
        return mSize;
    }

}
