/*
 * Serializable read-only holder of a permission's download flags, expiration date, never-expires
 * flag and access level. It has no setters, so unset booleans read false and the date and access
 * level read null.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;
import java.util.Date;

public class Permission implements Serializable{

    private static final long serialVersionUID = 2758730284610303986L;
    private boolean download;
    private boolean downloadOriginal;
    private Date expirationDate;
    private boolean neverExpires;
    private String accessLevel;

    public boolean isDownload() {
        return download;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getAccessLevel() {
        return accessLevel;
    }

    public boolean isDownloadOriginal() {
        return downloadOriginal;
    }

    public boolean isNeverExpires() {
        return neverExpires;
    }
}
