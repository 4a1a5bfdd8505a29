/*
 * Holds the settings of a permission template as plain getters and setters. Curtain, spotlight,
 * copy, edit, download, print, PDF print, watermark and programmatic access are primitive booleans
 * that start false. defaultExpirationDays, expirationDate, whoCanView and comment are object
 * fields that start null. The class enforces no rule between fields, so canPrint and pdfPrint, or
 * the two expiry fields, can hold any combination.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionTemplatePayloadJson extends BaseJson {
    private boolean curtain;
    private boolean spotlight;
    private boolean canCopy;
    private boolean canEdit;
    private boolean canDownloadOriginal;
    private boolean watermark;
    /**
     * Boxed, so null means no default was given. It is stored alongside expirationDate, and
     * nothing here makes the two agree.
     */
    private Integer defaultExpirationDays;
    private Date expirationDate;
    /**
     * Boxed Integer with no range check in this class, so any integer or null is stored as given.
     */
    private Integer whoCanView;
    private boolean canPrint;
    private boolean pdfPrint;
    private boolean canDownloadProtected;
    private boolean programmaticAccess;
    /**
     * Boxed, unlike the flags above, so it can be null as well as true or false.
     */
    private Boolean comment;

    public boolean isProgrammaticAccess() {
        return programmaticAccess;
    }

    public void setProgrammaticAccess(boolean programmaticAccess) {
        this.programmaticAccess = programmaticAccess;
    }

    /**
     * Independent of canPrint: setting one never changes the other.
     */
    public boolean isPdfPrint() {
        return pdfPrint;
    }

    public void setPdfPrint(boolean pdfPrint) {
        this.pdfPrint = pdfPrint;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    public void setCanDownloadOriginal(boolean canDownloadOriginal) {
        this.canDownloadOriginal = canDownloadOriginal;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isCurtain() {
        return curtain;
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
    }

    public boolean isCanPrint() {
        return canPrint;
    }

    public void setCanPrint(boolean canPrint) {
        this.canPrint = canPrint;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public Integer getDefaultExpirationDays() {
        return defaultExpirationDays;
    }

    public void setDefaultExpirationDays(Integer defaultExpirationDays) {
        this.defaultExpirationDays = defaultExpirationDays;
    }

    public boolean isCanCopy() {
        return canCopy;
    }

    public void setCanCopy(boolean canCopy) {
        this.canCopy = canCopy;
    }

    public Integer getWhoCanView() {
        return whoCanView;
    }

    public void setWhoCanView(Integer whoCanView) {
        this.whoCanView = whoCanView;
    }

    public boolean isCanDownloadProtected() {
        return canDownloadProtected;
    }

    public void setCanDownloadProtected(boolean canDownloadProtected) {
        this.canDownloadProtected = canDownloadProtected;
    }

    public boolean isSpotlight() {
        return spotlight;
    }

    public void setSpotlight(boolean spotlight) {
        this.spotlight = spotlight;
    }

    /**
     * Returns the boxed field, so the result may be null, and unboxing it without a check would
     * throw.
     */
    public Boolean isComment() {
        return comment;
    }

    public void setComment(Boolean comment) {
        this.comment = comment;
    }
}
