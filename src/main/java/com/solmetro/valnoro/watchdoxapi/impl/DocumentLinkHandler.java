/*
 * Interprets Android Uri links to the service and turns them into document details, workspace ids,
 * folder paths, actions and rewritten links. Two link shapes are handled. Web-app links have
 * "ngdox" as the first path segment and carry their route in the fragment after '#'. Other links
 * start with "doc" or "documents" and carry parameters separated by ';'. Instance methods use the
 * context and account given to the constructor to reach account settings and API clients. The
 * static helpers build and read a "room#folder#guid" address, each part stored as URL-safe Base64.
 */
package com.solmetro.valnoro.watchdoxapi.impl;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.ItemList;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.GetSubdomainForDocumentRequestJson;
import com.valnoro.api.sdk.json.GetSubdomainForRoomRequestJson;
import com.valnoro.api.sdk.json.UserAbilitiesJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper Class for managing ValnoRo document links
 *
 */
public class DocumentLinkHandler {

    /**
     * Used for URL-decoding file names and folder parameters; the Base64 address helpers use
     * getCharset() instead.
     */
    private static final String CHARSET = "UTF-8";

    private Context mContext;
    private Account mAccount;
    /**
     * Built once in the constructor and used only by getGuidListDetails, which resolves links that
     * are not web-app links.
     */
    private ValnoRoAPIClient mClient;
    /**
     * Returned by getRoomId when the fragment contains "sds=SHARED_BY_ME", before any other room
     * parsing.
     */
    public static final String SENT_ITEMS_INTERNAL_ID = "-2";
    /**
     * Returned by getRoomId when the fragment contains "sds=SHARED_WITH_ME".
     */
    public static final String INBOX_INTERNAL_ID = "-1";

    /**
     * getServerCompatibility only ever produces COMPATIBLE or NON_SUB_DOMAIN; the other two values
     * are not produced in this class.
     */
    public enum ServerCompatibilityResult {
        UNKNOWN, COMPATIBLE, SUB_DOMAIN, NON_SUB_DOMAIN
    }

    /**
     * getLinkAction falls back to VIEW, so every link maps to one of these.
     */
    public enum LinkAction {
        VIEW, EDIT, DOWNLOAD
    }

    /**
     * The API client is fetched for this account right away, so one handler serves only the
     * account it was built with.
     */
    public DocumentLinkHandler(Context context, Account account) {
        this.mContext = context;
        this.mAccount = account;
        mClient = ValnoRoAPIClientFactory.getValnoRoApiClient(context, account);
    }

    public String extractServerFromUrl(Uri uri) {
        String serverURL = null;
        try {
            URL url = new URL(String.valueOf(uri));
            serverURL = "https://" + url.getHost();
        } catch (MalformedURLException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return serverURL;
    }

    /**
     * Returns null for anything that is not a document link. For a web-app link the guid is cut
     * out of the fragment. For another link the server is asked to resolve it, and the first
     * returned item supplies the guid and the annotating user address. Details always come from
     * the synced-cache client. Exceptions from the lookup or the details call reach the caller.
     */
    public FolderOrDocument handleLinkAndReturnDocumentDetail(Uri uri) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroSDKException, ValnoroServerException {
        String guid = null;
        ItemList itemList = null;
        String annotatingUserAddress = null;
        // Document links only: "viewer", "editor" or "download" in a web-app fragment, or a first
        // path segment of "doc".
        if (isUriContainDocument(uri) ) {
            if(isFromWAP(uri)){

                if (!TextUtils.isEmpty(uri.getFragment())) {
                    // Fragments begin with '/', so the first piece is empty; "/viewer/G" splits
                    // into "", "viewer", "G", which puts the guid at index 2.
                    String paths[] = uri.getFragment().split("/");
                    if (paths != null && paths.length >= 3) {
                        // Transient and iManage documents have no plain guid. One is derived from
                        // the file name at index 3 and the workspace at index 4. Without a
                        // workspace piece the guid stays null and the method returns null.
                        if (uri.getFragment().contains("/transient/") || uri.getFragment().contains("/iManage/") ){
                            String fileName = paths[3];
                            try {
                                // "~2F" is turned into "%2F" before decoding, so it comes out as
                                // '/'. If decoding fails, the raw piece is kept.
                                fileName = URLDecoder.decode(fileName.replace(
                                        "~2F", "%2F"), CHARSET);
                            } catch (Exception e) {

                            }
                            if (paths.length > 4) {
                            String workspaceGuid = paths[4];
                            // Anything from '?' on is a query and is cut off before the workspace
                            // guid is used.
                            if (workspaceGuid.contains("?"))
                                workspaceGuid = workspaceGuid.substring(0, workspaceGuid.indexOf("?"));
                            guid = ValnoroSdkCmis.getTransientGuid(fileName, workspaceGuid);
                            }
                        }else {
                            guid = paths[2];
                            // A query on the plain guid is stripped the same way; "G?x=1" becomes
                            // "G".
                            if (guid.contains("?")) {
                                guid = guid.substring(0, guid.indexOf("?"));
                            }
                        }
                    }
                }

            } else {
                // The guid comes from the server, not from the link text.
                itemList = getGuidListDetails(uri);
                if (itemList != null && itemList.getItems().size() > 0) {
                    guid = itemList.getItems().get(0).getGuid();
                    annotatingUserAddress = itemList.getItems().get(0).getAnnotatingUserAddress();
                }
            }

            // An empty guid, or the text "error" in any case, counts as no document.
            if (!TextUtils.isEmpty(guid) && !guid.equalsIgnoreCase("error")) {
                FolderOrDocument fileDetails = getDocumentDetails(guid, true);
                // The address from the server lookup overrides the value in the details only when
                // it is present.
                if (!TextUtils.isEmpty(annotatingUserAddress))
                    fileDetails.setAnnotatingUserAddress(annotatingUserAddress);
                return fileDetails;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Uses the platform default charset, not CHARSET. encode and decode both use it, so an address
     * round-trips on the same device.
     */
    private static String getCharset() {
        return Charset.defaultCharset().name();
    }

    private ItemList getGuidListDetails(Uri uri) throws ValnoroNetworkException, ValnoRoAccountException,
            ValnoroServerException {
        // Delegates to the client made in the constructor; its exceptions are passed through
        // unchanged.
        return mClient.getGuidListDetails(uri);
    }

    /**
     * Needs a non-null Uri with at least one path segment. The fragment test matches substrings,
     * so "downloads" also counts as a document link.
     */
    private boolean isUriContainDocument(Uri uri) {
        if (uri != null) {
            List<String> paths = uri.getPathSegments();
            if (paths != null &&  paths.size() > 0) {
                if(isFromWAP(uri)) {
                    if (!TextUtils.isEmpty(uri.getFragment())) {
                        if (uri.getFragment().contains("viewer")
                                || uri.getFragment().contains("editor")
                                || uri.getFragment().contains("download")) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return paths.get(0).equals("doc");
                }
            }
        }
        return false;
    }

    private boolean isUriContainFolder(Uri uri) {
        if (uri != null) {
            List<String> paths = uri.getPathSegments();
            if (paths != null &&  paths.size() > 0) {
                if(isFromWAP(uri)) {
                    if (!TextUtils.isEmpty(uri.getFragment())) {
                        if (uri.getFragment().contains("workspaces")
                                || uri.getFragment().contains("transient/workspace") || uri.getFragment().contains("iManage/workspace")) {
                            String paths2[] = uri.getFragment().split("/");
                            if (paths2 != null && paths2.length >= 3)
                                return true;
                        }

                    }
                    return false;
                } else {
                    if (paths.get(0).equals("documents") && uri.toString().split("/").length > 4) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A plain substring test on the whole link, usable without an instance; null gives false.
     */
    public static boolean isUriShortenedUrl(Uri uri){
        if(uri!=null && uri.toString().contains("/ngdox/s/")){
            return true;
        }
        return false;
    }

    /**
     * uri must not be null. A plain workspace fragment "/workspaces/12/a" yields "12" from index
     * 2. "/transient/workspace/W" yields "W" from index 3. An iManage viewer link yields the fifth
     * piece. For other folder links the third ';' piece must mention "room", and its value after
     * '=' is returned: "…;room=42;…" gives "42".
     */
    public String getRoomId(Uri uri){

        if(!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment().contains("sds=SHARED_BY_ME")){
            return SENT_ITEMS_INTERNAL_ID;
        } else if (!TextUtils.isEmpty(uri.getFragment()) && uri.getFragment().contains("sds=SHARED_WITH_ME")) {
            return INBOX_INTERNAL_ID;
        }
        if(isFromWAP(uri)){
            if(!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("workspaces") || uri.getFragment().contains("transient/workspace")|| uri.getFragment().contains("iManage/workspace"))){
                String paths[] = uri.getFragment().split("/");
                if(paths!=null && paths.length >= 3){
                    if (uri.getFragment().contains("transient/workspace")|| uri.getFragment().contains("iManage/workspace")){
                        return paths[3];
                    } else {
                        return paths[2];
                    }
                }
            }
            // This checks the whole link text, so it also covers iManage document links, which
            // carry the workspace after the file name.
            if (uri.toString().contains("iManage/viewer")){
                String paths[] = uri.getFragment().split("/");
                if (paths.length > 4) return paths[4];
            }
            return null;
        }
        String roomId = null;
        if(isUriContainFolder(uri)){
            String paths[] = TextUtils.split(String.valueOf(uri), ";");
            if(paths!=null &&  paths.length > 2 && !TextUtils.isEmpty(paths[2])){
                if(paths[2].contains("room")){
                    roomId = TextUtils.split(paths[2], "=")[1];
                }
            }
        }
        return roomId;
    }

    /**
     * Returns null for shared-by-me or shared-with-me views and for links that are not folder
     * links. Otherwise it returns "/" for a workspace root, or the path with a leading and a
     * trailing slash.
     */
    public String getFoldersFromUri(Uri uri) throws UnsupportedEncodingException {

        if(!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("sds=SHARED_BY_ME") ||  uri.getFragment().contains("sds=SHARED_WITH_ME"))){
            return null;
        }else if(isUriContainFolder(uri)){
            if(isFromWAP(uri)){
                if(!TextUtils.isEmpty(uri.getFragment()) && (uri.getFragment().contains("workspaces")|| uri.getFragment().contains("transient/workspace") || uri.getFragment().contains("iManage/workspace"))){

                    // getFragment() decodes "%2F" into '/', so after this swap an encoded '|' also
                    // acts as a folder separator in the split below.
                    uri = Uri.parse(uri.toString().replace("%7C", "%2F"));

                    String paths[] = uri.getFragment().split("/");

                    // The index of the first folder piece: 3 after "", "workspaces" and the id, or
                    // 4 for the longer transient and iManage prefixes.
                    int level = 3;
                    if(uri.getFragment().contains("transient/workspace") || uri.getFragment().contains("iManage/workspace")){
                        level = 4;
                    }
                    if(paths!=null && paths.length >= level){
                        // "/workspaces/12" gives exactly 3 pieces, and "/workspaces/12/?x" puts
                        // the query at index 3; both mean the root.
                        if(paths.length == level || paths[level].startsWith("?")){
                            return "/";
                        }
                        String folders ="";
                        // "/workspaces/12/a/b" collects "a/" and "b/", giving "/a/b/".
                        for(int i=level;i<paths.length;i++){
                            folders+=paths[i];
                            folders+="/";
                        }
                        folders = "/"+folders;
                        return folders;
                    }
                }
            } else {
                String paths[] = TextUtils.split(String.valueOf(uri), ";");
                // The folder must be the fourth ';' piece. "folder=a%252Fb" is decoded twice, to
                // "a%2Fb" and then "a/b", and returned as "/a/b". A failed decode gives null.
                if(paths!=null &&  paths.length > 3 && !TextUtils.isEmpty(paths[3])){
                    if(paths[3].contains("folder")){
                        String folders[] = TextUtils.split(paths[3], "=");
                        if(folders!=null && folders.length>0 && !TextUtils.isEmpty(folders[1])){
                            String folder = uriDecode(folders[1]);
                            if (!TextUtils.isEmpty(folder) && !folder.startsWith("/")) {
                                folder = "/" + folder;
                            }
                            return folder;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes twice to undo double encoding; URLDecoder also turns '+' into a space. Returns null
     * on an unsupported encoding.
     */
    private static String uriDecode(String str) {
        try {
            return URLDecoder.decode(URLDecoder.decode(str, CHARSET), CHARSET);
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    public Account getLinkToDifferentExistingAccount(Context context, Uri uri){

        // The link's host is taken from the Uri; the current server comes from this handler's
        // account and context.
        String serverUrl = this.extractServerFromUrl(uri), currentServer =  ValnoRoAccountManager.getServerURL(mContext, mAccount);

        if (serverUrl.replace("https://", "").equalsIgnoreCase(currentServer.replace("https://", ""))){
            return null;
        }else{
            // The passed context, not the stored one, is used to look up an account registered for
            // the link's server.
            return ValnoRoAccountManager.getAccountOfServer(context, serverUrl);
        }

    }

    /**
     * Unlike getLinkToDifferentExistingAccount, this compares full strings, including the scheme,
     * ignoring only case. On a mismatch it asks for an auth token for the current account and
     * discards it. That surfaces account and network failures as exceptions: an authenticator
     * failure becomes an account exception, an I/O failure becomes a network exception, and a
     * cancelled request is ignored.
     */
    public ServerCompatibilityResult getServerCompatibility(Uri uri) throws ValnoroNetworkException, ValnoRoAccountException, ValnoroServerException {
        ServerCompatibilityResult serverCompatibilityResult = ServerCompatibilityResult.COMPATIBLE;
        if (!this.extractServerFromUrl(uri).equalsIgnoreCase(ValnoRoAccountManager.getServerURL(mContext, mAccount))){
            serverCompatibilityResult = ServerCompatibilityResult.NON_SUB_DOMAIN;

            try{

                ValnoRoAccountManager.getAuthToken(mContext, mAccount);
            }catch (OperationCanceledException e){

            } catch (AuthenticatorException e) {
                throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
            } catch (IOException e) {
                throw new ValnoroNetworkException();
            }
        }
        return serverCompatibilityResult;
    }

    /**
     * The document test runs first, so a link matching both kinds reports "doc". Null means
     * neither kind was recognised.
     */
    public String getUriType(Uri uri){
        if(isUriContainDocument(uri)){
            return "doc";
        }else if(isUriContainFolder(uri)){
            return "documents";
        }
        return null;
    }

    /**
     * true selects the client that reads the synced cache; false selects the one that fetches from
     * the web and updates the cache. An SDK failure is logged and rethrown, so callers still see
     * it.
     */
    private FolderOrDocument getDocumentDetails(String documentGuid, boolean syncedCache) throws ValnoroNetworkException, ValnoroSDKException, ValnoRoAccountException, ValnoroServerException {
        FolderOrDocument fileDetails;
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
        ValnoRoApiClient valnoroApiClient = syncedCache ? valnoRoApiManager.getSyncedCacheApiClient() : valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient();
        try {
            fileDetails = new WDFile(valnoroApiClient.getDocumentInfo(documentGuid, true, true, true));
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            throw e;
        }
        return fileDetails;
    }

    /**
     * Reads the folder part of a "room#folder#guid" address and returns its last name. A decoded
     * "a/b/c" gives "c" and "/a" gives "a". A single name with no slash is returned whole, but
     * "a/" splits into one piece and gives null. An address without a folder part also gives null.
     */
    public static String getFolder(String ngdoxAddress){

        String folder=null;
        if(!TextUtils.isEmpty(ngdoxAddress)){
            String paths[] = ngdoxAddress.split("#");
            if(paths!=null && paths.length>1){
                if(!TextUtils.isEmpty(paths[1])){
                    paths[0] = decode(paths[0]);
                    paths[1] = decode(paths[1]);

                    if(paths.length==3){
                        paths[2] = decode(paths[2]);
                    }

                    if(paths[1].contains("/")){
                        String subPaths[] = paths[1].split("/");
                        if(subPaths!=null && subPaths.length>1){
                            folder = subPaths[subPaths.length-1];
                        }
                    }else {
                        folder = paths[1];
                    }
                }
            }
        }
        return folder;
    }

    /**
     * '/' is replaced by "%2F" before Base64 encoding. The URL-safe alphabet has no '#', so
     * encoded parts never clash with the address separator. If the charset is unsupported, the
     * result keeps the "%2F" replacement but is not Base64-encoded.
     */
    private static String encode(String path){
        String encodedPath= path;
        try {
            encodedPath = path.replace("/", "%2F");
            encodedPath = Base64.encodeToString(encodedPath.getBytes(getCharset()), Base64.URL_SAFE);

        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }

        return encodedPath;
    }

    /**
     * Reverses encode: Base64-decodes, then turns "%2F" back into '/'. An IllegalArgumentException
     * from invalid Base64 is not caught here, so it reaches the caller.
     */
    private static String decode(String path){
        String encodedPath = path;
        try {
            encodedPath =  new String(Base64.decode(path, Base64.URL_SAFE), getCharset());
            encodedPath = encodedPath.replace("%2F", "/");
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return encodedPath;
    }

    /**
     * Empty folder or guid parts are left out, but both '#' separators are always written. Room R
     * with no folder or guid gives the encoded R followed by "##". Because split("#") drops
     * trailing empty pieces, that string reads back as one piece, so getGuid gives null and
     * containsSubFolder gives false.
     */
    public static String getDocumentPath(String room, String folder, String guid){
        String path = "";
        if(!TextUtils.isEmpty(room)){
            room = encode(room);
        }

        if(!TextUtils.isEmpty(folder)){
            folder = encode(folder);
        }

        if(!TextUtils.isEmpty(guid)){
            guid = encode(guid);
        }

        path+=room+"#";

        if(!TextUtils.isEmpty(folder)){
            path+=folder;
        }

        path+="#";

        if(!TextUtils.isEmpty(guid)){
            path+=guid;
        }

        return path;
    }

    /**
     * Only checks that the encoded folder part is non-empty; nothing is decoded.
     */
    public static boolean containsSubFolder(String ngdoxAddress){

        if(!TextUtils.isEmpty(ngdoxAddress)){
            String paths[] = ngdoxAddress.split("#");
            if(paths!=null && paths.length > 1 ){
                if(paths[1].length() >0){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * this method returns path without last file
     */
    public static String getPathWithPrecedingFileAddress(String ngdoxAddress){
        // A decoded folder "a/b/c" has length 5 and its last name length 1; since 5 > 2, "a/b" is
        // kept. A single name such as "a" leaves no parent and becomes null. The result is
        // re-encoded with the room and without the guid.
        String path =  null;
        if(!TextUtils.isEmpty(ngdoxAddress)){
            String paths[] = ngdoxAddress.split("#");
            String room = null;
            String folder = null;
            if(paths!=null && paths.length > 0 ){
                if(!TextUtils.isEmpty(paths[0])){
                    room = decode(paths[0]);
                }
            }
            if(paths!=null && paths.length > 1 ){
                if(!TextUtils.isEmpty(paths[1])){
                    paths[1] = decode(paths[1]);
                    String subPaths[] = paths[1].split("/");
                    if(subPaths!=null && subPaths.length > 0 ){

                        int length = paths[1].length();
                        int length2 = subPaths[subPaths.length-1].length();
                        if(length > length2 + 1){
                            folder = paths[1].substring(0, length-(length2 + 1));
                        }
                    }
                }
            }

            path = getDocumentPath(room, folder, null);
        }
        return path;
    }
    /**
     * An empty folder part always gives null. Otherwise the decoded folder is returned if it holds
     * a '/', or if the caller allows a single-level folder.
     */
    public static String getCurrentSubFilePath(String ngdoxAddress, boolean allowEmptyCurrentSubFolder){

        if(!TextUtils.isEmpty(ngdoxAddress)){
            String paths[] = ngdoxAddress.split("#");
            if(paths!=null && paths.length > 1 ){
                if(!TextUtils.isEmpty(paths[1])){
                    paths[1] = decode(paths[1]);
                    if(paths[1].contains("/") || allowEmptyCurrentSubFolder){
                        return paths[1];
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes the first part; an empty or missing room gives null.
     */
    public static String getRoom(String ngdoxAddress){

        if(!TextUtils.isEmpty(ngdoxAddress)){
            String paths[] = ngdoxAddress.split("#");
            if(paths!=null && paths.length > 0 ){
                if(!TextUtils.isEmpty(paths[0])){
                    return decode(paths[0]);
                }
            }
        }
        return null;
    }
    /**
     * Needs three parts; a guid left empty by getDocumentPath splits away and gives null.
     */
    public static String getGuid(String ngdoxAddress){

        if(!TextUtils.isEmpty(ngdoxAddress)){
            String paths[] = ngdoxAddress.split("#");
            if(paths!=null && paths.length > 2 ){
                if(!TextUtils.isEmpty(paths[2])){
                    return decode(paths[2]);
                }
            }
        }
        return null;
    }

    /**
     * True for any link shape this class can act on, including short links and the workspaces,
     * inbox and sent list views.
     */
    public boolean validateUri(Uri uri){
        return isUriContainDocument(uri) || isUriContainFolder(uri) || isUriShortenedUrl(uri) || isWorkspacesLink(uri) || isInboxLink(uri) || isOutboxLink(uri);
    }

    /**
     * Compares the first path segment exactly with "ngdox"; uri must not be null.
     */
    private boolean isFromWAP(Uri uri){
        List<String> paths = uri.getPathSegments();
        if(paths!=null &&  paths.size()>0){
            return paths.get(0).equals("ngdox");
        }
        return false;
    }

    /**
     * Links that are not web-app links are always VIEW. "download" anywhere in the fragment wins
     * over edit. Edit needs "&edit=true" in any case, so "/viewer/G?x=1&edit=true" gives EDIT
     * while "/viewer/G?edit=true" stays VIEW.
     */
    public LinkAction getLinkAction(Uri uri){
        LinkAction linkAction = LinkAction.VIEW;
        if(uri!=null){
            List<String> paths = uri.getPathSegments();
            if(paths!=null &&  paths.size() > 0){
                String fragment = uri.getFragment();
                if(isFromWAP(uri)){

                    if(!TextUtils.isEmpty(fragment)){
                        if(fragment.contains("download")){
                            linkAction = LinkAction.DOWNLOAD;
                        }else if(fragment.toLowerCase().contains("&edit=true")){
                            linkAction = LinkAction.EDIT;
                        }
                    }
                }
            }
        }
        return linkAction;
    }

    /**
     * One trailing slash is trimmed first, so "/workspaces/" matches. "/workspaces/12" does not,
     * because it names a workspace rather than the list.
     */
    public boolean isWorkspacesLink(Uri uri){
        if(uri!=null){
            if(isFromWAP(uri)){
                if(!TextUtils.isEmpty(uri.getFragment())){
                    String fragment = uri.getFragment();
                    if (fragment.endsWith("/")) {
                        fragment = fragment.substring(0, fragment.length()-1);
                    }
                    if(fragment.endsWith("workspaces")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same trimming as isWorkspacesLink, then an end match on "exchange/inbox".
     */
    public boolean isInboxLink(Uri uri){
        if(uri!=null){
            if(isFromWAP(uri)){
                if(!TextUtils.isEmpty(uri.getFragment())){
                    String fragment = uri.getFragment();
                    if (fragment.endsWith("/")) {
                        fragment = fragment.substring(0, fragment.length()-1);
                    }
                    if(fragment.endsWith("exchange/inbox")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same trimming as isWorkspacesLink, then an end match on "exchange/sent".
     */
    public boolean isOutboxLink(Uri uri){
        if(uri!=null){
            if(isFromWAP(uri)){
                if(!TextUtils.isEmpty(uri.getFragment())){
                    String fragment = uri.getFragment();
                    if (fragment.endsWith("/")) {
                        fragment = fragment.substring(0, fragment.length()-1);
                    }
                    if(fragment.endsWith("exchange/sent")){
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * The base name is replaced by a fixed plain one, so only the extension reaches
     * getFileExtensionFromUrl. "My Report.PDF" becomes "/aaa.PDF", the extension "PDF" is
     * lowercased to "pdf", and its MIME type is looked up. A name with no dot is passed whole.
     * fileName must not be null.
     */
    public static String getDocumentContentTypeFromFileName(String fileName){
        String extension = fileName;

        int index = extension.lastIndexOf('.');
        if(index >=0){
            extension = "aaa"+extension.substring(index);
        }

        if(!extension.contains("/")){
            extension = "/"+extension;
        }
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(extension);
        if ( null != fileExtension ) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());

        }
        return null;
    }

    /**
     * Prefers the last path segment. With no segments it takes the text after the last '/' of the
     * whole link, or the whole link if it has none.
     */
    public static String getDocumentNameFromUri(Uri uri)
    {
        if(uri.getPathSegments().size() > 0){
            return uri.getLastPathSegment();
        }else{
            if(uri.toString().lastIndexOf("/") > -1){
                return uri.toString().substring(uri.toString().lastIndexOf("/")+1);
            }else{
                return uri.toString();
            }
        }
    }

    /**
     * Web-app links are parsed from the fragment; other links are resolved by the server, where
     * any failure is logged and gives null. "transient" anywhere in the link selects the file-name
     * path. With no workspace piece the decoded file name itself is returned. Plain guids keep any
     * "?" query, which getCorrectSubDomainForLink strips.
     */
    public String getGuidFromUri(Uri uri) throws ValnoroNetworkException, ValnoRoAccountException,
            ValnoroServerException {
        String guid = null;
        if(isFromWAP(uri)){
            if(!TextUtils.isEmpty(uri.getFragment())){
                String paths[] = uri.getFragment().split("/");
                if(paths!=null && paths.length >= 3){
                    if (uri.toString().contains("transient")) {
                        String fileName = null;
                        try {
                            fileName = URLDecoder.decode(uri.getFragment().split("/")[3], "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            fileName = uri.getFragment().split("/")[3];
                            WDLog.getLog().debug(getClass(),"Couldn't decode URL");
                        }
                        if (uri.getFragment().split("/").length > 4) {
                            String workspaceGuid = uri.getFragment().split("/")[4];
                            guid = ValnoroSdkCmis.getTransientGuid(fileName, workspaceGuid);
                        } else {
                            guid = fileName;
                        }
                    } else if (uri.toString().contains("iManage/viewer")){
                        // iManage viewer pieces are passed without URL decoding, unlike the
                        // transient branch above.
                        guid = ValnoroSdkCmis.getTransientGuid(uri.getFragment().split("/")[3],uri.getFragment().split("/")[4]);
                    } else {
                        guid = uri.getFragment().split("/")[2];
                    }
                }
            }
        }else{

            ItemList itemList;
            try{
                itemList = getGuidListDetails(uri);
            }catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                itemList = null;
            }
            if (itemList != null && itemList.getItems().size() > 0) {
                guid = itemList.getItems().get(0).getGuid();
            }
        }
        return guid;
    }

    /**
     * True only for share intents carrying one or several items.
     */
    public static boolean isFileLink(String action) {
        return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
    }

    /**
     * Replaces the www host of the link with the subdomain of its workspace or document.
     */
    public Uri getCorrectSubDomainForLink(Uri inputUri){
        Uri outputUri = inputUri;

        String roomId = null;
        try{
            roomId = this.getRoomId(inputUri);
        }catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }

        if(roomId!=null){
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
            try{
                GetSubdomainForRoomRequestJson request = new GetSubdomainForRoomRequestJson();
                request.setRoomId(Integer.parseInt(roomId));
                String subDomain = valnoRoApiManager.getWebOnlyApiClient().getSubdomainForRoom(request).getSubdomainName();
                if(subDomain!=null){
                    outputUri = Uri.parse(inputUri.toString().replace("www.valnoro.com", subDomain+".valnoro.com"));
                }
            }catch (Exception e){
                WDLog.getLog().printStackTrace(e);
            }
        }else{
            String guid;
            try{
                guid = this.getGuidFromUri(inputUri);
                if(guid!=null){
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);

                    if(guid.contains("?")){
                        // A query left on the guid by getGuidFromUri is cut off before the server
                        // request.
                        guid = guid.substring(0, guid.indexOf("?"));
                    }
                    GetSubdomainForDocumentRequestJson request = new GetSubdomainForDocumentRequestJson();
                    request.setDocumentGuid(guid);
                    String subDomain = valnoRoApiManager.getWebOnlyApiClient().getSubdomainForDocument(request).getSubdomainName();
                    if(subDomain!=null){
                        outputUri = Uri.parse(inputUri.toString().replace("www.valnoro.com", subDomain+".valnoro.com"));
                    }
                }
            }catch (Exception e){
                WDLog.getLog().printStackTrace(e);
            }
        }
        return outputUri;
    }

    public Uri getGenericWSListLink(Uri inputUri){
        Uri outputUri = inputUri;
        try{
            // Removes the decoded fragment text from the whole link but keeps the '#'. If the
            // fragment held encoded characters, the decoded text is not found and the link stays
            // the same. A link with no fragment makes replace throw, and the input is returned.
            outputUri = Uri.parse(inputUri.toString().replace(inputUri.getFragment(), ""));
        }catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }
        return outputUri;
    }

    /**
     * An empty room id returns the input unchanged. Otherwise the link must have a fragment.
     */
    public Uri getLinkByRoomIdFullPath(Uri inputUri, String roomId, String folderFullPath){

        if(TextUtils.isEmpty(roomId)){
            return inputUri;
        }

        String fragment = inputUri.getEncodedFragment();
        String workspacesPrefix = String.format("/%s","workspaces");
        // Only the part after "/workspaces" is replaced, so the prefix survives.
        if(inputUri.getFragment().startsWith(workspacesPrefix)){
            fragment = fragment.substring(workspacesPrefix.length());
        }

        String newFragment = null;
        if(TextUtils.isEmpty(folderFullPath)){
            newFragment = String.format("/%s", roomId);
        }else{
            // With fragment "/workspaces/12/a", room "34" and folder "/x/y/", the slashes are
            // trimmed to "x/y" and "/12/a" is replaced by "/34/x/y/". The result is
            // "#/workspaces/34/x/y/". With no folder the new part is just "/34".
            if(folderFullPath.startsWith("/")){
                folderFullPath = folderFullPath.substring(1);
            }
            if(folderFullPath.endsWith("/")){
                folderFullPath = folderFullPath.substring(0, folderFullPath.length()-1);
            }
            newFragment = String.format("/%s/%s/",  roomId, folderFullPath);
        }

        Uri outputUri = inputUri;
        try{
            outputUri = Uri.parse(inputUri.toString().replace(fragment, newFragment));
        }catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }
        return outputUri;
    }

    public String getWorkspaceFromLink(Uri inputUri){
        String workspaceId = null;
        if(inputUri!=null){
            if(isFromWAP(inputUri)){
                // Document links are skipped, so only workspace and folder fragments yield an id.
                if(!isUriContainDocument(inputUri)){
                    if(!TextUtils.isEmpty(inputUri.getFragment())){
                        String paths[] = inputUri.getFragment().split("/");
                        if(paths!=null && paths.length >= 3){
                            if (inputUri.getFragment().contains("/transient/")
                                    || inputUri.getFragment().contains("/iManage/")) {
                                // Transient and iManage workspace ids sit at the fourth piece, and
                                // any query is cut off. Plain workspaces use the third piece.
                                String name = paths[isUriContainDocument(inputUri) ? 4 : 3];
                                if(name.contains("?")) {
                                    name = name.substring(0, name.indexOf("?"));
                                }
                                workspaceId = name;
                            }else {
                                workspaceId = paths[2];
                            }

                        }
                    }
                }
            }
        }
        return workspaceId;
    }


    public String[] getWorkspaceGuidAndFolderUuidFromLink(Uri inputUri) {
        if ((inputUri != null) && isFromWAP(inputUri)) {
            String fragment = inputUri.getFragment();
            // With no fragment the text after "/ngdox" is used; adding 6 rather than 7 keeps its
            // leading '/'.
            if (fragment == null && inputUri.toString().indexOf("/ngdox/") >= 0) {
                fragment = inputUri.toString().substring(
                        inputUri.toString().indexOf("/ngdox/") + 6);
            }

            if (TextUtils.isEmpty(fragment)) {
                return null;
            }

            if (!fragment.endsWith("/")) {
                fragment += "/";
            }

            // The whole fragment must be exactly "/workspaces/<guid>/<guid>/". Extra segments or a
            // query make matches() fail and the method return null. The first guid is the
            // workspace, the second the folder.
            Pattern pattern = Pattern.compile(String.format(
                    "\\/%s\\/(%s)\\/(%s)\\/", "workspaces", GUID_REGEX, GUID_REGEX));
            Matcher matcher = pattern.matcher(fragment);
            if (matcher.matches() && matcher.groupCount() == 2) {
                String wsGuid = matcher.group(1);
                if (TextUtils.isEmpty(wsGuid)) {
                    return null;
                }

                String folderUuid = matcher.group(2);
                if (TextUtils.isEmpty(folderUuid)) {
                    return null;
                }

                return new String[]{wsGuid, folderUuid};
            }
        }

        return null;
    }

    /**
     * Matches files and workspace permission request views anywhere in the fragment.
     */
    public boolean isPermissionRequestsLink(Uri uri) {
        if (uri != null && isFromWAP(uri)) {
            if (!TextUtils.isEmpty(uri.getFragment())) {
                String fragment = uri.getFragment();
                if (fragment.contains("permissionRequests/files") ||
                        fragment.contains("permissionRequests/workspaces")) {
                    return true;
                }
            }
        }
        return false;
    }

    public String[] getWorkspaceGuidAndIManageFolderItemIdFromLink(Uri inputUri) {
        if ((inputUri != null) && isFromWAP(inputUri)) {
            String itemPath = null;
            // Reads the path, not the fragment; 27 is the length of the marker, so the text after
            // it is kept. Only one '/' is allowed: "W/I" gives W and I, "W/" gives just W, and "W"
            // with no slash gives one element. A second '/' gives null.
            if (inputUri.toString().indexOf("/ngdox/transient/workspace/") >= 0) {
                itemPath = inputUri.toString().substring(
                        inputUri.toString().indexOf("/ngdox/transient/workspace/") + 27);
            }

            if (TextUtils.isEmpty(itemPath)) {
                return null;
            }

            int lastSlashIdx = itemPath.lastIndexOf("/");
            if (itemPath.indexOf("/") != lastSlashIdx) {
                return null;
            }

            return itemPath.split("/");
        }
        return null;
    }

    /**
     * Canonical 8-4-4-4-12 hexadecimal form, used by getWorkspaceGuidAndFolderUuidFromLink.
     */
    private static final String GUID_REGEX = "[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-" + "[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-"+"[a-fA-F0-9]{12}";
    private final String GUID_ERROR="error";
    private UserDataJson mUserDetails = null;

    /**
     * Returns the abilities from the user data held in this handler, or null when none is held; no
     * request is made.
     */
    public UserAbilitiesJson getAbilities() throws ValnoroNetworkException,ValnoRoAccountException,
            ValnoroServerException {
        return mUserDetails!=null ? mUserDetails.getAbilities() : null;
}

}
