/*
 * Holds an organization's exchange policy as eleven boolean switches and a set of supported type
 * strings. Fields are initialised in their declarations, so an instance from the implicit no-arg
 * constructor already carries defaults. Only protectImagesInExchangeDocuments and
 * disableWdSentItems start true, and supportedTypes starts as an empty HashSet. Each setter simply
 * replaces its field, with no cross-checks between related flags.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class OrganizationExchangePolicyJson extends BaseJson {

    /**
     * Primitive booleans cannot be null, so a flag never set keeps its initial value instead of
     * reading as unknown.
     */
    private boolean useAutoComplete = false;
    
    private boolean enableSimpleSharing = false;
    
    /**
     * Stored apart from enableSimpleSharing; nothing here ties this default to sharing being
     * enabled.
     */
    private boolean simpleSharingDefault = false;
    
    private boolean allowNonControllableFileTypes = false;
    
    private boolean disableCurtain = false;
    
    /**
     * One of only two flags that default to true, the other being disableWdSentItems.
     */
    private boolean protectImagesInExchangeDocuments = true;
    
    private boolean enableReadConfirmation = false;
    
    private boolean disablePasscodeLock = false;
    
    private boolean disableWdSentItems = true;
    
    /**
     * Kept separate from enableReadConfirmation; this class does not keep the two consistent.
     */
    private boolean readConfirmByDefault = false;
    
    private boolean allowPrintingToPdf = false;
    
    /**
     * Starts empty rather than null, so getSupportedTypes returns a non-null set unless
     * setSupportedTypes was given null.
     */
    private Set<String> supportedTypes = new HashSet<String>();

    public boolean isUseAutoComplete() {
        return useAutoComplete;
    }

    public void setUseAutoComplete(boolean useAutoComplete) {
        this.useAutoComplete = useAutoComplete;
    }

    public boolean isEnableSimpleSharing() {
        return enableSimpleSharing;
    }

    public void setEnableSimpleSharing(boolean enableSimpleSharing) {
        this.enableSimpleSharing = enableSimpleSharing;
    }

    public boolean isSimpleSharingDefault() {
        return simpleSharingDefault;
    }

    public void setSimpleSharingDefault(boolean simpleSharingDefault) {
        this.simpleSharingDefault = simpleSharingDefault;
    }


    public boolean isAllowNonControllableFileTypes() {
        return allowNonControllableFileTypes;
    }

    public void setAllowNonControllableFileTypes(boolean allowNonControllableFileTypes) {
        this.allowNonControllableFileTypes = allowNonControllableFileTypes;
    }

    public boolean isDisableCurtain() {
        return disableCurtain;
    }

    public void setDisableCurtain(boolean disableCurtain) {
        this.disableCurtain = disableCurtain;
    }

    public boolean isProtectImagesInExchangeDocuments() {
        return protectImagesInExchangeDocuments;
    }

    public void setProtectImagesInExchangeDocuments(boolean protectImagesInExchangeDocuments) {
        this.protectImagesInExchangeDocuments = protectImagesInExchangeDocuments;
    }

    public boolean isEnableReadConfirmation() {
        return enableReadConfirmation;
    }

    public void setEnableReadConfirmation(boolean enableReadConfirmation) {
        this.enableReadConfirmation = enableReadConfirmation;
    }

    public boolean isDisablePasscodeLock() {
        return disablePasscodeLock;
    }

    public void setDisablePasscodeLock(boolean disablePasscodeLock) {
        this.disablePasscodeLock = disablePasscodeLock;
    }

    public boolean isDisableWdSentItems() {
        return disableWdSentItems;
    }

    public void setDisableWdSentItems(boolean disableWdSentItems) {
        this.disableWdSentItems = disableWdSentItems;
    }

    public boolean isReadConfirmByDefault() {
        return readConfirmByDefault;
    }

    public void setReadConfirmByDefault(boolean readConfirmByDefault) {
        this.readConfirmByDefault = readConfirmByDefault;
    }

    public boolean isAllowPrintingToPdf() {
        return allowPrintingToPdf;
    }

    public void setAllowPrintingToPdf(boolean allowPrintingToPdf) {
        this.allowPrintingToPdf = allowPrintingToPdf;
    }

    /**
     * Returns the live set, so adding to or removing from the result changes this object.
     */
    public Set<String> getSupportedTypes() {
        return supportedTypes;
    }

    /**
     * Stores the given set itself without copying, replacing the initial empty set.
     */
    public void setSupportedTypes(Set<String> supportedTypes) {
        this.supportedTypes = supportedTypes;
    }
    
}
