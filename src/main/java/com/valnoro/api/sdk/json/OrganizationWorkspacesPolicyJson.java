/*
 * Holds an organization's workspace policy switches as a flat bean with getters and setters. Most
 * switches are primitive booleans with fixed starting values, so a new object already answers
 * every one of them, and protectImagesInWorkspaces is the only one that starts true. Three
 * switches are boxed Booleans that start null, which lets a caller tell an unset value from false.
 * supportedTypes starts as an empty HashSet, but its setter stores whatever reference it is given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class OrganizationWorkspacesPolicyJson extends BaseJson {

    private boolean useAutoComplete = false;
    /**
     * This is the only primitive switch here that starts true, so an object built without calling
     * its setter reports true.
     */
    private boolean protectImagesInWorkspaces = true;

    private boolean disablePasscodeLock = false;
    /**
     * Boxed and unset by default, so this is null until assigned, and callers must check for null
     * before unboxing.
     */
    private Boolean logAccessActionsToFiles;
    private boolean allowNonControllableFileTypes = false;
    private boolean readConfirmByDefault = false;
    private boolean disableCurtain = false;
    private boolean allowPrintingToPdf = false;
    private boolean enableReadConfirmation = false;
    private Boolean allowEditDescription;
    /**
     * Starts as an empty mutable set, so adding to the set that getSupportedTypes returns changes
     * this object's state directly.
     */
    private Set<String> supportedTypes = new HashSet<String>();
    private Boolean fileUploadNotifyWorkspaceMembersDefault;

    public boolean isUseAutoComplete() {
        return useAutoComplete;
    }

    public void setUseAutoComplete(boolean useAutoComplete) {
        this.useAutoComplete = useAutoComplete;
    }

    public boolean isProtectImagesInWorkspaces() {
        return protectImagesInWorkspaces;
    }

    public void setProtectImagesInWorkspaces(boolean protectImagesInWorkspaces) {
        this.protectImagesInWorkspaces = protectImagesInWorkspaces;
    }

    public boolean isDisablePasscodeLock() {
        return disablePasscodeLock;
    }

    public void setDisablePasscodeLock(boolean disablePasscodeLock) {
        this.disablePasscodeLock = disablePasscodeLock;
    }

    /**
     * The get prefix matters for a boxed Boolean, because Jackson's default detection treats an
     * is-prefixed method as a getter only when it returns a primitive boolean.
     */
    public Boolean getLogAccessActionsToFiles() {
        return logAccessActionsToFiles;
    }

    public void setLogAccessActionsToFiles(Boolean logAccessActionsToFiles) {
        this.logAccessActionsToFiles = logAccessActionsToFiles;
    }

    public boolean isAllowNonControllableFileTypes() {
        return allowNonControllableFileTypes;
    }

    public void setAllowNonControllableFileTypes(boolean allowNonControllableFileTypes) {
        this.allowNonControllableFileTypes = allowNonControllableFileTypes;
    }

    public boolean isReadConfirmByDefault() {
        return readConfirmByDefault;
    }

    public void setReadConfirmByDefault(boolean readConfirmByDefault) {
        this.readConfirmByDefault = readConfirmByDefault;
    }

    public boolean isDisableCurtain() {
        return disableCurtain;
    }

    public void setDisableCurtain(boolean disableCurtain) {
        this.disableCurtain = disableCurtain;
    }

    public boolean isAllowPrintingToPdf() {
        return allowPrintingToPdf;
    }

    public void setAllowPrintingToPdf(boolean allowPrintingToPdf) {
        this.allowPrintingToPdf = allowPrintingToPdf;
    }

    public boolean isEnableReadConfirmation() {
        return enableReadConfirmation;
    }

    public void setEnableReadConfirmation(boolean enableReadConfirmation) {
        this.enableReadConfirmation = enableReadConfirmation;
    }

    public Set<String> getSupportedTypes() {
        return supportedTypes;
    }

    /**
     * Replaces the reference without copying entries, and passing null makes getSupportedTypes
     * return null instead of the empty starting set.
     */
    public void setSupportedTypes(Set<String> supportedTypes) {
        this.supportedTypes = supportedTypes;
    }

    /**
     * Returns null when the value was never set, which is distinct from an explicit false.
     */
    public Boolean getAllowEditDescription() {
        return allowEditDescription;
    }

    public void setAllowEditDescription(Boolean allowEditDescription) {
        this.allowEditDescription = allowEditDescription;
    }

    public Boolean getFileUploadNotifyWorkspaceMembersDefault() {
        return fileUploadNotifyWorkspaceMembersDefault;
    }

    public void setFileUploadNotifyWorkspaceMembersDefault(Boolean fileUploadNotifyWorkspaceMembersDefault) {
        this.fileUploadNotifyWorkspaceMembersDefault = fileUploadNotifyWorkspaceMembersDefault;
    }
}
