/*
 * Keeps one device id in a private app file, optionally marked as authenticated by a trailing "*",
 * and reads, checks and deletes it. Saving overwrites the file. getDeviceId returns the id with
 * the mark removed, while isDeviceAuthenticated looks at the raw stored text for the mark. Most
 * failures end as false or null rather than as exceptions.
 */
package com.solmetro.valnoro.authenticator.email;

import android.content.Context;
import android.text.TextUtils;

import com.solmetro.valnoro.WDLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class DeviceIdUtils {

    /**
     * Appended to a saved id to mark it as authenticated, e.g. "abc" is stored as "abc*".
     */
    private static final String AUTHENTICATED_SUFFIX = "*";
    private static final String TOKEN_FILE = "wd.tkn";


    public static boolean saveDeviceId(Context context, String deviceId, boolean isAuthenticated) {
        boolean success = false;
        // An empty id or a null context returns false before the file is touched.
        if (TextUtils.isEmpty(deviceId) || context == null)
            return false;
        FileOutputStream outStream = null;
        if (isAuthenticated)
            deviceId = deviceId + AUTHENTICATED_SUFFIX;
        try {
            // MODE_PRIVATE replaces any earlier content, so the last save wins.
            outStream = context.openFileOutput(TOKEN_FILE, Context.MODE_PRIVATE);
            outStream.write(deviceId.getBytes());
            outStream.close();
            success = true;
        }  catch (IOException e) {
        } finally {
            // This close covers the failure path; after success the stream was already closed, and
            // closing it again does nothing.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }

        }
        return success;
    }

    public static byte[] getDeviceId(Context context) {
        byte[] deviceId = getStoredDeviceId(context);
        if (deviceId != null && deviceId.length > 0){
            // Strips one trailing mark, so stored "abc*" is returned as "abc". An unmarked id is
            // returned unchanged, and null is returned when nothing is stored.
            if (new String(deviceId).endsWith(AUTHENTICATED_SUFFIX)){
                String sub = new String(deviceId).substring(0, deviceId.length - 1);
                deviceId = sub.getBytes();
            }
        }
        return deviceId;
    }

    private static byte[] getStoredDeviceId(Context context) {
        if (context == null)
            return null;
        byte[] result = null;
        try {
            FileInputStream inStream = context.openFileInput(TOKEN_FILE);
            try {
                // Reads available() bytes in one call, and an empty file leaves the result null. A
                // missing file throws, which is caught and also yields null.
                if (inStream.available() > 0) {
                    result = new byte[inStream.available()];
                    inStream.read(result);
                }
            } finally {
                inStream.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only if the file exists and has at least one byte available.
     */
    public static boolean isDeviceIdExist(Context context) {
        boolean idExist = false;
        try {
            File file1 = context.getFileStreamPath(TOKEN_FILE);
            if (file1.exists()) {
                FileInputStream inStream = context.openFileInput(TOKEN_FILE);
                if (inStream.available() > 0) {
                    idExist = true;
                }
                inStream.close();
            }
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return idExist;

    }

    public static boolean deleteDeviceId(Context context) {
        try {
            // deleteFile returns false when there was no file to delete.
            return context.deleteFile(TOKEN_FILE);
        } catch (Exception e){
            return false;
        }
    }

    //checks if the file exists and has the authenticated suffix
    public static boolean isDeviceAuthenticated(Context context) {
        // isDeviceIdExist runs first, so the stored bytes are only read when the file has content.
        // The check uses contains, so a mark anywhere in the stored text counts.
        return (isDeviceIdExist(context) && new String(getStoredDeviceId(context)).contains(AUTHENTICATED_SUFFIX));
    }
}
