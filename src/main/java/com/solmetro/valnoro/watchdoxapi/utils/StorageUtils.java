/*
 * Storage helpers. They check the app's cache against a user-set limit in megabytes and check the
 * device's free space where the app is installed. They copy streams and close them afterwards,
 * make folder names safe, and convert bytes to megabytes. The limit check goes from
 * isStorageLimitReached to getStorageLimitSetByUser and then to the stored preference, with
 * convertToMB putting both sides into megabytes.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

    /**
     * In megabytes. The limit check uses it as-is, and the free-space check multiplies it by MBVAL
     * to get bytes.
     */
    private static final long LOW_STORAGE_THRESHOLD = 50L;
    private static final int BUFFER_SIZE = 8192;
    /**
     * Any of these characters in a name is replaced by an underscore in escapeSpecialChars.
     */
    public static String specialCharsPattern = "[\\*?<>%|:\"#]";

    /*path prefixes of the installed package: "Data" for internal storage, "mnt" for external storage */
    static final String INTERNAL = "Data";
    static final String EXTERNAL = "mnt";
    /**
     * Bytes per megabyte (1024 * 1024).
     */
    private static final int MBVAL = 1048576;

    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Both sides are in megabytes. With a limit of 3000, a cache of 2950 MB counts as reached,
     * because 2950 >= 3000 - 50. A limit of 0 always counts as reached.
     */
    public static boolean isStorageLimitReached(Context context, Account account) {
        long usedSpaceForWatchDoc = (int) convertToMB(getApplicationUsedSpace(context, account));
        long storageSizeForValnoRo = getStorageLimitSetByUser(context);

        if (storageSizeForValnoRo == 0)
            return true;

        return usedSpaceForWatchDoc >= (storageSizeForValnoRo - LOW_STORAGE_THRESHOLD);
    }


    public static long getStorageLimitSetByUser(Context context) {
        long totalStorageSize = convertToMB(CacheStorageUtils.getTotalStorageSize(context));
        return getStorageLimitSetByUser(context, (int) totalStorageSize);
    }


    public static long getStorageLimitSetByUser(Context context, int totalStorageSize) {

        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);
        // With no stored value, the limit is half the total storage, capped at 3000 MB. A 4000 MB
        // device gets 2000, and a 10000 MB device gets 3000.
        int defaultStorageSize = Math.min(3000, totalStorageSize / 2);

        return prefs.getInt("storage_size_for_valnoro", defaultStorageSize);
    }

    public static boolean isTotalAvailableMemoryExhausted(Context context) {
        String installLocation = getApplicationInstalledLocation(context);
        if (INTERNAL.equalsIgnoreCase(installLocation)) {
            long availableSpace = CacheStorageUtils.getAvailableInternalStorageSize();
            long totalSpace = CacheStorageUtils.getTotalInternalStorageSize();
            // Simplifies to: available space is at most 50 MB. With 40 MB free, the result is
            // true.
            return ((totalSpace - availableSpace) >= (totalSpace - LOW_STORAGE_THRESHOLD * MBVAL));
        } else if (EXTERNAL.equalsIgnoreCase(installLocation)) {
            long availableSpace = CacheStorageUtils.getAvailableExternalStorageSize();
            long totalSpace = CacheStorageUtils.getTotalExternalStorageSize();
            return ((totalSpace - availableSpace) >= (totalSpace - LOW_STORAGE_THRESHOLD * MBVAL));
        }
        // The result is false when the install location is unknown or null.
        return false;
    }

    public static long getApplicationUsedSpace(Context context, Account account) {
        return SecureStorageManager.getLocalCacheSize(context, account);
    }

    /**
     * Returns INTERNAL, EXTERNAL or null, and also returns null when the package lookup fails.
     */
    public static String getApplicationInstalledLocation(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo appInfo = info.applicationInfo;
            String sourceDir = appInfo.sourceDir;
            return getInstalledLocation(sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    private static String getInstalledLocation(String sourceDir) {
        // For an absolute path the first element is empty, so values[1] is the first directory. In
        // "/data/app/x.apk" it is "data", which matches INTERNAL case-insensitively. A path
        // without "/" leaves only values[0] and throws.
        String[] values = sourceDir.split("/", sourceDir.length());
        if (values[1].equalsIgnoreCase(INTERNAL)) {
            return INTERNAL;
        } else if (values[1].equalsIgnoreCase(EXTERNAL)) {
            return EXTERNAL;
        }
        return null;
    }

    /**
     * Returns the byte count. It returns -1 after an IOException or when more than
     * Integer.MAX_VALUE bytes were copied. Both streams are closed in every outcome, and runtime
     * exceptions and errors are rethrown after closing.
     */
    public static long copy(InputStream input, OutputStream output) {
        long count = -1;
        try {
            count = copyLarge(input, output);
        } catch (IOException e) {
            LogConfig.logCacheDoc(true, "copy :: failed :" + e.toString());
        } catch (RuntimeException | Error e) {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e3) {/*Right Now do nothing*/}
            throw e;
        }
        if (count > Integer.MAX_VALUE) {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e2) {/*Right Now do nothing*/}
            return -1;
        }

        try {
            if (input != null)
                input.close();
            if (output != null)
                output.close();
        } catch (IOException e2) {/*Right Now do nothing*/}
        return (int) count;
    }

    /**
     * Reads in 4 KB chunks until end of stream and leaves both streams open for copy to close.
     */
    private static long copyLarge(InputStream input, OutputStream output) throws IOException {
        LogConfig.logCacheDoc(false, "copyLarge :: ");
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Returns the bytes appended. It returns -1 for null arguments, on any exception, or when
     * cancellation is seen mid-copy. A chunk read after cancellation is discarded. All three
     * streams are closed in every case except null arguments, including the early cancel return,
     * because finally still runs.
     */
    public static int copyWithProgressUpdate(InputStream inputStream, ProgressReportingRAF outputFile) throws IOException {
        if (null != inputStream && null != outputFile) {
            BufferedInputStream bis = null;
            byte[] buffer = new byte[BUFFER_SIZE];
            int inCount;
            int outCount = -1;
            int byteCount = 0;
            bis = new BufferedInputStream(inputStream, BUFFER_SIZE);
            try {
                // Append the downloaded data to the end of the file
                outputFile.seek(outputFile.length());

                while (-1 != (inCount = bis.read(buffer, 0, BUFFER_SIZE))) {
                    if (!outputFile.isOperationCancelled()) {
                        outputFile.write(buffer, 0, inCount);
                        byteCount += inCount;
                    } else {
                        return outCount;
                    }
                }
                outCount = byteCount;
            } catch (Exception e) {
                // A failed copy is reported as -1
            } finally {
                try {
                    bis.close();
                    inputStream.close();
                    outputFile.close();
                } catch (Exception e) {
                    // Ignored, nothing more to release
                }
            }
            return outCount;
        } else {
            return -1;
        }
    }

    /**
     * For example, "a:b?c" becomes "a_b_c". A name of only spaces becomes "_", and a null or empty
     * name gives null.
     */
    public static String escapeSpecialChars(String folderName) {
        if (!TextUtils.isEmpty(folderName)) {

            folderName = folderName.replaceAll(specialCharsPattern, "_");

            if (TextUtils.isEmpty(folderName.trim())) {
                folderName = "_";
            }
        } else {
            folderName = null;
        }
        return folderName;
    }

    /**
     * Truncates to whole megabytes, but any positive size under 1 MB counts as 1. 500 bytes gives
     * 1, 1.5 MB gives 1, and 0 gives 0.
     */
    public static long convertToMB(double fileSizeInBytes) {

        long fileSizeInMB = (long) (fileSizeInBytes / MBVAL);
        if (fileSizeInMB < 1 && fileSizeInBytes > 0)
            fileSizeInMB = 1;
        return fileSizeInMB;
    }
}
