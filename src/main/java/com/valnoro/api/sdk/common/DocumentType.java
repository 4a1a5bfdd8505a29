/*
 * Fixed catalogue of file kinds. Each constant carries a content type, a lowercase extension,
 * supported/editable/downloadable flags and icon data for display. All values are set once by the
 * constructor, and only getters read them. Util.getDocumentType looks constants up by lowercase
 * extension and falls back to UNDEFINED_SECURE_TRANSFER. Content types repeat across constants
 * (jpg, jpe and jpeg all use image/jpeg; ppt and pps share one), so a content type does not
 * identify a single constant. isOffice and isImage classify a constant from its identity and
 * content type.
 */
package com.valnoro.api.sdk.common;

public enum DocumentType {

    /**
     * Every flag is false and every string empty, unlike UNDEFINED_SECURE_TRANSFER, which is
     * downloadable and has an icon.
     */
    DEFAULT (false, "", "", false, false, "", "", ""),

    // Office
    WORD_DOCUMENT(true, "application/msword", "doc", true, true, "/assets/images/mail/word.png", "file-document", "Word document"),
    /**
     * The legacy binary Office kinds are editable and downloadable like the 2007 ones, but
     * isOffice returns false for them.
     */
    EXCEL_WORKSHEET(true, "application/vnd.ms-excel", "xls", true, true, "/assets/images/mail/excel.png", "file-spreadsheet", "Excel document"),
    POWER_POINT_PRESENTATION(true, "application/vnd.ms-powerpoint", "ppt", true, true, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),
    /**
     * The only supported kind that is downloadable but not editable.
     */
    ADOBE_PDF(true, "application/pdf", "pdf", false, true, "/assets/images/mail/pdf.png", "file-pdf", "Acrobat PDF document"),
    WORD_2007_DOCUMENT(true, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx", true, true, "/assets/images/mail/word.png", "file-document", "Word document"),
    EXCEL_2007_WORKSHEET(true, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx", true, true, "/assets/images/mail/excel.png", "file-spreadsheet", "Excel document"),
    POWER_POINT_2007_PRESENTATION(true, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx", true, true, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),
    /**
     * Shares ppt's content type but is neither editable nor downloadable. Because of the shared
     * type, a lookup by content type cannot tell it from ppt.
     */
    POWER_POINT_PRESENTATION_SHOW(true, "application/vnd.ms-powerpoint", "pps", false, false, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),
    /**
     * isOffice returns true here even though the entry is neither editable nor downloadable.
     */
    POWER_POINT_2007_PRESENTATION_SHOW(true, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "ppsx", false, false, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),

    // Open Office
    OPEN_OFFICE_WRITE(true, "application/vnd.oasis.opendocument.text", "odt", false, false, "/assets/images/mail/odt.png", "file-document", "OpenOffice document"),
    OPEN_OFFICE_CALC(true, "application/vnd.oasis.opendocument.spreadsheet", "ods", false, false, "/assets/images/mail/ods.png", "file-spreadsheet", "OpenOffice document"),
    OPEN_OFFICE_IMPRESS(true, "application/vnd.oasis.opendocument.presentation", "odp", false, false, "/assets/images/mail/odp.png", "file-presentation", "OpenOffice document"),

    // Open Office 1
    OPEN_OFFICE1_WRITE(false, "application/vnd.sun.xml.writer", "sxw", false, false, "/assets/images/mail/odt.png", "file-document", "OpenOffice document"),
    /**
     * The OpenOffice 1 kinds are unsupported yet reuse the OpenDocument icons.
     */
    OPEN_OFFICE1_CALC(false, "application/vnd.sun.xml.calc", "sxc", false, false, "/assets/images/mail/ods.png", "file-spreadsheet", "OpenOffice document"),
    OPEN_OFFICE1_IMPRESS(false, "application/vnd.sun.xml.impress", "sxi", false, false, "/assets/images/mail/odp.png", "file-presentation", "OpenOffice document"),

    // Text
    RICH_TEXT_FORMAT(true, "application/rtf", "rtf", false, false, "/assets/images/mail/rtf.png", "file-document", "Rich Text Format document"),
    TEXT_FILE(true, "text/plain", "txt", false, false, "/assets/images/mail/txt.png", "file-document", "Text document"),


    // Image
    POST_SCRIPT(false, "application/postscript", "ps", false, false, "/assets/images/mail/pdf.png", "file-pdf", "PostScript document"),
    /**
     * eps is supported and uses the image icon, while ps above is unsupported and shows the PDF
     * icon and class.
     */
    EXTENDED_POST_SCRIPT(true, "application/postscript", "eps", false, false, "/assets/images/mail/image.png", "file-image", "PostScript document"),
    /**
     * Three constants cover jpg, jpe and jpeg with the same content type, so only the extension
     * separates them.
     */
    JPEG_IMAGE_JPG(true, "image/jpeg", "jpg", false, false, "/assets/images/mail/image.png", "file-image", "JPEG image"),
    JPEG_IMAGE_JPE(true, "image/jpeg", "jpe", false, false, "/assets/images/mail/image.png", "file-image", "JPEG image"),
    JPEG_IMAGE(true, "image/jpeg", "jpeg", false, false, "/assets/images/mail/image.png", "file-image", "JPEG image"),
    GIF_IMAGE(true, "image/gif", "gif", false, false, "/assets/images/mail/image.png", "file-image", "GIF image"),
    BMP_IMAGE(true, "image/bmp", "bmp", false, false, "/assets/images/mail/image.png", "file-image", "BMP image"),
    PNG_IMAGE(true, "image/png", "png", false, false, "/assets/images/mail/image.png", "file-image", "PNG image"),
    /**
     * The content type starts with "image/", so isImage is true for both tif and tiff.
     */
    TIF_IMAGE(true, "image/tif", "tif", false, false, "/assets/images/mail/image.png", "file-image", "Targa image (TIFF)"),
    TIFF_IMAGE(true, "image/tif", "tiff", false, false, "/assets/images/mail/image.png", "file-image", "Targa image (TIFF)"),
    PHOTOSHOP_IMAGE(true, "image/x-photoshop", "psd", false, false, "/assets/images/mail/psd.png", "file-image", "Photoshop image"),

    // Audio files
    AUDIO_ACC(false, "audio/acc", "acc", false, false, "/assets/images/mail/audio.png", "file-audio", "Advanced Audio Coding File"),
    /**
     * Every audio entry is unsupported, not editable and not downloadable, and all share one icon.
     */
    AUDIO_AIF(false, "audio/aiff", "aif", false, false, "/assets/images/mail/audio.png", "file-audio", "Audio Interchange File Format"),
    AUDIO_IFF(false, "audio/aiff", "iff", false, false, "/assets/images/mail/audio.png", "file-audio", "Interchange File Format"),
    AUDIO_MP3(false, "audio/mpeg", "mp3", false, false, "/assets/images/mail/audio.png", "file-audio", "MP3 Audio File"),
    AUDIO_MPA(false, "audio/mpeg", "mpa", false, false, "/assets/images/mail/audio.png", "file-audio", "MPEG-2 Audio File"),
    AUDIO_RA(false, "audio/x-pn-realaudio", "ra", false, false, "/assets/images/mail/audio.png", "file-audio", "Real Audio File"),
    AUDIO_WAV(false, "audio/wav", "wav", false, false, "/assets/images/mail/audio.png", "file-audio", "WAVE Audio File"),
    AUDIO_WMA(false, "audio/x-ms-wma", "wma", false, false, "/assets/images/mail/audio.png", "file-audio", "Windows Media Audio File"),
    /**
     * The content type starts with "application/" rather than "audio/", so only the icon data and
     * description mark these two as audio.
     */
    AUDIO_OGG(false, "application/ogg", "ogg", false, false, "/assets/images/mail/audio.png", "file-audio", "OGG Audio File"),
    AUDIO_OGA(false, "application/ogg", "oga", false, false, "/assets/images/mail/audio.png", "file-audio", "OGG Audio File"),

    // Video files
    VIDEO_FILE_3GP2(false, "video/3gpp", "3g2", false, false, "/assets/images/mail/video.png", "file-video", "3GPP2 Multimedia File"),
    /**
     * Every video entry has the same false flags and the shared video icon.
     */
    VIDEO_FILE_3GP(false, "video/3gpp", "3gp", false, false, "/assets/images/mail/video.png", "file-video", "3GPP Multimedia File"),
    VIDEO_FILE_ASF(false, "video/x-ms-asf", "asf", false, false, "/assets/images/mail/video.png", "file-video", "Advanced Systems Format File"),
    VIDEO_FILE_ASX(false, "video/x-ms-asf", "asx", false, false, "/assets/images/mail/video.png", "file-video", "Microsoft ASF Redirector File"),
    VIDEO_FILE_AVI(false, "video/avi", "avi", false, false, "/assets/images/mail/video.png", "file-video", "Audio Video Interleave File"),
    VIDEO_FILE_FLV(false, "video/x-flv", "flv", false, false, "/assets/images/mail/video.png", "file-video", "Flash Video File"),
    VIDEO_FILE_MOV(false, "video/quicktime", "mov", false, false, "/assets/images/mail/video.png", "file-video", "Apple QuickTime Movie"),
    VIDEO_FILE_MP4(false, "video/mp4", "mp4", false, false, "/assets/images/mail/video.png", "file-video", "MPEG-4 Video File"),
    VIDEO_FILE_MPG(false, "video/mpg", "mpg", false, false, "/assets/images/mail/video.png", "file-video", "MPEG Video File"),
    VIDEO_FILE_RM(false, "video/rm", "rm", false, false, "/assets/images/mail/video.png", "file-video", "Real Media File"),
    VIDEO_FILE_VOB(false, "video/vob", "vob", false, false, "/assets/images/mail/video.png", "file-video", "DVD Video Object File"),
    VIDEO_FILE_WMV(false, "video/x-ms-wmv", "wmv", false, false, "/assets/images/mail/video.png", "file-video", "Windows Media Video File"),
    VIDEO_FILE_MKV(false, "video/x-matroska", "mkv", false, false, "/assets/images/mail/video.png", "file-video", "Matroska Video File"),

    // Archive files
    ARCHIVE_FILE_ISO(false, "application/x-iso9660-image", "iso", false, false, "/assets/images/mail/archive.png", "file-archive", "Storage Media Archive File"),
    /**
     * Archive entries are all unsupported, not editable and not downloadable.
     */
    ARCHIVE_FILE_TAR(false, "application/x-tar", "tar", false, false, "/assets/images/mail/archive.png", "file-archive", "TAR Archive File"),
    ARCHIVE_FILE_GZ(false, "application/x-gzip", "gz", false, false, "/assets/images/mail/archive.png", "file-archive", "GZip Compressed file"),
    ARCHIVE_FILE_7Z(false, "application/x-7z-compressed", "7z", false, false, "/assets/images/mail/archive.png", "file-archive", "7Zip Archive File"),
    ARCHIVE_FILE_RAR(false, "application/x-rar-compressed", "rar", false, false, "/assets/images/mail/archive.png", "file-archive", "RAR Archive File"),
    ARCHIVE_FILE_ZIP(false, "application/zip", "zip", false, false, "/assets/images/mail/archive.png", "file-archive", "ZIP Archive File"),
    ARCHIVE_FILE_JAR(false, "application/java-archive", "jar", false, false, "/assets/images/mail/archive.png", "file-archive", "Java Archive File"),
    /**
     * Util lowercases the suffix before its lookup, so "data.Z" and "data.z" resolve alike.
     */
    ARCHIVE_FILE_Z(false, "application/x-lzw-compressed", "z", false, false, "/assets/images/mail/archive.png", "file-archive", "LZW Archive File"),

    /**
     * The fallback Util returns for an unknown extension. It is unsupported but downloadable, with
     * empty content type and extension.
     */
    UNDEFINED_SECURE_TRANSFER(false, "", "", false, true, "/assets/images/mail/unrecognized.png", "file-unrecognized", "A Secure transfer file");

    /**
     * Fields are assigned only in the constructor and have no setters, so each constant's values
     * stay fixed.
     */
    private boolean supported;
    private String contentType;
    private String extension;
    private boolean editable;
    private boolean downloadable;
    private String iconPath;
    private String iconCssClass;
    private String alt;

    /**
     * Argument order is supported, contentType, extension, editable, downloadable, iconPath,
     * iconCssClass, alt. Swapping two booleans or two strings still compiles, so check new entries
     * against this order.
     */
    DocumentType(boolean supported, String contentType, String extension, boolean editable, boolean downloadable, String iconPath, String iconCssClass, String alt) {
        this.supported = supported;
        this.contentType = contentType;
        this.extension = extension;
        this.editable = editable;
        this.downloadable = downloadable;
        this.iconPath = iconPath;
        this.iconCssClass = iconCssClass;
        this.alt = alt;
    }

    /**
     * True for the Office, OpenDocument, text and most image kinds. False for OpenOffice 1, ps,
     * audio, video, archives, DEFAULT and the fallback.
     */
    public boolean isSupported() {
        return supported;
    }

    /**
     * True for exactly six constants: doc, xls, ppt, docx, xlsx and pptx.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * True for the six editable kinds, pdf and UNDEFINED_SECURE_TRANSFER.
     */
    public boolean isDownloadable() {
        return downloadable;
    }

    /**
     * Empty for DEFAULT and the fallback, and shared by several constants.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Stored lowercase without a dot, the form Util.getDocumentType lowercases a file name's
     * suffix into before its lookup. It is empty for DEFAULT and the fallback.
     */
    public String getExtension() {
        return extension;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getIconCssClass() {
        return iconCssClass;
    }

    public String getAlt() {
        return alt;
    }

    /**
     * Compares identity against four constants only: WORD_DOCUMENT.isOffice() is false while
     * POWER_POINT_2007_PRESENTATION_SHOW.isOffice() is true.
     */
    public boolean isOffice() {
        return this == WORD_2007_DOCUMENT
                || this == EXCEL_2007_WORKSHEET
                || this == POWER_POINT_2007_PRESENTATION
                || this == POWER_POINT_2007_PRESENTATION_SHOW;
    }

    public boolean isImage() {
        // A prefix match on the content type. It is true for every "image/..." entry, including
        // psd and tif, and false for the empty content types of DEFAULT and
        // UNDEFINED_SECURE_TRANSFER.
        return (contentType == null ? false : contentType.startsWith("image/"));
    }

}
