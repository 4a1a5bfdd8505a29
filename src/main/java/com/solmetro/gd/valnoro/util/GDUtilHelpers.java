/*
 * Shared string constants: the transfer-file service name and method, the log tag, a sample-file
 * name prefix and a message for unsupported file types.
 */
package com.solmetro.gd.valnoro.util;

public class GDUtilHelpers
{
    public static final String FILENAMEPATTERN = "Sample - ";
    public static final String UNSUPPORTFILETYPE = "Cannot display this file type";

    public static final String VERSION = "1.0.0.0";
    public static final String LOGTAG = "AppKinetics";
    public static final String NEWLINE = System.getProperty("line.separator");
    public static final String SERVICENAME = "com.solmetro.gdservice.transfer-file";
    public static final String SERVICEMETHODNAME = "transferFile";
}
