/*
 * Exposes one local file through the VFS file interface, wrapping each opened RandomAccessFile in
 * a VFSSecureFileHandle built from the key and IV given at construction, so all reads and writes
 * go through that handle. Length, modification time and writability come straight from the
 * java.io.File, and delete always reports failure.
 */
package com.solmetro.valnoro.vfs.valnoro;

import com.solmetro.valnoro.vfs.VFSFile;
import com.solmetro.valnoro.vfs.VFSFileHandle;
import com.solmetro.valnoro.vfs.VFSRandomAccessFileHandle;
import com.solmetro.valnoro.vfs.secure.VFSSecureFileHandle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.Key;

public class VFSValnoroFile implements VFSFile {
    private final File file;
    private final Key key;
    private byte[] iv;

    public VFSValnoroFile(File file, Key key, byte[] iv) {
        this.file = file;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public VFSFileHandle open(String mode) throws IOException {
        // The mode goes straight to RandomAccessFile, so it must be one that class accepts, such
        // as "r" or "rw"; opening a missing file with "r" throws FileNotFoundException.
        VFSRandomAccessFileHandle randomAccessFileHandle = new VFSRandomAccessFileHandle(new RandomAccessFile(file, mode));
        return new VFSSecureFileHandle(randomAccessFileHandle, key, iv);
    }

    @Override
    public long lastModified() {
        return file.lastModified();
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public boolean isReadOnly() {
        // Read-only is judged from write permission alone, and canWrite is also false when the
        // file does not exist.
        return !file.canWrite();
    }

    @Override
    public boolean delete() {
        return false;
    }
}
