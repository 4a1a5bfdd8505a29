/*
 * Stores and reads per-document cache files: a license and three kinds of document copy, each
 * keyed by a document ID. Most entry points first compute gdDocument from the account check or the
 * app check. They then pass that flag, the ID and an API type to getFilePathForAPIType, which
 * picks the StoragePathConfig path, and SecureStorageUtils opens, creates or deletes the file
 * under the same flag. Request-based reads and the license save run through the provider
 * interface, while static helpers let callers save, read or delete files directly. Saves made
 * through saveInputStream write a temporary sibling file and then rename it into place.
 */
package com.solmetro.valnoro.storage;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.LicenseWrapper;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Request;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIType;
import com.solmetro.valnoro.watchdoxapi.utils.JSONMapper;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;
import com.valnoro.good.GDUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashSet;

public class DocumentStorage extends BaseStorageProvider
{
    /**
     * Appended to the target path to name the temporary file that saveInputStream writes before
     * renaming; for example, a target "doc.bin" is first written as "doc.bin.valnoro".
     */
    private static final String TEMP_SUFFIX = ".valnoro";


    /**
     * Reads the cached file that matches the request. A license is parsed from JSON into the
     * request's result type, while the three document types come back as an open InputStream that
     * the caller must close. The unchecked cast relies on T being InputStream for those types. Any
     * other type, or a missing file, gives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getResultForRequest( Context context, Request<T> request )
    {
        T result = null;
        ValnoRoAPIType apiType = request.getAPIType();

        String cacheFileToRead = getFilePathForAPIType( context, request );
        // True when either check passes; the flag goes to each path and stream call so that reads
        // resolve paths the same way the saves did for that account.
        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, request.getAccount())
                || GDUtils.isBlackBerryDynamicsApp(context);

        switch ( apiType )
        {
            case GET_LICENSE:
                result = getModelFromJSON( gdDocument, cacheFileToRead, request.getResultType() );
                break;
            case GET_ORIGINAL_DOCUMENT:
            case GET_ENCRYPTED_PDF_DOCUMENT:
            case GET_ENCRYPTED_ORIGINAL_DOCUMENT:
                try
                {
                    result = (T) getInputStreamForFile( gdDocument, cacheFileToRead );
                }
                catch (FileNotFoundException e)
                {
                }
                break;
        }

        return result;
    }

    /**
     * Opens the file and maps its whole text to modelClass. A missing file and any parse, mapping
     * or read error all give null; the errors caught in the inner block are logged, and a missing
     * file is skipped silently.
     */
    private <T> T getModelFromJSON( boolean gdDocument, String cacheFileToRead, Class<T> modelClass )
    {
        LogConfig.logViewDoc(false, "getModelFromJSON() :: model type" + modelClass.getSimpleName());

        InputStream in = null;

        try
        {
            in = getInputStreamForFile( gdDocument, cacheFileToRead );
        }
        catch ( FileNotFoundException e )
        {
        }

        T obj = null;

        if ( in != null )
        {
            try
            {
                // getResponseText closes the stream itself, so this method never closes it.
                obj = JSONMapper.getObjectFromJsonData( getResponseText( in ), modelClass );
            }
            catch ( FileNotFoundException e )
            {
                WDLog.getLog().printStackTrace(e);
            }
            catch ( JsonParseException e )
            {
                WDLog.getLog().printStackTrace(e);
            }
            catch ( JsonMappingException e )
            {
                WDLog.getLog().printStackTrace(e);
            }
            catch ( IOException e )
            {
                WDLog.getLog().printStackTrace(e);
            }
        }

        return obj;
    }

    /**
     * Package protected method to read the license of a document, preferring the local license
     * and falling back to the cached one.
     */
    static String getLocalDocumentLicense( Context context, Account account, String documentID ) throws IOException
    {
        String result = null;

        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);
        
        String path = StoragePathConfig.getLocalLicensePathDocId( gdDocument, context, documentID );
        
        // The cache path is used only when no local license file exists; if neither file exists,
        // nothing is read and null is returned.
        if ( !SecureStorageUtils.fileExists( gdDocument, path ) )
        {
            path = StoragePathConfig.getCacheLicensePathForDocId( gdDocument, context, documentID );
        }

        if ( SecureStorageUtils.fileExists( gdDocument, path ) )
        {
            try
            {
                LicenseWrapper license = JSONMapper.getObjectFromJsonData(
                		getResponseText( SecureStorageUtils.createInputStream( gdDocument, path ) ),
                		LicenseWrapper.class );

                // The caller receives the wrapper's toString form, not the raw file text;
                // IOException subtypes other than the three caught here propagate to the caller.
                result = license != null ? license.toString() : null;
            }
            catch ( FileNotFoundException | JsonParseException | JsonMappingException ignored )
            {
            }
        }

        return result;
    }

    @Override
    public <T> boolean saveResultForRequest( Context context, Request<T> request, Response<T> response )
    {
        // A cancelled request writes nothing and reports false.
        if ( request.isCancelled() )
            return false;

        ParameterVerifier.verifyNotNull( request, "Request cannot be null" );
        ParameterVerifier.verifyNotNull( response, "Response cannot be null" );

        boolean success = false;

        // Only GET_LICENSE is written here, as the response's raw cache text; every other type
        // skips the switch and returns false.
        switch ( request.getAPIType() )
        {
            case GET_LICENSE:
                final String filePath = getFilePathForAPIType( context, request );
                success = saveJSONData(context, response.getRawInputForCache(), filePath, request.getAccount());
                break;
        }

        return success;
    }

    /**
     * Extracts the document ID through the APIRequestFactory method that matches the request type,
     * then resolves the cache path for that ID. A null or empty ID, an unlisted type, or a failed
     * extraction for encrypted originals (logged) gives a null path.
     */
    private static <T> String getFilePathForAPIType( Context context, Request<T> request )
    {
        ValnoRoAPIType apiType = request.getAPIType();

        String docId = null;

        switch ( apiType )
        {
            case GET_LICENSE:
                docId = APIRequestFactory.getGUIDFromLicenseRequest( (Request) request );
                break;
            case GET_ORIGINAL_DOCUMENT:
                docId = APIRequestFactory.getGUIDFromOriginalRequest( (Request) request );
                break;
            case GET_ENCRYPTED_PDF_DOCUMENT:
                docId = APIRequestFactory.getGUIDFromEncryptedPdfRequest( (Request) request );
                break;
            case GET_ENCRYPTED_ORIGINAL_DOCUMENT:
                try
                {
                    docId = APIRequestFactory.getGUIDFromEncryptedOrigRequest( (Request) request );
                }
                catch ( Exception e )
                {
                    WDLog.getLog().printStackTrace(e);
                }
                break;
        }

        if ( !TextUtils.isEmpty( docId ) )
        {
            boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, request.getAccount())
                    || GDUtils.isBlackBerryDynamicsApp(context); 
            
            return getFilePathForAPIType(gdDocument, context, apiType, docId );
        }

        return null;
    }

    /**
     * Maps an API type to its cache path under the given flag. Licenses go to the cache license
     * path, and each document type goes to the cached document path with its matching CacheType;
     * unlisted types return null.
     */
    private static <T> String getFilePathForAPIType( boolean gdDocument, Context context, ValnoRoAPIType apiType, String docId )
    {
        String cacheFileToSave = null;

        switch ( apiType )
        {
            case GET_LICENSE:
                cacheFileToSave = StoragePathConfig.getCacheLicensePathForDocId( gdDocument, context, docId );
                break;
            case GET_ORIGINAL_DOCUMENT:
                cacheFileToSave = StoragePathConfig.getCachedDocumentPathForDocID( gdDocument, context, docId, StoragePathConfig.CacheType.ORIGINAL );
                break;
            case GET_ENCRYPTED_PDF_DOCUMENT:
                cacheFileToSave = StoragePathConfig.getCachedDocumentPathForDocID( gdDocument, context, docId, StoragePathConfig.CacheType.ENCRYPTED_PDF );
                break;
            case GET_ENCRYPTED_ORIGINAL_DOCUMENT:
                cacheFileToSave = StoragePathConfig.getCachedDocumentPathForDocID( gdDocument, context, docId, StoragePathConfig.CacheType.ENCRYPTED_ORIGINAL );
                break;
        }

        return cacheFileToSave;
    }

    /**
     * Writes the string's bytes, in the platform default charset, straight to fileName with no
     * temporary file. It returns false only when an IOException is caught.
     */
    private boolean saveJSONData( Context context, String data, String fileName, Account account )
    {
        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        try
        {
            StorageUtils.copy( new ByteArrayInputStream( data.getBytes() )
                    ,SecureStorageUtils.createOutputStream( gdDocument, fileName ) );
        }
        catch ( IOException e )
        {
        	WDLog.getLog().printStackTrace(e);
        	return false;
        }

        return true;
    }

    /**
     * Copies data into fileName plus TEMP_SUFFIX, deletes any existing target, then renames the
     * temporary file onto it and returns the byte count. If 1200 bytes are copied and the rename
     * succeeds, it returns 1200. If the rename fails, the count is reset to 0. If 0 bytes are
     * copied, no rename is tried. A caught IOException also returns 0, because the count is only
     * set after the copy returns, so 0 means nothing was moved into place.
     */
    private static long saveInputStream( boolean gdDocument, InputStream data, String fileName )
    {
        long totalBytes = 0;

        try
        {
            LogConfig.logCacheDoc(false, "saveInputStream :: " + fileName );

            File realFile = SecureStorageUtils.createFile( gdDocument, fileName );

            // write to a temporary file first, then rename it over the real one
            String tempFileName = fileName + TEMP_SUFFIX;
            File tempFile = SecureStorageUtils.createFile( gdDocument, tempFileName );

            OutputStream out = SecureStorageUtils.createOutputStream( gdDocument, tempFileName );

            totalBytes += StorageUtils.copy( data, out );

            // The old target is removed so the rename can take its name; between this delete and
            // the rename, no file exists at that path.
            if (realFile.exists()) {
                realFile.delete();
            }

            if ( totalBytes > 0 && !tempFile.renameTo( realFile ) )
                totalBytes = 0;
        }
        catch ( IOException e )
        {
            LogConfig.logCacheDoc(true, "saveInputStream :: fileNotFound :- " + e.toString() );
        }

        return totalBytes;
    }

    private static InputStream getInputStreamForFile( boolean gdDocument, String fileName ) throws FileNotFoundException
    {
        InputStream in = SecureStorageUtils.createInputStream( gdDocument, fileName );

        return in;
    }

    /**
     * Reads the stream line by line and appends '\r' after each line, so the input "a\nb" becomes
     * "a\rb\r". A read error ends the loop and returns the text gathered so far. The finally block
     * closes both the reader and the stream, so the stream is used up and closed once this
     * returns.
     */
    private static String getResponseText( InputStream in )
    {
        String line;
        BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );
        StringBuffer buffer = new StringBuffer();

        try
        {
            while ( (line = reader.readLine()) != null )
            {
                buffer.append( line ).append( '\r' );
            }
        }
        catch ( IOException e )
        {

        }
        finally
        {
            try
            {
                reader.close();
                if ( in != null )
                    in.close();
            }
            catch ( IOException e )
            {

            }
        }
        return buffer.toString();
    }

    /**
     * Replaces the local license with a copy of the cached license, when both exist.
     */
    public static boolean updateCachedLicense( Context context, Account account, String documentId )
    {
        boolean success = false;

        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);
        
        String cachePath = StoragePathConfig.getCacheLicensePathForDocId( gdDocument, context, documentId );
        String localPath = StoragePathConfig.getLocalLicensePathDocId( gdDocument, context, documentId );
        boolean localLicenseExists = SecureStorageUtils.fileExists( gdDocument, localPath );
        boolean cachedLicenseExists = SecureStorageUtils.fileExists( gdDocument, cachePath );

        // Nothing changes unless both the local and the cached license files exist.
        if ( localLicenseExists && cachedLicenseExists )
        {
            try
            {
                // The local file is deleted before the copy, so success depends only on the copy:
                // a cached file that copies 0 bytes, or an IOException, returns false after the
                // local file is already gone.
                SecureStorageUtils.delete( gdDocument, localPath );
                long result = StorageUtils.copy(SecureStorageUtils.createInputStream(gdDocument, cachePath)
                        ,SecureStorageUtils.createOutputStream(gdDocument, localPath) );

                success = result != 0;
            }
            catch ( IOException e )
            {
            }
        }

        return success;
    }

    /**
     * Saves the license to the cache license path of the document
     */
    public static void saveLicense( Context context, Account account, String license, String documentId )
    {
    	LogConfig.logStorage(false, "DocumentStorage::saveLicense(): " + documentId);

    	boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        // Goes through saveInputStream, so the license is written via the temporary file and
        // renamed into place; the returned byte count is discarded.
        saveInputStream( gdDocument, new ByteArrayInputStream( license.getBytes() )
                ,getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_LICENSE, documentId ) );
    }

    /**
     * Saves the supplied protected file to the cache folder
     */
    public static long saveProtectedFile( Context context, Account account, InputStream protectedFile, String guid )
    {
        LogConfig.logStorage(false, "DocumentStorage::saveProtectedFile(): " + guid);

        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        // Protected files use the GET_ENCRYPTED_PDF_DOCUMENT cache path; a result of 0 means
        // nothing was renamed into place.
        return saveInputStream( gdDocument, protectedFile,
                getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT, guid ) );
    }

    /**
     * Saves an original (unprotected) document to the cache folder
     */
    public static long saveOriginalFile( Context context, Account account, InputStream fileContents, String guid )
    {
    	LogConfig.logStorage(false, "DocumentStorage::saveOriginalFile(): " + guid);

        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        return saveInputStream( gdDocument, fileContents,
                getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_ORIGINAL_DOCUMENT, guid ) );
    }

    /**
     * Saves an encrypted original document to the cache folder
     */
    public static long saveEncryptedFile( Context context, Account account, InputStream encryptedFile, String guid )
    {
    	LogConfig.logStorage(false, "DocumentStorage::saveEncryptedFile(): " + guid);

        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        // Encrypted files use the GET_ENCRYPTED_ORIGINAL_DOCUMENT path, which is separate from the
        // path used for protected files.
        return saveInputStream( gdDocument, encryptedFile,
                getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_ENCRYPTED_ORIGINAL_DOCUMENT, guid ) );
    }

    /**
     * Saves a file to a path chosen by the caller
     */
    public static long saveCacheFile( Context context, Account account, InputStream file, String path )
    {
    	LogConfig.logStorage(false, "DocumentStorage::saveCacheFile(): " + path);

    	boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        // The path is used exactly as given, with no document ID lookup and no API type mapping.
        return saveInputStream( gdDocument, file, path );
    }

    /**
     * Shared by the three typed getters. A FileNotFoundException from SecureStorageUtils reaches
     * the caller, and the caller owns and must close the returned stream.
     */
    private static InputStream getInputStream( Context context, Account account, String guid, ValnoRoAPIType type )
            throws FileNotFoundException
    {
        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        return SecureStorageUtils.createInputStream( gdDocument,
                getFilePathForAPIType( gdDocument, context, type, guid ) );
    }

    /**
     * Gets the protected file with the supplied guid from the cache
     */
    public static InputStream getProtectedFile( Context context, Account account, String guid ) throws FileNotFoundException
    {
    	LogConfig.logStorage(false, "DocumentStorage::getProtectedFile(): " + guid);

        return getInputStream( context, account, guid, ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT );
    }

    /**
     * Gets the original file with the supplied guid from the cache
     */
    public static InputStream getOriginalFile( Context context, Account account, String guid ) throws FileNotFoundException
    {
    	LogConfig.logStorage(false, "DocumentStorage::getOriginalFile(): " + guid);

        return getInputStream( context, account, guid, ValnoRoAPIType.GET_ORIGINAL_DOCUMENT );
    }

    /**
     * Gets the encrypted file with the supplied guid from the cache
     */
    public static InputStream getEncryptedFile( Context context, Account account, String guid ) throws FileNotFoundException
    {
    	LogConfig.logStorage(false, "DocumentStorage::getEncryptedFile(): " + guid);

        return getInputStream( context, account, guid, ValnoRoAPIType.GET_ENCRYPTED_ORIGINAL_DOCUMENT );
    }

    /**
     * Reads a file from a path chosen by the caller
     */
    public static InputStream getCacheFile( Context context, Account account, String path ) throws FileNotFoundException
    {
    	LogConfig.logStorage(false, "DocumentStorage::getCacheFile(): " + path);

        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        return SecureStorageUtils.createInputStream( gdDocument, path );
    }

    /**
     * Delete all files related to documentGuid
     * Deletes:
     *      license
     *      encrypted pdf file
     *      encrypted original file
     *      original file
     */
    public static void deleteAllSavedFilesForDocument(Context context, Account account, final String documentGuid)
    {
        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        // Deletes one path for each of the four API types, in a fixed order; no existence check is
        // made before each delete.
        SecureStorageUtils.delete( gdDocument
                ,getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_LICENSE, documentGuid ) );
        SecureStorageUtils.delete( gdDocument
                ,getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT, documentGuid ) );
        SecureStorageUtils.delete( gdDocument
                ,getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_ENCRYPTED_ORIGINAL_DOCUMENT, documentGuid ) );
        SecureStorageUtils.delete( gdDocument
                ,getFilePathForAPIType( gdDocument, context, ValnoRoAPIType.GET_ORIGINAL_DOCUMENT, documentGuid ) );


        listStorageContent(context, account, "DocumentStorage::deleteAllSavedFilesForDocument(): " + documentGuid);
    }

    public static void listStorageContent(Context context, Account account, final String str)
    {
    }

    public static Date getEncryptedFileCreatedDate( Context context, Account account, String guid )
    {
        boolean gdDocument = ValnoRoAccountManager.isGoodAccount(context, account)
                || GDUtils.isBlackBerryDynamicsApp(context);

        File sdcard = SecureStorageUtils.createFile( gdDocument, getFilePathForAPIType(gdDocument,
                context, ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT, guid ) );
        // Uses the file's last-modified time rather than a creation time; java.io.File reports 0
        // for a missing file, which gives the epoch.
        Date created = new Date( sdcard.lastModified() );

        return created;
    }

    @Override
    public void populateSupportedAPITypes( HashSet<ValnoRoAPIType> supportedTypes )
    {
        supportedTypes.add( ValnoRoAPIType.GET_LICENSE );
        supportedTypes.add( ValnoRoAPIType.GET_ENCRYPTED_PDF_DOCUMENT );
        supportedTypes.add( ValnoRoAPIType.GET_ENCRYPTED_ORIGINAL_DOCUMENT );
        supportedTypes.add( ValnoRoAPIType.GET_ORIGINAL_DOCUMENT );
    }
}
