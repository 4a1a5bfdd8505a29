/*
 * Holds a template-name request with an optional expiry, given as a date or a day count, plus
 * watermark and comment flags. There are two watermark fields: the deprecated waterMark starts
 * FALSE, and watermark starts null. They are separate fields, so setting one leaves the other
 * unchanged. All other fields start null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionsTemplateForFolderRequestJson extends BaseJson {
    private PermissionTemplateNameRequest templateName;
    private Date expirationDate;
    /**
     * Boxed and separate from expirationDate, so either, both or neither can be set.
     */
    private Integer expirationDays;
    /**
     * @deprecated use watermark instead.
     */
    @Deprecated
    private Boolean waterMark = Boolean.FALSE;
    /**
     * Starts null, unlike waterMark, so reading both fields on a new object gives null and FALSE.
     */
    private Boolean watermark;
    private Boolean comment;

    public Boolean getWatermark() {
        return watermark;
    }

    public void setWatermark(Boolean watermark) {
        this.watermark = watermark;
    }

    public Integer getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(Integer expirationDays) {
        this.expirationDays = expirationDays;
    }

    public PermissionTemplateNameRequest getTemplateName() {
        return templateName;
    }

    public void setTemplateName(PermissionTemplateNameRequest templateName) {
        this.templateName = templateName;
    }

    public Boolean getWaterMark() {
        return waterMark;
    }

    /**
     * Writes only the deprecated field, so getWatermark still returns whatever was stored
     * separately.
     */
    public void setWaterMark(Boolean waterMark) {
        this.waterMark = waterMark;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }


    public Boolean getComment() {
        return comment;
    }

    public void setComment(Boolean comment) {
        this.comment = comment;
    }
}
