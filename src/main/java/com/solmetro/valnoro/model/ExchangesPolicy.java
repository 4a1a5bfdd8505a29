/*
 * Policy settings held as nine boxed Boolean flags, each with a plain getter and setter. The flags
 * cover printing to PDF, the curtain, the passcode lock, non-controllable file types, image
 * protection, autocomplete, simple sharing and its default, and sent items. No field has an
 * initial value, so each getter returns null until its setter runs.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;

public class ExchangesPolicy extends BaseModel implements Serializable{
    private static final long serialVersionUID = 8057781976707479431L;

    /**
     * Boxed rather than primitive, so an unset flag is null rather than false. A direct unboxing
     * such as if (policy.getAllowPrintingToPdf()) throws NullPointerException on null, so a null
     * check or Boolean.TRUE.equals is needed.
     */
    private Boolean allowPrintingToPdf;
    private Boolean disableCurtain;
    private Boolean disablePasscodeLock;
    private Boolean allowNonControllableFileTypes;
    private Boolean protectImagesInExchangeDocuments;
    private Boolean useAutoComplete;
    private Boolean enableSimpleSharing;
    /**
     * Held apart from enableSimpleSharing. Nothing in this class links the two, so this default
     * can be true while enableSimpleSharing is false or null.
     */
    private Boolean simpleSharingDefault;
    private Boolean disableWdSentItems;

    public Boolean getAllowPrintingToPdf() {
        return allowPrintingToPdf;
    }

    /**
     * Each setter accepts null, which replaces any earlier true or false.
     */
    public void setAllowPrintingToPdf(Boolean allowPrintingToPdf) {
        this.allowPrintingToPdf = allowPrintingToPdf;
    }

    public Boolean getDisableCurtain() {
        return disableCurtain;
    }

    public void setDisableCurtain(Boolean disableCurtain) {
        this.disableCurtain = disableCurtain;
    }

    public Boolean getDisablePasscodeLock() {
        return disablePasscodeLock;
    }

    public void setDisablePasscodeLock(Boolean disablePasscodeLock) {
        this.disablePasscodeLock = disablePasscodeLock;
    }

    public Boolean getAllowNonControllableFileTypes() {
        return allowNonControllableFileTypes;
    }

    public void setAllowNonControllableFileTypes(Boolean allowNonControllableFileTypes) {
        this.allowNonControllableFileTypes = allowNonControllableFileTypes;
    }

    public Boolean getProtectImagesInExchangeDocuments() {
        return protectImagesInExchangeDocuments;
    }

    public void setProtectImagesInExchangeDocuments(Boolean protectImagesInExchangeDocuments) {
        this.protectImagesInExchangeDocuments = protectImagesInExchangeDocuments;
    }

    public Boolean getUseAutoComplete() {
        return useAutoComplete;
    }

    public void setUseAutoComplete(Boolean useAutoComplete) {
        this.useAutoComplete = useAutoComplete;
    }

    public Boolean getEnableSimpleSharing() {
        return enableSimpleSharing;
    }

    public void setEnableSimpleSharing(Boolean enableSimpleSharing) {
        this.enableSimpleSharing = enableSimpleSharing;
    }

    public Boolean getSimpleSharingDefault() {
        return simpleSharingDefault;
    }

    public void setSimpleSharingDefault(Boolean simpleSharingDefault) {
        this.simpleSharingDefault = simpleSharingDefault;
    }

    public Boolean getDisableWdSentItems() {
        return disableWdSentItems;
    }

    public void setDisableWdSentItems(Boolean disableWdSentItems) {
        this.disableWdSentItems = disableWdSentItems;
    }
}
