/*
 * Provides resource paths for mail icon images, each built by joining one shared directory prefix
 * to a file name, so moving the images only requires changing PATH.
 */
package com.valnoro.api.sdk.common;

public final class MailIcons {
	/**
	 * The leading and trailing slashes make each constant a full path, for example
	 * /assets/images/mail/pdf.png.
	 */
	private static final String PATH = "/assets/images/mail/";
	public static final String PDF_ICON = PATH+"pdf.png";
	public static final String WORD_ICON = PATH+"word.png";
	public static final String POWERPOINT_ICON = PATH+"powerpoint.png";
	public static final String EXCEL_ICON = PATH+"excel.png";
	public static final String ODT_ICON = PATH+"odt.png";
	public static final String ODP_ICON = PATH+"odp.png";
	public static final String ODS_ICON = PATH+"ods.png";
	public static final String IMAGE_ICON = PATH+"image.png";
	public static final String ARCHIVE_ICON = PATH+"archive.png";
	public static final String AUDIO_ICON = PATH+"audio.png";
	public static final String VIDEO_ICON = PATH+"video.png";
	public static final String UNRECOGNIZED_ICON = PATH+"unrecognized.png";
	public static final String RTF_ICON = PATH+"rtf.png";
	public static final String PSD_ICON = PATH+"psd.png";
	public static final String TXT_ICON = PATH+"txt.png";

}
