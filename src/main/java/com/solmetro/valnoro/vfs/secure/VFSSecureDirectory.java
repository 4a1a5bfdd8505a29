/*
 * Exposes a real directory as a VFSDirectory. Lookups wrap existing entries as VFSSecureDirectory
 * or VFSSecureFile, so file handles obtained through it always come from VFSSecureFile.open.
 */
package com.solmetro.valnoro.vfs.secure;

import com.solmetro.valnoro.vfs.VFSDirectory;
import com.solmetro.valnoro.vfs.VFSElement;
import com.solmetro.valnoro.vfs.VFSFileHandle;

import java.io.File;
import java.io.IOException;

public class VFSSecureDirectory implements VFSDirectory {

    private final File underlayingDirectory;

    public VFSSecureDirectory(File underlayingDirectory) {
        this.underlayingDirectory = underlayingDirectory;
    }

    /**
     * list returns the files inside the given directory.
     */
    @Override
    public String[] list() {
        return underlayingDirectory.list();
    }

    /**
     * lookup gets the VFSFile for a filepath.
     */
    @Override
    public VFSElement lookupFile(String filepath) {
        File file = new File(underlayingDirectory, filepath);
        // Directories are checked before files, and a path that names neither an existing
        // directory nor an existing file yields null.
        if (file.isDirectory()) {
            return new VFSSecureDirectory(file);
        }
        if (file.isFile()) {
            return new VFSSecureFile(file);
        }
        return null;
    }

    /**
     * createFile creates a file in the given VFSDirectory with the given flags.
     */
    @Override
    public VFSFileHandle createFile(String name, String mode) throws IOException {
        if (name.indexOf("/") >= 0) {
            throw new IOException("'/' is not supported in filename");
        }
        // Refuses any name that already exists, as a file or a directory. The new file is then
        // opened in the given mode, and a RandomAccessFile mode such as "rw" creates it on disk.
        if (lookupFile(name) != null) {
            throw new IOException(name + ": file already exists");
        }
        return new VFSSecureFile(new File(underlayingDirectory, name)).open(mode);
    }

    @Override
    public long lastModified() {
        return underlayingDirectory.lastModified();
    }

}
