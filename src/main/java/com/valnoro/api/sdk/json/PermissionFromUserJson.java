/*
 * Holds a set of permission flags with an expiry date, a never-expires flag and an optional
 * default number of expiry days. Most flags have two read methods on one field. The is-prefixed
 * one is marked @JsonIgnore for Java callers, and the deprecated get-prefixed one is marked
 * @JsonProperty, so Jackson reads each flag through the get method under the same property name.
 * Because both read one field, they always agree. The primitive flags start false, while
 * defaultExpirationDays and comment are boxed and start null.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionFromUserJson extends BaseJson {

    /**
     * Independent of neverExpires: no method here clears one when the other is set, so both can
     * hold values at once.
     */
    private Date expirationDate;
    private boolean neverExpires;
    private boolean edit;
    private boolean download;
    private boolean print;
    private boolean spotlight;
    private boolean watermark;
    private boolean progAccess;
    private boolean copy;
    private boolean downloadOriginal;
    /**
     * Boxed and explicitly null, so an unset default stays distinct from zero days.
     */
    private Integer defaultExpirationDays = null;
    private Boolean comment;

    public Integer getDefaultExpirationDays() {
        return defaultExpirationDays;
    }

    public void setDefaultExpirationDays(Integer defaultExpirationDays) {
        this.defaultExpirationDays = defaultExpirationDays;
    }

    @Deprecated
    @JsonProperty
    public boolean getWatermark() {
        return watermark;
    }

    @JsonIgnore
    public boolean isWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @JsonIgnore
    public boolean isNeverExpires() {
        return neverExpires;
    }

    @Deprecated
    @JsonProperty
    public boolean getNeverExpires() {
        return neverExpires;
    }

    public void setNeverExpires(boolean neverExpires) {
        this.neverExpires = neverExpires;
    }

    @JsonIgnore
    public boolean isEdit() {
        return edit;
    }

    @Deprecated
    @JsonProperty
    public boolean getEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    @JsonIgnore
    public boolean isDownload() {
        return download;
    }

    @Deprecated
    @JsonProperty
    public boolean getDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    @JsonIgnore
    public boolean isPrint() {
        return print;
    }

    @Deprecated
    @JsonProperty
    public boolean getPrint() {
        return print;
    }

    public void setPrint(boolean print) {
        this.print = print;
    }

    @JsonIgnore
    public boolean isSpotlight() {
        return spotlight;
    }

    @Deprecated
    @JsonProperty
    public boolean getSpotlight() {
        return spotlight;
    }

    public void setSpotlight(boolean spotlight) {
        this.spotlight = spotlight;
    }

    /**
     * The same split applies as for the other flags: this method serves Java callers, and
     * getProgAccess below supplies the JSON property.
     */
    @JsonIgnore
    public boolean isProgAccess() {
        return progAccess;
    }

    @Deprecated
    @JsonProperty
    public boolean getProgAccess() {
        return progAccess;
    }

    public void setProgAccess(boolean progAccess) {
        this.progAccess = progAccess;
    }

    @JsonIgnore
    public boolean isCopy() {
        return copy;
    }

    @Deprecated
    @JsonProperty
    public boolean getCopy() {
        return copy;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    @JsonIgnore
    public boolean isDownloadOriginal() {
        return downloadOriginal;
    }

    @Deprecated
    @JsonProperty
    public boolean getDownloadOriginal() {
        return downloadOriginal;
    }

    public void setDownloadOriginal(boolean downloadOriginal) {
        this.downloadOriginal = downloadOriginal;
    }

    public Boolean isComment() {
        return comment;
    }

    @Deprecated
    @JsonProperty
    public Boolean getComment() {
        return comment;
    }

    /**
     * Accepts null, which leaves both read methods returning null.
     */
    public void setComment(Boolean comment) {
        this.comment = comment;
    }

}
