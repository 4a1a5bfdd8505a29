/*
 * Carries the permission settings granted to a user, with plain getters and setters over nullable
 * flags, dates, an access level and a default expiry in days. It is the same shape as
 * PermissionsToUserForGetPermissionsJson but has no revoked flag. Only latestChangeDate starts
 * with a non-null value. RecycleBinDocumentJson holds one of these per document.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.AccessLevel;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

@SuppressWarnings("UnusedDeclaration")
public class PermissionsToUserJson extends BaseJson {

    private Boolean downloadOriginal;
    /**
     * The explicit null matches the default a Date field would get anyway, so minExpirationDate
     * starts unset just like expirationDate.
     */
    private Date minExpirationDate = null;
    /**
     * Starts as a real Date of 5000 milliseconds after the epoch instead of null, so
     * getLatestChangeDate returns a non-null value until a setter stores null.
     */
    private Date latestChangeDate = new Date(5000L);
    private Date expirationDate;
    /**
     * A primitive boolean, so an unset value reads as false; every other flag here is a nullable
     * Boolean.
     */
    private boolean pinRequired;
    private AccessLevel accessLevel;
    private Boolean watermark;
    private Boolean download;
    private Boolean edit;
    /**
     * The value is stored without checks; null means no default was given, and zero or a negative
     * number is kept as is.
     */
    private Integer defaultExpirationDays;
    private Boolean neverExpires;
    private Boolean spotlight;
    private Boolean copy;
    private Boolean print;
    private Boolean progAccess;
    private Boolean comment;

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

    /**
     * The returned Date is the stored object itself, so changing it also changes this object's
     * value.
     */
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

    public Boolean getDownloadOriginal() {
        return downloadOriginal;
    }

    public void setDownloadOriginal(Boolean downloadOriginal) {
        this.downloadOriginal = downloadOriginal;
    }

    public Boolean getProgAccess() {
        return progAccess;
    }

    public void setProgAccess(Boolean progAccess) {
        this.progAccess = progAccess;
    }

    /**
     * This getter uses the plain "get" prefix, while the matching getter in
     * PermissionsToUserForGetPermissionsJson uses "is".
     */
    public Boolean getComment() {
        return comment;
    }

    public void setComment(Boolean comment) {
        this.comment = comment;
    }
}
