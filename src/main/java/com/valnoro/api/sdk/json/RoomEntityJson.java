/*
 * Describes one entity in a room as a mutable bean serialised with Jackson. It carries identity
 * and text fields, an expiry given as a date or as a day count, a set of permission flags with a
 * download type, a role, members and managers objects, and a default-entity marker. Accessors only
 * copy values in and out, with no validation and no link between related fields such as
 * expirationDate and expirationDays, or permissionDownload and permissionDownloadType. The
 * default-entity flag is the one place with Jackson annotations, arranged so the output carries a
 * single key for it.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.DownloadType;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class RoomEntityJson extends BaseJson {
    private String id;
    private String identifier;
    private String name;
    private String description;
    private String address;
    private Date expirationDate;
    /**
     * Integer, so it may be null when no day count is given, and expirationDate may be set
     * alongside it; nothing here decides which one wins.
     */
    private Integer expirationDays;
    private RoomEntityType entityType;
    /**
     * Primitive booleans, so every permission flag reads false until set and cannot be null.
     */
    private boolean permissionEdit;
    private boolean permissionDownload;
    private boolean permissionSpotlight;
    private boolean permissionPrint;
    private boolean permissionCopyPaste;
    private boolean permissionDownloadOriginal;
    private boolean permissionDownloadProtected;
    /**
     * Null when unset; nothing forces it to agree with permissionDownload or with the original and
     * protected download flags.
     */
    private DownloadType permissionDownloadType;
    private boolean permissionWatermark;
    private String role;

    /**
     * The field name begins with is, which gives the accessor names isIsDefaultEntity,
     * getIsDefaultEntity and setIsDefaultEntity; under Jackson's bean naming all three resolve to
     * one property named isDefaultEntity.
     */
    private boolean isDefaultEntity;

    private MembersJson members;

    private MembersJson managers;

    private boolean permissionProgrammaticAccess;

    public boolean isPermissionProgrammaticAccess() {
        return permissionProgrammaticAccess;
    }

    public void setPermissionProgrammaticAccess(boolean permissionProgrammaticAccess) {
        this.permissionProgrammaticAccess = permissionProgrammaticAccess;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public boolean isPermissionDownloadProtected() {
        return permissionDownloadProtected;
    }

    public void setPermissionDownloadProtected(boolean permissionDownloadProtected) {
        this.permissionDownloadProtected = permissionDownloadProtected;
    }

    public boolean isPermissionDownload() {
        return permissionDownload;
    }

    public void setPermissionDownload(boolean permissionDownload) {
        this.permissionDownload = permissionDownload;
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
     * Ignored by Jackson so that this is-style getter does not compete with getIsDefaultEntity for
     * the same isDefaultEntity property; Java callers can still use it and get the same value.
     */
    @JsonIgnore
    public boolean isIsDefaultEntity() {
        return isDefaultEntity;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsDefaultEntity() {
        return isDefaultEntity;
    }

    /**
     * Sets the single field read by both getters and, as the property's setter, is what Jackson
     * uses for an incoming isDefaultEntity key.
     */
    public void setIsDefaultEntity(boolean defaultEntity) {
        isDefaultEntity = defaultEntity;
    }

    public DownloadType getPermissionDownloadType() {
        return permissionDownloadType;
    }

    public void setPermissionDownloadType(DownloadType permissionDownloadType) {
        this.permissionDownloadType = permissionDownloadType;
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

    public void setPermissionSpotlight(boolean spotlight) {
        this.permissionSpotlight = spotlight;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPermissionPrint() {
        return permissionPrint;
    }

    public void setPermissionPrint(boolean permissionPrint) {
        this.permissionPrint = permissionPrint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * Stores the given MembersJson object itself, so the caller and this entity share it.
     */
    public void setMembers(MembersJson members) {
        this.members = members;
    }

    public MembersJson getManagers() {
        return managers;
    }

    public void setManagers(MembersJson managers) {
        this.managers = managers;
    }
}
