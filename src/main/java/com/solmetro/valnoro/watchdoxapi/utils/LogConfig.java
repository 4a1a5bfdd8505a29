/*
 * Holds compile-time debug switches and log tag names, plus a helper that turns on StrictMode
 * logging. The six DEBUG_* category flags all copy DEBUG_MASTER, so changing that one constant
 * switches them together. Because every flag is a static final boolean, their values are fixed at
 * compile time.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.os.Build;
import android.os.StrictMode;

public class LogConfig {	
	
    public static final boolean DEBUG = false;
    
	public static final boolean TRACE_PIN_KEY_FLOW = false;
	// DEBUG_MASTER for ease of setting all flags to same value to turn on/off logging
	
	private static final boolean DEBUG_MASTER = false;  

	public static final boolean DEBUG_DUMP_ILLEGAL_ARGUMENT_STACK = DEBUG_MASTER;
	public static final boolean DEBUG_CACHE_DOCUMENT = DEBUG_MASTER;
	public static final boolean DEBUG_VIEW_DOC = DEBUG_MASTER;
	public static final boolean DEBUG_CACHE_DOC = DEBUG_MASTER;
	public static final boolean DEBUG_STORAGE = DEBUG_MASTER;
	public static final boolean DEBUG_DOCUMENT_ANNOTATION = DEBUG_MASTER;

	public static final String TAG_CACHE_DOCUMENT = "doc-cache";
	public static final String TAG_CACHE_DOC = "CacheDocumentTask";
	public static final String TAG_VIEW_DOC = "ViewDocument";
	public static final String TAG_EDIT_ANNOTATION = "EditAnnotation";
	public static final String TAG_STORAGE = "Storage";
	public static final String TAG_DOCUMENT_ANNOTATION = "document_annotation";

	public static void logStorage(boolean enableLog, String msg){
	}
	
	public static void enableStrictMode(boolean enableStrict) {
		// Nothing is set up unless asked for, and violations are only logged, since penaltyLog is
		// the only penalty configured.
		if (enableStrict) {
			// StrictMode exists from API 9, the level after FROYO; leaked-closable detection needs
			// API 11, the level after GINGERBREAD_MR1.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads()
						.detectDiskWrites()
						.detectNetwork()   // or .detectAll() for all detectable problems
						.penaltyLog()
						.build());
				
				StrictMode.VmPolicy.Builder builder = new  StrictMode.VmPolicy.Builder()
			            .detectLeakedSqlLiteObjects();
			    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			        builder.detectLeakedClosableObjects();
			    }
			    StrictMode.setVmPolicy(builder.penaltyLog().build());
			}
		}
	}
	
	public static void logViewDoc(boolean enableLog, String msg){
	}
	
	public static void logCacheDoc(boolean enableLog, String msg){
	}
	
}
