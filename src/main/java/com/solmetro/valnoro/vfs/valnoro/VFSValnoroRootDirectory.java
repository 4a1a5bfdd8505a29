/*
 * Acts as a VFS root directory that resolves names to encrypted documents kept under the app's
 * files directory in doc/so. A lookup strips the extension from the name, appends .enc and returns
 * a VFSValnoroFile whose AES key and IV are both cut from the one content key passed to the
 * constructor, so every file looked up shares that key. Listing returns no names, lastModified is
 * zero and creating a file throws IOException.
 */
package com.solmetro.valnoro.vfs.valnoro;

import android.content.Context;

import com.solmetro.valnoro.model.WorkspaceList;
import com.solmetro.valnoro.vfs.VFSDirectory;
import com.solmetro.valnoro.vfs.VFSElement;
import com.solmetro.valnoro.vfs.VFSFileHandle;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FilenameUtils;

public class VFSValnoroRootDirectory implements VFSDirectory {

    private final Context appContext;
    private final ValnoRoAPIClient mAPIClient;
    private final byte[] currentDocumentContentKey;

    private WorkspaceList cachedWorkspaceList;

    public VFSValnoroRootDirectory(Context context, ValnoRoAPIClient client, byte[] key) {
        appContext = context;
        mAPIClient = client;
        currentDocumentContentKey = key;
    }

    @Override
    public long lastModified() {
        return 0;
    }

    @Override
    public String[] list() throws IOException {
        // With an empty listing, documents can only be reached by name through lookupFile.
        return new String[0];
    }

    @Override
    public VFSElement lookupFile(String name) throws IOException {
        // For example "abc.pdf" becomes "abc" and maps to doc/so/abc.enc; only the last extension
        // is removed, so "a.b.pdf" gives "a.b".
        String documentUid = FilenameUtils.removeExtension(name);
        File documentFolder = new File(appContext.getFilesDir(), "doc/so");
        // First 16 bytes of the content key are the AES key, the next 16 the IV
        SecretKeySpec securityKey = new SecretKeySpec(Arrays.copyOfRange(currentDocumentContentKey, 0, 16), "AES");
        // The content key is expected to hold at least 32 bytes; bytes past index 31 are not used.
        byte[] iv = Arrays.copyOfRange(currentDocumentContentKey, 16, 32);
        return new VFSValnoroFile(new File(documentFolder, documentUid + ".enc"), securityKey, iv);
    }

    @Override
    public VFSFileHandle createFile(String name, String mime) throws IOException {
        throw new IOException("Creating a file under ValnoroRoot directory is not supported");
    }
}
