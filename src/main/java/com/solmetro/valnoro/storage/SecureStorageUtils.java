/*
 * Static helpers that let the storage code create, read, write, list, measure and delete files on
 * either of two file systems. Most methods take an isGDBuild flag and, when it is true, build the
 * GD File and stream classes instead of the java.io ones. Path-based overloads first turn the
 * string into a File through createFile, then hand it to the File-based overload. A blank path
 * therefore becomes a null File, which usually ends as a null or false result. The class also
 * names temp files from a hashed document id and logs the contents of a directory tree.
 */
package com.solmetro.valnoro.storage;

import android.text.TextUtils;

import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;

public class SecureStorageUtils {

    /**
     * Returns null for a null or empty path instead of throwing; fileExists and the stream
     * overloads pass this null on rather than failing.
     */
    public static File createFile(final boolean isGDBuild, final String filePath) {
        File file = null;

        if (!TextUtils.isEmpty(filePath)) {
            if (isGDBuild) {
                file = new com.solmetro.gd.file.File(filePath);
            } else {
                file = new File(filePath);
            }
        }

        return file;
    }

    /**
     * Returns null without creating anything when dirPath is blank. The directory File comes from
     * createFile with the same flag, so in GD builds the temp file is made through the GD class.
     * On the java.io branch, File.createTempFile throws IllegalArgumentException for a prefix
     * shorter than three characters.
     */
    public static File createTempFile(final boolean isGDBuild, final String prefix, final String suffix, final String dirPath)
            throws IOException {
        File file = null;

        if (!TextUtils.isEmpty(dirPath)) {
            File dirFile = createFile(isGDBuild, dirPath);
            if (isGDBuild) {
                file = com.solmetro.gd.file.File.createTempFile(prefix, suffix, dirFile);
            } else {
                file = File.createTempFile(prefix, suffix, dirFile);
            }
        }

        return file;
    }

    /**
     * Both parts must be non-empty, otherwise the result is null. The name is resolved relative to
     * dirPath, e.g. ("/cache/", "abc.tmp") gives /cache/abc.tmp.
     */
    public static File createFile(final boolean isGDBuild, final String dirPath, final String filePath) {
        File file = null;

        if (!TextUtils.isEmpty(dirPath) && !TextUtils.isEmpty(filePath)) {
            if (isGDBuild) {
                file = new com.solmetro.gd.file.File(dirPath, filePath);
            } else {
                file = new File(dirPath, filePath);
            }
        }

        return file;
    }

    /**
     * Uses tempFilePath as the directory and fileGUID as the name, so it returns null when either
     * is blank; the fileGUID check happens inside createFile. Only a File object is built; nothing
     * is created on disk.
     */
    public static File createTempFileByGuid(final boolean isGDBuild, String fileGUID, String tempFilePath) throws IOException {
        File file = null;
        if (!TextUtils.isEmpty(tempFilePath)) {
            file = createFile(isGDBuild, tempFilePath, fileGUID);
        }
        return file;
    }

    /**
     * Gives the same name for the same document and version every time by hashing docGUID plus an
     * optional "_version". Example: docGUID "abc", version "2" and a null extension hash "abc_2"
     * into "<md5 hex>.pdf.tmp".
     */
    public static String getTempFileName(String docGUID, String version, String extension) {
        String fileName = null;
        if (extension == null) {
            extension = "pdf";
        }
        String hashInput = docGUID == null ? null : docGUID + (version == null ? "" : ("_" + version));
        try {
            String hash = HashUtils.getMD5HashHexForDocGUID(hashInput);
            fileName = hash + ("." + extension) + ".tmp";
        } catch (NoSuchAlgorithmException e) {
            WDLog.getLog().printStackTrace(e);
            fileName = hashInput + ("." + extension) + ".tmp";
        }

        return fileName;

    }

    /**
     * Deletes <tempPath>/<username> with everything under it. A blank tempPath or a missing folder
     * returns at once, and delete failures are only logged.
     */
    public static void removeTmpDirForAccount(final boolean isGDBuild, String tempPath, String username) {
        if (TextUtils.isEmpty(tempPath)) {
            return;
        }
        tempPath += File.separator + username;
        File folder = createFile(isGDBuild, tempPath);

        if (!folder.exists()) {
            return;
        }
        try {
            FileUtils.deleteDirectory(folder);
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    //region INPUT
    public static InputStream createInputStream(final boolean isGDBuild, final File file) throws FileNotFoundException {
        // A null file gives a null stream rather than an exception, so callers must check for
        // null; a file that is missing still raises FileNotFoundException.
        InputStream inputStream = null;
        try {
            if (file != null) {
                if (isGDBuild) {
                    inputStream = new FileInputStream(file);
                } else {
                    inputStream = new java.io.FileInputStream(file);
                }
            }
        } catch (FileNotFoundException e) {
            throw e;
        }

        return inputStream;
    }

    public static InputStream createInputStream(final boolean isGDBuild, final String filePath) throws FileNotFoundException {
        InputStream inputStream = null;
        try {
            // A blank path becomes a null File here and therefore a null stream.
            File file = createFile(isGDBuild, filePath);
            inputStream = createInputStream(isGDBuild, file);
        } catch (FileNotFoundException e) {
            throw e;
        }

        return inputStream;
    }
//endregion

    //region OUTPUT
    public static OutputStream createOutputStream(final boolean isGDBuild, final File file) throws IOException {
        // An existing file is deleted and recreated first, so writing always starts from an empty
        // file. Returns null when file is null. In GD builds file must be a com.solmetro.gd.file.File
        // for the cast to work.
        OutputStream outputStream = null;

        try {
            if (file != null) {
                if (file.exists())
                    file.delete();
                // createNewFile runs after the delete so the stream opens on a freshly created
                // empty file; its boolean result is not checked.
                file.createNewFile();
                if (isGDBuild) {
                    outputStream = new FileOutputStream((com.solmetro.gd.file.File) file);
                } else {
                    outputStream = new java.io.FileOutputStream(file);
                }
            }
        } catch (IOException e) {
            throw e;
        }
        return outputStream;
    }

    public static OutputStream createOutputStream(final boolean isGDBuild, final String filePath) throws IOException {
        OutputStream outputStream = null;
        try {
            // A blank filePath yields a null File, which the overload turns into a null stream
            // without touching the disk.
            File file = createFile(isGDBuild, filePath);
            outputStream = createOutputStream(isGDBuild, file);
        } catch (IOException e) {
            throw e;
        }
        return outputStream;
    }
//endregion

    public static boolean fileExists(boolean isGDBuild, String path) {
        File file = createFile(isGDBuild, path);
        // False for a blank path, because createFile then returns null.
        return file != null ? file.exists() : false;
    }

    /**
     * Returns true for a blank path and false when the path does not exist. A directory's children
     * are deleted first, and the result is true only if every child and the directory itself were
     * removed. Entries that are neither a file nor a directory count as success.
     */
    public static boolean delete(boolean isGDBuild, String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = createFile(isGDBuild, path);
        if (file == null || !file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            boolean result = true;
            File[] files = file.listFiles();
            for (File child : files) {
                // Each child is resolved again by path through createFile, so the recursion keeps
                // using the same file-system variant.
                result &= delete(isGDBuild, child.getPath());
            }

            // Non-short-circuit &= still attempts every delete after one fails, so as much as
            // possible is removed.
            result &= file.delete();
            return result;
        } else if (file.isFile()) {
            return file.delete();
        } else {
            return true;
        }

    }

    /**
     * True only when mkdirs actually created something. An existing directory, a blank path or a
     * failed creation all return false, so false does not mean the directory is missing.
     */
    public static boolean mkdirs(boolean isGDBuild, String path) throws IOException {
        if (!TextUtils.isEmpty(path)) {
            File file = createFile(isGDBuild, path);
            if (file != null) {
                if (!file.exists() || !file.isDirectory()) {
                    return file.mkdirs();
                }
            }
        }

        return false;
    }

    /**
     * Null when the argument is null, missing or not a directory, which lets callers tell those
     * cases apart from an empty directory.
     */
    public static File[] listFiles(final File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            return file.listFiles();
        } else {
            return null;
        }
    }

    public static File[] listFiles(boolean isGDBuild, String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = createFile(isGDBuild, path);
            return listFiles(file);
        } else {
            return null;
        }
    }

    /**
     * Size in bytes: the length of a file, or the recursive sum of a directory's files. Blank or
     * missing paths give 0. Example: a folder holding a 10-byte file and a subfolder with a 5-byte
     * file reports 15.
     */
    public static long getFileSize(boolean isGDBuild, String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = createFile(isGDBuild, path);
            if (file.exists()) {
                if (file.isDirectory()) {
                    long size = 0;
                    for (File child : file.listFiles()) {
                        size += (child.isDirectory() ? getFileSize(isGDBuild, child.getPath()) : child.length());
                    }
                    return size;
                } else if (file.isFile()) {
                    return file.length();
                }


            }
        }
        return 0;
    }


    /**
     * Logs one line per entry, with "/" after directory names and a formatted size after file
     * names. It recurses with two more spaces of indent when logSubFolders is set, and logs
     * nothing for a missing or empty dir.
     */
    private static void logDirectoryContentsInternal(File dir, String indent, boolean logSubFolders) {
        File[] files = listFiles(dir);

        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    LogConfig.logStorage(false, "    " + indent + file.getName() + "/");
                    if (logSubFolders) {
                        logDirectoryContentsInternal(file, indent + "  ", logSubFolders);
                    }
                } else {
                    LogConfig.logStorage(false, "    " + indent + file.getName() + " (" + CacheStorageUtils.getSizeInString(file.length()) + ")");
                }
            }
        }
    }

    /**
     * Frames the listing between separator lines, with the optional message and the path as a
     * header; nothing is logged for a blank path.
     */
    public static void logDirectoryContents(boolean isGDBuild, String directoryPath, String message, boolean logSubFolders) {
        if (!TextUtils.isEmpty(directoryPath)) {
            LogConfig.logStorage(false, "    =========================================================");
            if (!TextUtils.isEmpty(message)) {
                LogConfig.logStorage(false, "    " + message);
            }
            LogConfig.logStorage(false, "    Directory contents of '" + directoryPath + "'");
            LogConfig.logStorage(false, "    =========================================================");

            File dir = createFile(isGDBuild, directoryPath);
            logDirectoryContentsInternal(dir, "  ", logSubFolders);
            LogConfig.logStorage(false, "    =========================================================");
        }
    }

}
