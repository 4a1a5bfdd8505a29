/*
 * Reports internal and external storage sizes in bytes from StatFs, and picks internal or external
 * figures according to where StorageUtils says the app is installed. It also formats byte or
 * megabyte counts as localized text. The external-storage readers return 0 unless the external
 * state is MEDIA_MOUNTED, and the combined totals add the internal and external figures. The
 * formatting methods fetch the application Context themselves, only to read unit strings from
 * resources.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.sdk.R;

import java.io.File;
import java.text.DecimalFormat;

public class CacheStorageUtils {

	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// Uses the same test as isExternalStorageWritable: only MEDIA_MOUNTED counts, so read-only
		// media reports false.
		return (state.equals(Environment.MEDIA_MOUNTED)) ? true : false;
	}

	
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		return (state.equals(Environment.MEDIA_MOUNTED)) ? true : false;
	}

    /**
     * Calculate the total available storage in Bytes
     * @return total available storage size
     */
	static long getDedicatedCacheSize(Context aContext) {
         // The context is not used; the result is the sum of free external and free internal
         // space.
         return getTotalAvailableStorage();
	}

    public static long getTotalStorageSize(Context aContext) {
        final String applicationInstalledLocation = StorageUtils.getApplicationInstalledLocation(aContext);
        long total = 0;
        // Location strings other than "Data" and "mnt" match neither branch and yield 0.
        if (applicationInstalledLocation.equals("Data")) {
            total = getTotalInternalStorageSize() ;
        }
        else if (applicationInstalledLocation.equals("mnt")) {
            total = getTotalExternalStorageSize() ;
        }
        return total;
    }

    public static long getAppUsedMemorySize(Context aContext) {
        return StorageUtils.getApplicationUsedSpace(aContext, null);
    }

    public static long getAppAvailableMemorySize(Context aContext) {
        final String applicationInstalledLocation = StorageUtils.getApplicationInstalledLocation(aContext);
        long total = 0;
        // Uses the same location dispatch as getTotalStorageSize, but reads free space instead of
        // total space.
        if(applicationInstalledLocation.equals("Data")) {
            total = getAvailableInternalStorageSize();
        }
        else if(applicationInstalledLocation.equals("mnt")) {
            total = getAvailableExternalStorageSize();
        }
        return total;
    }
  
	static long getAvailableExternalStorageSize() {
		long size = 0;
		if (isExternalStorageAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Free bytes are available blocks times block size, and both are held as long before
			// multiplying; for example, 1,000 blocks of 4,096 bytes give 4,096,000.
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize;
		}

		return size;
	}

	static long getTotalExternalStorageSize() {
		long size = 0;
		if (isExternalStorageAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			size = totalBlocks * blockSize;
		}

		return size;
	}

	static  long getAvailableInternalStorageSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();

		return availableBlocks * blockSize;
	}

	static long getTotalInternalStorageSize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	static long getUsedInternalStorageSize() {
		// Internal used space is total minus available, with no mounted check, because the data
		// directory is read directly.
		return getTotalInternalStorageSize() - getAvailableInternalStorageSize();
	}

	static long getUsedExternalStorageSize() {
		long size = 0;
		if (isExternalStorageAvailable()) {
			size = getTotalExternalStorageSize() - getAvailableExternalStorageSize();
		}

		return size;
	}
 
	public static long getTotalUsedStorage(){
		// External used space adds 0 when external storage is not mounted.
		return getUsedExternalStorageSize() + getUsedInternalStorageSize();
	}

    static long getTotalAvailableStorage(){
        return getAvailableExternalStorageSize() + getAvailableInternalStorageSize();
    }

    static long getTotalStorage(){
        return getTotalExternalStorageSize() + getTotalInternalStorageSize();
    }
    
    public static String getSizeInString(long size) {
    	Context context = null;
    	try {
    		// Obtain the application context via reflection, as no Context is passed in
    		context = ((Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
    				.invoke(null, (Object[]) null)).getApplicationContext();
    	} catch (Exception e) {
    		WDLog.getLog().printStackTrace(e);
    	}
    	
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 1.50 prints
        // as 1.5.
        DecimalFormat df = new DecimalFormat("#.##");
        String strSize = null;
        // Picks the largest unit the size reaches, where 1073741824 is 2^30 bytes and 1048576 is
        // 2^20; for example, 1,572,864 bytes gives 0 at the first test, then prints 1.5 megabytes.
        if (size/1073741824L > 0) {
            float fgbSize = (float)size/(float)1073741824L;
            strSize =  df.format(fgbSize) + " "  + context.getString(R.string.storage_gigabytes);

        } else if (size/1048576L > 0) {
            float fmbSize = (float)size/(float)1048576L;
            strSize = df.format(fmbSize) + " " + context.getString(R.string.storage_megabytes);

        } else if (size/1024L > 0) {
            // Kilobytes use integer division, so 1,536 bytes prints as 1, not 1.5.
            strSize = size/1024L + " " + context.getString(R.string.storage_kilobytes);

        } else {
            strSize = size + " " + context.getString(R.string.storage_bytes);
        }

        return strSize;
    }

    public static String getMBSizeInString(long size) {
        Context context = null;
        try {
            context = ((Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                    .invoke(null, (Object[]) null)).getApplicationContext();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        DecimalFormat df = new DecimalFormat("#.##");
        String strSize ;
        // Input is in megabytes, and 1024 or more is shown as gigabytes, so 1536 gives 1.5.
        // Smaller values are converted to bytes and passed to getSizeInString, so 512 becomes
        // 536,870,912 bytes and prints as 512 megabytes.
        if (size/1024L > 0) {
            float fmbSize = (float) size / 1024.0f;
            strSize = df.format(fmbSize) + " " + context.getString(R.string.storage_gigabytes);
        }
        else{
            strSize = getSizeInString(size * 1024L * 1024L);
        }

        return strSize;
    }
    
   public static boolean isCacheAvailableToDownloadFile(Context aContext,long aFileSize){
       // The user limit is truncated to int and must be strictly greater than the file size
       // converted by StorageUtils.convertToMB; an equal value returns false.
       int  dedicatedCacheSize = (int)StorageUtils.getStorageLimitSetByUser(aContext);
       
       return ((dedicatedCacheSize >StorageUtils.convertToMB(aFileSize)) ? true :false);
       
   }
}
