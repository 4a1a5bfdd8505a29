/*
 * Holds a template name, an optional expiry date, and watermark and comment flags that both start
 * FALSE. The watermark flag has two spellings for its getter and its setter, waterMark and
 * watermark, and all four methods work on one field, so either name reads what the other wrote.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionsTemplateRequestJson extends BaseJson {
    private PermissionTemplateNameRequest templateName;
    private Date expirationDate;
    private Boolean watermark = Boolean.FALSE;
    private Boolean comment = Boolean.FALSE;

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Writes the same field as setWatermark, so the last call of either wins.
     */
    public void setWaterMark(boolean waterMark) {
        this.watermark = waterMark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public Boolean getWatermark() {
        return watermark;
    }

    /**
     * Unboxes the field. This cannot fail, because the field starts FALSE and both setters take a
     * primitive boolean, so it never becomes null.
     */
    public boolean getWaterMark() {
        return watermark;
    }

    public PermissionTemplateNameRequest getTemplateName() {
        return templateName;
    }

    public void setTemplateName(PermissionTemplateNameRequest templateName) {
        this.templateName = templateName;
    }

    public Boolean getComment() {
        return comment;
    }

    /**
     * Unlike the watermark setters, this takes a boxed Boolean, so null can replace the FALSE
     * starting value.
     */
    public void setComment(Boolean comment) {
        this.comment = comment;
    }
}
