/*
 * Keeps each document's annotations and the users who made them in a content provider, and moves
 * them between database rows and Annotation objects. Annotation JSON and annoter ids are encrypted
 * with ValnoroSecureDataCrypter before they are stored and decrypted when read, while most
 * document filters match on the SHA hash of the guid from HashUtils rather than the raw guid.
 * Readers decrypt each row and parse it with DocumentAnnotationParser into lists grouped by page
 * number, or into AnnotationUser lists. Writers insert new annotation and user rows, soft-delete
 * or rewrite edited ones, and flip visibility and sync_status flags. Sync helpers find pending,
 * deleted and unsynced rows for the account's mail and build the upload JSON text from them.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.model.AnnotationType;
import com.solmetro.valnoro.model.AnnotationUser;
import com.solmetro.valnoro.model.annotations.AbsBaseAnnotation;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.FreeDrawing;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.StraightLine;
import com.solmetro.valnoro.model.annotations.TextCommentAnnotation;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationConstants;
import com.solmetro.valnoro.watchdoxapi.json.parser.DocumentAnnotationParser;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentJson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

//Data access helpers for document annotations and annotation users
public class DocumentAnnotationsDataHelper {
	// Insert the DocumentAnnotation row through the Content Provider
	// return the rowID taken from the returned uri
	// else return -1 as failure
    public static int insertOrUpdateDocumentAnnotations(Context context,
                                                        ContentValues contentValues) {
        // The same content URI is also used by updateDocumentAnnotations,
        // updateAnnotationSyncStatus and deleteDocumentAnnotationsForGuid, so rows inserted here
        // are the ones those methods later change by _id or by hashed guid.
        Uri uri = DocumentAnnotationsDataContract
                .getContentUriForDocumentAnnotation();
        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the provider does not produce a row URI; in that case nothing
        // is parsed and the caller gets -1.
        Uri insertedUri = resolver.insert(uri, contentValues);
        if (insertedUri != null)
            return getRowIDFromUri(insertedUri);
        return -1;
    }

    /**
     * Same flow as insertOrUpdateDocumentAnnotations but against the annotation users URI.
     * insertNewAnnotationForDocument treats only a result above 0 as a usable user row id, so the
     * -1 failure value stops the annotation insert that follows.
     */
    public static int insertOrUpdateDocumentAnnotationUsers(Context context,
                                                            ContentValues contentValues) {
        Uri uri = DocumentAnnotationsDataContract
                .getContentUriForDocumentAnnotationUsers();
        ContentResolver resolver = context.getContentResolver();
        Uri insertedUri = resolver.insert(uri, contentValues);

        boolean result = insertedUri != null;
        if (result) {
            return getRowIDFromUri(insertedUri);
        }
        return -1;
    }

    private static int getRowIDFromUri(Uri uri) {
        // Splits the returned URI on File.separator and parses the last segment as the row id, for
        // example a URI ending in "/42" gives 42. A last segment that is not a decimal int makes
        // Integer.parseInt throw NumberFormatException to the caller.
        String[] paths = uri.toString().split(File.separator);
        return Integer.parseInt(paths[paths.length - 1]);
    }

    /**
     * Reads a single number: the int in column 0 of the first row of the count URI for docId. A
     * null cursor or a cursor with no rows both give 0.
     */
    public static int getDocumentAnnotationCount(Context context,
                                                 Account account, String docId) {

        int noAnnotationCount = 0;
        Uri annotationCountUri = DocumentAnnotationsDataContract
                .getContentUriForAnnotationsOfGUID(docId);
        ContentResolver resolver = context.getContentResolver();
        // No projection, selection or sort order is passed, so the columns come entirely from how
        // the provider answers this URI; only column 0 is read.
        Cursor cursor = resolver.query(annotationCountUri, null, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                noAnnotationCount = cursor.getInt(0);
            }
            // Closed inside the null check, since a null cursor has nothing to release.
            cursor.close();
        }

        return noAnnotationCount;
    }

    /**
     * Deletes only the rows of this document whose sync_status equals AnnotationSync.TRUE. Rows
     * still marked FALSE, which are the local edits that updateDocumentAnnotations and
     * insertNewAnnotationForDocument set, are kept. Returns the provider's delete count.
     */
    public static int deleteAllDocumentAnnotationBySyncStatus(Context context,
                                                              Account account, String docId) {

        // The hashed guid is quoted inline as a string literal, so the guid column must hold the
        // same hash form that HashUtils.getSHAHashString produces here.
        return context.getContentResolver().delete(
                DocumentAnnotationsDataContract
                        .getContentUriForDeletingAllDocumentAnnotation(),
                "guid = "
                        + "\'"
                        + HashUtils.getSHAHashString(
                        docId) + "\'"
                        + " AND "
                        + "sync_status"
                        + " = "
                        + AnnotationConstants.AnnotationSync.TRUE.getCode(),
                null);

    }

    /**
     * Removes every annotation user row whose guid column equals the hashed docId, whatever its
     * visibility. Returns the number of rows the provider reports deleted.
     */
    public static int deleteAllDocumentAnnotationUsersForGuid(Context context,
                                                              String docId) {

        return context.getContentResolver().delete(
                DocumentAnnotationsDataContract
                        .getContentUriForDeletingAllDocumentAnnotationsUser(),
                "guid = "
                        + "\'"
                        + HashUtils.getSHAHashString(
                        docId) + "\'", null);

    }

    // decrypted annotations of the document grouped by page number, or null on failure
    public static Map<Integer, List<Annotation>> getAllDocumentAnnotationsForGUID(
            Context context, Account account, String docId) {
        // The account mail is passed to the parser for each row. A null account leaves userId
        // null, and that null is handed to parseAnnotationJS as is.
        String userId = null;
        if (account != null) {
            userId = ValnoRoAccountManager.getMailFromAccountName(context,
                    account.name);
        }
        boolean isExceptionOccured = false;
        // LinkedHashMap keeps the page keys in the order they first appear in the cursor, because
        // this query passes no sort order.
        Map<Integer, List<Annotation>> allAnnotationsMap = new LinkedHashMap<Integer, List<Annotation>>();
        Cursor cursor = null;
        Uri annotationsOfGUID = DocumentAnnotationsDataContract
                .getContentUriForAllAnnotationOfDocument(docId);

        // The query runs before the try block, so an exception thrown by query itself reaches the
        // caller rather than turning the result into null.
        cursor = context.getContentResolver().query(annotationsOfGUID, null,
                null, null, null);
        try {

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String jsJSON = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                                .getJsonValue(cursor);
                        int pageNo = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                                .getAnnotationPageNo(cursor);
                        long id = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                                .getId(cursor);
                        // Rows with empty or null JSON are skipped and add nothing to the map.
                        if (!TextUtils.isEmpty(jsJSON)) {
                            try {
                                // Each stored body is decrypted first and then parsed, together
                                // with the row id and page number, into an Annotation.
                                String jsDecrypted = ValnoroSecureDataCrypter
                                        .getInstance().decryptString(context,
                                                jsJSON);
                                Annotation anno = DocumentAnnotationParser
                                        .parseAnnotationJS(jsDecrypted, userId,
                                                id, pageNo);
                                // A null parse result is dropped, so a row the parser rejects
                                // simply does not appear in the map.
                                if (anno != null) {
                                    // Groups annotations by page, for example rows on pages 2, 2
                                    // and 5 give {2: [a, b], 5: [c]}, each list in cursor order.
                                    if (allAnnotationsMap.get(pageNo) != null) {
                                        List<Annotation> pageAnnotationList = allAnnotationsMap
                                                .get(pageNo);
                                        pageAnnotationList.add(anno);
                                    } else {
                                        List<Annotation> pageAnntationList = new LinkedList<>();
                                        pageAnntationList.add(anno);
                                        allAnnotationsMap
                                                .put(pageNo, pageAnntationList);
                                    }
                                }
                            } catch (InvalidKeyException
                                    | NoSuchAlgorithmException
                                    | NoSuchPaddingException
                                    | IllegalBlockSizeException
                                    | BadPaddingException
                                    | UnsupportedEncodingException e) {
                                // One failed decryption stops the loop, and the check after the
                                // finally block turns the whole result into null rather than
                                // returning the pages collected so far.
                                isExceptionOccured = true;
                                break;
                            }

                        }

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            // Any other failure, such as a runtime exception from the parser, also gives null, so
            // callers must treat null as "could not read", which is different from an empty map
            // (no rows).
            allAnnotationsMap = null;
        } finally {
            // Runs on both normal and failing paths, so the cursor is closed before the null check
            // below.
            if (cursor != null) {
                cursor.close();
            }
        }
        if (isExceptionOccured) {
            allAnnotationsMap = null;
        }
        return allAnnotationsMap;
    }

    /**
     * The result is an unchecked cast of a List<AnnotationUser> or null, so the type the caller
     * assigns it to must be a list type or the cast fails at the call site with
     * ClassCastException.
     */
    public static <T> T getAllAnnotationUsersForDocument(
            Context context, String guid) {
        Cursor cursor = null;
        Uri userAnnotersUri = DocumentAnnotationsDataContract
                .getContentUriForAnnotersDetailOfDocument(guid);
        cursor = context.getContentResolver().query(userAnnotersUri, null,
                null, null, null);
        // Returned as an empty list when the query yields a null cursor or no rows.
        List<AnnotationUser> annotationUsers = new LinkedList<AnnotationUser>();
        if (cursor != null) {
            try {
                // moveToNext from the cursor's start position visits every row, including the
                // first.
                while (cursor.moveToNext()) {
                    AnnotationUser annoUser = new AnnotationUser();
                    annoUser.setGuid(guid);
                    annoUser.setId(DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper
                            .getId(cursor));
                    // A user is enabled only when the stored visible status equals the code of
                    // AnnotationSync.TRUE; any other value leaves it disabled.
                    boolean isAnnotationVisible = false;
                    int annotVisibleStatus = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper
                            .getAnnotationVisibleStatus(cursor);
                    if (annotVisibleStatus == AnnotationConstants.AnnotationSync.TRUE
                            .getCode()) {
                        isAnnotationVisible = true;
                    }
                    annoUser.setEnabled(isAnnotationVisible);
                    String annoterId = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper
                            .getAnnoterId(cursor);
                    // A row with an empty annoter id is skipped entirely, so it never reaches the
                    // list even though its id and visibility were read.
                    if (!TextUtils.isEmpty(annoterId)) {
                        try {
                            String decryptedAnnoterId = ValnoroSecureDataCrypter
                                    .getInstance().decryptString(context,
                                            annoterId);
                            annoUser.setUserId(decryptedAnnoterId);
                            annotationUsers.add(annoUser);
                        } catch (InvalidKeyException
                                | NoSuchAlgorithmException
                                | NoSuchPaddingException
                                | IllegalBlockSizeException
                                | BadPaddingException
                                | UnsupportedEncodingException e) {
                            // A decryption failure drops the whole list to null and stops the
                            // scan, so the caller gets null rather than a partial list.
                            annotationUsers = null;
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                // Other exceptions also give null. The finally block still closes the cursor.
                annotationUsers = null;
            } finally {
                cursor.close();
            }
        }

        return (T) annotationUsers;
    }

    /**
     * Returns a page-keyed map of one user's non-deleted annotations, cast unchecked to T. userId
     * is the annotation users row _id that is stored in annotation_user_id, not a mail address.
     */
    public static <T> T getDocumentAnnotationsForUser(
            Context context, Account account, long userId, String guid) {

        boolean isDecrptError = false;
        // The user id is bound through the ? placeholder, while the delete_status code is joined
        // into the text. Sorting by annotation_page_no ascending makes the map keys come out in
        // rising page order.
        Cursor cursor = context.getContentResolver().query(
                DocumentAnnotationsDataContract
                        .getContentUriForUserAnnotationsOfDocument(guid),
                null,
                "annotation_user_id" + "=? AND "
                        + "delete_status"
                        + " = "
                        + AnnotationConstants.AnnotationDeleteState.FALSE
                        .getCode(),
                new String[]{String.valueOf(userId)},
                "annotation_page_no" + " ASC");
        // Stays empty, not null, when the cursor is null or has no matching rows.
        Map<Integer, List<Annotation>> allAnnotationsMap = new LinkedHashMap<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String jsJSON = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                            .getJsonValue(cursor);
                    int pageNo = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                            .getAnnotationPageNo(cursor);
                    long id = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                            .getId(cursor);
                    if (!TextUtils.isEmpty(jsJSON)) {
                        try {
                            // account.name is read only when a row with JSON exists, so a null
                            // account throws NullPointerException here. The outer catch then turns
                            // the result into null.
                            String userIdToPass = ValnoRoAccountManager
                                    .getMailFromAccountName(context,
                                            account.name);
                            // Decrypts and parses in one expression. The parser receives the
                            // account mail, the row id and the stored page number.
                            Annotation anno = DocumentAnnotationParser
                                    .parseAnnotationJS(ValnoroSecureDataCrypter
                                            .getInstance().decryptString(
                                                    context, jsJSON), userIdToPass, id,
                                            pageNo);
                            if (anno != null) {
                                // Grouping works the same way as in
                                // getAllDocumentAnnotationsForGUID, but each page list is an
                                // ArrayList here.
                                if (allAnnotationsMap.get(pageNo) != null) {
                                    List<Annotation> pageAnnotationList = allAnnotationsMap
                                            .get(pageNo);
                                    pageAnnotationList.add(anno);
                                } else {
                                    List<Annotation> pageAnntationList = new ArrayList<Annotation>();
                                    pageAnntationList.add(anno);
                                    allAnnotationsMap
                                            .put(pageNo, pageAnntationList);
                                }
                            }
                        } catch (InvalidKeyException
                                | NoSuchAlgorithmException
                                | NoSuchPaddingException
                                | IllegalBlockSizeException
                                | BadPaddingException
                                | UnsupportedEncodingException e) {
                            // Sets a flag instead of nulling the map at once, so the cursor is
                            // still closed in finally before the check below nulls the map.
                            isDecrptError = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any other exception, including a null account, gives null as well.
                allAnnotationsMap = null;
            } finally {
                cursor.close();
            }

            // Checked inside the cursor null test. A null cursor therefore returns the empty map,
            // while a decryption failure returns null.
            if (isDecrptError) {
                allAnnotationsMap = null;
            }
        }

        return (T) allAnnotationsMap;
    }

    /**
     * Sets annotation_visible_status on annotation user rows and returns Boolean true, cast to T,
     * when at least one row changed. isDocumentWideAnnotations chooses between every user row of
     * the document and the single row whose _id equals selectedUserId.
     */
    public static <T> T updateAnnotationVisibleForUser(Context context,
                                                       String guid, long selectedUserId, boolean isChecked,
                                                       boolean isDocumentWideAnnotations) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();
        // The stored guid column holds the SHA hash, so both where variants bind this hash and
        // never the raw guid.
        String encryptedGuid = HashUtils.getSHAHashString(guid);
        contentValues
                .put("annotation_visible_status",
                        isChecked ? AnnotationConstants.AnnotationVisibleState.TRUE
                                .getCode()
                                : AnnotationConstants.AnnotationVisibleState.FALSE
                                .getCode());
        String where = null;
        String[] whereValues = null;
        // Document-wide mode ignores selectedUserId and changes every user row whose guid hash
        // matches.
        if (isDocumentWideAnnotations) {
            whereValues = new String[]{encryptedGuid};
            where = "guid" + "=?";
        } else {
            // The order of whereValues must match the ? order in the where clause: first _id, then
            // guid.
            whereValues = new String[]{String.valueOf(selectedUserId),
                    encryptedGuid};
            where = "_id" + "=? AND "
                    + "guid" + "=?";
        }

        // update returns the number of rows changed. Zero, for example an unknown user id, gives
        // false.
        ret = context
                .getContentResolver()
                .update(DocumentAnnotationsDataContract
                                .getContentUriForDocumentAnnotationUsers(), contentValues,
                        where, whereValues) <= 0 ? false : true;

        return (T) Boolean.valueOf(ret);
    }

    /**
     * Sets visibility for a document's user rows by annoter id instead of row _id. The match
     * compares stored annoter_id values with a fresh encryption of annoterId, so it only finds
     * rows whose stored value equals what encryptString returns now.
     */
    public static boolean updateAnnoterVisibilityForDocument(Context context,
                                                             String guid, String annoterId, boolean isChecked) {
        boolean ret = false;

        // The annoter id is checked before any encryption happens.
        ParameterVerifier
                .verifyNonEmptyString(annoterId, "Userid cannot be null");

        String encryptedAnnoterId = null;
        try {
            // Every crypto exception thrown from here jumps past the update, so ret stays false
            // unless the update ran.
            encryptedAnnoterId = ValnoroSecureDataCrypter.getInstance()
                    .encryptString(context, annoterId);

            ContentValues contentValues = new ContentValues();
            String encryptedGuid = HashUtils.getSHAHashString(guid);
            contentValues
                    .put("annotation_visible_status",
                            isChecked ? AnnotationConstants.AnnotationVisibleState.TRUE
                                    .getCode()
                                    : AnnotationConstants.AnnotationVisibleState.FALSE
                                    .getCode());
            String where = null;
            String[] whereValues = null;

            where = "annoter_id" + "=? AND "
                    + "guid" + "=?";
            // Bound in the same order as the placeholders: encrypted annoter id first, then the
            // guid hash.
            whereValues = new String[]{encryptedAnnoterId, encryptedGuid};
            // true when at least one user row changed.
            ret = context
                    .getContentResolver()
                    .update(DocumentAnnotationsDataContract
                                    .getContentUriForDocumentAnnotationUsers(),
                            contentValues, where, whereValues) <= 0 ? false : true;

        } catch (InvalidKeyException e) {

        } catch (NoSuchAlgorithmException e) {
            // These crypto failures report through verifyBooleanTrue(false, ...) with a message,
            // while an InvalidKeyException falls through to return false without reporting
            // anything.
            ParameterVerifier.verifyBooleanTrue(false,
                    "Encryption Algorithm not supported");
        } catch (IllegalBlockSizeException e) {
            ParameterVerifier.verifyBooleanTrue(false,
                    "IllegalBlockSizeException in Encrypting content");
        } catch (BadPaddingException e) {
            ParameterVerifier.verifyBooleanTrue(false,
                    "Incorrect padding in Encrypting content");
        } catch (UnsupportedEncodingException e) {
            ParameterVerifier.verifyBooleanTrue(false,
                    "Encoding not supported");
        } catch (NoSuchPaddingException e) {
            ParameterVerifier.verifyBooleanTrue(false, "Padding not supported");
        }

        // false when encryption failed or no row matched.
        return ret;
    }

    /**
     * Reads only the first matching annoter row and returns false when there is none. An
     * encryption failure throws ValnoRoAccountException.
     */
    public static boolean getAnnoterVisibilityForDocument(Context context,
                                                          String annoterId, String guid) throws ValnoRoAccountException {
        boolean ret = false;
        // The annoter id is encrypted so it can be compared against the encrypted annoter_id
        // column. encryptStringEntity throws ValnoRoAccountException on crypto failure, before any
        // query runs.
        String encryptedAnnoterId = encryptStringEntity(
                context, annoterId);
        // Only annotation_visible_status is projected, and the encrypted id is quoted inline in
        // the selection.
        Cursor cursor = context
                .getContentResolver()
                .query(DocumentAnnotationsDataContract
                                .getContentUriForAnnotersDetailOfDocument(guid),
                        new String[]{"annotation_visible_status"},
                        "annoter_id"
                                + " = "
                                + "\'" + encryptedAnnoterId + "\'",
                        null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                int visiblity = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper
                        .getAnnotationVisibleStatus(cursor);
                // Visibility is compared here with AnnotationVisibleState.TRUE, the same code that
                // the update methods write.
                if (visiblity == AnnotationConstants.AnnotationVisibleState.TRUE
                        .getCode()) {
                    ret = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Collects the decrypted document guids from the sync guid list URI, in cursor order. Rows
     * whose value fails to decrypt, or decrypts to null, are left out. A null cursor gives an
     * empty list.
     */
    public static ArrayList<String> getDocumentGuidList(Context context) {
        Cursor cursor = context
                .getContentResolver()
                .query(DocumentAnnotationsDataContract
                                .getContentUriForSyncAnnotationGuidList(), null, null,
                        null, null);
        ArrayList<String> docList = new ArrayList<String>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String extraDocumentGuid = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                            .getExtraDocumentGuid(cursor);
                    String guid = null;
                    // A crypto exception is swallowed so one bad row does not stop the loop; guid
                    // then stays null and the row is skipped below.
                    try {
                        guid = ValnoroSecureDataCrypter.getInstance()
                                .decryptString(context, extraDocumentGuid);

                    } catch (InvalidKeyException | NoSuchAlgorithmException
                            | NoSuchPaddingException | IllegalBlockSizeException
                            | BadPaddingException | UnsupportedEncodingException e) {

                    }
                    if (guid != null) {
                        docList.add(guid);
                    }

                }
            } finally {
                cursor.close();
            }
        }

        return docList;
    }

    /**
     * Writes the given sync code to every annotation row of the document, whatever the user or
     * delete state. Returns true when at least one row was updated.
     */
    public static boolean updateAnnotationSyncStatus(Context context,
                                                     String guid, AnnotationConstants.AnnotationSync annotationSync) {
        boolean ret = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_status",
                annotationSync.getCode());
        // The guid hash is quoted inline, the same way as in the delete methods, so this matches
        // the same rows that deleteDocumentAnnotationsForGuid would remove.
        ret = context
                .getContentResolver()
                .update(DocumentAnnotationsDataContract
                                .getContentUriForDocumentAnnotation(),
                        contentValues,
                        "guid = "
                                + "\'"
                                + HashUtils.getSHAHashString(
                                guid) + "\'",
                        null) > 0 ? true : false;
        return ret;
    }

    /**
     * Builds the upload JSON text for the account user's annotations of docId. A non-CMIS document
     * gets a root with an optional logAction flag, an "annotations" object and a deviceType; a
     * CMIS document gets only the documentPageAnnotations object. Returns null when the query has
     * no rows, an empty string on any failure, and the JSON otherwise.
     */
    public static String getAnnotationsJSONToUploadForGUID(Context context,
                                                           Account account, String docId) throws ValnoRoAccountException {

        // These checks run before any database or crypto work.
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");
        ParameterVerifier.verifyNonEmptyString(docId,
                "guid cannot be empty or null");

        StringBuffer docAnnoJSON = new StringBuffer();
        boolean isDocCMIS = false;
        String userId = ValnoRoAccountManager.getMailFromAccountName(context,
                account.name);
        // The CMIS check alone decides which wrapper is written around documentPageAnnotations.
        isDocCMIS = ValnoroSdkCmis.isDocumentCmis(docId);

        // Despite its name this holds the encrypted account mail. It goes into the sort-order
        // argument of query, which is where the provider for this URI receives it.
        String decryptedUserId = encryptStringEntity(
                context, userId);

        Cursor docAnnoCursor = context
                .getContentResolver()
                .query(DocumentAnnotationsDataContract
                                .getContentUriForSyncUserAnnotationsForDocument(docId),
                        null, null, null, decryptedUserId);

        if (docAnnoCursor != null) {
            boolean isDecryptError = false;
            try {
                // The row count serves two purposes: it returns null early for zero rows, and it
                // finds the last row, where the final page group is closed.
                int pageAnnotationCursorSize = docAnnoCursor.getCount();
                if (pageAnnotationCursorSize == 0) {
                    // Returning from inside try still runs finally, so the cursor is closed.
                    // Callers see null here, as opposed to the empty string they get on failure.
                    return null;
                }
                docAnnoJSON.append("{");
                if (!isDocCMIS) {
                    // append logAction flag when the server asks for it
                    String isLogAction = ServerDependentValues
                            .getValue(ServerDependentValues.Value.LOG_ACTION);
                    // The server value is compared ignoring case, so "TRUE" also adds
                    // "logAction":false before "annotations".
                    if ("true".equalsIgnoreCase(isLogAction)) {
                        String strLogAction = null;
                        strLogAction = "\"logAction\":false,";
                        docAnnoJSON.append(strLogAction);
                    }
                    docAnnoJSON.append("\"annotations\":");
                    docAnnoJSON.append("{");
                }

                docAnnoJSON.append("\"documentPageAnnotations\":");
                docAnnoJSON.append("[");

                // -1 marks that no page group is open yet. Stored page numbers are written as page
                // index + 1 by insertNewAnnotationForDocument, so they do not collide with -1 for
                // page indexes of 0 or more.
                int previousPageNo = -1;
                // counter is the zero-based index of the current row. It controls the comma
                // between groups and the detection of the last row.
                int counter = 0;
                while (docAnnoCursor.moveToNext()) {
                    int pageNo = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                            .getAnnotationPageNo(docAnnoCursor);
                    // A row on the same page as the previous one keeps adding to the open
                    // pageAnnotations array without opening a new group.
                    if (previousPageNo != -1 && previousPageNo == pageNo) {
                        // the separator is added before the next non-empty body
                    } else {
                        // On a page change the previous group is closed with its own page number
                        // before the new one opens. Grouping relies on rows of one page being next
                        // to each other in the cursor; a page seen again later opens a second
                        // group.
                        if (previousPageNo != -1) {
                            if (previousPageNo != pageNo) {
                                docAnnoJSON.append("]");
                                docAnnoJSON.append(",");
                                docAnnoJSON.append("\"annotationsPageNo\" : "
                                        + previousPageNo);
                                docAnnoJSON.append("}");
                                previousPageNo = pageNo;
                            }
                        } else {
                            previousPageNo = pageNo;
                        }

                        // Every group after the first row is preceded by a comma, so groups are
                        // separated without a leading comma.
                        if (counter != 0) {
                            docAnnoJSON.append(",");
                        }
                        docAnnoJSON.append("{");
                        docAnnoJSON.append("\"pageAnnotations\":");
                        docAnnoJSON.append("[");
                    }

                    String annotationDBJS = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                            .getJsonValue(docAnnoCursor);
                    if (!TextUtils.isEmpty(annotationDBJS)) {

                        try {
                            String annotationDecryptedJS = ValnoroSecureDataCrypter
                                    .getInstance().decryptString(context,
                                            annotationDBJS);
                            // The decrypted body is reshaped by the parser for upload. An empty
                            // result is skipped but still counts toward counter.
                            String isohed = DocumentAnnotationParser
                                    .parseAnnotationForUpload(annotationDecryptedJS);
                            if (!TextUtils.isEmpty(isohed)) {
                                // A comma is written only when the last char is not the '[' that
                                // opened the array, so the first body in a group has no leading
                                // comma.
                                if (docAnnoJSON.charAt(docAnnoJSON.length() - 1) != '[') {
                                    docAnnoJSON.append(",");
                                }
                                docAnnoJSON.append(isohed);
                            }
                        } catch (InvalidKeyException
                                | NoSuchAlgorithmException
                                | NoSuchPaddingException
                                | IllegalBlockSizeException
                                | BadPaddingException
                                | UnsupportedEncodingException e) {
                            isDecryptError = true;
                            break;
                        }

                    }
                    // after appending last data
                    if (counter == pageAnnotationCursorSize - 1) {
                        // Closes the last open group. For example, rows on pages 1, 1 and 3 with
                        // bodies A, B and C give {"pageAnnotations":[A,B],"annotationsPageNo" :
                        // 1},{"pageAnnotations":[C],"annotationsPageNo" : 3}.
                        docAnnoJSON.append("]");
                        docAnnoJSON.append(",");
                        docAnnoJSON.append("\"annotationsPageNo\" : " + pageNo);
                        docAnnoJSON.append("}");
                    }
                    // Incremented on every row, including rows with empty bodies, so the last-row
                    // test at pageAnnotationCursorSize - 1 still matches the cursor's last row.
                    counter++;
                }

                // Closes the documentPageAnnotations array and the object that holds it, which is
                // the "annotations" object for non-CMIS documents and the root for CMIS documents.
                docAnnoJSON.append("]");
                docAnnoJSON.append("}");

                // Non-CMIS output adds the deviceType from the server values and then closes the
                // root object that was opened before "annotations".
                if (!isDocCMIS) {
                    docAnnoJSON.append(",");
                    docAnnoJSON.append("\"deviceType\" : "
                            + "\""
                            + ServerDependentValues
                            .getValue(ServerDependentValues.Value.API_APP_NAME)
                            + "\"");
                    docAnnoJSON.append("}");
                }

                // a decryption failure yields an empty result
                if (isDecryptError) {
                    // After a break the trailing brackets may be incomplete, and clearing the
                    // buffer makes the method return an empty string rather than broken JSON.
                    docAnnoJSON.setLength(0);
                }

            } catch (Exception e) {
                // Any other exception, such as a parser runtime error, also gives an empty string;
                // the finally block closes the cursor.
                docAnnoJSON.setLength(0);
            } finally {
                if (docAnnoCursor != null) {
                    docAnnoCursor.close();
                }
            }
        }
        // An empty string here means a failure or a null cursor, while null was returned above
        // when there were no rows.
        return docAnnoJSON.toString();
    }

    // mark deleted annotations and store modified ones; true if any row was updated
    public static boolean updateDocumentAnnotations(Context context,
                                                    Account account, Map<Long, Annotation> deletedList, String guid) throws ValnoRoAccountException {
        // Sums the rows changed by every update call, so the result is true when any single update
        // changed a row.
        int count = 0;
        // Each entry is removed from the caller's map as it is read, so the map is empty after a
        // normal run. If encryptStringEntity throws partway through, entries already read are gone
        // and the rest remain.
        Iterator<Map.Entry<Long, Annotation>> it = deletedList.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Annotation> pairs = it.next();
            it.remove();

            long id = pairs.getKey();
            Annotation annotation = pairs.getValue();
            // Every value must be an AbsBaseAnnotation, or the cast throws ClassCastException.
            // isDelete chooses between rewriting the row and soft-deleting it.
            if (!((AbsBaseAnnotation) annotation).isDelete()) {
                // Modified scenario: store the updated record
                String js = DocumentAnnotationParser
                        .getJSONforAnnotation(annotation);
                // An empty JSON body, or an id of -1 for an annotation not in the database, leaves
                // that entry without any update.
                if (!TextUtils.isEmpty(js)) {
                    String encryptedJSON = encryptStringEntity(
                            context, js);
                    if (id != -1) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("annotation_json",
                                encryptedJSON);
                        // sync_status FALSE marks the edited row for upload again.
                        contentValues
                                .put("sync_status",
                                        AnnotationConstants.AnnotationSync.FALSE
                                                .getCode());
                        // The numeric id is joined into the where clause, so exactly one row id is
                        // targeted.
                        count += context
                                .getContentResolver()
                                .update(DocumentAnnotationsDataContract
                                                .getContentUriForDocumentAnnotation(),
                                        contentValues,
                                        "_id" + " = " + id,
                                        null);
                    }
                }

            } else {
                // Deletion is a soft delete: the row stays with delete_status TRUE and sync_status
                // FALSE, so the delete can still be found and sent later.
                ContentValues contentValues = new ContentValues();
                contentValues.put("delete_status",
                        AnnotationConstants.AnnotationDeleteState.TRUE.getCode());
                contentValues.put("sync_status",
                        AnnotationConstants.AnnotationSync.FALSE.getCode());
                String data = DocumentAnnotationParser
                        .getJSONforAnnotation(annotation);
                // The JSON body is replaced only when it is non-empty and id is not -1; otherwise
                // only the two status flags change.
                if (!TextUtils.isEmpty(data)) {
                    String encryptedJSON = encryptStringEntity(
                            context, data);
                    if (id != -1) {
                        contentValues.put("annotation_json",
                                encryptedJSON);
                    }
                }

                // Runs even when id is -1, in which case the where clause is "_id = -1".
                count += context
                        .getContentResolver()
                        .update(DocumentAnnotationsDataContract
                                        .getContentUriForDocumentAnnotation(),
                                contentValues,
                                "_id" + " = " + id, null);
            }
        }
        // true when any row was changed, false when the map was empty or nothing matched.
        return count > 0 ? true : false;
    }

    /**
     * Pass the content string to be encrypted and return back the encrypted string
     *
     * @param context         application context
     * @param annotationDBJson Content String to encrypt
     * @return Encrypted Content String
     * @throws ValnoRoAccountException
     */
    private static String encryptStringEntity(Context context,
                                              String annotationDBJson) throws ValnoRoAccountException {
        String encryptedEntity = null;
        try {
            // This is the single point through which the other writers and user-scoped queries
            // encrypt values, so they all get the same error mapping to ValnoRoAccountException.
            encryptedEntity = ValnoroSecureDataCrypter.getInstance()
                    .encryptString(context, annotationDBJson);
        } catch (InvalidKeyException e) {
            // Every crypto failure becomes a ValnoRoAccountException with ACCOUNT_ERROR, so
            // callers handle a single checked type.
            throw new ValnoRoAccountException(
                    "InvalidKeyException in encrypting content", false,
                    ResultCode.ACCOUNT_ERROR);
        } catch (NoSuchAlgorithmException e) {
            throw new ValnoRoAccountException(
                    "Encryption Algorithm not supported", false,
                    ResultCode.ACCOUNT_ERROR);
        } catch (IllegalBlockSizeException e) {
            throw new ValnoRoAccountException(
                    "IllegalBlockSizeException in Encrypting content", false,
                    ResultCode.ACCOUNT_ERROR);
        } catch (BadPaddingException e) {
            throw new ValnoRoAccountException(
                    "Incorrect padding in Encrypting content", false,
                    ResultCode.ACCOUNT_ERROR);
        } catch (UnsupportedEncodingException e) {
            throw new ValnoRoAccountException("Encoding not supported", false,
                    ResultCode.ACCOUNT_ERROR);
        } catch (NoSuchPaddingException e) {
            throw new ValnoRoAccountException("Padding not supported", false,
                    ResultCode.ACCOUNT_ERROR);
        }
        return encryptedEntity;
    }


    /**
     * Deletes every annotation row of the hashed docId, whatever its sync or delete state, unlike
     * deleteAllDocumentAnnotationBySyncStatus, which keeps unsynced rows. Returns the delete
     * count.
     */
    public static int deleteDocumentAnnotationsForGuid(Context context,
                                                       String docId) {

        return context.getContentResolver().delete(
                DocumentAnnotationsDataContract
                        .getContentUriForDocumentAnnotation(),
                "guid = "
                        + "\'"
                        + HashUtils.getSHAHashString(
                        docId) + "\'", null);

    }

    /**
     * true only when the user has no rows under the sync URI but at least one row under the
     * sync-delete-all URI. In every other case, including null cursors, it returns false.
     */
    public static boolean isAllAnnotationsDeletedForGuid(Context context,
                                                         Account account, String docId) throws ValnoRoAccountException {
        boolean shouldCallDel = false;
        String userId = ValnoRoAccountManager.getMailFromAccountName(context,
                account.name);
        // The encrypted mail goes into the sort-order argument of both queries, as in
        // getAnnotationsJSONToUploadForGUID.
        String encryptedUser = encryptStringEntity(
                context, userId);
        Cursor cursor = null;
        try {
            cursor = context
                    .getContentResolver()
                    .query(DocumentAnnotationsDataContract
                                    .getContentUriForSyncUserAnnotationsForDocument(docId),
                            null, null, null, encryptedUser);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    // The first cursor is closed before the variable is reused, so the finally
                    // block closes the second cursor and neither is left open.
                    cursor.close();
                    cursor = context
                            .getContentResolver()
                            .query(DocumentAnnotationsDataContract
                                            .getContentUriForSyncDeleteAllUserAnnotationsForDocument(docId),
                                    null, null, null, encryptedUser);
                    if (cursor != null) {
                        // Only reached when the first query had zero rows.
                        if (cursor.getCount() > 0) {
                            shouldCallDel = true;
                        }
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return shouldCallDel;
    }

    /**
     * true when the pending-sync URI returns at least one row for the user's encrypted mail. A
     * null cursor leaves cursorCount at -1 and gives false.
     */
    public static boolean isPendingSyncAnnotationsForGuid(Context context,
                                                          Account account, String docId) throws ValnoRoAccountException {
        int cursorCount = -1;
        Cursor cursor = null;
        try {
            String userId = ValnoRoAccountManager.getMailFromAccountName(
                    context, account.name);
            // A crypto failure throws ValnoRoAccountException before any query. The finally block
            // has nothing to close in that case.
            String encryptedUser = encryptStringEntity(
                    context, userId);
            Uri syncUserAnnotationsForDocument = DocumentAnnotationsDataContract
                    .getContentUriForPendingSyncUserAnnotationsForDocument(docId);

            cursor = context
                    .getContentResolver()
                    .query(syncUserAnnotationsForDocument, null, null, null,
                            encryptedUser);
            if (cursor != null) {
                cursorCount = cursor.getCount();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cursorCount > 0;
    }

    /**
     * Inserts one new annotation. It first finds the author's user row for this document, creating
     * one if needed, then inserts the encrypted annotation row linked to it. Returns the new
     * annotation row id, or -1 when any step fails or is skipped.
     */
    public static int insertNewAnnotationForDocument(Context context,
                                                     Account account, String guid, Annotation annotation) throws ValnoRoAccountException {
        int id = -1;
        AbsBaseAnnotation baseAnnotation = (AbsBaseAnnotation) annotation;
        String annoterId = baseAnnotation.getUserAddress();
        // Without a user address nothing is written and -1 is returned.
        if (TextUtils.isEmpty(annoterId)) {
            return id;
        }
        String encotedAnnoterId = encryptStringEntity(
                context, annoterId);
        if (TextUtils.isEmpty(encotedAnnoterId)) {
            return id;
        }
        // -1 and null mark that no user row was found. The checks below depend on both values.
        long dbAnnotationUserId = -1;
        String entityID = null;
        // Looks for an existing user row whose stored annoter_id equals the encrypted address
        // quoted inline, and projects only _id and entity_id.
        Cursor annoaterCursor = context
                .getContentResolver()
                .query(DocumentAnnotationsDataContract
                                .getContentUriForAnnotersDetailOfDocument(guid),
                        new String[]{"_id",
                                "entity_id"},
                        "annoter_id"
                                + " = "
                                + "\'" + encotedAnnoterId + "\'",
                        null, null);
        if (annoaterCursor != null) {
            try {
                // When several rows match, only the first is used.
                if (annoaterCursor.moveToFirst()) {
                    dbAnnotationUserId = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper
                            .getId(annoaterCursor);
                    entityID = DocumentAnnotationsDataContract.DocumentAnnotationsUserCursorHelper
                            .getEntityId(annoaterCursor);
                }
            } finally {
                annoaterCursor.close();
            }
        }

        // A user row is created only when neither an id nor an entity id was read. If the row
        // exists but its entity id is null, no row is created and the check at the annotation
        // insert fails, so -1 is returned.
        if (dbAnnotationUserId == -1 && entityID == null) {
            try {
                // The entity id comes from the document info held by the cache-only API client, so
                // no user row is created when the document is not cached.
                DocumentJson documentInfo = ValnoRoComponentManager
                        .getValnoRoApiManager(context, account)
                        .getCacheOnlyApiClient()
                        .getDocumentInfo(guid);
                if (documentInfo != null) {
                    entityID = documentInfo.getGuid();
                }
            } catch (ValnoroSDKException e) {
                // An SDK failure is printed and leaves entityID null, which returns -1 just below.
                e.printStackTrace();
            }
            if (entityID == null) {
                return id;
            }
            // The values are built in plain form and then handed to
            // encryptContentValueForDocumentAnnotationUser before insert.
            ContentValues annotationUsersContentValues = new ContentValues();
            annotationUsersContentValues.put("entity_id",
                    entityID);
            annotationUsersContentValues.put("guid", guid);
            annotationUsersContentValues.put("annoter_id",
                    annoterId);
            annotationUsersContentValues.put("updateDate",
                    ValnoroSDKUtils.getStringFromDate(new Date()));
            // New users start with visibility TRUE, so their annotations show by default.
            annotationUsersContentValues
                    .put("annotation_visible_status",
                            AnnotationConstants.AnnotationVisibleState.TRUE
                                    .getCode());

            try {
                annotationUsersContentValues = ValnoroSecureDataCrypter
                        .getInstance()
                        .encryptContentValueForDocumentAnnotationUser(context,
                                annotationUsersContentValues);
                // The returned row id is -1 when the insert gave no URI, and that fails the check
                // below.
                dbAnnotationUserId = insertOrUpdateDocumentAnnotationUsers(
                        context, annotationUsersContentValues);
            } catch (Exception e1) {
                // Any failure while encrypting or inserting the user row returns -1, and no
                // annotation row is written.
                Log.e("EditAnnotation",
                        "Error in encrypting Document Annotation User data");
                return id;
            }

        }

        // Both a positive user row id and an entity id are needed before the annotation row is
        // written.
        if (dbAnnotationUserId > 0 && entityID != null) {
            String annotationJS = DocumentAnnotationParser
                    .getJSONforAnnotation(annotation);
            if (!TextUtils.isEmpty(annotationJS)) {
                // The instanceof checks run in order and a later match overwrites an earlier one.
                // An annotation of none of these types is stored with type -1.
                int annotationType = -1;
                if (annotation instanceof TextCommentAnnotation) {
                    annotationType = AnnotationType.TEXT_COMMENT.ordinal();
                }
                if (annotation instanceof FreeDrawing) {
                    annotationType = AnnotationType.FREE_DRAWING.ordinal();
                }
                if (annotation instanceof HighlightAnnotation) {
                    annotationType = AnnotationType.HIGHLIGHT.ordinal();
                }
                if (annotation instanceof StraightLine) {
                    annotationType = AnnotationType.LINE.ordinal();
                }
                ContentValues annotationContentValues = new ContentValues();
                annotationContentValues.put("entity_id",
                        entityID);
                annotationContentValues.put(
                        "annotation_user_id",
                        dbAnnotationUserId);
                annotationContentValues.put("guid", guid);
                // The page is stored as index + 1, for example page index 0 is stored as 1; the
                // readers pass this stored value to the parser unchanged.
                annotationContentValues.put(
                        "annotation_page_no",
                        baseAnnotation.getPageNumber() + 1);
                annotationContentValues.put(
                        "annotation_type",
                        annotationType);
                annotationContentValues.put("annotation_json",
                        annotationJS);
                // New rows start unsynced, so they show up in the pending and upload queries.
                annotationContentValues.put("sync_status",
                        AnnotationConstants.AnnotationSync.FALSE.getCode());
                // getLastModifiedDate must not be null, or getTime throws NullPointerException
                // before anything is inserted.
                annotationContentValues.put(
                        "last_modification_date",
                        baseAnnotation.getLastModifiedDate().getTime());
                annotationContentValues.put("extra1",
                        guid);
                try {
                    // The full value set is passed to encryptContentValueForDocumentAnnotation,
                    // and its result is what gets inserted.
                    annotationContentValues = ValnoroSecureDataCrypter
                            .getInstance()
                            .encryptContentValueForDocumentAnnotation(context,
                                    annotationContentValues);
                    id = insertOrUpdateDocumentAnnotations(context,
                            annotationContentValues);
                } catch (Exception e) {
                    // A failure here is only logged, and id stays -1.
                    Log.e("EditAnnotation",
                            "Error in encrypting Document Annotation data");

                }
            }
        }

        return id;
    }

    /**
     * Joins the decrypted JSON of the document's deleted rows directly, with no separator between
     * bodies. Returns an empty string when there are no such rows or the cursor is null.
     */
    public static String GetDeletedAnnotationsForGUID(Context context,
                                                      Account account, String docId) throws ValnoRoAccountException {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");
        ParameterVerifier.verifyNonEmptyString(docId,
                "guid cannot be empty or null");

        String docAnnoJSON = "";
        Cursor docAnnoCursor = null;
        try {
            docAnnoCursor = context
                    .getContentResolver()
                    .query(DocumentAnnotationsDataContract
                                    .getContentUriForDeletedAnnotationOfDocument(docId),
                            null, null, null, null);
            if (docAnnoCursor != null) {
                // Returning from inside try still runs finally, so the cursor is closed.
                int pageAnnotationCursorSize = docAnnoCursor.getCount();
                if (pageAnnotationCursorSize == 0) {
                    return docAnnoJSON;
                }
                if (docAnnoCursor.moveToFirst()) {
                    do {
                        String jsJSON = DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                                .getJsonValue(docAnnoCursor);
                        // A decryption failure jumps to the catch below, leaving the bodies
                        // already joined in the result.
                        docAnnoJSON += ValnoroSecureDataCrypter.getInstance()
                                .decryptString(context, jsJSON);

                    } while (docAnnoCursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // keep what was collected before the failure
        } finally {
            if (docAnnoCursor != null) {
                docAnnoCursor.close();
            }
        }
        return docAnnoJSON;
    }

    /**
     * true only when there is no deleted-annotation content, the user has at least one row under
     * the sync URI, and no such row has sync status 1. A null cursor also leaves true.
     */
    public static boolean IsFirstSendAnnotationsJSONToUploadForGUID(Context context,
                                                                    Account account, String docId) throws ValnoRoAccountException {

        boolean ret = false;
        String deletedJSON = GetDeletedAnnotationsForGUID(context, account,
                docId);

        // Any deleted annotation text, even a partial string left after a failed decryption, makes
        // the result false.
        if (deletedJSON.length() > 0) {
            return ret;
        }
        // true is the starting value for the AND fold over the rows below.
        ret = true;

        String userId = ValnoRoAccountManager.getMailFromAccountName(context,
                account.name);
        // The encrypted mail goes into the sort-order argument, as in the other user-scoped sync
        // queries.
        String encyrptedUserId = DocumentAnnotationsDataHelper
                .encryptStringEntity(context, userId);

        Cursor docAnnoCursor = context
                .getContentResolver()
                .query(DocumentAnnotationsDataContract
                                .getContentUriForSyncUserAnnotationsForDocument(docId),
                        null, null, null, encyrptedUserId);
        if (docAnnoCursor != null) {
            try {
                int pageAnnotationCursorSize = docAnnoCursor.getCount();
                if (pageAnnotationCursorSize == 0) {
                    // No rows for the user gives false, and the finally block still closes the
                    // cursor.
                    return false;
                }
                while (docAnnoCursor.moveToNext()) {
                    // The first row whose sync status equals 1 makes the result false and stops
                    // the scan.
                    ret = ret
                            && DocumentAnnotationsDataContract.DocumentAnnotationCursorHelper
                            .getSyncStatus(docAnnoCursor) != 1;
                    if (ret == false) {
                        break;
                    }
                }
            } catch (Exception e) {
                // An exception during the scan is logged and gives false.
                WDLog.getLog().printStackTrace(e);
                ret = false;
            } finally {
                docAnnoCursor.close();
            }
        }
        // If the cursor was null the loop never ran, and the true set above is returned.
        return ret;
    }
}
