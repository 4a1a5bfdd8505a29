/*
 * Describes one permission template as a bean: a set of String-valued rights such as download,
 * edit, copy and print, plus the template's type, internal name and displayed name. Every field is
 * a plain getter/setter pair with no validation, so values travel unchanged between whoever fills
 * the object and whoever reads it. It is used as the nested aggregatedPermissions part of
 * AggregatedPermissionDetailsResponseJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionTemplateType;
import com.valnoro.connectors.common.BaseJson;

public class AggregatedPermissionTemplateJson extends BaseJson {
    /**
     * The two download rights are kept as separate fields, so a caller sets original and protected
     * download independently. Like the other rights here they are Strings, not booleans, and stay
     * null until a setter is called.
     */
    private String canDownloadOriginal;
    private String canDownloadProtected;
    private String canEdit;
    private String canCopy;
    private String canPrint;
    private String isSpotlight;
    private String templateName;
    private String isComment;
    private String isProgrammaticAccess;
    /**
     * The only typed field; it takes its values from the PermissionTemplateType enum, while the
     * rights beside it are free text.
     */
    private PermissionTemplateType templateType;
    /**
     * Kept apart from templateName, so the name shown to users can differ from the one used to
     * identify the template.
     */
    private String templateDisplayedName;

    public String getCanPrint() {
        return canPrint;
    }

    public void setCanPrint(String canPrint) {
        this.canPrint = canPrint;
    }

    public String getIsProgrammaticAccess() {
        return isProgrammaticAccess;
    }

    public void setIsProgrammaticAccess(String isProgrammaticAccess) {
        this.isProgrammaticAccess = isProgrammaticAccess;
    }

    public PermissionTemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(PermissionTemplateType templateType) {
        this.templateType = templateType;
    }

    public String getTemplateDisplayedName() {
        return templateDisplayedName;
    }

    public void setTemplateDisplayedName(String templateDisplayedName) {
        this.templateDisplayedName = templateDisplayedName;
    }

    public String getCanCopy() {
        return canCopy;
    }

    public void setCanCopy(String canCopy) {
        this.canCopy = canCopy;
    }

    public String getCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    public void setCanDownloadOriginal(String canDownloadOriginal) {
        this.canDownloadOriginal = canDownloadOriginal;
    }

    public String getCanDownloadProtected() {
        return canDownloadProtected;
    }

    public void setCanDownloadProtected(String canDownloadProtected) {
        this.canDownloadProtected = canDownloadProtected;
    }

    public String getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(String canEdit) {
        this.canEdit = canEdit;
    }

    public String getIsSpotlight() {
        return isSpotlight;
    }

    public void setIsSpotlight(String isSpotlight) {
        this.isSpotlight = isSpotlight;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }
}
