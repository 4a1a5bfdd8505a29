/*
 * Implements the account-bound API client. It fetches folder lists, document and room details,
 * licenses and user keys, logs document actions, shares documents and workspaces, and turns a
 * document into a readable file or PDF reader. Opening a protected document runs from getPDFReader
 * to getSealedPdfReader. That method gets the user's RSA private key and the license, parses and
 * validates the license, and waits for any on-demand PDF conversion. It then has getEncryptedPdf
 * copy the protected stream into a per-version temp file that later opens reuse. Copies report
 * progress through onProgress, and loads share a cancel flag, a cache flag and the current output
 * file and request so cancel() can stop whichever step is running.
 */
package com.solmetro.valnoro.watchdoxapi.impl;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoRoConversionErrorException;
import com.solmetro.valnoro.exceptions.ValnoRoConversionNotCompletedException;
import com.solmetro.valnoro.exceptions.ValnoRoDocumentLoadException;
import com.solmetro.valnoro.exceptions.ValnoRoExceptionMapper;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.CreateActivityLogRecord;
import com.solmetro.valnoro.model.ErrorMessage;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.ItemList;
import com.solmetro.valnoro.model.KeysWrapper;
import com.solmetro.valnoro.model.LicenseWrapper;
import com.solmetro.valnoro.model.PermissionsToUser;
import com.solmetro.valnoro.model.Room;
import com.solmetro.valnoro.model.ServerProperties;
import com.solmetro.valnoro.model.UserExchangeContacts;
import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WatermarkList;
import com.solmetro.valnoro.model.WorkspaceEntityList;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.pdf.reader.PDFFileReader;
import com.solmetro.valnoro.pdf.reader.PlainPdfReader;
import com.solmetro.valnoro.pdf.reader.ResourcePDFReader;
import com.solmetro.valnoro.pdf.reader.SealedPdfReader;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.sealer.DocumentInfo;
import com.solmetro.valnoro.sealer.LicenseParser;
import com.solmetro.valnoro.sealer.Unsealer;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.SecureStorageUtils;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRAF;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRandomAccessFile;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRandomAccessFileForGood;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.watchdoxtask.ValnoRoTask;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ConversionModuleStatus;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.DocumentLicenseJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.ReportFilterJson;
import com.valnoro.api.sdk.json.TransactionStatusJson;
import com.valnoro.api.sdk.json.UnuathDocumentConversionStatusJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserReportJson;
import com.valnoro.api.sdk.json.UsersReportRequestJson;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Also acts as the progress listener for its own output files, so every copy done by
 * getEncryptedPdf or getOriginalDocument reports bytes back into onProgress on this instance.
 */
public class ValnoRoAPIClientImpl implements ValnoRoAPIClient, ProgressReportingRAF.FileProgressListener {

    /**
     * Upper wait in milliseconds (60 * 1000 = 60000) before an on-demand conversion that has
     * started may be abandoned. It applies only when the caller allows continuing and the server
     * already reports processing.
     */
    public static final int PDF_ON_DEMAND_TIMEOUT = 1000 * 60;
    /**
     * Sleep in milliseconds before each conversion status check, so roughly 60000 / 3000 = 20
     * polls happen before the timeout can fire.
     */
    public static final int PDF_ON_DEMAND_POLL_INTERVAL = 3000;

    private Context mContext;

    /**
     * Replaced by refreshAccount() with the currently active account. Every request built by this
     * class is created for whatever account is stored here at call time.
     */
    private Account mAccount;

    /**
     * Cancelled by cancel() when set; getExchangeDocuments clears it in its finally block, so
     * cancel() never reaches a task left over from an earlier call.
     */
    private ValnoRoTask mValnoRoTask;

    /**
     * Set by cancel() and checked between the steps of every load. Nothing in this class clears
     * it, so after a cancel every later load on the same instance stops with CANCELLED.
     */
    private boolean isCancelled = false;

    /**
     * When true, onProgress publishes nothing, so data read from the local cache does not show a
     * download progress message. Each download method resets it to false before fetching.
     */
    boolean bFromCache = false;

    /**
     * The pending document request.
     */
    private Request<InputStream> mDocumentRequest;
    /**
     * The file that holds the document.
     */
    private ProgressReportingRAF mOutputFile;

    /**
     * One bundle reused for every progress event; its three keys are overwritten on each
     * publishProgress call rather than a new bundle being built.
     */
    private Bundle mEventExtraBundle;

    /**
     * Computed once in the constructor for the given account. It picks the plain reader and
     * original download over the sealed, license-checked path, and picks which progress-reporting
     * file class wraps the output.
     */
    private boolean mIsGoodAccount;

    /**
     * Held as Object so cancel() must type-check it before calling cancelRequest(). It is set only
     * while getDocumentDetails(guid, isForce) is executing and is cleared in that method's finally
     * block.
     */
    private Object mCurrentRequest;

    /**
     * Fails fast on a null context or account, because every later request and account lookup
     * dereferences both.
     */
    public ValnoRoAPIClientImpl(Context context, Account account) {
        ParameterVerifier.verifyNotNull(context, "Context cannot be null");
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");
        mEventExtraBundle = new Bundle();
        mAccount = account;
        mContext = context;
        // The account type is decided here once; refreshAccount() swaps mAccount but does not
        // recompute this flag.
        mIsGoodAccount = ValnoRoAccountManager.isGoodAccount(context, account);

        // Runs before any request, so the shared crypter already has a passcode when cached secure
        // data is first read.
        initPINSetup(context, account);

        mCurrentRequest = null;
    }

    /**
     * Initializes the global ValnoroSecureDataCrypter with the account's default passcode,
     * unless it is already initialized or the user has set up a PIN.
     *
     * @param context
     * @param account
     */
    private void initPINSetup(Context context, Account account) {
        // The crypter is a process-wide singleton, so a second client instance skips this. A
        // user-chosen PIN also skips it, so the default account passcode never replaces the user's
        // own key.
        if (!ValnoroSecureDataCrypter.getInstance().isInitialized() && !ValnoRoAccountManager.isPINSetupByUser(context, account)) {
            byte[] defaultPasscode = ValnoRoAccountManager.getDefaultPasscode(context, account);
            ValnoroSecureDataCrypter.getInstance().init(context, defaultPasscode);
        }
    }

    private FolderAndDocumentList sortList(FolderAndDocumentList list, Sort sort) {
        if (list != null) {
            list.getItems();
        }
        return list;
    }

    @Override
    public FolderAndDocumentList getExchangeDocuments(String guid, Sort sort, int type) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException {
        // Delegates with isSearch and isRecursive both false. The five-argument overload below
        // builds its request only from guid, sort and type.
        return getExchangeDocuments(guid, sort, type, false, false);
    }

    @Override
    public FolderAndDocumentList getExchangeDocuments(String guid, Sort sort, int type, boolean isSearch, boolean isRecursive)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        try {
            // Forced onto the WEB executor, so the listing always comes from the server rather
            // than from cached data.
            Request<FolderAndDocumentList> request = APIRequestFactory.newExchangeDocuments(mAccount, guid, sort, type);
            request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
            Response<FolderAndDocumentList> response = request.execute(mContext);
            // Unlike most methods here, no exception is mapped from the response; any error
            // message, or a null response, simply yields null.
            if (response != null && response.getErrorMessage() == null) return response.getResult();
            else return null;

        } finally {
            // Runs on success and on exception, so no stale task stays referenced for cancel() to
            // act on.
            mValnoRoTask = null;
        }
    }

    @Override
    public String getLicense(String documentId) throws ValnoroServerException, ValnoRoAccountException, IOException {
        // Asks the server for a fresh license through the web-only client first. It falls back to
        // the locally stored license only when the server gives nothing usable.
        final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);


        DocumentLicenseJson documentLicense = null;

        try {
            ValnoRoApiClient webApiClient = valnoRoApiManager.getWebOnlyApiClient();
            // The second argument is passed as 0 to acquireLicense.
            documentLicense = webApiClient.acquireLicense(documentId, 0);
        } catch (ValnoroSDKException e) {
            int errorCode = e.getErrorCode();
            // SDK error code 300 becomes DOCUMENT_NOT_FOUND and codes 271 and 273 become
            // NO_PERMISSION_FOR_RECIPIENT, both thrown to the caller. Every other SDK error is
            // only logged, so the method goes on to the local license.
            if (errorCode == 300) {
                throw new ValnoroServerException(ErrorMessage.createErrorMessage(e.getErrorText(), e.getErrorCode()),
                        ResultCode.DOCUMENT_NOT_FOUND);
            } else if (errorCode == 271 || errorCode == 273) {
                throw new ValnoroServerException(ErrorMessage.createErrorMessage(e.getErrorText(), e.getErrorCode()),
                        ResultCode.NO_PERMISSION_FOR_RECIPIENT);
            } else {
                WDLog.getLog().printStackTrace(e);
            }
        }


        String localLicense = null;

        // A license counts as usable only if it is non-null and non-empty. For example, a server
        // reply with an empty license string falls through to the stored copy.
        if ((null != documentLicense && !TextUtils.isEmpty(documentLicense.getLicense()))) {
            return documentLicense.getLicense();
        } else {
            localLicense = getLocalLicense(mContext, mAccount, documentId);
            if (!TextUtils.isEmpty(localLicense)) {
                return localLicense;
            }
        }

        // Reached when neither the server nor local storage has a non-empty license; callers such
        // as getSealedPdfReader then fail while parsing it.
        return null;
    }

    /**
     * Static so the static license checks (isLicenseValidForDoc, isLocalLicenseExist) can read
     * stored licenses without a client instance.
     */
    private static String getLocalLicense(Context context, Account account, String documentId) throws IOException {
        return SecureStorageManager.getLocalLicense(context, account, documentId);
    }

    @Override
    public String getPrivateKey(String name, String key) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        // Looks up keys by the given name and key through the request factory; the result is
        // returned as its toString() text.
        Response<KeysWrapper> response = APIRequestFactory.newPrivateKey(mAccount, name, key).execute(mContext);

        // checkAndThrowException throws for mapped failures and returns true for an error it does
        // not map, in which case null is returned.
        if (!checkAndThrowException(response)) {
            LogConfig.logViewDoc(false, "getPrivateKey() :: resultCode : " + response.getResultCode().toString());
            return response.getResult().toString();
        }
        return null;
    }

    @Override
    public String getPrivateKey() throws ValnoroServerException, ValnoroNetworkException, ValnoRoAccountException {
        // Derives the key lookup from the account's mail address. The text must contain an at
        // sign, because index 1 of the split is read below.
        String emailAddress = ValnoRoAccountManager.getMailFromAccountName(mContext, getAccount().name);
        String[] emailParts = emailAddress.split("@");

        String privateKey = null;

        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
            ValnoRoApiClient apiClient = valnoRoApiManager.getCacheOnlyApiClient();
            // Reads from the cache-only client, passing the part after the at sign as the first
            // argument and the part before it as the second. An SDK failure is logged and leaves
            // the result null.
            privateKey = apiClient.getUserKeys(mContext, emailParts[1], emailParts[0]).getUserKeys().getPrivateKey();
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        return privateKey;
    }

    @Override
    public Map<Integer, List<Annotation>> getLocalAnnotations(String documentId) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException {
        // Reads annotations through the local-annotation download request; the raw Map result is
        // returned as a page-to-annotations map.
        Response<Map> response = APIRequestFactory.newLocalDocumentAnnotationDownload(mAccount, documentId).execute(mContext);

        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    private boolean logDocumentOpenedAction(String documentId) throws ValnoroNetworkException, ValnoRoAccountException,
            ValnoroServerException {
        // VIEW is the one action type serverSupportsAction() always accepts, so document opens are
        // always sent or queued.
        return logDocumentAction(documentId, CreateActivityLogRecord.LogActionType.VIEW);
    }

    @Override
    public boolean logDocumentAction(String documentId, CreateActivityLogRecord.LogActionType type) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException {
        // Types the server cannot record are reported as done (true) without any request or cache
        // entry.
        if (!serverSupportsAction(type)) {
            return true;
        }

        // Online, the action goes straight to the server. Offline, it is written into the cache
        // through the cache-only client for later handling.
        if (NetworkHelper.isDataNetworkAvailable(mContext)) {
            Response<String> response = APIRequestFactory.newLogDocumentAction(mAccount, documentId, type).execute(mContext);
            if (response != null && response.getResultCode() == ResultCode.NETWORK_ERROR) {

            }
            if (!checkAndThrowException(response)) {
                boolean isResultEmpty = TextUtils.isEmpty(response.getResult());
                // Success here means the server answered with an empty body; any non-empty text
                // makes the method return false.
                return isResultEmpty;
            }
        } else {
            // Offline: record the action in the cache
            try {
                CreateActivityLogRecordJson activityRecord = new CreateActivityLogRecordJson();

                LogActionType logActionType = LogActionType.VIEW;

                try {
                    // Maps the record type to the SDK enum by constant name. If no SDK constant
                    // has that name, the exception is logged and the VIEW default set above is
                    // kept.
                    logActionType = Enum.valueOf(LogActionType.class, type.name());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                activityRecord.setType(logActionType);

                // Uses the no-argument manager lookup instead of the context-and-account form used
                // elsewhere in this class.
                ValnoRoApiClient cacheApi = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();

                // SDK failures while caching are only logged. The offline path always ends in the
                // false return below.
                cacheApi.logAction(documentId, activityRecord);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        // Also reached online when checkAndThrowException reports an error it did not throw for.
        return false;
    }

    /**
     * Only VIEW is always allowed. Opening in an external app depends on the isSupportsLogOpenExt
     * flag, and every other type is treated as unsupported.
     */
    private boolean serverSupportsAction(CreateActivityLogRecord.LogActionType type) {
        switch (type) {
            case OPENED_ON_EXTENAL_APP:
                return ValnoroSDKUtils.isSupportsLogOpenExt;
            case VIEW:
                return true;
            default:
                return false;
        }
    }

    @Override
    public long startDownloadOriginalDocument(FolderOrDocument document, String destinationFileName, String contentType,
            boolean encrypt) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {
        // Stays -1 when the download is cancelled, so callers can tell a cancel apart from a
        // started download key.
        long downloadKey = -1;
        // An encrypted copy is refused before any other checks unless some installed app can view
        // the destination file type.
        if (encrypt && ContentUtils.getIntentForContentView(mContext, destinationFileName) == null) {
            throw new ValnoRoAccountException(ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE);
        }

        ParameterVerifier.verifyNotNull(document, "Document GUID cannot be empty");
        ParameterVerifier.verifyNonEmptyString(destinationFileName, "Destination Path cannot be empty");

        // When no MIME type is given, it is derived from the destination file name, for example
        // from its extension.
        if (TextUtils.isEmpty(contentType)) {
            contentType = ContentUtils.getMimeTypeForFile(destinationFileName);
        }

        // The PIN check runs only outside an MDM environment and only when no passcode is set yet.
        // Any failure while deciding, such as a license that cannot be parsed, is turned into
        // ACCOUNT_ERROR.
        if (ValnoroSDKUtils.isMDMEnvironment(mContext) == false) {
            if (ValnoRoAccountManager.isPasscodeSet(mContext) == false) {

                boolean isPinRequired;
                try {
                    isPinRequired = isPinRequired(document.getGuid());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
                }

                // Stops the download with PASSCODE_REQUIRED so the caller can have the user set a
                // passcode first.
                if (isPinRequired) {
                    throw new ValnoRoAccountException(ResultCode.PASSCODE_REQUIRED);
                }
            }
        }

        try {
            // The external-open action is logged before the download starts, so it is recorded
            // even if the download later fails.
            if (encrypt) {
                logDocumentAction(document.getGuid(), CreateActivityLogRecord.LogActionType.OPENED_ON_EXTENAL_APP);
            }

            // An OperationCanceledException leaves the -1 key in place. Authenticator failures
            // become ACCOUNT_ERROR, and IO failures become a network exception.
            downloadKey = DocumentDownloadHelper.startDownloadOriginal(mContext, mAccount, document, destinationFileName, contentType,
                    encrypt);
        } catch (OperationCanceledException e) {
            // cancelled: -1 is returned
        } catch (AuthenticatorException e) {
            throw new ValnoRoAccountException(e.getMessage(), true, ResultCode.ACCOUNT_ERROR);
        } catch (IOException e) {
            throw new ValnoroNetworkException();
        }

        return downloadKey;
    }

    @Override
    public boolean isPinRequired(String documentId) throws ValnoroServerException, ValnoRoAccountException, IOException,
            XPathExpressionException, SAXException, GeneralSecurityException {

        // Fetches the license (server first, then local) and the cached private key, then asks the
        // parsed license whether a PIN is needed for this context.
        String license = getLicense(documentId);
        String privateKey = getPrivateKey();

        UserLicense userLicense = generateUserLicense(license, privateKey);

        return userLicense.isPinRequired(mContext);
    }

    /**
     * Delegates to the shared mapper. Callers treat false as a usable response and true as a
     * failure that returns null or false.
     */
    private <T> boolean checkAndThrowException(Response<T> response) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        return ValnoRoExceptionMapper.checkAndThrowException(mContext, response);
    }

    @Override
    public Account getAccount() {
        return mAccount;
    }

    @Override
    public void refreshAccount() {
        // Only mAccount changes. mIsGoodAccount and the crypter setup done in the constructor keep
        // their original values.
        mAccount = ValnoRoAccountManager.getActiveAccount(mContext);
    }

    @Override
    public ItemList getGuidListDetails(Uri documentsUri) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        ParameterVerifier.verifyNotNull(documentsUri, "Document Uri cannot be null");

        // Forced onto the WEB executor so the listing comes from the server.
        Request<ItemList> request = APIRequestFactory.newGuidListRequest(mAccount, documentsUri);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        Response<ItemList> response = request.execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public Room getRoomDetails(String guid, boolean forceServer) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        ParameterVerifier.verifyNonEmptyString(guid, "Room Id cannot be empty");

        Request<Room> request = APIRequestFactory.newRoomDetails(mAccount, guid);
        // Without forceServer the request keeps its default executor; with it, the server is asked
        // directly.
        if (forceServer) {
            request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        }
        Response<Room> response = request.execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public FolderOrDocument getDocumentDetails(String documentGuid) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        ParameterVerifier.verifyNonEmptyString(documentGuid, "GUID  cannot be empty");

        // Keeps the request factory's default executor, unlike the two-argument overload below.
        Response<FolderOrDocument> response = APIRequestFactory.newDocumentDetails(mAccount, documentGuid).execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public FolderOrDocument getDocumentDetails(String guid, boolean isForce) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        ParameterVerifier.verifyNonEmptyString(guid, "GUID  cannot be empty");

        Request<FolderOrDocument> request = APIRequestFactory.newDocumentDetails(mAccount, guid);
        try {
            // Published before execution so cancel() on another thread can abort this request
            // while it runs.
            mCurrentRequest = request;

            // Uses WEB whatever isForce holds.
            request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
            Response<FolderOrDocument> response = request.execute(mContext);
            if (!checkAndThrowException(response)) {
                return response.getResult();
            }
        } finally {
            // Cleared in finally so cancel() never acts on a finished request.
            mCurrentRequest = null;
        }
        return null;
    }


    @Override
    public void getEncryptedPdf(String id, DocumentVersionJson documentVersion, File outputFile, UserLicense userLicense, String privateKey)
            throws ValnoRoDocumentLoadException {
        // A null version means the current version. Only the current version is ever looked for in
        // the cache.
        boolean isCurrentVersion = ((documentVersion == null) || documentVersion.isIsCurrentVersion()) ? true : false;
        // Download from the web unless a cached copy of the current version is found to be up to date
        boolean isDocumentVersionUpdated = true;

        final ValnoRoApiManager wdManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);

        InputStream inputSteam = null;
        // Reset before each attempt; set to true below as soon as the cache is tried, which
        // silences onProgress for the copy that follows.
        bFromCache = false;
        try {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            if (isCurrentVersion) {
                LogConfig.logViewDoc(false, "getEncryptedPdf() :: try fetching document from cache");
                ValnoRoApiClient cacheApi = wdManager.getCacheOnlyApiClient();
                bFromCache = true;

                try {
                    // A cache miss surfaces as an SDK exception. It is logged and leaves the
                    // stream null, so the web download below is used.
                    inputSteam = cacheApi.downloadProtectedPdfForAndroid(id);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                if (inputSteam != null) {
                    if (isCancelled) {
                        throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
                    }

                    try {
                        LogConfig.logViewDoc(false, "getEncryptedPdf() :: getLocal license");
                        // Parses the stored license with the caller's private key so its version
                        // id can be compared with the fresh license.
                        String localLicense = getLocalLicense(mContext, mAccount, id);

                        UserLicense cachedUserLicense = generateUserLicenseForKey(localLicense, privateKey);

                        LogConfig.logViewDoc(false, "getEncryptedPdf() :: checking document version by license");

                        if (cachedUserLicense != null && userLicense != null) {
                            // Different current version ids mean the server has a newer document,
                            // so the cached stream is replaced by a web download.
                            if (!cachedUserLicense.getCurrentVersionId().equals(userLicense.getCurrentVersionId())) {
                                LogConfig.logViewDoc(false,
                                        "getEncryptedPdf() :: document version updated, need get updated document");
                                isDocumentVersionUpdated = true;
                            } else {
                                // The cached document is the current version; refresh the cached license when online
                                if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                                    // With the same version, the license is fetched again while
                                    // online and the stored copy refreshed. Failures are only
                                    // logged and the cached document is still used.
                                    try {
                                        String licenseResult = getLicense(id);
                                        if (licenseResult != null) {
                                            SecureStorageManager.updateCachedLicense(mContext, mAccount, id);
                                        }
                                    } catch (ValnoroServerException e) {
                                        WDLog.getLog().printStackTrace(e);
                                    } catch (ValnoRoAccountException e) {
                                        WDLog.getLog().printStackTrace(e);
                                    }
                                }
                                isDocumentVersionUpdated = false;
                            }

                            // if it's a CMIS document let's make sure we need to get it again
                            if (ValnoroSdkCmis.isDocumentCmis(id)) {

                                try {
                                    final Date cachedDate = wdManager.getCacheOnlyApiClient().getDocumentLastUpdate(id, true);
                                    final WDFile wdFile = new WDFile(wdManager.getWebOnlyApiClient().getDocumentInfo(id));
                                    if (wdFile.getModifiedDate().after(cachedDate)) {
                                        isDocumentVersionUpdated = true;
                                    }
                                } catch (Exception ex) {
                                    Log.e(getClass().getSimpleName(), "Couldn't compare CMIS modified date", ex);
                                }
                            }
                        } else {
                            // If either license is missing, the cached stream is used as is.
                            isDocumentVersionUpdated = false;
                        }
                    } catch (XPathExpressionException | SAXException | GeneralSecurityException | IOException e) {
                        // A stored license that cannot be read or parsed makes the cached copy
                        // untrusted, so the document is downloaded again.
                        isDocumentVersionUpdated = true;
                    }
                }
            }

            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }
            ValnoRoApiClient webApi = wdManager.getWebOnlyApiClient();

            if (isDocumentVersionUpdated) {

                // The current version uses the Android protected-PDF call. An older version uses
                // the versioned PDF call when the server reports DOC_PDF_VERSION, and the generic
                // single-document PROTECTED download otherwise.
                if (isCurrentVersion) {
                    LogConfig.logViewDoc(false, "getEncryptedPdf() :: fetching document from web");
                    inputSteam = webApi.downloadProtectedPdfForAndroid(id);
                } else {
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.DOC_PDF_VERSION) != null) {
                        LogConfig.logViewDoc(false, "downloadProtectedPdfVersion :: fetching previous version of document from web");
                        // documentVersion is non-null on this branch, because a null version
                        // counts as current above.
                        inputSteam = webApi.downloadProtectedPdfVersion(id, documentVersion.getVersionUuid());
                    } else {
                        LogConfig.logViewDoc(false, "downloadSingleDocument :: fetching previous version of document from web");
                        inputSteam = webApi.downloadSingleDocument(id, documentVersion.getVersionUuid(), DownloadTypes.PROTECTED);
                    }
                }
            }

            LogConfig.logViewDoc(false, "getEncryptedPdf() :: document fetched");

            // A missing stream is reported as CANCELLED as well, so the caller sees one outcome
            // for both cases.
            if (isCancelled || inputSteam == null) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            try {
                LogConfig.logViewDoc(false, "getEncryptedPdf() :: loading file stream to temp file with progress update: ");
                // Stored in the field so cancel() can interrupt the copy. This instance is the
                // progress listener for the copy.
                mOutputFile = new ProgressReportingRandomAccessFile(id, outputFile, this);
                StorageUtils.copyWithProgressUpdate(inputSteam, mOutputFile);
            } catch (FileNotFoundException e) {
                LogConfig.logViewDoc(true, "getEncryptedPdf() :: FileNotFoundException : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            } catch (IOException e) {
                LogConfig.logViewDoc(true, "getEncryptedPdf() :: IOException : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            }
        } catch (ValnoroSDKException e2) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }
    }

    private void getOriginalDocument(FolderOrDocument document, DocumentVersionJson documentVersion, File outputFile)
            throws ValnoRoDocumentLoadException {
        String id = document.getGuid();

        try {
            // Reset first so a previous load's cache flag cannot suppress this download's
            // progress.
            bFromCache = false;
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            LogConfig.logViewDoc(false, "getOriginalDocument() :: fetching document");
            InputStream in = null;

            final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
            if ((documentVersion == null) || documentVersion.isIsCurrentVersion()) {
                // The current version comes through the combined web-and-cache client. bFromCache
                // is set only after the call returns, so progress for the copy below is not
                // published.
                ValnoRoApiClient webApi = valnoRoApiManager.getWebAndCacheApiClient();
                in = webApi.downloadOriginalFile(document.getGuid());
                bFromCache = true;
            } else {
                // Older versions are fetched from the server only, as ORIGINAL content for the
                // given version id.
                ValnoRoApiClient api = valnoRoApiManager.getWebOnlyApiClient();
                in = api.downloadSingleDocument(document.getGuid(), documentVersion.getVersionUuid(), DownloadTypes.ORIGINAL);
            }
            try {
                if (isCancelled) {
                    throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
                }
                LogConfig.logViewDoc(false, "getOriginalDocument() :: loading file stream to temp file with progress update: ");
                // The account type chooses the output file class; both report progress back to
                // this instance and are stored so cancel() can stop them.
                if (mIsGoodAccount) {
                    mOutputFile = new ProgressReportingRandomAccessFileForGood(id, outputFile, this);
                } else {
                    mOutputFile = new ProgressReportingRandomAccessFile(id, outputFile, this);
                }

                StorageUtils.copyWithProgressUpdate(in, mOutputFile);
            } catch (FileNotFoundException e) {
                LogConfig.logViewDoc(true, "getOriginalDocument() :: exception : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            } catch (IOException e) {
                LogConfig.logViewDoc(true, "getOriginalDocument() :: IOException : " + e.toString());
                throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
            }

        } catch (Exception e2) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }
    }

    private boolean updateLocalLicenseinCache(Context context, Account account, String documentId) {
        // Fetches a license from the server as a background request (not user-initiated). It
        // returns true only for a SUCCESS result.
        Request<LicenseWrapper> request = APIRequestFactory.newLicense(mAccount, documentId);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        request.setUserInitiated(false);
        Response<LicenseWrapper> response = request.execute(mContext);
        if (null != response && response.getResultCode() == ResultCode.SUCCESS) {
            return true;
        }
        return false;
    }


    @Override
    public PDFFileReader getPDFReader(int resourceId) {
        // Reads a PDF bundled as an app resource, so no account, license or download is involved.
        return new ResourcePDFReader(mContext, resourceId);
    }

    @Override
    public PDFFileReader getPDFReader(FolderOrDocument document, DocumentVersionJson documentVersion,
                                      Map<Consts.PDFReadParams, Object> readParams, UserDataJson userDataJson) throws ValnoRoAccountException,
            ValnoroServerException, ValnoroSDKException, ValnoRoDocumentLoadException, ValnoroNetworkException,
            ValnoRoConversionNotCompletedException, ValnoRoConversionErrorException {

        PDFFileReader reader = null;

        // Accounts flagged by mIsGoodAccount get the plain original document. All others go
        // through the licensed, sealed path, where readParams and userDataJson are used.
        if (mIsGoodAccount) {
            reader = getPlainPdfReader(document);
        } else {
            reader = getSealedPdfReader(document, documentVersion, readParams, userDataJson);
        }

        return reader;
    }

    private PDFFileReader getPlainPdfReader(FolderOrDocument document) throws ValnoRoDocumentLoadException, ValnoroServerException,
            ValnoRoAccountException, ValnoroNetworkException {
        String id = document.getGuid();

        File file = null;
        try {
            // Each call gets a new temp file; unlike the sealed path, nothing is reused between
            // opens.
            file = SecureStorageManager.createTmpFileForDocument(mContext, getAccount());
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        // Always loads the current version, since null is passed as the version.
        getOriginalDocument(document, null, file);

        if (!mIsGoodAccount) {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            logDocumentOpenedAction(id);
        }

        PlainPdfReader reader = null;

        if (isCancelled) {
            throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
        }

        // Progress 0 with the opening message tells listeners the download is done and the reader
        // is being built.
        publishProgress(id, 0, mContext.getString(R.string.opening_document));

        try {
            reader = new PlainPdfReader(file, mIsGoodAccount);
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }
        return reader;
    }

    private PDFFileReader getSealedPdfReader(FolderOrDocument document, DocumentVersionJson documentVersion,
                                             Map<Consts.PDFReadParams, Object> readParams, UserDataJson userDataJson) throws ValnoRoAccountException,
            ValnoroServerException, ValnoroSDKException, ValnoRoDocumentLoadException, ValnoroNetworkException,
            ValnoRoConversionNotCompletedException, ValnoRoConversionErrorException {
        boolean fromCache = false;

        String id = document.getGuid();
        UnuathDocumentConversionStatusJson documentVersionConversionStatus = null;
        String version = null;

        // Picks the cache key for the temp file in order: the requested version id, the document's
        // current version id, then the modified time in milliseconds as text (for example a date
        // of 1500000000000 ms gives "1500000000000"). It stays null if none are present.
        if (documentVersion != null) {
            version = documentVersion.getVersionUuid();
        } else if (document.getDocumentCurrentVersion() != null) {
            version = document.getDocumentCurrentVersion().getCurrentVersionUuid();
        } else if (document.getModifiedDate() != null) {
            version = String.valueOf(document.getModifiedDate().getTime());
        }

        final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);

        String userPrivateKey = null;
        UserLicense userLicense = null;
        try {
            LogConfig.logViewDoc(false, "getSealedPdfReader() :: Obtaining user private keys...");

            String emailAddress = ValnoRoAccountManager.getMailFromAccountName(mContext, getAccount().name);
            String[] emailParts = emailAddress.split("@");

            try {
                ValnoRoApiClient userKeysApiClient;

                // Online, keys come from the server only; offline, the combined client can answer
                // from the cache. SDK failures are logged and leave the key null.
                if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                    userKeysApiClient = valnoRoApiManager.getWebOnlyApiClient();
                } else {
                    userKeysApiClient = valnoRoApiManager.getWebAndCacheApiClient();
                }

                // The part after the at sign is passed as the first argument and the part before
                // it as the second, as in getPrivateKey().
                userPrivateKey = userKeysApiClient.getUserKeys(mContext, emailParts[1], emailParts[0]).getUserKeys().getPrivateKey();
            } catch (ValnoroSDKException e) {
                LogConfig.logViewDoc(true, "getSealedPdfReader() :: Obtaining user private keys..." + e.toString());
                WDLog.getLog().printStackTrace(e);
            }

            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            LogConfig.logViewDoc(false, "getSealedPdfReader() :: Obtaining license...");
            // getLicense may throw server exceptions for a missing document or no permission;
            // those propagate unchanged.
            String license = getLicense(id);
            LogConfig.logViewDoc(false, "getSealedPdfReader() :: parsing license...");
            userLicense = generateUserLicenseForKey(license, userPrivateKey);
        } catch (IOException e) {
            LogConfig.logViewDoc(true, "getSealedPdfReader() :: parsing license..." + e.toString());
            throw new ValnoroNetworkException();
        } catch (XPathExpressionException | SAXException | GeneralSecurityException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.INVALID_LICENSE);
        }
        if (userLicense == null) {
            throw new ValnoRoDocumentLoadException(ResultCode.NO_LICENSE);
        }

        // A license that needs a PIN cannot be opened until a passcode exists on the device.
        if (userLicense.isPinRequired(mContext) && ValnoRoAccountManager.isPasscodeSet(mContext) == false) {
            throw new ValnoRoDocumentLoadException(ResultCode.PASSCODE_REQUIRED);
        }

        // Throws LICENSE_EXPIRED or DOCUMENT_EXPIRED before any document bytes are fetched.
        validateLicense(mContext, userLicense);
        LogConfig.logViewDoc(false, "getSealedPdfReader() :: License validated");

        File file = null;

        try {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            // The name depends on document id and version, so an existing file means this exact
            // version was already fetched and is reused without downloading.
            final String tempFileName = SecureStorageUtils.getTempFileName(id, version, null);
            file = SecureStorageManager.createTmpFileForDocument(mContext, getAccount(), tempFileName);
            fromCache = file.exists();

            if (!fromCache) {
                // A new empty file is created only on a miss; getEncryptedPdf later fills it.
                file.createNewFile();
            }
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        try {
            boolean isCurrentVersion = ((documentVersion == null) || documentVersion.isIsCurrentVersion()) ? true : false;
            FolderOrDocument documentInfo = null;

            try {
                // Online, info comes through the synced cache client, and an older version also
                // needs its own conversion status from the server. Offline, only the current
                // version can be opened, from cache info.
                if (NetworkHelper.isDataNetworkAvailable(mContext)) {
                    documentInfo = new WDFile(valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(id));

                    if (!isCurrentVersion) {
                        ValnoRoApiClient api = valnoRoApiManager.getWebOnlyApiClient();
                        documentVersionConversionStatus = api.getDocumentConversionStatusUnauth(id, documentVersion.getVersionUuid());
                    }
                } else {
                    if (isCurrentVersion) {
                        documentInfo = new WDFile(valnoRoApiManager.getCacheOnlyApiClient().getDocumentInfo(id));
                    } else {
                        throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_NOT_FOR_OFFLINE);
                    }
                }
            } catch (ValnoroSDKException e) {
                e.printStackTrace();
            }

            boolean isImage = false;

            // The content-type check ignores case, so for example "image/png" or "IMAGE/JPEG" both
            // mark the document as an image.
            if ((documentInfo.getContentType() != null) && documentInfo.getContentType().toLowerCase().contains("image")) {
                isImage = true;
            }


            // A current, non-image document whose conversion is NOT_SUPPORTED cannot be shown as
            // PDF, so loading stops with a conversion error.
            if (isCurrentVersion && documentInfo.getPdfConversionStatus().equals("NOT_SUPPORTED") &&
                    (!isImage)) {
                throw new ValnoRoConversionErrorException();
            }
            //check also if pdf size == 0 and in that case, we are aware of on demand pdf conversion

            if ((isImage && (documentInfo.getDownloadPdfSize() == 0)) || // image file and also pdf size is zero, means on demand conversion
                    (isCurrentVersion && (documentInfo.isBeforeConversionOnDemand()))
                    || (!isCurrentVersion &&
                    documentVersionConversionStatus.getPdfStatus() == ConversionModuleStatus.SKIPPED)) {

                long conversionWaitStart = System.currentTimeMillis();

                publishProgress(id, 0, mContext.getString(R.string.pdf_on_demand_message));
                boolean keepPollingForOnDemand = true;

                try {
                    // Asks the server to upgrade to on-demand conversion for a current version
                    // still NOT_INITIATED, for any older version, or for any image. Failures are
                    // logged and polling goes ahead anyway.
                    if (isCurrentVersion && (documentInfo.getPdfConversionStatus().equals("NOT_INITIATED")) ||
                            !isCurrentVersion ||
                            isImage) {
                        if (isCurrentVersion) {
                            valnoRoApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(id);
                        } else {
                            valnoRoApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(id, documentVersion.getVersionUuid());
                        }
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                // Continuing without the PDF is allowed unless readParams explicitly sets this key
                // to false; readParams must be non-null here.
                boolean allowContinue = true;
                if (readParams.containsKey(Consts.PDFReadParams.ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG)) {
                    allowContinue = (Boolean) readParams.get(Consts.PDFReadParams.ALLOW_CONTINUE_OR_EDIT_WITH_SRE_DIALOG);
                }

                // Poll the conversion status until it completes or fails
                while (keepPollingForOnDemand) {
                    try {
                        Thread.sleep(PDF_ON_DEMAND_POLL_INTERVAL);
                    } catch (InterruptedException e) {
                    }

                    try {
                        if (isCurrentVersion) {
                            documentInfo = new WDFile(valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(id));
                        } else {
                            ValnoRoApiClient api = valnoRoApiManager.getWebOnlyApiClient();
                            documentVersionConversionStatus = api.getDocumentConversionStatusUnauth(id, documentVersion.getVersionUuid());
                        }

                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    boolean wasProcessingStarted = false;
                    boolean isCompleted = false;
                    boolean hasErrorOccurred = false;

                    // Current versions report status as text ("INITIATED", "COMPLETED", "ERROR");
                    // older versions use the ConversionModuleStatus enum, where PROCESSING counts
                    // as started.
                    if (isCurrentVersion) {
                        String pdfConversionStatus = documentInfo.getPdfConversionStatus();

                        wasProcessingStarted = pdfConversionStatus.equals("INITIATED");
                        isCompleted = pdfConversionStatus.equals("COMPLETED");
                        hasErrorOccurred = pdfConversionStatus.equals("ERROR");
                    } else {
                        ConversionModuleStatus pdfStatus = documentVersionConversionStatus.getPdfStatus();

                        wasProcessingStarted = (pdfStatus == ConversionModuleStatus.PROCESSING);
                        isCompleted = (pdfStatus == ConversionModuleStatus.COMPLETED);
                        hasErrorOccurred = (pdfStatus == ConversionModuleStatus.ERROR);
                    }

                    long timeDiff = System.currentTimeMillis() - conversionWaitStart;
                    // For example, with the start at t=0, a poll at about 63000 ms that still sees
                    // processing exceeds 60000 and throws. The caller gets the document info
                    // (current version) or the original document (older version) so it can offer
                    // continuing.
                    if (allowContinue && wasProcessingStarted && timeDiff > PDF_ON_DEMAND_TIMEOUT) {
                        // let the user continue without waiting for the conversion

                        ValnoRoConversionNotCompletedException ex;

                        if (isCurrentVersion) {
                            ex = new ValnoRoConversionNotCompletedException(documentInfo, userDataJson);
                        } else {
                            ex = new ValnoRoConversionNotCompletedException(document, userDataJson);
                        }

                        throw ex;
                    }

                    // COMPLETED ends the loop; ERROR aborts with a conversion error; any other
                    // status keeps polling.
                    if (isCompleted) {
                        keepPollingForOnDemand = false;
                    } else if (hasErrorOccurred) {
                        throw new ValnoRoConversionErrorException();
                    }

                    //if for some reason, our request for pdf on demand was not handled
                    if (!isCompleted && ((isCurrentVersion && (documentInfo.getPdfConversionStatus().equals("NOT_INITIATED"))) ||
                            !isCurrentVersion && !wasProcessingStarted)) {
                        try {
                            if (isCurrentVersion) {
                                valnoRoApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(id);
                            } else {
                                valnoRoApiManager.getWebOnlyApiClient().upgradePdfRequestToOnDemand(id, documentVersion.getVersionUuid());
                            }
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }
            }

            // A reused temp file skips the download, so the cache flag and progress events from
            // getEncryptedPdf do not happen in that case.
            if (!fromCache) {
                getEncryptedPdf(id, documentVersion, file, userLicense, userPrivateKey);
            }

            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            // The opened action is logged only for server versions that support it. Its failures
            // are logged and never stop the open.
            if (ServerDependentValues.isServerSupportsLogAction(ServerDependentValues.getServerVersion().getServerVersion(),
                    ServerDependentValues.getServerVersion().getBuildNumber())) {
                try {
                    logDocumentOpenedAction(id);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            publishProgress(id, 0, mContext.getString(R.string.opening_document));

        } catch (Exception e2) {
            // Any failure removes the temp file. Because an existing file counts as a cache hit, a
            // partial download would otherwise be reused on the next open.
            if (null != file && file.exists()) {
                file.delete();
            }
            throw e2;
        }

        SealedPdfReader reader = null;

        try {
            // The reader gets the content key from the parsed license to read the sealed file.
            reader = new SealedPdfReader(file, userLicense.getContentKey());
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        return reader;
    }

    @Override
    public File getDocumentReader(FolderOrDocument document, DocumentVersionJson documentVersion,
                                 Map<Consts.PDFReadParams, Object> readParams) throws ValnoRoAccountException, ValnoroServerException,
            ValnoRoDocumentLoadException, ValnoroNetworkException {
        String id = document.getGuid();

        // For accounts not flagged by mIsGoodAccount, the license is fetched and parsed but not
        // kept. A license that fails to parse stops the load with INVALID_LICENSE, while IO
        // failures are only logged.
        if (!mIsGoodAccount) {
            try {
                LogConfig.logViewDoc(false, "getDocumentReader() :: Obtaining user private keys...");
                String emailAddress = ValnoRoAccountManager.getMailFromAccountName(mContext, getAccount().name);
                String[] emailParts = emailAddress.split("@");

                String userPrivateKey = null;
                try {
                    final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
                    ValnoRoApiClient api = valnoRoApiManager.getCacheOnlyApiClient();
                    // The key comes from the cache-only client, the same source as
                    // getPrivateKey().
                    userPrivateKey = api.getUserKeys(mContext, emailParts[1], emailParts[0]).getUserKeys().getPrivateKey();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                if (isCancelled) {
                    throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
                }

                LogConfig.logViewDoc(false, "getDocumentReader() :: Obtaining license...");
                String license = getLicense(id);
                LogConfig.logViewDoc(false, "getDocumentReader() :: parsing license...");
                generateUserLicenseForKey(license, userPrivateKey);
            } catch (IOException e) {
                LogConfig.logViewDoc(true, "getDocumentReader() :: parsing license..." + e.toString());
            } catch (XPathExpressionException | SAXException | GeneralSecurityException e) {
                throw new ValnoRoDocumentLoadException(ResultCode.INVALID_LICENSE);
            }
        }

        File file = null;
        try {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }
            // A new unnamed temp file each time, with no reuse between calls.
            file = SecureStorageManager.createTmpFileForDocument(mContext, getAccount());
        } catch (IOException e) {
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_LOAD_ERROR);
        }

        // Unlike getPlainPdfReader, the requested version is passed on, so older versions can be
        // fetched as originals.
        getOriginalDocument(document, documentVersion, file);

        if (!mIsGoodAccount) {
            if (isCancelled) {
                throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
            }

            logDocumentOpenedAction(id);
        }

        if (isCancelled) {
            throw new ValnoRoDocumentLoadException(ResultCode.CANCELLED);
        }

        publishProgress(id, 0, mContext.getString(R.string.opening_document));

        // Returns the downloaded file itself instead of a PDF reader.
        return file;
    }

    private static boolean validateLicense(Context context, UserLicense userLicense) throws ValnoRoDocumentLoadException {
        // License times are in seconds and are scaled to milliseconds; for example 1000 becomes
        // 1000000. A value of 0 means no limit.
        long expirationTime = userLicense.getExpirationTime() * 1000L;
        long validUntil = userLicense.getValidUntil() * 1000L;

        // The license validity is checked before the document expiration, so a license past both
        // limits reports LICENSE_EXPIRED.
        if ((validUntil != 0L) && (System.currentTimeMillis() > validUntil)) {
            LogConfig.logViewDoc(true, "validateLicense() :: License expired");
            Log.d(ValnoRoAPIClientImpl.class.getName(), "ResultCode.LICENSE_EXPIRED : " + validUntil);
            throw new ValnoRoDocumentLoadException(ResultCode.LICENSE_EXPIRED);
        }

        if ((expirationTime != 0L) && (System.currentTimeMillis() > expirationTime)) {
            LogConfig.logViewDoc(true, "validateLicense() :: document expired");
            Log.d(ValnoRoAPIClientImpl.class.getName(), "ResultCode.DOCUMENT_EXPIRED : " + expirationTime);
            throw new ValnoRoDocumentLoadException(ResultCode.DOCUMENT_EXPIRED);
        }

        // Never returns false: an expired license throws instead.
        return true;
    }

    public static boolean isLicenseValidForDoc(Context context, Account account, String guid, UserLicense userLicense,
                                               String userPrivateKey) {
        // A null license is treated as invalid without reading storage.
        if (userLicense != null) {
            return isLicenseValidForDoc(context, account, guid, userLicense.getCurrentVersionId(), userPrivateKey);
        }
        return false;
    }

    public DocumentInfo getDocumentInfo(File file) throws FileNotFoundException, IOException {
        // Opens the file read-only and lets the Unsealer read its document info from it.
        RandomAccessFile mInputFile = new RandomAccessFile(file, "r");
        Unsealer parser = new Unsealer();
        DocumentInfo documentInfo = parser.extractDocumentInfo(mInputFile);
        return documentInfo;
    }

    private static UserLicense generateUserLicenseForKey(String userLicense, String userPrivateKey) throws XPathExpressionException,
            IOException, SAXException, GeneralSecurityException {
        PrivateKey privateKey = null;
        // The key text is Base64 of a PKCS#8-encoded RSA private key; bad Base64 or a key in
        // another format makes this throw.
        byte[] encodedKey = Base64.decode(userPrivateKey, Base64.DEFAULT);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        privateKey = kf.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));

        LicenseParser parser = new LicenseParser();
        // The license text is parsed with this private key into the UserLicense that callers use
        // for version ids, limits and the content key.
        UserLicense license = parser.parseLicense(userLicense, privateKey);
        return license;
    }

    @Override
    public UserLicense generateUserLicense(String userLicense, String userPrivateKey) throws XPathExpressionException, IOException,
            SAXException, GeneralSecurityException {
        // Public entry point to the same static parsing used internally.
        return generateUserLicenseForKey(userLicense, userPrivateKey);
    }

    @Override
    public void onProgress(String guid, long downloaded) {
        // Called by the progress-reporting file during a copy. Nothing is published while
        // bFromCache is true.
        if (!bFromCache) {
            publishProgress(guid, downloaded, mContext.getString(R.string.downloading_file) + " ");
        }
    }

    private void publishProgress(String documentID, long progress, String progressMessage) {

        // Recreates the bundle if it is missing, so events can always be sent.
        if (null == mEventExtraBundle) {
            mEventExtraBundle = new Bundle();
        }
        mEventExtraBundle.putString("com.solmetro.valnoro.document.guid", documentID);
        mEventExtraBundle.putLong("com.solmetro.valnoro.progress.bytes.downloaded", progress);
        mEventExtraBundle.putString("com.solmetro.valnoro.progress.text", progressMessage);

        // The same bundle instance is sent with every event, carrying the document id, byte count
        // and display text.
        ValnoRoEventManager.getInstance().notifyEvent(mContext, ValnoRoAppEvents.VALNORO_EVENT_DOCUMENT_LOAD_PROGRESS, mEventExtraBundle);
    }

    @Override
    public boolean cancel() {
        // The flag is set first so load steps between the cancellations below stop at their next
        // check.
        isCancelled = true;
        if (null != mDocumentRequest) {
            mDocumentRequest.cancelRequest();
        }
        if (null != mOutputFile) {
            mOutputFile.cancelOperation();
        }
        if (null != mValnoRoTask) {
            mValnoRoTask.cancel();
        }

        if (null != mCurrentRequest && mCurrentRequest instanceof Request<?>) {
            ((Request<?>) mCurrentRequest).cancelRequest();
        }

        // Always returns true, whether or not anything was pending.
        return true;
    }

    @Override
    public List getAllAnnotationUsers(String documentId) throws ValnoroNetworkException, ValnoRoAccountException,
            ValnoroServerException {
        // Returns the raw List from the local annotation users request.
        Response<List> response = APIRequestFactory.newLocalDocumentAnnotationUsers(mAccount, documentId).execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public boolean enableAnnotationVisibleForUser(long file_annotation_id, String annotation_id, boolean visible, boolean isSelectAll)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Sends the visibility change for one annotation, or for all when isSelectAll is set; an
        // unmapped error returns false.
        Response<Boolean> response = APIRequestFactory.newEnableAnnotationVisibleForUser(mAccount, file_annotation_id, annotation_id,
                visible, isSelectAll).execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return false;
    }

    @Override
    public Map<Integer, List<Annotation>> getAllAnnotationsForUser(long file_annotation_id, String annotation_id)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Gets the page-to-annotations map for the given file annotation id and annotation id.
        Response<Map> response = APIRequestFactory.newLocalDocumentAnnotationForUser(mAccount, file_annotation_id, annotation_id)
                .execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public boolean enableAnnoterVisibilityForDocument(String annotatorId, String annotationId, boolean visible)
            throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Updates annotator visibility through the annotations data helper directly, without a
        // Response to check.
        return DocumentAnnotationsDataHelper.updateAnnoterVisibilityForDocument(mContext, annotationId, annotatorId, visible);
    }

    @Override
    public UserExchangeContacts getExchangeContacts(CharSequence term) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        Response<UserExchangeContacts> response = APIRequestFactory.newExchangeContactsRequest(mAccount, term).execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public WorkspaceEntityList getWorkspaceGroups(String searchText, String wsId) throws ValnoroNetworkException, ValnoroServerException,
            ValnoRoAccountException {
        WorkspaceEntityList workspaceEntityList = null;

        // Every exception, including the mapped server, network and account exceptions, is caught
        // and printed, so failures return null instead of throwing.
        try {
            Response<WorkspaceEntityList> response = APIRequestFactory.newRoomEntitiesRequest(mAccount, searchText, wsId).execute(
                    mContext);
            if (!checkAndThrowException(response)) {
                workspaceEntityList = response.getResult();
            }
        } catch (Exception e) {
            System.out.print("Couldn't get workspace groups - " + e.getMessage());
        }

        return workspaceEntityList;
    }


    public static boolean isLicenseValidForDoc(Context context, Account account, String guid, String currentDocVersionId,
                                               String userPrivateKey) {
        try {
            String localLicenseForDoc = getLocalLicense(context, account, guid);
            // Without a stored license or a private key there is nothing to check, so the result
            // is false.
            if (TextUtils.isEmpty(localLicenseForDoc) || TextUtils.isEmpty(userPrivateKey)) {
                return false;
            }

            UserLicense localUserLicenseForDoc = generateUserLicenseForKey(localLicenseForDoc, userPrivateKey);

            // Expired licenses throw here; the catch below turns that into false.
            validateLicense(context, localUserLicenseForDoc);

            // Valid only when the stored license's current version id matches the given id. For
            // example, stored "v2" against given "v3" returns false, so the cached document is out
            // of date.
            if (localUserLicenseForDoc != null && !TextUtils.isEmpty(currentDocVersionId)
                    && localUserLicenseForDoc.getCurrentVersionId().equals(currentDocVersionId)) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isLocalLicenseExist(Context context, Account account, String guid) {
        String currentLicenseForDoc = null;

        // An empty guid is never looked up and counts as no license. IO errors are logged and also
        // count as none.
        if (!TextUtils.isEmpty(guid)) {
            try {
                currentLicenseForDoc = getLocalLicense(context, account, guid);
            } catch (IOException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        if (TextUtils.isEmpty(currentLicenseForDoc)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Boolean sendCopy(List<String> userEmails, List<String> groups, List<String> rooms, PermissionsToUser permission, String subject,
                            String message, String fileId, boolean sendNotification, boolean showComments, String sendersEmail,
                            boolean isAllowEdit, boolean isAllowReshare, boolean sendShareRequest, boolean allowOneTime, boolean keepOriginal,
                            boolean ignoreExpirationTime) throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        Response<String> response = null;

        // Without a share request, a plain send-copy request is made. Its result is returned when
        // the response maps cleanly.
        if (!sendShareRequest) {
            response = APIRequestFactory.newSendCopyRequest(mAccount, userEmails, groups, rooms, permission, subject, message, fileId,
                    sendNotification, showComments, sendersEmail, isAllowEdit, sendShareRequest, allowOneTime, keepOriginal,
                    ignoreExpirationTime).execute(mContext);
            if (response.getErrorMessage() != null) {
                Log.i(getClass().getName(), "Send a copy failed for " + fileId + "(" + groups + ")");
                Log.i(getClass().getName(), response.getErrorMessage().getDetailMessage());
            }
            if (!checkAndThrowException(response)) {
                return (response.getResultCode() == ResultCode.SUCCESS);
            }
        }
        // The share-request path needs all of sendShareRequest, allowOneTime, and either comments
        // or notifications.
        if (sendShareRequest && allowOneTime && (showComments || sendNotification)) {
            //use shareRequest
            groups.addAll(rooms);//merge groups and rooms
            Response<String> responseStr = APIRequestFactory.newShareRequest(mAccount, userEmails, groups, false, false, subject, message,
                    fileId, sendNotification, showComments, isAllowReshare).execute(mContext);
            if (!checkAndThrowException(responseStr)) {
                return (responseStr.getResultCode() == ResultCode.SUCCESS);
            }
        }

        // Reached when no earlier branch returned. Only a SUCCESS result can go on to the CMIS
        // transaction check.
        if (!checkAndThrowException(response)) {
            if (response.getResultCode() == ResultCode.SUCCESS) {
                // If the shared file is a CMIS one, the server returns a TransactionStatusJson and not a bool -
                // wait until the transaction is finished and then check if it was successful
                if (ValnoroSdkCmis.isDocumentCmis(fileId)) {
                    JacksonContextResolver contextResolver = new JacksonContextResolver();
                    try {
                        String string = response.getResult();
                        // For CMIS files the result text is read as a TransactionStatusJson whose
                        // UUID is then polled.
                        TransactionStatusJson transactionStatus = contextResolver.getContext(TransactionStatusJson.class).readValue(string,
                                TransactionStatusJson.class);

                        String transactionUUID = transactionStatus.getTransactionUUID();

                        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);

                        // Polls up to 30 times, about one second apart (30 * 1000 ms = about 30
                        // s). The first status other than STARTED decides: true only for SUCCESS.
                        for (int i = 0; i < 30; i++) {
                            ValnoRoApiClient api = valnoRoApiManager.getWebOnlyApiClient();
                            transactionStatus = api.getTransactionStatus(transactionUUID);
                            TransactionStatusEnum status = transactionStatus.getStatus();

                            if (status != TransactionStatusEnum.STARTED) {
                                boolean result = false;
                                if (transactionStatus != null && transactionStatus.getStatus() == TransactionStatusEnum.SUCCESS) {
                                    result = true;
                                }

                                return result;
                            }

                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        return false;
                    }
                }
                // Also reached when all 30 polls still see STARTED.
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public Boolean shareUserDocument(List<String> emailUsersList, List<String> groupList, boolean withPrintPermission, boolean withEditPermission,
                                     String subject, String message, String fileId, boolean requestreceipt, boolean showComments, boolean allowOneTime)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        // The requestreceipt argument goes in the factory position used for sendNotification in
        // sendCopy.
        Response<String> response = APIRequestFactory.newShareRequest(mAccount, emailUsersList, groupList, withPrintPermission,
                withEditPermission, subject, message, fileId, requestreceipt, showComments, allowOneTime).execute(mContext);
        if (!checkAndThrowException(response)) {
            String resultString = response.getResult();
            // The JSON body must carry fullSuccess; missing keys, parse errors or a null body all
            // give false.
            if (response.getResultCode() == ResultCode.SUCCESS && resultString != null) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject(resultString);
                    if (jObject.has("fullSuccess")) {
                        return jObject.getBoolean("fullSuccess");
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            return false; // default is false. True only if specifically sent from the JSON response
        } else {
            return false;
        }
    }

    @Override
    public ServerProperties getServerProperties() {
        // Retrieve the server properties using the API command.
        Response<ServerProperties> serverProperties = APIRequestFactory.getServerProperties(mAccount).execute(mContext);
        // No error mapping here: the result is returned as is and may be null on failure.
        return serverProperties.getResult();
    }

    @Override
    public Boolean shareWorkspace(List<String> wsEmailUsers, List<String> wsUserGuid, List<String> wsEmailGroups, List<String> wsGroupGuid,
                                  List<String> wsEmailRooms, List<String> wsRoomGuid, String workspace, String shareText)
            throws ValnoroNetworkException, ValnoroServerException, ValnoRoAccountException {

        Response<String> response = APIRequestFactory.newShareWorkspaceRequest(mAccount, wsEmailUsers, wsUserGuid, wsEmailGroups,
                wsGroupGuid, wsEmailRooms, wsRoomGuid, workspace, shareText).execute(mContext);

        // True only for SUCCESS; an unmapped error returns false.
        if (!checkAndThrowException(response)) {
            return (response.getResultCode() == ResultCode.SUCCESS);
        } else {
            return false;
        }
    }

    @Override
    public WorkspaceEntityList getPermittedUsers(String wsId) throws ValnoroNetworkException, ValnoRoAccountException,
            ValnoroServerException {

        // Lists the users permitted on the given workspace; an unmapped error returns null.
        Response<WorkspaceEntityList> response = APIRequestFactory.newPermittedUserRequest(mAccount, wsId).execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public PermissionsToUser getDefaultSharingPermission() throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        // Returns the account's default share permissions, or null on an unmapped error.
        Response<PermissionsToUser> response = APIRequestFactory.newDefaultSharePermissionsRequest(mAccount).execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }


    @Override
    public FolderAndDocumentList getSearchDocuments(String guid, String scope, String query, String type, final Sort order,
            final boolean completed, final int size, final String folderPrefix) throws ValnoroNetworkException,
            ValnoroServerException, ValnoRoAccountException {
        // Forced onto WEB. The query argument is not among the values passed to the request
        // factory.
        Request<FolderAndDocumentList> request = APIRequestFactory.newSearchDocuments(mAccount, guid, scope, type, order, completed, size,
                folderPrefix);
        request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.WEB);
        Response<FolderAndDocumentList> response = request.execute(mContext);
        if (!checkAndThrowException(response)) {
            return response.getResult();
        }
        return null;
    }

    @Override
    public WatermarkList getWaterMarks(String guid) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        WatermarkList result = new WatermarkList();

        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder;
        try {
            // The watermarks come from the license XML, so this depends on getLicense() succeeding
            // first.
            String license = getLicense(guid);

            docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(new StringReader(license)));

            // normalize text representation
            doc.getDocumentElement().normalize();

            // Load watermarks
            NodeList topWatermark = doc.getElementsByTagName("topWatermark");
            // Only the first element of each tag is used, added in top, middle, bottom order.
            // Missing tags are skipped, so the list can hold zero to three entries.
            if (topWatermark.getLength() > 0)
                result.addWaterMark((Element) topWatermark.item(0));

            NodeList middleWatermark = doc.getElementsByTagName("middleWatermark");
            if (middleWatermark.getLength() > 0)
                result.addWaterMark((Element) middleWatermark.item(0));

            NodeList bottomWatermark = doc.getElementsByTagName("bottomWatermark");
            if (bottomWatermark.getLength() > 0)
                result.addWaterMark((Element) bottomWatermark.item(0));

            return result;
        } catch (ParserConfigurationException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (SAXException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }

        // Parser, XML and IO failures all end here as a network exception instead of an empty
        // list.
        throw new ValnoroNetworkException();
    }


    @Override
    public UserReportJson getUserReport(String userGuid) throws ValnoroSDKException {

        ValnoRoApiClient api = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount).getWebOnlyApiClient();

        UsersReportRequestJson userReportRequest = new UsersReportRequestJson();

        ReportFilterJson reportFilterJson = new ReportFilterJson();

        // The filter holds just the single given value as the user address.
        Set<String> userAddress = new HashSet<String>();
        userAddress.add(userGuid);

        reportFilterJson.setUsersAddresses(userAddress);

        userReportRequest.setOrderAscending(true);
        userReportRequest.setReportFilter(reportFilterJson);

        PaginationJson paginationJson = new PaginationJson();

        // Page 0 with size 1 asks for at most one record; the first item is returned, so an empty
        // result makes get(0) throw.
        paginationJson.setPageNumber(0);
        paginationJson.setPageSize(1);

        userReportRequest.setPaginationInfo(paginationJson);

        new BulkOperationResultJson();

        return (UserReportJson) api.userReport(userReportRequest).getItems().get(0);
    }

}
