/*
 * Declares the calls a client for one account offers: document, room and list details, search,
 * sharing, activity logging, annotations, watermarks, licensing, PDF reading and original
 * downloads. Most calls declare the same three checked failures, ValnoroNetworkException,
 * ValnoroServerException and ValnoRoAccountException, so callers can handle them together.
 * getLicense, getDocumentReader, getPDFReader, isPinRequired, generateUserLicense, getEncryptedPdf
 * and getUserReport declare other sets, and a few methods declare none. One type links two calls:
 * generateUserLicense returns the UserLicense that getEncryptedPdf takes.
 */
package com.solmetro.valnoro.watchdoxapi;

import android.accounts.Account;
import android.net.Uri;

import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoRoConversionErrorException;
import com.solmetro.valnoro.exceptions.ValnoRoConversionNotCompletedException;
import com.solmetro.valnoro.exceptions.ValnoRoDocumentLoadException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.ItemList;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.Room;
import com.solmetro.valnoro.model.ServerProperties;
import com.solmetro.valnoro.model.UserExchangeContacts;
import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.model.WorkspaceEntityList;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.pdf.reader.PDFFileReader;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserReportJson;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public interface ValnoRoAPIClient {

    /**
     * Declares no checked exception, so an implementation can report failure only through an
     * unchecked exception.
     */
    void refreshAccount();

    FolderOrDocument getDocumentDetails(String id) throws ValnoroNetworkException, ValnoroServerException,
                                                          ValnoRoAccountException;

    FolderOrDocument getDocumentDetails(String guid, boolean isActiveVersion) throws ValnoroNetworkException,
                                                                                     ValnoroServerException,
                                                                                     ValnoRoAccountException;

    Room getRoomDetails(String id, boolean forceServerCall) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException;

    /**
     * Overload that adds foldersOnly and filesOnly. Paging here uses a page number, not the
     * pageSize and cursor that getSearchDocuments uses.
     */
    FolderAndDocumentList getExchangeDocuments(String filter, Sort sort, int pageNumber, boolean foldersOnly,
                                               boolean filesOnly) throws ValnoroNetworkException,
                                                                         ValnoroServerException,
                                                                         ValnoRoAccountException;

    /**
     * Shorter overload without the folder and file flags. The INBOX and OUTBOX strings in
     * ExchangeFilter are String constants of the right type for the filter argument.
     */
    FolderAndDocumentList getExchangeDocuments(String filter, Sort sort, int pageNumber) throws ValnoroNetworkException,
                                                                                                ValnoroServerException,
                                                                                                ValnoRoAccountException;

    /**
     * Takes a CharSequence, so a String or an editable text buffer can be passed without
     * converting it.
     */
    UserExchangeContacts getExchangeContacts(CharSequence constraint) throws ValnoroNetworkException,
                                                                             ValnoroServerException,
                                                                             ValnoRoAccountException;

    FolderAndDocumentList getSearchDocuments(String keyword, String ownerId, String workspaceId, String extension,
                                             Sort sort, boolean isQS, int pageSize, String cursor)
            throws ValnoroNetworkException,
                   ValnoroServerException,
                   ValnoRoAccountException;

    WorkspaceEntityList getWorkspaceGroups(String documentId, String filter)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Returns a boxed Boolean, as shareUserDocument and sendCopy do. Unboxing a null result into a
     * boolean throws NullPointerException, so compare with Boolean.TRUE when a primitive is
     * needed.
     */
    Boolean shareWorkspace(List<String> workspaceGroups, List<String> workspaceUnsecuredGroups,
                           List<String> chosenUsers, List<String> exchangeUsers, List<String> receivedStatusUsers,
                           List<String> removedGroups, String subject, String message)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Permissions come as separate booleans (allowDownload, allowShare), not as a
     * PermissionsToUser object as in sendCopy.
     */
    Boolean shareUserDocument(List<String> chosenUsers, List<String> chosenGroups, boolean isExternal, boolean trackProgress,
                              String receiver, String message, String guid, boolean forceReshare, boolean allowDownload, boolean allowShare)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Takes sixteen positional parameters: a PermissionsToUser object and also six separate
     * is...Enabled booleans, plus reShare and forceReshare. With so many booleans next to each
     * other, check argument order at every call site.
     */
    Boolean sendCopy(List<String> chosenUsers, List<String> workspaceGroups, List<String> tmpGroupsList,
                     PermissionsToUser permissions, String receiver, String message, String guid,
                     boolean reShare, boolean forceReshare, String encryptDocumentPassword, boolean isPrintEnabled,
                     boolean isDowloadEnabled, boolean isEditEnabled, boolean isNotationsEnabled, boolean isReshareEnabled,
                     boolean isTrackEnabled) throws ValnoroNetworkException, ValnoroServerException,
                                                    ValnoRoAccountException;

    WorkspaceEntityList getPermittedUsers(String guid) throws ValnoroNetworkException, ValnoRoAccountException,
                                                              ValnoroServerException;

    /**
     * Takes no document id. Its PermissionsToUser result is the type sendCopy accepts as its
     * permissions argument.
     */
    PermissionsToUser getDefaultSharingPermission()
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException;

    /**
     * The action kind comes from CreateActivityLogRecord.LogActionType. The result is a primitive
     * boolean, so it cannot be null.
     */
    boolean logDocumentAction(String id, CreateActivityLogRecord.LogActionType type) throws ValnoroNetworkException,
                                                                                   ValnoroServerException,
                                                                                   ValnoRoAccountException;

     /**
      * Also declares IOException besides the usual three, so callers need one more catch.
      */
     String getLicense(String id)
             throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException, IOException;

    ServerProperties getServerProperties();

    /**
     * Returns a raw List, so the element type is not checked. Callers must cast each element, and
     * a wrong cast throws ClassCastException.
     */
    List getAllAnnotationUsers(String guid)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Returns a Map from Integer to a list of Annotation, the same shape getLocalAnnotations
     * returns.
     */
    Map<Integer, List<Annotation>> getAllAnnotationsForUser(long uid, String userEmail)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    boolean enableAnnoterVisibilityForDocument(String docGuid, String userId, boolean enable)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException;

    boolean enableAnnotationVisibleForUser(long annotId, String bUserId, boolean enable, boolean isPublic)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Overload that takes only an int orientation and declares no checked exception. The
     * four-argument getPDFReader declares seven.
     */
    PDFFileReader getPDFReader(int currDeveiceOrientation);


    WatermarkList getWaterMarks(String guid) throws ValnoroNetworkException, ValnoRoAccountException,
                                                    ValnoroServerException;

    Map<Integer, List<Annotation>> getLocalAnnotations(String guid) throws ValnoroNetworkException,
                                                                           ValnoroServerException,
                                                                           ValnoRoAccountException;

    /**
     * The final on securedItem does not bind implementers, because final on an interface parameter
     * does not carry over to overriding methods. Adds ValnoRoDocumentLoadException to the usual
     * three.
     */
    File getDocumentReader(final FolderOrDocument securedItem,
                                  DocumentVersionJson docVerList,
                                  Map<Consts.PDFReadParams, Object> params)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException,
                   ValnoRoDocumentLoadException;

    /**
     * Has the widest throws clause in this interface, including ValnoroSDKException,
     * ValnoRoConversionNotCompletedException and ValnoRoConversionErrorException as separate
     * types, so callers can catch each on its own.
     */
    PDFFileReader getPDFReader(FolderOrDocument securedItem,
                                              DocumentVersionJson docVerList,
                                              Map<Consts.PDFReadParams, Object> params,
                                              UserDataJson bUserJson)
            throws ValnoroNetworkException, ValnoroServerException, ValnoroSDKException,
                   ValnoRoAccountException, ValnoRoDocumentLoadException,
                   ValnoRoConversionNotCompletedException, ValnoRoConversionErrorException;


    /**
     * Reports failure only through ValnoRoDocumentLoadException. No network, server or account
     * exception is declared.
     */
    void getEncryptedPdf(String id, DocumentVersionJson docVerList, File outputPdf, UserLicense userLicense,
                         String fileId) throws ValnoRoDocumentLoadException;

    /**
     * Overload keyed by fingerprint and userId. The no-argument getPrivateKey takes neither, and
     * both return a String.
     */
    String getPrivateKey(String fingerprint, String userId)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Declares IOException together with XML parsing and security exceptions. It does not declare
     * ValnoroNetworkException, so callers need different handlers than for the other calls.
     */
    boolean isPinRequired(String guid) throws ValnoroServerException, ValnoRoAccountException,
                                              IOException, XPathExpressionException, SAXException,
                                              GeneralSecurityException;

    /**
     * Declares only XML, I/O and security exceptions, none of the ValnoRo ones.
     */
    UserLicense generateUserLicense(String fingerprint, String privateKey)
            throws XPathExpressionException, IOException, SAXException, GeneralSecurityException;

    boolean cancel();

    String getPrivateKey() throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    long startDownloadOriginalDocument(FolderOrDocument securedItem, String destination, String fingerprint,
                                      boolean deleteDefaultIfExists)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException;

    /**
     * Declares only ValnoroSDKException.
     */
    UserReportJson getUserReport(String user) throws ValnoroSDKException;

    /**
     * documentIds is a single android.net.Uri, not a List of strings.
     */
    ItemList getGuidListDetails(Uri documentIds) throws ValnoroNetworkException, ValnoroServerException,
                                                        ValnoRoAccountException;

    Account getAccount();

    /**
     * A class nested in an interface is implicitly public and static, so these constants are read
     * as ValnoRoAPIClient.ExchangeFilter.INBOX without any instance.
     */
    class ExchangeFilter {
        public static final String INBOX = "SHARED_WITH_ME";
        public static final String OUTBOX = "SHARED_BY_ME";
    }


}
