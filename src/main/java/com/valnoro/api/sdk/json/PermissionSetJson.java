/*
 * Holds a permission set in which every capability, and the watermark, is a YesNoDefault value
 * instead of a boolean. An expiry can be given either as an ExpirationOptions value or as a date.
 * comment is the only field with a starting value, YesNoDefault.NO, and every other field starts
 * null, so a reader has to treat null as a case separate from any enum value.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionSetJson extends BaseJson {
    private YesNoDefault programmaticAccess;
    private YesNoDefault watermark;
    /**
     * Kept apart from the expiration option below, and nothing in this class keeps the two
     * consistent.
     */
    private Date expirationDate;
    /**
     * Holds an enum choice, while expirationDate holds a concrete date. Setting either one leaves
     * the other unchanged.
     */
    private ExpirationOptions expiration;
    private YesNoDefault edit;
    private YesNoDefault downloadControlled;
    private YesNoDefault spotlight;
    private YesNoDefault print;
    private YesNoDefault copy;
    private YesNoDefault downloadOriginal;
    /**
     * Starts as NO, so a set built without calling setComment still carries an explicit comment
     * value, unlike every other capability here, which stays null.
     */
    private YesNoDefault comment = YesNoDefault.NO;

    public YesNoDefault getProgrammaticAccess() {
        return programmaticAccess;
    }

    public void setProgrammaticAccess(YesNoDefault programmaticAccess) {
        this.programmaticAccess = programmaticAccess;
    }

    public YesNoDefault getWatermark() {
        return watermark;
    }

    public void setWatermark(YesNoDefault watermark) {
        this.watermark = watermark;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public ExpirationOptions getExpiration() {
        return expiration;
    }

    public void setExpiration(ExpirationOptions expiration) {
        this.expiration = expiration;
    }

    public YesNoDefault getEdit() {
        return edit;
    }

    public void setEdit(YesNoDefault edit) {
        this.edit = edit;
    }

    public YesNoDefault getDownloadControlled() {
        return downloadControlled;
    }

    public void setDownloadControlled(YesNoDefault downloadControlled) {
        this.downloadControlled = downloadControlled;
    }

    public YesNoDefault getSpotlight() {
        return spotlight;
    }

    public void setSpotlight(YesNoDefault spotlight) {
        this.spotlight = spotlight;
    }

    public YesNoDefault getPrint() {
        return print;
    }

    public void setPrint(YesNoDefault print) {
        this.print = print;
    }

    public YesNoDefault getCopy() {
        return copy;
    }

    public void setCopy(YesNoDefault copy) {
        this.copy = copy;
    }

    public YesNoDefault getDownloadOriginal() {
        return downloadOriginal;
    }

    public void setDownloadOriginal(YesNoDefault downloadOriginal) {
        this.downloadOriginal = downloadOriginal;
    }
    public YesNoDefault getComment() {
        return comment;
    }

    /**
     * Accepts null, which replaces the NO starting value and puts comment in the same unset state
     * as the other fields.
     */
    public void setComment(YesNoDefault comment) {
        this.comment = comment;
    }
}
