/*
 * Picks a cache provider for API requests and offers static helpers for per-account temporary
 * files, cache size, license data and copying cached original documents. Providers live in a
 * name-keyed map filled in the constructor, and getStorageForRequest returns the first one whose
 * isRequestSupported accepts the request. The static helpers choose the secure file variant when
 * isGoodAccount is true, and some also choose it when isBlackBerryDynamicsApp is true. Per-account
 * temp directories are named by the decimal hash code of the account name.
 */
package com.solmetro.valnoro.storage;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRAF;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * This class highlights our security mechanism and how we decide which mode of document encryption we need to use
 * when saving/getting bytes to disk.
 * Developers should use this class whenever they need to fetch or save any data to the disk.
 *
 * @see com.solmetro.valnoro.storage.DocumentStorage
 */
public class SecureStorageManager {

    /**
     * Keyed by fixed provider names. HashMap iteration order is unspecified, so if both providers
     * accepted one request, which one wins is not defined here.
     */
    HashMap<String, SecureStorageProvider> mSecureStorageProviderList = new HashMap();

    public SecureStorageManager() {
        mSecureStorageProviderList.put("DOCUMENT_STORAGE", new DocumentStorage());
        mSecureStorageProviderList.put("METADATA_STRUCTURE_STORAGE", new MetadataStructureStorage());
    }

    /**
     * Returns the first provider that accepts the request, or null when none does, so callers must
     * handle a null provider.
     */
    public <T> SecureStorageProvider getStorageForRequest(Context context, Request<T> request) {
        Set<String> keys = mSecureStorageProviderList.keySet();
        Iterator<?> itr = keys.iterator();
        String keyName;
        while (itr.hasNext()) {
            keyName = (String) itr.next();
            SecureStorageProvider secureStorageProvider = mSecureStorageProviderList.get(keyName);
            if (secureStorageProvider.isRequestSupported(context, request)) {
                return secureStorageProvider;
            }
        }

        return null;
    }

    /**
     * With a null guid, creates a temp file in the shared temp document directory and schedules it
     * for deletion at JVM exit. With a guid, names the file by guid inside the account's
     * directory. Example: an account named "a" has hashCode 97, so its directory name is "97"; a
     * negative hash gives a leading minus sign. A null account or empty name passes null as the
     * directory name.
     */
    public static File createTmpFileForDocument(Context context, Account account, String guid) throws IOException {

        File tempFile = null;
        boolean isGoodAccount = ValnoRoAccountManager.isGoodAccount(context, account);
        if (guid == null) {
            tempFile = SecureStorageUtils.createTempFile(isGoodAccount, "prefix", "extension", StoragePathConfig
                    .getTempDocumentDirectory(isGoodAccount, context));
            if (tempFile.exists()) {
                tempFile.createNewFile();
            }
            tempFile.deleteOnExit();
        } else {
            tempFile = SecureStorageUtils.createTempFileByGuid(isGoodAccount, guid, StoragePathConfig
                    .getTempDocumentDirectoryForAccount(isGoodAccount, context, (account != null &&
                            !TextUtils.isEmpty(account.name)) ? Integer.toString(account.name.hashCode()) : null));
        }

        return tempFile;
    }

    /**
     * Joins the account's temp directory and filePath by plain concatenation, so the separator
     * must come from one of them. Returns null when there is no named account.
     */
    public static String getTmpFilePathForDocument(Context context, Account account, String filePath) throws IOException {

        if (account != null && !TextUtils.isEmpty(account.name)) {
            String accountDir = Integer.toString(account.name.hashCode());
            return StoragePathConfig.getTempDocumentDirectoryForAccount(ValnoRoAccountManager.isGoodAccount(context, account), context, accountDir) + filePath;
        }

        return null;
    }

    /**
     * Checks filePath exactly as given, without joining it to any account directory. The account
     * only gates the check and chooses the secure or plain mode.
     */
    public static boolean tempFilePathExists(Context context, Account account, String filePath) throws IOException {
        if (account != null && !TextUtils.isEmpty(account.name)) {
            return SecureStorageUtils.fileExists(ValnoRoAccountManager.isGoodAccount(context, account), filePath);
        }
        return false;
    }

    /**
     * Deletes only the directory named by the account-name hash under the shared temp directory.
     * Does nothing for a missing or unnamed account.
     */
    public static void removeTmpDirForAccount(Context context, Account account) {
        boolean isGoodAccount = ValnoRoAccountManager.isGoodAccount(context, account);
        if (account != null && !TextUtils.isEmpty(account.name)) {
            String accountDir = Integer.toString(account.name.hashCode());
            final String tmpDirFullPath = StoragePathConfig.getTempDocumentDirectory(isGoodAccount, context);
            SecureStorageUtils.removeTmpDirForAccount(isGoodAccount, tmpDirFullPath, accountDir);
        }
    }

    public static File createTmpFileForDocument(Context context, Account account) throws IOException {
        return createTmpFileForDocument(context, account, null);
    }

    /**
     * @param account - BD account
     * @return - cache size in long
     * <p/>
     * Get size of local cache
     * <p/>
     */
    public static long getLocalCacheSize(Context context, Account account) {
        // Measures the offline storage path. The secure variant is chosen for a BlackBerry
        // Dynamics app even when isGoodAccount is false.
        boolean isGoodAccount = ValnoRoAccountManager.isGoodAccount(context, account) || GDUtils.isBlackBerryDynamicsApp(context);
        return SecureStorageUtils.getFileSize(isGoodAccount, StoragePathConfig.getOfflineStoragePath(isGoodAccount, context));
    }

    public static String getLocalLicense(Context context, Account account, String guid) throws IOException {
        return DocumentStorage.getLocalDocumentLicense(context, account, guid);
    }

    public static String getDocumentPath(Context context, String accountGuid, FolderOrDocument item) {
        return StoragePathConfig.getPathForDownloadedDoc(context, accountGuid, item);
    }

    public static String getJSONPath(Context context, String accountGuid) {
        return StoragePathConfig.getPathForJSON(context, accountGuid);
    }

    /**
     * Copies the cached ORIGINAL version of the document into fileto with progress reporting.
     * Returns false when no cached original exists, when the copy returns -1, or on an I/O error,
     * and true otherwise.
     */
    public static boolean copyOriginalDocument(Context context, Account account, FolderOrDocument item, ProgressReportingRAF fileto) {
        boolean isGoodAccount = ValnoRoAccountManager.isGoodAccount(context, account) || GDUtils.isBlackBerryDynamicsApp(context);
        boolean isSuccessfull = true;
        String guid = item.getGuid();
        String filePath = StoragePathConfig.getCachedDocumentPathForDocID(isGoodAccount, context, guid, StoragePathConfig.CacheType.ORIGINAL);
        if (!SecureStorageUtils.fileExists(isGoodAccount, filePath)) {
            return false;
        }

        try {
            if (-1 == StorageUtils.copyWithProgressUpdate(SecureStorageUtils.createInputStream(isGoodAccount, filePath), fileto)) {
                isSuccessfull = false;
            }
        } catch (FileNotFoundException e) {
            Log.e("Original", "Error : " + e.toString());
            isSuccessfull = false;
        } catch (IOException e) {
            Log.e("Original", "Error : " + e.toString());
            isSuccessfull = false;
        }
        return isSuccessfull;
    }

    public static void updateCachedLicense(Context context, Account account, String guid) {
        DocumentStorage.updateCachedLicense(context, account, guid);
    }

    public static Date getEncryptedFileCreatedDate(Context context, Account account, String guid) {
        return DocumentStorage.getEncryptedFileCreatedDate(context, account, guid);
    }

}
