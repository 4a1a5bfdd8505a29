/*
 * Builds the on-device paths used for temporary documents, the offline document store, cached
 * licenses, user-visible downloads and JSON files. In GD builds the paths are rooted at "/" and
 * handled by the GD file classes; otherwise they come from the Context's cache, files or
 * external-files directories. Most getters also create the folder they return, through
 * SecureStorageUtils.mkdirs or FileUtils.forceMkdir. Creation failures are logged or ignored, and
 * the path is still returned. A cache or license file path is the offline storage path plus the
 * url-encoded document id and an extension for its type.
 */
package com.solmetro.valnoro.storage;

import android.content.Context;
import android.os.Environment;

import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.watchdoxapi.utils.CacheStorageUtils;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Contains path configuration for offline storage and cache, including paths
 * for original, cache and license files within the offline storage.
 */
class StoragePathConfig {

    private static final String OFFLINE_STORAGE_DIRECTORY = "doc";
    private static final String TEMP_DOC_DIRECTORY = "cache";
    private static final String VALNORO_DOWNLOAD_DIRECTORY = "ValnoRo";
    /**
     * These extensions tell apart the files kept per document id in offline storage. The license
     * cache extension is derived from the license one, giving .license-sdk_cache.
     */
    private static final String ORIGINAL_EXTENSION = ".orig";
    private static final String ENCRYPTED_PDF_EXTENSION = ".data";
    private static final String ENCRYPTED_ORIGINAL_EXTENSION = ".datao";
    private static final String SDK_LICENSE_EXTENSION = ".license-sdk";
    private static final String SDK_LICENSE_CACHE_EXTENSION = SDK_LICENSE_EXTENSION + "_cache";

    /**
     * Root for all GD-build paths; those paths are absolute and end with a separator.
     */
    private static final String GD_ROOT_DIRECTORY = "/";
    private static final String JSON_DOWNLOAD_DIRECTORY = "bs3mur";

    /**
     * Gets the folder for temporary documents. In GD builds the folder is
     * created and the path ends with /.
     */
    public static String getTempDocumentDirectory(boolean isGDBuild, Context context) {

        String fileDirectory;

        if (isGDBuild) {
            fileDirectory = GD_ROOT_DIRECTORY + TEMP_DOC_DIRECTORY + File.separator;
            try {
                SecureStorageUtils.mkdirs(isGDBuild, fileDirectory);
            } catch (IOException e) {

            }

        } else {

            File fileTempCache = null;

            // The external cache is used only when storage is available and the platform returns a
            // directory, since getExternalCacheDir can return null; otherwise the internal cache
            // is used. Unlike the GD branch, this path has no trailing separator and no folder is
            // created.
            if (CacheStorageUtils.isExternalStorageAvailable() &&
                    context.getExternalCacheDir() != null) {
                fileTempCache = context.getExternalCacheDir();
            } else {
                fileTempCache = context.getCacheDir();
            }

            fileDirectory = fileTempCache.getAbsolutePath();
        }

        return fileDirectory;
    }

    /**
     * Uses the same base as getTempDocumentDirectory, then appends the account and creates that
     * folder in both builds.
     */
    public static String getTempDocumentDirectoryForAccount(boolean isGDBuild, Context context, String account) {

        String fileDirectory;

        if (isGDBuild) {
            fileDirectory = GD_ROOT_DIRECTORY + TEMP_DOC_DIRECTORY + File.separator;
        } else {

            File fileTempCache = null;

            if (CacheStorageUtils.isExternalStorageAvailable() &&
                    context.getExternalCacheDir() != null) {
                fileTempCache = context.getExternalCacheDir();
            } else {
                fileTempCache = context.getCacheDir();
            }

            fileDirectory = fileTempCache.getAbsolutePath();
        }

        // Example: a base of X and account "bob" give X/bob/, so callers can append a file name
        // directly.
        fileDirectory += File.separator + account + File.separator;

        try {
            SecureStorageUtils.mkdirs(isGDBuild, fileDirectory);
        } catch (IOException e) {
            LogConfig.logCacheDoc(true, "getTempDocumentDirectoryForAccount() :: Error :- " + fileDirectory + " " + e.toString());
        }

        return fileDirectory;
    }

    /**
     * Offline storage is in the app's internal files directory
     *
     * @return full path ending with /
     */
    public static String getOfflineStoragePath(boolean isGDBuild, Context context) {

        String path;

        // Example: with files dir F a non-GD build gets F/doc/; a GD build gets /doc/.
        if (isGDBuild) {
            path = GD_ROOT_DIRECTORY + OFFLINE_STORAGE_DIRECTORY + File.separator;
        } else {
            path = context.getFilesDir().getAbsolutePath() + File.separator + OFFLINE_STORAGE_DIRECTORY + File.separator;
        }

        try {
            SecureStorageUtils.mkdirs(isGDBuild, path);
        } catch (IOException e) {
            LogConfig.logCacheDoc(true, "getOfflineStoragePath() :: Error :- " + path + " " + e.toString());
        }

        return path;
    }

    /**
     * Selects which extension getCachedDocumentPathForDocID appends.
     */
    protected static enum CacheType {
        ENCRYPTED_PDF, ENCRYPTED_ORIGINAL, ORIGINAL;
    }

    /**
     * Gets the full path of the primary cache file
     *
     * @param docIdUrlEncoded : the docid to get
     * @param type            if pdf or original file
     * @return full path
     */
    public static String getCachedDocumentPathForDocID(boolean isGDBuild, Context context, String docIdUrlEncoded, CacheType type) {
        String typeString;
        switch (type) {
            case ENCRYPTED_PDF:
                typeString = ENCRYPTED_PDF_EXTENSION;
                break;
            case ENCRYPTED_ORIGINAL:
                typeString = ENCRYPTED_ORIGINAL_EXTENSION;
                break;
            // ORIGINAL is handled by the default branch.
            default:
                typeString = ORIGINAL_EXTENSION;
                break;
        }
        // Example: docId "abc" with ENCRYPTED_PDF gives <offline path>abc.data. Each call also
        // runs the mkdirs in getOfflineStoragePath.
        return getOfflineStoragePath(isGDBuild, context) + docIdUrlEncoded + typeString;
    }

    /**
     * Gets the full path of the license file
     */
    public static String getCacheLicensePathForDocId(boolean isGDBuild, Context context, String docIdUrlEncoded) {
        return getOfflineStoragePath(isGDBuild, context) +
                docIdUrlEncoded + SDK_LICENSE_EXTENSION;
    }

    /**
     * Gets the full path of the license cache file
     */
    public static String getLocalLicensePathDocId(boolean isGDBuild, Context context, String docIdUrlEncoded) {
        // Example: docId "abc" gives <offline path>abc.license-sdk_cache, alongside
        // abc.license-sdk.
        return getOfflineStoragePath(isGDBuild, context) +
                docIdUrlEncoded + SDK_LICENSE_CACHE_EXTENSION;
    }

    // region Downloaded Document Storage Path
    public static String getPathForDownloadedDoc(Context context, String currentAccountPath, FolderOrDocument doc) {
        // externalDirectory
        String externalDirectory = getBasePathForDownloadedDocs(context);
        // The folder is <downloads base>/<account path><doc folder>. doc.getFolder() is appended
        // with no separator of its own, so any separator before it must come from
        // currentAccountPath or the folder value.
        externalDirectory = externalDirectory + File.separator + currentAccountPath + doc.getFolder();
        externalDirectory = StorageUtils.escapeSpecialChars(externalDirectory);

        File directory = new File(externalDirectory);
        // Uses plain java.io.File; this method has no GD variant.
        if (!directory.exists() || !directory.isDirectory()) {
            directory.mkdirs();
            LogConfig.logCacheDoc(false, "getPathForDownloadedDoc() :: folder created : " + externalDirectory);
        }

        String documentPath = null;

        // Checked again after mkdirs, so a failed creation returns null instead of a path into a
        // missing folder.
        if (directory.exists() && directory.isDirectory()) {
            documentPath = externalDirectory;

            // A separator is added only when missing, so none is doubled before the document name.
            if (!documentPath.endsWith(File.separator)) {
                documentPath = documentPath + File.separator;
            }

            documentPath += doc.getName();

            // The full path is escaped as well, after the folder part was escaped before mkdirs.
            documentPath = StorageUtils.escapeSpecialChars(documentPath);
        }

        return documentPath;
    }

    public static String getBasePathForDownloadedDocs(Context context) {
        String basedir = null;

        // Null when there is no external Downloads directory; otherwise "<Downloads>/ValnoRo".
        if (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            basedir = directory.getAbsolutePath() + File.separator + VALNORO_DOWNLOAD_DIRECTORY;
        }
        return basedir;
    }
//endregion


    public static String getPathForJSON(Context context, String fileName) {

        // JSON files live in a fixed subfolder of internal files storage in every build.
        // forceMkdir creates it with any parents; a failure is only logged, so the returned path
        // may point into a missing folder.
        String folderForJsonFiles = context.getFilesDir().getAbsolutePath() + File.separator + JSON_DOWNLOAD_DIRECTORY;
        try {
            FileUtils.forceMkdir(new File(folderForJsonFiles));
        } catch (IOException e) {
            LogConfig.logCacheDoc(true, "getPathForJSON() :: Error :- " + folderForJsonFiles + " " + e.toString());
        }
        return folderForJsonFiles + File.separator + fileName;
    }
}
