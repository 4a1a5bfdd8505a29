/*
 * Wraps a java.io.File as a VFSFile whose handles encrypt and decrypt its content. Metadata calls
 * go straight to the File.
 */
package com.solmetro.valnoro.vfs.secure;

import com.solmetro.valnoro.vfs.VFSFile;
import com.solmetro.valnoro.vfs.VFSFileHandle;
import com.solmetro.valnoro.vfs.VFSRandomAccessFileHandle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

public class VFSSecureFile implements VFSFile {

    private File file;

    public VFSSecureFile(File file) {
        this.file = file;
    }

    @Override
    public VFSFileHandle open(String mode) throws IOException {
        try {
            // The MD5 digest of the absolute path gives 16 bytes, which serve as both the AES key
            // and the base counter, so a given path always yields the same key. Moving the file
            // changes the key it derives.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(file.getAbsolutePath().getBytes());
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            return new VFSSecureFileHandle(new VFSRandomAccessFileHandle(new RandomAccessFile(file, mode)), key, keyBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("Key generation failed", e);
        }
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
        // A file counts as read-only when this process may not write to it.
        return !file.canWrite();
    }

    @Override
    public boolean delete() {
        return file.delete();
    }
}
