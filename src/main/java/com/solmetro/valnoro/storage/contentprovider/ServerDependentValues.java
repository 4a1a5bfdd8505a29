/*
 * Maps the connected server's dotted version to a row of per-feature values and derives static
 * support flags from that version. The static initializer builds knownVersions once, in ascending
 * order; setServer walks it to pick the highest entry not newer than the server, and getValue
 * reads only that entry. loadServerProperties and switchServerProperties share one lock. They take
 * the version either from properties saved for the account or, when none are saved or a refresh is
 * asked for, from the server's system properties fetched in a background task. Each path calls
 * setServer, then writes the ValnoroSDKUtils flags and may call RegisterAccountCallback. The state
 * is all static (currentServerVersion, currentVersionIndex and isPropertyLoaded), so one server is
 * current per process, and a plain load after a success does nothing until resetState or
 * switchServerProperties clears the loaded flag.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.ServerProperties;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.SystemPropertiesJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the table of known server versions and picks the row that matches the connected server.
 * Values are looked up from that row alone, and the loader methods fill the static feature flags
 * in ValnoroSDKUtils from the server's version.
 */
public class ServerDependentValues {

    /**
     * The version given to the last setServer call, build number included. It stays null until
     * setServer first runs, and the serverSupports methods near the end dereference it, so they
     * need setServer to have run at least once.
     */
    private static ServerVersion currentServerVersion;

    /**
     * Picks the current row by walking knownVersions from the lowest entry and stopping at the
     * first entry newer than the given version, so the index ends on the highest entry not newer
     * than it. For "5.8.2" the walk passes 0.0.0 through 5.8.0, stops at 5.8.5, and lands on
     * 5.8.0. It is synchronized on the class, as getValue is, so a lookup never sees a
     * half-finished walk. A non-numeric part that compareTo reaches throws NumberFormatException
     * to the caller, leaving currentVersionIndex wherever the walk had got to.
     */
    public static synchronized void setServer(String serverVersion, Integer buildNumber) {
        currentServerVersion = new ServerVersion(serverVersion, buildNumber);
        // Starts at -1 so that, if even the first entry is newer than the version, getValue
        // reports null for every key. Because 0.0.0 is the first entry, only a version below it,
        // such as one with a negative first part like "-1.0.0", ends the walk here.
        currentVersionIndex = -1;
        // The walk depends on ascending order. An entry added out of order can end the walk early,
        // or leave it on a lower entry than the highest real match.
        for (ServerVersion serverData : knownVersions) {
            if (currentServerVersion.compareTo(serverData) < 0) {
                break;
            }
            // Counts entries equal to or older than the version. Equal counts as well, so "5.8.5"
            // lands on the 5.8.5 entry itself and not on 5.8.0.
            currentVersionIndex++;
        }
        // Set only after the walk completes, so a version that throws during comparison leaves the
        // flag unchanged. If the flag was false, a later plain loadServerProperties call tries
        // again.
        isPropertyLoaded.set(true);
    }

    /**
     * Returns the value stored under the key in the single matched row. Rows do not inherit from
     * lower rows, so a key missing from that row gives null even if an older row set it. A 3.6.6
     * server gets null for USE_WAP_LINKS although the 3.6.5 row holds "true". A key stored with an
     * explicit null reads the same as a missing one, because HashMap.get returns null for both.
     */
    public static synchronized String getValue(Value value) {
        // A negative index means setServer found no entry at or below the version, and every key
        // then reads as null.
        if (currentVersionIndex < 0) {
            return null;
        }
        // Before setServer first runs, currentVersionIndex still holds the int default 0, not -1.
        // Lookups then come from the 0.0.0 row: "IOS_APP" for API_APP_NAME and null for everything
        // else.
        return knownVersions.get(currentVersionIndex).values.get(value);
    }

    /**
     * A dotted version string plus a build number. Entries in knownVersions also carry their row
     * of values. Ordering and equality look only at the version string, whose parts are compared
     * as integers.
     */
    public static class ServerVersion implements Comparable<ServerVersion> {
        /**
         * Split on dots and parsed by compareTo on every call. It must therefore be non-null, and
         * any part that a comparison reaches must be an integer.
         */
        private String serverVersion;
        /**
         * Stored and returned by getBuildNumber, but read by neither compareTo nor equals.
         */
        private Integer buildNumber;

        /**
         * The row of values read through getValue. Only the entries built in the static
         * initializer fill it; instances made for comparison in setServer and in the
         * isServerSupports and serverSupports methods leave it empty.
         */
        private Map<Value, String> values = new HashMap<Value, String>();

        public String getServerVersion() {
            return serverVersion;
        }

        /**
         * No checks are made here. A null or malformed version is accepted and fails only later,
         * when compareTo splits or parses it.
         */
        public ServerVersion(String serverVersion, Integer buildNumber) {
            this.serverVersion = serverVersion;
            this.buildNumber = buildNumber;
        }

        public Integer getBuildNumber() {
            return buildNumber;
        }


        /**
         * Two versions are equal when compareTo returns 0, so "5.8" equals "5.8.0" and build
         * numbers play no part. Any argument that is not a ServerVersion, null included, gives
         * false.
         */
        @Override
        public boolean equals(Object serverVersion) {
            if (!(serverVersion instanceof ServerVersion)) {
                return false;
            }
            return compareTo((ServerVersion) serverVersion) == 0;
        }

        /**
         * Compares part by part as integers after padding the shorter version with zero parts, and
         * returns -1, 0 or +1. For "5.10.0" against "5.9.5", the first parts are both 5, then 10
         * beats 9, so the result is +1, where a plain string comparison would put it lower. Parts
         * are parsed only up to the first pair that differs, so a non-numeric part throws
         * NumberFormatException only if the comparison reaches it.
         */
        @Override
        public int compareTo(ServerVersion serverVersion) {
            String version1 = getServerVersion();
            // split takes a regular expression, hence the escaped dot, and "5.8.5" gives three
            // parts. A trailing dot adds no part, because split drops trailing empty strings.
            String[] arr1 = version1.split("\\.");
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
            // the padding below adds to it.
            List<String> arrayListVersion1 = new ArrayList<String>(Arrays.asList(arr1));
            int version1Length = arrayListVersion1.size();


            String version2 = serverVersion.getServerVersion();
            String[] arr2 = version2.split("\\.");
            List<String> arrayListVersion2 = new ArrayList<String>(Arrays.asList(arr2));
            int version2Length = arrayListVersion2.size();
            int maxVersionLength = Math.max(version1Length, version2Length);

            // Pads the shorter list with "0" until both have maxVersionLength parts. "5.8" against
            // "5.8.1" becomes 5.8.0 against 5.8.1 and returns -1. At most one branch runs, and
            // neither runs when the lengths already match.
            if(version1Length < maxVersionLength){
                for(int i = version1Length; i< maxVersionLength; i++){
                    arrayListVersion1.add("0");
                }
            }
            else if (version2Length < maxVersionLength){
                for(int i = version2Length; i< maxVersionLength; i++){
                    arrayListVersion2.add("0");
                }
            }

            // The first differing part decides the result; later parts are not looked at.
            for (int i = 0; i < maxVersionLength; i++) {
                // Integer.parseInt accepts a leading sign, so "-1" parses. Letters or spaces throw
                // NumberFormatException, which compareTo does not catch.
                int v1 = Integer.parseInt(arrayListVersion1.get(i));
                int v2 = Integer.parseInt(arrayListVersion2.get(i));
                if (v1 < v2) {
                    return -1;
                }
                if (v2 < v1) {
                    return +1;
                }
            }

            // Reached only when every part matches after padding.
            return 0;
        }


        private Integer getVersionNumber(String version) {
            String v1 = version.substring(0, version.indexOf("."));
            String v2 = version.substring(version.indexOf(".") + 1, version.lastIndexOf("."));
            String v3 = version.substring(version.lastIndexOf(".") + 1);
            String openExeNumber = v1 + v2 + v3;
            return Integer.parseInt(openExeNumber);
        }
    }

    /**
     * Keys of each row. API_APP_NAME holds an app-name string. In the rows built below, every
     * other key holds "true" or null, and a key left out of a row reads as null too.
     */
    public enum Value {
        /**
         * Present in every row: "IOS_APP" in the 0.0.0 and 3.6.6 rows, "ANDROID_APP" in all the
         * others.
         */
        API_APP_NAME,

        USE_WAP_LINKS,
        LOG_ACTION,
        SIMPLE_SHARING,
        PERMISSION_TEMPLATES,
        SUPPORTS_FOLDER_IDS,
        SHARE_WITH_AD_GROUPS,
        PERMISSION_WITH_INHERIT,
        PERMISSION_ADD_SINGLE_USER,
        WORKSPACE_ROLE_BUILDER,
        COLLABORATION,
        ALL_FAVORITES_IN_ONE_CALL,
        TRANSIENT_NEW_GUID,
        MULTIPLE_EXTERNAL_REPOSITORY_TYPES,
        LOCK_FILES,
        DOC_PDF_VERSION,
        TRANSIENT_FAVORITES,
        PERMISSION_TO_ALL_SUB_ITEMS,
        PERMISSION_REQUESTS,
        EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE,
        GROUP_MANAGERS,
        DOCU_SIGN,
        LIST_ROOMS_SEPARATION,
        DOCUMENT_COMMENTS,
        TRANSIENT_KEEP_FAVORITES,
        SEND_MULTIPLE_FILES,
        READ_CONFIRMATION,
        SEND_SUPPORT_EMAIL,
        SUPPORTS_FOLDER_GUIDS,
        WORKSPACE_FORCE_PIN,
        READ_ACKNOWLEDGED,
        ADVANCED_SEARCH,
        WS_AND_FOLDERS_FAVORITES,
        EMBEDDED_NOTIFICATIONS,
        HOME,
        SHOW_CONTRACT_MESSAGE_OR_LINK,
        IMPROVE_SHARE,
        SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS,
        SUPPORT_VIDEO_STREAMING,
        EXTERNAL_REPOSITORY_TYPES_IMANAGE,
        SHARED_WITH_ME,
        SHARED_WITHOUT_NOTIFY,
        LINE_ANNOTATION,
        EXTERNAL_REPOSITORY_TYPES_DROPBOX,
        EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD,
        CREATE_INBOUND_TRANSIENT_ROOM
    }

    // Known server versions in ascending order, each with the values it supports:
    private static List<ServerVersion> knownVersions = new ArrayList<ServerVersion>();

    // Index of the current server's entry in knownVersions, -1 if none matches:
    private static int currentVersionIndex;

    /**
     * Whether a version has been applied. setServer sets it, and resetState clears it.
     * switchServerProperties clears it on entry and sets it on exit. loadServerProperties skips
     * the load while it is true and no update from the server is asked for. It is atomic because
     * it is read and written both inside and outside the shared lock and the class monitor.
     */
    private static AtomicBoolean isPropertyLoaded = new AtomicBoolean(false);
    /**
     * Serializes loadServerProperties and switchServerProperties. setServer and getValue use the
     * class monitor instead, so they are not blocked by this lock. The server fetch's
     * onPostExecute can run after this lock is released.
     */
    private static final Object mServerPropertyLoadLock = new Object();

    static {
        // Build numbers are not used when comparing versions.

        ServerVersion unknownVersion = new ServerVersion("0.0.0", 0);
        // The 0.0.0 entry goes first, so every version at or above 0.0.0 matches at least this
        // row. Apart from "IOS_APP" for API_APP_NAME, every key is stored as null.
        // PERMISSION_WITH_INHERIT is not stored at all, which reads the same.
        knownVersions.add(unknownVersion);
        unknownVersion.values.put(Value.API_APP_NAME, "IOS_APP");
        unknownVersion.values.put(Value.USE_WAP_LINKS, null);
        unknownVersion.values.put(Value.LOG_ACTION, null);
        unknownVersion.values.put(Value.SIMPLE_SHARING, null);
        unknownVersion.values.put(Value.PERMISSION_TEMPLATES, null);
        unknownVersion.values.put(Value.SUPPORTS_FOLDER_IDS, null);
        unknownVersion.values.put(Value.SHARE_WITH_AD_GROUPS, null);
        unknownVersion.values.put(Value.PERMISSION_ADD_SINGLE_USER, null);
        unknownVersion.values.put(Value.WORKSPACE_ROLE_BUILDER, null);
        unknownVersion.values.put(Value.COLLABORATION, null);
        unknownVersion.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, null);
        unknownVersion.values.put(Value.TRANSIENT_NEW_GUID, null);
        unknownVersion.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, null);
        unknownVersion.values.put(Value.LOCK_FILES, null);
        unknownVersion.values.put(Value.DOC_PDF_VERSION, null);
        unknownVersion.values.put(Value.TRANSIENT_FAVORITES, null);
        unknownVersion.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, null);
        unknownVersion.values.put(Value.PERMISSION_REQUESTS, null);
        unknownVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, null);
        unknownVersion.values.put(Value.GROUP_MANAGERS, null);
        unknownVersion.values.put(Value.DOCU_SIGN, null);
        unknownVersion.values.put(Value.LIST_ROOMS_SEPARATION, null);
        unknownVersion.values.put(Value.DOCUMENT_COMMENTS, null);
        unknownVersion.values.put(Value.TRANSIENT_KEEP_FAVORITES, null);
        unknownVersion.values.put(Value.SEND_MULTIPLE_FILES, null);
        unknownVersion.values.put(Value.READ_CONFIRMATION, null);
        unknownVersion.values.put(Value.SEND_SUPPORT_EMAIL, null);
        unknownVersion.values.put(Value.SUPPORTS_FOLDER_GUIDS, null);
        unknownVersion.values.put(Value.WORKSPACE_FORCE_PIN, null);
        unknownVersion.values.put(Value.READ_ACKNOWLEDGED, null);
        unknownVersion.values.put(Value.ADVANCED_SEARCH, null);
        unknownVersion.values.put(Value.WS_AND_FOLDERS_FAVORITES, null);
        unknownVersion.values.put(Value.EMBEDDED_NOTIFICATIONS, null);
        unknownVersion.values.put(Value.HOME, null);
        unknownVersion.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, null);
        unknownVersion.values.put(Value.IMPROVE_SHARE, null);
        unknownVersion.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, null);
        unknownVersion.values.put(Value.SUPPORT_VIDEO_STREAMING, null);
        unknownVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE, null);
        unknownVersion.values.put(Value.SHARED_WITH_ME, null);
        unknownVersion.values.put(Value.SHARED_WITHOUT_NOTIFY, null);
        unknownVersion.values.put(Value.LINE_ANNOTATION, null);
        unknownVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX, null);
        unknownVersion.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD, null);
        unknownVersion.values.put(Value.CREATE_INBOUND_TRANSIENT_ROOM, null);


        // Sets most keys to "true", many of which the next rows leave out; because each row is
        // read alone, only a server from 3.6.5 up to below 3.6.6 gets them all. Keys from
        // EXTERNAL_REPOSITORY_TYPES_IMANAGE onward are absent here and read as null.
        ServerVersion aServerVersion365 = new ServerVersion("3.6.5", 0);
        knownVersions.add(aServerVersion365);
        aServerVersion365.values.put(Value.API_APP_NAME, "ANDROID_APP");
        aServerVersion365.values.put(Value.USE_WAP_LINKS, "true");
        aServerVersion365.values.put(Value.LOG_ACTION, "true");
        aServerVersion365.values.put(Value.SIMPLE_SHARING, "true");
        aServerVersion365.values.put(Value.PERMISSION_TEMPLATES, "true");
        aServerVersion365.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        aServerVersion365.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        aServerVersion365.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        aServerVersion365.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        aServerVersion365.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        aServerVersion365.values.put(Value.COLLABORATION, "true");
        aServerVersion365.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        aServerVersion365.values.put(Value.TRANSIENT_NEW_GUID, "true");
        aServerVersion365.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        aServerVersion365.values.put(Value.LOCK_FILES, "true");
        aServerVersion365.values.put(Value.DOC_PDF_VERSION, "true");
        aServerVersion365.values.put(Value.TRANSIENT_FAVORITES, "true");
        aServerVersion365.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        aServerVersion365.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        aServerVersion365.values.put(Value.DOCU_SIGN, "true");
        aServerVersion365.values.put(Value.GROUP_MANAGERS, "true");
        aServerVersion365.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        aServerVersion365.values.put(Value.DOCUMENT_COMMENTS, "true");
        aServerVersion365.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        aServerVersion365.values.put(Value.SEND_MULTIPLE_FILES, "true");
        aServerVersion365.values.put(Value.READ_CONFIRMATION, "true");
        aServerVersion365.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        aServerVersion365.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        aServerVersion365.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        aServerVersion365.values.put(Value.READ_ACKNOWLEDGED, "true");
        aServerVersion365.values.put(Value.PERMISSION_REQUESTS, "true");
        aServerVersion365.values.put(Value.ADVANCED_SEARCH, "true");
        aServerVersion365.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        aServerVersion365.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        aServerVersion365.values.put(Value.HOME, "true");
        aServerVersion365.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        aServerVersion365.values.put(Value.IMPROVE_SHARE, "true");
        aServerVersion365.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");
        // Stored as null, which getValue returns exactly as for a missing key.
        aServerVersion365.values.put(Value.SUPPORT_VIDEO_STREAMING, null);


        // Holds only three keys, so a server from 3.6.6 up to below 3.8.0 reads null for
        // everything except API_APP_NAME, PERMISSION_TEMPLATES and SUPPORTS_FOLDER_IDS, including
        // keys the 3.6.5 row set.
        ServerVersion aServerVersion366 = new ServerVersion("3.6.6", 0);
        knownVersions.add(aServerVersion366);
        aServerVersion366.values.put(Value.API_APP_NAME, "IOS_APP");
        aServerVersion366.values.put(Value.PERMISSION_TEMPLATES, "true");
        aServerVersion366.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // 3.8.0 add support for annotation opacity. Here is the specific version and build number:
        ServerVersion serverVersion380 = new ServerVersion("3.8.0", 45504);
        // isServerSupportsOpacity uses this same 3.8.0 as its threshold, so a server on this row
        // or any later row gets the opacity flag.
        knownVersions.add(serverVersion380);
        serverVersion380.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion380.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion380.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // Adding support for rooms document user lists:
        ServerVersion serverVersion385 = new ServerVersion("3.8.5", 0);
        // Holds the same three keys as 3.8.0. isServerSupportsDocUserLists uses 3.8.5 as its
        // threshold, so that flag turns on at this row.
        knownVersions.add(serverVersion385);
        serverVersion385.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion385.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion385.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // 3.9.5
        ServerVersion serverVersion395 = new ServerVersion("3.9.5", 0);
        // Adds USE_WAP_LINKS and SIMPLE_SHARING to the three keys of 3.8.5.
        // isServerSupportsPermissionRequests uses 3.9.5 as its threshold, the same version as this
        // row.
        knownVersions.add(serverVersion395);
        serverVersion395.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion395.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion395.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion395.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion395.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // 4.0.0 adds log actions:
        ServerVersion serverVersion400 = new ServerVersion("4.0.0", 0);
        // Adds LOG_ACTION. isServerSupportsLogOpenExt uses 4.0.0 as its threshold, while
        // isServerSupportsLogAction already turns on at 3.7.0.
        knownVersions.add(serverVersion400);
        serverVersion400.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion400.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion400.values.put(Value.LOG_ACTION, "true");
        serverVersion400.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion400.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion400.values.put(Value.SUPPORTS_FOLDER_IDS, "true");

        // 4.3.5 added AD groups as permission entities.
        ServerVersion serverVersion435 = new ServerVersion("4.3.5", 0);
        // From 3.6.6 onward, each row lists every key of the row before it plus new ones, because
        // getValue reads a single row. A row added later has to repeat the full list, or its
        // server loses the keys it leaves out.
        knownVersions.add(serverVersion435);
        serverVersion435.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion435.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion435.values.put(Value.LOG_ACTION, "true");
        serverVersion435.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion435.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion435.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion435.values.put(Value.SHARE_WITH_AD_GROUPS, "true");

        // 4.5.0 added support for permission inheritance.
        ServerVersion serverVersion450 = new ServerVersion("4.5.0", 0);
        knownVersions.add(serverVersion450);
        serverVersion450.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion450.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion450.values.put(Value.LOG_ACTION, "true");
        serverVersion450.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion450.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion450.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion450.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion450.values.put(Value.PERMISSION_WITH_INHERIT, "true");

        // 4.9.0
        ServerVersion serverVersion490 = new ServerVersion("4.9.0", 0);
        knownVersions.add(serverVersion490);
        serverVersion490.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion490.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion490.values.put(Value.LOG_ACTION, "true");
        serverVersion490.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion490.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion490.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion490.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion490.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion490.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");

        // 5.1.0
        ServerVersion serverVersion510 = new ServerVersion("5.1.0", 0);
        knownVersions.add(serverVersion510);
        serverVersion510.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion510.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion510.values.put(Value.LOG_ACTION, "true");
        serverVersion510.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion510.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion510.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion510.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion510.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion510.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion510.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");

        // 5.2.0
        ServerVersion serverVersion520 = new ServerVersion("5.2.0", 0);
        knownVersions.add(serverVersion520);
        serverVersion520.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion520.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion520.values.put(Value.LOG_ACTION, "true");
        serverVersion520.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion520.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion520.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion520.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion520.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion520.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion520.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion520.values.put(Value.COLLABORATION, "true");

        // 5.2.4
        ServerVersion serverVersion524 = new ServerVersion("5.2.4", 0);
        knownVersions.add(serverVersion524);
        serverVersion524.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion524.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion524.values.put(Value.LOG_ACTION, "true");
        serverVersion524.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion524.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion524.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion524.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion524.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion524.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion524.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion524.values.put(Value.COLLABORATION, "true");
        serverVersion524.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");


        // 5.3.0
        ServerVersion serverVersion530 = new ServerVersion("5.3.0", 0);
        // Adds TRANSIENT_NEW_GUID, MULTIPLE_EXTERNAL_REPOSITORY_TYPES, LOCK_FILES and
        // PERMISSION_REQUESTS to the 5.2.4 keys. A 5.3.7 server lands here, so DOC_PDF_VERSION
        // still reads null for it until 5.4.0.
        knownVersions.add(serverVersion530);
        serverVersion530.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion530.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion530.values.put(Value.LOG_ACTION, "true");
        serverVersion530.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion530.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion530.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion530.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion530.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion530.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion530.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion530.values.put(Value.COLLABORATION, "true");
        serverVersion530.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion530.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion530.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion530.values.put(Value.LOCK_FILES, "true");
        serverVersion530.values.put(Value.PERMISSION_REQUESTS, "true");


        // 5.4.0
        ServerVersion serverVersion540 = new ServerVersion("5.4.0", 0);
        // Adds DOC_PDF_VERSION, TRANSIENT_FAVORITES, PERMISSION_TO_ALL_SUB_ITEMS and
        // EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE to the 5.3.0 keys.
        knownVersions.add(serverVersion540);
        serverVersion540.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion540.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion540.values.put(Value.LOG_ACTION, "true");
        serverVersion540.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion540.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion540.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion540.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion540.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion540.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion540.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion540.values.put(Value.COLLABORATION, "true");
        serverVersion540.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion540.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion540.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion540.values.put(Value.LOCK_FILES, "true");
        serverVersion540.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion540.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion540.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion540.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion540.values.put(Value.PERMISSION_REQUESTS, "true");

        // 5.5.0
        ServerVersion serverVersion550 = new ServerVersion("5.5.0", 0);
        knownVersions.add(serverVersion550);
        serverVersion550.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion550.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion550.values.put(Value.LOG_ACTION, "true");
        serverVersion550.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion550.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion550.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion550.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion550.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion550.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion550.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion550.values.put(Value.COLLABORATION, "true");
        serverVersion550.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion550.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion550.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion550.values.put(Value.LOCK_FILES, "true");
        serverVersion550.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion550.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion550.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion550.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion550.values.put(Value.DOCU_SIGN, "true");
        serverVersion550.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion550.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion550.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion550.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion550.values.put(Value.PERMISSION_REQUESTS, "true");

        // 5.6.0
        ServerVersion serverVersion560 = new ServerVersion("5.6.0", 0);
        knownVersions.add(serverVersion560);
        serverVersion560.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion560.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion560.values.put(Value.LOG_ACTION, "true");
        serverVersion560.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion560.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion560.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion560.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion560.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion560.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion560.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion560.values.put(Value.COLLABORATION, "true");
        serverVersion560.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion560.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion560.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion560.values.put(Value.LOCK_FILES, "true");
        serverVersion560.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion560.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion560.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion560.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion560.values.put(Value.DOCU_SIGN, "true");
        serverVersion560.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion560.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion560.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion560.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion560.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion560.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion560.values.put(Value.PERMISSION_REQUESTS, "true");

        // 5.7.0
        ServerVersion serverVersion570 = new ServerVersion("5.7.0", 0);
        // serverSupportsGEMSCMISConnector uses 5.7.0 as its threshold, the same version as this
        // row.
        knownVersions.add(serverVersion570);
        serverVersion570.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion570.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion570.values.put(Value.LOG_ACTION, "true");
        serverVersion570.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion570.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion570.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion570.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion570.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion570.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion570.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion570.values.put(Value.COLLABORATION, "true");
        serverVersion570.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion570.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion570.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion570.values.put(Value.LOCK_FILES, "true");
        serverVersion570.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion570.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion570.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion570.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion570.values.put(Value.DOCU_SIGN, "true");
        serverVersion570.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion570.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion570.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion570.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion570.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion570.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion570.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion570.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion570.values.put(Value.PERMISSION_REQUESTS, "true");

        // 5.8.0
        ServerVersion serverVersion580 = new ServerVersion("5.8.0", 0);
        knownVersions.add(serverVersion580);
        serverVersion580.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion580.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion580.values.put(Value.LOG_ACTION, "true");
        serverVersion580.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion580.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion580.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion580.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion580.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion580.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion580.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion580.values.put(Value.COLLABORATION, "true");
        serverVersion580.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion580.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion580.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion580.values.put(Value.LOCK_FILES, "true");
        serverVersion580.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion580.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion580.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion580.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion580.values.put(Value.DOCU_SIGN, "true");
        serverVersion580.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion580.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion580.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion580.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion580.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion580.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion580.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion580.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion580.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        serverVersion580.values.put(Value.PERMISSION_REQUESTS, "true");

        // 5.8.5
        ServerVersion serverVersion585 = new ServerVersion("5.8.5", 0);
        // serverSupportsGEMSCMISOnlineConnector uses 5.8.5 as its threshold, the same version as
        // this row.
        knownVersions.add(serverVersion585);
        serverVersion585.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion585.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion585.values.put(Value.LOG_ACTION, "true");
        serverVersion585.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion585.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion585.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion585.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion585.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion585.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion585.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion585.values.put(Value.COLLABORATION, "true");
        serverVersion585.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion585.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion585.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion585.values.put(Value.LOCK_FILES, "true");
        serverVersion585.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion585.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion585.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion585.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion585.values.put(Value.DOCU_SIGN, "true");
        serverVersion585.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion585.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion585.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion585.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion585.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion585.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion585.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion585.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion585.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        serverVersion585.values.put(Value.READ_ACKNOWLEDGED, "true");
        serverVersion585.values.put(Value.PERMISSION_REQUESTS, "true");

        // 5.9.0
        ServerVersion serverVersion590 = new ServerVersion("5.9.0", 0);
        knownVersions.add(serverVersion590);
        serverVersion590.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion590.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion590.values.put(Value.LOG_ACTION, "true");
        serverVersion590.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion590.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion590.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion590.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion590.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion590.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion590.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion590.values.put(Value.COLLABORATION, "true");
        serverVersion590.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion590.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion590.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion590.values.put(Value.LOCK_FILES, "true");
        serverVersion590.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion590.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion590.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion590.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion590.values.put(Value.DOCU_SIGN, "true");
        serverVersion590.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion590.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion590.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion590.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion590.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion590.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion590.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion590.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion590.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        serverVersion590.values.put(Value.READ_ACKNOWLEDGED, "true");
        serverVersion590.values.put(Value.PERMISSION_REQUESTS, "true");
        serverVersion590.values.put(Value.ADVANCED_SEARCH, "true");
        serverVersion590.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");

        // 5.9.5
        ServerVersion serverVersion595 = new ServerVersion("5.9.5", 0);
        knownVersions.add(serverVersion595);
        serverVersion595.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion595.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion595.values.put(Value.LOG_ACTION, "true");
        serverVersion595.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion595.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion595.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion595.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion595.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion595.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion595.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion595.values.put(Value.COLLABORATION, "true");
        serverVersion595.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion595.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion595.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion595.values.put(Value.LOCK_FILES, "true");
        serverVersion595.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion595.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion595.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion595.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion595.values.put(Value.DOCU_SIGN, "true");
        serverVersion595.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion595.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion595.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion595.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion595.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion595.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion595.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion595.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion595.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        serverVersion595.values.put(Value.READ_ACKNOWLEDGED, "true");
        serverVersion595.values.put(Value.PERMISSION_REQUESTS, "true");
        serverVersion595.values.put(Value.ADVANCED_SEARCH, "true");
        serverVersion595.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        serverVersion595.values.put(Value.HOME, "true");


        // 6.0.0
        ServerVersion serverVersion600 = new ServerVersion("6.0.0", 0);
        knownVersions.add(serverVersion600);
        serverVersion600.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion600.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion600.values.put(Value.LOG_ACTION, "true");
        serverVersion600.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion600.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion600.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion600.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion600.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion600.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion600.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion600.values.put(Value.COLLABORATION, "true");
        serverVersion600.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion600.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion600.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion600.values.put(Value.LOCK_FILES, "true");
        serverVersion600.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion600.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion600.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion600.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion600.values.put(Value.DOCU_SIGN, "true");
        serverVersion600.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion600.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion600.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion600.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion600.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion600.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion600.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion600.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion600.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        serverVersion600.values.put(Value.READ_ACKNOWLEDGED, "true");
        serverVersion600.values.put(Value.PERMISSION_REQUESTS, "true");
        serverVersion600.values.put(Value.ADVANCED_SEARCH, "true");
        serverVersion600.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        serverVersion600.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        serverVersion600.values.put(Value.HOME, "true");
        serverVersion600.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        serverVersion600.values.put(Value.IMPROVE_SHARE, "true");
        serverVersion600.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");


        // 7.0.0
        ServerVersion serverVersion700 = new ServerVersion("7.0.0", 0);
        // Adds EXTERNAL_REPOSITORY_TYPES_IMANAGE and SHARED_WITH_ME to the 6.0.0 keys.
        knownVersions.add(serverVersion700);
        serverVersion700.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion700.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion700.values.put(Value.LOG_ACTION, "true");
        serverVersion700.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion700.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion700.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion700.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion700.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion700.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion700.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion700.values.put(Value.COLLABORATION, "true");
        serverVersion700.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion700.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion700.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion700.values.put(Value.LOCK_FILES, "true");
        serverVersion700.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion700.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion700.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion700.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion700.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE, "true");
        serverVersion700.values.put(Value.DOCU_SIGN, "true");
        serverVersion700.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion700.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion700.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion700.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion700.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion700.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion700.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion700.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion700.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        serverVersion700.values.put(Value.READ_ACKNOWLEDGED, "true");
        serverVersion700.values.put(Value.PERMISSION_REQUESTS, "true");
        serverVersion700.values.put(Value.ADVANCED_SEARCH, "true");
        serverVersion700.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        serverVersion700.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        serverVersion700.values.put(Value.HOME, "true");
        serverVersion700.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        serverVersion700.values.put(Value.IMPROVE_SHARE, "true");
        serverVersion700.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");
        // Stored as null, so SUPPORT_VIDEO_STREAMING reads null for 7.x servers and only becomes
        // "true" in the 8.0.0 row.
        serverVersion700.values.put(Value.SUPPORT_VIDEO_STREAMING, null);
        serverVersion700.values.put(Value.SHARED_WITH_ME, "true");


        // 8.0.0
        ServerVersion serverVersion800 = new ServerVersion("8.0.0", 0);
        // The last row. For any version at or above 8.0.0, say 9.2.1, the walk in setServer never
        // breaks, and the index ends on this entry.
        knownVersions.add(serverVersion800);
        serverVersion800.values.put(Value.API_APP_NAME, "ANDROID_APP");
        serverVersion800.values.put(Value.USE_WAP_LINKS, "true");
        serverVersion800.values.put(Value.LOG_ACTION, "true");
        serverVersion800.values.put(Value.SIMPLE_SHARING, "true");
        serverVersion800.values.put(Value.PERMISSION_TEMPLATES, "true");
        serverVersion800.values.put(Value.SUPPORTS_FOLDER_IDS, "true");
        serverVersion800.values.put(Value.SHARE_WITH_AD_GROUPS, "true");
        serverVersion800.values.put(Value.PERMISSION_WITH_INHERIT, "true");
        serverVersion800.values.put(Value.PERMISSION_ADD_SINGLE_USER, "true");
        serverVersion800.values.put(Value.WORKSPACE_ROLE_BUILDER, "true");
        serverVersion800.values.put(Value.COLLABORATION, "true");
        serverVersion800.values.put(Value.ALL_FAVORITES_IN_ONE_CALL, "true");
        serverVersion800.values.put(Value.TRANSIENT_NEW_GUID, "true");
        serverVersion800.values.put(Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES, "true");
        serverVersion800.values.put(Value.LOCK_FILES, "true");
        serverVersion800.values.put(Value.DOC_PDF_VERSION, "true");
        serverVersion800.values.put(Value.TRANSIENT_FAVORITES, "true");
        serverVersion800.values.put(Value.PERMISSION_TO_ALL_SUB_ITEMS, "true");
        serverVersion800.values.put(Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE, "true");
        serverVersion800.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE, "true");
        serverVersion800.values.put(Value.DOCU_SIGN, "true");
        serverVersion800.values.put(Value.GROUP_MANAGERS, "true");
        serverVersion800.values.put(Value.LIST_ROOMS_SEPARATION, "true");
        serverVersion800.values.put(Value.DOCUMENT_COMMENTS, "true");
        serverVersion800.values.put(Value.TRANSIENT_KEEP_FAVORITES, "true");
        serverVersion800.values.put(Value.SEND_MULTIPLE_FILES, "true");
        serverVersion800.values.put(Value.READ_CONFIRMATION, "true");
        serverVersion800.values.put(Value.SEND_SUPPORT_EMAIL, "true");
        serverVersion800.values.put(Value.SUPPORTS_FOLDER_GUIDS, "true");
        serverVersion800.values.put(Value.WORKSPACE_FORCE_PIN, "true");
        serverVersion800.values.put(Value.READ_ACKNOWLEDGED, "true");
        serverVersion800.values.put(Value.PERMISSION_REQUESTS, "true");
        serverVersion800.values.put(Value.ADVANCED_SEARCH, "true");
        serverVersion800.values.put(Value.WS_AND_FOLDERS_FAVORITES, "true");
        serverVersion800.values.put(Value.EMBEDDED_NOTIFICATIONS, "true");
        serverVersion800.values.put(Value.HOME, "true");
        serverVersion800.values.put(Value.SHOW_CONTRACT_MESSAGE_OR_LINK, "true");
        serverVersion800.values.put(Value.IMPROVE_SHARE, "true");
        serverVersion800.values.put(Value.SUPPORT_PASSWORD_PROTECTED_PDF_ANNOTATIONS, "true");
        serverVersion800.values.put(Value.SUPPORT_VIDEO_STREAMING, "true");
        serverVersion800.values.put(Value.SHARED_WITH_ME, "true");
        serverVersion800.values.put(Value.SHARED_WITHOUT_NOTIFY, "true");
        serverVersion800.values.put(Value.LINE_ANNOTATION, "true");
        serverVersion800.values.put(Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX, "true");
        serverVersion800.values.put(Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD, "true");
        serverVersion800.values.put(Value.CREATE_INBOUND_TRANSIENT_ROOM, "true");
    }

    /**
     * The threshold is 3.8.0. buildNumber goes into the ServerVersion, but the comparison ignores
     * it, so "3.8.0" with any build returns true and "3.7.9" returns false. It neither reads nor
     * changes the current server state.
     */
    public static boolean isServerSupportsOpacity(String serverVersion, Integer buildNumber) {
        ServerVersion newServerVersion = new ServerVersion(serverVersion, buildNumber);
        ServerVersion annotationOpacityServerVersion = new ServerVersion("3.8.0", 45504);
        return newServerVersion.compareTo(annotationOpacityServerVersion) >= 0;
    }

    public static boolean isServerSupportsDocUserLists(String serverVersion, Integer buildNumber) {
        ServerVersion newServerVersion = new ServerVersion(serverVersion, buildNumber);
        ServerVersion docsTabServerVersion = new ServerVersion("3.8.5", 0);
        return newServerVersion.compareTo(docsTabServerVersion) >= 0;
    }

    /**
     * True from 4.0.0 on, so "3.9.5" gives false and "4.0" gives true after padding.
     */
    public static boolean isServerSupportsLogOpenExt(String serverVersion, Integer buildNumber) {
        ServerVersion newServerVersion = new ServerVersion(serverVersion, buildNumber);
        ServerVersion serverVersion40 = new ServerVersion("4.0.0", 0);
        return newServerVersion.compareTo(serverVersion40) >= 0;
    }

    /**
     * The threshold is 3.7.0, a version with no row of its own in knownVersions. The flag can
     * therefore be true for a server that reads its values from the 3.6.6 row.
     */
    public static boolean isServerSupportsLogAction(String serverVersion, Integer buildNumber) {
        ServerVersion newServerVersion = new ServerVersion(serverVersion, buildNumber);
        ServerVersion serverVersion37 = new ServerVersion("3.7.0", 0);
        return newServerVersion.compareTo(serverVersion37) >= 0;
    }

    /**
     * True from 3.9.5 on, so "3.9.4" gives false and "3.10.0" gives true, since 10 is compared as
     * a number.
     */
    public static boolean isServerSupportsPermissionRequests(String serverVersion, Integer buildNumber) {
        ServerVersion newServerVersion = new ServerVersion(serverVersion, buildNumber);
        ServerVersion serverVersion395 = new ServerVersion("3.9.5", 0);
        return newServerVersion.compareTo(serverVersion395) >= 0;
    }

    /**
     * Returns true for any arguments, null included, and parses nothing.
     */
    public static boolean isServerSupportsModifiedDate(String serverVersion, Integer buildNumber) {
        return true;
    }

    /**
     * Clears the loaded flag and deletes the account's saved properties file.
     * currentServerVersion, currentVersionIndex and the ValnoroSDKUtils flags keep their values
     * until a later load replaces them.
     */
    public static void resetState(Context context, Account account) {
        // With the flag false, a later loadServerProperties call without updateFromServer runs
        // loadServerPropertiesLocal again instead of returning at once.
        isPropertyLoaded.set(false);
        String filename = ValnoRoAccountManager.getServerPropertiesFileName(account, context);
        // The file lives directly under the app's files directory, named by ValnoRoAccountManager
        // for this account. If the file does not exist, nothing is deleted.
        File file = new File(context.getFilesDir() + File.separator + filename);
        // The boolean returned by delete is not checked, so a file that cannot be deleted stays in
        // place without an error.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Called after either load path has applied a version, and only when both the api manager and
     * the callback passed in are non-null. switchServerProperties passes null for both, so it
     * never fires there. In the server path it runs inside onPostExecute.
     */
    public static interface RegisterAccountCallback {
        void registerAccountIfChanged(Context context, ValnoRoApiManager apiNew);
    }

    /**
     * Load the saved server properties; if none are saved, load them from the server.
     * With updateFromServer the properties are loaded from the server as well.
     */
    public static void loadServerProperties(Context context, Account account, String serverUrl, boolean updateFromServer, ValnoRoApiManager apiNew,
                                            RegisterAccountCallback callback) {
        // All branches run under the shared lock. loadServerPropertiesServer waits for its fetch,
        // so the lock is held during the network request, though not always until the fetched
        // result is applied.
        synchronized (mServerPropertyLoadLock) {
            // With updateFromServer, the saved values are applied first so the flags are set
            // straight away, and the server's answer then replaces them.
            if (updateFromServer) {
                Boolean isLocalSuccess = loadServerPropertiesLocal(context, account, serverUrl, apiNew, callback);
                // loadServerPropertiesLocal returns false only after it has already asked the
                // server itself, so the second fetch is skipped in that case; true or null (an
                // exception) lead to a fetch. The literal false returned there is boxed to
                // Boolean.FALSE, which is why this identity comparison matches it.
                if (isLocalSuccess != Boolean.FALSE) {
                    loadServerPropertiesServer(context, account, serverUrl, apiNew, callback);
                }
            } else if (!isPropertyLoaded.get()) {
                // Without an update request, the load runs only while isPropertyLoaded is false.
                // Once setServer has set it, repeated calls return without reading anything.
                loadServerPropertiesLocal(context, account, serverUrl, apiNew, callback);
            }
        }
    }

    /**
     * @return  true - properties were loaded from the file
     *          false - properties were not loaded from the file.
     *          null - there was an exception.
     */
    private static Boolean loadServerPropertiesLocal(Context context, Account account, String serverUrl,
                                            ValnoRoApiManager apiNew, RegisterAccountCallback callback) {
        // Cleared first, so a failed load leaves annotation opacity off. The other ValnoroSDKUtils
        // flags are not cleared and keep their earlier values.
        ValnoroSDKUtils.isSupportsAnnotationOpacity = false;

        try {
            ServerProperties serverProperties = ValnoRoAccountManager.getServerProperties(context, account);
            // A saved set without a version or a revision counts as missing, and the server is
            // asked instead. The method still reports false, even though the server path may
            // already have applied a version by then.
            if (serverProperties == null
                    || serverProperties.getServerVersion() == null
                    || serverProperties.getServerRevision() == null) {
                loadServerPropertiesServer(context, account, serverUrl, apiNew, callback);
                return false;
            } else {
                String serverVersion = serverProperties.getServerVersion();
                Integer buildNumber = serverProperties.getServerRevision();
                // For a version part that compareTo reaches and cannot parse, setServer throws
                // NumberFormatException. The catch below turns that into a null result, with none
                // of the flags after this line updated.
                ServerDependentValues.setServer(serverVersion, buildNumber);
                // Only these four flags are derived here. isServerSupportsLogAction and
                // isServerSupportsModifiedDate are set only by loadServerPropertiesServer.
                ValnoroSDKUtils.isSupportsAnnotationOpacity = isServerSupportsOpacity(serverVersion, buildNumber);
                ValnoroSDKUtils.isSupportsDocumentUserLists = isServerSupportsDocUserLists(serverVersion, buildNumber);
                ValnoroSDKUtils.isSupportsLogOpenExt = isServerSupportsLogOpenExt(serverVersion, buildNumber);
                ValnoroSDKUtils.isSupportsPermissionRequest = isServerSupportsPermissionRequests(serverVersion, buildNumber);
                if (apiNew != null && callback != null) {
                    callback.registerAccountIfChanged(context, apiNew);
                }
                return true;
            }
        } catch (Exception e) {
            // Any exception, whether from reading the saved properties, from setServer, from the
            // server fallback or from the callback, is logged, and the method falls through to
            // return null.
            WDLog.getLog().printStackTrace(e);
        }
        // null tells loadServerProperties that the outcome is unknown, so with updateFromServer it
        // still fetches from the server.
        return null;
    }

    /**
     * Fetches system properties from serverUrl on AsyncTask's thread pool and blocks the caller
     * until doInBackground ends. onPostExecute is posted to the main thread, so setServer, the
     * save and the flag updates can run after this method, and the caller's lock, have returned.
     * When the caller is the main thread itself, they run only once that thread is free again.
     */
    private static void loadServerPropertiesServer(final Context context, final Account account, final String serverUrl,
                                            final ValnoRoApiManager apiNew, final RegisterAccountCallback callback) {
        // Cleared first, as in the local path, so opacity stays off when the url is null or the
        // fetch fails.
        ValnoroSDKUtils.isSupportsAnnotationOpacity = false;
        // Without a url nothing is fetched, and the current version and all other flags stay as
        // they were.
        if (serverUrl == null) {
            return;
        }
        AsyncTask<Void, Void, SystemPropertiesJson> task = new AsyncTask<Void, Void, SystemPropertiesJson>() {
            @Override
            protected SystemPropertiesJson doInBackground(Void... params) {
                // Runs on a pool thread. A ValnoroSDKException is logged and leaves the result
                // null; other exceptions end the task and reach the get() below as an
                // ExecutionException.
                SystemPropertiesJson systemProperties = null;
                try {
                    systemProperties = ValnoRoComponentManager.getValnoRoApiAnonymousClient(serverUrl, context)
                            .systemProperties();
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return systemProperties;
            }

            @Override
            protected void onPostExecute(SystemPropertiesJson systemProperties) {
                super.onPostExecute(systemProperties);
                // A failed fetch returns here. The current version, the saved properties and the
                // flags stay as they were, except opacity, which was cleared before the task
                // started.
                if (systemProperties == null) {
                    return;
                }
                // Copies only the version, the revision and the appliance flag into the object
                // that is saved for the account.
                ServerProperties serverPropertiesObj = new ServerProperties();
                serverPropertiesObj.setServerVersion(systemProperties.getServerVersion());
                serverPropertiesObj.setServerRevision(systemProperties.getServerRevision());
                serverPropertiesObj.setAppliance(systemProperties.getIsAppliance());

                String serverVersion = serverPropertiesObj.getServerVersion();
                Integer buildNumber = serverPropertiesObj.getServerRevision();
                // setServer runs before the properties are saved. A version that fails to parse
                // is logged here, so nothing is saved and none of the flags below are set.
                try {
                    ServerDependentValues.setServer(serverVersion, buildNumber);
                } catch (NumberFormatException e) {
                    WDLog.getLog().printStackTrace(e);
                    return;
                }

                // Saved only after setServer has returned normally, so a version that made
                // setServer throw is never saved.
                ValnoRoAccountManager.saveServerProperties(context, account, serverPropertiesObj);

                // Derived from the same version as in the local path, but this path also sets
                // isServerSupportsLogAction and, for any version, isServerSupportsModifiedDate.
                ValnoroSDKUtils.isSupportsAnnotationOpacity = ServerDependentValues.isServerSupportsOpacity(serverVersion, buildNumber);
                ValnoroSDKUtils.isSupportsDocumentUserLists = ServerDependentValues.isServerSupportsDocUserLists(serverVersion, buildNumber);
                ValnoroSDKUtils.isSupportsLogOpenExt = ServerDependentValues.isServerSupportsLogOpenExt(serverVersion, buildNumber);
                ValnoroSDKUtils.isSupportsPermissionRequest = ServerDependentValues.isServerSupportsPermissionRequests(serverVersion, buildNumber);
                ValnoroSDKUtils.isServerSupportsLogAction = ServerDependentValues.isServerSupportsLogAction(serverVersion, buildNumber);
                ValnoroSDKUtils.isServerSupportsModifiedDate = ServerDependentValues.isServerSupportsModifiedDate(serverVersion, buildNumber);
                // Runs on the main thread, after the save and all six flags.
                if (apiNew != null && callback != null) {
                    callback.registerAccountIfChanged(context, apiNew);
                }
            }
        };

        try {
            // Blocks until doInBackground returns. The value from get() is discarded because
            // onPostExecute handles the result.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } catch (InterruptedException e) {
            // Interruption stops only the wait: the task goes on, and onPostExecute can still
            // apply its result after this method returns. Both exceptions are printed, and the
            // method returns normally.
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the version last given to setServer, or null before the first call. Its values map
     * is empty, since it is not a table entry.
     */
    public static ServerVersion getServerVersion(){
        return currentServerVersion;
    }

    /**
     * Compares the current version directly with 4.9.3, not through the table. "4.9.2" gives false
     * although it maps to the 4.9.0 row, and "4.9.3" gives true. Throws NullPointerException if
     * setServer has not yet run.
     */
    public static boolean serverSupportsRoomGroupsPermissionEntities(){
        ServerVersion compatibleVersion = new ServerVersion("4.9.3", 0);
        return currentServerVersion.compareTo(compatibleVersion) >= 0;
    }

    /**
     * True from 5.7.0 on, checked against currentServerVersion, so setServer must have run first.
     * "5.6.9" gives false.
     */
    public static boolean serverSupportsGEMSCMISConnector(){
        ServerVersion compatibleVersion = new ServerVersion("5.7.0", 0);
        return currentServerVersion.compareTo(compatibleVersion) >= 0;
    }

    /**
     * True from 5.8.5 on, so "5.8.4" gives false although it shares the 5.8.0 row with "5.8.0".
     * Like the other serverSupports checks, it needs setServer to have run.
     */
    public static boolean serverSupportsGEMSCMISOnlineConnector(){
        ServerVersion compatibleVersion = new ServerVersion("5.8.5", 0);
        return currentServerVersion.compareTo(compatibleVersion) >= 0;
    }

    /**
     * Applies the given account's saved properties under the shared lock. It passes no api manager
     * or callback, so no account registration is triggered, and isPropertyLoaded ends up true
     * whatever the load did.
     */
    public static void switchServerProperties(Context context, Account account) {
        synchronized (mServerPropertyLoadLock) {

            // Cleared while the switch runs, so other readers see the state as not loaded until
            // the load below has finished.
            isPropertyLoaded.set(false);

            // With no account, the url stays null. If nothing is saved, loadServerPropertiesLocal
            // then falls through to loadServerPropertiesServer, which returns at its null-url
            // check without fetching.
            String serverUrl = null;
            if (account != null) {
                serverUrl = ValnoRoAccountManager.getServerFromAccountName(context, account.name);
                // The https scheme is put in front of whatever getServerFromAccountName returns
                // for the account name. The result is used only if the saved values are missing
                // and the server fallback runs.
                serverUrl = "https://" + serverUrl;
            }
            // The result is ignored, so success, missing saved values and an exception all lead to
            // the same next step.
            loadServerPropertiesLocal(context, account, serverUrl, null, null);

            // Set even when the load failed, so a later loadServerProperties call without
            // updateFromServer returns at once until resetState or another switch clears it.
            isPropertyLoaded.set(true);
        }
    }
}
