package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Default permissions JSON for workspace.
 */
public final class DefaultWorkspacePermissionsJson extends BaseJson {


    /**
     * The users roomRole
     */
    private String roomRole;

    /**
     * Every field in this class is a wrapper type with no initializer. Anything never set stays
     * null, which is distinct from an explicit false or zero.
     */
    public String getRoomRole() {
        return roomRole;
    }

    public void setRoomRole(String roomRole) {
        this.roomRole = roomRole;
    }
    
    
    /**
     * The default permission for user to copy the object. 
     */
    private Boolean canCopy;

    /**
     * Gets the default permission for user to copy the object. 
     * @return the default permission for user to copy the object. 
     */
    public Boolean getCanCopy() {
        // This may return null when the permission was never set. Unboxing null into a boolean
        // throws NullPointerException, and the same applies to every Boolean getter here.
        return canCopy;
    }

    /**
     * Sets the default permission for user to copy the object. 
     * @param canCopy the default permission for user to copy the object. 
     */
    public void setCanCopy(Boolean canCopy) {
        this.canCopy = canCopy;
    }

    
    /**
     * The default permission for user to edit the object. 
     */
    private Boolean canEdit;

    /**
     * Gets the default permission for user to edit the object. 
     * @return the default permission for user to edit the object. 
     */
    public Boolean getCanEdit() {
        return canEdit;
    }

    /** 
     * Sets the default permission for user to edit the object. 
     * @param canEdit the default permission for user to edit the object. 
     */
    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }

    
    /**
     * The default permission for user to print the object. 
     */
    private Boolean canPrint;

    /**
     * Gets the default permission for user to print the object. 
     * @return the default permission for user to print the object. 
     */
    public Boolean getCanPrint() {
        return canPrint;
    }

    /**
     * Sets the default permission for user to print the object. 
     * @param canPrint the default permission for user to print the object. 
     */
    public void setCanPrint(Boolean canPrint) {
        this.canPrint = canPrint;
    }
    
    
    /**
     * The default permission for user to spotlight the object. 
     */
    private Boolean isSpotlight;

    /**
     * Gets the default permission for user to spotlight the object. 
     * @return the default permission for user to spotlight the object. 
     */
    public Boolean getIsSpotlight() {
        // Jackson derives the JSON key isSpotlight from this getter name. Renaming the getter
        // renames the key.
        return isSpotlight;
    }

    /**
     * Sets the default permission for user to spotlight the object. 
     * @param isSpotlight the default permission for user to spotlight the object. 
     */
    public void setIsSpotlight(Boolean isSpotlight) {
        this.isSpotlight = isSpotlight;
    }
    
    /**
     * The default permission for user to download the original object. 
     */
    private Boolean canDownloadOriginal;

    /**
     * Gets the default permission for user to download the original object. 
     * @return the default permission for user to download the original object. 
     */
    public Boolean getCanDownloadOriginal() {
        return canDownloadOriginal;
    }

    /**
     * Sets the default permission for user to download the original object. 
     * @param canDownloadOriginal the default permission for user to download the original object. 
     */
    public void setCanDownloadOriginal(Boolean canDownloadOriginal) {
        this.canDownloadOriginal = canDownloadOriginal;
    }

    
    /**
     * The default permission for user to download the protected object. 
     */
    private Boolean canDownloadProtected;

    /**
     * Gets the default permission for user to download the protected object. 
     * @return the default permission for user to download the protected object. 
     */
    public Boolean getCanDownloadProtected() {
        return canDownloadProtected;
    }

    /**
     * Sets the default permission for user to download the protected object. 
     * @param canDownloadProtected the default permission for user to download the protected object. 
     */
    public void setCanDownloadProtected(Boolean canDownloadProtected) {
        this.canDownloadProtected = canDownloadProtected;
    }

    
    /**
     *  The number of days defines after how many days user's permission to the object will expire.
     */
    private Integer defaultExpirationDays;

    /**
     *  Gets the number of days defines after how many days user's permission to the object will expire.
     * @return  the number of days defines after how many days user's permission to the object will expire.
     */
    public Integer getDefaultExpirationDays() {
        return defaultExpirationDays;
    }

    /**
     * Sets the number of days defines after how many days user's permission to the object will expire.
     * @param defaultExpirationDays  the number of days defines after how many days user's permission to the object will expire.
     */
    public void setDefaultExpirationDays(Integer defaultExpirationDays) {
        // The value is stored as given. Null, zero and negative day counts are not rejected here.
        this.defaultExpirationDays = defaultExpirationDays;
    }

    /**
     * Whether adding watermark will be set for to the object
     */
    private Boolean isWatermark;
    
    /**
     * The get-Is prefix makes Jackson emit the key isWatermark. Keep the name if the wire format
     * must stay the same.
     */
    public Boolean getIsWatermark() {
        return isWatermark;
    }

    public void setIsWatermark(Boolean isWatermark) {
        this.isWatermark = isWatermark;
    }

    
    /**
     * The default permission for user to rest API access the object. 
     */
    private Boolean isProgrammaticAccess;

    /**
     * Gets the default permission for user to rest API access the object. 
     * @return the default permission for user to rest API access the object. 
     */
    public Boolean getIsProgrammaticAccess() {
        // Jackson maps this getter to the key isProgrammaticAccess. Changing the name changes the
        // JSON.
        return isProgrammaticAccess;
    }

    /**
     * Sets the default permission for user to rest API access the object. 
     * @param isProgrammaticAccess the default permission for user to rest API access the object. 
     */
    public void setIsProgrammaticAccess(Boolean isProgrammaticAccess) {
        this.isProgrammaticAccess = isProgrammaticAccess;
    }
    
    
    /**
     * Like the other is-prefixed flags, this getter name yields the JSON key isComment. It starts
     * as null.
     */
    private Boolean isComment;

    public Boolean getIsComment() {
        return isComment;
    }

    public void setIsComment(Boolean isComment) {
        this.isComment = isComment;
    }

    
    /**
     * If this flag is set to true, all folder's subitems will receive this list of permissions as well.
     */
    private Boolean applyToAllSubitems;

    /**
     * If this flag is set to true, all folder's subitems will receive this list of permissions as well.
     */
    public Boolean getApplyToAllSubitems() {
        return applyToAllSubitems;
    }

    /**
     * If this flag is set to true, all folder's subitems will receive this list of permissions as well.
     */
    public void setApplyToAllSubitems(Boolean applyToAllSubitems) {
        this.applyToAllSubitems = applyToAllSubitems;
    }

    /**
     * Accepts any string, including null or empty. The name is only carried here.
     */
    private String permissionTemplateName;

    public String getPermissionTemplateName() {
        return permissionTemplateName;
    }

    /**
     * The value is stored unchanged. No lookup or trimming happens in this class.
     */
    public void setPermissionTemplateName(String permissionTemplateName) {
        this.permissionTemplateName = permissionTemplateName;
    }
}
