/*
 * Holds one user's permission settings as read back by a get-permissions call: a mix of nullable
 * Boolean flags, dates, an access level and a default expiry in days. Each field has a plain
 * getter and setter with no checks or derived values. The Boolean and Integer wrappers start as
 * null, so a reader can tell an unset value from an explicit false or zero. The only primitive
 * field, pinRequired, starts as false and can never be null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AccessLevel;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

/**
 * The annotation silences the IDE's unused-declaration check for accessors that have no direct
 * callers in this code.
 */
@SuppressWarnings("UnusedDeclaration")
public class PermissionsToUserForGetPermissionsJson extends BaseJson{

    private Boolean downloadOriginal;
    private Boolean download;
    private Date latestChangeDate;
    /**
     * This is a primitive boolean, unlike the other flags, so it reads false when never set and
     * cannot carry a "not given" state.
     */
    private boolean pinRequired;
    private Date expirationDate;
    /**
     * Kept apart from expirationDate; nothing in this class checks that expirationDate is on or
     * after this minimum.
     */
    private Date minExpirationDate;
    private AccessLevel accessLevel;
    private Boolean edit;
    private Boolean print;
    /**
     * This class has a revoked flag, while PermissionsToUserJson does not; the two classes are
     * otherwise close in shape.
     */
    private Boolean revoked;
    private Boolean neverExpires;
    private Boolean watermark;
    /**
     * A wrapper Integer, so null means no default was given; the class puts no bound on the value,
     * and zero or a negative number is stored as is.
     */
    private Integer defaultExpirationDays;
    private Boolean spotlight;
    private Boolean copy;
    private Boolean progAccess;
    private Boolean comment;

    /**
     * Date getters return the stored Date object itself, so a caller that mutates the returned
     * Date changes this object too.
     */
    public Date getMinExpirationDate() {
        return minExpirationDate;
    }

    public void setMinExpirationDate(Date minExpirationDate) {
        this.minExpirationDate = minExpirationDate;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public Date getLatestChangeDate() {
        return latestChangeDate;
    }

    public void setLatestChangeDate(Date latestChangeDate) {
        this.latestChangeDate = latestChangeDate;
    }

    public Boolean getEdit() {
        return edit;
    }

    public void setEdit(Boolean edit) {
        this.edit = edit;
    }

    public Boolean getDownload() {
        return download;
    }

    public void setDownload(Boolean download) {
        this.download = download;
    }

    public AccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(AccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public Boolean getPrint() {
        return print;
    }

    public void setPrint(Boolean print) {
        this.print = print;
    }

    public Boolean getRevoked() {
        return revoked;
    }

    public void setRevoked(Boolean revoked) {
        this.revoked = revoked;
    }

    public Boolean getWatermark() {
        return watermark;
    }

    public void setWatermark(Boolean watermark) {
        this.watermark = watermark;
    }

    public Integer getDefaultExpirationDays() {
        return defaultExpirationDays;
    }

    public void setDefaultExpirationDays(Integer defaultExpirationDays) {
        this.defaultExpirationDays = defaultExpirationDays;
    }

    public Boolean getNeverExpires() {
        return neverExpires;
    }

    public void setNeverExpires(Boolean neverExpires) {
        this.neverExpires = neverExpires;
    }

    public Boolean getSpotlight() {
        return spotlight;
    }

    public void setSpotlight(Boolean spotlight) {
        this.spotlight = spotlight;
    }

    public Boolean getCopy() {
        return copy;
    }

    public void setCopy(Boolean copy) {
        this.copy = copy;
    }

    public Boolean getProgAccess() {
        return progAccess;
    }

    public void setProgAccess(Boolean progAccess) {
        this.progAccess = progAccess;
    }

    public Boolean getDownloadOriginal() {
        return downloadOriginal;
    }

    public void setDownloadOriginal(Boolean downloadOriginal) {
        this.downloadOriginal = downloadOriginal;
    }

    /**
     * Unlike the other Boolean getters, this one uses the "is" prefix while still returning the
     * nullable wrapper, so it can return null.
     */
    public Boolean isComment() {
        return comment;
    }

    public void setComment(Boolean comment) {
        this.comment = comment;
    }

}
