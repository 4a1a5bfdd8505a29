/*
 * Maps MIME type strings to MimeGroup categories through a static HashMap that the static
 * initializer fills once when the class loads. getMimeGroup does an exact-key lookup that falls
 * back to DEFAULT. The private constructor and the abstract modifier keep the class from being
 * instantiated.
 */
package com.valnoro.mime;

import java.util.HashMap;
import java.util.Map;

public abstract class MimeMapper {
    /**
     * Keyed by the exact MIME string; a later addMapping for the same key replaces the earlier
     * group.
     */
    private static final Map<String, MimeGroup> mappings = new HashMap<>();

    static {
        // Types listed twice for the same group, such as "application/vnd.ms-powerpoint", simply
        // rewrite the same entry.
        addMapping(MimeGroup.DOCUMENT, "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.oasis.opendocument.text",
                "application/vnd.sun.xml.writer",
                "application/rtf",
                "text/plain");

        addMapping(MimeGroup.SPREADSHEET, "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.oasis.opendocument.spreadsheet",
                "application/vnd.sun.xml.calc");

        addMapping(MimeGroup.PRESENTATION, "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/vnd.ms-powerpoint",
                "application/vnd.oasis.opendocument.presentation",
                "application/vnd.sun.xml.impress",
                "application/vnd.openxmlformats-officedocument.presentationml.slideshow");

        addMapping(MimeGroup.PDF, "application/pdf",
                "application/postscript");

        addMapping(MimeGroup.ARCHIVE, "application/x-iso9660-image",
                "application/x-tar",
                "application/x-gzip",
                "application/x-7z-compressed",
                "application/x-rar-compressed",
                "application/zip",
                "application/java-archive",
                "application/x-lzw-compressed");

        addMapping(MimeGroup.IMAGE, "image/jpeg", "image/gif",
                "image/bmp", "image/png",
                "image/tif",
                "image/x-photoshop",
                "image/tiff");

        addMapping(MimeGroup.AUDIO, "audio/acc",
                "audio/aiff",
                "audio/mpeg",
                "audio/x-pn-realaudio",
                "audio/wav",
                "audio/x-ms-wma",
                "application/ogg",
                "audio/3gpp", "audio/3gpp2",
                "3gpp2", "audio/aiff",
                "audio/x-aiff", "audio/x-aiff",
                "audio/amr", "audio/x-wav",
                "audio/x-m4a", "audio/x-m4b",
                "audio/x-m4p", "audio/webm");

        addMapping(MimeGroup.VIDEO, "video/3gpp",
                "video/3gpp", "video/x-ms-asf",
                "video/avi", "video/x-flv",
                "video/quicktime", "video/mp4",
                "video/mpg", "video/rm",
                "video/vob", "video/x-ms-wmv",
                "video/x-matroska", "video/x-m4v",
                "video/mpeg", "video/quicktime",
                "video/webm");

        // Because this call runs last, it overwrites the DOCUMENT entry, so
        // getMimeGroup("text/plain") returns TEXT.
        addMapping(MimeGroup.TEXT, "text/plain");
    }


    private MimeMapper() {
    }

    /**
     * Puts each given type under group, replacing any group it already had.
     */
    private static void addMapping(MimeGroup group, String... mime) {
        for (String mimeType : mime) {
            mappings.put(mimeType, group);
        }
    }

    /**
     * Matching is exact and case-sensitive: "image/png" gives IMAGE, while "IMAGE/PNG", an
     * unlisted type or null all give DEFAULT.
     */
    public static MimeGroup getMimeGroup(String mime) {
        MimeGroup group = mappings.get(mime);
        if (null == group) {
            return MimeGroup.DEFAULT;
        }
        return group;
    }
}
