/*
 * Gathers static helpers the SDK shares: screen-capture blocking, user-agent and help-link
 * building, timestamp conversion, lazy JSON creation, compression, browser and store launching,
 * preference storage, cleanup of local data and threads, and checks on external repository
 * metadata. Most methods stand alone and take a Context. The shared state is one date formatter
 * and a set of static flags that other code sets and reads. The screenshot decision is cached in a
 * static field after the first call. Under GD, getSharedPreferences first moves native default
 * preferences into the GD store and then returns that store.
 */
package com.solmetro.valnoro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.ValnoRoAuthActivity;
import com.solmetro.valnoro.authenticator.oauth.OAuthActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.sdk.R;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.json.DocumentExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.RoomExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minidev.json.JSONValue;

import org.apache.commons.lang.StringEscapeUtils;

public class ValnoroSDKUtils {
    /**
     * One formatter serves both date helpers, so parsing and formatting use the same pattern, with
     * the zone written as a numeric offset such as +0200.
     */
    private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    /**
     * Base name and extension are kept apart so callers can join them; with the defaults they give
     * srv.asc.
     */
    public static String srvFileNameBase = "srv";
    public static String srvFileNameExtension = ".asc";
    /**
     * Boxed so that null means "not decided yet"; blockScreenshots fills it on first use and later
     * calls reuse the value.
     */
    private static Boolean allowScreenshots;
    public static boolean isSupportsAnnotationOpacity;
    /**
     * Defaults to true while the other capability flags default to false; none of them is changed
     * in this class.
     */
    public static boolean isServerSupportsModifiedDate = true;
    public static boolean isSupportsDocumentUserLists;
    public static boolean isSupportsLogOpenExt;
    public static boolean isServerSupportsLogAction;
    public static boolean isSupportsPermissionRequest;
    /**
     * Written only through setGoodFSSupported and read through isGoodFSSupported.
     */
    private static boolean goodFSSupported;

    public static void blockScreenshots(AppCompatActivity activity) {
        blockScreenshots(activity, false);
    }

    /**
     * Decides once whether screen capture is allowed and applies FLAG_SECURE to this activity's
     * window when it is not.
     */
    public static void blockScreenshots(AppCompatActivity activity, boolean hasSecurePreference) {
        // The resource flag is checked on every call, so it can switch a cached false to true.
        if (activity.getString(R.string.allow_screenshots).equals("true")) {
            allowScreenshots = true;
        }

        // Runs only while nothing is cached, so the file and account checks below happen once per
        // process.
        if (allowScreenshots == null) {
            allowScreenshots = false;
            // A marker file in the external storage root is required before any account can unlock
            // screenshots; without it the cached value stays false.
            File allowSreenshotsFlagFile = new File(Environment.getExternalStorageDirectory() + File.separator + "wd_allow_screenshots");
            if (allowSreenshotsFlagFile.exists()) {
                AccountManager accountManager = AccountManager.get(activity);

                if (accountManager != null) {
                    if (accountManager.getAccounts() != null && accountManager.getAccounts().length > 0) {
                        for (Account acc : accountManager.getAccounts()) {
                            final String userName = ValnoRoAccountManager.getMailFromAccountName(activity, acc.name);
                            // The first account whose type and mail address match the listed
                            // values sets the flag and ends the scan.
                            if ((acc.type.equals("com.google") || acc.type.equals("com.solmetro.valnoro.authenticator")) &&
                                    (userName.endsWith("@test-one.example") || userName.endsWith("@test-two.example")) ||
                                    userName.endsWith("@test-three.example")) {
                                allowScreenshots = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // FLAG_SECURE keeps window content out of screenshots and screen recordings. It is set
        // when capture is not allowed and either the caller asks for it or the device runs API 11
        // or later.
        if ((!allowScreenshots && (hasSecurePreference || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB))){
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static String getUserAgent(Context context) {
        String versionName = "Unknown";
        String versionCode = "";
        try {
            // The package info is fetched twice, once for the name and once for the code. If the
            // lookup throws, versionCode stays empty.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);

        } catch (Exception e) {
            versionName = "Unknown";
        }

        // These JVM system properties supply the kernel name and version for the agent text.
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");

        // Example: "ValnoRo for Android 5.2 (512) HttpClient os Linux osVersion 3.4". If the
        // package lookup fails, the text reads "Unknown ()".
        return "ValnoRo for Android " + versionName + " (" + versionCode + ") HttpClient os " + osName + " osVersion " + osVersion;
    }

    /**
     * Returns null when the text cannot be parsed, so callers must handle a missing date.
     */
    public static Date getDateFromString(String dateString) {
        try {
            // SimpleDateFormat.parse reads from the start of the text and throws
            // java.text.ParseException when the beginning does not match the pattern, for example
            // when the T separator is missing. In that case the error is logged and null is
            // returned.
            return formatter.parse(dateString);
        } catch (ParseException ignore) {
        } catch (java.text.ParseException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    public static String getStringFromDate(Date date) {
        // Uses the same pattern as getDateFromString, so the result parses back to the same
        // instant at second precision.
        return formatter.format(date);
    }

    /**
     * Edits the given list in place and keeps only rooms where either explicit flag is true.
     */
    public static void filterImplicitRoomsAndNonOKStatus(List<WorkspaceInfoJson> lazyRoomList) {
        // Matches are collected first and removed in a second pass, because removing items during
        // the for-each loop would throw ConcurrentModificationException.
        List<WorkspaceInfoJson> filteredRoomList = new ArrayList<>();
        for (WorkspaceInfoJson room : lazyRoomList) {
            if (!room.isExplicit() && !room.isExplicitRoom()) {
                filteredRoomList.add(room);
            }
        }

        for (WorkspaceInfoJson room : filteredRoomList) {
            lazyRoomList.remove(room);
        }
    }

    public static boolean isMDMEnvironment(Context context) {
        // True only when the resource string is exactly "true"; any other value means a non-MDM
        // build.
        if (context.getResources().getString(R.string.mdm)
                .equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPersonalApp(Context context) {
        // True only when the app_type resource equals "personal".
        if (context.getString(R.string.app_type).equals("personal")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Open personal "Lite" link in the Personal "Lite" or personal
     * app in google play
     */
    public static void openLiteLinkInLiteApp(Context context, Uri intentData) {
        // Opens the link in the personal app if that app is installed. If not, it opens the app's
        // store page.
        PackageManager packageManager = context.getPackageManager();

        try {
            // getPackageInfo throws NameNotFoundException when the app is absent, which sends
            // control to the store fallback below.
            packageManager.getPackageInfo("com.solmetro.valnoro.personal", PackageManager.GET_ACTIVITIES);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.solmetro.valnoro.personal");
            // The incoming link is passed on as intent data, so the personal app opens the same
            // target.
            intent.setData(intentData);
            context.startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            String link;
            try {
                // If the store app is installed, the market: scheme opens the page in it. If not,
                // the web URL opens in a browser.
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                // redirect to application link
                link = "market://details?id=com.solmetro.valnoro.personal";
            } catch (Exception ignore) {
                // redirect to app link
                link = "https://play.google.com/store/apps/details?id=com.solmetro.valnoro.personal";
            }

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK is needed because the context may not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            context.startActivity(i);
        }
    }

    /**
     * The lookup succeeds or throws NameNotFoundException, so no other result has to be checked.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String checkForSpecialCharacter(String fileName) {
        return StringEscapeUtils.escapeJava(fileName);
    }

    /**
     * Trims the name and turns each real line break into the two characters \ and n. Null is
     * returned unchanged, and \r is left alone.
     */
    public static String checkForNewLine(String fileName) {
        if (fileName != null) {
            fileName = fileName.trim();

            if (fileName.contains("\n")) {
                fileName = fileName.replace("\n", "\\n");
            }
        }

        return fileName;
    }

    public static String checkForBackslashU(String fileName) {
        if (fileName != null) {
            if (fileName.contains("\\u")) {
                fileName = fileName.replace("\\u", "\\\\u");
            }
        }
        return fileName;
    }

    /**
     * Builds the cached subclass name from the requested class. For example,
     * com.valnoro.api.sdk.json.DocumentJson maps to
     * com.valnoro.api.sdk.json.cached.DocumentJsonCached. That subclass needs a public no-argument
     * constructor and must extend BaseJson.
     */
    public static <T> T parseLazyJson(String jsonString, Class<T> cls) {
        try {
            //Parse the JSON in to map
            Map<String, Object> jsonMap = (Map<String, Object>) JSONValue.parse(jsonString);
            // If the class is missing, cannot be built, or the JSON root is not an object (so the
            // Map cast fails), the catch below logs the error and the method returns null.
            Class<T> clz = (Class<T>) Class.forName(cls.getPackage().getName() + ".cached." + cls.getSimpleName() + "Cached");
            T lazyObject = clz.newInstance();
            ((BaseJson) lazyObject).setJson(jsonString);
            ((BaseJson) lazyObject).setMap(jsonMap);
            return lazyObject;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    /**
     * Logs the message at debug level together with every frame of the current thread's stack, one
     * per line. Any failure is swallowed, so tracing never disturbs the caller.
     */
    public static void LogTrace(String TAG, String message) {
        try {
            StringBuilder sb = new StringBuilder();
            // The captured frames include getStackTrace and LogTrace themselves at the top.
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            if (trace != null) {
                for (StackTraceElement traceElement : trace) {
                    sb.append(traceElement.toString()).append("\n");
                }
                WDLog.getLog().debug(ValnoroSDKUtils.class, message + " \n" + sb.toString());
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Compresses the UTF-8 bytes in zlib format with default settings; unzip reverses it.
     */
    public static byte[] zip(String str) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = null;
        try {
            dos = new DeflaterOutputStream(baos);
            dos.write(str.getBytes(StandardCharsets.UTF_8));
            // close() finishes the deflate stream and writes its final block. Reading baos before
            // this would give truncated data.
            dos.close();
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }

        return baos.toByteArray();
    }

    /**
     * Returns null when the input is not valid zlib data, because the ZipException this causes is
     * an IOException.
     */
    public static String unzip(byte[] bytes) {
        InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int len = 0;
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each chunk is copied
            // into the buffer up to 8192 bytes at a time.
            while ((len = iis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        } finally {
            try {
                iis.close();
            } catch (IOException ignore) {
            }
        }
        // The bytes are decoded as UTF-8 to match the encoding zip uses.
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Builds a parenthesised, comma-separated list of double-quoted values for an SQL IN clause.
     * The collection must not be empty, because iterator().next() throws NoSuchElementException on
     * an empty one.
     */
    public static String separateByCommaForSQL(Collection<String> elements) {
        StringBuilder sb = new StringBuilder("(\"" + escapeDoubleQuotes(elements.iterator().next()) + "\"");
        for (String element : elements) {
            // A null element comes back null from escapeDoubleQuotes and is appended as the text
            // null.
            sb.append(",\"").append(escapeDoubleQuotes(element)).append("\"");
        }
        sb.append(")");
        return sb.toString();
    }

    // Doubles embedded double quotes so a value cannot close its quoted SQL literal
    private static String escapeDoubleQuotes(String value) {
        // For example, a"b becomes a""b.
        return value == null ? null : value.replace("\"", "\"\"");
    }

    public static void openInExternalBrowser(Uri uri, Context context) {
        // Under GD, the URL must be handed to a GD app that provides the open-url service.
        // Otherwise it goes to a browser on the device.
        if (GDUtils.isBlackBerryDynamicsApp(context)) {
            Vector<GDServiceProvider> serviceProviders = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http",
                    "1.0.0.0",
                    GDServiceType.GD_SERVICE_TYPE_APPLICATION);

            if (serviceProviders != null && !serviceProviders.isEmpty()) {
                // Access is installed
                Map<String, Object> payload = new HashMap<>();
                payload.put("url", uri.toString());
                try {
                    // Only the first provider is used. The payload carries just the URL, no
                    // attachments are sent, and the peer is asked to come to the foreground.
                    GDServiceClient.sendTo(serviceProviders.get(0).getAddress(),
                            "com.solmetro.gdservice.open-url.http",
                            "1.0.0.0",
                            "open",
                            payload,
                            null,
                            GDICCForegroundOptions.PreferPeerInForeground);
                } catch (GDServiceException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else {
                // Access is not installed
                if (context instanceof AppCompatActivity) {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getText(R.string.bb_access_not_installed), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solmetro.gdgma")); //google play link to Good Access for Android
                // NEW_TASK lets a non-Activity context start the store intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            String packageName = "com.android.chrome";
            String activityName = "com.google.android.apps.chrome.Main";
            // Checks Chrome first, then the stock browser, and targets each by explicit component.
            if (!isAppInstalled(context, "com.android.chrome")) {
                packageName = "com.android.browser";
                if (!isAppInstalled(context, "com.android.browser")) {
                    // With neither browser installed, an implicit VIEW intent lets the system
                    // choose a handler. If there is none, startActivity throws
                    // ActivityNotFoundException.
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(i);
                    return;
                }
                activityName = "com.android.browser.BrowserActivity";
            }

            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setClassName(packageName, activityName);
            context.startActivity(i);
        }
    }

    /**
     * Fills the quick start guide link template with the language, full version and major version.
     * Returns null if the package lookup fails.
     */
    public static String getQSGLink(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // remove trailing data starting at the first space
            if (version.contains(" ")) {
                // Example: versionName "5.2.1 beta-3" is cut to "5.2.1" here, no hyphen remains,
                // the major version becomes "5.2", and {version} is replaced with "5-2-1".
                int otherStuff = version.indexOf(" ");
                version = version.substring(0, otherStuff);
            }

            // remove trailing data starting at the first hyphen
            if (version.contains("-")) {
                int otherStuff = version.indexOf("-");
                version = version.substring(0, otherStuff);
            }

            // strip off sub-version
            String majorVersion = version;
            int subVersionSeparator = version.lastIndexOf(".");
            // Checks > 0, so a version with no dot, or whose only dot is first, is kept whole as
            // the major version.
            if (subVersionSeparator>0) {
                majorVersion = version.substring(0, subVersionSeparator);
            }

            String lang = getLanguage();
            // getLanguage turns Japanese into jp, so this maps it back to ja. Any language other
            // than en, fr or de falls back to en.
            if (lang.compareToIgnoreCase("jp") == 0) {
                lang = "ja";
            } else if (!Arrays.asList("en", "fr", "de").contains(lang)) {
                lang = "en";
            }

            String url = context.getString(R.string.qsg_link).replace("{lang}", lang);
            url = url.replace("{version}", version.replace('.', '-'));
            return url.replace("{major-version}", majorVersion);
        } catch (PackageManager.NameNotFoundException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    public static String getTOSLink(Context context) {
        // Uses getLanguage without the fallback in getQSGLink, so Japanese gives jp and any other
        // language code is passed through unchanged.
        return context.getString(R.string.tos_link).replace("{lang}", getLanguage());
    }

    /**
     * Returns the default locale's language code, with ja replaced by jp.
     */
    private static String getLanguage() {
        String lang = Locale.getDefault().getLanguage();
        if(lang.equals("ja")) {
            lang = "jp";
        }

        return lang;
    }

    public static void clearClipboard(Context context) {
        try {
            ClipboardManager androidClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The primary clip is replaced with empty text. Any error, such as a null service, is
            // caught and logged.
            androidClipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        } catch (Throwable e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Returns the GD store named "wd" for GD apps. It falls back to the default preferences for
     * other apps, or when the GD call throws.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        try {
            if (GDUtils.isBlackBerryDynamicsApp(context)) {
                // Migration runs before the GD store is returned, so values saved natively before
                // the switch can be read from it.
                migrateGoodFromNativePreferences(context);
                return GDAndroid.getInstance().getGDSharedPreferences("wd", Context.MODE_PRIVATE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Acts only when native preferences contain last_used_server_url. Clearing them afterwards
     * removes that key, so the copy runs once.
     */
    private static void migrateGoodFromNativePreferences(final Context context) {
        SharedPreferences nativeDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (nativeDefaultPrefs.getString("last_used_server_url", null) != null) {
            SharedPreferences.Editor gdPref = GDAndroid.getInstance().getGDSharedPreferences("wd", Context.MODE_PRIVATE).edit();
            for (Map.Entry<String, ?> entry : nativeDefaultPrefs.getAll().entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();
                // Each value is copied with the setter for its type; SharedPreferences can only
                // hold these six types, so none are skipped.
                if (v instanceof String)
                    gdPref.putString(key, ((String) v));
                else if (v instanceof Set)
                    gdPref.putStringSet(key, ((Set<String>) v));
                else if (v instanceof Integer)
                    gdPref.putInt(key, ((Integer) v));
                else if (v instanceof Long)
                    gdPref.putLong(key, ((Long) v));
                else if (v instanceof Float)
                    gdPref.putFloat(key, ((Float) v));
                else if (v instanceof Boolean)
                    gdPref.putBoolean(key, ((Boolean) v));
            }
            // commit() writes synchronously, so the GD copy is saved before the native values are
            // cleared.
            gdPref.commit();

            nativeDefaultPrefs.edit().clear().apply();
            nativeDefaultPrefs.edit().commit();
        }
    }

    public static void clearApplicationData(final Context context) {
        // The parent of the cache directory is the app's data directory. Every entry in it except
        // lib is deleted.
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {

            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    public static void removeAllAccounts(Context context) {
        // Removes each active account through ValnoRoAccountManager.
        Account[] accounts = ValnoRoAccountManager.getActiveAccountList(context);
        for (Account account : accounts) {
            ValnoRoAccountManager.removeAccount(context, account);
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops and
     * returns false at the first entry it cannot delete.
     */
    private static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // Plain files skip the loop and are deleted here directly.
        return dir.delete();
    }

    public static void clearThreads() {
        // activeCount is only an estimate, and enumerate fills at most the array length. Threads
        // started in between may be missed, and the return value says how many slots were filled.
        int activeCount = Thread.activeCount();
        Thread[] threads = new Thread[activeCount];
        int enumerated = Thread.enumerate(threads);
        for (int i = 0; i < enumerated; i++) {
            Thread thread = threads[i];
            // Every thread except the caller is interrupted. This sets each thread's interrupt
            // flag and wakes it if blocked; it does not stop it outright.
            if (thread.getId() != Thread.currentThread().getId()) {
                try {
                    thread.interrupt();
                } catch (Throwable throwable) {
                    WDLog.getLog().printStackTrace(throwable);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void backToListActivity(Context context) {
        // getAppTasks needs API 21, so older devices do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            // Runs only when the app has more than one task. Each task whose base intent names one
            // of the three list or launch activities is moved to the front, and if several match,
            // the last one moved ends up on top.
            if (tasks.size() > 1) {
                for (ActivityManager.AppTask task : tasks) {
                    if (task.getTaskInfo().baseIntent.toString().contains(".activity.FolderAndDocumentListActivity") ||
                            task.getTaskInfo().baseIntent.toString().contains(".activity.WorkspaceListActivity") ||
                            task.getTaskInfo().baseIntent.toString().contains(".activity.LaunchActivity")) {
                        task.moveToFront();
                    }
                }
            }
        }
    }

    /**
     * Stored in a static field, so the value is shared across the process.
     */
    public static void setGoodFSSupported(boolean goodFSSupported) {
        ValnoroSDKUtils.goodFSSupported = goodFSSupported;
    }

    public static boolean isGoodFSSupported() {
        return goodFSSupported;
    }

    /**
     * True when the item's external repository is one of the nine listed values. Any item that is
     * not a WDFile is cast to WDFolder, so other types throw ClassCastException.
     */
    public static boolean isCMISorGEMS(FolderOrDocument item) {
        if (item instanceof WDFile) {
            // Documents keep the identifier inside their external repository data, which needs one
            // more null check than folders.
            DocumentJson documentJson = ((WDFile) item).getDocumentJson();
            return documentJson.getExternalRepositoryData() != null &&
                    documentJson.getExternalRepositoryData().getExternalIdentifier() != null &&
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository() != null &&
                    (documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.CMIS) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CIFS) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_ONE_DRIVE) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS_ONLINE) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE_CLOUD) ||
                    documentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.DROPBOX));
        } else {
            // Folders carry the external identifier directly.
            FolderJson folderJson = ((WDFolder) item).getFolderJson();
            return folderJson.getExternalIdentifier() != null &&
                    folderJson.getExternalIdentifier().getExternalRepository() != null &&
                    (folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.CMIS) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CIFS) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_ONE_DRIVE) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.GEMS_CMIS_ONLINE) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.IMANAGE_CLOUD) ||
                    folderJson.getExternalIdentifier().getExternalRepository().equals(ExternalRepositoryShowValue.DROPBOX));
        }
    }

    /**
     * Returns false only when an external identifier is found but names no repository. Null input,
     * missing data or identifiers, and other BaseJson types all return true.
     */
    public static boolean hasExtRepoType(BaseJson json) {
        if (json == null) return true;
        ExternalRepositoryIdResultJson externalRepositoryIdResultJson = null;
        if (json instanceof DocumentJson) {
            DocumentExternalRepositoryDataJson documentExternalRepositoryDataJson = ((DocumentJson) json).getExternalRepositoryData();
            if (documentExternalRepositoryDataJson == null) return true;
            externalRepositoryIdResultJson = documentExternalRepositoryDataJson.getExternalIdentifier();
        } else if (json instanceof WorkspaceInfoJson) {
            WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) json;
            RoomExternalRepositoryDataJson roomExternalRepositoryDataJson = workspaceInfoJson.getExternalRepositoryData();
            if (roomExternalRepositoryDataJson == null) return true;
            externalRepositoryIdResultJson = roomExternalRepositoryDataJson.getExternalIdentifier();
            // A room whose repository data has no identifier falls back to the identifier stored
            // on the room itself.
            if (externalRepositoryIdResultJson == null) {
                externalRepositoryIdResultJson = workspaceInfoJson.getExternalIdentifier();
            }
        } else if (json instanceof FolderJson) {
            externalRepositoryIdResultJson = ((FolderJson) json).getExternalIdentifier();
        }

        if (externalRepositoryIdResultJson == null) {
            return true;
        }

        if (externalRepositoryIdResultJson.getExternalRepository() == null) {
            return false;
        } else {
            return true;
        }
    }

    public static void SignIn(final Context context) {
        // Acts only when the active account is an OAuth account.
        if (ValnoRoAccountManager.isOAuthAccount(context, ValnoRoAccountManager.getActiveAccount(context))) {
            if (ValnoRoAccountManager.isAuthenticationMethodNeedsCreds(context)) {
                // Methods that need credentials open the credential screen; the rest start the
                // OAuth flow.
                ValnoRoAuthActivity.startActivity(context, true);
            } else {
                // The cast requires an Activity context, because the flow reports back through
                // startActivityForResult.
                OAuthActivity.startActivityForResult((AppCompatActivity) context, ValnoRoAccountManager.getActiveAccount(context));
            }
        }
    }


}
