/*
 * Describes a room entity with its member count, descriptive text, role, expiration settings, a
 * row of permission flags and a nested members object. State sits in private fields with paired
 * accessors and no logic linking them: membersCount is not derived from members, and
 * expirationDays is not derived from expirationDate. The one special case is the default-entity
 * flag, which has two getters plus Jackson annotations choosing which one feeds JSON.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class CountingRoomEntityJson extends BaseJson {
    /**
     * identifier and id are separate strings; nothing here sets one from the other.
     */
    private String identifier;
    /**
     * Kept as a boxed Integer, so an unset count stays null rather than zero.
     */
    private Integer membersCount;
    private String name;
    private String description;
    /**
     * Because the field carries an is prefix, its accessors are isIsDefaultEntity,
     * getIsDefaultEntity and setIsDefaultEntity, and Jackson maps all three to the JSON name
     * isDefaultEntity.
     */
    private boolean isDefaultEntity;
    private String address;
    private Integer expirationDays;
    private String role;
    /**
     * The permission flags are primitives, so each reads false until set and an unset flag cannot
     * be told apart from one explicitly set to false.
     */
    private boolean permissionDownloadOriginal;
    private boolean permissionDownloadProtected;
    private boolean permissionWatermark;
    private boolean permissionEdit;
    private boolean permissionPrint;
    private boolean permissionCopyPaste;
    private boolean permissionProgrammaticAccess;
    private boolean permissionSpotlight;
    private MembersJson members;
    private String id;
    private RoomEntityType entityType;
    private Date expirationDate;

    public boolean isPermissionProgrammaticAccess() {
        return permissionProgrammaticAccess;
    }

    public void setPermissionProgrammaticAccess(boolean permissionProgrammaticAccess) {
        this.permissionProgrammaticAccess = permissionProgrammaticAccess;
    }

    /**
     * Returns the stored mutable Date object itself, so changing it changes this entity.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Integer getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(Integer membersCount) {
        this.membersCount = membersCount;
    }

    public boolean isPermissionDownloadProtected() {
        return permissionDownloadProtected;
    }

    public void setPermissionDownloadProtected(boolean permissionDownloadProtected) {
        this.permissionDownloadProtected = permissionDownloadProtected;
    }

    public RoomEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(RoomEntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isPermissionCopyPaste() {
        return permissionCopyPaste;
    }

    public void setPermissionCopyPaste(boolean permissionCopyPaste) {
        this.permissionCopyPaste = permissionCopyPaste;
    }

    public boolean isPermissionDownloadOriginal() {
        return permissionDownloadOriginal;
    }

    public void setPermissionDownloadOriginal(boolean permissionDownloadOriginal) {
        this.permissionDownloadOriginal = permissionDownloadOriginal;
    }

    public boolean isPermissionEdit() {
        return permissionEdit;
    }

    public void setPermissionEdit(boolean permissionEdit) {
        this.permissionEdit = permissionEdit;
    }

    public Integer getExpirationDays() {
        return expirationDays;
    }

    public void setExpirationDays(Integer expirationDays) {
        this.expirationDays = expirationDays;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Jackson derives the property name isDefaultEntity from this getter as well as from
     * getIsDefaultEntity; ignoring this one leaves the other as the single getter for that name.
     */
    @JsonIgnore
    public boolean isIsDefaultEntity() {
        return isDefaultEntity;
    }

    /**
     * Though deprecated, this is the getter Jackson writes isDefaultEntity through; deleting it
     * would leave only the ignored getter for that property.
     */
    @JsonProperty
    @Deprecated
    public boolean getIsDefaultEntity() {
        return isDefaultEntity;
    }

    /**
     * The parameter drops the is prefix, but the value still lands in isDefaultEntity, the same
     * field both getters return.
     */
    public void setIsDefaultEntity(boolean defaultEntity) {
        isDefaultEntity = defaultEntity;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isPermissionSpotlight() {
        return permissionSpotlight;
    }

    public void setPermissionSpotlight(boolean permissionSpotlight) {
        this.permissionSpotlight = permissionSpotlight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isPermissionPrint() {
        return permissionPrint;
    }

    public void setPermissionPrint(boolean permissionPrint) {
        this.permissionPrint = permissionPrint;
    }

    public boolean isPermissionWatermark() {
        return permissionWatermark;
    }

    public void setPermissionWatermark(boolean permissionWatermark) {
        this.permissionWatermark = permissionWatermark;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public MembersJson getMembers() {
        return members;
    }

    public void setMembers(MembersJson members) {
        this.members = members;
    }
}
