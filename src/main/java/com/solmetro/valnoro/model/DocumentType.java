/*
 * Lists the file formats the app knows, one enum constant per extension, each with fixed
 * attributes: a supported flag, a MIME content type, an extension, editable and downloadable
 * flags, an icon image path, an icon CSS class and a descriptive label. The constructor stores the
 * eight arguments in the order given, and the getters only read them back, so each constant's
 * attributes stay as declared. Two derived checks classify a constant: isOffice by identity
 * against a fixed set, and isImage by the prefix of its content type.
 */
package com.solmetro.valnoro.model;

/**
 * Constants are grouped by kind: a default, office documents, open document formats, text,
 * PostScript, images, audio, video, archives and a secure-transfer catch-all. A content type can
 * belong to more than one constant (image/jpeg backs three), but each non-empty extension belongs
 * to exactly one. So the extension, not the content type, tells constants apart.
 */
public enum DocumentType {
    /**
     * DEFAULT has every flag false and an empty content type, extension, icon path, CSS class and
     * label.
     */
    DEFAULT                              (false, "", "", false, false, "", "", ""),
    /**
     * Only doc, xls, ppt, docx, xlsx and pptx are marked editable, and each of them is also
     * downloadable.
     */
    WORD_DOCUMENT                        (true, "application/msword", "doc", true, true, "/assets/images/mail/word.png", "file-document","Word document"),
    EXCEL_WORKSHEET                      (true, "application/vnd.ms-excel", "xls", true, true, "/assets/images/mail/excel.png", "file-spreadsheet", "Excel document"),
    POWER_POINT_PRESENTATION             (true, "application/vnd.ms-powerpoint", "ppt", true, true, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),
    /**
     * PDF is supported and downloadable but not editable. Among downloadable constants, only it
     * and UNDEFINED_SECURE_TRANSFER are not editable.
     */
    ADOBE_PDF                            (true, "application/pdf", "pdf", false, true,"/assets/images/mail/pdf.png", "file-pdf", "Acrobat PDF document" ),

    /**
     * These three share the icon, CSS class and label of doc, xls and ppt, so those attributes
     * cannot tell the two groups apart. Only the content type, the extension and isOffice differ.
     */
    WORD_2007_DOCUMENT                   (true, "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx", true, true, "/assets/images/mail/word.png", "file-document","Word document"),
    EXCEL_2007_WORKSHEET                 (true, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx", true, true, "/assets/images/mail/excel.png", "file-spreadsheet", "Excel document"),
    POWER_POINT_2007_PRESENTATION        (true, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx", true, true, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),
    /**
     * Slide-show variants share a content type with a presentation constant (pps with ppt, ppsx
     * with pptx) but are neither editable nor downloadable. Only the extension separates them from
     * their partners.
     */
    POWER_POINT_PRESENTATION_SHOW        (true, "application/vnd.ms-powerpoint", "pps", false, false, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),
    POWER_POINT_2007_PRESENTATION_SHOW   (true, "application/vnd.openxmlformats-officedocument.presentationml.presentation", "ppsx", false, false, "/assets/images/mail/powerpoint.png", "file-presentation", "PowerPoint document"),

    /**
     * The open document formats are supported but neither editable nor downloadable. Each has its
     * own icon but shares the same label.
     */
    OPEN_OFFICE_WRITE                    (true, "application/vnd.oasis.opendocument.text", "odt", false, false, "/assets/images/mail/odt.png", "file-document","OpenOffice document"),
    OPEN_OFFICE_CALC                     (true, "application/vnd.oasis.opendocument.spreadsheet", "ods", false, false, "/assets/images/mail/ods.png", "file-spreadsheet", "OpenOffice document"),
    OPEN_OFFICE_IMPRESS                  (true, "application/vnd.oasis.opendocument.presentation", "odp", false, false, "/assets/images/mail/odp.png", "file-presentation", "OpenOffice document"),

    /**
     * The sxw, sxc and sxi constants reuse the icons, CSS classes and label of odt, ods and odp,
     * yet are marked unsupported.
     */
    OPEN_OFFICE1_WRITE                   (false, "application/vnd.sun.xml.writer", "sxw", false, false, "/assets/images/mail/odt.png", "file-document","OpenOffice document"),
    OPEN_OFFICE1_CALC                    (false, "application/vnd.sun.xml.calc", "sxc", false, false, "/assets/images/mail/ods.png", "file-spreadsheet", "OpenOffice document"),
    OPEN_OFFICE1_IMPRESS                 (false, "application/vnd.sun.xml.impress", "sxi", false, false, "/assets/images/mail/odp.png", "file-presentation", "OpenOffice document"),

    /**
     * RTF and plain text are supported, use the file-document CSS class and allow neither editing
     * nor downloading.
     */
    RICH_TEXT_FORMAT                     (true, "application/rtf", "rtf", false, false, "/assets/images/mail/rtf.png", "file-document", "Rich Text Format document"),
    TEXT_FILE                            (true, "text/plain", "txt", false, false, "/assets/images/mail/txt.png", "file-document", "Text document"),

    /**
     * PS and EPS share application/postscript but differ otherwise. PS is unsupported and shows
     * the PDF icon with file-pdf. EPS is supported and shows the image icon with file-image, yet
     * isImage is false for it.
     */
    POST_SCRIPT                          (false, "application/postscript", "ps", false, false, "/assets/images/mail/pdf.png", "file-pdf", "PostScript document"),
    EXTENDED_POST_SCRIPT                 (true, "application/postscript", "eps", false, false, "/assets/images/mail/image.png", "file-image", "PostScript document"),

    /**
     * The jpg, jpe and jpeg constants share image/jpeg and differ only by extension. Every image
     * constant uses the generic image icon except psd, which has its own.
     */
    JPEG_IMAGE_JPG                       (true, "image/jpeg", "jpg", false, false, "/assets/images/mail/image.png","file-image", "JPEG image"),
    JPEG_IMAGE_JPE                       (true, "image/jpeg", "jpe", false, false, "/assets/images/mail/image.png","file-image", "JPEG image"),
    JPEG_IMAGE                           (true, "image/jpeg", "jpeg", false, false, "/assets/images/mail/image.png","file-image", "JPEG image"),
    GIF_IMAGE                            (true, "image/gif", "gif", false, false, "/assets/images/mail/image.png", "file-image", "GIF image"),
    BMP_IMAGE                            (true, "image/bmp", "bmp", false, false, "/assets/images/mail/image.png", "file-image", "BMP image"),
    PNG_IMAGE                            (true, "image/png", "png", false, false, "/assets/images/mail/image.png", "file-image", "PNG image"),
    /**
     * tif and tiff share one content type and one label. As with the JPEG trio, only the extension
     * separates them.
     */
    TIF_IMAGE                            (true, "image/tif", "tif", false, false, "/assets/images/mail/image.png","file-image", "Targa image (TIFF)"),
    TIFF_IMAGE                           (true, "image/tif", "tiff", false, false, "/assets/images/mail/image.png", "file-image", "Targa image (TIFF)"),
    PHOTOSHOP_IMAGE                      (true, "image/x-photoshop", "psd", false, false, "/assets/images/mail/psd.png", "file-image", "Photoshop image"),

    /**
     * Every audio constant is unsupported, not editable and not downloadable, and all of them use
     * the audio icon and the file-audio CSS class.
     */
    AUDIO_ACC                        	 (false, "audio/acc", "acc", false, false, "/assets/images/mail/audio.png","file-audio", "Advanced Audio Coding File"),
    AUDIO_AIF                        	 (false, "audio/aiff", "aif", false, false, "/assets/images/mail/audio.png","file-audio", "Audio Interchange File Format"),
    AUDIO_IFF                            (false, "audio/aiff", "iff", false, false, "/assets/images/mail/audio.png","file-audio", "Interchange File Format"),
    AUDIO_MP3                            (false, "audio/mpeg", "mp3", false, false, "/assets/images/mail/audio.png","file-audio", "MP3 Audio File"),
    AUDIO_MPA                            (false, "audio/mpeg", "mpa", false, false, "/assets/images/mail/audio.png","file-audio", "MPEG-2 Audio File"),
    AUDIO_RA                             (false, "audio/x-pn-realaudio", "ra", false, false, "/assets/images/mail/audio.png","file-audio", "Real Audio File"),
    AUDIO_WAV                            (false, "audio/wav", "wav", false, false, "/assets/images/mail/audio.png","file-audio", "WAVE Audio File"),
    AUDIO_WMA                            (false, "audio/x-ms-wma", "wma", false, false, "/assets/images/mail/audio.png","file-audio", "Windows Media Audio File"),

    /**
     * ogg and oga share application/ogg and differ only by extension.
     */
    AUDIO_OGG                            (false, "application/ogg", "ogg", false, false, "/assets/images/mail/audio.png","file-audio", "OGG Audio File"),
    AUDIO_OGA                            (false, "application/ogg", "oga", false, false, "/assets/images/mail/audio.png","file-audio", "OGG Audio File"),


    /**
     * Video constants follow the audio pattern with the video icon and file-video class. The
     * 3g2/3gp and asf/asx pairs each share a content type.
     */
    VIDEO_FILE_3GP2                   	 (false, "video/3gpp", "3g2", false, false, "/assets/images/mail/video.png", "file-video", "3GPP2 Multimedia File"),
    VIDEO_FILE_3GP                   	 (false, "video/3gpp", "3gp", false, false, "/assets/images/mail/video.png","file-video", "3GPP Multimedia File"),
    VIDEO_FILE_ASF                       (false, "video/x-ms-asf", "asf", false, false, "/assets/images/mail/video.png","file-video", "Advanced Systems Format File"),
    VIDEO_FILE_ASX                       (false, "video/x-ms-asf", "asx", false, false, "/assets/images/mail/video.png","file-video", "Microsoft ASF Redirector File"),
    VIDEO_FILE_AVI                       (false, "video/avi", "avi", false, false, "/assets/images/mail/video.png","file-video", "Audio Video Interleave File"),
    VIDEO_FILE_FLV                       (false, "video/x-flv", "flv", false, false, "/assets/images/mail/video.png","file-video", "Flash Video File"),
    VIDEO_FILE_MOV                       (false, "video/quicktime", "mov", false, false, "/assets/images/mail/video.png","file-video", "Apple QuickTime Movie"),
    VIDEO_FILE_MP4                       (false, "video/mp4", "mp4", false, false, "/assets/images/mail/video.png","file-video", "MPEG-4 Video File"),
    VIDEO_FILE_MPG                       (false, "video/mpg", "mpg", false, false, "/assets/images/mail/video.png","file-video", "MPEG Video File"),
    VIDEO_FILE_RM                        (false, "video/rm", "rm", false, false, "/assets/images/mail/video.png","file-video", "Real Media File"),
    VIDEO_FILE_VOB                       (false, "video/vob", "vob", false, false, "/assets/images/mail/video.png","file-video", "DVD Video Object File"),
    VIDEO_FILE_WMV                       (false, "video/x-ms-wmv", "wmv", false, false, "/assets/images/mail/video.png","file-video", "Windows Media Video File"),
    VIDEO_FILE_MKV                       (false, "video/x-matroska", "mkv", false, false, "/assets/images/mail/video.png","file-video", "Matroska Video File"),


    /**
     * Archive constants follow the same pattern with the archive icon and file-archive class.
     */
    ARCHIVE_FILE_ISO                     (false, "application/x-iso9660-image", "iso", false, false, "/assets/images/mail/archive.png","file-archive", "Storage Media Archive File"),
    ARCHIVE_FILE_TAR                     (false, "application/x-tar", "tar", false, false, "/assets/images/mail/archive.png","file-archive", "TAR Archive File"),
    ARCHIVE_FILE_GZ                      (false, "application/x-gzip", "gz", false, false, "/assets/images/mail/archive.png","file-archive", "GZip Compressed file"),
    ARCHIVE_FILE_7Z                      (false, "application/x-7z-compressed", "7z", false, false, "/assets/images/mail/archive.png","file-archive", "7Zip Archive File"),
    ARCHIVE_FILE_RAR                     (false, "application/x-rar-compressed", "rar", false, false, "/assets/images/mail/archive.png","file-archive", "RAR Archive File"),
    ARCHIVE_FILE_ZIP                     (false, "application/zip", "zip", false, false, "/assets/images/mail/archive.png","file-archive", "ZIP Archive File"),
    ARCHIVE_FILE_JAR                     (false, "application/java-archive", "jar", false, false, "/assets/images/mail/archive.png","file-archive", "Java Archive File"),
    ARCHIVE_FILE_Z                      (false, "application/x-lzw-compressed", "z", false, false, "/assets/images/mail/archive.png","file-archive", "LZW Archive File"),

    /**
     * UNDEFINED_SECURE_TRANSFER is the only unsupported constant that is downloadable. Like
     * DEFAULT it has an empty content type and extension, so only its flags, icon, CSS class and
     * label set it apart from DEFAULT.
     */
    UNDEFINED_SECURE_TRANSFER            (false, "", "", false, true, "/assets/images/mail/unrecognized.png", "file-unrecognized", "A Secure transfer file");




    /**
     * Only the constructor assigns these fields, and there are no setters. A constant's attributes
     * therefore never change after the enum is initialised.
     */
    private boolean supported;
    /**
     * Read by isImage for its prefix test.
     */
    private String contentType;
    private String extension;
    private boolean editable;
    private boolean downloadable;
    /**
     * Asset path under /assets/images/mail/. Several constants share one image, for example every
     * audio constant uses audio.png.
     */
    private String iconPath;
    private String iconCssClass;
    private String alt;

    /**
     * The argument order is supported, contentType, extension, editable, downloadable, iconPath,
     * iconCssClass, alt. The three booleans sit at positions one, four and five, so a new constant
     * must keep editable before downloadable or its flags swap silently.
     */
    DocumentType(boolean supported, String contentType,  String extension, boolean editable, boolean downloadable, String iconPath,  String iconCssClass, String alt) {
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
     * EPS returns true here while PS returns false, although both share a content type.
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
     * True for the six editable constants plus ADOBE_PDF and UNDEFINED_SECURE_TRANSFER.
     */
    public boolean isDownloadable() {
        return downloadable;
    }

    /**
     * Not unique across constants. For example, application/vnd.ms-powerpoint is returned by both
     * POWER_POINT_PRESENTATION and POWER_POINT_PRESENTATION_SHOW.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Lower case with no leading dot, for example "docx"; it is empty for DEFAULT and
     * UNDEFINED_SECURE_TRANSFER.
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
     * Compares by identity against exactly four constants: docx, xlsx, pptx and ppsx. doc, xls and
     * ppt return false even though they are editable, and ppsx returns true even though it is
     * neither editable nor downloadable.
     */
    public boolean isOffice() {
        return this == WORD_2007_DOCUMENT ||
                this == EXCEL_2007_WORKSHEET ||
                this == POWER_POINT_2007_PRESENTATION ||
                this == POWER_POINT_2007_PRESENTATION_SHOW;

    }

    /**
     * Prefix match on the content type. It is true for every image/ type. It is false for EPS even
     * though EPS shows the image icon.
     */
    public boolean isImage() {
        // For example, TIFF_IMAGE's image/tif passes the prefix test, while AUDIO_WAV's audio/wav
        // and EXTENDED_POST_SCRIPT's application/postscript do not.
        return (contentType != null && contentType.startsWith("image/"));
    }
}
