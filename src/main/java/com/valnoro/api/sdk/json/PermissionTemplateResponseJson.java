/*
 * Holds a permission template as returned in a response: an id, a name and a displayed name, an
 * order value, and capability flags. Two fields, isProgrammaticAccess and isSpotlight, carry the
 * is prefix in their own names, so their accessors are named after the property instead.
 * Programmatic access also has a second getter and setter pair, and all four methods touch the
 * same field. The Jackson annotations select isProgrammaticAccess() as the accessor used when
 * writing JSON.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

public class PermissionTemplateResponseJson extends BaseJson {
    /**
     * Boxed, so a template without an id reads as null instead of zero.
     */
    private Integer id;
    private boolean isProgrammaticAccess;
    private boolean isSpotlight;
    private boolean canCopy;
    private boolean canEdit;
    private boolean canDownloadOriginal;
    private String name;
    /**
     * Boxed, so an absent order value stays null.
     */
    private Integer order;
    private boolean canPrint;
    private boolean canDownloadProtected;
    private String displayedName;


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public boolean isCanPrint() {
        return canPrint;
    }

    public void setCanPrint(boolean canPrint) {
        this.canPrint = canPrint;
    }

    @JsonIgnore
    public boolean isIsProgrammaticAccess() {
        return isProgrammaticAccess;
    }

    @Deprecated
    @JsonProperty
    public boolean isProgrammaticAccess() {
        return isProgrammaticAccess;
    }
    /**
     * Writes the same field as setProgrammaticAccess, so a value stored through either setter is
     * visible through both getters.
     */
    public void setIsProgrammaticAccess(boolean isProgrammaticAccess) {
        this.isProgrammaticAccess = isProgrammaticAccess;
    }

    @Deprecated
    @JsonIgnore
    public void setProgrammaticAccess(boolean isProgrammaticAccess) {
        this.isProgrammaticAccess = isProgrammaticAccess;
    }

    public boolean isCanCopy() {
        return canCopy;
    }

    public void setCanCopy(boolean canCopy) {
        this.canCopy = canCopy;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public boolean isCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    public void setCanDownloadOriginal(boolean canDownloadOriginal) {
        this.canDownloadOriginal = canDownloadOriginal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCanDownloadProtected() {
        return canDownloadProtected;
    }

    public void setCanDownloadProtected(boolean canDownloadProtected) {
        this.canDownloadProtected = canDownloadProtected;
    }

    public String getDisplayedName() {
        return displayedName;
    }

    public void setDisplayedName(String displayedName) {
        this.displayedName = displayedName;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public boolean isSpotlight() {
        return isSpotlight;
    }

    /**
     * Follows the property name spotlight instead of the field name, so it pairs with
     * isSpotlight() as one bean property.
     */
    public void setSpotlight(boolean spotlight) {
        isSpotlight = spotlight;
    }
}
