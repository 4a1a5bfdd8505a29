/*
 * Overrides the workspace policy getters to read their values through the inherited
 * getFromMapAndUpdateAttribute lookup. Most of them return primitive boolean, so the Boolean
 * result is unboxed and must not be null. Two getters give a default for null instead: protected
 * images default to true and read confirmation defaults to false.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;

public class OrganizationWorkspacesPolicyJsonCached extends OrganizationWorkspacesPolicyJson{
    @Override
    public boolean isDisableCurtain()
    {
        // Unboxing to boolean throws NullPointerException if the lookup returns null.
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isAllowPrintingToPdf()
    {
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isDisablePasscodeLock()
    {
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isAllowNonControllableFileTypes()
    {
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isProtectImagesInWorkspaces()
    {
        Boolean value = (Boolean)getFromMapAndUpdateAttribute();

        // A null lookup result counts as enabled: null gives true, while a stored false gives
        // false.
        return value == null ? true : value;
    }

    @Override
    public boolean isUseAutoComplete()
    {
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowEditDescription()
    {
        return (Boolean)getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableReadConfirmation(){
        Boolean value = (Boolean)getFromMapAndUpdateAttribute();

        // Unlike the images flag, null here gives false.
        return value == null ? false : value;
    }

    @Override
    public boolean isReadConfirmByDefault() {
        return (Boolean)getFromMapAndUpdateAttribute();
    }
    
    @Override
    public Boolean getFileUploadNotifyWorkspaceMembersDefault() {
        return (Boolean)getFromMapAndUpdateAttribute();
    }
}
